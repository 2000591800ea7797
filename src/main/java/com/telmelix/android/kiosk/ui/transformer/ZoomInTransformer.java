/*
 * Shrinks pages toward nothing as they move a full page away from the centre, and hides them once
 * they are more than a page away.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class ZoomInTransformer extends BasePageTransformer {

    public static final float MAX_ROTATION = 90f;

    @Override
    public void transformPage(View view, float position) {

        float scale;
        // Position -0.5 gives 0.5 and position 0.25 gives 0.75. Past +1 the scale grows again
        // (position 2 gives 1), which the alpha below hides.
        if (position < 0) {
            scale = position + 1;
        } else {
            scale = Math.abs(1.0f - position);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Outside [-1, 1] the page is transparent. Inside that range alpha is 2 minus the scale,
        // so the centred page gets 1.
        view.setAlpha(position < -1f || position > 1f
                ? 0f
                : 1f - (scale - 1f));
    }

}
