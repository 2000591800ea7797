/*
 * Binds a mixed list of catalog objects into rows that each show a circular logo, an optional
 * badge and a title, and highlights one selected row. onBindContentHolder picks the logo and title
 * by the item's runtime type, starting from the catalog logo and replacing it only when the item
 * has its own. A click stores the position, rebinds every row so the highlight moves, and then
 * forwards the item to onItemClick. onItemClick lets a UITagItemModel handle its own click and
 * sends every other type to the listener. The highlight tint and title color come from
 * setThemeColor, so both stay 0 until it is called.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.adapter.ShadowBaseAdapter;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CircleIconHelper;

import java.util.ArrayList;

public class TagItemAdapter extends ShadowBaseAdapter {
    private Context context;
    private DBCatalogModel catalog;
    /**
     * Accepts any object type; an item of an unrecognized type, or a null item, binds with an
     * empty title, no badge and the catalog logo.
     */
    private ArrayList<Object> list;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;

    private int colorBg; // Tint for the selected item background
    private int textColor;
    private int screenColor; // Used to decide dark/light title color
    /**
     * Index into list of the highlighted row; a value that matches no position, such as -1, leaves
     * every row unhighlighted.
     */
    private int selectedItemPos; // Tracks the currently selected item
    /**
     * A single Drawable instance that is given only to the row whose position equals
     * selectedItemPos, and is tinted again on each bind.
     */
    private final Drawable selectedBackground;


    public TagItemAdapter(Context context,
                          DBCatalogModel catalog,
                          ArrayList<Object> list, int selectedItemPos) {
        // set runs before LayoutInflater.from because the inflater is built from this.context,
        // which set assigns.
        this.selectedItemPos = selectedItemPos;
        set(context, catalog, list);

        inflater = LayoutInflater.from(this.context);
        // Load a selectable drawable resource to use as the selected item background
        selectedBackground = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
    }

    public void setThemeColor(int colorBg, int textColor, int screenColor){
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void set(Context context,
                    DBCatalogModel catalog,
                    ArrayList<Object> list){
        this.context = context;
        this.catalog = catalog;
        // Replaces the data but does not notify the adapter, so rows already on screen keep their
        // old content until the adapter is notified.
        this.list = list;
    }

    public int getSelectedItemPos() {
        return selectedItemPos;
    }

    /**
     * Method to programmatically set the selected item position.
     * @param position The position to select.
     */
    public void setSelectedItemPos(int position) {
        // Only stores the index; the highlight moves once the rows are rebound.
        this.selectedItemPos = position;
    }


    @Override
    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.theme6_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindContentHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TagViewHolder) {
            final TagViewHolder holder = (TagViewHolder) viewHolder;

            // The catalog logo is the default, and each branch below replaces it only when the
            // item has a logo of its own.
            DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
            // Logos are requested at SMALL, except facility logos, which pass a null size to
            // ImageUtils.setImage.
            VirtuboxImageSize logoSize = VirtuboxImageSize.SMALL;
            String title = "";
            int badgeCount = 0;

            final Object item = list.get(position);
            if (item != null) {
                if (item instanceof DBProductModel) {
                    final DBProductModel product = (DBProductModel) item;
                    if (product.hasLogo()) {
                        logo = product.logo();
                    }
                    title = product.title;
                } else if (item instanceof DBCategoryModel) {
                    final DBCategoryModel category = (DBCategoryModel) item;
                    if (category.hasLogo()) {
                        logo = category.logo();
                    }
                    title = category.getTitle(catalog);
                } else if (item instanceof DBMapModel) {
                    final DBMapModel map = (DBMapModel) item;
                    if (map.hasMapLogo()) {
                        logo = map.mapLogo();
                    }
                    title = map.getTitle();
                } else if (item instanceof DBMapFacilityModel) {
                    final DBMapFacilityModel facility = (DBMapFacilityModel) item;
                    if (facility.hasLogo()) {
                        logo = facility.getLogo();
                        logoSize = null;
                    }

                    title = facility.getTitle();
                } else if (item instanceof DBMapFacilityPointModel) {
                    final DBMapFacilityPointModel point = (DBMapFacilityPointModel) item;
                    logo = catalog.hasLogo() ? catalog.logo() : null;
                    title = point.title;

                    // A facility point shows its facility's logo only when the listener also
                    // implements Callback and can look the facility up by map_facility_id.
                    if (onItemClickListener instanceof Callback) {
                        DBMapFacilityModel facility = ((Callback) onItemClickListener).getFacility(point.map_facility_id);
                        if (facility.hasLogo()) {
                            logo = facility.getLogo();
                            logoSize = null;
                        }
                    }
                } else if (item instanceof UITagItemModel) {
                    UITagItemModel tag = (UITagItemModel) item;

                    if (tag.hasLogo()) {
                        logo = tag.logo();
                    }
                    title = tag.title;
                    // Only UITagItemModel supplies a badge, so rows of every other type bind with
                    // 0, which clears any badge left on a recycled view.
                    badgeCount = tag.badgeCount;
                }
            }

            ImageView ivLogo = holder.circleIconHelper.getIvIcon();
            // The placeholder is reset before the asynchronous load, so a recycled view never
            // shows the previous row's logo, and a row without a logo keeps the placeholder.
            ivLogo.setImageResource(R.drawable.vp_default);

            setBadgeCount(holder.circleIconHelper, badgeCount);

            if (logo != null) {
                final DBImageModel imageLogo = logo;
                final VirtuboxImageSize finalSizeLogo = logoSize;
                // The view's target size is measured first, and the image is then requested at
                // that width and height inside the callback.
                ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, ivLogo, imageLogo, finalSizeLogo, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }

            // The title color follows how dark screenColor is (white on dark, black on light).
            holder.tvTitle.setTextColor(ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK);

            holder.tvTitle.setText(title);

            // Check if the current position matches the selectedItemPos
            if (position == selectedItemPos) {
                // Apply the custom background (with stroke and color filter)
                ViewUtils.setColorFilterOnDrawable(selectedBackground, colorBg);
                holder.itemView.setBackground(selectedBackground);
            } else {
                // Clear the background for non-selected items
                holder.itemView.setBackground(null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Captures the position as it was at bind time; notifyDataSetChanged below
                    // rebinds all rows, which refreshes these captured positions.
                    selectedItemPos = position;
                    // Notify the adapter that the data set has changed to force re-binding of all visible items
                    notifyDataSetChanged();
                    onItemClick(item, position);

                }
            });

        }
    }

    /**
     * With a badge, the icon is inset on every side by half of logo_badge_size, scaled through
     * ScaleFactorUtils, so the badge fits. Counts above 9 use a 10 text size and lower counts use
     * 12; for example, 12 gives 10.0F and 3 gives 12.0F. Without a badge the margins go back to 0
     * for recycled views.
     */
    private void setBadgeCount(CircleIconHelper circleIconHelper, int badgeCount) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleIconHelper.getIvIcon().getLayoutParams();

        if (badgeCount > 0) {
            float space = context.getResources().getDimension(R.dimen.logo_badge_size);
            int margin = Math.round(ScaleFactorUtils.getSize(context, 0, space / 2));
            params.setMargins(margin, margin, margin, margin);

            circleIconHelper.setBadgeCount(badgeCount, badgeCount > 9 ? 10.0F : 12.0F);

        } else {
            circleIconHelper.setBadgeCount(0);
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * A UITagItemModel handles its own click and never reaches the listener; any other item is
     * ignored when no listener is set.
     */
    private void onItemClick(Object item, int position) {
        if (item instanceof UITagItemModel) {
            ((UITagItemModel) item).click();
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item, position);
        }
    }

    @Override
    protected ArrayList<?> getList() {
        return list;
    }

    /**
     * Wires a CircleIconHelper with a badge to R.id.logo, pads the whole row by space_4 and gives
     * the title a top margin of space_2.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        public CircleIconHelper circleIconHelper;
        public TextView tvTitle;

        public TagViewHolder(@NonNull View v) {
            super(v);

            circleIconHelper = new CircleIconHelper(true);
            circleIconHelper.findView(v.findViewById(R.id.logo));
            circleIconHelper.configViewBadgeCount();

            tvTitle = v.findViewById(R.id.title);

            int spacing2 = Math.round(v.getResources().getDimension(R.dimen.space_2));
            int spacing4 = Math.round(v.getResources().getDimension(R.dimen.space_4));

            ViewUtils.applyPadding(v, new BoxSpace(spacing4));
            ViewUtils.applyMargin(tvTitle, new BoxSpace(0, spacing2, 0 ,0));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item, int position);
    }

    /**
     * Lets the click listener also provide the facility for a point, which is used to show that
     * facility's logo.
     */
    public interface Callback extends OnItemClickListener{
        DBMapFacilityModel getFacility(int mapFacilityId);
    }
}
