/*
 * Builds printer command bytes and raster images and writes them to one printer link, which a
 * constructor picks once: a UsbController with a UsbDevice, or a BluetoothSocket. The output
 * methods share one dispatch. When the connection type is USB, they hand the bytes to
 * UsbController.sendByte if both the controller and the device are set. Otherwise they write to
 * the socket's output stream, in most methods only when the socket is non-null, printing a marker
 * on IOException and in most methods rethrowing it. Images go through grayscale conversion,
 * optional resizing or margin cropping, and dithering at threshold 128 before they are sent as
 * raster or TSPL label data. Status queries write a request, poll the link and keep the bytes
 * framed by 0x7E and 0x5E; several command templates are static mutable arrays, so writes into
 * them are seen by every instance.
 */
package BriraVel.mylibrary;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;


/**
 * Sends print commands to a printer connected over USB or Bluetooth.
 */

public class BriraVel_2 extends Activity {

    /**
     * Connection kinds stored in m_connectiontype. The senders test only for CONN_TYPE_USB, so any
     * other value, CONN_TYPE_BT included, takes the Bluetooth branch.
     */
    static final int CONN_TYPE_BT = 1;
    static final int CONN_TYPE_USB = 2;


    /**
     * Printable width in characters. getResizedBitmap multiplies it by 8 to get the dot width that
     * wide bitmaps are scaled to: 48 × 8 = 384.
     */
    int effectivePrintWidth = 48;
    /**
     * Assigned only by printImage(Bitmap, Context, byte) and read by deleteFile, which returns
     * false until that call has run.
     */
    Context m_Context;
    Socket socket;
    /**
     * Marks a column that held the <Rupee> tag. processString sets it per column to shorten
     * padding by one, and print clears it before sending.
     */
    boolean Rupee_UTF8_flag = false;

    // constant command
    public static final byte LINE_FEED = 0x0A;
    public static final byte CARRIAGE_RETURN = 0x0D;

    /**
     * Single-bit values 0x08, 0x10, 0x20 and 0x80 that do not overlap, so they can be ORed into
     * one mode byte; for example Bold | Double_width gives 0x28.
     */
    public static final byte Bold = 0x08;
    public static final byte Double_width = 0x20;
    public static final byte Double_Height = 0x10;
    public static final byte Double_Underline = (byte) 0x80;

    /**
     * Alignment values for POS_Set_Text_alingment, which places the chosen value at index 2 of its
     * command buffer.
     */
    public static final byte LEFT = 0;
    public static final byte CENTER = 1;
    public static final byte RIGHT = 2;

    public static final byte FONT_Normal = 0;
    public static final byte FONT_Tahoma = 1;
    public static final byte FONT_Calibri = 2;
    public static final byte FONT_Verdana = 3;
    public static final byte normal_size = 0;
    public static final byte IMAGE_LEFT_ALIGNMENT = 0x6c;
    public static final byte IMAGE_RIGHT_ALIGNMENT = 0x72;
    public static final byte IMAGE_CENTER_ALIGNMENT = 0x63;

    /**
     * Static and non-final, like the other static arrays below: the array belongs to the class, so
     * a change made through one instance is seen by all of them.
     */
    public static byte[] Change_Character_Font = new byte[]{};
    public static final byte Char_selection_byte_10 = 0x10;

    public static byte[] Character_Size = new byte[]{};

    public static final byte FONT_001 = 0x03;
    public static final byte FONT_002 = 0x14;
    public static final byte FONT_003 = 0x16;

    public byte[] ESC_font = new byte[]{0x1B};
    public byte[] ESC_alignmenText = new byte[]{0x61};
    public byte[] ESC_Bold_text = new byte[]{};
    public byte[] LF = new byte[]{0x0A};
    public byte[] CR = new byte[]{0x0D};
    public static byte[] Black_Reverse_Printing = new byte[]{};
    /**
     * ESC @, the ESC/POS initialize sequence that Initialize_Printer sends.
     */
    public static final byte[] Initialize_printer = {0x1B, 0x40};
    public static byte[] Horizontal_Tab = {9};
    public static byte[] Autocut_Cmd = {};
    public static byte[] Cash_Drawer = {};
    public static byte[] Line_Spacing = {0x1B, 0x33};

    /**
     * Barcode system bytes that createBarcodePacket writes as the third byte of a GS k packet,
     * right after 0x1D 0x6B.
     */
    public final byte BARCODE_TYPE_UPCA = 'A';
    public final byte BARCODE_TYPE_UPCE = 'B';
    public final byte BARCODE_TYPE_EAN13 = 'C';
    public final byte BARCODE_TYPE_EAN8 = 'D';
    public final byte BARCODE_TYPE_CODE39 = 'E';

    /**
     * Chooses which height array getBarcodeHeight returns.
     */
    public enum BARCODE_HEIGHT {HT_SMALL, HT_MEDIUM, HT_LARGE}

    /**
     * Chooses which HRI_CHAR array getCharPosition returns for printBarcode.
     */
    public enum CHAR_POSITION {POS_ABOVE, POS_BELOW, POS_BOTH, POS_NONE}

    /**
     * CODE128 has no case in createBarcodePacket, which returns null for it, so printBarcode sends
     * the height and position bytes but no barcode packet.
     */
    public enum BARCODE_TYPE {UPCA, UPCE, EAN13, EAN8, CODE39, CODE128}

    /**
     * printBarcode sends whatever these arrays hold ahead of the barcode packet. They are instance
     * fields, and getBarcodeHeight and getCharPosition return the arrays themselves, not copies.
     */
    public byte[] HEIGHT_SMALL = {};
    public byte[] HEIGHT_MEDIUM = {};
    public byte[] HEIGHT_LARGE = {};
    public byte[] HRI_CHAR_ABOVE = {};
    public byte[] HRI_CHAR_BELOW = {};
    public byte[] HRI_CHAR_BOTH = {};
    public byte[] HRI_CHAR_NONE = {};
    /**
     * ESC ! prefix that Esc_Exclamation sends as is.
     */
    public static final byte[] Exclamation_ESC = {0x1B, 0x21};
    /**
     * Templates that POS_S_TextOutThreeInch fills at index 2, and for ESC_dollors_nL_nH also at
     * index 3, before joining them ahead of the text. Because they are static, one call's values
     * stay in them for the next caller.
     */
    public static byte[] ESC_dollors_nL_nH = {};
    public static byte[] GS_exclamationmark_n = {};
    public static byte[] GS_E_n = {};
    public static byte[] ESC_line_n = {};
    public static byte[] FS_line_n = {};
    public static byte[] ESC_lbracket_n = {};
    public static byte[] GS_B_n = {};
    public static byte[] ESC_V_n = {};
    public static byte[] ESC_M_n = {};
    /**
     * Bytes that PaperCut sends in a single write.
     */
    public static byte[] FullCut = {};

    /**
     * Set once by a constructor; it decides which link every later send and status read uses.
     */
    int m_connectiontype;
    /**
     * Each constructor fills only its own side, so on a USB object bluetoothSocket stays null, and
     * on a Bluetooth object the USB pair stays null.
     */
    UsbController m_usbCtrl = null;
    UsbDevice m_usbdev = null;
    BluetoothSocket bluetoothSocket;

    /*** BriraVel API
     *   m_usbCtrl :UsbController for controlling of Printer
     *   m_usbdev : Usb device
     */

    public BriraVel_2(UsbController m_usbCtrl, UsbDevice m_usbdev) {
        // Selects the USB link. The controller and device are stored as given; each send checks
        // them for null, not this constructor.
        m_connectiontype = CONN_TYPE_USB;
        this.m_usbCtrl = m_usbCtrl;
        this.m_usbdev = m_usbdev;
    }

    /**
     * Builds the same USB setup as the two-argument constructor.
     */
    public BriraVel_2(UsbController m_usbCtrl, UsbDevice m_usbdev, connmon connmon) {
        m_connectiontype = CONN_TYPE_USB;
        this.m_usbCtrl = m_usbCtrl;
        this.m_usbdev = m_usbdev;
    }

