/*
 * Deletes kiosk data from the SQLite store and dumps tables for inspection, going through the
 * DatabaseHelper singleton for every call. The print overloads fill in defaults and funnel into
 * the four-argument form. The clean and remove methods issue one delete per table in a fixed
 * order, either by catalog id, by a where clause bound to a single id, or with "id > 0" to empty
 * whole tables. The deletes are separate calls with no try block around them, so if one throws,
 * the rest do not run and the exception reaches the caller.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.Context;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.storage.setting.SettingClient;

/**
 * Implementing both constant interfaces lets this class and any subclass use their constants
 * without qualifying them.
 */
class DatabaseClientBase implements DatabaseConstants, AppConstants {
    /**
     * Tag passed to LogUtils.ex when a print call fails.
     */
    private static final String LOG_CLASS = "DatabaseClientBase";

    /**
     * The only public print overload; it dumps the "catalogs" table, with owner 0 and base data
     * kept.
     */
    public static void print(Context context) {
        print(context, "catalogs");
    }

    /**
     * Defaults ownerId to 0 before the next overload also defaults removeBaseData to false.
     */
    static void print(Context context, String tableName) {
        print(context, tableName, 0);
    }

    /**
     * Keeps the caller's ownerId and sets removeBaseData to false.
     */
    static void print(Context context, String tableName, int ownerId) {
        print(context, tableName, ownerId, false);
    }

    /**
     * Keeps the caller's removeBaseData and sets ownerId to 0.
     */
    static void print(Context context, String tableName, boolean removeBaseData) {
        print(context, tableName, 0, removeBaseData);
    }

    /**
     * Every other print overload ends up here.
     */
    static void print(Context context, String tableName, int ownerId, boolean removeBaseData) {
        // Any exception from getInstance or DatabaseHelper.print is logged and swallowed, so a
        // failed dump never reaches callers.
        try {
            DatabaseHelper.getInstance(context).print(tableName, ownerId, removeBaseData);
        } catch (Exception e) {
            LogUtils.ex(LOG_CLASS, "print", e);
        }
    }

