package com.velritix.basiccore;

/** USBCLOSE on its own thread: closes the USB connection, then resumes the program. */
final class UsbReadTask implements Runnable {
	final Run host;

	UsbReadTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Despite the class name this closes the connection; closing one that isn't open does
		// nothing.
		Run.usbConnections[host.usbChannel].close();
		host.scheduleRun();
	}
}
