/*
 * Stand-in for com.ravenfeld.easyvideoplayer.internal.PlayerView from the EasyVideoPlayer library,
 * which Maven Central does not serve. It is the surface and controller view inside an
 * EasyVideoPlayer, built on media3's PlayerView, and is what EasyVideoCallback hands to the app.
 */
package com.ravenfeld.easyvideoplayer.internal;

import android.content.Context;

public class PlayerView extends androidx.media3.ui.PlayerView {

    public PlayerView(Context context) {
        super(context);
    }
}
