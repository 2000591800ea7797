/*
 * Shows a stored form one page at a time and submits the answers. loadFromStorage reads the
 * product, the form, its pages, the question lists keyed by page id and the question types. It
 * also flattens the questions of every page, in page order, into allQuestions.
 * populateQuestionAnwser rebuilds the section list for the page at currentPageIndex and sets up
 * the Back and Next/Submit buttons. currentPageIndex is the shared state: Back and handleBack
 * lower it, a valid Next raises it, and each change redraws through updateUI. On the last page the
 * shared click listener submits allQuestions and the callback's status decides between an error
 * line, a thank-you panel with an analytics event, and a toast.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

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
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * class use for show form
 */

public class FormFragment extends ContentFragment {

    /**
     * Bundle keys for the ids; newInstance stores the catalog id under a literal key instead of a
     * constant.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FORM_ID = "form_id";
    /**
     * Both ids fall back to 0 when the bundle lacks them, because readArguments passes 0 as the
     * default.
     */
    private int productId;
    private int formId;
    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    /**
     * Question lists keyed by page id, as the lookups with p.id and page.id show.
     */
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    /**
     * Question types keyed by form_question_type_id; a missing key gives null to
     * FormUtils.addQuestion.
     */
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;

    private DBProductModel product;
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private LinearLayout llForm;
    private ScrollView svSections;
    private LinearLayout llSections;
    private TextView tvErrorMsg;
    private TextView tvBack;
    private TextView tvNext;

