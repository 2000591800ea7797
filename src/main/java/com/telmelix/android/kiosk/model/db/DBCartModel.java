/*
 * A cart line that records the chosen product and package, quantity, price, note, vendor,
 * read-only flag and a code with its validity flag. A line can be built from product and package
 * models plus the kiosk settings, copied with clone, logged with print, and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

public class DBCartModel implements Parcelable {
    /**
     * Android uses this creator to rebuild cart lines from a Parcel through the protected Parcel
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DBCartModel> CREATOR = new Parcelable.Creator<DBCartModel>() {
        @Override
        public DBCartModel createFromParcel(Parcel source) {
            return new DBCartModel(source);
        }

        @Override
        public DBCartModel[] newArray(int size) {
            return new DBCartModel[size];
        }
    };
    private static final String LOG_CLASS = "DBCartModel";

    public int id;
    public int catalog_id;
    public int catalog_language_id;

    public int product_id;
    public int base_product_id;
    public String product_title;
    public int package_id;
    public String package_title;
    public int quantity;

    public String note;
    public int catalog_vendor_id;

    public double price;

    public boolean read_only;

    public String code;
    public boolean validCode;

    /**
     * Titles and note start empty. code stays null, and the numeric and boolean fields keep their
     * Java defaults.
     */
    public DBCartModel() {
        package_title = "";
        product_title = "";
        note = "";
    }

    /**
     * Either model may be null. Package fields (id, price, title, read-only flag) are copied only
     * when packageModel is present. Product fields (id, base id, title) are copied only when
     * productModel is present. Fields for a missing model keep their defaults.
     */
    public DBCartModel(Context context, DBProductModel productModel, DBPackageModel packageModel, int quantity, String note) {
        // Catalog and language ids come from the kiosk settings, not from the product or package
        // models.
        int catalog_id = SettingHelper.getKioskCatalogId(context);

        package_title = "";
        product_title = "";
        this.note = "";

        this.catalog_id = catalog_id;

        if (packageModel != null) {
            this.package_id = packageModel.id;
            this.price = packageModel.price;
            this.package_title = packageModel.title;
            this.read_only = packageModel.getConfig().readonly;
        }

        if (productModel != null) {
            this.product_id = productModel.id;
            this.base_product_id = productModel.base_id;
            this.product_title = productModel.title;
        }

        this.catalog_language_id = SettingHelper.getCatalogLanguageId(context);

        // The package's vendor takes precedence over the product's. See getCatalogVendorId.
        this.catalog_vendor_id = getCatalogVendorId(packageModel, productModel);

        this.quantity = quantity;

        // Assigned last, this replaces the empty default set above with the note passed in, as
        // given.
        this.note = note;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from the
     * declaration order (package_id comes before product_id). Changing one side without the other
     * would shift every later value. Booleans travel as bytes, and any non-zero byte reads back as
     * true.
     */
    protected DBCartModel(Parcel in) {
        this.id = in.readInt();
        this.catalog_id = in.readInt();
        this.catalog_language_id = in.readInt();
        this.package_id = in.readInt();
        this.product_id = in.readInt();
        this.base_product_id = in.readInt();
        this.quantity = in.readInt();
        this.price = in.readDouble();
        this.package_title = in.readString();
        this.product_title = in.readString();
        this.catalog_vendor_id = in.readInt();
        this.note = in.readString();
        this.read_only = in.readByte() != 0;
        this.code = in.readString();
        this.validCode = in.readByte() != 0;
    }

    /**
     * Returns the package's vendor id if it is positive, else the product's if positive, else 0.
     * For example, package vendor 0 and product vendor 12 give 12, while package vendor 5 and
     * product vendor 12 give 5.
     */
    public static int getCatalogVendorId(DBPackageModel packageModel, DBProductModel productModel) {
        if (packageModel != null && packageModel.catalog_vendor_id > 0) {
            return packageModel.catalog_vendor_id;
        }

        if (productModel != null && productModel.catalog_vendor_id > 0) {
            return productModel.catalog_vendor_id;
        }

        return 0;
    }

    /**
     * Copies every field into a fresh instance built with the no-argument constructor.
     */
    public DBCartModel clone() {
        DBCartModel cartModel = new DBCartModel();
        cartModel.id = id;
        cartModel.catalog_id = catalog_id;
        cartModel.catalog_language_id = catalog_language_id;
        cartModel.package_id = package_id;
        cartModel.product_id = product_id;
        cartModel.base_product_id = base_product_id;
        cartModel.quantity = quantity;
        cartModel.price = price;
        cartModel.package_title = package_title;
        cartModel.product_title = product_title;
        cartModel.catalog_vendor_id = catalog_vendor_id;
        cartModel.note = note;
        cartModel.read_only = read_only;
        cartModel.code = code;
        cartModel.validCode = validCode;
        return cartModel;
    }

    /**
     * Two log labels differ from field names: catalog_vendor_id is printed as vendor_id and
     * validCode as invalidCode.
     */
    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("catalog_language_id", catalog_language_id);
        modelUtils.print("package_id", package_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("base_product_id", base_product_id);
        modelUtils.print("quantity", quantity);
        modelUtils.print("price", price);
        modelUtils.print("package_title", package_title);
        modelUtils.print("product_title", product_title);
        modelUtils.print("vendor_id", catalog_vendor_id);
        modelUtils.print("note", note);
        modelUtils.print("read_only", read_only);
        modelUtils.print("code", code);
        modelUtils.print("invalidCode", validCode);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the parcel layout that the Parcel constructor reads back. Booleans are
     * stored as 1 or 0 bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.catalog_id);
        dest.writeInt(this.catalog_language_id);
        dest.writeInt(this.package_id);
        dest.writeInt(this.product_id);
        dest.writeInt(this.base_product_id);
        dest.writeInt(this.quantity);
        dest.writeDouble(this.price);
        dest.writeString(this.package_title);
        dest.writeString(this.product_title);
        dest.writeInt(this.catalog_vendor_id);
        dest.writeString(this.note);
        dest.writeByte(this.read_only ? (byte) 1 : (byte) 0);
        dest.writeString(this.code);
        dest.writeByte(this.validCode ? (byte) 1 : (byte) 0);
    }
}
