package com.telmelix.android.kiosk.pageflip.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A book whose pages turn under a finger. In a landscape view the book lies open with two pages
 * side by side (page 1 left, page 2 right, then 3 and 4 ...); in a portrait view one page is
 * shown at a time.
 * <p>
 * A finger put down on the right part and moved to the left lifts the right leaf by its outer
 * edge: the leaf folds along the line halfway between its edge and the finger, showing its back
 * (in two-page mode the next left page, in one-page mode the page seen through the paper) and the
 * next page under it. A finger put down on the left part and moved to the right brings the
 * previous leaf back. When the finger lifts, the leaf finishes turning if it went far enough,
 * otherwise it falls back. The hosting screen passes the finger through onFingerDown,
 * onFingerMove and onFingerUp.
 */
public class PageFlipView extends View {

    private static final long ANIM_DURATION = 350;
    /**
     * Share of the way a forward turn must have gone for the leaf to finish on release (and, for
     * a backward turn, 1 minus this).
     */
    private static final float COMPLETE_PROGRESS = 0.25f;

    private PageRender pageRender;

    /**
     * First shown unit: the spread (two-page) or page (one-page) index, from 0.
     */
    private int currentUnit;

    private boolean isTurning;
    private boolean isForward;
    /**
     * Where the turning leaf's outer edge is, in view x.
     */
    private float leafEdgeX;
    private float downX;
    private boolean hasDown;
    private ValueAnimator animator;

    private final RectF rect = new RectF();
    private final Paint shadowPaint = new Paint();
    private final Paint backPaint = new Paint();
    private final Paint spinePaint = new Paint();

