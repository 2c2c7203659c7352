package com.velritix.basiccore;

final class SetValueTask implements Runnable {
	final Run host;

	SetValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies currentLabel to the entry at currentIndex, then resumes the program.
		Run.tcpConnections[host.currentIndex].write(host.currentLabel);
		host.scheduleRun();
	}
}
