/*
 * Tilts pages about their bottom centre, in proportion to their offset from the current page.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class RotateUpPageTransformer extends BasePageTransformer {

    private static final float ROTATION = -15f;

    @Override
    public void transformPage(View view, float position) {

        float width = view.getWidth();
        // -15 times -1.25 gives 18.75, so position 1 tilts 18.75 degrees and position -1 tilts
        // -18.75.
        float rotation = ROTATION * position * -1.25f;
        float height = view.getHeight();

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }
}
