/*
 * Flips pages about their horizontal centre line by -180 degrees per page of offset, with an
 * animation time of 2400.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class FlipVerticalPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float rotation = -180f * position;
        // Hides the page past 90 degrees either way, so position 0.6 (rotation -108) is
        // transparent and its reverse side never shows.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }

    @Override
    public int getAnimationTime() {
        return 2400;
    }
}
