/*
 * Exposes a print service's operations across process boundaries through Android Binder: printer
 * lookup, printing a job, registering callbacks, licensing, print-job listing and removal, and
 * reading or writing per-type option lists. Callers obtain an IIntentAPI through Stub.asInterface.
 * It hands back the service object itself when it lives in the same process, or a Proxy otherwise.
 * Each Proxy method writes the interface token and its arguments into a Parcel and sends them
 * under a fixed transaction code. Stub.onTransact reads them back in the same order, calls the
 * concrete method and writes the result. Both sides must agree on codes, argument order and
 * encoding for calls to work.
 */
package com.torrofen.intentapi;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method throws RemoteException because a call may cross processes, where the remote side
 * can die or the transaction can fail.
 */
public interface IIntentAPI extends IInterface {
    public IPrinterInfo getCurrentPrinter() throws RemoteException;
    public boolean print(String name, IJob job, int copies) throws RemoteException;
    public void setPrintCallback(IPrintCallback callback) throws RemoteException;
    public void setServiceCallback(IServiceCallback callback) throws RemoteException;
    public void setDocument(IDocument document) throws RemoteException;
    public void setLicense(String data, ISetLicenseCallback callback) throws RemoteException;
    public boolean checkPremium() throws RemoteException;
    public List<String> getPrintJobs() throws RemoteException;
    public void removePrintJob(String name) throws RemoteException;
    public void printPHrendering(String name, String token, Uri uri) throws RemoteException;
    public List<PrintHandOption> getImagesOptions() throws RemoteException;
    public List<PrintHandOption> getFilesOptions() throws RemoteException;
    public void setImagesOptions(List<PrintHandOption> options) throws RemoteException;
    public void setFilesOptions(List<PrintHandOption> options) throws RemoteException;

    /**
     * No-op implementation that every getter answers with null or false and every setter ignores,
     * so it can be installed through Stub.setDefaultImpl as a fallback or used as a base that
     * overrides only some methods.
     */
    class Default implements IIntentAPI {
        @Override
        public IPrinterInfo getCurrentPrinter() throws RemoteException {
            return null;
        }

        @Override
        public boolean print(String name, IJob job, int copies) throws RemoteException {
            return false;
        }

        @Override
        public void setPrintCallback(IPrintCallback callback) throws RemoteException {
        }

        @Override
        public void setServiceCallback(IServiceCallback callback) throws RemoteException {
        }

        @Override
        public void setDocument(IDocument document) throws RemoteException {
        }

        @Override
        public void setLicense(String data, ISetLicenseCallback callback) throws RemoteException {
        }

        @Override
        public boolean checkPremium() throws RemoteException {
            return false;
        }

        @Override
        public List<String> getPrintJobs() throws RemoteException {
            // Returns null rather than an empty list, so callers of this default must handle a
            // null job list.
            return null;
        }

        @Override
        public void removePrintJob(String name) throws RemoteException {
        }

        @Override
        public void printPHrendering(String name, String token, Uri uri) throws RemoteException {
        }

        @Override
        public List<PrintHandOption> getImagesOptions() throws RemoteException {
            return null;
        }

        @Override
        public List<PrintHandOption> getFilesOptions() throws RemoteException {
            return null;
        }

        @Override
        public void setImagesOptions(List<PrintHandOption> options) throws RemoteException {
        }

        @Override
        public void setFilesOptions(List<PrintHandOption> options) throws RemoteException {
        }

        /**
         * A null binder means this default cannot be sent across processes or wrapped again by
         * asInterface, which returns null for a null binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Server-side base: a concrete service extends Stub, implements the interface methods, and
     * returns the Stub as its Binder, for example from a bound service.
     */
    abstract class Stub extends Binder implements IIntentAPI {

