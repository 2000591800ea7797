/*
 * Holds one script row, including its code text and config string, and passes it between Android
 * components as a Parcelable. It also offers a logging dump and a field-by-field copy. The parcel
 * writer and the Parcel constructor must agree on field order for a round trip to restore the same
 * values.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBScriptModel implements Parcelable {
    private static final String LOG_CLASS = "DBScriptModel";
    /*
    * id
    * published_at
    * catalog_id
    * rank
    * title
    * code
    * is_available_for_kiosk
    * is_online
    * hash_key
    * slug
    * config
    */
    public int id;
    public String published_at = "";
    public int catalog_id;
    public int rank;
    public String title = "";
    public String code = "";
    public boolean is_available_for_kiosk;
    public boolean is_online;
    public String hash_key = "";
    public String slug = "";
    public String config="";
    /**
     * Leaves every String at "" and every number and flag at zero or false.
     */
    @SuppressWarnings("unused")
    public DBScriptModel() {}

    /**
     * Logs every column in declaration order; ModelUtils gets LOG_CLASS as its fourth argument
     * instead of the catalog id.
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {

        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, LOG_CLASS);
        modelUtils.print("id", id);
        modelUtils.print("published_at", published_at);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("rank", rank);
        modelUtils.print("title", title);
        modelUtils.print("code", code);
        modelUtils.print("is_available_for_kiosk", is_available_for_kiosk);
        modelUtils.print("is_online", is_online);
        modelUtils.print("hash_key", hash_key);
        modelUtils.print("slug", slug);
        modelUtils.print("config", config);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBScriptModel clone() {
        // Copies all eleven fields into a new instance, sharing String references.
        DBScriptModel clone = new DBScriptModel();
        clone.id=id;
        clone.published_at=published_at;
        clone.catalog_id=catalog_id;
        clone.rank=rank;
        clone.title=title;
        clone.code=code;
        clone.is_available_for_kiosk=is_available_for_kiosk;
        clone.is_online=is_online;
        clone.hash_key=hash_key;
        clone.slug=slug;
        clone.config=config;
        return clone;
    }

    @Override
    public int describeContents() {
        // Returns no content flags.
        return 0;
    }

    /**
     * Writes fields in declaration order, with booleans as one byte each (1 or 0). The Parcel
     * constructor below reads this exact sequence, so a field added here must be read at the same
     * position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.published_at);
        dest.writeInt(this.catalog_id);
        dest.writeInt(this.rank);
        dest.writeString(this.title);
        dest.writeString(this.code);
        dest.writeByte(this.is_available_for_kiosk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_online ? (byte) 1 : (byte) 0);
        dest.writeString(this.hash_key);
        dest.writeString(this.slug);
        dest.writeString(this.config);
    }

    /**
     * Reads back in the order writeToParcel wrote; any non-zero byte means true.
     */
    @SuppressWarnings("WeakerAccess")
    protected DBScriptModel(Parcel in) {
        this.id = in.readInt();
        this.published_at = in.readString();
        this.catalog_id = in.readInt();
        this.rank = in.readInt();
        this.title = in.readString();
        this.code = in.readString();
        this.is_available_for_kiosk = in.readByte() != 0;
        this.is_online = in.readByte() != 0;
        this.hash_key = in.readString();
        this.slug = in.readString();
        this.config = in.readString();
    }

    /**
     * Used by the Android framework to rebuild instances and arrays from a Parcel.
     */
    @SuppressWarnings("WeakerAccess")
    public static final Creator<DBScriptModel> CREATOR = new Creator<DBScriptModel>() {
        @Override
        public DBScriptModel createFromParcel(Parcel source) {
            return new DBScriptModel(source);
        }

        @Override
        public DBScriptModel[] newArray(int size) {
            return new DBScriptModel[size];
        }
    };
}
