package com.telmelix.android.kiosk.ui.theme.theme9.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.ui.theme.theme9.fragment.MapFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages hold one MapFragment per map. The adapter also keeps the fragments that are currently
 * live, so callers can reach a page's fragment.
 */
public class MapsAdapter extends FragmentStatePagerAdapter {

    private ArrayList<DBMapModel> list;

    public MapsAdapter(FragmentManager fm, ArrayList<DBMapModel> list) {
        super(fm);
        this.list = list;
        map = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment exists or was saved for this position.
        DBMapModel mapModel = list.get(position);
        return MapFragment.newInstance(mapModel.catalog_id, mapModel.id);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    private HashMap<Integer, Fragment> map;

    // region IMPLEMENTED METHODS

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state instead of one from getItem, so it
        // is tracked here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry here means getCurrentFragment returns null for pages the pager has
        // released.
        map.remove(position);
        super.destroyItem(container, position, object);
    }
    // endregion

    public Fragment getCurrentFragment(int position) {
        return map.get(position);
    }
}
