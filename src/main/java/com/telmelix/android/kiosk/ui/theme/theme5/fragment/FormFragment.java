/*
 * Shows one stored form a page at a time, submits the answers from all pages, and then shows a
 * confirmation or error card with optional QR code, images, print, follow-up and restart buttons.
 * loadFromStorage reads the product, the form, its pages, the questions keyed by page id, the
 * question and asset types, and the background asset. updateUI then renders the page at
 * currentPageIndex, and the shared Next/Submit listener checks that page before it moves on or
 * submits. A payment question makes the submit online, and a successful response can route through
 * a payment screen whose result comes back in onFragmentResult. A question can hand over a
 * recorded video, which plays through an ExoPlayer that is rebuilt when the fragment resumes and
 * released when it pauses.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.FormInputType;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.callback.FormSubmitCallback;
import com.telmelix.android.kiosk.forms.model.FormSubmitResultType;
import com.telmelix.android.kiosk.forms.model.ServerFormActionModel;
import com.telmelix.android.kiosk.forms.model.ServerFormResponseModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.FormAssetSlug;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.print.FormPrintUtils;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.RVImageUrlAdapter;
import com.telmelix.android.kiosk.ui.base.listener.CameraCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraVideoCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthCallback;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomExoPlayerView;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ResultCallback so that the payment screen opened after a successful submit can report
 * back through onFragmentResult under RC_FORM_PAYMENT.
 */
public class FormFragment extends ContentFragment implements ContentFragment.ResultCallback {

    /**
     * Bundle keys that newInstance writes and readArguments reads back. A missing key reads as 0.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FORM_ID = "form_id";

    /**
     * Used in two steps: findView binds its views and hands the back layout to the base fields,
     * then configView applies the catalog, product and theme colours.
     */
    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();

    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private DBProductModel product;
    private DBFormModel form;
    private DBImageModel backgroundImage;

    private int productId;
    private int formId;

    private RelativeLayout rlProgressBar;
    private ProgressBar pb;

    /**
     * Index into pages, not a page id. It starts at 0 and changes only through the Next branch
     * after the page passes its check, or through goPrev.
     */
    private int currentPageIndex = 0;

    private CardView cvSubmit;
    private TextView tvSubmitTitle;
    private TextView tvSubmitDesc;
    private ViewGroup vgSubmitQR;
    private ImageView ivSubmitQR;
    private LinearLayout llSubmitMessage;

    private LayoutGifAndImage layoutGifAndImage;

    private LinearLayout llForm;
    private ScrollView svSections;
    private LinearLayout llSections;
    private TextView tvBack;
    private TextView tvNext;
    private TextView tvErrorMsg;

    private RecyclerView recyclerView;
    private LinearLayoutCompat llFormPrint;
    private TextView tvFormPrintThermal;
    private TextView tvFormPrintPaper;
    private TextView tvFormAction;
    private TextView tvFormReload;

    private FrameLayout flSubmitContent;
    /**
     * Pages in display order. Their ids key mapQuestions, so a page without an entry there renders
     * and checks no questions.
     */
    private ArrayList<DBFormPageModel> pages;
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    /**
     * Question types keyed by form_question_type_id. A question whose type is missing here is
     * skipped when a page is rendered.
     */
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;

    /**
     * Asset types keyed by slug. Their ids key mapFormAssets, which is how loadFromStorage finds
     * the background asset.
     */
    private HashMap<String, DBTypeModel> mapFormAssetTypes;
    private HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets;

    /**
     * Null until the first submit callback arrives. It then holds the map that
     * FormUtils.submitForm returned, which the thermal and photo prints read.
     */
    private HashMap<Integer, FormAnswer> mapQuestionAnswers;
    /**
     * Every question of every page in page order, rebuilt by loadFromStorage. The submit sends
     * this list, not just the current page.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();

    /**
     * Server action from the last successful response. It feeds the QR code, the result images and
     * the PDF print, and it is cleared when the payment screen reports failure.
     */
    private ServerFormActionModel action;
    /**
     * Set once a rendered page holds a payment question. isSubmitOnline reads it, so it decides
     * the offline check, the progress bar and whether the response is cached.
     */
    private boolean hasPayment;

    /**
     * Request code that pairs the payment screen opened on submit with its result in
     * onFragmentResult.
     */
    private static final int RC_FORM_PAYMENT = 426;

    /**
     * Optional follow-up targets loaded from the form's action ids. openAction prefers the product
     * when both are set.
     */
    private DBProductModel actionProduct;
    private DBCategoryModel actionCategory;

