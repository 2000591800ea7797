/*
 * Shows the screen that follows a placed order and picks one of four paths from the order that
 * readArguments takes from OrderUtils. A QR code opens the payment panel. A pending web payment
 * opens an embedded page. A valid order with no follow-up action shows a status list and starts a
 * print task. A follow-up product or category instead fetches the order again, saves the payment
 * outcome and navigates there. The payment panel and the web page both end by returning to the
 * status view. The print task callback rebuilds listStatus, can clear the paid items from the
 * cart, and writes csvPackageIds back to settings.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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

    private RelativeLayout rlWeb;
    private RelativeLayout rlOrder;
    private CardView cvRv, cvMsg;
    private RecyclerView rvStatus;
    private TextView tvMsg, tvActionGotoCart;
    protected WebViewHelper webViewHelper;
    private LayoutPaymentHelper layoutPaymentHelper;
    private View vPaymentRoot;
    /**
     * Both are built in configView by joining catalog.web with the order's custom_info paths.
     * payUrlDone is cleared once it is matched, so the web page finishes only once.
     */
    private String payUrl, payUrlDone;
    private APIOrdersModel.QRModel qr;
    /**
     * Set only from the action bundle. The integer ids stay 0 when the bundle or a key is absent,
     * and loadFromStorage then skips loading that object.
     */
    private String request_id;
    private int action_product_id;
    private DBProductModel actionProduct;
    private int action_script_id;
    private DBScriptModel actionScript;
    private int action_category_id;
    private DBCategoryModel actionCategory;
    /**
     * True when no action bundle is passed. With a bundle it follows "add_print_task", which is
     * false when that key is missing.
     */
    private boolean addPrintTask;
    private OrderPaymentAndPrintUtils.PrintTask printTask;
    private APIOrdersModel apiOrder;
    /**
     * Backing list handed to OrderItemStatusAdapter. It is cleared and refilled in place by
     * updateListStatus, then the adapter is notified, so it must stay the same instance.
     */
    private List<OrderItemStatusAdapter.Data> listStatus;
    private LayoutGifAndImage layoutBgGifAndImage;
    private DBAssetImage assetBg;
    private DBCurrencyModel currency;
    private static final String ACTION_BUNDLE = "action_bundle";
    private static final String PRINT_ENABLE = "print_enable";

    private LayoutCVAlertDialogHelper layoutPrint;
    /**
     * Blocks a second manual print tap while a receipt is printing. Each terminal print callback
     * sets it back to false.
     */
    private boolean isPrinting;
    /**
     * Read from the "last_pending_order_csv_items" setting, passed to the payment helper and print
     * task, used to remove cart items, and saved back in saveOrder.
     */
    private String csvPackageIds;

    private boolean printEnable;
    private String message;

    private static final String MESSAGE = "message";
    private static final String SHOW_BACK_BUTTON_ON_COMPLETE = "show_back_button_on_complete";
    private boolean showBackButtonOnComplete;

    public OrderCompleteFragment() {
        // Required empty public constructor
    }

    /**
     * actionBundle may be null, which means no follow-up action. Its keys are "request_id",
     * "product_id", "script_id", "category_id" and "add_print_task".
     */
    public static OrderCompleteFragment newInstance(int catalog_id, boolean printEnable, String message, boolean showbackButton, Bundle actionBundle) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalog_id);
        args.putBundle(ACTION_BUNDLE, actionBundle);
        args.putBoolean(PRINT_ENABLE, printEnable);
        args.putString(MESSAGE, message);
        args.putBoolean(SHOW_BACK_BUTTON_ON_COMPLETE, showbackButton);
        OrderCompleteFragment fragment = new OrderCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);
        // The order comes from OrderUtils, not from the arguments. When it is null, configView
        // shows the plain order view and the print task never starts.
        apiOrder = OrderUtils.consumeOrder();
        // An empty default makes removeFromCart a no-op.
        csvPackageIds = SettingHelper.getString(mContext, "last_pending_order_csv_items", "");
        Bundle actionBundle = arg.getBundle(ACTION_BUNDLE);
        if (actionBundle != null) {
            request_id = actionBundle.getString("request_id");
            // Bundle.getInt returns 0 for a missing key, and loadFromStorage treats 0 as no
            // action.
            action_product_id = actionBundle.getInt("product_id");
            action_script_id = actionBundle.getInt("script_id");
            action_category_id = actionBundle.getInt("category_id");
            addPrintTask = actionBundle.getBoolean("add_print_task");
        } else {
            addPrintTask = true;
        }
        // Every flag and the message have fixed defaults, so old callers that omit a key still get
        // false or an empty message.
        printEnable = arg.getBoolean(PRINT_ENABLE, false);
        message = arg.getString(MESSAGE, "");
        showBackButtonOnComplete = arg.getBoolean(SHOW_BACK_BUTTON_ON_COMPLETE, false);
    }

    @Override
    public void init() {
        webViewHelper = new WebViewHelper();
        listStatus = new ArrayList<>();
        // Reads csvPackageIds, printEnable and addPrintTask, so readArguments must run first.
        // findView later uses these helpers, so init must run before it.
        layoutPaymentHelper = new LayoutPaymentHelper(mContext, catalogConfig, csvPackageIds, printEnable, addPrintTask);
        layoutPrint = new LayoutCVAlertDialogHelper();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_layout_order_and_payment;
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // The currency formats amounts for the payment panel and for the saved payment status.
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        assetBg = DatabaseClient.getKioskOrderBG(mContext, catalogId);
        // Only positive ids are looked up. When both actionProduct and actionCategory stay null,
        // showOrderOrPayment shows the normal order view instead of fetching and navigating.
        if (action_product_id > 0) {
            actionProduct = DatabaseClient.getProduct(mContext, action_product_id);
        }
        if (action_script_id > 0) {
            actionScript = DatabaseClient.getScript(mContext, action_script_id);
        }
        if (action_category_id > 0) {
            actionCategory = DatabaseClient.getCategory(mContext, action_category_id);
        }
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        layoutBgGifAndImage = new LayoutGifAndImage(v.findViewById(R.id.layout_bg_img_gif));

        //WebView
        rlWeb = v.findViewById(R.id.layout_web);
        // Depends on the helper created in init.
        webViewHelper.findView(rlWeb);

        //Order
        rlOrder = v.findViewById(R.id.order_layout);

        //Payment
        vPaymentRoot = v.findViewById(R.id.payment_layout_root);
        View vPayment = v.findViewById(R.id.payment_layout);
        layoutPaymentHelper.findView(vPayment);

        cvRv = rlOrder.findViewById(R.id.card_view_rv);
        rvStatus = rlOrder.findViewById(R.id.recycler_view_status);
        cvMsg = rlOrder.findViewById(R.id.card_view_msg);
        tvMsg = rlOrder.findViewById(R.id.msg);

        View vPrint = rlOrder.findViewById(R.id.layout_print);
        layoutPrint.findView(mContext, vPrint);

        tvActionGotoCart = rlOrder.findViewById(R.id.action_goto_cart);

        // Dimensions are rounded to whole pixels. Both cards get identical margins and sizes so
        // they line up.
        int space2 = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int space3 = Math.round(mContext.getResources().getDimension(R.dimen.space_3));
        int space4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        BoxSpace margin = new BoxSpace(space4);
        BoxSpace margin2 = new BoxSpace(space2);

        ViewUtils.setCardViewProps(cvRv, margin, margin2, space4, space3);
        ViewUtils.setCardViewProps(cvMsg, margin, margin2, space4, space3);

        ViewUtils.applyMargin(tvMsg, margin);
        ViewUtils.applyMargin(tvActionGotoCart, margin);
    }

    @Override
    public void configView() {
        super.configView();
        boolean showWeb = false;
        boolean showPayment = false;
        // QR takes priority over the web page. For example, with no QR, pg true, an empty payment
        // and pay_uri "/pay/1", payUrl becomes catalog.web + "/pay/1" and the web page is shown.
        // Without custom_info, payUrl stays empty and the web page is never chosen.
        if (catalog != null && apiOrder != null) {
            // Reset on each call so URLs from an earlier configuration do not carry over.
            payUrl = "";
            payUrlDone = "";
            qr = apiOrder.qr;
            if (apiOrder.custom_info != null) {
                payUrl = catalog.web + apiOrder.custom_info.pay_uri;
                payUrlDone = catalog.web + apiOrder.custom_info.pay_uri_done;
            }
            if (qr != null && !TextUtils.isEmpty(qr.qr_string)) {
                showPayment = true;
            } else {
                if (apiOrder.pg && TextUtils.isEmpty(apiOrder.payment) && !TextUtils.isEmpty(payUrl)) {
                    showWeb = true;
                }
            }
        }
        showOrderOrPayment(showWeb, showPayment);
    }

    private void showOrder() {
        showOrderOrPayment(false, false);
    }

    /**
     * The web or payment flags pick the payment screens. Otherwise the follow-up action fields
     * decide between the status view and the fetch-and-navigate path.
     */
    private void showOrderOrPayment(boolean web, boolean payment) {
        // The background image is skipped for the web page, which fills the area itself.
        if (assetBg != null && assetBg.hasImage() && web == false) {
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
        if (web || payment) {
            // The screen saver stays off while the customer is paying. It is turned back on by the
            // order view, saveOrder or freeMemory.
            if (callback != null) {
                callback.setHideScreenSaver(true);
            }
            // If payment was requested but the order body is missing, this condition fails and the
            // else branch shows the web view.
            if (payment && apiOrder != null && apiOrder.order != null) {
                rlWeb.setVisibility(View.GONE);
                vPaymentRoot.setVisibility(View.VISIBLE);

                if (callback != null) {
                    callback.showContentTopPaymentAlert();
                }

                // Success and error are handled alike: the helper is destroyed and showOrder calls
                // back with both flags false, which leads to the status view and its print task
                // when there is no follow-up action.
                layoutPaymentHelper.configView(mContext, apiOrder.order.id, catalog, StringUtils.getAmount(currency, apiOrder.order.total_price), apiOrder.order.txn_id, qr, callback, new LayoutPaymentHelper.Callback() {
                    @Override
                    public void onComplete() {
                        if (layoutPaymentHelper != null) {
                            layoutPaymentHelper.onDestroy();
                        }
                        showOrder();
                    }

                    @Override
                    public void onError(String msg) {
                        if (layoutPaymentHelper != null) {
                            layoutPaymentHelper.onDestroy();
                        }
                        showOrder();
                    }
                });
            } else {
                vPaymentRoot.setVisibility(View.GONE);
                rlWeb.setVisibility(View.VISIBLE);

                // checkUrlDone runs on both page start and URL override, because a redirect to the
                // done URL may come through either. Returning true from the override stops that
                // page from loading.
                webViewHelper.configView(baseActivity, getThemeBGColor(), payUrl, false, new WebViewHelper.SimpleWebViewClientCallback() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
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
        } else if (actionProduct == null && actionCategory == null) {
            rlWeb.setVisibility(View.GONE);
            vPaymentRoot.setVisibility(View.GONE);
            rlOrder.setVisibility(View.VISIBLE);

            int fontColor = ContextCompat.getColor(mContext, R.color.vp_black);

            int bgColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);
            view.setBackgroundColor(bgColor);

            tvMsg.setText(message);

            // The adapter is created once. A later return through showOrder reuses it, so
            // listStatus stays bound.
            if (rvStatus.getAdapter() == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                rvStatus.setLayoutManager(linearLayoutManager);
                OrderItemStatusAdapter itemAdapter = new OrderItemStatusAdapter(mContext, listStatus, getThemeBGColor(), fontColor);
                rvStatus.setAdapter(itemAdapter);
            }

            // An id of 1 or more counts as a real order. The print task's callbacks then fill the
            // status list. Any other case shows only the message card and releases the screen
            // saver at once.
            if (apiOrder != null && apiOrder.order != null && apiOrder.order.id >= 1) {
                cvRv.setVisibility(View.VISIBLE);
                cvMsg.setVisibility(View.GONE);

                printTask = OrderPaymentAndPrintUtils.addPrintTask(mContext, catalogId, apiOrder.order.id, csvPackageIds, printEnable, catalogConfig.order, printTaskCompleteCallback);
            } else {
                cvRv.setVisibility(View.GONE);
                cvMsg.setVisibility(View.VISIBLE);

                if (callback != null) {
                    callback.setHideScreenSaver(false);
                    callback.setHideContentTop();
                }
            }
        } else {
            // An action is pending: fetch the latest order state and report it before continuing
            fetchOrder(new FetchCompleteCallback() {
                @Override
                public void onComplete(APIOrdersModel orderModel) {
                    String status;
                    String msg;
                    int order_id;
                    String txn_id;
                    String total_price;
                    // Any trimmed payment text equal to "Payment Success", ignoring case, gives
                    // "success", so " payment success " does too. Other text, including null,
                    // gives "fail". An order with no id of at least 1 gives "error".
                    if (orderModel != null && orderModel.order != null && orderModel.order.id >= 1) {
                        status = "fail";
                        if (!TextUtils.isEmpty(orderModel.payment) && "Payment Success".equalsIgnoreCase(orderModel.payment.trim())) {
                            status = "success";
                        }
                        msg = orderModel.payment;
                        order_id = orderModel.order.id;
                        txn_id = orderModel.order.txn_id;
                        total_price = StringUtils.getAmount(currency, orderModel.order.total_price);
                    } else {
                        status = "error";
                        msg = "Order Failed.";
                        order_id = 0;
                        txn_id = "";
                        total_price = "";
                    }
                    // The same path is used whether the fetch succeeded or failed, so the action
                    // always runs after the status is saved.
                    completeAction(status, msg, order_id, txn_id, total_price);
                }

                @Override
                public void onError(String msg) {
                    completeAction("error", msg, 0, "", "");
                }
            });
        }
    }

    private OrderPaymentAndPrintUtils.IPrintTaskCompleteCallback printTaskCompleteCallback = new OrderPaymentAndPrintUtils.IPrintTaskCompleteCallback() {

        @Override
        public void update(APIOrdersModel data) {
            // Replaces the order so the status lines and manual printing use the print task's
            // latest data.
            apiOrder = data;
        }

        @Override
        public void updateListStatus(boolean emptyCartOnFinish, boolean showSuccessLayoutOnFinish, OrderItemStatusAdapter.Data... data) {
            // Rebuilt from scratch on every call, with two fixed lines first. For example, data of
            // null, "  " and "Printed" adds only "Printed", giving three entries.
            listStatus.clear();
            listStatus.add(new OrderItemStatusAdapter.Data("Order Successful", true));
            // Reads apiOrder.order directly. The task is started only on the path where that order
            // exists.
            listStatus.add(new OrderItemStatusAdapter.Data("Order ID: " + apiOrder.order.txn_id, true));

            for (OrderItemStatusAdapter.Data temp : data) {
                if (temp != null && !TextUtils.isEmpty(temp.text) && temp.text.trim().length() >= 1) {
                    listStatus.add(temp);
                }
            }

            notifyDataSetChanged(rvStatus);

            // Only the final update releases the screen saver, may empty the cart and offers the
            // cart button.
            if (showSuccessLayoutOnFinish) {
                cvMsg.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.setHideScreenSaver(false);
                    callback.setHideContentTop();
                }

                removeFromCart(emptyCartOnFinish);

                configViewOpenCart();
            }
        }

        @Override
        public void saveOrder(boolean success) {
            OrderCompleteFragment.this.saveOrder(success);
        }

        @Override
        public void onManualPrint() {
            // catalogConfig.order is read only when catalogConfig is non-null.
            KioskOrderConfig.Print print = null;
            if (catalogConfig != null) {
                print = catalogConfig.order.print;
            }
            // Manual printing is offered only when a print config exists and automatic printing is
            // off.
            if (print == null || print.auto) {
                return;
            }

            if (layoutPrint != null) {
                layoutPrint.setVisibility(true);

                layoutPrint.configView(mContext, print, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrintData.PrinterMode printerMode = PrintData.PrinterMode.THERMAL;
                        // Checks that the thermal printer is connected before the busy flag, so a
                        // disconnected printer never sets isPrinting.
                        if (!PrintController.getInstance(mContext, kioskConfig).isPrinterConnected(printerMode)) {
                            ToastUtils.toast(mContext, "Printer Not Connected");
                            return;
                        }

                        if (isPrinting) {
                            ToastUtils.toast(mContext, "Already Printing ...");
                            return;
                        }

                        isPrinting = true;
                        // Uses the printTask stored when the status view started the print task.
                        printTask.printReceipt(mContext, apiOrder, false, new OrderUtils.Callback() {

                            // Error, completion and completion without printing each clear
                            // isPrinting and close the dialog. onStart and the send-status
                            // callbacks do nothing.
                            @Override
                            public void onPrintError(String msg) {
                                isPrinting = false;
                                if (layoutPrint != null) {
                                    layoutPrint.setVisibility(false);
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onPrintComplete() {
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
                            public void onSendPrintStatusEmpty() {

                            }

                            @Override
                            public void onSendPrintStatusSuccess() {

                            }

                            @Override
                            public void onSendPrintStatusFailed() {

                            }
                        });
                    }
                }, new View.OnClickListener() {
                    // The second button closes the dialog without printing.
                    @Override
                    public void onClick(View view) {
                        if (layoutPrint != null) {
                            layoutPrint.setVisibility(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs on the UI thread. The payment status is saved under request_id and action_script_id
     * before navigating, so the next screen can read it.
     */
    private void completeAction(final String status, final String msg, final int order_id, final String txn_id, final String total_price) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderUtils.savePaymentStatus(mContext, request_id, action_script_id, status, msg, order_id, txn_id, total_price);

                performAction();
            }
        });
    }

    /**
     * A product takes priority over a category. A product with a script opens the script, and a
     * product without one opens the product.
     */
    private void performAction() {
        if (actionProduct != null) {
            if (actionScript == null) {
                callback.selectProduct(actionProduct, AnalyticsConstants.PAGE.ORDER_COMPLETE, AnalyticsConstants.TRIGGER.SYSTEM, false);
            } else {
                callback.selectScript(actionProduct, actionScript, false);
            }
        } else if (actionCategory != null) {
            callback.selectCategory(actionCategory, AnalyticsConstants.PAGE.ORDER_COMPLETE, AnalyticsConstants.TRIGGER.SYSTEM, false);
        }
    }

    /**
     * Results are posted to the UI thread, even for an invalid local order, so callers always get
     * onComplete or onError there.
     */
    private void fetchOrder(FetchCompleteCallback callback) {
        if (apiOrder == null || apiOrder.order == null || apiOrder.order.id < 1) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError("Invalid Order");
                }
            });
            return;
        }

        APIClient.getOrder(mContext, apiOrder.order.id, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String s, APIClientCallBack.TAG tag) {
                // Only GET_ORDER responses are handled. Any other tag calls neither onComplete nor
                // onError.
                if (tag == APIClientCallBack.TAG.GET_ORDER) {
                    // The client reports failure with this marker string instead of a response
                    // body.
                    if ("api_client_failed".equalsIgnoreCase(s)) {
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("Order Fetch Failed");
                            }
                        });
                        return;
                    }
                    final APIOrdersModel orderModel = JSONClient.createOrder(s);
                    // A response that parses without an order body is reported as an error, so
                    // onComplete always gets a non-null order.
                    if (orderModel.order == null) {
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
                            callback.onComplete(orderModel);
                        }
                    });
                }
            }
        }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    /**
     * Callbacks from fetchOrder, always delivered on the UI thread.
     */
    private interface FetchCompleteCallback {
        void onComplete(APIOrdersModel orderModel);

        void onError(String msg);
    }

    private void configViewOpenCart() {
        // The cart button is shown only when items remain in the cart after the paid items were
        // removed.
        if (DatabaseClient.isEmptyCart(mContext, catalogId, 0)) {
            tvActionGotoCart.setVisibility(View.GONE);
        } else {
            tvActionGotoCart.setVisibility(View.VISIBLE);
            // Label with text size 28 in theme colors. The tap opens the cart through the host
            // callback.
            ViewUtils.setThemeProperty(tvActionGotoCart, LocalizeStringUtils.getString(mContext, R.string.txt_open_cart), 28, false, getThemeBGColor(),
                    getThemeTextColor(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callback != null) {
                                callback.showCart();
                            }
                        }
                    });
        }
    }

    private boolean checkUrlDone(String currentUrl) {
        // Matches only while the fragment is visible and only on an exact URL string. Clearing
        // payUrlDone ensures the second event for the same URL does not run the steps again.
        if (isVisible() && !TextUtils.isEmpty(payUrlDone) && payUrlDone.equals(currentUrl)) {
            payUrlDone = "";
            // The web view is destroyed before the status view is shown, so the payment page
            // cannot keep loading behind it.
            webViewHelper.onDestroy(mContext);
            showOrder();
            return true;
        }
        return false;
    }

    /**
     * Posted to the UI thread. It releases the screen saver and stores csvPackageIds under the
     * same setting key readArguments read it from.
     */
    private void saveOrder(final boolean success) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setHideScreenSaver(false);
                    callback.setHideContentTop();
                }
                SettingHelper.putString(mContext, "last_pending_order_csv_items", csvPackageIds, true);
            }
        });
    }

    /**
     * Nothing is notified before the adapter is set in the status view.
     */
    private void notifyDataSetChanged(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cart is untouched when the flag is false or no package ids were stored.
     */
    private void removeFromCart(boolean WEBorCART) {
        if (WEBorCART && !TextUtils.isEmpty(csvPackageIds)) {
            DatabaseClient.removeCart(mContext, catalogId, csvPackageIds);
        }
    }

    /**
     * The back button follows the flag from newInstance, which is false by default.
     */
    @Override
    protected boolean isShowBack() {
        return showBackButtonOnComplete;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    /**
     * Both resume paths forward to the web view. The null check covers the time after freeMemory
     * has cleared the helper.
     */
    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resume();
    }

    private void resume() {
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
    }

    /**
     * Both pause paths forward to the web view, with the same null guard as resume.
     */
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
        if (webViewHelper != null) {
            webViewHelper.onPause();
        }
    }

    /**
     * Destroys the web and payment helpers and nulls them so later resume or pause calls skip
     * them. It then releases the screen saver and content-top state that the payment screens may
     * still hold.
     */
    @Override
    protected void freeMemory() {
        super.freeMemory();
        if (webViewHelper != null) {
            webViewHelper.onDestroy(mContext);
        }
        webViewHelper = null;

        if (layoutPaymentHelper != null) {
            layoutPaymentHelper.onDestroy();
        }
        layoutPaymentHelper = null;
        printTaskCompleteCallback = null;
        if (callback != null) {
            callback.setHideScreenSaver(false);
            callback.setHideContentTop();
        }
    }
}
