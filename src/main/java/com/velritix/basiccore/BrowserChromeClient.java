package com.velritix.basiccore;

import android.webkit.WebChromeClient;

/** The browser screen's chrome client. */
final class BrowserChromeClient extends WebChromeClient {
	/**
	 * No callback is overridden here, so WebChromeClient's defaults apply.
	 */
	final Run host;

	BrowserChromeClient(Run parent) {
		host = parent;
	}
}
