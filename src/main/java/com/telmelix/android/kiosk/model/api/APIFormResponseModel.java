/*
 * After APIBaseModel has read the common status fields, parse takes the action and form_response
 * objects out of jResult and hands each to its own model parser.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.forms.model.ServerFormActionModel;
import com.telmelix.android.kiosk.forms.model.ServerFormResponseModel;

public class APIFormResponseModel extends APIBaseModel {

    public ServerFormActionModel action;
    public ServerFormResponseModel form_response;

    private APIFormResponseModel(String response) {
        super(response, true);
    }

    public static APIFormResponseModel parse(String response) {
        return new APIFormResponseModel(response);
    }

    @Override
    protected void parse() {
        action = ServerFormActionModel.parse(JSONReader.getJSONObject(jResult, "action"));
        form_response = ServerFormResponseModel.parse(JSONReader.getJSONObject(jResult, "form_response"));
    }
}
