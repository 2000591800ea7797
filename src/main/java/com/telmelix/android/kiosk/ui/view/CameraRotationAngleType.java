/*
 * Maps camera rotation settings between their text names and angles in degrees, with DEFAULT
 * standing for an unset value that rotates by 0.
 */
package com.telmelix.android.kiosk.ui.view;

import android.text.TextUtils;

public enum CameraRotationAngleType {
    ROTATION_0("0", 0f),
    ROTATION_90("90", 90f),
    ROTATION_180("180", 180f),
    ROTATION_270("270", 270f),
    DEFAULT("default", 0f);

    public final float angleInDegrees;
    private final String name;

    CameraRotationAngleType(String name, float angleInDegrees) {
        this.name = name;
        this.angleInDegrees = angleInDegrees;
    }

    public static CameraRotationAngleType getByName(String name) {
        return getByName(name, DEFAULT);
    }

    public static CameraRotationAngleType getByName(String name, CameraRotationAngleType def) {
        // The name match ignores case; null or empty names, and names not listed, return def.
        if (!TextUtils.isEmpty(name)) {
            for (CameraRotationAngleType type : values()) {
                if (name.equalsIgnoreCase(type.name)) {
                    return type;
                }
            }
        }

        return def;
    }

    public static CameraRotationAngleType getByAngle(float angle, CameraRotationAngleType def) {
        for (CameraRotationAngleType type : values()) {
            // The float comparison is exact and follows declaration order, so 0 yields ROTATION_0
            // and never DEFAULT, while a value such as 45 returns def.
            if (angle == type.angleInDegrees) {
                return type;
            }
        }

        return def;
    }
}
