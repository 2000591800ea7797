/*
 * Holds one print option with an id, a name, a current value and a list of allowed values, and
 * carries it across processes as a Parcelable; the getters return the stored fields.
 */
package com.torrofen.intentapi;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A PrintHand print option for images or files: id, name, current value and the values allowed.
 */
public class PrintHandOption implements Parcelable {
    private final String id;
    private final String name;
    private final String value;
    private final List<String> valuesList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValuesList() {
        return valuesList;
    }

    /**
     * Reads fields in the order writeToParcel writes them; reordering either side shifts every
     * later field.
     */
    protected PrintHandOption(Parcel in) {
        id = in.readString();
        name = in.readString();
        value = in.readString();
        valuesList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(value);
        // Written as a string list; a null list reads back as null through createStringArrayList.
        dest.writeStringList(valuesList);
    }

    public static final Creator<PrintHandOption> CREATOR = new Creator<PrintHandOption>() {
        @Override
        public PrintHandOption createFromParcel(Parcel in) {
            return new PrintHandOption(in);
        }

        @Override
        public PrintHandOption[] newArray(int size) {
            return new PrintHandOption[size];
        }
    };
}
