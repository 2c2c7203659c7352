package com.velritix.basiccore;

final class SetValueTask implements Runnable {
	final Run host;

	SetValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies tcpText to the entry at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].write(host.tcpText);
		host.scheduleRun();
	}
}
