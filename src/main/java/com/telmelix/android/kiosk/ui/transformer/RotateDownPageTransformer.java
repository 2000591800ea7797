/*
 * Swings pages like a pendulum from their top centre by -15 degrees per page of offset, so
 * position 1 tilts -15 degrees.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class RotateDownPageTransformer extends BasePageTransformer {

    private static final float ROTATION = -15f;

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0);
        // Adds no horizontal shift, so only the pager's layout offset and the rotation place the
        // page.
        view.setTranslationX(0);
        view.setRotation(ROTATION * position);
    }
}
