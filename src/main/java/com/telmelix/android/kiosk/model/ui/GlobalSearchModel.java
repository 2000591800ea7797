/*
 * Grid item that carries a search query and its title; the constructor takes the title first.
 */
package com.telmelix.android.kiosk.model.ui;

public class GlobalSearchModel implements ExpandableGridModel {

    public String query;
    public String title;

    public GlobalSearchModel(String title, String query) {
        this.title = title;
        this.query = query;
    }
}
