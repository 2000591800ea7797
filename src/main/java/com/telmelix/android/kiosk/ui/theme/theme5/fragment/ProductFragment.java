/*
 * Shows one product's detail page inside a catalog, with the banner and no-banner layouts picked
 * by a flag from the arguments. Most of the work is delegated to ContentViewHelper, which
 * loadFromStorage creates and loads; findView, configView, setListener, the lifecycle hooks and
 * isValidFragment all assume that call came first. updateUI fills the product sections on a
 * background thread in the order the catalog configures, stopping as soon as the fragment is no
 * longer alive. freeMemory releases the helper and the order animation dialog, and the null checks
 * in the lifecycle hooks cover calls made after that.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.dialogview.OrderAnimDialog;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;

import java.util.ArrayList;

public class ProductFragment extends ContentFragment implements
        DataSetUtils.ContinueCallback {

    private static final String PRODUCT_ID = "product_id";
    private static final String HAS_BANNER = "has_banner";

    /**
     * Finds and fills the header, including the back button views handed back through the
     * find-view callback.
     */
    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();
    private int productId;
    private boolean hasBanner;

    private RelativeLayout rlDialogView;

    private ContentViewHelper contentViewHelper;
    private OrderAnimDialog orderAnimDialog;

    /**
     * Shortcut for a product page that is not shown as sub-content.
     */
    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        return newInstance(catalogId, productId, hasBanner, false);
    }

    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner, boolean subContent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putBoolean(HAS_BANNER, hasBanner);
        bundle.putBoolean("sub_content", subContent);

        ProductFragment frag = new ProductFragment();
        frag.setArguments(bundle);
        // Reading the arguments immediately means productId and hasBanner are set even before the
        // framework attaches the fragment.
        frag.readArguments(bundle);
        return frag;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.productId = bundle.getInt(PRODUCT_ID);
        // A missing flag defaults to true, so a bundle without it gets the banner layout.
        this.hasBanner = bundle.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The helper is created only once and reused if storage is loaded again; it receives this
        // fragment both as owner and as the data set ContinueCallback.
        if (contentViewHelper == null) {
            contentViewHelper = new ContentViewHelper(this, baseActivity, mContext, getChildFragmentManager(),
                    AnalyticsConstants.PAGE.PRODUCT, hasBanner, callback, this);
        }

        // The catalog and category come from the parent's loadFromStorage, which must run first;
        // the 0 and false arguments are passed as they stand.
        contentViewHelper.loadFromStorage(catalog, root_category, catalogId, 0, productId, false);
        setColorTheme(contentViewHelper.product);
        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, contentViewHelper.product);
    }

    @Override
    public boolean isValidFragment() {
        // Relies on loadFromStorage having created the helper; the page counts as valid only if
        // the helper loaded a model.
        return super.isValidFragment() && contentViewHelper.model != null;
    }

    @Override
    public void init() {
        // The order animation dialog is created and attached once; later init calls keep the
        // existing one.
        if (orderAnimDialog == null) {
            orderAnimDialog = OrderAnimDialog.newInstance();
            addDialogView(mContext, orderAnimDialog);
        }
    }

    @Override
    public int getLayoutResId() {
        if (hasBanner) {
            return R.layout.theme5_fragment_content;
        } else {
            return R.layout.theme5_fragment_content_no_banner;
        }
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);

        KioskHeaderHelper.FindViewCallback findViewCallback = new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout flBack, ImageView ivBack) {
                // The back views found by either helper are stored in fields inherited from the
                // parent so its back navigation can use them.
                ProductFragment.this.flBack = flBack;
                ProductFragment.this.ivBack = ivBack;
            }
        };

        kioskHeaderHelper.findView(rootView, findViewCallback);
        // The content helper searches only inside the content container, so its view ids are
        // resolved within that subtree.
        contentViewHelper.findView(rootView.findViewById(R.id.layout_content), findViewCallback);

        rlDialogView = (RelativeLayout) rootView.findViewById(R.id.dialog_view);
        setLayoutDialogView(rlDialogView);
    }

    @Override
    public void configView() {
        super.configView();

        // A transparent background lets whatever is behind the fragment show through; otherwise
        // the screen color from the theme is used.
        if (isBackgroundTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.setBackgroundColor(getScreenColor());
        }

        kioskHeaderHelper.configView(mContext, catalog, contentViewHelper.product, getThemeBGColor(), getThemeTextColor());
        contentViewHelper.configView();
        showOverlay(contentViewHelper.product, contentViewHelper.productConfig);
    }

    @Override
    public void setListener() {
        super.setListener();
        contentViewHelper.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Banners are filled on the calling thread before the background work starts.
        contentViewHelper.populateBanners();

        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // The helper is copied to a local because freeMemory can null the field while this
                // loop runs.
                final ContentViewHelper helper = contentViewHelper;
                if (helper == null || helper.sectionsOrder == null) {
                    return;
                }
                ArrayList<String> prodOrders = helper.sectionsOrder.ordersProduct;
                if (prodOrders == null || prodOrders.isEmpty()) {
                    return;
                }
                int size = prodOrders.size();
                for (int i = 0; i < size; i++) {
                    SectionsOrderParser.SECTION_ORDER_PRODUCT prodOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(prodOrders.get(i));

                    // Liveness is checked before each section, after it, and after the pause, so a
                    // closed page stops at the next check.
                    if (!isFragmentAlive()) {
                        return;
                    }

                    boolean sleep = true;
                    switch (prodOrder) {
                        case IMAGES:
                            helper.populateImages();
                            break;
                        case VIDEOS:
                            helper.populateVideos();
                            break;
                        case DESCRIPTION:
                            helper.populateDescription();
                            // The description section is followed by no pause, so the next section
                            // starts right away.
                            sleep = false;
                            break;
                        case SPECIFICATION:
                            helper.populateSpecifications();
                            break;
                        case RESOURCES:
                            helper.populateResources();
                            break;
                        case FORMS:
                            helper.populateForms();
                            break;
                        case PACKAGES:
                            helper.populatePackages();
                            break;
                        case DATA_SETS:
                            // Passing the fragment as ContinueCallback lets data set loading ask
                            // isContinue, which is true only while the fragment is alive.
                            helper.populateDataSets(ProductFragment.this);
                            break;
                        case SCRIPTS:
                            helper.populateScripts();
                            break;
                        case REFERENCE_CATEGORIES:
                            helper.populateRefCategories(true);
                            break;
                        case REFERENCE_PRODUCTS:
                            helper.populateRefProducts(true);
                            break;
                        default:
                            break;
                    }

                    // The loop ends after the last section without pausing; for order IMAGES,
                    // DESCRIPTION, VIDEOS it runs images, waits 20ms, runs description, runs
                    // videos, then returns.
                    if (!isFragmentAlive() || i == (size - 1)) {
                        return;
                    }

                    if (sleep) {
                        try {
                            // The 20ms pause between most sections spaces out successive populate
                            // calls on the background thread.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isFragmentAlive()) {
                        return;
                    }
                }
            }
        }, "update_ui_products");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contentViewHelper != null) {
            contentViewHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onStart();
            // Returning to this page restarts and resumes the helper, matching the pause and stop
            // done in onFragmentPause.
            this.contentViewHelper.onResume();

            // Carts are reloaded only when the user has kiosk order permission and the product has
            // packages, so the package views reflect cart changes made elsewhere.
            if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER)
                    && contentViewHelper.packages != null && !contentViewHelper.packages.isEmpty()) {
                contentViewHelper.loadCarts();
                contentViewHelper.populatePackages(false);
                // The go-to-cart control shows only when the cart for this catalog and product is
                // not empty.
                contentViewHelper.setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onPause();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onPause();
            this.contentViewHelper.onStop();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (this.contentViewHelper != null) {
            this.contentViewHelper.onUserInteraction();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();

        if (this.contentViewHelper != null) {
            this.contentViewHelper.freeMemory();
        }
        // Nulling the helper makes later lifecycle calls skip it instead of reaching released
        // resources.
        this.contentViewHelper = null;

        if (orderAnimDialog != null) {
            orderAnimDialog.onDestroy();
        }
        orderAnimDialog = null;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Tags this page as a product page in default mode for the given product id.
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.DEFAULT.mode);
    }

    @Override
    public boolean isContinue() {
        return isFragmentAlive();
    }

    /**
     * Shows the dialog created in init; after freeMemory it passes a null dialog.
     */
    public void showOrderAnim(Bundle bundle) {
        showDialogView(mContext, orderAnimDialog, bundle);
    }
}
