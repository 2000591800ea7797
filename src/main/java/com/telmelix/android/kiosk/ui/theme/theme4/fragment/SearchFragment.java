/*
 * Shows search results for a query as a grid of tiles, or a localized no-result message when
 * nothing matched. loadFromStorage fills the result list from the database. configView measures
 * the grid's parent and, once the size is known, creates or reuses the SearchGridAdapter and picks
 * a layout manager from the result count. Tapping a tile loads the product, category or facility
 * point behind it and passes it to the fragment callback. Tapping the search box hands its text to
 * the callback's search launcher instead of searching in place. The header holding the box follows
 * the floating-search show and hide calls.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SearchGridAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchFragment extends ContentFragment {
    private static final String QUERY = "query";

    private String query;
    /**
     * Created once and refilled in place; a newly created adapter is given this same list.
     */
    private ArrayList<DisplayModel> list = new ArrayList<>();
    private LinearLayout llHeader;
    private FrameLayout flSearch;
    private EditText etSearch;
    private RecyclerView rv;
    private TextView tvSearchErrorMsg;

    public static SearchFragment newInstance(int catalogId, String query) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(QUERY, query);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() { }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Defaults to an empty string, so the query passed to the database and shown in the box is
        // never null when the key is missing.
        query = arguments.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog the list is left as it was.
        if(catalog != null) {
            // Cleared before the query so repeated loads don't accumulate duplicate results.
            list.clear();

            // The search count setting from the catalog config and whether the activity holds the
            // MAP permission are passed along with the query.
            ArrayList<DisplayModel> tmp = DatabaseClient.getSearchDisplayList(mContext, catalogId, catalog.root_category_id, query, catalogConfig.kiosk_config_search_count_detail, baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP));
            if(tmp != null && !tmp.isEmpty()) {
                list.addAll(tmp);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_fragment_search;
    }

    @Override
    public void findView(View view) {
        llHeader = view.findViewById(R.id.layout_header);
        flSearch = view.findViewById(R.id.layout_search);
        etSearch = view.findViewById(R.id.search);
        rv = view.findViewById(R.id.recycler_view);
        tvSearchErrorMsg = view.findViewById(R.id.error_msg);
    }

    @Override
    protected int getThemeColor() {
        if(ViewUtils.isDarkTheme(getScreenColor())) {
            return Color.WHITE;
        }
        else {
            return Color.GRAY;
        }
    }

    @Override
    public void configView() {
        super.configView();

        int themeBG = getThemeBGColor();
        int themeText = getThemeTextColor();
        final int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);

        setQueryText(query);

        // An empty result list hides the grid and shows the no-result text with the query filled
        // in.
        if(list.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvSearchErrorMsg.setVisibility(View.VISIBLE);

            LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
            paramData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
            tvSearchErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, paramData));
        }
        else {
            rv.setVisibility(View.VISIBLE);
            tvSearchErrorMsg.setVisibility(View.GONE);
        }

        // This work waits until the parent's size is known, because the tile width depends on it.
        ViewUtils.getViewSize((View)rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // The space taken by eight item margins is subtracted from the width before it is
                // split into four columns.
                float itemSpace = mContext.getResources().getDimension(R.dimen.category_grid_item_margin) * 8;
                // For example, a width of 1000 px and a spacing of 80 px give
                // Math.round(920 / 4.0) = 230 px per item.
                int itemWidth = Math.round((width - itemSpace) / 4.0f);

                RecyclerView.Adapter adapter = rv.getAdapter();
                SearchGridAdapter searchAdapter = null;
                // The item width is used only when the adapter is first created; later configView
                // calls keep the adapter and only update its query.
                if(adapter == null) {
                    searchAdapter = new SearchGridAdapter(mContext, itemWidth, catalog, list, callback.getScreenColor());
                    searchAdapter.setQuery(query);
                    rv.setAdapter(searchAdapter);

                    searchAdapter.setCallBack(new SearchGridAdapter.Callback() {
                        @Override
                        public void onClick(DisplayModel model, int position) {
                            // Only product, category and facility-point results react to a click;
                            // each one is reloaded from the database by id before it goes to the
                            // callback.
                            SearchResultSourceType sourceType = SearchResultSourceType.getSourceType(model.source);
                            switch (sourceType) {
                                case PRODUCT:
                                    DBProductModel product = DatabaseClient.getProduct(mContext, model.id);
                                    callback.selectProduct(product);
                                    break;
                                case CATEGORY:
                                    DBCategoryModel category = DatabaseClient.getCategory(mContext, model.id);
                                    callback.selectCategory(category);
                                    break;
                                case FACILITY_POINT:
                                    DBMapFacilityPointModel facilityPoint = DatabaseClient.getFacilityPoint(mContext, model.id);
                                    callback.selectFacilityPoint(facilityPoint, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                            }
                        }
                    });
                }
                else {
                    if(adapter instanceof SearchGridAdapter) {
                        searchAdapter = (SearchGridAdapter) adapter;
                        searchAdapter.setQuery(query);
                    }
                }

                int catCount = list.size();
                // n is the side of the smallest square that holds every result. For example, 5
                // results give n = 3 and 3 columns, while 20 results give n = 5, which is capped
                // to 4 columns.
                int n = (int)Math.ceil( Math.sqrt(catCount) );

                // Zero or one result gets a horizontal linear layout with scrolling turned off in
                // both directions.
                if( n<=1 ){
                    LinearLayoutManager linearLayoutManagerDepartment = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                        @Override public boolean canScrollHorizontally() { return false; }
                        @Override public boolean canScrollVertically() { return false; }
                    };

                    rv.setLayoutManager(linearLayoutManagerDepartment);
                }
                else {
                    int maxColumn = 4;
                    int column = Math.min(n, maxColumn);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, column, GridLayoutManager.VERTICAL, false) {
                        @Override public boolean canScrollHorizontally() { return false; }
                        // A multi-column grid scrolls vertically only.
                        @Override public boolean canScrollVertically() { return true; }
                    };

                    rv.setLayoutManager(gridLayoutManager);
                }

                searchAdapter.notifyDataSetChanged();
            }
        });

        // The error text is white on a dark screen colour and black otherwise, independent of the
        // theme text colour.
        int textColor = (ViewUtils.isDarkTheme(screenColor)) ? Color.WHITE : Color.BLACK;
        tvSearchErrorMsg.setTextColor(textColor);

        //search view
        if(etSearch != null) {
            configSearch();
        }
    }

    protected void configSearch() {
        int themeColor = getThemeColor();

        // The box background and each compound drawable are tinted with the same theme colour as
        // the text and hint.
        baseActivity.setColorFilterOnDrawable(etSearch.getBackground(), themeColor);

        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        String searchInMsg = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, paramData);
        etSearch.setHint(searchInMsg);
        etSearch.setTextColor(themeColor);
        etSearch.setHintTextColor(themeColor);
        for(Drawable drawable : etSearch.getCompoundDrawables()) {
            baseActivity.setColorFilterOnDrawable(drawable, themeColor);
        }

        // Focus is cleared so the box does not stay focused after configuration.
        etSearch.clearFocus();
    }

    @Override
    public void setListener() {
        super.setListener();

        if(etSearch != null) {
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local query shadows the field and holds whatever the box currently
                    // shows.
                    String query = etSearch.getText().toString();

                    if (callback != null) {
                        callback.launchSearchActivity(query);
                    }
                }
            });
        }
    }

    private void setQueryText(String query) {
        if(etSearch == null) return;

        etSearch.setText(query);
    }

    @Override
    public void showFloatingSearch() {
        super.showFloatingSearch();

        // Showing the floating search makes the header visible again.
        llHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        super.hideFloatingSearch();

        // INVISIBLE rather than GONE keeps the header's space in the layout, so the grid does not
        // shift.
        llHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }
}
