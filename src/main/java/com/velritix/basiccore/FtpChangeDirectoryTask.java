package com.velritix.basiccore;

/**
 * host.ftpIndex and ftpDirectory must be set before this runs.
 */
final class FtpChangeDirectoryTask implements Runnable {
	final Run host;

	FtpChangeDirectoryTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Passes ftpDirectory to the session's changeDirectory, then resumes the program.
		Run.ftpSessions[host.ftpIndex].changeDirectory(host.ftpDirectory);
		host.scheduleRun();
	}
}
