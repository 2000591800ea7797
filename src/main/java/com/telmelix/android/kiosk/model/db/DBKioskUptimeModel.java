/*
 * Uptime record that can be written to an Android Parcel and rebuilt from one. writeToParcel and
 * the Parcel constructor move the same seven fields in the same order. CREATOR is the hook the
 * framework uses to reach that constructor.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DBKioskUptimeModel implements Parcelable{
    public int id;
    public int catalog_id;

    public String created_at = "";
    public String updated_at = "";

    public String config = "";

    public String status = "";
    public String message = "";

    public DBKioskUptimeModel(){

    }

    /**
     * Reads must follow writeToParcel's order exactly: two ints, then five strings. Swapping any
     * pair would put values into the wrong fields.
     */
    protected DBKioskUptimeModel(Parcel in) {
        id = in.readInt();
        catalog_id = in.readInt();

        created_at = in.readString();
        updated_at = in.readString();

        config = in.readString();

        status = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(catalog_id);

        dest.writeString(created_at);
        dest.writeString(updated_at);

        dest.writeString(config);

        dest.writeString(status);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors or other special objects.
        return 0;
    }

    public static final Creator<DBKioskUptimeModel> CREATOR = new Creator<DBKioskUptimeModel>() {
        @Override
        public DBKioskUptimeModel createFromParcel(Parcel in) {
            return new DBKioskUptimeModel(in);
        }

        @Override
        public DBKioskUptimeModel[] newArray(int size) {
            return new DBKioskUptimeModel[size];
        }
    };
}
