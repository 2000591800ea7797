/*
 * Shows the stored search results for one query in a horizontal grid, with a search field that
 * hands any new query to the search activity. loadFromStorage fills the shared list of
 * DisplayModel results. configView chooses between showing the results and a no-result message.
 * Once the grid's parent has been measured, it attaches or reuses a SearchGridAdapter and picks a
 * layout manager from the result count. Tapping a result looks up the product, category or
 * facility point by id and passes it to the callback. The header row holding the search box is
 * shown or hidden together with the floating search.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SearchGridAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchFragment extends ContentFragment {
    private static final String QUERY = "query";

    protected EditText etSearch;
    protected FrameLayout flSearch;
    private LinearLayout llHeader;
    private TextView tvSearchErrorMsg;
    private RecyclerView rv;

    private String query;
    private ArrayList<DisplayModel> list = new ArrayList<>();

    /**
     * The bundle carries only the catalog id and the query, and the query may be null here.
     */
    public static SearchFragment newInstance(int catalogId, String query) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(QUERY, query);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // A missing or null query becomes an empty string, so later code never sees a null query.
        query = args.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Clearing before refilling keeps repeated loads from stacking results. With no catalog
        // the list is left untouched, so it stays empty on a first load. The result cap comes from
        // the catalog config, and the result of the map permission check is passed into the query.
        // A null or empty result leaves the list empty, which configView shows as the no-result
        // message.
        if (catalog != null) {
            list.clear();
            ArrayList<DisplayModel> models = DatabaseClient.getSearchDisplayList(mContext, catalogId, catalog.root_category_id, query, catalogConfig.kiosk_config_search_count_detail, baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP));

            if (models != null && !models.isEmpty())
                list.addAll(models);
        }
    }

    @Override
    public void init() {
        // no implementation
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_fragment_search;
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);

        final LinearLayout llLayoutContent = rootView.findViewById(R.id.content_layout);
        llHeader = rootView.findViewById(R.id.layout_header);
        flSearch = rootView.findViewById(R.id.layout_search);
        etSearch = rootView.findViewById(R.id.search);
        final FrameLayout flRvParent = rootView.findViewById(R.id.recycler_view_parent);
        rv = rootView.findViewById(R.id.recycler_view);
        tvSearchErrorMsg = rootView.findViewById(R.id.error_msg);

        int space2 = Math.round(getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int shadowSize = Math.round(getResources().getDimension(R.dimen.data_set_shadow_width));

        ViewUtils.applyPadding(llLayoutContent, new BoxSpace(space4));
        ViewUtils.applyPadding(llHeader, new BoxSpace(space4));
        ViewUtils.applyPadding(flRvParent, new BoxSpace(shadowSize, 0));
        ViewUtils.applyMargin(tvSearchErrorMsg, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etSearch, new BoxSpace(space4), new BoxSpace(space8));
        etSearch.setCompoundDrawablePadding(space2);
    }

    /**
     * Returns white on a dark screen color and gray on a light one. configSearch uses this single
     * color for the field's text, hint, background and icons.
     */
    @Override
    protected int getThemeColor() {
        if (ViewUtils.isDarkTheme(getScreenColor())) {
            return Color.WHITE;
        } else {
            return Color.GRAY;
        }
    }

    @Override
    public void configView() {
        super.configView();

        getThemeBGColor();
        getThemeTextColor();
        final int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);

        setQueryText(query);

        // The query is substituted into a localized no-result string, so an empty query still
        // produces the message with nothing in its place.
        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvSearchErrorMsg.setVisibility(View.VISIBLE);

            LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
            data.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
            String text = LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, data);
            tvSearchErrorMsg.setText(text);
        } else {
            rv.setVisibility(View.VISIBLE);
            tvSearchErrorMsg.setVisibility(View.GONE);
        }

        // Sizing waits until the grid's parent has been measured. The adapter is created once, and
        // later calls only update its query, while the layout manager is replaced on every call.
        ViewUtils.getViewSize((View) rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int rvWidth, int rvHeight) {
                // The item width is a quarter of the second measured value after removing eight
                // item margins. For example, 800 with a 10-pixel margin gives (800 - 80) / 4 =
                // 180.
                float extraWidth = mContext.getResources().getDimension(R.dimen.category_grid_item_margin) * 8;
                float remWidth = rvHeight - extraWidth;
                int itemWidth = Math.round(remWidth / 4f);

                RecyclerView.Adapter adapter = rv.getAdapter();

                SearchGridAdapter searchGridAdapter = null;

                if (adapter == null) {
                    searchGridAdapter = new SearchGridAdapter(
                            mContext,
                            itemWidth,
                            catalog,
                            list,
                            callback.getScreenColor());

                    searchGridAdapter.setQuery(query);
                    rv.setAdapter(searchGridAdapter);

                    searchGridAdapter.setCallBack(new SearchGridAdapter.Callback() {
                        @Override
                        public void onClick(DisplayModel model, int position) {
                            // The record is fetched again from the database by the model id before
                            // it goes to the callback. Only the three listed source types react; a
                            // tap on any other type does nothing.
                            SearchResultSourceType sourceType = SearchResultSourceType.getSourceType(model.source);

                            switch (sourceType) {
                                case PRODUCT:
                                    DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, model.id);
                                    callback.selectProduct(dbProductModel, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                case CATEGORY:
                                    DBCategoryModel dbCategoryModel = DatabaseClient.getCategory(mContext, model.id);
                                    callback.selectCategory(dbCategoryModel, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                case FACILITY_POINT:
                                    DBMapFacilityPointModel dbMapFacilityPointModel = DatabaseClient.getFacilityPoint(mContext, model.id);
                                    callback.selectFacilityPoint(dbMapFacilityPointModel, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                            }
                        }
                    });
                } else if (adapter instanceof SearchGridAdapter) {
                    searchGridAdapter = (SearchGridAdapter) adapter;
                    searchGridAdapter.setQuery(query);
                }

                // The row count is the rounded square root of the result count, capped at 4. For
                // example, 2 results give 1, which uses a fixed single row; 10 give 3 rows; 30
                // give 5, which is capped to 4 rows that scroll sideways.
                int size = (int) Math.round(Math.sqrt(list.size()));

                if (size <= 1) {
                    // With at most one row the list cannot scroll in either direction, so results
                    // beyond the visible width cannot be brought into view.
                    LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    rv.setLayoutManager(llm);
                } else {
                    GridLayoutManager glm = new GridLayoutManager(mContext, Math.min(size, 4), RecyclerView.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return true;
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    rv.setLayoutManager(glm);
                }

                searchGridAdapter.notifyDataSetChanged();
            }
        });

        // The error text contrasts with the screen: white on a dark color, black on a light one.
        int c = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;

        tvSearchErrorMsg.setTextColor(c);

        if (etSearch != null)
            configSearch();
    }

    /**
     * The hint shows the catalog title, or an empty title when no catalog is loaded.
     */
    protected void configSearch() {
        int textColor = getThemeColor();

        baseActivity.setColorFilterOnDrawable(etSearch.getBackground(), textColor);

        LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
        data.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog != null ? catalog.title : "");
        String txt = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, data);

        etSearch.setHint(txt);
        etSearch.setTextColor(textColor);
        etSearch.setHintTextColor(textColor);

        for (Drawable drawable : etSearch.getCompoundDrawables())
            baseActivity.setColorFilterOnDrawable(drawable, textColor);

        // Focus is cleared after styling so the field is not left focused when the page appears.
        etSearch.clearFocus();
    }

    @Override
    public void setListener() {
        super.setListener();

        if (etSearch != null) {
            // Tapping the field opens the search activity with the current text instead of editing
            // here. Nothing happens when no callback is attached.
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String query = etSearch.getText().toString();

                    if (callback != null)
                        callback.launchSearchActivity(query);
                }
            });
        }
    }

    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }

    protected void setQueryText(String queryText) {
        // Does nothing until findView has bound the field.
        if (etSearch == null)
            return;

        etSearch.setText(queryText);
    }

    @Override
    public void showFloatingSearch() {
        super.showFloatingSearch();
        llHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        super.hideFloatingSearch();
        // INVISIBLE keeps the header's space in the layout, so the grid below does not move when
        // the floating search toggles.
        llHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.SEARCH;
    }
}
