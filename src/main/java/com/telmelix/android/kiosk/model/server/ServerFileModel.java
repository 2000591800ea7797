/*
 * Parses file entries attached to an owner record in server JSON and converts each one to a
 * DBFileModel. The caller supplies two values. The catalog id is stamped onto each file instead of
 * being read from JSON. The caller also names the JSON key that holds the owner's id, so the same
 * parser serves files whose owner id sits under differently named keys. parses(JSONObject, key,
 * ...) fetches the array and forwards both values to parse for each element.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFileModel {

    public int id;
    public int catalog_id;
    public int owner_id;
    public String uri;
    public String ext;
    public String type;
    public String checksum_sha256;
    /**
     * _byte holds the JSON "byte" value. The underscore is needed because byte is a Java keyword
     * and cannot be used as a field name.
     */
    public int _byte;
    public int rank;
    public String metadata;
    public String properties;
    public String slug;
    public String config;

    public DBFileModel getDBModel() {
        DBFileModel dbFileModel = new DBFileModel();
        dbFileModel.id = id;
        dbFileModel.catalog_id = catalog_id;
        dbFileModel.uri = uri;
        dbFileModel.ext = ext;
        dbFileModel.type = type;
        dbFileModel.checksum_sha256 = checksum_sha256;
        dbFileModel._byte = _byte;
        dbFileModel.rank = rank;
        dbFileModel.metadata = metadata;
        dbFileModel.properties = properties;
        dbFileModel.slug = slug;
        dbFileModel.config = config;
        return dbFileModel;
    }

    public static ArrayList<ServerFileModel> parses(JSONObject jsonObject, String key, int catalogIdParent, String nameOwnerKey) {
        return parses(JSONReader.getJSONArray(jsonObject, key), catalogIdParent, nameOwnerKey);
    }

    /**
     * Walks the array by index and passes the same catalogIdParent and nameOwnerKey to every
     * element. Elements for which JSONReader.getJSONObject returns null are skipped, and a null
     * array yields an empty list.
     */
    public static ArrayList<ServerFileModel> parses(JSONArray jsonArray, int catalogIdParent, String nameOwnerKey) {
        ArrayList<ServerFileModel> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerFileModel item = parse(jsonObject, catalogIdParent, nameOwnerKey);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    public static ServerFileModel parse(JSONObject jsonObject, int catalogIdParent, String nameOwnerKey) {
        ServerFileModel item = null;

        if (jsonObject != null) {
            item = new ServerFileModel();
            item.id = JSONReader.getInt(jsonObject, "id");
            item.catalog_id = catalogIdParent;
            // The caller chooses the owner id key. For example, with nameOwnerKey "form_id" this
            // reads the "form_id" value of jsonObject.
            item.owner_id = JSONReader.getInt(jsonObject, nameOwnerKey);
            item.uri = JSONReader.getString(jsonObject, "uri");
            item.ext = JSONReader.getString(jsonObject, "ext");
            item.type = JSONReader.getString(jsonObject, "type");
            item.checksum_sha256 = JSONReader.getString(jsonObject, "checksum_sha256");
            item._byte = JSONReader.getInt(jsonObject, "byte");
            item.rank = JSONReader.getInt(jsonObject, "rank");
            item.metadata = JSONReader.getString(jsonObject, "metadata");
            item.properties = JSONReader.getString(jsonObject, "properties");
            item.slug = JSONReader.getString(jsonObject, "slug");
            item.config = JSONReader.getString(jsonObject, "config");
        }

        return item;
    }

}
