package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.core.command.CommandBuffer;
import com.norvazo.csjposlib.core.command.PrinterBase;
import com.norvazo.csjposlib.core.error.DeviceException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * Contains the logic that implements the Display commands.
 */
final class DisplayCommands extends PrinterBase {
	
	// Available charsets and the lower-case aliases of Shift_JIS and UTF-8
	private static SortedMap<String, Charset> charsets = Charset.availableCharsets();
	private ArrayList<String> shiftJisAliases = new ArrayList<String>();
	private ArrayList<String> utf8Aliases = new ArrayList<String>();
	
	// Character encoding selected with setEncoding()
	private String encoding = "";

	public DisplayCommands(String encoding, DeviceTransport transport) {
		collectCharsetAliases();
		setEncoding(encoding);
		port = transport.port;
	}
	
	/**
	 * Populates the shiftJisAliases and utf8Aliases variables with the lower-case
	 * aliases of the available charsets. (This is called once from the constructor.)
	 */
	private void collectCharsetAliases() {
		boolean foundShiftJis = false;
		boolean foundUtf8 = false;
		Iterator<Charset> i = charsets.values().iterator();
		while (i.hasNext()) {
			Charset c = i.next();
			if ((!foundShiftJis) && (c.name().toLowerCase().equals("shift_jis"))) {
				for (String a : c.aliases()) shiftJisAliases.add(a.toLowerCase());
				foundShiftJis = true;
				continue;
			}
			if ((!foundUtf8) && (c.name().toLowerCase().equals("utf-8"))) {
				for (String a : c.aliases()) utf8Aliases.add(a.toLowerCase());
				foundUtf8 = true;
				continue;
			}
		}
	}
	
	/**
	 * Wait up to timeoutMS milliseconds for a response from the display controller.
	 * @param timeoutMS Milliseconds to wait for a response
	 * @throws DeviceException if pending data can't be flushed or no reply arrives in time
	 */
	private void waitForReply(long timeoutMS) throws DeviceException {
		byte byteArray[] = {};
		byte[] buffer = new byte[256];
		int i = 256;
		try {
			// Flush all pending data from the buffer.
			do {
				i = port.drain(buffer, i);
			} while (i > 0);
			// Dummy data for posting an empty packet.
			super.send(byteArray);
		} catch (Exception e) {
			throw new DeviceException(106, 60002);
		}
		sleep(60);
		buffer = new byte[256];
		long interval = System.currentTimeMillis() + timeoutMS;
		boolean reply = false;
		while (interval > System.currentTimeMillis()) {
			try {
				i = 0;
				i = port.read(buffer, 256);
			} catch (Exception e) {}
			if (i > 0) {
				reply = true;
				if (port.expectsMarker) {
					// The reply only counts if it contains the bytes 127, 68, 84.
					reply = false;
					for (int x = 0; x < (i - 2); x++) {
						if (buffer[x] == 127)
							if (buffer[(x + 1)] == 68)
								if (buffer[(x + 2)] == 84)
									reply = true;
					}
				}
			}
			if (reply) break;
			sleep(60);
		}
		// Report failure if no reply was received within timeoutMS millisecond(s).
		if (!reply) throw new DeviceException(106, 60002);
	}
	
	/**
	 * Reads an explicit amount of data from the device.
	 * @param bytes Byte count to read from the device.
	 * @return byte array containing device response
	 */
	public final byte[] readBytes(int bytes) throws DeviceException {
		return super.receive(bytes);
	}
	
	/**
	 * blinkDisplay()--causes a display marked as a blinking display to
	 *                   blink the contents at the specified rate.
	 * @param  IN DWORD dwInterval  , the blink interval in milliseconds.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int blinkDisplay(int dwInterval) throws DeviceException {
		// The interval setting is in 1/20s of a second; the dwInterval is in milliseconds.
		byte argInterval = 0;
		if (dwInterval < 0) {
			return 1101;	// Invalid arguments
		} else {
			// Round fractions up.
			int tmp = (dwInterval+49) / 50;
			// values over 255 are capped at 254
			if (tmp > 255) tmp = 254;
			argInterval = (byte) tmp;
		}
		try {
			// 31  69  n   blink setting
			byte byteArray[] = {
				(byte) 31, (byte) 69, argInterval
			};
			super.send(byteArray);
		} catch (Exception e) {
			// A DeviceException is passed on; any other failure reports 1104.
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
		return 0;
	}
	
	/**
	 * clearDisplay()--This method clears the display.
	 *
	 * @param  IN int argType, the clear type, 0 or 1.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int clearDisplay(int argType) throws DeviceException {
		switch (argType) {
			case 0:
			case 1:
				break;
			default:
				return 1101;	// bad param
		}
		try {
			byte byteArray[] = {
				// no data to write
			};
			super.send(byteArray);
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
		return 0;
	}
	
	/**
	 * This method disconnects from a logical display.
	 */
	public final int disconnect() {
		try {
			waitForReply(500); // Wait up to half a second for pending data.
		} catch (Exception e) {}
		super.close();
		return 0;
	}
	