    /**
     * Same as the four-argument factory with isSubContent false.
     */
    public static FormFragment newInstance(int catalogId, int productId, int formId) {
        return newInstance(catalogId, productId, formId, false);
    }

    public static FormFragment newInstance(int catalogId, int productId, int formId, boolean isSubContent) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(FORM_ID, formId);
        args.putBoolean("sub_content", isSubContent);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        // Called directly so that productId and formId are set on the new instance at once.
        // setArguments also keeps the bundle on the fragment.
        fragment.readArguments(args);
        return fragment;
    }

    /**
     * Taken from the host in onAttach and passed unchanged to question views through
     * FormHandleCallback. Each stays null when the host does not implement that interface.
     */
    private CameraCallback cameraCallback;
    private PhoneAuthCallback phoneAuthCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CameraCallback) {
            cameraCallback = (CameraCallback) context;
        }
        if (context instanceof PhoneAuthCallback) {
            phoneAuthCallback = (PhoneAuthCallback) context;
        }
    }

    @Override
    public void init() {
        // Clears answers held by FormUtils when this screen initialises, so earlier input is not
        // carried into this form.
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_form;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        productId = arguments.getInt(PRODUCT_ID, 0);
        formId = arguments.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog, sectionsOrder stays unset.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        product = DatabaseClient.getProduct(mContext, productId);

        // The theme is set from the product before the header is loaded with it.
        setColorTheme(product);
        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, product);

        form = DatabaseClient.getForm(mContext, formId);
        if (form != null) {
            // Only positive ids are looked up. Both targets can load, and openAction then uses the
            // product.
            if (form.action_product_id > 0) {
                actionProduct = DatabaseClient.getProduct(mContext, form.action_product_id);
            }

            if (form.action_category_id > 0) {
                actionCategory = DatabaseClient.getCategory(mContext, form.action_category_id);
            }
        }

        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);
        mapFormAssetTypes = DatabaseClient.getFormAssetTypes(mContext);
        mapFormAssets = DatabaseClient.getFormAssets(mContext, formId);

        // Reset on every load so a form without a background asset does not keep an earlier image.
        backgroundImage = null;
        if (mapFormAssetTypes != null && !mapFormAssetTypes.isEmpty()) {
            // The background is the first asset of the BACKGROUND type. With three such assets
            // only index 0 is used, and with none the image stays null.
            DBTypeModel assetType = mapFormAssetTypes.get(FormAssetSlug.BACKGROUND.slug);
            if (assetType != null && mapFormAssets != null) {
                ArrayList<DBFormAssetModel> formAssets = mapFormAssets.get(assetType.id);
                if (formAssets != null && !formAssets.isEmpty()) {
                    backgroundImage = formAssets.get(0).getImage();
                }
            }
        }

        // Cleared first so that a second load does not append duplicates. Questions are added page
        // by page, so they follow page order and then the order within each page.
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
        // The screen also needs both the form and the product to have loaded.
        return super.isValidFragment() && form != null && product != null;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // The header helper finds its own back layout and passes it back, so the base class's back
        // handling uses the header's views.
        kioskHeaderHelper.findView(view, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout rlBack, ImageView ivBack) {
                FormFragment.this.flBack = rlBack;
                FormFragment.this.ivBack = ivBack;
            }
        });

        layoutGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_form_bg_img_gif));

        llForm = view.findViewById(R.id.layout_form);
        svSections = view.findViewById(R.id.scroll_view_sections);
        llSections = view.findViewById(R.id.layout_sections);
        tvErrorMsg = view.findViewById(R.id.error_msg);
        tvBack = view.findViewById(R.id.form_back);
        tvNext = view.findViewById(R.id.form_next);

        cvSubmit = view.findViewById(R.id.card_view_submit);
        llSubmitMessage = view.findViewById(R.id.layout_submit_message);
        tvSubmitTitle = view.findViewById(R.id.submit_title);
        tvSubmitDesc = view.findViewById(R.id.submit_description);
        vgSubmitQR = view.findViewById(R.id.layout_submit_qr_image);
        ivSubmitQR = view.findViewById(R.id.submit_qr_image);

        llFormPrint = view.findViewById(R.id.layout_form_print);
        tvFormPrintThermal = view.findViewById(R.id.form_print_thermal);
        tvFormPrintPaper = view.findViewById(R.id.form_print_paper);
        tvFormAction = view.findViewById(R.id.form_action);
        tvFormReload = view.findViewById(R.id.form_reload);
        flSubmitContent = view.findViewById(R.id.submit_content_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        rlProgressBar = view.findViewById(R.id.layout_progress_bar);
        pb = rlProgressBar.findViewById(R.id.progress_bar);

        // Dimension resources come as floats in pixels and are rounded for the padding helpers.
        // For example, 7.5 becomes 8.
        int space_4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space_8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int space_16 = Math.round(getResources().getDimension(R.dimen.space_16));

        {
            View content_layout = view.findViewById(R.id.content_layout);
            ViewUtils.applyPadding(content_layout, new BoxSpace(space_4));
        }

        {
            ViewUtils.applyPadding(llSections, new BoxSpace(0, 0, 0, space_4));
        }
        {
            ViewUtils.applyMarginAndPadding(tvErrorMsg, new BoxSpace(space_4), new BoxSpace(space_4));
        }

        {
            View btn_layout = view.findViewById(R.id.btn_layout);
            ViewUtils.applyPadding(btn_layout, new BoxSpace(space_8));

            ViewUtils.applyMarginAndPadding(tvBack, new BoxSpace(space_8), new BoxSpace(space_8, space_4));
            ViewUtils.applyMarginAndPadding(tvNext, new BoxSpace(space_8), new BoxSpace(space_8, space_4));
        }

        {
            ViewUtils.applyMarginAndPadding(llSubmitMessage, new BoxSpace(space_8, 0), new BoxSpace(space_8));
            ViewUtils.applyMargin(tvSubmitTitle, new BoxSpace(space_4));
            ViewUtils.applyMargin(tvSubmitDesc, new BoxSpace(space_4));
            ViewUtils.applyMargin(vgSubmitQR, new BoxSpace(space_4));
        }

        {
            ViewUtils.applyMarginAndPadding(llFormPrint, new BoxSpace(space_8), new BoxSpace(space_8, space_4));
            ViewUtils.applyMarginAndPadding(tvFormPrintThermal, new BoxSpace(space_8), new BoxSpace(space_16, space_4));
            ViewUtils.applyMarginAndPadding(tvFormPrintPaper, new BoxSpace(space_8), new BoxSpace(space_16, space_4));
            ViewUtils.applyMarginAndPadding(tvFormAction, new BoxSpace(space_8), new BoxSpace(space_16, space_4));
            ViewUtils.applyMarginAndPadding(tvFormReload, new BoxSpace(space_8), new BoxSpace(space_16, space_4));
        }

        {
            ViewUtils.applyPadding(recyclerView, new BoxSpace(space_4));
        }
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int screenColor = getScreenColor();
        view.setBackgroundColor(screenColor);

        // Tints the spinner with the theme background colour.
        baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), bgColor);

        kioskHeaderHelper.configView(mContext, catalog, product, bgColor, getThemeTextColor());

        // The background layer is shown only when loadFromStorage found a background asset, and it
        // is cropped to fill.
        if (layoutGifAndImage != null && backgroundImage != null) {
            layoutGifAndImage.setVisibility(View.VISIBLE);
            layoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Gets both an ImageView and a GifView so that ImageUtils can fill the one that suits
            // the asset.
            ImageUtils.setGifAndImage(mContext, backgroundImage, null, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public ImageView getImageView() {
                    return layoutGifAndImage.imageView;
                }

                @Override
                public GifView getGifView() {
                    return layoutGifAndImage.gifView;
                }
            });
        } else {
            layoutGifAndImage.setVisibility(View.GONE);
        }

        if (product != null) {
            showOverlay(product);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Every UI refresh rebuilds the current page from scratch.
        populateQuestionAnswer();
    }

    private void populateQuestionAnswer() {
        // Scrolls back to the top and drops the previous page's views before the page at
        // currentPageIndex is built.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();

        if (pages == null || pages.isEmpty()) {
            return;
        }

        // An index outside the page list leaves the section list empty and does not touch the
        // error text or the buttons.
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) {
            return;
        }

        DBFormPageModel formPage = pages.get(currentPageIndex);

        ArrayList<DBFormQuestionModel> questions = mapQuestions.get(formPage.id);

        // The form/page header goes in before the questions and the footer after them, so the
        // footer ends the list.
        FormUtils.addHeader(mContext, llSections, form, formPage);

        if (questions != null && !questions.isEmpty()) {
            int qCount = questions.size();
            for (int i = 0; i < qCount; i++) {
                DBFormQuestionModel question = questions.get(i);
                // Null entries and questions with an unknown type are skipped. i is still the
                // position in the full list, so a skipped entry leaves a gap in the indexes passed
                // on.
                if (question == null) {
                    continue;
                }

                DBTypeModel questionType = mapQuestionTypes.get(question.form_question_type_id);
                if (questionType == null) {
                    continue;
                }

                // The last page can only be reached through Next from page 0, so every page has
                // been rendered once before Submit is shown. That means a payment question on any
                // page has set hasPayment by then.
                if (FormInputType.PAYMENT.getName().equalsIgnoreCase(questionType.slug)) {
                    hasPayment = true;
                }

                FormUtils.addQuestion(mContext, i, llSections, question,
                        mapQuestionTypes.get(question.form_question_type_id),
                        getThemeBGColor(),
                        getScreenColor(),
                        getThemeTextColor(),
                        new FormHandleCallback() {
                            @Override
                            public DBFormPageModel getFormPage() {
                                return formPage;
                            }

                            @Override
                            public void openSelfieMode(CameraCaptureModel cameraCaptureModel, CameraCaptureResultCallback callback) {
                                // Camera requests go to the fragment's content callback. Without
                                // one the request is dropped and the question's result callback is
                                // not called here.
                                if (FormFragment.this.callback != null) {
                                    FormFragment.this.callback.openSelfieMode(cameraCaptureModel, callback);
                                }
                            }

                            @Override
                            public void openVideoRecord(CameraCaptureModel cameraCaptureModel, CameraVideoCaptureResultCallback callback) {
                                if (FormFragment.this.callback != null) {
                                    FormFragment.this.callback.openVideoRecord(cameraCaptureModel, callback);
                                }
                            }

                            @Override
                            public void playVideo(FrameLayout flVideo, File file) {
                                // Stores the container and file, then clears isResume so that
                                // videoResume rebuilds the player even if one is already playing.
                                FormFragment.this.flVideo = flVideo;
                                videoFile = file;

                                isResume = false;
                                videoResume();
                            }

                            @Override
                            public void removeVideo() {
                                // Tears the player down and forgets the container and file, so a
                                // later resume does not restart it.
                                stopVideo();
                            }

                            @Override
                            public CameraCallback getCameraCallback() {
                                return cameraCallback;
                            }

                            @Override
                            public PhoneAuthCallback getPhoneAuthCallback() {
                                return phoneAuthCallback;
                            }

                        }
                );
            }
        }

        FormUtils.addFooter(mContext, form, llSections);

        tvErrorMsg.setVisibility(View.GONE);

        // Button state follows the index. With 3 pages, index 0 shows only Next, index 1 shows
        // Back and Next, and index 2 shows Back and Submit. With 1 page, index 0 shows only
        // Submit.
        int pageCount = pages.size();

        boolean showBack = currentPageIndex > 0;
        boolean showNext = currentPageIndex < pageCount - 1;
        boolean showSubmit = currentPageIndex == pageCount - 1;
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();

        if (showBack) {
            tvBack.setVisibility(View.VISIBLE);
            // Back moves one page back without checking the current page.
            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), 28, textColor, bgColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPrev();
                }
            });
            ViewUtils.setPadding(tvBack, 16, 8, 16, 8);
        } else {
            tvBack.setVisibility(View.GONE);
        }

        // One listener serves both Next and Submit. Which one it acts as is decided on each click
        // from currentPageIndex, not from the label.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPageIndex is an index into pages, not a page id. A page with no question list
                // in mapQuestions has nothing to check.
                DBFormPageModel page = pages.get(currentPageIndex);
                if (page != null) {
                    ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                    // FormUtils.isValidPage gives back a failing question, which is shown by title
                    // in the error text, or null when the page passes. A page with no question
                    // list passes.
                    DBFormQuestionModel model = questions == null ? null : FormUtils.isValidPage(questions);
                    if (model == null) {
                        // Not the last page yet, so the index advances and the next page is
                        // rendered.
                        if (currentPageIndex < pages.size() - 1) {
                            currentPageIndex++;
                            updateUI();
                        } else {
                            // Only an online submit, one whose form has a payment question, is
                            // blocked offline. Other submits go ahead and have their response
                            // cached.
                            if (isSubmitOnline() && !WifiUtils.isInternetAccess(mContext)) {
                                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper,
                                        "You are offline",
                                        "To submit " + form.title + " interent is required.",
                                        "Ok", "", null, null);
                            } else {
                                // The spinner is shown only for an online submit. INVALID_FIELD
                                // and the default case hide it here, and the success and error
                                // screens hide it themselves.
                                if (isSubmitOnline()) {
                                    rlProgressBar.setVisibility(View.VISIBLE);
                                }

                                // Sends allQuestions, so answers from every page are collected,
                                // not only those on the visible page.
                                FormUtils.submitForm(mContext, productId, form, allQuestions, new FormSubmitCallback.SimpleCallback() {
                                    @Override
                                    public boolean isCacheFormResponse() {
                                        // When the submit is not online, the response is kept in
                                        // the cache.
                                        return !isSubmitOnline();
                                    }

                                    @Override
                                    public void onSubmit(FormSubmitResultType resultType, HashMap<Integer, FormAnswer> map, APIFormResponseModel response, String errorMessage) {
                                        // Stored before the branch so that prints from the
                                        // confirmation screen use the answers from this submit.
                                        mapQuestionAnswers = map;

                                        switch (resultType) {
                                            // Keeps the form visible with a message so the user
                                            // can correct the fields and submit again.
                                            case INVALID_FIELD: {
                                                tvErrorMsg.setVisibility(View.VISIBLE);
                                                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                                if (isSubmitOnline()) {
                                                    rlProgressBar.setVisibility(View.GONE);
                                                }
                                                break;
                                            }
                                            case SUCCESS: {
                                                // The form is hidden first, so it stays hidden while
                                                // the payment screen is open and after it returns.
                                                llForm.setVisibility(View.GONE);

                                                if (response != null) {
                                                    action = response.action;
                                                    ServerFormResponseModel formResponse = response.form_response;

                                                    // Payment is opened only when the form has a payment
                                                    // question and a form response came back, and the
                                                    // catalog web base and both payment paths are
                                                    // non-empty. Otherwise the success screen shows
                                                    // straight away.
                                                    if (hasPayment && formResponse != null
                                                            && !TextUtils.isEmpty(catalog.web)
                                                            && !TextUtils.isEmpty(formResponse.custom_info.pay_uri)
                                                            && !TextUtils.isEmpty(formResponse.custom_info.pay_uri_done)
                                                    ) {
                                                        // Both URLs are the catalog web base with the
                                                        // returned path appended. For example, base B and
                                                        // path /p give B/p.
                                                        String nextUrl = catalog.web + formResponse.custom_info.pay_uri;
                                                        String successUrl = catalog.web + formResponse.custom_info.pay_uri_done;
                                                        // The payment result comes back in onFragmentResult
                                                        // with RC_FORM_PAYMENT, which decides between the
                                                        // success and error screens.
                                                        callback.showPaymentGatewayFragment(catalogId, nextUrl, successUrl, RC_FORM_PAYMENT);
                                                    } else {
                                                        onSuccessfullySubmitForm();
                                                    }

                                                } else {
                                                    onSuccessfullySubmitForm();
                                                }

                                                break;
                                            }
                                            // A server error replaces the form with the error
                                            // card. The generic text is used when the message is
                                            // empty.
                                            case ERROR: {
                                                if (TextUtils.isEmpty(errorMessage)) {
                                                    errorMessage = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
                                                }

                                                onErrorSubmitForm(errorMessage);
                                                break;
                                            }
                                            // Any other result only shows a toast and leaves the
                                            // form on screen, so the user can try again.
                                            default: {
                                                if (TextUtils.isEmpty(errorMessage)) {
                                                    errorMessage = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
                                                }

                                                baseActivity.toast(errorMessage);

                                                if (isSubmitOnline()) {
                                                    rlProgressBar.setVisibility(View.GONE);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // The page failed its check, so the index stays put and the failing
                        // question's title is shown after the localized prefix.
                        tvErrorMsg.setVisibility(View.VISIBLE);

                        String errMsg = LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) +
                                ":\n" + model.title;

                        tvErrorMsg.setText(errMsg);
                    }
                }
            }
        };

        if (showSubmit) {
            tvNext.setVisibility(View.VISIBLE);
            // The form's submit label is used when set, and otherwise the localized Submit text.
            String submitText = StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit);
            // Submit passes the two theme colours in the opposite order to Next and Back.
            ViewUtils.setThemeProperty(tvNext, submitText, 28, bgColor, textColor, onClickListener);
        } else if (showNext) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), 28, textColor, bgColor, onClickListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }

        // Padding is set on every render, even when the button is hidden.
        ViewUtils.setPadding(tvNext, 16, 8, 16, 8);
    }

    private void onSuccessfullySubmitForm() {
        // Posted to the UI thread because it is reached both from the submit callback and from the
        // payment result.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llForm.setVisibility(View.GONE);
                rlProgressBar.setVisibility(View.GONE);
                cvSubmit.setVisibility(View.VISIBLE);

                // Without a background image, the card takes the theme colour with some elevation.
                // With one, the card and message are transparent so the image shows through.
                if (backgroundImage == null) {
                    int bgColor = getThemeBGColor();
                    cvSubmit.setCardBackgroundColor(bgColor);

                    float elevation = getResources().getDimension(R.dimen.space_3);
                    cvSubmit.setCardElevation(elevation);

                    llSubmitMessage.setBackgroundColor(getScreenColor());
                } else {
                    cvSubmit.setCardBackgroundColor(Color.TRANSPARENT);
                    cvSubmit.setCardElevation(0);

                    llSubmitMessage.setBackgroundColor(Color.TRANSPARENT);
                }

                // The thank-you title is used when set, and otherwise the localized default.
                tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext, form.thankyou_title, form.thankyou_title, R.string.txt_thank_you));

                ViewUtils.setText(tvSubmitDesc, form.thankyou_message);

                // The QR code is hidden first and shown again only when every QR condition below
                // holds.
                vgSubmitQR.setVisibility(View.GONE);

                // Without a server action there is no QR code and no image grid. This covers an
                // offline cached submit with no response and a failed payment that cleared action.
                if (action != null) {
                    // A QR code is drawn only when the form config enables it and the response
                    // carries a non-empty qrString. It is rendered at 200 by 200.
                    if (form.getConfig().confirmation.qr.enable &&
                            action.attributes != null &&
                            !TextUtils.isEmpty(action.attributes.qrString)) {
                        vgSubmitQR.setVisibility(View.VISIBLE);
                        Bitmap bitmap = ImageUtils.getTextToQrCode(action.attributes.qrString, 200, 200);
                        ivSubmitQR.setImageBitmap(bitmap);
                    }

                    if (action.attributes != null &&
                            action.attributes.image_urls != null &&
                            !action.attributes.image_urls.isEmpty()) {

                        flSubmitContent.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);

                        ArrayList<String> images = action.attributes.image_urls;
                        int size = images.size();
                        RecyclerView.LayoutManager layoutManager;
                        // One image goes in a vertical list. Two or more go in a grid capped at
                        // three columns, so 2 images give 2 columns and 5 images give 3.
                        if (size < 2) {
                            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        } else {
                            layoutManager = new GridLayoutManager(mContext, Math.min(3, size), GridLayoutManager.VERTICAL, false);
                        }
                        recyclerView.setLayoutManager(layoutManager);

                        // The adapter is created only after the container has been measured,
                        // because item width comes from its size.
                        ViewUtils.getViewSize(flSubmitContent, new ViewUtils.ViewSizeCallback() {
                            @Override
                            public void size(int width, int height) {
                                // Each item is a third of the container width whatever the column
                                // count. For example, 900 px gives 300 px items.
                                int itemWidth = Math.round(width / 3);
                                RVImageUrlAdapter adapter = new RVImageUrlAdapter(mContext, images, itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                                recyclerView.setAdapter(adapter);
                            }
                        });
                    }
                }

                // true lets the auto print and auto action steps run after the buttons are set up.
                configViewConfirmation(true);

                // The submit event is logged only when the success screen is built, including
                // after a successful payment.
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SUBMIT_FORM, AnalyticsConstants.PAGE.FORM, AnalyticsConstants.TRIGGER.BUTTON));
            }
        });
    }

    /**
     * Shared by server errors and failed payments. It replaces the form with the card, showing a
     * generic title and the given message.
     */
    private void onErrorSubmitForm(String errorMessage) {

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llForm.setVisibility(View.GONE);
                rlProgressBar.setVisibility(View.GONE);
                cvSubmit.setVisibility(View.VISIBLE);

                tvSubmitTitle.setText(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
                ViewUtils.setText(tvSubmitDesc, errorMessage);

                vgSubmitQR.setVisibility(View.GONE);

                // false keeps the auto print and auto action steps from running, so only the
                // buttons set to manual are offered.
                configViewConfirmation(false);
            }
        });
    }

    /**
     * Builds the post-submit button row and stops any question video first. An option set to auto
     * gets no button: after a successful submit it runs at the end of this method, once the buttons
     * are laid out.
     */
    private void configViewConfirmation(boolean successFormSubmit) {

        // Any question video is stopped because the form and its video container are being
        // replaced by the card.
        stopVideo();

        DBFormModel.Confirmation confirmation = form.getConfig().confirmation;
        DBFormModel.ThermalConfig thermal = confirmation.print.thermal;
        DBFormModel.PaperConfig paper = confirmation.print.paper;
        // This local ActionConfig shadows the server action field. That is why the paper branch
        // reads the field through FormFragment.this.
        DBFormModel.ActionConfig action = confirmation.action;
        DBFormModel.RestartConfig restart = confirmation.restart;

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();

        // The row starts visible with both print buttons hidden. It is hidden again further down
        // if neither button ends up shown.
        llFormPrint.setVisibility(View.VISIBLE);
        tvFormPrintThermal.setVisibility(View.GONE);
        tvFormPrintPaper.setVisibility(View.GONE);

        // Only a manual thermal print gets a button. An auto thermal print runs at the end, and
        // only after a successful submit.
        if (thermal.enable && !thermal.auto) {
            ViewUtils.setThemeProperty(tvFormPrintThermal, thermal.getLabel(mContext), 28, false, bgColor, textColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button disables itself on click so a second tap cannot print twice.
                    tvFormPrintThermal.setEnabled(false);
                    printThermal(thermal);
                }
            });
        }

        if (paper.enable && !paper.auto) {
            ServerFormActionModel model = FormFragment.this.action;
            boolean enable = false;
            // A PDF print needs a pdfURL in the server action, while a photo print is always
            // offered. Any other type leaves enable false and shows no button.
            switch (paper.type) {
                case PDF: {
                    if (model != null && model.attributes != null && !TextUtils.isEmpty(model.attributes.pdfURL)) {
                        enable = true;
                    }
                    break;
                }
                case PHOTO: {
                    enable = true;
                    break;
                }
            }

            if (enable) {
                ViewUtils.setThemeProperty(tvFormPrintPaper, paper.getLabel(mContext), 28, false, bgColor, textColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvFormPrintPaper.setEnabled(false);
                        printPaper(paper);
                    }
                });
            }
        }

        if (tvFormPrintThermal.getVisibility() != View.VISIBLE && tvFormPrintPaper.getVisibility() != View.VISIBLE) {
            llFormPrint.setVisibility(View.GONE);
        }

        tvFormAction.setVisibility(View.GONE);
        // The action button needs a loaded product or category to open, and it is offered only
        // when the action is enabled and not auto.
        if (actionProduct != null || actionCategory != null) {
            if (action.enable && !action.auto) {
                ViewUtils.setThemeProperty(tvFormAction, action.getLabel(mContext), 28, false, bgColor, textColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvFormAction.setEnabled(false);
                        openAction(action);
                    }
                });
            }
        }

        tvFormReload.setVisibility(View.GONE);
        // Restart is offered after both success and error. It asks the callback to open this form
        // again through selectForm.
        if (restart.enable) {
            ViewUtils.setThemeProperty(tvFormReload, restart.getLabel(mContext), 28, false, bgColor, textColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvFormReload.setEnabled(false);

                    if (FormFragment.this.callback != null) {
                        FormFragment.this.callback.selectForm(product, form, true);
                    }
                }
            });
        }

        // Auto steps run in a fixed order: thermal print, paper print, then the follow-up action,
        // which may leave this screen.
        if (successFormSubmit && thermal.auto) {
            printThermal(thermal);
        }

        if (successFormSubmit && paper.auto) {
            printPaper(paper);
        }

        if (successFormSubmit && action.auto) {
            openAction(action);
        }
    }

    private void stopVideo() {
        // Setting isResume to true first makes videoPause tear the player down even if it was
        // already paused.
        isResume = true;
        videoPause();

        // The container and file are forgotten so that a later onResume or onFragmentResume does
        // not start the video again.
        flVideo = null;
        videoFile = null;
    }

    private void printThermal(DBFormModel.ThermalConfig thermal) {
        // The auto paths call in here without checking enable themselves, so a disabled print does
        // nothing.
        if (!thermal.enable) {
            return;
        }

        // Prints the pages and questions with the answers stored by the last submit callback.
        FormPrintUtils.printThermalReceipt(mContext, kioskConfig, form, pages, mapQuestions, mapQuestionAnswers);
    }

    private void printPaper(DBFormModel.PaperConfig paper) {
        if (!paper.enable) {
            return;
        }

        switch (paper.type) {
            case PDF: {
                // The PDF print uses the server action field, not a print setting.
                FormPrintUtils.printPaperPDF(mContext, kioskConfig, action);
                break;
            }
            case PHOTO: {
                FormPrintUtils.printPaperPhoto(mContext, kioskConfig, form, pages, mapQuestions, mapQuestionAnswers);
                break;
            }
        }
    }

    private void openAction(DBFormModel.ActionConfig action) {
        if (!action.enable) {
            return;
        }

        // A product target takes precedence. The category opens only when no action product was
        // loaded.
        if (actionProduct != null) {
            if (callback != null) {
                callback.selectProduct(actionProduct, AnalyticsConstants.PAGE.FORM, AnalyticsConstants.TRIGGER.BUTTON, false);
            }
        } else if (actionCategory != null) {
            if (callback != null) {
                callback.selectCategory(actionCategory, AnalyticsConstants.PAGE.FORM, AnalyticsConstants.TRIGGER.BUTTON, false);
            }
        }
    }

    private void goPrev() {
        // Does not check the lower bound itself. The Back button and handleBack call it only when
        // the index is above 0.
        currentPageIndex--;
        updateUI();
    }

    @Override
    protected void handleBack() {
        // Back steps through earlier pages first and leaves the screen only from page 0 or when
        // there are no pages.
        if (pages != null && pages.size() > 0) {
            if (currentPageIndex > 0) {
                goPrev();
                return;
            }
        }

        super.handleBack();
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();

        // The GIF view is released only when the background asset is a GIF.
        if (layoutGifAndImage != null && layoutGifAndImage.gifView != null) {
            if (ImageUtils.isGifImage(backgroundImage)) {
                layoutGifAndImage.gifView.onDestroy();
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode) {
        // Only RC_FORM_PAYMENT is handled. A good result shows the success screen with the stored
        // action, and any other result clears the action and shows the error screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_FORM_PAYMENT) {
                onSuccessfullySubmitForm();
            }
        } else {
            if (requestCode == RC_FORM_PAYMENT) {
                // The action is cleared so that a failed payment shows no QR code or images and
                // offers no PDF print.
                action = null;
                onErrorSubmitForm(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
            }
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Tags this screen as a product in form mode under productId.
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.FORM.mode);
    }

    public boolean isSubmitOnline() {
        // The submit counts as online exactly when a payment question has been rendered.
        return hasPayment;
    }

    private Player.Listener videoCallback = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The error is posted to the UI thread before the toast with the player's message is
            // shown.
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toast(mContext, "Video play error [" + error.getMessage() + "]");
                }
            });
        }
    };

    private CustomExoPlayerView playerView;
    private ExoPlayer exoPlayer;

    private FrameLayout flVideo;
    private File videoFile;
    /**
     * True while a player and its view are set up for flVideo. videoResume runs only while it is
     * false and videoPause only while it is true, so repeated calls do nothing.
     */
    private boolean isResume;

    @Override
    public void onResume() {
        super.onResume();

        // Both onResume and onFragmentResume call this. The isResume guard turns the second call
        // into a no-op.
        videoResume();
    }

    private void initializePlayer() {
        // A new player is built for each resume. The old one has already been released by then.
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            // The listener is removed before release so the released player keeps no reference to
            // this fragment's callback.
            exoPlayer.removeListener(videoCallback);
            exoPlayer.release();
        }

        exoPlayer = null;
    }

    /**
     * Detaches the player view from whatever parent it has and clears the video container, which
     * leaves it empty for the next view.
     */
    private void removePlayerView() {
        if (playerView != null) {
            ViewParent parent = playerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(playerView);
            }
        }

        playerView = null;

        if (flVideo != null) {
            flVideo.removeAllViews();
        }
    }

    private void videoResume() {
        // Runs only when a question has handed over a video container and no player is currently
        // set up.
        if (flVideo != null && !isResume) {
            isResume = true;

            // The old view is removed and the old player released before the new ones are created,
            // so only one player is bound to the container.
            removePlayerView();
            releasePlayer();
            initializePlayer();

            playerView = new CustomExoPlayerView(mContext);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            flVideo.addView(playerView, params);

            // The container turns black behind the player while the video loads or letterboxes.
            flVideo.setBackgroundColor(Color.BLACK);
            playerView.setPlayer(exoPlayer);

            startVideo();
        }
    }

    private void startVideo() {
        // Nothing plays until a file is set. The player and its view still exist after this call.
        if (videoFile != null && exoPlayer != null) {
            exoPlayer.setVolume(1.0f);
            exoPlayer.setPlayWhenReady(true);
            // The listener is added to a new player each time, so it is registered once per
            // player.
            exoPlayer.addListener(videoCallback);
            exoPlayer.addMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile)));
            // REPEAT_MODE_ALL loops the single recorded clip until the player is paused or
            // released.
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            exoPlayer.prepare();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        videoResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both onPause and onFragmentPause call this. The isResume guard makes the second call do
        // nothing.
        videoPause();
    }

    private void videoPause() {
        // Runs only when a container is set and a player was started for it.
        if (flVideo != null && isResume) {
            isResume = false;
            // A failure while pausing is printed, and the view and player are still released
            // afterwards.
            try {
                if (exoPlayer != null) {
                    if (exoPlayer.isPlaying()) {
                        exoPlayer.pause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view is removed before the player is released, which matches the order in
            // videoResume.
            removePlayerView();
            releasePlayer();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        videoPause();
    }
}
