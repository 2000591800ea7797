/*
 * Holds one kiosk pin entry for an expandable grid: an id, a title, a resource id and the linked
 * DBAssetImage, all set by the constructor.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.model.db.DBAssetImage;

public class KioskPinModel implements ExpandableGridModel {
    public int id;
    public String title;
    public int resId;
    public DBAssetImage kioskPin;

    public KioskPinModel(int id, String title, int resId, DBAssetImage kioskPin) {
        this.id = id;
        this.title = title;
        this.resId = resId;
        this.kioskPin = kioskPin;
    }
}
