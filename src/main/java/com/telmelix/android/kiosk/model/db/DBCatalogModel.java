/*
 * Holds one catalog record as flat public fields, most of them strings that start out empty, and
 * moves it between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. Several string fields carry encoded settings
 * (headings, image_configs, theme, config, resource_button). Getters parse each one the first time
 * it is asked for and cache the result in a private field. Those caches are not parcelled or
 * copied by clone, so a parcelled or cloned instance parses again when needed. logo() and banner()
 * repackage the flat logo and banner column groups into DBImageModel objects, and print logs every
 * field through ModelUtils.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ConfigParser;
import com.telmelix.android.kiosk.model.ui.ConfigSearchPosition;

/**
 * The string fields start as "" so a freshly built instance has no null strings, but they are
 * public and a Parcel can hand back null, so callers reading them directly should not assume
 * non-null.
 */
public class DBCatalogModel implements Parcelable {
    /**
     * Kept separate from catalog_id: key() and logging use catalog_id, while
     * DBCatalogVendorModel.getDefaultCatalogVendor(DBCatalogModel) passes this id.
     */
    public int id;
    public String updated_at = "";
    public int catalog_id;
    public boolean is_account_for_demo;
    public String hash_id = "";
    public String uid = "";
    public String published_at = "";
    public boolean is_enterprise = false;
    public String title = "";
    public String item_description = "";
    public int root_category_id;
    public String theme = "";
    public String calling_hours = "";
    public String phone = "";
    public String email = "";
    public String social_facebook = "";
    public String social_twitter = "";
    public String social_google_plus = "";
    public String social_linkedin = "";
    public String social_youtube = "";
    public String social_pinterest = "";
    public String social_instagram = "";
    public String social_tumblr = "";
    public String social_digg = "";
    public String migration_app_id = "";
    /**
     * Raw encoded headings, parsed once by getHeading into catalogHeadings.
     */
    public String headings = "";
    public String logo_uri = "";
    public String logo_ext = "";
    public String color_logo_left = "";
    public String color_logo_right = "";
    public String color_logo_top = "";
    public String color_logo_bottom = "";
    public String logo_metadata = "";
    public String banner_uri = "";
    public String banner_ext = "";
    public String color_banner_left = "";
    public String color_banner_right = "";
    public String color_banner_top = "";
    public String color_banner_bottom = "";
    public String banner_metadata = "";
    public String shared_by_user_name = "";
    public String shared_by_user_mobile = "";
    public String shared_by_user_email = "";
    public String default_logo_uri = "";
    public String default_logo_ext = "";
    public String color_default_logo_left = "";
    public String color_default_logo_right = "";
    public String color_default_logo_top = "";
    public String color_default_logo_bottom = "";
    public String default_logo_metadata = "";
    /**
     * The only long field, so it is written with writeLong and read with readLong; it is not a
     * string like sync_started_at.
     */
    public long last_synced_at;
    public String sync_started_at = "";
    public String catalog_status = "";
    public String sections_order = "";
    public String specification_configs = "";
    public String package_configs = "";
    /**
     * Raw source for getImageConfig, which the search-icon getters read.
     */
    public String image_configs = "";
    public String map_configs = "";
    public String language_code = "";
    public String country_code = "";
    public String kiosk_screensaver_text = "";
    public String resource_button = "";
    public String order_business_note = "";
    public String web = "";
    /**
     * Raw source for getConfig; the local variable named config in the search-icon getters is a
     * different value of another type.
     */
    public String config = "";
    public int map_qr_bg_catalog_file_id;
    public int font_regular_catalog_file_id;
    public int font_bold_catalog_file_id;
    public int font_italic_catalog_file_id;
    public int font_bold_italic_catalog_file_id;

    /**
     * Cache for getTheme. It is filled on the first call and kept for the life of the object, so
     * reassigning theme afterwards does not change what getTheme returns.
     */
    private ColorTheme mTheme;

    /**
     * Cache for getHeading, filled only when headings is non-empty at the first call.
     */
    private HeadingUtils.CatalogHeadings catalogHeadings;
    /**
     * Cache for getImageConfig; it stays null whenever parsing yields null.
     */
    private ConfigParser.ImageConfig imageConfig;
    /**
     * Cache for getConfig, parsed from the config string.
     */
    private CatalogConfig catalogConfig;
    private static final String LOG_CLASS = "DBCatalogModel";

