/*
 * Builds one list row per cart entry, showing the product and package titles, the price, quantity
 * controls, a note field and a warning panel for entries that no longer match the catalog. getView
 * looks up each entry's product and package in the two maps by id, compares the entry against
 * them, and wires buttons that mostly hand off to the host's CartListener. Note edits are written
 * onto the cart entry and saved with DatabaseClient.updateCart. A package code fetched from the
 * API is stored as a locked note. The setters only swap references, so new maps, currency or
 * colors show up on the next getView call for a row.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutPackageAddRemoveHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Row views are recycled by the list, so getView resets every listener, tag, enabled state and
 * visibility it may have changed on an earlier row before it sets them again.
 */
public class CartAdapter extends BaseAdapter {
    /**
     * Stays 0 until setThemeColor is called, and is used for the quantity helper and the confirm
     * button.
     */
    private int themeBgColor;
    private int themeTextColor;
    private LayoutInflater layoutInflater;
    private Context context;
    private DBCatalogModel catalog;

    /**
     * Kept as the caller's list reference, not a copy, so getCount and getItem always reflect the
     * caller's current contents.
     */
    private ArrayList<DBCartModel> list;
    private DBCurrencyModel currency;
    /**
     * Keyed by product_id of a cart entry; a missing key makes the row report the product as
     * removed.
     */
    private HashMap<Integer, DBProductModel> productsMap;
    /**
     * Keyed by package_id of a cart entry; a missing key makes the row report the package as
     * removed and treats the row as editable.
     */
    private HashMap<Integer, DBPackageModel> packageMap;

    private CartListener listener;
    /**
     * Pixel size of a 50dp square, passed as both width and height to CartListener.setImage.
     */
    private int iconSize;
    private int colorBlue;
    private int colorRed;

    public CartAdapter(Context context,
                       DBCatalogModel catalog,
                       ArrayList<DBCartModel> list,
                       DBCurrencyModel currency,
                       HashMap<Integer, DBProductModel> productsMap,
                       HashMap<Integer, DBPackageModel> packageMap,
                       CartListener listener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.catalog = catalog;
        this.list = list;
        this.currency = currency;
        this.productsMap = productsMap;
        this.packageMap = packageMap;
        this.listener = listener;
        this.iconSize = Math.round(ViewUtils.getDpToPx(context, (float)50));
        this.colorBlue = ContextCompat.getColor(context, R.color.vp_blue);
        this.colorRed = ContextCompat.getColor(context, R.color.vp_red);
    }

    public void setPackageMap(HashMap<Integer, DBPackageModel> packageMap) {
        this.packageMap = packageMap;
    }

    public void setProductsMap(HashMap<Integer, DBProductModel> productsMap) {
        this.productsMap = productsMap;
    }

    public void setCurrency(DBCurrencyModel currency) {
        this.currency = currency;
    }

