/*
 * Builds form questions with FormUtils.addQuestion into a bare LinearLayout and fills them the way
 * a visitor does. Tapping a field opens the app's input dialog, the text goes into its edit_text,
 * and btn_ok closes it. FormUtils.isValidPage is expected to return the first failing question on
 * a page, or null when every question passes. The tests cover required flags and lengths, the
 * payment total, phone country and OTP, and submitting, where a backend stub receives the answers
 * either at once or through the pending queue.
 */
package com.telmelix.android.kiosk.misc.util;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.callback.FormSubmitCallback;
import com.telmelix.android.kiosk.forms.model.FormSubmitResultType;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form questions as FormUtils builds them, typed into through the app's input dialog. */
@RunWith(RobolectricTestRunner.class)
public class FormUtilsTest {

    private Activity activity;
    private LinearLayout container;
    /**
     * Only the submit test starts a stub, so this stays null in the others and tearDown checks for
     * that.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        // as Android does before the app runs (the flags of the phone question load through Picasso)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // A plain AppCompatActivity is enough to host the built views and act as their context.
        activity = Robolectric.setupActivity(androidx.appcompat.app.AppCompatActivity.class);
        container = new LinearLayout(activity);
        // FormUtils keeps answers between calls, so they are cleared here to stop one test's
        // entries from reaching the next.
        FormUtils.clearAnswers(activity);
    }

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
    }

    /**
     * Each call appends one question view to container, so the view from the n-th call sits at
     * child index n − 1, which is how enter and the tests address it.
     */
    private DBFormQuestionModel add(int id, String slug, boolean required, String config) {
        DBFormQuestionModel question = new DBFormQuestionModel();
        question.id = id;
        question.form_question_version_id = id + 100;
        question.title = slug + " " + id;
        question.is_required = required;
        question.config = config;
        DBTypeModel type = new DBTypeModel();
        type.slug = slug;
        FormUtils.addQuestion(activity, 0, container, question, type, 0xff000000, 0xffffffff, 0xff000000);
        return question;
    }

    /** Taps the question's field and types into the dialog it opens, as a visitor does. */
    private EditText enter(int index, String text) {
        // The question's view wraps its field in layout groups, so the field is found by a
        // depth-first search.
        EditText field = findEditText(container.getChildAt(index));
        field.performClick();
        // Running the main looper's queued work lets the dialog appear before
        // ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
        input.setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The looper is run again so the OK handler's updates reach the field before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void requiredAndOptionalAnswersAndTheirLengths() {
        DBFormQuestionModel name = add(1, "short.text", true, "{\"placeholder\":\"Name\",\"min\":2,\"max\":40}");
        DBFormQuestionModel comments = add(2, "long.text", false, "{\"placeholder\":\"Comments\",\"lines\":3,\"min\":0,\"max\":500}");
        DBFormQuestionModel email = add(3, "email", false, "{\"placeholder\":\"Email\",\"min\":5,\"max\":80}");
        ArrayList<DBFormQuestionModel> page = new ArrayList<>(Arrays.asList(name, comments, email));

        // a required question left empty fails; optional ones left empty pass
        assertSame(name, FormUtils.isValidPage(page));
        enter(0, "A");
        // One character is below the config's min of 2, so the name question still fails.
        assertSame("shorter than min", name, FormUtils.isValidPage(page));
        // Sixty characters go in but the field keeps 40, the config's max.
        assertEquals("the field stops at max", 40, enter(0, "x".repeat(60)).getText().length());
        // Comments and email were never filled, but both are optional, so the page passes once the
        // name is within 2 to 40 characters.
        assertNull(FormUtils.isValidPage(page));

        // an optional answer, once given, must be valid
        enter(2, "not-an-email");
        // The address meets email's min of 5, so this failure comes from its format.
        assertSame(email, FormUtils.isValidPage(page));
        enter(2, "ann@example.invalid");
        assertNull(FormUtils.isValidPage(page));
    }

    @Test
    public void thePaymentTotalFollowsTheChosenPrices() {
        // The third element of each price_list entry is its amount (Small 1, Large 3). Both
        // questions share the list and differ only in mode.
        String prices = "\"price_label\":\"Tip\",\"price_list\":[[1,\"Small\",1],[2,\"Large\",3]],\"price_other\":\"\"}";
        add(1, "payment", false, "{\"mode\":\"Anyone\"," + prices);
        add(2, "payment", false, "{\"mode\":\"Multiple\"," + prices);
        View anyOne = container.getChildAt(0);
        View multiple = container.getChildAt(1);

        // one of: the last choice counts
        tapText(anyOne, "Small");
        tapText(anyOne, "Large");
        // The total is shown after the label and " : " as a double, so 3 prints as 3.0.
        assertEquals("Tip : 3.0", findText(anyOne, "Tip :").getText().toString());
        // several: they add up
        tapText(multiple, "Small");
        tapText(multiple, "Large");
        assertEquals("Tip : 4.0", findText(multiple, "Tip :").getText().toString());
    }

