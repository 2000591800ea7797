/*
 * Runs submitted Runnables on a named background thread with its own Looper, either in FIFO order
 * with optional delays or newest first. Work submitted before the thread has created its handler
 * is held in a queue and posted once the handler exists. Later submissions pass through the same
 * queue and are posted at once. The synchronized methods keep submission, draining and clearing of
 * that queue from interleaving.
 */
package com.telmelix.android.kiosk.misc.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmelix.android.kiosk.api.client.APIThread;

import java.util.LinkedList;
import java.util.Queue;

public class NewWorkerThread {

    /**
     * One buffered submission: the Runnable, its delay in milliseconds and the what value used to
     * cancel it.
     */
    private static class QueueData {
        private Runnable block;
        private long delay;
        private int what;

        public QueueData(Runnable block, long delay, int what) {
            this.block = block;
            this.delay = delay;
            this.what = what;
        }

        @Override
        public String toString() {
            return "QueueData{" +
                    "block=" + block +
                    ", delay=" + delay +
                    ", what=" + what +
                    '}';
        }
    }

    private Thread thread;
    private Handler handler;
    private WORK_ORDER workOrder;
    private Queue<QueueData> queue;

    public static NewWorkerThread newInstance(APIThread.THREAD_TYPE threadType) {
        return new NewWorkerThread(threadType);
    }

    public static NewWorkerThread newInstance(String threadName, int threadPriority, WORK_ORDER workOrder) {
        return new NewWorkerThread(threadName, threadPriority, workOrder);
    }

    public NewWorkerThread(APIThread.THREAD_TYPE threadType) {
        // Name, priority and ordering are all taken from the thread type.
        this(threadType.threadName, threadType.threadPriority, threadType.work_order);
    }

    public NewWorkerThread(String threadName, int threadPriority, WORK_ORDER workOrder) {
        this.queue = new LinkedList<>();
        this.workOrder = workOrder;

        //Running this thread
        this.thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //Initialized Looper

                handler = new Handler(Looper.myLooper()) {
                };

                // Drains anything submitted while the handler was still null, before the loop
                // starts handling messages.
                runQueue();

                Looper.loop(); //Running message queue
            }
        };

        this.thread.setName(threadName);
        // Thread.setPriority only accepts Java priorities from 1 to 10 and throws
        // IllegalArgumentException otherwise.
        this.thread.setPriority(threadPriority);
        this.thread.start();
    }

    private synchronized void runQueue() {
        while (!queue.isEmpty()) {
            QueueData queueData = queue.poll();
            if (queueData == null) {
                continue;
            }

            long delay = queueData.delay;
            Message message = Message.obtain(handler, queueData.block);
            message.what = queueData.what;

            switch (workOrder) {
                case FIFO:
                    if (queueData.delay > 0) {
                        handler.sendMessageDelayed(message, delay);
                    } else {
                        handler.sendMessage(message);
                    }
                    break;

                case LIFO:
                    // LIFO ignores the delay and puts the message before all waiting ones; in
                    // FIFO, by contrast, run(block, 500, 3) posts block about 500 ms later with
                    // what 3.
                    handler.sendMessageAtFrontOfQueue(message);
                    break;
            }
        }
    }

    public synchronized void run(Runnable block, int what) {
        run(block, 0L, what);
    }

    public synchronized void run(Runnable block, long delay, int what) {
        if (block == null) {
            return;
        }

        queue.add(new QueueData(block, delay, what));

        if (handler == null) {
            return;
        }

        runQueue();
    }

    public synchronized void clear(int what) {
        // The buffer is emptied for every what value, while only messages already posted with this
        // what are removed from the handler.
        queue.clear();

        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public enum WORK_ORDER {
        FIFO,
        LIFO
    }
}
