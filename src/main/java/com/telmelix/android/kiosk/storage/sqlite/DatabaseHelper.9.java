package com.telmelix.android.kiosk.storage.sqlite;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ColumnModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /**
     * The ORDER BY rides inside the condition text because getProducts only prefixes "SELECT *
     * FROM".
     */
    public ArrayList<DBProductModel> getPinMappedProducts(int catalogID, int mapID, int catalogLanId) {
        String whereStmt = "catalog_id =? AND _map_point_id =? AND _catalog_language_id =? ORDER BY rank ASC";
        return getProducts("products WHERE " + whereStmt, new String[]{String.valueOf(catalogID), String.valueOf(mapID), String.valueOf(catalogLanId)});
    }

    /**
     * Returns null, not an empty list, when the search finds nothing. Relation searches are
     * included here.
     */
    public ArrayList<DisplayModel> getSearchDisplayList(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, final boolean supportsFacilityPointSearch) throws SQLException {

        ArrayList<DisplayModel> rtnVal = null;
        // Every entry gives one column per source table, in the same position, so the UNIONed
        // SELECTs line up. Facility points are read with constants such as 0 or '' in place of
        // columns they are read without.
        ColumnModel[] searchColumns = {
                new ColumnModel("id"),
                new ColumnModel("catalog_id"),
                new ColumnModel("_base_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "_base_product_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "_base_category_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _base_id"),
                new ColumnModel("_catalog_language_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _catalog_language_id"),
                new ColumnModel("title"),

                new ColumnModel("item_description")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS item_description"),
                new ColumnModel("logo_uri")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_uri"),
                new ColumnModel("logo_ext")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_ext"),

                new ColumnModel("color_logo_left")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_left"),
                new ColumnModel("color_logo_right")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_right"),
                new ColumnModel("color_logo_top")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_top"),
                new ColumnModel("color_logo_bottom")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_bottom"),

                new ColumnModel("logo_metadata")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_metadata"),
                new ColumnModel("rank"),
                new ColumnModel("_is_searchable")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "1 AS _is_searchable"),
                new ColumnModel("_search_source")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + SearchResultSourceType.PRODUCT.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + SearchResultSourceType.CATEGORY.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + SearchResultSourceType.FACILITY_POINT.source + "' AS _search_source"),
        };
        // Both products and categories are searched, plus facility points when the caller and
        // theme allow it.
        Cursor rawCursor = getSearchRawCursor(context, catalogID, catalogLanId, categoryId, searchColumns, srchStr, limit, true, true, supportsFacilityPointSearch, true);

        int productCount;
        if (rawCursor != null && rawCursor.getCount() > 0) {
            productCount = rawCursor.getCount();
            rtnVal = new ArrayList<>(productCount);
            for (int i = 0; i < productCount; i++) {
                rawCursor.moveToNext();
                DisplayModel dbModel = new DisplayModel();
                dbModel.id = getInt(rawCursor, "id");
                dbModel.catalog_id = getInt(rawCursor, "catalog_id");
                dbModel.title = getString(rawCursor, "title");
                dbModel.item_description = getString(rawCursor, "item_description");
                dbModel.logo_uri = getString(rawCursor, "logo_uri");
                dbModel.logo_ext = getString(rawCursor, "logo_ext");

                dbModel.color_logo_left = getString(rawCursor, "color_logo_left");
                dbModel.color_logo_right = getString(rawCursor, "color_logo_right");
                dbModel.color_logo_top = getString(rawCursor, "color_logo_top");
                dbModel.color_logo_bottom = getString(rawCursor, "color_logo_bottom");
                dbModel.logo_metadata = getString(rawCursor, "logo_metadata");
                dbModel.source = getString(rawCursor, "_search_source");

                rtnVal.add(dbModel);
            }
        }
        closeCursor(rawCursor);
        LogUtils.d("DatabaseHelper", "getSearchDisplayList", "Found [" + (rtnVal == null ? 0 : rtnVal.size()) + "]");
        return rtnVal;
    }

    public Cursor getSearchCursor(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, Object[] defValues, final boolean supportsFacilityPointSearch) throws SQLException {
        return getSearchCursor(context, catalogID, catalogLanId, categoryId, srchStr, limit, defValues, true, true, supportsFacilityPointSearch);
    }

    /**
     * Returns a MatrixCursor holding the optional defValues row first, then the search hits
     * without relation searches.
     */
    public Cursor getSearchCursor(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, Object[] defValues, boolean appendProduct, boolean appendCategory, final boolean supportsFacilityPointSearch) throws SQLException {
        // The search text is embedded as a SQL string literal, so its single quotes are doubled
        String escapedSrchStr = srchStr == null ? null : srchStr.replace("'", "''");
        // Every source maps its id to _id, the column Android's CursorAdapter expects.
        ColumnModel[] searchColumns = {
                new ColumnModel("_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "id AS _id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "id AS _id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "id AS _id"),
                new ColumnModel("id"),
                new ColumnModel("_base_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "_base_product_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "_base_category_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _base_id"),
                new ColumnModel("_catalog_language_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _catalog_language_id"),
                new ColumnModel("title"),
                new ColumnModel("rank"),
                new ColumnModel("_is_searchable")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "1 AS _is_searchable"),
                new ColumnModel("_search_source")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + SearchResultSourceType.PRODUCT.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + SearchResultSourceType.CATEGORY.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + SearchResultSourceType.FACILITY_POINT.source + "' AS _search_source"),
                new ColumnModel("_search_query")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + escapedSrchStr + "' AS _search_query")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + escapedSrchStr + "' AS _search_query")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + escapedSrchStr + "' AS _search_query")
        };

        // Names of the result columns, in the same order as searchColumns, so rowVals[j] matches
        // column j.
        String[] colNames = new String[searchColumns.length];
        for (int i = 0; i < colNames.length; i++) {
            colNames[i] = searchColumns[i].getColumnName(ColumnModel.ColumnValueType.DEFAULT);
        }

        MatrixCursor rtnCursor = new MatrixCursor(colNames);

        // defValues must have exactly colNames.length entries in the same order;
        // MatrixCursor.addRow throws IllegalArgumentException otherwise.
        if (defValues != null && defValues.length > 0) {
            rtnCursor.addRow(defValues);
        }
        Cursor rawCursor = getSearchRawCursor(context, catalogID, catalogLanId, categoryId, searchColumns, srchStr, limit, appendProduct, appendCategory, supportsFacilityPointSearch, false);

        if (rawCursor != null && rawCursor.getCount() > 0) {
            int productCount = rawCursor.getCount();
            for (int i = 0; i < productCount; i++) {
                rawCursor.moveToNext();
                Object[] rowVals = new Object[colNames.length];
                for (int j = 0; j < rowVals.length; j++) {
                    // A column missing from the raw cursor is left null in the row.
                    final int idColPos = rawCursor.getColumnIndex(searchColumns[j].getColumnName(ColumnModel.ColumnValueType.DEFAULT));
                    if (idColPos >= 0) {
                        // Integer, float and string values are copied with their type; blob and
                        // null values become null.
                        final int columnType = rawCursor.getType(idColPos);
                        rowVals[j] = columnType == Cursor.FIELD_TYPE_INTEGER ?
                                rawCursor.getInt(idColPos) :
                                (columnType == Cursor.FIELD_TYPE_FLOAT ? rawCursor.getFloat(idColPos) :
                                        (columnType == Cursor.FIELD_TYPE_STRING ? rawCursor.getString(idColPos) : null));
                    }
                }
                rtnCursor.addRow(rowVals);
            }
        }
        closeCursor(rawCursor);
        return rtnCursor;
    }

    /**
     * Builds the set of ids to search in one language: rows stored in catalogLanId, plus
     * language-0 rows with base 0 that have no translation in catalogLanId. Example: product 5
     * (language 0, base 0) and product 9 (language 3, base 5); for language 3 the result is {9} ∪
     * ({5} minus {5}) = {9}, so only the translation is searched. A language-0 product 7 with no
     * translation is kept.
     */
    private static SQLQueryArgsModel getQuerySearchAllIds(int catalogID, int catalogLanId, String table, String baseIDColumn) {
        return new SQLQueryArgsModel(
                " SELECT id FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? UNION SELECT id FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? AND " +
                        baseIDColumn +
                        " =? " + // Specific Language records are linked to 0 for all non-specific languages
                        "AND id NOT IN ( SELECT " +
                        baseIDColumn +
                        " FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? AND " +
                        baseIDColumn +
                        " > 0 )"
        ).addArg(catalogID)
                .addArg(catalogLanId)
                .addArg(catalogID)
                .addArg(0)
                .addArg(0)
                .addArg(catalogID)
                .addArg(catalogLanId);
    }

    private static String getLanguageQuery(int catalogLanId) {
        return catalogLanId < 1 ? "_catalog_language_id =?" : "(_catalog_language_id = 0 OR _catalog_language_id =? )";
    }

    /**
     * Unions one SELECT per search rule and table, each tagged with a priority, then returns at
     * most limit distinct rows ordered by that priority. Search text is passed only as bound LIKE
     * args, so a % or _ in srchStr still acts as a LIKE wildcard.
     */
    private Cursor getSearchRawCursor(Context context, int catalogID, int catalogLanId, int categoryId, ColumnModel[] columnModels, String srchStr, int limit, boolean appendProduct, boolean appendCategory, final boolean supportsFacilityPointSearch, boolean getAdditionalImagesContent) throws SQLException {
        SQLQueryArgsModel[] searchQueries = {
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // TITLE STARTS WITH
                ).addArg(catalogID)
                        .addArg(srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // Word is Stand-Alone
                ).addArg(catalogID)
                        .addArg("% " + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // TITLE CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND item_description LIKE ?" // DESCRIPTION CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND _data_sets LIKE ?" // DATA-SETS CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM specifications WHERE catalog_id =? AND (title LIKE ? OR specification LIKE ?))"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%")
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM packages WHERE catalog_id =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM resources WHERE catalog_id =? AND _is_available_for_kiosk =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg(1)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT owner_id FROM product_images WHERE catalog_id =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM _product_script_pivots WHERE _script_id IN (SELECT id FROM _scripts WHERE catalog_id =? AND _is_available_for_kiosk =? AND (title LIKE ? OR _code LIKE ?)))"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg(1)
                        .addArg("%" + srchStr + "%")
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND _search_keywords LIKE ?" // KEYWORD CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id LIKE ?" // ID STARTS WITH
                ).addArg(catalogID)
                        .addArg(srchStr + "%")
        };

        // Restricts product matches to searchable rows in the chosen language; appended to every
        // product search rule.
        SQLQueryArgsModel languageQuery = new SQLQueryArgsModel(
                " AND _is_searchable =? AND id IN ( "
        ).addArg(1)
                .merge(getQuerySearchAllIds(catalogID, catalogLanId, "products", "_base_product_id"))
                .merge(new SQLQueryArgsModel(" )"));

        // Same for categories, and also leaves out categoryId itself.
        SQLQueryArgsModel categoryLanguageQuery = new SQLQueryArgsModel(
                " AND id !=? AND _is_searchable =? AND id IN ( "
        ).addArg(categoryId)
                .addArg(1)
                .merge(getQuerySearchAllIds(catalogID, catalogLanId, "categories", "_base_category_id"))
                .merge(new SQLQueryArgsModel(" )"));

        // Facility points are limited to rows of this catalog's _map_facility_points.
        SQLQueryArgsModel facilityPointIDQuery = new SQLQueryArgsModel(
                " AND id IN (  SELECT id FROM _map_facility_points WHERE catalog_id =? )"
        ).addArg(catalogID);

        /* :::::::::THINGS TO UPDATE WHEN CHANGING THE QUERY ARRAY:::::::::::::::
        * Model Query Array
        * Queries Indexes in Internal Array in addArrayUnionQuery
        * Priorities in addArrayUnionQuery
        * Priorities with Flags in addArrayUnionQuery*/

        String columnSelections = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.DEFAULT);
        String productColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.PRODUCT);
        String categoryColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.CATEGORY);
        String facilityPointColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.FACILITY_POINT);

        String[] queryArgs = null;

        // The outer DISTINCT drops the priority column, so a row matched by several rules at
        // different priorities collapses into a single result row.
        SQLQueryArgsModel sqlQueryArgsModel = new SQLQueryArgsModel(
                "SELECT DISTINCT " + columnSelections + " FROM ("
        );

        if (appendProduct) {
            // indexes picks rules from searchQueries and priorities gives each one's rank; lower
            // sorts first. Products: title starts 1, stand-alone word 3, title contains 5, ID
            // starts 1, description 7, data sets 8, keywords 10. The first entry is false because
            // it opens the union. Relation rules (priorities 11 to 15) run only when
            // getAdditionalImagesContent is true.
            sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "products", productColumns, searchQueries, languageQuery,
                    new int[]{0, 1, 2, 11, 3, 4, 10},
                    new int[]{1, 3, 5, 1, 7, 8, 10},
                    new boolean[]{false, true, true, true, true, true, true});
            /*Relations*/
            if (getAdditionalImagesContent) sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "products", productColumns, searchQueries, languageQuery,
                    new int[]{5, 6, 7, 8, 9},
                    new int[]{11, 12, 13, 14, 15},
                    new boolean[]{true, true, true, true, true});
        }
        if (appendCategory) {
            // Category ranks sit between product ranks: title starts 2, stand-alone word 4,
            // contains 6, ID starts 2, description 9. The first entry gets a UNION prefix only
            // when a product block precedes it.
            sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "categories", categoryColumns, searchQueries, categoryLanguageQuery,
                    new int[]{0, 1, 2, 11, 3},
                    new int[]{2, 4, 6, 2, 9},
                    new boolean[]{appendProduct, true, true, true, true});
        }

        // Facility points use only the title-contains rule and rank last at 16.
        if (supportsFacilityPointSearch && KioskTheme.isFacilitySearchSupported(context)) {
            final SQLQueryArgsModel searchQuery = searchQueries[2].merge(facilityPointIDQuery);

            // Always prefixed with UNION, so at least one product or category block must come
            // before it for the SQL to parse.
            sqlQueryArgsModel.merge(addUnionQuery("_map_facility_points", facilityPointColumns, searchQuery.query, searchQuery.args, 16, true));
        }

        // The ORDER BY applies to the whole union, so priority, title and rank must be result
        // columns of every SELECT; title and rank must stay in any column list passed in. limit is
        // an int, so concatenating it adds no quoting.
        sqlQueryArgsModel.merge(new SQLQueryArgsModel(" ORDER BY priority, title, rank ASC )AS t LIMIT " + limit));

        // With no args the query runs with null selection args.
        if (!sqlQueryArgsModel.args.isEmpty()) {
            queryArgs = new String[sqlQueryArgsModel.args.size()];
            sqlQueryArgsModel.args.toArray(queryArgs);
        }

        Cursor rawCursor = rawQuery(sqlQueryArgsModel.query, queryArgs, false);
        return rawCursor;
    }

    /**
     * Joins each column's name for valueType with ", "; an empty array gives an empty string.
     * Order follows columnModels, which keeps UNIONed column lists aligned.
     */
    private String getCommaSepValues(ColumnModel[] columnModels, ColumnModel.ColumnValueType valueType) {
        StringBuilder commaSepProductFields = new StringBuilder();
        boolean isAdded = false;
        for (ColumnModel columnValue : columnModels) {
            if (isAdded) {
                commaSepProductFields.append(", ");
                commaSepProductFields.append(columnValue.getColumnName(valueType));
            } else {
                commaSepProductFields.append(columnValue.getColumnName(valueType));
                isAdded = true;
            }
        }
        return commaSepProductFields.toString();
    }

    private SQLQueryArgsModel addArrayUnionQuery(SQLQueryArgsModel sqlQueryArgsModel, String TABLE_NAME, String columnSelections,
                                                 SQLQueryArgsModel[] searchQueries, int[] indexes, int[] priorities, boolean[] haswhere) {
        return addArrayUnionQuery(sqlQueryArgsModel, TABLE_NAME, columnSelections, searchQueries, null, indexes, priorities, haswhere);
    }

    /**
     * indexes, priorities and haswhere are parallel arrays; len comes from indexes, so a shorter
     * priorities or haswhere throws ArrayIndexOutOfBoundsException. secondQueryArgsModel is
     * appended after each chosen rule so its placeholders follow the rule's own.
     */
    private SQLQueryArgsModel addArrayUnionQuery(SQLQueryArgsModel sqlQueryArgsModel, String TABLE_NAME, String columnSelections,
                                                 SQLQueryArgsModel[] searchQueries, SQLQueryArgsModel secondQueryArgsModel, int[] indexes, int[] priorities, boolean[] haswhere) {
        SQLQueryArgsModel querySqlQueryArgsModel = new SQLQueryArgsModel(sqlQueryArgsModel);
        int len = indexes.length;

        for (int i = 0; i < len; i++) {
            SQLQueryArgsModel model = searchQueries[indexes[i]];
            model.merge(secondQueryArgsModel);
            querySqlQueryArgsModel.merge(
                    addUnionQuery(TABLE_NAME, columnSelections, model.query, model.args, priorities[i], haswhere[i])
            );
        }
        return querySqlQueryArgsModel;
    }

    /**
     * Emits "[ UNION ]SELECT <priority> AS priority, <columns> FROM <table> WHERE <selection>".
     * Priority is the first column, and args stay in placeholder order. hasWhere only controls the
     * UNION prefix.
     */
    private SQLQueryArgsModel addUnionQuery(final String TABLE_NAME, String columnSelections, String selection, List<String> args, int priority,
                                            boolean hasWhere) {
        StringBuilder query = new StringBuilder();
        query.append((hasWhere ? " UNION " : ""))
                .append("SELECT ").append(priority).append(" AS priority, ")
                .append(columnSelections)
                .append(" FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append(selection)
        ;
        return new SQLQueryArgsModel(query.toString(), args);
    }

    /**
     * condition must start with the table name, since it follows "SELECT * FROM " directly.
     */
    private ArrayList<DBProductModel> getProducts(String condition, String[] selectionArgs) throws SQLException {
        return getProductsByRawQuery("SELECT * FROM " + condition, selectionArgs);
    }

    /**
     * Always returns a list, empty when nothing matches; favourites are set after the cursor is
     * closed.
     */
    private ArrayList<DBProductModel> getProductsByRawQuery(String sql, String[] selectionArgs) throws SQLException {

        Cursor cursor = rawQuery(sql, selectionArgs, false);
        ArrayList<DBProductModel> rtnVal = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DBProductModel dbProductModel = getDbProductModel(cursor);
                rtnVal.add(dbProductModel);
            }
        }
        closeCursor(cursor);

        setFavourites(rtnVal);
        LogUtils.d("DatabaseHelper", "getProductsByRawQuery", "Found [" + rtnVal.size() + "]");
        return rtnVal;
    }

    /**
     * productIDs is inserted into IN (...) unbound, so it must be a comma-separated list of
     * numeric ids. Null or empty means every product of the catalog.
     */
    public HashMap<Integer, DBProductModel> getProductsMap(int catalogID, final String productIDs) throws SQLException {

        return getProductsByRawQueryMap("SELECT * FROM " +
                "products WHERE catalog_id =?" +
                (TextUtils.isEmpty(productIDs) ? "" : " AND id IN (" + productIDs + ")"), new String[]{String.valueOf(catalogID)}, productIDs);
    }

    /**
     * Keyed by product id; a later row with the same id replaces the earlier one.
     */
    private HashMap<Integer, DBProductModel> getProductsByRawQueryMap(String sql, String[] selectionArgs, final String productIDs) throws SQLException {

        Cursor cursor = rawQuery(sql, selectionArgs, false);
        HashMap<Integer, DBProductModel> rtnVal = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DBProductModel dbProductModel = getDbProductModel(cursor);
                rtnVal.put(dbProductModel.id, dbProductModel);
            }
        }
        closeCursor(cursor);

        setFavourites(rtnVal, productIDs);
        LogUtils.d("DatabaseHelper", "getProductsByRawQueryMap", "Found [" + rtnVal.size() + "]");
        return rtnVal;
    }

    /**
     * Reads columns by name, so the cursor must come from a SELECT * on products.
     */
    private static DBProductModel getDbProductModel(Cursor cursor) {
        DBProductModel dbProductModel = new DBProductModel();
        dbProductModel.id = getInt(cursor, "id");
        dbProductModel.catalog_id = getInt(cursor, "catalog_id");
        dbProductModel.base_id = getInt(cursor, "_base_product_id");
        dbProductModel.catalog_language_id = getInt(cursor, "_catalog_language_id");
        dbProductModel.title = getString(cursor, "title");
        dbProductModel.item_description = getString(cursor, "item_description");
        dbProductModel.hash_id = getString(cursor, "hash_id");
        dbProductModel.rank = getInt(cursor, "rank");
        dbProductModel.theme = getString(cursor, "theme");
        dbProductModel.video_link = getString(cursor, "video_link");
        dbProductModel.headings = getString(cursor, "_headings");

        dbProductModel.logo_uri = getString(cursor, "logo_uri");
        dbProductModel.logo_ext = getString(cursor, "logo_ext");
        dbProductModel.color_logo_left = getString(cursor, "color_logo_left");
        dbProductModel.color_logo_right = getString(cursor, "color_logo_right");
        dbProductModel.color_logo_top = getString(cursor, "color_logo_top");
        dbProductModel.color_logo_bottom = getString(cursor, "color_logo_bottom");
        dbProductModel.logo_metadata = getString(cursor, "logo_metadata");

        dbProductModel.default_logo_uri = getString(cursor, "default_logo_uri");
        dbProductModel.default_logo_ext = getString(cursor, "default_logo_ext");
        dbProductModel.color_default_logo_left = getString(cursor, "color_default_logo_left");
        dbProductModel.color_default_logo_right = getString(cursor, "color_default_logo_right");
        dbProductModel.color_default_logo_top = getString(cursor, "color_default_logo_top");
        dbProductModel.color_default_logo_bottom = getString(cursor, "color_default_logo_bottom");
        dbProductModel.default_logo_metadata = getString(cursor, "default_logo_metadata");

        dbProductModel.updated_at = getString(cursor, "updated_at");
        dbProductModel.created_at = getString(cursor, "created_at");
        dbProductModel.featured_rank = getString(cursor, "featured_rank");
        dbProductModel.datasets = getString(cursor, "_data_sets");
        dbProductModel.search_keywords = getString(cursor, "_search_keywords");
        dbProductModel.map_point_id = getInt(cursor, "_map_point_id");
        dbProductModel.map_facility_id = getInt(cursor, "_map_facility_id");
        dbProductModel.mode = getString(cursor, "_product_mode");
        dbProductModel.is_searchable = getBoolean(cursor, "_is_searchable", 1);
        dbProductModel.product_background = getString(cursor, "_is_background");
        dbProductModel.product_favicon = getString(cursor, "_favicon");
        dbProductModel.product_floating_button_logo = getString(cursor, "_floating_button_logo");
        dbProductModel.flipbook_catalog_file_id = getInt(cursor, "_flipbook_file_id");
        dbProductModel.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        dbProductModel.config = getString(cursor, "_config");
        return dbProductModel;
    }
}
