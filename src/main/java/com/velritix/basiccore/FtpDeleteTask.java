package com.velritix.basiccore;

/**
 * host.ftpIndex and ftpPath must be set before this runs.
 */
final class FtpDeleteTask implements Runnable {
	final Run host;

	FtpDeleteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Deletes the file named by ftpPath, then resumes the program.
		Run.ftpSessions[host.ftpIndex].deleteFile(host.ftpPath);
		host.scheduleRun();
	}
}
