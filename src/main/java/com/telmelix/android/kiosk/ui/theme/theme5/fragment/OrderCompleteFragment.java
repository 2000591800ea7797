/*
 * Ends a kiosk order by showing a QR payment panel, a web payment page or the order status screen,
 * depending on the order that readArguments takes from OrderUtils.consumeOrder. configView picks
 * the mode, and finishing or failing either payment step falls back to showOrder, which builds the
 * status list. When the arguments name an action product or category, the status screen is
 * skipped: the order is fetched again, its payment result is saved and the kiosk moves to that
 * product, script or category. For a valid order, the print task reports back through
 * printTaskCompleteCallback, which fills the status list, can remove the paid items from the cart
 * and offers a manual reprint. The lifecycle hooks resume, pause and free the web and payment
 * helpers.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.OrderItemStatusAdapter;
import com.telmelix.android.kiosk.ui.helper.LayoutCVAlertDialogHelper;
import com.telmelix.android.kiosk.ui.helper.LayoutPaymentHelper;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;
import com.telmelix.android.kiosk.ui.utils.OrderPaymentAndPrintUtils;
import com.telmelix.android.kiosk.ui.utils.OrderUtils;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.List;

public class OrderCompleteFragment extends ContentFragment {

    /**
     * Argument keys shared by newInstance and readArguments; a mismatch would leave readArguments
     * with its defaults.
     */
    private static final String ACTION_BUNDLE = "action_bundle";
    private static final String PRINT_ENABLE = "print_enable";
    private static final String MESSAGE = "message";
    private static final String SHOW_BACK_BUTTON_ON_COMPLETE = "show_back_button_on_complete";

    /**
     * Starts as the order from OrderUtils.consumeOrder and is replaced by
     * printTaskCompleteCallback.update, so later status rows and reprints use the newest copy.
     */
    private APIOrdersModel apiOrder;
    /**
     * Only passed on to OrderUtils.savePaymentStatus, so it matters only in the action branch.
     */
    private String request_id;
    /**
     * Both URLs are catalog.web plus a path from custom_info, rebuilt on each configView;
     * payUrlDone is blanked once matched so checkUrlDone acts only once.
     */
    private String payUrl;
    private String payUrlDone;
    private APIOrdersModel.QRModel qr;
    /**
     * Comma-separated package ids read from the "last_pending_order_csv_items" setting; used for
     * printing, for cart removal and written back by saveOrder.
     */
    private String csvPackageIds;

    private DBCategoryModel actionCategory;
    private DBProductModel actionProduct;
    private DBScriptModel actionScript;
    /**
     * A value of zero (Bundle.getInt's default when a key is missing) means no action of that
     * kind, because loadFromStorage looks up only ids above zero.
     */
    private int action_product_id;
    private int action_category_id;
    private int action_script_id;

    private RelativeLayout rlWeb, rlOrder;
    private View vPaymentRoot;
    private RecyclerView rvStatus;
    private TextView tvMsg, tvActionGotoCart;
    private LayoutPaymentHelper layoutPaymentHelper;
    private CardView cvRv, cvMsg;
    /**
     * Owned by the fragment and handed to the status adapter, so the print callback changes this
     * list in place and then notifies the adapter instead of creating a new adapter.
     */
    private List<OrderItemStatusAdapter.Data> listStatus;
    private DBCurrencyModel currency;

    private DBAssetImage assetBg;
    private LayoutGifAndImage layoutBgGifAndImage;

    private boolean printEnable;
    private boolean showBackButtonOnComplete;
    /**
     * True unless an action bundle turns it off; passed to LayoutPaymentHelper in init.
     */
    private boolean addPrintTask;
    private String message;
    protected WebViewHelper webViewHelper;
    /**
     * Set only when the order view starts printing for an order with id 1 or more; onManualPrint
     * uses it to reprint.
     */
    private OrderPaymentAndPrintUtils.PrintTask printTask;
    /**
     * Blocks a second manual print until the running one reports completion, no print or an error.
     */
    private boolean isPrinting;

    private LayoutCVAlertDialogHelper layoutPrint;

    /**
     * A null actionBundle is allowed; readArguments then has no action ids and keeps printing
     * enabled.
     */
    public static OrderCompleteFragment newInstance(int catalogId, boolean printEnable, String message,
                                                    boolean showBackButton,
                                                    Bundle actionBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putBundle(ACTION_BUNDLE, actionBundle);
        bundle.putBoolean(PRINT_ENABLE, printEnable);
        bundle.putString(MESSAGE, message);
        bundle.putBoolean(SHOW_BACK_BUTTON_ON_COMPLETE, showBackButton);
        OrderCompleteFragment fragment = new OrderCompleteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_layout_order_and_payment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // The order comes from OrderUtils, not from the bundle, so rebuilding the fragment from
        // its arguments alone does not bring the order back.
        this.apiOrder = OrderUtils.consumeOrder();

        // The empty default means nothing is removed from the cart later, because removeFromCart
        // skips an empty list.
        this.csvPackageIds = SettingHelper.getString(mContext,
                "last_pending_order_csv_items", "");

        Bundle actionBundle = bundle.getBundle(ACTION_BUNDLE);
        // Without an action bundle, all action ids stay 0 and request_id stays null, so configView
        // shows the order itself.
        if (actionBundle != null) {
            this.request_id = actionBundle.getString("request_id");
            this.action_product_id = actionBundle.getInt("product_id");
            this.action_script_id = actionBundle.getInt("script_id");
            this.action_category_id = actionBundle.getInt("category_id");
            this.addPrintTask = actionBundle.getBoolean("add_print_task");
        } else {
            this.addPrintTask = true;
        }
        this.printEnable = bundle.getBoolean(PRINT_ENABLE, false);
        this.message = bundle.getString(MESSAGE, "");
        this.showBackButtonOnComplete = bundle.getBoolean(SHOW_BACK_BUTTON_ON_COMPLETE, false);
    }

    @Override
    public void init() {
        webViewHelper = new WebViewHelper();
        listStatus = new ArrayList<>();
        // Relies on csvPackageIds, printEnable and addPrintTask, so readArguments must have run
        // first; findView also needs these helpers to exist.
        layoutPaymentHelper = new LayoutPaymentHelper(mContext, catalogConfig, csvPackageIds, printEnable, addPrintTask);
        layoutPrint = new LayoutCVAlertDialogHelper();

    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        this.currency = DatabaseClient.getCurrency(mContext, catalogId);
        assetBg = DatabaseClient.getKioskOrderBG(mContext, catalogId);


        // Each target is loaded only for a positive id; a lookup that returns null counts as no
        // action in showOrderOrPayment.
        if (this.action_product_id > 0)
            this.actionProduct = DatabaseClient.getProduct(mContext, action_product_id);

        if (this.action_script_id > 0)
            this.actionScript = DatabaseClient.getScript(mContext, action_script_id);

        if (this.action_category_id > 0)
            this.actionCategory = DatabaseClient.getCategory(mContext, action_category_id);


    }

    @Override
    public void findView(View view) {
        super.findView(view);

        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));

        rlWeb = view.findViewById(R.id.layout_web);
        webViewHelper.findView(rlWeb);
        vPaymentRoot = view.findViewById(R.id.payment_layout_root);
        View paymentLayout = view.findViewById(R.id.payment_layout);
        layoutPaymentHelper.findView(paymentLayout);

        rlOrder = view.findViewById(R.id.order_layout);
        cvRv = rlOrder.findViewById(R.id.card_view_rv);
        rvStatus = rlOrder.findViewById(R.id.recycler_view_status);
        cvMsg = rlOrder.findViewById(R.id.card_view_msg);
        tvMsg = rlOrder.findViewById(R.id.msg);
        layoutPrint.findView(mContext, rlOrder.findViewById(R.id.layout_print));

        tvActionGotoCart = rlOrder.findViewById(R.id.action_goto_cart);


        // Dimensions are fractional pixel values, so they are rounded to whole pixels; both cards
        // then share the same margins, padding, radius and elevation.
        int space_2 = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int space_3 = Math.round(mContext.getResources().getDimension(R.dimen.space_3));
        int space_4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        ViewUtils.setCardViewProps(cvRv,
                new BoxSpace(space_4),
                new BoxSpace(space_2),
                space_4,
                space_3);

        ViewUtils.setCardViewProps(cvMsg,
                new BoxSpace(space_4),
                new BoxSpace(space_2),
                space_4,
                space_3);


        ViewUtils.applyMargin(tvMsg, new BoxSpace(space_4));
        ViewUtils.applyMargin(tvActionGotoCart, new BoxSpace(space_4));


    }

    @Override
    public void configView() {
        super.configView();
        boolean isPayment = false, isPaymentQr = false;

        // With no catalog or no order, both flags stay false and the order view is shown.
        if (catalog != null && apiOrder != null) {
            payUrl = "";
            payUrlDone = "";

            this.qr = apiOrder.qr;

            if (apiOrder.custom_info != null) {
                payUrl = catalog.web + apiOrder.custom_info.pay_uri;
                payUrlDone = catalog.web + apiOrder.custom_info.pay_uri_done;
            }

            // QR takes priority. For example, an order with a non-empty qr_string and pg true gets
            // the QR panel. Web payment needs pg set, no payment result yet and a non-empty
            // payUrl.
            if (this.qr != null && !TextUtils.isEmpty(qr.qr_string)) {
                isPaymentQr = true;
                isPayment = false;
            } else if (apiOrder.pg && TextUtils.isEmpty(apiOrder.payment) && !TextUtils.isEmpty(payUrl))
                isPayment = true;

        }
        showOrderOrPayment(isPayment, isPaymentQr);
    }

    private void showOrder() {
        showOrderOrPayment(false, false);
    }

    private void showOrderOrPayment(boolean showPayment, boolean isQrPayment) {

        // The kiosk background image appears only on the order view, never behind a payment
        // screen.
        if (assetBg != null && assetBg.hasImage() && !showPayment && !isQrPayment) {
            layoutBgGifAndImage.setVisibility(View.VISIBLE);
            layoutBgGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.setGifAndImage(mContext, assetBg.getImage(), VirtuboxImageSize.ORIGINAL, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public ImageView getImageView() {
                    return layoutBgGifAndImage.imageView;
                }

                @Override
                public GifView getGifView() {
                    return layoutBgGifAndImage.gifView;
                }
            });
        } else {
            layoutBgGifAndImage.setVisibility(View.GONE);
        }

        // The screen saver is held off during payment and released again when the status message
        // appears or the fragment frees memory.
        if (showPayment || isQrPayment) {
            if (callback != null) {
                callback.setHideScreenSaver(true);
            }

            // The QR panel also needs apiOrder.order; if a QR payment lacks it, the code falls
            // through to the web page with payUrl.
            if (isQrPayment && apiOrder != null && apiOrder.order != null) {
                rlWeb.setVisibility(View.GONE);
                vPaymentRoot.setVisibility(View.VISIBLE);
                if (callback != null)
                    callback.showContentTopPaymentAlert();

                layoutPaymentHelper.configView(mContext, apiOrder.order.id, catalog, StringUtils.getAmount(currency, apiOrder.order.total_price),
                        apiOrder.order.txn_id,
                        qr,
                        callback,
                        new LayoutPaymentHelper.Callback() {
                            @Override
                            public void onComplete() {
                                // Success and error both tear down the payment helper and go to
                                // the order view; the error message itself is not shown here.
                                if (layoutPaymentHelper != null)
                                    layoutPaymentHelper.onDestroy();
                                showOrder();
                            }

                            @Override
                            public void onError(String message) {
                                if (layoutPaymentHelper != null)
                                    layoutPaymentHelper.onDestroy();
                                showOrder();
                            }
                        });
            } else {
                vPaymentRoot.setVisibility(View.GONE);
                rlWeb.setVisibility(View.VISIBLE);
                // Loads the payment page without cache; every page start and redirect goes through
                // checkUrlDone to detect the completion URL.
                webViewHelper.configView(baseActivity, getThemeBGColor(), payUrl, false, new WebViewHelper.SimpleWebViewClientCallback() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The result is ignored here, but a match still swaps to the order view.
                        checkUrlDone(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return checkUrlDone(url);
                    }

                    @Override
                    public boolean isNoCache() {
                        return true;
                    }
                });
            }
            rlOrder.setVisibility(View.GONE);

        } else {

            // The order view is used only when there is no action target; otherwise the action
            // branch below runs.
            if (actionProduct == null && actionCategory == null) {
                rlWeb.setVisibility(View.GONE);
                vPaymentRoot.setVisibility(View.GONE);
                rlOrder.setVisibility(View.VISIBLE);
                int sTextColor = ContextCompat.getColor(mContext, R.color.vp_black);
                int oTextColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);

                // The root gets the light grey colour, while the status rows use black text.
                view.setBackgroundColor(oTextColor);
                tvMsg.setText(message);
                // The adapter is set up only once, because showOrder can run again after payment
                // and must reuse the same list.
                if (rvStatus.getAdapter() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    rvStatus.setLayoutManager(layoutManager);
                    OrderItemStatusAdapter statusAdapter = new OrderItemStatusAdapter(mContext, listStatus,
                            getThemeBGColor(), sTextColor);
                    rvStatus.setAdapter(statusAdapter);
                }

                // A real order (id 1 or more) shows the status card and starts the print task,
                // whose callback fills the rows. Otherwise only the message card shows, and the
                // screen saver and top bar are restored.
                if (apiOrder != null && apiOrder.order != null && apiOrder.order.id >= 1) {

                    cvRv.setVisibility(View.VISIBLE);
                    cvMsg.setVisibility(View.GONE);

                    printTask = OrderPaymentAndPrintUtils.addPrintTask(mContext, catalogId, apiOrder.order.id, csvPackageIds,
                            printEnable, catalogConfig.order, printTaskCompleteCallback);
                } else {
                    cvRv.setVisibility(View.GONE);
                    cvMsg.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.setHideScreenSaver(false);
                        callback.setHideContentTop();
                    }
                }


            } else {
                FetchCompleteCallback fetchCompleteCallback = new FetchCompleteCallback() {
                    @Override
                    public void onComplete(APIOrdersModel consumeOrder) {
                        String paymentStatus = "error";
                        String msg = "Order Failed.";
                        String txnId = "";
                        String amount = "";
                        int order_id = 0;
                        if (consumeOrder != null && consumeOrder.order != null && consumeOrder.order.id >= 1) {
                            // The order is fetched again so the payment result is current. For
                            // example, payment " payment success " trims and matches without
                            // regard to case, giving "success"; any other text, including empty,
                            // gives "fail"; an invalid order keeps "error" and "Order Failed.".
                            paymentStatus = (!TextUtils.isEmpty(consumeOrder.payment) && ("Payment Success".equalsIgnoreCase(consumeOrder.payment.trim()))) ? "success" : "fail";
                            msg = consumeOrder.payment;
                            order_id = consumeOrder.order.id;
                            txnId = consumeOrder.order.txn_id;
                            amount = StringUtils.getAmount(currency, consumeOrder.order.total_price);
                        }
                        completeAction(paymentStatus, msg, order_id, txnId, amount);

                    }

                    @Override
                    public void onError(String message) {
                        completeAction("error", message, 0, "", "");
                    }
                };
                fetchOrder(fetchCompleteCallback);
            }


        }
    }


    /**
     * Posts to the UI thread so that the status is saved before the navigation starts.
     */
    private void completeAction(final String paymentStatus, final String message, final int order_id, final String txn_id, final String amount) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderUtils.savePaymentStatus(mContext, request_id, action_script_id, paymentStatus, message, order_id, txn_id, amount);

                performAction();
            }
        });
    }


    private void performAction() {
        // A product takes priority over a category; with a script it opens the script for that
        // product, otherwise the product itself.
        if (this.actionProduct != null) {
            if (this.actionScript == null)
                callback.selectProduct(this.actionProduct, AnalyticsConstants.PAGE.ORDER_COMPLETE, AnalyticsConstants.TRIGGER.SYSTEM, false);
            else
                callback.selectScript(this.actionProduct, this.actionScript, false);
        } else if (this.actionCategory != null) {
            callback.selectCategory(this.actionCategory, AnalyticsConstants.PAGE.ORDER_COMPLETE, AnalyticsConstants.TRIGGER.SYSTEM, false);
        }
    }


    /**
     * Results reach this callback only on the UI thread.
     */
    private interface FetchCompleteCallback {
        void onComplete(APIOrdersModel consumeOrder);

        void onError(String message);
    }


    private void fetchOrder(final FetchCompleteCallback callback) {
        // Only an order with id 1 or more is fetched; any other case reports "Invalid Order"
        // without a network call.
        if (this.apiOrder != null && this.apiOrder.order != null && this.apiOrder.order.id >= 1) {
            APIClient.getOrder(mContext, this.apiOrder.order.id, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String message, APIClientCallBack.TAG tag) {
                    // Responses with any other tag are ignored, so the callback is not called for
                    // them.
                    if (tag == APIClientCallBack.TAG.GET_ORDER) {
                        // A failed call comes back through the success method with this marker
                        // text, so it must be checked before parsing.
                        if ("api_client_failed".equalsIgnoreCase(message)) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("Order Fetch Failed");
                                }
                            });
                            return;
                        }
                        final APIOrdersModel apiOrder = JSONClient.createOrder(message);
                        if (apiOrder.order == null) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("Empty Order");
                                }
                            });
                            return;
                        }
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(apiOrder);
                            }
                        });
                    }
                }
            }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        } else {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError("Invalid Order");
                }
            });
        }
    }

    private void configViewOpenCart() {
        // Called after removeFromCart, so the button reflects the cart after the paid items are
        // removed; it shows only if other items remain.
        if (DatabaseClient.isEmptyCart(mContext, catalogId, 0)) {
            tvActionGotoCart.setVisibility(View.GONE);
        } else {
            tvActionGotoCart.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvActionGotoCart,
                    LocalizeStringUtils.getString(mContext, R.string.txt_open_cart),
                    28,
                    false,
                    getThemeBGColor(),
                    getThemeTextColor(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null)
                                callback.showCart();
                        }
                    });
        }
    }

    @Override
    protected boolean isShowBack() {
        return showBackButtonOnComplete;
    }

    private boolean checkUrlDone(String url) {
        boolean flg = false;
        // Matches the exact done URL, and only while the fragment is visible. Blanking payUrlDone
        // makes a later redirect to the same URL a no-op. Returning true stops the WebView from
        // loading the done page.
        if (isVisible() && !TextUtils.isEmpty(payUrlDone) && payUrlDone.equals(url)) {
            payUrlDone = "";
            flg = true;
            webViewHelper.onDestroy(mContext);
            showOrder();
        }
        return flg;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the activity-driven and the fragment-driven resume paths go here; the null check
        // covers calls after freeMemory has dropped the helper.
        resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resume();
    }

    private void resume() {
        if (webViewHelper != null)
            webViewHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pause();
    }

    private void pause() {
        if (webViewHelper != null)
            webViewHelper.onPause();
    }

    @Override
    protected void freeMemory() {
        // Releases the web and payment helpers and drops the print callback. It also restores the
        // screen saver and the top bar that the payment screens turned off.
        super.freeMemory();
        if (webViewHelper != null)
            webViewHelper.onDestroy(mContext);
        webViewHelper = null;

        if (layoutPaymentHelper != null)
            layoutPaymentHelper.onDestroy();
        layoutPaymentHelper = null;


        printTaskCompleteCallback = null;

        if (callback != null) {
            callback.setHideScreenSaver(false);
            callback.setHideContentTop();
        }
    }

    private OrderPaymentAndPrintUtils.IPrintTaskCompleteCallback printTaskCompleteCallback = new OrderPaymentAndPrintUtils.IPrintTaskCompleteCallback() {
        @Override
        public void update(APIOrdersModel apiOrder) {
            // Keeps the fragment's order in step with the print task, so later rows and reprints
            // use it.
            OrderCompleteFragment.this.apiOrder = apiOrder;
        }

        @Override
        public void updateListStatus(boolean removeCart, boolean showMessage, OrderItemStatusAdapter.Data... data) {
            // Rebuilds the list from scratch: two fixed rows, then the passed rows with non-blank
            // text. For example, passing rows with texts "", " " and "Printed" gives three rows in
            // total.
            listStatus.clear();
            listStatus.add(new OrderItemStatusAdapter.Data("Order Successful", true));
            // Reads the current field, so the txn_id shown is from the order last passed to
            // update.
            listStatus.add(new OrderItemStatusAdapter.Data("Order ID: " + apiOrder.order.txn_id, true));

            for (OrderItemStatusAdapter.Data e : data) {
                if (e != null && !TextUtils.isEmpty(e.text) && e.text.trim().length() >= 1)
                    listStatus.add(e);
            }
            notifyDataSetChanged(rvStatus);
            // Shows the message card under the status list, gives control back to the screen
            // saver, then clears the cart and updates the open-cart button in that order.
            if (showMessage) {
                cvMsg.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.setHideScreenSaver(false);
                    callback.setHideContentTop();
                }
                removeFromCart(removeCart);
                configViewOpenCart();

        }
        }

        @Override
        public void saveOrder(boolean closeOrder) {

            OrderCompleteFragment.this.saveOrder(closeOrder);
        }

        @Override
        public void onManualPrint() {
            // The reprint panel appears only when print settings exist and automatic printing is
            // off.
            KioskOrderConfig.Print print = null;
            if (catalogConfig != null)
                print = catalogConfig.order.print;

            if (print != null && print.auto == false && layoutPrint != null)
            {
                layoutPrint.setVisibility(true);

                layoutPrint.configView(mContext, print, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reprints go only to a connected thermal printer; otherwise a toast is
                        // shown and nothing prints.
                        if (!PrintController.getInstance(mContext, kioskConfig).isPrinterConnected(PrintData.PrinterMode.THERMAL)) {
                            ToastUtils.toast(mContext, "Printer Not Connected");
                            return;
                        }

                        if (!isPrinting) {
                            isPrinting = true;
                            // Uses the print task made in showOrderOrPayment with the latest
                            // apiOrder.
                            printTask.printReceipt(mContext, apiOrder, false, new OrderUtils.Callback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSendPrintStatusSuccess() {

                                }

                                @Override
                                public void onSendPrintStatusFailed() {

                                }

                                @Override
                                public void onSendPrintStatusEmpty() {

                                }

                                @Override
                                public void onPrintComplete() {
                                    // Each of the three end callbacks clears isPrinting and hides
                                    // the panel, so another print is possible; the status
                                    // callbacks above do nothing.
                                    isPrinting = false;
                                    if (layoutPrint != null) {
                                        layoutPrint.setVisibility(false);
                                    }
                                }

                                @Override
                                public void onCompleteWithoutPrint() {
                                    isPrinting = false;
                                    if (layoutPrint != null) {
                                        layoutPrint.setVisibility(false);
                                    }
                                }

                                @Override
                                public void onPrintError(String message) {
                                    isPrinting = false;
                                    if (layoutPrint != null) {
                                        layoutPrint.setVisibility(false);
                                    }
                                }
                            });
                        } else {
                            ToastUtils.toast(mContext, "Already Printing ...");
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second button only hides the panel.
                        if (layoutPrint != null) {
                            layoutPrint.setVisibility(false);
                        }
                    }
                });
            }
        }
    };


    /**
     * Posted to the UI thread; restores the screen saver and top bar and stores the package ids
     * back under the pending-order setting.
     */
    private void saveOrder(final boolean closeOrder) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setHideScreenSaver(false);
                    callback.setHideContentTop();
                }
                SettingHelper.putString(mContext,
                        "last_pending_order_csv_items", csvPackageIds, true);
            }
        });
    }

    /**
     * The adapter can be missing if the print callback arrives before the order view has set it
     * up, so the refresh is skipped then.
     */
    private void notifyDataSetChanged(RecyclerView rvStatus) {
        RecyclerView.Adapter adapter = rvStatus.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void removeFromCart(boolean removeCart) {
        // Removes only when asked to and when there are package ids, so an empty setting never
        // reaches the database.
        if (removeCart && !TextUtils.isEmpty(csvPackageIds))
            DatabaseClient.removeCart(mContext, catalogId, csvPackageIds);
    }
}
