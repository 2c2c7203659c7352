package com.velritix.basiccore;

/**
 * host.ftpIndex, ftpPath and ftpNewPath must be set before this runs.
 */
final class FtpPutTask implements Runnable {
	final Run host;

	FtpPutTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls upload on the session at ftpIndex with ftpPath and ftpNewPath, then resumes the
		// program.
		Run.ftpSessions[host.ftpIndex].upload(host.ftpPath, host.ftpNewPath);
		host.scheduleRun();
	}
}
