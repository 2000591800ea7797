/*
 * Builds a kiosk settings screen as one RecyclerView fed by a list of small row objects.
 * ConfigText rows become tappable buttons, Config rows become labelled switches backed by boolean
 * settings, and ConfigLargeText rows show plain text. configView builds that list in display order
 * from the loaded catalog, the kiosk config, the server and demo flags and the boot time, then
 * hands it to ConfigRvAdapter, which picks a layout by row class. Printer rows send a one-page
 * test print through PrintController and show live status on their button. While resumed, the
 * screen listens for NFC reads and rewrites one text row with the last card UID.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrofen.intentapi.IPrinterInfo;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.IPrintStatusCallback;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.PrintHandPrinter;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.NFCReaderHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NFCReaderHelper.Callback, but only receives reads between onResume and onPause, where
 * it registers and unregisters itself.
 */
public class KioskConfigSettingsActivity extends BaseDebugActivity implements NFCReaderHelper.Callback {

    /**
     * Tag passed to setupActivity along with the layout resource.
     */
    private static final String LOG_CLASS = "KioskConfigSettingsActivity";
    private static final boolean SHOW_USB_DEVICES = false;
    private RecyclerView rv;
    /**
     * Read from the "catalogId" extra, defaulting to 0 when the extra is absent, and used for the
     * catalog lookup in loadFromStorage.
     */
    private int catalogId;
    private DBCatalogModel catalog;
    /**
     * Keeps the same object the adapter's list holds, so onReceive can change its title in place
     * and have it show on the next rebind.
     */
    private ConfigLargeText configNFC;
    /**
     * Can be null; configView checks it before reading the print section.
     */
    private KioskConfig kioskConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_kiosk_settings_config);
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        // catalog can come back null here, which isValidActivity reports as an invalid screen.
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        kioskConfig = KioskConfig.parse(mContext);
    }

    @Override
    public boolean isValidActivity() {
        // configData and configView read catalog fields without a null check, so they depend on
        // this returning true first.
        return catalog != null;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = "Kiosk Settings Config";
    }

    @Override
    public void findView() {
        rv = findViewById(R.id.rv);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void configView() {
        int screenColor = getScreenColor();
        // The order rows are added in is the on-screen order; mixing row classes in one list works
        // because the adapter dispatches on each object's class.
        List<Object> list = new ArrayList<>();

        // Printer rows appear only when the kiosk config has a printable print section. PRINTHAND
        // is forced, so it is listed even with no printer object, while THERMAL is skipped when
        // PrintController returns no printer for that mode.
        if (kioskConfig != null && kioskConfig.print != null && kioskConfig.print.isPrintable()) {
            addPrinterButton(list, PrintData.PrinterMode.PRINTHAND, true);
            addPrinterButton(list, PrintData.PrinterMode.THERMAL, false);
        }

        list.add(new ConfigText(getThemeBGColor(), getThemeTextColor(), getResources().getString(R.string.debug_up_time), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, UptimeActivity.class);
                // Passes the kiosk catalog id from settings, not this screen's catalogId extra, so
                // the two can differ.
                i.putExtra("catalogId", SettingHelper.getKioskCatalogId(mContext));
                startActivity(i);
            }
        }));

        // The image indicator switch is only offered when running against the test server.
        if (SettingClient.isTestServer(mContext)) {
            // Each Config reads its current value from the named boolean setting, defaulting to
            // false, and writes the new value back when toggled.
            list.add(new Config(mContext, screenColor, getResources().getString(R.string.debug_image_enabled_indicator), "enabled_image_indicator"));

        }

        list.add(new Config(mContext, screenColor, getResources().getString(R.string.debug_toast_offline_web_assets), "enabled_toast_offline_indicator"));

        list.add(new Config(mContext, screenColor, getResources().getString(R.string.debug_toast_online_web_assets), "enabled_toast_online_indicator"));

        list.add(new Config(mContext, screenColor, getResources().getString(R.string.debug_web_resource_no_cache), "enabled_web_resource_no_cache"));

        // Touch-point display is offered for demo catalogs or when the kiosk itself is flagged as
        // a demo.
        if (catalog.is_account_for_demo || SettingHelper.isKioskDemo(mContext)) {
            list.add(new Config(mContext, screenColor, getResources().getString(R.string.debug_show_points_xy), "enabled_show_touch_points"));
        }

        list.add(new ConfigText(getThemeBGColor(), getThemeTextColor(), getResources().getString(R.string.debug_clear_web_resource_cache), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A throwaway WebView exists only to call clearCache(true), which clears the
                // application's WebView cache including disk files; it is destroyed straight
                // after.
                WebView webView = new WebView(mContext);
                webView.clearCache(true);
                webView.destroy();
                toast(R.string.debug_msg_clear_web_resource_cache);
            }
        }));

        list.add(new ConfigText(getThemeBGColor(), getThemeTextColor(), getResources().getString(R.string.debug_stock_report), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, KioskSettingStockReportActivity.class);
                startActivity(i);
            }
        }));

        // Starts with an empty title in black 18sp text; onReceive fills in the UID later.
        list.add(configNFC = new ConfigLargeText("", Color.BLACK, 18));

        // "Go to home" is only offered during the first five minutes after boot
        if (SettingHelper.getBootTime(mContext) + 1000 * 60 * 5 > System.currentTimeMillis()) {
            // Example: a boot time of 1,000,000 ms gives a cutoff of 1,300,000 ms, so the button
            // is listed only if the screen is built before then; the check runs once, so it stays
            // if the screen is left open past the cutoff.
            list.add(new ConfigText(getThemeBGColor(), getThemeTextColor(), getResources().getString(R.string.debug_go_to_home), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.gotoHome(mContext);
                }
            }));
        }

        // The adapter keeps this list reference, so later changes to its row objects show after a
        // notify.
        ConfigRvAdapter adapter = new ConfigRvAdapter(mContext, list);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
    }

    /**
     * Builds the label for one printer row and adds a button whose click sends a test print; with
     * forceShow false, a mode that has no printer adds nothing.
     */
    private void addPrinterButton(List<Object> list, PrintData.PrinterMode mode, boolean forceShow) {
        PrintController controller = PrintController.getInstance(mContext, kioskConfig);
        IPrinter printer = controller.getPrinter(mode);

        if (!forceShow && printer == null) {
            return;
        }

        // Example for a connected PrintHand printer named P: msg ends as "Printer:
        // P\nConnected\nVersion Name : ...\nVersion Code : ...". With no printer it becomes
        // "Printer: PRINTHAND\nNot Connected".
        String msg = "";
        String connected = "Not Connected";
        String versionsInfo = "";

        if (printer != null) {
            if (printer.isPrinterConnected()) {
                connected = "Connected";
            }
            msg = "Printer: ";
            String printerName = printer.getPrinterServiceType().getPrinterName();

            if (printer instanceof PrintHandPrinter) {
                // The PrintHand printer's own name replaces the service type name when available;
                // a RemoteException from the remote call falls back to the service type name.
                IPrinterInfo pInfo = ((PrintHandPrinter) printer).getCurrentPrinter();
                if (pInfo != null) {
                    try {
                        printerName = pInfo.getName();
                    } catch (RemoteException e) {
                        printerName = printer.getPrinterServiceType().getPrinterName();
                    }
                }

                // Version lines are built only for PrintHand, from the version name and code of
                // the installed "com.torrofen.printhand" package.
                versionsInfo = "Version Name : " + DeviceUtils.getVersionName(mContext, "com.torrofen.printhand") + "\nVersion Code : " + DeviceUtils.getVersionCode(mContext, "com.torrofen.printhand");
            }

            msg += printerName;
        } else {
            msg = "Printer: " + mode.name();
        }

        // Snapshot taken before the status line is appended, just "Printer: name".
        final String finalMsgPrinter = msg;

        msg += "\n" + connected;
        if (!TextUtils.isEmpty(versionsInfo)) {
            msg += "\n" + versionsInfo;
        }

        final String finalMsg = msg;
        // Built with "Connected" whatever the real state is; this is the text that gets printed.
        final String finalText = finalMsgPrinter + "\nConnected";
        final IPrinter finalPrinter = printer;
        ConfigText config = new ConfigText(getThemeBGColor(), getThemeTextColor(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument order matters: printText receives finalMsg as its finalText parameter
                // (the full label restored on the button) and finalText as its msgText parameter
                // (the text printed).
                printText(v, finalMsgPrinter, finalPrinter, mode, finalMsg, finalText);
            }
        });
        list.add(config);
    }

    /**
     * Sends a one-page text print through PrintController. text is used only in the not-connected
     * toast, finalText is the button label to restore, and msgText is the content that is printed.
     */
    private void printText(@NonNull final View view, String text, IPrinter printer, PrintData.PrinterMode mode, String finalText, String msgText) {
        if (printer == null) {
            // Example: a null printer with text "Printer: PRINTHAND" toasts "Printer: PRINTHAND
            // Not Connected", and nothing is disabled or sent.
            toast((TextUtils.isEmpty(text) ? "Printer" : text) + " Not Connected");
            return;
        }

        toast("Printing...");
        // Stays disabled until one of the result callbacks runs, so repeated taps cannot start
        // overlapping prints.
        view.setEnabled(false);

        // Builds a bare PrintData holding one page with one text item; convertTextToImage false
        // asks for the content to be sent as text rather than rendered as an image.
        PrintData printData = PrintData.parse(null);
        printData.mode = mode;
        printData.pages = new ArrayList<>();
        printData.convertTextToImage = false;

        PrintData.PrintPageModel modal = PrintData.PrintPageModel.parse(null);
        modal.listContent = new ArrayList<>();

        PrintData.PrintTextContent printText = new PrintData.PrintTextContent(null);
        printText.text = msgText;

        modal.listContent.add(printText);
        printData.pages.add(modal);

        Button btnTemp = null;
        // Status text goes on the view only when it is a Button; the null checks in the callbacks
        // cover any other view.
        if (view instanceof Button) {
            btnTemp = (Button) view;
        }

        final Button finalBtn = btnTemp;
        IPrintStatusCallback callback = new IPrintStatusCallback() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void onDownloadError(String error) {

            }

            // Shows the restored label with the latest status on the next line. The update is
            // posted to the UI thread because the view is touched from this callback.
            @Override
            public void updateStatus(String text) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(finalBtn != null) {
                            finalBtn.setText(finalText + "\n" + text);
                        }
                    }
                });
            }

            @Override
            public void onPrintComplete() {

            }

            @Override
            public void onPrintError(String error) {

            }
        };

        // The status callback is registered statically on PrintController, not per job, so both
        // result paths below must unregister it; otherwise it would keep rewriting this button
        // during later prints.
        PrintController.registerPrintStatusCallback(callback);

        final IPrintStatusCallback finalCallback = callback;
        PrintController.getInstance(mContext, kioskConfig).printData(printData, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                KioskConfigSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both result paths undo the same state: re-enable the view, restore the
                        // label without status, and unregister the status callback.
                        view.setEnabled(true);
                        if(finalBtn != null) {
                            finalBtn.setText(finalText);
                        }
                        toast("onPrintComplete");
                        PrintController.unRegisterPrintStatusCallback(finalCallback);
                    }
                });
            }

            @Override
            public void onPrintError(String msg) {
                KioskConfigSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        if(finalBtn != null) {
                            finalBtn.setText(finalText);
                        }
                        toast("onPrintError{" + msg + "}");
                        PrintController.unRegisterPrintStatusCallback(finalCallback);
                    }
                });
            }
        });
    }

    /**
     * Model for a button row: background tint, text colour, label and click action.
     */
    private static class ConfigText {
        private int bgColor, textColor;
        private String title;
        private View.OnClickListener listener;

        public ConfigText(int bgColor, int textColor, String title, View.OnClickListener listener) {
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.title = title;
            this.listener = listener;
        }
    }

    /**
     * Model for a plain text row shown with the switch hidden; title is not final so onReceive can
     * change it in place.
     */
    private static class ConfigLargeText {
        private String title;
        private int textColor, textSize;

        public ConfigLargeText(String title, int textColor, int textSize) {
            this.title = title;
            this.textColor = textColor;
            this.textSize = textSize;
        }
    }

    /**
     * Model for a USB device row. The adapter uses the given colours only when the device is
     * recognised as a printer; otherwise the row is white with black text.
     */
    private static class ConfigUsbDevice {
        private final UsbDevice usbDevice;
        private final int bgColor;
        private final int textColor;
        private final View.OnClickListener listener;

        public ConfigUsbDevice(UsbDevice usbDevice, int bgColor, int textColor, View.OnClickListener listener) {
            this.usbDevice = usbDevice;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.listener = listener;
        }

        /**
         * Builds a multi-line description with name and id, vendor and product ids, manufacturer,
         * serial number and product name, prefixed by a "Printer" line when PrintController
         * recognises the device as a printer.
         */
        public String getText() {
            String text = "";
            if (PrintController.isPrinterUsbDevice(usbDevice)) {
                text += "Printer\n";
            }

            text += "Device Name : " + usbDevice.getDeviceName() + " ( " + usbDevice.getDeviceId() + " )\n";

            text += "Vendor Id : " + usbDevice.getVendorId() + "\n";

            text += "Product Id : " + usbDevice.getProductId() + "\n";

            text += "Manufacturer Name : " + usbDevice.getManufacturerName() + "\n";

            text += "Serial Number : " + getSerialNumber() + "\n";

            text += "Product Name : " + usbDevice.getProductName();

            return text;
        }

        /**
         * Any exception while reading the serial number yields an empty string, so getText still
         * completes.
         */
        private String getSerialNumber() {
            try {
                return usbDevice.getSerialNumber();
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Model for a switch row tied to one boolean setting.
     */
    private static class Config {
        int screenColor;
        String title;
        com.telmelix.android.kiosk.ui.base.activity.KioskConfigSettingsActivity.LayoutTextAndToggleClickListener listener;
        boolean checked;

        public Config(final Context context, int screenColor, String title, final String sharedPrefKey) {
            // Default action: store the new switch state under sharedPrefKey.
            this(context, screenColor, title, sharedPrefKey, new LayoutTextAndToggleClickListener() {
                @Override
                public void onClick(boolean checked) {
                    SettingHelper.putBoolean(context, sharedPrefKey, checked);
                }
            });
        }

        public Config(Context context, int screenColor, String title, String sharedPrefKey,
                      LayoutTextAndToggleClickListener listener) {
            this.screenColor = screenColor;
            this.title = title;
            // The setting is read once, with false when it is absent. The click listener also
            // updates checked, so a later rebind shows the latest toggled value.
            this.checked = SettingHelper.getBoolean(context, sharedPrefKey, false);
            // Wraps the given listener so checked is stored before the listener is called.
            this.listener = new LayoutTextAndToggleClickListener() {
                @Override
                public void onClick(boolean checked) {
                    Config.this.checked = checked;
                    listener.onClick(checked);
                }
            };
        }
    }

    /**
     * Receives the switch's state after the user's tap.
     */
    interface LayoutTextAndToggleClickListener {
        public void onClick(boolean checked);
    }

    /**
     * Holder for the text-and-toggle layout, also reused for large text and USB rows.
     */
    private static class ConfigRvViewHolder extends RecyclerView.ViewHolder {
        private com.telmelix.android.kiosk.ui.base.activity.KioskConfigSettingsActivity.LayoutTextAndToggleHelper lTextAndToggleHelper;

        public ConfigRvViewHolder(View itemView) {
            super(itemView);
            lTextAndToggleHelper = new com.telmelix.android.kiosk.ui.base.activity.KioskConfigSettingsActivity.LayoutTextAndToggleHelper();
            lTextAndToggleHelper.findView(itemView.findViewById(R.id.layout_text_toggle));
        }
    }

    /**
     * Holder for the button layout used by ConfigText rows.
     */
    private static class ConfigRvButtonHolder extends RecyclerView.ViewHolder {
        private Button bText;

        public ConfigRvButtonHolder(View itemView) {
            super(itemView);

            bText = itemView.findViewById(R.id.btn);
        }
    }

    private static class ConfigRvUsbDeviceViewHolder extends RecyclerView.ViewHolder {

        public ConfigRvUsbDeviceViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LayoutTextAndToggleHelper {
        private LinearLayout llLayout;
        public TextView tvTitle;
        public SwitchCompat scToggle;

        public void findView(View view) {
            llLayout = (LinearLayout) view;
            tvTitle = llLayout.findViewById(R.id.title);

            scToggle = llLayout.findViewById(R.id.toggle_btn);
        }

        /**
         * Title text is white on dark screen colours and black on light ones, chosen by
         * ViewUtils.isDarkTheme.
         */
        private void setProperty(int screenColor, String title, boolean checked) {
            tvTitle.setText(title);
            tvTitle.setTextColor(ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.BLACK);

            scToggle.setChecked(checked);
        }

        public void setOnClickListener(final LayoutTextAndToggleClickListener listener) {
            if (listener == null) {
                return;
            }

            // A click listener, not a checked-change listener, so only user taps reach the setting
            // and setChecked during binding does not. SwitchCompat toggles before click listeners
            // run, so isChecked gives the new state.
            scToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener
                            .onClick(
                                    isChecked()
                            );
                }
            });
        }

        public void setVisibility(int visibility) {
            llLayout.setVisibility(visibility);
        }

        public boolean isChecked() {
            return scToggle.isChecked();
        }
    }

    /**
     * Maps ConfigText to the button layout and every other row class to the toggle layout;
     * onBindViewHolder then decides by class what the toggle layout shows.
     */
    private static class ConfigRvAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_CONFIG = 0;
        private static final int VIEW_TYPE_BUTTON = 1;

        private Context mContext;
        private List<Object> list;

        public ConfigRvAdapter(Context context, List<Object> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getItemViewType(int position) {
            if (list.get(position) instanceof ConfigText) {
                return VIEW_TYPE_BUTTON;
            }
            return VIEW_TYPE_CONFIG;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_BUTTON) {
                return new ConfigRvButtonHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_kiosk_settings_config_button_item, parent, false));
            }
            return new ConfigRvViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_kiosk_settings_config_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object object = list.get(position);
            if (holder instanceof ConfigRvViewHolder) {
                ConfigRvViewHolder item = (ConfigRvViewHolder) holder;
                // Reset to 14sp on every bind because a recycled holder may last have shown a
                // ConfigLargeText row with a different size.
                item.lTextAndToggleHelper.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                if (object instanceof Config) {
                    Config config = (Config) object;
                    // Made visible again because large text and USB rows hide it on the same
                    // recycled views.
                    item.lTextAndToggleHelper.scToggle.setVisibility(View.VISIBLE);
                    item.lTextAndToggleHelper.setProperty(config.screenColor, config.title, config.checked);
                    item.lTextAndToggleHelper.setOnClickListener(config.listener);
                } else if (object instanceof ConfigLargeText) {
                    ConfigLargeText config = (ConfigLargeText) object;
                    item.lTextAndToggleHelper.scToggle.setVisibility(View.GONE);
                    item.lTextAndToggleHelper.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
                    item.lTextAndToggleHelper.tvTitle.setTextColor(config.textColor);
                    item.lTextAndToggleHelper.tvTitle.setText(config.title);
                } else if (object instanceof ConfigUsbDevice) {
                    ConfigUsbDevice config = (ConfigUsbDevice) object;
                    item.lTextAndToggleHelper.scToggle.setVisibility(View.GONE);

                    int bgColor = Color.WHITE;
                    int textColor = Color.BLACK;
                    // Printer devices get the theme colours passed to the row; other devices stay
                    // white with black text.
                    if (PrintController.isPrinterUsbDevice(config.usbDevice)) {
                        bgColor = config.bgColor;
                        textColor = config.textColor;
                    }
                    item.lTextAndToggleHelper.llLayout.setBackgroundColor(bgColor);
                    item.lTextAndToggleHelper.tvTitle.setTextColor(textColor);
                    item.lTextAndToggleHelper.tvTitle.setText(config.getText());

                    // Padding of 8dp horizontally and 4dp vertically, converted to pixels for this
                    // device.
                    int padHorizontal = (int) ViewUtils.getDpToPx(mContext, 8);
                    int padVertical = (int) ViewUtils.getDpToPx(mContext, 4);
                    item.lTextAndToggleHelper.tvTitle.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
                    item.lTextAndToggleHelper.llLayout.setOnClickListener(config.listener);
                }
            } else if (holder instanceof ConfigRvButtonHolder) {
                ConfigRvButtonHolder item = (ConfigRvButtonHolder) holder;
                // The cast holds because getItemViewType sends only ConfigText rows to this
                // holder.
                ConfigText config = (ConfigText) object;
                // Tints the button's existing background drawable instead of replacing it, so the
                // button keeps its shape.
                ViewUtils.setColorFilterOnDrawable(item.bText.getBackground(), config.bgColor);
                item.bText.setTextColor(config.textColor);
                item.bText.setText(config.title);

                item.bText.setOnClickListener(config.listener);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, NFC is switched to non-native use and this activity is
        // registered for reads; onPause reverses both.
        NFCReaderHelper.setUseNative(false);
        NFCReaderHelper.callbacks.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NFCReaderHelper.setUseNative(true);
        NFCReaderHelper.callbacks.unRegister(this);
    }

    @Override
    public void onReceive(NFCReaderHelper.ResponseData data) {
        // Reads that arrive before the list and adapter are built are dropped.
        if (configNFC == null) {
            return;
        }

        if (rv == null || rv.getAdapter() == null) {
            return;
        }

        // Reads with no UID are ignored, so the last UID shown stays on screen.
        if (data == null || TextUtils.isEmpty(data.uid)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mutates the shared row object, then rebinds every row, so the text row shows
                // "UID : " followed by the card's uid.
                configNFC.title = "UID : " + data.uid;
                RecyclerView.Adapter adapter = rv.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void updateUI() {

    }
}
