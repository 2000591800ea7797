/*
 * Fragment version of the circular pager adapter. getItem maps each pager position through the
 * same wrap-around list to an index for the subclass's getFragment. A map keeps the fragments
 * currently instantiated, so a caller can fetch one by pager position.
 */
package com.telmelix.android.kiosk.ui.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class LayoutPagerAdapterNew extends FragmentStatePagerAdapter {

    private int count;
    private boolean circular;
    private HashMap<Integer, Fragment> map = new HashMap<>();

    private List<Integer> mPageList;

    public LayoutPagerAdapterNew(FragmentManager fm, int count, boolean circular) {
        super(fm);
        this.count = count;
        this.circular = circular;

        if (count < 1) {
            throw new IllegalArgumentException("count must be greater than 0.");
        }

        if (circular) {
            mPageList = new ArrayList<>();
            if (count > 1) {
                mPageList.add(count + 1);
                for (int i = 0; i < count; i++) {
                    mPageList.add(i + 1);
                }
            }

            mPageList.add(0);
        }
    }

    @Override
    final public Fragment getItem(int position) {
        if (circular) {
            // With count 3 the list has 5 entries: positions 4 and 0 give fragments 0 and 2, the
            // copies of the first and last page, and positions 1 to 3 give 0 to 2.
            if (count < 2 || position == mPageList.size() - 1) {
                return getFragment(0);
            } else if (position == 0) {
                return getFragment(mPageList.size() - 3);
            } else {
                return getFragment(mPageList.get(position) - 1);
            }
        } else {
            return getFragment(position);
        }
    }

    protected abstract Fragment getFragment(int position);

    @Override
    public int getCount() {
        int showSize = count;
        if (circular) {
            int size = mPageList.size();
            if (size < 3 && count >= 2) {
                showSize = 0;
            } else {
                showSize = size;
            }
        }

        return showSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every fragment on notifyDataSetChanged
        // instead of keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Keyed by pager position, not page index, so in circular mode the two copies of a page
        // are separate entries.
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        map.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position that is not currently instantiated.
     */
    public Fragment getCurrentFragment(int position) {
        return map.get(position);
    }
}
