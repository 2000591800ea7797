/*
 * Shows the results of a catalog search and lets the user open one result or start a new search.
 * The query comes from the arguments. When a catalog is set, loadFromStorage refills the result
 * list from the database, passing the catalog's root category, the configured detail count and
 * whether map permission is held. configView shows either a no-result message that names the query
 * or the result grid. Once the parent's size is known, it creates or reuses a SearchGridAdapter
 * and picks a layout manager from the number of results. Tapping a result loads the matching
 * record for its source type and hands it to the callback. Tapping the search field starts a new
 * search with its text.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
    private final static String QUERY = "query";

    private LinearLayout llHeader;
    private FrameLayout flSearch;
    private EditText etSearch;
    private RecyclerView rv;
    private TextView tvSearchErrorMsg;
    private String query;
    /**
     * Cleared and refilled in place by loadFromStorage; the adapter is given this instance, and
     * configView also reads it to choose the empty state and the column count.
     */
    private ArrayList<DisplayModel> list = new ArrayList<>();

    public static SearchFragment newInstance(int catalogId, String query) {
        Bundle mArgs = new Bundle();
        mArgs.putInt("catalog_id", catalogId);
        mArgs.putString(QUERY, query);

        SearchFragment mFragment = new SearchFragment();
        mFragment.setArguments(mArgs);
        return mFragment;
    }

    @Override
    public void readArguments(Bundle mArgs) {
        super.readArguments(mArgs);
        // Bundle.getString with a default returns "" when the key is absent or holds null, so
        // query is never null here.
        query = mArgs.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (catalog != null) {
            // The list is cleared before refilling so that a second load does not duplicate
            // results. Without a catalog the list is left as it was.
            list.clear();
            ArrayList<DisplayModel> searchDisplayList = DatabaseClient.getSearchDisplayList(
                    mContext,
                    catalogId,
                    catalog.root_category_id,
                    query,
                    catalogConfig.kiosk_config_search_count_detail,
                    baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP)
            );

            // A null or empty result leaves the list empty, which makes configView show the
            // no-result message.
            if (searchDisplayList != null && !searchDisplayList.isEmpty()) {
                list.addAll(searchDisplayList);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_fragment_search;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        LinearLayout llContent = view.findViewById(R.id.content_layout);
        llHeader = view.findViewById(R.id.layout_header);
        flSearch = view.findViewById(R.id.layout_search);
        etSearch = view.findViewById(R.id.search);

        FrameLayout flRvParent = view.findViewById(R.id.recycler_view_parent);
        rv = view.findViewById(R.id.recycler_view);
        tvSearchErrorMsg = view.findViewById(R.id.error_msg);

        // Dimensions are rounded to whole pixels because the padding and margin helpers take int
        // sizes.
        int space2 = Math.round(getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int dataSetShadowWidth = Math.round(getResources().getDimension(R.dimen.data_set_shadow_width));

        ViewUtils.applyPadding(llContent, new BoxSpace(space4));
        ViewUtils.applyPadding(llHeader, new BoxSpace(space4));

        ViewUtils.applyPadding(flRvParent, new BoxSpace(dataSetShadowWidth, 0));
        ViewUtils.applyMargin(tvSearchErrorMsg, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etSearch, new BoxSpace(space4), new BoxSpace(space8));
        etSearch.setCompoundDrawablePadding(space2);
    }

    /**
     * Colour for the search field's tint, text and hint: white on a dark screen colour, gray
     * otherwise.
     */
    @Override
    protected int getThemeColor() {
        int themeBGColor = getScreenColor();
        if (ViewUtils.isDarkTheme(themeBGColor)) {
            return Color.WHITE;

        } else {
            return Color.GRAY;
        }
    }

    @Override
    public void configView() {
        super.configView();

        int themeBGColor = getThemeBGColor();
        int themeTextColor = getThemeTextColor();
        int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);
        setQueryText(query);

        // With no results the grid is hidden and the message is filled with the query through the
        // SEARCH_QUERY parameter.
        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvSearchErrorMsg.setVisibility(View.VISIBLE);

            LocalizeStringUtils.StringParamData mParamData = new LocalizeStringUtils.StringParamData();
            mParamData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
            String noResultErrorMessage = LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, mParamData);
            tvSearchErrorMsg.setText(noResultErrorMessage);

        } else {
            rv.setVisibility(View.VISIBLE);
            tvSearchErrorMsg.setVisibility(View.GONE);

        }

        // Item width depends on the parent's measured width, so the adapter and layout manager are
        // set up in this callback rather than directly in configView.
        ViewUtils.getViewSize((View) rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int viewWidth, int viewHeight) {
                float itemMargin = mContext.getResources().getDimension(R.dimen.category_grid_item_margin) * 8;

                // Splits the parent width into four columns after removing the margins. For
                // example, 1000 px wide with 80 px of margins gives round(920 / 4) = 230
                // px per item.
                int itemWidth = Math.round((viewWidth - itemMargin) / 4F);

                SearchGridAdapter adapter = null;
                RecyclerView.Adapter rvAdapter = rv.getAdapter();
                // The adapter is built only once. If configView runs again, the existing adapter
                // only gets the new query, and notifyDataSetChanged below redraws it with the
                // refilled list.
                if (rvAdapter == null) {
                    adapter = new SearchGridAdapter(mContext, itemWidth, catalog, list, callback.getScreenColor());
                    adapter.setQuery(query);
                    rv.setAdapter(adapter);
                    adapter.setCallBack(new SearchGridAdapter.Callback() {
                        @Override
                        public void onClick(DisplayModel displayModel, int position) {
                            // Each result is reloaded by its id from the table that matches its
                            // source. Any other source type is ignored on click.
                            SearchResultSourceType type = SearchResultSourceType.getSourceType(displayModel.source);
                            switch (type) {
                                case FACILITY_POINT: {
                                    DBMapFacilityPointModel fp = DatabaseClient.getFacilityPoint(mContext, displayModel.id);
                                    callback.selectFacilityPoint(fp, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                }

                                case CATEGORY: {
                                    DBCategoryModel category = DatabaseClient.getCategory(mContext, displayModel.id);
                                    callback.selectCategory(category, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                }

                                case PRODUCT: {
                                    DBProductModel product = DatabaseClient.getProduct(mContext, displayModel.id);
                                    callback.selectProduct(product, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                }
                            }
                        }
                    });
                } else if (rvAdapter instanceof SearchGridAdapter) {
                    adapter = (SearchGridAdapter) rvAdapter;
                    adapter.setQuery(query);
                }

                // set layout manager
                int totalListSize = list.size();
                // The column count is the ceiling of the square root of the result count, capped
                // at 4. For example, 0 or 1 result gives 0 or 1, so a fixed non-scrolling linear
                // layout is used. Two results give 2 columns, 5 give ceil(2.24) = 3, and 20 give
                // ceil(4.47) = 5, capped to 4.
                int totalCell = (int) Math.ceil(Math.sqrt(totalListSize));
                if (totalCell <= 1) {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    rv.setLayoutManager(mLayoutManager);
                } else {
                    // Only vertical scrolling is allowed, so rows that do not fit scroll and the
                    // columns stay fixed.
                    GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, Math.min(totalCell, 4), GridLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }
                    };
                    rv.setLayoutManager(mLayoutManager);
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Black or white is chosen for the no-result text so it contrasts with the screen colour.
        int colorInt = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;
        tvSearchErrorMsg.setTextColor(colorInt);

        if (etSearch != null) {
            configSearch();
        }
    }

    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }

    protected void configSearch() {
        int themeColor = getThemeColor();
        // The field's background and compound drawables are tinted with getThemeColor, so they
        // follow the screen colour rather than the theme background.
        baseActivity.setColorFilterOnDrawable(etSearch.getBackground(), themeColor);

        LocalizeStringUtils.StringParamData mData = new LocalizeStringUtils.StringParamData();
        // When there is no catalog, an empty title is put into the hint.
        mData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog != null ? catalog.title : "");
        String searchText = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, mData);
        etSearch.setHint(searchText);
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
            // A click does not filter in place. It passes the field's current text to the callback
            // to launch a new search, and nothing happens if no callback is attached.
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mQuery = etSearch.getText().toString();
                    if (callback != null) {
                        callback.launchSearchActivity(mQuery);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the layout has no search field.
     */
    private void setQueryText(String query) {
        if (etSearch == null) {
            return;
        }

        etSearch.setText(query);
    }

    @Override
    public void showFloatingSearch() {
        super.showFloatingSearch();
        llHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        super.hideFloatingSearch();
        // INVISIBLE rather than GONE keeps the header's space, so the results below do not move
        // when the floating search is shown.
        llHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.SEARCH;
    }

    @Override
    public void init() {
    }
}
