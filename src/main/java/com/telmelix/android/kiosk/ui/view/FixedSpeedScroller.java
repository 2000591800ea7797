/*
 * A Scroller that forces one duration on every scroll it starts: 5000 ms unless setDuration
 * changes it. The static setScroller installs a new instance into a ViewPager's private mScroller
 * field by reflection, so page changes the pager animates take the set duration.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {

    /**
     * Milliseconds used for every startScroll call, whatever duration the caller requests.
     */
    private int mDuration = 5000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setDuration(int time) {
        mDuration = time;
    }

    public static void setScroller(ViewPager viewPager, int duration) {
        //skip if duration less than 1
        if (duration < 1) {
            return;
        }

        String SCROLLER_NAME = "mScroller";
        try {
            Field scroller = ViewPager.class.getDeclaredField(SCROLLER_NAME);
            scroller.setAccessible(true);
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(viewPager.getContext());
            fixedSpeedScroller.setDuration(duration);
            // If the field is missing or cannot be set, the pager keeps its stock scroller and no
            // error surfaces.
            scroller.set(viewPager, fixedSpeedScroller);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignored) {
            // The scroller field couldn't be replaced, just ignore
        }
    }
}
