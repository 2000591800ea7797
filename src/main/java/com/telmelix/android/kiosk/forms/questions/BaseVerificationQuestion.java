/*
 * Builds a form question that confirms the typed answer with a one-time code. addQuestion inflates
 * the verification layout, then binds the views, styles them and attaches click handlers, in that
 * order, because the later steps dereference the bound fields. Subclasses send and check the code
 * and report back through onCodeSent, success and fail. These switch the screen between the send
 * button, a countdown, the code entry with its verify button, and a success badge. The countdown
 * is a background loop that posts one tick per second to the UI thread and shares count and the
 * volatile isRunning flag with it.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.config.ConfigVerificationData;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.AppTextButton;
import com.telmelix.android.kiosk.ui.view.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

/*
 * How to Use ?,
 * set three views,
 * 1.LinearLayoutCompat llVerification,
 * 2.FrameLayout flContent,
 * 3.AppTextButton tvAction

 * for otp dialog,
 * set six views,
 * 1.TextView tvCounter,
 * 2.ProgressBar pbLoadingCode,
 * 3.TextView tvSuccess,
 * 4.TextView tvChangeVerification,
 * 5.LinearLayoutCompat llCode,
 * 6.AppTextButton tvVerifyCode & ProgressBar pbLoadingVerify

 * */
public abstract class BaseVerificationQuestion extends BaseEditTextQuestion {
    /**
     * Input box whose stroke setError switches between grey and red.
     */
    protected LinearLayoutCompat llVerification;
    protected FrameLayout flContent, flExtraData;
    /**
     * Send or resend button; its label and the resend flag change together through setActionText.
     */
    protected AppTextButton tvAction;

    protected TextView tvCounter, tvChangeVerification;
    protected ProgressBar pbLoadingCode;
    protected TextView tvSuccess;
    protected LinearLayoutCompat llCode;
    protected PinEntryEditText etCode;
    protected AppTextButton tvVerifyCode;
    protected ProgressBar pbLoadingVerify;
    /**
     * Verification ids for which onCodeSent ran. success removes an id, and fail uses its presence
     * to pick the resend label, show the code entry and restart the countdown.
     */
    private final Map<String, Boolean> mapOtpSend = new HashMap<>();
    /**
     * Seconds left on the countdown, reset to AppConstants.MAX_RESEND_TIME_IN_SEC by onCodeSent
     * and decremented only inside UI-thread ticks.
     */
    private int count;
    /**
     * Volatile because the background loop reads it while UI-thread ticks write it; it also stops
     * startCounter from launching a second loop.
     */
    private volatile boolean isRunning;
    /**
     * Passed to sendCode. It is true only after the countdown expires and puts up the resend
     * label, and every four-argument setActionText call resets it to false.
     */
    private boolean resend;

    public BaseVerificationQuestion(Context context, DBFormQuestionModel question, FormAnswer answer, int page, int posQuestion, int posLabel, LinearLayout llTitle, CardView cvMain, LinearLayout llMain, FormHandleCallback formHandleCallback) {
        super(context, question, answer, page, posQuestion, posLabel, llTitle, cvMain, llMain, formHandleCallback);
    }

    @Override
    public final void addQuestion() {
        // When this returns false, only an error view showing the answer is added and no
        // verification layout is built.
        if (!hasValidAnswer()) {
            addErrorView("Invalid Answer : " + answer);
            return;
        }

        // Inflated without attaching to llMain so the views can be bound and configured before the
        // root is added below.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.form_verification, llMain, false);
        View layoutVerification = root.findViewById(R.id.verification_layout);

        // Must run before configView and setListener, which dereference the fields it assigns.
        findViewById(layoutVerification);
        configView();
        setListener();

        llMain.addView(root);
        // Added after the verification layout, so the error view sits below it.
        addErrorView();
    }

    @Override
    protected abstract void validateQuestion();

    /**
     * Checked first by addQuestion; false replaces the whole verification layout with an error
     * view.
     */
    protected abstract boolean hasValidAnswer();

    protected abstract ConfigVerificationData getConfigVerificationData();

    /**
     * Called by the verify button with a trimmed code of at least six characters.
     */
    protected abstract void verifyCode(String code);

    /**
     * Read on each countdown tick; true ends the loop.
     */
    protected abstract boolean isVerified();

    protected abstract int getInputType();

