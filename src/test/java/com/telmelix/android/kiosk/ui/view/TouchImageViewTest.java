package com.telmelix.android.kiosk.ui.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private long time = SystemClock.uptimeMillis();

    /** A 200x100 bitmap fitted (FIT_CENTER) into a 400x400 view: scale 2, shown at y 100..300. */
    private TouchImageView mapView(boolean handleRotation, int angle) {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // as the map fragments set it on MapAllPointView / MapPointView
        view.setRotationAngle(handleRotation, angle);
        return view;
    }

    /** The bitmap pixel drawn at a view point: the drawing is turned by the angle about the centre. */
    private static PointF shownAt(TouchImageView view, float x, float y) {
        float[] pt = {x, y};
        Matrix turnBack = new Matrix();
        turnBack.setRotate(-view.getRotationAngle(), view.getWidth() / 2f, view.getHeight() / 2f);
        turnBack.mapPoints(pt);
        return view.transformCoordTouchToBitmap(pt[0], pt[1], false);
    }

    private void touch(TouchImageView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
        time += 60;
    }

    private void doubleTap(TouchImageView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private void drag(TouchImageView view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        time += 400;
    }

    private static void assertPoint(float x, float y, PointF actual) {
        assertEquals("x", x, actual.x, 0.5f);
        assertEquals("y", y, actual.y, 0.5f);
    }

    @Test
    public void aTouchMapsToTheBitmapPixelUnderItThroughFitAndZoom() {
        TouchImageView view = mapView(false, 0);
        assertPoint(100, 50, view.transformCoordTouchToBitmap(200, 200, false));
        assertPoint(0, 0, view.transformCoordTouchToBitmap(0, 100, false));
        // off the image (the band above it), clipped to the bitmap when asked
        assertPoint(-25, -40, view.transformCoordTouchToBitmap(-50, 20, false));
        assertPoint(0, 0, view.transformCoordTouchToBitmap(-50, 20, true));

        // a double tap zooms in about the tapped pixel, which stays under the finger
        doubleTap(view, 100, 200);
        assertTrue(view.isZoomed());
        assertEquals(2.5f, view.getCurrentZoom(), 0.01f);
        assertPoint(50, 50, view.transformCoordTouchToBitmap(100, 200, false));
        assertPoint(60, 50, view.transformCoordTouchToBitmap(150, 200, false));

        // a drag while zoomed moves the image with the finger
        drag(view, 100, 200, 50, 200);
        assertPoint(50, 50, view.transformCoordTouchToBitmap(50, 200, false));

        // a second double tap goes back to the fit
        doubleTap(view, 200, 200);
        assertFalse(view.isZoomed());
        assertPoint(100, 50, view.transformCoordTouchToBitmap(200, 200, false));
    }

    @Test
    public void onARotatedDrawingZoomAndMovesFollowTheFinger() {
        TouchImageView view = mapView(true, 90);
        PointF tapped = shownAt(view, 200, 150);
        doubleTap(view, 200, 150);
        assertTrue(view.isZoomed());
        assertPoint(tapped.x, tapped.y, shownAt(view, 200, 150));

        // the finger goes up on the screen; on a drawing turned by 90 that is along the image's x
        PointF grabbed = shownAt(view, 200, 250);
        drag(view, 200, 250, 200, 150);
        assertPoint(grabbed.x, grabbed.y, shownAt(view, 200, 150));
    }
}
