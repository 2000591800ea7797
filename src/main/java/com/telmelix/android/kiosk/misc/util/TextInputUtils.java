package com.telmelix.android.kiosk.misc.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseHelperBase;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.helper.RFIDScannerHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TextInputUtils {
    private final static String TAG = "TextInputUtils";
    private static final boolean DEBUG = false;

    private TextInputUtils() {
    }

    /**
     * A null activity or empty text returns without any toast. For barcode scans the kiosk config
     * is parsed on every call, and a missing or disabled integration ends the call with a toast.
     */
    public static void handle(Activity activity, String urlString, boolean fromBarcodeScanner) {
        LogUtils.sysLog(DEBUG, TAG, "TextInputUtils.handle");
        LogUtils.sysLog(DEBUG, TAG, "activity = " + activity + ", urlString = " + urlString);

        if (activity == null || TextUtils.isEmpty(urlString)) {
            return;
        }

        if (fromBarcodeScanner) {
            KioskConfig.Integration integration = KioskConfig.parse(activity)
                    .integrations.getIntegration(KioskConfig.IntegrationType.BARCODE_SCANNER);
            if (integration == null || !integration.enable) {
                toast(activity, "Kiosk Integration : " + KioskConfig.IntegrationType.BARCODE_SCANNER.displayName + " disabled.");
                return;
            }
        }

        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        Mode mode = null;

        if ("virtubox".equalsIgnoreCase(scheme)) {
            mode = Mode.getByMode(host);
            if (mode != Mode.UNKNOWN) {
                // A direct mode gets no fallback: its error message is toasted, or the raw input
                // when the message is empty.
                handle(activity, urlString, mode, new Callback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String message) {
                        toast(activity, TextUtils.isEmpty(message) ? urlString : message);
                    }
                });
                return;
            }
        }

        // Try each mode in turn until one of them handles the text
        final Mode[] modes = new Mode[]{Mode.CART, Mode.PRODUCT_SEARCH, Mode.CATEGORY_SEARCH, Mode.SEARCH};
        // One callback object serves the whole chain. Its index field tracks the running mode, and
        // onError re-enters handle with the next mode. Only the last mode's message is toasted,
        // and any success stops the chain because onComplete does nothing.
        handle(activity, urlString, modes[0], new Callback() {
            int index = 0;

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message) {
                index++;
                if (index < modes.length) {
                    handle(activity, urlString, modes[index], this);
                } else {
                    toast(activity, TextUtils.isEmpty(message) ? urlString : message);
                }
            }
        });
    }

    /**
     * Runs a single mode. Failures go to callback.onError and success to onComplete, and callback
     * may be null. The cart path reports from inside RFIDScannerHelper's callback rather than
     * before this method returns.
     */
    private static void handle(Activity activity, String urlString, Mode mode, Callback callback) {
        LogUtils.sysLog(DEBUG, TAG, "TextInputUtils.handle");
        LogUtils.sysLog(DEBUG, TAG, "activity = " + activity + ", urlString = " + urlString + ", mode = " + mode + ", callback = " + callback);

        if (activity == null || TextUtils.isEmpty(urlString)
                || mode == null || mode == Mode.UNKNOWN) {
            if (callback != null) {
                callback.onError("Invalid url = " + urlString);
            }
            return;
        }

        // A plain barcode such as "12345" has no query, so the whole input is the text. A URL with
        // a query uses only its "text" parameter, so a query without one leaves text null and
        // fails below.
        String text = urlString;
        Uri uri = Uri.parse(urlString);

        if (!TextUtils.isEmpty(uri.getQuery())) {
            text = uri.getQueryParameter("text");
        }

        if (TextUtils.isEmpty(text)) {
            if (callback != null) {
                callback.onError("Invalid url = " + uri);
            }
            return;
        }

        // The catalog id scopes the permission check, the cart lookup and both searches.
        int catalogId = SettingHelper.getKioskCatalogId(activity);

        switch (mode) {
            case TOAST:
                toast(activity, text);
                break;
            case CART:
                // Cart needs the KIOSK_ORDER permission of the current catalog. Without it, the
                // chain moves on to product search.
                if (!PermissionUtils.hasPermissions(DatabaseClient.getPermissions(activity, catalogId), VirtuBoxPermission.KIOSK_ORDER)) {
                    if (callback != null) {
                        callback.onError("Order Permission Disabled.");
                    }
                    break;
                }

                if (activity instanceof BaseKioskFlashBannerActivity) {

                    final BaseKioskFlashBannerActivity baseKioskFlashBannerActivity = (BaseKioskFlashBannerActivity) activity;

                    // The text is treated as one article code with quantity 1, the same shape an
                    // RFID tag scan produces.
                    ArrayList<RFIDScannerHelper.ArticleData> articles = new ArrayList<>();
                    articles.add(new RFIDScannerHelper.ArticleData(text, 1));
                    RFIDScannerHelper.loadData(activity, catalogId, articles, true, new RFIDScannerHelper.TagScanCallback(activity, catalogId) {
                        @Override
                        public void onComplete(ArrayList<DBCartModel> cartModelArrayList, HashMap<Integer, DBPackageModel> packageHashMap, HashMap<Integer, DBProductModel> productHashMap, HashMap<Integer, DBCatalogFileModel> catalogFileHashMap) {
                            // Only a non-empty cart result counts as success. The callback is told
                            // first, then the cart opens with a true flag stored under the
                            // barcode-scanner integration name.
                            if (cartModelArrayList != null && !cartModelArrayList.isEmpty()) {
                                if (callback != null) {
                                    callback.onComplete();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, true);
                                baseKioskFlashBannerActivity.openCart(bundle, false);
                            } else {
                                if (callback != null) {
                                    callback.onError("No Result Found");
                                }
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (callback != null) {
                                callback.onError(message);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.onError("Not Supported Here.");
                    }
                }
                break;
            case PRODUCT_SEARCH:

                if (activity instanceof BaseKioskFlashBannerActivity) {
                    BaseKioskFlashBannerActivity baseActivity = (BaseKioskFlashBannerActivity) activity;

                    Cursor cursor = DatabaseClient.getSearchCursor(activity, catalogId, -1, text, 1, null, true, false, false);
                    if (cursor != null && cursor.getCount() >= 1) {
                        cursor.moveToNext();

                        int id = DatabaseHelperBase.getInt(cursor, "id");
                        String source = DatabaseHelperBase.getString(cursor, "_search_source");
                        // onComplete is sent even when the top row comes from another source, so
                        // any match ends the chain, even if nothing is opened.
                        boolean isProduct = SearchResultSourceType.PRODUCT.source.equalsIgnoreCase(source);
                        // The cursor is closed as soon as both columns are read, so both branches
                        // release it before calling into the activity.
                        cursor.close();

                        if (isProduct) {
                            baseActivity.enableCheckPrevFragment(true);
                            baseActivity.openProduct(id, false);
                            baseActivity.enableCheckPrevFragment(false);
                        }

                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (callback != null) {
                            callback.onError("No Result Found");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Not Supported Here.");
                    }
                }
                break;
            case CATEGORY_SEARCH:

                if (activity instanceof BaseKioskFlashBannerActivity) {
                    BaseKioskFlashBannerActivity baseActivity = (BaseKioskFlashBannerActivity) activity;

                    // Category search is scoped to the catalog's root category, so a missing
                    // catalog fails before any query runs.
                    DBCatalogModel catalog = DatabaseClient.getCatalog(activity, catalogId);
                    if (catalog == null) {
                        if (callback != null) {
                            callback.onError("Catalog not found.");
                        }
                        break;
                    }

                    Cursor cursor = DatabaseClient.getSearchCursor(activity, catalogId, catalog.root_category_id, text, 1, null, false, true, false);
                    if (cursor != null && cursor.getCount() >= 1) {
                        cursor.moveToNext();

                        int id = DatabaseHelperBase.getInt(cursor, "id");
                        String source = DatabaseHelperBase.getString(cursor, "_search_source");
                        // As with products, a top row of another source still counts as complete.
                        boolean isCategory = SearchResultSourceType.CATEGORY.source.equalsIgnoreCase(source);
                        cursor.close();

                        if (isCategory) {
                            baseActivity.enableCheckPrevFragment(true);
                            baseActivity.openCategory(id, false);
                            baseActivity.enableCheckPrevFragment(false);
                        }

                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (callback != null) {
                            callback.onError("No Result Found");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Not Supported Here.");
                    }
                }
                break;
            case SEARCH:

                // General search hands the text to the activity and always reports success, so in
                // a BaseKioskFlashBannerActivity the fallback chain never ends in a toast.
                if (activity instanceof BaseKioskFlashBannerActivity) {
                    ((BaseKioskFlashBannerActivity) activity).handleQuery(text);

                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Not Supported Here.");
                    }
                }
                break;
            case NAVIGATE:
                if (activity instanceof BaseKioskFlashBannerActivity) {
                    BaseKioskFlashBannerActivity baseActivity = (BaseKioskFlashBannerActivity) activity;

                    // The "mode" query parameter picks the target, ignoring case. A missing or
                    // unknown value maps to NA and fails.
                    String navigateModeString = uri.getQueryParameter("mode");
                    NavigateMode navigateMode = NavigateMode.getByMode(navigateModeString);
                    if (navigateMode == NavigateMode.NA) {
                        if (callback != null) {
                            callback.onError(mode.mode + " : mode = " + navigateModeString + " not supported.");
                        }
                        break;

                    }

                    int id = getId(text, 0);
                    if (id < 1) {
                        if (callback != null) {
                            callback.onError("Invalid url = " + uri);
                        }
                        break;
                    }

                    // Only FACILITY and PRODUCT can arrive here, because NA was rejected above.
                    switch (navigateMode) {
                        case FACILITY:
                            int mapId = getId(uri.getQueryParameter("map"), -1);
                            baseActivity.openMapFacility(mapId, id);
                            break;
                        case PRODUCT:
                            baseActivity.openProductTakeMeThere(id);
                            break;
                    }

                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Not Supported Here.");
                    }
                }
                break;
        }
    }

    /**
     * Parses a decimal int. It returns defaultValue for null, empty or unparsable input, including
     * numbers outside int range.
     */
    private static int getId(String idString, int defaultValue) {
        if (TextUtils.isEmpty(idString)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    /**
     * The toast is posted through ViewUtils.runOnUiThread, so callers such as the cart callback
     * need not be on the UI thread.
     */
    private static void toast(final Context mContext, final String text) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public enum Mode {
        TOAST("toast"), CART("cart"), PRODUCT_SEARCH("product"), CATEGORY_SEARCH("category"), SEARCH("search"), NAVIGATE("navigate"), UNKNOWN("unknown");
        public final String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        public static Mode getByMode(String mode) {
            return getByMode(mode, Mode.UNKNOWN);
        }

        public static Mode getByMode(String mode, Mode defaultMode) {
            if (!TextUtils.isEmpty(mode)) {
                for (Mode element : values()) {
                    if (element != null && mode.equalsIgnoreCase(element.mode)) {
                        return element;
                    }
                }
            }
            return defaultMode;
        }
    }

    /**
     * Targets for the navigate mode's "mode" parameter. NA is the default for no match and also
     * matches the literal "na".
     */
    public enum NavigateMode {
        PRODUCT("product"), FACILITY("facility"), NA("na");
        public final String mode;

        NavigateMode(String mode) {
            this.mode = mode;
        }

        public static NavigateMode getByMode(String mode) {
            return getByMode(mode, NavigateMode.NA);
        }

        public static NavigateMode getByMode(String mode, NavigateMode defaultMode) {
            if (!TextUtils.isEmpty(mode)) {
                for (NavigateMode element : values()) {
                    if (element != null && mode.equalsIgnoreCase(element.mode)) {
                        return element;
                    }
                }
            }
            return defaultMode;
        }
    }

    /**
     * Result of one mode. The message given to onError may be empty, in which case the public
     * handle toasts the original input.
     */
    public interface Callback {
        void onComplete();

        void onError(String message);
    }
}
