/*
 * Wraps an inflated FrameLayout that holds a text view with id text and styles it as a button. The
 * constructor stores both views and applies fixed padding, then setTextProperty colours, sizes,
 * fills and wires the text in one call. Colors are read as resource IDs or as plain ARGB ints,
 * depending on the flag fixed at construction. Visibility is kept in step on the frame and the
 * text view, while the click listener, enabled state and padding setters act on the text view
 * rather than the frame.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class AppTextButton {

    private FrameLayout layout;
    private AppCompatTextView tvText;

    //when is color resource
    private boolean isResColor;

    public AppTextButton(View view) {
        this(view, true);
    }

    public AppTextButton(View view, boolean isResColor) {
        this.isResColor = isResColor;

        findViewById(view);
    }

    private void findViewById(View view) {
        // The cast fails unless the passed view is a FrameLayout.
        layout = (FrameLayout) view;
        tvText = layout.findViewById(R.id.text);

        int spaceVertical = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int spaceHorizontal = Math.round(view.getResources().getDimension(R.dimen.space_8));
        // BoxSpace takes horizontal first, so the left and right sides get space_8 and the top and
        // bottom get space_4.
        ViewUtils.applyPadding(view, new BoxSpace(spaceHorizontal, spaceVertical));
    }

    public void setTextProperty(Context context, int backgroundColor, int strokeColor, int textColor, String text, View.OnClickListener onClickListener) {
        // Defaults the text size to 14 sp.
        setTextProperty(context, backgroundColor, strokeColor, textColor, 14, text, onClickListener);
    }

    public void setTextProperty(Context context, int backgroundColor, int strokeColor, int textColor, float textSize, String text, View.OnClickListener onClickListener) {

        //style button
        if (isResColor) {
            ViewUtils.setThemeColorRes(layout, backgroundColor, strokeColor);
            tvText.setTextColor(ContextCompat.getColor(context, textColor));
        } else {
            ViewUtils.setThemeColor(layout, backgroundColor, strokeColor);
            tvText.setTextColor(textColor);
        }

        //set text size
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        //set text
        if (TextUtils.isEmpty(text)) {
            setVisibility(false);
        } else {
            setVisibility(true);

            tvText.setText(text);
        }

        //set click event
        if (onClickListener != null) {
            tvText.setOnClickListener(onClickListener);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        ViewUtils.setPadding(tvText, left, top, right, bottom);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        tvText.setOnClickListener(listener);
    }

    public void callOnClick() {
        tvText.callOnClick();
    }

    public void setVisibility(boolean isShow) {
        layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return tvText.getVisibility() == View.VISIBLE;
    }

    public void setEnabled(boolean isEnabled) {
        tvText.setEnabled(isEnabled);
    }
}
