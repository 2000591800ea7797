/*
 * Reads a demo list response: catalog ids, catalog and kiosk theme models, the kiosk_demo string
 * and a status. The constructor starts the three lists empty, so a response that yields no JSON
 * object still gives empty lists rather than null. The private overload parse(JSONObject, String)
 * turns a JSON array into integer ids.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerCatalogModel;
import com.telmelix.android.kiosk.model.server.ServerKioskThemeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIDemoListModel {
    public ArrayList<Integer> catalog_ids;
    public ArrayList<ServerCatalogModel> catalogs;
    public ArrayList<ServerKioskThemeModel> kiosk_themes;
    public String kiosk_demo;
    public String status;

    private APIDemoListModel() {
        catalog_ids = new ArrayList<>();
        catalogs = new ArrayList<>();
        kiosk_themes = new ArrayList<>();
    }

    public static APIDemoListModel parse(String response) {
        APIDemoListModel model = new APIDemoListModel();

        JSONObject jObject = JSONReader.getJSONObject(response);
        if (jObject != null) {
            model.catalog_ids = parse(jObject, "catalog_ids");
            model.catalogs = ServerCatalogModel.parses(jObject, "catalogs");
            model.kiosk_themes = ServerKioskThemeModel.parses(jObject, "kiosk_themes");
            model.kiosk_demo = JSONReader.getString(jObject, "kiosk_demo");
            model.status = JSONReader.getString(jObject, "status");
        }

        return model;
    }

    /**
     * Keeps each element that getInt accepts and skips the rest, so [4, "x", 9] gives [4, 9]. A
     * missing or empty array gives an empty list, never null.
     */
    private static ArrayList<Integer> parse(JSONObject jObject, String name) {
        ArrayList<Integer> lists = new ArrayList<>();

        JSONArray jArray = JSONReader.getJSONArray(jObject, name);
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0, j = jArray.length(); i < j; i++) {
                try {
                    int id = jArray.getInt(i);
                    lists.add(id);
                } catch (Exception ex) {
                }
            }
        }

        return lists;
    }
}
