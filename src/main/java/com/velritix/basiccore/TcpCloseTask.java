package com.velritix.basiccore;

final class TcpCloseTask implements Runnable {
	final Run host;

	TcpCloseTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Closes the connection at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].disconnect();
		host.scheduleRun();
	}
}
