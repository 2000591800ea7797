/*
 * Runs the theme's catalog screen: one content container whose fragment is swapped according to
 * what the user picks, starting on the map list. Callbacks from fragments and list dialogs for
 * categories, products, videos, forms, scripts, resources, map points and facility points look the
 * record up again through DatabaseClient and choose a content fragment; a record no longer in the
 * database leads to a deleted-content screen. Every content fragment is committed under one shared
 * tag, which getContentFragment uses to find the current one. Selections push the new fragment
 * onto the back stack, while the map list replaces the content after clearing the stack. Dialogs
 * also share one tag, and each new dialog first removes any open one.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.theme.theme10.dialog.FacilityPointInfoDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.dialog.KioskPinDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.dialog.MapListDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.dialog.MapPointListDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.dialog.ProductInfoDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.ContentErrorFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.MapsFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.util.List;

public class CatalogActivity extends BaseThemeActivity
        implements
        ContentFragmentCallback,
        ListDialogCallback,
        TakeMeThereCallback,
        ProductInfoCallback {

    private static final String LOG_CLASS = "Theme10-CatalogActivity";
    /**
     * Set by openProduct and openCategory just before they navigate; replaceContentFragment reads
     * it to skip updateListAdapter for that one navigation and then resets it. If the looked-up
     * record is missing, no replacement happens, so the flag stays set until the next navigation.
     */
    private boolean isKioskFlashBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.theme10_catalog, BaseActivity.TAG.NO_ACTION_BAR);
        // With ADJUST_NOTHING the window is neither resized nor panned when the soft keyboard
        // opens, so the layout stays fixed under it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * readIntent, findView, setListener, handleQuery, updateUI and onCompleteContentLoading do
     * nothing here; what the screen shows is decided in configView and the selection callbacks.
     */
    @Override
    public void readIntent() {
    }

    @Override
    public void findView() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void handleQuery(final String query) {
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
    }

    @Override
    public void configData() {
        super.configData();
        // Reads catalog, so it must run after super.configData().
        mPageTitle = catalog.title;
    }

    @Override
    public void configView() {
        // Only an empty container is filled with the map list; a content fragment already present,
        // for example one the fragment manager restored, is left as it is.
        if (getContentFragment() == null) {
            showMapsFragment();
        }
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onCompleteContentLoading() {
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Common
    protected BaseFragment getBaseFragment(String tag) {
        Fragment fragment = getFragment(tag);
        // Returns null both when nothing has the tag and when the tagged fragment is not a
        // BaseFragment.
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Content Fragment
    protected BaseFragment getContentFragment() {
        // All content fragments use this tag. Pushed fragments are added on top of earlier ones,
        // so several can share it while stacked.
        return getBaseFragment(getString(R.string.tag_frag_content));
    }

    /**
     * With addToBackStack the new fragment is added above the current one, which Back then
     * restores. Without it the stack is cleared and the container replaced, so the new fragment
     * becomes the root.
     */
    private void replaceContentFragment(ContentFragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            addFragmentInBackStack(R.id.container_content, fragment, getString(R.string.tag_frag_content));
        } else {
            // Clearing first keeps Back from revealing older stacked fragments over the new root.
            clearBackStack();
            replaceFragment(R.id.container_content, fragment, getString(R.string.tag_frag_content));
        }

        // Refreshes the flash banner list on every content change, except the one triggered from
        // the flash banner itself through openProduct or openCategory.
        if (!isKioskFlashBanner) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }
        isKioskFlashBanner = false;
    }

    @Override
    public void showHome() {
        showMapsFragment();
    }

    /**
     * Display Map List
     */
    private void showMapsFragment() {
        // Permission is checked before data: without MAP permission the permission error shows
        // even when maps exist. With permission, a catalog without maps shows the no-maps error.
        // Either way the map list or error becomes the root with an empty back stack.
        if (hasPermissions(permissions, VirtuBoxPermission.MAP)) {

            if (DatabaseClient.catalogHasMaps(mContext, catalogId)) {
                replaceContentFragment(MapsFragment.newInstance(catalogId), false);

            } else {
                replaceContentFragment(
                        ContentErrorFragment.newInstance(
                                catalogId,
                                LocalizeStringUtils.getString(mContext, R.string.err_kiosk_has_no_maps)), false);
            }

        } else {
            replaceContentFragment(
                    ContentErrorFragment.newInstance(
                            catalogId,
                            LocalizeStringUtils.getString(mContext, R.string.err_map_permission_missing)), false);
        }
    }

    /**
     * Show Map List
     *
     * @param map map to select
     */
    @Override
    public void showMapListDialog(DBMapModel map) {
        // This and the two dialogs below go through showDialogFragment, so each one closes
        // whichever dialog was open before it.
        showDialogFragment(MapListDialog.newInstance(catalogId, map.id));
    }

    /**
     * Show Map Point List
     *
     * @param mapId      map id
     * @param mapPointId selected map pin id
     */
    @Override
    public void showMapPinListDialog(int mapId, int mapPointId) {
        showDialogFragment(MapPointListDialog.newInstance(catalogId, mapId, mapPointId));
    }

    /**
     * Show PIN
     */
    @Override
    public void showKioskPinDialog() {
        showDialogFragment(KioskPinDialog.newInstance(catalogId));
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Product Dialog
    @Override
    public void showProductDialog(DBProductModel product) {
        // A null catalogConfig skips the switch and shows the info dialog. TAKE_ME_THERE navigates
        // only when showTakeMeThere allows the product's map point, otherwise falls back to the
        // dialog. INFO opens the product content directly. MINI_INFO shows the dialog. Any other
        // type shows nothing.
        if (catalogConfig != null) {
            switch (catalogConfig.mapPointTouchActionType) {
                case TAKE_ME_THERE:
                    if (showTakeMeThere(product.map_point_id)) {
                        // Passes only the product id; facility and facility point ids are 0, and
                        // the single map point is the product's.
                        showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
                        return;
                    }
                    break;
                case INFO:
                    selectProduct(product);
                    return;
                case MINI_INFO:
                    break;
                default:
                    return;
            }
        }
        showDialogFragment(ProductInfoDialog.newInstance(catalogId, product.id));
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Facility Point Dialog
    @Override
    public void showFacilityPointDialog(DBMapFacilityPointModel mapFacilityPoint) {
        // Unlike products, no catalog config is consulted: navigation is used whenever
        // showTakeMeThere allows it, otherwise the facility point info dialog appears.
        if (showTakeMeThere(mapFacilityPoint.map_point_id)) {
            showNavigation(0, 0, mapFacilityPoint.id, new int[]{mapFacilityPoint.map_point_id});
            return;
        }
        showDialogFragment(FacilityPointInfoDialog.newInstance(catalogId, mapFacilityPoint.id));
    }

    @Override
    public void selectCategory(DBCategoryModel category) {
        // The category is read again by id, so one removed from the database since it was listed
        // opens the deleted-content screen instead.
        DBCategoryModel cat = DatabaseClient.getCategory(mContext, category.id);
        if (cat == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }

        boolean isEmpty = DatabaseClient.isEmptyCategory(mContext, category, false);

        // A category that isEmptyCategory reports as empty opens a BannerFragment instead of the
        // category list.
        if (isEmpty) {
            replaceContentFragment(BannerFragment.newInstance(catalogId, category.id, true), true);
        } else {
            replaceContentFragment(CategoryFragment.newInstance(catalogId, category.id), true);
        }
    }

    @Override
    public void selectProduct(DBProductModel product) {
        // Closes any open dialog first, because this is also reached from a dialog selection
        // through showProductDialog in INFO mode.
        removeDialogFragment();

        int productId = product.id;
        DBProductModel prod = DatabaseClient.getProduct(mContext, productId);
        if (prod == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }

        boolean isProductFragmentToOpen = true;
        boolean isShowBanner = true;

        // The mode picks a direct-content opener to try. Each opener returns true only when it
        // replaced the content, so a false result leaves isProductFragmentToOpen true and
        // ProductFragment opens as the fallback. For example, a VIDEO product without VIDEO
        // permission gets ProductFragment with its banner.
        ProductMode mode = ProductMode.getProductMode(product.mode);

        switch (mode) {
            case BANNERS:
            case IMAGES:
            case GALLERY:
                isProductFragmentToOpen = !openGallery(product, true);
                break;
            case VIDEO:
                isProductFragmentToOpen = !openVideo(productId, true);
                break;
            case SCRIPT:
                isProductFragmentToOpen = !openScript(product, true);
                break;
            case FORM:
                isProductFragmentToOpen = !openForm(productId, true);
                break;
            case RESOURCE:
                isProductFragmentToOpen = !openResource(productId, true);
                break;
            // NO_BANNER falls through to default: ProductFragment still opens, only with the
            // banner hidden.
            case NO_BANNER:
                isShowBanner = false;
            default:
                break;
        }

        if (isProductFragmentToOpen) {
            replaceContentFragment(
                    ProductFragment.newInstance(catalogId, product.id, isShowBanner), true);
        }
    }

    /**
     * Needs FORM permission and a first form on the product; otherwise returns false and nothing
     * is changed.
     */
    private boolean openForm(int productId, boolean isProductContentClick) {
        if (hasPermissions(permissions, VirtuBoxPermission.FORM)) {
            DBFormModel firstForm = DatabaseClient.getProductFirstForm(mContext, productId);
            if (firstForm != null) {
                replaceContentFragment(
                        FormFragment.newInstance(catalogId, productId, firstForm.id),
                        isProductContentClick);
                return true;
            }
        }
        return false;
    }

    private boolean openVideo(int productId, boolean isProductContentClick) {
        if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            List<DBVideoModel> videos = DatabaseClient.getProductVideos(
                    mContext,
                    productId);

            DBVideoModel do_video = null;
            // Null entries are skipped; the first video that VideoHelper finds locally stops the
            // scan. The fragment below is opened with video id 0.
            for (DBVideoModel video : videos) {
                if (video != null &&
                        VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId) != null) {
                    do_video = video;
                    break;
                }
            }

            if (do_video != null) {
                replaceContentFragment(
                        VideoFragment.newInstance(catalogId, productId, 0),
                        isProductContentClick);
                return true;
            }
        }
        return false;
    }

    private boolean openResource(int productId, boolean isProductContentClick) {
        // Needs RESOURCE permission and a first resource, which opens in a WebViewFragment.
        if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
            DBResourceModel resource = DatabaseClient.getFirstResource(mContext, productId);
            if (resource != null) {
                replaceContentFragment(
                        WebViewFragment.newInstance(catalogId, productId, resource.id),
                        isProductContentClick);
                return true;
            }
        }
        return false;
    }

    /**
     * @param product product model
     * @return is direct open Gallery Fragment
     */
    private boolean openGallery(DBProductModel product, boolean isProductContentClick) {
        int productId = product.id;
        boolean openFullScreen;

        boolean hasProductBanners = DatabaseClient.hasProductBanners(
                mContext, productId);

        boolean hasProductImages = DatabaseClient.hasProductImages(
                mContext, productId);

        // Opens the banner screen when any image source exists: product banners, product images, a
        // product logo or a catalog logo. For example, a product with no banners or images still
        // opens it if the catalog has a logo. No permission is checked.
        if (hasProductBanners || hasProductImages || product.hasLogo() || catalog.hasLogo()) {
            openFullScreen = true;
        } else {
            openFullScreen = false;
        }

        if (openFullScreen) {
            replaceContentFragment(
                    BannerFragment.newInstance(catalogId, product.id, false),
                    isProductContentClick);
            return true;
        }

        return false;
    }

    private boolean openScript(DBProductModel product, boolean isProductContentClick) {
        int productId = product.id;

        DBScriptModel script = DatabaseClient.getProductFirstScript(mContext, productId);

        // Opens only when the product has a first script and its code is non-empty. No permission
        // is checked.
        if (script != null &&
                !TextUtils.isEmpty(script.code)) {
            replaceContentFragment(
                    ScriptFragment.newInstance(catalogId, product.id, script.id),
                    isProductContentClick);
            return true;
        }
        return false;
    }

    @Override
    public void selectVideo(DBProductModel product, DBVideoModel video) {
        // Re-reads the product so one deleted since it was listed opens the deleted-content
        // screen; otherwise the given video is pushed onto the back stack. selectForm,
        // selectScript and the public openResource follow the same pattern.
        DBProductModel p = DatabaseClient.getProduct(mContext, product.id);
        if (p == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }
        replaceContentFragment(VideoFragment.newInstance(catalogId, product.id, video.id), true);
    }

    @Override
    public void selectForm(DBProductModel product, DBFormModel form) {
        DBProductModel p = DatabaseClient.getProduct(mContext, product.id);
        if (p == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }
        replaceContentFragment(FormFragment.newInstance(catalogId, product.id, form.id), true);
    }

    @Override
    public void selectScript(DBProductModel product, DBScriptModel script) {
        DBProductModel p = DatabaseClient.getProduct(mContext, product.id);
        if (p == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }
        replaceContentFragment(ScriptFragment.newInstance(catalogId, product.id, script.id), true);
    }

    @Override
    public void openResource(DBProductModel product, DBResourceModel resource) {
        // Unlike the private openResource, this opens the given resource directly with no
        // permission check.
        DBProductModel p = DatabaseClient.getProduct(mContext, product.id);
        if (p == null) {
            replaceContentFragment(DeletedContentFragment.newInstance(catalogId), true);
            return;
        }
        replaceContentFragment(WebViewFragment.newInstance(catalogId, product.id, resource.id), true);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Map Navigation
    @Override
    public boolean showTakeMeThere(int mapPointId) {
        // Delegates to the base class check using this activity's permissions.
        return showTakeMeThere(permissions, mapPointId);
    }

    @Override
    public void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds) {
        // Closes the dialog this is usually reached from, then pushes the route screen so Back
        // returns to the previous content.
        removeDialogFragment();
        replaceContentFragment(
                MapNavigationFragment.newInstance(catalogId, productId, facilityId, facilityPointId, mapPointIds),
                true);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Dialog Fragment
    private void showDialogFragment(DialogFragment dialogFragment) {
        // Removing first keeps at most one dialog under the shared tag; show commits the
        // transaction it is given.
        removeDialogFragment();
        String content = getResources().getString(R.string.tag_dialog);
        dialogFragment.show(this.getSupportFragmentManager().beginTransaction(), content);
    }

    private void removeDialogFragment() {
        String content = getResources().getString(R.string.tag_dialog);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(content);
        if (prev != null) {
            ft.remove(prev);
        }
        // Commits even after the activity state was saved, accepting that the removal may not
        // survive a restore. It also commits when there was nothing to remove.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDialogListItemSelect(Object clickItem) {
        // The open list dialog is dismissed before dispatching on the item type. A selected map is
        // forwarded only when the current content is the MapsFragment; otherwise the selection is
        // ignored.
        removeDialogFragment();
        if (clickItem instanceof KioskPinModel) {
            showKioskPinDialog();
        } else if (clickItem instanceof DBProductModel) {
            showProductDialog((DBProductModel) clickItem);
        } else if (clickItem instanceof DBMapFacilityPointModel) {
            showFacilityPointDialog((DBMapFacilityPointModel) clickItem);
        } else if (clickItem instanceof DBMapModel) {
            DBMapModel map = (DBMapModel) clickItem;
            BaseFragment fragment = getContentFragment();
            if (fragment instanceof MapsFragment) {
                MapsFragment mapsFragment = (MapsFragment) fragment;
                mapsFragment.selectMap(map);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Back Navigation
    @Override
    public void onBackPressed() {
        // Pops one content fragment while the stack has entries; with an empty stack the default
        // handling runs.
        if (isShowBack()) {
            popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isShowBack() {
        FragmentManager fm = getSupportFragmentManager();
        int fragmentCount = fm.getBackStackEntryCount();
        return fragmentCount > 0;
    }

    @Override
    public void onFragmentBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int fragmentCount = fm.getBackStackEntryCount();

        // After a completed auto-sync, leaving the last pushed fragment tears down the dialog,
        // stack and content, then relaunches the catalog instead of returning to the screen
        // underneath. For example, with one product pushed above the map list the catalog
        // restarts; with two pushed, Back just pops one.
        if (isCompleteAutoSyncCatalog && fragmentCount == 1) {
            removeDialogFragment();
            clearBackStack();
            removeFragment(getString(R.string.tag_frag_content));
            refreshCatalog();
        } else {
            onBackPressed();
        }
    }

    /**
     * clear backstack
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues the pop, so the count stays at its starting value during the
        // loop; N entries queue exactly N pops.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    protected Fragment addFragmentInBackStack(
            @IdRes int containerResId,
            Fragment fragment,
            String tag) {

        // A null fragment commits nothing and returns null.
        if (fragment == null) {
            return null;
        }

        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();


        // add rather than replace keeps the previous fragment in the container beneath, so popping
        // this unnamed entry shows it again unchanged.
        fragmentTransaction.add(containerResId, fragment, tag);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();

        return fragment;
    }

    protected void popBackStack() {
        // Restores the system UI visibility and hides the soft keyboard before popping.
        setSystemUiVisibility();
        hideSoftKey();
        getSupportFragmentManager().popBackStack();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Inactivity
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch reaching the activity is also passed to the current content fragment;
        // nothing is forwarded when there is none.
        BaseFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.onUserInteraction();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Sync
    @Override
    public void launchSplashActivity() {
        IntentUtils.launchSplash(mContext);
    }

    @Override
    public void openProduct(int productId) {
        isKioskFlashBanner = true;
        // The product is looked up by id; an unknown id does nothing.
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if (product != null) {
            selectProduct(product);
        }
    }

    @Override
    public void openCategory(int categoryId) {
        isKioskFlashBanner = true;
        // The category is looked up by id; an unknown id does nothing.
        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryId);
        if (category != null) {
            selectCategory(category);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Floating button
    @Override
    public void onClickLogo(FloatingButtonCallback floatingButtonCallback) {
        // Delegates to the base activity without change, as do openHome, openSearch, openMap and
        // openCart below.
        super.onClickLogo(floatingButtonCallback);
    }

    @Override
    public void openHome() {
        super.openHome();
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    @Override
    public void openMap() {
        super.openMap();
    }

    @Override
    public void openCart() {
        super.openCart();
    }
}
