package com.velritix.basiccore;

final class ReadLengthTask implements Runnable {
	final Run host;

	ReadLengthTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the entry's length in currentTarget, then resumes the program.
		host.currentTarget.setString(Run.tcpConnections[host.currentIndex].readLine());
		host.scheduleRun();
	}
}
