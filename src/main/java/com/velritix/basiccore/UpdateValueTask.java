package com.velritix.basiccore;

final class UpdateValueTask implements Runnable {
	final Run host;

	UpdateValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies currentLabel to the entry at currentIndex, then resumes the program.
		Run.tcpConnections[host.currentIndex].writeLine(host.currentLabel);
		host.scheduleRun();
	}
}
