/*
 * Switches a media3 PlayerView between a touch-enabled mode that shows its playback controller and
 * a touch-disabled mode without it.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.media3.ui.PlayerView;

/**
 * Custom player view that can intercept touch events and hide its controller
 */
public class CustomExoPlayerView extends PlayerView {

    /**
     * False by default, so a new view behaves like a plain PlayerView.
     */
    private boolean handleTouch = false;

    public CustomExoPlayerView(Context context) {
        super(context);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch gesture away from the child views, including the
        // controller, and sends it to this view's own onTouchEvent.
        return handleTouch;
    }

    public void setTouchEnabled() {
        handleTouch = false;
        setUseController(true);
    }

    public void setTouchDisabled() {
        handleTouch = true;
        setUseController(false);
    }
}
