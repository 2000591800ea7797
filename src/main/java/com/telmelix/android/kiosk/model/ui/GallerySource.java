/*
 * Numeric gallery source ids; getById returns the constant whose id equals the argument, or the
 * caller's default, so an unknown id such as 7 never throws.
 */
package com.telmelix.android.kiosk.model.ui;

public enum GallerySource {

    BANNERS(1),
    IMAGES(2),
    BANNER(3),
    IMAGE(4),
    GALLERY(5),
    MEDIA_FILE_IMAGES(6),

    ALL(0);

    public final int id;

    GallerySource(int id) {
        this.id = id;
    }

    public static GallerySource getById(int id, GallerySource defaultSource) {
        for (GallerySource value : GallerySource.values()) {
            if (id == value.id) {
                return value;
            }
        }

        return defaultSource;
    }
}
