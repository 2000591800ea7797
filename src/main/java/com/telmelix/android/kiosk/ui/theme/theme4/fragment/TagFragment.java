/*
 * Builds a two-row tag browser for one catalog category: a bottom row of the category's
 * subcategories and products, headed by a map entry when map permission is granted and maps exist,
 * and a top row showing the contents of the selected bottom entry. loadFromStorage reads the
 * catalog data and fills both rows through initList, configView hands the lists to the two
 * RecyclerViewLayer instances created in init, and setListener wires their clicks. Choosing a
 * bottom entry refills the top row from the mapTopList cache via changeTopList, and picks are
 * forwarded to the host through TagFragmentCallback while analytics are logged.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme4.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.HashMap;

public class TagFragment extends BaseFragment {

    private static final String CATEGORY_ID = "category_id";
    private static final String SELECTED_ITEM_ID = "selected_item_id";

    /**
     * Set only when the attached context implements TagFragmentCallback, and every use checks for
     * null. Without a callback, clicks still update the rows but nothing is forwarded.
     */
    private TagFragmentCallback callback;
    private RecyclerViewLayer rvTop;
    private RecyclerViewLayer rvBottom;
    private LayoutGifAndImage layoutHome;
    private ImageView ivLogo;

    private DBCategoryModel category;
    private ArrayList<DBMapModel> maps;
    /**
     * Cache of top-row contents keyed by "product/<id>", "category/<id>" or "ui-tag/<itemId>".
     * addTopData refills an existing entry's list in place, and changeTopList builds an entry only
     * when its key is missing.
     */
    private HashMap<String, ArrayList<Object>> mapTopList = new HashMap<>();
    /**
     * Rows of the top layer. Cached lists are copied into it with addAll rather than shared, so
     * clearing it never empties a mapTopList entry.
     */
    private ArrayList<Object> topList = new ArrayList<>();
    private ArrayList<Object> bottomList = new ArrayList<>();
    /**
     * Position of the kiosk's own map inside maps, set while addTopData builds the map tag's list.
     * It stays at its previous value, initially 0, when the kiosk map is missing or not listed.
     */
    private int mapDefaultTopIndex = 0;
    private DBAssetImage kioskHomeIcon;
    private DBAssetImage mapHomeIcon;
    private DBMapModel kioskMap;
    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private int categoryId, selectedItemId;
    private ArrayList<DBTypeModel> permissions;

    /**
     * Only categoryId and selectedItemId are read back in readArguments; the catalog id goes under
     * the literal key "catalog_id".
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

        // A host without the callback interface leaves callback null instead of failing here.
        if (context instanceof TagFragmentCallback) {
            this.callback = (TagFragmentCallback) context;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        categoryId = bundle.getInt(CATEGORY_ID);
        selectedItemId = bundle.getInt(SELECTED_ITEM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The loaded category is only checked by isValidFragment; the rows themselves are built
        // from categoryId.
        category = DatabaseClient.getCategory(mContext, categoryId);

        // Without a catalog, sectionsOrder stays null, so insertDataInList falls back to
        // categories before products.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext, catalogId);
        maps = DatabaseClient.getMaps(mContext, catalogId);
        // sectionsOrder and kioskMap must be loaded before initList, because insertDataInList
        // reads the order and addTopData compares maps against kioskMap.
        kioskMap = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));

        initList();
    }

    /**
     * Rebuilds bottomList from scratch, then seeds topList from the first non-null bottom entry
     * whose addTopData result is non-empty, caching that list as a side effect. Example: with map
     * permission, two maps, and category 7 holding subcategory 8 and product 20, bottomList
     * becomes [map tag, cat 8, product 20] and topList holds the two maps.
     */
    private void initList() {
        bottomList.clear();

        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            if (maps != null && !maps.isEmpty()) {   //add Map in list
                final UITagItemModel uiTagItemModel = new UITagItemModel(UITagItemModel.TagItemType.MAP);
                uiTagItemModel.catalog_id = catalogId;
                // Uses the catalog's MAP heading when it is set and falls back to the localized
                // maps label when it is empty.
                uiTagItemModel.title = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.MAP)) ?
                        LocalizeStringUtils.getString(mContext, R.string.txt_maps) :
                        catalog.getHeading(HeadingUtils.HeadingProduct.MAP);
                uiTagItemModel.setLogo(mapHomeIcon);
                uiTagItemModel.setCallback(new UITagItemModel.Callback() {
                    @Override
                    public void onClick() {
                        // The map tag is always first in bottomList, hence position 0. Passing top
                        // index 0 makes selectBottomItem open the top row at mapDefaultTopIndex.
                        selectBottomItem(uiTagItemModel, 0, 0, false);
                    }
                });
                bottomList.add(uiTagItemModel);
            }
        }

        insertDataInList(bottomList, categoryId);

        topList.clear();

        if (!bottomList.isEmpty()) {
            // Fill the top list from the first non-null item that yields data
            for (Object item : bottomList) {
                if (item == null) {
                    continue;
                }

                // The return ends all of initList, not just the loop, so any step placed after the
                // loop is skipped once a match is found.
                if (!topList.isEmpty()) {
                    return;
                }

                final ArrayList<Object> tempList = addTopData(item);

                if (tempList != null && !tempList.isEmpty())
                    topList.addAll(tempList);
            }
        }
    }

    /**
     * Builds the top-row list for one bottom entry and stores it in mapTopList, clearing and
     * reusing any list already cached under the same key. A product yields only itself, and a
     * category yields its own subcategories and products, or the category itself when it has none.
     * The map tag yields every map, and any other tag type yields an empty list. An object of
     * another class returns null and caches nothing.
     */
    private ArrayList<Object> addTopData(Object obj) {
        ArrayList<Object> tempTopList = null;

        if (obj instanceof DBProductModel) {
            final DBProductModel product = (DBProductModel) obj;
            tempTopList = mapTopList.get("product/" + product.id);

            if (tempTopList == null) {
                tempTopList = new ArrayList<>();
            } else {
                tempTopList.clear();
            }

            tempTopList.add(product);
            mapTopList.put("product/" + product.id, tempTopList);
        } else if (obj instanceof DBCategoryModel) {
            final DBCategoryModel category = (DBCategoryModel) obj;
            tempTopList = mapTopList.get("category/" + category.id);

            if (tempTopList == null) {
                tempTopList = new ArrayList<>();
            } else {
                tempTopList.clear();
            }

            insertDataInList(tempTopList, category.id);

            if (tempTopList.isEmpty()) {
                tempTopList.add(category);
            }

            mapTopList.put("category/" + category.id, tempTopList);
        } else if (obj instanceof UITagItemModel) {
            final UITagItemModel tag = (UITagItemModel) obj;
            tempTopList = mapTopList.get("ui-tag/" + tag.type.itemId);

            if (tempTopList == null) {
                tempTopList = new ArrayList<>();
            } else {
                tempTopList.clear();
            }

            switch (tag.type) {
                case MAP:
                    if (maps != null) {
                        int i = 0;

                        for (DBMapModel map : maps) {
                            tempTopList.add(map);

                            // When several maps share the kiosk map's id, the last one wins.
                            // Example: maps with ids [5, 9, 12] and kiosk map 9 give
                            // mapDefaultTopIndex 1.
                            if (kioskMap != null && kioskMap.id == map.id) {
                                mapDefaultTopIndex = i;
                            }

                            i++;
                        }
                    }
                    break;
            }

            mapTopList.put("ui-tag/" + tag.type.itemId, tempTopList);
        }

        return tempTopList;
    }

    /**
     * Appends the children of categoryId to list, and ids below 1 add nothing. Without a sections
     * order, subcategories come before products. Otherwise the ordersCategory names set the
     * sequence: a name repeated there adds its section again, and a name mapping to any other
     * section adds nothing.
     */
    private void insertDataInList(ArrayList<Object> list, int categoryId) {
        if (categoryId >= 1) {
            if (sectionsOrder == null) {
                addCategory(list, categoryId);
                addProduct(list, categoryId);
            } else {
                for (String order : sectionsOrder.ordersCategory) {
                    final SectionsOrderParser.SECTION_ORDER_CATEGORY category =
                            SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(order);

                    switch (category) {
                        case CATEGORIES:
                            addCategory(list, categoryId);
                            break;
                        case PRODUCTS:
                            addProduct(list, categoryId);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A null or empty query result leaves list unchanged; the same holds in addCategory.
     */
    private void addProduct(ArrayList<Object> list, int categoryId) {
        ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext, categoryId);

        if (products != null && !products.isEmpty()) {
            list.addAll(products);
        }
    }

    private void addCategory(ArrayList<Object> list, int categoryId) {
        ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(mContext, categoryId);

        if (categories != null && !categories.isEmpty()) {
            list.addAll(categories);
        }
    }

    @Override
    public void init() {
        // Must run before findView, which calls into both layers.
        rvTop = new RecyclerViewLayer();
        rvBottom = new RecyclerViewLayer();
    }

    @Override
    public boolean isValidFragment() {
        // Usable only when both the catalog and the requested category were found in storage.
        return catalog != null && category != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_layout_tag;
    }

    @Override
    public void findView(View view) {
        rvTop.findView(view.findViewById(R.id.rv_top));
        rvBottom.findView(view.findViewById(R.id.rv_bottom));
        layoutHome = new LayoutGifAndImage(view.findViewById(R.id.layout_home), R.id.gif_view, R.id.home);
        ivLogo = view.findViewById(R.id.logo);
    }

    @Override
    public void configView() {
        // Runs first and touches view, layoutHome and both layers, so findView must already have
        // run.
        applyThemeColor();

        final int iBGThemeColor = getThemeBGColor();
        final int iTextThemeColor = getThemeTextColor();
        final int iScreenColor = getScreenColor();

        // Both layers receive the lists built in loadFromStorage. setSelectedItemPos may then move
        // the bottom highlight to the requested item and refill the top row.
        rvTop.configView(mContext, catalog, topList, -1, iBGThemeColor, iTextThemeColor, iScreenColor);
        rvBottom.configView(mContext, catalog, bottomList, 0, iBGThemeColor, iTextThemeColor, iScreenColor);
        setSelectedItemPos();

        if (catalog.hasLogo()) {
            // The logo is requested only after ImageViewSizeUtils reports the target size of
            // ivLogo, and that width and height are passed on to the image load.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON,
                    new ImageViewSizeUtils.Callback() {
                        @Override
                        public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                            final DBImageModel logo = catalog.logo();
                            ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM, null, viewSize
                                    .targetWidth, viewSize.targetHeight);
                        }
                    });
        }

        // Only a catalog-supplied home icon is loaded here. Without one, applyThemeColor tints the
        // home layout instead.
        if (kioskHomeIcon != null) {
            ImageViewSizeUtils.getViewSize(layoutHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON,
                    new ImageViewSizeUtils.Callback() {
                        @Override
                        public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                            ViewUtils.setAssetImage(
                                    mContext, layoutHome.imageView, layoutHome.gifView, R.drawable.icon_home,
                                    viewSize.targetWidth, viewSize.targetHeight, kioskHomeIcon);
                        }
                    });
        }
    }

    /**
     * Preselects the bottom entry whose id equals selectedItemId, matching UI tags by type.itemId
     * and categories and products by id. The first match wins, so a category and a product sharing
     * an id resolve to whichever comes first. Example: bottomList [map tag, cat 8, product 20]
     * with selectedItemId 20 selects position 2 at top index 0, which highlights that row and
     * shows product 20 above it.
     */
    private void setSelectedItemPos() {
        if (selectedItemId >= 1 || UITagItemModel.hasInCustomIds(selectedItemId)) {
            if (bottomList != null && !bottomList.isEmpty()) {
                int pos = 0;

                for (Object obj : bottomList) {
                    int itemId = 0;

                    if (obj instanceof UITagItemModel) {
                        final UITagItemModel tag = (UITagItemModel) obj;

                        if (tag.type != null) {
                            itemId = tag.type.itemId;
                        }
                    } else if (obj instanceof DBCategoryModel) {
                        itemId = ((DBCategoryModel) obj).id;
                    } else if (obj instanceof DBProductModel) {
                        itemId = ((DBProductModel) obj).id;
                    }

                    if (selectedItemId == itemId) {
                        selectBottomItem(obj, pos, 0, true);
                        return;
                    }

                    pos++;
                }
            }
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // Bottom clicks pass selected=false, so selectBottomItem leaves the bottom adapter's
        // highlight alone and reopens the top row at index 0.
        final TagItemAdapter bottomAdapter = rvBottom.getAdapter();
        if (bottomAdapter != null) {
            bottomAdapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj, int position) {
                    selectBottomItem(obj, position, 0, false);
                }
            });
        }

        final TagItemAdapter topAdapter = rvTop.getAdapter();
        if (topAdapter != null) {
            // Top-row clicks only forward the picked product, category or map to the host and log
            // it; the top list is left unchanged.
            topAdapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj, int position) {
                    if (obj instanceof DBProductModel) {
                        final DBProductModel item = (DBProductModel) obj;

                        if (callback != null) {
                            callback.changeContentList(item);
                        }

                        AnalyticsUtils.logEvent(
                                mContext,
                                new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST),
                                item);
                    } else if (obj instanceof DBCategoryModel) {
                        final DBCategoryModel item = (DBCategoryModel) obj;

                        if (callback != null) {
                            callback.changeContentList(item);
                        }

                        AnalyticsUtils.logEvent(
                                mContext,
                                new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST),
                                item);
                    } else if (obj instanceof DBMapModel) {
                        final DBMapModel item = (DBMapModel) obj;

                        if (callback != null) {
                            callback.changeContentList(item);
                        }

                        AnalyticsUtils.logEvent(
                                mContext,
                                new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW, AnalyticsConstants.TRIGGER.LIST),
                                item);
                    }
                }
            });
        }

        // layoutHome is created in findView, so this must run after it.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onHomeClick();
                }
            }
        });
    }

    /**
     * Logs the analytics event for the entry's type, then lets changeTopList fill the top row and
     * forward its entry at topIndex. For a product, the host is also told about the product
     * directly afterwards. For the map tag, a non-negative topIndex is replaced by
     * mapDefaultTopIndex, so callers passing 0 land on the kiosk's map; a negative index passes
     * through and nothing is forwarded. The bottom highlight moves to position only when selected
     * is true.
     */
    private void selectBottomItem(Object obj, int position, int topIndex, boolean selected) {
        if (obj instanceof DBProductModel) {
            final DBProductModel item = (DBProductModel) obj;

            AnalyticsUtils.logEvent(
                    mContext,
                    new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.LIST),
                    item);

            changeTopList(obj, "product/" + item.id, topIndex);

            if (callback != null) {
                callback.changeContentList(item);
            }
        } else if (obj instanceof DBCategoryModel) {
            final DBCategoryModel item = (DBCategoryModel) obj;

            AnalyticsUtils.logEvent(
                    mContext,
                    new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, AnalyticsConstants.TRIGGER.LIST),
                    item);

            changeTopList(obj, "category/" + item.id, topIndex);
        } else if (obj instanceof UITagItemModel) {
            final UITagItemModel tag = (UITagItemModel) obj;

            switch (tag.type) {
                case MAP:
                    AnalyticsUtils.logEvent(
                            mContext,
                            new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW, AnalyticsConstants.TRIGGER.LIST));

                    changeTopList(obj, "ui-tag/" + tag.type.itemId, topIndex >= 0 ? mapDefaultTopIndex : topIndex);
                    break;
            }
        }

        if (selected) {
            final TagItemAdapter adapter = rvBottom.getAdapter();
            if (adapter != null) {
                adapter.setSelectedItemPos(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the cached list for mapKey into topList, building it through addTopData on a miss. It
     * then highlights topIndex in the top adapter and, when topIndex lies inside the list, hands
     * that entry to the host. Example: category 7 with subcategories 8 and 9 and product 20 gives
     * [cat 8, cat 9, product 20]. There, topIndex 0 forwards cat 8, while topIndex 5 only sets the
     * highlight.
     */
    private void changeTopList(Object obj, String mapKey, int topIndex) {
        ArrayList<Object> tempTopList = mapTopList.get(mapKey);

        // A cached entry is reused as it stands until addTopData rebuilds it.
        if (tempTopList == null) {
            tempTopList = addTopData(obj);
        }

        topList.clear();

        if (tempTopList != null && !tempTopList.isEmpty()) {
            topList.addAll(tempTopList);
        }

        final TagItemAdapter adapter = rvTop.getAdapter();
        if (adapter != null) {
            adapter.setSelectedItemPos(topIndex);
            adapter.notifyDataSetChanged();
        }

        if (topList != null && !topList.isEmpty() && topIndex >= 0 && topIndex < tempTopList.size()) {
            final Object objInner = topList.get(topIndex);

            if (objInner instanceof DBProductModel) {
                final DBProductModel item = (DBProductModel) objInner;

                if (callback != null) {
                    callback.changeContentList(item);
                }
            } else if (objInner instanceof DBCategoryModel) {
                final DBCategoryModel item = (DBCategoryModel) objInner;

                if (callback != null) {
                    callback.changeContentList(item);
                }
            } else if (objInner instanceof DBMapModel) {
                final DBMapModel item = (DBMapModel) objInner;

                if (callback != null) {
                    callback.changeContentList(item);
                }
            }
        }
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        return callback;
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();

        final int iBGThemeColor = getThemeBGColor();
        final int iTextThemeColor = getThemeTextColor();
        final int iScreenColor = getScreenColor();

        view.setBackgroundColor(iScreenColor);

        // The tint is skipped when a catalog home icon is loaded in configView.
        if (kioskHomeIcon == null) {
            layoutHome.setColorFilter(getThemeBGColor());
        }

        rvTop.applyThemeColor(iBGThemeColor, iTextThemeColor, iScreenColor);
        rvBottom.applyThemeColor(iBGThemeColor, iTextThemeColor, iScreenColor);
    }

    private int getTopListIndex() {
        return 0;
    }
}
