/*
 * Builds and shows a selectable list for one catalog: an optional map entry, an optional cart
 * entry, then the categories and products for the kiosk category in the catalog's section order.
 * loadFromStorage reads permissions, icons and maps from DatabaseClient and fills the shared list.
 * configView then hands that list to the RecyclerViewLayer, with the starting highlight found from
 * the selected item id. Clicks go out to the host activity through TagFragmentCallback and move
 * the highlight; the host can also drive the highlight back through the OnTagItemSelectListener
 * methods. Cart table changes recompute the cart entry's badge on the UI thread.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
import com.telmelix.android.kiosk.ui.theme.theme5.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.Stack;

public class TagFragment extends BaseFragment implements ICartChangeListener, OnTagItemSelectListener {

    /**
     * Bundle key for the item to highlight first; readArguments reads it back with 0 as the
     * default.
     */
    private static final String SELECTED_ITEM_ID = "selected_item_id";

    /**
     * A selectedItemId below 1 highlights nothing unless UITagItemModel.hasInCustomIds accepts it,
     * because getItemPositionById returns -1 for it.
     */
    public static TagFragment newInstance(int catalogId, int selectedItemId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(SELECTED_ITEM_ID, selectedItemId);

        TagFragment tagFragment = new TagFragment();
        tagFragment.setArguments(bundle);
        return tagFragment;
    }

    private RecyclerViewLayer rv;
    private LayoutGifAndImage layoutHome;

    private Stack<TagItemWrapper> backStack = new Stack<>();
    private TagFragmentCallback callback;

    private ImageView ivLogo;
    private int selectedItemId;

    /**
     * kioskHomeIcon doubles as a flag: when it is null, the default home drawable is tinted with
     * the theme background colour instead of loading an asset.
     */
    private DBAssetImage kioskHomeIcon, cartHomeIcon, mapHomeIcon;
    /**
     * Both stay null unless initList creates them; onSelect uses that nullness to work out the
     * cart entry's index.
     */
    private UITagItemModel mapItem, cartItem;

    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private ArrayList<DBTypeModel> permissions;
    private ArrayList<DBMapModel> maps;
    private DBMapModel kioskMap;

    /**
     * Mixed list of UITagItemModel, DBCategoryModel and DBProductModel entries. Its indexes are
     * the positions passed to selectItem, so the same order must be kept here and in the adapter.
     */
    private ArrayList<Object> list = new ArrayList<>();

    public TagFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement TagFragmentCallback, callback stays null and every
        // outgoing action below is skipped.
        if (context instanceof TagFragmentCallback)
            callback = (TagFragmentCallback) context;

        // Paired with the unregister in onDetach, so cart events reach this fragment only while it
        // is attached.
        DatabaseClient.registerCartChangeListener(this);
        if (callback != null) {
            callback.setTagItemSelectListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        DatabaseClient.unRegisterCartChangeListener(this);
        if (callback != null) {
            callback.setTagItemSelectListener(null);
        }
    }

    @Override
    public void onSelect(TagItemWrapper tagItem) {
        if (tagItem == null || tagItem.tagItemType == null)
            return;

        // The map entry is always added first, so it sits at index 0. The cart entry comes next,
        // so it is at 1 with a map entry and at 0 without one. For example, with both present a
        // CART selection highlights index 1.
        int position = 0;
        switch (tagItem.tagItemType) {
            case CART:
                if (mapItem != null) {
                    position = 1;
                }
                if (cartItem != null) {
                    selectItem(position);
                }

                break;
            case MAP:
                if (mapItem != null) {
                    selectItem(0);
                }

                break;
            case CATEGORY:
            case PRODUCT:
                // getItemPositionById returns -1 when nothing matches; the range check below turns
                // that into a no-op.
                position = getItemPositionById(tagItem.id);
                if (list != null && !list.isEmpty()) {
                    if (position >= 0 && position < list.size()) {
                        selectItem(position);
                    }
                }

                break;
        }
    }

    @Override
    public void onSelect(int position) {
        selectItem(position);
    }

    @Override
    public void addInBackStack(Stack<Integer> integers) {
        // Does nothing unless both the caller's stack and the adapter exist; otherwise it pushes
        // the currently highlighted position.
        if (integers == null || rv == null || rv.getAdapter() == null)
            return;

        integers.add(rv.getAdapter().getSelectedItemPos());
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        this.selectedItemId = bundle.getInt(SELECTED_ITEM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // initList clears the list again, so the list is never filled twice across reloads.
        this.list.clear();
        if (catalog != null) {
            // When catalog is null, sectionsOrder is not parsed here; a null sectionsOrder makes
            // insertDataInList fall back to categories before products.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext, catalogId);
        cartHomeIcon = DatabaseClient.getKioskCartIcon(mContext, catalogId);
        maps = DatabaseClient.getMaps(mContext, catalogId);
        kioskMap = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));

        initList();
    }

    private void initList() {
        this.list.clear();

        // The map entry needs both the MAP permission and at least one stored map.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            if (maps != null && !maps.isEmpty()) {
                mapItem = new UITagItemModel(UITagItemModel.TagItemType.MAP);
                mapItem.catalog_id = catalogId;
                // The catalog's own MAP heading wins; an empty heading falls back to the localized
                // default text.
                mapItem.title = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.MAP)) ? LocalizeStringUtils.getString(mContext, R.string.txt_maps) : catalog.getHeading(HeadingUtils.HeadingProduct.MAP);
                mapItem.setLogo(mapHomeIcon);
                mapItem.setCallback(new UITagItemModel.Callback() {
                    @Override
                    public void onClick() {
                        if (callback != null)
                            callback.showMaps();
                    }
                });

                list.add(mapItem);
            }
        }

        // The cart entry needs the KIOSK_ORDER permission and at least one package in the catalog.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER)) {
            if (DatabaseClient.catalogHasPackages(mContext, catalogId)) {
                cartItem = new UITagItemModel(UITagItemModel.TagItemType.CART);
                cartItem.catalog_id = catalogId;
                cartItem.title = TextUtils.isEmpty(catalog.getHeading(HeadingUtils.HeadingProduct.CART)) ? LocalizeStringUtils.getString(mContext, R.string.txt_cart) : catalog.getHeading(HeadingUtils.HeadingProduct.CART);
                cartItem.setLogo(cartHomeIcon);
                cartItem.setCallback(new UITagItemModel.Callback() {
                    @Override
                    public void onClick() {
                        if (callback == null)
                            return;

                        callback.showCart(false);
                    }
                });

                list.add(cartItem);
                // Fills the badge straight away instead of waiting for the first cart table event.
                updateCartBadgeCount();
            }
        }

        // Categories and products always come after the map and cart entries, which keeps the
        // fixed indexes that onSelect relies on.
        insertDataInList(list, getKioskCategoryId());
    }

    private void insertDataInList(ArrayList<Object> list, int categoryId) {
        // An id below 1 leaves only the map and cart entries in the list.
        if (categoryId < 1)
            return;

        if (sectionsOrder == null) {
            addCategory(list, categoryId);
            addProduct(list, categoryId);
            return;
        }

        SectionsOrderParser.SECTION_ORDER_CATEGORY sectionOrderCategory;
        // Each name appends one block in the order given, so a name listed twice adds its block
        // twice. Names that resolve to anything other than CATEGORIES or PRODUCTS add nothing.
        for (String categoryOrder : sectionsOrder.ordersCategory) {
            sectionOrderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(categoryOrder);
            switch (sectionOrderCategory) {
                case CATEGORIES:
                    addCategory(list, categoryId);
                    break;
                case PRODUCTS:
                    addProduct(list, categoryId);
                    break;
            }
        }
    }

    private void addProduct(ArrayList<Object> list, int categoryId) {
        // Empty or null results add nothing, so a category with no products leaves no gap in the
        // list.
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
        // rv must exist before findView and configView use it, so init has to run before them.
        rv = new RecyclerViewLayer();
    }

    @Override
    public boolean isValidFragment() {
        return catalog != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_layout_tag;
    }

    @Override
    public void findView(View view) {
        rv.findView(view.findViewById(R.id.rv));
        layoutHome = new LayoutGifAndImage(view.findViewById(R.id.layout_home), R.id.gif_view, R.id.home);
        ivLogo = view.findViewById(R.id.logo);
    }

    @Override
    public void configView() {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        applyThemeColor();

        // getSelectedItemPos can be -1 when the stored id is not in the list, so nothing starts
        // highlighted.
        rv.configView(mContext, catalog, list, getSelectedItemPos(), bgColor, textColor, screenColor);

        if (catalog.hasLogo()) {
            // The logo is loaded only after the view's target size is measured, so the image is
            // requested at that width and height.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    DBImageModel imageModel = catalog.logo();
                    ImageUtils.setImage(mContext, ivLogo, imageModel, VirtuboxImageSize.MEDIUM, null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }

        // Without a home icon asset, applyThemeColor tints the default home image instead.
        if (kioskHomeIcon != null) {
            ImageViewSizeUtils.getViewSize(layoutHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ViewUtils.setAssetImage(mContext, layoutHome.imageView, layoutHome.gifView, R.drawable.icon_home, viewSize.targetWidth, viewSize.targetHeight, kioskHomeIcon);
                }
            });
        }
    }

    private int getSelectedItemPos() {
        return getItemPositionById(selectedItemId);
    }

    /**
     * Returns a list position, or -1 when there is no match. Tag entries
     * match on type.itemId and models on their own id. The first match wins, so a category and a
     * product with the same id resolve to whichever comes first in the section order.
     */
    private int getItemPositionById(int selectedId) {
        // Ids of 0 or below are accepted only when they are custom ids; such ids can only match
        // tag entries through type.itemId.
        if (selectedId < 1 && !UITagItemModel.hasInCustomIds(selectedId))
            return -1;

        if (list == null || list.isEmpty())
            return -1;

        int result = -1;
        int size = list.size();
        Object object;
        for (int index = 0; index < size; index++) {
            object = list.get(index);
            // Entries of any other type keep itemId 0, so only an accepted custom id of 0 could
            // match them.
            int itemId = 0;

            if (object instanceof UITagItemModel) {
                UITagItemModel tagItemModel = (UITagItemModel) object;
                itemId = (tagItemModel.type != null) ? tagItemModel.type.itemId : 0;
            } else if (object instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) object;
                itemId = product.id;
            } else if (object instanceof DBCategoryModel) {
                DBCategoryModel category = (DBCategoryModel) object;
                itemId = category.id;
            }

            if (selectedId == itemId) {
                result = index;
                break;
            }
        }

        return result;
    }

    @Override
    public void setListener() {
        super.setListener();

        // The adapter can be null if configView did not create one; then item clicks are not
        // wired, but the home button still is.
        TagItemAdapter tagItemAdapter = rv.getAdapter();
        if (tagItemAdapter != null) {
            tagItemAdapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    // Only product and category clicks are handled here; map and cart entries
                    // carry their own UITagItemModel callbacks. Each handled click tells the host
                    // first and then moves the highlight to the clicked position.
                    if (item instanceof DBProductModel) {
                        DBProductModel product = (DBProductModel) item;
                        if (callback != null)
                            callback.selectProduct(product, false);

                        selectItem(position);
                    } else if (item instanceof DBCategoryModel) {
                        DBCategoryModel category = (DBCategoryModel) item;
                        if (callback != null)
                            callback.selectCategory(category, false);

                        selectItem(position);
                    }
                }
            });
        }

        // Home always goes to the host, whether it shows an asset icon or the tinted default.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHomeClick();
                }
            }
        });
    }

    /**
     * Does nothing when rv or its adapter is missing. A full data-set refresh redraws both the old
     * and the new highlighted row.
     */
    private void selectItem(int position) {
        if (rv != null) {
            TagItemAdapter tagItemAdapter = rv.getAdapter();
            if (tagItemAdapter != null) {
                tagItemAdapter.setSelectedItemPos(position);
                tagItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Theme colours come from the host activity when it implements the callback; otherwise
        // this returns null.
        return callback;
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        // The screen colour fills the fragment's root view, while the list gets the background,
        // text and screen colours.
        view.setBackgroundColor(screenColor);
        rv.applyThemeColor(bgColor, textColor, screenColor);

        if (kioskHomeIcon == null) {
            layoutHome.setColorFilter(getThemeBGColor());
        }
    }

    @Override
    public void onCartTableInsert(int rowId) {
        updateCartBadgeCount();
    }

    @Override
    public void onCartTableUpdate(int quantity) {
        updateCartBadgeCount();
    }

    @Override
    public void onCartTableRemove(int rowId) {
        updateCartBadgeCount();
    }

    private void updateCartBadgeCount() {
        // Cart events funnel through here and the work is posted via ViewUtils.runOnUiThread, so
        // the badge and the adapter are changed on the UI thread.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a cart entry there is no badge to update, so the database is not
                // queried.
                if (cartItem == null)
                    return;

                ArrayList<DBCartModel> carts = DatabaseClient.getCarts(mContext, catalogId);
                // An empty cart redraws only when the badge was above zero, which avoids needless
                // refreshes.
                if (carts == null || carts.isEmpty()) {
                    if (cartItem.badgeCount > 0) {
                        cartItem.badgeCount = 0;
                        if (rv != null) {
                            TagItemAdapter tagItemAdapter = rv.getAdapter();
                            if (tagItemAdapter != null) {
                                tagItemAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // The badge counts units, not rows. For example, two rows with quantities 2
                    // and 3 give a badge of 5.
                    int sum = 0;
                    for (DBCartModel cart : carts) {
                        sum += cart.quantity;
                    }

                    cartItem.badgeCount = sum;

                    if (rv != null) {
                        TagItemAdapter tagItemAdapter = rv.getAdapter();
                        if (tagItemAdapter != null) {
                            tagItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
