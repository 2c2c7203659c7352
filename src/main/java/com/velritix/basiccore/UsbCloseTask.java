package com.velritix.basiccore;

/** USBCLOSE on its own thread: closes the USB connection, then resumes the program. */
final class UsbCloseTask implements Runnable {
	final Run host;

	UsbCloseTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Closing a connection that isn't open does nothing.
		Run.usbConnections[host.usbChannel].close();
		// Resumes even when nothing was open, since close then does nothing.
		host.scheduleRun();
	}
}
