/*
 * Draws a map image with its points and pins, optional debug track lines, and a floor-direction
 * route that is animated by a PathNavigationView. When a route is set, drawMapData splits each
 * route segment into evenly spaced navigation points and pushes them into a shared queue. A worker
 * thread started from onDrawForChild polls that queue one point per tick, and each drained queue
 * counts as one pass. Once the passes reach repeatCount and the user has been idle long enough,
 * the worker posts ChangePageListener.changePage on the UI thread. The flag clearFootPrintsData
 * passes control back from the worker (or reset) to the next draw, which rebuilds the queue. Call
 * setMapConfigs and setMapFloorDirection before setAnimStarted(true), because the worker starts on
 * the first draw after that.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.PinUtils;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationCallback;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationFootPrint;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationMovingDot;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationMovingLine;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationPoint;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationType;
import com.telmelix.android.kiosk.ui.view.navigation.PathNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MapPointView is a view created to display a map image and points.
 */
public class MapPointView extends MapAllPointView implements PathNavigationCallback {

    public static final float FOOT_DISTANCE_MULTIPLIER = 5f;
    /**
     * Base wait before a page change; navigation_pause adds whole seconds on top of it.
     */
    public static final long SLEEP_TIME_PAGE_CHANGE = 1000;
    /**
     * Poll interval in milliseconds while waiting for the user to stop interacting.
     */
    public static final int SLEEP_TIME = 700;
    /**
     * A repeatCount of this value makes updateDraw loop the animation without stopping.
     */
    public static final int INFINITY = -1;

    /**
     * Kept in a field rather than a local so the Target stays strongly reachable while the
     * asynchronous load runs, since Picasso references targets weakly.
     */
    private Target targetCustomFoots;
    private ChangePageListener changePageListener;

    /**
     * Read from settings in init; when set, each track's id is drawn at the midpoint of its
     * segment.
     */
    protected boolean debugShowTrackId;
    private UIFloorDirection mapFloorDirection;
    private Callback callback;

    /**
     * These four defaults are restored by reset() and replaced by setMapConfigs.
     */
    private int colorTrack = Color.BLUE;
    private int colorFootStep = Color.RED;
    private boolean showTrack = true;
    private boolean showSteps = true;
    /**
     * Extra seconds the worker waits after the last pass before changing page.
     */
    private int navigation_pause;

    /**
     * Number of times the worker found the queue empty, each counting as a finished pass; compared
     * with repeatCount.
     */
    private int animCount = 0;
    private int repeatCount;
    /**
     * Only gates thread start in onDrawForChild; reset() clears it, so a new worker needs
     * setAnimStarted(true) again.
     */
    private boolean animStarted = false;
    /**
     * Loop flag for the worker; updateDraw clears it once the pass limit is reached.
     */
    private boolean isThreadRunning;
    /**
     * Set when the queue runs dry or on reset; the next drawMapData with a floor direction
     * consumes it to rebuild all navigation points.
     */
    private boolean clearFootPrintsData;
    private int footstepSize;
    private Bitmap bmpFoot;
    private boolean isCustomFootStep;
    /**
     * Last time onUserInteraction ran; the page change waits until 3500 ms after it.
     */
    private long userInteractedTime;
    /**
     * Non-null while a worker is alive, which makes startThread a no-op; the worker nulls it on
     * exit so a later draw can start another.
     */
    private Thread thread;

    /**
     * Reused for both the debug track lines and the route, and reset before each is built.
     */
    private Path path;

    /**
     * Subtracted from the navigation view's sleepTime; derived from navigation_speed in
     * setMapConfigs.
     */
    private int navigationSpeedModerator;
    private PathNavigationView pathNavigationView;
    /**
     * A concurrent queue because drawMapData fills it on the UI thread while the worker thread
     * polls it.
     */
    protected Queue<PathNavigationPoint> queuePathNavigationPoint;
    /**
     * Last accepted navigation point, used to drop overlapping points; null means the next point
     * is always accepted.
     */
    private PathNavigationPoint prevNavigationPoint;

