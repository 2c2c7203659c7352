package com.velritix.basiccore;

final class TcpReadLineTask implements Runnable {
	final Run host;

	TcpReadLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the line read from the connection in currentTarget, then resumes the program.
		host.currentTarget.setString(Run.entries[host.currentIndex].readLine());
		host.scheduleRun();
	}
}
