/*
 * Shows an animated GIF as one banner page and reports taps to its parent. newInstance packs the
 * page position and image into the arguments, and onCreate reads them back. onViewCreated loads
 * the GIF and, when the parent fragment implements BannerCallback, forwards clicks to it with the
 * position.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.BannerCallback;
import com.telmelix.android.kiosk.ui.view.GifView;

public class BannerGifFragment extends Fragment {

    private static final String POSITION = "position";
    private static final String IMAGE = "image";

    private Context context;
    private int position;
    private DBImageModel image;

    private BannerCallback callback;

    public static BannerGifFragment newInstance(int pos, DBImageModel image) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, pos);
        bundle.putParcelable(IMAGE, image);

        BannerGifFragment fragment = new BannerGifFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        // The callback comes from the parent fragment, not the activity. If the parent does not
        // implement BannerCallback, taps are not reported.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BannerCallback) {
            this.callback = (BannerCallback) parentFragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArgs();
    }

    private void readArgs() {
        Bundle bundle = getArguments();
        // Without arguments, position stays 0 and image stays null.
        if (bundle != null) {
            position = bundle.getInt(POSITION);
            image = bundle.getParcelable(IMAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_banner_gif, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passes 1 to setGif when the vertical theme is supported and 2 otherwise, as its last
        // argument.
        int type = SettingHelper.isThemeVerticalSupported(context) ? 1 : 2;

        GifView gifView = view.findViewById(R.id.gif_view);
        // image must be non-null here, because its size is read directly; it is set only from the
        // arguments.
        ImageUtils.setGif(context, gifView, image, image.size,true, type);

        if (callback != null) {
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onBannerClick(position);
                }
            });
        }
    }
}
