/*
 * Turns a transition type into a new page transformer and installs it on a ViewPager, with the
 * pager drawing its pages in reverse order. RANDOM picks one of the types allowed for random use
 * and calls itself once with that type. The created transformer is returned so callers can read
 * its animation time. Null is returned whenever nothing gets installed.
 */
package com.telmelix.android.kiosk.ui.transformer;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Random;

public class VPTransformerUtils {

    private VPTransformerUtils() {
    }

    /**
     * type must not be null, because switching on a null enum throws NullPointerException. A null
     * pager returns null before any transformer is created.
     */
    public static BasePageTransformer setTransformer(ViewPager viewPager, VPTransformerType type) {
        if (viewPager == null) {
            return null;
        }

        BasePageTransformer transformer = null;
        // NONE has no case, so transformer stays null: nothing is installed, the pager keeps its
        // current transformer and null is returned.
        switch (type) {
            case CUBE_IN: {
                transformer = new CubeInPageTransformer();
                break;
            }
            case CUBE_OUT: {
                transformer = new CubeOutPageTransformer();
                break;
            }
            case DEPTH: {
                transformer = new DepthPageTransformer();
                break;
            }
            case FLIP_HORIZONTAL: {
                transformer = new FlipHorizontalPageTransformer();
                break;
            }
            case FLIP_VERTICAL: {
                transformer = new FlipVerticalPageTransformer();
                break;
            }
            case ROTATE_UP: {
                transformer = new RotateUpPageTransformer();
                break;
            }
            case ROTATE_DOWN: {
                transformer = new RotateDownPageTransformer();
                break;
            }
            case ZOOM_IN: {
                transformer = new ZoomInTransformer();
                break;
            }
            case ZOOM_OUT: {
                transformer = new ZoomOutPageTransformer();
                break;
            }
            case TABLET: {
                transformer = new TabletPageTransformer();
                break;
            }
            case FOREGROUND_TO_BACKGROUND: {
                transformer = new ForegroundToBackgroundPageTransformer();
                break;
            }
            case BACKGROUND_TO_FOREGROUND: {
                transformer = new BackgroundToForegroundPageTransformer();
                break;
            }
            case RANDOM: {
                ArrayList<VPTransformerType> types = VPTransformerType.getRandomArray();
                if (types == null || types.isEmpty()) {
                    break;
                }
                // Chooses uniformly among the flagged types. The list excludes RANDOM, so the
                // recursion goes only one level deep. It does include NONE, and picking NONE
                // returns null.
                return setTransformer(viewPager, types.get(new Random().nextInt(types.size())));
            }
        }
        if (transformer != null) {
            setPageTransformer(viewPager, transformer);
        }
        return transformer;
    }

    public static void setPageTransformer(ViewPager viewPager, ViewPager.PageTransformer transformer) {
        // viewPager is not null-checked here. Passing true draws pages from last to first, so
        // earlier pages end up on top of later ones.
        viewPager.setPageTransformer(true, transformer);
    }
}
