/*
 * Drives a separate RFID reader app through broadcasts and turns scanned article counts into
 * stored cart rows. registerReceiver listens for the reader's responses and sends a connect
 * request. callRFIDReader checks that the app is installed, that the order permission is granted
 * and that the RFID integration is configured, then broadcasts a command that carries the reader
 * IP. Each response goes to the callbacks registered by earlier calls, which are then dropped.
 * TagScanCallback parses a continuous-scan response into ArticleData and calls loadData, which
 * looks up articles, packages, products and catalog files in the database, merges them into cart
 * rows and saves them.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils;
import com.telmelix.android.kiosk.model.db.DBArticleModel;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.SimpleRegisterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RFIDScannerHelper {

    private static final String TAG = "RFIDScannerHelper";
    private static final boolean DEBUG = false;

    private static final String ACTION_GET = "com.android.virtukiosk.ACTION_GET_RFID_TAG_DATA";
    private static final String ACTION_SEND = "com.android.rfidreader.ACTION_SEND_RFID_READER_DATA";
    private static final String ACTION = "action";
    private static final String RESPONSE = "response";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String PAYLOAD = "payload";

    /**
     * Holds the currently registered receiver, if any, so unRegisterReceiver can remove it;
     * registerReceiver replaces it on each call.
     */
    private static BroadcastReceiver broadcastReceiver;
    /**
     * Callbacks waiting for the next response. The list is cleared after every response, so each
     * registration serves one reply.
     */
    private static final SimpleRegisterHelper<Callback> simpleRegisterHelper = new SimpleRegisterHelper<>();

    private RFIDScannerHelper() {
    }

    /**
     * Returns without action for a null context or a disabled integration. Otherwise it builds a
     * new receiver on each call, registers it and sends CONNECT without a callback, so connect
     * failures only reach the log.
     */
    public static void registerReceiver(Context context) {
        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.registerReceiver");
        if (context == null) {
            return;
        } else if (isDisableRFIDScanner(context)) {
            return;
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.initReceiver.onReceive");
                if (intent != null) {
                    String action = intent.getAction();
                    if (ACTION_GET.equals(action)) {
                        String response = intent.getStringExtra(RESPONSE);
                        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.initReceiver.onReceive.response = " + response);
                        // Every waiting callback gets the raw response string; parsing is left to
                        // the callback, as TagScanCallback does.
                        simpleRegisterHelper.notifyCallback(new SimpleRegisterHelper.NotifyCallback<Callback>() {
                            @Override
                            public void notifyCallback(Callback object) {
                                object.onResponseReceive(response);
                            }
                        });
                        // Callbacks are one-shot, so later responses need another callRFIDReader
                        // call with a callback.
                        simpleRegisterHelper.clear();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_GET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Exported so responses broadcast by the separate reader app can reach this receiver.
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        callRFIDReader(context, CallType.CONNECT);
    }

    public static void unRegisterReceiver(Context context) {
        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.unRegisterReceiver");
        if (context != null && broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public static void callRFIDReader(Context context, CallType callType) {
        callRFIDReader(context, callType, null);
    }

    /**
     * Each refusal (app missing, no order permission, integration absent or disabled, or an
     * exception) is reported through callback.onError when a callback is given, and in every such
     * case nothing is broadcast.
     */
    public static void callRFIDReader(Context context, CallType callType, Callback callback) {
        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID." + callType.key);

        if (!DeviceUtils.isPackageExist(context, "com.android.rfidreader")) {
            LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID package = com.android.rfidreader not exist.");
            if (callback != null) {
                callback.onError("RFID Reader application is missing.");
            }
            return;
        }

        try {
            // The permission is checked against the catalog stored in settings, not one passed by
            // the caller.
            boolean hasOrderPermission = PermissionUtils.hasPermissions(DatabaseClient.getPermissions(context, SettingHelper.getKioskCatalogId(context)), VirtuBoxPermission.KIOSK_ORDER);

            if (!hasOrderPermission) {
                if (callback != null) {
                    callback.onError("Order Permission Disabled.");
                }
                return;
            }
            KioskConfig kioskConfig = KioskConfig.parse(context);
            KioskConfig.Integration integration = kioskConfig.integrations.getIntegration(KioskConfig.IntegrationType.RFID_SCANNER);

            // A missing RFID entry, or one of another integration type, falls to the else branch
            // and is reported as disabled.
            if (integration instanceof KioskConfig.RFIDScannerIntegration) {
                KioskConfig.RFIDScannerIntegration rfidScannerIntegration = (KioskConfig.RFIDScannerIntegration) integration;

                if (rfidScannerIntegration.enable) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_SEND);
                    intent.setPackage("com.android.rfidreader");
                    intent.putExtra(ACTION, ACTION_GET);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(IP_ADDRESS, rfidScannerIntegration.ip);
                    // The call type's key becomes a true flag next to the IP; for example, CONNECT
                    // sends {"ipAddress":<configured ip>,"connectRfid":true}.
                    jsonObject.put(callType.key, true);
                    intent.putExtra(PAYLOAD, jsonObject.toString());
                    context.sendBroadcast(intent);

                    if (callback != null) {
                        // The callback is registered only when the broadcast actually went out, so
                        // it waits for the reply to this command.
                        simpleRegisterHelper.register(callback);
                    }

                    LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID." + callType.key + ".sendBroadcast");
                    return;
                } else {
                    LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID disable in kiosk settings.");
                    if (callback != null) {
                        callback.onError("Kiosk Integration : " + KioskConfig.IntegrationType.RFID_SCANNER.displayName + " disabled.");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError("Kiosk Integration : " + KioskConfig.IntegrationType.RFID_SCANNER.name + " disabled.");
                    return;
                }
            }
        } catch (JSONException e) {
            LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID." + callType.key + " error = " + e.getMessage());
            if (callback != null) {
                callback.onError("Error : " + e.getMessage());
            }
        } catch (Exception e) {
            LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.callRFID." + callType.key + " error = " + e.getMessage());
            if (callback != null) {
                callback.onError("Error : " + e.getMessage());
            }
        }
    }

    /**
     * True when the config is missing, has no integrations, or does not enable the RFID scanner
     * integration.
     */
    public static boolean isDisableRFIDScanner(Context context) {
        KioskConfig config = KioskConfig.parse(context);
        return config == null || config.integrations == null || !config.integrations.isEnable(KioskConfig.IntegrationType.RFID_SCANNER);
    }

    /**
     * One scanned article code with its count; loadData ignores entries with an empty code or a
     * quantity below 1.
     */
    public static class ArticleData {
        public String article;
        public int quantity;

        public ArticleData(String article, int quantity) {
            this.article = article;
            this.quantity = quantity;
        }
    }

    /**
     * key is both the flag sent to the reader and, for SCAN_TAG_CONTINUOUS, the actionType that
     * TagScanCallback expects in replies.
     */
    public enum CallType {
        CONNECT("connectRfid"),
        DISCONNECT("disconnectRfid"),
        IS_CONNECT("isConnected"),
        SCAN_TAG_CONTINUOUS("tagScanContinuous"),
        ;

        public final String key;

        CallType(String key) {
            this.key = key;
        }
    }

    public interface Callback {
        void onResponseReceive(String response);

        void onError(String error);
    }

    /**
     * Adds to the existing cart rather than replacing it.
     */
    public static void loadData(Context context, int catalogId, ArrayList<ArticleData> articleDataList, TagScanCallback callback) {
        loadData(context, catalogId, articleDataList, false, callback);
    }

    /**
     * Without a callback nothing happens, and a null or empty list completes at once with null
     * arguments. Otherwise every outcome is reported through the callback on the calling thread.
     * With removePrevious set, the whole cart for the catalog is rebuilt; otherwise only new rows
     * are inserted.
     */
    public static void loadData(Context context, int catalogId, ArrayList<ArticleData> articleDataList, boolean removePrevious, TagScanCallback callback) {
        if (callback == null) {
            return;
        }

        String csvArticles = "";
        if (articleDataList == null || articleDataList.isEmpty()) {
            callback.onComplete();
            return;
        } else {
            for (ArticleData articleData : articleDataList) {
                // Entries that are null, have no article or have a quantity under 1 are left out
                // of the lookup; for example A1×2, B'7×1 and C3×0 give 'A1', 'B''7'.
                if (articleData == null) {
                    continue;
                }
                String article = articleData.article;
                if (TextUtils.isEmpty(article) || articleData.quantity < 1) {
                    continue;
                }
                // quotes are doubled so the article stays a single SQL literal
                String quotedArticle = "'" + article.replace("'", "''") + "'";
                if (TextUtils.isEmpty(csvArticles)) {
                    csvArticles = quotedArticle;
                } else {
                    csvArticles += ", " + quotedArticle;
                }
            }
        }

        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.loadData csvArticles = " + csvArticles);

        HashMap<String, DBArticleModel> articlesMap = DatabaseClient.getArticlesMap(context, catalogId, csvArticles);

        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.loadData articlesMap = " + articlesMap);
        // No matching article aborts the load with an error that lists the requested articles.
        if (articlesMap == null || articlesMap.isEmpty()) {
            LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
            stringParamData.add(LocalizeStringUtils.StringParam.PACKAGE_ARTICLES, csvArticles);
            callback.onError(LocalizeStringUtils.getString(context, R.string.err_article_not_found, stringParamData));
            return;
        }
        // These lists may repeat an id when several articles share a package or product.
        ArrayList<Integer> packageIds = new ArrayList<>();
        ArrayList<Integer> productIds = new ArrayList<>();

        for (String article : articlesMap.keySet()) {
            DBArticleModel dbArticleModel = articlesMap.get(article);
            if (dbArticleModel == null) {
                continue;
            }
            packageIds.add(dbArticleModel.package_id);
            productIds.add(dbArticleModel.product_id);
        }

        HashMap<Integer, DBPackageModel> packagesMap = DatabaseClient.getPackagesMap(context, catalogId, packageIds);
        HashMap<Integer, DBProductModel> productsMap = DatabaseClient.getProductsMap(context, catalogId, productIds);
        // Catalog files are not checked; only missing packages or products fail the load.
        HashMap<Integer, DBCatalogFileModel> catalogFilesMap = DatabaseClient.getCatalogFilesMapByPackageIds(context, catalogId, packageIds);

        if (packagesMap == null || packagesMap.isEmpty() || productsMap == null || productsMap.isEmpty()) {
            LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
            stringParamData.add(LocalizeStringUtils.StringParam.PACKAGE_ARTICLES, csvArticles);
            callback.onError(LocalizeStringUtils.getString(context, R.string.err_article_not_found, stringParamData));
            return;
        }

        HashMap<String, DBCartModel> cartMap = new HashMap<>();
        ArrayList<DBCartModel> carts;

        // Only existing rows whose package belongs to a scanned article are mapped, and each
        // article in that package's config points to the row, so a scanned article adds to it.
        // carts keeps every existing row, mapped or not, because the cart is cleared and fully
        // re-inserted below.
        if (removePrevious) {
            // map existing cart items by their package articles.

            carts = DatabaseClient.getCarts(context, catalogId);

            if (carts == null) {
                carts = new ArrayList<>();
            }

            for (DBCartModel cart : carts) {
                if (cart == null) {
                    continue;
                }

                DBPackageModel dbPackageModel = packagesMap.get(cart.package_id);

                if (dbPackageModel == null) {
                    continue;
                }

                ArrayList<String> articles = dbPackageModel.getConfig().articles;

                if (articles == null || articles.isEmpty()) {
                    continue;
                }

                for (String article : articles) {
                    if (TextUtils.isEmpty(article)) {
                        continue;
                    }
                    cartMap.put(article, cart);
                }
            }
        } else {
            carts = new ArrayList<>();
        }


        // now add articles to cart.
        for (ArticleData articleData : articleDataList) {
            // Articles that any lookup missed are skipped without an error.
            String article = articleData.article;
            DBArticleModel dbArticleModel = articlesMap.get(article);
            if (dbArticleModel == null) {
                continue;
            }
            DBPackageModel dbPackageModel = packagesMap.get(dbArticleModel.package_id);
            if (dbPackageModel == null) {
                continue;
            }
            DBProductModel dbProductModel = productsMap.get(dbArticleModel.product_id);
            if (dbProductModel == null) {
                continue;
            }

            // Repeated articles merge: the first occurrence creates a row and later ones add to
            // it. For example, an existing row of 1 plus a scan of 3 ends at 4, and two scans of
            // A1 in one list give one row.
            DBCartModel existingCart = cartMap.get(article);
            if (existingCart == null) {
                DBCartModel dbCartModel;

                dbCartModel = new DBCartModel(context, dbProductModel, dbPackageModel, articleData.quantity, "");
                cartMap.put(article, dbCartModel);
                carts.add(dbCartModel);
            } else {
                // the updated carts model list will be added to cart, so there is no need to again call add card. just update its model.
                existingCart.quantity += articleData.quantity;
            }
        }

        LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.loadData carts = " + carts);

        // The clear happens only after all rows are built. Without removePrevious, the new rows
        // are inserted alongside the existing cart.
        if (removePrevious) {
            // delete all cart items before inserting.
            DatabaseClient.clearCart(context, catalogId);
        }

        DatabaseClient.insertCarts(context, carts);

        // The maps cover only the scanned articles' packages and products, not the rows kept from
        // the earlier cart.
        callback.onComplete(carts, packagesMap, productsMap, catalogFilesMap);
    }

    /**
     * Handles only responses whose actionType matches the continuous-scan key, ignoring case;
     * other responses are dropped without any callback.
     */
    public static abstract class TagScanCallback implements Callback {
        private final CallType callType = CallType.SCAN_TAG_CONTINUOUS;
        private final Context mContext;
        private final int catalogId;

        public TagScanCallback(Context context, int catalogId) {
            this.mContext = context;
            this.catalogId = catalogId;
        }

        @Override
        public void onResponseReceive(String response) {
            LogUtils.sysLog(DEBUG, TAG, "RFIDScannerHelper.TagScanCallback.onResponseReceive response = " + response);
            JSONObject jsonObject = JSONReader.getJSONObject(response);
            String actionType = JSONReader.getString(jsonObject, "actionType");

            if (callType.key.equalsIgnoreCase(actionType)) {
                String status = JSONReader.getString(jsonObject, "status");
                if ("success".equalsIgnoreCase(status)) {
                    JSONObject dataJson = JSONReader.getJSONObject(jsonObject, "data");

                    if (dataJson == null) {
                        onError(LocalizeStringUtils.getString(mContext, R.string.err_invalid_data));
                        return;
                    }
                    ArrayList<ArticleData> articleDataList = new ArrayList<>();

                    // Each key of "data" is an article and its value is the count; for example
                    // {"A1":2,"B7":1} gives two ArticleData entries, which loadData adds without
                    // removing previous rows.
                    for (Iterator<String> it = dataJson.keys(); it.hasNext(); ) {
                        String article = it.next();
                        int count = JSONReader.getInt(dataJson, article);
                        articleDataList.add(new ArticleData(article, count));
                    }
                    loadData(mContext, catalogId, articleDataList, this);
                } else {
                    // Uses the response's error text, or a localized generic message when none is
                    // given.
                    onError(JSONReader.getString(jsonObject, "error", LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong)));
                }
            }
        }

        public abstract void onComplete(ArrayList<DBCartModel> cartModels, HashMap<Integer, DBPackageModel> packageModelHashMap,
                                        HashMap<Integer, DBProductModel> productModelHashMap, HashMap<Integer, DBCatalogFileModel> catalogFileModelHashMap);

        /**
         * Called for an empty scan; subclasses receive null for every argument.
         */
        public void onComplete() {
            onComplete(null, null, null, null);
        }
    }
}
