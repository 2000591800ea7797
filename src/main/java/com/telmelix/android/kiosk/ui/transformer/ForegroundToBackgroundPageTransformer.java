/*
 * Mirrors the background-to-foreground effect: a page leaving to the left shrinks away, while
 * pages on the right keep full size.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class ForegroundToBackgroundPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float pageHeight = page.getHeight();
        float pageWidth = page.getWidth();
        // Right pages keep scale 1. On the left the scale is |1 + position| capped at 1, so
        // position -0.5 gives 0.5.
        float scaleFactor = Math.min(position > 0 ? 1F : Math.abs(1.0F + position), 1F);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setPivotX(pageWidth * 0.5F);
        page.setPivotY(pageHeight * 0.5F);
        // A right page at 0.5 with width 1000 moves 500. A left page at -0.5 moves a quarter
        // forward, to 125.
        page.setTranslationX(position > 0 ? pageWidth * position : -pageWidth * position * 0.25F);

    }
}
