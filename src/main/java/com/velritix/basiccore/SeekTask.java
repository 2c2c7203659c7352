package com.velritix.basiccore;

final class SeekTask implements Runnable {
	final Run host;

	SeekTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Calls upload on the session at currentMode with ftpPath and ftpNewPath, then resumes the
		// program.
		Run.ftpSessions[host.currentMode].upload(host.ftpPath, host.ftpNewPath);
		host.scheduleRun();
	}
}
