/*
 * A database row for a floating kiosk button. Its JSON config string is parsed on demand into a
 * Config tree of nested types: position and size, a popup Box with drag and close buttons and open
 * and close animations, active and inactive backgrounds, a caption, and visibility conditions for
 * each page. getProduct resolves the linked product once and caches it, preferring a product id
 * read from settings under the config's kiosk_product key over product_id. Static helpers turn
 * coordinates given in thousandths of the screen width or height into pixels. Each enum lookup
 * matches names case-insensitively and falls back to a default on an empty or unknown name.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.R;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.model.ui.MixAlignment;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBKioskFloatingButton extends BaseLogoModel {
    private static final String LOG_CLASS = "DBKioskFloatingButtons";

    public String enabled_at = "";
    public int product_id;
    public int catalog_language_id;
    public int category_id;

    public int map_id;
    public int map_facility_id;
    public int rank;
    public String kiosk_floating_button_logo = "";
    public String config = "";

    // Parsed form of the config string, created on first use.
    private Config configModel;
    /**
     * Cache for getProduct. Once a product is found, later calls return it without reading
     * settings or the database again, so a changed setting is not seen by this instance.
     */
    private DBProductModel product;

    @Override
    protected String getJsonLogo() {
        return kiosk_floating_button_logo;
    }

    public DBKioskFloatingButton() {

    }

    /**
     * Copies only the stored columns. configModel and product are not copied, so the clone parses
     * config again and looks up its product again on first use.
     */
    @Override
    public DBKioskFloatingButton clone() {
        DBKioskFloatingButton clone = new DBKioskFloatingButton();
        clone.id = id;
        clone.enabled_at = enabled_at;
        clone.catalog_id = catalog_id;
        clone.product_id = product_id;
        clone.catalog_language_id = catalog_language_id;
        clone.category_id = category_id;
        clone.map_id = map_id;
        clone.map_facility_id = map_facility_id;
        clone.rank = rank;
        clone.kiosk_floating_button_logo = kiosk_floating_button_logo;
        clone.config = config;
        return clone;
    }

    public void print(String logFolder, String logFile) {
        ModelUtils logger = new ModelUtils(logFolder, logFile, LOG_CLASS, catalog_id);
        logger.print("id", id);
        logger.print("enabled_at", enabled_at);
        logger.print("catalog_id", catalog_id);
        logger.print("product_id", product_id);
        logger.print("language_id", catalog_language_id);
        logger.print("category_id", category_id);
        logger.print("map_id", map_id);
        logger.print("map_facility_id", map_facility_id);
        logger.print("rank", rank);
        logger.print("kiosk_floating_button_logo", kiosk_floating_button_logo);
        logger.print("config", config);
    }

    /**
     * The parsed Config is kept after the first call, so assigning a new config string later does
     * not change what this returns.
     */
    public Config getConfigModel() {
        if (configModel == null) {
            configModel = new Config(config);
        }
        return configModel;
    }

    // The product id stored in settings under the config's kiosk_product key wins over product_id.
    public DBProductModel getProduct(Context context) {
        if (product != null) {
            return product;
        }
        // Returns null only when both sources are absent: the kiosk_product key is empty and
        // product_id is below 1.
        String kioskProduct = getConfigModel().kiosk_product;
        if (TextUtils.isEmpty(kioskProduct) && product_id < 1) {
            return null;
        }
        int kioskProductId = SettingHelper.getInt(context, kioskProduct, 0);
        // Only ids of 1 or more count as set. If the product for the settings id is not in the
        // database, the code falls through to product_id.
        if (kioskProductId >= 1) {
            product = DatabaseClient.getProduct(context, kioskProductId);
            if (product != null) {
                return product;
            }
        }
        // A null result is stored in the cache, which leaves product null, so the next call runs
        // the whole lookup again.
        product = DatabaseClient.getProduct(context, product_id);
        return product;
    }

    /**
     * Returns 0 when getProduct finds nothing, and otherwise the resolved product's id, which may
     * come from settings rather than product_id.
     */
    public int getProductId(Context context) {
        DBProductModel product = getProduct(context);
        if (product == null) {
            return 0;
        }
        return product.getId();
    }

    public static int convertXInScreenPoint(Context context, int x) {
        return convertXInScreenPoint(context, DeviceUtils.getWidth(context), x);
    }

    /**
     * x is in thousandths of the screen width. For example, screenWidth 1080 and x 500 give 540000
     * / 1000.0 = 540 px. Rounding uses Math.round, so 1080 and 333 give 359.64, which becomes 360.
     */
    public static int convertXInScreenPoint(Context context, int screenWidth, int x) {
        return Math.round(screenWidth * x / 1000.0F);
    }

    public static int convertYInScreenPoint(Context context, int y) {
        return convertYInScreenPoint(context, DeviceUtils.getHeight(context), y);
    }

    /**
     * y is in thousandths of the screen height. For example, screenHeight 1920 and y 250 give 480
     * px.
     */
    public static int convertYInScreenPoint(Context context, int screenHeight, int y) {
        return Math.round(screenHeight * y / 1000.0F);
    }

    /**
     * Button kinds, keyed by the config's "type" string. groupId is 1 for LANGUAGE and 0 for every
     * other constant.
     */
    public enum Type {
        PRODUCT("product"),
        PRODUCT_IN_BOX("product_in_box"),
        PRODUCT_MAP_MINI_INFO("product_map_mini_info"),
        PRODUCT_TAKE_ME_THERE("product_take_me_there"),
        CATEGORY("category"),
        CATEGORY_IN_BOX("category_in_box"),
        LOGO("logo"),
        HOME("home"),
        BACK("back"),
        SEARCH("search"),
        MAP("map"),
        MAP_FACILITY("map_facility"),
        CART("cart"),
        SCRIPT("script"),
        RFID_SCANNER("rfid_scanner"),
        DYNAMIC_CART("dynamic_cart"),
        SCREENSAVER("screensaver"),
        PRINT_STATUS("print_status"),
        LANGUAGE("language", 1),
        NA("na");

        public String name;
        public int groupId;

        Type(String name) {
            this(name, 0);
        }

        Type(String name, int groupId) {
            this.name = name;
            this.groupId = groupId;
        }

        /**
         * An empty or unrecognised type name yields LOGO.
         */
        public static Type getByName(final String name) {
            return getByName(name, LOGO);
        }

        public static Type getByName(final String name, final Type defaultType) {
            if (!TextUtils.isEmpty(name)) {
                for (final Type type : values()) {
                    if (name.equalsIgnoreCase(type.name)) {
                        return type;
                    }
                }
            }
            return defaultType;
        }
    }

    public enum Orientation {
        VERTICAL("vertical"),
        HORIZONTAL("horizontal"),
        BOTH("both"),
        NA("na");

        String name;

        Orientation(String name) {
            this.name = name;
        }

        /**
         * An empty or unrecognised orientation yields BOTH.
         */
        static Orientation getByName(final String name) {
            return getByName(name, BOTH);
        }

        static Orientation getByName(final String name, final Orientation defaultType) {
            if (!TextUtils.isEmpty(name)) {
                for (Orientation type : values()) {
                    if (name.equalsIgnoreCase(type.name)) {
                        return type;
                    }
                }
            }
            return defaultType;
        }
    }

    public static final class Config {
        public Type type;
        public Orientation orientation;
        public boolean draggable;
        public boolean auto_visibility;
        public int cx;
        public int cy;
        public int width;
        public int height;
        public int radius;
        public Box box;
        public String kiosk_product;
        public FloatingButtonBg active;
        public FloatingButtonBg inactive;
        public FloatingButtonVisibility visibility;
        public FloatingButtonText text;

        /**
         * Each key that is absent takes the default given beside it. draggable and auto_visibility
         * default to true, and type and orientation fall back through their enum lookups. Nested
         * objects (box, active, inactive, visibility, text) are always constructed, so these
         * fields are set even when their keys are missing.
         */
        public Config(String config) {
            JSONObject json = JSONReader.getJSONObject(config);
            this.draggable = JSONReader.getBoolean(json, "draggable", true);
            this.auto_visibility = JSONReader.getBoolean(json, "auto_visibility", true);
            this.type = Type.getByName(JSONReader.getString(json, "type"));
            this.orientation = Orientation.getByName(JSONReader.getString(json, "orientation"));
            this.cx = JSONReader.getInt(json, "cx", AppConstants.FB_POS_CX);
            this.cy = JSONReader.getInt(json, "cy", AppConstants.FB_POS_CY);
            this.width = JSONReader.getInt(json, "width", AppConstants.FB_SIZE);
            this.height = JSONReader.getInt(json, "height", AppConstants.FB_SIZE);
            this.radius = JSONReader.getInt(json, "radius", AppConstants.FB_H_RADIUS);
            this.box = Box.parse(JSONReader.getJSONObject(json, "box"));
            this.kiosk_product = JSONReader.getString(json, "kiosk_product");
            this.active = new FloatingButtonBg(JSONReader.getJSONObject(json, "active"));
            this.inactive = new FloatingButtonBg(JSONReader.getJSONObject(json, "inactive"));
            this.visibility = new FloatingButtonVisibility(JSONReader.getJSONObject(json, "visibility"));
            this.text = new FloatingButtonText(JSONReader.getJSONObject(json, "text"));
        }
    }

    public static class FloatingButtonBg {
        public String bg;
        public String color;
        public int stroke;
        public int padding;

        /**
         * Both colors default to an ARGB string with zero alpha. stroke and padding default to the
         * AppConstants values.
         */
        public FloatingButtonBg(JSONObject json) {
            this.bg = JSONReader.getString(json, "bg", "#00FFFFFF");
            this.color = JSONReader.getString(json, "color", "#00FFFFFF");
            this.stroke = JSONReader.getInt(json, "stroke", AppConstants.FB_H_STROKE);
            this.padding = JSONReader.getInt(json, "padding", AppConstants.FB_H_PADDING);
        }
    }

    public static class FloatingButtonText {
        private static final int DEFAULT_MARGIN = 10;

        public String text;
        public int size;
        public int lines;
        public String color;
        public String bg;
        public BoxSpace margin;
        public ConfigAlignment halign;
        public ConfigStyle style;

        private static final int DEFAULT_LINE_SPACE = 112;
        public float line_space;

        /**
         * size has no explicit default. lines defaults to 1, color to "#000000", halign to CENTER
         * and style to BOLD.
         */
        public FloatingButtonText(JSONObject json) {
            this.text = JSONReader.getString(json, "text");
            this.size = JSONReader.getInt(json, "size");
            this.lines = JSONReader.getInt(json, "lines", 1);
            this.color = JSONReader.getString(json, "color", "#000000");
            this.bg = JSONReader.getString(json, "bg");
            JSONObject paddingJson = JSONReader.getJSONObject(json, "margin");
            // Each side of the margin falls back to DEFAULT_MARGIN (10) on its own, so a margin
            // object holding only "left" keeps 10 for the other three sides.
            this.margin = new BoxSpace(
                    JSONReader.getInt(paddingJson, "left", DEFAULT_MARGIN),
                    JSONReader.getInt(paddingJson, "top", DEFAULT_MARGIN),
                    JSONReader.getInt(paddingJson, "right", DEFAULT_MARGIN),
                    JSONReader.getInt(paddingJson, "bottom", DEFAULT_MARGIN)
            );
            this.halign = ConfigAlignment.getConfigAlignment(JSONReader.getString(json, "halign"), ConfigAlignment.CENTER);
            this.style = ConfigStyle.getConfigStyle(JSONReader.getString(json, "style"), ConfigStyle.BOLD);
            // line_space is stored in the config as a percentage and converted to a multiplier.
            // The default 112 becomes 1.12, and 150 would become 1.5.
            this.line_space = JSONReader.getInt(json, "line_space", DEFAULT_LINE_SPACE) / 100.0F;
        }

        /**
         * The raw text is passed through LocalizeStringUtils' custom strings before it is
         * returned. The stored text field itself stays unchanged.
         */
        public String getText() {
            return LocalizeStringUtils.getStringFromCustomStrings(this.text);
        }
    }

    /**
     * A rectangle given by two corners, x1,y1 and x2,y2, each read separately from JSON.
     */
    public static class BoxArea {
        public int x1, y1, x2, y2;

        public BoxArea(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public BoxArea(JSONObject json) {
            // With no explicit defaults, the corners fall back to the AppConstants FB_BX_1,
            // FB_BY_1, FB_BX_2 and FB_BY_2 values.
            this(json, new BoxArea(AppConstants.FB_BX_1, AppConstants.FB_BY_1, AppConstants.FB_BX_2, AppConstants.FB_BY_2));
        }

        /**
         * Each corner key falls back on its own to the matching field of defBoxArea. A JSON object
         * with only "x2" therefore keeps the other three default values.
         */
        public BoxArea(JSONObject json, BoxArea defBoxArea) {
            this.x1 = JSONReader.getInt(json, "x1", defBoxArea.x1);
            this.y1 = JSONReader.getInt(json, "y1", defBoxArea.y1);
            this.x2 = JSONReader.getInt(json, "x2", defBoxArea.x2);
            this.y2 = JSONReader.getInt(json, "y2", defBoxArea.y2);
        }
    }

    /**
     * A popup area, with its corners inherited from BoxArea, plus its open and close behaviour.
     * Use parse rather than the constructor, since only parse fills the non-corner fields.
     */
    public static final class Box extends BoxArea {
        private static final int DEFAULT_BUTTON_SIZE = 32;
        private static final int MIN_BUTTON_SIZE = 16;
        private static final int MAX_BUTTON_SIZE = 256;

        public boolean closeable;
        public boolean draggable;
        public boolean cancelable;
        public BoxAnim animation_open;
        public BoxAnim animation_close;
        public BoxButton close;
        public BoxButton drag;
        public int button_size;

        public Box(JSONObject json) {
            super(json);
        }

        /**
         * Both animations default to FADE. A box that is not cancelable is forced to closeable =
         * true, whatever "closeable" says, so it still gets a close option.
         */
        public static Box parse(JSONObject json) {
            Box box = new Box(json);
            box.animation_open = BoxAnim.getByName(JSONReader.getString(json, "animation_open"), BoxAnim.FADE);
            box.animation_close = BoxAnim.getByName(JSONReader.getString(json, "animation_close"), BoxAnim.FADE);
            box.draggable = JSONReader.getBoolean(json, "draggable", false);
            box.cancelable = JSONReader.getBoolean(json, "cancelable", true);
            box.closeable = JSONReader.getBoolean(json, "closeable", false);
            if (!box.cancelable) {
                box.closeable = true;
            }
            box.button_size = JSONReader.getInt(json, "button_size", DEFAULT_BUTTON_SIZE);
            // The raw size, default 32, goes through ViewUtils with limits of 16 and 256.
            box.button_size = ViewUtils.applyMinMaxAndDefaultValue(box.button_size, MIN_BUTTON_SIZE, MAX_BUTTON_SIZE);
            // Half the button size becomes the default corner radius of both buttons. For example,
            // a button_size of 32 gives 16.
            int iconRadius = box.button_size / 2;
            box.drag = BoxButton.parse(JSONReader.getJSONObject(json, "drag"), iconRadius, MixAlignment.LEFT_TOP);
            box.close = BoxButton.parse(JSONReader.getJSONObject(json, "close"), iconRadius, MixAlignment.RIGHT_TOP);
            // If drag and close share an alignment, or either one is CENTER_CENTER, both are
            // reset: drag to LEFT_TOP and close to RIGHT_TOP. This keeps the two buttons in
            // distinct corners.
            if (box.drag.align == box.close.align
                    || box.drag.align == MixAlignment.CENTER_CENTER
                    || box.close.align == MixAlignment.CENTER_CENTER) {
                box.drag.align = MixAlignment.LEFT_TOP;
                box.close.align = MixAlignment.RIGHT_TOP;
            }
            return box;
        }
    }

    public static final class BoxButton {
        public MixAlignment align;
        public String bg;
        public int bg_alpha;
        public String color;
        public int radius;

        public BoxButton() {

        }

        /**
         * bg defaults to "#FF0000" and bg_alpha to 100. radius defaults to the iconRadius passed
         * in, and align defaults to the alignment passed in when the name is empty or unknown.
         */
        public static BoxButton parse(JSONObject json, int iconRadius, MixAlignment align) {
            final BoxButton boxButton = new BoxButton();
            boxButton.bg = JSONReader.getString(json, "bg", "#FF0000");
            boxButton.bg_alpha = JSONReader.getInt(json, "bg_alpha", 100);
            boxButton.color = JSONReader.getString(json, "color");
            boxButton.radius = JSONReader.getInt(json, "radius", iconRadius);
            boxButton.align = MixAlignment.getByName(JSONReader.getString(json, "align"), align);
            return boxButton;
        }
    }

    /**
     * Each constant pairs a config name with an open and a close animation resource. For NONE, -1
     * marks the absence of an animation resource.
     */
    public enum BoxAnim {
        FADE("fade", R.anim.abc_fade_in, R.anim.abc_fade_out),
        FADE_2("fade_2", R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom),
        SLIDE_LEFT("slide_left", android.R.anim.slide_in_left, com.telmelix.android.kiosk.R.anim.slide_out_left),
        SLIDE_RIGHT("slide_right", com.telmelix.android.kiosk.R.anim.slide_in_right, android.R.anim.slide_out_right),
        SLIDE_BOTTOM("slide_bottom", R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom),
        SLIDE_TOP("slide_top", R.anim.abc_slide_in_top, R.anim.abc_slide_out_top),
        NONE("none", -1, -1);

        public String name;
        public int animOpenResId;
        public int animCloseResId;

        BoxAnim(String name, int animOpenResId, int animCloseResId) {
            this.name = name;
            this.animOpenResId = animOpenResId;
            this.animCloseResId = animCloseResId;
        }

        /**
         * Matching is case-insensitive. An empty or unknown name returns the default that was
         * passed in.
         */
        public static BoxAnim getByName(final String name, final BoxAnim defaultAnim) {
            if (!TextUtils.isEmpty(name)) {
                for (BoxAnim boxAnim : values()) {
                    if (name.equalsIgnoreCase(boxAnim.name)) {
                        return boxAnim;
                    }
                }
            }
            return defaultAnim;
        }
    }

    public static class FloatingButtonVisibility {
        public boolean enable;
        public Map<FloatingButtonPageType, List<FloatingButtonCondition>> mapPageCondition;

        /**
         * Builds one condition list for each page type except UNKNOWN and disabled types. For
         * every such page except GLOBAL, the list starts with an ALL_MODE entry holding the page's
         * base mode string. It then adds the page's "conditions" array in order, skipping entries
         * that map to NA.
         */
        public FloatingButtonVisibility(JSONObject json) {
            this.enable = JSONReader.getBoolean(json, "enable");
            this.mapPageCondition = new HashMap<>();
            for (FloatingButtonPageType pageType : FloatingButtonPageType.values()) {
                if (pageType == FloatingButtonPageType.UNKNOWN) continue;
                if (pageType.enable == false) continue;
                JSONObject pageInfo = JSONReader.getJSONObject(json, pageType.pageType);
                List<FloatingButtonCondition> conditions = new ArrayList<>();
                if (pageType != FloatingButtonPageType.UNKNOWN && pageType != FloatingButtonPageType.GLOBAL) {
                    String baseMode = JSONReader.getString(pageInfo, FloatingButtonCondition.Condition.ALL_MODE.condition);
                    conditions.add(new FloatingButtonCondition(FloatingButtonCondition.Condition.ALL_MODE, baseMode));
                }
                JSONArray jsonArray = JSONReader.getJSONArray(pageInfo, "conditions");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; ++i) {
                            FloatingButtonCondition.Condition condition = FloatingButtonCondition.Condition.getByValue(JSONReader.getString(jsonArray, i));
                            if (condition == FloatingButtonCondition.Condition.NA) continue;
                            conditions.add(new FloatingButtonCondition(condition));
                        }
                    }
                }
                // A page whose JSON is missing still gets an entry, holding just the ALL_MODE
                // condition, or an empty list for GLOBAL.
                this.mapPageCondition.put(pageType, conditions);
            }
        }
    }
}
