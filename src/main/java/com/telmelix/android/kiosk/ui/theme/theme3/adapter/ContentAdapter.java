/*
 * Shows a list of product and category rows as themed cards, where one row at a time can be opened
 * to show its details in place of its banner. Products can always open; a category can open only
 * if its id equals categoryId, and clicking any other category asks the Callback to select it.
 * openIndex and showContent hold the open row and whether it is expanded, and each click changes
 * them and then redraws. Each holder has its own ContentHelper for the detail area and two banner
 * helpers, and the helper of the open row receives video state changes passed to
 * notifyVideoStateChange.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.theme.theme3.helper.ContentHelper;
import com.telmelix.android.kiosk.ui.view.RectHLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentAdapter extends RecyclerView.Adapter {

    private Callback callback;
    private BaseActivity activity;
    private DBCatalogModel catalog;
    /**
     * Id of the current category. A category row with this id opens for details, and clicking any
     * other category row selects it.
     */
    private int categoryId;
    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private ArrayList<DBTypeModel> permissions;
    private DBCurrencyModel currency;

    private ArrayList<ExpandableGridModel> list;

    private LayoutInflater inflater;

    /**
     * Position of the open row, or -1 for none. It keeps its value when the row is collapsed, so
     * showContent decides whether details are actually shown.
     */
    private int openIndex = -1;
    private boolean showContent = true;

    /**
     * Banner images for each row, looked up by model. A model with no entry gets null banners.
     */
    private HashMap<ExpandableGridModel, ArrayList<DBImageModel>> mapBanners;

    private VideoCallback videoCallback;

    public ContentAdapter(BaseActivity activity,
                          DBCatalogModel catalog, int categoryId,
                          SectionsOrderParser.SectionsOrder sectionsOrder, ArrayList<DBTypeModel> permissions, DBCurrencyModel currency,
                          ArrayList<ExpandableGridModel> list, HashMap<ExpandableGridModel, ArrayList<DBImageModel>> map) {
        this.activity = activity;
        this.catalog = catalog;
        this.categoryId = categoryId;
        this.sectionsOrder = sectionsOrder;
        this.permissions = permissions;
        this.currency = currency;

        this.list = list;

        this.inflater = LayoutInflater.from(activity);

        this.mapBanners = map;
    }

    /**
     * Forwards to the helper of the open row. Does nothing when no row is shown open.
     */
    public void notifyVideoStateChange(DBVideoModel videoModel) {
        if (videoCallback != null) {
            videoCallback.notifyVideoStateChange(videoModel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme3_layout_content_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Colors start from the activity theme, and a product or category theme overrides each
        // one. StringUtils.getColor gets the fallback when the theme value is not used.
        final ExpandableGridModel model = list.get(position);

        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder vh = (ContentViewHolder) holder;

            int bgColor = activity.getThemeBGColor();
            int textColor = activity.getThemeTextColor();
            int screenColor = activity.getScreenColor();
            boolean showSectionDetails = false;
            if (model instanceof DBProductModel) {
                DBProductModel productModel = (DBProductModel) model;
                bgColor = StringUtils.getColor(productModel.getTheme().bg, bgColor);
                textColor = StringUtils.getColor(productModel.getTheme().text, textColor);
                screenColor = StringUtils.getColor(productModel.getTheme().screen, screenColor);

                showSectionDetails = true;
            } else if (model instanceof DBCategoryModel) {
                DBCategoryModel categoryModel = (DBCategoryModel) model;
                bgColor = StringUtils.getColor(categoryModel.getTheme().bg, bgColor);
                textColor = StringUtils.getColor(categoryModel.getTheme().text, textColor);
                screenColor = StringUtils.getColor(categoryModel.getTheme().screen, screenColor);

                // A category expands in place only when it is the current category. Other
                // categories act as links that select a category.
                showSectionDetails = (categoryId == categoryModel.id);
            }

            vh.cardView.setCardBackgroundColor(bgColor);
            vh.contentHelper.setThemeBgColor(bgColor);
            if (showSectionDetails) {
                vh.layoutShowDetails.setVisibility(View.VISIBLE);

                vh.ivShowDetails.setColorFilter(textColor);

                // The open row is expanded only while showContent is true. After a second click it
                // stays the open row but is shown collapsed.
                showContentDetails(vh, (openIndex == position && showContent));

                if (openIndex == position && showSectionDetails) {
                    vh.contentHelper.setCallback(callback);
                    // The open row's helper is refreshed even when collapsed. The empty callback
                    // then chooses between the full and the compact image from showContent.
                    vh.contentHelper.update(model, getEmptyCallback(vh, showContent));
                } else {
                    vh.layoutImageFull.setVisibility(View.GONE);
                    vh.layoutImage.setVisibility(View.VISIBLE);
                }
            } else {
                vh.layoutShowDetails.setVisibility(View.GONE);

                vh.ivShowDetails.setColorFilter(Color.WHITE);

                vh.layoutShowDetails.setOnClickListener(null);

                vh.layoutDetails.setVisibility(View.GONE);
                vh.layoutImageFull.setVisibility(View.GONE);
                vh.layoutImage.setVisibility(View.VISIBLE);
            }

            // Runs after the branches above have set visibility, so the compact banner is only set
            // up while the compact image area is shown.
            if (vh.layoutImage.getVisibility() == View.VISIBLE) {
                updateBannerLayout(vh, position, showSectionDetails, vh.bannerLayoutHelper, model);
            }

            if (showSectionDetails && position == openIndex){
                updateBannerLayout(vh, position, showSectionDetails, vh.bannerLayoutHelperFull, model);
            }

            final boolean finalShowSectionDetails = showSectionDetails;
            // The listener is set again on every bind because it captures this bind's position and
            // model.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(vh, model, position, finalShowSectionDetails);
                }
            });
        }
    }

    /**
     * Fills one banner helper with the row's banners, and routes a click on it to itemClick so
     * that clicking the banner acts like clicking the row.
     */
    private void updateBannerLayout(ContentViewHolder vh, int position, boolean hasSectionDetails, BannerLayoutHelper bannerLayout, ExpandableGridModel model) {
        ArrayList<DBImageModel> banners = mapBanners.get(model);

        bannerLayout.setValues(activity, catalog, model, banners, true);
        bannerLayout.configView();

        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(vh, model, position, hasSectionDetails);
            }
        });

        int selectCategoryId = 0;
        if (model instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) model;
            selectCategoryId = categoryModel.id;
        }

        // Banners are passed in only when the Callback reports asset content and the row is the
        // catalog's root category. For example, with root_category_id 5, a category row with id 5
        // gets updateUI(banners). A product row keeps selectCategoryId 0 and always takes
        // updateUI().
        if (callback != null && callback.isFromAsset() && selectCategoryId > 0 && catalog.root_category_id == selectCategoryId) {
            bannerLayout.updateUI(banners);
        } else {
            bannerLayout.updateUI();
        }
    }

    /**
     * Example: openIndex -1, clicking row 2 sets openIndex 2 and shows it. The full
     * notifyDataSetChanged then rebinds every row, so any row opened before is drawn collapsed.
     * Clicking row 2 again only flips showContent to false and hides the details in place, with no
     * full rebind.
     */
    private void itemClick(ContentViewHolder vh, ExpandableGridModel model, int position, boolean hasSectionDetails) {
        if (hasSectionDetails) {
            if (openIndex == position) {
                showContent = !showContent;
            } else {
                openIndex = position;
                showContent = true;
            }

            if (openIndex == position && showContent) {
                showContentDetails(vh, true);
                notifyDataSetChanged();
            } else {
                showContentDetails(vh, false);
                vh.itemView.postInvalidate();
            }

            vh.contentHelper.setCallback(callback);
            vh.contentHelper.update(model, getEmptyCallback(vh, (openIndex == position && showContent)));

            // The Callback gets the new expanded state after the toggle above.
            if (callback != null) {
                if (model instanceof DBProductModel) {
                    callback.onOpenProduct((DBProductModel) model, position, showContent);
                } else if (model instanceof DBCategoryModel) {
                    callback.onOpenCategoryInfo((DBCategoryModel) model, position, showContent);
                }
            }
        } else {
            selectCategory(model, position);
        }
    }

    /**
     * The showContent parameter hides the field of the same name, so each callback keeps the state
     * from when it was created. When the helper finds nothing to show, the details are hidden and
     * either the 2:1 full image or the 1:1 compact image is shown instead.
     */
    private ContentHelper.EmptyCallback getEmptyCallback(ContentViewHolder vh, boolean showContent) {
        return new ContentHelper.EmptyCallback() {
            @Override
            public void onEmptyContent() {
                vh.layoutDetails.setVisibility(View.GONE);

                if (showContent) {
                    vh.layoutImageFull.setVisibility(View.VISIBLE);
                    vh.layoutImage.setVisibility(View.GONE);
                } else {
                    vh.layoutImageFull.setVisibility(View.GONE);
                    vh.layoutImage.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Ignores a model that is not a category and the category that is already current. A product
     * never reaches this point because products always take the detail branch.
     */
    private void selectCategory(ExpandableGridModel model, int position) {
        if (callback != null && model instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) model;
            if (this.categoryId != categoryModel.id) {
                callback.onCategorySelect((DBCategoryModel) model, position);
            }
        }
    }

    private void showContentDetails(ContentViewHolder vh, boolean showDetails) {
        if (showDetails) {
            vh.layoutDetails.setVisibility(View.VISIBLE);
            vh.ivShowDetails.setImageResource(R.drawable.icon_back_white);

            // Only one VideoCallback is held. The helper of the row most recently shown open
            // receives video state changes, and showing that row closed clears it.
            setVideoCallback(vh.contentHelper);
        } else {
            vh.layoutDetails.setVisibility(View.GONE);
            vh.ivShowDetails.setImageResource(R.drawable.icon_next_white);

            // Clears the callback only if it belongs to this row, so collapsing a different row
            // never detaches the helper of the open row.
            if (videoCallback == vh.contentHelper) {
                setVideoCallback(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder builds its own ContentHelper and its own banner helpers once, and they are
     * reused for every row the holder is bound to.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private LinearLayout layoutShowDetails;
        private ImageView ivShowDetails;
        private RectHLayout layoutDetails;
        private RectHLayout layoutImage;
        private RectHLayout layoutImageFull;
        private BannerLayoutHelper bannerLayoutHelper;
        private BannerLayoutHelper bannerLayoutHelperFull;

        private ContentHelper contentHelper;

        public ContentViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            layoutShowDetails = view.findViewById(R.id.layout_show_details);
            ivShowDetails = view.findViewById(R.id.show_details);
            layoutDetails = view.findViewById(R.id.layout_details);
            layoutImage = view.findViewById(R.id.layout_image);
            layoutImageFull = view.findViewById(R.id.layout_image_full);
            bannerLayoutHelper = initBannerLayoutHelper(view.findViewById(R.id.banner_layout), AppConstants.IMAGE_RATIO_ONE_TO_ONE);
            // The compact banner uses a 1:1 image ratio and the full banner, shown when the row is
            // open with no details, uses 2:1.
            bannerLayoutHelperFull = initBannerLayoutHelper(view.findViewById(R.id.banner_layout_full), AppConstants.IMAGE_RATIO_TWO_TO_ONE);

            // init, findView and setListener run here, before the helper is first updated in a
            // bind.
            contentHelper = new ContentHelper(activity, catalog, sectionsOrder, permissions, currency);
            contentHelper.init();
            contentHelper.findView(view);
            contentHelper.setListener();
        }

        /**
         * Banners in rows are for display only: zoom, click and logo are off, so row clicks come
         * from the listener set in updateBannerLayout. The text color comes from the activity
         * theme when the helper is built, not from the row's own theme.
         */
        private BannerLayoutHelper initBannerLayoutHelper(View banner_layout, int imageRatio) {
            BannerLayoutHelper bannerLayoutHelper = new BannerLayoutHelper(activity, catalog, null, null, false);
            bannerLayoutHelper.setAllowZoom(false);
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);
            bannerLayoutHelper.setImageRatio(imageRatio);
            bannerLayoutHelper.setTextColor(activity.getThemeTextColor());
            bannerLayoutHelper.findView(banner_layout);
            return bannerLayoutHelper;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onOpenProduct(DBProductModel model, int position, boolean open);

        void onOpenCategoryInfo(DBCategoryModel model, int position, boolean open);

        void onCategorySelect(DBCategoryModel model, int position);

        boolean isFromAsset();

        void enableHorizontalScrolling(boolean isEnable);
    }

    public interface VideoCallback {

        void notifyVideoStateChange(DBVideoModel videoModel);
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Changes only the open row. It neither redraws nor resets showContent, so the caller must
     * refresh the list for the change to show.
     */
    public void setOpenIndex(int openIndex) {
        this.openIndex = openIndex;
    }
}
