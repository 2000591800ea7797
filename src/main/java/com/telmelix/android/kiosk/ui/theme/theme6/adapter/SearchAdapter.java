/*
 * Shows search results, products or categories, as cards with a logo, a title and a description.
 * Each bind resets the logo to the default image and then loads the item's logo or the catalog's
 * logo when one exists. Clicks go to an optional ChildClickListener with the item and the position
 * it had when bound.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
    /**
     * Gives the fallback logo and is passed in when resolving category titles and descriptions.
     */
    private DBCatalogModel catalog;
    private LayoutInflater layoutInflater;
    private ArrayList<ExpandableGridModel> list;
    /**
     * May stay null; clicks are then ignored.
     */
    private ChildClickListener onChildClickListener;

    public SearchAdapter(Context aContext, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list) {
        this.context = aContext;
        this.catalog = catalog;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All items use one card layout; the constructor creates the inflater once and it is
        // reused here.
        View view = layoutInflater.inflate(R.layout.theme6_search_item, parent, false);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int aPos) {
        final ExpandableGridModel data = list.get(aPos);

        if (aHolder instanceof SearchHolder) {
            final SearchHolder holder = (SearchHolder) aHolder;

            DBImageModel logo = null;
            // The catalog logo is the default, and a product or category logo replaces it when the
            // item has one.
            if (catalog.hasLogo()) logo = catalog.logo();

            // Models other than products and categories leave the title and description null, and
            // those nulls go to ViewUtils.setText as they are.
            String title = null, desc = null;

            if (data instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) data;
                if (product.hasLogo()) logo = product.logo();
                desc = product.item_description;
                title = product.title;
            } else if (data instanceof DBCategoryModel) {
                DBCategoryModel category = (DBCategoryModel) data;
                if (category.hasLogo()) logo = category.logo();
                desc = category.getDescription(catalog);
                title = category.getTitle(catalog);
            }

            // The default image is set first, so a recycled card does not keep showing the
            // previous item's logo while the new one loads or when there is none.
            holder.ivLogo.setImageResource(R.drawable.vp_default);
            if (logo != null) {
                holder.ivLogo.setTag(Integer.valueOf(1));
                ImageUtils.setImage(context, holder.ivLogo, logo, VirtuboxImageSize.MEDIUM);
            }

            ViewUtils.setText(holder.tvTitle, title);
            ViewUtils.setText(holder.tvDesc, desc);

            // The listener is read at click time, so one registered after binding still receives
            // clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onClick(data, aPos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnChildClickListener(ChildClickListener aChildClickListener) {
        this.onChildClickListener = aChildClickListener;
    }

    /**
     * Margins, card properties and paddings are applied once here, when the card is created, from
     * the space_3 and space_4 dimensions rounded to whole pixels.
     */
    private class SearchHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLogo;
        private final TextView tvTitle;
        private final TextView tvDesc;

        public SearchHolder(View itemView) {
            super(itemView);
            this.ivLogo = (ImageView) itemView.findViewById(R.id.logo);
            this.tvTitle = (TextView) itemView.findViewById(R.id.title);
            this.tvDesc = (TextView) itemView.findViewById(R.id.description);

            Resources resources = itemView.getResources();

            int aBottomPadding = Math.round(resources.getDimension(R.dimen.space_3));
            int aReqPadding = Math.round(resources.getDimension(R.dimen.space_4));

            ViewUtils.applyMargin(itemView, new BoxSpace(0, aReqPadding));
            // The rounded space_4 and space_3 values are passed to the card setup after the two
            // nulls.
            ViewUtils.setCardViewProps((CardView) itemView.findViewById(R.id.card_view), null, null, aReqPadding, aBottomPadding);
            ViewUtils.applyMargin(ivLogo, new BoxSpace(0, aReqPadding));
            ViewUtils.applyMargin(itemView.findViewById(R.id.title_layout), new BoxSpace(aReqPadding));
            ViewUtils.applyPadding(tvTitle, new BoxSpace(aReqPadding));
            ViewUtils.applyPadding(tvDesc, new BoxSpace(aReqPadding));
        }
    }

    /**
     * Receives the clicked model and the position it had when it was bound.
     */
    public interface ChildClickListener {
        void onClick(ExpandableGridModel model, int position);
    }
}
