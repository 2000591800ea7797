/*
 * Builds and shows a catalog's tag list: an optional map entry, an optional cart entry, then the
 * categories and products under the kiosk category. loadFromStorage reads permissions, icons and
 * maps from DatabaseClient and rebuilds the shared list. configView then hands that list and the
 * preselected position to the RecyclerViewLayer, whose adapter holds the selection. The host
 * activity, when it implements TagFragmentCallback, receives clicks and pushes selections back
 * through onSelect. Cart table events recompute the cart badge on the UI thread.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.ICartChangeListener;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.OnTagItemSelectListener;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme6.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Acts as both a cart-change listener and a tag-select listener, so DatabaseClient and the host
 * activity can push events into it.
 */
public class TagFragment extends BaseFragment implements ICartChangeListener,OnTagItemSelectListener {

    /**
     * Bundle key for the id of the entry to preselect; newInstance writes it and readArguments
     * reads it.
     */
    private static final String SELECTED_ITEM_ID = "selected_item_id";

    private RecyclerViewLayer rv;
    private ImageView ivLogo;
    private LayoutGifAndImage layoutHome;
    private DBAssetImage kioskHomeIcon,cartHomeIcon,mapHomeIcon;
    /**
     * Mixed list of UITagItemModel (map and cart entries), DBCategoryModel and DBProductModel; an
     * index here is the adapter position used by selectItem.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private ArrayList<DBTypeModel> permissions;
    /**
     * Null when the cart entry is not shown; onSelect uses this, and mapItem's nullness, to work
     * out the fixed entries' positions.
     */
    private UITagItemModel cartItem;
    private UITagItemModel mapItem;
    private DBMapModel kioskMap;
    /**
     * 0 when the argument is missing, which getItemPositionById rejects unless 0 is one of
     * UITagItemModel's custom ids.
     */
    private int selectedItemId;
    private ArrayList<DBMapModel> maps;
    private TagFragmentCallback callback;


