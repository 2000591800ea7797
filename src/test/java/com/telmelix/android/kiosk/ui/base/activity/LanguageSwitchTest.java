/*
 * Checks the language switch on a landscape 1280x800 screen. After a first start against the
 * backend stub reaches the theme-1 catalog, touching the Deutsch button's floating widget must
 * replace that catalog with a new instance whose catalog language id is 2 and whose texts include
 * German copy. The stub is started before each test and stopped after it, and the account domain
 * is pointed at it before the app starts. Two recursive helpers walk the view tree: one finds a
 * TextView by its exact text, the other moves every running view animation to the current
 * animation time.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LanguageSwitchTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-language"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theLanguageButtonRelaunchesTheSplashAndTheCatalogShowsItsGermanCopy() {
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        // Lets the catalog finish loading, so its language button exists before the tree is
        // searched.
        app.settle(1000);
        CatalogActivity english = (CatalogActivity) app.current();

        View button = find(english.getWindow().getDecorView(), "Deutsch");
        // The message lists the screen's texts, so a failing run shows what was on screen instead
        // of the button.
        assertNotNull(app.screenTexts().toString(), button);
        // the button's text sits beside its floating widget
        button = ((View) button.getParent()).findViewById(R.id.floating_widget);
        long now = SystemClock.uptimeMillis();
        // onTouchEvent is called on the widget directly, with the up 50 ms after the down, so the
        // widget's own press handling runs.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // the action follows the click animation, which Android steps as it draws the screen
        for (int i = 0; i < 5; i++) {
            // Each of the five rounds advances the main looper by 100 ms and then steps every
            // animation in the tree, 500 ms in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            stepAnimations(english.getWindow().getDecorView());
        }

        // the splash starts again with the language and opens the stored catalog in it
        for (int i = 0; i < 50 && (app.current() == english || !(app.current() instanceof CatalogActivity)); i++) {
            app.settle(200);
        }
        assertTrue(app.current() instanceof CatalogActivity && app.current() != english);
        app.settle(1000);
        // The language id is read with the new activity as context; 2 is the value the assertion
        // expects after choosing Deutsch.
        assertEquals(2, SettingHelper.getCatalogLanguageId(app.current()));
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("Kaffee"));
    }

    /**
     * Calling getTransformation with the current animation time moves a running animation forward,
     * and once its end time has passed it ends and tells its listener. The values written into the
     * new Transformation are thrown away.
     */
    private static void stepAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stepAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given string exactly; it returns null when none matches. contentEquals compares against the
     * CharSequence, so styled text matches as well.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
