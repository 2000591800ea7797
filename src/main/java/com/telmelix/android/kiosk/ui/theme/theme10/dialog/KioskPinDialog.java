/*
 * Shows a "You are here" card with the kiosk map pin image and a localized label on the theme
 * colours. The pin icon is loaded for the catalog id read from the arguments. When there is no pin
 * image, the card falls back to the catalog logo, and it shows no image when neither exists. Only
 * the catalog is required for the dialog to be valid.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;

public class KioskPinDialog extends BaseDialogFragment {

    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;
    /**
     * May be null; the dialog stays valid without it and uses the catalog logo instead.
     */
    private DBAssetImage kioskMapPin;

    public KioskPinDialog() {
    }

    /**
     * Only the catalog id is passed; the base class reads it before loadFromStorage runs.
     */
    public static KioskPinDialog newInstance(int catalogId) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);

        KioskPinDialog fragment = new KioskPinDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logoTitle = new LogoTitle();
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        // catalogId is already set because the base onCreate calls readArguments before
        // loadFromStorage.
        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme10_dialog_kiosk_pin;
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

        int colorBg = getThemeBGColor();
        int colorText = getThemeTextColor();
        int colorScreen = getScreenColor();

        cv.setCardBackgroundColor(colorScreen);
        flParentLogoTitle.setBackgroundColor(colorText);

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        // The pin image is used when it exists; otherwise the catalog logo is used, and if the
        // catalog has no logo either, image is null.
        DBImageModel image = kioskMapPin != null && kioskMapPin.hasImage() ? kioskMapPin.getImage() : logo;
        logoTitle.configView(mContext, image, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), colorText, colorBg);
    }
}
