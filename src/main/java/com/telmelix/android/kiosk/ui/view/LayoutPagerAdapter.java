/*
 * Pager adapter that builds each page from the subclass's getLayout. In circular mode it adds a
 * copy of the last page before the first and a copy of the first after the last, so swiping can
 * wrap. mPageList has one entry per pager position, and both getCount and instantiateItem read it.
 */
package com.telmelix.android.kiosk.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutPagerAdapter extends PagerAdapter {

    private int count;
    private boolean circular;

    private List<Integer> mPageList;

    public LayoutPagerAdapter(int count, boolean circular) {
        this.count = count;
        this.circular = circular;

        if (count < 1) {
            throw new IllegalArgumentException("count must be greater than 0.");
        }

        // For count 3 the list is [4, 1, 2, 3, 0], so pager positions 0 to 4 show pages 2, 0, 1,
        // 2, 0; with count 1 it is just [0], one page with no copies.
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
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int adjPosition = position;

        View view;
        if (circular) {
            if (count < 2) {
                view = getLayout(container, 0);
            } else {
                if (position == mPageList.size() - 1) {
                    view = getLayout(container, 0);
                } else if (position == 0) {
                    // For count of 2 or more, size - 3 equals count - 1, the last real page.
                    view = getLayout(container, mPageList.size() - 3);
                } else {
                    view = getLayout(container, mPageList.get(adjPosition) - 1);
                }
            }
        } else {
            view = getLayout(container, adjPosition);
        }

        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity and destroyItem removes the object directly.
        container.addView(view, 0);

        return view;
    }

    protected abstract View getLayout(ViewGroup container, int adjPosition);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
