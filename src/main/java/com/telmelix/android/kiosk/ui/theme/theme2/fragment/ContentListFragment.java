/*
 * Shows a vertical list for one catalog item, chosen by the content type passed in the arguments:
 * a category's products and subcategories, a single product, or a map's facility points and
 * products. readArguments stores the item id, facility point id and type, and loadFromStorage
 * rebuilds the shared list and the current model from the database. configView, which uses what
 * loadFromStorage filled, builds or refreshes a Content2ListAdapter, highlights the current
 * product and, when a facility point was loaded, selects and reports it. Clicks on rows and on the
 * title go to the host activity through ContentListFragmentCallback, which onAttach takes from the
 * context.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.adapter.Content2ListAdapter;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentListFragmentCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ContentListFragment extends BaseFragment {

    private static final String CONTENT_TYPE = "content_type";
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private static final String ID = "id";
    /**
     * Backing list for the adapter: the same instance is passed to the adapter constructor and to
     * setList, and loadFromStorage clears and refills it on every load.
     */
    private ArrayList<ExpandableGridModel> list = new ArrayList<>();
    private ContentType contentType;
    private ContentListFragmentCallback callback;
    /**
     * Item the screen is about (a category, product or map, or null when the lookup finds
     * nothing); the title, the selected product and the click comparisons all come from it.
     */
    private ExpandableGridModel model;
    private int itemId;
    private DBMapFacilityPointModel facilityPoint;
    private int facilityPointId;

    //view
    private TextView tvTitle;
    private ListView lv;
    private LinearLayout llSearch;
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    /**
     * The id of each constant is what travels through the arguments bundle, because only an int is
     * stored there.
     */
    public enum ContentType {
        PRODUCT(1), CATEGORY(2), MAP(3), NONE(0);

        private int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the constants; for example 3 gives MAP, while 0, a missing key or an
         * unknown value such as 7 gives NONE.
         */
        private static ContentType getContentTypeById(int id) {
            for (ContentType type : ContentType.values()) {
                if (type.id == id)
                    return type;
            }
            return NONE;
        }
    }

    /**
     * The content type is stored as its int id and mapped back by readArguments; the catalog id
     * goes under a literal key that this class never reads itself.
     */
    public static ContentListFragment newInstance(int catalogId, int id, int facilityPointId, ContentType contentType) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(ID, id);
        args.putInt(FACILITY_POINT_ID, facilityPointId);
        args.putInt(CONTENT_TYPE, contentType.id);

        ContentListFragment fragment = new ContentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, callback stays null; the click handlers
        // and changeContent check for that before calling it.
        if (context instanceof ContentListFragmentCallback) {
            callback = (ContentListFragmentCallback) context;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Bundle.getInt yields 0 for a missing key, so a bundle without a content type ends as
        // NONE and the fragment is rejected by isValidFragment.
        this.itemId = args.getInt(ID);
        this.facilityPointId = args.getInt(FACILITY_POINT_ID);
        this.contentType = ContentType.getContentTypeById(args.getInt(CONTENT_TYPE));
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // The sections order is parsed only when a catalog is loaded; without it the category case
        // falls back to products before categories.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // Clearing first keeps a repeated load from appending the same rows twice.
        list.clear();
        switch (contentType) {
            case CATEGORY: {
                int catId = itemId;
                model = DatabaseClient.getCategory(mContext, catId);

                ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext, catId);
                ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(mContext, catId);

                // Without a configured order, products come before subcategories; otherwise each
                // entry of ordersCategory appends its section in turn, so an order listing
                // CATEGORIES then PRODUCTS shows subcategories first.
                if (sectionsOrder == null) {
                    addListData(products);
                    addListData(categories);
                } else {
                    for (String value : sectionsOrder.ordersCategory) {
                        SectionsOrderParser.SECTION_ORDER_CATEGORY section = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(value);
                        switch (section) {
                            case PRODUCTS:
                                addListData(products);
                                break;
                            case CATEGORIES:
                                addListData(categories);
                                break;
                        }
                    }
                }

                break;
            }
            case PRODUCT: {
                int productId = itemId;
                // In product mode the list holds only the product itself, so selectProduct later
                // finds it at position 0.
                model = DatabaseClient.getProduct(mContext, productId);
                addListData(model);
                break;
            }
            case MAP: {
                int mapId = itemId;
                model = DatabaseClient.getMap(mContext, mapId);
                // The facility point is looked up by its own id here but is only highlighted and
                // reported in configView, once the adapter exists.
                facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);

                HashMap<Integer, ArrayList<DBMapFacilityPointModel>> facilityMap = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
                ArrayList<DBProductModel> products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

                // Facility points are appended group by group in the HashMap's key iteration
                // order, which is not sorted by facility id; empty or null groups are skipped, and
                // all products of the map follow after every group.
                if (facilityMap != null && !facilityMap.isEmpty()) {
                    Set<Integer> keySet = facilityMap.keySet();
                    for (Integer facilityId : keySet) {
                        ArrayList<DBMapFacilityPointModel> facilityPointList = facilityMap.get(facilityId);
                        if (facilityPointList != null && !facilityPointList.isEmpty()) {
                            addListData(facilityPointList);
                        }
                    }
                }

                if (products != null && !products.isEmpty()) {
                    addListData(products);
                }
                break;
            }
        }
    }


    @Override
    public boolean isValidFragment() {
        // A fragment whose content type resolved to NONE is refused even when the base checks
        // pass.
        return super.isValidFragment() && contentType != ContentType.NONE;
    }

    /**
     * Single-item overload: a null model, for example a product id not found in the database, adds
     * nothing.
     */
    private void addListData(ExpandableGridModel model) {
        if (model != null) {
            list.add(model);
        }
    }

    /**
     * The parameter shadows the field, hence this.list; null or empty input is ignored.
     */
    private void addListData(ArrayList<? extends ExpandableGridModel> list) {
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_content_search;
    }

    @Override
    public void findView(View view) {
        llSearch = view.findViewById(R.id.layout_search);
        tvTitle = view.findViewById(R.id.title);
        lv = view.findViewById(R.id.list_view);
    }

    @Override
    public void configView() {
        applyThemeColor();

        tvTitle.setText(getSearchLayoutTitle());

        lv.setVisibility(View.VISIBLE);
        // The first pass creates the adapter; later passes reuse it, swap in the refreshed list
        // and colours, and scroll to the selected product's row.
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            Content2ListAdapter listAdapter = new Content2ListAdapter(mContext, catalog, list, isAllowGlobalSearch());
            listAdapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            selectProduct(listAdapter);

            lv.setAdapter(listAdapter);
        } else {
            if (adapter instanceof Content2ListAdapter) {
                Content2ListAdapter listAdapter = (Content2ListAdapter) adapter;
                listAdapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
                listAdapter.setList(list);
                int position = selectProduct(listAdapter);
                listAdapter.notifyDataSetChanged();
                resetSelectionContent2(position);
            }
        }

        // A facility point given in the arguments is highlighted and passed to the host, so the
        // content pane opens on it right after the list is built.
        if (facilityPoint != null) {
            setSelectedItemContent2(facilityPoint);
            changeContent(facilityPoint);
        }
    }

    /**
     * Subclasses may override this; the value is only handed to the adapter constructor.
     */
    protected boolean isAllowGlobalSearch() {
        return true;
    }

    /**
     * Picks the title by the model's runtime type; when the model is null or of another type, the
     * catalog title is used.
     */
    protected String getSearchLayoutTitle() {
        ExpandableGridModel model = getModel();

        if (model instanceof DBProductModel) {
            return ((DBProductModel) model).title;
        } else if (model instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) model;
            String title = categoryModel.getTitle(catalog);
            return title;
        } else if (model instanceof DBMapModel) {
            DBMapModel mapModel = (DBMapModel) model;
            return mapModel.title;
        } else {
            return catalog.title;
        }
    }

    /**
     * Positions outside 0 to count minus 1 are ignored, so an empty list never gets a selection
     * call.
     */
    private void resetSelectionContent2(int position) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null) {
            if (position >= 0 && position < adapter.getCount()) {
                lv.setSelection(position);
            }
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // Products, facilities and facility points are highlighted and sent to changeContent with
        // this fragment's content type, but only when the clicked object is not the same instance
        // as the current model. Categories are logged and sent to changeContentList instead.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Object object = parent.getItemAtPosition(index);
                if (object != null) {
                    if (object instanceof DBProductModel) {
                        DBProductModel newModel = (DBProductModel) object;
                        if (getProduct() != newModel) {
                            setSelectedItemContent2(newModel);
                            changeContent(newModel);
                        }
                    } else if (object instanceof DBCategoryModel) {
                        DBCategoryModel model = (DBCategoryModel) object;
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT), model);
                        if (callback != null) {
                            callback.changeContentList(model, false);
                        }
                    } else if (object instanceof DBMapFacilityModel) {
                        DBMapFacilityModel facilityModel = (DBMapFacilityModel) object;
                        if (getFacility() != facilityModel) {
                            setSelectedItemContent2(facilityModel);
                            changeContent(facilityModel);
                        }
                    } else if (object instanceof DBMapFacilityPointModel) {
                        DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) object;
                        if (getFacilityPoints() != facilityPoint) {
                            setSelectedItemContent2(facilityPoint);
                            changeContent(facilityPoint);
                        }
                    }
                }
            }
        });

        // The title re-enables here and disables itself on the first tap, so it reacts once per
        // call of setListener. If the model is not a category, product or map, the tap does
        // nothing and the title stays disabled.
        tvTitle.setEnabled(true);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setEnabled(false);
                if (callback != null) {
                    // Each model type logs its own analytics event before asking the host to show
                    // the list for that model.
                    Object object = getModel();
                    if (object instanceof DBCategoryModel) {
                        DBCategoryModel cat = (DBCategoryModel) object;
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT), cat);
                        callback.changeContentList(cat, false);
                    } else if (object instanceof DBProductModel) {
                        DBProductModel product = (DBProductModel) object;
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT), product);
                        callback.changeContentList(product, false);
                    } else if (object instanceof DBMapModel) {
                        DBMapModel map = (DBMapModel) object;
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW, AnalyticsConstants.TRIGGER.CONTENT), map);
                        callback.changeContentList(map, false);
                    }
                }
            }
        });
    }

    /**
     * Both the model and the callback must be non-null; otherwise the call is dropped.
     */
    private void changeContent(ExpandableGridModel model) {
        if (model != null && callback != null) {
            callback.changeContent(model, contentType);
        }
    }

    /**
     * Marks one row as selected in the adapter and redraws through the adapter's own
     * notifyDataSetChanged(boolean) overload.
     */
    private void setSelectedItemContent2(ExpandableGridModel model) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null && adapter instanceof Content2ListAdapter) {
            Content2ListAdapter listAdapter = (Content2ListAdapter) adapter;
            listAdapter.setSelectedModel(model);
            listAdapter.notifyDataSetChanged(false);
        }
    }

    /**
     * Recomputes the selected product's row and scrolls the list to it, when the adapter is a
     * Content2ListAdapter.
     */
    private void resetContent2() {
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null && adapter instanceof Content2ListAdapter) {
            Content2ListAdapter listAdapter = (Content2ListAdapter) adapter;
            resetSelectionContent2(selectProduct(listAdapter));
        }
    }

    /**
     * Returns the index of the first product row whose id equals the current product's id, or 0
     * when none matches or the model is not a product. For example, with rows [category, product
     * 5, product 9] and model product 9 it returns 2. It always sets the adapter's selected model,
     * even to null, which clears any highlight.
     */
    private int selectProduct(Content2ListAdapter adapter) {
        int position = 0;

        DBProductModel selectedProduct = getProduct();
        ArrayList<ExpandableGridModel> list = this.list;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ExpandableGridModel model = list.get(i);
            if (model instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) model;
                if (selectedProduct != null && selectedProduct.id == product.id) {
                    position = i;
                    break;
                }
            }
        }

        adapter.setSelectedModel(selectedProduct);
        return position;
    }

    /**
     * This and the next three getters return null when the model is of a different type.
     */
    protected DBProductModel getProduct() {
        ExpandableGridModel model = getModel();
        if (model != null && model instanceof DBProductModel) {
            return (DBProductModel) model;
        }
        return null;
    }

    private DBCategoryModel getCategory() {
        ExpandableGridModel model = getModel();
        if (model != null && model instanceof DBCategoryModel) {
            return (DBCategoryModel) model;
        }
        return null;
    }

    private DBMapFacilityModel getFacility() {
        ExpandableGridModel model = getModel();
        if (model != null && model instanceof DBMapFacilityModel) {
            return (DBMapFacilityModel) model;
        }
        return null;
    }

    private DBMapFacilityPointModel getFacilityPoints() {
        ExpandableGridModel model = getModel();
        if (model != null && model instanceof DBMapFacilityPointModel) {
            return (DBMapFacilityPointModel) model;
        }
        return null;
    }

    private ExpandableGridModel getModel() {
        return model;
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // May return null when the host activity does not implement the callback.
        return callback;
    }

    /**
     * The search bar takes the theme text colour as its background and the title takes the theme
     * background colour, which inverts the usual scheme for the header.
     */
    @Override
    public void applyThemeColor() {
        super.applyThemeColor();

        view.setBackgroundColor(getScreenColor());
        llSearch.setBackgroundColor(getThemeTextColor());
        tvTitle.setTextColor(getThemeBGColor());

        setThemeColor(lv);
    }

    /**
     * Does nothing before an adapter is set; on the first configView pass the new adapter gets its
     * colours directly instead.
     */
    private void setThemeColor(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null && adapter instanceof Content2ListAdapter) {
            Content2ListAdapter listAdapter = (Content2ListAdapter) adapter;
            listAdapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            listAdapter.notifyDataSetChanged();
        }
    }
}
