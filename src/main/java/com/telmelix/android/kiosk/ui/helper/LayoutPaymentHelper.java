/*
 * Builds and drives a UPI payment screen for one order. findView binds the views from an inflated
 * layout and sets their margins. configView then checks the order id and QR data, styles every
 * label, draws the QR bitmap and registers an order task with OrderPaymentAndPrintUtils. That task
 * reports back through orderTaskCompleteCallback, which refreshes the time, the status trail, the
 * QR text lines and the QR image, and passes completion and errors on to the caller's Callback.
 * findView must run before configView; onDestroy clears the stored model and callback and calls
 * onDestroy on the order task.
 */
package com.telmelix.android.kiosk.ui.helper;

import static com.telmelix.android.kiosk.ui.utils.TimeUtils.Pattern.PATTERN_1;
import static com.telmelix.android.kiosk.ui.utils.TimeUtils.Pattern.PATTERN_7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.zxing.EncodeHintType;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.api.APIOrdersModel.QRModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.utils.OrderPaymentAndPrintUtils;
import com.telmelix.android.kiosk.ui.utils.OrderPaymentAndPrintUtils.IOrderTaskCompleteCallback;
import com.telmelix.android.kiosk.ui.utils.OrderPaymentAndPrintUtils.OrderTask;
import com.telmelix.android.kiosk.ui.utils.OrderPaymentAndPrintUtils.OrderUIData;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ClipViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LayoutPaymentHelper {

    /**
     * Text sizes in sp handed to setText, which applies them through ScaleFactorUtils; TS_S is the
     * smallest and TS_XXL the largest.
     */
    private static final int TS = 20, TS_L = 22, TS_S = 16, TS_XL = 26, TS_XXL = 32;
    /**
     * Joins status names in getPaymentStatus, giving for example "Ordered > Paid".
     */
    private static final String ORDER_STATUSES_SEP = " > ";
    private final Context mContext;
    private final CatalogConfig catalogConfig;
    private final String csvPackageIds;
    /**
     * printEnable, addPrintTask and csvPackageIds are only passed unchanged to addOrderTask in
     * configView.
     */
    private final boolean printEnable, addPrintTask;

    private LinearLayoutCompat llcHeader;
    private TextView tvLabelPayment, tvLabelTime, tvLabelTransactionId, tvLabelQRLine1, tvLabelQRLine2, tvLabelQRLine3,
            tvLabelAmount, tvLabelPaymentUpiUserDesc, tvLabelTimeLeft, tvLabelPaymentStatus;
    private ImageView ivQR;
    private CardView cardView;
    private ClipViewGroup clipViewGroup;
    /**
     * QR model accepted by the last successful configView; updateUI compares incoming QR strings
     * against it to decide whether the bitmap is redrawn.
     */
    private APIOrdersModel.QRModel qrModel;
    private Callback callback;
    /**
     * Handle returned by addOrderTask, kept so onDestroy can call onDestroy on it.
     */
    private OrderTask orderTask;

    public LayoutPaymentHelper(Context context, CatalogConfig catalogConfig, String csvPackageIds,
                               boolean printEnable, boolean addPrintTask) {
        this.mContext = context;
        this.catalogConfig = catalogConfig;
        this.csvPackageIds = csvPackageIds;
        this.printEnable = printEnable;
        this.addPrintTask = addPrintTask;
    }

    /**
     * Must receive the inflated payment layout before configView is called, because every view
     * field is assigned here and configView uses them without null checks.
     */
    public void findView(View convertView) {
        llcHeader = convertView.findViewById(R.id.header_layout);

        tvLabelPayment = convertView.findViewById(R.id.label_payment);
        tvLabelTime = convertView.findViewById(R.id.label_time);
        tvLabelTransactionId = convertView.findViewById(R.id.label_transaction_id);
        tvLabelQRLine1 = convertView.findViewById(R.id.label_qr_line1);
        tvLabelQRLine2 = convertView.findViewById(R.id.label_qr_line2);
        tvLabelQRLine3 = convertView.findViewById(R.id.label_qr_line3);
        cardView = convertView.findViewById(R.id.card_view);
        clipViewGroup = convertView.findViewById(R.id.clip_view);
        tvLabelAmount = convertView.findViewById(R.id.label_amount);
        ivQR = convertView.findViewById(R.id.image_qr);
        tvLabelPaymentUpiUserDesc = convertView.findViewById(R.id.label_payment_upi_user_desc);
        tvLabelTimeLeft = convertView.findViewById(R.id.label_time_left);
        tvLabelPaymentStatus = convertView.findViewById(R.id.label_payment_status);

        // getDimension returns pixels as a float, so each spacing is rounded to whole pixels for
        // BoxSpace.
        int space2 = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(mContext.getResources().getDimension(R.dimen.space_16));
        int space32 = Math.round(mContext.getResources().getDimension(R.dimen.space_32));

        ViewUtils.applyMargin(tvLabelPayment, new BoxSpace(space8));
        ViewUtils.applyMargin(tvLabelTime, new BoxSpace(space8));
        ViewUtils.applyMargin(tvLabelTransactionId, new BoxSpace(space16, space32));
        ViewUtils.applyMargin(tvLabelQRLine1, new BoxSpace(space8));
        ViewUtils.applyMargin(tvLabelQRLine2, new BoxSpace(space8));
        ViewUtils.applyMargin(tvLabelQRLine3, new BoxSpace(space4));
        ViewUtils.applyMargin(cardView, new BoxSpace(0, space32));
        ViewUtils.applyMargin(clipViewGroup, new BoxSpace(space2));
        // mutate() gives the clip group its own drawable state, so the later setThemeColor tint
        // does not spread to other users of the same drawable resource.
        clipViewGroup.setClipProperties(true, ContextCompat.getDrawable(mContext, R.drawable.shape_floating_buttons).mutate(), space4);
        ViewUtils.applyMargin(tvLabelAmount, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(ivQR, new BoxSpace(space4), new BoxSpace(space16));
        ViewUtils.applyMargin(tvLabelPaymentUpiUserDesc, new BoxSpace(space4));
        ViewUtils.applyMargin(tvLabelTimeLeft, new BoxSpace(space4));
        ViewUtils.applyMargin(tvLabelPaymentStatus, new BoxSpace(space4));
    }

    /**
     * Returns silently when callback is null. An order id below 1, or a QR model that is null or
     * has an empty qr_string, is reported through callback.onError, and in that case no view is
     * styled and no task is started. catalog, mThemeCallback and catalogConfig are used without
     * null checks.
     */
    public void configView(Context context, int orderId, DBCatalogModel catalog, String totalAmount,
                           String qr_transaction_id, QRModel qrModel, IThemeColorCallback mThemeCallback, final Callback callback) {

        if (callback == null) {
            return;
        }

        if (orderId < 1) {
            callback.onError("Invalid Order Id : " + orderId);
            return;
        }

        if (qrModel == null || TextUtils.isEmpty(qrModel.qr_string)) {
            callback.onError("Empty qr text");
            return;
        }

        // The header and the card below both take the theme background colour, so the screen
        // matches the active theme.
        llcHeader.setBackgroundColor(mThemeCallback.getThemeBGColor());

        setText(tvLabelPayment, ContextCompat.getColor(mContext, android.R.color.transparent), mThemeCallback.getThemeTextColor(), TS, R.string.txt_payment);
        setText(tvLabelTransactionId, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_L, qr_transaction_id);
        setText(tvLabelQRLine1, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_XXL, R.string.txt_all_in_one_upi_code);
        setText(tvLabelQRLine2, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_XL, R.string.txt_pay_using_any_upi_app);

        LocalizeStringUtils.StringParamData param = new LocalizeStringUtils.StringParamData();
        param.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
        // The third QR line is the localized txt_to_title template with the catalog title filled
        // in through the OBJECT_TITLE parameter.
        setText(tvLabelQRLine3, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_L, LocalizeStringUtils.getString(context, R.string.txt_to_title, param));

        cardView.setCardBackgroundColor(mThemeCallback.getThemeBGColor());
        ViewUtils.setThemeColor(clipViewGroup, ContextCompat.getColor(mContext, android.R.color.white), mThemeCallback.getThemeBGColor());

        setText(tvLabelAmount, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_XXL, totalAmount);

        // The background is mutated before setThemeColor tints the view, so the tint stays local
        // to ivQR; if the view has no background, no tint is applied.
        Drawable drawable = ivQR.getBackground();
        if (drawable != null) {
            drawable = drawable.mutate();
            ViewUtils.setThemeColor(ivQR, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK);
        }
        updateQR(qrModel.qr_string);

        setText(tvLabelPaymentUpiUserDesc, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_S, R.string.txt_scan_and_pay);
        // Starts empty; updateTimeCounter fills it in once the order task reports time.
        setText(tvLabelTimeLeft, ContextCompat.getColor(mContext, android.R.color.transparent), ContextCompat.getColor(context, R.color.vp_red), TS_XXL, "");

        // Passing null yields the default "Ordered" until the task sends real statuses.
        setText(tvLabelPaymentStatus, ContextCompat.getColor(mContext, android.R.color.transparent), Color.BLACK, TS_S, getPaymentStatus(null));

        // Stored only after all checks pass, so an onError return leaves any earlier model and
        // callback in place.
        this.qrModel = qrModel;
        this.callback = callback;

        // The kiosk catalog id comes from settings. The first OrderUIData carries an empty time,
        // null statuses and this QR model. Later progress arrives through
        // orderTaskCompleteCallback.
        this.orderTask = OrderPaymentAndPrintUtils.addOrderTask(
                context, SettingHelper.getKioskCatalogId(context), orderId, addPrintTask, csvPackageIds, printEnable,
                catalogConfig.order, new OrderPaymentAndPrintUtils.OrderUIData("", null, qrModel), orderTaskCompleteCallback);
    }

    /**
     * Draws a 200x200 QR bitmap with the ZXing MARGIN hint set to 0, which removes the quiet-zone
     * border; the padding set in findView supplies the spacing instead. A null bitmap leaves the
     * previous image showing.
     */
    private void updateQR(String qr_string) {
        Map hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 0);
        Bitmap bitmap = ImageUtils.getTextToQrCode(qr_string, 200, 200, hints);
        if (bitmap != null) {
            ivQR.setImageBitmap(bitmap);
        }
    }

    /**
     * Joins the statuses in list order. For example, [Ordered, Paid] gives "Ordered > Paid", and a
     * null or empty list gives "Ordered". While the running value is still empty, each entry
     * replaces it instead of being appended, so ["", "Paid"] gives "Paid".
     */
    private String getPaymentStatus(ArrayList<String> statuses) {
        if (statuses == null || statuses.isEmpty()) {
            // default status when order place
            return "Ordered";
        } else {
            String value = "";
            for (String status : statuses) {
                if (TextUtils.isEmpty(value)) {
                    value = status;
                } else {
                    value += ORDER_STATUSES_SEP + status;
                }
            }
            return value;
        }
    }

    /**
     * Receives updates from the order task; it is not final because onDestroy sets it to null.
     */
    private IOrderTaskCompleteCallback orderTaskCompleteCallback = new IOrderTaskCompleteCallback() {

        @Override
        public void updateUI(OrderUIData orderUIData) {
            if (orderUIData != null) {
                // An empty time hides the label; otherwise the GMT time in PATTERN_1 is shown as
                // local time in PATTERN_7.
                if (TextUtils.isEmpty(orderUIData.time)) {
                    tvLabelTime.setVisibility(View.GONE);
                } else {
                    tvLabelTime.setVisibility(View.VISIBLE);
                    tvLabelTime.setText(TimeUtils.getGmtToLocalTime(orderUIData.time, PATTERN_1, PATTERN_7));
                }
                tvLabelPaymentStatus.setText(getPaymentStatus(orderUIData.statuses));

                QRModel qrModel = orderUIData.qrModel;
                if (qrModel != null) {
                    // Each QR line is overwritten only when the update carries non-empty text, so
                    // otherwise the localized text set in configView remains.
                    if (!TextUtils.isEmpty(qrModel.qr_line_1)) {
                        tvLabelQRLine1.setText(qrModel.qr_line_1);
                    }
                    if (!TextUtils.isEmpty(qrModel.qr_line_2)) {
                        tvLabelQRLine2.setText(qrModel.qr_line_2);
                    }
                    if (!TextUtils.isEmpty(qrModel.qr_line_3)) {
                        tvLabelQRLine3.setText(qrModel.qr_line_3);
                    }

                    // Redraws only when the incoming qr_string is non-empty and differs from the
                    // one stored by configView. After onDestroy has cleared qrModel, the QR image
                    // is never redrawn.
                    if (!TextUtils.isEmpty(qrModel.qr_string) && LayoutPaymentHelper.this.qrModel != null && !LayoutPaymentHelper.this.qrModel.qr_string.equals(qrModel.qr_string)) {
                        updateQR(qrModel.qr_string);
                    }
                }
            }
        }

        @Override
        public void updateTimeCounter(long time) {
            // The remaining time is formatted by TimeUtils.getTime into the red time-left label.
            tvLabelTimeLeft.setText(TimeUtils.getTime(time));
        }

        @Override
        public void onComplete() {
            // Null-checked because onDestroy clears the callback while the task may still report.
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onError(String error) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    };

    /**
     * Resolves the string resource through LocalizeStringUtils, then uses the String overload.
     */
    private void setText(TextView view, int backgroundColor, int textColor, int textSizeSp, int textRes) {
        setText(view, backgroundColor, textColor, textSizeSp, LocalizeStringUtils.getString(mContext, textRes));
    }

    /**
     * Applies background, text colour, centred gravity and the scaled sp size, then the text
     * itself.
     */
    private void setText(TextView view, int backgroundColor, int textColor, int textSizeSp, String text) {
        view.setBackgroundColor(backgroundColor);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        ScaleFactorUtils.setTextSize(mContext, view, TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setText(text);
    }

    /**
     * Caller-side notifications; onError receives both the checks in configView and errors
     * reported by the order task.
     */
    public interface Callback {
        void onError(String error);

        void onComplete();
    }

    /**
     * Also works before configView, since orderTask is null-checked. After this call, the task
     * callback field is null as well.
     */
    public void onDestroy() {
        qrModel = null;
        callback = null;
        if (orderTask != null) {
            orderTask.onDestroy();
        }
        orderTask = null;
        orderTaskCompleteCallback = null;
    }
}
