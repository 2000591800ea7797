/*
 * Pairs a product catalog file row with its image model so both travel together through a single
 * Parcel. Each part is written and read as a nested Parcelable, product file first and image
 * second, and the Parcel constructor reads them back in that same order.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBProductCatalogImageFileModel implements Parcelable {
    public DBProductCatalogFileModel productCatalogFile;
    public DBImageModel image;

    public DBProductCatalogImageFileModel(DBProductCatalogFileModel productCatalogFile, DBImageModel image) {
        this.productCatalogFile = productCatalogFile;
        this.image = image;
    }

    public static final Creator<DBProductCatalogImageFileModel> CREATOR = new Creator<DBProductCatalogImageFileModel>() {
        public DBProductCatalogImageFileModel createFromParcel(Parcel source) {
            return new DBProductCatalogImageFileModel(source);
        }

        public DBProductCatalogImageFileModel[] newArray(int size) {
            return new DBProductCatalogImageFileModel[size];
        }
    };

    protected DBProductCatalogImageFileModel(Parcel in) {
        // Each nested read uses its own class's loader so the Parcel can recreate the right type.
        // The cast relies on the element written at this position being of that type.
        productCatalogFile = (DBProductCatalogFileModel) in.readParcelable(DBProductCatalogFileModel.class.getClassLoader());
        image = (DBImageModel) in.readParcelable(DBImageModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here fixes the read order in the Parcel constructor; swapping these two
        // lines without swapping the reads would cast each element to the wrong class.
        dest.writeParcelable(productCatalogFile, flags);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
