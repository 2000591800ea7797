/*
 * Holds one cloud file record and parses its metadata JSON on demand into a MetadataInfo. A
 * MetadataInfo has a top-level file name plus optional json and zip FileInfo entries, each with a
 * file, a byte count and a sha256. getMetadataInfo is the only entry point, since both nested
 * parse methods are private. clone copies the stored fields but not the parsed result.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import org.json.JSONObject;

public class DBCloudFileModel {
    private static final String LOG_CLASS = "DBCloudFileModel";

    public int catalog_id;
    public String hash_id = "";
    public String status = "";
    public int id;
    public String uri = "";
    public String ext = "";
    public long byte_count;
    public String metadata = "";
    public String trigger_from = "";

    /**
     * Cache for getMetadataInfo. When parsing yields null the cache stays null, so each later call
     * parses metadata again.
     */
    private MetadataInfo metadataInfo;

    //@formatter:off
    public MetadataInfo getMetadataInfo() {
        if (metadataInfo == null) {
            metadataInfo = MetadataInfo.parse(metadata);
        }
        return metadataInfo;
    }

    public static class MetadataInfo {
        public String file;
        public FileInfo json;
        public FileInfo zip;

        private MetadataInfo() {
        }

        private static MetadataInfo parse(String _metadata) {
            // Empty or null metadata, or text that JSONReader cannot turn into an object, gives
            // null rather than an empty MetadataInfo, so callers must check for null.
            if (!TextUtils.isEmpty(_metadata)) {
                JSONObject jsonObject = JSONReader.getJSONObject(_metadata);
                if (jsonObject != null) {
                    MetadataInfo metadataInfo = new MetadataInfo();
                    metadataInfo.file = JSONReader.getString(jsonObject, "file");
                    // json and zip are each null when their key is missing, while file is read
                    // from the top-level object.
                    metadataInfo.json = FileInfo.parse(jsonObject, "json");
                    metadataInfo.zip = FileInfo.parse(jsonObject, "zip");
                    return metadataInfo;
                }
            }

            return null;
        }
    }

    public static class FileInfo {
        public String file;
        public long byte_count;
        public String sha256;

        private FileInfo() {
        }

        private static FileInfo parse(JSONObject jsonObject, String _key) {
            // Returns null when the key is absent, so a MetadataInfo may hold one, both or neither
            // of json and zip.
            JSONObject o = JSONReader.getJSONObject(jsonObject, _key);
            if (o != null) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.file = JSONReader.getString(o, "file");
                // The size comes from the key "byte" and is read with getInt, so it is limited to
                // the int range even though the field is a long.
                fileInfo.byte_count = JSONReader.getInt(o, "byte");
                fileInfo.sha256 = JSONReader.getString(o, "sha256");
                return fileInfo;
            }

            return null;
        }
    }

    @Override
    public DBCloudFileModel clone() {
        // metadataInfo is not copied, so the clone parses metadata again on its own first
        // getMetadataInfo call.
        DBCloudFileModel target = new DBCloudFileModel();

        target.catalog_id = this.catalog_id;
        target.hash_id = this.hash_id;
        target.status = this.status;
        target.id = this.id;
        target.uri = this.uri;
        target.ext = this.ext;
        target.byte_count = this.byte_count;
        target.metadata = this.metadata;
        target.trigger_from = this.trigger_from;

        return target;
    }

    public void print(String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, catalog_id);
        utils.print("catalog_id", catalog_id);
        utils.print("hash_id", hash_id);
        utils.print("status", status);
        utils.print("id", id);
        utils.print("uri", uri);
        utils.print("ext", ext);
        utils.print("byte_count", byte_count);
        utils.print("metadata", metadata);
        utils.print("trigger_from", trigger_from);
    }
    //@formatter:on
}
