/*
 * Runs a callback on the main thread after a delay, either once or repeatedly. start stores the
 * callback, loop flag and delay, then reset cancels any pending post and schedules the shared
 * runnable again. The runnable re-posts itself while the loop flag is set. After onDestroy drops
 * the handler and runnable, start, reset and stop do nothing.
 */
package com.telmelix.android.kiosk.misc.helper;

import android.os.Handler;
import android.os.Looper;

public class MsgHandler {

    private Handler handler;
    private Runnable runnable, callback;
    private volatile boolean loop;
    private volatile long delay;

    public MsgHandler() {
        init();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }

                // The loop flag is read after each run, so setLoop(false) ends repetition after
                // the next callback; with loop true and a delay of 1000 the callback runs about
                // once a second.
                if (loop) {
                    handler.postDelayed(this, delay);
                }
            }
        };
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Keeps whatever loop value is current, from setLoop or an earlier start.
     */
    public void start(Runnable callback, long delay) {
        start(callback, loop, delay);
    }

    public void start(Runnable callback, boolean looperMode, long delay) {
        this.callback = callback;
        this.loop = looperMode;
        this.delay = delay;
        reset();
    }

    public void reset() {
        stop();
        if (runnable != null && handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    public void stop() {
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void onDestroy() {
        setLoop(false);
        stop();
        runnable = null;
        handler = null;
    }
}
