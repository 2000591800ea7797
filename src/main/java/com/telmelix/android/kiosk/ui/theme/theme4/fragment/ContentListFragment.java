/*
 * Builds a selectable list for a product, category or map and reports each selection to the host.
 * The arguments give the content type and id. loadFromStorage loads the parent model and fills one
 * shared list with products, subcategories or facility points. configView hands that list and a
 * selected index to a RecyclerViewLayer, and taps from its adapter go through click, which tells
 * the host via changeContent and logs an analytics event. For a map, the current selection is
 * reported at once, without waiting for a tap.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.ContentListFragmentCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ContentListFragment extends BaseFragment {

    /**
     * Maps the integer stored in the arguments to a kind of content. NONE (id 0) marks an unknown
     * id and makes the fragment invalid.
     */
    public enum ContentType {
        PRODUCT(1),
        CATEGORY(2),
        MAP(3),
        NONE(0)

        ;

        private int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * Scans all constants for a matching id and falls back to NONE, so an id of 7, for
         * example, yields NONE.
         */
        private static ContentType getContentTypeById(int id) {

            ContentType[] values = ContentType.values();

            if (values != null && values.length > 0) {
                for (ContentType value : values) {
                    if (value.id == id) {
                        return value;
                    }
                }
            }

            return NONE;
        }
    }

    private static final String ID = "id";
    private static final String CONTENT_TYPE = "content_type";
    private static final String FACILITY_POINT_ID = "facility_point_id";

    private ContentListFragmentCallback callback;

    private RecyclerViewLayer rv;
    private ContentType contentType;
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private ExpandableGridModel model;
    private int contentId;

    private int facilityPointId;

    /**
     * Shared, mixed-type list holding the parent's children in display order. It is cleared at the
     * start of each load and handed to the recycler layer in configView.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * parentId is the product, category or map whose content is shown. facilityPointId only
     * matters for maps, where a positive value preselects that point.
     */
    public static ContentListFragment newInstance(int catalogId, int parentId, int facilityPointId, ContentType contentType) {

        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(ID, parentId);
        bundle.putInt(CONTENT_TYPE, contentType.id);
        bundle.putInt(FACILITY_POINT_ID, facilityPointId);

        ContentListFragment contentListFragment = new ContentListFragment();
        contentListFragment.setArguments(bundle);

        return contentListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ContentListFragmentCallback) {
            this.callback = (ContentListFragmentCallback) context;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.contentId = bundle.getInt(ID);
        this.contentType = ContentType.getContentTypeById(bundle.getInt(CONTENT_TYPE));
        this.facilityPointId = bundle.getInt(FACILITY_POINT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog, the section order keeps its previous value, which is null on the
        // first load.
        if (this.catalog != null) {
            this.sectionsOrder = SectionsOrderParser.parse(this.catalog.sections_order);
        }

        // Clearing first stops a repeated load from appending the same items twice.
        this.list.clear();

        // NONE has no case here, so it leaves the model unchanged and the list empty.
        switch (this.contentType) {
            case PRODUCT: {
                this.model = DatabaseClient.getProduct(this.mContext, this.contentId);

                break;
            }
            case CATEGORY: {
                this.model = DatabaseClient.getCategory(this.mContext, this.contentId);

                // For the kiosk's own category, only the model is loaded; its products and
                // subcategories are not listed.
                if (this.contentId != this.getKioskCategoryId()) {
                    ArrayList<DBProductModel> products = DatabaseClient.getProducts(this.mContext, this.contentId);
                    ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(this.mContext, this.contentId);

                    if (this.sectionsOrder != null) {
                        // Groups follow the catalog's category section order. For example, an
                        // order naming CATEGORIES before PRODUCTS puts subcategories first, and a
                        // name given twice adds its group twice.
                        for (String order : this.sectionsOrder.ordersCategory) {
                            SectionsOrderParser.SECTION_ORDER_CATEGORY by_name = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(order);
                            switch (by_name) {
                                case PRODUCTS:
                                    this.addListData(products);
                                    break;
                                case CATEGORIES:
                                    this.addListData(categories);
                                    break;
                            }
                        }
                    } else {
                        // With no section order, products come before subcategories.
                        this.addListData(products);
                        this.addListData(categories);
                    }
                }

                break;
            }
            case MAP: {
                this.model = DatabaseClient.getMap(this.mContext, this.contentId);

                // Facility points arrive grouped by facility id. Each non-empty group is appended
                // in the map's key iteration order, which HashMap does not define, and all map
                // products follow after every point.
                HashMap<Integer, ArrayList<DBMapFacilityPointModel>> facilityPointHashMap = DatabaseClient.getMapFacilityPoints(this.mContext, this.catalogId, this.contentId);
                ArrayList<DBProductModel> mapProducts = DatabaseClient.getAllProducts(this.mContext, this.catalogId, this.contentId);

                if (facilityPointHashMap != null && !facilityPointHashMap.isEmpty()) {
                    Set<Integer> facilityIds = facilityPointHashMap.keySet();
                    for (int facilityId : facilityIds) {
                        ArrayList<DBMapFacilityPointModel> facilityPoints = facilityPointHashMap.get(facilityId);
                        if (facilityPoints != null && !facilityPoints.isEmpty()) {
                            this.addListData(facilityPoints);
                        }
                    }
                }

                if (mapProducts != null && !mapProducts.isEmpty()) {
                    this.addListData(mapProducts);
                }

                break;
            }
        }

    }


    @Override
    public boolean isValidFragment() {
        // An unknown content type makes the fragment invalid even when the base checks pass.
        return super.isValidFragment() && contentType != ContentType.NONE;
    }

    private void addListData(Object data) {
        if (data != null) {
            this.list.add(data);
        }
    }

    /**
     * Lists use this overload because ArrayList is the more specific match, so their elements are
     * added one by one. A null or empty list adds nothing.
     */
    private void addListData(ArrayList<? extends Object> data) {
        if (data != null && !data.isEmpty()) {
            this.list.addAll(data);
        }
    }

    @Override
    public void init() {
        // The recycler layer is created here, so init must run before findView, configView,
        // setListener and applyThemeColor, which all use it.
        this.rv = new RecyclerViewLayer();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_content_list;
    }

    @Override
    public void findView(View view) {
        this.rv.findView(view.findViewById(R.id.rv));
    }

    @Override
    public void configView() {

        this.applyThemeColor();

        // -1 means no selection and is kept for products and categories. A map starts at the first
        // entry and moves to the entry whose facility point id equals facilityPointId, with the
        // last match winning. For example, with points 5 and 9 followed by a product and
        // facilityPointId 9, the index becomes 1; with 12 it stays 0.
        int selectedIndex = -1;
        if (this.contentType == ContentType.MAP) {
            selectedIndex = 0;
            if (this.facilityPointId > 0) {
                int len = this.list.size();
                for (int i = 0; i < len; i++) {
                    Object o = this.list.get(i);
                    if (o instanceof DBMapFacilityPointModel) {
                        DBMapFacilityPointModel model = (DBMapFacilityPointModel) o;
                        if (model.id == this.facilityPointId) {
                            selectedIndex = i;
                        }
                    }
                }

            }
        }
        this.rv.configView(this.mContext, this.catalog, this.list, selectedIndex, this.getThemeBGColor(), this.getThemeTextColor(), this.getScreenColor());

        // A map immediately reports the selected list entry to the host. If the list is empty, null
        // is reported, which still triggers changeContent with a null item.
        if (this.contentType == ContentType.MAP) {
            this.click(this.list != null && !this.list.isEmpty() ? this.list.get(selectedIndex) : null);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // Clicks are wired only when the layer returns an adapter; otherwise taps do nothing.
        TagItemAdapter adapter = this.rv.getAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object model, int pos) {
                    click(model);
                }
            });
        }
    }

    /**
     * Each known item type is sent to the host with the current parent model and content type,
     * then logged with its own analytics event and the LIST trigger. The event is logged even when
     * there is no host callback. Anything else, including null, reports a null item and logs
     * nothing.
     */
    private void click(Object o) {
        if (o instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) o;

            if (this.callback != null) {
                this.callback.changeContent(this.model, product, this.contentType);
            }

            AnalyticsUtils.logEvent(this.mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST), product);

        } else if (o instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) o;

            if (this.callback != null) {
                this.callback.changeContent(this.model, category, this.contentType);
            }

            AnalyticsUtils.logEvent(this.mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST), category);

        } else if (o instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) o;

            if (this.callback != null) {
                this.callback.changeContent(this.model, facilityPoint, this.contentType);
            }

            AnalyticsUtils.logEvent(this.mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_FACILITY_POINT, AnalyticsConstants.TRIGGER.LIST), facilityPoint);

        } else {
            if (this.callback != null) {
                this.callback.changeContent(this.model, null, this.contentType);
            }
        }
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        return this.callback;
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();
        // The root view takes the screen colour, and the recycler layer gets all three theme
        // colours so its rows match the current theme.
        this.view.setBackgroundColor(this.getScreenColor());

        this.rv.applyThemeColor(this.getThemeBGColor(), this.getThemeTextColor(), this.getScreenColor());
    }
}
