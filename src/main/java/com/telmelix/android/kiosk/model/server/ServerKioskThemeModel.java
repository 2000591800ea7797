/*
 * Reads kiosk themes from server JSON and maps each one to a DBKioskThemeModel. parses loops over
 * an array, hands each object entry to parse and drops null results, while getDBModel copies the
 * five fields one to one. The class declares no constructor, so the default public one also allows
 * building instances without parse.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerKioskThemeModel {
    public int id;

    public String title;
    public String design;
    public String code;
    public int rank;

    public DBKioskThemeModel getDBModel() {
        DBKioskThemeModel model = new DBKioskThemeModel();
        model.id = id;
        model.title = title;
        model.code = code;
        model.design = design;
        model.rank = rank;
        return model;
    }

    public static ArrayList<ServerKioskThemeModel> parses(JSONObject jsonObject, String name) {
        return parses(JSONReader.getJSONArray(jsonObject, name));
    }

    /**
     * Returns an empty list, never null, when jsonArray is null or when no entry yields a
     * JSONObject.
     */
    public static ArrayList<ServerKioskThemeModel> parses(JSONArray jsonArray) {
        ArrayList<ServerKioskThemeModel> serverKioskThemeModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerKioskThemeModel serverKioskThemeModel = ServerKioskThemeModel.parse(jsonObject);
                    if (serverKioskThemeModel != null) {
                        serverKioskThemeModels.add(serverKioskThemeModel);
                    }
                }
            }
        }

        return serverKioskThemeModels;
    }


    public static ServerKioskThemeModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    /**
     * Each key is read on its own from the object, and a null jsonObject gives null rather than an
     * empty model.
     */
    public static ServerKioskThemeModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerKioskThemeModel model = new ServerKioskThemeModel();
            model.id = JSONReader.getInt(jsonObject, "id");
            model.title = JSONReader.getString(jsonObject, "title");
            model.code = JSONReader.getString(jsonObject, "code");
            model.design = JSONReader.getString(jsonObject, "design");
            model.rank = JSONReader.getInt(jsonObject, "rank");
            return model;
        }

        return null;
    }


}
