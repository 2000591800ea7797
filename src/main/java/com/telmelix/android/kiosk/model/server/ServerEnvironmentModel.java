/*
 * Builds an environment from server JSON, with a title, a description and its list of configs.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerEnvironmentModel {

    public String title;
    public String item_description;
    public ArrayList<ServerEnvironmentConfigModel> environment_configs = new ArrayList<>();

    public static ServerEnvironmentModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    /**
     * Always creates and returns a model, never null. The JSON key "description" is stored in
     * item_description. The parsed list replaces the field initialiser's list.
     */
    public static ServerEnvironmentModel parse(JSONObject jsonObject) {
        ServerEnvironmentModel item;

        item = new ServerEnvironmentModel();
        item.title = JSONReader.getString(jsonObject, "title");
        item.item_description = JSONReader.getString(jsonObject, "description");
        item.environment_configs = ServerEnvironmentConfigModel.parses(jsonObject, "environment_configs");

        return item;
    }
}
