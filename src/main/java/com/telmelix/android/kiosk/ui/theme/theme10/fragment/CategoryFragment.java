/*
 * Shows one category as a horizontal grid of its subcategories and products, plus a logo-and-title
 * bar and a background image. Storage loading reads the category, its children and banners, and
 * the catalog's sections order. configView cannot size the grid until the parent view reports its
 * height, so it builds the adapter inside a size callback. populateCategorySubChilds fills the
 * shared list and picks a layout manager. If it runs before the adapter exists, it sets a flag and
 * returns, and the size callback runs it again once the adapter is ready.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
    private static final String CATEGORY_ID = "category_id";
    private int categoryId;
    private DBCategoryModel category;
    private ArrayList<DBCategoryModel> categories;
    private ArrayList<DBProductModel> products;
    /**
     * The one list handed to the adapter. It is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<ExpandableGridModel> list = new ArrayList<>();
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    protected ArrayList<DBImageModel> banners;

    private LinearLayout llLogoTitle;
    private RelativeLayout rlLogo;
    private ImageView ivLogo;
    private TextView tvTitle;

    private RecyclerView rv;
    private CategoryChildGridAdapter adapter;

    /**
     * Records that populateCategorySubChilds returned early for lack of an adapter, so the size
     * callback repeats it.
     */
    private boolean callPopulateCategorySubChilds;

    protected DBImageModel backgroundImage;

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        Bundle args = new Bundle();
        // The catalog id travels under a literal key, read by the base class.
        args.putInt("catalog_id", catalogId);
        args.putInt(CATEGORY_ID, categoryId);

        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        categoryId = args.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        category = DatabaseClient.getCategory(mContext, categoryId);

        if(category==null || catalog==null) {
            return;
        }

        // Loading stops if the category or catalog is missing, leaving the sections order, child
        // lists and background null.
        sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);

        categories = DatabaseClient.getCategories(mContext, categoryId);

        products = DatabaseClient.getProducts(mContext, categoryId);

        banners = DatabaseClient.getCategoryBanners(mContext, categoryId);

        // Precedence, lowest to highest: catalog logo, category logo, first category banner.
        backgroundImage = catalog.hasLogo() ? catalog.logo() : null;
        backgroundImage = category.hasLogo() ? category.logo() : backgroundImage;
        if(banners != null && !banners.isEmpty()) {
            backgroundImage = banners.get(0);
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && category!=null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_category;
    }

    public void findView(View view) {
        super.findView(view);

        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        if(llLogoTitle!=null) {
            rlLogo = llLogoTitle.findViewById(R.id.layout_logo);
            ivLogo = llLogoTitle.findViewById(R.id.logo);
            tvTitle = llLogoTitle.findViewById(R.id.title);
        }

        rv = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();

        if(llLogoTitle!=null) {
            llLogoTitle.setBackgroundColor(bgColor);
        }

        if(ivLogo!=null) {
            DBImageModel image = null;
            if(catalog.hasLogo()) {
                image = catalog.logo();
            }
            if(category.hasLogo()) {
                image = category.logo();
            }

            if(image==null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                ImageUtils.setImage(mContext, ivLogo, image, VirtuboxImageSize.MEDIUM);
            }
        }

        if(tvTitle!=null) {
            tvTitle.setTextColor(textColor);
        }

        setTitle(category.getTitle());
        setLogoVisibility(true);

        configViewCategory();
    }

    private void configViewCategory() {
        // Hidden until populateCategorySubChilds finds at least one child to show.
        rv.setVisibility(View.GONE);
        ViewUtils.getViewSize((View) rv.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // The grid's items are sized by the parent's height, divided by four.
                int count = 4;

                float itemMargin = mContext.getResources().getDimension(R.dimen.category_grid_item_margin);
                float margin = itemMargin * 2 * 4;

                // Example: parent height 1000px, margins 40px: (1000 - 40) / 4 =
                // 240px per item.
                int itemSize = Math.round((height - margin) / (float) count);
                // The item size is fixed when the adapter is created. On a later size callback the
                // existing adapter is returned unchanged, so its item size does not change.
                adapter = setCategoryChildAdapter(rv, adapter, itemSize, list);

                adapter.setOnChildClickListener(new CategoryChildGridAdapter.ChildClickListener() {
                    @Override
                    public void onClick(ExpandableGridModel model, int position) {
                        // Products and subcategories go to different callback methods. Taps do
                        // nothing while no callback is set, and models of any other type are
                        // ignored.
                        if (model instanceof DBProductModel) {
                            DBProductModel product = (DBProductModel) model;
                            if (callback != null) {
                                callback.selectProduct(product);
                            }
                        } else if (model instanceof DBCategoryModel) {
                            DBCategoryModel category = (DBCategoryModel) model;
                            if (callback != null) {
                                callback.selectCategory(category);
                            }
                        }
                    }
                });
                if (callPopulateCategorySubChilds) {
                    populateCategorySubChilds();
                }
            }
        });
    }

    private CategoryChildGridAdapter setCategoryChildAdapter(RecyclerView rv, CategoryChildGridAdapter adapter, int itemSize, ArrayList<ExpandableGridModel> list) {
        // A new adapter is created if either the RecyclerView or the field has none. Otherwise the
        // given adapter is kept.
        if (rv.getAdapter() == null || adapter == null) {
            adapter = new CategoryChildGridAdapter(mContext, itemSize, catalog, list, getScreenColor());
            rv.setAdapter(adapter);
        }

        return adapter;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        populateCategorySubChilds();
    }

    protected void populateCategorySubChilds() {
        // Before the size callback has attached the adapter there is nothing to notify, so the
        // request is deferred.
        if(rv.getAdapter()==null) {
            callPopulateCategorySubChilds = true;
            return;
        }

        callPopulateCategorySubChilds = false;

        // Rebuilt from scratch on each call, so repeated updates never duplicate entries.
        list.clear();
        // With a sections order, sections are appended in the sequence of its ordersCategory
        // names. Without one, categories come first, then products.
        if(sectionsOrder!=null) {
            for(String name : sectionsOrder.ordersCategory) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY orderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(name);

                switch (orderCategory) {
                    case PRODUCTS:
                        addCategorySubChilds(list, categories);
                        break;
                    case CATEGORIES:
                        addCategorySubChilds(list, products);
                        break;
                }
            }
        } else {
            addCategorySubChilds(list, categories);
            addCategorySubChilds(list, products);
        }

        // The list is filled on the calling thread, but the view changes and the notify call are
        // posted to the UI thread.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(list==null || list.isEmpty()) {
                    rv.setVisibility(View.GONE);
                } else {
                    rv.setVisibility(View.VISIBLE);

                    int size = list.size();
                    // The number of grid rows is the rounded square root of the item count. For
                    // example, 2 items give 1 (a single fixed row), 3 items give 2, and 20 items
                    // give 4.
                    int zRoot = (int) Math.round(Math.sqrt(size));

                    // With one row or fewer, the items sit in a single horizontal row that does
                    // not scroll either way.
                    if (zRoot <= 1) {
                        LinearLayoutManager mgr = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                            public boolean canScrollHorizontally() {
                                return false;
                            }

                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        rv.setLayoutManager(mgr);
                    } else {
                        // The span count is the number of rows of a horizontal grid, capped at 4;
                        // for example, 30 items give round(5.48) = 5, capped to 4. The grid
                        // scrolls sideways.
                        final GridLayoutManager mgr = new GridLayoutManager(mContext, Math.min(zRoot, 4), LinearLayoutManager.HORIZONTAL, false) {
                            public boolean canScrollHorizontally() {
                                return true;
                            }

                            public boolean canScrollVertically() {
                                return false;
                            }
                        };

                        rv.setLayoutManager(mgr);
                    }
                }
                // Runs for an empty list as well, so the adapter drops items that were shown
                // before.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void addCategorySubChilds(ArrayList<ExpandableGridModel> list, ArrayList<? extends ExpandableGridModel> expandableGridModels) {
        // Null or empty source lists add nothing, and null entries are skipped.
        if(expandableGridModels!=null && !expandableGridModels.isEmpty()) {
            for (ExpandableGridModel gridModel : expandableGridModels) {
                if(gridModel!=null) {
                    list.add(gridModel);
                }
            }
        }
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public void setTitle(String title) {
        if(tvTitle!=null) {
            ViewUtils.setText(tvTitle, title);
        }
    }

    public void setLogoVisibility(boolean visible) {
        if(rlLogo!=null) {
            rlLogo.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
}