    /**
     * Receives the resend flag. Only a true return switches the screen to the code-loading state;
     * false leaves everything as it was.
     */
    protected abstract boolean sendCode(boolean isResend);

    /**
     * When false, configView hides the send button, counter, code entry and success badge, and
     * success and fail only clear the error.
     */
    protected boolean isOtpEnabled() {
        return true;
    }

    protected void findViewById(View view) {
        llVerification = view.findViewById(R.id.layout_et);
        flContent = view.findViewById(R.id.container_content);
        // Both buttons are wrapped in AppTextButton, whose setVisibility takes a boolean rather
        // than a View constant.
        tvAction = new AppTextButton(view.findViewById(R.id.tv_action));

        //OTP View
        {
            tvCounter = view.findViewById(R.id.tv_counter);
            pbLoadingCode = view.findViewById(R.id.pb_loading_code);
            tvSuccess = view.findViewById(R.id.tv_success);
            tvChangeVerification = view.findViewById(R.id.tv_change_verification);
            llCode = view.findViewById(R.id.layout_verify_code);
            // The code field and verify button are looked up inside llCode, so hiding llCode hides
            // both.
            etCode = llCode.findViewById(R.id.et_code);
            tvVerifyCode = new AppTextButton(llCode.findViewById(R.id.tv_verify_code));
            pbLoadingVerify = view.findViewById(R.id.pb_loading_verify);
            flExtraData = view.findViewById(R.id.container_extra_data);
        }
    }

    protected void configView() {
        if (isOtpEnabled()) {
            //init view
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvSuccess, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // The success badge is themed once here with a green fill and white text.
            ViewUtils.setThemeColorRes(tvSuccess, R.color.vp_green, R.color.vp_green);
            tvSuccess.setTextColor(ContextCompat.getColor(context, R.color.vp_white));

            ConfigVerificationData config = getConfigVerificationData();

            //AppTextButton : Send Code
            setActionText(config.get_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white);
            // Labels and colors are set up front while the send and verify buttons start hidden.
            tvAction.setVisibility(false);

            //TextView : Change Number
            setChangeVerificationText(config.change_verification, R.color.vp_grey);
            setChangeNumberVisibility(false);

            //AppTextButton : Verify Code
            setVerifyCode(config.verify_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white, null);
            tvVerifyCode.setVisibility(false);
        } else {
            // Without OTP, the send button, counter, code entry and success badge are all hidden.
            tvAction.setVisibility(false);
            tvCounter.setVisibility(View.GONE);
            llCode.setVisibility(View.GONE);
            tvSuccess.setVisibility(View.GONE);
        }
    }

    protected void setListener() {
        // Send or resend: nothing changes unless sendCode accepts the request.
        tvAction.setOnClickListener(view -> {
            if (sendCode(resend)) {
                tvAction.setVisibility(false);
                setProgressCodeVisibility(true);
                setCode("");
                setCodeLayoutVisibility(false);
                // setProgressVerifyVisibility(false) also shows the verify button, so the next
                // line hides it again.
                setProgressVerifyVisibility(false);
                tvVerifyCode.setVisibility(false);
                // The answer field is locked while a code is pending; the null check covers
                // questions without etText.
                if (etText != null) {
                    etText.setFocusable(false);
                    etText.setClickable(false);
                }
            }
        });

        //TextView : Change Number
        tvChangeVerification.setOnClickListener(view -> {
            // Change link: drops the resend state and restores the first-send label. It then
            // passes the answer field, input type, theme colors and this question to
            // FormUtils.getInput.
            resend = false;
            setActionText(getConfigVerificationData().get_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white);
            tvAction.setVisibility(false);
            FormUtils.getInput(etText, getInputType(), themeBgColor, themeScreenColor, themeTextColor, this);
        });

        //AppTextButton Verify OTP
        tvVerifyCode.setOnClickListener(view -> {
                    // getCode returns null when etCode is unbound, and TextUtils.isEmpty treats
                    // that as empty.
                    String otp = getCode();
                    // Codes shorter than six characters never reach verifyCode: "1234" shows the
                    // error, while "123456" is sent on.
                    if (TextUtils.isEmpty(otp) || otp.length() < 6) {
                        showErrorOnLayout("Invalid Otp");
                    } else {
                        // With no countdown running, the send button, code spinner and counter are
                        // hidden before the verify spinner appears.
                        if (!isRunning) {
                            tvAction.setVisibility(false);
                            setProgressCodeVisibility(false);
                            tvCounter.setVisibility(View.GONE);
                        }
                        // Showing the spinner also hides the verify button, blocking a second tap
                        // until success or fail resets it.
                        setProgressVerifyVisibility(true);
                        verifyCode(otp);
                    }
                }
        );
    }

