package com.velritix.basiccore;

/**
 * Opens while the program runs on: it never calls scheduleRun, so the outcome stays on the
 * connection object.
 */
final class TcpOpenNoResumeTask implements Runnable {
	final Run host;
	// The open's arguments are taken when the task is made: the program goes on at once, and a
	// later TCPOPEN sets them anew before this thread may read them.
	final int index, port, timeoutConnect, timeoutInput;
	final String name;
	final char mode;

	TcpOpenNoResumeTask(Run parent) {
		host = parent;
		index = parent.tcpIndex;
		name = parent.tcpHost;
		port = parent.tcpPort;
		mode = parent.tcpMode;
		timeoutConnect = parent.tcpConnectTimeout;
		timeoutInput = parent.tcpInputTimeout;
	}

	@Override
	public final void run() {
		// Opens with the arguments it was made with but never calls scheduleRun, so the program
		// doesn't resume here.
		Run.tcpConnections[index].connect(name, port, mode, timeoutConnect, timeoutInput);
	}
}
