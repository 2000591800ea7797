/*
 * Holds one option name and moves it between processes as a Parcelable: writeToParcel writes one
 * string and the Parcel constructor reads the same string back.
 */
package com.torrofen.printingsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printer option.
 */
public class PrinterOption implements Parcelable {
    private final String name;

    public PrinterOption(String name) {
        this.name = name;
    }

    protected PrinterOption(Parcel in) {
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
     * CREATOR is the static field Android looks up by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<PrinterOption> CREATOR = new Creator<PrinterOption>() {
        @Override
        public PrinterOption createFromParcel(Parcel in) {
            return new PrinterOption(in);
        }

        @Override
        public PrinterOption[] newArray(int size) {
            return new PrinterOption[size];
        }
    };
}
