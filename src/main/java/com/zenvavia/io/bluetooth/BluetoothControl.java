/*
 * Opens an RFCOMM socket to one Bluetooth device and moves bytes over it, reporting connect, close
 * and I/O errors to an optional OnConnectListener. BluetoothOpen must succeed before
 * BluetoothWrite or BluetoothRead do anything, since both check IsConnected and otherwise return
 * -1 or null. The socket field is the shared state: BluetoothClose nulls it, which makes
 * IsConnected false.
 */
package com.zenvavia.io.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.zenvavia.io.OnConnectListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port profile (RFCOMM) link to a Bluetooth printer.
 */
public class BluetoothControl {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    /**
     * May be null, and every callback site checks it; set it before BluetoothOpen to receive the
     * connect result.
     */
    private OnConnectListener mListener;

    public BluetoothControl(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
    }

    public void SetOnConnectListener(OnConnectListener listener) {
        mListener = listener;
    }

    public void BluetoothOpen() throws IOException {
        try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
        } catch (IOException | SecurityException e) {
            // Releases the socket first, so a listener sees OnPrnClose before OnPrnConnect(false)
            // when a socket had been stored.
            BluetoothClose();
            if (mListener != null) mListener.OnPrnConnect(false);
            // A SecurityException is rethrown wrapped, so callers only need to catch IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        if (mListener != null) mListener.OnPrnConnect(true);
    }

    public void BluetoothClose() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling the field makes a second close do nothing, so OnPrnClose fires once per
            // stored socket.
            mSocket = null;
            if (mListener != null) mListener.OnPrnClose();
        }
    }

    public boolean IsConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * Returns the number of bytes written, or -1 on failure.
     */
    public int BluetoothWrite(byte[] data) {
        if (!IsConnected()) return -1;
        try {
            OutputStream out = mSocket.getOutputStream();
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            // The socket stays open after a write error; closing it is left to the caller.
            if (mListener != null) mListener.OnPrnError();
            return -1;
        }
    }

    /**
     * Returns what has arrived so far, or null when nothing is pending.
     */
    public String BluetoothRead() {
        if (!IsConnected()) return null;
        try {
            InputStream in = mSocket.getInputStream();
            int available = in.available();
            if (available <= 0) return null;
            byte[] buffer = new byte[available];
            // Reads only what available() reported, so it does not wait for data; the bytes are
            // decoded with the platform default charset.
            int count = in.read(buffer);
            return count > 0 ? new String(buffer, 0, count) : null;
        } catch (IOException e) {
            if (mListener != null) mListener.OnPrnError();
            return null;
        }
    }
}