    /**
     * Filled in drawMapData with each drawn track, keyed by its id.
     */
    private HashMap<Integer, DBMapTrackModel> mapTrackIds;
    private ArrayList<DBMapTrackModel> mapTracks;

    public MapPointView(Context context) {
        super(context);
    }

    public MapPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Pins are shown for the selected points only, and touch is disabled.
        mode = MapConfigs.InteractiveMode.SELECTED_PIN_AND_NO_TOUCH;
        debugShowTrackId = SettingHelper.getBoolean(context, "debug_map_track_id", false);

        path = new Path();

        mapTrackIds = new HashMap<>();

        queuePathNavigationPoint = new ConcurrentLinkedQueue<>();
        initPathNavigationView(MapConfigs.DEFAULT_NAVIGATION_TYPE);

        // A catalog footstep icon loads asynchronously, so bmpFoot stays null until it arrives,
        // and updateDraw makes no progress until then.
        DBAssetImage assetImageFootStep = DatabaseClient.getKioskFootStepIcon(context, SettingHelper.getKioskCatalogId(context));
        if (assetImageFootStep == null) {
            isCustomFootStep = false;
            bmpFoot = BitmapFactory.decodeResource(getResources(), R.drawable.foot_steps);
        } else {
            isCustomFootStep = true;
            targetCustomFoots = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bmpFoot = bitmap;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On a failed load, falls back to the bundled drawable so the animation can
                    // still run.
                    bmpFoot = BitmapFactory.decodeResource(getResources(), R.drawable.foot_steps);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            ImageUtils.getImageAsBitmap(context, assetImageFootStep.getImage(), VirtuboxImageSize.SMALL.size, targetCustomFoots);
        }


