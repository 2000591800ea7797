/*
 * Shows one product as a scrollable list of its banners and gallery images, falling back to the
 * product logo and then the catalog logo when it has neither. In vertical mode the product title
 * and an optional description are placed above the images. The list backs a RecyclerView that
 * scrolls only along the axis chosen by the orientation flag. Tapping the root view or any list
 * item asks the host callback to open this product. loadFromStorage must run before configView,
 * which reads product and passes list to the adapter.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskFlashBannerTextModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;

import java.util.ArrayList;

public class KioskFlashProductFragment extends BaseKioskFlashFragment {

    private static final String PRODUCT_ID = "productId";
    private static final String ORIENTATION = "orientation";

    /**
     * A true orientation means vertical: readArgs stores it straight into isVertical.
     */
    public static KioskFlashProductFragment newInstance(int catalogId, int productId, boolean orientation) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putBoolean(ORIENTATION, orientation);
        KioskFlashProductFragment fragment = new KioskFlashProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int productId;
    private boolean isVertical;
    private DBProductModel product;
    private ArrayList<DBImageModel> banners;
    private ArrayList<DBImageModel> gallery;

    private RecyclerView rv;
    /**
     * Backing list for the adapter; initList clears and refills this same instance, which
     * configView passes to the adapter.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * Holds the image items in display order: banners first, then gallery images, or a single
     * fallback logo.
     */
    private ArrayList<DBImageModel> listLogo = new ArrayList<>();

    @Override
    protected void readArgs(Bundle args) {
        super.readArgs(args);
        productId = args.getInt(PRODUCT_ID);
        isVertical = args.getBoolean(ORIENTATION);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        banners = DatabaseClient.getProductBanners(mContext, productId);
        gallery = DatabaseClient.getProductImages(mContext, productId);
        initList();
    }

    private void initList() {
        // Clearing both lists lets initList run again without doubling the items.
        list.clear();
        listLogo.clear();

        if (banners != null && !banners.isEmpty()) {
            listLogo.addAll(banners);
        }

        if (gallery != null && !gallery.isEmpty()) {
            listLogo.addAll(gallery);
        }

        // The product logo is used only when there are no banners and no gallery images.
        if (listLogo.isEmpty() && product.hasLogo()) {
            listLogo.add(product.logo());
        }

        // The catalog logo is the last fallback, so at most one logo is added.
        if (listLogo.isEmpty() && catalog.hasLogo()) {
            listLogo.add(catalog.logo());
        }

        // Text headers exist only in vertical mode and precede the images; the title is always
        // added, the description only when non-empty.
        if (isVertical) {

            list.add(new KioskFlashBannerTextModel(product.title, R.dimen.theme2_text_size_large, true));

            if (!TextUtils.isEmpty(product.item_description)) {
                list.add(new KioskFlashBannerTextModel(product.item_description, R.dimen.theme2_text_size_small, false));
            }
        }

        list.addAll(listLogo);
    }

    @Override
    protected int getLayout() {
        return R.layout.theme2_kiosk_flash_product;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        rv = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void configView() {
        super.configView();
        // The product's screen theme color and the catalog's are passed to
        // StringUtils.getThemeColor; the result tints the root view and is given to the adapter.
        int screenColor = ColorUtils.getScreenColor(mContext,
                StringUtils.getThemeColor(product.getTheme().screen, catalog.getTheme().screen));

        view.setBackgroundColor(screenColor);

        if (isVertical) {
            rv.setVerticalScrollBarEnabled(true);
        } else {
            rv.setHorizontalScrollBarEnabled(true);
        }

        // The adapter and layout manager are created only on the first configuration; later calls
        // keep the existing ones.
        if (rv.getAdapter() == null) {
            RecyclerView.Adapter adapter = new KioskFlashBannerItemAdapter(mContext, catalog, screenColor, list, isVertical);
            // Overriding both canScroll methods locks scrolling to the axis matching the
            // orientation.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return isVertical;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return !isVertical;
                }
            };
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }

    }

    @Override
    protected void setListener() {
        super.setListener();

        // Tapping the background opens the same product as tapping an item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.openProduct(productId);
                }
            }
        });

        // Needs the adapter attached by configView; without it no item callback is set.
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof KioskFlashBannerItemAdapter) {
            ((KioskFlashBannerItemAdapter) adapter).setCallback(new KioskFlashBannerItemAdapter.Callback() {

                @Override
                public int getThemeBgColor() {
                    return getThemeBGColor();
                }

                @Override
                public void onClick(Object item, int position) {
                    // The clicked item and position are ignored: every item opens productId.
                    if (callback != null) {
                        callback.openProduct(productId);
                    }
                }
            });
        }
    }

    @Override
    protected void initAfterLoadFromStorage() {

    }
}
