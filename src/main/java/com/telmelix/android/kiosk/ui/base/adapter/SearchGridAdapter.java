/*
 * Fills a search result grid with square cards, each showing an item's logo, a title with the
 * search query highlighted, and an optional description. Text colours are fixed in the constructor
 * from the screen colour, and the current query comes from setQuery. Each bind picks the logo,
 * decides how to show the description and attaches a click handler that reports the item and its
 * position to the callback. When a holder is created, its cell width and height are both set to
 * the size given at construction.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private DBCatalogModel catalog;
    private ArrayList<DisplayModel> list;
    /**
     * Side length in pixels of every square cell, written into each holder's layout params.
     */
    private int size;
    /**
     * Null until setQuery is called; a null or empty query makes descriptions show in full.
     */
    private String query;
    private SearchGridAdapter.Callback callBack;
    private int screenColor, textColor, textColorReverse;

    public SearchGridAdapter(Context context, int size, DBCatalogModel catalog, ArrayList<DisplayModel> list, int screenColor) {
        this.context = context;
        this.size = size;
        this.catalog = catalog;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.screenColor = screenColor;
        // White text on a dark screen colour and black otherwise; textColorReverse is the opposite
        // colour and is passed to the highlight helper together with textColor.
        textColor = ContextCompat.getColor(context, ViewUtils.isDarkTheme(screenColor) ? R.color.vp_white : R.color.vp_black);
        textColorReverse = ContextCompat.getColor(context, ViewUtils.isDarkTheme(screenColor) ? R.color.vp_black : R.color.vp_white);
    }

    /**
     * Only stored here; rows already on screen keep their old highlighting until they are bound
     * again.
     */
    public void setQuery(String q) {
        this.query = q;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_search_grid_item, parent, false);
        return new SearchGridAdapter.ContentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchGridAdapter.ContentHolder) {
            final DisplayModel item = list.get(position);
            SearchGridAdapter.ContentHolder itemHolder = (SearchGridAdapter.ContentHolder) holder;
            itemHolder.cardView.setCardBackgroundColor(screenColor);
            DBImageModel images = null;

            // Logo fallback order: the item's own logo, then the catalog's logo, then the built-in
            // default drawable when neither exists.
            if (item.hasLogo()) {
                images = item.logo();
            } else if (catalog.hasLogo()) {
                images = catalog.logo();
            }

            String titleString = item.title;
            String description = item.item_description;

            if (images == null) {
                itemHolder.ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                ImageUtils.setImage(context, itemHolder.ivLogo, images, VirtuboxImageSize.MEDIUM);
            }
            itemHolder.tvTitle.setTextColor(textColor);

            // The title always goes through the highlight helper, and its boolean result decides
            // below whether the description also needs trimming and highlighting.
            boolean isHighLightText = ViewUtils.setHighLightText(itemHolder.tvTitle, titleString, query, textColor, textColorReverse);
            // A null or empty description hides the view; VISIBLE is set again in the other branch
            // because a reused holder may have been hidden by an earlier row.
            if (TextUtils.isEmpty(description)) {
                itemHolder.tvDesc.setVisibility(View.GONE);
            } else {
                itemHolder.tvDesc.setVisibility(View.VISIBLE);
                itemHolder.tvDesc.setTextColor(textColor);
                // With no query, or when the title call returned true, the description is shown as
                // it is; otherwise getTextRange cuts it around the query and the cut text is
                // highlighted.
                if (TextUtils.isEmpty(query) || isHighLightText) {
                    ViewUtils.setText(itemHolder.tvDesc, description);
                } else {
                    description = ViewUtils.getTextRange(description, query, 25);
                    ViewUtils.setHighLightText(itemHolder.tvDesc, description, query, textColor, textColorReverse);
                }
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        // position is the value captured when this row was bound.
                        callBack.onClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setCallBack(SearchGridAdapter.Callback callBack) {
        this.callBack = callBack;
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView ivLogo;
        private final TextView tvTitle;
        private final TextView tvDesc;

        public ContentHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            ivLogo = v.findViewById(R.id.logo);
            tvTitle = v.findViewById(R.id.title);
            tvDesc = v.findViewById(R.id.description);

            // The inner holder reads the adapter's size, so every cell is a size by size square
            // whatever the layout file declares.
            v.getLayoutParams().width = size;
            v.getLayoutParams().height = size;
        }

    }

    public interface Callback {
        void onClick(DisplayModel item, int position);
    }
}
