package com.velritix.basiccore;

/**
 * Worker for TCP UTF writes; the program waits until writeUtf returns.
 */
final class TcpWriteUtfTask implements Runnable {
	final Run host;

	TcpWriteUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Writes tcpText as UTF to the connection at tcpIndex, then resumes the program.
		Run.tcpConnections[host.tcpIndex].writeUtf(host.tcpText);
		host.scheduleRun();
	}
}
