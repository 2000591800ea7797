/*
 * Shows a catalog's top-level category screen. After the base load, it fetches the products and
 * direct subcategories of the inherited kioskCategory by id and hands them, with that category, to
 * addContentUiData. The screen has no back button, supports search, and uses the catalog's logo in
 * the action bar.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

import java.util.ArrayList;

public class CatalogActivity extends BaseThemeActivity {
    private static final String LOG_CLASS = "theme3-CatalogActivity";

    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    protected ArrayList<BaseActivity.TAG> getTags() {
        ArrayList<BaseActivity.TAG> tags = new ArrayList<>();
        // NO_BACK_BUTTON is the only tag. The other theme3 screens here return an empty list.
        tags.add(BaseActivity.TAG.NO_BACK_BUTTON);
        return tags;
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // If either inherited model is null, nothing is queried and no content is added. This
        // guard also keeps kioskCategory.id below from throwing.
        if(catalog == null || kioskCategory == null){
            return;
        }

        // Products and subcategories are both looked up by the same category id.
        ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext, kioskCategory.id);
        ArrayList<DBCategoryModel> subCategories = DatabaseClient.getCategories(mContext, kioskCategory.id);
        addContentUiData(kioskCategory, products, subCategories);
    }

    @Override
    public DBImageModel getActionBarLogo() {
        // Null when there is no catalog or it has no logo.
        return (catalog != null && catalog.hasLogo()) ? catalog.logo() : null;
    }

    @Override
    protected boolean isSupportSearch() {
        return true;
    }
}
