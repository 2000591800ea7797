/*
 * Shared base for the response models. The constructor turns the response into jResult, reads the
 * common status and error fields, and then runs the subclass parse hook if initiallyParse is true.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

abstract class APIBaseModel {

    public String status;
    public int status_code;
    public String error;
    public int error_code;
    public String message;

    public final JSONObject jResult;

    public APIBaseModel(String response, boolean initiallyParse) {
        jResult = JSONReader.getJSONObject(response);
        status = JSONReader.getString(jResult, "status");
        status_code = JSONReader.getInt(jResult, "status_code");
        error = JSONReader.getString(jResult, "error");
        error_code = JSONReader.getInt(jResult, "error_code");
        message = JSONReader.getString(jResult, "message");

        // parse runs inside this constructor, before any subclass field initialisers execute, so a
        // subclass field initialiser would overwrite whatever parse had set.
        if (initiallyParse) {
            parse();
        }
    }

    protected abstract void parse();
}
