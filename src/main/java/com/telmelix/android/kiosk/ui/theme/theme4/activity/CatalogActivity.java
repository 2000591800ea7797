/*
 * Runs the theme-4 catalog screen, which holds three fragment containers: a content area, a
 * content list and a tag bar. Selections from the list, tags, search, flash banner and the content
 * fragments' callbacks become content fragments, usually after a database lookup and an update of
 * the current theme colors. Content requests wait on a stack and a worker thread. Only the newest
 * request is swapped in on the UI thread, after which the stack is emptied, and the progress bar
 * stays visible until onCompleteContentLoading is called. Theme colors live in the top entry of a
 * theme stack. The getters read that entry, and applyThemeColor pushes it onto the layout, the
 * list fragment and the tag fragment.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.thread.ClickWorkerThread;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ContentListFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ImageFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.MapFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.TagFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.ContentListFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Receives callbacks from the content, content-list and tag fragments through the three interfaces
 * it implements, and owns the containers those fragments are placed in.
 */
public class CatalogActivity extends BaseThemeActivity implements ContentFragmentCallbackI, ContentListFragmentCallback, TagFragmentCallback {

    private static final String LOG_CLASS = "Theme4-CatalogActivity";
    /**
     * Identifies the queued content swap on the click worker thread, so clearWorkerThread can
     * cancel the pending swap before a newer one is queued.
     */
    private static final int WHAT_REPLACE_FRAGMENT = 4561;

    /**
     * Guards configData so the colors from mTheme are written into the top theme only on the first
     * call; later calls leave any product or category colors set since then in place.
     */
    private boolean once = true;

    private LinearLayout llMainLayout;
    private CardView cvContent, cvTag;
    private FrameLayout flContentDataTag, flContentListTag, flTag;
    private ProgressBar pb;

    /**
     * Theme colors read by the getters below. The bottom entry is pushed in onCreate and no entry
     * is popped in this class, so peek always finds one. Every setTheme call in this class passes
     * false, so that single entry is rewritten in place.
     */
    private Stack<Theme> stackTheme = new Stack<>();

    private ClickWorkerThread clickWorkerThread;
    /**
     * Pending content requests, newest on top. Only the top is shown when the queued swap runs,
     * and replaceContentFragment then empties the stack, so older requests made in quick
     * succession are dropped.
     */
    private Stack<FragmentData> stackContent = new Stack<>();
    /**
     * Set through setFragmentAlive and reset to false on every new content request; volatile so a
     * write on one thread is seen by reads on another.
     */
    private volatile boolean isFragmentAlive;

