/*
 * Scales text and view sizes by two percentages read from KioskConfig: scale.font for text and
 * scale.pixel for sizes and heights. Each factor is the percentage divided by 100 and is re-read
 * through KioskConfig.parse on every call, so a changed config applies from the next call. Text
 * sizes end up in pixels, and the getSize methods scale the raw value before converting its unit.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telmelix.android.kiosk.model.ui.KioskConfig;

public class ScaleFactorUtils {
    private ScaleFactorUtils() {
    }

    /**
     * textSize is taken as pixels here: with scale.font 150, 20 becomes 30 px.
     */
    public static void setTextSize(Context context, TextView textView, float textSize) {
        setTextSize(textView, getTextScaleFactor(context), textSize);
    }

    /**
     * The unit is converted to pixels first and then scaled: 14 sp at a scaled density of 2 is 28
     * px, times 1.5 gives 42 px.
     */
    public static void setTextSize(Context context, TextView textView, int unit, float textSize) {
        float dimension = TypedValue.applyDimension(unit, textSize, context.getResources().getDisplayMetrics());
        setTextSize(textView, getTextScaleFactor(context), dimension);
    }

    public static void setTextSize(TextView textView, float scaleFactor, float textSize) {
        if (textView == null)
            return;

        float mTextSizeFactor = textSize * scaleFactor;

        // A product of zero or less, e.g. from a font scale of 0, leaves the current size
        // untouched.
        if (mTextSizeFactor > 0f)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeFactor);
    }

    public static float getTextScaleFactor(Context context) {
        return KioskConfig.parse(context).scale.font / 100f;
    }

    private static float getScaleFactor(Context context) {
        return KioskConfig.parse(context).scale.pixel / 100f;
    }

    public static float getScaleFactorX(Context context) {
        return getScaleFactor(context);
    }

    public static float getScaleFactorY(Context context) {
        return getScaleFactor(context);
    }

    /**
     * Converts w from dp without any kiosk scale factor and sets the width without requesting a
     * new layout; the view must already have layout params.
     */
    public static void setLayoutWidth(final View v, final int w) {
        if (v == null || w < 1)
            return;
        float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, v.getResources().getDisplayMetrics());
        v.getLayoutParams().width = Math.round(dimension);
    }

    public static void setLayoutHeight(final View v, final int height) {
        if (v == null || v.getContext() == null)
            return;
        if (height < 1)
            return;
        // height is treated as pixels and scaled by scale.pixel: 200 at 50% gives 100 px, while a
        // result under 1, e.g. 1 at 40%, is ignored.
        int mHeightPX = Math.round(height * getScaleFactorY(v.getContext()));
        if (mHeightPX < 1)
            return;
        v.getLayoutParams().height = mHeightPX;
        v.requestLayout();
    }

    public static float getSize(Context context, int unit, float size) {
        return getSizeX(context, unit, size);
    }

    public static float getSizeX(Context context, int unit, float size) {
        // Scales before converting: 10 dp at scale.pixel 120 becomes 12 dp, which is then turned
        // into pixels by density; X and Y use the same factor.
        return TypedValue.applyDimension(unit, size * getScaleFactorX(context), context.getResources().getDisplayMetrics());
    }

    public static float getSizeY(Context context, int unit, float size) {
        return TypedValue.applyDimension(unit, size * getScaleFactorY(context), context.getResources().getDisplayMetrics());
    }

    public static float getTextSize(Context context, int unit, float size) {
        return TypedValue.applyDimension(unit, size * getTextScaleFactor(context), context.getResources().getDisplayMetrics());
    }
}
