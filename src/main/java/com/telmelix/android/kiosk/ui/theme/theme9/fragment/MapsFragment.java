/*
 * Shows a catalog's maps as pages of a ViewPager, with a tag list of the current map's items and a
 * search box under them. loadFromStorage reads every map and caches a MapData per map id, holding
 * its points and its list items, then picks the starting page. configView sets up the pager and
 * the search box. initMapData refills the shared field list from the current map's cache whenever
 * the page changes, and handleQuery swaps that same list for search results or back to the map's
 * items. Item clicks select the pin on the current page's MapFragment and pass the item to the
 * callback, while getMap, getMapPoints and getMapConfigs answer lookups from the cache.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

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
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme9.adapter.MapsAdapter;
import com.telmelix.android.kiosk.ui.theme.theme9.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapsFragment extends BaseMapTagFragment implements ViewPager.OnPageChangeListener, MapFragmentCallback {
    private ViewPager viewPager;
    /**
     * Cache keyed by map id and rebuilt in loadFromStorage; getMap, getMapPoints and getMapList
     * return null for an id that is not in it.
     */
    private HashMap<Integer, MapData> mapMapData = new HashMap<>();

    private LogoTitle logoTitleMap;
    private LinearLayout llSearch;
    private AppCompatEditText etSearch;
    private ImageView ivClearSearch;
    private TextView tvErrorMsg;
    private ProgressBar pbMapContent;

    private MapConfigs mapConfigs;
    private ArrayList<DBMapModel> maps;
    private DBMapModel mapKiosk;
    /**
     * Non-null maps in database order; pager page i shows mapsUI.get(i).
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();

    /**
     * Index in mapsUI of the page on screen; loadFromStorage and onPageSelected keep currentMap in
     * step with it.
     */
    private int currentPageIndex;
    private DBMapModel currentMap;
    private DBAssetImage kioskHomeIcon;
    private DBAssetImage kioskMapPin;
    /**
     * Items the tag list shows right now, either the current map's cached items or search results;
     * it is cleared and refilled in place, so getList always returns this same object.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * The catalog id goes under the "catalog_id" key.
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

        // Both title helpers are built here, before findView binds them to views.
        logoTitleCatalog = new LogoTitle();
        logoTitleMap = new LogoTitle();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_maps;
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (catalog != null) {
            // mapConfigs stays null when no catalog was loaded, and getMapConfigs then returns
            // null.
            mapConfigs = new MapConfigs(catalog.map_configs);
        }
        maps = DatabaseClient.getMaps(mContext, catalogId);
        // The map that holds the kiosk's own point, found by the point id kept in settings; it is
        // null when no map matches.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));

        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        // Both collections are cleared first, so a repeated load does not keep maps from an
        // earlier one.
        mapMapData.clear();
        mapsUI.clear();
        if (maps != null && !maps.isEmpty()) {
            for (DBMapModel dbMapModel : maps) {
                if (dbMapModel == null) continue;

                putMapData(dbMapModel);
                mapsUI.add(dbMapModel);
            }
        }

        // Start on the map that contains the kiosk point, or on the first map if there is no kiosk map
        if (mapsUI.isEmpty()) return;
        currentPageIndex = 0;
        currentMap = mapsUI.get(currentPageIndex);
        if (mapKiosk == null) {
            return;
        }
        // Maps are matched by id; if the kiosk map is not in mapsUI, page 0 stays selected.
        for (int i = 0, size = mapsUI.size(); i < size; i++) {
            if (mapKiosk.id == mapsUI.get(i).id) {
                currentPageIndex = i;
                currentMap = mapsUI.get(currentPageIndex);

                return;
            }
        }
    }

    /**
     * Builds one map's cached data. list holds the tag-list items in a fixed order: the "you are
     * here" pin first when this is the kiosk map, then facility points, then products. mapPoints
     * holds only the points those items sit on. An item is kept only if its map_point_id is among
     * this map's points, so a map with no points gets two empty collections. For example, a
     * product whose point id 12 is missing from allMapPoints is left out of both.
     */
    private void putMapData(DBMapModel mapModel) {
        int mapId = mapModel.id;
        // This local list shadows the field list; it becomes this map's cached list, not the one
        // on screen.
        ArrayList<Object> list = new ArrayList<>();

        HashMap<Integer, DBMapPointModel> mapPoints = new HashMap<>();
        HashMap<Integer, DBMapPointModel> allMapPoints = DatabaseClient.getMapPoints(mContext, mapId);
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        ArrayList<DBProductModel> productList = DatabaseClient.getAllProducts(mContext, catalogId, mapId);
        if (allMapPoints != null && !allMapPoints.isEmpty()) {
            int kioskMapPointId = SettingHelper.getKioskMapPointId(mContext);
            if (mapKiosk != null && mapKiosk.id == mapId) {
                DBMapPointModel dbMapPointModel = allMapPoints.get(kioskMapPointId);
                if (dbMapPointModel != null) {
                    // The pin's id is the kiosk point id, which onItemClick checks again before
                    // acting.
                    list.add(new KioskPinModel(kioskMapPointId,
                            LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here),
                            R.drawable.icon_pin, kioskMapPin));
                }
            }

            if (mapFacilityPoints != null) {
                for (Integer facilityId : mapFacilityPoints.keySet()) {
                    ArrayList<DBMapFacilityPointModel> facilityPointModel = mapFacilityPoints.get(facilityId);
                    if (facilityPointModel == null || facilityPointModel.isEmpty()) continue;

                    for (DBMapFacilityPointModel dbMapFacilityPointModel : facilityPointModel) {
                        DBMapPointModel dbMapPointModel = allMapPoints.get(dbMapFacilityPointModel.map_point_id);
                        if (dbMapPointModel != null) {
                            list.add(dbMapFacilityPointModel);
                            // A point shared by several items is put once per item, but the same
                            // key keeps a single entry.
                            mapPoints.put(dbMapFacilityPointModel.map_point_id, dbMapPointModel);
                        }
                    }
                }
            }

            if (productList != null && !productList.isEmpty()) {
                for (DBProductModel productModel : productList) {
                    DBMapPointModel dbMapPointModel = allMapPoints.get(productModel.map_point_id);
                    if (dbMapPointModel != null) {
                        list.add(productModel);
                        mapPoints.put(productModel.map_point_id, dbMapPointModel);
                    }
                }
            }

            // The kiosk point joins mapPoints as well, under the same id as the pin placed at the
            // head of the list.
            if (mapKiosk != null && mapKiosk.id == mapId) {
                DBMapPointModel dbMapPointModel = allMapPoints.get(kioskMapPointId);
                if (dbMapPointModel != null) {
                    mapPoints.put(kioskMapPointId, dbMapPointModel);
                }
            }
        }

        // Every non-null map gets an entry, even one without points, so getMap still finds it.
        mapMapData.put(mapId, new MapData(mapModel, mapPoints, list));
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        viewPager = view.findViewById(R.id.view_pager);
        logoTitleMap.findView(view.findViewById(R.id.layout_map_logo_title));
        llSearch = view.findViewById(R.id.layout_search);
        etSearch = view.findViewById(R.id.search);
        ivClearSearch = view.findViewById(R.id.clear);
        tvErrorMsg = view.findViewById(R.id.error_msg);

        pbMapContent = view.findViewById(R.id.progress_bar_map_content);
    }

    @Override
    public void configView() {
        super.configView();

        final int themeBGColor = getThemeBGColor();
        final int themeTextColor = getThemeTextColor();
        final int screenColor = getScreenColor();

        // With no stored kiosk home icon, the built-in home icon is tinted with the text color;
        // otherwise the asset is loaded once the view's target size is known.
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

        // The adapter and page listener are set only on the first configView; removing the
        // listener before adding it keeps a single registration.
        if (viewPager.getAdapter() == null) {
            MapsAdapter mapsAdapter = new MapsAdapter(getChildFragmentManager(), mapsUI);
            viewPager.setAdapter(mapsAdapter);
            viewPager.removeOnPageChangeListener(MapsFragment.this);
            viewPager.addOnPageChangeListener(MapsFragment.this);
        }
        // Selecting page 0 would not change the pager's item, so no onPageSelected call would
        // arrive; initMapData is called directly instead. For any other index, setCurrentItem
        // fires onPageSelected, which calls initMapData.
        if (currentPageIndex >= 0 && currentPageIndex < mapsUI.size()) {
            if (currentPageIndex == 0) {
                initMapData();
            } else {
                viewPager.setCurrentItem(currentPageIndex, false);
            }
        }

        tvErrorMsg.setTextColor(themeBGColor);
        llSearch.setBackgroundColor(themeBGColor);
        ivClearSearch.setColorFilter(themeTextColor);
        // The hint text and the field's drawables use white when isDarkTheme reports true for the
        // text color, otherwise gray.
        int color = ViewUtils.isDarkTheme(themeTextColor) ? Color.WHITE : Color.GRAY;
        etSearch.setHintTextColor(color);
        etSearch.setTextColor(themeTextColor);
        for (Drawable drawable : etSearch.getCompoundDrawables()) {
            baseActivity.setColorFilterOnDrawable(drawable, color);
        }
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        String hint = LocalizeStringUtils.getString(mContext, R.string.msg_search_in, paramData);
        etSearch.setHint(hint);
        // The field cannot take focus. A tap opens InputDialog with the current text, hint, input
        // type and filters, and the text entered comes back through onClose to handleQuery.
        etSearch.setFocusable(false);
        etSearch.setClickable(true);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.show(mContext, themeBGColor, screenColor, themeTextColor,
                        etSearch.getText().toString(), etSearch.getHint().toString(), etSearch.getInputType(), etSearch.getFilters(),
                        LocalizeStringUtils.getString(mContext, R.string.txt_done), null, new InputDialog.Callback() {
                            @Override
                            public void onClose(String input) {
                                handleQuery(input);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
        });
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty query restores the current map's own items.
                handleQuery("");
            }
        });
    }

    /**
     * Replaces the list contents with either the current map's cached items, for an empty query,
     * or a catalog-wide product search capped at kiosk_config_search_count_detail results. It then
     * refreshes the tag list and the message. The no-result message is shown only for a non-empty
     * query; an empty map list just hides the list. For example, handleQuery("") with no current
     * map leaves the list empty and hides both the list and the message.
     */
    private void handleQuery(String query) {
        pbMapContent.setVisibility(View.VISIBLE);
        list.clear();
        // The query is written back into the field, so the dialog opens with it next time.
        etSearch.setText(query);

        ArrayList<?> searchResult;
        if (TextUtils.isEmpty(query)) {
            ivClearSearch.setVisibility(View.GONE);
            searchResult = currentMap == null ? null : getMapList(currentMap.id);
        } else {
            ivClearSearch.setVisibility(View.VISIBLE);
            searchResult = DatabaseClient.getSearchProducts(mContext, query, catalogConfig.kiosk_config_search_count_detail, catalogId);
        }
        if (searchResult != null && !searchResult.isEmpty()) {
            list.addAll(searchResult);
        }
        rv.getAdapter().notifyDataSetChanged();
        if (list.isEmpty()) {
            rv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(query)) {
                tvErrorMsg.setVisibility(View.VISIBLE);
                LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                paramData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, query);
                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_search_result, paramData));
            } else {
                tvErrorMsg.setVisibility(View.GONE);
            }
        } else {
            rv.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);
        }
        pbMapContent.setVisibility(View.GONE);
    }

    /**
     * Shows the current map's title bar and refills the tag list from its cache, clearing any
     * search. With no current map, it only hides the title bar.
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

        DBImageModel logoImage = catalog.hasLogo() ? catalog.logo() : null;
        // The logo falls back from the map's own logo to the catalog logo, then to null.
        DBImageModel mapLogoImage = currentMap.hasMapLogo() ? currentMap.mapLogo() : logoImage;
        logoTitleMap.configView(mContext, mapLogoImage, currentMap.title, themeBGColor, themeTextColor);

        // The next icon appears only when the catalog has more than one map; tapping the title
        // opens the map list through the listener set in setListener.
        if (maps != null && maps.size() > 1) {
            logoTitleMap.showIcon(R.drawable.icon_next_white, themeTextColor);
        }

        RecyclerView.Adapter adapter = rv.getAdapter();
        // If rv has no adapter, the list and the search state are left as they were.
        if (adapter != null) {
            etSearch.setText("");
            ivClearSearch.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.GONE);
            list.clear();
            ArrayList<Object> mapList = getMapList(currentMap.id);
            if (mapList != null && !mapList.isEmpty()) {
                list.addAll(mapList);
            }

            if (llOutsideTag.getVisibility() == View.VISIBLE) {
                hideMapContentWithOutAnim();
            }

            adapter.notifyDataSetChanged();
            rv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Forwards the point id to the page fragment at currentPageIndex; nothing happens if that page
     * is not a MapFragment.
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
    public void setListener() {
        super.setListener();

        // Asks the callback for the map list only when both the callback and a current map exist.
        logoTitleMap.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && currentMap != null) {
                    callback.showMapListDialog(currentMap);
                }
            }
        });
    }

    @Override
    protected ArrayList<?> getList() {
        return list;
    }

    @Override
    protected TagItemAdapter.OnItemClickListener getItemClickListener() {
        return new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // A kiosk pin is acted on only while its id still equals the kiosk point id in
                // settings.
                if (object instanceof KioskPinModel) {
                    KioskPinModel kioskPinModel = (KioskPinModel) object;
                    if (kioskPinModel.id == SettingHelper.getKioskMapPointId(mContext)) {
                        selectPin(SettingHelper.getKioskMapPointId(mContext));
                        if (callback != null) {
                            callback.showKioskPinDialog();
                        }
                    }
                } else if (object instanceof DBProductModel) {
                    DBProductModel dbProductModel = (DBProductModel) object;
                    // Products and facility points both select the pin at their map_point_id
                    // first, then pass the item to the callback.
                    selectPin(dbProductModel.map_point_id);

                    if (callback != null) {
                        callback.showProductDialog(dbProductModel);
                    }
                } else if (object instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel dbMapFacilityPointModel = (DBMapFacilityPointModel) object;
                    selectPin(dbMapFacilityPointModel.map_point_id);
                    if (callback != null) {
                        callback.showFacilityPointDialog(dbMapFacilityPointModel);
                    }
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index is stored even when it is out of range, but currentMap changes only for a
        // valid index; initMapData then runs with whichever map is current.
        currentPageIndex = position;
        if (currentPageIndex >= 0 && currentPageIndex < mapsUI.size()) {
            currentMap = mapsUI.get(currentPageIndex);
        }

        initMapData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Animates the pager to the page whose map id matches, and onPageSelected then refreshes the
     * list. An id not in mapsUI changes nothing.
     */
    public void selectMap(DBMapModel map) {
        if (mapsUI == null || mapsUI.isEmpty()) return;

        for (int i = 0, size = mapsUI.size(); i < size; i++) {
            if (map.id == mapsUI.get(i).id) {
                viewPager.setCurrentItem(i, true);

                return;
            }
        }
    }

    @Override
    public DBMapModel getMap(int mapId) {
        // Returns null for a map id that loadFromStorage did not cache.
        MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.map;
    }

    @Override
    public HashMap<Integer, DBMapPointModel> getMapPoints(int mapId) {
        MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.mapPoints;
    }

    /**
     * Returns the cached list itself; handleQuery and initMapData copy from it into the shown list
     * instead of using it directly.
     */
    public ArrayList<Object> getMapList(int mapId) {
        MapData mapData = mapMapData.get(mapId);
        return mapData == null ? null : mapData.list;
    }

    @Override
    public MapConfigs getMapConfigs() {
        return mapConfigs;
    }

    /**
     * One map's cached data, as built by putMapData.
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
