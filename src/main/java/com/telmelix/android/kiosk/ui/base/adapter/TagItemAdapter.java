/*
 * Binds a mixed list of kiosk pins, products, categories, maps and map facility points into a
 * RecyclerView of logo-and-title tags with one highlighted selection. onCreateViewHolder picks one
 * of two logo-title layouts from the theme. onBindViewHolder checks each item's runtime type to
 * work out a title, a logo image, an optional default drawable and an optional icon, then hands
 * them to the holder's LogoTitle. The selection is kept in objSelected, which binding and the
 * click handler share: a tap reports the item to the listener, makes it the new selection and
 * rebinds every row so the highlight moves.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.ui.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

import java.util.ArrayList;

public class TagItemAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {

        void onItemClick(Object object, int position);
    }

    /**
     * When the registered click listener also implements this, facility-point rows ask it for
     * their logo. onBindViewHolder finds it only through an instanceof check on
     * onItemClickListener, so it must be passed to setOnItemClickListener.
     */
    public interface Callback extends OnItemClickListener {
        DBImageModel getFacilityLogo(int map_facility_id);
    }

    private Context context;
    private ArrayList<?> list;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Highlighted item, or null for none. Rows match it by runtime type and id, not by reference,
     * so a different instance with the same id is still highlighted, while an object of another
     * type highlights nothing.
     */
    private Object objSelected;
    /**
     * colorBg and textColor style the selected row; unselected rows use colorBg as their second
     * colour, after a transparent one.
     */
    private int colorBg, textColor, screenColor;
    private DBCatalogModel catalog;
    private KioskTheme kioskTheme;

    public TagItemAdapter(Context context, DBCatalogModel catalog, KioskTheme kioskTheme, ArrayList<?> list, int colorBg, int textColor, int screenColor) {
        this(context, catalog, kioskTheme, null, list, colorBg, textColor, screenColor);
    }

    public TagItemAdapter(Context context, DBCatalogModel catalog, KioskTheme kioskTheme, Object objSelected, ArrayList<?> list, int colorBg, int textColor, int screenColor) {
        this.context = context;
        this.catalog = catalog;
        this.kioskTheme = kioskTheme;
        this.objSelected = objSelected;
        this.list = list;
        this.colorBg = colorBg;
        this.textColor = textColor;
        this.screenColor = screenColor;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the value; rows already bound keep their old highlight until the caller notifies
     * the adapter.
     */
    public void setSelected(Object objSelected) {
        this.objSelected = objSelected;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null theme counts as not vertical, so it gets the theme10 layout, as does any
        // non-vertical theme.
        boolean isVerticalTheme = kioskTheme != null && kioskTheme.isVerticalTheme();

        View view;
        int layoutId = isVerticalTheme ? R.layout.theme9_logo_title : R.layout.theme10_logo_title;
        if (kioskTheme != null) {
            final KioskTheme kioskTheme10 = KioskTheme.getByCode(kioskTheme.getThemeCode());
            switch (kioskTheme10) {
                case FULL_VIEW_HORIZONTAL:
                    break;
            }
        }

        view = inflater.inflate(layoutId, parent, false);

        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof TagViewHolder)) {
            return;
        }
        TagViewHolder tagViewHolder = (TagViewHolder) holder;

        // The catalog logo is the fallback: it stays for items of any unhandled type and for null
        // entries, which bind with an empty title.
        DBImageModel logoImage = null;
        if (catalog.hasLogo()) {
            logoImage = catalog.logo();
        }
        // SMALL is passed for every row except facility points resolved through a Callback, where
        // the size is cleared to null.
        VirtuboxImageSize virtuboxImageSize = VirtuboxImageSize.SMALL;
        int _textColor = textColor;
        int _colorTitle = colorBg;
        boolean singleText = false;

        String title = "";
        boolean isIconVisible = false;
        boolean isDefaultImageVisible = false;
        int defaultImage = 0;
        int iconId = 0;
        final Object item = list.get(position);
        if (item != null) {
            if (item instanceof KioskPinModel) {
                final KioskPinModel kioskPinModel = (KioskPinModel) item;
                title = kioskPinModel.title;
                // A pin without a kioskPin shows its resId drawable as the default image; with
                // one, the pin's own image replaces the catalog logo.
                if (kioskPinModel.kioskPin == null) {
                    defaultImage = kioskPinModel.resId;
                    isDefaultImageVisible = true;
                } else {
                    logoImage = kioskPinModel.kioskPin.getImage();
                }
                isIconVisible = false;
                iconId = 0;
                if (objSelected instanceof KioskPinModel && ((KioskPinModel) objSelected).id == kioskPinModel.id) {
                    singleText = true;
                }
            } else if (item instanceof DBProductModel) {
                final DBProductModel productModel = (DBProductModel) item;
                if (productModel.hasLogo()) {
                    logoImage = productModel.logo();
                }
                title = productModel.title;
                isIconVisible = false;
                iconId = 0;
                if (objSelected instanceof DBProductModel && ((DBProductModel) objSelected).id == productModel.id) {
                    singleText = true;
                }
            } else if (item instanceof DBCategoryModel) {
                final DBCategoryModel categoryModel = (DBCategoryModel) item;
                if (categoryModel.hasLogo()) {
                    logoImage = categoryModel.logo();
                }
                title = categoryModel.getTitle(catalog);
                isIconVisible = false;
                iconId = 0;
                if (objSelected instanceof DBCategoryModel && ((DBCategoryModel) objSelected).id == categoryModel.id) {
                    singleText = true;
                }
            } else if (item instanceof DBMapModel) {
                final DBMapModel mapModel = (DBMapModel) item;
                if (mapModel.hasMapLogo()) {
                    logoImage = mapModel.mapLogo();
                }
                title = mapModel.getTitle();
                // Maps are the only type that sets an icon, and showIcon is called only for the
                // selected row, so unselected maps show none.
                isIconVisible = true;
                iconId = R.drawable.circle_select;
                if (objSelected instanceof DBMapModel && ((DBMapModel) objSelected).id == mapModel.id) {
                    singleText = true;
                }
            } else if (item instanceof DBMapFacilityPointModel) {
                final DBMapFacilityPointModel facilityPointModel = (DBMapFacilityPointModel) item;
                DBImageModel _logoImage = null;
                // With a Callback, the facility logo comes from getFacilityLogo(map_facility_id);
                // a null result, or no Callback at all, leaves the catalog logo when the catalog
                // has one.
                if (onItemClickListener instanceof Callback) {
                    _logoImage = ((Callback) onItemClickListener).getFacilityLogo(facilityPointModel.map_facility_id);
                    virtuboxImageSize = null;
                }
                if (_logoImage != null) {
                    logoImage = _logoImage;
                } else if (catalog.hasLogo()) {
                    logoImage = catalog.logo();
                }
                title = facilityPointModel.title;
                if (objSelected instanceof DBMapFacilityPointModel) {
                    if (((DBMapFacilityPointModel) objSelected).id == facilityPointModel.id) {
                        singleText = true;
                    }
                }
            }
        }

        // Selected rows pass colorBg then textColor as configView's two colours; others pass
        // transparent then colorBg, so selection moves colorBg from the second colour slot to the
        // first.
        if (singleText) {
            tagViewHolder.logoTitle.configView(context, isDefaultImageVisible, defaultImage, logoImage, virtuboxImageSize, title, _colorTitle, _textColor);
            if (isIconVisible) {
                tagViewHolder.logoTitle.showIcon(iconId, _textColor);
            }
        } else {
            tagViewHolder.logoTitle.configView(context, isDefaultImageVisible, defaultImage, logoImage, virtuboxImageSize, title, ContextCompat.getColor(context, android.R.color.transparent), _colorTitle);
        }

        // The listener runs first. Then the tapped item becomes objSelected and
        // notifyDataSetChanged rebinds every row, so the old highlight clears and the new one
        // appears.
        tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
                objSelected = item;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        LogoTitle logoTitle;

        public TagViewHolder(View itemView) {
            super(itemView);
            // Each holder creates its own LogoTitle and resolves its views once from the inflated
            // row, so binding only reconfigures them.
            logoTitle = new LogoTitle();
            logoTitle.findView(itemView);
        }
    }
}
