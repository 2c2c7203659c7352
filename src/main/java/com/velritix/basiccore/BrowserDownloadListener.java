package com.velritix.basiccore;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** A download started in the browser screen is handed to the system. */
final class BrowserDownloadListener implements DownloadListener {
	final Run host;

	BrowserDownloadListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			// Hands the URL to ACTION_VIEW. When no app takes it, the download is dropped without
			// notice.
			host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}
}
