/*
 * Caches one image size per ImageViewType and delivers it to callers through callbacks.
 * getViewSize hands back the cached size at once. While that size is still zero, it queues the
 * callback and, if no measurement is pending for the type, starts one through ViewUtils. The
 * result updates the shared ViewSize in place, notifies the queued callbacks, then drops the
 * queue.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.utils;

import android.widget.ImageView;

import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewSizeUtils {

    /**
     * One ViewSize per type, reused and reset, so any caller already holding it sees later
     * measurements.
     */
    private static final HashMap<ImageViewType, ViewSize> MAP_VIEW_SIZE = new HashMap<>();
    /**
     * Callbacks waiting on a pending measurement; the key being present means a measurement has
     * been started for that type.
     */
    private static final HashMap<ImageViewType, ArrayList<Callback>> MAP_VIEW_SIZE_CALLBACKS = new HashMap<>();

    public enum ImageViewType {
        TAG_HOME_ICON,
        TAG_LOGO_ICON,
        TAG_BOTTOM_ITEM_ICON,
        TAG_TOP_ITEM_ICON,
        CONTENT_LOGO_ICON,
        SPLASH_FULL_SCREEN_IMAGE,
        SPLASH_LOGO_ICON,
        DEFAULT,
    }

    public interface Callback {
        void onComplete(ViewSize viewSize);
    }

    public static class ViewSize {

        private static final float SCALE_FACTOR = 2f;

        public int targetWidth;
        public int targetHeight;

        public ViewSize() {
            this(0, 0);
        }

        public ViewSize(int targetWidth, int targetHeight) {
            reset(targetWidth, targetHeight);
        }

        public void reset(int targetWidth, int targetHeight) {
            // Stored sizes are the measured ones doubled and rounded, e.g. 120 by 75 becomes 240
            // by 150.
            this.targetWidth = Math.round(targetWidth * SCALE_FACTOR);
            this.targetHeight = Math.round(targetHeight * SCALE_FACTOR);
        }

        @Override
        public String toString() {
            return "ViewSize{" +
                    "targetWidth=" + targetWidth +
                    ", targetHeight=" + targetHeight +
                    '}';
        }
    }

    private ImageViewSizeUtils() {
        // Do nothing
    }

    private static synchronized void calculateViewSize(ImageView imageView, ImageViewType imageViewType) {
        if (imageView != null) {
            ViewUtils.getViewSize(imageView, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int width, int height) {
                    ViewSize viewSize = MAP_VIEW_SIZE.get(imageViewType);
                    if (viewSize != null) {
                        // Resetting instead of replacing keeps the object already handed to
                        // earlier callers current.
                        viewSize.reset(width, height);
                    } else {
                        viewSize = new ViewSize(width, height);
                        MAP_VIEW_SIZE.put(imageViewType, viewSize);
                    }

                    notifyCallback(imageViewType, viewSize);
                }
            });
        }
    }

    public static void getViewSize(ImageView imageView, ImageViewType imageViewType, Callback callback) {
        ViewSize viewSize = MAP_VIEW_SIZE.get(imageViewType);
        if (viewSize == null) {
            viewSize = new ViewSize();
            MAP_VIEW_SIZE.put(imageViewType, viewSize);
        }

        // This fires even with a zero size, so one callback may run twice: now with zeros and
        // later with the measured size.
        if (callback != null) {
            callback.onComplete(viewSize);
        }

        // Both dimensions positive means a measurement already landed, so nothing is queued.
        if (viewSize.targetWidth > 0 && viewSize.targetHeight > 0) {
            // Ignore
            return;
        }

        // A pending list means a measurement is in flight, so this caller only joins the queue.
        if (MAP_VIEW_SIZE_CALLBACKS.containsKey(imageViewType)) {
            addCallback(imageViewType, callback);
            return;
        }

        addCallback(imageViewType, callback);
        calculateViewSize(imageView, imageViewType);
    }

    private static void addCallback(ImageViewType imageViewType, Callback callback) {
        ArrayList<Callback> callbackArrayList = MAP_VIEW_SIZE_CALLBACKS.get(imageViewType);
        if (callbackArrayList == null) {
            callbackArrayList = new ArrayList<>();
            MAP_VIEW_SIZE_CALLBACKS.put(imageViewType, callbackArrayList);
        }

        // Duplicates are skipped, so a callback registered twice before completion is notified
        // once.
        if (!callbackArrayList.contains(callback)) {
            callbackArrayList.add(callback);
        }
    }

    private static void notifyCallback(ImageViewType imageViewType, ViewSize viewSize) {
        ArrayList<Callback> callbackArrayList = MAP_VIEW_SIZE_CALLBACKS.get(imageViewType);
        if (callbackArrayList != null && !callbackArrayList.isEmpty()) {
            // A zero width or height notifies nobody, but the queue is still removed below, so the
            // next getViewSize call starts a fresh measurement.
            if (viewSize.targetWidth > 0 && viewSize.targetHeight > 0) {
                for (Callback callback : callbackArrayList) {
                    if (callback != null) {
                        callback.onComplete(viewSize);
                    }
                }
            }
            callbackArrayList.clear();
            MAP_VIEW_SIZE_CALLBACKS.remove(imageViewType);
        }
    }
}
