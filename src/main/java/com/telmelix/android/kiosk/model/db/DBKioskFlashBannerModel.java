/*
 * Holds one flash banner record and derives two orientation flags from its data JSON string.
 * isVerticalEnable and isHorizontalEnable both go through getDataModel. That method parses data
 * into the nested Data class once and caches it, so later edits to data are not reflected on the
 * same instance.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import org.json.JSONObject;

public class DBKioskFlashBannerModel {

    private static final String LOG_CLASS = "DBKioskFlashBannerModel";

    public int id;
    public String enabled_at;
    public int catalog_id;
    public int kiosk_flash_banner_type_id;
    public String location;
    public int size;
    public int weight;
    public String text;
    public String url;
    public int product_id;
    public int category_id;
    public int script_id;
    public int form_id;
    public String data;
    public int rank;

    /**
     * Lazily built from data by getDataModel; clone does not copy it.
     */
    private Data dataModel;

    /**
     * String fields start empty rather than null, and the int fields keep their default of 0.
     */
    public DBKioskFlashBannerModel() {
        enabled_at = "";
        location = "";
        text = "";
        url = "";
        data = "";
    }

    /**
     * Copies each field into a new instance; dataModel is left unset, so the copy parses data
     * again on first use.
     */
    public DBKioskFlashBannerModel clone() {
        DBKioskFlashBannerModel newMediaFlashBanner = new DBKioskFlashBannerModel();
        newMediaFlashBanner.id = id;
        newMediaFlashBanner.enabled_at = enabled_at;
        newMediaFlashBanner.catalog_id = catalog_id;
        newMediaFlashBanner.kiosk_flash_banner_type_id = kiosk_flash_banner_type_id;
        newMediaFlashBanner.location = location;
        newMediaFlashBanner.size = size;
        newMediaFlashBanner.weight = weight;
        newMediaFlashBanner.text = text;
        newMediaFlashBanner.url = url;
        newMediaFlashBanner.product_id = product_id;
        newMediaFlashBanner.category_id = category_id;
        newMediaFlashBanner.script_id = script_id;
        newMediaFlashBanner.form_id = form_id;
        newMediaFlashBanner.data = data;
        newMediaFlashBanner.rank = rank;
        return newMediaFlashBanner;
    }

    /**
     * Logs every field by name through ModelUtils, tagged with this class name and the catalog id.
     */
    public void print(String prefix, String postfix) {
        ModelUtils model = new ModelUtils(prefix, postfix, LOG_CLASS, catalog_id);
        model.print("id", id);
        model.print("enabled_at", enabled_at);
        model.print("catalog_id", catalog_id);
        model.print("kiosk_flash_banner_type_id", kiosk_flash_banner_type_id);
        model.print("location", location);
        model.print("size", size);
        model.print("weight", weight);
        model.print("text", text);
        model.print("url", url);
        model.print("product_id", product_id);
        model.print("category_id", category_id);
        model.print("script_id", script_id);
        model.print("form_id", form_id);
        model.print("data", data);
        model.print("rank", rank);
    }

    public boolean isVerticalEnable() {
        Data data = getDataModel();
        return data.isVerticalEnabled;
    }

    public boolean isHorizontalEnable() {
        Data data = getDataModel();
        return data.isHorizontalEnabled;
    }

    /**
     * Builds Data on the first call and returns that same instance afterwards.
     */
    private Data getDataModel() {
        if (dataModel == null) {
            dataModel = new Data(data);
        }

        return dataModel;
    }

    private static final class Data {
        boolean isVerticalEnabled;
        boolean isHorizontalEnabled;

        /**
         * Each flag is read from the nested orientation object with true passed as the fallback.
         * Both flags are set true when rawData yields no JSON object, so empty or unparsable data
         * leaves both orientations enabled.
         */
        public Data(String rawData) {
            JSONObject jsonObject = JSONReader.getJSONObject(rawData);
            if (jsonObject != null) {
                JSONObject jsonObjectOrientation = JSONReader.getJSONObject(jsonObject, "orientation");
                isVerticalEnabled = JSONReader.getBoolean(jsonObjectOrientation, "vertical_enable", true);
                isHorizontalEnabled = JSONReader.getBoolean(jsonObjectOrientation, "horizontal_enable", true);
            } else {
                isVerticalEnabled = true;
                isHorizontalEnabled = true;
            }
        }
    }

}
