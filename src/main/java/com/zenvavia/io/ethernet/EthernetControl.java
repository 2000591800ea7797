/*
 * Keeps one non-blocking TCP connection. socketOpen first closes any previous socket, then
 * connects on a new thread. On success, that thread starts a TranceiveThread that polls a Selector
 * without blocking. Incoming bytes are copied into a 64 KiB ring buffer and are also pushed to the
 * receive listener, either as raw chunks or as zero-terminated messages, depending on binary mode.
 * Outgoing data from socketWrite is split into pieces in a synchronized list, and the polling
 * thread drains that list one write per writable event. The volatile flags bConnected and
 * bConnectionClosed are shared between threads and gate the public read and write calls, and
 * closeSocket resets all of it.
 */
package com.zenvavia.io.ethernet;

import android.content.Context;

import com.zenvavia.io.OnConnectListener;
import com.zenvavia.io.OnReceiveListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class EthernetControl {
    public static String TAG = "com.zenvavia.io.ethernet";

    public Context mContext = null;

    /**
     * The size must stay 0x10000, because every access masks its index with 0xFFFF.
     */
    private byte[] RecvRingBuffer = new byte[0x10000];
    /**
     * The read and write counters are never wrapped themselves; only the array index is masked, so
     * WPTR - RPTR is the number of unread bytes. For example, RPTR 65530 and WPTR 65540 give 10
     * bytes, stored at indexes 65530..65535 and then 0..3.
     */
    private volatile int RecvRingBuffer_RPTR = 0;
    private volatile int RecvRingBuffer_WPTR = 0;
    /**
     * Every access is synchronized on the list itself, because socketWrite runs on caller threads
     * while SendDataBuffer runs on the polling thread.
     */
    private ArrayList<ByteBuffer> WriteArrayList = new ArrayList(0x100);
    /**
     * Outgoing data is queued in pieces of at most 512 bytes. Each writable event writes from one piece.
     */
    private static final int packet_size = 0x200;

    private OnConnectListener mSocketEventListener = null;
    private OnReceiveListener mOnReceiveListener = null;

    /**
     * NIO buffer, Selector, Channel
     */
    private Selector mSelector = null;
    private SocketChannel client = null;

    private volatile boolean bConnected = false;
    /**
     * bConnectionClosed is set on any failed connect, read or write, and when the polling thread
     * ends. From then on the public read and write methods throw instead of returning.
     */
    private volatile boolean bConnectionClosed = false;

    /**
     * This is the polling loop's run condition. closeSocket clears it before interrupting the
     * thread, and the thread's catch uses it so that OnPrnError is raised at most once.
     */
    private volatile boolean mRunRead = false;
    private TranceiveThread mTranceiveThread = null;

    /**
     * When true, each received chunk is passed to the listener as it came. When false, the data is
     * split at zero bytes.
     */
    boolean bBinaryMode = true;

    /**
     * Constructor
     * 
     * @param context
     */
    public EthernetControl(Context context) {
        this.mContext = context;

        WriteArrayList.clear();
    }

    /**
     * set listener for connection events
     * 
     * @param listener
     */
    public void SetSocketEventListener(OnConnectListener listener) {
        mSocketEventListener = listener;
    }

    /**
     * set listener for receiving data
     * 
     * @param listener
     */
    public void SetOnReceiveListener(OnReceiveListener listener) {
        mOnReceiveListener = listener;
    }

    /**
     * get listener for receiving data
     * 
     * @return {@link OnReceiveListener}
     */
    public OnReceiveListener GetOnReceiveListener() {
        return mOnReceiveListener;
    }

    /**
     * Open the socket by ip and port
     * 
     * @param ip   ip address
     * @param port port
     */
    public void socketOpen(final String ip, final int port) {
        // Closing first keeps the old selector, channel and polling thread from outliving a
        // reopen. The counters and flags are then reset before the new attempt starts.
        closeSocket();
        RecvRingBuffer_WPTR = RecvRingBuffer_RPTR = 0;
        bConnected = bConnectionClosed = false;
        // Connect can wait about 8 seconds for the handshake, so it runs on its own thread, and
        // the outcome is reported only through OnPrnConnect.
        Thread conThread = new Thread() {
            @Override
            public void run() {
                Connect(ip, port);
            };
        };
        conThread.start();
    }

    /**
     * Close the socket
     */
    public void socketClose() {
        RecvRingBuffer_WPTR = RecvRingBuffer_RPTR = 0;
        closeSocket();
    }

    /**
     * Response to writing events
     * 
     * @param data data to be sent to printer
     */
    public int socketWrite(byte[] data) {
        // Returns -1 until a connection has completed. After the connection is marked closed, the
        // method throws NonWritableChannelException instead.
        if (bConnected == false) {
            return -1;
        } else {
            if (bConnectionClosed == true) {
                throw new NonWritableChannelException();
            }

            if (data != null) {
                int nRemain = data.length;
                int nIndex = 0;
                while (nRemain > 0) {
                    // Pieces are at most 512 bytes, so 1300 bytes are queued as 512, 512 and 276.
                    int nPacketLen = packet_size;
                    if (nRemain < packet_size) {
                        nPacketLen = nRemain;
                    }
                    // After put, each piece's position equals its capacity, and SendDataBuffer
                    // relies on exactly that to flip it before the first write.
                    ByteBuffer buf = ByteBuffer.allocate(nPacketLen);
                    buf.put(data, nIndex, nPacketLen);
                    synchronized (WriteArrayList) {
                        WriteArrayList.add(buf);
                    }
                    nRemain -= nPacketLen;
                    nIndex += nPacketLen;
                }
                // The count covers bytes queued, not bytes sent; null data gives 0.
                return data.length;
            }
            return 0;
        }
    }

    /**
     * Drains every unread byte from the ring buffer into a String. Returns null when not connected
     * and "" when nothing is waiting. In binary mode with a listener set, ReceiveDataBuffer marks
     * each chunk as read, so this finds nothing.
     */
    public String SocketRead() {
        if (bConnected == false) {
            return null;
        } else {
            if (bConnectionClosed == true) {
                throw new NonWritableChannelException();
            }

            int len = RecvRingBuffer_WPTR - RecvRingBuffer_RPTR;
            if (len > 0) {
                byte[] read = new byte[len];
                int nIndex = 0;
                for (nIndex = 0; nIndex < len; nIndex++) {
                    // len is computed once, and this stops the copy early if the counters change
                    // on another thread meanwhile.
                    if (RecvRingBuffer_RPTR == RecvRingBuffer_WPTR) {
                        break;
                    } else {
                        read[nIndex] = RecvRingBuffer[RecvRingBuffer_RPTR++ & 0xFFFF];
                    }
                }

                // Decodes with the platform default charset.
                String sReturn = new String(read);

                return sReturn;
            }
            return "";
        }
    }

    /**
     * Response to the reading events
     * 
     * @return length of the read data
     * 
     */
    public int socketRead(byte[] read) {
        // Copies at most read.length unread bytes and advances RPTR. With 300 bytes waiting and a
        // 256-byte array, this call gets 256 bytes and the next gets 44. Returns -1 when not
        // connected and 0 when empty.
        if (bConnected == false) {
            return -1;
        } else {
            if (bConnectionClosed == true) {
                throw new NonWritableChannelException();
            }

            int len = RecvRingBuffer_WPTR - RecvRingBuffer_RPTR;
            if (len > read.length)
                len = read.length;
            if (len > 0) {
                int nIndex = 0;
                for (nIndex = 0; nIndex < len; nIndex++) {
                    if (RecvRingBuffer_RPTR == RecvRingBuffer_WPTR) {
                        break;
                    } else {
                        read[nIndex] = RecvRingBuffer[RecvRingBuffer_RPTR++ & 0xFFFF];
                    }
                }
                return len;
            }
        }
        return 0;
    }

    /**
     * Connect to the specified socket, it will connect in a thread
     * 
     * @param ip   ip
     * @param port port
     * @return true if it connects successfully
     */
    private boolean Connect(String ip, int port) {

        boolean mbResult = false;
        try {
            mSelector = Selector.open();

            client = SocketChannel.open();
            Socket s = client.socket();
            s.setSoTimeout(5000);
            client.configureBlocking(false);
            InetSocketAddress isa = new InetSocketAddress(ip, port);

            // In non-blocking mode connect usually returns false, and the handshake finishes
            // later. The channel is registered for both read and write before the wait.
            boolean connectOK = client.connect(isa);
            client.register(mSelector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            if (!connectOK) {
                long t = 0;
                // Checks every 100 ms. Counting from t = 0, the 81st pass gives up after about 8.1
                // seconds, marks the connection closed and reports OnPrnConnect(false).
                while (!client.finishConnect()) {
                    Thread.sleep(100);
                    if (t < 80) {
                        t++;
                    } else {
                        bConnectionClosed = true;
                        closeSocket();

                        if (mSocketEventListener != null) {
                            mSocketEventListener.OnPrnConnect(false);
                        }
                        return false;
                    }
                }
            }

            boolean connectFinished = false;
            // This also covers an immediate connect, which skips the loop. The listener hears
            // OnPrnConnect(true) before the polling thread starts, so it is notified ahead of any
            // received data.
            connectFinished = client.finishConnect();
            if (connectFinished == true) {
                mbResult = true;
                bConnected = true;
                if (mSocketEventListener != null) {
                    mSocketEventListener.OnPrnConnect(true);
                }

                startListener();
            }
        } catch (Exception e) {
            // Any exception lands here, including a refused connection thrown by finishConnect. It
            // gets the same cleanup and OnPrnConnect(false) as the timeout.
            e.printStackTrace();
            try {
                Thread.sleep(100);
            } catch (Exception ee) {
            }
            bConnectionClosed = true;
            closeSocket();

            if (mSocketEventListener != null) {
                mSocketEventListener.OnPrnConnect(false);
            }
            mbResult = false;
        }

        return mbResult;
    }

    /**
     * Busy-polls with selectNow, which never blocks. The loop runs until the thread is
     * interrupted, mRunRead is cleared, the channel closes or an operation fails. The constructor
     * sets mRunRead to true, so a new thread re-enables the loop after closeSocket cleared it.
     */
    private class TranceiveThread extends Thread {

        TranceiveThread() {
            mRunRead = true;
        }

        @Override
        public void run() {
            while (!isInterrupted() && mRunRead) {
                boolean bReadOK = false;
                boolean bWriteOK = false;

                try {
                    if (client.isOpen()) {
                        int nCount = 0;
                        SelectionKey selKey = null;

                        Iterator it = null;

                        nCount = mSelector.selectNow();

                        if (nCount > 0) {
                            Set<SelectionKey> selKeys = mSelector.selectedKeys();
                            it = selKeys.iterator();

                            while (it.hasNext()) {
                                selKey = (SelectionKey) it.next();
                                // Removing the key lets the next selectNow report it again; the
                                // clear after the loop drops anything left over.
                                mSelector.selectedKeys().remove(selKey);

                                if (selKey.isValid()) {
                                    if (selKey.isReadable()) {
                                        bReadOK = ReceiveDataBuffer((SocketChannel) selKey.channel());
                                        // A false result means end of stream or an IOException
                                        // while reading. Throwing routes it to the catch below,
                                        // which raises OnPrnError.
                                        if (bReadOK == false) {
                                            bConnectionClosed = true;
                                            throw new Exception();
                                        }
                                    } else {
                                        bReadOK = false;
                                    }

                                    if (selKey.isWritable()) {
                                        bWriteOK = SendDataBuffer((SocketChannel) selKey.channel());
                                        if (bWriteOK == false) {
                                            bConnectionClosed = true;
                                            throw new Exception();
                                        }
                                    } else {
                                        bWriteOK = false;
                                    }

                                    // SendDataBuffer returns true for an empty queue, so an idle,
                                    // writable connection also sleeps 10 ms on every pass.
                                    if (bReadOK == true || bWriteOK == true) {
                                        sleep(10);
                                        selKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                                    }
                                }
                            }

                            mSelector.selectedKeys().clear();
                        }
                    } else {
                        // the channel was closed, stop the thread
                        break;
                    }
                } catch (Exception ex) {
                    // A deliberate close also lands here, through the interrupt hitting sleep.
                    // mRunRead is already false in that case, so no OnPrnError is raised.
                    bConnectionClosed = true;

                    if (mRunRead) {
                        mRunRead = false;

                        if (mSocketEventListener != null) {
                            mSocketEventListener.OnPrnError();
                        }
                    }

                    if (ex instanceof InterruptedException) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
            // However the loop ends, IsConnected reports false afterwards.
            bConnectionClosed = true;
        }
    }

    private void startListener() {
        // A new thread is started only when there is none or the old one has stopped.
        if (mTranceiveThread == null || mTranceiveThread.isInterrupted() || !mTranceiveThread.isAlive()) {
            mTranceiveThread = new TranceiveThread();
            mTranceiveThread.start();
        }
    }

    /**
     * Reads 1024-byte chunks until a chunk comes back shorter, which includes 0; a full chunk may
     * mean more is waiting. Returns false on end of stream (-1) or an IOException.
     */
    private boolean ReceiveDataBuffer(SocketChannel channel) {
        int nCnt;
        int nIndex = 0, nRecvLen = 0;

        try {
            while (true) {
                byte[] newDataArray;
                ByteBuffer rdBuff = ByteBuffer.allocate(1024);
                nCnt = channel.read(rdBuff);

                if (nCnt > 0) {
                    rdBuff.flip();
                    newDataArray = rdBuff.array();
                    nRecvLen = nCnt;
                    for (nIndex = 0; nIndex < nRecvLen; nIndex++) {
                        RecvRingBuffer[RecvRingBuffer_WPTR++ & 0xFFFF] = newDataArray[nIndex];
                    }

                    if (mOnReceiveListener != null) {
                        if (bBinaryMode) {
                            // The listener gets a copy of just the nCnt bytes. The ring buffer is
                            // then marked fully read, so the polled read methods see none of it.
                            byte[] nRecvRealCount = new byte[nRecvLen];
                            System.arraycopy(newDataArray, 0, nRecvRealCount, 0, nRecvLen);
                            mOnReceiveListener.OnNewData(nRecvRealCount);
                            RecvRingBuffer_RPTR = RecvRingBuffer_WPTR;
                        } else {
                            // deliver each zero-terminated message, keep the incomplete rest in the ring buffer
                            byte[] read = new byte[RecvRingBuffer_WPTR - RecvRingBuffer_RPTR];
                            // Example: unread bytes A B 0 C. The listener gets A B 0, three bytes
                            // including the terminator, and nBufPrinted ends at 1. RPTR advances
                            // by 3, so C waits for the rest of its message in a later chunk.
                            int nBufPrinted = 0;
                            for (int i = 0; i < read.length; i++) {
                                read[i] = RecvRingBuffer[(RecvRingBuffer_RPTR + i) & 0xFFFF];
                                nBufPrinted++;
                                if (read[i] == 0) {
                                    byte[] nRecvRealCount = new byte[nBufPrinted];
                                    // i + 1 - nBufPrinted is the index in read where the current
                                    // message began.
                                    System.arraycopy(read, i + 1 - nBufPrinted, nRecvRealCount, 0, nBufPrinted);
                                    mOnReceiveListener.OnNewData(nRecvRealCount);
                                    nBufPrinted = 0;
                                }
                            }
                            RecvRingBuffer_RPTR += read.length - nBufPrinted;
                        }
                    }

                    rdBuff.clear();
                    rdBuff.flip();
                } else if (nCnt < 0)
                    return false;

                if (nCnt < 1024)
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes at most once, from the head piece. The piece is removed only when fully sent. After a
     * partial write it stays at the head with its position advanced, so the next writable event
     * continues it. An empty queue returns true.
     */
    private boolean SendDataBuffer(SocketChannel channel) {
        boolean ret = true;
        try {
            synchronized (WriteArrayList) {
                if (WriteArrayList.isEmpty() == true) {
                    return true;
                }

                ByteBuffer wrBuff = WriteArrayList.get(0);
                // The buffer was filled with put, so its position sits at the end. flip makes its
                // content readable for write; a partly written buffer is not flipped again.
                if (wrBuff.position() == wrBuff.capacity()) {
                    wrBuff.flip();
                }

                if ((channel.write(wrBuff)) >= 0) {
                    if (!wrBuff.hasRemaining()) {
                        WriteArrayList.remove(0);
                    }
                } else {
                    ret = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /*
     * Close the socket, in the thread executed here
     */
    private void closeSocket() {
        // The order matters. mRunRead is cleared before the interrupt, so the thread's catch stays
        // silent. The selector and channel are closed after that, and OnPrnClose fires only when a
        // channel existed and closed without an IOException.
        RecvRingBuffer_WPTR = 0;
        RecvRingBuffer_RPTR = 0;
        mRunRead = false;
        if ((mTranceiveThread != null) && !mTranceiveThread.isInterrupted()) {
            mTranceiveThread.interrupt();
            mTranceiveThread = null;
        }

        if (mSelector != null) {
            if (mSelector.isOpen()) {
                try {
                    mSelector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSelector = null;
            }
        }
        if (client != null) {
            try {
                client.close();
                client = null;

                if (mSocketEventListener != null)
                    mSocketEventListener.OnPrnClose();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    public boolean IsConnected() {
        // All three must hold: a channel exists, no failure has been recorded, and the connect
        // finished.
        if (client != null && !bConnectionClosed && bConnected) {
            return true;
        }

        return false;
    }
    public void setBinaryMode(boolean bBinaryMode)
    {
        this.bBinaryMode = bBinaryMode;
    }
}
