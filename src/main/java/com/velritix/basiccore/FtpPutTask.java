package com.velritix.basiccore;

final class FtpPutTask implements Runnable {
	final Run host;

	FtpPutTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls upload on the session at currentMode with ftpHost2 and ftpNewPath, then resumes the
		// program.
		Run.ftpSessions[host.currentMode].upload(host.ftpHost2, host.ftpNewPath);
		host.scheduleRun();
	}
}
