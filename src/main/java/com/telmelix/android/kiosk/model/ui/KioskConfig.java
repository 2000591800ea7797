/*
 * Turns the kiosk's stored JSON settings into one tree of typed config objects and caches it in a
 * static field. parse(Context) reads the JSON string from SettingHelper and hands it to the
 * private parse(String), which pulls out each top-level section with JSONReader and passes it to
 * that section's own parse method or constructor. The cache is rebuilt only when the static
 * updateConfig flag is set, so code that changes the stored settings must call
 * setUpdateConfig(true) before the next parse(Context) can see the change.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.print.PrinterServiceType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.view.CameraRotationAngleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class KioskConfig {

    /**
     * Cached result of the last rebuild; every caller of parse(Context) gets this same instance
     * until the next rebuild.
     */
    private static KioskConfig kioskConfig;

    /**
     * Starts true and is cleared after each rebuild, so one setUpdateConfig(true) causes one
     * rebuild on the next parse(Context).
     */
    private static boolean updateConfig = true;

    public Map map;
    public HomeContentType homeContentType;
    public PrinterConfig print;
    public ScreenSaverConfig screensaver;
    /**
     * Stays null when the JSON has no kiosk_attributes object or it has no keys, so readers must
     * check for null.
     */
    public HashMap<String, String> kiosk_attributes;
    public FlashBannerConfig flash_banner;
    public RadioConfig radio;
    public CameraConfig camera;
    public Integrations integrations;
    public ScaleConfig scale;

    private KioskConfig() {}

    /**
     * Rebuilds when nothing is cached or a rebuild was requested, then clears the flag, so later
     * calls return the same object until setUpdateConfig(true) is called again.
     */
    public static KioskConfig parse(Context context) {
        if (kioskConfig == null || updateConfig) {
            kioskConfig = parse(SettingHelper.getKioskConfig(context));
            setUpdateConfig(false);
        }

        return kioskConfig;
    }

    public static void setUpdateConfig(boolean updateConfig) {
        KioskConfig.updateConfig = updateConfig;
    }

    /**
     * Each section parser is called with whatever getJSONObject returns for its key, so defaults
     * for a missing section come from that parser; only kiosk_attributes is checked for null here.
     */
    private static KioskConfig parse(String json) {
        final KioskConfig kioskConfig = new KioskConfig();
        JSONObject obj = JSONReader.getJSONObject(json);

        kioskConfig.map = Map.parse(obj, "map");

        JSONObject home = JSONReader.getJSONObject(obj, "home");
        // A missing, empty or unknown home.content yields BANNER through
        // HomeContentType.getByType.
        kioskConfig.homeContentType = HomeContentType.getByType(JSONReader.getString(home, "content"));

        JSONObject print = JSONReader.getJSONObject(obj, "print");
        kioskConfig.print = PrinterConfig.parse(print);

        JSONObject screensaver = JSONReader.getJSONObject(obj, "screensaver");
        kioskConfig.screensaver = ScreenSaverConfig.parse(screensaver);

        JSONObject kiosk_attributes = JSONReader.getJSONObject(obj, "kiosk_attributes");
        // Only a present object with at least one key allocates the map, sized to its key count.
        if(kiosk_attributes != null) {
            final int len = kiosk_attributes.length();
            if(len > 0) {
                kioskConfig.kiosk_attributes = new HashMap<String, String>(len);

                Iterator<String> iterator = kiosk_attributes.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();

                    // Empty keys are skipped; each other value is read back as a string through
                    // JSONReader.
                    if(TextUtils.isEmpty(key)) {
                        continue;
                    }

                    final String value = JSONReader.getString(kiosk_attributes, key);

                    kioskConfig.kiosk_attributes.put(key, value);
                }
            }
        }

        JSONObject flash_banner = JSONReader.getJSONObject(obj, "flash_banner");
        kioskConfig.flash_banner = FlashBannerConfig.parse(flash_banner);

        JSONObject radio = JSONReader.getJSONObject(obj, "radio");
        kioskConfig.radio = RadioConfig.parse(radio);

        JSONObject camera = JSONReader.getJSONObject(obj, "camera");
        kioskConfig.camera = CameraConfig.parse(camera);

        JSONObject integrations = JSONReader.getJSONObject(obj, "integrations");
        kioskConfig.integrations = Integrations.parse(integrations);

        JSONObject scale = JSONReader.getJSONObject(obj, "scale");
        kioskConfig.scale = new ScaleConfig(scale);

        return kioskConfig;
    }

    public static class Map {

        public int rotation_view;
        public int rotation_track;

        private Map() {
        }

        /**
         * Looks up key inside obj first, then reads both rotations from that sub-object, each
         * falling back to 0.
         */
        public static Map parse(JSONObject obj, String key) {
            Map map = new Map();
            obj = JSONReader.getJSONObject(obj, key);
            map.rotation_view = JSONReader.getInt(obj, "rotation_view", 0);
            map.rotation_track = JSONReader.getInt(obj, "rotation_track", 0);

            return map;
        }

        public int getRotationView() {
            return rotation_view;
        }

        public int getRotationTrack() {
            return rotation_track;
        }
    }

    public static class PrinterConfig {

        private static final String ON = "on";

        private boolean printer = false;
        private String license = "";
        private String licensePassword;

        private PrinterConfig() {}

        public boolean isPrintable() {
            return printer;
        }

        public String getLicense() {
            return license;
        }

        public String getLicensePassword() {
            return licensePassword;
        }

        public static PrinterConfig parse(JSONObject printObj) {
            PrinterConfig config = new PrinterConfig();
            // Compared ignoring case, so "On" or "ON" also enable printing; any other value leaves
            // it off.
            config.printer = ON.equalsIgnoreCase(JSONReader.getString(printObj, "printer"));
            config.license = JSONReader.getString(printObj, "license_printhand");
            // A fixed fallback literal is passed for license_printhand_password.
            config.licensePassword = JSONReader.getString(printObj, "license_printhand_password", "password");

            return config;
        }
    }

    public static class ScreenSaverConfig {
        public ArrayList<ScreenSaverContentType> content;
        public ScreenSaverImageScaleType image_scale;
        public ScreenSaverVideoScaleType video_scale;
        public long sleep_time_sec;

        private ScreenSaverConfig() {}

        public static ScreenSaverConfig parse(JSONObject json) {
            ScreenSaverConfig config = new ScreenSaverConfig();
            JSONArray contents = JSONReader.getJSONArray(json, "content");
            // Only a missing or empty array uses getDefaultList(); an array whose entries are all
            // unrecognised yields an empty list instead.
            if(contents == null || contents.length() < 1) {
                config.content = ScreenSaverContentType.getDefaultList();
            } else {
                final int to = contents.length();
                config.content = new ArrayList<ScreenSaverContentType>(to);

                String type;
                ScreenSaverContentType contentType;
                for(int i = 0; i < to; i++) {
                    type = JSONReader.getString(contents, i);

                    // NA is passed as the fallback so unrecognised strings can be skipped below; a
                    // two-entry array with one unrecognised string gives a one-entry list in array
                    // order.
                    contentType = ScreenSaverContentType.getByType(type, ScreenSaverContentType.NA);

                    if(contentType != null && (contentType != ScreenSaverContentType.NA)) {
                        config.content.add(contentType);
                    }
                }
            }

            String image_scale = JSONReader.getString(json, "image_scale");
            String videoScale = JSONReader.getString(json, "video_scale");
            // FIT is passed as the fallback for both scale types.
            config.image_scale = ScreenSaverImageScaleType.getByType(image_scale, ScreenSaverImageScaleType.FIT);
            config.video_scale = ScreenSaverVideoScaleType.getByType(videoScale, ScreenSaverVideoScaleType.FIT);

            // Value in seconds; the result for a missing key is whatever JSONReader.getLong
            // returns.
            config.sleep_time_sec = JSONReader.getLong(json, "sleep_time_sec");

            return config;
        }
    }

    public static class FlashBannerConfig {

        public ScreenSaverImageScaleType image_scale;

        private FlashBannerConfig() {}

        public static FlashBannerConfig parse(JSONObject json) {
            FlashBannerConfig config = new FlashBannerConfig();
            String image_scale = JSONReader.getString(json, "image_scale");
            // No fallback is passed here, unlike the screensaver, so the result for a missing
            // value depends on the one-argument getByType.
            config.image_scale = ScreenSaverImageScaleType.getByType(image_scale);

            return config;
        }

    }

    public static class RadioConfig {

        private static final String ON = "on";

        public boolean autoplay;
        public String license_username;
        public String license_password;

        private RadioConfig() {}

        public static RadioConfig parse(JSONObject json) {
            RadioConfig config = new RadioConfig();

            // Autoplay is on only when the value equals "on" ignoring case.
            config.autoplay = ON.equalsIgnoreCase(JSONReader.getString(json, "autoplay"));
            config.license_username = JSONReader.getString(json, "license_username");
            config.license_password = JSONReader.getString(json, "license_password");

            return config;
        }
    }

    public static class CameraConfig {

        public CameraRotationAngleType preview_angle;
        public CameraRotationAngleType capture_angle;
        public boolean mirror;

        private CameraConfig() {}

        public static CameraConfig parse(JSONObject json) {
            CameraConfig config = new CameraConfig();

            // Both angles are matched by name with CameraRotationAngleType.DEFAULT passed as the
            // fallback.
            config.preview_angle = CameraRotationAngleType.getByName(JSONReader.getString(json, "preview_angle"),
                    CameraRotationAngleType.DEFAULT);

            config.capture_angle = CameraRotationAngleType.getByName(JSONReader.getString(json, "capture_angle"),
                    CameraRotationAngleType.DEFAULT);

            config.mirror = JSONReader.getBoolean(json, "mirror");

            return config;
        }

    }

    /**
     * #---------------
     * # INTEGRATIONS
     * #---------------
     */

    public static class Integrations {

        /**
         * Entries keyed by the raw JSON key, one per key, each holding at least the enable flag.
         */
        private java.util.Map<String, Integration> map = new HashMap<String, Integration>();

        /**
         * Walks every key of the integrations object, picks a class by matching the key to an
         * IntegrationType and stores the result under the key itself; a null object gives an empty
         * instance whose lookups return null.
         */
        public static Integrations parse(JSONObject integrations) {
            Integrations inte = new Integrations();

            if(integrations == null) {
                return inte;
            }

            Iterator<String> names = integrations.keys();

            String name;
            Integration integration;

            while (names.hasNext()) {
                name = names.next();

                // RFID_SCANNER, THERMAL_PRINTER and DOT_LED keys get their own subclass; every
                // other key, including unmatched ones (NA), gets a plain Integration. For example
                // {"dot_led": {"enable": true, "width": 32, "height": 8}} stores a
                // DotLEDIntegration under "dot_led".
                switch (IntegrationType.getByName(name)) {
                    case RFID_SCANNER:
                        integration = new RFIDScannerIntegration(JSONReader.getJSONObject(integrations, name));
                        break;
                    case THERMAL_PRINTER:
                        integration = new ThermalPrinterIntegration(JSONReader.getJSONObject(integrations, name));
                        break;
                    case DOT_LED:
                        integration = new DotLEDIntegration(JSONReader.getJSONObject(integrations, name));
                        break;
                    default:
                        integration = new Integration(JSONReader.getJSONObject(integrations, name));
                        break;
                }

                inte.map.put(name, integration);
            }

            return inte;
        }

        /**
         * Looks up by the type's name string, so only keys spelled exactly like a type name are
         * reachable; null, NA or a type with no entry returns null.
         */
        public Integration getIntegration(IntegrationType name) {
            Integration exist = null;

            if(name == null || name == IntegrationType.NA || TextUtils.isEmpty(name.name)) {
                return null;
            }

            exist = map.get(name.name);
            return exist;
        }

        /**
         * True only when an entry exists for the type and its enable flag is set; a missing entry
         * counts as disabled.
         */
        public boolean isEnable(IntegrationType name) {
            Integration integration = getIntegration(name);
            if(integration != null && integration.enable) {
                return true;
            }

            return false;
        }
    }

    /**
     * Each constant pairs its key under integrations with a display label; NA stands for an
     * unmatched name.
     */
    public enum IntegrationType {

        SMART_SCALE("smart_scale", "Smart Scale"),
        RFID_SCANNER("rfid_scanner", "RFID Scanner"),
        NFC("nfc", "NFC"),
        SENSOR_PROXIMITY("sensor_proximity", "Sensor Proximity"),
        BARCODE_SCANNER("barcode_scanner", "QR/Barcode Scanner"),
        DOT_LED("dot_led", "Dot LED"),
        THERMAL_PRINTER("thermal_printer", "Thermal Printer"),
        NA("na", "na");

        public final String name;
        public final String displayName;

        IntegrationType(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public static IntegrationType getByName(String name) {
            return getByName(name, NA);
        }

        /**
         * Exact, case-sensitive match on name; null, empty or unmatched input returns
         * defaultValue.
         */
        public static IntegrationType getByName(String name, IntegrationType defaultValue) {

            if(!TextUtils.isEmpty(name)) {
                final IntegrationType[] values = IntegrationType.values();

                for(IntegrationType value: values) {
                    if(name.equals(value.name)) {
                        return value;
                    }
                }
            }

            return defaultValue;
        }
    }

    /**
     * Subclasses call this constructor first and then read their own keys from the same object.
     */
    public static class Integration {
        public boolean enable;

        public Integration(JSONObject integration) {
            this.enable = JSONReader.getBoolean(integration, "enable");
        }
    }

    public static class RFIDScannerIntegration extends Integration {

        public String ip;

        public RFIDScannerIntegration(JSONObject integration) {
            super(integration);
            this.ip = JSONReader.getString(integration, "ip");
        }
    }

    public static class ThermalPrinterIntegration extends Integration {

        public PrinterServiceType preferred;

        public ThermalPrinterIntegration(JSONObject integration) {
            super(integration);
            // CSN_THERMAL_PRINTER is passed as the fallback for preferred.
            this.preferred = PrinterServiceType.getByName(JSONReader.getString(integration, "preferred"),
                    PrinterServiceType.CSN_THERMAL_PRINTER);
        }
    }

    public static class DotLEDIntegration extends Integration{

        public int width;
        public int height;

        public DotLEDIntegration(JSONObject integration) {
            super(integration);

            this.width = JSONReader.getInt(integration, "width");
            this.height = JSONReader.getInt(integration, "height");
        }
    }
}
