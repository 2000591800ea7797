/*
 * Parses the kiosk's own record from JSON into a single ServerKioskModel. It reads scalar
 * settings, the nested catalog and country blocks, and a fixed set of six product slots. Only the
 * tag-based parse is public: it resolves the nested object and hands it to the private parser.
 * Some fields are read from keys whose names differ from the field names. The slide interval has a
 * default from AppConstants. There is no getDBModel here, so callers use the fields directly.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerKioskModel {
    public int id;
    public String created_at;
    public String updated_at;
    public String kiosk_udid;
    public String hash_id;
    public String kiosk_code;
    public int catalog_id;
    public String assigned_at;
    public String api_token;
    public String title;
    public String description;
    public String metadata;
    public int sleep_time_min;
    public int slide_interval_second;
    public String theme;
    public String kiosk_pin_value;
    public String kiosk_pin_date;
    public int map_point_id;
    public int category_id;
    public int home_category_id;
    public int home_product_id;
    public int screensaver_video_id;
    public int screensaver_product_id;
    public String config;
    public boolean is_demo;
    public String demo_api_token;
    public ServerCatalogModel catalog;
    public ServerCountryModel country_info;
    public int kiosk_screensaver_id;

    /**
     * Maps "product_1" through "product_6" to the ids read from the matching "_id" keys.
     */
    public Map<String, Integer> mapProductIds;

    /**
     * Private, so the only way to get an instance is through parse.
     */
    private ServerKioskModel() {
        // DO NOTHING
    }

    /**
     * Returns null when tag does not resolve to an object, because the private parser returns null
     * for null input.
     */
    public static ServerKioskModel parse(JSONObject jsonObject, String tag) {
        return parse(JSONReader.getJSONObject(jsonObject, tag));
    }

    private static ServerKioskModel parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        ServerKioskModel res = new ServerKioskModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.created_at = JSONReader.getString(jsonObject, "created_at");
        res.updated_at = JSONReader.getString(jsonObject, "updated_at");
        res.kiosk_udid = JSONReader.getString(jsonObject, "kiosk_udid");
        res.hash_id = JSONReader.getString(jsonObject, "hash_id");
        res.kiosk_code = JSONReader.getString(jsonObject, "kiosk_code");
        res.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
        res.assigned_at = JSONReader.getString(jsonObject, "assigned_at");
        res.api_token = JSONReader.getString(jsonObject, "api_token");
        res.title = JSONReader.getString(jsonObject, "title");
        res.description = JSONReader.getString(jsonObject, "description");
        res.metadata = JSONReader.getString(jsonObject, "metadata");
        res.sleep_time_min = JSONReader.getInt(jsonObject, "sleep_time_min");

        // AppConstants.DEFAULT_SLIDE_INTERVAL is passed as the default, unlike the other int reads
        // here, which pass none.
        res.slide_interval_second = JSONReader.getInt(jsonObject, "slide_interval_second", AppConstants.DEFAULT_SLIDE_INTERVAL);

        // theme comes from the "kiosk_theme_id" key and is read as a string, not an int.
        res.theme = JSONReader.getString(jsonObject, "kiosk_theme_id");
        res.kiosk_pin_value = JSONReader.getString(jsonObject, "kiosk_pin_value");
        res.kiosk_pin_date = JSONReader.getString(jsonObject, "kiosk_pin_date");
        res.map_point_id = JSONReader.getInt(jsonObject, "map_point_id");
        res.category_id = JSONReader.getInt(jsonObject, "category_id");
        res.home_category_id = JSONReader.getInt(jsonObject, "home_category_id");
        // The JSON key is "home_screen_product_id", although the field is named home_product_id.
        res.home_product_id = JSONReader.getInt(jsonObject, "home_screen_product_id");
        res.screensaver_video_id = JSONReader.getInt(jsonObject, "screensaver_video_id");
        res.screensaver_product_id = JSONReader.getInt(jsonObject, "screensaver_product_id");
        res.config = JSONReader.getString(jsonObject, "config");
        res.is_demo = JSONReader.getBoolean(jsonObject, "is_demo");
        res.demo_api_token = JSONReader.getString(jsonObject, "demo_api_token");
        // catalog and country_info are each parsed from their own nested object by their model's
        // parse.
        res.catalog = ServerCatalogModel.parse(jsonObject, "catalog");

        res.country_info = ServerCountryModel.parse(jsonObject, "country_info");

        res.kiosk_screensaver_id = JSONReader.getInt(jsonObject, "kiosk_screensaver_id");

        // Puts six entries into the map, one per pass, whether or not each key is in the JSON. For
        // example, on pass 3 the loop reads "product_3_id" and stores it under "product_3".
        res.mapProductIds = new HashMap<>(6);
        for (int i = 1; i <= 6; i++) {
            String tag = "product_" + i;
            int productId = JSONReader.getInt(jsonObject, tag+"_id");

            res.mapProductIds.put(tag, productId);
        }

        return res;
    }
}
