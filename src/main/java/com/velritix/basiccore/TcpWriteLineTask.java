package com.velritix.basiccore;

final class TcpWriteLineTask implements Runnable {
	final Run host;

	TcpWriteLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes currentLabel and a line end to the connection at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].writeLine(host.currentLabel);
		host.scheduleRun();
	}
}
