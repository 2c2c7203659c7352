package com.velritix.basiccore;

final class CloseFileTask implements Runnable {
	final Run host;

	CloseFileTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Closes the session at ftpIndex, then resumes the program.
		Run.ftpSessions[host.ftpIndex].disconnect();
		host.scheduleRun();
	}
}
