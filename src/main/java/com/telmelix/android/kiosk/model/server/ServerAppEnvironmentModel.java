/*
 * Turns a JSON object, or the object stored under a key, into a package name and a nested
 * environment model; the keyed overload only looks up the object and delegates.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerAppEnvironmentModel {
    public String package_name;
    public ServerEnvironmentModel environment;

    public static ServerAppEnvironmentModel parse(JSONObject communicator, String key) {
        JSONObject objComm = JSONReader.getJSONObject(communicator, key);

        return parse(objComm);
    }

    /**
     * Always returns a new instance, even when objComm is null; the JSON key "package" fills
     * package_name.
     */
    public static ServerAppEnvironmentModel parse(JSONObject objComm) {
        ServerAppEnvironmentModel ret = new ServerAppEnvironmentModel();
        ret.package_name = JSONReader.getString(objComm, "package");
        ret.environment = ServerEnvironmentModel.parse(objComm, "environment");

        return ret;
    }
}
