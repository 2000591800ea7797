/*
 * Builds a two-row horizontal navigation for one category. The bottom row holds an optional map
 * tag followed by the category's subcategories and products, and the top row holds the children of
 * whichever bottom item is selected. loadFromStorage reads the catalog data and fills both lists,
 * configView attaches a TagItemAdapter to each RecyclerView and applies any preselected item, and
 * setListener wires the clicks, so setListener attaches nothing if it runs before configView.
 * Selecting a bottom item refills the top row from a per-item cache and passes the top item at the
 * chosen index to the host's TagFragmentCallback, which also receives top-row and home clicks.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.HashMap;

public class TagFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and readArguments; the "catalog_id" entry is written with
     * a literal key and is not read in this class.
     */
    private static final String CATEGORY_ID = "category_id";
    private static final String SELECTED_ITEM_ID = "selected_item_id";

    // arguments
    private int categoryId;
    private int selectedItemId;

    /**
     * Loaded in loadFromStorage; together with catalog it decides isValidFragment.
     */
    private DBCategoryModel category;
    /**
     * Stays null when catalog is null, and insertDataInList then falls back to categories followed
     * by products.
     */
    private SectionsOrderParser.SectionsOrder sectionsOrder;
    /**
     * Checked against VirtuBoxPermission.MAP to decide whether the map tag is offered.
     */
    private ArrayList<DBTypeModel> permissions;

    // icons and maps
    private DBAssetImage kioskHomeIcon;
    private DBAssetImage mapHomeIcon;
    private ArrayList<DBMapModel> maps;
    /**
     * Map at the kiosk's saved map point; its position in maps becomes the default highlighted top
     * item when the map tag is selected.
     */
    private DBMapModel kioskMap;

    // data
    private HashMap<String, ArrayList<Object>> mapTopList = new HashMap<>();
    /**
     * topList is the list handed to the top adapter and is refilled in place on each bottom
     * selection; bottomList feeds the bottom adapter and is built once per initList call.
     */
    private ArrayList<Object> topList = new ArrayList<>();
    private ArrayList<Object> bottomList = new ArrayList<>();

    /**
     * Position of kioskMap inside maps, written by addTopData for the MAP tag. It keeps its
     * previous value, initially 0, when kioskMap is null or absent from maps.
     */
    private int mapDefaultTopIndex = 0;


    // ui
    private ImageView ivLogo;
    private LayoutGifAndImage layoutHome;
    private RecyclerView rvTop, rvBottom;
    private View vRvIndicatorTopLeft, vRvIndicatorTopRight, vRvIndicatorBottomLeft, vRvIndicatorBottomRight;

    // callback
    private TagFragmentCallback callback;

    /**
     * Packs the three ids into the arguments bundle so they can be read back through
     * readArguments.
     */
    public static TagFragment newInstance(int catalogId, int categoryId, int selectedItemId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putInt(SELECTED_ITEM_ID, selectedItemId);

        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is only set when the host context implements TagFragmentCallback; every use
        // of it is null-checked, so otherwise clicks simply do nothing beyond logging.
        if (context instanceof TagFragmentCallback) {
            callback = (TagFragmentCallback)context;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // A missing category id reads as 0, which insertDataInList treats as no category, leaving
        // the bottom list without category children.
        this.categoryId = arguments.getInt(CATEGORY_ID);
        this.selectedItemId = arguments.getInt(SELECTED_ITEM_ID, 0);

    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Relies on catalogId and catalog being ready from super.loadFromStorage, since the
        // queries below use catalogId directly.
        category = DatabaseClient.getCategory(mContext, this.categoryId);

        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // from database
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        this.kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        this.mapHomeIcon =  DatabaseClient.getMapHomeIcon(mContext, catalogId);
        this.maps = DatabaseClient.getMaps(mContext, catalogId);
        // The kiosk map is found through the point id saved in settings rather than through
        // catalogId.
        kioskMap = DatabaseClient.getMapByPointId(
                mContext,
                SettingHelper.getKioskMapPointId(mContext)
        );

        // Lists are built here, before any view exists; configView later binds them to adapters.
        initList();
    }

    // bottom list
    private void initList() {
        // Clearing first lets a repeated load rebuild the bottom row without duplicating entries.
        bottomList.clear();


        // map
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            // The map tag is added only with both the MAP permission and at least one map, so a
            // MAP tag in the list always has a non-empty top row.
            if (this.maps != null && !this.maps.isEmpty()) {
                final UITagItemModel uiTagItemModel = new UITagItemModel(UITagItemModel.TagItemType.MAP);
                uiTagItemModel.catalog_id = this.catalogId;
                // Uses the catalog's own map heading when it is set, otherwise the localized
                // default maps label.
                uiTagItemModel.title = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.MAP)) ? LocalizeStringUtils.getString(mContext, R.string.txt_maps) : catalog.getHeading(HeadingUtils.HeadingProduct.MAP);
                uiTagItemModel.setLogo(mapHomeIcon);
                uiTagItemModel.setCallback(new UITagItemModel.Callback() {
                    @Override
                    public void onClick() {
                        // Tapping the tag view selects it with top index 0, which selectBottomItem
                        // replaces with mapDefaultTopIndex.
                        selectBottomItem(uiTagItemModel, 0, 0, false);
                    }
                });
                bottomList.add(uiTagItemModel);
            }
        }

        // Subcategories and products follow the map tag, in the catalog's section order.
        insertDataInList(this.bottomList, categoryId);

        // Top list data
        topList.clear();
        // The initial top row comes from the first bottom item whose addTopData result is
        // non-empty. Example: for [map tag, category 7, product 9], the map tag yields all maps,
        // so topList becomes the maps and the loop stops at category 7. A null or unrecognized
        // item is skipped so the next one is tried.
        if (!this.bottomList.isEmpty()) {
            int size = this.bottomList.size();
            for (Object item : this.bottomList) {
                if (item == null) {
                    continue;
                }

                if (topList.isEmpty()) {
                    ArrayList<Object> tmpList = addTopData(item);
                    if (tmpList != null && !tmpList.isEmpty()) {
                        topList.addAll(tmpList);
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Builds and caches the top-row contents for one bottom item in mapTopList, under keys
     * "product/<id>", "category/<id>" or "ui-tag/<itemId>". A cached list is cleared and refilled
     * rather than replaced, so the map always holds one list object per key. A product yields a
     * one-item list of itself, a category yields its children, the MAP tag yields every map, and
     * any other object type yields null with nothing cached.
     */
    private ArrayList<Object> addTopData(Object item) {

        if (item instanceof DBProductModel) {
            DBProductModel productModel = (DBProductModel) item;

            ArrayList<Object> tmpList = mapTopList.get("product/" + productModel.id);
            if (tmpList == null) {
                tmpList = new ArrayList<>();
            }else {
                tmpList.clear();
            }

            tmpList.add(productModel);

            this.mapTopList.put("product/" + productModel.id, tmpList);
            return tmpList;
        }else if (item instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) item;

            ArrayList<Object> tmpList = mapTopList.get("category/" + categoryModel.id);
            if (tmpList == null) {
                tmpList = new ArrayList<>();
            }else {
                tmpList.clear();
            }

            // Children are added in the same section order as the bottom row.
            insertDataInList(tmpList, categoryModel.id);

            // no children: show the category itself
            if (tmpList.isEmpty()) {
                // A category with no subcategories or products shows itself, so selecting it still
                // gives the top row one entry to send to the content area.
                tmpList.add(categoryModel);
            }

            this.mapTopList.put("category/" + categoryModel.id, tmpList);
            return tmpList;
        }else if (item instanceof UITagItemModel) {
            UITagItemModel uiTagItemModel = (UITagItemModel) item;

            ArrayList<Object> tmpList = mapTopList.get("ui-tag/" + uiTagItemModel.type.itemId);
            if (tmpList == null) {
                tmpList = new ArrayList<>();
            }else {
                tmpList.clear();
            }

            // Only MAP fills the list; any other tag type caches an empty list.
            switch (uiTagItemModel.type) {
                case MAP: {
                    if (this.maps != null) {
                        int index = 0;
                        for (DBMapModel mapModel : this.maps) {
                            tmpList.add(mapModel);
                            if (this.kioskMap != null) {
                                if (kioskMap.id == mapModel.id) {
                                    // With several maps matching kioskMap by id, the last match
                                    // wins. Example: maps [A, B, C] with kioskMap B gives
                                    // mapDefaultTopIndex 1.
                                    this.mapDefaultTopIndex = index;
                                }
                            }
                            index++;
                        }
                    }

                    break;
                }
            }

            this.mapTopList.put("ui-tag/" + uiTagItemModel.type.itemId, tmpList);
            return tmpList;
        }

        return null;
    }

    private void insertDataInList(ArrayList<Object> list, int categoryId) {
        // Ids below 1 add nothing, which covers the 0 that readArguments yields for a missing id.
        if (categoryId >= 1) {
            if (this.sectionsOrder == null) {
                // add categories
                addCategory(list, categoryId);

                // add products
                addProduct(list, categoryId);
            }else {
                // Sections are appended in the order listed; a section name appearing twice
                // appends its items twice, and enum values other than PRODUCTS and CATEGORIES add
                // nothing.
                for (String section: this.sectionsOrder.ordersCategory) {
                    SectionsOrderParser.SECTION_ORDER_CATEGORY orderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(section);
                    switch (orderCategory) {
                        case PRODUCTS:
                            // add products
                            addProduct(list, categoryId);
                            break;
                        case CATEGORIES:
                            // add categories
                            addCategory(list, categoryId);
                            break;
                    }
                }
            }
        }
    }

    private void addProduct(ArrayList<Object> list, int categoryId) {
        // A null or empty query result leaves the list unchanged.
        ArrayList<DBProductModel> productModels = DatabaseClient.getProducts(mContext, categoryId);
        if (productModels != null && !productModels.isEmpty()) {
            list.addAll(productModels);
        }
    }

    private void addCategory(ArrayList<Object> list, int categoryId) {
        // Same null and empty handling as addProduct, for the child categories of categoryId.
        ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(mContext, categoryId);
        if (categories != null && !categories.isEmpty()) {
            list.addAll(categories);
        }
    }

    @Override
    public boolean isValidFragment() {
        // Both catalog and category must have been loaded from the database for the fragment to be
        // usable.
        return catalog != null && category != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_tag;
    }

    @Override
    public void init() {

    }

    @Override
    public void findView(View view) {
        layoutHome = new LayoutGifAndImage(view.findViewById(R.id.layout_home), R.id.gif_view, R.id.home);
        ivLogo = view.findViewById(R.id.logo);

        rvTop = view.findViewById(R.id.recycler_view_top);
        vRvIndicatorTopLeft = view.findViewById(R.id.rv_indicator_top_left);
        vRvIndicatorTopRight = view.findViewById(R.id.rv_indicator_top_right);
        rvBottom = view.findViewById(R.id.recycler_view_bottom);
        vRvIndicatorBottomLeft = view.findViewById(R.id.rv_indicator_bottom_left);
        vRvIndicatorBottomRight = view.findViewById(R.id.rv_indicator_bottom_right);
    }

    @Override
    public void configView() {
        // On the first pass the RecyclerViews have no adapters yet, so the per-list theming inside
        // applyThemeColor does nothing; setAdapter applies the same colors to each new adapter.
        applyThemeColor();

        // set adapter
        setAdapter(rvTop, topList, -1, ImageViewSizeUtils.ImageViewType.TAG_TOP_ITEM_ICON);
        // The top row starts with no highlight (-1) and the bottom row highlights its first entry
        // (0).
        setAdapter(rvBottom, bottomList, 0, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON);

        // Must follow setAdapter because selecting an item updates both adapters' highlight and
        // contents.
        setSelectedItemPos();

        // logo
        if (catalog.hasLogo()) {
            // The logo image is requested only after the view's target size is known, so it is
            // loaded at that width and height.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON ,new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    DBImageModel imageLogo = catalog.logo();
                    ImageUtils.setImage(mContext, ivLogo, imageLogo, VirtuboxImageSize.MEDIUM, null, size.targetWidth, size.targetHeight);
                }
            });
        }

        // icon
        if (this.kioskHomeIcon != null) {
            // With no custom home icon nothing is loaded here, and applyThemeColor tints the
            // default layoutHome icon instead.
            ImageViewSizeUtils.getViewSize(layoutHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON ,new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    // R.drawable.icon_home is passed in alongside the custom kioskHomeIcon asset.
                    ViewUtils.setAssetImage(mContext, layoutHome.imageView, layoutHome.gifView, R.drawable.icon_home,  size.targetWidth, size.targetHeight, kioskHomeIcon);
                }
            });
        }

    }

    private TagItemAdapter setAdapter(RecyclerView recyclerView, ArrayList<Object> list, int selectedItemPos, ImageViewSizeUtils.ImageViewType imageViewType) {

        // An existing TagItemAdapter is refreshed in place with new colors, data and selection;
        // imageViewType is only used when a new adapter is created.
        RecyclerView.Adapter adapterRecyclerView = recyclerView.getAdapter();
        if (adapterRecyclerView != null && adapterRecyclerView instanceof TagItemAdapter) {
            TagItemAdapter adapter = (TagItemAdapter)adapterRecyclerView;
            adapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            adapter.set(mContext, catalog, list);
            adapter.setSelectedItemPos(selectedItemPos);
            adapter.notifyDataSetChanged();
            return adapter;
        }


        TagItemAdapter adapter = new TagItemAdapter(mContext, catalog, list, selectedItemPos, imageViewType);
        adapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());

        recyclerView.setAdapter(adapter);
        // Both rows scroll horizontally and are not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        return adapter;
    }

    private void setSelectedItemPos() {
        // select the bottom item matching the requested id, if any
        if (selectedItemId >= 1 // for the product detail to select bottom item
                || UITagItemModel.hasInCustomIds(selectedItemId)
                ) {
            // Picks the first bottom item whose id equals selectedItemId. Ids are compared without
            // regard to type, so a category and a product sharing id 5 resolve to whichever
            // appears first.
            if (this.bottomList != null && !this.bottomList.isEmpty()){

                // index advances with i on every pass, so it always equals the list position.
                int index = 0;
                for (int i = 0; i < bottomList.size(); i++) {
                    Object item = bottomList.get(i);
                    int itemId = 0;
                    if (item instanceof UITagItemModel) {
                        UITagItemModel uiTagItemModel = (UITagItemModel)item;
                        if (uiTagItemModel.type != null) {
                            itemId = uiTagItemModel.type.itemId;
                        }
                    }else if (item instanceof DBCategoryModel) {
                        DBCategoryModel categoryModel = (DBCategoryModel) item;
                        itemId = categoryModel.id;
                    }else if (item instanceof DBProductModel) {
                        DBProductModel productModel = (DBProductModel) item;
                        itemId = productModel.id;
                    }

                    // Items without a recognized type keep itemId 0.
                    if (selectedItemId == itemId) {
                        // Passes true so the bottom adapter's highlight moves to the matched item,
                        // which is not the default first entry set in configView.
                        selectBottomItem(item, index, 0, true);
                        break;
                    }

                    index++;
                }

            }
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        RecyclerView.Adapter adapterRecyclerView = null;

        // Listeners are only attached to adapters that already exist, so this depends on
        // configView having run.
        adapterRecyclerView = rvBottom.getAdapter();
        if (adapterRecyclerView != null && adapterRecyclerView instanceof TagItemAdapter) {
            TagItemAdapter adapter = (TagItemAdapter) adapterRecyclerView;
            adapter.setOnItemClickListener(onItemClickBottomListListener);
        }

        adapterRecyclerView = rvTop.getAdapter();
        if (adapterRecyclerView != null && adapterRecyclerView instanceof TagItemAdapter) {
            TagItemAdapter adapter = (TagItemAdapter) adapterRecyclerView;
            adapter.setOnItemClickListener(onTopItemClickListener);
        }

        // Home clicks go straight to the host through the callback.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onHomeClick();
            }
        });
    }

    private void selectBottomItem(Object item, int index, int topIndex, boolean selectedBackColor) {

        // Each branch logs a list-triggered analytics event and then loads the item's top row
        // under the same cache key format addTopData uses.
        if (item instanceof DBProductModel) {
            DBProductModel productModel = (DBProductModel) item;

            // log event
            AnalyticsUtils.logEvent(
                    mContext,
                    new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST),
                    productModel
                    );

            changeTopList(item, "product/" + productModel.id, topIndex);
        }else if (item instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) item;

            // log event
            AnalyticsUtils.logEvent(
                    mContext,
                    new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST),
                    categoryModel
            );


            changeTopList(item, "category/" + categoryModel.id, topIndex);
        }else if (item instanceof UITagItemModel) {
            UITagItemModel uiTagItemModel = (UITagItemModel) item;

            switch (uiTagItemModel.type) {
                case MAP:
                {
                    // log event
                    AnalyticsUtils.logEvent(
                            mContext,
                            new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW, AnalyticsConstants.TRIGGER.LIST)
                    );


                    // A non-negative top index, including the 0 from a bottom click, is replaced
                    // by the kiosk's map position; a negative index is kept and then selects no
                    // content.
                    topIndex = topIndex >= 0 ?  this.mapDefaultTopIndex : topIndex;
                    changeTopList(item, "ui-tag/" + uiTagItemModel.type.itemId, topIndex);
                }
                break;
            }
        }

        // Only preselection passes true; clicks leave the bottom highlight to the adapter.
        if (selectedBackColor) {
            TagItemAdapter adapter = getAdapter(rvBottom);
            if (adapter != null) {
                adapter.setSelectedItemPos(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private TagItemAdapter getAdapter(RecyclerView recyclerView) {

        TagItemAdapter tagItemAdapter = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof TagItemAdapter) {
            tagItemAdapter = (TagItemAdapter)adapter;
        }

        return tagItemAdapter;
    }

    private TagItemAdapter.OnItemClickListener onItemClickBottomListListener = new TagItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Object item, int index) {
            // getTopListIndex is always 0, so a bottom click shows the first top item in the
            // content area, except for the map tag, which uses mapDefaultTopIndex.
            selectBottomItem(item, index, getTopListIndex(), false);
        }
    };

    private TagItemAdapter.OnItemClickListener onTopItemClickListener = new TagItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Object item, int index) {
            // Top-row clicks only forward the item to the host and log it; the top highlight is
            // not changed here and other item types are ignored.
            if (item instanceof DBProductModel) {
                DBProductModel productModel = (DBProductModel) item;

                if (callback != null) callback.changeContentList(productModel);

                // log event
                AnalyticsUtils.logEvent(
                        mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST),
                        productModel
                );

            }else if (item instanceof DBCategoryModel) {
                DBCategoryModel categoryModel = (DBCategoryModel) item;

                if (callback != null) callback.changeContentList(categoryModel);

                // log event
                AnalyticsUtils.logEvent(
                        mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST),
                        categoryModel
                );
            }else if (item instanceof DBMapModel) {
                DBMapModel mapModel = (DBMapModel) item;

                if (callback != null) callback.changeContentList(mapModel);

                // log event
                AnalyticsUtils.logEvent(
                        mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW, AnalyticsConstants.TRIGGER.LIST),
                        mapModel
                );
            }
        }
    };

    private void changeTopList(Object selectedItem, String key, int index) {
        // A cached list is reused as is; only a missing key rebuilds through addTopData, which
        // returns null for unknown types and leaves the top row empty.
        ArrayList<Object> tmpTopList = this.mapTopList.get(key);

        if (tmpTopList == null) {
            tmpTopList = addTopData(selectedItem);
        }

        // topList is cleared and refilled rather than reassigned, keeping the same list object
        // that configView passed to the top adapter.
        topList.clear();
        if (tmpTopList != null && !tmpTopList.isEmpty()) {
            topList.addAll(tmpTopList);
        }

        // The top highlight moves to index even when no content is forwarded below.
        TagItemAdapter topAdapter = getAdapter(rvTop);
        if (topAdapter != null) {
            topAdapter.setSelectedItemPos(index);
            topAdapter.notifyDataSetChanged();
        }

        // move to content
        if (topList != null && !topList.isEmpty() && index >= 0 && index < tmpTopList.size()) {
            // Reached only when index is within the new list; for example, a category with three
            // children and index 0 sends the first child to the host, while index -1 sends
            // nothing.
            Object item = topList.get(index);
            if (item instanceof DBProductModel) {
                DBProductModel productModel = (DBProductModel)item;
                if (callback != null) callback.changeContentList(productModel);
            }else if (item instanceof DBCategoryModel) {
                DBCategoryModel categoryModel = (DBCategoryModel)item;
                if (callback != null) callback.changeContentList(categoryModel);
            }else if (item instanceof DBMapModel) {
                DBMapModel mapModel = (DBMapModel)item;
                if (callback != null) callback.changeContentList(mapModel);
            }
        }
    }

    private int getTopListIndex() {
        // Constant 0, so every bottom click starts its top row at the first entry.
        return 0;
    }


    @Override
    public void freeMemory() {
        super.freeMemory();
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        return callback;
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();

        // background
        this.view.setBackgroundColor(getScreenColor());

        // item color
        setThemeColor(rvTop);
        // Re-themes existing adapters when the theme changes after configView; before that both
        // calls are no-ops.
        setThemeColor(rvBottom);

        // scroll indicator gradients
        int colorRight = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        // The scroll-edge gradients run from a fully transparent to a fully opaque copy of one
        // color, white by default.
        int colorLeft = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        // When getScreenColor throws, the white defaults stay. Example: screen color 0xFF202020
        // gives colorRight 0x00202020 and colorLeft 0xFF202020.
        try {
            int screenColor = getScreenColor();
            colorRight = Color.argb(0, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
            colorLeft = Color.argb(255, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
        } catch (Exception e) {
        }
        // The left indicators use RIGHT_LEFT and the right ones LEFT_RIGHT, mirroring the fade at
        // the two ends of each row.
        ViewUtils.setGradient(vRvIndicatorTopLeft, GradientDrawable.Orientation.RIGHT_LEFT, colorRight, colorLeft);
        ViewUtils.setGradient(vRvIndicatorTopRight, GradientDrawable.Orientation.LEFT_RIGHT, colorRight, colorLeft);
        ViewUtils.setGradient(vRvIndicatorBottomLeft, GradientDrawable.Orientation.RIGHT_LEFT, colorRight, colorLeft);
        ViewUtils.setGradient(vRvIndicatorBottomRight, GradientDrawable.Orientation.LEFT_RIGHT, colorRight, colorLeft);

        // icon
        if (kioskHomeIcon == null) {
            // Only the default home icon is tinted; a custom kioskHomeIcon keeps its own colors.
            layoutHome.setColorFilter(getThemeBGColor());
        }
    }

    private void setThemeColor(RecyclerView recyclerView) {
        // Pushes the current theme colors into an existing TagItemAdapter and redraws it; a
        // RecyclerView without one is left untouched.
        RecyclerView.Adapter adapterRecyclerView = recyclerView.getAdapter();
        if (adapterRecyclerView != null && adapterRecyclerView instanceof TagItemAdapter) {
            TagItemAdapter adapter = (TagItemAdapter)adapterRecyclerView;
            adapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            adapter.notifyDataSetChanged();
        }
    }


}
