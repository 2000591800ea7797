/*
 * Accumulates printer control commands in an in-memory byte buffer. Each add method appends one
 * fixed byte sequence to mCommandData in call order, and getDataOutputStream or
 * getDataOutputStreamEx hands that buffer to the caller for sending. Text methods encode strings
 * with the charset implied by the language last set through addTextLang, and barcode and 2D symbol
 * methods wrap the payload with its length bytes. The bitmap methods that take a width and height
 * first scale to a target width, then optionally sharpen and adjust contrast according to shared
 * settings. They then dither to black and white by error diffusion and pack eight dots per byte
 * into one raster command, into 192-row bands, or into bands passed through Sam4sDeflate. A
 * constructor creates the buffer, and after clearCommandBuffer, createCommandBuffer must run again
 * before anything else is added.
 */
package com.zenvavia.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.zenvavia.deflate.Lz77Data;
import com.zenvavia.deflate.Sam4sDeflate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;


/**
 * The task of this class is to convert print data to a byte array.<p/>
 * The byte array obtained by this class can be sent to a printer.
 */
public class Sam4sBuilder {
    /**
     * Disable color printing.
     */
    public static final int COLOR_NONE = 0x00;
    /**
     * Select print color 1.
     */
    public static final int COLOR_1 = 0x01;
    /**
     * Select print color 2.
     */
    public static final int COLOR_2 = 0x02;
    /**
     * Value of the paramer that indicates FALSE.
     */
    public static final int FALSE = 0;
    /**
     * Value of the parameter that indicates TRUE.
     */
    public static final int TRUE = 1;
    /**
     * Align left.
     */
    public static final int ALIGN_LEFT = 0x00;
    /**
     * Align center.
     */
    public static final int ALIGN_CENTER = 0x01;
    /**
     * Align right.
     */
    public static final int ALIGN_RIGHT = 0x02;
    /**
     * Encode data using codepage 437.
     */
    public static final int CHARACTER_CODE_PC437 = 0;
    /**
     * Encode data using katakana.
     */
    public static final int CHARACTER_CODE_KATAKANA = 1;
    /**
     * Encode data using codepage 850.
     */
    public static final int CHARACTER_CODE_PC850 = 2;
    /**
     * Encode data using codepage 860.
     */
    public static final int CHARACTER_CODE_PC860 = 3;
    /**
     * Encode data using codepage 863.
     */
    public static final int CHARACTER_CODE_PC863 = 4;
    /**
     * Encode data using codepage 865.
     */
    public static final int CHARACTER_CODE_PC865 = 5;
    /**
     * Encode data using windows codepage 1252.
     */
    public static final int CHARACTER_CODE_WPC1252 = 16;
    /**
     * Encode data using codepage 866.
     */
    public static final int CHARACTER_CODE_PC866 = 17;
    /**
     * Encode data using codepage 852.
     */
    public static final int CHARACTER_CODE_PC852 = 18;
    /**
     * Encode data using codepage 858.
     */
    public static final int CHARACTER_CODE_PC858 = 19;
    /**
     * Encode data using thai11 codepage.
     */
    public static final int CHARACTER_CODE_THAI11 = 21;
    /**
     * Encode data using thai18 codepage.
     */
    public static final int CHARACTER_CODE_THAI18 = 26;
    /**
     * Encode data using Farsi.
     */
    public static final int CHARACTER_CODE_FARSI = 27;
    /**
     * Encode data using codepage 737.
     */
    public static final int CHARACTER_CODE_PC737 = 14;
    /**
     * Encode data using codepage 775.
     */
    public static final int CHARACTER_CODE_PC775 = 33;
    /**
     * Encode data using codepage 855.
     */
    public static final int CHARACTER_CODE_PC855 = 34;
    /**
     * Encode data using codepage 862.
     */
    public static final int CHARACTER_CODE_PC862 = 36;
    /**
     * Encode data using codepage 864.
     */
    public static final int CHARACTER_CODE_PC864 = 37;
    /**
     * Encode data using windows codepage 1250.
     */
    public static final int CHARACTER_CODE_WPC1250 = 45;
    /**
     * Encode data using windows codepage 1251.
     */
    public static final int CHARACTER_CODE_WPC1251 = 46;
    /**
     * Encode data using windows codepage 1253.
     */
    public static final int CHARACTER_CODE_WPC1253 = 47;
    /**
     * Encode data using windows codepage 1255.
     */
    public static final int CHARACTER_CODE_WPC1255 = 49;
    /**
     * Encode data using windows codepage 1256.
     */
    public static final int CHARACTER_CODE_WPC1256 = 50;
    /**
     * Encode data using windows codepage 1257.
     */
    public static final int CHARACTER_CODE_WPC1257 = 51;
    /**
     * Encode data using THAI42.
     */
    public static final int CHARACTER_CODE_THAI42 = 96;
    /**
     * Encode data using Thai Standard 620.
     */
    public static final int CHARACTER_CODE_THAI_STANDARD_620 = 95;
    /**
     * Encode data using THAI14.
     */
    public static final int CHARACTER_CODE_THAI14 = 97;
    /**
     * Encode data using THAI16.
     */
    public static final int CHARACTER_CODE_THAI16 = 98;
    /**
     * Encode data using System Iran code pages.
     */
    public static final int CHARACTER_CODE_SYSTEM_IRAN_CODE = 99;

    /**
     * Top to Bottom
     */
    public static final int DIRECTION_TOP_TO_BOTTOM = 3;
    /**
     * Bottom to Top
     */
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    /**
     * Left to Right
     */
    public static final int DIRECTION_LEFT_TO_RIGHT = 0;
    /**
     * Right to Left
     */
    public static final int DIRECTION_RIGHT_TO_LEFT = 2;

    /**
     * Font A
     */
    public static final int FONT_A = 0x00;
    /**
     * Font B
     */
    public static final int FONT_B = 0x01;

    /**
     * LOGO Normal size
     */
    public static final int LOGO_NORMAL = 0;
    /**
     * LOGO Width 2 times
     */
    public static final int LOGO_WIDTH_DOUBLE = 1;
    /**
     * LOGO Height 2 times
     */
    public static final int LOGO_HEIGHT_DOUBLE = 2;
    /**
     * LOGO Width 2 times&Height 2 times
     */
    public static final int LOGO_WIDTH_HEIGHT_DOUBLE = 3;

    /**
     * HRI none
     */
    public static final int HRI_NONE = 0x00;
    /**
     * HRI above the bar code
     */
    public static final int HRI_ABOVE = 0x01;
    /**
     * HRI below the bar code
     */
    public static final int HRI_BELOW = 0x02;
    /**
     * HRI display both above and below the bar code.
     */
    public static final int HRI_BOTH = 0x03;


    /**
     * UPC-A barcode
     */
    public static final int BARCODE_UPC_A = 0;
    /**
     * UPC-E barcode
     */
    public static final int BARCODE_UPC_E = 1;
    /**
     * EAN13
     */
    public static final int BARCODE_EAN13 = 2;
    /**
     * JAN13
     */
    public static final int BARCODE_JAN13 = 3;
    /**
     * EAN8
     */
    public static final int BARCODE_EAN8 = 4;
    /**
     * JAN8
     */
    public static final int BARCODE_JAN8 = 5;
    /**
     * CODE39
     */
    public static final int BARCODE_CODE39 = 6;
    /**
     * ITF
     */
    public static final int BARCODE_ITF = 7;
    /**
     * CODABAR
     */
    public static final int BARCODE_CODABAR = 8;
    /**
     * CODE93
     */
    public static final int BARCODE_CODE93 = 9;
    /**
     * CODE128
     */
    public static final int BARCODE_CODE128 = 10;


    /**
     * PDF417 Standard (2D symbol)
     */
    public static final int SYMBOL_PDF417_STANDARD = 0;
    /**
     * QRCode Model (2D symbol)
     */
    public static final int SYMBOL_QRCODE_MODEL = 1;
    /**
     * DataMatrix Model (2D symbol)
     */
    public static final int SYMBOL_DATAMATRIX_MODEL = 2;

    /**
     * QRCODE Error Correction Level selection:L(Low)
     */
    public static final int LEVEL_L = 9;
    /**
     * QRCODE Error Correction Level selection:M(Middle)
     */
    public static final int LEVEL_M = 10;
    /**
     * QRCODE Error Correction Level selection:Q(Quartile)
     */
    public static final int LEVEL_Q = 11;
    /**
     * QRCODE Error Correction Level selection:H(High)
     */
    public static final int LEVEL_H = 12;

    /**
     * Default error correction level
     */
    public static final int LEVEL_DEFAULT = 13;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 0
     */
    public static final int LEVEL_0 = 0x30;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 1
     */
    public static final int LEVEL_1 = 0x31;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 2
     */
    public static final int LEVEL_2 = 0x32;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 3
     */
    public static final int LEVEL_3 = 0x33;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 4
     */
    public static final int LEVEL_4 = 0x34;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 5
     */
    public static final int LEVEL_5 = 0x35;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 6
     */
    public static final int LEVEL_6 = 0x36;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 7
     */
    public static final int LEVEL_7 = 0x37;
    /**
     * PDF417 selected ECC(Error Correction Code)Level 8
     */
    public static final int LEVEL_8 = 0x38;

    /**
     * Operate drawer #1 (Same as “ESC p”)
     */
    public static final int DRAWER_1 = 0;
    /**
     * Operate drawer #2 (Same as “ESC p”)
     */
    public static final int DRAWER_2 = 1;

    /**
     * Feed + Full cut
     */
    public static final int CUT_FEED = 1;
    /**
     * Full cut
     */
    public static final int CUT_NO_FEED = 0;
    /**
     * Reserved cut type
     */
    public static final int CUT_RESERVE = 2;

    /**
     * Specifies the printer model.
     */
    public static final int MODEL_ANK = 0;
    /**
     * Specify the printer model.
     */
    public static final int MODEL_JAPANESE = 1;

    /**
     * Parameter is not specified.
     */
    public static final int PARAM_UNSPECIFIED = -1;
    /**
     * Default parameter adjust value is used.
     */
    public static final int PARAM_DEFAULT = -2;

    /**
     * ASCII code page 437: U.S.A., Standard Europe.
     */
    public static final String CHARSET_CP437 = "";
    /**
     * ASCII code page 850: Multilingual.
     */
    public static final String CHARSET_CP850 = "";
    /**
     * ASCII code page 860: Portuguese.
     */
    public static final String CHARSET_CP860 = "";
    /**
     * ASCII code page 863: Canadian-French.
     */
    public static final String CHARSET_CP863 = "";
    /**
     * ASCII code page 865: Nordic.
     */
    public static final String CHARSET_CP865 = "";
    /**
     * ASCII code page 852: Eastern-European
     */
    public static final String CHARSET_CP852 = "";
    /**
     * ASCII code page 866: Russian.
     */
    public static final String CHARSET_CP866 = "";
    /**
     * ASCII code page 858.
     */
    public static final String CHARSET_CP858 = "";
    /**
     * ASCII code page 862: Hebrew.
     */
    public static final String CHARSET_CP862 = "";

    /**
     * ASCII code page 864.
     */
    public static final String CHARSET_CP864 = "";

    /**
     * ASCII code page 775.
     */
    public static final String CHARSET_CP775 = "";
    /**
     * ASCII code page 855.
     */
    public static final String CHARSET_CP855 = "";
    /**
     * ASCII code page 737.
     */
    public static final String CHARSET_CP737 = "";
    /**
     * Korean character set.
     */
    public static final String CHARSET_Korean = "";

    /**
     * Windows code page 1250.
     */
    public static final String CHARSET_WPC1250 = "windows-1250";
    /**
     * Windows code page 1251.
     */
    public static final String CHARSET_WPC1251 = "windows-1251";
    /**
     * Windows code page 1252.
     */
    public static final String CHARSET_WPC1252 = "windows-1252";
    /**
     * Windows code page 1253.
     */
    public static final String CHARSET_WPC1253 = "windows-1253";
    /**
     * Windows code page 1255.
     */
    public static final String CHARSET_WPC1255 = "windows-1255";
    /**
     * Windows code page 1256.
     */
    public static final String CHARSET_WPC1256 = "windows-1256";
    /**
     * Windows code page 1257.
     */
    public static final String CHARSET_WPC1257 = "windows-1257";


    public static final int PATTERN_A = 0x01;
    public static final int PATTERN_B = 0x02;
    public static final int PATTERN_C = 0x03;
    public static final int PATTERN_D = 0x04;
    public static final int PATTERN_E = 0x05;
    public static final int PATTERN_ERROR = 0x06;
    /**
     * Paper end
     */
    public static final int PATTERN_PAPER_END = 0x07;


    /**
     * Each LANG_ value is sent unchanged as the parameter byte of addTextLang. LANG_JP and LANG_KO
     * also switch addText from the platform default charset to a multibyte encoding.
     */
    public static final int LANG_EN = 0;// English
    public static final int LANG_FR = 1;// French
    public static final int LANG_DE = 2;// German
    public static final int LANG_UK = 3;// UK
    public static final int LANG_DK = 4;// Denmark
    public static final int LANG_SE = 5;// Sweden
    public static final int LANG_IT = 6;// Italy
    public static final int LANG_ES = 7;// Spain
    public static final int LANG_JP = 8;// Japan
    public static final int LANG_NO = 9;// Norway
    public static final int LANG_DK2 = 10;// Denmark II
    public static final int LANG_SE2 = 11;// Sweden II
    public static final int LANG_LAT = 12;// Latin America
    public static final int LANG_KO = 13;// Korea


