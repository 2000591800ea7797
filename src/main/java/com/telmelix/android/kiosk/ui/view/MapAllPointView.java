/*
 * Draws map points as pins over a zoomable, rotatable map image and maps touches back to the pin
 * under them. onDraw rotates the canvas, lets the parent draw the image, then drawMapData walks
 * mapPoints and calls drawPin for each point. drawPin places a bitmap by the chosen alignment and
 * records a box per point id in mapPointRects, which getPinPointId later reads for hit tests, so
 * hits only work after a draw pass. imageWidth and imageHeight must hold the source image size
 * first, because while either is below 1 every point maps to 0.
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
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on TouchImageView for the image matrix, zoom, rotationAngle, resetZoom and
 * transformCoordTouchToBitmap.
 */
public class MapAllPointView extends TouchImageView {
  protected static final int STROKE_WIDTH = 5;
  /**
   * debug draws outlines, centre marks and point circles. debugShowPointId adds id labels, but
   * those go through drawText, which draws nothing unless debug is also on.
   */
  protected boolean debug, debugShowPointId;
  /**
   * paint is one shared stroke paint whose colour every draw helper overwrites. drawPin swaps the
   * color filter on paintBmp and puts it back afterwards.
   */
  protected Paint paint, paintBmp, paintWithOutStroke;
  /**
   * Base pin edge before ScaleFactorUtils scaling and zoom; defaults to 40 and is replaced by
   * setMapConfigs.
   */
  private int pinSize;

  public enum PinXAlignment {
    LEFT("left"), RIGHT("right"), CENTER("center");

    String name;

    PinXAlignment(String name) {
      this.name = name;
    }

    /**
     * Matches the name exactly and case-sensitively, so "Left", null, empty or unknown names all
     * give CENTER.
     */
    static PinXAlignment getByName(String name) {
      PinXAlignment defaultV = CENTER;
      if (TextUtils.isEmpty(name) == false) {
        PinXAlignment[] values = PinXAlignment.values();
        if (values != null && values.length > 0) {
          for (PinXAlignment value : values) {
            if (value.name.equals(name))
              return value;
          }
        }
      }

      return defaultV;
    }
  }

  public enum PinYAlignment {
    TOP("top"), BOTTOM("bottom"), CENTER("center");

    String name;

    PinYAlignment(String name) {
      this.name = name;
    }

    /**
     * Same matching as the horizontal lookup, except that an empty or unknown name gives BOTTOM.
     */
    static PinYAlignment getByName(String name) {
      PinYAlignment defaultV = BOTTOM;
      if (TextUtils.isEmpty(name) == false) {
        PinYAlignment[] values = PinYAlignment.values();
        if (values != null && values.length > 0) {
          for (PinYAlignment value : values) {
            if (value.name.equals(name))
              return value;
          }
        }
      }

      return defaultV;
    }
  }

  protected PinXAlignment pinXAlignment;
  protected PinYAlignment pinYAlignment;

  /**
   * SRC_ATOP filters recolour only the opaque pixels of the default pin; each colour setter
   * rebuilds its filter.
   */
  protected PorterDuffColorFilter colorFilter, colorFilterKiosk, colorFilterSrc, colorFilterDest;
  /**
   * These ints are kept beside the filters so string colours that fail to parse fall back to the
   * current value.
   */
  protected int colorKiosk = Color.BLUE, colorSrc = Color.GREEN, colorDest = Color.RED;

  /**
   * Scratch matrices reused on every draw and hit test instead of being allocated per pin.
   */
  protected Matrix matrix, matrixInverse;
  protected float[] mValues;
  /**
   * Box per point id from the last drawPin call: a dst-sized square centred on the rotated pin, in
   * canvas coordinates. Boxes seeded by setMapPoints start empty and so contain no touch.
   */
  protected HashMap<Integer, RectF> mapPointRects;
  protected PointF canvasCenterPoint;
  protected Context context;
  protected Bitmap bmpPin, bmpPinKiosk, bmpPinActive, bmpPinInactive;
  protected Target targetPinKiosk, targetPinActive, targetPinInactive;
  protected int kioskPointId;
  /**
   * Used as a set: each key equals its value.
   */
  protected Map<Integer, Integer> destinationPoints;
  private boolean enableCustomImage;
  protected MapConfigs.InteractiveMode mode = MapConfigs.InteractiveMode.DEFAULT;
  protected int sourcePointId;
  protected int imageWidth;
  protected int imageHeight;
  /**
   * Point coordinates are in source image pixels, keyed by point id.
   */
  protected HashMap<Integer, DBMapPointModel> mapPoints;
  /**
   * Recomputed in every onDraw; drawPin counter-rotates pins by it and getPinPointId reuses the
   * last value.
   */
  protected double newRotationAngle;
  protected double baseRotationAngle;

