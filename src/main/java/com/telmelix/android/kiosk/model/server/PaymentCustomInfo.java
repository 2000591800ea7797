/*
 * Builds a payment link holder from a JSON object by reading its pay_uri and pay_uri_done strings;
 * the private constructor leaves parse as the only way to create one.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class PaymentCustomInfo {
    public String pay_uri;
    public String pay_uri_done;

    private PaymentCustomInfo() {
    }

    public static PaymentCustomInfo parse(JSONObject obj) {

        PaymentCustomInfo ret = new PaymentCustomInfo();
        ret.pay_uri = JSONReader.getString(obj, "pay_uri");
        ret.pay_uri_done = JSONReader.getString(obj, "pay_uri_done");

        return ret;
    }
}
