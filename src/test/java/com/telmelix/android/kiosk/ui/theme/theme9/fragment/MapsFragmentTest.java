package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme9.activity.CatalogActivity;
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
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class MapsFragmentTest {

    @Test
    public void mapPointTagListAndSearchOpenTheirDialogsRoutesAndAScriptPage() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme9-maps"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(9);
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
            // the product's dialog, and from it take me there: the route from the kiosk to 813
            assertTrue(app.tap("Espresso"));
            assertTrue(app.screenTexts().contains("[button #take_me_there] Take me there"));
            assertTrue(app.tap("Take me there"));
            assertTrue(content(app) instanceof MapNavigationFragment);
            assertTrue(app.screenTexts().contains("[text #title] You are here"));
            app.back();

            // the map logo opens the tag list: the kiosk, the facility point and the product
            assertTrue(app.tap("#layout_outside_map_logo"));
            app.settle(1000);
            assertTrue(app.screenTexts().contains("[text #title] Counter"));
            // the facility point's route (its point is joined by tracks, so no facility dialog)
            assertTrue(app.tap("Counter"));
            assertTrue(content(app) instanceof MapNavigationFragment);
            app.back();

            // search (the tag list stays open): the product found opens its dialog, and Info its page
            assertTrue(app.tap("#search"));
            assertTrue(app.type("#edit_text", "butter"));
            assertTrue(app.tap("#btn_ok"));
            assertTrue(app.tap("Croissant"));
            assertTrue(app.tap("Info"));
            assertTrue(app.screenTexts().contains("[text #description] Butter croissant."));
            // its script opens the script page
            assertTrue(app.tap("Daily quiz"));
            assertTrue(content(app) instanceof ScriptFragment);
        } finally {
            stub.stop();
        }
    }

    private static androidx.fragment.app.Fragment content(AppDriver app) {
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) app.current();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(com.telmelix.android.kiosk.R.string.tag_frag_content));
    }

    /** A finger's tap on the map at the given point of the map's image. */
    private static void tapMapPoint(AppDriver app, float mapX, float mapY) throws Exception {
        app.screenshot(new File("target/screens-theme9")); // the map places its pins as it draws them
        MapAllPointView map = find(app.current().getWindow().getDecorView());
        float[] values = new float[9];
        map.getImageMatrix().getValues(values);
        float x = values[Matrix.MTRANS_X] + mapX * values[Matrix.MSCALE_X];
        float y = values[Matrix.MTRANS_Y] + (mapY - 2) * values[Matrix.MSCALE_Y];
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle(1000);
    }

    private static MapAllPointView find(View view) {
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
