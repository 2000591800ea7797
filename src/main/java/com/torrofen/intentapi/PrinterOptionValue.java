/*
 * Holds one option value as an id and a name and carries it between processes as a Parcelable; its
 * parcel layout, id then name, matches PrinterOption's.
 */
package com.torrofen.intentapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value of a printer option.
 */
public class PrinterOptionValue implements Parcelable {
    private final String id;
    private final String name;

    public PrinterOptionValue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Field order must match writeToParcel: id first, then name, or the two swap on arrival.
     */
    protected PrinterOptionValue(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * The platform finds this under the name CREATOR to rebuild values, and arrays of them, from a
     * parcel.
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
