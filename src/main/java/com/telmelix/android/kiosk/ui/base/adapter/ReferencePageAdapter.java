/*
 * Shows a mixed list in a RecyclerView: GroupModel entries become heading rows and every other
 * entry becomes a content row. A content row is a single-column card with logo, title and
 * description when the grid count is 1 or less; otherwise it is a grid card that the grid
 * configuration shapes and sizes once, when the holder is created. Theme colours are read once in
 * the constructor. The heading layout is chosen from the kiosk theme setting each time a heading
 * holder is created. Binding resolves each row's image, title and text from a product or category
 * model, and clicks go through the configured click animation to the child click listener.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.GroupModel;
import com.telmelix.android.kiosk.model.ui.ReferenceGroupConfig;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.config.Ratio;
import com.telmelix.android.kiosk.model.ui.navigation.GridMode;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.RectWLayout;

import java.util.ArrayList;

public class ReferencePageAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_HEADING = 1;
    private static final int VIEW_TYPE_CONTENT = 2;
    private final Context context;
    private LayoutInflater layoutInflater;
    private DBCatalogModel catalog;
    private CatalogConfig catalogConfig;
    private ArrayList list;
    private Theme colorTheme;
    private int gridCount;
    private Ratio imageRatio;
    private GridMode gridMode;
    private int gridFont;
    private int viewWidth;

    public ReferencePageAdapter(Context context, DBCatalogModel catalog, CatalogConfig catalogConfig, ArrayList list) {
        // Delegates with a width of -1, which ContentGridHolder treats as "keep the layout's own
        // width", and a null config, which selects the single-column defaults.
        this(context, catalog, catalogConfig, list, -1, null);
    }

    public ReferencePageAdapter(Context context, DBCatalogModel catalog, CatalogConfig catalogConfig, ArrayList list, int viewWidth, ReferenceGroupConfig.GridConfig config) {
        this.context = context;
        this.catalog = catalog;
        this.catalogConfig = catalogConfig;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.colorTheme = Theme.getTheme(context);
        this.viewWidth = viewWidth;

        // With no config the grid count is 1, so onCreateViewHolder never builds a grid holder.
        // The 1:1 ratio, IMAGE mode and 10sp font are then only placeholders.
        if (config == null) {
            this.gridCount = 1;
            this.imageRatio = new Ratio(1, 1);
            this.gridMode = GridMode.IMAGE;
            this.gridFont = 10;
        } else {
            this.gridCount = config.count;
            this.imageRatio = config.ratio;
            this.gridMode = config.mode;
            this.gridFont = config.font;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so only GroupModel positions reach this
        // branch.
        if (viewType == VIEW_TYPE_HEADING) {
            KioskTheme kioskTheme = SettingHelper.getKioskTheme(context);
            View view;
            // CONTENT_VIEW_VERTICAL inflates the theme4 group layout, and every other kiosk theme
            // falls back to the theme2 layout. Both must contain the ids that HeadingHolder looks
            // up.
            switch (kioskTheme) {
                case CONTENT_VIEW_VERTICAL:
                    view = layoutInflater.inflate(R.layout.theme4_exp_group, parent, false);
                    break;
                default:
                    view = layoutInflater.inflate(R.layout.theme2_exp_group, parent, false);
                    break;
            }
            return new HeadingHolder(view);
        } else {
            // Only a count above 1 selects the grid card. A count of 1, 0 or a negative value from
            // the config all give the single-column card.
            if (gridCount > 1) {
                return new ContentGridHolder(layoutInflater.inflate(R.layout.exp_child_reference_page_grid, parent, false), gridMode, imageRatio, gridFont, viewWidth);
            } else {
                return new ContentHolder(layoutInflater.inflate(R.layout.exp_child_reference_page, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item and position are captured here so the click listener below reports the values
        // from this bind.
        Object item = list.get(position);
        if (holder instanceof HeadingHolder) {
            HeadingHolder headingHolder = (HeadingHolder) holder;
            if (item instanceof GroupModel) {
                GroupModel group = (GroupModel) item;
                // Holders are recycled, so both branches set the header visibility. A heading that
                // is null or empty hides the whole header container.
                if (TextUtils.isEmpty(group.heading)) {
                    headingHolder.llHeader.setVisibility(View.GONE);
                } else {
                    headingHolder.llHeader.setVisibility(View.VISIBLE);
                    headingHolder.tvGroupName.setTextColor(colorTheme.colorHeading);
                    headingHolder.tvGroupName.setText(group.heading);
                }
                return;
            }
            return;
        }
        if (holder instanceof ContentHolder) {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.cardView.setCardBackgroundColor(colorTheme.colorContentBg);
            contentHolder.tvTitle.setTextColor(colorTheme.colorContent);
            contentHolder.tvDesc.setTextColor(colorTheme.colorContent);

            DBImageModel dbImageModel = null;
            String title = null;
            String description = null;

            // The catalog logo is the fallback image, and the product's or category's own logo
            // overrides it. For example, a product without a logo in a catalog that has one shows
            // the catalog logo. When neither has a logo, the default drawable set below stays.
            if (catalog.hasLogo()) {
                dbImageModel = catalog.logo();
            }
            if (item instanceof DBProductModel) {
                DBProductModel dbProductModel = (DBProductModel) item;
                if (dbProductModel.hasLogo()) {
                    dbImageModel = dbProductModel.logo();
                }

                title = dbProductModel.title;
                description = dbProductModel.item_description;
            } else if (item instanceof DBCategoryModel) {
                DBCategoryModel dbCategoryModel = (DBCategoryModel) item;
                if (dbCategoryModel.hasLogo()) {
                    dbImageModel = dbCategoryModel.logo();
                }

                // Category title and description are resolved against the catalog rather than read
                // as plain fields. Items that are neither products nor categories leave title and
                // description null.
                title = dbCategoryModel.getTitle(catalog);
                description = dbCategoryModel.getDescription(catalog);
            }

            // The default drawable is set first so a recycled view never keeps the previous item's
            // image while the new one loads, or when there is none.
            contentHolder.ivLogo.setImageResource(R.drawable.vp_default);
            if (dbImageModel != null) {
                ImageUtils.setImage(context, contentHolder.ivLogo, dbImageModel, VirtuboxImageSize.MEDIUM);
            }

            ViewUtils.setText(contentHolder.tvTitle, title);
            ViewUtils.setText(contentHolder.tvDesc, description);

            // When catalogConfig is null, an empty animation name is passed. The listener field is
            // read at click time, so a listener set after binding still receives clicks.
            AnimUtils.clickAnim(contentHolder.itemView, catalogConfig != null ? catalogConfig.category_click_animation : "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onClick(item, position);
                    }
                }
            });
        } else if (holder instanceof ContentGridHolder) {
            ContentGridHolder contentHolder = (ContentGridHolder) holder;
            contentHolder.cardView.setCardBackgroundColor(colorTheme.colorContentBg);
            contentHolder.tvTitle.setTextColor(colorTheme.colorContent);

            DBImageModel dbImageModel = null;
            String title = null;

            if (catalog.hasLogo()) {
                dbImageModel = catalog.logo();
            }
            if (item instanceof DBProductModel) {
                DBProductModel dbProductModel = (DBProductModel) item;
                if (dbProductModel.hasLogo()) {
                    dbImageModel = dbProductModel.logo();
                }

                title = dbProductModel.title;
            } else if (item instanceof DBCategoryModel) {
                DBCategoryModel dbCategoryModel = (DBCategoryModel) item;
                if (dbCategoryModel.hasLogo()) {
                    dbImageModel = dbCategoryModel.logo();
                }

                title = dbCategoryModel.getTitle(catalog);
            }

            // Visibility of the logo box and title was fixed in the ContentGridHolder constructor
            // from the grid mode. Binding fills only the parts that mode shows.
            if (contentHolder.rectWLayoutLogo.getVisibility() == View.VISIBLE) {
                contentHolder.ivLogo.setImageResource(R.drawable.vp_default);
                if (dbImageModel != null) {
                    ImageUtils.setImage(context, contentHolder.ivLogo, dbImageModel, VirtuboxImageSize.MEDIUM);
                }
            }

            if (contentHolder.tvTitle.getVisibility() == View.VISIBLE) {
                ViewUtils.setText(contentHolder.tvTitle, title);
            }

            AnimUtils.clickAnim(contentHolder.itemView, catalogConfig != null ? catalogConfig.category_click_animation : "", new View.OnClickListener() {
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

    @Override
    public int getItemViewType(int position) {
        // GroupModel is the only type mapped to a heading; anything else, of any class, is treated
        // as content.
        Object o = list.get(position);
        if (o instanceof GroupModel) {
            return VIEW_TYPE_HEADING;
        }
        return VIEW_TYPE_CONTENT;
    }

    /**
     * Stays null until setOnChildClickListener is called, and clicks are ignored while it is null.
     */
    private ChildClickListener onChildClickListener;

    public void setOnChildClickListener(ChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public interface ChildClickListener {
        void onClick(Object object, int position);
    }

    /**
     * Holds the heading text and its container so that onBindViewHolder can hide the container for
     * an empty heading.
     */
    private class HeadingHolder extends RecyclerView.ViewHolder {
        private final TextView tvGroupName;
        private final View llHeader;

        public HeadingHolder(View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tv_group_name);
            llHeader = itemView.findViewById(R.id.layout_header_container);
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView ivLogo;
        private final TextView tvTitle;
        private final TextView tvDesc;

        public ContentHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
            tvDesc = itemView.findViewById(R.id.description);
        }
    }

    /**
     * All grid sizing and mode handling happens once in this constructor. Holders reused for other
     * positions keep that shape.
     */
    private class ContentGridHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final RectWLayout rectWLayoutLogo;
        private final ImageView ivLogo;
        private final TextView tvTitle;

        public ContentGridHolder(View itemView, GridMode gridMode, Ratio ratio, int gridFont, int viewWidth) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            rectWLayoutLogo = itemView.findViewById(R.id.layout_logo);
            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);

            // A positive width overrides the inflated layout's width for every grid cell. The -1
            // default leaves it unchanged.
            if (viewWidth > 0) {
                itemView.getLayoutParams().width = viewWidth;
            }
            itemView.postInvalidate();

            if (gridMode.isShowImage()) {
                rectWLayoutLogo.setVisibility(View.VISIBLE);
                rectWLayoutLogo.setRatioX(1);
                // The X ratio is fixed at 1 and Y is height over width. For example, rWidth 4 and
                // rHeight 3 give 1 and 0.75. The 1f factor forces float division, because integer
                // division would give 0.
                rectWLayoutLogo.setRatioY(1f * ratio.rHeight / ratio.rWidth);
                rectWLayoutLogo.postInvalidate();
            } else {
                rectWLayoutLogo.setVisibility(View.GONE);
            }

            if (gridMode.isShowTitle()) {
                tvTitle.setVisibility(View.VISIBLE);
                // The grid font is applied in scaled pixels, so the 10 default means 10sp.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridFont);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
    }
}
