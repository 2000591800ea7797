/*
 * Shows a list of form packages, each with a title, a unit price, a quantity stepper and a line
 * total, all priced in one currency. Binding wires the minus and plus controls to change the
 * item's quantity in place. Each click then updates that row's quantity and total text directly
 * and tells the optional callback which item changed. The list and its items are shared with the
 * caller, so quantities changed here are visible to it without any further call.
 */
package com.telmelix.android.kiosk.forms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.model.FormPackageItem;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class FormPackageAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<FormPackageItem> list;
    private DBCurrencyModel currency;
    /**
     * Passed, along with the currency, to every amount format call, so unit prices and totals use
     * the same format.
     */
    private boolean isShowFraction;
    private LayoutInflater inflater;
    private Callback callback;

    public FormPackageAdapter(Context context, DBCurrencyModel currency,
                              ArrayList<FormPackageItem> list,
                              boolean isShowFraction, Callback callback) {
        this.context = context;
        this.currency = currency;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.isShowFraction = isShowFraction;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.form_package_item, parent, false);
        return new PackageItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        FormPackageItem item = list.get(position);

        if(holder instanceof PackageItemHolder) {
            PackageItemHolder h = (PackageItemHolder) holder;

            ViewUtils.setText(h.tvTitle, item.title);

            String price = StringUtils.getAmount(currency, item.price, true, isShowFraction);
            ViewUtils.setText(h.tvPrice, price);

            // The line total is quantity times unit price: with quantity 3 and price 25, the
            // amount formatted is 75.
            String totalPrice = StringUtils.getAmount(currency, item.quantity * item.price, true, isShowFraction);
            ViewUtils.setText(h.tvTotalPrice, totalPrice);

            // Auto-sizing lets the minus, quantity and plus labels shrink to fit the stepper
            // cells; it is set again on every bind.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(h.tvDecrement, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(h.tvQuantity, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(h.tvIncrement, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

            ViewUtils.setText(h.tvQuantity, String.valueOf(item.quantity));
            // Listeners are replaced on every bind and capture this position's item and holder, so
            // a recycled holder acts only on the item it was last bound to.
            h.tvDecrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row text is updated by hand here rather than through the adapter's
                    // change notifications, so the row shows the new count at once; the callback
                    // runs after the row is up to date.
                    item.decrementQuantity();
                    ViewUtils.setText(h.tvQuantity, String.valueOf(item.quantity));

                    String totalPrice = StringUtils.getAmount(currency, item.quantity * item.price, true, isShowFraction);
                    ViewUtils.setText(h.tvTotalPrice, totalPrice);

                    // The callback is optional; when it is null, quantity changes show only in the
                    // row and in the shared item.
                    if(callback != null) {
                        callback.onDecrement(item);
                    }
                }
            });

            h.tvIncrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.incrementQuantity();
                    ViewUtils.setText(h.tvQuantity, String.valueOf(item.quantity));

                    String totalPrice = StringUtils.getAmount(currency, item.quantity * item.price, true, isShowFraction);
                    ViewUtils.setText(h.tvTotalPrice, totalPrice);


                    if(callback != null) {
                        callback.onIncrement(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views and sets their margins once, when the view holder is created, not on
     * each bind.
     */
    private static class PackageItemHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvPrice, tvDecrement, tvQuantity, tvIncrement, tvTotalPrice;
        private LinearLayout llPackageQuantity;

        public PackageItemHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.title);
            tvPrice = view.findViewById(R.id.price);
            llPackageQuantity = view.findViewById(R.id.package_quantity_layout);
            // The stepper controls are looked up inside the quantity layout, so they must be its
            // descendants.
            tvDecrement = llPackageQuantity.findViewById(R.id.decrement_quantity);
            tvQuantity = llPackageQuantity.findViewById(R.id.quantity);
            tvIncrement = llPackageQuantity.findViewById(R.id.increment_quantity);
            tvTotalPrice = view.findViewById(R.id.total_price);

            int space4dp = Math.round(view.getResources().getDimension(R.dimen.space_4));
            int space16dp = Math.round(view.getResources().getDimension(R.dimen.space_16));

            ViewUtils.applyMargin(view.findViewById(R.id.title_layout), new BoxSpace(space4dp, space4dp, space16dp, space4dp));
            ViewUtils.applyMargin(tvPrice, new BoxSpace(0, space4dp,0,0));
            ViewUtils.applyMargin(llPackageQuantity, new BoxSpace(space4dp));
            ViewUtils.applyMargin(tvTotalPrice, new BoxSpace(space4dp));
        }
    }

    /**
     * Called after a row's quantity changes, with the changed item, which already holds the new
     * quantity.
     */
    public interface Callback{
        void onIncrement(FormPackageItem item);
        void onDecrement(FormPackageItem item);
    }
}
