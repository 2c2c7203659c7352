package com.velritix.basiccore;

final class AppendTask implements Runnable {
	final Run host;

	AppendTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Removes the directory ftpDirectory through the current session, then resumes the program.
		Run.ftpSessions[host.ftpIndex].removeDirectory(host.ftpDirectory);
		host.scheduleRun();
	}
}
