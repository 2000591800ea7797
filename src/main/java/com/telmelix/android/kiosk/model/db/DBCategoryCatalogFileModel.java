/*
 * Holds one row that links a category to a catalog file, with a rank, an enabled flag and a raw
 * config string, and carries it between Android components as a Parcelable. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. getConfig turns the config
 * string into a CatalogFileConfig on its first call and keeps that result.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBCategoryCatalogFileModel implements Parcelable {
    private static final String LOG_CLASS = "DBCategoryCatalogFileModel";

    public int id;
    public int catalog_id;
    public int category_id;
    public int catalog_file_id;
    public int rank;
    public boolean is_enabled;
    public String config = "";

    /**
     * Parsed form of config, filled lazily by getConfig. It is neither written to the parcel nor
     * copied by clone, so every copy parses again on its own first call.
     */
    private CatalogFileConfig configModel;

    public DBCategoryCatalogFileModel() {
    }

    /**
     * Reads must keep the same order and types as writeToParcel; a new field has to be added at
     * the same position in both methods or every later field reads the wrong bytes.
     */
    protected DBCategoryCatalogFileModel(Parcel in) {
        id = in.readInt();
        catalog_id = in.readInt();
        category_id = in.readInt();
        catalog_file_id = in.readInt();
        rank = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as enabled.
        is_enabled = in.readByte() != 0;
        config = in.readString();
    }

    public static final Creator<DBCategoryCatalogFileModel> CREATOR = new Creator<DBCategoryCatalogFileModel>() {
        @Override
        public DBCategoryCatalogFileModel createFromParcel(Parcel in) {
            return new DBCategoryCatalogFileModel(in);
        }

        @Override
        public DBCategoryCatalogFileModel[] newArray(int size) {
            return new DBCategoryCatalogFileModel[size];
        }
    };

    @Override
    public DBCategoryCatalogFileModel clone() {
        DBCategoryCatalogFileModel target = new DBCategoryCatalogFileModel();
        target.id = this.id;
        target.catalog_id = this.catalog_id;
        target.category_id = this.category_id;
        target.catalog_file_id = this.catalog_file_id;
        target.rank = this.rank;
        target.is_enabled = this.is_enabled;
        target.config = this.config;

        return target;
    }

    public void print(String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, catalog_id);
        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("category_id", category_id);
        utils.print("catalog_file_id", catalog_file_id);
        utils.print("rank", rank);
        utils.print("enable", is_enabled);
        utils.print("config", config);
    }

    public CatalogFileConfig getConfig() {
        // Once parsed, the cached model is kept even if config is reassigned later, so later edits
        // to config are not seen by this instance.
        if (configModel == null) {
            configModel = CatalogFileConfig.parse(config);
        }
        return configModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(catalog_id);
        dest.writeInt(category_id);
        dest.writeInt(catalog_file_id);
        dest.writeInt(rank);
        dest.writeByte((byte) (is_enabled ? 1 : 0));
        dest.writeString(config);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
