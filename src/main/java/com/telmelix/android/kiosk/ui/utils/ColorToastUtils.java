/*
 * Shows a toast with custom background and text colours. It inflates a layout, sets up that
 * layout's text view and attaches the result to a new Toast. All view and toast work is wrapped in
 * a Runnable passed to ViewUtils.runOnUiThread.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelix.android.kiosk.R;

public class ColorToastUtils {

    private ColorToastUtils() {

    }

    /**
     * Defaults to at most two lines of text.
     */
    public static void showColorToast(final Context context, final int bgColor, final int textColor, final String message, final int duration) {
        showColorToast(context, bgColor, textColor, message, duration, 2);
    }


    public static void showColorToast(final Context context, final int bgColor, final int textColor, final String message, final int duration, final int maxLines) {

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast toast = new Toast(context);
                // duration goes straight to Toast, which expects Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                toast.setDuration(duration);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root's layout_ attributes are not applied.
                View layout = inflater.inflate(R.layout.layout_color_toast, null);

                TextView text = layout.findViewById(R.id.text);
                text.setMaxLines(maxLines);
                // Text longer than maxLines is cut with an ellipsis at its end.
                text.setEllipsize(TextUtils.TruncateAt.END);

                Drawable background = text.getBackground();
                // Mutating gives this text view its own drawable state, so colour changes made to
                // it don't reach other views built from the same drawable resource.
                background.mutate();
                // Passes the message, a 16f size argument and both colours to
                // ViewUtils.setThemeProperty.
                ViewUtils.setThemeProperty(text, message, 16f, bgColor, textColor, null);

                toast.setView(layout);
                toast.show();
            }
        });
    }
}
