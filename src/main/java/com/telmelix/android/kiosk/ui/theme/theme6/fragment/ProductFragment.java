/*
 * Builds a product page from three parts: a header, main content built by ContentViewHelper, and
 * optional left and right side panels. The side panels are filled with child fragments (video,
 * form, banner gallery, web resource or script) chosen from the product's design config. The calls
 * run in a fixed order: loadFromStorage creates the helper and parses ProductConfig, then
 * findView, configView and setListener use the helper without null checks. updateUI fills the page
 * sections on a background thread in the order given by the helper's sectionsOrder, and stops as
 * soon as the fragment is no longer alive. mapProductDesignIndex holds one counter per content
 * mode, shared by the side-panel choice and the section population. Lifecycle events are forwarded
 * to the helper and to both side-panel children, and freeMemory releases the helper and the order
 * dialog.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.model.ProductDesignIndexCount;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.GallerySource;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.ProductDesignConfig;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.config.Ratio;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.dialogview.OrderAnimDialog;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.view.RectHLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductFragment extends ContentFragment implements DataSetUtils.ContinueCallback {
    private static final String PRODUCT_ID = "product_id";
    private static final String HAS_BANNER = "has_banner";

    private int productId;
    private boolean hasBanner;
    private ProductConfig productConfig;

    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();
    private RelativeLayout rlContent;
    private RectHLayout rectHLayoutContentLeft, rectHLayoutContentRight;
    private FrameLayout flContentLeftTag, flContentRightTag;

    private ContentViewHelper contentViewHelper;

    /**
     * One counter per content mode. getContentIndex creates these counters lazily and reads or
     * advances them, so successive requests for the same mode can pick different list items.
     */
    private Map<ProductMode, ProductDesignIndexCount> mapProductDesignIndex = new HashMap<>();
    private OrderAnimDialog orderAnimDialog;
    private RelativeLayout rlDialogView;

    /**
     * Same as the four-argument form with isSubContent false.
     */
    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        return newInstance(catalogId, productId, hasBanner, false);
    }

    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner, boolean isSubContent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putBoolean(HAS_BANNER, hasBanner);
        bundle.putBoolean("sub_content", isSubContent);

        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(bundle);
        // readArguments is called right away, so productId and hasBanner are set on the new
        // instance before any lifecycle method runs.
        fragment.readArguments(bundle);

        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        productId = bundle.getInt(PRODUCT_ID);
        // A bundle without the banner key counts as having a banner.
        hasBanner = bundle.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The helper is built once and reused on later loads. After freeMemory sets it to null,
        // the next load builds a fresh one.
        if (contentViewHelper == null) {
            contentViewHelper = new ContentViewHelper(
                    this,
                    baseActivity,
                    mContext,
                    getChildFragmentManager(),
                    AnalyticsConstants.PAGE.PRODUCT,
                    hasBanner,
                    callback,
                    this
            );
        }
        contentViewHelper.loadFromStorage(catalog, root_category, catalogId, 0, productId, false);

        if (contentViewHelper.product != null) {
            // productConfig stays null when no product is loaded. configView, showContentOnLeft
            // and showContentOnRight all treat null as "no side content config".
            productConfig = ProductConfig.parse(mContext, catalogConfig, contentViewHelper.product.config);
        }

        setColorTheme(contentViewHelper.product);

        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, contentViewHelper.product);
    }

    @Override
    public boolean isValidFragment() {
        // contentViewHelper is dereferenced here, so this must run after loadFromStorage has
        // created it.
        return super.isValidFragment() &&
                contentViewHelper.model != null;
    }

    @Override
    public void init() {
        // The dialog is created and attached once. showOrderAnim relies on this having run, and
        // freeMemory destroys the dialog and clears the field.
        if (orderAnimDialog == null) {
            orderAnimDialog = OrderAnimDialog.newInstance();
            addDialogView(mContext, orderAnimDialog);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_fragment_content;
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        // This callback stores the back button views in the inherited flBack and ivBack fields. It
        // is passed to both the header helper and the content helper, so either one can supply
        // them.
        KioskHeaderHelper.FindViewCallback findViewCallback = new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout flBack, ImageView ivBackIcon) {
                ProductFragment.this.flBack = flBack;
                ProductFragment.this.ivBack = ivBackIcon;
            }
        };
        kioskHeaderHelper.findView(
                v,
                findViewCallback
        );

        // contentViewHelper is used without a null check, so loadFromStorage must already have
        // run.
        contentViewHelper.findView(v.findViewById(R.id.layout_content), findViewCallback);

        rectHLayoutContentLeft = v.findViewById(R.id.layout_container_content_left);
        flContentLeftTag = rectHLayoutContentLeft.findViewById(R.id.container_content_left);

        rlContent = v.findViewById(R.id.layout_content);

        rectHLayoutContentRight = v.findViewById(R.id.layout_container_content_right);
        flContentRightTag = rectHLayoutContentRight.findViewById(R.id.container_content_right);

        rlDialogView = v.findViewById(R.id.dialog_view);
        setLayoutDialogView(rlDialogView);
    }

    @Override
    public void configView() {
        super.configView();

        if (isBackgroundTransparent)
            view.setBackgroundColor(Color.TRANSPARENT);
        else
            view.setBackgroundColor(getScreenColor());

        kioskHeaderHelper.configView(
                mContext,
                catalog,
                (contentViewHelper.product),
                getThemeBGColor(),
                getThemeTextColor()
        );

        // When show_content is false the content is made INVISIBLE, so it keeps its layout space.
        // When the config chain is missing, the content stays visible.
        if (productConfig != null &&
                productConfig.kiosk != null &&
                productConfig.kiosk.content != null)
            rlContent.setVisibility(productConfig.kiosk.content.show_content ? View.VISIBLE : View.INVISIBLE);
        else
            rlContent.setVisibility(View.VISIBLE);

        contentViewHelper.configView();

        showProductContent();

        showOverlay(contentViewHelper.product, contentViewHelper.productConfig);
    }

    private void showProductContent() {
        // Both panels start hidden and are shown only when filled. Without a banner they stay
        // hidden.
        rectHLayoutContentLeft.setVisibility(View.GONE);
        rectHLayoutContentRight.setVisibility(View.GONE);

        if (hasBanner) {
            showContentOnLeft();

            showContentOnRight();
        }
    }

    private void showContentOnLeft() {
        // The left panel needs an explicit left config with visibility set to true. By contrast,
        // the right panel is shown by default.
        if (productConfig == null ||
                productConfig.kiosk == null ||
                productConfig.kiosk.content == null ||
                productConfig.kiosk.content.left == null ||
                !productConfig.kiosk.content.left.visibility)
            return;

        Ratio defRatio = new Ratio(9, 16);
        Ratio ratio = (productConfig.kiosk.content.left != null) ?
                productConfig.kiosk.content.left.ratio : defRatio;

        // The panel is resized to the configured ratio before its child fragment is added.
        changeLayoutRatio(rectHLayoutContentLeft, ratio);

        ContentFragment contentFragment = getContent(productConfig.kiosk.content.left);
        // When no fragment fits the mode, the left panel stays hidden.
        if (contentFragment != null) {
            rectHLayoutContentLeft.setVisibility(View.VISIBLE);

            replaceChildFragment(
                    R.id.container_content_left,
                    contentFragment,
                    getString(R.string.tag_frag_content_left)
            );
        }
    }

    /**
     * Maps a content mode to a new child fragment. VIDEO, FORM, RESOURCE and SCRIPT each take one
     * item from the helper's matching list, using an index from getContentIndex that advances the
     * counter; an empty or null list falls through to break and gives null. IMAGES, GALLERY and
     * BANNERS build a BannerFragment that differs only by GallerySource. DEFAULT behaves like
     * BANNERS, and any other mode gives null.
     */
    private ContentFragment getContent(ProductDesignConfig.Content content) {
        if (content == null || content.mode == null)
            return null;

        switch (content.mode) {
            case VIDEO: {
                DBVideoModel videoModel = null;
                if (contentViewHelper.videos != null && !contentViewHelper.videos.isEmpty())
                    videoModel = contentViewHelper.videos.get(getContentIndex(content.mode, true, contentViewHelper.videos.size()));

                if (videoModel != null)
                    return VideoFragment.newInstance(catalogId, productId, videoModel.id, true);
            }
            break;
            case FORM: {
                DBFormModel formModel = null;
                if (contentViewHelper.forms != null && !contentViewHelper.forms.isEmpty())
                    formModel = contentViewHelper.forms.get(getContentIndex(content.mode, true, contentViewHelper.forms.size()));

                if (formModel != null)
                    return FormFragment.newInstance(catalogId, productId, formModel.id, true);
            }
            break;
            case IMAGES:
                return BannerFragment.newInstance(catalogId, productId, false, GallerySource.IMAGES, true);
            case GALLERY:
                return BannerFragment.newInstance(catalogId, productId, false, GallerySource.ALL, true);
            case BANNERS:
                return BannerFragment.newInstance(catalogId, productId, false, GallerySource.BANNERS, true);
            case RESOURCE: {
                DBResourceModel resourceModel = null;
                if (contentViewHelper.resources != null && !contentViewHelper.resources.isEmpty())
                    resourceModel = contentViewHelper.resources.get(getContentIndex(content.mode, true, contentViewHelper.resources.size()));

                if (resourceModel != null)
                    return ResourceWebViewFragment.newInstance(catalogId, productId, resourceModel.id, true);
            }
            break;
            case SCRIPT: {
                DBScriptModel scriptModel = null;
                if (contentViewHelper.scripts != null && !contentViewHelper.scripts.isEmpty()) {
                    scriptModel = contentViewHelper.scripts.get(getContentIndex(content.mode, true, contentViewHelper.scripts.size()));
                }

                if (scriptModel != null)
                    return ScriptFragment.newInstance(catalogId, productId, scriptModel.id, true);
            }
            break;
            case DEFAULT:
                return BannerFragment.newInstance(catalogId, productId, false, GallerySource.BANNERS, true);
            default:
        }

        return null;
    }

    /**
     * With increment false, returns the stored counter value without changing it; the section
     * population in updateUI uses this form. The counter for a mode is created on first lookup.
     */
    private int getContentIndex(final ProductMode mode, boolean increment, final int size) {
        ProductDesignIndexCount countModel = mapProductDesignIndex.get(mode);
        if (countModel == null) {
            countModel = new ProductDesignIndexCount();
            mapProductDesignIndex.put(mode, countModel);
        }

        int index = countModel.getIndex(false);

        if (!increment)
            return index;

        // The checks keep the get() call in range. An empty size gives 0 without advancing, and an
        // index already equal to size gives the last item; for example, size 3 with stored index 3
        // returns 2 and does not advance.
        if (size < 1)
            return 0;
        else if (index == size)
            return size - 1;

        // Otherwise the counter is advanced, and the value getIndex(true) returns is used.
        return countModel.getIndex(increment);
    }

    private void showContentOnRight() {
        if (productConfig == null || productConfig.kiosk == null || productConfig.kiosk.content == null)
            return;

        // The right panel is hidden only when a right config exists with visibility false. A
        // missing right config still shows the panel.
        if (productConfig.kiosk.content.right != null && !productConfig.kiosk.content.right.visibility)
            return;

        // A missing right config gets a 9:16 ratio.
        Ratio defRatio = new Ratio(9, 16);
        Ratio ratio = (productConfig.kiosk.content.right != null) ?
                productConfig.kiosk.content.right.ratio : defRatio;

        changeLayoutRatio(rectHLayoutContentRight, ratio);

        ContentFragment contentFragment = getContent(productConfig.kiosk.content.right);
        // Falls back to the banner gallery, so once this point is reached the right panel always
        // shows something.
        if (contentFragment == null)
            contentFragment = BannerFragment.newInstance(catalogId, productId, false, GallerySource.BANNERS, true);

        rectHLayoutContentRight.setVisibility(View.VISIBLE);

        replaceChildFragment(
                R.id.container_content_right,
                contentFragment,
                getString(R.string.tag_frag_content_right)
        );
    }

    private void changeLayoutRatio(RectHLayout rectHLayout, Ratio ratio) {
        // Multiplying by 1.0f forces floating-point division. A 9:16 ratio gives ratioX 0.5625
        // against ratioY 1.
        float ratioValue = 1.0f * ratio.rWidth / ratio.rHeight;
        rectHLayout.setRatioX(ratioValue);
        rectHLayout.setRatioY(1);
        rectHLayout.postInvalidate();
    }

    @Override
    public void setListener() {
        super.setListener();

        contentViewHelper.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Banners are filled on the calling thread before the background pass over the other
        // sections.
        contentViewHelper.populateBanners();

        runOnBgThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The local copy keeps this run on one helper object, even if freeMemory
                        // sets the field to null partway through.
                        final ContentViewHelper helper = contentViewHelper;
                        if (helper == null || helper.sectionsOrder == null)
                            return;

                        final ArrayList<String> ordersProduct = helper.sectionsOrder.ordersProduct;
                        if (ordersProduct == null || ordersProduct.isEmpty())
                            return;

                        final int sz = ordersProduct.size();

                        for (int i = 0; i < sz; i++) {
                            SectionsOrderParser.SECTION_ORDER_PRODUCT section_order_product = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(ordersProduct.get(i));

                            // Liveness is checked before each section so that a destroyed fragment
                            // stops further view work.
                            if (!isFragmentAlive())
                                return;

                            boolean sleep = true;

                            switch (section_order_product) {
                                case VIDEOS:
                                    // Videos are filled only while the VIDEO counter still reads
                                    // 0.
                                    if (getContentIndex(ProductMode.VIDEO, false, 0) == 0)
                                        helper.populateVideos();
                                    break;
                                case DESCRIPTION:
                                    // The description is filled without the pause that follows the
                                    // other sections.
                                    sleep = false;
                                    helper.populateDescription();
                                    break;
                                case DATA_SETS:
                                    helper.populateDataSets(ProductFragment.this);
                                    break;
                                case SPECIFICATION:
                                    helper.populateSpecifications();
                                    break;
                                case FORMS:
                                    // Forms, scripts and resources receive the current counter
                                    // value, which is read without advancing it.
                                    helper.populateForms(getContentIndex(ProductMode.FORM, false, 0));
                                    break;
                                case PACKAGES:
                                    helper.populatePackages();
                                    break;
                                case SCRIPTS:
                                    helper.populateScripts(getContentIndex(ProductMode.SCRIPT, false, 0));
                                    break;
                                case RESOURCES:
                                    helper.populateResources(getContentIndex(ProductMode.RESOURCE, false, 0));
                                    break;
                                case IMAGES:
                                    helper.populateImages();
                                    break;
                                case REFERENCE_PRODUCTS:
                                    helper.populateRefProducts();
                                    break;
                                case REFERENCE_CATEGORIES:
                                    helper.populateRefCategories();
                                    break;
                            }

                            // Returns after the last section, so there is no trailing pause.
                            if (!isFragmentAlive() || i == sz - 1) return;

                            if (sleep)
                                try {
                                    // A 20 ms pause between sections spreads the UI work over time
                                    // instead of queuing it all at once.
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            if (!isFragmentAlive())
                                return;
                        }
                    }
                },
                "update_ui_products"
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        if (contentViewHelper != null)
            contentViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (contentViewHelper != null)
            contentViewHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (contentViewHelper != null)
            contentViewHelper.onResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Restarts the helper with onStart and then onResume, mirroring onFragmentPause, which
        // calls onPause and then onStop.
        if (contentViewHelper != null) {
            contentViewHelper.onStart();
            contentViewHelper.onResume();

            // Only with the KIOSK_ORDER permission and at least one package are the carts reloaded
            // and the packages refilled. The go-to-cart control appears when the stored cart for
            // this catalog and product is not empty.
            if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER)) {
                if (contentViewHelper.packages != null && !contentViewHelper.packages.isEmpty()) {
                    contentViewHelper.loadCarts();
                    contentViewHelper.populatePackages(false);
                    contentViewHelper.setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
                }
            }
        }

        // Forwards the resume to whatever child fragments occupy the two side panels.
        callOnFragmentResume(R.id.container_content_left);
        callOnFragmentResume(R.id.container_content_right);

    }

    @Override
    public void onPause() {
        super.onPause();

        if (contentViewHelper != null)
            contentViewHelper.onPause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (contentViewHelper != null) {
            contentViewHelper.onPause();
            contentViewHelper.onStop();
        }

        callOnFragmentPause(R.id.container_content_left);
        callOnFragmentPause(R.id.container_content_right);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (contentViewHelper != null)
            contentViewHelper.onUserInteraction();
    }

    @Override
    public void freeMemory() {
        super.freeMemory();

        if (contentViewHelper != null)
            contentViewHelper.freeMemory();
        // The field is cleared after freeing, and the later lifecycle methods check for null, so
        // they skip the helper from then on.
        contentViewHelper = null;

        if (orderAnimDialog != null)
            orderAnimDialog.onDestroy();
        orderAnimDialog = null;
    }

    @Override
    public boolean isContinue() {
        return isFragmentAlive();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(
                UITagItemModel.TagItemType.PRODUCT,
                productId,
                com.telmelix.android.kiosk.model.ui.ProductMode.DEFAULT.mode);
    }

    /**
     * orderAnimDialog is created in init and set to null by freeMemory, so this is meant to be
     * called between those two.
     */
    public void showOrderAnim(Bundle args) {
        showDialogView(mContext, orderAnimDialog, args);
    }
}