	/**
	 * Checks for a valid device connection.
	 *
	 * @return 0     check success
	 * @return 1104  no reply
	 */
	public final int displayCheck() {
		try {
			waitForReply(2000); // Wait up to two seconds for a reply.
		} catch (Exception e) {
			return 1104;
		}
		return 0;
	}
	
	/**
	 * This method sends ESC/POS, raw display commands to the logical display.
	 * 
	 * @param  DataToDisplay byte array to write to controller
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 */
	public final int displayData(byte[] argDataToDisplay) {
		if (argDataToDisplay == null) return 1101;	// Invalid arguments
		super.send(argDataToDisplay);
		return 0;
	}
	
	/**
	 * This method displays a line of text in the giving logical display.
	 *
	 * @param Text String
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  encoding or sending failed
	 */
	public final int displayText(String argText, boolean argAutoScroll) {
		
		if (argText == null) {
			return 1101;		// Invalid arguments
		}
		
		try {
			CommandBuffer commandBuffer = new CommandBuffer();

			// 31  114 n   scroll setting
			byte[] byteArray = {
				(byte) 31,
				(byte) 114,
				(byte) 0
			};
			if (argAutoScroll) byteArray[2] = (byte) 1;
			commandBuffer.append(byteArray);
				
			// Text in the encoding selected with setEncoding().
			commandBuffer.append(argText.getBytes(textEncoding));
				
			// send command data
			byte[] textData = commandBuffer.getBytes();
			super.send(textData) ;
			
		} catch (Exception e) {
			if (e instanceof DeviceException) throw throwUnchecked(e);
			return 1104;
		}
		
		return 0;
	}
	
