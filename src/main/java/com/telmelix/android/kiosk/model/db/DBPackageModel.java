/*
 * Holds one package row from the local database, with catalog, product, price, rank and quantity
 * columns, and exposes its config JSON string as a typed Config. getConfig parses the string once
 * through Config.parse and keeps the result in mConfig, so later reads reuse it. clone copies
 * every column field but not the parsed cache. print logs each column through ModelUtils, tagged
 * with catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBPackageModel {
    private static final String LOG_CLASS = "DBPackageModel";
    /**
     * Filled lazily by getConfig; while this is set, a later change to config is not picked up.
     */
    private Config mConfig;

    public int id;
    public int catalog_id;
    public int catalog_language_id;
    public int product_id;
    public String title = "";
    public double price;
    public String hash_id = "";
    public int rank;

    public int logo_catalog_file_id;
    public int derived_min_quantity;
    public int derived_max_quantity;
    public int derived_stock_quantity;

    public int catalog_vendor_id;
    public String config = "";

    public DBPackageModel clone() {
        DBPackageModel model = new DBPackageModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.catalog_language_id = catalog_language_id;
        model.product_id = product_id;
        model.title = title;
        model.price = price;
        model.hash_id = hash_id;
        model.rank = rank;

        model.logo_catalog_file_id = logo_catalog_file_id;
        model.derived_min_quantity = derived_min_quantity;
        model.derived_max_quantity = derived_max_quantity;
        model.derived_stock_quantity = derived_stock_quantity;

        model.catalog_vendor_id = catalog_vendor_id;
        model.config = config;

        return model;
    }

    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("catalog_language_id", catalog_language_id);

        modelUtils.print("product_id", product_id);
        modelUtils.print("title", title);
        modelUtils.print("price", price);
        modelUtils.print("hash_id", hash_id);
        modelUtils.print("rank", rank);

        modelUtils.print("logo_catalog_file_id", logo_catalog_file_id);
        modelUtils.print("derived_min_quantity", derived_min_quantity);
        modelUtils.print("derived_max_quantity", derived_max_quantity);
        modelUtils.print("derived_stock_quantity", derived_stock_quantity);

        // The catalog_vendor_id field is logged under the label vendor_id.
        modelUtils.print("vendor_id", catalog_vendor_id);
        modelUtils.print("config", config);
    }

    public Config getConfig() {
        if (mConfig == null) {
            mConfig = Config.parse(config);
        }

        return mConfig;
    }

    public static class Config {
        /**
         * Passed as the fallback argument when reading the enable key.
         */
        private static final boolean DEFAULT_VALUE = true;

        public boolean enable;
        public ArrayList<String> articles;
        public boolean readonly;

        /**
         * Private, so instances come only from parse.
         */
        private Config() {

        }

        /**
         * Reads enable and articles from the top level and readonly from the nested cart object.
         * For example, {"enable":false,"articles":["a","b"],"cart":{"readonly":true}} yields
         * enable false, articles [a, b] and readonly true.
         */
        private static Config parse(String configStr) {
            Config model = new Config();
            JSONObject json = JSONReader.getJSONObject(configStr);

            model.enable = JSONReader.getBoolean(json, "enable", DEFAULT_VALUE);
            model.articles = JSONReader.getStringArray(json, "articles");

            JSONObject cartJson = JSONReader.getJSONObject(json, "cart");
            model.readonly = JSONReader.getBoolean(cartJson, "readonly");

            return model;
        }
    }
}
