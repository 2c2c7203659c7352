package com.velritix.basiccore;

/**
 * host.ftpIndex must name a session slot before this runs.
 */
final class FtpCloseTask implements Runnable {
	final Run host;

	FtpCloseTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Closes the session at ftpIndex, then resumes the program.
		Run.ftpSessions[host.ftpIndex].disconnect();
		host.scheduleRun();
	}
}
