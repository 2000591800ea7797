package com.torrofen.printingsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Client of the PrintHand app's printing service (IPrintingSdk): binds to it and sets up the
 * printer to print on.
 */
public class PrintingSdk {

    public static final String PACKAGE_PRINT_HAND = "com.torrofen.printhand";
    public static final String SERVICE_CLASS = "com.torrofen.printservice.PrintingService";
    /**
     * Action of the bind intent that asks the service for IPrintingSdk.
     */
    public static final String ACTION_PRINTING_SDK = "com.torrofen.printingsdk.IPrintingSdk";

    private final Context context;
    private IPrintingSdk service;
    private IServiceCallback serviceCallback;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IPrintingSdk.Stub.asInterface(binder);
            // A bind that hands back no binder reaches no service.
            if (service == null) {
                serviceCallback.onServiceDisconnected();
            } else {
                serviceCallback.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            serviceCallback.onServiceDisconnected();
        }
    };

    public PrintingSdk(Context context) {
        this.context = context;
    }

    /**
     * Binds to the printing service; when PrintHand is missing the callback hears a disconnect.
     */
    public void startService(IServiceCallback callback) {
        serviceCallback = callback;
        Intent intent = new Intent(ACTION_PRINTING_SDK);
        intent.setComponent(new ComponentName(PACKAGE_PRINT_HAND, SERVICE_CLASS));
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.onServiceDisconnected();
        } else {
            bound = true;
        }
    }

    /**
     * Unbinds from the printing service; call it when the client is destroyed.
     */
    public void stopService() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
            service = null;
        }
    }

    private IPrintingSdk getService() throws RemoteException {
        if (service == null) {
            throw new RemoteException("PrintHand printing service not connected");
        }
        return service;
    }

    /**
     * Loads the recently used printers; the listener gets the result.
     */
    public void initRecentPrinters(ISetupPrinterListener listener) throws RemoteException {
        getService().initRecentPrinters(listener);
    }

    public List<Printer> getRecentPrintersList() throws RemoteException {
        return getService().getRecentPrintersList();
    }

    /**
     * Sets up a recently used printer as the current one.
     */
    public void setup(Printer printer, boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
        getService().setupRecent(printer, forceInstall, listener);
    }
}
