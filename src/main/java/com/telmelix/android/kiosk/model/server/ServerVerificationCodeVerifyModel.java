/*
 * Parses the reply to a verification-code check into a status, a message and the profile fields as
 * key-value pairs. The profile object is flattened generically by walking its keys, so profile
 * fields are not tied to named members of this class.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.KeyValueModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerVerificationCodeVerifyModel {

    public String status;

    public String message;

    public ArrayList<KeyValueModel> profile;


    private ServerVerificationCodeVerifyModel() {

    }

    /**
     * Always returns a model; profile ends up null whenever the "profile" lookup yields no object,
     * as in the failed reply shown below.
     */
    public static ServerVerificationCodeVerifyModel parse(JSONObject json) {

        /**
         * Server Response
         *
         * failed
         * {
         *     "status": "failed",
         *     "message": "Invalid secret!"
         * }
         *
         * {
         *     "status": "success",
         *     "message": "Verification successful!",
         *     "profile": {
         *         "designation": "",
         *         "email": "",
         *         "is_whatsapp_available": "true",
         *         "mobile": "",
         *         "profile_name": "",
         *         "qualification": "",
         *         "user_id": ""
         *     }
         * }
         */

        ServerVerificationCodeVerifyModel m = new ServerVerificationCodeVerifyModel();
        m.status = JSONReader.getString(json, "status");
        m.message = JSONReader.getString(json, "message");
        m.profile = parsesKeyValue(JSONReader.getJSONObject(json, "profile"));

        return m;
    }

    /**
     * Returns null, not an empty list, for a missing object, so callers can tell no profile from
     * an empty one. Every value is read as a string, so "is_whatsapp_available": "true" stays the
     * text "true"; pairs follow the order json.keys() yields.
     */
    private static ArrayList<KeyValueModel> parsesKeyValue(JSONObject json) {
        if (json == null) {
            return null;
        }

        ArrayList<KeyValueModel> keyValueArrayList = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = JSONReader.getString(json, key);

            KeyValueModel keyValue = new KeyValueModel(key, value);
            keyValueArrayList.add(keyValue);
        }

        return keyValueArrayList;
    }


}
