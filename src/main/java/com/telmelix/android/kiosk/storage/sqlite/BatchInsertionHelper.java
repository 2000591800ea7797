package com.telmelix.android.kiosk.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * This Helper use to insert large set of data by batch insert.
 */
public class BatchInsertionHelper {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BatchInsertionHelper() {
    }

    /**
     * To execute all statements in batch insert.
     *
     * @param db       The SQLiteDatabase.
     * @param batchObj The instance of BatchInterface
     * @return Total inserted row.
     */
    public static int insertBatch(SQLiteDatabase db, BatchInterface batchObj) {
        // A null batch inserts nothing and opens no transaction.
        if (batchObj == null) {
            return 0;
        }
        int insertedRow = 0;
        String tableName = batchObj.getTableName();
        String[] columns = batchObj.getColumns();

        //Start Batch Insert
        db.beginTransaction();

        // All rows go in one transaction. If any step throws, endTransaction runs without
        // setTransactionSuccessful, and every row of this batch is rolled back.
        try {
            batchObj.getRows().size();

            //Create sql string
            String sql = "INSERT OR REPLACE INTO " + tableName + "(" + getCommaSepValues(columns) + ") VALUES(" + getEmptyValues(columns.length) + ")";

            //Compile sql
            SQLiteStatement insert = db.compileStatement(sql);

            ArrayList listRows = batchObj.getRows();

            ArrayList<BindData> arBindData = new ArrayList<>();

            for (Object objRow : listRows) {
                int bindIndex = 1;
                arBindData.clear();
                insert.clearBindings();
                // Values must be added in getColumns() order, since value i is bound at position
                // i+1 and lands in column i.
                batchObj.addValuesIntoBindDataList(arBindData, objRow);

                for (BindData fieldVal : arBindData) {
                    BindData.insert(insert, bindIndex, fieldVal);
                    bindIndex++;
                }
                // executeInsert returns the new row id or -1, so only rows that got a positive id
                // are counted.
                if (insert.executeInsert() > 0) {
                    insertedRow++;
                }
            }

            //Done
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return insertedRow;
    }

    /**
     * To get comma separated question marks for the values of the insert query.
     *
     * @param count The total format var.
     * @return String The string contain count number of ? separated by comma.
     */
    private static String getEmptyValues(int count) {
        // A count of 3 gives "?,?,?" and a count of 0 gives "".
        String strEmptyValues = "";
        for (int i = 0; i < count; i++) {
            strEmptyValues += "?";
            strEmptyValues += (i == count - 1) ? "" : ",";
        }
        return strEmptyValues;
    }

    /**
     * To get comma separated values from string array.
     *
     * @param field The String[] array.
     * @return String comma string with values.
     */
    private static String getCommaSepValues(String[] field) {
        String strComSep = "";
        // A null or empty array gives "", and {"id","name"} gives "id,name".
        if (field == null || field.length < 1) {
            return strComSep;
        }
        int length = field.length;

        for (int i = 0; i < length; i++) {
            strComSep += field[i];
            strComSep += ((i == length - 1) ? "" : ",");
        }
        return strComSep;
    }

    /**
     * An interface to help batch insertion.
     *
     * @param <T> Any row object example Products.
     */
    public interface BatchInterface<T> {

        /**
         * Name of table for batch insert.
         *
         * @return Table name.
         */
        String getTableName();

        /**
         * Get all rows for insertion.
         *
         * @return All Rows.
         */
        ArrayList<T> getRows();

        /**
         * All columns for insertion in same order.
         *
         * @return Array of string contain all columns.
         */
        String[] getColumns();

        /**
         * This Add values in BindData for preparing column value in order of getColumns();
         *
         * @param arFieldVal List of BindData.
         * @param inObj      Row object for insert example Product.
         */
        void addValuesIntoBindDataList(ArrayList<BindData> arFieldVal, T inObj);
    }

    /**
     * Class Keep data of Cursor datatype.
     */
    public static class BindData {
        BindDataType type = BindDataType.STRING;
        String valueStr;
        long valueLong;
        byte[] valueBlob;

        public BindData(String val) {
            type = BindDataType.STRING;
            valueStr = val;
        }

        public BindData(long val) {
            type = BindDataType.LONG;
            valueLong = val;
        }

        public BindData(double val) {
            // Doubles are stored as their string form, e.g. 2.5 becomes "2.5".
            this(String.valueOf(val));
        }

        public BindData(int val, byte[] blob) {
            type = BindDataType.BLOB;
            valueBlob = blob;
        }

        /**
         * To bind value in statement.
         *
         * @param insert The statement compiled.
         * @param index  The bind index.
         */
        static void insert(SQLiteStatement insert, int index, BindData val) {
            // A null entry binds nothing but still uses up its index, so later values stay on
            // their columns.
            if (val == null) {
                return;
            }
            switch (val.type) {
                case STRING:
                    // Null and empty strings are both bound as "", never as SQL NULL.
                    insert.bindString(index, TextUtils.isEmpty(val.valueStr) ? "" : val.valueStr);
                    break;
                case BLOB:
                    insert.bindBlob(index, val.valueBlob);
                    break;
                case LONG:
                    insert.bindLong(index, val.valueLong);
                    break;
                case NULL:
                    insert.bindNull(index);
                    break;

            }
        }
    }

    private enum BindDataType {
        STRING, BLOB, LONG, NULL;
    }
}
