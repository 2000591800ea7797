/*
 * Holds one stored file row (owner, uri, extension, type text, checksum, size, rank, slug, and
 * JSON strings for metadata, properties and config) and decodes parts of it on demand. getMetaData
 * and getProperties parse their JSON string on the first call and cache the result, while getType
 * maps the type text to the Type enum. Properties nests an Input block read from the "input" key.
 * print returns its ModelUtils so the caller can log more lines under the same header.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import org.json.JSONObject;

public class DBFileModel {

    public int id;
    public int catalog_id;
    public int owner_id;
    public String uri = "";
    public String ext = "";
    public String type = "";
    public String checksum_sha256 = "";
    public int _byte;
    public int rank;
    public String metadata = "";
    public String slug = "";
    public String properties = "";
    public String config = "";

    /**
     * Public cache filled by getMetaData; if it is set from outside, getMetaData returns that
     * value and does not parse metadata.
     */
    public MetaData mMetadata;
    /**
     * Cache filled by getProperties. clone copies neither cache, so a clone parses both again.
     */
    private Properties mProperties;

    //@formatter:off
    @Override
    public DBFileModel clone() {
        DBFileModel target = new DBFileModel();

        target.id = this.id;
        target.catalog_id = this.catalog_id;
        target.owner_id = this.owner_id;
        target.uri = this.uri;
        target.ext = this.ext;
        target.type = this.type;
        target.checksum_sha256 = this.checksum_sha256;
        target._byte = this._byte;
        target.rank = this.rank;
        target.metadata = this.metadata;
        target.properties = this.properties;
        target.slug = slug;
        target.config = this.config;

        return target;
    }

    /**
     * The class name is passed in rather than fixed, and the ModelUtils is returned so the caller
     * can add more lines to the same log output.
     */
    public ModelUtils print(String className, String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, className, catalog_id);
        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("owner_id", owner_id);
        utils.print("uri", uri);
        utils.print("ext", ext);
        utils.print("type", type);
        utils.print("checksum_sha256", checksum_sha256);
        utils.print("_byte", _byte);
        utils.print("rank", rank);
        utils.print("metadata", metadata);
        utils.print("properties", properties);
        utils.print("slug", slug);
        utils.print("config", config);
        return utils;
    }

    public static class MetaData {

        public String orig_file_name;

        /**
         * Parsing happens at construction, and only orig_file_name is read from the metadata JSON.
         */
        public MetaData(String _metadata) {
            JSONObject jsonObject = JSONReader.getJSONObject(_metadata);
            this.orig_file_name = JSONReader.getString(jsonObject, "orig_file_name");
        }
    }

    public static class Properties {
        public String mimetype;
        public Input input;
        public int width;
        public int height;

        private Properties() {
        }

        /**
         * Builds a Properties object without checking whether the JSON parsed, so each value is
         * whatever JSONReader returns for a missing key or a null object.
         */
        private static Properties parse(String _properties) {
            Properties p = new Properties();
            JSONObject properties = JSONReader.getJSONObject(_properties);
            p.mimetype = JSONReader.getString(properties, "mimetype");
            // The nested "input" object is passed to Input.parse, which reads four strings from it
            // the same way.
            p.input = Input.parse(JSONReader.getJSONObject(properties, "input"));
            p.width = JSONReader.getInt(properties, "width");
            p.height = JSONReader.getInt(properties, "height");
            return p;
        }
    }

    public static class Input {
        public String mimetype;
        public String name;
        public String ext;
        public String extGuess;

        private Input() {
        }

        private static Input parse(JSONObject input) {
            Input i = new Input();
            i.mimetype = JSONReader.getString(input, "mimetype");
            i.name = JSONReader.getString(input, "name");
            i.ext = JSONReader.getString(input, "ext");
            i.extGuess = JSONReader.getString(input, "extGuess");
            return i;
        }
    }

    public MetaData getMetaData() {
        // Parsed once; later changes to metadata are not seen until mMetadata is cleared.
        if (mMetadata == null) {
            mMetadata = new MetaData(metadata);
        }

        return mMetadata;
    }

    /**
     * The type text is matched again on every call; the result is not cached.
     */
    public Type getType() {
        return Type.getByType(type);
    }

    public Properties getProperties() {
        if (mProperties == null) {
            mProperties = Properties.parse(properties);
        }

        return mProperties;
    }

    public enum Type {
        IMAGE("image"),
        ANIMATION("animation"),
        VIDEO("video"),
        AUDIO("audio"),
        FONT("font"),
        THREE_D("3d"),
        DOCUMENT("document"),
        UNKNOWN("unknown");

        public final String type;

        Type(String type) {
            this.type = type;
        }

        public static Type getByType(String type) {
            // The match is case-insensitive against each constant's text, so "Video" gives VIDEO
            // and "3D" gives THREE_D, while null, empty or unknown text gives UNKNOWN.
            Type[] all = Type.values();
            if (!TextUtils.isEmpty(type)) {
                for (Type t : all) {
                    if (type.equalsIgnoreCase(t.type)) {
                        return t;
                    }
                }
            }

            return Type.UNKNOWN;
        }
    }
    //@formatter:on
}
