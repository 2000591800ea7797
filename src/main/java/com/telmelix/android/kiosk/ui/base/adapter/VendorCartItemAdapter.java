/*
 * Shows the lines of a vendor cart in a RecyclerView: logo, package title, an optional
 * quantity-times-unit-price line and the line total. Image loading and money formatting are
 * delegated to the ManageCartVendorsCallback given at construction. That callback must be
 * non-null, since every bind calls it.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.listener.ManageCartVendorsCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;

public class VendorCartItemAdapter extends RecyclerView.Adapter {
    private final List<DBCartModel> list;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final ManageCartVendorsCallback manageCartVendorsCallback;
    /**
     * Logo width and height in pixels, read once from the icon_vendor_cart_item dimension,
     * rounded, and passed as both sizes to setImage.
     */
    private final int iconSize;

    public VendorCartItemAdapter(Context context, List<DBCartModel> list, ManageCartVendorsCallback manageCartVendorsCallback) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.manageCartVendorsCallback = manageCartVendorsCallback;
        iconSize = Math.round(mContext.getResources().getDimension(R.dimen.icon_vendor_cart_item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CartItemViewHolder(inflater.inflate(R.layout.layout_vendor_cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DBCartModel item = list.get(position);
        if (holder instanceof CartItemViewHolder) {
            CartItemViewHolder vh = (CartItemViewHolder) holder;
            manageCartVendorsCallback.setImage(vh.ivLogo, item, iconSize, iconSize);
            vh.tvPackageTitle.setText(item.package_title);
            // The breakdown appears only for quantities above one. Quantity 3 at price 200 shows
            // "3 x " followed by getAmount(200, true), while quantity 1 or 0 hides the view with
            // GONE so it takes no space.
            if (item.quantity > 1) {
                vh.tvQuantity.setVisibility(View.VISIBLE);
                vh.tvQuantity.setText(item.quantity + " x " + manageCartVendorsCallback.getAmount(item.price, true));
            } else {
                vh.tvQuantity.setVisibility(View.GONE);
            }
            // The total is quantity times price before formatting, so the example above passes 600
            // to getAmount.
            vh.tvPrice.setText(manageCartVendorsCallback.getAmount(item.quantity * item.price, true));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class CartItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvPackageTitle;
        public TextView tvQuantity;
        private TextView tvPrice;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.logo);
            tvPackageTitle = itemView.findViewById(R.id.package_title);
            tvQuantity = itemView.findViewById(R.id.quantity);
            tvPrice = itemView.findViewById(R.id.price);

            // Margins are applied once per holder, when it is created, from the single rounded
            // space_4 value, so rebinding never repeats them.
            int exactPadding = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            ViewUtils.applyMargin(tvQuantity, new BoxSpace(exactPadding));
            ViewUtils.applyMargin(tvPrice, new BoxSpace(exactPadding));
        }
    }
}
