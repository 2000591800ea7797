/*
 * Lists the points of one map inside a parent fragment that implements MapFragmentCallback, which
 * supplies the items, the selected point, facility data and theme colors. loadFromStorage reads
 * the map row, merges its config with the catalog's map config, and copies the parent's item list.
 * configView waits for the RecyclerView size, chooses a linear or grid layout and a logo width,
 * binds or refreshes the adapter, and reports the selected point back to the parent. updateList
 * lets the parent push new items, but only after the first configView. Item clicks go to the
 * parent tagged with this map's id.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.navigation.MapConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme6.adapter.MapContentListAdapter;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class MapContentFragment extends BaseFragment {
    private static final String MAP_ID = "map_id", MAP_TITLE = "map_title";
    private RecyclerView rv;
    private ProgressBar pb;
    private TextView tvErrorMsg;
    private MapContentListAdapter mapContentListAdapter;
    private int mapId;
    private String mapTitle;
    private DBMapModel map;
    /**
     * Assigned in onAttach only when the parent fragment implements MapFragmentCallback.
     */
    private MapFragmentCallback callbackParentFragment;
    private MapConfig mapConfig;
    /**
     * Stays false until configView has run once, and updateList ignores calls before then.
     */
    private boolean isReady;
    /**
     * Owned here and refilled in place; the same instance is handed to the adapter.
     */
    private ArrayList<ExpandableGridModel> list = new ArrayList<>();

    public static MapContentFragment newInstance(int catalogId, DBMapModel map) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(MAP_ID, map.id);
        bundle.putString(MAP_TITLE, map.getTitle());
        MapContentFragment fragment = new MapContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReady = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof MapFragmentCallback) {
            callbackParentFragment = (MapFragmentCallback) fragment;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_map_content;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        mapId = bundle.getInt(MAP_ID);
        mapTitle = bundle.getString(MAP_TITLE);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        map = DatabaseClient.getMap(mContext, mapId);
        // A missing map row or catalog config passes an empty string to MapConfig.parse for that
        // source.
        String currentMapConfig = map == null ? "" : map.config;
        String catalogMapConfig = catalogConfig == null ? "" : catalogConfig.map;
        mapConfig = MapConfig.parse(currentMapConfig, catalogMapConfig);

        list.clear();
        ArrayList<ExpandableGridModel> itemList = callbackParentFragment.getListProducts();
        if (itemList != null && !itemList.isEmpty()) {
            list.addAll(itemList);
        }
    }

    @Override
    public void findView(View view) {
        rv = view.findViewById(R.id.recycler_view);
        pb = view.findViewById(R.id.progress_bar);
        tvErrorMsg = view.findViewById(R.id.error_msg);
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        BoxSpace boxSpace4 = new BoxSpace(space4);
        ViewUtils.applyMarginAndPadding(tvErrorMsg, boxSpace4, boxSpace4);
    }

    @Override
    public void configView() {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();
        // Picks white or black for the empty message so it contrasts with the screen color.
        int emptyMsgColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;

        if (list != null && !list.isEmpty()) {
            tvErrorMsg.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);

            // The parent's current point takes priority; otherwise the first item is selected by
            // default.
            ExpandableGridModel selectedModel = callbackParentFragment == null ? null : callbackParentFragment.getFacilityPoint();
            if (selectedModel == null && list != null && !list.isEmpty()) {
                selectedModel = list.get(0);
            }

            ExpandableGridModel finalSelectedModel = selectedModel;
            // Layout depends on the measured width, so adapter setup runs in the size callback
            // rather than directly.
            ViewUtils.getViewSize(rv, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int width, int height) {
                    RecyclerView.Adapter adapter = rv.getAdapter();
                    int itemsGridCount = mapConfig == null ? 0 : mapConfig.items_grid_count;
                    int widthForImage = 0;
                    // With width 900 and a grid count of 3, the logo width is 300. A count of 0 or
                    // less leaves it at 0 and selects a vertical list with dividers.
                    if (itemsGridCount >= 1) {
                        widthForImage = Math.round(width * 1f / itemsGridCount);
                    }

                    // The layout manager and decoration are created only with the first adapter.
                    // Later passes update the config and logo width but keep the original layout
                    // manager.
                    if (adapter == null) {
                        if (itemsGridCount <= 0) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                            rv.setLayoutManager(linearLayoutManager);
                            DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, linearLayoutManager.getOrientation());
                            rv.addItemDecoration(itemDecoration);
                        } else {
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, itemsGridCount, GridLayoutManager.VERTICAL, false);
                            rv.setLayoutManager(gridLayoutManager);
                        }

                        mapContentListAdapter = new MapContentListAdapter(mContext, catalog, list, callbackParentFragment.getMapFacility(), mapConfig);
                        mapContentListAdapter.setOnItemClickListener(new MapContentListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ExpandableGridModel model, int position) {
                                callbackParentFragment.selectPoint(model, mapId);
                            }
                        });
                        mapContentListAdapter.setThemeColor(bgColor, textColor, screenColor);
                        mapContentListAdapter.setSelectedModel(finalSelectedModel);
                        mapContentListAdapter.setLogoWidth(widthForImage);
                        rv.setAdapter(mapContentListAdapter);
                    } else if (adapter instanceof MapContentListAdapter) {
                        mapContentListAdapter = (MapContentListAdapter) adapter;
                        mapContentListAdapter.setThemeColor(bgColor, textColor, screenColor);
                        mapContentListAdapter.setSelectedModel(finalSelectedModel);
                        mapContentListAdapter.setMapConfig(mapConfig);
                        mapContentListAdapter.setLogoWidth(widthForImage);
                        mapContentListAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Reports the selection right after requesting the size, regardless of when the size
            // callback binds the adapter.
            callbackParentFragment.selectPoint(finalSelectedModel, mapId);
        } else {
            rv.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setTextColor(emptyMsgColor);
        }
        // Set even when the list is empty, so later updateList calls are honored.
        isReady = true;
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Theme colors come from the parent's content fragment callback.
        return callbackParentFragment.getContentFragmentCallback();
    }

    /**
     * After the first configView, replaces the items and runs configView again to rebind and
     * reselect.
     */
    public void updateList(ArrayList<ExpandableGridModel> list) {
        if (isReady) {
            this.list.clear();
            if (list != null && !list.isEmpty()) {
                this.list.addAll(list);
            }
            configView();
        }
    }

    @Override
    public void init() {
    }
}
