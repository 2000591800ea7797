/*
 * Shows a themed, vertically scrolling list inside a card, filled by a TagItemAdapter with the
 * items from getList and the highlight from getSelected. A tapped item is passed to the host when
 * it implements ListDialogCallback, and the dialog then closes. Subclasses supply only the data,
 * through those two methods.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.ui.theme.theme9.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

abstract class BaseListDialog extends BaseDialogFragment{

    private static final String CURRENT_MAP_ID = "current_map_id";

    /**
     * This stays null when the host context does not implement ListDialogCallback, and a tap then
     * only dismisses the dialog.
     */
    private ListDialogCallback callback;

    private CardView cv;
    private RecyclerView rv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof ListDialogCallback){
            callback = (ListDialogCallback) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme9_dialog_list;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        cv = view.findViewById(R.id.card_view);
        rv = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void configView() {
        super.configView();

        int theme_bg_color = getThemeBGColor();
        int theme_text_color = getThemeTextColor();
        int screen_color = getScreenColor();

        // Screen
        cv.setCardBackgroundColor(screen_color);

        // List
        if(rv.getAdapter() == null) {
            // Data
            TagItemAdapter tagItemAdapter = new TagItemAdapter(
                    mContext,
                    catalog,
                    getSelected(),
                    getList(),
                    theme_bg_color,
                    theme_text_color,
                    screen_color
            );
            // Layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){
                // The list scrolls only vertically.
                @Override
                public boolean canScrollHorizontally(){
                    return false;
                }

                @Override
                public boolean canScrollVertically(){
                    return true;
                }
            };

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, linearLayoutManager.getOrientation());
            // The divider color follows the card color: white on a dark screen color, gray
            // otherwise.
            int line_color = (ViewUtils.isDarkTheme(screen_color)) ? Color.WHITE : Color.GRAY;
            dividerItemDecoration.setDrawable(new ColorDrawable(line_color));
            rv.addItemDecoration(dividerItemDecoration);
            // Config
            rv.setLayoutManager(linearLayoutManager);
            // All of this runs only while the RecyclerView has no adapter, so the divider, layout
            // manager and adapter are attached once; without that check each configView call would
            // add another divider decoration.
            rv.setAdapter(tagItemAdapter);

            // This fires before the adapter records the new selection, so the host gets the item
            // and the dialog closes right after.
            tagItemAdapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj, int position) {
                    if(callback != null)
                        callback.onDialogListItemSelect(obj);
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    protected abstract ArrayList<Object> getList();
    /**
     * Returning null highlights no row.
     */
    protected Object getSelected() {
        return null;
    }
}
