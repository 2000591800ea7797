/*
 * Builds a model from a response string by reading it once into a JSON object and extracting the
 * app_version and app_session sections from that same object. Unlike the APIBaseModel subclasses,
 * it reads no status or error fields.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerAppSessionModel;
import com.telmelix.android.kiosk.model.server.ServerAppVersionModel;

import org.json.JSONObject;

public class APIAppVersionModel {
    public ServerAppVersionModel app_version;
    public ServerAppSessionModel app_session;

    public APIAppVersionModel() {
        app_version = null;
        app_session = null;
    }

    public static APIAppVersionModel parse(String response) {
        APIAppVersionModel model = new APIAppVersionModel();

        JSONObject jObject = JSONReader.getJSONObject(response);
        model.app_version = ServerAppVersionModel.parse(jObject, "app_version");
        model.app_session = ServerAppSessionModel.parse(jObject, "app_session");

        return model;
    }
}
