/*
 * Shows the objects from getList in a vertically scrolling RecyclerView inside a card, themed with
 * the catalog's colours. Tapping an item passes it to the callback and dismisses the dialog.
 * Subclasses must fill the list during loading, because configView hands it to the adapter. They
 * may also supply a selected item and facility logos, which the adapter asks for through its
 * callback.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

abstract class BaseListDialogView extends BaseDialogView {

    /**
     * May be null; an item tap then only dismisses.
     */
    private ListDialogCallback callback;

    private CardView cv;
    private RecyclerView rv;

    public BaseListDialogView(ListDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutResId() {
        // Every case falls through to break, so the layout depends only on isVerticalTheme.
        if (kioskTheme != null) {
            switch (KioskTheme.getByCode(kioskTheme.getThemeCode())) {
                case FULL_VIEW_HORIZONTAL:
                default:
                    break;
            }
        }

        if (isVerticalTheme()) {
            return R.layout.theme9_dialog_list;
        }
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

        int bgColor = getThemeBGColor();
        int txtColor = getThemeTextColor();
        int screenColor = getScreenColor();

        cv.setCardBackgroundColor(screenColor);

        // Builds the adapter, divider and layout manager only once per RecyclerView, so a repeated
        // configView does not stack a second divider decoration.
        if (rv.getAdapter() == null) {
            final TagItemAdapter adapter = new TagItemAdapter(
                    mContext, catalog,
                    kioskTheme, getSelected(),
                    getList(),
                    bgColor, txtColor, screenColor
            );

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext)
            {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            DividerItemDecoration itemDecoration = new DividerItemDecoration(
                    mContext,
                    layoutManager.getOrientation()
            );

            // The divider contrasts with the card: white when the screen colour counts as dark,
            // gray otherwise.
            int dividerColor = ViewUtils.isDarkTheme(screenColor)? Color.WHITE : Color.GRAY;
            itemDecoration.setDrawable(new ColorDrawable(dividerColor));
            rv.addItemDecoration(itemDecoration);

            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);

            adapter.setOnItemClickListener(new TagItemAdapter.Callback() {
                @Override
                public void onItemClick(Object t, int position) {
                    // Reports the tapped object first, then dismisses even when no callback is
                    // set.
                    if (callback != null) {
                        callback.onDialogListItemSelect(t);
                    }

                    dismiss();
                }

                @Override
                public DBImageModel getFacilityLogo(int facilityId) {
                    // Delegates to the overridable outer method, so subclasses decide the logo for
                    // each facility id.
                    return BaseListDialogView.this.getFacilityLogo(facilityId);
                }
            });
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Default: no logo for any facility.
     */
    protected DBImageModel getFacilityLogo(int facilityId) {
        return null;
    }

    /**
     * Read once in configView when the adapter is built, so it must be complete before the view is
     * created.
     */
    protected abstract ArrayList<Object> getList();

    /**
     * Default null is passed to the adapter as the current selection.
     */
    protected Object getSelected() {
        return null;
    }

}
