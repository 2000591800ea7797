/*
 * Binds a mixed list of kiosk pins, products, categories, maps and map facility points into rows
 * of the theme9 logo-title layout, each drawn through a LogoTitle helper. For each row,
 * onBindViewHolder picks a logo, a title and a selected state from the item's runtime type. It
 * then colors the row either as selected or with the color pair swapped. The adapter keeps one
 * selected object, which is set by the constructor, by setSelected or by a tap. A tap first
 * reports the item to the registered listener, then stores it as selected and rebinds every row so
 * the highlight moves.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;

import java.util.ArrayList;

public class TagItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private DBCatalogModel catalog;
    /**
     * The highlighted item is matched to rows by type and id, so it need not be the same instance
     * as a list entry; null highlights no row.
     */
    private Object objSelected;
    /**
     * Entries that are null or match none of the handled types are drawn with an empty title and
     * the catalog logo.
     */
    private ArrayList<?> list;
    private int colorBg, textColor, screenColor;

    public interface OnItemClickListener{
        void onItemClick(Object obj, int position);
    }
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public TagItemAdapter(Context context, DBCatalogModel catalog, ArrayList<?> list, int colorBg, int textColor, int screenColor) {
        this(context, catalog, null, list, colorBg, textColor, screenColor);
    }

    /**
     * Changes the highlight without rebinding; rows show it only after the next bind, such as a
     * notifyDataSetChanged call by the caller.
     */
    public void setSelected(Object objSelected) {
        this.objSelected = objSelected;
    }

    public TagItemAdapter(Context context, DBCatalogModel catalog, Object objSelected, ArrayList<?> list, int colorBg, int textColor, int screenColor){
        this.context = context;
        this.catalog = catalog;
        this.objSelected = objSelected;
        this.list = list;
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme9_logo_title, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof TagViewHolder){
            final TagViewHolder tagViewHolder = (TagViewHolder) holder;

            // Every row starts with the catalog's own logo, or null when the catalog has none, and
            // each type branch may replace it.
            DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
            int title_color = this.textColor;
            int selected_bg_color = this.colorBg;
            String title = "";
            boolean isSelected = false;
            boolean showIcon = false;
            int icon = 0;
            boolean useResId = false;
            int idResId = 0;
            Object item = list.get(position);
            if(item != null){
                if(item instanceof KioskPinModel){
                    KioskPinModel kioskPinModel = (KioskPinModel) item;
                    title = kioskPinModel.title;
                    // A pin with no kioskPin object draws a local drawable (resId) instead of a
                    // stored image, which LogoTitle is told through useResId.
                    if(kioskPinModel.kioskPin == null){
                        useResId = true;
                        idResId = kioskPinModel.resId;
                    }else{
                        logo = kioskPinModel.kioskPin.getImage();
                    }
                    // Selection needs both the same type and the same id: a selected KioskPinModel
                    // with id 3 highlights only the pin row with id 3, never a product with id 3.
                    isSelected = (objSelected instanceof KioskPinModel && ((KioskPinModel) objSelected).id == kioskPinModel.id);
                }else if(item instanceof DBProductModel){
                    DBProductModel dbProductModel = (DBProductModel) item;
                    logo = dbProductModel.hasLogo() ? dbProductModel.logo() : logo;
                    title = dbProductModel.title;
                    isSelected = (objSelected instanceof DBProductModel && ((DBProductModel) objSelected).id == dbProductModel.id);
                }else if(item instanceof DBCategoryModel){
                    DBCategoryModel dbCategoryModel = (DBCategoryModel) item;
                    logo = dbCategoryModel.hasLogo() ? dbCategoryModel.logo() : logo;
                    title = dbCategoryModel.getTitle(catalog);
                    isSelected = (objSelected instanceof DBCategoryModel && ((DBCategoryModel) objSelected).id == dbCategoryModel.id);
                }else if(item instanceof DBMapModel){
                    DBMapModel dbMapModel = (DBMapModel) item;
                    // Only map rows set showIcon, so the circle_select icon can appear only on the
                    // selected map row.
                    logo = dbMapModel.hasMapLogo() ? dbMapModel.mapLogo() : logo;
                    title = dbMapModel.title;
                    showIcon = true;
                    icon = R.drawable.circle_select;
                    isSelected = (objSelected instanceof DBMapModel && ((DBMapModel) objSelected).id == dbMapModel.id);
                }else if(item instanceof DBMapFacilityPointModel){
                    DBMapFacilityPointModel dbMapFacilityPointModel = (DBMapFacilityPointModel) item;
                    // Facility points take the catalog logo regardless of anything chosen before.
                    logo = catalog.hasLogo() ? catalog.logo() : null;
                    title = dbMapFacilityPointModel.title;
                    if(objSelected instanceof DBMapFacilityPointModel){
                        isSelected = (((DBMapFacilityPointModel) objSelected).id == dbMapFacilityPointModel.id);
                    }
                }
            }

            // Selected rows get the theme background with the theme text color. Unselected rows
            // pass android.R.color.transparent as the background and reuse the theme background
            // color for the title, which inverts the pair.
            if(isSelected) {
                tagViewHolder.logoTitle.configView(
                        context,
                        useResId,
                        idResId,
                        logo,
                        title,
                        selected_bg_color,
                        title_color
                );
                if(showIcon)
                    tagViewHolder.logoTitle.showIcon(icon, title_color);
            }else{
                tagViewHolder.logoTitle.configView(
                        context,
                        useResId,
                        idResId,
                        logo,
                        title,
                        android.R.color.transparent,
                        selected_bg_color
                );
            }

            //Handle Event
            final Object bObj = item;
            // The listener runs before objSelected is updated, so it receives the tapped item.
            // notifyDataSetChanged then rebinds every row, which clears the old highlight and
            // draws the new one. The position passed is the one captured when this row was bound.
            tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(bObj, position);
                    }
                    objSelected = bObj;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each inflated row finds its LogoTitle child views once, so a later bind only configures
     * them.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        LogoTitle logoTitle;

        public TagViewHolder(View itemView) {
            super(itemView);
            logoTitle = new LogoTitle();
            logoTitle.findView(itemView);
        }
    }
}
