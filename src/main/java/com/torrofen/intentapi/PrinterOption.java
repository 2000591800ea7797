/*
 * Holds a printer option as an id and a name and carries it between processes as a Parcelable,
 * built either directly or from a parcel.
 */
package com.torrofen.intentapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printer option, e.g. id "color_mode".
 */
public class PrinterOption implements Parcelable {
    private final String id;
    private final String name;

    public PrinterOption(String id, String name) {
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
     * Reads id then name, the order writeToParcel uses; either may be null, since writeString
     * accepts null.
     */
    protected PrinterOption(Parcel in) {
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
     * The platform looks up this field by the name CREATOR to rebuild the object from a parcel.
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
