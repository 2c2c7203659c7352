package com.velritix.basiccore;

final class TcpReadUtfTask implements Runnable {
	final Run host;

	TcpReadUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the UTF string read from the connection in currentTarget, then resumes the program.
		host.currentTarget.setString(Run.entries[host.currentIndex].readUtf());
		host.scheduleRun();
	}
}
