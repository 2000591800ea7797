/*
 * Shows one script of a product in a WebView under a header bar. Depending on the back-button
 * flag, the header carries either a back button with the script title, or the product or catalog
 * logo with the product title. loadFromStorage fetches the product and the script from the
 * database by the ids in the arguments. The fragment counts as valid only when both are found.
 * findView builds the ScriptHelper around the WebView, and configView styles the header and hands
 * the script to that helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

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

    private static final String PRODUCT_ID = "productId";
    private static final String SCRIPT_ID = "scriptId";
    /**
     * Missing from the arguments reads as false, which shows the logo instead of the back button.
     */
    private static final String IS_SHOW_BACK_BTN = "is_show_back_btn";
    private int productId;
    private int scriptId;
    private boolean showBack;
    private DBProductModel product;
    private DBScriptModel script;
    private ScriptHelper scriptHelper;
    private LinearLayout llLogoTitle;
    private SquareHLayout shlBack;
    private ImageView ivBack;
    private TextView tvTitle;
    private SquareHLayout shlLogo;
    private ImageView ivLogo;

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isShowBackBtn) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(SCRIPT_ID, scriptId);
        args.putBoolean(IS_SHOW_BACK_BTN, isShowBackBtn);

        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void init() { }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        this.productId = arguments.getInt(PRODUCT_ID);
        this.scriptId = arguments.getInt(SCRIPT_ID);
        this.showBack = arguments.getBoolean(IS_SHOW_BACK_BTN);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Either lookup may come back null, which isValidFragment turns into an invalid fragment.
        product = DatabaseClient.getProduct(mContext, this.productId);
        script = DatabaseClient.getScript(mContext, this.scriptId);
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null && script != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_script;
    }

    @Override
    public void findView(View view) {
        // The back, title and logo views are looked up inside the header layout, not the whole
        // fragment view.
        llLogoTitle = view.findViewById(R.id.layout_logo_title);

        shlBack = llLogoTitle.findViewById(R.id.layout_back);
        ivBack = llLogoTitle.findViewById(R.id.back);

        tvTitle = llLogoTitle.findViewById(R.id.title);

        shlLogo = llLogoTitle.findViewById(R.id.layout_logo);
        ivLogo = llLogoTitle.findViewById(R.id.logo);

        // The helper is created here, so configView, which uses it, depends on findView having run
        // first.
        scriptHelper = new ScriptHelper((WebView) view.findViewById(R.id.web_view));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());

        llLogoTitle.setBackgroundColor(getThemeBGColor());

        if(showBack) {
            shlBack.setVisibility(View.VISIBLE);
        }
        else {
            shlBack.setVisibility(View.GONE);
        }

        // The back arrow is the appcompat action-bar drawable, tinted with the theme text colour.
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());

        DBImageModel imageModel = null;

        // With the back button shown, the header shows the script title and hides the logo.
        if(showBack) {
            shlLogo.setVisibility(View.GONE);
            tvTitle.setText(script.title);
        }
        else {
            shlLogo.setVisibility(View.VISIBLE);
            // The product logo takes priority over the catalog logo. If neither exists, imageModel
            // stays null and setImageLogo leaves ivLogo untouched.
            imageModel = (catalog.hasLogo()) ? catalog.logo() : null;
            if(product.hasLogo()) { imageModel = product.logo(); }

            setImageLogo(imageModel);

            tvTitle.setText(product.title);
        }

        tvTitle.setTextColor(getThemeTextColor());

        scriptHelper.configView(mContext, catalogId, productId, getThemeBGColor(), script);
    }

    private void setImageLogo(final DBImageModel logo) {
        if(logo != null) {
            // The target size is measured asynchronously, and the medium image is loaded only once
            // the size is known.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.CONTENT_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    ImageUtils.setImage(mContext, ivLogo, logo,
                            VirtuboxImageSize.MEDIUM,
                            null,
                            size.targetWidth,
                            size.targetHeight);
                }
            });
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // The click handler is attached only when the back button is visible.
        if(showBack) {
            shlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null) {
                        // Going back means asking the host to remove the fragment it added, and
                        // only when a callback is set.
                        callback.removeAddedFragment();
                    }
                }
            });
        }
    }
}
