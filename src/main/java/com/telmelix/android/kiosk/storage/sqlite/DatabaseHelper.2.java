package com.telmelix.android.kiosk.storage.sqlite;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBArticleModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;

import java.util.ArrayList;

/**
 * Bulk inserts for the catalog tables. Each method hands BatchInsertionHelper four things: a table
 * name, an ordered column list, a binder that adds one value per column in that same order, and
 * the caller's list as the rows.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertCategories(final ArrayList<DBCategoryModel> categoryArrayList) {
        int inserted = 0;
        // A null list skips the database entirely, because getWritableDatabase() is only called
        // inside this check. The method then returns 0 and logs "Added [0/0]".
        if (categoryArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryModel>() {

                @Override
                public String getTableName() {
                    return "categories";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_base_category_id",
                            "_catalog_language_id",
                            "parent_category_id",
                            "title",
                            "item_description",
                            "hash_id",
                            "rank",
                            "theme",
                            "_headings",
                            "video_link",
                            "logo_uri",
                            "logo_ext",
                            "color_logo_left",
                            "color_logo_right",
                            "color_logo_top",
                            "color_logo_bottom",
                            "logo_metadata",
                            "default_logo_uri",
                            "default_logo_ext",
                            "color_default_logo_left",
                            "color_default_logo_right",
                            "color_default_logo_top",
                            "color_default_logo_bottom",
                            "default_logo_metadata",
                            "hq_image_sync",
                            "updated_at",
                            "_is_searchable",
                            "_is_background",
                            "_favicon",
                            "_floating_button_logo",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryModel melaModel) {
                    // Values are added in exactly the order of getColumns(), one per column, 33 in
                    // all. Each BindData carries only a value and no column name, so moving,
                    // adding or dropping a line here without the same change to the column array
                    // shifts every later value into the wrong column.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    // base_id goes to _base_category_id; the field and column names differ here
                    // too.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.base_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.parent_category_id));
                    // Title and description are read through getTitle() and getDescription() here.
                    // The products table reads its title and item_description fields directly.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.getTitle()));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.getDescription()));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.theme));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.headings));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.video_link));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hq_image_sync));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.updated_at));
                    // The boolean is stored as the long 1 or 0, so readers of _is_searchable must
                    // compare against these integers.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_searchable ? (long) 1 : (long) 0));
                    // category_background is written to _is_background. Several model fields and
                    // column names differ in this way, so values are matched to columns by
                    // position, never by name.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_background));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_favicon));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_floating_button_logo));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBCategoryModel> getRows() {
                    // Returns the caller's own list, not a copy, so the rows written are whatever
                    // that list holds when insertBatch reads it.
                    return categoryArrayList;
                }

            });
        }

        // Logs the count from insertBatch against the number of rows offered. For example, 50 rows
        // offered with 48 reported gives "Added [48/50]".
        LogUtils.d("DatabaseHelper", "insertCategories", "Added [" + inserted + "/" + (categoryArrayList != null ? categoryArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null. A null list never
     * opens the database.
     */
    public int insertProducts(final ArrayList<DBProductModel> productArrayList) {
        int inserted = 0;
        if (productArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBProductModel>() {

                @Override
                public String getTableName() {
                    return "products";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_base_product_id",
                            "_catalog_language_id",
                            "title",
                            "item_description",
                            "hash_id",
                            "rank",
                            "theme",
                            "video_link",
                            "_headings",
                            "logo_uri",
                            "logo_ext",
                            "color_logo_left",
                            "color_logo_right",
                            "color_logo_top",
                            "color_logo_bottom",
                            "logo_metadata",
                            "default_logo_uri",
                            "default_logo_ext",
                            "color_default_logo_left",
                            "color_default_logo_right",
                            "color_default_logo_top",
                            "color_default_logo_bottom",
                            "default_logo_metadata",
                            "updated_at",
                            "created_at",
                            "featured_rank",
                            "_data_sets",
                            "_search_keywords",
                            "_map_point_id",
                            "_map_facility_id",
                            "_product_mode",
                            "_is_searchable",
                            "_is_background",
                            "_favicon",
                            "_floating_button_logo",
                            "_flipbook_file_id",
                            "_catalog_vendor_id",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBProductModel melaModel) {
                    // Same rule as for categories: 40 values in the order of getColumns(). Here
                    // video_link comes before _headings, the reverse of the categories layout, so
                    // bind lines cannot be copied between the two methods unchanged.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.base_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.item_description));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.theme));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.video_link));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.headings));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.updated_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.created_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.featured_rank));
                    // datasets goes to _data_sets; the position in the column list decides this,
                    // not the name.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.datasets));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.search_keywords));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.map_point_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.map_facility_id));
                    // mode goes to _product_mode.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.mode));
                    // Stored as 1 or 0 in _is_searchable, the same encoding the categories table
                    // uses.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_searchable ? (long) 1 : (long) 0));
                    // product_background is written to _is_background, the same column name the
                    // categories table uses.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_background));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_favicon));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_floating_button_logo));
                    // flipbook_catalog_file_id goes to _flipbook_file_id.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.flipbook_catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBProductModel> getRows() {
                    return productArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertProducts", "Added [" + inserted + "/" + (productArrayList != null ? productArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertPackages(final ArrayList<DBPackageModel> packageArrayList) {
        int inserted = 0;
        if (packageArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBPackageModel>() {

                @Override
                public String getTableName() {
                    return "packages";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_catalog_language_id",
                            "product_id",
                            "title",
                            "price",
                            "hash_id",
                            "rank",
                            "_logo_catalog_file_id",
                            "derived_min_quantity",
                            "derived_max_quantity",
                            "_derived_stock_quantity",
                            "_catalog_vendor_id",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBPackageModel melaModel) {
                    // 14 values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.price));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_min_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_max_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_stock_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBPackageModel> getRows() {
                    return packageArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertPackages", "Added [" + inserted + "/" + (packageArrayList != null ? packageArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertArticles(final ArrayList<DBArticleModel> articleModelArrayList) {
        int inserted = 0;
        if (articleModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBArticleModel>() {

                @Override
                public String getTableName() {
                    return "_package_articles";
                }

                @Override
                public String[] getColumns() {
                    // No id column is written for this table. Each row carries only the catalog,
                    // language, product and package ids plus the article value.
                    return new String[]{
                            "catalog_id",
                            "_catalog_language_id",
                            "product_id",
                            "package_id",
                            "_article"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBArticleModel melaModel) {
                    // Five values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.package_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.article));
                }

                @Override
                public ArrayList<DBArticleModel> getRows() {
                    return articleModelArrayList;
                }

            });
        }

        // The log tag is "insertPackageArticles", not the method name, so look for that name in
        // the logs.
        LogUtils.d("DatabaseHelper", "insertPackageArticles", "Added [" + inserted + "/" + (articleModelArrayList != null ? articleModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertProductCatalogFiles(final ArrayList<DBProductCatalogFileModel> productCatalogFileModelArrayList) {
        int inserted = 0;
        if (productCatalogFileModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBProductCatalogFileModel>() {

                @Override
                public String getTableName() {
                    return "_product_catalog_file";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "product_id",
                            "_catalog_file_id",
                            "rank",
                            "_is_enable",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBProductCatalogFileModel melaModel) {
                    // Seven values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    // is_enabled is stored in _is_enable as 1L or 0L. The column name has no
                    // trailing "d", unlike the field.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_enabled ? 1L : 0L));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBProductCatalogFileModel> getRows() {
                    return productCatalogFileModelArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertProductCatalogFiles", "Added [" + inserted + "/" + (productCatalogFileModelArrayList != null ? productCatalogFileModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertCategoryCatalogFiles(final ArrayList<DBCategoryCatalogFileModel> categoryCatalogFileModelArrayList) {
        int inserted = 0;
        if (categoryCatalogFileModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryCatalogFileModel>() {

                @Override
                public String getTableName() {
                    return "_category_catalog_file";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "category_id",
                            "_catalog_file_id",
                            "rank",
                            "_is_enable",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryCatalogFileModel melaModel) {
                    // Seven values, in the order of getColumns(). The layout is the same as for
                    // product catalog files except that category_id takes the place of product_id.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    // Same 1L/0L encoding into _is_enable as for product catalog files.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_enabled ? 1L : 0L));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBCategoryCatalogFileModel> getRows() {
                    return categoryCatalogFileModelArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertCategoryCatalogFiles", "Added [" + inserted + "/" + (categoryCatalogFileModelArrayList != null ? categoryCatalogFileModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertSpecifications(final ArrayList<DBSpecificationModel> specificationArrayList) {
        int inserted = 0;
        if (specificationArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBSpecificationModel>() {

                @Override
                public String getTableName() {
                    return "specifications";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "product_id",
                            "title",
                            "specification",
                            "rank"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBSpecificationModel melaModel) {
                    // Six values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.specification));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                }

                @Override
                public ArrayList<DBSpecificationModel> getRows() {
                    return specificationArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertSpecifications", "Added [" + inserted + "/" + (specificationArrayList != null ? specificationArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Writes image rows into the table named by the caller. hasTitle must match that table's
     * layout, because it controls both the column list and the values bound for each row.
     */
    private int insertImages(final String table, final ArrayList<DBImageModel> imageArrayList, final boolean hasTitle) {
        int inserted = 0;
        if (imageArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBImageModel>() {

                @Override
                public String getTableName() {
                    // The name is passed through exactly as the caller gave it.
                    return table;
                }

                @Override
                public String[] getColumns() {
                    // hasTitle selects the column layout: 15 columns with title, 14 without. The
                    // target table must have a title column whenever this is true, or the insert
                    // names a column that does not exist.
                    if (hasTitle) {
                        return new String[]{
                                "id",
                                "catalog_id",
                                "owner_id",
                                "title",
                                "uri",
                                "ext",
                                "color_left",
                                "color_right",
                                "color_top",
                                "color_bottom",
                                "original_file_name",
                                "checksum_sha256",
                                "_metadata",
                                "_byte",
                                "rank"
                        };
                    }
                    return new String[]{
                            "id",
                            "catalog_id",
                            "owner_id",
                            "uri",
                            "ext",
                            "color_left",
                            "color_right",
                            "color_top",
                            "color_bottom",
                            "original_file_name",
                            "checksum_sha256",
                            "_metadata",
                            "_byte",
                            "rank"
                    };
                }

                @Override
                public void
                addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBImageModel melaModel) {
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.owner_id));
                    // title is bound only when hasTitle is true, matching the 15-column layout.
                    // Without it the list has 14 columns and every value after owner_id moves up
                    // one slot, so this check and the one in getColumns() must always change
                    // together.
                    if (hasTitle) {
                        bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    }
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.original_file_name));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel._byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                }

                @Override
                public ArrayList<DBImageModel> getRows() {
                    return imageArrayList;
                }

            });
        }

        // The table name is appended because every image table logs under the same "insertImages"
        // tag, so this suffix is the only way to tell the entries apart.
        LogUtils.d("DatabaseHelper", "insertImages", "Added [" + inserted + "/" + (imageArrayList != null ? imageArrayList.size() : 0) + "] [" + table + "]");
        return inserted;
    }


}
