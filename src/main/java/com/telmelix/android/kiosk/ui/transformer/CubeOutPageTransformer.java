/*
 * Turns pages about their shared vertical edge by 90 degrees per page of offset, pivoting at
 * mid-height, and overrides the base animation time with 1600.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class CubeOutPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public int getAnimationTime() {
        return 1600;
    }
}
