package com.telmelix.android.kiosk.misc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.telmelix.android.kiosk.storage.setting.SPTag;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import java.io.File;
import java.util.Locale;

/**
 * RAM and internal storage figures for the system info, all in MB (1024 * 1024 bytes).
 */
public class MemoryInfoUtil {

    private static final long MB = 1024L * 1024L;

    private MemoryInfoUtil() {
    }

    public static long getTotalRAM(Context context) {
        return getMemoryInfo(context).totalMem / MB;
    }

    public static long getAvailableRAM(Context context) {
        return getMemoryInfo(context).availMem / MB;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong() / MB;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / MB;
    }

    /**
     * Bytes as MB with two decimals, e.g. 5242880 gives "5.00".
     */
    public static String formatSize(long size) {
        return String.format(Locale.US, "%.2f", size / (float) MB);
    }

    /**
     * Measures the app's cache directory (the Picasso image cache lives there) and stores the
     * byte count under the cached_memory setting, which the system info reports.
     */
    public static void calculateCacheSize(Context context) {
        File cacheDir = context.getCacheDir();
        long size = cacheDir != null ? FileUtils.getFileSize(cacheDir, 0) : 0;
        SettingHelper.putLong(context, SPTag.KEY_CACHED_MEMORY, size);
    }
}
