/*
 * Gives the app the selected printer's name and description, a nested IPrinterContext for page
 * geometry, and read and write access to the printer's options. Each Proxy method writes the
 * interface token and any arguments into a Parcel, sends one blocking transaction and reads the
 * reply. Stub.onTransact reads the same fields in the same order and calls the implementation.
 * PrinterOption and PrinterOptionValue cross as parcelables behind a 1 or 0 presence flag, and
 * lists cross as typed lists. The printer context crosses as a live Binder, so its getters make
 * their own calls back to the implementing process.
 */
package com.torrofen.intentapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The printer selected in PrintHand: its name, page geometry and options.
 */
public interface IPrinterInfo extends IInterface {

    String getName() throws RemoteException;

    String getDescription() throws RemoteException;

    IPrinterContext getPrinterContext() throws RemoteException;

    /**
     * Over Binder the caller receives a new list built from the reply, so editing it does not
     * touch the other process.
     */
    List<PrinterOption> getOptions() throws RemoteException;

    /**
     * May return null, sent as a 0 flag; the option passed in may also be null and travels the
     * same way.
     */
    PrinterOptionValue getOptionValue(PrinterOption option) throws RemoteException;

    List<PrinterOptionValue> getOptionValueList(PrinterOption option) throws RemoteException;

    /**
     * Either argument may be null; each is preceded by its own presence flag.
     */
    void setOption(PrinterOption option, PrinterOptionValue value) throws RemoteException;

    /**
     * Service side: a subclass implements the methods, onTransact unpacks each incoming parcel
     * into a call to one of them.
     */
    abstract class Stub extends Binder implements IPrinterInfo {
        /**
         * Token that each proxy call writes and each Stub case enforces; a request carrying
         * another interface's token is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.torrofen.intentapi.IPrinterInfo";
        /**
         * Codes 1 to 7 in declaration order, so setOption, at FIRST_CALL_TRANSACTION + 6, is 7;
         * both processes must share this mapping.
         */
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDescription = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPrinterContext = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getOptions = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getOptionValue = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getOptionValueList = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Makes queryLocalInterface return this object, so an in-process asInterface call gets
            // the implementation with no marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null for null.
         */
        public static IPrinterInfo asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterInfo) {
                return (IPrinterInfo) iin;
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
                    // Replies with the interface name for a descriptor query from the other side.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getName();
                    reply.writeNoException();
                    // writeString accepts null, so a null name arrives as null through the proxy's
                    // readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDescription();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPrinterContext: {
                    data.enforceInterface(DESCRIPTOR);
                    IPrinterContext _result = this.getPrinterContext();
                    reply.writeNoException();
                    // Sends the context as a Binder reference, not a copy; a null context is
                    // written as a null binder and arrives as null.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PrinterOption> _result = this.getOptions();
                    reply.writeNoException();
                    // writeTypedList writes the count and then each element behind its own
                    // presence flag; a null list is written as -1 and read back as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getOptionValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the optional argument the way the proxy wrote it: the flag first, then
                    // the option only if the flag is nonzero.
                    PrinterOption _option = (0 != data.readInt()) ? PrinterOption.CREATOR.createFromParcel(data) : null;
                    PrinterOptionValue _result = this.getOptionValue(_option);
                    reply.writeNoException();
                    // The flag goes first so the proxy knows whether a PrinterOptionValue follows
                    // in the reply.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getOptionValueList: {
                    data.enforceInterface(DESCRIPTOR);
                    PrinterOption _option = (0 != data.readInt()) ? PrinterOption.CREATOR.createFromParcel(data) : null;
                    List<PrinterOptionValue> _result = this.getOptionValueList(_option);
                    reply.writeNoException();
                    // Same typed-list layout as getOptions, so an empty list arrives as an empty
                    // list and a null one as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setOption: {
                    data.enforceInterface(DESCRIPTOR);
                    // option is read completely before value, because the proxy wrote them in that
                    // order; reading value first would misparse both.
                    PrinterOption _option = (0 != data.readInt()) ? PrinterOption.CREATOR.createFromParcel(data) : null;
                    PrinterOptionValue _value = (0 != data.readInt()) ? PrinterOptionValue.CREATOR.createFromParcel(data) : null;
                    this.setOption(_option, _value);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterInfo {
            /**
             * The remote binder each call is sent through and that asBinder returns.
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
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call; the reply holds the no-exception marker and then the string.
                    mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDescription() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDescription, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrinterContext getPrinterContext() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPrinterContext, _data, _reply, 0);
                    _reply.readException();
                    // Turns the returned binder into an IPrinterContext: the local object if the
                    // context lives in this process, else a new proxy whose calls go back to the
                    // implementing side.
                    return IPrinterContext.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PrinterOption> getOptions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOptions, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the count and elements onTransact wrote; a count
                    // of -1 gives null.
                    return _reply.createTypedArrayList(PrinterOption.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PrinterOptionValue getOptionValue(PrinterOption option) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: getOptionValue(o) sends token, 1, then the fields of o;
                    // getOptionValue(null) sends token, 0, and the Stub passes null to the
                    // implementation.
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getOptionValue, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the implementation returned null.
                    return (0 != _reply.readInt()) ? PrinterOptionValue.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PrinterOptionValue> getOptionValueList(PrinterOption option) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getOptionValueList, _data, _reply, 0);
                    _reply.readException();
                    // Each element is rebuilt with PrinterOptionValue.CREATOR, so the list holds
                    // new objects, not the implementation's.
                    return _reply.createTypedArrayList(PrinterOptionValue.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOption(PrinterOption option, PrinterOptionValue value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The flag and fields of value follow those of option, matching the read order
                    // in onTransact.
                    if (value != null) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setOption, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so the parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
