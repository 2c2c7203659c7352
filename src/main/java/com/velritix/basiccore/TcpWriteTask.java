package com.velritix.basiccore;

/**
 * Worker for TCP writes; the program waits until write returns.
 */
final class TcpWriteTask implements Runnable {
	final Run host;

	TcpWriteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes tcpText to the connection at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].write(host.tcpText);
		host.scheduleRun();
	}
}
