package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class TabletPageTransformer extends BasePageTransformer {

    private static final float MAX_ROTATION = 30f;

    @Override
    public void transformPage(View view, float position) {
        // Each page turns about its vertical centre line like a tablet being tilted: position ±1
        // gives ∓30°, the centred page faces the viewer.
        float clamped = Math.max(-1f, Math.min(1f, position));
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(-MAX_ROTATION * clamped);
    }
}
