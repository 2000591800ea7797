/*
 * Defines a Binder interface for a remote document that first receives a printer context and page
 * size, then reports its description and page count and supplies page thumbnails and rendered page
 * fragments. Stub is the receiving side: onTransact reads each call's arguments from the incoming
 * Parcel, invokes the implementation and writes the reply. Proxy is the calling side: it writes
 * the interface token and arguments, sends a transaction code and reads the reply in the same
 * order. asInterface chooses between the two, and a process-wide default set through
 * setDefaultImpl answers calls that transact reports as unhandled. Default returns empty values.
 */
package com.torrofen.intentapi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDocument extends IInterface {
    String getDescription() throws RemoteException;
    
    Bitmap getPageThumbnail(int page) throws RemoteException;
    
    int getTotalPages() throws RemoteException;
    
    void initDeviceContext(IPrinterContext context, int pageWidth, int pageHeight)  throws RemoteException;
    
    Bitmap renderPageFragment(int page, Rect rect) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IDocument {
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IDocument";

        /**
         * Proxy sends these codes and onTransact dispatches on them, so both sides must use
         * identical values.
         */
        static final int TRANSACTION_getDescription = 2;
        static final int TRANSACTION_getPageThumbnail = 3;
        static final int TRANSACTION_getTotalPages = 4;
        static final int TRANSACTION_initDeviceContext = 1;
        static final int TRANSACTION_renderPageFragment = 5;

        private static class Proxy implements IDocument {
            /**
             * Shared by every Proxy and set at most once through setDefaultImpl.
             */
            public static IDocument sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getDescription() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The default answers only when transact returns false and a default is set.
                    // Otherwise readException rethrows any exception the remote wrote before the
                    // result is read.
                    if (!mRemote.transact(TRANSACTION_getDescription, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDescription();
                    }
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both parcels come from a pool and are returned in finally on every path,
                    // including the early default return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Bitmap getPageThumbnail(int page) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(page);
                    if (!mRemote.transact(TRANSACTION_getPageThumbnail, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPageThumbnail(page);
                    }
                    _reply.readException();
                    Bitmap _result;
                    // A leading int says whether a Bitmap follows, and 0 means the result is null.
                    if (_reply.readInt() != 0) {
                        _result = (Bitmap) Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getTotalPages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_getTotalPages, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTotalPages();
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void initDeviceContext(IPrinterContext context,
                                          int pageWidth, int pageHeight)  throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The context travels as its binder, with null standing for no context.
                    _data.writeStrongBinder(context != null ? context.asBinder() : null);
                    _data.writeInt(pageWidth);
                    _data.writeInt(pageHeight);
                    if (!mRemote.transact(TRANSACTION_initDeviceContext, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // When the default handles the call, no reply is read.
                        Stub.getDefaultImpl().initDeviceContext(context, pageWidth, pageHeight);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bitmap renderPageFragment(int page, Rect rect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap bitmap;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(page);
                    // The Rect is preceded by a 1 or 0 presence flag, which onTransact reads back
                    // before creating it.
                    if (rect != null) {
                        _data.writeInt(1);
                        rect.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_renderPageFragment, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        bitmap = Stub.getDefaultImpl().renderPageFragment(page, rect);
                        return bitmap;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        bitmap = (Bitmap) Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        bitmap = null;
                    }
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return bitmap;
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so asInterface in the same process returns it
         * directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IDocument is returned as
         * is, and anything else is wrapped in a Proxy.
         */
        public static IDocument asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDocument)) {
                return new Proxy(obj);
            }
            return (IDocument) iin;
        }

        public static IDocument getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Succeeds only once. A second call after a default is set throws IllegalStateException,
         * and null is refused with false.
         */
        public static boolean setDefaultImpl(IDocument impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads arguments in the order Proxy wrote them, and
         * writes a no-exception header before any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Rect _arg1 = null;
            int _result;
            switch (code) {
                case TRANSACTION_initDeviceContext /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    initDeviceContext(IPrinterContext.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDescription /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    String _result2 = getDescription();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getPageThumbnail /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result3 = getPageThumbnail(data.readInt());
                    reply.writeNoException();
                    if (_result3 != null) {
                        // Writes 1 as the presence flag through the constant whose value is 1, and
                        // passes that same 1 as the writeToParcel flags.
                        reply.writeInt(TRANSACTION_initDeviceContext);
                        _result3.writeToParcel(reply, TRANSACTION_initDeviceContext);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getTotalPages /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getTotalPages();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_renderPageFragment /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    // _result is reused here to hold the page argument rather than a result.
                    _result = data.readInt();
                    if (data.readInt() != 0) {
                        _arg1 = (Rect) Rect.CREATOR.createFromParcel(data);
                    }
                    Bitmap _result4 = renderPageFragment(_result, _arg1);
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(TRANSACTION_initDeviceContext);
                        _result4.writeToParcel(reply, TRANSACTION_initDeviceContext);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Answers this code with the descriptor alone, without checking an interface
                // token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    /**
     * Every method does nothing and returns null, 0 or no binder, so a document backed by it
     * reports no pages and no content.
     */
    class Default implements IDocument {
        
        @Override
        public void initDeviceContext(IPrinterContext context,
                                      int pageWidth, int pageHeight)  throws RemoteException {
            
        }

        @Override
        public String getDescription()  throws RemoteException {
            return null;
        }

        @Override
        public Bitmap getPageThumbnail(int page)  throws RemoteException {
            return null;
        }

        @Override
        public int getTotalPages()  throws RemoteException {
            return 0;
        }

        @Override
        public Bitmap renderPageFragment(int page, Rect rct)  throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
