/*
 * Parses image entries from JSON into ServerImageModel objects and copies them into DBImageModel
 * rows. The caller supplies catalog_id and also the name of the JSON key that holds the owner id.
 * This lets the same parser read images whose owner key differs between payloads. A nested
 * "colors" block is parsed separately, and getDBModel flattens it into four color columns.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBImageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerImageModel {
    public int catalog_id;
    public int id;
    public int owner_id;
    public String title;
    public String uri;
    public String ext;
    public String original_file_name;
    public String checksum_sha256;
    /**
     * byte is a Java keyword, so the field is named _byte while the JSON key stays "byte". It is
     * read as a long.
     */
    public long _byte;
    public int rank;
    public String metadata;

    /**
     * Null when the JSON has no "colors" object. In that case the DB row's color columns are not
     * set.
     */
    public ServerColorModel colors;

    public DBImageModel getDBModel() {
        DBImageModel res = new DBImageModel();
        res.id = this.id;
        res.catalog_id = this.catalog_id;
        res.owner_id = this.owner_id;
        res.title = this.title;
        res.uri = this.uri;
        res.ext = this.ext;
        res.original_file_name = this.original_file_name;
        res.checksum_sha256 = this.checksum_sha256;
        res._byte = this._byte;
        res.rank = this.rank;
        res.metadata = this.metadata;
        // Spreads the left, right, top and bottom colors into separate columns, but only when
        // colors was parsed.
        if (null != this.colors) {
            res.color_left = this.colors.left;
            res.color_right = this.colors.right;
            res.color_top = this.colors.top;
            res.color_bottom = this.colors.bottom;
        }
        return res;
    }

    /**
     * tag picks the nested image object, and tag_owner_id names the key that holds owner_id inside
     * it.
     */
    public static ServerImageModel parse(JSONObject jsonObject, String tag, int catalog_id, String tag_owner_id) {
        return ServerImageModel.parse(JSONReader.getJSONObject(jsonObject, tag), catalog_id, tag_owner_id);
    }

    public static ServerImageModel parse(JSONObject jsonObject, int catalog_id, String tag_owner_id) {
        if (null == jsonObject) {
            return null;
        }
        ServerImageModel res = new ServerImageModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.catalog_id = catalog_id;
        // Reads owner_id from whatever key the caller named. For example, passing "product_id"
        // fills owner_id from that key.
        res.owner_id = JSONReader.getInt(jsonObject, tag_owner_id);
        res.title = JSONReader.getString(jsonObject, "title");
        res.uri = JSONReader.getString(jsonObject, "uri");
        res.ext = JSONReader.getString(jsonObject, "ext");
        res.original_file_name = JSONReader.getString(jsonObject, "original_file_name");
        res.checksum_sha256 = JSONReader.getString(jsonObject, "checksum_sha256");
        res._byte = JSONReader.getLong(jsonObject, "byte");
        res.rank = JSONReader.getInt(jsonObject, "rank");
        // An empty JSONObject is passed as the fallback for "metadata". The object is then turned
        // into text, so metadata is stored as a JSON string.
        res.metadata = JSONReader.getJSONObject(jsonObject, "metadata", new JSONObject()).toString();
        res.colors = ServerColorModel.parse(jsonObject, "colors");
        return res;
    }

    public static ArrayList<ServerImageModel> parses(JSONObject jsonObject, String tag, int catalog_id, String tag_owner_id) {
        return ServerImageModel.parses(JSONReader.getJSONArray(jsonObject, tag), catalog_id, tag_owner_id);
    }

    /**
     * Always returns a list, skips non-object entries, and applies the same catalog_id and owner
     * key to every image.
     */
    public static ArrayList<ServerImageModel> parses(JSONArray jsonArray, int catalog_id, String tag_owner_id) {
        ArrayList<ServerImageModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerImageModel item = parse(jsonObject, catalog_id, tag_owner_id);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }
}
