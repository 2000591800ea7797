/*
 * Lists search results as cards, each with a logo, title and description, and reports taps to an
 * optional listener. Products and categories supply their own logo when they have one; otherwise
 * the catalog logo is used. Category text is resolved through the catalog. Items of any other type
 * still get a card with the catalog logo, and a null title and description are passed to
 * ViewUtils.setText.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.adapter;

import android.content.Context;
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
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter {
    private final Context context;
    private DBCatalogModel catalog;
    /**
     * The caller's list is kept as given, so getItemCount follows later changes to it; notifying
     * the adapter of those changes is up to the caller.
     */
    private ArrayList<ExpandableGridModel> list;
    private LayoutInflater layoutInflater;
    private ChildClickListener onChildClickListener;

    public SearchAdapter(Context context, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.theme5_search_item, parent, false);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows map one-to-one onto list entries, since getItemCount returns the list size.
        final ExpandableGridModel item = list.get(position);

        if (holder instanceof SearchHolder) {
            SearchHolder searchHolder = (SearchHolder) holder;

            DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
            String title = null;
            String description = null;

            if (item instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) item;

                if (product.hasLogo()) {
                    logo = product.logo();
                }
                title = product.title;
                description = product.item_description;

            } else if (item instanceof DBCategoryModel) {
                DBCategoryModel category = (DBCategoryModel) item;

                if (category.hasLogo()) {
                    logo = category.logo();
                }
                title = category.getTitle(catalog);
                description = category.getDescription(catalog);
            }

            // The image is reset to the placeholder first, so a recycled holder does not keep the
            // previous result's image when this item has no logo.
            searchHolder.ivLogo.setImageResource(R.drawable.vp_default);

            if (logo != null) {
                searchHolder.ivLogo.setTag(1);
                ImageUtils.setImage(context, searchHolder.ivLogo, logo, VirtuboxImageSize.MEDIUM);
            }

            ViewUtils.setText(searchHolder.tvTitle, title);
            ViewUtils.setText(searchHolder.tvDesc, description);

            // The listener is read at click time, so a listener set after binding still receives
            // taps; with none set, taps are ignored.
            searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnChildClickListener(ChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public interface ChildClickListener {
        void onClick(ExpandableGridModel item, int position);
    }

    /**
     * Holders are created per inflated row. The spacing derived from the space_3 and space_4
     * dimensions is applied once here, so rebinding a recycled holder leaves its layout alone.
     */
    private class SearchHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLogo;
        private final TextView tvTitle;
        private final TextView tvDesc;

        public SearchHolder(View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
            tvDesc = itemView.findViewById(R.id.description);

            int margin3 = Math.round(itemView.getResources().getDimension(R.dimen.space_3));
            int margin4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));

            ViewUtils.applyMargin(itemView, new BoxSpace(0, margin4));

            CardView cardView = itemView.findViewById(R.id.card_view);
            ViewUtils.setCardViewProps(cardView, null, null, margin4, margin3);

            ViewUtils.applyMargin(ivLogo, new BoxSpace(0, margin4));

            ViewUtils.applyMargin(itemView.findViewById(R.id.title_layout), new BoxSpace(margin4));

            ViewUtils.applyPadding(tvTitle, new BoxSpace(margin4));
            ViewUtils.applyPadding(tvDesc, new BoxSpace(margin4));
        }
    }
}
