/*
 * Wraps the device base class so that each public call can be written to a debug log. Every
 * wrapper checks logger.enabled, logs the call name and arguments, forwards to the matching
 * superclass method, then logs the returned code and returns it unchanged. The connect overloads
 * also log the superclass's last error beside the result. The logger is built in the constructor,
 * and setLog passes new settings to it without changing any of the forwarding.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.log.DebugLogger;
import com.norvazo.sdk.DataListener;
import com.norvazo.sdk.StatusUpdateListener;

public class LoggedDevice extends DeviceBase {
	/**
	 * Shared by every wrapper and never reassigned after the constructor; the enabled flag is read
	 * again on each call, so a setting change applies to the next call.
	 */
	private DebugLogger logger = null;
	
	public LoggedDevice() {
		logger = new DebugLogger("");
	}
	
	/**
	 * The USB device is logged as a fixed placeholder string, not the object itself. The code from
	 * connectLib is returned as is, whether or not logging is on.
	 */
	public int connect(int type, UsbDevice device) {
		if (logger.enabled) logger.logCallArgs("connect", new Object[]{type, "[UsbDevice]"});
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
	
	/**
	 * Only logs the received event bytes and does not call the superclass, so this override stands
	 * in for whatever the superclass version did.
	 */
	@Override
	public void logDE(byte[] data) {
		if (logger.enabled) logger.logEventData("DataEvent", data);
	}
	
	@Override
	public void logSE(int status) {
		if (logger.enabled) logger.logEventStatus("StatusUpdateEvent", status);
	}
	
	@Override
	public int setContext(Context context) {
		if (logger.enabled) logger.logCallArgs("setContext", new Object[]{"[Context]"});
		int e = super.setContext(context);
		if (logger.enabled) logger.logResult("setContext", e);
		return e;
	}
	
	@Override
	public int setDataEventCallback(DataListener listener) {
		// The listener is logged as a placeholder string; only the returned code comes from the
		// superclass.
		if (logger.enabled) logger.logCallArgs("setDataEventCallback", new Object[]{"[DataListener]"});
		int e = super.setDataEventCallback(listener);
		if (logger.enabled) logger.logResult("setDataEventCallback", e);
		return e;
	}
	
	@Override
	public int setDataEventCallback(DataListener listener, byte[] data) {
		// Unlike the one-argument form, the data array itself is handed to the logger along with
		// the listener placeholder.
		if (logger.enabled) logger.logCallArgs("setDataEventCallback", new Object[]{"[DataListener]", data});
		int e = super.setDataEventCallback(listener, data);
		if (logger.enabled) logger.logResult("setDataEventCallback", e);
		return e;
	}
	
	/**
	 * Passes the log settings to the debug logger.
	 */
	public void setLog(int mode, String filename, int maxSizeKB) {
		logger.configure(mode, filename, maxSizeKB);
	}
	
	public void setLog(int mode, String filename, int maxSizeKB, int flushingMS) {
		// Same as the three-argument form, but also passes a flush interval in milliseconds to the
		// logger.
		logger.configureFlushing(mode, filename, maxSizeKB, flushingMS);
	}

	@Override
	public int setStatusUpdateEventCallback(StatusUpdateListener listener) {
		if (logger.enabled) logger.logCallArgs("setStatusUpdateEventCallback", new Object[]{"[StatusListener]"});
		int e = super.setStatusUpdateEventCallback(listener);
		if (logger.enabled) logger.logResult("setStatusUpdateEventCallback", e);
		return e;
	}
}
