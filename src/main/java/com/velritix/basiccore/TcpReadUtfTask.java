package com.velritix.basiccore;

/**
 * Worker for TCP UTF reads; resumes after readUtf's result is stored.
 */
final class TcpReadUtfTask implements Runnable {
	final Run host;

	TcpReadUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the UTF string read from the connection in tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readUtf());
		host.scheduleRun();
	}
}
