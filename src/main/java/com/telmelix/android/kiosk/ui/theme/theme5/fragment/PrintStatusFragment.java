/*
 * Shows the current print job status in a panel, with a progress spinner while no status text is
 * known and the text plus a Remove button once it is. The fragment registers itself with
 * PrintController as a status callback in onCreate and unregisters in onDestroy, so status,
 * download-error and print-error messages all flow into setText for as long as it exists.
 * configView seeds the panel from the status stored in SettingClient, and the Remove button looks
 * up the stored job name and asks PrintController to remove that job.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.res.Resources;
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
     * Only the catalog id goes into the arguments, under the same "catalog_id" key the other
     * content fragments use.
     */
    public static PrintStatusFragment newInstance(int catalogId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);

        PrintStatusFragment frag = new PrintStatusFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so a callback can reach setText before
        // findView has assigned the views.
        PrintController.registerPrintStatusCallback(this);
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_print_status;
    }

    @Override
    public void findView(View rootView) {
        // The parent's findView runs first so the shared content views are bound before this
        // layout's views are looked up.
        super.findView(rootView);

        this.llContent = (LinearLayoutCompat) rootView.findViewById(R.id.layout_content);
        this.tvText = (TextView) rootView.findViewById(R.id.text_view);
        this.pb = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The raw button view is kept separately only so a margin can be applied to it;
        // AppTextButton wraps the same view for text, colors and visibility.
        View btnRemove = rootView.findViewById(R.id.btn_remove);
        this.appTextButtonRemove = new AppTextButton(rootView.findViewById(R.id.btn_remove), false);

        Resources resources = mContext.getResources();
        // The dimension is rounded to whole pixels, so a 15.6px resource value becomes 16px for
        // every padding and margin below.
        int spacing = Math.round(resources.getDimension(R.dimen.space_4));

        BoxSpace boxSpace = new BoxSpace(spacing);
        ViewUtils.applyPadding(rootView, boxSpace);
        ViewUtils.applyPadding(this.llContent, boxSpace);
        ViewUtils.applyMargin(this.tvText, boxSpace);
        ViewUtils.applyMargin(btnRemove, boxSpace);
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getContentBGColor();
        int textColor = getContentColor();
        // The spinner is tinted with the content background color, and the same color becomes the
        // Remove button's background.
        ViewUtils.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), bgColor);

        appTextButtonRemove.setTextProperty(mContext, bgColor, textColor, textColor, LocalizeStringUtils.getString(mContext, R.string.txt_remove), null);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // A status saved earlier is shown at once; an empty or missing value leaves the spinner
        // visible until a callback supplies text.
        final String status = SettingClient.getPrintStatus(mContext);
        setText(status);
    }

    @Override
    public void setListener() {
        super.setListener();
        appTextButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job name is read from settings at click time, not when the view is built, so
                // it reflects the job current when the user taps.
                String jobName = SettingClient.getPrintJobName(mContext);
                PrintController printController = PrintController.getInstance(mContext, KioskConfig.parse(mContext));
                printController.removePrintJob(jobName);
                LogUtils.sysLog(false, TAG, "Remove PrintJob[" + jobName + "]");
            }
        });
    }

    /**
     * All view changes are posted to the UI thread, so callers on any thread can pass a status
     * through here.
     */
    private void setText(final String text) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty or null text means no status yet: the spinner shows and the Remove button
                // is hidden, because there is no status message to act on.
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

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadComplete() {

    }

    /**
     * Download and print errors are displayed through the same path as ordinary status text, so
     * any non-empty message replaces the spinner.
     */
    @Override
    public void onDownloadError(String errorMessage) {
        setText(errorMessage);
    }

    @Override
    public void onPrintComplete() {

    }

    @Override
    public void onPrintError(String errorMessage) {
        setText(errorMessage);
    }

    @Override
    public void updateStatus(String status) {
        setText(status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further status callbacks from reaching this fragment once it is
        // destroyed.
        PrintController.unRegisterPrintStatusCallback(this);
    }
}
