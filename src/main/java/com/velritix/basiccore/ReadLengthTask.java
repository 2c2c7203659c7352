package com.velritix.basiccore;

final class ReadLengthTask implements Runnable {
	final Run host;

	ReadLengthTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the entry's length in tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readLine());
		host.scheduleRun();
	}
}
