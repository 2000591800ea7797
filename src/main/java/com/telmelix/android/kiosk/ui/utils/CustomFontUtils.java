/*
 * Applies one of FontCache's indexed fonts to a text view, and keeps the view's current typeface
 * when no font can be loaded.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class CustomFontUtils {

    public static void applyCustomFont(TextView customFontTextView, Context context, int font) {

        Typeface customFont = FontCache.getTypeface(context, font);
        if (customFont != null) {
            customFontTextView.setTypeface(customFont);
        }
    }
}
