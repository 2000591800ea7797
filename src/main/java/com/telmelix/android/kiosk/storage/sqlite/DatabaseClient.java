/*
 * Static facade over DatabaseHelper for the kiosk's local SQLite store. It answers emptiness and
 * presence checks on catalog content, turns server models from a catalog sync into database models
 * and writes them in batches, and offers many one-call reads that fill in the kiosk catalog id and
 * catalog language id from SettingHelper. A full sync enters through insertCatalog(Context,
 * APICatalogModel): it marks the catalog as updating, deletes rows whose ids the server no longer
 * lists as public, and inserts the delivered content. It then either stores updated_at and marks
 * the catalog ready, or hands the still-missing public ids to APIClient as a patch request on the
 * sync thread. Cart writes share one static listener register, so each cart change that affects at
 * least one row notifies the registered cart listeners with that row count.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.cache.CatalogCache;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.model.api.APICloudFileModel;
import com.telmelix.android.kiosk.model.api.APIPackagesModel;
import com.telmelix.android.kiosk.model.db.DBArticleModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCategoryProductPivotModel;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormPivotModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptPivotModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import com.telmelix.android.kiosk.model.db.DBScriptStorageItemModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.DBVideoPivotModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;
import com.telmelix.android.kiosk.model.server.ServerAssetImage;
import com.telmelix.android.kiosk.model.server.ServerCatalogFileModel;
import com.telmelix.android.kiosk.model.server.ServerCatalogLanguageModel;
import com.telmelix.android.kiosk.model.server.ServerCatalogModel;
import com.telmelix.android.kiosk.model.server.ServerCatalogVendorModel;
import com.telmelix.android.kiosk.model.server.ServerCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.server.ServerCategoryModel;
import com.telmelix.android.kiosk.model.server.ServerCategoryProductPivotModel;
import com.telmelix.android.kiosk.model.server.ServerCurrencyModel;
import com.telmelix.android.kiosk.model.server.ServerFormAssetModel;
import com.telmelix.android.kiosk.model.server.ServerFormModel;
import com.telmelix.android.kiosk.model.server.ServerFormPageVersionModel;
import com.telmelix.android.kiosk.model.server.ServerFormPivotModel;
import com.telmelix.android.kiosk.model.server.ServerFormQuestionVersionModel;
import com.telmelix.android.kiosk.model.server.ServerImageModel;
import com.telmelix.android.kiosk.model.server.ServerKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.server.ServerKioskFloatingButton;
import com.telmelix.android.kiosk.model.server.ServerKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.server.ServerKioskScreensaverModel;
import com.telmelix.android.kiosk.model.server.ServerKioskThemeModel;
import com.telmelix.android.kiosk.model.server.ServerLanguageModel;
import com.telmelix.android.kiosk.model.server.ServerMapConnectorModel;
import com.telmelix.android.kiosk.model.server.ServerMapConnectorPointModel;
import com.telmelix.android.kiosk.model.server.ServerMapFacilityModel;
import com.telmelix.android.kiosk.model.server.ServerMapFacilityPointModel;
import com.telmelix.android.kiosk.model.server.ServerMapModel;
import com.telmelix.android.kiosk.model.server.ServerMapPointModel;
import com.telmelix.android.kiosk.model.server.ServerMapTrackModel;
import com.telmelix.android.kiosk.model.server.ServerPackageModel;
import com.telmelix.android.kiosk.model.server.ServerProductCatalogFileModel;
import com.telmelix.android.kiosk.model.server.ServerProductModel;
import com.telmelix.android.kiosk.model.server.ServerReferenceGroupModel;
import com.telmelix.android.kiosk.model.server.ServerReferencePageModel;
import com.telmelix.android.kiosk.model.server.ServerResourceModel;
import com.telmelix.android.kiosk.model.server.ServerResourceTypeModel;
import com.telmelix.android.kiosk.model.server.ServerScriptModel;
import com.telmelix.android.kiosk.model.server.ServerScriptPivotModel;
import com.telmelix.android.kiosk.model.server.ServerSpecificationModel;
import com.telmelix.android.kiosk.model.server.ServerTypeModel;
import com.telmelix.android.kiosk.model.server.ServerVideoModel;
import com.telmelix.android.kiosk.model.server.ServerVideoPivotModel;
import com.telmelix.android.kiosk.model.server.ServerWebAssetModel;
import com.telmelix.android.kiosk.model.ui.AssetImageSlug;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.ICartChangeListener;
import com.telmelix.android.kiosk.ui.base.listener.SimpleRegisterHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and callers never need an instance. Each method gets the helper through
 * DatabaseHelper.getInstance(context), so the Context passed in only serves to reach the helper
 * and the settings.
 */
public class DatabaseClient extends DatabaseClientBase {

    private static final String LOG_CLASS = "DatabaseClient";
    /**
     * Holds the cart listeners for the whole process. insertCarts, insertCart, updateCart,
     * clearCart and both removeCart overloads notify it, and only when the helper reports a
     * positive row count. Listeners added with registerCartChangeListener stay until
     * unRegisterCartChangeListener is called with the same object.
     */
    private static final SimpleRegisterHelper<ICartChangeListener> simpleCartChangeRegister = new SimpleRegisterHelper<>();

    /**
     * Read from settings on every call rather than cached, so methods that use it always target
     * the catalog currently selected on the kiosk, even right after the selection changes.
     */
    private static int getCatalogId(Context context) {
        return SettingHelper.getKioskCatalogId(context);
    }

    /**
     * Current catalog language id from settings. It is passed to the language-aware helper reads
     * such as getProducts, getCategories, getCarts and getArticlesMap, and it scopes getCartIds.
     */
    private static int getCatalogLanguageId(Context context) {
        return SettingHelper.getCatalogLanguageId(context);
    }

    /**
     * Decides whether a product has nothing to show apart from forms. It returns false as soon as
     * one source of content is found, checking the description and datasets in memory first, then
     * packages, specifications and linked videos in the database. Resources, scripts, images and
     * banners are not consulted, so a product that has only those still counts as empty.
     */
    public static boolean isEmptyProductWithOutForm(Context context, DBProductModel productModel) {
        if (!TextUtils.isEmpty(productModel.item_description)) {
            return false;
        }

        // DataSetParser decides what an empty dataset value is; any value it does not treat as
        // empty counts as content and ends the check.
        if (!DataSetParser.isEmptyDataSet(productModel.datasets)) {
            return false;
        }

        int productId = productModel.id;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "product_id =?";
        String[] args = new String[]{String.valueOf(productId)};
        // The database is queried only after both in-memory fields came out empty, so a product
        // with a description never costs a query here.
        boolean isEmpty = databaseHelper.isEmpty("packages", define, args);
        if (!isEmpty) {
            return false;
        }

        define = "product_id =?";
        args = new String[]{String.valueOf(productId)};
        isEmpty = databaseHelper.isEmpty("specifications", define, args);
        if (!isEmpty) {
            return false;
        }

        // Videos are linked through product_video_pivots. The check selects video rows whose id
        // appears among the pivot rows owned by this product, so a pivot that points at a video
        // row not stored locally gives no match.
        define = "id IN ( SELECT video_id FROM product_video_pivots WHERE owner_id =? )";
        args = new String[]{String.valueOf(productId)};
        isEmpty = databaseHelper.isEmpty("videos", define, args);
        if (!isEmpty) {
            return false;
        }

        // Reached only when description, datasets, packages, specifications and linked videos are
        // all absent.
        return true;
    }

