/*
 * Static string helpers, stateless and independent unless one calls another: email checks,
 * blank-string fallbacks, color validation, currency formatting, CSV integer parsing, masking,
 * padded two-column lines, non-Latin detection, hex parsing and random UUIDs. Currency output is
 * built by getAmount, which combines getCurrencySymbol (via getUnicode and getHexToInt) with the
 * locale-based convertToPrice. Localized fallbacks go through LocalizeStringUtils after two
 * caller-supplied candidates are tried.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;

import com.telmelix.android.kiosk.model.db.DBCurrencyModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class StringUtils {

    public static final boolean isValidEmail(String value) {
        if (value == null) {
            return false;
        }
        // A null value returns false here; otherwise the whole string is passed as a CharSequence
        // so overload resolution reaches the private version.
        return isValidEmail(value.subSequence(0, value.length()));
    }

    @SuppressWarnings("RedundantIfStatement")
    private static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String checkEmptyString(String string) {
        return checkEmptyString(string, "");
    }

    public static String checkEmptyString(String string, String emptyStringReplaceValue) {
        // A blank replacement is normalized to "", so a call like checkEmptyString(" ", "  ")
        // returns "" rather than whitespace.
        if (isEmptyString(emptyStringReplaceValue)) {
            emptyStringReplaceValue = "";
        }
        // Whitespace-only input counts as empty here, unlike TextUtils.isEmpty.
        if (isEmptyString(string)) {
            return emptyStringReplaceValue;
        }
        return string;
    }

    public static String getThemeColor(String color, String defaultColor) {
        // Tries the given color, then the default; if both fail to parse the result is "", e.g.
        // ("#GGG", "#FF0000") gives "#FF0000".
        String newColor = checkValidColor(color, "");
        if (TextUtils.isEmpty(newColor)) {
            newColor = checkValidColor(defaultColor, "");
        }
        return newColor;
    }

    public static String checkValidColor(String color, String defaultColor) {
        try {
            // Parsing is done only to validate; the original string, not the parsed int, is
            // returned.
            Color.parseColor(color);
            return color;
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static int getColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static boolean isEmptyString(String string) {
        if (string == null) {
            return true;
        }

        // trim() strips all characters up to and including the space character, so tabs and
        // newlines alone also count as empty.
        return string.trim().length() == 0;
    }

    public static boolean isEmptyJSONString(String string) {
        if (isEmptyString(string)) {
            return true;
        }

        // Also treats the literal text "null", in any case, as empty, as it may arrive from a JSON
        // field.
        return string.equalsIgnoreCase("null");
    }

    private static String convertToPrice(double amount, String countryCode, boolean isFractionDigit) {
        // Grouping and decimal separators follow an English locale for the given country; without
        // the fraction flag NumberFormat keeps its default limits.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("en", countryCode));

        if (isFractionDigit) {
            // With exactly two digits, 1234.5 under an "en"/"US" locale formats as "1,234.50".
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
        }

        return numberFormat.format(amount);
    }

    public static String getStringWithFallbacks(Context context, String text, String textWhenTextIsEmpty, int fallbackTextResId) {
        return getStringWithFallbacks(context, text, textWhenTextIsEmpty, fallbackTextResId, LocalizeStringUtils.TextType.DEFAULT);
    }

    public static String getStringWithFallbacksCap(Context context, String text, String textWhenTextIsEmpty, int fallbackTextResId) {
        return getStringWithFallbacks(context, text, textWhenTextIsEmpty, fallbackTextResId, LocalizeStringUtils.TextType.ALL_CAPS);
    }

    public static String getStringWithFallbacks(Context context, String text, String textWhenTextIsEmpty, int fallbackTextResId, LocalizeStringUtils.TextType textType) {
        // Precedence is the given text, then the caller's second choice, then the localized
        // resource in the requested case style.
        if (!TextUtils.isEmpty(text)) {
            return text;
        }

        if (!TextUtils.isEmpty(textWhenTextIsEmpty)) {
            return textWhenTextIsEmpty;
        }

        return LocalizeStringUtils.getString(context, fallbackTextResId, textType);
    }

    /**
     * This method provide only base path if any exists.
     *
     * @return Base path.
     */
    public static String getBasePath(String path) {

        String basePath = "";

        if (!isEmptyString(path)) {
            // With no slash lastIndexOf gives -1, substring throws and basePath stays "". Example:
            // "img/a.png" gives "img", then "/img" below; "/a.png" gives "".
            int lastIndexOfSlash = path.lastIndexOf('/');
            try {
                basePath = path.substring(0, lastIndexOfSlash);
            } catch (Exception ignored) {

            }
        }

        // Prepend '/' at the path starting if not already.
        if (!isEmptyString(basePath) && basePath.charAt(0) != '/') {
            basePath = "/" + basePath;
        }

        return basePath;
    }

    public static String capitalizeFirstLetter(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        if (string.length() > 1) {
            return string.substring(0, 1).toUpperCase() + string.substring(1);
        }

        return string.toUpperCase();
    }

    public static String getAmount(DBCurrencyModel currencyModel, double amount) {
        return getAmount(currencyModel, amount, true);
    }

    public static String getAmount(DBCurrencyModel currencyModel, double amount, boolean isAddCurrencySymbol) {
        return getAmount(currencyModel, amount, isAddCurrencySymbol, true);
    }

    public static String getAmount(DBCurrencyModel currencyModel, double amount, boolean isAddCurrencySymbol, boolean isFractionDigit) {

        if (currencyModel == null) {
            // Without a currency the raw double text is returned, e.g. 5.0 becomes "5.0".
            return String.valueOf(amount);
        }

        if (isAddCurrencySymbol) {
            // Symbol and number are separated by one space.
            return getCurrencySymbol(currencyModel) + " " + convertToPrice(amount, currencyModel.country_codes_iso2, isFractionDigit);
        } else {
            return convertToPrice(amount, currencyModel.country_codes_iso2, isFractionDigit);
        }
    }

    public static String getCurrencySymbol(DBCurrencyModel currencyModel) {
        if (currencyModel == null || currencyModel.unicodes_hex == null || currencyModel.unicodes_hex.length < 1) {
            return "";
        }
        return getUnicode(currencyModel.unicodes_hex);
    }

    private static String getUnicode(String[] unicodes) {
        String value = "";
        for (String unicode : unicodes) {
            // Each array entry is a hex code parsed to an int and cast to a single char, e.g. "41"
            // becomes 'A'; a malformed entry throws NumberFormatException out of getAmount.
            char c = (char) StringUtils.getHexToInt(unicode);
            value += c;
        }
        return value;
    }

    public static ArrayList<Integer> getIntArrayFromCsv(String commaSeparatedIds) {

        if (TextUtils.isEmpty(commaSeparatedIds)) {
            return null;
        }

        // split drops trailing empty strings, so "," yields an empty array and the method returns
        // null.
        String[] values = commaSeparatedIds.split(",");

        if (values == null || values.length < 1) {
            return null;
        }

        ArrayList<Integer> intValues = new ArrayList<>(values.length);

        for (String value : values) {
            value = value.trim();
            int temp = 0;
            try {
                // Unparsable entries keep 0 and, like negatives, are filtered out: "3, x, -2, 7"
                // gives [3, 7].
                temp = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }

            if (temp >= 1)
                intValues.add(temp);
        }

        return intValues;
    }

    /**
     * Bypass all parameters by its default value & provide masked text.
     *
     * @param text      Text to be masked.
     * @return Masked text.
     */
    public static String maskedText(String text) {
        return maskedText(text, '*');
    }

    /**
     * Bypass all parameter by default value & provide masked text.
     *
     * @param text      Text to be masked.
     * @param character Character to use for masking.
     * @return Masked text.
     */
    public static String maskedText(String text, char character) {
        return maskedText(text, character, -1, -1, 1);
    }

    /**
     * Provide customise masked text.
     *
     * @param text           Text to be masked.
     * @param character      Character to use for masking.
     * @param offset         Index from which masking starts.
     * @param length         Index (exclusive) at which masking ends; whole text if out of range.
     * @param alternateCount Number of characters masked before skipping ahead.
     * @return Masked text.
     */
    public static String maskedText(String text, char character, int offset, int length, int alternateCount) {

        System.out.println("character = " + character + ", offset = " + offset + ", length = " + length + ", alternateCount = " + alternateCount);

        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int textLength = text.length();
        int counter = 1;

        if (alternateCount < 1) {
            alternateCount = 1;
        }

        // An out-of-range end falls back to the full length, but a bad offset resets to 0 instead
        // of being clamped.
        if (length < 1 || length > textLength) {
            length = textLength;
        }

        if (offset < 0 || offset >= length) {
            offset = 0;
        }

        char[] maskedCharArray = text.toCharArray();

        while (offset < length) {

            // Spaces stay visible and are skipped without advancing counter.
            if (maskedCharArray[offset] == ' ') {
                offset++;
                continue;
            }

            maskedCharArray[offset] = character;

            // After each run of alternateCount masked characters the index jumps ahead, leaving
            // that many unmasked. Tracing "abcdefgh" with count 2 gives "**cd**gh".
            if (alternateCount > 1 && counter % alternateCount == 0) {
                offset += alternateCount + 1;
            } else {
                offset++;
            }

            counter++;
        }

        text = new String(maskedCharArray);
        return text;
    }

    public static void testMaskedTextFunction() {

        // Offsets and lengths are paired by index to hit the clamping paths; the last pair also
        // uses an alternate count of 3.
        int[] offsets = {-1, 0, 0, 5, 5, 3, 20, 8, 7, -1};
        int[] length = {-1, 14, 15, -1, 20, 15, 8, 8, 8, -1};

        String maskedText;

        for (int i = 0; i < offsets.length; i++) {
            // Results are only printed; nothing is asserted.
            maskedText = StringUtils.maskedText("masked text", '*', offsets[i], length[i], i == 9 ? 3 : 1);
            System.out.println("maskedText = " + maskedText);
        }
    }

    /**
     * Generate complete string with center padding character to given width.
     *
     * @param firstString  First string (placed at the left).
     * @param secondString Second string (placed at the right).
     * @param padChar      Pad character.
     * @param width        Width of new string.
     * @return complete string with center padding character to given width.
     */
    public static String getString(String firstString, String secondString, String padChar, int width) {

        StringBuilder builder = new StringBuilder(width);
        int length = 0;

        if (!TextUtils.isEmpty(firstString)) {
            builder.append(firstString);
            length += firstString.length();
        }

        // Padding stops where the second string must begin: "Tea", "$2", ".", width 10 pads to
        // length 8 and gives "Tea.....$2". A first string longer than padEnd gets no padding, so
        // the result can exceed width; a multi-character padChar is appended whole but counted as
        // one.
        int padEnd = width - (TextUtils.isEmpty(secondString) ? 0 : secondString.length());
        for (; length < padEnd; length++) {
            builder.append(padChar);
        }

        if (!TextUtils.isEmpty(secondString)) {
            builder.append(secondString);
        }

        return builder.toString();
    }

    public static boolean isContainsNonEnglish(String string) {
        if (!TextUtils.isEmpty(string)) {
            char[] textChars = string.toCharArray();
            for (char c : textChars) {
                // Any character outside the BASIC_LATIN block (U+0000 to U+007F) returns true, so
                // "café" counts as non-English.
                if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getHexToInt(String hex) {
        // Radix 16 without a "0x" prefix; invalid or null input throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    public static String randomUUID() {
        // A random 36-character UUID string, such as the one ScriptUtils embeds in its session id.
        return UUID.randomUUID().toString();
    }
}
