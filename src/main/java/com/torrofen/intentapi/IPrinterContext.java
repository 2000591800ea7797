/*
 * Exposes four integers about the printer's page: horizontal and vertical resolution, and paper
 * width and height. A caller gets an IPrinterContext as a Binder from another process;
 * IPrinterInfo.getPrinterContext returns one. Each getter becomes one synchronous transaction with
 * no arguments and a single int in the reply. The implementing process subclasses Stub, and its
 * onTransact answers each code with the value its getter returns. Nothing is cached on the proxy
 * side, so every call is a fresh round trip.
 */
package com.torrofen.intentapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Page geometry of the current printer: resolutions in dots per inch, paper size in points.
 */
public interface IPrinterContext extends IInterface {

    /**
     * Horizontal and vertical values are separate, so they may differ; reading all four values
     * costs four transactions.
     */
    int getHResolution() throws RemoteException;

    int getVResolution() throws RemoteException;

    /**
     * Width and height come from separate transactions, so no single call returns them together.
     */
    int getPaperWidth() throws RemoteException;

    int getPaperHeight() throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements IPrinterContext {
        /**
         * Interface token; every proxy call writes it and every Stub case enforces it before
         * answering.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IPrinterContext";
        /**
         * Codes 1 to 4 in declaration order; both processes must share this mapping or a getter
         * would return another getter's value.
         */
        static final int TRANSACTION_getHResolution = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVResolution = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPaperWidth = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPaperHeight = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Lets queryLocalInterface find this object, so asInterface returns it directly with
            // no parcels when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static IPrinterContext asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterContext) {
                return (IPrinterContext) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a query for the interface name without calling any getter.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getHResolution: {
                    // The request carries only the token, so enforcing it is all the reading this
                    // case does.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getHResolution();
                    // The no-exception marker must come before the value, because the proxy's
                    // readException consumes it before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVResolution: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVResolution();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPaperWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPaperWidth();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPaperHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPaperHeight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Codes not listed fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterContext {
            /**
             * Binder of the remote implementation; asBinder returns it unchanged so the context
             * can be handed on.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getHResolution() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous: returns once the remote getter has run and written its int.
                    mRemote.transact(Stub.TRANSACTION_getHResolution, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, matching the order in which onTransact wrote
                    // the marker and then the value.
                    return _reply.readInt();
                } finally {
                    // Recycled in finally so that a failed transact still returns both parcels to
                    // the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVResolution() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVResolution, _data, _reply, 0);
                    _reply.readException();
                    // Same reply layout as the horizontal getter: a marker, then one int.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPaperWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPaperWidth, _data, _reply, 0);
                    _reply.readException();
                    // Any int the implementation returns passes through; the proxy applies no
                    // check on sign or size.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPaperHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPaperHeight, _data, _reply, 0);
                    _reply.readException();
                    // The last of the four getters; each one shares the marker-then-int reply
                    // layout.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
