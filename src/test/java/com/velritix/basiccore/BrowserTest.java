package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser screen (HTMLBROWSER), pages from text, a file and a URL, HTMLINPUT with the page's
 * form bridge and the BACK key, HTMLESCAPE$/HTMLUNESCAPE$. The test acts as the page and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A program that stops in browser mode would leave the next one's screen in it.
	@After
	public void textMode() {
		Run.browserMode = false;
	}

	private Run run(String program) throws Exception {
		// Dialogs from earlier runs are closed, so none is left showing over this one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return Start.startRun(bas.getPath(), null);
	}

	private static WebView page(Run run) {
		// The browser view is the first child of the content view.
		return (WebView) ((ViewGroup) run.findViewById(android.R.id.content)).getChildAt(0);
	}

	// The page's script hands a form to the program, as forminjectcode does on submit.
	private static void submit(Run run, String action, String method, String data) {
		((FormDataInterface) shadowOf(page(run)).getJavascriptInterface("Velritix_Intercept")).processFormData(action, method, data);
		settle();
	}

	private static void back(Run run) {
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	// The program goes on for two seconds of the clock: it waits for the page again or ends.
	private static void settle() {
		// This advances the main looper's clock by two seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static String error() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().split("\n")[0];
	}

	@Test
	public void aFormSentByThePageAndTheBackKeyReachTheProgram() throws Exception {
		Run run = run("10 PRINT \"start\"\n20 HTMLBROWSER ON\n"
				+ "30 h$ = \"<form action=\\\"/save\\\" method=\\\"post\\\"><input name=\\\"n\\\"></form>\"\n"
				+ "40 HTMLLOADDATA h$\n50 HTMLINPUT a$, b$, c$\n60 HTMLINPUT p$, q$, r$\n70 HTMLBROWSER OFF\n"
				+ "80 PRINT a$; \"|\"; b$; \"|\"; c$\n90 PRINT p$; \"|\"; q$; \"|\"; r$\n");
		WebView page = page(run);
		assertTrue(page instanceof BrowserView);
		ShadowWebView shadow = shadowOf(page);
		// The escaped quotes of the BASIC string reach the page as plain quotes.
		assertEquals("<form action=\"/save\" method=\"post\"><input name=\"n\"></form>", shadow.getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadow.getLastLoadDataWithBaseURL().mimeType);
		// The page has loaded: the form script is run in it.
		shadow.getWebViewClient().onPageFinished(page, "about:blank");
		String script = shadow.getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:(function() { if (typeof Velritix_Intercept"));
		assertTrue(script.contains("Velritix_Intercept.processFormData(fm.getAttribute('action')"));
		// A link opens in the same view; a download goes to the system.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/next.html"));
		assertEquals("http://127.0.0.1/next.html", shadow.getLastLoadedUrl());
		shadow.getDownloadListener().onDownloadStart("http://127.0.0.1/f.zip", "", "", "application/zip", 1);
		Intent view = shadowOf(run).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/f.zip", view.getDataString());
		// HTMLINPUT receives action, method and data. The BACK key later gives "BACK" with an
		// empty method and empty data.
		submit(run, "/save", "POST", "n=Bob");
		assertTrue(Run.running);
		back(run);
		// After BACK the program runs on to its end, so it is no longer running.
		assertFalse(Run.running);
		assertEquals("start\n/save|POST|n=Bob\nBACK||\n", Start.screen(run));
	}

	// Page text is handed over as it is: '#' and '%' are no URL syntax in it.
	@Test
	public void pageTextKeepsItsHashAndPercent() throws Exception {
		Run run = run("10 HTMLBROWSER ON\n20 HTMLLOADDATA \"<p style='color:#ff0000'>50% off</p>\"\n");
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(page(run)).getLastLoadDataWithBaseURL();
		assertEquals("<p style='color:#ff0000'>50% off</p>", page.data);
		assertEquals("utf-8", page.encoding);
	}

	@Test
	public void aFileAUrlAndTheWordsReloadAndBackLoadInTheBrowser() throws Exception {
		File data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
		data.mkdirs();
		File file = new File(data, "page.html");
		Files.write(file.toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
		Run run = run("10 HTMLBROWSER ON\n20 HTMLLOADFILE \"page.html\"\n30 HTMLINPUT a$, b$, c$\n"
				+ "40 HTMLLOADURL \"www.example.com\"\n50 HTMLINPUT a$, b$, c$\n60 HTMLLOADURL \"page.html\"\n"
				+ "70 HTMLINPUT a$, b$, c$\n80 HTMLLOADURL \"http://127.0.0.1:8080/a\"\n90 HTMLINPUT a$, b$, c$\n"
				+ "100 HTMLLOADURL \"RELOAD\"\n110 HTMLLOADDATA \"back\"\n120 HTMLLOADFILE \"Reload\"\n"
				+ "130 HTMLINPUT a$, b$, c$\n140 HTMLLOADFILE \"BACK\"\n150 HTMLLOADURL \"back\"\n"
				+ "160 HTMLBROWSER OFF\n");
		ShadowWebView shadow = shadowOf(page(run));
		assertEquals("file://" + file.getPath(), shadow.getLastLoadedUrl());
		submit(run, "", "GET", "");
		assertEquals("http://www.example.com", shadow.getLastLoadedUrl());
		submit(run, "", "GET", "");
		assertEquals("file://" + file.getPath(), shadow.getLastLoadedUrl());
		submit(run, "", "GET", "");
		assertEquals("http://127.0.0.1:8080/a", shadow.getLastLoadedUrl());
		// The view now reports a page history, so the back words have a page to go back to.
		shadow.setCanGoBack(true);
		submit(run, "", "GET", "");
		// "RELOAD" and "Reload" each reload the page, and "back" goes back once; the last URL
		// stays the same.
		assertEquals(2, shadow.getReloadInvocations());
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals("http://127.0.0.1:8080/a", shadow.getLastLoadedUrl());
		submit(run, "", "GET", "");
		// Two more backs make three in all, and then the program ends.
		assertEquals(3, shadow.getGoBackInvocations());
		assertFalse(Run.running);
	}

	// Without a form wait, BACK goes back in the page history and a form is not taken; a touch
	// on the page reaches TOUCH.
	@Test
	public void withoutAFormWaitBackGoesBackAndTouchesReachTheProgram() throws Exception {
		Run run = run("10 HTMLBROWSER ON\n20 TOUCH x, y\n30 HTMLBROWSER OFF\n40 PRINT x; \",\"; y\n");
		WebView page = page(run);
		shadowOf(page).setCanGoBack(true);
		back(run);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// A form sent with no HTMLINPUT waiting is not taken, so the program is still waiting at
		// TOUCH.
		submit(run, "/save", "POST", "n=Bob");
		assertTrue(Run.running);
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		settle();
		assertEquals("10,20\n", Start.screen(run));
	}

	@Test
	public void htmlEscapeAndUnescape() throws Exception {
		Run run = run("10 PRINT HTMLESCAPE$(\"<a href='x'>&\\\"\u00e9</a>\")\n"
				+ "20 PRINT HTMLUNESCAPE$(\"&lt;b&gt; &amp; &eacute; &#65;\")\n");
		// é is escaped as &eacute;, and &#65; turns back into A.
		assertEquals("&lt;a href='x'&gt;&amp;&quot;&eacute;&lt;/a&gt;\n<b> & \u00e9 A\n", Start.screen(run));
	}

	@Test
	public void badBrowserStatementsStopWithAnError() throws Exception {
		String[][] cases = {
				{"10 HTMLLOADDATA \"<p>x</p>\"\n", "(Line: 10) - Not in browser mode"},
				{"10 HTMLLOADFILE \"page.html\"\n", "(Line: 10) - Not in browser mode"},
				{"10 HTMLLOADURL \"http://127.0.0.1/\"\n", "(Line: 10) - Not in browser mode"},
				{"10 HTMLINPUT a$, b$, c$\n", "(Line: 10) - Not in browser mode"},
				{"10 HTMLBROWSER 1\n", "(Line: 10) - Invalid browser command"},
				{"10 HTMLBROWSER ON\n20 HTMLINPUT a$, b$, c\n", "(Line: 20) - Type mismatch"},
				{"10 HTMLBROWSER ON\n20 HTMLLOADFILE \"nothere.html\"\n", "(Line: 20) - File not found"},
		};
		Run run = null;
		for (String[] c : cases) {
			run = run(c[0]);
			// The program is passed as the message, so a failing case shows which program it was.
			assertEquals(c[0], c[1], error());
		}
		// The missing file is not loaded.
		assertNull(shadowOf(page(run)).getLastLoadedUrl());
	}
}