    /**
     * Cache for getButtonData, built from resource_button on first use.
     */
    private ResourceButtonData buttonData;
    /**
     * Leaves every field at its initializer: strings "", numbers 0, booleans false, caches null.
     */
    public DBCatalogModel() {

    }
    /**
     * Rebuilds an instance in the same field order that writeToParcel uses; any field added,
     * removed or moved must change in both places, or later reads pick up the wrong values.
     * Booleans arrive as a byte, and any non-zero byte counts as true. The parse caches are not
     * restored here, so they refill lazily.
     */
    protected DBCatalogModel(Parcel in) {
        id = in.readInt();
        updated_at = in.readString();
        catalog_id = in.readInt();
        is_account_for_demo = in.readByte() != 0;
        hash_id = in.readString();
        uid = in.readString();
        published_at = in.readString();
        is_enterprise = in.readByte() != 0;
        title = in.readString();
        item_description = in.readString();
        root_category_id = in.readInt();
        theme = in.readString();
        calling_hours = in.readString();
        phone = in.readString();
        email = in.readString();
        social_facebook = in.readString();
        social_twitter = in.readString();
        social_google_plus = in.readString();
        social_linkedin = in.readString();
        social_youtube = in.readString();
        social_pinterest = in.readString();
        social_instagram = in.readString();
        social_tumblr = in.readString();
        social_digg = in.readString();
        migration_app_id = in.readString();
        headings = in.readString();
        logo_uri = in.readString();
        logo_ext = in.readString();
        color_logo_left = in.readString();
        color_logo_right = in.readString();
        color_logo_top = in.readString();
        color_logo_bottom = in.readString();
        logo_metadata = in.readString();
        banner_uri = in.readString();
        banner_ext = in.readString();
        color_banner_left = in.readString();
        color_banner_right = in.readString();
        color_banner_top = in.readString();
        color_banner_bottom = in.readString();
        banner_metadata = in.readString();
        shared_by_user_name = in.readString();
        shared_by_user_mobile = in.readString();
        shared_by_user_email = in.readString();
        default_logo_uri = in.readString();
        default_logo_ext = in.readString();
        color_default_logo_left = in.readString();
        color_default_logo_right = in.readString();
        color_default_logo_top = in.readString();
        color_default_logo_bottom = in.readString();
        default_logo_metadata = in.readString();
        last_synced_at = in.readLong();
        sync_started_at = in.readString();
        catalog_status = in.readString();
        sections_order = in.readString();
        specification_configs = in.readString();
        package_configs = in.readString();
        image_configs = in.readString();
        map_configs = in.readString();
        language_code = in.readString();
        country_code = in.readString();
        kiosk_screensaver_text = in.readString();
        resource_button = in.readString();
        order_business_note = in.readString();
        web = in.readString();
        config = in.readString();
        map_qr_bg_catalog_file_id = in.readInt();
        font_regular_catalog_file_id = in.readInt();
        font_bold_catalog_file_id = in.readInt();
        font_italic_catalog_file_id = in.readInt();
        font_bold_italic_catalog_file_id = in.readInt();
    }

    /**
     * The Parcelable machinery needs this static field to recreate instances; createFromParcel
     * hands off to the Parcel constructor.
     */
    public static final Creator<DBCatalogModel> CREATOR = new Creator<DBCatalogModel>() {
        @Override
        public DBCatalogModel createFromParcel(Parcel in) {
            return new DBCatalogModel(in);
        }

        @Override
        public DBCatalogModel[] newArray(int size) {
            return new DBCatalogModel[size];
        }
    };

    /**
     * Turns the numeric catalog_id into its decimal string, for example catalog_id 42 gives "42".
     */
    public String key() {
        return catalog_id + "";
    }

    /**
     * Uses StringUtils.isEmptyJSONString, a different check from the isEmptyString used by hasLogo
     * and hasBanner.
     */
    public boolean isPublished() {
        return !StringUtils.isEmptyJSONString(published_at);
    }

    public boolean hasLogo() {
        return !StringUtils.isEmptyString(logo_uri);
    }

    public boolean hasBanner() {
        return !StringUtils.isEmptyString(banner_uri);
    }

    /**
     * Returns "" for a null or empty headings string without parsing anything. Otherwise it parses
     * headings once, keeps the parsed object, and answers every later base from it.
     */
    public String getHeading(HeadingUtils.HeadingBase base) {
        if (TextUtils.isEmpty(headings)) {
            return "";
        }

        if (catalogHeadings == null) {
            catalogHeadings = HeadingUtils.CatalogHeadings.parse(headings);
        }

        return catalogHeadings.getHeadings(base);
    }

