/*
 * Stand-in for com.ravenfeld.easyvideoplayer.EasyVideoPlayer from the EasyVideoPlayer library,
 * which Maven Central does not serve. Only the members the app calls (ui/theme VideoFragments) are
 * here: a view that plays one source at a time through a media3 ExoPlayer and reports start and
 * completion to an EasyVideoCallback.
 */
package com.ravenfeld.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ravenfeld.easyvideoplayer.internal.PlayerView;

public class EasyVideoPlayer extends FrameLayout {

    private final PlayerView playerView;
    private ExoPlayer player;
    private EasyVideoCallback callback;
    private boolean autoPlay;
    // Per source: whether it has become ready once, and whether onStarted has been reported.
    private boolean prepared;
    private boolean started;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY && !prepared) {
                prepared = true;
                if (autoPlay && player != null) player.play();
            } else if (playbackState == Player.STATE_ENDED && callback != null) {
                callback.onCompletion(playerView);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying && !started) {
                started = true;
                if (callback != null) callback.onStarted(playerView);
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** The colour shown around the video and before its first frame. */
    public void setThemeColor(int color) {
        setBackgroundColor(color);
        playerView.setShutterBackgroundColor(color);
    }

    /** Hides the playback controls and keeps them from being shown. */
    public void disableControls() {
        playerView.setUseController(false);
    }

    /** Lets the playback controls be shown again, showing them now when show is true. */
    public void enableControls(boolean show) {
        playerView.setUseController(true);
        if (show) {
            playerView.showController();
        } else {
            playerView.hideController();
        }
    }

    /** Loads the source in place of the current one; it starts by itself only with auto play. */
    public void setSource(Uri source) {
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.addListener(listener);
            playerView.setPlayer(player);
        }
        prepared = false;
        started = false;
        player.setPlayWhenReady(false);
        player.setMediaItem(MediaItem.fromUri(source));
        player.prepare();
    }

    /** Whether a source starts playing as soon as it is ready. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && prepared && player != null && !started) player.play();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Plays the current source on from where it stands. */
    public void start() {
        if (player != null) player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    /** Frees the player; the view plays nothing more until a new source is set. */
    public void release() {
        if (player == null) return;
        playerView.setPlayer(null);
        player.removeListener(listener);
        player.release();
        player = null;
    }
}
