package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerUtils;

public class CircularViewPager extends ViewPager {

    private final boolean enable;
    private PageTransformer pageTransformer;

    public CircularViewPager(Context context) {
        this(context, null);
    }

    public CircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularViewPager);
        boolean disableCircular = array.getBoolean(R.styleable.CircularViewPager_disable, false);
        this.enable = !disableCircular;
        array.recycle();

        // Over-scroll is turned off so swiping past a copy page does not bounce. One offscreen
        // page keeps the neighbouring copy ready.
        if (!disableCircular) {
            //setup physical properties to prevent bouncing and offset page limit
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            setOffscreenPageLimit(1);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        //check to enable listener
        if (enable && adapter != null && adapter.getCount() > 2) {
            addOnPageChangeListener(new CircularViewPagerListener());

            //set to one as default view pager need to swipe from 0 to 1
            //so we need to set first page as current item
            setCurrentItem(1);
        }
    }

    public void setPageTransformer(PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * The transformer is removed for the jump so the non-animated switch to the real page does not
     * run transformer effects, then it is put back.
     */
    private void setPageCurrentPos(int currentPos) {
        //disable page transformer on changing current position
        if (pageTransformer != null) {
            VPTransformerUtils.setPageTransformer(this, null);
        }

        //set current item
        setCurrentItem(currentPos, false);

        //enable back the transformer
        if (pageTransformer != null) {
            VPTransformerUtils.setPageTransformer(this, pageTransformer);
        }
    }

    /**
     * A listener to corresponse to change adapter function
     */
    private class CircularViewPagerListener implements ViewPager.OnPageChangeListener {

        /**
         * 200ms delay
         */
        private static final int DELAY = 200;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The jump waits 200ms so the swipe onto the copy page can settle first. It uses the
            // selected position, not the current item at run time.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    loopCurrentItem(position);
                }
            }, DELAY);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private void loopCurrentItem(int position) {
            PagerAdapter adapter = getAdapter();
            int size = adapter.getCount();

            //if last position, set current item to first position (pos 1)
            if (position == size - 1) {
                setPageCurrentPos(1);
                return;
            }

            //if first position, set current item to last position (pos size - 2)
            if (position == 0) {
                setPageCurrentPos(size - 2);
            }
        }
    }
}
