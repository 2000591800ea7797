package com.telmelix.android.kiosk.storage.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /*------------------------------- KIOSK FLASH BANNER AND FLOATING BUTTON ---------------------------------------*/

    private HashMap<Integer, DBTypeModel> getKioskFlashBannerTypes(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_kiosk_flash_banner_types", selection, selectionArgs, orderBy);
        HashMap<Integer, DBTypeModel> list = new HashMap();

        // The cursor starts before the first row, so each moveToNext lands on the next row. An
        // empty result gives an empty map, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {

                cursor.moveToNext();

                DBTypeModel type = new DBTypeModel();
                type.id = getInt(cursor, "id");
                type.catalog_id = getInt(cursor, "id");
                type.title = getString(cursor, "title");
                type.slug = getString(cursor, "slug");

                // Rows are keyed by id, so if two rows share an id the later one replaces the
                // earlier.
                list.put(type.id, type);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskFlashBannerTypes", "Found [" + list.size() +"]");

        return list;
    }

    /**
     * Buttons are returned in ascending rank for the given catalog.
     */
    public ArrayList<DBKioskFloatingButton> getKioskFloatingButtons(int catalogId) {
        return getKioskFloatingButtons(
                "catalog_id =?",
                new String[]{String.valueOf(catalogId)},
                "rank ASC"
        );
    }

    private ArrayList<DBKioskFloatingButton> getKioskFloatingButtons(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_kiosk_floating_buttons", selection, selectionArgs, orderBy);
        ArrayList<DBKioskFloatingButton> list = new ArrayList();

        // An empty or null cursor gives an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();

                DBKioskFloatingButton button = new DBKioskFloatingButton();
                button.id = getInt(cursor, "id");
                button.enabled_at = getString(cursor, "_enabled_at");
                button.catalog_id = getInt(cursor, "catalog_id");
                button.product_id = getInt(cursor, "product_id");
                button.catalog_language_id = getInt(cursor, "_catalog_language_id");
                button.category_id = getInt(cursor, "category_id");
                button.map_id = getInt(cursor, "_map_id");
                button.map_facility_id = getInt(cursor, "_map_facility_id");
                button.rank = getInt(cursor, "rank");
                button.kiosk_floating_button_logo = getString(cursor, "_kiosk_floating_button_logo");
                button.config = getString(cursor, "_config");

                list.add(button);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskFloatingButtons", "Found [" + list.size() +"]");

        return list;
    }

    /*------------------------------- CATALOG WEB ASSET ------------------------------------------------------------*/

    public DBWebAssetModel getCatalogWebAsset(int catalogId, String url) {
        // Only the first matching row is returned. When nothing matches the result is null.
        ArrayList<DBWebAssetModel> list = getCatalogWebAssets("catalog_id =? AND url =?", new String[]{String.valueOf(catalogId), escapeString(url)}, null);

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    public ArrayList<DBWebAssetModel> getCatalogWebAssets(int catalogId) {
        return getCatalogWebAssets("catalog_id =?", new String[]{String.valueOf(catalogId)}, null);
    }

    private ArrayList<DBWebAssetModel> getCatalogWebAssets(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_catalog_web_assets", selection, selectionArgs, orderBy);
        ArrayList<DBWebAssetModel> list = new ArrayList();

        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();

                DBWebAssetModel model = new DBWebAssetModel();
                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.url = getString(cursor, "url");
                model.sha256 = getString(cursor, "checksum_sha256");
                model._byte = getInt(cursor, "_byte");
                model.enabled_at = getString(cursor, "_enabled_at");
                model.state = getString(cursor, "_state");
                model.config = getString(cursor, "_config");

                list.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCatalogWebAssets", "Found [" + list.size() +"]");

        return list;
    }

    /*------------------------------- CATEGORIES -----------------------------------------------*/

    public DBCategoryModel getCategory(int catalogId, int categoryId, int catalogLanguageId) throws SQLException {
        String query =
                getBaseIdAndLanguageQuery(
                        "categories",
                        "_base_category_id",
                        catalogId,
                        categoryId,
                        catalogLanguageId
                );
        // The four arguments fill catalog, id, base id and language, in the order
        // getBaseIdAndLanguageQuery expects.
        ArrayList<DBCategoryModel> list = getCategories(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(categoryId),
                        String.valueOf(categoryId),
                        String.valueOf(catalogLanguageId)
                }
        );

        // When neither the category nor a translation of it matches, the result is null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * This matches the row with the given id or any row that names it as its base. The highest
     * _catalog_language_id wins, and LIMIT 1 keeps just that row. Callers bind catalog, id, id,
     * language, in that order.
     */
    private String getBaseIdAndLanguageQuery(String tableName, String columnBaseId, int catalogId, int relatedId, int catalogLanguageId) {
        return
                tableName +
                        " WHERE " +
                        "catalog_id =? AND ( " +
                        "id =? OR " +
                        columnBaseId + " =? ) AND " +
                        getLanguageQuery(catalogLanguageId) +
                        " ORDER BY _catalog_language_id DESC LIMIT 1";
    }

    public HashMap<Integer, ArrayList<DBCategoryModel>> getReferenceCategories(int catalogId, int categoryId) throws SQLException {
        // The category id is bound to the product_id column of reference_categories.
        HashMap<Integer, ArrayList<DBReferencePageModel>> mainList = getReferencePages(
                "reference_categories",
                "catalog_id =? AND product_id =?",
                new String[]{String.valueOf(catalogId), String.valueOf(categoryId)},
                "rank ASC"
        );

        // When there are no reference rows this returns null, not an empty map. Callers must check
        // for null.
        if (mainList == null || mainList.isEmpty()) {
            return null;
        }

        // The keys are bound as _reference_group_id. HashMap gives the groups no defined order.
        Set<Integer> set = mainList.keySet();
        HashMap<Integer, ArrayList<DBCategoryModel>> list =
                new HashMap<Integer, ArrayList<DBCategoryModel>>(set.size());
        ArrayList<DBCategoryModel> items = null;

        for (int id : set) {
            // The WHERE filters on reference_categories columns, so rows come back only for
            // categories that have a matching reference row. Items within a group are ordered by
            // the reference rank.
            String query =
                    "SELECT categories.* FROM categories" +
                            " LEFT JOIN reference_categories ON (" +
                            "reference_categories._reference_id = categories.id)" +
                            " WHERE " +
                            "reference_categories.product_id =? AND " +
                            "reference_categories._reference_group_id =?" +
                            " ORDER BY " +
                            "reference_categories.rank ASC";
            items = getCategoriesByRawQuery(
                    query,
                    new String[]{
                            String.valueOf(categoryId),
                            String.valueOf(id)
                    }
            );
            list.put(id, items);
        }

        return list;
    }

    public ArrayList<DBCategoryModel> getCategories(int catalogId, int parentCategoryId, int catalogLanguageId) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        String filterQuery =
                "catalog_id =? AND (" +
                        "  ( parent_category_id =? AND id !=? ) " +
                        " OR _base_category_id IN (" +
                        " SELECT id FROM categories" +
                        " WHERE catalog_id =? AND " +
                        " ( parent_category_id =? AND id !=? ) " +
                        " ) ) AND " +
                        getLanguageQuery(catalogLanguageId);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        // This keeps every row that matches the filter and drops any matching row that is the base
        // of another matching row. When a base category and its translation both match, only the
        // translation is returned.
        String query =
                "categories WHERE " +
                        filterQuery +
                        " AND id NOT IN" +
                        " ( SELECT _base_category_id" +
                        " FROM categories WHERE " + filterQuery +
                        ")" +
                        " ORDER BY rank ASC";
        //append twice same value.
         filterArgs.addAll(filterArgs);

        String[] filterArgsArray = null;
        if (!filterArgs.isEmpty()) {
            filterArgsArray = new String[filterArgs.size()];
            filterArgs.toArray(filterArgsArray);
        }

        return getCategories(query, filterArgsArray);
    }

    public ArrayList<DBCategoryModel> getAllCategories(int catalogId, int limit) throws SQLException {
        // Here any limit below 1 means no limit. getAllProducts and the other listing queries
        // treat only -1 that way, so 0 there gives LIMIT 0 and an empty result.
        String query = "categories WHERE catalog_id =?" + (limit < 1 ? "" : " LIMIT " + limit);
        return getCategories(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBCategoryModel> getCategories(String keyword, int limit, int catalogId, int categoryId) throws SQLException {
        // The keyword is escaped before the % wildcards are added, so the wildcards do not pass
        // through escapeString.
        keyword = escapeString(keyword);
        String query =
                "categories WHERE " +
                        "catalog_id =? AND id !=? AND (" +
                        "title LIKE ? OR " +
                        "item_description LIKE ?" +
                        ") LIMIT " + limit;
        keyword = "%"+ keyword +"%";
        return getCategories(query, new String[]{String.valueOf(catalogId), String.valueOf(categoryId), keyword, keyword});
    }

    public ArrayList<DBCategoryModel> getRecentViewCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "recent_view",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getEnquiredCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "enquired_items",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getFavouriteCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "favourite",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getUpdatedCategories(int catalogId, int limit) {
        String query =
                "categories" +
                        " WHERE catalog_id =? AND updated_at !=? ORDER BY " +
                        "updated_at DESC" + (limit == -1 ? "" : " LIMIT " + limit);

        return getCategories(query, new String[]{String.valueOf(catalogId), ""});
    }

    public ArrayList<DBCategoryModel> getVideoCategories(int catalogId, int videoId) {
        // This returns categories linked to the video through category_video_pivots, ordered by
        // rank.
        String query =
                "categories WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT " +
                        "owner_id FROM " +
                        "category_video_pivots WHERE " +
                        "video_id =?" +
                        " ) ORDER BY rank ASC";
        return getCategories(query, new String[]{String.valueOf(catalogId), String.valueOf(videoId)});
    }

    /**
     * The query string passed in starts at the table name, and SELECT * FROM is added in front of
     * it here.
     */
    private ArrayList<DBCategoryModel> getCategories(String query, String[] filterArgsArray) throws SQLException {
        return getCategoriesByRawQuery("SELECT * FROM " + query, filterArgsArray);
    }

    private ArrayList<DBCategoryModel> getCategoriesByRawQuery(String rawQuery, String[] filterArgsArray) throws SQLException {
        Cursor cursor = rawQuery(rawQuery, filterArgsArray, false);
        ArrayList<DBCategoryModel> list = new ArrayList();

        // A null or empty cursor gives an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {

                cursor.moveToNext();

                DBCategoryModel item = new DBCategoryModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.base_id = getInt(cursor, "_base_category_id");
                item.catalog_language_id = getInt(cursor, "_catalog_language_id");
                item.parent_category_id = getInt(cursor, "parent_category_id");
                item.setTitle(getString(cursor, "title"));
                item.setDescription(getString(cursor, "item_description"));
                item.hash_id = getString(cursor, "hash_id");
                item.rank = getInt(cursor, "rank");
                item.theme = getString(cursor, "theme");
                item.headings = getString(cursor, "_headings");
                item.video_link = getString(cursor, "video_link");
                item.logo_uri = getString(cursor, "logo_uri");
                item.logo_ext = getString(cursor, "logo_ext");
                item.color_logo_left = getString(cursor, "color_logo_left");
                item.color_logo_right = getString(cursor, "color_logo_right");
                item.color_logo_top = getString(cursor, "color_logo_top");
                item.color_logo_bottom = getString(cursor, "color_logo_bottom");
                item.logo_metadata = getString(cursor, "logo_metadata");
                item.default_logo_uri = getString(cursor, "default_logo_uri");
                item.default_logo_ext = getString(cursor, "default_logo_ext");
                item.color_default_logo_left = getString(cursor, "color_default_logo_left");
                item.color_default_logo_right = getString(cursor, "color_default_logo_right");
                item.color_default_logo_top = getString(cursor, "color_default_logo_top");
                item.color_default_logo_bottom = getString(cursor, "color_default_logo_bottom");
                item.default_logo_metadata = getString(cursor, "default_logo_metadata");
                item.hq_image_sync = getString(cursor, "hq_image_sync");
                item.updated_at = getString(cursor, "updated_at");
                item.is_searchable = getBoolean(cursor, "_is_searchable", 1);
                item.category_background = getString(cursor, "_is_background");
                item.category_favicon = getString(cursor, "_favicon");
                item.category_floating_button_logo = getString(cursor, "_floating_button_logo");
                item.config = getString(cursor, "_config");

                list.add(item);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCategoriesByRawQuery", "Found [" + list.size() + "]");

        return list;
    }

    /*------------------------------- PRODUCT -----------------------------------------------*/

    public DBProductModel getProduct(int catalogId, int productId, int catalogLanguageId) throws SQLException {
        String query = getBaseIdAndLanguageQuery("products", "_base_product_id", catalogId, productId, catalogLanguageId);
        ArrayList<DBProductModel> products = getProducts(query, new String[]{
                String.valueOf(catalogId),
                String.valueOf(productId),
                String.valueOf(productId),
                String.valueOf(catalogLanguageId)
        });

        // When neither the product nor a translation of it matches, the result is null.
        if (products == null || products.size() == 0) {
            return null;
        }

        return products.get(0);
    }

    public HashMap<Integer, ArrayList<DBProductModel>> getReferenceProducts(int catalogId, int productId) throws SQLException {
        HashMap<Integer, ArrayList<DBReferencePageModel>> mainList = getReferencePages(
                "reference_products",
                "catalog_id =? AND product_id =?", new String[]{String.valueOf(catalogId), String.valueOf(productId)},
                "rank ASC"
        );

        // When there are no reference rows this returns null, not an empty map.
        if (mainList == null || mainList.isEmpty()) {
            return null;
        }

        // Each key is used as a _reference_group_id. Groups come back in no defined order.
        Set<Integer> set = mainList.keySet();
        HashMap<Integer, ArrayList<DBProductModel>> list = new HashMap<Integer, ArrayList<DBProductModel>>(set.size());
        ArrayList<DBProductModel> items = null;

        for (int id : set) {
            String query = "SELECT products.* FROM products" +
                    " LEFT JOIN reference_products ON (" +
                    "reference_products._reference_id = products.id)" +
                    " WHERE " +
                    "reference_products.product_id =? AND " +
                    "reference_products._reference_group_id =?" +
                    " ORDER BY " +
                    "reference_products.rank ASC";
            items = getProductsByRawQuery(query, new String[]{String.valueOf(productId), String.valueOf(id)});
            list.put(id, items);
        }

        return list;
    }

    public ArrayList<DBProductModel> getProducts(int catalogId, int categoryId, int catalogLanguageId) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        // This matches products linked to the category through category_product_pivots, and also
        // products whose base product is linked there. The arguments are catalog, category,
        // category, language.
        String filterQuery =
                "catalog_id =? AND ( " +
                        "id IN (" +
                        "SELECT product_id" +
                        " FROM category_product_pivots WHERE " +
                        "category_id =?" +
                        ") OR "+
                        "_base_product_id IN (" +
                        "SELECT product_id" +
                        " FROM category_product_pivots WHERE " +
                        "category_id =?" +
                        ")" +
                        ") AND " + getLanguageQuery(catalogLanguageId);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(categoryId));
        filterArgs.add(String.valueOf(categoryId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        // As in the category version, base rows are dropped when a matching translation exists.
        // The filter appears twice, so the four arguments are doubled to eight.
        String query =
                "products WHERE " + filterQuery +
                        " AND id NOT IN" +
                        " ( SELECT _base_product_id" +
                        " FROM products WHERE " + filterQuery +
                        " ) ORDER BY rank ASC";
        //append twice same value.
        filterArgs.addAll(filterArgs);

        String[] filterArgsArray = new String[filterArgs.size()];
        filterArgs.toArray(filterArgsArray);

        return getProducts(query, filterArgsArray);
    }

    public ArrayList<DBProductModel> getProductsByIds(int catalogId, String ids) throws SQLException {
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<DBProductModel>();
        }

        // ids is placed into the SQL text as it is, so it must be a comma-separated list of
        // numbers such as "3,7,12". An empty or null value returns an empty list before any query
        // runs.
        String query = "products WHERE id IN ( " + ids + " ) AND catalog_id =?";
        return getProducts(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBProductModel> getAllProducts(int catalogId, int limit) throws SQLException {
        // Only -1 removes the limit. Passing 0 yields no rows.
        String query = "products WHERE " +
                "catalog_id =?" +
                (limit == -1 ? "" : " LIMIT " + limit);

        return getProducts(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBProductModel> getAllProducts(int catalogId, int mapId, int catalogLanguageId, int limit) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        String subQuery =
                "(" +
                        "id  IN(" +
                        "SELECT id" +
                        " FROM products" +
                        " WHERE catalog_id =? " +
                        "AND _map_point_id IN(" +
                        "SELECT id" +
                        " FROM _map_points" +
                        " WHERE _map_id =?)) " +
                        "OR _base_product_id IN(" +
                        "SELECT id" +
                        " FROM products" +
                        " WHERE catalog_id =? " +
                        "AND _map_point_id IN(" +
                        "SELECT id" +
                        " FROM _map_points" +
                        " WHERE _map_id =?)" +
                        ")" +
                        ") AND " + getLanguageQuery(catalogLanguageId);
        // The placeholders run catalog, then the five of subQuery (catalog, map, catalog, map,
        // language), then catalog, then subQuery's five again. That is twelve, and the list below
        // must follow the same order.
        String query = "products WHERE " +
                "catalog_id =? AND " +
                subQuery +
                " AND " +
                "id" +
                " NOT IN ( SELECT _base_product_id" +
                " FROM products" +
                " WHERE catalog_id =? " +
                "AND " + subQuery +
                ") ORDER BY title ASC " +
                (limit == -1 ? "" : " LIMIT " + limit);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogLanguageId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        String[] filterArgsArrays = new String[filterArgs.size()];
        filterArgs.toArray(filterArgsArrays);

        return getProducts(query, filterArgsArrays);
    }

    /**
     * This is a tiered search. Title prefix matches come first, then words inside the title that
     * start with the keyword, then any title match, then description, then _data_sets. Earlier
     * tiers keep their places, and a product found twice is added only once. With limit 0 or less
     * the result is empty.
     */
    public ArrayList<DBProductModel> getProducts(String keyword, int catalogId, int limit) throws SQLException {
        // The keyword is escaped once, before each tier adds its own % wildcards.
        keyword = escapeString(keyword);
        ArrayList<DBProductModel> filter = new ArrayList();
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", "% " + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", "%" + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "item_description LIKE ?", "%" + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "_data_sets LIKE ?", "%" + keyword + "%", limit);

        return filter;
    }

    /**
     * Each tier asks for up to limit rows, not for the number still missing. Adding stops once the
     * list holds limit items. If limit is 8 and 5 are already held, at most 3 more are taken.
     */
    private void getProductSpecificToQuery(ArrayList<DBProductModel> filter, int catalogId, String selection, String keyword, int limit) {
        if (filter.size() < limit) {
            ArrayList<DBProductModel> list = getProducts(
                    "products" +
                            " WHERE " +
                            "catalog_id =? AND " +
                            "(" + selection + ") LIMIT " + limit,
                    new String[]{String.valueOf(catalogId), keyword}
            );
            for (DBProductModel model : list) {
                if (filter.size() < limit) {
                    if (!isProductExist(filter, model)) {
                        filter.add(model);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Products are compared by id only. Each call scans the whole list.
     */
    public boolean isProductExist(ArrayList<DBProductModel> filter, DBProductModel model) {
        for (DBProductModel m : filter) {
            if (m.id == model.id) {
                return true;
            }
        }

        return false;
    }

    public ArrayList<DBProductModel> getProductsFromSpecification(String keyword, int catalogId, int limit) throws SQLException {
        // With limit below 1 this returns null, not an empty list.
        if (limit < 1) {
            return null;
        }

        keyword = escapeString(keyword);

        // LIMIT is applied to the distinct product ids in the subquery, so at most limit products
        // come back.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT DISTINCT product_id FROM specifications WHERE " +
                        "catalog_id =? AND " +
                        "(" +
                        "title LIKE ? OR " +
                        "specification LIKE ?" +
                        ") LIMIT " + String.valueOf(limit) +
                        " )";

        return getProducts(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(catalogId),
                        "%" + keyword + "%",
                        "%" + keyword + "%"
                }
        );
    }

    public ArrayList<DBProductModel> getProductsFromScript(String keyword, int catalogId, int limit) throws SQLException {
        // With limit below 1 this returns null, not an empty list.
        if (limit < 1) {
            return null;
        }

        keyword = escapeString(keyword);

        // Here LIMIT caps the number of scripts, not products. With limit 2 and two matching
        // scripts linked to five products, all five are returned.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT DISTINCT product_id FROM _product_script_pivots WHERE " +
                        "_script_id IN ( SELECT DISTINCT " +
                        "id FROM _scripts WHERE " +
                        "catalog_id =? AND " +
                        "_is_available_for_kiosk =? AND (" +
                        "title LIKE ? OR " +
                        "_code LIKE ?" +
                        ") LIMIT " + String.valueOf(limit) +
                        " ) )";

        return getProducts(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(catalogId),
                        String.valueOf(1),
                        "%" + keyword + "%",
                        "%" + keyword + "%"
                }
        );
    }

    public ArrayList<DBProductModel> getRecentViewProducts(int catalogId, int limit) {
        return getProducts(
                getRecentQuery(
                        "products",
                        catalogId,
                        "products_recent_info",
                        "recent_view",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBProductModel> getFeaturedProducts(int catalogId, int limit) {
        String query =
                "products WHERE " +
                        "catalog_id =? AND featured_rank !=? ORDER BY " +
                        "featured_rank DESC" + (limit == -1 ? "" : " LIMIT " + limit);

        // The empty string is bound to the featured_rank comparison.
        return getProducts(query, new String[]{String.valueOf(catalogId), ""});
    }

    public ArrayList<DBProductModel> getVideoProducts(int catalogId, int videoId) {
        // This returns products linked to the video through product_video_pivots, ordered by rank.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT " +
                        "owner_id FROM " +
                        "product_video_pivots WHERE " +
                        "video_id =?" +
                        " ) ORDER BY rank ASC";
        return getProducts(query, new String[]{String.valueOf(catalogId), String.valueOf(videoId)});
    }
}
