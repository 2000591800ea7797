/*
 * Shows one facility point as a card with the catalog logo and the point's title, plus a
 * take-me-there button that asks the callback to start navigation. Arguments carry the catalog id
 * and the facility point id. Loading fetches the point and the map holding the kiosk's own point,
 * and the view is set up only when both the catalog and the point exist. The button appears only
 * when that kiosk map is found and the callback approves the point's map point.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class FacilityPointInfoDialogView extends BaseDialogView {

    private static final String FACILITY_POINT_ID = "facilityPointId";

    /**
     * Builds the bundle to pass to setArguments; keys missing from it read as 0.
     */
    public static Bundle getArguments(int catalogId, int facilityPointId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATALOG_ID, catalogId);
        bundle.putInt(FACILITY_POINT_ID, facilityPointId);
        return bundle;
    }

    private int facilityPointId;

    private DBMapFacilityPointModel facilityPoint;

    /**
     * Must be non-null whenever the point loads, because configView calls showTakeMeThere on it
     * directly.
     */
    private TakeMeThereCallback takeMeThereCallback;

    /**
     * Map containing the kiosk's configured point; null hides the take-me-there button.
     */
    private DBMapModel mapKiosk;

    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;
    private TextView tvTakeMeThere;

    public static FacilityPointInfoDialogView newInstance(TakeMeThereCallback takeMeThereCallback) {
        return new FacilityPointInfoDialogView(takeMeThereCallback);
    }

    public FacilityPointInfoDialogView(TakeMeThereCallback takeMeThereCallback) {
        this.takeMeThereCallback = takeMeThereCallback;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Created here so it exists before onViewCreated runs findView on it.
        logoTitle = new LogoTitle();
    }

    @Override
    public int getLayoutResId() {
        // All cases fall through to break, so only isVerticalTheme picks the layout.
        if (kioskTheme != null) {
            switch (KioskTheme.getByCode(kioskTheme.getThemeCode())) {
                case FULL_VIEW_HORIZONTAL:
                default:
                    break;
            }
        }

        if (isVerticalTheme()) {
            return R.layout.theme9_facility_point_info;
        }
        return R.layout.theme10_facility_point_info;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        // The kiosk's map point id comes from settings, not from the arguments.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
    }

    @Override
    protected boolean isValidDialogView() {
        // A point id with no stored record fails this check, so no setup hook runs.
        return super.isValidDialogView() && facilityPoint != null;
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

        int bgColor = getThemeBGColor();
        int txtColor = getThemeTextColor();
        int screenColor = getScreenColor();

        cv.setCardBackgroundColor(screenColor);
        // The header strip uses the text colour as its background, and LogoTitle receives the text
        // colour and then the background colour to match.
        flParentLogoTitle.setBackgroundColor(txtColor);

        // Falls back to no logo when the catalog has none.
        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        logoTitle.configView(mContext, logo, facilityPoint.title, txtColor, bgColor);

        if (mapKiosk != null && takeMeThereCallback.showTakeMeThere(facilityPoint.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(
                    tvTakeMeThere,
                    LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there),
                    bgColor, txtColor,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (takeMeThereCallback != null) {
                                // Passes this point's id and a one-element array holding its map
                                // point id, with 0 for the first two arguments.
                                takeMeThereCallback.showNavigation(0, 0,
                                        facilityPoint.id,
                                        new int[] {
                                                facilityPoint.map_point_id
                                        }
                                );
                            }
                        }
                    }
            );
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

}
