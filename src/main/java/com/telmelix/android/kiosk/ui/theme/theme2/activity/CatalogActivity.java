/*
 * Hosts the theme-2 kiosk catalog screen: a tag bar, a content list pane and a content pane that
 * shows one fragment per selected product, category, map, form, video, resource, script, image or
 * search. Every request to show content goes through addInContentStack, which queues it on a click
 * worker thread, then swaps the top entry in on the UI thread, so fast repeated taps end with only
 * the newest fragment shown. The changeContentList and changeContent overloads decide whether a
 * list is shown beside the content, and the select/open methods decide which fragment fits a model
 * and its mode. Colors come from a stack of Theme objects whose top entry every color getter reads
 * and every setTheme call rewrites.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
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
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ContentListFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ImageFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.MapFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.TagFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentListFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.RectLayout;

import java.util.ArrayList;
import java.util.Stack;

public class CatalogActivity extends BaseKioskFlashBannerActivity implements APIClientCallBack, TagFragmentCallback, ContentListFragmentCallback, ContentFragmentCallbackI {

    /**
     * Identifier under which fragment replacements are scheduled on the worker thread;
     * clearWorkerThread passes the same value, so only this kind of pending work is dropped.
     */
    private static final int WHAT_REPLACE_FRAGMENT = 4561;

    /**
     * Created in onCreate with LIFO ordering; it runs each queued fragment replacement off the UI
     * thread before handing it back through ViewUtils.runOnUiThread.
     */
    private ClickWorkerThread clickWorkerThread;

    private LinearLayout llMainLayout;
    private CardView cv;
    private LinearLayout llContent;
    private CardView cvContent;
    private FrameLayout flContentData;
    private RectLayout rlContentList;
    private RelativeLayout rlContentFull;
    private FrameLayout flContentDataFull;
    private FrameLayout flTag;

    /**
     * Set false just before each new content request is queued and changed through the callback
     * methods at the end of the class; volatile so a write made on one thread is seen by reads on
     * another.
     */
    private volatile boolean isFragmentAlive;
    /**
     * Set by onCompleteAutoSyncCatalog and read by refreshCatalog, so a finished background sync
     * only reloads the catalog on the next home click, not while the user is browsing.
     */
    private boolean isCompleteAutoSyncCatalog;
    /**
     * Set true by openProduct, openCategory and openMap so the next replaceContentFragment skips
     * refreshing the flash banner list; replaceContentFragment resets it afterwards.
     */
    private boolean isKioskFlashBanner;

    /**
     * Holds the active color set at its top. onCreate pushes a single entry, every setTheme call
     * in this class passes isAdd false and nothing pops, so all getters read that one entry.
     */
    private Stack<Theme> stackTheme = new Stack<>();
    /**
     * Makes configData apply the kiosk theme only on its first run, so later configData calls do
     * not overwrite colors set by setTheme for a product or category.
     */
    private boolean once = true;
    /**
     * Queue of pending content requests. Entries are pushed by addInContentStack and the whole
     * stack is cleared once the top entry has been shown, so older entries are never displayed.
     */
    private Stack<FragmentData> stackContent = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.theme2_activity_catalog, BaseActivity.TAG.NO_ACTION_BAR);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Must exist before configView runs selectHomeScreen, because addInContentStack only
        // schedules work when this thread is non-null.
        clickWorkerThread = new ClickWorkerThread(ClickWorkerThread.ClickType.LIFO);

        // Starts the theme stack with one blank Theme that setThemeColor fills in, so
        // stackTheme.peek() in the color getters always has an entry to return.
        stackTheme.clear();
        stackTheme.push(new Theme());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any fragment replacement still waiting on the worker thread, so no fragment
        // transaction is scheduled for a paused activity.
        clearWorkerThread();
    }

    private void clearWorkerThread() {
        if (clickWorkerThread != null) {
            clickWorkerThread.clear(WHAT_REPLACE_FRAGMENT);
        }
    }

    @Override
    public void readIntent() {
        // Falls back to 0 when the launching intent carries no catalogId extra.
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void configData() {
        super.configData();
        if (once) {
            // mTheme is the kiosk-level color theme; setThemeColor copies its resolved colors into
            // the top of stackTheme and uses the default theme when it is null.
            setThemeColor(mTheme);
            once = false;
        }
    }

    @Override
    public void findView() {
        super.findView();
        llMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        cv = (CardView) findViewById(R.id.card_view);
        llContent = (LinearLayout) findViewById(R.id.content_layout);
        cvContent = (CardView) findViewById(R.id.card_view_content);
        flContentData = (FrameLayout) findViewById(R.id.container_content_data);
        rlContentList = (RectLayout) findViewById(R.id.container_content_list);
        rlContentFull = (RelativeLayout) findViewById(R.id.content_layout_full);
        flContentDataFull = (FrameLayout) findViewById(R.id.container_content_data_full);
        flTag = (FrameLayout) findViewById(R.id.container_tag);
    }

    @Override
    public void configView() {
        super.configView();
        // Applies the current theme to the views just found before any content is chosen.
        applyThemeColor();

        // Show home screen on start up
        if (getContentFragment() == null) {
            selectHomeScreen();
        }

    }

    @Override
    public void updateUI() {
    }

    /**
     * Looks up a fragment by tag and returns it only when it is a BaseFragment, so callers get
     * null both for a missing fragment and for one of another type.
     */
    protected BaseFragment getBaseFragment(String tag) {
        Fragment fragment = getFragment(tag);
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * @return content fragment
     */
    protected ContentFragment getContentFragment() {
        // Only a fragment under the main content tag is returned, not one layered on top under the
        // separate "add" tag, so callers talk to the underlying content even while an overlay is
        // shown.
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_content_data));

        if (fragment instanceof ContentFragment) {
            return (ContentFragment) fragment;
        }

        return null;
    }

    /**
     * @return content list fragment
     */
    protected BaseFragment getContentFragmentList() {
        return getBaseFragment(getString(R.string.tag_frag_content_list));
    }

    /**
     * @return tag fragment
     */
    protected BaseFragment getTagFragment() {
        return getBaseFragment(getString(R.string.tag_frag_tag));
    }

    /**
     * Wraps a fragment as a replacing, not layered, content request.
     */
    private void addInContentStack(BaseFragment newFragment, boolean isFullScreen) {
        addInContentStack(new FragmentData(newFragment, isFullScreen));
    }

    /**
     * Queues a content request. Any overlay is removed at once, but the swap itself runs later.
     * Example: two taps 50 ms apart push A then B; the second call cancels A's pending job and
     * schedules a new one, which sees two entries, waits 100 ms, shows B from the top and clears
     * both.
     */
    private void addInContentStack(FragmentData fragmentData) {
        // Marks the shown content as no longer current before the new request is queued.
        setFragmentAlive(false);
        //Remove fragment added on top of content.
        removeAddedFragment();

        stackContent.push(fragmentData);

        //Cancel pending fragment replacement.
        clearWorkerThread();

        if (clickWorkerThread != null) {
            // The stack is read again on the UI thread when the job runs, not captured now, so
            // whatever was pushed last by then is the fragment that gets shown.
            clickWorkerThread.run(new Runnable() {
                @Override
                public void run() {
                    //If more than one fragment is queued, add a short delay.
                    if (stackContent.size() > 1) {
                        //Cool down timer (100 mills) for UI Thread.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against the stack having been cleared by a replacement that
                            // ran between scheduling and this callback.
                            if (stackContent != null && !stackContent.isEmpty()) {
                                FragmentData fragmentData = stackContent.peek();
                                replaceContentFragment(fragmentData);
                            }
                        }
                    });
                }
            }, WHAT_REPLACE_FRAGMENT);
        }
    }

    /**
     * Shows one queued request. A full-screen request goes to the full-size container and
     * otherwise to the normal content pane; a request marked as an overlay is added on top under
     * the "add" tag, leaving the fragment under the content tag in place.
     */
    private void replaceContentFragment(FragmentData fragmentData) {
        BaseFragment fragment = fragmentData.fragment;
        int container = fragmentData.isFullScreen ? R.id.container_content_data_full : R.id.container_content_data;
        if (fragmentData.isAddFragment) {
            addFragment(container, fragment, getString(R.string.tag_frag_content_data_add));
        } else {
            replaceFragment(container, fragment, getString(R.string.tag_frag_content_data));
        }

        // Cancels any other replacement still pending and empties the queue, so requests queued
        // before this one are discarded rather than shown afterwards.
        clearWorkerThread();

        stackContent.clear();

        // Only the container that was used is made visible; the other one is not hidden here.
        if (fragmentData.isFullScreen) {
            rlContentFull.setVisibility(View.VISIBLE);
        } else {
            llContent.setVisibility(View.VISIBLE);
        }

        System.gc();

        // Refreshes the flash banner list after ordinary navigation, but skips it once when
        // openProduct, openCategory or openMap caused this change.
        if (!isKioskFlashBanner) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }
        isKioskFlashBanner = false;
    }

    /**
     * Replace content list fragment.
     *
     * @param fragment of content list
     */
    private void replaceContentListFragment(BaseFragment fragment) {
        replaceFragment(R.id.container_content_list, fragment, getString(R.string.tag_frag_content_list));
    }

    /**
     * Replace tag fragment.
     *
     * @param fragment of tag
     */
    private void replaceTagFragment(BaseFragment fragment) {
        replaceFragment(R.id.container_tag, fragment, getString(R.string.tag_frag_tag));
    }

    /**
     * Opens FormFragment for selected form.
     *
     * @param formFragment forms
     * @param isFullScreen Open in full screen.
     */
    @Override
    public void selectForm(DBProductModel productModel, DBFormModel formFragment, boolean isFullScreen) {
        // Recolors the screen with the product's theme, falling back to the catalog theme, before
        // the form loads.
        setTheme(productModel, false);

        int productId = productModel.id;
        // The product is read again from the database because the passed model may be stale; a
        // missing row shows the deleted-content screen with the model's title and logo instead of
        // the form.
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if (product == null) {
            BaseFragment fragment = DeletedContentFragment.newInstance(catalogId, productModel.title, productModel.hasLogo() ? productModel.logo() : null, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        } else {
            int formId = formFragment.id;
            BaseFragment fragment = FormFragment.newInstance(catalogId, productId, formId, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        }
    }

    /**
     * Opens ScriptFragment for selected script
     *
     * @param productModel product.
     * @param isFullScreen Open in full screen.
     */
    @Override
    public void selectScript(DBProductModel productModel, DBScriptModel scriptModel, boolean isFullScreen) {
        setTheme(productModel, false);

        int productId = productModel.id;
        int scriptId = scriptModel.id;
        // Scripts are passed with the overlay flag true here, so they sit above the current
        // content until the next request removes them; the product-mode path in openScript passes
        // false and replaces the content instead.
        BaseFragment fragment = ScriptFragment.newInstance(catalogId, productId, scriptId, isFullScreen, true);
        addInContentStack(new FragmentData(fragment, isFullScreen, true));
    }

    /**
     * Opens WebViewFragment for selected resource
     *
     * @param productModel product.
     * @param isFullScreen Open in full screen.
     */
    @Override
    public void openResource(DBProductModel productModel, DBResourceModel resourceModel, boolean isFullScreen) {
        setTheme(productModel, false);

        int productId = productModel.id;
        int resourceId = resourceModel.id;
        // Opened as an overlay, unlike the first-resource path in the private openResource, which
        // replaces the content fragment.
        BaseFragment fragment = WebViewFragment.newInstance(catalogId, productId, resourceId, isFullScreen, true);
        addInContentStack(new FragmentData(fragment, isFullScreen, true));
    }

    /**
     * Opens content for selected product as per its mode.
     *
     * @param productModel product.
     * @param isFullScreen Open in full screen.
     */
    @Override
    public void selectProduct(DBProductModel productModel, boolean isFullScreen) {
        setTheme(productModel, false);

        // The view is logged before the deleted-product check, so a product deleted from the
        // database is still counted.
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST), productModel);

        int productId = productModel.id;

        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if (product == null) {
            BaseFragment fragment = DeletedContentFragment.newInstance(catalogId, productModel.title, productModel.hasLogo() ? productModel.logo() : null, isFullScreen);
            addInContentStack(fragment, isFullScreen);
            return;
        }

        // Example: a video-mode product with no video file on the device gets false from
        // openVideo, which leaves shouldGoForSeeAll true and skip true, so ProductFragment is
        // opened with skip true.
        ProductMode productMode = ProductMode.getProductMode(productModel.mode);

        boolean skip = false;
        boolean shouldGoForSeeAll = true;

        switch (productMode) {
            case FORM:
                skip = openForm(productId, isFullScreen);
                shouldGoForSeeAll = !skip;
                skip = true;
                break;
            case VIDEO:
                skip = openVideo(productId, isFullScreen);
                shouldGoForSeeAll = !skip;
                skip = true;
                break;
            case RESOURCE:
                skip = openResource(productId, isFullScreen);
                shouldGoForSeeAll = !skip;
                skip = true;
                break;
            case BANNERS:
            case IMAGES:
            case GALLERY:
                skip = openGallery(productModel, isFullScreen);
                shouldGoForSeeAll = !skip;
                skip = true;
                break;
            case NO_BANNER:
                //If the mode was set to no banner the skip is default is false.
                break;
            case SCRIPT:
                skip = openScript(productModel, isFullScreen);
                shouldGoForSeeAll = !skip;
                skip = true;
                break;
            default:
                skip = true;
                break;
        }

        // False only when the mode's opener already queued a fragment, which keeps a second
        // fragment from being queued for the same tap.
        if (shouldGoForSeeAll) {
            BaseFragment fragment = ProductFragment.newInstance(catalogId, productId, isFullScreen, skip);
            addInContentStack(fragment, isFullScreen);
        }
    }

    /**
     * Opens the map of the selected facility point.
     */
    @Override
    public void selectFacilityPoint(DBMapFacilityPointModel mapFacilityPointModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        // A null point shows a generic error toast and opens nothing.
        if (mapFacilityPointModel == null) {
            toast(R.string.err_something_went_wrong);
            return;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_FACILITY_POINT, page, trigger), mapFacilityPointModel);

        // The map is found through the point's map_point_id, while the point's own id is passed on
        // as the item to highlight on that map and in the list.
        int pointId = mapFacilityPointModel.map_point_id;
        int selectedId = mapFacilityPointModel.id;
        DBMapModel mapModel = DatabaseClient.getMapByPointId(mContext, pointId);
        // If no map owns the point, nothing changes and no message is shown.
        if (mapModel != null) {
            // The current content is removed and its pane hidden before the map is queued, so the
            // old fragment is not left showing while the map is pending.
            resetContent();
            selectMap(mapModel, selectedId, false);
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, mapModel.id, selectedId, ContentListFragment.ContentType.MAP));
        }
    }

    /**
     * Returns true only when the kiosk has form permission and the product has at least one form;
     * the first form is the one opened.
     */
    private boolean openForm(int productId, boolean isFullScreen) {
        //Open form as per the mode.
        if (hasPermissions(permissions, VirtuBoxPermission.FORM)) {
            DBFormModel formModel = DatabaseClient.getProductFirstForm(mContext, productId);
            if (formModel != null) {
                BaseFragment fragment = FormFragment.newInstance(catalogId, productId, formModel.id, isFullScreen);
                addInContentStack(fragment, isFullScreen);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the kiosk has video permission and at least one of the product's videos is
     * found on the device by VideoHelper. The found video is only checked for, because
     * VideoFragment receives the product id, not a video id.
     */
    private boolean openVideo(int productId, boolean isFullScreen) {
        //Open Video as per the mode.
        if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            DBVideoModel video = null;
            for (DBVideoModel v : DatabaseClient.getProductVideos(mContext, productId)) {
                if (v != null && VideoHelper.getInstance(mContext).getVideoIfExist(v, catalogId) != null) {
                    video = v;
                    break;
                }
            }
            if (video != null) {
                BaseFragment fragment = VideoFragment.newInstance(catalogId, productId, isFullScreen);
                addInContentStack(fragment, isFullScreen);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the kiosk has resource permission and the product has a first resource,
     * which then replaces the content fragment.
     */
    private boolean openResource(int productId, boolean isFullScreen) {
        //Open Resource as per the mode.
        if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
            DBResourceModel res = DatabaseClient.getFirstResource(mContext, productId);
            if (res != null) {
                BaseFragment fragment = WebViewFragment.newInstance(catalogId, productId, res.id, isFullScreen, false);
                addInContentStack(fragment, isFullScreen);
                return true;
            }
        }
        return false;
    }

    private boolean openGallery(DBProductModel productModel, boolean isFullScreen) {
        int productId = productModel.id;
        boolean hasBanners = DatabaseClient.hasProductBanners(mContext, productId);
        boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);

        // A gallery is shown when there is anything to display, counting product banners, product
        // images, the product logo or the catalog logo; only when all four are absent does this
        // return false.
        if (!hasBanners && !hasImages && !productModel.hasLogo() && !catalog.hasLogo()) {
            return false;
        }

        // The false argument is the same position where selectCategory and selectHomeScreen pass
        // true for category and kiosk banners.
        BaseFragment fragment = BannerFragment.newInstance(catalogId, productId, false, isFullScreen);
        addInContentStack(fragment, isFullScreen);
        return true;
    }

    private boolean openScript(DBProductModel productModel, boolean isFullScreen) {
        int productId = productModel.id;
        DBScriptModel scriptModel = DatabaseClient.getProductFirstScript(mContext, productId);
        // A script with null or empty code counts as absent, so the product falls through to
        // ProductFragment.
        if (scriptModel != null && !TextUtils.isEmpty(scriptModel.code)) {
            BaseFragment fragment = ScriptFragment.newInstance(catalogId, productId, scriptModel.id, isFullScreen, false);
            addInContentStack(fragment, isFullScreen);
            return true;
        }
        return false;
    }

    /**
     * Open ImageFragment for selected product image.
     *
     * @param productModel product.
     * @param position     in images
     * @param isFullScreen Open in full screen.
     */
    @Override
    public void openProductImages(DBProductModel productModel, int position, boolean isFullScreen) {
        setTheme(productModel, false);

        int productId = productModel.id;
        // Opens the image viewer at the tapped image index, as an overlay above the product
        // screen.
        BaseFragment fragment = ImageFragment.newInstance(catalogId, productId, position, isFullScreen);
        addInContentStack(new FragmentData(fragment, isFullScreen, true));
    }

    @Override
    public void removeAddedFragment() {
        //Remove the fragment added on top of the content fragment.
        removeFragment(getString(R.string.tag_frag_content_data_add));
    }

    /**
     * Open CategoryFragment  for selected category.
     *
     * @param categoryModel category.
     * @param isFullScreen  Open in full screen.
     */
    @Override
    public void selectCategory(DBCategoryModel categoryModel, boolean isFullScreen) {
        // The category is checked against the database as products are; a missing category shows
        // the deleted-content screen with its title resolved for the current catalog.
        setTheme(categoryModel, false);

        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryModel.id);
        if (category == null) {
            BaseFragment fragment = DeletedContentFragment.newInstance(catalogId, categoryModel.getTitle(catalog), categoryModel.hasLogo() ? categoryModel.logo() : null, isFullScreen);
            addInContentStack(fragment, isFullScreen);
            return;
        }

        //Show banner if category has no content, else category fragment.
        if (DatabaseClient.isEmptyCategoryContent(mContext, categoryModel)) {
            BaseFragment fragment = BannerFragment.newInstance(catalogId, categoryModel.id, true, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        } else {
            BaseFragment fragment = CategoryFragment.newInstance(catalogId, categoryModel.id, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        }
    }

    /**
     * Opens MapFragment for selected product/facility.
     *
     * @param mapModel     which product/facility that opens.
     */
    public void selectMap(DBMapModel mapModel, int selectedId, boolean isFullScreen) {
        // Maps always use the catalog theme, since a map model carries no colors of its own here.
        setTheme(catalog, false);

        DBMapModel map = DatabaseClient.getMap(mContext, mapModel.id);
        if (map == null) {
            BaseFragment fragment = DeletedContentFragment.newInstance(catalogId, mapModel.title, mapModel.hasMapLogo() ? mapModel.mapLogo() : null, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        } else {
            BaseFragment fragment = MapFragment.newInstance(catalogId, mapModel.id, selectedId, isFullScreen);
            addInContentStack(fragment, isFullScreen);
        }
    }

    /**
     * Opens the selected product/category or map item.
     */
    @Override
    public void changeContent(ExpandableGridModel gridModel, ContentListFragment.ContentType contentType) {
        // Any overlay is removed first so the new selection is not hidden under it.
        removeAddedFragment();

        switch (contentType) {
            case PRODUCT:
            // Product and category entries of a list behave the same way: the model's runtime type
            // decides which opener runs, and any other model type is ignored.
            case CATEGORY: { //if product then open product and if category is selected then open category
                if (gridModel instanceof DBProductModel) {
                    selectProduct((DBProductModel) gridModel, false);
                } else if (gridModel instanceof DBCategoryModel) {
                    selectCategory((DBCategoryModel) gridModel, false);
                }
            }
            break;

            case MAP: { //if product is mapped with map then open the floor map else open product.

                ContentFragment contentFragment = getContentFragment();

                // When a map is already showing, the selection only moves within it, without
                // queuing a new fragment.
                if (contentFragment != null && contentFragment instanceof MapFragment) {
                    ((MapFragment) contentFragment).changeContent(gridModel);
                } else {

                    // A product and a facility point both use their map_point_id as point id and
                    // their own id as selected id. Any other model leaves both at 0.
                    boolean isProduct = (gridModel instanceof DBProductModel);

                    int pointId = 0;
                    int selectedId = 0;

                    // Example: a product with id 12 and map_point_id 3 looks up the map owning
                    // point 3; if found, that map opens with 12 selected, otherwise the product
                    // itself opens.
                    if (isProduct) {
                        DBProductModel productModel = (DBProductModel) gridModel;

                        selectedId = productModel.id;
                        pointId = productModel.map_point_id;
                    } else if (gridModel instanceof DBMapFacilityPointModel) {
                        DBMapFacilityPointModel pointModel = (DBMapFacilityPointModel) gridModel;

                        selectedId = pointModel.id;
                        pointId = pointModel.map_point_id;

                    }

                    // With any other model type the lookup runs with point id 0.
                    DBMapModel mapModel = DatabaseClient.getMapByPointId(mContext, pointId);
                    if (mapModel != null) { //if product is mapped with map then open the floor map else open product
                        selectMap(mapModel, selectedId, false);
                    } else {
                        // Only a product has a fallback; a facility point whose map is missing
                        // leaves the screen as it is.
                        if (isProduct) {
                            selectProduct((DBProductModel) gridModel, false);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Open content for selected product.
     */
    @Override
    public void changeContentList(DBProductModel product) {

        boolean hasContent = false;

        int productId = product.id;
        ProductMode productMode = ProductMode.getProductMode(product.mode);

        switch (productMode) {
            case FORM:
                hasContent = DatabaseClient.hasForms(mContext, productId);
                break;
            case VIDEO:
                hasContent = DatabaseClient.hasVideos(mContext, productId);
                break;
            case RESOURCE:
                hasContent = DatabaseClient.hasResources(mContext, productId);
                break;
            case BANNERS:
            case IMAGES:
            case GALLERY:
                boolean hasBanners = DatabaseClient.hasProductBanners(mContext, productId);
                boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);

                if (hasBanners || hasImages || product.hasLogo() || catalog.hasLogo()) {
                    hasContent = true;
                }
                break;
            case SCRIPT:
                hasContent = DatabaseClient.hasScript(mContext, productId);
                break;
            case NO_BANNER:
            default:
                break;
        }
        changeContentList(product, hasContent);
    }

    /**
     * Open content for selected product and its content list.
     */
    @Override
    public void changeContentList(DBProductModel product, boolean skipList) {
        // skipList is also passed to selectProduct as its full-screen flag, so content shown
        // without a list opens full screen and content shown with a list opens in the normal pane
        // beside it.
        resetContent();
        selectProduct(product, skipList);
        if (!skipList) {
            // The 0 means no item is preselected in the list.
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, product.id, 0, ContentListFragment.ContentType.PRODUCT));
        }
    }

    /**
     * Open content for selected category.
     */
    @Override
    public void changeContentList(DBCategoryModel category) {
        // A category counted as empty by the database opens without a list pane and, through
        // selectCategory, full screen.
        boolean skipList = DatabaseClient.isEmptyCategory(mContext, category);
        changeContentList(category, skipList);
    }

    /**
     * Open content for selected category and its content list.
     */
    @Override
    public void changeContentList(DBCategoryModel category, boolean skipList) {
        resetContent();
        // As with products, skipList doubles as the full-screen flag for the category content.
        selectCategory(category, skipList);
        if (!skipList) {
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, category.id, 0, ContentListFragment.ContentType.CATEGORY));
        }
    }

    /**
     * Open content for selected map.
     */
    @Override
    public void changeContentList(DBMapModel map) {
        // An empty map opens full screen without a list; otherwise it shares the screen with the
        // list of its points.
        boolean skipList = DatabaseClient.isEmptyMap(mContext, map);
        changeContentList(map, skipList);
    }

    /**
     * Open content for selected map and its content list.
     */
    @Override
    public void changeContentList(DBMapModel map, boolean skipList) {
        resetContent();
        // 0 opens the map with no point selected.
        selectMap(map, 0, skipList);

        if (!skipList) {
            replaceContentListFragment(ContentListFragment.newInstance(catalogId, map.id, 0, ContentListFragment.ContentType.MAP));
        }
    }

    /**
     * Removes the fragment under the main content tag and hides the normal content pane; the
     * full-screen container's visibility is not changed here.
     */
    private void resetContent() {
        removeFragment(getString(R.string.tag_frag_content_data));
        llContent.setVisibility(View.GONE);
    }

    /**
     * Reloads the catalog if a sync has finished, restores the catalog theme and floating search
     * position, logs the event and rebuilds the home content and tag bar.
     */
    @Override
    public void onHomeClick() {
        resetContent();
        refreshCatalog();
        resetFloatingSearchPos(); //Reset floating button position.
        setTheme(catalog, false);
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.HOME, AnalyticsConstants.TRIGGER.HEADER));
        selectHomeScreen();
    }

    /**
     * Picks home content from kioskConfig and falls back to the kiosk banner whenever the chosen
     * kind is unavailable. tagPosition tells the tag bar which item to highlight: the map item,
     * the product id or the category id, or 0 when the banner is shown.
     */
    private void selectHomeScreen() {

        boolean openBanner = false;
        int tagPosition = 0;

        if (kioskConfig != null && kioskConfig.homeContentType != null) {
            switch (kioskConfig.homeContentType) {
                case MAP:
                    // Map home needs both map permission and at least one map in this catalog; the
                    // map item is only highlighted, and no map content is queued here.
                    if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);
                        if (maps != null && !maps.isEmpty()) {
                            tagPosition = UITagItemModel.TagItemType.MAP.itemId;
                        } else {
                            openBanner = true;
                        }
                    } else {
                        openBanner = true;
                    }
                    break;
                case PRODUCT:
                    int productId = SettingHelper.getKioskHomeProductId(mContext);
                    // A stored home product id of 0 or below counts as unset.
                    if (productId > 0) {
                        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
                        if (product != null) {
                            tagPosition = productId;
                            // Passing true shows the home product full screen.
                            selectProduct(product, true);
                        } else {
                            openBanner = true;
                        }
                    } else {
                        openBanner = true;
                    }
                    break;
                case CATEGORY:
                    DBCategoryModel category = getKioskHomeContentCategory();
                    // A category that is missing or empty falls back to the banner; otherwise it
                    // opens with its list pane.
                    if (category != null && !DatabaseClient.isEmptyCategory(mContext, category)) {
                        tagPosition = category.id;
                        changeContentList(category, false);
                    } else {
                        openBanner = true;
                    }
                    break;
                default:
                    openBanner = true;
                    break;
            }
        } else {
            openBanner = true;
        }

        if (openBanner) {
            // Banner for the kiosk category, shown full screen, with true marking the id as a
            // category id as in selectCategory.
            BaseFragment fragment = BannerFragment.newInstance(catalogId, kioskCategoryId, true, true);
            addInContentStack(fragment, true);
        }

        // The tag bar is rebuilt on every home selection, including banner fallbacks, with the
        // chosen item highlighted.
        replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, tagPosition));
    }

    /**
     * Called when activity receives any touch event.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Passes each touch on to the content fragment, so its own user-interaction handling runs
        // while it is shown.
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.onUserInteraction();
        }
    }

    @Override
    public void onCompleteAutoSyncCatalog() {
        isCompleteAutoSyncCatalog = true;
    }

    /**
     * configActivity(true) runs at most once per finished sync; the flag is cleared so later home
     * clicks skip the reload until another sync completes.
     */
    private void refreshCatalog() {
        //If auto sync is complete then refresh the catalog, otherwise skip.
        if (isCompleteAutoSyncCatalog) {
            configActivity(true);
            isCompleteAutoSyncCatalog = false;
        }
    }

    @Override
    public void handleQuery(String query) {

        // An empty or null query only shows a toast; in both cases the system UI flags are applied
        // again and the soft keyboard is hidden, which the search input may have changed.
        if (TextUtils.isEmpty(query)) {
            toast(R.string.err_empty_query);
        } else {
            BaseFragment fragment = SearchFragment.newInstance(catalogId, query);
            addInContentStack(fragment, true);
        }
        setSystemUiVisibility();
        hideSoftKey();
    }

    @Override
    protected void onBackStackChanged() {
        // Lets the content fragment refresh when the back stack changes and it becomes the visible
        // content again.
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.onFragmentResume();
        }
    }

    /**
     * Shows floating search of the content fragment.
     */
    @Override
    protected void showContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.showFloatingSearch();
        }
    }

    /**
     * Open product selected from search.
     *
     * @param model selected product.
     */
    @Override
    protected void onSearchResult(DBProductModel model) {
        // Search results reuse the same routing as list taps, so products and categories pick list
        // and full-screen layout by their content.
        changeContentList(model);
    }

    /**
     * Open category selected from search.
     *
     * @param model selected category.
     */
    @Override
    protected void onSearchResult(DBCategoryModel model) {
        changeContentList(model);
    }

    /**
     * Open map
     *
     * @param mapFacilityPointModel map/facility.
     */
    @Override
    protected void onSearchResult(DBMapFacilityPointModel mapFacilityPointModel) {
        // Facility points from search are logged as direct searches from the home page.
        selectFacilityPoint(mapFacilityPointModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    /**
     * Open search results for query.
     *
     * @param query of search.
     */
    @Override
    protected void onSearchResult(String query) {
        handleQuery(query);
    }

    /**
     * Hide content floating search.
     */
    @Override
    protected void hideContentFloatingSearch() {
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.hideFloatingSearch();
        }
    }

    /**
     * Resolves each color of the given theme, or of the default theme when null, through
     * ColorUtils and writes it into the top entry of stackTheme. The content background color also
     * takes the theme's opacity. Views are not repainted here; applyThemeColor does that.
     */
    public void setThemeColor(ColorTheme theme) {
        if (theme == null) {
            theme = ColorTheme.getDefault();
        }

        Theme cTheme = stackTheme.peek();

        cTheme.colorBg = ColorUtils.getBgColor(mContext, theme.bg);
        cTheme.colorText = ColorUtils.getTextColor(mContext, theme.text);
        cTheme.colorScreen = ColorUtils.getScreenColor(mContext, theme.screen);
        cTheme.colorHeading = ColorUtils.getHeadingColor(mContext, theme.heading);
        cTheme.colorContent = ColorUtils.getContentColor(mContext, theme.content);
        cTheme.colorContentBg = ColorUtils.getContentBgColor(mContext, theme.content_bg, theme.content_bg_opacity);
    }

    @Override
    public int getThemeBGColor() {
        // The color getters all read the top of stackTheme, so they reflect the most recent
        // setThemeColor call.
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
     * With isAdd true a fresh entry is pushed before it is filled, leaving the previous colors
     * below it. The product theme is parsed with the catalog theme as its fallback, then applied
     * to the views at once.
     */
    public void setTheme(DBProductModel product, boolean isAdd) {

        if (isAdd) {
            Theme theme = new Theme();
            stackTheme.push(theme);
        }

        setThemeColor(ColorTheme.parse(product.theme, catalog.theme));
        applyThemeColor();
    }

    public void setTheme(DBCategoryModel category, boolean isAdd) {

        if (isAdd) {
            Theme theme = new Theme();
            stackTheme.push(theme);
        }

        // Category colors fall back to the catalog theme in the same way as product colors.
        setThemeColor(ColorTheme.parse(category.theme, catalog.theme));
        applyThemeColor();
    }

    public void setTheme(DBCatalogModel catalog, boolean isAdd) {
        if (isAdd) {
            Theme theme = new Theme();
            stackTheme.push(theme);
        }

        setThemeColor(catalog.getTheme());
        applyThemeColor();
    }

    /**
     * Repaints the screen background and both cards with the screen color, then asks the list and
     * tag fragments to recolor themselves. Each view is null-checked, so views not yet found are
     * skipped and a missing fragment is ignored.
     */
    public void applyThemeColor() {
        if (llMainLayout != null) {
            llMainLayout.setBackgroundColor(getScreenColor());
        }

        if (cv != null) {
            cv.setCardBackgroundColor(getScreenColor());
        }

        if (cvContent != null) {
            cvContent.setCardBackgroundColor(getScreenColor());
        }
        // The content fragment is not recolored here, only the list and tag fragments.
        applyColorOnFragment(getContentFragmentList());
        applyColorOnFragment(getTagFragment());
    }

    private void applyColorOnFragment(BaseFragment mFragment) {
        if (mFragment != null) {
            mFragment.applyThemeColor();
        }
    }

    /**
     * Opens a product picked from the flash banner, with the same list and full-screen choice as a
     * list tap, and rebuilds the tag bar with position 0. If the product is missing, nothing is
     * queued and the flag stays set until the next replacement.
     */
    @Override
    public void openProduct(int selectedId) {
        isKioskFlashBanner = true;
        //Open product only if it exists.
        DBProductModel productModel = DatabaseClient.getProduct(mContext, selectedId);
        if (productModel != null) {
            changeContentList(productModel);
            replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, 0));
        }
    }

    /**
     * Same flow as openProduct for a category picked from the flash banner.
     */
    @Override
    public void openCategory(int selectedId) {
        isKioskFlashBanner = true;
        //Open category only if it exists.
        DBCategoryModel categoryModel = DatabaseClient.getCategory(mContext, selectedId);
        if (categoryModel != null) {
            changeContentList(categoryModel);
            replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, 0));
        }
    }

    @Override
    public void onClickLogo(FloatingButtonCallback callback) {
        super.onClickLogo(callback);
    }

    @Override
    public void openHome() {
        onHomeClick();
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    /**
     * Called when map tag is selected.
     * Open map item.
     */
    @Override
    public void openMap() {
        // Highlights the map item in the tag bar; the flag stops the next content replacement from
        // refreshing the flash banner list.
        isKioskFlashBanner = true;
        replaceTagFragment(TagFragment.newInstance(catalogId, kioskCategoryId, UITagItemModel.TagItemType.MAP.itemId));
    }

    @Override
    public void openCart() {
        super.openCart();
    }

    @Override
    public void setFragmentAlive(boolean isFragmentAlive) {
        this.isFragmentAlive = isFragmentAlive;
    }

    @Override
    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    @Override
    public int getKioskCategoryId() {
        return kioskCategoryId;
    }

    private static final String LOG_CLASS = "Theme2-CatalogActivity";

    /**
     * One queued content request: the fragment, the container it goes to and whether it is layered
     * over the current content rather than replacing it.
     */
    private static class FragmentData {
        private BaseFragment fragment;
        private boolean isFullScreen;
        private boolean isAddFragment;

        /**
         * Requests made this way always replace the content; only selectScript, the public
         * openResource and openProductImages create overlays.
         */
        private FragmentData(BaseFragment fragment, boolean isFullScreen) {
            this(fragment, isFullScreen, false);
        }

        private FragmentData(BaseFragment fragment, boolean isFullScreen, boolean isAddFragment) {
            this.fragment = fragment;
            this.isFullScreen = isFullScreen;
            this.isAddFragment = isAddFragment;
        }
    }
}
