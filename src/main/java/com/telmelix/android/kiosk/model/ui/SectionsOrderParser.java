/*
 * Turns a JSON string of section orders into two ordered lists of section names, one for category
 * screens and one for product screens. parse reads the "category" and "product" arrays through
 * parseJsonArrayIntoList, then addMissingOrders appends each default name not already present.
 * Names from the input therefore come first, and the defaults follow in their own order. The two
 * enums map these names back to constants, giving NONE for any name they do not know.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionsOrderParser {

    /**
     * Result holder that only parse can build; the instance initializer creates both lists, so
     * they exist even when parsing fails.
     */
    public static class SectionsOrder {

        public ArrayList<String> ordersCategory;
        public ArrayList<String> ordersProduct;

        {
            ordersCategory = new ArrayList<>();
            ordersProduct = new ArrayList<>();
        }

        private SectionsOrder() {
        }
    }

    public enum SECTION_ORDER_CATEGORY {

        PRODUCTS("products"),
        CATEGORIES("categories"),
        NONE("none");

        public String name;

        SECTION_ORDER_CATEGORY(String name) {
            this.name = name;
        }

        /**
         * Linear search by the wire name; an unknown or null name gives NONE instead of an
         * exception, so "videos" yields NONE here.
         */
        public static SECTION_ORDER_CATEGORY getByName(String name) {
            for (SECTION_ORDER_CATEGORY orderCategory : SECTION_ORDER_CATEGORY.values()) {
                if (orderCategory.name.equals(name)) {
                    return orderCategory;
                }
            }
            return NONE;
        }
    }

    public enum SECTION_ORDER_PRODUCT {

        VIDEOS("videos"),
        FORMS("forms"),
        SCRIPTS("scripts"),
        PACKAGES("packages"),
        DESCRIPTION("description"),
        DATA_SETS("datasets"),
        SPECIFICATION("specifications"),
        RESOURCES("resources"),
        IMAGES("images"),
        REFERENCE_PRODUCTS("reference-products"),
        REFERENCE_CATEGORIES("reference-categories"),
        NONE("none");

        public String name;

        SECTION_ORDER_PRODUCT(String name) {
            this.name = name;
        }

        /**
         * Works the same way as the category lookup: "datasets" gives DATA_SETS, while "data_sets"
         * gives NONE.
         */
        public static SECTION_ORDER_PRODUCT getByName(String name) {
            for (SECTION_ORDER_PRODUCT orderProduct : SECTION_ORDER_PRODUCT.values()) {
                if (orderProduct.name.equals(name)) {
                    return orderProduct;
                }
            }
            return NONE;
        }
    }

    private SectionsOrderParser() {
    }

    private static final String[] DEFAULT_CATEGORY_ORDERS = {
            SECTION_ORDER_CATEGORY.PRODUCTS.name,
            SECTION_ORDER_CATEGORY.CATEGORIES.name
    };
    /**
     * Fallback order for product sections, appended after whatever sections the input names.
     */
    private static final String[] DEFAULT_PRODUCT_ORDERS = {
            SECTION_ORDER_PRODUCT.VIDEOS.name,
            SECTION_ORDER_PRODUCT.IMAGES.name,
            SECTION_ORDER_PRODUCT.FORMS.name,
            SECTION_ORDER_PRODUCT.PACKAGES.name,
            SECTION_ORDER_PRODUCT.DESCRIPTION.name,
            SECTION_ORDER_PRODUCT.DATA_SETS.name,
            SECTION_ORDER_PRODUCT.SPECIFICATION.name,
            SECTION_ORDER_PRODUCT.RESOURCES.name,
            SECTION_ORDER_PRODUCT.SCRIPTS.name,
            SECTION_ORDER_PRODUCT.REFERENCE_PRODUCTS.name,
            SECTION_ORDER_PRODUCT.REFERENCE_CATEGORIES.name
    };

    /**
     * Null or empty input skips JSON parsing and returns the defaults alone. If the "category" key
     * is missing, an exception is thrown before "product" is read, so the product list then holds
     * only defaults; malformed JSON is printed and swallowed the same way. Example:
     * {"category":["categories"],"product":["images"]} gives categories then products, and images
     * followed by the other ten defaults in default order.
     */
    public static SectionsOrder parse(String sectionsOrder) {
        SectionsOrder sectionsOrderValue = new SectionsOrder();
        JSONObject jSectionOrder;

        try {
            if (!TextUtils.isEmpty(sectionsOrder)) {
                jSectionOrder = new JSONObject(sectionsOrder);
                // read category orders
                parseJsonArrayIntoList(sectionsOrderValue.ordersCategory, jSectionOrder.getJSONArray("category"));
                // read product orders
                parseJsonArrayIntoList(sectionsOrderValue.ordersProduct, jSectionOrder.getJSONArray("product"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //  update the default values either the values are empty or not
        addMissingOrders(sectionsOrderValue.ordersCategory, DEFAULT_CATEGORY_ORDERS);
        addMissingOrders(sectionsOrderValue.ordersProduct, DEFAULT_PRODUCT_ORDERS);

        return sectionsOrderValue;
    }

    private static void addMissingOrders(ArrayList<String> ordersCategory, String[] defaultCategoryOrders) {
        if (defaultCategoryOrders == null && defaultCategoryOrders.length < 1) return;

        // Appends each non-empty default that is not yet in the list, so defaults are never added
        // twice; duplicates already in the input are kept.
        for (String orderItem : defaultCategoryOrders) {
            if (!TextUtils.isEmpty(orderItem) && !ordersCategory.contains(orderItem)) {
                ordersCategory.add(orderItem);
            }
        }
    }

    /**
     * Copies each entry as text through optString, so a number such as 5 becomes "5"; empty
     * strings are dropped, and the input order is kept.
     */
    private static void parseJsonArrayIntoList(ArrayList<String> list, JSONArray jsonArray) {
        if (list == null || jsonArray == null) {
            return;
        }
        String itemValue;
        int i = 0;
        int total = jsonArray.length();

        while (i < total) {
            itemValue = jsonArray.optString(i);
            if (!TextUtils.isEmpty(itemValue)) {
                list.add(itemValue);
            }
            i++;
        }
    }

    /**
     * Debug dump to standard output; a null argument prints nothing.
     */
    public static void printSectionsOrder(SectionsOrder orderDatum) {

        if (orderDatum == null) return;

        System.out.println(orderDatum.ordersCategory);
        System.out.println(orderDatum.ordersProduct);
    }
}
