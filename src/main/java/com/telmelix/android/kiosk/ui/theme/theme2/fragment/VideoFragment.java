/*
 * Plays a product's locally stored videos one after another in an endless loop. loadFromStorage
 * reads the product's video records and keeps only the non-null ones whose file VideoHelper finds
 * for this catalog. It puts them in videosUI and maps each id to its file in mapVideoFiles.
 * configView attaches the callback and starts the first video. Each completion calls
 * startVideosInCircle again, which moves the shared index forward and wraps it back to 0. onPause
 * and onResume pause and restart playback only if it was running, and onDestroy releases the
 * player.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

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

    private EasyVideoPlayer videoPlayer;
    /**
     * onStarted hides the controls once playback begins, and onCompletion queues the next video,
     * which is what makes the playlist loop.
     */
    private EasyVideoCallback videoCallback = new EasyVideoCallback() {
        @Override
        public void onStarted(PlayerView player) {
            super.onStarted(player);
            videoPlayer.enableControls(false);
        }

        @Override
        public void onCompletion(PlayerView player) {
            super.onCompletion(player);
            startVideosInCircle();
        }
    };

    /**
     * Shared by newInstance and readArguments; the catalog and full-screen keys are written as
     * literals and are not read in this class.
     */
    private static final String PRODUCT_ID = "product_id";

    private int productId;
    /**
     * Raw query result, which may be null; only videosUI is used for playback.
     */
    private ArrayList<DBVideoModel> videos;
    /**
     * Playable subset of videos, in the same order, each with a matching entry in mapVideoFiles.
     */
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    /**
     * Keyed by video id; if two records share an id, the later file replaces the earlier one.
     */
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();
    /**
     * Position of the next video to play, advanced only after a source has been set.
     */
    private int index = 0;
    /**
     * Set only when onPause actually paused a running video, so onResume does not start a player
     * that was idle.
     */
    private boolean wasPlaying = false;

    public static VideoFragment newInstance(int catalogId, int productId, boolean isFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putBoolean("isFullScreen", isFullScreen);

        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        productId = bundle.getInt(PRODUCT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        videos = DatabaseClient.getProductVideos(mContext, productId);
        // Both collections are cleared before refilling, so a repeated load does not add duplicate
        // entries.
        videosUI.clear();
        mapVideoFiles.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video == null) {
                    continue;
                }
                // Videos whose file is not found are skipped, so videosUI can be shorter than
                // videos.
                File videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);
                if (videoFile != null) {
                    videosUI.add(video);
                    mapVideoFiles.put(video.id, videoFile);
                }
            }
        }
    }

    @Override
    public void init() {
    }

    @Override
    public int getLayoutResId() {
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
     * With three playable videos, index takes the values 0, 1 and 2; after the third finishes it
     * is 3, gets reset to 0, and the first video plays again. When videosUI is empty, for example
     * if configView runs before loadFromStorage, nothing plays.
     */
    private void startVideosInCircle() {
        if (!videosUI.isEmpty()) {
            if (index >= videosUI.size()) {
                index = 0;
            }
            DBVideoModel video = videosUI.get(index);
            if (video != null) {
                File file = mapVideoFiles.get(video.id);
                if (file != null) {
                    videoPlayer.disableControls();
                    videoPlayer.setSource(Uri.fromFile(file));
                    // Auto-play makes the new source start without any user action, which the
                    // completion chain depends on.
                    videoPlayer.setAutoPlay(true);
                    index++;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            wasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPlayer != null && wasPlaying) {
            // The flag is cleared before restarting, so a second resume without a pause does not
            // call start again.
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
        // Nulling the field makes the null checks in onPause and onResume skip a player that has
        // been released.
        videoPlayer = null;
    }
}
