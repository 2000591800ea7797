/*
 * Holds a transport name and makes it Parcelable: the name is the only field, written by
 * writeToParcel and read back in the same position by the Parcel constructor that CREATOR calls.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a printer is reached (USB, WiFi, Bluetooth ...).
 */
public class TransportType implements Parcelable {
    private final String name;

    public TransportType(String name) {
        this.name = name;
    }

    protected TransportType(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the object carries only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<TransportType> CREATOR = new Creator<TransportType>() {
        @Override
        public TransportType createFromParcel(Parcel in) {
            return new TransportType(in);
        }

        @Override
        public TransportType[] newArray(int size) {
            return new TransportType[size];
        }
    };
}
