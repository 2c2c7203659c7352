package com.velritix.basiccore;

final class RemoveValueTask implements Runnable {
	final Run host;

	RemoveValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Removes tcpText from the entry at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].writeUtf(host.tcpText);
		host.scheduleRun();
	}
}
