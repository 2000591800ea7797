/*
 * Carries a ResultType between processes as a Parcelable by writing only the constant's name, so
 * writeToParcel and the Parcel constructor must stay in step; OK and LICENSE_ERROR are shared
 * ready-made instances.
 */
package com.torrofen.intentapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a call to the PrintHand service.
 */
public class Result implements Parcelable {

    public static final Result OK = new Result(ResultType.OK);
    public static final Result LICENSE_ERROR = new Result(ResultType.LICENSE_ERROR);

    private final ResultType type;

    public Result(ResultType type) {
        this.type = type;
    }

    protected Result(Parcel in) {
        // Reads back the name that writeToParcel wrote; a name with no matching ResultType
        // constant makes valueOf throw.
        type = ResultType.valueOf(in.readString());
    }

    public ResultType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
