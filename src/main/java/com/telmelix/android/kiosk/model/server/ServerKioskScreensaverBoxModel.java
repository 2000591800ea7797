/*
 * Holds one screensaver box read from a server JSON object and turns it into a
 * DBKioskScreensaverBoxModel for storage. The array-level parses walks a JSON array, calls parse
 * for each object entry and keeps only the non-null results. parse fills the fields from JSON
 * keys, except catalog_id, which the caller supplies. The constructor is private, so instances
 * come only from parse, and getDBModel is called afterwards to copy the fields across.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerKioskScreensaverBoxModel {

    public int id;

    /**
     * Not read from the box JSON but set from the catalog_id argument of parse, so boxes parsed by
     * ServerKioskScreensaverModel carry their screensaver's catalog_id.
     */
    public int catalog_id;
    public int product_id;
    public int kiosk_screensaver_id;

    public int rank;
    public String enabled_at;
    public String config;

    private ServerKioskScreensaverBoxModel() {}

    /**
     * Copies every field one to one into a new database model, building a fresh instance on each
     * call.
     */
    public DBKioskScreensaverBoxModel getDBModel() {
        DBKioskScreensaverBoxModel model = new DBKioskScreensaverBoxModel();
        model.id = id;

        model.catalog_id = catalog_id;
        model.product_id = product_id;
        model.kiosk_screensaver_id = kiosk_screensaver_id;

        model.rank = rank;
        model.enabled_at = enabled_at;
        model.config = config;
        return model;
    }

    public static ServerKioskScreensaverBoxModel parse(JSONObject jsonObject, String name, int catalog_id) {
        return parse(JSONReader.getJSONObject(jsonObject, name), catalog_id);
    }

    /**
     * Returns null when jsonObject is null, so single-object callers must check the result before
     * using it.
     */
    public static ServerKioskScreensaverBoxModel parse(JSONObject jsonObject, int catalog_id) {
        if (jsonObject != null) {
            ServerKioskScreensaverBoxModel model = new ServerKioskScreensaverBoxModel();
            model.id = JSONReader.getInt(jsonObject, "id");

            model.catalog_id = catalog_id;
            model.product_id = JSONReader.getInt(jsonObject, "product_id");
            model.kiosk_screensaver_id = JSONReader.getInt(jsonObject, "kiosk_screensaver_id");

            model.rank = JSONReader.getInt(jsonObject, "rank");
            model.enabled_at = JSONReader.getString(jsonObject, "enabled_at");
            model.config = JSONReader.getString(jsonObject, "config");

            return model;
        }

        return null;
    }

    public static ArrayList<ServerKioskScreensaverBoxModel> parses(JSONObject jsonObject, String name, int catalog_id) {
        return parses(JSONReader.getJSONArray(jsonObject, name), catalog_id);
    }

    /**
     * The result is never null: it is empty when jsonArray is null or holds no usable entries, and
     * an entry for which JSONReader.getJSONObject gives null is skipped rather than failing the
     * whole list.
     */
    public static ArrayList<ServerKioskScreensaverBoxModel> parses(JSONArray jsonArray, int catalog_id) {
        ArrayList<ServerKioskScreensaverBoxModel> serverKioskScreensaverBoxModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerKioskScreensaverBoxModel serverKioskScreensaverModel = ServerKioskScreensaverBoxModel.parse(jsonObject, catalog_id);
                    if (serverKioskScreensaverModel != null) {
                        serverKioskScreensaverBoxModels.add(serverKioskScreensaverModel);
                    }
                }
            }
        }

        return serverKioskScreensaverBoxModels;
    }
}