    /**
     * This method is use to remove catalog data from database
     *
     * @param context   Context of application
     * @param catalogId Catalog id
     */
    public static void cleanCatalog(Context context, int catalogId) {
        //Catalog
        DatabaseHelper.getInstance(context).delete("catalogs", catalogId);

        //Category and related info
        DatabaseHelper.getInstance(context).delete("categories", catalogId);

        //Catalog Language
        DatabaseHelper.getInstance(context).delete("_catalog_languages", catalogId);

        //Product and related info
        DatabaseHelper.getInstance(context).delete("products", catalogId);

        //Package
        DatabaseHelper.getInstance(context).delete("packages", catalogId);
        // Uses the two-argument delete(table, catalogId) overload, which gets the id directly
        // instead of a where clause.
        DatabaseHelper.getInstance(context).delete("_package_articles", catalogId);
        DatabaseHelper.getInstance(context).delete("_product_catalog_file", catalogId);

        //Product specification
        DatabaseHelper.getInstance(context).delete("specifications", catalogId);

        //Banners
        DatabaseHelper.getInstance(context).delete("category_banners", catalogId);
        // Banners are cleared for both categories and products of this catalog.
        DatabaseHelper.getInstance(context).delete("product_banners", catalogId);

        //Content Linked
        DatabaseHelper.getInstance(context).delete("category_product_pivots", catalogId);

        //Videos
        DatabaseHelper.getInstance(context).delete("videos", catalogId);
        // The video pivots for categories and products go along with the videos table, a group
        // that cleanDatabase does not touch.
        DatabaseHelper.getInstance(context).delete("category_video_pivots", catalogId);
        DatabaseHelper.getInstance(context).delete("product_video_pivots", catalogId);

        //Permission
        DatabaseHelper.getInstance(context).delete("permissions", catalogId);

        //Asset Media
        DatabaseHelper.getInstance(context).delete("asset_images", catalogId);

        //Maps
        DatabaseHelper.getInstance(context).delete("_maps", catalogId);
        // All eight map tables are cleared by catalog, while cleanMaps and its siblings remove
        // only one map's rows.
        DatabaseHelper.getInstance(context).delete("_map_points", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_facilities", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_facility_points", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_connectors", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_connector_points", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_tracks", catalogId);
        DatabaseHelper.getInstance(context).delete("_map_connector_types", catalogId);

        //cloud file
        DatabaseHelper.getInstance(context).delete("_cloud_file", catalogId);

        //scripts
        DatabaseHelper.getInstance(context).delete("_scripts", catalogId);

        //Product scripts
        DatabaseHelper.getInstance(context).delete("_product_script_pivots", catalogId);

        //Forms
        DatabaseHelper.getInstance(context).delete("_forms", catalogId);
        // Pages, questions, pivots, types, assets and responses are all cleared here, whereas
        // cleanDatabase removes only _form_response of the form tables.
        DatabaseHelper.getInstance(context).delete("_form_pages", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_questions", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_product_pivots", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_question_types", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_assets", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_asset_types", catalogId);
        DatabaseHelper.getInstance(context).delete("_form_response", catalogId);

        //Scripts Response
        DatabaseHelper.getInstance(context).delete("_script_response", catalogId);
        // Script logs are removed together with script responses.
        DatabaseHelper.getInstance(context).delete("_script_log", catalogId);

        //Print status
        DatabaseHelper.getInstance(context).delete("_order_print_status_response", catalogId);

        //Flash Boxes
        DatabaseHelper.getInstance(context).delete("_table_kiosk_flash_banners", catalogId);
        // The flash banner types are cleared alongside the banners themselves.
        DatabaseHelper.getInstance(context).delete("_kiosk_flash_banner_types", catalogId);

        //Floating Buttons
        DatabaseHelper.getInstance(context).delete("_kiosk_floating_buttons", catalogId);

        //Web Assets
        DatabaseHelper.getInstance(context).delete("_catalog_web_assets", catalogId);

        //Commands
        DatabaseHelper.getInstance(context).delete("_commands_queue", catalogId);

        //Vendors
        DatabaseHelper.getInstance(context).delete("_catalog_vendors", catalogId);

        //Cart
        DatabaseHelper.getInstance(context).delete("cart", catalogId);

        //Screensaver
        DatabaseHelper.getInstance(context).delete("_kiosk_screensaver", catalogId);
        // Screensaver boxes are cleared with the screensaver rows.
        DatabaseHelper.getInstance(context).delete("_kiosk_screensaver_box", catalogId);

        //Catalog Files
        DatabaseHelper.getInstance(context).delete("_catalog_files", catalogId);
        // Category catalog file links go with the catalog files.
        DatabaseHelper.getInstance(context).delete("_category_catalog_file", catalogId);

        //Script Storage
        DatabaseHelper.getInstance(context).delete("_script_storage", catalogId);
    }

    /**
     * This method is use to delete products and its relater referenced items from database
     *
     * @param context Context of application
     * @param productId Product ID
     */
    public static void cleanProducts(Context context, int productId) {
        // One-element argument array bound to every "?" below, so productId 42 gives {"42"} and
        // each delete matches rows whose column equals 42; the products row itself is not deleted
        // here.
        String[] id = {String.valueOf(productId)};

        //Category Products
        DatabaseHelper.getInstance(context).delete("category_product_pivots", "product_id =?", id);

        //Product Banners
        DatabaseHelper.getInstance(context).delete("product_banners", "owner_id =?", id);

        //Packages & Articles
        DatabaseHelper.getInstance(context).delete("packages", "product_id =?", id);
        // Package articles and product catalog files are matched on product_id just like packages.
        DatabaseHelper.getInstance(context).delete("_package_articles", "product_id =?", id);
        // Like the other calls, this uses the three-argument delete(table, whereClause, whereArgs)
        // overload.
        DatabaseHelper.getInstance(context).delete("_product_catalog_file", "product_id =?", id);

        //Resources
        DatabaseHelper.getInstance(context).delete("resources", "product_id =?", id);

        //Specifications
        DatabaseHelper.getInstance(context).delete("specifications", "product_id =?", id);

        //Videos
        DatabaseHelper.getInstance(context).delete("product_video_pivots", "owner_id =?", id);

        //Form Products
        DatabaseHelper.getInstance(context).delete("_form_product_pivots", "product_id =?", id);

        //Scripts products
        DatabaseHelper.getInstance(context).delete("_product_script_pivots", "product_id =?", id);

        //product Images
        DatabaseHelper.getInstance(context).delete("product_images", "owner_id =?", id);

        //Reference Products
        DatabaseHelper.getInstance(context).delete("reference_products", "product_id =?", id);

        //Reference Categories
        DatabaseHelper.getInstance(context).delete("reference_categories", "product_id =?", id);
    }

    /**
     * This method is use to delete forms related items from database
     *
     * @param context Context of application
     * @param formId Form ID
     */
    public static void cleanForms(Context context, int formId) {
        // Clears pages, questions and assets whose _form_id matches; the row in _forms and the
        // form's responses remain.
        String[] id = {String.valueOf(formId)};

        //Forms Pages
        DatabaseHelper.getInstance(context).delete("_form_pages", "_form_id =?", id);

        //Forms Questions
        DatabaseHelper.getInstance(context).delete("_form_questions", "_form_id =?", id);

        //Forms Assets
        DatabaseHelper.getInstance(context).delete("_form_assets", "_form_id =?", id);
    }

    /**
     * method is use to delete map related items from database
     *
     * @param context Context of application
     * @param mapId Map ID
     */
    public static void cleanMaps(Context context, int mapId) {
        // The same id matches the map's own row through "id" and its points through "_map_id";
        // facilities, connectors and tracks are left for other methods.
        String[] id = {String.valueOf(mapId)};

        //Map
        DatabaseHelper.getInstance(context).delete("_maps", "id =?", id);

        //Map Points
        DatabaseHelper.getInstance(context).delete("_map_points", "_map_id =?", id);
    }

    /**
     * Removes only the points of one facility, matched on _map_facility_id; the _map_facilities
     * row remains.
     */
    public static void cleanMapFacilities(Context context, int facilityId) {
        String[] id = {String.valueOf(facilityId)};
        DatabaseHelper.getInstance(context).delete("_map_facility_points", "_map_facility_id =?", id);
    }

    /**
     * Removes only the points of one connector, matched on _map_connector_id; the _map_connectors
     * row remains.
     */
    public static void cleanMapConnectors(Context context, int connectorId) {
        String[] id = {String.valueOf(connectorId)};
        DatabaseHelper.getInstance(context).delete("_map_connector_points", "_map_connector_id =?", id);
    }

    /**
     * This method is use to delete category and related files from database
     *
     * @param context      Context of application
     * @param categoryId Category ID
     */
    public static void cleanCategories(Context context, int categoryId) {
        // Clears banners, video links and catalog file links for one category; the categories row
        // itself is not deleted.
        String[] id = {String.valueOf(categoryId)};

        //Category Banners
        DatabaseHelper.getInstance(context).delete("category_banners", "owner_id =?", id);

        //Category Videos
        DatabaseHelper.getInstance(context).delete("category_video_pivots", "owner_id =?", id);

        //Catalog File
        DatabaseHelper.getInstance(context).delete("_category_catalog_file", "category_id =?", id);
    }

    /**
     * Deletes the country row by id and every state whose country_id points to it.
     */
    public static void removeEnableCountry(Context context, int countryId) {
        String[] id = {String.valueOf(countryId)};

        //Countries
        DatabaseHelper.getInstance(context).delete("countries", "id =?", id);

        //States
        DatabaseHelper.getInstance(context).delete("states", "country_id =?", id);
    }


    /**
     * Same effect as cleanCatalog, with no extra checks.
     */
    public static void removeCatalog(Context context, int catalogId) {
        cleanCatalog(context, catalogId);
    }


    /**
     * To delete complete database.
     *
     * @param context The Context.
     */
    public static void cleanDatabase(Context context) {
        // Passing false leaves the decision to the clean setting.
        cleanDatabase(context, false);
    }

    /**
     * To delete complete database.
     *
     * @param context      The Context.
     * @param isCheckEnabled When true, cleans regardless of the clean data setting.
     */
    public static void cleanDatabase(Context context, boolean isCheckEnabled) {
        //Check the setting for cleaning database data is enabled
        if (!isCheckEnabled && !SettingClient.isCleanMediaAndDatabase(context)) {
            // Skips every delete only when the caller did not force the clean and SettingClient
            // reports cleaning as off; for example (false, setting off) returns here, while (true,
            // setting off) goes on and empties the tables.
            return;
        }

        //Catalog
        DatabaseHelper.getInstance(context).delete("catalogs", "id > 0", null);

        //Category and related info
        DatabaseHelper.getInstance(context).delete("categories", "id > 0", null);

        //Catalog Language
        DatabaseHelper.getInstance(context).delete("_catalog_languages", "id > 0", null);

        //Product and related info
        DatabaseHelper.getInstance(context).delete("products", "id > 0", null);

        //Package
        DatabaseHelper.getInstance(context).delete("packages", "id > 0", null);
        // Every delete here uses "id > 0" with null arguments, so rows whose id is 0, negative or
        // NULL stay behind.
        DatabaseHelper.getInstance(context).delete("_package_articles", "id > 0", null);
        // Product catalog file links are emptied along with packages and articles.
        DatabaseHelper.getInstance(context).delete("_product_catalog_file", "id > 0", null);

        //Product specification
        DatabaseHelper.getInstance(context).delete("specifications", "id > 0", null);

        //Banners
        DatabaseHelper.getInstance(context).delete("category_banners", "id > 0", null);
        // Both banner tables are emptied whatever their owner.
        DatabaseHelper.getInstance(context).delete("product_banners", "id > 0", null);

        //Content Linked
        DatabaseHelper.getInstance(context).delete("category_product_pivots", "id > 0", null);

        //Countries
        DatabaseHelper.getInstance(context).delete("countries", "id > 0", null);

        //States
        DatabaseHelper.getInstance(context).delete("states", "id > 0", null);

        //Asset Media
        DatabaseHelper.getInstance(context).delete("asset_images", "id > 0", null);

        //Maps
        DatabaseHelper.getInstance(context).delete("_maps", "id > 0", null);
        // All eight map tables are emptied regardless of catalog.
        DatabaseHelper.getInstance(context).delete("_map_points", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_facilities", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_facility_points", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_connectors", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_connector_points", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_tracks", "id > 0", null);
        DatabaseHelper.getInstance(context).delete("_map_connector_types", "id > 0", null);

        //Cloud File
        DatabaseHelper.getInstance(context).delete("_cloud_file", "id > 0", null);

        //Scripts
        DatabaseHelper.getInstance(context).delete("_scripts", "id > 0", null);
        // Product script pivots are emptied along with the scripts.
        DatabaseHelper.getInstance(context).delete("_product_script_pivots", "id > 0", null);

        //Flash Boxes
        DatabaseHelper.getInstance(context).delete("_table_kiosk_flash_banners", "id > 0", null);
        // Flash banner types are emptied along with the banners.
        DatabaseHelper.getInstance(context).delete("_kiosk_flash_banner_types", "id > 0", null);

        //Floating Buttons
        DatabaseHelper.getInstance(context).delete("_kiosk_floating_buttons", "id > 0", null);

        //Web Assets
        DatabaseHelper.getInstance(context).delete("_catalog_web_assets", "id > 0", null);

        //Commands
        DatabaseHelper.getInstance(context).delete("_commands_queue", "id > 0", null);

        //Forms
        DatabaseHelper.getInstance(context).delete("_form_response", "id > 0", null);

        //Scripts Response
        DatabaseHelper.getInstance(context).delete("_script_response", "id > 0", null);
        // Script logs are emptied along with script responses.
        DatabaseHelper.getInstance(context).delete("_script_log", "id > 0", null);

        //Print status
        DatabaseHelper.getInstance(context).delete("_order_print_status_response", "id > 0", null);

        //Screensaver
        DatabaseHelper.getInstance(context).delete("_kiosk_screensaver", "id > 0", null);
        // Screensaver boxes are emptied along with the screensaver rows.
        DatabaseHelper.getInstance(context).delete("_kiosk_screensaver_box", "id > 0", null);

        //Catalog Files
        DatabaseHelper.getInstance(context).delete("_catalog_files", "id > 0", null);
        // Category catalog file links are emptied along with catalog files.
        DatabaseHelper.getInstance(context).delete("_category_catalog_file", "id > 0", null);

        //Script Storage
        DatabaseHelper.getInstance(context).delete("_script_storage", "id > 0", null);

        //Vendors
        DatabaseHelper.getInstance(context).delete("_catalog_vendors", "id > 0", null);

        //Cart
        DatabaseHelper.getInstance(context).delete("cart", "id > 0", null);
    }
}
