/*
 * Shows a multi-page form for one product, one page at a time, and submits the answers of every
 * page together. loadFromStorage reads the form, its ordered pages, the questions grouped by page
 * id and the question types, and flattens the questions into allQuestions in page order.
 * configView sets the colors, the title and a logo. updateUI rebuilds the current page through
 * FormUtils and wires Back and Next/Submit buttons that move currentPageIndex and render again.
 * The shared Next/Submit listener checks the shown page before moving on, and on the last page
 * submits and either swaps the form for a thank-you panel or shows an error.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FormFragment extends ContentFragment {

    public FormFragment() {
    }

    private static final String PRODUCT_ID = "product_id";
    private static final String FORM_ID = "form_id";

    /**
     * Puts the ids in the arguments Bundle rather than in constructor parameters, so they are
     * still there when Android recreates the fragment through the empty constructor.
     */
    public static FormFragment newInstance(int catalogId, int productId, int formId) {
        Bundle arguments = new Bundle();
        arguments.putInt("catalog_id", catalogId);
        arguments.putInt(PRODUCT_ID, productId);
        arguments.putInt(FORM_ID, formId);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void init() {
        // The fragment stores no answers of its own; this call resets what FormUtils keeps for the
        // context before the form is filled in.
        FormUtils.clearAnswers(mContext);
    }

    private SectionsOrderParser.SectionsOrder sectionsOrder;
    private DBProductModel product;
    private int productId, formId;
    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    /**
     * Questions are keyed by page id, not by page position, so every lookup here goes through
     * pages.get(index).id.
     */
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    /**
     * Keyed by form_question_type_id; a missing type yields null, which is passed on to
     * FormUtils.addQuestion unchanged.
     */
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;
    /**
     * Only the Back and Next listeners change this, by one step each, and each change is followed
     * by updateUI.
     */
    private int currentPageIndex = 0;
    /**
     * Every question of every page, rebuilt on each load and handed whole to submitForm on the
     * last page.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();

    private LinearLayout llLogoTitle, llForm, llSections, llSubmitMessage;
    private ScrollView svSections;
    private ImageView ivContentLogo;
    private TextView tvContentTitle, tvErrorMsg, tvBack, tvNext, tvSubmitTitle, tvSubmitDesc;

    // Life Cycle Methods

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_form;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        // Missing arguments fall back to 0. If the lookups for id 0 give a null form or product,
        // isValidFragment rejects the fragment.
        productId = bundle.getInt(PRODUCT_ID, 0);
        formId = bundle.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The base class's catalog may be null here, so the sections order is parsed only when a
        // catalog exists.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        product = DatabaseClient.getProduct(mContext, productId);

        form = DatabaseClient.getForm(mContext, formId);
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);

        // Cleared first so a repeated load does not append the same questions twice. With page id
        // 5 mapped to [q1,q2] and page id 7 to [q3], the list becomes [q1,q2,q3]; a page with no
        // map entry adds nothing.
        allQuestions.clear();
        if (pages != null && !pages.isEmpty() && mapQuestions != null) {
            for (DBFormPageModel page : pages) {
                ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                if (questions != null) {
                    allQuestions.addAll(questions);
                }
            }
        }
    }

    @Override
    public boolean isValidFragment() {
        // configView and updateUI dereference form and product without checks, so both must be
        // present for the fragment to count as valid.
        return super.isValidFragment() && (form != null) && (product != null);
    }

    @Override
    public void findView(View currentView) {
        llLogoTitle = currentView.findViewById(R.id.layout_logo_title);
        ivContentLogo = llLogoTitle.findViewById(R.id.logo);
        tvContentTitle = llLogoTitle.findViewById(R.id.title);

        llForm = currentView.findViewById(R.id.layout_form);

        svSections = currentView.findViewById(R.id.scroll_view_sections);
        llSections = currentView.findViewById(R.id.layout_sections);
        tvErrorMsg = currentView.findViewById(R.id.error_msg);
        tvBack = currentView.findViewById(R.id.form_back);
        tvNext = currentView.findViewById(R.id.form_next);

        llSubmitMessage = currentView.findViewById(R.id.layout_submit_message);
        tvSubmitTitle = currentView.findViewById(R.id.submit_title);
        tvSubmitDesc = currentView.findViewById(R.id.submit_description);
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());
        llLogoTitle.setBackgroundColor(getThemeBGColor());
        tvContentTitle.setTextColor(getThemeTextColor());

        DBImageModel logo = null;

        // The product logo wins over the catalog logo: the catalog's is taken first and then
        // overwritten when the product has one. With neither, the image view is hidden.
        if (catalog.hasLogo()) {
            logo = catalog.logo();
        }

        if (product.hasLogo()) {
            logo = product.logo();
        }

        final String title = product.title;
        // A final copy is needed because logo is reassigned above, and the anonymous callback may
        // only capture effectively final locals.
        final DBImageModel imageLogo = logo;

        if (logo == null) {
            ivContentLogo.setVisibility(View.GONE);
        } else {
            ivContentLogo.setVisibility(View.VISIBLE);

            // The image is loaded only once the view size is known, so the requested image matches
            // the target width and height.
            ImageViewSizeUtils.getViewSize(
                    ivContentLogo,
                    ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON,
                    new ImageViewSizeUtils.Callback() {
                        @Override
                        public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                            ImageUtils.setImage(
                                    mContext,
                                    ivContentLogo,
                                    imageLogo,
                                    VirtuboxImageSize.SMALL,
                                    null,
                                    viewSize.targetWidth,
                                    viewSize.targetHeight
                            );
                        }
                    }
            );
        }

        tvContentTitle.setText(title);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        populateQuestionAnwser();
    }

    private void populateQuestionAnwser() {

        // Each render starts at the top with an empty container, so a new page never appears under
        // the previous page's views or at its scroll offset.
        svSections.scrollTo(0, 0);

        llSections.removeAllViews();

        if (pages == null || pages.isEmpty()) {
            return;
        }

        // An out-of-range index leaves the area empty and returns before the buttons are set, so
        // they keep their previous state.
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) {
            return;
        }

        DBFormPageModel page = pages.get(currentPageIndex);

        ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);

        FormUtils.addHeader(mContext, llSections, form, page);

        if (questions != null && !questions.isEmpty()) {
            int size = questions.size();

            // The index passed to addQuestion restarts at 0 on every page because it is the
            // position within this page's list.
            for (int i = 0; i < size; i++) {
                DBFormQuestionModel question = questions.get(i);

                FormUtils.addQuestion(
                        this.mContext,
                        i,
                        llSections,
                        question,
                        mapQuestionTypes.get(question.form_question_type_id),
                        getThemeBGColor(),
                        getScreenColor(),
                        getThemeTextColor()
                );
            }
        }

        FormUtils.addFooter(this.mContext, form, llSections);

        tvErrorMsg.setVisibility(View.GONE);

        int totalPages = pages.size();

        // currentPageIndex is an index into pages, not a page id. With 3 pages, index 0 shows Next
        // only, index 1 shows Back and Next, and index 2 shows Back and Submit. A single page
        // shows Submit only.
        boolean showBack = currentPageIndex > 0;
        boolean showNext = currentPageIndex < (totalPages - 1);
        boolean showSubmit = currentPageIndex == (totalPages - 1);

        // Back and Next pass stroke and fill colors in one order, while Submit passes them
        // swapped, so the final button is styled differently.
        int btnWithFillColor = getThemeBGColor();
        int btnWithStrokeColor = getThemeTextColor();

        if (showBack) {
            tvBack.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), btnWithStrokeColor, btnWithFillColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showBack is false on index 0, so this never goes below 0.
                    currentPageIndex--;
                    updateUI();
                }
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        // One listener serves both Next and Submit; it decides from currentPageIndex at click
        // time, not from the index when it was created.
        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBFormPageModel page = pages.get(currentPageIndex);
                if (page == null) {
                    return;
                }

                ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                // isValidPage returns the first failing question, or null when the page passes. A
                // page with no questions skips the check.
                DBFormQuestionModel invalidQuestion = (questions == null) ? null : FormUtils.isValidPage(questions);
                if (invalidQuestion != null) {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    // The message is the localized error text, a colon and a newline, then the
                    // failing question's title, and the page does not change.
                    tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + invalidQuestion.title);
                    return;
                }

                // On the last page, e.g. index 2 of 3 pages (2 >= 3 - 1), the answers for
                // allQuestions of every page are submitted together. On index 0 or 1 the index
                // moves forward one and the page is redrawn.
                if (currentPageIndex >= (pages.size() - 1)) {
                    // Submit

                    FormUtils.submitForm(
                            mContext,
                            productId,
                            form,
                            allQuestions,
                            new FormSubmitCallback.SimpleCallback() {
                                @Override
                                public void onSubmit(FormSubmitResultType type, HashMap<Integer, FormAnswer> mapAnswers, APIFormResponseModel responseModel, String analyticsLabel) {
                                    // Only the result type chooses the outcome; the answer map,
                                    // response model and analytics label are not used here.
                                    switch (type) {

                                        case SUCCESS:
                                            // Success replaces the whole form area with the
                                            // thank-you panel, using the form's thank-you title
                                            // with R.string.txt_thank_you passed as the fallback.
                                            llForm.setVisibility(View.GONE);
                                            llSubmitMessage.setVisibility(View.VISIBLE);


                                            tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(
                                                    mContext,
                                                    form.thankyou_title,
                                                    form.thankyou_title,
                                                    R.string.txt_thank_you));
                                            ViewUtils.setText(tvSubmitDesc, form.thankyou_message);

                                            // The submit event is logged only on success and is
                                            // marked as triggered by a button.
                                            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(
                                                    AnalyticsConstants.EVENT.SUBMIT_FORM,
                                                    AnalyticsConstants.TRIGGER.BUTTON
                                            ));
                                            break;

                                        case INVALID_FIELD:
                                            tvErrorMsg.setVisibility(View.VISIBLE);
                                            // INVALID_FIELD keeps the form visible and shows the
                                            // empty-form message in the same error view as page
                                            // validation.
                                            tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                            break;

                                        default:
                                            // Every other result type shows a generic error toast
                                            // and leaves the form as it is.
                                            baseActivity.toast(R.string.err_something_went_wrong);
                                            break;
                                    }
                                }
                            }
                    );
                } else {
                    // Next
                    currentPageIndex++;
                    updateUI();
                }
            }
        };

        // Submit is checked before Next. Its text comes from form.button_submit, with
        // R.string.txt_submit passed as the fallback.
        if (showSubmit) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit), btnWithFillColor, btnWithStrokeColor, submitListener);
        } else if (showNext) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), btnWithStrokeColor, btnWithFillColor, submitListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }
    }
}
