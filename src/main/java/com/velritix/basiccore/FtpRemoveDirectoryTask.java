package com.velritix.basiccore;

/**
 * host.ftpIndex and ftpDirectory must be set before this runs.
 */
final class FtpRemoveDirectoryTask implements Runnable {
	final Run host;

	FtpRemoveDirectoryTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Removes the directory ftpDirectory through the current session, then resumes the program.
		Run.ftpSessions[host.ftpIndex].removeDirectory(host.ftpDirectory);
		host.scheduleRun();
	}
}
