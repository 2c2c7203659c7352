package com.velritix.basiccore;

final class TcpWriteTask implements Runnable {
	final Run host;

	TcpWriteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes currentLabel to the connection at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].write(host.currentLabel);
		host.scheduleRun();
	}
}
