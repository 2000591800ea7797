/*
 * Sends a captured picture through the camera screen's onCapture and inspects the bitmap handed to
 * the result callback. The app is started against a stub backend set to kiosk theme 5, and the
 * theme-5 catalog screen is cast to BaseCameraActivity. Robolectric bitmaps record draw calls as
 * text rather than pixels. The assertions therefore search that description for the mirror scale,
 * the source rectangle and the overlay draw, and compare their positions to check drawing order.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Bitmap;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A selfie picture goes through the camera screen's crop, mirror and layering to its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BaseCameraActivityTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void thePictureIsCroppedToTheQuestionsRatioMirroredAndTheOverlayLaidOnTop() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-forms"));
        stub.trustForClients();
        // The theme must be set before the first start so the app opens the theme-5 catalog
        // screen, which is the activity used as the camera screen below.
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity.class, 20000));
        // The cast throws ClassCastException if the current screen is not a BaseCameraActivity, so
        // the theme-5 catalog activity must extend it.
        BaseCameraActivity camera = (BaseCameraActivity) app.current();

        // A one-element array lets the anonymous callback hand its bitmap out, since an inner
        // class may only capture effectively final locals.
        Bitmap[] result = new Bitmap[1];
        camera.setCameraCaptureResultCallback(new CameraCaptureResultCallback() {
            @Override
            public void onCapturePhoto(Bitmap bmpManipulated) {
                result[0] = bmpManipulated;
            }

            @Override
            public void onCancel() {
            }
        });
        // a 400x200 picture for a 1:1 question, with an overlay (Robolectric's canvas records
        // what is drawn, in order)
        CameraCaptureModel question = new CameraCaptureModel(701);
        question.widthRatio = 1;
        question.heightRatio = 1;
        // Worked case: a 400x200 source for a 1:1 ratio keeps the full height of 200 and takes a
        // 200-wide middle strip. The strip starts at (400 - 200) / 2 = 100, giving the source rect
        // 100,0 to 300,200 and a 200x200 result. The 100x100 bitmap is the overlay.
        camera.onCapture(null, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null, question);

        assertEquals(200, result[0].getWidth());
        assertEquals(200, result[0].getHeight());
        String drawn = shadowOf(result[0]).getDescription();
        assertTrue(drawn, drawn.contains("scale -1.0 1.0"));
        assertTrue("the middle of the picture", drawn.contains("taken from Rect(100, 0 - 300, 200)"));
        // Comparing indexOf values checks order: the cropped picture's draw must appear earlier in
        // the recorded list than the overlay's, so the overlay lies on top.
        assertTrue("the overlay on top", drawn.indexOf("Rect(100, 0 - 300, 200)") < drawn.indexOf("Bitmap (100 x 100)"));

        // a question that turns the mirror off
        question.disableMirror = true;
        // The same callback is reused and result[0] is overwritten by this capture, which passes
        // no overlay.
        camera.onCapture(null, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), null, null, question);
        assertFalse(shadowOf(result[0]).getDescription().contains("scale -1.0"));
    }
}
