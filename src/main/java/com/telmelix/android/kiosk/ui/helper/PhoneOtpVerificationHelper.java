/*
 * Drives a phone-number field inside a kiosk form, with optional one-time-code verification when
 * the phone profile has auth set. The owner calls findViewById on the inflated layout, then
 * configView and setListener, and the helper becomes the PhoneAuthStateCallback handed to
 * PhoneAuthCallback.verifyPhoneNumber. onCodeSent, onSignInFailed and onSignInSuccess come back
 * from that flow, and on success the order user is fetched with APIClient and cached in
 * mapVerified under the country-prefixed number. The one action slot switches between a get-code
 * button and a countdown run on a background thread, which offers resend when it reaches zero.
 */
package com.telmelix.android.kiosk.ui.helper;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.country.CountryInfo;
import com.telmelix.android.kiosk.country.CountrySpinnerAdapter;
import com.telmelix.android.kiosk.country.CountryUtil;
import com.telmelix.android.kiosk.forms.config.ConfigVerificationData;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.api.APIOrderUserModel;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthStateCallback;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.AppTextButton;
import com.telmelix.android.kiosk.ui.view.CustomFontTextView;
import com.telmelix.android.kiosk.ui.view.PinEntryEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its per-number state in memory only, so a number verified earlier in the same helper shows
 * as verified again without a new code.
 */
public class PhoneOtpVerificationHelper implements PhoneAuthStateCallback {

    private final Context context;
    private final IThemeColorCallback colorCallback;
    private final PhoneAuthCallback phoneAuthCallback;
    private final CustomProfileCallback customProfileCallback;

    /**
     * The four labels are filled from localized strings here; configView and the countdown read
     * them later from verificationData.
     */
    public PhoneOtpVerificationHelper(Context context, IThemeColorCallback colorCallback, PhoneAuthCallback phoneAuthCallback, CustomProfileCallback customProfileCallback) {
        this.context = context;
        this.colorCallback = colorCallback;
        this.phoneAuthCallback = phoneAuthCallback;
        this.customProfileCallback = customProfileCallback;
        mapOtpSend = new HashMap<>();
        mapVerified = new HashMap<>();
        verificationData = new ConfigVerificationData();
        verificationData.get_code_label = LocalizeStringUtils.getString(context, R.string.txt_label_get_otp);
        verificationData.verify_code_label = LocalizeStringUtils.getString(context, R.string.txt_label_verify_otp);
        verificationData.resend_code_label = LocalizeStringUtils.getString(context, R.string.txt_label_resend_otp);
        verificationData.change_verification = LocalizeStringUtils.getString(context, R.string.txt_label_change_phone);
    }

    /**
     * All view fields stay null until findViewById runs, and almost every other method
     * dereferences them, so findViewById must come before configView, setListener or any auth
     * callback.
     */
    private LinearLayoutCompat llEt, llPhone;
    private TextView tvPhoneNumber, tvCounter;
    private Spinner sCountry;
    private EditText etPhoneNumber;
    private AppTextButton tvAction, tvVerifyCode;
    private ProgressBar pbLoadingCode, pbLoadingVerify;
    private TextView tvSuccess, tvChangeVerification;
    //verify layout
    private LinearLayoutCompat llCode;
    private PinEntryEditText etCode;
    private CustomFontTextView tvError;
    private FrameLayout flAction;

    private final ConfigVerificationData verificationData;

    public void findViewById(View v) {
        llEt = v.findViewById(R.id.layout_et);
        llPhone = v.findViewById(R.id.layout_phone);
        tvPhoneNumber = v.findViewById(R.id.tv_phone_number);
        sCountry = v.findViewById(R.id.spinner_country);
        etPhoneNumber = v.findViewById(R.id.et_phone_number);
        flAction = v.findViewById(R.id.layout_action);
        // The action and verify views are wrapped in AppTextButton, which is why they are shown
        // and hidden with boolean setVisibility calls instead of View constants.
        tvAction = new AppTextButton(v.findViewById(R.id.tv_action));
        tvCounter = v.findViewById(R.id.tv_counter);
        pbLoadingCode = v.findViewById(R.id.pb_loading_code);
        tvSuccess = v.findViewById(R.id.tv_success);
        tvChangeVerification = v.findViewById(R.id.tv_change_verification);
        //verify layout
        llCode = v.findViewById(R.id.layout_verify_code);
        // etCode and tvVerifyCode are looked up inside llCode, so layout_verify_code must contain
        // them; the other views are searched from the root view.
        etCode = llCode.findViewById(R.id.et_code);
        tvVerifyCode = new AppTextButton(llCode.findViewById(R.id.tv_verify_code));
        pbLoadingVerify = v.findViewById(R.id.pb_loading_verify);
        tvError = v.findViewById(R.id.error);
    }

