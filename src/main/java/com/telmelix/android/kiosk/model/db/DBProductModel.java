/*
 * Holds one product row from the local database: its text, logo and default logo image data, page
 * styling strings, search and map fields, and a config JSON string, on top of the shared page
 * fields of BasePageModel. It answers the grid model interface through hasLogo and logo, and
 * overrides the base class getJson hooks with its own background, favicon and floating button
 * strings. Two values are parsed lazily and cached: the headings string becomes ProductHeadings on
 * the first getHeading call, and config becomes Config on the first getConfig call. clone and
 * print copy and log the column fields, not these caches.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DBProductModel extends BasePageModel implements ExpandableGridModel {
    private static final String LOG_CLASS = "DBProductModel";
    /**
     * Cached result of Config.parse(config). Once built it stays fixed even if config is later
     * changed, and clone does not copy it.
     */
    private Config mConfig;

    public int catalog_vendor_id;
    public int map_point_id;
    public int map_facility_id;
    public int rank;
    public int flipbook_catalog_file_id;
    public String title = "";
    public String item_description = "";
    public String hash_id = "";
    public String video_link = "";
    public String headings = "";
    public String logo_uri = "";
    public String logo_ext = "";
    public String color_logo_left = "";
    public String color_logo_right = "";
    public String color_logo_top = "";
    public String color_logo_bottom = "";
    public String logo_metadata = "";
    public String default_logo_uri = "";
    public String default_logo_ext = "";
    public String color_default_logo_left = "";
    public String color_default_logo_right = "";
    public String color_default_logo_top = "";
    public String color_default_logo_bottom = "";
    public String default_logo_metadata = "";
    public String updated_at = "";
    public String created_at = "";
    public String featured_rank = "";
    public boolean isFavourite = false;
    public String search_keywords = "";
    public String datasets = "";
    public String mode = "";
    /**
     * Starts true, so a new instance is searchable until the field is set otherwise.
     */
    public boolean is_searchable = true;

    public String product_background = "";
    public String product_favicon = "";
    public String product_floating_button_logo = "";

    public String config = "";

    /**
     * Parsed form of headings, created on the first getHeading call that finds a non-empty
     * headings string and reused afterwards.
     */
    private HeadingUtils.ProductHeadings productHeadings;

    public String getHeading(HeadingUtils.HeadingProduct keyHeading) {
        // A null or empty headings string returns an empty heading at once and leaves
        // productHeadings unparsed, so a later non-empty value can still be parsed.
        if (TextUtils.isEmpty(headings)) {
            return "";
        }

        if (productHeadings == null) {
            productHeadings = HeadingUtils.ProductHeadings.parse(headings);
        }

        // Lookup by key is left to ProductHeadings; this method only decides when to parse.
        return productHeadings.getHeadings(keyHeading);
    }

    @Override
    public boolean hasLogo() {
        // Only logo_uri decides whether a logo exists; the extension, colors and metadata are not
        // checked.
        return !StringUtils.isEmptyString(logo_uri);
    }

    @Override
    public DBImageModel logo() {
        // Builds a fresh DBImageModel on each call from the logo_* fields only; the default_logo_*
        // fields are not used here. Reassigning fields on the returned object does not change this
        // product.
        DBImageModel model = new DBImageModel();
        model.catalog_id = catalog_id;
        model.uri = logo_uri;
        model.ext = logo_ext;
        model.color_left = color_logo_left;
        model.color_right = color_logo_right;
        model.color_top = color_logo_top;
        model.color_bottom = color_logo_bottom;
        model.metadata = logo_metadata;

        return model;
    }

    @Override
    protected String getJsonBackground() {
        return product_background;
    }

    @Override
    protected String getJsonFavicon() {
        return product_favicon;
    }

    @Override
    protected String getJsonFloatingButtonLogo() {
        return product_floating_button_logo;
    }

    public DBProductModel clone() {
        // Copies the page fields inherited from BasePageModel as well as the product columns. The
        // parsed headings and config caches stay null in the copy and are rebuilt when first asked
        // for.
        DBProductModel model = new DBProductModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.base_id = base_id;
        model.catalog_language_id = catalog_language_id;
        model.title = title;
        model.item_description = item_description;
        model.hash_id = hash_id;

        model.rank = rank;
        model.theme = theme;
        model.video_link = video_link;
        model.headings = headings;

        model.logo_uri = logo_uri;
        model.logo_ext = logo_ext;
        model.color_logo_left = color_logo_left;
        model.color_logo_right = color_logo_right;
        model.color_logo_top = color_logo_top;
        model.color_logo_bottom = color_logo_bottom;
        model.logo_metadata = logo_metadata;

        model.default_logo_uri = default_logo_uri;
        model.default_logo_ext = default_logo_ext;
        model.color_default_logo_left = color_default_logo_left;
        model.color_default_logo_right = color_default_logo_right;
        model.color_default_logo_top = color_default_logo_top;
        model.color_default_logo_bottom = color_default_logo_bottom;
        model.default_logo_metadata = default_logo_metadata;

        model.updated_at = updated_at;
        model.created_at = created_at;
        model.featured_rank = featured_rank;
        model.isFavourite = isFavourite;
        model.datasets = datasets;
        model.search_keywords = search_keywords;

        model.map_point_id = map_point_id;
        model.map_facility_id = map_facility_id;
        model.mode = mode;

        model.is_searchable = is_searchable;

        model.product_background = product_background;
        model.product_favicon = product_favicon;
        model.product_floating_button_logo = product_floating_button_logo;

        model.flipbook_catalog_file_id = flipbook_catalog_file_id;

        model.catalog_vendor_id = catalog_vendor_id;
        model.config = config;

        return model;
    }

    public void print(String tag, String message) {
        // Logs each field through one ModelUtils instance tagged with catalog_id, in the same
        // grouping as clone.
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("base_id", base_id);
        modelUtils.print("catalog_language_id", catalog_language_id);
        modelUtils.print("title", title);
        modelUtils.print("item_description", item_description);
        modelUtils.print("hash_id", hash_id);

        modelUtils.print("rank", rank);
        modelUtils.print("theme", theme);
        modelUtils.print("video_link", video_link);
        modelUtils.print("headings", headings);

        modelUtils.print("logo_uri", logo_uri);
        modelUtils.print("logo_ext", logo_ext);
        modelUtils.print("color_logo_left", color_logo_left);
        modelUtils.print("color_logo_right", color_logo_right);
        modelUtils.print("color_logo_top", color_logo_top);
        modelUtils.print("color_logo_bottom", color_logo_bottom);
        modelUtils.print("logo_metadata", logo_metadata);

        modelUtils.print("default_logo_uri", default_logo_uri);
        modelUtils.print("default_logo_ext", default_logo_ext);
        modelUtils.print("color_default_logo_left", color_default_logo_left);
        modelUtils.print("color_default_logo_right", color_default_logo_right);
        modelUtils.print("color_default_logo_top", color_default_logo_top);
        modelUtils.print("color_default_logo_bottom", color_default_logo_bottom);
        modelUtils.print("default_logo_metadata", default_logo_metadata);

        modelUtils.print("updated_at", updated_at);
        modelUtils.print("created_at", created_at);
        modelUtils.print("featured_rank", featured_rank);
        modelUtils.print("isFavourite", isFavourite);
        modelUtils.print("datasets", datasets);

        modelUtils.print("search_keywords", search_keywords);
        modelUtils.print("map_point_id", map_point_id);
        modelUtils.print("map_facility_id", map_facility_id);
        modelUtils.print("mode", mode);

        modelUtils.print("is_searchable", is_searchable);

        modelUtils.print("product_background", product_background);
        modelUtils.print("product_favicon", product_favicon);
        modelUtils.print("product_floating_button_logo", product_floating_button_logo);

        modelUtils.print("flipbook_catalog_file_id", flipbook_catalog_file_id);

        modelUtils.print("catalog_vendor_id", catalog_vendor_id);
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
         * Null when config has no product_attributes object or that object is empty; otherwise it
         * holds one entry per non-empty key.
         */
        public HashMap<String, String> product_attributes;

        /**
         * For example, {"product_attributes":{"size":"L","color":"red"}} gives a map of two
         * entries, size to L and color to red, while {"product_attributes":{}} leaves
         * product_attributes null.
         */
        public static Config parse(String configStr) {
            Config model = new Config();
            JSONObject json = JSONReader.getJSONObject(configStr);

            JSONObject productAttrJson = JSONReader.getJSONObject(json, "product_attributes");
            if (productAttrJson != null) {
                int length = productAttrJson.length();
                // The length check means an empty object never allocates a map, so callers see
                // null rather than an empty map.
                if (length > 0) {
                    // Presized to the key count, 2 in the example above, since every key except
                    // empty ones becomes an entry.
                    model.product_attributes = new HashMap<>(length);

                    Iterator<String> keys = productAttrJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Empty keys are skipped, so the map can end up with fewer entries than
                        // length.
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        // Each value is read with getString, so the map holds strings only,
                        // whatever type the JSON value has.
                        String value = JSONReader.getString(productAttrJson, key);
                        model.product_attributes.put(key, value);
                    }
                }
            }

            return model;
        }
    }
}
