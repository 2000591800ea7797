/*
 * Works out how long a kiosk slide stays on screen: the image's own interval in seconds when it is
 * at least 1, otherwise the kiosk-wide default from settings, returned in milliseconds.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;

import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import java.util.ArrayList;

public class KioskUtils {
    private KioskUtils() {

    }

    /**
     * A null or empty list, or an out-of-range position, gives a null image, which falls back to
     * the default.
     */
    public static long getSlideIntervalDelay(final Context context, final ArrayList<DBImageModel> images, int position) {
        DBImageModel image = null;
        if (images != null && !images.isEmpty() && position >= 0 && position < images.size()) {
            image = images.get(position);
        }
        return getSlideIntervalDelay(context, image);
    }

    public static long getSlideIntervalDelay(final Context context, final DBImageModel image) {

        int defaultSlideInterval = SettingHelper.getKioskSlideInterval(context);

        return getSlideIntervalDelay(image, defaultSlideInterval);
    }

    public static long getSlideIntervalDelay(final DBImageModel image, int defaultSlideInterval) {
        int slideInterval = (image != null) ? image.getSlideInterval() : 0;

        // fall back to the default interval when no valid interval is set
        if (slideInterval < 1) {
            slideInterval = defaultSlideInterval;
        }

        // change second to ms
        slideInterval *= 1000;

        // Example: an image interval of 0 with a default of 5 yields 5000, and an image interval
        // of 8 yields 8000; the multiplication is done in int before widening to long.
        return slideInterval;
    }


}
