/*
 * Exercises two SettingClient decisions over settings held through SettingHelper for the
 * Robolectric application. The first test feeds app-version replies to setAppVersionAndSession and
 * backdates the check time to see when shouldCheckAppVersion turns due. The second sets the kiosk
 * token and boot count, then calls updateBootCount and checkDisableKiosk. Within each test, every
 * step depends on the settings left by the steps before it.
 */
package com.telmelix.android.kiosk.storage.setting;

import android.content.Context;

import com.telmelix.android.kiosk.model.api.APIAppVersionModel;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the start's version check and offline boot count rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theVersionCheckIsDueFirstThenOnlyADayAfterACompleteSessionReply() {
        // Nothing has been stored yet, so the first check is due.
        assertTrue(SettingClient.shouldCheckAppVersion(context));

        // a reply without the app version keeps the check due: the start shows the update screen
        SettingClient.setAppVersionAndSession(context, APIAppVersionModel.parse("{\"status\":\"success\",\"app_session\":{\"id\":5}}"));
        assertTrue(SettingClient.shouldCheckAppVersion(context));
        // The incomplete reply stores no session either; the session stays 0 until the reply with
        // app_version below.
        assertEquals(0, SettingHelper.getAppSession(context));

        SettingClient.setAppVersionAndSession(context, APIAppVersionModel.parse(
                "{\"status\":\"success\",\"app_version\":{\"id\":1,\"change_log\":\"x\"},\"app_session\":{\"id\":5}}"));
        assertEquals(5, SettingHelper.getAppSession(context));
        assertFalse(SettingClient.shouldCheckAppVersion(context));

        // 25 hours later it is due again
        SettingHelper.setVersionCheckTime(context, TimeUtils.getMillisAsText(System.currentTimeMillis() - 25 * 3600 * 1000L, TimeUtils.Pattern.DEFAULT));
        assertTrue(SettingClient.shouldCheckAppVersion(context));
    }

    @Test
    public void aKioskWithATokenIsDisabledAtTheOfflineBootLimitAndABootOfADisabledKioskIsNotCounted() {
        // no token: never disabled
        SettingHelper.setBootCount(context, 25);
        assertFalse(SettingClient.checkDisableKiosk(context));

        SettingHelper.setKioskApiToken(context, "token");
        // One boot under the limit, so the kiosk is not yet disabled.
        SettingHelper.setBootCount(context, 24);
        assertFalse(SettingClient.checkDisableKiosk(context));
        // Takes the count from 24 to 25, which is the limit.
        SettingClient.updateBootCount(context);
        // without a stored catalog the limit is 25 boots
        assertTrue(SettingClient.checkDisableKiosk(context));
        assertTrue(SettingHelper.isAppDisable(context));

        // Once the kiosk is disabled, a further boot leaves the count at 25.
        SettingClient.updateBootCount(context);
        assertEquals(25, SettingHelper.getBootCount(context));
    }
}
