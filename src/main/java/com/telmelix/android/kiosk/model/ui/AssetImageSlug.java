/*
 * Maps fixed dotted slug strings to enum constants and offers a lookup from a slug string back to
 * its constant.
 */
package com.telmelix.android.kiosk.model.ui;

public enum AssetImageSlug {
    KIOSK_HOME_ICON("kiosk.home.icon"),
    KIOSK_CART_ICON("kiosk.cart.icon"),
    KIOSK_CART_BG("kiosk.cart.background"),
    KIOSK_ORDER_BG("kiosk.order.background"),
    KIOSK_SEARCH_ICON("kiosk.search.icon"),
    MAP_HOME_ICON("map.home.icon"),
    KIOSK_FLASH_BANNER("kiosk.flash.banner"),
    KIOSK_HOME_BANNER("kiosk.home.banner"),
    KIOSK_SCREEN_BANNER("kiosk.screensaver.banner"),
    KIOSK_FOOT_STEP_ICON("map.footstep.icon"),
    KIOSK_MAP_PIN_ACTIVE_ICON("map.pin.active"),
    KIOSK_MAP_PIN_INACTIVE_ICON("map.pin.inactive"),
    KIOSK_MAP_PIN_ICON("map.pin.kiosk"),
    KIOSK_ORDER_RECEIPT_LOGO("order.receipt.logo"),
    KIOSK_CATEGORY_BG("category.background"),
    KIOSK_PRODUCT_BG("product.background"),
    DEFAULT("default");

    public String slug;

    AssetImageSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Scans every constant and compares slugs with case-sensitive equals. A null or unknown slug,
     * or a known slug in different case such as "Kiosk.Home.Icon", returns DEFAULT, so this lookup
     * never returns null.
     */
    public static AssetImageSlug getAssetImageSlug(String slug) {
        AssetImageSlug[] values = AssetImageSlug.values();
        for (AssetImageSlug assetImageSlug : values) {
            if (assetImageSlug.slug.equals(slug)) {
                return assetImageSlug;
            }
        }

        return DEFAULT;
    }
}
