/*
 * Builds one banner page per image for a looping or non-looping pager. A GIF found in local
 * storage goes into a GifView; any other image goes into a TouchImageView whose zoom, click and
 * touch handling depend on the two flags, plus an optional caption. The last container passed to
 * getLayout is kept, so getItem, resetImageZoom and isZoomed can find a page's views by child
 * index. Clicks go to an outside listener when one is set, and otherwise, in click mode only, log
 * an analytics event and open ImageZoomActivity.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.UIBannersModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.activity.ImageZoomActivity;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutPagerAdapter;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

public class BannerAdapter extends LayoutPagerAdapter implements AnalyticsConstants {

    private UIBannersModel uiBanners;
    /**
     * Stored as the tag of each image view when its page is built, so setImageRatio only affects
     * pages built after the call.
     */
    private int imageRatio = AppConstants.IMAGE_RATIO_TWO_TO_ONE;
    private boolean isAllowZoom;
    private boolean isAllowClick;
    /**
     * Null until getLayout first runs; until then getItem returns null and the zoom helpers do
     * nothing.
     */
    private ViewGroup container;
    private View.OnClickListener onClickListener;

    public BannerAdapter(UIBannersModel uiBanners, boolean isAllowZoom, boolean isAllowClick, boolean isLooping) {
        // The page count is 0 when either the model or its image list is null.
        super(uiBanners == null ? 0 : uiBanners.images == null ? 0 : uiBanners.images.size(), isLooping);
        this.uiBanners = uiBanners;
        this.isAllowZoom = isAllowZoom;
        this.isAllowClick = isAllowClick;
    }

    public void setImageRatio(int imageRatio) {
        this.imageRatio = imageRatio;
    }

    /**
     * The index is into the container's current children, so it matches a pager position only as
     * far as the child order does; out of range gives null.
     */
    public View getItem(int position) {
        if (this.container != null) {
            if (position >= 0 && position < this.container.getChildCount()) {
                return this.container.getChildAt(position);
            }
        }
        return null;
    }

    public void resetImageZoom(int position) {
        View view = getItem(position);
        if (view != null) {
            View imageView = view.findViewById(R.id.image);
            if (imageView != null && imageView instanceof TouchImageView) {
                ((TouchImageView) imageView).resetZoom();
            }
        }
    }

    /**
     * False when there is no view or its image is not a TouchImageView, for example a GIF page.
     */
    public boolean isZoomed(int position) {
        View view = getItem(position);
        if (view != null) {
            View imageView = view.findViewById(R.id.image);
            if (imageView != null && imageView instanceof TouchImageView) {
                return ((TouchImageView) imageView).isZoomed();
            }
        }
        return false;
    }

    @Override
    public View getLayout(ViewGroup container, final int position) {
        // Overwritten on every page build; the lookups above use whichever container came last.
        this.container = container;
        final DBImageModel imageData = uiBanners.images.get(position);
        final View view = LayoutInflater.from(uiBanners.context).inflate(R.layout.layout_banner, container, false);

        View imageLayout = view.findViewById(R.id.layout_img);
        View imageLayoutGif = view.findViewById(R.id.layout_img_gif);

        // The GIF path is taken only when the image is a GIF and already stored; a null size
        // passes null as the expected size.
        if (ImageUtils.isGifImage(imageData) && ImageUtils.isInStorage(uiBanners.context, imageData, imageData.size == null ? null : imageData.size.size)) {
            imageLayout.setVisibility(View.GONE);
            imageLayoutGif.setVisibility(View.VISIBLE);

            GifView gifView = view.findViewById(R.id.gif_view);
            // Portrait is passed when the vertical theme setting is on, landscape otherwise.
            ImageUtils.setGif(uiBanners.context, gifView, imageData, imageData.size, true, SettingHelper.isThemeVerticalSupported(uiBanners.context) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);

            // The listener is read now, so one set after this page is built never reaches its GIF
            // view. This branch returns early, so GIF pages get neither a caption nor the root
            // click handler.
            if (onClickListener != null) {
                gifView.setOnClickListener(onClickListener);
            }
            return view;

        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayoutGif.setVisibility(View.GONE);

            final TouchImageView imageView = view.findViewById(R.id.image);

            imageView.resetZoom();
            // In click mode the image is made neither clickable nor zoomable, leaving the root
            // view's listener below as the click path; otherwise zoom follows isAllowZoom.
            if (isAllowClick) {
                imageView.setClickable(false);
                imageView.setAllowZoom(false);
            } else {
                imageView.setAllowZoom(isAllowZoom);
            }

            // With neither zoom nor click, this listener returns true for DOWN so the matching UP
            // still arrives, fires the outside listener on UP, and returns false for every other
            // action.
            if (!isAllowZoom && !isAllowClick) {
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        switch (ev.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                                break;
                            default:
                                return false;
                        }
                        return true; // consume down and up events
                    }
                }, true);
            }

            imageView.setTag(imageRatio);
            // On a successful load the root view is tagged with a string such as "myview3" for
            // position 3, which findViewWithTag can match; a failed load leaves it untagged, since
            // onError does nothing.
            ImageUtils.setImage(uiBanners.context, imageView, imageData, imageData.size, new Callback() {
                @Override
                public void onSuccess() {
                    //Note: IMPORTANT TAG
                    view.setTag("myview" + position);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            setImageTitle(view.findViewById(R.id.title_layout), view.findViewById(R.id.title), imageData);
        }

        // An outside listener always wins. Without one, a tap does something only in click mode,
        // opening ImageZoomActivity at this position with the banner's images, id, title and
        // colors.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                } else {
                    if (isAllowClick) {

                        AnalyticsUtils.logEvent(uiBanners.context, new AnalyticsModel(AnalyticsConstants.EVENT.IMAGE_ZOOM, AnalyticsConstants.TRIGGER.BANNER));

                        ImageZoomActivity.start(uiBanners.context,
                                uiBanners.images,
                                position,
                                uiBanners.catalogId,
                                uiBanners.title,
                                uiBanners.colorBG,
                                uiBanners.colorText);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Does nothing if either view is missing; the caption is hidden when the image data is null or
     * its title is empty.
     */
    private void setImageTitle(FrameLayout titleLayout, TextView title, DBImageModel imageData) {
        if (titleLayout != null && title != null) {
            if (imageData != null && !TextUtils.isEmpty(imageData.title)) {
                titleLayout.setVisibility(View.VISIBLE);
                title.setText(imageData.title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read when a GIF page is built and when a tap happens on other pages, so a later call still
     * reaches existing non-GIF pages.
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        this.onClickListener = listener;
    }
}
