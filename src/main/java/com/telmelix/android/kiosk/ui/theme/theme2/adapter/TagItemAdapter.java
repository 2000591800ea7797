/*
 * Binds a row of tags (products, categories, maps, map facility points and UI tag items), each
 * showing a logo and a title, and tracks one selected position. Its overrides supply
 * ShadowBaseAdapter with the inflater, the list and content view holders, and bind each content
 * holder. Clicking a tag moves the selection, refreshes every row, then either lets a
 * UITagItemModel handle the click itself or forwards it to the registered listener.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.ui.base.adapter.ShadowBaseAdapter;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class TagItemAdapter extends ShadowBaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Position drawn with the highlighted background; it changes on each click or through
     * setSelectedItemPos.
     */
    private int selectedItemPos;
    private Context context;
    private DBCatalogModel catalog;
    private ArrayList<Object> list;

    private int colorBg;
    private int textColor;
    /**
     * Only screenColor affects text: it picks black or white title text in onBindContentHolder.
     */
    private int screenColor;

    private ImageViewSizeUtils.ImageViewType imageViewType;

    /**
     * A single drawable serves as the background of the selected row; its color filter is
     * reapplied on every bind of that row.
     */
    private final Drawable drawable_2;

    public interface OnItemClickListener {
        void onItemClick(Object object, int pos);
    }

    private OnItemClickListener onItemClickListener;

    public TagItemAdapter(Context context, DBCatalogModel catalog, ArrayList<Object> objects, int selectedItemPos, ImageViewSizeUtils.ImageViewType imageViewType) {

        this.selectedItemPos = selectedItemPos;
        this.imageViewType = imageViewType;
        set(context, catalog, objects);

        // set() must run first because it assigns this.context, which the inflater is built from.
        this.inflater = LayoutInflater.from(this.context);
        drawable_2 = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
    }

    public void setThemeColor(int colorBg, int textColor, int screenColor) {
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the data without notifying, so the caller must refresh the adapter afterwards.
     */
    public void set(Context context, DBCatalogModel catalog, ArrayList<Object> objects) {
        this.context = context;
        this.catalog = catalog;
        this.list = objects;
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        return this.inflater;
    }

    @Override
    protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.theme2_tag, parent, false);
        return new TagViewHolder(view);
    }

    public int getSelectedItemPos() {
        return selectedItemPos;
    }

    /**
     * Does not redraw rows; a refresh is needed for the highlight to move.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    @Override
    public void onBindContentHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that are not tag holders are left unbound.
        if (!(holder instanceof TagViewHolder)) {
            return;
        }

        TagViewHolder vh = (TagViewHolder) holder;

        // The catalog logo is the fallback for any item without its own logo, for null items and
        // for facility points.
        DBImageModel imageLogo = null;
        if (catalog.hasLogo()) {
            imageLogo = catalog.logo();
        }

        String title = "";

        Object item = this.list.get(position);
        if (item != null) {
            if (item instanceof DBProductModel) {
                DBProductModel model = (DBProductModel) item;

                if (model.hasLogo()) {
                    imageLogo = model.logo();
                }
                title = model.title;

            } else if (item instanceof DBCategoryModel) {
                DBCategoryModel model = (DBCategoryModel) item;

                if (model.hasLogo()) {
                    imageLogo = model.logo();
                }
                title = model.getTitle(catalog);

            } else if (item instanceof DBMapModel) {
                DBMapModel model = (DBMapModel) item;

                if (model.hasMapLogo()) {
                    imageLogo = model.mapLogo();
                }
                title = model.title;

            } else if (item instanceof DBMapFacilityPointModel) {
                DBMapFacilityPointModel model = (DBMapFacilityPointModel) item;

                if (catalog.hasLogo()) {
                    imageLogo = catalog.logo();
                }
                title = model.title;

            } else if (item instanceof UITagItemModel) {
                UITagItemModel model = ((UITagItemModel) item);

                if (model.hasLogo()) {
                    imageLogo = model.logo();
                }
                title = model.title;

            }
        }

        // Resets to the placeholder first so a recycled holder never keeps the previous tag's logo
        // while the sized load is pending.
        vh.ivLogo.setImageResource(R.drawable.vp_default);

        if (imageLogo != null) {
            DBImageModel finalImageLogo = imageLogo;

            // The target size is worked out for imageViewType before the small image variant is
            // loaded at that width and height.
            ImageViewSizeUtils.getViewSize(vh.ivLogo, imageViewType, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {

                    ImageUtils.setImage(context, vh.ivLogo, finalImageLogo, VirtuboxImageSize.SMALL,
                            null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }

        boolean isDarkTheme = ViewUtils.isDarkTheme(screenColor);

        // This local value hides the textColor field: white on a dark screen color, black
        // otherwise.
        int textColor = Color.BLACK;

        if (isDarkTheme) {
            textColor = Color.WHITE;
        }

        vh.tvTitle.setTextColor(textColor);
        vh.tvTitle.setText(title);

        if(position == selectedItemPos) {
            // Only the selected row gets the tinted drawable; every other row has its background
            // cleared, since holders are reused.
            ViewUtils.setColorFilterOnDrawable(drawable_2, colorBg);
            vh.itemView.setBackground(drawable_2);
        } else {
            vh.itemView.setBackground(null);
        }

        Object finalItem = item;
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position was captured at bind time; the full refresh rebinds all rows so the
                // highlight moves to the clicked tag.
                selectedItemPos = position;
                notifyDataSetChanged();

                onItemClick(finalItem, position);
            }
        });

    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvTitle;

        public TagViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
        }
    }

    private void onItemClick(Object item, int pos) {

        // A UITagItemModel runs its own click action, and the listener is not called for it; other
        // items reach the listener only if one is set.
        if (item instanceof UITagItemModel) {

            UITagItemModel model = ((UITagItemModel) item);
            model.click();

        } else if (onItemClickListener != null) {

            this.onItemClickListener.onItemClick(item, pos);

        }
    }

    @Override
    protected ArrayList<?> getList() {
        return this.list;
    }
}
