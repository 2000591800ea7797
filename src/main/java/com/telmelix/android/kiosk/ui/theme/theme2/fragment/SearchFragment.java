/*
 * Shows the results of a catalog search as a horizontally scrolling grid, under a search field
 * that is pre-filled with the query and opens a search screen when tapped. loadFromStorage refills
 * the shared result list from DatabaseClient, passing the catalog's root category, the configured
 * result count and whether the activity holds the map permission. configView shows either the grid
 * or a localized no-results message. Once the grid's parent has been measured, it sizes items from
 * that height, creates or reuses the SearchGridAdapter and chooses a layout manager from the
 * result count. Tapping a result fetches the product, category or facility point by id and hands
 * it to the host callback, and the header follows the floating search's visibility.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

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
     * The same list instance is handed to the adapter, so refilling it and calling
     * notifyDataSetChanged updates the grid without a new adapter.
     */
    private ArrayList<DisplayModel> list = new ArrayList<>();

    protected FrameLayout flSearch;

    protected EditText etSearch;

    private LinearLayout llHeader;

    private TextView tvSearchErrorMsg;

    private RecyclerView rv;

    public static SearchFragment newInstance(int id, String query) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", id);
        args.putString(QUERY, query);
        // Search results always open full-screen.
        args.putBoolean("isFullScreen", true);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() {}

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // A missing or null query becomes an empty string, so the hint, message and adapter never
        // receive null.
        query = bundle.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // With no catalog the list is left as it was, which on first load means empty and shows
        // the no-results message.
        if (catalog != null) {
            list.clear();
            ArrayList<DisplayModel> searchResult = DatabaseClient.getSearchDisplayList(
                    mContext,
                    catalogId,
                    catalog.root_category_id,
                    query,
                    catalogConfig.kiosk_config_search_count_detail,
                    baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP));

            // A null or empty result leaves the list cleared.
            if (searchResult != null && !searchResult.isEmpty()) {
                list.addAll(searchResult);
            }
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_search;
    }

    @Override
    public void findView(View view) {
        llHeader = (LinearLayout) view.findViewById(R.id.layout_header);
        flSearch = (FrameLayout) view.findViewById(R.id.layout_search);
        etSearch = (EditText) view.findViewById(R.id.search);

        rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        tvSearchErrorMsg = (TextView) view.findViewById(R.id.error_msg);
    }

    /**
     * White on a dark screen colour and gray otherwise; configSearch uses it to tint the search
     * field.
     */
    @Override
    protected int getThemeColor() {
        int screenColor = getScreenColor();
        return ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.GRAY;
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int txtColor = getThemeTextColor();
        int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);

        setQueryText(query);

        // No results hides the grid and shows a localized message with the query substituted in.
        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvSearchErrorMsg.setVisibility(View.VISIBLE);

            LocalizeStringUtils.StringParamData param1 = new LocalizeStringUtils.StringParamData();
            param1.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
            tvSearchErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, param1));
        } else {
            rv.setVisibility(View.VISIBLE);
            tvSearchErrorMsg.setVisibility(View.GONE);
        }

        // Item sizing needs the parent's real height, so it waits for the measured size from
        // ViewUtils.
        ViewUtils.getViewSize((View)rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {

                // Eight item margins are taken off the height and the rest is split into four
                // rows. For a height of 1000 px and a 10 px margin, the item size is round((1000 -
                // 80) / 4) = 230.
                float gridMargin = mContext.getResources().getDimension(R.dimen.category_grid_item_margin) * 8;
                int size = Math.round((height - gridMargin) / 4f);

                SearchGridAdapter adapter = null;
                RecyclerView.Adapter rvAdapter = rv.getAdapter();
                // The adapter is built only on the first pass. Later passes reuse it and only
                // update the highlighted query.
                if (rvAdapter == null) {
                    adapter = new SearchGridAdapter(mContext, size, catalog, list, callback.getScreenColor());
                    adapter.setQuery(query);
                    rv.setAdapter(adapter);
                    adapter.setCallBack(new SearchGridAdapter.Callback() {
                        @Override
                        public void onClick(DisplayModel model, int position) {
                            // The result's source picks what to load by id. Products and
                            // categories replace the content list, and facility points are
                            // selected on the map with search-page analytics.
                            SearchResultSourceType searchResultSourceType = SearchResultSourceType.getSourceType(model.source);
                            switch (searchResultSourceType) {
                                case PRODUCT: {
                                    DBProductModel product = DatabaseClient.getProduct(mContext, model.id);
                                    callback.changeContentList(product);
                                    break;
                                }
                                case CATEGORY: {
                                    DBCategoryModel category = DatabaseClient.getCategory(mContext, model.id);
                                    callback.changeContentList(category);
                                    break;
                                }
                                case FACILITY_POINT: {
                                    DBMapFacilityPointModel point = DatabaseClient.getFacilityPoint(mContext, model.id);
                                    callback.selectFacilityPoint(point, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                }
                            }
                        }
                    });
                } else if (rvAdapter instanceof SearchGridAdapter) {
                    adapter = (SearchGridAdapter) rvAdapter;
                    adapter.setQuery(query);
                }

                // The row count is round(sqrt(n)): 0 to 2 results give at most 1, so a fixed
                // non-scrolling row is used. 3 results give 2 rows, 20 give 4, and 30 give 5,
                // capped at 4. For a horizontal GridLayoutManager the span count is the number of
                // rows, and the grid scrolls sideways.
                int col = (int) Math.round(Math.sqrt(list.size()));
                if (col <= 1) {
                    LinearLayoutManager linearLayoutManager =
                            new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }

                                @Override
                                public boolean canScrollHorizontally() {
                                    return false;
                                }
                            };
                    rv.setLayoutManager(linearLayoutManager);
                } else {
                    GridLayoutManager gridLayoutManager =
                            new GridLayoutManager(mContext, Math.min(col, 4), LinearLayoutManager.HORIZONTAL, false) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }

                                @Override
                                public boolean canScrollHorizontally() {
                                    return true;
                                }
                            };
                    rv.setLayoutManager(gridLayoutManager);
                }

                adapter.notifyDataSetChanged();
            }
        });
        // The no-results text is black or white for contrast, unlike the gray search tint from
        // getThemeColor.
        int themeColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;
        tvSearchErrorMsg.setTextColor(themeColor);

        // Layouts without a search field skip the field styling.
        if (etSearch != null) {
            configSearch();
        }
    }

    /**
     * Tints the field's background and compound drawables with getThemeColor and sets a localized
     * hint naming the catalog. It then clears focus so the field does not start focused.
     */
    protected void configSearch() {
        int themeColor = getThemeColor();

        baseActivity.setColorFilterOnDrawable(etSearch.getBackground(), themeColor);

        LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
        data.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        String hint = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, data);

        etSearch.setHint(hint);
        etSearch.setTextColor(themeColor);
        etSearch.setHintTextColor(themeColor);

        Drawable[] drawables = etSearch.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            baseActivity.setColorFilterOnDrawable(drawable, themeColor);
        }

        etSearch.clearFocus();
    }

    @Override
    public void setListener() {
        super.setListener();
        if (etSearch != null) {
            // A tap, not typing, hands the field's current text to the host, which launches the
            // search screen.
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String query = etSearch.getText().toString();
                    if (callback != null) {
                        callback.launchSearchActivity(query);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }

    @Override
    public void showFloatingSearch() {
        super.showFloatingSearch();
        // The header follows the floating search: it is shown with it and hidden with it.
        llHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        super.hideFloatingSearch();
        // INVISIBLE keeps the header's space, so the results below do not shift.
        llHeader.setVisibility(View.INVISIBLE);
    }

    protected void setQueryText(String queryText) {
        // No-op for layouts without a search field.
        if (this.etSearch == null) return;
        this.etSearch.setText(queryText);
    }
}