    /**
     * Builds a new DBImageModel on every call from the logo_* fields, tagged with this catalog_id.
     * The default_logo_* group is not used here.
     */
    public DBImageModel logo() {
        DBImageModel image = new DBImageModel();
        image.catalog_id = catalog_id;
        image.uri = logo_uri;
        image.ext = logo_ext;
        image.color_left = color_logo_left;
        image.color_right = color_logo_right;
        image.color_top = color_logo_top;
        image.color_bottom = color_logo_bottom;
        image.metadata = logo_metadata;
        return image;
    }

    /**
     * Same as logo() but draws on the banner_* field group; each call returns a new object.
     */
    public DBImageModel banner() {
        DBImageModel image = new DBImageModel();
        image.catalog_id = catalog_id;
        image.uri = banner_uri;
        image.ext = banner_ext;
        image.color_left = color_banner_left;
        image.color_right = color_banner_right;
        image.color_top = color_banner_top;
        image.color_bottom = color_banner_bottom;
        image.metadata = banner_metadata;
        return image;
    }

    /**
     * Copies each persisted field by hand instead of calling super.clone, so the class needs no
     * Cloneable. Strings are shared by reference, which is harmless since they are immutable. The
     * parse caches and buttonData are left null, so the copy parses its own values on first use.
     */
    @Override
    public DBCatalogModel clone() {
        DBCatalogModel model = new DBCatalogModel();
        model.id = id;
        model.updated_at = updated_at;
        model.catalog_id = catalog_id;
        model.is_account_for_demo = is_account_for_demo;
        model.hash_id = hash_id;
        model.uid = uid;
        model.published_at = published_at;
        model.is_enterprise = is_enterprise;
        model.title = title;
        model.item_description = item_description;
        model.root_category_id = root_category_id;
        model.theme = theme;
        model.calling_hours = calling_hours;
        model.phone = phone;
        model.email = email;
        model.social_facebook = social_facebook;
        model.social_twitter = social_twitter;
        model.social_google_plus = social_google_plus;
        model.social_linkedin = social_linkedin;
        model.social_youtube = social_youtube;
        model.social_pinterest = social_pinterest;
        model.social_instagram = social_instagram;
        model.social_tumblr = social_tumblr;
        model.social_digg = social_digg;
        model.migration_app_id = migration_app_id;
        model.headings = headings;
        model.logo_uri = logo_uri;
        model.logo_ext = logo_ext;
        model.color_logo_left = color_logo_left;
        model.color_logo_right = color_logo_right;
        model.color_logo_top = color_logo_top;
        model.color_logo_bottom = color_logo_bottom;
        model.logo_metadata = logo_metadata;
        model.banner_uri = banner_uri;
        model.banner_ext = banner_ext;
        model.color_banner_left = color_banner_left;
        model.color_banner_right = color_banner_right;
        model.color_banner_top = color_banner_top;
        model.color_banner_bottom = color_banner_bottom;
        model.banner_metadata = banner_metadata;
        model.shared_by_user_name = shared_by_user_name;
        model.shared_by_user_mobile = shared_by_user_mobile;
        model.shared_by_user_email = shared_by_user_email;
        model.default_logo_uri = default_logo_uri;
        model.default_logo_ext = default_logo_ext;
        model.color_default_logo_left = color_default_logo_left;
        model.color_default_logo_right = color_default_logo_right;
        model.color_default_logo_top = color_default_logo_top;
        model.color_default_logo_bottom = color_default_logo_bottom;
        model.default_logo_metadata = default_logo_metadata;
        model.last_synced_at = last_synced_at;
        model.sync_started_at = sync_started_at;
        model.catalog_status = catalog_status;
        model.sections_order = sections_order;
        model.specification_configs = specification_configs;
        model.package_configs = package_configs;
        model.image_configs = image_configs;
        model.map_configs = map_configs;
        model.language_code = language_code;
        model.country_code = country_code;
        model.kiosk_screensaver_text = kiosk_screensaver_text;
        model.resource_button = resource_button;
        model.order_business_note = order_business_note;
        model.web = web;
        model.config = config;
        model.map_qr_bg_catalog_file_id = map_qr_bg_catalog_file_id;
        model.font_regular_catalog_file_id = font_regular_catalog_file_id;
        model.font_bold_catalog_file_id = font_bold_catalog_file_id;
        model.font_italic_catalog_file_id = font_italic_catalog_file_id;
        model.font_bold_italic_catalog_file_id = font_bold_italic_catalog_file_id;
        return model;
    }

