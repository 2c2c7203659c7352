package com.velritix.basiccore;

final class GetValueTask implements Runnable {
	final Run host;

	GetValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the value read for keyName in dimVar, then resumes the program.
		host.dimVar.setString(BrowserUtil.readValue(Run.appContext, host.keyName));
		host.scheduleRun();
	}
}
