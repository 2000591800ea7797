/*
 * Shows and removes status banners laid over an activity's window content. All state is static:
 * MAP_VIEW holds one banner per type, and MAP_REQUEST holds the token of the latest pending
 * internet check. showKioskOfflineStatus first hides the current banner of the config's type.
 * Then, on the UI thread, it either starts an asynchronous internet check or inspects the
 * printers, and calls addView only when the check reports offline or no printer is found.
 * hideKioskOfflineStatus cancels a pending check by dropping its token and detaches the stored
 * banner.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskOfflineStatusConfig;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.BasePrintActivity;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.TextUtils;

public class KioskOfflineStatusHelper {
    /**
     * Holds at most one banner per type. An entry is added in addView and dropped when its banner
     * detaches or is removed by hide. remove(key, value) drops the entry only while it still maps
     * to that exact view, so a newer banner of the same type keeps its entry.
     */
    private static final Map<KioskOfflineStatusConfig.Type, View> MAP_VIEW = new HashMap<>();

    /**
     * Latest pending internet check per type; only the matching callback may add a banner.
     */
    private static final Map<KioskOfflineStatusConfig.Type, Object> MAP_REQUEST = new ConcurrentHashMap<>();

    private KioskOfflineStatusHelper() {

    }

    public static void showKioskOfflineStatus(final BaseActivity activity, final KioskOfflineStatusConfig config) {
        if (activity == null || config == null) {
            return;
        }

        // All view and map work below runs on the UI thread through ViewUtils.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || config == null) {
                    return;
                }

                KioskOfflineStatusConfig.Type type = config.type;
                // Hiding comes first, so a config with display false or empty text just removes
                // the banner of its type and cancels any pending internet check.
                hideKioskOfflineStatus(type);

                if (TextUtils.isEmpty(config.text) || !config.display) {
                    return;
                }

                switch (type) {
                    case INTERNET:
                        // Each check gets a new token. A later show or a hide replaces or drops
                        // that token, so only the newest INTERNET check can add a banner.
                        final Object request = new Object();
                        MAP_REQUEST.put(type, request);
                        WifiUtils.isInternetAccess(activity, new WifiUtils.Callback() {
                            @Override
                            public void onOffline(String msg) {
                                // remove(key, value) on the ConcurrentHashMap consumes the token
                                // atomically, and only if it is still current. A stale callback
                                // does nothing, and once the token is consumed it cannot add a
                                // second banner.
                                if (MAP_REQUEST.remove(config.type, request)) {
                                    addView(activity, config);
                                }
                            }

                            // Nothing to add here, because the earlier hide already removed any
                            // old banner.
                            @Override
                            public void onOnline() {

                            }
                        });
                        break;
                    case PRINTER:
                        // The printer banner needs printing enabled in the kiosk config and an
                        // activity that is a BasePrintActivity. Even then it shows only when
                        // PrintController returns a null or empty printer list.
                        KioskConfig kioskConfig = KioskConfig.parse(activity);
                        if (kioskConfig == null || kioskConfig.print == null || !kioskConfig.print.isPrintable()) {
                            return;
                        }
                        if (activity instanceof BasePrintActivity) {
                            BasePrintActivity printActivity = ((BasePrintActivity) activity);
                            List<IPrinter> printers = PrintController.getInstance(printActivity, kioskConfig).getPrinters();
                            if (printers == null || printers.isEmpty()) {
                                addView(activity, config);
                            }
                        }
                        break;
                }
            }
        });
    }

    private static void addView(final BaseActivity activity, KioskOfflineStatusConfig config) {
        if (activity == null || config == null) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the XML root's layout params are dropped and replaced by
        // the FrameLayout params built below.
        View view = layoutInflater.inflate(R.layout.layout_offline_status, null, false);
        MAP_VIEW.put(config.type, view);
        final KioskOfflineStatusConfig.Type viewType = config.type;
        // Detaching from the window clears the map entry, but only while the entry still holds
        // this view.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                MAP_VIEW.remove(viewType, v);
            }
        });
        // mutate gives this banner its own background drawable state, so recoloring it does not
        // affect other views that share the same drawable.
        view.getBackground().mutate();

        int textColor = ColorUtils.getColor(activity, config.text_color, R.color.color_k_os_text_color);
        int bgColor = ColorUtils.getColor(activity, config.bg_color, R.color.color_k_os_bg_color);

        ViewUtils.setThemeColor(view, bgColor, bgColor, 4.0F, true, 1);

        TextView tvText = view.findViewById(R.id.text);
        // Padding values are in dp and are converted to pixels. The margins below are assigned as
        // given.
        tvText.setPadding((int) ViewUtils.getDpToPx(activity, config.padding.left),
                (int) ViewUtils.getDpToPx(activity, config.padding.top),
                (int) ViewUtils.getDpToPx(activity, config.padding.right),
                (int) ViewUtils.getDpToPx(activity, config.padding.bottom));
        tvText.setTextColor(textColor);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.size);
        tvText.setText(config.text);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // ORs the horizontal and vertical gravity of pos into one value that places the banner
        // inside the window's content frame.
        layoutParams.gravity = config.pos.getGravityHorizontal() | config.pos.getGravityVertical();
        layoutParams.leftMargin = config.margin.left;
        layoutParams.topMargin = config.margin.top;
        layoutParams.rightMargin = config.margin.right;
        layoutParams.bottomMargin = config.margin.bottom;

        // addContentView places the banner on top of the activity's existing content.
        activity.getWindow().addContentView(view, layoutParams);
    }

    public static void hideKioskOfflineStatus(final KioskOfflineStatusConfig.Type type) {
        // the banner there now: a banner added before the posted removal runs stays
        MAP_REQUEST.remove(type);
        // The banner is read now, on the caller's thread, and that same instance is removed later
        // on the UI thread.
        final View oldView = MAP_VIEW.get(type);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (oldView != null) {
                    ViewParent parent = oldView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(oldView);
                        // The entry is dropped only if the view was attached to a ViewGroup. A
                        // view that was never attached stays in the map.
                        MAP_VIEW.remove(type, oldView);
                    }
                }
            }
        });
    }
}
