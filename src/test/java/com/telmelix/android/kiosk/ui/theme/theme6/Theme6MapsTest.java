/*
 * Starts theme 6 in landscape against the backend stub, opening the Coffee category before each
 * test. It checks that a product's take me there, the Maps tag, the map list and a tapped point's
 * dialogs open the expected fragments and show the expected texts. content names the fragment in
 * R.id.container_content, shows asserts a line among the screen texts, and tapMapPoint turns a
 * point of the map image into view coordinates through the image matrix and sends a tap. setUp and
 * tearDown start and stop a stub for each test.
 */
package com.telmelix.android.kiosk.ui.theme.theme6;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme6MapsTest {

    private BackendStub stub;
    /**
     * Shared by the helpers, which all read the current screen through it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The output directory is this class's own.
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme6-maps"));
        stub.trustForClients();
        stub.setKioskTheme(6);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        // Both tests start from the Coffee category.
        assertTrue(app.tap("Coffee"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void takeMeThereDrawsTheRouteAndTheMapsTagOpensTheMap() throws Exception {
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Take me there"));
        app.settle(2000);
        // Screens are compared by simple class name through content, which reads "none" for an
        // empty container.
        assertEquals("MapNavigationFragment", content());
        // the kiosk's bubble names where the route leads (the bubbles show as the map draws its pins)
        app.screenshot(new File("target/screens-theme6"));
        app.settle(500);
        shows("[text #title] From here to Espresso Ground floor");
        // Leaving the route must land back on the product page.
        back();
        assertEquals("ProductFragment", content());

        assertTrue(app.tap("Maps"));
        app.settle(2000);
        assertEquals("MapsFragment", content());
        shows("[text #title] You are here");
    }

    @Test
    public void theMapListAndAPointsDialogsLeadToTakeMeThere() throws Exception {
        assertTrue(app.tap("Maps"));
        app.settle(2000);
        // the map list beside the map: the facility point and the product on this map
        shows("[text #title] Counter");
        // Both the facility point and the product must be listed.
        shows("[text #title] Espresso");

        // point 813 holds the Espresso and the facility point "Counter": the point's list opens,
        // then the product's dialog, and its take me there the route
        tapMapPoint(200, 80);
        assertTrue(app.tap("Espresso"));
        app.settle(1000);
        // The Info button shows that the product's dialog is open.
        shows("[button #info] Info");
        // take_me_there is looked up inside dialog_view, so a same-id view elsewhere is not hit.
        assertTrue(app.current().findViewById(R.id.dialog_view).findViewById(R.id.take_me_there).performClick());
        app.settle(2000);
        assertEquals("MapNavigationFragment", content());
    }

    /** A finger's tap on the map at the given point of the map's image. */
    private void tapMapPoint(float mapX, float mapY) throws Exception {
        app.screenshot(new File("target/screens-theme6")); // the map places its pins as it draws them
        // find takes the first shown MapAllPointView; a null here would throw on the next line.
        MapAllPointView map = find(app.current().getWindow().getDecorView());
        float[] values = new float[9];
        map.getImageMatrix().getValues(values);
        // For example, with translation 100 and scale 2, map x 200 becomes 100 + 200 × 2 = 500 in
        // the view.
        float x = values[Matrix.MTRANS_X] + mapX * values[Matrix.MSCALE_X];
        // The y uses mapY - 2, so the tap lands two image pixels above the given point, scaled the
        // same way.
        float y = values[Matrix.MTRANS_Y] + (mapY - 2) * values[Matrix.MSCALE_Y];
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so the touch reads as a tap rather than a
        // drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle(1000);
    }

    private static MapAllPointView find(View view) {
        // isShown skips maps that are not on screen, so the visible one is picked.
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

    private void back() {
        // Goes through the current activity's onBackPressed, then gives the app a second to
        // settle.
        app.current().onBackPressed();
        app.settle(1000);
    }

    private void shows(String line) {
        // On failure, the message lists every screen text.
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }

    /** The screen on top of theme 6's content container. */
    private String content() {
        Fragment f = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_content);
        // Null, when the container holds no fragment, becomes "none", so assertEquals reports it
        // instead of throwing.
        return f == null ? "none" : f.getClass().getSimpleName();
    }
}
