/*
 * Exercises the script page's bridge commands and its permission handling under Robolectric.
 * Before each test, startApp boots the app on theme 1 against a fresh backend stub, and
 * stopBackend stops the stub afterwards. openCroissantScript opens product 203's script 601 and
 * returns the bridge registered on its WebView. Tests send commands through execute. They then
 * check what the stub received, through receivedWithin and lastReceived, or what the app evaluated
 * back on the WebView, through answerTo. The last test calls the WebChromeClient's permission
 * handler directly with a stub PermissionRequest.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScriptHelperTest {

    /**
     * A new stub for each test, so received requests never carry over between tests.
     */
    private BackendStub stub;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-script"));
        stub.trustForClients();
        stub.setKioskTheme(1);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    /**
     * Set by openCroissantScript and read by answerTo and the permission test, so every test opens
     * the script first.
     */
    private WebView webView;

    /** The page's bridge, as the script screen registered it on its WebView. */
    private JSIAndroid openCroissantScript() {
        // the entry the product's content list calls for its script
        CatalogActivity catalog = (CatalogActivity) app.current();
        catalog.selectScript(DatabaseClient.getProduct(catalog, 203), DatabaseClient.getScript(catalog, 601));
        app.settle(1000);
        webView = app.current().findViewById(R.id.web_view);
        // The screen texts are the failure message, so a failure shows what opened instead.
        assertNotNull(app.screenTexts().toString(), webView);
        JSIAndroid jsi = (JSIAndroid) shadowOf(webView).getJavascriptInterface("VirtuBox");
        assertNotNull(jsi);
        return jsi;
    }

    private boolean receivedWithin(String kind, long millis) {
        // Polls the stub's record for the kind every 200 ms settle; 8000 ms is about 40 rounds,
        // and the result is false if nothing arrived.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!stub.received(kind).isEmpty()) return true;
            app.settle(200);
        }
        return false;
    }

    @Test
    public void theCroissantScriptsResponseAndLogReachTheBackend() {
        JSIAndroid jsi = openCroissantScript();
        // These two calls pass no tag, since their effect is checked at the stub and not in an
        // answer.
        jsi.execute("script-response", "{\"answer\":\"Brazil\"}");
        jsi.execute("script-log", "{\"group\":\"quiz\",\"key\":\"step\",\"value\":\"asked\"}");
        app.settle(500);
        // the current session's rows wait until the page ends its session
        jsi.execute("reset-script-log-session", "");
        // Both kinds are awaited after the reset, since the log rows are only sent once the
        // session ends.
        assertTrue(receivedWithin("script_response", 8000));
        assertTrue(receivedWithin("script_log", 8000));
        assertTrue(stub.lastReceived("script_log").toString(), stub.lastReceived("script_log").toString().contains("asked"));
        assertTrue(stub.lastReceived("script_response").toString(), stub.lastReceived("script_response").toString().contains("Brazil"));
    }

    /** What the app last answered the page with (onKioskResponse), once it names the command. */
    private String answerTo(String command, long millis) {
        // Unlike JSIAndroidTest's version, this one matches only the command and not the tag, so
        // each command's answer is awaited before the next command is sent.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("onKioskResponse('" + command + "'")) return js;
            app.settle(200);
        }
        // On timeout this returns whatever was last evaluated, possibly null, for the assertion
        // message.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void theScriptApiTheApiProxyAndTheStoreAnswerThePage() {
        JSIAndroid jsi = openCroissantScript();

        // The path and data reach the stub as a script_api request, and the answer must carry tag
        // t1.
        jsi.execute("script-api", "{\"path\":\"quiz/score\",\"data\":{\"points\":3}}", "t1");
        String answer = answerTo("script-api", 8000);
        assertTrue(answer, answer.contains("'t1'") && answer.contains("success") && answer.contains("quiz"));
        assertTrue(stub.lastReceived("script_api").toString(), stub.lastReceived("script_api").toString().contains("points"));

        // NO_WRAP keeps newlines out of the Base64 text, which goes inside the JSON string built
        // next.
        String body = android.util.Base64.encodeToString("hello".getBytes(), android.util.Base64.NO_WRAP);
        // The proxy target is the stub's own echo endpoint, so the reply reflects the request,
        // body included.
        jsi.execute("api-proxy", "{\"data\":{\"api\":{\"url\":\"" + stub.baseUrl() + "/echo/ping\",\"method\":\"POST\",\"body\":\"" + body + "\"}}}", "t2");
        answer = answerTo("api-proxy", 8000);
        assertTrue(answer, answer.contains("'t2'") && answer.contains("\"status\":\"success\""));
        // the page gets the echo's reply Base64- and URL-encoded
        String data = answer.substring(answer.indexOf("\"data\":\"") + 8, answer.indexOf("\"}"));
        // URL-decodes first and then Base64-decodes, which undoes the two encodings in the reverse
        // of the order the app applied them.
        String echoed = new String(android.util.Base64.decode(Uri.decode(data), android.util.Base64.DEFAULT));
        assertTrue(echoed, echoed.contains("\"body\":\"hello\""));

        // store-update and then store-get on the same key must round-trip the value 7; these local
        // commands get a shorter 3 second wait.
        jsi.execute("store-update", "{\"key\":\"visits\",\"value\":\"7\"}", "t3");
        assertTrue(answerTo("store-update", 3000).contains("success"));
        jsi.execute("store-get", "{\"key\":\"visits\"}", "t4");
        answer = answerTo("store-get", 3000);
        assertTrue(answer, answer.contains("7") && answer.contains("'t4'"));
    }

    @Test
    public void theSmartScaleCompanionsReadingReachesThePage() {
        JSIAndroid jsi = openCroissantScript();
        android.content.Context context = app.current();
        // The smart scale is turned on after the page opened, and the update flag is set along
        // with the new config.
        SettingHelper.setKioskConfig(context, "{\"integrations\":{\"smart_scale\":{\"enable\":true}}}");
        com.telmelix.android.kiosk.model.ui.KioskConfig.setUpdateConfig(true);
        android.content.pm.PackageInfo companion = new android.content.pm.PackageInfo();
        companion.packageName = "com.android.smartscaleconnect";
        shadowOf(context.getPackageManager()).installPackage(companion);

        // kiosk-response with command smart_scale must forward request_id 5 and the payload to the
        // companion.
        jsi.execute("kiosk-response", "{\"command\":\"smart_scale\",\"data\":{\"request_id\":5,\"payload\":{\"model\":\"S1\"}}}", "");
        app.settle(500);
        android.content.Intent asked = null;
        for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SmartScaleConnectHelper.ACTION_SMART_SCALE_CONNECT_SEND.equals(sent.getAction())) asked = sent;
        }
        assertNotNull(asked);
        // request_id travels as an int extra and the payload as JSON text.
        assertTrue(asked.getStringExtra("payload"), asked.getIntExtra("request_id", 0) == 5 && asked.getStringExtra("payload").contains("S1"));

        // the companion app answers with the action it was given
        context.sendBroadcast(new android.content.Intent(asked.getStringExtra("action")).putExtra("response", "{\"weight\":1.25}"));
        // The reading comes back under the smart_scale command, not kiosk-response.
        String answer = answerTo("smart_scale", 3000);
        assertTrue(answer, answer.contains("1.25"));
    }

    /** A page's request for the camera and microphone from an origin, keeping what the app answered. */
    private static class MediaRequest extends PermissionRequest {
        /**
         * granted stays null until grant is called and denied stays false until deny, so each test
         * can tell which call the app made.
         */
        private final Uri origin;
        String[] granted;
        boolean denied;

        MediaRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            // Always asks for both video and audio capture, so a full grant has length 2.
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    @Test
    public void onlyTheKiosksOwnPagesGetTheCameraAndMicrophone() {
        openCroissantScript();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // the script page is loaded under the kiosk's web base url
        Uri base = Uri.parse(SettingHelper.getWebBaseUrl(app.current()));
        // The origin is built from the web base URL's scheme and authority plus a bare slash, so
        // it matches the base URL's host and port.
        MediaRequest own = new MediaRequest(base.getScheme() + "://" + base.getAuthority() + "/");
        chrome.onPermissionRequest(own);
        assertTrue(own.granted != null && own.granted.length == 2 && !own.denied);

        // A host other than the web base URL's must be denied, with nothing granted.
        MediaRequest other = new MediaRequest("https://elsewhere.example/");
        chrome.onPermissionRequest(other);
        assertTrue(other.denied && other.granted == null);
    }
}
