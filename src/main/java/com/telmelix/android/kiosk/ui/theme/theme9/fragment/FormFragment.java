/*
 * Runs a multi-page form loaded from the local database, showing one page of questions at a time.
 * The user steps through pages with back and next, and the last page submits every answer. Old
 * answers are cleared in onCreate. loadFromStorage then fetches the form, its pages, the questions
 * grouped by page id and the question types, and flattens the questions in page order into
 * allQuestions. updateUI rebuilds the visible page from currentPageIndex, the only navigation
 * state. Next validates the current page before advancing or submitting, while goPrev and
 * handleBack step one page down. A successful submit swaps the form for a thank-you message and
 * logs an analytics event.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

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

public class FormFragment extends BaseProductModeFragment {

    private static final String FORM_ID = "form_id";
    private static final String PRODUCT_ID = "product_id";

    private TextView tvNext, tvBack, tvErrorMsg;
    private LinearLayout llForm, llSections;
    private ScrollView svSections;

    /**
     * Zero-based index into pages. Every change is followed by updateUI, so the shown page matches
     * it.
     */
    private int currentPageIndex = 0;
    /**
     * Read from the arguments, defaulting to 0 when the key is missing.
     */
    private int formId;
    private LinearLayout llSubmitMessage;
    private TextView tvSubmitTitle, tvSubmitDesc;

    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;
    /**
     * Passed whole to submitForm, so answers from all pages are sent, not only the current page.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();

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
        // after creating/opening form, need to clear old answers
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_form;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        formId = args.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        form = DatabaseClient.getForm(mContext, formId);
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);

        // Cleared first, so a repeated load does not append the same questions twice.
        allQuestions.clear();
        if (pages != null && !pages.isEmpty() && mapQuestions != null) {
            // Questions are gathered in page order, and a page with no entry in mapQuestions adds
            // nothing. Example: pages [A, B], where A has 2 questions and B has 3, give 5 entries
            // with A's first.
            for (DBFormPageModel page: pages) {
                ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                if (questions != null) {
                    allQuestions.addAll(questions);
                }
            }
        }
    }

    @Override
    public boolean isValidFragment() {
        // Without a form row the fragment reports itself invalid. Later code reads fields such as
        // button_submit and thankyou_title directly from form.
        return super.isValidFragment() && form != null;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        llForm = view.findViewById(R.id.layout_form);
        svSections = view.findViewById(R.id.scroll_view_sections);
        llSections = view.findViewById(R.id.layout_sections);
        tvErrorMsg = view.findViewById(R.id.error_msg);
        tvBack = view.findViewById(R.id.form_back);
        tvNext = view.findViewById(R.id.form_next);
        llSubmitMessage = view.findViewById(R.id.layout_submit_message);
        tvSubmitTitle = view.findViewById(R.id.submit_title);
        tvSubmitDesc = view.findViewById(R.id.submit_description);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        populateQuestionAnwser();
    }

    private void populateQuestionAnwser() {
        // The scroll is reset and the old views removed before the range check. An out-of-range
        // index therefore leaves an empty section area, while the buttons keep their previous
        // state.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();

        if (pages == null || pages.isEmpty() || currentPageIndex < 0 || currentPageIndex >= pages.size()) {
            return;
        }

        DBFormPageModel page = pages.get(currentPageIndex);
        ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);

        // The header, the questions and the footer are appended in that order, and each question
        // gets its position i on the page.
        FormUtils.addHeader(mContext, llSections, form, page);

        if (questions != null && !questions.isEmpty()) {
            int count = questions.size();
            for (int i = 0; i < count; i++) {
                DBFormQuestionModel question = questions.get(i);
                // A question whose type id is not in mapQuestionTypes passes a null type on to
                // FormUtils.addQuestion.
                DBTypeModel type = mapQuestionTypes.get(question.form_question_type_id);

                FormUtils.addQuestion(mContext, i, llSections, question, type, getThemeBGColor(), getScreenColor(), getThemeTextColor());
            }
        }

        FormUtils.addFooter(mContext, form, llSections);

        // Any error from an earlier attempt is hidden whenever a page is drawn.
        tvErrorMsg.setVisibility(View.GONE);

        // Example with 3 pages: index 0 shows Next only, index 1 shows Back and Next, and index 2
        // shows Back and Submit. A single page shows only Submit.
        int size = pages.size();
        boolean isBackAvailable = currentPageIndex > 0;
        boolean isNextAvailable = currentPageIndex < size - 1;
        boolean isSubmitAvailable = currentPageIndex == size - 1;
        final int bgColor = getThemeBGColor();
        final int textColor = getThemeTextColor();

        if (isBackAvailable) {
            tvBack.setVisibility(View.VISIBLE);
            // Back passes the text color before the background color, the reverse of the submit
            // call below. Next uses the same order as Back.
            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), textColor, bgColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPrev();
                }
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is looked up again at click time, because currentPageIndex changes between
                // renders.
                DBFormPageModel page = pages.get(currentPageIndex);
                if (page == null) {
                    return;
                }

                ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                // A null result means the page passed. Otherwise the returned question's title is
                // shown in the error. A page without a question list has nothing to check.
                DBFormQuestionModel invalidQlientity = questions == null ? null : FormUtils.isValidPage(questions);
                if (invalidQlientity == null) {
                    // valid page..
                    if (currentPageIndex < pages.size() - 1) {
                        // Has Next Page...
                        currentPageIndex++;
                        // updateUI redraws the new page and rebuilds both buttons, so the next
                        // step works on the page now shown.
                        updateUI();
                    } else {
                        // Reached only on the last page once it has passed validation. Pages the
                        // user moved past with next were checked at that time.
                        FormUtils.submitForm(mContext, productId, form, allQuestions, new FormSubmitCallback.SimpleCallback() {
                            @Override
                            public void onSubmit(FormSubmitResultType resultType, HashMap<Integer, FormAnswer> answers, APIFormResponseModel response, String error) {
                                switch (resultType) {
                                    // SUCCESS replaces the whole form with the thank-you panel,
                                    // using R.string.txt_thank_you as the title fallback.
                                    case SUCCESS: {
                                        // hide forms
                                        llForm.setVisibility(View.GONE);

                                        // show success message
                                        llSubmitMessage.setVisibility(View.VISIBLE);
                                        tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext, form.thankyou_title, form.thankyou_title, R.string.txt_thank_you));
                                        ViewUtils.setText(tvSubmitDesc, form.thankyou_message);

                                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SUBMIT_FORM, AnalyticsConstants.TRIGGER.BUTTON));
                                        break;
                                    }
                                    // A field rejected at submit time shows the empty-form message
                                    // in the same error line used for page validation, and the
                                    // form stays on screen.
                                    case INVALID_FIELD: {
                                        tvErrorMsg.setVisibility(View.VISIBLE);
                                        tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                        break;
                                    }
                                    default: {
                                        // Any other result shows the returned error text as a
                                        // toast, or the generic error when that text is null or
                                        // empty.
                                        baseActivity.toast(TextUtils.isEmpty(error) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : error);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    // The user stays on the same page, and the error line stays visible until the
                    // next redraw.
                    tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + invalidQlientity.title);
                }
            }
        };

        if (isSubmitAvailable) {
            tvNext.setVisibility(View.VISIBLE);
            // On the last page the same listener is labelled with the form's submit text, with
            // R.string.txt_submit as the fallback.
            ViewUtils.setThemeProperty(tvNext, StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit), bgColor, textColor, nextClickListener);
        } else if (isNextAvailable) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), textColor, bgColor, nextClickListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }
    }

    /**
     * There is no lower bound here; callers only step back when currentPageIndex > 0.
     */
    private void goPrev() {
        currentPageIndex--;
        updateUI();
    }

    @Override
    protected void handleBack() {
        // While past the first page, back goes one page down instead of leaving. Example: from
        // index 2 it shows index 1, and only from index 0, or with no pages, does the parent's
        // handling run.
        if (pages != null && pages.size() > 0 && currentPageIndex > 0) {
            goPrev();
        } else {
            super.handleBack();
        }
    }
}
