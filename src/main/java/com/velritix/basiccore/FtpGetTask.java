package com.velritix.basiccore;

/**
 * host.ftpIndex, ftpPath and ftpNewPath must be set before this runs.
 */
final class FtpGetTask implements Runnable {
	final Run host;

	FtpGetTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls download on the session at ftpIndex with ftpPath and ftpNewPath, then resumes the
		// program.
		Run.ftpSessions[host.ftpIndex].download(host.ftpPath, host.ftpNewPath);
		host.scheduleRun();
	}
}
