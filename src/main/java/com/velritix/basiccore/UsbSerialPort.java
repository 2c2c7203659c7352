/*
 * Wraps one USB serial connection and reports most failures through default return values and a
 * stored error string rather than by throwing. Static queries look up attached devices by name
 * through a UsbManager captured by the first constructed instance. open probes a driver, opens and
 * configures the port, then runs a reader on a single background thread; that reader's listener
 * fills the shared StringBuffer. read, readLine and readLineUtf8 drain that buffer under timeouts,
 * while the write methods push bytes directly. The state field gates every I/O call, and close
 * releases the connection, stops the reader and drops the buffers.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialPort {

	/**
	 * Single worker thread that runs each reader open starts; a previous reader is stopped before
	 * a new one is submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	// ------------ Instance Fields ------------

	private com.b.a.a.a.UsbSerialDriver driver;
	private com.b.a.a.a.SerialPort connection;
	private Context context;
	/**
	 * Port state: 0 closed, 1 open, 2 open failed, 3 write or reader error; only 1 passes isOpen,
	 * so the read loops end as soon as the listener or another call changes it.
	 */
	int state = 0;
	String lastError = null;
	/**
	 * Kept across readLine calls so that an LF arriving right after a line-ending CR is swallowed
	 * instead of ending an empty line.
	 */
	private boolean lastWasCr;
	private com.b.a.a.b.SerialReader reader;
	/**
	 * Milliseconds, set by open; bounds the read and readLine waits and is passed to each write.
	 */
	private int timeout;

	/**
	 * Returns null, not an empty array, when no manager exists, no device is attached or the
	 * lookup throws.
	 */
	public static String[] listDeviceNames() {
		if (usbManager == null) {
			return null;
		}
		try {
			ArrayList<String> deviceNames = new ArrayList<String>();
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				deviceNames.add(usbDevice.getDeviceName());
			}
			if (deviceNames.size() > 0) {
				return deviceNames.toArray(new String[deviceNames.size()]);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Shared by all instances and set by the first constructor call, so the static queries return
	 * their defaults until one port object has been created.
	 */
	static UsbManager usbManager;

	/**
	 * Returns "" when the device isn't found, has no driver, or the lookup fails.
	 */
	public static String getDriverName(String deviceName) {
		if (usbManager == null) {
			return "";
		}
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice.getDeviceName().equals(deviceName)) {
					String driverName = com.b.a.a.a.UsbSerialProber.getDriverName(usbDevice);
					if (driverName != null) {
						return driverName;
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns 0 for an unknown name or a failed lookup, as getVendorId does.
	 */
	public static int getProductId(String deviceName) {
		if (usbManager == null) {
			return 0;
		}
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice.getDeviceName().equals(deviceName)) {
					return usbDevice.getProductId();
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public static int getVendorId(String deviceName) {
		if (usbManager == null) {
			return 0;
		}
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice.getDeviceName().equals(deviceName)) {
					return usbDevice.getVendorId();
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Returns the name of the first non-null device in the manager map's iteration order, or an
	 * empty string.
	 */
	public static String findFirstDeviceName() {
		if (usbManager == null) {
			return "";
		}
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice == null) {
				} else {
					return usbDevice.getDeviceName();
				}

			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * open calls this first and fails with state 2 and "No Permission" when it returns false.
	 */
	public static boolean hasPermission(String deviceName) {
		if (usbManager == null) {
			return false;
		}
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice.getDeviceName().equals(deviceName)) {
					return usbManager.hasPermission(usbDevice);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private final com.b.a.a.b.SerialReaderListener listener = new SerialPortListener(this);
	/**
	 * Received data, one char per byte in 0..255; the listener appends and read deletes while both
	 * hold this object's lock. open replaces it and close sets it to null.
	 */
	StringBuffer buffer;
	/**
	 * Reused across writes and grown only when a message is longer, so bytes past the current
	 * length may hold older data; writes send only length bytes.
	 */
	private byte[] writeBuffer = null;
	private int writeIndex;
	private int length;
	/**
	 * Loop index the listener uses while copying a received chunk.
	 */
	int byteIndex;

	private boolean isOpen() {
		return state == 1;
	}

	private void stopReader() {
		if (reader != null) {
			reader.stop();
			reader = null;
		}
	}

	public final int available() {
		if (!isOpen()) {
			return 0;
		}
		try {
			if (buffer != null) {
				return buffer.length();
			}
		} catch (Exception e) {
			setLastError(e.toString());
		}
		return 0;
	}

	/**
	 * Waits until length chars are buffered or timeout ms pass, then takes up to length chars from
	 * the front; e.g. with length 5 and only 3 buffered at the deadline it returns those 3, and
	 * with none an empty string. The wait polls without sleeping, and exceptions are ignored so
	 * the loop retries while the port stays open.
	 */
	public final synchronized String read(int length) {
		if (!isOpen()) {
			return "";
		}
		long endTime = System.currentTimeMillis() + timeout;
		while (state == 1) {
			try {
				if ((buffer.length() < length) && (System.currentTimeMillis() <= endTime)) {
					continue;
				}
				if (buffer.length() > 0) {
					char[] charBuffer;
					// Locked so the chars removed are exactly the ones copied, even while the
					// listener keeps appending.
					synchronized (buffer) {
						int numChars = Math.min(buffer.length(), length);
						charBuffer = new char[numChars];
						buffer.getChars(0, numChars, charBuffer, 0);
						buffer.delete(0, numChars);
					}
					return new String(charBuffer);
				}
				return "";
			} catch (Exception ex) {
			}
		}
		return "";
	}

	// =================== LastError ===============================
	public final void setLastError(String s) {
		// Keeps the first error: a message is stored only when none is held, and null clears it,
		// as close and the constructor do.
		if ((lastError == null) || (s == null)) {
			lastError = s;
		}
	}

	/**
	 * Stores the context and, on the first instance only, fetches the USB manager that the static
	 * queries use.
	 */
	@SuppressLint("InlinedApi")
	UsbSerialPort(Context context) {
		state = 0;
		setLastError(null);
		this.context = context;
		if (usbManager == null) {
			usbManager = (UsbManager) (this.context.getSystemService(Context.USB_SERVICE));
		}
		lastWasCr = false;

	}

	public final void setDtr(boolean value) {
		if (usbManager == null) {
			return;
		}
		if (connection == null) {
			return;
		}
		if (!isOpen()) {
			return;
		}
		try {
			connection.setDTR(value);
		} catch (Exception ex) {
			setLastError(ex.toString());
		}
	}

	/**
	 * Checks permission, closes any current connection, resets the buffer and line state, probes a
	 * driver, opens and configures its port, then starts a reader. A failure sets state 2, records
	 * the error and returns false; dataBits, stopBits and parity go straight to the driver port.
	 */
	public final boolean open(String deviceName, int baudRate, int dataBits, int stopBits, int parity, int timeout) {
		boolean retval = true;
		if (!hasPermission(deviceName)) {
			setLastError("No Permission");
			state = 2;
			return false;
		}
		// A port that is already open lets its device go before it opens again.
		close();
		this.buffer = new StringBuffer();
		lastWasCr = false;
		this.driver = null;
		this.connection = null;
		stopReader();
		try {
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				if (usbDevice.getDeviceName().equals(deviceName)) {
					this.driver = com.b.a.a.a.UsbSerialProber.probeDevice(usbDevice);
					if (this.driver == null) {
						setLastError("No UsbSerialDriver available");
						state = 2;
						return false;
					}
					connection = this.driver.getPort();
					if (connection == null) {
						setLastError("No UsbSerialDriver available");
						state = 2;
						return false;
					}
					// The port has to be opened before its parameters can be set.
					connection.open(usbManager);
					connection.setParameters(baudRate, dataBits, stopBits, parity);
					this.timeout = timeout;
					// Open is recorded only after configuration succeeds, so a throw above leaves
					// state 2 from the catch.
					state = 1;
				}
			}
		} catch (Exception ex) {
			setLastError(ex.toString());
			state = 2;
			// Releases a port that opened but failed to configure; errors from this close are
			// dropped so the first error stays recorded.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex2) {
				}
			}
			return false;
		}
		if (connection != null) {
			// The reader starts only once the connection is configured, with the fresh buffer
			// already in place.
			reader = new com.b.a.a.b.SerialReader(connection, listener);
			executor.submit(reader);
		}
		return retval;

	}

	public final void setRts(boolean value) {
		if (usbManager == null) {
			return;
		}
		if (connection == null) {
			return;
		}
		if (!isOpen()) {
			return;
		}
		try {
			connection.setRTS(value);
		} catch (Exception ex) {
			setLastError(ex.toString());
		}
	}

	/**
	 * Collects chars one at a time until CR or LF and returns them without the terminator, or
	 * whatever was gathered when the timeout passes. E.g. for input A B CR LF C, the first call
	 * returns AB and sets lastWasCr, and the next call skips the LF and then collects C.
	 */
	public final synchronized String readLine() {
		if (!isOpen()) {
			return "";
		}
		long eTime = System.currentTimeMillis() + timeout;
		StringBuffer sb = new StringBuffer();
		do {
			String readByte = read(1);
			if (readByte.length() == 1) {
				char ch = readByte.charAt(0);
				boolean handleCR = true;
				// An LF right after a CR belongs to the line that the CR already ended.
				if ((lastWasCr) && (ch == 10)) {
					handleCR = false;
				}
				lastWasCr = false;
				if (handleCR) {
					if (ch == 10 || ch == 13) {
						if (ch == 13) {
							lastWasCr = true;
						}
						return (sb.length() > 0) ? sb.toString() : "";
					}
					sb.append(ch);
				}
			}
		} while (System.currentTimeMillis() <= eTime);
		return (sb.length() > 0) ? sb.toString() : "";
	}

	/**
	 * Turns the line back into its exact received bytes (ISO-8859-1 maps chars 0..255 one to one)
	 * and decodes them as UTF-8; e.g. bytes C3 A9 become é. An empty or failed line gives an empty
	 * string.
	 */
	public final synchronized String readLineUtf8() {
		if (!isOpen()) {
			return "";
		}
		String readLine = readLine();
		if (readLine.length() > 0) {
			try {
				// the buffer holds one char per received byte
				byte[] bytes = readLine.getBytes("ISO-8859-1");
				return new String(bytes, "UTF-8");
			} catch (Exception ex) {
				setLastError(ex.toString());
			}
		}
		return "";
	}

	/**
	 * Does nothing when there is no connection. If the port's close throws, the error is recorded
	 * and the state, reader and buffers stay as they were.
	 */
	public final void close() {
		if (usbManager == null) {
			return;
		}
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (Exception ex) {
			setLastError(ex.toString());
			return;
		}
		// The reader is stopped only after the port has closed; then all per-connection state is
		// dropped and the error is cleared.
		stopReader();
		state = 0;
		setLastError(null);
		this.driver = null;
		this.connection = null;
		buffer = null;
		writeBuffer = null;
	}

	// =================== Data IO ===================

	public final synchronized boolean writeRaw(String data) {
		// Sends each char's low 8 bits as one byte, mirroring how the listener stores input; e.g.
		// 'A' sends 65, while a char above 255 loses its high bits. An empty string sends nothing
		// and returns true; a write failure sets state 3.
		if (!isOpen()) {
			return false;
		}
		if (connection == null) {
			state = 3;
			return false;
		}
		if (data.length() > 0) {
			try {
				length = data.length();
				if (writeBuffer == null) {
					writeBuffer = new byte[length];
				}
				if (writeBuffer.length < length) {
					writeBuffer = new byte[length];
				}
				for (writeIndex = 0; writeIndex < length; writeIndex++) {
					writeBuffer[writeIndex] = (byte) (data.charAt(writeIndex) & 0xff);
				}
				connection.write(writeBuffer, length, timeout);
			} catch (Exception ex) {
				state = 3;
				setLastError(ex.toString());
				return false;
			}
		}
		return true;
	}

	public final synchronized boolean writeUtf8Line(String data) {
		// Encodes the text as UTF-8 and appends one LF byte (10), e.g. "é!" sends C3 A9 21 0A.
		// Empty text sends nothing, not even the LF.
		if (!isOpen()) {
			return false;
		}
		if (connection == null) {
			state = 3;
			return false;
		}
		if (data.length() > 0) {
			try {
				byte[] bytes = data.getBytes("UTF-8");
				length = bytes.length + 1;
				if (writeBuffer == null) {
					writeBuffer = new byte[length];
				}
				if (writeBuffer.length < length) {
					writeBuffer = new byte[length];
				}
				for (writeIndex = 0; writeIndex < bytes.length; writeIndex++) {
					writeBuffer[writeIndex] = bytes[writeIndex];
				}
				// After the copy loop writeIndex equals bytes.length, the slot reserved for the
				// LF.
				writeBuffer[writeIndex] = 10;
				connection.write(writeBuffer, length, timeout);
			} catch (Exception ex) {
				state = 3;
				setLastError(ex.toString());
				return false;
			}
		}
		return true;
	}

	public final synchronized boolean writeLine(String data) {
		// Goes through writeRaw, so the text is sent as low bytes, and even an empty string sends
		// the LF.
		return writeRaw(data + "\n");
	}

	public final boolean getCd() {
		// This and the other line getters below return false when there is no manager or
		// connection, the port is not open, or the driver call throws, so false does not always
		// mean the line is low.
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getCD();
		} catch (Exception e) {
			setLastError(e.toString());
		}
		return false;
	}

	public final boolean getCts() {
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getCTS();
		} catch (Exception e) {
			setLastError(e.toString());
		}
		return false;
	}

	public final boolean getDsr() {
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getDSR();
		} catch (Exception ex) {
			setLastError(ex.toString());
		}
		return false;
	}

	public final boolean getDtr() {
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getDTR();
		} catch (Exception e) {
			setLastError(e.toString());
		}
		return false;
	}

	public final boolean getRi() {
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getRI();
		} catch (Exception ex) {
			setLastError(ex.toString());
		}
		return false;
	}

	public final boolean getRts() {
		if (usbManager == null) {
			return false;
		}
		if (connection == null) {
			return false;
		}
		if (!isOpen()) {
			return false;
		}
		try {
			return connection.getRTS();
		} catch (Exception ex) {
			setLastError(ex.toString());
		}
		return false;
	}
}
