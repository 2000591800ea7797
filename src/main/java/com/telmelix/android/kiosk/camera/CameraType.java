/*
 * Describes a USB camera by a lookup key, a display name and its USB vendor and product ids, with
 * four predefined models. getByIds matches a device's ids against those models. Failing that, it
 * builds an ad-hoc entry when the device passes the interface check. getByKey looks up the
 * predefined models by key, ignoring case.
 */
package com.telmelix.android.kiosk.camera;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.telmelix.android.kiosk.ui.utils.PrintController;

public class CameraType {

    /**
     * The ids are decimal. getByIds and isEqual compare only vendorId and productId, never key or
     * name.
     */
    public static final CameraType LOGITECH1 = new CameraType("logitech-C922-pro", "C922 Pro Stream Webcam", 1133, 2140);
    public static final CameraType LOGITECH2 = new CameraType("logitech-uvc-camera", "UVC Camera (046d:080c)", 1133, 2075);
    public static final CameraType ETRON = new CameraType("scanner-s01", "USB2.0 Camera: USB2.0 Camera", 2760, 13168);
    public static final CameraType DELL = new CameraType("dell-wb3023o", "Dell Webcam WB3023", 16700, 49214);

    public final String key;
    public final String name;
    public final int vendorId;
    public final int productId;

    public CameraType(String key, String name, int vendorId, int productId) {
        this.key = key;
        this.name = name;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public static CameraType getByIds(int vendorid, int productId, UsbDevice device) {
        CameraType[] cameras = getDefaultValues();
        if (cameras != null) {
            for (CameraType camera : cameras) {
                if (camera != null && camera.vendorId == vendorid && camera.productId == productId) {
                    return camera;
                }
            }
        }

        // Reached only when no predefined model matches; a null device leads to the null return
        // below.
        boolean hasVideoInterface = device != null && (PrintController.getUsbInterface(device, 14) != null);
        // The synthetic key and name combine both ids, for example Camera-1133-9999, so getByKey
        // never finds this entry.
        if (hasVideoInterface) {
            // device exposes a USB video class interface, so treat it as a camera
            return new CameraType("Camera-" + vendorid + "-" + productId,
                    "Camera-" + vendorid + "-" + productId, vendorid, productId);
        }

        return null;
    }

    public static CameraType getByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CameraType[] cameras = getDefaultValues();
        if (cameras != null) {
            for (CameraType camera : cameras) {
                if (camera != null && key.equalsIgnoreCase(camera.key)) {
                    return camera;
                }
            }
        }

        return null;
    }

    private static CameraType[] getDefaultValues() {
        // A new array is built on each call, so callers cannot change the predefined list.
        return new CameraType[]{
                LOGITECH1, LOGITECH2, ETRON, DELL
        };
    }

    public static boolean isEqual(CameraType a, CameraType b) {
        // Gives false when either side is null, even when both are null.
        return a!= null && b != null &&
                a.vendorId == b.vendorId &&
                a.productId == b.productId;
    }
}
