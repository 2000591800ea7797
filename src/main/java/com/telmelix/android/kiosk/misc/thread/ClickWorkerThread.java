/*
 * Runs submitted Runnables one at a time on a private thread with its own Looper, either in
 * arrival order or newest first, and can cancel queued ones by their what value.
 */
package com.telmelix.android.kiosk.misc.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ClickWorkerThread {

    public enum ClickType {
        FIFO,
        LIFO
    }

    private ClickType clickType;
    private Thread thread;
    private Handler handler;

    public ClickWorkerThread(ClickType clickType) {
        this.clickType = clickType;

        //Running thread
        thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //Initialized Looper
                // The handler is created on the new thread, so it stays null until that thread has
                // started; run calls made before then are dropped.
                handler = new Handler(){};
                Looper.loop(); //Running message queue
            }
        };

        thread.start();
    }

    public void run(Runnable runnable, int what) {
        if (runnable == null || handler == null) {
            return;
        }

        Message message = Message.obtain(handler, runnable);
        message.what = what;

        switch (clickType) {
            case FIFO:
                handler.sendMessage(message);
                break;

            case LIFO:
                // With LIFO each new message is placed before everything still waiting, so the
                // latest submission runs next.
                handler.sendMessageAtFrontOfQueue(message);
                break;
        }
    }

    /**
     * This method is used for clearing actual BUTTON click logic which you added in thread
     */
    public void clear(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }
}
