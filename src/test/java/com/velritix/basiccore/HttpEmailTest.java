package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** HTTP (a server on 127.0.0.1) and e-mail (the mail app by Intent, SMTP to a server on 127.0.0.1), run as the editor starts a program. */
@RunWith(RobolectricTestRunner.class)
public class HttpEmailTest {
	/**
	 * Program files live in a folder JUnit removes after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File data;
	HttpServer server;
	String url;

	// A web server that answers with what it got; /latin1 answers in ISO-8859-1, /set sets a
	// cookie, /missing is not there.
	@Before
	public void serve() throws Exception {
		// Relative file names in the programs resolve to this folder. It is made up front so tests
		// can put attachments there.
		data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
		data.mkdirs();
		// Port 0 lets the system pick a free port; the real one is read after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The answer echoes the method, the path without its query, the body and the Cookie
			// header. The header shows as "null" when absent.
			byte[] answer = (exchange.getRequestMethod() + " " + path + " ["
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "] cookie="
					+ exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
			if (path.equals("/latin1")) {
				// Here é is one byte, and the header names the charset so the text can be decoded.
				answer = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
			}
			if (path.equals("/set"))
				exchange.getResponseHeaders().add("Set-Cookie", "session=42");
			// The length is in bytes, not characters.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
		// The mail properties are cleared so a later test does not send to a stopped server.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	int programs;

	String bas(String program) throws Exception {
		// The counter keeps file names distinct within one test.
		File bas = folder.newFile("p" + ++programs + ".bas");
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return bas.getPath();
	}

	// Runs the program until it has ended (its HTTP and SMTP calls run on threads of their own)
	// or a dialog waits.
	Run run(String program) throws Exception {
		Run run = Start.startRun(bas(program), null);
		// Waits at most 200 × 50 ms, about 10 s.
		for (int i = 0; i < 200 && Run.running && !dialogShows(); i++) {
			Thread.sleep(50);
			Start.settle();
		}
		return run;
	}

	static boolean dialogShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	// The message of the error dialog a program ends with.
	String error(String program) throws Exception {
		run(program);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = shadowOf((AlertDialog) dialog).getMessage().toString();
		dialog.dismiss();
		// The message is cut from after the first " - " up to the first line break.
		return message.substring(message.indexOf(" - ") + 3, message.indexOf('\n'));
	}

	@Test
	public void httpGetFetchesAPage() throws Exception {
		// The query string is not part of the echoed path. An empty HTTPGETERROR$ means the call
		// succeeded.
		Run run = run("10 HTTPGET \"" + url + "/page?x=1\", p$\n20 PRINT p$\n30 PRINT \"[\"; HTTPGETERROR$(); \"]\"\n");
		assertEquals("GET /page [] cookie=null\n[]\n", Start.screen(run));
	}

	@Test
	public void httpPostSendsAForm() throws Exception {
		Run run = run("10 HTTPPOST \"" + url + "/form\", \"name=Ann&age=7\", p$\n20 PRINT p$\n");
		assertEquals("POST /form [name=Ann&age=7] cookie=null\n", Start.screen(run));
	}

	@Test
	public void httpDownloadSavesTextOrBytesInTheDataFolder() throws Exception {
		Run run = run("10 HTTPDOWNLOAD \"" + url + "/latin1\", \"page.txt\"\n20 HTTPDOWNLOAD(\"" + url
				+ "/latin1\", \"page.dat\", 1)\n30 PRINT ISFILE(\"page.txt\"); ISFILE(\"page.dat\")\n");
		// ISFILE prints 1 for each file, with no gap. The third argument 1 asks for a
		// byte-for-byte download.
		assertEquals("11\n", Start.screen(run));
		// As text it is written in UTF-8; as data, byte for byte.
		assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(data, "page.txt").toPath()));
		assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(new File(data, "page.dat").toPath()));
	}

	@Test
	public void cookiesSetByTheProgramOrTheServerGoWithTheRequests() throws Exception {
		Run run = run("10 HTTPSETCOOKIE \"" + url + "/\", \"user=ann\"\n20 PRINT HTTPGETCOOKIE$(\"" + url + "/\")\n"
				+ "30 HTTPGET \"" + url + "/set\", p$\n40 PRINT p$\n50 PRINT HTTPGETCOOKIE$(\"" + url + "/\")\n"
				+ "60 HTTPGET \"" + url + "/again\", p$\n70 PRINT p$\n");
		// The program's cookie goes with /set. The server's session=42 then joins it, and both go
		// with /again, joined by "; ".
		assertEquals("user=ann\nGET /set [] cookie=user=ann\nuser=ann; session=42\n"
				+ "GET /again [] cookie=user=ann; session=42\n", Start.screen(run));
	}

	@Test
	public void failedRequestsLeaveTheirErrorAndNoFile() throws Exception {
		// Nothing listens on port 1; the server has no /missing; a good call clears the error.
		Run run = run("10 HTTPGET \"http://127.0.0.1:1/\", p$\n20 PRINT \"[\"; p$; \"]\"; HTTPGETERROR$()\n"
				+ "30 HTTPPOST \"" + url + "/missing\", \"a=1\", p$\n40 PRINT \"[\"; p$; \"]\"; HTTPGETERROR$()\n"
				+ "50 HTTPDOWNLOAD \"" + url + "/missing\", \"missing.txt\"\n60 PRINT ISFILE(\"missing.txt\"); HTTPGETERROR$()\n"
				+ "70 HTTPGET \"" + url + "/\", p$\n80 PRINT \"[\"; HTTPGETERROR$(); \"]\"\n");
		// A failure leaves p$ empty and HTTPGETERROR$ holding the exception text. A 404 counts as
		// a failure, and the download writes no file (ISFILE gives 0).
		assertEquals("[]java.net.ConnectException: Connection refused\n[]java.io.IOException: HTTP 404 Not Found\n"
				+ "0java.io.IOException: HTTP 404 Not Found\n[]\n", Start.screen(run));

		// The result variable must be a string.
		assertEquals("Type mismatch", error("10 HTTPGET \"" + url + "/\", p\n"));
		assertEquals("This function is obsolete", error("10 p$ = HTTPGET$(\"" + url + "/\")\n"));
		assertEquals("This function is obsolete", error("10 p$ = HTTPPOST$(\"" + url + "/\", \"a=1\")\n"));
	}

	@Test
	public void sendEmailOpensTheMailAppAndGoesOnWhenItReturns() throws Exception {
		Run run = Start.startRun(bas("10 SENDEMAIL \"a@b.c,d@e.f\", \"cc@b.c\", \"\", \"Colours\", \"Body text\", \"list.txt\"\n20 PRINT \"mail app returned\"\n"), null);
		Intent intent = shadowOf(run).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// A comma-separated list becomes an array. An empty BCC adds no extra at all.
		assertEquals(Arrays.asList("a@b.c", "d@e.f"), Arrays.asList(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(Arrays.asList("cc@b.c"), Arrays.asList(intent.getStringArrayExtra(Intent.EXTRA_CC)));
		assertFalse(intent.hasExtra(Intent.EXTRA_BCC));
		assertEquals("Colours", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body text", intent.getStringExtra(Intent.EXTRA_TEXT));
		// An attachment name is passed as a file URI into the data folder.
		assertEquals(Uri.parse("file://" + new File(data, "list.txt").getPath()), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// Nothing is printed yet: the program waits until the mail app returns.
		assertEquals("", Start.screen(run));
		shadowOf(run).receiveResult(intent, Activity.RESULT_OK, null);
		Start.settle();
		assertEquals("mail app returned\n", Start.screen(run));

		// Two attachments go as a list.
		run = Start.startRun(bas("10 SENDEMAIL \"\", \"\", \"b@b.c\", \"\", \"\", \"a.txt,b.txt\"\n"), null);
		intent = shadowOf(run).getNextStartedActivity();
		// Two names switch the action to ACTION_SEND_MULTIPLE with a list of URIs.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse("file://" + new File(data, "a.txt").getPath()),
				Uri.parse("file://" + new File(data, "b.txt").getPath())), streams);

		// No mail app: a notice, and the program goes on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		run = run("10 SENDEMAIL \"a@b.c\", \"\", \"\", \"s\", \"b\", \"\"\n20 PRINT \"on\"\n");
		assertEquals("No email app is installed", ShadowToast.getTextOfLatestToast());
		assertEquals("on\n", Start.screen(run));

		// All three address lists empty is an error, not a toast.
		assertEquals("No email address given", error("10 SENDEMAIL \"\", \"\", \"\", \"s\", \"b\", \"\"\n"));
	}

	GreenMail smtp() {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// This is the login SENDEMAILAUTO must give: user ann, password secret.
		mail.setUser("ann@127.0.0.1", "ann", "secret");
		// SENDEMAILAUTO names no server: JavaMail's settings point it at this one.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + mail.getSmtp().getPort());
		return mail;
	}

	@Test
	public void sendEmailAutoDeliversAMessageWithItsAttachment() throws Exception {
		Files.write(new File(data, "colors.txt").toPath(), "red\ngreen\n".getBytes(StandardCharsets.UTF_8));
		GreenMail mail = smtp();
		try {
			Run run = run("10 SENDEMAILAUTO \"ann\", \"secret\", \"ann@127.0.0.1\", \"bob@127.0.0.1\", \"Colours\", \"The list\", \"colors.txt\", s\n"
					+ "20 PRINT \"sent: \"; s\n");
			assertEquals("sent: 1\n", Start.screen(run));
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			String whole = GreenMailUtil.getWholeMessage(received[0]);
			assertTrue(whole, whole.contains("From: ann@127.0.0.1"));
			assertTrue(whole, whole.contains("To: bob@127.0.0.1"));
			assertTrue(whole, whole.contains("Subject: Colours"));
			assertTrue(whole, whole.contains("The list"));
			assertTrue(whole, whole.contains("colors.txt"));
			// The file's \n line ends arrive as \r\n in the message.
			assertTrue(whole, whole.contains("red\r\ngreen"));
		} finally {
			mail.stop();
		}
	}

	@Test
	public void sendEmailAutoChecksItsArgumentsAndReportsARefusedLogin() throws Exception {
		GreenMail mail = smtp();
		try {
			// s starts at 5, so the printed 0 shows SENDEMAILAUTO set it on the refused login. The
			// program went on without an error dialog.
			Run run = run("10 s = 5\n20 SENDEMAILAUTO \"ann\", \"wrong\", \"ann@127.0.0.1\", \"bob@127.0.0.1\", \"s\", \"b\", \"\", s\n"
					+ "30 PRINT \"sent: \"; s\n");
			assertEquals("sent: 0\n", Start.screen(run));
			assertEquals(0, mail.getReceivedMessages().length);
		} finally {
			mail.stop();
		}
		// Each empty argument is reported by name, checked in argument order.
		assertEquals("No email user name given", error("10 SENDEMAILAUTO \"\", \"p\", \"a@b.c\", \"b@b.c\", \"s\", \"b\", \"\", s\n"));
		assertEquals("No email password given", error("10 SENDEMAILAUTO \"u\", \"\", \"a@b.c\", \"b@b.c\", \"s\", \"b\", \"\", s\n"));
		assertEquals("No sender email address given", error("10 SENDEMAILAUTO \"u\", \"p\", \"\", \"b@b.c\", \"s\", \"b\", \"\", s\n"));
		assertEquals("No email address given", error("10 SENDEMAILAUTO \"u\", \"p\", \"a@b.c\", \"\", \"s\", \"b\", \"\", s\n"));
		assertEquals("Email result variable must be numeric", error("10 SENDEMAILAUTO \"u\", \"p\", \"a@b.c\", \"b@b.c\", \"s\", \"b\", \"\", s$\n"));
	}
}
