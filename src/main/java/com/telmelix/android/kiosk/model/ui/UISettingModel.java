/*
 * Pairs a setting's name resource with the TAG that says which setting the entry is.
 */
package com.telmelix.android.kiosk.model.ui;

public class UISettingModel {

    public int setting_name_resource;
    public TAG tag;

    public UISettingModel (int setting_name_resource, TAG tag) {
        super();
        this.setting_name_resource = setting_name_resource;
        this.tag = tag;
    }

    public enum TAG {
        MAP_DEBUG, APP_AUTO_LAUNCH, CATALOG, CATEGORIES, PRODUCTS, MAPS, ASSET_IMAGES, IMAGES, VIDEOS, MANAGE_CATALOG, NONE
    }
}
