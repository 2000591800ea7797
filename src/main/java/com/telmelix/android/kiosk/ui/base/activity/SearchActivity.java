/*
 * Shows a search box for the kiosk's current catalog and returns the chosen query to the caller as
 * the activity result. Stored data is loaded first: the catalog, its parsed config and the
 * catalog's permissions. Views are then found, sized and wired up. Each text change rebuilds the
 * suggestion cursor through populateSuggestionAdapter. Submitting, picking a suggestion, or
 * tapping the background or back area all end in handleQuery. handleQuery logs a search event and
 * finishes with RESULT_OK and extras, or with RESULT_CANCELED when the trimmed query is empty.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SearchSuggestionAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Search screen for the kiosk catalog; returns the chosen query as the activity result.
 */
public class SearchActivity extends IdleBaseActivity {
    static final private String LOG_CLASS = "SearchActivity";

    private SearchView searchView;
    private ListView lvSuggestion;
    private RelativeLayout rlMain, flBack;
    private FrameLayout flSearch, flRvSuggestions;
    private ImageView ivBack;

    private DBCatalogModel catalog;
    /**
     * Permissions of the kiosk catalog; only the MAP permission is checked, when building
     * suggestions.
     */
    private ArrayList<DBTypeModel> permissions;
    /**
     * Parsed from the catalog's config string, or from an empty string when no catalog was found;
     * it supplies the live search count for suggestions.
     */
    private CatalogConfig catalogConfig;

