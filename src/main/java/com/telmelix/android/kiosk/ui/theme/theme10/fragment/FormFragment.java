/*
 * Shows a multi-page form one page at a time and submits all its answers from the last page.
 * loadFromStorage reads the form, its pages, questions keyed by page id and the question types,
 * and flattens every page's questions into allQuestions. updateUI rebuilds only the current page
 * and sets up Back, Next or Submit; Next validates the page before moving on, and on the last page
 * the same button submits allQuestions. Back, from the on-screen button or handleBack, moves one
 * page earlier until the first page is reached.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.callback.FormSubmitCallback;
import com.telmelix.android.kiosk.forms.model.FormSubmitResultType;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Multi-page form. currentPageIndex is an index into pages, not a page id: 0 is the first page and
 * pages.size() - 1 is the last.
 */
public class FormFragment extends BaseProductModeFragment {


    private static final String FORM_ID = "form_id";
    private static final String PRODUCT_ID = "product_id";
    private LinearLayout llForm;
    private ScrollView svSections;
    private LinearLayout llSections;
    private TextView tvErrorMsg;

    private TextView tvBack, tvNext;

    private LinearLayout llSubmitMessage;
    private TextView tvSubmitTitle, tvSubmitDesc;

    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    /**
     * Question lists keyed by page id, not by page index.
     */
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    /**
     * Question types keyed by form_question_type_id; a missing entry is passed on to
     * FormUtils.addQuestion as null.
     */
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;
    /**
     * Every page's questions in page order, used for submission; cleared on each load so repeated
     * loads don't append duplicates.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();

    private int currentPageIndex = 0;
    private int formId;

    public static FormFragment newInstance(int catalogId, int productId, int formId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(FORM_ID, formId);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs FormUtils.clearAnswers when the fragment is created, before any page is built.
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_form;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Defaults to 0 when the argument is missing.
        formId = bundle.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {

        super.loadFromStorage();

        form = DatabaseClient.getForm(mContext, formId);
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);

        // Pages without an entry in mapQuestions are skipped. Example: pages with ids 7 and 9,
        // where the map holds only 7 -> [a, b], give allQuestions = [a, b].
        allQuestions.clear();
        if (pages != null && !pages.isEmpty() && mapQuestions != null) {
            DBFormPageModel page;
            ArrayList<DBFormQuestionModel> questions;
            for (int i = 0; i < pages.size(); i++) {
                page = pages.get(i);
                questions = mapQuestions.get(page.id);

                if (questions == null) continue;
                allQuestions.addAll(questions);
            }
        }


    }

    @Override
    public boolean isValidFragment() {
        // Only requires the form row; an empty or missing page list still passes, and
        // populateQuestionAnwser then draws nothing.
        return super.isValidFragment() && form != null;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        llForm = v.findViewById(R.id.layout_form);
        svSections = v.findViewById(R.id.scroll_view_sections);
        llSections = v.findViewById(R.id.layout_sections);
        tvErrorMsg = v.findViewById(R.id.error_msg);

        tvBack = v.findViewById(R.id.form_back);
        tvNext = v.findViewById(R.id.form_next);

        llSubmitMessage = v.findViewById(R.id.layout_submit_message);
        tvSubmitTitle = v.findViewById(R.id.submit_title);
        tvSubmitDesc = v.findViewById(R.id.submit_description);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Called again after every page change, so each move rebuilds the views and buttons from
        // currentPageIndex.
        populateQuestionAnwser();
    }


    private void populateQuestionAnwser() {

        // Clears the previous page's views first so pages never stack, and scrolls back to the
        // top.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();

        // On either early return the Back and Next buttons and the error text are left as they
        // were.
        if (pages == null || pages.isEmpty()) return;
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) return;

        DBFormPageModel page = pages.get(currentPageIndex);
        ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);

        FormUtils.addHeader(mContext, llSections, form, page);
        if (questions != null && questions.size() > 0) {
            DBFormQuestionModel model;
            int n = questions.size();
            for (int i = 0; i < n; i++) {
                model = questions.get(i);
                // The question's position within its page is passed as i, starting at 0 on every
                // page.
                FormUtils.addQuestion(mContext, i,
                        llSections, model,
                        mapQuestionTypes.get(model.form_question_type_id),
                        getThemeBGColor(),
                        getScreenColor(),
                        getThemeTextColor());
            }
        }
        // Header, questions and footer are added in that order.
        FormUtils.addFooter(mContext, form, llSections);

        // A freshly built page starts with the error message hidden.
        tvErrorMsg.setVisibility(View.GONE);

        boolean compShowBack, compShowNext, compShowSubmit;

        // Example with 3 pages: index 0 shows Next only, index 1 shows Back and Next, index 2
        // shows Back and Submit. With 1 page, index 0 shows Submit only. Given the bounds check
        // above, compShowSubmit is true exactly on the last page.
        compShowBack = currentPageIndex > 0;
        compShowNext = currentPageIndex < (pages.size() - 1);
        compShowSubmit = !compShowNext && currentPageIndex == pages.size() - 1;

        // The theme background color serves as fontColor and the theme text color as background;
        // Back and Next pass background then fontColor to setThemeProperty, while Submit passes
        // them the other way round.
        int fontColor = getThemeBGColor();
        int background = getThemeTextColor();


        if (compShowBack) {
            tvBack.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvBack
                    , LocalizeStringUtils.getString(mContext, R.string.txt_back)
                    , background
                    , fontColor
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goPrev();
                        }
                    });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        // One listener serves both Next and Submit. It reads currentPageIndex at click time, not when
        // the listener is built.
        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No bounds check here; the listener is only attached when the index was in range
                // at build time, and every index change rebuilds it through updateUI.
                DBFormPageModel _page = pages.get(currentPageIndex);
                if (_page == null) return;
                ArrayList<DBFormQuestionModel> _questions = mapQuestions.get(_page.id);
                // A non-null result from FormUtils.isValidPage is a question to report, and null
                // lets the page pass; a page with no question list counts as passing.
                DBFormQuestionModel inValidModel = _questions == null ? null : FormUtils.isValidPage(_questions);
                if (inValidModel == null) {
                    //every question on this page is valid

                    if (currentPageIndex < pages.size() - 1) {
                        // Moves forward only after validation passes; updateUI then rebuilds the
                        // page and this listener.
                        currentPageIndex++;

                        updateUI();
                    } else {
                        //last page, submit the form
                        FormUtils.submitForm(mContext
                                , productId
                                , form
                                , allQuestions
                                , new FormSubmitCallback.SimpleCallback() {
                                    // Receives the outcome of submitting allQuestions, which
                                    // covers the questions of every page, not just the last,
                                    // together with the inherited productId.
                                    @Override
                                    public void onSubmit(FormSubmitResultType resultType
                                            , HashMap<Integer, FormAnswer> valueMap
                                            , APIFormResponseModel apiFormResponseModel
                                            , String message) {
                                        // INVALID_FIELD shows the empty-form message and keeps the
                                        // form; SUCCESS swaps the form for the thank-you panel;
                                        // any other result shows a toast with the returned
                                        // message, or the generic error when that message is
                                        // empty.
                                        switch (resultType) {
                                            case INVALID_FIELD:
                                                tvErrorMsg.setVisibility(View.VISIBLE);
                                                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                                break;
                                            case SUCCESS:

                                                llForm.setVisibility(View.GONE);
                                                llSubmitMessage.setVisibility(View.VISIBLE);
                                                // The title comes from form.thankyou_title via
                                                // StringUtils.getStringWithFallbacksCap, with
                                                // R.string.txt_thank_you as the fallback.
                                                tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext, form.thankyou_title
                                                        , form.thankyou_title
                                                        , R.string.txt_thank_you));

                                                ViewUtils.setText(tvSubmitDesc, form.thankyou_message);
                                                // The analytics event is logged only on a successful
                                                // submission.
                                                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SUBMIT_FORM, AnalyticsConstants.TRIGGER.BUTTON));
                                                break;

                                            default:
                                                baseActivity.toast(TextUtils.isEmpty(message) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : message);
                                                break;
                                        }

                                    }
                                });

                    }
                } else {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    // Shows the localized invalid-input text, a colon, a line break and the
                    // reported question's title; the page index does not change.
                    tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + inValidModel.title);
                }
            }
        };

        if (compShowSubmit) {
            tvNext.setVisibility(View.VISIBLE);
            // The Submit label is form.button_submit, with R.string.txt_submit as the fallback.
            ViewUtils.setThemeProperty(tvNext
                    , StringUtils.getStringWithFallbacks(mContext, form.button_submit
                            , form.button_submit
                            , R.string.txt_submit)
                    , fontColor
                    , background
                    , nextListener);
        } else if (compShowNext) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext
                    , LocalizeStringUtils.getString(mContext, R.string.txt_next)
                    , background
                    , fontColor
                    , nextListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }
    }

    /**
     * Does no bounds check; callers only call it when currentPageIndex > 0.
     */
    private void goPrev() {
        currentPageIndex--;
        updateUI();
    }

    @Override
    protected void handleBack() {
        // Steps back one page before leaving the form. Example: on index 2, two backs reach index
        // 0 and a third calls ContentFragment.handleBack, which notifies the host callback. When
        // this runs from ContentFragment's back button, the alive flag is cleared after it
        // returns, whichever branch ran.
        if (pages != null && pages.size() > 0 && currentPageIndex > 0) {
            goPrev();
        } else {
            super.handleBack();
        }
    }
}
