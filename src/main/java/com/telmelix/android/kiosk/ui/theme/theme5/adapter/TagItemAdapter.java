/*
 * Shows a row of tag items, each a round icon with an optional badge and a title, with one
 * position highlighted as selected. Items may be products, categories, maps, map facilities,
 * facility points or UITagItemModel entries; each supplies its own title and logo, falling back to
 * the catalog logo. Tapping an item moves the selection and redraws the list. A UITagItemModel
 * then handles its own click, while other items go to the listener. The four overridden hooks give
 * ShadowBaseAdapter its inflater, holder creation, binding and list.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
    /**
     * One tinted drawable is shared by all selected rows; this works because binding gives it only
     * to the row at selectedItemPos.
     */
    private final Drawable selectedDrawable;
    private Context context;
    private DBCatalogModel catalog;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    private ArrayList<Object> list;
    /**
     * Position drawn as selected; a value outside the list, such as -1, leaves every row
     * unhighlighted.
     */
    private int selectedItemPos;
    /**
     * These colors stay 0 until setThemeColor is called, so it should run before rows are bound:
     * colorBg tints the selection and screenColor decides the title color.
     */
    private int colorBg;
    private int textColor;
    private int screenColor;

    public TagItemAdapter(Context context, DBCatalogModel catalog, ArrayList<Object> list, int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
        set(context, catalog, list);
        // this.context was just assigned by set, which is why set must run before the inflater is
        // created.
        inflater = LayoutInflater.from(this.context);

        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
    }

    public void setThemeColor(int colorBg, int textColor, int screenColor) {
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    public void setOnItemClickListener(TagItemAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the context, catalog and list without notifying the adapter; callers refresh it
     * themselves.
     */
    public void set(Context context, DBCatalogModel catalog, ArrayList<Object> list) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
    }

    public int getSelectedItemPos() {
        return selectedItemPos;
    }

    /**
     * Only stores the position; the highlight moves on the next bind.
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
        View view = inflater.inflate(R.layout.theme5_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindContentHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TagViewHolder) {
            TagViewHolder tagHolder = (TagViewHolder) holder;

            DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
            // SMALL is the default size; facility logos change it to null, and that null is passed
            // on to ImageUtils.
            VirtuboxImageSize logoSize = VirtuboxImageSize.SMALL;
            final Object item = list.get(position);

            int badgeCount = 0;

            // A null item, or one of an unlisted type, ends up with an empty title and the catalog
            // logo.
            String title = "";
            if (item != null) {
                if (item instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) item;

                    if (product.hasLogo()) {
                        logo = product.logo();
                    }

                    title = product.title;

                } else if (item instanceof DBCategoryModel) {
                    DBCategoryModel category = (DBCategoryModel) item;

                    if (category.hasLogo()) {
                        logo = category.logo();
                    }
                    title = category.getTitle(catalog);

                } else if (item instanceof DBMapModel) {
                    DBMapModel map = (DBMapModel) item;

                    if (map.hasMapLogo()) {
                        logo = map.mapLogo();
                    }

                    title = map.getTitle();

                } else if (item instanceof DBMapFacilityModel) {
                    DBMapFacilityModel entity = (DBMapFacilityModel) item;

                    if (entity.hasLogo()) {
                        logo = entity.getLogo();
                        logoSize = null;
                    }
                    title = entity.getTitle();

                } else if (item instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel pointModel = (DBMapFacilityPointModel) item;

                    // Facility points have no logo of their own. They use the catalog logo unless
                    // the listener also implements Callback and the owning facility has a logo.
                    logo = catalog.hasLogo() ? catalog.logo() : null;
                    title = pointModel.title;

                    if (onItemClickListener instanceof Callback) {
                        // getFacility must return a facility for each point's map_facility_id,
                        // since its result is dereferenced directly.
                        DBMapFacilityModel facilityModel = ((Callback) onItemClickListener).getFacility(pointModel.map_facility_id);
                        if (facilityModel.hasLogo()) {
                            logo = facilityModel.getLogo();
                            logoSize = null;
                        }
                    }

                } else if (item instanceof UITagItemModel) {
                    UITagItemModel model = (UITagItemModel) item;

                    if (model.hasLogo()) {
                        logo = model.logo();
                    }

                    badgeCount = model.badgeCount;
                    title = model.title;
                }
            }

            ImageView ivLogo = tagHolder.circleIconHelper.getIvIcon();

            // The placeholder is set before any load, so a recycled holder never keeps another
            // item's icon.
            ivLogo.setImageResource(R.drawable.vp_default);

            // Runs for every row, so the badge and its inset left on a recycled holder are reset
            // when this item has no badge.
            setBadgeCount(tagHolder.circleIconHelper, badgeCount);

            if (logo != null) {
                DBImageModel imageLogo = logo;
                VirtuboxImageSize finalSizeLogo = logoSize;

                // Loading waits until the view's target size is known and then loads at that width
                // and height; the logo, its size and the view are captured as locals for the
                // callback.
                ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, ivLogo, imageLogo, finalSizeLogo, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }

            // The title is white when ViewUtils judges screenColor dark, and black otherwise.
            tagHolder.tvTitle.setTextColor(ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK);
            tagHolder.tvTitle.setText(title);

            if (position == selectedItemPos) {
                ViewUtils.setColorFilterOnDrawable(selectedDrawable, colorBg);
                tagHolder.itemView.setBackground(selectedDrawable);
            } else {
                tagHolder.itemView.setBackground(null);
            }

            tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated and every row rebound before dispatch, so the
                    // highlight has already moved when the handler runs.
                    selectedItemPos = position;
                    notifyDataSetChanged();
                    onItemClick(item, position);
                }
            });
        }
    }

    private void setBadgeCount(CircleIconHelper circleIconHelper, int badgeCount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleIconHelper.getIvIcon().getLayoutParams();

        // With a badge, the icon is inset on every side by half the badge size, passed through
        // ScaleFactorUtils.getSize, to leave room for the badge. Badge text is 12 for counts 1 to
        // 9 and 10 from 10 up, so a count of 7 uses 12 and 15 uses 10.
        if (badgeCount > 0) {
            float margin = context.getResources().getDimension(R.dimen.logo_badge_size) / 2;
            int scaleFactor = Math.round(ScaleFactorUtils.getSize(context, 0, margin));
            layoutParams.setMargins(scaleFactor, scaleFactor, scaleFactor, scaleFactor);

            circleIconHelper.setBadgeCount(badgeCount, badgeCount > 9 ? 10.0F : 12.0F);
        } else {
            // Zero or negative counts clear both the badge and the inset.
            circleIconHelper.setBadgeCount(0);
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    private void onItemClick(Object item, int position) {
        // UITagItemModel items run their own click action and never reach the listener; other
        // items go to the listener when one is set.
        if (item instanceof UITagItemModel) {
            ((UITagItemModel) item).click();
        } else {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, position);
            }
        }
    }

    @Override
    protected ArrayList<?> getList() {
        return list;
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public CircleIconHelper circleIconHelper;
        public TextView tvTitle;

        public TagViewHolder(View itemView) {
            super(itemView);

            circleIconHelper = new CircleIconHelper(true);
            circleIconHelper.findView(itemView.findViewById(R.id.logo));
            circleIconHelper.configViewBadgeCount();

            tvTitle = itemView.findViewById(R.id.title);

            int margin2 = Math.round(itemView.getResources().getDimension(R.dimen.space_2));
            int padding4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));

            ViewUtils.applyPadding(itemView, new BoxSpace(padding4));
            ViewUtils.applyMargin(tvTitle, new BoxSpace(0, margin2, 0, 0));

        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item, int position);
    }

    /**
     * A listener that also implements this interface lets facility points show their facility's
     * logo.
     */
    public interface Callback extends OnItemClickListener {
        DBMapFacilityModel getFacility(int mapFacilityId);
    }
}
