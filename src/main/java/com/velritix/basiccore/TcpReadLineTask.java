package com.velritix.basiccore;

/**
 * Resumes only after readLine returns and the variable is set.
 */
final class TcpReadLineTask implements Runnable {
	final Run host;

	TcpReadLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the line read from the connection in tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readLine());
		host.scheduleRun();
	}
}
