/*
 * Lazily builds and caches one image asset for a subclass's logo from catalog_id, id and the JSON
 * the subclass supplies, then reports whether it holds an image and returns that image.
 */
package com.telmelix.android.kiosk.model.db;

public abstract class BaseLogoModel {
    public int id;
    public int catalog_id;

    private DBImageFileAssetModel logo;

    protected abstract String getJsonLogo();

    /**
     * The asset is built on first use only, so id and catalog_id must be set before hasLogo or
     * getLogo is first called. Later changes to them are not picked up.
     */
    private DBImageFileAssetModel getLogoModel() {
        if (logo == null) {
            logo = new DBImageFileAssetModel(catalog_id, id, getJsonLogo());
        }
        return logo;
    }

    public boolean hasLogo() {
        DBImageFileAssetModel tmpLogo = getLogoModel();
        return tmpLogo != null && tmpLogo.hasImage();
    }

    /**
     * Returns null when the asset has no image, so callers need not call hasLogo first.
     */
    public DBImageModel getLogo() {
        DBImageFileAssetModel tmpLogo = getLogoModel();
        if (tmpLogo == null) {
            return null;
        }
        if (tmpLogo.hasImage()) {
            return tmpLogo.getImage();
        }
        return null;
    }
}
