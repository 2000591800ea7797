/*
 * Pairs a category-to-catalog-file link with the image it points to, so both travel together as
 * one Parcelable. Each part is written as a nested parcelable and read back in the same order: the
 * link first, then the image.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBCategoryCatalogImageFileModel implements Parcelable {

    public DBCategoryCatalogFileModel categoryCatalogFile;
    public DBImageModel image;

    public DBCategoryCatalogImageFileModel(DBCategoryCatalogFileModel categoryCatalogFile, DBImageModel image) {
        this.categoryCatalogFile = categoryCatalogFile;
        this.image = image;
    }

    protected DBCategoryCatalogImageFileModel(Parcel in) {
        // Read order must match writeToParcel, the link first and then the image, and each part is
        // rebuilt with the class loader passed here.
        categoryCatalogFile = in.readParcelable(DBProductCatalogFileModel.class.getClassLoader());
        image = in.readParcelable(DBImageModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(categoryCatalogFile, flags);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DBCategoryCatalogImageFileModel> CREATOR = new Creator<DBCategoryCatalogImageFileModel>() {
        @Override
        public DBCategoryCatalogImageFileModel createFromParcel(Parcel in) {
            return new DBCategoryCatalogImageFileModel(in);
        }

        @Override
        public DBCategoryCatalogImageFileModel[] newArray(int size) {
            return new DBCategoryCatalogImageFileModel[size];
        }
    };
}
