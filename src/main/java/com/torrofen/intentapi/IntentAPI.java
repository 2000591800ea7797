package com.torrofen.intentapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Client of the PrintHand app's intent API service (IIntentAPI): binds to it, passes the licence,
 * the callbacks and the jobs, and reads the current printer and the print options.
 */
public class IntentAPI {

    public static final String PACKAGE_PRINT_HAND = "com.torrofen.printhand";
    public static final String SERVICE_CLASS = "com.torrofen.printservice.PrintingService";
    /**
     * Action of the bind intent that asks the service for IIntentAPI.
     */
    public static final String ACTION_INTENT_API = "com.torrofen.intentapi.IIntentAPI";

    private final Context context;
    private IIntentAPI service;
    private IServiceCallback serviceCallback;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IIntentAPI.Stub.asInterface(binder);
            try {
                // A bind that hands back no binder reaches no service.
                if (service == null) {
                    serviceCallback.onServiceDisconnected();
                    return;
                }
                service.setServiceCallback(serviceCallback);
                serviceCallback.onServiceConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            try {
                serviceCallback.onServiceDisconnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public IntentAPI(Context context) {
        this.context = context;
    }

    /**
     * Binds to the PrintHand service; the callback hears when the link is up or lost.
     */
    public void runService(IServiceCallback callback) throws RemoteException {
        stopService();
        serviceCallback = callback;
        Intent intent = new Intent(ACTION_INTENT_API);
        intent.setComponent(new ComponentName(PACKAGE_PRINT_HAND, SERVICE_CLASS));
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new RemoteException("PrintHand service not found");
        }
        bound = true;
    }

    /**
     * Unbinds from the PrintHand service; call when the host is destroyed.
     */
    public void stopService() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    private IIntentAPI getService() throws RemoteException {
        if (service == null) {
            throw new RemoteException("PrintHand service not connected");
        }
        return service;
    }

    public void setPrintCallback(IPrintCallback callback) throws RemoteException {
        getService().setPrintCallback(callback);
    }

    public IPrinterInfo getCurrentPrinter() throws RemoteException {
        return getService().getCurrentPrinter();
    }

    /**
     * True when PrintHand runs as premium, which needs no licence key. False when it does not, or
     * cannot be asked.
     */
    public boolean checkPremium() {
        try {
            return getService().checkPremium();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Activates the licence; the callback gets the result. When PrintHand cannot be asked, the
     * licence is refused.
     */
    public void setLicense(String license, ISetLicenseCallback callback) {
        try {
            getService().setLicense(license, callback);
        } catch (RemoteException e) {
            try {
                callback.finish(Result.LICENSE_ERROR);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Prints a document the app renders page by page.
     */
    public boolean print(String name, IJob job, int copies) throws RemoteException {
        return getService().print(name, job, copies);
    }

    /**
     * Prints a file that PrintHand opens and renders itself; the MIME type goes as the rendering
     * token.
     */
    public void print(String name, String mimeType, Uri uri) throws RemoteException {
        getService().printPHrendering(name, mimeType, uri);
    }

    public List<PrintHandOption> getImagesOptions() throws RemoteException {
        return getService().getImagesOptions();
    }

    public List<PrintHandOption> getFilesOptions() throws RemoteException {
        return getService().getFilesOptions();
    }
}
