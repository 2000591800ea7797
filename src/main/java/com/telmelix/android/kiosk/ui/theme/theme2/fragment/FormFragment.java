/*
 * Shows a product's multi-page form from the local database one page at a time, with a header, the
 * page's questions, a footer, and Back and Next or Submit buttons. loadFromStorage loads the
 * product, form, pages, the questions of each page and the question types, and also flattens every
 * page's questions into allQuestions. updateUI rebuilds the page at currentPageIndex. The click
 * handlers change that index and call updateUI again. Next checks the current page before moving
 * on, and on the last page Submit sends allQuestions through FormUtils, then shows either a
 * thank-you panel or an error.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
    /**
     * Bundle keys shared by newInstance and readArguments; the catalog id and full-screen flag use
     * literal keys in newInstance instead.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FORM_ID = "form_id";

    private int productId;
    private int formId;

    private LinearLayout llLogoTitle;
    private ImageView ivLogo;
    private TextView tvTitle;

    private LinearLayout llForm;
    private ScrollView svSections;
    private LinearLayout llSections;
    private TextView tvErrorMsg;
    private TextView tvBack;
    private TextView tvNext;

    private LinearLayout llSubmitMessage;
    private TextView tvSubmitTitle;
    private TextView tvSubmitDesc;

    private DBProductModel product;
    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    /**
     * Maps a page id to that page's questions, as the lookups in loadFromStorage and
     * populateQuestionAnwser show; mapQuestionTypes is keyed by each question's
     * form_question_type_id.
     */
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;

    /**
     * Zero-based index into pages of the page on screen; only the Back and Next handlers change
     * it, and each then calls updateUI.
     */
    private int currentPageIndex = 0;
    /**
     * Questions of all pages in page order, passed to submitForm so that the final submit covers
     * earlier pages and not only the last one.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    public static FormFragment newInstance(int catalogId, int productId, int formId, boolean isFullScrren) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(FORM_ID, formId);
        args.putBoolean("isFullScreen", isFullScrren);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {
        // Clears answers held by FormUtils when the fragment initialises, before any page is
        // built.
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_form;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        // Missing arguments become 0; isValidFragment then fails if no form or product is found
        // for that id.
        productId = args.getInt(PRODUCT_ID, 0);
        formId = args.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (catalog != null) {
            // Parsed only when the base class has loaded a catalog; otherwise sectionsOrder stays
            // null.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        product = DatabaseClient.getProduct(mContext, productId);
        form = DatabaseClient.getForm(mContext, formId);
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);

        // Cleared first so that a second load does not append every question again; with pages of
        // 3 and 2 questions, the list ends with 5, in page order, and pages with no map entry add
        // nothing.
        allQuestions.clear();
        if (pages != null && !pages.isEmpty() && mapQuestions != null) {
            ArrayList<DBFormQuestionModel> questionModels;
            for (DBFormPageModel page : pages) {
                questionModels = mapQuestions.get(page.id);
                if (questionModels != null) {
                    allQuestions.addAll(questionModels);
                }
            }
        }
    }

    @Override
    public boolean isValidFragment() {
        // configView dereferences product, and the page builders read form, so both must be found
        // for the fragment to be used.
        return super.isValidFragment() && form != null && product != null;
    }

    @Override
    public void findView(View view) {
        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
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
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());
        llLogoTitle.setBackgroundColor(getThemeBGColor());

        // Uses the product's own logo when it has one and the catalog logo otherwise, so catalog
        // is dereferenced here too.
        setImageLogo(product.hasLogo() ? product.logo() : catalog.logo());
        setTitle(product.title);
    }

    private void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setTextColor(getThemeTextColor());
    }

    private void setImageLogo(final DBImageModel logo) {

        if (logo != null) {
            // Waits for the measured logo view size so that the image request uses its target
            // width and height; a null logo leaves the view unchanged.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.CONTENT_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM, null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();

        populateQuestionAnwser();
    }

    private void populateQuestionAnwser() {

        // Resets the scroll position and drops the previous page's views, so each page starts
        // empty and at the top.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();

        if (pages == null || pages.isEmpty()) {
            return;
        }

        // With an out-of-range index the section list stays empty, and the method returns before
        // the error text and buttons are updated.
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) {
            return;
        }

        DBFormPageModel page = pages.get(currentPageIndex);
        ArrayList<DBFormQuestionModel> questionModels = mapQuestions.get(page.id);

        // Builds the header first, then the questions in list order with their position i, then
        // the footer.
        FormUtils.addHeader(mContext, llSections, form, page);

        if (questionModels != null && !questionModels.isEmpty()) {
            DBFormQuestionModel questionModel;
            DBTypeModel questionType;
            int count = questionModels.size();
            for (int i = 0; i < count; i++) {
                questionModel = questionModels.get(i);
                // A question whose type id has no entry gets a null type passed to addQuestion.
                questionType = mapQuestionTypes.get(questionModel.form_question_type_id);

                FormUtils.addQuestion(mContext, i, llSections, questionModel, questionType,
                        getThemeBGColor(), getScreenColor(), getThemeTextColor());
            }
        }

        FormUtils.addFooter(mContext, form, llSections);

        // Hides any validation error left from the previous page.
        tvErrorMsg.setVisibility(View.GONE);

        // With 3 pages, index 0 shows only Next, index 1 shows Back and Next, and index 2 shows
        // Back and Submit; with a single page, index 0 is the last page, so only Submit shows.
        int totalPage = pages.size();
        boolean isShowBack = currentPageIndex > 0;
        boolean isShowNext = currentPageIndex < totalPage - 1;
        boolean isLastPage = currentPageIndex == totalPage - 1;
        // Back and Next pass bgcolor before textColor, while Submit passes them the other way
        // round, so Submit's colours are swapped relative to the other two buttons.
        int textColor = getThemeBGColor();
        int bgcolor = getThemeTextColor();

        if (isShowBack) {
            tvBack.setVisibility(View.VISIBLE);

            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), bgcolor, textColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back one page and rebuilds; Back is only shown when the index is above
                    // 0.
                    --currentPageIndex;
                    updateUI();
                }
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentPageIndex when clicked, not when the listener was built, because one
                // listener is shared by Next and Submit.
                DBFormPageModel page = pages.get(currentPageIndex);
                if (page == null) {
                    return;
                }

                ArrayList<DBFormQuestionModel> questionModelList = mapQuestions.get(page.id);
                // A page with no entry in the map has no questions to check.

                DBFormQuestionModel questionModel = questionModelList == null ? null : FormUtils.isValidPage(questionModelList);
                if (questionModel != null) {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + questionModel.title);
                    return;
                }

                // Any page but the last just advances; only the last page submits.
                if (currentPageIndex < pages.size() - 1) {
                    ++currentPageIndex;
                    updateUI();
                    return;
                }

                // Submits the answers for every page's questions together with the product id; the
                // callback handles three kinds of result.
                FormUtils.submitForm(mContext, productId, form, allQuestions, new FormSubmitCallback.SimpleCallback() {
                    @Override
                    public void onSubmit(FormSubmitResultType resultType, final HashMap<Integer, FormAnswer> answerMap, APIFormResponseModel model, String msg) {
                        switch (resultType) {
                            // The form stays on the current page with a message, so the user can
                            // correct it.
                            case INVALID_FIELD:
                                tvErrorMsg.setVisibility(View.VISIBLE);
                                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                break;
                            case SUCCESS:
                                // On success the form panel is replaced by the thank-you panel,
                                // whose title falls back to a localized default, and an analytics
                                // event is logged.
                                llForm.setVisibility(View.GONE);
                                llSubmitMessage.setVisibility(View.VISIBLE);
                                tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext,
                                        form.thankyou_title, form.thankyou_title,
                                        R.string.txt_thank_you));
                                ViewUtils.setText(tvSubmitDesc, form.thankyou_message);

                                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SUBMIT_FORM, AnalyticsConstants.TRIGGER.BUTTON));
                                break;
                            default:
                                // Any other result shows a toast with the message that came back,
                                // or a generic error if that message is empty.
                                baseActivity.toast(TextUtils.isEmpty(msg) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : msg);
                                break;
                        }
                    }
                });
            }
        };

        // isLastPage is checked first; the Submit label comes from form.button_submit, with a
        // localized default as the fallback.
        if (isLastPage) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit), textColor, bgcolor, nextClickListener);
        } else if (isShowNext) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), bgcolor, textColor, nextClickListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }
    }
}
