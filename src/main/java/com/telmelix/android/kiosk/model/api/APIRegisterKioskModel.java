/*
 * Reads a kiosk registration response into the kiosk model, an optional permission list and a
 * config string.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerKioskModel;
import com.telmelix.android.kiosk.model.server.ServerTypeModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class APIRegisterKioskModel {
    public ServerKioskModel kiosk;
    public ArrayList<ServerTypeModel> permissions;
    public String config;

    private APIRegisterKioskModel() {
    }

    public static APIRegisterKioskModel parse(String response) {
        APIRegisterKioskModel model = new APIRegisterKioskModel();

        JSONObject jObject = JSONReader.getJSONObject(response);
        model.kiosk = ServerKioskModel.parse(jObject, "kiosk");

        // Permissions are read only when the key exists and the parsed kiosk has a positive
        // catalog_id, which is passed to ServerTypeModel.parses. Otherwise permissions stays null,
        // since the constructor does not set it.
        if (jObject != null && jObject.has("permissions") && model.kiosk != null && model.kiosk.catalog_id > 0) {
            model.permissions = ServerTypeModel.parses(jObject, "permissions", model.kiosk.catalog_id);
        }

        model.config = JSONReader.getString(jObject, "config");
        return model;
    }
}