    @Test
    public void phoneNumbersTakeTheirCountryAndMustBeValidOrVerified() {
        // plain is optional with OTP off; otp is required with OTP on.
        DBFormQuestionModel plain = add(1, "phone", false, "{\"placeholder\":\"Phone\",\"otp\":false}");
        DBFormQuestionModel otp = add(2, "phone", true, "{\"placeholder\":\"Phone\",\"otp\":true}");
        // Only plain is on this page, so the OTP question, which is checked on its own page later,
        // cannot affect these results.
        ArrayList<DBFormQuestionModel> page = new ArrayList<>(Arrays.asList(plain));

        // an international number picks its country from countries.dat
        assertEquals("7911123456", enter(0, "+447911123456").getText().toString());
        assertEquals("+44", ((android.widget.TextView) container.getChildAt(0).findViewById(R.id.country_iso_numeric_code)).getText().toString());
        assertNull(FormUtils.isValidPage(page));
        // "12" is not a valid number, and although plain is optional, an answer that is given must
        // be valid.
        enter(0, "12");
        assertSame(plain, FormUtils.isValidPage(page));

        // with OTP on, a valid number still waits for its code
        enter(1, "+4915123456789");
        assertSame(otp, FormUtils.isValidPage(new ArrayList<>(Arrays.asList(otp))));
    }

    /**
     * Searches depth first for the first TextView whose text starts with prefix, returning null
     * when none does. A label that is a prefix of another is matched wherever it comes first in
     * the tree.
     */
    private static android.widget.TextView findText(View view, String prefix) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(prefix)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the matched view, then runs the main looper so the total is updated before it is
     * read.
     */
    private static void tapText(View view, String text) {
        findText(view, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitSendsTheAnswersOrQueuesThemUntilThePendingFormsAreSent() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-forms"));
        stub.trustForClients();
        // This test points the API base URL, not the account domain, at the stub.
        SettingHelper.setApiBaseUrl(activity, stub.baseUrl());
        DBFormModel form = new DBFormModel();
        form.id = 701;
        form.catalog_id = 7;
        // The list holds only this first 7301 question object; a second view with the same id is
        // added later.
        ArrayList<DBFormQuestionModel> questions = new ArrayList<>(Arrays.asList(
                add(7301, "short.text", true, "{\"placeholder\":\"Name\",\"min\":2,\"max\":40}")));

        // sent at once: the stand-in gets the answer and the app hears SUCCESS
        enter(0, "Ann");
        // Without caching, the result only arrives after the network call, so the list is polled.
        List<FormSubmitResultType> results = submit(form, questions, false);
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(FormSubmitResultType.SUCCESS, results.get(0));
        assertTrue(String.valueOf(stub.lastReceived("form_response")), String.valueOf(stub.lastReceived("form_response")).contains("Ann"));

        // cache mode: SUCCESS at once, the stored row goes out with the pending queue
        add(7301, "short.text", true, "{\"placeholder\":\"Name\",\"min\":2,\"max\":40}");
        enter(1, "Bob");
        List<FormSubmitResultType> cached = submit(form, questions, true);
        // In cache mode the result is already in the list when submitForm returns, so no wait is
        // needed.
        assertEquals(Arrays.asList(FormSubmitResultType.SUCCESS), cached);
        assertTrue(waitFor(() -> String.valueOf(stub.lastReceived("form_response")).contains("Bob")));
    }

    /**
     * Collects each result type the callback reports, in call order. isCacheFormResponse selects
     * whether submitForm stores the answers for the pending queue or sends them at once.
     */
    private List<FormSubmitResultType> submit(DBFormModel form, ArrayList<DBFormQuestionModel> questions, boolean cache) {
        List<FormSubmitResultType> results = new ArrayList<>();
        FormUtils.submitForm(activity, 202, form, questions, new FormSubmitCallback.Callback() {
            @Override
            public void onSubmit(FormSubmitResultType type, HashMap<Integer, FormAnswer> answersMap, APIFormResponseModel response, String optionalMessage) {
                results.add(type);
            }

            @Override
            public boolean isCacheFormResponse() {
                return cache;
            }
        });
        return results;
    }

    /**
     * Polls every 50 ms for up to 10 s and runs main-looper tasks on each round so callbacks
     * posted there can fire. It returns false on timeout, which the calling assert turns into a
     * failure.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
