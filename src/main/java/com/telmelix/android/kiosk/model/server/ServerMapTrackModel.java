/*
 * Parses map tracks from JSON and converts them to DBMapTrackModel rows. A track links two map
 * points through start_map_point_id and end_map_point_id, with is_oneway and rank alongside. These
 * ids are only copied and are never resolved against any points here. Unlike map points,
 * catalog_id is read from each JSON object, so parses takes no catalog argument. The array
 * overloads skip non-object entries and never return null.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapTrackModel {

    public int catalog_id;

    public int creator_user_id;

    /**
     * Paired with start_map_point_id; both are plain ints, and nothing here checks that either
     * names an existing point.
     */
    public int end_map_point_id;

    public int id;

    public int rank;

    public int start_map_point_id;

    public boolean is_oneway;

    public String config;

    public String created_at;

    /**
     * Timestamp strings are kept exactly as received; no date parsing happens here.
     */
    public String published_at;

    public String updated_at;

    /**
     * Copies every field one to one; nothing is derived.
     */
    public DBMapTrackModel getDBModel() {
        DBMapTrackModel result = new DBMapTrackModel();

        result.id = id;
        result.created_at = created_at;
        result.updated_at = updated_at;
        result.creator_user_id = creator_user_id;
        result.catalog_id = catalog_id;
        result.start_map_point_id = start_map_point_id;
        result.end_map_point_id = end_map_point_id;
        result.published_at = published_at;
        result.is_oneway = is_oneway;
        result.rank = rank;
        result.config = config;

        return result;
    }

    public static ArrayList<ServerMapTrackModel> parses(JSONObject jObject, String name) {
        return parses(JSONReader.getJSONArray(jObject, name));
    }

    /**
     * Returns an empty list, never null, for a null array; entries that do not come back as
     * objects are dropped.
     */
    public static ArrayList<ServerMapTrackModel> parses(JSONArray jArray) {
        ArrayList<ServerMapTrackModel> result = new ArrayList<>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = JSONReader.getJSONObject(jArray, i);

                if (jObject != null) {
                    ServerMapTrackModel model = parse(jObject);

                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        }

        return result;
    }

    public static ServerMapTrackModel parse(JSONObject jObject, String name) {
        return parse(JSONReader.getJSONObject(jObject, name));
    }

    /**
     * Returns null only for a null object; otherwise each field, including catalog_id, comes from
     * the key of the same name.
     */
    public static ServerMapTrackModel parse(JSONObject jObject) {
        if (jObject != null) {
            ServerMapTrackModel result = new ServerMapTrackModel();
            result.id = JSONReader.getInt(jObject, "id");
            result.created_at = JSONReader.getString(jObject, "created_at");
            result.updated_at = JSONReader.getString(jObject, "updated_at");
            result.creator_user_id = JSONReader.getInt(jObject, "creator_user_id");
            result.catalog_id = JSONReader.getInt(jObject, "catalog_id");
            result.start_map_point_id = JSONReader.getInt(jObject, "start_map_point_id");
            result.end_map_point_id = JSONReader.getInt(jObject, "end_map_point_id");
            result.published_at = JSONReader.getString(jObject, "published_at");
            result.is_oneway = JSONReader.getBoolean(jObject, "is_oneway");
            result.rank = JSONReader.getInt(jObject, "rank");
            result.config = JSONReader.getString(jObject, "config");
            return result;
        }

        return null;
    }
}
