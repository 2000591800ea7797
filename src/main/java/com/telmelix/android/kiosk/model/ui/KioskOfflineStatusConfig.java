/*
 * Builds the look of an offline status label, for lost internet or a disconnected printer, from a
 * JSON string. Each missing value comes from the Type passed in or from AppConstants defaults.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.ui.box.BoxColor;

import org.json.JSONObject;

public class KioskOfflineStatusConfig implements AppConstants {

    public boolean display;
    public String text;
    public BoxColor text_color;
    public BoxColor bg_color;
    public MixAlignment pos;
    public int size;
    public SpaceConfig margin;
    public SpaceConfig padding;

    public Type type;

    private KioskOfflineStatusConfig() {}

    public static KioskOfflineStatusConfig parse(Type type, String kioskOfflineStatus) {
        final KioskOfflineStatusConfig config = new KioskOfflineStatusConfig();
        config.type = type;

        JSONObject obj = JSONReader.getJSONObject(kioskOfflineStatus);
        // Shown only when display is exactly "show"; the fallback "hide" and any other value hide
        // the label.
        config.display = "show".equals(JSONReader.getString(obj, "display", "hide")); // show / hide
        // Missing text uses the type's default, so INTERNET falls back to "Offline".
        config.text = JSONReader.getString(obj, "text", type.defaultText);
        // The text colour always uses BoxColor.DEF_ALPHA, while the background alpha can be set
        // through bg_color_alpha.
        config.text_color = new BoxColor(JSONReader.getString(obj, "text_color", "#ff0000"), BoxColor.DEF_ALPHA);
        config.bg_color = new BoxColor(JSONReader.getString(obj, "bg_color", "#000000"),
                JSONReader.getInt(obj, "bg_color_alpha", K_OS_BG_COLOR_ALPHA));
        // The type's default position serves both as the string fallback and as the fallback for
        // an unrecognised name, so PRINTER ends up RIGHT_TOP in either case.
        config.pos = MixAlignment.getByName(JSONReader.getString(obj, "pos", type.defaultPos.getName()),
                type.defaultPos);
        config.size = JSONReader.getInt(obj, "size", K_OS_SIZE);

        JSONObject margin = JSONReader.getJSONObject(obj, "margin");
        // Margin and padding each get their horizontal constant twice, then their vertical
        // constant twice, as defaults.
        config.margin = SpaceConfig.parse(margin, K_OS_MARGIN_H, K_OS_MARGIN_H, K_OS_MARGIN_V, K_OS_MARGIN_V);

        JSONObject padding = JSONReader.getJSONObject(obj, "padding");
        config.padding = SpaceConfig.parse(padding, K_OS_PADDING_H, K_OS_PADDING_H, K_OS_PADDING_V, K_OS_PADDING_V);

        return config;
    }

    /**
     * Each kind of status carries its own default text and position.
     */
    public enum Type {
        INTERNET("Offline", MixAlignment.CENTER_TOP),
        PRINTER("Printer Not Connected", MixAlignment.RIGHT_TOP);

        private String defaultText;
        private MixAlignment defaultPos;

        Type(String defaultText, MixAlignment defaultPos) {
            this.defaultText = defaultText;
            this.defaultPos = defaultPos;
        }
    }
}
