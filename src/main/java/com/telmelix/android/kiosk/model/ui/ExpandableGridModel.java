/*
 * Marker type with no methods, shared by grid item models such as GlobalSearchModel.
 */
package com.telmelix.android.kiosk.model.ui;

public interface ExpandableGridModel {}
