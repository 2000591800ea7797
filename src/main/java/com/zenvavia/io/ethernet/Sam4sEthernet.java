/*
 * Finds devices on the local network by UDP broadcast. The constructor derives the subnet
 * broadcast address from the Wi-Fi DHCP info. startSearching runs this Runnable on a thread that
 * binds port 2918, sends a fixed 35-byte probe to that address and collects the replies. Each
 * reply that passes isRespPacket becomes a SocketInfo in mSocketList, and the result getters read
 * that list under the same lock on this object. stopSearching and close clear mKeepBroadcasting,
 * close the socket so a blocked receive ends, and interrupt the thread.
 */
package com.zenvavia.io.ethernet;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Sam4sEthernet implements Runnable {
    private String mDeviceIP = null;
    private InetAddress hostAddress = null;
    private WifiManager mWifiManager = null;

    private ArrayList<SocketInfo> mSocketList = null;
    private volatile boolean mKeepBroadcasting = true;
    private Thread mUdpReceiverThread = null;

    /**
     * All bytes except the first two (0xAA) and the last two (0x55) stay zero. isRespPacket looks
     * for the same framing in replies.
     */
    private byte[] mFindPrinter = new byte[35];
    private DatagramSocket mServerSocket = null;
    private DatagramPacket mSendPacket = null;

    Context mContext;

    /**
     * @param context context
     */
    public Sam4sEthernet(Context context) throws IOException {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Computed once, here; if the DHCP info is unavailable it is null.
        hostAddress = getBroadcastAddress();

        mFindPrinter[0] = (byte) 0xAA;
        mFindPrinter[1] = (byte) 0xAA;
        mFindPrinter[mFindPrinter.length - 2] = (byte) 0x55;
        mFindPrinter[mFindPrinter.length - 1] = (byte) 0x55;
    }

    private InetAddress getBroadcastAddress() throws IOException {

        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        // DhcpInfo keeps the first octet in the low byte, so shifting right by k*8 yields the
        // octets in order: 0x0101A8C0 gives 192.168.1.1.
        int ipAddress = dhcp.ipAddress;
        byte[] ip = new byte[4];
        for (int k = 0; k < 4; k++) {
            ip[k] = (byte) (ipAddress >> k * 8);
        }
        mDeviceIP = InetAddress.getByAddress(ip).getHostAddress();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) (broadcast >> k * 8);
        }

        return InetAddress.getByAddress(quads);
    }

    /**
     * start searching
     */
    public void startSearching() throws Exception {
        startReceiverThread();
    }

    /**
     * stop searching
     */
    public void stopSearching() throws Exception {
        // Closing the socket makes a blocked receive throw, which ends run's inner loop.
        if (mServerSocket != null)
            mServerSocket.close();

        do {
            stopReceiverThread();
        } while (mUdpReceiverThread.isInterrupted());

        mServerSocket = null;
    }

    /**
     * start UDP receiving task
     * 
     * @throws Exception
     */
    private void startReceiverThread() throws Exception {
        // Each search starts with a new, empty list, so results from earlier searches are dropped.
        mSocketList = new ArrayList<SocketInfo>();

        if (mUdpReceiverThread != null) {
            // Spins until the previous thread has ended, clearing the flag on each pass so its
            // loops exit. Only then is the flag set to true for the new thread.
            while (mUdpReceiverThread.isAlive()) {
                mKeepBroadcasting = false;
            }
        }
        mKeepBroadcasting = true;
        mUdpReceiverThread = new Thread(this);
        mUdpReceiverThread.start();
    }

    /**
     * stop the UDP receiving task
     * 
     * @throws Exception
     */
    private void stopReceiverThread() throws Exception {
        mKeepBroadcasting = false;
        mUdpReceiverThread.interrupt();
    }

    public void close() {
        mKeepBroadcasting = false;

        if (mServerSocket != null)
            mServerSocket.close();

        try {
            do {
                mKeepBroadcasting = false;
                mUdpReceiverThread.interrupt();
            } while (mUdpReceiverThread.isInterrupted());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mServerSocket = null;
    }

    /**
     * The receive buffer is 64 bytes, so indexes up to 34 are in range. A reply needs 0xAA at
     * bytes 0 and 1, one of 0x01, 0x03 or 0x05 at byte 2, and 0x55 at bytes 33 and 34.
     */
    private boolean isRespPacket(byte[] rcvMessage) {

        if (rcvMessage[0] != (byte) 0xAA)
            return false;

        if (rcvMessage[1] != (byte) 0xAA)
            return false;

        if (rcvMessage[2] != (byte) 0x01 && rcvMessage[2] != (byte) 0x03 && rcvMessage[2] != (byte) 0x05)
            return false;

        if (rcvMessage[33] != (byte) 0x55)
            return false;

        if (rcvMessage[34] != (byte) 0x55)
            return false;

        return true;
    }

    /**
     * get the found devices
     * 
     * @return device list, or null if none was found
     */
    public ArrayList<SocketInfo> GetDeviceList() {
        // Returns the same list object the receiver thread keeps adding to, not a copy, and null
        // rather than an empty list.
        if (mSocketList != null && mSocketList.size() > 0) {
            return mSocketList;
        }
        return null;
    }

    /**
     * get network interface ip
     * 
     * @return ip
     */
    public byte[] getNetworkIPAddress() {
        // Uses the Wi-Fi DHCP address first, in the same low-byte-first order. Zero means there is
        // none, and the code falls back to the first non-loopback IPv4 address of any interface,
        // parsed from dotted text. Returns null when nothing fits or parsing throws.
        int nIP = mWifiManager.getDhcpInfo().ipAddress;
        if (nIP != 0) {
            byte[] ip = new byte[4];
            for (int k = 0; k < 4; k++) {
                ip[k] = (byte) (nIP >> k * 8);
            }
            return ip;
        } else {
            try {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            // A colon marks the textual IPv6 form.
                            boolean isIPv4 = sAddr.indexOf(':') < 0;

                            if (isIPv4) {
                                String[] parts = sAddr.split("\\.");
                                if (parts.length != 4) {
                                    return null;
                                }

                                int nByte1 = Integer.parseInt(parts[0]);
                                if (nByte1 > 255) {
                                    return null;
                                }
                                byte b1 = (byte) (nByte1 & 0xFF);

                                int nByte2 = Integer.parseInt(parts[1]);
                                if (nByte2 > 255) {
                                    return null;
                                }
                                byte b2 = (byte) (nByte2 & 0xFF);

                                int nByte3 = Integer.parseInt(parts[2]);
                                if (nByte3 > 255) {
                                    return null;
                                }
                                byte b3 = (byte) (nByte3 & 0xFF);

                                int nByte4 = Integer.parseInt(parts[3]);
                                if (nByte4 > 255) {
                                    return null;
                                }
                                byte b4 = (byte) (nByte4 & 0xFF);

                                return new byte[] { b1, b2, b3, b4 };
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public String[] getSearchingResult() throws Exception {
        try {
            synchronized (this) {
            if (mSocketList != null && mSocketList.size() > 0) {

                // Copies the addresses while holding the lock, so the receiver thread cannot
                // change the list mid-copy. Returns null when the list is empty.
                String[] sResult = new String[mSocketList.size()];
                Iterator<SocketInfo> it = mSocketList.iterator();
                int i = 0;
                while (it.hasNext()) {
                    sResult[i++] = it.next().getAddress();
                }
                return sResult;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }


    public SocketInfo[] getSearchingResultEx() {

        synchronized (this) {
            if (mSocketList == null)
                return new SocketInfo[0];
            // Returns an array copy, and an empty array before any search has started.
            SocketInfo[] ipSocket = mSocketList.toArray(new SocketInfo[0]);
     
            return ipSocket;
        }
    }

    @Override
    public void run() {
        DatagramSocket ownSocket = null;
        try {

            byte[] data = new byte[64];
            DatagramPacket rcvPacket = new DatagramPacket(data, data.length);

            while (mKeepBroadcasting) {
                /* Create a new ServerSocket using port if it is null */
                if (mServerSocket == null) {
                    // Binds the same port number the probe is sent to. ownSocket records that this
                    // run created the socket, so the finally block closes only that one.
                    ownSocket = new DatagramSocket(2918);
                    mServerSocket = ownSocket;
                    mServerSocket.setBroadcast(true);
                    // When no reply arrives within 3 s, receive throws and the inner loop breaks.
                    // The outer loop then rebroadcasts, so an idle search repeats the probe about
                    // every 3 s.
                    mServerSocket.setSoTimeout(3000);
                }

                if (mSendPacket == null)
                    mSendPacket = new DatagramPacket(mFindPrinter, mFindPrinter.length, hostAddress, 2918);
                mServerSocket.send(mSendPacket);

                while (mKeepBroadcasting) {
                    try {
                        mServerSocket.receive(rcvPacket);
                       
                        // This is the whole 64-byte backing array, not just the length of the
                        // received packet.
                        byte[] rcvMessage = rcvPacket.getData();
                      

                        if (!isRespPacket(rcvMessage))
                            continue;

                        SocketInfo newSocketInfo = new SocketInfo(rcvMessage);

                        // an equal entry is kept, a replaced one is removed and the new one added
                        synchronized (this) {
                        boolean sameObj = false;
                        int pos = 0;
                        // If the new entry compares positive against an item, that item is
                        // removed, and the newcomer goes to the end, not to the freed position.
                        // For example, with [A, B] and a positive result against B, the list
                        // becomes [A, new].
                        while (pos < mSocketList.size()) {
                            SocketInfo item = mSocketList.get(pos);
                            int nResult = newSocketInfo.compare(item);
                            if (nResult < 0) {
                                pos++;
                            } else if (nResult > 0) {
                                mSocketList.remove(pos);
                                break;
                            } else {
                                sameObj = true;
                                break;
                            }
                        }

                        if (!sameObj)
                            mSocketList.add(newSocketInfo);
                        }

                    } catch (Exception ex1) {
                        // Any failure, including the receive timeout, ends the inner loop.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ownSocket != null) {
                ownSocket.close();
                // mServerSocket is cleared only while it still refers to the socket this run
                // closed.
                if (mServerSocket == ownSocket)
                    mServerSocket = null;
            }
        }

    }
}
