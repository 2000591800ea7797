/*
 * Stand-in for the PrintHand app's printing service (com.torrofen.printhand /
 * com.torrofen.printservice.PrintingService), which is a separate app and not served anywhere.
 * It answers both bind actions: com.torrofen.intentapi.IIntentAPI and
 * com.torrofen.printingsdk.IPrintingSdk. It is not premium and refuses every licence, so every
 * print request ends with LICENSE_ERROR; it reports one current printer so that jobs get as far
 * as the licence check.
 */
package com.torrofen.printservice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.torrofen.intentapi.IDocument;
import com.torrofen.intentapi.IIntentAPI;
import com.torrofen.intentapi.IJob;
import com.torrofen.intentapi.IPrintCallback;
import com.torrofen.intentapi.IPrinterContext;
import com.torrofen.intentapi.IPrinterInfo;
import com.torrofen.intentapi.IServiceCallback;
import com.torrofen.intentapi.ISetLicenseCallback;
import com.torrofen.intentapi.PrintHandOption;
import com.torrofen.intentapi.PrinterOption;
import com.torrofen.intentapi.PrinterOptionValue;
import com.torrofen.intentapi.Result;
import com.torrofen.printingsdk.DriverHandle;
import com.torrofen.printingsdk.IDiscoverCloudListener;
import com.torrofen.printingsdk.IDiscoverListener;
import com.torrofen.printingsdk.IDiscoverSmb;
import com.torrofen.printingsdk.IDiscoverSmbListener;
import com.torrofen.printingsdk.IDiscoverSmbV2;
import com.torrofen.printingsdk.IDiscoverSmbV2Listener;
import com.torrofen.printingsdk.IFindDriversListener;
import com.torrofen.printingsdk.IGetDriversListener;
import com.torrofen.printingsdk.IPrintListener;
import com.torrofen.printingsdk.IPrintPage;
import com.torrofen.printingsdk.IPrintingSdk;
import com.torrofen.printingsdk.ISetupPrinterListener;
import com.torrofen.printingsdk.Printer;
import com.torrofen.printingsdk.ResultType;
import com.torrofen.printingsdk.TransportType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintingService extends Service {

    public static final String ACTION_INTENT_API = "com.torrofen.intentapi.IIntentAPI";
    public static final String ACTION_PRINTING_SDK = "com.torrofen.printingsdk.IPrintingSdk";

    private static final String PRINTER_NAME = "PrintHand printer";

    private final IntentApi intentApi = new IntentApi();
    private final PrintingSdk printingSdk = new PrintingSdk();

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent == null ? null : intent.getAction());
    }

    /**
     * The binder a bind with this action gets: IIntentAPI or IPrintingSdk, null for others.
     */
    public IBinder onBind(String action) {
        if (ACTION_INTENT_API.equals(action)) return intentApi;
        if (ACTION_PRINTING_SDK.equals(action)) return printingSdk;
        return null;
    }

    /** A4 at 300 dpi. */
    private static class PrinterContext extends IPrinterContext.Stub {
        @Override public int getHResolution() { return 300; }
        @Override public int getVResolution() { return 300; }
        @Override public int getPaperWidth() { return 595; }
        @Override public int getPaperHeight() { return 842; }
    }

    private static class PrinterInfo extends IPrinterInfo.Stub {
        private final PrinterContext printerContext = new PrinterContext();
        private final Map<String, PrinterOptionValue> values = new HashMap<>();

        @Override public String getName() { return PRINTER_NAME; }
        @Override public String getDescription() { return PRINTER_NAME; }
        @Override public IPrinterContext getPrinterContext() { return printerContext; }
        @Override public List<PrinterOption> getOptions() { return new ArrayList<>(); }
        @Override public PrinterOptionValue getOptionValue(PrinterOption option) { return values.get(option.getId()); }
        @Override public List<PrinterOptionValue> getOptionValueList(PrinterOption option) { return new ArrayList<>(); }
        @Override public void setOption(PrinterOption option, PrinterOptionValue value) { values.put(option.getId(), value); }
    }

    private static class IntentApi extends IIntentAPI.Stub {
        private final PrinterInfo printer = new PrinterInfo();
        private IPrintCallback printCallback;
        private List<PrintHandOption> imagesOptions = new ArrayList<>();
        private List<PrintHandOption> filesOptions = new ArrayList<>();

        @Override public IPrinterInfo getCurrentPrinter() { return printer; }

        /** No licence is active, so the job is refused. */
        @Override
        public boolean print(String name, IJob job, int copies) throws RemoteException {
            refuse();
            return false;
        }

        @Override public void setPrintCallback(IPrintCallback callback) { printCallback = callback; }
        @Override public void setServiceCallback(IServiceCallback callback) { }
        @Override public void setDocument(IDocument document) { }

        /** Every licence is refused. */
        @Override
        public void setLicense(String data, ISetLicenseCallback callback) throws RemoteException {
            if (callback == null) return;
            callback.start();
            callback.serverCheck();
            callback.finish(Result.LICENSE_ERROR);
        }

        @Override public boolean checkPremium() { return false; }
        @Override public List<String> getPrintJobs() { return new ArrayList<>(); }
        @Override public void removePrintJob(String name) { }

        @Override
        public void printPHrendering(String name, String token, Uri uri) throws RemoteException {
            refuse();
        }

        @Override public List<PrintHandOption> getImagesOptions() { return imagesOptions; }
        @Override public List<PrintHandOption> getFilesOptions() { return filesOptions; }
        @Override public void setImagesOptions(List<PrintHandOption> options) { imagesOptions = options; }
        @Override public void setFilesOptions(List<PrintHandOption> options) { filesOptions = options; }

        private void refuse() throws RemoteException {
            if (printCallback != null) {
                printCallback.finish(Result.LICENSE_ERROR, 0);
            }
        }
    }

    private static class PrintingSdk extends IPrintingSdk.Stub {
        private final Printer printer = new Printer(PRINTER_NAME);

        @Override public boolean setCurrentPrinterOption(com.torrofen.printingsdk.PrinterOption option, com.torrofen.printingsdk.PrinterOptionValue value) { return false; }
        @Override public boolean startDiscoverBluetooth(IDiscoverListener listener) { return false; }
        @Override public void startDiscoverCloud(String account, IDiscoverCloudListener listener) { }
        @Override public IDiscoverSmb startDiscoverSmb(IDiscoverSmbListener listener) { return null; }
        @Override public IDiscoverSmbV2 startDiscoverSmbV2(IDiscoverSmbV2Listener listener) { return null; }
        @Override public void startDiscoverUSB(IDiscoverListener listener) { }
        @Override public boolean startDiscoverWiFi(IDiscoverListener listener) { return false; }
        @Override public boolean startQuickDiscoverWiFi(IDiscoverListener listener) { return false; }
        @Override public void stopDiscoverBluetooth() { }
        @Override public void stopDiscoverWiFi() { }
        @Override public void findDrivers(Printer printer, IFindDriversListener listener) { }
        @Override public Printer getCurrentPrinter() { return printer; }
        @Override public void getDriversList(Printer printer, TransportType transportType, IGetDriversListener listener) { }

        @Override
        public List<Printer> getRecentPrintersList() {
            List<Printer> list = new ArrayList<>();
            list.add(printer);
            return list;
        }

        @Override
        public void initRecentPrinters(ISetupPrinterListener listener) throws RemoteException {
            finishSetup(listener);
        }

        /** No licence is active, so nothing is printed. */
        @Override public void print(int pagesNum, int copies, IPrintPage page, IPrintListener listener) { }
        @Override public void setLicense(String licenseName, com.torrofen.printingsdk.ISetLicenseCallback callback) { }

        @Override
        public void setup(Printer printer, DriverHandle driverHandle, TransportType transportType, boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
            finishSetup(listener);
        }

        @Override
        public void setupRecent(Printer printer, boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
            finishSetup(listener);
        }

        private static void finishSetup(ISetupPrinterListener listener) throws RemoteException {
            if (listener == null) return;
            listener.start();
            listener.finish(new com.torrofen.printingsdk.Result(ResultType.OK));
        }
    }
}
