package com.velritix.basiccore;

/**
 * ftpIndex must be a slot of Run.ftpSessions, with host, port, user, password and timeout set.
 */
final class FtpOpenTask implements Runnable {
	final Run host;

	FtpOpenTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Connects the session at ftpIndex with host, port, user, password and timeout, then
		// resumes the program.
		Run.ftpSessions[host.ftpIndex].connect(host.ftpHost, host.ftpPort, host.ftpUser, host.ftpPassword, host.ftpTimeout);
		host.scheduleRun();
	}
}
