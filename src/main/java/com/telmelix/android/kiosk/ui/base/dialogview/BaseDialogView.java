/*
 * Base for catalog-themed dialog views. On create it reads the catalog id from the arguments, then
 * loads that catalog and the kiosk theme from storage. Once the view is inflated, it runs
 * findView, configView, setListener and updateUI in that order, but only when isValidDialogView
 * passes. Subclasses override these hooks and extend the load and validity steps.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

abstract class BaseDialogView extends DialogView {

    /**
     * Bundle key shared by every subclass's argument builder; a missing key reads as 0.
     */
    public static final String CATALOG_ID = "catalogId";

    protected DBCatalogModel catalog;
    protected int catalogId;
    protected KioskTheme kioskTheme;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        // Arguments are read before loading because the catalog lookup uses catalogId; with no
        // bundle, catalogId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }

        loadFromStorage();
    }

    protected void readArguments(Bundle bundle) {
        catalogId = bundle.getInt(CATALOG_ID, 0);
    }

    protected void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        kioskTheme = SettingHelper.getKioskTheme(mContext);
    }

    protected boolean isValidDialogView() {
        return catalog != null;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        // If the catalog did not load, no hook runs and the inflated view keeps only the
        // tap-to-dismiss listener.
        if (isValidDialogView()) {
            findView(view);
            configView();
            setListener();
            updateUI();
        }
    }

    protected void findView(View view) {}
    protected void configView() {}
    protected void setListener() {}
    protected void updateUI() {}

    /**
     * Null-safe, so it returns false before the theme has loaded.
     */
    public boolean isVerticalTheme() {
        return kioskTheme != null && kioskTheme.isVerticalTheme();
    }

    /**
     * These colour getters use catalog without a check, so they belong in hooks that run only
     * after isValidDialogView passes.
     */
    public int getThemeBGColor() {
        return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    public int getThemeTextColor() {
        return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    public int getScreenColor() {
        return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

}
