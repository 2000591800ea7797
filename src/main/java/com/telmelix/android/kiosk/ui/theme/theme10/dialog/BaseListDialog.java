/*
 * Base for the theme10 list dialogs. configView builds a TagItemAdapter over the subclass's
 * getList, highlights getSelected, and shows the rows in a vertical list with themed dividers.
 * Tapping a row passes the element to the host's ListDialogCallback, if the host implements it,
 * and then dismisses the dialog.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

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
import com.telmelix.android.kiosk.ui.theme.theme10.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

abstract class BaseListDialog extends BaseDialogFragment {

    private static final String CURRENT_MAP_ID = "current_map_id";

    private CardView cv;
    private RecyclerView rv;
    private ListDialogCallback callback;

    public BaseListDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The callback is kept only when the host context implements ListDialogCallback; otherwise
        // a tap just dismisses the dialog.
        if (context instanceof ListDialogCallback) {
            callback = (ListDialogCallback) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme10_dialog_list;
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

        int colorBg = getThemeBGColor();
        int colorText = getThemeTextColor();
        int colorScreen = getScreenColor();

        cv.setCardBackgroundColor(colorScreen);

        // The guard stops a second adapter or divider being added if configView runs again on the
        // same RecyclerView.
        if (rv.getAdapter() == null) {
            TagItemAdapter adapter = new TagItemAdapter(mContext, catalog, getSelected(), getList(), colorBg, colorText, colorScreen);
            // Horizontal scrolling is turned off, so the list scrolls only vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, layoutManager.getOrientation());
            // Dividers are white on a dark screen colour and gray on a light one.
            int color = ViewUtils.isDarkTheme(colorScreen) ? Color.WHITE : Color.GRAY;
            dividerItemDecoration.setDrawable(new ColorDrawable(color));

            rv.addItemDecoration(dividerItemDecoration);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);

            // The adapter also updates its own selection on a tap, but the dialog is dismissed
            // straight away, so the new highlight is not seen.
            adapter.setOnItemClickListener(new TagItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object model, int position) {
                    if (callback != null) {
                        callback.onDialogListItemSelect(model);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Keeps the base behaviour of dismissing the dialog when the root view is tapped.
     */
    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Read once, when the adapter is created in configView, so subclasses must have filled the
     * list in loadFromStorage.
     */
    protected abstract ArrayList<Object> getList();

    /**
     * Null highlights no row.
     */
    protected Object getSelected() {
        return null;
    }
}
