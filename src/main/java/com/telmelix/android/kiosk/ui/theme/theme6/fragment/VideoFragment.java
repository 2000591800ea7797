/*
 * Plays a product's locally stored videos as a looping playlist inside a fragment. loadFromStorage
 * reads the product and its videos from the database. It keeps only the videos whose file exists
 * on disk, in videosUI and mapVideoFiles, and records the preselected video's position and mute
 * setting. Each resume, through onResume or onFragmentResume, builds a fresh ExoPlayer and player
 * view and queues the playlist from that position. Each pause tears both down again, and the
 * isResume flag lets these paths run once per transition.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
     * Bundle keys for the product and the video to start with; the catalog id, sub-content and
     * transparent-background flags are written beside them under literal keys.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String PRODUCT_ID = "product_id";

    private FrameLayout flVideo;
    private CustomExoPlayerView playerView;
    private ExoPlayer exoPlayer;
    private int videoId;
    private int productId;
    /**
     * True between a resume that built the player and the next pause, so two lifecycle callbacks
     * for the same transition do not build or release the player twice.
     */
    private boolean isResume;

    private DBProductModel product;
    private ArrayList<DBVideoModel> videos;

    /**
     * Passes videoId -1 and an opaque background, so no video is preselected unless a stored video
     * has id -1.
     */
    public static VideoFragment newInstance(int catalogId, int productId) {
        return VideoFragment.newInstance(catalogId, productId, -1, false);
    }

    public static VideoFragment newInstance(int catalogId, int productId, int videoId, boolean isFromContentVideo) {
        return newInstance(catalogId, productId, videoId, isFromContentVideo, false);
    }

    /**
     * readArguments is called here as well as setArguments, so productId and videoId are already
     * set on the returned instance.
     */
    public static VideoFragment newInstance(int catalogId, int productId, int videoId, boolean isFromContentVideo, boolean isTransparentBackground) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(VIDEO_ID, videoId);
        bundle.putBoolean("sub_content", isFromContentVideo);
        bundle.putBoolean("is_background_transparent", isTransparentBackground);

        VideoFragment videoNewFragment = new VideoFragment();
        videoNewFragment.setArguments(bundle);
        videoNewFragment.readArguments(bundle);
        return videoNewFragment;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        productId = arguments.getInt(PRODUCT_ID);
        videoId = arguments.getInt(VIDEO_ID);
    }

    @Override
    public void init() {}

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        // Both collections are cleared first so that a repeated load replaces their contents
        // rather than appending to them.
        videosUI.clear();
        mapVideoFiles.clear();

        if (videos != null && !videos.isEmpty()) {
            int size = videos.size();
            for (int i = 0; i < size; i++) {
                DBVideoModel videoModel = videos.get(i);
                if (videoModel != null) {
                    // Videos whose file is not found on disk are dropped, so positions in videosUI
                    // can differ from positions in videos.
                    File videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(videoModel, catalogId);
                    if (videoFile != null) {
                        // index is a position in the filtered list: if the second of three videos
                        // is missing and videoId names the third, index becomes 1. That video's
                        // mute flag sets the volume, 0 or 1, for the whole playlist. If no video
                        // matches, index and volume keep their previous values.
                        if (videoModel.id == videoId) {
                            index = videosUI.size();
                            volume = videoModel.getConfigModel().mute ? 0 : 1;
                        }
                        videosUI.add(videoModel);
                        mapVideoFiles.put(videoModel.id, videoFile);
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_video_new;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        this.flVideo = view.findViewById(R.id.layout_video);
        this.playerView = view.findViewById(R.id.player);
    }

    @Override
    public void configView() {
        super.configView();

        // A transparent-background instance clears the root view's background so that whatever
        // lies behind the fragment shows through.
        if (isBackgroundTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        if (product != null) {
            showOverlay(product);
        }
    }

    /**
     * A new player is built on each resume, because videoPause releases the previous one and sets
     * this field to null.
     */
    private void initializePlayer() {
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    /**
     * The listener is added in startVideosInCircle and removed in releasePlayer before the player
     * is released.
     */
    private Player.Listener videoCallback = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Starts playback once the player is ready; the null check covers a callback that
            // arrives after releasePlayer has cleared the field.
            if (playbackState == Player.STATE_READY && exoPlayer != null) {
                exoPlayer.play();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The error text is shown as a toast, posted to the UI thread.
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseActivity.toast("Video play error [" + error.getMessage() + "]");
                }
            });
        }
    };

    // Queues the videos starting at the selected one, wraps around, and loops the whole playlist.
    private void startVideosInCircle() {
        if (videosUI.isEmpty()) {
            return;
        }

        int size = videosUI.size();

        if (index < 0 || index >= size) {
            index = 0;
        }

        // With four videos and index 2, the first call adds positions 2 and 3 and the second adds
        // 0 and 1, giving the queue 2, 3, 0, 1. With index 0 the second call adds nothing, because
        // start is not less than end.
        ArrayList<File> videoFiles = new ArrayList<>(size);
        addVideoFiles(videoFiles, index, size);
        addVideoFiles(videoFiles, 0, index);

        if (!videoFiles.isEmpty()) {
            // The player exists only after videoResume has run initializePlayer; without it
            // nothing is queued.
            if (exoPlayer != null) {
                playerView.hideController();
                exoPlayer.setVolume(volume);
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.addListener(videoCallback);
                for (File file : videoFiles) {
                    exoPlayer.addMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
                }
                // REPEAT_MODE_ALL returns to the first queued item after the last one, which
                // together with the rotated order produces the circular playback.
                exoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
                exoPlayer.prepare();
            }

            index++;
        }
    }

    /**
     * Appends the files for positions from start (inclusive) to end (exclusive) of videosUI. It
     * skips positions past the end of the list, null entries and videos without a mapped file; an
     * empty range or a negative start adds nothing.
     */
    private void addVideoFiles(ArrayList<File> videoFiles, int start, int end) {
        if (videosUI != null && !videosUI.isEmpty()) {
            if (videoFiles != null && start >= 0 && start < end) {
                while (start < end) {
                    if (start < videosUI.size()) {
                        DBVideoModel videoModel = videosUI.get(start);
                        if (videoModel != null) {
                            File videoFile = mapVideoFiles.get(videoModel.id);
                            if (videoFile != null) {
                                videoFiles.add(videoFile);
                            }
                        }
                    }
                    start++;
                }
            }
        }
    }

    /**
     * The field is cleared whether or not a player existed, so the next videoResume always starts
     * from a null player.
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
     * Detaches the current player view, including the one inflated from the layout in findView,
     * and empties the container so that videoResume can insert a fresh view. Both callers check
     * flVideo before calling this.
     */
    private void removePlayerView() {
        if (playerView != null) {
            ViewParent parent = playerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(playerView);
            }
        }
        playerView = null;
        flVideo.removeAllViews();
    }

    private void videoResume() {
        if (flVideo != null && !isResume) {
            this.isResume = true;

            removePlayerView();

            initializePlayer();

            // The new view fills the black-backed container and is bound to the new player before
            // any playlist is queued.
            playerView = new CustomExoPlayerView(mContext);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flVideo.addView(playerView, layoutParams1);

            flVideo.setBackgroundColor(Color.BLACK);
            playerView.setPlayer(exoPlayer);

            startVideosInCircle();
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
     * Pauses a running player, printing any exception that is thrown, then removes the view before
     * releasing the player.
     */
    private void videoPause() {
        if (flVideo != null && isResume) {
            isResume = false;

            try {
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            removePlayerView();
            releasePlayer();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        videoPause();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // A positive productId marks this as a product page for the floating button; otherwise the
        // superclass decides.
        if (productId > 0) {
            return FloatingButtonPageType.PRODUCT;
        }
        return super.getFloatingButtonPageType();
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // When a productId is set, the page is tagged as that product in video mode.
        if (productId > 0) {
            return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.VIDEO.mode);
        }
        return super.getTagItemWrapper();
    }

    /**
     * The filtered playlist and the file for each video id, both rebuilt by loadFromStorage.
     */
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();

    /**
     * The start position in videosUI and the playback volume (0 muted, 1 full), set by
     * loadFromStorage and read by startVideosInCircle.
     */
    private int index = 0;
    private float volume = 1f;
}
