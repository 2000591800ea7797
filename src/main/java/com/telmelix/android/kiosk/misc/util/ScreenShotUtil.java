/*
 * Builds file paths for screenshots and screen recordings per kiosk catalog: image_<index>.png and
 * video_<index>.mp4 inside <external storage>/<package>/<catalog id>/screenshot. Each path lookup
 * reads the catalog id from SettingHelper and creates the directory if needed. Only the path is
 * returned, and no file is written.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Environment;

import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import java.io.File;

/////
//Screen Shot Path Util
////
public class ScreenShotUtil {
    private static final String SCREEN_SHOT_DIR_NAME = "screenshot";

    private ScreenShotUtil() {
    }

    private static File getDir(Context context, String dirName) {
        File f = null;
        String appName = context.getPackageName();
        //check that external storage is mounted, else use the cache dir
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            f = new File(Environment.getExternalStorageDirectory(), "/" + appName + "/" + dirName);
        } else {
            f = context.getCacheDir();
        }
        // The mkdirs result is not checked; for a directory that already exists the call changes
        // nothing.
        f.mkdirs();
        return f;
    }

    private static File getScreenShotDir(Context context, int catalogId) {
        return getDir(context, String.valueOf(catalogId) + "/" + SCREEN_SHOT_DIR_NAME);
    }

    private static String getImageName(int index) {
        return "image_" + String.valueOf(index) + ".png";
    }

    private static String getVideoName(int index) {
        return "video_" + String.valueOf(index) + ".mp4";
    }

    // for Image
    public static String getImagePath(Context context, int index) {
        return getFilePath(context, getImageName(index));
    }

    // for Video
    public static String getVideoPath(Context context, int index) {
        return getFilePath(context, getVideoName(index));
    }

    private static String getFilePath(Context context, String fileName) {
        // Example: catalog 7 and index 3 give .../<package>/7/screenshot/image_3.png.
        File dir = getScreenShotDir(context, SettingHelper.getKioskCatalogId(context));
        String path = new File(dir, fileName).getAbsolutePath();
        return path;
    }
}
