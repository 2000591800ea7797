/*
 * A snapshot of kiosk settings, read through SettingHelper when it is constructed, plus the
 * screensaver image and video scale names from the parsed KioskConfig. All fields are final, so a
 * fresh instance is needed to see newer settings. isChangeInKiosk compares this snapshot against a
 * newer one, field by field, with some fields compared only under theme or token conditions.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

public class DBKioskModel {
    public final int kioskId;
    public final KioskTheme kioskTheme;
    public final String kioskCode;
    public final int kioskCatalogId;
    public final String kioskApiToken;
    public final String kioskTitle;
    public final String kioskDescription;
    public final int kioskSleepTime;
    public final int kioskSlideInterval;
    public final String kioskPinValue;
    public final String kioskPinDate;
    public final int kioskMapPointId;
    public final int kioskCategoryId;
    public final int kioskHomeCategoryId;
    public final int kioskHomeScreenProductId;
    public final int kioskScreensaverVideoId;
    public final int kioskScreensaverProductId;
    public final String kioskCountryCodeIso2;
    public final boolean isDemo;
    public final String demoApiToken;
    public final int kioskScreensaverId;
    public final String screensaverImageScale;
    public final String screensaverVideoScale;

    public DBKioskModel(Context context) {
        this.kioskId = SettingHelper.getKioskId(context);
        this.kioskTheme = SettingHelper.getKioskTheme(context);
        this.kioskCode = SettingHelper.getKioskCode(context);
        this.kioskCatalogId = SettingHelper.getKioskCatalogId(context);
        this.kioskApiToken = SettingHelper.getKioskApiToken(context);
        this.kioskTitle = SettingHelper.getKioskTitle(context);
        this.kioskDescription = SettingHelper.getKioskDescription(context);
        this.kioskSleepTime = SettingHelper.getKioskSleepTimeMin(context);
        this.kioskSlideInterval = SettingHelper.getKioskSlideInterval(context);
        this.kioskPinValue = SettingHelper.getKioskPinValue(context);
        this.kioskPinDate = SettingHelper.getKioskPinDate(context);
        this.kioskMapPointId = SettingHelper.getKioskMapPointId(context);
        this.kioskCategoryId = SettingHelper.getKioskCategoryId(context);
        this.kioskHomeCategoryId = SettingHelper.getKioskHomeCategoryId(context);
        this.kioskHomeScreenProductId = SettingHelper.getKioskHomeProductId(context);
        this.kioskScreensaverVideoId = SettingHelper.getKioskScreensaverVideoId(context);
        this.kioskScreensaverProductId = SettingHelper.getKioskScreensaverProductId(context);
        this.kioskCountryCodeIso2 = SettingHelper.getKioskCountryCodeIso2(context);
        this.isDemo = SettingHelper.isKioskDemo(context);
        this.demoApiToken = SettingHelper.getKioskDemoApiToken(context);
        this.kioskScreensaverId = SettingHelper.getKioskScreensaverId(context);

        // The scale types are stored as strings, so isChangeInKiosk can compare them with equals.
        KioskConfig config = KioskConfig.parse(context);
        this.screensaverImageScale = config.screensaver.image_scale.getType();
        this.screensaverVideoScale = config.screensaver.video_scale.getType();
    }

    /**
     * Returns false when the argument is null. kioskId, kioskCode, title, description, sleep time,
     * PIN value and date, country code and isDemo are never compared. A difference only there
     * yields false. The two token blocks catch a switch between demo and real mode. For example,
     * an old snapshot with an empty kioskApiToken and demo token "d", against a new one with
     * kioskApiToken "k" and an empty demo token, returns true. The slide interval counts only when
     * the new theme refreshes on sync. The category id counts only when the new theme supports
     * subcategories.
     */
    public boolean isChangeInKiosk(DBKioskModel newKioskModel) {
        if (newKioskModel == null) return false;
        return kioskCatalogId != newKioskModel.kioskCatalogId
                || !this.kioskApiToken.equals(newKioskModel.kioskApiToken)
                || kioskTheme != newKioskModel.kioskTheme
                || kioskMapPointId != newKioskModel.kioskMapPointId
                || kioskHomeScreenProductId != newKioskModel.kioskHomeScreenProductId
                || kioskHomeCategoryId != newKioskModel.kioskHomeCategoryId
                || kioskScreensaverVideoId != newKioskModel.kioskScreensaverVideoId
                || kioskScreensaverProductId != newKioskModel.kioskScreensaverProductId
                || kioskScreensaverId != newKioskModel.kioskScreensaverId
                || !this.screensaverImageScale.equals(newKioskModel.screensaverImageScale)
                || !this.screensaverVideoScale.equals(newKioskModel.screensaverVideoScale)

                // From Demo to Real Mode
                || (TextUtils.isEmpty(kioskApiToken)
                && !TextUtils.isEmpty(demoApiToken)
                && !TextUtils.isEmpty(newKioskModel.kioskApiToken)
                && TextUtils.isEmpty(newKioskModel.demoApiToken))

                // From Real to Demo Mode
                || (!TextUtils.isEmpty(kioskApiToken)
                && TextUtils.isEmpty(demoApiToken)
                && TextUtils.isEmpty(newKioskModel.kioskApiToken)
                && !TextUtils.isEmpty(newKioskModel.demoApiToken))

                || (newKioskModel.kioskTheme.isRefreshOnSync() && kioskSlideInterval != newKioskModel.kioskSlideInterval)
                || (newKioskModel.kioskTheme.isSupportSubCategories() && kioskCategoryId != newKioskModel.kioskCategoryId);
    }
}
