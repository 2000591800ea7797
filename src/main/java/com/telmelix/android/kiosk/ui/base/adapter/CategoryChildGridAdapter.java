/*
 * Lays out the children of a catalog (products or subcategories) as fixed-size grid cells, each
 * width × height pixels. A CategoryConfig supplies the background and spacing box models for the
 * cell, image and text, plus settings for cell layout, image scaling and text style. These are
 * resolved once in the constructor and applied when each holder is created; binding only fills in
 * the logo, title and click handling. Configured skip cells become EmptyGridModel placeholders
 * inserted into the caller's list, and these render as blank cells of the same size. Taps go
 * through an optional ChildClickListener that receives the item and its position.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.CategoryConfig;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigVertical;
import com.telmelix.android.kiosk.model.ui.EmptyGridModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.box.BoxModel;
import com.telmelix.android.kiosk.model.ui.box.BoxModelType;
import com.telmelix.android.kiosk.model.ui.config.ConfigCell;
import com.telmelix.android.kiosk.model.ui.config.ConfigGrid;
import com.telmelix.android.kiosk.model.ui.config.ConfigImage;
import com.telmelix.android.kiosk.model.ui.config.ConfigText;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryChildGridAdapter extends RecyclerView.Adapter {

    public interface ChildClickListener {
        void onClick(ExpandableGridModel model, int position);
    }

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    private LayoutInflater layoutInflater;
    private final Context context;

    private int screenColor;
    private int textColor;

    private DBCatalogModel catalog;

    private float cardElevation;
    private BoxModel cellBoxModel;
    private BoxModel imageBoxModel;
    private BoxModel textBoxModel;

    private ConfigCell configCell;
    private ConfigImage configImage;
    private ConfigText configText;

    private final int width;
    private final int height;

    private CatalogConfig catalogConfig;

    /**
     * The caller's own list, not a copy. The constructor may insert placeholder items into it.
     */
    private ArrayList<ExpandableGridModel> list;
    private ChildClickListener onChildClickListener;

    public CategoryChildGridAdapter(Context context, int catalogAxis, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list, int bgColor) {
        // Uses catalogAxis for both width and height, so cells are square, and styles them with
        // the theme's default category config.
        this(context, catalogAxis, catalogAxis, CategoryConfig.getDefault(SettingHelper.getKioskTheme(context)), catalog, list, bgColor);
    }

    public CategoryChildGridAdapter(Context context, int width, int height, CategoryConfig config, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list, int bgColor) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.catalog = catalog;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.screenColor = bgColor;
        // Picks white text for a dark background colour and black otherwise. This colour is used
        // only when the config has no text settings.
        this.textColor = ContextCompat.getColor(context, ViewUtils.isDarkTheme(screenColor) ? R.color.vp_white : R.color.vp_black);

        // Must run after this.list is assigned, because it inserts skip-cell placeholders into
        // that list.
        initCategoryConfig(config);
        // A null catalog is parsed as an empty config string.
        catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
    }

    /**
     * Skip cells are 1-based positions, handled in the order given, and each insert shifts later
     * items. Example: [A,B,C,D] with skip_cells [2,4] becomes [A,_,B,C,D] and then [A,_,B,_,C,D].
     * The second position counts the placeholder already added. A position at or past the current
     * size is skipped, and nothing is inserted into an empty list.
     */
    public void addEmptyGridItem(ArrayList<ExpandableGridModel> list, ConfigGrid configGrid) {
        if (list == null || list.isEmpty() || configGrid == null || configGrid.skip_cells == null || configGrid.skip_cells.isEmpty())
            return;

        for (Integer skip_cell : configGrid.skip_cells) {
            final int pos = skip_cell - 1;

            if (pos >= list.size()) continue;

            list.add(pos, new EmptyGridModel());
        }
    }

    /**
     * With no config or no kiosk section, every box model and sub-config falls back to its
     * default. Otherwise values come straight from the config and may be null when an entry is
     * missing; the later code checks for null. Skip-cell placeholders are only added in the
     * configured branch.
     */
    private void initCategoryConfig(CategoryConfig config) {
        if (config == null || config.kiosk == null) {
            cellBoxModel = BoxModel.getDefaultBoxModel(BoxModelType.CELL);
            imageBoxModel = BoxModel.getDefaultBoxModel(BoxModelType.IMAGE);
            textBoxModel = BoxModel.getDefaultBoxModel(BoxModelType.TEXT);

            configCell = new ConfigCell();
            configImage = new ConfigImage();
            configText = new ConfigText();
        } else {
            HashMap<BoxModelType, BoxModel> mapBox = config.kiosk.mapBox;
            cellBoxModel = mapBox.get(BoxModelType.CELL);
            imageBoxModel = mapBox.get(BoxModelType.IMAGE);
            textBoxModel = mapBox.get(BoxModelType.TEXT);

            CategoryConfig.CategoryKioskSubConfig subConfig = config.kiosk.config;
            configCell = subConfig.cell;
            configImage = subConfig.image;
            configText = subConfig.text;

            addEmptyGridItem(list, subConfig.grid);
        }
        // Elevation falls back to 4 when there is no cell config. It is scaled later, when each
        // card is created.
        cardElevation = configCell != null ? configCell.elevation : 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Null items and placeholders use the empty layout; see getItemViewType.
        if (viewType == VIEW_TYPE_EMPTY) {
            View itemView = layoutInflater.inflate(R.layout.layout_category_sub_child_empty, parent, false);
            return new EmptyContentHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.layout_category_sub_child, parent, false);
            return new ContentHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Placeholders reach this method too. They bind to an EmptyContentHolder, which the check
        // below skips, leaving the blank cell untouched.
        final ExpandableGridModel item = getItem(position);

        if (holder instanceof ContentHolder) {
            ContentHolder viewHolder = (ContentHolder) holder;

            String title = "";
            // Logo order: the item's own logo, then the catalog logo, then the default drawable
            // set below.
            DBImageModel imageModel = catalog.hasLogo() ? catalog.logo() : null;

            if (item instanceof DBProductModel) {
                DBProductModel productModel = ((DBProductModel) item);
                if (productModel.hasLogo()) imageModel = productModel.logo();

                title = productModel.title;
            } else if (item instanceof DBCategoryModel) {
                DBCategoryModel categoryModel = ((DBCategoryModel) item);
                if (categoryModel.hasLogo()) imageModel = categoryModel.logo();

                // Category titles are resolved against the catalog. Items that are neither
                // products nor categories get an empty title.
                title = categoryModel.getTitle(catalog);
            }

            if (configImage != null && configImage.scale != null) {
                // Only FIT and CROP change the scale type. Any other value leaves the scale type
                // the view already has.
                switch (configImage.scale) {
                    case FIT:
                        viewHolder.ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case CROP:
                        viewHolder.ivLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                viewHolder.ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            viewHolder.ivLogo.setBackgroundColor(getBackgroundColor(imageBoxModel, Color.TRANSPARENT, android.R.color.transparent));
            // The placeholder image is set before any load, so a recycled cell does not keep the
            // previous item's image when this item has no logo.
            viewHolder.ivLogo.setImageResource(R.drawable.vp_default);

            if (imageModel != null) {
                ImageUtils.setImage(context, viewHolder.ivLogo, imageModel, VirtuboxImageSize.MEDIUM);
            }

            // The title view is null in the IMAGE cell layout, and in cell layouts that have no
            // case below, so the title is skipped there.
            if (viewHolder.tvTitle != null) {
                viewHolder.tvTitle.setBackgroundColor(getBackgroundColor(textBoxModel, Color.TRANSPARENT, android.R.color.transparent));
                ViewUtils.setText(viewHolder.tvTitle, title);
            }

            // A null catalog config gives an empty animation name. The listener is looked up at
            // tap time, so one set after binding still takes effect.
            AnimUtils.clickAnim(viewHolder.itemView, catalogConfig != null ? catalogConfig.category_click_animation : "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onClick(item, position);
                    }
                }
            });
        }
    }

    /**
     * A box model with a background is resolved through the colour utility, with defColorRes as
     * its fallback resource. Otherwise def, which is a colour value and not a resource id, is
     * returned directly.
     */
    private int getBackgroundColor(BoxModel boxModel, int def, int defColorRes) {
        if (boxModel != null && boxModel.bg != null) {
            return ColorUtils.getColor(context, boxModel.bg, defColorRes);
        }
        return def;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        ExpandableGridModel item = getItem(position);

        if (item == null || item instanceof EmptyGridModel) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_CONTENT;
    }

    public ExpandableGridModel getItem(int position) {
        return list.get(position);
    }

    public void setOnChildClickListener(ChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    /**
     * An inner class so it can read the shared cell size and cell box model. Giving the
     * placeholder the same size keeps the grid aligned.
     */
    private class EmptyContentHolder extends RecyclerView.ViewHolder {

        public EmptyContentHolder(@NonNull View itemView) {
            super(itemView);

            ViewGroup.LayoutParams params = ViewUtils.applyMarginAndPadding(itemView, cellBoxModel);
            params.width = width;
            params.height = height;
        }
    }

    /**
     * All styling that depends on config happens once per holder, because every cell shares the
     * same config. Binding only sets content.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private LinearLayout llContentCard;
        private FrameLayout flLogo;
        private ImageView ivLogo;
        private TextView tvTitle;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            cardView.setCardBackgroundColor(getBackgroundColor(cellBoxModel, Color.WHITE, R.color.vp_white));
            cardView.setCardElevation(ScaleFactorUtils.getSize(context, 1, cardElevation));
            cardView.setRadius(ScaleFactorUtils.getSize(context, 1, 3));

            llContentCard = cardView.findViewById(R.id.layout_content_card);

            flLogo = itemView.findViewById(R.id.layout_logo);
            ivLogo = itemView.findViewById(R.id.logo);

            TextView tvTopTitle = itemView.findViewById(R.id.tv_top_title);
            TextView tvBottomTitle = itemView.findViewById(R.id.tv_bottom_title);

            TextView textView = null;
            int titleLayoutSize = ViewGroup.LayoutParams.MATCH_PARENT;

            // The cell layout decides which of the logo and the two title views are shown, and
            // which title view gets the text. TEXT alone leaves the title height at MATCH_PARENT
            // so the text fills the cell. Every other case, including no config, uses
            // WRAP_CONTENT.
            if (configCell == null) {
                flLogo.setVisibility(View.VISIBLE);
                tvTopTitle.setVisibility(View.GONE);
                tvBottomTitle.setVisibility(View.VISIBLE);
                textView = tvBottomTitle;
                titleLayoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                switch (configCell.view) {
                    case TEXT:
                        flLogo.setVisibility(View.GONE);
                        tvTopTitle.setVisibility(View.GONE);
                        tvBottomTitle.setVisibility(View.VISIBLE);
                        textView = tvBottomTitle;
                        break;

                    case TEXT_IMAGE:
                        flLogo.setVisibility(View.VISIBLE);
                        tvTopTitle.setVisibility(View.VISIBLE);
                        tvBottomTitle.setVisibility(View.GONE);
                        textView = tvTopTitle;
                        titleLayoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;

                    case IMAGE_TEXT:
                        flLogo.setVisibility(View.VISIBLE);
                        tvTopTitle.setVisibility(View.GONE);
                        tvBottomTitle.setVisibility(View.VISIBLE);
                        textView = tvBottomTitle;
                        titleLayoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;

                    case IMAGE:
                        flLogo.setVisibility(View.VISIBLE);
                        tvTopTitle.setVisibility(View.GONE);
                        tvBottomTitle.setVisibility(View.GONE);
                        titleLayoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;

                    default:
                        titleLayoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;
                }
            }
            tvTitle = textView;

            if (textView != null) {
                int line = 1;
                int size = 14;
                // With no text config the defaults are 1 line, size 14, and the ConfigText default
                // alignments.
                ConfigAlignment configAlignment = ConfigText.DEF_HALIGN;
                ConfigVertical configVertical = ConfigText.DEF_VALIGN;

                if (configText != null) {
                    textView.setTextColor(ColorUtils.getColor(context, configText.color, R.color.vp_theme_text));

                    line = configText.line;
                    size = configText.size;
                    configAlignment = configText.halign;
                    configVertical = configText.valign;
                } else {
                    textView.setTextColor(textColor);
                }
                // Setting min and max lines to the same count makes every cell reserve the same
                // title height, whether the title is short or long.
                textView.setMaxLines(line);
                textView.setMinLines(line);

                ScaleFactorUtils.setTextSize(context, textView, 2, size);

                // The horizontal and vertical parts are combined with OR. For example, LEFT with
                // TOP gives Gravity.LEFT | Gravity.TOP. A vertical value that is neither TOP nor
                // BOTTOM centres the text vertically.
                int gravity = Gravity.CENTER_HORIZONTAL;
                switch (configAlignment) {
                    case CENTER:
                        gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case LEFT:
                        gravity = Gravity.LEFT;
                        break;
                    case RIGHT:
                        gravity = Gravity.RIGHT;
                        break;
                }
                switch (configVertical) {
                    case TOP:
                        gravity |= Gravity.TOP;
                        break;
                    case BOTTOM:
                        gravity |= Gravity.BOTTOM;
                        break;
                    default:
                        gravity |= Gravity.CENTER_VERTICAL;
                        break;
                }
                textView.setGravity(gravity);

                ViewGroup.LayoutParams params = textView.getLayoutParams();
                // Changes the existing layout params in place, setting the height chosen in the
                // cell layout switch above.
                params.height = titleLayoutSize;
            }

            ViewUtils.applyMarginAndPadding(ivLogo, imageBoxModel);
            ViewUtils.applyMarginAndPadding(textView, textBoxModel);
            // The same cell box model is applied to the inner content card here and to the item
            // view below, with the two boolean flags reversed between the calls.
            ViewUtils.applyMarginAndPadding(llContentCard, cellBoxModel, false, true);

            ViewGroup.LayoutParams params = ViewUtils.applyMarginAndPadding(itemView, cellBoxModel, true, false);
            // Fixes every content cell to the adapter's width and height, the same size as the
            // empty placeholders.
            params.width = width;
            params.height = height;
        }
    }
}
