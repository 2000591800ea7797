/*
 * Shows a product's script in a WebView beneath a header bar. In back mode the header carries a
 * back button and the script title; otherwise it carries a logo and the product title.
 * loadFromStorage fetches the product and script by the ids in the arguments, and isValidFragment
 * rejects the fragment if either is missing, which lets configView dereference both freely.
 * findView binds the header views and wraps the WebView in a ScriptHelper, which configView then
 * sets up with the catalog, product, theme colour and script. The showBack flag drives the header
 * layout and decides whether the back click listener is attached.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.view.SquareHLayout;

public class ScriptFragment extends ContentFragment {

    private static final String SCRIPT_ID = "scriptId";
    private static final String PRODUCT_ID = "productId";
    /**
     * Argument keys read back in readArguments; the catalog id and full-screen flag use literal
     * keys.
     */
    private static final String IS_SHOW_BACK_BTN = "is_show_back_btn";

    private int scriptId, productId;
    private boolean showBack;

    private DBScriptModel script;
    private DBProductModel product;

    private LinearLayout llLogoTitle;
    private SquareHLayout shlBack, shlLogo;
    private ImageView ivBack, ivLogo;
    private TextView tvTitle;

    /**
     * Created in findView, so configView relies on findView having run first.
     */
    private ScriptHelper scriptHelper;

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isFullScreen, boolean showBackBtn) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(SCRIPT_ID, scriptId);
        args.putBoolean("isFullScreen", isFullScreen);
        args.putBoolean(IS_SHOW_BACK_BTN, showBackBtn);

        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() {}

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        scriptId = bundle.getInt(SCRIPT_ID);
        // With no default given, a missing key reads as false, which selects logo mode.
        showBack = bundle.getBoolean(IS_SHOW_BACK_BTN);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Either lookup may return null; isValidFragment checks both before the view code uses
        // them.
        product = DatabaseClient.getProduct(mContext, productId);
        script = DatabaseClient.getScript(mContext, scriptId);
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment()
                && product != null
                && script != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_script;
    }

    @Override
    public void findView(View view) {
        llLogoTitle = (LinearLayout) view.findViewById(R.id.layout_logo_title);
        // Header children are looked up inside the header container, not the whole fragment view.
        shlBack = (SquareHLayout) llLogoTitle.findViewById(R.id.layout_back);
        ivBack = (ImageView) llLogoTitle.findViewById(R.id.back);
        shlLogo = (SquareHLayout) llLogoTitle.findViewById(R.id.layout_logo);
        ivLogo = (ImageView) llLogoTitle.findViewById(R.id.logo);
        tvTitle = (TextView) llLogoTitle.findViewById(R.id.title);

        scriptHelper = new ScriptHelper((WebView) view.findViewById(R.id.web_view));
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());

        if (showBack) shlBack.setVisibility(View.VISIBLE);
        else shlBack.setVisibility(View.GONE);

        llLogoTitle.setBackgroundColor(getThemeBGColor());

        // Uses the appcompat back arrow, tinted to match the title text colour.
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());
        tvTitle.setTextColor(getThemeTextColor());

        // Back mode hides the logo and titles the header with the script. Otherwise it shows the
        // logo and the product title.
        if (showBack) {
            shlLogo.setVisibility(View.GONE);
            tvTitle.setText(script.title);
        } else {
            shlLogo.setVisibility(View.VISIBLE);
            // Logo fallback runs product logo, then catalog logo, then null. With null,
            // setImageLogo does nothing and ivLogo keeps whatever image the layout gave it.
            DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
            setImageLogo(product.hasLogo() ? product.logo() : logo);

            tvTitle.setText(product.title);
        }

        scriptHelper.configView(mContext,
                catalogId,
                productId,
                getThemeBGColor(),
                script);
    }

    /**
     * Waits for ivLogo's measured size from ImageViewSizeUtils, then loads the medium-size logo
     * scaled to that target width and height, so the image is requested only once its size is
     * known.
     */
    private void setImageLogo(final DBImageModel logo) {
        if (logo != null) {
            ImageViewSizeUtils.getViewSize(ivLogo,
                    ImageViewSizeUtils.ImageViewType.CONTENT_LOGO_ICON,
                    new ImageViewSizeUtils.Callback() {
                        @Override
                        public void onComplete(ImageViewSizeUtils.ViewSize size) {
                            ImageUtils.setImage(mContext, ivLogo,
                                    logo,
                                    VirtuboxImageSize.MEDIUM,
                                    null,
                                    size.targetWidth, size.targetHeight);
                        }
                    });
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The listener is attached only in back mode; otherwise the back layout is GONE.
        if (showBack) {
            shlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this fragment through the host callback; the click does nothing when
                    // no callback is set.
                    if (callback != null) {
                        callback.removeAddedFragment();
                    }
                }
            });
        }
    }
}
