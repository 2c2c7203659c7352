package com.velritix.basiccore;

final class HttpGetTask implements Runnable {
	final Run host;

	HttpGetTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the value read for keyName in dimVar, then resumes the program.
		host.dimVar.setString(BrowserUtil.httpGet(Run.appContext, host.keyName));
		host.scheduleRun();
	}
}
