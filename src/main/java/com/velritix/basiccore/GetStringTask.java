package com.velritix.basiccore;

final class GetStringTask implements Runnable {
	final Run host;

	GetStringTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the string read for httpUrl and httpPostData in httpResultVar, then resumes the program.
		host.httpResultVar.setString(BrowserUtil.readString(Run.appContext, host.httpUrl, host.httpPostData));
		host.scheduleRun();
	}
}
