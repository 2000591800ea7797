/*
 * Parses kiosk floating button entries from JSON and copies them into DBKioskFloatingButton rows.
 * Every field, catalog_id included, is read from the button's own JSON object, and nothing is
 * passed in by the caller. The private constructor keeps creation inside the parse methods.
 * getDBModel is a one-to-one copy.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerKioskFloatingButton {
    public int id;
    public String enabled_at;
    public int catalog_id;
    public int product_id;
    public int catalog_language_id;
    public int category_id;
    public int map_id;
    public int map_facility_id;
    public int rank;
    /**
     * Stored as the raw string from "kiosk_floating_button_logo".
     */
    public String kiosk_floating_button_logo;
    /**
     * config is kept as an unparsed string.
     */
    public String config;

    /**
     * Private, so buttons can only be built by parse.
     */
    private ServerKioskFloatingButton() {}

    /**
     * Copies all eleven fields unchanged into a new DB row.
     */
    public DBKioskFloatingButton getDBModel() {
        DBKioskFloatingButton res = new DBKioskFloatingButton();
        res.id = this.id;
        res.enabled_at = this.enabled_at;
        res.catalog_id = this.catalog_id;
        res.product_id = this.product_id;
        res.catalog_language_id = this.catalog_language_id;
        res.category_id = this.category_id;
        res.map_id = this.map_id;
        res.map_facility_id = this.map_facility_id;
        res.rank = this.rank;
        res.kiosk_floating_button_logo = this.kiosk_floating_button_logo;
        res.config = this.config;
        return res;
    }

    public static ServerKioskFloatingButton parse(JSONObject jsonObject, String tag) {
        return ServerKioskFloatingButton.parse(JSONReader.getJSONObject(jsonObject, tag));
    }

    /**
     * Returns null for a null object; otherwise each field is read from its same-named JSON key.
     */
    public static ServerKioskFloatingButton parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        ServerKioskFloatingButton res = new ServerKioskFloatingButton();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.enabled_at = JSONReader.getString(jsonObject, "enabled_at");
        res.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
        res.product_id = JSONReader.getInt(jsonObject, "product_id");
        res.catalog_language_id = JSONReader.getInt(jsonObject, "catalog_language_id");
        res.category_id = JSONReader.getInt(jsonObject, "category_id");
        res.map_id = JSONReader.getInt(jsonObject, "map_id");
        res.map_facility_id = JSONReader.getInt(jsonObject, "map_facility_id");
        res.rank = JSONReader.getInt(jsonObject, "rank");
        res.kiosk_floating_button_logo = JSONReader.getString(jsonObject, "kiosk_floating_button_logo");
        res.config = JSONReader.getString(jsonObject, "config");
        return res;
    }

    public static ArrayList<ServerKioskFloatingButton> parses(JSONObject jsonObject, String tag) {
        return ServerKioskFloatingButton.parses(JSONReader.getJSONArray(jsonObject, tag));
    }

    /**
     * Builds a non-null list, which is empty for a null array, and skips non-object entries.
     */
    public static ArrayList<ServerKioskFloatingButton> parses(JSONArray jsonArray) {
        ArrayList<ServerKioskFloatingButton> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerKioskFloatingButton item = parse(jsonObject);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }
}
