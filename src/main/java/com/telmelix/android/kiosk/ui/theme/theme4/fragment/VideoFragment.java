/*
 * Plays a product's locally stored videos one after another in an endless loop. loadFromStorage
 * keeps only videos for which VideoHelper finds a file and maps each video id to that file.
 * configView installs the callback and starts the first video, and each completion starts the next
 * through startVideosInCircle. onPause and onResume stop and restart playback, and onDestroy
 * releases the player.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ravenfeld.easyvideoplayer.EasyVideoCallback;
import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;
import com.ravenfeld.easyvideoplayer.internal.PlayerView;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends ContentFragment {

    private static final String PRODUCT_ID = "product_id";

    private EasyVideoPlayer videoPlayer;
    private ArrayList<DBVideoModel> videos;
    /**
     * Controls are turned off once playback starts. Starting the next video on completion is what
     * keeps the loop going.
     */
    private EasyVideoCallback videoCallback = new EasyVideoCallback() {
        @Override
        public void onStarted(PlayerView playerView) {
            super.onStarted(playerView);
            videoPlayer.enableControls(false);
        }

        @Override
        public void onCompletion(PlayerView playerView) {
            super.onCompletion(playerView);
            startVideosInCircle();
        }
    };

    /**
     * Holds only videos with an existing file, in database order; index points at the next one to
     * play.
     */
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();
    private int productId;
    private int index = 0;
    /**
     * Set only when onPause interrupted running playback, so onResume restarts nothing else.
     */
    private boolean wasPlaying = false;

    public static VideoFragment newInstance(int catalogId, int productId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);

        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        productId = bundle.getInt(PRODUCT_ID);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        videos = DatabaseClient.getProductVideos(mContext, productId);
        videosUI.clear();
        mapVideoFiles.clear();

        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video == null) {
                    continue;
                }

                // Videos without a local file are dropped here, so every entry in videosUI has a
                // file in mapVideoFiles.
                final File testVideo = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);

                if (testVideo != null) {
                    videosUI.add(video);
                    mapVideoFiles.put(video.id, testVideo);
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        // Reuses the theme2 video layout, which must contain the video_player view used by
        // configView.
        return R.layout.theme2_fragment_video;
    }

    @Override
    public void findView(View view) {
        videoPlayer = view.findViewById(R.id.video_player);
    }

    @Override
    public void configView() {
        super.configView();

        videoPlayer.setCallback(videoCallback);
        videoPlayer.setThemeColor(getThemeBGColor());
        startVideosInCircle();
    }

    /**
     * Loads videosUI[index] with autoplay and advances index, wrapping to 0 once it passes the
     * end. Example: with three videos, index runs 0, 1, 2, and the fourth call resets it to 0 and
     * replays the first. With no videos, nothing is loaded.
     */
    private void startVideosInCircle() {
        if (!videosUI.isEmpty()) {
            if (index >= videosUI.size()) {
                index = 0;
            }

            final DBVideoModel model = videosUI.get(index);

            if (model != null) {
                final File file = mapVideoFiles.get(model.id);

                if (file != null) {
                    videoPlayer.disableControls();
                    videoPlayer.setSource(Uri.fromFile(file));
                    videoPlayer.setAutoPlay(true);
                    index++;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            // Playback is paused only if it is running, and onResume starts it again.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                wasPlaying = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPlayer != null && wasPlaying) {
            // The flag is cleared before restarting, so a later pause records the state afresh.
            wasPlaying = false;
            videoPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.release();
        }

        // Clearing the reference makes the null checks in onPause and onResume skip a released
        // player.
        videoPlayer = null;
    }
}
