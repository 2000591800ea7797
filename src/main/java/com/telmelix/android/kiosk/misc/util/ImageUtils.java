/*
 * Loads catalog images into views through the shared Picasso instance. It prefers a per-catalog
 * copy on disk whose SHA-256 matches the server checksum, and falls back to a network load when
 * that copy is missing or fails. Each image copy lives at "<MD5 of the image URL>.1" inside the
 * catalog's FileUtils.getImageDir folder. After a successful network load, the file of the same
 * name in Picasso's cache dir is copied there on a background thread, so later loads can run
 * offline. GIFs are downloaded in parts straight into that folder and played by a GifView, and
 * setGifAndImage chooses between the GifView and a plain ImageView. The remaining methods are
 * standalone helpers: edge color sampling, QR code bitmaps, Base64 and PDF page rendering, and
 * converting and saving bitmaps.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Implements AppConstants so constants such as RATIO_TOP_TO_BOTTOM and RATIO_LEFT_TO_RIGHT can be
 * used unqualified in the methods below.
 */
public class ImageUtils implements AppConstants {

    private static final long MAX_DISK_CACHE_SIZE = 2147483648L;

    /**
     * The public setImage overloads all end in the private setImage that takes a size string and a
     * transformation list. A null VirtuboxImageSize is passed on as a null size string.
     */
    public static void setImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize) {
        setImage(mContext, iv, image, virtuboxImageSize, null);
    }

    public static void setImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize, Callback callback) {
        setImage(mContext, iv, image, virtuboxImageSize, callback, 0, 0);
    }

    /**
     * Turns a target width into a width and height that keep the image's stored aspect ratio. If
     * the stored size is missing or not positive, both stay 0, so no resize is requested.
     */
    public static void setImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize, Callback callback, int width) {
        int w = 0;
        int h = 0;

        int[] imageWidthHeight;
        // With no size given, the size-less dimensions are read; otherwise the dimensions stored
        // for that size key are read.
        if (virtuboxImageSize == null) {
            imageWidthHeight = image.getImageWidthHeightNoSize();
        } else {
            imageWidthHeight = image.getImageWidthHeight(virtuboxImageSize.size);
        }

        // The array must hold exactly width then height; any other shape leaves the target at 0 x
        // 0.
        if (width > 0 && imageWidthHeight != null && imageWidthHeight.length == 2) {
            int originalWidth = imageWidthHeight[0];
            int originalHeight = imageWidthHeight[1];
            if (originalWidth > 0 && originalHeight > 0) {
                w = width;
                // Example: width 300 with an original of 1200 x 800 gives 300 * (800 / 1200) =
                // 200, so the view is asked for 300 x 200.
                h = Math.round(width * (originalHeight * 1f / originalWidth));
            }
        }
        setImage(mContext, iv, image, virtuboxImageSize, callback, w, h);
    }

    public static void setImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize, Callback callback, int width, int height) {
        setImage(mContext, iv, image, virtuboxImageSize == null ? null : virtuboxImageSize.size, callback, width, height);
    }

    private static void setImage(Context mContext, ImageView iv, DBImageModel image, String size, Callback callback, int width, int height) {
        setImage(mContext, iv, image, size, null, callback, width, height);
    }

    public static void setBlurImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize) {
        setBlurImage(mContext, iv, image, virtuboxImageSize, null);
    }

    public static void setBlurImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize, Callback callback) {
        setBlurImage(mContext, iv, image, virtuboxImageSize, callback, 0, 0);
    }

    public static void setBlurImage(Context mContext, ImageView iv, DBImageModel image, VirtuboxImageSize virtuboxImageSize, Callback callback, int width, int height) {
        setBlurImage(mContext, iv, image, virtuboxImageSize == null ? null : virtuboxImageSize.size, callback, width, height);
    }

    /**
     * Wraps a single blur transformation (radius 5, sampling 1) and reuses the normal load path.
     * Blurring therefore applies to both the local file and the network request.
     */
    private static void setBlurImage(Context mContext, ImageView iv, DBImageModel image, String size, Callback callback, int width, int height) {
        List<Transformation> list = new ArrayList<>();
        list.add(new BlurTransformation(mContext, 5, 1));
        setImage(mContext, iv, image, size, list, callback, width, height);
    }

    /**
     * Central display path. It validates the model, builds the URL and the local file name, then
     * decides from the checksum whether the stored copy can be used.
     */
    private static void setImage(Context mContext, ImageView iv, DBImageModel image, String size, List<? extends Transformation> transformations, Callback callback, int targetWidth, int targetHeight) {

        // Catalog ids must be positive. Invalid input returns silently, without touching the view
        // or calling the callback.
        if (image == null || StringUtils.isEmptyString(image.uri) || image.catalog_id <= 0) {
            return;
        }

        String url = URLUtils.getImageURL(mContext, image, size);
        if (StringUtils.isEmptyString(url)) {
            return;
        }

        // The file name is the MD5 of the full URL plus ".1", so each size of the same image gets
        // its own file.
        String md5 = FileAlgorithmUtils.getAlgorithmMD5(url);
        String checksum = image.getServerChecksum(size);

        File imageDir = FileUtils.getImageDir(mContext, image.catalog_id);
        File imageFile = new File(imageDir, md5 + ".1");

        // The stored copy counts as present only when its SHA-256 equals the checksum the model
        // holds for this size. A partial or stale file therefore triggers a network load.
        downloadAndDisplayImage(mContext, image, size, transformations,
                imageDir,
                imageFile,
                iv,
                url, callback,
                FileAlgorithmUtils.equalsSHA256(checksum, imageFile),
                targetWidth, targetHeight);

    }

    public static void getImageAsBitmap(Context mContext, DBImageModel image, String size, Target callback) {
        getImageAsBitmap(mContext, image, size, 0, 0, callback);
    }

    /**
     * Same lookup as setImage, but delivers a Bitmap to a Picasso Target instead of an ImageView.
     * No gradient placeholder is set and nothing is copied into storage.
     */
    public static void getImageAsBitmap(Context mContext, DBImageModel image, String size, int targetWidth, int targetHeight, Target target) {
        if (image == null || StringUtils.isEmptyString(image.uri) || image.catalog_id <= 0) {
            return;
        }

        String url = URLUtils.getImageURL(mContext, image, size);
        if (StringUtils.isEmptyString(url)) {
            return;
        }

        String md5 = FileAlgorithmUtils.getAlgorithmMD5(url);
        String checksum = image.getServerChecksum(size);

        File imageDir = FileUtils.getImageDir(mContext, image.catalog_id);

        File imageFile = new File(imageDir, md5 + ".1");

        Picasso picasso = getPicasso(mContext);

        // Without internet access, the local file is tried even when its checksum does not match.
        // A missing file then fails through the Target's error callback.
        if (!WifiUtils.isInternetAccess(mContext) || FileAlgorithmUtils.equalsSHA256(checksum, imageFile)) {
            RequestCreator rc = picasso.load(imageFile);
            rc.networkPolicy(NetworkPolicy.OFFLINE);
            // Resize is applied only when both sides are positive, since a single 0 would mean
            // "keep that side".
            if (targetWidth > 0 && targetHeight > 0) {
                rc.resize(targetWidth, targetHeight);
            }
            rc.into(target);
        } else {
            getOnlineImageAsBitmap(mContext, picasso, url, null, targetWidth, targetHeight, target);
        }
    }

    /**
     * NO_CACHE makes Picasso skip its disk cache and go to the network. A null Picasso returns
     * without notifying the target.
     */
    private static void getOnlineImageAsBitmap(Context mContext, Picasso picasso, String url, List<? extends Transformation> transformations, int targetWidth, int targetHeight, Target target) {
        if (picasso == null) {
            return;
        }
        RequestCreator rc = picasso.load(url);
        rc.networkPolicy(NetworkPolicy.NO_CACHE);

        if (targetWidth > 0 && targetHeight > 0) {
            rc.resize(targetWidth, targetHeight);
        }

        if (transformations != null && !transformations.isEmpty()) {
            rc.transform(transformations);
        }
        rc.into(target);
    }

    /**
     * Before loading, it may paint a gradient placeholder built from the image model's edge
     * colors. Then it hands off to downloadAndDisplayImageWithCallback.
     */
    public static void downloadAndDisplayImage(Context mContext, DBImageModel image, String size, List<? extends Transformation> transformations,
                                               File imageDir,
                                               File imageFile,
                                               ImageView iv,
                                               String url,
                                               Callback callback,
                                               boolean isImageInStorage,
                                               int targetWidth, int targetHeight) {

        Drawable color = null;
        // An Integer tag on the view is read as a ratio. getRatio compares it with the view's
        // current bitmap to pick the gradient direction.
        Object obj = iv.getTag();
        if (obj != null && obj instanceof Integer) {
            int ratio = getRatio(iv, (Integer) obj);
            if (ratio == RATIO_TOP_TO_BOTTOM) {
                // Whatever drawable ViewUtils.setGradient returns becomes the view's image until
                // Picasso replaces it. Example: a 400 x 600 bitmap with tag 1 gives getRatio 2.
                color = ViewUtils.setGradient(iv,
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        image.color_top,
                        image.color_bottom
                );
            } else if (ratio == RATIO_LEFT_TO_RIGHT) {
                color = ViewUtils.setGradient(iv,
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        image.color_left,
                        image.color_right
                );
            }
        }

        // If no gradient was built, the view keeps its current drawable as the placeholder.
        if (color != null) {
            iv.setImageDrawable(color);
        }

        downloadAndDisplayImageWithCallback(mContext, image, size, transformations,
                imageDir,
                imageFile,
                iv,
                url,
                callback,
                isImageInStorage,
                targetWidth, targetHeight);
    }

    /**
     * Two-stage load: first the local file with the OFFLINE policy, then a network load if that
     * stage fails. When online and no verified copy exists, it goes straight to the network.
     */
    public static void downloadAndDisplayImageWithCallback(final Context context, final DBImageModel image,
                                             final String size, List<? extends Transformation> transformations,
                                             File imageDir,
                                             File imageFile,
                                             final ImageView iv,
                                             final String url,
                                             final Callback callback,
                                             boolean isImageInStorage,
                                             int targetWidth,
                                             int targetHeight) {

        final Picasso picasso = getPicasso(context);

        // Offline mode also takes the local route, so a missing or stale file still gets one local
        // attempt before the network fallback.
        if (!WifiUtils.isInternetAccess(context) || isImageInStorage) {

            // On success the caller's callback is forwarded. On failure the caller is not told;
            // instead the load is retried from the network, and that retry's result reaches the
            // callback.
            Callback checkImageInCache = new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // This fallback runs even without internet access. In that case the caller's
                    // callback finally receives the network error.
                    loadImage(context, iv, picasso, image, url, size, transformations, callback, targetWidth, targetHeight);
                }
            };

            // Tagging by catalog id lets clearMemory cancel every pending request for one catalog.
            String tag = String.valueOf(image.catalog_id);
            RequestCreator rc = picasso.load(imageFile);
            rc.tag(tag);

            if (targetWidth > 0 && targetHeight > 0) {
                // Picasso only allows centerInside together with resize, which is why both appear
                // in the same guarded step.
                rc.resize(targetWidth, targetHeight).centerInside();
            }

            rc.networkPolicy(NetworkPolicy.OFFLINE);
            if (transformations != null && !transformations.isEmpty()) {
                rc.transform(transformations);
            }

            rc.into(iv, checkImageInCache);
        } else {
            loadImage(context, iv, picasso, image, url, size, transformations, callback, targetWidth, targetHeight);
        }
    }

    /**
     * Network load that bypasses Picasso's disk cache. Only after success is the cached response
     * copied into the catalog folder for later offline use.
     */
    private static void loadImage(final Context context, final ImageView iv, final Picasso picasso, final DBImageModel image, final String url,
                                  final String size, final List<? extends Transformation> transformations, final Callback callback, int targetWidth, int targetHeight) {
        if (picasso == null) {
            return;
        }
        // Uses the same catalog-id tag as the local load, so cancellation covers both stages.
        String tag = String.valueOf(image.catalog_id);
        RequestCreator requestCreator = picasso.load(url);
        requestCreator.tag(tag);

        if (targetWidth > 0 && targetHeight > 0) {
            requestCreator.resize(targetWidth, targetHeight).centerInside();
        }

        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        if (transformations != null && !transformations.isEmpty()) {
            requestCreator.transform(transformations);
        }

        requestCreator.into(iv, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }

                // The copy is started after the caller's onSuccess and runs on a background
                // thread, so the callback never waits for disk work.
                savePicassoFileIntoStorage(context, image, url, size);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Returns the process-wide Picasso singleton each time. On the test server it also applies the
     * image indicator setting, so the same instance keeps the flag for all later calls.
     */
    public static Picasso getPicasso(Context mContext) {

        Picasso picasso = Picasso.get();

        if (SettingClient.isTestServer(mContext)) {
            boolean isFlg = SettingHelper.isEnabledImageIndicator(mContext);
            picasso.setIndicatorsEnabled(isFlg);
        }

        return picasso;
    }

    /**
     * Uses fetch to download into Picasso's caches without a target. A null Picasso returns
     * without calling the callback.
     */
    public static void downloadImage(Picasso picasso, String url, String tag, Callback callback) {
        if (picasso == null) {
            return;
        }
        RequestCreator rc = picasso.load(url);
        rc.tag(tag);
        rc.fetch(callback);
    }

    /**
     * The android_asset file URI points Picasso at the app's bundled assets.
     */
    public static void setImageFromAsset(Context mContext, ImageView iv, String filePath) {
        setImageUri(mContext, iv, Uri.parse("file:///android_asset/" + filePath));
    }

    public static void setImageUri(Context mContext, ImageView iv, Uri uri) {
        setImageUri(mContext, iv, uri, null);
    }

    /**
     * Online, the default network policy is used. Offline, only cached data is allowed, so
     * uncached remote URIs fail through the callback.
     */
    public static void setImageUri(Context mContext, ImageView iv, Uri uri, Callback callback) {
        Picasso picasso = getPicasso(mContext);
        if (WifiUtils.isInternetAccess(mContext)) {
            if (callback == null) {
                picasso.load(uri).into(iv);
            } else {
                picasso.load(uri).into(iv, callback);
            }
        } else {
            if (callback == null) {
                picasso.load(uri).networkPolicy(NetworkPolicy.OFFLINE).into(iv);
            } else {
                picasso.load(uri).networkPolicy(NetworkPolicy.OFFLINE).into(iv, callback);
            }
        }
    }

    /**
     * Returns the average color of the left, top, right and bottom edges, in that order. Every
     * entry stays -1 when the view holds no BitmapDrawable.
     */
    public static int[] getColorFromImageView(ImageView iv) {
        int[] intArray = new int[]{-1, -1, -1, -1};

        Drawable drawable = iv.getDrawable();

        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap image = ((BitmapDrawable) drawable).getBitmap();

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            Direction[] dArr = new Direction[]{Direction.LEFT, Direction.TOP, Direction.RIGHT, Direction.BOTTOM};

            for (int i = 0; i < dArr.length; i++) {
                Direction direction = dArr[i];
                intArray[i] = getColorFromImageView(direction, image, imageWidth, imageHeight);
            }
        }

        return intArray;
    }

    /**
     * Samples about ten evenly spaced pixels along one edge and averages each channel. It returns
     * -1 when nothing was sampled or when red, green and blue all average 0.
     */
    private static int getColorFromImageView(Direction dir, Bitmap image, int width, int height) {
        int counter = 0;

        int asum = 0, rsum = 0, gsum = 0, bsum = 0;
        int avga = 0, avgr = 0, avgg = 0, avgb = 0;

        int x = 0, y = 0;
        int xy = 0;
        int i = 10;

        // LEFT and RIGHT walk down a column (xy 0); TOP and BOTTOM walk along a row (xy 1). The
        // step is a tenth of the edge length. Example: a 250-pixel-high image uses step 25 and
        // samples y = 0, 25, ..., 225, which is 10 pixels.
        switch (dir) {
            case LEFT:
                xy = 0;
                i = height / 10;
                break;
            case RIGHT:
                xy = 0;
                i = height / 10;
                x = width - 1;
                y = 0;
                break;
            case TOP:
                xy = 1;
                i = width / 10;
                y = 0;
                x = 0;
                break;
            case BOTTOM:
                xy = 1;
                i = width / 10;
                y = height - 1;
                x = 0;
                break;
        }

        // Step at least one pixel so the sampling loop always advances
        if (i < 1) {
            i = 1;
        }

        // The loop ends once the moving coordinate passes the edge. A tall image whose length is
        // not a multiple of ten can therefore give an eleventh sample.
        while (x < width && y < height) {
            int pixel = image.getPixel(x, y);
            counter++;

            asum += Color.alpha(pixel);
            rsum += Color.red(pixel);
            gsum += Color.green(pixel);
            bsum += Color.blue(pixel);

            if (xy == 0) {
                y = y + i;
            } else {
                x = x + i;
            }
        }

        if (counter == 0) {
            return -1;
        }

        // Integer division truncates each channel. Example: red values 200, 201 and 201 average to
        // 200.
        avga = asum / counter;
        avgr = rsum / counter;
        avgg = gsum / counter;
        avgb = bsum / counter;

        if (avgr == 0 && avgb == 0 && avgg == 0) {
            return -1;
        }

        return Color.argb(avga, avgr, avgg, avgb);
    }

    /**
     * Returns 1 unless the view's bitmap is narrower than the given width-to-height ratio, in
     * which case it returns 2. A missing view, missing drawable or non-bitmap drawable also
     * returns 1.
     */
    public static int getRatio(ImageView imageView, int ratio) {
        if (imageView == null) {
            return 1;
        }
        Drawable drawable = imageView.getDrawable();

        if (drawable == null) {
            return 1;
        }

        if (!(drawable instanceof BitmapDrawable)) {
            return 1;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Example: a 400 x 600 bitmap gives 0.667. Against ratio 1 this is smaller, so 2 is
        // returned; a 1200 x 600 bitmap gives 2.0 and returns 1.
        float bitmapRatio = bitmap.getWidth() * 1.0f / (bitmap.getHeight() * 1.0f);

        if (bitmapRatio == ratio) {
            return 1;
        }

        if (bitmapRatio > ratio) {
            return 1;
        }
        return 2;
    }

    /**
     * True only when the catalog id is positive, a URL can be built, and the file's SHA-256 equals
     * the server checksum for this size.
     */
    public static boolean isInStorage(Context mContext, DBImageModel image, String size) {
        if (image == null || image.catalog_id <= 0) {
            return false;
        }
        File file = getImageFile(mContext, image, size);
        if (file == null) {
            return false;
        }

        String checksum = image.getServerChecksum(size);
        return FileAlgorithmUtils.equalsSHA256(checksum, file);
    }

    /**
     * The image must not be null, since its catalog id is read before any check. Returns null only
     * when no URL can be built for the size.
     */
    public static File getImageFile(Context mContext, DBImageModel image, String size) {
        File imageDir = FileUtils.getImageDir(mContext, image.catalog_id);

        String url = URLUtils.getImageURL(mContext, image, size);
        if(StringUtils.isEmptyString(url)){
            return null;
        }
        String md5 = FileAlgorithmUtils.getAlgorithmMD5(url);
        File imageFile = new File(imageDir, md5 + ".1");
        return imageFile;
    }

    /**
     * Decides by the stored extension alone, ignoring case, so "GIF" and "gif" both count.
     */
    public static boolean isGifImage(DBImageModel image) {
        if (image == null) {
            return false;
        }
        if (TextUtils.isEmpty(image.ext)) {
            return false;
        }
        return "Gif".equalsIgnoreCase(image.ext);
    }

    /**
     * Makes sure the file for one size is in the catalog folder, reporting through CacheCallback.
     * Being synchronized, calls from several threads run one at a time. Only negative catalog ids
     * are rejected here.
     */
    public static synchronized void downloadImageIntoCache(final Context context, final DBImageModel image, final String size, final CacheCallback callback) {
        if (image == null) {
            if (callback != null) {
                callback.onError("Image Null");
            }
            return;
        }

        if (image.catalog_id < 0) {
            if (callback != null) {
                callback.onError("Image Catalog Id(" + image.catalog_id + ") not valid");
            }
            return;
        }

        final String url = URLUtils.getImageURL(context, image, size);
        if (StringUtils.isEmptyString(url)) {
            if (callback != null) {
                callback.onError("Empty Url");
            }
            return;
        }

        String checksum = image.getServerChecksum(size);
        // The expected byte count is passed to the part-wise GIF download along with the checksum.
        long byteCount = image.getByteCount(size);

        File imageDir = FileUtils.getImageDir(context, image.catalog_id);

        String md5 = FileAlgorithmUtils.getAlgorithmMD5(url);
        String fileName = md5 + ".1";

        File imageFile = new File(imageDir, fileName);

        imageFile = getImageFile(context, image, size);

        // A file that already matches the checksum ends the call at once with onComplete, and
        // nothing is downloaded.
        if (FileAlgorithmUtils.equalsSHA256(checksum, imageFile)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // A stale or partial file is deleted first, so a later checksum check cannot pass on old
        // data.
        FileUtils.deleteFile(context, imageFile);

        // GIFs go through DownloadFileUtils in parts, directly into the image folder under the MD5
        // name. Other images are fetched by Picasso and then copied out of its cache.
        if (isGifImage(image)) {
            DownloadFileUtils.DownloadInfo downloadInfo = new DownloadFileUtils.DownloadInfo(
                    image.catalog_id,
                    FileUtils.getImageDirName(),
                    url,
                    fileName,
                    fileName,
                    checksum,
                    byteCount
            );

            // Progress is ignored; only completion or an error message reaches the caller.
            DownloadFileUtils.downloadFileInParts(context, downloadInfo, new DownloadFileUtils.Callback() {
                @Override public void onProgress(int progress) {}

                @Override
                public void onComplete(File path, File tempPath) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            }, APIThread.THREAD_TYPE.MEDIA_DOWNLOAD);

        } else {
            Picasso picasso = getPicasso(context);
            downloadImage(picasso, url, String.valueOf(image.catalog_id), new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onComplete();
                    }

                    // onComplete fires before the background copy has run. A caller that checks
                    // isInStorage right away may still see false.
                    savePicassoFileIntoStorage(context, image, url, size);

                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Runs on the copy thread. It copies the response from Picasso's cache folder into the catalog
     * folder, but only when the cached file matches the checksum and the destination does not
     * already match.
     */
    private static void savePicassoFileIntoStorage(final Context context, final DBImageModel image, final String url, final String size) {
        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                String md5 = FileAlgorithmUtils.getAlgorithmMD5(url);
                String checksum = image.getServerChecksum(size);
                String fileName = md5 + ".1";

                File mInMemory = FileUtils.getPicassoCacheDir(context);
                File mInMemoryImageFile = new File(mInMemory, fileName);

                // An unverified cache file is left alone, so a truncated or changed response is
                // never promoted to offline storage.
                if (FileAlgorithmUtils.equalsSHA256(checksum, mInMemoryImageFile)) {

                    File imageDir = FileUtils.getImageDir(context, image.catalog_id);
                    File imageFile = new File(imageDir, fileName);

                    if (!FileAlgorithmUtils.equalsSHA256(checksum, imageFile)) {
                        FileUtils.copyFile(mInMemoryImageFile, imageFile);
                    }
                }

            }
        }, APIConstant.THREAD_WHAT_MEDIA, APIThread.THREAD_TYPE.COPY_THREAD);
    }

    /**
     * Shows a GIF in the callback's GifView when possible; otherwise shows a static image in its
     * ImageView. No background download is started by this overload.
     */
    public static void setGifAndImage(Context mContext, DBImageModel image, VirtuboxImageSize virtuboxImageSize, ImageViewCallback imageViewCallback) {
        setGifAndImage(mContext, image, virtuboxImageSize, imageViewCallback, false);
    }

    /**
     * When isTry is true and a GIF is missing, a background download is queued, and on success
     * this method runs again on the UI thread with isTry false. That limits it to one retry.
     */
    public static void setGifAndImage(Context mContext, DBImageModel image, VirtuboxImageSize virtuboxImageSize, final ImageViewCallback imageViewCallback, boolean isTry) {
        if (imageViewCallback == null) {
            return;
        }
        ImageView imageView = imageViewCallback.getImageView();
        if (imageView == null) {
            return;
        }
        String size = virtuboxImageSize == null ? null : virtuboxImageSize.size;

        GifView gifView = null;

        // Only GifViewCallback implementations can show a GIF; a plain ImageViewCallback always
        // takes the static path.
        if (imageViewCallback instanceof GifViewCallback) {
            GifViewCallback gifViewCallback = (GifViewCallback) imageViewCallback;
            gifView = gifViewCallback.getGifView();

            if (gifView != null && isGifImage(image)) {

                // The GIF path requires a verified local file. It hides the ImageView, shows the
                // GifView and returns before the static image is loaded.
                if (ImageUtils.isInStorage(mContext, image, size)) {
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                    gifView.setVisibility(View.VISIBLE);
                    setAnimation(mContext, gifViewCallback.getGifView(), image,
                            size,
                            gifViewCallback.isShowGradient(),
                            gifViewCallback.getRatioDirection(),
                            imageViewCallback);
                    return;
                }

                // Without the file, the download is queued and control falls through. The static
                // image is shown until the retry swaps in the GIF.
                if (isTry) {
                    final String size1 = size;
                    APIThread.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtils.downloadImageIntoCache(mContext, image, size1, new CacheCallback() {
                                @Override
                                public void onComplete() {
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The retry passes false, so if the file still fails
                                            // the checksum it falls back to the static image
                                            // instead of downloading again.
                                            setGifAndImage(mContext, image, virtuboxImageSize, imageViewCallback, false);
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (imageViewCallback != null) {
                                                imageViewCallback.onError(errorMessage);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }, APIConstant.THREAD_WHAT_MEDIA, APIThread.THREAD_TYPE.MEDIA_DOWNLOAD);
                }
            }
        }

        if (imageView != null) {
            if (gifView != null) {
                gifView.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);

            // A placeholder is set only for positive resource ids. The Simple callbacks return -1,
            // which skips it.
            int placeHolder = imageViewCallback.getImageResource();
            if (placeHolder > 0) {
                imageView.setImageResource(placeHolder);
            }

            // The callback's transformations, Picasso callback and target size pass straight into
            // the central display path.
            ImageUtils.setImage(mContext, imageView, image,
                    size,
                    imageViewCallback.getTransformations(),
                    imageViewCallback.getPicassoCallback(),
                    imageViewCallback.getTargetWidth(),
                    imageViewCallback.getTargetHeight());
        }
    }

    /**
     * Plays a stored GIF with no gradient and ratio direction 1. If the file is not yet stored, it
     * does nothing, since no error callback is given.
     */
    public static void setGif(Context mContext, GifView gifView, DBImageModel image, VirtuboxImageSize virtuboxImageSize) {
        setGif(mContext, gifView, image, virtuboxImageSize, false, 1);
    }

    public static void setGif(Context mContext, GifView gifView, DBImageModel image, VirtuboxImageSize virtuboxImageSize, boolean isShowGradient, int ratioDirection) {
        String size = virtuboxImageSize == null ? null : virtuboxImageSize.size;
        setAnimation(mContext, gifView, image, size, isShowGradient, ratioDirection, null);
    }

    /**
     * Plays a GIF only from a verified local file and never downloads. Each failure is reported to
     * the callback, when there is one, with a message.
     */
    private static void setAnimation(Context mContext, GifView gifView, DBImageModel image, String size, boolean isShowGradient, int ratioDirection, ImageViewCallback callback) {
        if (image == null || image.catalog_id <= 0) {
            if (callback != null) {
                callback.onError("Image Object Null Or Missing Catalog Id");
            }
            return;
        }

        // This URL only guards against an empty result; the file itself comes from getImageFile
        // with the size-based URL.
        String url = URLUtils.getURL(mContext, image.uri, image.ext);
        if (StringUtils.isEmptyString(url)) {
            if (callback != null) {
                callback.onError("Empty Url");
            }
            return;
        }

        File imageFile = getImageFile(mContext, image, size);

        // A file whose checksum fails counts as absent, so a partial download is never handed to
        // the GifView.
        if (imageFile == null || !isInStorage(mContext, image, size)) {
            if (callback != null) {
                callback.onError("Gif is not offline.");
            }
            return;
        }

        // The gradient is painted on the parent ViewGroup, not on the GifView, so it shows around
        // the animation.
        if (isShowGradient) {
            ViewParent viewParent = gifView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                // Any ratio direction other than RATIO_LEFT_TO_RIGHT uses the top and bottom
                // colors.
                if (ratioDirection == RATIO_LEFT_TO_RIGHT) {
                    ViewUtils.setGradient(viewGroup, GradientDrawable.Orientation.LEFT_RIGHT, image.color_left, image.color_right);
                } else {
                    ViewUtils.setGradient(viewGroup, GradientDrawable.Orientation.TOP_BOTTOM, image.color_top, image.color_bottom);
                }
            }

        }

        gifView.setGifFile(imageFile);
        gifView.play();

    }

    /**
     * Supplies the ImageView, placeholder, Picasso callback, target size and transformations for
     * setGifAndImage, and receives error messages from the GIF download.
     */
    public interface ImageViewCallback {
        int getImageResource();

        ImageView getImageView();

        Callback getPicassoCallback();

        int getTargetWidth();

        int getTargetHeight();

        List<? extends Transformation> getTransformations();

        void onError(String message);
    }

    /**
     * Adds the GifView and the gradient settings that setAnimation needs. Implementing it enables
     * the GIF path in setGifAndImage.
     */
    public interface GifViewCallback extends ImageViewCallback {
        GifView getGifView();

        boolean isShowGradient();

        int getRatioDirection();
    }

    /**
     * Defaults: no placeholder, no callback, no resize (0 x 0), no transformations and an error
     * handler that does nothing. Only getImageView must be written.
     */
    public static abstract class SimpleImageViewCallback implements ImageViewCallback {
        public int getImageResource() {
            return -1;
        }

        public abstract ImageView getImageView();

        public Callback getPicassoCallback() {
            return null;
        }

        public int getTargetWidth() {
            return 0;
        }

        public int getTargetHeight() {
            return 0;
        }

        public List<? extends Transformation> getTransformations() {
            return null;
        }

        public void onError(String message) {

        }
    }

    /**
     * Same defaults as SimpleImageViewCallback, plus no gradient and ratio direction 1. Both
     * getImageView and getGifView must be written.
     */
    public static abstract class SimpleGifViewCallback implements GifViewCallback {
        public int getImageResource() {
            return -1;
        }

        public abstract ImageView getImageView();

        public Callback getPicassoCallback() {
            return null;
        }

        public int getTargetWidth() {
            return 0;
        }

        public int getTargetHeight() {
            return 0;
        }

        public List<? extends Transformation> getTransformations() {
            return null;
        }

        public void onError(String message) {

        }

        @Override
        public abstract GifView getGifView();

        @Override
        public boolean isShowGradient() {
            return false;
        }

        @Override
        public int getRatioDirection() {
            return 1;
        }
    }

    public enum Direction {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Cancels pending Picasso requests with this tag on the UI thread. Passing a catalog id as a
     * string stops that catalog's loads. A null context or empty tag does nothing.
     */
    public static void clearMemory(final Context mContext, final String tag) {
        if(mContext == null){
            return;
        }

        if(!TextUtils.isEmpty(tag)){
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPicasso(mContext).cancelTag(tag);
                }
            });
        }
    }

    public interface CacheCallback {
        void onComplete();
        void onError(String errorMessage);
    }

    /**
     * Picks the first available image: the catalog file's own image with no size, then the product
     * logo, then the catalog logo, both at ORIGINAL, and finally the default drawable.
     */
    public static void setImage(Context context, ImageView iv, DBCatalogModel catalog, DBProductModel product, DBCatalogFileModel catalogFile, int targetWidth, int targetHeight) {

        DBImageModel image = catalogFile == null ? null : catalogFile.getImage(context);

        VirtuboxImageSize virtuboxImageSize = null;

        // Reaching this step reads product, and the next reads catalog, so both must be non-null
        // whenever the earlier choices gave no image.
        if(image == null){
            image = product.hasLogo() ? product.logo() : null;
            virtuboxImageSize = VirtuboxImageSize.ORIGINAL;
        }

        if(image == null){
            image = catalog.hasLogo() ? catalog.logo() : null;
            virtuboxImageSize = VirtuboxImageSize.ORIGINAL;
        }

        if(image == null){
            iv.setImageResource(R.drawable.vp_default);
            return;
        }

        ImageUtils.setImage(context, iv, image, virtuboxImageSize, null, targetWidth, targetHeight);
    }

    /**
     * Encodes as JPEG at quality 100. JPEG has no alpha channel, so transparent areas are
     * flattened.
     */
    public static byte[] getBitmapToBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        stream.close();
        return byteArray;
    }

    /**
     * QR bitmaps are kept here by text and size for the life of the process. The map's initial
     * capacity of 2 does not limit how many entries it holds.
     */
    private static final Map<String, Bitmap> QR_MAP = new HashMap<>(2);
    public static void loadQR(ImageView iv, String obtainText, int w, int h) {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try{
            // Example: text "abc" at 200 x 200 uses the key "abc_200_200", so the same text at
            // another size is encoded again.
            String key = obtainText+"_"+w+"_"+h;
            Bitmap bitmap = QR_MAP.get(key);

            if(bitmap == null){
                BitMatrix bitMatrix = multiFormatWriter.encode(obtainText, BarcodeFormat.QR_CODE, w, h);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                bitmap = barcodeEncoder.createBitmap(bitMatrix);
                QR_MAP.put(key, bitmap);
            }

            iv.setImageBitmap(bitmap);
        }catch (WriterException e){
            return;
        }
    }

    /**
     * Invalid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not a
     * known image format make decodeByteArray return null, which clears the view.
     */
    public static void setImage(ImageView iv, String base64) {
        byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        iv.setImageBitmap(bitmap);
    }

    /**
     * The authority is the package name plus ".provider", and it must match a FileProvider
     * declared with that authority, or getUriForFile throws.
     */
    public static Uri getUriFromFile(Context context, File file) {

        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                file);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) { // Don't do anything without a proper reference.
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // The BitmapDrawable's own bitmap is returned, not a copy, so changing or
                // recycling it affects the drawable.
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap; // Create empty bitmap based on if Drawable has size or not
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Drawables with no intrinsic size, such as plain colors, are drawn into a single
            // pixel.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        } else { // Create empty bitmap of proper size to display input Drawable
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap); // Make Canvas to draw input Drawable onto empty Bitmap
        // setBounds changes the caller's drawable, and the new bounds stay after this method
        // returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); // Set bounds of input Drawable to current Canvas size
        drawable.draw(canvas);
        return bitmap; // Return output Bitmap
    }

    /**
     * The returned bitmap is the view's drawing cache, which stays enabled afterwards and is owned
     * by the view.
     */
    public static Bitmap getViewToBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Create a bitmap of it
        return view.getDrawingCache();
    }

    public static Bitmap getTextToQrCode(String text, int width, int height) {
        return getTextToQrCode(text, width, height, null);
    }

    /**
     * Returns null for empty text, a side below 1 or an encoding failure. Hints may be null for
     * defaults.
     */
    public static Bitmap getTextToQrCode(String text, int width, int height, Map<EncodeHintType, ?> hints) {
        if(TextUtils.isEmpty(text) || width < 1 || height < 1){
            return null;
        }

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Renders PDF pages to target-size bitmaps. filterPage holds 1-based page numbers, and null or
     * empty means all pages. Any error is caught, and the pages rendered before it are returned.
     */
    public static ArrayList<Bitmap> pdfToBitmap(File mFile, int targetWidth, int targetHeight, ArrayList<Integer> filterPage) {
        ArrayList<Bitmap> imageList = new ArrayList<>();
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {
            int pdfLength = pdfRenderer.getPageCount();
            for(int i = 0; i < pdfLength; i++){

                if(filterPage != null && !filterPage.isEmpty()){
                    // Example: filterPage [1, 3] renders page indexes 0 and 2 only.
                    if(!filterPage.contains(i+1)){
                        continue;
                    }
                }

                // Each page is closed by try-with-resources before the next opens, since
                // PdfRenderer allows only one open page at a time.
                try (PdfRenderer.Page page = pdfRenderer.openPage(i)) {
                    imageList.add(getPdfToBitmap(page, targetWidth, targetHeight, false));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return imageList;
    }

    /**
     * Fits a page into a white targetWidth x targetHeight bitmap while keeping its aspect ratio,
     * drawn from the top-left corner. Both targets must be positive, because Bitmap.createBitmap
     * rejects zero sizes.
     */
    public static Bitmap getPdfToBitmap(PdfRenderer.Page page, int targetWidth, int targetHeight, boolean isCropLand) {
        final Paint SRC_PDF = new Paint();

        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        int imageWidth = 0;
        int imageHeight = 0;

        float windowRatio = targetWidth * 1.0f / targetHeight;
        float imageRatio = pageWidth * 1.0f / pageHeight;

        // A page wider in ratio than the target fills the width; otherwise it fills the height.
        // Example: target 1080 x 1920 (0.5625) and page 612 x 792 (0.773) give 1080 x 1398.
        if(windowRatio < imageRatio){
            imageWidth = targetWidth;
            imageHeight = Math.round(imageWidth / imageRatio);
        }else{
            imageHeight = targetHeight;
            imageWidth = Math.round(imageHeight * imageRatio);
        }

        // The output starts white because the page is rendered into a separate transparent bitmap
        // and then drawn on top.
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(output);
        mCanvas.drawColor(Color.WHITE);

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        page.render(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // With isCropLand, a landscape page is turned a quarter turn to use the portrait target
        // better. The canvas is saved and restored so these transforms do not leak.
        if(isCropLand && pageWidth > pageHeight){
            mCanvas.save();
            int centerX = mCanvas.getWidth() / 2;
            int centerY = mCanvas.getHeight() / 2;

            // The scale averages both axis ratios and drops 0.1 when above 1.1. Example: target
            // 1080 x 1920 with a 1080 x 835 render gives (1 + 2.299) / 2 = 1.650, then 1.550.
            float scale = (targetWidth * 1.0f / bitmap.getWidth() + targetHeight * 1.0f / bitmap.getHeight()) / 2;

            if(scale > 1.1f){
                scale = scale - 0.1f;
            }

            // Canvas operations apply to the drawing in reverse order: the bitmap is first
            // centered, then scaled, then rotated about the canvas center.
            mCanvas.rotate(90f, centerX, centerY);
            mCanvas.scale(scale, scale, centerX, centerY);
            mCanvas.translate(centerX - (1f * bitmap.getWidth())/2, centerY - (1f * bitmap.getHeight())/2);
            mCanvas.drawBitmap(bitmap, 0, 0, SRC_PDF);
            mCanvas.restore();
        }else{
            mCanvas.drawBitmap(bitmap, 0, 0, SRC_PDF);
        }

        // The page bitmap is freed once drawn; only the output bitmap is returned.
        bitmap.recycle();

        return output;
    }

    /**
     * Writes a JPEG at quality 100, overwriting any file of that name. IO errors reach the caller.
     */
    public static void saveBitmap(File parent, String fileName, Bitmap bitmap) throws IOException {

        File file = new File(parent, fileName);

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        }
    }

    /**
     * Returns an opaque white ARGB bitmap of the given size, as used for a blank page.
     */
    public static Bitmap getEmptyBitmap(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(output);
        mCanvas.drawColor(Color.WHITE);
        return output;
    }
}
