package com.velritix.basiccore;

final class ReadStringTask implements Runnable {
	final Run host;

	ReadStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the entry's string in tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readUtf());
		host.scheduleRun();
	}
}
