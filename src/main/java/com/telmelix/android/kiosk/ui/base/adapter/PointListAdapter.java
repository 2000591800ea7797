/*
 * Binds a mixed list into RecyclerView rows, each inflated from a caller-chosen layout that holds
 * a logo, a title and a take-me-there button. onBindViewHolder decides how to fill a row from the
 * runtime type of its element. A String becomes a centred heading with no logo or button. A
 * DBProductModel gets a logo, a left-aligned title, a product-info click and a navigation click. A
 * DBMapFacilityPointModel gets a title and only the navigation click. Every user action goes out
 * through the Callback; the adapter itself only updates views.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class PointListAdapter extends RecyclerView.Adapter {
    private Context context;
    private final int layout;
    private final Callback callback;
    /**
     * Supplies the fallback logo for product rows and is dereferenced for every product row, so it
     * must be non-null whenever the list holds products.
     */
    private DBCatalogModel catalog;
    /**
     * Elements are read by position and checked by type at bind time. An element that is not a
     * String, product or facility point leaves the row's views as an earlier bind set them, except
     * that its click listeners are cleared.
     */
    private ArrayList<Object> list;
    /**
     * Background and text colors passed to each take-me-there button.
     */
    private int themeBgColor;
    private int themeTextColor;
    private int themeScreenColor;

    public PointListAdapter(Context context, int layout, Callback callback, DBCatalogModel catalog, ArrayList<Object> list, int themeBgColor, int themeTextColor, int themeScreenColor) {
        this.context = context;
        this.layout = layout;
        this.callback = callback;
        this.catalog = catalog;
        this.list = list;
        this.themeBgColor = themeBgColor;
        this.themeTextColor = themeTextColor;
        this.themeScreenColor = themeScreenColor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same caller-supplied layout whatever its element type, since viewType
        // is not consulted.
        return new PointViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PointViewHolder) {
            final PointViewHolder viewHolder = (PointViewHolder) holder;
            final Object data= this.list.get(position);

            // Stays null for heading and facility rows, so the setOnClickListener calls at the end
            // clear any product listener that a recycled holder still carries.
            View.OnClickListener onClickListener = null;
            if(data instanceof String) {
                final String name = (String) this.list.get(position);
                // Holders are reused across element types, so each branch sets logo visibility and
                // title gravity itself instead of relying on layout defaults.
                viewHolder.ivLogo.setVisibility(View.GONE);
                viewHolder.tvTitle.setText(name);
                viewHolder.tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                viewHolder.tvTakeMeThere.setVisibility(View.GONE);
            }
            else if(data instanceof DBProductModel) {
                final DBProductModel product = (DBProductModel) this.list.get(position);
                // the product's own logo takes precedence over the catalog logo
                DBImageModel image = null;
                if(catalog.hasLogo())
                    image = catalog.logo();
                if(product.hasLogo())
                    image = product.logo();

                // Null only when neither the catalog nor the product has a logo; the view is then
                // hidden so it does not show an image left from an earlier row.
                if(image == null) {
                    viewHolder.ivLogo.setVisibility(View.GONE);
                }
                else {
                    viewHolder.ivLogo.setVisibility(View.VISIBLE);
                    viewHolder.ivLogo.setTag(1);
                    ImageUtils.setImage(context, viewHolder.ivLogo, image, VirtuboxImageSize.MEDIUM);
                }
                viewHolder.tvTitle.setText(product.title);
                // Gravity goes back to left because a holder recycled from a heading row is still
                // centred.
                viewHolder.tvTitle.setGravity(Gravity.LEFT);

                ViewUtils.setThemeProperty(
                        viewHolder.tvTakeMeThere,
                        LocalizeStringUtils.getString(context, R.string.txt_take_me_there),
                        themeBgColor,
                        themeTextColor,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For a product, only the product id is set, the category and
                                // facility ids are 0, and the map point array holds exactly the
                                // product's one point. The position reported is the one this row
                                // was bound at.
                                if(callback != null)
                                    callback.takeMeThere(
                                            product.id,
                                            0,
                                            0,
                                            new int[]{product.map_point_id},
                                            position);
                            }
                        });

                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null)
                            callback.showProductInfo(product, position);
                    }
                };
            }else if (data instanceof DBMapFacilityPointModel){
                final DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) this.list.get(position);
                viewHolder.ivLogo.setVisibility(View.GONE);
                viewHolder.tvTitle.setText(facilityPoint.title);
                viewHolder.tvTitle.setGravity(Gravity.LEFT);
                ViewUtils.setThemeProperty(
                        viewHolder.tvTakeMeThere,
                        LocalizeStringUtils.getString(context, R.string.txt_take_me_there),
                        themeBgColor,
                        themeTextColor,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This mirrors the product case: only the facility id is set, the
                                // product and category ids are 0, and the array again holds the
                                // single map point.
                                if(callback != null)
                                    callback.takeMeThere(
                                            0,
                                            0,
                                            facilityPoint.id,
                                            new int[]{facilityPoint.map_point_id},
                                            position);
                            }
                        });
            }

            viewHolder.ivLogo.setOnClickListener(onClickListener);
            viewHolder.tvTitle.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the raw list, so headings take up rows and the positions passed to the callback
        // include them.
        return list.size();
    }

    /**
     * Receives row actions. In takeMeThere the adapter passes 0 for each id that does not apply to
     * the target kind.
     */
    public interface Callback {
        void showProductInfo(DBProductModel product, int position);
        void takeMeThere(int productId, int categoryId, int facilityId, int[] mapPointId, int adapterPosition);
    }

    /**
     * Looks up the three row views once per inflated layout, so binding avoids repeated
     * findViewById calls. The layout must contain the logo, title and take_me_there ids.
     */
    private static class PointViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvTitle;
        public TextView tvTakeMeThere;

        public PointViewHolder(View itemView) {
            super(itemView);

            this.ivLogo = itemView.findViewById(R.id.logo);
            this.tvTitle = itemView.findViewById(R.id.title);
            this.tvTakeMeThere = itemView.findViewById(R.id.take_me_there);
        }
    }
}
