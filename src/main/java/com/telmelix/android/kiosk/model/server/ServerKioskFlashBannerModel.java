/*
 * Parses kiosk flash banner entries from JSON and copies them into DBKioskFlashBannerModel rows.
 * Every scalar field, catalog_id included, is read from the banner's own JSON. The nested
 * "kiosk_flash_banner_type" block is parsed into a ServerTypeModel that uses that catalog_id. The
 * private constructor means instances come only from the parse methods. getDBModel copies the
 * scalar fields but not the nested type object.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerKioskFlashBannerModel {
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

    // CUSTOM ATTR //
    public ServerTypeModel kiosk_flash_banner_type;

    /**
     * Private, so banners can only be created through parse.
     */
    private ServerKioskFlashBannerModel() {}

    /**
     * Copies the fifteen scalar fields one to one; kiosk_flash_banner_type stays behind.
     */
    public DBKioskFlashBannerModel getDBModel() {
        DBKioskFlashBannerModel res = new DBKioskFlashBannerModel();
        res.id = this.id;
        res.enabled_at = this.enabled_at;
        res.catalog_id = this.catalog_id;
        res.kiosk_flash_banner_type_id = this.kiosk_flash_banner_type_id;
        res.location = this.location;
        res.size = this.size;
        res.weight = this.weight;
        res.text = this.text;
        res.url = this.url;
        res.product_id = this.product_id;
        res.category_id = this.category_id;
        res.script_id = this.script_id;
        res.form_id = this.form_id;
        res.data = this.data;
        res.rank = this.rank;
        return res;
    }

    public static ServerKioskFlashBannerModel parse(JSONObject jsonObject, String tag) {
        return ServerKioskFlashBannerModel.parse(JSONReader.getJSONObject(jsonObject, tag));
    }

    /**
     * Returns null for a null object. Unlike the form models, which take catalog_id as an
     * argument, this one reads catalog_id from the JSON.
     */
    public static ServerKioskFlashBannerModel parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        ServerKioskFlashBannerModel res = new ServerKioskFlashBannerModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.enabled_at = JSONReader.getString(jsonObject, "enabled_at");
        res.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
        res.kiosk_flash_banner_type_id = JSONReader.getInt(jsonObject, "kiosk_flash_banner_type_id");
        res.location = JSONReader.getString(jsonObject, "location");
        res.size = JSONReader.getInt(jsonObject, "size");
        res.weight = JSONReader.getInt(jsonObject, "weight");
        res.text = JSONReader.getString(jsonObject, "text");
        res.url = JSONReader.getString(jsonObject, "url");
        res.product_id = JSONReader.getInt(jsonObject, "product_id");
        res.category_id = JSONReader.getInt(jsonObject, "category_id");
        res.script_id = JSONReader.getInt(jsonObject, "script_id");
        res.form_id = JSONReader.getInt(jsonObject, "form_id");
        // data is kept as a raw string with no further parsing.
        res.data = JSONReader.getString(jsonObject, "data");
        res.rank = JSONReader.getInt(jsonObject, "rank");
        // Passes res.catalog_id, so it depends on catalog_id having been read from the JSON
        // earlier in this method.
        res.kiosk_flash_banner_type = ServerTypeModel.parse(jsonObject, "kiosk_flash_banner_type", res.catalog_id);
        return res;
    }

    public static ArrayList<ServerKioskFlashBannerModel> parses(JSONObject jsonObject, String tag) {
        return ServerKioskFlashBannerModel.parses(JSONReader.getJSONArray(jsonObject, tag));
    }

    /**
     * Always returns a list and skips entries that are not JSON objects.
     */
    public static ArrayList<ServerKioskFlashBannerModel> parses(JSONArray jsonArray) {
        ArrayList<ServerKioskFlashBannerModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerKioskFlashBannerModel item = parse(jsonObject);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }
}
