/*
 * Plays a product's locally stored videos one after another in an endless loop, with the player
 * controls turned off. loadFromStorage picks either the single video named in the arguments or all
 * of the product's videos, keeping only those with a local file. startVideosInCircle plays the
 * video at index and advances it, and the completion callback calls it again for the next one.
 * onPause and onResume pause and restart playback, and onDestroy releases the player.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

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
    private static final String PRODUCT_ID = "product_id";
    private static final String VIDEO_ID = "video_id";
    private EasyVideoPlayer videoPlayer;

    private int videoId;
    private DBVideoModel video;
    private ArrayList<DBVideoModel> videos;

    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();
    /**
     * Position in videosUI of the next video to play; it wraps to 0 past the end.
     */
    private int index = 0;
    /**
     * Set only when onPause stops a playing video, so onResume restarts playback just in that
     * case.
     */
    private boolean wasPlaying = false;

    private EasyVideoCallback videoCallback = new EasyVideoCallback() {
        @Override
        public void onStarted(PlayerView player) {
            super.onStarted(player);

            // Controls are turned off again each time playback starts.
            videoPlayer.enableControls(false);
        }

        @Override
        public void onCompletion(PlayerView player) {
            super.onCompletion(player);

            // On completion the next video starts; with a single video, the same one plays again.
            startVideosInCircle();
        }
    };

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

        // A missing video id reads as 0, so 0 or a negative id means all of the product's videos;
        // an id with no stored video falls back the same way.
        if (videoId > 0) {
            video = DatabaseClient.getVideo(mContext, videoId);
        }
        if (video == null) {
            videos = DatabaseClient.getProductVideos(mContext, productId);
        } else {
            videos = new ArrayList<>();
            videos.add(video);
        }

        videosUI.clear();
        mapVideoFiles.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel dbVideoModel : videos) {
                if (dbVideoModel == null) continue;

                // Videos without a local file are dropped, so mapVideoFiles has a file for every
                // entry in videosUI.
                File localFile = VideoHelper.getInstance(mContext).getVideoIfExist(dbVideoModel, catalogId);
                if (localFile != null) {
                    videosUI.add(dbVideoModel);
                    mapVideoFiles.put(dbVideoModel.id, localFile);
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_fragment_video;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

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
     * Sets the video at index as the source with autoplay, then moves index on. With three videos,
     * successive calls play indices 0, 1 and 2, then index 3 wraps back to 0. With no playable
     * videos it does nothing.
     */
    private void startVideosInCircle() {
        if (videosUI.isEmpty()) {
            return;
        }

        if (index >= videosUI.size()) {
            index = 0;
        }

        DBVideoModel videoModel = videosUI.get(index);
        if (videoModel == null) {
            return;
        }
        File localFile = mapVideoFiles.get(videoModel.id);
        if (localFile == null) {
            return;
        }

        videoPlayer.disableControls();
        videoPlayer.setSource(Uri.fromFile(localFile));
        videoPlayer.setAutoPlay(true);
        index++;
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
        // Nulled after release, so the null checks in onPause and onResume skip it.
        videoPlayer = null;
    }
}
