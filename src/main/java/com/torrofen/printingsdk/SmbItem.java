/*
 * Carries a single name through an Android Parcel; CREATOR's createFromParcel calls the Parcel
 * constructor, which reads back the one string writeToParcel wrote.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of an SMB share (version 2).
 */
public class SmbItem implements Parcelable {
    private final String name;

    public SmbItem(String name) {
        this.name = name;
    }

    protected SmbItem(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    /**
     * Android requires a static Parcelable field named CREATOR to rebuild SmbItem, so renaming or
     * removing it breaks reading it from a Parcel.
     */
    public static final Creator<SmbItem> CREATOR = new Creator<SmbItem>() {
        @Override
        public SmbItem createFromParcel(Parcel in) {
            return new SmbItem(in);
        }

        @Override
        public SmbItem[] newArray(int size) {
            return new SmbItem[size];
        }
    };
}
