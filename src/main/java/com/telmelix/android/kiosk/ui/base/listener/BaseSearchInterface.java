/*
 * Lets a screen show, hide and reposition a floating search and act on a query.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface BaseSearchInterface {

    void hideFloatingSearch();
    void showFloatingSearch();

    void resetFloatingSearchPos();
    void launchSearchActivity(String query);
    void handleQuery(String query);

}
