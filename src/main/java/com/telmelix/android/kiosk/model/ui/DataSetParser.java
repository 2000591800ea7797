/*
 * Parses a JSON object of named tables into DataSet objects for display. Each key is a header, and
 * its value is an array of rows: the first row carries column configs, and each later row starts
 * with a row config followed by cell values. A config is a pipe-separated list of key:value pairs
 * parsed into a DataSetConfig. getPriorityDataSetConfig merges two such configs over fixed
 * defaults and picks an alignment from the content type when none is given. isEmptyDataSet checks
 * whether a string holds any keys, and printDataSets dumps parsed sets to standard output.
 */
package com.telmelix.android.kiosk.model.ui;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSetParser {

    /**
     * One formatting spec for a row or column; fields that are never set stay null or zero, which
     * fillValues and toString read as absent.
     */
    public static class DataSetConfig {

        private static final String DEFAULT_TEXT_COLOR = "#252525";
        private static final String DEFAULT_BG_COLOR = "#FFFFFF";
        /**
         * Parsed widths are clamped into the range 10 to 100; 40 is used when the width text
         * cannot be parsed and as the merge default.
         */
        private static final float MIN_WIDTH_PERCENTAGE = 10;
        private static final float MAX_WIDTH_PERCENTAGE = 100;
        private static final float DEFAULT_WIDTH_PERCENTAGE = 40;
        public ConfigType type;
        public ConfigAlignment align;
        public ConfigVertical vertical;
        public float widthInPercentage;
        public String color;
        public String background;
        public ConfigStyle style;

        /**
         * Example: "type:currency|width:30%" sets type CURRENCY and width 30. An empty string
         * leaves every field unset.
         */
        public DataSetConfig(String configString) {
            if (!TextUtils.isEmpty(configString)) {
                String[] configs = configString.split("\\|");
                parseConfig(configs);
            }
        }

        public DataSetConfig(ConfigType type, ConfigAlignment align, ConfigVertical vertical, float widthInPercentage, String color, String background, ConfigStyle style) {
            this.type = type;
            this.align = align;
            this.vertical = vertical;
            this.widthInPercentage = widthInPercentage;
            this.color = color;
            this.background = background;
            this.style = style;
        }

        @Override
        public String toString() {
            // Builds a pipe-joined debug string of only the set fields, e.g. "text|40.0% |bold"
            // followed by two tabs so print can lay out columns.
            String type = this.type != null && this.type != ConfigType.NONE ? this.type.name + "|" : "";
            String align = this.align != null && this.align != ConfigAlignment.NONE ? this.align.name + "|" : "";
            String vertical = this.vertical != null && this.vertical != ConfigVertical.NONE ? this.vertical.name + "|" : "";
            String width = this.widthInPercentage != 0 ? this.widthInPercentage + "% |" : "";
            String color = TextUtils.isEmpty(this.color) ? "" : this.color + "|";
            String background = TextUtils.isEmpty(this.background) ? "" : this.background + "|";
            String style = this.style != null && this.style != ConfigStyle.NONE ? this.style.name : "";
            return type + align + vertical + width + color + background + style + "\t\t";
        }

        private void parseConfig(String[] configs) {
            if (configs != null && configs.length > 0) {
                for (String variable : configs) {
                    // Entries that do not split on ':' into exactly two parts are skipped, such as
                    // a bare word, "key:" or a value that itself contains ':'.
                    String[] keyValue = variable.split("\\:");
                    if (keyValue != null && keyValue.length == 2) {
                        String key = keyValue[0];
                        String value = keyValue[1];

                        if (!TextUtils.isEmpty(key)) {
                            // The key is lowercased and trimmed before lookup, so " Align " and
                            // "align" mean the same; the value is only trimmed, and the type,
                            // vertical and style lookups ignore case themselves.
                            ConfigKey configKey = ConfigKey.getConfigKey(key.toLowerCase().trim());
                            String trimValue = value.trim();
                            switch (configKey) {
                                case TYPE:
                                    this.type = ConfigType.getConfigType(trimValue);
                                    break;

                                case ALIGN:
                                    this.align = ConfigAlignment.getConfigAlignment(trimValue);
                                    break;

                                case BACKGROUND:
                                    try {
                                        // parseColor is called only to validate. The original
                                        // string is stored, and an unparseable colour falls back
                                        // to the default colour rather than staying unset.
                                        Color.parseColor(trimValue);
                                        this.background = trimValue;
                                    } catch (Exception e) {
                                        this.background = DEFAULT_BG_COLOR;
                                    }
                                    break;

                                case VERTICAL:
                                    this.vertical = ConfigVertical.getConfigVertical(trimValue);
                                    break;

                                case STYLE:
                                    this.style = ConfigStyle.getConfigStyle(trimValue);
                                    break;

                                case WIDTH:
                                    try {
                                        // Example: "35%" parses to 35; "5" has no '%', parses to 5
                                        // and is clamped to 10; "150%" is clamped to 100; "abc" or
                                        // "%20" throws and gives 40.
                                        int endIndex = trimValue.indexOf("%");
                                        if (endIndex <= 0) {
                                            endIndex = trimValue.length();
                                        }
                                        float width = Float.parseFloat(trimValue.substring(0, endIndex));
                                        widthInPercentage = width;
                                        if (widthInPercentage < MIN_WIDTH_PERCENTAGE) {
                                            widthInPercentage = MIN_WIDTH_PERCENTAGE;
                                        } else if (widthInPercentage > MAX_WIDTH_PERCENTAGE) {
                                            widthInPercentage = MAX_WIDTH_PERCENTAGE;
                                        }
                                    } catch (Exception e) {
                                        widthInPercentage = DEFAULT_WIDTH_PERCENTAGE;
                                    }
                                    break;

                                case COLOR:
                                    try {
                                        Color.parseColor(trimValue);
                                        this.color = trimValue;
                                    } catch (Exception e) {
                                        this.color = DEFAULT_TEXT_COLOR;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Starts from TEXT, CENTER, width 40, the default colours and NORMAL style, then overlays
         * superObject and then subObject. The sub config wins for align, vertical, colour,
         * background and style, while type and width are taken only from superObject. Either
         * argument may be null and is then skipped.
         */
        public static DataSetConfig getPriorityDataSetConfig(DataSetConfig superObject, DataSetConfig subObject) {
            DataSetConfig object = new DataSetConfig(ConfigType.TEXT, ConfigAlignment.NONE, ConfigVertical.CENTER, DEFAULT_WIDTH_PERCENTAGE, DEFAULT_TEXT_COLOR, DEFAULT_BG_COLOR, ConfigStyle.NORMAL);
            fillValues(object, superObject, true);
            fillValues(object, subObject, false);

            // When neither config sets an alignment, TEXT and NONE types go left and all other
            // types go right; e.g. a currency column with no align becomes RIGHT.
            if (object.align == null || object.align == ConfigAlignment.NONE) {
                switch (object.type) {
                    case TEXT:
                        object.align = ConfigAlignment.LEFT;
                        break;

                    case COLOR:
                    case EMAIL:
                    case CURRENCY:
                    case NUMBER:
                    case PHONE:
                    case WEB:
                        object.align = ConfigAlignment.RIGHT;
                        break;

                    case NONE:
                        object.align = ConfigAlignment.LEFT;
                        break;
                }
            }

            return object;
        }

        /**
         * Copies each set field of obj2 onto obj1. mustHaveType gates type and width, so only the
         * first call in getPriorityDataSetConfig can change them. An unparseable colour is stored
         * as the default colour, so it still overrides an earlier valid one.
         */
        private static void fillValues(DataSetConfig obj1, DataSetConfig obj2, boolean mustHaveType) {
            if (obj1 != null && obj2 != null) {
                if (mustHaveType
                        && obj2.type != null
                        && obj2.type != ConfigType.NONE) {
                    obj1.type = obj2.type;
                }

                if (obj2.align != null
                        && obj2.align != ConfigAlignment.NONE) {
                    obj1.align = obj2.align;
                }

                if (obj2.vertical != null
                        && obj2.vertical != ConfigVertical.NONE) {
                    obj1.vertical = obj2.vertical;
                }

                if (mustHaveType && obj2.widthInPercentage > 0) {
                    obj1.widthInPercentage = obj2.widthInPercentage;
                }

                if (!TextUtils.isEmpty(obj2.color)) {
                    obj1.color = obj2.color;
                }

                if (!TextUtils.isEmpty(obj2.background)) {
                    obj1.background = obj2.background;
                }

                if (obj2.style != null
                        && obj2.style != ConfigStyle.NONE) {
                    obj1.style = obj2.style;
                }
            }
        }
    }

    public static class DataSet {
        /**
         * Starts at 1 and grows to the value count of the longest row; parse treats 1 as a sign
         * that no row holds more than one value.
         */
        public int maxColumnCount = 1;
        public String header;
        public ArrayList<ArrayList<String>> rows;
        public ArrayList<DataSetConfig> rowConfigs;
        public ArrayList<DataSetConfig> colConfigs;

        public DataSet(String header, ArrayList<ArrayList<String>> rows,
                       ArrayList<DataSetConfig> rowConfigs, ArrayList<DataSetConfig> colConfigs) {
            this.header = header;
            this.rows = rows;
            this.rowConfigs = rowConfigs;
            this.colConfigs = colConfigs;

            for (ArrayList<String> row : rows) {
                if (maxColumnCount < row.size()) {
                    maxColumnCount = row.size();
                }
            }
        }

        /**
         * Prints the header, the column configs on one line, then each row's config followed by
         * its values. It walks rowConfigs and indexes rows in step, relying on parse adding one of
         * each per data row.
         */
        private void print() {
            System.out.println("\t\t\t\t" + header);
            System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.print("\t\t");
            for (DataSetConfig colConfig : colConfigs) {
                System.out.print(colConfig.toString());
            }
            System.out.println();

            int rowConfigSize = this.rowConfigs.size();
            for (int i = 0; i < rowConfigSize; i++) {
                DataSetConfig config = rowConfigs.get(i);
                ArrayList<String> row = rows.get(i);

                System.out.print(config.toString());

                for (String data : row) {
                    System.out.print(data + "\t\t");
                }
                System.out.println();
            }
            System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    public static void printDataSets(ArrayList<DataSet> dataSets) {
        if (dataSets != null && !dataSets.isEmpty()) {
            for (DataSet dataSet : dataSets) {
                dataSet.print();
            }
        }
    }

    /**
     * Returns true for a null or empty string, for text that is not a JSON object, or for an
     * object with no keys. Any key at all makes it non-empty, even if parse would later yield no
     * data sets.
     */
    public static boolean isEmptyDataSet(String dataSetString) {
        boolean isEmpty = true;
        if (TextUtils.isEmpty(dataSetString)) {
            return isEmpty;
        }
        try {
            JSONObject root = new JSONObject(dataSetString);
            if (root.length() > 0) {
                isEmpty = false;
            }
        } catch (JSONException e) {
            //ignore
        }

        return isEmpty;
    }

    public static ArrayList<DataSet> parse(String jsonString) {
        ArrayList<DataSet> dataSetList = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(jsonString);
            if (root.length() < 1) {
                return dataSetList;
            }
            Iterator<String> keysIterator = root.keys();

            // A header whose value is not an array stops parsing; data sets read so far are kept
            while (keysIterator.hasNext()) {
                String headerKey = keysIterator.next();
                if (TextUtils.isEmpty(headerKey)) {
                    continue;
                }
                JSONArray rowDataArray = root.getJSONArray(headerKey);
                if (rowDataArray == null || rowDataArray.length() <= 0) {
                    continue;
                }
                int rowSize = rowDataArray.length();

                // rowSize - 1 reserves room for every row after the config row; with a single row
                // this is zero.
                ArrayList<ArrayList<String>> rows = new ArrayList<>(rowSize - 1);
                ArrayList<DataSetConfig> rowConfigs = new ArrayList<>();
                ArrayList<DataSetConfig> colConfigs = new ArrayList<>();

                for (int i = 0; i < rowSize; i++) {
                    try {
                        // An entry that is not an array throws here and is skipped by the inner
                        // catch without affecting other rows. Indexes still count it, so a skipped
                        // first entry leaves no column configs and the next array is read as data.
                        JSONArray columnDataArray = rowDataArray.getJSONArray(i);
                        if (columnDataArray == null || columnDataArray.length() <= 0) {
                            continue;
                        }

                        int colSize = columnDataArray.length();

                        if (colSize <= 0) {
                            continue;
                        }

                        // The first row holds column configs. Its first cell sits above the
                        // row-config column and is ignored, so colConfigs.get(k) describes the
                        // value at cols.get(k).
                        if (i == 0) {
                            for (int j = 0; j < colSize; j++) {
                                String configStr = columnDataArray.optString(j, "");
                                if (j > 0) {
                                    colConfigs.add(new DataSetConfig(configStr));
                                }
                            }
                        } else {
                            ArrayList<String> cols = new ArrayList<>();
                            for (int j = 0; j < colSize; j++) {
                                String configStr = columnDataArray.optString(j, "");
                                // In a data row the first cell is its config and the rest are
                                // values, so rowConfigs and rows stay the same length. Example:
                                // ["style:bold","Tea","2.50"] adds a BOLD row config and the
                                // values ["Tea","2.50"].
                                if (j == 0) {
                                    rowConfigs.add(new DataSetConfig(configStr));
                                } else {
                                    cols.add(configStr);
                                }
                            }
                            rows.add(cols);
                        }
                    } catch (JSONException e) {
                        //ignore;
                    }
                }

                if (!rows.isEmpty()) {
                    DataSet dataSet = new DataSet(headerKey, rows, rowConfigs, colConfigs);
                    // When no row has more than one value, the set is kept only if its first data
                    // row has a non-empty first value; e.g. rows [[]] or [[""]] are dropped.
                    if (dataSet.maxColumnCount == 1) {
                        ArrayList<String> headerColumn = rows.get(0);
                        if (headerColumn == null || headerColumn.isEmpty() || TextUtils.isEmpty(headerColumn.get(0))) {
                            //Not valid datasets;
                            continue;
                        }
                    }

                    dataSetList.add(dataSet);
                }
            }
        } catch (Exception e) {
            //ignore;
        }

        return dataSetList;
    }
}
