package com.velritix.basiccore;

/**
 * host.ftpIndex and ftpDirectory must be set before this runs.
 */
final class FtpMakeDirectoryTask implements Runnable {
	final Run host;

	FtpMakeDirectoryTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Makes the directory ftpDirectory, then resumes the program.
		Run.ftpSessions[host.ftpIndex].makeDirectory(host.ftpDirectory);
		host.scheduleRun();
	}
}
