/*
 * Shows categories, products, map facilities, facility points and search entries in a
 * RecyclerView, either as rows or as grid cells. setMapConfig fixes the layout choice and grid
 * appearance, and onCreateViewHolder reads those values when each holder is built.
 * onBindViewHolder works out a title, image and selected state for each model type and then paints
 * whichever holder it gets. A click stores the model as the selection, rebinds every item so the
 * highlight moves, and then tells the registered listener. setThemeColor supplies the colors and
 * the highlight drawable, so it should be called before items are bound.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GlobalSearchModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.config.Ratio;
import com.telmelix.android.kiosk.model.ui.navigation.GridMode;
import com.telmelix.android.kiosk.model.ui.navigation.MapConfig;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomFontTextView;
import com.telmelix.android.kiosk.ui.view.RectWLayout;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;
import java.util.Map;

public class MapContentListAdapter extends RecyclerView.Adapter {

    /**
     * Gives the fallback logo shown when an item has none, and is passed in when resolving
     * category titles.
     */
    private DBCatalogModel catalog;
    /**
     * Matched against each bound item by type and id, so a category and a product with the same id
     * never both look selected.
     */
    private ExpandableGridModel selectedModel;
    /**
     * Keyed by facility id; used only to find the logo of the facility that owns a bound facility
     * point.
     */
    private Map<Integer, DBMapFacilityModel> mapFacility;
    private ArrayList<ExpandableGridModel> list;
    /**
     * A value above 0 loads logos at ORIGINAL size with this width; 0 or less loads MEDIUM.
     */
    private int logoWidth;
    private int themeBgColor, themeTextColor;
    private Context context;
    /**
     * One tinted instance, set as the background of the selected grid cell; it stays null until
     * setThemeColor runs.
     */
    private Drawable backgroundDrawable;
    private OnItemClickListener onItemClickListener;
    /**
     * Only its sign matters here: above 0 selects the grid layout, and 0 or less selects the row
     * layout.
     */
    private int gridCount;
    private GridMode gridMode;
    private Ratio imageRatio;
    private int gridFont;

    public MapContentListAdapter(Context context, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list, Map<Integer, DBMapFacilityModel> mapFacility, MapConfig config) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
        this.mapFacility = mapFacility;
        setMapConfig(config);
    }

    /**
     * mutate() gives this adapter its own drawable state, so the color filter does not tint other
     * users of the same drawable resource.
     */
    public void setThemeColor(int themeBgColor, int themeTextColor, int linkBtnBgColor) {
        this.themeBgColor = themeBgColor;
        this.themeTextColor = themeTextColor;

        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
        backgroundDrawable.mutate();
        ViewUtils.setColorFilterOnDrawable(backgroundDrawable, themeBgColor);
    }

    /**
     * A null config falls back to rows (grid count 0), a 1:1 image ratio, image mode and font size
     * 10. Holders already built keep the ratio, mode and font they were created with.
     */
    public void setMapConfig(MapConfig gridConfig){
        if(gridConfig == null){
            this.gridCount = 0;
            this.imageRatio = new Ratio(1,1);
            this.gridMode = GridMode.IMAGE;
            this.gridFont = 10;
        }else {
            this.gridCount = gridConfig.items_grid_count;
            this.imageRatio = gridConfig.items_grid_ratio;
            this.gridMode = gridConfig.items_grid_mode;
            this.gridFont = gridConfig.items_grid_font;
        }
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup aParent, int vtype) {
        if(gridCount > 0) {
            return new MapContentGridViewHolder(LayoutInflater.from(context).inflate(R.layout.theme6_map_content_grid_item, aParent, false), imageRatio, gridMode,gridFont);
        }
        return new MapContentViewHolder(LayoutInflater.from(context).inflate(R.layout.theme6_map_content_item, aParent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int aPosition) {
        final ExpandableGridModel model = list.get(aPosition);

        // Unselected items swap the theme colors: the theme text color is the background and the
        // theme background color is the text. Selected items and search entries use the theme
        // colors as they are.
        int itemBgColor = themeTextColor, itemTextColor = themeBgColor;
        DBImageModel logo = null, favicon = null;
        boolean showLogo = true, showArrow = false;
        String title = "";
        boolean isSelected = false;
        // The catalog logo is the default, and an item's own logo replaces it when the item has
        // one.
        if (catalog.hasLogo()) logo = catalog.logo();

        if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            title = category.getTitle(catalog);
            String desc = category.getDescription(catalog);
            if (category.hasLogo()) logo = category.logo();
            favicon = category.getFavicon();
            // Selection is decided by type and id, not by object identity, so a freshly loaded
            // copy of the selected item still shows as selected.
            if (selectedModel != null && selectedModel instanceof DBCategoryModel && ((DBCategoryModel) selectedModel).id == category.id)
                isSelected = true;
            // Only categories and search entries show the arrow.
            showArrow = true;
        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            title = product.title;
            String desc = product.item_description;
            if (product.hasLogo()) logo = product.logo();
            favicon = product.getFavicon();
            if (selectedModel != null && selectedModel instanceof DBProductModel && ((DBProductModel) selectedModel).id == product.id)
                isSelected = true;
        } else if (model instanceof DBMapFacilityModel) {
            DBMapFacilityModel facility = (DBMapFacilityModel) model;
            title = facility.getTitle();
            if (selectedModel != null && selectedModel instanceof DBMapFacilityModel && ((DBMapFacilityModel) selectedModel).id == facility.id)
                isSelected = true;
        } else if (model instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel point = (DBMapFacilityPointModel) model;
            title = point.title;
            if (selectedModel != null && selectedModel instanceof DBMapFacilityPointModel && ((DBMapFacilityPointModel) selectedModel).id == point.id)
                isSelected = true;

            // A point shows its facility's logo as its icon. If no facility matches
            // map_facility_id, favicon stays null and setLogo falls back to the logo or the
            // default image.
            DBMapFacilityModel facility = mapFacility.get(point.map_facility_id);
            if (facility != null) {
                favicon = facility.getLogo();
            }
        } else if (model instanceof GlobalSearchModel) {
            GlobalSearchModel search = (GlobalSearchModel) model;
            title = search.title;
            // Search entries hide the logo and use the theme colors directly, the same colors a
            // selected item gets.
            showLogo = false;
            showArrow = true;
            itemBgColor = themeBgColor;
            itemTextColor = themeTextColor;
        }

        if (isSelected) {
            itemBgColor = themeBgColor;
            itemTextColor = themeTextColor;
        }

        if (aHolder instanceof MapContentViewHolder) {
            MapContentViewHolder holder = (MapContentViewHolder) aHolder;

            holder.itemView.setBackgroundColor(itemBgColor);
            setLogo(showLogo, holder.slLogo, holder.ivLogo, logo, favicon);


            holder.tvTitle.setTextColor(itemTextColor);
            ViewUtils.setText(holder.tvTitle, title);

            // The row layout never shows a description, whatever the model holds.
            holder.tvDescription.setVisibility(View.GONE);

            holder.ivArrow.setColorFilter(itemTextColor);
            holder.slArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);

            // Both branches set the marker visibility and the typeface, because a recycled row
            // would otherwise keep the bold title and marker from the item it showed before.
            if (isSelected) {
                holder.vSelected.setVisibility(View.VISIBLE);
                holder.vSelected.setBackgroundColor(itemTextColor);
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            } else {
                holder.vSelected.setVisibility(View.GONE);
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            }

            // The listener captures the model and position from this bind. This is enough because
            // each click rebinds every item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onItemClick(model, aPosition);
                }
            });
        } else if (aHolder instanceof MapContentGridViewHolder) {
            MapContentGridViewHolder holder = (MapContentGridViewHolder) aHolder;

            // In the grid, selection is shown only by the background. Passing null clears a
            // highlight left on a recycled cell.
            holder.itemView.setBackground(isSelected ? backgroundDrawable : null);

            // Only the parts this cell was built to show are updated, because the grid mode fixed
            // their visibility when the holder was created.
            if(holder.rectWLayoutLogo.getVisibility() == View.VISIBLE)
                setLogo(showLogo,null, holder.ivLogo, logo, favicon);

            if(holder.tvTitle.getVisibility() == View.VISIBLE) {
                holder.tvTitle.setBackgroundColor(itemBgColor);
                holder.tvTitle.setTextColor(itemTextColor);
                ViewUtils.setText(holder.tvTitle, title);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onItemClick(model, aPosition);
                }
            });
        }
    }

    /**
     * slLogo is null for grid cells, so visibility is then toggled on the image itself. A favicon
     * wins over a logo, and with neither the default image is shown. For example, with logoWidth
     * 0, no favicon and a product logo, the logo loads at MEDIUM size with width 0.
     */
    private void setLogo(boolean showLogo, ScaleFactorSizeLayout slLogo, ImageView ivLogo, DBImageModel logo, DBImageModel favicon) {
        if (showLogo) {
            if (slLogo == null) {
                ivLogo.setVisibility(View.VISIBLE);
            } else {
                slLogo.setVisibility(View.VISIBLE);
            }
            if (favicon == null && logo == null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                if (favicon == null) {
                    ImageUtils.setImage(context, ivLogo, logo, logoWidth > 0 ? VirtuboxImageSize.ORIGINAL : VirtuboxImageSize.MEDIUM, null, logoWidth);
                } else {
                    // Favicons are requested with a null size, so only logoWidth shapes how they
                    // load.
                    ImageUtils.setImage(context, ivLogo, favicon, null, null, logoWidth);
                }
            }
        } else {
            if (slLogo == null) {
                ivLogo.setVisibility(View.GONE);
            } else {
                slLogo.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The selection is stored before notifyDataSetChanged, so the rebind already highlights the
     * new item; the listener runs after the UI has been asked to update.
     */
    private void onItemClick(ExpandableGridModel aModel, int aPos) {
        selectedModel = aModel;
        notifyDataSetChanged();

        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(aModel, aPos);
        }
    }

    public ExpandableGridModel getSelectedModel() {
        return selectedModel;
    }

    /**
     * Does not refresh any views; the caller must notify the adapter for the change to appear.
     */
    public void setSelectedModel(ExpandableGridModel selectedModel) {
        this.selectedModel = selectedModel;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked model and the adapter position it had when the item was bound.
     */
    public interface OnItemClickListener {

        void onItemClick(ExpandableGridModel model, int position);
    }

    /**
     * Holds the views of the row layout; spacing is computed once here from dimension resources,
     * so rebinding does not change it.
     */
    private static class MapContentViewHolder extends RecyclerView.ViewHolder {
        public ScaleFactorSizeLayout slLogo;
        public ImageView ivLogo;
        public TextView tvTitle;
        public TextView tvDescription;
        public ScaleFactorSizeLayout slArrow;
        public ImageView ivArrow;
        public View vSelected;

        public MapContentViewHolder(View itemView) {
            super(itemView);
            slLogo = ((ScaleFactorSizeLayout) itemView.findViewById(R.id.logo_layout));
            ivLogo = ((ImageView) itemView.findViewById(R.id.logo));
            tvTitle = ((TextView) itemView.findViewById(R.id.title));
            tvDescription = ((TextView) itemView.findViewById(R.id.description));
            slArrow = ((ScaleFactorSizeLayout) itemView.findViewById(R.id.iv_arrow_layout));
            ivArrow = ((ImageView) itemView.findViewById(R.id.iv_arrow));
            vSelected = itemView.findViewById(R.id.view_selected);

            // Dimensions are rounded to whole pixels because the margin and padding helpers take
            // integer spaces.
            int padding1 = Math.round(itemView.getResources().getDimension(R.dimen.space_1));
            int padding4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            int padding8 = Math.round(itemView.getResources().getDimension(R.dimen.space_8));

            ViewUtils.applyMargin(slLogo, new BoxSpace(padding8, padding8, padding4, padding8));
            ViewUtils.applyPadding(tvTitle, new BoxSpace(padding1));
            ViewUtils.applyPadding(tvDescription, new BoxSpace(padding1));

            ViewUtils.applyMargin(ivArrow, new BoxSpace(padding4));
        }
    }

    /**
     * Holds the views of a grid cell. Image and title visibility, the image aspect ratio and the
     * font size are fixed when the holder is built.
     */
    private static class MapContentGridViewHolder extends RecyclerView.ViewHolder {
        RectWLayout rectWLayoutLogo;
        ImageView ivLogo;
        CustomFontTextView tvTitle;

        public MapContentGridViewHolder(View itemView, Ratio ratio, GridMode gridMode, int font) {
            super(itemView);
            rectWLayoutLogo = itemView.findViewById(R.id.layout_logo);
            ivLogo = rectWLayoutLogo.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);

            if (gridMode.isShowImage()) {
                rectWLayoutLogo.setVisibility(View.VISIBLE);
                rectWLayoutLogo.setRatioX(1);
                // The width factor is fixed at 1 and the height factor is rHeight/rWidth. With a
                // 4:3 ratio that gives 0.75; the 1f turns the division into floating point, so it
                // does not truncate to 0.
                rectWLayoutLogo.setRatioY((1f * ratio.rHeight) / ratio.rWidth);
                rectWLayoutLogo.postInvalidate();
            } else {
                rectWLayoutLogo.setVisibility(View.GONE);
            }

            if (gridMode.isShowTitle()) {
                tvTitle.setVisibility(View.VISIBLE);

                // The grid font value is given to ScaleFactorUtils, which sets the title text size
                // from it.
                ScaleFactorUtils.setTextSize(tvTitle.getContext(), tvTitle, font);
            }else{
                tvTitle.setVisibility(View.GONE);
            }

            int padding4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));

            ViewUtils.applyMarginAndPadding(itemView,new BoxSpace(padding4), new BoxSpace(padding4));
        }
    }
}
