/*
 * Pairs a product catalog file row with its video model so both travel together through a single
 * Parcel. Each part is written and read as a nested Parcelable, product file first and video
 * second, and the Parcel constructor reads them back in that same order.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBProductCatalogVideoFileModel implements Parcelable {
    public DBProductCatalogFileModel productCatalogFile;
    public DBVideoModel video;

    public DBProductCatalogVideoFileModel(DBProductCatalogFileModel productCatalogFile, DBVideoModel video) {
        this.productCatalogFile = productCatalogFile;
        this.video = video;
    }

    public static final Creator<DBProductCatalogVideoFileModel> CREATOR = new Creator<DBProductCatalogVideoFileModel>() {
        public DBProductCatalogVideoFileModel createFromParcel(Parcel source) {
            return new DBProductCatalogVideoFileModel(source);
        }

        public DBProductCatalogVideoFileModel[] newArray(int size) {
            return new DBProductCatalogVideoFileModel[size];
        }
    };

    protected DBProductCatalogVideoFileModel(Parcel in) {
        // Each nested read uses its own class's loader so the Parcel can recreate the right type.
        // The cast relies on the element written at this position being of that type.
        productCatalogFile = (DBProductCatalogFileModel) in.readParcelable(DBProductCatalogFileModel.class.getClassLoader());
        video = (DBVideoModel) in.readParcelable(DBVideoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here fixes the read order in the Parcel constructor; swapping these two
        // lines without swapping the reads would cast each element to the wrong class.
        dest.writeParcelable(productCatalogFile, flags);
        dest.writeParcelable(video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
