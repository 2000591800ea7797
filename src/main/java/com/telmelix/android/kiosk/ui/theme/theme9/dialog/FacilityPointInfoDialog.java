/*
 * Shows one map facility point as a card with the catalog logo and the point's title, plus an
 * optional take-me-there button. The point id arrives in the arguments. loadFromStorage loads the
 * point and the kiosk's own map, which it finds through the kiosk map point id kept in settings.
 * The button appears only when that map exists and the host, implementing TakeMeThereCallback,
 * agrees for the point's map point. Tapping it asks the host for navigation to that point.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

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
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class FacilityPointInfoDialog extends BaseDialogFragment{

    private static final String FACILITY_POINT_ID = "facilityPointId";

    /**
     * The factory stores both ids in the arguments, so they survive recreation and are read back
     * in readArguments.
     */
    public static FacilityPointInfoDialog newInstance(int catalogId, int facilityPointId) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(FACILITY_POINT_ID, facilityPointId);
        FacilityPointInfoDialog fragment = new FacilityPointInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is set only when the host context implements TakeMeThereCallback; while it is null the
     * button stays hidden.
     */
    private TakeMeThereCallback takeMeThereCallback;

    private int facilityPointId;
    private DBMapModel mapKiosk;
    private DBMapFacilityPointModel facilityPoint;

    private CardView cv;
    private FrameLayout flParentLogoTitle;
    private LogoTitle logoTitle;
    private TextView tvTakeMeThere;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof TakeMeThereCallback){
            takeMeThereCallback = (TakeMeThereCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is created here so that it exists before findView runs from onViewCreated, which
        // comes after onCreate.
        logoTitle = new LogoTitle();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme9_facility_point_info;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // No default is given, so a missing id reads as 0.
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        // mapKiosk may be null; it only decides whether the button shows, not whether the dialog
        // is valid.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
    }

    @Override
    protected boolean isValidFragment() {
        // The facility point is required as well as the catalog, because configView reads its
        // title and ids without null checks.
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

        int theme_bg_color = getThemeBGColor();
        int theme_text_color = getThemeTextColor();
        int screen_color = getScreenColor();

        // Screen
        cv.setCardBackgroundColor(screen_color);

        // FrameLayout
        flParentLogoTitle.setBackgroundColor(theme_text_color);

        // LogoTitle
        DBImageModel logo = null;
        if(catalog.hasLogo()){
            logo = catalog.logo();
        }
        logoTitle.configView(mContext, logo, facilityPoint.title, theme_text_color, theme_bg_color);

        // All three conditions must hold. For example, a host that returns false from
        // showTakeMeThere for this map_point_id hides the button even when the kiosk map loaded.
        if(mapKiosk != null && takeMeThereCallback != null && takeMeThereCallback.showTakeMeThere(facilityPoint.map_point_id)){
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(
                    tvTakeMeThere,
                    LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there),
                    theme_bg_color,
                    theme_text_color,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(takeMeThereCallback != null){
                        // Passes the facility point id and a one-element array holding its map
                        // point id; the dialog is not dismissed here and stays open after the
                        // request.
                        takeMeThereCallback.showNavigation(0,
                                0,
                                facilityPoint.id,
                                new int[]{
                                        facilityPoint.map_point_id
                                });
                    }
                }
            });
        }else{
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }
}
