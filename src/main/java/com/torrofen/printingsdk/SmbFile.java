/*
 * Wraps one name string so it can pass through an Android Parcel: writeToParcel writes the name,
 * and CREATOR rebuilds the object through the Parcel constructor, which reads it back.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of an SMB share.
 */
public class SmbFile implements Parcelable {
    private final String name;

    public SmbFile(String name) {
        this.name = name;
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    protected SmbFile(Parcel in) {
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

    public static final Creator<SmbFile> CREATOR = new Creator<SmbFile>() {
        @Override
        public SmbFile createFromParcel(Parcel in) {
            return new SmbFile(in);
        }

        @Override
        public SmbFile[] newArray(int size) {
            return new SmbFile[size];
        }
    };
}
