package com.velritix.basiccore;

final class ReadValueTask implements Runnable {
	final Run host;

	ReadValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the value read for tcpReadLimit into tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readText(host.tcpReadLimit));
		host.scheduleRun();
	}
}
