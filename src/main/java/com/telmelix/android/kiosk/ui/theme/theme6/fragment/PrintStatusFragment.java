/*
 * Shows the state of a print job: a spinner while there is no status text, and otherwise the
 * status or error text with a remove button. The fragment registers itself with PrintController in
 * onCreate and unregisters in onDestroy. While registered, the controller's error and status
 * callbacks pass their text to setText, which switches between the spinner and the text on the UI
 * thread. configView seeds the text from the print status stored in SettingClient. The remove
 * button asks PrintController to remove the job whose name is stored in SettingClient.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.print.IPrintStatusCallback;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.AppTextButton;

public class PrintStatusFragment extends ContentFragment implements IPrintStatusCallback {
    private static final String TAG = "PrintStatusFragment";
    private LinearLayoutCompat llContent;
    private TextView tvText;
    private ProgressBar pb;
    private AppTextButton appTextButtonRemove;

    /**
     * Puts only the catalog id into the arguments, under the "catalog_id" key; this fragment keeps
     * no other per-instance state.
     */
    public static PrintStatusFragment newInstance(int catalogId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);

        PrintStatusFragment fragment = new PrintStatusFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so callbacks reach this fragment for its
        // whole life between those two calls.
        PrintController.registerPrintStatusCallback(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_print_status;
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        llContent = v.findViewById(R.id.layout_content);
        tvText = v.findViewById(R.id.text_view);
        pb = v.findViewById(R.id.progress_bar);

        View view = v.findViewById(R.id.btn_remove);
        appTextButtonRemove = new AppTextButton(view, false);

        // The dimension is rounded to whole pixels, and the same spacing is used as padding on the
        // root and content layout and as margin on the text and button.
        int space_4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        ViewUtils.applyPadding(v, new BoxSpace(space_4));
        ViewUtils.applyPadding(llContent, new BoxSpace(space_4));
        ViewUtils.applyMargin(tvText, new BoxSpace(space_4));
        ViewUtils.applyMargin(view, new BoxSpace(space_4));
    }

    @Override
    public void configView() {
        super.configView();

        int contentBGColor = getContentBGColor();
        int contentColor = getContentColor();

        // Tints the indeterminate spinner with the content background colour so it matches the
        // button.
        ViewUtils.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), contentBGColor);

        appTextButtonRemove.setTextProperty(
                mContext,
                contentBGColor,
                contentColor,
                contentColor,
                LocalizeStringUtils.getString(mContext, R.string.txt_remove),
                null);

        // Uniform auto-size lets long status or error messages shrink to fit instead of being cut
        // off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        // The stored status decides the first state: empty or null shows the spinner, anything
        // else shows the text.
        setText(SettingClient.getPrintStatus(mContext));
    }

    @Override
    public void setListener() {
        super.setListener();

        appTextButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job name is read at click time, not cached, so the most recently stored job
                // is the one removed.
                String id = SettingClient.getPrintJobName(mContext);

                PrintController.getInstance(
                        mContext,
                        KioskConfig.parse(mContext)
                ).removePrintJob(id);

                LogUtils.sysLog(false,
                        TAG, "Remove PrintJob[" + id + "]");
            }
        });
    }

    /**
     * Empty or null text means there is nothing to report yet, so it shows the spinner and hides
     * the text and remove button; any other text hides the spinner and shows both. The work is
     * posted through ViewUtils.runOnUiThread so it can be called from any thread.
     */
    private void setText(final String text) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(text)) {
                    tvText.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    appTextButtonRemove.setVisibility(false);
                } else {
                    pb.setVisibility(View.GONE);
                    appTextButtonRemove.setVisibility(true);
                    tvText.setVisibility(View.VISIBLE);
                    tvText.setText(text);
                }
            }
        });
    }

    /**
     * Download errors, print errors and status updates all reuse setText. The start and complete
     * callbacks change nothing, so the last text stays on screen.
     */
    @Override
    public void onDownloadError(String errorText) {
        setText(errorText);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void onPrintError(String errorText) {
        setText(errorText);
    }

    @Override
    public void onPrintComplete() {

    }

    @Override
    public void updateStatus(String status) {
        setText(status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PrintController.unRegisterPrintStatusCallback(this);
    }

    @Override
    public void init() {

    }
}
