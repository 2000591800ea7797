/*
 * Shows a placeholder screen in place of content that has been removed: a header with a logo and
 * title, and a localized message saying the content was removed. The title and logo come from the
 * arguments set by newInstance and are read back in readArguments. configView calls the parent's
 * setup first, then fills the views found in findView with the screen and theme colours. The logo
 * falls back from the given image to the catalog logo and then to a bundled default drawable.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public class DeletedContentFragment extends ContentFragment {
    private static final String TITLE = "title";
    private static final String LOGO = "logo";

    private DBImageModel logo;
    private String title;
    private LinearLayout llLogoTitle;
    private ImageView ivLogo;
    private TextView tvTitle;
    private FrameLayout flDescription;
    private TextView tvDescription;

    /**
     * The logo travels as a Parcelable and may be null, which configView handles through its
     * fallbacks.
     */
    public static DeletedContentFragment newInstance(int catalogId, String title, DBImageModel logo, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(TITLE, title);
        args.putParcelable(LOGO, logo);
        args.putBoolean("isFullScreen", isFullScreen);

        DeletedContentFragment fragment = new DeletedContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {

    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        this.title = args.getString(TITLE);
        this.logo = args.getParcelable(LOGO);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_deleted_content;
    }

    @Override
    public void findView(View view) {
        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);

        flDescription = view.findViewById(R.id.layout_description);
        tvDescription = view.findViewById(R.id.description);
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());

        llLogoTitle.setBackgroundColor(getThemeBGColor());
        // Order of preference: the logo from the arguments, then the catalog's own logo, then the
        // bundled default drawable.
        if (logo != null) {
            ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM);
        } else if (catalog.hasLogo()) {
            ImageUtils.setImage(mContext, ivLogo, catalog.logo(), VirtuboxImageSize.MEDIUM);
        } else {
            ivLogo.setImageResource(R.drawable.vp_default);
        }
        tvTitle.setText(title);
        tvTitle.setTextColor(getThemeTextColor());

        // The removal message is resolved through LocalizeStringUtils with the context rather than
        // read straight from the resources.
        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));
    }
}
