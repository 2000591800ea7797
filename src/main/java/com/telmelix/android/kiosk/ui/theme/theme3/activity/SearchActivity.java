/*
 * Searches the catalog and shows matching products and categories. Both lists are capped by
 * catalogConfig.kiosk_config_search_count_detail, and categories are scoped to the catalog's root
 * category. The first query comes from the "query" extra. handleQuery replaces it, then reruns the
 * search and view setup in the same activity. When nothing is found, the empty message embeds the
 * current query.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

import java.util.ArrayList;

public class SearchActivity extends BaseThemeActivity {
    private static final String LOG_CLASS = "SearchActivity";

    @Override
    protected String getLogClass() {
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
        // query is an inherited field that handleQuery and getEmptyMsg read.
        query = getIntent().getStringExtra("query");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // loadSearchResults dereferences catalog, so the search is skipped without one.
        if(catalog == null){
            return;
        }

        loadSearchResults();
    }

    private void loadSearchResults() {
        // Products and categories share the same count limit. Only the category search also takes
        // root_category_id.
        ArrayList<DBProductModel> products = DatabaseClient.getSearchProducts(mContext, query, catalogConfig.kiosk_config_search_count_detail, catalog.id);
        ArrayList<DBCategoryModel> subCategories = DatabaseClient.getCategories(mContext, query, catalogConfig.kiosk_config_search_count_detail, catalog.id, catalog.root_category_id);
        addContentUiData(null, products, subCategories);
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        // Search results get an empty page title.
        mPageTitle = "";
    }

    @Override
    public boolean isValidActivity() {
        // A null or empty query makes the screen invalid.
        return (catalog != null && !TextUtils.isEmpty(query));
    }

    @Override
    protected int getSearchViewMaxWidth() {
        // The search view may grow to the full device width.
        return DeviceUtils.getWidth(mContext);
    }

    @Override
    public void handleQuery(String query) {
        // The query is stored before loading so the search and the empty message both use it.
        // configView and updateUI run after the load so the views are rebuilt from the new
        // results.
        this.query = query;
        loadSearchResults();
        configView();
        updateUI();
    }

    @Override
    protected String getEmptyMsg() {
        LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
        // The query fills the SEARCH_QUERY parameter of the no-results string.
        data.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
        return LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, data);
    }

    @Override
    protected boolean isSupportSearch() {
        return true;
    }
}