    public void setThemeColor(int themeBgColor, int themeTextColor) {
        this.themeBgColor = themeBgColor;
        this.themeTextColor = themeTextColor;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public DBCartModel getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBCartModel item = getItem(position);

        DBProductModel product = productsMap.get(item.product_id);
        final DBPackageModel packageModel = this.packageMap.get(item.package_id);

        View view;
        if (convertView == null) {
            view = this.layoutInflater.inflate(R.layout.item_cart, parent, false);
        } else {
            view = convertView;
        }

        // startCheck marks an entry asking for more than the stock. For example, stock 2 with
        // quantity 3 sets it, while stock 2 with quantity 2 does not.
        boolean startCheck = false;
        if (packageModel != null && packageModel.derived_stock_quantity >= 0) { // negative stock means unlimited
            if (packageModel.derived_stock_quantity < item.quantity) {
                startCheck = true;
            }
        }

        ImageView productImage = view.findViewById(R.id.product_icon);
        TextView productTitle = view.findViewById(R.id.product_title);
        setText(productTitle, item.product_title);

        TextView packageTitle = view.findViewById(R.id.package_title);
        setText(packageTitle, item.package_title);

        TextView amount = view.findViewById(R.id.amount);
        TextView quantity = view.findViewById(R.id.quantity);
        quantity.setVisibility(View.GONE);
        setText(amount, StringUtils.getAmount(currency, item.price));

        LinearLayout changeLayout = view.findViewById(R.id.cart_change_layout);
        TextView changeMsg = view.findViewById(R.id.cart_change_msg);
        TextView changeRemove = view.findViewById(R.id.cart_change_remove);
        TextView changeConfirm = view.findViewById(R.id.cart_change_confirm);

        ViewUtils.setText(quantity, item != null ? " x "+String.valueOf(item.quantity) : "");

        // Binds the shared plus and minus quantity layout to this row view; configView or hide
        // below decides whether it shows.
        LayoutPackageAddRemoveHelper helper = new LayoutPackageAddRemoveHelper();
        helper.findView(view);

        ImageView remove = view.findViewById(R.id.remove);
        TextView addNote = view.findViewById(R.id.add_note);
        addNote.setText(LocalizeStringUtils.getString(context, R.string.txt_write_your_note));

        EditText etNote = view.findViewById(R.id.et_note);
        // Resource dimensions come back in pixels, so these are rounded pixel paddings, reused
        // below as margins for the clear button, the code button and the spinner.
        int paddingTopBottom = Math.round(context.getResources().getDimension(R.dimen.space_4));
        int paddingLeftRight = Math.round(context.getResources().getDimension(R.dimen.space_8));
        ViewUtils.applyPadding(etNote, new BoxSpace(paddingLeftRight, paddingTopBottom)); // override default padding
        etNote.setHint(LocalizeStringUtils.getString(context, R.string.txt_write_your_note));
        // A recycled row may still carry the watcher added for an earlier entry, stored under this
        // tag. Removing it stops text set for this entry from running the earlier entry's watcher
        // and changing that entry.
        Object oldNoteWatcher = etNote.getTag(R.id.et_note);
        if (oldNoteWatcher instanceof TextWatcher) {
            etNote.removeTextChangedListener((TextWatcher) oldNoteWatcher);
        }
        etNote.setTag(R.id.et_note, null);
        // A previous row may have locked the field after fetching a code, so the click handler and
        // enabled state are reset before this entry decides them again.
        etNote.setOnClickListener(null);
        etNote.setEnabled(true);

        ImageView ivClearNote = view.findViewById(R.id.iv_clear_note);
        ViewUtils.applyMargin(ivClearNote, new BoxSpace(paddingTopBottom));
        ivClearNote.setColorFilter(this.colorRed);

        TextView getCode = view.findViewById(R.id.get_code);
        ViewUtils.applyMargin(getCode, new BoxSpace(paddingTopBottom));
        getCode.setHint(LocalizeStringUtils.getString(context, R.string.txt_label_get_code));

        ProgressBar progressBarCode = view.findViewById(R.id.progress_bar_code);
        ViewUtils.setColorFilterOnDrawable(progressBarCode.getIndeterminateDrawable(), this.colorBlue);
        ViewUtils.applyMargin(progressBarCode, new BoxSpace(paddingTopBottom));

        // Clearing saves an empty note with read_only false and then refreshes the buttons, which
        // leaves the field shown but empty.
        ivClearNote.setOnClickListener(v -> {
            updateCartNote(etNote, "", false, item);
            setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true);
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the button for the spinner keeps the button from being tapped again
                // while the request is pending.
                progressBarCode.setVisibility(View.VISIBLE);
                getCode.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putInt("package_id", item.package_id);

                // The response is handled inside runOnUiThread because it changes views. Every
                // path hides the spinner first.
                APIClient.getPackageCode(CartAdapter.this.context, bundle, new APIClientCallBack() {
                    @Override
                    public void onApiClientSuccess(String result, TAG tag) {
                        ViewUtils.runOnUiThread(() -> {
                            progressBarCode.setVisibility(View.GONE);

                            // This sentinel result means the call failed, so only the get-code
                            // button comes back and the note stays as it was.
                            if ("api_client_failed".equals(result)) {
                                getCode.setVisibility(View.VISIBLE);
                                return;
                            }

                            JSONObject object = JSONReader.getJSONObject(result);
                            String status = JSONReader.getString(object, "status");
                            String code = JSONReader.getString(object, "code");
                            // A code is accepted only when status is success and the code is
                            // non-empty. The field is then locked and the code is saved as the
                            // note with read_only true, so the later setNoteVisibility call keeps
                            // the clear and get-code buttons hidden.
                            if ("success".equals(status) && !TextUtils.isEmpty(code)) {
                                etNote.setClickable(false);
                                etNote.setFocusable(false);
                                etNote.setOnClickListener(null);
                                etNote.setEnabled(false);

                                updateCartNote(etNote, code, true, item);
                            } else if ("error".equals(status)) {
                                String error = JSONReader.getString(object, "error");
                                if (!TextUtils.isEmpty(error)) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true);
                        });
                    }
                }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
            }
        });