    /**
     * True when at least one resource row for the product has _is_available_for_kiosk bound to
     * "1"; resources with any other flag value are ignored. getResourceIds applies the same
     * filter, so the two agree.
     */
    public static boolean hasResources(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "product_id =? AND _is_available_for_kiosk =?";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(1)};
        boolean isEmpty = databaseHelper.isEmpty("resources", define, args);
        return !isEmpty;
    }

    /**
     * A form counts only when it is pivoted to the product, flagged available for kiosk and has
     * _version_id above 0, so a form with a version id of 0 or less never makes this true.
     * getFormIds uses the identical clause.
     */
    public static boolean hasForms(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "id IN ( SELECT _form_id FROM _form_product_pivots WHERE product_id =? ) AND _is_available_for_kiosk =? AND _version_id > 0 ";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(1)};
        boolean isEmpty = databaseHelper.isEmpty("_forms", define, args);
        return !isEmpty;
    }

    /**
     * Same pivot subquery as the video check in isEmptyProductWithOutForm. Unlike forms and
     * scripts, videos carry no kiosk availability flag in this filter.
     */
    public static boolean hasVideos(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "id IN ( SELECT video_id FROM product_video_pivots WHERE owner_id =? )";
        String[] args = new String[]{String.valueOf(productId)};
        boolean isEmpty = databaseHelper.isEmpty("videos", define, args);
        return !isEmpty;
    }

    /**
     * A script counts when it is linked through _product_script_pivots and flagged available for
     * kiosk; no version condition applies, unlike hasForms.
     */
    public static boolean hasScript(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "id IN ( SELECT _script_id FROM _product_script_pivots WHERE product_id =? ) AND _is_available_for_kiosk =?";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(1)};
        boolean isEmpty = databaseHelper.isEmpty("_scripts", define, args);
        return !isEmpty;
    }

    /**
     * Uses the same filter as hasForms, so an empty result here corresponds to hasForms returning
     * false for the same product and data.
     */
    public static ArrayList<Integer> getFormIds(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "id IN ( SELECT _form_id FROM _form_product_pivots WHERE product_id =? ) AND _is_available_for_kiosk =? AND _version_id > 0 ";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(1)};
        return databaseHelper.getRowIds("_forms", define, args);
    }

    /**
     * Same filter as hasResources; the returned ids are the available resources of the product, in
     * the order the helper's getRowIds yields them.
     */
    public static ArrayList<Integer> getResourceIds(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "product_id =? AND _is_available_for_kiosk =?";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(1)};
        return databaseHelper.getRowIds("resources", define, args);
    }

    /**
     * Product banners are keyed by owner_id, which holds the product id; no catalog condition is
     * applied, so the product id alone decides the result.
     */
    public static boolean hasProductBanners(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "owner_id =?";
        String[] args = new String[]{String.valueOf(productId)};
        boolean isEmpty = databaseHelper.isEmpty("product_banners", define, args);
        return !isEmpty;
    }

    /**
     * Same owner_id keying as hasProductBanners, against the product_images table.
     */
    public static boolean hasProductImages(Context context, int productId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String define = "owner_id =?";
        String[] args = new String[]{String.valueOf(productId)};
        boolean isEmpty = databaseHelper.isEmpty("product_images", define, args);
        return !isEmpty;
    }

    /**
     * Unlike most checks here, the catalog id comes from the caller rather than settings. Only
     * product-to-catalog-file rows with _is_enable bound to "1" count as media files.
     */
    public static boolean hasProductMediaFiles(Context context, int productId, int catalogId) {
        String selection = "product_id =? AND catalog_id =? AND _is_enable =?";
        String[] args = new String[]{String.valueOf(productId), String.valueOf(catalogId), String.valueOf(1)};

        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return !instance.isEmpty("_product_catalog_file", selection, args);
    }

    /**
     * A null catalog is reported as not empty, so callers keep it rather than hide it. Otherwise
     * the catalog is empty when its root category has no directly pivoted products and no child
     * categories; deeper levels are not inspected.
     */
    public static boolean isEmptyCatalog(Context context, DBCatalogModel catalog) {
        if (catalog == null) {
            return false;
        }
        int rootCategoryId = catalog.root_category_id;

        // products
        String define = "id IN ( SELECT product_id FROM category_product_pivots WHERE category_id =? )";
        // The root category id is used for both queries, so only the first level below the root
        // matters here.
        String[] args = new String[]{String.valueOf(rootCategoryId)};
        boolean isEmpty = DatabaseHelper.getInstance(context).isEmpty("products", define, args);
        if (!isEmpty) {
            return false;
        }

        // categories
        define = "parent_category_id =? AND id !=? ";
        String[] argsA = new String[]{String.valueOf(rootCategoryId), String.valueOf(rootCategoryId)};
        isEmpty = DatabaseHelper.getInstance(context).isEmpty("categories", define, argsA);
        return isEmpty;
    }

    /**
     * A screensaver is empty when the given catalog holds no box for it whose _enabled_at differs
     * from the empty string. Under SQL comparison rules a NULL _enabled_at does not satisfy "!="
     * either, so such boxes are ignored as well.
     */
    public static boolean isEmptyScreensaver(Context context, int screensaverId, int catalogId) {
        String selection = "_kiosk_screensaver_id =? AND catalog_id =? AND _enabled_at !=?";
        String[] args = new String[]{String.valueOf(screensaverId), String.valueOf(catalogId), ""};
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return instance.isEmpty("_kiosk_screensaver_box", selection, args);
    }

    /**
     * The value passed as catalogVendorId is matched against the cart's catalog_id column. A
     * productId of 0 or less checks the whole cart for that id, a positive value only that
     * product. Example: (ctx, 7, 0) tests catalog_id = 7, while (ctx, 7, 42) tests catalog_id = 7
     * AND product_id = 42.
     */
    public static boolean isEmptyCart(Context context, int catalogVendorId, int productId) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);

        String selection = "catalog_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogVendorId)};
        if (productId > 0) {
            selection += " AND product_id =?";
            // The argument array is rebuilt with both values so its length matches the two
            // placeholders now in the clause.
            selectionArgs = new String[]{String.valueOf(catalogVendorId), String.valueOf(productId)};
        }

        return instance.isEmpty("cart", selection, selectionArgs);
    }

    public static boolean isEmptyCategory(Context context, DBCategoryModel category) {
        // Defaults to counting the description as content, matching isEmptyCategoryContent in that
        // respect.
        return isEmptyCategory(context, category, true);
    }

    /**
     * Checks stop at the first content found: description (only when description is true),
     * directly pivoted products, child categories other than itself, then category videos. Passing
     * false lets a category with text but nothing else be reported empty.
     */
    public static boolean isEmptyCategory(Context context, DBCategoryModel category, boolean description) {

        if (!TextUtils.isEmpty(category.getDescription()) && description) {
            return false;
        }
        int categoryId = category.id;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        String[] args;
        String define;

        // products
        define = "id IN ( SELECT product_id FROM category_product_pivots WHERE category_id =? )";
        args = new String[]{String.valueOf(category.getId())};
        // Only products pivoted directly to this category count; products of its subcategories are
        // reached through the next check instead.
        boolean isEmpty = databaseHelper.isEmpty("products", define, args);
        if (!isEmpty) {
            return false;
        }

        // categories
        define = "parent_category_id =? AND id !=?";
        args = new String[]{String.valueOf(category.getId()), String.valueOf(category.getId())};
        // The id != ? part keeps a self-parented category from counting as its own child, as in
        // isEmptyCatalog.
        isEmpty = databaseHelper.isEmpty("categories", define, args);
        if (!isEmpty) {
            return false;
        }

        // category videos
        define = "id IN ( SELECT video_id FROM category_video_pivots WHERE owner_id =? )";
        args = new String[]{String.valueOf(categoryId)};
        // Category videos come through category_video_pivots, keyed by owner_id as the category
        // id, mirroring the product video pivot.
        isEmpty = databaseHelper.isEmpty("videos", define, args);
        if (!isEmpty) {
            return false;
        }

        return true;
    }

    /**
     * True when a categories row with this id exists; no catalog or language condition is applied.
     */
    public static boolean hasCategory(Context context, int categoryId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        String[] args = new String[]{String.valueOf(categoryId)};
        boolean isEmpty = databaseHelper.isEmpty("categories", "id =?", args);
        return !isEmpty;
    }

    /**
     * Returns true when the category has a directly pivoted product or a child category other than
     * itself. Description and videos are not considered, unlike isEmptyCategory.
     */
    public static boolean hasCategoryChilds(Context context, int categoryId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        // check products
        String define = "id IN ( SELECT product_id FROM category_product_pivots WHERE category_id =? )";
        String[] args = new String[]{String.valueOf(categoryId)};
        boolean isEmpty = databaseHelper.isEmpty("products", define, args);
        if (!isEmpty) {
            return true;
        }

        // check sub categories
        define = "parent_category_id =? AND id !=?";
        args = new String[]{String.valueOf(categoryId), String.valueOf(categoryId)};
        isEmpty = databaseHelper.isEmpty("categories", define, args);
        return !isEmpty;
    }

    /**
     * Catalog-wide check: any package row with this catalog_id makes it true, whichever product it
     * belongs to.
     */
    public static boolean catalogHasPackages(Context context, int catalogId) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);

        String selection = "catalog_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogId)};
        return !instance.isEmpty("packages", selection, selectionArgs);
    }

    /**
     * True when the _maps table has at least one row for the catalog; maps with no points or
     * products still count.
     */
    public static boolean catalogHasMaps(Context context, int catalogId) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);

        String selection = "catalog_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogId)};
        return !instance.isEmpty("_maps", selection, selectionArgs);
    }

    /**
     * A map has content when any facility on it has at least one facility point, or when the
     * helper returns any product for the map. The final 1 passed to getAllProducts matches the
     * pattern of getFirstResource and getProductFirstForm, which pass 1 and read only the first
     * element, while the public getAllProducts passes -1.
     */
    public static boolean isEmptyMap(Context context, DBMapModel map) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);

        int catalogId = map.catalog_id;
        int mapId = map.id;

        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> facilityPoints = instance.getMapFacilityPoints(catalogId, mapId);
        if (facilityPoints != null && !facilityPoints.isEmpty()) {
            Set<Integer> mapFacilityIds = facilityPoints.keySet();
            // Returns at the first facility whose point list is non-empty; facilities whose list
            // is null or empty are skipped, so a map whose facilities all lack points falls
            // through to the product query.
            for (Integer mapFacilityId : mapFacilityIds) {
                ArrayList<DBMapFacilityPointModel> mapFacilityPointModels = facilityPoints.get(mapFacilityId);
                if (mapFacilityPointModels == null || mapFacilityPointModels.isEmpty()) {
                    continue;
                }
                return false;
            }
        }

        ArrayList<DBProductModel> mappedProducts = instance.getAllProducts(catalogId, mapId, getCatalogLanguageId(context), 1);
        // A null product list from the helper is treated the same as an empty one.
        return mappedProducts == null || mappedProducts.isEmpty();
    }

    /**
     * Empty when the catalog has no facility points for this facility; unlike isEmptyMap, mapped
     * products are not consulted.
     */
    public static boolean isEmptyMapFacility(Context context, int catalogId, int mapFacilityId) {
        String selection = "catalog_id =? AND _map_facility_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogId), String.valueOf(mapFacilityId)};
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return instance.isEmpty("_map_facility_points", selection, selectionArgs);
    }

    /**
     * Ids below 1 are rejected without a query, so 0 and negative values are never looked up;
     * otherwise true only when a _map_facilities row with this id exists.
     */
    public static boolean isValidFacilityId(Context context, int mapFacilityId) {
        if (mapFacilityId < 1) {
            return false;
        }
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return !instance.isEmpty("_map_facilities", "id =?", new String[]{String.valueOf(mapFacilityId)});
    }

    /**
     * Same guard as isValidFacilityId: ids below 1 return false at once, anything else requires an
     * existing _map_points row.
     */
    public static boolean isValidMapPoint(Context context, int mapPointId) {
        if (mapPointId < 1) {
            return false;
        }
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return !instance.isEmpty("_map_points", "id =?", new String[]{String.valueOf(mapPointId)});
    }

    /**
     * A point counts as connected if it is the start or the end of any track, which is why the
     * same id fills both placeholders.
     */
    public static boolean isPointConnectedWithTrack(Context context, int mapPointId) {
        if (mapPointId < 1) {
            return false;
        }
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        String selection = "_start_map_point_id =? OR _end_map_point_id =?";
        String[] selectionArgs = new String[]{String.valueOf(mapPointId), String.valueOf(mapPointId)};
        return !instance.isEmpty("_map_tracks", selection, selectionArgs);
    }

    /**
     * True when the point is referenced by a connector point row; ids below 1 return false without
     * a query.
     */
    public static boolean isConnectorPoint(Context context, int mapPointId) {
        if (mapPointId < 1) {
            return false;
        }
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return !instance.isEmpty("_map_connector_points", "_map_point_id =?", new String[]{String.valueOf(mapPointId)});
    }

    /**
     * Looks only at the category's own content, its description and linked videos. Products and
     * subcategories are ignored, so a category that only groups other items is reported empty here
     * but not by isEmptyCategory.
     */
    public static boolean isEmptyCategoryContent(Context context, DBCategoryModel category) {
        if (!TextUtils.isEmpty(category.getDescription())) {
            return false;
        }

        int categoryId = category.id;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        // category videos
        String define = "id IN ( SELECT video_id FROM category_video_pivots WHERE owner_id =? )";
        String[] args = new String[]{String.valueOf(categoryId)};
        boolean isEmpty = databaseHelper.isEmpty("videos", define, args);
        if (!isEmpty) {
            return false;
        }

        return true;
    }

    /**
     * Replaces every demo catalog row with the given list. A null list leaves the table untouched,
     * while an empty list deletes the demo rows and inserts nothing. Each catalog keeps the
     * updated_at stored before the delete, so a catalog already synced does not look new, and a
     * catalog seen for the first time gets an empty stamp.
     */
    public static void insertDemoCatalogs(Context context, ArrayList<ServerCatalogModel> catalogs) {
        if (catalogs == null) {
            return;
        }
        // Must run before the delete below, otherwise the stored timestamps would be gone by the
        // time they are copied back.
        HashMap<Integer, String> catalogsUpdateAtMap = DatabaseHelper.getInstance(context)
                .getCatalogsUpdateAt();
        // Only rows flagged as demo (bound to "1") with a positive id are removed, so the kiosk's
        // own catalogs stay in place.
        String where = "id > 0 AND _is_account_for_demo =?";
        DatabaseHelper.getInstance(context)
                .delete("catalogs", where, new String[]{String.valueOf(1)});
        if (catalogs.isEmpty()) {
            return;
        }
        ArrayList<DBCatalogModel> dbCatalogs = new ArrayList<>();
        for (ServerCatalogModel catalog : catalogs) {
            if (catalog == null) {
                continue;
            }
            DBCatalogModel catalogModel = catalog.getDBModel();
            // Example: if catalog 12 is stored with some timestamp string, the fresh model for 12
            // gets that string; a new id 15 has no map entry, get returns null and the field
            // becomes "".
            String updatedAt = catalogsUpdateAtMap.get(catalogModel.id);
            if (TextUtils.isEmpty(updatedAt)) {
                catalogModel.updated_at = "";
            } else {
                catalogModel.updated_at = updatedAt;
            }
            dbCatalogs.add(catalogModel);
        }
        // Every element may have been null and skipped, in which case the demo rows stay deleted
        // and nothing is inserted.
        if (dbCatalogs.isEmpty()) {
            return;
        }
        DatabaseHelper.getInstance(context).insertCatalogs(dbCatalogs);
    }

    /**
     * Same replace pattern as insertDemoCatalogs: null input keeps existing themes, anything else
     * first deletes every theme row with a positive id across all catalogs, then inserts the
     * non-null server themes.
     */
    public static void insertKioskThemes(Context context, ArrayList<ServerKioskThemeModel> kioskThemes) {
        if (kioskThemes == null) {
            return;
        }
        String where = "id > 0";
        DatabaseHelper.getInstance(context)
                .delete("_kiosk_themes", where);
        if (kioskThemes.isEmpty()) {
            return;
        }
        ArrayList<DBKioskThemeModel> dbKioskThemes = new ArrayList<>();
        for (ServerKioskThemeModel kioskTheme : kioskThemes) {
            if (kioskTheme == null) {
                continue;
            }
            DBKioskThemeModel model = kioskTheme.getDBModel();
            dbKioskThemes.add(model);
        }
        if (dbKioskThemes.isEmpty()) {
            return;
        }
        DatabaseHelper.getInstance(context).insertKioskThemes(dbKioskThemes);
    }

    /**
     * Entry point of a full catalog sync. The three type tables are written first, even when the
     * catalog is absent or its id is below 1, in which case nothing else is written. For a valid
     * catalog the row is stored and marked "updating", stale rows are deleted, delivered content
     * is inserted, and the public id lists are compared with the ids now stored to decide between
     * finishing and requesting a patch.
     */
    public static void insertCatalog(Context context, APICatalogModel catalogV1) {
        insertResourceTypes(context, catalogV1.resource_types);
        // Map connector types and form question types use the response-level catalog_id, while the
        // content below uses catalog.id; each type method returns early when that value is below
        // 1.
        insertMapConnectorTypes(context, catalogV1.map_connector_types, catalogV1.catalog_id);
        insertFormQuestionTypes(context, catalogV1.form_question_types, catalogV1.catalog_id);
        if (catalogV1.catalog == null || catalogV1.catalog.id < 1) {
            return;
        }
        int catalogId = catalogV1.catalog.id;
        // The catalog row is written before any of its content, and the status update that follows
        // marks it "updating" until the no-patch path below sets "ready".
        insertCatalog(context, catalogV1.catalog, catalogV1.language);
        updateCatalogStatus(context, catalogId, "updating");
        // Deletion runs before the inserts, so rows no longer listed as public go first and
        // nothing inserted from this response is removed afterwards by it.
        deleteCatalogData(context, catalogV1, catalogId);
        insertKioskFlashBanners(context, catalogV1.catalog);
        // Flash banners, their types and floating buttons were deleted in full for this catalog by
        // deleteCatalogData, so these two calls rebuild them from the response.
        insertKioskFloatingButtons(context, catalogV1.catalog);
        insertCatalogWebAssets(context, catalogV1.catalog);
        // Categories and products call cleanCategories and cleanProducts for each id before their
        // batch inserts, so content already stored under those ids is handled there, not in
        // deleteCatalogData.
        insertCategories(context, catalogV1.categories);
        insertProducts(context, catalogV1.products);
        // catalog files
        insertCatalogFiles(context, catalogV1.catalog_files);
        // video
        insertVideos(context, catalogV1.videos);
        // form
        insertForms(context, catalogV1.forms);
        // script
        insertScripts(context, catalogV1.scripts);
        // map
        insertMaps(context, catalogV1.maps, catalogV1.map_normalizations);
        // Maps, together with their points, are inserted before facilities, connectors and tracks;
        // each of these four methods returns without writing when its list is null or empty.
        insertMapFacilities(context, catalogV1.map_facilities);
        insertMapConnectors(context, catalogV1.map_connectors);
        // After tracks come reference groups, screensavers, catalog languages, vendors, currency
        // and asset images. Screensavers, languages and vendors first delete the catalog's
        // existing rows even when the server list is null or empty, while asset images are
        // replaced only when a list is sent.
        insertMapTracks(context, catalogV1.map_tracks);
        // reference group
        insertReferenceGroups(context, catalogV1.reference_groups);
        // screensaver
        insertKioskScreensavers(context, catalogV1.catalog_id, catalogV1.catalog.kiosk_screensavers);
        // language
        insertCatalogLanguages(context, catalogV1.catalog_id, catalogV1.catalog.catalog_languages);
        // vendors
        insertCatalogVendors(context, catalogV1.catalog_id, catalogV1.catalog.catalog_vendors);
        // currency
        insertCurrency(context, catalogV1.currency, catalogId);
        // asset images
        insertAssetImages(context, catalogV1.catalog.catalog_asset_images, catalogId);

        // Read after all inserts, so each list contains rows just written from this response plus
        // rows of earlier syncs that survived deleteCatalogData.
        ArrayList<Integer> existingCategoryIds = getIds(context, "categories", catalogId);
        ArrayList<Integer> existingProductIds = getIds(context, "products", catalogId);
        ArrayList<Integer> existingCatalogFileIds = getIds(context, "_catalog_files", catalogId);
        ArrayList<Integer> existingVideoIds = getIds(context, "videos", catalogId);
        ArrayList<Integer> existingFormIds = getIds(context, "_forms", catalogId);
        ArrayList<Integer> existingScriptIds = getIds(context, "_scripts", catalogId);
        ArrayList<Integer> existingMapIds = getIds(context, "_maps", catalogId);
        ArrayList<Integer> existingMapFacilityIds = getIds(context, "_map_facilities", catalogId);
        ArrayList<Integer> existingMapConnectorIds = getIds(context, "_map_connectors", catalogId);
        ArrayList<Integer> existingMapTrackIds = getIds(context, "_map_tracks", catalogId);
        ArrayList<Integer> existingReferenceGroupIds = getIds(context, "reference_groups", catalogId);

        // The bundle is only filled and used on the patch path; the early return below leaves it
        // empty.
        Bundle bundle = new Bundle();

        // Each array holds the public ids that are not stored locally. Example: public_products
        // [1, 2, 3] with stored ids [1, 3] gives [2]; with nothing stored, all three ids are
        // requested.
        int[] productIds = getPatchIds(catalogV1.public_products, existingProductIds);
        int[] categoryIds = getPatchIds(catalogV1.public_categories, existingCategoryIds);
        int[] catalogFileIds = getPatchIds(catalogV1.public_catalog_files, existingCatalogFileIds);
        int[] videoIds = getPatchIds(catalogV1.public_videos, existingVideoIds);
        int[] formIds = getPatchIds(catalogV1.public_forms, existingFormIds);
        int[] scriptIds = getPatchIds(catalogV1.public_scripts, existingScriptIds);
        int[] mapIds = getPatchIds(catalogV1.public_maps, existingMapIds);
        int[] mapFacilityIds = getPatchIds(catalogV1.public_map_facilities, existingMapFacilityIds);
        int[] mapConnectorIds = getPatchIds(catalogV1.public_map_connectors, existingMapConnectorIds);
        int[] mapTrackIds = getPatchIds(catalogV1.public_map_tracks, existingMapTrackIds);
        int[] referenceGroupIds = getPatchIds(catalogV1.public_reference_groups, existingReferenceGroupIds);

        // All eleven arrays empty means the device already holds every public row, so the sync
        // finishes without a patch request.
        if ((productIds == null || productIds.length <= 0)
                && (categoryIds == null || categoryIds.length <= 0)
                && (catalogFileIds == null || catalogFileIds.length <= 0)
                && (videoIds == null || videoIds.length <= 0)
                && (formIds == null || formIds.length <= 0)
                && (scriptIds == null || scriptIds.length <= 0)
                && (mapIds == null || mapIds.length <= 0)
                && (mapFacilityIds == null || mapFacilityIds.length <= 0)
                && (mapConnectorIds == null || mapConnectorIds.length <= 0)
                && (mapTrackIds == null || mapTrackIds.length <= 0)
                && (referenceGroupIds == null || referenceGroupIds.length <= 0)) {
            // updateCatalogUpdateAt also copies the timestamp into settings. In this method,
            // "ready" is set only on this path.
            updateCatalogUpdateAt(context, catalogV1.catalog.id, catalogV1.catalog.updated_at);
            updateCatalogStatus(context, catalogV1.catalog.id, "ready");
            return;
        }

        // Every list is put under its own key, including empty arrays, so the request always
        // carries all eleven keys.
        bundle.putIntArray("products", productIds);
        bundle.putIntArray("categories", categoryIds);
        bundle.putIntArray("catalog_files", catalogFileIds);
        bundle.putIntArray("videos", videoIds);
        bundle.putIntArray("forms", formIds);
        bundle.putIntArray("scripts", scriptIds);
        bundle.putIntArray("maps", mapIds);
        bundle.putIntArray("map_facilities", mapFacilityIds);
        bundle.putIntArray("map_connectors", mapConnectorIds);
        bundle.putIntArray("map_tracks", mapTrackIds);
        bundle.putIntArray("reference_groups", referenceGroupIds);
        // A null or empty updated_at is sent as "" so the bundle always holds a string under this
        // key.
        bundle.putString("updated_at", TextUtils.isEmpty(catalogV1.catalog.updated_at) ? "" : catalogV1.catalog.updated_at);

        // On the patch path this method returns without setting "ready" or storing updated_at
        // itself. The callback reacts only when the output equals "api_client_success" ignoring
        // case, and then starts the media download for this catalog.
        APIClient.downloadCatalogPatch(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String output, TAG tag) {
                if ("api_client_success".equalsIgnoreCase(output)) {
                    // the patched content's images are cached as the sync caches the catalog's
                    CatalogCache.downloadMediaFiles(context, catalogId);
                }
            }
        }, catalogId, bundle, APIThread.THREAD_TYPE.SYNC_THREAD);
    }

    /**
     * Collects each flash banner and, when present, its type, then inserts both lists even when
     * empty. A null catalog writes nothing; a null banner list inserts two empty batches.
     */
    private static void insertKioskFlashBanners(Context context, ServerCatalogModel catalog) {
        if (catalog == null) {
            return;
        }
        ArrayList<DBKioskFlashBannerModel> dbKioskFlashBanners = new ArrayList<>();
        ArrayList<DBTypeModel> dbKioskFlashBannerTypes = new ArrayList<>();
        if (catalog.kiosk_flash_banners != null) {
            for (ServerKioskFlashBannerModel kioskFlashBanner : catalog.kiosk_flash_banners) {
                // Each element is converted directly; the loop has no null check, unlike most
                // loops in this class.
                DBKioskFlashBannerModel dbKioskFlashBannerModel = kioskFlashBanner.getDBModel();
                dbKioskFlashBanners.add(dbKioskFlashBannerModel);

                if (kioskFlashBanner.kiosk_flash_banner_type != null) {
                    DBTypeModel dbTypeModel = kioskFlashBanner.kiosk_flash_banner_type.getDBModel();
                    dbKioskFlashBannerTypes.add(dbTypeModel);
                }
            }
        }

        DatabaseHelper.getInstance(context).insertKioskFlashBanners(dbKioskFlashBanners);
        DatabaseHelper.getInstance(context).insertKioskFlashBannerTypes(dbKioskFlashBannerTypes);
    }

    /**
     * Builds the floating buttons from the catalog and inserts them as one batch, even when the
     * catalog has none.
     */
    private static void insertKioskFloatingButtons(Context context, ServerCatalogModel catalog) {
        if (catalog == null) {
            return;
        }
        ArrayList<DBKioskFloatingButton> dbKioskFloatingButtons = new ArrayList<>();
        if (catalog.kiosk_floating_buttons != null) {
            for (ServerKioskFloatingButton kioskFloatingButton : catalog.kiosk_floating_buttons) {
                DBKioskFloatingButton dbKioskFloatingButton = kioskFloatingButton.getDBModel();
                dbKioskFloatingButtons.add(dbKioskFloatingButton);
            }
        }

        DatabaseHelper.getInstance(context).insertKioskFloatingButtons(dbKioskFloatingButtons);
    }

    /**
     * Clears every web asset row with a positive id, for all catalogs, before inserting. Each
     * model's updateState is called with the file the model resolves for this context, so the
     * stored rows carry that state from the moment of insertion.
     */
    private static void insertCatalogWebAssets(Context context, ServerCatalogModel catalog) {
        if (catalog == null) {
            return;
        }
        DatabaseHelper.getInstance(context).delete("_catalog_web_assets", "id > 0");
        ArrayList<DBWebAssetModel> models = new ArrayList<>();
        if (catalog.catalog_web_assets != null) {
            for (ServerWebAssetModel webAsset : catalog.catalog_web_assets) {
                DBWebAssetModel model = webAsset.getDBModel();
                model.updateState(model.getFile(context));
                models.add(model);
            }
        }
        DatabaseHelper.getInstance(context).insertCatalogWebAssets(models);
    }

    /**
     * Inserts one web asset without deleting anything, unlike insertCatalogWebAssets; a null model
     * is ignored.
     */
    public static void insertCatalogWebAsset(Context context, DBWebAssetModel model) {
        if (model == null) {
            return;
        }
        ArrayList<DBWebAssetModel> models = new ArrayList<>(1);
        models.add(model);
        DatabaseHelper.getInstance(context).insertCatalogWebAssets(models);
    }

    /**
     * Writes the row as given; no status is forced, unlike the overload that takes server models.
     */
    public static void insertCatalog(Context context, DBCatalogModel catalogModel) {
        DatabaseHelper.getInstance(context).insertCatalog(catalogModel);
    }

    public static void insertFormResponse(Context context, DBFormResponseModel model) {
        DatabaseHelper.getInstance(context).insertFormResponse(model);
    }

    /**
     * The form response is addressed within the catalog currently selected in settings; responses
     * stored under another catalog id are not targeted.
     */
    public static void updateStatusFormResponse(Context context, int formResponseId, String status) {
        DatabaseHelper.getInstance(context).updateFormResponse(getCatalogId(context), formResponseId, status);
    }

    public static void insertScriptResponse(Context context, DBScriptResponseModel model) {
        DatabaseHelper.getInstance(context).insertScriptResponse(model);
    }

    /**
     * Writes the whole model, whereas updateStatusScriptResponse below changes only the status of
     * a row in the current catalog.
     */
    public static void updateScriptResponse(Context context, DBScriptResponseModel model) {
        DatabaseHelper.getInstance(context).updateScriptResponse(model);
    }

    /**
     * Status-only update scoped to the current catalog id from settings.
     */
    public static void updateStatusScriptResponse(Context context, int scriptResponseId, String status) {
        DatabaseHelper.getInstance(context).updateScriptResponse(getCatalogId(context), scriptResponseId, status);
    }

    public static void insertScriptLog(Context context, DBScriptLogModel model) {
        DatabaseHelper.getInstance(context).insertScriptLog(model);
    }

    /**
     * Full-model update; updateStatusScriptLog below changes only the status within the current
     * catalog.
     */
    public static void updateScriptLog(Context context, DBScriptLogModel model) {
        DatabaseHelper.getInstance(context).updateScriptLog(model);
    }

    /**
     * Status-only update of a script log, scoped to the catalog id from settings.
     */
    public static void updateStatusScriptLog(Context context, int scriptLogId, String status) {
        DatabaseHelper.getInstance(context).updateStatusScriptLog(getCatalogId(context), scriptLogId, status);
    }

    public static void insertOrderPrintStatusResponse(Context context, DBOrderPrintStatusResponseModel model) {
        DatabaseHelper.getInstance(context).insertOrderPrintStatusResponse(model);
    }

    /**
     * Status-only update of an order print status response within the current catalog.
     */
    public static void updateStatusOrderPrintStatusResponse(Context context, int orderPrintStatusResponseId, String status) {
        DatabaseHelper.getInstance(context).updateOrderPrintStatusResponse(getCatalogId(context), orderPrintStatusResponseId, status);
    }

    /**
     * Writes the timestamp to both the catalog row and the settings' last-updated value, so the
     * two stay in step; code that changes one of them should go through here.
     */
    public static void updateCatalogUpdateAt(Context context, int catalogId, String lastUpdatedAt) {
        DatabaseHelper.getInstance(context).updateCatalogUpdateAt(catalogId, lastUpdatedAt);
        SettingHelper.setLastUpdatedAt(context, lastUpdatedAt);
    }

    /**
     * Returns the entries of ids absent from existingIds, as a primitive array in their original
     * order; duplicates in ids are kept. When existingIds is null or empty nothing is filtered. It
     * never returns null: null or empty input gives a zero-length array. Example: ids [5, 6, 6, 9]
     * with existing [6] gives [5, 9].
     */
    private static int[] getPatchIds(ArrayList<Integer> ids, ArrayList<Integer> existingIds) {
        if (existingIds != null && !existingIds.isEmpty()) {
            ArrayList<Integer> tempIds = new ArrayList<>();
            if (ids != null && !ids.isEmpty()) {
                for (Integer id : ids) {
                    if (!existingIds.contains(id)) {
                        tempIds.add(id);
                    }
                }
            }
            // When existing ids are present, the filtered list replaces ids, so a null ids list
            // becomes an empty list here and ends as a zero-length array.
            ids = tempIds;
        }

        if (ids == null || ids.isEmpty()) {
            return new int[0];
        }

        // Converted element by element because the result goes into Bundle.putIntArray, which
        // needs primitive ints.
        int count = ids.size();

        int[] result = new int[count];
        for (int a = 0; a < count; a++) {
            result[a] = ids.get(a);
        }

        return result;
    }

    /**
     * Removes the catalog's rows whose ids the server no longer lists as public. Each table gets
     * catalog_id = ? plus, when the matching public list is non-empty, AND column NOT IN (list),
     * so rows whose ids stay public survive. A null or empty public list reduces the clause to
     * catalog_id = ?, deleting that table's rows for the catalog. Example: public_products [4, 7]
     * gives catalog_id =? AND id NOT IN (4,7).
     */
    private static void deleteCatalogData(Context context, APICatalogModel catalogV1, int catalogId) {
        if (catalogV1 == null) {
            return;
        }
        // The product id list is built once and reused; dependent tables filter on their product
        // reference column, so a product's banners, images, references, packages, articles, files,
        // resources, specifications and pivots go with it.
        String whereProductIds = getCommaSepIds(catalogV1.public_products);
        // One single-element argument array serves every delete, because every clause built by
        // getWhereClause has exactly one placeholder.
        String[] catalogArgs = new String[]{String.valueOf(catalogId)};
        // products
        DatabaseHelper.getInstance(context)
                .delete("products", getWhereClause(catalogId, whereProductIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("product_banners", getWhereClause(catalogId, whereProductIds, "owner_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("product_images", getWhereClause(catalogId, whereProductIds, "owner_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("reference_products", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("reference_categories", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("packages", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_package_articles", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_product_catalog_file", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("resources", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("specifications", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("category_product_pivots", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_form_product_pivots", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_product_script_pivots", getWhereClause(catalogId, whereProductIds, "product_id"), catalogArgs);
        // category
        String whereCategoryIds = getCommaSepIds(catalogV1.public_categories);
        // Categories are filtered on id, and their catalog-file links on category_id, with the
        // same public category list.
        DatabaseHelper.getInstance(context)
                .delete("categories", getWhereClause(catalogId, whereCategoryIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_category_catalog_file", getWhereClause(catalogId, whereCategoryIds, "category_id"), catalogArgs);
        // catalog files
        String whereCatalogFileIds = getCommaSepIds(catalogV1.public_catalog_files);
        // Catalog files have no dependent table deleted here; product and category links to them
        // are cleaned through the product and category filters above.
        DatabaseHelper.getInstance(context)
                .delete("_catalog_files", getWhereClause(catalogId, whereCatalogFileIds, "id"), catalogArgs);
        // videos
        String whereVideoIds = getCommaSepIds(catalogV1.public_videos);
        DatabaseHelper.getInstance(context)
                .delete("videos", getWhereClause(catalogId, whereVideoIds, "id"), catalogArgs);
        // forms
        String whereFormIds = getCommaSepIds(catalogV1.public_forms);
        // Form pages, questions and assets follow the form filter through _form_id, so a form that
        // leaves the public list takes all its parts with it.
        DatabaseHelper.getInstance(context)
                .delete("_forms", getWhereClause(catalogId, whereFormIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_form_pages", getWhereClause(catalogId, whereFormIds, "_form_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_form_questions", getWhereClause(catalogId, whereFormIds, "_form_id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_form_assets", getWhereClause(catalogId, whereFormIds, "_form_id"), catalogArgs);
        // maps
        String whereMapIds = getCommaSepIds(catalogV1.public_maps);
        // Map points are filtered on _map_id with the public map list, so points of a removed map
        // go too.
        DatabaseHelper.getInstance(context)
                .delete("_maps", getWhereClause(catalogId, whereMapIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_map_points", getWhereClause(catalogId, whereMapIds, "_map_id"), catalogArgs);
        // facilities
        String whereMapFacilityIds = getCommaSepIds(catalogV1.public_map_facilities);
        // Facility points are filtered on _map_facility_id, with the same list as the facilities.
        DatabaseHelper.getInstance(context)
                .delete("_map_facilities", getWhereClause(catalogId, whereMapFacilityIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_map_facility_points", getWhereClause(catalogId, whereMapFacilityIds, "_map_facility_id"), catalogArgs);
        // connectors
        String whereMapConnectorIds = getCommaSepIds(catalogV1.public_map_connectors);
        // Connector points follow their connector through _map_connector_id.
        DatabaseHelper.getInstance(context)
                .delete("_map_connectors", getWhereClause(catalogId, whereMapConnectorIds, "id"), catalogArgs);
        DatabaseHelper.getInstance(context)
                .delete("_map_connector_points", getWhereClause(catalogId, whereMapConnectorIds, "_map_connector_id"), catalogArgs);
        // tracks
        String whereMapTrackIds = getCommaSepIds(catalogV1.public_map_tracks);
        // Tracks have no dependent table here; a track row goes when its own id is not public.
        DatabaseHelper.getInstance(context)
                .delete("_map_tracks", getWhereClause(catalogId, whereMapTrackIds, "id"), catalogArgs);

        // reference group
        String whereReferenceGroupIds = getCommaSepIds(catalogV1.public_reference_groups);
        DatabaseHelper.getInstance(context)
                .delete("reference_groups", getWhereClause(catalogId, whereReferenceGroupIds, "id"), catalogArgs);
        // script
        String whereScriptIds = getCommaSepIds(catalogV1.public_scripts);
        // The three deletes after this one pass an empty id list, so flash banners, their types
        // and floating buttons of the catalog are always removed in full and then rebuilt by
        // insertKioskFlashBanners and insertKioskFloatingButtons.
        DatabaseHelper.getInstance(context)
                .delete("_scripts", getWhereClause(catalogId, whereScriptIds, "id"), catalogArgs);

        // flash banners
        DatabaseHelper.getInstance(context)
                .delete("_table_kiosk_flash_banners", getWhereClause(catalogId, "", "id"), catalogArgs);
        // flash banner types
        DatabaseHelper.getInstance(context)
                .delete("_kiosk_flash_banner_types", getWhereClause(catalogId, "", "id"), catalogArgs);
        // floating buttons
        DatabaseHelper.getInstance(context)
                .delete("_kiosk_floating_buttons", getWhereClause(catalogId, "", "id"), catalogArgs);
    }

    /**
     * Builds the delete clause for deleteCatalogData. The catalog id is bound through the caller's
     * argument array while the ids are inlined as a literal list. Example: ids "1,2" with column
     * "owner_id" gives catalog_id =? AND owner_id NOT IN (1,2); ids "" gives catalog_id =?.
     */
    private static String getWhereClause(int catalogId, String ids, String columnName) {
        return "catalog_id =?" + (TextUtils.isEmpty(ids) ? "" : " AND " + columnName + " NOT IN (" + ids + ")");
    }

    /**
     * Joins ids with commas and no spaces, in the collection's iteration order; null or empty
     * gives "". Example: [3, 8, 8] becomes "3,8,8". Callers inline the result into IN (...)
     * clauses or pass it to helper methods that take id strings.
     */
    private static String getCommaSepIds(Collection<Integer> ids) {
        String tempIds = "";
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (TextUtils.isEmpty(tempIds)) {
                    tempIds = String.valueOf(id);
                } else {
                    tempIds += "," + id;
                }
            }
        }
        return tempIds;
    }

    /**
     * Same join for a primitive array. Example: {10, 20} becomes "10,20"; null or zero length
     * gives "".
     */
    private static String getCommaSepIds(int[] ids) {
        String tempIds = "";
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                if (TextUtils.isEmpty(tempIds)) {
                    tempIds = String.valueOf(id);
                } else {
                    tempIds += "," + String.valueOf(id);
                }
            }
        }
        return tempIds;
    }

    /**
     * Writes only categories, products, videos and map data from the model. Catalog files, forms,
     * scripts and reference groups present in the model are not written here, and no rows are
     * deleted, no status is changed and no updated_at is stored.
     */
    public static void insertCatalogPatch(Context context, APICatalogModel catalogModel) {
        if (catalogModel == null) {
            return;
        }
        // categories
        insertCategories(context, catalogModel.categories);
        // products
        insertProducts(context, catalogModel.products);
        // videos
        insertVideos(context, catalogModel.videos);
        // maps
        insertMaps(context, catalogModel.maps, catalogModel.map_normalizations);
        insertMapFacilities(context, catalogModel.map_facilities);
        insertMapConnectors(context, catalogModel.map_connectors);
        insertMapTracks(context, catalogModel.map_tracks);
    }

    /**
     * Status values used in this class are "updating" while a sync writes data and "ready" once
     * nothing is left to patch.
     */
    public static void updateCatalogStatus(Context context, int catalogId, String status) {
        DatabaseHelper.getInstance(context).updateCatalogStatus(catalogId, status);
    }

    /**
     * Copies the language and country codes from the language model when one is given, and always
     * stores the row with status "updating"; a null catalog writes nothing.
     */
    public static void insertCatalog(Context context, ServerCatalogModel catalog,
                                     ServerLanguageModel language) {
        if (catalog == null) {
            return;
        }
        DBCatalogModel catalogModel = catalog.getDBModel();
        if (language != null) {
            catalogModel.language_code = language.language_code;
            catalogModel.country_code = language.country_code;
        }
        catalogModel.catalog_status = "updating";
        DatabaseHelper.getInstance(context).insertCatalog(catalogModel);
    }

    /**
     * Records the wall-clock time in milliseconds since the epoch as the catalog's last sync time.
     */
    public static void updateCatalogLastSync(Context context, int catalogId) {
        long currentTime = System.currentTimeMillis();
        DatabaseHelper.getInstance(context).insertCatalogLastSync(catalogId, currentTime);
    }

    /**
     * Tags the cloud file with the caller's triggerFrom value before storing it; a response
     * without a cloud file writes nothing.
     */
    public static void insertCloudFile(Context context, APICloudFileModel cloudFileModel, String triggerFrom) {
        if (cloudFileModel == null || cloudFileModel.cloud_file == null) {
            return;
        }
        DBCloudFileModel cloudFile = cloudFileModel.cloud_file.getDBModel();
        cloudFile.trigger_from = triggerFrom;
        DatabaseHelper.getInstance(context).insertCloudFile(cloudFile);
    }

    /**
     * Adds the server's resource types without deleting existing ones first; a null list writes
     * nothing, and null elements are skipped.
     */
    private static void insertResourceTypes(Context context, ArrayList<ServerResourceTypeModel> resourceTypes) {
        if (resourceTypes == null) {
            return;
        }
        ArrayList<DBResourceTypeModel> dbResourceTypes = new ArrayList<>();
        for (ServerResourceTypeModel resourceType : resourceTypes) {
            if (resourceType == null) {
                continue;
            }
            dbResourceTypes.add(resourceType.getDBModel());
        }
        DatabaseHelper.getInstance(context)
                .insertResourceTypes(dbResourceTypes);
    }

    /**
     * Replaces the catalog's permissions. A null list or a catalogId below 1 leaves them
     * untouched; an empty list deletes them all and inserts nothing.
     */
    public static void insertPermissions(Context context, ArrayList<ServerTypeModel> permissions,
                                         int catalogId) {
        if (permissions == null || catalogId < 1) {
            return;
        }
        DatabaseHelper.getInstance(context)
                .delete("permissions", "catalog_id =?", new String[]{String.valueOf(catalogId)});
        if (permissions.isEmpty()) {
            return;
        }
        ArrayList<DBTypeModel> dbPermissions = new ArrayList<>();
        for (ServerTypeModel permission : permissions) {
            if (permission == null) {
                continue;
            }
            dbPermissions.add(permission.getDBModel());
        }
        DatabaseHelper.getInstance(context)
                .insertPermissions(dbPermissions);
    }

    /**
     * Deletes the packages whose ids are given, together with their articles, then inserts the
     * response's products. A null model still performs the deletions, so the listed packages are
     * removed even when nothing replaces them.
     */
    public static void insertPackages(Context context, APIPackagesModel model, int[] existingPackageIds) {
        String existingPackageIdStr = getCommaSepIds(existingPackageIds);
        ArrayList<ServerProductModel> packageProductModels = model == null ? null : model.products;
        insertPackages(context, packageProductModels, existingPackageIdStr);
    }

    /**
     * existingPackageIdStr is inlined into IN (...), so it must be a comma-separated list of
     * integers such as getCommaSepIds produces.
     */
    public static void insertPackages(Context context, ArrayList<ServerProductModel> packageProductModels,
                                      String existingPackageIdStr) {
        DatabaseHelper.getInstance(context)
                .delete("packages", "id IN (" + existingPackageIdStr + ")");
        DatabaseHelper.getInstance(context)
                .delete("_package_articles", "package_id IN (" + existingPackageIdStr + ")");
        if (packageProductModels == null || packageProductModels.isEmpty()) {
            return;
        }
        // Packages arrive inside product models, so they are written through insertProducts, which
        // also cleans and rewrites each product's other rows.
        insertProducts(context, packageProductModels);
    }

    /**
     * Adds connector types without deleting earlier ones; only a null list or a catalogId below 1
     * skips the write, and the id is not used beyond that check.
     */
    public static void insertMapConnectorTypes(Context context,
                                               ArrayList<ServerTypeModel> mapConnectorTypes,
                                               int catalogId) {
        if (mapConnectorTypes == null || catalogId < 1) {
            return;
        }
        ArrayList<DBTypeModel> dbMapConnectorTypes = new ArrayList<>();
        for (ServerTypeModel mapConnectorType : mapConnectorTypes) {
            if (mapConnectorType == null) {
                continue;
            }
            dbMapConnectorTypes.add(mapConnectorType.getDBModel());
        }
        DatabaseHelper.getInstance(context)
                .insertMapConnectorTypes(dbMapConnectorTypes);
    }

    /**
     * Same gate and no-delete behaviour as insertMapConnectorTypes, for form question types.
     */
    public static void insertFormQuestionTypes(Context context, ArrayList<ServerTypeModel> formQuestionTypes, int catalogId) {
        if (formQuestionTypes == null || catalogId < 1) {
            return;
        }
        ArrayList<DBTypeModel> dbFormQuestionTypes = new ArrayList<>();
        for (ServerTypeModel formQuestionType : formQuestionTypes) {
            if (formQuestionType == null) {
                continue;
            }
            dbFormQuestionTypes.add(formQuestionType.getDBModel());
        }
        DatabaseHelper.getInstance(context)
                .insertFormQuestionTypes(dbFormQuestionTypes);
    }

    /**
     * For every non-null category, cleanCategories is called before its rows are collected;
     * categories, banners, video pivots and catalog-file links are then inserted in four batches.
     * Variants are refreshed afterwards for the kiosk catalog id read from settings.
     */
    private static void insertCategories(Context context, ArrayList<ServerCategoryModel> categories) {
        if (categories == null) {
            return;
        }
        ArrayList<DBCategoryModel> dbCategories = new ArrayList<>();
        ArrayList<DBImageModel> dbCategoryBanners = new ArrayList<>();
        ArrayList<DBVideoPivotModel> dbCategoryVideoPivots = new ArrayList<>();
        ArrayList<DBCategoryCatalogFileModel> dbCategoryCatalogFiles = new ArrayList<>();
        for (ServerCategoryModel category : categories) {
            if (category == null) {
                continue;
            }
            // Called as each category is met, so all cleanups finish before any of the batch
            // inserts below.
            cleanCategories(context, category.id);

            // category
            DBCategoryModel dbCategory = category.getDBModel();
            dbCategories.add(dbCategory);

            // category banners
            if (category.banners != null) {
                for (ServerImageModel banner : category.banners) {
                    DBImageModel dbBanner = banner.getDBModel();
                    dbCategoryBanners.add(dbBanner);
                }
            }
            // category videos
            if (category.category_video_pivots != null) {
                for (ServerVideoPivotModel categoryVideoPivot : category.category_video_pivots) {
                    DBVideoPivotModel dbCategoryVideoPivot = categoryVideoPivot.getDBModel();
                    dbCategoryVideoPivots.add(dbCategoryVideoPivot);
                }
            }
            // category catalog files
            if (category.category_catalog_files != null) {
                for (ServerCategoryCatalogFileModel categoryCatalogFile : category.category_catalog_files) {
                    DBCategoryCatalogFileModel dbCategoryCatalogFile = categoryCatalogFile.getDBModel();
                    // A null DB model is skipped, so only converted links reach the insert.
                    if (dbCategoryCatalogFile == null) {
                        continue;
                    }
                    dbCategoryCatalogFiles.add(dbCategoryCatalogFile);
                }
            }
        }

        // categories
        DatabaseHelper.getInstance(context).insertCategories(dbCategories);
        // category banners
        DatabaseHelper.getInstance(context).insertCategoryBanners(dbCategoryBanners);
        // category videos
        DatabaseHelper.getInstance(context).insertCategoryVideoPivots(dbCategoryVideoPivots);
        // category catalog files
        DatabaseHelper.getInstance(context).insertCategoryCatalogFiles(dbCategoryCatalogFiles);
        // Runs after all four batches so the variant update sees the categories just written.
        DatabaseHelper.getInstance(context).updateCategoryVariants(SettingHelper.getKioskCatalogId(context));
    }

    /**
     * Per product, cleanProducts is called first, then its rows of fourteen kinds are collected
     * into flat lists and written after the loop: the four pivot lists, then products, banners,
     * packages, articles, catalog files, specifications, resources, images and both reference
     * lists. Variants are refreshed last for the kiosk catalog id from settings.
     */
    private static void insertProducts(Context context, ArrayList<ServerProductModel> products) {
        if (products == null) {
            return;
        }
        ArrayList<DBProductModel> dbProducts = new ArrayList<>();
        ArrayList<DBImageModel> dbProductBanners = new ArrayList<>();
        ArrayList<DBImageModel> dbProductImages = new ArrayList<>();
        ArrayList<DBReferencePageModel> dbReferenceProducts = new ArrayList<>();
        ArrayList<DBReferencePageModel> dbReferenceCategories = new ArrayList<>();
        ArrayList<DBPackageModel> dbPackages = new ArrayList<>();
        ArrayList<DBArticleModel> dbArticles = new ArrayList<>();
        ArrayList<DBProductCatalogFileModel> dbProductCatalogFiles = new ArrayList<>();
        ArrayList<DBSpecificationModel> dbSpecifications = new ArrayList<>();
        ArrayList<DBCategoryProductPivotModel> dbCategoryProductPivots = new ArrayList<>();
        ArrayList<DBVideoPivotModel> dbProductVideoPivots = new ArrayList<>();
        ArrayList<DBFormPivotModel> dbProductFormPivots = new ArrayList<>();
        ArrayList<DBScriptPivotModel> dbProductScriptPivots = new ArrayList<>();
        ArrayList<DBResourceModel> dbResources = new ArrayList<>();

        for (ServerProductModel product : products) {
            if (product == null) {
                continue;
            }
            // Cleaning happens per product as the loop reaches it, so every cleanup is done before
            // the first batch insert after the loop.
            cleanProducts(context, product.id);

            // product
            DBProductModel dbProduct = product.getDBModel();
            dbProducts.add(dbProduct);

            // product banners
            if (product.banners != null) {
                for (ServerImageModel banner : product.banners) {
                    DBImageModel dbProductBanner = banner.getDBModel();
                    dbProductBanners.add(dbProductBanner);
                }
            }
            // product packages
            if (product.packages != null) {
                // Each package also yields its articles through DBArticleModel.getArticles; a
                // package whose DB model is null contributes neither a package nor articles.
                for (ServerPackageModel productPackage : product.packages) {
                    DBPackageModel dbProductPackage = productPackage.getDBModel();
                    if (dbProductPackage == null) {
                        continue;
                    }
                    dbPackages.add(dbProductPackage);

                    ArrayList<DBArticleModel> dbArticleModels = DBArticleModel.getArticles(dbProductPackage);
                    if (dbArticleModels != null && !dbArticleModels.isEmpty()) {
                        dbArticles.addAll(dbArticleModels);
                    }
                }
            }
            // product catalog files
            if (product.product_catalog_files != null) {
                for (ServerProductCatalogFileModel productCatalogFile : product.product_catalog_files) {
                    DBProductCatalogFileModel dbProductCatalogFile = productCatalogFile.getDBModel();
                    if (dbProductCatalogFile == null) {
                        continue;
                    }
                    dbProductCatalogFiles.add(dbProductCatalogFile);
                }
            }
            // product specifications
            if (product.specifications != null) {
                for (ServerSpecificationModel specification : product.specifications) {
                    DBSpecificationModel dbSpecification = specification.getDBModel();
                    dbSpecifications.add(dbSpecification);
                }
            }
            // product resources
            if (product.resources != null) {
                for (ServerResourceModel resource : product.resources) {
                    DBResourceModel dbResource = resource.getDBModel();
                    dbResources.add(dbResource);
                }
            }

            // category product pivots
            if (product.category_product_pivots != null) {
                for (ServerCategoryProductPivotModel categoryProductPivot : product.category_product_pivots) {
                    DBCategoryProductPivotModel dbCategoryProductPivot = categoryProductPivot.getDBModel();
                    dbCategoryProductPivots.add(dbCategoryProductPivot);
                }
            }
            // product videos
            if (product.product_video_pivots != null) {
                for (ServerVideoPivotModel productVideoPivot : product.product_video_pivots) {
                    DBVideoPivotModel dbProductVideoPivot = productVideoPivot.getDBModel();
                    dbProductVideoPivots.add(dbProductVideoPivot);
                }
            }
            // product forms
            if (product.form_product_pivots != null) {
                for (ServerFormPivotModel formPivot : product.form_product_pivots) {
                    DBFormPivotModel dbFormPivot = formPivot.getDBModel();
                    dbProductFormPivots.add(dbFormPivot);
                }
            }
            // product scripts
            if (product.product_script_pivots != null) {
                for (ServerScriptPivotModel scriptPivot : product.product_script_pivots) {
                    DBScriptPivotModel dbScriptModel = scriptPivot.getDBModel();
                    dbProductScriptPivots.add(dbScriptModel);
                }
            }
            // product images
            if (product.product_images != null) {
                for (ServerImageModel image : product.product_images) {
                    DBImageModel dbImage = image.getDBModel();
                    dbProductImages.add(dbImage);
                }
            }
            // reference products
            if (product.reference_products != null) {
                for (ServerReferencePageModel referenceProduct : product.reference_products) {
                    DBReferencePageModel dbReferenceProduct = referenceProduct.getDBModel();
                    dbReferenceProducts.add(dbReferenceProduct);
                }
            }
            // reference categories
            if (product.reference_categories != null) {
                for (ServerReferencePageModel referenceCategory : product.reference_categories) {
                    DBReferencePageModel dbReferenceCategory = referenceCategory.getDBModel();
                    dbReferenceCategories.add(dbReferenceCategory);
                }
            }
        }

        // Each batch is handed to the helper even when empty.
        DatabaseHelper.getInstance(context).insertCategoryProductPivots(dbCategoryProductPivots);
        DatabaseHelper.getInstance(context).insertProductVideoPivots(dbProductVideoPivots);
        DatabaseHelper.getInstance(context).insertFormProductPivots(dbProductFormPivots);
        DatabaseHelper.getInstance(context).insertProductScriptPivots(dbProductScriptPivots);
        DatabaseHelper.getInstance(context).insertProducts(dbProducts);
        DatabaseHelper.getInstance(context).insertProductBanners(dbProductBanners);
        DatabaseHelper.getInstance(context).insertPackages(dbPackages);
        DatabaseHelper.getInstance(context).insertArticles(dbArticles);
        DatabaseHelper.getInstance(context).insertProductCatalogFiles(dbProductCatalogFiles);
        DatabaseHelper.getInstance(context).insertSpecifications(dbSpecifications);
        DatabaseHelper.getInstance(context).insertResources(dbResources);
        DatabaseHelper.getInstance(context).insertProductImages(dbProductImages);
        DatabaseHelper.getInstance(context).insertReferenceProducts(dbReferenceProducts);
        DatabaseHelper.getInstance(context).insertReferenceCategories(dbReferenceCategories);
        // Runs after every product batch so the variant update sees the products, packages and
        // pivots just written.
        DatabaseHelper.getInstance(context).updateProductVariants(SettingHelper.getKioskCatalogId(context));
    }

    /**
     * A null or empty list returns before any cleaning. Each map's normalization is taken from the
     * separate lookup keyed by map id, and the points of all maps are batched and inserted after
     * the maps.
     */
    private static void insertMaps(Context context, ArrayList<ServerMapModel> maps,
                                   HashMap<Integer, Double> mapNormalizations) {
        if (maps == null || maps.isEmpty()) {
            return;
        }

        ArrayList<DBMapModel> dbMaps = new ArrayList<>();
        ArrayList<DBMapPointModel> dbMapPoints = new ArrayList<>();
        for (ServerMapModel map : maps) {
            if (map == null) {
                continue;
            }
            int mapId = map.id;
            cleanMaps(context, mapId);
            // map
            DBMapModel dbMap = map.getDBModel();
            // Example: with the lookup {3: 1.5}, map 3 gets map_normalization 1.5 and map 4 keeps
            // the value its getDBModel set.
            if (mapNormalizations != null && mapNormalizations.containsKey(mapId)) {
                dbMap.map_normalization = mapNormalizations.get(mapId);
            }
            dbMaps.add(dbMap);
            // map points
            ArrayList<ServerMapPointModel> map_points = map.map_points;
            // This continue only skips the points; the map itself was already added above.
            if (map_points == null || map_points.isEmpty()) {
                continue;
            }
            for (ServerMapPointModel mapPoint : map_points) {
                if (mapPoint == null) {
                    continue;
                }
                DBMapPointModel dbMapPoint = mapPoint.getDBModel();
                dbMapPoints.add(dbMapPoint);
            }
        }

        DatabaseHelper.getInstance(context).insertMaps(dbMaps);
        DatabaseHelper.getInstance(context).insertMapPoints(dbMapPoints);
    }

    /**
     * Only published facility points are stored; facilities are cleaned one by one before the two
     * batch inserts, and a null or empty list writes nothing.
     */
    private static void insertMapFacilities(Context context, ArrayList<ServerMapFacilityModel> mapFacilities) {
        if (mapFacilities == null || mapFacilities.isEmpty()) {
            return;
        }

        ArrayList<DBMapFacilityModel> dbMapFacilities = new ArrayList<>();
        ArrayList<DBMapFacilityPointModel> dbMapFacilityPoints = new ArrayList<>();

        for (ServerMapFacilityModel mapFacility : mapFacilities) {
            if (mapFacility == null) {
                continue;
            }
            cleanMapFacilities(context, mapFacility.id);
            dbMapFacilities.add(mapFacility.getDBModel());
            ArrayList<ServerMapFacilityPointModel> published_map_facility_points = mapFacility.published_map_facility_points;
            if (published_map_facility_points == null || published_map_facility_points.isEmpty()) {
                continue;
            }
            for (ServerMapFacilityPointModel serverPoint : published_map_facility_points) {
                if (serverPoint == null) {
                    continue;
                }
                dbMapFacilityPoints.add(serverPoint.getDBModel());
            }
        }

        DatabaseHelper.getInstance(context).insertMapFacilities(dbMapFacilities);
        DatabaseHelper.getInstance(context).insertMapFacilityPoints(dbMapFacilityPoints);
    }

    /**
     * Same pattern as facilities: clean each connector, collect its points, then insert connectors
     * and points in two batches.
     */
    private static void insertMapConnectors(Context context, ArrayList<ServerMapConnectorModel> mapConnectors) {
        if (mapConnectors == null || mapConnectors.isEmpty()) {
            return;
        }

        ArrayList<DBMapConnectorModel> dbMapConnectors = new ArrayList<>();
        ArrayList<DBMapConnectorPointModel> dbMapConnectorPoints = new ArrayList<>();

        for (ServerMapConnectorModel mapConnector : mapConnectors) {
            if (mapConnector == null) {
                continue;
            }
            cleanMapConnectors(context, mapConnector.id);
            dbMapConnectors.add(mapConnector.getDBModel());
            ArrayList<ServerMapConnectorPointModel> mapConnectorPoints = mapConnector.map_connector_points;
            if (mapConnectorPoints == null || mapConnectorPoints.isEmpty()) {
                continue;
            }
            for (ServerMapConnectorPointModel serverPoint : mapConnectorPoints) {
                if (serverPoint == null) {
                    continue;
                }
                dbMapConnectorPoints.add(serverPoint.getDBModel());
            }
        }

        DatabaseHelper.getInstance(context).insertMapConnectors(dbMapConnectors);
        DatabaseHelper.getInstance(context).insertMapConnectorPoints(dbMapConnectorPoints);
    }

    /**
     * Tracks are converted and inserted without a per-id cleanup, unlike maps, facilities and
     * connectors; stale tracks are removed by deleteCatalogData.
     */
    private static void insertMapTracks(Context context, ArrayList<ServerMapTrackModel> mapTracks) {
        if (mapTracks == null || mapTracks.isEmpty()) {
            return;
        }

        ArrayList<DBMapTrackModel> dbMapTracks = new ArrayList<>();

        for (ServerMapTrackModel mapTrack : mapTracks) {
            if (mapTrack == null) {
                continue;
            }
            dbMapTracks.add(mapTrack.getDBModel());
        }

        DatabaseHelper.getInstance(context).insertMapTracks(dbMapTracks);
    }

    /**
     * Inserted without deleting earlier groups; groups dropped from the public list are removed by
     * deleteCatalogData.
     */
    private static void insertReferenceGroups(Context context, ArrayList<ServerReferenceGroupModel> referenceGroups) {
        if (referenceGroups == null || referenceGroups.isEmpty()) {
            return;
        }

        ArrayList<DBReferenceGroupModel> dbReferenceGroups = new ArrayList<>();

        for (ServerReferenceGroupModel referenceGroup : referenceGroups) {
            if (referenceGroup == null) {
                continue;
            }
            dbReferenceGroups.add(referenceGroup.getDBModel());
        }

        DatabaseHelper.getInstance(context).insertReferenceGroups(dbReferenceGroups);
    }

    /**
     * Deletes both screensavers and their boxes for the catalog before the list is checked, so a
     * null or empty list clears them. Boxes are collected from each screensaver and inserted in a
     * second batch.
     */
    private static void insertKioskScreensavers(Context context, int catalogId, ArrayList<ServerKioskScreensaverModel> screensavers) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        databaseHelper.delete("_kiosk_screensaver", "catalog_id =?", new String[]{String.valueOf(catalogId)});
        databaseHelper.delete("_kiosk_screensaver_box", "catalog_id =?", new String[]{String.valueOf(catalogId)});

        if (screensavers == null || screensavers.isEmpty()) {
            return;
        }

        ArrayList<DBKioskScreensaverModel> dbScreensavers = new ArrayList<>();
        ArrayList<DBKioskScreensaverBoxModel> dbBoxes = new ArrayList<>();

        for (ServerKioskScreensaverModel screensaver : screensavers) {
            if (screensaver == null) {
                continue;
            }
            dbScreensavers.add(screensaver.getDBModel());
            ArrayList<ServerKioskScreensaverBoxModel> server_screensavers_boxes = screensaver.kiosk_screensaver_boxes;
            if (server_screensavers_boxes == null || server_screensavers_boxes.isEmpty()) {
                continue;
            }
            for (ServerKioskScreensaverBoxModel serverBox : server_screensavers_boxes) {
                if (serverBox == null) {
                    continue;
                }
                dbBoxes.add(serverBox.getDBModel());
            }
        }

        databaseHelper.insertKioskScreensavers(dbScreensavers);
        databaseHelper.insertKioskScreensaverBoxes(dbBoxes);
    }

    /**
     * Replaces the catalog's languages: existing rows are deleted first, even when the new list is
     * null or empty.
     */
    private static void insertCatalogLanguages(Context context, int catalogId, ArrayList<ServerCatalogLanguageModel> catalogLanguages) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        databaseHelper.delete("_catalog_languages", "catalog_id =?", new String[]{String.valueOf(catalogId)});
        if (catalogLanguages == null || catalogLanguages.isEmpty()) {
            return;
        }

        ArrayList<DBCatalogLanguageModel> dbCatalogLanguages = new ArrayList<>();
        for (ServerCatalogLanguageModel model : catalogLanguages) {
            if (model == null) {
                continue;
            }
            dbCatalogLanguages.add(model.getDBModel());
        }

        databaseHelper.insertCatalogLanguages(dbCatalogLanguages);
    }

    /**
     * Same replace pattern, using the helper's delete overload that takes a table name and catalog
     * id instead of a where clause.
     */
    public static void insertCatalogVendors(Context context, int catalogId, ArrayList<ServerCatalogVendorModel> catalogVendors) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        databaseHelper.delete("_catalog_vendors", catalogId);
        if (catalogVendors == null || catalogVendors.isEmpty()) {
            return;
        }

        ArrayList<DBCatalogVendorModel> dbCatalogVendors = new ArrayList<>();
        for (ServerCatalogVendorModel model : catalogVendors) {
            if (model == null) {
                continue;
            }
            dbCatalogVendors.add(model.getDBModel());
        }

        databaseHelper.insertCatalogVendors(dbCatalogVendors);
    }

    public static DBCatalogModel getCatalog(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCatalog(catalogId);
    }

    public static ArrayList<DBCatalogModel> getCatalogs(Context context) {
        return DatabaseHelper.getInstance(context).getCatalogs();
    }

    public static ArrayList<DBCatalogModel> getDemoCatalogs(Context context) {
        return DatabaseHelper.getInstance(context).getDemoCatalogs();
    }

    public static ArrayList<DBKioskThemeModel> getKioskThemes(Context context) {
        return DatabaseHelper.getInstance(context).getKioskThemes();
    }

    /**
     * Both the catalog id and the language id come from settings, so the category is read in the
     * kiosk's current catalog and language.
     */
    public static DBCategoryModel getCategory(Context context, int categoryId) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        int catalogId = SettingHelper.getKioskCatalogId(context);
        return instance.getCategory(catalogId, categoryId, getCatalogLanguageId(context));
    }

    public static ArrayList<DBImageModel> getCategoryBanners(Context context, int categoryId) {
        return DatabaseHelper.getInstance(context).getCategoryBanners(getCatalogId(context), categoryId);
    }

    public static ArrayList<DBImageModel> getSSCategoryBanners(Context context) {
        return DatabaseHelper.getInstance(context).getSSCategoryBanners(getCatalogId(context));
    }

    public static HashMap<Integer, ArrayList<DBProductModel>> getReferenceProducts(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getReferenceProducts(getCatalogId(context), productId);
    }

    /**
     * Catalog and language come from settings; categoryId selects the category whose products are
     * returned.
     */
    public static ArrayList<DBProductModel> getProducts(Context context, int categoryId) {
        return DatabaseHelper.getInstance(context).getProducts(getCatalogId(context), categoryId, getCatalogLanguageId(context));
    }

    /**
     * The ids are joined by getCommaSepIds; an empty or null list produces "" for the helper.
     */
    public static HashMap<Integer, DBProductModel> getProductsMap(Context context, int catalogId, ArrayList<Integer> productIds) {
        String ids = getCommaSepIds(productIds);
        return DatabaseHelper.getInstance(context).getProductsMap(catalogId, ids);
    }

    /**
     * Searches products and specifications, with scripts included only when searchScripts is true.
     */
    public static Cursor getSearchCursor(Context context, int catalogId, int categoryId, String filterValue, int limit, Object[] scriptArgs, boolean searchScripts) {
        return getSearchCursor(context, catalogId, categoryId, filterValue, limit, scriptArgs, true, true, searchScripts);
    }

    /**
     * Adds the current catalog language id from settings; the three flags choose which sources the
     * helper searches.
     */
    public static Cursor getSearchCursor(Context context, int catalogId, int categoryId, String filterValue, int limit, Object[] scriptArgs,
                                         boolean searchProducts, boolean searchSpecification, boolean searchScript) {
        return DatabaseHelper.getInstance(context).getSearchCursor(context, catalogId, getCatalogLanguageId(context), categoryId, filterValue, limit, scriptArgs, searchProducts, searchSpecification, searchScript);
    }

    public static ArrayList<DisplayModel> getSearchDisplayList(Context context, int catalogId, int categoryId, String filterValue, int limit, boolean searchScripts) {
        return DatabaseHelper.getInstance(context).getSearchDisplayList(context, catalogId, getCatalogLanguageId(context), categoryId, filterValue, limit, searchScripts);
    }

    /**
     * Fills up to limit results from three sources in priority order: direct product matches on
     * key, products found through specifications, then through scripts. Each later source is asked
     * only for the slots still free, and its products are skipped when their id is already
     * present. Example: limit 10 with 6 direct hits leaves 4; if specifications return 4 including
     * one known id, 3 are added and scripts are asked for 1.
     */
    public static ArrayList<DBProductModel> getSearchProducts(Context context, String key, int limit, int categoryId_api) {
        ArrayList<Integer> productIds = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        // product
        ArrayList<DBProductModel> searchProducts = databaseHelper.getProducts(key, categoryId_api, limit);
        // A null result becomes an empty list so the later sources can still append to it.
        if (searchProducts == null) {
            searchProducts = new ArrayList<>();
        } else {
            // Duplicate ids among the direct hits are recorded once in productIds but all remain
            // in the returned list.
            for (DBProductModel product : searchProducts) {
                if (productIds.contains(product.id)) {
                    continue;
                }
                productIds.add(product.id);
            }
        }

        // specifications
        int searchSpecificationCount = limit - (searchProducts == null ? 0 : searchProducts.size());
        if (searchSpecificationCount > 0) {
            ArrayList<DBProductModel> productsFromSpecification = databaseHelper.getProductsFromSpecification(key, categoryId_api, searchSpecificationCount);
            if (productsFromSpecification != null && !productsFromSpecification.isEmpty()) {
                for (DBProductModel productModel : productsFromSpecification) {
                    if (productModel == null) {
                        continue;
                    }
                    if (productIds.contains(productModel.id)) {
                        continue;
                    }
                    searchProducts.add(productModel);
                    if (productIds.contains(productModel.id)) {
                        continue;
                    }
                    productIds.add(productModel.id);
                }
            }
        }

        // scripts
        int scriptProductCount = limit - (searchProducts == null ? 0 : searchProducts.size());
        if (scriptProductCount > 0) {
            ArrayList<DBProductModel> productsFromScript = databaseHelper.getProductsFromScript(key, categoryId_api, scriptProductCount);
            if (productsFromScript != null && !productsFromScript.isEmpty()) {
                for (DBProductModel product : productsFromScript) {
                    if (product == null) {
                        continue;
                    }
                    if (productIds.contains(product.id)) {
                        continue;
                    }
                    searchProducts.add(product);
                    if (productIds.contains(product.id)) {
                        continue;
                    }
                    productIds.add(product.id);
                }
            }
        }

        // The id list is local to this call; clearing it does not affect the returned list.
        productIds.clear();
        return searchProducts;
    }

    /**
     * Returns the categories under category_id, read in the current catalog and language from
     * settings.
     */
    public static ArrayList<DBCategoryModel> getCategories(Context context, int category_id) {
        return DatabaseHelper.getInstance(context).getCategories(getCatalogId(context), category_id, getCatalogLanguageId(context));
    }

    public static HashMap<Integer, ArrayList<DBCategoryModel>> getReferenceCategories(Context context, int categoryId) {
        return DatabaseHelper.getInstance(context).getReferenceCategories(getCatalogId(context), categoryId);
    }

    /**
     * Passes -1, the value the public list methods here use to request all rows.
     */
    public static ArrayList<DBCategoryModel> getAllCategories(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAllCategories(catalogId, -1);
    }

    /**
     * Keyword search over categories; the caller supplies the catalog id and limit, and no
     * language id is passed.
     */
    public static ArrayList<DBCategoryModel> getCategories(Context context, String key, int catalogId, int categoryId_api, int limit) {
        return DatabaseHelper.getInstance(context).getCategories(key, catalogId, categoryId_api, limit);
    }

    /**
     * Uses the language id from settings; the private overload below lets a language be supplied.
     */
    public static DBProductModel getProduct(Context context, int productId) {
        return getProduct(context, productId, getCatalogLanguageId(context));
    }

    private static DBProductModel getProduct(Context context, int productId, int catalogLanguageId) {
        return DatabaseHelper.getInstance(context).getProduct(getCatalogId(context), productId, catalogLanguageId);
    }

    /**
     * Ids are joined into a comma-separated string before reaching the helper; an empty list gives
     * "".
     */
    public static ArrayList<DBProductModel> getProductsByIds(Context context, ArrayList<Integer> productIds) {
        String whereClause = getCommaSepIds(productIds);
        return DatabaseHelper.getInstance(context).getProductsByIds(getCatalogId(context), whereClause);
    }

    /**
     * Passes -1 as the last argument, as the other full-list reads do.
     */
    public static ArrayList<DBProductModel> getAllProducts(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAllProducts(catalogId, -1);
    }

    /**
     * Map-scoped variant with the current language; -1 here matches the full listing, while
     * isEmptyMap passes 1.
     */
    public static ArrayList<DBProductModel> getAllProducts(Context context, int catalogId, int mapId) {
        return DatabaseHelper.getInstance(context).getAllProducts(catalogId, mapId, getCatalogLanguageId(context), -1);
    }

    /**
     * The product's banners are read within the catalog currently selected in settings.
     */
    public static DBImageModel getProductFirstBanner(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductFirstBanner(getCatalogId(context), productId);
    }

    public static ArrayList<DBImageModel> getProductBanners(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductBanners(getCatalogId(context), productId);
    }

    public static DBImageModel getProductFirstImage(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductFirstImage(getCatalogId(context), productId);
    }

    public static ArrayList<DBImageModel> getProductImages(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductImages(getCatalogId(context), productId);
    }

    public static ArrayList<DBImageModel> getSSProductBanners(Context context) {
        return DatabaseHelper.getInstance(context).getSSProductBanners(getCatalogId(context));
    }

    public static DBPackageModel getPackage(Context context, int packageId) {
        return DatabaseHelper.getInstance(context).getPackage(getCatalogId(context), packageId);
    }

    /**
     * Package ids are joined into a comma-separated string for the helper; an empty list gives "".
     */
    public static HashMap<Integer, DBPackageModel> getPackagesMap(Context context, int catalogId, ArrayList<Integer> packageIds) {
        String ids = getCommaSepIds(packageIds);
        return DatabaseHelper.getInstance(context).getPackagesMap(catalogId, ids);
    }

    /**
     * Article lookup for a product and reference page, in the current catalog language.
     */
    public static HashMap<String, DBArticleModel> getArticlesMap(Context context, int productId, String referencePageId) {
        return DatabaseHelper.getInstance(context).getArticlesMap(productId, referencePageId, getCatalogLanguageId(context));
    }

    public static ArrayList<DBPackageModel> getPackages(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getPackages(getCatalogId(context), productId);
    }

    public static ArrayList<DBProductCatalogFileModel> getProductCatalogFiles(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductCatalogFiles(getCatalogId(context), productId);
    }

    public static ArrayList<DBCategoryCatalogFileModel> getCategoryCatalogFiles(Context context, int categoryId) {
        return DatabaseHelper.getInstance(context).getCategoryCatalogFiles(getCatalogId(context), categoryId);
    }

    public static ArrayList<DBSpecificationModel> getSpecifications(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getSpecifications(getCatalogId(context), productId);
    }

    /**
     * Listeners registered here are notified by every cart-changing method below that affects at
     * least one row.
     */
    public static void registerCartChangeListener(ICartChangeListener l) {
        simpleCartChangeRegister.register(l);
    }

    public static void unRegisterCartChangeListener(ICartChangeListener l) {
        simpleCartChangeRegister.unRegister(l);
    }

    /**
     * Notifies listeners with the row count the helper returns for the batch; nothing is sent when
     * that count is zero or less.
     */
    public static void insertCarts(Context context, ArrayList<DBCartModel> carts) {
        final int count = DatabaseHelper.getInstance(context).insertCarts(carts);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableInsert(count);
                }
            });
        }
    }

    /**
     * Single-row variant; listeners receive the helper's returned count through onCartTableInsert.
     */
    public static void insertCart(Context context, DBCartModel cartModel) {
        final int count = DatabaseHelper.getInstance(context).insertCart(cartModel);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableInsert(count);
                }
            });
        }
    }

    /**
     * Update notifications go to onCartTableUpdate, separate from inserts and removals, and only
     * when the helper reports a positive count.
     */
    public static void updateCart(Context context, DBCartModel cartModel) {
        final int count = DatabaseHelper.getInstance(context).updateCart(cartModel);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableUpdate(count);
                }
            });
        }
    }

    public static DBCartModel getCart(Context context, int catalogVendorId, int packageId) {
        return DatabaseHelper.getInstance(context).getCart(catalogVendorId, packageId);
    }

    /**
     * Clearing is reported as a removal, so listeners see onCartTableRemove with the number of
     * rows removed.
     */
    public static void clearCart(Context context, int catalogVendorId) {
        final int count = DatabaseHelper.getInstance(context).clearCart(catalogVendorId);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableRemove(count);
                }
            });
        }
    }

    public static ArrayList<DBCatalogFileModel> getProductFlipbookFiles(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductFlipbookFiles(productId);
    }

    /**
     * Selects the extra filter in removeCart: PACKAGE adds package_id, CATALOG_VENDOR_ID adds
     * _catalog_vendor_id, ALL keeps only the catalog_id filter.
     */
    public enum RemoveCartIdType {PACKAGE, CATALOG_VENDOR_ID, ALL}

    /**
     * catalog_id always restricts the delete; with ALL the id argument is ignored and every cart
     * row under that catalog_id goes. Example: (ctx, 7, 42, PACKAGE) deletes where catalog_id = 7
     * AND package_id = 42 and, if rows went, notifies listeners with the count.
     */
    public static void removeCart(Context context, int catalogVendorId, int id, RemoveCartIdType removeCartIdType) {
        String where = "catalog_id =?";
        String[] whereArg = new String[]{String.valueOf(catalogVendorId)};
        switch (removeCartIdType) {
            case PACKAGE: {
                where += " AND package_id =?";
                // The argument array is replaced so it matches the two placeholders in the
                // extended clause.
                whereArg = new String[]{String.valueOf(catalogVendorId), String.valueOf(id)};
                break;
            }
            case CATALOG_VENDOR_ID: {
                where += " AND _catalog_vendor_id =?";
                whereArg = new String[]{String.valueOf(catalogVendorId), String.valueOf(id)};
                break;
            }
            case ALL: {
                // no need any where condition
                break;
            }
        }

        // The delete count drives the notification, so a removal that matches nothing stays
        // silent.
        final int count = DatabaseHelper.getInstance(context).delete("cart", where, whereArg);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableRemove(count);
                }
            });
        }
    }

    /**
     * cartIds is passed to the helper unchanged, so the caller must build it in whatever form the
     * helper expects.
     */
    public static void removeCart(Context context, int catalogVendorId, String cartIds) {
        final int count = DatabaseHelper.getInstance(context).removeCart(catalogVendorId, cartIds);
        if (count > 0) {
            simpleCartChangeRegister.notifyCallback(new SimpleRegisterHelper.NotifyCallback<ICartChangeListener>() {
                @Override
                public void notifyCallback(ICartChangeListener l) {
                    l.onCartTableRemove(count);
                }
            });
        }
    }

    public static ArrayList<DBCartModel> getCarts(Context context, int catalogVendorId) {
        // Carts are read in the current catalog language from settings.
        return DatabaseHelper.getInstance(context).getCarts(catalogVendorId, getCatalogLanguageId(context));
    }

    /**
     * Package ids are joined by getCommaSepIds; the map returned is keyed as the helper builds it.
     */
    public static HashMap<Integer, DBCartModel> getCartsMapByPackageIds(Context context, int catalogVendorId, ArrayList<Integer> packageIds) {
        String ids = getCommaSepIds(packageIds);
        return DatabaseHelper.getInstance(context).getCartsMapByPackageId(catalogVendorId, ids);
    }

    public static ArrayList<DBCartModel> getCarts(Context context, int catalogVendorId, int packageId) {
        return DatabaseHelper.getInstance(context).getCarts(catalogVendorId, packageId, getCatalogLanguageId(context));
    }

    public static ArrayList<DBCartModel> getCartsByCatalogVendorId(Context context, int catalogId, int vendorId) {
        return DatabaseHelper.getInstance(context).getCartsByCatalogVendorId(catalogId, vendorId);
    }

    public static ArrayList<Integer> getCartVendorIds(Context context, int catalogVendorId, int packageId) {
        return DatabaseHelper.getInstance(context).getCartVendorIds(catalogVendorId, packageId, getCatalogLanguageId(context));
    }

    public static ArrayList<DBCartModel> getCarts(Context context, int catalogVendorId, ArrayList<Integer> packageIds) {
        String whereIds = getCommaSepIds(packageIds);
        return DatabaseHelper.getInstance(context).getCarts(catalogVendorId, whereIds);
    }

    /**
     * Only carts stored under the current catalog language are returned; rows saved under another
     * language are left out.
     */
    public static ArrayList<Integer> getCartIds(Context context, int catalogId) {
        String where = "catalog_id =? AND _catalog_language_id =?";
        String[] whereArg = new String[]{String.valueOf(catalogId), String.valueOf(getCatalogLanguageId(context))};
        return DatabaseHelper.getInstance(context)
                .getIds("cart", where, whereArg);
    }

    /**
     * Upsert keyed by catalog and key. An existing item gets the new script id and value and is
     * updated; otherwise a new item is inserted. The return value is whatever the helper's insert
     * or update returns.
     */
    public static int insertScriptStorageItem(Context context, int catalogId, int scriptId, String key, String value) {
        DBScriptStorageItemModel storageItemModel = getScriptStorageItem(context, catalogId, key);
        if (storageItemModel == null) {
            DBScriptStorageItemModel itemModel = new DBScriptStorageItemModel();
            itemModel.catalog_id = catalogId;
            itemModel.script_id = scriptId;
            itemModel.key = key;
            itemModel.value = value;
            return DatabaseHelper.getInstance(context).insertScriptStorageItem(itemModel);
        }
        // The script id is overwritten too, so the item ends up recording the last script that
        // wrote this key.
        storageItemModel.script_id = scriptId;
        storageItemModel.value = value;
        return DatabaseHelper.getInstance(context).updateScriptStorageItem(storageItemModel);
    }

    public static DBScriptStorageItemModel getScriptStorageItem(Context context, int catalogId, String key) {
        return DatabaseHelper.getInstance(context).getScriptStorageItem(catalogId, key);
    }

    /**
     * Removes the item for the key within the given catalog and returns the helper's result.
     */
    public static int removeScriptStorageItem(Context context, int catalogId, String key) {
        return DatabaseHelper.getInstance(context).removeScriptStorageItem(catalogId, key);
    }

    public static void insertKioskUptime(Context context, DBKioskUptimeModel uptime) {
        DatabaseHelper.getInstance(context).insertKioskUptime(uptime);
    }

    public static void updateKioskUptime(Context context, DBKioskUptimeModel uptime) {
        DatabaseHelper.getInstance(context).updateKioskUptime(uptime);
    }

    /**
     * Returns the count the helper reports for the batch status update.
     */
    public static int updateKioskUptimeStatus(Context context, ArrayList<DBKioskUptimeModel> kioskUptimeList) {
        return DatabaseHelper.getInstance(context).updateKioskUptimeStatus(kioskUptimeList);
    }

    /**
     * Deletes only uptime rows whose _status is "success" and returns the number of rows removed.
     */
    public static int removeKioskUptime(Context context) {
        String where = "_status =?";
        String[] whereArg = new String[]{"success"};
        return DatabaseHelper.getInstance(context)
                .delete("_kiosk_uptime", where, whereArg);
    }

    /**
     * Lists the ids of a table for one catalog; insertCatalog uses it to find which public ids are
     * already stored.
     */
    public static ArrayList<Integer> getIds(Context context, String tableName, int catalogId) {
        return DatabaseHelper.getInstance(context).getIds(tableName, catalogId);
    }

    public static ArrayList<Integer> getIds(Context context, String tableName, String selection, String[] selectionArgs) {
        return DatabaseHelper.getInstance(context).getIds(tableName, selection, selectionArgs);
    }

    /**
     * Looked up in the catalog currently selected in settings, by id here and by slug in the
     * overload below.
     */
    public static DBCatalogFileModel getCatalogFile(Context context, int catalogFileId) {
        return DatabaseHelper.getInstance(context).getCatalogFile(getCatalogId(context), catalogFileId);
    }

    public static DBCatalogFileModel getCatalogFile(Context context, String slug) {
        return DatabaseHelper.getInstance(context).getCatalogFile(getCatalogId(context), slug);
    }

    public static ArrayList<DBCatalogFileModel> getCatalogFiles(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCatalogFiles(catalogId);
    }

    public static Map<Integer, DBCatalogFileModel> getCatalogFontFiles(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCatalogFontFiles(catalogId);
    }

    /**
     * The id order in the clause follows the set's iteration order, which does not change the rows
     * matched by an IN filter.
     */
    public static ArrayList<DBCatalogFileModel> getCatalogFilesByProducts(Context context, int catalogId, Set<Integer> productIds) {
        String whereClause = getCommaSepIds(productIds);
        return DatabaseHelper.getInstance(context).getCatalogFilesByProducts(catalogId, whereClause);
    }

    /**
     * Package ids are joined into a comma-separated clause string for the helper.
     */
    public static HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByPackageIds(Context context, int catalogId, ArrayList<Integer> packageIds) {
        String whereClause = getCommaSepIds(packageIds);
        return DatabaseHelper.getInstance(context).getCatalogFilesMapByPackageIds(catalogId, whereClause);
    }

    public static HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByProductId(Context context, int catalogId, int productId) {
        return DatabaseHelper.getInstance(context).getCatalogFilesMapByProductId(catalogId, productId);
    }

    public static HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByCategoryId(Context context, int catalogId, int categoryId) {
        return DatabaseHelper.getInstance(context).getCatalogFilesMapByCategoryId(catalogId, categoryId);
    }

    public static DBVideoModel getVideo(Context context, int videoId) {
        return DatabaseHelper.getInstance(context).getVideo(getCatalogId(context), videoId);
    }

    public static ArrayList<DBVideoModel> getVideos(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getVideos(catalogId);
    }

    public static ArrayList<DBVideoModel> getProductVideos(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductVideos(getCatalogId(context), productId, -1);
    }

    public static ArrayList<DBVideoModel> getVideosByCategoryId(Context context, int categoryId) {
        return DatabaseHelper.getInstance(context).getVideosByCategoryId(getCatalogId(context), categoryId);
    }

    public static ArrayList<DBProductModel> getFeaturedProducts(Context context, int catalogId, int limit) {
        return DatabaseHelper.getInstance(context).getFeaturedProducts(catalogId, limit);
    }

    /**
     * Inserts without a delete of its own; stale catalog files were removed by deleteCatalogData
     * before this runs.
     */
    private static void insertCatalogFiles(Context context, ArrayList<ServerCatalogFileModel> catalogFiles) {
        if (catalogFiles == null) {
            return;
        }
        ArrayList<DBCatalogFileModel> dbCatalogFiles = new ArrayList<>();
        for (ServerCatalogFileModel catalogFile : catalogFiles) {
            if (catalogFile == null) {
                continue;
            }
            dbCatalogFiles.add(catalogFile.getDBModel());
        }
        DatabaseHelper.getInstance(context).insertCatalogFiles(dbCatalogFiles);
    }

    /**
     * Null elements are skipped; an empty list still reaches the helper as an empty batch.
     */
    private static void insertVideos(Context context, ArrayList<ServerVideoModel> videos) {
        if (videos == null) {
            return;
        }
        ArrayList<DBVideoModel> dbVideos = new ArrayList<>();
        for (ServerVideoModel video : videos) {
            if (video == null) {
                continue;
            }
            dbVideos.add(video.getDBModel());
        }
        DatabaseHelper.getInstance(context).insertVideos(dbVideos);
    }

    /**
     * Same conversion as videos; scripts dropped from the public list were deleted earlier by
     * deleteCatalogData.
     */
    private static void insertScripts(Context context, ArrayList<ServerScriptModel> scripts) {
        if (scripts == null) {
            return;
        }
        ArrayList<DBScriptModel> dbScripts = new ArrayList<>();
        for (ServerScriptModel script : scripts) {
            if (script == null) {
                continue;
            }
            dbScripts.add(script.getDBModel());
        }
        DatabaseHelper.getInstance(context).insertScripts(dbScripts);
    }

    /**
     * For each form, cleanForms is called first, then its assets and asset types are collected.
     * Pages and questions come from the form's version rather than the form itself, so a form with
     * no version or no page versions contributes only its row and assets. All five lists are
     * inserted after the loop.
     */
    private static void insertForms(Context context, ArrayList<ServerFormModel> forms) {
        if (forms == null) {
            return;
        }
        ArrayList<DBFormModel> dbForms = new ArrayList<>();
        ArrayList<DBFormPageModel> dbFormPages = new ArrayList<>();
        ArrayList<DBFormQuestionModel> dbFormQuestions = new ArrayList<>();
        ArrayList<DBFormAssetModel> dbFormAssets = new ArrayList<>();
        ArrayList<DBTypeModel> dbFormAssetTypes = new ArrayList<>();
        for (ServerFormModel form : forms) {
            if (form == null) {
                continue;
            }
            cleanForms(context, form.id);
            dbForms.add(form.getDBModel());
            // form assets
            if (form.form_assets != null && !form.form_assets.isEmpty()) {
                for (ServerFormAssetModel formAsset : form.form_assets) {
                    if (formAsset == null) {
                        continue;
                    }
                    DBFormAssetModel assetModel = formAsset.getDBModel();
                    // A null asset model is dropped, but its type is still collected when present.
                    if (assetModel != null) {
                        dbFormAssets.add(assetModel);
                    }
                    ServerTypeModel formAssetType = formAsset.form_asset_type;
                    if (formAssetType != null) {
                        dbFormAssetTypes.add(formAssetType.getDBModel());
                    }
                }
            }
            // This continue skips only pages and questions; the form and its assets were already
            // added.
            if (form.form_version == null || form.form_version.form_page_versions == null) {
                continue;
            }
            for (ServerFormPageVersionModel formPageVersion : form.form_version.form_page_versions) {
                if (formPageVersion == null) {
                    continue;
                }
                dbFormPages.add(formPageVersion.getDBModel());
                if (formPageVersion.form_question_versions == null) {
                    continue;
                }
                for (ServerFormQuestionVersionModel formQuestionVersion : formPageVersion.form_question_versions) {
                    if (formQuestionVersion == null) {
                        continue;
                    }
                    dbFormQuestions.add(formQuestionVersion.getDBModel());
                }
            }
        }
        DatabaseHelper.getInstance(context).insertForms(dbForms);
        DatabaseHelper.getInstance(context).insertFormPages(dbFormPages);
        DatabaseHelper.getInstance(context).insertFormQuestions(dbFormQuestions);
        DatabaseHelper.getInstance(context).insertFormAssets(dbFormAssets);
        DatabaseHelper.getInstance(context).insertFormAssetTypes(dbFormAssetTypes);
    }

    /**
     * Wraps the single currency in a one-element list for the helper's batch insert; no existing
     * currency rows are deleted first.
     */
    private static void insertCurrency(Context context, ServerCurrencyModel currency, int catalogId) {
        if (currency == null) {
            return;
        }
        ArrayList<DBCurrencyModel> dbCurrencies = new ArrayList<>();
        DBCurrencyModel dbCurrency = currency.getDBModel();
        dbCurrencies.add(dbCurrency);
        DatabaseHelper.getInstance(context).insertCurrencies(dbCurrencies);
    }

    /**
     * A null list keeps the stored images; an empty list deletes the catalog's images and inserts
     * nothing.
     */
    private static void insertAssetImages(Context context, ArrayList<ServerAssetImage> assetImages, int catalogId) {
        if (assetImages == null) {
            return;
        }
        String where = "id > 0 AND catalog_id =?";
        DatabaseHelper.getInstance(context)
                .delete("asset_images",
                        where, new String[]{String.valueOf(catalogId)});

        if (assetImages.isEmpty()) {
            return;
        }
        ArrayList<DBAssetImage> dbAssetImages = new ArrayList<>();
        for (ServerAssetImage assetImage : assetImages) {
            DBAssetImage dbAssetImage = assetImage.getDBModel();
            dbAssetImages.add(dbAssetImage);
        }
        DatabaseHelper.getInstance(context).insertAssetImages(dbAssetImages);
    }

    public static void insertCommand(Context context, DBCommandModel command) {
        DatabaseHelper.getInstance(context).insertCommand(command);
    }

    public static int clearCommandsQueue(Context context) {
        return DatabaseHelper.getInstance(context).clearCommandsQueue();
    }

    /**
     * A null or empty array returns 0 without touching the database; otherwise the ids are inlined
     * into an IN clause and the deleted row count is returned.
     */
    public static int removeCommands(Context context, int[] commandIds) {
        String ids = getCommaSepIds(commandIds);
        if (!TextUtils.isEmpty(ids)) {
            String where = "id IN (" + ids + ")";
            return DatabaseHelper.getInstance(context)
                    .delete("_commands_queue", where);
        }
        return 0;
    }

    public static void updateCommandStatus(Context context, int commandId, String commandStatus) {
        DatabaseHelper.getInstance(context).updateCommandStatus(commandId, commandStatus);
    }

    public static DBCommandModel getCommand(Context context, int commandId) {
        return DatabaseHelper.getInstance(context).getCommand(commandId);
    }

    public static DBCommandModel getTopCommand(Context context) {
        return DatabaseHelper.getInstance(context).getTopCommand();
    }

    public static DBCommandModel getNextCommand(Context context, String fromCommandType) {
        return DatabaseHelper.getInstance(context).getNextCommand(fromCommandType);
    }

    /**
     * An empty trigger string is passed, and -1 as the last argument, as the full-list reads here
     * do.
     */
    public static ArrayList<DBCommandModel> getCommandsQueue(Context context) {
        return getCommandsQueue(context, "");
    }

    public static ArrayList<DBCommandModel> getCommandsQueue(Context context, String triggerFrom) {
        return DatabaseHelper.getInstance(context).getCommandsQueue(triggerFrom, -1);
    }

    /**
     * Reverse lookup through the video pivots, in the current catalog from settings.
     */
    public static ArrayList<DBProductModel> getVideoProducts(Context context, int videoId) {
        return DatabaseHelper.getInstance(context).getVideoProducts(getCatalogId(context), videoId);
    }

    public static ArrayList<DBCategoryModel> getVideoCategories(Context context, int videoId) {
        return DatabaseHelper.getInstance(context).getVideoCategories(getCatalogId(context), videoId);
    }

    public static DBResourceModel getResource(Context context, int resourceId) {
        return DatabaseHelper.getInstance(context).getResource(getCatalogId(context), resourceId);
    }

    /**
     * -1 asks for all resources; getFirstResource below passes 1 and reads the first element.
     */
    public static ArrayList<DBResourceModel> getResources(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getResources(getCatalogId(context), productId, -1);
    }

    /**
     * Returns null both when the helper returns null and when no resource exists.
     */
    public static DBResourceModel getFirstResource(Context context, int productId) {
        ArrayList<DBResourceModel> resources = DatabaseHelper.getInstance(context).getResources(getCatalogId(context), productId, 1);
        if (resources == null || resources.isEmpty()) {
            return null;
        }
        return resources.get(0);
    }

    public static DBResourceTypeModel getResourceType(Context context, int resourceTypeId) {
        return DatabaseHelper.getInstance(context).getResourceType(resourceTypeId);
    }

    public static HashMap<Integer, DBResourceTypeModel> getResourceTypes(Context context) {
        return DatabaseHelper.getInstance(context).getResourceTypes();
    }

    /**
     * Reads permissions for the given catalog, as written by insertPermissions.
     */
    public static ArrayList<DBTypeModel> getPermissions(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getPermissions(catalogId);
    }

    public static DBCloudFileModel getCloudFile(Context context, int catalogId, String slug) {
        return DatabaseHelper.getInstance(context).getCloudFile(catalogId, slug);
    }

    public static HashMap<Integer, DBTypeModel> getMapConnectorTypes(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMapConnectorTypes(catalogId);
    }

    public static HashMap<Integer, DBMapConnectorModel> getMapConnectors(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMapConnectors(catalogId);
    }

    public static HashMap<Integer, ArrayList<DBMapConnectorPointModel>> getAllMapConnectorPoints(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAllMapConnectorPoints(catalogId);
    }

    /**
     * Facility lookup in the current catalog from settings; the list and map variants below take
     * the catalog id from the caller.
     */
    public static DBMapFacilityModel getFacility(Context context, int facilityId) {
        return DatabaseHelper.getInstance(context).getFacility(getCatalogId(context), facilityId);
    }

    public static ArrayList<DBMapFacilityModel> getFacilities(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getFacilities(catalogId);
    }

    public static HashMap<Integer, DBMapFacilityModel> getMapFacilities(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMapFacilities(catalogId);
    }

    public static HashMap<Integer, ArrayList<DBMapFacilityPointModel>> getMapFacilityPoints(Context context, int catalogId, int mapId) {
        return DatabaseHelper.getInstance(context).getMapFacilityPoints(catalogId, mapId);
    }

    public static HashMap<Integer, ArrayList<DBMapFacilityPointModel>> getMapFacilityPoints(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMapFacilityPoints(catalogId);
    }

    public static ArrayList<DBMapFacilityPointModel> getFacilityPoints(Context context, int catalogId, int mapFacilityId) {
        return DatabaseHelper.getInstance(context).getFacilityPoints(catalogId, mapFacilityId);
    }

    public static DBMapFacilityPointModel getFacilityPoint(Context context, int pointId) {
        return DatabaseHelper.getInstance(context).getFacilityPoint(getCatalogId(context), pointId);
    }

    /**
     * Changes the state of a video within the current catalog from settings.
     */
    public static void setVideoState(Context context, int videoId, int state) {
        DatabaseHelper.getInstance(context).setVideoState(getCatalogId(context), videoId, state);
    }

    public static DBCurrencyModel getCurrency(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCurrency(catalogId);
    }

    public static ArrayList<DBKioskFlashBannerModel> getKioskFlashBanners(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getKioskFlashBanners(catalogId);
    }

    public static HashMap<Integer, DBTypeModel> getKioskFlashBannerTypes(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getKioskFlashBannerTypes(catalogId);
    }

    public static ArrayList<DBKioskFloatingButton> getKioskFloatingButtons(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getKioskFloatingButtons(catalogId);
    }

    public static ArrayList<DBAssetImage> getAssetImages(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImages(catalogId);
    }

    /**
     * Each single-icon getter asks the helper for the asset image under one fixed AssetImageSlug
     * of the given catalog; getAssetImage lets the caller choose the slug.
     */
    public static DBAssetImage getKioskHomeIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_HOME_ICON);
    }

    public static DBAssetImage getKioskOrderReceiptLogo(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_ORDER_RECEIPT_LOGO);
    }

    public static DBAssetImage getKioskFootStepIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_FOOT_STEP_ICON);
    }

    public static DBAssetImage getKioskMapPinIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_MAP_PIN_ICON);
    }

    public static DBAssetImage getKioskMapActivePinIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_MAP_PIN_ACTIVE_ICON);
    }

    public static DBAssetImage getKioskMapInactivePinIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_MAP_PIN_INACTIVE_ICON);
    }

    public static DBAssetImage getKioskCartIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_CART_ICON);
    }

    public static DBAssetImage getKioskCartBG(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_CART_BG);
    }

    public static DBAssetImage getKioskOrderBG(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_ORDER_BG);
    }

    public static DBAssetImage getAssetImage(Context context, int catalogId, AssetImageSlug assetImageSlug) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, assetImageSlug);
    }

    public static DBAssetImage getKioskSearchIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.KIOSK_SEARCH_ICON);
    }

    public static DBAssetImage getMapHomeIcon(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImage(catalogId, AssetImageSlug.MAP_HOME_ICON);
    }

    /**
     * These list getters return every asset image of the catalog under one slug, as stored by
     * insertAssetImages.
     */
    public static ArrayList<DBAssetImage> getKioskFlashBannerImages(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImages(catalogId, AssetImageSlug.KIOSK_FLASH_BANNER);
    }

    public static ArrayList<DBAssetImage> getKioskHomeBannerImages(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImages(catalogId, AssetImageSlug.KIOSK_HOME_BANNER);
    }

    public static ArrayList<DBAssetImage> getKioskScreenBannerImages(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAssetImages(catalogId, AssetImageSlug.KIOSK_SCREEN_BANNER);
    }

    /**
     * Recently viewed products come from the view times that updateProductRecentView stores.
     */
    public static ArrayList<DBProductModel> getRecentViewProducts(Context context, int catalogId, int limit) {
        return DatabaseHelper.getInstance(context).getRecentViewProducts(catalogId, limit);
    }

    /**
     * The dateTime string is stored as given; callers choose its format.
     */
    public static void updateProductRecentView(Context context, int productId, String dateTime) {
        DatabaseHelper.getInstance(context).updateProductRecentView(productId, dateTime);
    }

    public static HashMap<Integer, DBMapPointModel> getAllMapPoints(Context context, int catalogId){
        return DatabaseHelper.getInstance(context).getAllMapPoints(catalogId);
    }
    /**
     * Points of one map within the current catalog from settings; getAllMapPoints returns those of
     * a whole catalog.
     */
    public static HashMap<Integer, DBMapPointModel> getMapPoints(Context context, int mapId) {
        return DatabaseHelper.getInstance(context).getMapPoints(getCatalogId(context), mapId);
    }

    public static ArrayList<DBMapTrackModel> getAllMapTracks(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getAllMapTracks(catalogId);
    }

    /**
     * Only the map id is passed to the helper; no catalog id is added here, unlike getMapPoints.
     */
    public static ArrayList<DBMapTrackModel> getMapTracks(Context context, int mapId) {
        return DatabaseHelper.getInstance(context).getMapTracks(mapId);
    }

    public static DBMapModel getMap(Context context, int mapId) {
        return DatabaseHelper.getInstance(context).getMap(getCatalogId(context), mapId);
    }

    public static DBMapPointModel getMapPoint(Context context, int mapPointId) {
        return DatabaseHelper.getInstance(context).getMapPoint(getCatalogId(context), mapPointId);
    }

    /**
     * Finds the map holding a point, within the current catalog from settings.
     */
    public static DBMapModel getMapByPointId(Context context, int mapPointId) {
        return DatabaseHelper.getInstance(context).getMapByPointId(getCatalogId(context), mapPointId);
    }

    public static ArrayList<DBMapModel> getMaps(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMaps(catalogId);
    }

    public static void removeCloudFile(Context context, int catalogId, String slug) {
        DatabaseHelper.getInstance(context).removeCloudFile(catalogId, slug);
    }

    public static void removeCloudFiles(Context context, int catalogId) {
        DatabaseHelper.getInstance(context).removeCloudFiles(catalogId);
    }

    /**
     * The response is removed within the current catalog from settings.
     */
    public static void removeFormResponse(Context context, int formResponseId) {
        DatabaseHelper.getInstance(context).removeFormResponse(getCatalogId(context), formResponseId);
    }

    public static DBFormResponseModel getLastFormResponse(Context context, int formId) {
        return DatabaseHelper.getInstance(context).getLastFormResponse(formId);
    }

    public static ArrayList<DBFormResponseModel> getPendingFormResponses(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getPendingFormResponses(catalogId);
    }

    public static int removeScriptResponse(Context context, int scriptResponseId) {
        return DatabaseHelper.getInstance(context).removeScriptResponse(getCatalogId(context), scriptResponseId);
    }

    public static int removeScriptLog(Context context, int scriptLogId) {
        return DatabaseHelper.getInstance(context).removeScriptLog(getCatalogId(context), scriptLogId);
    }

    public static void removeOrderPrintStatusResponse(Context context, int orderPrintStatusResponseId) {
        DatabaseHelper.getInstance(context).removeOrderPrintStatusResponse(getCatalogId(context), orderPrintStatusResponseId);
    }

    public static DBScriptResponseModel getScriptResponse(Context context, int catalogId, int scriptId, String uuid, String triggerVendor) {
        return DatabaseHelper.getInstance(context).getScriptResponse(catalogId, scriptId, uuid, triggerVendor);
    }

    /**
     * Action ids are joined into a comma-separated string before the helper filters pending
     * responses with them.
     */
    public static ArrayList<DBScriptResponseModel> getPendingScriptResponses(Context context, int catalogId, int scriptId, ArrayList<Integer> actionIds) {
        String actionIdsStr = getCommaSepIds(actionIds);
        return DatabaseHelper.getInstance(context).getPendingScriptResponses(catalogId, scriptId, actionIdsStr);
    }

    public static ArrayList<Integer> getScriptLogScriptIds(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getScriptLogScriptIds(catalogId);
    }

    public static DBScriptLogModel getScriptLog(Context context, int catalogId, int scriptId, String uuid, String triggerVendor) {
        return DatabaseHelper.getInstance(context).getScriptLog(catalogId, scriptId, uuid, triggerVendor);
    }

    /**
     * Same id joining as getPendingScriptResponses, for script logs.
     */
    public static ArrayList<DBScriptLogModel> getPendingScriptLogs(Context context, int catalogId, int scriptId, ArrayList<Integer> actionIds) {
        String actionIdsStr = getCommaSepIds(actionIds);
        return DatabaseHelper.getInstance(context).getPendingScriptLogs(catalogId, scriptId, actionIdsStr);
    }

    public static ArrayList<DBOrderPrintStatusResponseModel> getPendingOrderPrintStatusResponses(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getPendingOrderPrintStatusResponses(catalogId);
    }

    public static DBFormModel getForm(Context context, int formId) {
        int catalogId = getCatalogId(context);
        return DatabaseHelper.getInstance(context).getForm(catalogId, formId);
    }

    public static ArrayList<DBFormModel> getProductForms(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductForms(getCatalogId(context), productId, -1);
    }

    public static ArrayList<DBScriptModel> getProductScripts(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductScripts(getCatalogId(context), productId, -1);
    }

    /**
     * Delegates to the helper's own first-script query, while forms and videos below take the
     * first element of a list read with 1.
     */
    public static DBScriptModel getProductFirstScript(Context context, int productId) {
        return DatabaseHelper.getInstance(context).getProductFirstScript(getCatalogId(context), productId);
    }

    public static DBScriptModel getScript(Context context, int scriptId) {
        return DatabaseHelper.getInstance(context).getScript(getCatalogId(context), scriptId);
    }

    public static DBScriptModel getScript(Context context, String slug) {
        return DatabaseHelper.getInstance(context).getScript(getCatalogId(context), slug);
    }

    /**
     * Reads with 1 as the last argument and returns the first form, or null when there is none.
     */
    public static DBFormModel getProductFirstForm(Context context, int productId) {
        ArrayList<DBFormModel> productForms = DatabaseHelper.getInstance(context).getProductForms(getCatalogId(context), productId, 1);
        if (productForms == null || productForms.isEmpty()) {
            return null;
        }
        return productForms.get(0);
    }

    /**
     * Same first-element pattern as getProductFirstForm, for videos.
     */
    public static DBVideoModel getProductFirstVideo(Context context, int productId) {
        ArrayList<DBVideoModel> productVideos = DatabaseHelper.getInstance(context).getProductVideos(getCatalogId(context), productId, 1);
        if (productVideos == null || productVideos.isEmpty()) {
            return null;
        }
        return productVideos.get(0);
    }

    /**
     * Pages and questions are read within the current catalog, so a form id from another catalog
     * returns nothing here.
     */
    public static ArrayList<DBFormPageModel> getFormPages(Context context, int formId) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getFormPages(catalogId, formId);
    }

    public static HashMap<Integer, ArrayList<DBFormQuestionModel>> getFormQuestions(Context context, int formId) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getFormQuestions(catalogId, formId);
    }

    public static HashMap<Integer, DBTypeModel> getFormQuestionTypes(Context context) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getFormQuestionTypes(catalogId);
    }

    public static HashMap<Integer, ArrayList<DBFormAssetModel>> getAllFormAssets(Context context, int catalogId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getAllFormAssets(catalogId);
    }

    public static HashMap<Integer, ArrayList<DBFormAssetModel>> getFormAssets(Context context, int formId) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getFormAssets(catalogId, formId);
    }

    public static HashMap<String, DBTypeModel> getFormAssetTypes(Context context) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getFormAssetTypes(catalogId);
    }

    public static ArrayList<DBReferenceGroupModel> getReferenceGroups(Context context) {
        int catalogId = getCatalogId(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getReferenceGroups(catalogId);
    }

    /**
     * Defaults filterCurrentTime to true; the overload below lets callers pass false.
     */
    public static DBKioskScreensaverModel getKioskScreensaver(Context context, int catalogId, int kioskScreensaverId) {
        return getKioskScreensaver(context, catalogId, kioskScreensaverId, true);
    }

    public static DBKioskScreensaverModel getKioskScreensaver(Context context, int catalogId, int kioskScreensaverId, boolean filterCurrentTime) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getKioskScreensaver(catalogId, kioskScreensaverId, filterCurrentTime);
    }

    /**
     * Same default of true for filterCurrentTime when reading boxes.
     */
    public static ArrayList<DBKioskScreensaverBoxModel> getKioskScreensaverBoxes(Context context, int catalogId, int kioskScreensaverId) {
        return getKioskScreensaverBoxes(context, catalogId, kioskScreensaverId, true);
    }

    public static ArrayList<DBKioskScreensaverBoxModel> getKioskScreensaverBoxes(Context context, int catalogId, int kioskScreensaverId, boolean filterCurrentTime) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getKioskScreensaverBoxes(catalogId, kioskScreensaverId, filterCurrentTime);
    }

    /**
     * Always passes true as the helper's third argument; getMapCatalogLanguages does the same.
     */
    public static DBCatalogLanguageModel getCatalogLanguage(Context context, int catalogId, int catalogLanguageId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getCatalogLanguage(catalogId, catalogLanguageId, true);
    }

    public static Map<Integer, DBCatalogVendorModel> getMapCatalogVendors(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getMapCatalogVendors(catalogId);
    }

    public static ArrayList<DBCatalogVendorModel> getCatalogVendors(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCatalogVendors(catalogId);
    }

    public static DBCatalogVendorModel getCatalogVendor(Context context, int catalogId, int catalogVendorId) {
        return DatabaseHelper.getInstance(context).getCatalogVendor(catalogId, catalogVendorId);
    }

    public static Map<Integer, DBCatalogLanguageModel> getMapCatalogLanguages(Context context, int catalogId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getMapCatalogLanguages(catalogId, true);
    }

    public static DBKioskUptimeModel getKioskUptime(Context context) {
        DatabaseHelper instance = DatabaseHelper.getInstance(context);
        return instance.getKioskUptime();
    }

    public static ArrayList<DBKioskUptimeModel> getKioskUptimeList(Context context, int type, boolean lastRow, String orderSelector) {
        return DatabaseHelper.getInstance(context).getKioskUptimeList(type, lastRow, orderSelector);
    }

    /**
     * Deletes uptime rows through the helper's overload that takes a table name and the type
     * value.
     */
    public static int clearKioskUptime(Context context, int type) {
        return DatabaseHelper.getInstance(context).delete("_kiosk_uptime", type);
    }

    /**
     * Pin-mapped products of a map, read in the current catalog language from settings.
     */
    public static ArrayList<DBProductModel> getPinMappedProducts(Context context, int catalogId, int mapId) {
        return DatabaseHelper.getInstance(context).getPinMappedProducts(catalogId, mapId, getCatalogLanguageId(context));
    }

    public static ArrayList<DBMapFacilityPointModel> getPinMappedFacilityPoints(Context context, int catalogId, int facilityId) {
        return DatabaseHelper.getInstance(context).getPinMappedFacilityPoints(catalogId, facilityId);
    }

    /**
     * Returns the web asset with this slug in the given catalog, as stored by
     * insertCatalogWebAssets or insertCatalogWebAsset.
     */
    public static DBWebAssetModel getCatalogWebAsset(Context context, int catalogId, String slug) {
        return DatabaseHelper.getInstance(context).getCatalogWebAsset(catalogId, slug);
    }

    public static ArrayList<DBWebAssetModel> getCatalogWebAssets(Context context, int catalogId) {
        return DatabaseHelper.getInstance(context).getCatalogWebAssets(catalogId);
    }
}
