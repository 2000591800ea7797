/*
 * Lays out packages as fixed-width cards in a RecyclerView grid. Each card shows an image loaded
 * through the listener, the title, an optional minimum-quantity line, the price, add and remove
 * controls and an out-of-stock overlay. When scrolling is horizontal and paddingCellSize is
 * positive, a transparent spacer cell sits at position 0 and every package position shifts up by
 * one. getItemCount, getItemViewType and getItem apply that offset through hasEmptyView. Prices
 * share one format through isShowFraction, cart state is read from mapCarts by package id, and the
 * add and remove handlers call back to the listener.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.ui.ConfigParser;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.config.GridScrollType;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutPackageAddRemoveHelper;
import com.telmelix.android.kiosk.ui.view.SquareWLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageGridAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns VT_EMPTY only for the leading spacer and VT_CELL for every package
     * card.
     */
    private final static int VT_EMPTY = 1;
    private final static int VT_CELL = 2;

    private final LayoutInflater inflater;
    /**
     * Card width, also passed to setImage as both the image width and height.
     */
    private final int size;
    /**
     * Width of the leading spacer. Together with horizontal scrolling, a positive value turns the
     * spacer on.
     */
    private final int paddingCellSize;
    private final DBCurrencyModel currency;
    private final ArrayList<DBPackageModel> list;
    private final HashMap<Integer, DBCartModel> mapCarts;
    private final Context mContext;
    private final GridScrollType scrollType;
    private final CartListener cartListener;
    private boolean isShowFraction;
    private final Theme colorTheme;
    private final boolean isOrderEnabled;
    private final ConfigParser.KeyValueConfig keyValueConfig;

    public PackageGridAdapter(Context context, String keyValueString, DBCurrencyModel currency, ArrayList<DBPackageModel> list, HashMap<Integer, DBCartModel> mapCarts, GridScrollType scrollType, CartListener cartListener, int size, int paddingCellSize, boolean isOrderEnabled) {

        this.currency = currency;
        this.list = list;
        this.mContext = context;
        this.mapCarts = mapCarts;
        this.scrollType = scrollType;
        this.cartListener = cartListener;
        this.size = size;
        this.paddingCellSize = paddingCellSize;
        this.isOrderEnabled = isOrderEnabled;

        this.inflater = LayoutInflater.from(context);
        this.keyValueConfig = ConfigParser.parse(keyValueString);

        colorTheme = Theme.getTheme(context);

        // isShowFraction is computed here for the initial list and recomputed on each
        // notifyDataSetChanged. A single price such as 12.5, where 12.5 % 1.0 is 0.5, makes every
        // cell print decimals.
        RecyclerView.AdapterDataObserver fractionObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                isShowFraction = false;

                for (DBPackageModel one: PackageGridAdapter.this.list) {
                    if(one.price%1.0 != 0) {
                        isShowFraction = true;
                        break;
                    }
                }
            }
        };
        registerAdapterDataObserver(fractionObserver);
        fractionObserver.onChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == VT_EMPTY) {
            // The spacer takes its width from paddingCellSize and holds no package.
            return new EmptyViewHolder(inflater.inflate(R.layout.layout_view, parent, false), paddingCellSize);
        }else{
            return new PackageViewHolder(inflater.inflate(R.layout.layout_package_grid_item, parent, false), scrollType, size);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Null for the spacer at position 0. It is only used in the PackageViewHolder branch,
        // which a spacer holder never reaches.
        final DBPackageModel one = getItem(position);

        if (holder instanceof PackageViewHolder) {

            PackageViewHolder vh = (PackageViewHolder) holder;

            int bgColor = colorTheme.colorContentBg;
            int textColor = colorTheme.colorContent;

            // Stock 2 with a minimum of 5 counts as out of stock, and so does stock 0 with a
            // minimum of 1. A negative stock value never does. The value is captured for the add
            // handler below.
            boolean outOfStock = one.derived_stock_quantity >= 0 && one.derived_stock_quantity < one.derived_min_quantity;

            vh.cardView.setCardBackgroundColor(bgColor);

            // The listener loads the package image into the logo at size by size.
            cartListener.setImage(vh.ivLogo, one, size, size);
            vh.tvTitle.setTextColor(textColor);
            vh.tvMinQuantity.setTextColor(textColor);
            vh.tvPrice.setTextColor(textColor);

            vh.tvTitle.setText(one.title);

            // With ordering on, an empty line is made INVISIBLE, which keeps its layout space.
            // With ordering off, it is GONE and takes no space. A minimum of 1 gives an empty
            // line.
            if(isOrderEnabled) {
                String data1 = one.derived_min_quantity > 1 ? LocalizeStringUtils.getString(mContext, R.string.txt_minimum_units) + ": " + one.derived_min_quantity : "";

                if (TextUtils.isEmpty(data1)) {
                    vh.tvMinQuantity.setVisibility(View.INVISIBLE);
                } else {
                    vh.tvMinQuantity.setVisibility(View.VISIBLE);
                    vh.tvMinQuantity.setText(data1);
                }
            }else{
                vh.tvMinQuantity.setVisibility(View.GONE);
            }

            String priceValue = StringUtils.getAmount(currency, one.price, true, isShowFraction);
            ViewUtils.setText(vh.tvPrice, priceValue);

            DBCartModel cart = mapCarts.get(one.id);

            // Add is refused with a toast while out of stock, using the same message as the
            // overlay. Remove is always allowed.
            vh.layoutPackageAddRemove.configView(isOrderEnabled, bgColor, textColor, cart, v -> {

                if(outOfStock) {

                    // A stock above zero selects the insufficient-stock message, and zero selects
                    // out-of-stock.
                    ToastUtils.toast(mContext, LocalizeStringUtils.getString(mContext, (one.derived_stock_quantity > 0) ? R.string.txt_insufficient_stock : R.string.txt_out_of_stock));

                }else {

                    if (cartListener != null) {
                        cartListener.addCart(one);
                    }
                }

            }, v -> {

                if (cartListener != null) {
                    cartListener.removeFromCart(one);
                }
            });

            // Key styling applies to the title and minimum line, value styling to the price. Both
            // casts require a LinearLayout parent.
            vh.llContent.setGravity(keyValueConfig.key.getAlignGravity());
            ((LinearLayout.LayoutParams)vh.llContent.getLayoutParams()).gravity = keyValueConfig.key.getVerticalGravity();
            vh.tvTitle.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());
            vh.tvMinQuantity.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());

            vh.llPrice.setGravity(keyValueConfig.value.getAlignGravity());
            ((LinearLayout.LayoutParams)vh.llPrice.getLayoutParams()).gravity = keyValueConfig.value.getVerticalGravity();
            vh.tvPrice.setTypeface(keyValueConfig.value.getTypeface(mContext), keyValueConfig.value.getTextStyle());

            // stock >= 0 and stock < min already imply min >= 1, so this matches outOfStock and
            // the toast. Stock 2 with minimum 5 shows insufficient stock in the pending color,
            // stock 0 with minimum 1 shows out of stock in red, and stock 5 with minimum 5 hides
            // the overlay.
            if(one.derived_min_quantity >= 1 && one.derived_stock_quantity >= 0 && one.derived_stock_quantity < one.derived_min_quantity) {

                vh.rlOutOfStock.setVisibility(View.VISIBLE);

                String txt = LocalizeStringUtils.getString(mContext, (one.derived_stock_quantity > 0) ? R.string.txt_insufficient_stock : R.string.txt_out_of_stock);

                int color = ContextCompat.getColor(mContext, (one.derived_stock_quantity > 0) ? R.color.message_status_pending : R.color.vp_red);
                int backgroundColor = ContextCompat.getColor(mContext, R.color.vp_white_transparent);

                vh.rlOutOfStock.setBackgroundColor(backgroundColor);
                vh.tvOutOfStock.setText(txt);
                vh.tvOutOfStock.setTextColor(color);

            }else{
                // Hidden explicitly so a recycled holder does not keep another package's overlay.
                vh.rlOutOfStock.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {

        // With 3 packages, horizontal scrolling and padding 20, the count is 4.
        if(hasEmptyView()) {
            return list.size() + 1;
        }else{
            return list.size();
        }
    }

    /**
     * Vertical grids and zero or negative padding never get the spacer.
     */
    private boolean hasEmptyView() {
        return scrollType == GridScrollType.HORIZONTAL && paddingCellSize > 0;
    }

    /**
     * Positions past the spacer shift back by one, so position 1 maps to list index 0.
     */
    private DBPackageModel getItem(int position) {

        if(hasEmptyView()) {
            if(position > 0) {
                return list.get(position - 1);
            }else{
                return null;
            }
        }else{
            return list.get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if(hasEmptyView()) {
            return position == 0 ? VT_EMPTY : VT_CELL;
        }else{
            return VT_CELL;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class PackageViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final LinearLayout llContent;
        private final SquareWLayout layoutLogo;
        private final ImageView ivLogo;
        private final TextView tvTitle;
        private final TextView tvMinQuantity;
        private final LinearLayout llPrice;
        private final TextView tvPrice;
        private final RelativeLayout rlOutOfStock;
        private final TextView tvOutOfStock;
        private final LayoutPackageAddRemoveHelper layoutPackageAddRemove;

        public PackageViewHolder(View itemView, GridScrollType scrollType, int itemSize) {

            super(itemView);

            // The cast requires the root of layout_package_grid_item to be a CardView.
            this.cardView = (CardView) itemView;
            LinearLayout llCardViewChild = itemView.findViewById(R.id.card_view_child);
            this.llContent = itemView.findViewById(R.id.layout_content);
            this.layoutLogo = itemView.findViewById(R.id.logo_layout);
            this.ivLogo = layoutLogo.findViewById(R.id.logo);
            this.tvTitle = itemView.findViewById(R.id.title);
            this.tvMinQuantity = itemView.findViewById(R.id.min_quantity);
            this.llPrice = itemView.findViewById(R.id.layout_price);
            this.tvPrice = itemView.findViewById(R.id.price);
            this.rlOutOfStock = itemView.findViewById(R.id.out_of_stock_layout);
            this.tvOutOfStock = rlOutOfStock.findViewById(R.id.tv_out_of_stock);

            this.layoutPackageAddRemove = new LayoutPackageAddRemoveHelper();
            this.layoutPackageAddRemove.findView(itemView);

            // Layout params exist here because the view was inflated against the RecyclerView
            // parent. The width is fixed to the adapter's size.
            itemView.getLayoutParams().width = itemSize;

            int space_2 = Math.round(itemView.getResources().getDimension(R.dimen.space_2));
            int space_3 = Math.round(itemView.getResources().getDimension(R.dimen.space_3));
            int space_4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));

            // Horizontal grids get the larger space_16 margin around each card, and others get
            // space_4. The inner containers all use space_2.
            if(scrollType == GridScrollType.HORIZONTAL) {
                int space_16 = Math.round(itemView.getResources().getDimension(R.dimen.space_16));
                ViewUtils.applyMargin(cardView, new BoxSpace(space_16));
            }else{
                ViewUtils.applyMargin(cardView, new BoxSpace(space_4));
            }

            // The corner radius and the elevation both use space_3.
            cardView.setRadius(space_3);
            cardView.setCardElevation(space_3);
            ViewUtils.applyMargin(llCardViewChild, new BoxSpace(space_2));
            ViewUtils.applyMargin(llContent, new BoxSpace(space_2));
            ViewUtils.applyMargin(llPrice, new BoxSpace(space_2));
            ViewUtils.applyMargin(rlOutOfStock, new BoxSpace(space_2));
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView, int width) {

            super(itemView);

            // The width comes from paddingCellSize, and a height of 1 adds width to the row with
            // almost no height.
            itemView.getLayoutParams().width = width;
            itemView.getLayoutParams().height = 1;
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * addCart and removeFromCart come from a card's add and remove controls. setImage is called on
     * every card bind with the adapter's size for both dimensions.
     */
    public interface CartListener {

        void addCart(DBPackageModel one);

        void removeFromCart(DBPackageModel one);

        void setImage(ImageView imageView, DBPackageModel one, int width, int height);
    }
}
