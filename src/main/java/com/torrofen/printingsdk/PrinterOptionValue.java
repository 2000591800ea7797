/*
 * Holds the name of one value of a printer option and sends it across processes as a Parcelable
 * made of that single string.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value of a printer option.
 */
public class PrinterOptionValue implements Parcelable {
    private final String name;

    public PrinterOptionValue(String name) {
        this.name = name;
    }

    protected PrinterOptionValue(Parcel in) {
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
     * Android finds CREATOR by its exact name; createFromParcel hands off to the protected
     * constructor, and newArray builds arrays for typed list reads.
     */
    public static final Creator<PrinterOptionValue> CREATOR = new Creator<PrinterOptionValue>() {
        @Override
        public PrinterOptionValue createFromParcel(Parcel in) {
            return new PrinterOptionValue(in);
        }

        @Override
        public PrinterOptionValue[] newArray(int size) {
            return new PrinterOptionValue[size];
        }
    };
}
