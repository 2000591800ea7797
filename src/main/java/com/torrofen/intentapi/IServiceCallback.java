/*
 * Defines a Binder IPC contract of seven callbacks: five return nothing, and two ask the other
 * side for an answer, a string and a yes or no on a library check. A caller gets an
 * IServiceCallback from Stub.asInterface, which returns the implementing object itself within one
 * process or a Proxy across processes. Each Proxy method writes the interface token and its
 * arguments into a parcel, sends it under a fixed transaction code and waits for the reply.
 * Stub.onTransact reads the same fields in the same order, calls the subclass method and writes
 * the reply, so the codes and the field order form a wire format both ends must share.
 */
package com.torrofen.intentapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the PrintHand service link, and the questions PrintHand asks the app.
 */
public interface IServiceCallback extends IInterface {

    /**
     * Across processes the string comes back in the reply parcel, and a null written there reads
     * back as null.
     */
    String onPasswordRequired() throws RemoteException;

    /**
     * Both flags and the answer cross the process boundary as ints, 1 for true and 0 for false.
     */
    boolean onRenderLibraryCheck(boolean installed, boolean required) throws RemoteException;

    /**
     * The progress int is passed through as given; neither side checks its range.
     */
    void onLibraryDownload(int progress) throws RemoteException;

    /**
     * The result may be null; a leading int in the parcel marks whether a Result follows.
     */
    void onError(Result result) throws RemoteException;

    void onFileOpen(int count, int total) throws RemoteException;

    void onServiceConnected() throws RemoteException;

    void onServiceDisconnected() throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements IServiceCallback {
        /**
         * Interface token: asInterface looks up the local object by it, each Proxy call writes it
         * first, and enforceInterface checks it on arrival, so a parcel carrying another token is
         * rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IServiceCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, e.g. onError is
         * FIRST_CALL_TRANSACTION + 3; renumbering breaks calls with a peer that keeps the old
         * numbers, since onTransact would route them to another method.
         */
        static final int TRANSACTION_onPasswordRequired = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onRenderLibraryCheck = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onLibraryDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFileOpen = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onServiceConnected = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onServiceDisconnected = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // asInterface in the same process returns it directly, with no parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static IServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IServiceCallback) {
                return (IServiceCallback) iin;
            }
            // The binder is not local, so a new Proxy wraps it on each call.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query; this code carries no token, so nothing is enforced.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPasswordRequired: {
                    // The token sits at the front of the parcel, so it must be consumed before the
                    // arguments are read in the order the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.onPasswordRequired();
                    // The no-exception header goes before the result because the Proxy calls
                    // readException before reading the string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onRenderLibraryCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true; the Proxy writes 1 or 0.
                    boolean _installed = 0 != data.readInt();
                    boolean _required = 0 != data.readInt();
                    boolean _result = this.onRenderLibraryCheck(_installed, _required);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onLibraryDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    int _progress = data.readInt();
                    this.onLibraryDownload(_progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag yields null; any other value reads a Result through its CREATOR,
                    // mirroring Proxy.onError.
                    Result _result = (0 != data.readInt()) ? Result.CREATOR.createFromParcel(data) : null;
                    this.onError(_result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileOpen: {
                    data.enforceInterface(DESCRIPTOR);
                    int _count = data.readInt();
                    int _total = data.readInt();
                    this.onFileOpen(_count, _total);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceDisconnected();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling, which covers the remaining
                    // system codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller side: each method obtains two pooled parcels, writes the token and arguments, and
         * sends them with flags 0, so the thread waits for the reply. It then checks for a remote
         * exception, reads any result, and recycles both parcels in finally, even when transact or
         * readException throws.
         */
        private static class Proxy implements IServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the proxy can be passed on to another call as that
                // same remote object.
                return mRemote;
            }

            @Override
            public String onPasswordRequired() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onPasswordRequired, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply in place of the
                    // no-exception header.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean onRenderLibraryCheck(boolean installed, boolean required) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // E.g. installed true and required false go out as 1 then 0; onTransact reads
                    // them back in that order.
                    _data.writeInt(installed ? 1 : 0);
                    _data.writeInt(required ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onRenderLibraryCheck, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLibraryDownload(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_onLibraryDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(Result result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileOpen(int count, int total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    _data.writeInt(total);
                    mRemote.transact(Stub.TRANSACTION_onFileOpen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