        // A row is editable only when the host allows editing and the package is not configured
        // readonly. A missing package does not block editing here.
        if (listener != null && listener.isAllowEdit() && (packageModel == null || !packageModel.getConfig().readonly)) {
            remove.setVisibility(View.VISIBLE);
            addNote.setVisibility(View.VISIBLE);

            // The first handler adds one to the quantity. The second removes one, or removes the
            // whole entry.
            helper.configView(
                    true,
                    this.themeBgColor,
                    this.themeTextColor,
                    item,
                    (View v) -> {
                        if (listener != null) {
                            listener.editQuantity(item, 1);
                        }
                    },
                    (View v) -> {
                        if (listener == null) return;

                        // Removes the entry when one fewer would drop below the minimum. For
                        // example, with a minimum of 2, quantity 2 removes the entry and quantity
                        // 3 calls editQuantity with -1. An entry with no package is always
                        // removed.
                        if (packageModel == null
                                || (item.quantity - 1 < packageModel.derived_min_quantity)) {
                            listener.removeFromCart(item);
                        } else {
                            listener.editQuantity(item, -1);
                        }
                    }
            );

            // Only reveals the note field; nothing is saved until text is entered.
            addNote.setOnClickListener(v -> setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true));

            // Entries locked by a fetched code get no dialog. Otherwise the field is made
            // unfocusable so the inline keyboard never opens, and a tap opens the input dialog
            // instead, whose result is saved trimmed.
            if (!item.read_only) {
                etNote.setFocusable(false);
                etNote.setClickable(true);
                etNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomInputDialog(etNote, new InputDialog.Callback() {
                            @Override
                            public void onClose(String data) {
                                updateCartNote(etNote, data, false, item);
                                setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                });
            }
        } else { // readonly
            // Hides every edit control and the note field. The note check below can still show a
            // saved note on this row.
            remove.setVisibility(View.GONE);
            addNote.setVisibility(View.GONE);
            setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, false);
            helper.hide();
        }

        // Runs after both branches above, so the saved note alone decides whether the field starts
        // shown. setText runs before the watcher is added, so binding does not fire it.
        if (TextUtils.isEmpty(item.note)) {
            etNote.setText("");
            setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, false);
        } else {
            etNote.setText(item.note);
            setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true);

            // Only rows that already had a note when bound get this watcher, and it checks the
            // stored item.note rather than the text being typed. When that note still equals a
            // code that is not valid, the code and its error are cleared.
            TextWatcher noteWatcher = new TextWatcher() { // reset a stale package code and refresh the note buttons on text change
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!item.validCode && !TextUtils.isEmpty(item.code) && !TextUtils.isEmpty(item.note)) {
                        if (item.note.equals(item.code)) { // reset
                            etNote.setError(null);
                            item.code = "";
                            item.validCode = false;
                            changeMsg.setText("");
                            changeMsg.setVisibility(View.GONE);
                        }
                    }
                    setNoteVisibility(etNote, ivClearNote, getCode, progressBarCode, item, true);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            // The tag lets the next bind of this recycled view find and remove the watcher.
            etNote.addTextChangedListener(noteWatcher);
            etNote.setTag(R.id.et_note, noteWatcher);
        }

        boolean isCodeError = false;
        // Clears an error a previous row may have left on the recycled field.
        etNote.setError(null);

        // A code counts as an error only when the host asks for code errors and the entry's code
        // is not valid. An empty note gets the empty-code error, and a note equal to the rejected
        // code gets the invalid-code error naming it. Any other note is not flagged.
        if (item != null
                && listener != null
                && listener.showPackageCodeError()
                && !item.validCode) {
            isCodeError = true;

            if (TextUtils.isEmpty(item.note)) {
                etNote.setError(LocalizeStringUtils.getString(context, R.string.msg_cart_empty_code));
            } else if (item.note.equals(item.code)) {
                LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                paramData.add(LocalizeStringUtils.StringParam.PACKAGE_CODE, item.note);

                etNote.setError(LocalizeStringUtils.getString(context, R.string.msg_cart_invalid_package_code, paramData));
            } else {
                isCodeError = false;
            }
        }

        // check if package modified
        boolean isAmountChanged = false;
        boolean isQuantityMinChanged = false;
        boolean isQuantityMaxChanged = false;
        boolean isRemovedPackage = false;
        boolean isRemovedProduct = false;

        // A package that is missing or disabled counts as removed, and then price and quantity
        // limits are not compared at all.
        if (packageModel != null && packageModel.getConfig().enable) {
            if (item.price != packageModel.price) {
                isAmountChanged = true;
            }
            // The quantity is checked against both limits separately. For example, min 2 and max 5
            // flags quantity 1 as below the minimum and quantity 7 as above the maximum.
            if (item.quantity < packageModel.derived_min_quantity) {
                isQuantityMinChanged = true;
            }
            if (item.quantity > packageModel.derived_max_quantity) {
                isQuantityMaxChanged = true;
            }
        } else {
            isRemovedPackage = true;
        }

        if (product == null) {
            isRemovedProduct = true;
        }

        // Without a listener no image is shown. With one, product and packageModel may be null
        // when passed on, because either may be missing from its map.
        if (listener == null) {
            productImage.setVisibility(View.GONE);
        } else {
            productImage.setVisibility(View.VISIBLE);
            this.listener.setImage(productImage, product, packageModel, this.iconSize, this.iconSize);
            productImage.setOnClickListener((View v) -> listener.openProduct(product));
        }

        // The top-level remove button deletes the whole entry regardless of quantity, unlike the
        // minus handler.
        AnimUtils.clickAnim(remove, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.removeFromCart(item);
                }
            }
        });

        // The panel needs a listener, because its buttons only act through it, and at least one
        // flag set.
        if (listener != null && (isAmountChanged
                || isQuantityMinChanged
                || isQuantityMaxChanged
                || isRemovedPackage
                || isRemovedProduct
                || isCodeError
                || startCheck)) {

            changeLayout.setVisibility(View.VISIBLE);
            changeMsg.setVisibility(View.VISIBLE);
            changeRemove.setVisibility(View.VISIBLE);
            changeConfirm.setVisibility(View.VISIBLE);

            changeConfirm.setBackgroundColor(this.themeBgColor);
            changeConfirm.setTextColor(this.themeTextColor);

            changeRemove.setText(LocalizeStringUtils.getString(context, R.string.txt_remove));
            changeConfirm.setText(LocalizeStringUtils.getString(context, R.string.txt_confirm));

            // Messages follow a fixed priority: removed package, removed product, code error,
            // stock shortage, then price and quantity changes. Only the last case adds lines to
            // the generic text. For example, a changed price together with quantity above the
            // maximum gives the generic line plus two more.
            String message = LocalizeStringUtils.getString(context, R.string.msg_cart_item_changed);
            if (isRemovedPackage) {
                message = LocalizeStringUtils.getString(context, R.string.msg_cart_package_removed);
                // With no package or product left there is nothing to accept, so only Remove
                // stays.
                changeConfirm.setVisibility(View.GONE);
            } else if (isRemovedProduct) {
                message = LocalizeStringUtils.getString(context, R.string.msg_cart_product_removed);
                changeConfirm.setVisibility(View.GONE);
            } else if (isCodeError) {
                if (item == null || TextUtils.isEmpty(item.note)) {
                    message = LocalizeStringUtils.getString(context, R.string.msg_cart_empty_code);
                } else if (item.note.equals(item.code)) {
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    paramData.add(LocalizeStringUtils.StringParam.PACKAGE_CODE, item.code);
                    message = LocalizeStringUtils.getString(context, R.string.msg_cart_invalid_package_code, paramData);
                } else {
                    changeMsg.setVisibility(View.GONE);
                }

                // A code error hides both buttons, so the panel only informs, and the note itself
                // has to be changed.
                changeRemove.setVisibility(View.GONE);
                changeConfirm.setVisibility(View.GONE);
            } else if (startCheck) {
                // Reports the package title and its stock count, and keeps Remove but not Confirm.
                LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                paramData.add(LocalizeStringUtils.StringParam.PACKAGE_TITLE, packageModel.title);
                paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_STOCK, String.valueOf(packageModel.derived_stock_quantity));
                message = LocalizeStringUtils.getString(context, R.string.msg_cart_package_unavailable, paramData);
                changeConfirm.setVisibility(View.GONE);
            } else {
                changeConfirm.setVisibility(View.VISIBLE);

                if (isAmountChanged) {
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    paramData.add(LocalizeStringUtils.StringParam.PACKAGE_PRICE_CART, String.valueOf(item.price));
                    paramData.add(LocalizeStringUtils.StringParam.PACKAGE_PRICE, String.valueOf(packageModel.price));
                    message += "\n" + LocalizeStringUtils.getString(context, R.string.msg_cart_price_changed, paramData);
                }

                if (isQuantityMinChanged) {
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MIN, String.valueOf(packageModel.derived_min_quantity));
                    message += "\n" + LocalizeStringUtils.getString(context, R.string.msg_cart_quantity_min, paramData);
                }

                if (isQuantityMaxChanged) {
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(packageModel.derived_max_quantity));
                    message += "\n" + LocalizeStringUtils.getString(context, R.string.msg_cart_quantity_max, paramData);
                }
            }

            changeMsg.setText(message);

            // Confirm copies the current price and title and clamps the quantity into the limits,
            // applying the minimum first and then the maximum. For example, min 2, max 5 and
            // quantity 7 becomes 5. If min is greater than max, max wins. The result goes to
            // updateCart.
            changeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (packageModel != null) {
                            item.price = packageModel.price;

                            if (item.quantity < packageModel.derived_min_quantity) {
                                item.quantity = packageModel.derived_min_quantity;
                            }

                            if (item.quantity > packageModel.derived_max_quantity) {
                                item.quantity = packageModel.derived_max_quantity;
                            }

                            item.package_title = packageModel.title;
                        }

                        if (product != null) {
                            item.product_title = product.title;
                        }

                        listener.updateCart(item);
                    }
                }
            });

            // Removal goes through the host, the same way as the other remove paths.
            changeRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.removeFromCart(item);
                    }
                }
            });
        } else {
            // Must be hidden explicitly, since a recycled view may still show the panel from an
            // earlier row.
            changeLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Trims the text, or uses "" for null or empty input, then writes the same value to the field
     * and the entry, sets read_only and saves the entry. setText here runs any watcher attached to
     * the field.
     */
    private void updateCartNote(EditText etNote, String s, boolean isReadOnly, DBCartModel item) {
        String note;
        if (TextUtils.isEmpty(s)) {
            note = "";
        } else {
            note = s.trim();
        }

        etNote.setText(note);
        item.note = note;
        item.read_only = isReadOnly;

        DatabaseClient.updateCart(this.context, item);
    }

    /**
     * Hides the clear button, get-code button and spinner first, so a call always ends any
     * pending-request state. It then shows them again only for a shown note on an editable row
     * whose entry is not read_only. Get-code also needs an order config with both packageCode and
     * enable_get_code. Clear also needs the field's trimmed text, not item.note, to be non-empty.
     */
    private void setNoteVisibility(EditText etNote, ImageView ivClearNote, TextView getCode, ProgressBar progressBarCode, DBCartModel item, boolean isShow) {
        ivClearNote.setVisibility(View.GONE);
        getCode.setVisibility(View.GONE);
        progressBarCode.setVisibility(View.GONE);

        if (isShow) {
            etNote.setVisibility(View.VISIBLE);
        } else {
            etNote.setVisibility(View.GONE);
        }

        String note = etNote.getText().toString().trim();

        // get-code and clear buttons only for a shown, editable, non-readonly note
        if (this.listener != null
                && this.listener.isAllowEdit()
                && isShow
                && !item.read_only) {
            if (listener != null) {
                KioskOrderConfig orderConfig = listener.getOrderConfig();
                if (orderConfig != null
                        && orderConfig.packageCode
                        && orderConfig.enable_get_code) {
                    getCode.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(note)) {
                ivClearNote.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the view for null or empty text instead of showing a blank line. For example, an entry
     * without a package title shows no package row.
     */
    private void setText(TextView textView, String data) {
        if (TextUtils.isEmpty(data)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(data);
        }
    }

    /**
     * Colors the dialog from the catalog's theme and copies the field's current text, hint, input
     * type and filters, so the dialog accepts the same input the field would. The result reaches
     * the caller only through the given callback.
     */
    private void showCustomInputDialog(EditText etNote, InputDialog.Callback callback) {
        int bgColor = ColorUtils.getBgColor(context, this.catalog.getTheme().bg);
        int textColor = ColorUtils.getTextColor(context, this.catalog.getTheme().text);
        int screenBgColor = ColorUtils.getScreenColor(context, this.catalog.getTheme().screen);

        String title = etNote.getText().toString();
        String hint = etNote.getHint().toString();

        InputFilter[] inputFilters = etNote.getFilters();

        InputDialog.show(context,
                bgColor,
                textColor,
                screenBgColor,
                title,
                hint,
                etNote.getInputType(),
                inputFilters,
                LocalizeStringUtils.getString(context, R.string.txt_done),
                null,
                callback);
    }

    /**
     * Host callbacks. isAllowEdit and showPackageCodeError gate what getView shows, editQuantity
     * receives +1 or -1, and getOrderConfig may return null, which simply hides the get-code
     * button.
     */
    public interface CartListener {
        void openProduct(DBProductModel product);

        void setImage(ImageView imageView, DBProductModel product, DBPackageModel packageModel, int width, int height);
        boolean showPackageCodeError();
        boolean isAllowEdit();
        void editQuantity(DBCartModel cart, int increaseQuantity);
        void removeFromCart(DBCartModel item);
        void updateCart(DBCartModel item);

        KioskOrderConfig getOrderConfig();
    }
}
