/*
 * Holds one row linking a product to a catalog file, with its rank, enabled flag and config JSON,
 * and can be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because a Parcel carries no field names.
 * getConfig parses the config string once into a CatalogFileConfig and caches it. That cache is
 * neither parcelled nor cloned, so a copy rebuilds it on first use.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBProductCatalogFileModel implements Parcelable {
    private static final String LOG_CLASS = "DBProductCatalogFileModel";

    public int id;
    public int catalog_id;
    public int product_id;
    public int catalog_file_id;
    public int rank;
    public boolean is_enabled;
    public String config = "";

    private CatalogFileConfig configModel;

    /**
     * Used by clone, which then fills the public fields directly.
     */
    public DBProductCatalogFileModel() {
    }

    public static final Creator<DBProductCatalogFileModel> CREATOR = new Creator<DBProductCatalogFileModel>() {
        public DBProductCatalogFileModel createFromParcel(Parcel source) {
            return new DBProductCatalogFileModel(source);
        }

        public DBProductCatalogFileModel[] newArray(int size) {
            return new DBProductCatalogFileModel[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means adding
     * it at the same position in both methods, or every later read picks up the wrong value.
     */
    protected DBProductCatalogFileModel(Parcel in) {
        id = in.readInt();
        catalog_id = in.readInt();
        product_id = in.readInt();
        catalog_file_id = in.readInt();
        rank = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        is_enabled = in.readByte() != 0;
        config = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(catalog_id);
        dest.writeInt(product_id);
        dest.writeInt(catalog_file_id);
        dest.writeInt(rank);
        dest.writeByte((byte) (is_enabled ? 1 : 0));
        dest.writeString(config);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data contains no file descriptors.
        return 0;
    }

    public DBProductCatalogFileModel clone() {
        DBProductCatalogFileModel model = new DBProductCatalogFileModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.product_id = product_id;
        model.catalog_file_id = catalog_file_id;
        model.rank = rank;
        model.is_enabled = is_enabled;
        model.config = config;
        return model;
    }

    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("catalog_file_id", catalog_file_id);
        modelUtils.print("rank", rank);
        // is_enabled is logged under the label enable.
        modelUtils.print("enable", is_enabled);
        modelUtils.print("config", config);
    }

    public CatalogFileConfig getConfig() {
        // Parsed only once, so edits to config after the first call are not reflected in the
        // returned object.
        if (this.configModel == null) {
            this.configModel = CatalogFileConfig.parse(this.config);
        }
        return this.configModel;
    }
}
