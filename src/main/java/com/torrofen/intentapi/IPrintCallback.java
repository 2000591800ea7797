/*
 * Lets the printing side report a job's progress to the app and poll whether it should stop. The
 * app subclasses Stub and passes its binder out; the receiving process wraps it with
 * Stub.asInterface and calls methods on the resulting Proxy. Each such call sends one synchronous
 * transaction whose code selects the matching case in onTransact. Only needCancel returns data;
 * every other call returns once the implementation has run and the reply reports no exception.
 * Calls that arrive from another process run on the implementing process's Binder threads, not its
 * main thread.
 */
package com.torrofen.intentapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress of a print job, reported by PrintHand.
 */
public interface IPrintCallback extends IInterface {

    void startingPrintJob() throws RemoteException;

    void start() throws RemoteException;

    /**
     * Both values pass through as plain ints; nothing in this interface checks or limits their
     * range.
     */
    void sendingPage(int pageNum, int progress) throws RemoteException;

    void preparePage(int pageNum) throws RemoteException;

    /**
     * The one method here whose reply carries a value; the answer travels as an int, and any
     * nonzero int reads as true.
     */
    boolean needCancel() throws RemoteException;

    void finishingPrintJob() throws RemoteException;

    /**
     * result may be null and is then sent as a 0 flag; pagesPrinted is written after the Result,
     * so the Stub must read them in that order.
     */
    void finish(Result result, int pagesPrinted) throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements IPrintCallback {
        /**
         * Token written by each proxy call and checked by enforceInterface on arrival, so a
         * request meant for another interface is refused with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IPrintCallback";
        /**
         * Codes run from FIRST_CALL_TRANSACTION, which is 1, in declaration order, so finish is 7;
         * inserting a method in the middle would shift every later code and make an unchanged peer
         * call the wrong method.
         */
        static final int TRANSACTION_startingPrintJob = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendingPage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_preparePage = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_needCancel = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_finishingPrintJob = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_finish = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Lets queryLocalInterface return this object, which is how asInterface hands back the
            // implementation directly for an in-process binder.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static IPrintCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintCallback) {
                return (IPrintCallback) iin;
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
                // Lets the remote side learn which interface this binder implements, with no token
                // check because the request carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startingPrintJob: {
                    // The token is checked first because the reads that follow assume this
                    // interface's layout.
                    data.enforceInterface(DESCRIPTOR);
                    this.startingPrintJob();
                    // An empty success marker with no payload; the proxy's readException consumes
                    // it and returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendingPage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the proxy wrote them, pageNum and then progress; swapping
                    // the two reads would swap the values.
                    int _pageNum = data.readInt();
                    int _progress = data.readInt();
                    this.sendingPage(_pageNum, _progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_preparePage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pageNum = data.readInt();
                    this.preparePage(_pageNum);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_needCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.needCancel();
                    reply.writeNoException();
                    // Encoded as 1 or 0 because the reply carries the boolean as an int.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_finishingPrintJob: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finishingPrintJob();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finish: {
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means a Result object follows; it must be consumed before
                    // pagesPrinted, which sits after it in the parcel.
                    Result _result = (0 != data.readInt()) ? Result.CREATOR.createFromParcel(data) : null;
                    int _pagesPrinted = data.readInt();
                    this.finish(_result, _pagesPrinted);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrintCallback {
            /**
             * The remote binder that every call is sent through; asBinder returns it so the
             * callback can be passed on to yet another process.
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
            public void startingPrintJob() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this blocking: the proxy waits here until onTransact has run on
                    // the other side.
                    mRemote.transact(Stub.TRANSACTION_startingPrintJob, _data, _reply, 0);
                    // Throws here if the implementation's exception was written into the reply;
                    // otherwise it just consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, so a RemoteException from
                    // transact does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendingPage(int pageNum, int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: sendingPage(2, 50) sends token, 2, 50, and onTransact reads 2 as
                    // pageNum and 50 as progress.
                    _data.writeInt(pageNum);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_sendingPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void preparePage(int pageNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pageNum);
                    mRemote.transact(Stub.TRANSACTION_preparePage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean needCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_needCancel, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the 1 or 0 encoding in onTransact.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finishingPrintJob() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finishingPrintJob, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finish(Result result, int pagesPrinted) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: finish(r, 4) with a Result writes token, 1, the fields of r, 4;
                    // finish(null, 0) writes token, 0, 0.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the optional Result so the Stub reaches it only once that
                    // object has been read.
                    _data.writeInt(pagesPrinted);
                    mRemote.transact(Stub.TRANSACTION_finish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
