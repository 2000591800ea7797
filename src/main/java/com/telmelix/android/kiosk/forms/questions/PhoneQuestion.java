/*
 * Shows a phone-number form question made of a country selector and an entry field that is filled
 * from a custom keyboard, and stores the result in a PhoneNumberAnswer. The constructor parses the
 * config and keeps the answer. findViewById builds the views, configView restores the saved number
 * and country, and setListener wires up the country dialog. Each text change either moves a
 * leading international prefix into the country selector or revalidates the answer. When the
 * config enables OTP, sendCode asks the form handler's phone auth callback for a code. onCodeSent
 * keeps the verification id for verifyCode, and the sign-in callbacks set the answer's verified
 * flag and revalidate.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.country.CountryInfo;
import com.telmelix.android.kiosk.country.CountryUtil;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.answer.PhoneNumberAnswer;
import com.telmelix.android.kiosk.forms.config.ConfigPhoneNumber;
import com.telmelix.android.kiosk.forms.config.ConfigVerificationData;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthStateCallback;
import com.telmelix.android.kiosk.ui.dialog.CountrySelectDialog;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Acts as its own PhoneAuthStateCallback, so the auth results for this question's number come back
 * to the methods below.
 */
public class PhoneQuestion extends BaseVerificationQuestion implements PhoneAuthStateCallback, AdapterView.OnItemSelectedListener {
    private final ConfigPhoneNumber config;
    private ViewGroup vgCountry;
    private TextView tvCountryIsoNumeric;
    private ImageView ivCountryFlag;
    private View vArrowDown;
    /**
     * Set only when the supplied answer is a PhoneNumberAnswer, and hasValidAnswer returns false
     * while it is null. It holds the shared state that every step reads and writes: number,
     * country, validity, reason and the verified flag.
     */
    private PhoneNumberAnswer phoneNumberAnswer;
    /**
     * Null until onCodeSent stores the id from the auth callback, then passed with the user's code
     * to verifyOTP.
     */
    private String verificationId;

    public PhoneQuestion(Context context, DBFormQuestionModel question, FormAnswer answer,
                         int themeBgColor, int themeScreenColor, int themeTextColor,
                         LinearLayout ll,
                         CardView parentView, LinearLayout llButtons, FormHandleCallback formHandleCallback) {
        super(context, question, answer, themeBgColor, themeScreenColor, themeTextColor, ll, parentView, llButtons, formHandleCallback);
        config = ConfigPhoneNumber.parse(context, question.config);
        if (answer instanceof PhoneNumberAnswer)
            phoneNumberAnswer = (PhoneNumberAnswer) answer;
    }

    @Override
    protected void findViewById(View view) {
        super.findViewById(view);

        // Inflated without attaching so that it can be added below with explicit MATCH_PARENT
        // layout params.
        LinearLayoutCompat llPhoneNumber = (LinearLayoutCompat) inflater.inflate(R.layout.form_phone_number, flContent, false);

        etText = llPhoneNumber.findViewById(R.id.et_text);
        vgCountry = llPhoneNumber.findViewById(R.id.vg_country);
        ivCountryFlag = vgCountry.findViewById(R.id.country_flag);
        tvCountryIsoNumeric = vgCountry.findViewById(R.id.country_iso_numeric_code);
        vArrowDown = vgCountry.findViewById(R.id.vg_arrow_down);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flContent.addView(llPhoneNumber, layoutParams);

        // Dimension resources come back as float pixels and are rounded to whole pixels for the
        // margin and padding helpers.
        int margin2 = Math.round(context.getResources().getDimension(R.dimen.space_2));
        int padding4 = Math.round(context.getResources().getDimension(R.dimen.space_4));
        int padding8 = Math.round(context.getResources().getDimension(R.dimen.space_8));

        ViewUtils.applyMarginAndPadding(vgCountry, new BoxSpace(padding4), new BoxSpace(padding8));
        ViewUtils.applyMargin(vArrowDown, new BoxSpace(padding4, margin2));
    }

