package com.velritix.basiccore;

import android.content.Context;
import android.webkit.WebView;

/** The web page screen of the program. */
final class BrowserView extends WebView {
	final Run host;

	BrowserView(Context context, Run parent) {
		super(context);
		host = parent;
	}

	// Starts the screen with an empty page.
	final void initialize() {
		loadData("", "text/html", null);
	}
}
