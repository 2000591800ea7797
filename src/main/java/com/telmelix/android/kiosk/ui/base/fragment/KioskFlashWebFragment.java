/*
 * Shows a URL in a web view through WebViewHelper, optionally topped by a header bar with back
 * button, page title and print button. A positive resource id loads a resource record that decides
 * caching and which pages may be printed. A host activity implementing IPrinterCallback is
 * captured in onAttach and used both to check printer availability and to print. Each page title
 * change refreshes the header: title text, back button visibility from the web history, and print
 * button visibility for the current page. The helper is created in initAfterLoadFromStorage and
 * must exist before findView runs.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.print.IPrinterCallback;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomFontTextView;
import com.telmelix.android.kiosk.ui.view.SquareHLayout;

public class KioskFlashWebFragment extends BaseKioskFlashFragment {

    private static final String URL = "url";
    private static final String SHOW_HEADER = "show_header";
    private static final String RESOURCE_ID = "resource_id";

    /**
     * A resourceId of zero or less means no resource record is loaded.
     */
    public static KioskFlashWebFragment newInstance(int catalogId, String url, boolean showHeader, int resourceId) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putString(URL, url);
        args.putBoolean(SHOW_HEADER, showHeader);
        args.putInt(RESOURCE_ID, resourceId);
        KioskFlashWebFragment fragment = new KioskFlashWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String url;
    private boolean showHeader;
    private int resourceId;
    private WebViewHelper webViewHelper;

    private LinearLayout llHeaderPrint;
    private SquareHLayout rlBack;
    private ImageView ivBack;
    private SquareHLayout rlLogo;
    private ImageView ivLogo;
    private CustomFontTextView tvTitle;
    private SquareHLayout rlPrint;
    private ImageView ivPrint;

    private DBResourceModel resource;
    private IPrinterCallback printerCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement IPrinterCallback, printerCallback stays null and
        // isPrintableResource always returns false, so the print button is never shown.
        if (context instanceof IPrinterCallback) {
            this.printerCallback = (IPrinterCallback) context;
        }
    }

    @Override
    protected void readArgs(Bundle args) {
        super.readArgs(args);
        url = args.getString(URL);
        showHeader = args.getBoolean(SHOW_HEADER, false);
        // A missing resource id reads as -1, which loadFromStorage treats as no resource.
        resourceId = args.getInt(RESOURCE_ID, -1);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        // For ids of zero or less resource stays null, and that null is what isNoCache later
        // receives.
        if (resourceId > 0) {
            resource = DatabaseClient.getResource(mContext, resourceId);
        }
    }

    @Override
    protected void initAfterLoadFromStorage() {
        webViewHelper = new WebViewHelper();
    }

    @Override
    protected int getLayout() {
        return R.layout.theme2_kiosk_flash_web;
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        llHeaderPrint = rootView.findViewById(R.id.layout_header_print);
        // Header children are looked up only when the header is shown; otherwise they stay null,
        // which the null checks in setListener rely on.
        if (showHeader) {
            rlBack = llHeaderPrint.findViewById(R.id.layout_back);
            ivBack = rlBack.findViewById(R.id.back);
            rlLogo = llHeaderPrint.findViewById(R.id.layout_logo);
            ivLogo = rlLogo.findViewById(R.id.logo);
            tvTitle = llHeaderPrint.findViewById(R.id.title);
            rlPrint = llHeaderPrint.findViewById(R.id.layout_print);
            ivPrint = rlPrint.findViewById(R.id.print);
        }
        // Uses the helper created in initAfterLoadFromStorage, which must already have run.
        webViewHelper.findView(rootView.findViewById(R.id.layout_web));
    }

    @Override
    protected void configView() {
        super.configView();

        int screenColor = getScreenColor();

        view.setBackgroundColor(screenColor);

        if (showHeader) {
            llHeaderPrint.setVisibility(View.VISIBLE);

            llHeaderPrint.setBackgroundColor(getThemeBGColor());

            // The back button is tinted and its visibility set from the current history; it starts
            // hidden when the web view cannot go back.
            if (rlBack != null && ivBack != null) {
                ViewUtils.setColorFilterOnDrawable(rlBack.getBackground(), getThemeBGColor());
                ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
                ivBack.setColorFilter(getThemeTextColor());
                checkBackBtnVisibility();

            }

            // Logo and print button start hidden and the title blank; onTitleChange fills in the
            // title and shows print only for printable pages.
            rlLogo.setVisibility(View.GONE);

            tvTitle.setText("");
            tvTitle.setTextColor(getThemeTextColor());

            rlPrint.setVisibility(View.GONE);
        } else {
            llHeaderPrint.setVisibility(View.GONE);
        }

        // Whether the URL is a supported file type is computed by the helper itself and passed
        // back in as a flag.
        webViewHelper.configView(baseActivity, getThemeBGColor(), url, webViewHelper.isSupportedFiles(url), new WebViewHelper.Callback() {
            @Override
            public void onTitleChange(String title) {
                if (showHeader) {
                    tvTitle.setText(title);

                    // Back visibility is rechecked on every title change so it follows the web
                    // view's history.
                    checkBackBtnVisibility();

                    if (isPrintableResource(webViewHelper.getCurrentPageUrl())) {
                        rlPrint.setVisibility(View.VISIBLE);

                        ivPrint.setColorFilter(getThemeTextColor());
                    } else {
                        rlPrint.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean isNoCache() {
                return DBResourceModel.isNoCache(resource);
            }
        });
    }

    /**
     * Called only when the header is shown, so rlBack is non-null here.
     */
    private void checkBackBtnVisibility() {
        if (webViewHelper.canGoBack()) {
            rlBack.setVisibility(View.VISIBLE);
        } else {
            rlBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        if (rlBack != null) {
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }

        if (rlPrint != null) {
            rlPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webViewHelper.print(mContext, printerCallback);
                }
            });
        }
    }

    /**
     * Does nothing at the start of the history.
     */
    private void handleBack() {
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
        }
    }

    public boolean isPrintableResource(String url) {
        // All four conditions must hold: a host printer callback, printing available in
        // AppConstants.PRINTER_MODE, a loaded resource, and that resource accepting the URL; with
        // resourceId -1, resource is null and any URL gives false.
        if (printerCallback != null && printerCallback.isPrintable(AppConstants.PRINTER_MODE) && resource != null && resource.isPrintable(url)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewHelper != null) {
            webViewHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webViewHelper != null) {
            webViewHelper.onDestroy(mContext);
        }

        // Clearing the helper after destroy makes later onResume or onPause calls no-ops.
        webViewHelper = null;
    }
}