    /**
     * Set when content is opened from the flash banner; the next content
     * replacement then skips updating the flash banner list.
     */
    private boolean isKioskFlashBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.theme4_catalog, BaseActivity.TAG.NO_ACTION_BAR);

        // Prevent the keyboard from resizing the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Runs queued content swaps off the UI thread; addInContentStack returns without queuing
        // anything if this is still null.
        clickWorkerThread = new ClickWorkerThread(ClickWorkerThread.ClickType.LIFO);

        // Start with a single default theme on the stack.
        stackTheme.clear();
        stackTheme.push(new Theme());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A swap queued before the pause is cancelled so it does not run while paused. The stack
        // keeps its entries, and onResume queues the newest one again.
        clearWorkerThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queue again the newest selection whose swap was cancelled by onPause.
        if (!stackContent.isEmpty()) {
            // Popping and then pushing again inside addInContentStack leaves the stack size
            // unchanged, so the 100 ms delay applies only if older entries sit below it.
            addInContentStack(stackContent.pop());
        }
    }

    /**
     * Cancels a pending swap tagged WHAT_REPLACE_FRAGMENT without touching stackContent; it is
     * called on pause, before each new request is queued, and after each swap.
     */
    private void clearWorkerThread() {
        if (null != clickWorkerThread) {
            clickWorkerThread.clear(WHAT_REPLACE_FRAGMENT);
        }
    }

    @Override
    public void readIntent() {
        // A missing extra yields catalog id 0.
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void configData() {
        super.configData();

        if (once) {
            setThemeColor(mTheme);
            once = false;
        }
    }

    @Override
    public void findView() {
        super.findView();
        llMainLayout = findViewById(R.id.main_layout);
        cvContent = findViewById(R.id.card_view_content);
        cvTag = findViewById(R.id.card_view_tag);

        flContentDataTag = findViewById(R.id.container_content_data);
        pb = findViewById(R.id.progress_bar_content);
        flContentListTag = findViewById(R.id.container_content_list);
        flTag = findViewById(R.id.container_tag);
    }

    @Override
    public void configView() {
        super.configView();
        applyThemeColor();

        // Reset progress bar
        pb.setVisibility(View.GONE);

        // Replace product list
        if (null == getContentListFragment()) {
            // Fragments already attached under the list or content tag are kept, so a repeated
            // configView does not rebuild them; the first list shows the kiosk category.
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, kioskCategoryId, 0, ContentListFragment.ContentType.CATEGORY));
        }

        // Replace content data
        if (null == getContentFragment()) {
            // notifyChange is false because the list container already holds the kiosk category
            // list from the step above.
            selectHomeScreen(false);
        }
    }

    /**
     * Get added fragment by tag.
     *
     * @param tag The tag.
     * @return The fragment instance else null.
     */
    protected BaseFragment getBaseFragment(String tag) {
        // Returns null both when nothing is attached under the tag and when the fragment found is
        // not a BaseFragment.
        Fragment fragment = getFragment(tag);

        if (null != fragment && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    protected ContentFragment getContentFragment() {
        // Only the replacing content fragment under the content-data tag is found here. Fragments
        // layered on top under the add tag are not, and a BaseFragment that is not a
        // ContentFragment yields null.
        BaseFragment f = getBaseFragment(getString(R.string.tag_frag_content_data));

        if (f instanceof ContentFragment) {
            return (ContentFragment) f;
        }
        return null;
    }

    protected BaseFragment getContentListFragment() {
        return getBaseFragment(getString(R.string.tag_frag_content_list));
    }

    protected BaseFragment getTagFragment() {
        return getBaseFragment(getString(R.string.tag_frag_tag));
    }

    private void replaceContentFragment(FragmentData data) {
        BaseFragment fragment = data.fragment;

        // Added fragments get their own tag and sit over the current content instead of replacing
        // it, so removeAddedFragment can drop them later while the content beneath stays.
        if (data.isAddFragment) {
            addFragment(R.id.container_content_data, fragment, getString(R.string.tag_frag_content_data_add));
        } else {
            replaceFragment(R.id.container_content_data, fragment, getString(R.string.tag_frag_content_data));
        }

        // The request is now shown, so the pending task and every older request are discarded;
        // without this, a later onResume would pop and show a stale entry again.
        clearWorkerThread();
        stackContent.clear();
        // Requests a garbage collection after each swap; the runtime may ignore the request.
        System.gc();

        // A content change started from the flash banner leaves the banner list untouched. The
        // flag is reset after this one swap either way, so only the next swap is affected.
        if (!isKioskFlashBanner) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }
        isKioskFlashBanner = false;
    }

    private void replaceContentListFragment(BaseFragment fragment) {
        replaceFragment(R.id.container_content_list, fragment, getString(R.string.tag_frag_content_list));
    }

    private void replaceTagFragment(BaseFragment fragment) {
        replaceFragment(R.id.container_tag, fragment, getString(R.string.tag_frag_tag));
    }

    private void addInContentStack(BaseFragment fragment) {
        // Wraps the fragment as a replacing request; callers that want the fragment layered over
        // the content pass a FragmentData with true instead.
        addInContentStack(new FragmentData(fragment));
    }

    /**
     * Queues a content request: hides the content area behind the progress bar, records the
     * request and schedules one swap on the worker thread. Example: two quick taps push A, then B.
     * If A's swap has not run yet, the second call cancels it. B's task sees two entries, sleeps
     * 100 ms, then peeks B on the UI thread and swaps it in. The stack is then cleared, so A is
     * never shown.
     */
    private void addInContentStack(FragmentData data) {
        setFragmentAlive(false); // fragment of content is not alive so make it false.
        // A layered fragment from the previous request is removed first so it cannot stay over the
        // new content.
        removeAddedFragment();

        // The area stays invisible until onCompleteContentLoading; if that is never called, the
        // progress bar keeps showing.
        flContentDataTag.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.VISIBLE);

        stackContent.push(data);
        // Only the latest task should run, so any earlier pending one is cancelled before the new
        // one is queued.
        clearWorkerThread();

        if (null == clickWorkerThread) {
            return;
        }
        clickWorkerThread.run(new Runnable() {
            @Override
            public void run() {
                // More than one entry means requests came faster than swaps; waiting lets further
                // taps land before the top is read.
                if (stackContent.size() > 1) {
                    // Sleep for smooth click handling.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Fragment transactions run on the UI thread. The stack is read there again
                // because a swap that ran meanwhile may have emptied it.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty stack means an earlier swap already showed the newest request,
                        // so there is nothing left to do.
                        if (stackContent == null || stackContent.isEmpty()) {
                            return;
                        }
                        FragmentData data = stackContent.peek();
                        replaceContentFragment(data);
                    }
                });
            }
        }, WHAT_REPLACE_FRAGMENT);
    }

    @Override
    public void onCompleteContentLoading() {
        if (null != pb) {
            pb.setVisibility(View.GONE);
        }
        if (null != flContentDataTag) {
            flContentDataTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectForm(DBProductModel product, DBFormModel form) {
        // Passing false rewrites the colors of the current top theme rather than stacking a new
        // one.
        setTheme(product, false);

        // The passed model may be stale, so the product is fetched again. If it was deleted, a
        // placeholder with its title and logo (or null) is shown instead of the form.
        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, product.id);

        if (dbProductModel == null) {
            addInContentStack(
                    DeletedContentFragment.newInstance(catalogId, product.title,
                            product.hasLogo() ? product.logo() : null)
            );
        } else {
            addInContentStack(FormFragment.newInstance(catalogId, product.id, form.id));
        }
    }

    @Override
    public void selectScript(DBProductModel product, DBScriptModel script) {
        setTheme(product, false);
        // Scripts, product images and web resources opened from a product are layered over the
        // current content (FragmentData with true) rather than replacing it.
        addInContentStack(new FragmentData(ScriptFragment.newInstance(catalogId, product.id, script.id, true), true));
    }

    @Override
    public void showNavigation(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds) {
        // No database lookup or theme change is made here; the ids are passed through as given.
        addInContentStack(MapNavigationFragment.newInstance(catalogId, productId, facilityId, facilityPointId, endPointIds));
    }

    @Override
    public void openProductImages(DBProductModel product, int position) {
        setTheme(product, false);
        addInContentStack(new FragmentData(ImageFragment.newInstance(catalogId, product.id, position), true));
    }

    @Override
    public void openResource(DBProductModel product, DBResourceModel resource) {
        setTheme(product, false);
        addInContentStack(new FragmentData(WebViewFragment.newInstance(catalogId, product.id, resource.id, true), true));
    }

    @Override
    public void removeAddedFragment() {
        removeFragment(getString(R.string.tag_frag_content_data_add));
    }

    @Override
    public void changeContent(ExpandableGridModel node, ExpandableGridModel leaf, ContentListFragment.ContentType contentType) {
        // Any layered fragment is removed before the switch, even for the MAP branch, which may
        // not queue a new request.
        removeAddedFragment();

        switch (contentType) {
            case PRODUCT:
            case CATEGORY:

                // The leaf may be either a product or a category.
                if (leaf instanceof DBProductModel) {
                    selectProduct((DBProductModel) leaf);
                } else if (leaf instanceof DBCategoryModel) {
                    selectCategory((DBCategoryModel) leaf);
                }
                break;
            case MAP:

                // For MAP the node must be a DBMapModel, since it is cast without a check.
                DBMapModel map = (DBMapModel) node;

                // With no leaf, the whole map opens with content id 0 and type NONE.
                if (null == leaf) {
                    selectMap(map, 0, MapFragment.ContentType.NONE);
                } else {
                    // If a map is already shown, the leaf is handed to it and no request is
                    // queued, so the progress bar does not appear. Otherwise a new map fragment
                    // opens on the leaf's product or facility point id, and leaves of any other
                    // type open nothing.
                    ContentFragment contentFragment = getContentFragment();
                    if (contentFragment != null && contentFragment instanceof MapFragment) {
                        MapFragment mapFragment = (MapFragment) contentFragment;
                        mapFragment.changeContent(leaf);
                    } else {
                        if (leaf instanceof DBProductModel) {
                            selectMap(map, ((DBProductModel) leaf).id, MapFragment.ContentType.PRODUCT);
                        } else if (leaf instanceof DBMapFacilityPointModel) {
                            selectMap(map, ((DBMapFacilityPointModel) leaf).id, MapFragment.ContentType.FACILITY_POINT);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a product according to its mode. Each open helper queues its own fragment and returns
     * true. When a helper returns false, for example for a VIDEO product with no stored video
     * file, canAddFragment becomes true and ProductFragment opens with a navigator. NO_BANNER
     * opens ProductFragment without a navigator, and a deleted product opens the placeholder and
     * returns early.
     */
    @Override
    public void selectProduct(DBProductModel item) {
        boolean canAddFragment = true;
        boolean hasNavigator = false;
        setTheme(item, false);
        int prodId = item.id;
        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, prodId);

        if (dbProductModel == null) {
            addInContentStack(
                    DeletedContentFragment.newInstance(catalogId, item.title,
                            item.hasLogo() ? item.logo() : null));
            return;
        }

        final ProductMode mode = ProductMode.getProductMode(item.mode);

        switch (mode) {
            case IMAGES:
            case BANNERS:
            case GALLERY:
                hasNavigator = true;
                canAddFragment = !openGallery(item);
                break;
            case FORM:
                hasNavigator = true;
                canAddFragment = !openForm(prodId);
                break;
            case VIDEO:
                hasNavigator = true;
                canAddFragment = !openVideo(prodId);
                break;
            case SCRIPT:
                hasNavigator = true;
                canAddFragment = !openScript(item);
                break;
            case RESOURCE:
                hasNavigator = true;
                canAddFragment = !openResource(prodId);
                break;
            case NO_BANNER:
                break;
            default:
                hasNavigator = true;
                canAddFragment = true;
                break;
        }

        if (canAddFragment) {
            addInContentStack(ProductFragment.newInstance(catalogId, prodId, hasNavigator));
        }
    }

    @Override
    public void selectFacilityPoint(DBMapFacilityPointModel item,
                                    AnalyticsConstants.PAGE fromPage,
                                    AnalyticsConstants.TRIGGER trigger) {
        // A null point only shows an error toast; nothing is logged or opened.
        if (item == null) {
            toast(R.string.err_something_went_wrong);
            return;
        }

        // The event is logged before the map lookup, so it is recorded even when no map is found
        // and nothing opens.
        AnalyticsUtils.logEvent(mContext,
                new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_FACILITY_POINT, fromPage, trigger),
                item);

        int mapPointId = item.map_point_id;
        int poiId = item.id;
        // The map is found through the point's map_point_id, not through the point's own id.
        DBMapModel map = DatabaseClient.getMapByPointId(mContext, mapPointId);

        if (map != null) {
            selectMap(map, poiId, MapFragment.ContentType.FACILITY_POINT);
            // The list switches to the map and receives the point id alongside the map id.
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, map.id, poiId, ContentListFragment.ContentType.MAP));
        }
    }

    /**
     * Returns true only after queuing a FormFragment, which needs the FORM permission and at least
     * one form for the product; false sends selectProduct to its ProductFragment fallback.
     */
    private boolean openForm(int productId) {
        final boolean formGranted = hasPermissions(permissions, VirtuBoxPermission.FORM);
        boolean status = false;

        if (formGranted) {
            final DBFormModel form = DatabaseClient.getProductFirstForm(mContext, productId);
            if (null != form) {
                status = true;
                addInContentStack(FormFragment.newInstance(catalogId, productId, form.id));
            }
        }
        return status;
    }

    private boolean openVideo(int productId) {
        final boolean videoGranted = hasPermissions(permissions, VirtuBoxPermission.VIDEO);
        boolean status = false;

        if (videoGranted) {
            // Scans the videos for the first non-null entry whose file VideoHelper reports as
            // present. Only the existence of such a file matters, since VideoFragment receives
            // just the product id.
            List<DBVideoModel> videos = DatabaseClient.getProductVideos(mContext, productId);
            DBVideoModel video = null;
            for (DBVideoModel file : videos) {
                if (file != null
                        && VideoHelper.getInstance(mContext).getVideoIfExist(file, catalogId) != null) {
                    video = file;
                    break;
                }
            }

            if (video != null) {
                status = true;
                addInContentStack(VideoFragment.newInstance(catalogId, productId));
            }
        }
        return status;
    }

    /**
     * Mirrors openForm for the RESOURCE permission. The first resource is shown as a replacing
     * request, not layered as in the openResource overload that takes a resource.
     */
    private boolean openResource(int productId) {
        final boolean resourceGranted = hasPermissions(permissions, VirtuBoxPermission.RESOURCE);
        boolean status = false;

        if (resourceGranted) {
            final DBResourceModel firstResource = DatabaseClient.getFirstResource(mContext, productId);
            if (null != firstResource) {
                status = true;
                addInContentStack(WebViewFragment.newInstance(catalogId, productId, firstResource.id, false));
            }
        }
        return status;
    }

    /**
     * Returns false only when there is nothing to show: no banners, no images, and neither the
     * product nor the catalog has a logo. Any one of these is enough to open BannerFragment.
     */
    private boolean openGallery(DBProductModel item) {
        int productId = item.id;
        boolean hasBanner = DatabaseClient.hasProductBanners(mContext, productId);
        boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);

        if (!hasBanner && !hasImages && !item.hasLogo() && !catalog.hasLogo()) {
            return false;
        }

        addInContentStack(BannerFragment.newInstance(catalogId, item.id, false));
        return true;
    }

    /**
     * Requires a first script with non-empty code. A script with empty code counts as no script,
     * so the product falls back to ProductFragment.
     */
    private boolean openScript(DBProductModel item) {
        int productId = item.id;
        final DBScriptModel firstScript = DatabaseClient.getProductFirstScript(mContext, productId);
        if (null != firstScript && !TextUtils.isEmpty(firstScript.code)) {
            addInContentStack(ScriptFragment.newInstance(catalogId, item.id, firstScript.id, false));
            return true;
        }
        return false;
    }

    @Override
    public void selectCategory(DBCategoryModel category) {
        setTheme(category, false);
        // The list is replaced before the lookup, so it switches to the category even when the
        // category turns out to be deleted.
        replaceContentListFragment(ContentListFragment.newInstance(catalogId, category.id, 0, ContentListFragment.ContentType.CATEGORY));

        final DBCategoryModel dbCategoryModel = DatabaseClient.getCategory(mContext, category.id);
        if (dbCategoryModel == null) {
            addInContentStack(DeletedContentFragment.newInstance(catalogId, category.getTitle(catalog),
                    category.hasLogo() ? category.logo() : null));
            return;
        }

        // A category without content opens a BannerFragment (in this class true is passed with
        // category ids and false with a product id); otherwise CategoryFragment opens.
        if (DatabaseClient.isEmptyCategoryContent(mContext, category)) {
            addInContentStack(BannerFragment.newInstance(catalogId, category.id, true));

        } else {
            addInContentStack(CategoryFragment.newInstance(catalogId, category.id));
        }
    }

    /**
     * Colors always come from the catalog, not the map. A map missing from the database opens the
     * deleted-content placeholder with the map's title and logo.
     */
    public void selectMap(DBMapModel map, int contentId, MapFragment.ContentType contentType) {
        setTheme(catalog, false);

        if (DatabaseClient.getMap(mContext, map.id) == null) {
            addInContentStack(DeletedContentFragment.newInstance(catalogId, map.title,
                    map.hasMapLogo() ? map.mapLogo() : null));
        } else {
            addInContentStack(MapFragment.newInstance(catalogId, map.id, contentId, contentType));
        }
    }

    @Override
    public void changeContentList(DBProductModel product) {
        // The list switches to the product's own list before the product itself is opened.
        replaceContentListFragment(ContentListFragment.newInstance(catalogId, product.id, 0, ContentListFragment.ContentType.PRODUCT));
        selectProduct(product);
    }

    @Override
    public void changeContentList(DBCategoryModel category) {
        // selectCategory replaces the list itself, so no separate list change is needed here.
        selectCategory(category);
    }

    @Override
    public void changeContentList(DBMapModel map) {
        // Only the list changes; the content area keeps what it shows.
        replaceContentListFragment(ContentListFragment.newInstance(catalogId, map.id, 0, ContentListFragment.ContentType.MAP));
    }

    @Override
    public void onHomeClick() {

        // The catalog is refreshed before its colors are applied. The home content is then chosen
        // with notifyChange true, so the list is reset as well.
        refreshCatalog();
        setTheme(catalog, false);

        // Analytics
        AnalyticsUtils.logEvent(mContext,
                new AnalyticsModel(
                        AnalyticsConstants.EVENT.HOME,
                        AnalyticsConstants.TRIGGER.HEADER));

        selectHomeScreen(true);
    }

    /**
     * Chooses the home content from kioskConfig.homeContentType and the item id passed to the tag
     * bar. CATEGORY opens the configured category. MAP, with the MAP permission and at least one
     * map, only passes the map tag item id and queues no content. PRODUCT opens a stored product
     * id above 0. Otherwise the kiosk category banner opens. Example: PRODUCT with stored id 0
     * leaves isOpenKioskBanner true, so the banner opens and tagItemId stays 0.
     */
    private void selectHomeScreen(boolean notifyChange) {
        int tagItemId = 0;
        boolean isOpenKioskBanner = true;

        if (kioskConfig != null && kioskConfig.homeContentType != null) {

            switch (kioskConfig.homeContentType) {
                case CATEGORY:
                    final DBCategoryModel model = getKioskHomeContentCategory();
                    if (model != null) {
                        isOpenKioskBanner = false;
                        selectCategory(model);
                        tagItemId = model.id;
                    }
                    break;
                case MAP:
                    if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);
                        if (null != maps && !maps.isEmpty()) {
                            isOpenKioskBanner = false;
                            tagItemId = UITagItemModel.TagItemType.MAP.itemId;
                        }
                    }
                    break;
                case PRODUCT:
                    int productId = SettingHelper.getKioskHomeProductId(mContext);
                    if (productId > 0) {
                        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, productId);
                        if (dbProductModel != null) {
                            isOpenKioskBanner = false;
                            changeContentList(dbProductModel);
                            tagItemId = productId;
                        }
                    }
                    break;
            }
        }

        if (isOpenKioskBanner) {
            addInContentStack(BannerFragment.newInstance(catalogId, kioskCategoryId, true));
            // The list is reset only on a home click; configView has already filled it on first
            // display.
            if (notifyChange) {
                replaceContentListFragment(ContentListFragment.newInstance(catalogId, kioskCategoryId, 0, ContentListFragment.ContentType.CATEGORY));
            }
        }
        // The tag bar is rebuilt in every case, with item id 0 when the banner was chosen.
        replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, tagItemId));
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Forwards each user interaction to the shown content fragment, if any; layered fragments
        // are not found by getContentFragment and so are not notified.
        BaseFragment baseFragment = getContentFragment();
        if (null != baseFragment) {
            baseFragment.onUserInteraction();
        }
    }

    @Override
    public void handleQuery(String query) {
        // An empty or null query only shows a toast. In both cases the system UI visibility is
        // reset and the soft keyboard hidden afterwards.
        if (TextUtils.isEmpty(query)) {
            toast(R.string.err_empty_query);
        } else {
            addInContentStack(SearchFragment.newInstance(catalogId, query));
        }

        setSystemUiVisibility();
        hideSoftKey();
    }

    @Override
    protected void onBackStackChanged() {
        // After a back-stack change, the content fragment now attached is told it has resumed.
        ContentFragment fragment = getContentFragment();
        if (null != fragment) {
            fragment.onFragmentResume();
        }
    }

    @Override
    protected void showContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (null != fragment) {
            fragment.showFloatingSearch();
        }
    }

    @Override
    protected void onSearchResult(DBProductModel product) {
        changeContentList(product);
    }

    @Override
    protected void onSearchResult(DBCategoryModel category) {
        changeContentList(category);
    }

    @Override
    protected void onSearchResult(DBMapFacilityPointModel facilityPoint) {
        selectFacilityPoint(facilityPoint, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(String query) {
        handleQuery(query);
    }

    @Override
    protected void hideContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (null != fragment) {
            fragment.hideFloatingSearch();
        }
    }

    /**
     * Writes colors into the top theme entry in place, and a null theme falls back to
     * ColorTheme.getDefault. Nothing is redrawn here, so callers follow with applyThemeColor.
     */
    public void setThemeColor(ColorTheme colorTheme) {

        if (null == colorTheme) {
            colorTheme = ColorTheme.getDefault();
        }

        Theme theme = stackTheme.peek();

        theme.colorBg = ColorUtils.getBgColor(mContext, colorTheme.bg);
        theme.colorText = ColorUtils.getTextColor(mContext, colorTheme.text);
        theme.colorScreen = ColorUtils.getScreenColor(mContext, colorTheme.screen);
        theme.colorHeading = ColorUtils.getHeadingColor(mContext, colorTheme.heading);
        theme.colorContent = ColorUtils.getContentColor(mContext, colorTheme.content);
        // The content background combines its color with its own opacity setting.
        theme.colorContentBg = ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity);
    }

    @Override
    public int getThemeBGColor() {
        // The getters read the top theme, so they reflect the last setThemeColor call.
        return stackTheme.peek().colorBg;
    }

    @Override
    public int getThemeTextColor() {
        return stackTheme.peek().colorText;
    }

    @Override
    public int getScreenColor() {
        return stackTheme.peek().colorScreen;
    }

    @Override
    public int getHeadingColor() {
        return stackTheme.peek().colorHeading;
    }

    @Override
    public int getContentColor() {
        return stackTheme.peek().colorContent;
    }

    @Override
    public int getContentBGColor() {
        return stackTheme.peek().colorContentBg;
    }

    /**
     * Colors come from ColorTheme.parse with the product's theme and the catalog's theme. With
     * true, a fresh theme is pushed first so the previous colors stay below it.
     */
    public void setTheme(DBProductModel product, boolean setupNewTheme) {
        if (setupNewTheme) {

            stackTheme.push(new Theme());
        }
        setThemeColor(ColorTheme.parse(product.theme, catalog.theme));
        applyThemeColor();
    }

    /**
     * Same as the product overload, parsing the category's theme with the catalog's theme.
     */
    public void setTheme(DBCategoryModel category, boolean setupNewTheme) {
        if (setupNewTheme) {

            stackTheme.push(new Theme());
        }
        setThemeColor(ColorTheme.parse(category.theme, catalog.theme));
        applyThemeColor();
    }

    /**
     * Uses the catalog's own theme directly, without parsing against another.
     */
    public void setTheme(DBCatalogModel catalog, boolean setupNewTheme) {
        if (setupNewTheme) {

            stackTheme.push(new Theme());
        }
        setThemeColor(catalog.getTheme());
        applyThemeColor();
    }

    /**
     * Paints the layout and both cards with the screen color and tints the progress spinner with
     * the background color, skipping any view not yet bound. The list and tag fragments then
     * repaint themselves; the content fragment is not called here.
     */
    private void applyThemeColor() {
        if (null != llMainLayout) {
            llMainLayout.setBackgroundColor(getScreenColor());
        }

        if (null != cvContent) {
            cvContent.setCardBackgroundColor(getScreenColor());
        }

        if (null != cvTag) {
            cvTag.setCardBackgroundColor(getScreenColor());
        }

        if (null != pb) {
            setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
        }

        applyColorOnFragment(getContentListFragment());
        applyColorOnFragment(getTagFragment());
    }

    private void applyColorOnFragment(BaseFragment fragment) {
        if (null != fragment) {

            fragment.applyThemeColor();
        }
    }

    @Override
    public void openProduct(int productId) {
        // The flag is set before the lookup, so if the product is missing it stays set and the
        // next swap still skips the flash banner update.
        isKioskFlashBanner = true;
        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, productId);
        if (dbProductModel != null) {
            changeContentList(dbProductModel);
            // The tag bar is rebuilt with item id 0.
            replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, 0));
        }
    }

    @Override
    public void openCategory(int categoryId) {
        isKioskFlashBanner = true;
        DBCategoryModel model = DatabaseClient.getCategory(mContext, categoryId);
        if (model != null) {
            changeContentList(model);
            replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, 0));
        }
    }

    @Override
    public void onClickLogo(FloatingButtonCallback floatingButtonCallback) {
        super.onClickLogo(floatingButtonCallback);
    }

    @Override
    public void openHome() {

        onHomeClick();
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    @Override
    public void openMap() {
        // No content request is queued here, so the flag stays set until a later swap consumes it.
        // The tag bar is rebuilt with the map tag item id.
        isKioskFlashBanner = true;
        replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, UITagItemModel.TagItemType.MAP.itemId));
    }

    @Override
    public void openCart() {
        super.openCart();
    }

    @Override
    public void setFragmentAlive(boolean alive) {
        isFragmentAlive = alive;
    }

    @Override
    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    @Override
    public int getKioskCategoryId() {
        return this.kioskCategoryId;
    }

    /**
     * A queued content request: the fragment plus whether it is layered under the add tag or
     * replaces the content under the content-data tag.
     */
    private static class FragmentData {
        private BaseFragment fragment;
        private boolean isAddFragment;

        private FragmentData(BaseFragment fragment) {
            this(fragment, false);
        }

        private FragmentData(BaseFragment fragment, boolean isAddFragment) {
            this.fragment = fragment;
            this.isAddFragment = isAddFragment;
        }
    }
}
