/*
 * Runs a form question where the kiosk user types a secret on a custom keyboard, requests a
 * verification code for it, submits that code and then lists the profile key/value pairs the
 * server returns. sendCode checks the secret's length and calls APIClient.getVerificationCode, and
 * the response comes back through onApiClientSuccess, which dispatches on the request tag. A
 * successful code request stores the masked secret and reference id in a VerifiedData on
 * verificationAnswer, which verifyCode later reads. A successful verify marks that data verified,
 * re-runs validateQuestion and fills the profile list; any failure clears it. findViewById must
 * run before configView, because configView uses etText and rvProfile.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.answer.VerificationAnswer;
import com.telmelix.android.kiosk.forms.config.ConfigVerification;
import com.telmelix.android.kiosk.forms.config.ConfigVerificationData;
import com.telmelix.android.kiosk.forms.model.VerifiedData;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.KeyValueModel;
import com.telmelix.android.kiosk.model.api.APIVerificationCodeGetModel;
import com.telmelix.android.kiosk.model.api.APIVerificationCodeVerifyModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.ui.ConfigParser;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class VerificationQuestion extends BaseVerificationQuestion implements APIClientCallBack {
    private final ConfigVerification config;
    /**
     * Set only when the supplied answer is a VerificationAnswer; hasValidAnswer reports whether
     * that happened.
     */
    private VerificationAnswer verificationAnswer;
    private RecyclerView rvProfile;
    /**
     * Backing list shared with the SpecificationAdapter. setRvProfile edits it in place and then
     * notifies the adapter, so the field must keep pointing at this same list after configView.
     */
    private ArrayList<DBSpecificationModel> listProfile;

    public VerificationQuestion(Context context, DBFormQuestionModel question, FormAnswer formAnswer, int sectionCount, int totalCount, int questionInSection, LinearLayout llTitleLayout, CardView cvMain, LinearLayout llErrorLayout, FormHandleCallback callback) {
        super(context, question, formAnswer, sectionCount, totalCount, questionInSection, llTitleLayout, cvMain, llErrorLayout, callback);
        config = ConfigVerification.parse(context, question.config);

        if (formAnswer instanceof VerificationAnswer) {
            verificationAnswer = (VerificationAnswer) formAnswer;
        }
    }

    @Override
    protected boolean hasValidAnswer() {
        return verificationAnswer != null;
    }

    @Override
    protected void findViewById(View view) {
        super.findViewById(view);

        // The text field fills flContent. The profile list goes into flExtraData with wrap_content
        // height, so it only takes space when it has rows.
        etText = (EditText) inflater.inflate(R.layout.layout_verification_id, flContent, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flContent.addView(etText, layoutParams);

        rvProfile = (RecyclerView) inflater.inflate(R.layout.form_recycler_view, flExtraData, false);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flExtraData.addView(rvProfile, layoutParams);
    }

    @Override
    protected void configView() {
        super.configView();

        ConfigParser.KeyValueConfig keyValueConfig = ConfigParser.parse("");
        listProfile = new ArrayList<>();
        SpecificationAdapter adapter = new SpecificationAdapter(context, keyValueConfig, listProfile);
        // Profile rows use a fixed white background and black text, separate from the theme
        // colours passed to the custom keyboard.
        Theme theme = new Theme();
        theme.colorContentBg = Color.WHITE;
        theme.colorContent = Color.BLACK;
        adapter.setColorTheme(theme);
        rvProfile.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvProfile.setLayoutManager(layoutManager);

        setError(null);

        setText(verificationAnswer.secret);

        // TYPE_NULL keeps the system soft keyboard from opening; text is entered through the
        // custom keyboard that FormUtils attaches below.
        setInputType(InputType.TYPE_NULL);
        setLines(1);
        setMaxLines(1);
        setHint(config.placeholder);
        FormUtils.addCustomKeyboard(etText, themeBgColor, themeScreenColor, themeTextColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the current text is a verified secret, taps do nothing, so a verified value
                // cannot be edited again through the input dialog. Otherwise the dialog opens with
                // getInputType (TYPE_CLASS_TEXT), not the TYPE_NULL set on the field itself.
                final String secret = getText();
                if (verificationAnswer.isVerifiedSecret(secret)) {
                    return;
                }

                FormUtils.getInput(etText, getInputType(), themeBgColor, themeScreenColor, themeTextColor, VerificationQuestion.this);
            }
        });

        // Restores the saved state: a verified saved secret shows success with its profiles, and
        // any other value shows the fail state.
        if (verificationAnswer.isVerifiedSecret()) {
            success(verificationAnswer.secret);
            setRvProfile(verificationAnswer.getProfiles());
        } else {
            fail(verificationAnswer.secret);
        }
    }

    @Override
    protected ConfigVerificationData getConfigVerificationData() {
        return config.verificationData;
    }

    @Override
    protected boolean isVerified() {
        return verificationAnswer.isVerifiedSecret();
    }

    @Override
    protected boolean sendCode(boolean isResend) {
        // The checks run in order: empty, then below config.min, then above config.max, and both
        // bounds are inclusive. For example, with min 4 and max 10, "abc" fails and "abcd" passes.
        // A false return means no request was made; true means the result will arrive in
        // onApiClientSuccess.
        final String secret = getText();
        if (TextUtils.isEmpty(secret)) {
            showErrorOnLayout(R.string.msg_no_field);
            return false;
        } else if (secret.length() < config.min) {
            showErrorOnLayout(R.string.err_min_limit);
            return false;
        } else if (secret.length() > config.max) {
            showErrorOnLayout(R.string.err_max_limit);
            return false;
        }

        APIClient.getVerificationCode(context, secret, question.form_question_version_id, this, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        return true;
    }

    @Override
    protected void verifyCode(String code) {
        // Needs the reference id that onSuccessVerificationCodeGet stored. Without it, no verify
        // request is sent.
        final VerifiedData verifiedData = verificationAnswer.getVerified();
        if (verifiedData == null || TextUtils.isEmpty(verifiedData.referenceId)) {
            showErrorOnLayout("Missing Reference Id.");
            return;
        }

        APIClient.verifyVerificationCode(context, code, verifiedData.referenceId, this, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    protected void validateQuestion() {
        // Returns early while the views are not built yet. Reason and isValid are reset first, so
        // every early return below leaves the answer invalid with its reason set.
        if (etText == null) {
            return;
        }

        verificationAnswer.reason = "";
        verificationAnswer.isValid = false;

        final String text = etText.getText().toString().trim();

        // The empty check applies only to required questions. An empty optional answer still
        // reaches the length checks: with min 1, "" has length 0 < 1 and gets err_min_limit.
        if (question.is_required && TextUtils.isEmpty(text)) {
            verificationAnswer.reason = LocalizeStringUtils.getString(context, R.string.msg_no_field);
            return;
        } else if (text.length() < config.min) {
            verificationAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_min_limit);
            return;
        } else if (text.length() > config.max) {
            verificationAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_max_limit);
            return;
        } else if (question.is_required && !verificationAnswer.isVerifiedSecret(text)) {
            verificationAnswer.reason = "Not verified";
            return;
        }

        // The secret is stored only when every check passes. isValid then depends on whether the
        // stored secret is verified, so an optional, unverified secret ends up with an empty
        // reason but isValid false.
        verificationAnswer.secret = text;
        verificationAnswer.reason = "";
        verificationAnswer.isValid = verificationAnswer.isVerifiedSecret();
    }

    /**
     * Rebuilds the list from scratch. Each KeyValueModel becomes one row, with the key as title
     * and the value as specification. Null or empty input hides the list. The adapter must already
     * be set by configView.
     */
    public void setRvProfile(ArrayList<KeyValueModel> keyValueModels) {
        listProfile.clear();

        if (keyValueModels != null && !keyValueModels.isEmpty()) {
            rvProfile.setVisibility(View.VISIBLE);

            for (KeyValueModel keyValueModel : keyValueModels) {
                DBSpecificationModel dbSpecificationModel = new DBSpecificationModel();
                dbSpecificationModel.title = keyValueModel.getKey();
                dbSpecificationModel.specification = keyValueModel.getValue();

                listProfile.add(dbSpecificationModel);
            }
        } else {
            rvProfile.setVisibility(View.GONE);
        }

        rvProfile.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onValidationError() {
        super.onValidationError();

        // Falls back to the generic "no field" message when validation left no reason.
        String errMsg = verificationAnswer.reason;
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = LocalizeStringUtils.getString(context, R.string.msg_no_field);
        }

        showErrorOnLayout(errMsg);
    }

    @Override
    public void onApiClientSuccess(String res, TAG tag) {
        // The "api_client_failed" response string is treated as a transport failure before the tag
        // is checked. Tags other than the two below are ignored.
        if ("api_client_failed".equalsIgnoreCase(res)) {
            showErrorOnLayout(LocalizeStringUtils.getString(context, R.string.err_something_went_wrong));
            return;
        }

        switch (tag) {
            case VERIFICATION_CODE_GET:
                onSuccessVerificationCodeGet(res);
                break;
            case VERIFICATION_CODE_VERIFY:
                onSuccessVerificationCodeVerify(res);
                break;
        }
    }

    private void onSuccessVerificationCodeGet(String res) {
        APIVerificationCodeGetModel apiVerificationCodeGetModel = APIVerificationCodeGetModel.parse(res);

        String errMsg = apiVerificationCodeGetModel.error;
        // Fails when the status is not "success" (case-insensitive) or the verification block is
        // missing; the server's error text is then shown.
        if (!"success".equalsIgnoreCase(apiVerificationCodeGetModel.status)
                || apiVerificationCodeGetModel.verification == null) {
            showErrorOnLayout(errMsg);
            return;
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressCodeVisibility(false);
                // Reuses the existing VerifiedData for the current secret so its other fields
                // carry over, or creates one. It then records the masked secret and the reference
                // id needed by verifyCode. onCodeSent then moves the question on to code entry.
                VerifiedData verifiedData = verificationAnswer.getVerified(verificationAnswer.secret);
                if (verifiedData == null) {
                    verifiedData = new VerifiedData();
                }
                verifiedData.secretMasked = apiVerificationCodeGetModel.verification.secret_masked;
                verifiedData.referenceId = apiVerificationCodeGetModel.verification.reference_id;
                verificationAnswer.setVerified(verifiedData);

                onCodeSent(verificationAnswer.secret);
            }
        });
    }

    private void onSuccessVerificationCodeVerify(String res) {
        // Looked up before parsing: if no entry exists for the current secret, the error path
        // below is forced even when the server reports success.
        final VerifiedData verifiedData = verificationAnswer.getVerified(verificationAnswer.secret);
        String errMsg = "";
        if (verifiedData == null) {
            errMsg = "Verification Data Error.";
        }

        APIVerificationCodeVerifyModel apiVerificationCodeVerifyModel = APIVerificationCodeVerifyModel.parse(res);
        // Success needs both the outer status and the nested verification status to be "success".
        // The error text comes from the top-level error when the verification block is missing,
        // and from verification.message when it is present.
        if (TextUtils.isEmpty(errMsg)
                && "success".equalsIgnoreCase(apiVerificationCodeVerifyModel.status)) {
            if (apiVerificationCodeVerifyModel.verification != null
                    && "success".equalsIgnoreCase(apiVerificationCodeVerifyModel.verification.status)) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VerifiedData verifiedData = verificationAnswer.getVerified(verificationAnswer.secret);
                        verifiedData.profiles = apiVerificationCodeVerifyModel.verification.profile;
                        verifiedData.isVerified = true;
                        verificationAnswer.setVerified(verifiedData);

                        // Runs after isVerified is set, so the current text now passes the
                        // verified check and isValid becomes true.
                        validateQuestion();

                        success(verificationAnswer.secret);
                        setRvProfile(verificationAnswer.getProfiles());
                    }
                });
            } else {
                if (apiVerificationCodeVerifyModel.verification == null) {
                    errMsg = apiVerificationCodeVerifyModel.error;
                } else {
                    errMsg = apiVerificationCodeVerifyModel.verification.message;
                }
            }
        } else {
            if (apiVerificationCodeVerifyModel == null) {
                errMsg = LocalizeStringUtils.getString(context, R.string.err_something_went_wrong);
            } else {
                errMsg = apiVerificationCodeVerifyModel.error;
            }
        }

        // Any non-empty error clears the profiles and the verified flag, so a secret that was
        // verified before now shows as failed. If the server's error text is empty, this block
        // does not run and the UI is left unchanged.
        if (!TextUtils.isEmpty(errMsg)) {
            final String finalErrMsg = errMsg;
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (verifiedData != null) {
                        verifiedData.profiles = null;
                        verifiedData.isVerified = false;
                        verificationAnswer.setVerified(verifiedData);
                    }

                    validateQuestion();

                    fail(verificationAnswer.secret);
                    setRvProfile(null);
                    showErrorOnLayout(finalErrMsg);
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // Every edit re-checks the text. Typing back a secret that was verified earlier restores
        // success and its profiles without a new request.
        final String secret = getText();
        if (verificationAnswer.isVerifiedSecret(secret)) {
            success(secret);
        } else {
            fail(secret);
        }

        setRvProfile(verificationAnswer.getProfiles());
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
