/*
 * Manages a horizontal strip of tag items in a RecyclerView, together with two edge indicator
 * views drawn as gradients in the theme color. findView binds the views and must run before the
 * other methods; configView then applies the colors and installs or refreshes the TagItemAdapter.
 * setAdapter reuses an existing TagItemAdapter by updating its data, colors and selection, and
 * only builds a new layout manager and adapter when none is attached.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.theme.theme5.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

class RecyclerViewLayer {

    private RecyclerView rv;
    private View vRvIndicatorLeft;
    private View vRvIndicatorRight;

    RecyclerViewLayer() {

    }

    void findView(View rootView) {
        this.rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.vRvIndicatorLeft = rootView.findViewById(R.id.rv_indicator_left);
        this.vRvIndicatorRight = rootView.findViewById(R.id.rv_indicator_right);

        int spacing = Math.round(rootView.getResources().getDimension(R.dimen.space_4));

        BoxSpace boxSpace = new BoxSpace(spacing);
        ViewUtils.applyPadding(rv, boxSpace);
    }

    /**
     * applyThemeColor runs before setAdapter, so on the first call there is no adapter to recolor
     * and the colors reach the new adapter through setAdapter instead.
     */
    void configView(Context mContext, DBCatalogModel model, ArrayList<Object> items, int selectedItemPosition, int themeBGColor, int themeSelectedBgColor, int themeSelectedTextColor) {
        applyThemeColor(themeBGColor, themeSelectedBgColor, themeSelectedTextColor);

        this.setAdapter(mContext, model, items, selectedItemPosition, themeBGColor, themeSelectedBgColor, themeSelectedTextColor);

        // Scrolling back to the start happens only when the list already has laid-out child views.
        int count = rv.getChildCount();
        if (count > 0) {
            rv.scrollToPosition(0);
        }
    }

    TagItemAdapter setAdapter(Context mContext, DBCatalogModel model, ArrayList<Object> items, int selectedItemPosition, int themeBGColor, int themeSelectedBgColor, int themeSelectedTextColor) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // An existing TagItemAdapter is refreshed in place, so the list keeps its layout manager
        // and adapter instance between calls.
        if (adapter != null && adapter instanceof TagItemAdapter) {
            TagItemAdapter tagItemAdapter = (TagItemAdapter) adapter;
            tagItemAdapter.setThemeColor(themeBGColor, themeSelectedBgColor, themeSelectedTextColor);
            tagItemAdapter.set(mContext, model, items);
            tagItemAdapter.setSelectedItemPos(selectedItemPosition);
            tagItemAdapter.notifyDataSetChanged();
            return tagItemAdapter;
        }

        // A horizontal, non-reversed layout manager is set only when a new adapter is created.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        TagItemAdapter tagItemAdapter = new TagItemAdapter(mContext, model, items, selectedItemPosition);

        tagItemAdapter.setThemeColor(themeBGColor, themeSelectedBgColor, themeSelectedTextColor);

        rv.setAdapter(tagItemAdapter);
        return tagItemAdapter;
    }

    TagItemAdapter getAdapter() {
        // Returns null before findView has run or when a different adapter type is attached.
        if (rv == null) {
            return null;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter instanceof TagItemAdapter) {
            return (TagItemAdapter) adapter;
        }
        return null;
    }

    public void applyThemeColor(int bgColor, int textColor, int unSelectedBgColor) {

        // Both gradient ends default to white, one fully transparent and one fully opaque.
        int color1 = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        int color2 = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        try {
            // The gradient uses the RGB of the third argument with alpha forced to 0 and 255, so
            // 0x80336699 gives 0x00336699 and 0xFF336699.
            color1 = Color.argb(0, Color.red(unSelectedBgColor), Color.green(unSelectedBgColor), Color.blue(unSelectedBgColor));
            color2 = Color.argb(255, Color.red(unSelectedBgColor), Color.green(unSelectedBgColor), Color.blue(unSelectedBgColor));
        } catch (Exception e) {

        }

        // The two indicators get mirrored orientations so each edge fades in the opposite
        // direction.
        ViewUtils.setGradient(vRvIndicatorLeft, GradientDrawable.Orientation.RIGHT_LEFT
                , color1, color2);

        ViewUtils.setGradient(vRvIndicatorRight, GradientDrawable.Orientation.LEFT_RIGHT,
                color1, color2);

        TagItemAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setThemeColor(bgColor, textColor, unSelectedBgColor);
            adapter.notifyDataSetChanged();
        }
    }
}
