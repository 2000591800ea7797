/*
 * Shows a you-are-here card for the kiosk's own position, themed with the catalog colours. It
 * needs only the catalog id and loads the catalog's kiosk map pin icon alongside the catalog. It
 * keeps the base validity check, so it is set up whenever the catalog exists.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;

public class KioskPinDialogView extends BaseDialogView {

    /**
     * Only the catalog id is needed; it also keys the pin icon lookup.
     */
    public static Bundle getArguments(int catalogId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATALOG_ID, catalogId);
        return bundle;
    }

    public static KioskPinDialogView newInstance() {
        return new KioskPinDialogView();
    }


    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;

    /**
     * Pin icon for the catalog; it may be null or have no image.
     */
    private DBAssetImage kioskMapPin;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Created before findView binds it in onViewCreated.
        logoTitle = new LogoTitle();
    }

    @Override
    public int getLayoutResId() {
        if (kioskTheme != null) {
            switch (KioskTheme.getByCode(kioskTheme.getThemeCode())) {
                case FULL_VIEW_HORIZONTAL:
                default:
                    break;
            }
        }

        if (isVerticalTheme()) {
            return R.layout.theme9_dialog_kiosk_pin;
        }
        return R.layout.theme10_dialog_kiosk_pin;
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        cv = view.findViewById(R.id.card_view);
        flParentLogoTitle = view.findViewById(R.id.layout_parent_logo_title);
        logoTitle.findView(view.findViewById(R.id.layout_logo_title));
    }

    @Override
    protected void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int txtColor = getThemeTextColor();
        int screenColor = getScreenColor();

        cv.setCardBackgroundColor(screenColor);
        // Uses the text colour as the header background, matching how LogoTitle is coloured below.
        flParentLogoTitle.setBackgroundColor(txtColor);

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        // Image priority: the pin icon's image when it has one, otherwise the catalog logo,
        // otherwise null.
        if (kioskMapPin != null && kioskMapPin.hasImage()) {
            logo = kioskMapPin.getImage();
        }

        // The title is the localized you-are-here string rather than any catalog text.
        logoTitle.configView(mContext, logo, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), txtColor, bgColor);
    }

}
