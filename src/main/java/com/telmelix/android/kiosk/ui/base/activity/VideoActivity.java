/*
 * Plays one locally stored catalog video full screen with a media3 `ExoPlayer` and auto-starts it.
 * The intent supplies the catalog id, the video id and a `fromDebug` flag. The screen is valid
 * only when both records load and the local video file exists and is non-empty. `configView`
 * attaches the player, sets volume from the video's mute setting, loads the file without repeat
 * and prepares it. The `videoCallback` listener starts playback and hides the controller once
 * ready, and shows the controller at the end. Both the end of playback and errors reset the base
 * disconnect timer. The player is paused in `onPause` and released in `onDestroy`.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CustomExoPlayerView;

import java.io.File;

public class VideoActivity extends BaseDebugActivity {
    private static final String LOG_CLASS = VideoActivity.class.getSimpleName();
    private DBCatalogModel catalog;
    private DBVideoModel video;
    private int catalogId;
    private int videoId;
    private File videoFile;
    /**
     * Set to true by `VideoListActivity` when it opens this screen, and it decides whether the
     * base `destroyDebugActivity` runs at all.
     */
    private boolean fromDebug;

    private RelativeLayout rlVideo;
    private CustomExoPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_video);
        ViewUtils.hideActionBar(VideoActivity.this);
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId" ,0);
        videoId = getIntent().getIntExtra("videoId" ,0);
        fromDebug = getIntent().getBooleanExtra("fromDebug" ,false);
    }

    @Override
    protected void destroyDebugActivity() {
        // Launched any other way, the base teardown is skipped entirely.
        if (fromDebug) {
            super.destroyDebugActivity();
        }
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext ,catalogId);
        video = DatabaseClient.getVideo(mContext ,videoId);
        // If the video record is missing, `videoFile` stays null and `isValidActivity` returns
        // false.
        if (video != null) {
            videoFile = VideoHelper.getInstance(mContext).getVideoIfExist(video ,catalogId);
        }
    }

    @Override
    public boolean isValidActivity() {
        // A zero-length file fails the check just like a missing one, so an empty or truncated
        // download is never handed to the player.
        return  catalog != null
                && video != null
                && videoFile != null && videoFile.exists() && videoFile.length() > 0;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = video.title;
    }

    @Override
    public void findView() {
        rlVideo = findViewById(R.id.layout_video);
        playerView = findViewById(R.id.player);
    }

    @Override
    public void configView() {
        rlVideo.setBackgroundColor(Color.BLACK);

        // Reuses a player that is already attached to the view, so only the first `configView`
        // builds one.
        Player player = playerView.getPlayer();
        if (player == null) {
            player = new ExoPlayer.Builder(mContext).build();
        }

        playerView.setPlayer(player);
        // Ties the action bar to the playback controls: it is shown while they are visible and
        // hidden otherwise, matching the hide in `onCreate`.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    ViewUtils.showActionBar(VideoActivity.this);
                } else {
                    ViewUtils.hideActionBar(VideoActivity.this);
                }
            }
        });

        // A muted video plays at volume 0, and any other video plays at full volume 1.
        player.setVolume((video.getConfigModel().mute ? 0f : 1f));
        player.setPlayWhenReady(true);
        player.addListener(videoCallback);

        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(videoFile));
        player.setMediaItem(mediaItem);

        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.prepare();
    }

    /**
     * Kept in a field so `releasePlayer` can detach the same instance it added.
     */
    private Player.Listener videoCallback = new Player.Listener() {
        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            // Both error callbacks reset the timer, as reaching the end of playback does.
            resetDisconnectTimer();
        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
            resetDisconnectTimer();
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                    // `play()` is called explicitly here, on top of `setPlayWhenReady(true)`,
                    // whenever the player reaches the ready state.
                    Player player1 = playerView.getPlayer();
                    if (player1 != null) {
                        player1.play();
                        playerView.hideController();
                    }
                    break;
                case Player.STATE_ENDED:
                    resetDisconnectTimer();
                    // With repeat off, playback stops at the end, and the controls are left
                    // visible.
                    playerView.showController();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Failures while pausing are printed rather than thrown, so leaving the screen cannot
        // crash on them.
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
    protected int getOtherSystemUiVisibility() {
        // Hides the status and navigation bars and lays content out beneath them, with sticky
        // immersive mode.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Override
    public boolean isScreenActive() {
        // Reports active only while a player exists and is playing, so a paused or finished video
        // counts as inactive.
        return  (playerView != null)
                && (playerView.getPlayer() != null)
                && (playerView.getPlayer().isPlaying());
    }

    @Override
    protected void onScreenSaverClose() {
        super.onScreenSaverClose();
        // Closing the screen saver ends this screen instead of returning to the video.
        finish();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void updateUI() {

    }

    private void releasePlayer() {
        Player player = playerView.getPlayer();
        if (player != null) {
            // The player is released first, and then the view is detached from it, so the view no
            // longer refers to a released player.
            player.release();
            player.removeListener(videoCallback);
        }
        playerView.setPlayer(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
