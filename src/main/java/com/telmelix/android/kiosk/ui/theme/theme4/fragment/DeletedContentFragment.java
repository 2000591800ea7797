/*
 * Shows a placeholder for content that has been removed: a header with the content's optional logo
 * and title above a localized removal message. The title and logo travel in the arguments, and
 * readArguments restores them. findView looks up the views, and configView applies the theme
 * colours and fills them, loading the logo only once its target size is known.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;

public class DeletedContentFragment extends ContentFragment {

    private LinearLayout llLogoTitle;
    private ImageView ivContentLogo;
    private TextView tvContentTitle;
    private TextView tvDescription;

    private static final String TITLE = "title";
    private static final String LOGO = "logo";

    private String title;
    private DBImageModel logo;

    /**
     * The logo may be null, in which case the header shows only the title.
     */
    public static DeletedContentFragment newInstance(int catalogId, String title, DBImageModel logo) {

        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putString(TITLE, title);
        bundle.putParcelable(LOGO, logo);

        DeletedContentFragment deletedContentFragment = new DeletedContentFragment();
        deletedContentFragment.setArguments(bundle);

        return deletedContentFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.title = bundle.getString(TITLE);
        this.logo = bundle.getParcelable(LOGO);
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_fragment_deleted_content;
    }

    @Override
    public void findView(View view) {
        this.llLogoTitle = view.findViewById(R.id.layout_logo_title);
        // The logo and title are looked up inside the header layout, so they must be children of
        // layout_logo_title rather than anywhere else in the view.
        this.ivContentLogo  = this.llLogoTitle.findViewById(R.id.logo);
        this.tvContentTitle  = this.llLogoTitle.findViewById(R.id.title);
        this.tvDescription  = view.findViewById(R.id.description);
    }

    @Override
    public void configView() {
        super.configView();

        this.view.setBackgroundColor(this.getScreenColor());
        // The header takes the theme background while the rest of the screen uses the screen
        // colour, and only the title follows the theme text colour.
        this.llLogoTitle.setBackgroundColor(this.getThemeBGColor());

        this.tvContentTitle.setTextColor(this.getThemeTextColor());

        this.tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));

        if (this.logo == null) {
            // GONE rather than INVISIBLE, so a missing logo takes up no space in the header.
            this.ivContentLogo.setVisibility(View.GONE);
        } else {
            this.ivContentLogo.setVisibility(View.VISIBLE);

            // A final local copy is captured because the size callback runs later. That callback
            // loads the small image size at the measured target width and height.
            final DBImageModel imageLogo = this.logo;
            ImageViewSizeUtils.getViewSize(this.ivContentLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ImageUtils.setImage(mContext, ivContentLogo, imageLogo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });

        }

        this.tvContentTitle.setText(this.title);
    }
}