    private LinearLayout llSubmitMessage;
    private TextView tvSubmitTitle;
    private TextView tvSubmitDesc;
    /**
     * Zero-based index into pages. It is not written to the arguments, so a fresh instance always
     * starts on the first page.
     */
    private int currentPageIndex = 0;
    /**
     * Every question of the form in page order; submit sends this list, not only the current
     * page's questions.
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
    public void init() {
        // Clears the answers kept through FormUtils for this context when the fragment is
        // initialised.
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_form;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        productId = args.getInt(PRODUCT_ID, 0);
        formId = args.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        if (catalog != null) {
            // When catalog is null, sectionsOrder stays null.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        product = DatabaseClient.getProduct(mContext, productId);
        form = DatabaseClient.getForm(mContext, formId);
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);
        // Clearing first keeps a repeat load from adding the same questions twice.
        allQuestions.clear();
        if (pages != null && !pages.isEmpty() && mapQuestions != null) {
            // Pages with no entry in mapQuestions add nothing. For example, page 7 with 2
            // questions and page 9 with 3 questions give 5 entries, with page 7's first.
            for (DBFormPageModel p : pages) {
                ArrayList<DBFormQuestionModel> questions = mapQuestions.get(p.id);
                if (questions != null) {
                    allQuestions.addAll(questions);
                }
            }
        }
    }

    @Override
    public boolean isValidFragment() {
        // Pages may be empty and the fragment still counts as valid; populateQuestionAnwser then
        // returns early and shows no section.
        return super.isValidFragment() && (form != null) && (product != null);
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        llForm = (LinearLayout) v.findViewById(R.id.layout_form);
        svSections = (ScrollView) v.findViewById(R.id.scroll_view_sections);
        llSections = (LinearLayout) v.findViewById(R.id.layout_sections);
        tvErrorMsg = (TextView) v.findViewById(R.id.error_msg);
        tvBack = (TextView) v.findViewById(R.id.form_back);
        tvNext = (TextView) v.findViewById(R.id.form_next);
        llSubmitMessage = (LinearLayout) v.findViewById(R.id.layout_submit_message);
        tvSubmitTitle = (TextView) v.findViewById(R.id.submit_title);
        tvSubmitDesc = (TextView) v.findViewById(R.id.submit_description);
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());
    }

    @Override
    public void updateUI() {
        super.updateUI();

        populateQuestionAnwser();

    }

    private void populateQuestionAnwser() {
        // Scrolling to the top and clearing happen before the range check, so an out-of-range
        // index leaves an empty list rather than the previous page. The buttons keep their last
        // state in that case.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();
        if (pages == null || pages.isEmpty() || currentPageIndex < 0 || currentPageIndex >= pages.size())
            return;

        final DBFormPageModel page = pages.get(currentPageIndex);
        // A null list for the page still gets the header and footer, just no questions.
        final ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);

        FormUtils.addHeader(mContext, llSections, form, page);
        if (questions != null && !questions.isEmpty()) {
            int length = questions.size();
            for (int i = 0; i < length; i++) {
                final DBFormQuestionModel question = questions.get(i);
                // i is the question's zero-based position within this page, not within the whole
                // form.
                FormUtils.addQuestion(
                        mContext,
                        i,
                        llSections,
                        question,
                        mapQuestionTypes.get(question.form_question_type_id),
                        getThemeBGColor(),
                        getScreenColor(),
                        getThemeTextColor());
            }
        }
        FormUtils.addFooter(mContext, form, llSections);


        // Each redraw hides the error left by a failed check on another page.
        tvErrorMsg.setVisibility(View.GONE);

        // With 3 pages: index 0 shows Next without Back, index 1 shows Back and Next, and index 2
        // shows Back and Submit. With 1 page, index 0 shows only Submit.
        final int size = pages.size();
        final boolean isPrevVisible = (currentPageIndex > 0);
        final boolean isNextVisible = (currentPageIndex < size - 1);
        final boolean isSubmitVisible = (currentPageIndex == size - 1);

        final int backgroundColor = getThemeBGColor();
        final int textColor = getThemeTextColor();

        if (isPrevVisible) {
            tvBack.setVisibility(View.VISIBLE);
            // Back is shown only when currentPageIndex > 0, which is what goPrev relies on.
            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), textColor, backgroundColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPrev();
                }
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        // validates the current page, then moves on or submits on the last page
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentPageIndex when clicked, so it acts on the page that is showing.
                DBFormPageModel currentPage = pages.get(currentPageIndex);
                if (currentPage != null) {
                    final ArrayList<DBFormQuestionModel> questions = mapQuestions.get(currentPage.id);
                    // A page with no question list has no question to check, so it passes.
                    DBFormQuestionModel invalidQuestion = FormUtils.isValidPage(questions);
                    if (invalidQuestion == null) {
                        // Moves on only while a later page exists; on the last page the same click
                        // submits instead.
                        if (currentPageIndex < pages.size() - 1) {
                            currentPageIndex++;
                            updateUI();
                        } else {
                            // Sends the product id, the form and the questions of every page.
                            FormUtils.submitForm(mContext, productId, form, allQuestions, new FormSubmitCallback.SimpleCallback() {
                                @Override
                                public void onSubmit(FormSubmitResultType status, HashMap<Integer, FormAnswer> answers, APIFormResponseModel response, String message) {
                                    switch (status) {

                                        // A field rejected during submit shows a generic
                                        // empty-form message on the current page instead of naming
                                        // the question.
                                        case INVALID_FIELD:
                                            tvErrorMsg.setVisibility(View.VISIBLE);
                                            tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                            break;

                                        case SUCCESS:
                                            // Hides the whole form layout, buttons included, so
                                            // nothing can be submitted again from this view.
                                            llForm.setVisibility(View.GONE);
                                            llSubmitMessage.setVisibility(View.VISIBLE);
                                            // Falls back to the localized thank-you string when
                                            // the form has no title of its own.
                                            tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext, form.thankyou_title, form.thankyou_title, R.string.txt_thank_you));
                                            ViewUtils.setText(tvSubmitDesc, form.thankyou_message);
                                            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(
                                                    AnalyticsConstants.EVENT.SUBMIT_FORM,
                                                    AnalyticsConstants.PAGE.FORM,
                                                    AnalyticsConstants.TRIGGER.BUTTON
                                            ));
                                            break;

                                        default:
                                            // Any other status shows a toast with the callback's
                                            // message, or a generic error when that message is
                                            // empty.
                                            baseActivity.toast(TextUtils.isEmpty(message) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : message);
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        // Keeps the page unchanged and shows the localized error followed by the
                        // failing question's title on a new line.
                        tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + invalidQuestion.title);
                    }
                }
            }
        };
        // Next and Submit share one listener; the index check inside it decides at click time
        // whether to advance or submit.
        if (isSubmitVisible) {
            tvNext.setVisibility(View.VISIBLE);
            // The button label comes from form.button_submit, with R.string.txt_submit as the
            // fallback.
            ViewUtils.setThemeProperty(tvNext, StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit), backgroundColor, textColor, clickListener);
        } else if (isNextVisible) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), textColor, backgroundColor, clickListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }

    }

    /**
     * No lower bound here; callers only call it when currentPageIndex > 0.
     */
    private void goPrev() {
        // The redraw after the change shows the earlier page's questions and resets the buttons
        // for it.
        currentPageIndex--;
        updateUI();
    }

    @Override
    public boolean handleBack() {
        // Back goes one page earlier while not on the first page, for example from index 2 to 1,
        // and returns true. On page 0, or with no pages, it defers to the superclass.
        if (pages != null && pages.size() > 0) {
            if (currentPageIndex > 0) {
                goPrev();
                return true;
            }
        }
        return super.handleBack();
    }

    @Override
    public void setLogoTitle() {
        // Returns without calling the callback unless the callback, catalog, product and form are
        // all loaded.
        if (callback == null || catalog == null || product == null || form == null) return;

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        // A product logo wins over the catalog logo; with neither, null is passed.
        logo = product.hasLogo() ? product.logo() : logo;
        final String title = form.title;

        callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
    }
}
