/*
 * Lists the products and categories of one category, or the search results for a query, in a
 * vertical list and forwards taps on its items to the host activity. The tag type in the arguments
 * selects which of these loadFromStorage builds into listUI; a type id that matches no constant
 * becomes DEFAULT, which isValidFragment rejects. configView hands listUI to the adapter and
 * colours the screen, and setListener attaches the click handler only if an adapter is already
 * set, which configView creates. Each tap is resolved to a product or category, either directly
 * from a database model or by looking up a search result by id, and passed to the host.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme1.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme1.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class TagFragment extends BaseFragment {
    private static final String CATEGORY_ID = "category_id";
    private static final String TAG_TYPE_ID = "tag_type_id";
    private static final String QUERY = "query";

    private RecyclerView rv;
    private LinearLayout llRecyclerView;
    private LinearLayout llLogoText;
    private ImageView ivLogo;
    private TextView tvPoweredBy;
    /**
     * Parsed from the catalog's sections_order in loadFromStorage; while it is null, products are
     * listed before categories.
     */
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private int categoryId;
    private TagType tagType = TagType.DEFAULT;
    /**
     * Holds database models and search results together; the element type is Object because the
     * click handler tells them apart with instanceof.
     */
    private ArrayList<Object> listUI = new ArrayList<>();
    /**
     * Set only when the attached activity implements TagFragmentCallback; otherwise it stays null
     * and the null checks below skip the host calls.
     */
    private TagFragmentCallback callback;
    private String query = "";

    /**
     * The tag type travels as its integer id and is turned back into a constant by getByTypeId in
     * readArguments.
     */
    public static TagFragment newInstance(int catalogId, int categoryId, TagType tagType, String query) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putInt(TAG_TYPE_ID, tagType.typeId);
        args.putString(QUERY, query);
        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            if (context instanceof TagFragmentCallback)
                this.callback = (TagFragmentCallback) context;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // A missing key gives 0, so an absent tag type id maps to DEFAULT and the fragment reports
        // itself invalid.
        categoryId = bundle.getInt(CATEGORY_ID);
        tagType = TagType.getByTypeId(bundle.getInt(TAG_TYPE_ID));
        query = bundle.getString(QUERY, "");
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // Cleared before each load so that a reload replaces the items rather than appending to
        // them.
        listUI.clear();
        switch (tagType) {
            case PRODUCTS_AND_CATEGORY: {
                ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(mContext, categoryId);
                ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext, categoryId);
                if (sectionsOrder == null) {
                    addInUIList(products);
                    addInUIList(categories);
                } else {
                    // Sections are added in the order the catalog lists them, so a section named
                    // twice adds its items twice; any section constant other than PRODUCTS or
                    // CATEGORIES adds nothing.
                    for (String section : sectionsOrder.ordersCategory) {
                        SectionsOrderParser.SECTION_ORDER_CATEGORY sectionOrderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(section);
                        switch (sectionOrderCategory) {
                            case PRODUCTS: {
                                addInUIList(products);
                                break;
                            }
                            case CATEGORIES: {
                                addInUIList(categories);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case PRODUCTS_ONLY: {
                addInUIList(DatabaseClient.getProducts(mContext, categoryId));
                break;
            }
            case CONTENT_BY_QUERY: {
                // Uses the same search call as the search screen; without a host callback the MAP
                // permission flag is false.
                addInUIList(DatabaseClient.getSearchDisplayList(mContext, catalogId, catalog.root_category_id, query, catalogConfig.kiosk_config_search_count_detail, callback != null && callback.hasPermission(VirtuBoxPermission.MAP)));
                break;
            }
        }
    }

    /**
     * Takes a raw list type so that model lists and DisplayModel lists can both be added; null or
     * empty input is skipped.
     */
    private void addInUIList(ArrayList list) {
        if (list != null && !list.isEmpty())
            listUI.addAll(list);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tag;
    }

    @Override
    public boolean isValidFragment() {
        // DEFAULT, which any unknown type id also maps to, makes the fragment invalid even when
        // the superclass accepts it.
        return super.isValidFragment() && tagType != TagType.DEFAULT;
    }

    @Override
    public void findView(View view) {
        llRecyclerView = (LinearLayout) view.findViewById(R.id.layout_recycler_view);
        rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        llLogoText = (LinearLayout) view.findViewById(R.id.logo_text_layout);
        // Logo and text are looked up inside the logo layout, so that layout must contain both
        // ids.
        ivLogo = (ImageView) llLogoText.findViewById(R.id.logo);
        tvPoweredBy = (TextView) llLogoText.findViewById(R.id.text);
    }

    @Override
    public void configView() {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        // The fragment takes the theme background colour, while the list area and the logo strip
        // take the screen colour.
        view.setBackgroundColor(bgColor);
        llRecyclerView.setBackgroundColor(screenColor);
        llLogoText.setBackgroundColor(screenColor);
        int iconColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;
        tvPoweredBy.setTextColor(iconColor);
        String text = LocalizeStringUtils.getString(mContext, R.string.msg_powered_by);
        tvPoweredBy.setText(text);
        // The powered-by text is filled in and coloured but kept hidden.
        tvPoweredBy.setVisibility(View.GONE);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The first call creates the adapter with a vertical layout manager; later calls reuse it
        // and push the refreshed list and colours into it.
        if (adapter == null) {
            TagItemAdapter adap = new TagItemAdapter(mContext, catalog, listUI, -1);
            adap.setThemeColor(bgColor, textColor, textColor);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adap);
        } else {
            if (adapter instanceof TagItemAdapter) {
                TagItemAdapter adap = (TagItemAdapter) adapter;
                adap.set(mContext, catalog, listUI);
                adap.setThemeColor(bgColor, textColor, textColor);
                adap.notifyDataSetChanged();
            }
        }

        // Falls back to a bundled default image when the catalog has no logo.
        if (catalog.hasLogo()) {
            ImageUtils.setImage(mContext, ivLogo, catalog.logo(), VirtuboxImageSize.DEFAULT);
        } else {
            ivLogo.setImageResource(R.drawable.vp_default);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof TagItemAdapter) {
            ((TagItemAdapter) adapter).setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int pos) {
                    // Database products and categories go straight to the host and are logged as
                    // menu-triggered analytics events, while search results are first looked up by
                    // id and are not logged here.
                    if (callback != null) {
                        if (item instanceof DBProductModel) {
                            DBProductModel product = (DBProductModel) item;
                            callback.selectProduct(product);
                            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.MENU), product);
                        } else if (item instanceof DBCategoryModel) {
                            DBCategoryModel category = (DBCategoryModel) item;
                            callback.selectCategory(category);
                            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.MENU), category);
                        } else if (item instanceof DisplayModel) {
                            DisplayModel model = (DisplayModel) item;
                            // A search result holds only a source type and an id, so the full
                            // model is fetched before selection; other source types do nothing.
                            SearchResultSourceType sourceType = SearchResultSourceType.getSourceType(model.source);
                            switch (sourceType) {
                                case PRODUCT: {
                                    DBProductModel product = DatabaseClient.getProduct(mContext, model.id);
                                    callback.selectProduct(product);
                                    break;
                                }
                                case CATEGORY: {
                                    DBCategoryModel category = DatabaseClient.getCategory(mContext, model.id);
                                    callback.selectCategory(category);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // The host callback also serves as the theme colour source, so this returns null when the
        // activity does not implement TagFragmentCallback.
        return callback;
    }

    @Override
    public void init() {
    }


    /**
     * Selects what loadFromStorage lists; typeId is the value stored in the arguments bundle.
     */
    public enum TagType {
        DEFAULT(0),
        PRODUCTS_AND_CATEGORY(1),
        PRODUCTS_ONLY(2),
        CONTENT_BY_QUERY(3);

        int typeId = 0;

        TagType(int typeId) {
            this.typeId = typeId;
        }

        /**
         * Linear search over the constants; an id with no match, such as 0 from a missing argument
         * or any value above 3, returns DEFAULT.
         */
        static TagType getByTypeId(int typeId) {
            for (TagType tagType : values()) {
                if (tagType.typeId == typeId)
                    return tagType;
            }
            return DEFAULT;
        }
    }

}
