/*
 * Defines the callbacks that report a printer setup (start, the progress of a library pack
 * installation and a final Result) and carries them over Binder. asInterface gives either the Stub
 * itself or a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel,
 * sends them under its transaction code and rethrows any exception the other side wrote back.
 * Stub.onTransact reverses this: it checks the token, reads the arguments in the same order and
 * calls the matching method.
 */
package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress and result of a printer setup.
 */
public interface ISetupPrinterListener extends IInterface {

    void start() throws RemoteException;

    void libraryPackInstallationProcess(int progress) throws RemoteException;

    void finish(Result result) throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements ISetupPrinterListener {
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.ISetupPrinterListener";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and Proxy and
         * onTransact must agree on them; renumbering only one side sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_libraryPackInstallationProcess = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_finish = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static ISetupPrinterListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the Stub only when the binder lives in this process under the same
            // descriptor, so local callers skip parceling entirely.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISetupPrinterListener) {
                return (ISetupPrinterListener) iin;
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
                    // Answers the framework's descriptor query with the string attached in the
                    // constructor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    // Throws SecurityException when the parcel's leading token is not this
                    // descriptor, so a call meant for another interface never runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_libraryPackInstallationProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    int _progress = data.readInt();
                    this.libraryPackInstallationProcess(_progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finish: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the sender passed null; any other value means a
                    // Result written by Result.writeToParcel follows.
                    Result _result = (0 != data.readInt()) ? Result.CREATOR.createFromParcel(data) : null;
                    this.finish(_result);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISetupPrinterListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void start() throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the reply is filled before
                    // readException runs.
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; a plain success
                    // marker returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void libraryPackInstallationProcess(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_libraryPackInstallationProcess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finish(Result result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 presence flag lets onTransact restore a null argument as null.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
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
