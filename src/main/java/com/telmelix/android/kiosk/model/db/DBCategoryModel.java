/*
 * Describes one category page: its place in the tree through parent_category_id and rank, its
 * title and description, a headings string, two sets of logo fields (uri, extension, four edge
 * colours and metadata) and JSON strings for the background, favicon and floating-button logo. It
 * extends BasePageModel, hands those three JSON strings to it through the getJson overrides, and
 * reuses the inherited id, catalog_id, base_id, catalog_language_id and theme. Headings are parsed
 * once on demand and then cached. For the catalog's root category, the title and description
 * overloads that take a DBCatalogModel return the catalog's own text.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

public class DBCategoryModel extends BasePageModel implements ExpandableGridModel {
    private static final String LOG_CLASS = "DBCategoryModel";

    public int parent_category_id;
    /**
     * Kept private so reads go through getTitle, whose catalog overload can swap in the catalog
     * title for the root category.
     */
    private String title = "";
    private String item_description = "";
    public String hash_id = "";
    public int rank;

    /**
     * Raw headings text; getHeading parses it into categoryHeadings on its first call.
     */
    public String headings = "";
    public String video_link = "";

    public String logo_uri = "";
    public String logo_ext = "";
    public String color_logo_left = "";
    public String color_logo_right = "";
    public String color_logo_top = "";
    public String color_logo_bottom = "";
    public String logo_metadata = "";

    /**
     * Second logo set. clone copies it and print logs it, but logo() does not use it and builds
     * only from the logo_* fields.
     */
    public String default_logo_uri = "";
    public String default_logo_ext = "";
    public String color_default_logo_left = "";
    public String color_default_logo_right = "";
    public String color_default_logo_top = "";
    public String color_default_logo_bottom = "";
    public String default_logo_metadata = "";
    public String hq_image_sync = "";
    public String updated_at = "";
    public String config = "";
    public boolean is_searchable = true;

    public String category_background = "";
    public String category_favicon = "";
    public String category_floating_button_logo = "";

    /**
     * Parse cache for headings. clone does not copy it, so a clone parses again on its first
     * getHeading call, and it is not refreshed if headings is reassigned after parsing.
     */
    private HeadingUtils.CategoryHeadings categoryHeadings;

    //@formatter:off

    public String getHeading(HeadingUtils.HeadingCategory category) {
        // An empty or null headings string returns an empty string at once and leaves the cache
        // unset, so nothing is parsed.
        if (TextUtils.isEmpty(headings)) return "";
        if (categoryHeadings == null) categoryHeadings = HeadingUtils.CategoryHeadings.parse(headings);
        return categoryHeadings.getHeadings(category);
    }

    @Override
    public boolean hasLogo() {
        // Only logo_uri is checked; the other logo fields may still be empty when this returns
        // true.
        return !StringUtils.isEmptyString(logo_uri);
    }

    @Override
    public DBImageModel logo() {
        // A new DBImageModel is built on every call from the logo_* fields and this category's
        // catalog_id, so changes to the returned object never reach this category.
        DBImageModel dbImageModel = new DBImageModel();

        dbImageModel.catalog_id = this.catalog_id;
        dbImageModel.uri = this.logo_uri;
        dbImageModel.ext = this.logo_ext;
        dbImageModel.color_left = this.color_logo_left;
        dbImageModel.color_right = this.color_logo_right;
        dbImageModel.color_top = this.color_logo_top;
        dbImageModel.color_bottom = this.color_logo_bottom;
        dbImageModel.metadata = this.logo_metadata;

        return dbImageModel;
    }

    @Override
    protected String getJsonBackground() {
        return category_background;
    }

    @Override
    protected String getJsonFavicon() {
        return category_favicon;
    }

    @Override
    protected String getJsonFloatingButtonLogo() {
        return category_floating_button_logo;
    }

    @Override
    public DBCategoryModel clone() {
        // Copies every field, including the inherited id, catalog_id, base_id, catalog_language_id
        // and theme, but leaves the headings cache empty. Strings are shared, which does no harm
        // because they are immutable; a new field must be added both here and in print.
        DBCategoryModel target = new DBCategoryModel();

        target.id = this.id;
        target.catalog_id = this.catalog_id;
        target.base_id = this.base_id;
        target.catalog_language_id = this.catalog_language_id;
        target.parent_category_id = this.parent_category_id;
        target.title = this.title;
        target.item_description = this.item_description;
        target.hash_id = this.hash_id;
        target.rank = this.rank;
        target.theme = this.theme;

        target.headings = this.headings;
        target.video_link = this.video_link;
        target.logo_uri = this.logo_uri;
        target.logo_ext = this.logo_ext;
        target.color_logo_left = this.color_logo_left;
        target.color_logo_right = this.color_logo_right;
        target.color_logo_top = this.color_logo_top;
        target.color_logo_bottom = this.color_logo_bottom;
        target.logo_metadata = this.logo_metadata;

        target.default_logo_uri = this.default_logo_uri;
        target.default_logo_ext = this.default_logo_ext;
        target.color_default_logo_left = this.color_default_logo_left;
        target.color_default_logo_right = this.color_default_logo_right;
        target.color_default_logo_top = this.color_default_logo_top;
        target.color_default_logo_bottom = this.color_default_logo_bottom;
        target.default_logo_metadata = this.default_logo_metadata;
        target.updated_at = this.updated_at;
        target.hq_image_sync = this.hq_image_sync;
        target.is_searchable = this.is_searchable;

        target.category_background = this.category_background;
        target.category_favicon = this.category_favicon;
        target.category_floating_button_logo = this.category_floating_button_logo;

        target.config = this.config;

        return target;
    }

    public void print(String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, catalog_id);
        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("base_id", base_id);
        utils.print("catalog_language_id", catalog_language_id);
        utils.print("parent_category_id", parent_category_id);
        utils.print("title", title);
        utils.print("item_description", item_description);
        utils.print("hash_id", hash_id);
        utils.print("rank", rank);
        utils.print("theme", theme);

        utils.print("headings", headings);
        utils.print("video_link", video_link);
        utils.print("logo_uri", logo_uri);
        utils.print("logo_ext", logo_ext);
        utils.print("color_logo_left", color_logo_left);
        utils.print("color_logo_right", color_logo_right);
        utils.print("color_logo_top", color_logo_top);
        utils.print("color_logo_bottom", color_logo_bottom);
        utils.print("logo_metadata", logo_metadata);

        utils.print("default_logo_uri", default_logo_uri);
        utils.print("default_logo_ext", default_logo_ext);
        utils.print("color_default_logo_left", color_default_logo_left);
        utils.print("color_default_logo_right", color_default_logo_right);
        utils.print("color_default_logo_top", color_default_logo_top);
        utils.print("color_default_logo_bottom", color_default_logo_bottom);
        utils.print("default_logo_metadata", default_logo_metadata);
        utils.print("hq_image_sync", hq_image_sync);
        utils.print("updated_at", updated_at);
        utils.print("is_searchable", is_searchable);

        utils.print("category_background", category_background);
        utils.print("category_favicon", category_favicon);
        utils.print("category_floating_button_logo", category_floating_button_logo);

        utils.print("config", config);
    }

    //@formatter:on

    public String getTitle() {
        return title;
    }

    public String getTitle(DBCatalogModel catalog) {
        // The catalog's root category (id equal to catalog.root_category_id) shows the catalog
        // title instead. For example, with root_category_id 5, category 5 gets catalog.title and
        // category 7 gets its own title.
        if (id == catalog.root_category_id) return catalog.title;
        return title;
    }

    public String getDescription() {
        return item_description;
    }

    public String getDescription(DBCatalogModel catalog) {
        // Applies the same root-category rule as getTitle(catalog), this time to the description.
        if (id == catalog.root_category_id) return catalog.item_description;
        return item_description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String item_description) {
        this.item_description = item_description;
    }
}
