package com.velritix.basiccore;

/** USBREAD on its own thread: reads up to bufferSize2 chars into the variable, then resumes. */
final class UsbReadStringTask implements Runnable {
	final Run host;

	UsbReadStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// read waits up to the connection's timeout and gives "" when nothing arrived.
		host.activeShape.setString(Run.usbConnections[host.bufferX].read(host.bufferSize2));
		host.scheduleRun();
	}
}
