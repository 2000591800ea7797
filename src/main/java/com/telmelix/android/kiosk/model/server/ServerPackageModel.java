/*
 * Parses the packages of a product from JSON and converts them to DBPackageModel rows. catalog_id
 * and catalog_language_id come from the caller and are stamped on each package rather than read
 * from JSON. The parses overloads walk an array, skip non-object entries and return an empty list,
 * never null, for a null array. getDBModel copies most fields. It leaves out created_at,
 * creator_user_id and the non-derived min_quantity and max_quantity.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBPackageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerPackageModel {

    public int catalog_id;

    public int catalog_language_id;

    public int catalog_vendor_id;

    public int creator_user_id;

    /**
     * The derived quantities are read separately from min_quantity and max_quantity, and only the
     * derived ones reach the DB model.
     */
    public int derived_max_quantity;

    public int derived_min_quantity;

    public int derived_stock_quantity;

    public int id;

    public int logo_catalog_file_id;

    public int max_quantity;

    public int min_quantity;

    public int product_id;

    public int rank;

    public String config;

    public String created_at;

    public String hash_id;

    public String title;

    /**
     * Read as a double and passed to the DB model unchanged.
     */
    public double price;

    /**
     * Copies ids, title, price, rank, logo file id, the three derived quantities, vendor id and
     * config; the other fields stay only on this model.
     */
    public DBPackageModel getDBModel() {
        DBPackageModel result = new DBPackageModel();

        result.id = id;
        result.catalog_id = catalog_id;
        result.catalog_language_id = catalog_language_id;
        result.product_id = product_id;
        result.title = title;
        result.price = price;
        result.hash_id = hash_id;
        result.rank = rank;
        result.logo_catalog_file_id = logo_catalog_file_id;
        result.derived_min_quantity = derived_min_quantity;
        result.derived_max_quantity = derived_max_quantity;
        result.derived_stock_quantity = derived_stock_quantity;
        result.catalog_vendor_id = catalog_vendor_id;
        result.config = config;

        return result;
    }

    public static ServerPackageModel parse(JSONObject jObject, String name, int catalog_id, int catalog_language_id) {
        return parse(JSONReader.getJSONObject(jObject, name), catalog_id, catalog_language_id);
    }

    /**
     * Returns null only for a null object. catalog_id and catalog_language_id are set from the
     * arguments rather than from any JSON key.
     */
    public static ServerPackageModel parse(JSONObject jObject, int catalog_id, int catalog_language_id) {
        if (jObject != null) {
            ServerPackageModel result = new ServerPackageModel();
            result.id = JSONReader.getInt(jObject, "id");
            result.catalog_id = catalog_id;
            result.catalog_language_id = catalog_language_id;
            result.created_at = JSONReader.getString(jObject, "created_at");
            result.hash_id = JSONReader.getString(jObject, "hash_id");
            result.creator_user_id = JSONReader.getInt(jObject, "creator_user_id");
            result.product_id = JSONReader.getInt(jObject, "product_id");
            result.rank = JSONReader.getInt(jObject, "rank");
            result.logo_catalog_file_id = JSONReader.getInt(jObject, "logo_catalog_file_id");
            result.title = JSONReader.getString(jObject, "title");
            result.price = JSONReader.getDouble(jObject, "price");
            result.min_quantity = JSONReader.getInt(jObject, "min_quantity");
            result.max_quantity = JSONReader.getInt(jObject, "max_quantity");
            result.derived_min_quantity = JSONReader.getInt(jObject, "derived_min_quantity");
            result.derived_max_quantity = JSONReader.getInt(jObject, "derived_max_quantity");
            // -1 is passed as an extra argument to JSONReader.getInt only for this key; the other
            // quantity reads use the two-argument form.
            result.derived_stock_quantity = JSONReader.getInt(jObject, "derived_stock_quantity", -1);
            result.catalog_vendor_id = JSONReader.getInt(jObject, "catalog_vendor_id");
            result.config = JSONReader.getString(jObject, "config");
            return result;
        }

        return null;
    }

    public static ArrayList<ServerPackageModel> parses(JSONObject jObject, String name, int catalog_id, int catalog_language_id) {
        return parses(JSONReader.getJSONArray(jObject, name), catalog_id, catalog_language_id);
    }

    /**
     * Every kept entry receives the same catalog_id and catalog_language_id. Entries that do not
     * come back as objects are skipped, so the list can be shorter than the array.
     */
    public static ArrayList<ServerPackageModel> parses(JSONArray jArray, int catalog_id, int catalog_language_id) {
        ArrayList<ServerPackageModel> result = new ArrayList<>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = JSONReader.getJSONObject(jArray, i);

                if (jObject != null) {
                    ServerPackageModel model = parse(jObject, catalog_id, catalog_language_id);

                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        }

        return result;
    }
}