    /**
     * Logs every persisted field under the given tag and header, with catalog_id given to
     * ModelUtils as the record identifier; the caches are not logged.
     */
    public void print(String tag, String header) {
        ModelUtils mu = new ModelUtils(tag, header, LOG_CLASS, catalog_id);
        mu.print("id", id);
        mu.print("updated_at", updated_at);
        mu.print("catalog_id", catalog_id);
        mu.print("is_account_for_demo", is_account_for_demo);
        mu.print("hash_id", hash_id);
        mu.print("uid", uid);
        mu.print("published_at", published_at);
        mu.print("is_enterprise", is_enterprise);
        mu.print("title", title);
        mu.print("item_description", item_description);
        mu.print("root_category_id", root_category_id);
        mu.print("theme", theme);
        mu.print("calling_hours", calling_hours);
        mu.print("phone", phone);
        mu.print("email", email);
        mu.print("social_facebook", social_facebook);
        mu.print("social_twitter", social_twitter);
        mu.print("social_google_plus", social_google_plus);
        mu.print("social_linkedin", social_linkedin);
        mu.print("social_youtube", social_youtube);
        mu.print("social_pinterest", social_pinterest);
        mu.print("social_instagram", social_instagram);
        mu.print("social_tumblr", social_tumblr);
        mu.print("social_digg", social_digg);
        mu.print("migration_app_id", migration_app_id);
        mu.print("headings", headings);
        mu.print("logo_uri", logo_uri);
        mu.print("logo_ext", logo_ext);
        mu.print("color_logo_left", color_logo_left);
        mu.print("color_logo_right", color_logo_right);
        mu.print("color_logo_top", color_logo_top);
        mu.print("color_logo_bottom", color_logo_bottom);
        mu.print("logo_metadata", logo_metadata);
        mu.print("banner_uri", banner_uri);
        mu.print("banner_ext", banner_ext);
        mu.print("color_banner_left", color_banner_left);
        mu.print("color_banner_right", color_banner_right);
        mu.print("color_banner_top", color_banner_top);
        mu.print("color_banner_bottom", color_banner_bottom);
        mu.print("banner_metadata", banner_metadata);
        mu.print("shared_by_user_name", shared_by_user_name);
        mu.print("shared_by_user_mobile", shared_by_user_mobile);
        mu.print("shared_by_user_email", shared_by_user_email);
        mu.print("default_logo_uri", default_logo_uri);
        mu.print("default_logo_ext", default_logo_ext);
        mu.print("color_default_logo_left", color_default_logo_left);
        mu.print("color_default_logo_right", color_default_logo_right);
        mu.print("color_default_logo_top", color_default_logo_top);
        mu.print("color_default_logo_bottom", color_default_logo_bottom);
        mu.print("default_logo_metadata", default_logo_metadata);
        mu.print("last_synced_at", last_synced_at);
        mu.print("sync_started_at", sync_started_at);
        mu.print("catalog_status", catalog_status);
        mu.print("sections_order", sections_order);
        mu.print("specification_configs", specification_configs);
        mu.print("package_configs", package_configs);
        mu.print("image_configs", image_configs);
        mu.print("map_configs", map_configs);
        mu.print("language_code", language_code);
        mu.print("country_code", country_code);
        mu.print("kiosk_screensaver_text", kiosk_screensaver_text);
        mu.print("resource_button", resource_button);
        mu.print("order_business_note", order_business_note);
        mu.print("web", web);
        mu.print("config", config);
        mu.print("map_qr_bg_catalog_file_id", map_qr_bg_catalog_file_id);
        mu.print("font_regular_catalog_file_id", font_regular_catalog_file_id);
        mu.print("font_bold_catalog_file_id", font_bold_catalog_file_id);
        mu.print("font_italic_catalog_file_id", font_italic_catalog_file_id);
        mu.print("font_bold_italic_catalog_file_id", font_bold_italic_catalog_file_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(updated_at);
        dest.writeInt(catalog_id);
        dest.writeByte((byte) (is_account_for_demo ? 1 : 0));
        dest.writeString(hash_id);
        dest.writeString(uid);
        dest.writeString(published_at);
        dest.writeByte((byte) (is_enterprise ? 1 : 0));
        dest.writeString(title);
        dest.writeString(item_description);
        dest.writeInt(root_category_id);
        dest.writeString(theme);
        dest.writeString(calling_hours);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(social_facebook);
        dest.writeString(social_twitter);
        dest.writeString(social_google_plus);
        dest.writeString(social_linkedin);
        dest.writeString(social_youtube);
        dest.writeString(social_pinterest);
        dest.writeString(social_instagram);
        dest.writeString(social_tumblr);
        dest.writeString(social_digg);
        dest.writeString(migration_app_id);
        dest.writeString(headings);
        dest.writeString(logo_uri);
        dest.writeString(logo_ext);
        dest.writeString(color_logo_left);
        dest.writeString(color_logo_right);
        dest.writeString(color_logo_top);
        dest.writeString(color_logo_bottom);
        dest.writeString(logo_metadata);
        dest.writeString(banner_uri);
        dest.writeString(banner_ext);
        dest.writeString(color_banner_left);
        dest.writeString(color_banner_right);
        dest.writeString(color_banner_top);
        dest.writeString(color_banner_bottom);
        dest.writeString(banner_metadata);
        dest.writeString(shared_by_user_name);
        dest.writeString(shared_by_user_mobile);
        dest.writeString(shared_by_user_email);
        dest.writeString(default_logo_uri);
        dest.writeString(default_logo_ext);
        dest.writeString(color_default_logo_left);
        dest.writeString(color_default_logo_right);
        dest.writeString(color_default_logo_top);
        dest.writeString(color_default_logo_bottom);
        dest.writeString(default_logo_metadata);
        dest.writeLong(last_synced_at);
        dest.writeString(sync_started_at);
        dest.writeString(catalog_status);
        dest.writeString(sections_order);
        dest.writeString(specification_configs);
        dest.writeString(package_configs);
        dest.writeString(image_configs);
        dest.writeString(map_configs);
        dest.writeString(language_code);
        dest.writeString(country_code);
        dest.writeString(kiosk_screensaver_text);
        dest.writeString(resource_button);
        dest.writeString(order_business_note);
        dest.writeString(web);
        dest.writeString(config);
        dest.writeInt(map_qr_bg_catalog_file_id);
        dest.writeInt(font_regular_catalog_file_id);
        dest.writeInt(font_bold_catalog_file_id);
        dest.writeInt(font_italic_catalog_file_id);
        dest.writeInt(font_bold_italic_catalog_file_id);
    }

    /**
     * Builds ResourceButtonData from resource_button on the first call and returns that same
     * object afterwards.
     */
    public ResourceButtonData getButtonData() {
        if (buttonData == null) {
            buttonData = new ResourceButtonData(resource_button);
        }
        return buttonData;
    }


    /**
     * Parses image_configs on first use. If the parser returns null, the field stays null, so each
     * later call tries parsing again and the public getters below fall back to their defaults.
     */
    private ConfigParser.ImageConfig getImageConfig() {
        if (imageConfig == null) {
            imageConfig = ConfigParser.parseImageConfig(image_configs);
        }
        return imageConfig;
    }

    /**
     * Without a parsed image config the size falls back to 64; otherwise the parsed
     * search_icon_size is returned as is.
     */
    public int getSearchIconSize() {
        ConfigParser.ImageConfig config = getImageConfig();
        if (config == null) {
            return 64;
        }
        return config.search_icon_size;
    }

    /**
     * The icon counts as visible by default when no image config can be parsed.
     */
    public boolean isVisibleSearchIcon() {
        ConfigParser.ImageConfig config = getImageConfig();
        if (config == null) {
            return true;
        }
        return config.showSearchIcon;
    }

    /**
     * Falls back to RIGHT_CENTER when no image config can be parsed.
     */
    public ConfigSearchPosition getSearchPosition() {
        ConfigParser.ImageConfig config = getImageConfig();
        if (config == null) {
            return ConfigSearchPosition.RIGHT_CENTER;
        }
        return config.searchPosition;
    }

    /**
     * Parses theme once and caches the ColorTheme; a null parse result is not kept, so the next
     * call parses again.
     */
    public ColorTheme getTheme() {
        if (mTheme == null){
            mTheme = ColorTheme.parse(theme);
        }
        return mTheme;
    }

    /**
     * Parses the config string once with CatalogConfig.parse and reuses the result; a null result
     * leads to a new parse on the next call.
     */
    public CatalogConfig getConfig() {
        if (catalogConfig == null) {
            catalogConfig = CatalogConfig.parse(config);
        }

        return catalogConfig;
    }
}
