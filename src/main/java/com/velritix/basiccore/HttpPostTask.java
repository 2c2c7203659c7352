package com.velritix.basiccore;

/**
 * httpUrl, httpPostData and httpResultVar must be set before this runs. The answer replaces the
 * variable's text.
 */
final class HttpPostTask implements Runnable {
	final Run host;

	HttpPostTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Stores the answer to posting httpPostData to the URL httpUrl in httpResultVar, then resumes the program.
		host.httpResultVar.setString(BrowserUtil.httpPost(Run.appContext, host.httpUrl, host.httpPostData));
		host.scheduleRun();
	}
}
