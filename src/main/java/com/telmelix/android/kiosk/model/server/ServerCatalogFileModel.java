/*
 * Parses catalog file entries from JSON and converts each one into a DBCatalogFileModel for
 * storage. parses walks an array and calls parse on each element with the same caller-supplied
 * catalog_id and hash_key. parse fills one model, and getDBModel copies every field one to one.
 * The keyed parses overload only fetches the array first.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCatalogFileModel {
    public int id;
    public String published_at;
    public String hash_key;
    public int catalog_id;
    public String title;
    public String uri;
    public String ext;
    public String type;
    public String checksum_sha256;
    /**
     * Read with getInt from the key "byte" (no underscore), whereas ServerAssetImage reads a long
     * from "_byte".
     */
    public int _byte;
    public String metadata;
    public String properties;
    public String slug;
    public String config;

    public static ArrayList<ServerCatalogFileModel> parses(JSONObject communicator, String key, int catalog_id, String hash_key) {
        return parses(JSONReader.getJSONArray(communicator, key), catalog_id, hash_key);
    }

    /**
     * A null array gives an empty list rather than null. Elements for which JSONReader yields null
     * are skipped and the others keep their order, so a caller can iterate the result without a
     * null check.
     */
    public static ArrayList<ServerCatalogFileModel> parses(JSONArray arr, int catalog_id, String hash_key) {
        ArrayList<ServerCatalogFileModel> ret = new ArrayList<>();

        if (arr != null) {
            JSONObject obj;
            ServerCatalogFileModel tmp;
            for (int i = 0; i < arr.length(); i++) {
                obj = JSONReader.getJSONObject(arr, i);
                if (obj != null) {
                    tmp = parse(obj, catalog_id, hash_key);
                    if (tmp != null) {
                        ret.add(tmp);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * catalog_id is taken from the argument, never from the object; every other field comes from
     * its JSON key, except that _byte is filled from "byte". A null object gives null.
     */
    public static ServerCatalogFileModel parse(JSONObject obj, int catalog_id, String hash_key) {

        ServerCatalogFileModel ret = null;
        if (obj != null) {
            ret = new ServerCatalogFileModel();

            ret.id = JSONReader.getInt(obj, "id");
            ret.published_at = JSONReader.getString(obj, "published_at");
            ret.hash_key = JSONReader.getString(obj, "hash_key");
            ret.catalog_id = catalog_id;
            ret.title = JSONReader.getString(obj, "title");
            ret.uri = JSONReader.getString(obj, "uri");
            ret.ext = JSONReader.getString(obj, "ext");
            ret.type = JSONReader.getString(obj, "type");
            ret.checksum_sha256 = JSONReader.getString(obj, "checksum_sha256");
            ret._byte = JSONReader.getInt(obj, "byte");
            ret.metadata = JSONReader.getString(obj, "metadata");
            ret.properties = JSONReader.getString(obj, "properties");
            ret.slug = JSONReader.getString(obj, "slug");
            ret.config = JSONReader.getString(obj, "config");
        }

        return ret;
    }

    /**
     * Plain field-for-field copy; a field added to this class must also be set here, or it reaches
     * the database model with its default value.
     */
    public DBCatalogFileModel getDBModel(){
        DBCatalogFileModel ret = new DBCatalogFileModel();

        ret.id = id;
        ret.published_at = published_at;
        ret.hash_key = hash_key;
        ret.catalog_id = catalog_id;
        ret.title = title;
        ret.uri = uri;
        ret.ext = ext;
        ret.type = type;
        ret.checksum_sha256 = checksum_sha256;
        ret._byte = _byte;
        ret.metadata = metadata;
        ret.properties = properties;
        ret.slug = slug;
        ret.config = config;

        return ret;
    }
}
