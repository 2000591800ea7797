/*
 * Carries a printable document across processes: the remote side asks for the page count, then
 * asks for bitmaps of page regions. A holder of an IBinder turns it into an IJob with
 * Stub.asInterface. Within one process that yields the implementing Stub itself. Otherwise it
 * yields a Proxy that writes each call's arguments into a Parcel, sends it with transact and reads
 * the result back. On the implementing side, Stub.onTransact reads the same values in the same
 * order and calls the subclass's method, so both sides must agree on the descriptor, the codes and
 * the field order.
 */
package com.torrofen.intentapi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A document PrintHand prints by asking the app to render each page piece.
 */
public interface IJob extends IInterface {

    /**
     * The proxy sends this without the one-way flag, so a remote caller blocks until the
     * implementation has answered.
     */
    int getTotalPages() throws RemoteException;

    /**
     * A null crop rectangle and a null result are both allowed; each travels as a 0 flag in place
     * of the object.
     */
    Bitmap renderPageFragment(int page, Rect pageCropRect) throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements IJob {
        /**
         * Interface token written at the head of every request and checked by enforceInterface,
         * which throws a SecurityException for a request bearing another token before any argument
         * is read.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IJob";
        /**
         * Both processes must map codes to methods the same way; FIRST_CALL_TRANSACTION is 1, so
         * getTotalPages is code 1 and renderPageFragment is code 2.
         */
        static final int TRANSACTION_getTotalPages = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_renderPageFragment = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it, which
            // lets asInterface skip marshalling when caller and implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static IJob asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IJob) {
                return (IJob) iin;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getTotalPages: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getTotalPages();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_renderPageFragment: {
                    data.enforceInterface(DESCRIPTOR);
                    int _page = data.readInt();
                    // Reads the presence flag the proxy wrote; only a nonzero flag is followed by
                    // the rectangle's four coordinates.
                    Rect _pageCropRect = (0 != data.readInt()) ? Rect.CREATOR.createFromParcel(data) : null;
                    Bitmap _result = this.renderPageFragment(_page, _pageCropRect);
                    reply.writeNoException();
                    // The flag comes first so the proxy knows whether to read a bitmap: a rendered
                    // fragment gives 1 then the bitmap, a null gives only 0.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Codes not listed here fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IJob {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getTotalPages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so transact waits until onTransact has
                    // filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getTotalPages, _data, _reply, 0);
                    // Rethrows on this side any exception the implementation wrote into the reply,
                    // before the result is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // returned in every case.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap renderPageFragment(int page, Rect pageCropRect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: page 3 with a crop rectangle writes token, 3, 1, then left, top,
                    // right, bottom; page 3 with a null rectangle writes token, 3, 0.
                    _data.writeInt(page);
                    if (pageCropRect != null) {
                        _data.writeInt(1);
                        pageCropRect.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_renderPageFragment, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
