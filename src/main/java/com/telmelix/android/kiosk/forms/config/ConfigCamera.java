/*
 * Turns a camera question's JSON config string into a flat settings object: size ratio, feed and
 * preview widths, toggles, button labels, camera list, multi-camera fallback, capture mode and
 * duration. Every key has a fallback, and the labels default to string resources resolved through
 * the Context. The nested CameraMode enum maps the mode text to a value without regard to case.
 * After all keys are read, video mode overwrites whatever width and height were configured, so
 * custom dimensions only survive in photo mode.
 */
package com.telmelix.android.kiosk.forms.config;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.camera.MultiCameraFallback;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigCamera {

    /**
     * Used by parse when feed_width is absent from the JSON, and likewise DEFAULT_PREVIEW_WIDTH
     * when preview_width is absent.
     */
    public static final int DEFAULT_FEED_WIDTH = 50;
    public static final int DEFAULT_PREVIEW_WIDTH = 50;

    /**
     * width and height default to the app ratio constants and are forced back to them in video
     * mode.
     */
    public int width;
    public int height;
    public int feed_width;
    public int preview_width;
    public boolean auto_open;
    public boolean overlay_zoom;
    public boolean file_upload;
    public boolean disable_mirror;
    public boolean display_camera;

    public String open_camera_label;
    public String capture_photo_label;
    public String cancel_label;
    public String bg_image_label;
    public String overlay_image_label;
    public String delete_label;

    public ArrayList<String> cameras;
    public MultiCameraFallback multi_camera;

    public CameraMode mode;
    public int duration;

    public static ConfigCamera parse(Context context, String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigCamera data = new ConfigCamera();
        data.width = JSONReader.getInt(configJSON, "width", AppConstants.FORM_CAMERA_WIDTH_RATIO);
        data.height = JSONReader.getInt(configJSON, "height", AppConstants.FORM_CAMERA_HEIGHT_RATIO);
        // auto_open, overlay_zoom and disable_mirror use JSONReader's plain boolean default, while
        // file_upload defaults to true and display_camera explicitly to false.
        data.auto_open = JSONReader.getBoolean(configJSON, "auto_open");
        data.overlay_zoom = JSONReader.getBoolean(configJSON, "overlay_zoom");
        data.feed_width = JSONReader.getInt(configJSON, "feed_width", DEFAULT_FEED_WIDTH);
        data.preview_width = JSONReader.getInt(configJSON, "preview_width", DEFAULT_PREVIEW_WIDTH);
        data.file_upload = JSONReader.getBoolean(configJSON, "file_upload", true);
        data.disable_mirror = JSONReader.getBoolean(configJSON, "disable_mirror");
        data.display_camera = JSONReader.getBoolean(configJSON, "display_camera", false);
        // Each label uses the JSON text when present and otherwise a localized resource string
        // looked up through context, so parse needs a usable Context even when every label is
        // configured.
        data.open_camera_label = JSONReader.getString(configJSON, "open_camera_label", LocalizeStringUtils.getString(context, R.string.txt_label_open_camera), true);
        data.capture_photo_label = JSONReader.getString(configJSON, "capture_photo_label", LocalizeStringUtils.getString(context, R.string.txt_label_capture_photo), true);
        data.cancel_label = JSONReader.getString(configJSON, "cancel_label", LocalizeStringUtils.getString(context, R.string.txt_cancel), true);
        data.bg_image_label = JSONReader.getString(configJSON, "bg_image_label", LocalizeStringUtils.getString(context, R.string.txt_label_bg_image), true);
        data.overlay_image_label = JSONReader.getString(configJSON, "overlay_image_label", LocalizeStringUtils.getString(context, R.string.txt_label_overlay_image), true);
        data.delete_label = JSONReader.getString(configJSON, "delete_label", LocalizeStringUtils.getString(context, R.string.txt_label_delete), true);

        // cameras and multi_camera are read without defaults here; the fallback for an absent
        // multi_camera value is whatever MultiCameraFallback.getByName returns.
        data.cameras = JSONReader.getStringArray(configJSON, "cameras");
        data.multi_camera = MultiCameraFallback.getByName(JSONReader.getString(configJSON, "multi_camera"));
        // Missing or unknown mode text falls back to PHOTO, e.g. "video" gives VIDEO while "clip"
        // gives PHOTO.
        data.mode = CameraMode.getByName(JSONReader.getString(configJSON, "mode"), CameraMode.PHOTO);
        // duration is read in both modes and defaults to the app's maximum record time constant.
        data.duration = JSONReader.getInt(configJSON, "duration", AppConstants.VIDEO_RECORD_MAX_TIME);

        // Must run after mode is resolved, because it overwrites the width and height read above;
        // a configured width of 4 in video mode ends up as the ratio constant.
        if (data.mode == CameraMode.VIDEO) {
            // Enforcing 16/9 ratio for video.
            data.width = AppConstants.FORM_CAMERA_WIDTH_RATIO;
            data.height = AppConstants.FORM_CAMERA_HEIGHT_RATIO;
        }

        return data;
    }


    /***********************************************************************************************
     Camera Mode
     **********************************************************************************************/

    public enum CameraMode {
        PHOTO("Photo"),
        VIDEO("Video");

        /**
         * Display text matched by getByName; this is separate from Enum.name(), which returns the
         * constant name.
         */
        public final String name;

        CameraMode(String name) {
            this.name = name;
        }

        /**
         * Overload that falls back to PHOTO.
         */
        public static CameraMode getByName(String name) {
            return getByName(name, PHOTO);
        }

        public static CameraMode getByName(String name, CameraMode defaultMode) {
            // Null or empty input skips the scan. Otherwise the first value whose text matches
            // ignoring case wins, e.g. "PHOTO" gives PHOTO.
            if (!TextUtils.isEmpty(name)) {
                for (CameraMode item : values()) {
                    if (name.equalsIgnoreCase(item.name)) {
                        return item;
                    }
                }
            }

            // Reached on empty input or no match; a null defaultMode is returned as is.
            return defaultMode;
        }
    }
}
