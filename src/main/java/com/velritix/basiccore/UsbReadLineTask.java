package com.velritix.basiccore;

/** USBREADLN on its own thread: reads one line into the variable, then resumes the program. */
final class UsbReadLineTask implements Runnable {
	final Run host;

	UsbReadLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// The line comes without its CR or LF; a timeout gives what arrived so far, possibly "".
		host.usbResultVar.setString(Run.usbConnections[host.usbChannel].readLine());
		// Resumes after every read, timeout included, so an empty result is the program's to
		// check.
		host.scheduleRun();
	}
}
