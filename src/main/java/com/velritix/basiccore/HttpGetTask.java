package com.velritix.basiccore;

/**
 * httpUrl and httpResultVar must be set on host before this runs.
 */
final class HttpGetTask implements Runnable {
	final Run host;

	HttpGetTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the body the URL httpUrl gives in httpResultVar, then resumes the program.
		host.httpResultVar.setString(BrowserUtil.httpGet(Run.appContext, host.httpUrl));
		host.scheduleRun();
	}
}