        // Unscaled size; getStepSize scales it, and setMapConfigs replaces both values.
        footstepSize = 24;
        navigation_pause = 0;
    }

    /**
     * Any type other than MOVING_LINE or MOVING_DOT gets the footprint view. Each call replaces
     * the view, so points added to the previous one are lost while the queue keeps its own.
     */
    private void initPathNavigationView(PathNavigationType navigationType) {
        pathNavigationView = null;
        switch (navigationType) {
            case MOVING_LINE:
                pathNavigationView = new PathNavigationMovingLine(this);
                break;
            case MOVING_DOT:
                pathNavigationView = new PathNavigationMovingDot(this);
                break;
            default:
                pathNavigationView = new PathNavigationFootPrint(this);
                break;
        }
    }

    @Override
    protected void onDrawForChild(Canvas canvas) {
        super.onDrawForChild(canvas);
        // Drawn after the parent content so the animation sits on top of the map and pins.
        pathNavigationView.draw(canvas);
        if (animStarted) {
            startThread();
        }
    }

    /**
     * Synchronized so that two draws in quick succession cannot both create a worker. An interrupt
     * from reset() ends the worker during any sleep and skips the page change.
     */
    synchronized private void startThread() {
        if (thread != null)
            return;
        isThreadRunning = true;
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (isThreadRunning) {
                        updateDraw();
                        // postInvalidate can be called off the UI thread, so each tick triggers a
                        // redraw that shows the point just consumed.
                        postInvalidate();
                        // Example: with sleepTime 100 and a moderator of 30, the tick is 70 ms. A
                        // moderator of -50 gives 150 ms. The floor of 20 ms keeps very high speeds
                        // from spinning.
                        long sleepTime = pathNavigationView.sleepTime - navigationSpeedModerator;
                        if (sleepTime < 20)
                            sleepTime = 20;
                        Thread.sleep(sleepTime);
                    }
                    // wait till user do not interact for some time
                    while (System.currentTimeMillis() < userInteractedTime + 3500) {
                        Thread.sleep(SLEEP_TIME);
                    }
                    // Example: navigation_pause 2 gives 1000 + 2000 = 3000 ms.
                    Thread.sleep(SLEEP_TIME_PAGE_CHANGE + (navigation_pause * 1000));

                    // Posted so that the listener runs on the UI thread rather than on the worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (changePageListener != null)
                                changePageListener.changePage();
                        }
                    });
                    thread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    thread = null;
                }
            }
        });
        thread.start();
    }

    /**
     * Each call advances the animation by at most one point, or ends one pass when the queue is
     * empty.
     */
    private void updateDraw() {
        if (bmpFoot == null)
            return;
        // Example with repeatCount 2: the first empty queue makes animCount 1 and requests a
        // rebuild, and the second makes it 2 and stops the loop. With the default repeatCount of
        // 0, the first empty queue stops it.
        if (queuePathNavigationPoint.isEmpty()) {
            animCount++;
            if (animCount >= repeatCount && repeatCount != INFINITY) {
                isThreadRunning = false;
                return;
            }
            clearFootPrintsData = true;
        } else {
            PathNavigationPoint pathNavigationPoint = queuePathNavigationPoint.poll();
            pathNavigationView.update(pathNavigationPoint);
        }
    }

    /**
     * convertIntoImagePoints rewrites the array in place, so the returned point already takes the
     * current rotation into account.
     */
    private PointF getPointF(float map_x, float map_y) {
        float[] newPoints = {map_x, map_y};
        convertIntoImagePoints(newPoints, (float) newRotationAngle);
        return new PointF(newPoints[0], newPoints[1]);
    }

    @Override
    protected void drawMapData(Canvas canvas) {

        // The image matrix's translation and scale give the on-screen bounds of the map. For
        // example, MSCALE_X 0.5 on a 2000-wide image spans 1000 px from MTRANS_X.
        float[] f = new float[9];
        getImageMatrix().getValues(f);
        final float left = f[Matrix.MTRANS_X];
        final float top = f[Matrix.MTRANS_Y];
        final float imageWidth = f[Matrix.MSCALE_X] * this.imageWidth;
        final float imageHeight = f[Matrix.MSCALE_Y] * this.imageHeight;
        RectF rect = new RectF(left, top, left + imageWidth, top + imageHeight);

        drawRect(canvas, rect, Color.RED, false);

        if (mapPoints != null && !mapPoints.isEmpty()) {
            for (int pos : mapPoints.keySet()) {
                DBMapPointModel temp = mapPoints.get(pos);
                drawCircle(canvas, left, top, ScaleFactorUtils.getSize(context, 0, 2f), rect, temp, Color.RED, false);

                boolean isSource = temp.id == sourcePointId;
                boolean isDest = containDestinationPointId(pos);
                // With a floor direction set, pins are skipped here and drawn by the route section
                // below instead.
                if (isSource || isDest) {
                    drawCircle(canvas, left, top, ScaleFactorUtils.getSize(context, 0, 6f), rect, temp, Color.RED, false);
                    if (mapFloorDirection == null) {
                        // The kiosk pin takes precedence; otherwise destinations get the active
                        // pin and the source gets the inactive one.
                        Bitmap pinBitmap = kioskPointId == pos ? bmpPinKiosk : (isDest ? bmpPinActive : bmpPinInactive);
                        PorterDuffColorFilter pinColor = kioskPointId == pos ? colorFilterKiosk : (isDest ? colorFilterDest : colorFilterSrc);
                        drawPin(canvas, pinBitmap, temp, rect.width(), rect.height(), left, top, pinColor, true);
                    }
                }

                if (debugShowPointId) {
                    drawText(canvas, "" + temp.id, getViewPointX(rect.width(), temp.map_x, left), getViewPointY(rect.height(), temp.map_y, top), Color.RED, false);
                }
            }
        }

        // Each track whose two endpoints both exist adds one moveTo/lineTo pair. drawPath shows
        // the result only when the parent's debug flag is set.
        if (mapTracks != null && !mapTracks.isEmpty() && mapPoints != null && !mapPoints.isEmpty()) {
            path.reset();

            for (DBMapTrackModel mapTrackModel : mapTracks) {
                mapTrackIds.put(mapTrackModel.id, mapTrackModel);
                DBMapPointModel temp_sp = mapPoints.get(mapTrackModel.start_map_point_id);
                DBMapPointModel temp_ep = mapPoints.get(mapTrackModel.end_map_point_id);
                boolean isPointIsAvailable = (temp_sp != null && temp_ep != null);
                if (isPointIsAvailable) {
                    addPoint(temp_sp.map_x, temp_sp.map_y, left, top, rect, true);
                    addPoint(temp_ep.map_x, temp_ep.map_y, left, top, rect, false);
                }

                if (debugShowTrackId && isPointIsAvailable) {
                    String text = "" + mapTrackModel.id;
                    int x = getMidX(temp_sp, temp_ep);
                    int y = getMidY(temp_sp, temp_ep);
                    drawText(canvas, text, getViewPointX(rect.width(), x, left), getViewPointY(rect.height(), y, top), Color.CYAN, false);
                }
            }
            drawPath(canvas, Color.GREEN, false);
        }

        if (mapFloorDirection != null) {
            path.reset();
            boolean updateFootPrint = false;
            // Points are rebuilt only on the draw that consumes the flag, so they are not
            // duplicated on every frame.
            if (clearFootPrintsData) {
                queuePathNavigationPoint.clear();
                pathNavigationView.clear();
                clearFootPrintsData = false;
                updateFootPrint = true;
                prevNavigationPoint = null;
            }

            // Example: points [A, B, C] give the pairs (A, B) at i 0 and (B, C) at i 1, which
            // equals size - 2. A gets the source pin, C gets the destination pin and B gets a
            // small dot. Pairs with an unknown point are skipped, and that includes their pins.
            int pointsSize = mapFloorDirection.points.size();
            for (int i = 0; i < pointsSize - 1; i++) {
                DBMapPointModel temp_sp = mapPoints.get(mapFloorDirection.points.get(i));
                DBMapPointModel temp_ep = mapPoints.get(mapFloorDirection.points.get(i + 1));

                if (temp_sp == null || temp_ep == null)
                    continue;
                if (i == 0) {
                    drawCircle(canvas, left, top, 8f, rect, temp_sp, colorSrc, false);
                    Bitmap pinBitmap = kioskPointId == temp_sp.id ? bmpPinKiosk : bmpPinInactive;
                    drawPin(canvas, pinBitmap, temp_sp, rect.width(), rect.height(), left, top, kioskPointId == temp_sp.id ? colorFilterKiosk : colorFilterSrc, true);
                }

                if (i == pointsSize - 2) {
                    drawCircle(canvas, left, top, 8f, rect, temp_ep, colorDest, false);
                    // The active pin is used when the end point is a destination or when id 0 is
                    // among the destinations.
                    Bitmap pinBitmap = !containDestinationPointId(temp_ep.id) && !containDestinationPointId(0) ? bmpPinInactive : bmpPinActive;
                    drawPin(canvas, pinBitmap, temp_ep, rect.width(), rect.height(), left, top, !containDestinationPointId(temp_ep.id) && !containDestinationPointId(0) ? colorFilterSrc : colorFilterDest, true);
                }

                addPoint(temp_sp.map_x, temp_sp.map_y, left, top, rect, true);
                addPoint(temp_ep.map_x, temp_ep.map_y, left, top, rect, false);
                if (i < pointsSize - 2) {
                    DBMapPointModel drawingPoint = temp_ep;
                    drawCircle(canvas, left, top, getStrokeWidth() / 2f, rect, drawingPoint, colorTrack, false, paintWithOutStroke, false);
                }

                if (updateFootPrint) {
                    // The flag on the first segment queues its start point once. The last segment
                    // passes true so its points skip the overlap filter.
                    addFootPrintPoints(i == 0, temp_sp, temp_ep, rect, left, top, i == pointsSize - 2);
                }
            }

            // The plain route line is drawn only when there is no navigation view and showTrack is
            // set.
            boolean drawTrack = pathNavigationView == null && showTrack;
            if (drawTrack) {
                drawPath(canvas, colorTrack, true);
            }
        }
    }

    @Override
    protected void drawViewOnPin(DBMapPointModel pin, PinXAlignment xAlignment, PinYAlignment yAlignment, float screenWidth, float screenHeight, float focusX, float focusY, RectF rect) {
        super.drawViewOnPin(pin, xAlignment, yAlignment, screenWidth, screenHeight, focusX, focusY, rect);

        if (getDrawable() != null && pin != null) {
            int id = pin.id;
            float mapW = rect.width();
            float mapH = rect.height();

            boolean isSource;
            boolean isDestination;

            // With a floor direction, source and destination are the path's first and last points.
            // Otherwise they are the kiosk point and any destination. Only a screen that set a
            // callback (themes 5 and 6 place pin titles with it) is told where they are.
            if (mapFloorDirection != null && !mapFloorDirection.points.isEmpty()) {
                isSource = mapFloorDirection.points.get(0) == id;
                isDestination = mapFloorDirection.points.get(mapFloorDirection.points.size() - 1) == id;
            } else {
                isSource = kioskPointId == id;
                isDestination = destinationPoints != null && containDestinationPointId(id);
            }
            // Coordinates go through getPointF so the callback receives rotation-adjusted image
            // points.
            if (isSource && callback != null) {
                PointF converted = getPointF(pin.map_x, pin.map_y);
                callback.updateStartPoint(id, converted.x, converted.y, xAlignment, mapW, yAlignment, mapH, true);
            }
            if (isDestination && callback != null) {
                PointF converted = getPointF(pin.map_x, pin.map_y);
                // With steps shown, the end pin is reported as required only once the queue has
                // drained; otherwise it is always required.
                callback.updateEndPoint(id, converted.x, converted.y, xAlignment, mapW, yAlignment, mapH, showSteps ? queuePathNavigationPoint.isEmpty() : true);
            }
        }
    }

    /**
     * Normalizes the angle into 0..360 and maps each 90-degree sector to a side. For example, 90
     * gives LEFT and -30 becomes 330, giving BOTTOM. Inputs of -360 or below stay negative, and
     * NaN fails every comparison, so both fall back to TOP.
     */
    private PinUtils.Direction computeDirection(float direction1) {
        float direction = (direction1 + 360) % 360;
        int value;
        if (direction >= 45 && direction < 135) {
            value = 1;
        } else if (direction >= 135 && direction < 225) {
            value = 2;
        } else if (direction >= 225 && direction < 315) {
            value = 3;
        } else if ((direction >= 315 && direction <= 360) || (direction >= 0 && direction < 45)) {
            value = 4;
        } else {
            value = 2;
        }
        switch (value) {
            case 1:
                return PinUtils.Direction.LEFT;
            case 2:
                return PinUtils.Direction.TOP;
            case 3:
                return PinUtils.Direction.RIGHT;
            case 4:
                return PinUtils.Direction.BOTTOM;
            default:
                return PinUtils.Direction.TOP;
        }
    }

    /**
     * Returns the opposite side; null, or any value not listed, gives TOP.
     */
    private PinUtils.Direction getReverseDirection(PinUtils.Direction direction) {
        PinUtils.Direction reverseDirection = PinUtils.Direction.TOP;
        if (direction != null) {
            switch (direction) {
                case LEFT:
                    reverseDirection = PinUtils.Direction.RIGHT;
                    break;
                case RIGHT:
                    reverseDirection = PinUtils.Direction.LEFT;
                    break;
                case TOP:
                    reverseDirection = PinUtils.Direction.BOTTOM;
                    break;
                case BOTTOM:
                    reverseDirection = PinUtils.Direction.TOP;
                    break;
            }
        }
        return reverseDirection;
    }

    /**
     * Splits one segment into equal steps no longer than the navigation view's spacing. The steps
     * are interpolated in view coordinates and queued through addFootPointData. Example: length
     * 100 with spacing 30 gives ceil(3.33) = 4 steps, so points are added at 25, 50 and 75. At 100
     * the fraction is 1, so the end point is added and the loop ends.
     */
    private void addFootPrintPoints(boolean submitEndPoint, DBMapPointModel spPoint, DBMapPointModel epPoint, RectF rect, float left, float top, boolean isLastPointOfPath) {
        float angle = getAngleInDegree(spPoint, epPoint);

        float startPointX1 = getViewPointX(rect.width(), spPoint.map_x, left);
        float startPointY1 = getViewPointY(rect.height(), spPoint.map_y, top);

        float endPointX1 = getViewPointX(rect.width(), epPoint.map_x, left);
        float endPointY1 = getViewPointY(rect.height(), epPoint.map_y, top);

        boolean allowLoop = true;
        int currentFoot = 1;
        int totalFoots;

        // Only the first segment queues its start point; later segments begin where the previous
        // one ended.
        if (submitEndPoint) {
            addFootPointData(rect, left, top, angle, startPointX1, startPointY1, false);
        }

        // spacing between consecutive navigation points
        float fakeFootDistance = pathNavigationView.getDistanceDiff(context);

        do {
            float distance = getDistance(spPoint, epPoint);
            // For a zero-length segment this is 0/0, so the fraction becomes NaN, fails the range
            // test, and only the end point is added.
            totalFoots = (int) Math.ceil(distance / fakeFootDistance);
            distance = currentFoot * (distance / totalFoots);
            currentFoot++;
            float fraction = distance / getDistance(spPoint, epPoint);

            float newPointX = 0f;
            float newPointY = 0f;

            if (fraction > 0 && fraction < 1) {
                newPointX = startPointX1 * (1 - fraction) + endPointX1 * (fraction);
                newPointY = startPointY1 * (1 - fraction) + endPointY1 * (fraction);
            } else {
                allowLoop = false;
                newPointX = endPointX1;
                newPointY = endPointY1;
            }

            addFootPointData(rect, left, top, angle, newPointX, newPointY, isLastPointOfPath);
        } while (allowLoop);

    }

    /**
     * Converts the view position back to image coordinates for storage. A point is dropped when a
     * step-sized square around it overlaps the square around the previous accepted point.
     */
    private void addFootPointData(RectF rect, float left, float top, float angle, float newPointX, float newPointY, boolean isLastPointOfPath) {
        float _x = getImagePointX(rect.width(), newPointX, left);
        float _y = getImagePointY(rect.height(), newPointY, top);

        boolean isSafePoint = true;
        if (prevNavigationPoint != null) {
            RectF rectF1 = new RectF();
            RectF rectF2 = new RectF();

            float size = pathNavigationView.getStepSize();
            float x = newPointX;
            float y = newPointY;
            float prevX = getViewPointX(rect.width(), prevNavigationPoint.x, left);
            float prevY = getViewPointY(rect.height(), prevNavigationPoint.y, top);
            rectF2.set(
                    prevX - size / 2,
                    prevY - size / 2,
                    prevX + size / 2,
                    prevY + size / 2
            );
            rectF1.set(
                    x - size / 2,
                    y - size / 2,
                    x + size / 2,
                    y + size / 2
            );

            // Example with step size 24 and the previous point at (100, 100): a point at (120,
            // 100) overlaps (88..112 against 108..132) and is dropped, while (130, 100) is kept.
            isSafePoint = !rectF1.intersect(rectF2);
        }

        // Points on the last segment are always kept so the animation reaches the destination.
        if (isSafePoint || isLastPointOfPath) {
            PathNavigationPoint pathNavigationPoint = new PathNavigationPoint(_x, _y, angle);
            queuePathNavigationPoint.add(pathNavigationPoint);
            pathNavigationView.addPoint(pathNavigationPoint);
            prevNavigationPoint = pathNavigationPoint;
        }
    }

    /**
     * atan2 in degrees plus 90, so a segment heading toward larger x gives 90, toward larger y
     * gives 180, and toward smaller y gives 0.
     */
    private float getAngleInDegree(DBMapPointModel spPoint, DBMapPointModel epPoint) {
        return (float) (Math.atan2(epPoint.map_y - spPoint.map_y, epPoint.map_x - spPoint.map_x) * 180 / Math.PI) + 90;
    }

    /**
     * Euclidean length in map units, which addFootPrintPoints compares against the navigation
     * view's spacing.
     */
    private float getDistance(DBMapPointModel spPoint, DBMapPointModel epPoint) {
        float diffX = epPoint.map_x - spPoint.map_x;
        float diffY = epPoint.map_y - spPoint.map_y;
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * Integer midpoint that truncates toward the smaller coordinate: 10 and 3 give 6 in either
     * order, because -7/2 truncates to -3.
     */
    private int getMidX(DBMapPointModel spPoint, DBMapPointModel epPoint) {
        int dX = spPoint.map_x - epPoint.map_x;
        if (dX > 0)
            return epPoint.map_x + (dX / 2);
        if (dX < 0)
            return spPoint.map_x - (dX / 2);
        return spPoint.map_x;
    }

    private int getMidY(DBMapPointModel spPoint, DBMapPointModel epPoint) {
        int dY = spPoint.map_y - epPoint.map_y;
        if (dY > 0)
            return epPoint.map_y + (dY / 2);
        if (dY < 0)
            return spPoint.map_y - (dY / 2);
        return spPoint.map_y;
    }

    /**
     * isSet starts a new subpath with moveTo, so separate tracks are not joined together;
     * otherwise lineTo extends the current one.
     */
    private void addPoint(float map_x, float map_y, float left, float top, RectF rect, boolean isSet) {
        float x = getViewPointX(rect.width(), map_x, left);
        float y = getViewPointY(rect.height(), map_y, top);

        if (isSet) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    private void drawPath(Canvas canvas, int color, boolean debugParam) {
        // Draws only when the parent's debug flag or debugParam is set, using the shared paint
        // whose color is overwritten here.
        if ((debug || debugParam) && !path.isEmpty()) {
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Restores the defaults and flags a rebuild so the next route draw starts from scratch.
     * Interrupting the worker makes it exit without changing page.
     */
    @Override
    public void reset() {
        super.reset();
        setColorTrack(Color.BLUE);
        setColorFootStep(Color.RED);
        showTrack = true;
        showSteps = true;
        animCount = 0;
        animStarted = false;
        clearFootPrintsData = true;

        queuePathNavigationPoint.clear();
        pathNavigationView.clear();

        if (thread != null)
            thread.interrupt();
    }

    public void setAnimStarted(boolean animStarted) {
        this.animStarted = animStarted;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }

    public void setShowSteps(boolean showSteps) {
        this.showSteps = showSteps;
    }

    /**
     * Parses the configured color, keeping the current one as the fallback.
     */
    private void setColorTrack(String colorTrack) {
        setColorTrack(StringUtils.getColor(colorTrack, this.colorTrack));
    }

    public void setColorTrack(int colorTrack) {
        this.colorTrack = colorTrack;
    }

    private void setColorFootStep(String colorFootStep) {
        setColorFootStep(StringUtils.getColor(colorFootStep, this.colorFootStep));
    }

    public void setColorFootStep(int colorFootStep) {
        this.colorFootStep = colorFootStep;
        // The SRC_ATOP filter tints the step bitmap with this color; navigation views read it
        // through getStepColorFilter.
        colorFilter = new PorterDuffColorFilter(this.colorFootStep, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setMapConfigs(MapConfigs mapConfigs) {
        // A null config is ignored entirely, so the current settings are kept.
        if (mapConfigs != null) {
            super.setMapConfigs(mapConfigs);
            setColorTrack(mapConfigs.color_track);
            setColorFootStep(mapConfigs.color_footstep);
            setShowTrack(mapConfigs.show_kiosk_track);
            setShowSteps(mapConfigs.show_kiosk_footstep);
            footstepSize = mapConfigs.footstep_size;
            navigation_pause = mapConfigs.navigation_pause;
            // Done before the speed calculation, because sleepTime comes from the newly created
            // view.
            initPathNavigationView(mapConfigs.navigation_mode);
            if (pathNavigationView != null) {
                float percentage = pathNavigationView.sleepTime / 100f;
                // Speed 50 gives a moderator of 0. With sleepTime 100, speed 80 gives round(1.0 *
                // 30) = 30, which shortens each tick, and speed 0 gives -50, which lengthens it.
                navigationSpeedModerator = Math.round(percentage * (mapConfigs.navigation_speed - 50));
            }
        }
    }

    /**
     * INFINITY repeats the animation without end; any other value is the number of passes before
     * the page change.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setMapTracks(ArrayList<DBMapTrackModel> mapTrackModels) {
        this.mapTracks = mapTrackModels;
    }

    public void setMapFloorDirection(UIFloorDirection floorDirection) {
        this.mapFloorDirection = floorDirection;
    }

    public void setChangePageListener(ChangePageListener changePageListener) {
        this.changePageListener = changePageListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Postpones the pending page change by resetting the 3500 ms idle window.
     */
    public void onUserInteraction() {
        userInteractedTime = System.currentTimeMillis();
    }

    /**
     * Called on the UI thread once the animation passes, the idle wait and the pause have all
     * completed.
     */
    public interface ChangePageListener {
        void changePage();
    }

    /**
     * These overrides serve PathNavigationCallback, letting the navigation views read the map's
     * sizes, paints, colors and coordinate conversions.
     */
    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public int getPathColor() {
        return colorTrack;
    }

    @Override
    public float getViewPointX(float screenWidth, float mapViewX, float focusX) {
        return super.getViewPointX(screenWidth, mapViewX, focusX);
    }

    @Override
    public float getViewPointY(float screenHeight, float mapViewY, float focusY) {
        return super.getViewPointY(screenHeight, mapViewY, focusY);
    }

    @Override
    public float getStepSize() {
        // Scales the configured footstep size through ScaleFactorUtils; addFootPointData also uses
        // it, through the navigation view, for its overlap squares.
        return ScaleFactorUtils.getSize(context, 0, footstepSize);
    }

    @Override
    public Bitmap getStepBitmap() {
        // May be null while a custom footstep icon is still loading.
        return bmpFoot;
    }

    @Override
    public float getCurrentZoom() {
        return super.getCurrentZoom();
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public Paint getPaintBitmap() {
        return paintBmp;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean isCustomStepImage() {
        return isCustomFootStep;
    }

    @Override
    public ColorFilter getStepColorFilter() {
        return colorFilter;
    }

    @Override
    public boolean isShowSteps() {
        return showSteps;
    }

    @Override
    public boolean isShowTrack() {
        return showTrack;
    }

    /**
     * Receives the rotation-adjusted positions of the route's start and end pins during pin
     * layout.
     */
    public interface Callback {
        void updateStartPoint(int id, float x, float y, PinXAlignment xAlignment, float width, PinYAlignment yAlignment, float height, boolean isPinRequired);

        void updateEndPoint(int id, float x, float y, PinXAlignment xAlignment, float width, PinYAlignment yAlignment, float height, boolean isPinRequired);
    }

}
