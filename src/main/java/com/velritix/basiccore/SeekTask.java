package com.velritix.basiccore;

final class SeekTask implements Runnable {
	final Run host;

	SeekTask(Run parent) {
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
