/*
 * Describes one navigation drawer entry by an image resource, a name resource and a TAG that
 * identifies the entry, with an optional count.
 */
package com.telmelix.android.kiosk.model.ui;

public class UIDrawerModel {

    public int drawer_image_resource;
    public int drawer_name_resource;
    public TAG tag;
    // -1 when no count is given
    public int count;

    public UIDrawerModel(int drawer_image_resource, int drawer_name_resource, TAG tag) {
        this(drawer_image_resource, drawer_name_resource, tag, -1);
    }

    /**
     * Stores the count exactly as given; only -1 has the no-count meaning noted on the field.
     */
    public UIDrawerModel(int drawer_image_resource, int drawer_name_resource, TAG tag, int count) {
        this.drawer_image_resource = drawer_image_resource;
        this.drawer_name_resource = drawer_name_resource;
        this.tag = tag;
        this.count = count;
    }

    public enum TAG {
        ABOUT, MESSAGES, CART, ORDER_HISTORY, SHARE, MANAGE_CATALOG,
        LOCATE_US, VIDEOS, NONE
    }
}
