// Stand-in for the usb-serial driver's port, reached in this package: a loopback plug that hands back to the reader what was written to it.
package com.b.a.a.a;

import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A serial port with a loopback plug on it. write appends the bytes to a
 * buffer that the reader gets back (read). The plug also joins the modem control lines as a
 * full loopback plug does: RTS to CTS, and DTR to DSR and CD; RI is not joined and stays off.
 * open, close and setParameters only record their values.
 */
public final class SerialPort {
	private byte[] pending = new byte[256];
	private int pendingLength;
	private boolean open;
	private UsbManager usbManager;
	private int baudRate;
	private int dataBits;
	private int stopBits;
	private int parity;
	private boolean dtr;
	private boolean rts;

	SerialPort() {
	}

	/** open */
	public synchronized void open(UsbManager manager) throws IOException {
		this.usbManager = manager;
		this.open = true;
		notifyAll();
	}

	/** setParameters(baudRate, dataBits, stopBits, parity) */
	public synchronized void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	/** write: the first length bytes of src go to the reader; timeout is not needed here */
	public synchronized void write(byte[] src, int length, int timeout) throws IOException {
		if (!open) {
			throw new IOException("Port not open");
		}
		if (length <= 0) {
			return;
		}
		if (pendingLength + length > pending.length) {
			byte[] bigger = new byte[Math.max(pending.length * 2, pendingLength + length)];
			System.arraycopy(pending, 0, bigger, 0, pendingLength);
			pending = bigger;
		}
		System.arraycopy(src, 0, pending, pendingLength, length);
		pendingLength += length;
		notifyAll();
	}

	/**
	 * Read, used by the reader (com.b.a.a.b.SerialReader): waits up to timeoutMillis for written bytes and
	 * moves as many as fit into dest. Returns how many, 0 when none came, -1 when the port is
	 * closed.
	 */
	public synchronized int read(byte[] dest, int timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (open && pendingLength == 0) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return 0;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("Read interrupted", e);
			}
		}
		if (!open) {
			return -1;
		}
		int count = Math.min(dest.length, pendingLength);
		System.arraycopy(pending, 0, dest, 0, count);
		System.arraycopy(pending, count, pending, 0, pendingLength - count);
		pendingLength -= count;
		return count;
	}

	/** setDTR */
	public synchronized void setDTR(boolean value) throws IOException {
		this.dtr = value;
	}

	/** setRTS */
	public synchronized void setRTS(boolean value) throws IOException {
		this.rts = value;
	}

	/** getCD: joined to DTR by the plug */
	public synchronized boolean getCD() throws IOException {
		return dtr;
	}

	/** getCTS: joined to RTS by the plug */
	public synchronized boolean getCTS() throws IOException {
		return rts;
	}

	/** getDSR: joined to DTR by the plug */
	public synchronized boolean getDSR() throws IOException {
		return dtr;
	}

	/** getDTR */
	public synchronized boolean getDTR() throws IOException {
		return dtr;
	}

	/** getRI: not joined, so off */
	public synchronized boolean getRI() throws IOException {
		return false;
	}

	/** getRTS */
	public synchronized boolean getRTS() throws IOException {
		return rts;
	}

	/** close: bytes not yet read are lost, as they are when a real port closes */
	public synchronized void close() throws IOException {
		this.open = false;
		this.usbManager = null;
		this.pendingLength = 0;
		notifyAll();
	}
}
