// Stand-in for the usb-serial driver's reader (the serial I/O manager), reached by these names: it hands what the port reads to a listener.
package com.b.a.a.b;

import com.b.a.a.a.n;

import java.util.Arrays;

/** Runs until a() is called or the port closes, passing each read to the listener. */
public final class a_2 implements Runnable {
	/** how long one read waits, so that a() is noticed soon */
	private static final int READ_WAIT_MILLIS = 50;

	private final n port;
	private final b_2 listener;
	private volatile boolean stopped;

	public a_2(n port, b_2 listener) {
		this.port = port;
		this.listener = listener;
	}

	/** stop: the run ends after the read in progress */
	public void a() {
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
					listener.a(Arrays.copyOf(buffer, length));
				}
			}
		} catch (Exception e) {
			if (!stopped) {
				listener.a(e);
			}
		}
	}
}
