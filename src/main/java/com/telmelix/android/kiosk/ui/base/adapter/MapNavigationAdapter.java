/*
 * Lists map entries as square logo tiles and tracks one selected position, which is highlighted
 * with a rounded background tinted by bgColor. Each tile's logo is the map's own logo if it has
 * one, else the catalog logo, else a default drawable. Remote logos load only after the view's
 * target size has been measured. Tapping a logo selects it, redraws the list and then notifies the
 * listener. bgColor stays 0 until setThemeColor is called.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class MapNavigationAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private DBCatalogModel catalog;
    private ArrayList<DBMapModel> list;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private int selectedItemPos;
    /**
     * One drawable instance serves as the highlight for whichever holder is bound at the selected
     * position.
     */
    private final Drawable drawable_2;
    private int bgColor;
    private int screenColor;
    private int itemViewSize;
    private boolean showNextArrow;

    public MapNavigationAdapter(Context context, DBCatalogModel catalogModel, ArrayList<DBMapModel> list, int selectedMapIndex) {
        // Defaults to a size value of 64 and showNextArrow set to true.
        this(context, catalogModel, list, selectedMapIndex, 64, true);
    }

    public MapNavigationAdapter(Context context, DBCatalogModel catalogModel, ArrayList<DBMapModel> list, int selectedMapIndex, int itemViewSize, boolean showNextArrow) {
        this.context = context;
        this.catalog = catalogModel;
        this.list = list;
        inflater = LayoutInflater.from(context);
        drawable_2 = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
        this.selectedItemPos = selectedMapIndex;
        // Converted once through ViewUtils.getDpToPx and handed to every holder, which clamps it
        // again.
        this.itemViewSize = Math.round(ViewUtils.getDpToPx(context, itemViewSize));
        this.showNextArrow = showNextArrow;
    }

    /**
     * Only bgColor and screenColor are kept; bgColor tints the selected tile on the next bind, so
     * a change shows only after the list rebinds.
     */
    public void setThemeColor(int bgColor, int borderColor, int screenColor) {
        this.bgColor = bgColor;
        this.screenColor = screenColor;
    }

    /**
     * Does not notify, so the caller has to refresh the list for the highlight to move.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    /**
     * Returns null for positions outside the list instead of throwing, which lets onBindViewHolder
     * skip the bind.
     */
    public DBMapModel getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return list.get(position);

        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.map_navigation_item, parent, false);

        return new MapViewHolder(v, itemViewSize);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MapViewHolder) {
            MapViewHolder vh = (MapViewHolder) holder;
            final DBMapModel map = getItem(position);
            if (map == null)
                return;

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the redraw so the rebind sees it, and the
                    // listener runs last with the tapped map and its position.
                    selectedItemPos = position;
                    notifyDataSetChanged();
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(map, position);
                }
            };

            // Precedence: the map's own logo beats the catalog logo, and with neither the default
            // drawable is shown.
            DBImageModel logo = null;
            if (catalog.hasLogo())
                logo = catalog.logo();

            if (map.hasMapLogo())
                logo = map.mapLogo();

            // Only the logo image takes clicks; the rest of the cell has no listener.
            vh.ivLogo.setOnClickListener(listener);

            if (logo == null) {
                vh.ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                DBImageModel finalLogo = logo;
                // The load waits for the measured view size so the image is fetched at the size
                // the view needs; the callback may run after this method has returned.
                ImageViewSizeUtils.getViewSize(vh.ivLogo, ImageViewSizeUtils.ImageViewType.TAG_TOP_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(@NonNull ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, vh.ivLogo, finalLogo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }


            // Both branches set the background because a recycled holder may still carry the
            // highlight.
            if (position == selectedItemPos) {
                ViewUtils.setColorFilterOnDrawable(drawable_2, bgColor);
                vh.itemView.setBackground(drawable_2);
            } else {
                vh.itemView.setBackground(null);
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(DBMapModel map, int position);
    }


    private static class MapViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;

        public MapViewHolder(final View v, int itemViewSize) {
            super(v);

            ivLogo = (ImageView) v.findViewById(R.id.logo);

            // Square item size, clamped to the allowed range.
            itemViewSize = ViewUtils.applyMinMaxAndDefaultValue(itemViewSize,
                    Math.round(ViewUtils.getDpToPx(v.getContext(), 5)),
                    Math.round(ViewUtils.getDpToPx(v.getContext(), 100)));
            // Width and height get the same clamped value, so tiles are always square.
            v.getLayoutParams().width = itemViewSize;
            v.getLayoutParams().height = itemViewSize;

            v.invalidate();
        }
    }
}
