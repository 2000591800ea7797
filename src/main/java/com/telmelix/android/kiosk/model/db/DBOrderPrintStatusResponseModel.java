/*
 * Holds one order print status row from the local database and turns its config JSON string into
 * typed printer settings. The raw string stays in the public config field. getConfig parses it
 * once into a Config, whose PrinterInfo is read from the nested printer_info object, and caches
 * the result in mConfig. Config.getJson and PrinterInfo.getJson go the other way: they build JSON
 * from the current values, so edits made through the PrinterInfo setters can be written back out
 * as a string. clone and print copy and log only the column fields, not the parsed cache.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DBOrderPrintStatusResponseModel {
    private static final String LOG_CLASS = "DBOrderPrintStatusResponseModel";
    /**
     * Parsed form of config, built on the first getConfig call and returned as is afterwards, even
     * if config changes. clone does not carry it over, so a copy parses again on demand.
     */
    private Config mConfig;

    public int id;
    public int catalog_id;
    public int order_id;
    public String status = "";
    public String data = "";
    public String config = "";

    public DBOrderPrintStatusResponseModel clone() {
        DBOrderPrintStatusResponseModel model = new DBOrderPrintStatusResponseModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.order_id = order_id;
        model.status = status;
        model.data = data;
        model.config = config;

        return model;
    }

    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);

        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("order_id", order_id);
        modelUtils.print("status", status);
        modelUtils.print("data", data);
        modelUtils.print("config", config);
    }

    public Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(config);
        }

        return mConfig;
    }

    public static class Config {
        public PrinterInfo printerInfo;

        /**
         * Reads the top-level object from the string and hands its printer_info member to
         * PrinterInfo, so all printer settings live one level down, as in {"printer_info":{...}}.
         */
        private Config(String configStr) {
            JSONObject configJson = JSONReader.getJSONObject(configStr);
            this.printerInfo = new PrinterInfo(JSONReader.getJSONObject(configJson, "printer_info"));
        }

        public String getJson() {
            try {
                JSONObject json = new JSONObject();
                // Each key is added once to a fresh object, so accumulate stores the value
                // directly, the same as put would. A JSONException yields the literal {} instead
                // of being thrown.
                json.accumulate("printer_info", printerInfo.getJsonObject());
                return json.toString();
            } catch (JSONException e) {
                return "{}";
            }
        }

        /**
         * Builds a Config from a null string, giving a starting object whose printer fields can
         * then be filled in through the PrinterInfo setters.
         */
        public static Config newInstance() {
            return new Config(null);
        }
    }

    public static class PrinterInfo {
        private String name;
        private String printer_name;
        private int product_id;
        private int vendor_id;
        private boolean thermal;

        private PrinterInfo(JSONObject json) {
            this.name = JSONReader.getString(json, "name");
            this.printer_name = JSONReader.getString(json, "printer_name");
            this.vendor_id = JSONReader.getInt(json, "vendor_id");
            this.product_id = JSONReader.getInt(json, "product_id");
            this.thermal = JSONReader.getBoolean(json, "thermal");
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrinter_name(String printer_name) {
            this.printer_name = printer_name;
        }

        public void setVendor_id(int vendor_id) {
            this.vendor_id = vendor_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public void setThermal(boolean thermal) {
            this.thermal = thermal;
        }

        /**
         * Writes all five fields under the same keys the constructor reads, so parsing the output
         * gives back the same values. Returns null if building the object throws JSONException.
         */
        public JSONObject getJsonObject() {
            try {
                JSONObject json = new JSONObject();
                json.accumulate("name", name);
                json.accumulate("printer_name", printer_name);
                json.accumulate("vendor_id", vendor_id);
                json.accumulate("product_id", product_id);
                json.accumulate("thermal", thermal);
                return json;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getJson() {
            JSONObject json = getJsonObject();
            // Turns the null failure result of getJsonObject into an empty JSON object string.
            if (json == null) {
                return "{}";
            }
            return json.toString();
        }
    }
}
