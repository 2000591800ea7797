/*
 * Runs the theme-five kiosk catalog screen: a content area showing one page fragment at a time, a
 * tag column and a floating-button box. Navigation requests pick a fragment, may push a Theme, and
 * pass through addInContentStack, which records a FragmentData and either swaps it in at once or
 * queues the swap on a LIFO click worker so only the newest of rapid requests shows. stackTheme
 * tracks the fragment back stack: added pages push a Theme, popBackStack pops one, and all colour
 * getters read the top. Pending map actions, result callbacks keyed by request code and
 * cart-change notifications make up the rest of the shared state.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.thread.ClickWorkerThread;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.GallerySource;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskHeaderMode;
import com.telmelix.android.kiosk.model.ui.MainContentDesignConfig;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraVideoCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.base.listener.ICartChangeListener;
import com.telmelix.android.kiosk.ui.base.listener.OnTagItemSelectListener;
import com.telmelix.android.kiosk.ui.dialog.ThemeDialog;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.CartFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.CreateOrderFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.FlipBookFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ImageFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ManageCartVendorsFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.MapsFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.OrderCompleteFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.OrderPreviewFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.OrderUserInfoFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.PrintStatusFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ResourceWebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.SelfieFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.TagFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.VideoRecordFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.FloatingButtonsActionCallback;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class CatalogActivity extends BaseThemeActivity
        implements ContentFragmentCallback, TagFragmentCallback, FloatingButtonsActionCallback, ContentFragment.ResultCallback, ICartChangeListener {

    /**
     * Passed to setupActivity in onCreate as this screen's class label.
     */
    private static final String LOG_CLASS = "Theme5-CatalogActivity";

    /**
     * Key under which every fragment swap job is queued on clickWorkerThread; clearWorkerThread
     * clears jobs filed under this key, so a new request removes the earlier pending swap before
     * its own is queued.
     */
    private static final int WHAT_REPLACE_FRAGMENT = 4561;
    /**
     * Set through setTagItemSelectListener and used to mirror selections and to save and restore
     * tag back-stack entries; it may be null, so every use checks it first.
     */
    private OnTagItemSelectListener tagItemSelectListener;
    private CardView cv;
    private FrameLayout flContentTag;
    private LinearLayout llMainLayout;
    private FrameLayout flTag;
    private ProgressBar pb;
    /**
     * True until configData has applied mTheme once; later configData calls leave the top Theme
     * alone, so they do not recolour whatever page is on screen by then.
     */
    private boolean once = true;

    /**
     * Requests waiting to be shown. replaceContentFragment always clears it, so it is only
     * non-empty between a queued request and the worker running it; onResume replays the top entry
     * left behind when onPause cleared the worker.
     */
    private final Stack<FragmentData> stackContent = new Stack<>();
    /**
     * One Theme per content level, base entry at index 0. Added pages push, popBackStack pops only
     * while more than one remains, and removeTheme never touches index 0; getPeek re-creates a
     * base entry if the stack is ever empty.
     */
    private Stack<Theme> stackTheme = new Stack<>();
    // Theme pushed for an added page whose request has not been queued yet.
    private Theme pendingTheme;

    /**
     * LIFO worker on which addInContentStack queues its delayed swaps; it is null-checked before
     * each use.
     */
    private ClickWorkerThread clickWorkerThread;
    /**
     * Tag item ids saved by the tag listener for each added page; popBackStack pops one to
     * reselect the tag, and clearBackStack empties it.
     */
    private final Stack<Integer> backStackTag = new Stack<>();
    /**
     * root_layout, bound in findView and the target of setDescendantFocusability.
     */
    private ViewGroup vgRoot;

    /**
     * Callback for each open result-producing page, keyed by its request code; onFragmentResult
     * removes the entry after the first result, so a code fires at most once per registration.
     */
    private Map<Integer, ContentFragment.ResultCallback> mapResultCallbacks = new HashMap<>();

    /**
     * Catalog logo bitmap filled in asynchronously by targetLogoDownload; it stays null until a
     * load succeeds.
     */
    private Bitmap bmpCatalogLogo;
    /**
     * Kept in a field because Picasso holds Targets weakly, so a local Target could be collected
     * before the bitmap arrives. It is built once and reused on later loads.
     */
    private Target targetLogoDownload;

    /**
     * Action for the map page to run when doAction receives it; set by the map-opening helpers and
     * cleared by doAction or when opening the map fails.
     */
    private DBKioskFloatingButton.Type floatingButtonAction;
    /**
     * Arguments for floatingButtonAction: product_id, map_point_id, map_id and map_facility_id,
     * depending on which action set it.
     */
    private Bundle floatingButtonBundle;
    /**
     * True after any touch since the last home click; onIdleShowHomeScreen only rebuilds the home
     * screen when it is set.
     */
    private boolean userInteracted;

    /**
     * Cleared whenever a new page is requested; volatile so a write on one thread is seen by reads
     * on others.
     */
    private volatile boolean isFragmentAlive;

    //when set, the next content change skips refreshing the flash banner list.
    private boolean isKioskFlashBanner;

    /*LifeCycle Methods*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.theme5_catalog, BaseActivity.TAG.NO_ACTION_BAR);
        // The soft keyboard overlays the kiosk layout instead of resizing or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Created with LIFO click ordering; addInContentStack queues every delayed fragment swap
        // on it.
        clickWorkerThread = new ClickWorkerThread(ClickWorkerThread.ClickType.LIFO);

        // Starts with exactly one base Theme, which configData colours from mTheme on its first
        // call.
        stackTheme.clear();
        stackTheme.push(new Theme());

        // Cart table changes drive floating button visibility through the onCartTable callbacks;
        // the listener is unregistered in onDestroy.
        DatabaseClient.registerCartChangeListener(this);
    }

    /**
     * Replays a request that was queued but never shown, such as one whose job onPause cleared.
     * After every completed swap stackContent is empty, so normally nothing happens here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!stackContent.isEmpty())
            replaceContentFragment(stackContent.peek());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending swap so no fragment transaction runs while paused; its FragmentData
        // stays in stackContent for onResume to replay.
        clearWorkerThread();
    }

    /**
     * Does nothing before onCreate has created the worker.
     */
    private void clearWorkerThread() {
        if (clickWorkerThread != null)
            clickWorkerThread.clear(WHAT_REPLACE_FRAGMENT);
    }

    /*Load Data Methods*/

    @Override
    public void loadFromStorage() {
        // After the base load, starts an asynchronous fetch of the catalog logo, when the catalog
        // has one, into bmpCatalogLogo; without a catalog or logo nothing is fetched.
        super.loadFromStorage();

        DBImageModel logo = null;
        if (catalog != null) {
            logo = catalog.hasLogo() ? catalog.logo() : null;
            if (logo != null) {
                if (targetLogoDownload == null) {
                    targetLogoDownload = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            bmpCatalogLogo = bitmap;
                        }

                        // Failures are ignored, so bmpCatalogLogo keeps whatever value it had
                        // before.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                }

                // Asks for the original-size image scaled to 192 by 192; the bitmap arrives later
                // in onBitmapLoaded.
                ImageUtils.getImageAsBitmap(mContext, logo, VirtuboxImageSize.ORIGINAL.size,
                        192, 192,
                        targetLogoDownload);
            }
        }
    }

    /**
     * After the base configuration, applies the catalog-level colours to the top of stackTheme,
     * which on the first call is the base Theme pushed in onCreate.
     */
    @Override
    public void configData() {
        super.configData();

        if (once) {
            setThemeColor(mTheme);
            once = false;
        }
    }

    /**
     * Binds the layout views and applies a uniform space_4 padding and margin with a space_3
     * corner radius; applyThemeColor may later override these from catalogConfig.main_content.
     */
    @Override
    public void findView() {
        super.findView();

        vgRoot = findViewById(R.id.root_layout);

        llMainLayout = findViewById(R.id.main_layout);
        cv = findViewById(R.id.card_view);
        flContentTag = findViewById(R.id.container_content);
        pb = findViewById(R.id.progress_bar_content);
        flTag = findViewById(R.id.container_tag);

        // Dimensions are rounded to whole pixels because BoxSpace and the card properties take
        // integers.
        int radius = Math.round(getResources().getDimension(R.dimen.space_3));
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));

        BoxSpace padding = new BoxSpace(space4);
        ViewUtils.applyPadding(llMainLayout, padding);

        // The same margin object is shared by both containers and the card.
        BoxSpace margin = new BoxSpace(space4);
        ViewUtils.applyMargin(flContentTag, margin);
        ViewUtils.applyMargin(flTag, margin);

        ViewUtils.setCardViewProps(cv, margin, null, space4, radius);
    }

    /**
     * Applies colours, shows or hides the tag column, and shows the home screen only when no
     * content fragment exists yet, so a fragment already present in the content container is kept.
     */
    @Override
    public void configView() {
        super.configView();

        applyThemeColor();

        if (isHideNavigationBarVisibility()) {
            flTag.setVisibility(View.GONE);
        } else {
            flTag.setVisibility(View.VISIBLE);
        }

        // The progress bar is only shown while a page swap is pending; addInContentStack turns it
        // on again.
        pb.setVisibility(View.GONE);

        ContentFragment fragContent = getContentFragment();
        if (fragContent == null) {
            // Home is a replace, not an add, so it starts with an empty back stack.
            selectHomeScreen(false);
        }
    }

    /* Fragments Methods */

    protected BaseFragment getBaseFragment(String tag) {
        // Looks the fragment up by tag and returns it only when it is a BaseFragment; no match or
        // another type gives null.
        Fragment fragment = getFragment(tag);
        if (fragment != null && fragment instanceof BaseFragment)
            return (BaseFragment) fragment;
        return null;
    }

    /**
     * Content container fragment found by the content tag; null when absent or not a
     * ContentFragment, which callers treat as no page shown.
     */
    protected ContentFragment getContentFragment() {
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_content_data));
        if (fragment instanceof ContentFragment)
            return (ContentFragment) fragment;
        return null;
    }

    /**
     * Tag column fragment; null when the column is hidden, because replaceTagFragment never
     * creates it then.
     */
    protected TagFragment getTagFragment() {
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_tag));
        if (fragment instanceof TagFragment)
            return (TagFragment) fragment;
        return null;
    }

    /**
     * Shows one request: pauses the page that was on screen when it was made, tells floating
     * buttons about the new page, then adds it over the current page or replaces everything.
     * Afterwards it drops superseded Themes, clears pending work and stackContent, and refreshes
     * the flash banner list unless the request came from a banner. Example: tapping product A then
     * B quickly queues both; only B is shown, and A's pushed Theme is removed, leaving stackTheme
     * as base plus B's Theme.
     */
    private void replaceContentFragment(FragmentData fragmentData) {

        if (fragmentData.prevFragment != null)
            fragmentData.prevFragment.onFragmentPause();

        BaseFragment fragment = fragmentData.fragment;
        if (fragment != null) {
            fragment.setHomeScreen(fragmentData.isHomeScreen);
            notifyFloatingButtonOnPage(fragment.getFloatingButtonPageType(), fragmentData.isHomeScreen);
        }

        int id = R.id.container_content;

        String tag = getString(R.string.tag_frag_content_data);

        // Added pages stack over the current one and save the tag state so back can restore it;
        // replaced pages first empty the back stack and its tag history.
        if (fragmentData.isAddFragment) {
            if (tagItemSelectListener != null)
                tagItemSelectListener.addInBackStack(backStackTag);
            addFragmentInBackStack(id, fragment, tag);
        } else {
            clearBackStack();
            replaceFragment(id, fragment, tag);
        }

        // Only an add drops superseded Themes: a replace has recoloured the top one, which may be theirs.
        for (FragmentData data : stackContent) {
            if (data != fragmentData && fragmentData.isAddFragment)
                removeTheme(data.theme);
        }

        // The request is now shown, so any pending swap and every queued entry are stale.
        clearWorkerThread();
        stackContent.clear();
        System.gc();
        // isKioskFlashBanner is one-shot: it covers only this swap and is reset just below.
        if (!isKioskFlashBanner) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }
        isKioskFlashBanner = false;
    }

    /**
     * No-op when the navigation column is hidden, so in that mode getTagFragment always returns
     * null.
     */
    private void replaceTagFragment(BaseFragment fragment) {
        if (isHideNavigationBarVisibility())
            return;
        replaceFragment(R.id.container_tag, fragment, getString(R.string.tag_frag_tag));
    }

    /**
     * One navigation request: the page to show, the content fragment on screen when it was
     * requested (paused on swap, may be null), add versus replace, the home flag, and the Theme
     * pushed for it, which is null when the request pushed none.
     */
    private static class FragmentData {
        private BaseFragment fragment;
        private ContentFragment prevFragment;
        private boolean isAddFragment;
        private boolean isHomeScreen;
        private Theme theme;

        public FragmentData(BaseFragment fragment, ContentFragment contentFragment, boolean isAddFragment, boolean isHomeScreen) {
            this.fragment = fragment;
            this.prevFragment = contentFragment;
            this.isAddFragment = isAddFragment;
            this.isHomeScreen = isHomeScreen;
        }
    }

    /**
     * True only when checking is enabled and the new page is a ContentFragment showing the same
     * product or the same category as the current content fragment, so re-opening the page already
     * on screen is skipped. Any other fragment type counts as different.
     */
    private boolean isPrevFragmentSame(BaseFragment baseFragment) {

        if (!checkPrevFragment)
            return false;

        if (baseFragment instanceof ContentFragment) {
            ContentFragment contentFrag = (ContentFragment) baseFragment;
            ContentFragment frag = getContentFragment();
            if (frag == null)
                return false;
            return isPrevProductSame(contentFrag, frag) || isPrevCategorySame(contentFrag, frag);
        }
        return false;
    }

    /**
     * Both wrappers must be PRODUCT with equal ids and equal modes. Example: ids 12 and 12 with
     * the same non-empty mode give true; an empty new mode gives false even when the old mode is
     * empty too.
     */
    private boolean isPrevProductSame(ContentFragment newContentFrag, ContentFragment prevContentFrag) {

        if (newContentFrag != null && prevContentFrag != null) {
            TagItemWrapper newWrapper = newContentFrag.getTagItemWrapper();
            TagItemWrapper prevWrapper = prevContentFrag.getTagItemWrapper();

            if (newWrapper != null && newWrapper.tagItemType == UITagItemModel.TagItemType.PRODUCT &&
                    prevWrapper != null && prevWrapper.tagItemType == UITagItemModel.TagItemType.PRODUCT) {

                if (newWrapper.id == prevWrapper.id) {
                    if (!TextUtils.isEmpty(newWrapper.mode)) {
                        if (newWrapper.mode.equals(prevWrapper.mode)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Categories match on type and id alone; no mode is compared.
     */
    private boolean isPrevCategorySame(ContentFragment newContentFrag, ContentFragment prevContentFrag) {

        if (newContentFrag != null && prevContentFrag != null) {
            TagItemWrapper newWrapper = newContentFrag.getTagItemWrapper();
            TagItemWrapper prevWrapper = prevContentFrag.getTagItemWrapper();

            if (newWrapper != null && newWrapper.tagItemType == UITagItemModel.TagItemType.CATEGORY &&
                    prevWrapper != null && prevWrapper.tagItemType == UITagItemModel.TagItemType.CATEGORY) {

                if (newWrapper.id == prevWrapper.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens a page that returns a result: records the current content fragment, if it implements
     * ResultCallback, under requestCode, then swaps the new page in at once instead of queuing it.
     * A failure while recording is printed and the page still opens. A duplicate page is skipped
     * and the Theme its caller pushed is removed.
     */
    private void addInContentStack(ContentFragment fragment, int requestCode, boolean isAddFragment) {

        if (isPrevFragmentSame(fragment)) {
            dropPendingTheme();
            return;
        }

        try {
            ContentFragment contentFragment = getContentFragment();
            if (contentFragment instanceof ContentFragment.ResultCallback) {
                ContentFragment.ResultCallback resultCallback = (ContentFragment.ResultCallback) contentFragment;
                mapResultCallbacks.put(requestCode, resultCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addInContentStack(fragment, isAddFragment, false, true);
    }

    /**
     * Not-home entry point; on a duplicate request it removes the Theme its caller pushed before
     * returning.
     */
    private void addInContentStack(BaseFragment fragment, boolean isAddFragment) {
        if (isPrevFragmentSame(fragment)) {
            dropPendingTheme();
            return;
        }
        addInContentStack(fragment, isAddFragment, false);
    }

    /**
     * Entry point for callers that know whether the page is the home screen; it drops the pending
     * Theme on a duplicate, otherwise queues the swap rather than replacing at once.
     */
    private void addInContentStack(BaseFragment fragment, boolean isAddFragment, boolean isHomeScreen) {
        if (isPrevFragmentSame(fragment)) {
            dropPendingTheme();
            return;
        }
        addInContentStack(fragment, isAddFragment, isHomeScreen, false);
    }

    /**
     * Common path for every content page. It resets the screen saver flag and disconnect timer,
     * and returns there for a null fragment, leaving pendingTheme set. Otherwise it marks
     * fragments not alive, attaches pendingTheme to the request and hides the container behind the
     * progress bar until onCompleteContentLoading. With replace the swap happens now; otherwise
     * earlier pending work is cleared, the request is pushed and a worker job shows the top of
     * stackContent on the UI thread.
     */
    private void addInContentStack(BaseFragment fragment, boolean isAddFragment, boolean isHomeScreen, boolean replace) {

        if (isPrevFragmentSame(fragment))
            return;

        // Callers that must keep the screen saver off set hideScreenSaver back to true after this
        // call returns.
        hideScreenSaver = false;

        resetDisconnectTimer();

        if (fragment == null)
            return;

        setFragmentAlive(false);

        FragmentData fragmentData = new FragmentData(fragment, getContentFragment(), isAddFragment, isHomeScreen);
        // The Theme travels with the request so replaceContentFragment can remove it if a later
        // request supersedes this one.
        fragmentData.theme = pendingTheme;
        pendingTheme = null;

        flContentTag.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.VISIBLE);

        if (replace) {
            replaceContentFragment(fragmentData);
        } else {
            clearWorkerThread();
            stackContent.push(fragmentData);

            if (clickWorkerThread != null) {
                clickWorkerThread.run(new Runnable() {
                    @Override
                    public void run() {
                        // With two or more queued requests the job waits 100 ms off the UI thread
                        // before swapping, leaving room for further rapid clicks to supersede this
                        // one.
                        if (stackContent.size() > 1) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the top at run time, so the newest request is the one
                                // shown even if more were pushed during the wait.
                                if (stackContent != null && !stackContent.isEmpty()) {
                                    replaceContentFragment(stackContent.peek());
                                }
                            }
                        });
                    }
                }, WHAT_REPLACE_FRAGMENT);
            }
        }
    }

    /**
     * Receives a page; if it is a MapsFragment and an action is pending, runs that action with
     * floatingButtonBundle: mini info looks the product up, take me there starts navigation from
     * the product to its map point with no facility, and map facility hands the facility record to
     * the map. Action and bundle are cleared whatever the page type, so an action runs at most
     * once.
     */
    @Override
    public void doAction(BaseFragment fragment) {
        if (floatingButtonAction != null) {
            if (fragment instanceof MapsFragment) {
                MapsFragment mapsFragment = (MapsFragment) fragment;

                switch (floatingButtonAction) {
                    case PRODUCT_MAP_MINI_INFO:
                        int productId = floatingButtonBundle.getInt("product_id");
                        DBProductModel productModel = DatabaseClient.getProduct(mContext, productId);
                        mapsFragment.showProductMiniInfo(productModel);
                        break;

                    case PRODUCT_TAKE_ME_THERE:
                        if (floatingButtonBundle != null) {
                            int fromProductId = floatingButtonBundle.getInt("product_id");
                            int fromMapFacilityId = 0;
                            int fromMapFacilityPointId = 0;
                            // map_point_id was put into the bundle by showMapProduct when the map
                            // was opened.
                            int[] toMapPointIds = new int[]{floatingButtonBundle.getInt("map_point_id")};
                            showNavigation(fromProductId, fromMapFacilityId, fromMapFacilityPointId, toMapPointIds, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.SYSTEM);
                        }
                        break;

                    case MAP_FACILITY:
                        if (floatingButtonBundle != null) {
                            int mapFacilityId = floatingButtonBundle.getInt("map_facility_id");
                            mapsFragment.handleFacilityAction(DatabaseClient.getFacility(mContext, mapFacilityId));
                        }
                        break;
                }
            }

            floatingButtonAction = null;
            floatingButtonBundle = null;
        }
    }

    /**
     * Reverses the loading state set in addInContentStack: hides the progress bar and shows the
     * content container again.
     */
    @Override
    public void onCompleteContentLoading() {
        if (pb != null)
            pb.setVisibility(View.GONE);
        if (flContentTag != null)
            flContentTag.setVisibility(View.VISIBLE);
    }

    /*Escape Methods*/

    @Override
    public void finishContentFragment() {
        // On a root page with no back-stack entry this does nothing, so a page cannot close itself
        // past the root level.
        if (isShowBack())
            popBackStack();
    }

    /*Form Methods*/

    @Override
    public void selectForm(DBProductModel productModel, DBFormModel formModel) {
        // Form pages opened this way keep the current content fragment.
        selectForm(productModel, formModel, false);
    }

    /**
     * Always pushes a Theme for the product and optionally removes the current content fragment
     * first. The product is re-read from the database; if it is gone a deleted-content page is
     * added instead of the form, otherwise the given form is added.
     */
    @Override
    public void selectForm(DBProductModel productModel, DBFormModel formModel, boolean isRemoveCurrentFragment) {

        if (isRemoveCurrentFragment)
            removeFragment(getContentFragment());

        setTheme(productModel, true);

        int productId = productModel.id;

        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, productId);
        if (dbProductModel == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), productModel, formModel);
            DeletedContentFragment contentFragment = DeletedContentFragment.newInstance(catalogId, productModel.title, productModel.hasLogo() ? productModel.logo() : null);
            addInContentStack(contentFragment, true);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), productModel, formModel);
            addInContentStack(FormFragment.newInstance(catalogId, productId, formModel.id), true);
        }
    }

    /*Script Methods*/

    @Override
    public void selectScript(DBProductModel productModel, DBScriptModel scriptModel) {
        // Defaults to adding the script page over the current one.
        selectScript(productModel, scriptModel, true);
    }

    /**
     * Pushes the product Theme only when adding; a replace recolours the current level in place.
     */
    @Override
    public void selectScript(DBProductModel productModel, DBScriptModel scriptModel, boolean isAddFragment) {

        setTheme(productModel, isAddFragment);

        int productId = productModel.id;

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), productModel, scriptModel);
        addInContentStack(ScriptFragment.newInstance(catalogId, productId, scriptModel.id), isAddFragment);
    }

    /*Image Methods*/

    @Override
    public void openProductImages(DBProductModel productModel, DBImageModel imageModel, int position) {
        // Always adds a gallery page for the product starting at position, under a newly pushed
        // product Theme.
        setTheme(productModel, true);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), productModel, imageModel);
        addInContentStack(ImageFragment.newInstance(catalogId, productModel.id, position), true);
    }

    /**
     * Removes the camera page and resumes the page underneath after a delay.
     */
    @Override
    protected void removeSelfieFragment() {
        removeFragment(getContentFragment());
        previousFragmentOnResume();
    }

    /**
     * Same as removeSelfieFragment, for the video recording page.
     */
    @Override
    protected void removeVideoRecordFragment() {
        removeFragment(getContentFragment());
        previousFragmentOnResume();
    }

    /**
     * Waits 500 ms before resuming the content fragment then on top, giving the removal or
     * back-stack change time to settle; if no content fragment is present nothing is resumed.
     */
    private void previousFragmentOnResume() {
        int timeOut = 500;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentFragment contentFragment = getContentFragment();
                if (contentFragment != null)
                    contentFragment.onFragmentResume();
            }
        }, timeOut);
    }

    /**
     * Stores the callback for the capture result, then adds the selfie page without pushing a
     * Theme.
     */
    @Override
    public void openSelfieMode(CameraCaptureModel cameraCaptureModel, CameraCaptureResultCallback cameraCaptureResultCallback) {
        setCameraCaptureResultCallback(cameraCaptureResultCallback);
        addInContentStack(SelfieFragment.newInstance(catalogId, cameraCaptureModel), true);
    }

    /**
     * Stores the callback for the video result, then adds the recording page without pushing a
     * Theme.
     */
    @Override
    public void openVideoRecord(CameraCaptureModel cameraCaptureModel, CameraVideoCaptureResultCallback cameraVideoCaptureResultCallback) {
        setCameraVideoCaptureResultCallback(cameraVideoCaptureResultCallback);
        addInContentStack(VideoRecordFragment.newInstance(catalogId, cameraCaptureModel), true);
    }

    /*Resource Methods*/

    @Override
    public void openResource(DBProductModel productModel, DBResourceModel resourceModel) {
        // Always adds the resource page under a newly pushed product Theme.
        setTheme(productModel, true);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), productModel, resourceModel);
        addInContentStack(ResourceWebViewFragment.newInstance(catalogId, productModel.id, resourceModel.id), true);
    }

    /*Product Methods*/

    @Override
    public void selectProduct(DBProductModel productModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        // Defaults to adding the product page over the current one.
        selectProduct(productModel, page, trigger, true);
    }

    /**
     * Uses home-page list analytics for products picked from a list.
     */
    @Override
    public void selectProduct(DBProductModel productModel, boolean isAddFragment) {
        selectProduct(productModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST, isAddFragment);
    }

    /**
     * Not a home-screen request.
     */
    @Override
    public void selectProduct(DBProductModel productModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment) {
        selectProduct(productModel, page, trigger, isAddFragment, false);
    }

    /**
     * Picks the page for a product by its mode. Each open helper returns true when it queued its
     * own page, so isAddedProduct ends false then; when a helper finds nothing to show, or the
     * mode has no case, the product page is queued instead. Example: mode VIDEO with no local copy
     * of any video makes openVideo return false, so the product page with its banner opens. A
     * deleted product gets the deleted-content page and returns before floating buttons are
     * notified.
     */
    private void selectProduct(DBProductModel productModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment, boolean isHomeScreen) {

        setTheme(productModel, isAddFragment);

        boolean showBanner = true;
        boolean isAddedProduct = true;

        DBProductModel dbProductModel = DatabaseClient.getProduct(mContext, productModel.id);
        int prodId = productModel.id;

        if (dbProductModel == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, page, trigger), productModel);
            DeletedContentFragment contentFragment = DeletedContentFragment.newInstance(catalogId, productModel.title, productModel.hasLogo() ? productModel.logo() : null);
            addInContentStack(contentFragment, isAddFragment, isHomeScreen);
            return;
        } else {

            ProductMode prodMode = ProductMode.getProductMode(productModel.mode);

            switch (prodMode) {
                case FLIP_BOOK:
                    isAddedProduct = !openFlipBook(page, trigger, productModel, isAddFragment, isHomeScreen);
                    break;

                case FORM:
                    isAddedProduct = !openForm(page, trigger, productModel, isAddFragment, isHomeScreen);
                    break;

                case VIDEO:
                    isAddedProduct = !openVideo(page, trigger, productModel, isAddFragment, isHomeScreen);
                    break;

                case RESOURCE:
                    isAddedProduct = !openResource(page, trigger, productModel, isAddFragment, isHomeScreen);
                    break;

                case BANNERS:
                    isAddedProduct = !openGallery(page, trigger, productModel, GallerySource.BANNERS, isAddFragment, isHomeScreen);
                    break;

                case IMAGES:
                    isAddedProduct = !openGallery(page, trigger, productModel, GallerySource.IMAGES, isAddFragment, isHomeScreen);
                    break;

                case MEDIA_FILE_IMAGES:
                    isAddedProduct = !openGallery(page, trigger, productModel, GallerySource.MEDIA_FILE_IMAGES, isAddFragment, isHomeScreen);
                    break;

                case GALLERY:
                    isAddedProduct = !openGallery(page, trigger, productModel, GallerySource.GALLERY, isAddFragment, isHomeScreen);
                    break;

                case ALL_IMAGES:
                    isAddedProduct = !openGallery(page, trigger, productModel, GallerySource.ALL, isAddFragment, isHomeScreen);
                    break;

                // NO_BANNER still falls through to the product page, only without its banner.
                case NO_BANNER:
                    showBanner = false;
                    break;

                case SCRIPT:
                    isAddedProduct = !openScript(page, trigger, productModel, isAddFragment, isHomeScreen);
                    break;

                // Without MAP permission or a take_me_there setting, isAddedProduct stays true and
                // the product page opens.
                case TAKE_ME_THERE:
                    isAddedProduct = true;
                    if (productModel != null) {
                        if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                            ProductConfig productConfig = ProductConfig.parse(mContext, catalogConfig, productModel.config);
                            if (productConfig != null && productConfig.kiosk != null && productConfig.kiosk.config != null && productConfig.kiosk.config.take_me_there != null) {
                                switch (productConfig.kiosk.config.take_me_there) {
                                    case PRODUCT:
                                        isAddedProduct = !openMapUsingProduct(page, trigger, productModel, isAddFragment, isHomeScreen, DBKioskFloatingButton.Type.PRODUCT_TAKE_ME_THERE);
                                        break;

                                    case MAP_FACILITY:
                                        isAddedProduct = !openMapFacilityUsingProduct(page, trigger, productModel, isAddFragment, isHomeScreen);
                                        break;

                                    case MAP_MINI_INFO:
                                        isAddedProduct = !openMapUsingProduct(page, trigger, productModel, isAddFragment, isHomeScreen, DBKioskFloatingButton.Type.PRODUCT_MAP_MINI_INFO);
                                        break;
                                }
                            }
                        }
                    }
                    break;

            }

            /*Fall back to the product page*/

            if (isAddedProduct) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, page, trigger), productModel);
                addInContentStack(ProductFragment.newInstance(catalogId, prodId, showBanner), isAddFragment, isHomeScreen);
            }
        }
        // Reached only when the product still exists in the database.
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRODUCT, productModel.getId());
    }


    /*Category Methods*/

    @Override
    public void selectCategory(DBCategoryModel categoryModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        // Defaults to adding the category page over the current one.
        selectCategory(categoryModel, page, trigger, true);
    }

    /**
     * Not a home-screen request.
     */
    @Override
    public void selectCategory(DBCategoryModel categoryModel, boolean isAddFragment) {
        selectCategory(categoryModel, isAddFragment, false);
    }

    /**
     * Home-page list analytics; selectHomeScreen calls this with isHomeScreen true.
     */
    public void selectCategory(DBCategoryModel categoryModel, boolean isAddFragment, boolean isHomeScreen) {
        selectCategory(categoryModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST, isAddFragment, isHomeScreen);
    }

    /**
     * Not a home-screen request.
     */
    @Override
    public void selectCategory(DBCategoryModel categoryModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment) {
        selectCategory(categoryModel, page, trigger, isAddFragment, false);
    }

    /**
     * Pushes a Theme only when adding. A category missing from the database shows the
     * deleted-content page, a category with no content shows its banners as a gallery, and any
     * other category opens its list. Floating buttons are notified in all three cases.
     */
    private void selectCategory(DBCategoryModel categoryModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment, boolean isHomeScreen) {

        setTheme(categoryModel, isAddFragment);

        DBCategoryModel dbCategoryModel = DatabaseClient.getCategory(mContext, categoryModel.id);

        if (dbCategoryModel == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, page, trigger), categoryModel);
            DeletedContentFragment contentFragment = DeletedContentFragment.newInstance(catalogId, categoryModel.getTitle(catalog), categoryModel.hasLogo() ? categoryModel.logo() : null);
            addInContentStack(contentFragment, isAddFragment, isHomeScreen);
        } else if (DatabaseClient.isEmptyCategory(mContext, categoryModel, false)) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), categoryModel);
            Fragment contentFrag = BannerFragment.newInstance(catalogId, categoryModel.id, true);
            addInContentStack((BaseFragment) contentFrag, isAddFragment, isHomeScreen);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, page, trigger), categoryModel);
            CategoryFragment contentFragment = CategoryFragment.newInstance(catalogId, categoryModel.id);
            addInContentStack(contentFragment, isAddFragment, isHomeScreen);
        }

        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.CATEGORY, categoryModel == null ? -1 : categoryModel.getId());

    }

    /**
     * A null point only shows an error toast. Otherwise the map page is added with no map id (-1)
     * and the point's id, and no Theme is pushed.
     */
    @Override
    public void selectFacilityPoint(DBMapFacilityPointModel mapFacilityPointModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        if (mapFacilityPointModel == null) {
            toast(R.string.err_something_went_wrong);
            return;
        }
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_FACILITY_POINT, page, trigger), mapFacilityPointModel);
        addInContentStack(MapsFragment.newInstance(catalogId, -1, mapFacilityPointModel.id), true);
    }

    /*private methods*/

    private boolean openForm(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        // Queues the form page when getFormFragment builds one and returns true; false tells
        // selectProduct to fall back to the product page.
        FormFragment formFragment = getFormFragment(page, trigger, productModel, false);
        if (formFragment != null) {
            addInContentStack(formFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Needs FORM permission and a first form for the product, and logs the form event only when a
     * page is built. isFloatingBox selects the in-box variant used by openProductInBox.
     */
    private FormFragment getFormFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isFloatingBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.FORM)) {

            int prodId = productModel.id;
            DBFormModel frm = DatabaseClient.getProductFirstForm(mContext, prodId);
            if (frm != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM, page, trigger), productModel, frm);
                FormFragment formFragment = FormFragment.newInstance(catalogId, prodId, frm.id, isFloatingBox);
                return formFragment;
            }
        }
        return null;
    }

    /**
     * Queues the video page when one can be built; false means fall back to the product page.
     */
    private boolean openVideo(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        VideoFragment videoFragment = getVideoFragment(page, trigger, productModel, false);
        if (videoFragment != null) {
            addInContentStack(videoFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Opens a specific video as an added, non-home page without pushing a Theme; without VIDEO
     * permission only a toast is shown.
     */
    @Override
    public void openVideo(int catalogId, int productId, int videoId, boolean subContent) {
        if (!hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            toast(R.string.err_missing_video_permission);
            return;
        }

        VideoFragment fragment = VideoFragment.newInstance(catalogId, productId, videoId, subContent);
        if (fragment != null)
            addInContentStack(fragment, true, false);
    }

    /**
     * Uses the first video of the product for which VideoHelper returns a copy for this catalog,
     * skipping null entries. No such video, or no VIDEO permission, gives null.
     */
    private VideoFragment getVideoFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isFloatingBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            int prodId = productModel.id;

            DBVideoModel video = null;
            ArrayList<DBVideoModel> videos = DatabaseClient.getProductVideos(mContext, prodId);
            for (DBVideoModel item : videos) {
                if (item != null && VideoHelper.getInstance(mContext).getVideoIfExist(item, catalogId) != null) {
                    video = item;
                    break;
                }
            }

            if (video != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, page, trigger), video, productModel);
                return VideoFragment.newInstance(catalogId, prodId, video.id, isFloatingBox);
            }
        }
        return null;
    }

    /**
     * Queues the resource page when one can be built; false means fall back to the product page.
     */
    private boolean openResource(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        ResourceWebViewFragment resourceFragment = getResourceFragment(page, trigger, productModel, false);
        if (resourceFragment != null) {
            addInContentStack(resourceFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Needs RESOURCE permission and a first resource for the product; otherwise null.
     */
    private ResourceWebViewFragment getResourceFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isFloatingBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {

            int prodId = productModel.id;
            DBResourceModel resourceModel = DatabaseClient.getFirstResource(mContext, prodId);

            if (resourceModel != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, page, trigger), productModel, resourceModel);
                ResourceWebViewFragment resourcewebViewFragment = ResourceWebViewFragment.newInstance(catalogId, prodId, resourceModel.id, isFloatingBox);
                return resourcewebViewFragment;
            }
        }
        return null;
    }

    /**
     * Queues the gallery page when one can be built; false means fall back to the product page.
     */
    private boolean openGallery(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, GallerySource gallerySource, boolean isAddFragment, boolean isHomeScreen) {
        BannerFragment galleryFragment = getGalleryFragment(page, trigger, productModel, gallerySource, false);
        if (galleryFragment != null) {
            addInContentStack(galleryFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Decides whether the chosen source has anything to show: BANNERS, IMAGES and
     * MEDIA_FILE_IMAGES check one kind, GALLERY checks banners or images, ALL checks all three. A
     * product or catalog logo is enough even with nothing found. Example: GALLERY with images but
     * no banners gives show true and a page; no content and no logos gives null.
     */
    private BannerFragment getGalleryFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, GallerySource gallerySource, boolean isFloatingBox) {
        int prodId = productModel.id;
        boolean show = false;
        switch (gallerySource) {
            case BANNERS:
                show = DatabaseClient.hasProductBanners(mContext, prodId);
                break;

            case IMAGES:
                show = DatabaseClient.hasProductImages(mContext, prodId);
                break;

            case MEDIA_FILE_IMAGES:
                show = DatabaseClient.hasProductMediaFiles(mContext, prodId, catalogId);
                break;

            case GALLERY:
                boolean hasBanner = DatabaseClient.hasProductBanners(mContext, prodId);
                boolean hasImage = DatabaseClient.hasProductImages(mContext, prodId);
                show = hasBanner || hasImage;
                break;

            case ALL:
                hasBanner = DatabaseClient.hasProductBanners(mContext, prodId);
                hasImage = DatabaseClient.hasProductImages(mContext, prodId);
                boolean hasMediaFiles = DatabaseClient.hasProductMediaFiles(mContext, prodId, catalogId);
                show = hasBanner || hasImage || hasMediaFiles;
                break;

        }

        if (show || productModel.hasLogo() || catalog.hasLogo()) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), productModel);
            return BannerFragment.newInstance(catalogId, productModel.id, false, gallerySource, isFloatingBox);
        }
        return null;
    }

    /**
     * Queues the script page when one can be built; false means fall back to the product page.
     */
    private boolean openScript(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        ScriptFragment scriptFragment = getScriptFragment(page, trigger, productModel, false);
        if (scriptFragment != null) {
            addInContentStack(scriptFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Needs a first script with non-empty code; unlike the other helpers it checks no permission.
     */
    private ScriptFragment getScriptFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isFloatingBox) {
        int prodId = productModel.id;

        DBScriptModel scriptModel = DatabaseClient.getProductFirstScript(mContext, prodId);
        if (scriptModel != null && !TextUtils.isEmpty(scriptModel.code)) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT, page, trigger), productModel, scriptModel);
            ScriptFragment scriptFragment = ScriptFragment.newInstance(catalogId, productModel.id, scriptModel.id, isFloatingBox);
            return scriptFragment;
        }
        return null;
    }

    /**
     * Queues the flip book when one can be built; false means fall back to the product page.
     */
    private boolean openFlipBook(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        FlipBookFragment flipbookFragment = getFlipBookFragment(page, trigger, productModel, false);
        if (flipbookFragment != null) {
            addInContentStack(flipbookFragment, isAddFragment, isHomeScreen);
            return true;
        }
        return false;
    }

    /**
     * Builds the flip book when the product has banners or images, or when the product or catalog
     * has a logo.
     */
    private FlipBookFragment getFlipBookFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isFloatingBox) {
        int prodId = productModel.id;

        boolean hasBanner = DatabaseClient.hasProductBanners(mContext, prodId);
        boolean hasImage = DatabaseClient.hasProductImages(mContext, prodId);
        if (hasBanner || hasImage || productModel.hasLogo() || catalog.hasLogo()) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FLIP_BOOK, page, trigger), productModel);
            FlipBookFragment flipbookFragment = FlipBookFragment.newInstance(catalogId, productModel.id, isFloatingBox);
            return flipbookFragment;
        }
        return null;
    }

    /**
     * Opens the map at the product's map point with the given floating action; the product event
     * is logged only when the map actually opened.
     */
    private boolean openMapUsingProduct(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen, DBKioskFloatingButton.Type type) {
        if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            if (openMapUsingProduct(productModel.id, false, isAddFragment, isHomeScreen, type)) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, page, trigger), productModel);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the product's map_facility_id and gives up when that facility is not in the database;
     * otherwise opens the map for it and logs the product event.
     */
    private boolean openMapFacilityUsingProduct(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean isAddFragment, boolean isHomeScreen) {
        if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            int mapFacilityId = productModel.map_facility_id;
            if (DatabaseClient.getFacility(mContext, mapFacilityId) == null) {
                return false;
            }

            if (openMapFacility(-1, mapFacilityId, false, isAddFragment, isHomeScreen)) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, page, trigger), productModel);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the map page with no map or facility chosen, logging the maps event.
     */
    @Override
    public void showMaps() {
        showMaps(-1, -1, true);
    }

    /**
     * Replaces the current page with the given map rather than adding it.
     */
    private void showMaps(int mapId, int mapFacilityId, boolean setTheme) {
        showMaps(false, false, mapId, mapFacilityId, setTheme, DBKioskFloatingButton.Type.MAP, mapId);
    }

    /**
     * Same as the three-argument form but marks the page as the home screen; used by
     * selectHomeScreen.
     */
    private void showMaps(boolean isHomeScreen, int mapId, int mapFacilityId, boolean setTheme) {
        showMaps(false, isHomeScreen, mapId, mapFacilityId, setTheme, DBKioskFloatingButton.Type.MAP, mapId);
    }

    /**
     * Recolours the current level with the catalog theme, queues the map page, then tells floating
     * buttons of the given type about mediaId.
     */
    private void showMaps(boolean isAddFragment, boolean isHomeScreen, int mapId, int mapFacilityId, boolean setTheme, DBKioskFloatingButton.Type type, int mediaId) {
        // The setTheme parameter only decides whether the maps event is logged. The catalog theme
        // is applied to the current level either way.
        setTheme(catalog, false);

        if (setTheme)
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAPS, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST));
        addInContentStack(MapsFragment.newInstance(catalogId, mapId, mapFacilityId), isAddFragment);
        notifyFloatingButtonCallbacks(type, mediaId);
    }

    /**
     * Replaces the current page with a map page whose first id argument is mapFacilityId, then
     * notifies MAP_FACILITY floating buttons with mediaId.
     */
    private void showMapFacility(int mapFacilityId, int mediaId, boolean setTheme) {
        setTheme(catalog, false);

        if (setTheme)
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAPS, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST));

        addInContentStack(MapsFragment.newInstance(catalogId, mapFacilityId, -1), false);
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.MAP_FACILITY, mediaId);
    }

    /**
     * Returns false when the product or its map point is missing. Otherwise records the map point
     * in floatingButtonBundle for doAction and opens the map containing that point, passing
     * productId as the floating button media id.
     */
    private boolean showMapProduct(DBKioskFloatingButton.Type type, int productId, boolean setThemeColor, boolean isAddFragment, boolean isHomeScreen) {
        DBProductModel productModel = DatabaseClient.getProduct(mContext, productId);
        if (productModel == null)
            return false;

        DBMapPointModel pointModel = DatabaseClient.getMapPoint(mContext, productModel.map_point_id);
        if (pointModel == null)
            return false;

        if (floatingButtonBundle != null) {
            floatingButtonBundle.putInt("map_point_id", productModel.map_point_id);
        }

        showMaps(isAddFragment, isHomeScreen, pointModel.map_id, -1, setThemeColor, type, productId);
        return true;
    }

    /* Cart Methods */

    @Override
    public void showCart() {
        // Adds the cart over the current page.
        showCart(true);
    }

    @Override
    public void showCart(boolean isAddFragment) {
        // -1 means no particular product.
        showCart(-1, isAddFragment);
    }

    @Override
    public void showCart(int productId) {
        showCart(productId, true);
    }

    /**
     * Wraps the product id in a bundle under product_id.
     */
    @Override
    public void showCart(int productId, boolean isAddFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);
        showCart(bundle, isAddFragment);
    }

    /**
     * Defaults to adding the cart over the current page.
     */
    @Override
    public void showCart(Bundle bundle) {
        showCart(bundle, true);
    }

    /**
     * When adding, copies the current colours into a new Theme so the cart keeps the look of the
     * page it came from and back restores it. hide_preview skips straight to order creation.
     * Without catalog_vendor_id the vendors are counted, for the given product if its cart is not
     * empty, else for the whole cart; more than one vendor opens the vendor manager first.
     * Example: no product id and items from vendors 3 and 7 give count 2 and the vendor screen; a
     * set catalog_vendor_id keeps the count at 0 and opens the cart.
     */
    @Override
    public void showCart(Bundle bundle, boolean isAddFragment) {
        int vendorCount = 0;
        if (isAddFragment)
            pushCurrentTheme();

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST));

        if (bundle.getBoolean("hide_preview", false)) {
            addInContentStack(CreateOrderFragment.newInstance(catalogId, bundle), isAddFragment);
            return;
        }

        if (bundle.getInt("catalog_vendor_id", -1) == -1) {
            ArrayList<Integer> vendorIds = null;
            int productId = bundle.getInt("product_id");
            if (productId > 0 && !DatabaseClient.isEmptyCart(mContext, catalogId, productId))
                vendorIds = DatabaseClient.getCartVendorIds(mContext, catalogId, productId);
            else
                vendorIds = DatabaseClient.getCartVendorIds(mContext, catalogId, 0);

            if (vendorIds != null)
                vendorCount = vendorIds.size();
        }

        if (vendorCount > 1)
            addInContentStack(ManageCartVendorsFragment.newInstance(catalogId, bundle), isAddFragment);
        else
            addInContentStack(CartFragment.newInstance(catalogId, bundle), isAddFragment);
        // Notifies cart, dynamic cart and RFID scanner buttons; the hide_preview path returns
        // before this.
        notifyFloatingButtonCallbacks(new DBKioskFloatingButton.Type[]{DBKioskFloatingButton.Type.CART, DBKioskFloatingButton.Type.DYNAMIC_CART, DBKioskFloatingButton.Type.RFID_SCANNER}, -1);
    }

    /**
     * When the catalog's order profile is empty there is nothing to ask, so the preview opens with
     * auto_click set in the bundle; otherwise the user info page is added.
     */
    @Override
    public void showOrderUserInfo(Bundle bundle) {
        if (CatalogConfig.isEmptyOrderProfile(catalogConfig)) {
            bundle.putBoolean("auto_click", true);
            showOrderPreview(bundle);
        } else
            addInContentStack(OrderUserInfoFragment.newInstance(catalogId, bundle), true);
    }

    /**
     * Always added over the current page.
     */
    @Override
    public void showOrderPreview(Bundle bundle) {
        addInContentStack(OrderPreviewFragment.newInstance(catalogId, bundle), true);
    }

    /**
     * Pushes the catalog Theme and opens the payment page with its header hidden, swapping it in
     * at once through the request-code overload.
     */
    @Override
    public void showPaymentGatewayFragment(int catalogId, String url, String urlDone, int requestCode) {
        setTheme(catalog, true);

        KioskHeaderMode kioskHeaderMode = KioskHeaderMode.HIDE;
        WebViewFragment fragment = WebViewFragment.newInstance(catalogId, "", url, urlDone, true, requestCode, kioskHeaderMode);
        // The fragment on screen now is stored as the result callback under requestCode.
        addInContentStack(fragment, requestCode, true);
        // Set after the page is opened because addInContentStack resets hideScreenSaver to false.
        hideScreenSaver = true;
    }

    /**
     * The completion page replaces the whole stack, so back cannot return into the payment flow.
     * An empty message falls back to the localized thank-you text.
     */
    @Override
    public void showPaymentCompleteFragment(String orderID, String orderItems, String message,
                                            boolean isInBox,
                                            Bundle bundle) {
        String defMsg = LocalizeStringUtils.getString(mContext, R.string.txt_thank_you);

        //store order items of the last pending order
        SettingHelper.putString(mContext, "last_pending_order_csv_items", orderItems, true);
        addInContentStack(OrderCompleteFragment.newInstance(catalogId, printEnableInKioskConfig(),
                TextUtils.isEmpty(message) ? defMsg : message,
                false,
                bundle), false);
        // Set last, after addInContentStack has cleared the flag.
        hideScreenSaver = true;
    }

    /**
     * Shows a top bar whose click asks to confirm cancelling the order; No does nothing and Yes
     * returns home.
     */
    @Override
    public void showContentTopPaymentAlert() {
        setContentTop(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeDialog.show(dialogContextWrapper, R.string.msg_are_you_sure, R.string.msg_cancel_order, R.string.txt_no, getThemeBGColor(), getThemeTextColor(), R.string.txt_yes, getThemeTextColor(), getThemeBGColor(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onHomeClick();
                    }
                }, false);
            }
        });
    }

    /* Map Methods */

    @Override
    public void showNavigation(int productId, int facilityId, int facilityPointId, int[] toMapPointIds, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        // Logs the route from the kiosk's own map point to the targets, then adds the navigation
        // page under a copy of the current colours.
        AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH, page, trigger), catalogId, SettingHelper.getKioskMapPointId(mContext), toMapPointIds);
        pushCurrentTheme();
        addInContentStack(MapNavigationFragment.newInstance(catalogId, productId, facilityId, facilityPointId, toMapPointIds), true);
    }

    /*Call back Methods*/

    @Override
    public void onSelectTagItem(TagItemWrapper tagItemWrapper) {
        // Forwards the tag item to the tag listener when one is set.
        if (tagItemSelectListener != null)
            tagItemSelectListener.onSelect(tagItemWrapper);
    }

    /**
     * Resets interaction state and disables the same-page check so home is rebuilt even when
     * already shown, refreshes the catalog, hides the top bar and checks USB devices. It then
     * recolours the current level with the catalog theme and shows home as a replace, which
     * empties the back stack.
     */
    @Override
    public void onHomeClick() {
        userInteracted = false;
        enableCheckPrevFragment(false);
        refreshCatalog();
        setHideContentTop();
        checkUsbDevices();

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.HOME, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.ICON_CLICK));

        resetFloatingSearchPos();
        setTheme(catalog, false);

        selectHomeScreen(false);
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.HOME, -1);
    }

    /**
     * Shows the configured home content: the product id saved in settings, the kiosk home
     * category, or the map when MAP permission and at least one map exist. itemId is the tag to
     * highlight: product or category id, the MAP tag id, or 0. When none of these could be shown,
     * isKioskCategoryEmpty stays true and the kiosk category's banner page opens as home. The tag
     * column is rebuilt every time.
     */
    private void selectHomeScreen(boolean isAddFragment) {

        boolean isKioskCategoryEmpty = true;
        int itemId = 0;

        if (kioskConfig != null && kioskConfig.homeContentType != null) {
            switch (kioskConfig.homeContentType) {
                case PRODUCT:
                    itemId = SettingHelper.getKioskHomeProductId(mContext);
                    if (itemId > 0) {
                        DBProductModel product = DatabaseClient.getProduct(mContext, itemId);
                        if (product != null) {
                            selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.ICON_CLICK, isAddFragment, true);
                            isKioskCategoryEmpty = false;
                        }
                    }
                    // A missing product resets itemId so no tag is highlighted.
                    if (isKioskCategoryEmpty)
                        itemId = 0;
                    break;

                case CATEGORY:
                    DBCategoryModel category = getKioskHomeContentCategory();
                    if (category != null) {
                        // Always a replace here, whatever isAddFragment says.
                        selectCategory(category, false, true);
                        itemId = category.id;
                        isKioskCategoryEmpty = false;
                    }
                    break;

                case MAP:
                    if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);
                        if (maps != null && !maps.isEmpty()) {
                            showMaps(true, -1, -1, false);
                            itemId = UITagItemModel.TagItemType.MAP.itemId;
                            isKioskCategoryEmpty = false;
                        }
                    }
                    break;
            }
        }
        if (isKioskCategoryEmpty) {
            // Uses kioskCategory's id when it is loaded, else kioskCategoryId.
            addInContentStack(BannerFragment.newInstance(catalogId, kioskCategory == null ? kioskCategoryId : kioskCategory.id, true), isAddFragment, true);
        }
        replaceTagFragment(TagFragment.newInstance(catalogId, itemId));
        showWrongOrientationAlertDialog(catalog);
    }

    @Override
    public void setTagItemSelectListener(OnTagItemSelectListener onTagItemSelectListener) {
        // Replaces any earlier listener; null clears it.
        this.tagItemSelectListener = onTagItemSelectListener;
    }

    /**
     * Marks the user as active for onIdleShowHomeScreen and forwards the event to the current
     * content fragment.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;

        ContentFragment fragment = getContentFragment();
        if (fragment != null)
            fragment.onUserInteraction();
    }

    /**
     * Routes a page's back request through the activity so its Theme and tag state are popped too.
     */
    @Override
    public void onFragmentBackPressed() {
        onBackPressed();
    }

    /**
     * True only when at least one added page sits above the root page.
     */
    @Override
    public boolean isShowBack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * An empty query only shows a toast; otherwise the search page is added under a copy of the
     * current colours. Either way the system UI is restored and the keyboard hidden.
     */
    @Override
    public void handleQuery(String query) {
        if (TextUtils.isEmpty(query))
            toast(R.string.err_empty_query);
        else {
            pushCurrentTheme();
            addInContentStack(SearchFragment.newInstance(catalogId, query), true);
        }

        setSystemUiVisibility();
        hideSoftKey();
    }

    /**
     * Resumes the new top page after the same 500 ms delay used when a camera page is removed.
     */
    @Override
    protected void onBackStackChanged() {
        previousFragmentOnResume();
    }

    /**
     * Forwarded to the content fragment when one is shown.
     */
    @Override
    protected void showContentFloatingSearch() {
        ContentFragment contentInterface = getContentFragment();
        if (contentInterface != null) {
            contentInterface.showFloatingSearch();
        }
    }

    @Override
    protected void onSearchResult(DBProductModel productModel) {
        // Search results open as added pages with direct-search analytics.
        selectProduct(productModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(DBCategoryModel categoryModel) {
        selectCategory(categoryModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(DBMapFacilityPointModel facilityPointModel) {
        selectFacilityPoint(facilityPointModel, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    /**
     * Free-text results go through handleQuery, so an empty string only shows a toast.
     */
    @Override
    protected void onSearchResult(String query) {
        handleQuery(query);
    }

    @Override
    protected void hideContentFloatingSearch() {
        ContentFragment contentInterface = getContentFragment();
        if (contentInterface != null)
            contentInterface.hideFloatingSearch();
    }

    /**
     * Pops an added page when one exists; only at the root does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (isShowBack())
            popBackStack();
        else
            super.onBackPressed();
    }

    /**
     * Issues one pop per back-stack entry, removes every ContentFragment still attached and
     * forgets saved tag ids, so a following replace leaves the new page as the only content.
     * popBackStack is asynchronous, so the count does not drop inside the loop and each entry gets
     * one pop.
     */
    private void clearBackStack() {

        final FragmentManager fm = getSupportFragmentManager();

        for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
            fm.popBackStack();


        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ContentFragment)
                removeFragment(fragment);
        }

        backStackTag.clear();
    }

    /**
     * Adds instead of replacing, so the page below keeps its state and reappears on back;
     * commitAllowingStateLoss avoids an exception when state has already been saved. A null
     * fragment gives null and no transaction.
     */
    protected Fragment addFragmentInBackStack(int container, Fragment fragment, String tag) {
        if (fragment == null)
            return null;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(container, fragment, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Undoes one added page: pops the fragment and its Theme while keeping the base, recolours,
     * resets floating buttons and reselects the saved tag.
     */
    protected void popBackStack() {

        setSystemUiVisibility();
        hideSoftKey();
        getSupportFragmentManager().popBackStack();

        if (stackTheme.size() > 1)
            stackTheme.pop();

        applyThemeColor();
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.NA, -1);
        if (!backStackTag.isEmpty()) {
            Integer itemId = backStackTag.pop();

            if (itemId != null && tagItemSelectListener != null)
                tagItemSelectListener.onSelect(itemId.intValue());
        }

        // The fragment pop is asynchronous, so the new top page is asked for its floating button
        // page type only after 100 ms.
        int timeOut = 100;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentFragment contentFragment = getContentFragment();
                if (contentFragment != null) {
                    notifyFloatingButtonOnPage(contentFragment.getFloatingButtonPageType(), contentFragment.isHomeScreen());
                }
            }
        }, timeOut);
    }

    /**
     * Writes colours derived from theme into the Theme on top of stackTheme; null uses the default
     * colour theme. Callers push first when the colours belong to a new level.
     */
    public void setThemeColor(ColorTheme theme) {
        if (theme == null)
            theme = ColorTheme.getDefault();

        Theme pTheme = getPeek();
        pTheme.colorBg = ColorUtils.getBgColor(mContext, theme.bg);
        pTheme.colorText = ColorUtils.getTextColor(mContext, theme.text);
        pTheme.colorScreen = ColorUtils.getScreenColor(mContext, theme.screen);
        pTheme.colorHeading = ColorUtils.getHeadingColor(mContext, theme.heading);
        pTheme.colorContent = ColorUtils.getContentColor(mContext, theme.content);
        pTheme.colorContentBg = ColorUtils.getContentBgColor(mContext, theme.content_bg, theme.content_bg_opacity);
    }

    /**
     * All colour getters read the top Theme, so they follow every push and pop.
     */
    @Override
    public int getThemeBGColor() {
        return getPeek().colorBg;
    }

    @Override
    public int getThemeTextColor() {
        return getPeek().colorText;
    }

    @Override
    public int getScreenColor() {
        return getPeek().colorScreen;
    }

    @Override
    public int getHeadingColor() {
        return getPeek().colorHeading;
    }

    @Override
    public int getContentColor() {
        return getPeek().colorContent;
    }

    @Override
    public int getContentBGColor() {
        return getPeek().colorContentBg;
    }

    /**
     * When adding, pushes a fresh Theme and marks it pending so a duplicate or superseded request
     * can remove it; otherwise the current top is recoloured. Colours come from the product theme
     * parsed together with the catalog theme.
     */
    public void setTheme(DBProductModel productModel, boolean isAddFragment) {
        if (isAddFragment)
            stackTheme.push(pendingTheme = new Theme());
        setThemeColor(ColorTheme.parse(productModel.theme, catalog.theme));
        applyThemeColor();
    }

    /**
     * Same as the product version, using the category theme.
     */
    public void setTheme(DBCategoryModel categoryModel, boolean isAddFragment) {
        if (isAddFragment)
            stackTheme.push(pendingTheme = new Theme());
        setThemeColor(ColorTheme.parse(categoryModel.theme, catalog.theme));
        applyThemeColor();
    }

    /**
     * Same as the product version, using the catalog's own theme.
     */
    public void setTheme(DBCatalogModel catalog, boolean isAddFragment) {
        if (isAddFragment)
            stackTheme.push(pendingTheme = new Theme());
        setThemeColor(catalog.getTheme());
        applyThemeColor();
    }

    /**
     * Re-creates a base Theme when the stack is empty, so peek does not throw EmptyStackException.
     */
    private Theme getPeek() {
        if (stackTheme.isEmpty())
            stackTheme.push(new Theme());
        return stackTheme.peek();
    }

    /**
     * Pushes a copy of the top Theme's six colours and marks it pending, for pages that keep the
     * current look such as cart, search and navigation.
     */
    private void pushCurrentTheme() {
        Theme current = getPeek();
        Theme theme = new Theme();
        theme.colorBg = current.colorBg;
        theme.colorText = current.colorText;
        theme.colorScreen = current.colorScreen;
        theme.colorHeading = current.colorHeading;
        theme.colorContent = current.colorContent;
        theme.colorContentBg = current.colorContentBg;
        stackTheme.push(pendingTheme = theme);
    }

    /**
     * Removes the given Theme by identity, searching from the top and stopping above index 0, so
     * the base entry is never removed and null is a no-op. Colours are reapplied only when an
     * entry was removed.
     */
    private void removeTheme(Theme theme) {
        for (int i = stackTheme.size() - 1; theme != null && i > 0; i--) {
            if (stackTheme.get(i) == theme) {
                stackTheme.remove(i);
                applyThemeColor();
                return;
            }
        }
    }

    /**
     * Removes the Theme pushed for a request that was skipped, then forgets it.
     */
    private void dropPendingTheme() {
        removeTheme(pendingTheme);
        pendingTheme = null;
    }

    /**
     * Paints the main layout and card with the screen colour and the progress bar with the
     * background colour. When the catalog defines main_content, its card settings override the
     * padding, elevation, radius and margins set in findView, with compat padding only for a
     * positive elevation. The tag fragment recolours itself last.
     */
    private void applyThemeColor() {

        if (llMainLayout != null)
            llMainLayout.setBackgroundColor(getScreenColor());

        if (cv != null)
            cv.setCardBackgroundColor(getScreenColor());

        if (pb != null)
            setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());

        if (catalogConfig != null) {
            MainContentDesignConfig main_content = catalogConfig.main_content;
            if (main_content != null) {
                ViewUtils.applyPadding(llMainLayout, main_content.card.padding);
                cv.setUseCompatPadding(main_content.card.elevation > 0);
                // Elevation and radius are scaled by ScaleFactorUtils from the configured values.
                cv.setCardElevation(ScaleFactorUtils.getSize(mContext, 0, main_content.card.elevation));
                cv.setRadius(ScaleFactorUtils.getSize(mContext, 0, main_content.card.radius));
                ViewUtils.applyMargin(cv, main_content.card.margin);
                ViewUtils.applyMargin(flContentTag, main_content.card.margin);
            }
        }

        applyColorOnFragment(getTagFragment());
    }

    private void applyColorOnFragment(BaseFragment fragment) {
        if (fragment != null) {
            fragment.applyThemeColor();
        }
    }

    /**
     * Hands the result to the callback registered for requestCode and drops the registration, so a
     * repeated result for the same code is ignored; unknown codes are ignored as well.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode) {

        ContentFragment.ResultCallback resultCallback = mapResultCallbacks.get(requestCode);
        if (resultCallback != null)
            resultCallback.onFragmentResult(requestCode, resultCode);

        mapResultCallbacks.remove(requestCode);
    }

    /**
     * Flash banner entry: sets isKioskFlashBanner so the resulting swap does not refresh the
     * banner list; an unknown product id opens nothing.
     */
    @Override
    public void openProduct(int productId, boolean isAddFragment) {
        isKioskFlashBanner = true;
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if (product != null)
            selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK, isAddFragment);
    }

    /**
     * Tries the map with the product's mini info; when the product or its map point is missing,
     * opens the product instead.
     */
    @Override
    public void openProductMiniInfo(int productId) {
        isKioskFlashBanner = true;
        if (!openMapUsingProduct(productId, true, false, false, DBKioskFloatingButton.Type.PRODUCT_MAP_MINI_INFO))
            openProduct(productId);
    }

    /**
     * Tries map navigation to the product; when the product or its map point is missing, opens the
     * product instead.
     */
    @Override
    public void openProductTakeMeThere(int productId) {
        isKioskFlashBanner = true;
        if (!openMapUsingProduct(productId, true, false, false, DBKioskFloatingButton.Type.PRODUCT_TAKE_ME_THERE))
            openProduct(productId);
    }

    /**
     * Sets the pending action and a bundle with product_id before showMapProduct, which adds
     * map_point_id to the same bundle. On failure both are cleared so doAction does not run a
     * stale action.
     */
    private boolean openMapUsingProduct(int productId, boolean setThemeColor, boolean isAddFragment, boolean isHomeScreen, DBKioskFloatingButton.Type type) {
        floatingButtonAction = type;
        floatingButtonBundle = new Bundle();
        floatingButtonBundle.putInt("product_id", productId);
        if (showMapProduct(type, productId, setThemeColor, isAddFragment, isHomeScreen))
            return true;

        floatingButtonAction = null;
        floatingButtonBundle = null;
        return false;
    }

    /**
     * Opens a category from a flash banner; an unknown id opens nothing.
     */
    @Override
    public void openCategory(int categoryId, boolean isAddFragment) {
        isKioskFlashBanner = true;
        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryId);
        if (category != null)
            selectCategory(category, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK, isAddFragment);
    }

    /**
     * Shows a category inside the floating-button box instead of the content area, so no Theme is
     * pushed and the back stack is untouched. The box is opened only when the button config
     * defines one; the in-box page is the banner gallery for an empty category, otherwise the
     * category list.
     */
    @Override
    public void openCategoryInBox(DBKioskFloatingButton floatingButton) {
        isKioskFlashBanner = true;
        int categoryId = floatingButton.category_id;
        AnalyticsConstants.PAGE page = AnalyticsConstants.PAGE.HOME;
        AnalyticsConstants.TRIGGER trigger = AnalyticsConstants.TRIGGER.FLOATING_BUTTON_CLICK;
        DBCategoryModel categoryModel = DatabaseClient.getCategory(mContext, categoryId);
        if (categoryModel != null) {
            DBKioskFloatingButton.Box box = floatingButton.getConfigModel().box;
            if (box != null)
                addFloatingButtonBox(box, floatingButton.getConfigModel().type.name);

            Fragment fragment = null;

            if (DatabaseClient.isEmptyCategory(mContext, categoryModel, false)) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), categoryModel);
                fragment = BannerFragment.newInstance(catalogId, categoryModel.id, true, GallerySource.BANNERS, true);
            } else {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, page, trigger), categoryModel);
                fragment = CategoryFragment.newInstance(catalogId, categoryModel.id, true);
            }

            replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.CATEGORY_IN_BOX, categoryModel == null ? -1 : categoryModel.getId());
        }
    }

    /**
     * Same pattern for a product: the helpers run with isFloatingBox true, and when none builds a
     * page, or the mode has no case here such as TAKE_ME_THERE, the in-box product page is used.
     * Helpers log their own events; the product event is logged only for the fallback.
     */
    @Override
    public void openProductInBox(DBKioskFloatingButton floatingButton) {
        isKioskFlashBanner = true;
        int productId = floatingButton.getProductId(mContext);
        AnalyticsConstants.PAGE page = AnalyticsConstants.PAGE.HOME;
        AnalyticsConstants.TRIGGER trigger = AnalyticsConstants.TRIGGER.FLOATING_BUTTON_CLICK;
        DBProductModel productModel = DatabaseClient.getProduct(mContext, productId);
        if (productModel != null) {

            boolean showBanner = true;
            DBKioskFloatingButton.Box box = floatingButton.getConfigModel().box;
            if (box != null)
                addFloatingButtonBox(box, floatingButton.getConfigModel().type.name);

            Fragment fragment = null;
            ProductMode prodMode = ProductMode.getProductMode(productModel.mode);
            switch (prodMode) {
                case FLIP_BOOK:
                    fragment = getFlipBookFragment(page, trigger, productModel, true);
                    break;

                case FORM:
                    fragment = getFormFragment(page, trigger, productModel, true);
                    break;

                case VIDEO:
                    fragment = getVideoFragment(page, trigger, productModel, true);
                    break;

                case RESOURCE:
                    fragment = getResourceFragment(page, trigger, productModel, true);
                    break;

                case BANNERS:
                    fragment = getGalleryFragment(page, trigger, productModel, GallerySource.BANNERS, true);
                    break;

                case IMAGES:
                    fragment = getGalleryFragment(page, trigger, productModel, GallerySource.IMAGES, true);
                    break;

                case MEDIA_FILE_IMAGES:
                    fragment = getGalleryFragment(page, trigger, productModel, GallerySource.MEDIA_FILE_IMAGES, true);
                    break;

                case GALLERY:
                    fragment = getGalleryFragment(page, trigger, productModel, GallerySource.GALLERY, true);
                    break;

                case ALL_IMAGES:
                    fragment = getGalleryFragment(page, trigger, productModel, GallerySource.ALL, true);
                    break;

                case NO_BANNER:
                    showBanner = false;
                    break;

                case SCRIPT:
                    fragment = getScriptFragment(page, trigger, productModel, true);
                    break;

            }

            if (fragment == null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, page, trigger), productModel);
                fragment = ProductFragment.newInstance(catalogId, productId, showBanner, true);
            }

            replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRODUCT_IN_BOX, productModel == null ? -1 : productModel.getId());
        }
    }

    /**
     * After the base handling, opens the print status in the floating-button box using the button
     * PrintController returns for this catalog.
     */
    @Override
    public void onPrintStart(String orderId, String printTemplate) {
        super.onPrintStart(orderId, printTemplate);
        PrintController printController = PrintController.getInstance(mContext, kioskConfig);
        DBKioskFloatingButton floatingButton = printController.getPrintStatusFloatingButton(catalog);
        openPrintingStatusInBox(floatingButton);
    }

    /**
     * Removes the print status floating button once printing ends.
     */
    @Override
    public void onPrintEnd() {
        super.onPrintEnd();
        removeFloatingButton(DBKioskFloatingButton.Type.PRINT_STATUS);
    }

    /**
     * Does nothing unless the kiosk print config is printable. The box callback hides print status
     * buttons while the box is shown and shows them again on close, then unregisters itself so it
     * serves this one box only.
     */
    @Override
    public void openPrintingStatusInBox(DBKioskFloatingButton floatingButton) {

        if (kioskConfig == null || kioskConfig.print == null || !kioskConfig.print.isPrintable())
            return;

        DBKioskFloatingButton.Box box = floatingButton.getConfigModel().box;
        if (box != null)
            addFloatingButtonBox(box, floatingButton.getConfigModel().type.name, new BaseKioskFlashBannerActivity.FloatingButtonBoxCallback() {
                @Override
                public void onShow(DBKioskFloatingButton.Type type) {
                    if (type == DBKioskFloatingButton.Type.PRINT_STATUS) {
                        ArrayList<FloatingButtonCallback> callbacks = getFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS);
                        if (callbacks != null && !callbacks.isEmpty()) {
                            for (FloatingButtonCallback callback : callbacks)
                                callback.hide();
                        }
                    }
                }

                @Override
                public void onClose(DBKioskFloatingButton.Type type) {
                    ArrayList<FloatingButtonCallback> callbacks = getFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS);
                    if (callbacks != null && !callbacks.isEmpty()) {
                        for (FloatingButtonCallback callback : callbacks)
                            callback.show();
                    }
                    unRegisterFloatingButtonBoxCallback(this);
                }
            });

        PrintStatusFragment fragment = PrintStatusFragment.newInstance(catalogId);
        replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS, -1);
    }

    /**
     * Defers entirely to the base logo handling.
     */
    @Override
    public void onClickLogo(FloatingButtonCallback callback) {
        super.onClickLogo(callback);
    }

    @Override
    public void openHome() {
        onHomeClick();
    }

    /**
     * Goes home on idle only if the user touched the screen since the last home click; returns
     * true either way.
     */
    @Override
    protected boolean onIdleShowHomeScreen() {
        super.onIdleShowHomeScreen();
        if (userInteracted)
            onHomeClick();
        return true;
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    /**
     * Flash banner entry that opens the given map as a replace, logging the maps event.
     */
    @Override
    public void openMap(int mapId) {
        isKioskFlashBanner = true;
        showMaps(mapId, -1, true);
    }

    /**
     * Flash banner entry that opens a facility's map with analytics, as a replace.
     */
    @Override
    public void openMapFacility(int mapId, int mapFacilityId) {
        isKioskFlashBanner = true;
        openMapFacility(mapId, mapFacilityId, true, false, false);
    }

    /**
     * Records a MAP_FACILITY action for doAction with map_id and map_facility_id, then opens the
     * map with the facility id as media id. Always returns true, so callers never take their
     * fallback.
     */
    private boolean openMapFacility(int mapId, int mapFacilityId, boolean setThemeColor, boolean isAddFragment, boolean isHomeScreen) {
        floatingButtonAction = DBKioskFloatingButton.Type.MAP_FACILITY;
        floatingButtonBundle = new Bundle();
        floatingButtonBundle.putInt("map_id", mapId);
        floatingButtonBundle.putInt("map_facility_id", mapFacilityId);
        showMaps(isAddFragment, isHomeScreen, mapId, -1, setThemeColor, DBKioskFloatingButton.Type.MAP_FACILITY, mapFacilityId);
        return true;
    }

    /**
     * When the bundle asks for an RFID or barcode scan and the cart is already on screen, rescans
     * in place and returns: RFID starts a scan, barcode reloads the cart and marks the scan
     * complete. Otherwise opens the cart, using an empty bundle for null.
     */
    @Override
    public void openCart(Bundle bundle, boolean isAddFragment) {
        if (bundle != null) {
            boolean isRFIDScanner = bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
            boolean isBarcodeScanner = bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);

            if (isRFIDScanner || isBarcodeScanner) {
                ContentFragment fragment = getContentFragment();
                if (fragment instanceof CartFragment) {
                    CartFragment cartFragment = (CartFragment) fragment;
                    if (isRFIDScanner) {
                        cartFragment.setRfidScanner(true);
                        cartFragment.setScanComplete(false);
                        cartFragment.configViewScanning();
                        cartFragment.scanItems();
                    } else if (isBarcodeScanner) {
                        cartFragment.setBarcodeScanner(true);
                        cartFragment.setScanComplete(false);
                        cartFragment.loadFromStorage();
                        cartFragment.configView();
                        cartFragment.updateUI();
                        cartFragment.setScanComplete(true);
                    }
                    return;
                }
            }
        }
        isKioskFlashBanner = true;
        showCart(bundle != null ? bundle : new Bundle(), isAddFragment);
    }

    /**
     * Cleared by addInContentStack for every new page request.
     */
    @Override
    public void setFragmentAlive(boolean fragmentAlive) {
        this.isFragmentAlive = fragmentAlive;
    }

    @Override
    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    @Override
    public int getKioskCategoryId() {
        return kioskCategoryId;
    }

    /**
     * Any cart insert, update or removal refreshes floating button visibility.
     */
    @Override
    public void onCartTableInsert(int pkId) {
        updateFloatingButtonVisibility();
    }

    @Override
    public void onCartTableUpdate(int pkId) {
        updateFloatingButtonVisibility();
    }

    @Override
    public void onCartTableRemove(int pkId) {
        updateFloatingButtonVisibility();
    }

    /**
     * Balances the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatabaseClient.unRegisterCartChangeListener(this);
    }

    /**
     * Does nothing before findView has bound root_layout.
     */
    @Override
    public void setDescendantFocusability(int focusability) {
        if (vgRoot != null) {
            vgRoot.setDescendantFocusability(focusability);
        }
    }

    /**
     * This screen reads no intent data.
     */
    @Override
    public void readIntent() {
    }

    @Override
    public void updateUI() {
    }

}
