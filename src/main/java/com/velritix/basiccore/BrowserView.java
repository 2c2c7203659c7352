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
		// Loading empty HTML gives the view a blank document before the program loads anything.
		loadData("", "text/html", null);
	}

	// The load commands hand the words RELOAD and BACK (any case) here as they are: they reload
	// the page or go back in its history.
	@Override
	public void loadUrl(String url) {
		// Compared ignoring case; any other text goes to WebView as a URL.
		if (url.equalsIgnoreCase("RELOAD"))
			reload();
		else if (url.equalsIgnoreCase("BACK"))
			goBack();
		else
			super.loadUrl(url);
	}
}
