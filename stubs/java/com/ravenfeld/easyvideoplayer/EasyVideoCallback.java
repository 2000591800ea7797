/*
 * Stand-in for com.ravenfeld.easyvideoplayer.EasyVideoCallback from the EasyVideoPlayer library,
 * which Maven Central does not serve. Only the members the app overrides (ui/theme VideoFragments)
 * are here; both do nothing unless overridden.
 */
package com.ravenfeld.easyvideoplayer;

import com.ravenfeld.easyvideoplayer.internal.PlayerView;

public class EasyVideoCallback {

    /** Playback of the current source has started. */
    public void onStarted(PlayerView player) {
    }

    /** The current source has played to its end. */
    public void onCompletion(PlayerView player) {
    }
}
