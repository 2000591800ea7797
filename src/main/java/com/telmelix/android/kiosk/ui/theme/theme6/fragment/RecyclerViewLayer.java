/*
 * Drives a horizontal strip of tag items in a RecyclerView that has a gradient edge indicator on
 * each side. findView must run first, because it binds the list and both indicator views that
 * every other method reads. configView then colors the indicators and either refreshes the
 * attached TagItemAdapter or installs a new one. Theme colors reach the adapter from two places:
 * applyThemeColor recolors whatever adapter is already attached, and setAdapter sets them again
 * when it updates or creates one.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.theme.theme6.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

class RecyclerViewLayer {
    private RecyclerView rv;
    private View vRvIndicatorLeft;
    private View vRvIndicatorRight;

    void findView(View rootView) {
        rv = rootView.findViewById(R.id.recycler_view);
        vRvIndicatorLeft = rootView.findViewById(R.id.rv_indicator_left);
        vRvIndicatorRight = rootView.findViewById(R.id.rv_indicator_right);

        int space4 = Math.round(rootView.getResources().getDimension(R.dimen.space_4));
        ViewUtils.applyPadding(rv, new BoxSpace(space4));
    }

    /**
     * Coloring runs before the adapter step. On the first call no adapter exists yet, so only the
     * indicators are painted. On later calls the existing adapter receives the colors twice, once
     * here and once in setAdapter.
     */
    void configView(Context mContext, DBCatalogModel catalog, ArrayList<Object> list, int selectedPos, int screenColor, int themeBGColor, int themeTextColor) {
        applyThemeColor(screenColor, themeBGColor, themeTextColor);
        setAdapter(mContext, catalog, list, selectedPos, screenColor, themeBGColor, themeTextColor);
    }

    /**
     * An attached TagItemAdapter is reused, so the layout manager stays in place; only its colors,
     * data and selection are replaced before one full refresh. Any other adapter, or none, is
     * replaced by a fresh one on a new non-reversed horizontal LinearLayoutManager. Both paths
     * return the adapter that is now attached.
     */
    TagItemAdapter setAdapter(Context mContext, DBCatalogModel catalog, ArrayList<Object> list, int selectedPos, int screenColor, int themeBGColor, int themeTextColor) {
        RecyclerView.Adapter adapter = rv.getAdapter();

        if (adapter != null && adapter instanceof TagItemAdapter) {
            TagItemAdapter tagItemAdapter = (TagItemAdapter) adapter;
            tagItemAdapter.setThemeColor(screenColor, themeBGColor, themeTextColor);
            tagItemAdapter.set(mContext, catalog, list);
            tagItemAdapter.setSelectedItemPos(selectedPos);
            tagItemAdapter.notifyDataSetChanged();

            return tagItemAdapter;
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
            rv.setLayoutManager(llm);

            TagItemAdapter tagItemAdapter = new TagItemAdapter(mContext, catalog, list, selectedPos);
            tagItemAdapter.setThemeColor(screenColor, themeBGColor, themeTextColor);
            rv.setAdapter(tagItemAdapter);

            return tagItemAdapter;
        }
    }

    /**
     * Returns null in two cases: before findView has bound the list, and when the attached adapter
     * is missing or of another type. Callers must check for null.
     */
    TagItemAdapter getAdapter() {
        if (rv == null)
            return null;

        RecyclerView.Adapter adapter = rv.getAdapter();

        if (adapter != null && adapter instanceof TagItemAdapter)
            return (TagItemAdapter) adapter;

        return null;
    }

    /**
     * The gradients keep only the RGB of themeTextColor and force its alpha to 0 at the start and
     * 255 at the end. For example, 0x80336699 gives a start of 0x00336699 and an end of
     * 0xFF336699. The left indicator uses RIGHT_LEFT and the right one uses LEFT_RIGHT, so each is
     * opaque at its outer edge and fades to transparent toward the list.
     */
    public void applyThemeColor(int screenColor, int themeBGColor, int themeTextColor) {
        int startColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
        int endColor = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));

        try {
            startColor = Color.argb(0, Color.red(themeTextColor), Color.green(themeTextColor), Color.blue(themeTextColor));
            endColor = Color.argb(255, Color.red(themeTextColor), Color.green(themeTextColor), Color.blue(themeTextColor));
        } catch (Exception e) {
            // no need to handle, default color is used.
        }

        ViewUtils.setGradient(vRvIndicatorLeft, GradientDrawable.Orientation.RIGHT_LEFT, startColor, endColor);
        ViewUtils.setGradient(vRvIndicatorRight, GradientDrawable.Orientation.LEFT_RIGHT, startColor, endColor);

        TagItemAdapter adapter = getAdapter();

        if (adapter != null) {
            adapter.setThemeColor(screenColor, themeBGColor, themeTextColor);
            adapter.notifyDataSetChanged();
        }
    }
}
