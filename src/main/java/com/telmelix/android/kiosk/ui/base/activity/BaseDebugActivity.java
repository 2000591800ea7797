/*
 * Base for debug screens. It reports itself as not an active screen, and on idle it leaves for the
 * catalog. After one minute the screen saver shows if the theme supports one, and otherwise the
 * screen leaves at once; cancelling the saver also leaves.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

public abstract class BaseDebugActivity extends IdleBaseActivity {
    @Override
    public boolean isScreenActive() {
        return false;
    }

    @Override
    protected boolean onIdleShowHomeScreen() {
        destroyDebugActivity();
        return true;
    }

    @Override
    protected long getScreenSaverTime() {
        // 60 × 1000 = 60000 ms, which is one minute.
        return 60 * 1000;
    }

    @Override
    protected final boolean isInitScreenSaverHandler() {
        // Final, so no debug subclass can turn off the idle handler.
        return true;
    }

    @Override
    protected void showScreenSaver() {
        //Show ScreenSaver if it is selected
        if (SettingHelper.isThemeScreenSaverSupported(this.mContext)) {
            super.showScreenSaver();
        } else {
            destroyDebugActivity();
        }
    }

    @Override
    protected void onScreenSaverResultCanceled() {
        super.onScreenSaverResultCanceled();
        destroyDebugActivity();
    }

    /**
     * Every exit path goes through here, so a subclass can override it to change where debug
     * screens return.
     */
    protected void destroyDebugActivity() {
        IntentUtils.launchCatalog(this.mContext);
    }
}
