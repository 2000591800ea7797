/*
 * Wraps one driver name so it can pass between processes as a Parcelable; writeToParcel writes the
 * single string and the Parcel constructor reads it back in the same order.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printer driver of the printing service.
 */
public class DriverHandle implements Parcelable {
    private final String name;

    public DriverHandle(String name) {
        this.name = name;
    }

    protected DriverHandle(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel's string methods write a null name and read it back as null.
        dest.writeString(name);
    }

    public static final Creator<DriverHandle> CREATOR = new Creator<DriverHandle>() {
        @Override
        public DriverHandle createFromParcel(Parcel in) {
            return new DriverHandle(in);
        }

        @Override
        public DriverHandle[] newArray(int size) {
            return new DriverHandle[size];
        }
    };
}
