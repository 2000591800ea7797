/*
 * Plays a product's locally stored videos as a looping playlist inside a content page.
 * loadFromStorage reads the product and its videos from the database and keeps only the videos
 * that have a local file. It also records where the requested video sits in that list and takes
 * the playlist volume from that video's mute setting. Each resume, from the Android lifecycle or
 * from the host's fragment-resume call, builds a fresh player and player view and queues the list
 * starting at that position, and each pause tears both down. The isResume flag pairs these calls,
 * so a second resume or pause in a row does nothing.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomExoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends ContentFragment {

    /**
     * Bundle keys for the arguments written by newInstance and read back in readArguments.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String VIDEO_ID = "video_id";

    private int productId;
    private int videoId;

    private FrameLayout flVideo;
    private CustomExoPlayerView playerView;
    private ExoPlayer exoPlayer;
    /**
     * True while a player and view are built for the current resume; videoResume only acts when it
     * is false and videoPause only when it is true.
     */
    private boolean isResume;

    private DBProductModel product;
    private ArrayList<DBVideoModel> videos;

    /**
     * Registered in startVideosInCircle and removed in releasePlayer; the null check covers a
     * state change arriving after the player field was cleared.
     */
    private Player.Listener videoCallback = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                if (exoPlayer != null) {
                    exoPlayer.play();
                }
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Playback errors are shown as a toast, posted through ViewUtils.runOnUiThread.
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseActivity.toast("Video play error [" + error.getMessage() + "]");
                }
            });

        }
    };

    /**
     * A videoId of -1 selects no stored video, so playback starts at index, which is 0 on a new
     * instance.
     */
    public static VideoFragment newInstance(int catalogId, int productId) {
        return newInstance(catalogId, productId, -1, false);
    }

    public static VideoFragment newInstance(int catalogId, int productId, int videoId, boolean subContent) {
        return newInstance(catalogId, productId, videoId, subContent, false);
    }

    public static VideoFragment newInstance(int catalogId, int productId, int videoId, boolean subContent, boolean isBackgroundTransparent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(VIDEO_ID, videoId);
        bundle.putBoolean("sub_content", subContent);
        bundle.putBoolean("is_background_transparent", isBackgroundTransparent);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        // Called directly so productId, videoId and the superclass fields are set on the new
        // instance before it is shown.
        fragment.readArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        videoId = bundle.getInt(VIDEO_ID);
    }

    /**
     * videosUI holds only the playable videos in database order, mapVideoFiles maps each of their
     * ids to its local file, index is the starting position within videosUI, and volume is 1 or 0.
     */
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();
    private int index = 0;
    private float volume = 1.0f;

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        videosUI.clear();
        mapVideoFiles.clear();
        // Example: videos A (no local file), B, and C with id equal to videoId give videosUI = [B,
        // C] and index = 1, because index is taken from videosUI.size() before C is added.
        if (videos != null && !videos.isEmpty()) {
            int size = videos.size();
            for (int i = 0; i < size; i++) {
                DBVideoModel videoItem = videos.get(i);
                if (videoItem != null) {
                    // only videos already available locally are playable
                    File videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(videoItem, catalogId);
                    if (videoFile != null) {
                        if (videoItem.id == videoId) {
                            index = videosUI.size();
                            // The selected video's mute flag sets the volume for the whole
                            // playlist; if no video matches videoId, volume keeps its previous
                            // value, 1.0 on a new instance.
                            volume = videoItem.getConfigModel().mute ? 0 : 1;
                        }
                        videosUI.add(videoItem);
                        mapVideoFiles.put(videoItem.id, videoFile);
                    }
                }
            }
        }
    }

    @Override
    public void init() {
        initializePlayer();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_video_new;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        flVideo = view.findViewById(R.id.layout_video);
        playerView = view.findViewById(R.id.player);
    }

    @Override
    public void configView() {
        super.configView();
        if (isBackgroundTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        if (product != null) {
            showOverlay(product);
        }
    }

    /**
     * Only creates the player; videoResume attaches it to a new view, and it replaces the player
     * built by init.
     */
    private void initializePlayer() {
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    // queues all videos starting from the selected one, wrapping around, and loops the playlist
    private void startVideosInCircle() {
        if (!videosUI.isEmpty()){
            int size = videosUI.size();
            // An out-of-range index, for example after the playable list shrank on reload, falls
            // back to the first video.
            if (index < 0 || index >= size) {
                index = 0;
            }
            ArrayList<File> videoFiles = new ArrayList<>(size);
            // The two ranges rotate the list: with size 4 and index 2 the queue is positions 2, 3,
            // 0, 1. With index 0 the second call adds nothing.
            addVideoFiles(videoFiles, index, size);
            addVideoFiles(videoFiles, 0, index);
            if (!videoFiles.isEmpty()) {
                if (exoPlayer != null) {
                    playerView.hideController();
                    exoPlayer.setVolume(volume);
                    // Playback starts on its own once prepared; the listener also calls play()
                    // when the state reaches STATE_READY.
                    exoPlayer.setPlayWhenReady(true);
                    exoPlayer.addListener(videoCallback);
                    for (File videoFile : videoFiles) {
                        exoPlayer.addMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile)));
                    }
                    // After the last queued item the player wraps to the first, which is the
                    // selected video.
                    exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    exoPlayer.prepare();
                }
                index++;
            }
        }
    }

    /**
     * Appends the local files for positions min up to but not including max; an empty or inverted
     * range adds nothing, and positions past the end of videosUI are skipped.
     */
    private void addVideoFiles(ArrayList<File> videoFiles, int min, int max) {
        if (videosUI != null && !videosUI.isEmpty()) {
            if (videoFiles != null && min >= 0 && min < max) {
                for (int i = min; i < max; i++) {
                    if (i < videosUI.size()) {
                        DBVideoModel videoItem = videosUI.get(i);
                        if (videoItem != null) {
                            File videoFile = mapVideoFiles.get(videoItem.id);
                            if (videoFile != null) {
                                videoFiles.add(videoFile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener is removed before release, and the field is cleared so later listener calls and
     * releases see null.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(videoCallback);
            exoPlayer.release();
        }
        exoPlayer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        videoResume();
    }

    /**
     * Detaches the player view from its parent and empties the video container; flVideo must
     * already be found, which both callers check.
     */
    private void removePlayerView() {
        if (playerView != null) {
            ViewParent parent = playerView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentVG = (ViewGroup) parent;
                parentVG.removeView(playerView);
            }
        }
        playerView = null;
        flVideo.removeAllViews();
    }

    /**
     * Order matters: the old view and player are discarded first, then a new player is created,
     * attached to a new full-size view, and only then is the playlist queued.
     */
    private void videoResume() {
        if (flVideo != null) {
            if (!isResume) {
                isResume = true;
                removePlayerView();
                releasePlayer();
                initializePlayer();
                playerView = new CustomExoPlayerView(mContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                flVideo.addView(playerView, layoutParams);
                flVideo.setBackgroundColor(Color.BLACK);

                playerView.setPlayer(exoPlayer);
                startVideosInCircle();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        videoResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPause();
    }

    /**
     * Pausing is best effort: an exception from isPlaying or pause is only logged, so the view and
     * player are still torn down.
     */
    private void videoPause() {
        if (flVideo != null) {
            if (isResume) {
                isResume = false;
                try {
                    if (exoPlayer != null) {
                        if (exoPlayer.isPlaying()) {
                            exoPlayer.pause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removePlayerView();
                releasePlayer();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        videoPause();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // A positive productId marks this as a product page; otherwise the superclass decides.
        if (productId > 0) {
            return FloatingButtonPageType.PRODUCT;
        }
        return super.getFloatingButtonPageType();
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        if (productId > 0) {
            // The tag identifies this page as the product's video mode.
            return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.VIDEO.mode);
        }
        return super.getTagItemWrapper();
    }

}
