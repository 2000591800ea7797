/*
 * Plays one locally stored video as a screen saver page, or shows the video title and a download
 * status while the file is not yet available. readArguments fills the video, loop flag and scale
 * type. init looks up the local file and checks its SHA-256; if the file is missing or does not
 * match, it registers with VideoHelper and requests it, and the result arrives later in onSuccess
 * or onFail. startVideo, gated by isStart, builds a fresh ExoPlayer and player view, and
 * videoCallback starts playback when the player is ready and asks the page callback to move on
 * when the video ends or fails. onPageUnSelected and onDestroy unregister from VideoHelper and
 * release the player.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ScreenSaverVideoScaleType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomExoPlayerView;

import java.io.File;

public class VideoScreenSaverFragment extends BaseScreenSaverFragment implements VideoHelper.VideoFileListener {

    /**
     * Bundle keys written by newInstance and read back by readArguments; both sides must use the
     * same strings.
     */
    private static final String VIDEO = "video";
    private static final String LOOP = "loop";
    private static final String SCALE_TYPE = "scale_type";

    /**
     * Taken from settings rather than from the arguments, and passed with the video to VideoHelper
     * to locate or fetch the file.
     */
    private int catalogId;
    private DBVideoModel video;
    private boolean loop;
    private ScreenSaverVideoScaleType scaleType;

    private CustomExoPlayerView playerView;
    private FrameLayout flVideo;
    private LinearLayout llVideoStatus;
    private ProgressBar pb;
    private TextView tvVideoStatus;

    /**
     * Null whenever no player is live: releasePlayer sets it to null and startVideo builds a new
     * one.
     */
    @Nullable
    private ExoPlayer exoPlayer;
    /**
     * Set only to a local file whose SHA-256 matched video.checksum_sha256, or to the file handed
     * to onSuccess; while it is null the status text is shown and startVideo schedules a page
     * change instead of playing.
     */
    private File videoFile;

    public VideoScreenSaverFragment() {

    }

    /**
     * The scale type travels as a string and readArguments maps it back to the enum.
     */
    public static VideoScreenSaverFragment newInstance(DBVideoModel video, boolean loop, String scaleType) {

        Bundle args = new Bundle();
        args.putParcelable(VIDEO, video);
        args.putBoolean(LOOP, loop);
        args.putString(SCALE_TYPE, scaleType);

        VideoScreenSaverFragment fragment = new VideoScreenSaverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        catalogId = SettingHelper.getKioskCatalogId(mContext);
        video = bundle.getParcelable(VIDEO);
        loop = bundle.getBoolean(LOOP, false);
        // A null or unrecognised scale string falls back to FIT.
        scaleType = ScreenSaverVideoScaleType.getByType(bundle.getString(SCALE_TYPE), ScreenSaverVideoScaleType.FIT);
    }

    @Override
    protected void init() {
        super.init();

        if (video != null) {
            videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);
            // A file that exists but fails the checksum is cleared and handled like a missing one,
            // so it is never handed to the player; the callback is registered before the request
            // is made.
            if (videoFile == null || !FileAlgorithmUtils.equalsSHA256(video.checksum_sha256, videoFile)) {
                videoFile = null;
                VideoHelper.getInstance(mContext).registerCallback(this);
                VideoHelper.getInstance(mContext).getVideoFile(video, catalogId);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_screen_saver;
    }

    @Override
    protected void findView(View view) {
        flVideo = view.findViewById(R.id.layout_video);
        playerView = view.findViewById(R.id.player);
        llVideoStatus = view.findViewById(R.id.layout_video_status);
        pb = view.findViewById(R.id.progress_bar);
        tvVideoStatus = view.findViewById(R.id.tv_video_status);
    }

    @Override
    protected void configView() {
        flVideo.setBackgroundColor(getVideoBackgroundColor());
        playerView.setVisibility(View.GONE);

        if (videoFile == null) {
            llVideoStatus.setVisibility(View.VISIBLE);
            flVideo.setVisibility(View.GONE);

            String status = "";
            // States other than the four listed leave status empty, so only the title is shown;
            // for example, ADDED_IN_QUEUE shows the title, a line break, then the queue message.
            switch (video.state) {
                case DOWNLOAD:
                case PLAY:
                case DOWNLOADING:
                    status = LocalizeStringUtils.getString(mContext, R.string.msg_downloading);
                    break;
                case ADDED_IN_QUEUE:
                    status = LocalizeStringUtils.getString(mContext, R.string.msg_downloading_queue);
                    break;
            }

            tvVideoStatus.setText(video.title + "\n" + status);
        } else {
            flVideo.setVisibility(View.VISIBLE);
            llVideoStatus.setVisibility(View.GONE);
        }

        // Called even when there is no file, because startVideo then schedules the next page after
        // the slide interval.
        startVideo();
    }

    private void initializePlayer() {
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // With no file yet, the lookup and layout run again, so a file that arrived while the page
        // was away is picked up.
        if (videoFile == null) {
            init();
            configView();
        } else {
            startVideo();
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();

        // Stops download results from reaching a page that is not shown; onSuccess and onFail also
        // check isPageSelected.
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
        releasePlayer();
    }

    private void startVideo() {

        // isStart is consumed here, so the calls from configView, onPageSelected and onSuccess
        // start at most one player each time the flag is set; onSuccess sets it to true again
        // before calling configView.
        if (!isStart) {
            return;
        }

        isStart = false;

        AnalyticsUtils.logEventScreenSaver(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER, AnalyticsConstants.TRIGGER.SYSTEM), "video_id", String.valueOf(video.id));

        flVideo.setBackgroundColor(getVideoBackgroundColor());
        // The old view and player are torn down before a new pair is made, so flVideo holds only
        // one player surface.
        removePlayerView();
        releasePlayer();
        initializePlayer();

        // A fresh player view is created and attached for every start
        playerView = new CustomExoPlayerView(mContext);
        FrameLayout.LayoutParams vectorParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        flVideo.addView(playerView, vectorParams);
        playerView.setPlayer(exoPlayer);


        // With nothing to play, the player is released and the page is advanced after the
        // configured slide interval.
        if (videoFile == null || exoPlayer == null || exoPlayer.isPlaying()) {
            releasePlayer();
            callback.changePage(SettingHelper.getKioskSlideIntervalDelay(mContext));
            return;
        }

        // Any timed page change is cancelled while the video plays; the listener advances the page
        // instead when playback ends or fails.
        callback.clearChangePageCallback();
        playerView.setTouchDisabled();

        // There is no default branch, so any other scale type leaves the view's resize mode
        // unchanged.
        switch (scaleType) {
            case FIT:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
            case FILL:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;
        }

        // Whenever the controller tries to appear it is hidden again, so only the video is shown.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                playerView.hideController();
            }
        });
        playerView.hideController();

        exoPlayer.setVolume(video.getConfigModel().mute ? 0.0f : 1.0f);
        // The listener is attached before prepare so that it receives the STATE_READY transition
        // that starts playback.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(videoCallback);
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile)));
        // REPEAT_MODE_ONE replays the same item, so STATE_ENDED is not reached and the page does
        // not advance by itself while looping.
        exoPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        exoPlayer.prepare();
    }

    /**
     * Detaches the current view from its parent and then clears all children of flVideo.
     */
    private void removePlayerView() {
        if (playerView != null) {
            ViewParent parentView = playerView.getParent();
            if (parentView instanceof ViewGroup) {
                ViewGroup _view = ((ViewGroup) parentView);
                _view.removeView(playerView);
            }
        }
        playerView = null;
        flVideo.removeAllViews();
    }

    private int getVideoBackgroundColor() {
        if (video == null) {
            return Color.WHITE;
        }
        // White is used when there is no video and is passed as the fallback colour.
        return ColorUtils.getColor(video.getConfigModel().color, 100, Color.WHITE);
    }

    /**
     * Starts the given player and makes the current player view visible; a null player does
     * nothing.
     */
    private void videoPlay(Player player) {
        if (player != null) {
            player.play();

            if (playerView != null)
                playerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is removed before release so the old player sends no further callbacks here;
     * the null check allows repeated calls.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(videoCallback);
            exoPlayer.release();
        }
        exoPlayer = null;
    }

    /**
     * A single shared instance, so removeListener in releasePlayer detaches exactly the listener
     * that startVideo added.
     */
    private Player.Listener videoCallback = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_READY:
                    videoPlay(exoPlayer);
                    break;
                case Player.STATE_BUFFERING:
                    break;
                // The player is released before the page changes, so a finished video does not
                // keep its resources.
                case Player.STATE_ENDED:
                    if (callback != null) {
                        releasePlayer();
                        callback.changePage();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (callback != null) {
                callback.changePage();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Resumes whichever player is attached to the current view, if any.
        if (playerView != null) {
            videoPlay(playerView.getPlayer());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses only a player that is playing; exceptions are printed and swallowed so the rest
        // of the pause lifecycle still completes.
        try {
            if (playerView != null) {
                Player player = playerView.getPlayer();
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable getModel() {
        return video;
    }

    /**
     * Queue and progress events are ignored; the status text is set only in configView.
     */
    @Override
    public void onAddedInQueue(DBVideoModel video) {

    }

    @Override
    public void onDownloading(DBVideoModel model) {

    }

    @Override
    public void onSuccess(DBVideoModel video, File videoFile) {
        // Accepted only while the page is shown, no file is set yet, and the ids match; the work
        // is posted to the UI thread because it touches views.
        if (isPageSelected && this.videoFile == null && videoFile != null && this.video != null && video != null && this.video.id == video.id) {
            ViewUtils.runOnUiThread(() -> {
                isStart = true;
                this.videoFile = videoFile;
                configView();
            });
        }
    }

    @Override
    protected boolean isValidFragment() {
        return video != null;
    }

    @Override
    public void onFail(DBVideoModel video, String message) {
        if (isPageSelected && videoFile == null && this.video != null && video != null && this.video.id == video.id) {
            ViewUtils.runOnUiThread(() -> {
                // When looping, a failed download opens the catalog instead of advancing to the
                // next page.
                if (loop) {
                    IntentUtils.launchCatalog(mContext);
                    return;
                }
                callback.changePage();
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so late download results no longer reach this
        // fragment.
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
        super.onDestroy();

        releasePlayer();
    }
}
