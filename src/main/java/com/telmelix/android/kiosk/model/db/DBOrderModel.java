/*
 * Order summary holding ids, a transaction id, item count, price and quantity totals and a
 * business note. It can be written to and rebuilt from an Android Parcel through writeToParcel,
 * the Parcel constructor and CREATOR. It also offers clone and print like the other models.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBOrderModel implements Parcelable{
    private static final String LOG_CLASS = "DBOrderModel";

    public int id;
    public int catalog_id;
    public int kiosk_id;

    /**
     * Unlike the string fields of the other models, these start as null rather than "", so readers
     * must allow for null.
     */
    public String txn_id;
    public int total_items;
    /**
     * Held as a double, so the total is subject to binary floating-point rounding.
     */
    public double total_price;
    public int total_quantity;

    public String order_business_note;

    public DBOrderModel(){

    }

    /**
     * Must read in the same order writeToParcel writes: three ints, a string, an int, a double, an
     * int, then a string. Any mismatch shifts every later field.
     */
    protected DBOrderModel(Parcel in) {
        id = in.readInt();
        catalog_id = in.readInt();
        kiosk_id = in.readInt();

        txn_id = in.readString();
        total_items = in.readInt();
        total_price = in.readDouble();
        total_quantity = in.readInt();

        order_business_note = in.readString();
    }

    /**
     * Builds the copy through the constructor rather than super.clone, so no Cloneable is needed.
     */
    @Override
    public DBOrderModel clone(){
        DBOrderModel new_object = new DBOrderModel();
        new_object.id = id;
        new_object.catalog_id = catalog_id;
        new_object.kiosk_id = kiosk_id;

        new_object.txn_id = txn_id;
        new_object.total_items = total_items;
        new_object.total_price = total_price;
        new_object.total_quantity = total_quantity;

        new_object.order_business_note = order_business_note;

        return new_object;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("kiosk_id", kiosk_id);

        utils.print("txn_id", txn_id);
        utils.print("total_items", total_items);
        utils.print("total_price", total_price);
        utils.print("total_quantity", total_quantity);

        utils.print("order_business_note", order_business_note);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(catalog_id);
        dest.writeInt(kiosk_id);

        dest.writeString(txn_id);
        dest.writeInt(total_items);
        dest.writeDouble(total_price);
        dest.writeInt(total_quantity);

        dest.writeString(order_business_note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework entry point: createFromParcel calls the Parcel constructor, and newArray returns a
     * typed array of the requested size with null entries.
     */
    public static final Creator<DBOrderModel> CREATOR = new Creator<DBOrderModel>() {
        @Override
        public DBOrderModel createFromParcel(Parcel in) {
            return new DBOrderModel(in);
        }

        @Override
        public DBOrderModel[] newArray(int size) {
            return new DBOrderModel[size];
        }
    };
}
