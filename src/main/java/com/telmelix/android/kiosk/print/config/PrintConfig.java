/*
 * Holds one print job's settings, built either from fixed defaults or by reading a JSON string
 * field by field through JSONReader. parse turns each string setting into its enum through that
 * enum's lookup with a fallback, and reads print_data only when the content mode is JSON.
 */
package com.telmelix.android.kiosk.print.config;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrintConfig {
    public String url;
    public String password;
    public String text;
    public String ext;
    public PrintData printData;
    public PrintData.PrinterMode printer_mode;
    public PrintContentMode mode;
    public PrintColorMode color_mode;
    public PrintDuplexMode duplex_mode;
    public int copies;
    public int order_id;
    public ArrayList<Integer> range;

    /**
     * Sets only the printer mode, NA color and duplex, one copy and a null range; mode, url and
     * the other fields keep their Java defaults.
     */
    public static PrintConfig getDefaultConfig(PrintData.PrinterMode printer_mode) {
        PrintConfig config = new PrintConfig();
        config.printer_mode = printer_mode;
        config.color_mode = PrintColorMode.NA;
        config.duplex_mode = PrintDuplexMode.NA;
        config.copies = 1;
        config.range = null;
        return config;
    }

    public static PrintConfig parse(String content) {
        JSONObject object = JSONReader.getJSONObject(content);

        PrintConfig config = new PrintConfig();
        config.printer_mode = PrintData.PrinterMode.getByMode(JSONReader.getString(object, "printer_mode"), PrintData.PrinterMode.AUTO);
        config.mode = PrintContentMode.getByMode(JSONReader.getString(object, "mode"), PrintContentMode.NA);
        config.url = JSONReader.getString(object, "url");
        config.password = JSONReader.getString(object, "password");
        config.text = JSONReader.getString(object, "text");
        config.ext = JSONReader.getString(object, "ext");

        // Only JSON content reads the nested print_data object; for other modes printData stays
        // null.
        if(config.mode == PrintContentMode.JSON) {
            config.printData = PrintData.parse(JSONReader.getJSONObject(object, "print_data"));
        }

        config.color_mode = PrintColorMode.getByMode(JSONReader.getString(object, "color_mode"), PrintColorMode.NA);
        config.duplex_mode = PrintDuplexMode.getByName(JSONReader.getString(object, "duplex_mode"), PrintDuplexMode.NA);
        config.copies = JSONReader.getInt(object, "copies", 1);
        ArrayList<Integer> range = JSONReader.getIntArray(object, "range");
        // A range of exactly [-1] is stored as an empty list, so [-1] and [] reach callers the
        // same way; [3, -1] is kept as it is.
        if(range.size() == 1 && range.get(0) == -1) {
            range = new ArrayList<>();
        }
        config.range = range;
        config.order_id = JSONReader.getInt(object, "order_id");
        return config;
    }
}
