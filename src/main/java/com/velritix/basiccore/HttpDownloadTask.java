/*
 * Downloads remoteFileName to localFilePath with the host's inDataMode flag, then resumes the
 * program.
 */
package com.velritix.basiccore;

final class HttpDownloadTask implements Runnable {
	final Run host;

	HttpDownloadTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		BrowserUtil.download(Run.appContext, host.remoteFileName, host.localFilePath, host.inDataMode);
		host.scheduleRun();
	}
}
