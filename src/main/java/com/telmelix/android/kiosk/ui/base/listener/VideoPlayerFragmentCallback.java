/*
 * Gives access to a Media3 ExoPlayer, with calls to initialize and release it.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import androidx.media3.exoplayer.ExoPlayer;

public interface VideoPlayerFragmentCallback {
    ExoPlayer getVideoPlayer();

    void initializePlayer();

    void releasePlayer();
}
