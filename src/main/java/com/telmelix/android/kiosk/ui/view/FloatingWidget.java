/*
 * Makes a frame draggable inside its parent. Touches go to a GestureDetector. A press records the
 * parent's bounds and the offset between the view and the finger, and each scroll moves the view
 * to the finger plus that offset, clamped to the bounds. A single tap goes to an optional callback
 * instead. The first press or fitToScreen call also captures the start position once, which
 * resetPos restores later. The view must already have a ViewGroup parent, since the bounds are
 * read from it.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FloatingWidget extends FrameLayout implements GestureDetector.OnGestureListener {

    /**
     * Sentinel meaning the start position has not been captured; initPosX and initPosY hold it
     * until initParentData first runs.
     */
    private static final int NOT_SET = -1;
    private float initPosX = NOT_SET;
    private float initPosY = NOT_SET;

    /**
     * Offset from the raw touch point to the view's x and y, set on press and rebased after every
     * move.
     */
    private float dX;
    private float dY;

    /**
     * Allowed area in parent coordinates: the parent's size shrunk by RelativeLayout margins, or
     * the full parent when margins are ignored or absent.
     */
    private float parentLeft;
    private float parentTop;
    private float parentRight;
    private float parentBottom;

    private boolean disableFloating;
    private boolean ignoreMargin;

    private Callback callback;
    private GestureDetector gd;

    public FloatingWidget(Context context) {
        this(context, null);
    }

    public FloatingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    // init resources
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        gd = new GestureDetector(context, this);
        disableFloating = false;
        ignoreMargin = false;
    }

    public void setDisableFloating(boolean disableFloating) {
        this.disableFloating = disableFloating;
    }

    public void setIgnoreMargin(boolean ignoreMargin) {
        this.ignoreMargin = ignoreMargin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, which calls back onDown, onScroll and onSingleTapUp
        // below.
        return gd.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        initParentData();
        init(e.getRawX(), e.getRawY());
        // Returning true claims the gesture; otherwise the detector would not receive the
        // following move and up events.
        return true;
    }

    // calc left, right, top, bottom
    private void initParentData() {
        ViewGroup viewGroup = (ViewGroup) getParent();

        RelativeLayout.LayoutParams marginParams = null;

        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            marginParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }

        // Margins count only for RelativeLayout params; any other params give the full area from 0
        // to the parent's width and height.
        parentLeft = marginParams == null || ignoreMargin ? 0 : marginParams.leftMargin;
        parentTop = marginParams == null || ignoreMargin ? 0 : marginParams.topMargin;
        parentRight = viewGroup.getWidth() - (marginParams == null || ignoreMargin ? 0 : marginParams.rightMargin);
        parentBottom = viewGroup.getHeight() - (marginParams == null || ignoreMargin ? 0 : marginParams.bottomMargin);
        // Captured only once, so later drags do not shift the point resetPos returns to.
        if (initPosX == NOT_SET) {
            initPosX = getX();
        }

        if (initPosY == NOT_SET) {
            initPosY = getY();
        }
    }

    // first click set view delta (mouse & view x and y)
    private void init(float xRaw, float yRaw) {
        dX = getX() - xRaw;
        dY = getY() - yRaw;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (callback != null) {
            callback.onSingleTap();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (disableFloating) {
            // Returning false leaves the view in place, while taps still reach the callback.
            return false;
        }
        scroll(e2.getRawX(), e2.getRawY());
        return true;
    }

    // now set to x & y
    private void scroll(float x, float y) {
        float newX = dX + x;
        float newY = dY + y;

        // Example: bounds 0 to 1000, width 200, dX -50 and the finger at raw x 900 give newX 850;
        // 850 + 200 exceeds 1000, so newX becomes 800.
        if (newX < parentLeft) {
            newX = parentLeft;
        } else if ((newX + getWidth()) > parentRight) {
            newX = parentRight - getWidth();
        }

        if (newY < parentTop) {
            newY = parentTop;
        } else if ((newY + getHeight()) > parentBottom) {
            newY = parentBottom - getHeight();
        }

        // Rebasing on the clamped spot makes the view follow at once when the finger turns back;
        // in the example dX becomes 800 - 900 = -100.
        dX = newX - x;
        dY = newY - y;

        // A zero-length animation sets the position immediately.
        animate().x(newX).y(newY)
                .setDuration(0)
                .start();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void fitToScreen() {
        initParentData();
        float x = getX();
        float y = getY();

        float width = getWidth();
        float height = getHeight();

        // -1 marks an axis that is already in bounds; only changed axes are animated.
        float newX = -1;
        float newY = -1;
        if (x < (parentLeft)) {
            newX = parentLeft;
        } else if ((x + width) > (parentRight)) {
            newX = parentRight - width;
        }

        if (y < (parentTop)) {
            newY = parentTop;
        } else if ((y + height) > (parentBottom)) {
            newY = parentBottom - height;
        }

        if (newX != -1 || newY != -1) {
            ViewPropertyAnimator animator = animate();
            if (newX != -1) {
                animator = animator.x(newX);
            }

            if (newY != -1) {
                animator = animator.y(newY);
            }

            animator.setDuration(0).start();
        }
    }

    public void resetPos() {
        // Does nothing until a press or fitToScreen has recorded the start position.
        if (initPosX != NOT_SET && initPosY != NOT_SET) {
            animate().x(initPosX).y(initPosY)
                    .setDuration(0)
                    .start();
        }
    }

    public interface Callback {
        void onSingleTap();
    }
}