    /**
     * The work is posted to the UI thread, so synchronized covers only the posting, not the view
     * updates.
     */
    protected synchronized void onCodeSent(String verificationId) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded so a later fail with this id offers resend and keeps the code entry.
                mapOtpSend.put(verificationId, true);

                setProgressCodeVisibility(false);

                //show OTP Input and Verify btn
                showErrorOnLayout(null);
                setCodeLayoutVisibility(true);
                tvVerifyCode.setVisibility(true);

                //show counter
                setCounterText(String.valueOf(AppConstants.MAX_RESEND_TIME_IN_SEC), R.color.message_status_pending, R.color.message_status_pending, R.color.vp_white);

                //start counter
                count = AppConstants.MAX_RESEND_TIME_IN_SEC;
                // If a loop is already running, startCounter returns at once. Resetting count here
                // still makes that loop count down again from the full value.
                startCounter();
            }
        });
    }

    /**
     * Starts at most one background loop. Each second the loop posts a tick to the UI thread, and
     * the tick decides through isRunning whether the loop goes on.
     */
    private void startCounter() {
        if (!isRunning) {
            isRunning = true;
            ViewUtils.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        // An interrupt only ends the current sleep early; the loop continues while
                        // isRunning holds.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Written once, staying true only when another tick is due. The
                                // loop therefore ends once the question is verified, the action
                                // button is showing, or count reaches 0. From 60 that is 60
                                // visible decrements, then one more tick that puts up the resend
                                // label.
                                boolean keepRunning = false;
                                if (!isVerified() && !tvAction.isVisible()) {
                                    if (count > 0) {
                                        count--;
                                        setCounterText(String.valueOf(count), R.color.message_status_pending, R.color.message_status_pending, R.color.vp_white);
                                        keepRunning = true;
                                    } else {
                                        ConfigVerificationData config = getConfigVerificationData();
                                        setActionText(config.resend_code_label, R.color.message_status_pending, R.color.vp_white, R.color.vp_white, true);
                                    }
                                }
                                isRunning = keepRunning;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * An empty or null label hides the change link; otherwise the whole label is underlined.
     */
    public void setChangeVerificationText(String label, int colorRes) {
        if (TextUtils.isEmpty(label)) {
            tvChangeVerification.setVisibility(View.GONE);
        } else {
            tvChangeVerification.setVisibility(View.VISIBLE);

            //TextView : Change Number
            SpannableString content = new SpannableString(label);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            tvChangeVerification.setText(content);
            tvChangeVerification.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public void setActionText(String text, int bgRes, int strokeRes, int colorRes) {
        setActionText(text, bgRes, strokeRes, colorRes, false);
    }

    /**
     * Stores isResend for the next sendCode call and hides the counter, mirroring setCounterText,
     * which hides the button.
     */
    public void setActionText(String text, int bgRes, int strokeRes, int colorRes, boolean isResend) {
        resend = isResend;
        tvCounter.setVisibility(View.GONE);
        tvAction.setTextProperty(context, bgRes, strokeRes, colorRes, text, null);
    }

    /**
     * Hides the send button before styling the counter.
     */
    public void setCounterText(String text, int bgRes, int strokeRes, int colorRes) {
        tvAction.setVisibility(false);
        setTextProperty(tvCounter, bgRes, strokeRes, colorRes, text, null);
    }

    public void setVerifyCode(String label, int bgRes, int strokeRes, int colorRes, View.OnClickListener listener) {
        tvVerifyCode.setTextProperty(context, bgRes, strokeRes, colorRes, label, listener);
    }

    private void setTextProperty(TextView textView, int colorBackgroundRes, int colorStrokeRes, int colorTextRes, String text, View.OnClickListener listener) {
        ViewUtils.setThemeColorRes(textView, colorBackgroundRes, colorStrokeRes);
        textView.setTextColor(ContextCompat.getColor(context, colorTextRes));
        ViewUtils.setText(textView, text);
        // A null listener leaves any handler already set on the view in place.
        if (listener != null) {
            textView.setOnClickListener(listener);
        }
    }

    /**
     * Resolves the localized string, then takes the same posted path as the String overload.
     */
    protected void showErrorOnLayout(int resId) {
        showErrorOnLayout(LocalizeStringUtils.getString(context, resId));
    }

    /**
     * Posts setError to the UI thread, so it can be called off the main thread; null clears the
     * error, as onCodeSent does.
     */
    protected void showErrorOnLayout(String text) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setError(text);
            }
        });
    }

    public void setError(int resId) {
        setError(LocalizeStringUtils.getString(context, resId));
    }

    @Override
    protected void onValidationError() {
        super.onValidationError();
        // Shows the reason stored on the answer, then calls the subclass's validateQuestion.
        setError(answer.reason);
        validateQuestion();
    }

    @Override
    protected void onValidationSuccess() {
        super.onValidationSuccess();
        setError(null);
    }

    public void setError(String text) {
        ViewUtils.setText(tvError, text);
        // Empty text gives the input box a grey stroke; any message gives it a red one.
        if (TextUtils.isEmpty(text)) {
            ViewUtils.setThemeColorRes(llVerification, R.color.vp_white, R.color.vp_grey);
        } else {
            ViewUtils.setThemeColorRes(llVerification, R.color.vp_white, R.color.vp_red);
        }

        //hide keyboard only for edit text
        if (etText != null) {
            // Runs on every call, including the clears from success, fail and onValidationSuccess,
            // so each of them dismisses the keyboard.
            etText.clearFocus();
            hideSoftKeyboard(etText);
        }
    }

    /**
     * Reports a verified code. With OTP on, the id is forgotten, the countdown and code entry give
     * way to the success badge, and the change link appears; the error is cleared either way.
     */
    public void success(String verificationId) {
        if (isOtpEnabled()) {
            if (!TextUtils.isEmpty(verificationId)) {
                mapOtpSend.remove(verificationId);
            }

            // Hiding the spinner makes the verify button visible, but the button sits inside
            // llCode, which is hidden just below.
            setProgressVerifyVisibility(false);
            tvAction.setVisibility(false);
            tvCounter.setVisibility(View.GONE);
            llCode.setVisibility(View.GONE);
            tvSuccess.setVisibility(View.VISIBLE);
            setChangeNumberVisibility(true);
        }
        setError(null);
    }

    /**
     * Rebuilds the pre-success state from whether a code was delivered for this id. A null or
     * unknown id counts as no code sent: the get-code label is used and the code entry is hidden.
     */
    public void fail(String verificationId) {
        //hide extra layout if number not verified
        if (isOtpEnabled()) {
            boolean isCodeSent = mapOtpSend.containsKey(verificationId);
            tvSuccess.setVisibility(View.GONE);
            setChangeNumberVisibility(false);

            ConfigVerificationData config = getConfigVerificationData();

            setActionText(isCodeSent ? config.resend_code_label : config.get_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white);
            // count is not reset here, so a countdown that had already reached 0 puts up the
            // resend label on its first tick, one second later.
            if (isCodeSent) {
                startCounter();
            }

            // With a live countdown the send button is hidden; otherwise the counter is.
            if (isCodeSent && isRunning) {
                tvAction.setVisibility(false);
            } else {
                tvCounter.setVisibility(View.GONE);
            }

            llCode.setVisibility(isCodeSent ? View.VISIBLE : View.GONE);

            // Hiding the verify spinner shows the verify button, and the next line sets it visible
            // in any case.
            setProgressVerifyVisibility(false);

            tvVerifyCode.setVisibility(true);
            // The rejected code is wiped from the entry field.
            setCode("");
        }
        setError(null);
    }

    public void setCodeLayoutVisibility(boolean isVisible) {
        llCode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setProgressCodeVisibility(boolean isVisible) {
        pbLoadingCode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The spinner and the verify button are mutually exclusive: one is shown exactly when the
     * other is hidden.
     */
    public void setProgressVerifyVisibility(boolean isVisible) {
        pbLoadingVerify.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvVerifyCode.setVisibility(!isVisible);
    }

    public void setChangeNumberVisibility(boolean isVisible) {
        tvChangeVerification.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Trimmed, so surrounding spaces do not count toward the six-character minimum; null when the
     * code field was never bound.
     */
    public String getCode() {
        return etCode == null ? null : etCode.getText().toString().trim();
    }

    /**
     * Does nothing when the code field is not bound.
     */
    public void setCode(String code) {
        if (etCode != null) {
            etCode.setText(code);
        }
    }
}
