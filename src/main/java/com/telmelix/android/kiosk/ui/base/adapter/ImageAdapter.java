/*
 * Pages through a list of images, creating an ImageZoomFragment for each position and passing the
 * catalog id to every page.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.fragment.ImageZoomFragment;

import java.util.ArrayList;

public class ImageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<DBImageModel> list;
    private int catalogId;

    public ImageAdapter(FragmentManager fm, int catalogId, ArrayList<DBImageModel> list) {
        super(fm);
        this.catalogId = catalogId;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageZoomFragment.newInstance(list.get(position), catalogId);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as gone on
     * notifyDataSetChanged, so all pages are rebuilt from the current list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
