package com.velritix.basiccore;

/**
 * Worker for TCP line writes; the program waits until writeLine returns.
 */
final class TcpWriteLineTask implements Runnable {
	final Run host;

	TcpWriteLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes tcpText and a line end to the connection at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].writeLine(host.tcpText);
		host.scheduleRun();
	}
}