    public static TagFragment newInstance(int catalogId,int selectedItemId){
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(SELECTED_ITEM_ID,selectedItemId);
        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement TagFragmentCallback, callback stays null and every
        // callback call below is skipped.
        if (context instanceof TagFragmentCallback){
            callback = (TagFragmentCallback) context;
        }
        // Paired with the unregister in onDetach, so cart events stop reaching this fragment once
        // it is detached.
        DatabaseClient.registerCartChangeListener(this);
        if (callback != null){
            callback.setTagItemSelectListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DatabaseClient.unRegisterCartChangeListener(this);
        if (callback != null){
            callback.setTagItemSelectListener(null);
        }
    }

    @Override
    public void onSelect(TagItemWrapper tagItemWrapper) {
        if(tagItemWrapper != null && tagItemWrapper.tagItemType != null){
            int selectedItemPos = 0;
            // initList adds the map entry first and the cart entry second, so map is at 0, and
            // cart is at 1 when map exists and at 0 otherwise; with both present, a CART selection
            // picks position 1.
            switch (tagItemWrapper.tagItemType){
                case MAP:
                    if(mapItem != null){
                        selectItem(0);
                    }
                    break;
                case CART:
                    if(mapItem != null){
                        selectedItemPos++;
                    }
                    if(cartItem != null){
                        selectItem(selectedItemPos);
                    }
                    break;
                case CATEGORY:
                case PRODUCT:
                    // Categories and products are found by database id, not by a fixed slot.
                    selectedItemPos = getItemPositionById(tagItemWrapper.id);
                    // getItemPositionById gives -1 when the id is not in the list, so this check
                    // leaves the selection unchanged.
                    if (list != null
                            && !list.isEmpty()
                            && selectedItemPos >= 0 && selectedItemPos < list.size() ){
                        selectItem(selectedItemPos);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSelect(int position) {
        selectItem(position);
    }

    @Override
    public void addInBackStack(Stack<Integer> backStack) {
        if (backStack != null
                && rv != null
                && rv.getAdapter() != null){
            // Pushes the adapter's current selection so a caller can return to it later.
            backStack.add(rv.getAdapter().getSelectedItemPos());
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        selectedItemId = bundle.getInt(SELECTED_ITEM_ID,0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        list.clear();

        if (catalog != null){
            // When catalog is null, sectionsOrder is not reassigned here.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        this.permissions = DatabaseClient.getPermissions(mContext, catalogId);
        this.kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext,catalogId);
        this.mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext,catalogId);
        this.cartHomeIcon = DatabaseClient.getKioskCartIcon(mContext,catalogId);
        this.maps = DatabaseClient.getMaps(mContext,catalogId);
        this.kioskMap = DatabaseClient.getMapByPointId(mContext,SettingHelper.getKioskMapPointId(mContext));

        initList();
    }

    /**
     * Resets both fixed entries before rebuilding, so an entry whose permission or data is gone no
     * longer appears.
     */
    private void initList() {

        list.clear();
        this.mapItem = null;
        this.cartItem = null;
        //Add map item in list.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP)
                && maps != null
                && !maps.isEmpty()){
            this.mapItem = new UITagItemModel(UITagItemModel.TagItemType.MAP);
            this.mapItem.catalog_id = catalogId;

            // Falls back to the localized default title when the catalog heading is empty.
            String mapTitle = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.MAP)) ?
                    LocalizeStringUtils.getString(mContext,R.string.txt_maps) :
                    catalog.getHeading(HeadingUtils.HeadingProduct.MAP);

            mapItem.title = mapTitle;
            mapItem.setLogo(mapHomeIcon);
            mapItem.setCallback(new UITagItemModel.Callback() {
                @Override
                public void onClick() {

                    if (callback != null){
                        callback.showMaps();
                    }
                }
            });
            list.add(mapItem);
        }
        // The cart entry needs the KIOSK_ORDER permission and at least one package in the catalog.
        if (baseActivity.hasPermissions(permissions,VirtuBoxPermission.KIOSK_ORDER)
                && DatabaseClient.catalogHasPackages(mContext,catalogId)){
            this.cartItem = new UITagItemModel(UITagItemModel.TagItemType.CART);
            this.cartItem.catalog_id = catalogId;
            String cartTitle = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.CART)) ?
                    LocalizeStringUtils.getString(mContext,R.string.txt_cart) :
                    catalog.getHeading(HeadingUtils.HeadingProduct.CART);
            this.cartItem.title = cartTitle;
            this.cartItem.setLogo(cartHomeIcon);
            this.cartItem.setCallback(new UITagItemModel.Callback() {

                @Override
                public void onClick() {
                    if (callback != null){
                        callback.showCart(false);
                    }
                }
            });
            list.add(cartItem);
            // Sets the starting badge; the work is posted to the UI thread, so it may run after
            // initList returns.
            updateCartBadgeCount();
        }
        // Categories and products always come after the fixed map and cart entries.
        insertDataInList(list,getKioskCategoryId());
    }

    private void insertDataInList(ArrayList<Object> datas, int categoryId) {
        // An id below 1 adds nothing, which leaves only the map and cart entries.
        if (categoryId < 1){
            return;
        }
        // With no parsed order, categories come before products.
        if (sectionsOrder == null){
            addCategory(datas, categoryId);

            addProduct(datas, categoryId);
            return;
        }

        // Sections are appended in the order their names appear in the catalog's sections_order.
        for (String section : sectionsOrder.ordersCategory) {
            SectionsOrderParser.SECTION_ORDER_CATEGORY type = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(section);

            switch (type){
                case PRODUCTS:
                    addProduct(datas, categoryId);
                    break;
                case CATEGORIES:
                    addCategory(datas, categoryId);
                    break;
            }
        }
    }

    private void addProduct(ArrayList<Object> datas,int categoryId) {


        ArrayList<DBProductModel> products = DatabaseClient.getProducts(mContext,
                categoryId);

        // A null or empty result adds nothing.
        if (products != null && !products.isEmpty()){
            datas.addAll(products);
        }
    }

    private void addCategory(ArrayList<Object> datas,int categoryId) {
        ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(mContext,
                categoryId);

        if (categories != null && !categories.isEmpty()){
            datas.addAll(categories);
        }
    }

    @Override
    public void init() {
        // rv is created here and used by findView, configView, setListener and applyThemeColor.
        rv = new RecyclerViewLayer();
    }

    @Override
    public boolean isValidFragment() {
        // Without a catalog, configView and initList could not read headings or the logo.
        return catalog != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_layout_tag;
    }

    @Override
    public void findView(View rootView) {
        rv.findView(rootView.findViewById(R.id.rv));
        layoutHome = new LayoutGifAndImage(rootView.findViewById(R.id.layout_home),
                R.id.gif_view,
                R.id.home);
        ivLogo = (ImageView) rootView.findViewById(R.id.logo);

    }

    @Override
    public void configView() {
        int textColor = getThemeBGColor();
        int bgColor = getThemeTextColor();
        int screenColor = getScreenColor();

        applyThemeColor();

        // getSelectedItemPos returns -1 when the preselected id is absent or rejected.
        rv.configView(mContext, catalog, list, getSelectedItemPos(),textColor,bgColor,screenColor);

        if (catalog.hasLogo()){
            // The logo loads only after the view size is known, at the measured target width and
            // height.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    DBImageModel image = catalog.logo();
                    ImageUtils.setImage(mContext,ivLogo,image, VirtuboxImageSize.MEDIUM,null,viewSize.targetWidth,viewSize.targetHeight);

                }
            });
        }
        // A custom home icon is loaded only when one exists; otherwise the default drawable is
        // tinted in applyThemeColor.
        if (kioskHomeIcon != null){
            ImageViewSizeUtils.getViewSize(layoutHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ViewUtils.setAssetImage(mContext,layoutHome.imageView,layoutHome.gifView, R.drawable.icon_home,viewSize.targetWidth,viewSize.targetHeight,kioskHomeIcon);

                }
            });
        }
    }

    private int getSelectedItemPos() {
        return getItemPositionById(selectedItemId);
    }

    /**
     * Map and cart entries match on their type's itemId, categories and products on their row id,
     * and the first match wins; with selectedItemId 7 and a list of [map, category 3, product 7],
     * the result is 2.
     */
    private int getItemPositionById(int dbId) {
        // Ids below 1 are rejected unless they are one of UITagItemModel's custom ids.
        if (dbId < 1 && !UITagItemModel.hasInCustomIds(dbId))
            return -1;

        if (list == null || list.isEmpty()){
            return -1;
        }
        int dbIdTemp;
        int size = list.size();
        Object item;

        for (int i = 0; i < size; i++) {
            item = list.get(i);

            // Items of any other type, or a tag entry with no type, keep 0 for the comparison.
            dbIdTemp = 0;

            if (item instanceof UITagItemModel){
                UITagItemModel tagItem = (UITagItemModel) item;
                if (tagItem.type != null)
                    dbIdTemp = tagItem.type.itemId;
            } else if (item instanceof DBCategoryModel){
                dbIdTemp = ((DBCategoryModel)item).id;
            }else if (item instanceof DBProductModel){
                dbIdTemp = ((DBProductModel)item).id;
            }

            if (dbId == dbIdTemp)
                return i;
        }
        return -1;
    }

    @Override
    public void setListener() {
        super.setListener();

        // The click listener is attached only if configView has left the layer with an adapter.
        TagItemAdapter adapter = rv.getAdapter();
        if (adapter != null){
            adapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int pos) {
                    // Only product and category clicks are handled here; each tells the host, then
                    // highlights the clicked position.
                    if (item instanceof DBProductModel){
                        DBProductModel product = (DBProductModel) item;
                        if (callback != null){
                            callback.selectProduct(product,false);
                        }
                        selectItem(pos);
                    }else if (item instanceof DBCategoryModel){
                        DBCategoryModel category = (DBCategoryModel) item;
                        if (callback != null){
                            callback.selectCategory(category,false);
                        }
                        selectItem(pos);
                    }
                }
            });
        }

        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    callback.onHomeClick();
                }
            }
        });
    }

    /**
     * Does no range check of its own; onSelect(TagItemWrapper) checks bounds before calling, while
     * onSelect(int) passes the position as given.
     */
    private void selectItem(int pos){

        if (rv != null){
            TagItemAdapter adapter = rv.getAdapter();
            if (adapter != null){
                adapter.setSelectedItemPos(pos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // May return null when the host does not implement TagFragmentCallback.
        return callback;
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();
        int textColor = getThemeBGColor();
        int bgColor = getThemeTextColor();
        int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);
        rv.applyThemeColor(textColor,bgColor,screenColor);

        // The tint applies only to the default home drawable, since a custom icon keeps its own
        // colours.
        if (kioskHomeIcon == null)
            layoutHome.setColorFilter(getThemeBGColor());
    }

    /**
     * Insert, update and remove all recompute the badge from the whole cart table rather than
     * adjusting it by one package.
     */
    @Override
    public void onCartTableInsert(int packageId) {
        updateCartBadgeCount();
    }

    @Override
    public void onCartTableUpdate(int packageId) {
        updateCartBadgeCount();
    }

    @Override
    public void onCartTableRemove(int packageId) {
        updateCartBadgeCount();
    }

    private void updateCartBadgeCount() {
        // Posted to the UI thread because it changes the badge and refreshes the adapter.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so the badge is skipped if the cart entry is
                // absent at that moment.
                if (cartItem == null)
                    return;

                ArrayList<DBCartModel> packages = DatabaseClient.getCarts(mContext, catalogId);
                int count = 0;

                if (packages != null && !packages.isEmpty()){

                    for (DBCartModel cart: packages){
                        // The badge counts units, not rows: carts with quantities 2 and 3 give a
                        // badge of 5.
                        count += cart.quantity;
                    }
                    cartItem.badgeCount = count;

                    if (rv != null){
                        TagItemAdapter adapter = rv.getAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else if (cartItem.badgeCount > 0){
                    cartItem.badgeCount = 0;
                    if (rv != null){
                        TagItemAdapter adapter = rv.getAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
