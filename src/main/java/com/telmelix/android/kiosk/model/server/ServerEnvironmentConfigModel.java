/*
 * Parses title and config string pairs from server JSON, either singly or as a list.
 * parses(JSONObject, key) fetches the array and delegates to parses(JSONArray). That method walks
 * the array by index and skips elements for which JSONReader.getJSONObject returns null. It keeps
 * each parsed model in array order.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerEnvironmentConfigModel {

    public String title;
    public String config;

    public static ServerEnvironmentConfigModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerEnvironmentConfigModel parse(JSONObject jsonObject) {
        ServerEnvironmentConfigModel item = null;

        if (jsonObject != null) {
            item = new ServerEnvironmentConfigModel();
            item.title = JSONReader.getString(jsonObject, "title");
            item.config = JSONReader.getString(jsonObject, "config");
        }

        return item;
    }

    public static ArrayList<ServerEnvironmentConfigModel> parses(JSONObject jsonObject, String key) {
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    public static ArrayList<ServerEnvironmentConfigModel> parses(JSONArray jsonArray) {
        // The list is created up front and returned even when the array is null, so callers get an
        // empty list rather than null. As a result, ServerEnvironmentModel.environment_configs is
        // never null after its parse.
        ArrayList<ServerEnvironmentConfigModel> models = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerEnvironmentConfigModel item = parse(jsonObject);
                    if (item != null) {
                        models.add(item);
                    }
                }
            }
        }

        return models;
    }
}
