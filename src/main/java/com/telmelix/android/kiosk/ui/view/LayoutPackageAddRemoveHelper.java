/*
 * Drives a cart control that shows either an add button or a minus, quantity and plus row.
 * findView looks up the children under the cart_add_edit_layout container and sets their text
 * sizing, margins and padding. It must run before configView, show or hide, because those use the
 * fields it fills. configView then colors the parts and, from the model's quantity, picks which
 * row is shown and which click listeners are attached.
 */
package com.telmelix.android.kiosk.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class LayoutPackageAddRemoveHelper {

    private RelativeLayout rlCartAddEdit;
    private LinearLayoutCompat llCartAdd;
    private ImageView ivCart;
    private TextView tvCartAdd;
    private LinearLayoutCompat llCartEdit;
    private TextView tvCartMinus;
    private TextView tvCartQuantity;
    private TextView tvCartPlus;

    /**
     * Each lookup is scoped to the container found before it, so the add and edit rows must be
     * nested inside that container.
     */
    public void findView(View view) {
        rlCartAddEdit = view.findViewById(R.id.cart_add_edit_layout);
        llCartAdd = rlCartAddEdit.findViewById(R.id.layout_cart_add);
        ivCart = llCartAdd.findViewById(R.id.cart);
        tvCartAdd = llCartAdd.findViewById(R.id.tv_cart_add);
        llCartEdit = rlCartAddEdit.findViewById(R.id.layout_cart_edit);
        tvCartMinus = llCartEdit.findViewById(R.id.tv_cart_minus);
        tvCartQuantity = llCartEdit.findViewById(R.id.tv_cart_quantity);
        tvCartPlus = llCartEdit.findViewById(R.id.tv_cart_plus);

        ViewUtils.setTextSizeTypeUniform(tvCartAdd);
        ViewUtils.setTextSizeTypeUniform(tvCartMinus);
        ViewUtils.setTextSizeTypeUniform(tvCartQuantity);
        ViewUtils.setTextSizeTypeUniform(tvCartPlus);

        // Spacing values come from dimension resources and are rounded to whole pixels for the
        // margin and padding calls.
        int space = Math.round(view.getResources().getDimension(R.dimen.space_2));
        int spaceHalf = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int spaceX2 = Math.round(view.getResources().getDimension(R.dimen.space_8));
        // Set margin and padding
        ViewUtils.applyMargin(llCartAdd, new BoxSpace(spaceX2, spaceHalf));
        ViewUtils.applyPadding(ivCart, new BoxSpace(spaceHalf));
        ViewUtils.applyMargin(llCartEdit, new BoxSpace(space, 0));
        ViewUtils.applyPadding(tvCartMinus, new BoxSpace(spaceX2));
        ViewUtils.applyPadding(tvCartQuantity, new BoxSpace(spaceX2));
        ViewUtils.applyPadding(tvCartPlus, new BoxSpace(spaceX2));
    }

    /**
     * When visible is false the whole control is hidden, but the colors and the add text are still
     * applied first.
     */
    public void configView(boolean visible, int color, int themeColor, DBCartModel model, View.OnClickListener plusClickListener, View.OnClickListener minusClickListener) {
        ivCart.setColorFilter(color);
        tvCartAdd.setTextColor(color);
        tvCartAdd.setText(LocalizeStringUtils.getString(tvCartAdd.getContext(), R.string.txt_add));
        tvCartMinus.setTextColor(color);
        tvCartQuantity.setTextColor(color);
        tvCartPlus.setTextColor(color);

        if (visible) {
            show();

            // A null model leaves the quantity text empty.
            String quantity = "";
            if (model != null) {
                quantity = String.valueOf(model.quantity);
            }

            ViewUtils.setText(tvCartQuantity, quantity);
            ViewUtils.setThemeColor(rlCartAddEdit, themeColor, color, 16, true, 2);

            // A quantity of zero or below counts the same as no cart entry: the add row is shown,
            // and a tap on the container is routed through AnimUtils.clickAnim to
            // plusClickListener, which is skipped when null.
            if (model == null || model.quantity < 1) {
                llCartEdit.setVisibility(View.GONE);
                llCartAdd.setVisibility(View.VISIBLE);
                AnimUtils.clickAnim(rlCartAddEdit, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, view -> {
                    if (plusClickListener != null) {
                        plusClickListener.onClick(view);
                    }
                });
            } else {
                llCartAdd.setVisibility(View.GONE);
                llCartEdit.setVisibility(View.VISIBLE);
                // The container's own listener is cleared so only the minus and plus buttons react
                // while the edit row is shown.
                rlCartAddEdit.setOnClickListener(null);
                ViewUtils.setThemeColor(tvCartQuantity, themeColor, color, 0, true, 2);

                tvCartMinus.setOnClickListener(minusClickListener);
                tvCartPlus.setOnClickListener(plusClickListener);
            }
        } else {
            hide();
        }
    }

    public void show() {
        rlCartAddEdit.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rlCartAddEdit.setVisibility(View.GONE);
    }
}
