/*
 * Robolectric test of theme 9 on a portrait 800 by 1280 dp screen. It copies the stub data and
 * adds map point 816 on map 801, together with a facility point "Restroom" placed on it. Once the
 * app has finished its first start, tapping Restroom in the map logo's tag list must open a dialog
 * titled Restroom without a "Take me there" button. The stub is stopped in finally.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme9.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class FacilityPointInfoDialogTest {

    @Test
    public void aFacilityPointWithNoRouteOpensItsDialogWithoutTakeMeThere() throws Exception {
        // the example catalog with a second facility point, "Restroom", on a map point no track reaches
        File data = new File("target/theme9-facility-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        // This must match point 815's JSON in catalog.json exactly. The replace then adds point
        // 816 after it as the next entry in the same list; if the text does not match, nothing is
        // added.
        String mp815 = "{\"id\": 815, \"hash_id\": \"mp815\", \"map_id\": 801, \"map_x\": 360, \"map_y\": 260, \"config\": {}}";
        // This text ends with the "}}" that closes Counter's config and its object, so the
        // Restroom entry is added after it as the next entry, with rank 2 after Counter's 1.
        String counter = "\"title\": \"Counter\", \"published_at\": \"2026-01-10 09:00:00\", \"rank\": 1, \"config\": {}}";
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                .replace(mp815, mp815 + ", {\"id\": 816, \"hash_id\": \"mp816\", \"map_id\": 801, \"map_x\": 40, \"map_y\": 80, \"config\": {}}")
                .replace(counter, counter + ", {\"id\": 8212, \"map_facility_id\": 821, \"map_point_id\": 816, \"title\": \"Restroom\", \"published_at\": \"2026-01-10 09:00:00\", \"rank\": 2, \"config\": {}}"));
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-stub-theme9-facility"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(9);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1500);

            // the tag list: the point has no route, so its dialog opens instead of the navigation
            assertTrue(app.tap("#layout_outside_map_logo"));
            app.settle(1000);
            assertTrue(app.tap("Restroom"));
            List<String> texts = app.screenTexts();
            assertTrue(texts.contains("-- dialog"));
            // The title must appear after the dialog marker, so it comes from the dialog and not
            // from the tag list behind it.
            assertTrue(texts.subList(texts.indexOf("-- dialog") + 1, texts.size()).contains("[text #title] Restroom"));
            // Searches the whole text list, so "Take me there" must not appear anywhere on screen.
            assertFalse(texts.toString().contains("Take me there"));
        } finally {
            stub.stop();
        }
    }
}
