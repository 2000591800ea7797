/*
 * Parses video metadata from server JSON, one object or a list, and turns each into a DBVideoModel
 * ready for saving. Unlike the catalog-scoped parsers, catalog_id comes from each JSON object
 * itself. The keyed overloads look up a nested object or array and delegate to the overloads that
 * read the fields, so data flows from JSON to ServerVideoModel to DBVideoModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerVideoModel {

    public int id;

    public String created_at;

    public String updated_at;

    public String published_at;

    public String hash_id;

    public int creator_user_id;

    public int catalog_id;

    public String uri;

    public String ext;

    public String config;

    public String original_file_name;

    public String checksum_sha256;

    public int width;

    public int height;

    /**
     * Holds the size from the server key "byte".
     */
    public int video_byte;

    public int rank;

    public String title;

    public String description;

    /**
     * Copies all fields one-to-one; state is not sent by the server but is always set to
     * VideoHelper.VideoState.DOWNLOAD, so every row built here starts in that state.
     */
    public DBVideoModel getDBModel() {
        DBVideoModel m = new DBVideoModel();

        m.id = id;
        m.created_at = created_at;
        m.updated_at = updated_at;
        m.published_at = published_at;
        m.hash_id = hash_id;
        m.creator_user_id = creator_user_id;
        m.catalog_id = catalog_id;
        m.uri = uri;
        m.ext = ext;
        m.config = config;
        m.original_file_name = original_file_name;
        m.checksum_sha256 = checksum_sha256;
        m.width = width;
        m.height = height;
        m.video_byte = video_byte;
        m.rank = rank;
        m.title = title;
        m.description = description;
        m.state = VideoHelper.VideoState.DOWNLOAD;


        return m;
    }

    public static ServerVideoModel parse(JSONObject json, String videoKey) {
        return parse(JSONReader.getJSONObject(json, videoKey));
    }

    /**
     * Returns null for a null object; timestamps, config and the checksum are kept as raw strings
     * with no parsing or checking.
     */
    public static ServerVideoModel parse(JSONObject json) {
        if (json != null) {
            ServerVideoModel model = new ServerVideoModel();
            model.id = JSONReader.getInt(json, "id");
            model.created_at = JSONReader.getString(json, "created_at");
            model.updated_at = JSONReader.getString(json, "updated_at");
            model.published_at = JSONReader.getString(json, "published_at");
            model.hash_id = JSONReader.getString(json, "hash_id");
            model.creator_user_id = JSONReader.getInt(json, "creator_user_id");
            model.catalog_id = JSONReader.getInt(json, "catalog_id");
            model.uri = JSONReader.getString(json, "uri");
            model.ext = JSONReader.getString(json, "ext");
            model.config = JSONReader.getString(json, "config");
            model.original_file_name = JSONReader.getString(json, "original_file_name");
            model.checksum_sha256 = JSONReader.getString(json, "checksum_sha256");
            model.width = JSONReader.getInt(json, "width");
            model.height = JSONReader.getInt(json, "height");
            // The server key is "byte", a Java keyword, which is why the field has another name;
            // renaming the key string breaks this mapping.
            model.video_byte = JSONReader.getInt(json, "byte");
            model.rank = JSONReader.getInt(json, "rank");
            model.title = JSONReader.getString(json, "title");
            model.description = JSONReader.getString(json, "description");

            return model;
        }

        return null;
    }

    public static ArrayList<ServerVideoModel> parses(JSONObject json, String videoListKey) {
        return parses(JSONReader.getJSONArray(json, videoListKey));
    }

    /**
     * A missing array gives an empty list; elements with no object or a null parse are skipped.
     */
    public static ArrayList<ServerVideoModel> parses(JSONArray jsonArray) {
        ArrayList<ServerVideoModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject videoObj = JSONReader.getJSONObject(jsonArray, i);
                if (videoObj != null) {
                    ServerVideoModel video = parse(videoObj);
                    if (video != null) {
                        list.add(video);
                    }
                }
            }
        }

        return list;
    }

}
