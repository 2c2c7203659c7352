package com.velritix.basiccore;

final class ReadValueTask implements Runnable {
	final Run host;

	ReadValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the value read for currentLine into currentTarget, then resumes the program.
		host.currentTarget.setString(Run.tcpConnections[host.currentIndex].readText(host.currentLine));
		host.scheduleRun();
	}
}