    public void applyMargin(final Context context) {
        // space_4 gives the vertical spacing and space_16 the horizontal padding of the phone
        // input row.
        int marginVerticalM = Math.round(context.getResources().getDimension(R.dimen.space_4)), marginVerticalSpace8 = Math.round(context.getResources().getDimension(R.dimen.space_8)), paddingHorizontalM = Math.round(context.getResources().getDimension(R.dimen.space_16));
        ViewUtils.applyPadding(llEt, new BoxSpace(paddingHorizontalM, marginVerticalM));
        ViewUtils.applyMargin(llEt, new BoxSpace(marginVerticalM));
        ViewUtils.applyMargin(flAction, new BoxSpace(marginVerticalM));
        ViewUtils.applyMargin(tvError, new BoxSpace(marginVerticalM));
    }

    private KioskOrderConfig.PhoneProfile phoneProfile;

    public void configView(KioskOrderConfig.Profile profile) {
        // The local shadows the field so the field is only assigned when the profile is a
        // PhoneProfile that is enabled; any other profile hides the label and phone row.
        KioskOrderConfig.PhoneProfile phoneProfile;
        if (profile instanceof KioskOrderConfig.PhoneProfile && isProfileEnable(phoneProfile = (KioskOrderConfig.PhoneProfile) profile)) {
            this.phoneProfile = phoneProfile;
            tvPhoneNumber.setVisibility(VISIBLE);
            llPhone.setVisibility(VISIBLE);
            // A required profile gets a "* " prefix on the label, for example "* " followed by the
            // localized mobile label.
            setText(tvPhoneNumber, isProfileRequired(profile), R.string.txt_mobile);
            setHint(etPhoneNumber, R.string.txt_mobile);
            ArrayList<CountryInfo> list = CountryUtil.getInstance(context).getList();
            sCountry.setAdapter(new CountrySpinnerAdapter(context,list));
            // Preselects the kiosk's configured country; when that code is empty or not in the
            // list, getCountryInFo yields 0 and the first country is chosen.
            setCountry(sCountry,SettingHelper.getKioskCountryCodeIso2(context));
            ScaleFactorUtils.setTextSize(context, tvError, TypedValue.COMPLEX_UNIT_SP, 14.0F);
            // Initial OTP state: green get-code button, change link hidden, verify button styled
            // but hidden until a code has been sent.
            if (isOtpEnabled()) {
                //success layout
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tvSuccess, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                ViewUtils.setThemeColorRes(tvSuccess, R.color.vp_green, R.color.vp_green);
                tvSuccess.setTextColor(ContextCompat.getColor(context, R.color.vp_white));
                setActionText(verificationData.get_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white);
                setChangeVerificationText(verificationData.change_verification, R.color.vp_grey);
                setChangeNumberVisibility(false);
                setVerifyCode(verificationData.verify_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white, null);
                tvVerifyCode.setVisibility(false);
                // Custom profiles stay hidden until a number is verified, when success shows them
                // with the fetched user.
                if (this.phoneProfile != null && this.phoneProfile.auth && customProfileCallback != null) {
                    customProfileCallback.hideCustomProfiles();
                }
            } else {
                // Without auth the action, counter, code entry and success views are all hidden,
                // leaving a plain number entry.
                tvAction.setVisibility(false);
                tvCounter.setVisibility(GONE);
                llCode.setVisibility(GONE);
                tvSuccess.setVisibility(GONE);
            }
        } else {
            tvPhoneNumber.setVisibility(GONE);
            llPhone.setVisibility(GONE);
        }
    }

    /**
     * False until configView has stored an enabled PhoneProfile whose auth flag is set.
     */
    public boolean isOtpEnabled() {
        return phoneProfile != null && phoneProfile.auth;
    }

