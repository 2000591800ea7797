package com.telmelix.android.kiosk.forms.questions;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification-code question: code-get, the resend countdown, the code length, code-verify. */
@RunWith(RobolectricTestRunner.class)
public class VerificationQuestionTest {

    /**
     * Held in a field so tearDown can stop it; it stays null if start threw.
     */
    private BackendStub stub;

    @After
    public void tearDown() {
        // Stops the stub even when an assertion failed midway, so its port and thread do not
        // outlive the test.
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void getsACodeCountsDownAndVerifiesIt() throws Exception {
        // Port 0 lets the stub take any free port. This work dir differs from the start command's,
        // so received files from the two do not mix.
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-forms"));
        stub.trustForClients();
        Activity activity = Robolectric.setupActivity(androidx.appcompat.app.AppCompatActivity.class);
        SettingHelper.setApiBaseUrl(activity, stub.baseUrl());
        FormUtils.clearAnswers(activity);
        LinearLayout container = new LinearLayout(activity);
        DBFormQuestionModel question = new DBFormQuestionModel();
        question.id = 7306;
        question.form_question_version_id = 7106;
        question.title = "Member code";
        question.is_required = true;
        question.config = "{\"placeholder\":\"Code\",\"min\":4,\"max\":4}";
        DBTypeModel type = new DBTypeModel();
        type.slug = "verification";
        FormUtils.addQuestion(activity, 0, container, question, type, 0xff000000, 0xffffffff, 0xff000000);
        ArrayList<DBFormQuestionModel> page = new ArrayList<>(Collections.singletonList(question));
        // The only child, since the question was added at position 0.
        View card = container.getChildAt(0);

        // the member code is typed through the app's input dialog
        ((android.view.ViewGroup) card.findViewById(R.id.container_content)).getChildAt(0).performClick();
        // Lets the click's dialog show before ShadowDialog.getLatestDialog is read.
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("M123");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        // The code is entered but not verified, so this question is still the page's first failing
        // one.
        assertSame("not verified yet", question, FormUtils.isValidPage(page));

        // code-get: the counter starts at 60 and counts down
        View getCode = card.findViewById(R.id.tv_action).findViewById(R.id.text);
        assertEquals(View.VISIBLE, getCode.getVisibility());
        getCode.performClick();
        TextView counter = card.findViewById(R.id.tv_counter);
        // The counter shows text only after the code-get request has been handled.
        assertTrue(waitFor(() -> counter.getVisibility() == View.VISIBLE && !counter.getText().toString().isEmpty()));
        assertTrue(String.valueOf(stub.lastReceived("verification_get")).contains("M123"));
        // A value below 60 shows the countdown actually ticked rather than only showing its start.
        assertTrue(waitFor(() -> Integer.parseInt(counter.getText().toString()) < 60));

        // a code shorter than 6 is refused before anything is sent
        EditText code = card.findViewById(R.id.et_code);
        View verify = card.findViewById(R.id.tv_verify_code).findViewById(R.id.text);
        code.setText("1234");
        verify.performClick();
        idle();
        // An empty list means no verify request reached the stub for the 4-digit code.
        assertTrue(stub.received("verification_verify").isEmpty());

        // code-verify: the answer becomes valid
        stub.setReply("verification_verify", "{\"status\":\"success\",\"verification\":{\"status\":\"success\",\"message\":\"Verified\",\"profile\":{}}}");
        code.setText("123456");
        verify.performClick();
        // Null means no question on the page fails any more.
        assertTrue(waitFor(() -> FormUtils.isValidPage(page) == null));
        assertEquals(1, stub.received("verification_verify").size());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_success).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns true as soon as the condition holds, or false after about 10 seconds. The 50 ms
     * sleep gives other threads time to post their results to the main looper.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
