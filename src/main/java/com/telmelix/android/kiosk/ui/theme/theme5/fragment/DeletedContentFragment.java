/*
 * Shows a placeholder screen for content that has been removed: a logo and title passed to
 * newInstance, above a localized content-removed message. readArguments restores the title and
 * logo, findView looks up the views and applies spacing, and configView applies the theme colors
 * and fills in the text and image.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class DeletedContentFragment extends ContentFragment {

    /**
     * Constant
     */
    private static final String TITLE = "title";
    /**
     * Argument keys shared by newInstance and readArguments.
     */
    private static final String LOGO = "logo";

    /**
     * Field
     */
    private LinearLayout llLogoTitle;
    private String title;
    private DBImageModel logo;

    /* ---------- UI Related Field ---------- */
    // content view
    private ImageView ivContentLogo;
    private TextView tvContentTitle;
    private TextView tvDescription;

    /**
     * The logo may be null, and configView then hides the logo view.
     */
    public static DeletedContentFragment newInstance(int catalog_id, String title, DBImageModel logo) {
        DeletedContentFragment fragment = new DeletedContentFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("catalog_id", catalog_id);
        arguments.putString(TITLE, title);
        arguments.putParcelable(LOGO, logo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);

        // Reads the keys written by newInstance; either value is null when it is missing from the
        // bundle.
        title = savedInstanceState.getString(TITLE);
        logo = savedInstanceState.getParcelable(LOGO);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_fragment_deleted_content;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // content view
        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        ivContentLogo = llLogoTitle.findViewById(R.id.logo);
        tvContentTitle = llLogoTitle.findViewById(R.id.title);
        FrameLayout lvDescription = view.findViewById(R.id.description_layout);
        tvDescription = view.findViewById(R.id.description);

        // space
        int space_4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space_8 = Math.round(getResources().getDimension(R.dimen.space_8));

        // The root view gets space_4 padding, the description box gets space_8-based margin and
        // padding, and the description text gets a space_4 margin.
        ViewUtils.applyPadding(view, new BoxSpace(space_4));
        ViewUtils.applyMarginAndPadding(lvDescription, new BoxSpace(space_8, 0), new BoxSpace(space_8));
        ViewUtils.applyMargin(tvDescription, new BoxSpace(space_4));
    }

    @Override
    public void configView() {
        super.configView();

        // Set screen color
        {
            // The root view uses the screen color, while the logo and title strip uses the theme
            // background and text colors.
            int screenColor = getScreenColor();

            view.setBackgroundColor(screenColor);
            llLogoTitle.setBackgroundColor(getThemeBGColor());
            tvContentTitle.setTextColor(getThemeTextColor());
        }

        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));

        if (logo == null) {
            ivContentLogo.setVisibility(View.GONE);
        } else {
            ivContentLogo.setVisibility(View.VISIBLE);

            final DBImageModel imageLogo = logo;
            // The image request waits for the measured view size so it can pass the target width
            // and height; imageLogo is a final copy used inside the callback.
            ImageViewSizeUtils.getViewSize(ivContentLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize iconSize) {
                    ImageUtils.setImage(mContext, ivContentLogo, imageLogo, VirtuboxImageSize.SMALL, null, iconSize.targetWidth, iconSize.targetHeight);
                }
            });

        }

        // Set after the logo so that the title appears even when the logo view is hidden.
        tvContentTitle.setText(title);
    }
}
