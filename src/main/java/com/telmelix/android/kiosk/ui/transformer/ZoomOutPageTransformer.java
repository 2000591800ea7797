package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class ZoomOutPageTransformer extends BasePageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1f || position > 1f) {
            view.setAlpha(0f);
            return;
        }
        // Both neighbours shrink towards MIN_SCALE and fade towards MIN_ALPHA while they slide.
        // For example, position 0.5 gives a scale of 0.85 and alpha 0.5; position 0.1 gives 0.9
        // and about 0.67.
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        float verticalMargin = view.getHeight() * (1f - scale) / 2f;
        float horizontalMargin = view.getWidth() * (1f - scale) / 2f;
        // Pulls the shrunk page back towards the centre so the gap does not grow.
        view.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2f : -horizontalMargin + verticalMargin / 2f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
