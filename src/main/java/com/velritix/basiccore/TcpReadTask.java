package com.velritix.basiccore;

/**
 * Worker for a TCP read; the program waits until readText returns.
 */
final class TcpReadTask implements Runnable {
	final Run host;

	TcpReadTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores up to tcpReadLimit chars read from the connection in tcpResultVar, then resumes the program.
		host.tcpResultVar.setString(Run.tcpConnections[host.tcpIndex].readText(host.tcpReadLimit));
		host.scheduleRun();
	}
}
