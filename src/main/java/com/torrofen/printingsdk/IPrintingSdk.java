/*
 * Defines a Binder interface for a printing service with nineteen remote calls, each mapped to a
 * transaction code from 1 to 19. A client turns an IBinder into an IPrintingSdk with
 * Stub.asInterface. In the service's own process that yields the service object itself; otherwise
 * it yields a Proxy that writes the arguments into a Parcel, calls transact and reads the reply.
 * On the service side, Stub.onTransact reads the same fields in the same order, calls the abstract
 * methods a subclass implements, then writes a no-exception marker and any result. Nullable
 * parcelable arguments travel as an int flag followed by the object, and listeners travel as
 * binders so the service can call back. A process-wide default implementation, set once, handles a
 * proxy call when transact returns false.
 */
package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each abstract method below is one remote call. It is implemented by a Stub subclass on the
 * service side, by Proxy on the client side, or by the no-op Default class.
 */
public interface IPrintingSdk extends IInterface {
    /**
     * Service-side base class. A subclass supplies the abstract methods, and Binder hands each
     * incoming call to onTransact, which unpacks the arguments and invokes the matching method.
     */
    public static abstract class Stub extends Binder implements IPrintingSdk {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface in
         * onTransact. Both sides must use the same string, or the call is rejected before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.IPrintingSdk";
        /**
         * Both sides share these codes. Proxy passes the same numbers as literals to transact, and
         * onTransact switches on them. Changing a number on one side only would send calls to a
         * different method or to Binder's default handling.
         */
        static final int TRANSACTION_findDrivers = 13;
        static final int TRANSACTION_getCurrentPrinter = 2;
        static final int TRANSACTION_getDriversList = 14;
        static final int TRANSACTION_getRecentPrintersList = 3;
        static final int TRANSACTION_initRecentPrinters = 1;
        static final int TRANSACTION_print = 17;
        static final int TRANSACTION_setCurrentPrinterOption = 4;
        static final int TRANSACTION_setLicense = 18;
        static final int TRANSACTION_setup = 16;
        static final int TRANSACTION_setupRecent = 15;
        static final int TRANSACTION_startDiscoverBluetooth = 9;
        static final int TRANSACTION_startDiscoverCloud = 8;
        static final int TRANSACTION_startDiscoverSmb = 11;
        static final int TRANSACTION_startDiscoverSmbV2 = 19;
        static final int TRANSACTION_startDiscoverUSB = 12;
        static final int TRANSACTION_startDiscoverWiFi = 5;
        static final int TRANSACTION_startQuickDiscoverWiFi = 6;
        static final int TRANSACTION_stopDiscoverBluetooth = 10;
        static final int TRANSACTION_stopDiscoverWiFi = 7;