	/**
	 * initializeDisplay()--Initializes the display by sending a command.
	 *
	 * @return 0     success
	 * @return 1104  sending failed
	 */
	public final int initializeDisplay() throws DeviceException {
		try {
			byte[] strInit = {
			};
			super.send(strInit);
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
		return 0;
	}
	
	/**
	 * moveCursor()--Moves the cursor in the logical display.
	 *
	 * @param  IN int moveHorizontal, columns to move, -128 to 127.
	 *                    0 means didn't move.
	 * @param  IN int moveVertical, lines to move, -128 to 127.
	 *                    0 means didn't move.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int moveCursor(int moveHorizontal, int moveVertical) {
		if ((moveHorizontal < -128) || (moveHorizontal > 127) || (moveVertical < -128) || (moveVertical > 127)) {
			return 1101;		// Invalid arguments
		}
		if ((moveHorizontal == 0) && (moveVertical == 0)) return 0;
		try {
			CommandBuffer commandBuffer = new CommandBuffer();
			if (moveHorizontal < 0) {
				for (int i = moveHorizontal; i < 0; i++) {
					commandBuffer.append(new byte[] {(byte) 8});
				}
			} else {
				for (int i = 0; i < moveHorizontal; i++) {
					commandBuffer.append(new byte[] {(byte) 9});
				}
			}
			if (moveVertical < 0) {
				for (int i = moveVertical; i < 0; i++) {
					commandBuffer.append(new byte[] {});
				}
			} else {
				for (int i = 0; i < moveVertical; i++) {
					commandBuffer.append(new byte[] {(byte) 10});
				}
			}
			super.send(commandBuffer.getBytes());
			
		} catch (Exception e) {
			if (e instanceof DeviceException) throw throwUnchecked(e);
			return 1104;
		}
		return 0;
	}
	
	
	/**
	 * setCodePage()--The setCodePage command specifies the codepage used
	 *                 for writing text to the display.
	 *
	 * @param  IN int CodePage, the code page, 0 to 255.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setCodePage(int CodePage) throws DeviceException {
		if ((CodePage < 0) || (CodePage > 255)) return 1101;	// Invalid arguments
		byte argCodePage = (byte) CodePage;
		try {
			byte[] byteArray = {
				(byte) 0x1b,
				(byte) 0x74,
				argCodePage
			};
			super.send(byteArray);
			return 0;
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
	}

	
	/**
	 * setCursorPosition()--Sets the cursor position in the logical display.
	 *
	 * @param  IN int row, first coordinate, 1 to 20.
	 * @param  IN int col, second coordinate, 1 to 2.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setCursorPosition(int row, int col) throws DeviceException {
		if ((row > 0) && (row <= 20) && (col > 0) && (col <= 2)) {
			byte argRow = (byte) row;
			byte argCol = (byte) col;
			try {
				// 31  36  row  col   set cursor position
				byte[] byteArray = {
					(byte) 31, (byte) 36,
					argRow, argCol
				};
				super.send(byteArray);
			} catch (Exception e) {
				if (e instanceof DeviceException) throw (DeviceException) e;
				return 1104;
			}
			return 0;
		}
		return 1101;	// Invalid arguments
	}
	
	
	/**
	 * setCursorType()--This method sets the cursor type.
	 *
	 * @param  IN DWORD dwType, the cursor type, 0 or 1.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setCursorType(int cursorType) throws DeviceException {
		if (!((cursorType == 0) || (cursorType == 1))) {
			return 1101;		// Invalid arguments
		}
		byte argCursorType = (byte) cursorType;
		try {
			// 31  67  n   cursor type
			byte[] byteArray = {
				(byte) 31, (byte) 67, argCursorType
			};
			super.send(byteArray);
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
		return 0;
	}

	
	/**
	 * setDisplayConfig()--This method sets the configuration for logical display.
	 * Parameter
	 * @param  IN int Contrast, 0 to 100.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setDisplayConfig(int Contrast) {
		if ((Contrast < 0) || (Contrast > 100)) return 1101;		// Invalid arguments
		try {
			if (Contrast == 0) {
				byte byteArray[] = {
				};
				super.send(byteArray);
				return 0;
			}
			
			// 31  69  0, then 31  88  n with the given value
			byte byteArray[] = {
				(byte) 31,
				(byte) 69,
				(byte) 0,
				(byte) 31,
				(byte) 88,
				(byte) Contrast
			};
			super.send(byteArray);
			
		} catch (Exception e) {
			if (e instanceof DeviceException) throw throwUnchecked(e);
			return 1104;
		}
		return 0;
	}
	
	
	/**
	 * setDisplayMode()--Sets the display mode for the logical display.
	 *
	 * @param  IN int mode, set the mode of display: 1, 2 or 3.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setDisplayMode(int mode) throws DeviceException {
		if (!((mode == 1) || (mode == 2) || (mode == 3))) {
			return 1101;		// Invalid arguments
		}
		try {
			byte[] byteArray = {
				(byte) 31,
				(byte) mode
			};
			super.send(byteArray);
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
		return 0;
	}
	
	/**
	 * setEncoding()--This method selects the String encoding used by displayText().
	 *               An empty string selects the platform default.
	 *
	 * @param  Encoding
	 *            String containing the character encoding.
	 *
	 * @return 0     always
	 */
	public final int setEncoding(String encoding) {
		if ("".equals(encoding)) {
			textEncoding = this.encoding = System.getProperty("file.encoding");
			return 0;
		}
		// Any other name is taken as given.
		this.encoding = encoding;
		textEncoding = this.encoding;
		
		if (shiftJisAliases.contains(textEncoding.toLowerCase())) {
			// no change for Shift_JIS
		} else if (utf8Aliases.contains(textEncoding.toLowerCase())) {
			// no change for UTF-8
		}
		return 0;
	}

	
	
	/**
	 * setInternationalCharacterset()--The setInternationalCharacterset command
	 * specifies the international character set used for writing text to the display.
	 *
	 * @param  IN int CharsetType, the international character set, 0 to 16.
	 *
	 * @return 0     success
	 * @return 1101  Invalid arguments
	 * @return 1104  sending failed
	 */
	public final int setInternationalCharacterset(int CharsetType) throws DeviceException {
		if ((CharsetType < 0) || (CharsetType > 16)) return 1101;	// Invalid arguments
		byte argCharsetType = (byte) CharsetType;
		try {
			byte[] byteArray = {
				(byte) 0x1b,
				(byte) 0x52,
				argCharsetType
			};
			super.send(byteArray);
			return 0;
		} catch (Exception e) {
			if (e instanceof DeviceException) throw (DeviceException) e;
			return 1104;
		}
	}
	
	/**
	 * This method sends raw data directly to the device. 
	 *
	 * @param  dataToWrite byte array to write to the device 
	 *
	 * @return 0     always
	 */
	public final int writeData(byte[] data) {
		
		super.send(data);
		return 0;
	}
	
	// Rethrows a checked exception from a method that doesn't declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
