/*
 * Turns each page about a vertical edge by -90 degrees per page of offset, so neighbouring pages
 * fold like the inside of a cube.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class CubeInPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }
}