    /**
     * Set by both constructors, where the lower-cased name selects IMAGE_WIDTH_MAX.
     */
    private String mPrinterModel = "";
    /**
     * Receives every command byte. Each add method appends to it directly, so the order of calls
     * is the order of bytes sent. It is null after clearCommandBuffer, so any add call then throws
     * NullPointerException.
     */
    ByteArrayOutputStream mCommandData = null;

    /**
     * Replaces the buffer with a new empty one, discarding anything written so far, and always
     * returns 0. Both constructors call it, and it must be called again after clearCommandBuffer
     * before any add method or getDataOutputStream.
     */
    public int createCommandBuffer() {
        mCommandData = new ByteArrayOutputStream();
        return 0;
    }


    /**
     * Clear command buffer (option command)
     */
    public void clearCommandBuffer() {
        // The null check lets clearCommandBuffer be called twice in a row. After it runs, the
        // field is null rather than empty, so the builder is unusable until createCommandBuffer
        // runs.
        if (mCommandData != null) {
            mCommandData.reset();
            mCommandData = null;
        }
    }

    /**
     * Last value given to addTextLang, starting at 0 (LANG_EN). addText reads it on every call to
     * choose between the default charset, Shift_JIS and EUC-KR.
     */
    private int mLang = 0;
    /**
     * Code page recorded by addTextCodepage. addCharacterCode sends the same command without
     * updating it.
     */
    private int mCodepage = 0;
    /**
     * Upper bound in dots for the scaled image width. Widths at or below it are rounded to a
     * multiple of 32, and widths above it are scaled down to exactly this value. The constructors
     * set it to 576 or 512, and as a public field a caller may overwrite it afterwards.
     */
    public int IMAGE_WIDTH_MAX = 512;// print width in dots
    /**
     * Brightness pivot for both dithering converters. At 128 the luminance passes through
     * unchanged, lower values brighten and higher values darken. SetDitherBrightness changes it.
     */
    public int m_divPorint = 128;

    /**
     * Constructor.
     *
     * @param printerModel Printer model name.
     */
    public Sam4sBuilder(String printerModel) {
        mPrinterModel = printerModel;
        // The comparison is on the lower-cased name, so letter case does not matter. A null model
        // name throws NullPointerException here. The two model names compared get a 576-dot image
        // width and every other name gets 512.
        if( mPrinterModel.toLowerCase().equals("gcube-102")){
            IMAGE_WIDTH_MAX = 576;
        }else if( mPrinterModel.toLowerCase().equals("giant-150")){
            IMAGE_WIDTH_MAX = 576;
        }else {
            IMAGE_WIDTH_MAX = 512;
        }
        // This constructor writes no command, so the new buffer starts empty.
        createCommandBuffer();
    }


    /**
     * Constructor.
     *
     * @param printerModel Printer model name.
     * @param lang         Set the printer language. c LANG_EN define
     */
    public Sam4sBuilder(String printerModel, int lang) {
        // Same width selection as the single-argument constructor, including the
        // NullPointerException for a null name.
        if( printerModel.toLowerCase().equals("gcube-102")){
            IMAGE_WIDTH_MAX = 576;
        }else if( printerModel.toLowerCase().equals("giant-150")){
            IMAGE_WIDTH_MAX = 576;
        }else {
            IMAGE_WIDTH_MAX = 512;
        }
        mPrinterModel = printerModel;
        mLang = lang;
        // The buffer must exist before addTextLang runs, because that method writes its command
        // immediately. A builder from this constructor therefore starts with the language command
        // already in the buffer and mLang set.
        createCommandBuffer();
        addTextLang(mLang);
    }

    /**
     * initialize printer.
     *
     * @throws IOException
     */
    public void addInitialize() throws IOException {
        // 0x1b 0x40 is ESC @. The trailing 0 in the array is written too, so a zero byte follows
        // the command.
        byte[] data = new byte[]{0x1b, 0x40, 0};

        mCommandData.write(data);
    }

    /**
     * Printer Name
     *
     * @throws IOException
     */
    public void addPrinterName() throws IOException {
        // Writes the three bytes 0x1d 0x49 0x43 followed by a zero byte.
        byte[] data = new byte[]{0x1d, 0x49, 0x43, 0};
        mCommandData.write(data);
    }


    public void addTextAlign(int align) throws Exception {
        // ESC a n. Byte 2 starts at 0x00, so any value other than the three ALIGN_ constants
        // leaves it at left alignment.
        byte[] data = new byte[]{0x1b, 0x61, 0x00, 0};

        switch (align) {
            case ALIGN_LEFT:
                data[2] = 0x00;
                break;
            case ALIGN_CENTER:
                data[2] = 0x01;
                break;
            case ALIGN_RIGHT:
                data[2] = 0x02;
                break;
            default:
                break;
        }
        mCommandData.write(data);
    }

    /**
     * @param lineSpace Line space ( 0 <= lineSpace <= 255)
     * @throws Exception
     */
    public void addTextLineSpace(int lineSpace) throws Exception {
        // ESC 3 n. The byte cast keeps only the low 8 bits, so 256 is sent as 0 and 300 as 44.
        byte[] data = new byte[]{0x1b, 0x33, (byte) lineSpace, 0};
        mCommandData.write(data);
    }

    /**
     * Set print direction
     *
     * @param rotate 1 byte
     * @throws Exception
     */
    public void addTextRotate(int rotate) throws Exception {
        // ESC V n with the rotate value sent as its low byte and no range check.
        byte[] data = new byte[]{0x1b, 0x56, (byte) rotate, 0};
        mCommandData.write(data);
    }


    /**
     * Add data to command data buffer.
     *
     * @param data Data to be added to buffer.
     * @throws Exception
     */
    public void addText(String data) throws Exception {
        byte[] writeData;
        // Every language other than LANG_JP and LANG_KO uses String.getBytes() with the platform
        // default charset, so characters that charset cannot represent are replaced rather than
        // rejected.
        if (mLang != Sam4sBuilder.LANG_JP && mLang != Sam4sBuilder.LANG_KO) {
            writeData = data.getBytes();
        } else {
            // Japanese text goes in Shift_JIS; Korean text in EUC-KR.
            writeData = data.getBytes(mLang == Sam4sBuilder.LANG_JP ? "Shift_JIS" : "EUC-KR");
        }
        // The encoded text is framed by a zero byte on each side and written unchanged. No line
        // feed is added, so following text continues on the same line until a feed command.
        mCommandData.write(0x00);
        mCommandData.write(writeData);
        mCommandData.write(0x00);
    }

    /**
     * Add data to command data buffer.
     *
     * @param data Data to be added to buffer.
     * @param charset Charset used to encode the data.
     */
    public void addText(String data, String charset) throws Exception {
        byte[] writeData;
        // An unknown charset name throws UnsupportedEncodingException here, before anything is
        // written, so a failed call leaves the buffer unchanged.
        writeData = data.getBytes(charset);
        mCommandData.write(0x00);
        mCommandData.write(writeData);
        mCommandData.write(0x00);
    }


