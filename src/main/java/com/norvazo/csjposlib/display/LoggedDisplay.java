/*
 * Decorates the display base class with optional debug logging. Each method checks logger.enabled,
 * records the call name and arguments, delegates to the matching superclass method, logs the
 * returned code and passes it back unchanged. Several overloads supply defaults before calling the
 * superclass's Lib methods: the no-argument clearDisplay uses type 0, the one-argument displayText
 * turns auto-scroll off, and the no-argument setCursorType uses type 1. Logging never alters
 * arguments or results; it only adds log entries when enabled.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.log.DebugLogger;

public class LoggedDisplay extends DisplayBase {
	/**
	 * Created once in the constructor with an empty string and shared by every wrapper; setLog
	 * changes its settings later.
	 */
	private DebugLogger logger = null;
	
	public LoggedDisplay() {
		logger = new DebugLogger("");
	}
	
	@Override
	public int blinkDisplay(int intervalMs) {
		if (logger.enabled) logger.logCallArgs("blinkDisplay", new Object[]{intervalMs});
		int e = super.blinkDisplay(intervalMs);
		if (logger.enabled) logger.logResult("blinkDisplay", e);
		return e;
	}
	
	public int clearDisplay() {
		if (logger.enabled) logger.logCall("clearDisplay");
		// Fixes the clear type to 0 and logs the call without arguments, so the log shows no type
		// for this form.
		int e = super.clearDisplayLib(0);
		if (logger.enabled) logger.logResult("clearDisplay", e);
		return e;
	}
	
	public int clearDisplay(int type) {
		if (logger.enabled) logger.logCallArgs("clearDisplay", new Object[]{type});
		int e = super.clearDisplayLib(type);
		if (logger.enabled) logger.logResult("clearDisplay", e);
		return e;
	}
	
	public int connect(int type, UsbDevice device) {
		if (logger.enabled) logger.logCallArgs("connect", new Object[]{type, "[UsbDevice]"});
		// The last error is read from the superclass right after connectLib returns and is logged
		// beside the result code.
		int e = super.connectLib(type, device);
		if (logger.enabled) logger.logResultAndError("connect", e, super.getLastError());
		return e;
	}
	
	public int connect(int type, String spec) {
		if (logger.enabled) logger.logCallArgs("connect", new Object[]{type, spec});
		int e = super.connectLib(type, spec);
		if (logger.enabled) logger.logResultAndError("connect", e, super.getLastError());
		return e;
	}
	
	public int connect(int type, String spec, int paramByte1) {
		if (logger.enabled) logger.logCallArgs("connect", type, spec, paramByte1);
		int e = super.connectLib(type, spec, paramByte1);
		if (logger.enabled) logger.logResultAndError("connect", e, super.getLastError());
		return e;
	}
	
	public int connect(int type, String spec, int paramByte1, int paramByte2) {
		if (logger.enabled) logger.logCallArgs("connect", type, spec, paramByte1, paramByte2);
		int e = super.connectLib(type, spec, paramByte1, paramByte2);
		if (logger.enabled) logger.logResultAndError("connect", e, super.getLastError());
		return e;
	}
	
	public int disconnect() {
		if (logger.enabled) logger.logCall("disconnect");
		int e = super.disconnectLib();
		if (logger.enabled) logger.logResult("disconnect", e);
		return e;
	}
	
	@Override
	public int displayCheck() {
		if (logger.enabled) logger.logCall("displayCheck");
		int e = super.displayCheck();
		if (logger.enabled) logger.logResult("displayCheck", e);
		return e;
	}
	
	@Override
	public int displayData(byte[] data) {
		if (logger.enabled) logger.logCallArgs("displayData", new Object[]{data});
		int e = super.displayData(data);
		if (logger.enabled) logger.logResult("displayData", e);
		return e;
	}
	
	public int displayText(String text) {
		// The text is passed to logCallWithText on its own while the argument list holds a
		// placeholder. Auto-scroll is fixed to false before calling displayTextLib.
		if (logger.enabled) logger.logCallWithText("displayText", text, new Object[]{"[See below]"});
		int e = super.displayTextLib(text, false);
		if (logger.enabled) logger.logResult("displayText", e);
		return e;
	}
	
	public int displayText(String text, boolean paramBoolean) {
		// Same as the one-argument form, except the caller's auto-scroll flag is logged and passed
		// on instead of false.
		if (logger.enabled) logger.logCallWithText("displayText", text, new Object[]{"[See below]", paramBoolean});
		int e = super.displayTextLib(text, paramBoolean);
		if (logger.enabled) logger.logResult("displayText", e);
		return e;
	}
	
	/**
	 * Retrieves the current library version number as an integer.
	 * @return integer version number
	 */
	@Override
	public int getVersionCode() {
		// Logged as a single value entry instead of a call entry followed by a result entry.
		int e = super.getVersionCode();
		if (logger.enabled) logger.logValue("getVersionCode", Integer.toString(e));
		return e;
	}
	
	/**
	 * Retrieves the current library version number as a string.
	 * @return version name
	 */
	@Override
	public String getVersionName() {
		String s = super.getVersionName();
		if (logger.enabled) logger.logValue("getVersionName", s);
		return s;
	}
	
	@Override
	public int initializeDisplay() {
		if (logger.enabled) logger.logCall("initializeDisplay");
		int e = super.initializeDisplay();
		if (logger.enabled) logger.logResult("initializeDisplay", e);
		return e;
	}
	
	@Override
	public int moveCursor(int i, int j) {
		if (logger.enabled) logger.logCallArgs("moveCursor ", new Object[]{i, j});
		int e = super.moveCursor(i, j);
		if (logger.enabled) logger.logResult("moveCursor", e);
		return e;
	}
	
	@Override
	public byte[] readData(int buffering, int[] bytesRead) {
		if (logger.enabled) logger.logCallArgs("readData", new Object[]{buffering});
		byte[] data = super.readData(buffering, bytesRead);
		// When logging is enabled, the logged result is bytesRead[0], the value left there by the
		// superclass call, so callers must pass an array of at least one element. With logging
		// off, the array is only passed through.
		if (logger.enabled) logger.logResult("readData", bytesRead[0]);
		return data;
	}

	@Override
	public int setCodePage(int i) {
		if (logger.enabled) logger.logCallArgs("setCodePage", new Object[]{i});
		int e = super.setCodePage(i);
		if (logger.enabled) logger.logResult("setCodePage", e);
		return e;
	}

	@Override
	public int setContext(Context context) {
		if (logger.enabled) logger.logCallArgs("setContext", new Object[]{"[Context]"});
		int e = super.setContext(context);
		if (logger.enabled) logger.logResult("setContext", e);
		return e;
	}

	@Override
	public int setCursorPosition(int row, int col) {
		if (logger.enabled) logger.logCallArgs("setCursorPosition", new Object[]{row, col});
		int e = super.setCursorPosition(row, col);
		if (logger.enabled) logger.logResult("setCursorPosition", e);
		return e;
	}
	
	public int setCursorType() {
		if (logger.enabled) logger.logCall("setCursorType");
		// Uses cursor type 1 when no type is given.
		int e = super.setCursorTypeLib(1);
		if (logger.enabled) logger.logResult("setCursorType", e);
		return e;
	}
	
	public int setCursorType(int type) {
		if (logger.enabled) logger.logCallArgs("setCursorType", new Object[]{type});
		int e = super.setCursorTypeLib(type);
		// The caller's type goes to setCursorTypeLib unchecked here; the returned code tells
		// whether it was accepted.
		if (logger.enabled) logger.logResult("setCursorType", e);
		return e;
	}
	
	@Override
	public int setDisplayConfig(int i) {
		if (logger.enabled) logger.logCallArgs("setDisplayConfig", new Object[]{i});
		int e = super.setDisplayConfig(i);
		if (logger.enabled) logger.logResult("setDisplayConfig", e);
		return e;
	}
	
	@Override
	public int setDisplayMode(int mode) {
		if (logger.enabled) logger.logCallArgs("setDisplayMode", new Object[]{mode});
		int e = super.setDisplayMode(mode);
		if (logger.enabled) logger.logResult("setDisplayMode", e);
		return e;
	}
	
	@Override
	public int setEncoding(String s) {
		if (logger.enabled) logger.logCallArgs("setEncoding", new Object[]{s});
		// The encoding name is logged exactly as given, including an empty string.
		int e = super.setEncoding(s);
		if (logger.enabled) logger.logResult("setEncoding", e);
		return e;
	}
	
	@Override
	public int setInternationalCharacterset(int country) {
		if (logger.enabled) logger.logCallArgs("setInternationalCharacterset", new Object[]{country});
		int e = super.setInternationalCharacterset(country);
		if (logger.enabled) logger.logResult("setInternationalCharacterset", e);
		return e;
	}
	
	/**
	 * Passes the log settings to the debug logger.
	 */
	public void setLog(int mode, String filename, int maxSizeKB) {
		logger.configure(mode, filename, maxSizeKB);
	}
	
	public void setLog(int mode, String filename, int maxSizeKB, int flushingMS) {
		// Adds a flush interval in milliseconds to the settings that the three-argument form
		// passes.
		logger.configureFlushing(mode, filename, maxSizeKB, flushingMS);
	}
	
	@Override
	public int writeData(byte[] data) {
		// The data array is handed to the logger as an argument object. The result is logged under
		// the label writeOutput, not the method name.
		if (logger.enabled) logger.logCallArgs("writeData", new Object[]{data});
		int e = super.writeData(data);
		if (logger.enabled) logger.logResult("writeOutput", e);
		return e;
	}
}
