package com.telmelix.android.kiosk.misc.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Two looper threads. The command thread runs newest-first and keeps only the latest message per
 * what. The task thread runs in arrival order.
 */
public class WorkerThread {

    private Handler m_commandHandlerThread = null;
    private Handler m_taskHandlerThread = null;
    private Thread m_commandThread = null;
    private Thread m_taskThread = null;
    private Semaphore mQueueLock = new Semaphore(1);
    private boolean mTheadsCreated = false;

    public boolean isReady() {
        return m_commandHandlerThread != null && m_taskHandlerThread != null;
    }

    public WorkerThread() {
        try {
            // Taking the only permit here makes the later acquire block until both threads have
            // created their handlers and released a permit each.
            mQueueLock.acquire();
        } catch (InterruptedException e1) {
            // If interrupted here, the permit is not taken, so the wait below returns without
            // waiting for both threads.
            e1.printStackTrace();
        }
        m_commandThread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();

                    // Messages are posted at the front. If A, B and C with the same what wait in
                    // that order, C is dispatched, then A and B are removed, so only C runs. This
                    // also drops other runnables that share the same what.
                    m_commandHandlerThread = new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            //In case of commands we only need to execute most recent one.
                            removeMessages(msg.what);
                            super.dispatchMessage(msg);
                        }
                    };
                    mQueueLock.release();

                    Looper.loop();
                } catch (Throwable t) {
                    // A throwable from any posted runnable ends this looper, and it is only
                    // logged.
                    Log.e("", "halted due to an error", t);
                }
            }
        };
        m_commandThread.start();

        m_taskThread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    m_taskHandlerThread = new Handler() {
                    };
                    mTheadsCreated = true;
                    mQueueLock.release();

                    Looper.loop();
                } catch (Throwable t) {
                    Log.e("", "halted due to an error", t);
                }
            }
        };
        m_taskThread.start();

        try {
            // This waits for both the command and the task thread's handlers.
            mQueueLock.acquire(2);
            mQueueLock.release(2);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    public void postLifo(Runnable r, int param) {
        if (r == null) return;
        Message m = Message.obtain(m_commandHandlerThread, r);
        m.what = param;
        m_commandHandlerThread.sendMessageAtFrontOfQueue(m);
    }

    public void postFifo(Runnable r, int param) {
        if (r == null) return;
        Message m = Message.obtain(m_taskHandlerThread, r);
        m.what = param;
        // A delay of 0 keeps arrival order.
        m_taskHandlerThread.sendMessageDelayed(m, 0);
    }

    public void clear(int param) {
        // Both handlers must already exist here. See isReady.
        m_taskHandlerThread.removeMessages(param);
        m_commandHandlerThread.removeMessages(param);
    }
}
