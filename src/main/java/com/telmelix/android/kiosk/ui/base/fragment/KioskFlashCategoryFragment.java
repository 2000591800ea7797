/*
 * Builds a scrollable list for one category: it loads the category, its banners, products and
 * subcategories from the local database and merges them into one item list. Banners always come
 * first; products and subcategories follow in the order given by the catalog's category sections
 * order, or products first when no order is set. The list is shown in a RecyclerView that scrolls
 * on one axis chosen by the orientation flag, and in vertical mode a title and optional
 * description head it. Item clicks go to the host callback, which opens this category, a product
 * or a subcategory. loadFromStorage must run before configView, since configView reads category
 * and hands list to the adapter.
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
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskFlashBannerTextModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;

import java.util.ArrayList;

public class KioskFlashCategoryFragment extends BaseKioskFlashFragment {

    private static final String CATEGORY_ID = "categoryId";
    private static final String ORIENTATION = "orientation";

    /**
     * A true orientation means vertical: readArgs stores it straight into isVertical.
     */
    public static KioskFlashCategoryFragment newInstance(int catalogId, int categoryId, boolean orientation) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putBoolean(ORIENTATION, orientation);
        KioskFlashCategoryFragment fragment = new KioskFlashCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int categoryId;
    private boolean isVertical;
    private DBCategoryModel category;
    private ArrayList<DBImageModel> banners;
    private ArrayList<DBProductModel> products;
    private ArrayList<DBCategoryModel> categories;
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private RecyclerView rv;
    /**
     * Backing list for the adapter: initList clears and refills this same instance, which is the
     * one passed to the adapter in configView.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * Collects the content items (banners, products, subcategories, or one fallback logo) before
     * they are appended after any text headers.
     */
    private ArrayList<Object> childs = new ArrayList<>();

    @Override
    protected void readArgs(Bundle args) {
        super.readArgs(args);
        categoryId = args.getInt(CATEGORY_ID);
        isVertical = args.getBoolean(ORIENTATION);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        category = DatabaseClient.getCategory(mContext, categoryId);
        banners = DatabaseClient.getCategoryBanners(mContext, categoryId);
        products = DatabaseClient.getProducts(mContext, categoryId);
        categories = DatabaseClient.getCategories(mContext, categoryId);
        sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        initList();
    }


    private void initList() {

        // Clearing both lists first lets initList run again without doubling the items.
        list.clear();
        childs.clear();

        addItems(banners);


        // With no sections order, or an empty category order, products are added before
        // subcategories.
        if (sectionsOrder == null) {
            addItems(products);

            addItems(categories);
        } else {

            ArrayList<String> ordersCategory = sectionsOrder.ordersCategory;
            if (ordersCategory == null || ordersCategory.isEmpty()) {
                addItems(products);

                addItems(categories);
            } else {
                // Each name adds its section once per occurrence, so the order ["categories",
                // "products"] gives banners, then subcategories, then products; a name repeated in
                // the order adds that section twice, and other enum values add nothing.
                for (String s : ordersCategory) {
                    SectionsOrderParser.SECTION_ORDER_CATEGORY sectionOrder = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(s);
                    switch (sectionOrder) {
                        case PRODUCTS:
                            addItems(products);
                            break;
                        case CATEGORIES:
                            addItems(categories);
                            break;
                    }
                }
            }
        }


        // The category logo is a fallback used only when there are no banners, products or
        // subcategories.
        if (childs.isEmpty() && category.hasLogo()) {
            childs.add(category.logo());
        }

        // The catalog logo is used only if the category gave no logo either, so at most one logo
        // is ever added.
        if (childs.isEmpty() && catalog.hasLogo()) {
            childs.add(catalog.logo());
        }

        // Text headers exist only in vertical mode and go in before childs so they sit at the top;
        // the title is always added, the description only when it is non-empty.
        if (isVertical) {
            String title = category.getTitle(catalog);
            list.add(new KioskFlashBannerTextModel(title, R.dimen.theme2_text_size_large, true));

            String description = category.getDescription(catalog);
            if (!TextUtils.isEmpty(description)) {
                list.add(new KioskFlashBannerTextModel(description, R.dimen.theme2_text_size_small, false));
            }
        }

        list.addAll(childs);
    }

    /**
     * The parameter shadows the list field: items go into childs, and null or empty sources are
     * skipped.
     */
    private void addItems(ArrayList<?> list) {
        if (list != null && !list.isEmpty()) {
            childs.addAll(list);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.theme2_kiosk_flash_category;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        rv = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void configView() {
        super.configView();
        // The category's screen theme color and the catalog's are passed to
        // StringUtils.getThemeColor, and the result is resolved to a color int that tints the root
        // view and is given to the adapter.
        int screenColor = ColorUtils.getScreenColor(mContext,
                StringUtils.getThemeColor(category.getTheme().screen, catalog.getTheme().screen));

        view.setBackgroundColor(screenColor);

        if (isVertical) {
            rv.setVerticalScrollBarEnabled(true);
        } else {
            rv.setHorizontalScrollBarEnabled(true);
        }

        // The adapter and layout manager are created only once; if configView runs again with an
        // adapter already attached, this block is skipped.
        if (rv.getAdapter() == null) {
            RecyclerView.Adapter adapter = new KioskFlashBannerItemAdapter(mContext, catalog, screenColor, list, isVertical);
            // Overriding both canScroll methods locks scrolling to the single axis that matches
            // the orientation.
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


        // Relies on configView having attached the adapter already; otherwise the instanceof check
        // fails and no click callback is set.
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof KioskFlashBannerItemAdapter) {
            ((KioskFlashBannerItemAdapter) adapter).setCallback(new KioskFlashBannerItemAdapter.Callback() {

                @Override
                public int getThemeBgColor() {
                    return getThemeBGColor();
                }

                @Override
                public void onClick(Object item, int position) {
                    // Clicks are ignored without a host callback; a banner opens this same
                    // category, and text header items match no branch and do nothing.
                    if (callback != null) {
                        if (item instanceof DBImageModel) {
                            callback.openCategory(categoryId);
                        } else if (item instanceof DBProductModel) {
                            DBProductModel product = (DBProductModel) item;
                            callback.openProduct(product.id);
                        } else if (item instanceof DBCategoryModel) {
                            DBCategoryModel category = (DBCategoryModel) item;
                            callback.openCategory(category.id);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initAfterLoadFromStorage() {

    }
}
