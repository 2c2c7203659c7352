package com.velritix.basiccore;

final class FtpRenameTask implements Runnable {
	final Run host;

	FtpRenameTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls rename with ftpHost2 and ftpNewPath, then resumes the program.
		Run.ftpSessions[host.currentMode].rename(host.ftpHost2, host.ftpNewPath);
		host.scheduleRun();
	}
}
