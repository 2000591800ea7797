/*
 * Draws a round notification badge with a count, made of a filled circle, an outline and bold
 * centered text, in the top-right corner of its bounds. setCount stores the number as text, turns
 * drawing on only for positive counts and requests a redraw. draw then sizes the circle from the
 * smaller side and picks the text size from the digit count. The fill, outline and text colors can
 * be changed through the setters and take effect on the next draw.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.telmelix.android.kiosk.R;

/**
 * a custom drawable
 */
public class BadgeDrawable extends Drawable {

    private float mTextSize;
    private float mTextSizeSmall;
    private Paint mBadgePaint;
    private Paint mBadgeStrokePaint;
    private Paint mTextPaint;
    private Rect mTxtRect = new Rect();

    private String mCount = "";
    /**
     * Stays false until setCount gets a positive value, so a fresh drawable draws nothing.
     */
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        mTextSize = context.getResources().getDimension(R.dimen.badge_text_size);
        mTextSizeSmall = context.getResources().getDimension(R.dimen.badge_text_size_small);

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mBadgeStrokePaint = new Paint();
        mBadgeStrokePaint.setColor(Color.WHITE);
        mBadgeStrokePaint.setAntiAlias(true);
        mBadgeStrokePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        // 绘制圆形
        int borderPx = 1;
        // For 40x40 bounds the radius is (40 / 2 - 1) / 2 = 9.5 and the center is (29.5, 10.5), so
        // the circle plus its 1px border reaches the right and top edges.
        float radius = ((Math.min(width, height) / 2) - 1) / 2;
        float centerX = width - radius - borderPx;
        float centerY = radius + borderPx;

        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
        canvas.drawCircle(centerX, centerY, radius, mBadgeStrokePaint);

        // Draw badge count text inside the circle.
        // 绘制文字
        int len = mCount.length();
        // A single character uses badge_text_size; two or more characters switch to the smaller
        // badge_text_size_small so they fit in the circle.
        if (len == 1) {
            mTextPaint.setTextSize(mTextSize);
        } else {
            mTextPaint.setTextSize(mTextSizeSmall);
        }
        mTextPaint.getTextBounds(mCount, 0, len, mTxtRect);

        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // Placing the baseline half the measured text height below the circle center centers the
        // glyphs vertically.
        float textY = centerY + (textHeight / 2);
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setBadgeColor(int color) {
        mBadgePaint.setColor(color);
    }

    public void setBadgeStrokeColor(int color) {
        mBadgeStrokePaint.setColor(color);
    }

    public void setCount(int count) {
        mCount = Integer.toString(count);

        // Only draw a badge if there are notifications.
        mWillDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