        /**
         * Client-side wrapper around a binder in another process. Each method obtains fresh data
         * and reply parcels and writes the descriptor and arguments. It then makes a transact call
         * with flags 0, which blocks until the service's onTransact returns, and finally reads the
         * reply.
         */
        private static class Proxy implements IPrintingSdk {
            /**
             * Shared by every Proxy in the process. It is written only through Stub.setDefaultImpl
             * and consulted only when transact returns false.
             */
            public static IPrintingSdk sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends code 13 and blocks until the service method returns. Any result is expected
             * through the listener binder rather than the reply, which carries only the exception
             * marker.
             */
            public void findDrivers(Printer printer, IFindDriversListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact calls enforceInterface before
                    // reading anything else.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Example: for printer P the data holds token, 1, P's fields, listener binder.
                    // For a null printer it holds token, 0, listener binder. Case 13 of onTransact
                    // turns the 0 back into null.
                    if (printer != null) {
                        data.writeInt(1);
                        printer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null listener is sent as a null binder. On the service side,
                    // asInterface(null) returns null, so the implementation receives null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // A false return from transact means the code was not handled. The call then
                    // goes to the default implementation if one is set. Otherwise readException
                    // checks the reply.
                    if (!this.mRemote.transact(13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().findDrivers(printer, listener);
                    } else {
                        // Consumes the marker written by writeNoException on the service side, or
                        // rethrows the exception the service reported.
                        reply.readException();
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including when transact or readException throws. Neither parcel may be used
                    // after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply holds the no-exception marker, then an int flag, then the printer's fields
             * only when the flag is nonzero. Case 2 writes 0 for a null result, so null comes back
             * as null.
             */
            public Printer getCurrentPrinter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Printer printer;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        printer = Stub.getDefaultImpl().getCurrentPrinter();
                        return printer;
                    }
                    reply.readException();
                    // The printer object is fully built from the reply before the finally block
                    // recycles the parcel, so returning it after recycling is sound.
                    printer = reply.readInt() != 0 ? Printer.CREATOR.createFromParcel(reply) : null;
                    return printer;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the printer flag and fields, then the transport flag and fields, then the
             * listener binder. Case 14 reads them in exactly this order.
             */
            public void getDriversList(Printer printer, TransportType transportType,
                    IGetDriversListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (printer != null) {
                        data.writeInt(1);
                        printer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (transportType != null) {
                        data.writeInt(1);
                        transportType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(14, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getDriversList(printer, transportType, listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reports the same token the Stub attaches, so descriptor queries through a proxy and
             * through the stub agree.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Case 3 writes the list with writeTypedList, which puts a count before the entries.
             * createTypedArrayList reads that count to rebuild a new list of Printer objects. If
             * the service returns null, the caller gets null.
             */
            public List<Printer> getRecentPrintersList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Printer> printers;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        printers = Stub.getDefaultImpl().getRecentPrintersList();
                        return printers;
                    }
                    reply.readException();
                    printers = reply.createTypedArrayList(Printer.CREATOR);
                    return printers;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the listener binder under code 1; the reply carries just the exception
             * marker.
             */
            public void initRecentPrinters(ISetupPrinterListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().initRecentPrinters(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 17 with pagesNum first and copies second. Case 17 reads them with two
             * readInt calls in argument position. Java evaluates arguments left to right, so the
             * first int read becomes pagesNum.
             */
            public void print(int pagesNum, int copies, IPrintPage printPage, IPrintListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(pagesNum);
                    data.writeInt(copies);
                    // The page source goes as a binder, so the service calls back into the
                    // caller's object instead of receiving a copy.
                    data.writeStrongBinder(printPage != null ? printPage.asBinder() : null);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(17, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().print(pagesNum, copies, printPage, listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The name string is written before the callback binder, matching the readString then
             * readStrongBinder order in case 18.
             */
            public void setLicense(String licenseName, ISetLicenseCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(licenseName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(18, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLicense(licenseName, callback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the service's boolean. For example, a true result makes case 4 write 1,
             * which this method reads as true. Any nonzero int counts as true.
             */
            public boolean setCurrentPrinterOption(PrinterOption option, PrinterOptionValue value) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // This is the same test as in the void methods, written in inverted form. The
                    // reply is read when transact succeeded or when no default implementation
                    // exists. Otherwise the default implementation's result is returned.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = Stub.getDefaultImpl().setCurrentPrinterOption(option, value);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The wire order is printer flag and fields, driver handle flag and fields, transport
             * flag and fields, forceInstall as an int, then the listener. Case 16 must read the
             * same sequence.
             */
            public void setup(Printer printer, DriverHandle driverHandle, TransportType transportType,
                    boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (printer != null) {
                        data.writeInt(1);
                        printer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (driverHandle != null) {
                        data.writeInt(1);
                        driverHandle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (transportType != null) {
                        data.writeInt(1);
                        transportType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Booleans travel as 1 or 0. The service side treats any nonzero int as true.
                    data.writeInt(forceInstall ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(16, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setup(printer, driverHandle, transportType, forceInstall, listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the printer flag and fields, forceInstall as 1 or 0, then the listener. Case
             * 15 reads these in the same order.
             */
            public void setupRecent(Printer printer, boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (printer != null) {
                        data.writeInt(1);
                        printer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(forceInstall ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(15, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setupRecent(printer, forceInstall, listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the listener under code 9 and returns true only when the service's reply int
             * is nonzero.
             */
            public boolean startDiscoverBluetooth(IDiscoverListener listener) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = Stub.getDefaultImpl().startDiscoverBluetooth(listener);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The account string precedes the listener binder. Case 8 reads them in that order,
             * and a null account arrives as null.
             */
            public void startDiscoverCloud(String account, IDiscoverCloudListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(account);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startDiscoverCloud(account, listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply carries a binder for a separate IDiscoverSmb object created by the
             * service. asInterface wraps it for further calls, and a null binder yields null.
             */
            public IDiscoverSmb startDiscoverSmb(IDiscoverSmbListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IDiscoverSmb discoverSmb;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        discoverSmb = Stub.getDefaultImpl().startDiscoverSmb(listener);
                        return discoverSmb;
                    }
                    reply.readException();
                    discoverSmb = com.torrofen.printingsdk.IDiscoverSmb.Stub.asInterface(reply.readStrongBinder());
                    return discoverSmb;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same pattern as startDiscoverSmb but with code 19: the returned binder is wrapped as
             * an IDiscoverSmbV2, or null if none was sent.
             */
            public IDiscoverSmbV2 startDiscoverSmbV2(IDiscoverSmbV2Listener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IDiscoverSmbV2 discoverSmbV2;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(19, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        discoverSmbV2 = Stub.getDefaultImpl().startDiscoverSmbV2(listener);
                        return discoverSmbV2;
                    }
                    reply.readException();
                    discoverSmbV2 = com.torrofen.printingsdk.IDiscoverSmbV2.Stub.asInterface(reply.readStrongBinder());
                    return discoverSmbV2;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12. Unlike startDiscoverWiFi and startDiscoverBluetooth, this call reads no
             * result from the reply.
             */
            public void startDiscoverUSB(IDiscoverListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startDiscoverUSB(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5; returns true only when the reply int is nonzero.
             */
            public boolean startDiscoverWiFi(IDiscoverListener listener) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = Stub.getDefaultImpl().startDiscoverWiFi(listener);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10 carries only the interface token. The reply holds only the exception marker.
             */
            public void stopDiscoverBluetooth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopDiscoverBluetooth();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7 carries only the interface token. The reply holds only the exception marker.
             */
            public void stopDiscoverWiFi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopDiscoverWiFi();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6 takes the same listener type as startDiscoverWiFi. It returns the service's
             * boolean, with a nonzero reply int read as true.
             */
            public boolean startQuickDiscoverWiFi(IDiscoverListener listener) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = Stub.getDefaultImpl().startQuickDiscoverWiFi(listener);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * One-shot setter for the fallback that all Proxy instances share. The first non-null
         * value is stored. A later call throws even when its argument is null. A null argument
         * before any value is set is ignored and returns false.
         */
        public static boolean setDefaultImpl(IPrintingSdk impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Returns null until setDefaultImpl succeeds. The Proxy methods call this on each fallback
         * check.
         */
        public static IPrintingSdk getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under DESCRIPTOR, so that asInterface in the same process finds it
         * through queryLocalInterface instead of building a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Calls on a local stub run directly with no Parcel, so
         * arguments are passed as object references rather than copies.
         */
        public static IPrintingSdk asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // If the local interface is absent or of another type, the binder is treated as remote
            // and wrapped in a new Proxy.
            return (localInterface == null || !(localInterface instanceof IPrintingSdk)) ? new Proxy(iBinder) : (IPrintingSdk) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming call. Each case reads exactly what the
         * matching Proxy method wrote, in the same order, calls the implementation, then writes
         * the exception marker and any result. Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _arg0 is shared by cases 13 to 16, and _success by every case that returns a
            // boolean, since they are declared at switch scope.
            Printer _arg0;
            boolean _success;
            switch (code) {
                case 1:
                    // Checks the token written by writeInterfaceToken before any argument is read,
                    // so a parcel from another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    initRecentPrinters(com.torrofen.printingsdk.ISetupPrinterListener.Stub.asInterface(data.readStrongBinder()));
                    // Must be written before any result, because Proxy reads it with readException
                    // before reading result fields.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    Printer _result = getCurrentPrinter();
                    reply.writeNoException();
                    // Writes flag 1 and then the printer, or flag 0 alone for null. This matches
                    // the readInt check in Proxy.getCurrentPrinter.
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 marks the write as a return value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    List<Printer> _printers = getRecentPrintersList();
                    reply.writeNoException();
                    // Writes the count and entries that Proxy reads back with
                    // createTypedArrayList.
                    reply.writeTypedList(_printers);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    PrinterOption _option;
                    // Each nonzero flag means an object follows. The option is read before the
                    // value because Proxy wrote them in that order.
                    if (data.readInt() != 0) {
                        _option = PrinterOption.CREATOR.createFromParcel(data);
                    } else {
                        _option = null;
                    }
                    PrinterOptionValue _value;
                    if (data.readInt() != 0) {
                        _value = PrinterOptionValue.CREATOR.createFromParcel(data);
                    } else {
                        _value = null;
                    }
                    _success = setCurrentPrinterOption(_option, _value);
                    reply.writeNoException();
                    // The boolean result goes back as 1 or 0 after the marker.
                    reply.writeInt(_success ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    _success = startDiscoverWiFi(com.torrofen.printingsdk.IDiscoverListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_success ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    _success = startQuickDiscoverWiFi(com.torrofen.printingsdk.IDiscoverListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_success ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    stopDiscoverWiFi();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    startDiscoverCloud(data.readString(), com.torrofen.printingsdk.IDiscoverCloudListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    _success = startDiscoverBluetooth(com.torrofen.printingsdk.IDiscoverListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_success ? 1 : 0);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    stopDiscoverBluetooth();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    // The service returns a separate object. Its binder is sent back so the client
                    // can make further calls on it.
                    IDiscoverSmb _discoverSmb = startDiscoverSmb(com.torrofen.printingsdk.IDiscoverSmbListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // A null result becomes a null binder, which the client's asInterface turns
                    // back into null.
                    IBinder iBinder = _discoverSmb != null ? _discoverSmb.asBinder() : null;
                    reply.writeStrongBinder(iBinder);
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    startDiscoverUSB(com.torrofen.printingsdk.IDiscoverListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = Printer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    findDrivers(_arg0, com.torrofen.printingsdk.IFindDriversListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 14:
                    // _arg2 is declared here but also assigned and used in case 16. All cases
                    // share the switch block's scope, and each case assigns it before reading it.
                    TransportType _arg2;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = Printer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg2 = TransportType.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    getDriversList(_arg0, _arg2, com.torrofen.printingsdk.IGetDriversListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 15:
                    // Case 15 reads forceInstall as an int flag between the printer and the
                    // listener, matching setupRecent's write order.
                    boolean _forceInstall;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = Printer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _forceInstall = true;
                    } else {
                        _forceInstall = false;
                    }
                    setupRecent(_arg0, _forceInstall, com.torrofen.printingsdk.ISetupPrinterListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 16:
                    // Reads the printer, driver handle and transport in the order Proxy.setup
                    // wrote them.
                    DriverHandle _driverHandle;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = Printer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _driverHandle = DriverHandle.CREATOR.createFromParcel(data);
                    } else {
                        _driverHandle = null;
                    }
                    if (data.readInt() != 0) {
                        _arg2 = TransportType.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    // The forceInstall int and the listener binder are read inline as arguments.
                    // Left-to-right evaluation keeps the int read ahead of the binder read,
                    // matching the write order.
                    setup(_arg0, _driverHandle, _arg2, data.readInt() != 0, com.torrofen.printingsdk.ISetupPrinterListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    // The first readInt yields pagesNum and the second yields copies. After them
                    // come the page binder and then the listener binder.
                    print(data.readInt(), data.readInt(), com.torrofen.printingsdk.IPrintPage.Stub.asInterface(data.readStrongBinder()), com.torrofen.printingsdk.IPrintListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read first, then the callback binder, matching
                    // Proxy.setLicense.
                    setLicense(data.readString(), com.torrofen.printingsdk.ISetLicenseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    // Like case 11, but it returns the V2 object's binder, or null.
                    IDiscoverSmbV2 _discoverSmbV2 = startDiscoverSmbV2(com.torrofen.printingsdk.IDiscoverSmbV2Listener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    IBinder iBinder2 = _discoverSmbV2 != null ? _discoverSmbV2.asBinder() : null;
                    reply.writeStrongBinder(iBinder2);
                    return true;
                // Answers a query for the interface descriptor. It does not call enforceInterface,
                // and it writes the descriptor without an exception marker.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation: void methods do nothing, object results are null and boolean results
     * are false. It can be passed to setDefaultImpl, so proxy calls whose transact returns false
     * get these values instead of reading the reply.
     */
    class Default implements IPrintingSdk {
        /**
         * Has no binder, so it cannot be sent across processes.
         */
        public IBinder asBinder() {
            return null;
        }

        public void findDrivers(Printer printer, IFindDriversListener listener) throws RemoteException {
        }

        public Printer getCurrentPrinter() throws RemoteException {
            return null;
        }

        public void getDriversList(Printer printer, TransportType transportType,
                IGetDriversListener listener) throws RemoteException {
        }

        public List<Printer> getRecentPrintersList() throws RemoteException {
            return null;
        }

        public void initRecentPrinters(ISetupPrinterListener listener) throws RemoteException {
        }

        public void print(int pagesNum, int copies, IPrintPage printPage, IPrintListener listener) throws RemoteException {
        }

        public boolean setCurrentPrinterOption(PrinterOption option, PrinterOptionValue value) throws RemoteException {
            return false;
        }

        public void setLicense(String licenseName, ISetLicenseCallback callback) throws RemoteException {
        }

        public void setup(Printer printer, DriverHandle driverHandle, TransportType transportType,
                boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
        }

        public void setupRecent(Printer printer, boolean forceInstall, ISetupPrinterListener listener) throws RemoteException {
        }

        public boolean startDiscoverBluetooth(IDiscoverListener listener) throws RemoteException {
            return false;
        }

        public void startDiscoverCloud(String account, IDiscoverCloudListener listener) throws RemoteException {
        }

        public IDiscoverSmb startDiscoverSmb(IDiscoverSmbListener listener) throws RemoteException {
            return null;
        }

        public IDiscoverSmbV2 startDiscoverSmbV2(IDiscoverSmbV2Listener listener) throws RemoteException {
            return null;
        }

        public void startDiscoverUSB(IDiscoverListener listener) throws RemoteException {
        }

        public boolean startDiscoverWiFi(IDiscoverListener listener) throws RemoteException {
            return false;
        }

        public boolean startQuickDiscoverWiFi(IDiscoverListener listener) throws RemoteException {
            return false;
        }

        public void stopDiscoverBluetooth() throws RemoteException {
        }

        public void stopDiscoverWiFi() throws RemoteException {
        }
    }

    /**
     * Through a Proxy, the result is true only when the service's reply int is nonzero.
     */
    boolean setCurrentPrinterOption(PrinterOption printerOption, PrinterOptionValue printerOptionValue) throws RemoteException;

    boolean startDiscoverBluetooth(IDiscoverListener iDiscoverListener) throws RemoteException;

    void startDiscoverCloud(String account, IDiscoverCloudListener iDiscoverCloudListener) throws RemoteException;

    /**
     * May return null; a non-null result is used for further calls on that discovery object.
     */
    IDiscoverSmb startDiscoverSmb(IDiscoverSmbListener iDiscoverSmbListener) throws RemoteException;

    /**
     * May return null, as with startDiscoverSmb.
     */
    IDiscoverSmbV2 startDiscoverSmbV2(IDiscoverSmbV2Listener iDiscoverSmbV2Listener) throws RemoteException;

    void startDiscoverUSB(IDiscoverListener iDiscoverListener) throws RemoteException;

    boolean startDiscoverWiFi(IDiscoverListener iDiscoverListener) throws RemoteException;

    boolean startQuickDiscoverWiFi(IDiscoverListener iDiscoverListener) throws RemoteException;

    void stopDiscoverBluetooth() throws RemoteException;

    void stopDiscoverWiFi() throws RemoteException;

    void findDrivers(Printer printer, IFindDriversListener iFindDriversListener) throws RemoteException;

    /**
     * Returns null when the service returns null, because the flag-0 path in the reply maps back
     * to null.
     */
    Printer getCurrentPrinter() throws RemoteException;

    void getDriversList(Printer printer, TransportType transportType, IGetDriversListener iGetDriversListener) throws RemoteException;

    /**
     * Returns null when the service returns null. Otherwise the list holds new Printer objects
     * rebuilt from the reply.
     */
    List<Printer> getRecentPrintersList() throws RemoteException;

    void initRecentPrinters(ISetupPrinterListener iSetupPrinterListener) throws RemoteException;

    /**
     * The call blocks until the service method returns. Progress is reported through the listener.
     */
    void print(int pagesNum, int copies, IPrintPage iPrintPage, IPrintListener iPrintListener) throws RemoteException;

    void setLicense(String licenseName, ISetLicenseCallback iSetLicenseCallback) throws RemoteException;

    /**
     * Any of the three parcelable arguments may be null; each is sent with an int flag so the
     * service receives null in its place.
     */
    void setup(Printer printer, DriverHandle driverHandle, TransportType transportType, boolean forceInstall, ISetupPrinterListener iSetupPrinterListener) throws RemoteException;

    void setupRecent(Printer printer, boolean forceInstall, ISetupPrinterListener iSetupPrinterListener) throws RemoteException;
}
