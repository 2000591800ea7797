/*
 * Reads an asset image type's id, title, slug and description from a JSON object, or from the
 * object under a key; ServerAssetImage uses it for its nested type and passes only the slug on.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerAssetImageType {
    public int id;
    public String title;
    public String slug;
    public String description;

    private ServerAssetImageType() {
    }

    public static ServerAssetImageType parse(JSONObject obj, String key) {
        return parse(JSONReader.getJSONObject(obj, key));
    }

    /**
     * Null input gives null, which leaves the owning image's type field null and its slug column
     * unset.
     */
    public static ServerAssetImageType parse(JSONObject object) {

        ServerAssetImageType ret = null;

        if (object != null) {

            ret = new ServerAssetImageType();

            ret.id = JSONReader.getInt(object, "id");
            ret.title = JSONReader.getString(object, "title");
            ret.slug = JSONReader.getString(object, "slug");
            ret.description = JSONReader.getString(object, "description");
        }

        return ret;
    }
}
