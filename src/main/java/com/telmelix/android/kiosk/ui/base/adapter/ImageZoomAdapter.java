/*
 * Supplies a pager with one ImageZoomFragment per image, each created with the shared catalog id.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.fragment.ImageZoomFragment;

import java.util.ArrayList;

public class ImageZoomAdapter extends FragmentStatePagerAdapter {
    private ArrayList<DBImageModel> images;
    private int catalogId;

    public ImageZoomAdapter(FragmentManager fm, int catalogId, ArrayList<DBImageModel> images) {
        super(fm);
        this.catalogId = catalogId;
        this.images = images;
    }

    /**
     * Called when a page must be created, and it reads the list by position at that moment.
     */
    @Override
    public Fragment getItem(int position) {
        return ImageZoomFragment.newInstance(images.get(position), catalogId);
    }

    /**
     * getItemPosition is not overridden, so FragmentStatePagerAdapter's default keeps existing
     * pages on notifyDataSetChanged. Only pages created later read the list again.
     */
    @Override
    public int getCount() {
        return images.size();
    }
}
