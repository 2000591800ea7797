/*
 * Holds one cloud file record read from a server JSON object and converts it into the database
 * model. parse(JSONObject, key) looks up the nested object under key and hands it to
 * parse(JSONObject). That method returns null for a null object and otherwise fills all eight
 * fields. getDBModel then copies those eight fields into a new DBCloudFileModel unchanged.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;

import org.json.JSONObject;

public class ServerCloudFileModel {

    public int catalog_id;
    public String hash_id;
    public String status;
    public int id;
    public String uri;
    public String ext;
    public long byte_count;
    public String metadata;

    public static ServerCloudFileModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerCloudFileModel parse(JSONObject jsonObject) {
        ServerCloudFileModel item = null;

        if (jsonObject != null) {
            item = new ServerCloudFileModel();
            item.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            item.hash_id = JSONReader.getString(jsonObject, "hash_id");
            item.status = JSONReader.getString(jsonObject, "status");
            item.id = JSONReader.getInt(jsonObject, "id");
            item.uri = JSONReader.getString(jsonObject, "uri");
            item.ext = JSONReader.getString(jsonObject, "ext");
            // The JSON key here is "byte", not the field name. The value is read with getInt and
            // widened into the long field.
            item.byte_count = JSONReader.getInt(jsonObject, "byte");
            item.metadata = JSONReader.getString(jsonObject, "metadata");
        }

        return item;
    }

    public DBCloudFileModel getDBModel() {
        DBCloudFileModel item = new DBCloudFileModel();
        item.catalog_id = catalog_id;
        item.hash_id = hash_id;
        item.status = status;
        item.id = id;
        item.uri = uri;
        item.ext = ext;
        item.byte_count = byte_count;
        item.metadata = metadata;

        return item;
    }
}
