package com.velritix.basiccore;

final class ReadStringTask implements Runnable {
	final Run host;

	ReadStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the entry's string in currentTarget, then resumes the program.
		host.currentTarget.setString(Run.tcpConnections[host.currentIndex].readUtf());
		host.scheduleRun();
	}
}