        /**
         * Sent as the first value of every request and checked by the receiver, so both processes
         * must use exactly this string for calls to be accepted.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IIntentAPI";

        /**
         * Codes are assigned by position, starting at FIRST_CALL_TRANSACTION, which is 1. Proxy
         * and Stub must use the same numbering. Inserting or reordering a method shifts later
         * codes and would mismatch with a peer built against the old order.
         */
        static final int TRANSACTION_getCurrentPrinter = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_print = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setPrintCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setServiceCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setDocument = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setLicense = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_checkPremium = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPrintJobs = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_removePrintJob = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_printPHrendering = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getImagesOptions = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getFilesOptions = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setImagesOptions = (IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * Worked number: setFilesOptions is FIRST_CALL_TRANSACTION + 13, so 1 + 13 = 14, the
         * highest code this interface handles itself.
         */
        static final int TRANSACTION_setFilesOptions = (IBinder.FIRST_CALL_TRANSACTION + 13);

        public Stub () {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this Binder
            // finds it, which lets asInterface skip the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a raw IBinder, for example one received when binding to the service, into this
         * interface, and yields null for a null binder.
         */
        public static IIntentAPI asInterface (android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder is a local Stub that attached this descriptor, so
            // same-process calls go straight to the object without parceling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIntentAPI) {
                return (IIntentAPI) iin;
            }
            // A remote binder gets a fresh Proxy on each call, and every Proxy method then
            // marshals its arguments into a transaction.
            return new IIntentAPI.Stub.Proxy(binder);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code. Each branch checks the token, unmarshals
         * arguments in the order the Proxy wrote them, calls the method, then writes a
         * no-exception header followed by any result. Returning true tells Binder the code was
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard descriptor query that lets a caller learn which interface this Binder
                // implements. It carries no interface token, so enforceInterface is not called
                // here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentPrinter: {
                    // Reads the token written by writeInterfaceToken and rejects the call with an
                    // exception if it does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    IPrinterInfo result = this.getCurrentPrinter();
                    reply.writeNoException();
                    // The printer is itself a Binder object, so only its binder reference crosses.
                    // A null result is written as a null binder, which asInterface on the proxy
                    // side turns back into null.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_print: {
                    data.enforceInterface(DESCRIPTOR);

                    java.lang.String _arg0;
                    // Reads follow the proxy's write order exactly: name string, job binder, then
                    // copies as an int. Swapping any two would misread the parcel.
                    _arg0 = data.readString();
                    IJob _arg1;
                    // The job arrives as a binder and is wrapped so the service can call back into
                    // the caller's job object, which may live in the caller's process.
                    _arg1 = IJob.Stub.asInterface(data.readStrongBinder());
                    int _arg2;
                    _arg2 = data.readInt();
                    boolean _result = this.print(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0, and the proxy
                    // treats any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setPrintCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    IPrintCallback _arg0;
                    _arg0 = IPrintCallback.Stub.asInterface(data.readStrongBinder());
                    this.setPrintCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    IServiceCallback _arg0;
                    _arg0 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.setServiceCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDocument: {
                    data.enforceInterface(DESCRIPTOR);

                    IDocument _arg0;
                    _arg0 = IDocument.Stub.asInterface(data.readStrongBinder());
                    this.setDocument(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLicense: {
                    data.enforceInterface(DESCRIPTOR);

                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ISetLicenseCallback _arg1;
                    _arg1 = ISetLicenseCallback.Stub.asInterface(data.readStrongBinder());
                    this.setLicense(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPremium: {
                    data.enforceInterface(DESCRIPTOR);

                    boolean _result = this.checkPremium();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getPrintJobs: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<String> _result = this.getPrintJobs();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_removePrintJob: {
                    data.enforceInterface(DESCRIPTOR);

                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.removePrintJob(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printPHrendering: {
                    data.enforceInterface(DESCRIPTOR);

                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    android.net.Uri _arg2;
                    // The proxy writes a presence flag before the Uri: 0 means null, and any other
                    // value means a Uri follows and is rebuilt with its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg2 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.printPHrendering(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getImagesOptions: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<PrintHandOption> _result = this.getImagesOptions();
                    reply.writeNoException();
                    // writeTypedList records the element count followed by each option, and it
                    // encodes a null list so that the reader gets null back.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getFilesOptions: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<PrintHandOption> _result = this.getFilesOptions();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setImagesOptions: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<PrintHandOption> _arg0;
                    // Builds a new list from the parcel with PrintHandOption.CREATOR, so the
                    // service receives its own copy rather than the caller's list.
                    _arg0 = data.createTypedArrayList(PrintHandOption.CREATOR);
                    this.setImagesOptions(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFilesOptions: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<PrintHandOption> _arg0;
                    _arg0 = data.createTypedArrayList(PrintHandOption.CREATOR);
                    this.setFilesOptions(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling, which returns false for them. The
                    // proxy sees that false status and may fall back to the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IIntentAPI {
            private IBinder mRemote;

            Proxy (IBinder remote) {
                // The remote binder is held for the proxy's lifetime and is the only state a proxy
                // instance has.
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IPrinterInfo getCurrentPrinter() throws RemoteException {
                // Parcels come from a shared pool, which is why each method returns both to the
                // pool in its finally block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IPrinterInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the thread blocks until the remote side
                    // has written the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentPrinter, data, reply, 0);
                    // The fallback runs only when transact reports the code was not handled and a
                    // default is registered. Otherwise the reply is read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getCurrentPrinter();
                    } else {
                        // Rethrows an exception the remote side recorded in the reply header
                        // instead of a no-exception marker. It must run before reading any result,
                        // because the header comes first.
                        reply.readException();
                        // Only the binder reference was sent, so the printer returned here is a
                        // Proxy to the remote object, or the local object in the same process.
                        result = IPrinterInfo.Stub.asInterface(reply.readStrongBinder());
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws. A parcel must not be used after it is recycled.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean print(String name, IJob job, int copies) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // A null job is sent as a null binder, and the Stub side turns it back into
                    // null through asInterface.
                    data.writeStrongBinder((job != null) ? job.asBinder() : null);
                    data.writeInt(copies);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_print, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().print(name, job, copies);
                    } else {
                        reply.readException();
                        // Mirrors the 1/0 encoding the Stub writes. For example, a reply int of 1
                        // yields true and 0 yields false.
                        result = (0 != reply.readInt());
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setPrintCallback(IPrintCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setPrintCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPrintCallback(callback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setServiceCallback(IServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setServiceCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setServiceCallback(callback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDocument(IDocument document) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((document != null) ? document.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDocument, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setDocument(document);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLicense(String data, ISetLicenseCallback callback) throws RemoteException {
                // The parcels are named with a leading underscore here because the parameter is
                // already called data. Reusing that name would shadow the license string.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setLicense, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setLicense(data, callback);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPremium() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkPremium, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().checkPremium();
                    } else {
                        reply.readException();
                        result = (0 != reply.readInt());
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<String> getPrintJobs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<java.lang.String> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPrintJobs, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getPrintJobs();
                    } else {
                        reply.readException();
                        // Returns null when the service wrote a null list, so callers should not
                        // assume a non-null list.
                        result = reply.createStringArrayList();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void removePrintJob(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removePrintJob, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removePrintJob(name);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printPHrendering(String name, String token, Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeString(token);
                    // Writes the presence flag the Stub checks before unparceling. A null Uri is
                    // sent as the single int 0 with no Uri data after it.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printPHrendering, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().printPHrendering(name, token, uri);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<PrintHandOption> getImagesOptions() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PrintHandOption> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getImagesOptions, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getImagesOptions();
                    } else {
                        reply.readException();
                        // Each option is rebuilt with PrintHandOption.CREATOR, so the caller gets
                        // new objects independent of the service's instances.
                        result = reply.createTypedArrayList(PrintHandOption.CREATOR);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<PrintHandOption> getFilesOptions() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PrintHandOption> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFilesOptions, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getFilesOptions();
                    } else {
                        reply.readException();
                        result = reply.createTypedArrayList(PrintHandOption.CREATOR);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setImagesOptions(List<PrintHandOption> options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The whole list is copied into the parcel at call time. Later changes to
                    // options on the caller's side do not reach the service.
                    data.writeTypedList(options);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setImagesOptions, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setImagesOptions(options);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFilesOptions(List<PrintHandOption> options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(options);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setFilesOptions, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setFilesOptions(options);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by every Proxy and set at most once through Stub.setDefaultImpl. It is
             * consulted only after an unhandled transaction.
             */
            public static IIntentAPI sDefaultImpl;

        }

        /**
         * Installs the process-wide fallback implementation. It returns true when a non-null impl
         * is stored, and false when impl is null and nothing was stored yet.
         */
        public static boolean setDefaultImpl(IIntentAPI impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                // A second call after a successful one throws, whatever its argument, so the
                // fallback cannot be replaced once set.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // Reached only for a null impl while no default is set. Nothing changes, and a later
            // call may still install one.
            return false;
        }

        /**
         * Returns the registered fallback, or null if none has been set, which disables the
         * fallback path in every Proxy method.
         */
        public static IIntentAPI getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
