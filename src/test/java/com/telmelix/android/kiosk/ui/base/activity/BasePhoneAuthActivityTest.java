/*
 * Exercises the phone OTP methods verifyPhoneNumber and verifyOTP with a callback that logs each
 * outcome as a string, in order. The stub backend records the send request and exposes the code it
 * generated. This lets the test submit a too-short code, a wrong code and the right code, then
 * check the event list. Backend replies arrive asynchronously, so await settles the app until the
 * expected number of events is logged.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthStateCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone OTP as the phone question and the checkout call it: send, wrong code, right code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class BasePhoneAuthActivityTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theSentCodeIsRefusedWhenWrongAndAcceptedWhenRight() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-otp"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity.class, 20000));
        // The theme-5 catalog screen is cast here, so it must extend BasePhoneAuthActivity for the
        // test to proceed.
        BasePhoneAuthActivity phone = (BasePhoneAuthActivity) app.current();

        List<String> events = new ArrayList<>();
        // Holds the verification id given to onCodeSent. Every later verifyOTP call passes it
        // back.
        String[] reference = new String[1];
        PhoneAuthStateCallback question = new PhoneAuthStateCallback() {
            @Override
            public void onCodeSent(String id, String otp) {
                reference[0] = id;
                events.add("sent");
            }

            @Override
            public void onInitialized() {
            }

            @Override
            public void onSignInSuccess() {
                events.add("verified");
            }

            @Override
            public void onSignInFailed(String message) {
                events.add("failed: " + message);
            }
        };

        phone.verifyPhoneNumber("+4930123456", question);
        await(app, events, 1);
        assertEquals("sent", events.get(0));
        // String.valueOf turns a missing record into the text "null", so the assertion fails
        // rather than throwing when no otp_send request was received.
        assertTrue(String.valueOf(stub.lastReceived("otp_send")).contains("+4930123456"));
        String code = stub.lastCode();
        assertEquals(6, code.length());

        // a code of the wrong length is refused without asking the backend, a wrong one by it
        phone.verifyOTP(reference[0], "123");
        // No await is needed here because the three-digit code is refused before any request is
        // made, so its event is already logged.
        assertEquals("failed: OTP ( 123 ) Verification Failed", events.get(1));
        // Picks a six-digit code that surely differs from the real one: 000000, or 111111 when the
        // sent code happens to be 000000.
        phone.verifyOTP(reference[0], code.equals("000000") ? "111111" : "000000");
        await(app, events, 3);
        assertEquals("failed: Error { Wrong code}", events.get(2));

        phone.verifyOTP(reference[0], code);
        await(app, events, 4);
        assertEquals("verified", events.get(3));
    }

    /**
     * Settles in 200 ms steps for at most 10 s of wall time and returns silently on timeout. The
     * caller's following get or assertEquals is what then fails.
     */
    private static void await(AppDriver app, List<String> events, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            app.settle(200);
        }
    }
}
