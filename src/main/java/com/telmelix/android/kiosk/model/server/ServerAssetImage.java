/*
 * Converts a server JSON description of a catalog asset image into this model, then into a
 * DBAssetImage for storage. parse reads the flat fields and hands the nested "colors" and
 * "catalog_asset_image_type" objects to their own parsers. parses repeats this over an array.
 * getDBModel copies the fields across and flattens the nested objects into plain columns. The
 * private constructor means instances come only from parse.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBAssetImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAssetImage {
    public int id;
    public String created_at;
    public String creator_user_id;
    public int catalog_asset_image_type_id;
    public int catalog_id;
    public String uri;
    public String ext;
    public String original_file_name;
    public String checksum_sha256;
    /**
     * Read with getLong from the "_byte" key, so values beyond int range are kept, unlike the int
     * field read from "byte" in ServerCatalogFileModel.
     */
    public long _byte;
    public int rank;
    public String metadata;
    public ServerColorModel colors;
    public String data;
    /**
     * Null when the type lookup finds no object, since ServerAssetImageType.parse returns null for
     * null input.
     */
    public ServerAssetImageType catalog_asset_image_type;

    private ServerAssetImage() {
    }

    /**
     * Builds a new DBAssetImage on every call by copying the scalar fields as they are. Nested
     * objects are flattened into plain columns.
     */
    public DBAssetImage getDBModel() {
        DBAssetImage ret = new DBAssetImage();

        ret.id = id;
        ret.created_at = created_at;
        ret.creator_user_id = creator_user_id;
        ret.catalog_asset_image_type_id = catalog_asset_image_type_id;
        ret.catalog_id = catalog_id;
        ret.uri = uri;
        ret.ext = ext;
        ret.original_file_name = original_file_name;
        ret.checksum_sha256 = checksum_sha256;
        ret._byte = _byte;
        ret.rank = rank;
        ret.metadata = metadata;
        ret.data = data;

        // Without colors, the four color columns keep whatever DBAssetImage starts with, and
        // nothing is dereferenced through a null reference.
        if (colors != null) {
            ret.color_left = colors.left;
            ret.color_right = colors.right;
            ret.color_top = colors.top;
            ret.color_bottom = colors.bottom;
        }

        // Only the type's slug is carried over; the type id already arrives through
        // catalog_asset_image_type_id, and the title and description are not stored.
        if (catalog_asset_image_type != null) {
            ret.slug = catalog_asset_image_type.slug;
        }

        return ret;
    }

    public static ServerAssetImage parse(JSONObject obj, String key) {
        return parse(JSONReader.getJSONObject(obj, key));
    }

    /**
     * Returns null for a null object, which is what the keyed overload passes when the key lookup
     * yields nothing.
     */
    public static ServerAssetImage parse(JSONObject obj) {

        ServerAssetImage ret = null;

        if (obj != null) {

            ret = new ServerAssetImage();

            ret.id = JSONReader.getInt(obj, "id");
            ret.created_at = JSONReader.getString(obj, "created_at");
            ret.creator_user_id = JSONReader.getString(obj, "creator_user_id");
            ret.catalog_id = JSONReader.getInt(obj, "catalog_id");
            ret.catalog_asset_image_type_id = JSONReader.getInt(obj, "catalog_asset_image_type_id");
            ret.uri = JSONReader.getString(obj, "uri");
            ret.ext = JSONReader.getString(obj, "ext");
            ret.original_file_name = JSONReader.getString(obj, "original_file_name");
            ret.checksum_sha256 = JSONReader.getString(obj, "checksum_sha256");
            ret._byte = JSONReader.getLong(obj, "_byte");
            ret.rank = JSONReader.getInt(obj, "rank");
            ret.metadata = JSONReader.getString(obj, "metadata");
            ret.data = JSONReader.getString(obj, "data");

            ret.colors = ServerColorModel.parse(obj, "colors");
            ret.catalog_asset_image_type = ServerAssetImageType.parse(obj, "catalog_asset_image_type");
        }

        return ret;
    }

    public static ArrayList<ServerAssetImage> parses(JSONObject obj, String key) {
        return parses(JSONReader.getJSONArray(obj, key));
    }

    /**
     * A null array gives an empty list, never null. Entries for which JSONReader yields null are
     * skipped, and the rest keep their array order, so three entries with one unreadable give a
     * list of two.
     */
    public static ArrayList<ServerAssetImage> parses(JSONArray arr) {
        ArrayList<ServerAssetImage> ret = new ArrayList<>();
        if (arr != null) {
            JSONObject obj;
            ServerAssetImage tmp;
            for (int i = 0; i < arr.length(); i++) {
                obj = JSONReader.getJSONObject(arr, i);
                if (obj != null) {
                    tmp = parse(obj);
                    if (tmp != null) {
                        ret.add(tmp);
                    }
                }
            }
        }
        return ret;
    }
}
