package com.velritix.basiccore;

final class FtpDeleteTask implements Runnable {
	final Run host;

	FtpDeleteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Deletes the file named by ftpHost2, then resumes the program.
		Run.ftpSessions[host.currentMode].deleteFile(host.ftpHost2);
		host.scheduleRun();
	}
}
