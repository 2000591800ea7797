/*
 * Shows one row per catalog vendor that has a cart. Each row pairs a vendor from the list with its
 * cart lines, looked up in the map by vendor id. A row shows the vendor's title and description, a
 * total of item count and amount, and a pay-now button. Tapping the row or the button hands the
 * vendor and its cart lines to the callback's showCart. The remove icon asks the callback to drop
 * that vendor's cart. The callback also supplies the theme colours and the money formatting, so
 * the adapter holds no pricing or theme logic of its own.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.ManageCartVendorsCallback;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class CatalogVendorCartAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final LayoutInflater inflater;

    private final List<DBCatalogVendorModel> list;
    /**
     * Cart lines grouped by vendor id. A vendor with no entry here gets null on lookup, which the
     * row tolerates.
     */
    private final Map<Integer, List<DBCartModel>> mapVendorCartItems;
    private final ManageCartVendorsCallback manageCartVendorsCallback;
    /**
     * Flex weight given to each row's content area: 5 in a vertical theme, 3 otherwise. It is read
     * once here, so a theme change needs a new adapter.
     */
    private final int layoutContentWeight;

    public CatalogVendorCartAdapter(Context context, List<DBCatalogVendorModel> list, Map<Integer, List<DBCartModel>> mapVendorCartItems, ManageCartVendorsCallback manageCartVendorsCallback) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        this.list = list;
        this.mapVendorCartItems = mapVendorCartItems;
        this.manageCartVendorsCallback = manageCartVendorsCallback;

        layoutContentWeight = SettingHelper.getKioskTheme(context).isVerticalTheme() ? 5 : 3;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view holder receives the same weight, which is applied once when the row is
        // inflated.
        return new VendorViewHolder(inflater.inflate(R.layout.layout_vendor_cart, parent, false), layoutContentWeight);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DBCatalogVendorModel catalogVendor = list.get(position);
        // May be null when the map has no entry for this vendor id. The null is passed on as is to
        // the amount text and to showCart.
        final List<DBCartModel> listCart = mapVendorCartItems.get(catalogVendor.id);

        if (holder instanceof VendorViewHolder) {
            VendorViewHolder vendorViewHolder = (VendorViewHolder) holder;

            ViewUtils.setText(vendorViewHolder.tvTitle, catalogVendor.title);

            ViewUtils.setText(vendorViewHolder.tvDesc, catalogVendor.description);

            // An empty or missing cart gives an empty amount text rather than "0".
            vendorViewHolder.tvAmount.setText(getAmountText(listCart));

            // The button and the whole row below both open the same cart, so either tap has the
            // same effect.
            ViewUtils.setThemeProperty(vendorViewHolder.tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_pay_now),
                    manageCartVendorsCallback.getThemeBGColor(), manageCartVendorsCallback.getThemeTextColor(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageCartVendorsCallback.showCart(catalogVendor, listCart);
                        }
                    });

            vendorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageCartVendorsCallback.showCart(catalogVendor, listCart);
                }
            });

            // The tint is reset on every bind, so a recycled row always shows a black remove icon.
            vendorViewHolder.ivRemove.setColorFilter(Color.BLACK);
            AnimUtils.clickAnim(vendorViewHolder.ivRemove, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageCartVendorsCallback.removeCartByCatalogVendor(catalogVendor);
                }
            });
        }
    }

    /**
     * Adds up quantities and line totals (quantity times price) over all lines. With lines of 2 ×
     * 1.5 and 1 × 3 the total is 3 items and an amount of 6.0. Null or empty input returns "".
     */
    private String getAmountText(List<DBCartModel> listCart) {
        if (listCart == null || listCart.isEmpty()) return "";
        int totalQty = 0;
        double amt = 0;
        for (DBCartModel model : listCart) {
            totalQty += model.quantity;
            amt += (model.quantity * model.price);
        }
        // Count and formatted amount are on two lines. The callback formats the amount, so
        // currency rules live with the caller.
        return totalQty + " " + LocalizeStringUtils.getString(mContext, R.string.txt_items) + "\n" + manageCartVendorsCallback.getAmount(amt, true);
    }

    @Override
    public int getItemCount() {
        // The row count follows the vendor list alone. Map entries whose vendor is not in the list
        // are never shown.
        return list.size();
    }


    private static class VendorViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvDesc;
        private final TextView tvAmount;
        private final TextView tvContinue;
        private final ImageView ivRemove;

        public VendorViewHolder(@NonNull View itemView, int layoutContentWeight) {
            super(itemView);

            RelativeLayout layoutContent = itemView.findViewById(R.id.layout_content);
            ViewGroup.LayoutParams params = layoutContent.getLayoutParams();

            // The weight only has an effect when the content area sits in a LinearLayout. Under
            // any other parent the value is silently ignored.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = layoutContentWeight;
            }

            tvTitle = itemView.findViewById(R.id.title);
            tvDesc = itemView.findViewById(R.id.description);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvContinue = itemView.findViewById(R.id.btn_continue);
            ivRemove = itemView.findViewById(R.id.remove);
        }
    }
}
