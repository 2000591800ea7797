/*
 * Counts finger lifts on a view and calls its MultitapListener when the count reaches tapCount
 * within a window that starts at the first counted lift.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Notifies the listener once the view has been tapped tapCount times
 * within a three second window.
 */
public class MultitapDetector implements View.OnTouchListener {
    private long startMillis;
    private int count;
    private int tapCount;

    private final int totalMsInTapCount = 3_000;

    private MultitapListener listener;

    public MultitapDetector(int tapCount, MultitapListener listener) {
        count = 0;
        startMillis = 0;

        this.tapCount = tapCount;

        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:

                long time = System.currentTimeMillis();

                // The window runs from the first lift, not from the latest one. With tapCount 5
                // and lifts every 0.5 s, the fifth lift at 2.0 s fires the listener. A sixth lift
                // makes the count 6, so it does not fire again. A lift 3.5 s after the first
                // restarts the count at 1.
                if (startMillis == 0 || (time - startMillis) > totalMsInTapCount) {
                    startMillis = time;
                    count = 1;
                } else {
                    count++;
                }

                if (count == tapCount) {
                    if (listener != null) {
                        listener.onMultiTap();
                    }
                }
                break;
            default:
                return false;
        }

        return true;
    }
}
