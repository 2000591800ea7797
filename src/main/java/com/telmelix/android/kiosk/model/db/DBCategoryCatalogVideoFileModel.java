/*
 * Pairs a category-to-catalog-file link with the video it points to, so both travel together as
 * one Parcelable. Each part is written as a nested parcelable and read back in the same order: the
 * link first, then the video.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBCategoryCatalogVideoFileModel implements Parcelable {

    public DBCategoryCatalogFileModel categoryCatalogFile;
    public DBVideoModel video;

    public DBCategoryCatalogVideoFileModel(DBCategoryCatalogFileModel categoryCatalogFile, DBVideoModel video) {
        this.categoryCatalogFile = categoryCatalogFile;
        this.video = video;
    }

    protected DBCategoryCatalogVideoFileModel(Parcel in) {
        // Read order must match writeToParcel, the link first and then the video, and each part is
        // rebuilt with the class loader passed here.
        categoryCatalogFile = in.readParcelable(DBProductCatalogFileModel.class.getClassLoader());
        video = in.readParcelable(DBVideoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(categoryCatalogFile, flags);
        dest.writeParcelable(video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DBCategoryCatalogVideoFileModel> CREATOR = new Creator<DBCategoryCatalogVideoFileModel>() {
        @Override
        public DBCategoryCatalogVideoFileModel createFromParcel(Parcel in) {
            return new DBCategoryCatalogVideoFileModel(in);
        }

        @Override
        public DBCategoryCatalogVideoFileModel[] newArray(int size) {
            return new DBCategoryCatalogVideoFileModel[size];
        }
    };
}
