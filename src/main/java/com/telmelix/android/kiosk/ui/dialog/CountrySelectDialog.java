/*
 * Shows a searchable list of countries in one static dialog and reports the user's choice through
 * Callback. show closes any held dialog, then on the UI thread builds the list from a copy of
 * CountryUtil's list. It connects the search field to the adapter's filter and to a localized
 * no-results message. After the dialog is shown, it scrolls to and selects the country matching
 * the given ISO code. Picking a row calls onSelect and then dismisses; the dismiss button
 * dismisses and then calls onCancel with an empty string. context must be an Activity.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.country.CountryInfo;
import com.telmelix.android.kiosk.country.CountryUtil;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.base.adapter.CountryAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class CountrySelectDialog {
    /**
     * Set by show; only hide clears it, while row clicks and the dismiss button only dismiss.
     */
    private static Dialog dialog;


    public static void show(final Context context, final String title, final String hint, final String dismiss, String countryIsoAlphaCode, final int theme_text_color, final int theme_bg_color, final int width, final int height, final boolean isCancellable, final Callback callback) {
        // The old dialog's dismissal is posted first, and runOnUiThread keeps that order, so the
        // new dialog is built after it.
        CountrySelectDialog.hide(context);
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    CountrySelectDialog.dialog = new Dialog(context);
                    CountrySelectDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CountrySelectDialog.dialog.setContentView(R.layout.dialog_rv);
                    // When isCancellable is true, back or an outside tap can close the dialog, and
                    // a close of that kind calls neither callback method.
                    CountrySelectDialog.dialog.setCancelable(isCancellable);
                    CountrySelectDialog.dialog.getWindow().setLayout(width, height);

                    ((TextView) CountrySelectDialog.dialog.findViewById(R.id.title)).setText(title);

                    final EditText etSearch = CountrySelectDialog.dialog.findViewById(R.id.et_search);
                    etSearch.setVisibility(View.VISIBLE);
                    etSearch.setTextColor(Color.BLACK);
                    etSearch.setHintTextColor(Color.GRAY);
                    etSearch.setHint(hint);

                    CountryUtil instance = CountryUtil.getInstance(context);
                    ArrayList<CountryInfo> list = instance.getList();

                    // The adapter gets a separate list, not the list held by CountryUtil.
                    final ArrayList<CountryInfo> filterList = new ArrayList<>();
                    filterList.addAll(list);

                    final CountryAdapter adapter = new CountryAdapter(context, filterList, theme_text_color, theme_bg_color, new CountryAdapter.Callback() {
                        public void onItemClick(CountryInfo countryInfo, int position) {
                            if (callback != null)
                                callback.onSelect(countryInfo);

                            // onSelect runs before the dialog is dismissed.
                            CountrySelectDialog.dialog.dismiss();
                        }
                    });

                    etSearch.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        // On every change, the no-results text is rebuilt with the current query,
                        // and then the adapter filters by that query.
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            TextView tvEmptyMsg = etSearch.getRootView().findViewById(R.id.empty_msg);
                            LocalizeStringUtils.StringParamData queryData = new LocalizeStringUtils.StringParamData();
                            queryData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, s.toString());
                            tvEmptyMsg.setText(LocalizeStringUtils.getString(context, R.string.msg_no_search_result, queryData));
                            adapter.getFilter().filter(s);
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });

                    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            // Other actions return false and keep their default handling.
                            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                                return false;
                            }
                            // Clears focus and hides the soft keyboard for this field's window;
                            // returning true marks the search action as handled.
                            etSearch.clearFocus();
                            ViewUtils.hideSoftKey(context, etSearch.getWindowToken());
                            return true;
                        }
                    });

                    // When the adapter reports fewer than three entries, for example two, the
                    // search field is hidden; with three or more it stays visible.
                    if (adapter.getCount() < 3) {
                        etSearch.setVisibility(View.GONE);
                    } else {
                        etSearch.setVisibility(View.VISIBLE);
                    }

                    RecyclerView rv = dialog.findViewById(R.id.recycler_view);
                    LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    rv.setLayoutManager(llm);
                    // The dividers follow the list's vertical orientation and are tinted gray.
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
                    ViewUtils.setColorFilterOnDrawable(dividerItemDecoration.getDrawable(), Color.GRAY);
                    rv.addItemDecoration(dividerItemDecoration);
                    rv.setAdapter(adapter);

                    TextView tvEmpty = CountrySelectDialog.dialog.findViewById(R.id.empty_msg);
                    LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                    // Built from the text present when the dialog opens, and rebuilt as the user
                    // types.
                    paramData.add(LocalizeStringUtils.StringParam.SEARCH_QUERY, etSearch.getText().toString());
                    tvEmpty.setText(LocalizeStringUtils.getString(context, R.string.msg_no_search_result, paramData));

                    TextView tvNo = CountrySelectDialog.dialog.findViewById(R.id.btn_dismiss);
                    // The color pair is given in the same order as for the adapter rows.
                    ViewUtils.setThemeProperty(tvNo, dismiss, theme_text_color, theme_bg_color, new View.OnClickListener() {
                        public void onClick(View view) {
                            // Dismisses first, then calls onCancel with an empty string.
                            CountrySelectDialog.dialog.dismiss();
                            if (callback != null)
                                callback.onCancel("");
                        }
                    });

                    CountrySelectDialog.dialog.show();

                    // The index is looked up in filterList, which still holds the full list at
                    // this point. An index outside 0 to itemCount-1, such as -1, selects nothing.
                    int index = CountryUtil.getCountryInFo(countryIsoAlphaCode, filterList);
                    if (index >= 0 && index < adapter.getItemCount()) {
                        rv.scrollToPosition(index);
                        adapter.setSelected(index);
                    }


                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once when no dialog is held; otherwise it dismisses the dialog and clears the
     * field on the UI thread, swallowing any failure.
     */
    public static void hide(Context context) {
        if (dialog == null)
            return;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        CountrySelectDialog.dialog.dismiss();
                        CountrySelectDialog.dialog = null;
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * From this dialog's dismiss button, onCancel always receives an empty string.
     */
    public interface Callback {
        void onSelect(CountryInfo countryInfo);

        void onCancel(String str);
    }
}
