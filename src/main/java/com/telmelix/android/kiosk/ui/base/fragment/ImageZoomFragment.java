/*
 * Full-screen page for one DBImageModel that passes taps back to the host. Arguments from
 * newInstance are read in onCreate. onAttach keeps the host activity when it implements
 * TouchImageViewSingleTapListener. onViewCreated shows one of two layouts and hides the other. The
 * GIF layout is used when the image is a GIF already in storage at ORIGINAL size. Otherwise a
 * zoomable TouchImageView with an optional title is shown. Taps on the root view and confirmed
 * single taps on the image go to the listener's onSingleTap. reset puts the zoom and title back
 * for the image layout.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.TouchImageView;
import com.telmelix.android.kiosk.ui.view.TouchImageViewSingleTapListener;

public class ImageZoomFragment extends Fragment {

    private static final String DB_IMAGE_MODEL = "dbImageModel";
    private static final String CATALOG_ID = "catalogId";

    private DBImageModel dbImageModel;
    private int catalogId;

    private TouchImageView touchImageView;
    private FrameLayout flTitle;
    private TextView tvTitle;

    /**
     * Null when the activity does not implement the interface; every tap path checks it before
     * use.
     */
    private TouchImageViewSingleTapListener listener;

    public static ImageZoomFragment newInstance(DBImageModel dbImageModel, int catalogId) {
        Bundle args = new Bundle();
        args.putParcelable(DB_IMAGE_MODEL, dbImageModel);
        args.putInt(CATALOG_ID, catalogId);

        ImageZoomFragment fragment = new ImageZoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the activity is considered here; a parent fragment is never used as the listener.
        if(context!=null && context instanceof TouchImageViewSingleTapListener) {
            listener = (TouchImageViewSingleTapListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args!=null) {
            dbImageModel = args.getParcelable(DB_IMAGE_MODEL);
            catalogId = args.getInt(CATALOG_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_zoom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Clicks on the root view also reach the listener, so a tap outside the image counts as a
        // single tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onSingleTap();
                }
            }
        });

        View layoutImg = view.findViewById(R.id.layout_img);
        View layoutImgGif = view.findViewById(R.id.layout_img_gif);

        Context context = getActivity();
        // A GIF not yet stored at ORIGINAL size falls through to the still-image branch below.
        if(ImageUtils.isGifImage(dbImageModel) && ImageUtils.isInStorage(context, dbImageModel, VirtuboxImageSize.ORIGINAL.size)) {
            layoutImg.setVisibility(View.GONE);
            layoutImgGif.setVisibility(View.VISIBLE);

            GifView gifView = view.findViewById(R.id.gif_view);

            ImageUtils.setGif(context, gifView, dbImageModel, VirtuboxImageSize.ORIGINAL, true, SettingHelper.isThemeVerticalSupported(context) ? 1 : 2);
        } else {
            layoutImg.setVisibility(View.VISIBLE);
            layoutImgGif.setVisibility(View.GONE);

            // These views are found only in this branch, so on the GIF path they stay null and
            // reset and setImageTitle leave them alone.
            touchImageView = view.findViewById(R.id.image);
            flTitle = view.findViewById(R.id.title_layout);
            tvTitle = view.findViewById(R.id.title);

            // A confirmed single tap returns the listener's result. Both double-tap callbacks
            // return false, so this listener does not claim those events.
            touchImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if(listener!=null) {
                        return listener.onSingleTap();
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return false;
                }
            });

            touchImageView.setTag(2);
            ImageUtils.setImage(context, touchImageView, dbImageModel, VirtuboxImageSize.ORIGINAL);
            // The zoom is reset after the image is set, so the page starts at default zoom.
            touchImageView.resetZoom();

            setImageTitle();
        }
    }

    /**
     * Can be called before the view exists; the null checks make it do nothing then.
     */
    public void reset() {
        if(touchImageView!=null) {
            touchImageView.resetZoom();
        }

        setImageTitle();
    }

    /**
     * The title frame is shown only with a non-empty title; a null model or an empty title hides
     * it. Nothing changes if the views were never found.
     */
    private void setImageTitle() {
        if(flTitle!=null && tvTitle!=null) {
            if (dbImageModel != null && !TextUtils.isEmpty(dbImageModel.title)) {
                flTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(dbImageModel.title);
            } else {
                flTitle.setVisibility(View.GONE);
            }
        }
    }
}
