/*
 * Shows a mixed list of products, categories, maps and display models as logo-and-title tiles in a
 * RecyclerView. One position is marked as selected: it gets a tinted rounded background and full
 * scale, while the other tiles shrink. A tap moves the selection, rebinds every row and then
 * reports the item to the listener. Colors come from setThemeColor, so callers set them before the
 * first bind.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class TagItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private DBCatalogModel catalog;
    private ArrayList<Object> list;

    private int colorBg;
    private int textColor;
    private int screenColor;

    private int selectedItemPos;
    /**
     * One drawable instance is shared, which works because only the single selected position ever
     * displays it.
     */
    private final Drawable selectedDrawable;
    private OnItemClickListener onItemClickListener;


    /**
     * set must run before the inflater is created, because LayoutInflater.from reads the context
     * field that set assigns.
     */
    public TagItemAdapter(Context context, DBCatalogModel catalog, ArrayList<Object> list, int selectedItemPos){
        this.selectedItemPos = selectedItemPos;
        set(context, catalog, list);
        inflater = LayoutInflater.from(this.context);
        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect_selectable);
    }

    public void setThemeColor(int colorBg, int textColor, int screenColor){
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only replaces the references. The caller must call a notify method for the list to redraw.
     */
    public void set(Context context, DBCatalogModel catalog, ArrayList<Object> list){
        this.context = context;
        this.catalog = catalog;
        this.list = list;
    }

    public int getSelectedItemPos(){
        return selectedItemPos;
    }

    /**
     * Does not redraw by itself. The caller must notify the adapter for the highlight to move.
     */
    public void setSelectedItemPos(int selectedItemPos){
        this.selectedItemPos = selectedItemPos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.exp_child_2, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagViewHolder) {
            TagViewHolder vHolder = (TagViewHolder) holder;

            // The catalog logo is the fallback, replaced by the item's own logo when it has one.
            // An object of any other type keeps the catalog logo and an empty title.
            DBImageModel logo = null;
            if (catalog.hasLogo()) logo = catalog.logo();

            Object obj = list.get(position);
            String title = "";
            if (obj instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) obj;
                if (product.hasLogo()) logo = product.logo();
                title = product.title;

            } else if (obj instanceof DBCategoryModel) {
                DBCategoryModel category = (DBCategoryModel) obj;
                if (category.hasLogo()) logo = category.logo();
                title = category.getTitle(catalog);

            } else if (obj instanceof DBMapModel) {
                DBMapModel map = (DBMapModel) obj;
                if (map.hasMapLogo()) logo = map.mapLogo();
                title = map.title;

            } else if (obj instanceof DisplayModel) {
                DisplayModel model = (DisplayModel) obj;
                if (model.hasLogo()) logo = model.logo();
                title = model.title;

            }

            // Resets to the placeholder first, because recycled holders would otherwise keep
            // showing the previous item's image while the new one loads or when there is no logo.
            vHolder.ivLogo.setImageResource(R.drawable.vp_default);
            if (logo != null){
                ImageUtils.setImage(context, vHolder.ivLogo, logo, VirtuboxImageSize.MEDIUM);
            }
            // Text contrast follows the screen color, not the tile's background color: white on a
            // dark screen, black otherwise.
            vHolder.tvTitle.setTextColor(ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK);
            vHolder.tvTitle.setText(title);

            float scale;
            // Both branches set the background and the scale explicitly, because holders are
            // reused and would otherwise keep the last item's look. For example, a tile at
            // position 2 with selectedItemPos 2 shows at scale 1.0, and every other tile shows at
            // 0.9.
            if (position == selectedItemPos){
                ViewUtils.setColorFilterOnDrawable(selectedDrawable, colorBg);
                vHolder.itemView.setBackground(selectedDrawable);
                scale = 1.0f;

            } else {
                vHolder.itemView.setBackground(null);
                scale = 0.9f;
            }
            vHolder.itemView.setScaleX(scale);
            vHolder.itemView.setScaleY(scale);

            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound. A full
                    // notifyDataSetChanged rebinds every row, which clears the old highlight and
                    // draws the new one before the listener runs.
                    selectedItemPos = position;
                    notifyDataSetChanged();

                    if (onItemClickListener != null) onItemClickListener.onItemClick(obj, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because there is no guard here.
        return list.size();
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivLogo;
        public TextView tvTitle;

        public TagViewHolder(View itemView) {
            super(itemView);

            ivLogo = (ImageView) itemView.findViewById(R.id.logo);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
        }

    }

    public interface OnItemClickListener{
        void onItemClick(Object obj, int position);
    }
}
