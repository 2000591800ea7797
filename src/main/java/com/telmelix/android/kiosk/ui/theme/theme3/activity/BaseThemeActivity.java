/*
 * Builds the shared screen for theme-3 catalog pages: a horizontal list of categories and products
 * with their banners, a strip of recently viewed products, a home icon, the catalog logo and
 * fading edge indicators. onCreate hands the layout and subclass tags to setupActivity, and the
 * base class's hooks (readIntent, loadFromStorage, findView, configView, setListener, updateUI)
 * are overridden here to read data, build views and attach listeners. Subclasses call
 * addContentUiData to fill contentUI and mapBanners, which configView hands to ContentAdapter when
 * it first creates it. On later runs the same list objects are cleared, refilled and the adapters
 * notified. Taps in the content list come back through ContentAdapter.Callback, and video download
 * events from VideoHelper are relayed to the content adapter between onStart and onStop.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.BaseSearchActivity;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme3.adapter.ContentAdapter;
import com.telmelix.android.kiosk.ui.theme.theme3.adapter.RecentProductsAdapter;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the log class and tags, and may override isSupportSearch, getSelectedPos,
 * isShowSelected, getEmptyMsg and the two scroll hooks to change search, selection and the empty
 * text.
 */
abstract class BaseThemeActivity extends BaseSearchActivity implements VideoHelper.VideoFileListener, ContentAdapter.Callback {

    private RecyclerView rv, rvRecents;
    private TextView tvEmptyMsg;
    /**
     * Last submitted search text; clearSearch writes it back into the SearchView, and handleQuery
     * resets it after launching a search so the old text is not restored.
     */
    protected String query;
    private SearchView searchView;

    /**
     * Id of the top category from addContentUiData; it reaches ContentAdapter only when configView
     * creates the adapter, so a later change does not reach an existing adapter.
     */
    private int categoryIdForShowDetails;
    /**
     * Parsed in loadFromStorage and null when no catalog was loaded; with null, addContentUiData
     * lists products before categories.
     */
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    //ui data
    private ArrayList<ExpandableGridModel> contentUI = new ArrayList<>();
    /**
     * Banner images for each entry of contentUI, keyed by the entry object; addContent fills both
     * together so every listed entry has a map value, possibly null.
     */
    private HashMap<ExpandableGridModel, ArrayList<DBImageModel>> mapBanners = new HashMap<>();
    /**
     * Non-null copy of recentViewProducts shown in the recents strip; onOpenProduct also edits it
     * in memory, keeping it at 20 entries or fewer.
     */
    private ArrayList<DBProductModel> recentViewProductsUI = new ArrayList<>();

    // data
    private DBCurrencyModel currency;
    private DBAssetImage kioskHomeIcon;
    /**
     * Up to 20 recent products read in loadFromStorage; null is treated as empty by
     * populateRecentViewProducts.
     */
    protected ArrayList<DBProductModel> recentViewProducts;


    /**
     * Wraps the home container with its GIF view and image view so configView can load either kind
     * of home icon.
     */
    private LayoutGifAndImage layoutAppHome;
    private ImageView ivAppLogo;
    /**
     * Views at both ends of the content list that receive a fade gradient built from the screen
     * color in configView.
     */
    private View vRvIndicatorLeft, vRvIndicatorRight;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    protected abstract String getLogClass();

