/*
 * Drives a cash deposit device over a port. Most operations build a command bracketed by the bytes
 * 2 and 3 with an XOR check byte from checksum, then send it through sendAndReceive. On the way
 * back, receiveResponse and parseFrame pull a data frame or a one-byte reply out of the raw byte
 * stream. receiveStatus and pollTotals decode replies into inherited fields and push changes onto
 * two Vector queues that takeStatus and takeData drain. open must succeed through initDevice
 * first; it starts the worker threads, and disconnect stops them and releases the port.
 */
package com.norvazo.csjposlib.cashchanger;

import com.norvazo.csjposlib.core.buffer.CommandBuffer;
import com.norvazo.csjposlib.core.error.DeviceException;
import com.norvazo.csjposlib.core.port.PortException;
import com.norvazo.csjposlib.core.port.PortFraming;
import com.norvazo.csjposlib.display.DeviceTransport;
import com.norvazo.csjposlib.util.StatusProbe;
import com.norvazo.csjposlib.util.TraceLog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Most public commands first check opened, the 2002 state and checkErrors, then talk to the device
 * while holding port.lock so their request and reply are not interleaved with another caller's.
 * The volatile running flags are cleared by disconnect before it joins the matching thread.
 */
final class DepositDevice extends CashChangerDriver {
	int portId = 0;
	/**
	 * FIFO of DataEntry items. pollTotals adds to it and takeData removes from it, both
	 * synchronizing on the Vector itself.
	 */
	private Vector dataQueue = null;
	/**
	 * FIFO of StatusEntry codes. queueStatus adds to it and takeStatus removes from it under the
	 * Vector's own monitor, so callers need no extra lock.
	 */
	private Vector statusQueue = null;
	/**
	 * Set true only as the last step of a successful open. initDevice and disconnect clear it, and
	 * while it is false the public commands return 1003.
	 */
	private Boolean opened = false;
	volatile boolean running = false;
	private Thread eventThread;
	private Thread statusThread;
	volatile boolean statusRunning;
	private Thread pollThread;
	volatile boolean pollRunning;
	DataCallback statusListener = null;
	ErrorListener errorListener = null;
	/**
	 * Command byte from the most recent status reply; initDevice resets it to 0.
	 */
	private byte lastCode;
	/**
	 * Last nC4 value computed by receiveStatus, which is 0, 11 or 12.
	 */
	private int cashStatus;
	/**
	 * Last error code computed by receiveStatus, either 0 or 31; checkErrors returns 1305 while it
	 * is 31.
	 */
	private int errorState;

	public DepositDevice(DeviceTransport ct, int deviceType) {
		this.dataQueue = new Vector(0);
		this.statusQueue = new Vector(0);
		this.deviceFunction = deviceType;
		this.port = ct.port;
		this.portId = ct.portId;

		new TraceLog("CSJPOSLibS");
	}

	private void queueStatus(int status) {
		synchronized(this.statusQueue) {
			StatusEntry newEntry = new StatusEntry(status);

			this.statusQueue.add(newEntry);
		}
	}

	/**
	 * Queues only on a real change, so repeated polls that report the same state add nothing to
	 * the queue. Because initDevice sets the state to -1, the first 2001 or 2003 seen afterwards
	 * is always queued.
	 */
	final void setDeviceState(int newState) {
		if (this.deviceState != newState) {
			this.deviceState = newState;

			queueStatus(this.deviceState);
		}
	}

	/**
	 * Unlike setDeviceState, a mode change is recorded but never queued.
	 */
	private void setMode(int newMode) {
		if (this.mode != newMode) {
			this.mode = newMode;
		}
	}

	/**
	 * Static pass-through that lets code outside this class reach the private receiveStatus;
	 * nextData does the same for takeData.
	 */
	static int pollStatus(DepositDevice device, byte[] commandByteOut, boolean[] hardInitE) {
		return device.receiveStatus(commandByteOut, hardInitE);
	}

	static int nextData(DepositDevice device, String[] counts) {
		return device.takeData(counts);
	}

	/**
	 * Accepts exactly one byte from the listed set: it copies that byte to outCommand[0] and
	 * returns 0. For example {21} gives 0 with 21, while {6,6} or {5} gives -1 and leaves
	 * outCommand[0] at 0.
	 */
	private static int parseAck(byte[] inBuffer, byte[] outCommand) {
		outCommand[0] = 0;
		
		if (inBuffer.length == 1) {
			switch(inBuffer[0]) {
			case 6:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 23:
			case 24:
			case 26:
				break;
			default:
				return -1;
			}
			
			outCommand[0] = inBuffer[0];
			return 0;
		}
		return -1;
	}

