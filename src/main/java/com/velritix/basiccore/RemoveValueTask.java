package com.velritix.basiccore;

final class RemoveValueTask implements Runnable {
	final Run host;

	RemoveValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Removes currentLabel from the entry at currentIndex, then resumes the program.
		Run.tcpConnections[host.currentIndex].writeUtf(host.currentLabel);
		host.scheduleRun();
	}
}