  public MapAllPointView(Context context) {
    super(context);
    init(context);
  }

  public MapAllPointView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MapAllPointView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * bmpPin must be decoded before any initPin call, because initPin and the failure callbacks hand
   * out bmpPin as the fallback.
   */
  protected void init(Context context) {
    this.context = context;
    this.kioskPointId = SettingHelper.getKioskMapPointId(context);
    this.debug = SettingHelper.isDebugMap(context);
    this.debugShowPointId = SettingHelper.getBoolean(context, "debug_map_show_point_id", false);
    this.destinationPoints = new HashMap<>();
    setHandleRotation(true);


    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(getStrokeWidth());
    paint.setStyle(Paint.Style.STROKE);

    paintBmp = new Paint(Paint.FILTER_BITMAP_FLAG);

    paintWithOutStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    bmpPin = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pin);


    // Each target writes its pin field, and a failed load falls back to the bundled pin.
    targetPinActive = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bmpPinActive = bitmap;
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        bmpPinActive = bmpPin;
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    };
    // Active, inactive and kiosk pin icons are looked up for the kiosk's catalog id from settings.
    initPin(context, VirtuboxImageSize.SMALL.size, DatabaseClient.getKioskMapActivePinIcon(context, SettingHelper.getKioskCatalogId(context)), targetPinActive);


    targetPinInactive = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bmpPinInactive = bitmap;
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        bmpPinInactive = bmpPin;
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    };
    initPin(context, VirtuboxImageSize.SMALL.size, DatabaseClient.getKioskMapInactivePinIcon(context, SettingHelper.getKioskCatalogId(context)), targetPinInactive);


    targetPinKiosk = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bmpPinKiosk = bitmap;
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        bmpPinKiosk = bmpPin;
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    };
    initPin(context, VirtuboxImageSize.SMALL.size, DatabaseClient.getKioskMapPinIcon(context, SettingHelper.getKioskCatalogId(context)), targetPinKiosk);

    // These defaults match what getByName returns for missing names.
    pinXAlignment = PinXAlignment.CENTER;
    pinYAlignment = PinYAlignment.BOTTOM;

    colorFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    colorFilterKiosk = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
    colorFilterSrc = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
    colorFilterDest = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

    mValues = new float[9];
    mapPointRects = new HashMap<>();
    canvasCenterPoint = new PointF();
    matrix = new Matrix();
    matrixInverse = new Matrix();

    this.mode = MapConfigs.InteractiveMode.DEFAULT;
    this.pinSize = 40;
  }

  protected float getStrokeWidth() {
    return ScaleFactorUtils.getSize(context, 0, STROKE_WIDTH);
  }

  /**
   * With no asset configured the target gets bmpPin straight away, so the field is set before init
   * returns.
   */
  private void initPin(Context context, String requiredSize, DBAssetImage assetImage, Target target) {
    if (assetImage == null) {
      if (target != null) {
        target.onBitmapLoaded(bmpPin, Picasso.LoadedFrom.MEMORY);
      }
    } else {
      ImageUtils.getImageAsBitmap(context, assetImage.getImage(), requiredSize, target);
    }
  }

  /**
   * Final so the order is fixed: image, pins and child drawing all sit inside the same rotated
   * canvas state, and debug markers come after restore in unrotated coordinates.
   */
  @Override
  protected final void onDraw(Canvas canvas) {
    // Integer division is used here, so on odd sizes the centre rounds down; for example a width
    // of 801 gives 400.
    canvasCenterPoint.set(canvas.getWidth() / 2, canvas.getHeight() / 2);
    canvas.save();

    newRotationAngle = rotationAngle;
    if (enableCustomImage) {
      // With a custom image the base angle is taken off, so rotationAngle 90 and base 90 draw
      // unrotated.
      newRotationAngle = rotationAngle - baseRotationAngle;
    }
    canvas.rotate((float) newRotationAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);

    super.onDraw(canvas);

    drawMapData(canvas);
    onDrawForChild(canvas);

    canvas.restore();

    // Marks the four image corners and the centre by mapping image-pixel pairs through the rotated
    // image matrix into view space.
    if (debug && getDrawable() != null) {
      int imgWidth = imageWidth, imgHeight = imageHeight;

      float[] srcPoints = new float[10];
      srcPoints[0] = 0;
      srcPoints[1] = 0;
      srcPoints[2] = imgWidth;
      srcPoints[3] = 0;
      srcPoints[4] = imgWidth;
      srcPoints[5] = imgHeight;
      srcPoints[6] = 0;
      srcPoints[7] = imgHeight;
      srcPoints[8] = imgWidth / 2;
      srcPoints[9] = imgHeight / 2;

      convertIntoImagePoints(srcPoints, (float) newRotationAngle);

      paint.setColor(Color.RED);

      for (int i = 0; i < srcPoints.length; i = i + 2) {
        float xx = srcPoints[i];
        float yy = srcPoints[i + 1];

        canvas.drawCircle(xx, yy, 20 * getCurrentZoom(), paint);
      }
    }
  }

  /**
   * Works on x,y pairs in place: copies the current image matrix, pre-rotates it about the bitmap
   * point found under the canvas centre, then maps the pairs. It overwrites mValues and
   * matrixInverse.
   */
  protected void convertIntoImagePoints(float[] srcPoints, float rotationAngle) {
    getImageMatrix().getValues(mValues);
    matrixInverse.reset();
    matrixInverse.setValues(mValues);

    PointF ptCenter = transformCoordTouchToBitmap(canvasCenterPoint.x, canvasCenterPoint.y, true);
    matrixInverse.preRotate(rotationAngle, ptCenter.x, ptCenter.y);

    matrixInverse.mapPoints(srcPoints);
  }

  /**
   * Builds the on-screen image rectangle from the translation and scale entries only. For example,
   * imageWidth 1000, scaleX 0.5 and transX 20 give left 20 and right 520.
   */
  protected void drawMapData(Canvas canvas) {
    getImageMatrix().getValues(mValues);
    float imgX = mValues[Matrix.MTRANS_X];
    float imgY = mValues[Matrix.MTRANS_Y];
    float scaleX = mValues[Matrix.MSCALE_X];
    float scaleY = mValues[Matrix.MSCALE_Y];

    float picWidth = imageWidth * scaleX, picHeight = imageHeight * scaleY;

    RectF rect = new RectF(imgX, imgY, imgX + picWidth, imgY + picHeight);

    // Outline only; drawRect returns at once unless debug is on.
    drawRect(canvas, rect, Color.RED, false);

    if (mapPoints != null && !mapPoints.isEmpty()) {
      for (int ptId : mapPoints.keySet()) {
        DBMapPointModel point = mapPoints.get(ptId);

        drawCircle(canvas, imgX, imgY, 2, rect, point, Color.RED, false);

        // Kiosk wins over destination, so a point that is both gets the kiosk pin and kiosk
        // filter.
        Bitmap pinImage = (kioskPointId == ptId) ? bmpPinKiosk : (containDestinationPointId(ptId) ? bmpPinActive : bmpPinInactive);

        // Non-kiosk, non-destination pins are hidden unless the mode enables all pins. drawPin
        // still updates their boxes, so ALL_TOUCH hit tests can find them.
        drawPin(canvas, pinImage, point, rect.width(), rect.height(), imgX, imgY,
            (kioskPointId == ptId) ? colorFilterKiosk : (containDestinationPointId(ptId) ? colorFilterDest : colorFilterSrc),
            mode.enableAllPin || (kioskPointId == point.id) || containDestinationPointId(point.id));

        if (debugShowPointId)
          drawText(canvas, point.id + "", getViewPointX(rect.width(), point.map_x, imgX), getViewPointY(rect.height(), point.map_y, imgY), Color.RED, false);
      }
    }
  }

  /**
   * Skips null points and ids below 1. Only the bundled bmpPin is tinted, and the previous filter
   * is put back at the end.
   */
  protected void drawPin(Canvas canvas, Bitmap bmp, DBMapPointModel point, float width, float height, float imgX, float imgY, PorterDuffColorFilter customColorFilter, boolean enable) {
    if (point == null || point.id < 1)
      return;

    boolean customPin = bmpPin == bmp;
    ColorFilter customFilter = paintBmp.getColorFilter();
    if (customPin) {
      paintBmp.setColorFilter(customColorFilter);
    }

    // The bitmap is squeezed into a square of the scaled pinSize times zoom, whatever its own
    // aspect ratio.
    float defaultPinSize = ScaleFactorUtils.getSize(context, 0, pinSize);
    defaultPinSize = defaultPinSize * getCurrentZoom();

    // A null bitmap takes the target size, so the scale below stays finite even though nothing
    // gets drawn.
    int iconWidth = bmp == null ? (int) defaultPinSize : bmp.getWidth();
    int iconHeight = bmp == null ? (int) defaultPinSize : bmp.getHeight();

    float px = getViewPointX(width, point.map_x, imgX);
    float py = getViewPointY(height, point.map_y, imgY);

    float pivotX = 0, pivotY = 0;
    float dstWidth = defaultPinSize, dstHeight = defaultPinSize;


    // Turns the point into the pin's top-left corner and sets the pivot to the anchor inside the
    // pin. For CENTER with dst 40 and point x 100: px 80, pivotX 20.
    switch (pinXAlignment) {
      case LEFT: {
        pivotX = 0;
        break;
      }

      case RIGHT: {
        pivotX = dstWidth;
        px = px - dstWidth;
        break;
      }

      case CENTER: {
        pivotX = dstWidth / 2;
        px = px - pivotX;
        break;
      }

      default: {
        pivotX = 0;
        px = 0;
        break;
      }
    }

    // BOTTOM puts the pin tip on the point: with dst 40 and point y 300, py becomes 260 and pivotY
    // 40.
    switch (pinYAlignment) {
      case TOP: {
        pivotY = 0;
        break;
      }

      case BOTTOM: {
        pivotY = dstHeight;
        py = py - dstHeight;
        break;
      }

      case CENTER: {
        pivotY = dstHeight / 2;
        py = py - pivotY;
        break;
      }

      default: {
        pivotY = 0;
        py = 0;
        break;
      }
    }

    // When not zoomed the pin is kept within 0 and the image's right and bottom edges. For
    // example, imgX 20, width 500 and px 510 give px 480.
    if (!isZoomed()) {
      if (px < 0)
        px = 0;
      else if ((px + dstWidth) > (imgX + width))
        px = imgX + width - dstWidth;

      if (py < 0)
        py = 0;
      else if ((py + dstHeight) > (imgY + height))
        py = imgY + height - dstHeight;
    }

    // Boxes are created on demand for ids that setMapPoints did not seed.
    RectF rectF = mapPointRects.get(point.id);
    if (rectF == null) {
      rectF = new RectF();
      mapPointRects.put(point.id, rectF);
    }

    //dst bitmap rect points
    rectF.set(px, py, px + dstWidth, py + dstHeight);

    // With pre-operations the scale applies first, then the rotation by minus the canvas angle
    // about the anchor keeps the pin upright on screen, then the translation.
    matrix.reset();
    matrix.setTranslate(px, py);
    matrix.preRotate(-(float) newRotationAngle, pivotX, pivotY);
    matrix.preScale(dstWidth / iconWidth, dstHeight / iconHeight);

    // A hidden pin still gets its box computed below.
    if (enable) {
      if (bmp != null) {
        canvas.drawBitmap(bmp, matrix, paintBmp);
      }
    }

    // Debug outline of the unrotated destination box.
    if (debug) {
      canvas.drawRect(rectF, paint);
      canvas.drawCircle(rectF.left, rectF.top, 4 * getCurrentZoom(), paint);
    }

    // Maps the full bitmap bounds through the pin matrix to find where the rotated pin lands. The
    // stored box is a dst-sized square around that centre, so its size does not change with
    // rotation.
    rectF.setEmpty();
    rectF.set(0, 0, iconWidth, iconHeight);

    matrix.mapRect(rectF);

    float x = 0, y = 0;
    if (rectF.left < rectF.right)
      x = rectF.left + rectF.width() / 2;
    else
      x = rectF.left - rectF.width() / 2;

    if (rectF.top < rectF.bottom)
      y = rectF.top + rectF.height() / 2;
    else
      y = rectF.top - rectF.height() / 2;

    rectF.setEmpty();

    // For example, centre (100,280) and dst 40 give the box (80,260)-(120,300).
    rectF.set(x - dstWidth / 2, y - dstHeight / 2, x + dstWidth / 2, y + dstHeight / 2);

    if (debug) {
      paint.setColor(Color.YELLOW);
      canvas.drawRect(rectF, paint);
      canvas.drawCircle(rectF.left, rectF.top, 4 * getCurrentZoom(), paint);


      paint.setColor(Color.GREEN);
      canvas.drawCircle(x, y, 4 * getCurrentZoom(), paint);
    }

    // Puts back the earlier filter so later bitmaps drawn with paintBmp are not tinted.
    if (customPin) {
      paintBmp.setColorFilter(customFilter);
    }

    // The hook gets the final stored box, which is in canvas coordinates.
    drawViewOnPin(point, pinXAlignment, pinYAlignment, width, height, imgX, imgY, rectF);
  }

  /**
   * Draws only in debug mode or with keepView, using the stroke paint.
   */
  protected void drawText(Canvas canvas, String label, float x, float y, int color, boolean keepView) {
    if (!debug && !keepView) {
      return;
    }

    paint.setColor(color);
    canvas.drawText(label, x, y, paint);
  }

  protected void drawRect(Canvas canvas, RectF rectF, int color, boolean keepView) {
    if (!debug && !keepView) {
      return;
    }

    paint.setColor(color);
    canvas.drawRect(rectF, paint);
  }

  /**
   * Highlights whichever end matches draggedPtId; the start is checked first, and if neither
   * matches nothing is drawn.
   */
  protected void drawPoint(int draggedPtId, Canvas canvas, float imgX, float imgY, RectF rect, DBMapPointModel start, DBMapPointModel end, int color) {
    if (draggedPtId == start.id)
      drawCircle(canvas, imgX, imgY, 8, rect, start, color, true);
    else if (draggedPtId == end.id)
      drawCircle(canvas, imgX, imgY, 8, rect, end, color, true);
  }

  protected void drawCircle(Canvas canvas, float imgX, float imgY, float radius, RectF rect, DBMapPointModel point, int color, boolean keepView) {
    drawCircle(canvas, imgX, imgY, radius, rect, point, color, keepView, paint, true);
  }

  /**
   * The radius goes through ViewUtils.getPxToDp and is multiplied by zoom when scale is set. The
   * colour is written into the given paint.
   */
  protected void drawCircle(Canvas canvas, float imgX, float imgY, float radius, RectF rect, DBMapPointModel point, int color, boolean keepView, Paint paint, boolean scale) {
    if (!debug && !keepView) {
      return;
    }

    paint.setColor(color);
    canvas.drawCircle(getViewPointX(rect.width(), point.map_x, imgX), getViewPointY(rect.height(), point.map_y, imgY), ViewUtils.getPxToDp(context, radius) * (scale ? getCurrentZoom() : 1.0f), paint);
  }

  /**
   * Converts image pixels to view space. For example, imageWidth 1000, on-screen width 500, imgX
   * 20 and px 400 give 220.
   */
  protected float getViewPointX(float width, float px, float imgX) {
    return (imageWidth < 1) ? 0 : (width < 1) ? 0 : imgX + px * width / imageWidth;
  }

  protected float getViewPointY(float height, float py, float imgY) {
    return (imageHeight < 1) ? 0 : (height < 1) ? 0 : imgY + py * height / imageHeight;
  }

  /**
   * Inverse of getViewPointX: (220 - 20) * 1000 / 500 = 400.
   */
  protected float getImagePointX(float width, float px, float imgX) {
    return (imageWidth < 1) ? 0 : (width < 1) ? 0 : (px - imgX) * imageWidth / width;
  }

  protected float getImagePointY(float height, float py, float imgY) {
    return (imageHeight < 1) ? 0 : (height < 1) ? 0 : (py - imgY) * imageHeight / height;
  }

  /**
   * Leaves the kiosk colour, mode and alignment as they are.
   */
  public void reset() {
    setCustomImage(false);
    resetZoom();
    setColorSrc(Color.GREEN);
    setColorDest(Color.RED);
  }

  public int getColorKiosk() {
    return colorKiosk;
  }

  public void setColorKiosk(int colorKiosk) {
    this.colorKiosk = colorKiosk;
    this.colorFilterKiosk = new PorterDuffColorFilter(this.colorKiosk, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * Falls back to the current kiosk colour when the string does not parse.
   */
  private void setColorKiosk(String color) {
    setColorKiosk(StringUtils.getColor(color, colorKiosk));
  }

  public int getColorSrc() {
    return colorSrc;
  }

  public void setColorSrc(int colorSrc) {
    this.colorSrc = colorSrc;
    this.colorFilterSrc = new PorterDuffColorFilter(this.colorSrc, PorterDuff.Mode.SRC_ATOP);
  }

  private void setColorSrc(String color) {
    setColorSrc(StringUtils.getColor(color, colorSrc));
  }

  public int getColorDest() {
    return colorDest;
  }

  public void setColorDest(int colorDest) {
    this.colorDest = colorDest;
    this.colorFilterDest = new PorterDuffColorFilter(this.colorDest, PorterDuff.Mode.SRC_ATOP);
  }

  private void setColorDest(String color) {
    setColorDest(StringUtils.getColor(color, colorDest));
  }

  /**
   * Only applied while setCustomImage(true) is in effect.
   */
  public void setBaseRotationAngle(double baseRotationAngle) {
    this.baseRotationAngle = baseRotationAngle;
  }

  /**
   * A null config changes nothing; pinSize is copied without any check.
   */
  public void setMapConfigs(MapConfigs mapConfigs) {
    if (mapConfigs == null)
      return;

    this.mode = mapConfigs.interactiveMode;

    setColorKiosk(mapConfigs.color_kiosk);
    setColorSrc(mapConfigs.color_source);
    setColorDest(mapConfigs.color_destination);

    this.pinXAlignment = PinXAlignment.getByName(mapConfigs.pin_alignment_horizontal);
    this.pinYAlignment = PinYAlignment.getByName(mapConfigs.pin_alignment_vertical);

    this.pinSize = mapConfigs.pin_size;
  }

  public void setMode(MapConfigs.InteractiveMode mode) {
    this.mode = mode;
  }

  public void setSourcePointId(int sourcePointId) {
    this.sourcePointId = sourcePointId;
  }

  /**
   * Replaces the whole destination set with this one id.
   */
  public void setDestinationPointId(int destinationPointId) {
    this.destinationPoints.clear();

    if (!containDestinationPointId(destinationPointId))
      this.destinationPoints.put(destinationPointId, destinationPointId);
  }

  /**
   * Replaces the set, and duplicate ids collapse to one entry.
   */
  public void setDestinationPoints(List<Integer> destinationPoints) {
    this.destinationPoints.clear();

    if (destinationPoints != null && !destinationPoints.isEmpty()) {
      for (Integer point : destinationPoints) {
        if (!containDestinationPointId(point))
          this.destinationPoints.put(point, point);
      }
    }
  }

  protected boolean containDestinationPointId(int id) {
    return destinationPoints.containsKey(id);
  }

  public void setImageWidth(int imageWidth) {
    this.imageWidth = imageWidth;
  }

  public void setImageHeight(int imageHeight) {
    this.imageHeight = imageHeight;
  }

  /**
   * Stores the given map itself and seeds empty boxes, so no touch matches until the next draw.
   */
  public void setMapPoints(HashMap<Integer, DBMapPointModel> mapPoints) {
    this.mapPoints = mapPoints;

    mapPointRects.clear();

    if (mapPoints != null && !mapPoints.isEmpty()) {
      for (Integer id : mapPoints.keySet()) {
        mapPointRects.put(id, new RectF());
      }
    }
  }

  /**
   * Rewrites point coordinates in place on the shared models, but only for a custom image with an
   * angle of 1 degree or more; smaller or negative angles leave the points unchanged.
   */
  public static void updateMapPoints(HashMap<Integer, DBMapPointModel> mapPoints, boolean enableCustomImage, double newRotationAngle, int imgWidth, int imgHeight) {
    if (enableCustomImage && !(newRotationAngle < 1) && mapPoints != null && !mapPoints.isEmpty()) {
      //convert degree to radian
      newRotationAngle = Math.toRadians(newRotationAngle);

      for (int ptId : mapPoints.keySet()) {
        DBMapPointModel point = mapPoints.get(ptId);

        if (point == null)
          continue;

        Point pt = convertPoint(imgWidth, imgHeight, point.map_x, point.map_y, newRotationAngle, false);
        point.map_x = pt.x;
        point.map_y = pt.y;
      }
    }
  }

  /**
   * Rotates about the image origin (the reverse form uses the transposed rotation), truncates to
   * int, and wraps a negative coordinate by adding the image size. For example, x -50 with
   * imgWidth 800 becomes 750.
   */
  private static Point convertPoint(int imgWidth, int imgHeight, int ptX, int ptY, double newRotationAngle, boolean reverseConvert) {
    Point point;
    if (reverseConvert) {
      point = new Point((int) ((ptX * Math.cos(newRotationAngle)) + (ptY * Math.sin(newRotationAngle))), (int) ((-1 * ptX * Math.sin(newRotationAngle)) + (ptY * Math.cos(newRotationAngle))));
    } else {
      point = new Point((int) ((ptX * Math.cos(newRotationAngle)) - (ptY * Math.sin(newRotationAngle))), (int) ((ptX * Math.sin(newRotationAngle)) + (ptY * Math.cos(newRotationAngle))));
    }

    if (point.x < 0)
      point.x = imgWidth + point.x;

    if (point.y < 0)
      point.y = imgHeight + point.y;

    return point;
  }

  /**
   * Returns the id of the touched pin, or 0 if none matches. In ALL_TOUCH, when boxes overlap, the
   * HashMap's iteration order decides which id wins.
   */
  public int getPinPointId(float x, float y) {
    switch (mode.pinTouchType) {
      case ALL_TOUCH: {
        Set<Integer> keys = mapPointRects.keySet();
        if (keys != null && !keys.isEmpty()) {
          for (Integer key : keys) {
            RectF rect = mapPointRects.get(key);

            getImageMatrix().getValues(mValues);
            float imgX = mValues[Matrix.MTRANS_X];
            float imgY = mValues[Matrix.MTRANS_Y];
            float scaleX = mValues[Matrix.MSCALE_X];
            float scaleY = mValues[Matrix.MSCALE_Y];

            float picWidth = imageWidth * scaleX, picHeight = imageHeight * scaleY;

            RectF imgRect = new RectF(imgX, imgY, imgX + picWidth, imgY + picHeight);
            // The touch is turned into image pixels and then sent through the image matrix rotated
            // by 360 minus the angle, before it is compared with the stored box.
            float[] pts = new float[]{getImagePointX(imgRect.width(), x, imgX), getImagePointY(imgRect.height(), y, imgY)};
            convertIntoImagePoints(pts, (float) 360 - (float) newRotationAngle);

            if (rect != null && rect.contains(pts[0], pts[1]))
              return key;
          }
        }
        break;
      }

      case VISIBLE_PIN_TOUCH: {
        // Kiosk first and then each destination; these boxes are tested against the raw touch
        // coordinates.
        int[] ids = new int[1 + destinationPoints.size()];
        int i = 0;
        ids[i++] = kioskPointId;

        for (int id : destinationPoints.keySet()) {
          ids[i++] = id;
        }

        for (int key : ids) {
          RectF rect = mapPointRects.get(key);

          if (rect != null && rect.contains(x, y))
            return key;
        }
        break;
      }

      default:
        break;
    }

    return 0;
  }

  public void setCustomImage(boolean enableCustomImage) {
    this.enableCustomImage = enableCustomImage;
  }

  /**
   * Subclass hook called after each pin is placed; it is called for hidden pins too.
   */
  protected void drawViewOnPin(DBMapPointModel point, PinXAlignment pinXAlignment, PinYAlignment pinYAlignment, float width, float height, float imgX, float imgY, RectF rectF) {

  }

  /**
   * Subclass hook that runs inside the rotated canvas, after the pins are drawn.
   */
  protected void onDrawForChild(Canvas canvas) {

  }
}