    protected abstract ArrayList<BaseActivity.TAG> getTags();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(getLogClass(), R.layout.theme3_activity_content, getTags());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated only when a subclass enables search; otherwise the base menu
        // handling runs unchanged.
        if (!isSupportSearch()) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.theme3_catalog, menu);
        MenuItem search = menu.findItem(R.id.menu_search);
        search.setTitle(LocalizeStringUtils.getString(mContext, R.string.txt_search));
        // The item is expanded and the view un-iconified so the search field shows open instead of
        // as an icon.
        search.expandActionView();

        // Get the SearchView and set the searchable configuration
        searchView = (SearchView) search.getActionView();
        searchView.setQueryHint(LocalizeStringUtils.getString(mContext, R.string.txt_search));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration from the system search
        // service.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Width cap comes from getSearchViewMaxWidth, 40% of device width by default.
        searchView.setMaxWidth(getSearchViewMaxWidth());
        searchView.setIconified(false);
        // Puts the current query back into the new field and drops its focus.
        clearSearch();


        // Only submit triggers a search; text changes are consumed and ignored, so typing alone
        // does nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                handleQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return true;
    }


    /**
     * Rounded 40% of the device width; a device 1080 pixels wide gives Math.round(432.0) = 432.
     */
    protected int getSearchViewMaxWidth() {
        return Math.round(DeviceUtils.getWidth(mContext) * 0.4f);
    }

    @Override
    public void handleQuery(String query) {
        this.query = query;
        if (!TextUtils.isEmpty(query)) {
            AnalyticsUtils.logEventSearch(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SEARCH, AnalyticsConstants.TRIGGER.SEARCH), query);
            Intent i = new Intent(mContext, SearchActivity.class);
            i.putExtra("catalogId", catalogId);
            i.putExtra("query", query);
            i.putExtra("theme_search_color", getThemeBGColor());
            startActivity(i);
            // Reset after launching so the next clearSearch does not put the submitted text back
            // into the field.
            this.query = "";
        }
    }

    /**
     * Default false, which turns off the search menu in both menu methods; subclasses return true
     * to enable it.
     */
    protected boolean isSupportSearch() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isSupportSearch()) {
            return super.onOptionsItemSelected(item);
        }
        int i = item.getItemId();
        // The search item's tap is consumed here since input is handled by the expanded
        // SearchView.
        if (i == R.id.menu_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public int getDarkTheme() {
        return R.style.CustomAppTheme;
    }

    @Override
    public int getLightTheme() {
        return R.style.CustomAppThemeLight;
    }


    @Override
    public void readIntent() {
        Intent i = getIntent();
        // A missing extra leaves catalogId at 0.
        catalogId = i.getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog the method returns early, leaving sectionsOrder, kioskHomeIcon,
        // currency and recentViewProducts at their previous values, null on a first load.
        if (catalog == null) {
            return;
        }

        sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);

        // The limit of 20 matches the cap that onOpenProduct keeps on the in-memory list through
        // removeProductIfExist.
        recentViewProducts = DatabaseClient.getRecentViewProducts(mContext, catalogId, 20);
    }


    /**
     * Rebuilds the list from scratch: the top category first, then products and categories in the
     * order of sectionsOrder.ordersCategory, or products then categories when no order is known.
     * For example, a top category T, products P1 and P2 and category C1 with an order listing
     * categories first gives T, C1, P1, P2. A section type listed twice adds its entries twice.
     * Final so subclasses can feed data but not change how the list is assembled.
     */
    protected final void addContentUiData(DBCategoryModel top, ArrayList<DBProductModel> products, ArrayList<DBCategoryModel> categories) {
        contentUI.clear();
        mapBanners.clear();

        // Top category
        if (top != null) {
            // Recorded for ContentAdapter; if top is null the previous id is kept.
            categoryIdForShowDetails = top.id;
            addContent(top, DatabaseClient.getCategoryBanners(mContext, top.id));
        }

        // contents
        if (sectionsOrder != null) {
            for (String type : sectionsOrder.ordersCategory) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY section = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(type);
                // Section types other than PRODUCTS and CATEGORIES match no case and add nothing.
                switch (section) {
                    case PRODUCTS:
                        addProductContent(products);
                        break;
                    case CATEGORIES:
                        addCategoryContent(categories);
                        break;
                }
            }
        } else {
            addProductContent(products);
            addCategoryContent(categories);
        }
    }

    /**
     * Null or empty input adds nothing; null entries are skipped and each product gets its own
     * product banners.
     */
    private void addProductContent(ArrayList<DBProductModel> products) {
        if (products != null && !products.isEmpty()) {
            for (DBProductModel product : products) {
                if (product == null) {
                    continue;
                }
                addContent(product, DatabaseClient.getProductBanners(mContext, product.id));
            }
        }
    }

    /**
     * Null or empty input adds nothing; null entries are skipped and each category gets its own
     * category banners.
     */
    private void addCategoryContent(ArrayList<DBCategoryModel> categories) {
        if (categories != null && !categories.isEmpty()) {
            for (DBCategoryModel category : categories) {
                if (category == null) {
                    continue;
                }
                addContent(category, DatabaseClient.getCategoryBanners(mContext, category.id));
            }
        }
    }


    /**
     * One flag for the whole list, not per entry: it holds whether the most recently added entry
     * used kiosk home banners, and ContentAdapter reads it through isFromAsset().
     */
    private boolean isFromAsset;

    /**
     * Appends the model and records its banners. For the category whose id equals kioskCategoryId,
     * the kiosk home banner assets replace the given banners when at least one non-null asset
     * exists. Otherwise the given list is stored as is. isFromAsset is rewritten on every call, so
     * if the kiosk category is added first and a product after it, the flag ends up false.
     */
    private void addContent(ExpandableGridModel model, ArrayList<DBImageModel> image) {
        contentUI.add(model);

        if ((model instanceof DBCategoryModel) && kioskCategoryId == ((DBCategoryModel) model).id) {
            ArrayList<DBImageModel> images = new ArrayList<>();
            // check banner
            ArrayList<DBAssetImage> banners = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
            if (banners != null && !banners.isEmpty()) {
                for (DBAssetImage asset : banners) {
                    if (asset == null) {
                        continue;
                    }
                    images.add(asset.getImage());
                }
            }

            if (!images.isEmpty()) {
                isFromAsset = true;
                mapBanners.put(model, images);
                // Early return keeps isFromAsset true and skips storing the category's own
                // banners.
                return;
            }
        }
        isFromAsset = false;
        mapBanners.put(model, image);
    }

    @Override
    public final void findView() {
        rv = findViewById(R.id.recycler_view);
        tvEmptyMsg = findViewById(R.id.empty_msg);
        rvRecents = findViewById(R.id.recycler_view_recents);

        vRvIndicatorLeft = findViewById(R.id.rv_indicator_left);
        vRvIndicatorRight = findViewById(R.id.rv_indicator_right);
        // The container and its two child ids are passed together so LayoutGifAndImage can reach
        // both the GIF and the still image view.
        layoutAppHome = new LayoutGifAndImage(findViewById(R.id.layout_app_home), R.id.gif_view, R.id.app_home);
        ivAppLogo = findViewById(R.id.app_logo);
    }

    @Override
    public final void configView() {
        clearSearch();


        if (contentUI.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(getEmptyMsg());
            // Text color is picked for contrast: white when the screen color counts as dark, black
            // otherwise.
            tvEmptyMsg.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
        } else {
            rv.setVisibility(View.VISIBLE);
            tvEmptyMsg.setVisibility(View.GONE);
        }

        // content view
        int selectedPos = getSelectedPos();
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            // The override lets enableHorizontalScrolling stop horizontal scrolling; the flag is
            // read each time the layout manager is asked, so no rebuild is needed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return super.canScrollHorizontally() && isContentScrollHorizontally;
                }
            };
            rv.setLayoutManager(layoutManager);
            ContentAdapter contentAdapter = new ContentAdapter(this, catalog, categoryIdForShowDetails, sectionsOrder, permissions, currency, contentUI, mapBanners);
            rv.setAdapter(contentAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        smoothScrollContent(selectedPos);
        // On the first run this does nothing because rvRecents has no adapter yet; the call below
        // repeats the scroll once the adapter exists.
        smoothScrollRecents(selectedPos);

        // recently view
        adapter = rvRecents.getAdapter();
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rvRecents.setLayoutManager(layoutManager);
            RecentProductsAdapter recentProductsAdapter = new RecentProductsAdapter(mContext, catalog, recentViewProductsUI, selectedPos, isShowSelected());
            recentProductsAdapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            rvRecents.setAdapter(recentProductsAdapter);
        } else {
            // Only a RecentProductsAdapter gets the fresh catalog and colors; any adapter is still
            // notified.
            if (adapter instanceof RecentProductsAdapter) {
                RecentProductsAdapter recentProductsAdapter = (RecentProductsAdapter) adapter;
                recentProductsAdapter.setCatalog(catalog);
                recentProductsAdapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            }
            adapter.notifyDataSetChanged();
        }

        smoothScrollRecents(selectedPos);

        // app home
        layoutAppHome.setColorFilter(getThemeBGColor());
        if (kioskHomeIcon != null) {
            // The home icon is loaded only after the view's size is known, using that size as the
            // target width and height.
            ImageViewSizeUtils.getViewSize(layoutAppHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    ViewUtils.setAssetImage(mContext, layoutAppHome.imageView, layoutAppHome.gifView, R.drawable.icon_home, size.targetWidth, size.targetHeight, kioskHomeIcon);
                }
            });
        }

        // logo
        if (catalog.hasLogo()) {
            // The logo is loaded at medium size once the logo view's size is known.
            ImageViewSizeUtils.getViewSize(ivAppLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    DBImageModel image = catalog.logo();
                    ImageUtils.setImage(mContext, ivAppLogo, image, VirtuboxImageSize.MEDIUM, null, size.targetWidth, size.targetHeight);
                }
            });
        }

        // Defaults run from transparent white to opaque white. If getScreenColor succeeds, its RGB
        // is reused with alpha 0 and 255, so a screen color 0xFF336699 gives 0x00336699 and
        // 0xFF336699. Any exception keeps the white defaults.
        int colorStart = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        int colorEnd = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        try {
            int screenColor = getScreenColor();
            colorStart = Color.argb(0, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
            colorEnd = Color.argb(255, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
        } catch (Exception ignore) {
        }
        // The two orientations are mirrored so the fades on the two sides of the list face
        // opposite ways.
        ViewUtils.setGradient(vRvIndicatorLeft, GradientDrawable.Orientation.RIGHT_LEFT, colorStart, colorEnd);
        ViewUtils.setGradient(vRvIndicatorRight, GradientDrawable.Orientation.LEFT_RIGHT, colorStart, colorEnd);
    }

    /**
     * Default empty-list text; subclasses override it for their own screens.
     */
    protected String getEmptyMsg() {
        return LocalizeStringUtils.getString(mContext, R.string.msg_empty_category);
    }

    /**
     * Does nothing until onCreateOptionsMenu has created the view; the false flag sets the text
     * without submitting it.
     */
    private void clearSearch() {
        if (searchView != null) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
    }

    /**
     * Default -1 means no selection; smoothScrollRecyclerView ignores it, so neither list scrolls.
     */
    public int getSelectedPos() {
        return -1;
    }

    /**
     * The open index is set and the list redrawn even for -1 or an out-of-range value; only the
     * scroll itself needs a valid position.
     */
    protected void smoothScrollContent(int selectedPos) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter instanceof ContentAdapter) {
            ContentAdapter contentAdapter = (ContentAdapter) adapter;
            contentAdapter.setOpenIndex(selectedPos);
            contentAdapter.notifyDataSetChanged();
        }

        smoothScrollRecyclerView(rv, selectedPos);
    }

    protected void smoothScrollRecents(int selectedPos) {
        smoothScrollRecyclerView(rvRecents, selectedPos);
    }

    /**
     * Scrolls only for a position in [0, itemCount); with 5 items, -1 and 5 are both ignored. A
     * missing view or adapter is skipped as well.
     */
    private void smoothScrollRecyclerView(RecyclerView rv, int selectedPos) {
        if (rv != null && rv.getAdapter() != null && selectedPos >= 0 && selectedPos < rv.getAdapter().getItemCount()) {
            rv.smoothScrollToPosition(selectedPos);
        }
    }

    /**
     * Moves the highlight in the recents strip and redraws it; does nothing before findView or
     * before its adapter exists.
     */
    protected void notifyRecentAdapter(int selectedIndex) {
        if (rvRecents != null) {
            RecyclerView.Adapter adapter = rvRecents.getAdapter();
            if (adapter != null && adapter instanceof RecentProductsAdapter) {
                ((RecentProductsAdapter) adapter).setSelectedItemPos(selectedIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public final void setListener() {
        // app home
        layoutAppHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home tap logs a catalog event and relaunches the catalog.
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATALOG, AnalyticsConstants.TRIGGER.BUTTON));
                IntentUtils.launchCatalog(mContext);
            }
        });

        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter instanceof ContentAdapter) {
            ((ContentAdapter) adapter).setCallback(this);
        }

        adapter = rvRecents.getAdapter();
        if (adapter != null && adapter instanceof RecentProductsAdapter) {
            ((RecentProductsAdapter) adapter).setOnItemClickListener(new RecentProductsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DBProductModel item, int position) {
                    openRecentlyViewed(item, position);
                }
            });
        }
    }


    /**
     * The tapped product is re-read by id. If it no longer exists, DeletedContentActivity shows
     * the stored title and logo. Otherwise a recent-view event is logged and RecentViewActivity
     * opens at the tapped position. A null item is ignored.
     */
    protected void openRecentlyViewed(DBProductModel item, int position) {
        if (item == null) {
            return;
        }

        DBProductModel product = DatabaseClient.getProduct(mContext, item.id);
        if (product == null) {
            Intent i = new Intent(mContext, DeletedContentActivity.class);
            i.putExtra("catalogId", catalog.id);
            i.putExtra("title", item.title);
            i.putExtra("logo", item.hasLogo() ? item.logo() : null);
            i.putExtra("theme_search_color", getThemeBGColor());
            startActivity(i);
            return;
        }


        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RECENT_VIEW, AnalyticsConstants.TRIGGER.LIST), item);
        Intent i = new Intent(mContext, RecentViewActivity.class);
        i.putExtra("catalogId", catalogId);
        i.putExtra("selectedPos", position);
        i.putExtra("theme_search_color", getThemeBGColor());
        startActivity(i);
    }


    @Override
    public void updateUI() {
        populateRecentViewProducts();
    }

    /**
     * Refills the same list object the adapter received, dropping nulls, then resets the highlight
     * to getSelectedPos and scrolls to it.
     */
    private void populateRecentViewProducts() {
        recentViewProductsUI.clear();
        if (recentViewProducts != null && !recentViewProducts.isEmpty()) {
            for (DBProductModel product : recentViewProducts) {
                if (product == null) {
                    continue;
                }
                recentViewProductsUI.add(product);
            }
        }

        notifyRecentAdapter(getSelectedPos());
        smoothScrollRecyclerView(rvRecents, getSelectedPos());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so download events stop reaching the screen after onStop.
        VideoHelper.getInstance(mContext).registerCallback(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    /**
     * All four video events go through notifyVideoAdapter so ContentAdapter can redraw the item
     * for that video; nothing happens without a content adapter.
     */
    @Override
    public void onSuccess(DBVideoModel model, File file) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onFail(DBVideoModel model, String error) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onDownloading(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onAddedInQueue(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    private void notifyVideoAdapter(DBVideoModel model) {
        if (rv != null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null && adapter instanceof ContentAdapter) {
                ((ContentAdapter) adapter).notifyVideoStateChange(model);
            }
        }
    }


    @Override
    public void onCategorySelect(DBCategoryModel model, int selectedPos) {
        // The selected category is re-read from the database to detect deletion.
        DBCategoryModel category = DatabaseClient.getCategory(mContext, model.id);
        if (category == null) {
            Intent i = new Intent(mContext, DeletedContentActivity.class);
            i.putExtra("catalogId", catalog.id);
            i.putExtra("title", model.getTitle(catalog));
            i.putExtra("logo", model.hasLogo() ? model.logo() : null);
            i.putExtra("theme_search_color", getThemeBGColor());
            startActivity(i);
            return;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST), model);
        Intent i = new Intent(mContext, CategoryActivity.class);
        i.putExtra("catalogId", catalog.id);
        i.putExtra("categoryId", model.id);
        i.putExtra("theme_search_color", getThemeBGColor());
        startActivity(i);
    }

    @Override
    public void onOpenProduct(DBProductModel item, int pos, boolean isUserAction) {
        if (item != null && isUserAction) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT), item);

            DatabaseClient.updateProductRecentView(mContext, item.id, TimeUtils.getCurrentTimeAsText());
            removeProductIfExist(recentViewProductsUI, item, 20);
            recentViewProductsUI.add(0, item);


            notifyRecentAdapter(pos);
        }

        hideSoftKey();
        clearSearch();
    }

    @Override
    public void onOpenCategoryInfo(DBCategoryModel item, int position, boolean isUserAction) {
        if (item != null && isUserAction) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY_INFO, AnalyticsConstants.TRIGGER.CONTENT), item);
        }
        hideSoftKey();
        clearSearch();
    }

    @Override
    public boolean isFromAsset() {
        return isFromAsset;
    }

    /**
     * Default false, passed to RecentProductsAdapter when configView creates it; subclasses return
     * true to highlight the selected recent item.
     */
    public boolean isShowSelected() {
        return false;
    }


    /**
     * Starts true; read by the content list's layout manager on every horizontal scroll check.
     */
    private boolean isContentScrollHorizontally = true;

    @Override
    public void enableHorizontalScrolling(boolean enableHorizontalScrolling) {
        this.isContentScrollHorizontally = enableHorizontalScrolling;
    }

    /**
     * Makes room before an insert at the front. It removes the first entry with the same id, or
     * else the last entry when the list holds exactly maxLimit items, and otherwise changes
     * nothing. A null or empty list or a null product returns at once.
     */
    private void removeProductIfExist(ArrayList<DBProductModel> list, DBProductModel product, int maxLimit) {
        if (list == null || list.isEmpty() || product == null) {
            return;
        }
        DBProductModel productToRemove = null;
        for (DBProductModel model : list) {
            if (model.id == product.id) {
                productToRemove = model;
                break;
            }
        }

        // list is full: drop the oldest entry to make room
        if (productToRemove == null && list.size() == maxLimit) {
            productToRemove = list.get(list.size() - 1);
        }

        if (productToRemove != null) {
            list.remove(productToRemove);
        }
    }

    @Override
    public void onCompleteAutoSyncCatalog() {
    }
}
