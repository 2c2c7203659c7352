package com.velritix.basiccore;

final class ClearTask implements Runnable {
	final Run host;

	ClearTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Clears the entry at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].disconnect();
		host.scheduleRun();
	}
}
