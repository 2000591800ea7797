/*
 * Lays out fragments for a looping pager by padding the real pages with a copy of the last page in
 * front and a copy of the first page at the end. Subclasses supply the real page for each index
 * through getFragment.
 */
package com.telmelix.android.kiosk.ui.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple circular view pager adapter to display one circular view
 */
public abstract class CircularFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private int count;
    private final List<Integer> mPageList;

    public CircularFragmentPagerAdapter(FragmentManager fm, int count) {
        super(fm);

        this.count = count;
        if (count < 1) {
            throw new IllegalArgumentException("count must be greater than 0.");
        }

        mPageList = new ArrayList<>();

        // For a count of 3 the list becomes [4, 1, 2, 3, 0]: positions 1 to 3 hold the real pages
        // and the two ends are the wrap-around copies. A single page gets just [0].
        if (count > 1) {
            mPageList.add(count + 1);
            for (int i = 0; i < count; i++) {
                mPageList.add(i + 1);
            }
        }

        mPageList.add(0);
    }

    @Override
    public int getCount() {
        if (count < 2) {
            return mPageList.size();
        } else if (mPageList.size() > 2) {
            return mPageList.size();
        }

        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (count < 2) {
            return getFragment(mPageList.get(0));
        }

        //if last position, return first pos
        if (position == mPageList.size() - 1) {
            return getFragment(0);
        }

        //if first position, return last pos
        if (position == 0) {
            // size - 3 equals count - 1, the last real page.
            return getFragment(mPageList.size() - 3);
        }

        return getFragment(mPageList.get(position) - 1);
    }

    protected abstract Fragment getFragment(int position);
}
