package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The FTP client (language.md §5.14, §6.14), run as the editor starts a .bas, against Apache FtpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	FtpServer server;
	int port;
	File home;
	File data;
	final byte[] bytes = "first line\r\nsecond \u00e9\n".getBytes(StandardCharsets.UTF_8);

	// A server with one user, "user"/"secret", who may write in his home folder.
	@Before
	public void startServer() throws Exception {
		home = folder.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; the real port is read back once the server
		// has started.
		listener.setPort(0);
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		dataConnection.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Without WritePermission, the uploads, renames, deletes and folder changes below would be
		// refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
		data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
		data.mkdirs();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Runs the program lines (numbered 10, 20, ...; PORT stands for the server's port) until it
	// has ended, the FTP work of its threads included, and gives the text screen.
	String run(String... lines) throws Exception {
		StringBuilder text = new StringBuilder();
		// "PORT" is replaced anywhere in a line, so no other text in a program line may contain
		// it.
		for (int i = 0; i < lines.length; i++)
			text.append((i + 1) * 10).append(' ').append(lines[i].replace("PORT", "" + port)).append('\n');
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		Run run = Start.startRun(bas.getPath(), null);
		// The loop waits about 10 s at most (500 × 20 ms); FTP work on other threads can take
		// longer than local files.
		for (int i = 0; i < 500 && Run.running && !dialogShows(); i++) {
			Thread.sleep(20);
			Start.settle();
		}
		return Start.screen(run);
	}

	static boolean dialogShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	static final String OPEN = "FTPOPEN 1, \"127.0.0.1\", PORT, \"user\", \"secret\"";

	@Test
	public void theExampleOfTheGuideDownloadsAFile() throws Exception {
		new File(home, "pub").mkdir();
		Files.write(new File(home, "pub/readme.txt").toPath(), bytes);
		// The state is 0 before FTPOPEN, 1 while open and 0 again after FTPCLOSE.
		assertEquals("0\n1\nreadme.txt\n0\n1\n", run(
				"PRINT FTPGETSTATE(1)",
				OPEN,
				"PRINT FTPGETSTATE(1)",
				"FTPCHDIR 1, \"/pub\"",
				"d$() = FTPDIR$(1)",
				"PRINT d$(0)",
				"FTPGET 1, \"readme.txt\", \"readme.txt\"",
				"FTPCLOSE 1",
				"PRINT FTPGETSTATE(1)",
				"PRINT ISFILE(\"readme.txt\")"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(data, "readme.txt").toPath()));
	}

	@Test
	public void aFileUploadedIsListedRenamedAndDeleted() throws Exception {
		Files.write(new File(data, "local.txt").toPath(), bytes);
		new File(home, "sub").mkdir();
		String screen = run(
				OPEN,
				"FTPPUT 1, \"local.txt\", \"up.txt\"",
				"FTPCHDIR 1, \"/\"",
				"d$() = FTPDIR$(1)",
				"PRINT d$(0); \" \"; d$(1)",
				"f$() = FTPDIRFULL$(1)",
				"PRINT f$(1)",
				"FTPRENAME 1, \"up.txt\", \"moved.txt\"",
				"FTPGET 1, \"moved.txt\", \"back.txt\"",
				"FTPDELETE 1, \"moved.txt\"",
				"FTPCLOSE 1");
		// Directories show with a leading "/"; the full entry is name, size, time, user, rwx digits.
		assertTrue(screen, screen.matches("/sub up\\.txt\nup\\.txt\n" + bytes.length + "\n\\d+\nuser\n600\n"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(data, "back.txt").toPath()));
		// up.txt was renamed and then deleted, so only the folder sub is left.
		assertEquals("[sub]", Arrays.toString(home.list()));
	}

	@Test
	public void directoriesAreMadeChangedAndRemoved() throws Exception {
		assertEquals("/\npub\n/\n", run(
				OPEN,
				"PRINT FTPGETDIR$(1)",
				"FTPMKDIR 1, \"pub\"",
				"FTPMKDIR 1, \"old\"",
				"FTPCHDIR 1, \"pub\"",
				"PRINT FTPGETDIR$(1)",
				"FTPCHDIR 1, \"/\"",
				"FTPRMDIR 1, \"old\"",
				"PRINT FTPGETDIR$(1)",
				"FTPCLOSE 1"));
		assertEquals("[pub]", Arrays.toString(home.list()));
		assertTrue(new File(home, "pub").isDirectory());
	}

	@Test
	public void aRawCommandGivesTheReplyLines() throws Exception {
		assertEquals("257 \"/\" is current directory.\n257 \"/\" is current directory.\r\n\n"
				+ "211-Apache FtpServer|Connected to 127.0.0.1\n|0|502 Command FOO not implemented.\r\n\n", run(
				OPEN,
				"FTPCMD 1, \"PWD\", \"\", r$()",
				"PRINT r$(0)",
				"PRINT FTPGETREPLY$(1)",
				"DIM s$(5)",
				"FTPCMD 1, \"STAT\", \"\", s$()",
				"PRINT s$(0); \"|\"; s$(1)",
				"FTPCMD 1, \"FOO\", \"\", s$()",
				"g() = GETDIM(s$())",
				"PRINT s$(0); \"|\"; g(1); \"|\"; FTPGETREPLY$(1)",
				"FTPCLOSE 1"));
	}

	@Test
	public void failuresShowInTheStateAndTheErrorText() throws Exception {
		int closed;
		// The port is bound and closed again, so nothing listens on it and the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		String screen = run(
				"FTPOPEN 2, \"127.0.0.1\", PORT, \"user\", \"wrong\"",
				"PRINT FTPGETSTATE(2); \"|\"; FTPGETDIR$(2)",
				"FTPOPEN 3, \"127.0.0.1\", " + closed + ", \"user\", \"secret\", 2000",
				"PRINT FTPGETSTATE(3); \"|\"; FTPGETERROR$(3)",
				OPEN,
				"FTPGET 1, \"missing.txt\", \"missing.txt\"",
				"PRINT FTPGETERROR$(1); \"|\"; FTPGETERROR$(1)",
				"FTPCHDIR 1, \"nodir\"",
				"PRINT FTPGETDIR$(1); \"|\"; FTPGETREPLY$(1)",
				"FTPCLOSE 1");
		// A refused login gives state 3, a failed connection state 2 and the exception's text; the
		// error text is handed out once.
		assertEquals("3|\n2|java.net.ConnectException: Connection refused\nDownload Failed|\n/|550 No such directory.\r\n\n",
				screen);
	}

	@Test
	public void badSessionNumbersAndArgumentsStopTheProgram() throws Exception {
		// The third argument is the first part of the message, after the title and "(Line: 20) -
		// ".
		assertStops("Runtime error", "FTPOPEN 11, \"127.0.0.1\", PORT, \"user\", \"secret\"", "Invalid FTP session number");
		assertStops("Runtime error", "FTPCMD 1, \"PWD\", \"\", x", "Type mismatch: expecting a string array");
		assertStops("Compile error", "a$() = FTPCMD$(1)", "This function is obsolete");
	}

	private void assertStops(String title, String line, String message) throws Exception {
		String screen = run("PRINT \"before\"", line, "PRINT \"after\"");
		assertFalse(line + ": " + screen, screen.contains("after"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(line, dialog.isShowing());
		assertEquals(line, title + "\n(Line: 20) - " + message, Start.dialogText(dialog).split("\n\n")[0]);
		dialog.dismiss();
	}
}
