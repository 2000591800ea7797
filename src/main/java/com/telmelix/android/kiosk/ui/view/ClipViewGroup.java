/*
 * A RelativeLayout that can clip its own drawing to a rounded rectangle, with the corner radius
 * given in pixels. Clipping and radius are set separately or together through setClipProperties.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipViewGroup extends RelativeLayout {
    private boolean isAllowClip;
    private float radiusInPixel;

    public ClipViewGroup(Context context) {
        super(context);
    }

    public ClipViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isAllowClip) {
            // The rounded rectangle follows the canvas clip bounds at draw time and is rebuilt on
            // each draw.
            Path path = new Path();
            RectF rect = new RectF(canvas.getClipBounds());
            path.addRoundRect(rect, radiusInPixel, radiusInPixel, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    public void setAllowClip(boolean allowClip) {
        isAllowClip = allowClip;
    }

    public void setRadiusInPixel(float radiusInPixel) {
        this.radiusInPixel = radiusInPixel;
    }

    public void setClipProperties(boolean allowClip, Drawable background, int cornerRadius) {
        //setup background, allow clip, and corner radius
        setBackground(background);
        // The same flag drives both the clipping of children to this group's bounds and the
        // rounded clip.
        setClipChildren(allowClip);
        setAllowClip(allowClip);
        setRadiusInPixel(cornerRadius);

        // postInvalidate schedules a redraw so the new background and clip take effect, and it can
        // be called from any thread.
        postInvalidate();
    }
}
