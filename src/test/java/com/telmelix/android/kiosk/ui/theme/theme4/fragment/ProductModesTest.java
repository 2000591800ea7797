/*
 * Runs theme 4 on an upright 800x1280 screen against the unmodified example data and follows
 * Coffee's product through its section links. After the tag bar is scrolled to Coffee and Coffee
 * is tapped, the top fragment must be a ProductFragment taller than 300 pixels. Then the Welcome
 * video must leave the catalog activity, "About our beans" must put a WebViewFragment on top, and
 * "Take me there" a MapNavigationFragment. content supplies the fragment those checks inspect.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme4.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class ProductModesTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void onAnUprightScreenTheProductShowsAndOpensItsVideoWebPageAndTakeMeThere() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme4-modes"));
        stub.trustForClients();
        stub.setKioskTheme(4);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        RecyclerView bar = app.current().findViewById(R.id.rv_bottom).findViewById(R.id.recycler_view);
        bar.scrollToPosition(2);
        app.settle(500);
        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        // the product gets its share of the upright screen
        assertTrue(content() instanceof ProductFragment);
        assertTrue(content().getView().getHeight() > 300);

        // the video plays on its own screen
        assertTrue(app.tap("Welcome"));
        // Only "no longer the catalog activity" is checked, so whichever screen plays the video
        // passes.
        assertFalse(app.current() instanceof CatalogActivity);
        app.back();
        assertTrue(app.waitFor(CatalogActivity.class, 2000));

        assertTrue(app.tap("About our beans"));
        assertTrue(content() instanceof WebViewFragment);
        // Back removes the web page, so the product and its "Take me there" link are on screen for
        // the next tap.
        app.back();
        assertTrue(app.tap("Take me there"));
        assertTrue(content() instanceof MapNavigationFragment);
    }

    /**
     * Takes the last fragment the current activity's manager lists. It throws when the list is
     * empty, and the cast fails unless the activity is a FragmentActivity.
     */
    private Fragment content() {
        List<Fragment> fragments = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
