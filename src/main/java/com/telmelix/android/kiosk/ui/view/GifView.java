package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.telmelix.android.kiosk.misc.util.LogUtils;

import java.io.File;

/**
 * Plays an animated GIF file, scaled to fit inside the view and centred. setGifFile loads the
 * file, play starts (or resumes) the animation, pause freezes it on the current frame and
 * onDestroy releases the decoded GIF.
 */
public class GifView extends View {
    private static final String LOG_CLASS = "GifView";
    /**
     * Frame duration used for GIFs that report no duration.
     */
    private static final int DEF_DURATION = 1000;

    private Movie movie;
    private boolean isPlaying;
    /**
     * Uptime at which the animation (re)started, shifted back by the time already played.
     */
    private long movieStart;
    /**
     * Position in the animation, in ms, where it was paused.
     */
    private int pausedTime;

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie is drawn through a software canvas only.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Loads the GIF from file; a missing or unreadable file clears the view.
     */
    public void setGifFile(File file) {
        movie = null;
        pausedTime = 0;
        if (file != null && file.exists()) {
            try {
                movie = Movie.decodeFile(file.getAbsolutePath());
            } catch (Exception e) {
                LogUtils.e(LOG_CLASS, "setGifFile", e.getMessage());
            }
        }
        requestLayout();
        invalidate();
    }

    public void play() {
        if (!isPlaying) {
            isPlaying = true;
            movieStart = SystemClock.uptimeMillis() - pausedTime;
            invalidate();
        }
    }

    public void pause() {
        if (isPlaying) {
            isPlaying = false;
            pausedTime = getCurrentTime();
            invalidate();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void onDestroy() {
        isPlaying = false;
        pausedTime = 0;
        movie = null;
    }

    private int getDuration() {
        if (movie == null) {
            return DEF_DURATION;
        }
        int duration = movie.duration();
        return duration > 0 ? duration : DEF_DURATION;
    }

    private int getCurrentTime() {
        if (!isPlaying) {
            return pausedTime;
        }
        return (int) ((SystemClock.uptimeMillis() - movieStart) % getDuration());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no GIF loaded yet, wrap_content gives just the padding, not the whole space.
        int width = resolveSize((movie == null ? 0 : movie.width()) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((movie == null ? 0 : movie.height()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }

        movie.setTime(getCurrentTime());

        // Fit inside the padded area keeping the aspect ratio, centred.
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / movie.width(), availableHeight / movie.height());
        if (scale <= 0) {
            return;
        }
        float left = getPaddingLeft() + (availableWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (availableHeight - movie.height() * scale) / 2f;

        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (isPlaying && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && isPlaying) {
            invalidate();
        }
    }
}
