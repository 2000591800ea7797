/*
 * Runs the catalog screen by keeping one content fragment, under the content tag in
 * container_content, and swapping it as the user picks maps, categories, products, videos, forms,
 * scripts, resources or navigation. Changes made with fromHistory true are stacked on the back
 * stack. The others clear the stack and become the new root. Each select method reads the product
 * or category from DatabaseClient again and shows DeletedContentFragment when the record is gone.
 * Dialogs share one dialog tag, and each show or navigation first removes the dialog under it.
 * After an auto sync has completed, a fragment back press with exactly one stacked entry tears the
 * content down and calls refreshCatalog.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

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
import com.telmelix.android.kiosk.ui.theme.theme9.dialog.FacilityPointInfoDialog;
import com.telmelix.android.kiosk.ui.theme.theme9.dialog.KioskPinDialog;
import com.telmelix.android.kiosk.ui.theme.theme9.dialog.MapListDialog;
import com.telmelix.android.kiosk.ui.theme.theme9.dialog.MapPointListDialog;
import com.telmelix.android.kiosk.ui.theme.theme9.dialog.ProductInfoDialog;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.ContentErrorFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.MapsFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.util.List;

public class CatalogActivity extends BaseThemeActivity implements
        ContentFragmentCallback, ListDialogCallback, TakeMeThereCallback, ProductInfoCallback {
    private static final String LOG_CLASS = "Theme9-CatalogActivity";

    /**
     * Set to true by openProduct and openCategory before they navigate. replaceContentFragment
     * reads it to skip KioskFlashBannerItemAdapter.updateListAdapter for that one content change,
     * then always resets it to false.
     */
    private boolean isKioskFlashBanner;

    // Activity Override Method
    //<editor-fold defaultstate="collapsed" desc="Activity Override Method">
    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate( bundle );
        setupActivity( LOG_CLASS, R.layout.theme9_catalog, BaseActivity.TAG.NO_ACTION_BAR );
        // With SOFT_INPUT_ADJUST_NOTHING the window is neither resized nor panned when the soft
        // keyboard opens, so the kiosk layout keeps its place.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
    }

    @Override
    public void configData() {
        super.configData();
        // This is read after super.configData() has run, so the title comes from catalog as it
        // stands after the base configuration.
        mPageTitle = catalog.title;
    }

    @Override
    public void configView() {
        // The maps screen is shown only when nothing is found under the content tag. A content
        // fragment already held by the FragmentManager is therefore kept rather than replaced.
        if ( getContentFragment() == null ) {
            showMapsFragment();
        }
    }
    //</editor-fold>

    // Fragment Action
    //<editor-fold defaultstate="collapsed" desc="Fragment Action">
    protected BaseFragment getBaseFragment( String tag ) {
        // This returns null when no fragment has the tag or when it is not a BaseFragment, so
        // callers must check for null.
        Fragment fragment = getFragment( tag );
        if ( fragment != null && fragment instanceof BaseFragment ) {
            return ( BaseFragment ) fragment;
        }
        return null;
    }

    protected BaseFragment getContentFragment() {
        return getBaseFragment( getString( R.string.tag_frag_content ) );
    }

    private void replaceContentFragment( ContentFragment fragment, boolean fromHistory ) {
        // History changes add the fragment on top of the current one and push a back stack entry,
        // so back returns to the previous content. Other changes drop all entries and replace the
        // container, making the fragment the root. For example, maps, then a category, then a
        // product gives two entries, and showHome clears both.
        if ( fromHistory ) {
            addFragmentInBackStack( R.id.container_content, fragment, getString( R.string.tag_frag_content ) );
        } else {
            clearBackStack();
            replaceFragment( R.id.container_content, fragment, getString( R.string.tag_frag_content ) );
        }
        if ( !isKioskFlashBanner ) {
            KioskFlashBannerItemAdapter.updateListAdapter();
        }
        isKioskFlashBanner = false;
    }
    //</editor-fold>

    // Open/Display Content
    //<editor-fold defaultstate="collapsed" desc="Open/Display Content">
    @Override
    public void showHome() {
        showMapsFragment();
    }

    private void showMapsFragment() {
        // There are three outcomes. Without MAP permission an error screen is shown. With the
        // permission but no maps, a different error is shown. Otherwise MapsFragment is shown.
        // Each one is a root change with fromHistory false.
        if ( hasPermissions( permissions, VirtuBoxPermission.MAP ) ) {
            if ( DatabaseClient.catalogHasMaps( mContext, catalogId ) ) {
                replaceContentFragment( MapsFragment.newInstance( catalogId ), false );
            } else {
                replaceContentFragment( ContentErrorFragment.newInstance( catalogId,
                        LocalizeStringUtils.getString( mContext, R.string.err_kiosk_has_no_maps ) ), false );
            }
        } else {
            replaceContentFragment( ContentErrorFragment.newInstance( catalogId,
                    LocalizeStringUtils.getString( mContext, R.string.err_map_permission_missing ) ), false );
        }
    }

    @Override
    public void showMapListDialog( DBMapModel selectedInitialMap ) {
        showDialogFragment( MapListDialog.newInstance( catalogId, selectedInitialMap.id ) );
    }

    @Override
    public void showMapPinListDialog( int mapId, int mapPointId ) {
        showDialogFragment( MapPointListDialog.newInstance( catalogId, mapId, mapPointId ) );
    }

    @Override
    public void showKioskPinDialog() {
        showDialogFragment( KioskPinDialog.newInstance( catalogId ) );
    }

    @Override
    public void showProductDialog( DBProductModel product ) {
        if ( catalogConfig != null ) {
            // INFO opens the full product content through selectProduct. MINI_INFO falls through
            // to ProductInfoDialog. TAKE_ME_THERE navigates when showTakeMeThere allows it and
            // otherwise also falls through to the dialog. Any other action type shows nothing. A
            // null catalogConfig always gets the dialog.
            switch ( catalogConfig.mapPointTouchActionType ) {
                case INFO:
                    selectProduct( product );
                    return;
                case MINI_INFO:
                    break;
                case TAKE_ME_THERE:
                    if ( showTakeMeThere( product.map_point_id ) ) {
                        // Navigation gets the product id with facility and facility point ids of
                        // 0, and a one-element array holding the product's map point.
                        showNavigation( product.id, 0, 0, new int[]{ product.map_point_id } );
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        showDialogFragment( ProductInfoDialog.newInstance( catalogId, product.id ) );
    }

    @Override
    public void showFacilityPointDialog( DBMapFacilityPointModel facilityPoint ) {
        // Unlike products, facility points ignore catalogConfig. The choice depends only on
        // showTakeMeThere for the point's map point.
        if ( showTakeMeThere( facilityPoint.map_point_id ) ) {
            showNavigation( 0, 0, facilityPoint.id, new int[]{ facilityPoint.map_point_id } );
        } else {
            showDialogFragment( FacilityPointInfoDialog.newInstance( catalogId, facilityPoint.id ) );
        }
    }

    @Override
    public void selectCategory( DBCategoryModel category ) {
        // The checks run in order: a missing category gives DeletedContentFragment, an empty one
        // (isEmptyCategory with false) gives BannerFragment with true, and anything else gives
        // CategoryFragment. All three are pushed onto the back stack.
        if ( DatabaseClient.getCategory( mContext, category.id ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), true );
        } else if ( DatabaseClient.isEmptyCategory( mContext, category, false ) ) {
            replaceContentFragment( BannerFragment.newInstance( catalogId, category.id, true ), true );
        } else {
            replaceContentFragment( CategoryFragment.newInstance( catalogId, category.id ), true );
        }
    }

    @Override
    public void selectProduct( DBProductModel product ) {
        // Each open helper returns true once it has placed a fragment, and the result is negated
        // into showProductDetail. For example, a VIDEO product whose videos have no file found by
        // VideoHelper makes openVideo return false, so ProductFragment is shown instead.
        boolean showProductDetail = true;
        boolean fromHistory = true;

        // This closes any info or list dialog so it does not stay over the content the product
        // opens.
        removeDialogFragment();
        int productId = product.id;
        if ( DatabaseClient.getProduct( mContext, productId ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), fromHistory );
        } else {
            // Mode values not listed here, like NO_BANNER, leave showProductDetail true and end in
            // ProductFragment.
            ProductMode mode = ProductMode.getProductMode( product.mode );
            switch ( mode ) {
                case SCRIPT:
                    showProductDetail = !openScript( product, fromHistory );
                    break;
                case BANNERS:
                case IMAGES:
                case GALLERY:
                    showProductDetail = !openGallery( product, fromHistory );
                    break;
                case VIDEO:
                    showProductDetail = !openVideo( productId, fromHistory );
                    break;
                case FORM:
                    showProductDetail = !openForm( productId, fromHistory );
                    break;
                case RESOURCE:
                    showProductDetail = !openResource( productId, fromHistory );
                    break;
                case NO_BANNER:
                    break;
            }

            if ( showProductDetail ) {
                // The third argument is true for every mode except NO_BANNER.
                replaceContentFragment( ProductFragment.newInstance( catalogId, product.id,
                        !mode.equals( ProductMode.NO_BANNER ) ), fromHistory );
            }
        }
    }

    private boolean openForm( int productId, boolean fromHistory ) {
        // Needs FORM permission and a first form for the product. Otherwise the product falls back
        // to ProductFragment.
        if ( hasPermissions( permissions, VirtuBoxPermission.FORM ) ) {
            DBFormModel form = DatabaseClient.getProductFirstForm( mContext, productId );
            if ( form != null ) {
                replaceContentFragment( FormFragment.newInstance( catalogId, productId, form.id ), fromHistory );
                return true;
            }
        }
        return false;
    }

    private boolean openVideo( int productId, boolean fromHistory ) {
        if ( hasPermissions( permissions, VirtuBoxPermission.VIDEO ) ) {
            List<DBVideoModel> videos = DatabaseClient.getProductVideos( mContext, productId );
            DBVideoModel videoToShow = null;
            // This stops at the first non-null video for which getVideoIfExist returns a value.
            // The match only decides whether VideoFragment is used: the fragment receives 0 as the
            // video id, not videoToShow.id.
            for ( DBVideoModel video : videos ) {
                if ( video != null &&
                        VideoHelper.getInstance( mContext )
                                .getVideoIfExist( video, catalogId ) != null ) {
                    videoToShow = video;
                    break;
                }
            }

            if ( videoToShow != null ) {
                replaceContentFragment( VideoFragment.newInstance( catalogId, productId,
                        0 ), fromHistory );
                return true;
            }
        }
        return false;
    }

    private boolean openResource( int productId, boolean fromHistory ) {
        if ( hasPermissions( permissions, VirtuBoxPermission.RESOURCE ) ) {
            // This private overload picks the product's first resource and requires RESOURCE
            // permission. The public openResource below takes a resource chosen by the caller.
            DBResourceModel resource = DatabaseClient.getFirstResource( mContext, productId );
            if ( resource != null ) {
                replaceContentFragment( WebViewFragment.newInstance( catalogId, productId,
                        resource.id ), fromHistory );
                return true;
            }
        }
        return false;
    }

    private boolean openGallery( DBProductModel product, boolean fromHistory ) {
        int productId = product.id;
        // Any one of product banners, product images, a product logo or a catalog logo is enough
        // for BannerFragment with false. No permission is checked here.
        boolean hasProductBanners = DatabaseClient.hasProductBanners( mContext, productId );
        boolean hasProductImages = DatabaseClient.hasProductImages( mContext, productId );
        if ( hasProductBanners ||
                hasProductImages ||
                product.hasLogo() ||
                catalog.hasLogo() ) {
            replaceContentFragment( BannerFragment.newInstance( catalogId, product.id, false ), fromHistory );
            return true;
        }
        return false;
    }

    private boolean openScript( DBProductModel product, boolean fromHistory ) {
        int productId = product.id;
        DBScriptModel script = DatabaseClient.getProductFirstScript( mContext, productId );
        // A script that exists but has empty code counts as absent, so the product falls back to
        // ProductFragment.
        if ( script != null && !TextUtils.isEmpty( script.code ) ) {
            replaceContentFragment( ScriptFragment.newInstance( catalogId, product.id, script.id ), fromHistory );
            return true;
        }
        return false;
    }

    @Override
    public void selectVideo( DBProductModel product, DBVideoModel video ) {
        boolean fromHistory = true;
        // The product is read again to catch one deleted after the caller got it. Only the product
        // is checked, not the video.
        if ( DatabaseClient.getProduct( mContext, product.id ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), fromHistory );
        } else {
            replaceContentFragment( VideoFragment.newInstance( catalogId, product.id, video.id ), fromHistory );
        }
    }

    @Override
    public void selectForm( DBProductModel product, DBFormModel form ) {
        boolean fromHistory = true;
        // The same deleted-product check as selectVideo, then FormFragment for the given form
        // rather than the product's first form.
        if ( DatabaseClient.getProduct( mContext, product.id ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), fromHistory );
        } else {
            replaceContentFragment( FormFragment.newInstance( catalogId, product.id, form.id ), fromHistory );
        }
    }

    @Override
    public void selectScript( DBProductModel product, DBScriptModel script ) {
        boolean fromHistory = true;
        // The same check again, then ScriptFragment for the given script. Its code is not checked
        // for emptiness, unlike openScript.
        if ( DatabaseClient.getProduct( mContext, product.id ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), fromHistory );
        } else {
            replaceContentFragment( ScriptFragment.newInstance( catalogId, product.id, script.id ), fromHistory );
        }
    }

    @Override
    public void openResource( DBProductModel product, DBResourceModel resource ) {
        boolean fromHistory = true;
        // The same check, then WebViewFragment for the resource the caller passed, with no
        // RESOURCE permission check.
        if ( DatabaseClient.getProduct( mContext, product.id ) == null ) {
            replaceContentFragment( DeletedContentFragment.newInstance( catalogId ), fromHistory );
        } else {
            replaceContentFragment( WebViewFragment.newInstance( catalogId, product.id, resource.id ), fromHistory );
        }
    }

    @Override
    public boolean showTakeMeThere( int mapPointId ) {
        // This delegates to the base overload with this activity's permissions.
        return showTakeMeThere( permissions, mapPointId );
    }

    @Override
    public void showNavigation( int productId, int facilityId, int facilityPointId, int[] mapPointId ) {
        // Without this the product or facility dialog that asked for navigation would stay shown
        // over MapNavigationFragment.
        removeDialogFragment();// must be remove dialog fragment.

        replaceContentFragment( MapNavigationFragment.newInstance( catalogId, productId,
                facilityId, facilityPointId, mapPointId ), true );
    }
    //</editor-fold>

    // Fragment method
    //<editor-fold defaultstate="collapsed" desc="Fragment method">
    private void showDialogFragment( DialogFragment dialog ) {
        // The old dialog under the shared tag is removed first. DialogFragment.show with a
        // transaction commits that transaction itself.
        removeDialogFragment();
        String tag = getResources().getString( R.string.tag_dialog );
        dialog.show( getSupportFragmentManager().beginTransaction(), tag );
    }

    private void removeDialogFragment() {
        // This commits even when no fragment has the tag. commitAllowingStateLoss avoids an
        // exception if it runs after the state was saved.
        String tag = getResources().getString( R.string.tag_dialog );
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag( tag );
        if ( fragment != null ) {
            transaction.remove( fragment );
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDialogListItemSelect( Object object ) {
        // The list dialog is closed before dispatching on the item type. Types not matched here
        // are ignored after the dialog closes.
        removeDialogFragment();

        if ( object instanceof KioskPinModel ) {
            // A pin item reopens the kiosk pin dialog for the catalog and does not use the
            // selected pin.
            showKioskPinDialog();
        } else if ( object instanceof DBProductModel ) {
            showProductDialog( ( DBProductModel ) object );
        } else if ( object instanceof DBMapFacilityPointModel ) {
            showFacilityPointDialog( ( DBMapFacilityPointModel ) object );
        } else if ( object instanceof DBMapModel ) {
            // A map choice reaches the content only when it is a MapsFragment. Otherwise the
            // choice is dropped.
            DBMapModel map = ( DBMapModel ) object;
            BaseFragment baseFragment = getContentFragment();
            if ( baseFragment instanceof MapsFragment ) {
                MapsFragment mapsFragment = ( MapsFragment ) baseFragment;
                mapsFragment.selectMap( map );
            }
        }
    }
    //</editor-fold>

    // Activity Lifecycle Method
    //<editor-fold defaultstate="collapsed" desc="Activity Lifecycle Method">
    @Override
    public void onBackPressed() {
        // Back pops one content entry while any exist and only falls back to the default behaviour
        // at the root.
        if ( isShowBack() ) {
            popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isShowBack() {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        return backStack > 0;
    }

    @Override
    public void onFragmentBackPressed() {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        // One entry means the next back press would return to the root. After a completed sync the
        // activity instead removes the dialog, clears the stack and removes the content, and
        // refreshCatalog then calls launchCatalog and resets the flag. With two entries it just
        // pops one, as usual.
        if ( isCompleteAutoSyncCatalog && backStack == 1 ) {
            removeDialogFragment();
            clearBackStack();
            removeFragment( getString( R.string.tag_frag_content ) );

            refreshCatalog();
        } else {
            onBackPressed();
        }
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack only enqueues a pop, so the count read in the condition does not drop
        // during the loop. Three entries queue three pops.
        for ( int index = 0; index < manager.getBackStackEntryCount(); index++ ) {
            manager.popBackStack();
        }
    }

    protected Fragment addFragmentInBackStack( int viewId, Fragment fragment, String tag ) {
        // A null fragment commits nothing and returns null.
        if ( fragment == null ) return null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add keeps the previous content fragment attached underneath. The unnamed back stack
        // entry makes a pop undo just this add.
        transaction.add( viewId, fragment, tag );
        transaction.addToBackStack( null );
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    protected void popBackStack() {
        // System UI visibility is restored and the soft keyboard hidden before the pop, so neither
        // carries over to the revealed content.
        setSystemUiVisibility();
        hideSoftKey();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // User interaction is forwarded to the current content fragment, if there is one.
        BaseFragment baseFragment = getContentFragment();
        if ( baseFragment != null ) {
            baseFragment.onUserInteraction();
        }
    }

    //</editor-fold>

    @Override
    public void launchSettingActivity() {
        // The settings action goes through IntentUtils.launchKioskPinActivity with this catalog's
        // id.
        IntentUtils.launchKioskPinActivity( this, catalogId );
    }

    @Override
    public void launchSplashActivity() {
        IntentUtils.launchSplash( mContext );
    }

    @Override
    public void openProduct( int productId ) {
        // The flag is set before the lookup. If no product is found, nothing is shown and the flag
        // stays set until the next replaceContentFragment call clears it.
        isKioskFlashBanner = true;
        DBProductModel product = DatabaseClient.getProduct( mContext, productId );
        if ( product != null ) {
            selectProduct( product );
        }
    }

    @Override
    public void openCategory( int categoryId ) {
        // Works like openProduct: the flag stays set when the category lookup returns null.
        isKioskFlashBanner = true;
        DBCategoryModel category = DatabaseClient.getCategory( mContext, categoryId );
        if ( category != null ) {
            selectCategory( category );
        }
    }

    @Override
    public void onClickLogo( FloatingButtonCallback floatingButtonCallback ) {
        // This and the next four overrides only call the base implementation.
        super.onClickLogo( floatingButtonCallback );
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

    /**
     * These overrides are empty. Screen content here comes from fragments placed by configView and
     * the select and show methods.
     */
    @Override
    public void findView() {
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onCompleteContentLoading() {
    }

    @Override
    public void readIntent() {
    }

    @Override
    public void handleQuery( String query ) {
    }
}
