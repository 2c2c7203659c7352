package com.velritix.basiccore;

final class GetValueTask implements Runnable {
	final Run host;

	GetValueTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the value read for httpUrl in httpResultVar, then resumes the program.
		host.httpResultVar.setString(BrowserUtil.readValue(Run.appContext, host.httpUrl));
		host.scheduleRun();
	}
}
