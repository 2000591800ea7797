/*
 * Binds a mixed list of products, categories, maps, facility points and tag items into tiles that
 * show a logo and a title, and tracks one selected position. On each bind it picks the item's own
 * logo or falls back to the catalog logo, and loads the image asynchronously once the view size is
 * known. Title color follows whether the screen color is dark. A tap moves the selection, rebinds
 * every row, and then either runs the tag item's own click or forwards the item to the registered
 * listener. ShadowBaseAdapter drives row creation through getContentViewHolder, getLayoutInflater
 * and getList.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.adapter;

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

    private Context context;
    private DBCatalogModel catalog;
    private ArrayList<Object> list;
    private LayoutInflater inflater;

    /**
     * These stay 0 until setThemeColor is called; colorBg tints the selected tile and screenColor
     * picks the title color.
     */
    private int colorBg, textColor, screenColor;

    /**
     * Index into list of the highlighted tile; it is not checked against the list size.
     */
    private int selectedItemPos;

    /**
     * A single drawable instance is tinted and attached to the selected tile; only one position
     * matches selectedItemPos, so no two rows share it at once.
     */
    private final Drawable drawable_2;

    public void setThemeColor(int colorBg, int textColor, int screenColor) {
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    public TagItemAdapter(Context context, DBCatalogModel catalogModel, ArrayList<Object> list, int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
        set(context, catalogModel, list);
        // set on the preceding line assigns this.context, so it must run first; otherwise
        // LayoutInflater.from would receive null.
        inflater = LayoutInflater.from(this.context);
        drawable_2 = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.theme4_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindContentHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TagViewHolder) {
            final TagViewHolder vh = (TagViewHolder) viewHolder;
            final Object item = list.get(position);
            String text = "";
            // The catalog logo is the default, and each branch below replaces it only when the
            // item has its own logo. Items of any other type keep the catalog logo and empty text.
            DBImageModel imgLogo = catalog.hasLogo() ? catalog.logo() : null;

            if (item != null) {
                if (item instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) item;
                    if (product.hasLogo()) imgLogo = product.logo();
                    text = product.title;
                } else if (item instanceof DBCategoryModel) {
                    DBCategoryModel category = (DBCategoryModel) item;
                    if (category.hasLogo()) imgLogo = category.logo();
                    text = category.getTitle(catalog);
                } else if (item instanceof DBMapModel) {
                    DBMapModel map = (DBMapModel) item;
                    if (map.hasMapLogo()) imgLogo = map.mapLogo();
                    text = map.title;
                } else if (item instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel point = (DBMapFacilityPointModel) item;
                    // Facility points never have their own logo, so they take the same catalog
                    // fallback already chosen above.
                    imgLogo = catalog.hasLogo() ? catalog.logo() : null;
                    text = point.title;
                } else if (item instanceof UITagItemModel) {
                    UITagItemModel tagItem = (UITagItemModel) item;
                    if (tagItem.hasLogo()) imgLogo = tagItem.logo();
                    text = tagItem.title;
                }
            }

            // The placeholder is reset first, because a recycled holder would otherwise keep
            // showing the previous item's logo, either until the async load finishes or
            // permanently when there is no logo.
            vh.ivLogo.setImageResource(R.drawable.vp_default);
            if (imgLogo != null) {
                // Copied into a final local so the anonymous size callback can capture it.
                final DBImageModel imageLogo = imgLogo;
                ImageViewSizeUtils.getViewSize(vh.ivLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, vh.ivLogo, imageLogo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }
            
            // The title color depends only on the darkness of screenColor: white on a dark screen,
            // black otherwise.
            vh.tvTitle.setTextColor(ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK);
            vh.tvTitle.setText(text);

            // Example: with selectedItemPos 2, only the row bound at position 2 gets the tinted
            // drawable. Every other row clears its background, so recycled views lose any old
            // highlight.
            if (position == selectedItemPos) {
                ViewUtils.setColorFilterOnDrawable(drawable_2, colorBg);
                vh.itemView.setBackground(drawable_2);
            } else {
                vh.itemView.setBackground(null);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time. The full notifyDataSetChanged rebinds
                    // every row, so both the old and the new selected tiles repaint.
                    selectedItemPos = position;
                    notifyDataSetChanged();
                    onItemClick(item, position);
                }
            });
        }
    }

    /**
     * A tag item handles its own click and never reaches the listener. Every other item goes to
     * onItemClickListener, if one has been set.
     */
    private void onItemClick(Object item, int position) {
        if (item instanceof UITagItemModel) {
            UITagItemModel tagItem = (UITagItemModel) item;
            tagItem.click();
        } else {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, position);
            }
        }
    }

    /**
     * Swaps the references without notifying the adapter; the caller must call
     * notifyDataSetChanged. selectedItemPos is kept, so against a shorter list it may match no
     * row.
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
     * Does not redraw; the highlight moves only after the next notifyDataSetChanged.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    @Override
    protected ArrayList<?> getList() {
        return list;
    }

    private TagItemAdapter.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(Object item, int position);
    }

    public void setOnItemClickListener(TagItemAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Looks up the logo and title views once per inflated row, so binding does not repeat
     * findViewById.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivLogo;
        public TextView tvTitle;

        public TagViewHolder(View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
        }
    }
}
