/*
 * Two rotation-touch settings, "on" and "off", each carrying one flag for map view rotation and
 * one for map track rotation.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum RotationTouchType {

    ON("on", true, true),
    OFF("off", false, false);

    public final String rotationTouchType;
    public final boolean handleMapTrackRotation;
    public final boolean handleMapViewRotation;

    /**
     * The arguments come as (view, track), the reverse of the field order. Both rows pass equal
     * values, so the order matters only if a row with mixed flags is added.
     */
    RotationTouchType(String rotationTouchType, boolean handleMapViewRotation, boolean handleMapTrackRotation) {
        this.rotationTouchType = rotationTouchType;
        this.handleMapViewRotation = handleMapViewRotation;
        this.handleMapTrackRotation = handleMapTrackRotation;
    }

    /**
     * Matching is case-sensitive. Null, empty or unmatched input (e.g. "ON" or "Off") returns ON,
     * so rotation handling stays on unless the value is exactly "off".
     */
    public static RotationTouchType getByType(String rotationTouchType) {
        if (!TextUtils.isEmpty(rotationTouchType)) {
            final RotationTouchType[] rotationTouchTypes = RotationTouchType.values();
            if (rotationTouchTypes != null && rotationTouchTypes.length > 0) {
                for (RotationTouchType type : rotationTouchTypes) {
                    if (rotationTouchType.equals(type.rotationTouchType)) {
                        return type;
                    }
                }
            }
        }
        return ON;
    }
}
