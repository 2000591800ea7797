/*
 * Parses a kiosk map configuration JSON string into public fields for pin and path colors, sizes,
 * navigation animation settings, touch behavior, info bubbles and a QR model. The single
 * constructor reads each key through JSONReader, passing a named default constant for most keys.
 * Numeric navigation values and the pager color then go to ViewUtils with their MIN and MAX bounds
 * or a fallback color. Nested enums turn the "interactive" string into a fixed pin and touch
 * combination. BubbleData repeats the same read-then-adjust pattern for each of the four bubble
 * kinds stored in mapBubble.
 */
package com.telmelix.android.kiosk.navigation;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.MapNavigationQrUIModel;
import com.telmelix.android.kiosk.model.ui.RotationTouchType;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationType;

import java.util.HashMap;

import org.json.JSONObject;

public class MapConfigs {

    /**
     * Each MIN, MAX and DEFAULT triple is used as a pair in the constructor: the DEFAULT goes to
     * JSONReader as the fallback, and the MIN and MAX go to ViewUtils.applyMinMaxAndDefaultValue
     * with the value read.
     */
    public static final int MIN_NAVIGATION_PAGER_SIZE = 5;
    public static final int MAX_NAVIGATION_PAGER_SIZE = 100;
    public static final int DEFAULT_NAVIGATION_PAGER_SIZE = 64;

    public static final int MIN_NAVIGATION_SPEED = 1;
    public static final int MAX_NAVIGATION_SPEED = 100;
    public static final int DEFAULT_NAVIGATION_SPEED = 50;

    public static final int MIN_NAVIGATION_PAUSE = 0;
    public static final int MAX_NAVIGATION_PAUSE = 10;
    public static final int DEFAULT_NAVIGATION_PAUSE = 0;

    public static final PathNavigationType DEFAULT_NAVIGATION_TYPE = PathNavigationType.MOVING_LINE;

    /**
     * Hex color fallbacks for JSONReader; of these, only the pager color is also passed through
     * ViewUtils.applyValidOrDefaultColor, while the others are stored as read.
     */
    private static final String DEFAULT_COLOR_SRC = "#008000";
    private static final String DEFAULT_COLOR_KIOSK = "#4169E1";
    private static final String DEFAULT_COLOR_DEST = "#DC143C";
    private static final String DEFAULT_COLOR_TRACK = "#4169E1";
    private static final String DEFAULT_COLOR_FOOT_STEP = "#8B0000";
    private static final String DEFAULT_COLOR_NAVIGATION_PAGER = "#368ce2";

    public static final int PIN_SIZE = 40;
    public static final int FOOTSTEP_SIZE = 24;

    /**
     * The constructor, the only one, reassigns each of these fields and uses the same constants as
     * fallbacks.
     */
    public String color_source = DEFAULT_COLOR_SRC;
    public String color_kiosk = DEFAULT_COLOR_KIOSK;
    public String color_destination = DEFAULT_COLOR_DEST;
    public String color_track = DEFAULT_COLOR_TRACK;

    public String color_footstep = DEFAULT_COLOR_FOOT_STEP;

    public boolean show_kiosk_track = true;
    public boolean show_kiosk_footstep = true;

    public String pin_alignment_vertical = "";
    public String pin_alignment_horizontal = "";

    public int pin_size = PIN_SIZE;
    public int footstep_size = FOOTSTEP_SIZE;

    /**
     * These hold Java defaults until the constructor runs; navigation_mode and map_touch_rotation
     * come from the enums' getByType lookups.
     */
    public PathNavigationType navigation_mode;
    public int navigation_speed;
    public boolean navigation_pager_visibility;
    public int navigation_pager_size;
    public String navigation_pager_color;
    public int navigation_pause;
    public InteractiveMode interactiveMode = InteractiveMode.DEFAULT;
    public RotationTouchType map_touch_rotation;
    public boolean map_touch_zoom;
    public MapNavigationQrUIModel mapNavigationQr;
    /**
     * Returns true when no config is given, so a caller without a config allows zoom; otherwise it
     * returns map_touch_zoom, which the constructor sets false only for the exact string "off".
     */
    public static boolean getAllowZoom(MapConfigs configs) {
        if(configs == null) {
            return true;
        }

        return configs.map_touch_zoom;
    }

    public enum PinTouchType {
        ALL_TOUCH,
        VISIBLE_PIN_TOUCH,
        NO_TOUCH
    }

    /**
     * Maps the "interactive" string to whether all pins are enabled and which PinTouchType
     * applies; for example "selected_pin_and_touch" gives enableAllPin false with
     * VISIBLE_PIN_TOUCH.
     */
    public enum InteractiveMode {
        SELECTED_PIN_AND_NO_TOUCH("non_touch", false, PinTouchType.NO_TOUCH),
        ALL_PIN_AND_TOUCH("all_pin_and_touch", true, PinTouchType.ALL_TOUCH),
        SELECTED_PIN_AND_ALL_TOUCH("selected_pin_and_all_touch", false, PinTouchType.ALL_TOUCH),
        SELECTED_PIN_AND_TOUCH("selected_pin_and_touch", false, PinTouchType.VISIBLE_PIN_TOUCH),
        DEFAULT("na", false, PinTouchType.NO_TOUCH);