    /**
     * Wires the three clickable views and the phone field; call after findViewById and configView,
     * because the dialog reads the hint that configView sets.
     */
    public void setListener() {
        setCustomListener(etPhoneNumber, new InputDialog.Callback() {

            @Override
            public void onClose(String value) {
                etPhoneNumber.setText(value);
                // A number typed back in that is already in mapVerified restores the success state
                // with its cached user; otherwise fail("") resets to the get-code state, since an
                // empty id is not normally a key in mapOtpSend.
                if (isVerified(getPhoneWithCountryCode())) {
                    success("");
                } else {
                    fail("");
                }
            }

            @Override
            public void onDismiss() {
                //do nothing
            }
        });
        tvAction.setOnClickListener(view -> {
            // sendCode stores the validated, country-prefixed number in phoneNumber, which the
            // call below and later result handlers use as the key.
            if (sendCode(resend)) {
                tvAction.setVisibility(false);
                setProgressCodeVisibility(true);
                setCode("");
                setCodeLayoutVisibility(false);
                setProgressVerifyVisibility(false);
                tvVerifyCode.setVisibility(false);
                if (etPhoneNumber != null) {
                    // The number is locked while a code is being requested; onCodeSent and fail
                    // make it clickable again but leave it non-focusable.
                    etPhoneNumber.setFocusable(false);
                    etPhoneNumber.setClickable(false);
                }
                phoneAuthCallback.verifyPhoneNumber(phoneNumber, PhoneOtpVerificationHelper.this);
            }
        });
        // The change link is shown only in the verified state and opens the dialog directly,
        // bypassing the verified check in setCustomListener that would otherwise swallow the
        // click.
        tvChangeVerification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resend = false;
                setActionText(verificationData.get_code_label, R.color.vp_green, R.color.vp_white, R.color.vp_white);
                tvAction.setVisibility(false);
                showCustomInputDialog(etPhoneNumber, new InputDialog.Callback() {

                    @Override
                    public void onClose(String value) {
                        etPhoneNumber.setText(value);
                        if (isVerified(getPhoneWithCountryCode())) {
                            success("");
                        } else {
                            fail("");
                        }
                    }

                    @Override
                    public void onDismiss() {
                        //do nothing
                    }
                });
            }
        });

        tvVerifyCode.setOnClickListener(view -> {
            String code = getCode();
            // Anything shorter than six characters, or a null or empty code, is rejected before
            // reaching the auth callback; "12345" shows the invalid-code error.
            if (TextUtils.isEmpty(code) || code.length() < 6) {
                showErrorOnLayout(R.string.err_invalid_otp);
            } else {
                // While the countdown runs the counter stays visible; otherwise the action button,
                // code spinner and counter are cleared so only the verify spinner remains.
                if (!isRunning) {
                    tvAction.setVisibility(false);
                    setProgressCodeVisibility(false);
                    tvCounter.setVisibility(GONE);
                }
                setProgressVerifyVisibility(true);
                // Uses the verificationId kept from the latest onCodeSent; the result arrives
                // through onSignInSuccess or onSignInFailed.
                verifyCode(code);
            }
        });
    }

    private void setCustomListener(EditText et, InputDialog.Callback callback) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the shown number is verified, tapping the field does nothing, and the
                // change link becomes the only way to edit it.
                if (isVerified(getPhoneWithCountryCode())) {
                    return;
                }
                if (phoneProfile != null && phoneProfile.auth && customProfileCallback != null) {
                    customProfileCallback.hideCustomProfiles();
                }
                showCustomInputDialog(et, callback);
            }
        });
    }

    private void showCustomInputDialog(EditText et, InputDialog.Callback callback) {
        int bgColor = colorCallback.getThemeBGColor(),
                textColor = colorCallback.getThemeTextColor(),
                bottomBarColor = colorCallback.getScreenColor();
        // The dialog copies the field's text, hint, input type and filters so it enforces the same
        // limits; the hint must be non-null, which configView ensures.
        String title = et.getText().toString(), hint = et.getHint().toString();
        InputFilter[] filters = et.getFilters();
        int inputType = et.getInputType();
        InputDialog.show(context, bgColor, textColor, bottomBarColor, title, hint, inputType, filters, LocalizeStringUtils.getString(context, R.string.txt_done), null, callback);
    }

    /**
     * A null profile counts as disabled, so configView takes its hide branch.
     */
    private boolean isProfileEnable(KioskOrderConfig.Profile profile) {
        return profile != null && profile.isEnable();
    }

    private boolean isProfileRequired(KioskOrderConfig.Profile profile) {
        return profile != null && profile.required;
    }

    private void setCountry(Spinner sCountry, String isoAlphaCode) {
        if (sCountry != null) {
            SpinnerAdapter adapter = sCountry.getAdapter();
            // Stays -1 when the adapter is not a CountrySpinnerAdapter, leaving the current
            // selection as it is.
            int index = -1;
            if (adapter instanceof CountrySpinnerAdapter) {
                CountrySpinnerAdapter spinnerAdapter = (CountrySpinnerAdapter) adapter;
                ArrayList<CountryInfo> list = spinnerAdapter.getList();
                index = getCountryInFo(isoAlphaCode, list);
            }
            if (index > -1) {
                // Passing false selects the entry without the spinner's selection animation.
                sCountry.setSelection(index, false);
            }
        }
    }

    /**
     * Compares codes case-insensitively and returns the first match, so "in" matches an entry
     * coded "IN"; an empty code or no match gives index 0.
     */
    private int getCountryInFo(String countryIsoAlphaCode, ArrayList<CountryInfo> list) {
        if (TextUtils.isEmpty(countryIsoAlphaCode)) {
            return 0;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).getCountryIsoAlphaCode().equalsIgnoreCase(countryIsoAlphaCode)) {
                return i;
            }
        }
        return 0;
    }

    public String getText() {
        // Returns the trimmed local number without any country prefix; sendCode uses it only to
        // detect an empty field.
        return etPhoneNumber == null ? "" : etPhoneNumber.getText().toString().trim();
    }

    private void setText(TextView tv, int resId) {
        setText(tv, false, resId);
    }

    private void setText(TextView tv, boolean isRequired, int resId) {
        setText(tv, isRequired, LocalizeStringUtils.getString(context, resId));
    }

    private void setText(TextView et, boolean isRequired, String text) {
        // Required fields get a "* " prefix ahead of the text.
        et.setText(isRequired ? "* " + text : text);
    }

    private void setHint(EditText et, int resId) {
        setHint(et, LocalizeStringUtils.getString(context, resId));
    }

    private void setHint(EditText et, String hint) {
        et.setHint(hint);
    }


    /**
     * Builds the key used by mapVerified and the auth flow by prefixing the selected country's
     * numeric code, with no separator, to the trimmed field text.
     */
    public String getPhoneWithCountryCode() {
        String text = etPhoneNumber.getText().toString().trim();
        //check for country code
        if (!TextUtils.isEmpty(text)) {
            Object obj = sCountry.getItemAtPosition(sCountry.getSelectedItemPosition());
            if (obj instanceof CountryInfo) {
                CountryInfo info = (CountryInfo) obj;
                // If the selected code is X and the field holds " 98765 ", the result is X
                // followed by 98765.
                text = info.getCountryIsoNumericCode() + text;
            } else{
                //workaround
                text = "+91" + text;
            }
            return text ;
        }
        // An empty field gives "", which isVerified always treats as not verified.
        return "";
    }

    /**
     * phoneNumber is the number from the last sendCode call and keys every result; verificationId
     * is the id from the latest onCodeSent and is null until then.
     */
    private String phoneNumber;
    private String verificationId;
   /**
    * Ids for which a code was sent, so fail can tell whether to offer resend instead of get-code.
    */
   private final Map<String, Boolean> mapOtpSend;
   /**
    * Results per country-prefixed number; an entry counts as verified only when it has the
    * verified flag and a user.
    */
   private Map<String, OrderUserData> mapVerified;
    /**
     * Set by every setActionText call and true only when the countdown ends with the resend label.
     */
    private boolean resend;

    /**
     * All UI changes are posted to the UI thread, where the id is recorded, the code entry and
     * verify button are shown, and the countdown is reset to its maximum.
     */
    private synchronized void onCodeSent(final String verificationId) {
        ViewUtils.runOnUiThread(new Runnable() {
            public void run() {
                mapOtpSend.put(verificationId, true);
                setProgressCodeVisibility(false);
                showErrorOnLayout((String) null);
                setCodeLayoutVisibility(true);
                tvVerifyCode.setVisibility(true);
                setCounterText(String.valueOf(AppConstants.MAX_RESEND_TIME_IN_SEC), R.color.message_status_pending, R.color.message_status_pending, R.color.vp_white);
                if (etPhoneNumber != null) {
                    etPhoneNumber.setClickable(true);
                }
                // count is reset even when a countdown is already running, so a fresh code
                // restarts the visible seconds from the maximum on the running loop's next tick.
                count = AppConstants.MAX_RESEND_TIME_IN_SEC;
                startCounter();
            }
        });
    }

    /**
     * count is changed only inside UI-thread runnables; isRunning and counterGeneration are
     * volatile because the background loop reads them.
     */
    private int count;
    private volatile boolean isRunning;
    private volatile int counterGeneration;

    /**
     * Runs a one-second tick on a background thread while isRunning is true. Each tick posts a UI
     * task that clears isRunning only when the countdown ends, so the loop
     * stops once the number is verified, the action button is visible, or count reaches zero.
     * Starting from 60, that takes 60 ticks before the resend label appears. A call made while the
     * loop is already running does nothing.
     */
    private void startCounter() {
        if (!isRunning) {
            //start counter
            isRunning = true;
            // Each start takes a new generation number, so ticks posted by a previous loop that is
            // still finishing its sleep are dropped.
            final int generation = ++counterGeneration;
            ViewUtils.runOnBgThread(new Runnable() {

                @Override
                public void run() {
                    // The flag is checked on the background thread before each sleep, so one more
                    // tick can be posted after it clears; the check inside the tick discards it.
                    while (isRunning && generation == counterGeneration) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged and the loop continues, ticking
                            // early once.
                            e.printStackTrace();
                        }
                        ViewUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Ticks from a stopped or replaced loop are ignored.
                                if (!isRunning || generation != counterGeneration) {
                                    return;
                                }
                                //check for sign in and action button ui
                                if (isVerified(getPhoneWithCountryCode()) || tvAction.isVisible()) {
                                    isRunning = false;
                                    return;
                                }
                                if (count > 0) {
                                    count--;
                                    setCounterText(String.valueOf(count), R.color.message_status_pending, R.color.message_status_pending, R.color.vp_white);
                                    return;
                                }
                                // Reached when count is 0; passing true marks the action as a
                                // resend.
                                isRunning = false;
                                setActionText(verificationData.resend_code_label, R.color.message_status_pending, R.color.vp_white, R.color.vp_white, true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns true only when OTP is enabled, the field is non-empty, a PhoneAuthCallback exists
     * and ContactUtil accepts the prefixed number; each failing check posts its own error.
     */
    private boolean sendCode(boolean resend) {
        if (isOtpEnabled()) {
            String phone = getText();
            if (TextUtils.isEmpty(phone)) {
                showErrorOnLayout(R.string.err_please_enter_phone_number_first);
                return false;
            }
            if (phoneAuthCallback == null) {
                showErrorOnLayout(R.string.err_phone_with_otp_not_supported);
                return false;
            } else {
                // phoneNumber is overwritten before validation, so after a rejected number it
                // holds that rejected value.
                phoneNumber = getPhoneWithCountryCode();
                if (!TextUtils.isEmpty(phoneNumber) && ContactUtil.isValidNumber(phoneNumber)) {
                    return true;
                }
            }
            showErrorOnLayout(R.string.err_invalid_number);
            return false;
        }
        // With OTP disabled it returns false without showing any error.
        return false;
    }

    private void verifyCode(String code) {
        if (phoneAuthCallback != null) {
            // With no PhoneAuthCallback nothing happens and the verify spinner stays visible.
            phoneAuthCallback.verifyOTP(verificationId, code);
        }
    }

    /**
     * Cached result per number; onSignInFailed keeps any existing user and only clears verified.
     */
    public static class OrderUserData {
        public boolean verified;
        public APIOrderUserModel user;
    }

    private void setChangeVerificationText(String text, int textId) {
        // An empty label hides the link; otherwise the whole text is underlined.
        if (TextUtils.isEmpty(text)) {
            tvChangeVerification.setVisibility(GONE);
        } else {
            tvChangeVerification.setVisibility(VISIBLE);
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvChangeVerification.setText(content);
            tvChangeVerification.setTextColor(ContextCompat.getColor(context, textId));
        }
    }

    public void setActionText(String text, int bgId, int strokeId, int textId) {
        setActionText(text, bgId, strokeId, textId, false);
    }

    /**
     * The action and counter share one slot, so showing the action always hides the counter.
     */
    public void setActionText(String text, int bgId, int strokeId, int textId, boolean isResend) {
        this.resend = isResend;
        tvCounter.setVisibility(GONE);
        tvAction.setTextProperty(context, bgId, strokeId, textId, text, null);
    }

    /**
     * The reverse of setActionText: showing the counter hides the action button.
     */
    public void setCounterText(String counter, int bgId, int strokeId, int textId) {
        tvAction.setVisibility(false);
        setTextProperty(tvCounter, bgId, strokeId, textId, counter, null);
    }

    public void setVerifyCode(String text, int bgId, int strokeId, int textId, View.OnClickListener listener) {
        tvVerifyCode.setTextProperty(context, bgId, strokeId, textId, text, listener);
    }

    private void setTextProperty(TextView tv, int bgId, int strokeId, int textId, String property, View.OnClickListener listener) {
        ViewUtils.setThemeColorRes(tv, bgId, strokeId);
        tv.setTextColor(ContextCompat.getColor(context, textId));
        ViewUtils.setText(tv, property);
        // A null listener keeps whatever click listener the view already has.
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
    }


    private void showErrorOnLayout(final int errMsg) {
        showErrorOnLayout(LocalizeStringUtils.getString(context, errMsg));
    }

    /**
     * Posted through ViewUtils.runOnUiThread, so the auth and API callbacks can call it from any
     * thread.
     */
    private void showErrorOnLayout(final String errMsg) {
        ViewUtils.runOnUiThread(new Runnable() {
            public void run() {
                setError(errMsg);
            }
        });
    }

    public void setError(int errMsg) {
        setError(LocalizeStringUtils.getString(context, errMsg));
    }

    public void setError(String errMsg) {
        ViewUtils.setText(tvError, errMsg);
        // A null or empty message clears the text and returns the input border to grey; any other
        // message turns it red.
        if (TextUtils.isEmpty(errMsg)) {
            ViewUtils.setThemeColorRes(llEt, R.color.vp_white, R.color.vp_grey);
        } else {
            ViewUtils.setThemeColorRes(llEt, R.color.vp_white, R.color.vp_red);
        }
        // Focus is cleared and the keyboard hidden on every call, including when an error is
        // cleared.
        if (etPhoneNumber != null) {
            etPhoneNumber.clearFocus();
            hideSoftKeyboard(etPhoneNumber);
        }
    }

    public boolean isVerified(String number) {
        if (TextUtils.isEmpty(number)) return false;
        OrderUserData data = mapVerified.get(number);
        // An entry that onSignInFailed marked false, or one with a null user, does not count as
        // verified.
        return data != null && data.verified && data.user != null;
    }

    public void success(String verificationId) {
        if (isOtpEnabled()) {
            if (!TextUtils.isEmpty(verificationId))
                mapOtpSend.remove(verificationId);
            setProgressVerifyVisibility(false);
            tvAction.setVisibility(false);
            tvCounter.setVisibility(GONE);
            llCode.setVisibility(GONE);
            tvSuccess.setVisibility(VISIBLE);
            setChangeNumberVisibility(true);
            // Reads the user for the number the code was sent to, or for the number now shown
            // when success("") comes from the dialog.
            OrderUserData data = mapVerified.get(TextUtils.isEmpty(verificationId) ? getPhoneWithCountryCode() : phoneNumber);
            // Profiles are shown only when a cached entry exists; its user goes to the owner.
            if (phoneProfile != null && phoneProfile.auth && data != null && customProfileCallback != null) {
                customProfileCallback.showCustomProfiles(data.user);
            }
        }
        // Runs even when OTP is disabled, clearing any earlier error.
        setError(null);
    }

    public void fail(final String verificationId) {
        if (isOtpEnabled()) {
            // An empty id from the dialog, or one already removed by success, normally gives false
            // and the get-code label.
            final boolean codeSent = mapOtpSend.containsKey(verificationId);
            tvSuccess.setVisibility(GONE);
            setChangeNumberVisibility(false);
            final String title;
            if (codeSent) {
                title = verificationData.resend_code_label;
            } else {
                title = verificationData.get_code_label;
            }
            setActionText(title, R.color.vp_green, R.color.vp_white, R.color.vp_white);
            if (codeSent) {
                // Restarts the countdown only if it has stopped; after a wrong code at 40 seconds
                // left the running loop continues, while after it has ended count is still 0, so
                // the new loop's first tick shows the resend label again after about a second.
                startCounter();
            }
            // While the countdown runs the counter keeps the slot and the action button stays
            // hidden.
            if (codeSent && isRunning) {
                tvAction.setVisibility(false);
            } else {
                tvCounter.setVisibility(GONE);
            }
            llCode.setVisibility(codeSent ? VISIBLE : GONE);
            setProgressCodeVisibility(false);
            setProgressVerifyVisibility(false);
            tvVerifyCode.setVisibility(true);
            // The entered code is cleared so the next attempt starts empty.
            setCode("");
            if (etPhoneNumber != null) {
                etPhoneNumber.setClickable(true);
            }
            if (phoneProfile != null && phoneProfile.auth && customProfileCallback != null)
                customProfileCallback.hideCustomProfiles();
        }
        // Clears the error; onSignInFailed posts its message afterwards so the message is not
        // wiped by this call.
        setError(null);
    }

    public void setCodeLayoutVisibility(boolean isVisible) {
        llCode.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setProgressCodeVisibility(boolean visible) {
        pbLoadingCode.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressVerifyVisibility(boolean visible) {
        // The verify spinner and verify button are never shown together.
        pbLoadingVerify.setVisibility(visible ? VISIBLE : GONE);
        tvVerifyCode.setVisibility(!visible);
    }


    public void setChangeNumberVisibility(boolean isVisible) {
        tvChangeVerification.setVisibility(isVisible ? VISIBLE : GONE);
    }


    public String getCode() {
        // May return null, which the verify click handles through TextUtils.isEmpty.
        return etCode == null ? null : etCode.getText().toString().trim();
    }

    public void setCode(String code) {
        if (etCode != null) {
            etCode.setText(code);
        }
    }

    private void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the field's window token, so nothing is hidden when the field is not attached
            // to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCodeSent(String verificationId, String phone) {
        // Stored before delegating so verifyCode sends this id with the entered code.
        this.verificationId = verificationId;
        onCodeSent(verificationId);
    }

    @Override
    public void onSignInFailed(String message) {
        // fail runs first, then the entry for phoneNumber is marked unverified, keeping any cached
        // user, and the failure message is shown.
        fail(verificationId);
        OrderUserData data = mapVerified.get(phoneNumber);
        if (data == null) {
            data = new OrderUserData();
        }
        data.verified = false;
        mapVerified.put(phoneNumber, data);
        showErrorOnLayout(message);
    }

    @Override
    public void onSignInSuccess() {
        // After the auth flow accepts the code, the order user is fetched for phoneNumber; only
        // responses tagged GET_ORDER_USER are handled.
        APIClient.getOrderUser(context, phoneNumber, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String response, TAG tag) {
                if (tag == APIClientCallBack.TAG.GET_ORDER_USER) {
                    // This response string marks a failed request: the code state is restored
                    // through fail and a server-unreachable error is shown.
                    if ("api_client_failed".equals(response)) {
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fail(verificationId);
                                showErrorOnLayout(R.string.err_server_unreachable);
                            }
                        });
                        return;
                    }
                    // Parsed on the callback thread; the cache update and success UI then run on
                    // the UI thread, in that order, because success reads the entry just stored.
                    final APIOrderUserModel orderUser = JSONClient.getOrderUser(response);
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OrderUserData data = mapVerified.get(phoneNumber);
                            if (data == null) {
                                data = new OrderUserData();
                            }
                            data.verified = true;
                            data.user = orderUser;
                            mapVerified.put(phoneNumber, data);
                            success(verificationId);
                        }
                    });
                }
            }
        }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    public void onInitialized() {
        //do nothing
    }

    public void onDestroy() {
        // Stops the countdown; the loop exits after its current sleep and any tick already posted
        // returns early.
        isRunning = false;
    }

    /**
     * show receives the cached user when a number is verified; hide is called whenever auth is
     * required and the number is not yet verified.
     */
    public interface CustomProfileCallback {
        void showCustomProfiles(APIOrderUserModel orderUser);

        void hideCustomProfiles();
    }
}
