/*
 * Reads a demo kiosk response into its status string and kiosk object. If JSONReader yields no
 * object for the response, both fields stay null.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerKioskModel;

import org.json.JSONObject;

public class APIDemoKioskModel {
    public String status;
    public ServerKioskModel kiosk;

    private APIDemoKioskModel() {
    }

    public static APIDemoKioskModel parse(String response) {
        APIDemoKioskModel model = new APIDemoKioskModel();

        JSONObject jObject = JSONReader.getJSONObject(response);
        if (jObject != null) {
            model.status = JSONReader.getString(jObject, "status");
            model.kiosk = ServerKioskModel.parse(jObject, "kiosk");
        }

        return model;
    }
}
