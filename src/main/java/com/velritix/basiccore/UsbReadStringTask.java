package com.velritix.basiccore;

/** USBREAD on its own thread: reads up to usbReadLength chars into the variable, then resumes. */
final class UsbReadStringTask implements Runnable {
	final Run host;

	UsbReadStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// read waits up to the connection's timeout and gives "" when nothing arrived.
		host.usbResultVar.setString(Run.usbConnections[host.usbChannel].read(host.usbReadLength));
		// Resumes after a timeout too; the variable then holds an empty string.
		host.scheduleRun();
	}
}
