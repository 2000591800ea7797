/*
 * Declares a Binder callback interface with five calls that return nothing: start,
 * showAuthorization, smbFilesFound with a list of SmbFile, printerFound with a list of Printer,
 * and finish with a Result. Stub runs on the receiving side and maps each transaction code to the
 * matching abstract method. Proxy runs on the sending side, writes the interface token and
 * arguments, and blocks in transact until the receiver replies. Both sides must agree on codes 1
 * to 5 and on the argument layout. When a receiver reports a code as unhandled, Proxy sends the
 * call to one process-wide default, set once through setDefaultImpl.
 */
package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiscoverSmbListener extends IInterface {
    void start() throws RemoteException;

    void showAuthorization() throws RemoteException;

    void smbFilesFound(List<SmbFile> listSmb) throws RemoteException;

    void printerFound(List<Printer> listPrinters) throws RemoteException;

    void finish(Result result) throws RemoteException;

    /**
     * Subclasses on the receiving side implement the five callbacks, and the Binder framework
     * passes every incoming call to onTransact.
     */
    abstract class Stub extends Binder implements IDiscoverSmbListener {
        /**
         * Proxy writes this text as the interface token, onTransact checks it and
         * queryLocalInterface looks it up, so every literal copy below must match it exactly.
         */
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.IDiscoverSmbListener";
        /**
         * The switch in onTransact uses the same numbers as literals, and each Proxy method passes
         * its matching number to transact, so both sides change together.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_showAuthorization = 2;
        static final int TRANSACTION_smbFilesFound = 3;
        static final int TRANSACTION_printerFound = 4;
        static final int TRANSACTION_finish = 5;

        /**
         * Registers this object so a listener in the caller's own process is found by
         * queryLocalInterface and called directly, without a Proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.torrofen.printingsdk.IDiscoverSmbListener");
        }

        /**
         * Null stays null. A local object implementing the interface is returned unchanged. Any
         * other binder becomes a Proxy, so callbacks to another process go through transact.
         */
        public static IDiscoverSmbListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                return (IDiscoverSmbListener) (iin != null && iin instanceof IDiscoverSmbListener ? (IDiscoverSmbListener) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case writes a no-exception status and returns true; codes not listed fall
         * through to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // The token check must come first because the token sits at the start of the
                    // parcel, ahead of any argument.
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                    this.start();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                    this.showAuthorization();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                    // createTypedArrayList reads a count and then builds each element with
                    // SmbFile.CREATOR. A list that Proxy wrote as null arrives as null, and an
                    // empty list arrives as an empty list, so implementations should handle both.
                    List<SmbFile> _arg0 = data.createTypedArrayList(SmbFile.CREATOR);
                    this.smbFilesFound(_arg0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                    // Decoded the same way as case 3, but each element is built with
                    // Printer.CREATOR.
                    List<Printer> _arg01 = data.createTypedArrayList(Printer.CREATOR);
                    this.printerFound(_arg01);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmbListener");
                    Result _arg02;
                    // 0 means finish was called with a null Result; any other value means the
                    // Result's parcel data follows.
                    if (data.readInt() != 0) {
                        _arg02 = (Result) Result.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }

                    this.finish(_arg02);
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the interface name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.torrofen.printingsdk.IDiscoverSmbListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A non-null impl can be stored only once; a second call after that throws. Null returns
         * false and stores nothing.
         */
        public static boolean setDefaultImpl(IDiscoverSmbListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDiscoverSmbListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDiscoverSmbListener {
            /**
             * Shared by every Proxy of this interface and read through Stub.getDefaultImpl.
             */
            public static IDiscoverSmbListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.torrofen.printingsdk.IDiscoverSmbListener";
            }

            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmbListener");
                    // Flags 0 make the call wait for the receiver's reply, so the sender blocks
                    // while the listener runs start.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IDiscoverSmbListener.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbListener.Stub.getDefaultImpl().start();
                        return;
                    }

                    // Rethrows an exception the receiver reported in the reply; without it, a
                    // failure in the listener would go unnoticed.
                    _reply.readException();
                } finally {
                    // The finally block recycles both parcels on every path, including the
                    // fallback return and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void showAuthorization() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmbListener");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && IDiscoverSmbListener.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbListener.Stub.getDefaultImpl().showAuthorization();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void smbFilesFound(List<SmbFile> listSmb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmbListener");
                    // writeTypedList writes the count and then each element's own parcel data, the
                    // layout that createTypedArrayList in case 3 expects.
                    _data.writeTypedList(listSmb);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && IDiscoverSmbListener.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbListener.Stub.getDefaultImpl().smbFilesFound(listSmb);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void printerFound(List<Printer> listPrinters) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmbListener");
                    _data.writeTypedList(listPrinters);
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && IDiscoverSmbListener.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbListener.Stub.getDefaultImpl().printerFound(listPrinters);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void finish(Result result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmbListener");
                    // Writes 1 followed by the Result, or 0 for null, to match the flag read in
                    // case 5.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    // Only a false transact with a default present leads to the fallback;
                    // otherwise the reply is checked for a remote exception.
                    if (!_status && IDiscoverSmbListener.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbListener.Stub.getDefaultImpl().finish(result);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * A no-op listener suitable for setDefaultImpl: every callback ignores its arguments and
     * asBinder returns null.
     */
    class Default implements IDiscoverSmbListener {
        @Override
        public void start() throws RemoteException {

        }

        @Override
        public void showAuthorization() throws RemoteException {

        }

        @Override
        public void smbFilesFound(List<SmbFile> listSmb) throws RemoteException {

        }

        @Override
        public void printerFound(List<Printer> listPrinters) throws RemoteException {

        }

        @Override
        public void finish(Result result) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
