/*
 * Shows one facility point's title beside the catalog logo on a themed card, with an optional
 * "take me there" button. The catalog id and point id come from the arguments. loadFromStorage
 * also loads the map that contains the kiosk's configured map point. The dialog is valid only when
 * both the catalog and the point are found. The button appears only when the kiosk map exists, the
 * host implements TakeMeThereCallback and that callback accepts the point's map point id.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class FacilityPointInfoDialog extends BaseDialogFragment {

    private static final String FACILITY_POINT_ID = "facilityPointId";

    /**
     * The map that holds the kiosk's own point; it is used here only to decide whether the button
     * is shown.
     */
    private DBMapModel mapKiosk;
    private int facilityPointId;
    private DBMapFacilityPointModel facilityPoint;

    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;
    private TextView tvTakeMeThere;
    private TakeMeThereCallback takeMeThereCallback;

    public FacilityPointInfoDialog() {
    }

    /**
     * Build the dialog through this method so both ids reach readArguments through the arguments
     * bundle.
     */
    public static FacilityPointInfoDialog newInstance(int catalogId, int facilityPointId) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(FACILITY_POINT_ID, facilityPointId);

        FacilityPointInfoDialog fragment = new FacilityPointInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The navigation callback is the host activity, and only if it implements
        // TakeMeThereCallback.
        if (context instanceof TakeMeThereCallback) {
            takeMeThereCallback = (TakeMeThereCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before onViewCreated calls findView to bind it to the
        // layout.
        logoTitle = new LogoTitle();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme10_facility_point_info;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        super.readArguments(bundle);

        // A missing key gives 0, which normally finds no point and makes the dialog invalid.
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        // The kiosk's location comes from the stored setting, not from the arguments.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
    }

    @Override
    protected boolean isValidFragment() {
        return super.isValidFragment() && facilityPoint != null;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        cv = view.findViewById(R.id.card_view);
        flParentLogoTitle = view.findViewById(R.id.layout_parent_logo_title);
        logoTitle.findView(view.findViewById(R.id.layout_logo_title));
        tvTakeMeThere = view.findViewById(R.id.take_me_there);
    }

    @Override
    protected void configView() {
        super.configView();

        int colorBg = getThemeBGColor();
        int colorText = getThemeTextColor();
        int colorScreen = getScreenColor();

        cv.setCardBackgroundColor(colorScreen);
        // The parent frame is painted with the text colour, and LogoTitle gets the text and
        // background colours in that order.
        flParentLogoTitle.setBackgroundColor(colorText);

        DBImageModel image = catalog.hasLogo() ? catalog.logo() : null;
        logoTitle.configView(mContext, image, facilityPoint.title, colorText, colorBg);

        // For example, if the host implements the callback but no map holds the kiosk point,
        // mapKiosk is null and the button is hidden.
        final boolean takeMeThereVisible = mapKiosk != null && takeMeThereCallback != null
                && takeMeThereCallback.showTakeMeThere(facilityPoint.map_point_id);
        if (takeMeThereVisible) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), colorBg, colorText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeMeThereCallback != null) {
                        // Passes the point's id and a one-element array holding its map point id.
                        takeMeThereCallback.showNavigation(0, 0, facilityPoint.id, new int[]{facilityPoint.map_point_id});
                    }
                }
            });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }
}