    /**
     * Selects the Bluetooth link. Each send and status read fetches the socket's streams again on
     * every call.
     */
    public BriraVel_2(BluetoothSocket bluetoothSocket) {
        m_connectiontype = CONN_TYPE_BT;
        this.bluetoothSocket = bluetoothSocket;
    }


    /**
     * Joins the arrays in order into one new array: a first pass sums the lengths, and a second
     * copies byte by byte. For {0x1B,0x40} and {0x0A} the result is 1B 40 0A. An empty outer array
     * gives an empty result, and a null inner array throws NullPointerException when its length is
     * read.
     */
    public static byte[] byteArraysToBytes(byte[][] data) {
        int length = 0;
        for (int i = 0; i < data.length; i++) {
            length += data[i].length;
        }
        byte[] send = new byte[length];
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                send[k++] = data[i][j];
            }
        }
        return send;
    }

    /**
     * This function sends the ESC ! command.
     * function name is Esc_Exclamation.
     */

    public void Esc_Exclamation() throws IOException {
        // The USB branch sends the constant Exclamation_ESC itself, while Bluetooth writes this
        // copy; both carry the same two bytes.
        byte[] str = byteArraysToBytes(new byte[][]{Exclamation_ESC});
        if (m_connectiontype == CONN_TYPE_USB) {
            // When the controller or device is null, the USB path sends nothing and reports
            // nothing; the same check guards every USB send below.
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(Exclamation_ESC, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                {
                    try {
                        bluetoothSocket.getOutputStream().write(str, 0, str.length);
                    } catch (IOException e) {
                        // Prints a marker without a newline, then rethrows so the caller still
                        // sees the failure.
                        System.out.print("IOException ");
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * This function sets the character mode.
     * function name is POS_Set_Char_Mode.
     */

    public void POS_Set_Char_Mode(byte size) {
        byte fsPos[] = new byte[]{};
        // The size argument goes at index 2 of the buffer, and the Bluetooth write sends the
        // buffer's first three bytes.
        fsPos[2] = size;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsPos, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                {
                    try {
                        bluetoothSocket.getOutputStream().write(fsPos, 0, 3);
                    } catch (IOException e) {
                        // Here the IOException is printed and swallowed, since this method
                        // declares none, so the caller gets no failure signal.
                        System.out.print("IOException ");
                    }
                }
            }
        }
    }

    /**
     * This function sets the character font.
     * function name is POS_Set_Char_Font".
     * @param size The value of size for setting the text Font .
     */

    public void POS_Set_Char_Font(byte size) {
        byte Size[] = new byte[]{};
        // Same layout as POS_Set_Char_Mode: the argument sits at index 2, and Bluetooth writes
        // three bytes.
        Size[2] = size;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(Size, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(Size, 0, 3);
                } catch (IOException e) {
                    // The IOException is swallowed here as well; this method declares no checked
                    // exception.
                    System.out.print("IOException ");
                }
            }
        }
    }


    /**
     * This function control the Bold byte.
     * function name is POS_set_text_Emphasized.
     * @param Bold  Select/Cancel bold model
     */
    public void POS_set_text_Emphasized(byte Bold) throws IOException {
        byte fsPos[] = new byte[]{};
        // The Bold argument is the value placed at index 2; Bluetooth writes three bytes and
        // rethrows on failure.
        fsPos[2] = Bold;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsPos, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(fsPos, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function controlling the Line spacing commands .
     * function name is POS_LineSpacing.
     * @param spacing The value of spacing for setting the text space between one line to another line .
     */

    public void POS_LineSpacing(byte spacing) throws IOException {
        byte pCmd[] = new byte[]{};
        // The product is computed as an int and then narrowed to a byte, so it wraps: spacing 5
        // gives 50, while spacing 13 gives 130, which becomes -126.
        pCmd[2] = (byte) (spacing * 10);
        if (pCmd[2] <= 255) {
            // Sends the same command spacing times; a spacing of zero or less sends nothing. An
            // IOException stops the loop, and the remaining repeats are not sent.
            for (int i = 0; i < spacing; i++) {
                if (m_connectiontype == CONN_TYPE_USB) {
                    if (m_usbCtrl != null && m_usbdev != null)
                        m_usbCtrl.sendByte(pCmd, m_usbdev);
                } else {
                    if (bluetoothSocket != null) {
                        {
                            try {
                                bluetoothSocket.getOutputStream().write(pCmd, 0, 3);
                            } catch (IOException e) {
                                System.out.print("IOException ");
                                throw e;
                            }
                        }
                    }
                }
            }
        } else {
            byte fsBrightnessSteps[] = new byte[]{};
            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(fsBrightnessSteps, m_usbdev);
            } else {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.getOutputStream().write(fsBrightnessSteps, 0, 3);
                    } catch (IOException e) {
                        System.out.print("IOException ");
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * This function control the Right character Spacing.
     * function name is POS_Right_CharSpacing.
     * @param CharacterSpacing  Value of setting for character spacing.
     */

    public void POS_Right_CharSpacing(byte CharacterSpacing) throws IOException {
        byte NUL_Byte[] = new byte[]{};
        // The spacing argument is stored at index 2, and the Bluetooth write sends three bytes.
        NUL_Byte[2] = CharacterSpacing;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(NUL_Byte, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(NUL_Byte, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function sends the feed paper command.
     * function name is POS_FeedPaper".
     */

    public void POS_FeedPaper(byte cutterModel) throws IOException {
        byte fsConfidiguration[] = new byte[]{};
        // cutterModel is placed at index 2 and sent as a three-byte write on Bluetooth.
        fsConfidiguration[2] = cutterModel;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsConfidiguration, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(fsConfidiguration, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function control the alignment of the text.
     * function name is POS_Set_Text_alingment".
     * @param alignment The value of alignment for setting the texts
     */

    public void POS_Set_Text_alingment(byte alignment) {
        byte Align[] = new byte[]{};
        Align[2] = alignment;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(Align, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(Align, 0, 3);
                } catch (IOException e) {
                    // The IOException is printed and swallowed; this method declares none.
                    System.out.print("IOException ");
                }
            }
        }
    }

    /**
     * This function selecting the text format "UnderLine" .
     * function name is POS_set_text_Underline".
     * @param mode The value of mode for underline selction
     */

    public void POS_set_text_Underline(byte mode) throws IOException {
        byte fsPos[] = new byte[]{};
        // The underline mode byte goes to index 2; the Bluetooth path writes three bytes and
        // rethrows IOException.
        fsPos[2] = mode;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsPos, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(fsPos, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function set the character spacing.
     * function name is POS_text_Character_Spacing.
     * @param PrintPositionCommand This character gives the print position
     */

    public void POS_text_Character_Spacing(byte PrintPositionCommand) throws IOException {
        byte fsBrightnessSteps[] = new byte[]{};
        // The argument goes to index 2 and is sent with the same three-byte write as the other
        // single-argument commands.
        fsBrightnessSteps[2] = PrintPositionCommand;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsBrightnessSteps, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(fsBrightnessSteps, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for selecting the black and white inverse printing.
     * function name is POS_text_Reverse_Printing.
     * @param modeValue  The value for printing type mode .
     */

    public void POS_text_Reverse_Printing(byte modeValue) throws IOException {
        byte fsBrightnessSteps[] = new byte[]{};
        // Same single-byte layout: modeValue sits at index 2, and three bytes go out on Bluetooth.
        fsBrightnessSteps[2] = modeValue;
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(fsBrightnessSteps, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(fsBrightnessSteps, 0, 3);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for Initialize the printer.
     * function name is Initialize_Printer".
     */
    public void Initialize_Printer() throws IOException {
        // Wraps the two-byte sequence in a new array, so the static constant itself is not passed
        // to either transport.
        byte[] str = byteArraysToBytes(new byte[][]{Initialize_printer});

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(str, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(str, 0, str.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function sends a carriage return and a line feed.
     * function name is FeedLine".
     */

    public void FeedLine() throws IOException {
        // CR comes before LF, and both go out in one two-byte write: 0D 0A.
        byte[] linefeed = byteArraysToBytes(new byte[][]{
                CR, LF,
        });
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(linefeed, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(linefeed, 0, linefeed.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for auto cut the paper .
     * function name is AutoCut".
     */

    public void AutoCut() throws IOException {
        // Sends whatever Autocut_Cmd holds at call time. Because the array is static, a change to
        // it affects this command for all instances.
        byte[] gsCmd = byteArraysToBytes(new byte[][]{Autocut_Cmd});
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(gsCmd, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(gsCmd, 0, gsCmd.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for convert the text into invert text image.
     * function name is POS_text_Invert_text".
     * @param textToPrint The string text to print .
     */

    public void POS_text_Invert_text(String textToPrint) throws IOException {
        // Renders the text as a black monospace bitmap at size 30, turns it 180 degrees, scales it
        // to the printable width and dithers it with Jarvis-Judice-Ninke at threshold 128.
        Converter converter = new Converter();
        Bitmap bitmap = converter.textAsBitmap(textToPrint, 30, 5, Color.BLACK, Typeface.MONOSPACE);
        Matrix matrix = new Matrix();
        // A 180-degree turn mirrors the image both horizontally and vertically, so the text comes
        // out upside down compared with printTextAsImage.
        matrix.postRotate(180);
        // createBitmap with a matrix makes a new bitmap; filtering is on, which smooths the
        // rotated pixels before dithering.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // getResizedBitmap recycles rotateBitmap when it scales it, so rotateBitmap must not be
        // used after this line.
        PrintRasterImage convert_data = new PrintRasterImage(getResizedBitmap(rotateBitmap));
        convert_data.PrepareImage(PrintLabelImage.Dither.Dither_Jarvis_Judice_Ninke, 128);
        final byte[] szBuffer = convert_data.getPrintImageData();

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(szBuffer, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(szBuffer, 0, szBuffer.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function prints a bitmap as a label.
     * function name is printLabel.
     * @param m_wait The m_wait value passed to the label image.
     * @param m_delay The m_delay value passed to the label image.
     */
    public void printLabel(Bitmap bm, int labelWidthPixels, int labelHeightPixels, int initialX, int initialY, String labelName, int printDimensions, int m_wait, int m_delay)
            throws InterruptedException, IOException {
        // Draws the source onto a same-size ARGB canvas through a zero-saturation color matrix,
        // which gives a grayscale copy for the label converter.
        Bitmap monochrome_bm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        /* Generate BITMAP command for the label printer */
        Canvas canvas = new Canvas(monochrome_bm);
        // The white fill comes first, so transparent areas of the source end up white in the copy
        // instead of transparent.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bm, 0, 0, paint);
        // The label image gets the label size, name, m_wait and m_delay; it is then dithered with
        // Floyd-Steinberg at threshold 128.
        PrintLabelImage convert_data = new PrintLabelImage(monochrome_bm, labelWidthPixels, labelHeightPixels, labelName, m_wait, m_delay);
        convert_data.prepareImage(PrintLabelImage.Dither.FLOYD_STEINBERG, 128);
        // The text part joins the label header with the BITMAP command header at initialX,
        // initialY. The raw bitmap bytes follow it, and the PRINT command comes last; both links
        // send the three parts in this order.
        String generate_bitmap = convert_data.getHeader(labelWidthPixels, labelHeightPixels) + convert_data.generateTSPL_BITMAP_cmd_header(initialX, initialY);
        byte[] m_bitmap = convert_data.Get_BITMAP_cmd_data();
        // Generate_TSPL_PRINT_cmd gets 1 and printDimensions, and a CR LF separates it from the
        // bitmap data.
        String print = "\r\n" + convert_data.Generate_TSPL_PRINT_cmd(1, printDimensions);

        if (m_connectiontype == CONN_TYPE_USB) {

            if (m_usbCtrl != null && m_usbdev != null) {
                // getBytes uses the platform default charset for both command strings.
                m_usbCtrl.sendByte(generate_bitmap.getBytes(), m_usbdev);
                m_usbCtrl.sendByte(m_bitmap, m_usbdev);
                m_usbCtrl.sendByte(print.getBytes(), m_usbdev);
            }
        } else {


            // Each write fetches the output stream again; the three writes keep the same order as
            // the USB path.
            bluetoothSocket.getOutputStream().write(generate_bitmap.getBytes(), 0, generate_bitmap.getBytes().length);
            bluetoothSocket.getOutputStream().write(m_bitmap, 0, m_bitmap.length);
            bluetoothSocket.getOutputStream().write(print.getBytes(), 0, print.getBytes().length);
        }
    }

    /**
     * This function will be use for set the data byte to send on printer .
     * function name is sendByteArrayBT.
     * @param data The data byte to send on printer
     */

    public void sendByteArrayBT(byte data[]) throws IOException {
        // Sends the array unchanged. Despite the name, it follows the connection type, so on USB
        // the bytes go to sendByte.
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(data, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(data, 0, data.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for Setting Line Feed .
     * function name is setLineFeed.
     * @param lines numbers of lines to Feed .
     */


    public void setLineFeed(int lines) throws IOException {
        // Writes one LF byte per pass, lines times. Zero or a negative count sends nothing, and an
        // IOException stops the loop with the remaining lines unsent.
        byte fsBrightnessSteps[] = new byte[]{LINE_FEED};

        for (int i = 0; i < lines; i++) {
            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(fsBrightnessSteps, m_usbdev);
            } else {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.getOutputStream().write(fsBrightnessSteps, 0, fsBrightnessSteps.length);
                    } catch (IOException e) {
                        System.out.print("IOException ");
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * This function will be use for Setting new line .
     * function name is printnewline.
     * @param lines numbers of lines to new Line .
     */
    public void printnewline(int lines) throws IOException {
        // Only the Bluetooth socket is used, so on a USB object, where the socket is null, nothing
        // is sent. Each pass writes a single CR byte; for example, lines = 3 writes 0D three
        // times.
        byte fsBrightnessSteps[] = {CARRIAGE_RETURN};
        for (int i = 0; i < lines; i++) {
            if (bluetoothSocket != null) {
                bluetoothSocket.getOutputStream().write(fsBrightnessSteps[0]);
            }
        }
    }

    /**
     * This function will be use for Setting CarriageReturn .
     * function name is setCarriageReturn.
     */
    public void setCarriageReturn() throws IOException {
        // Sends one 0x0A byte; FeedLine is the method that sends 0D and 0A together.
        byte[] mLF = {LINE_FEED};

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(mLF, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(mLF, 0, mLF.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for print Formatter text.
     * function name is print.
     * @param Operator_input string type value .*/

    public void print(String Operator_input) throws IOException {

        // The USB path sends the text as is, tags included, while the Bluetooth path first removes
        // every <Rupee> tag; both encode with the platform default charset.
        StringBuilder s = new StringBuilder();
        // Cleared so that a value left by processString does not carry into this call; print
        // itself does not set the flag.
        Rupee_UTF8_flag = false;

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(Operator_input.getBytes(), m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    if (Operator_input.contains("<Rupee>")) {
                        Operator_input = Operator_input.replace("<Rupee>", "");
                    }
                    // s starts empty, so after the append it holds just Operator_input, and the
                    // length passed matches the bytes written.
                    bluetoothSocket.getOutputStream().write(s.append(Operator_input).toString().getBytes(), 0, s.toString().getBytes().length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function will be use for print Image .
     * function name is printImage.
     * @param bm Image Bitmap to print .
     * @param printDimensions Image printDimensions .
     */

    public void printImage(Bitmap bm, int printDimensions) throws InterruptedException {
        // Builds a grayscale copy as printLabel does, but without the white fill, so transparent
        // source pixels stay transparent in the copy.
        Bitmap monochrome_bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(monochrome_bmp);
        Paint paint = new Paint();
        ColorMatrix ma = new ColorMatrix();
        ma.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(ma);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bm, 0, 0, paint);
        // PrintRasterImage receives printDimensions, and this path does not call getResizedBitmap,
        // so bm is neither scaled nor recycled here.
        PrintRasterImage convert_data = new PrintRasterImage(monochrome_bmp, printDimensions);
        convert_data.PrepareImage(PrintLabelImage.Dither.FLOYD_STEINBERG, 128);
        final byte[] imgData = convert_data.getPrintImageData();

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null){
                // On USB the calling thread sleeps a fixed 10 seconds before sending, which blocks
                // that thread for the whole wait; an interrupt ends the wait with
                // InterruptedException.
                TimeUnit.SECONDS.sleep(10);
                m_usbCtrl.sendByte(imgData, m_usbdev);
            }
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(imgData, 0, imgData.length);
                } catch (IOException e) {
                    // On Bluetooth the IOException is printed and swallowed, since the method
                    // declares only InterruptedException.
                    System.out.print("IOException ");
                }
            }
        }
    }

    /**
     * Only forwards to Activity and adds no behavior.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


    /**
     * This function will be use for print Barcode .
     * function name is printBarcode.
     * @param barcodeText text to convert in barcode .
     * @param type type of barcode to print .
     * @param height Height of barcode to print.
     * @param position Text position of barcode to print .
     */

    public void printBarcode(String barcodeText, BARCODE_TYPE type, BARCODE_HEIGHT height, CHAR_POSITION position) throws IOException {

        // Makes three separate sends in order: height bytes, text-position bytes, then the GS k
        // packet. A null lookup result skips that step. On Bluetooth a null socket makes the
        // method return before anything is sent.
        byte[] barcodeHeightValue = getBarcodeHeight(height);
        if (barcodeHeightValue != null) {
            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(barcodeHeightValue, m_usbdev);
            } else {
                if (bluetoothSocket == null) {
                    return;
                }
                try {
                    bluetoothSocket.getOutputStream().write(barcodeHeightValue, 0, barcodeHeightValue.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }

        byte[] barcode_print_position = getCharPosition(position);
        if (barcode_print_position != null) {
            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(barcode_print_position, m_usbdev);
            } else {
                if (bluetoothSocket == null) {
                    return;
                }
                try {
                    bluetoothSocket.getOutputStream().write(barcode_print_position, 0, barcode_print_position.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }

        // barcodeText is encoded with the platform default charset before the packet is built
        // around it.
        byte[] barCodePrintCommand = createBarcodePacket(barcodeText.getBytes(), type, height, position);
        if (barCodePrintCommand != null) {
            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(barCodePrintCommand, m_usbdev);
            } else {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.getOutputStream().write(barCodePrintCommand, 0, barCodePrintCommand.length);
                    } catch (IOException e) {
                        System.out.print("IOException ");
                        throw e;
                    }
                }
            }

        }

    }

    /**
     * Builds 0x1D 0x6B, the type byte, a length byte and then the data. For CODE39 the data is
     * wrapped in '*' start and stop bytes that count in the length, so "123" becomes 1D 6B 'E' 05
     * 2A 31 32 33 2A, nine bytes in all. CODE128 falls through to the else branch and returns
     * null.
     */
    public byte[] createBarcodePacket(byte[] barcode_data, BARCODE_TYPE type, BARCODE_HEIGHT height, CHAR_POSITION position) {
        byte com[];
        if (type == BARCODE_TYPE.CODE39) {
            com = new byte[barcode_data.length + 6];
            com[0] = 0x1D;
            com[1] = 0x6B;
            com[2] = BARCODE_TYPE_CODE39;
            // The cast keeps only the low byte, so CODE39 data longer than 253 bytes wraps the
            // length: 254 bytes plus 2 gives 256, which is sent as 0.
            com[3] = (byte) (barcode_data.length + 2);
            com[4] = 0x2A;  // '*'
            for (int i = 0; i < barcode_data.length; i++) {
                com[i + 5] = barcode_data[i];
            }
            com[5 + barcode_data.length] = 0x2A;   // '*'
        } else if (type == BARCODE_TYPE.UPCA) {
            com = new byte[barcode_data.length + 4];
            com[0] = 0x1D;
            com[1] = 0x6B;
            com[2] = BARCODE_TYPE_UPCA;
            // For the four non-CODE39 types the length byte is the data length alone, with nothing
            // added; for example, a 12-digit UPC-A string gives a 16-byte packet.
            com[3] = (byte) barcode_data.length;
            for (int i = 0; i < barcode_data.length; i++) {
                com[i + 4] = barcode_data[i];
            }
        } else if (type == BARCODE_TYPE.UPCE) {
            com = new byte[barcode_data.length + 4];
            com[0] = 0x1D;
            com[1] = 0x6B;
            com[2] = BARCODE_TYPE_UPCE;
            com[3] = (byte) barcode_data.length;
            for (int i = 0; i < barcode_data.length; i++) {
                com[i + 4] = barcode_data[i];
            }
        } else if (type == BARCODE_TYPE.EAN13) {
            com = new byte[barcode_data.length + 4];
            com[0] = 0x1D;
            com[1] = 0x6B;
            com[2] = BARCODE_TYPE_EAN13;
            com[3] = (byte) barcode_data.length;
            for (int i = 0; i < barcode_data.length; i++) {
                com[i + 4] = barcode_data[i];
            }
        } else if (type == BARCODE_TYPE.EAN8) {
            com = new byte[barcode_data.length + 4];
            com[0] = 0x1D;
            com[1] = 0x6B;
            com[2] = BARCODE_TYPE_EAN8;
            com[3] = (byte) barcode_data.length;
            for (int i = 0; i < barcode_data.length; i++) {
                com[i + 4] = barcode_data[i];
            }
        } else {
            return null;
        }
        return com;
    }

    /**
     * Maps the enum to one of the height arrays and returns that field itself. A null argument
     * returns null, which printBarcode takes as nothing to send for height.
     */
    public byte[] getBarcodeHeight(BARCODE_HEIGHT height) {
        byte[] heightvalue = null;
        if (height == BARCODE_HEIGHT.HT_SMALL) {
            heightvalue = HEIGHT_SMALL;
        } else if (height == BARCODE_HEIGHT.HT_MEDIUM) {
            heightvalue = HEIGHT_MEDIUM;
        } else if (height == BARCODE_HEIGHT.HT_LARGE) {
            heightvalue = HEIGHT_LARGE;
        }
        return heightvalue;
    }

    /**
     * Same mapping for the text position; a null position returns null, and printBarcode skips
     * that send.
     */
    public byte[] getCharPosition(CHAR_POSITION position) {
        byte[] BarcodeCharPos = null;
        if (position == CHAR_POSITION.POS_ABOVE) {
            BarcodeCharPos = HRI_CHAR_ABOVE;
        } else if (position == CHAR_POSITION.POS_BELOW) {
            BarcodeCharPos = HRI_CHAR_BELOW;
        } else if (position == CHAR_POSITION.POS_BOTH) {
            BarcodeCharPos = HRI_CHAR_BOTH;
        } else if (position == CHAR_POSITION.POS_NONE) {
            BarcodeCharPos = HRI_CHAR_NONE;
        }
        return BarcodeCharPos;
    }

    /**
     * This function scales the bitmap to the printable width.
     * function name is getResizedBitmap.
     * @param bm Image Bitmap to print .
     * @return the bm bitmap
     */


    public Bitmap getResizedBitmap(Bitmap bm) {


        // 48 × 8 gives 384 dots. The Integer is unboxed in the comparisons below, so != compares
        // values.
        Integer PrintableWidthDots = Math.round(effectivePrintWidth * 8);

        int width = bm.getWidth();
        int height = bm.getHeight();

        if (width != PrintableWidthDots) {
            // Bitmaps narrower than 384 but wider than 16 are cut down to a multiple of 8, with
            // height scaled to keep the aspect. For example, 203×100 becomes 200×98, since
            // 200·100/203 rounds down to 98.
            if ((width < PrintableWidthDots) && (width > 16)) {
                // already a multiple of 8 dots: keep as is
                if (width % 8 == 0) {
                    // A width already divisible by 8, such as 200, is returned untouched and not
                    // recycled.
                    return bm;
                }
                width = width - (width % 8);
                height = (width * height) / bm.getWidth();
            } else if (width > 16) {
                height = (PrintableWidthDots * height) / width;
                width = PrintableWidthDots;
            } else {
                return bm;
            }
            float scaleWidth = ((float) width) / bm.getWidth();
            float scaleHeight = ((float) height) / bm.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap =
                    Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
            // The input is recycled once the scaled copy exists, so callers must drop their
            // reference to bm whenever a new bitmap comes back.
            bm.recycle();
            return resizedBitmap;
        } else {
            return bm;
        }
    }

    /**
     * This function deletes the monochrome image file.
     * function name is deleteFile.
     * @return whether the file was deleted
     */


    public boolean deleteFile() {
        // Deletes my_monochrome_image.bmp from the app's private files through the stored context.
        // It returns false when there is no context or when the file was not deleted.
        return m_Context != null && m_Context.deleteFile("my_monochrome_image" + ".bmp");
    }

    /**
     * This function prints the text rendered as an image.
     * function name is printTextAsImage.
     * @param textToPrint the string text print
     */


    public void printTextAsImage(String textToPrint) throws IOException {
        // Renders at size 30, scales to the printable width, dithers with Floyd-Steinberg at 128,
        // then sends the raster bytes in one write.
        Converter converter = new Converter();
        Bitmap bitmap = converter.textAsBitmap(textToPrint, 30, 5, Color.BLACK, Typeface.MONOSPACE);
        PrintRasterImage convert_data = new PrintRasterImage(getResizedBitmap(bitmap));
        convert_data.PrepareImage(PrintLabelImage.Dither.FLOYD_STEINBERG, 128);
        final byte[] szBuffer = convert_data.getPrintImageData();

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(szBuffer, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(szBuffer, 0, szBuffer.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function prints the text rendered as an image with its white margins removed.
     * function name is printTextAsImage.
     * @param textToPrint the string text to convert
     * @param textSize    the size of text to print
     * @param threshold   value passed to the text renderer
     */

    public void printTextAsImage(String textToPrint, float textSize, int threshold, int id) throws IOException {
        Converter converter = new Converter();
        // Text size, threshold and id come from the caller. The converter's fourth argument is 0
        // here, where the one-argument overload passes 5.
        Bitmap bitmap = converter.textAsBitmap(textToPrint, textSize, 0, Color.BLACK, Typeface.MONOSPACE, threshold, id);
        // Crops exact-white margins on all four sides. No resize follows, so the image is sent at
        // its cropped size even when it is wider than the printable width.
        bitmap = removeMargins2(bitmap, Color.WHITE);
        PrintRasterImage convert_data = new PrintRasterImage(bitmap);
        convert_data.PrepareImage(PrintLabelImage.Dither.FLOYD_STEINBERG, 128);
        final byte[] szBuffer = convert_data.getPrintImageData();

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(szBuffer, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(szBuffer, 0, szBuffer.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function does nothing.
     * function name is println.
     */

    public void println(String data) {
    }

    /**
     * This function prints a picture.
     * function name is printImage.
     * @param bmp Image Bitmap to print .
     * @param context current context of app
     * @param mode not used
     */

    public void printImage(Bitmap bmp, Context context, byte mode) throws IOException {
        // Stores the context for deleteFile, then scales bmp to the printable width.
        m_Context = context;
        // getResizedBitmap recycles bmp when it scales it, so the caller must not draw with or
        // reuse bmp after this call.
        PrintRasterImage convert_data = new PrintRasterImage(getResizedBitmap(bmp));
        convert_data.PrepareImage(PrintLabelImage.Dither.FLOYD_STEINBERG, 128);
        final byte[] szBuffer = convert_data.getPrintImageData();

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(szBuffer, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(szBuffer, 0, szBuffer.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    public void EscAbsolutePOS(byte nL, byte nH) throws IOException {
        byte[] ESC_Absolute = new byte[]{};
        // nL and nH are the low and high bytes of the position, whose value is nL + nH × 256; for
        // 300 dots, pass nL 44 and nH 1. Bluetooth writes four bytes.
        ESC_Absolute[2] = nL;
        ESC_Absolute[3] = nH;

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(ESC_Absolute, m_usbdev);
        } else {
            try {
                bluetoothSocket.getOutputStream().write(ESC_Absolute, 0, 4);
            } catch (IOException e) {
                System.out.print("IOException ");
                throw e;
            }
        }
    }

    /**
     * This function sends the cash drawer command.
     * function name is CashDrawer.
     * @param t1 first timing byte
     * @param t2 second timing byte
     */

    public void CashDrawer(byte t1, byte t2) throws IOException {
        byte[] CashOpen = new byte[]{};
        // t1 and t2 go to indices 3 and 4, and the Bluetooth path writes the first five bytes.
        CashOpen[3] = t1;
        CashOpen[4] = t2;

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(CashOpen, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(CashOpen, 0, 5);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }

    /**
     * This function sends raw bytes to the printer.
     * function name is printBytes.
     * @param text_data text of data
     */

    public void printBytes(byte[] text_data) throws IOException {

        // Sends the bytes unchanged. On Bluetooth a null array is skipped without error, while the
        // USB branch passes it to sendByte as given.
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(text_data, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    if (text_data != null) {
                        bluetoothSocket.getOutputStream().write(text_data, 0, text_data.length);
                    }

                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }


    /**
     * This function prints text with position, size, font and style settings.
     * function name is POS_S_TextOutThreeInch.
     * @param pszString String text
     * @param nOrgx horizontal position
     * @param nWidthTimes integer times value for width
     * @param nHeightTimes integer times value for Height
     * @param nFontType integer value for font type
     * @param nFontStyle integer value for font style
     * @param codepage codepage
     */


    public void POS_S_TextOutThreeInch(String pszString, String codepage, int nOrgx, int nWidthTimes, int nHeightTimes, int nFontType, int nFontStyle) throws IOException {
        int nParaCunt = 0;
        final byte widthTimes[] = new byte[]{};
        final byte heightTimes[] = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

        boolean bcontinue = true;
        // The non-short-circuit | evaluates every check, and the ternary binds more loosely than
        // |, so any value out of range gives 1 and the method ends with nothing sent. The accepted
        // ranges are nOrgx 0..65535, width and height times 0..7, font type 0..4 and non-empty
        // text; a null pszString throws NullPointerException.
        nParaCunt = (nOrgx > 0xffff | nOrgx < 0 |
                nWidthTimes > 7 | nWidthTimes < 0 |
                nHeightTimes > 7 | nHeightTimes < 0 |
                nFontType < 0 | nFontType > 4 |
                pszString.length() == 0 ? 1 : 0);

        bcontinue = (nParaCunt != 0) ? false : true;

        if (bcontinue == true) {
            // Splits the horizontal position into low and high bytes; for example, nOrgx 300 gives
            // 44 and 1.
            ESC_dollors_nL_nH[2] = (byte) (nOrgx % 256);
            ESC_dollors_nL_nH[3] = (byte) (nOrgx / 256);
            // heightTimes[k] equals k, so the height part added into the size byte is nHeightTimes
            // itself.
            GS_exclamationmark_n[2] = (byte) (widthTimes[nWidthTimes] + heightTimes[nHeightTimes]);

            // fontCmd refers to the static ESC_M_n, so setting index 2 changes the shared
            // template. Font types 2 to 4 pass validation but send no font command.
            byte[] fontCmd = ESC_M_n;
            if (nFontType != 1 && nFontType != 0)
                fontCmd = new byte[0];
            else
                fontCmd[2] = (byte) nFontType;

            // nFontStyle is a bit field: bit 3 fills GS_E_n, bits 7 and 8 fill both underline
            // templates, bit 9 fills ESC_lbracket_n, bit 10 fills GS_B_n and bit 12 fills ESC_V_n.
            // For 0x88 (136), bit 3 gives 1, and (136 >> 7) & 3 also gives 1.
            GS_E_n[2] = (byte) ((nFontStyle >> 3) & 0x01);//1---3bit
            ESC_line_n[2] = (byte) ((nFontStyle >> 7) & 0x03);//2----7 8bit
            FS_line_n[2] = (byte) ((nFontStyle >> 7) & 0x03);//2----7 8bit
            ESC_lbracket_n[2] = (byte) ((nFontStyle >> 9) & 0x01);//1---9bit
            GS_B_n[2] = (byte) ((nFontStyle >> 10) & 0x01);//1----10
            ESC_V_n[2] = (byte) ((nFontStyle >> 12) & 0x01);//1----12

            byte[] Str_Cmd = null;
            try {

                // An unknown codepage name ends the method with nothing sent, but the static
                // templates already written above keep their new values.
                Str_Cmd = pszString.getBytes(codepage);
            } catch (UnsupportedEncodingException e) {
                return;
            }

            // Joins position, size, font, bold, both underline bytes and the remaining style
            // bytes, with the encoded text last, into one buffer sent in a single write.
            final byte[] sendDatabuffaer = byteArraysToBytes(new byte[][]{
                    ESC_dollors_nL_nH,
                    GS_exclamationmark_n,
                    fontCmd,
                    GS_E_n,
                    ESC_line_n,
                    FS_line_n,
                    ESC_lbracket_n,
                    GS_B_n,
                    ESC_V_n,
                    Str_Cmd,
            });

            if (m_connectiontype == CONN_TYPE_USB) {
                if (m_usbCtrl != null && m_usbdev != null)
                    m_usbCtrl.sendByte(sendDatabuffaer, m_usbdev);
            } else {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.getOutputStream().write(sendDatabuffaer, 0, sendDatabuffaer.length);
                    } catch (IOException e) {
                        System.out.print("IOException ");
                        throw e;
                    }
                }
            }
        }
    }


    /**
     * This function sends the RFID read command.
     * function name is readRFID.
     */

    public void readRFID() throws IOException {
        char[] start_rfid = new char[]{};
        // Goes through print, so these bytes get the same per-link handling as any text, including
        // <Rupee> removal on Bluetooth.
        print(new String(start_rfid));
    }

    public void exitRFID() throws IOException {
        char[] exit_rfid = new char[]{};
        // Uses the same path through print as readRFID.
        print(new String(exit_rfid));
    }

    /**
     * This function sends the full cut command.
     * function name is PaperCut.
     */


    public void PaperCut() throws IOException {
        // Sends the current contents of the static FullCut array in one write.
        byte[] sendDatabuffaer = byteArraysToBytes(new byte[][]{
                FullCut,
        });
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(sendDatabuffaer, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write(sendDatabuffaer, 0, sendDatabuffaer.length);
                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
    }


    /**
     * This function queries the paper status.
     * function name is get_paper_status.
     */

    public String get_paper_status() throws InterruptedException, IOException {
        String PaperStatus = "";
        byte data_paper[] = new byte[]{};
        byte receive[];
        StringBuilder paperStatus = new StringBuilder();

        // The request goes out on USB only when both the controller and the device are set.
        // Otherwise the Bluetooth branch runs, so a USB object without a device reaches a null
        // socket and sends nothing.
        if (m_connectiontype == CONN_TYPE_USB && m_usbCtrl != null && m_usbdev != null) {
            m_usbCtrl.sendByte(data_paper, m_usbdev);
        } else {
            if (bluetoothSocket != null) {
                OutputStream out = bluetoothSocket.getOutputStream();
                // flush pushes the request out before polling begins.
                out.write(data_paper);
                out.flush();
            }
        }


        // Up to 20 polls 100 ms apart, about two seconds in all, ending early once a '^' byte
        // arrives.
        int maxAttempts = 20;

        do {
            receive = new byte[0];

            if (m_connectiontype == CONN_TYPE_USB && m_usbCtrl != null && m_usbdev != null) {
                receive = m_usbCtrl.receiveResponse(m_usbdev, 64);
            } else {
                if (bluetoothSocket != null) {
                    InputStream in = bluetoothSocket.getInputStream();
                    // available() keeps the read from blocking: only bytes already buffered are
                    // taken, and an empty poll just waits for the next attempt.
                    int bytesAvailable = in.available();

                    if (bytesAvailable > 0) {
                        receive = new byte[bytesAvailable];
                        in.read(receive);
                    }
                }
            }

            if (receive.length > 0) {
                for (byte data : receive) {
                    // Each byte is cast straight to char, so bytes of 0x80 and above sign-extend
                    // to chars from U+FF80 upward.
                    paperStatus.append((char) data);
                    if (data == 0x5E) { // '^' character ends the response
                        break;
                    }
                }
                // Seeing '^' anywhere in the collected text ends the polling, and the inner break
                // drops any bytes after it from the same read.
                if (paperStatus.toString().contains("^")) {
                    break; // End of response detected, break out of the loop
                }
            }

            Thread.sleep(100); // Wait for the next attempt
            maxAttempts--;
        } while (maxAttempts > 0);

        PaperStatus = paperStatus.toString().trim();
        if (PaperStatus.contains("")) {
            PaperStatus = PaperStatus.substring(PaperStatus.indexOf("") + 3);
        }
        // Drops a trailing '^'. If none arrived within the polling time, the text is returned as
        // collected.
        if (PaperStatus.endsWith("^")) {
            PaperStatus = PaperStatus.substring(0, PaperStatus.length() - 1);
        }
        // An empty result is replaced with NO_RESPONSE, so this method never returns an empty
        // string.
        if (PaperStatus.isEmpty()) {
            PaperStatus = "NO_RESPONSE";
        }
        return PaperStatus;
    }

    /*
     * the battery status*/
    public String Battery_Status() throws InterruptedException, IOException {
        String PaperStatus = "";
        int j=0;
        int timeout = 20;
        byte[] data = new byte[100];

        // Before sending the request, bytes already waiting on the Bluetooth stream are read off,
        // 100 ms apart, until none remain. data keeps the last chunk read.
        if (m_connectiontype == CONN_TYPE_BT) {
            try {
                int bytesAvailable = bluetoothSocket.getInputStream().available();
                while (bytesAvailable > 0) {
                    data = new byte[bytesAvailable];
                    bluetoothSocket.getInputStream().read(data);
                    Thread.sleep(100);
                    bytesAvailable = bluetoothSocket.getInputStream().available();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null) {
                m_usbCtrl.sendByte("".getBytes(StandardCharsets.UTF_8), m_usbdev);
            }
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write("".getBytes(StandardCharsets.UTF_8), 0, "".getBytes(StandardCharsets.UTF_8).length);

                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
        // After a 100 ms pause, the USB path asks for up to data.length bytes, which is 100 or the
        // size of the last drained chunk.
        Thread.sleep(100);
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                data = m_usbCtrl.receiveResponse(m_usbdev, data.length);
        } else {
            try {
                // Polls up to 20 more times, 100 ms apart. If nothing arrives, data still holds
                // the initial zeros or the last drained chunk, and the scan below runs on that.
                while (true) {
                    int bytesAvailable = bluetoothSocket.getInputStream().available();
                    if (bytesAvailable > 0) {
                        data = new byte[bytesAvailable];
                        bluetoothSocket.getInputStream().read(data);
                        break;
                    }
                    if (timeout == 0) {
                        break;
                    }
                    Thread.sleep(100);
                    timeout--;
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }


        // Response is framed by 0x7E ... 0x5E

        if (data.length > 0) {
            // Keeps the bytes from the first 0x7E through the next 0x5E, both included, and skips
            // any bytes before 0x7E; for example, bytes 41 7E 33 5E 42 keep 7E 33 5E.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x7E)
                    j = 1;
                if (j == 1) {
                    PaperStatus = PaperStatus + (char) data[i];
                }
                if (data[i] == 0x5E && j == 1) {
                    break;
                }
            }
        }
        if (PaperStatus != null) {
            PaperStatus = PaperStatus.replace("", "");
            if (PaperStatus != null) {
                PaperStatus = PaperStatus.replace("^", "");
                if (PaperStatus != null) {
                    // A reading that contains '%' becomes 100 − (4.0 − value) / 0.5 × 100,
                    // truncated to an int: 3.75 gives 50, 4.0 gives 100 and 3.5 gives 0. The
                    // result is not limited to 0..100. parseFloat throws NumberFormatException if
                    // the remaining text is not a number.
                    if (PaperStatus.indexOf('%') >= 0) {
                        PaperStatus = PaperStatus.replace("%", "");
                        float value= Float.parseFloat(PaperStatus);
                        PaperStatus = String.valueOf((int) (float) (100.0 - (4.0 - value) / 0.5 * 100.0));
                    }

                }

            }

        }

        return PaperStatus;


    }

    /**
     * Uses the same drain, request and frame steps as Battery_Status with longer waits: 500 ms
     * before reading, then up to 500 Bluetooth polls 10 ms apart, about five seconds. No
     * percentage conversion is applied.
     */
    public String get_paper_used_status() throws InterruptedException, IOException {
        String PaperStatus = "";
        int j = 0;
        int timeout = 500;
        byte Data[] = new byte[100];

        if (m_connectiontype == CONN_TYPE_BT) {
            try {
                int bytesAvailable = bluetoothSocket.getInputStream().available();
                while (bytesAvailable > 0) {
                    Data = new byte[bytesAvailable];
                    bluetoothSocket.getInputStream().read(Data);
                    Thread.sleep(100);
                    bytesAvailable = bluetoothSocket.getInputStream().available();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null) {
                m_usbCtrl.sendByte("".getBytes(StandardCharsets.UTF_8), m_usbdev);
            }
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write("".getBytes(StandardCharsets.UTF_8), 0, "".getBytes(StandardCharsets.UTF_8).length);

                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
        Thread.sleep(500);
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                Data = m_usbCtrl.receiveResponse(m_usbdev, Data.length);
        } else {
            try {
                while (true) {
                    int bytesAvailable = bluetoothSocket.getInputStream().available();
                    if (bytesAvailable > 0) {
                        Data = new byte[bytesAvailable];
                        bluetoothSocket.getInputStream().read(Data);
                        break;
                    }
                    if (timeout == 0) {
                        break;
                    }
                    Thread.sleep(10);
                    timeout--;
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (Data.length > 0) {
            for (int i = 0; i < Data.length; i++) {
                if (Data[i] == 0x7E)
                    j = 1;
                if (j == 1) {
                    PaperStatus = PaperStatus + (char) Data[i];
                }
                if (Data[i] == 0x5E && j == 1) {
                    break;
                }
            }
        }

        if (PaperStatus != null) {
            PaperStatus = PaperStatus.replace("", "");
            if (PaperStatus != null) {
                PaperStatus = PaperStatus.replace("^", "");
            }

        }

        return PaperStatus;

    }

    /**
     * Uses the same drain, request and frame steps and the same timing as Battery_Status. The
     * framed reply is returned with '^' removed and no other conversion.
     */
    public String reset_paper_used_status() throws InterruptedException, IOException {
        String PaperStatus = "";
        int j = 0;
        int timeout = 20;
        byte Data[] = new byte[100];

        if (m_connectiontype == CONN_TYPE_BT) {
            try {
                int bytesAvailable = bluetoothSocket.getInputStream().available();
                while (bytesAvailable > 0) {
                    Data = new byte[bytesAvailable];
                    bluetoothSocket.getInputStream().read(Data);
                    Thread.sleep(100);
                    bytesAvailable = bluetoothSocket.getInputStream().available();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null) {
                m_usbCtrl.sendByte("".getBytes(StandardCharsets.UTF_8), m_usbdev);
            }
        } else {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.getOutputStream().write("".getBytes(StandardCharsets.UTF_8), 0, "".getBytes(StandardCharsets.UTF_8).length);

                } catch (IOException e) {
                    System.out.print("IOException ");
                    throw e;
                }
            }
        }
        Thread.sleep(100);
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                Data = m_usbCtrl.receiveResponse(m_usbdev, Data.length);
        } else {
            try {
                while (true) {
                    int bytesAvailable = bluetoothSocket.getInputStream().available();
                    if (bytesAvailable > 0) {
                        Data = new byte[bytesAvailable];
                        bluetoothSocket.getInputStream().read(Data);
                        break;
                    }
                    if (timeout == 0) {
                        break;
                    }
                    Thread.sleep(100);
                    timeout--;
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (Data.length > 0) {
            for (int i = 0; i < Data.length; i++) {
                if (Data[i] == 0x7E)
                    j = 1;
                if (j == 1) {
                    PaperStatus = PaperStatus + (char) Data[i];
                }
                if (Data[i] == 0x5E && j == 1) {
                    break;
                }
            }
        }

        if (PaperStatus != null) {
            if (PaperStatus != null) {

                PaperStatus = PaperStatus.replace("^", "");

            }

        }
        if (PaperStatus != null) {

            PaperStatus = PaperStatus.replace("^", "");

        }

        return PaperStatus;

    }

    /**
     * Copies the pixels into array[x][y], column first, so array.length is the width and
     * array[0].length the height. It then scans inward from each edge for the first pixel that
     * differs from neutralColor. The comparison is exact on ARGB, so near-white or transparent
     * pixels count as content.
     */
    private static Bitmap removeMargins2(Bitmap bmp, int neutralColor) {
        // Start time for the log line that reports how long the crop took.
        long tik = System.currentTimeMillis();
        int[] allpixels = new int[bmp.getHeight() * bmp.getWidth()];
        int[][] array = new int[bmp.getWidth()][bmp.getHeight()];
        int newTop = 0, newBottom = 0, newRight = 0, newLeft = 0;

        int limitTop = 0;
        int limitLeft = 0;

        boolean bStopScanning = false;
        bmp.getPixels(allpixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int x = 0;
        int y = 0;
        for (int i = 0; i < allpixels.length; i++) {
            // getPixels fills row by row, so x advances fastest and y steps down each time a row
            // ends.
            array[x][y] = allpixels[i];
            x++;
            if (x >= bmp.getWidth()) {
                y++;
                x = 0;
                if (y >= bmp.getHeight()) {
                    //We have a fully allocated array... yay!
                    break;
                }
            }
        }

        // The top scan walks rows downward and stops at the first row holding any non-neutral
        // pixel.
        for (int t = 0; t < array[0].length && !bStopScanning; t++) {
            for (int l = 0; l < array.length && !bStopScanning; l++) {
                if (array[l][t] != neutralColor) {
                    Log.e("MTop 2", "Pixel found @" + t);
                    newTop = t;
                    bStopScanning = true;
                    break;
                }
            }
        }
        limitTop = newTop; bStopScanning = false;//TOP is done

        for (int b = array[0].length - 1; b >= 0 && !bStopScanning; b--) {
            for (int l = 0; l < array.length && !bStopScanning; l++) {
                if (array[l][b] != neutralColor) {
                    Log.e("", "Pixel found @" + b);
                    // newBottom and newRight are distances from the far edge to the last content
                    // row or column; with height 10 and last content row 6, newBottom is 4.
                    newBottom = bmp.getHeight() - b;
                    bStopScanning = true;
                    break;
                }
            }
        }
        bStopScanning = false; //Bottom is done

        for (int l = 0; l < array.length && !bStopScanning; l++) {

            for (int t = 0; t < array[0].length && !bStopScanning; t++) {
                if (array[l][t] != neutralColor) {
                    Log.e("MLeft 2", "Pixel found @" + l);
                    newLeft = l;
                    bStopScanning = true;
                    break;
                }
            }
        }

        limitLeft = newLeft; bStopScanning = false; //Left is done

        for (int r = array.length - 1; r >= 0 && !bStopScanning; r--) {

            for (int t = 0; t < array[0].length && !bStopScanning; t++) {
                if (array[r][t] != neutralColor) {
                    Log.e("MRight 2", "Pixel found @" + r);
                    newRight = bmp.getWidth() - r;
                    bStopScanning = true;
                    break;
                }
            }
        }

        // The crop box is left = limitLeft, top = limitTop, width = W − newRight − limitLeft and
        // height = H − newBottom − limitTop; with H 10, top 2 and newBottom 4, the height is 4. If
        // no pixel differs, all four values stay 0 and the crop covers the whole bitmap.
        Bitmap retBmp = Bitmap.createBitmap(bmp, 0 + limitLeft, 0 + limitTop, bmp.getWidth() - newRight - limitLeft, bmp.getHeight() - newBottom - limitTop);
        Log.e("Margin   2", "Time needed " + (System.currentTimeMillis() - tik) + "" + bmp.getWidth() + "" + bmp.getHeight() + "\n" + "array x:" + array.length + "" + array[0].length);
        return retBmp;

        /**
         * 1. Get all the pixels from the bitmap
         * 2. Allocate an 2D array that contains all the pixels,
         *
         * For example
         * int[][] arrayofpixels = [x][y]
         *
         * Then we can start the actual margin removal
         * 3. Start a for loop from the top of the bitmap (y-axis) to the bottom
         * 4. For each y-position, iterate through the x-axis
         *
         * NOTE :
         *
         * We want to identify EXACTLY the pixels that make up the image, this will give us a
         * box that we can crop from the image.
         *
         * We need those pixels to calculate the space from the LEFT of the image, the bits
         * from the TOP of the image, the FIRST colour pixel from the RIGHT and FIRST colour
         * pixel from the BOTTOM.
         *
         * When all the information to crop the image is gathered, we can use it to create another
         * bitmap and return that bitmap for the program to use and further process it.
         */
    }

    /**
     * This function prints column formatted text as an image.
     * function name is print_Formatted_Image.
     * @param textToPrint text to print
     * @param mode        0, 1 or 2 for 32, 48 or 64 columns
     */

    public void print_Formatted_Image(String textToPrint, int mode) throws IOException {
        // Lays the text out in columns, echoes it to standard output, then prints it as a cropped
        // text image at size 28 with threshold 1 and id 1.
        String processed = processString(textToPrint, mode);
        System.out.println(processed);
        printTextAsImage(processed, 28, 1, 1);
    }

    /**
     * This function prints column formatted text.
     * function name is print_column_formated_text.
     * @param Text_to_print Text to print
     * @param mode          0, 1 or 2 for 32, 48 or 64 columns
     * @return the formatted text
     */

    public String print_column_formated_text(String Text_to_print, int mode) throws IOException {
        // The laid-out text is sent as plain bytes in the default charset and is also returned to
        // the caller.
        String processed = processString(Text_to_print, mode);
        System.out.println(processed);
        if (m_connectiontype == CONN_TYPE_USB) {
            if (m_usbCtrl != null && m_usbdev != null)
                m_usbCtrl.sendByte(processed.getBytes(), m_usbdev);
        } else {
            bluetoothSocket.getOutputStream().write(processed.getBytes(), 0, processed.getBytes().length);
        }
        return processed;
    }

    /**
     * Removes newlines, splits the text at each '[' into columns, and gives each column an equal
     * share of the line. The line is 32, 48 or 64 characters for val 0, 1 or 2, divided by the
     * column count with integer division. Each column is padded with spaces to its share in one of
     * four ways, then the columns are joined and a newline is added. Any other val leaves the
     * share at 0, so no padding is added.
     */
    public String processString(String column, int val) {

        column = column.replace("\n", "");
        // split takes a regex, which is why '[' is escaped. Text with no '[' gives one column, and
        // "a[b[c" gives a, b and c.
        String[] coln = column.split("\\["); // Split the string at "[" char

        StringBuilder pro = new StringBuilder();
        StringBuilder s = new StringBuilder();
        int colncount = coln.length;
        int column_ = 0;
        if (coln[0].contains("")) {
            for (int i = 0; i < colncount - 1; i++) {
                coln[i] = coln[i + 1];
            }
            colncount = colncount - 1;
        }

        if (val == 0) {
            // For example, val 1 with 3 columns gives 48 / 3 = 16 characters each, while 5 columns
            // give 9 each, leaving 3 characters of the line unfilled.
            column_ = 32 / colncount;
        } else if (val == 1) {
            column_ = 48 / colncount;
        } else if (val == 2) {
            column_ = 64 / colncount;
        }

        for (int i = 0; i < colncount; i++) {

            // Reset per column so a <Rupee> tag affects only the column it appears in; after
            // return, the field holds the last column's value.
            Rupee_UTF8_flag = false;

            if (coln[i].contains("")) {
                coln[i] = coln[i].replace("", "");
                if (coln[i].contains("<Rupee>")) {
                    coln[i] = coln[i].replace("<Rupee>", "");
                    Rupee_UTF8_flag = true;
                }
                // Pads on the left, right-aligning the text: "Total" in a 16-wide column gets 11
                // spaces in front. With a <Rupee> tag, one space fewer is added, 10 here.
                if (coln[i].length() < column_) {
                    int deviate = column_ - coln[i].length();
                    if (Rupee_UTF8_flag)
                        deviate = column_ - (coln[i].length() + 1);
                    String temp = "";
                    for (int j = 0; j < deviate; j++)
                        temp = temp + " ";
                    coln[i] = temp + coln[i];
                }
                s.append(coln[i]);

            } else if (coln[i].contains("")) {
                coln[i] = coln[i].replace("", "");
                if (coln[i].contains("<Rupee>")) {
                    coln[i] = coln[i].replace("<Rupee>", "");
                    Rupee_UTF8_flag = true;
                }

                // Pads on the right, left-aligning the text, with the same one-space reduction
                // when a <Rupee> tag was removed.
                if (coln[i].length() < column_) {
                    int deviate = column_ - coln[i].length();
                    if (Rupee_UTF8_flag)
                        deviate = column_ - (coln[i].length() + 1);

                    String temp = "";
                    temp = temp + coln[i];
                    for (int j = 0; j < deviate; j++) {
                        temp = temp + " ";
                    }
                    coln[i] = temp;
                }
                s.append(coln[i]);

            } else if (coln[i].contains("")) {

                coln[i] = coln[i].replace("", "");
                if (coln[i].contains("<Rupee>")) {
                    coln[i] = coln[i].replace("<Rupee>", "");
                    Rupee_UTF8_flag = true;
                }
                if (coln[i].length() < column_) {
                    // Centers the text by putting half the free space on each side, rounded down:
                    // "Total" in 16 gets 5 spaces on each side, 15 characters in all. With
                    // <Rupee>, the full free space minus one is used on each side instead.
                    int deviate = (column_ - coln[i].length()) / 2;

                    if (Rupee_UTF8_flag)
                        deviate = column_ - (coln[i].length() + 1);

                    String temp = "";
                    for (int j = 0; j < deviate; j++)
                        temp = temp + " ";
                    coln[i] = temp + coln[i];
                    for (int j = 0; j < deviate; j++)
                        coln[i] = coln[i] + " ";
                }
                s.append(coln[i]);
            } else {
                if (coln[i].contains("<Rupee>")) {
                    coln[i] = coln[i].replace("<Rupee>", "");
                    Rupee_UTF8_flag = true;
                }
                // Pads on the right like the second branch but without the <Rupee> reduction. In
                // every branch, text at or beyond the share is kept whole, not cut, so a long
                // column pushes the later ones to the right.
                if (coln[i].length() < column_) {
                    int deviate = column_ - coln[i].length();
                    String temp = "";
                    coln[i] = temp + coln[i];
                    for (int j = 0; j < deviate; j++)
                        coln[i] = coln[i] + " ";
                }
                s.append(coln[i]);
            }

        }

        // One newline ends the whole line; pro starts empty, so the result is just s.
        s.append('\n');
        return pro.append(s).toString();
    }

}
