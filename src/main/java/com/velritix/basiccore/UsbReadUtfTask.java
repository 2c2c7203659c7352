package com.velritix.basiccore;

/** USBREADUTF on its own thread: reads one UTF-8 line into the variable, then resumes. */
final class UsbReadUtfTask implements Runnable {
	final Run host;

	UsbReadUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// The received bytes of one line are decoded as UTF-8.
		host.usbResultVar.setString(Run.usbConnections[host.usbChannel].readLineUtf8());
		// Resumes only after the decoded line is stored, so the next statement sees it.
		host.scheduleRun();
	}
}
