package com.velritix.basiccore;

/** USBOPEN on its own thread: opens the USB serial connection, then resumes the program. */
final class UsbConnectTask implements Runnable {
	final Run host;

	UsbConnectTask(Run parent) {
		host = parent;
	}

	/**
	 * Port settings are read from host when this runs, possibly after a permission dialog, so they
	 * must still be USBOPEN's.
	 */
	@Override
	public final void run() {
		// A failed open leaves state 2 and the reason in lastError, which USBGETSTATE and
		// USBGETERROR$ report; the program goes on either way.
		Run.usbConnections[host.usbChannel].open(host.usbPortName, host.usbBaud, host.usbDataBits,
				host.usbStopBits, host.usbParity, host.usbTimeout);
		host.scheduleRun();
	}
}
