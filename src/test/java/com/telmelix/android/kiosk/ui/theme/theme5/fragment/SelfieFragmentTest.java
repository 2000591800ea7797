/*
 * Walks the theme 5 app to the Feedback form's camera and finds the SelfieFragment in the camera
 * activity. It then draws a frame and a background as bitmaps, runs the frame through
 * SegmenterUtils and hands the cut-out to the activity's onCapture, together with the question
 * read from the fragment's arguments. Next it polls the app's files for the saved picture. Finally
 * it samples two pixels where the wall was and two on the person, judging each by colour ranges
 * wide enough for JPEG loss.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.fragment.app.Fragment;

import com.google.mlkit.vision.common.InputImage;
import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.mlkit.SegmenterUtils;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.BaseCameraActivity;
import com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The form's selfie question with a camera background: the picture is cut out by the app's
 * segmentation and laid over the chosen background, and the question saves the result as a JPEG.
 * Robolectric has no camera frames, so the test hands the picture to the calls the selfie screen
 * makes with its preview frame (SelfieFragment.takeSelfie).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, as the start command draws them
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class SelfieFragmentTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theSavedSelfieKeepsThePersonOverTheChosenBackground() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-selfie"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        assertTrue(app.tap("Feedback"));
        app.settle(1000);
        assertTrue(app.tap("Open camera"));
        app.settle(1000);
        // The camera screen is cast to BaseCameraActivity, whose fragments and onCapture the test
        // uses.
        BaseCameraActivity camera = (BaseCameraActivity) app.current();
        SelfieFragment selfie = null;
        // Keeps the last SelfieFragment found; if none is found, selfie stays null and
        // assertNotNull fails.
        for (Fragment fragment : camera.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelfieFragment) selfie = (SelfieFragment) fragment;
        }
        assertNotNull(selfie);
        // The question model is stored in the fragment's arguments under "data" and is handed to
        // onCapture unchanged.
        CameraCaptureModel question = selfie.getArguments().getParcelable("data");

        // a 4:3 frame: a blue wall, a red person rising from the bottom edge in the middle
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 60, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(210, 40, 40));
        // The head circle, centre (200, 110) with radius 50, spans y 60 to 160; the body rectangle
        // spans x 130 to 270 and reaches the bottom edge at y 300.
        canvas.drawCircle(200, 110, 50, paint);
        canvas.drawRect(130, 170, 270, 300, paint);
        // the chosen camera background: green
        Bitmap background = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Same 400 × 300 size as the frame, so the person lines up over it.
        background.eraseColor(Color.rgb(30, 200, 60));

        // InputImage is built with rotation 0; onSuccess receives the cut-out bitmap and passes it
        // to onCapture as the segmentation result.
        SegmenterUtils.processImage(InputImage.fromBitmap(frame, 0), frame, false, new SegmenterUtils.Callback() {
            @Override
            public void onSuccess(Bitmap transparentBitmap) {
                camera.onCapture(background, transparentBitmap, null, null, question);
            }

            @Override
            public void onError(Exception e) {
                // A segmentation failure is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
        File saved = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls in 200 ms steps for up to 10 s until a matching file appears.
        while (saved == null && System.currentTimeMillis() < end) {
            app.settle(200);
            // Only files whose name contains "_f_id_701_" count; listFiles returns null when the
            // directory does not exist, which the next line treats as not saved yet.
            File[] files = FileUtils.getFilesDir(camera, 7).listFiles((dir, name) -> name.contains("_f_id_701_"));
            saved = files != null && files.length > 0 ? files[0] : null;
        }
        assertNotNull("the selfie question saved its picture", saved);

        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG keeps the frame's 400 × 300 size.
        assertEquals(400, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
        // (30, 30) and (370, 200) lie outside the head and the body, where the blue wall was.
        assertGreen("the wall is replaced", jpeg.getPixel(30, 30));
        assertGreen("the wall is replaced", jpeg.getPixel(370, 200));
        // (200, 110) is the head's centre and (200, 260) lies inside the body rectangle.
        assertRed("the face is kept", jpeg.getPixel(200, 110));
        assertRed("the body is kept", jpeg.getPixel(200, 260));
    }

    private static void assertGreen(String what, int pixel) {
        // The drawn green (30, 200, 60) passes with margin: green above 150, red below 90, blue
        // below 110.
        assertTrue(what + ": " + Integer.toHexString(pixel), Color.green(pixel) > 150 && Color.red(pixel) < 90 && Color.blue(pixel) < 110);
    }

    private static void assertRed(String what, int pixel) {
        // The drawn red (210, 40, 40) passes: red above 160, green and blue below 90.
        assertTrue(what + ": " + Integer.toHexString(pixel), Color.red(pixel) > 160 && Color.green(pixel) < 90 && Color.blue(pixel) < 90);
    }
}
