/*
 * Static helpers that report facts about the device and its installed packages: screen size and
 * density, dp and pixel conversion, package versions, MAC and IP addresses, a device identifier,
 * and a full JSON status report. Width, height, density and density DPI are read into static
 * fields on first request and returned from those fields afterwards. getKioskUDID chains
 * getMACAddress, a colon-stripping step and the Android ID as a last resort. getSystemInfo
 * combines most of the other helpers into one JSONObject, along with content counts that
 * DownloadCountUtils stores in settings under matching keys.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * -1 marks each of the four cached display values below as not yet filled. Nothing in this
     * class resets them, so once filled they keep their first value for the life of the process.
     */
    private static final int NOT_SET = -1;
    private static float density = NOT_SET;
    private static int densityDpi = NOT_SET;
    private static int widthPixels = NOT_SET;
    private static int heightPixels = NOT_SET;

    /**
     * Fills width and height together on first use, so whichever of getWidth or getHeight runs
     * first sets both fields.
     */
    public static int getWidth(Context c) {
        if (widthPixels == NOT_SET) {
            updateWidthHeight(c);
        }
        return widthPixels;
    }

    public static int getHeight(Context c) {
        if (heightPixels == NOT_SET) {
            updateWidthHeight(c);
        }
        return heightPixels;
    }

    /**
     * Prefers the real display size, which includes system decoration areas. It falls back to
     * resource display metrics when either real dimension is not positive. getRealScreenSize as
     * shown never returns null, so the null test only adds a guard.
     */
    private static void updateWidthHeight(Context context) {
        Point size = getRealScreenSize(context);
        if (size != null && size.x > 0 && size.y > 0) {
            widthPixels = size.x;
            heightPixels = size.y;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
        }
    }

    /**
     * Reads density from resource display metrics on the first call only; later calls return the
     * stored value even if a different context is passed.
     */
    public static float getDensity(Context context) {
        if (density == NOT_SET) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        return density;
    }

    public static int getDensityDpi(Context context) {
        if (densityDpi == NOT_SET) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            densityDpi = displayMetrics.densityDpi;
        }
        return densityDpi;
    }

    /**
     * Not cached: it queries the default display through WindowManager on every call and fills a
     * new Point with the full physical size.
     */
    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);

        return size;
    }

    /**
     * Looks up the platform dimen named navigation_bar_height by name; getIdentifier returns 0
     * when no such resource exists, which gives 0 here. The value comes from the resource alone,
     * not from whether a bar is currently shown.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Prefer to use {@link #getKioskUDID} than this, as {@link #getKioskUDID}
     * uses the MAC address where available.
     * This method uses Android ID.
     */
    @Deprecated
    public static String getDeviceUID(Context context) {
        // Any failure while reading the Android ID yields the literal "unknown", which
        // getKioskUDID then uppercases to "UNKNOWN".
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
            return "unknown";
        }
    }

    /**
     * Divides pixels by density and rounds to the nearest whole number: 300 px at density 2.0
     * gives 150 dp, and 5 px at 2.0 gives 2.5, which rounds to 3.
     */
    public static int getPixelToDp(Context context, int pixel) {
        float dp = pixel / context.getResources().getDisplayMetrics().density;
        return Math.round(dp);
    }

    /**
     * Unlike the other helpers this is an instance method, so callers need a DeviceUtils object.
     * applyDimension multiplies by density, so 24 dp at density 2.0 gives 48 px.
     */
    public int getDpToPixel(Context context, int dp) {
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return Math.round(pixel);
    }

    /* Package handling */
    public static boolean isPackageExist(Context context, String packageName) {
        // Decided entirely by getPackageInfo, which turns NameNotFoundException into null.
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Delegates to the Crashlytics root check; the context argument is not used.
     */
    public static boolean isRootedDevice(Context context) {
        return CommonUtils.isRooted();
    }

    public static boolean isGenymotion(Context context) {
        // True only when the hardware name equals "vbox86" exactly; the context argument is not
        // used.
        return "vbox86".equals(Build.HARDWARE);
    }

    /**
     * Flag 0 requests only basic package data. A missing package returns null instead of throwing,
     * which the version helpers and isPackageExist rely on.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * This version code is the <code>versionCode</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context The context object needed to retrieve package name
     */
    public static String getVersionCodeAsString(Context context) {
        return getVersionCodeAsString(context, context.getPackageName());
    }

    /**
     * This version code is the <code>versionCode</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context     The context object needed to retrieve package name
     * @param packageName The package name of the application
     */
    public static String getVersionCodeAsString(Context context, String packageName) {
        // The int is widened to long before it becomes text, so the digits match the int value; a
        // package that is not installed gives "0".
        return String.valueOf((long) getVersionCode(context, packageName));
    }

    /**
     * This version code is the <code>versionCode</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context The context object needed to retrieve package name
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * This version code is the <code>versionCode</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context     The context object needed to retrieve package name
     * @param packageName The package name of the application
     */
    public static int getVersionCode(Context context, String packageName) {
        // 0 stands for a package that was not found.
        int versionCode = 0;
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * This version name is the <code>versionName</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context The context object needed to retrieve package name
     */
    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * This version name is the <code>versionName</code> value of
     * {@code <manifest>} tag in <code>AndroidManifest.xml</code>
     *
     * @param context     The context object needed to retrieve package name
     * @param packageName The package name of the application
     */
    public static String getVersionName(Context context, String packageName) {
        // Stays the empty string when the package is not found.
        String versionName = "";
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * Builds the report by adding each key once, so accumulate acts like put here; a repeated key
     * would turn into a JSON array. Screen values come straight from display metrics, not from the
     * cached fields. NameNotFoundException from the package loop, or JSONException from
     * accumulate, aborts the whole report.
     */
    public static JSONObject getSystemInfo(Context context) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject jsonObject = new JSONObject();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        jsonObject.accumulate("os", "android");
        jsonObject.accumulate("width", displayMetrics.widthPixels);
        jsonObject.accumulate("height", displayMetrics.heightPixels);
        jsonObject.accumulate("density", displayMetrics.density);
        jsonObject.accumulate("density_dpi", displayMetrics.densityDpi);
        jsonObject.accumulate("manufacturer", Build.MANUFACTURER);
        jsonObject.accumulate("device", Build.DEVICE);
        jsonObject.accumulate("display", Build.DISPLAY);
        jsonObject.accumulate("model", Build.MODEL);
        jsonObject.accumulate("os_version", Build.VERSION.RELEASE);
        jsonObject.accumulate("os_api_level", Build.VERSION.SDK_INT);
        jsonObject.accumulate("total_ram_mb", MemoryInfoUtil.getTotalRAM(context));
        jsonObject.accumulate("available_ram_mb", MemoryInfoUtil.getAvailableRAM(context));
        jsonObject.accumulate("total_storage_mb", MemoryInfoUtil.getTotalInternalMemorySize());
        jsonObject.accumulate("available_storage_mb", MemoryInfoUtil.getAvailableInternalMemorySize());
        // The long stored under cached_memory (0 when absent) goes through
        // MemoryInfoUtil.formatSize before it is added.
        jsonObject.accumulate("cached_memory_mb", MemoryInfoUtil.formatSize(SettingHelper.getLong(context, "cached_memory", 0L)));
        jsonObject.accumulate("mac_lan", DeviceUtils.getMACAddress(DeviceUtils.MacType.LAN));
        jsonObject.accumulate("mac_wifi", DeviceUtils.getMACAddress(DeviceUtils.MacType.WIFI));
        jsonObject.accumulate("ip_v4", DeviceUtils.getIPAddress(true));
        jsonObject.accumulate("ip_v6", DeviceUtils.getIPAddress(false));
        // Both clocks use getTime's h:m:s text. uptimeMillis does not count deep sleep, while
        // elapsedRealtime does.
        jsonObject.accumulate("up_time", getTime(SystemClock.uptimeMillis()));
        jsonObject.accumulate("elapsed_real_time", getTime(SystemClock.elapsedRealtime()));
        int kioskCatalogId = SettingHelper.getKioskCatalogId(context);
        DBKioskUptimeModel model = DatabaseClient.getKioskUptime(context);
        // Filled only when a stored uptime record exists and belongs to the currently configured
        // catalog; otherwise the value is an empty string.
        jsonObject.accumulate("started_at", model != null && kioskCatalogId == model.catalog_id ? model.created_at : "");
        JSONObject permissionJSONObj = new JSONObject();
        // Adds one boolean per permission from PermissionUtils' list, nested under "permissions".
        for (String permission : PermissionUtils.getAllPermissionArray()) {
            permissionJSONObj.accumulate(permission, PermissionUtils.isPermissionGranted(context, permission));
        }
        jsonObject.accumulate("permissions", permissionJSONObj);

        // Each entry pairs a report key prefix with the two settings keys that
        // DownloadCountUtils.updateCounts writes. For web assets the report keys are
        // catalog_web_asset_all and catalog_web_asset_offline, while the settings keys use
        // "assets". Missing settings read as 0.
        ArrayList<OfflineCountData> offlineCountDataList = new ArrayList<>();
        offlineCountDataList.add(new OfflineCountData("catalog_image", "catalog_image_all", "catalog_image_offline"));
        offlineCountDataList.add(new OfflineCountData("catalog_video", "catalog_video_all", "catalog_video_offline"));
        offlineCountDataList.add(new OfflineCountData("catalog_file", "catalog_file_all", "catalog_file_offline"));
        offlineCountDataList.add(new OfflineCountData("catalog_web_asset", "catalog_web_assets_all", "catalog_web_assets_offline"));

        for (OfflineCountData ocd : offlineCountDataList) {
            jsonObject.accumulate(ocd.keyPrefix + "_all", SettingHelper.getInt(context, ocd.sharedPrefKeyAll, 0));
            jsonObject.accumulate(ocd.keyPrefix + "_offline", SettingHelper.getInt(context, ocd.sharedPrefKeyOffline, 0));
        }
        offlineCountDataList.clear();

        jsonObject.accumulate("last_updated_at", SettingHelper.getLastUpdatedAt(context));
        jsonObject.accumulate("device_time", TimeUtils.getDeviceTimeInGMT());
        TimeZone timeZone = TimeZone.getDefault();
        // Without a default time zone, device_timezone becomes the string "" instead of an object,
        // so readers must handle both shapes.
        if (timeZone == null) {
            jsonObject.accumulate("device_timezone", "");
        } else {
            JSONObject timeZoneJSONObj = new JSONObject();
            timeZoneJSONObj.accumulate("id", timeZone.getID());
            timeZoneJSONObj.accumulate("name", timeZone.getDisplayName());
            timeZoneJSONObj.accumulate("gmt", timeZone.getDisplayName(false, TimeZone.SHORT));
            jsonObject.accumulate("device_timezone", timeZoneJSONObj);
        }
        jsonObject.accumulate("is_rooted_device", isRootedDevice(context));

        JSONObject appsJSONObj = new JSONObject();
        JSONObject systemAppsJSONObj = new JSONObject();
        JSONObject userAppsJSONObj = new JSONObject();

        PackageManager pm = context.getPackageManager();
        // Sorts every installed package visible to this app under "user" or "system" by
        // FLAG_SYSTEM. Updated system apps still carry FLAG_SYSTEM and land under "system".
        List<PackageInfo> pkgInfo = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pi : pkgInfo) {
            if (pi == null) {
                continue;
            }

            // A second lookup per package reads its flags. It throws NameNotFoundException if the
            // package disappears between the listing and this call, and that ends the report.
            ApplicationInfo ai = pm.getApplicationInfo(pi.packageName, 0);

            JSONObject appJSONObj = new JSONObject();
            appJSONObj.accumulate("version_name", pi.versionName);
            appJSONObj.accumulate("version_code", pi.versionCode);

            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userAppsJSONObj.accumulate(pi.packageName, appJSONObj);
            } else {
                systemAppsJSONObj.accumulate(pi.packageName, appJSONObj);
            }
        }

        appsJSONObj.accumulate("system", systemAppsJSONObj);
        appsJSONObj.accumulate("user", userAppsJSONObj);
        jsonObject.accumulate("apps", appsJSONObj);

        return jsonObject;
    }

    /**
     * Uses truncating integer division with no zero padding: 3,725,000 ms gives 3725 s, 62 min and
     * 1 h, so the result is "1:2:5". Hours never wrap, so 50 hours shows as "50:…".
     */
    private static String getTime(long milliSeconds) {
        long seconds = milliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        return hours + ":" + minutes % 60 + ":" + seconds % 60;
    }

    /**
     * Masks each byte to 0–255 so negative bytes are not sign-extended, and pads values below 16
     * with a leading zero. For example, bytes -1 and 10 give "FF0A". Null or empty input gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes == null || bytes.length < 1) {
            return result.toString();
        }
        for (byte aByte : bytes) {
            int value = (int) aByte & 0xFF;
            if (value < 16) {
                result.append("0");
            }
            result.append(Integer.toHexString(value).toUpperCase());
        }
        return result.toString();
    }

    /**
     * Tries sources in order: wired MAC, then Wi-Fi MAC, then Android ID, each uppercased. For
     * example, eth0 "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E". getSystemInfo reports both MACs,
     * so the source can be checked there.
     */
    public static String getKioskUDID(Context context) {
        String macAddress = convertMacAddressToUDID(DeviceUtils.getMACAddress(MacType.LAN));
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress.toUpperCase();
        } else {
            macAddress = convertMacAddressToUDID(DeviceUtils.getMACAddress(MacType.WIFI));
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress.toUpperCase();
            } else {
                return DeviceUtils.getDeviceUID(context).toUpperCase();
            }
        }
    }

    /**
     * Empty input becomes null, so the caller's isEmpty check moves on to the next source.
     */
    private static String convertMacAddressToUDID(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        } else {
            macAddress = macAddress.replace(":", "");
            return macAddress;
        }
    }

    /**
     * Each constant carries the Linux interface name whose hardware address getMACAddress reads.
     */
    public enum MacType {
        LAN("eth0"),
        WIFI("wlan0");

        /**
         * Compared against interface names without regard to case.
         */
        public String interfaceName;

        MacType(String categoryInterfaceName) {
            this.interfaceName = categoryInterfaceName;
        }
    }

    /**
     * The first interface whose name matches decides the result, even if it has no hardware
     * address; in that case the result is "". A missing interface or any exception also gives "".
     * Six bytes format as 17 characters, such as "00:1A:2B:3C:4D:5E". If interfaceName were null,
     * the first interface listed would decide.
     */
    public static String getMACAddress(MacType macType) {
        String interfaceName = macType.interfaceName;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // For a byte argument, %02X prints negative values as unsigned, so -1 appears as
                // "FF"; each byte is followed by a colon, and the last one is removed below.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) { } // for now eat exceptions
        return "";
    }

    /**
     * Returns the first non-loopback address of the requested family in enumeration order, or ""
     * when there is none or an exception occurs. An address counts as IPv6 when its text contains
     * a colon. A zone suffix is cut off and the text uppercased, so "fe80::1%wlan0" becomes
     * "FE80::1"; link-local addresses are therefore possible.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // for now eat exceptions
        return "";
    }

    /**
     * Report prefix and matching settings keys for one content type, used only by getSystemInfo.
     */
    private static class OfflineCountData {
        private final String keyPrefix, sharedPrefKeyAll, sharedPrefKeyOffline;

        public OfflineCountData(String keyPrefix, String sharedPrefKeyAll, String sharedPrefKeyOffline) {
            this.keyPrefix = keyPrefix;
            this.sharedPrefKeyAll = sharedPrefKeyAll;
            this.sharedPrefKeyOffline = sharedPrefKeyOffline;
        }
    }
}