    /**
     * Initial text from the "query" intent extra, placed in the search box by configView without
     * submitting.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, SettingHelper.isThemeVerticalSupported(this) ? R.layout.activity_search_vertical : R.layout.activity_search, TAG.NO_ACTION_BAR);
        query = getIntent().getStringExtra("query");
    }

    @Override
    protected boolean applyScreenColor() {
        return false;
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {
        // Both the catalog and its permissions are looked up by the same stored kiosk catalog id.
        int catalogId = SettingHelper.getKioskCatalogId(mContext);
        catalog = DatabaseClient.getCatalog(mContext, catalogId);

        String strConfig = (catalog == null ? "" : catalog.config);
        catalogConfig = CatalogConfig.parse(strConfig);

        permissions = DatabaseClient.getPermissions(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // Without a stored catalog the screen is not valid; configData and configView dereference
        // catalog without a null check.
        return catalog != null;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
    }

    @Override
    public void findView() {
        rlMain = findViewById(R.id.main_layout);
        flSearch = findViewById(R.id.layout_search);
        searchView = findViewById(R.id.search_view);
        flRvSuggestions = findViewById(R.id.layout_recycler_view);
        lvSuggestion = findViewById(R.id.list_view_suggestion);
        flBack = findViewById(R.id.back_layout);
        ivBack = findViewById(R.id.back);

        // Dimensions are rounded to whole pixels before they are used as padding, margins and
        // divider height.
        int dividerHeight = Math.round(getResources().getDimension(R.dimen.search_divider_height));
        int space1 = Math.round(getResources().getDimension(R.dimen.space_1));
        int space2 = Math.round(getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyPadding(rlMain, new BoxSpace(space16));

        ViewUtils.applyMargin(flSearch, new BoxSpace(space4));
        ViewUtils.applyMargin(flRvSuggestions, new BoxSpace(space4));

        ViewUtils.applyMarginAndPadding(lvSuggestion, new BoxSpace(space2), new BoxSpace(space1));
        lvSuggestion.setDividerHeight(Math.round(ScaleFactorUtils.getSize(mContext, 0, dividerHeight)));

        ViewUtils.applyMargin(findViewById(R.id.layout_back), new BoxSpace(space4));
    }

    @Override
    public void configView() {
        int color = ContextCompat.getColor(mContext, R.color.vp_grey);
        ViewUtils.setColorFilterOnDrawable(flSearch.getBackground(), color);

        ImageView ivSubmit = searchView.findViewById(androidx.appcompat.R.id.search_button);
        ivSubmit.setImageTintList(ColorStateList.valueOf(getThemeTextColor()));

        // Expands the SearchView so the text field is shown at once instead of only the search
        // icon.
        searchView.onActionViewExpanded(); //Expand the search view

        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        // The hint is the localized "search in" message with the catalog title filled in.
        String hint = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, paramData);

        searchView.setQueryHint(hint);
        ViewUtils.setColorFilterOnDrawable(flBack.getBackground(), getThemeBGColor());
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());

        //Configurations for suggestions
        if (lvSuggestion.getAdapter() == null) {
            lvSuggestion.setVisibility(View.GONE);
            SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(mContext, new SearchSuggestionAdapter.Callback() {
                @Override
                public void onItemClick(int id, String query, String source) {
                    // A suggestion click passes its own id, query and source, unlike submit and
                    // back, which pass 0 and an empty source.
                    handleQuery(id, query, source);
                }
            });
            lvSuggestion.setAdapter(adapter);
        }

        // Both callbacks return true, so SearchView treats each event as handled and skips its
        // default behaviour.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                handleQuery(0, s, "");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke rebuilds the suggestions and also calls onDialogUserInteraction.
                populateSuggestionAdapter(s);
                onDialogUserInteraction();
                return true;
            }
        });

        // Because the listener is already set, prefilling the text also fires onQueryTextChange
        // and fills the suggestions for it.
        searchView.setQuery(query, false);
    }

    @Override
    public void setListener() {
        // A tap on the main layout or on the back area cancels through back().
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back() {
        // An empty query makes handleQuery finish with RESULT_CANCELED.
        handleQuery(0, "", "");
    }

    /**
     * The parameter shadows the query field, so trimming here does not change the text passed in
     * by the intent.
     */
    private void populateSuggestionAdapter(String query) {
        Cursor suggestionCursor = null;
        ListAdapter adapter = lvSuggestion.getAdapter();
        if (adapter != null && adapter instanceof SearchSuggestionAdapter) {
            SearchSuggestionAdapter searchSuggestionAdapter = (SearchSuggestionAdapter) adapter;
            // The text is trimmed before the length check, so "  ab  " counts as 2 characters.
            if (!TextUtils.isEmpty(query)) {
                query = query.trim();

                // Shorter text, or text that is blank after trimming, leaves the cursor null, so
                // swapCursor clears the list and the list is hidden.
                if (!TextUtils.isEmpty(query) && query.length() >= SEARCH_MIN_CHAR_LIMIT) {
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, query);
                    String keyword = LocalizeStringUtils.getString(mContext, R.string.msg_search, paramData);

                    // Nine-value row with the localized keyword and the trimmed query, passed to
                    // the cursor query along with the catalog id, root category, live search count
                    // and whether the MAP permission is held.
                    Object object[] = new Object[]{
                            0,
                            0,
                            0,
                            0,
                            keyword,
                            1,
                            1,
                            SearchResultSourceType.DEFAULT.source,
                            query
                    };

                    suggestionCursor = DatabaseClient.getSearchCursor(mContext, catalog.id, catalog.root_category_id, query, catalogConfig.kiosk_config_search_count_live, object, hasPermissions(permissions, VirtuBoxPermission.MAP));
                    // With many results, append a row carrying the search text and the result count
                    if (suggestionCursor != null && suggestionCursor.getCount() > 5 && suggestionCursor instanceof MatrixCursor) {
                        MatrixCursor matrixCursor = (MatrixCursor) suggestionCursor;
                        // Matches the row given to getSearchCursor except for the seventh value,
                        // which is the cursor's row count before this row is added; for example, 7
                        // rows give 7 here and 8 rows afterwards.
                        matrixCursor.addRow(new Object[]{
                                0,
                                0,
                                0,
                                0,
                                keyword,
                                1,
                                suggestionCursor.getCount(),
                                SearchResultSourceType.DEFAULT.source,
                                query
                        });
                    }
                }
            }

            // Swapping also runs when the adapter has rows and the text becomes too short, so
            // stale suggestions are removed.
            searchSuggestionAdapter.swapCursor(suggestionCursor);
            // The list is shown only while the adapter has at least one row.
            lvSuggestion.setVisibility(searchSuggestionAdapter.getCount() < 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void handleQuery(int trigger_item_id, String query, String source) {
        // The keyboard is hidden before finishing, on both the cancel and the success path.
        hideSoftKey(searchView.getWindowToken());

        query = query.trim();

        if (TextUtils.isEmpty(query)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // queryText is the raw text in the box, which can differ from query when a suggestion
            // was picked or when spaces were trimmed.
            String queryText = searchView.getQuery().toString();
            int suggestionCount = 0;
            if (lvSuggestion != null && lvSuggestion.getAdapter() != null) {
                suggestionCount = lvSuggestion.getAdapter().getCount();
                if (suggestionCount > 0) {
                    // The adapter count is reduced to estimate the result rows: 5 rows or fewer
                    // drops one, more than 5 drops two. For example, 4 rows log 3, and 8 rows log 6.
                    // A count of 0 stays 0.
                    suggestionCount = suggestionCount <= 5 ? suggestionCount - 1 : suggestionCount - 2;
                }
            }
            AnalyticsUtils.logEventSearch(mContext,
                    new AnalyticsModel(
                            AnalyticsConstants.EVENT.SEARCH,
                            AnalyticsConstants.PAGE.SEARCH,
                            AnalyticsConstants.TRIGGER.SEARCH),
                    query,
                    queryText,
                    suggestionCount);

            // The caller receives the item id, trimmed query, raw box text and source; submit and
            // back use id 0 and an empty source.
            Intent intent = new Intent();
            intent.putExtra("id", trigger_item_id);
            intent.putExtra("query", query);
            intent.putExtra("query_text", queryText);
            intent.putExtra("source", source);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
