package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class DepthPageTransformer extends BasePageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        if (position <= 0f || position > 1f) {
            // Left and centred pages slide normally. Pages further than one width are not
            // visible anyway, so they keep the plain values too.
            view.setAlpha(position < -1f || position > 1f ? 0f : 1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            // A right page stays in place behind the centred one, fading and shrinking as it goes
            // back. For example, position 0.5 gives alpha 0.5 and a scale of 0.875.
            view.setAlpha(1f - position);
            view.setTranslationX(view.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            view.setPivotX(view.getWidth() * 0.5f);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
