package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the result of a licence activation. Only its binder travels through IPrintingSdk; the
 * app declares no calls on it.
 */
public interface ISetLicenseCallback extends IInterface {

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements ISetLicenseCallback {
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.ISetLicenseCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static ISetLicenseCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISetLicenseCallback) {
                return (ISetLicenseCallback) iin;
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
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISetLicenseCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
