/*
 * Shows a card marking where the kiosk stands, titled with the localized txt_you_are_here string.
 * The card shows the kiosk map pin icon for the catalog, or the catalog logo when the pin has no
 * image. The pin is loaded together with the catalog in loadFromStorage. configView fills the
 * LogoTitle header after the base class has found the views.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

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
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;

public class KioskPinDialog extends BaseDialogFragment{

    public static KioskPinDialog newInstance(int catalogId) {

        Bundle args = new Bundle();

        args.putInt(CATALOG_ID, catalogId);

        KioskPinDialog fragment = new KioskPinDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This may be null or may lack an image, and either case falls back to the catalog logo.
     */
    private DBAssetImage kioskMapPin;

    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is created in onCreate so that findView, which runs later from onViewCreated, can
        // bind it.
        logoTitle = new LogoTitle();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme9_dialog_kiosk_pin;
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        // The lookup uses catalogId, so readArguments must run first, which the base onCreate
        // ensures.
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

        int theme_bg_color = getThemeBGColor();
        int theme_text_color = getThemeTextColor();
        int screen_color = getScreenColor();

        // Screen
        cv.setCardBackgroundColor(screen_color);

        // FrameLayout
        flParentLogoTitle.setBackgroundColor(theme_text_color);

        // Logo Title
        DBImageModel logo = null;
        if(catalog.hasLogo()){
            logo = catalog.logo();
        }
        // Prefer the kiosk pin icon; fall back to the catalog logo when it has no image
        if(kioskMapPin != null && kioskMapPin.hasImage()){
            logo = kioskMapPin.getImage();
        }
        // The colors are passed as theme text, then theme background, the same order
        // FacilityPointInfoDialog uses for its header.
        logoTitle.configView(mContext, logo, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), theme_text_color, theme_bg_color);
    }
}
