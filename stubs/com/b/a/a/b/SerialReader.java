// Stand-in for the usb-serial driver's reader (the serial I/O manager), reached in this package: it hands what the port reads to a listener.
package com.b.a.a.b;

import com.b.a.a.a.SerialPort;

import java.util.Arrays;

/** Runs until stop() is called or the port closes, passing each read to the listener. */
public final class SerialReader implements Runnable {
	/** how long one read waits, so that stop() is noticed soon */
	private static final int READ_WAIT_MILLIS = 50;

	private final SerialPort port;
	private final SerialReaderListener listener;
	private volatile boolean stopped;

	public SerialReader(SerialPort port, SerialReaderListener listener) {
		this.port = port;
		this.listener = listener;
	}

	/** stop: the run ends after the read in progress */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		try {
			while (!stopped) {
				int length = port.read(buffer, READ_WAIT_MILLIS);
				if (length < 0) {
					break;
				}
				if (length > 0 && !stopped) {
					listener.onNewData(Arrays.copyOf(buffer, length));
				}
			}
		} catch (Exception e) {
			if (!stopped) {
				listener.onRunError(e);
			}
		}
	}
}
