package com.velritix.basiccore;

final class HttpPostTask implements Runnable {
	final Run host;

	HttpPostTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the answer to posting fileName2 to the URL keyName in dimVar, then resumes the program.
		host.dimVar.setString(BrowserUtil.httpPost(Run.appContext, host.keyName, host.fileName2));
		host.scheduleRun();
	}
}
