/*
 * Holds a catalog vendor record as plain public fields, with static factories that build either a
 * default vendor for a catalog or a vendor from explicit values, plus a field-by-field clone and a
 * logging dump.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBCatalogVendorModel {
    public int id;
    public String hash_key = "";
    public int rank;
    public int catalog_id;
    public String title = "";
    public String description = "";
    public String config = "";

    private static final String LOG_CLASS = "DBCatalogVendorModel";

    /**
     * Null catalog gives null. Note that it passes catalog.id, not catalog.catalog_id.
     */
    public static DBCatalogVendorModel getDefaultCatalogVendor(DBCatalogModel catalog) {
        if (catalog == null) {
            return null;
        }
        return getDefaultCatalogVendor(catalog.id, catalog.title);
    }

    /**
     * Returns null when catalogID is below 1 or title is null or empty, for example (0, "Shop")
     * gives null. Otherwise the vendor has id 0, rank 0 and empty hash_key, description and
     * config.
     */
    public static DBCatalogVendorModel getDefaultCatalogVendor(int catalogID, String title) {
        if (catalogID < 1 || TextUtils.isEmpty(title)) {
            return null;
        }

        DBCatalogVendorModel model = new DBCatalogVendorModel();
        model.id = 0;
        model.hash_key = "";
        model.rank = 0;
        model.catalog_id = catalogID;
        model.title = title;
        model.description = "";
        model.config = "";
        return model;
    }

    /**
     * rank is set equal to id, so newInstance(3, 7, ...) gives rank 3.
     */
    public static DBCatalogVendorModel newInstance(int id, int catalog_id, String title, String description) {
        DBCatalogVendorModel model = new DBCatalogVendorModel();
        model.id = id;
        model.hash_key = "";
        model.rank = id;
        model.catalog_id = catalog_id;
        model.title = title;
        model.description = description;
        model.config = "";
        return model;
    }

    @Override
    public DBCatalogVendorModel clone() {
        DBCatalogVendorModel model = new DBCatalogVendorModel();
        model.id = id;
        model.hash_key = hash_key;
        model.rank = rank;
        model.catalog_id = catalog_id;
        model.title = title;
        model.description = description;
        model.config = config;
        return model;
    }

    public void print(String tag, String header) {
        // LOG_CLASS is passed as both class name and identifier, since no record key is used here.
        ModelUtils mu = new ModelUtils(tag, header, LOG_CLASS, LOG_CLASS);
        mu.print("id", id);
        mu.print("hash_key", hash_key);
        mu.print("rank", rank);
        mu.print("catalog_id", catalog_id);
        mu.print("title", title);
        mu.print("description", description);
        mu.print("config", config);
    }
}
