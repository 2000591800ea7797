/*
 * Reads four colour strings, keyed top, bottom, left and right, from a server JSON object. The
 * keyed overload fetches a nested object first. Both overloads return null when there is no
 * object; otherwise they return a model whose fields hold whatever JSONReader.getString yields for
 * each key.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerColorModel {

    public String top;
    public String bottom;
    public String left;
    public String right;

    public static ServerColorModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerColorModel parse(JSONObject jsonObject) {
        ServerColorModel item = null;

        if (jsonObject != null) {
            item = new ServerColorModel();
            item.top = JSONReader.getString(jsonObject, "top");
            item.bottom = JSONReader.getString(jsonObject, "bottom");
            item.left = JSONReader.getString(jsonObject, "left");
            item.right = JSONReader.getString(jsonObject, "right");
        }

        return item;
    }

}