        public String mode;
        public boolean enableAllPin;
        public PinTouchType pinTouchType;

        InteractiveMode(String mode, boolean enableAllPin, PinTouchType pinTouchType) {
            this.mode = mode;
            this.enableAllPin = enableAllPin;
            this.pinTouchType = pinTouchType;
        }

        /**
         * Linear scan with String.equals, so matching is case-sensitive; a null, empty or unknown
         * string matches nothing and returns DEFAULT, and "na" also matches DEFAULT directly.
         */
        static InteractiveMode getInteractiveMode(String mode) {
            InteractiveMode[] interactiveModes = InteractiveMode.values();
            if (interactiveModes != null && interactiveModes.length > 0) {
                for (InteractiveMode interactiveMode : interactiveModes) {
                    if (interactiveMode.mode.equals(mode)) {
                        return interactiveMode;
                    }
                }
            }

            return DEFAULT;
        }
    }
    public enum BubbleType {
        NAVIGATION_START,
        NAVIGATION_END,
        CONNECTOR_START,
        CONNECTOR_END
    }

    public static class BubbleData {
        public static final int MIN_WIDTH = 0;
        public static final int MAX_WIDTH = 100;
        public static final int DEFAULT_WIDTH = 20;

        public static final int MIN_BG_COLOR_A = 0;
        public static final int MAX_BG_COLOR_A = 100;
        public static final int DEFAULT_BG_COLOR_A = 80;

        public static final String DEFAULT_BG_COLOR = "#FFFFFF";
        public static final String DEFAULT_TEXT_COLOR = "#000000";

        public static final int MIN_TEXT_SIZE = 5;
        public static final int MAX_TEXT_SIZE = 100;
        public static final int DEFAULT_TEXT_SIZE = 16;

        public static final int PIN_DETAILS_WIDTH = 400;
        public static final int PIN_DETAILS_HEIGHT = 130;

        public int width;
        public String bg_color;
        public int bg_color_a;
        public String text_color;
        public int text_size;

        /**
         * The pin detail view size comes only from these constants and is never read from JSON.
         */
        public int pinViewWidth = PIN_DETAILS_WIDTH;
        public int pinViewHeight = PIN_DETAILS_HEIGHT;

        /**
         * Each number is read with its DEFAULT and then passed with its MIN and MAX to ViewUtils;
         * each color is read and then passed with its default to applyValidOrDefaultColor.
         */
        public BubbleData(JSONObject data) {
            this.width = JSONReader.getInt(data, "width", DEFAULT_WIDTH);
            this.width = ViewUtils.applyMinMaxAndDefaultValue(this.width, MIN_WIDTH, MAX_WIDTH);

            this.bg_color = JSONReader.getString(data, "bg_color", DEFAULT_BG_COLOR);
            this.bg_color = ViewUtils.applyValidOrDefaultColor(this.bg_color, DEFAULT_BG_COLOR);

            this.bg_color_a = JSONReader.getInt(data, "bg_color_a", DEFAULT_BG_COLOR_A);
            this.bg_color_a = ViewUtils.applyMinMaxAndDefaultValue(this.bg_color_a, MIN_BG_COLOR_A, MAX_BG_COLOR_A);

            this.text_color = JSONReader.getString(data, "text_color", DEFAULT_TEXT_COLOR);
            this.text_color = ViewUtils.applyValidOrDefaultColor(this.text_color, DEFAULT_TEXT_COLOR);

            this.text_size = JSONReader.getInt(data, "text_size", DEFAULT_TEXT_SIZE);
            this.text_size = ViewUtils.applyMinMaxAndDefaultValue(this.text_size, MIN_TEXT_SIZE, MAX_TEXT_SIZE);

        }
    }

    /**
     * The constructor fills this map with one entry per BubbleType.
     */
    public HashMap<BubbleType, BubbleData> mapBubble = new HashMap<>();

