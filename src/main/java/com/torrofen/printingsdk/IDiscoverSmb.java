/*
 * Declares a cross-process Binder interface with four calls: login with two strings, move with an
 * SmbFile, moveUp, and getPathFilesName returning a list of strings. Stub runs on the serving side
 * and turns each incoming transaction code into a call on its own abstract methods, then writes
 * the reply. Proxy runs on the calling side and packs the arguments into a Parcel in the same
 * order Stub reads them. asInterface chooses between the two, and a single process-wide default in
 * Proxy.sDefaultImpl takes the call when the remote side reports a code as unhandled.
 */
package com.torrofen.printingsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiscoverSmb extends IInterface {
    void login(String username, String password) throws RemoteException;

    void move(SmbFile smbFile) throws RemoteException;

    void moveUp() throws RemoteException;

    List<String> getPathFilesName() throws RemoteException;

    /**
     * Subclasses on the serving side implement the four methods, and the Binder framework passes
     * every incoming call to onTransact.
     */
    abstract class Stub extends Binder implements IDiscoverSmb {
        /**
         * The descriptor text also appears as a literal in every method below, and all copies must
         * stay identical: Proxy writes it as the interface token, onTransact checks it, and
         * queryLocalInterface looks it up.
         */
        private static final String DESCRIPTOR = "com.torrofen.printingsdk.IDiscoverSmb";
        /**
         * These numbers equal the literal cases in onTransact and the codes each Proxy method
         * passes to transact, so renumbering one side requires renumbering the other.
         */
        static final int TRANSACTION_login = 1;
        static final int TRANSACTION_move = 2;
        static final int TRANSACTION_moveUp = 3;
        static final int TRANSACTION_getPathFilesName = 4;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in the same
         * process return it directly, with no Proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.torrofen.printingsdk.IDiscoverSmb");
        }

        /**
         * A null binder gives null. A binder living in this process that implements the interface
         * is returned as itself, so calls skip marshalling. Any other binder is wrapped in a new
         * Proxy that sends every call through transact.
         */
        public static IDiscoverSmb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.torrofen.printingsdk.IDiscoverSmb");
                return (IDiscoverSmb) (iin != null && iin instanceof IDiscoverSmb ? (IDiscoverSmb) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for handled codes. Unknown codes go to Binder.onTransact, and a false
         * result there lets a Proxy fall back to the default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface consumes the token that Proxy wrote first and throws
                    // SecurityException on a mismatch, so it has to run before any argument is
                    // read.
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmb");
                    // The strings are read in the order Proxy.login writes them, username then
                    // password; changing the order on only one side would swap the two values.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.login(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmb");
                    SmbFile _arg01;
                    // A leading 0 means the caller passed null; any other value means the
                    // SmbFile's own parcel data follows.
                    if (data.readInt() != 0) {
                        _arg01 = (SmbFile) SmbFile.CREATOR.createFromParcel(data);
                    } else {
                        _arg01 = null;
                    }

                    this.move(_arg01);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmb");
                    this.moveUp();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.torrofen.printingsdk.IDiscoverSmb");
                    List<String> _result = this.getPathFilesName();
                    // The status header is written before the list so that Proxy's readException
                    // consumes it before createStringArrayList reads the list.
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.torrofen.printingsdk.IDiscoverSmb");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sets the fallback shared by every Proxy of this interface. A second call after a
         * non-null impl throws. Passing null returns false and leaves the slot empty, so a later
         * call can still succeed.
         */
        public static boolean setDefaultImpl(IDiscoverSmb impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDiscoverSmb getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDiscoverSmb {
            public static IDiscoverSmb sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.torrofen.printingsdk.IDiscoverSmb";
            }

            public void login(String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmb");
                    _data.writeString(username);
                    _data.writeString(password);
                    // Flags 0 make the call synchronous, so the caller blocks until the reply
                    // arrives; a false result means the remote did not handle code 1.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IDiscoverSmb.Stub.getDefaultImpl() != null) {
                        IDiscoverSmb.Stub.getDefaultImpl().login(username, password);
                        return;
                    }

                    // Rethrows any exception the remote side recorded in the reply in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including the early return through the default and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void move(SmbFile smbFile) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmb");
                    // Writes the same flag that Stub checks: 1 followed by the SmbFile data, or 0
                    // for null.
                    if (smbFile != null) {
                        _data.writeInt(1);
                        smbFile.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && IDiscoverSmb.Stub.getDefaultImpl() != null) {
                        IDiscoverSmb.Stub.getDefaultImpl().move(smbFile);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void moveUp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmb");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && IDiscoverSmb.Stub.getDefaultImpl() != null) {
                        IDiscoverSmb.Stub.getDefaultImpl().moveUp();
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
                    _data.writeInterfaceToken("com.torrofen.printingsdk.IDiscoverSmb");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    // The reply is read when the remote handled the call, and also when there is
                    // no default to fall back on.
                    if (_status || IDiscoverSmb.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        List<String> result = _reply.createStringArrayList();
                        return result;
                    }

                    // Reached only when transact returned false and a default exists; its list is
                    // returned after finally has recycled both parcels.
                    pathFilesName = IDiscoverSmb.Stub.getDefaultImpl().getPathFilesName();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return (List) pathFilesName;
            }
        }
    }

    /**
     * A no-op implementation suitable for setDefaultImpl: the void methods do nothing, and both
     * getPathFilesName and asBinder return null, so callers must handle a null list.
     */
    class Default implements IDiscoverSmb {
        @Override
        public void login(String username, String password) throws RemoteException {

        }

        @Override
        public void move(SmbFile smbFile) throws RemoteException {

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
