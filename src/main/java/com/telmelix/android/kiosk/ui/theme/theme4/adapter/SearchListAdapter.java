/*
 * Renders search results as list rows. Each product row shows its title with the query highlighted
 * and, when the title shows no highlight, a description snippet cut around the query. The caller
 * supplies theme colors and the selected model, and getView swaps background and text colors for
 * the row whose product id matches the selection. Items that are not products render with empty
 * text and no description.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ExpandableGridModel> list;
    private final LayoutInflater inflater;
    private DBCatalogModel catalog;

    private int themeBgColor;
    private int themeTextColor;

    private ExpandableGridModel selectedModel;

    private String query;

    /**
     * Until this is called both colors are 0, which Android treats as transparent, so rows would
     * draw invisibly.
     */
    public void setThemeColor(int bg, int text, int screenColor) {
        this.themeBgColor = bg;
        this.themeTextColor = text;
    }

    public SearchListAdapter(Context context, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list, String query) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
        this.query = query;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExpandableGridModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise inflates a new row without
        // attaching it, so the list attaches it itself.
        View view = (customView != null) ? customView : inflater.inflate(R.layout.theme2_content2_item, parent, false);
        ExpandableGridModel item = getItem(position);

        int bgColor = this.themeBgColor;
        int textColor = this.themeTextColor;

        String title = "";
        String description = "";
        // This local shadows the field and stays empty for non-product items, so they get no
        // highlight and their description stays hidden.
        String query = "";
        boolean isSelected = false;

        if (item instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) item;

            title = product.title;
            description = product.item_description;
            query = this.query;

            if (selectedModel != null) {
                if (selectedModel instanceof DBProductModel) {
                    DBProductModel selectedProduct = (DBProductModel) selectedModel;
                    // Selection is matched by product id rather than object identity, so a
                    // reloaded copy of the selected product still renders as selected.
                    if (selectedProduct.id == product.id) {
                        isSelected = true;
                    }
                }
            }
        }

        // The selected row uses inverted theme colors
        if (isSelected) {
            bgColor = this.themeTextColor;
            textColor = this.themeBgColor;
        }

        view.setBackgroundColor(bgColor);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setTextColor(textColor);
        // The returned flag decides below whether the title alone showed the match or the
        // description snippet is needed.
        boolean isHighlighted = ViewUtils.setHighLightText(tvTitle, title, query, textColor, bgColor, !isSelected);

        TextView tvDesc = view.findViewById(R.id.description);

        // The description appears only when there is a query and the title showed no highlight,
        // for example when the query matches only the item description.
        if (!TextUtils.isEmpty(query) && !isHighlighted) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setTextColor(textColor);
            description = ViewUtils.getTextRange(description, query, 25);
            ViewUtils.setHighLightText(tvDesc, description, query, textColor, bgColor, !isSelected);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // The arrow is tinted to the row color but always hidden in this list.
        ImageView ivArrow = view.findViewById(R.id.iv_arrow);
        ivArrow.setColorFilter(textColor);
        ivArrow.setVisibility(View.GONE);
        // Each branch sets visibility and typeface explicitly, because a recycled row keeps the
        // state of the row it last showed.
        View viewSelected = view.findViewById(R.id.view_selected);
        if (isSelected) {
            viewSelected.setVisibility(View.VISIBLE);
            viewSelected.setBackgroundColor(textColor);
            tvTitle.setTypeface(null, Typeface.BOLD);
        } else {
            viewSelected.setVisibility(View.GONE);
            tvTitle.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

    /**
     * Repaints nothing itself; the caller must call notifyDataSetChanged for rows to pick up the
     * new selection.
     */
    public void setSelectedModel(ExpandableGridModel model) {
        this.selectedModel = model;
    }
}
