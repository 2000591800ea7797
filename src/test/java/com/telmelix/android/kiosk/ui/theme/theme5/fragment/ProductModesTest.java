/*
 * Opens the theme 5 Espresso, Croissant and Blueberry muffin products and checks that each section
 * lands on its content fragment: the image gallery, video, web resources, a map route, a script
 * page and a flip book. loadedUrl reads, through Robolectric's shadow, the URL the current web
 * view last loaded. swipe feeds a synthetic drag into the flip book and lets it settle. The app
 * field is shared with both helpers, which work on the current content fragment.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.pageflip.ui.PageFlipView;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class ProductModesTest {

    private BackendStub stub;
    /**
     * A field, not a local, so loadedUrl and swipe can reach the current screen.
     */
    private AppDriver app;

    @After
    public void stopBackend() {
        // Stub is null when start threw.
        if (stub != null) stub.stop();
    }

    @Test
    public void theProductSectionsOpenGalleryVideoPagesMapScriptAndTheFlipBookTurnsUnderAFinger() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme5-modes"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Espresso"));
        app.settle(1000);

        // an image opens the gallery with its zoomable page, the video its player
        assertTrue(app.tap("#image"));
        app.settle(1000);
        assertTrue(app.content() instanceof ImageFragment);
        // A height above zero shows the image was laid out, not only that the fragment was
        // created.
        assertTrue(app.content().getView().findViewById(R.id.image).getHeight() > 0);
        app.back();
        assertTrue(app.tap("Welcome"));
        assertTrue(app.content() instanceof VideoFragment);
        app.back();

        // the resources open in the web view: the page and the PDF
        assertTrue(app.tap("About our beans"));
        assertTrue(app.content() instanceof ResourceWebViewFragment);
        // Read before back, while the web view fragment is still the content.
        String page = loadedUrl();
        app.back();
        assertTrue(app.tap("Menu brochure (PDF)"));
        String pdf = loadedUrl();
        // Both asserts wait until both URLs are read, so each URL is the failure message of its
        // own check.
        assertTrue(page, page.contains("/web"));
        assertTrue(pdf, pdf.contains("brochure-demo"));
        app.back();

        // take me there draws the way on the map from the kiosk's point to the product's
        assertTrue(app.tap("Take me there"));
        app.settle(1000);
        assertTrue(app.content() instanceof MapNavigationFragment);
        // As with the gallery, the map image must have been laid out.
        assertTrue(app.content().getView().findViewById(R.id.image).getHeight() > 0);
        app.back();
        app.back();

        // the croissant's script page, and the muffin (flip book mode) as a book
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Croissant"));
        app.settle(1000);
        assertTrue(app.tap("Daily quiz"));
        assertTrue(app.content() instanceof ScriptFragment);
        app.back();
        app.back();
        assertTrue(app.tap("Blueberry muffin"));
        app.settle(1000);
        // The muffin's product page itself is the flip book, with no section tapped.
        assertTrue(app.content() instanceof FlipBookFragment);
        // its pages are the patched product's banner and image, cached at their original size
        assertNotNull(((FlipBookFragment) app.content()).getBitmap(1));
        assertNotNull(((FlipBookFragment) app.content()).getBitmap(2));
        // The PageFlipView is the first child of the page_flip container.
        PageFlipView book = (PageFlipView) ((ViewGroup) app.content().getView().findViewById(R.id.page_flip)).getChildAt(0);
        assertEquals(0, book.getCurrentUnit());
        // From 90% of the width to 10% turns forward to unit 1; the reverse drag turns back to
        // unit 0.
        swipe(book, 0.9f, 0.1f);
        assertEquals(1, book.getCurrentUnit());
        swipe(book, 0.1f, 0.9f);
        assertEquals(0, book.getCurrentUnit());
    }

    private String loadedUrl() {
        WebView web = app.content().getView().findViewById(R.id.web_view);
        // String.valueOf makes a null URL the text "null", so the later contains checks fail with
        // a message instead of throwing.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** A finger put down at one side of the book and drawn across to the other. */
    private void swipe(View view, float from, float to) {
        // All events share this down time; their event times step 20 ms per move, and the up comes
        // at now + 120, after the last move at now + 100.
        long now = SystemClock.uptimeMillis();
        // y stays at half the height, so the drag is purely horizontal.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        for (int i = 1; i <= 5; i++) {
            // For from 0.9 and to 0.1, i = 1 gives 0.9 - 0.8 × 0.2 = 0.74 of the width, and i = 5
            // gives 0.1, so the last move ends on the up point.
            float x = view.getWidth() * (from + (to - from) * i / 5f);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        // Gives the book a second before getCurrentUnit is read.
        app.settle(1000);
    }
}
