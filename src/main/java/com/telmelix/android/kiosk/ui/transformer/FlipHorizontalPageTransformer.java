/*
 * Flips pages about their vertical centre line by 180 degrees per page of offset, with an
 * animation time of 2400.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class FlipHorizontalPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float rotation = 180f * position;
        // Hides the page once it passes 90 degrees, that is when |position| > 0.5, so its mirrored
        // back never shows.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(rotation);
    }

    @Override
    public int getAnimationTime() {
        return 2400;
    }
}
