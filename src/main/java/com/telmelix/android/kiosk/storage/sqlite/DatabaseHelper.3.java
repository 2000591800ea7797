package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryProductPivotModel;
import com.telmelix.android.kiosk.model.db.DBCountryModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;
import com.telmelix.android.kiosk.model.db.DBScriptStorageItemModel;
import com.telmelix.android.kiosk.model.db.DBStateModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;

import java.util.ArrayList;

class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /**
     * Shared by the reference_products and reference_categories inserts; the table name is put
     * into the SQL as given. A null list inserts nothing, returns 0 and logs [0/0]. getColumns and
     * addValuesIntoBindDataList must keep the same order and count, six here.
     */
    private int insertReferencePages(String table, ArrayList<DBReferencePageModel> referencePages) {
        int size = 0;
        int count = 0;

        if (referencePages != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBReferencePageModel>() {
                @Override
                public String getTableName() {
                    return table;
                }

                @Override
                public String[] getColumns() {
                    // Two model fields go into columns with a leading underscore:
                    // reference_group_id into _reference_group_id and reference_id into
                    // _reference_id.
                    return new String[]{"id", "catalog_id", "_reference_group_id", "product_id", "_reference_id", "rank"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBReferencePageModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.reference_group_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.reference_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.rank));
                }

                @Override
                public ArrayList<DBReferencePageModel> getRows() {
                    return referencePages;
                }
            });
            size = referencePages.size();
        }

        // Logs the count returned by insertBatch against the list size, e.g. [48/50] when it
        // reports 48 of 50 rows.
        LogUtils.d("DatabaseHelper", "insertReferencePages", "Added [" + count + "/" + size + "] [" + table + "]");
        return count;
    }

    public int insertCategoryBanners(ArrayList<DBImageModel> images) {
        // hasTitle is passed to insertImages. Of the three image tables, only product_images sets
        // it true.
        boolean hasTitle = false;
        return insertImages("category_banners", images, hasTitle);
    }

    public int insertProductBanners(ArrayList<DBImageModel> images) {
        boolean hasTitle = false;
        return insertImages("product_banners", images, hasTitle);
    }

    public int insertProductImages(ArrayList<DBImageModel> images) {
        boolean hasTitle = true;
        return insertImages("product_images", images, hasTitle);
    }

    public int insertReferenceProducts(ArrayList<DBReferencePageModel> referencePages) {
        return insertReferencePages("reference_products", referencePages);
    }

    public int insertReferenceCategories(ArrayList<DBReferencePageModel> referencePages) {
        return insertReferencePages("reference_categories", referencePages);
    }

    public void updateCategoryVariants(int catalogId) {
        String table = "categories";
        String tableAlias1 = "c1";
        String tableAlias2 = "c2";
        String columnFilterId = "_base_category_id";
        String[] columns = new String[]{
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // The same list serves as both copied columns and filters, so each category column only
        // fills variants where that column is empty.
        updateVariants(catalogId, table, tableAlias1, tableAlias2, columnFilterId, columns, columns);
    }

    public void updateProductVariants(int catalogId) {
        String table = "products";
        String tableAlias1 = "p1";
        String tableAlias2 = "p2";
        String columnFilterId = "_base_product_id";
        // Passed as the columns to copy. The two map columns lead the list so they line up with
        // the two empty filter names below.
        String[] columnsP2 = new String[]{
                "_map_point_id", "_map_facility_id",
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // Passed as the filter columns, by the same index as the list above. The two empty names
        // make _map_point_id and _map_facility_id copy onto every variant. Every other column only
        // fills variants where it is empty.
        String[] columnsP1 = new String[]{
                "", "",
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // The second array here becomes the method's columnsP1 (the copied columns) and the third
        // becomes columnsP2 (the filters). The order matters.
        updateVariants(catalogId, table, tableAlias1, tableAlias2, columnFilterId, columnsP2, columnsP1);
    }

    // Copies each column from the base row into its language variants; where a filter column is given,
    // only variants whose filter column is empty are updated.
    private void updateVariants(int catalogId, String table, String tableAlias1, String tableAlias2, String columnFilterId, String[] columnsP1, String[] columnsP2) {
        // The subquery links each variant row to its base row. It joins the table to itself on
        // _base_*_id = id, and "table.id = alias2.id" ties alias2 to the outer row being updated.
        // Example: a variant with id 7 and _base_category_id 3 reads the column from row 3. The
        // catalog_id filter applies to the base row.
        String whereCause = " FROM " + table + " AS " + tableAlias1 + " LEFT JOIN " + table + " AS " + tableAlias2 + " ON (" + tableAlias2 + "." + columnFilterId + " = " + tableAlias1 + ".id) WHERE " + tableAlias1 + ".catalog_id =? AND " + table + ".id = " + tableAlias2 + ".id";

        // Each column gets its own UPDATE because each can carry its own emptiness filter. Both
        // arrays are read by the same index, so the filter array must be at least as long as the
        // column array and kept in the same order.
        for (int currentIndexColumn = 0; currentIndexColumn < columnsP1.length; currentIndexColumn++) {
            String columnNameP1 = columnsP1[currentIndexColumn];
            String columnNameP2 = columnsP2[currentIndexColumn];

            // With an empty filter name, no emptiness check is added. The column is then copied
            // over every variant, replacing whatever value the variant already had.
            String extra = "";
            if (!TextUtils.isEmpty(columnNameP2)) {
                // Checks the variant side inside the subquery, on the alias that is tied to the
                // outer row.
                extra = " AND (" + tableAlias2 + "." + columnNameP2 + " IS NULL OR " + tableAlias2 + "." + columnNameP2 + " = '')";
            }

            String extra2 = "";
            if (!TextUtils.isEmpty(columnNameP2)) {
                // Checks the same column on the outer row, so only variants whose value is NULL or
                // '' are touched. A variant with its own value keeps it.
                extra2 = " AND (" + columnNameP2 + " IS NULL OR " + columnNameP2 + " = '')";
            }

            // Only rows with _base_*_id > 0 and _catalog_language_id > 0 are updated, so base rows
            // never copy onto themselves. If no base row in this catalog matches, the subquery
            // yields NULL and the column becomes NULL.
            String query = "UPDATE " + table + " SET " + columnNameP1 + " = ( SELECT " + tableAlias1 + "." + columnNameP1 + whereCause + extra + ") WHERE catalog_id =? AND " + columnFilterId + " > 0 AND _catalog_language_id > 0" + extra2;
            // Two placeholders, both the catalog id: the first in the subquery, the second in the
            // outer WHERE.
            updateVariants(query, new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
        }
    }

    private void updateVariants(String query, String[] bindData) {
        // An Android SQLite cursor does not run its statement until it is first moved, so
        // moveToFirst is what applies the UPDATE. There are no rows to read, and the cursor is
        // closed at once.
        Cursor cursor = rawQuery(query, bindData, true);
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    public int insertCategoryProductPivots(ArrayList<DBCategoryProductPivotModel> category_product_pivots) {
        int size = 0;
        int count = 0;

        if (category_product_pivots != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryProductPivotModel>() {
                @Override
                public String getTableName() {
                    return "category_product_pivots";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "category_id", "product_id"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryProductPivotModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.category_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                }

                @Override
                public ArrayList<DBCategoryProductPivotModel> getRows() {
                    return category_product_pivots;
                }
            });
            size = category_product_pivots.size();
        }

        LogUtils.d("DatabaseHelper", "insertCategoryProductPivots", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null country returns 0 without opening the writable database. Otherwise it goes through
     * the batch path as a one-element list.
     */
    public int insertCountry(DBCountryModel countryModel) {
        if (countryModel == null) {
            return 0;
        }

        ArrayList<DBCountryModel> list = new ArrayList<>();
        list.add(countryModel);

        return insertCountries(list);
    }

    public int insertCountries(ArrayList<DBCountryModel> countries) {
        int size = 0;
        int count = 0;

        if (countries != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCountryModel>() {
                @Override
                public String getTableName() {
                    return "countries";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "title", "country_codes_iso2", "country_codes_iso3", "dial_code"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCountryModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_codes_iso2));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_codes_iso3));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.dial_code));
                }

                @Override
                public ArrayList<DBCountryModel> getRows() {
                    return countries;
                }
            });
            size = countries.size();
        }

        LogUtils.d("DatabaseHelper", "insertCountries", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null state returns 0 without touching the database.
     */
    public int insertState(DBStateModel stateModel) {
        if (stateModel == null) {
            return 0;
        }

        ArrayList<DBStateModel> stateModels = new ArrayList<>();
        stateModels.add(stateModel);

        return insertStates(stateModels);
    }

    public int insertStates(ArrayList<DBStateModel> states) {
        int size = 0;
        int count = 0;

        if (states != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBStateModel>() {
                @Override
                public String getTableName() {
                    return "states";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "country_id", "title"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBStateModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                }

                @Override
                public ArrayList<DBStateModel> getRows() {
                    return states;
                }
            });
            size = states.size();
        }

        LogUtils.d("DatabaseHelper", "insertStates", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null cart returns 0 without touching the database.
     */
    public int insertCart(DBCartModel cartModel) {
        if (cartModel == null) {
            return 0;
        }

        ArrayList<DBCartModel> cartModels = new ArrayList<>();
        cartModels.add(cartModel);

        return insertCarts(cartModels);
    }

    public int insertCarts(ArrayList<DBCartModel> carts) {
        int size = 0;
        int count = 0;

        if (carts != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCartModel>() {
                @Override
                public String getTableName() {
                    return "cart";
                }

                @Override
                public String[] getColumns() {
                    // Twelve columns. Several fields map to underscored names
                    // (catalog_language_id, base_product_id, catalog_vendor_id, read_only), and
                    // the binds below follow this order.
                    return new String[]{"catalog_id", "_catalog_language_id", "package_id", "product_id", "_base_product_id", "quantity", "price", "package_title", "product_title", "_catalog_vendor_id", "note", "_read_only"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCartModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.package_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.base_product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.price));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.package_title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.note));
                    // The boolean is stored as an integer, 1 for true and 0 for false.
                    bindDataList.add(new BatchInsertionHelper.BindData(model.read_only ? 1L : 0L));
                }

                @Override
                public ArrayList<DBCartModel> getRows() {
                    return carts;
                }
            });
            size = carts.size();
        }

        LogUtils.d("DatabaseHelper", "insertCarts", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * Rows are matched by catalog_id and package_id only, so every cart row for that package in
     * the catalog gets these values. Product, language and vendor ids are left unchanged.
     * cartModel is dereferenced with no null check, so it must not be null.
     */
    public int updateCart(DBCartModel cartModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("quantity", cartModel.quantity);
        contentValues.put("price", cartModel.price);
        contentValues.put("package_title", cartModel.package_title);
        contentValues.put("product_title", cartModel.product_title);
        contentValues.put("note", cartModel.note);
        // Same 1/0 encoding as the insert path, so reads see one format.
        contentValues.put("_read_only", cartModel.read_only ? 1 : 0);

        int count = update("cart", contentValues, "catalog_id =? AND package_id =?", new String[]{String.valueOf(cartModel.catalog_id), String.valueOf(cartModel.package_id)});
        LogUtils.d("DatabaseHelper", "updateCart", "Updated [" + count + "]");
        return count;
    }

    /**
     * A null item returns 0. This overload and the list overload share a name; Java picks one by
     * the argument type.
     */
    public int insertScriptStorageItem(DBScriptStorageItemModel scriptStorageItemModel) {
        if (scriptStorageItemModel == null) {
            return 0;
        }

        ArrayList<DBScriptStorageItemModel> scriptStorageItems = new ArrayList<>();
        scriptStorageItems.add(scriptStorageItemModel);

        return insertScriptStorageItem(scriptStorageItems);
    }

    public int insertScriptStorageItem(final ArrayList<DBScriptStorageItemModel> listScriptStorageItem) {
        int size = 0;
        int count = 0;

        if (listScriptStorageItem != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptStorageItemModel>() {
                @Override
                public String getTableName() {
                    return "_script_storage";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "_script_id", "_key", "_value"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBScriptStorageItemModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.script_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.key));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.value));
                }

                @Override
                public ArrayList<DBScriptStorageItemModel> getRows() {
                    return listScriptStorageItem;
                }
            });
            size = listScriptStorageItem.size();
        }

        LogUtils.d("DatabaseHelper", "insertScriptStorageItem", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * Rows are matched by catalog_id and _key only. _script_id is not part of the match and is
     * overwritten with the model's value on every matching row.
     */
    public int updateScriptStorageItem(DBScriptStorageItemModel scriptStorageItemModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_script_id", scriptStorageItemModel.script_id);
        contentValues.put("_key", scriptStorageItemModel.key);
        contentValues.put("_value", scriptStorageItemModel.value);

        // The key is bound both as the new _key value and as the match value, so _key itself keeps
        // the same value.
        int count = update("_script_storage", contentValues, "catalog_id =? AND _key =?", new String[]{String.valueOf(scriptStorageItemModel.catalog_id), scriptStorageItemModel.key});
        LogUtils.d("DatabaseHelper", "updateScriptStorageItem", "Updated [" + count + "]");
        return count;
    }

    public int insertCatalogFiles(ArrayList<DBCatalogFileModel> catalogFiles) {
        int size = 0;
        int count = 0;

        if (catalogFiles != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCatalogFileModel>() {
                @Override
                public String getTableName() {
                    return "_catalog_files";
                }

                @Override
                public String[] getColumns() {
                    // Fourteen columns, in the order of the binds below. The model fields
                    // hash_key, type, metadata, properties and config go into underscored columns.
                    return new String[]{"id", "catalog_id", "published_at", "_hash_key", "title", "uri", "ext", "_type", "checksum_sha256", "_byte", "_metadata", "_properties", "slug", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCatalogFileModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.published_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.hash_key));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.type));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(model._byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.properties));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.slug));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));

                }

                @Override
                public ArrayList<DBCatalogFileModel> getRows() {
                    return catalogFiles;
                }
            });
            size = catalogFiles.size();
        }

        LogUtils.d("DatabaseHelper", "insertCatalogFiles", "Added [" + count + "/" + size + "]");
        return count;
    }

    public int insertVideos(ArrayList<DBVideoModel> videos) {
        int size = 0;
        int count = 0;

        if (videos != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoModel>() {
                @Override
                public String getTableName() {
                    return "videos";
                }

                @Override
                public String[] getColumns() {
                    // Nineteen columns. The fields video_byte, description and state map to _byte,
                    // item_description and video_state.
                    return new String[]{"id", "created_at", "updated_at", "published_at", "hash_id", "creator_user_id", "catalog_id", "uri", "ext", "_config", "original_file_name", "checksum_sha256", "width", "height", "_byte", "rank", "title", "item_description", "video_state"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBVideoModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.created_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.updated_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.published_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.creator_user_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.original_file_name));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.width));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.height));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.video_byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.description));
                    // model.state is dereferenced, so every video in the list needs a non-null
                    // state. Its id is what gets stored.
                    bindDataList.add(new BatchInsertionHelper.BindData(model.state.id));
                }

                @Override
                public ArrayList<DBVideoModel> getRows() {
                    return videos;
                }
            });
            size = videos.size();
        }

        LogUtils.d("DatabaseHelper", "insertVideos", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * The list is created with capacity 1, since it only ever holds this one response.
     */
    public int insertFormResponse(DBFormResponseModel formResponse) {
        ArrayList<DBFormResponseModel> list = new ArrayList<>(1);
        list.add(formResponse);
        return insertFormResponses(list);
    }

    public int insertFormResponses(ArrayList<DBFormResponseModel> formResponses) {
        int size = 0;
        int count = 0;

        if (formResponses != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormResponseModel>() {
                @Override
                public String getTableName() {
                    return "_form_response";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "_form_id", "_status", "_response"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBFormResponseModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.form_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.status));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.response));
                }

                @Override
                public ArrayList<DBFormResponseModel> getRows() {
                    return formResponses;
                }
            });
            size = formResponses.size();
        }

        LogUtils.d("DatabaseHelper", "insertFormResponses", "Added [" + count + "/" + size + "]");
        return count;
    }
}
