/*
 * Checks two routes into theme 10 product pages from the map. The first route taps a map point by
 * its image coordinates and goes through the point's list and product dialog to the page, whose
 * web and video entries open the matching fragments. The second route opens the tag list, searches
 * for "milk" and follows Cappuccino to its feedback form. The content helper reads the fragment in
 * the content slot, and tapMapPoint turns image coordinates into a touch on the visible map view.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme10.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MapsFragmentTest {

    @Test
    public void mapPointAndSearchOpenProductPagesWithWebVideoAndForm() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme10-maps"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(10);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.start(SplashActivity.class);
            assertTrue(app.tap("Continue"));
            assertTrue(app.tap("Agree"));
            assertTrue(app.answerPermissions(true));
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1500);

            // point 813 holds the Espresso and the facility point "Counter": the point's list opens
            tapMapPoint(app, 200, 80);
            assertTrue(app.screenTexts().contains("-- dialog"));
            assertTrue(app.screenTexts().contains("[text #title] Counter"));
            // the product's dialog and its page: its web page and its video
            assertTrue(app.tap("Espresso"));
            assertTrue(app.tap("Info"));
            assertTrue(app.tap("About our beans"));
            assertTrue(content(app) instanceof WebViewFragment);
            app.back();
            // the video plays once downloaded (the sync may have downloaded it already)
            assertTrue(app.tap("Welcome"));
            // The video entry opens the video fragment only once the file is present, so after one
            // miss the test waits 3 seconds and taps again.
            if (!(content(app) instanceof VideoFragment)) {
                app.settle(3000);
                assertTrue(app.tap("Welcome"));
            }
            assertTrue(content(app) instanceof VideoFragment);
            app.back();
            // Back from the video, then two more backs return to the map fragment.
            app.back();
            assertTrue(content(app) instanceof MapsFragment);

            // search in the tag list: the product found, its dialog, its page and its form
            assertTrue(app.tap("#layout_outside_map_logo"));
            app.settle(1000);
            assertTrue(app.tap("#search"));
            assertTrue(app.type("#edit_text", "milk"));
            // The search text is entered through the app's input dialog, and #btn_ok runs the
            // search.
            assertTrue(app.tap("#btn_ok"));
            assertTrue(app.tap("Cappuccino"));
            assertTrue(app.tap("Info"));
            assertTrue(app.tap("Feedback"));
            assertTrue(content(app) instanceof FormFragment);
        } finally {
            stub.stop();
        }
    }

    private static androidx.fragment.app.Fragment content(AppDriver app) {
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) app.current();
        // Returns null when nothing holds the content tag, so instanceof checks on it fail instead
        // of throwing.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(com.telmelix.android.kiosk.R.string.tag_frag_content));
    }

    /** A finger's tap on the map at the given point of the map's image. */
    private static void tapMapPoint(AppDriver app, float mapX, float mapY) throws Exception {
        app.screenshot(new File("target/screens-theme10")); // the map places its pins as it draws them
        MapAllPointView map = find(app.current().getWindow().getDecorView());
        // The image matrix maps image pixels to view pixels: view = translate + image × scale.
        float[] values = new float[9];
        map.getImageMatrix().getValues(values);
        float x = values[Matrix.MTRANS_X] + mapX * values[Matrix.MSCALE_X];
        // Y is taken 2 image pixels above the given point. For example, with a scale of 2 and a
        // translation of (100, 40), the point (200, 80) becomes x = 100 + 200 × 2 = 500 and y = 40
        // + 78 × 2 = 196.
        float y = values[Matrix.MTRANS_Y] + (mapY - 2) * values[Matrix.MSCALE_Y];
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent, so the map's own touch handling resolves which pin was
        // hit.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle(1000);
    }

    private static MapAllPointView find(View view) {
        // isShown skips map views that are hidden, so the tap goes to the map on screen.
        if (view instanceof MapAllPointView && view.isShown()) {
            return (MapAllPointView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapAllPointView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
