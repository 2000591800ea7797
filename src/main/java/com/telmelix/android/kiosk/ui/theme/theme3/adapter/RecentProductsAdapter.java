/*
 * Shows recently viewed products as cards with a logo and a title, and marks one of them as
 * selected. ShadowBaseAdapter gets the inflater, the holder and the list from this class and sends
 * the binding of each item to onBindContentHolder. A click on a card moves the selection, redraws
 * all items and then tells the OnItemClickListener.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.adapter.ShadowBaseAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class RecentProductsAdapter extends ShadowBaseAdapter {

    private DBCatalogModel catalog;
    /**
     * The three theme colors are set through setThemeColor and are 0 until then.
     */
    private int bgColor;
    private int textColor;
    private int screenColor;
    private final LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<DBProductModel> recentProductsList;
    /**
     * Position of the highlighted card. It is only drawn as highlighted while showSelected is
     * true.
     */
    private int selectedItemPos;
    private boolean showSelected;

    public RecentProductsAdapter(Context context, DBCatalogModel catalog, ArrayList<DBProductModel> recentProductsList, int selectedItemPos, boolean showSelected) {
        this.context = context;
        this.catalog = catalog;
        this.recentProductsList = recentProductsList;
        this.inflater = LayoutInflater.from(context);
        this.selectedItemPos = selectedItemPos;
        this.showSelected = showSelected;
    }

    public void setCatalog(DBCatalogModel catalog) {
        this.catalog = catalog;
    }

    /**
     * Only stores the colors. Items bound before this call keep their old colors until the list is
     * refreshed.
     */
    public void setThemeColor(int bgColor, int textColor, int screenColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    /**
     * Does not redraw. The caller must refresh the list for the new highlight to show.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.theme3_recent_product_item, parent, false);
        return new RecentProductViewHolder(view);
    }

    @Override
    protected ArrayList<?> getList() {
        return recentProductsList;
    }

    @Override
    public void onBindContentHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecentProductViewHolder) {
            final DBProductModel product = recentProductsList.get(position);

            RecentProductViewHolder viewHolder = (RecentProductViewHolder) holder;

            final int bgThemeColor;
            // The selected card uses the theme background color and every other card uses the
            // theme text color as its background.
            if (showSelected && position == selectedItemPos) {
                bgThemeColor = this.bgColor;
            } else {
                bgThemeColor = this.textColor;
            }

            final int textThemeColor;
            // Title text is white on a card that ViewUtils judges dark and black otherwise, so it
            // contrasts with the card color chosen above.
            if (ViewUtils.isDarkTheme(bgThemeColor)) {
                textThemeColor = Color.WHITE;
            } else {
                textThemeColor = Color.BLACK;
            }

            DBImageModel imageModel;
            // Falls back to the catalog logo when the product has none. If neither exists, the
            // logo view is set INVISIBLE, so it still takes its space and titles stay aligned.
            if (product.hasLogo()) {
                imageModel = product.logo();
            } else {
                imageModel = catalog.logo();
            }

            String title = product.title;
            if (imageModel != null) {
                viewHolder.ivLogo.setVisibility(View.VISIBLE);
                viewHolder.ivLogo.setTag(1);

                ImageUtils.setImage(context, viewHolder.ivLogo, imageModel, VirtuboxImageSize.SMALL);
            } else {
                viewHolder.ivLogo.setVisibility(View.INVISIBLE);
            }

            viewHolder.tvTitle.setTextColor(textThemeColor);

            viewHolder.tvTitle.setText(title);

            viewHolder.cardView.setCardBackgroundColor(bgThemeColor);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click uses the position captured at bind time. notifyDataSetChanged
                    // rebinds all cards so that the old selection loses its highlight, and only
                    // then is the listener told.
                    selectedItemPos = position;
                    notifyDataSetChanged();

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(product, position);
                    }
                }
            });
        }
    }

    private class RecentProductViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView ivLogo;
        public TextView tvTitle;

        public RecentProductViewHolder(View view) {
            super(view);

            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.ivLogo = (ImageView) view.findViewById(R.id.logo);
            this.tvTitle = (TextView) view.findViewById(R.id.title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(DBProductModel product, int position);
    }
}
