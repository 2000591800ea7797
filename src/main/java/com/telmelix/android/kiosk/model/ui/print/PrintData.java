/*
 * Builds print jobs for the kiosk printer, either by parsing a JSON description or by assembling
 * text entries from form questions and answers. A job holds pages, and each page is an ordered
 * list of content entries: text, images, QR codes, the receipt logo or ready-made bitmaps. Content
 * that needs an image has to be loaded before printing. loadDataInBackground starts each entry's
 * loadData on the UI thread, then polls isAllLoaded from a background thread until every entry
 * reports it is loaded, and finally runs the callback on the UI thread.
 */
package com.telmelix.android.kiosk.model.ui.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.config.ConfigCommon;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.print.sam4s.CodePage;
import com.telmelix.android.kiosk.print.sam4s.LangCode;
import com.telmelix.android.kiosk.print.sam4s.ThermalFont;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintData {

    /**
     * Pixel width that getSize treats as 100 percent, so a width of 50 gives 256 pixels.
     */
    public static final float IMAGE_SIZE = 512f;

    public PrinterMode mode;
    public boolean convertTextToImage;
    public List<PrintPageModel> pages;

    private PrintData() {
    }

    public static PrintData parse(JSONObject object, String name) {
        return parse(JSONReader.getJSONObject(object, name));
    }

    public static PrintData parse(JSONObject object) {
        PrintData data = new PrintData();
        // The mode string must match a PrinterMode exactly; a missing or unknown value falls back
        // to THERMAL.
        data.mode = PrinterMode.getByMode(JSONReader.getString(object, "mode"), PrinterMode.THERMAL);
        data.pages = PrintPageModel.parses(object, "pages");
        // Every parsed job starts with this flag set to true, whatever the JSON holds.
        data.convertTextToImage = true;
        return data;
    }

    public static void loadDataInBackground(final Context context, final PrintData printData, final Runnable runnable) {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Loading is started on the UI thread while this background thread only waits and
                // polls.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printData.loadData(context);
                    }
                });

                boolean isAllLoaded;
                // Each load path sets its loaded flag on failure as well as on success, which lets
                // this loop end. The loop sleeps at least once, even when everything was already
                // loaded.
                do {
                    isAllLoaded = printData.isAllLoaded();

                    try {
                        //noinspection BusyWait
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait is rethrown unchecked, so the callback is
                        // not run.
                        throw new RuntimeException(e);
                    }
                } while (!isAllLoaded);

                ViewUtils.runOnUiThread(runnable);
            }
        });
    }

    public static PrintData getPrintData(Context context, boolean printQuestion, DBFormModel formModel, ArrayList<DBFormPageModel> pages, HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestion, HashMap<Integer, FormAnswer> mapAnswer) {
        // Any missing or empty input gives no print job at all rather than a job with no content.
        if (formModel == null || mapQuestion == null || mapQuestion.isEmpty() || mapAnswer == null || mapAnswer.isEmpty() || pages == null || pages.isEmpty()) {
            return null;
        }

        PrintData printData = PrintData.parse(null);
        printData.mode = PrinterMode.THERMAL;
        printData.pages = new ArrayList<>();

        // All questions and answers go into a single page, in the order of the given pages and of
        // each page's question list.
        PrintPageModel pageModel = PrintPageModel.parse(null);
        pageModel.listContent = new ArrayList<>();

        addPrintTextContent(pageModel.listContent, formModel.title, ConfigStyle.BOLD, ConfigAlignment.LEFT, 2);

        for (DBFormPageModel dbPage : pages) {
            ArrayList<DBFormQuestionModel> listQuestions = mapQuestion.get(dbPage.id);
            // Form pages with no question list in the map are skipped.
            if (listQuestions == null) {
                continue;
            }

            for (DBFormQuestionModel dbQuestion : listQuestions) {
                if (dbQuestion == null) {
                    continue;
                }

                boolean isPrintQuestion = true;
                boolean isPrintAnswer = true;
                // When printQuestion is false, every question title and answer is printed. When it
                // is true, a question whose thermal printing is disabled prints nothing, and an
                // enabled one prints its title only if thermal.question is also set.
                if (printQuestion) {
                    // The question title is only printed when thermal printing is enabled for it
                    ConfigCommon configCommon = ConfigCommon.parse(dbQuestion.config);
                    isPrintAnswer = configCommon.thermal.enable;
                    isPrintQuestion = isPrintAnswer && configCommon.thermal.question;
                }

                if (isPrintQuestion) {
                    addPrintTextContent(pageModel.listContent, dbQuestion.title, ConfigStyle.BOLD, ConfigAlignment.LEFT, 1);
                }

                FormAnswer answer = mapAnswer.get(dbQuestion.id);
                if (answer != null && isPrintAnswer) {
                    // The answer appends its own entries to the page, after the question title if
                    // there is one.
                    answer.addPrintContent(pageModel.listContent);
                }
            }
        }
        // The closing thank-you line falls back to the app's thank-you string when the form gives
        // no title, and uses the same bold, double-size style as the form title.
        addPrintTextContent(pageModel.listContent, StringUtils.getStringWithFallbacksCap(context, formModel.thankyou_title, formModel.thankyou_title, R.string.txt_thank_you), ConfigStyle.BOLD, ConfigAlignment.LEFT, 2);
        printData.pages.add(pageModel);

        return printData;
    }

    public static void addPrintTextContent(List<BasePrintContent> listContent, String text) {
        addPrintTextContent(listContent, text, ConfigStyle.REGULAR, ConfigAlignment.LEFT, 1);
    }

    public static void addPrintTextContent(List<BasePrintContent> listContent, String text, ConfigStyle style, ConfigAlignment align, int scale) {
        // Null or empty text adds nothing, so callers can pass optional strings without checking
        // them.
        if (listContent == null || TextUtils.isEmpty(text)) {
            return;
        }
        PrintTextContent textContent = new PrintTextContent(null);
        textContent.text = text;
        textContent.style = style;
        textContent.align = align;
        // scaleX and scaleY are both set to the one scale, so a scale of 2 doubles the text in
        // both directions.
        textContent.scale = scale;
        textContent.scaleX = scale;
        textContent.scaleY = scale;
        listContent.add(textContent);
    }

    public boolean isAllLoaded() {
        if (pages == null || pages.isEmpty()) {
            return true;
        }
        for (PrintData.PrintPageModel pageModel : pages) {
            // Pages that are null or have no content count as loaded. Otherwise the first entry
            // still loading makes the whole job not ready.
            if (pageModel != null && pageModel.listContent != null && !pageModel.listContent.isEmpty()) {
                for (BasePrintContent printContent : pageModel.listContent) {
                    if (!printContent.isLoaded()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void loadData(Context context) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        for (PrintData.PrintPageModel pageModel : pages) {
            if (pageModel == null || pageModel.listContent == null || pageModel.listContent.isEmpty()) {
                continue;
            }

            for (BasePrintContent printContent : pageModel.listContent) {
                // Entries that are already loaded are not started again, so calling this a second
                // time only retries entries still pending.
                if (printContent.isLoaded()) {
                    continue;
                }
                printContent.loadData(context);
            }
        }
    }

    // Width is given as a percentage of IMAGE_SIZE
    static int getSize(int widthDP) {
        // A width of 50 gives round(50 * 512 / 100) = 256 pixels, and a width of 100 gives the
        // full 512.
        return Math.round(widthDP * IMAGE_SIZE / 100f);
    }

    public static class PrintPageModel {

        public List<BasePrintContent> listContent;

        private PrintPageModel() {
        }

        /**
         * Returns null, not an empty list, when the array is missing or empty. Each array element
         * must itself be an array of content objects.
         */
        public static List<PrintPageModel> parses(JSONObject object, String name) {
            JSONArray array = JSONReader.getJSONArray(object, name);
            if (array == null) {
                return null;
            }
            int count = array.length();
            if (count < 1) {
                return null;
            }

            ArrayList<PrintPageModel> result = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                result.add(parse(JSONReader.getJSONArray(array, i)));
            }
            return result;
        }

        public static PrintPageModel parse(JSONArray array) {
            PrintPageModel model = new PrintPageModel();
            // A null array gives a page whose listContent is null, which the loading and ready
            // checks skip.
            if (array == null) {
                return model;
            }

            int count = array.length();
            if (count > 0) {
                model.listContent = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    JSONObject contentObject = JSONReader.getJSONObject(array, i);
                    PrintType type = PrintType.getByType(JSONReader.getString(contentObject, "type"));
                    // Unknown or missing types map to NA, which has no case here, so such entries
                    // are dropped and the page can hold fewer entries than the JSON array.
                    switch (type) {
                        case TEXT:
                            model.listContent.add(new PrintTextContent(contentObject));
                            break;
                        case TEXT_TO_QR:
                            model.listContent.add(new PrintTextToQRContent(contentObject));
                            break;
                        case IMAGE:
                            model.listContent.add(new PrintImageContent(type, contentObject));
                            break;
                        case PRINT_LOGO:
                            model.listContent.add(new PrintOrderReceiptLogoContent(contentObject));
                            break;
                    }
                }
            }

            return model;
        }
    }

    /**
     * Image entry fetched by URL through Picasso. The target callbacks store the result and set
     * the volatile loaded flag that the polling background thread reads.
     */
    public static class PrintImageContent extends BasePrintContent {

        public String url;
        public int width;

        public Bitmap bitmap;
        protected volatile boolean loaded;
        /**
         * Held in a field because Picasso keeps only a weak reference to a Target, and a collected
         * target would never set loaded.
         */
        protected Target target;

        public ConfigAlignment align;

        public PrintImageContent(JSONObject object) {
            this(PrintType.IMAGE, object);
        }

        public PrintImageContent(PrintType printType, JSONObject jsonObject) {
            super(printType);

            this.url = JSONReader.getString(jsonObject, "url");
            this.width = JSONReader.getInt(jsonObject, "width", AppConstants.DEFAULT_ORDER_PRINT_IMAGE_WIDTH);
            // Alignment defaults to CENTER when the JSON gives none or an unknown value.
            this.align = ConfigAlignment.getConfigAlignment(JSONReader.getString(jsonObject, "align"), ConfigAlignment.CENTER);

            this.target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PrintImageContent.this.bitmap = resizeBitmap(bitmap);
                    loaded = true;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // A failed load still counts as loaded, leaving the bitmap null so printing
                    // can go on without the image.
                    bitmap = null;
                    loaded = true;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        /**
         * Scales the image to exactly getSize(width) pixels wide, up or down, and keeps its aspect
         * ratio. With width 50 and a 1024x768 source, the result is 256 wide and round(256 * 768 /
         * 1024) = 192 high.
         */
        private Bitmap resizeBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w < 1 || h < 1) {
                return bitmap;
            }

            int max = getSize(width);
            int widthBitmap = max;
            int heightBitmap = Math.round(1f * widthBitmap * h / w);

            Bitmap b = Bitmap.createBitmap(widthBitmap, heightBitmap, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawBitmap(bitmap, new Rect(0, 0, w, h), new RectF(0, 0, widthBitmap, heightBitmap), null);
            return b;
        }

        @Override
        public void loadData(Context context) {
            // No URL means there is nothing to fetch, so the entry is marked loaded with no
            // bitmap.
            if (TextUtils.isEmpty(url)) {
                loaded = true;
                return;
            }
            int catalogId = SettingHelper.getKioskCatalogId(context);
            Uri imageUri = null;
            File imageDir = FileUtils.getImageDir(context, catalogId);
            // Looks for a local copy first: a non-empty file named after the MD5 of the URL plus
            // ".1" in the catalog image directory, then the same MD5 name in the catalog
            // web-assets directory, and only then the URL itself.
            File imageAssets = new File(imageDir, FileAlgorithmUtils.getAlgorithmMD5(url) + ".1");
            if (imageAssets.exists() && imageAssets.length() > 0) {
                imageUri = Uri.fromFile(imageAssets);
            }

            if (imageUri == null) {
                File imageWebAssets = new File(FileUtils.getCatalogWebAssetsDir(context, catalogId), FileAlgorithmUtils.getAlgorithmMD5(url));
                if (imageWebAssets.exists() && imageWebAssets.length() > 0) {
                    imageUri = Uri.fromFile(imageWebAssets);
                }
            }

            if (imageUri == null) {
                imageUri = Uri.parse(url);
            }

            ImageUtils.getPicasso(context).load(imageUri).into(target);
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Prints the kiosk catalog's receipt logo and ignores any URL from the JSON.
     */
    public static class PrintOrderReceiptLogoContent extends PrintImageContent {

        public PrintOrderReceiptLogoContent(JSONObject object) {
            super(PrintType.PRINT_LOGO, object);
        }

        @Override
        public void loadData(Context context) {
            int catalogId = SettingHelper.getKioskCatalogId(context);
            // Without a catalog id above zero there is no logo to look up, so the entry is marked
            // done with no bitmap.
            if (catalogId < 1) {
                loaded = true;
                return;
            }
            DBAssetImage order_receipt_logo = DatabaseClient.getKioskOrderReceiptLogo(context, catalogId);
            DBImageModel imageModel;
            // The catalog's order-receipt logo asset is preferred, with the catalog's own logo as
            // the fallback. If neither exists, the entry is marked done with no bitmap.
            if (order_receipt_logo != null && order_receipt_logo.hasImage()) {
                imageModel = order_receipt_logo.getImage();
            } else {
                DBCatalogModel catalogModel = DatabaseClient.getCatalog(context, catalogId);
                if (catalogModel != null && catalogModel.hasLogo()) {
                    imageModel = catalogModel.logo();
                } else {
                    loaded = true;
                    return;
                }
            }
            int size = getSize(width);
            // The image is requested at the original size and bounded to a square of
            // getSize(width) pixels. Completion arrives through the shared target, which also runs
            // resizeBitmap.
            ImageUtils.getImageAsBitmap(context, imageModel, VirtuboxImageSize.ORIGINAL.size, size, size, target);
        }

    }

    /**
     * Wraps a bitmap that already exists, so it never loads anything and always reports itself
     * ready.
     */
    public static class PrintBitmapContent extends PrintImageContent {

        public PrintBitmapContent(Bitmap bitmap) {
            this(bitmap, AppConstants.DEFAULT_ORDER_PRINT_IMAGE_WIDTH);
        }

        public PrintBitmapContent(Bitmap bitmap, int width) {
            super(PrintType.IMAGE, null);
            this.bitmap = bitmap;
            this.width = width;
        }

        @Override
        public void loadData(Context context) {

        }

        @Override
        public boolean isLoaded() {
            return true;
        }
    }

    public static class PrintTextContent extends BasePrintContent {

        public String text;
        public int scale;
        public int scaleX;
        public int scaleY;
        public int linespace;
        public ThermalFont font;

        public LangCode langCode;
        public CodePage codePage;
        public ConfigAlignment align;
        public ConfigStyle style;

        public PrintTextContent(JSONObject jsonObject) {
            super(PrintType.TEXT);
            this.text = JSONReader.getString(jsonObject, "text");
            scale = JSONReader.getInt(jsonObject, "scale", 1);
            // scale_x and scale_y fall back to the shared scale, so {"scale":2} alone gives 2 in
            // both directions.
            scaleX = JSONReader.getInt(jsonObject, "scale_x", scale);
            scaleY = JSONReader.getInt(jsonObject, "scale_y", scale);
            linespace = JSONReader.getInt(jsonObject, "linespace", AppConstants.DEFAULT_ORDER_PRINT_TEXT_LINE_SPACE);
            font = ThermalFont.getFont(JSONReader.getString(jsonObject, "font"));
            langCode = LangCode.getLangCode(JSONReader.getString(jsonObject, "lang"));
            codePage = CodePage.getPageCode(JSONReader.getString(jsonObject, "charset"));
            align = ConfigAlignment.getConfigAlignment(JSONReader.getString(jsonObject, "align"), ConfigAlignment.CENTER);
            style = ConfigStyle.getConfigStyle(JSONReader.getString(jsonObject, "style"), ConfigStyle.REGULAR);
        }
    }

    /**
     * Renders its text as a square QR code of getSize(width) pixels. The code is generated
     * synchronously inside loadData, not through Picasso.
     */
    public static class PrintTextToQRContent extends PrintImageContent {

        public String text;

        public PrintTextToQRContent(JSONObject object) {
            super(PrintType.TEXT_TO_QR, object);
            this.text = JSONReader.getString(object, "text");
        }

        @Override
        public void loadData(Context context) {
            // Empty text is marked loaded with no QR bitmap.
            if (TextUtils.isEmpty(text)) {
                loaded = true;
                return;
            }
            int size = getSize(width);
            bitmap = ImageUtils.getTextToQrCode(text, size, size);
            loaded = true;
        }
    }

    /**
     * By default an entry has nothing to load and is always ready, which is how plain text entries
     * pass the ready check.
     */
    public static abstract class BasePrintContent {
        public PrintType type;

        public BasePrintContent(PrintType type) {
            this.type = type;
        }

        public void loadData(Context context) {

        }

        public boolean isLoaded() {
            return true;
        }
    }

    public enum PrinterMode {
        THERMAL("thermal"),
        PRINTHAND("printhand"),
        AUTO("auto"),
        NA("na");

        private final String mode;

        PrinterMode(String mode) {
            this.mode = mode;
        }

        /**
         * Matching is exact and case-sensitive on the stored string; empty or unmatched input
         * returns defaultMode.
         */
        public static PrinterMode getByMode(String str, PrinterMode defaultMode) {
            if (!TextUtils.isEmpty(str)) {
                for (PrinterMode printerMode : PrinterMode.values()) {
                    if (str.equals(printerMode.mode)) {
                        return printerMode;
                    }
                }
            }
            return defaultMode;
        }
    }

    public enum PrintType {
        TEXT("text"),
        TEXT_TO_QR("qr"),
        IMAGE("image"),
        PRINT_LOGO("logo"),
        NA("na");

        private final String type;

        PrintType(String type) {
            this.type = type;
        }

        static PrintType getByType(String str) {
            // Missing or unrecognized type strings become NA.
            return getByType(str, PrintType.NA);
        }

        static PrintType getByType(String str, PrintType defaultType) {
            if (!TextUtils.isEmpty(str)) {
                for (PrintType printType : PrintType.values()) {
                    if (str.equals(printType.type)) {
                        return printType;
                    }
                }
            }
            return defaultType;
        }
    }
}
