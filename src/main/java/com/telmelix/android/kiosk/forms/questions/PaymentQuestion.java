/*
 * Renders a payment question whose prices come from the question's config, in a layout chosen by
 * config.mode: a radio group, checkboxes, a quantity list or, by default, the first configured
 * price alone. Every selection change edits the shared PaymentAnswer, then refreshes the
 * total-price line and revalidates, in that order. Prices are formatted in the catalog's currency,
 * and fractions are shown for every amount as soon as any configured price has one. The question
 * is valid whenever the answer's total quantity is at least 1.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.adapter.FormPackageAdapter;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.answer.PaymentAnswer;
import com.telmelix.android.kiosk.forms.config.ConfigPayment;
import com.telmelix.android.kiosk.forms.model.FormPackageItem;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.view.CustomRecyclerView;

import java.util.ArrayList;

public class PaymentQuestion extends BaseMultiChoiceQuestion<FormPackageItem> {
    private final ConfigPayment config;
    private final DBCurrencyModel currency;
    /**
     * True when at least one configured price has a fractional part; it applies to every amount
     * this question formats.
     */
    private boolean isShowFraction;
    private TextView tvTotalPrice;
    /**
     * Null unless the answer passed in is a PaymentAnswer, in which case addQuestion builds
     * nothing.
     */
    private PaymentAnswer paymentAnswer;

    public PaymentQuestion(Context context, DBFormQuestionModel question, FormAnswer formAnswer, int page, int posQuestion, int posLabel, LinearLayout llTitle, CardView cvMain, LinearLayout llMain, FormHandleCallback formHandleCallback) {
        super(context, question, formAnswer, page, posQuestion, posLabel, llTitle, cvMain, llMain, formHandleCallback);
        config = ConfigPayment.parse(context, question.config);
        isShowFraction = false;

        if (config.price_list != null && !config.price_list.isEmpty()) {
            for (FormPackageItem item : config.price_list) {
                // price % 1 is the fractional part: 9.5 gives 0.5 and turns fractions on, while
                // 10.0 gives 0. One such price is enough, so the scan stops there.
                if (item.price % 1 != 0) {
                    isShowFraction = true;
                    break;
                }
            }
        }

        if (formAnswer instanceof PaymentAnswer) {
            paymentAnswer = (PaymentAnswer) formAnswer;
        }

        // Looked up once by the question's catalog id and used for every price shown.
        currency = DatabaseClient.getCurrency(context, question.catalog_id);
    }

    @Override
    public void addQuestion() {
        // Without a PaymentAnswer, no views are added and validation never runs.
        if (paymentAnswer == null) {
            return;
        }

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.form_payment, llMain, false);

        switch (config.mode) {
            case ANY_ONE:
                if (config.price_list != null && !config.price_list.isEmpty()) {
                    // Radio mode preselects the first stored answer item, or nothing when the
                    // answer is empty.
                    addMultiChoiceRadioButton(getFormPackageItems(config.price_list), 2, config.price_other, paymentAnswer.listAnswer.isEmpty() ? null : paymentAnswer.listAnswer.get(0), paymentAnswer.other);
                    addPriceView();
                    addErrorView();
                    updateTotalPrice();
                }
                break;
            case MULTIPLE:
                if (config.price_list != null && !config.price_list.isEmpty()) {
                    addMultiChoiceCheckbox(getFormPackageItems(config.price_list), 2, config.price_other, paymentAnswer.other);
                    addPriceView();
                    addErrorView();
                    updateTotalPrice();
                }
                break;
            case PACKAGE:
                if (config.price_list != null && !config.price_list.isEmpty()) {
                    addPackages();
                    addPriceView();
                    addErrorView();
                    updateTotalPrice();
                }
                break;
            // Any other mode shows only the total line. The answer is reset to the first
            // configured price with quantity 1, so the total equals that price.
            default:
                addPriceView();
                addErrorView();

                paymentAnswer.clear();
                if (config.price_list != null && !config.price_list.isEmpty()) {
                    FormPackageItem packageItem = config.price_list.get(0);
                    // Sets quantity on the config's own item object, which the answer now shares.
                    packageItem.quantity = 1;
                    paymentAnswer.listAnswer.add(packageItem);
                }
                updateTotalPrice();
        }
        llMain.addView(layout);
        // isRemote is false, so an empty answer is marked invalid without showing the error, while
        // a non-empty one still triggers onValidationSuccess.
        validatePayment(false);
    }

    /**
     * Prepares config items in place: each gets a displayTitle of its title followed by the
     * formatted price in parentheses, e.g. "Basic ( amount )", and its quantity is reset to 1. The
     * array holds the same objects as the list, so these changes are seen through the config too.
     */
    private FormPackageItem[] getFormPackageItems(ArrayList<FormPackageItem> priceList) {
        // Callers check for an empty list first, so addQuestion never receives null from here.
        if (priceList == null || priceList.isEmpty()) {
            return null;
        }

        FormPackageItem[] formPackageItems = new FormPackageItem[priceList.size()];
        int i = 0;

        for (FormPackageItem priceItem : priceList) {
            String amount = StringUtils.getAmount(currency, priceItem.price, true, isShowFraction);
            formPackageItems[i] = priceItem;
            priceItem.displayTitle = priceItem.title + " ( " + amount + " )";
            priceItem.quantity = 1;
            i++;
        }

        return formPackageItems;
    }

    private void addPriceView() {
        tvTotalPrice = addTextView("", 14, R.color.vp_soft_black);
    }

    /**
     * Does nothing until addPriceView has created the view. The text is price_label, a colon, then
     * the formatted total.
     */
    private void updateTotalPrice() {
        if (tvTotalPrice == null) {
            return;
        }

        double price = paymentAnswer.getTotalPrice();
        String amount = StringUtils.getAmount(currency, price, true, isShowFraction);
        String title = config.price_label + " : " + amount;
        tvTotalPrice.setText(title);
        tvTotalPrice.postInvalidate();
    }

    /**
     * Package mode starts with every configured item in the answer unless it already holds items.
     * The adapter receives that same list, and each increment or decrement refreshes the total and
     * revalidates with the error shown.
     */
    private void addPackages() {
        if (paymentAnswer.listAnswer.isEmpty() && config.price_list != null && !config.price_list.isEmpty()) {
            paymentAnswer.listAnswer.addAll(config.price_list);
        }

        CustomRecyclerView recyclerView = (CustomRecyclerView) inflater.inflate(R.layout.form_recycler_view, llMain, false);

        recyclerView.setAdapter(new FormPackageAdapter(context, currency, paymentAnswer.listAnswer, isShowFraction, new FormPackageAdapter.Callback() {
            @Override
            public void onIncrement(FormPackageItem packageItem) {
                updateTotalPrice();
                validatePayment(true);
            }

            @Override
            public void onDecrement(FormPackageItem packageItem) {
                updateTotalPrice();
                validatePayment(true);
            }
        }));

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Added straight to llMain, ahead of the price line and error view that follow.
        llMain.addView(recyclerView);
    }

    /**
     * A radio choice replaces the whole answer with either the typed other text or the single
     * picked item. The other text counts as selected only when it is non-empty.
     */
    @Override
    void onUpdateMultiChoiceRadioButton(FormPackageItem item, String s, boolean isOther) {
        paymentAnswer.clear();
        paymentAnswer.isOtherSelected = false;
        if (isOther) {
            paymentAnswer.other = s;
            paymentAnswer.isOtherSelected = !TextUtils.isEmpty(s);
        } else {
            paymentAnswer.add(item);
        }
        updateTotalPrice();
        validatePayment(true);
    }

    @Override
    void onUpdateMultiChoiceCheckbox(FormPackageItem item, String s, boolean isOther, boolean isChecked) {
        // Checkbox changes are incremental: items are added or removed one at a time. The other
        // entry counts only when it is checked and its text is non-empty.
        if (isOther) {
            paymentAnswer.other = s;
            paymentAnswer.isOtherSelected = isChecked && !TextUtils.isEmpty(s);
        } else {
            if (isChecked) {
                paymentAnswer.add(item);
            } else {
                paymentAnswer.remove(item);
            }
        }
        updateTotalPrice();
        validatePayment(true);
    }

    @Override
    boolean isCheckedRadioButton(FormPackageItem item, String s, boolean isOther) {
        if (paymentAnswer == null) {
            return false;
        }

        if (isOther) {
            // The other entry is matched by its exact text as well as the selected flag.
            return paymentAnswer.isOtherSelected && s.equals(paymentAnswer.other);
        } else {
            if (paymentAnswer.listAnswer.isEmpty()) {
                return false;
            }
            // Items are matched by title against the first stored item only.
            return paymentAnswer.listAnswer.get(0).title.equals(item.title);
        }
    }

    @Override
    boolean isCheckedCheckBox(CheckBox checkBox, FormPackageItem item, String s, boolean isOther) {
        if (paymentAnswer == null) {
            // With no PaymentAnswer, the box keeps its own selected state.
            return checkBox.isSelected();
        }

        if (isOther) {
            return paymentAnswer.isOtherSelected && s.equals(paymentAnswer.other);
        } else {
            return paymentAnswer.contains(item);
        }
    }

    /**
     * Empty means no displayTitle, which getFormPackageItems fills in; such items are given empty
     * text.
     */
    @Override
    boolean isEmpty(FormPackageItem item) {
        return item == null || TextUtils.isEmpty(item.displayTitle);
    }

    @Override
    String getText(FormPackageItem item) {
        if (isEmpty(item)) {
            return "";
        } else {
            return item.displayTitle;
        }
    }

    /**
     * Valid exactly when the total quantity is at least 1; reason and isValid are set on the
     * answer either way.
     */
    private void validatePayment(boolean isRemote) {
        if (paymentAnswer != null) {
            if (paymentAnswer.getTotalQuantity() >= 1) {
                paymentAnswer.reason = "";
                paymentAnswer.isValid = true;
                onValidationSuccess();
            } else {
                paymentAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_invalid_input);
                paymentAnswer.isValid = false;
                // The error is shown only for user-driven changes on a required question;
                // otherwise the answer is just marked invalid.
                if (isRemote && question.is_required) {
                    onValidationError();
                }
            }
        }
    }
}
