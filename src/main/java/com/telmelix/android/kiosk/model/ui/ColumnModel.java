/*
 * Maps value types to column names. The name given to the constructor is stored as DEFAULT and
 * answers any type that was not added.
 */
package com.telmelix.android.kiosk.model.ui;

import java.util.HashMap;

public class ColumnModel {
    private HashMap<ColumnValueType, String> mapColumns;

    public ColumnModel(String defaultColumnName) {
        mapColumns = new HashMap<>();
        add(ColumnValueType.DEFAULT, defaultColumnName);
    }

    /**
     * Returns this so calls can be chained. Adding a type again replaces its name, and adding
     * DEFAULT replaces the fallback name.
     */
    public ColumnModel add(ColumnValueType valueType, String columnName) {
        mapColumns.put(valueType, columnName);
        return this;
    }

    public String getColumnName(ColumnValueType valueType) {
        // For example, new ColumnModel("name").add(PRODUCT, "title") gives "title" for PRODUCT and
        // "name" for CATEGORY.
        return mapColumns.containsKey(valueType) ? mapColumns.get(valueType) : mapColumns.get(ColumnValueType.DEFAULT);
    }

    public enum ColumnValueType {
        PRODUCT,
        CATEGORY,
        FACILITY_POINT,
        DEFAULT
    }
}
