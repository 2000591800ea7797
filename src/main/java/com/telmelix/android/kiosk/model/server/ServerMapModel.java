/*
 * Turns server JSON for a map into a ServerMapModel, and then into the DBMapModel row stored
 * locally. The static parse reads the scalar fields first. It then passes the map's catalog_id
 * down to the nested logo and layout image parsers and to the map point list parser, so every
 * child carries its parent's catalog. The parses overloads walk a JSON array and drop entries that
 * do not come back as objects. getDBModel flattens each nested image into prefixed columns; map
 * points are not copied and convert through their own getDBModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapModel {

    public int catalog_id;

    public int creator_user_id;

    public int id;

    /**
     * File ids for the 90, 180 and 270 layouts; they are read as ints and copied unchanged into
     * the DB model.
     */
    public int layout_180_catalog_file_id;

    public int layout_270_catalog_file_id;

    public int layout_90_catalog_file_id;

    public int rank;

    /**
     * Raw config string as received from the server; it is not parsed here.
     */
    public String config;

    public String created_at;

    public String hash_id;

    public String title;

    public String updated_at;

    public boolean is_multi_story;

    /**
     * May be null; getDBModel checks for that and then leaves every map_layout column at the DB
     * model's default.
     */
    public ServerImageModel map_layout;

    public ServerImageModel map_logo;

    /**
     * Built by ServerMapPointModel.parses using this map's catalog_id; getDBModel does not copy
     * this list.
     */
    public ArrayList<ServerMapPointModel> map_points;

    /**
     * Copies the scalar fields one to one. Each image becomes uri, ext, four edge colors and
     * metadata columns.
     */
    public DBMapModel getDBModel() {
        DBMapModel result = new DBMapModel();

        result.id = id;

        result.created_at = created_at;
        result.updated_at = updated_at;
        result.hash_id = hash_id;
        result.creator_user_id = creator_user_id;
        result.catalog_id = catalog_id;
        result.title = title;
        result.rank = rank;
        result.layout_90_catalog_file_id = layout_90_catalog_file_id;
        result.layout_180_catalog_file_id = layout_180_catalog_file_id;
        result.layout_270_catalog_file_id = layout_270_catalog_file_id;
        result.config = config;

        // Always set to 1.0 here and never read from the JSON.
        result.map_normalization = 1.0;

        result.is_multi_story = is_multi_story;

        // A null logo skips every logo column. Null colors skip only the four color columns, while
        // uri, ext and metadata are still copied.
        if (map_logo != null) {
            result.map_logo_uri = map_logo.uri;
            result.map_logo_ext = map_logo.ext;

            if (map_logo.colors != null) {
                result.map_logo_color_left = map_logo.colors.left;
                result.map_logo_color_right = map_logo.colors.right;
                result.map_logo_color_top = map_logo.colors.top;
                result.map_logo_color_bottom = map_logo.colors.bottom;
            }

            result.map_logo_metadata = map_logo.metadata;
        }

        if (map_layout != null) {
            result.map_layout_uri = map_layout.uri;
            result.map_layout_ext = map_layout.ext;

            if (map_layout.colors != null) {
                result.map_layout_color_left = map_layout.colors.left;
                result.map_layout_color_right = map_layout.colors.right;
                result.map_layout_color_top = map_layout.colors.top;
                result.map_layout_color_bottom = map_layout.colors.bottom;
            }

            result.map_layout_metadata = map_layout.metadata;
        }

        return result;
    }

    /**
     * Looks up the array under name and hands it to the array overload, which returns an empty
     * list rather than null when it receives null.
     */
    public static ArrayList<ServerMapModel> parses(JSONObject jObject, String name) {
        return parses(JSONReader.getJSONArray(jObject, name));
    }

    public static ArrayList<ServerMapModel> parses(JSONArray jArray) {
        ArrayList<ServerMapModel> result = new ArrayList<>();

        // Entries for which JSONReader.getJSONObject returns null are skipped, so the result can
        // be shorter than the array.
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = JSONReader.getJSONObject(jArray, i);

                if (jObject != null) {
                    ServerMapModel model = parse(jObject);

                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        }

        return result;
    }

    public static ServerMapModel parse(JSONObject jObject, String name) {
        return parse(JSONReader.getJSONObject(jObject, name));
    }

    /**
     * Returns null only for a null object; otherwise each field is filled from the key of the same
     * name.
     */
    public static ServerMapModel parse(JSONObject jObject) {
        if (jObject != null) {
            ServerMapModel result = new ServerMapModel();
            result.id = JSONReader.getInt(jObject, "id");
            result.created_at = JSONReader.getString(jObject, "created_at");
            result.updated_at = JSONReader.getString(jObject, "updated_at");
            result.hash_id = JSONReader.getString(jObject, "hash_id");
            result.creator_user_id = JSONReader.getInt(jObject, "creator_user_id");
            result.catalog_id = JSONReader.getInt(jObject, "catalog_id");
            result.title = JSONReader.getString(jObject, "title");
            result.rank = JSONReader.getInt(jObject, "rank");
            result.layout_90_catalog_file_id = JSONReader.getInt(jObject, "layout_90_catalog_file_id");
            result.layout_180_catalog_file_id = JSONReader.getInt(jObject, "layout_180_catalog_file_id");
            result.layout_270_catalog_file_id = JSONReader.getInt(jObject, "layout_270_catalog_file_id");
            result.config = JSONReader.getString(jObject, "config");
            result.is_multi_story = JSONReader.getBoolean(jObject, "is_multi_story");

            // catalog_id must already be set above, because it is passed, along with the literal
            // "map_id", to both image parsers and to the point parser.
            result.map_logo = ServerImageModel.parse(jObject, "map_logo", result.catalog_id, "map_id");
            result.map_layout = ServerImageModel.parse(jObject, "map_layout", result.catalog_id, "map_id");

            result.map_points = ServerMapPointModel.parses(jObject, "map_points", result.catalog_id);

            return result;
        }

        return null;
    }
}
