/*
 * Shows a mixed list of categories, products, maps, facility points and kiosk pin entries as rows
 * of the theme10 logo-title layout. Each row picks its image and title by the element's runtime
 * type. A row counts as selected when it has the same class and id as the selected object, and
 * selected rows get the theme colours. Tapping a row reports the element to the listener, makes it
 * the selection and rebinds every row so the highlight moves.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;

import java.util.ArrayList;

public class TagItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private DBCatalogModel catalog;
    /**
     * The selected element is matched by class and id, not by reference, so a separately loaded
     * copy of an element still highlights its row.
     */
    private Object objSelected;
    /**
     * An element of any type the bind code does not handle still gets a row, with an empty title
     * and the catalog logo.
     */
    private ArrayList<?> list;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private int colorBg, textColor, screenColor;

    public TagItemAdapter(Context context, DBCatalogModel catalog, ArrayList<?> list, int colorBg, int textColor, int screenColor) {
        this(context, catalog, null, list, colorBg, textColor, screenColor);
    }

    public TagItemAdapter(Context context, DBCatalogModel catalog, Object objObjSelected, ArrayList<?> list, int colorBg, int textColor, int screenColor) {
        this.context = context;
        this.catalog = catalog;
        this.objSelected = objObjSelected;
        this.list = list;
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the new selection and does not call notifyDataSetChanged, so the caller must
     * refresh the list before the highlight changes.
     */
    public void setSelected(Object objSelected) {
        this.objSelected = objSelected;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme10_logo_title, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagViewHolder) {
            TagViewHolder vh = (TagViewHolder) holder;

            int colorText = textColor;
            int colorBackground = colorBg;
            // The catalog logo, or null if the catalog has none, is the default image; each type
            // branch below replaces it only when the element has its own logo.
            DBImageModel image = catalog.hasLogo() ? catalog.logo() : null;

            String title = "";
            int resId = 0;
            boolean isDrawable = false;
            boolean showIcon = false;
            int iconDrawableResId = 0;

            Object model = list.get(position);
            boolean isSelected = false;

            if (model != null) {
                if (model instanceof DBCategoryModel) {
                    DBCategoryModel category = (DBCategoryModel) model;
                    if (category.hasLogo()) {
                        image = category.logo();
                    }
                    title = category.getTitle(catalog);
                    // Comparing ids means that, for example, a category with id 7 loaded again
                    // from the database still matches a selected category with id 7.
                    isSelected = objSelected instanceof DBCategoryModel && ((DBCategoryModel) objSelected).id == category.id;
                } else if (model instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) model;
                    if (product.hasLogo()) {
                        image = product.logo();
                    }
                    title = product.title;
                    isSelected = objSelected instanceof DBProductModel && ((DBProductModel) objSelected).id == product.id;
                } else if (model instanceof DBMapModel) {
                    DBMapModel map = (DBMapModel) model;
                    if (map.hasMapLogo()) {
                        image = map.mapLogo();
                    }
                    title = map.title;
                    isSelected = objSelected instanceof DBMapModel && ((DBMapModel) objSelected).id == map.id;
                    showIcon = true;
                    // Only map rows set up the circle icon, and it is drawn only when that row is
                    // selected.
                    iconDrawableResId = R.drawable.circle_select;
                } else if (model instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) model;
                    // Facility points have no image of their own, so they keep the catalog logo
                    // that was already set as the default.
                    if (catalog.hasLogo()) {
                        image = catalog.logo();
                    }
                    title = facilityPoint.title;
                    isSelected = objSelected instanceof DBMapFacilityPointModel && ((DBMapFacilityPointModel) objSelected).id == facilityPoint.id;
                } else if (model instanceof KioskPinModel) {
                    KioskPinModel kioskPinModel = (KioskPinModel) model;
                    title = kioskPinModel.title;
                    // A pin entry without a pin record falls back to a local drawable resource;
                    // isDrawable makes configView use resId instead of image.
                    if (kioskPinModel.kioskPin == null) {
                        resId = kioskPinModel.resId;
                        isDrawable = true;
                    } else {
                        image = kioskPinModel.kioskPin.getImage();
                    }
                    isSelected = objSelected instanceof KioskPinModel && ((KioskPinModel) objSelected).id == kioskPinModel.id;
                }
            }

            // Selected rows pass the theme background and text colours. Unselected rows pass the
            // transparent colour resource and move the background colour into the last argument.
            if (isSelected) {
                vh.logoTitle.configView(context, isDrawable, resId, image, title, colorBackground, colorText);
                if (showIcon) {
                    vh.logoTitle.showIcon(iconDrawableResId, colorText);
                }
            } else {
                vh.logoTitle.configView(context, isDrawable, resId, image, title, android.R.color.transparent, colorBackground);
            }

            // The click handler keeps this element and the position it had when the row was bound.
            Object tempModel = model;
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(tempModel, position);
                    }
                    // The selection is updated after the listener runs, so it happens even when
                    // the listener dismisses the dialog. The full rebind then moves the highlight.
                    objSelected = tempModel;
                    TagItemAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder finds the LogoTitle views once when it is created, and every later bind reuses
     * them.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        LogoTitle logoTitle;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);

            logoTitle = new LogoTitle();
            logoTitle.findView(itemView);
        }
    }

    /**
     * Receives the list element exactly as stored in the list, with no cast, plus its adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(Object model, int position);
    }
}
