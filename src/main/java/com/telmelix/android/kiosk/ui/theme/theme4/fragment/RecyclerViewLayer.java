/*
 * Manages a horizontal RecyclerView of tag items and the two edge views that fade its left and
 * right ends into the screen colour. findView must run first, because every other method reads the
 * views it stores. configView applies the colours and then installs or refreshes a TagItemAdapter.
 * An adapter already attached is reused, so the list keeps its existing layout manager on later
 * calls.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.ui.theme.theme4.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

class RecyclerViewLayer {
    private RecyclerView rv;
    private View vRvIndicatorLeft;
    private View vRvIndicatorRight;

    void findView(View view) {
        rv = view.findViewById(R.id.recycler_view);
        vRvIndicatorLeft = view.findViewById(R.id.rv_indicator_left);
        vRvIndicatorRight = view.findViewById(R.id.rv_indicator_right);
    }

    void configView(Context mContext,
                           DBCatalogModel catalog,
                           ArrayList<Object> list,
                           int selectedPos,
                           int themeBG, int themeText, final int screenColor) {

        applyThemeColor(themeBG, themeText, screenColor);
        setAdapter(mContext, catalog, list, selectedPos, themeBG, themeText, screenColor);
    }

    /**
     * Returns the adapter now attached, either the reused one or a newly created one.
     */
    TagItemAdapter setAdapter(Context mContext,
                              DBCatalogModel catalog,
                              ArrayList<Object> list,
                              int selectedPos,
                              int themeBG, int themeText, final int screenColor) {

        TagItemAdapter adapter = null;

        RecyclerView.Adapter rvAdapter = rv.getAdapter();
        // The reuse path swaps in the new data, selection and colours but leaves the layout
        // manager and the adapter instance unchanged.
        if (rvAdapter != null && rvAdapter instanceof TagItemAdapter) {
            //reuse the existing adapter
            adapter = (TagItemAdapter) rvAdapter;
            adapter.setThemeColor(themeBG, themeText, screenColor);
            adapter.set(mContext, catalog, list);
            adapter.setSelectedItemPos(selectedPos);
            adapter.notifyDataSetChanged();
        } else {
            // Only the first install sets a horizontal, non-reversed layout manager.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rv.setLayoutManager(linearLayoutManager);

            adapter = new TagItemAdapter(mContext, catalog, list, selectedPos);
            adapter.setThemeColor(themeBG, themeText, screenColor);
            rv.setAdapter(adapter);
        }

        return adapter;
    }

    /**
     * Returns null when no adapter is attached or when the attached one is not a TagItemAdapter.
     */
    TagItemAdapter getAdapter() {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter instanceof TagItemAdapter) {
            return (TagItemAdapter) adapter;
        }

        return null;
    }

    public void applyThemeColor(int themeBG, int themeText, int screenColor) {
        // These are fully transparent and fully opaque white, the fallback if building from
        // screenColor throws.
        int bgColorStart = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        int bgColorEnd = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));

        try {
            // Only the RGB of screenColor is kept and the alpha is forced. For example, 0x80336699
            // gives a start of 0x00336699 and an end of 0xFF336699.
            bgColorStart = Color.argb(0, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
            bgColorEnd = Color.argb(255, Color.red(screenColor), Color.green(screenColor), Color.blue(screenColor));
        } catch (Exception e) {
            //don't need to handle exception
        }

        // RIGHT_LEFT puts the transparent start on the right, so the left indicator is opaque at
        // the outer left edge and fades toward the list.
        ViewUtils.setGradient(vRvIndicatorLeft,
                GradientDrawable.Orientation.RIGHT_LEFT,
                bgColorStart, bgColorEnd);

        // The right indicator mirrors the left one: transparent at its left, opaque at the outer
        // right edge.
        ViewUtils.setGradient(vRvIndicatorRight,
                GradientDrawable.Orientation.LEFT_RIGHT,
                bgColorStart, bgColorEnd);

        // When called from configView before any adapter exists this does nothing, and setAdapter
        // applies the colours right after.
        TagItemAdapter adapter = getAdapter();
        if(adapter != null) {
            adapter.setThemeColor(themeBG, themeText, screenColor);
            adapter.notifyDataSetChanged();
        }
    }
}
