package com.velritix.basiccore;

/**
 * Reads host's fields at run time, unlike TcpOpenNoResumeTask, since the program waits.
 */
final class TcpOpenTask implements Runnable {
	final Run host;

	TcpOpenTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Opens the connection with the current parameters, then resumes the program.
		Run.tcpConnections[host.tcpIndex].connect(host.tcpHost, host.tcpPort, host.tcpMode, host.tcpConnectTimeout, host.tcpInputTimeout);
		host.scheduleRun();
	}
}
