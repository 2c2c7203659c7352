package com.velritix.basiccore;

final class TcpWriteLineTask implements Runnable {
	final Run host;

	TcpWriteLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies currentLabel to the entry at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].writeLine(host.currentLabel);
		host.scheduleRun();
	}
}
