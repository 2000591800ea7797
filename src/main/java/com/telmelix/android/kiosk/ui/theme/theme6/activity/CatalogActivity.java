/*
 * Routes the kiosk catalog's navigation requests into one content container. Products, categories,
 * maps, cart, order steps, search, forms and media each become a BaseFragment. addInContentStack
 * queues the fragment, and replaceContentFragment either adds it on the back stack or clears the
 * stack and replaces the content. Colours follow a separate stack of Theme objects that mirrors
 * the added screens. setTheme pushes a pendingTheme, the queued request takes it over, and
 * popBackStack or a superseded request removes it before applyThemeColor repaints the layout.
 * Floating button boxes get fragments in their own container, and cart table events refresh
 * floating button visibility.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.activity;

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

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.thread.ClickWorkerThread;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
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
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.CartFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.CreateOrderFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.FlipBookFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ImageFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ManageCartVendorsFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.MapsFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.OrderCompleteFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.OrderPreviewFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.OrderUserInfoFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.PrintStatusFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ResourceWebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.SelfieFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.TagFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.VideoRecordFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.FloatingButtonsActionCallback;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the callback target for the content fragments, the tag bar and the floating buttons, so
 * most public methods here are navigation entry points that end in addInContentStack or in a
 * floating box replacement.
 */
