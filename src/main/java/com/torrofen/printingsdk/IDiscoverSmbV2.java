/*
 * Declares a Binder interface with three calls: move with an SmbItem, moveUp, and getPathFilesName
 * returning a list of strings. Stub decodes each incoming code into a call on its abstract methods
 * and writes the reply. Proxy packs the arguments, blocks in transact, and reads any remote
 * exception. asInterface chooses between a local object and a Proxy. A once-settable default in
 * Proxy.sDefaultImpl handles calls the remote reports as unhandled. Both onTransact and Proxy use
 * the named TRANSACTION constants, so renumbering one constant keeps both sides in step.
 */
package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiscoverSmbV2 extends IInterface {

    void move(SmbItem smbItem) throws RemoteException;

    void moveUp() throws RemoteException;

    List<String> getPathFilesName() throws RemoteException;

    abstract class Stub extends Binder implements IDiscoverSmbV2 {
        /**
         * Used by every token write, token check and local lookup in this file, so both processes
         * must use the same text.
         */
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.IDiscoverSmbV2";
        static final int TRANSACTION_move = 1;
        static final int TRANSACTION_moveUp = 2;
        static final int TRANSACTION_getPathFilesName = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. An object in this process that implements the interface is returned
         * unchanged. Any other binder becomes a Proxy.
         */
        public static IDiscoverSmbV2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IDiscoverSmbV2) (iin != null && iin instanceof IDiscoverSmbV2 ? (IDiscoverSmbV2) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the three codes and the descriptor query; any other code goes to
         * Binder.onTransact, and a false result there can trigger the Proxy's fallback.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_move:
                    // Throws SecurityException if the token that Proxy wrote does not match,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    SmbItem _arg0;
                    // A leading 0 stands for a null SmbItem; any other value means the item's
                    // parcel data follows and SmbItem.CREATOR rebuilds it.
                    if (data.readInt() != 0) {
                        _arg0 = (SmbItem) SmbItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.move(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_moveUp:
                    data.enforceInterface(DESCRIPTOR);
                    this.moveUp();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPathFilesName:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getPathFilesName();
                    // The status goes first because Proxy calls readException before
                    // createStringArrayList; reversing the order would misread the reply.
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A non-null impl can be set once; a later call throws IllegalStateException. Null returns
         * false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(IDiscoverSmbV2 impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDiscoverSmbV2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDiscoverSmbV2 {
            /**
             * Shared by all Proxy instances; consulted only when transact returns false.
             */
            public static IDiscoverSmbV2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void move(SmbItem smbItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the item, or 0 for null, matching the flag check in
                    // onTransact.
                    if (smbItem != null) {
                        _data.writeInt(1);
                        smbItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 make the call synchronous; false means the remote side did not
                    // handle this code.
                    boolean _status = this.mRemote.transact(TRANSACTION_move, _data, _reply, 0);
                    if (!_status && IDiscoverSmbV2.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbV2.Stub.getDefaultImpl().move(smbItem);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every exit, including the early return through
                    // the default.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void moveUp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_moveUp, _data, _reply, 0);
                    if (!_status && IDiscoverSmbV2.Stub.getDefaultImpl() != null) {
                        IDiscoverSmbV2.Stub.getDefaultImpl().moveUp();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public List<String> getPathFilesName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Object pathFilesName;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getPathFilesName, _data, _reply, 0);
                    // The remote reply is read when the call was handled, or when no default
                    // exists to take over.
                    if (_status || IDiscoverSmbV2.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        List<String> result = _reply.createStringArrayList();
                        return result;
                    }

                    // The default's list, possibly null, is returned once finally has recycled the
                    // parcels.
                    pathFilesName = IDiscoverSmbV2.Stub.getDefaultImpl().getPathFilesName();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return (List) pathFilesName;
            }
        }
    }

    /**
     * A no-op implementation suitable for setDefaultImpl; getPathFilesName and asBinder both
     * return null, so callers of the fallback must accept a null list.
     */
    class Default implements IDiscoverSmbV2 {
        @Override
        public void move(SmbItem smbItem) throws RemoteException {

        }

        @Override
        public void moveUp() throws RemoteException {

        }

        @Override
        public List<String> getPathFilesName() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
