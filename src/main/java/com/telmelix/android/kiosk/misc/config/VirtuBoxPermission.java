/*
 * Pairs each permission constant with the plain or dotted slug string it was declared with,
 * exposed through the public slug field.
 */
package com.telmelix.android.kiosk.misc.config;

public enum VirtuBoxPermission {

    VIDEO("video"),
    KIOSK("kiosk"),
    KIOSK_ORDER("kiosk.order"),
    KIOSK_GROUP("kiosk.group"),
    MAP("map"),
    FORM("form"),
    PRODUCT_REFERENCE("reference"),
    KIOSK_FLASH_BANNER("kiosk.flash.banner"),
    SCRIPT("script"),
    RESOURCE("resource");

    public String slug;

    VirtuBoxPermission(String slug) {
        this.slug = slug;
    }
}