public class CatalogActivity extends BaseThemeActivity implements ContentFragmentCallback, TagFragmentCallback
        , FloatingButtonsActionCallback, ContentFragment.ResultCallback, ICartChangeListener {

    private static final String LOG_CLASS = "Theme6-CatalogActivity";
    /**
     * Key under which replace runnables are posted to clickWorkerThread; clearWorkerThread passes
     * the same key, so only these posts are cleared.
     */
    private static final int WHAT_REPLACE_FRAGMENT = 4561;
    /**
     * Created in onCreate with LIFO ordering; it runs the delayed replace step queued by
     * addInContentStack off the UI thread.
     */
    private ClickWorkerThread clickWorkerThread;
    /**
     * One queued request to show a content fragment; prevFragment is the content fragment that was
     * current when the request was made, so replaceContentFragment can pause it before the new one
     * is committed.
     */
    private static class FragmentData {
        private BaseFragment fragment;
        private ContentFragment prevFragment;
        private boolean isAddFragment;
        private boolean isHomeScreen = false;
        /**
         * Filled from pendingTheme in addInContentStack; stays null when no Theme was pushed for
         * this request, for example a replace or a selfie screen, and removeTheme then ignores it.
         */
        private Theme theme;

        public FragmentData(BaseFragment fragment, ContentFragment prevFragment, boolean isAddFragment, boolean isHomeScreen) {
            this.fragment = fragment;
            this.prevFragment = prevFragment;
            this.isAddFragment = isAddFragment;
            this.isHomeScreen = isHomeScreen;
        }
    }

    private ViewGroup vgRoot;
    private LinearLayout llMainLayout;
    private CardView cv;
    private FrameLayout flContentTag;
    private ProgressBar pb;
    private FrameLayout flTag;

    /**
     * Requests queued but not yet shown; the worker shows only the top one, and
     * replaceContentFragment empties the stack afterwards, so older entries are superseded taps
     * whose Themes get dropped.
     */
    private final Stack<FragmentData> stackContent = new Stack<>();
    /**
     * Tag item ids recorded by the tag listener each time a screen is added; popBackStack pops one
     * and reselects it so the tag bar follows the content.
     */
    private final Stack<Integer> backStackTag = new Stack<>();
    private OnTagItemSelectListener tagItemSelectListener;
    private boolean userInteracted;
    /**
     * Request code mapped to the fragment that was showing when a payment web view was opened for
     * that code; onFragmentResult forwards the result once and removes the entry.
     */
    private Map<Integer, ContentFragment.ResultCallback> mapResultCallbacks = new HashMap<>();

    /**
     * Pending action for the next MapsFragment that calls doAction; the bundle carries the keys
     * "product_id", "map_point_id", "map_id" and "map_facility_id" depending on the action.
     */
    private DBKioskFloatingButton.Type floatingButtonAction;
    private Bundle floatingButtonBundle;
    /**
     * Cleared each time a new content request is made and exposed through setFragmentAlive and
     * isFragmentAlive; volatile so a read on another thread sees the latest write.
     */
    private volatile boolean isFragmentAlive;
    private boolean isKioskFlashBanner;

    /**
     * Bottom entry is the base Theme created in onCreate; removeTheme never touches index 0,
     * popBackStack keeps one entry, and getPeek recreates one if the stack is empty.
     */
    private Stack<Theme> stackTheme = new Stack<>();
    // Theme pushed by setTheme for an added screen whose request has not been queued yet.
    private Theme pendingTheme;
    /**
     * Makes configData colour the base Theme from mTheme only on its first call, so later
     * configData calls leave the current top Theme's colours alone.
     */
    private boolean once=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.theme6_catalog, BaseActivity.TAG.NO_ACTION_BAR);
        // With SOFT_INPUT_ADJUST_NOTHING the soft keyboard draws over the layout instead of
        // resizing or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // LIFO ordering favours the most recent click when several are waiting.
        clickWorkerThread = new ClickWorkerThread(ClickWorkerThread.ClickType.LIFO);
        // The Theme stack starts with exactly one entry, which the first configData call then
        // colours.
        stackTheme.clear();
        stackTheme.add(new Theme());
        // Registers for cart insert, update and remove events; the matching unregister is in
        // onDestroy.
        DatabaseClient.registerCartChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears replace work still queued under WHAT_REPLACE_FRAGMENT when the activity pauses,
        // so a late tap does not commit a fragment afterwards.
        clearWorkerThread();
    }

    private void clearWorkerThread() {
        if (clickWorkerThread != null) {
            clickWorkerThread.clear(WHAT_REPLACE_FRAGMENT);
        }
    }

    @Override
    public void configData() {
        super.configData();
        if(once) {
            // At this point stackTheme holds only the base Theme, so mTheme colours become the
            // colours of the root screen.
            setThemeColor(mTheme);
            once=false;
        }
    }

    @Override
    public void findView() {
        super.findView();
        vgRoot = (ViewGroup) findViewById(R.id.root_layout);

        llMainLayout = findViewById(R.id.main_layout);
        cv = findViewById(R.id.card_view);

        flContentTag = findViewById(R.id.container_content);
        pb = findViewById(R.id.progress_bar_content);

        flTag = findViewById(R.id.container_tag);

        // Dimensions are converted to whole pixels; s4 is used for padding, margins and card
        // spacing and s3 is the fourth value passed to setCardViewProps.
        int s3 = Math.round(getResources().getDimension(R.dimen.space_3));
        int s4 = Math.round(getResources().getDimension(R.dimen.space_4));

        // These defaults may be overwritten by applyThemeColor when catalogConfig.main_content
        // supplies card padding and margin.
        ViewUtils.applyPadding(llMainLayout, new BoxSpace(s4));
        ViewUtils.applyMargin(flContentTag, new BoxSpace(s4));
        ViewUtils.applyMargin(flTag, new BoxSpace(s4));

        ViewUtils.setCardViewProps(cv, new BoxSpace(s4), null, s4, s3);
    }

    @Override
    public void configView() {
        super.configView();
        // Colours the layout from the top Theme before any content fragment has loaded.
        applyThemeColor();

        // When the navigation bar is hidden the tag container is removed from layout, and
        // replaceTagFragment also returns without adding a fragment.
        if (isHideNavigationBarVisibility()) {
            flTag.setVisibility(View.GONE);
        } else {
            flTag.setVisibility(View.VISIBLE);
        }

        // The progress bar stays hidden until addInContentStack shows it for a request.
        pb.setVisibility(View.GONE);

        // A content fragment already found under the content tag (for example one restored by the
        // FragmentManager) is kept; otherwise the home screen is shown as a replace.
        if(getContentFragment() == null) {
            // user is here first time
            selectHomeScreen(false);
        }
    }

    /**
     * Looks up a fragment by tag through getFragment and returns it only if it is a BaseFragment,
     * else null.
     */
    protected BaseFragment getBaseFragment(String tag) {
        Fragment fragment = getFragment(tag);
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Added and replaced content fragments share the tag tag_frag_content_data, so this returns
     * whatever fragment the tag lookup resolves, or null when it is not a ContentFragment.
     */
    protected ContentFragment getContentFragment() {
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_content_data));
        if (fragment instanceof ContentFragment) {
            return (ContentFragment) fragment;
        }
        return null;
    }

    protected TagFragment getTagFragment() {
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_tag));
        if (fragment instanceof TagFragment) {
            return (TagFragment) fragment;
        }
        return null;
    }

    /**
     * Shows one request: pauses the fragment that was current when it was queued, marks the new
     * one as home or not, then adds it on the back stack or clears the stack and replaces the
     * content. It then drops the Themes of superseded requests and empties the queue. It runs on
     * the UI thread, either directly (replaceNow) or from the worker's posted runnable.
     */
    private void replaceContentFragment(FragmentData fragmentData) {
        ContentFragment prevFragment = fragmentData.prevFragment;
        if(prevFragment != null) {
            prevFragment.onFragmentPause();
        }

        BaseFragment fragment = fragmentData.fragment;
        if(fragment != null) {
            fragment.setHomeScreen(fragmentData.isHomeScreen);
            // Floating buttons are told the page type of the incoming fragment before the
            // transaction is committed.
            notifyFloatingButtonOnPage(fragment.getFloatingButtonPageType(), fragmentData.isHomeScreen);
        }

        // For an add, the tag listener first pushes the current tag item onto backStackTag so
        // popBackStack can restore it when this screen is closed.
        if (fragmentData.isAddFragment) {
            if(tagItemSelectListener != null) {
                tagItemSelectListener.addInBackStack(backStackTag);
            }

            addFragmentInBackStack(R.id.container_content, fragment,
                    getString(R.string.tag_frag_content_data));
        } else {
            // A replace first pops the whole back stack, removes the remaining content fragments
            // and empties backStackTag, so the new fragment becomes the only content screen.
            clearBackStack();
            replaceFragment(R.id.container_content, fragment,
                    getString(R.string.tag_frag_content_data));
        }

        // Only an add drops superseded Themes: a replace has recoloured the top one, which may be theirs.
        for (FragmentData data : stackContent) {
            // Every other queued request was superseded by this one. Example: two quick adds A
            // then B leave stackTheme as [base, tA, tB]; the worker shows B, and this loop removes
            // tA, giving [base, tB].
            if (data != fragmentData && fragmentData.isAddFragment) {
                removeTheme(data.theme);
            }
        }

        // Any replace runnable still queued refers to a request handled or superseded here, so the
        // worker queue and stackContent are cleared together.
        clearWorkerThread();
        stackContent.clear();

        // Only a hint to the VM to collect garbage after the fragment swap; the VM may ignore it.
        System.gc();

        // Navigation started from a flash banner or floating button sets isKioskFlashBanner, which
        // skips the banner adapter refresh; the flag is reset so the next navigation refreshes
        // again.
        if(!isKioskFlashBanner) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }

        isKioskFlashBanner = false;
    }

    /**
     * The tag bar lives in its own container with its own tag and is not part of the content back
     * stack.
     */
    private void replaceTagFragment(BaseFragment fragment) {
        if(isHideNavigationBarVisibility()) {
            return;
        }

        replaceFragment(R.id.container_tag, fragment, getString(R.string.tag_frag_tag));
    }

    /**
     * Returns true only when checkPrevFragment is on and the new fragment is a ContentFragment
     * showing the same product (same id and mode) or the same category as the current content
     * fragment; callers then skip the request.
     */
    private boolean isPrevFragmentSame(BaseFragment f) {
        if(!checkPrevFragment) {
            return false;
        }

        if (f instanceof ContentFragment) {
            ContentFragment newContentF = (ContentFragment) f;
            ContentFragment oldContentF = getContentFragment();
            if (oldContentF == null) {
                return false;
            }

            return isPrevProductSame(newContentF, oldContentF)
                    || isPrevCategorySame(newContentF, oldContentF);
        }

        return false;
    }

    private boolean isPrevProductSame(ContentFragment newContentF, ContentFragment oldContentF) {
        if (newContentF == null || oldContentF == null) {
            return false;
        }

        TagItemWrapper newItemWrap = newContentF.getTagItemWrapper();
        TagItemWrapper oldItemWrap = oldContentF.getTagItemWrapper();

        // Both wrappers must be PRODUCT items with equal ids and equal non-empty mode strings; an
        // empty mode never counts as the same product.
        return newItemWrap != null && newItemWrap.tagItemType == UITagItemModel.TagItemType.PRODUCT
                && oldItemWrap != null && oldItemWrap.tagItemType == UITagItemModel.TagItemType.PRODUCT
                && newItemWrap.id == oldItemWrap.id
                && !TextUtils.isEmpty(newItemWrap.mode) && newItemWrap.mode.equals(oldItemWrap.mode);
    }

    private boolean isPrevCategorySame(ContentFragment newContentF, ContentFragment oldContentF) {
        if (newContentF == null || oldContentF == null) {
            return false;
        }

        TagItemWrapper newItemWrap = newContentF.getTagItemWrapper();
        TagItemWrapper oldItemWrap = oldContentF.getTagItemWrapper();

        // Categories match on type CATEGORY and id alone, with no mode check.
        return newItemWrap != null && newItemWrap.tagItemType == UITagItemModel.TagItemType.CATEGORY
                && oldItemWrap != null && oldItemWrap.tagItemType == UITagItemModel.TagItemType.CATEGORY
                && newItemWrap.id == oldItemWrap.id;
    }

    /**
     * Used for screens that report a result by request code. The current fragment is stored as
     * that code's result callback if it implements ResultCallback, and the new fragment is then
     * shown at once, bypassing the worker delay.
     */
    private void addInContentStack(ContentFragment f, int requestCode, boolean isAddFragment) {
        // A duplicate request is dropped, and so is the Theme its caller pushed in setTheme,
        // otherwise stackTheme would keep an entry with no screen.
        if(isPrevFragmentSame(f)) {
            dropPendingTheme();
            return;
        }

        try {
            ContentFragment oldFragment = getContentFragment();
            if(oldFragment instanceof ContentFragment.ResultCallback) {
                ContentFragment.ResultCallback callback = (ContentFragment.ResultCallback)oldFragment;
                mapResultCallbacks.put(requestCode, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // replaceNow is true: payment screens skip the queue and the 100 ms wait.
        addInContentStack(f, isAddFragment, false, true);
    }

    /**
     * Each overload repeats the duplicate check, so the pending Theme is dropped whichever entry
     * point a caller uses.
     */
    private void addInContentStack(BaseFragment f, boolean isAddFragment) {
        if(isPrevFragmentSame(f)) {
            dropPendingTheme();
            return;
        }

        addInContentStack(f, isAddFragment, false);
    }

    private void addInContentStack(BaseFragment f, boolean isAddFragment, boolean isHomeScreen) {
        if(isPrevFragmentSame(f)) {
            dropPendingTheme();
            return;
        }

        // replaceNow false sends the request through the worker queue.
        addInContentStack(f, isAddFragment, isHomeScreen, false /*replaceNow = false*/);
    }

    /**
     * Core request path. It resets screen saver and disconnect state, hides the content behind the
     * progress bar, and takes over pendingTheme. It then either shows the fragment at once or
     * queues it for the worker, which shows only the newest queued request.
     */
    private void addInContentStack(BaseFragment f, boolean isAddFragment, boolean isHomeScreen, boolean replaceNow) {
        if(!isPrevFragmentSame(f)) {
            // hideScreenSaver is reset here, which is why payment callers set it back to true
            // after calling this method.
            hideScreenSaver = false;
            resetDisconnectTimer();

            if (f != null) {
                // The fragment is flagged not alive until a fragment sets it again through
                // setFragmentAlive.
                setFragmentAlive(false);

                FragmentData fragmentData = new FragmentData(f, getContentFragment(), isAddFragment, isHomeScreen);
                // The pending Theme moves to this request and the field is cleared, so a later
                // replace request does not inherit it.
                fragmentData.theme = pendingTheme;
                pendingTheme = null;
                // The content stays invisible behind the progress bar until a fragment calls
                // onCompleteContentLoading.
                flContentTag.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.VISIBLE);

                if(replaceNow) {
                    replaceContentFragment(fragmentData);
                    return;
                }

                // Earlier queued replace runnables are cleared before the new request is pushed;
                // the older FragmentData entries stay in stackContent so replaceContentFragment
                // can drop their Themes.
                clearWorkerThread();

                stackContent.add(fragmentData);

                if (clickWorkerThread != null) {
                    clickWorkerThread.run(new Runnable() {
                        @Override
                        public void run() {
                            // With two or more queued requests the worker waits 100 ms before
                            // switching to the UI thread; with a single request it posts at once.
                            if (stackContent.size() > 1) {
                                try {
                                    //noinspection BusyWait
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The newest request is shown; the stack may already be empty
                                    // if another replace ran and cleared it first.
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
    }

    @Override
    public void doAction(BaseFragment fragment) {
        if(floatingButtonAction != null) {
            if(fragment instanceof MapsFragment) {
                MapsFragment mapsFragment = (MapsFragment)fragment;

                switch (floatingButtonAction) {
                    case PRODUCT_MAP_MINI_INFO: {
                        // The product id comes from the bundle filled by openMapUsingProduct.
                        DBProductModel product = DatabaseClient.getProduct(mContext,
                                floatingButtonBundle.getInt("product_id"));
                        mapsFragment.showProductMiniInfo(product);
                    }
                    break;

                    case PRODUCT_TAKE_ME_THERE: {
                        if(floatingButtonBundle != null) {
                            // Navigates from the product to the map point that showMapProduct
                            // stored in the bundle, with facility and facility point ids of 0.
                            showNavigation(floatingButtonBundle.getInt("product_id"), 0, 0, new int[]{
                                    floatingButtonBundle.getInt("map_point_id")
                            }, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.SYSTEM);
                        }
                    }
                    break;

                    case MAP_FACILITY: {
                        if(floatingButtonBundle != null) {
                            // The facility id was stored by openMapFacility; the fragment receives
                            // the facility record looked up from it.
                            mapsFragment.handleFacilityAction(DatabaseClient.getFacility(mContext,
                                    floatingButtonBundle.getInt("map_facility_id")));
                        }
                    }
                    break;
                }
            }

            floatingButtonAction = null;
            floatingButtonBundle = null;
        }
    }

    @Override
    public void onCompleteContentLoading() {
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }

        if (flContentTag != null) {
            flContentTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishContentFragment() {
        // Only screens on the back stack can be finished this way; a replaced root screen has no
        // entry, so nothing happens.
        if (isShowBack()) {
            popBackStack();
        }
    }

    @Override
    public void selectForm(DBProductModel product, DBFormModel form) {
        selectForm(product, form, false);
    }

    @Override
    public void selectForm(DBProductModel product, DBFormModel form, boolean removeCurrent) {
        // With removeCurrent the current content fragment is removed before the form is opened, so
        // back does not return to it.
        if(removeCurrent) {
            removeFragment(getContentFragment());
        }

        // A form is always added, so a Theme is pushed for it.
        setTheme(product, true);

        // The product passed in is checked against the database by id; if it has been deleted, a
        // placeholder screen with its title and logo is shown instead of the form.
        if (DatabaseClient.getProduct(mContext, product.id) == null) {
            // this product has been deleted
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT,
                            AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST),
                    product, form);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, product.title,
                            product.hasLogo() ? product.logo() : null), true);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM,
                            AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST),
                    product, form);
            addInContentStack(FormFragment.newInstance(catalogId, product.id, form.id), true);
        }
    }

    @Override
    public void selectScript(DBProductModel product, DBScriptModel script) {
        // Scripts opened without an explicit flag are added on the back stack.
        selectScript(product, script, true);
    }

    @Override
    public void selectScript(DBProductModel product, DBScriptModel script, boolean isAddFragment) {
        // The add flag decides both whether a Theme is pushed and whether the script screen is
        // added or replaces the content.
        setTheme(product, isAddFragment);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT,
                        AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST),
                product, script);
        addInContentStack(ScriptFragment.newInstance(catalogId, product.id, script.id), isAddFragment);
    }

    @Override
    public void openProductImages(DBProductModel product, DBImageModel image, int position) {
        setTheme(product, true);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY,
                        AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST),
                product, image);
        // The gallery opens at the image position the caller tapped.
        addInContentStack(ImageFragment.newInstance(catalogId, product.id, position), true);
    }

    @Override
    protected void removeSelfieFragment() {
        // Removes the camera screen and, 500 ms later, resumes whatever content fragment is
        // current then.
        removeFragment(getContentFragment());
        previousFragmentOnResume();
    }

    @Override
    protected void removeVideoRecordFragment() {
        removeFragment(getContentFragment());
        previousFragmentOnResume();
    }

    /**
     * The resume call is posted to the main looper after 500 ms, so it reaches the content
     * fragment that is current once the removal or back stack change has taken effect.
     */
    private void previousFragmentOnResume() {
        // resume the previous fragment with a delay
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContentFragment().onFragmentResume();
            }
        }, 500);
    }

    @Override
    public void openSelfieMode(CameraCaptureModel cameraCaptureModel, CameraCaptureResultCallback callback) {
        // The result callback is stored through the base class before the camera screen opens; no
        // Theme is pushed for camera screens.
        setCameraCaptureResultCallback(callback);

        addInContentStack(SelfieFragment.newInstance(catalogId, cameraCaptureModel), true);
    }

    @Override
    public void openVideoRecord(CameraCaptureModel cameraCaptureModel, CameraVideoCaptureResultCallback callback) {
        setCameraVideoCaptureResultCallback(callback);

        addInContentStack(VideoRecordFragment.newInstance(catalogId, cameraCaptureModel), true);
    }

    @Override
    public void openResource(DBProductModel product, DBResourceModel resource) {
        setTheme(product, true);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE,
                        AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST),
                product, resource);
        addInContentStack(ResourceWebViewFragment.newInstance(catalogId, product.id, resource.id), true);
    }

    @Override
    public void selectProduct(DBProductModel product, AnalyticsConstants.PAGE page,
                              AnalyticsConstants.TRIGGER trigger) {
        // Product selections without an explicit flag are added on the back stack.
        selectProduct(product, page, trigger, true);
    }

    @Override
    public void selectProduct(DBProductModel product, boolean isAddFragment) {
        // Defaults the analytics page and trigger to HOME and LIST.
        selectProduct(product, AnalyticsConstants.PAGE.HOME,
                AnalyticsConstants.TRIGGER.LIST, isAddFragment);
    }

    @Override
    public void selectProduct(DBProductModel product, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                              boolean isAddFragment) {
        selectProduct(product, page, trigger, isAddFragment, false);
    }

    /**
     * Pushes or recolours the Theme first, then shows a placeholder if the product was deleted.
     * Otherwise it tries the opener for the product's mode, and falls back to ProductFragment when
     * the opener returns false or the mode has no opener. Example: a VIDEO product whose videos
     * are not on the device makes getVideoFragment return null, so openVideo returns false,
     * isOpenProduct stays true and ProductFragment opens with its banner.
     */
    private void selectProduct(final DBProductModel product, AnalyticsConstants.PAGE page,
                              AnalyticsConstants.TRIGGER trigger, boolean isAddFragment, boolean isHomeScreen) {
        setTheme(product, isAddFragment);

        // isOpenProduct starts true so modes without a case end on the product screen; hasBanner
        // is only cleared for NO_BANNER.
        boolean isOpenProduct = true;
        boolean hasBanner = true;

        int productId = product.id;
        if (DatabaseClient.getProduct(mContext, productId) == null) {
            // this product has been deleted
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT,
                            page, trigger), product);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, product.title,
                            product.hasLogo() ? product.logo() : null), isAddFragment, isHomeScreen);
        } else {
            switch (ProductMode.getProductMode(product.mode)) {
                case FORM: {
                    // Each opener returns true only after it has queued its own fragment, which
                    // cancels the product screen fallback.
                    boolean success = openForm(page, trigger, product, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case VIDEO: {
                    boolean success = openVideo(page, trigger, product, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case RESOURCE: {
                    boolean success = openResource(page, trigger, product, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case BANNERS: {
                    boolean success = openGallery(page, trigger, product, GallerySource.BANNERS, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case IMAGES: {
                    boolean success = openGallery(page, trigger, product, GallerySource.IMAGES, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case MEDIA_FILE_IMAGES: {
                    boolean success = openGallery(page, trigger, product, GallerySource.MEDIA_FILE_IMAGES, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case GALLERY: {
                    boolean success = openGallery(page, trigger, product, GallerySource.GALLERY, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case ALL_IMAGES: {
                    boolean success = openGallery(page, trigger, product, GallerySource.ALL, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case NO_BANNER: {
                    // NO_BANNER opens no special screen; it only tells ProductFragment to leave
                    // out the banner.
                    hasBanner = false;
                }
                break;

                case SCRIPT: {
                    boolean success = openScript(page, trigger, product, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case FLIP_BOOK: {
                    boolean success = openFlipBook(page, trigger, product, isAddFragment, isHomeScreen);
                    isOpenProduct = !success;
                }
                break;

                case TAKE_ME_THERE: {
                    boolean success = false;
                    // Take-me-there needs the MAP permission and a parsed product config whose
                    // kiosk.config.take_me_there is set; otherwise success stays false and the
                    // product screen opens.
                    if (product != null && hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                        // The product's config is parsed with catalogConfig as context before
                        // take_me_there is read.
                        ProductConfig config = ProductConfig.parse(mContext, catalogConfig, product.config);
                        if (config != null && config.kiosk != null && config.kiosk.config != null
                                && config.kiosk.config.take_me_there != null) {
                            switch (config.kiosk.config.take_me_there) {
                                case PRODUCT: {
                                    success = openMapUsingProduct(page, trigger, product, isAddFragment, isHomeScreen,
                                            DBKioskFloatingButton.Type.PRODUCT_TAKE_ME_THERE);
                                }
                                break;

                                case MAP_FACILITY: {
                                    success = openMapFacilityUsingProduct(page, trigger, product, isAddFragment, isHomeScreen);
                                }
                                break;

                                case MAP_MINI_INFO: {
                                    success = openMapUsingProduct(page, trigger, product, isAddFragment, isHomeScreen,
                                            DBKioskFloatingButton.Type.PRODUCT_MAP_MINI_INFO);
                                }
                                break;
                            }
                        }
                    }

                    isOpenProduct = !success;
                }
                break;
            }

            if(isOpenProduct) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT,
                                page, trigger), product);
                addInContentStack(ProductFragment.newInstance(catalogId, productId, hasBanner),
                        isAddFragment, isHomeScreen);
            }

            // Floating buttons are notified with the product id after any branch except the
            // deleted product, including the fallback.
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRODUCT, product.getId());
        }
    }

    @Override
    public void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page,
                               AnalyticsConstants.TRIGGER trigger) {
        selectCategory(category, page, trigger, true);
    }

    @Override
    public void selectCategory(DBCategoryModel category, boolean isAddFragment) {
        selectCategory(category, isAddFragment, false);
    }

    /**
     * Public overload used by the home screen to pass isHomeScreen with HOME and LIST analytics
     * defaults.
     */
    public void selectCategory(DBCategoryModel category, boolean isAddFragment, boolean isHomeScreen) {
        selectCategory(category, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST,
                isAddFragment, isHomeScreen);
    }

    @Override
    public void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page,
                               AnalyticsConstants.TRIGGER trigger, boolean isAddFragment) {
        selectCategory(category, page, trigger, isAddFragment, false);
    }

    private void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page,
                               AnalyticsConstants.TRIGGER trigger, boolean isAddFragment, boolean isHomeScreen) {

        // The Theme is set before the deleted check, so a deleted category's placeholder screen
        // still gets its own Theme entry when added.
        setTheme(category, isAddFragment);

        if (DatabaseClient.getCategory(mContext, category.id) == null) {
            // this category has been deleted
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT,
                    page, trigger), category);

            addInContentStack(DeletedContentFragment.newInstance(catalogId, category.getTitle(catalog),
                            category.hasLogo() ? category.logo() : null), isAddFragment, isHomeScreen);
        } else {
            // A category that isEmptyCategory reports as empty opens as a BannerFragment (logged
            // as a GALLERY event) instead of a category list.
            boolean isEmptyCategory = DatabaseClient.isEmptyCategory(mContext, category, false);
            if (isEmptyCategory) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY,
                        page, trigger), category);
                addInContentStack(BannerFragment.newInstance(catalogId, category.id, true), isAddFragment, isHomeScreen);
            } else {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY,
                        page, trigger), category);
                addInContentStack(CategoryFragment.newInstance(catalogId, category.id), isAddFragment, isHomeScreen);
            }

        }

        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.CATEGORY, category == null ? -1 : category.getId());
    }

    @Override
    public void selectFacilityPoint(DBMapFacilityPointModel facilityPoint, AnalyticsConstants.PAGE page,
                                          AnalyticsConstants.TRIGGER trigger) {
        // A null facility point only shows an error toast; no screen opens and no Theme is pushed.
        if (facilityPoint == null) {
            toast(R.string.err_something_went_wrong);
            return;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_FACILITY_POINT,
                page, trigger), facilityPoint);

        // The map opens with map id -1 and the facility point id, added on the back stack without
        // a new Theme.
        addInContentStack(MapsFragment.newInstance(catalogId, -1, facilityPoint.id), true);
    }

    /**
     * Returns false without queuing anything when no form fragment can be built, which lets
     * selectProduct fall back to the product screen.
     */
    private boolean openForm(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                             DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        FormFragment fragment = getFormFragment(page, trigger, product, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Needs the FORM permission and at least one form on the product; the analytics event is
     * logged only when a fragment is returned. inBox is passed through for the floating box
     * variant.
     */
    private FormFragment getFormFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                         DBProductModel product, boolean inBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.FORM)) {
            int productId = product.id;

            DBFormModel firstForm = DatabaseClient.getProductFirstForm(mContext, productId);
            if (firstForm != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM,
                        page, trigger), product, firstForm);
                return FormFragment.newInstance(catalogId, productId, firstForm.id, inBox);
            }
        }

        return null;
    }

    private boolean openVideo(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                              DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        VideoFragment fragment = getVideoFragment(page, trigger, product, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Unlike the product path, this entry point shows a toast when the VIDEO permission is
     * missing, and always adds the video screen.
     */
    @Override
    public void openVideo(int catalogId, int productId, int mediaId, boolean subContent) {
        if (!hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            toast( R.string.err_missing_video_permission);
            return;
        }

        VideoFragment fragment = VideoFragment.newInstance(catalogId, productId, mediaId, subContent);
        if (fragment == null) {
            return;
        }

        addInContentStack(fragment, true, false);
    }

    /**
     * Needs the VIDEO permission and picks the first video in list order whose file VideoHelper
     * finds on the device. Example: videos [A not on the device, B on the device] gives B; if none
     * is found, null is returned and nothing is logged.
     */
    private VideoFragment getVideoFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                           DBProductModel product, boolean inBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            int productId = product.id;

            ArrayList<DBVideoModel> listVideo = DatabaseClient.getProductVideos(mContext,
                    productId);

            // first video that exists on the device
            DBVideoModel firstVideo = null;
            for (DBVideoModel video : listVideo) {
                if (video != null && VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId) != null) {
                    firstVideo = video;
                    break;
                }
            }

            if (firstVideo != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY,
                        page, trigger), firstVideo, product);
                return VideoFragment.newInstance(catalogId, productId, firstVideo.id, inBox);
            }
        }

        return null;
    }

    /**
     * Same shape as openForm: false means nothing was queued.
     */
    private boolean openResource(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                 DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        ResourceWebViewFragment fragment = getResourceFragment(page, trigger, product, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Needs the RESOURCE permission and a first resource for the product; otherwise returns null.
     */
    private ResourceWebViewFragment getResourceFragment(AnalyticsConstants.PAGE page,
                                                        AnalyticsConstants.TRIGGER trigger,
                                                        DBProductModel product, boolean inBox) {
        if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
            int productId = product.id;

            DBResourceModel firstResource = DatabaseClient.getFirstResource(mContext, productId);
            if (firstResource != null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE,
                        page, trigger), product, firstResource);
                return ResourceWebViewFragment.newInstance(catalogId, productId, firstResource.id, inBox);
            }
        }

        return null;
    }

    /**
     * Returns false only when getGalleryFragment declines; the fragment is queued with the
     * caller's add and home flags.
     */
    private boolean openGallery(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                DBProductModel product, GallerySource gallerySource, boolean isAddFragment,
                                boolean isHomeScreen) {
        BannerFragment fragment = getGalleryFragment(page, trigger, product, gallerySource, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Checks the media that matches the gallery source, where GALLERY is banners or images and ALL
     * also counts media files. It declines only when there is no such media and neither the
     * product nor the catalog has a logo. Example: IMAGES with no images but a product logo still
     * returns a BannerFragment showing the logo.
     */
    private BannerFragment getGalleryFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                              DBProductModel product, GallerySource gallerySource, boolean inBox) {
        int productId = product.id;

        boolean hasData = false;
        switch (gallerySource) {
            case BANNERS: {
                hasData = DatabaseClient.hasProductBanners(mContext, productId);
            }
            break;

            case IMAGES: {
                hasData = DatabaseClient.hasProductImages(mContext, productId);
            }
            break;

            case MEDIA_FILE_IMAGES: {
                hasData = DatabaseClient.hasProductMediaFiles(mContext, productId, catalogId);
            }
            break;

            case GALLERY: {
                boolean hasBanners = DatabaseClient.hasProductBanners(mContext, productId);
                boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);
                hasData = hasBanners || hasImages;
            }
            break;

            case ALL: {
                boolean hasBanners = DatabaseClient.hasProductBanners(mContext, productId);
                boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);
                boolean hasFiles = DatabaseClient.hasProductMediaFiles(mContext, productId, catalogId);
                hasData = hasBanners || hasImages || hasFiles;
            }
            break;
        }

        if (!hasData && !product.hasLogo() && !catalog.hasLogo()) {
            return null;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), product);
        return BannerFragment.newInstance(catalogId, product.id, false, gallerySource, inBox);
    }

    private boolean openScript(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                               DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        ScriptFragment fragment = getScriptFragment(page, trigger, product, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Accepts the first script only when its code is non-empty, so an empty script falls back to
     * the product screen; this path checks no permission.
     */
    private ScriptFragment getScriptFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                             DBProductModel product, boolean inBox) {
        int productId = product.id;

        DBScriptModel firstScript = DatabaseClient.getProductFirstScript(mContext, productId);
        if (firstScript != null && !TextUtils.isEmpty(firstScript.code)) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT, page, trigger),
                    product, firstScript);
            return ScriptFragment.newInstance(catalogId, product.id, firstScript.id, inBox);
        }

        return null;
    }

    private boolean openFlipBook(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                 DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        FlipBookFragment fragment = getFlipBookFragment(page, trigger, product, false);
        if(fragment == null) {
            return false;
        }

        addInContentStack(fragment, isAddFragment, isHomeScreen);
        return true;
    }

    /**
     * Uses banners or images, else either logo, like getGalleryFragment's GALLERY case; returns
     * null only when all four are missing.
     */
    private FlipBookFragment getFlipBookFragment(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                                 DBProductModel product, boolean inBox) {
        int productId = product.id;

        boolean hasBanner = DatabaseClient.hasProductBanners(mContext, productId);
        boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);
        if (!hasBanner && !hasImages && !product.hasLogo() && !catalog.hasLogo()) {
            return null;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FLIP_BOOK, page, trigger), product);
        return FlipBookFragment.newInstance(catalogId, product.id, inBox);
    }

    /**
     * Opens the product's map without the MAPS event (logEvent false) and logs a PRODUCT event
     * instead, but only once the map was actually opened.
     */
    private boolean openMapUsingProduct(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                  DBProductModel product, boolean isAddFragment, boolean isHomeScreen, DBKioskFloatingButton.Type floatingButtonType) {
        if(hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            if(openMapUsingProduct(product.id, false, isAddFragment, isHomeScreen, floatingButtonType)) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT,
                        page, trigger), product);
                return true;
            }
        }

        return false;
    }

    /**
     * The product must have a map facility that exists in the database. openMapFacility always
     * reports success, so the PRODUCT event is logged whenever the facility is found.
     */
    private boolean openMapFacilityUsingProduct(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger,
                                               DBProductModel product, boolean isAddFragment, boolean isHomeScreen) {
        if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            int facilityId = product.map_facility_id;
            if(DatabaseClient.getFacility(mContext, facilityId) == null) {
                return false;
            }

            if(openMapFacility(-1, facilityId, false, isAddFragment, isHomeScreen)) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT,
                        page, trigger), product);
                return true;
            }
        }

        return false;
    }

    /**
     * -1 for both map and facility leaves the choice of map to MapsFragment; the public form logs
     * the MAPS event and replaces the content.
     */
    @Override
    public void showMaps() {
        showMaps(-1, -1, true);
    }

    private void showMaps(int mapId, int mapFacilityId, boolean logEvent) {
        showMaps(false, mapId, mapFacilityId, logEvent);
    }

    /**
     * The first flag here is isHomeScreen and false is passed as the add flag, so maps opened
     * through these overloads replace the content rather than stacking.
     */
    private void showMaps(boolean isHomeScreen, int mapId, int mapFacilityId, boolean logEvent) {
        showMaps(false, isHomeScreen, mapId, mapFacilityId, logEvent,
                DBKioskFloatingButton.Type.MAP, mapId);
    }

    private void showMaps(boolean isAddFragment, boolean isHomeScreen, int mapId, int mapFacilityId,
                          boolean logEvent, DBKioskFloatingButton.Type type, int typeId) {
        // Only recolours the top Theme; an added map screen gets its Theme pushed by the caller.
        setTheme(catalog, false);

        // Callers that log their own analytics pass false to avoid a second event.
        if (logEvent) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAPS,
                    AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST));
        }

        addInContentStack(MapsFragment.newInstance(catalogId, mapId, mapFacilityId), isAddFragment, isHomeScreen);

        // typeId is the map id, product id or facility id, depending on which floating button
        // started the map.
        notifyFloatingButtonCallbacks(type, typeId);
    }

    /**
     * Fails when the product or its map point is missing. On success it stores the map point id in
     * the pending bundle for doAction, then opens the map that contains that point.
     */
    private boolean showMapProduct(DBKioskFloatingButton.Type type, int productId, boolean logEvent,
                                   boolean isAddFragment, boolean isHomeScreen) {
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if(product == null) {
            return false;
        }

        DBMapPointModel mapPoint = DatabaseClient.getMapPoint(mContext, product.map_point_id);
        if(mapPoint == null) {
            return false;
        }

        if (floatingButtonBundle != null) {
            floatingButtonBundle.putInt("map_point_id", product.map_point_id);
        }

        showMaps(isAddFragment, isHomeScreen, mapPoint.map_id, -1, logEvent, type, productId);
        return true;
    }

    @Override
    public void showCart() {
        // The overload chain fills in defaults: an add, product id -1, and a new bundle holding
        // "product_id".
        showCart(true);
    }

    @Override
    public void showCart(boolean isAddFragment) {
        showCart(-1, isAddFragment);
    }

    @Override
    public void showCart(int productId) {
        showCart(productId, true);
    }

    @Override
    public void showCart(int productId, boolean isAddFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);

        showCart(bundle, isAddFragment);
    }

    @Override
    public void showCart(Bundle bundle) {
        showCart(bundle, true);
    }

    /**
     * Picks the cart screen from the bundle: hide_preview goes straight to order creation and
     * returns early without notifying floating buttons. Otherwise the number of vendors in the
     * cart decides between the vendor manager and the plain cart.
     */
    @Override
    public void showCart(Bundle bundle, boolean isAddFragment) {
        setTheme(catalog, isAddFragment);

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART,
                AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST));

        if (bundle.getBoolean("hide_preview", false)) {
            addInContentStack(CreateOrderFragment.newInstance(catalogId, bundle), isAddFragment);
            return;
        } else {
            int vendorId = bundle.getInt("catalog_vendor_id", -1);
            int vendorCount = 0;

            // A given catalog_vendor_id keeps vendorCount at 0 and opens the plain cart. Without
            // one, vendors are counted over the whole cart when the product id is not positive or
            // that product is not in the cart, and for that product otherwise. Example: items from
            // 3 vendors with product id -1 gives a count of 3 and opens ManageCartVendorsFragment.
            if (vendorId == -1) {
                int productId = bundle.getInt("product_id");
                ArrayList<Integer> listVendorId;

                if (productId <= 0 || DatabaseClient.isEmptyCart(mContext, catalogId, productId)) {
                    listVendorId = DatabaseClient.getCartVendorIds(mContext, catalogId, 0);
                } else {
                    listVendorId = DatabaseClient.getCartVendorIds(mContext,
                            catalogId, productId);
                }

                if (listVendorId != null) {
                    vendorCount = listVendorId.size();
                }

            }

            if (vendorCount > 1) {
                addInContentStack(ManageCartVendorsFragment.newInstance(catalogId, bundle), isAddFragment);
            } else {
                addInContentStack(CartFragment.newInstance(catalogId, bundle), isAddFragment);
            }
        }

        // The cart, dynamic cart and RFID scanner floating buttons are notified together with id
        // -1.
        notifyFloatingButtonCallbacks(new DBKioskFloatingButton.Type[]{DBKioskFloatingButton.Type.CART,
                DBKioskFloatingButton.Type.DYNAMIC_CART, DBKioskFloatingButton.Type.RFID_SCANNER}, -1);
    }

    @Override
    public void showOrderUserInfo(Bundle bundle) {
        // When the catalog has no order profile fields the user info step is skipped; auto_click
        // is put into the bundle for the preview screen.
        if (CatalogConfig.isEmptyOrderProfile(catalogConfig)) {
            bundle.putBoolean("auto_click", true);
            showOrderPreview(bundle);
        } else {
            setTheme(catalog, true);
            addInContentStack(OrderUserInfoFragment.newInstance(catalogId, bundle), true);
        }
    }

    @Override
    public void showOrderPreview(Bundle bundle) {
        setTheme(catalog, true);
        addInContentStack(OrderPreviewFragment.newInstance(catalogId, bundle), true);
    }

    @Override
    public void showPaymentGatewayFragment(int catalogId, String url, String urlDone, int requestCode) {
        setTheme(catalog, true);
        addInContentStack(WebViewFragment.newInstance(catalogId, "", url, urlDone,
                        true, requestCode, KioskHeaderMode.HIDE), requestCode, true);
        // Set after addInContentStack, which resets hideScreenSaver to false.
        hideScreenSaver = true;
    }

    @Override
    public void showPaymentCompleteFragment(String clientTxnId, String csvItems, String orderMsg, boolean enable,
                                            Bundle bundle) {
        // The thank-you text is used only when orderMsg is empty. The completion screen replaces
        // the whole content and clears the back stack, so back cannot return into the payment
        // flow.
        String orderComplete = LocalizeStringUtils.getString(mContext, R.string.txt_thank_you);
        // The CSV of ordered items is saved under "last_pending_order_csv_items" before the
        // completion screen is created.
        SettingHelper.putString(mContext, "last_pending_order_csv_items", csvItems, true);
        addInContentStack(OrderCompleteFragment.newInstance(catalogId,
                printEnableInKioskConfig(), !TextUtils.isEmpty(orderMsg) ? orderMsg : orderComplete,
                false, bundle), false);
        hideScreenSaver = true;
    }

    @Override
    public void showContentTopPaymentAlert() {
        // Puts a tappable area at the top of the content. The confirmation dialog's No button does
        // nothing and its Yes button goes home, abandoning the order.
        setContentTop(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeDialog.show(dialogContextWrapper, R.string.msg_are_you_sure,
                        R.string.msg_cancel_order,
                        R.string.txt_no, getThemeBGColor(), getThemeTextColor(),
                        R.string.txt_yes, getThemeTextColor(), getThemeBGColor(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onHomeClick();
                            }
                        }, false);
            }
        });
    }

    @Override
    public void showNavigation(int fromProductId, int facilityId, int facilityPointId,
                               int[] mapPointIds, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        // The navigation event records the kiosk's own map point id from settings next to the
        // target map point ids.
        AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH,
                        page, trigger), catalogId, SettingHelper.getKioskMapPointId(mContext), mapPointIds);
        addInContentStack(MapNavigationFragment.newInstance(catalogId, fromProductId, facilityId, facilityPointId, mapPointIds), true);
    }

    @Override
    public void onSelectTagItem(TagItemWrapper tagItemWrapper) {
        if (tagItemSelectListener != null) {
            tagItemSelectListener.onSelect(tagItemWrapper);
        }
    }

    @Override
    public void onHomeClick() {
        userInteracted = false;

        enableCheckPrevFragment(false);
        refreshCatalog();
        setHideContentTop();
        checkUsbDevices();

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.HOME,
                AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.ICON_CLICK));

        resetFloatingSearchPos();
        setTheme(catalog, false);
        selectHomeScreen(false);
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.HOME, -1);
    }

    /**
     * Chooses the home content from kioskConfig.homeContentType: the product stored in settings,
     * the home category, or the maps when the MAP permission is granted and the catalog has at
     * least one map. If none applies, a banner for the kiosk category opens. fgId, the selected
     * tag item, is 0 for the banner.
     */
    private void selectHomeScreen(boolean isAddFragment) {
        int fgId = 0;
        boolean isBanner = true;

        if(kioskConfig != null && kioskConfig.homeContentType != null) {
            switch (kioskConfig.homeContentType) {
                case PRODUCT: {
                    int productId = SettingHelper.getKioskHomeProductId(mContext);
                    // A stored product id of 0 or less means no home product, and the banner is
                    // used.
                    if(productId > 0) {
                        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
                        if (product != null) {
                            selectProduct(product, AnalyticsConstants.PAGE.HOME,
                                    AnalyticsConstants.TRIGGER.ICON_CLICK, isAddFragment, true /* isHomeScreen */);

                            isBanner = false;
                            fgId = productId;
                        }
                    }
                }
                break;

                case CATEGORY: {
                    DBCategoryModel category = getKioskHomeContentCategory();
                    if (category != null) {
                        // The category home screen always replaces, whatever isAddFragment the
                        // caller passed.
                        selectCategory(category, false, true /*isHomeScreen*/);
                        isBanner = false;
                        fgId = category.id;
                    }
                }
                break;

                case MAP: {
                    if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {
                        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);
                        if (maps != null && !maps.isEmpty()) {
                            // Here the first argument is isHomeScreen; maps on the home screen log
                            // no MAPS event.
                            showMaps(true, -1, -1, false);
                            isBanner = false;
                            fgId = UITagItemModel.TagItemType.MAP.itemId;
                        }
                    }
                }
                break;
            }
        }

        if(isBanner) {
            // Uses the loaded kiosk category's id when there is one, else the stored
            // kioskCategoryId.
            addInContentStack(BannerFragment.newInstance(catalogId,
                    kioskCategory == null ? kioskCategoryId : kioskCategory.id, true), isAddFragment, true);
        }

        // The tag bar is rebuilt for each home selection with fgId as its selected item.
        replaceTagFragment(TagFragment.newInstance(catalogId, fgId));
        showWrongOrientationAlertDialog(catalog);
    }

    @Override
    public void setTagItemSelectListener(OnTagItemSelectListener listener) {
        tagItemSelectListener = listener;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Records that someone touched the screen; onIdleShowHomeScreen goes home on idle only
        // when this is set, and onHomeClick clears it.
        userInteracted = true;

        BaseFragment fragment = getContentFragment();
        if(fragment != null) {
            fragment.onUserInteraction();
        }
    }

    @Override
    public void onFragmentBackPressed() {
        onBackPressed();
    }

    @Override
    public boolean isShowBack() {
        // True while the FragmentManager back stack has entries, which only added screens create.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void handleQuery(String query) {
        // An empty query only shows a toast. In both cases system UI visibility is restored and
        // the soft keyboard is hidden.
        if (TextUtils.isEmpty(query)) {
            toast( R.string.err_empty_query);
        } else {
            addInContentStack(SearchFragment.newInstance(catalogId, query), true);
        }

        setSystemUiVisibility();
        hideSoftKey();
    }

    @Override
    protected void onBackStackChanged() {
        // Every back stack change resumes the then-current content fragment after the 500 ms
        // delay.
        previousFragmentOnResume();
    }

    @Override
    protected void showContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.showFloatingSearch();
        }
    }

    @Override
    protected void onSearchResult(DBProductModel product) {
        selectProduct(product, AnalyticsConstants.PAGE.HOME,
                AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(DBCategoryModel category) {
        selectCategory(category, AnalyticsConstants.PAGE.HOME,
                AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(DBMapFacilityPointModel facilityPoint) {
        selectFacilityPoint(facilityPoint, AnalyticsConstants.PAGE.HOME,
                AnalyticsConstants.TRIGGER.DIRECT_SEARCH);
    }

    @Override
    protected void onSearchResult(String text) {
        handleQuery(text);
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    protected void hideContentFloatingSearch() {
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.hideFloatingSearch();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops added screens first; only with an empty back stack does back reach the base
        // activity behavior.
        if (isShowBack()) {
            popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empties the content back stack. popBackStack is asynchronous, so the entry count does not
     * drop during the loop and one pop is requested per entry counted at the start. Content
     * fragments still attached, such as a replaced root screen, are then removed and the saved tag
     * items are cleared.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }

        for(Fragment f : fm.getFragments()) {
            if(f instanceof ContentFragment) {
                removeFragment(f);
            }
        }

        backStackTag.clear();
    }

    /**
     * Adds without removing the current fragment and records a back stack entry, so back reveals
     * the previous screen; commitAllowingStateLoss avoids an exception when the state has already
     * been saved.
     */
    protected Fragment addFragmentInBackStack(int containerId, Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(containerId, fragment, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            return fragment;
        }

        return null;
    }

    /**
     * Closes the top added screen: pops the fragment and its Theme (never the base), repaints,
     * notifies floating buttons with NA and reselects the previous tag item.
     */
    protected void popBackStack() {
        setSystemUiVisibility();
        hideSoftKey();

        getSupportFragmentManager().popBackStack();

        if(stackTheme.size() > 1) {
            stackTheme.pop();
        }

        applyThemeColor();
        notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.NA, -1);

        if(!backStackTag.isEmpty()) {
            Integer itemId = backStackTag.pop();
            if(itemId != null && tagItemSelectListener != null) {
                tagItemSelectListener.onSelect(itemId.intValue());
            }
        }

        // popBackStack is asynchronous, so the page type is read 100 ms later, when the content
        // tag resolves to the screen that is now showing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentFragment fragment = getContentFragment();
                if (fragment != null) {
                    notifyFloatingButtonOnPage(fragment.getFloatingButtonPageType(), fragment.isHomeScreen());
                }
            }
        }, 100);
    }

    /**
     * Recreates a default Theme when the stack is empty, so the colour getters always have an
     * entry to read.
     */
    private Theme getPeek() {
        if(stackTheme.isEmpty()) {
            stackTheme.add(new Theme());
        }

        return stackTheme.peek();
    }

    /**
     * Searches from the top down to index 1 for this exact Theme instance and removes only the
     * first match, repainting afterwards. Null, the base entry, or a Theme not on the stack
     * changes nothing. Example: [base, t1, t2] with t1 removed gives [base, t2].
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
     * Undoes the push of the most recent setTheme call when its screen was skipped as a duplicate.
     */
    private void dropPendingTheme() {
        removeTheme(pendingTheme);
        pendingTheme = null;
    }

    /**
     * Writes resolved colours into whichever Theme is on top, so a Theme pushed by setTheme just
     * before gets the new screen's colours; null falls back to ColorTheme.getDefault().
     */
    public void setThemeColor(ColorTheme colorTheme) {
        if(colorTheme == null) {
            colorTheme = ColorTheme.getDefault();
        }

        Theme theme = getPeek();
        theme.colorBg = ColorUtils.getBgColor(mContext, colorTheme.bg);
        theme.colorText = ColorUtils.getTextColor(mContext, colorTheme.text);
        theme.colorScreen = ColorUtils.getScreenColor(mContext, colorTheme.screen);
        theme.colorHeading = ColorUtils.getHeadingColor(mContext, colorTheme.heading);
        theme.colorContent = ColorUtils.getContentColor(mContext, colorTheme.content);
        // Content background colour is resolved together with its opacity setting.
        theme.colorContentBg = ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity);
    }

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
     * For an add, pushes a new Theme, records it as pendingTheme for the next addInContentStack,
     * and colours it. Otherwise the current top Theme is recoloured. Colours come from the
     * product's theme and the catalog's theme, and the layout is repainted at once.
     */
    public void setTheme(DBProductModel product, boolean isAddFragment) {
        if(isAddFragment) {
            pendingTheme = new Theme();
            stackTheme.add(pendingTheme);
        }

        ColorTheme colorTheme = ColorTheme.parse(product.theme, catalog.theme);
        setThemeColor(colorTheme);
        applyThemeColor();
    }

    /**
     * Same as the product overload, parsing the category's theme with the catalog's.
     */
    public void setTheme(DBCategoryModel category, boolean isAddFragment) {
        if(isAddFragment) {
            pendingTheme = new Theme();
            stackTheme.add(pendingTheme);
        }

        ColorTheme colorTheme = ColorTheme.parse(category.theme, catalog.theme);
        setThemeColor(colorTheme);
        applyThemeColor();
    }

    /**
     * Same as the product overload, using the catalog's own theme.
     */
    public void setTheme(DBCatalogModel catalog, boolean isAddFragment) {
        if(isAddFragment) {
            pendingTheme = new Theme();
            stackTheme.add(pendingTheme);
        }

        setThemeColor(catalog.getTheme());
        applyThemeColor();
    }

    /**
     * Repaints the layout from the top Theme. Card padding, elevation, radius and margins from
     * catalogConfig.main_content replace the defaults set in findView, and the tag fragment is
     * asked to recolour; content fragments are not recoloured here.
     */
    private void applyThemeColor() {
        if (llMainLayout != null) {
            llMainLayout.setBackgroundColor(getScreenColor());
        }

        if (cv != null) {
            cv.setCardBackgroundColor(getScreenColor());
        }

        if(pb != null) {
            setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
        }

        if(catalogConfig != null && catalogConfig.main_content != null) {
            MainContentDesignConfig mainContentDesignConfig = catalogConfig.main_content;

            ViewUtils.applyPadding(llMainLayout, mainContentDesignConfig.card.padding);
            // Compat padding is turned on only when the configured elevation is above zero.
            cv.setUseCompatPadding(mainContentDesignConfig.card.elevation > 0.0f);

            cv.setCardElevation(ScaleFactorUtils.getSize(mContext, 0, mainContentDesignConfig.card.elevation));

            cv.setRadius(ScaleFactorUtils.getSize(mContext, 0, mainContentDesignConfig.card.radius));

            ViewUtils.applyMargin(cv, mainContentDesignConfig.card.margin);
            ViewUtils.applyMargin(flContentTag, mainContentDesignConfig.card.margin);
        }

        applyColorOnFragment(getTagFragment());
    }

    private void applyColorOnFragment(BaseFragment fragment) {
        if(fragment != null) {
            fragment.applyThemeColor();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode) {
        ContentFragment.ResultCallback callback = mapResultCallbacks.get(requestCode);
        if(callback != null) {
            callback.onFragmentResult(requestCode, resultCode);
        }

        mapResultCallbacks.remove(requestCode);
    }

    @Override
    public void openProduct(int productId, boolean isAddFragment) {
        isKioskFlashBanner = true;
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if(product != null) {
            selectProduct(product, AnalyticsConstants.PAGE.HOME,
                    AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK, isAddFragment);
        }
    }

    @Override
    public void openProductMiniInfo(int productId) {
        isKioskFlashBanner = true;

        boolean success = openMapUsingProduct(productId, true,
                false, false,DBKioskFloatingButton.Type.PRODUCT_MAP_MINI_INFO);
        if(success) {
           return;
        }

        openProduct(productId);
    }

    @Override
    public void openProductTakeMeThere(int productId) {
        isKioskFlashBanner = true;

        boolean success = openMapUsingProduct(productId, true,
                false, false, DBKioskFloatingButton.Type.PRODUCT_TAKE_ME_THERE);
        if(success) {
            return;
        }

        openProduct(productId);
    }

    /**
     * The pending action and bundle must be set before showMapProduct, which adds map_point_id to
     * this bundle; on failure both are cleared so no later MapsFragment acts on them.
     */
    private boolean openMapUsingProduct(int productId, boolean logEvent, boolean isAddFragment, boolean isHomeScreen, DBKioskFloatingButton.Type type) {
        floatingButtonAction = type;
        floatingButtonBundle = new Bundle();
        floatingButtonBundle.putInt("product_id", productId);

        boolean success = showMapProduct(type, productId, logEvent, isAddFragment, isHomeScreen);
        if(!success) {
            floatingButtonAction = null;
            floatingButtonBundle = null;
            return false;
        }

        return true;
    }

    @Override
    public void openCategory(int categoryId, boolean isAddFragment) {
        isKioskFlashBanner = true;

        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryId);
        if(category != null) {
            selectCategory(category, AnalyticsConstants.PAGE.HOME,
                    AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK, isAddFragment);
        }
    }

    @Override
    public void openCategoryInBox(DBKioskFloatingButton kioskFloatingButton) {
        isKioskFlashBanner = true;

        int categoryId = kioskFloatingButton.category_id;
        AnalyticsConstants.PAGE page = AnalyticsConstants.PAGE.HOME;
        AnalyticsConstants.TRIGGER trigger = AnalyticsConstants.TRIGGER.FLOATING_BUTTON_CLICK;

        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryId);
        if(category != null) {
            DBKioskFloatingButton.Box box = kioskFloatingButton.getConfigModel().box;
            if(box != null) {
                addFloatingButtonBox(box, kioskFloatingButton.getConfigModel().type.name);
            }

            BaseFragment fragment;
            // As in selectCategory, a category reported empty opens as a banner gallery; both
            // fragments receive the extra box flag.
            boolean isEmptyCategory = DatabaseClient.isEmptyCategory(mContext, category, false);
            if (isEmptyCategory) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY,
                        page, trigger), category);
                fragment = BannerFragment.newInstance(catalogId, category.id, true, true);
            } else {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY,
                        page, trigger), category);
                fragment = CategoryFragment.newInstance(catalogId, category.id, true);
            }

            replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.CATEGORY_IN_BOX, category == null ? -1 : category.getId());
        }
    }

    @Override
    public void openProductInBox(DBKioskFloatingButton kioskFloatingButton) {
        isKioskFlashBanner = true;

        int productId = kioskFloatingButton.getProductId(mContext);
        AnalyticsConstants.PAGE page = AnalyticsConstants.PAGE.HOME;
        AnalyticsConstants.TRIGGER trigger = AnalyticsConstants.TRIGGER.FLOATING_BUTTON_CLICK;

        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if(product != null) {
            DBKioskFloatingButton.Box box = kioskFloatingButton.getConfigModel().box;
            if(box != null) {
                addFloatingButtonBox(box, kioskFloatingButton.getConfigModel().type.name);
            }

            boolean hasBanner = true;
            BaseFragment fragment = null;

            switch (ProductMode.getProductMode(product.mode)) {
                case FORM: {
                    fragment = getFormFragment(page, trigger, product, true);
                }
                break;

                case VIDEO: {
                    fragment = getVideoFragment(page, trigger, product, true);
                }
                break;

                case RESOURCE: {
                    fragment = getResourceFragment(page, trigger, product, true);
                }
                break;

                case BANNERS: {
                    fragment = getGalleryFragment(page, trigger, product, GallerySource.BANNERS, true);
                }
                break;

                case IMAGES: {
                    fragment = getGalleryFragment(page, trigger, product, GallerySource.IMAGES, true);
                }
                break;

                case MEDIA_FILE_IMAGES: {
                    fragment = getGalleryFragment(page, trigger, product, GallerySource.MEDIA_FILE_IMAGES, true);
                }
                break;

                case GALLERY: {
                    fragment = getGalleryFragment(page, trigger, product, GallerySource.GALLERY, true);
                }
                break;

                case ALL_IMAGES: {
                    fragment = getGalleryFragment(page, trigger, product, GallerySource.ALL, true);
                }
                break;

                case NO_BANNER: {
                    hasBanner = false;
                }
                break;

                case SCRIPT: {
                    fragment = getScriptFragment(page, trigger, product, true);
                }
                break;

                case FLIP_BOOK: {
                    fragment = getFlipBookFragment(page, trigger, product, true);
                }
                break;
            }

            // The fallback covers NO_BANNER, unmatched modes and builders that returned null, as
            // in selectProduct.
            if(fragment == null) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT,
                        page, trigger), product);
                fragment = ProductFragment.newInstance(catalogId, productId, hasBanner, true);
            }

            replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRODUCT_IN_BOX, product == null ? -1 : product.getId());
        }
    }

    @Override
    public void onPrintStart(String printerName, String printTag) {
        super.onPrintStart(printerName, printTag);
        DBKioskFloatingButton floatingButton = PrintController.getInstance(mContext, kioskConfig).getPrintStatusFloatingButton(catalog);
        openPrintingStatusInBox(floatingButton);
    }

    @Override
    public void onPrintEnd() {
        super.onPrintEnd();
        // Removes the print status floating button once the base class has handled the end of
        // printing.
        removeFloatingButton(DBKioskFloatingButton.Type.PRINT_STATUS);
    }

    @Override
    public void openPrintingStatusInBox(DBKioskFloatingButton kioskFloatingButton) {
        if (kioskConfig != null && kioskConfig.print != null && kioskConfig.print.isPrintable()) {
            DBKioskFloatingButton.Box box = kioskFloatingButton.getConfigModel().box;
            if (box != null) {
                addFloatingButtonBox(box, kioskFloatingButton.getConfigModel().type.name,
                        new BaseKioskFlashBannerActivity.FloatingButtonBoxCallback() {
                    @Override
                    public void onShow(DBKioskFloatingButton.Type type) {
                        if (type == DBKioskFloatingButton.Type.PRINT_STATUS) {
                            ArrayList<FloatingButtonCallback> listCallbacks = getFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS);
                            if (listCallbacks != null && !listCallbacks.isEmpty()) {
                                for (FloatingButtonCallback callback : listCallbacks) {
                                    callback.hide();
                                }
                            }
                        }
                    }

                    @Override
                    public void onClose(DBKioskFloatingButton.Type type) {
                        ArrayList<FloatingButtonCallback> listCallbacks = getFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS);
                        if (listCallbacks != null && !listCallbacks.isEmpty()) {
                            for (FloatingButtonCallback callback : listCallbacks) {
                                callback.show();
                            }
                        }

                        unRegisterFloatingButtonBoxCallback(this);
                    }
                });
            }

            PrintStatusFragment fragment = PrintStatusFragment.newInstance(catalogId);
            replaceFragment(R.id.tag_floating_button_box, fragment, getString(R.string.tag_frag_floating_button_box));
            notifyFloatingButtonCallbacks(DBKioskFloatingButton.Type.PRINT_STATUS, -1);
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
    protected boolean onIdleShowHomeScreen() {
        super.onIdleShowHomeScreen();

        if(userInteracted) {
            onHomeClick();
        }

        return true;
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    @Override
    public void openMap(int mapId) {
        isKioskFlashBanner = true;
        showMaps(mapId, -1, true);
    }

    @Override
    public void openMapFacility(int mapId, int mapFacilityId) {
        isKioskFlashBanner = true;
        openMapFacility(mapId, mapFacilityId, true, false, false);
    }

    /**
     * Stores the facility as the pending action for doAction, then opens the map with no facility
     * id of its own, so the facility is applied when MapsFragment calls doAction. It reports
     * success in every case.
     */
    private boolean openMapFacility(int mapId, int mapFacilityId, boolean logEvent,
                                    boolean isAddFragment, boolean isHomeScreen) {
        floatingButtonAction = DBKioskFloatingButton.Type.MAP_FACILITY;
        floatingButtonBundle = new Bundle();
        floatingButtonBundle.putInt("map_id", mapId);
        floatingButtonBundle.putInt("map_facility_id", mapFacilityId);

        showMaps(isAddFragment, isHomeScreen, mapId, -1, logEvent, DBKioskFloatingButton.Type.MAP_FACILITY, mapFacilityId);
        return true;
    }

    @Override
    public void openCart(Bundle bundle, boolean isRFIDScanner) {
        if (bundle != null) {
            boolean getRFIDScanner = bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
            boolean getBarcodeScanner = bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);
            if (getRFIDScanner || getBarcodeScanner) {
                // need to refresh in the same screen
                ContentFragment fragment = getContentFragment();
                if (fragment instanceof CartFragment) {
                    CartFragment cartFragment = (CartFragment) fragment;
                    if (getRFIDScanner) {
                        cartFragment.setRfidScanner(true);
                        cartFragment.setScanComplete(false);
                        cartFragment.configViewScanning();
                        cartFragment.scanItems();
                    } else if (getBarcodeScanner) {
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
        showCart(bundle != null ? bundle : new Bundle(), isRFIDScanner);
    }

    @Override
    public void setFragmentAlive(boolean isAlive) {
        isFragmentAlive = isAlive;
    }

    @Override
    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    @Override
    public int getKioskCategoryId() {
        return kioskCategoryId;
    }

    @Override
    public void onCartTableInsert(int id) {
        // Each cart table change, whatever the row id, refreshes floating button visibility, for
        // example the cart button.
        updateFloatingButtonVisibility();
    }

    @Override
    public void onCartTableUpdate(int id) {
        updateFloatingButtonVisibility();
    }

    @Override
    public void onCartTableRemove(int id) {
        updateFloatingButtonVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        DatabaseClient.unRegisterCartChangeListener(this);
    }

    @Override
    public void setDescendantFocusability(int descendantFocusability) {
        // Focusability is set on the root layout, so it applies to all views inside the activity's
        // layout.
        if(vgRoot != null) {
            vgRoot.setDescendantFocusability(descendantFocusability);
        }
    }
}
