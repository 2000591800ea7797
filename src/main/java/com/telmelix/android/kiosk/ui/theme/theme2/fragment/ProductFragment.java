/*
 * Shows one product in a catalog screen and hands almost all loading, view binding, lifecycle
 * forwarding and section rendering to a single ContentViewHelper. The call order matters:
 * readArguments picks up productId and hasBanner, loadFromStorage creates the helper and loads the
 * product, and isValidFragment then requires that the helper produced a model. The layout,
 * findView, configView and setListener all depend on that helper. updateUI fills the banners, then
 * walks the configured product section order on a background thread, rendering each section and
 * stopping as soon as the fragment is no longer alive. The fragment also acts as the
 * DataSetUtils.ContinueCallback that data-set rendering polls to decide whether to keep going.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;

import java.util.ArrayList;

public class ProductFragment extends ContentFragment implements DataSetUtils.ContinueCallback {

    /**
     * Argument keys this class reads itself; the catalog id and full-screen flag go under literal
     * keys instead.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String HAS_BANNER = "has_banner";

    private int productId;
    private boolean hasBanner;

    /**
     * Created in loadFromStorage; findView, configView, the lifecycle forwards and isValidFragment
     * dereference it with no null check, so loadFromStorage must run before any of them.
     */
    private ContentViewHelper contentViewHelper;

    public static ProductFragment newInstance(int id,
                                              int productId,
                                              boolean isFullScreen,
                                              boolean hasBanner) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", id);
        args.putInt(PRODUCT_ID, productId);
        args.putBoolean("isFullScreen", isFullScreen);
        args.putBoolean(HAS_BANNER, hasBanner);

        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() {}

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        // Defaults to true, so a bundle without the key gets the banner layout.
        hasBanner = bundle.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Built only once, so a repeated loadFromStorage keeps the same helper and just reapplies
        // colours and reloads data into it.
        if (contentViewHelper == null) {
            contentViewHelper = new ContentViewHelper(
                    baseActivity, mContext, getChildFragmentManager(), isFullScreen, hasBanner, callback);
        }

        contentViewHelper.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
        contentViewHelper.loadFromStorage(catalog, catalogConfig, catalogId, 0, productId, false);
    }

    @Override
    public boolean isValidFragment() {
        // The helper's model is filled by loadFromStorage; if it stays null the fragment reports
        // itself invalid.
        return super.isValidFragment()
                && contentViewHelper.model != null;

    }

    @Override
    public int getLayoutResId() {
        return hasBanner ? R.layout.theme2_content :
                R.layout.theme2_content_no_banner;
    }

    @Override
    public void findView(View view) {
        contentViewHelper.findView(view);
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

        // Banners are filled on the calling thread before any background section work starts.
        contentViewHelper.populateBanners();

        // Sections are rendered off the calling thread in the order the section configuration
        // lists them, so heavy sections do not hold up the first ones.
        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty section order renders nothing beyond the banners.
                if (contentViewHelper.sectionsOrder == null) return;
                ArrayList<String> ordersProduct = contentViewHelper.sectionsOrder.ordersProduct;

                if (ordersProduct == null || ordersProduct.isEmpty()) return;

                int size = ordersProduct.size();

                for (int i = 0; i < size; i++) {
                    String order = ordersProduct.get(i);

                    // Each configured name maps to one product section constant, which picks the
                    // populate call below.
                    SectionsOrderParser.SECTION_ORDER_PRODUCT sectionOrder =
                            SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(order);

                    // Every section except DESCRIPTION is followed by a 20 ms pause. For the order
                    // [DESCRIPTION, IMAGES, VIDEOS] this gives description, then images at once,
                    // then a pause, then videos, with no pause after the last.
                    boolean needDelay = true;
                    // Liveness is checked before rendering, after rendering and after the pause,
                    // so a fragment torn down mid-loop stops at the next step.
                    if (!isFragmentAlive()) break;

                    switch (sectionOrder) {
                        case DESCRIPTION: {
                            needDelay = false;
                            contentViewHelper.populateDescription();
                            break;
                        }
                        case RESOURCES: {
                            contentViewHelper.populateResources();
                            break;
                        }
                        case IMAGES: {
                            contentViewHelper.populateImages();
                            break;
                        }
                        case SCRIPTS: {
                            contentViewHelper.populateScripts();
                            break;
                        }
                        case SPECIFICATION: {
                            contentViewHelper.populateSpecifications();
                            break;
                        }
                        case VIDEOS: {
                            contentViewHelper.populateVideos();
                            break;
                        }
                        case FORMS: {
                            contentViewHelper.populateForms();
                            break;
                        }
                        case DATA_SETS: {
                            // Passes this fragment as the ContinueCallback, so data-set rendering
                            // can stop through isContinue once the fragment dies.
                            contentViewHelper.populateDataSets(ProductFragment.this);
                            break;
                        }
                        case REFERENCE_PRODUCTS: {
                            contentViewHelper.populateRefProducts();
                            break;
                        }
                        case REFERENCE_CATEGORIES: {
                            contentViewHelper.populateRefCategories();
                            break;
                        }
                        case PACKAGES: {
                            contentViewHelper.populatePackages();
                            break;
                        }
                    }

                    if (!isFragmentAlive()) break;
                    // No pause after the final entry, since nothing follows it.
                    if (i == size-1) break;
                    if (needDelay) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged; the loop carries on with the
                            // next section.
                            e.printStackTrace();
                        }
                    }

                    if (!isFragmentAlive()) break;
                }
            }
        }, "update_ui_products");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle forward calls super first and then the helper, which must already exist
        // from loadFromStorage.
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
        // Tells data-set rendering to continue only while the fragment is alive.
        return isFragmentAlive();
    }
}
