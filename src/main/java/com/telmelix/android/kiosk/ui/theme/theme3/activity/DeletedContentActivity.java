/*
 * Shows a "content removed" screen for one catalog, with a home icon that relaunches the catalog
 * and the catalog's logo. The intent supplies the catalog id, a page title and an optional
 * action-bar logo. loadFromStorage then fetches the catalog and its kiosk home icon. Only the
 * catalog is required for the screen to be valid. configView measures each image view
 * asynchronously through ImageViewSizeUtils and loads the image only in the callback, once a
 * target size is known.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.IdleBaseActivity;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

public class DeletedContentActivity extends IdleBaseActivity {
    private static final String LOG_CLASS = "DeletedContentActivity";

    private int catalogId;
    private String title;
    private DBImageModel logo;

    private DBCatalogModel catalog;
    private DBAssetImage kioskHomeIcon;
    private LayoutGifAndImage layoutAppHome;
    private ImageView ivAppLogo;
    private TextView tvDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class passes its log tag and theme3 layout directly to setupActivity instead of
        // overriding getLogClass.
        setupActivity(LOG_CLASS, R.layout.theme3_activity_deleted_content);
    }

    @Override
    public void readIntent() {
        // catalogId is 0 when the extra is missing. title and logo stay null when absent.
        catalogId = getIntent().getIntExtra("catalogId", 0);
        title = getIntent().getStringExtra("title");
        // An intent-supplied logo takes precedence over the catalog logo in getActionBarLogo.
        logo = getIntent().getParcelableExtra("logo");
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        // The icon is looked up by the same catalogId. It may be null, which configView checks.
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // A missing home icon or title does not invalidate the screen.
        return (catalog != null);
    }


    @Override
    public void configData() {
        // catalog is dereferenced unchecked, so this relies on isValidActivity having held.
        mTheme = catalog.getTheme();
        mPageTitle = title;
    }

    @Override
    public void findView() {
        // The wrapper pairs a GIF view with an image view inside one container. Both are passed to
        // setAssetImage so the icon can be shown in either.
        layoutAppHome = new LayoutGifAndImage(findViewById(R.id.layout_app_home), R.id.gif_view, R.id.app_home);
        ivAppLogo = findViewById(R.id.app_logo);
        tvDescription = findViewById(R.id.description);
    }

    @Override
    public void configView() {
        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));

        // The theme background tint is applied even when there is no home icon record.
        layoutAppHome.setColorFilter(getThemeBGColor());
        if (kioskHomeIcon != null){
            // The icon is set only after the view's target width and height are measured. Without
            // an icon record, no image is set here.
            ImageViewSizeUtils.getViewSize(layoutAppHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    ViewUtils.setAssetImage(mContext, layoutAppHome.imageView, layoutAppHome.gifView, R.drawable.icon_home, size.targetWidth, size.targetHeight, kioskHomeIcon);
                }
            });
        }

        if(catalog.hasLogo()){
            ImageViewSizeUtils.getViewSize(ivAppLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    // The logo is read from catalog when the callback fires, not when it is
                    // registered.
                    DBImageModel image = catalog.logo();
                    // The MEDIUM variant is requested, scaled to the measured target size.
                    ImageUtils.setImage(mContext, ivAppLogo, image, VirtuboxImageSize.MEDIUM, null, size.targetWidth, size.targetHeight);
                }
            });
        }
    }

    /**
     * Left empty because all content is set once in configView.
     */
    @Override
    public void updateUI() {

    }

    @Override
    public void setListener() {
        layoutAppHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the home layout launches the catalog.
                IntentUtils.launchCatalog(mContext);
            }
        });
    }

    @Override
    public DBImageModel getActionBarLogo() {
        // The local variable shadows the field. The intent logo is used first, then the catalog
        // logo, otherwise null.
        DBImageModel logo = this.logo;
        if(logo == null){
            logo = (catalog != null && catalog.hasLogo()) ? catalog.logo() : null;
        }
        return logo;
    }
}
