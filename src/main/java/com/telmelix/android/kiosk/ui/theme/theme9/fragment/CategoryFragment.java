/*
 * Category screen: loads the category, its subcategories, products and banners, and the catalog's
 * section order. It shows a logo and title header and a grid of the children. The grid adapter is
 * created only after the parent view is measured. A populateCategorySubChilds call that arrives
 * earlier sets callPopulateCategorySubChilds and is replayed from the size callback. The shared
 * list is refilled in place, and the grid is refreshed on the UI thread.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.CategoryChildGridAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class CategoryFragment extends BaseBackgroundImageFragment {

    private TextView tvTitle;
    private RelativeLayout rlLogo;
    private ImageView ivLogo;
    private RecyclerView rv;
    private CategoryChildGridAdapter adapter;
    private LinearLayout llLogoTitle;

    private static final String CATEGORY_ID = "category_id";
    private int categoryId;
    private DBCategoryModel category;
    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private ArrayList<DBCategoryModel> categories;
    private ArrayList<DBProductModel> products;
    /**
     * True when population was requested before an adapter was attached; consumed in the size
     * callback.
     */
    private boolean callPopulateCategorySubChilds;

    protected DBImageModel backgroundImage;
    protected ArrayList<DBImageModel> banners;
    /**
     * The same instance is handed to the adapter and then cleared and refilled, so the adapter
     * always sees its current contents.
     */
    private ArrayList<ExpandableGridModel> list = new ArrayList<>();

    /**
     * Builds the fragment with both ids in its arguments bundle.
     */
    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);
        categoryId = arg.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        category = DatabaseClient.getCategory(mContext, categoryId);
        if (category == null || catalog == null) {
            return;
        }

        sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        categories = DatabaseClient.getCategories(mContext, categoryId);
        products = DatabaseClient.getProducts(mContext, categoryId);
        banners = DatabaseClient.getCategoryBanners(mContext, categoryId);

        // Background priority is first banner, then category logo, then catalog logo, then null.
        backgroundImage = catalog.hasLogo() ? catalog.logo() : null;
        backgroundImage = category.hasLogo() ? category.logo() : backgroundImage;

        if (banners != null && !banners.isEmpty()) {
            backgroundImage = banners.get(0);
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && category != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_category;
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        llLogoTitle = v.findViewById(R.id.layout_logo_title);
        if(llLogoTitle != null) {
            rlLogo = llLogoTitle.findViewById(R.id.layout_logo);
            ivLogo = llLogoTitle.findViewById(R.id.logo);
            tvTitle = llLogoTitle.findViewById(R.id.title);
        }
        rv = v.findViewById(R.id.recycler_view);
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();

        if(llLogoTitle != null) {
            llLogoTitle.setBackgroundColor(bgColor);
        }

        if (ivLogo != null) {
            DBImageModel logo = null;
            logo = catalog.hasLogo() ? catalog.logo() : logo;
            logo = category.hasLogo() ? category.logo() : logo;
            if (logo == null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM);
            }
        }

        if(tvTitle != null) {
            tvTitle.setTextColor(textColor);
        }

        setTitle(category.getTitle());
        setLogoVisibility(true);

        configViewCategory();
    }

    private void configViewCategory() {
        // Hidden until populateCategorySubChilds finds at least one child.
        rv.setVisibility(View.GONE);
        ViewUtils.getViewSize((View) rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // Item margin times 4 columns times 2 sides. With a parent 1000 px wide and a
                // margin dimension of 8 px, margin is 64 px, and each column is (1000 - 64) / 4 =
                // 234.
                float margin = (mContext.getResources().getDimension(R.dimen.category_grid_item_margin)) * 4 * 2;
                // Rounded to the nearest whole unit, in the same unit as the measured width.
                int columnWidthDp = Math.round((width - margin) / 4f);
                // Reuses the existing adapter when the RecyclerView already has one and the field
                // is set; otherwise a new one is built and attached.
                adapter = setCategoryChildAdapter(rv, adapter, columnWidthDp, list);
                // Products go to selectProduct and categories to selectCategory. Other model
                // types, and any click while callback is null, are ignored.
                adapter.setOnChildClickListener(new CategoryChildGridAdapter.ChildClickListener() {
                    @Override
                    public void onClick(ExpandableGridModel model, int position) {
                        if (model instanceof DBProductModel) {
                            DBProductModel product = ((DBProductModel) model);
                            if (callback != null) {
                                callback.selectProduct(product);
                            }
                        } else if (model instanceof DBCategoryModel) {
                            DBCategoryModel cat = ((DBCategoryModel) model);
                            if (callback != null) {
                                callback.selectCategory(cat);
                            }
                        }
                    }
                });
                // Replays a population request that came in before the adapter existed.
                if (callPopulateCategorySubChilds) {
                    populateCategorySubChilds();
                }

            }
        });
    }

    private CategoryChildGridAdapter setCategoryChildAdapter(RecyclerView rv, CategoryChildGridAdapter adapter, int itemWidth, ArrayList<ExpandableGridModel> list) {

        if (rv.getAdapter() != null && adapter != null) {
            return adapter;
        }

        CategoryChildGridAdapter adp = new CategoryChildGridAdapter(mContext, itemWidth, catalog, list, getScreenColor());
        rv.setAdapter(adp);
        return adp;
    }

    /**
     * Refreshes the grid on each UI update; before the adapter is attached this only sets the
     * deferred flag.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        populateCategorySubChilds();
    }

    protected void populateCategorySubChilds() {

        if (rv.getAdapter() == null) {
            callPopulateCategorySubChilds = true;
            return;
        }
        callPopulateCategorySubChilds = false;

        // The list is rebuilt on the calling thread, and only the view changes are posted to the
        // UI thread.
        list.clear();
        if (sectionsOrder != null) {
            // Children follow the catalog's order. Section names other than PRODUCTS and
            // CATEGORIES add nothing, and a section named twice adds its items twice.
            for (String sectionName : sectionsOrder.ordersCategory) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY section = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(sectionName);
                switch (section) {
                    case PRODUCTS:
                        addCategorySubChilds(list, products);
                        break;
                    case CATEGORIES:
                        addCategorySubChilds(list, categories);
                        break;
                }
            }

        } else {
            // Without a section order, categories come before products.
            addCategorySubChilds(list, categories);
            addCategorySubChilds(list, products);
        }


        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (list == null || list.isEmpty()) {
                    rv.setVisibility(View.GONE);
                } else {
                    rv.setVisibility(View.VISIBLE);

                    // Columns are the square root of the item count, rounded up and capped at 4: 2
                    // items give 2, 5 give 3, 20 give 5 and so 4.
                    int span = (int) Math.ceil(Math.sqrt(list.size()));
                    GridLayoutManager gridManager = new GridLayoutManager(mContext, Math.min(span, 4), GridLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }

                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }
                    };
                    rv.setLayoutManager(gridManager);
                }
                // Notified even when the list is empty, so stale cells are dropped.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * A null or empty child list adds nothing, and null entries are skipped.
     */
    private void addCategorySubChilds(ArrayList<ExpandableGridModel> list, ArrayList<? extends ExpandableGridModel> childList) {
        if (childList != null && !childList.isEmpty()) {
            for (ExpandableGridModel sectionItem : childList) {
                if (sectionItem != null) {
                    list.add(sectionItem);
                }
            }
        }
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public void setTitle(String title) {
        if(tvTitle != null) {
            ViewUtils.setText(tvTitle, title);
        }
    }

    public void setLogoVisibility(boolean isVisible) {
        if(rlLogo != null) {
            rlLogo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
