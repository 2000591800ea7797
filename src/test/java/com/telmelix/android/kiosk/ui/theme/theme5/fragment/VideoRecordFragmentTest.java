/*
 * Walks the theme 5 app through the Feedback form's name page to its video question and opens the
 * camera. It checks that the recorder fragment is added, that it reports no camera by a toast and
 * refuses to start, and that its close removes it and shows the form again. recording scans the
 * catalog activity's fragments for an added VideoRecordFragment. nameInput walks the view tree for
 * the input hinted "Name", since the form's inputs have no ids.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The form's video question opens the recorder. Robolectric's camera service has no camera, so
 * CameraX binds none: the recorder says so, refuses to start, and its cancel returns to the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class VideoRecordFragmentTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theVideoQuestionOpensTheRecorderWhichWaitsForACameraAndCancelsBackToTheForm() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-video"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Cappuccino"));
        assertTrue(app.tap("Feedback"));
        // The click's result is not asserted; a missing input would throw here, because nameInput
        // returns null.
        nameInput(app.current().getWindow().getDecorView()).performClick();
        app.settle(300);
        // Types into the editor that the click opened.
        assertTrue(app.type("#edit_text", "Ann"));
        assertTrue(app.tap("#btn_ok"));
        assertTrue(app.tap("Next"));
        // The video question is on the page after Next.
        assertTrue(app.screenTexts().contains("[text] Video message"));

        assertTrue(app.tap("Open camera"));
        // 2500 ms covers the two seconds before the start button shows.
        app.settle(2500);
        assertTrue(recording(app));
        // Reads the most recent toast at this point.
        assertEquals("No Camera Found.", ShadowToast.getTextOfLatestToast());
        // the start button shows after two seconds; without a bound camera there is no recorder
        assertTrue(app.tap("#start"));
        // The newest toast has now replaced the camera message.
        assertEquals("Please wait for camera start.", ShadowToast.getTextOfLatestToast());

        assertTrue(app.tap("#close_layout"));
        assertFalse(recording(app));
        assertTrue(app.screenTexts().contains("[text] Video message"));
    }

    private static boolean recording(AppDriver app) {
        // The recorder is looked up in the theme 5 CatalogActivity, so it counts only while it is
        // hosted there.
        for (Fragment fragment : ((CatalogActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoRecordFragment && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /** The form's inputs have no ids: the name input by its hint. */
    private static View nameInput(View view) {
        // Only EditText views are matched, and only by hint; a null hint becomes "null" and does
        // not match.
        if (view instanceof EditText && "Name".contentEquals(String.valueOf(((EditText) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nameInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no such input exists in this subtree.
        return null;
    }
}
