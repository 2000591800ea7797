/*
 * Shows a placeholder screen for content that is no longer available: a theme-colored title bar
 * with an optional logo, and a localized removal notice. newInstance packs the catalog id, title
 * and logo into the arguments, and readArguments unpacks them. findView applies fixed spacing, and
 * configView applies the theme colors, the text and the logo.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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

    private static final String TITLE = "title";
    private static final String LOGO = "logo";

    private String title;
    private DBImageModel logo;

    private LinearLayout llLogoTitle;
    private ImageView ivContentLogo;
    private TextView tvContentTitle;
    private TextView tvDescription;

    /**
     * The logo travels as a parcelable and the title as a string, and either may be null;
     * configView handles a null logo by hiding it.
     */
    public static DeletedContentFragment newInstance(final int catalogId, final String title, final DBImageModel logo) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putString(TITLE, title);
        bundle.putParcelable(LOGO, logo);

        DeletedContentFragment f = new DeletedContentFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void init() {
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        title = args.getString(TITLE);
        logo = args.getParcelable(LOGO);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_fragment_deleted_content;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        // The logo and title are looked up inside the title bar, so both must be children of that
        // layout.
        ivContentLogo = llLogoTitle.findViewById(R.id.logo);
        tvContentTitle = llLogoTitle.findViewById(R.id.title);

        final FrameLayout flDescriptionLayout = view.findViewById(R.id.description_layout);
        tvDescription = view.findViewById(R.id.description);

        // The spacing is derived from dimension resources and rounded to whole pixels: the medium
        // step pads the whole view and sets the description's margin, and the tall step pads the
        // description container and sets its margin along with a zero value.
        int spaceMedium = Math.round(getResources().getDimension(R.dimen.space_4));
        int spaceTall = Math.round(getResources().getDimension(R.dimen.space_8));
        ViewUtils.applyPadding(view, new BoxSpace(spaceMedium));
        ViewUtils.applyMarginAndPadding(flDescriptionLayout, new BoxSpace(spaceTall, 0), new BoxSpace(spaceTall));
        ViewUtils.applyMargin(tvDescription, new BoxSpace(spaceMedium));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());

        llLogoTitle.setBackgroundColor(getThemeBGColor());
        tvContentTitle.setTextColor(getThemeTextColor());

        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));

        // A null logo hides the image view entirely, so the title keeps the space.
        if (logo == null) {
            ivContentLogo.setVisibility(View.GONE);
        } else {
            ivContentLogo.setVisibility(View.VISIBLE);

            // The logo is copied into a final local so the size callback uses the value read at
            // this point.
            final DBImageModel imageLogo = logo;
            // The image is requested only after the view's target size is known, so the small
            // rendition is loaded to the measured bounds.
            ImageViewSizeUtils.getViewSize(ivContentLogo, ImageViewSizeUtils.ImageViewType.
                    TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ImageUtils.setImage(mContext, ivContentLogo, imageLogo, VirtuboxImageSize.SMALL,
                            null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }
        // A null title leaves the title view empty.
        tvContentTitle.setText(title);
    }
}
