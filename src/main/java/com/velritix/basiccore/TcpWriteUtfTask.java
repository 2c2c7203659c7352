package com.velritix.basiccore;

final class TcpWriteUtfTask implements Runnable {
	final Run host;

	TcpWriteUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes currentLabel as UTF to the connection at currentIndex, then resumes the program.
		Run.entries[host.currentIndex].writeUtf(host.currentLabel);
		host.scheduleRun();
	}
}