    /**
     * Specifies default language for character code conversions and international character sets used during the printing of ANSI characters.
     *
     * @param lang LANG_EN, LANG_FR, LANG_DE, LANG_UK, LANG_DK, LANG_SE, LANG_IT, LANG_ES, LANG_NO, LANG_DK2, LANG_SE2, LANG_LAT, LANG_JP
     */
    public void addTextLang(int lang) {

        // mLang changes before the command is written, so the encoding used by later addText calls
        // follows this value even if the write fails.
        mLang = lang;
        // ESC R n. Only the low 8 bits of lang are sent, and the following masked assignment
        // stores the same value.
        byte[] data = new byte[]{0x1b, 0x52, (byte) lang, 0};
        data[2] = (byte) (lang & 0xFF);
        // OutputStream.write(byte[]) declares IOException, and catching it here lets addTextLang
        // omit a throws clause so the constructor can call it.
        try {
            mCommandData.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Specifies font code page.
     *
     * @param lang code page number
     * @throws Exception
     */
    public void addTextCodepage(int lang) throws Exception {

        // The full int is kept in mCodepage while only its low byte goes into ESC t. The
        // CHARACTER_CODE_ constants all fit in one byte.
        mCodepage = lang;
        byte[] data = new byte[]{0x1b, 0x74, (byte) lang, 0};
        data[2] = (byte) (lang & 0xFF);

        mCommandData.write(data);
    }

    /**
     * Sends the same ESC t bytes as addTextCodepage, but mCodepage keeps its previous value.
     */
    public void addCharacterCode(int code) throws Exception {
        byte[] data = new byte[]{0x1b, 0x74, (byte) code, 0};
        data[2] = (byte) (code & 0xFF);
        mCommandData.write(data);
    }

    /**
     * @param font ( FONT_A | FONT_B )
     * @throws Exception
     */
    public void addTextFont(int font) throws Exception {
        // ESC M n. Values other than FONT_A and FONT_B leave byte 2 at 0x00, so they select font
        // A.
        byte[] data = new byte[]{0x1b, 0x4d, 0x00, 0};
        switch (font) {
            case FONT_A:
                data[2] = 0x00;
                break;
            case FONT_B:
                data[2] = 0x01;
                break;
            default:
                break;
        }
        mCommandData.write(data);
    }

    /**
     * @param width      ( true | false )
     * @param height ( true | false )
     * @throws Exception
     */
    public void addTextDouble(boolean width, boolean height) throws Exception {
        // GS ! n built from two flags: both true gives 0x30, width alone gives 0x20, height alone
        // gives 0x10, and neither gives 0x00, which resets to normal size.
        byte[] data = new byte[]{0x1d, 0x21, 0x00, 0};
        if (true == width && true == height) {
            data[2] = 0x30;
        } else {
            if (true == width) {
                data[2] = 0x20;
            } else if (true == height) {
                data[2] = 0x10;
            }
        }
        mCommandData.write(data);
    }


    /**
     * Each argument is reduced by 1 and masked to 3 bits. For example, addTextSize(2, 3) sends
     * 0x12: (2-1)<<4 is 0x10 from the first argument and 3-1 is 2 in the low nibble. Because of
     * the mask, 9 acts like 1 and 0 acts like 8.
     */
    public void addTextSize( int maxHeight, int maxWidth) throws Exception
    {
        // GS ! n: the first argument is the horizontal scale, the second the vertical one (1..8).
        byte[] data = new byte[]{0x1d, 0x21, (byte) ((((maxHeight - 1) & 0x07) << 4) | ((maxWidth - 1) & 0x07)), 0};
        // The zero byte at the end of the array is also written, after the GS ! command.
        mCommandData.write(data);
    }

    public void addTextPosition(int x) throws Exception {
        // ESC $ takes the position as a little-endian 16-bit value. For x = 300 the bytes are 44
        // (300 % 256) and 1 (300 / 256).
        byte[] by = new byte[]{0x1b, 0x24, (byte) (x % 256), (byte) (x / 256), 0};
        mCommandData.write(by);
    }



    /**
     * Writes four separate commands in a fixed order: reverse (GS B), underline (ESC -), emphasis
     * (ESC E) and color (GS ( N). Each flag becomes 1 or 0, so one call resets any style whose
     * flag is false.
     */
    public void addTextStyle(boolean reverse, boolean ul, boolean em, int color) throws Exception {
        byte[] reverseData = new byte[]{0x1d, 0x42, 0x00, 0};
        reverseData[2] = (byte) ((reverse) ? 1 : 0);
        byte[] underlineData = new byte[]{0x1b, 0x2d, 0x00, 0};
        underlineData[2] = (byte) ((ul) ? 1 : 0);
        byte[] emphasisData = new byte[]{0x1b, 0x45, 0x00, 0};
        emphasisData[2] = (byte) ((em) ? 1 : 0);
        // The color command carries pL=2, pH=0, then 0x30 and the color byte at index 6, followed
        // by a zero byte.
        byte[] colorData = new byte[]{0x1d, 0x28, 0x4e, 0x02, 0x00, 0x30, 0x31, 0};
        // COLOR_NONE maps to 0x30 and COLOR_2 to 0x32. COLOR_1 and any unrecognised value map to
        // 0x31.
        switch (color) {
            case COLOR_NONE:
                colorData[6] = 0x30;
                break;
            case COLOR_2:
                colorData[6] = 0x32;
                break;
            case COLOR_1:
            default:
                colorData[6] = 0x31;
                break;
        }
        mCommandData.write(reverseData);
        mCommandData.write(underlineData);
        mCommandData.write(emphasisData);
        mCommandData.write(colorData);
    }

    /**
     * @param reverse ( true | false )
     * @throws Exception
     */
    public void addReverse(boolean reverse) throws Exception {
        byte[] data = new byte[]{0x1d, 0x42, 0x00, 0};
        // Unlike addTextStyle, this changes only reverse printing and leaves underline, emphasis
        // and color as they were.
        data[2] = (byte) ((reverse) ? 1 : 0);
        mCommandData.write(data);
    }

    /**
     * @param ud ( true | false )
     * @throws Exception
     */
    public void addUpsideDown(boolean ud) throws Exception {
        // ESC { n with n as 1 or 0, followed by a zero byte.
        byte[] data = new byte[]{0x1b, 0x7b, 0x00, 0};
        data[2] = (byte) ((ud) ? 1 : 0);
        mCommandData.write(data);
    }

    /**
     * @param ul ( true | false )
     * @throws Exception
     */
    public void addTextUnderline(boolean ul) throws Exception {
        byte[] data = new byte[]{0x1b, 0x2d, 0x00, 0};
        data[2] = (byte) ((ul) ? 1 : 0);
        mCommandData.write(data);
    }

    /**
     * @param em ( true | false )
     * @throws Exception
     */
    public void addTextBold(boolean em) throws Exception {
        byte[] data = new byte[]{0x1b, 0x45, 0x00, 0};
        data[2] = (byte) ((em) ? 1 : 0);
        mCommandData.write(data);
    }

    /**
     * Sends ESC T. Unlike addPageDirection, it translates its argument instead of sending it raw.
     */
    public void addTextDirection(int direction) throws Exception {
        byte[] data = new byte[]{0x1b, 0x54, 0x00, 0};
        // Accepts both the DIRECTION_ constants 0 to 3 and the ASCII digits '0' to '3' (0x30 to
        // 0x33), mapping each pair to the same byte. Any other value leaves byte 2 at 0.
        switch (direction) {
            case DIRECTION_LEFT_TO_RIGHT:
            case 0x30:
                data[2] = 0x00;
                break;
            case DIRECTION_BOTTOM_TO_TOP:
            case 0x31:
                data[2] = 0x01;
                break;
            case DIRECTION_RIGHT_TO_LEFT:
            case 0x32:
                data[2] = 0x02;
                break;
            case DIRECTION_TOP_TO_BOTTOM:
            case 0x33:
                data[2] = 0x03;
                break;
            default:
                break;
        }
        mCommandData.write(data);
    }

    /**
     * Feed -unit
     *
     * @param unit 0 < unit < 0xFF
     * @throws Exception
     */
    public void addFeedUnit(int unit) throws Exception {
        // ESC J n, where the byte cast wraps values above 255. addCut uses this with 200 before a
        // feed cut.
        byte[] data = new byte[]{0x1b, 0x4a, (byte) unit, 0};
        mCommandData.write(data);
    }

    /**
     * Feed
     *
     * @param line number of lines
     * @throws Exception
     */
    public void addFeedLine(int line) throws Exception {
        // ESC d n. The line count is sent as one byte, so 256 lines becomes 0.
        byte[] data = new byte[]{0x1b, 0x64, (byte) line, 0};
        mCommandData.write(data);
    }

    /**
     * Print LOGO
     *
     * @param key0 Key code of RAM LOGO
     * @param size Double setting
     * @throws Exception
     */
    public void addLogo(int key0, int size) throws Exception {
        // FS p with the key sent as one byte and the size byte chosen below.
        byte[] data = new byte[]{0x1c, 0x70, (byte) key0, 0x00, 0};

        // Like addTextDirection, numeric 0 to 3 and ASCII '0' to '3' are treated alike. Unknown
        // sizes keep 0x00, which is normal size.
        switch (size) {
            case LOGO_NORMAL:
            case 0x30:
                data[3] = 0x00;
                break;
            case LOGO_WIDTH_DOUBLE:
            case 0x31:
                data[3] = 0x01;
                break;
            case LOGO_HEIGHT_DOUBLE:
            case 0x32:
                data[3] = 0x02;
                break;
            case LOGO_WIDTH_HEIGHT_DOUBLE:
            case 0x33:
                data[3] = 0x03;
                break;
            default:
                break;
        }

        mCommandData.write(data);
    }

    /**
     * Performs one-dimensional barcode printing.
     *
     * @param data        Barcode contents
     * @param system      (BARCODE_UPC_A ～ BARCODE_CODE128)
     * @param hriposition (HRI_NONE | HRI_ABOVE | HRI_BELOW | HRI_BOTH)
     * @param hriFont     font of HRI characters
     * @param width       Width length
     * @param height      Height length
     * @throws Exception
     */
    public void addBarcode(String data, int system, int hriposition, int hriFont, int width, int height) throws Exception {

        // The length is taken from the same default-charset conversion that is written as the
        // payload, so the count matches the bytes sent. It is stored in a single byte, so 256
        // bytes of data would be announced as 0.
        int dataLength = data.getBytes().length;
        // The 16 bytes are five commands in a row: GS H (HRI position), GS f (HRI font), GS w
        // (module width), GS h (height), then GS k with the system byte and length, each parameter
        // a single byte.
        byte[] oldbytes = new byte[16];
        oldbytes[0] = 0x1D;
        oldbytes[1] = 0x48;
        oldbytes[2] = (byte) hriposition;
        oldbytes[3] = 0x1D;
        oldbytes[4] = 0x66;
        oldbytes[5] = (byte) hriFont;
        oldbytes[6] = 0x1D;
        oldbytes[7] = 0x77;
        oldbytes[8] = (byte) width;
        oldbytes[9] = 0x1D;
        oldbytes[10] = 0x68;
        oldbytes[11] = (byte) height;
        oldbytes[12] = 0x1D;
        oldbytes[13] = 0x6B;
        // The EAN and JAN variants share a code, and an unknown system value falls through to the
        // CODE128 code 0x49.
        switch (system) {
            case BARCODE_UPC_A:
                oldbytes[14] = 0x41;
                break;
            case BARCODE_UPC_E:
                oldbytes[14] = 0x42;
                break;
            case BARCODE_EAN13:
            case BARCODE_JAN13:
                oldbytes[14] = 0x43;
                break;
            case BARCODE_EAN8:
            case BARCODE_JAN8:
                oldbytes[14] = 0x44;
                break;
            case BARCODE_CODE39:
                oldbytes[14] = 0x45;
                break;
            case BARCODE_ITF:
                oldbytes[14] = 0x46;
                break;
            case BARCODE_CODABAR:
                oldbytes[14] = 0x47;
                break;
            case BARCODE_CODE93:
                oldbytes[14] = 0x48;
                break;
            case BARCODE_CODE128:
            default:
                oldbytes[14] = 0x49;
                break;
        }
        oldbytes[15] = (byte) dataLength;
        mCommandData.write(oldbytes);
        // The payload is followed by one zero byte and has no leading zero, unlike addText and
        // addSymbol.
        mCommandData.write(data.getBytes());
        mCommandData.write(0x00);
    }

    /**
     * @param data     string
     * @param symbol   (SYMBOL_PDF417_STANDARD | SYMBOL_QRCODE_MODEL | SYMBOL_DATAMATRIX_MODEL)
     * @param level    error correction level
     * @param width    module width
     * @param height   row height
     * @param size     symbol size
     * @throws Exception
     */
    public void addSymbol(String data, int symbol, int level, int width, int height, int size) throws Exception {

        // The byte count uses the platform default charset, the same conversion written as the
        // payload below.
        int len = data.getBytes().length;
        // The store-data command's pL/pH count the three bytes cn, fn and m before the payload.
        // For "ABC", len becomes 6, sent as pL=6, pH=0.
        len = len + 3;

        switch (symbol) {
            case SYMBOL_PDF417_STANDARD: {
                // PDF417 setup: fn 0x43 sets module width, 0x44 row height, and 0x45 sets the
                // error correction level with m=0x30, so level is expected as one of LEVEL_0 to
                // LEVEL_8. fn 0x50 then stores the data. size is not used here.
                byte[] bb = new byte[]{
                        0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x43, (byte) width,
                        0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x44, (byte) height,
                        0x1d, 0x28, 0x6b, 0x04, 0x00, 0x30, 0x45, 0x30, (byte) level,
                        0x1d, 0x28, 0x6b, (byte) (len % 256), (byte) (len / 256), 0x30, 0x50, 0x30};
                // Each symbol is framed by a zero byte before the setup commands and another after
                // the print command.
                mCommandData.write(0x00);
                mCommandData.write(bb);
                mCommandData.write(data.getBytes());
                // fn 0x51 prints the symbol stored by the 0x50 command just above, so the order
                // store-then-print must hold.
                mCommandData.write(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x51, 0x30});
                mCommandData.write(0x00);
                break;
            }
            case SYMBOL_QRCODE_MODEL: {
                // QR setup uses cn 0x31. size becomes the module size (fn 0x43) and level is sent
                // as is with fn 0x45, while width and height are ignored.
                byte[] bb = new byte[]{
                        0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, (byte) size,
                        0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, (byte) level,
                        0x1d, 0x28, 0x6b, (byte) (len % 256), (byte) (len / 256), 0x31, 0x50, 0x30};
                mCommandData.write(0x00);
                mCommandData.write(bb);
                mCommandData.write(data.getBytes());
                mCommandData.write(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30});
                mCommandData.write(0x00);
                break;
            }
            case SYMBOL_DATAMATRIX_MODEL: {
                // DataMatrix setup uses cn 0x36 and sends only size. level, width and height are
                // ignored.
                byte[] bb = new byte[]{
                        0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x43, (byte) size,
                        0x1d, 0x28, 0x6b, (byte) (len % 256), (byte) (len / 256), 0x36, 0x50, 0x30};
                mCommandData.write(0x00);
                mCommandData.write(bb);
                mCommandData.write(data.getBytes());
                mCommandData.write(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x51, 0x30});
                mCommandData.write(0x00);
                break;
            }
            // An unrecognised symbol type writes nothing and throws nothing, so the call silently
            // has no effect.
            default:
                break;
        }
    }

    /**
     * Cut paper
     *
     * @param type ( CUT_FEED | CUT_NO_FEED | CUT_RESERVE )
     * @throws Exception
     */
    public void addCut(int type) throws Exception {
        // Only CUT_FEED adds a 200-unit ESC J feed first. CUT_NO_FEED, CUT_RESERVE and any other
        // value go straight to the cut.
        if (type == CUT_FEED) {
            addFeedUnit(200);
        }
        // The same GS V 0x01 bytes and trailing zero are sent for every type.
        mCommandData.write(new byte[]{0x1d, 0x56, 0x01, 0});
    }


    /**
     * Drawer
     *
     * @param id   ( DRAWER_1 | DRAWER_2 )
     * @param time ON time
     * @throws Exception
     */
    public void addOpenCashDrawer(int id, int time) throws Exception {
        // ESC p m t followed by a zero byte in data[4].
        byte[] data = new byte[5];
        data[0] = 0x1b;
        data[1] = 0x70;

        // Drawer 2 gets m=0x31. DRAWER_1 and any unknown id both use 0x30.
        switch (id) {
            case Sam4sBuilder.DRAWER_1:
                data[2] = 0x30;
                break;
            case Sam4sBuilder.DRAWER_2:
                data[2] = 0x31;
                break;
            default:
                data[2] = 0x30;
                break;
        }
        // The on time is one byte, so values above 255 wrap.
        data[3] = (byte) (time);
        data[4] = 0x00;
        mCommandData.write(data);
    }

    /**
     * Command string
     *
     * @param data raw command bytes
     * @throws Exception
     */
    public void addCommand(byte[] data) throws Exception {
        // The bytes are appended exactly as given, with none of the zero framing the other add
        // methods use.
        mCommandData.write(data);
    }

    /**
     * Page
     *
     * @throws Exception
     */
    public void addPageBegin() throws Exception {
        // ESC L followed by a zero byte. addPageArea, addPageDirection and addPagePosition are
        // meant to follow it, and addPageEnd or addPageFormFeed close the page.
        byte[] data = new byte[]{0x1b, 0x4c, 0};
        mCommandData.write(data);
    }

    /**
     * Page
     *
     * @throws Exception
     */
    public void addPageEnd() throws Exception {
        // Writes the form-feed byte 0x0c and a zero byte.
        byte[] data = new byte[]{0x0c, 0};
        mCommandData.write(data);
    }


    /**
     * Specifies area of field in print field
     *
     * @param x that defines the starting position of print area
     * @param y that defines the starting position of print area
     * @param width width separately in the horizontal direction
     * @param height height separately in the vertical direction
     * @throws Exception
     */
    public void addPageArea(int x, int y, int width, int height) throws Exception {
        // ESC W with x, y, width and height each as a little-endian 16-bit pair. For x = 300 that
        // pair is 44, 1, and values of 65536 or more lose their upper bits.
        byte[] data = new byte[]{0x1b, 0x57, (byte) (x % 256), (byte) (x / 256), (byte) (y % 256), (byte) (y / 256), (byte) (width % 256), (byte) (width / 256), (byte) (height % 256), (byte) (height / 256), 0};
        mCommandData.write(data);
    }


    /**
     * Specifies Paper direction
     *
     * @param direction print direction
     * @throws Exception
     */
    public void addPageDirection(int direction) throws Exception {

        // Sends the direction byte raw, so it takes 0 to 3 or '0' to '3' but applies no mapping or
        // check.
        byte[] data = new byte[]{0x1b, 0x54, (byte) direction, 0};
        mCommandData.write(data);
    }

    /**
     * @param x horizontal start position
     * @param y vertical start position
     * @throws Exception
     */
    public void addPagePosition(int x, int y) throws Exception {
        // Each coordinate is a single byte, so positions of 256 or more wrap around.
        byte[] data = new byte[]{0x1b, 0x5c, (byte) x, (byte) y, 0};
        mCommandData.write(data);
    }

    /**
     * Form feed (for page mode)
     *
     * @throws Exception
     */
    public void addPageFormFeed() throws Exception {
        // ESC FF (0x1b 0x0c) with a trailing zero byte.
        byte[] data = new byte[]{0x1b, 0x0c, 0};
        mCommandData.write(data);
    }

    /**
     * Printing raster graphics data.
     *
     * @param image the raster graphics data.
     * @param width the width of the image in pixels.
     * @param height the height of the image in pixels.
     * @throws Exception
     */
    public void addImage(Bitmap image, int width, int height) throws Exception {

        // Round the horizontal length of the raster graphics to a multiple of 32
        int captureWidth = IMAGE_WIDTH_MAX;
        // Widths above IMAGE_WIDTH_MAX skip this block and keep captureWidth at the maximum. Exact
        // multiples of 32 are used as they are.
        if( width <= IMAGE_WIDTH_MAX) {
            // Widths under 32 become 32. Otherwise the nearer of the two surrounding multiples of
            // 32 is taken, and a tie rounds up. For width 100 the candidates are 96 and 128 and 96
            // wins (4 against 28); for 120 it is 128 (8 against 24).
            if( width  % 32 != 0 ) {
                captureWidth = 32;
                if( width >= 32 ) {
                    int nTmp = width/32;
                    int nTmpLeft = 32 * nTmp;
                    int nTmpRight = 32 + 32 * nTmp;
                    System.out.println("" + width + ""+ nTmpLeft + "" + nTmpRight);
                    if( ( width - nTmpLeft ) < (nTmpRight - width) ) captureWidth = nTmpLeft;
                    else captureWidth = nTmpRight;
                }
            }else captureWidth = width;
        }

        int mWidth = captureWidth;
        // The height is scaled by the same ratio and truncated. A 100x200 request with
        // captureWidth 96 gives 0.96 * 200 = 192 rows.
        int mHeight = (int)( ((double)mWidth / (double)width) *  (double) height );
        System.out.println("original printImage w=>" + width + "" + height);
        System.out.println("printImage w=>" + mWidth + "" + mHeight);

        // mWidth is always a multiple of 8 here, so the division by 8 loses no dots. 96 dots
        // become 12 bytes per row.
        int widthInByte = mWidth / 8;
        // GS v 0 with mode 0, then width in bytes and height in rows, each as a little-endian
        // pair. This single header covers the whole image, so the packed data written below must
        // be exactly widthInByte * mHeight bytes.
        byte[] buf = new byte[]{
                0x1d, 0x76, 0x30, 0,
                (byte) (widthInByte % 256), (byte) (widthInByte / 256),
                (byte) (mHeight % 256), (byte) (mHeight / 256)
        };
        mCommandData.write( buf );

        // The processing order is sharpen, resize only when the size differs, contrast only when
        // m_contrast is nonzero, then dither and pack. Intermediate bitmaps are recycled once they
        // are no longer read.
        if( bSharpenEnable ){
            // createSharpenedImage returns a new bitmap, so it can be recycled without touching
            // the caller's image.
            Bitmap bitmap = createSharpenedImage( image, mSharpenMode );
            byte[] argbBuffer;
            // The sharpened bitmap keeps the source size. The resize is skipped only when the
            // source already matches the target size.
            if( bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight ){
                // A zero contrast setting skips AdjustContrast entirely and dithers the bitmap
                // directly.
                if( m_contrast == 0 ) {
                    argbBuffer = createRawMonochromeData( convertArgbToGrayscale(bitmap, bitmap.getWidth(), bitmap.getHeight()), bitmap.getWidth(), bitmap.getHeight() );
                    mCommandData.write(argbBuffer);
                    bitmap.recycle();
                }else {
                    // The sharpened copy is recycled only after AdjustContrast has produced its
                    // own new bitmap.
                    Bitmap targetbitmap = AdjustContrast( bitmap,m_contrast);
                    bitmap.recycle();
                    argbBuffer = createRawMonochromeData( convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()), targetbitmap.getWidth(), targetbitmap.getHeight() );
                    mCommandData.write(argbBuffer);
                    targetbitmap.recycle();
                }
            }else {
                // Bicubic resizing goes to the rounded width and scaled height computed above.
                Bitmap targetbitmap = createBicubicResized(bitmap, mWidth, mHeight);
                if( m_contrast == 0) {
                    // The sharpened source is no longer needed once the resized copy exists.
                    bitmap.recycle();
                    argbBuffer = createRawMonochromeData(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()), targetbitmap.getWidth(), targetbitmap.getHeight());
                    mCommandData.write(argbBuffer);
                    targetbitmap.recycle();
                }else {
                    Bitmap contrsatBitmap = AdjustContrast( targetbitmap,m_contrast);
                    bitmap.recycle();
                    targetbitmap.recycle();
                    argbBuffer = createRawMonochromeData( convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()), contrsatBitmap.getWidth(), contrsatBitmap.getHeight() );
                    mCommandData.write(argbBuffer);
                    contrsatBitmap.recycle();
                }
            }
        }else {
            // Without sharpening, the caller's bitmap is read but never recycled; only copies made
            // here are.
            byte[] argbBuffer;
            // The bitmap's own size is compared with the target. The width and height arguments
            // only set the scale.
            if (image.getWidth() == mWidth && image.getHeight() == mHeight) {
                if (m_contrast == 0) {
                    argbBuffer = createRawMonochromeData(convertArgbToGrayscale(image, image.getWidth(), image.getHeight()), image.getWidth(), image.getHeight());
                    mCommandData.write(argbBuffer);
                } else {
                    Bitmap contrsatBitmap = AdjustContrast(image, m_contrast);
                    argbBuffer = createRawMonochromeData(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()), contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    mCommandData.write(argbBuffer);
                    contrsatBitmap.recycle();
                }
            } else {
                // The resized copy, and the contrast copy made from it, are recycled after
                // packing, while the caller's image stays intact.
                Bitmap targetbitmap = createBicubicResized(image, mWidth, mHeight);
                if (m_contrast == 0) {
                    argbBuffer = createRawMonochromeData(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()), targetbitmap.getWidth(), targetbitmap.getHeight());
                    mCommandData.write(argbBuffer);
                    targetbitmap.recycle();
                } else {
                    Bitmap contrsatBitmap = AdjustContrast(targetbitmap, m_contrast);
                    targetbitmap.recycle();
                    argbBuffer = createRawMonochromeData(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()), contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    mCommandData.write(argbBuffer);
                    contrsatBitmap.recycle();
                }
            }
        }

        // One zero byte follows the raster data.
        mCommandData.write(0x00);
    }


    /**
     * Printing raster graphics data of a black and white image.
     *
     * @param image the raster graphics data.
     * @param compress selects row-wise (true) or column-wise (false) packing.
     * @throws Exception
     */
    public void addImage(
            Bitmap image,
            boolean compress) throws Exception {
        // The pixels are packed as they are, without scaling or dithering. A pixel prints only if
        // it equals Color.BLACK exactly, so grays and translucent black stay blank.
        int width = image.getWidth();
        int height = image.getHeight();
        // Holds width * height ARGB ints, read row by row with the bitmap's own width as stride.
        int[] buffer = new int[width * height];
        image.getPixels(buffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // true packs row-major data behind a GS v 0 header. false packs column-major data behind a
        // GS * header.
        if (compress) {

            // Each row is padded to whole bytes. A 10-dot row needs (10+7)/8 = 2 bytes.
            int widthBytes = (width + 7) / 8;
            byte[] bit = new byte[]{
                    0x1d, 0x76, 0x30, 0x00,
                    (byte) (widthBytes % 256), (byte) (widthBytes / 256),
                    (byte) (height % 256), (byte) (height / 256)
            };
            mCommandData.write(bit);

            // The array starts zeroed, so padding bits at the right end of each row stay 0.
            int subSize = widthBytes * height;
            byte[] byteImage = new byte[subSize];

            for (int y = 0; y < height; y++) {
                int index = 0;
                int mask = 0x80;

                // Bits fill from 0x80 downward, so the leftmost dot of each group of eight is the
                // high bit.
                for (int x = 0; x < width; x++) {
                    int ref = buffer[(y * width) + x];
                    if (ref == Color.BLACK) {
                        index |= mask;
                    }

                    mask >>= 1;
                    // After eight dots the mask shifts to 0 and the finished byte is stored at
                    // column x/8 of the current row.
                    if (mask == 0) {
                        byteImage[x / 8 + (y * widthBytes)] = (byte) index;
                        index = 0;
                        mask = 0x80;
                    }
                }
                // A partial last byte is flushed here. For width 10 the loop ends with the mask at
                // 0x20, so the two leftover dots go to byte (10-1)/8 = 1.
                if (mask != 0x80) {
                    byteImage[(width - 1) / 8 + (y * widthBytes)] = (byte) index;
                }
            }
            mCommandData.write(byteImage);

        } else {
            // + binds tighter than &, so this rounds width up to a multiple of 8: 10 becomes 16.
            int widthWithPadding = width + 7 & ~0x07;
            // Despite its name, this counts bytes per column, one per eight rows: 20 rows give
            // (20+7)/8 = 3.
            int widthInBytes = (height + 7) / 8;
            // The header parameters are single bytes, so a padded width over 2040 dots or a height
            // over 2040 rows would wrap.
            byte[] bit = new byte[]{0x1d, 0x2a, (byte) (widthWithPadding / 8), (byte) widthInBytes};

            mCommandData.write(bit);

            int subSize = widthWithPadding * widthInBytes;
            byte[] byteImage = new byte[subSize];
            // The array is already zero from allocation, and the loop below also clears bits
            // explicitly for non-black dots.
            Arrays.fill(byteImage, (byte) 0x00);
            int mask = 0x00;

            // mask picks the bit for row y within its byte. It starts at 0x80 and shifts once per
            // row, so after eight rows it reaches 0 and is reset, giving row y the bit 0x80 >> (y
            // % 8).
            for (int y = 0; y < height; y++) {
                if (mask == 0) {
                    mask = 0x80;
                }

                for (int x = 0; x < width; x++) {
                    // Column-major layout: column x owns widthInBytes consecutive bytes, and row y
                    // lands in byte y/8 of that column.
                    int index = (y / 8) + (x * widthInBytes);
                    int ref = buffer[(y * width) + x];
                    int lump = ref == Color.BLACK ? 1 : 0;
                    if (lump == 1) {
                        byteImage[index] |= mask;
                    } else {
                        byteImage[index] &= (~mask);
                    }
                }
                // The shift happens once per row, after every column has been set for that row.
                mask >>= 1;
            }
            mCommandData.write(byteImage);
        }
    }

    /**
     * Printing raster graphics data.
     *
     * @param image the raster graphics data.
     * @param compress packing mode used when mode256Gray is false.
     * @param mode256Gray packs five gray levels into 4-bit cells.
     * @throws Exception
     */
    public void addImage(
            Bitmap image,
            boolean compress,
            boolean mode256Gray) throws Exception {
        // Without the gray flag this simply delegates to the black-and-white packer, so compress
        // matters only in that case.
        if (!mode256Gray) {
            addImage(image, compress);
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] buffer = new int[width * height];
        image.getPixels(buffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());


        // The pixels are not scaled or dithered here, and only the five exact gray values from
        // convertArgbToGrayLevel produce ink.
        int widthBytes = (width + 7) / 8;
        int heightRound8 = (height + 7) / 8;
        // The data size is a 4-bit cell for each dot of the padded image: widthBytes * 8 dots by
        // heightRound8 * 8 rows, divided by 2, equals widthBytes * 4 * heightRound8 * 8. The 10
        // added bytes are the fields after the length in the header below. For 100x50: 13 * 4 * 7
        // * 8 = 2912 data bytes, so the length is 2922.
        int graphicsLength = widthBytes * 4 * heightRound8 * 8 + 10;
        // The width and height are padded to multiples of 8, so the printer reads whole padded
        // rows and the extra rows stay zero.
        int graphicsWidth = widthBytes * 8;
        int graphicsHeight = heightRound8 * 8;
        // The length is sent as four little-endian bytes, followed by the ten bytes it counts: six
        // fixed parameter bytes, then the padded width and height as little-endian pairs.
        byte[] bit = new byte[]{
                0x1d, 0x38, 0x4c,
                (byte) (graphicsLength & 0xFF), (byte) ((graphicsLength >> 8) & 0xFF),
                (byte) ((graphicsLength >> 16) & 0xFF), (byte) ((graphicsLength >> 24) & 0xFF),
                0x30, 0x70, 0x34, 0x01, 0x01, 0x31,
                (byte) (graphicsWidth % 256), (byte) (graphicsWidth / 256),
                (byte) (graphicsHeight % 256), (byte) (graphicsHeight / 256)
        };
        mCommandData.write(bit);
        // Each row occupies widthBytes * 4 bytes (two dots per byte), and rows beyond height stay
        // zero.
        int subSize = widthBytes * 4 * heightRound8 * 8;
        byte[] byteImage = new byte[subSize];
        Arrays.fill(byteImage, (byte) 0x00);
        for (int y = 0; y < height; y++) {
            // The high nibble holds the left dot of each pair and the low nibble the right dot.
            // Masking 0x11, 0x22 and so on picks the same level digit for either position.
            int mask = 0xf0;
            int index = 0;
            for (int x = 0; x < width; x++) {
                int ref = buffer[(y * width) + x];
                // The lightest gray 0xFFCCCCCC is level 1 and pure black 0xFF000000 is level 5.
                // Every other color, white included, stays 0.
                if (ref == 0xFFcccccc) {
                    index |= (0x11 & mask);
                }
                if (ref == 0xFF999999) {
                    index |= (0x22 & mask);
                }
                if (ref == 0xFF666666) {
                    index |= (0x33 & mask);
                }
                if (ref == 0xFF333333) {
                    index |= (0x44 & mask);
                }
                if (ref == 0xFF000000) {
                    index |= (0x55 & mask);
                }
                // After two dots the mask reaches 0 and the pair is stored at byte x/2 of the row.
                mask >>= 4;
                if (mask == 0) {
                    // The row offset uses the padded stride of widthBytes * 4 bytes, not the image
                    // width.
                    byteImage[x / 2 + y * widthBytes * 4] = (byte) index;
                    index = 0;
                    mask = 0xf0;
                }
            }
            // An odd width leaves a half-filled byte. For width 5 the last dot sits in the high
            // nibble of byte (5-1)/2 = 2.
            if (mask != 0xf0) {
                byteImage[(width - 1) / 2 + y * widthBytes * 4] = (byte) index;
            }
        }
        mCommandData.write(byteImage);
    }


    /**
     * Convert an image to five gray levels with error diffusion.
     * @param image The image to process
     * @param width image width
     * @param height image height
     * @return pixels as 0xFF000000, 0xFF333333, 0xFF666666, 0xFF999999, 0xFFCCCCCC or white
     */
    public int[] convertArgbToGrayLevel( Bitmap image, int width, int height ) {
        // width and height must match the bitmap's own size. getPixels below uses the bitmap's
        // dimensions, so a smaller array throws and drops into the catch.
        int pixels[] = new int[ width * height ];
        try
        {
            // The first pass overwrites each ARGB value in place with a gray level from 0 to 255,
            // so from then on the array holds plain intensities.
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            for(int y = 0; y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    int bufIdx = (y * width) + x;
                    int pixel = pixels[bufIdx];
                    int R = Color.red(pixel);
                    int G = Color.green(pixel);
                    int B = Color.blue(pixel);
                    int A = Color.alpha(pixel);

                    // blend translucent pixels over a white background
                    if( A != 255)
                    {
                        // Mixing with white: at alpha 128, pure black becomes (0 * 128 + 127 *
                        // 255) / 255 = 127, a mid gray.
                        int background = (255 - A) * 255;
                        R = (R * A + background) / 255;
                        G = (G * A + background) / 255;
                        B = (B * A + background) / 255;
                    }

                    // Standard luma weights for red, green and blue, which sum to 1, so pure white
                    // stays at 255.
                    float luminance = R * 0.299f + G * 0.587f + B * 0.114f;
                    int divPoint = m_divPorint;
                    float level;
                    // Brightness adjustment keyed on m_divPorint. At 128 the factor is exactly 1.
                    // At 64 luminance is scaled by 1.5 (brighter), and at -128 by 3.
                    if (divPoint <= 128) {
                        level = luminance * ((128.0f - divPoint) / 128.0f + 1.0f);
                    } else {
                        // Above 128 the image darkens. At 192 a luminance of 200 becomes 200 * 1.5
                        // - 128 = 172.
                        level = luminance * divPoint / 128.0f - (divPoint - 128) * 2;
                    }
                    // Truncated and clamped, so the second pass starts from values in 0 to 255.
                    int gray = (int) level;
                    if(gray < 0) gray = 0;
                    if(gray > 255) gray = 255;

                    pixels[bufIdx] = gray;
                }
            }

            // quantize to gray levels and diffuse the error to the neighbours
            for(int y = 0; y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    int bufIdx = (y * width) + x;
                    int error = pixels[bufIdx];

                    // The thresholds sit halfway between the six output levels 0, 51, 102, 153,
                    // 204 and 255. The remainder, value minus level, is the error spread to
                    // neighbours.
                    if (error < 26) {
                        pixels[bufIdx] = 0xFF000000;
                        if (error < 0) error = 0;
                    } else if (error < 76) {
                        pixels[bufIdx] = 0xFF333333;
                        // For example, 60 becomes 0xFF333333 with error 60 - 51 = 9.
                        error -= 51;
                    } else if (error < 128) {
                        pixels[bufIdx] = 0xFF666666;
                        error -= 102;
                    } else if (error < 178) {
                        pixels[bufIdx] = 0xFF999999;
                        error -= 153;
                    } else if (error < 229) {
                        pixels[bufIdx] = 0xFFcccccc;
                        error -= 204;
                    } else {
                        // Neighbours may have been pushed below 0 or above 255 by earlier
                        // diffusion. Clamping the error at the extremes stops that overshoot from
                        // spreading further.
                        pixels[bufIdx] = 0xFFffffff;
                        error -= 255;
                        if (error > 0) error = 0;
                    }

                    // The ten neighbour weights are 5 and 3 on the same row; 2, 4, 5, 4 and 2 on
                    // the next row; and 2, 3 and 2 two rows down. They sum to 32, hence the shift
                    // by 5, and adding 16 before shifting rounds.
                    int lastCol = width - 1;
                    if (x < lastCol) {
                        // Every target is to the right on this row or on a later row. None of them
                        // has been quantized yet, so each error reaches only pixels still to be
                        // processed.
                        pixels[bufIdx + 1] += (error * 5 + 16) >> 5;
                        if (x < width - 2) {
                            pixels[bufIdx + 2] += (error * 3 + 16) >> 5;
                        }
                    }
                    // The bounds checks drop the share that would fall outside the image, so
                    // errors near the edges are partly lost rather than wrapped.
                    if (y < height - 1) {
                        if (x > 0) {
                            if (x > 1) {
                                pixels[(y + 1) * width + x - 2] += (error * 2 + 16) >> 5;
                            }
                            pixels[(y + 1) * width + x - 1] += (error * 4 + 16) >> 5;
                        }
                        int error_add_index = (y + 1) * width + x;
                        // Directly below receives 5/32. An error of 40 adds (200 + 16) >> 5 = 6.
                        pixels[error_add_index] += (error * 5 + 16) >> 5;
                        if (x < lastCol) {
                            pixels[error_add_index + 1] += (error * 4 + 16) >> 5;
                            if (x < width - 2) {
                                pixels[error_add_index + 2] += (error * 2 + 16) >> 5;
                            }
                        }
                        // The third row reaches only x-1, x and x+1, so a narrower three-cell
                        // footprint is used there.
                        if (y < height - 2) {
                            if (x != 0) {
                                pixels[(y + 2) * width + x - 1] += (error * 2 + 16) >> 5;
                            }
                            error_add_index = (y + 2) * width + x;
                            pixels[error_add_index] += (error * 3 + 16) >> 5;
                            if (x < lastCol) {
                                pixels[error_add_index + 1] += (error * 2 + 16) >> 5;
                            }
                        }
                    }
                }
            }
            // Each entry is now one of the six opaque gray constants, which is what the gray
            // addImage variant matches against.
            return pixels;
        }
        catch(Exception e)
        {
            // On failure, the array is returned as it stands, which may still hold raw ARGB or
            // partially quantized values.
            System.out.println("convertArgbToGrayLevel6 exception : " + e.getLocalizedMessage());
            return pixels;
        }
    }

    /**
     * Convert an image to black and white with error diffusion.
     * @param image The image to process
     * @param width image width
     * @param height image height
     * @return pixels as 0xFF000000 (black) or 0xFFFFFFFF (white)
     */
    public int[] convertArgbToGrayscale( Bitmap image, int width, int height ) {
        // width and height must equal the bitmap's size, as in convertArgbToGrayLevel.
        int pixels[] = new int[ width * height ];
        try
        {
            // The same luminance and brightness pass as convertArgbToGrayLevel is applied first.
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            for(int y = 0; y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    int bufIdx = (y * width) + x;
                    int pixel = pixels[bufIdx];
                    int R = Color.red(pixel);
                    int G = Color.green(pixel);
                    int B = Color.blue(pixel);
                    int A = Color.alpha(pixel);

                    // blend translucent pixels over a white background
                    if( A != 255)
                    {
                        // A fully transparent pixel (alpha 0) becomes pure white whatever its
                        // color bytes.
                        int background = (255 - A) * 255;
                        R = (R * A + background) / 255;
                        G = (G * A + background) / 255;
                        B = (B * A + background) / 255;
                    }

                    // With m_divPorint at its default 128, the gray value is just this luminance.
                    float luminance = R * 0.299f + G * 0.587f + B * 0.114f;
                    int divPoint = m_divPorint;
                    float level;
                    // The brightness formulas are identical to those in convertArgbToGrayLevel, so
                    // SetDitherBrightness affects both converters the same way.
                    if (divPoint <= 128) {
                        level = luminance * ((128.0f - divPoint) / 128.0f + 1.0f);
                    } else {
                        level = luminance * divPoint / 128.0f - (divPoint - 128) * 2;
                    }
                    int gray = (int) level;
                    if(gray < 0) gray = 0;
                    if(gray > 255) gray = 255;

                    pixels[bufIdx] = gray;
                }
            }

            // threshold at 127 and diffuse the error to the neighbours
            for(int y = 0; y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    int bufIdx = (y * width) + x;
                    int error = pixels[bufIdx];

                    // A single threshold splits at 127. For example, 100 becomes black with error
                    // 100 and 200 becomes white with error -55.
                    if (error > 127) {
                        pixels[bufIdx] = 0xFFffffff;
                        error -= 255;
                        // Overshoot above 255 from earlier diffusion is not passed on, and
                        // likewise below 0 for black.
                        if (error > 0) error = 0;
                    } else {
                        pixels[bufIdx] = 0xFF000000;
                        // A black pixel's positive error lightens its neighbours, which is how mid
                        // grays turn into a dot pattern.
                        if (error < 0) error = 0;
                    }

                    // The diffusion pattern is identical to convertArgbToGrayLevel, using the same
                    // 32nds and rounding.
                    int lastCol = width - 1;
                    if (x < lastCol) {
                        pixels[bufIdx + 1] += (error * 5 + 16) >> 5;
                        if (x < width - 2) {
                            pixels[bufIdx + 2] += (error * 3 + 16) >> 5;
                        }
                    }
                    // Edge shares that would leave the image are dropped, not wrapped.
                    if (y < height - 1) {
                        if (x > 0) {
                            if (x > 1) {
                                pixels[(y + 1) * width + x - 2] += (error * 2 + 16) >> 5;
                            }
                            pixels[(y + 1) * width + x - 1] += (error * 4 + 16) >> 5;
                        }
                        int error_add_index = (y + 1) * width + x;
                        pixels[error_add_index] += (error * 5 + 16) >> 5;
                        if (x < lastCol) {
                            pixels[error_add_index + 1] += (error * 4 + 16) >> 5;
                            if (x < width - 2) {
                                pixels[error_add_index + 2] += (error * 2 + 16) >> 5;
                            }
                        }
                        if (y < height - 2) {
                            if (x != 0) {
                                pixels[(y + 2) * width + x - 1] += (error * 2 + 16) >> 5;
                            }
                            error_add_index = (y + 2) * width + x;
                            pixels[error_add_index] += (error * 3 + 16) >> 5;
                            if (x < lastCol) {
                                pixels[error_add_index + 1] += (error * 2 + 16) >> 5;
                            }
                        }
                    }
                }
            }
            // The output contains only 0xFF000000 and 0xFFFFFFFF, the two values the packers test
            // against.
            return pixels;
        }
        catch(Exception e)
        {
            System.out.println("convertArgbToGrayscale exception : " + e.getLocalizedMessage());
            return pixels;
        }
    }

    /**
     * @param mono black and white pixel data
     * @param width the width of the image. The unit is pixel and must be a multiple of 8.
     * @param height the height of the image. The unit is pixel.
     * @return mono image data
     */
    private  byte[] createRawMonochromeData(int[] mono, int width, int height)
    {
        // width must be a multiple of 8 so that each group of eight consecutive pixels stays
        // within one row. The scaled widths from the image methods are multiples of 32, or
        // IMAGE_WIDTH_MAX.
        int len = (width * height);
        // One bit per pixel. A 96x192 image gives 18432 / 8 = 2304 bytes.
        byte[] pbyRawMonochromeData = new byte[len / 8];

        // The output index advances once per eight input pixels, so row boundaries follow from
        // width being a multiple of 8.
        for (int i = 0, index = 0; i < len; i += 8, index++)
        {
        	int new_index =index;
            int byt = 0;
            // Only exact opaque black sets a bit, and the first pixel of each group takes the high
            // bit 0x80.
            if (mono[i] == 0xFF000000) byt |= 0x80;
            if (mono[i + 1] == 0xFF000000) byt |= 0x40;
            if (mono[i + 2] == 0xFF000000) byt |= 0x20;
            if (mono[i + 3] == 0xFF000000) byt |= 0x10;
            if (mono[i + 4] == 0xFF000000) byt |= 0x08;
            if (mono[i + 5] == 0xFF000000) byt |= 0x04;
            if (mono[i + 6] == 0xFF000000) byt |= 0x02;
            if (mono[i + 7] == 0xFF000000) byt |= 0x01;

            pbyRawMonochromeData[new_index] = (byte)byt;
        }

        return pbyRawMonochromeData;
    }
    /**
     * Printing raster graphics data in bands of 192 rows.
     *
     * @param image the raster graphics data.
     * @param width the width of the image in pixels.
     * @param height the height of the image in pixels.
     * @throws Exception
     */
    public void addImageParcel(Bitmap image, int width, int height) throws Exception
    {
        // Round the horizontal length of the raster graphics to a multiple of 32
        int captureWidth = IMAGE_WIDTH_MAX;
        // The width is rounded to 32 and the height scaled exactly as in addImage, so for the same
        // input both produce the same dots.
        if( width <= IMAGE_WIDTH_MAX) {
            if( width  % 32 != 0 ) {
                captureWidth = 32;
                if( width >= 32 ) {
                    int nTmp = width/32;
                    int nTmpLeft = 32 * nTmp;
                    int nTmpRight = 32 + 32 * nTmp;
                    System.out.println("" + width + ""+ nTmpLeft + "" + nTmpRight);
                    if( ( width - nTmpLeft ) < (nTmpRight - width) ) captureWidth = nTmpLeft;
                    else captureWidth = nTmpRight;
                }
            }else captureWidth = width;
        }

        int mWidth = captureWidth;
        // For width 100 and height 500 this gives 96 and 480.
        int mHeight = (int)( ((double)mWidth / (double)width) *  (double) height );
        System.out.println("original printImage w=>" + width + "" + height);
        System.out.println("printImage w=>" + mWidth + "" + mHeight);

        // No header is written here. createRawParcelData writes a separate header for each band.
        if( bSharpenEnable ){
            Bitmap bitmap = createSharpenedImage( image, mSharpenMode );
            if( bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight ){

                if( m_contrast == 0 ) {
                    // The sharpen, resize and contrast branches match addImage's, including when
                    // each intermediate bitmap is recycled.
                    createRawParcelData(convertArgbToGrayscale(bitmap, bitmap.getWidth(), bitmap.getHeight()),
                            bitmap.getWidth(), bitmap.getHeight());
                    bitmap.recycle();
                }else {
                    Bitmap targetbitmap = AdjustContrast( bitmap,m_contrast);
                    bitmap.recycle();
                    createRawParcelData(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                }
            }else {
                Bitmap targetbitmap = createBicubicResized( bitmap, mWidth, mHeight);

                if( m_contrast == 0 ) {
                    bitmap.recycle();
                    createRawParcelData(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                } else {
                    Bitmap contrsatBitmap = AdjustContrast(targetbitmap, m_contrast);
                    bitmap.recycle();
                    targetbitmap.recycle();
                    createRawParcelData(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }
            }
        }else {
            // In this branch the caller's image is read but not recycled.
            if( image.getWidth() == mWidth && image.getHeight() == mHeight ){
                if( m_contrast == 0 ) {
                    createRawParcelData(convertArgbToGrayscale(image, image.getWidth(), image.getHeight()),
                            image.getWidth(), image.getHeight());
                }else {
                    Bitmap contrsatBitmap = AdjustContrast( image,m_contrast);
                    createRawParcelData(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }

            }else {
                Bitmap targetbitmap = createBicubicResized( image, mWidth, mHeight);
                if( m_contrast == 0 ) {
                    createRawParcelData(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                }else {
                    Bitmap contrsatBitmap = AdjustContrast( targetbitmap,m_contrast);
                    targetbitmap.recycle();
                    createRawParcelData(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }

            }
        }
    }
    /**
     * Printing raster graphics data in LZ77 compressed bands of 192 rows.
     *
     * @param image the raster graphics data.
     * @param width the width of the image in pixels.
     * @param height the height of the image in pixels.
     * @throws Exception
     */
    public void addImageDeflate(Bitmap image, int width, int height) throws Exception {
        // Round the horizontal length of the raster graphics to a multiple of 32
        int captureWidth = IMAGE_WIDTH_MAX;
        // Same width rounding and height scaling as addImage, with the debug output going to Log.d
        // instead of standard output.
        if( width <= IMAGE_WIDTH_MAX) {
            if( width  % 32 != 0 ) {
                captureWidth = 32;
                if( width >= 32 ) {
                    int nTmp = width/32;
                    int nTmpLeft = 32 * nTmp;
                    int nTmpRight = 32 + 32 * nTmp;
                    // Logs width and both candidate multiples run together without separators.
                    Log.d("addImageDeflate","" + width + ""+ nTmpLeft + "" + nTmpRight);
                    if( ( width - nTmpLeft ) < (nTmpRight - width) ) captureWidth = nTmpLeft;
                    else captureWidth = nTmpRight;
                }
            }else captureWidth = width;
        }

        int mWidth = captureWidth;
        int mHeight = (int)( ((double)mWidth / (double)width) *  (double) height );
        Log.d("addImageDeflate","original printImage w=>" + width + "" + height);
        Log.d("addImageDeflate","printImage w=>" + mWidth + "" + mHeight);

        // The bitmap preparation matches addImageParcel. Only the final packer differs, producing
        // compressed bands.
        if( bSharpenEnable ){
            Bitmap bitmap = createSharpenedImage( image, mSharpenMode );
            if( bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight ){

                if( m_contrast == 0 ) {
                    // The sharpened bitmap is passed straight to dithering when it already has the
                    // target size.
                    createRawDeflated(convertArgbToGrayscale(bitmap, bitmap.getWidth(), bitmap.getHeight()),
                            bitmap.getWidth(), bitmap.getHeight());
                    bitmap.recycle();
                }else {
                    Bitmap targetbitmap = AdjustContrast( bitmap,m_contrast);
                    bitmap.recycle();
                    createRawDeflated(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                }
            }else {
                Bitmap targetbitmap = createBicubicResized( bitmap, mWidth, mHeight);

                if( m_contrast == 0 ) {
                    bitmap.recycle();
                    createRawDeflated(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                } else {
                    Bitmap contrsatBitmap = AdjustContrast(targetbitmap, m_contrast);
                    bitmap.recycle();
                    targetbitmap.recycle();
                    createRawDeflated(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }
            }
        }else {
            // Without sharpening, only bitmaps created here are recycled, never the caller's
            // image.
            if( image.getWidth() == mWidth && image.getHeight() == mHeight ){
                if( m_contrast == 0 ) {
                    createRawDeflated(convertArgbToGrayscale(image, image.getWidth(), image.getHeight()),
                            image.getWidth(), image.getHeight());
                }else {
                    Bitmap contrsatBitmap = AdjustContrast( image,m_contrast);
                    createRawDeflated(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }

            }else {
                Bitmap targetbitmap = createBicubicResized( image, mWidth, mHeight);
                if( m_contrast == 0 ) {
                    createRawDeflated(convertArgbToGrayscale(targetbitmap, targetbitmap.getWidth(), targetbitmap.getHeight()),
                            targetbitmap.getWidth(), targetbitmap.getHeight());
                    targetbitmap.recycle();
                }else {
                    Bitmap contrsatBitmap = AdjustContrast( targetbitmap,m_contrast);
                    targetbitmap.recycle();
                    createRawDeflated(convertArgbToGrayscale(contrsatBitmap, contrsatBitmap.getWidth(), contrsatBitmap.getHeight()),
                            contrsatBitmap.getWidth(), contrsatBitmap.getHeight());
                    contrsatBitmap.recycle();
                }

            }
        }
    }
    /**
     * Writes the image as raster bands of up to 192 rows.
     *
     * @param mono black and white pixel data
     * @param width the width of the image. The unit is pixel and must be a multiple of 8.
     * @param height the height of the image. The unit is pixel.
     */
    private  void createRawParcelData(int[] mono, int width, int height) throws Exception
    {
        int iFirstRow, iData, iTemp, iNumOfDst, iRow, iOffset, iBitOffset;
        int iNumOfRowdst;
        // Band height in rows. Each band gets its own raster header.
        int m_pageHeight = 192;
        // The buffer is sized for a full band and reused for every band. Only the rows of the
        // current band are written from it.
        byte[] btPrint = new byte[width * m_pageHeight / 8];

        // Rounds up. A height of 500 gives (500 + 191) / 192 = 3 bands of 192, 192 and 116 rows.
        iNumOfDst = (height + (m_pageHeight - 1)) / m_pageHeight;

        for (int iPage = 0; iPage < iNumOfDst; iPage++)
        {
            // width is expected to be a multiple of 8 here, as the callers' scaled widths are, so
            // no padding is computed.
            int widthInByte = width / 8;
            iFirstRow = iPage * m_pageHeight;
            // The final band is shorter when height is not a multiple of 192, and the header
            // reports that smaller row count.
            iNumOfRowdst = height - iFirstRow;

            if (iNumOfRowdst > m_pageHeight)
            {
                iNumOfRowdst = m_pageHeight;
            }

            // A GS v 0 header with mode 0 per band, width in bytes and the band's own row count,
            // each as a little-endian pair.
            byte[] btHeader = new byte[]{
                    (byte) 0x1D,
                    (byte) 0x76,
                    (byte) 0x30,
                    (byte) 0x00,
                    (byte) (widthInByte % 256),
                    (byte) (widthInByte / 256),
                    (byte) (iNumOfRowdst % 256),
                    (byte) (iNumOfRowdst / 256)
            };

            mCommandData.write(btHeader);

            // Rows are packed relative to the band, so btPrint starts at offset 0 for each band.
            for (iRow = 0; iRow < iNumOfRowdst; iRow++)
            {
                // The source offset uses the absolute row: band start plus row within the band.
                iOffset = (iFirstRow + iRow) * width;

                for (iData = 0; iData < width; iData += 8)
                {
                    // The destination byte is counted from the start of the band, eight dots per
                    // byte.
                    iBitOffset = (iData + (iRow*width)) /8;

                    iTemp = 0;
                    if (mono[iOffset + iData] == 0xFF000000) iTemp |= 0x80;
                    if (mono[iOffset + iData + 1] == 0xFF000000) iTemp |= 0x40;
                    if (mono[iOffset + iData + 2] == 0xFF000000) iTemp |= 0x20;
                    if (mono[iOffset + iData + 3] == 0xFF000000) iTemp |= 0x10;
                    if (mono[iOffset + iData + 4] == 0xFF000000) iTemp |= 0x08;
                    if (mono[iOffset + iData + 5] == 0xFF000000) iTemp |= 0x04;
                    if (mono[iOffset + iData + 6] == 0xFF000000) iTemp |= 0x02;
                    if (mono[iOffset + iData + 7] == 0xFF000000) iTemp |= 0x01;

                    // The eight tests pack dots left to right from the high bit, matching
                    // createRawMonochromeData.
                    btPrint[iBitOffset] = (byte) iTemp;
                }
            }
            // Only the bytes of this band are sent. Stale bytes left from a longer previous band
            // lie beyond this length and are not written.
            mCommandData.write(btPrint, 0, iNumOfRowdst * width / 8);
            // Each band ends with a zero byte.
            mCommandData.write(0x00);
        }
    }
    /**
     * Writes the image as LZ77 compressed raster bands of up to 192 rows.
     * Falls back to an uncompressed band when compression yields no data.
     *
     * @param mono black and white pixel data
     * @param width the width of the image. The unit is pixel.
     * @param height the height of the image. The unit is pixel.
     */
    private  void createRawDeflated(int[] mono, int width, int height) throws Exception
    {
        int iFirstRow, iData, iTemp, iNumOfDst, iRow, iOffset, iBitOffset;
        int iNumOfRowdst;
        // Bands of 192 rows, as in createRawParcelData.
        int m_pageHeight = 192;
        // Bytes per row, rounded up. A 96-dot row gives 12 bytes and a full band 2304 bytes.
        int widthInByte = (width + 7) / 8;
        // Reused across bands, holding one full band of packed rows.
        byte[] btPrint = new byte[widthInByte * m_pageHeight];

        iNumOfDst = (height + (m_pageHeight - 1)) / m_pageHeight;

        Log.d("createRawDeflated","begin");
        for (int loop_cnt = 0; loop_cnt < iNumOfDst; loop_cnt++)
        {
            byte[] btHeader1 = new byte[8];
            btHeader1[0] = (byte) 0x1D;
            btHeader1[1] = (byte) 0x76;
            // Mode byte 0x7F marks a compressed band. The fallback below replaces it with 0x30 for
            // plain raster data.
            btHeader1[2] = (byte) 0x7F;
            btHeader1[3] = (byte) 0x00;
            btHeader1[4] = (byte) (widthInByte % 256);
            btHeader1[5] = (byte) (widthInByte / 256);
            // Band boundaries and the short final band are computed as in createRawParcelData.
            iFirstRow = loop_cnt * m_pageHeight;
            iNumOfRowdst = height - iFirstRow;

            if (iNumOfRowdst > m_pageHeight)
            {
                iNumOfRowdst = m_pageHeight;
            }
            // The row count is stored before packing, so the same header serves both the
            // compressed and the plain path.
            btHeader1[6] = (byte) (iNumOfRowdst % 256);
            btHeader1[7] = (byte) (iNumOfRowdst / 256);

            for (iRow = 0; iRow < iNumOfRowdst; iRow++)
            {
                iOffset = (iFirstRow + iRow) * width;

                for (iData = 0; iData < width; iData += 8)
                {
                    // The destination index is relative to the band, so each band's packed data
                    // starts at btPrint[0].
                    iBitOffset = (iData + (iRow*width) ) /8;

                    iTemp = 0;
                    if (mono[iOffset + iData] == 0xFF000000) iTemp |= 0x80;
                    if (mono[iOffset + iData + 1] == 0xFF000000) iTemp |= 0x40;
                    if (mono[iOffset + iData + 2] == 0xFF000000) iTemp |= 0x20;
                    if (mono[iOffset + iData + 3] == 0xFF000000) iTemp |= 0x10;
                    if (mono[iOffset + iData + 4] == 0xFF000000) iTemp |= 0x08;
                    if (mono[iOffset + iData + 5] == 0xFF000000) iTemp |= 0x04;
                    if (mono[iOffset + iData + 6] == 0xFF000000) iTemp |= 0x02;
                    if (mono[iOffset + iData + 7] == 0xFF000000) iTemp |= 0x01;

                    btPrint[iBitOffset] = (byte) iTemp;
                }
            }
            // A new Sam4sDeflate instance is created for each band.
            Sam4sDeflate lz77 = new Sam4sDeflate();
            Log.d("createRawDeflated","Lz77_Coding begin");
            // The compressor sees only this band's bytes, never the stale tail of btPrint from an
            // earlier band.
            int bandLength = iNumOfRowdst * widthInByte;
            // The result is written as a compressed band unless it is null.
            Lz77Data d = lz77.Lz77_Coding(btPrint, 0, bandLength);
            Log.d("createRawDeflated","Lz77_Coding end");
            // A null result selects the uncompressed fallback for this band alone, and other bands
            // can still be compressed.
            if( d != null )
            {
                byte[] compress = d.getData();
                mCommandData.write(btHeader1);
                // The compressed length follows the header as two bytes, low byte first.
                // OutputStream.write(int) keeps only the low 8 bits of each argument.
                mCommandData.write(compress.length % 256);
                mCommandData.write(compress.length / 256);
                mCommandData.write(compress);
            }
            else
            {
                // Bytes 2 and 3 become 0x30, 0x00, so the band header is identical to the one
                // createRawParcelData writes, followed by the raw band.
                btHeader1[2] = (byte) 0x30;
                btHeader1[3] = (byte) 0x00;
                mCommandData.write(btHeader1);
                mCommandData.write(btPrint, 0, bandLength);
            }
            // A zero byte closes each band on both paths.
            mCommandData.write( 0x00 );
        }
        Log.d("createRawDeflated","end");
    }


    /**
     * Resizes the whole bitmap with bicubic interpolation.
     * Fully transparent pixels are sampled as white.
     */
    public Bitmap createBicubicResized(Bitmap bp, int resizedWidth,
                                       int resizedHeight) throws Exception {
        // Reads all source pixels once, then computes each destination pixel from a 4x4
        // neighbourhood.
        int width = bp.getWidth();
        int height = bp.getHeight();
        // Source pixels per destination pixel. Scaling 200 columns to 96 gives 2.0833.
        float xS = (float) width / resizedWidth;
        float yS = (float) height / resizedHeight;

        int[] mPixels = new int[width * height];
        int[] mOutPixels = new int[resizedWidth * resizedHeight];
        bp.getPixels(mPixels, 0, bp.getWidth(), 0, 0, bp.getWidth(), bp.getHeight());
        System.out.println("createBicubicResized :: getPixels");

        for (int yDest = 0; yDest < resizedHeight; yDest++) {
            for (int xDest = 0; xDest < resizedWidth; xDest++) {
                // Integer division picks the source pixel at or to the left of the exact position.
                // For xDest 10 in the 200-to-96 case, xB = 2000 / 96 = 20.
                int xB = width * xDest / resizedWidth;
                int yB = height * yDest / resizedHeight;

                // The fractional offset lies between 0 and 1. In the same example, dx = 10 *
                // 2.0833 - 20 = 0.833.
                float dx = xDest * xS - xB;
                // Cubic interpolation weights for the four columns at offsets -1, 0, +1 and +2.
                // They always sum to 1. At dx = 0 they are 0, 1, 0, 0, reproducing the source
                // exactly, and at dx = 0.5 they are -0.0625, 0.5625, 0.5625, -0.0625.
                float[] wX = {
                        ((3.0f - dx) * dx - 2.0f) * dx / 6.0f,
                        (((dx - 2.0f) * dx - 1.0f) * dx + 2.0f) / 2.0f,
                        ((1.0f - dx) * dx + 2.0f) * dx / 2.0f,
                        (dx * dx - 1.0f) * dx / 6.0f
                };
                float dy = yDest * yS - yB;
                float[] wY = {
                        ((3.0f - dy) * dy - 2.0f) * dy / 6.0f,
                        (((dy - 2.0f) * dy - 1.0f) * dy + 2.0f) / 2.0f,
                        ((1.0f - dy) * dy + 2.0f) * dy / 2.0f,
                        (dy * dy - 1.0f) * dy / 6.0f
                };

                // Neighbours beyond the image border are clamped to the edge column, so edge
                // pixels are repeated rather than read out of bounds.
                int[] xBase = {
                        xB < 1 ? 0 : xB - 1,
                        xB,
                        Math.min(xB + 1, width - 1),
                        Math.min(xB + 2, width - 1)
                };
                int[] yBase = {
                        yB < 1 ? 0 : yB - 1,
                        yB,
                        Math.min(yB + 1, height - 1),
                        Math.min(yB + 2, height - 1)
                };

                // channel sums: 0 = blue, 1 = green, 2 = red, 3 = alpha
                int[] rgbResult = new int[4];
                // All four channels are summed with the same weights. Negative outer weights can
                // push a sum below 0 or above 255, which the clamp below handles.
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        int mixerdColor = mPixels[yBase[r] * width + xBase[c]];
                        // Only the all-zero int, transparent black, is replaced by opaque white.
                        // Other transparent colors keep their stored values.
                        if (mixerdColor == 0) {
                            mixerdColor = 0xFFffffff;
                        }
                        // The weight is in 1/1024 units and truncated toward zero. With dx = 0.5
                        // and dy = 0 the four column weights become -64, 576, 576, -64.
                        int weight = (int) (wX[c] * wY[r] * 1024.0f);
                        rgbResult[0] += (mixerdColor & 0xFF) * weight;
                        rgbResult[1] += ((mixerdColor >> 8) & 0xFF) * weight;
                        rgbResult[2] += ((mixerdColor >> 16) & 0xFF) * weight;
                        rgbResult[3] += ((mixerdColor >> 24) & 0xFF) * weight;
                    }
                }

                // Each channel is packed starting with alpha (channel 3), shifting left each time,
                // so the result is ARGB again.
                int rgbResultFinal = 0;
                for (int ch = 3; ch >= 0; ch--) {
                    // The shift undoes the 1024 scaling, and the arithmetic shift rounds negative
                    // sums down before the clamp to 0.
                    int value = rgbResult[ch] >> 10;
                    if (value > 255) value = 255;
                    if (value < 0) value = 0;
                    rgbResultFinal = (rgbResultFinal << 8) + value;
                }
                mOutPixels[(resizedWidth * yDest) + xDest] = rgbResultFinal;
            }
        }
        System.out.println("createBicubicResized :: mOutPixels");

        // Always a new ARGB_8888 bitmap. The source is left unchanged for the caller to recycle.
        return Bitmap.createBitmap(mOutPixels, resizedWidth, resizedHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Resizes a region of the bitmap with bicubic interpolation.
     * Returns the source bitmap when the region is empty.
     */
    public Bitmap createBicubicResized(Bitmap bp, int plotX, int plotY,int width, int height, int resizedWidth,
                                       int resizedHeight) throws Exception {
        // A region reaching past the right or bottom edge is trimmed to the bitmap. A 100-wide
        // region at plotX 50 on a 120-wide bitmap becomes 70 wide.
        if (plotX + width > bp.getWidth()) {
            width = bp.getWidth() - plotX;
        }
        if (plotY + height > bp.getHeight()) {
            height = bp.getHeight() - plotY;
        }
        // A region left empty after trimming returns the source bitmap itself, not a copy, so the
        // caller must not recycle both.
        if ((width <= 0) || (height <= 0)) return bp;

        // The scale is taken from the region size, not the bitmap size.
        float xS = (float) width / resizedWidth;
        float yS = (float) height / resizedHeight;
        int srcWidth = bp.getWidth();
        int srcHeight = bp.getHeight();

        int[] mPixels = new int[srcWidth * srcHeight];
        int[] mOutPixels = new int[resizedWidth * resizedHeight];
        bp.getPixels(mPixels, 0, bp.getWidth(), 0, 0, bp.getWidth(), bp.getHeight());
        System.out.println("createBicubicResized :: getPixels");

        for (int yDest = 0; yDest < resizedHeight; yDest++) {
            for (int xDest = 0; xDest < resizedWidth; xDest++) {
                int xB = width * xDest / resizedWidth;
                int yB = height * yDest / resizedHeight;

                float dx = xDest * xS - xB;
                float[] wX = {
                        ((3.0f - dx) * dx - 2.0f) * dx / 6.0f,
                        (((dx - 2.0f) * dx - 1.0f) * dx + 2.0f) / 2.0f,
                        ((1.0f - dx) * dx + 2.0f) * dx / 2.0f,
                        (dx * dx - 1.0f) * dx / 6.0f
                };
                float dy = yDest * yS - yB;
                float[] wY = {
                        ((3.0f - dy) * dy - 2.0f) * dy / 6.0f,
                        (((dy - 2.0f) * dy - 1.0f) * dy + 2.0f) / 2.0f,
                        ((1.0f - dy) * dy + 2.0f) * dy / 2.0f,
                        (dy * dy - 1.0f) * dy / 6.0f
                };

                // Sample positions are shifted into the region, but the clamps below use the whole
                // bitmap's edges, so neighbours just outside the region are still read.
                int srcX = xB + plotX;
                int srcY = yB + plotY;
                // Edge clamping uses the full source width and height, as in the whole-image
                // version.
                int[] xBase = {
                        srcX < 1 ? 0 : srcX - 1,
                        srcX,
                        Math.min(srcX + 1, srcWidth - 1),
                        Math.min(srcX + 2, srcWidth - 1)
                };
                int[] yBase = {
                        srcY < 1 ? 0 : srcY - 1,
                        srcY,
                        Math.min(srcY + 1, srcHeight - 1),
                        Math.min(srcY + 2, srcHeight - 1)
                };

                // channel sums: 0 = blue, 1 = green, 2 = red, 3 = alpha
                int[] rgbResult = new int[4];
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        // The row stride is the full bitmap width, because mPixels holds the
                        // entire bitmap.
                        int mixerdColor = mPixels[yBase[r] * srcWidth + xBase[c]];
                        if (mixerdColor == 0) {
                            mixerdColor = 0xFFffffff;
                        }
                        int weight = (int) (wX[c] * wY[r] * 1024.0f);
                        rgbResult[0] += (mixerdColor & 0xFF) * weight;
                        rgbResult[1] += ((mixerdColor >> 8) & 0xFF) * weight;
                        rgbResult[2] += ((mixerdColor >> 16) & 0xFF) * weight;
                        rgbResult[3] += ((mixerdColor >> 24) & 0xFF) * weight;
                    }
                }

                int rgbResultFinal = 0;
                for (int ch = 3; ch >= 0; ch--) {
                    int value = rgbResult[ch] >> 10;
                    if (value > 255) value = 255;
                    if (value < 0) value = 0;
                    rgbResultFinal = (rgbResultFinal << 8) + value;
                }
                mOutPixels[resizedWidth * yDest + xDest] = rgbResultFinal;
            }
        }
        System.out.println("createBicubicResized :: mOutPixels");
        // A new bitmap of the requested size is returned, and the source stays untouched.
        return Bitmap.createBitmap(mOutPixels, resizedWidth, resizedHeight, Bitmap.Config.ARGB_8888);
    }
    /**
     * Sharpening is on by default, so every scaled image method filters the bitmap unless
     * SetSharpenEnable(false, ...) is called.
     */
    public boolean bSharpenEnable = true;
    /**
     * Passed to createSharpenedImage: 2 selects the edge filter, and any other value selects
     * sharpening.
     */
    public int mSharpenMode = 1;
    /**
     * Accepts -255 to 255 and returns true. Values outside that range leave m_divPorint unchanged
     * and return false.
     */
    public boolean SetDitherBrightness(int nValue )
    {
        if( nValue < 256 && nValue > -256 ) {
            m_divPorint = nValue;
            return true;
        }
        else return false;
    }
    /**
     * The new settings apply to later image calls only. Data already in the buffer is unaffected.
     */
    public void SetSharpenEnable( boolean bEnable, int method ){
        bSharpenEnable = bEnable;
        mSharpenMode = method;
    }


    /**
     * Returns the live buffer with no padding, so bytes written through it or by later add calls
     * show up in the same stream.
     */
    public  ByteArrayOutputStream getDataOutputStreamEx() {
        return mCommandData;
    }
    /**
     * Applies a 3x3 filter to the image.
     * @param bitmap The source image
     * @param mode 2 : edge filter, otherwise : sharpen
     *
     * @return filtered image
     */
    public Bitmap createSharpenedImage(Bitmap bitmap, int mode) {

        // Reads all pixels, filters the interior with a 3x3 kernel, and builds a new bitmap of the
        // same size.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int nSize = width * height;

        int[] mPixels = new int[nSize];
        int[] mOutPixels = new int[nSize];
        bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The first and last rows are copied unfiltered, since the kernel needs a row above and
        // below.
        for(int x = 0; x < width; x++ )
        {
            mOutPixels[x] = mPixels[x];
            mOutPixels[ ( (height-1) * width ) + x] = mPixels[ ( (height-1) * width ) + x];
        }

        // This loop copies the first and last pixel of rows 0 through height-3 unchanged from the
        // source.
        for( int y = 1; y < height-1; y++ )
        {
            mOutPixels[ (y-1) * width ] = mPixels[ (y-1) * width ];
            mOutPixels[ ( (y) * width ) - 1] = mPixels[ ( (y) * width ) - 1];
        }

        // Only interior pixels, 1 to width-2 and 1 to height-2, are filtered, and the filter reads
        // neighbours from the unmodified source array.
        for( int y = 1; y < height-1; y++ )
        {
            for(int x = 1; x < width-1; x++)
            {
                // p1 to p9 are the 3x3 neighbourhood in row order, with p5 as the centre.
                int p1 = mPixels[(y-1)*width + (x-1)] ;
                int p2 = mPixels[(y-1)*width + (x-1) + 1] ;
                int p3 = mPixels[(y-1)*width + (x-1) + 2] ;

                int p4 = mPixels[y*width + (x-1)] ;
                int p5 = mPixels[y*width + (x-1) + 1] ;
                int p6 = mPixels[y*width + (x-1) + 2] ;

                int p7 = mPixels[(y+1)*width + (x-1)] ;
                int p8 = mPixels[(y+1)*width + (x-1) + 1] ;
                int p9 = mPixels[(y+1)*width + (x-1) + 2] ;

                // The kernel is 1, -2, 1 / -2, 8, -2 / 1, -2, 1, which sums to 4. The later
                // division by 4 keeps flat areas unchanged: all-100 neighbours give 400 / 4 = 100.
                if( mode == 2 ) {
                    // Shift-and-mask gives the scaled channel directly: (p >> 7) & 0x1FE is green
                    // times 2, and (p >> 5) & 0x7F8 is green times 8, because the masks drop the
                    // low bits of the shifted value.
                    int G = ((p1>>8)&0xFF) - ((p2>>7)&0x1FE) + ((p3>>8)&0xFF)
                            - ((p4>>7)&0x1FE) + ((p5>>5)&0x7F8) - ((p6>>7)&0x1FE)
                            + ((p7>>8)&0xFF) - ((p8>>7)&0x1FE) + ((p9>>8)&0xFF);

                    int R = ((p1>>16)&0xFF) - ((p2>>15)&0x1FE) + ((p3>>16)&0xFF)
                            - ((p4>>15)&0x1FE) + ((p5>>13)&0x7F8) - ((p6>>15)&0x1FE)
                            + ((p7>>16)&0xFF) - ((p8>>15)&0x1FE) + ((p9>>16)&0xFF);

                    // Blue is computed with explicit multiplications and divided by 4 here, while
                    // green and red are divided further down.
                    int B = ((p1&0xFF) - (p2&0xFF)*2 + (p3&0xFF)
                            - (p4&0xFF)*2 + (p5&0xFF)*8 - (p6&0xFF)*2
                            + (p7&0xFF) - (p8&0xFF)*2 + (p9&0xFF)) >> 2;

                    if( B < 0 ) B = 0;
                    if( B > 255) B = 255;
                    // After dividing by 4, each channel is clamped to 0 to 255 before packing.
                    G = G >> 2;
                    if( G < 0 ) G = 0;
                    if( G > 255) G = 255;
                    R = R >> 2;
                    if( R < 0 ) R = 0;
                    if( R > 255) R = 255;

                    // ARGB, alpha kept from the source pixel
                    mOutPixels[y*width+x] = (R << 8 | G) << 8 | B | (p5 & 0xFF000000);
                } else {
                    // This is the neighbour sum minus 8 times the centre, again using the 0x7F8
                    // mask to get green times 8.
                    int G = ((p1>>8)&0xFF)
                        + ((p2>>8)&0xFF)
                        + ((p3>>8)&0xFF)
                        + ((p4>>8)&0xFF)
                        - ((p5>>5)&0x7F8)	// this value means *8
                        + ((p6>>8)&0xFF)
                        + ((p7>>8)&0xFF)
                        + ((p8>>8)&0xFF)
                        + ((p9>>8)&0xFF);

                    int R = ((p1>>16)&0xFF)
                        + ((p2>>16)&0xFF)
                        + ((p3>>16)&0xFF)
                        + ((p4>>16)&0xFF)
                        - ((p5>>13)&0x7F8)
                        + ((p6>>16)&0xFF)
                        + ((p7>>16)&0xFF)
                        + ((p8>>16)&0xFF)
                        + ((p9>>16)&0xFF);

                    // (5c - (N - 8c)) / 5 equals c + (8c - N) / 5, the centre plus a fifth of its
                    // difference from the neighbours. With a centre of 100 and all neighbours 80,
                    // it gives (500 + 160) / 5 = 132; a flat area stays the same.
                    int B = ( 5*(p5&0xFF) - ( (p1&0xFF)
                        + (p2&0xFF)
                        + (p3&0xFF)
                        + (p4&0xFF)
                        - 8*(p5&0xFF)
                        + (p6&0xFF)
                        + (p7&0xFF)
                        + (p8&0xFF)
                        + (p9&0xFF) ) ) / 5;
                    if( B < 0 ) B = 0;
                    if( B > 255 ) B = 255;

                    // The same formula as blue, applied to green with the sum computed above.
                    G = ( 5*((p5>>8)&0xFF) - G ) / 5;
                    if( G < 0 ) G = 0;
                    if( G > 255 ) G = 255;

                    R = ( 5*((p5>>16)&0xFF) - R ) / 5;
                    if( R < 0 ) R = 0;
                    if( R > 255 ) R = 255;

                    // The alpha of the centre pixel is kept, and the clamped channels are
                    // reassembled as ARGB.
                    mOutPixels[y*width+x] = (p5 & 0xFF000000) | (B | (G | R << 8) << 8);
                }

            }
        }

        // Returns a new bitmap. The caller's bitmap is left unchanged, so both must be recycled
        // separately.
        Bitmap restoredBitmap = Bitmap.createBitmap(mOutPixels, width, height, Bitmap.Config.ARGB_8888);
        return restoredBitmap;
    }

    /**
     * At most one zero byte is added, and only when the size is not a multiple of 64. A 130-byte
     * buffer becomes 131, not 192. Each call can add another byte.
     */
    public ByteArrayOutputStream getDataOutputStream() {
        // & 63 is the remainder modulo 64 for non-negative sizes.
        if((mCommandData.size() & 63) != 0)
        {
            mCommandData.write(0x00);
        }
        return mCommandData;
    }
    /**
     * Rotates the bitmap.
     * @param rot 6 : 90 degrees clockwise, 3 : 180 degrees, 8 : 90 degrees counter-clockwise
     * @return rotated bitmap, or the source bitmap for other values
     */
    public Bitmap rotate(Bitmap bitmap, int rot){
        // One pass maps each source pixel to a destination index through a start index plus fixed
        // row and column steps.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;
        int sIndex;
        int srcSize = width * height;
        int[] srcArray = new int[srcSize];
        int rowStep;
        int colStep;

        // Rotation keeps the pixel count, so the destination array has the same size for every
        // angle.
        int[] newArray = new int[srcSize];

        // Only 6, 3 and 8 are handled. Any other value returns the original bitmap without
        // copying.
        switch(rot){
            // 90 degrees clockwise: source (r, c) goes to (height-1-r) + c*height, that is row c
            // and column height-1-r of a bitmap height wide. For a 3x2 source, pixel (0, 0) lands
            // at index 1, the top right.
            case 6:
                sIndex = height-1;
                newWidth = height;
                newHeight = width;
                colStep = height;
                rowStep = -1;
                break;
            // 180 degrees: the index counts down from the last pixel, so (r, c) goes to srcSize-1
            // - r*width - c.
            case 3:
                sIndex = srcSize-1;
                rowStep = -width;
                newWidth = width;
                newHeight = height;
                colStep = -1;
                break;
            // 90 degrees counter-clockwise: (r, c) goes to (width-1-c)*height + r, that is row
            // width-1-c and column r.
            case 8:
                sIndex = (width-1) * height;
                newWidth = height;
                newHeight = width;
                colStep = -height;
                rowStep = 1;
                break;
            default:
                return bitmap;
        }

        try
        {
            bitmap.getPixels(srcArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Source pixels are visited in row order. tempRot starts at the destination of column
            // 0 for each row and moves by colStep per column.
            for(int r = 0; r < height; r++)
            {
                int tempRot = r * rowStep + sIndex;
                for(int c = 0; c < width; c++)
                {
                    newArray[tempRot] = srcArray[(r * width) + c];
                    tempRot += colStep;
                }
            }
            return Bitmap.createBitmap(newArray, newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        catch ( Exception e) {
            // On failure the source bitmap is returned, so the caller cannot tell from the result
            // whether it was rotated.
            e.printStackTrace();
            return bitmap;
        }

    }

    /**
     * Contrast level from -255 to 255, where 0 skips AdjustContrast in every scaled image method.
     */
    private  int m_contrast = 0;
    public void SetContrast(int nContrast )
    {
        // Out-of-range values reset the contrast to 0, turning contrast adjustment off rather than
        // keeping the previous setting.
        if( nContrast >= -255 && nContrast <= 255 ) {
            m_contrast = nContrast;
        }else {
            m_contrast = 0;
        }
        Log.d("SetContrast", ":" + m_contrast );
    }
    /**
     * Adjusts the contrast of the specified <code>Bitmap</code> with
     * the specified amount.
     *
     * @param image The image to adjust the contrast for
     * @param value The value of the contrast
     *
     * @return The contrasted bitmap
     */
    public Bitmap AdjustContrast(Bitmap image, int value)
    {
        // A zero or out-of-range value returns the same bitmap object, not a copy. A caller that
        // recycles both the input and the result must allow for this.
        if(value == 0 || value < -255 || value > 255)
            return image;

        // A null image returns null, as do widths or heights above 10000.
        if (image == null)
            return null;
        if (image.getWidth() < 0 || image.getWidth() > 10000) return null;
        if (image.getHeight() < 0 || image.getHeight() > 10000) return null;

        Bitmap returnBitmap = null;
        int[] pixels = null;
        int factor = 0;
        int i = 0, j = 0;

        // Positive values use contrast_factor_table and negative ones the table built with the
        // opposite sign, indexed by the magnitude.
        if (value > 0)
            factor = contrast_factor_table[value];
        else
            factor = decontrast_factor_table[-value];

        pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());


        int k = 0;
        int r = 0, g = 0, b = 0;
        for (i = 0; i < image.getHeight(); i++)
        {
            for(j = 0; j < image.getWidth(); j++)
            {
                k = i * image.getWidth() + j;

                // Each channel is stretched around 128 by factor/1024. At contrast 128 the factor
                // is 3041, so red 200 gives (72 * 3041) >> 10 = 213, and red 100 gives -84 because
                // the arithmetic shift rounds down.
                r = (((pixels[k] >> 16) & 0xFF) - 128) * factor >> 10;
                g = (((pixels[k] >> 8) & 0xFF) - 128) * factor >> 10;
                b = ((pixels[k] & 0xFF) - 128) * factor >> 10;

                // Adding 128 back and clamping turns the examples into 341, clamped to 255, and
                // 44.
                r += 128;
                g += 128;
                b += 128;

                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;

                // Alpha is carried over unchanged. Only the color channels are adjusted.
                pixels[k] = (pixels[k] & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }

        // A new bitmap is always returned here, and the input image is left for the caller to
        // recycle.
        returnBitmap = Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Log.d("Sam4sBuilder","Contrasted(" + value + ")");
        return returnBitmap;
    }

    /**
     * In-place variant: the given array is modified directly and nothing is returned, with the
     * same factors and clamping as the bitmap version.
     */
    public void AdjustContrast(int[] pixels, int width, int height, int value)
    {
        // Zero, out-of-range values, a null array and dimensions above 10000 all return without
        // touching the pixels.
        if(value == 0 || value < -255 || value > 255)
            return;

        if (pixels == null)
            return;
        if (width < 0 || width > 10000) return ;
        if (height < 0 || height > 10000) return ;


        int factor = 0;
        int i = 0, j = 0;

        // Table selection matches the bitmap version: positive values use the contrast table, and
        // negative ones the decontrast table at the magnitude.
        if (value > 0)
            factor = contrast_factor_table[value];
        else
            factor = decontrast_factor_table[-value];

        int k = 0;
        int r = 0, g = 0, b = 0;
        for (i = 0; i < height; i++)
        {
            for(j = 0; j < width; j++)
            {
                k = i * width + j;

                // width and height must describe the array. Row i starts at i*width, and a
                // mismatch throws ArrayIndexOutOfBoundsException.
                r = (((pixels[k] >> 16) & 0xFF) - 128) * factor >> 10;
                g = (((pixels[k] >> 8) & 0xFF) - 128) * factor >> 10;
                b = ((pixels[k] & 0xFF) - 128) * factor >> 10;

                r += 128;
                g += 128;
                b += 128;

                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;

                // Each pixel is overwritten in place with the adjusted channels and its original
                // alpha.
                pixels[k] = (pixels[k] & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }

    }
    /**
     * Contrast factors in 1/1024 units for contrast 0..255: F = 259 (C + 255) / (255 (259 - C)).
     */
    private static int[] contrast_factor_table = createContrastFactorTable(1);

    /**
     * Factors for contrast 0..-255, indexed by the negated value.
     */
    private static int[] decontrast_factor_table = createContrastFactorTable(-1);

    /**
     * Builds 256 factors in 1/1024 units. sign 1 covers contrast 0 to 255 and sign -1 covers 0 to
     * -255 at index i.
     */
    private static int[] createContrastFactorTable(int sign) {
        int[] table = new int[256];
        for (int i = 0; i < table.length; i++) {
            int contrast = sign * i;
            // At contrast 0 the factor is exactly 1024. At 128 it is 3041, at 255 it is 132608, at
            // -128 it is 341, and at -255 it is 0, which turns every channel into 128.
            table[i] = Math.round(1024f * 259f * (contrast + 255) / (255f * (259 - contrast)));
        }
        return table;
    }

}