	/**
	 * Sends the 7-byte status request and decodes the reply into queued events. Byte 1 sets the
	 * state, bit 0x8 of byte 0 forces 2003, and byte 2 selects the mode. Byte 9 gives the door
	 * flag, bytes 10 to 17 give nC3 and nC4, and bytes 18 and 19 choose nC2. Returns the
	 * sendAndReceive code, or 1104 when only a one-byte acknowledgement came back.
	 */
	private int receiveStatus(byte[] commandByteOut, boolean[] hardInitE) {
		byte[] command = new byte[7];
		command[0] = 2;
		command[1] = 17;
		command[2] = 72;
		command[3] = 48;
		command[4] = 48;
		command[5] = 3;
		// checksum skips the first and the last slot, so here it XORs bytes 1 to 5: 17^72^48^48^3.
		// The two 48s cancel, and 17^72 = 89, ^3 = 90.
		command[6] = checksum(command);
		byte[][] response = new byte[1][];
		// Starting from the cached values means a command byte outside both lists, or an unlisted
		// byte 2, leaves the state or mode unchanged.
		int nStatus = this.deviceState;
		int nMode = this.mode;
		commandByteOut[0] = 0;
		hardInitE[0] = false;

		int result = sendAndReceive(command, response);

		if (result == 0) {
			// parseFrame hands back one-byte frames only for bare acknowledgement codes, so there
			// is no status payload to index.
			if (response[0].length == 1) {
				return 1104;
			}

			byte cmdCode = response[0][1];

			commandByteOut[0] = cmdCode;
			if (cmdCode != this.lastCode) {
				this.lastCode = cmdCode;
			}

			switch(cmdCode) {
			case 48:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				nStatus = 2001;
				break;
			case 49:
			case 50:
			case 51:
				nStatus = 2003;
				break;
			}

			// This bit overrides whatever state the command byte chose.
			if ((byte)(response[0][0] & 0x8) != 0) {
				nStatus = 2003;
			}

			int errorCode = 0;
			if (cmdCode == 49) {
				errorCode = 31;
			}

			// A 69 in byte 3 followed by 50 or 51 in byte 4 also raises error 31, even when the
			// command byte did not.
			if (response[0][3] == 69) {
				switch(response[0][4]) {
				case 50:
				case 51:
					errorCode = 31;
					break;
				}
			}

			int nC2 = 21;

			// Byte 2 of 48 selects mode 2. A 49 selects mode 1, unless the mode is already 3, and
			// then mode 5 if byte 20 or 21 is 49 or the byte 3/4 pair matches. Any other value
			// keeps the current mode.
			switch(response[0][2]) {
			case 48:
				hardInitE[0] = false;
				nMode = 2;
				break;
			case 49:
				hardInitE[0] = true;
				if (this.mode != 3) {
					nMode = 1;
				}

				for (int i = 20; i <= 21; i++) {
					if (response[0][i] == 49) {
						nMode = 5;
					}
				}

				if (response[0][3] == 69) {
					switch(response[0][4]) {
					case 50:
					case 51:
						nMode = 5;
						break;
					}
				}
				break;
			}

			// Example: a byte of 52 masks to 52, which differs from 48, so the flag is true. A
			// byte of 49 or 56 masks to 48, so the flag is false, because bits 0, 1 and 3 are
			// discarded.
			boolean nChg = (byte)(response[0][9] & 0xF4) != 48;

			int nC3 = 0;
			int nC4 = 0;

			// Across bytes 10 to 17, any 49 gives nC4 = 11 and a 50 gives 12 only if nothing is
			// set yet, so 11 wins whatever the order. Likewise any 52 gives nC3 = 21, which beats
			// the 22 from a 51.
			for (int i = 10; i <= 17; i++) {
				byte b = response[0][i];
				switch(b) {
				case 49:
					nC4 = 11;
					break;
				case 50:
					if (nC4 == 0) {
						nC4 = 12;
					}
					break;
				case 51:
					if (nC3 == 0) {
						nC3 = 22;
					}
					break;
				case 52:
					nC3 = 21;
					break;
				}
			}

			// When the low bit of byte 18 or 19 is set, nC2 is 21 regardless of nC3. Otherwise nC2
			// is nC3, which is 0, 21 or 22.
			if ((byte)(response[0][18] & 1) != 0 || (byte)(response[0][19] & 1) != 0) {
				nC2 = 21;
			} else {
				nC2 = nC3;
			}

			setDeviceState(nStatus);

			// lastError follows this code only when 31 is entering or leaving. Clearing the error
			// queues 32 rather than 0, because takeStatus uses 0 to mean an empty queue.
			if (this.errorState != errorCode) {
				if (errorCode == 31 || this.errorState == 31) {
					this.lastError = errorCode;
				}

				this.errorState = errorCode;

				if (errorCode == 0) {
					queueStatus(32);
				} else {
					queueStatus(errorCode);
				}
			}

			setMode(nMode);

			// Queues 101 when doorOpen becomes true and 102 when it becomes false.
			if (this.doorOpen != nChg) {
				this.doorOpen = nChg;

				queueStatus(this.doorOpen ? 101 : 102);
			}

			// A return to 0 is queued as 23 so that it is not confused with takeStatus's empty
			// result.
			if (this.statusC != nC2) {
				this.statusC = nC2;

				if (this.statusC == 0) {
					queueStatus(23);
				} else {
					queueStatus(nC2);
				}
			}

			// lastError takes the new value when it is non-zero, when lastError was 11, or when
			// the old cashStatus was 12. A return to 0 is queued as 13.
			if (this.cashStatus != nC4) {
				if (nC4 != 0 || this.lastError == 11 || this.cashStatus == 12) {
					this.lastError = nC4;
				}

				this.cashStatus = nC4;

				if (nC4 == 0) {
					queueStatus(13);
				} else {
					queueStatus(nC4);
				}
			}
		}

		return result;
	}

	/**
	 * A first byte from the switch yields a one-byte frame with its mapped code; for example 21
	 * gives -1 and 24 gives 1301. Otherwise the bytes are searched for a 16,2 header, and the
	 * payload is returned when the check byte matches. Return 0 with an empty frame means the
	 * frame is not complete yet, and receiveResponse keeps reading.
	 */
	private static int parseFrame(byte[] by, byte[][] commandFrame) {
		boolean complete = false;
		CommandBuffer buff = new CommandBuffer();

		commandFrame[0] = new byte[0];

		if (by.length <= 0) {
			return 1105;
		}

		int returnCode = 0;
		byte code = by[0];

		switch(code) {
		case 6:
			returnCode = 0;
			complete = true;
			break;
		case 26:
		case 127:
		case 17:
		case 18:
		case 19:
		case 20:
			returnCode = 1302;
			complete = true;
			break;
		case 21:
			returnCode = -1;
			complete = true;
			break;
		case 7:
			returnCode = 1302;
			complete = true;
			break;
		case 23:
			returnCode = 0;
			complete = true;
			break;
		case 24:
			complete = true;
			returnCode = 1301;
			break;
		}

		if (complete) {
			byte[] dummyFrame = new byte[1];
			dummyFrame[0] = code;
			commandFrame[0] = dummyFrame;

			return returnCode;
		}

		int pos = 0;

		// Stays 1105 if no 16 marker is found anywhere in the buffer.
		returnCode = 1105;

		// look for a DLE STX frame and verify its XOR check byte
		while (pos < by.length) {
			int remaining = by.length - pos;
			if ((remaining == 1 && by[pos] == 16) || (remaining >= 2 && by[pos] == 16 && by[pos + 1] == 2)) {
				// A lone trailing 16, or a header with too few bytes after it, still returns 0
				// with an empty frame, so the caller waits for more input.
				returnCode = 0;
				if (remaining >= 4) {
					int p = pos + 2;
					// The length comes from the low nibbles of the two bytes after the header; for
					// example 0x31,0x36 gives (1<<4)+6 = 22 payload bytes.
					int len = ((by[p] & 0xF) << 4) + (by[p + 1] & 0xF);

					// A complete frame spans len+6 bytes: the 16,2 header, two length bytes, the
					// payload, one more byte, and then the check byte at pos+len+5.
					if (len <= by.length - pos - 6) {
						byte ck = 0;

						// The XOR covers the length bytes, the payload and the byte after it, that
						// is pos+2 up to pos+len+4. When the loop ends, p points at the check
						// byte.
						for (p = pos + 2; p < pos + len + 5; p++) {
							ck = (byte)(ck ^ by[p]);
						}

						if (ck == by[p]) {
							buff.append(by, pos + 4, len);

							byte[] dummyFrame = buff.getBytes();
							commandFrame[0] = dummyFrame;
						} else {
							returnCode = 1105;
						}
					}
				}
				// Only the first marker is examined, whether or not its frame was usable.
				break;
			}
			pos++;
		}

		return returnCode;
	}

