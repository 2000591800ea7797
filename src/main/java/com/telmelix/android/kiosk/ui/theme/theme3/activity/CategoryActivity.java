/*
 * Shows one category chosen by the "categoryId" intent extra, with its products and direct
 * subcategories. readIntent must run before loadFromStorage because categoryId drives the lookup.
 * configData reads category and catalog without null checks, so it relies on both being present,
 * which is exactly what isValidActivity reports. The action bar logo comes from the category,
 * falling back to the catalog.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

import java.util.ArrayList;

public class CategoryActivity extends BaseThemeActivity {
    private static final String LOG_CLASS = "theme3-CategoryActivity";
    private int categoryId;
    private DBCategoryModel category;
    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    protected ArrayList<BaseActivity.TAG> getTags() {
        ArrayList<BaseActivity.TAG> tags = new ArrayList<>();
        return tags;
    }

    @Override
    public void readIntent() {
        super.readIntent();
        // If the extra is absent, the id is 0, and the database lookup with 0 decides whether a
        // category is found.
        categoryId = getIntent().getIntExtra("categoryId", 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        category = DatabaseClient.getCategory(mContext, categoryId);
        // A missing category stops the load here, and isValidActivity then returns false.
        if(category == null) {
            return;
        }

        ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext, category.id);
        ArrayList<DBCategoryModel> subCategories = DatabaseClient.getCategories(mContext, category.id);
        addContentUiData(category, products, subCategories);

    }

    @Override
    public boolean isValidActivity() {
        return (catalog != null && category != null);
    }

    @Override
    public void configData() {
        // The parse receives both the category's theme and the catalog's theme.
        mTheme = ColorTheme.parse(category.theme, catalog.theme);
        // The title is resolved against the catalog.
        mPageTitle = category.getTitle(catalog);
    }

    @Override
    public DBImageModel getActionBarLogo() {
        // The category logo is tried first. The catalog logo is used only when the category gives
        // none, and the result is null if neither has one.
        DBImageModel logo = category != null && category.hasLogo() ? category.logo() : null;
        if(logo == null){
            logo = catalog != null && catalog.hasLogo() ? catalog.logo() : null;
        }
        return logo;
    }

    @Override
    protected boolean isSupportSearch() {
        return true;
    }
}
