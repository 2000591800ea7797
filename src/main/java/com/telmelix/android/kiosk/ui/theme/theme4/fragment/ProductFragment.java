/*
 * Shows one product in the theme4 layout by handing almost every step to a ContentViewHelper.
 * loadFromStorage creates that helper and loads the product into it. findView, configView,
 * setListener, updateUI, isValidFragment and the lifecycle hooks all dereference the helper, so
 * loadFromStorage has to run before any of them. updateUI fills the banners and then walks the
 * configured product section order on a background thread, one section at a time, stopping as soon
 * as the fragment is no longer alive. The fragment also acts as the data-set continue callback, so
 * data-set population checks the same liveness.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;

import java.util.ArrayList;

public class ProductFragment extends ContentFragment implements DataSetUtils.ContinueCallback {
    private static final String PRODUCT_ID = "product_id";
    /**
     * Missing from the arguments means true (see readArguments), so a banner is shown unless the
     * caller turns it off.
     */
    private static final String HAS_BANNER = "has_banner";

    private int productId;
    private ContentViewHelper contentViewHelper;
    private boolean hasBanner;

    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        Bundle args = new Bundle();
        // The catalog id goes under a literal key that this class never reads itself;
        // readArguments leaves it to super.readArguments.
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putBoolean(HAS_BANNER, hasBanner);

        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() {}

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        this.productId = arguments.getInt(PRODUCT_ID);
        // Defaults to true, so a Bundle without this key gets the banner layout and a
        // banner-enabled helper.
        this.hasBanner = arguments.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The helper is created only once and reused on later loads, so its state and the
        // hasBanner value it was built with survive repeated loadFromStorage calls.
        if(contentViewHelper == null) {
            contentViewHelper = new ContentViewHelper(baseActivity, mContext, getChildFragmentManager(), hasBanner, callback);
        }

        // Colours are pushed before the load, so whatever the helper builds during loadFromStorage
        // already has the theme colours.
        contentViewHelper.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
        contentViewHelper.loadFromStorage(catalog, catalogConfig, catalogId, 0, productId, false);
    }

    @Override
    public boolean isValidFragment() {
        // Valid only when the helper ended up holding a model after loading.
        return super.isValidFragment() && contentViewHelper.model != null;
    }

    @Override
    public int getLayoutResId() {
        // This choice must match the hasBanner flag already given to the helper, because both come
        // from the same argument.
        if(hasBanner)
            return R.layout.theme4_fragment_content;
        else
            return R.layout.theme4_fragment_content_no_banner;
    }

    @Override
    public void findView(View view) {
        // The helper only sees the layout_content subtree, so its views must live inside that
        // container in both layouts.
        contentViewHelper.findView(view.findViewById(R.id.layout_content));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());
        contentViewHelper.configView();
    }

    @Override
    public void setListener() {
        super.setListener();
        contentViewHelper.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();

        contentViewHelper.populateBanners();

        // Populate the product sections one by one in their configured order, pausing briefly between them
        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // With no section order, or an empty product list, nothing beyond the banners is
                // populated.
                if (contentViewHelper.sectionsOrder != null) {
                    ArrayList<String> productSortedSections = contentViewHelper.sectionsOrder.ordersProduct;
                    if (productSortedSections == null || productSortedSections.isEmpty()) {
                        return;
                    }

                    int productSectionCount = productSortedSections.size();
                    for (int i = 0; i < productSectionCount; i++) {
                        // Section names are resolved in list order, so the order stored in
                        // sectionsOrder is the on-screen fill order.
                        SectionsOrderParser.SECTION_ORDER_PRODUCT section = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(productSortedSections.get(i));
                        // Checked before each section so a fragment torn down mid-loop stops
                        // touching the helper.
                        if(!isFragmentAlive()) return;

                        boolean needThreadSleep = true;
                        switch (section) {
                            case IMAGES:
                                contentViewHelper.populateImages();
                                break;
                            case DESCRIPTION:
                                contentViewHelper.populateDescription();
                                // Description is the only section that skips the pause after it.
                                needThreadSleep = false;
                                break;
                            case SPECIFICATION:
                                contentViewHelper.populateSpecifications();
                                break;
                            case DATA_SETS:
                                // Passing this as the ContinueCallback lets data-set population
                                // poll isContinue and stop once the fragment dies.
                                contentViewHelper.populateDataSets(ProductFragment.this);
                                break;
                            case RESOURCES:
                                contentViewHelper.populateResources();
                                break;
                            case FORMS:
                                contentViewHelper.populateForms();
                                break;
                            case SCRIPTS:
                                contentViewHelper.populateScripts();
                                break;
                            case PACKAGES:
                                contentViewHelper.populatePackages();
                                break;
                            case VIDEOS:
                                contentViewHelper.populateVideos();
                                break;
                            case REFERENCE_PRODUCTS:
                                contentViewHelper.populateRefProducts();
                                break;
                            case REFERENCE_CATEGORIES:
                                contentViewHelper.populateRefCategories();
                                break;
                        }
                        if(!isFragmentAlive()) return;
                        // The last section returns right away, so no pause follows it.
                        if(i == productSectionCount - 1) return;

                        if (needThreadSleep) {
                            try {
                                // A 20 ms pause between sections. For example, with the order
                                // IMAGES, DESCRIPTION, VIDEOS, the only pause comes after IMAGES:
                                // DESCRIPTION skips its pause and VIDEOS is last.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop goes on to the liveness
                                // check and the next section.
                                e.printStackTrace();
                            }
                        }
                        if(!isFragmentAlive()) return;
                    }
                }
            }
        }, "update_ui_products");
    }

    /**
     * Each lifecycle hook forwards to the helper after the superclass call.
     */
    @Override
    public void onStart() {
        super.onStart();
        contentViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        contentViewHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        contentViewHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        contentViewHelper.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        contentViewHelper.onUserInteraction();
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        contentViewHelper.freeMemory();
    }

    @Override
    public boolean isContinue() {
        // Data-set loading continues only while the fragment is alive.
        return isFragmentAlive();
    }
}