	/**
	 * Sends the 7-byte totals request (code 111) and reads the reply as fixed-width decimal
	 * fields. The 3-digit fields at offsets 0, 3, 6 and 9 hold 10000 down to 1000, and the 4-digit
	 * fields at 12 to 32 hold 500 down to 1. A reply that is too short, or a field that is not a
	 * digit string, throws and becomes 1104 with the outputs left at 0 and "".
	 */
	private int readTotal(int[] nT, String[] s) {
		byte[] command = new byte[7];
		command[0] = 2;
		command[1] = 17;
		command[2] = 111;
		command[3] = 48;
		command[4] = 48;
		command[5] = 3;
		command[6] = checksum(command);
		byte[][] response = new byte[1][];
		int nTotal = 0;
		String summary = "";

		nT[0] = 0;
		s[0] = "";

		int result = sendAndReceive(command, response);

		if (result == 0) {
			try {
				byte[] word = new byte[4];
				byte[] tri = new byte[3];
				System.arraycopy(response[0], 32, word, 0, 4);
				int nC1 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 28, word, 0, 4);
				int nC5 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 24, word, 0, 4);
				int nC10 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 20, word, 0, 4);
				int nC50 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 16, word, 0, 4);
				int nC100 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 12, word, 0, 4);
				int nC500 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 9, tri, 0, 3);
				int nC1000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 6, tri, 0, 3);
				int nC2000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 3, tri, 0, 3);
				int nC5000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 0, tri, 0, 3);
				int nC10000 = Integer.parseInt(new String(tri, "UTF-8"));

				// The summary lists denominations in ascending order, with ';' between the 500 and
				// 1000 groups. The initial string used by initDevice and beginDeposit has the same
				// shape, so equals comparisons against it work.
				summary = "1:" + nC1;
				summary += ",5:" + nC5;
				summary += ",10:" + nC10;
				summary += ",50:" + nC50;
				summary += ",100:" + nC100;
				summary += ",500:" + nC500;
				summary += ";1000:" + nC1000;
				summary += ",2000:" + nC2000;
				summary += ",5000:" + nC5000;
				summary += ",10000:" + nC10000;
				// Example: 3 of 1 and 2 of 1000 give 3 + 2000 = 2003. The largest possible fields
				// give 999*18000 + 9999*666 = 24,641,334, which fits in an int.
				nTotal = (nC1 + (nC5 * 5) + (nC10 * 10) + (nC50 * 50) + (nC100 * 100) + (nC500 * 500) + (nC1000 * 1000) +
						(nC2000 * 2000) + (nC5000 * 5000) + (nC10000 * 10000));

				nT[0] = nTotal;
				s[0] = summary;
			} catch (Exception e) {
				result = 1104;
			}
		}

		return result;
	}

	/**
	 * Oldest entry first. An empty queue returns 0 with counts[0] = "", while an entry from
	 * pollTotals always carries a non-empty summary, so counts[0] tells the two apart.
	 */
	private int takeData(String[] counts) {
		synchronized(this.dataQueue) {
			if (this.dataQueue.size() > 0) {
				DataEntry entry = (DataEntry)this.dataQueue.remove(0);
				counts[0] = entry.counts;
				return entry.total;
			}
		}

		counts[0] = "";
		return 0;
	}

	/**
	 * Sends request code 50. The reply holds two groups, A and B: 3-digit fields for 10000 to 1000
	 * at 0 to 9 (A) and 12 to 21 (B), then 4-digit fields for 500 to 1 at 24 to 44 (A) and 48 to
	 * 68 (B), so 72 bytes are read. Any parse failure returns 1104.
	 */
	private int readCounts(String[] denomA, String[] denomB, boolean[] hardInitE) {
		byte[] command = new byte[7];
		command[0] = 2;
		command[1] = 17;
		command[2] = 50;
		command[3] = 48;
		command[4] = 48;
		command[5] = 3;
		command[6] = checksum(command);
		byte[][] response = new byte[1][];
		String summaryA = "";
		String summaryB = "";
		boolean isFull = false;

		denomA[0] = "";
		denomB[0] = "";
		hardInitE[0] = false;

		int result = sendAndReceive(command, response);

		if (result == 0) {
			try {
				byte[] word = new byte[4];
				byte[] tri = new byte[3];
				// Check Buffer digits.
				System.arraycopy(response[0], 0, tri, 0, 3);
				int rA10000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 3, tri, 0, 3);
				int rA5000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 6, tri, 0, 3);
				int rA2000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 9, tri, 0, 3);
				int rA1000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 12, tri, 0, 3);
				int rB10000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 15, tri, 0, 3);
				int rB5000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 18, tri, 0, 3);
				int rB2000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 21, tri, 0, 3);
				int rB1000 = Integer.parseInt(new String(tri, "UTF-8"));
				System.arraycopy(response[0], 24, word, 0, 4);
				int rA500 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 28, word, 0, 4);
				int rA100 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 32, word, 0, 4);
				int rA50 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 36, word, 0, 4);
				int rA10 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 40, word, 0, 4);
				int rA5 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 44, word, 0, 4);
				int rA1 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 48, word, 0, 4);
				int rB500 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 52, word, 0, 4);
				int rB100 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 56, word, 0, 4);
				int rB50 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 60, word, 0, 4);
				int rB10 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 64, word, 0, 4);
				int rB5 = Integer.parseInt(new String(word, "UTF-8"));
				System.arraycopy(response[0], 68, word, 0, 4);
				int rB1 = Integer.parseInt(new String(word, "UTF-8"));

				// Each summary uses the same format as readTotal's summary.
				summaryA = "1:" + rA1;
				summaryA += ",5:" + rA5;
				summaryA += ",10:" + rA10;
				summaryA += ",50:" + rA50;
				summaryA += ",100:" + rA100;
				summaryA += ",500:" + rA500;
				summaryA += ";1000:" + rA1000;
				summaryA += ",2000:" + rA2000;
				summaryA += ",5000:" + rA5000;
				summaryA += ",10000:" + rA10000;
				summaryB = "1:" + rB1;
				summaryB += ",5:" + rB5;
				summaryB += ",10:" + rB10;
				summaryB += ",50:" + rB50;
				summaryB += ",100:" + rB100;
				summaryB += ",500:" + rB500;
				summaryB += ";1000:" + rB1000;
				summaryB += ",2000:" + rB2000;
				summaryB += ",5000:" + rB5000;
				summaryB += ",10000:" + rB10000;

				denomA[0] = summaryA;
				denomB[0] = summaryB;
				hardInitE[0] = isFull;
			} catch (Exception e) {
				result = 1104;
			}
		}

		return result;
	}

	/**
	 * Reads for up to 1500 ms at a time, adds the bytes to buff, and reparses the whole buffer, so
	 * a frame split across reads is still found. On silence it sends one byte 5 and reads for 500
	 * ms. A valid acknowledgement followed by more bytes has the rest parsed; a lone
	 * acknowledgement other than 26 or 18 clears retry, so the next silence ends the loop. Port
	 * failures return 1102.
	 */
	private int receiveResponse(byte[][] commandFrame) {
		boolean retry = true;
		byte[] serialBuffer;
		CommandBuffer buff = new CommandBuffer();
		byte[] recBuff = new byte[1];
		int returnCode = 0;
		int received;

		commandFrame[0] = new byte[0];

		do {
			try {
				serialBuffer = receiveBytes(1500);
				received = serialBuffer.length;
			} catch (Exception e) {
				return 1102;
			}

			if (serialBuffer.length > 0) {
				buff.appendAll(serialBuffer);
				returnCode = parseFrame(buff.getBytes(), commandFrame);
			} else {
				if (!retry) {
					break;
				}
				try {
					byte[] ack = new byte[1];
					ack[0] = 5;
					sendBytes(ack);
					try {
						Thread.sleep(100L);
					} catch (Exception localException1) {
					}
					serialBuffer = receiveBytes(500);
					received = serialBuffer.length;
				} catch (Exception e) {
					return 1102;
				}

				if (serialBuffer.length > 0) {
					byte[] dummyFrame = new byte[1];
					dummyFrame[0] = serialBuffer[0];
					if (parseAck(dummyFrame, recBuff) == 0) {
						if (serialBuffer.length > 1) {
							buff.append(serialBuffer, 1, serialBuffer.length - 1);
							returnCode = parseFrame(buff.getBytes(), commandFrame);
						} else {
							byte receivedCode = serialBuffer[0];
							if (receivedCode != 26 && receivedCode != 18) {
								retry = false;
							}
						}
					} else {
						buff.appendAll(serialBuffer);
						returnCode = parseFrame(buff.getBytes(), commandFrame);
					}
				}
			}
		} while (returnCode == 0 && received > 0 && commandFrame[0].length == 0);

		// An empty frame at the end always becomes 1105, even when parseFrame returned 0. One-byte
		// acknowledgement frames keep their mapped code.
		returnCode = commandFrame[0].length == 0 ? 1105 : returnCode;

		return returnCode;
	}

	/**
	 * Returns 0 when the queue is empty, which is why receiveStatus queues substitutes such as 32,
	 * 23 and 13 in place of zero codes.
	 */
	final int takeStatus() {
		synchronized(this.statusQueue) {
			if (this.statusQueue.size() <= 0) {
				return 0;
			}

			StatusEntry temp = (StatusEntry)this.statusQueue.remove(0);

			return temp.getStatus();
		}
	}

	/**
	 * Resets every cached field to its starting value, then sends the bytes 4,4 and asks for
	 * status, trying a second time after 100 ms if needed. Finally it sets the device clock to
	 * local time as 14 digits. Returns false on a send failure, on a status that fails twice, or
	 * on a clock result other than 0 or 1302.
	 */
	private boolean initDevice() {
		byte[] command = new byte[2];
		int result = 0;
		boolean[] hardInitE = new boolean[1];
		byte[] commandByteOut = new byte[1];

		this.opened = false;
		this.lastCode = 0;
		this.countSummary = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
		this.totalAmount = 0;
		this.mode = 2;
		this.statusC = 0;
		this.lastError = 0;
		this.cashStatus = 0;
		this.errorState = 0;
		this.doorOpen = false;
		// -1 matches no real state, so the first state reported after opening is always queued.
		this.deviceState = -1;

		command[0] = 4;
		command[1] = 4;
		try {
			sendBytes(command);
		} catch (Exception e) {
			return false;
		}
		result = receiveStatus(commandByteOut, hardInitE);
		if (result != 0) {
			try {
				Thread.sleep(100L);
			} catch (Exception localException1) {
			}
			result = receiveStatus(commandByteOut, hardInitE);
		}

		if (result != 0) {
			return false;
		}

		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		result = setClock(sdf.format(nowDate));

		if (result == 1302) {
			result = 0;
		}

		if (result != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Returns 0 without touching anything when the count summary is unchanged. Otherwise it stores
	 * the new total and summary and, unless the mode is 2, queues them for takeData. Every caller
	 * in this class invokes it while holding port.lock.
	 */
	final int pollTotals() {
		int[] pollTotal = new int[1];
		String[] pollCounts = new String[1];

		pollCounts[0] = "";

		int result = readTotal(pollTotal, pollCounts);
		if (result != 0) {
			return result;
		}
		if (this.countSummary.equals(pollCounts[0])) {
			return 0;
		}

		this.totalAmount = pollTotal[0];
		this.countSummary = pollCounts[0];
		if (this.mode != 2) {
			synchronized(this.dataQueue) {
				DataEntry temp = new DataEntry(pollTotal[0], pollCounts[0]);
				this.dataQueue.add(temp);
			}
		}

		return result;
	}

	/**
	 * Error 31 takes priority over the door flag: both together give 1305.
	 */
	private int checkErrors() {
		if (this.errorState == 31) {
			return 1305;
		}
		if (this.doorOpen) {
			return 1304;
		}
		return 0;
	}

	/**
	 * Sends the command, waits 100 ms, then reads the reply. Only a negative result, which
	 * parseFrame produces for reply byte 21, triggers one recovery: send byte 4, wait, resend, and
	 * read again. A second negative result becomes 1302. Other codes such as 1105 return
	 * unchanged, and any send failure returns 1102.
	 */
	private int sendAndReceive(byte[] outputData, byte[][] inputData) {
		int result = 0;

		inputData[0] = new byte[0];
		try
		{
			sendBytes(outputData);
		} catch (Exception e) {
			return 1102;
		}

		try
		{
			Thread.sleep(100L);
		} catch (Exception localException1) {
		}

		result = receiveResponse(inputData);

		if (result < 0) {
			byte[] retryNack = new byte[1];
			retryNack[0] = 4;
			try {
				sendBytes(retryNack);
				try
				{
					Thread.sleep(100L);
				} catch (Exception localException2) {
				}
				sendBytes(outputData);
			} catch (Exception e) {
				return 1102;
			}

			try
			{
				Thread.sleep(100L);
			} catch (Exception localException3) {
			}

			result = receiveResponse(inputData);
			if (result < 0) {
				return 1302;
			}
		}

		return result;
	}

	/**
	 * Retries only while the probe returns -1 and the 2000 ms budget lasts. After three timeouts
	 * (200+500+1000 = 1700 ms), a fourth attempt gets roughly the remaining 300 ms. Result 0
	 * returns false and result 2 returns true; anything else, including a final -1, throws
	 * DeviceException(108).
	 */
	static boolean probeConnection(DepositDevice device) throws DeviceException {
		String address = device.port.address;
		int portId = device.portId;
		StatusProbe probe = new StatusProbe();
		long limit = System.currentTimeMillis() + 2000L;
		int attempt = 0;
		int result = -1;

		while (true) {
			long remaining = limit - System.currentTimeMillis();
			if (0L >= remaining) {
				break;
			}

			// each attempt waits longer: 200 ms, 500 ms, then 1000 ms
			if (attempt == 0) {
				if (remaining > 200L) {
					remaining = 200L;
				}
			} else if (attempt == 1) {
				if (remaining > 500L) {
					remaining = 500L;
				}
			} else if (attempt == 2) {
				if (remaining > 1000L) {
					remaining = 1000L;
				}
			}

			result = probe.probe(portId, address, "public", (int) remaining);
			if (result != -1) {
				break;
			}
			attempt++;
		}

		if (result != 0) {
			if (result != 2) {
				throw new DeviceException(108);
			}
			return true;
		}
		return false;
	}

	/**
	 * Polls port.read every 50 ms until the timeout, growing the result array with each read. A
	 * negative timeout throws 1101. A PortException code of 1009 becomes 108, 1010 is ignored so
	 * polling continues, and any other code becomes 111.
	 */
	private byte[] receiveBytes(int timeout) throws DeviceException {
		int totalDatas = 0;
		int bytesRead = 0;
		byte[] inputBuffer = new byte[1024];
		byte[] wk = new byte[0];
		byte[] result = new byte[0];
		byte[] outBuff = new byte[0];

		if (timeout < 0) {
			throw new DeviceException(1101);
		}

		long limit = System.currentTimeMillis() + timeout;

		do {
			try {
				bytesRead = this.port.read(inputBuffer, 1024);
				if (bytesRead > 0) {
					totalDatas += bytesRead;
					byte[] newWk = new byte[totalDatas];
					System.arraycopy(result, 0, newWk, 0, result.length);
					System.arraycopy(inputBuffer, 0, newWk, result.length, bytesRead);
					result = newWk;
				}

				// A read that fills all 1024 bytes suggests more is pending, so the loop
				// continues. A short read, or an empty read after some data, ends it.
				if (((bytesRead > 0) && (bytesRead < 1024)) || ((bytesRead == 0) && (totalDatas > 0)))
					break;
			}
			catch (PortException e) {
				if (e.getResultCode() == 1009) {
					throw new DeviceException(108);
				}
				if (e.getResultCode() != 1010) {
					throw new DeviceException(111);
				}
			}
			try
			{
				Thread.sleep(50L);
			} catch (Exception localException2) {
			}
		}
		while (System.currentTimeMillis() < limit);

		if (this.port.framed) {
			int k = 0;

			// strip the 0x7F 'D' 'T' chunk headers of a framed port
			for (int i = 0; i < result.length - 3; i++) {
				if ((result[i] == 127) && (result[i + 1] == 68) && (result[i + 2] == 84) && (i + 4 < result.length)) {
					// The chunk size is big-endian; for example 0x00,0x0A copies the next 10
					// bytes. Bytes outside chunks are dropped, and a chunk claiming more bytes
					// than remain stops the scan.
					int objectSize = ((result[(i + 3)] & 0xFF) << 8) + (result[(i + 4)] & 0xFF);
					int index = i + 5;
					if (objectSize > result.length - index) {
						break;
					}
					k += objectSize;
					wk = new byte[k];
					System.arraycopy(outBuff, 0, wk, 0, outBuff.length);
					System.arraycopy(result, index, wk, outBuff.length, objectSize);
					i = index + objectSize - 1;
					outBuff = wk;
				}
			}
			result = outBuff;
		}

		return result;
	}

	/**
	 * Public commands refuse state 2002 with 1102.
	 */
	static void markOffline(DepositDevice device) {
		device.setDeviceState(2002);
	}

	/**
	 * On a framed port, the data is preceded by PortFraming.framePrefix and a 4-byte block whose
	 * byte 1 holds the length as a byte, so only lengths up to 127 keep their value. Commands
	 * built in this class are at most 44 bytes. PortException codes map 1009 to 108, 1010 to 112
	 * and anything else to 111.
	 */
	final void sendBytes(byte[] by) throws DeviceException {
		CommandBuffer buff = new CommandBuffer();

		if (by == null) {
			throw new DeviceException(1101);
		}
		try {
			if (this.port.framed) {
				buff.appendAll(PortFraming.framePrefix);
				byte[] dim = new byte[4];
				dim[1] = ((byte)by.length);
				dim[2] = 68;
				dim[3] = 48;
				buff.appendAll(dim);
			}
			buff.appendAll(by);
			byte[] out = buff.getBytes();
			this.port.write(out);
		}
		catch (PortException e) {
			if (e.getResultCode() == 1009) {
				throw new DeviceException(108);
			} else if (e.getResultCode() == 1010) {
				throw new DeviceException(112);
			} else throw new DeviceException(111);
		}
	}

	/**
	 * Sleeps 200 ms only while running is true, so a thread calling this does not wait again after
	 * disconnect has cleared the flag.
	 */
	static void pauseInterval(DepositDevice device) {
		try {
			if (device.running) {
				Thread.sleep(200L);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends byte 5 and expects one acknowledgement byte within 500 ms. If it gets no valid byte or
	 * a 21, it sends 4 then 5 and reads again, keeping only the second byte of a two-byte reply. A
	 * parse failure becomes 1302, and port errors propagate as DeviceException.
	 */
	private int requestStatus(byte[] statusByte) throws DeviceException {
		int result = 0;
		byte[] buff = new byte[1];
		buff[0] = 5;

		sendBytes(buff);

		try {
			Thread.sleep(50L);
		} catch (Exception localException1) {
		}
		byte[] received = receiveBytes(500);
		result = parseAck(received, statusByte);

		if ((result < 0) || ((result == 0) && (statusByte[0] == 21))) {
			try {
				Thread.sleep(100L);
			} catch (Exception localException2) {
			}

			buff[0] = 4;
			sendBytes(buff);
			try {
				Thread.sleep(100L);
			} catch (Exception localException3) {
			}

			buff[0] = 5;
			sendBytes(buff);
			try {
				Thread.sleep(50L);
			} catch (Exception localException4) {
			}
			received = receiveBytes(500);
			if (received.length == 2) {
				byte[] newReceived = new byte[1];
				newReceived[0] = received[1];
				received = newReceived;
			}

			result = parseAck(received, statusByte);
		}

		if ((result < 0) || (statusByte.length == 0)) {
			result = 1302;
		}

		return result;
	}

	/**
	 * XORs every byte except the first and the last. The final slot is therefore ignored, and
	 * callers place the terminator 3 before calling and store the result in that last slot.
	 */
	private static byte checksum(byte[] bufferByte) {
		byte crc = 0;

		for (int i = 1; i < bufferByte.length - 1; i++) {
			crc = (byte)(crc ^ bufferByte[i]);
		}
		return crc;
	}

	/**
	 * dateString must have at least 14 characters; only bytes 0 to 13 are copied, between the
	 * 5-byte header and the terminator 3.
	 */
	final int setClock(String dateString) {
		byte[][] response = new byte[1][];

		byte[] dateByte = dateString.getBytes();
		byte[] command = new byte[21];
		command[0] = 2;
		command[1] = 17;
		command[2] = 114;
		command[3] = 48;
		command[4] = 62;
		command[5] = dateByte[0];
		command[6] = dateByte[1];
		command[7] = dateByte[2];
		command[8] = dateByte[3];
		command[9] = dateByte[4];
		command[10] = dateByte[5];
		command[11] = dateByte[6];
		command[12] = dateByte[7];
		command[13] = dateByte[8];
		command[14] = dateByte[9];
		command[15] = dateByte[10];
		command[16] = dateByte[11];
		command[17] = dateByte[12];
		command[18] = dateByte[13];
		command[19] = 3;
		command[20] = checksum(command);

		int result = sendAndReceive(command, response);
		return result;
	}

	@Override
	public final void setStatusListener(DataCallback cbListener) {
		this.statusListener = cbListener;
	}

	@Override
	public final void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	/**
	 * If initDevice fails, no thread starts and 1003 is returned. TimeSyncThread runs only on
	 * ports that are not framed. opened is set last, so commands stay refused until every thread
	 * has started.
	 */
	@Override
	public final int open() {
		boolean initE = initDevice();
		if (!initE) {
			return 1003;
		}

		this.running = true;
		if (!this.port.framed) {
			this.eventThread = new TimeSyncThread(this);
			this.eventThread.start();
		}
		this.statusRunning = true;
		this.statusThread = new DataEventThread(this);
		this.statusThread.start();
		this.pollRunning = true;
		this.pollThread = new PollThread(this);
		this.pollThread.start();
		this.opened = true;
		return 0;
	}

	@Override
	public final int beginCashReturn() {
		return 1101;
	}

	/**
	 * The command is built before the state checks. Byte 5 becomes 49, and bytes 6 to 11 hold
	 * changeSetting as six digits; for example 1500 becomes "001500".
	 */
	@Override
	public final int beginDeposit() {
		byte[] command = new byte[14];
		command[0] = 2;
		command[1] = 17;
		command[2] = 70;
		command[3] = 48;
		command[4] = 55;
		command[5] = 48;
		command[6] = 48;
		command[7] = 48;
		command[8] = 48;
		command[9] = 48;
		command[10] = 48;
		command[11] = 48;
		command[12] = 3;
		command[13] = 0;

		command[5] = 49;

		String digit = String.format("%06d", new Object[] { Integer.valueOf(this.changeSetting) });

		byte[] ascii = digit.getBytes();
		int cp = 6;
		for (int i = 0; i < ascii.length; i++) {
			command[(cp + i)] = ascii[i];
		}

		command[13] = checksum(command);

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];

			result = sendAndReceive(command, response);

			// Clearing the cached summary makes the following pollTotals treat any non-zero device
			// count as new data.
			if (result == 0) {
				this.countSummary = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
				this.totalAmount = 0;
				byte[] cmd = new byte[1];
				boolean[] initDepoE = new boolean[1];
				result = receiveStatus(cmd, initDepoE);
				if (result == 0) {
					result = pollTotals();
				}
			}
		}

		return result;
	}

	@Override
	public final int beginDepositOutside() {
		return 1101;
	}

	@Override
	public final int changeMode(int newMode) {
		return 1101;
	}

	@Override
	public final int childLock(int op) {
		return 1101;
	}

	@Override
	public final int close(int operation, int option, byte[][] result) {
		return 1101;
	}

	@Override
	public final int closeDataRead(int reset, byte[][] data) {
		return 1101;
	}

	/**
	 * Only type 3 with count 7, or type 4 with count 8, gets past the first check. With 3/7, byte
	 * 5 is 50 and every count field is filled with 63. With 4/8, byte 5 stays 49, the 3-digit
	 * fields become 48,62,62, and the 4-digit fields become 62.
	 */
	@Override
	public final int collect(int type, int count) {
		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		byte[] countD1 = {48, 48, 48};
		byte[] countD5 = {48, 48, 48};
		byte[] countD10 = {48, 48, 48};
		byte[] countD50 = {48, 48, 48};
		byte[] countD100 = {48, 48, 48, 48};
		byte[] countD500 = {48, 48, 48, 48};
		byte[] countD1000 = {48, 48, 48, 48};
		byte[] countD2000 = {48, 48, 48, 48};
		byte[] countD5000 = {48, 48, 48, 48};
		byte[] countD10000 = {48, 48, 48, 48};
		int option2 = 49;
		int fillup = 48;
		if (((type != 3) || (count != 7)) && ((type != 4) || (count != 8))) {
			return 1101;
		}
		switch (type) {
		case 0:
			break;
		case 1:
			for (int i = 0; i < 3; i++) {
				countD50[i] = 63;
			}
			break;
		case 2:
			for (int i = 0; i < 3; i++) {
				countD5[i] = 63;
			}
			break;
		case 3:
			fillup = 50;
			for (int i = 0; i < 3; i++) {
				countD1[i] = 63;
				countD5[i] = 63;
				countD10[i] = 63;
				countD50[i] = 63;
			}
			break;
		case 4:
			fillup = 49;
			for (int i = 1; i < 3; i++) {
				countD1[i] = 62;
				countD5[i] = 62;
				countD10[i] = 62;
				countD50[i] = 62;
			}
			break;
		case 7:
			for (int i = 0; i < 3; i++) {
				countD1[i] = 63;
			}
			break;
		case 8:
			for (int i = 0; i < 3; i++) {
				countD10[i] = 63;
			}
			break;
		default:
			return 1101;
		}
		switch (count) {
		case 0:
			option2 = fillup;
			break;
		case 1:
			for (int i = 0; i < 4; i++) {
				countD100[i] = 63;
			}
			option2 = fillup;
			break;
		case 2:
			for (int i = 0; i < 4; i++) {
				countD500[i] = 63;
			}
			option2 = fillup;
			break;
		case 3:
			for (int i = 0; i < 4; i++) {
				countD1000[i] = 63;
			}
			option2 = fillup;
			break;
		case 4:
			for (int i = 0; i < 4; i++) {
				countD2000[i] = 63;
			}
			option2 = fillup;
			break;
		case 5:
			for (int i = 0; i < 4; i++) {
				countD5000[i] = 63;
			}
			option2 = fillup;
			break;
		case 6:
			for (int i = 0; i < 4; i++) {
				countD10000[i] = 63;
			}
			option2 = fillup;
			break;
		case 7:
			option2 = 50;
			for (int i = 0; i < 4; i++) {
				countD100[i] = 63;
				countD500[i] = 63;
				countD1000[i] = 63;
				countD2000[i] = 63;
				countD5000[i] = 63;
				countD10000[i] = 63;
			}
			break;
		case 8:
			for (int i = 0; i < 4; i++) {
				countD100[i] = 62;
				countD500[i] = 62;
				countD1000[i] = 62;
				countD2000[i] = 62;
				countD5000[i] = 62;
				countD10000[i] = 62;
			}
			break;
		default:
			return 1101;
		}

		// Layout: a 6-byte header, 3-digit fields for 1 to 50 in ascending order (12 bytes), then
		// 4-digit fields for 100 to 10000 (24 bytes). The terminator lands at 42 and the check
		// byte at 43.
		byte[] command = new byte[44];
		command[0] = 2;
		command[1] = 17;
		command[2] = 112;
		command[3] = 50;
		command[4] = 53;
		command[5] = ((byte)option2);
		int cp = 6;

		for (int i = 0; i < 3; i++) {
			command[(cp + i)] = countD1[i];
		}
		cp += 3;

		for (int i = 0; i < 3; i++) {
			command[(cp + i)] = countD5[i];
		}
		cp += 3;
		for (int i = 0; i < 3; i++) {
			command[(cp + i)] = countD10[i];
		}
		cp += 3;
		for (int i = 0; i < 3; i++) {
			command[(cp + i)] = countD50[i];
		}
		cp += 3;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD100[i];
		}
		cp += 4;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD500[i];
		}
		cp += 4;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD1000[i];
		}
		cp += 4;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD2000[i];
		}
		cp += 4;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD5000[i];
		}
		cp += 4;
		for (int i = 0; i < 4; i++) {
			command[(cp + i)] = countD10000[i];
		}
		cp += 4;
		command[cp] = 3;
		command[(cp + 1)] = checksum(command);

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
		}
		return result;
	}

	/**
	 * Rejects an action that fails to parse, a total of 0, any count above 9999, or any count for
	 * 1000 and up above 999. The counts then go out in descending order, from 3-digit 10000 down
	 * to 4-digit 1; for example 3 of 1000 becomes "003". 6+12+24 puts the terminator at 42 and the
	 * check byte at 43.
	 */
	@Override
	public final int collectCount(String action) {
		CountRequest countRequest = new CountRequest();
		int result = 0;

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		result = checkErrors();
		if (result != 0) {
			return result;
		}

		if (!countRequest.parse(action)) {
			return 1101;
		}
		if ((countRequest.getTotal() == 0) || (countRequest.getMaxCount() > 9999) || (countRequest.getCount(1000) > 999) || (countRequest.getCount(2000) > 999) || (countRequest.getCount(5000) > 999) || (countRequest.getCount(10000)  > 999))
		{
			return 1101;
		}

		byte[] countD1 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(1)) }).getBytes();
		byte[] countD5 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(5)) }).getBytes();
		byte[] countD10 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(10)) }).getBytes();
		byte[] countD50 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(50)) }).getBytes();
		byte[] countD100 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(100)) }).getBytes();
		byte[] countD500 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(500)) }).getBytes();
		byte[] countD1000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(1000)) }).getBytes();
		byte[] countD2000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(2000)) }).getBytes();
		byte[] countD5000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(5000)) }).getBytes();
		byte[] countD10000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(10000)) }).getBytes();

		byte[] command = new byte[44];
		command[0] = 2;
		command[1] = 17;
		command[2] = 112;
		command[3] = 50;
		command[4] = 53;
		command[5] = 48;
		int cp = 6;
		for (int i = 0; i < countD10000.length; i++) {
			command[(cp + i)] = countD10000[i];
		}
		cp += countD10000.length;

		for (int i = 0; i < countD5000.length; i++) {
			command[(cp + i)] = countD5000[i];
		}
		cp += countD5000.length;

		for (int i = 0; i < countD2000.length; i++) {
			command[(cp + i)] = countD2000[i];
		}
		cp += countD2000.length;

		for (int i = 0; i < countD1000.length; i++) {
			command[(cp + i)] = countD1000[i];
		}
		cp += countD1000.length;

		for (int i = 0; i < countD500.length; i++) {
			command[(cp + i)] = countD500[i];
		}
		cp += countD500.length;

		for (int i = 0; i < countD100.length; i++) {
			command[(cp + i)] = countD100[i];
		}
		cp += countD100.length;
		for (int i = 0; i < countD50.length; i++) {
			command[(cp + i)] = countD50[i];
		}
		cp += countD50.length;

		for (int i = 0; i < countD10.length; i++) {
			command[(cp + i)] = countD10[i];
		}
		cp += countD10.length;

		for (int i = 0; i < countD5.length; i++) {
			command[(cp + i)] = countD5[i];
		}
		cp += countD5.length;

		for (int i = 0; i < countD1.length; i++) {
			command[(cp + i)] = countD1[i];
		}
		cp += countD1.length;

		command[cp] = 3;
		command[(cp + 1)] = checksum(command);

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
		}
		return result;
	}

	/**
	 * amounts[0] receives the cached summary after pollTotals refreshes it, and it stays "" on any
	 * failure.
	 */
	@Override
	public final int depositDataRead(String[] amounts) {
		int result = 0;

		amounts[0] = "";

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		result = checkErrors();
		if (result != 0) {
			return result;
		}

		synchronized(this.port.lock) {
			result = pollTotals();
			if (result == 0) {
				amounts[0] = this.countSummary;
			}
		}
		return result;
	}

	/**
	 * Clears each running flag and waits up to 1 s for its thread. The port is closed if it is
	 * still alive, and the reference is dropped only once it reports not alive.
	 */
	@Override
	public final int disconnect() {
		try {
			this.running = false;
			if (this.eventThread != null) {
				this.eventThread.join(1000L);
			}
			this.statusRunning = false;
			this.statusThread.join(1000L);
			this.pollRunning = false;
			this.pollThread.join(1000L);
		} catch (Exception localException) {
		}
		if (this.port != null) {
			try {
				if (this.port.isAlive()) {
					this.port.close((byte)32);
				}
			} catch (Exception localException1) {
			}
			if (!this.port.isAlive()) {
				this.port = null;
			}
		}
		this.opened = false;
		return 0;
	}

	/**
	 * Every count must be 999 or less, so the 4-digit fields always start with 0. With a 5-byte
	 * header, 5+36 = 41 puts the terminator at 41 and the check byte at 42 in the 43-byte command.
	 */
	@Override
	public final int dispenseCash(String action) {
		CountRequest countRequest = new CountRequest();
		int result = 0;

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		result = checkErrors();
		if (result != 0) {
			return result;
		}

		if (!countRequest.parse(action)) {
			return 1101;
		}
		if ((countRequest.getTotal() == 0) || (countRequest.getMaxCount() > 999))
		{
			return 1101;
		}

		byte[] countD1 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(1)) }).getBytes();
		byte[] countD5 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(5)) }).getBytes();
		byte[] countD10 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(10)) }).getBytes();
		byte[] countD50 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(50)) }).getBytes();
		byte[] countD100 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(100)) }).getBytes();
		byte[] countD500 = String.format("%04d", new Object[] { Integer.valueOf(countRequest.getCount(500)) }).getBytes();
		byte[] countD1000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(1000)) }).getBytes();
		byte[] countD2000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(2000)) }).getBytes();
		byte[] countD5000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(5000)) }).getBytes();
		byte[] countD10000 = String.format("%03d", new Object[] { Integer.valueOf(countRequest.getCount(10000)) }).getBytes();

		byte[] command = new byte[43];
		command[0] = 2;
		command[1] = 17;
		command[2] = 53;
		command[3] = 50;
		command[4] = 52;
		int cp = 5;
		for (int i = 0; i < countD10000.length; i++) {
			command[(cp + i)] = countD10000[i];
		}
		cp += countD10000.length;

		for (int i = 0; i < countD5000.length; i++) {
			command[(cp + i)] = countD5000[i];
		}
		cp += countD5000.length;

		for (int i = 0; i < countD2000.length; i++) {
			command[(cp + i)] = countD2000[i];
		}
		cp += countD2000.length;

		for (int i = 0; i < countD1000.length; i++) {
			command[(cp + i)] = countD1000[i];
		}
		cp += countD1000.length;

		for (int i = 0; i < countD500.length; i++) {
			command[(cp + i)] = countD500[i];
		}
		cp += countD500.length;

		for (int i = 0; i < countD100.length; i++) {
			command[(cp + i)] = countD100[i];
		}
		cp += countD100.length;

		for (int i = 0; i < countD50.length; i++) {
			command[(cp + i)] = countD50[i];
		}
		cp += countD50.length;

		for (int i = 0; i < countD10.length; i++) {
			command[(cp + i)] = countD10[i];
		}
		cp += countD10.length;

		for (int i = 0; i < countD5.length; i++) {
			command[(cp + i)] = countD5[i];
		}
		cp += countD5.length;

		for (int i = 0; i < countD1.length; i++) {
			command[(cp + i)] = countD1[i];
		}
		cp += countD1.length;

		command[cp] = 3;
		command[(cp + 1)] = checksum(command);

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
		}
		return result;
	}

	@Override
	public final int dispenseCashOutside(String action) {
		return 1101;
	}

	/**
	 * The amount must be between 0 and 999999 and is sent as six digits; for example 1234 becomes
	 * "001234" at bytes 5 to 10, followed by the terminator and the check byte.
	 */
	@Override
	public final int dispenseChange(int amount) {
		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		if ((amount < 0) || (amount > 999999)) {
			return 1101;
		}

		byte[] amountByte = String.format("%06d", new Object[] { Integer.valueOf(amount) }).getBytes();
		byte[] command = new byte[13];
		command[0] = 2;
		command[1] = 17;
		command[2] = 109;
		command[3] = 48;
		command[4] = 54;
		int cp = 5;
		for (int i = 0; i < amountByte.length; i++) {
			command[(cp + i)] = amountByte[i];
		}
		cp += amountByte.length;

		command[cp] = 3;
		command[(cp + 1)] = checksum(command);

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
		}
		return result;
	}

	@Override
	public final int dispenseChangeOutside(int amount) {
		return 1101;
	}

	/**
	 * success values 1 and 2 send the same bytes (62,62), value 3 sends 62,61, and anything else
	 * returns 1101 before any state check. On success the mode returns to 2, so the following
	 * pollTotals updates the cache without queuing data.
	 */
	@Override
	public final int endDeposit(int success) {
		byte[] command = new byte[9];
		command[0] = 2;
		command[1] = 17;
		command[2] = 95;
		command[3] = 48;
		command[4] = 50;
		command[5] = 48;
		command[6] = 48;
		command[7] = 3;

		switch(success) {
		case 1:
			command[5] = 62;
			command[6] = 62;
			break;
		case 2:
			command[5] = 62;
			command[6] = 62;
			break;
		case 3:
			command[5] = 62;
			command[6] = 61;
			break;
		default:
			return 1101;
		}

		command[8] = checksum(command);

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
			if (result == 0) {
				setMode(2);
				result = pollTotals();
			}
		}
		return result;
	}

	/**
	 * Sends 62,60 and, on success, sets mode 3. From then on pollTotals queues changed counts, and
	 * receiveStatus keeps mode 3 when byte 2 is 49.
	 */
	@Override
	public final int fixDeposit() {
		byte[] command = new byte[9];
		command[0] = 2;
		command[1] = 17;
		command[2] = 95;
		command[3] = 48;
		command[4] = 50;
		command[5] = 48;
		command[6] = 48;
		command[7] = 3;

		byte[][] response = new byte[1][];
		command[5] = 62;
		command[6] = 60;

		command[8] = checksum(command);

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		synchronized(this.port.lock) {
			result = sendAndReceive(command, response);

			if (result == 0) {
				setMode(3);
				result = pollTotals();
			}
		}
		return result;
	}

	@Override
	public final int getChangeSetting() {
		return this.changeSetting;
	}

	@Override
	public final int getDeviceFunction() {
		return this.deviceFunction;
	}

	@Override
	public final int memoryClear(int term) {
		return 1101;
	}

	@Override
	public final int openDrawer(int option) {
		return 1101;
	}

	@Override
	public final int pauseDeposit() {
		return 1101;
	}

	/**
	 * The outputs are cleared first, so callers see empty strings on every refusal.
	 */
	@Override
	public final int readCashCounts(String[] denomA, String[] denomB, boolean[] hardInitE) {
		denomA[0] = "";
		denomB[0] = "";
		hardInitE[0] = false;

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		synchronized(this.port.lock) {
			result = readCounts(denomA, denomB, hardInitE);
		}
		return result;
	}

	@Override
	public final int readDepositMode(int[] result) {
		result[0] = 0;

		return 1101;
	}

	/**
	 * Skips checkErrors, so a reset can still be sent while error 31 or the door flag is active.
	 */
	@Override
	public final int reset() {
		byte[] command = new byte[7];
		command[0] = 2;
		command[1] = 17;
		command[2] = 48;
		command[3] = 48;
		command[4] = 48;
		command[5] = 3;
		command[6] = checksum(command);

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = 0;

		synchronized(this.port.lock) {
			byte[][] response = new byte[1][];
			result = sendAndReceive(command, response);
		}
		return result;
	}

	@Override
	public final int restartDeposit() {
		return 1101;
	}

	/**
	 * Same layout and range as dispenseChange, with command code 115.
	 */
	@Override
	public final int salesRegister(int amount) {
		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}

		if ((amount < 0) || (amount > 999999)) {
			return 1101;
		}

		byte[] s = String.format("%06d", new Object[] { Integer.valueOf(amount) }).getBytes();
		byte[] command = new byte[13];
		command[0] = 2;
		command[1] = 17;
		command[2] = 115;
		command[3] = 48;
		command[4] = 54;
		int cp = 5;
		for (int i = 0; i < s.length; i++) {
			command[(cp + i)] = s[i];
		}
		cp += s.length;

		command[cp] = 3;
		command[(cp + 1)] = checksum(command);

		synchronized(this.port.lock) {
			byte[][] temp = new byte[1][];

			result = sendAndReceive(command, temp);
		}
		return result;
	}

	/**
	 * Passes raw bytes to the device. A lone byte 5 uses the acknowledgement exchange in
	 * requestStatus and returns the single status byte, with any exception there becoming 1302.
	 * Everything else goes through sendAndReceive. checkErrors is not consulted.
	 */
	@Override
	public final int sendCommand(byte[] inData, byte[][] rcvData) {
		rcvData[0] = new byte[0];

		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		synchronized(this.port.lock) {
			int result;
			if ((inData.length == 1) && (inData[0] == 5))
				try {
					byte[] ret = new byte[1];
					result = requestStatus(ret);
					if (result == 0) {
						byte[] temp = new byte[1];
						temp[0] = ret[0];
						rcvData[0] = temp;
					}
				} catch (Exception e) {
					return 1302;
				}
			else {
				result = sendAndReceive(inData, rcvData);
			}
			return result;
		}
	}

	@Override
	public final int setChangeSetting(int type) {
		this.changeSetting = type;
		return 0;
	}

	@Override
	public final int setDepositMode(int depoMode) {
		return 1101;
	}

	@Override
	public final int setDeviceFunction(int deviceFunction) {
		this.deviceFunction = deviceFunction;
		return 0;
	}

	@Override
	public final int sswSet(int swNo, int bitNo, int bitData) {
		return 1101;
	}

	@Override
	public final int supply() {
		return 1101;
	}

	@Override
	public final int supplyCounts(int amount, String[] denomA) {
		denomA[0] = "";

		return 1101;
	}

	/**
	 * Accepts 10 characters (seconds are then set to "00") or 12 characters in yyMMddHHmmss form.
	 * Non-lenient parsing rejects out-of-range fields with 1101. The date is reformatted with a
	 * four-digit year into the 14 characters that setClock copies.
	 */
	@Override
	public final int timeSet(String dateTime) {
		if (!this.opened) {
			return 1003;
		}

		if (this.deviceState == 2002) {
			return 1102;
		}

		int result = checkErrors();
		if (result != 0) {
			return result;
		}
		Date date = null;
		int dateTimeLen = dateTime.length();
		String outputStr;
		if (dateTimeLen == 10) {
			dateTime = dateTime + "00";
		} else if (dateTimeLen != 12) {
			return 1101;
		}

		SimpleDateFormat sdfIn = new SimpleDateFormat("yyMMddHHmmss");
		sdfIn.setLenient(false);
		try {
			date = sdfIn.parse(dateTime);
		} catch (Exception e) {
			return 1101;
		}
		SimpleDateFormat sdfOut = new SimpleDateFormat("yyyyMMddHHmmss");
		outputStr = sdfOut.format(date);
		synchronized(this.port.lock) {
			result = setClock(outputStr);
		}
		return result;
	}
}
