/*
 * Parses JSON that carries display headings and answers lookups by fixed keys. Each enum constant
 * names one JSON key. A Headings object reads every key of its section's enum into a map, storing
 * "" for keys absent from the data, and getHeading reads it back, yielding "" for anything
 * missing. CatalogHeadings expects three nested section objects named "catalog", "category" and
 * "product", while CategoryHeadings and ProductHeadings read their keys straight from the
 * top-level object.
 */
package com.telmelix.android.kiosk.misc.util;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadingUtils {

    private HeadingUtils() {
    }

    /**
     * Returns "" rather than null when either argument is null or the key is absent, so callers
     * can display the result directly.
     */
    private static String getHeading(Headings catalog, HeadingBase base) {
        if (catalog == null || base == null) return "";

        String name = base.getName();

        if (catalog.map.containsKey(name)) {
            String value = catalog.map.get(name);
            return value;
        }

        return "";
    }

    /**
     * The names are the keys of the nested section objects that CatalogHeadings looks up.
     */
    private enum HeadingSection {
        CATALOG("catalog"),
        CATEGORY("category"),
        PRODUCT("product");

        private String name;

        HeadingSection(String name) {
            this.name = name;
        }
    }

    public static class Headings {
        private HashMap<String, String> map = new HashMap<>();
        /**
         * A null data object leaves the map empty, so every later lookup through getHeading yields
         * "".
         */
        private Headings(JSONObject data, HeadingSection section) {
            if (data == null || section == null) return;

            switch (section) {
                case CATALOG:
                    fillValues(data, HeadingCatalog.values());
                    break;
                case CATEGORY:
                    fillValues(data, HeadingCategory.values());
                    break;
                case PRODUCT:
                    fillValues(data, HeadingProduct.values());
                    break;
            }
        }

        private void fillValues(JSONObject data, HeadingBase[] values) {

            if (values == null || values.length <= 0) return;

            for (HeadingBase h : values) {
                String name = h.getName();

                // Absent keys are stored as "", so whenever data was given the map holds one entry
                // for each enum constant of the section.
                String value = JSONReader.getString(data, name, "");

                map.put(name, value);
            }
        }
    }

    public static class CatalogHeadings {
        public Headings catalog;
        public Headings category;
        public Headings product;

        private CatalogHeadings() {

        }

        public static CatalogHeadings parse(String content) {

            JSONObject obj = JSONReader.getJSONObject(content);

            CatalogHeadings headings = new CatalogHeadings();
            // Each section is read from its own nested object under the section's name.
            headings.catalog = getHeadings(obj, HeadingSection.CATALOG);
            headings.category = getHeadings(obj, HeadingSection.CATEGORY);
            headings.product = getHeadings(obj, HeadingSection.PRODUCT);

            return headings;
        }

        private static Headings getHeadings(JSONObject data, HeadingSection section) {
            return new Headings(JSONReader.getJSONObject(data, section.name), section);
        }

        /**
         * Dispatches on the enum type of the key to the matching section; a key of any other
         * HeadingBase type gets null, unlike the "" returned for a missing entry.
         */
        public String getHeadings(HeadingBase base) {

            if (base instanceof HeadingCatalog) {
                return getHeading(catalog, base);
            } else if (base instanceof HeadingCategory) {
                return getHeading(category, base);
            } else if (base instanceof HeadingProduct) {
                return getHeading(product, base);
            }

            return null;
        }
    }

    public static class CategoryHeadings {
        private Headings category;

        private CategoryHeadings() {
        }

        /**
         * Reads the category keys from the top-level object itself, not from a nested "category"
         * object as CatalogHeadings does.
         */
        public static CategoryHeadings parse(String content) {
            JSONObject obj = JSONReader.getJSONObject(content);
            CategoryHeadings headings = new CategoryHeadings();
            headings.category = new Headings(obj, HeadingSection.CATEGORY);

            return headings;
        }

        public String getHeadings(HeadingCategory category) {
            return getHeading(this.category, category);
        }
    }

    public static class ProductHeadings {
        private Headings product;

        private ProductHeadings() {
        }

        /**
         * Like CategoryHeadings, reads the product keys from the top level.
         */
        public static ProductHeadings parse(String content) {

            JSONObject obj = JSONReader.getJSONObject(content);

            ProductHeadings headings = new ProductHeadings();

            headings.product = new Headings(obj, HeadingSection.PRODUCT);

            return headings;

        }

        public String getHeadings(HeadingProduct product) {
            return getHeading(this.product, product);
        }
    }

    public interface HeadingBase {
        String getName();
    }

    public enum HeadingProduct implements HeadingBase {
        PACKAGE("package"),
        DESCRIPTION("description"),
        SPECIFICATION("specification"),
        RESOURCE("resource"),
        VIDEO("video"),
        FORM("form"),
        SCRIPT("script"),
        IMAGE("image"),
        MAP("map"),
        /**
         * The constant name differs from its JSON key: CART is looked up as "kiosk_cart".
         */
        CART("kiosk_cart");

        private String name;

        HeadingProduct(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public enum HeadingCatalog implements HeadingBase {
        VIEW_ALL("view_all");

        private String name;

        HeadingCatalog(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public enum HeadingCategory implements HeadingBase {
        CATEGORY("category"),
        PRODUCT("product"),
        VIDEO("video");

        private String name;

        HeadingCategory(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
