package com.velritix.basiccore;

/**
 * Worker for a TCP close; the program waits until disconnect returns.
 */
final class TcpCloseTask implements Runnable {
	final Run host;

	TcpCloseTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Closes the connection at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].disconnect();
		host.scheduleRun();
	}
}
