/*
 * Shows a catalog's maps as swipeable pages, with a side list of what is placed on the current map
 * and a search box over the catalog's products. loadFromStorage reads the maps and builds a cache
 * per map id: the map, a lookup of its used points, and an ordered list of kiosk pin, facilities
 * and products. It also picks the starting page. configView relies on those fields, so it must run
 * after loadFromStorage; it installs MapsAdapter on the ViewPager, and each page change sets
 * currentMap and copies that map's cached list into the shared list the base class's RecyclerView
 * shows. Map pages read the cache back through the MapFragmentCallback getters, and item taps
 * highlight a pin on the current page before asking the callback to open a dialog.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.theme.theme10.adapter.MapsAdapter;
import com.telmelix.android.kiosk.ui.theme.theme10.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MapsFragment extends BaseMapTagFragment implements ViewPager.OnPageChangeListener, MapFragmentCallback {
    private DBAssetImage kioskHomeIcon, kioskMapPin;
    private MapConfigs mapConfigs;
    private ArrayList<DBMapModel> maps;
    /**
     * Non-null maps in load order; a page's index in the ViewPager is its index here. The same
     * instance is handed to MapsAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();
    /**
     * Per-map cache keyed by map id, filled by putMapData and read by getMap, getMapPoints and
     * getMapList.
     */
    private HashMap<Integer, MapData> mapMapData = new HashMap<>();
    private DBMapModel mapKiosk;
    private ViewPager viewPager;
    private int currentPageIndex;
    private DBMapModel currentMap;
    private LogoTitle logoTitleMap;
    private LinearLayout llSearch;
    private AppCompatEditText etSearch;
    private ImageView ivClearSearch;
    private TextView tvErrorMsg;
    private ProgressBar pbMapContent;
    /**
     * Rows shown in the RecyclerView, returned by getList. handleQuery and initMapData clear and
     * refill this same instance and then notify the adapter, so it is never reassigned.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * The catalog id is passed under the "catalog_id" argument key.
     */
    public static MapsFragment newInstance(int catalogId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        MapsFragment fragment = new MapsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers must exist before findView, which calls logoTitleMap.findView.
        logoTitleCatalog = new LogoTitle();
        logoTitleMap = new LogoTitle();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_maps;
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // mapConfigs stays null when there is no catalog, and getMapConfigs then returns null.
        if (catalog != null)
            mapConfigs = new MapConfigs(catalog.map_configs);
        maps = DatabaseClient.getMaps(mContext, catalogId);
        // mapKiosk is loaded before the loop below because putMapData compares each map's id with
        // it to decide whether to add the kiosk pin.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        // Cleared so a repeated load does not leave entries from an earlier run.
        mapMapData.clear();
        mapsUI.clear();

        if (maps != null && !maps.isEmpty()) {
            for (DBMapModel eachMap : maps) {
                if (eachMap == null) continue;
                putMapData(eachMap);
                mapsUI.add(eachMap);
            }
        }

        // Starts on the kiosk's own map when it is among the loaded maps, otherwise on the first
        // map.
        if (!mapsUI.isEmpty()) {
            currentPageIndex = 0;
            currentMap = mapsUI.get(0);
            // Example: maps with ids 4, 7 and 9 and the kiosk point on map 7 give currentPageIndex
            // 1. If mapsUI is empty, currentPageIndex and currentMap keep their previous values.
            if (mapKiosk != null) {
                int size = mapsUI.size();
                for (int i = 0; i < size; i++) {
                    DBMapModel eachMap = mapsUI.get(i);
                    if (mapKiosk.id == eachMap.id) {
                        currentPageIndex = i;
                        currentMap = mapsUI.get(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the cached row list and point lookup for one map. The list order is: the kiosk pin
     * (only on the kiosk's map and only if its point exists there), then facilities, then
     * products. Any facility or product whose map_point_id is not among this map's points is
     * dropped. A map with no points still gets an entry with empty collections, so getMap can find
     * it.
     */
    private void putMapData(DBMapModel map) {
        int mapId = map.id;
        ArrayList<Object> list = new ArrayList<>();
        HashMap<Integer, DBMapPointModel> mapPoints = new HashMap<>();
        HashMap<Integer, DBMapPointModel> mapMapPoints = DatabaseClient.getMapPoints(mContext, mapId);
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        ArrayList<DBProductModel> products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

        if (mapMapPoints != null && !mapMapPoints.isEmpty()) {
            final int kioskPointId = SettingHelper.getKioskMapPointId(mContext);
            if (mapKiosk != null && mapKiosk.id == mapId) {
                DBMapPointModel kioskPoint = mapMapPoints.get(kioskPointId);
                if (kioskPoint != null) {
                    // The pin row uses the localized "you are here" text and the built-in pin
                    // icon, plus the catalog's custom kiosk pin asset when one was loaded.
                    KioskPinModel kioskPin = new KioskPinModel(kioskPointId, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), R.drawable.icon_pin, kioskMapPin);
                    list.add(kioskPin);
                }
            }

            if (mapFacilityPoints != null) {
                Set<Integer> keys = mapFacilityPoints.keySet();
                // Groups are visited in HashMap key order, so the order of facility groups in the
                // list is not defined by the keys' values.
                for (Integer key : keys) {
                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(key);
                    if (facilityPoints == null || facilityPoints.isEmpty()) continue;
                    for (DBMapFacilityPointModel facilityPoint : facilityPoints) {
                        DBMapPointModel facilityMapPoint = mapMapPoints.get(facilityPoint.map_point_id);
                        if (facilityMapPoint != null) {
                            list.add(facilityPoint);
                            // Several rows may share a map_point_id; each writes the same point
                            // under that key.
                            mapPoints.put(facilityPoint.map_point_id, facilityMapPoint);
                        }
                    }
                }
            }

            if (products != null && !products.isEmpty()) {
                for (DBProductModel product : products) {
                    DBMapPointModel productMapPoint = mapMapPoints.get(product.map_point_id);
                    if (productMapPoint != null) {
                        list.add(product);
                        mapPoints.put(product.map_point_id, productMapPoint);
                    }
                }
            }

            // The kiosk point is added to the lookup so the map page can place it. It is added
            // only when the kiosk pin row was created above.
            if (mapKiosk != null && mapKiosk.id == mapId) {
                DBMapPointModel kioskPoint = mapMapPoints.get(kioskPointId);
                if (kioskPoint != null) {
                    mapPoints.put(kioskPointId, kioskPoint);
                }
            }
        }

        // Stored even when the map has no points, with empty collections.
        mapMapData.put(mapId, new MapData(map, mapPoints, list));
    }

    @Override
    public void findView(View parent) {
        super.findView(parent);
        viewPager = (ViewPager) parent.findViewById(R.id.view_pager);
        logoTitleMap.findView(parent.findViewById(R.id.layout_map_logo_title));
        llSearch = (LinearLayout) parent.findViewById(R.id.layout_search);
        etSearch = (AppCompatEditText) parent.findViewById(R.id.search);
        ivClearSearch = (ImageView) parent.findViewById(R.id.clear);
        tvErrorMsg = (TextView) parent.findViewById(R.id.error_msg);
        pbMapContent = (ProgressBar) parent.findViewById(R.id.progress_bar_map_content);
    }

    @Override
    public void configView() {
        super.configView();
        final int themeBGColor = getThemeBGColor();
        final int themeTextColor = getThemeTextColor();
        final int color = getScreenColor();

        // Without a custom home icon the built-in one is tinted with the text color. Otherwise the
        // asset is loaded once ImageViewSizeUtils reports the target size in its callback.
        if (kioskHomeIcon == null) {
            layoutOutsideMapLogo.setImageResource(R.drawable.icon_home);
            layoutOutsideMapLogo.setColorFilter(themeTextColor);
        } else {
            ImageViewSizeUtils.getViewSize(layoutOutsideMapLogo.imageView,
                    ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON,
                    new ImageViewSizeUtils.Callback() {
                        @Override
                        public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                            ViewUtils.setAssetImage(mContext, layoutOutsideMapLogo.imageView, layoutOutsideMapLogo.gifView,
                                    R.drawable.icon_home, viewSize.targetWidth, viewSize.targetHeight, kioskHomeIcon);

                        }
                    });
        }

        logoTitleMap.hide();
        tvErrorMsg.setTextColor(themeBGColor);

        // The adapter is installed only once. Removing the listener before adding it keeps a
        // single registration if this runs again.
        if (viewPager.getAdapter() == null) {
            MapsAdapter adapter = new MapsAdapter(getChildFragmentManager(), mapsUI);
            viewPager.setAdapter(adapter);
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }

        // Moving to a different page dispatches onPageSelected, which runs initMapData. Page 0 is
        // already current, so nothing would be dispatched and initMapData is called directly.
        if (currentPageIndex >= 0 && currentPageIndex < mapsUI.size()) {
            if (currentPageIndex == 0)
                initMapData();
            else viewPager.setCurrentItem(currentPageIndex, false);
        }

        llSearch.setBackgroundColor(themeBGColor);
        ivClearSearch.setColorFilter(themeTextColor);
        // The hint color is white when isDarkTheme reports true for the text color, else gray. The
        // field's compound drawables are tinted to match.
        final int hintColor = ViewUtils.isDarkTheme(themeTextColor) ? Color.WHITE : Color.GRAY;
        etSearch.setHintTextColor(hintColor);
        etSearch.setTextColor(themeTextColor);
        for (Drawable drawable : etSearch.getCompoundDrawables()) {
            baseActivity.setColorFilterOnDrawable(drawable, hintColor);
        }
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        final String title = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, paramData);
        etSearch.setHint(title);

        // The field cannot take focus, so no keyboard opens in place. A tap opens InputDialog
        // prefilled with the current text and hint, and the entered text goes to handleQuery when
        // the dialog closes.
        etSearch.setFocusable(false);
        etSearch.setClickable(true);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.show(mContext, themeBGColor, color, themeTextColor, etSearch.getText().toString(), etSearch.getHint().toString(), etSearch.getInputType(),
                        etSearch.getFilters(), LocalizeStringUtils.getString(mContext, R.string.txt_done), null,
                        new InputDialog.Callback() {
                            @Override
                            public void onClose(String query) {
                                handleQuery(query);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
        });
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs an empty query, which restores the current map's rows.
                handleQuery("");
            }
        });
    }

    /**
     * Refills the shared list for a query. An empty query restores the current map's cached rows.
     * Any other text searches products with catalogConfig.kiosk_config_search_count_detail as the
     * count, passing only the catalog id and no map id. The "no result" message appears only for a
     * non-empty query with no matches. An empty list from an empty query just hides the
     * RecyclerView.
     */
    private void handleQuery(String query) {

        pbMapContent.setVisibility(View.VISIBLE);
        list.clear();
        // Keeps the field in step with the query, including when the clear button resets it to "".
        etSearch.setText(query);
        ArrayList<?> queryList;
        if (TextUtils.isEmpty(query)) {
            ivClearSearch.setVisibility(View.GONE);
            queryList = currentMap == null ? null : getMapList(currentMap.id);
        } else {
            ivClearSearch.setVisibility(View.VISIBLE);
            queryList = DatabaseClient.getSearchProducts(mContext, query, catalogConfig.kiosk_config_search_count_detail, catalogId);
        }
        if (queryList != null && !queryList.isEmpty())
            list.addAll(queryList);
        rv.getAdapter().notifyDataSetChanged();

        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(query)) {
                tvErrorMsg.setVisibility(View.VISIBLE);
                LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                paramData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, paramData));
            } else tvErrorMsg.setVisibility(View.GONE);
        } else {
            rv.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);

        }

        pbMapContent.setVisibility(View.GONE);
    }

    /**
     * Shows the header and rows for currentMap, or hides the header when there is none. The logo
     * is the map's own logo when it has one, else the catalog logo, else null. The "next" icon
     * appears only when more than one map was loaded. Search state is reset and the rows are
     * reloaded only after the RecyclerView has an adapter.
     */
    private void initMapData() {

        if (currentMap == null) {
            logoTitleMap.hide();
            return;
        }

        logoTitleMap.show();
        final int themeBGColor = getThemeBGColor();
        final int themeTextColor = getThemeTextColor();
        getScreenColor();

        final DBImageModel mapLogo = catalog.hasLogo() ? catalog.logo() : null;
        final DBImageModel logo = currentMap.hasMapLogo() ? currentMap.mapLogo() : mapLogo;
        logoTitleMap.configView(mContext, logo, currentMap.title, themeBGColor, themeTextColor);

        if (maps != null && maps.size() > 1)
            logoTitleMap.showIcon(R.drawable.icon_next_white, themeTextColor);

        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            etSearch.setText("");
            ivClearSearch.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.GONE);
            list.clear();
            ArrayList<?> querryList;
            // getMapList returns the cached list itself; addAll copies its rows, so later clearing
            // of the shared list leaves the cache intact.
            querryList = getMapList(currentMap.id);
            if (querryList != null && !querryList.isEmpty())
                list.addAll(querryList);

            // If the tag panel is open, it is closed without animation before the rows change.
            if (llOutsideTag.getVisibility() == View.VISIBLE)
                hideMapContentWithOutAnim();

            adapter.notifyDataSetChanged();
            rv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Forwards a pin selection to the page fragment at currentPageIndex. Nothing happens when the
     * adapter is not a MapsAdapter or that page is not a MapFragment, for example when
     * getCurrentFragment returns null.
     */
    private void selectPin(int mapPointId) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter instanceof MapsAdapter) {
            Fragment fragment = ((MapsAdapter) pagerAdapter).getCurrentFragment(currentPageIndex);
            if (fragment instanceof MapFragment) {
                ((MapFragment) fragment).selectPin(mapPointId);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index is stored even when out of range. In that case currentMap keeps the previous
        // map, and initMapData shows that map.
        currentPageIndex = position;
        if (position >= 0 && position < mapsUI.size())
            currentMap = mapsUI.get(currentPageIndex);
        initMapData();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setListener() {
        super.setListener();

        // Tapping the map header asks the callback to show the map list for the current map.
        logoTitleMap.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && currentMap != null) {
                    callback.showMapListDialog(currentMap);
                }
            }
        });
    }

    /**
     * Switches to the page whose map id matches, with animation. An id not among the pages changes
     * nothing. If that page is already showing, no page change is dispatched and the rows are not
     * reloaded. The field currentMap is updated later, by onPageSelected, and not here.
     */
    public void selectMap(DBMapModel currentMap) {
        if (mapsUI == null || mapsUI.isEmpty()) return;
        int size = mapsUI.size();
        for (int i = 0; i < size; i++) {
            if (currentMap.id == mapsUI.get(i).id) {
                viewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    @Override
    protected ArrayList<?> getList() {
        return list;
    }

    @Override
    protected TagItemAdapter.OnItemClickListener getItemClickListener() {
        // Each branch first highlights the item's pin on the current map page and then asks the
        // callback for the matching dialog. A kiosk pin acts only while its id still equals the
        // configured kiosk point id.
        return new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int pos) {
                if (item instanceof KioskPinModel) {
                    KioskPinModel kioskPinModel = (KioskPinModel) item;
                    if (kioskPinModel.id == SettingHelper.getKioskMapPointId(mContext)) {
                        selectPin(SettingHelper.getKioskMapPointId(mContext));
                        if (callback != null) {
                            callback.showKioskPinDialog();
                        }
                    }
                } else if (item instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) item;
                    selectPin(product.map_point_id);
                    if (callback != null) {
                        callback.showProductDialog(product);
                    }
                } else if (item instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel facility = (DBMapFacilityPointModel) item;
                    selectPin(facility.map_point_id);
                    if (callback != null) {
                        callback.showFacilityPointDialog(facility);
                    }
                }
            }
        };
    }

    /**
     * Returns null for a map id that was not loaded. getMapPoints and getMapList below do the
     * same.
     */
    @Override
    public DBMapModel getMap(int mapId) {
        final MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.map;
    }

    @Override
    public HashMap<Integer, DBMapPointModel> getMapPoints(int mapId) {
        final MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.mapPoints;
    }

    public ArrayList<Object> getMapList(int mapId) {
        final MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.list;
    }

    @Override
    public MapConfigs getMapConfigs() {
        return mapConfigs;
    }

    /**
     * One cache entry per map: the map, its point lookup keyed by map_point_id, and its ordered
     * rows.
     */
    private static class MapData {
        DBMapModel map;
        HashMap<Integer, DBMapPointModel> mapPoints;
        ArrayList<Object> list;

        public MapData(DBMapModel map, HashMap<Integer, DBMapPointModel> mapPoints, ArrayList<Object> list) {
            this.map = map;
            this.mapPoints = mapPoints;
            this.list = list;
        }
    }
}
