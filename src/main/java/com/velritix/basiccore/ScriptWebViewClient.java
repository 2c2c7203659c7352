/*
 * WebViewClient that runs the JavaScript from the forminjectcode raw resource inside each page
 * once it finishes loading, and keeps link navigation in the same WebView. The script is read once
 * in the constructor; if reading fails or the resource is empty, an empty body is injected.
 */
package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

final class ScriptWebViewClient extends WebViewClient {

	final Run	run;
	private	String		injectedScript	= "";

	public ScriptWebViewClient( Run run ) {
		this.run		= run;
		injectedScript	= "";
		try {
			final InputStream	inputStream	= run.getBaseContext().getResources().openRawResource( R.raw.forminjectcode );
			final StringBuilder	code		= new StringBuilder();
			while ( true ) {
				final int c = inputStream.read();
				if ( c < 0 ) {
					break;
				}
				// Each byte becomes one char, with no charset decoding.
				code.append( (char)c );
			}
			inputStream.close();
			if ( code.length() > 0 ) {
				injectedScript = code.toString();
			}
		}
		catch ( final IOException e ) {
		}
	}

	@Override
	public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
		super.onPageStarted( view, url, favicon );
	}

	@Override
	public final void onPageFinished( WebView view, String url ) {
		// Wrapping in an anonymous function keeps the script's variables out of the page's global
		// scope.
		view.loadUrl( "javascript:(function() { " + injectedScript + "})()" );
	}

	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url ) {
		view.setVerticalScrollBarEnabled( false );
		view.loadUrl( url );
		// Returning true after loading the URL here keeps navigation in this view.
		return true;
	}

}
