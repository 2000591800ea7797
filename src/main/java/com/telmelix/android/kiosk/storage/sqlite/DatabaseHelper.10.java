package com.telmelix.android.kiosk.storage.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBArticleModel;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBFileModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBScriptStorageItemModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads rows from the local SQLite tables into DB*Model objects. List and map methods always
 * return a collection, empty when nothing matches and never null. Single-item getters return null
 * when no row matches.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    // ================= Package ===================

    public DBPackageModel getPackage(int catalogId, int packageId) throws SQLException {

        final ArrayList<DBPackageModel> packageModels = getPackages("id =? AND catalog_id =?", new String[]{String.valueOf(packageId), String.valueOf(catalogId)}, null);
        // The id plus the catalog should identify one package. If more rows match, only the first
        // is returned.
        return packageModels == null || packageModels.isEmpty() ? null : packageModels.get(0);
    }

    public ArrayList<DBPackageModel> getPackages(int catalogId, int productId) throws SQLException {
        return getPackages("product_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC");
    }

    private ArrayList<DBPackageModel> getPackages(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        // A null sortOrder leaves row order to SQLite. Only the product listing asks for rank
        // order.
        final Cursor cursor = query("packages", selection, selectionArgs, sortOrder);

        final ArrayList<DBPackageModel> models = new ArrayList<>();
        DBPackageModel model;
        if (cursor != null && cursor.getCount() > 0) {

            // The cursor starts before the first row, so moveToNext is called before each read.
            // The loop runs exactly getCount times.
            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbPackageModel(cursor);

                models.add(model);
            }
        }

        // This is reached on the null, empty and filled paths alike, so the cursor is closed in
        // all three.
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getPackages", "Found [" + models.size() + "]");

        return models;
    }

    public HashMap<Integer, DBPackageModel> getPackagesMap(int catalogId, String packageIds) throws SQLException {

        // An empty or null list means no id filter, so every package in the catalog is returned.
        // Otherwise the text is spliced into the SQL as is and must already be a comma-separated
        // id list, such as "3,7,12".
        packageIds = TextUtils.isEmpty(packageIds) ? "" : (" AND id IN (" + packageIds + ")");

        return getPackagesMap("catalog_id =?" + packageIds, new String[]{String.valueOf(catalogId)});
    }

    private HashMap<Integer, DBPackageModel> getPackagesMap(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("packages", selection, selectionArgs);

        final HashMap<Integer, DBPackageModel> models = new HashMap<>();
        DBPackageModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbPackageModel(cursor);

                // Keyed by package id. A repeated id keeps only the last row read.
                models.put(model.id, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getPackagesMap", "Found [" + models.size() + "]");

        return models;
    }

    /**
     * Values are read by column name, so the order of these reads does not matter. A column
     * renamed in the table must be renamed here too.
     */
    private static DBPackageModel getDbPackageModel(Cursor cursor) {

        final DBPackageModel model = new DBPackageModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.product_id = getInt(cursor, "product_id");
        model.title = getString(cursor, "title");
        model.price = getDouble(cursor, "price");
        model.hash_id = getString(cursor, "hash_id");
        model.rank = getInt(cursor, "rank");
        model.logo_catalog_file_id = getInt(cursor, "_logo_catalog_file_id");
        model.derived_min_quantity = getInt(cursor, "derived_min_quantity");
        model.derived_max_quantity = getInt(cursor, "derived_max_quantity");
        model.derived_stock_quantity = getInt(cursor, "_derived_stock_quantity");
        model.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        model.config = getString(cursor, "_config");

        return model;
    }

    // ================= Articles =====================


    public ArrayList<DBArticleModel> getArticles(int catalogId, String articleIds) throws SQLException {

        // As with packages, an empty list returns all articles in the catalog. A non-empty list is
        // spliced verbatim into the IN clause, so string codes must arrive already quoted.
        articleIds = TextUtils.isEmpty(articleIds) ? "" : (" AND _article IN (" + articleIds + ")");

        return getArticles("catalog_id =?" + articleIds, new String[]{String.valueOf(catalogId)});
    }

    private ArrayList<DBArticleModel> getArticles(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_package_articles", selection, selectionArgs);

        final ArrayList<DBArticleModel> models = new ArrayList<>();
        DBArticleModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbArticleModel(cursor);

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getArticles", "Found [" + models.size() + "]");

        return models;
    }

    public HashMap<String, DBArticleModel> getArticlesMap(int catalogId, String articleIds, int languageId) throws SQLException {

        articleIds = TextUtils.isEmpty(articleIds) ? "" : (" AND _article IN (" + articleIds + ")");

        return getArticlesMap("catalog_id =?" + articleIds + " AND _catalog_language_id =?", new String[]{String.valueOf(catalogId), String.valueOf(languageId)});
    }

    private HashMap<String, DBArticleModel> getArticlesMap(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_package_articles", selection, selectionArgs);

        final HashMap<String, DBArticleModel> models = new HashMap<>();
        DBArticleModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbArticleModel(cursor);

                // Keyed by the article value. The query already narrows to one language, but if
                // two rows still share an article, the later row replaces the earlier one.
                models.put(model.article, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getArticlesMap", "Found [" + models.size() + "]");

        return models;
    }

    private static DBArticleModel getDbArticleModel(Cursor cursor) {

        final DBArticleModel model = new DBArticleModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.product_id = getInt(cursor, "product_id");
        model.package_id = getInt(cursor, "package_id");
        model.article = getString(cursor, "_article");

        return model;
    }

    // =================== Product Catalog File =================

    public ArrayList<DBProductCatalogFileModel> getProductCatalogFiles(int catalogId, int productId) throws SQLException {
        // Only rows whose _is_enable matches 1 are returned, ordered by rank.
        return getProductCatalogFiles("product_id =? AND catalog_id =? AND _is_enable =?", new String[]{String.valueOf(productId), String.valueOf(catalogId), String.valueOf(1)}, "rank ASC");
    }

    private ArrayList<DBProductCatalogFileModel> getProductCatalogFiles(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("_product_catalog_file", selection, selectionArgs, sortOrder);

        final ArrayList<DBProductCatalogFileModel> models = new ArrayList<>();
        DBProductCatalogFileModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBProductCatalogFileModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.product_id = getInt(cursor, "product_id");
                model.catalog_file_id = getInt(cursor, "_catalog_file_id");
                model.rank = getInt(cursor, "rank");
                // Only a stored value of exactly 1 counts as enabled. Any other number reads as
                // false.
                model.is_enabled = getInt(cursor, "_is_enable") == 1;
                model.config = getString(cursor, "_config");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getProductCatalogFiles", "Found [" + models.size() + "]");

        return models;
    }

    // =================== Category Catalog File =================

    public ArrayList<DBCategoryCatalogFileModel> getCategoryCatalogFiles(int catalogId, int categoryId) throws SQLException {
        return getCategoryCatalogFiles("category_id =? AND catalog_id =? AND _is_enable =?", new String[]{String.valueOf(categoryId), String.valueOf(catalogId), String.valueOf(1)}, "rank ASC");
    }

    private ArrayList<DBCategoryCatalogFileModel> getCategoryCatalogFiles(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("_category_catalog_file", selection, selectionArgs, sortOrder);

        final ArrayList<DBCategoryCatalogFileModel> models = new ArrayList<>();
        DBCategoryCatalogFileModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBCategoryCatalogFileModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.category_id = getInt(cursor, "category_id");
                model.catalog_file_id = getInt(cursor, "_catalog_file_id");
                model.rank = getInt(cursor, "rank");
                model.is_enabled = getInt(cursor, "_is_enable") == 1;
                model.config = getString(cursor, "_config");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCategoryCatalogFiles", "Found [" + models.size() + "]");

        return models;
    }

    // =================== Specification =================

    public ArrayList<DBSpecificationModel> getSpecifications(int catalogId, int productId) throws SQLException {
        return getSpecifications("product_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC");
    }

    private ArrayList<DBSpecificationModel> getSpecifications(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("specifications", selection, selectionArgs, sortOrder);

        final ArrayList<DBSpecificationModel> models = new ArrayList<>();
        DBSpecificationModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBSpecificationModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.product_id = getInt(cursor, "product_id");
                model.title = getString(cursor, "title");
                model.specification = getString(cursor, "specification");
                model.rank = getInt(cursor, "rank");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getSpecifications", "Found [" + models.size() + "]");

        return models;
    }

    // ========================= Cart ================================


    public DBCartModel getCart(int catalogId, int packageId) {
        // Language is ignored here. No sort order is given, so if several rows share this package,
        // which one is returned is not fixed.
        final ArrayList<DBCartModel> models = getCarts("catalog_id =? AND package_id =?", new String[]{String.valueOf(catalogId), String.valueOf(packageId)}, null);
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    // Carts in the given language, plus language-neutral carts whose product has no other variant
    public ArrayList<DBCartModel> getCarts(int catalogId, int languageId) throws SQLException {
        // The subquery refers to the outer row as "cart.", so the outer table must stay named
        // "cart". A count of exactly 1 means the only product in the catalog that is or derives
        // from cart.product_id is that product itself. Language 0 is passed as a bind value for
        // the language-neutral branch.
        return getCarts("catalog_id =? AND (_catalog_language_id =? OR (_catalog_language_id =? AND 1 = (SELECT COUNT(id) FROM products WHERE catalog_id =? AND (id = cart.product_id OR _base_product_id = cart.product_id ))))", new String[]{String.valueOf(catalogId), String.valueOf(languageId), String.valueOf(0), String.valueOf(catalogId)}, null);
    }

    public ArrayList<Integer> getCartVendorIds(int catalogId, int productId, int languageId) throws SQLException {

        // Zero or a negative productId means vendors are collected across all carts in the
        // catalog.
        final boolean isProductIdProvided = productId > 0;

        String selection = "catalog_id =?" + (isProductIdProvided ? " AND product_id =?" : "");
        // The array length must match the number of "?" placeholders in the selection: 1 without a
        // product, 2 with one.
        String[] selectionArgs = new String[isProductIdProvided ? 2 : 1];
        selectionArgs[0] = String.valueOf(catalogId);

        if (isProductIdProvided) {
            selectionArgs[1] = String.valueOf(productId);
        }

        // Only the vendor column is requested, and it is read back by that name below.
        final Cursor cursor = query(true, "cart", new String[]{"_catalog_vendor_id"}, selection, selectionArgs, null, null);

        final ArrayList<Integer> ids = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                ids.add(getInt(cursor, "_catalog_vendor_id"));
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCartVendorIds", "Found [" + ids.size() + "]");

        return ids;
    }

    public ArrayList<DBCartModel> getCarts(int catalogId, int productId, int languageId) throws SQLException {
        // This uses the same language rule as getCarts(catalogId, languageId), narrowed to one
        // product. The bind values must stay in placeholder order: catalog, product, language, 0,
        // then catalog again for the subquery.
        return getCarts("catalog_id =? AND product_id =? AND (_catalog_language_id =? OR (_catalog_language_id =? AND 1 = (SELECT COUNT(id) FROM products WHERE catalog_id =? AND (id = cart.product_id OR _base_product_id = cart.product_id ))))", new String[]{String.valueOf(catalogId), String.valueOf(productId), String.valueOf(languageId), String.valueOf(0), String.valueOf(catalogId)}, null);
    }

    public ArrayList<DBCartModel> getCartsByCatalogVendorId(int catalogId, int vendorId) throws SQLException {
        return getCarts("catalog_id =? AND _catalog_vendor_id =?", new String[]{String.valueOf(catalogId), String.valueOf(vendorId)}, null);
    }

    public ArrayList<DBCartModel> getCarts(int catalogId, String offlineCartIds) throws SQLException {
        // offlineCartIds is spliced directly into the IN list and is never checked for emptiness.
        return getCarts("catalog_id =? AND id IN ( " + offlineCartIds + " )", new String[]{String.valueOf(catalogId)}, null);
    }

    private ArrayList<DBCartModel> getCarts(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("cart", selection, selectionArgs, sortOrder);

        final ArrayList<DBCartModel> models = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                models.add(getDbCartModel(cursor));
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCarts", "Found [" + models.size() + "]");

        return models;
    }


    public HashMap<Integer, DBCartModel> getCartsMapByPackageId(int catalogId, String packageIds) throws SQLException {

        // An empty list returns every cart in the catalog, keyed by package.
        packageIds = TextUtils.isEmpty(packageIds) ? "" : (" AND package_id IN (" + packageIds + ")");

        return getCartsMapByPackageId("catalog_id =?" + packageIds, new String[]{String.valueOf(catalogId)}, null);
    }

    private HashMap<Integer, DBCartModel> getCartsMapByPackageId(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("cart", selection, selectionArgs, sortOrder);

        final HashMap<Integer, DBCartModel> models = new HashMap<>();
        DBCartModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbCartModel(cursor);

                // Keyed by package_id, so several carts for the same package, for example in
                // different languages, collapse to one entry. No sort order is given, so which row
                // wins is not fixed.
                models.put(model.package_id, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCartsMapByPackageId", "Found [" + models.size() + "]");

        return models;
    }

    private static DBCartModel getDbCartModel(Cursor cursor) {

        final DBCartModel model = new DBCartModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.package_id = getInt(cursor, "package_id");
        model.product_id = getInt(cursor, "product_id");
        model.base_product_id = getInt(cursor, "_base_product_id");
        model.quantity = getInt(cursor, "quantity");
        model.price = getDouble(cursor, "price");
        model.package_title = getString(cursor, "package_title");
        model.product_title = getString(cursor, "product_title");
        model.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        model.note = getString(cursor, "note");
        // Only a stored value of exactly 1 marks the cart row read-only.
        model.read_only = getInt(cursor, "_read_only") == 1;

        return model;
    }

    public int clearCart(int catalogId) {

        // Returns the number of cart rows removed for the catalog, which is 0 when it had none.
        final int count = delete("cart", "catalog_id =?", new String[]{String.valueOf(catalogId)});

        LogUtils.d("DatabaseHelper", "clearCart", "Deleted [" + count + "]");

        return count;
    }

    @Deprecated
    public int removeCart(int catalogId, int packageId) {

        String selection = "catalog_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogId)};

        // Passing -1 for packageId drops the package filter and deletes every cart row in the
        // catalog.
        if (packageId != -1) {
            selection += " AND package_id =?";
            selectionArgs = new String[]{String.valueOf(catalogId), String.valueOf(packageId)};
        }

        final int count = delete("cart", selection, selectionArgs);

        LogUtils.d("DatabaseHelper", "removeCart", "Deleted [" + count + "]");

        return count;
    }

    public int removeCart(int catalogId, String packageIds) {

        // Unlike getCartsMapByPackageId, an empty packageIds is not treated as "no filter". The
        // text goes into the IN list exactly as given.
        final int count = delete("cart", "catalog_id =? AND package_id IN ( " + packageIds + " )", new String[]{String.valueOf(catalogId)});

        LogUtils.d("DatabaseHelper", "removeCart", "Deleted [" + count + "]");

        return count;
    }

    // ====================== Script Storage ===========================

    public DBScriptStorageItemModel getScriptStorageItem(int catalogId, String key) {
        // The key is bound as a value rather than spliced, so any text can be looked up. If the
        // same key appears more than once for a catalog, only the first row is returned.
        final ArrayList<DBScriptStorageItemModel> models = getScriptStorageItems("catalog_id =? AND _key =?", new String[]{String.valueOf(catalogId), key});
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    private ArrayList<DBScriptStorageItemModel> getScriptStorageItems(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_script_storage", selection, selectionArgs);

        final ArrayList<DBScriptStorageItemModel> models = new ArrayList<>();

        DBScriptStorageItemModel model;

        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBScriptStorageItemModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.script_id = getInt(cursor, "_script_id");
                model.key = getString(cursor, "_key");
                model.value = getString(cursor, "_value");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getScriptStorageItems", "Found [" + models.size() + "]");

        return models;
    }

    public int removeScriptStorageItem(int catalogId, String key) {

        // Returns how many rows matched the catalog and key, which is 0 when nothing was stored.
        final int count = delete("_script_storage", "catalog_id =? AND _key =?", new String[]{String.valueOf(catalogId), key});

        LogUtils.d("DatabaseHelper", "removeScriptStorageItem", "Deleted [" + count + "]");

        return count;
    }

    // ==================== Catalog File ========================

    public DBCatalogFileModel getCatalogFile(int catalogId, int fileId) throws SQLException {
        final ArrayList<DBCatalogFileModel> models = getCatalogFiles("id =? AND catalog_id =?", new String[]{String.valueOf(fileId), String.valueOf(catalogId)});
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    /**
     * Slugs are matched exactly. If several files share a slug in a catalog, only the first row is
     * returned.
     */
    public DBCatalogFileModel getCatalogFile(int catalogId, String slug) throws SQLException {
        final ArrayList<DBCatalogFileModel> files = getCatalogFiles("slug =? AND catalog_id =?", new String[]{slug, String.valueOf(catalogId)});
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    public ArrayList<DBCatalogFileModel> getProductFlipbookFiles(int catalogId) throws SQLException {
        // catalogId is bound twice, once for the outer filter and once for the subquery. A
        // _flipbook_file_id of 0 or less means the product has no flipbook, so those products are
        // excluded.
        return getCatalogFiles("catalog_id =? AND id IN (  SELECT _flipbook_file_id FROM products WHERE catalog_id =? AND _flipbook_file_id > 0)", new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
    }

    public ArrayList<DBCatalogFileModel> getCatalogFilesByProducts(int catalogId, String productIds) throws SQLException {
        // productIds is spliced into the subquery as given. catalogId is bound twice, once for the
        // files and once for the link table.
        return getCatalogFiles("catalog_id =? AND id IN (  SELECT _catalog_file_id FROM _product_catalog_file WHERE catalog_id =? AND product_id IN (" + productIds + "))", new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
    }

    public ArrayList<DBCatalogFileModel> getCatalogFiles(int catalogId) throws SQLException {
        return getCatalogFiles("catalog_id =?", new String[]{String.valueOf(catalogId)});
    }

    public Map<Integer, DBCatalogFileModel> getCatalogFontFiles(int catalogId) throws SQLException {
        // Font files are keyed by file id. The type is matched against the string carried by
        // DBFileModel.Type.FONT.
        return getMapCatalogFiles("catalog_id =? AND _type =?", new String[]{String.valueOf(catalogId), DBFileModel.Type.FONT.type});
    }

    private Map<Integer, DBCatalogFileModel> getMapCatalogFiles(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_catalog_files", selection, selectionArgs);

        final Map<Integer, DBCatalogFileModel> catalogFiles = new HashMap<>();
        DBCatalogFileModel file;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                file = getDbCatalogFileModel(cursor);

                catalogFiles.put(file.id, file);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getMapCatalogFiles", "Found [" + catalogFiles.size() + "]");

        return catalogFiles;
    }

}
