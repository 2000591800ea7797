/*
 * Shows catalog search results for a query as a horizontally laid out grid, with a search box that
 * hands off to a separate search screen. The query arrives in the arguments bundle, readArguments
 * stores it, loadFromStorage fills the shared result list from the database, and configView then
 * picks either the no-result message or the grid. The adapter and layout manager are built only
 * once the grid's parent has been measured. Clicking a result looks its product or category up
 * again by id and passes it to the host callback with search-page analytics labels, while clicking
 * the search box launches the search activity with the box's current text.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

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
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SearchGridAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchFragment extends ContentFragment {
    protected FrameLayout flSearch;
    protected EditText etSearch;
    private TextView tvSearchErrorMsg;

    /**
     * Bundle key shared by newInstance and readArguments; both must use the same string or the
     * query is lost.
     */
    private static final String QUERY = "query";

    private String query;
    private RecyclerView rv;
    private LinearLayout llHeader;

    /**
     * The same list instance is handed to the adapter, and loadFromStorage clears and refills it
     * in place rather than assigning a new list.
     */
    private ArrayList<DisplayModel> list = new ArrayList<>();

    /**
     * Packs the catalog id and the query into the arguments bundle; a null query is stored as is,
     * and readArguments turns it into an empty string.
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
    public void readArguments(Bundle arg) {
        super.readArguments(arg);
        // Bundle.getString with a default returns the empty string when the key is missing or
        // holds null, so later code can use the query without null checks.
        query = arg.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Without a loaded catalog the list is left untouched (empty on first load), and
        // configView then shows the no-result message.
        if (catalog != null) {
            // Cleared first so that a reload does not append a second copy of the results.
            list.clear();
            // The search runs against the catalog's root category, with the configured search
            // count and a flag telling whether the host grants the MAP permission.
            ArrayList<DisplayModel> searchDisplayList = DatabaseClient.getSearchDisplayList(mContext, catalogId, catalog.root_category_id, query, catalogConfig.kiosk_config_search_count_detail, callback.hasPermission(VirtuBoxPermission.MAP));
            // A null or empty result leaves the list empty instead of calling addAll with null.
            if (searchDisplayList != null && !searchDisplayList.isEmpty()) {
                list.addAll(searchDisplayList);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_fragment_search;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        this.llHeader = (LinearLayout) v.findViewById(R.id.layout_header);
        this.flSearch = (FrameLayout) v.findViewById(R.id.layout_search);
        this.etSearch = (EditText) v.findViewById(R.id.search);
        this.rv = (RecyclerView) v.findViewById(R.id.recycler_view);
        this.tvSearchErrorMsg = (TextView) v.findViewById(R.id.error_msg);
    }

    /**
     * Search box tint: white on a dark screen colour, grey otherwise; configSearch applies it to
     * the box background, text, hint and icons.
     */
    @Override
    protected int getThemeColor() {
        if (ViewUtils.isDarkTheme(getScreenColor()))
            return Color.WHITE;
        else
            return Color.GRAY;
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        // The whole fragment takes the screen colour here, not the theme background colour.
        view.setBackgroundColor(screenColor);

        setQueryText(query);

        // An empty list hides the grid and shows a localized message with the query substituted
        // into it.
        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvSearchErrorMsg.setVisibility(View.VISIBLE);
            LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
            paramData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
            tvSearchErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, paramData));
        } else {
            rv.setVisibility(View.VISIBLE);
            tvSearchErrorMsg.setVisibility(View.GONE);
        }

        // Sizing waits until the grid's parent is measured, because the item size is derived from
        // its height.
        ViewUtils.getViewSize((View) rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // Item size is the parent height minus eight grid margins, split over four rows;
                // for example, a 600 px parent with 10 px margins gives (600 - 80) / 4 = 130 px
                // per item.
                float margins = mContext.getResources().getDimension(R.dimen.category_grid_item_margin) * 8;
                int recyclerViewHeight = Math.round(height - margins);
                int rows = 4;
                float v = (float) recyclerViewHeight / (float) rows;
                int itemSize = Math.round(v);

                RecyclerView.Adapter adapter = rv.getAdapter();
                SearchGridAdapter adap;
                // The adapter and its click handler are created only on the first call; later
                // calls reuse the existing adapter and only update its query.
                if (adapter == null) {
                    adap = new SearchGridAdapter(mContext, itemSize, catalog, list, callback.getScreenColor());
                    adap.setQuery(query);
                    rv.setAdapter(adap);
                    adap.setCallBack(new SearchGridAdapter.Callback() {
                        @Override
                        public void onClick(DisplayModel model, int pos) {
                            // Results carry just a source type and an id, so the full product or
                            // category is fetched again before it is passed on; other source types
                            // do nothing.
                            SearchResultSourceType sourceType = SearchResultSourceType.getSourceType(model.source);
                            switch (sourceType) {
                                case PRODUCT: {
                                    DBProductModel product = DatabaseClient.getProduct(mContext, model.id);
                                    callback.selectProduct(product, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                }
                                case CATEGORY: {
                                    DBCategoryModel category = DatabaseClient.getCategory(mContext, model.id);
                                    callback.selectCategory(category, AnalyticsConstants.PAGE.SEARCH, AnalyticsConstants.TRIGGER.LIST);
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    if (adapter instanceof SearchGridAdapter) {
                        adap = (SearchGridAdapter) adapter;
                        adap.setQuery(query);
                    } else {
                        adap = null;
                    }
                }

                int columns = 4;
                // The span count is the rounded square root of the result count, capped at four: 3
                // results give 2, 10 give 3, and 13 or more give 4. With 0 to 2 results the root
                // rounds to 1 or less, and a plain single-row list is used instead.
                int size = (int) Math.round(Math.sqrt(list.size()));

                if (size <= 1) {
                    // This short single-row list is locked so that it scrolls in neither
                    // direction.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }
                    };
                    rv.setLayoutManager(layoutManager);
                } else {
                    // Because the grid runs horizontally, the span count is the number of rows,
                    // and only horizontal scrolling is allowed.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, Math.min(size, columns), RecyclerView.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                        @Override
                        public boolean canScrollHorizontally() {
                            return true;
                        }
                    };
                    rv.setLayoutManager(layoutManager);
                }

                // Runs after the layout manager is replaced, so the adapter redraws with the
                // current list.
                adap.notifyDataSetChanged();
            }
        });

        // The message colour is chosen separately from the search box tint: black rather than grey
        // on a light screen.
        int errorTextColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;
        tvSearchErrorMsg.setTextColor(errorTextColor);

        if (etSearch != null) {
            configSearch();
        }
    }

    /**
     * Tints the search box for the screen colour and sets a localized hint containing the catalog
     * title; clearFocus at the end stops the box from holding focus when the screen appears.
     */
    protected void configSearch() {
        int textColor = getThemeColor();
        baseActivity.setColorFilterOnDrawable(etSearch.getBackground(), textColor);
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        String hint = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, paramData);
        etSearch.setHint(hint);
        etSearch.setTextColor(textColor);
        etSearch.setHintTextColor(textColor);
        // The loop covers every compound drawable slot, including unset ones, which are null.
        for (Drawable drawable : etSearch.getCompoundDrawables()) {
            baseActivity.setColorFilterOnDrawable(drawable, textColor);
        }
        etSearch.clearFocus();
    }

    @Override
    public void setListener() {
        super.setListener();
        if (etSearch != null) {
            // A click hands the current text to the host's search activity instead of editing
            // here; nothing happens if no host callback is attached.
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String queryText = etSearch.getText().toString();
                    if (callback != null)
                        callback.launchSearchActivity(queryText);
                }
            });
        }
    }

    protected void setQueryText(String query) {
        if (etSearch == null)
            return;
        etSearch.setText(query);
    }

    @Override
    public void init() {
    }

    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }

    /**
     * The header follows the floating search; when hidden it uses INVISIBLE, so it keeps its space
     * and the layout does not shift.
     */
    @Override
    public void showFloatingSearch() {
        super.showFloatingSearch();
        llHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        super.hideFloatingSearch();
        llHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setLogoTitle() {
        // The logo title shows the query with a null first argument, and is skipped until both the
        // host and the catalog are available.
        if (callback != null && catalog != null)
            callback.setLogoTitle(null, query, getThemeBGColor(), getThemeTextColor());
    }
}
