/*
 * Parses a kiosk screensaver and its nested boxes from server JSON and builds the
 * DBKioskScreensaverModel for the screensaver itself. parse reads the scalar fields first, then
 * hands the catalog_id it just read to ServerKioskScreensaverBoxModel.parses for the
 * "kiosk_screensaver_boxes" array, so that call has to come after catalog_id is set. parses
 * applies parse to each object in an array and drops null results. getDBModel leaves the boxes
 * out, so they are converted on their own.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerKioskScreensaverModel {

    public int id;

    public int catalog_id;

    // Title
    public String title;

    public String enabled_at;
    public String config;

    /**
     * Never null after parse, because the box parses always returns a list, which is empty when
     * the key is absent or holds no objects.
     */
    public ArrayList<ServerKioskScreensaverBoxModel> kiosk_screensaver_boxes;

    private ServerKioskScreensaverModel() {}

    /**
     * The boxes list is not copied here, so each box needs its own getDBModel call.
     */
    public DBKioskScreensaverModel getDBModel() {
        DBKioskScreensaverModel model = new DBKioskScreensaverModel();
        model.id = id;

        model.catalog_id = catalog_id;
        model.title = title;
        model.enabled_at = enabled_at;
        model.config = config;
        return model;
    }

    public static ServerKioskScreensaverModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    public static ServerKioskScreensaverModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerKioskScreensaverModel model = new ServerKioskScreensaverModel();
            model.id = JSONReader.getInt(jsonObject, "id");

            model.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            model.title = JSONReader.getString(jsonObject, "title");
            model.enabled_at = JSONReader.getString(jsonObject, "enabled_at");
            model.config = JSONReader.getString(jsonObject, "config");

            // Example: a screensaver JSON with catalog_id 5 yields boxes whose catalog_id is 5,
            // whatever each box object contains.
            model.kiosk_screensaver_boxes = ServerKioskScreensaverBoxModel.parses(jsonObject, "kiosk_screensaver_boxes", model.catalog_id);

            return model;
        }

        return null;
    }

    public static ArrayList<ServerKioskScreensaverModel> parses(JSONObject jsonObject, String name) {
        return parses(JSONReader.getJSONArray(jsonObject, name));
    }

    public static ArrayList<ServerKioskScreensaverModel> parses(JSONArray jsonArray) {
        ArrayList<ServerKioskScreensaverModel> serverKioskScreensaverModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerKioskScreensaverModel serverKioskScreensaverModel = ServerKioskScreensaverModel.parse(jsonObject);
                    if (serverKioskScreensaverModel != null) {
                        serverKioskScreensaverModels.add(serverKioskScreensaverModel);
                    }
                }
            }
        }

        return serverKioskScreensaverModels;
    }
}
