/*
 * Binds a strip of banner items to one shared cell layout, colored from a single screen color. An
 * item may be a text model, an image, a product, a category or any other object. Non-text items
 * show a logo that falls back to the catalog logo, plus a title. Every adapter that is created
 * registers itself in a static list, so a click in any of them clears the selection in all of them
 * before the clicked adapter records its own position. The selected product or category cell takes
 * the callback's theme color on its selector view, and without setCallback clicks have no effect.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskFlashBannerTextModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class KioskFlashBannerItemAdapter extends RecyclerView.Adapter {
    /**
     * Computed once from the screen color: white when ViewUtils.isDarkTheme says the color is
     * dark, black otherwise.
     */
    private final int textColor;
    private int selectedPos;
    private Context mContext;
    private DBCatalogModel catalog;
    private ArrayList<?> list;
    private int screenColor;
    private boolean isVertical;
    private Callback callback;

    private final LayoutInflater inflater;
    /**
     * -1 means nothing is selected, so no bound position can match it.
     */
    private static final int DEF_SELECTED_POS = -1;
    /**
     * Shared by every instance so that updateListAdapter can reset the selection across all banner
     * strips; entries stay here until clearListAdapters is called.
     */
    private static final ArrayList<KioskFlashBannerItemAdapter> listAdapter = new ArrayList<>();

    public KioskFlashBannerItemAdapter(Context context, DBCatalogModel catalog, int screenColor, ArrayList<?> list, boolean vertical) {
        this.selectedPos = DEF_SELECTED_POS;
        this.mContext = context;
        this.catalog = catalog;
        this.screenColor = screenColor;
        this.list = list;
        this.isVertical = vertical;
        inflater = LayoutInflater.from(context);

        textColor = ContextCompat.getColor(mContext, ViewUtils.isDarkTheme(this.screenColor) ? R.color.vp_white : R.color.vp_black);

        // Registering here is what lets a click in another adapter clear this one's highlight.
        listAdapter.add(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(isVertical ? R.layout.layout_kiosk_flash_banner_item_vertical :R.layout.layout_kiosk_flash_banner_item, parent, false);
        return new KioskFlashBannerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KioskFlashBannerItemViewHolder) {
            KioskFlashBannerItemViewHolder h = (KioskFlashBannerItemViewHolder) holder;
            // Captured for this bind, so the click reports the item and position as they were when
            // the cell was bound.
            Object item = list.get(position);
            final DBImageModel[] logo = {null};
            String name = "";
            boolean isThrough = true;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        updateListAdapter();
                        selectedPos = position;
                        callback.onClick(item, position);
                    }
                }
            };
            // Colors, visibility and typeface are set on every bind because holders are recycled
            // between text and non-text items.
            h.itemView.setBackgroundColor(screenColor);
            h.llContent.setBackgroundColor(screenColor);
            h.tv.setTextColor(textColor);

            if (item instanceof KioskFlashBannerTextModel) {
                KioskFlashBannerTextModel textModel = (KioskFlashBannerTextModel) item;
                // Text items never show the selection color.
                h.vSelector.setBackgroundColor(screenColor);
                h.iv.setVisibility(View.GONE);
                ViewUtils.setText(h.tv, textModel.text);
                h.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(textModel.textSize));
                // Bold is built on the current typeface, while the normal case creates a plain one
                // so that a recycled bold cell does not stay bold.
                if (textModel.isBold)
                    h.tv.setTypeface(h.tv.getTypeface(), Typeface.BOLD);
                else
                    h.tv.setTypeface(Typeface.create(h.tv.getTypeface(), Typeface.NORMAL));
            } else {

                // The catalog logo is the default; a product or category with its own logo
                // replaces it, and an image item replaces it outright.
                if (catalog.hasLogo()) {
                    logo[0] = catalog.logo();
                }
                if (item instanceof DBImageModel) {
                    // An image item carries no title, and its selector always keeps the screen
                    // color even when its position is selected.
                    isThrough = false;
                    logo[0] = (DBImageModel) item;
                    name = "";
                } else if (item instanceof DBProductModel) {
                    DBProductModel model = (DBProductModel) item;
                    if (model.hasLogo())
                        logo[0] = model.logo();
                    name = model.title;
                } else if (item instanceof DBCategoryModel) {
                    DBCategoryModel model = (DBCategoryModel) item;
                    if (model.hasLogo())
                        logo[0] = model.logo();
                    // Category titles are resolved against the catalog, while product titles come
                    // straight from the model.
                    name = model.getTitle(catalog);
                }

                // Example: with selectedPos 2 and a callback set, the product at position 2 gets
                // callback.getThemeBgColor() on its selector, and positions 0, 1 and 3 get the
                // screen color.
                if (isThrough) {
                    if (selectedPos == position && callback != null)
                        h.vSelector.setBackgroundColor(callback.getThemeBgColor());
                    else
                        h.vSelector.setBackgroundColor(screenColor);
                } else {
                    h.vSelector.setBackgroundColor(screenColor);
                }
                // Shown again here because a recycled text cell may have left it GONE.
                h.iv.setVisibility(View.VISIBLE);
                ImageUtils.setImage(mContext, h.iv, logo[0], VirtuboxImageSize.ORIGINAL);
                ViewUtils.setText(h.tv, name);
                h.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.theme2_text_size));
                h.tv.setTypeface(Typeface.create(h.tv.getTypeface(), Typeface.NORMAL));
            }

            h.itemView.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Resets every registered adapter's selection and redraws it; with nothing registered it does
     * nothing.
     */
    public static void updateListAdapter() {
        for (KioskFlashBannerItemAdapter adapter : listAdapter) {
            adapter.selectedPos = KioskFlashBannerItemAdapter.DEF_SELECTED_POS;
            adapter.notifyDataSetChanged();
        }
    }

    public static void clearListAdapters() {
        listAdapter.clear();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Looks up the selector, content row, logo and title views once for each inflated cell.
     */
    private static class KioskFlashBannerItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView tv;
        private LinearLayout llContent;
        private View vSelector;

        public KioskFlashBannerItemViewHolder(View view) {
            super(view);

            vSelector = view.findViewById(R.id.selector);
            llContent = (LinearLayout) view.findViewById(R.id.layout_content);
            iv = (ImageView) view.findViewById(R.id.image_view);
            tv = (TextView) view.findViewById(R.id.text_view);
        }
    }

    /**
     * onClick receives the raw list item and its position; getThemeBgColor is read only while
     * binding the selected non-image cell.
     */
    public interface Callback {
        public void onClick(Object item, int position);

        public int getThemeBgColor();
    }
}
