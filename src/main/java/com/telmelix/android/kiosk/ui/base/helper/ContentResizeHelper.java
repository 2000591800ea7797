/*
 * Builds a container view in which a caller-chosen layout is inflated at a fixed size, clamped to
 * the device screen, over a solid background color. The host inflates the layout that getLayout
 * returns, then passes that view to findView. findView clears the container each time, so repeated
 * calls replace the content rather than stacking it.
 */
package com.telmelix.android.kiosk.ui.base.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;

public class ContentResizeHelper {

    private final int layoutContent;
    /**
     * Only the constructor assigns left and top, both to 0, so the content always sits at the
     * container's top-left corner.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    private final int bgColor;

    /**
     * Pass -1 value to apply full height and/or full width.
     *
     * @param layoutContent layout resource to inflate into the container.
     * @param width         pass -1 value to apply full width.
     * @param height        pass -1 value to apply full height.
     */
    public ContentResizeHelper(int layoutContent, int width, int height) {
        this(layoutContent, width, height, Color.BLACK);
    }

    public ContentResizeHelper(int layoutContent, int width, int height, int bgColor) {
        this.layoutContent = layoutContent;
        left = 0;
        top = 0;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
    }

    public final int getLayout() {
        return R.layout.layout_content_resize;
    }

    public void findView(Context mContext, View view) {

        int screenWidth = DeviceUtils.getWidth(mContext);
        int screenHeight = DeviceUtils.getHeight(mContext);

        // A negative width, such as the -1 full-width value, or a width wider than the screen
        // becomes the screen width. On a 1080-wide screen, -1 and 2000 both become 1080, while 800
        // stays 800. The field itself is overwritten, so the clamp persists.
        if (width < 0 || width > screenWidth)
            width = screenWidth;

        if (height < 0 || height > screenHeight)
            height = screenHeight;

        RelativeLayout layoutRoot = view.findViewById(R.id.content_resize_layout);

        // Without this, a second findView call would add a second copy of the content.
        layoutRoot.removeAllViews();
        layoutRoot.setBackgroundColor(bgColor);

        //noinspection ConstantConditions
        View viewToAdd = LayoutInflater.from(mContext).inflate(layoutContent, layoutRoot, false);

        RelativeLayout.MarginLayoutParams configParam = new RelativeLayout.MarginLayoutParams(width, height);
        configParam.leftMargin = left;
        configParam.topMargin = top;

        layoutRoot.addView(viewToAdd, configParam);
    }
}
