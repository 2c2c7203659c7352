package com.velritix.basiccore;

final class FtpGetTask implements Runnable {
	final Run host;

	FtpGetTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls download on the session at currentMode with ftpHost2 and ftpNewPath, then resumes the
		// program.
		Run.ftpSessions[host.currentMode].download(host.ftpHost2, host.ftpNewPath);
		host.scheduleRun();
	}
}
