/*
 * Wraps a layout holding a GifView and an ImageView, found by id (the default ids unless others
 * are given), and forwards calls to them. Each method checks for null first, so a missing layout
 * or child makes the call do nothing.
 */
package com.telmelix.android.kiosk.ui.view;

import android.view.View;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;

public class LayoutGifAndImage {

    public View layout;
    public GifView gifView;
    public ImageView imageView;

    public LayoutGifAndImage(View layout) {
        this(layout, R.id.gif_view, R.id.image_view);
    }

    public LayoutGifAndImage(View layout, int gifViewId, int imageViewId) {
        this.layout = layout;
        if (layout != null) {
            gifView = this.layout.findViewById(gifViewId);
            imageView = this.layout.findViewById(imageViewId);
        }
    }

    public void setColorFilter(int color) {
        if (imageView != null) {
            imageView.setColorFilter(color);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (layout != null) {
            layout.setOnClickListener(listener);
        }
    }

    public void setVisibility(int value) {
        if (layout != null) {
            layout.setVisibility(value);
        }
    }

    public void setImageResource(int id) {
        if (imageView != null) {
            imageView.setImageResource(id);
        }
    }

    /**
     * Only a visible GIF is started or paused; a hidden one is left as it is.
     */
    public void play() {
        if (gifView != null) {
            if (gifView.getVisibility() == View.VISIBLE) {
                gifView.play();
            }
        }
    }

    public void pause() {
        if (gifView != null) {
            if (gifView.getVisibility() == View.VISIBLE) {
                gifView.pause();
            }
        }
    }

    /**
     * Releases the GIF and drops all references, after which every other method does nothing.
     */
    public void onDestroy() {
        if (gifView != null) {
            gifView.onDestroy();
        }

        layout = null;
        gifView = null;
        imageView = null;
    }
}
