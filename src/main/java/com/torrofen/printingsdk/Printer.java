/*
 * Parcelable wrapper for one printer name as passed to and from the printing service;
 * writeToParcel and the Parcel constructor handle the single string in matching order.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printer known to the printing service.
 */
public class Printer implements Parcelable {
    private final String name;

    public Printer(String name) {
        this.name = name;
    }

    protected Printer(Parcel in) {
        // Must read exactly the one string writeToParcel writes, or later values in a shared
        // parcel shift.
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

    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        @Override
        public Printer createFromParcel(Parcel in) {
            return new Printer(in);
        }

        @Override
        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };
}
