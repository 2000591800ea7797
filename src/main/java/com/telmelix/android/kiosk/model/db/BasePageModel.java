/*
 * Shared base for page models that expose a background, a favicon and a floating button logo as
 * image assets, plus a color theme. Each asset is built lazily from catalog_id, id and a JSON
 * string the subclass supplies, and is then cached. hasX and getX pairs share that cached asset.
 * getX returns null when there is no image. The subclass decides how the page logo is found.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.model.ui.ColorTheme;

public abstract class BasePageModel {
    public int id;
    public int base_id;
    public int catalog_id;
    public int catalog_language_id;
    /**
     * Raw theme text. It is parsed once by getTheme, and the result is cached in mTheme.
     */
    public String theme = "";

    private DBImageFileAssetModel bg;
    private DBImageFileAssetModel favicon;
    private DBImageFileAssetModel floating_button_logo;

    private ColorTheme mTheme;

    protected abstract String getJsonBackground();

    protected abstract String getJsonFavicon();

    protected abstract String getJsonFloatingButtonLogo();

    /**
     * Each asset is created once from the current catalog_id and id, not from getId(). Set both
     * fields before the first call, because later changes do not rebuild the cached asset.
     */
    private DBImageFileAssetModel getBackgroundModel() {
        if (bg == null) {
            bg = new DBImageFileAssetModel(catalog_id, id, getJsonBackground());
        }
        return bg;
    }

    private DBImageFileAssetModel getFaviconModel() {
        if (favicon == null) {
            favicon = new DBImageFileAssetModel(catalog_id, id, getJsonFavicon());
        }
        return favicon;
    }

    private DBImageFileAssetModel getFloatingButtonLogoModel() {
        if (floating_button_logo == null) {
            floating_button_logo = new DBImageFileAssetModel(catalog_id, id, getJsonFloatingButtonLogo());
        }
        return floating_button_logo;
    }

    public abstract boolean hasLogo();

    public abstract DBImageModel logo();

    public boolean hasBackground() {
        DBImageFileAssetModel tmpBackground = getBackgroundModel();
        return tmpBackground != null && tmpBackground.hasImage();
    }

    public DBImageModel getBackground() {
        DBImageFileAssetModel tmpBackground = getBackgroundModel();
        if (tmpBackground == null) {
            return null;
        }
        if (tmpBackground.hasImage()) {
            return tmpBackground.getImage();
        }
        return null;
    }

    public boolean hasFavicon() {
        DBImageFileAssetModel tmpFavi = getFaviconModel();
        return tmpFavi != null && tmpFavi.hasImage();
    }

    public DBImageModel getFavicon() {
        DBImageFileAssetModel tmpFavi = getFaviconModel();
        if (tmpFavi == null) {
            return null;
        }
        if (tmpFavi.hasImage()) {
            return tmpFavi.getImage();
        }
        return null;
    }

    public boolean hasFloatingButtonLogo() {
        DBImageFileAssetModel tmpLogo = getFloatingButtonLogoModel();
        return tmpLogo != null && tmpLogo.hasImage();
    }

    public DBImageModel getFloatingButtonLogo() {
        DBImageFileAssetModel tmpLogo = getFloatingButtonLogoModel();
        if (tmpLogo == null) {
            return null;
        }
        if (tmpLogo.hasImage()) {
            return tmpLogo.getImage();
        }
        return null;
    }

    /**
     * The parsed theme is cached, so assigning a new theme string after the first call has no
     * effect on the returned ColorTheme.
     */
    public ColorTheme getTheme() {
        if (mTheme == null) {
            mTheme = ColorTheme.parse(theme);
        }
        return mTheme;
    }

    /**
     * Prefers base_id only when both base_id and catalog_language_id are positive. For example,
     * base_id 7, catalog_language_id 2 and id 15 give 7. With catalog_language_id 0 the result is
     * 15.
     */
    public int getId() {
        return base_id > 0 && catalog_language_id > 0 ? base_id : id;
    }
}
