/*
 * Shows a multi-page form for one product, one page at a time, then submits the answers and shows
 * a confirmation card. loadFromStorage reads the form, its pages, questions, types and assets from
 * the local database and flattens every page's questions into allQuestions. updateUI rebuilds the
 * current page, and its Next button either moves currentPageIndex forward or submits. A successful
 * submit either opens a payment gateway, whose result returns through onFragmentResult, or calls
 * onSuccessfullySubmitForm, which drives configViewConfirmation. A question's inline video preview
 * is held in flVideo and videoFile, guarded by isResume, and is paused and resumed with the
 * fragment lifecycle.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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

public class FormFragment extends ContentFragment implements ContentFragment.ResultCallback {

    /**
     * Bundle keys shared by newInstance and readArguments; a key written by one and read by the
     * other must match, or the id reads back as 0.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FORM_ID = "form_id";

    /**
     * Request code passed to the payment gateway fragment and matched again in onFragmentResult to
     * decide between the success card and the error card.
     */
    private static final int RC_FORM_PAYMENT = 426;

    // Local variables
    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();
    private LayoutGifAndImage layoutGifAndImage;
    /**
     * Zero-based index into pages; it is changed only by the Next handler in
     * populateQuestionAnswer and by goPrev, and each change is followed by updateUI.
     */
    private int currentPageIndex = 0;
    /**
     * Every question of every page, in page order, rebuilt on each loadFromStorage; it is the list
     * handed to FormUtils.submitForm, so answers on pages other than the visible one are submitted
     * too.
     */
    private ArrayList<DBFormQuestionModel> allQuestions = new ArrayList<>();
    /**
     * Both callbacks are set in onAttach only when the host context implements them, and stay null
     * otherwise; they are passed through to each question via FormHandleCallback.
     */
    private CameraCallback cameraCallback;
    private PhoneAuthCallback phoneAuthCallback;
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    // UI variables
    private LinearLayout llForm;
    private ScrollView svSections;
    private LinearLayout llSections;
    private TextView tvErrorMsg;
    private TextView tvBack;
    private TextView tvNext;
    private RelativeLayout rlProgressBar;
    private ProgressBar pb;

    // UI Submission variables
    private CardView cvSubmit;
    private LinearLayout llSubmitMessage;
    private TextView tvSubmitTitle;
    private TextView tvSubmitDesc;
    private ViewGroup vgSubmitQR;
    private ImageView ivSubmitQR;
    private LinearLayoutCompat llFormPrint;
    private TextView tvFormPrintThermal;
    private TextView tvFormPrintPaper;
    private TextView tvFormAction;
    private TextView tvFormReload;
    private FrameLayout flSubmitContent;
    private RecyclerView recyclerView;

    // API variables
    private File videoFile;
    private DBFormModel form;
    private ArrayList<DBFormPageModel> pages;
    /**
     * Questions keyed by page id, so a page's questions are found with mapQuestions.get(page.id).
     */
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions;
    /**
     * Question types keyed by form_question_type_id; a question whose type is missing here is
     * skipped when the page is drawn.
     */
    private HashMap<Integer, DBTypeModel> mapQuestionTypes;
    /**
     * Asset types keyed by slug, used to find the type id that mapFormAssets is keyed by.
     */
    private HashMap<String, DBTypeModel> mapFormAssetTypes;
    private HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets;
    private DBImageModel backgroundImage;
    /**
     * Answers returned by the submit callback; the print helpers read them after submission, so
     * printing uses this map together with pages and mapQuestions.
     */
    private HashMap<Integer, FormAnswer> mapQuestionAnswers;

    private int productId;
    private DBProductModel product;

    private int formId;
    /**
     * At most one of these is followed by openAction; actionProduct wins when both are loaded.
     */
    private DBProductModel actionProduct;
    private DBCategoryModel actionCategory;
    /**
     * Server action from the last submit response; it supplies the QR string, image urls and the
     * PDF url used by the confirmation card and PDF printing.
     */
    private ServerFormActionModel action;
    /**
     * Set to true while drawing any page that holds a payment question and not reset in this
     * class, so from then on isSubmitOnline returns true for the fragment's life.
     */
    private boolean hasPayment;

    /**
     * Shared player listener; it is added in startVideo and removed in releasePlayer before the
     * player is released.
     */
    private Player.Listener videoCallback = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Player errors may arrive off the main thread, so the toast is posted to the UI
            // thread.
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toast(mContext, "Video play error [" + error.getMessage() + "]");
                }
            });
        }
    };


    /**
     * Convenience overload that creates the fragment as normal, not sub content.
     */
    public static FormFragment newInstance(int catalogId, int productId, int formId) {
        return newInstance(catalogId, productId, formId, false);
    }

    public static FormFragment newInstance(int catalogId, int productId, int formId, boolean subContent) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(FORM_ID, formId);
        args.putBoolean("sub_content", subContent);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        // readArguments is also called here so productId and formId are set on the instance right
        // away, not only when the base class later reads the Bundle.
        fragment.readArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity provides camera and phone auth handling only if it implements these
        // interfaces; otherwise the fields stay null and questions receive null from the getters
        // below.
        if (context instanceof CameraCallback) {
            this.cameraCallback = (CameraCallback) context;
        }
        if (context instanceof PhoneAuthCallback) {
            this.phoneAuthCallback = (PhoneAuthCallback) context;
        }
    }

    @Override
    public void init() {
        // Stored answers are cleared each time the fragment initialises, so a new visit starts
        // with an empty form.
        FormUtils.clearAnswers(mContext);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_form;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Missing ids default to 0; with formId 0 the form lookup is expected to return nothing,
        // which makes isValidFragment false.
        this.productId = bundle.getInt(PRODUCT_ID, 0);
        this.formId = bundle.getInt(FORM_ID, 0);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Parse section order
        if (catalog != null) {
            // Section order is parsed only when the base class loaded a catalog; otherwise
            // sectionsOrder stays null.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // get product
        product = DatabaseClient.getProduct(mContext, productId);
        // The theme colours come from the product, so this must run before configView reads
        // getThemeBGColor and related colours.
        setColorTheme(product);

        // get kiosk header and hide it if sub content.
        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, product);

        // get pages and questions

        form = DatabaseClient.getForm(mContext, formId);
        if (form != null) {
            // Ids of 0 or below mean no follow-up target, so the related product or category is
            // looked up only for positive ids.
            if (form.action_product_id > 0) {
                actionProduct = DatabaseClient.getProduct(mContext, form.action_product_id);
            }
            if (form.action_category_id > 0) {
                actionCategory = DatabaseClient.getCategory(mContext, form.action_category_id);
            }
        }

        // Pages, questions and both type maps are loaded even when form is null; isValidFragment
        // then rejects the fragment.
        pages = DatabaseClient.getFormPages(mContext, formId);
        mapQuestions = DatabaseClient.getFormQuestions(mContext, formId);
        mapQuestionTypes = DatabaseClient.getFormQuestionTypes(mContext);
        mapFormAssetTypes = DatabaseClient.getFormAssetTypes(mContext);
        mapFormAssets = DatabaseClient.getFormAssets(mContext, formId);

        // The background is found in two hops: the BACKGROUND slug gives an asset type, and that
        // type's id gives the list of assets. Only the first asset's image is used; any missing
        // map, type or empty list leaves backgroundImage null.
        backgroundImage = null;
        if (mapFormAssetTypes != null && !mapFormAssetTypes.isEmpty()) {
            DBTypeModel assetType = mapFormAssetTypes.get(FormAssetSlug.BACKGROUND.slug);
            if (assetType != null && mapFormAssets != null) {
                ArrayList<DBFormAssetModel> formAssets = mapFormAssets.get(assetType.id);

                if (formAssets != null && !formAssets.isEmpty()) {
                    backgroundImage = formAssets.get(0).getImage();
                }
            }
        }

        // Cleared first so a repeated load does not append the same questions twice. Pages without
        // an entry in mapQuestions simply add nothing.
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
        // The form and product must both load; without them the rest of the fragment dereferences
        // null.
        return super.isValidFragment() && form != null && product != null;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // kiosk header
        kioskHeaderHelper.findView(view, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout flBack, ImageView ivBack) {
                FormFragment.this.flBack = flBack;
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
        // The progress bar is looked up inside its overlay layout, whose visibility is what is
        // toggled during online submission.
        pb = rlProgressBar.findViewById(R.id.progress_bar);

        // Dimension resources are floats in pixels; rounding gives the integer spacing passed to
        // BoxSpace.
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyPadding(view.findViewById(R.id.content_layout), new BoxSpace(space4));
        ViewUtils.applyPadding(llSections, new BoxSpace(0, 0, 0, space4));
        ViewUtils.applyMarginAndPadding(tvErrorMsg, new BoxSpace(space4), new BoxSpace(space4));

        ViewUtils.applyPadding(view.findViewById(R.id.btn_layout), new BoxSpace(space8));
        ViewUtils.applyMarginAndPadding(tvBack, new BoxSpace(space8), new BoxSpace(space8, space4));
        ViewUtils.applyMarginAndPadding(tvNext, new BoxSpace(space8), new BoxSpace(space8, space4));

        ViewUtils.applyMarginAndPadding(llSubmitMessage, new BoxSpace(space8, 0), new BoxSpace(space8));
        ViewUtils.applyMargin(tvSubmitTitle, new BoxSpace(space4));
        ViewUtils.applyMargin(tvSubmitDesc, new BoxSpace(space4));
        ViewUtils.applyMargin(vgSubmitQR, new BoxSpace(space4));

        ViewUtils.applyMarginAndPadding(llFormPrint, new BoxSpace(space8), new BoxSpace(space8, space4));
        ViewUtils.applyMarginAndPadding(tvFormPrintThermal, new BoxSpace(space8), new BoxSpace(space16, space4));
        ViewUtils.applyMarginAndPadding(tvFormPrintPaper, new BoxSpace(space8), new BoxSpace(space16, space4));
        ViewUtils.applyMarginAndPadding(tvFormAction, new BoxSpace(space8), new BoxSpace(space16, space4));
        ViewUtils.applyMarginAndPadding(tvFormReload, new BoxSpace(space8), new BoxSpace(space16, space4));

        ViewUtils.applyPadding(recyclerView, new BoxSpace(space4));
    }

    @Override
    public void configView() {
        super.configView();

        // The theme colour tints the progress spinner and header, while the screen colour fills
        // the fragment background.
        int theme_color = getThemeBGColor();
        int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);

        baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), theme_color);

        kioskHeaderHelper.configView(mContext, catalog, product, theme_color, getThemeTextColor());

        // With a background asset the image or GIF is loaded and cropped to fill; without one the
        // layer is hidden so the screen colour shows.
        if (layoutGifAndImage != null && backgroundImage != null) {
            layoutGifAndImage.setVisibility(View.VISIBLE);
            layoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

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
        // Each UI refresh redraws the current page from scratch, so any page change must go
        // through updateUI.
        populateQuestionAnswer();
    }

    /**
     * Rebuilds the visible page: header, one view per question, footer, then the Back and Next
     * buttons. Questions that are null or whose type is unknown are skipped, but their loop index
     * i still advances, so later questions keep their original position number.
     */
    private void populateQuestionAnswer() {
        // Scroll resets and old views are removed first so a page change never shows the previous
        // page's content.
        svSections.scrollTo(0, 0);
        llSections.removeAllViews();

        if (pages == null || pages.isEmpty()) {
            return;
        }
        // An out-of-range index draws nothing past the emptied container and leaves the buttons as
        // they were.
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) {
            return;
        }

        final DBFormPageModel page = pages.get(currentPageIndex);
        final ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);

        FormUtils.addHeader(mContext, llSections, form, page);

        if (questions != null && !questions.isEmpty()) {
            int totalQuestion = questions.size();
            for (int i = 0; i < totalQuestion; i++) {
                final DBFormQuestionModel question = questions.get(i);
                if (question == null) {
                    continue;
                }

                final DBTypeModel questionType = mapQuestionTypes.get(question.form_question_type_id);
                if (questionType == null) {
                    continue;
                }

                // Type slugs are compared ignoring case against the payment input name; one match
                // switches the form to online submission.
                if (FormInputType.PAYMENT.getName().equalsIgnoreCase(questionType.slug)) {
                    hasPayment = true;
                }

                FormUtils.addQuestion(mContext, i, llSections, question, questionType, getThemeBGColor(), getScreenColor(), getThemeTextColor(), new FormHandleCallback() {
                    @Override
                    public DBFormPageModel getFormPage() {
                        return page;
                    }

                    @Override
                    public void openSelfieMode(CameraCaptureModel captureModel, CameraCaptureResultCallback resultCallback) {
                        // Camera requests go through the base class callback; if it is null the
                        // request is dropped.
                        if (callback != null) {
                            callback.openSelfieMode(captureModel, resultCallback);
                        }
                    }

                    @Override
                    public void openVideoRecord(CameraCaptureModel captureModel, CameraVideoCaptureResultCallback resultCallback) {
                        if (callback != null) {
                            callback.openVideoRecord(captureModel, resultCallback);
                        }
                    }

                    @Override
                    public void playVideo(FrameLayout flVideo, File videoFile) {
                        FormFragment.this.flVideo = flVideo;
                        FormFragment.this.videoFile = videoFile;
                        releasePlayer();
                        isResume = false;
                        videoResume();
                    }

                    @Override
                    public void removeVideo() {
                        // stopVideo also clears flVideo and videoFile, so later lifecycle resumes
                        // do not restart the removed preview.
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
                });
            }
        }

        FormUtils.addFooter(mContext, form, llSections);

        tvErrorMsg.setVisibility(View.GONE);

        // With 3 pages, index 0 gives no Back and a Next label, index 1 gives both, and index 2 is
        // the last page and shows the submit label. A single page is both first and last, so only
        // the submit button shows.
        int size = pages.size();
        boolean hasPrev = currentPageIndex > 0;
        boolean hasNext = currentPageIndex < (size - 1);
        boolean isLastPage = currentPageIndex == (size - 1);

        int theme_color = getThemeBGColor();
        int txt_theme_color = getThemeTextColor();

        if (hasPrev) {
            tvBack.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvBack, LocalizeStringUtils.getString(mContext, R.string.txt_back), 28, txt_theme_color, theme_color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPrev();
                }
            });
            ViewUtils.setPadding(tvBack, 16, 8, 16, 8);
        } else {
            tvBack.setVisibility(View.GONE);
        }

        // One listener serves both Next and Submit; it checks currentPageIndex at click time
        // rather than at build time to decide which it is.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBFormPageModel page = pages.get(currentPageIndex);
                if (page != null) {
                    ArrayList<DBFormQuestionModel> questions = mapQuestions.get(page.id);
                    // isValidPage returns the first question that fails validation, or null when
                    // the page is valid; a page with no questions counts as valid.
                    DBFormQuestionModel errorQuestion = questions == null ? null : FormUtils.isValidPage(questions);
                    if (errorQuestion == null) {
                        if (currentPageIndex < pages.size() - 1) { // Not last page, add count and update UI.
                            currentPageIndex++;
                            updateUI();
                        } else {
                            // Only forms that need online submission, which here means forms with
                            // a payment question, are blocked when there is no internet access.
                            if (isSubmitOnline() && !WifiUtils.isInternetAccess(mContext)) {
                                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper,
                                        "You are offline",
                                        "To submit " + form.title + " interent is required.",
                                        "Ok", "", null, null);

                            } else {
                                if (isSubmitOnline()) {
                                    rlProgressBar.setVisibility(View.VISIBLE);
                                }

                                // All questions, not just the current page's, are submitted; the
                                // spinner shown above stays up until one of the result branches
                                // hides it.
                                FormUtils.submitForm(mContext, productId, form, allQuestions, new FormSubmitCallback.SimpleCallback() {

                                    @Override
                                    public boolean isCacheFormResponse() {
                                        // Returns true when no payment question was seen, so such
                                        // forms follow the cached path of the submit helper.
                                        return !isSubmitOnline();
                                    }

                                    @Override
                                    public void onSubmit(FormSubmitResultType resultType, HashMap<Integer, FormAnswer> mapAnswers, APIFormResponseModel responseModel, String message) {
                                        // Answers are kept whatever the result, so the print
                                        // helpers can use them on the confirmation card.
                                        mapQuestionAnswers = mapAnswers;

                                        switch (resultType) {
                                            case INVALID_FIELD: {
                                                tvErrorMsg.setVisibility(View.VISIBLE);
                                                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_empty_form));
                                                if (isSubmitOnline()) {
                                                    rlProgressBar.setVisibility(View.GONE);
                                                }
                                                break;
                                            }
                                            case SUCCESS: {
                                                llForm.setVisibility(View.GONE);
                                                if (responseModel != null) {
                                                    action = responseModel.action;

                                                    ServerFormResponseModel response = responseModel.form_response;

                                                    // Check if payment required for this form
                                                    if (hasPayment && response != null && !TextUtils.isEmpty(catalog.web) && !TextUtils.isEmpty(response.custom_info.pay_uri) && !TextUtils.isEmpty(response.custom_info.pay_uri_done)) {
                                                        String url = catalog.web + response.custom_info.pay_uri;
                                                        String doneUrl = catalog.web + response.custom_info.pay_uri_done;
                                                        callback.showPaymentGatewayFragment(catalogId, url, doneUrl, RC_FORM_PAYMENT);
                                                        break;
                                                    }
                                                }
                                                onSuccessfullySubmitForm();
                                                break;
                                            }
                                            case ERROR: {
                                                // A blank server message is replaced by the generic
                                                // localized error text before showing the error
                                                // card.
                                                onErrorSubmitForm(TextUtils.isEmpty(message) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : message);
                                                break;
                                            }
                                            default: {
                                                // Any other result type only shows a toast and keeps
                                                // the form on screen, so the user can try submitting
                                                // again.
                                                baseActivity.toast(TextUtils.isEmpty(message) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : message);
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
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        // The message names the first invalid question's title on a new line after
                        // the localized prefix.
                        String str = LocalizeStringUtils.getString(mContext, R.string.err_invalid_input) + ":\n" + errorQuestion.title;
                        tvErrorMsg.setText(str);
                    }
                }
            }
        };

        if (isLastPage) {
            tvNext.setVisibility(View.VISIBLE);
            // The form's own submit label is used if set, with the localized default as fallback;
            // the two colours are passed in the opposite order to the Next button below.
            String btn_submit = StringUtils.getStringWithFallbacks(mContext, form.button_submit, form.button_submit, R.string.txt_submit);
            ViewUtils.setThemeProperty(tvNext, btn_submit, 28, theme_color, txt_theme_color, onClickListener);
        } else if (hasNext) {
            tvNext.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvNext, LocalizeStringUtils.getString(mContext, R.string.txt_next), 28, txt_theme_color, theme_color, onClickListener);
        } else {
            tvNext.setVisibility(View.GONE);
        }
        ViewUtils.setPadding(tvNext, 16, 8, 16, 8);
    }

    /**
     * Switches from the form to the confirmation card on the UI thread, because it is called both
     * from the submit callback and from onFragmentResult.
     */
    private void onSuccessfullySubmitForm() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llForm.setVisibility(View.GONE);
                rlProgressBar.setVisibility(View.GONE);
                cvSubmit.setVisibility(View.VISIBLE);

                // Without a background image the card gets the theme colour and elevation; with
                // one it is made transparent so the background shows through.
                if (backgroundImage == null) {
                    cvSubmit.setCardBackgroundColor(getThemeBGColor());
                    cvSubmit.setCardElevation(getResources().getDimension(R.dimen.space_3));
                    llSubmitMessage.setBackgroundColor(getScreenColor());
                } else {
                    cvSubmit.setCardBackgroundColor(Color.TRANSPARENT);
                    cvSubmit.setCardElevation(0);
                    llSubmitMessage.setBackgroundColor(Color.TRANSPARENT);
                }

                tvSubmitTitle.setText(StringUtils.getStringWithFallbacksCap(mContext, form.thankyou_title, form.thankyou_title, R.string.txt_thank_you));
                ViewUtils.setText(tvSubmitDesc, form.thankyou_message);
                vgSubmitQR.setVisibility(View.GONE);
                if (action != null) {
                    // A QR code is shown only when the form's confirmation config enables it and
                    // the server action provides a non-empty QR string; the bitmap is 200 by 200.
                    if (form.getConfig().confirmation.qr.enable && action.attributes != null && !TextUtils.isEmpty(action.attributes.qrString)) {
                        vgSubmitQR.setVisibility(View.VISIBLE);
                        Bitmap bitmap = ImageUtils.getTextToQrCode(action.attributes.qrString, 200, 200);
                        ivSubmitQR.setImageBitmap(bitmap);
                    }

                    if (action.attributes != null && action.attributes.image_urls != null && !action.attributes.image_urls.isEmpty()) {
                        flSubmitContent.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        final ArrayList<String> imageUrls = action.attributes.image_urls;

                        LinearLayoutManager layoutManager;
                        // One url uses a vertical list; more use a grid of at most three columns,
                        // so 2 urls give 2 columns and 5 urls give 3.
                        if (imageUrls.size() < 2) {
                            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        } else {
                            layoutManager = new GridLayoutManager(mContext, Math.min(3, imageUrls.size()), GridLayoutManager.VERTICAL, false);
                        }
                        recyclerView.setLayoutManager(layoutManager);

                        // The adapter needs the container width, so it is created only once the
                        // size is known; each item gets a third of that width, for example 300 for
                        // a width of 900.
                        ViewUtils.getViewSize(flSubmitContent, new ViewUtils.ViewSizeCallback() {
                            @Override
                            public void size(int width, int height) {
                                recyclerView.setAdapter(new RVImageUrlAdapter(mContext, imageUrls, Math.round((width / 3)), ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        });
                    }
                }
                // true lets the automatic print and action steps run on this path.
                configViewConfirmation(true);

                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SUBMIT_FORM, AnalyticsConstants.PAGE.FORM, AnalyticsConstants.TRIGGER.BUTTON));
            }
        });
    }

    /**
     * Shows the confirmation card with an error title and message, on the UI thread; the QR code
     * and automatic steps are left out.
     */
    private void onErrorSubmitForm(String message) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llForm.setVisibility(View.GONE);
                rlProgressBar.setVisibility(View.GONE);
                cvSubmit.setVisibility(View.VISIBLE);

                tvSubmitTitle.setText(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
                ViewUtils.setText(tvSubmitDesc, message);
                vgSubmitQR.setVisibility(View.GONE);

                configViewConfirmation(false);
            }
        });
    }

    /**
     * Builds the print, action and reload buttons on the confirmation card. success gates only the
     * automatic steps, so the error path gets the same buttons but no automatic steps.
     */
    private void configViewConfirmation(boolean success) {
        // Any playing question video is stopped and forgotten before the card replaces the form.
        stopVideo();

        final DBFormModel.Confirmation confirmation = form.getConfig().confirmation;
        final DBFormModel.ThermalConfig thermal = confirmation.print.thermal;
        final DBFormModel.PaperConfig paper = confirmation.print.paper;
        // This local action is the form's action config and shadows the server action field; the
        // PDF check below reaches the field through FormFragment.this.
        final DBFormModel.ActionConfig action = confirmation.action;
        final DBFormModel.RestartConfig restart = confirmation.restart;

        int theme_color = getThemeBGColor();
        int txt_theme_color = getThemeTextColor();

        // print
        {
            // The row starts visible with both buttons hidden; each button is set up only when
            // enabled and not automatic.
            llFormPrint.setVisibility(View.VISIBLE);
            tvFormPrintThermal.setVisibility(View.GONE);
            tvFormPrintPaper.setVisibility(View.GONE);

            if (thermal.enable && !thermal.auto) {
                ViewUtils.setThemeProperty(tvFormPrintThermal, thermal.getLabel(mContext), 28, false, theme_color, txt_theme_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled on tap so one tap starts at most one print.
                        tvFormPrintThermal.setEnabled(false);
                        printThermal(thermal);
                    }
                });
            }

            if (paper.enable && !paper.auto) {
                ServerFormActionModel serverAction = FormFragment.this.action;
                boolean show = false;
                // A PDF button needs a PDF url from the server action; a photo print needs nothing
                // beyond the stored answers.
                switch (paper.type) {
                    case PDF: {
                        show = serverAction != null && serverAction.attributes != null && !TextUtils.isEmpty(serverAction.attributes.pdfURL);
                        break;
                    }
                    case PHOTO: {
                        show = true;
                        break;
                    }
                }

                if (show) {
                    ViewUtils.setThemeProperty(tvFormPrintPaper, paper.getLabel(mContext), 28, false, theme_color, txt_theme_color, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvFormPrintPaper.setEnabled(false);
                            printPaper(paper);
                        }
                    });
                }
            }

            // After the optional setup above, the row is hidden when neither print button is
            // visible.
            if (tvFormPrintThermal.getVisibility() != View.VISIBLE && tvFormPrintPaper.getVisibility() != View.VISIBLE) {
                llFormPrint.setVisibility(View.GONE);
            }
        }

        // action
        {
            tvFormAction.setVisibility(View.GONE);
            // The action button needs a target product or category plus an enabled, manual action
            // config.
            if ((actionProduct != null || actionCategory != null) && action.enable && !action.auto) {
                ViewUtils.setThemeProperty(tvFormAction, action.getLabel(mContext), 28, false, theme_color, txt_theme_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvFormAction.setEnabled(false);
                        openAction(action);
                    }
                });
            }
        }

        // reload
        {
            tvFormReload.setVisibility(View.GONE);
            // Restart reopens the same form for the product through the host callback; the button
            // is disabled on tap to avoid repeat requests.
            if (restart.enable) {
                ViewUtils.setThemeProperty(tvFormReload, restart.getLabel(mContext), 28, false, theme_color, txt_theme_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvFormReload.setEnabled(false);
                        if (callback != null) {
                            callback.selectForm(product, form, true);
                        }
                    }
                });
            }
        }

        // Take action without user interaction
        if (success) {
            // Each auto step calls the same helper as its button; those helpers return at once
            // when the step is not enabled, so auto alone never prints or navigates.
            if (thermal.auto) {
                printThermal(thermal);
            }
            if (paper.auto) {
                printPaper(paper);
            }
            if (action.auto) {
                openAction(action);
            }
        }
    }

    /**
     * isResume is forced true first because videoPause returns early when it is false; then the
     * view and file are cleared so no lifecycle callback rebuilds the preview.
     */
    private void stopVideo() {
        isResume = true;
        videoPause();
        flVideo = null;
        videoFile = null;
    }

    /**
     * Prints the receipt from the stored pages, questions and answers; does nothing when thermal
     * printing is disabled.
     */
    private void printThermal(DBFormModel.ThermalConfig thermal) {
        if (!thermal.enable) return;
        FormPrintUtils.printThermalReceipt(mContext, kioskConfig, form, pages, mapQuestions, mapQuestionAnswers);
    }

    /**
     * Photo prints are built from the answers, while PDF prints use the server action field; other
     * types do nothing.
     */
    private void printPaper(DBFormModel.PaperConfig paper) {
        if (!paper.enable) return;

        switch (paper.type) {
            case PHOTO: {
                FormPrintUtils.printPaperPhoto(mContext, kioskConfig, form, pages, mapQuestions, mapQuestionAnswers);
                break;
            }
            case PDF: {
                FormPrintUtils.printPaperPDF(mContext, kioskConfig, action);
                break;
            }
        }
    }

    /**
     * Navigation goes to the product when one was loaded, else to the category; with no host
     * callback nothing happens.
     */
    private void openAction(DBFormModel.ActionConfig action) {
        if (!action.enable) return;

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
        // There is no lower bound check here. Callers reach this only when currentPageIndex > 0.
        currentPageIndex--;
        updateUI();
    }

    @Override
    protected void handleBack() {
        // Back first steps through earlier form pages; only on the first page, or with no pages,
        // does the base class handle it.
        if (pages != null && pages.size() > 0 && currentPageIndex > 0) {
            goPrev();
        } else {
            super.handleBack();
        }
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
        // The GIF view is destroyed only when the background really is a GIF.
        if (layoutGifAndImage != null && layoutGifAndImage.gifView != null && ImageUtils.isGifImage(backgroundImage)) {
            layoutGifAndImage.gifView.onDestroy();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode) {
        // Only RC_FORM_PAYMENT is handled: RESULT_OK shows the success card and every other result
        // code shows the error card with the generic message.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case RC_FORM_PAYMENT: {
                        onSuccessfullySubmitForm();
                    }
                }
                break;
            }
            default: {
                switch (requestCode) {
                    case RC_FORM_PAYMENT: {
                        onErrorSubmitForm(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
                    }
                }
                break;
            }
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // The floating button treats this screen as a product page.
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Tags the screen as a product in form mode for the current productId.
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.FORM.mode);
    }

    /**
     * Online submission is needed exactly when a payment question has been seen while drawing
     * pages.
     */
    public boolean isSubmitOnline() {
        return hasPayment;
    }

    // Video Playback
    private boolean isResume;
    private ExoPlayer exoPlayer;
    private CustomExoPlayerView playerView;
    private FrameLayout flVideo;

    @Override
    public void onResume() {
        super.onResume();
        // Resume rebuilds the player only if a video target is set and the preview is not already
        // running.
        videoResume();
    }

    private void initializePlayer() {
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    /**
     * The listener is removed before release so the shared listener is not left on a dead player;
     * the field is cleared in all cases.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(videoCallback);
            exoPlayer.release();
        }

        exoPlayer = null;
    }

    /**
     * Detaches the player view from whatever parent holds it and empties flVideo, so a later
     * videoResume starts from an empty container.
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

    /**
     * Builds a new player and view each time rather than reusing one, because videoPause releases
     * both.
     */
    private void videoResume() {
        if (flVideo == null) return;
        if (isResume) return;

        isResume = true;

        // Prepare video views
        removePlayerView();
        initializePlayer();

        playerView = new CustomExoPlayerView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flVideo.addView(playerView, params);

        flVideo.setBackgroundColor(Color.BLACK);
        playerView.setPlayer(exoPlayer);
        // startVideo does nothing when videoFile is null, leaving an empty black container.
        startVideo();
    }

    /**
     * Plays the local file from the start with full volume and loops it forever; the listener is
     * attached here and detached in releasePlayer.
     */
    private void startVideo() {
        if (videoFile != null && exoPlayer != null) {
            exoPlayer.setVolume(1f);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.addListener(videoCallback);
            exoPlayer.addMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile))); //Add item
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
        videoPause();
    }

    /**
     * Pauses only a running preview, then removes the view and releases the player; flVideo and
     * videoFile are kept so the next resume can rebuild it.
     */
    private void videoPause() {
        if (flVideo == null) return;
        if (!isResume) return;

        isResume = false;
        if (exoPlayer != null) {
            // Pause errors are logged and ignored so the view removal and release below still run.
            try {
                if (exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        removePlayerView();
        releasePlayer();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        videoPause();
    }
}
