/*
 * Binds a list of packages to RecyclerView rows, each showing a title, a minimum-quantity line, an
 * in-cart count, a price and a cart icon, and can append one go-to-cart button row after them. The
 * constructor stores the packages, the cart map keyed by package id and an optional listener, and
 * registers an observer that rescans prices on every full data change. Tapping a row's cart icon
 * calls the listener's addCart, asks DatabaseClient whether that product's cart is empty to decide
 * showGotoCart, and then refreshes everything. The extra row appears only when showGotoCart is set
 * and the listener is an AdvancedCartListener, and getItemCount, isItemTextButton and
 * getItemViewType all test that same pair.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.ui.ConfigParser;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.ProductCartButtonMode;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Should NOT use this
 */
@Deprecated
public class PackageAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns DEFAULT for package rows and TEXT_BUTTON for the single trailing
     * go-to-cart row.
     */
    private final static int VIEW_TYPE_DEFAULT = 0;
    private final static int VIEW_TYPE_TEXT_BUTTON = 1;

    private final LayoutInflater inflater;
    private DBCurrencyModel currency;
    private ArrayList<DBPackageModel> packages;
    /**
     * Cart entries keyed by package id, read again on each bind. The map is held by reference, so
     * entries the caller changes show on the next bind.
     */
    private HashMap<Integer, DBCartModel> mapCarts;
    private Context mContext;
    private CartListener cartListener;
    /**
     * True once any price has a non-whole part. It is passed to StringUtils.getAmount so that
     * every price in the list uses one format.
     */
    private boolean isShowFraction;
    private boolean showGotoCart;
    private Theme colorTheme;
    private boolean isOrderEnabled;
    private final ConfigParser.KeyValueConfig keyValueConfig;

    public PackageAdapter(Context context, String keyValueString, DBCurrencyModel currency, ArrayList<DBPackageModel> packages) {

        // Uses an empty cart map, no listener and ordering off, so no in-cart text, no cart icon
        // and never a go-to-cart row.
        this(context, keyValueString, currency, packages, new HashMap<>(), null, false);
    }

    public PackageAdapter(Context context, String keyValueString, DBCurrencyModel currency, ArrayList<DBPackageModel> packages, HashMap<Integer, DBCartModel> mapCarts, CartListener cartListener, boolean isOrderEnabled) {

        this.currency = currency;
        this.packages = packages;
        this.mContext = context;
        this.mapCarts = mapCarts;
        this.cartListener = cartListener;
        this.isOrderEnabled = isOrderEnabled;

        this.inflater = LayoutInflater.from(context);
        // Parsed once. The key part styles the title, minimum and in-cart lines, and the value
        // part styles the price.
        this.keyValueConfig = ConfigParser.parse(keyValueString);

        colorTheme = Theme.getTheme(context);

        // Only onChanged is overridden, so only notifyDataSetChanged rescans. Range notifications
        // reach the inherited no-op methods and leave the flag as it was. For example, with prices
        // 10.0 and 12.5, 12.5 % 1.0 is 0.5, so the flag becomes true.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                isShowFraction = false;

                for (DBPackageModel one: PackageAdapter.this.packages) {
                    if(one.price%1.0 != 0) {
                        isShowFraction = true;
                        break;
                    }
                }
            }
        });
    }

    /**
     * The requested value is forced to false when the advanced listener's button mode is HIDE, so
     * that mode never shows the row. Changing the flag changes getItemCount, so a full refresh
     * must follow, as the cart click does.
     */
    public void setShowGotoCart(boolean showGotoCart) {
        this.showGotoCart = showGotoCart;

        if(cartListener instanceof AdvancedCartListener && ((AdvancedCartListener)cartListener).getProductCartButton().mode == ProductCartButtonMode.HIDE) {
            this.showGotoCart = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == VIEW_TYPE_TEXT_BUTTON) {
            return new TextButtonViewHolder(inflater.inflate(R.layout.layout_package_text_button, parent, false));
        }else{
            return new PackageViewHolder(inflater.inflate(R.layout.layout_package, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PackageViewHolder) {
            PackageViewHolder vh = (PackageViewHolder) holder;

            int bgColor = colorTheme.colorContentBg;
            int textColor = colorTheme.colorContent;

            // Colors are applied again on every bind because holders are recycled between
            // positions.
            vh.itemView.setBackgroundColor(bgColor);
            vh.tvTitle.setTextColor(textColor);
            vh.tvMinQuantity.setTextColor(textColor);
            vh.tvUnitsInCart.setTextColor(textColor);
            vh.tvPrice.setTextColor(textColor);
            vh.ivCart.setColorFilter(textColor);

            final DBPackageModel one = packages.get(position);

            // Null when the package has no cart entry, which leaves the in-cart line empty.
            final DBCartModel cart = mapCarts.get(one.id);

            // A minimum of 3 with ordering on gives the localized label followed by ": 3". A
            // minimum of 1, or ordering off, gives an empty string.
            String data1 = one.derived_min_quantity > 1 && isOrderEnabled ? LocalizeStringUtils.getString(mContext, R.string.txt_minimum_units) + ": " + one.derived_min_quantity : "";
            ViewUtils.setText(vh.tvMinQuantity, data1);

            String data2 = cart != null && isOrderEnabled ? cart.quantity + " " + LocalizeStringUtils.getString(mContext, R.string.msg_units_in_cart) : "";
            ViewUtils.setText(vh.tvUnitsInCart, data2);

            vh.tvTitle.setText(one.title);

            String priceValue = StringUtils.getAmount(currency, one.price, true, isShowFraction);
            ViewUtils.setText(vh.tvPrice, priceValue);

            // Both views are reset to GONE first so a recycled holder does not keep an earlier
            // row's state. A negative price such as -1 leaves them hidden.
            vh.tvPrice.setVisibility(View.GONE);
            vh.ivCart.setVisibility(View.GONE);

            if(one.price >= 0) {
                vh.tvPrice.setVisibility(View.VISIBLE);

                if (isOrderEnabled) {
                    vh.ivCart.setVisibility(View.VISIBLE);
                }
            }

            // After addCart, showGotoCart is recomputed from whether the cart for this catalog and
            // product is empty. notifyDataSetChanged then rebinds every row, reruns the fraction
            // scan and can add or remove the go-to-cart row.
            vh.ivCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cartListener != null) {
                        cartListener.addCart(one);
                    }

                    setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, one.catalog_id, one.product_id));
                    notifyDataSetChanged();
                }
            });

            vh.llContent.setGravity(keyValueConfig.key.getAlignGravity());
            ((LinearLayout.LayoutParams)vh.llContent.getLayoutParams()).gravity = keyValueConfig.key.getVerticalGravity();
            vh.tvTitle.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());
            vh.tvMinQuantity.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());
            vh.tvUnitsInCart.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());

            vh.llPrice.setGravity(keyValueConfig.value.getAlignGravity());
            ((LinearLayout.LayoutParams)vh.llPrice.getLayoutParams()).gravity = keyValueConfig.value.getVerticalGravity();
            vh.tvPrice.setTypeface(keyValueConfig.value.getTypeface(mContext), keyValueConfig.value.getTextStyle());

        }else if(holder instanceof TextButtonViewHolder) {
            TextButtonViewHolder vh = (TextButtonViewHolder) holder;

            int bgColor = colorTheme.colorContentBg;

            vh.itemView.setBackgroundColor(bgColor);

            // The cast holds because this holder type is only bound where isItemTextButton is
            // true, and that requires an AdvancedCartListener.
            AdvancedCartListener advancedCartListener = (AdvancedCartListener)cartListener;
            KioskOrderConfig.ProductCartButton productCartButton = advancedCartListener.getProductCartButton();
            // The text, size and colors come from the listener's button config, with the theme's
            // background and text colors passed in. A click is forwarded to onClickGotoCart.
            ViewUtils.setThemeProperty(vh.tvText, productCartButton.getText(mContext), productCartButton.size, productCartButton.getBg(colorTheme.colorBg), productCartButton.getColor(colorTheme.colorText), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advancedCartListener.onClickGotoCart();
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        // The extra slot is always the last position, after all packages, and only with the
        // AdvancedCartListener that isItemTextButton needs for that row.
        if(showGotoCart && cartListener instanceof AdvancedCartListener) {
            return packages.size() + 1;
        }

        return packages.size();
    }

    /**
     * Returns null for the go-to-cart row, which has no package behind it.
     */
    private DBPackageModel getItem(int position) {

        if(isItemTextButton(position)) {
            return null;
        }else{
            return packages.get(position);
        }
    }

    /**
     * With 4 packages and the row shown, getItemCount is 5, so only position 4 is the button.
     */
    private boolean isItemTextButton(int position) {

        if(!showGotoCart) {
            return false;
        }

        if(!(cartListener instanceof AdvancedCartListener)) {
            return false;
        }

        if(position == getItemCount() - 1) {
            return true;
        }

        return false;
    }

    @Override
    public int getItemViewType(int position) {

        if(isItemTextButton(position)) {
            return VIEW_TYPE_TEXT_BUTTON;
        }else{
            return VIEW_TYPE_DEFAULT;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class TextButtonViewHolder extends RecyclerView.ViewHolder {

        public TextView tvText;

        public TextButtonViewHolder(View itemView) {

            super(itemView);

            this.tvText = itemView.findViewById(R.id.btn_go_to_cart);
        }
    }

    private static class PackageViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llContent;
        private TextView tvTitle;
        private TextView tvMinQuantity;
        private TextView tvUnitsInCart;
        private LinearLayout llPrice;
        private TextView tvPrice;
        private ImageView ivCart;

        public PackageViewHolder(View itemView) {

            super(itemView);

            this.llContent = itemView.findViewById(R.id.layout_content);
            this.tvTitle = itemView.findViewById(R.id.title);
            this.tvMinQuantity = itemView.findViewById(R.id.min_quantity);
            this.tvUnitsInCart = itemView.findViewById(R.id.units_in_cart);
            this.llPrice = itemView.findViewById(R.id.layout_price);
            this.tvPrice = itemView.findViewById(R.id.price);
            this.ivCart = itemView.findViewById(R.id.cart);
        }
    }

    /**
     * Receives the package whose cart icon was tapped. It may be null, and the click handler
     * checks for that.
     */
    public interface CartListener {
        void addCart(DBPackageModel one);
    }

    /**
     * Only this subtype enables the trailing row and the HIDE override. It supplies the button's
     * configuration and handles its click.
     */
    public interface AdvancedCartListener extends CartListener {

        KioskOrderConfig.ProductCartButton getProductCartButton();

        void onClickGotoCart();
    }

}
