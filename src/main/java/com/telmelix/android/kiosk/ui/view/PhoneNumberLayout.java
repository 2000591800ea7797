/*
 * Wraps an already-inflated phone-number verification view and switches it between the steps of an
 * OTP flow: entering a number, a countdown counter, OTP entry with a verify button, and a success
 * badge with a change-number link. The constructor binds every child view once. The public setters
 * then toggle visibility and styling on those shared view references. success() and fail() each
 * reset the action button, counter, OTP block, success badge and change-number link in one step,
 * then clear the error. setActionText and setCounterText exclude each other: each hides the
 * other's view before styling its own.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class PhoneNumberLayout {

    private Context context;

    private AppCompatTextView tvLabel, tvError;
    private LinearLayoutCompat llPhoneNumber, llOtp;
    private EditText etText;
    public Spinner sCountry;
    private AppTextButton tvAction, tvVerifyOtp;
    private TextView tvCounter, tvSuccess, tvChangeNumber;
    private PinEntryEditText etOtp;

    private ProgressBar pbLoadingOtp, pbLoadingVerify;

    /**
     * findViewById must run before configView, because configView styles tvSuccess and calls
     * setError, which read the bound views.
     */
    public PhoneNumberLayout(Context context, View v) {
        this.context = context;
        findViewById(v);
        configView();
    }

    private void findViewById(View v) {
        tvLabel = v.findViewById(R.id.tv_label);
        llPhoneNumber = v.findViewById(R.id.layout_et);
        etText = v.findViewById(R.id.et_text);
        sCountry = v.findViewById(R.id.spinner_country);
        tvAction = new AppTextButton(v.findViewById(R.id.tv_action));
        tvCounter = v.findViewById(R.id.tv_counter);
        pbLoadingOtp = v.findViewById(R.id.pb_loading_otp);
        tvSuccess = v.findViewById(R.id.tv_success);
        tvChangeNumber = v.findViewById(R.id.tv_change_number);

        llOtp = v.findViewById(R.id.layout_verify_otp);
        etOtp = llOtp.findViewById(R.id.et_otp);
        tvVerifyOtp = new AppTextButton(llOtp.findViewById(R.id.tv_verify_otp));
        pbLoadingVerify = v.findViewById(R.id.pb_loading_verify);
        tvError = v.findViewById(R.id.tv_error);
    }

    private void configView() {
        ViewUtils.setThemeColorRes(tvSuccess, R.color.vp_green, R.color.vp_green);
        tvSuccess.setTextColor(ContextCompat.getColor(context, R.color.vp_white));
        // The null message leaves the field in its idle state: empty error text and a grey border.
        // It also clears focus and hides the keyboard at construction.
        setError(null);
    }

    /**
     * Returns null when the layout has no et_text, otherwise the trimmed input, for example " 555
     * 123 " becomes "555 123".
     */
    public String getText() {
        if (etText == null)
            return null;
        return etText.getText().toString().trim();
    }

    public void setLabel(int labelRes) {
        setLabel(LocalizeStringUtils.getString(context, labelRes));
    }

    public void setLabel(String label) {
        ViewUtils.setText(tvLabel, label);
    }

    public void setText(int textRes) {
        setText(LocalizeStringUtils.getString(context, textRes));
    }

    public void setText(String text) {
        ViewUtils.setText(etText, text, false);
    }

    public void setHint(int hintRes) {
        setHint(LocalizeStringUtils.getString(context, hintRes));
    }

    public void setHint(String hint) {
        if (etText != null)
            etText.setHint(hint);
    }

    public AppTextButton getTvAction() {
        return tvAction;
    }

    /**
     * A null or empty number hides the link and returns early, so the previous text and listener
     * stay attached for a later setChangeNumberVisibility(true). A null listener likewise keeps
     * whatever listener was set before.
     */
    public void setChangeNumberText(String number, int tvChangeNumberColorRes, View.OnClickListener listener) {
        if (TextUtils.isEmpty(number)) {
            tvChangeNumber.setVisibility(View.GONE);
            return;
        }
        tvChangeNumber.setVisibility(View.VISIBLE);

        SpannableString content = new SpannableString(number);
        // The underline spans the whole number, from index 0 to its length, with no span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvChangeNumber.setText(content);
        tvChangeNumber.setTextColor(ContextCompat.getColor(context, tvChangeNumberColorRes));
        if (listener != null) {
            tvChangeNumber.setOnClickListener(listener);
        }
    }

    public void setActionText(String actionText,
                              int tvActionBackgroundColorRes,
                              int tvActionBorderColorRes,
                              int tvActionTextColorRes, View.OnClickListener listener) {

        tvCounter.setVisibility(View.GONE);
        tvAction.setTextProperty(context, tvActionBackgroundColorRes, tvActionBorderColorRes,
                tvActionTextColorRes, actionText, listener);
    }

    /**
     * The counter gets no listener, and setTextProperty skips null listeners, so any click
     * listener set earlier on tvCounter is not removed.
     */
    public void setCounterText(String counter,
                               int tvCounterBackgroundColorRes,
                               int tvCounterBorderColorRes,
                               int tvCounterTextColorRes) {
        tvAction.setVisibility(false);
        setTextProperty(tvCounter, tvCounterBackgroundColorRes, tvCounterBorderColorRes,
                tvCounterTextColorRes, counter, null);
    }

    public void setVerifyOtp(String verify,
                             int actionBackgroundColor,
                             int tvActionBorderColorRes,
                             int actionTextColor,
                             View.OnClickListener listener) {

        tvVerifyOtp.setTextProperty(context, actionBackgroundColor, tvActionBorderColorRes,
                actionTextColor, verify, listener);
    }

    /**
     * Shared styling for plain TextViews: theme background and border first, then resolved text
     * colour, then text. The listener is replaced only when one is given.
     */
    private void setTextProperty(TextView textView,
                                 int backgroundColorRes,
                                 int borderColorRes,
                                 int textColorRes,
                                 String text, View.OnClickListener listener) {
        ViewUtils.setThemeColorRes(textView, backgroundColorRes, borderColorRes);
        textView.setTextColor(ContextCompat.getColor(context, textColorRes));
        ViewUtils.setText(textView, text);
        if (listener != null)
            textView.setOnClickListener(listener);
    }

    public void setError(int errorRes) {
        setError(LocalizeStringUtils.getString(context, errorRes));
    }

    public void setError(String message) {
        ViewUtils.setText(tvError, message);
        // The border, focus and keyboard handling need etText, while tvError is updated even
        // without it. Every call, including the clearing call with null or empty text, drops focus
        // and hides the keyboard, so calling this while the user is typing dismisses their input
        // method.
        if (etText != null) {
            // Border turns red while an error is shown
            if (TextUtils.isEmpty(message))
                ViewUtils.setThemeColorRes(llPhoneNumber, R.color.vp_white, R.color.vp_grey);
            else
                ViewUtils.setThemeColorRes(llPhoneNumber, R.color.vp_white, R.color.vp_red);

            etText.clearFocus();
            hideSoftKeyboard(etText);
        }
    }

    /**
     * Final verified state: action, counter and OTP block hidden, success badge and change-number
     * link shown.
     */
    public void success() {
        tvAction.setVisibility(false);
        tvCounter.setVisibility(View.GONE);
        llOtp.setVisibility(View.GONE);
        tvSuccess.setVisibility(View.VISIBLE);
        setChangeNumberVisibility(true);
        setError(null);
    }

    /**
     * Returns to the number-entry state: only the action button stays visible, so the user can
     * request a new code.
     */
    public void fail() {
        tvAction.setVisibility(true);
        tvCounter.setVisibility(View.GONE);
        llOtp.setVisibility(View.GONE);
        tvSuccess.setVisibility(View.GONE);
        setChangeNumberVisibility(false);
        setError(null);
    }

    private void hideSoftKeyboard(View view) {
        if (view != null) {
            // The keyboard is hidden using the field's window token with no flags.
            InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The value goes straight to EditText.setInputType, so it must be an InputType flag
     * combination.
     */
    public void setInputType(int validationType) {
        if (etText != null)
            etText.setInputType(validationType);
    }

    public void setLines(int lines) {
        if (etText != null)
            etText.setLines(lines);
    }

    public void setMaxLines(int lines) {
        if (etText != null)
            etText.setMaxLines(lines);
    }

    public EditText getEditText() {
        return etText;
    }

    public void setOtpLayoutVisibility(boolean isVisible) {
        llOtp.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setProgressOtpVisibility(boolean isVisible) {
        pbLoadingOtp.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress bar and the verify button swap places, so while verification runs the button
     * cannot be tapped again.
     */
    public void setProgressVerifyVisibility(boolean isVisible) {
        pbLoadingVerify.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvVerifyOtp.setVisibility(!isVisible);
    }

    public void setChangeNumberVisibility(boolean visible) {
        tvChangeNumber.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when no et_otp view was found, otherwise the trimmed code.
     */
    public String getOtpCode() {
        if (etOtp == null)
            return null;
        return etOtp.getText().toString().trim();
    }
}
