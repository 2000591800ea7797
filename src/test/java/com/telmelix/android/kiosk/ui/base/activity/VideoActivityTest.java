/*
 * Reaches the video list through the admin path after a first start against the backend stub: five
 * hidden taps, the PIN, then the settings row at position 1. It opens the Welcome video and checks
 * what its player was given. The check takes the current media item's URI, requires it to start
 * with file:/, and requires the file it names to exist with some content, so a network URI or an
 * empty file fails.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void theSettingsVideoListPlaysTheDownloadedVideo() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-admin-video"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));
            View hidden = app.current().findViewById(R.id.v_hidden_settings);
            for (int i = 0; i < 5; i++) {
                long now = SystemClock.uptimeMillis();
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            // No wait for KioskPinActivity is made here; the half-second settle alone must let the
            // PIN screen appear before typing.
            app.settle(500);
            app.type("#et_pin", "1234");
            app.tap("#submit_pin");
            assertTrue(app.waitFor(SettingsActivity.class, 3000));
            ((ListView) app.current().findViewById(R.id.setting_items)).performItemClick(null, 1, 0);
            assertTrue(app.waitFor(VideoListActivity.class, 3000));

            // video 401, downloaded by the sync
            assertTrue(app.tap("Welcome"));
            assertTrue(app.waitFor(VideoActivity.class, 3000));
            Player player = ((PlayerView) app.current().findViewById(R.id.player)).getPlayer();
            String uri = player.getCurrentMediaItem().localConfiguration.uri.toString();
            // substring(5) drops "file:" and keeps the leading slash, so "file:/data/v.mp4"
            // becomes "/data/v.mp4". File.length returns 0 for a missing file, so a file that is
            // not there fails as well.
            assertTrue(uri, uri.startsWith("file:/") && new File(uri.substring(5)).length() > 0);
        } finally {
            stub.stop();
        }
    }
}
