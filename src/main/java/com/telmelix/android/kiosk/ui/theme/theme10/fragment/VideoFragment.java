/*
 * Plays a product's locally stored videos one after another in an endless loop. loadFromStorage
 * picks either the single video named by video_id or all of the product's videos, and keeps only
 * those whose file exists on the device. configView attaches the callback and starts the first
 * video. Each completion starts the next one, wrapping to the start. onPause and onResume pause
 * playback and restart it only if it was playing, and onDestroy releases the player.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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

public class VideoFragment extends BaseProductModeFragment {

    /**
     * "product_id" is the same key used for the product id elsewhere in this package.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String VIDEO_ID = "video_id";

    private int videoId;

    private DBVideoModel video;
    private EasyVideoPlayer videoPlayer;

    private ArrayList<DBVideoModel> videos;
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();
    /**
     * Position in videosUI of the next video to start, not of the one playing.
     */
    private int index = 0;
    private boolean wasPlaying = false;

    public static VideoFragment newInstance(int catalogId, int productId, int videoId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(VIDEO_ID, videoId);

        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        videoId = args.getInt(VIDEO_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // A video_id of 0 or below, or one with no stored row, falls back to every video of the
        // product.
        if (videoId > 0)
            video = DatabaseClient.getVideo(mContext, videoId);
        if (video == null)
            videos = DatabaseClient.getProductVideos(mContext, productId);
        else {
            videos = new ArrayList<>();
            videos.add(video);
        }
        videosUI.clear();
        mapVideoFiles.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video == null) continue;

                // Videos without a local file are skipped, so videosUI and mapVideoFiles hold only
                // playable entries. Both are keyed by video id, so videos sharing an id share one
                // file entry.
                File videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);
                if (videoFile != null) {
                    videosUI.add(video);
                    this.mapVideoFiles.put(video.id, videoFile);
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_fragment_video;
    }

    @Override
    public void findView(View parent) {
        super.findView(parent);

        videoPlayer = (EasyVideoPlayer) parent.findViewById(R.id.video_player);
    }

    @Override
    public void configView() {
        super.configView();

        videoPlayer.setCallback(videoCallback);
        videoPlayer.setThemeColor(getThemeBGColor());
        startVideosInCircle();
    }

    /**
     * Starts videosUI[index] and advances index, wrapping to 0 once it passes the end. Example:
     * with three videos the order is 0, 1, 2, and then index 3 resets to 0. With no playable
     * videos nothing starts. Because index is a field, a repeat of configView continues with the
     * next video.
     */
    private void startVideosInCircle() {
        if (videosUI.isEmpty()) return;
        if (index >= videosUI.size()) index = 0;
        DBVideoModel video = videosUI.get(index);
        if (video == null) {
            return;
        }

        File videoFile = mapVideoFiles.get(video.id);

        if (videoFile == null) {
            return;
        }

        // Controls are disabled while the source loads and are changed again in onStarted once
        // playback begins.
        videoPlayer.disableControls();
        videoPlayer.setSource(Uri.fromFile(videoFile));
        videoPlayer.setAutoPlay(true);
        index++;

    }

    private EasyVideoCallback videoCallback = new EasyVideoCallback() {

        @Override
        public void onStarted(PlayerView player) {
            super.onStarted(player);

            videoPlayer.enableControls(false);
        }

        @Override
        public void onCompletion(PlayerView player) {
            super.onCompletion(player);

            // Chaining on completion is what makes the playlist loop; a single video simply
            // restarts.
            startVideosInCircle();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // wasPlaying is set only when a video was actually playing at pause time, so onResume does
        // not start a player that was already stopped.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            wasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPlayer != null && wasPlaying) {
            wasPlaying = false;
            videoPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is nulled after release so the null checks in onPause and onResume skip a
        // released player.
        if (videoPlayer != null) videoPlayer.release();
        videoPlayer = null;
    }
}
