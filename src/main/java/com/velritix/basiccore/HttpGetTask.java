package com.velritix.basiccore;

final class HttpGetTask implements Runnable {
	final Run host;

	HttpGetTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the body the URL keyName gives in dimVar, then resumes the program.
		host.dimVar.setString(BrowserUtil.httpGet(Run.appContext, host.keyName));
		host.scheduleRun();
	}
}
