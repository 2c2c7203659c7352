package com.velritix.basiccore;

final class GetStringTask implements Runnable {
	final Run host;

	GetStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the string read for keyName and fileName2 in dimVar, then resumes the program.
		host.dimVar.setString(BrowserUtil.readString(Run.appContext, host.keyName, host.fileName2));
		host.scheduleRun();
	}
}
