/*
 * Labels where a search result came from, keyed by source name. Any unmatched value falls back to
 * DEFAULT.
 */
package com.telmelix.android.kiosk.model.ui;

public enum  SearchResultSourceType {
    PRODUCT("product"),
    CATEGORY("category"),
    FACILITY_POINT("facility_point"),
    DEFAULT("");

    public String source;

    SearchResultSourceType(String source) {
        this.source = source;
    }

    /**
     * equals is called on each constant's own key, so a null source is compared rather than
     * dereferenced and ends at DEFAULT. Matching is case-sensitive, so "Product" also returns
     * DEFAULT.
     */
    public static SearchResultSourceType getSourceType(String source) {
        final SearchResultSourceType[] values = SearchResultSourceType.values();
        if (values != null && values.length > 0) {
            for (SearchResultSourceType value : values) {
                if (value.source.equals(source)) {
                    return value;
                }
            }
        }
        return DEFAULT;
    }



}
