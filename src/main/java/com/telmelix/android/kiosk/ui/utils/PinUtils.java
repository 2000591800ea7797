/*
 * Adds a tinted pin marker view to a RelativeLayout and places it so that its bottom centre sits
 * at the given point. The view id guards against duplicates, because an existing view with that id
 * is returned unchanged. The margins are applied once ViewUtils.getViewSize reports the layout's
 * size.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

public class PinUtils {

    public enum Direction{
        TOP,
        LEFT,
        RIGHT,
        BOTTOM
    }

    //Pin Width & Height 40/40

    public static View addPin(final BaseActivity activity, final RelativeLayout layout,
                              int id, Direction direction, DBImageModel dbImageModel, String buttonName, final int posX, final int posY, int pinColor){

        // A view already using this id is returned as is, so repeated calls don't stack pins, and
        // the new position and color are not applied.
        View view = layout.findViewById(id);
        if(view != null){
            return view;
        }

        view = new View(activity);
        view.setId(id);

        int pinWidth = 40;
        int pinHeight = 40;

        final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_pin));

        activity.setColorFilterOnDrawable(drawable, pinColor);

        view.setBackground(drawable);

        // The 40 by 40 pin size is converted from dp to pixels before it is used as layout
        // params.
        final int pinWidthPX = (int) ViewUtils.getDpToPx(activity, (float) pinWidth);
        final int pinHeightPX = (int) ViewUtils.getDpToPx(activity, (float) pinHeight);

        layout.addView(view, new RelativeLayout.LayoutParams(pinWidthPX, pinHeightPX));

        final View finalView = view;
        ViewUtils.getViewSize(layout, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finalView.getLayoutParams();
                // The margins put the pin's horizontal centre and bottom edge at (posX, posY). For
                // example, 40dp at density 2 is 80px, so posX 300 and posY 500 give a left margin
                // of 260 and a top margin of 420.
                layoutParams.setMargins(posX - pinWidthPX/2, posY - pinHeightPX, 0, 0);

                finalView.setLayoutParams(layoutParams);
            }
        });
        return view;
    }
}
