/*
 * Wraps a server response: the APIBaseModel constructor reads the common status fields, then calls
 * parse, which pulls the nested app_environment object out of the stored jResult.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.model.server.ServerAppEnvironmentModel;

public class APIAppEnvironmentModel extends APIBaseModel {

    public ServerAppEnvironmentModel app_environment;

    private APIAppEnvironmentModel(String response) {
        super(response, true);
    }

    @Override
    protected void parse() {
        app_environment = ServerAppEnvironmentModel.parse(jResult, "app_environment");
    }

    public static APIAppEnvironmentModel parse(String response) {
        return new APIAppEnvironmentModel(response);
    }
}
