/*
 * Holds one video record as public fields and passes it between Android components as a
 * Parcelable; the Parcel constructor and writeToParcel share one fixed field order. The JSON text
 * in config is parsed into a nested ConfigModel on the first getConfigModel call and then cached
 * on the instance. clone copies every field, including state, and print hands each field to
 * ModelUtils under the record's catalog_id. The state field is not written to the parcel, so a
 * copy rebuilt from a Parcel starts at VideoState.DOWNLOAD whatever the sender held.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import org.json.JSONObject;

public class DBVideoModel implements Parcelable {
    private static final String LOG_CLASS = "DBVideoModel";

    public int id;
    public int creator_user_id;
    public int catalog_id;
    public int width;
    public int height;
    public int video_byte;
    public int rank;
    public String created_at = "";
    public String updated_at = "";
    public String published_at = "";
    public String hash_id = "";
    public String uri = "";
    public String ext = "";
    public String config = "";
    public String original_file_name = "";
    public String checksum_sha256 = "";
    public String title = "";
    public String description = "";
    /**
     * New, parcelled and default-built instances all start at DOWNLOAD; only clone carries the
     * current value over.
     */
    public VideoHelper.VideoState state = VideoHelper.VideoState.DOWNLOAD;

    /**
     * Filled by getConfigModel and null until that first call.
     */
    private ConfigModel configModel;

    /**
     * Holds the color string and mute flag read from the video's config JSON through JSONReader.
     */
    public static class ConfigModel {
        public String color;
        public boolean mute;

        public ConfigModel(String config) {
            JSONObject o = JSONReader.getJSONObject(config);
            color = JSONReader.getString(o, "color");
            mute = JSONReader.getBoolean(o, "mute");
        }
    }

    public DBVideoModel() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them (id, three timestamps, hash_id,
     * two ids and so on). Adding, removing or reordering a field on one side but not the other
     * shifts every later read onto the wrong value.
     */
    protected DBVideoModel(Parcel in) {
        id = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        hash_id = in.readString();
        creator_user_id = in.readInt();
        catalog_id = in.readInt();
        uri = in.readString();
        ext = in.readString();
        config = in.readString();
        original_file_name = in.readString();
        checksum_sha256 = in.readString();
        width = in.readInt();
        height = in.readInt();
        video_byte = in.readInt();
        rank = in.readInt();
        title = in.readString();
        description = in.readString();
    }

    public static final Creator<DBVideoModel> CREATOR = new Creator<DBVideoModel>() {
        @Override
        public DBVideoModel createFromParcel(Parcel in) {
            return new DBVideoModel(in);
        }

        @Override
        public DBVideoModel[] newArray(int size) {
            return new DBVideoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(hash_id);
        dest.writeInt(creator_user_id);
        dest.writeInt(catalog_id);
        dest.writeString(uri);
        dest.writeString(ext);
        dest.writeString(config);
        dest.writeString(original_file_name);
        dest.writeString(checksum_sha256);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(video_byte);
        dest.writeInt(rank);
        dest.writeString(title);
        dest.writeString(description);
    }

    /**
     * Builds a new instance field by field instead of calling Object.clone. The Strings are shared
     * by reference, which is harmless because they are immutable. configModel is not copied, so
     * the copy parses config again on its own first getConfigModel call.
     */
    public DBVideoModel clone() {
        DBVideoModel c = new DBVideoModel();
        c.id = id;
        c.created_at = created_at;
        c.updated_at = updated_at;
        c.published_at = published_at;
        c.hash_id = hash_id;
        c.creator_user_id = creator_user_id;
        c.catalog_id = catalog_id;
        c.uri = uri;
        c.ext = ext;
        c.config = config;
        c.original_file_name = original_file_name;
        c.checksum_sha256 = checksum_sha256;
        c.width = width;
        c.height = height;
        c.video_byte = video_byte;
        c.rank = rank;
        c.title = title;
        c.description = description;
        c.state = state;
        return c;
    }

    /**
     * tag and method identify the caller, and catalog_id is passed to ModelUtils along with them.
     */
    public void print(String tag, String method) {
        ModelUtils modelUtils = new ModelUtils(tag, method, LOG_CLASS, catalog_id);
        modelUtils.print("id ", id);
        modelUtils.print("created_at ", created_at);
        modelUtils.print("updated_at ", updated_at);
        modelUtils.print("published_at ", published_at);
        modelUtils.print("hash_id ", hash_id);
        modelUtils.print("creator_user_id ", creator_user_id);
        modelUtils.print("catalog_id ", catalog_id);
        modelUtils.print("uri ", uri);
        modelUtils.print("ext ", ext);
        modelUtils.print("config ", config);
        modelUtils.print("original_file_name ", original_file_name);
        modelUtils.print("checksum_sha256 ", checksum_sha256);
        modelUtils.print("width ", width);
        modelUtils.print("height ", height);
        modelUtils.print("video_byte ", video_byte);
        modelUtils.print("rank ", rank);
        modelUtils.print("title ", title);
        modelUtils.print("description ", description);
        modelUtils.print("state ", state.name());
    }

    /**
     * Parses config only once, so if config is reassigned after the first call the cached
     * ConfigModel still reflects the old JSON.
     */
    public ConfigModel getConfigModel() {
        if (configModel == null) {
            configModel = new ConfigModel(config);
        }
        return configModel;
    }
}