    @Override
    protected void configView() {
        super.configView();

        vArrowDown.setVisibility(View.VISIBLE);
        ViewUtils.setColorFilterOnDrawable(vArrowDown.getBackground(), Color.GRAY);

        // The country falls back to the kiosk's configured ISO2 code when the answer has none.
        // Either way it is looked up again through CountryUtil, so an unknown code leaves
        // countryInfo null and the selector hidden.
        setText(phoneNumberAnswer.number);
        String kioskCountycodeiso2 = SettingHelper.getKioskCountryCodeIso2(context);
        String countryCode = phoneNumberAnswer.countryInfo != null ? phoneNumberAnswer.countryInfo.getCountryIsoAlphaCode() : kioskCountycodeiso2;
        phoneNumberAnswer.countryInfo = CountryUtil.getInstance(context).getCountryInFo(countryCode);
        updateCountryUi();

        // Input comes from the custom keyboard, so the system one stays off
        setInputType(InputType.TYPE_NULL);
        setLines(1);
        setMaxLines(1);
        setHint(config.placeholder);

        // Keyboard taps are ignored once the number is verified, so a verified number cannot be
        // edited from here.
        FormUtils.addCustomKeyboard(etText, themeBgColor, themeScreenColor, themeTextColor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneNumberAnswer.isVerified()) {
                    return;
                }
                FormUtils.getInput(etText, getInputType(), themeBgColor, themeScreenColor, themeTextColor, PhoneQuestion.this);
            }
        });

        // Restores the success or failure display for a reopened answer so that it matches the
        // stored verified flag.
        if (phoneNumberAnswer.isVerified()) {
            success(phoneNumberAnswer.getPhoneNumber());
        } else {
            fail(phoneNumberAnswer.getPhoneNumber());
        }
    }

    /**
     * Hides the country box when no country is set. Otherwise it loads the flag asset named from
     * the alpha code, so an alpha code of "US" gives "CountryFlag/flag_US.png".
     */
    private void updateCountryUi() {
        if (phoneNumberAnswer.countryInfo == null) {
            vgCountry.setVisibility(View.GONE);
        } else {
            vgCountry.setVisibility(View.VISIBLE);
            ImageUtils.setImageFromAsset(context, ivCountryFlag, "CountryFlag/flag_" + phoneNumberAnswer.countryInfo.getCountryIsoAlphaCode() + ".png");
            tvCountryIsoNumeric.setText(phoneNumberAnswer.countryInfo.getCountryIsoNumericCode());
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The box is only visible when a country is set, so the current alpha code is read here
        // without a null check to preselect it in the dialog. The dialog is half the device width
        // wide.
        vgCountry.setOnClickListener(v -> {
            CountrySelectDialog.show(
                    context, LocalizeStringUtils.getString(context, R.string.txt_select),
                    LocalizeStringUtils.getString(context, R.string.txt_search),
                    LocalizeStringUtils.getString(context, R.string.txt_close),
                    phoneNumberAnswer.countryInfo.getCountryIsoAlphaCode(), themeTextColor, themeBgColor,
                    DeviceUtils.getWidth(context) / 2, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true, new CountrySelectDialog.Callback() {
                        @Override
                        public void onSelect(CountryInfo countryInfo) {
                            // A null selection leaves the current country in place.
                            if (countryInfo != null) {
                                phoneNumberAnswer.countryInfo = countryInfo;
                                updateCountryUi();
                            }
                        }

                        @Override
                        public void onCancel(String error) {
                            // A cancel with no error message closes quietly, and only a non-empty
                            // error is toasted.
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtils.toast(context, error);
                            }
                        }
                    });
        });
    }

    @Override
    protected ConfigVerificationData getConfigVerificationData() {
        return config.verificationData;
    }

    @Override
    protected boolean isVerified() {
        return phoneNumberAnswer.isVerified();
    }

    /**
     * Returns true only when the number has been handed to verifyPhoneNumber. The outcome then
     * arrives later through onCodeSent or the sign-in callbacks. It returns false when OTP is off,
     * the field is empty, the theme gives no auth callback, or the answer yields no phone number.
     */
    @Override
    protected boolean sendCode(boolean isResend) {
        if (config.otp) {
            String numberStr = getText();
            if (TextUtils.isEmpty(numberStr)) {
                showErrorOnLayout("Please Enter Phone Number First.");
                return false;
            }

            if (formHandleCallback != null && formHandleCallback.getPhoneAuthCallback() != null) {
                String number = phoneNumberAnswer.getPhoneNumber();
                if (TextUtils.isEmpty(number)) {
                    showErrorOnLayout("Invalid Number");
                    return false;
                } else {
                    formHandleCallback.getPhoneAuthCallback().verifyPhoneNumber(number, this);
                    return true;
                }
            } else {
                // This path shows the error but still falls through to return false.
                showErrorOnLayout("Question Type:- Phone with OTP Not Supported in this theme.");
            }
        }
        return false;
    }

    /**
     * Does nothing when there is no auth callback. verificationId is still null if no code has
     * been sent yet.
     */
    @Override
    protected void verifyCode(String code) {
        if (formHandleCallback != null) {
            PhoneAuthCallback authCallback = formHandleCallback.getPhoneAuthCallback();
            if (authCallback != null) {
                authCallback.verifyOTP(verificationId, code);
            }
        }
    }

    @Override
    protected boolean isOtpEnabled() {
        return config.otp;
    }

    @Override
    protected boolean hasValidAnswer() {
        return phoneNumberAnswer != null;
    }

    /**
     * Clears reason and isValid first so a result from an earlier pass never survives. The checks
     * then stop at the first failure: missing country, empty field, number rejected by
     * ContactUtil. Without a country the stored number is not updated.
     */
    @Override
    protected void validateQuestion() {
        if (etText == null) return;

        String str = getText();
        phoneNumberAnswer.reason = "";
        phoneNumberAnswer.isValid = false;

        if (phoneNumberAnswer.countryInfo == null) {
            phoneNumberAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_select_country);
            return;
        }

        phoneNumberAnswer.number = str;
        // Whatever string getCountryIsoNumericCode returns is prepended to the typed digits with
        // no separator before the validity check.
        String number = phoneNumberAnswer.countryInfo.getCountryIsoNumericCode() + phoneNumberAnswer.number;
        // Checks the typed part alone, because the combined string is never empty once a country
        // is set.
        if (TextUtils.isEmpty(phoneNumberAnswer.number)) {
            phoneNumberAnswer.reason = LocalizeStringUtils.getString(context, R.string.msg_no_field);
        } else if (!ContactUtil.isValidNumber(number)) {
            phoneNumberAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_invalid_phone);
        } else {
            // With OTP enabled, a well-formed number still counts as invalid until it has been
            // verified.
            if (config.otp) {
                phoneNumberAnswer.isValid = phoneNumberAnswer.isVerified();
            } else {
                phoneNumberAnswer.isValid = true;
            }
        }
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    public void onInitialized() {
    }

    /**
     * Stores the id before handing off to the base class's single-argument onCodeSent.
     */
    @Override
    public void onCodeSent(String verificationId, String resendToken) {
        this.verificationId = verificationId;

        onCodeSent(verificationId);
    }

    /**
     * The verified flag is cleared before validateQuestion runs, so under OTP isValid becomes
     * false before the error is shown.
     */
    @Override
    public void onSignInFailed(String errorMessage) {
        fail(phoneNumberAnswer.getPhoneNumber());
        phoneNumberAnswer.setVerified(false);
        validateQuestion();
        showErrorOnLayout(errorMessage);
    }

    @Override
    public void onSignInSuccess() {
        success(phoneNumberAnswer.getPhoneNumber());
        phoneNumberAnswer.setVerified(true);
        validateQuestion();
    }

    /**
     * Updates the country only. It neither refreshes the flag box nor revalidates.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Object itemAtPosition = adapterView.getItemAtPosition(i);
        if (itemAtPosition instanceof CountryInfo) {
            phoneNumberAnswer.countryInfo = (CountryInfo) itemAtPosition;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onValidationError() {
        super.onValidationError();

        // An empty reason, as left by a passing validation, falls back to the generic
        // missing-field message.
        String reason = phoneNumberAnswer.reason;
        if (TextUtils.isEmpty(reason)) {
            reason = LocalizeStringUtils.getString(context, R.string.msg_no_field);
        }

        showErrorOnLayout(reason);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String str = getText();
        // An international number moves its country code into the country selector
        if (str.startsWith("+") && ContactUtil.isValidNumber(str)) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The empty region works because the text starts with '+', which lets the parser
                // read the country code from the number itself.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(str, "");

                CountryInfo countryInFo = CountryUtil.getCountryInFo(phoneNumber.getCountryCode(), 0, CountryUtil.getInstance(context).getList());
                // The digits are stripped even when no listed country matches the calling code,
                // and the selector then keeps its previous country.
                if (countryInFo != null) {
                    phoneNumberAnswer.countryInfo = countryInFo;
                    updateCountryUi();
                }
                str = str.substring("+".concat(String.valueOf(phoneNumber.getCountryCode())).length());

                // The stripped text has no leading '+', so a later pass through this method takes
                // the validation branch.
                setText(str);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        } else {
            validateQuestion();
            // Redraws the success or failure state after each validation so the display follows
            // the verified flag.
            if (phoneNumberAnswer.isVerified()) {
                success(phoneNumberAnswer.getPhoneNumber());
            } else {
                fail(phoneNumberAnswer.getPhoneNumber());
            }
        }
    }
}
