package com.velritix.basiccore;

final class TcpReadTask implements Runnable {
	final Run host;

	TcpReadTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores up to currentLine chars read from the connection in currentTarget, then resumes the program.
		host.currentTarget.setString(Run.entries[host.currentIndex].readText(host.currentLine));
		host.scheduleRun();
	}
}
