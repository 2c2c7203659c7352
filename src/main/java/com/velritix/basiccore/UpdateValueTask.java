package com.velritix.basiccore;

final class UpdateValueTask implements Runnable {
	final Run host;

	UpdateValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies tcpText to the entry at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].writeLine(host.tcpText);
		host.scheduleRun();
	}
}
