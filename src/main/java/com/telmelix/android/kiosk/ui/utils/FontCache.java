/*
 * Loads typefaces for text views and caches each one by its asset path or file path.
 * loadCatalogFonts reads the kiosk's current catalog and maps each ConfigStyle to one of that
 * catalog's font files. While that map is filled, getTypeface(Context, int) prefers the catalog
 * file that matches the requested font's style; otherwise it falls back to the bundled Roboto
 * asset. Both maps are static and shared, so loadCatalogFonts must run again after the catalog
 * changes for its fonts to apply.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontCache {

    /**
     * Typefaces keyed by asset path or absolute file path. Failed loads are not stored, so they
     * are retried on the next request.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();
    /**
     * Null until a catalog with font files is loaded. Values may be null when the catalog names a
     * file id that is missing from the file map.
     */
    private static HashMap<ConfigStyle, DBCatalogFileModel> mapCatalogFontFiles;

    public static void loadCatalogFonts(final Context context) {

        // Drops the previous mapping first, so a failed or empty load turns catalog fonts off and
        // leaves the asset fonts in use.
        if (mapCatalogFontFiles != null) {
            mapCatalogFontFiles.clear();
        }
        mapCatalogFontFiles = null;
        int catalogId = SettingHelper.getKioskCatalogId(context);
        // Ids below 1 mean no catalog, and the map stays null.
        if (catalogId >= 1) {
            DBCatalogModel catalogModel = DatabaseClient.getCatalog(context, catalogId);

            if (catalogModel != null) {
                Map<Integer, DBCatalogFileModel> catalogFileModelMap = DatabaseClient.getCatalogFontFiles(context, catalogId);
                if (catalogFileModelMap != null && !catalogFileModelMap.isEmpty()) {
                    mapCatalogFontFiles = new HashMap<>();
                    mapCatalogFontFiles.put(ConfigStyle.REGULAR, catalogFileModelMap.get(catalogModel.font_regular_catalog_file_id));
                    // NORMAL shares the regular file, so either style resolves to that file.
                    mapCatalogFontFiles.put(ConfigStyle.NORMAL, catalogFileModelMap.get(catalogModel.font_regular_catalog_file_id));
                    mapCatalogFontFiles.put(ConfigStyle.BOLD, catalogFileModelMap.get(catalogModel.font_bold_catalog_file_id));
                    mapCatalogFontFiles.put(ConfigStyle.ITALIC, catalogFileModelMap.get(catalogModel.font_italic_catalog_file_id));
                    mapCatalogFontFiles.put(ConfigStyle.BOLD_ITALIC, catalogFileModelMap.get(catalogModel.font_bold_italic_catalog_file_id));
                }
            }
        }
    }

    /**
     * pos indexes FontType, which has 18 values, so pos 18 or higher returns null. Pos 0 or below
     * becomes ROBOTO_REGULAR, not ROBOTO_BLACK. For example, pos 2 is ROBOTO_BOLD, whose BOLD
     * style selects the catalog's bold file when one is loaded.
     */
    public static Typeface getTypeface(Context context, int pos) {
        FontType[] values = FontType.values();
        if (values == null || values.length < 1 || pos >= values.length) {
            return null;
        }

        FontType fontType = pos > 0 && pos < values.length ? values[pos] : null;
        if (fontType == null) {
            fontType = FontType.ROBOTO_REGULAR;
        }

        // load catalog font first.
        if (mapCatalogFontFiles != null && !mapCatalogFontFiles.isEmpty()) {

            DBCatalogFileModel fontFile = mapCatalogFontFiles.get(fontType.configStyle);

            // With no file for that style, takes the first file found in the order REGULAR, BOLD,
            // ITALIC, BOLD_ITALIC, NONE. A catalog holding only a bold file therefore uses it for
            // every font.
            if (fontFile == null) {
                ConfigStyle[] styles = new ConfigStyle[]{ConfigStyle.REGULAR, ConfigStyle.BOLD, ConfigStyle.ITALIC, ConfigStyle.BOLD_ITALIC, ConfigStyle.NONE};
                for (int i = 0; i < styles.length; i++) {
                    ConfigStyle style = styles[i];
                    fontFile = mapCatalogFontFiles.get(style);
                    if (fontFile != null) {
                        break;
                    }
                }
            }
            if (fontFile != null) {
                // Once a catalog file is chosen, the asset font is not tried. If loading that file
                // fails, null is returned.
                return getTypeface(context, fontFile.getFile(context));
            }
        }

        // load default font.
        return getTypeface(context, fontType.name);
    }

    /**
     * Loads from the app's assets; a missing or unreadable path returns null.
     */
    public static Typeface getTypeface(Context context, String name) {
        Typeface customFont = fontCache.get(name);
        if (customFont == null) {
            try {
                customFont = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, customFont);
        }
        return customFont;
    }

    public static Typeface getTypeface(Context context, File fontFile) {
        if (fontFile == null) {
            // With no file, falls back to getTypeface(context, 0), which resolves as
            // ROBOTO_REGULAR.
            return getTypeface(context, 0);
        }

        // The absolute path is the cache key, so each file is parsed once.
        String name = fontFile.getAbsolutePath();
        Typeface customFont = fontCache.get(name);
        if (customFont == null) {
            try {
                customFont = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, customFont);
        }
        return customFont;
    }

    /**
     * Bundled fonts: name is the asset path, and configStyle picks which catalog file replaces the
     * font. Light, thin, medium and black weights all count as REGULAR. Declaration order is the
     * index used by getTypeface(Context, int), so reordering or inserting constants changes which
     * font each stored index selects.
     */
    public enum FontType {
        ROBOTO_BLACK("fonts/Roboto-Black.ttf", ConfigStyle.REGULAR),
        ROBOTO_BLACKITALIC("fonts/Roboto-BlackItalic.ttf", ConfigStyle.ITALIC),
        ROBOTO_BOLD("fonts/Roboto-Bold.ttf", ConfigStyle.BOLD),
        ROBOTO_BOLDITALIC("fonts/Roboto-BoldItalic.ttf", ConfigStyle.BOLD_ITALIC),
        ROBOTO_ITALIC("fonts/Roboto-Italic.ttf", ConfigStyle.ITALIC),
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf", ConfigStyle.REGULAR),
        ROBOTO_LIGHTITALIC("fonts/Roboto-LightItalic.ttf", ConfigStyle.ITALIC),
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf", ConfigStyle.REGULAR),
        ROBOTO_MEDIUMITALIC("fonts/Roboto-MediumItalic.ttf", ConfigStyle.ITALIC),
        ROBOTO_REGULAR("fonts/Roboto-Regular.ttf", ConfigStyle.REGULAR),
        ROBOTO_THIN("fonts/Roboto-Thin.ttf", ConfigStyle.REGULAR),
        ROBOTO_THINITALIC("fonts/Roboto-ThinItalic.ttf", ConfigStyle.ITALIC),
        ROBOTOCONDENSED_BOLD("fonts/RobotoCondensed-Bold.ttf", ConfigStyle.BOLD),
        ROBOTOCONDENSED_BOLDITALIC("fonts/RobotoCondensed-BoldItalic.ttf", ConfigStyle.BOLD_ITALIC),
        ROBOTOCONDENSED_ITALIC("fonts/RobotoCondensed-Italic.ttf", ConfigStyle.ITALIC),
        ROBOTOCONDENSED_LIGHT("fonts/RobotoCondensed-Light.ttf", ConfigStyle.REGULAR),
        ROBOTOCONDENSED_LIGHTITALIC("fonts/RobotoCondensed-LightItalic.ttf", ConfigStyle.ITALIC),
        ROBOTOCONDENSED_REGULAR("fonts/RobotoCondensed-Regular.ttf", ConfigStyle.REGULAR);

        public final String name;
        public final ConfigStyle configStyle;

        FontType(String name, ConfigStyle configStyle) {
            this.name = name;
            this.configStyle = configStyle;
        }
    }
}