    public PageFlipView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        backPaint.setColor(Color.argb(150, 255, 255, 255));
        spinePaint.setColor(Color.argb(40, 0, 0, 0));
        spinePaint.setStrokeWidth(2f);
    }

    /**
     * Takes the pages from callback and starts again at the first page.
     */
    public void setPageRender(PageRender.RenderCallback callback) {
        if (pageRender != null) {
            pageRender.release();
        }
        pageRender = callback == null ? null : new PageRender(callback);
        currentUnit = 0;
        isTurning = false;
        requestRender();
    }

    /**
     * Draws the book again.
     */
    public void requestRender() {
        postInvalidate();
    }

    /**
     * Stops any running turn and frees the decoded pages.
     */
    public void onPause() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        isTurning = false;
        hasDown = false;
        if (pageRender != null) {
            pageRender.release();
        }
    }

    //region pages

    private boolean isTwoPages() {
        return getWidth() > getHeight();
    }

    private int getUnitCount() {
        int pageCount = pageRender == null ? 0 : pageRender.getPageCount();
        return isTwoPages() ? (pageCount + 1) / 2 : pageCount;
    }

    /**
     * x of the spine: the middle in two-page mode, the left edge in one-page mode.
     */
    private float getSpineX() {
        return isTwoPages() ? getWidth() / 2f : 0f;
    }

    /**
     * Leaf edge x when the leaf lies fully turned on the left.
     */
    private float getTurnedEdgeX() {
        return 2f * getSpineX() - getWidth();
    }

    public int getCurrentUnit() {
        return currentUnit;
    }

    //endregion

    //region finger

    public void onFingerDown(float x, float y) {
        if (animator != null && animator.isRunning()) {
            hasDown = false;
            return;
        }
        hasDown = true;
        downX = x;
        isTurning = false;
    }

    public void onFingerMove(float x, float y) {
        if (!hasDown || pageRender == null || getWidth() <= 0) {
            return;
        }
        if (!isTurning) {
            // The side the finger went down on picks the direction; there is nothing to turn past
            // either end of the book.
            boolean forward = downX >= (isTwoPages() ? getSpineX() : getWidth() / 2f);
            if (forward && currentUnit + 1 >= getUnitCount()) {
                return;
            }
            if (!forward && currentUnit < 1) {
                return;
            }
            isForward = forward;
            isTurning = true;
        }
        leafEdgeX = toLeafEdge(x);
        invalidate();
    }

    public void onFingerUp(float x, float y) {
        if (!hasDown) {
            return;
        }
        hasDown = false;
        if (!isTurning) {
            return;
        }
        leafEdgeX = toLeafEdge(x);

        float progress = getProgress();
        boolean complete = isForward ? progress >= COMPLETE_PROGRESS : progress <= 1f - COMPLETE_PROGRESS;
        float target = (isForward == complete) ? getTurnedEdgeX() : getWidth();
        animateTo(target, complete);
    }

    /**
     * Finger x to leaf edge x. Going back in one-page mode the leaf comes from fully off the
     * left, so the finger's way across the view covers the leaf's whole way.
     */
    private float toLeafEdge(float x) {
        float edge = x;
        if (!isForward && !isTwoPages()) {
            edge = 2f * x - getWidth();
        }
        return Math.max(getTurnedEdgeX(), Math.min(getWidth(), edge));
    }

    /**
     * 0 when the leaf lies flat on the right, 1 when fully turned to the left.
     */
    private float getProgress() {
        float way = getWidth() - getTurnedEdgeX();
        return way <= 0 ? 0f : (getWidth() - leafEdgeX) / way;
    }

    private void animateTo(float target, final boolean complete) {
        animator = ValueAnimator.ofFloat(leafEdgeX, target);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leafEdgeX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && complete) {
                    currentUnit += isForward ? 1 : -1;
                }
                isTurning = false;
                animator = null;
                invalidate();
            }
        });
        animator.start();
    }

    //endregion

    //region drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Switching between one and two pages keeps the first shown page in view.
        boolean wasTwoPages = oldw > oldh;
        if (oldw > 0 && oldh > 0 && wasTwoPages != (w > h)) {
            currentUnit = wasTwoPages ? currentUnit * 2 : currentUnit / 2;
        }
        int count = getUnitCount();
        if (currentUnit >= count) {
            currentUnit = Math.max(0, count - 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageRender == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int count = getUnitCount();
        if (currentUnit >= count) {
            currentUnit = Math.max(0, count - 1);
        }

        if (isTwoPages()) {
            drawTwoPages(canvas);
        } else {
            drawOnePage(canvas);
        }
    }

    private void drawTwoPages(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float spine = getSpineX();

        if (!isTurning) {
            rect.set(0, 0, spine, height);
            pageRender.drawPage(canvas, 2 * currentUnit + 1, rect, false);
            rect.set(spine, 0, width, height);
            pageRender.drawPage(canvas, 2 * currentUnit + 2, rect, false);
            canvas.drawLine(spine, 0, spine, height, spinePaint);
            return;
        }

        // The leaf turns between spread a and spread a + 1.
        int a = isForward ? currentUnit : currentUnit - 1;
        float edge = leafEdgeX;
        float fold = (edge + width) / 2f;

        // Left page of spread a and, under the leaf, the right page of spread a + 1.
        rect.set(0, 0, spine, height);
        pageRender.drawPage(canvas, 2 * a + 1, rect, false);
        rect.set(spine, 0, width, height);
        canvas.save();
        canvas.clipRect(Math.max(spine, fold), 0, width, height);
        pageRender.drawPage(canvas, 2 * a + 4, rect, false);
        canvas.restore();
        drawFoldShadow(canvas, fold, width - fold, true);

        // Front of the leaf: the right page of spread a, up to the fold.
        if (fold > spine) {
            canvas.save();
            canvas.clipRect(spine, 0, fold, height);
            rect.set(spine, 0, width, height);
            pageRender.drawPage(canvas, 2 * a + 2, rect, false);
            canvas.restore();
        }

        // Back of the leaf: the left page of spread a + 1, its outer edge at the leaf edge.
        canvas.save();
        canvas.clipRect(Math.max(edge, 0), 0, fold, height);
        rect.set(edge, 0, edge + spine, height);
        pageRender.drawPage(canvas, 2 * a + 3, rect, false);
        canvas.restore();
        drawFoldShadow(canvas, fold, fold - Math.max(edge, 0), false);

        canvas.drawLine(spine, 0, spine, height, spinePaint);
    }

    private void drawOnePage(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();

        if (!isTurning) {
            rect.set(0, 0, width, height);
            pageRender.drawPage(canvas, currentUnit + 1, rect, false);
            return;
        }

        // The leaf is page a + 1 and page a + 2 lies under it.
        int a = isForward ? currentUnit : currentUnit - 1;
        float edge = leafEdgeX;
        float fold = (edge + width) / 2f;

        rect.set(0, 0, width, height);
        canvas.save();
        canvas.clipRect(Math.max(fold, 0), 0, width, height);
        pageRender.drawPage(canvas, a + 2, rect, false);
        canvas.restore();
        drawFoldShadow(canvas, fold, width - fold, true);

        // Front of the leaf, up to the fold.
        if (fold > 0) {
            canvas.save();
            canvas.clipRect(0, 0, fold, height);
            pageRender.drawPage(canvas, a + 1, rect, false);
            canvas.restore();
        }

        // Back of the leaf: the same page seen through the paper, its outer edge at the leaf edge.
        float backLeft = Math.max(edge, 0);
        if (fold > backLeft) {
            canvas.save();
            canvas.clipRect(backLeft, 0, fold, height);
            rect.set(edge, 0, edge + width, height);
            pageRender.drawPage(canvas, a + 1, rect, true);
            canvas.drawRect(backLeft, 0, fold, height, backPaint);
            canvas.restore();
            drawFoldShadow(canvas, fold, fold - backLeft, false);
        }
    }

    /**
     * A soft shadow along the fold, on the page under the leaf (toRight) or on the leaf's back.
     */
    private void drawFoldShadow(Canvas canvas, float fold, float room, boolean toRight) {
        float size = Math.min(room, getWidth() / 20f);
        if (size <= 1f) {
            return;
        }
        float end = toRight ? fold + size : fold - size;
        shadowPaint.setShader(new LinearGradient(fold, 0, end, 0, Color.argb(90, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(fold, end), 0, Math.max(fold, end), getHeight(), shadowPaint);
    }

    //endregion
}