    public MapConfigs(String config) {
        JSONObject data = JSONReader.getJSONObject(config);

        this.color_source =
                JSONReader.getString(data, "color_source", DEFAULT_COLOR_SRC);
        this.color_kiosk =
                JSONReader.getString(data, "color_kiosk", DEFAULT_COLOR_KIOSK);
        this.color_destination =
                JSONReader.getString(data, "color_destination", DEFAULT_COLOR_DEST);
        this.color_track =
                JSONReader.getString(data, "color_track", DEFAULT_COLOR_TRACK);

        this.color_footstep =
                JSONReader.getString(data, "color_footstep", DEFAULT_COLOR_FOOT_STEP);

        this.show_kiosk_track =
                JSONReader.getBoolean(data, "show_kiosk_track", true);
        this.show_kiosk_footstep =
                JSONReader.getBoolean(data, "show_kiosk_footstep", true);

        // An absent key passes "" to the lookup, which matches no mode and so yields DEFAULT.
        this.interactiveMode = InteractiveMode.getInteractiveMode(JSONReader.getString(data, "interactive", ""));

        // Both flags off is not kept: show_kiosk_track false with show_kiosk_footstep false
        // becomes true and true. One off and one on stays as read, so at least one kiosk indicator
        // is on.
        if (!this.show_kiosk_track && !this.show_kiosk_footstep) {
            this.show_kiosk_track = true;
            this.show_kiosk_footstep = true;
        }

        this.pin_alignment_vertical =
                JSONReader.getString(data, "pin_alignment_vertical", "");
        this.pin_alignment_horizontal =
                JSONReader.getString(data, "pin_alignment_horizontal", "");

        this.pin_size = JSONReader.getInt(data, "pin_size", PIN_SIZE);
        this.footstep_size = JSONReader.getInt(data, "footstep_size", FOOTSTEP_SIZE);


        // No fallback is passed to the reader here; instead getByType receives
        // DEFAULT_NAVIGATION_TYPE as its own fallback argument.
        this.navigation_mode = PathNavigationType.getByType(
                JSONReader.getString(data, "navigation_mode"), DEFAULT_NAVIGATION_TYPE);

        // Speed
        this.navigation_speed = JSONReader.getInt(data, "navigation_speed", DEFAULT_NAVIGATION_SPEED);
        // The value read goes to ViewUtils with bounds 1 and 100; the default of 50 lies inside
        // them.
        this.navigation_speed = ViewUtils.applyMinMaxAndDefaultValue(this.navigation_speed,
                MIN_NAVIGATION_SPEED, MAX_NAVIGATION_SPEED);

        // Pager Visibility
        this.navigation_pager_visibility = !"show".equalsIgnoreCase(JSONReader.getString(data, "navigation_pager_visibility", "show"))
                ? false : true;

        // Pager Size
        this.navigation_pager_size = JSONReader.getInt(data, "navigation_pager_size", DEFAULT_NAVIGATION_PAGER_SIZE);
        // The size read above goes to ViewUtils with bounds 5 and 100. The visibility flag set
        // before it is true only when the string equals "show" ignoring case, so a missing key
        // (fallback "show") or "SHOW" gives true and "hide" gives false.
        this.navigation_pager_size = ViewUtils.applyMinMaxAndDefaultValue(this.navigation_pager_size,
                MIN_NAVIGATION_PAGER_SIZE, MAX_NAVIGATION_PAGER_SIZE);

        // Pager Color
        this.navigation_pager_color = JSONReader.getString(data, "navigation_pager_color", DEFAULT_COLOR_NAVIGATION_PAGER);
        // The color read goes to ViewUtils with DEFAULT_COLOR_NAVIGATION_PAGER as the fallback
        // color argument.
        this.navigation_pager_color = ViewUtils.applyValidOrDefaultColor(this.navigation_pager_color,
                DEFAULT_COLOR_NAVIGATION_PAGER);

        // Pauses
        this.navigation_pause = JSONReader.getInt(data, "navigation_pause", DEFAULT_NAVIGATION_PAUSE);
        // The pause bounds are 0 and 10, and the default of 0 sits at the lower bound.
        this.navigation_pause = ViewUtils.applyMinMaxAndDefaultValue(this.navigation_pause,
                MIN_NAVIGATION_PAUSE, MAX_NAVIGATION_PAUSE);

        this.map_touch_rotation = RotationTouchType.getByType(
                JSONReader.getString(data, "map_touch_rotation")
        );

        // Zoom stays on unless the value is exactly "off"; "OFF", an empty string or a null result
        // all compare unequal and give true.
        this.map_touch_zoom = !"off".equals(
                JSONReader.getString(data, "map_touch_zoom")
        );

        // Bubble styles sit two levels deep: bubble.navigation and bubble.connector each hold
        // start and end objects, which give one BubbleData per BubbleType.
        JSONObject bubbleData = JSONReader.getJSONObject(data, "bubble");
        JSONObject bubbleNavigation = JSONReader.getJSONObject(bubbleData, "navigation");
        JSONObject bubbleConnector = JSONReader.getJSONObject(bubbleData, "connector");
        this.mapBubble.put(BubbleType.NAVIGATION_START, new BubbleData(JSONReader.getJSONObject(bubbleNavigation, "start")));
        this.mapBubble.put(BubbleType.NAVIGATION_END, new BubbleData(JSONReader.getJSONObject(bubbleNavigation, "end")));
        this.mapBubble.put(BubbleType.CONNECTOR_START, new BubbleData(JSONReader.getJSONObject(bubbleConnector, "start")));
        this.mapBubble.put(BubbleType.CONNECTOR_END, new BubbleData(JSONReader.getJSONObject(bubbleConnector, "end")));

        // The "qr" object is handed whole to MapNavigationQrUIModel.parse.
        this.mapNavigationQr = MapNavigationQrUIModel.parse(
                JSONReader.getJSONObject(data, "qr")
        );
    }
}
