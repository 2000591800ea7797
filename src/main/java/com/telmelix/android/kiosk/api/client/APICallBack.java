/*
 * Turns raw response bytes into a string, checks it as JSON, and routes valid text to the abstract
 * string onApiSuccess with a DOWNLOADED status, or invalid text to onApiFail with a FAILED status.
 */
package com.telmelix.android.kiosk.api.client;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.exception.InvalidJSONResponseException;

public abstract class APICallBack implements APIBaseCallBack {
    public abstract void onApiSuccess(String response, TAG tag);

    @Override
    public void onApiSuccess(byte[] data, TAG tag) {
        String response;

        // Null or empty data becomes an empty string, which still goes through the JSON check
        // instead of failing early.
        if (data != null && data.length > 0)
            response = new String(data, 0, data.length);
        else
            response = "";

        if (JSONReader.isValidJSON(response)) {
            apiStatusCallback(STATUS.DOWNLOADED, tag);
            onApiSuccess(response, tag);
        } else {
            apiStatusCallback(STATUS.FAILED, tag);
            onApiFail(new InvalidJSONResponseException(), tag);
        }
    }
}
