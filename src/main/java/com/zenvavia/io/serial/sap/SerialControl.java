/*
 * Opens and drives one serial port through a uart object. One of the two Open overloads turns the
 * enum choices into plain integers, configures the uart, switches it to binary mode and opens it.
 * SerialWrite, SerialRead, Flush and Close then all work on that same uart. The uart is only
 * created inside Open, so Open has to run before any other call.
 */
package com.zenvavia.io.serial.sap;

import com.zenvavia.io.serial.uart;

import java.util.Arrays;

public  class SerialControl extends Thread
{

    public  enum PARITY_CHECK
    {
        NONE,
        ODD,
        EVEN,
    }

    public  enum FLOW_CONTROL
    {
        NO_FLOW_CONTROL,
        XON_XOFF,
        RTS_CTS,
    }

    public  enum STOPBITS
    {
        S_1,
        S_2,
    }

    public  enum DATABITS
    {
        D_4,
        D_5,
        D_6,
        D_7,
        D_8,
    }

    public  enum BAUD
    {
        B_4800,
        B_7200,
        B_9600,
        B_14400,
        B_19200,
        B_38400,
        B_57600,
        B_115200,
        B_128000,

    }

    public  enum SERIAL_NO
    {
        COM_1,
        COM_2,
        COM_3,
        COM_4,
        ttyS0,
        ttyS1,
        ttyS2,
        ttyS3,
        ttyS4,
        ttyS5,

    }
    public enum  PORT_CONFIG
    {
        BAUD,
        DATABITS,
        STOPBITS,
        FLOWCONTROL,
        PARITYCHECK,

    }


    ///
    /// <summary>
    /// 사용할 포트번호
    /// </summary>
    public int nPortNo=0;

    /**
     * Device paths indexed by the position of a SERIAL_NO constant, so the order here must match
     * that enum one for one; for example ttyS2 sits at position 6 in both and maps to
     * "/dev/ttyS2".
     */
    private static final String[] strUartsName= {
            "/dev/ttymxc0",
            "/dev/ttymxc1",
            "/dev/ttymxc2",
            "/dev/ttymxc4",
            "/dev/ttyS0",
            "/dev/ttyS1",
            "/dev/ttyS2",
            "/dev/ttyS3",
            "/dev/ttyS4",
            "/dev/ttyS5",

    };

    private uart mUart;

    private int nBaud ;
    private int nDataBit;
    private int nStopBit;
    private int nFlowControl;
    private int nParityCheck;

    /**
     * These defaults hold only until Open, which recomputes all five settings before configuring
     * the port.
     */
    public SerialControl()
    {
        nPortNo = 0;

        nBaud = 115200;
        nDataBit = 8;
        nStopBit = 1;
        nFlowControl = 0;
        nParityCheck = 0;
    }

    public boolean Open(SERIAL_NO eTP, BAUD bd, DATABITS db, STOPBITS sb, FLOW_CONTROL fc, PARITY_CHECK pc) throws Exception
    {
        // indexOf on the values list gives the constant's position, which then picks the device
        // path from strUartsName.
        nPortNo = Arrays.asList(SERIAL_NO.values()).indexOf(eTP);
        mUart = new uart(strUartsName[nPortNo]);
        // Every BAUD constant has a case, so nBaud is always overwritten here.
        switch(bd)
        {
            case B_4800: nBaud = 4800; break;
            case B_7200: nBaud = 7200; break;
            case B_9600: nBaud = 9600; break;
            case B_14400: nBaud = 14400; break;
            case B_19200: nBaud = 19200; break;
            case B_38400: nBaud = 38400; break;
            case B_57600: nBaud = 57600; break;
            case B_115200: nBaud = 115200; break;
            case B_128000: nBaud = 128000; break;
        }
        // D_4 is at position 0, so adding 4 yields the real bit count; D_8 gives 4 + 4 = 8.
        nDataBit = Arrays.asList(DATABITS.values()).indexOf(db) + 4;
        // S_1 gives 1 stop bit and S_2 gives 2.
        nStopBit = Arrays.asList(STOPBITS.values()).indexOf(sb) + 1;
        // Flow control and parity go to config as their positions: NO_FLOW_CONTROL 0, XON_XOFF 1,
        // RTS_CTS 2, and NONE 0, ODD 1, EVEN 2.
        nFlowControl = Arrays.asList(FLOW_CONTROL.values()).indexOf(fc);
        nParityCheck = Arrays.asList(PARITY_CHECK.values()).indexOf(pc);

        // Settings and binary mode are applied before open is called.
        mUart.config(nBaud, nDataBit, nStopBit, nFlowControl, nParityCheck);
        mUart.setBinaryMode(true);
        mUart.open(true);
        return true;
    }

    /**
     * Same steps as the other Open, but the caller supplies the device path directly, so the table
     * is skipped and nPortNo is left unchanged.
     */
    public boolean Open(String comname, BAUD bd, DATABITS db, STOPBITS sb, FLOW_CONTROL fc, PARITY_CHECK pc) throws Exception
    {
        mUart = new uart(comname);
        switch(bd)
        {
            case B_4800: nBaud = 4800; break;
            case B_7200: nBaud = 7200; break;
            case B_9600: nBaud = 9600; break;
            case B_14400: nBaud = 14400; break;
            case B_19200: nBaud = 19200; break;
            case B_38400: nBaud = 38400; break;
            case B_57600: nBaud = 57600; break;
            case B_115200: nBaud = 115200; break;
            case B_128000: nBaud = 128000; break;
        }
        nDataBit = Arrays.asList(DATABITS.values()).indexOf(db) + 4;
        nStopBit = Arrays.asList(STOPBITS.values()).indexOf(sb) + 1;
        nFlowControl = Arrays.asList(FLOW_CONTROL.values()).indexOf(fc);
        nParityCheck = Arrays.asList(PARITY_CHECK.values()).indexOf(pc);

        mUart.config(nBaud, nDataBit, nStopBit, nFlowControl, nParityCheck);
        mUart.setBinaryMode(true);
        mUart.open(true);
        return true;
    }

    public boolean Close() throws Exception
    {
        mUart.close();
        return true;
    }

    public  int SerialWrite(byte[]send_data)
    {
        mUart.write(send_data);
        // Always returns 1, whatever write did.
        return 1;
    }

    public  String SerialRead()
    {
        int count;
        // Reads go through a fresh 64-byte buffer on each call.
        byte readStr_byte[] = new byte[64];
        String readStr=null;
        count = mUart.GetReceived(readStr_byte);

        // A count of zero is reported as null, not as an empty string, so callers must check for
        // null.
        if(count==0)
        {
            return null;
        }
        else
        {
            // Decodes only the bytes received, using the platform default charset.
            readStr=new String(readStr_byte, 0, count);
            return readStr;


        }
    }


    //버퍼 비워주기
    public void Flush()
    {
        int count;
        byte readStr_byte[] = new byte[64];

        // Reads and discards until a read returns zero, so old input is gone before the next
        // command; if data keeps arriving, the loop keeps going.
        do
        {
            count = mUart.GetReceived(readStr_byte);
        }
        while (count != 0);

    }

}
