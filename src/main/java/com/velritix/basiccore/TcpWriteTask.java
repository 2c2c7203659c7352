package com.velritix.basiccore;

final class TcpWriteTask implements Runnable {
	final Run host;

	TcpWriteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Applies currentLabel to the entry at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].write(host.currentLabel);
		host.scheduleRun();
	}
}
