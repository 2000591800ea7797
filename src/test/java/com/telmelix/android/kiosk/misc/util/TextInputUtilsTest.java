package com.telmelix.android.kiosk.misc.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TextInputUtilsTest {

    @Test
    public void aKeyboardWedgeScanOpensTheScannedProduct() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-textinput"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(6);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);

            Activity catalog = app.current();
            SettingHelper.setKioskConfig(catalog, "{\"integrations\":{\"barcode_scanner\":{\"enable\":true}}}");
            KioskConfig.setUpdateConfig(true);
            // the scanner types its text as keys; VirtuKiosk gathers them until a 500 ms pause
            for (char c : "espresso".toCharArray()) {
                int code = KeyEvent.KEYCODE_A + (c - 'a');
                catalog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                catalog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            app.settle(3000);
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #description] A short, strong coffee."));
        } finally {
            stub.stop();
        }
    }
}
