/*
 * Renders a filterable list of catalogs or kiosk themes as icon-and-title tiles, in a vertical or
 * horizontal layout chosen at construction, with one tile marked as selected. Filtering and item
 * access come from BaseFilterableAdapter, and this class only decides which items match a query. A
 * tap stores the selected position, refreshes through the base class and then tells the listener;
 * binding draws the selection background tinted with a per-row color. Theme colors start from
 * ColorUtils defaults and can be replaced with setThemeColor before the next refresh.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;

public class RVIconTitleAdapter<T> extends BaseFilterableAdapter<T> {
    private final LayoutInflater inflater;
    /**
     * A single drawable shared by all rows. Its tint is reset on every selected bind, which works
     * because at most one position equals selectedItemPos.
     */
    private final Drawable selectedDrawable;
    /**
     * May be out of range, for example -1, in which case no tile is highlighted and
     * getSelectedItem returns null.
     */
    private int selectedItemPos;
    private OnItemClickListener<T> listener;
    private boolean isVertical;

    private int themeColor;
    private int themeBgColor;
    private int themeTextColor;
    private int themeScreenColor;

    public RVIconTitleAdapter(Context context, List<T> list, int selectedItemPos, boolean isVertical) {
        super(context, list);
        this.selectedItemPos = selectedItemPos;
        this.inflater = LayoutInflater.from(context);
        this.selectedDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
        this.isVertical = isVertical;

        setThemeColor(
                ColorUtils.getBgColor(context, ""),
                ColorUtils.getTextColor(context, ""),
                ColorUtils.getScreenColor(context, ""));
    }

    public void setThemeColor(int bgColor, int textColor, int screenColor) {
        themeBgColor = bgColor;
        themeTextColor = textColor;
        themeScreenColor = screenColor;

        // Title color for tiles: white when the screen color is dark and black otherwise, so the
        // text contrasts with the screen.
        themeColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK;
    }

    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    public T getSelectedItem() {
        if(selectedItemPos >= 0 && selectedItemPos < getCount())
            return getItem(selectedItemPos);
        return null;
    }

    @Override
    protected boolean isValidQuery(T o, String query) {
        if(o instanceof DBCatalogModel) {
            DBCatalogModel catalog = (DBCatalogModel) o;
            // A catalog matches when its title contains the query or its id equals it. Every other
            // item type, kiosk themes included, never matches here.
            return isStringContains(catalog.title, query) || isEqual(catalog.id, query);
        }

        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = inflater.inflate(isVertical ? R.layout.layout_icon_title_vertical : R.layout.layout_icon_title, parent, false);
        return new IconTitleViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof IconTitleViewHolder) {
            final IconTitleViewHolder h = (IconTitleViewHolder) holder;
            final T item = getItem(position);
            // Theme rows add a color filter and a background to the logo, so both are cleared
            // first to keep a reused holder from carrying them into a catalog row.
            h.ivLogo.clearColorFilter();
            h.ivLogo.setBackground(null);
            // Tint for the selection background. It is the theme background color unless a grouped
            // theme row replaces it with its heading color, so the highlight matches that group.
            int textColor = this.themeBgColor;
            if(item instanceof DBCatalogModel) {
                DBCatalogModel model = (DBCatalogModel) item;
                h.flHeader.setVisibility(View.GONE);
                h.tvTitle.setTextColor(themeColor);
                h.tvTitle.setText(model.title);

                if(model.hasLogo()) {
                    ImageUtils.setImage(mContext, h.ivLogo, model.logo(), VirtuboxImageSize.MEDIUM);
                }
                else {
                    h.ivLogo.setImageResource(R.drawable.vp_default);
                }
            }
            else if(item instanceof DBKioskThemeModel) {
                DBKioskThemeModel model = (DBKioskThemeModel) item;

                // Only themes that belong to a group show the header strip. Its colors are
                // resource ids resolved through ContextCompat.
                if(model.group == null)
                    h.flHeader.setVisibility(View.GONE);
                else {
                    h.flHeader.setVisibility(View.VISIBLE);
                    textColor = ContextCompat.getColor(mContext, model.group.headingBgColor);
                    h.flHeader.setBackgroundColor(textColor);

                    h.tvHeader.setTextColor(ContextCompat.getColor(mContext, model.group.headingTextColor));
                    h.tvHeader.setText(model.group.heading);
                }

                h.tvTitle.setTextColor(themeColor);
                h.tvTitle.setText(model.title);

                // Themes without a design URI get the default drawable. Otherwise the icon sits on
                // the text color and is tinted with the background color only after the image
                // loads, so a failed load leaves it untinted.
                if(TextUtils.isEmpty(model.design)) {
                    h.ivLogo.setImageResource(R.drawable.vp_default);
                }
                else {
                    h.ivLogo.setBackgroundColor(themeTextColor);
                    ImageUtils.setImageUri(mContext, h.ivLogo, Uri.parse(model.design), new Callback() {
                        @Override
                        public void onSuccess() {
                            h.ivLogo.setColorFilter(themeBgColor);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }

            if(position == selectedItemPos) {
                ViewUtils.setColorFilterOnDrawable(selectedDrawable, textColor);
                h.itemView.setBackground(selectedDrawable);
            }
            else {
                h.itemView.setBackground(null);
            }
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the refresh, so the next bind draws the
                    // highlight on this tile; the listener is called afterwards.
                    selectedItemPos = position;
                    notifyDataSetChanged(false);
                    if(listener != null)
                        listener.onItemClick(item, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Uses the base class count so it agrees with the getItem positions used during binding.
        return getCount();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t, int position);
    }


    /**
     * Holds the header strip and the tile views. Both layout_icon_title and its vertical variant
     * must provide these ids.
     */
    private static class IconTitleViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout flHeader;
        public TextView tvHeader;

        public ImageView ivLogo;
        public TextView tvTitle;

        public IconTitleViewHolder(View itemView) {
            super(itemView);
            flHeader = itemView.findViewById(R.id.layout_header);
            tvHeader = itemView.findViewById(R.id.tv_header);

            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
        }
    }
}
