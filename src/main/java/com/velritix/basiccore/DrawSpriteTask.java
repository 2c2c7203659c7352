package com.velritix.basiccore;

final class DrawSpriteTask implements Runnable {
	final Run host;

	DrawSpriteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Draws with the current parameters, then resumes the program.
		Run.tcpConnections[host.tcpIndex].connect(host.tcpHost, host.tcpPort, host.tcpMode, host.tcpConnectTimeout, host.tcpInputTimeout);
		host.scheduleRun();
	}
}
