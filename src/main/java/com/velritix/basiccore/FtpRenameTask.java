package com.velritix.basiccore;

/**
 * host.ftpIndex, ftpPath and ftpNewPath must be set before this runs.
 */
final class FtpRenameTask implements Runnable {
	final Run host;

	FtpRenameTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls rename with ftpPath and ftpNewPath, then resumes the program.
		Run.ftpSessions[host.ftpIndex].rename(host.ftpPath, host.ftpNewPath);
		host.scheduleRun();
	}
}
