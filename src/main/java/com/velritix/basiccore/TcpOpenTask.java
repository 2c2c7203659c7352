package com.velritix.basiccore;

final class TcpOpenTask implements Runnable {
	final Run host;

	TcpOpenTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Opens the connection with the current parameters, then resumes the program.
		Run.entries[host.currentIndex].connect(host.currentName, host.currentDimension, host.currentChar, host.currentFlags, host.currentCount);
		host.scheduleRun();
	}
}
