package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * TCP sockets and network information (language.md §5.13, §6.13), run as the editor starts a .bas;
 * the peer is a socket of the test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each peer runs on its own thread, so its blocking accept and reads go on while the program
	 * runs on the test thread. shutdownNow interrupts peers still waiting when a test ends.
	 */
	private final ExecutorService peers = Executors.newCachedThreadPool();

	// Waits until data has come in on connection 1 (the reads return "" while nothing waits).
	private static final String AWAIT = "900 WAIT 10\n910 IF TCPGETSIZE(1) = 0 THEN 900\n920 RETURN\n";

	@After
	public void stopPeers() {
		peers.shutdownNow();
	}

	// Runs the program text and gives the text screen.
	private String run(String program) throws Exception {
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return Start.screen(Start.startRun(bas.getPath(), null));
	}

	// A listening socket of the test on loopback; its peer runs on its own thread.
	private static ServerSocket listen() throws IOException {
		// Port 0 takes any free port. The backlog is 1, and only loopback is bound.
		return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	// A port on loopback where nothing listens.
	private static int freePort() throws IOException {
		// The socket closes at once, so the port is known and nothing listens on it.
		try (ServerSocket server = listen()) {
			return server.getLocalPort();
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Stops at \n or at end of stream. A \r stays in the line, which is why the request reads
		// back as "HEAD / HTTP/1.0\r".
		for (int c; (c = in.read()) != '\n' && c >= 0; )
			line.write(c);
		return line.toString("ISO-8859-1");
	}

	// Runs one faulty line between two PRINTs: the program stops there with the message.
	private void assertStops(String line, String message) throws Exception {
		String screen = run("10 PRINT \"before\"\n20 " + line + "\n30 PRINT \"after\"\n");
		assertTrue(line + ": " + screen, screen.startsWith("before\n") && !screen.contains("after"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(line, dialog.isShowing());
		String shown = shadowOf((AlertDialog) dialog).getMessage().toString();
		assertTrue(line + ": " + shown, shown.startsWith("(Line: 20) - " + message));
		dialog.dismiss();
	}

	@Test
	public void theExampleTalksToAServerOnLoopback() throws Exception {
		try (ServerSocket server = listen()) {
			Future<String> request = peers.submit(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					String line = readLine(in);
					// The blank line ending the request head is read before answering.
					readLine(in);
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					return line;
				}
			});
			assertEquals("1 /127.0.0.1\nHTTP/1.0\n0\n", run(
					"10 TCPOPEN 1, \"127.0.0.1\", " + server.getLocalPort() + ", \"c\"\n"
					+ "20 PRINT TCPGETSTATE(1); \" \"; TCPGETADDR$(1)\n"
					+ "30 TCPWRITE 1, \"HEAD / HTTP/1.0\" + CHR$(13) + CHR$(10) + CHR$(13) + CHR$(10)\n"
					+ "35 GOSUB 900\n"
					+ "40 TCPREADLN 1, r$\n"
					+ "50 PRINT LEFT$(r$, 8)\n"
					+ "60 TCPCLOSE 1\n"
					+ "70 PRINT TCPGETSTATE(1)\n"
					+ "80 END\n" + AWAIT));
			assertEquals("HEAD / HTTP/1.0\r", request.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void linesBytesAndUtfTextGoBothWays() throws Exception {
		try (ServerSocket server = listen()) {
			Future<String> received = peers.submit(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					String line = readLine(in);
					out.write(("got " + line + "\n").getBytes(StandardCharsets.ISO_8859_1));
					byte[] bytes = new byte[3];
					in.readFully(bytes);
					// 5 bytes wait, so TCPREAD with 2 takes "12" and TCPREAD without a count takes
					// "345".
					out.write("12345".getBytes(StandardCharsets.ISO_8859_1));
					String utf = in.readUTF();
					// writeUTF and readUTF carry a 2-byte length before the text, so both sides
					// must use the UTF pair; CHR$(233) arrives as é.
					out.writeUTF("na\u00efve " + utf);
					return line + "|" + new String(bytes, StandardCharsets.ISO_8859_1) + "|" + utf;
				}
			});
			// The first 0 is TCPGETSIZE just after opening, before anything has arrived.
			assertEquals("0\ngot hello\n5 12|345\nna\u00efve caf\u00e9\n", run(
					"10 TCPOPEN 1, \"127.0.0.1\", " + server.getLocalPort() + ", \"c\", 2000, 2000\n"
					+ "20 PRINT TCPGETSIZE(1)\n"
					+ "30 TCPWRITELN 1, \"hello\"\n"
					+ "40 GOSUB 900\n"
					+ "50 TCPREADLN 1, r$\n"
					+ "60 PRINT r$\n"
					+ "70 TCPWRITE 1, \"abc\"\n"
					+ "80 GOSUB 900\n"
					+ "90 n = TCPGETSIZE(1)\n"
					+ "100 TCPREAD 1, a$, 2\n"
					+ "110 TCPREAD 1, b$\n"
					+ "120 PRINT n; \" \"; a$; \"|\"; b$\n"
					+ "130 TCPWRITEUTF 1, \"caf\" + CHR$(233)\n"
					+ "140 GOSUB 900\n"
					+ "150 TCPREADUTF 1, u$\n"
					+ "160 PRINT u$\n"
					+ "170 TCPCLOSE 1\n"
					+ "180 END\n" + AWAIT));
			assertEquals("hello|abc|caf\u00e9", received.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void serverModeWaitsForAClient() throws Exception {
		int port = freePort();
		// The client retries every 20 ms until the program's server socket listens.
		Future<String> answer = peers.submit(() -> {
			for (;;) {
				try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
					s.getOutputStream().write("ping\n".getBytes(StandardCharsets.ISO_8859_1));
					return readLine(new DataInputStream(s.getInputStream()));
				} catch (java.net.ConnectException notYet) {
					Thread.sleep(20);
				}
			}
		});
		assertEquals("1\nping\n", run(
				"10 TCPOPEN 1, \"\", " + port + ", \"s\", 10000\n"
				+ "20 PRINT TCPGETSTATE(1)\n"
				+ "30 GOSUB 900\n"
				+ "40 TCPREADLN 1, r$\n"
				+ "50 PRINT r$\n"
				+ "60 TCPWRITELN 1, r$ + \" pong\"\n"
				+ "70 TCPCLOSE 1\n"
				+ "80 END\n" + AWAIT));
		assertEquals("ping pong", answer.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void openWithoutWaitingLetsTheProgramGoOn() throws Exception {
		int port = freePort();
		try (ServerSocket server = listen()) {
			// The client comes to connection 2 only when the program, going on, says "go" on 1.
			Future<String> line = peers.submit(() -> {
				try (Socket signal = server.accept()) {
					String go = readLine(new DataInputStream(signal.getInputStream()));
					for (;;) {
						try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
							return go + " " + readLine(new DataInputStream(s.getInputStream()));
						} catch (java.net.ConnectException notYet) {
							Thread.sleep(20);
						}
					}
				}
			});
			assertEquals("0\n1\n", run(
					"10 TCPOPEN 2, \"\", " + port + ", \"s\", 10000, 10000, 1\n"
					+ "20 PRINT TCPGETSTATE(2) = 1\n"
					+ "30 TCPOPEN 1, \"127.0.0.1\", " + server.getLocalPort() + ", \"c\"\n"
					+ "40 TCPWRITELN 1, \"go\"\n"
					+ "50 WAIT 10\n"
					+ "60 IF TCPGETSTATE(2) <> 1 THEN 50\n"
					+ "70 PRINT TCPGETSTATE(2)\n"
					+ "80 TCPWRITELN 2, \"ready\"\n"
					+ "90 TCPCLOSE 2\n"
					+ "100 TCPCLOSE 1\n"));
			assertEquals("go ready", line.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void networkInformationIsGiven() throws Exception {
		String[] shown = run("10 PRINT NETGETIP$()\n20 PRINT NETPING(\"127.0.0.1\") >= 0; NETPING(\"\")\n").split("\n");
		// NETGETIP$ gives "" or a dotted address outside 127.*. "1-1" is a true ping check on
		// loopback followed by -1 for an empty host.
		assertTrue(shown[0], shown[0].matches("|\\d+\\.\\d+\\.\\d+\\.\\d+") && !shown[0].startsWith("127."));
		assertEquals("1-1", shown[1]);
	}

	@Test
	public void failedConnectionsAndReadsOnClosedOnesAreReported() throws Exception {
		int port = freePort();
		// A failed open leaves state 2. TCPGETERROR$ gives the exception text once and "" on the
		// next call. A server open with no client gets a SocketTimeoutException. Reads on a closed
		// connection do not stop the program and set r$, s$ and t$ to "".
		String[] shown = run(
				"10 TCPOPEN 1, \"127.0.0.1\", " + port + ", \"c\"\n"
				+ "20 PRINT TCPGETSTATE(1)\n"
				+ "30 PRINT TCPGETERROR$(1)\n"
				+ "40 PRINT \"[\"; TCPGETERROR$(1); \"]\"\n"
				+ "50 TCPOPEN 2, \"\", " + port + ", \"s\", 100\n"
				+ "60 PRINT TCPGETSTATE(2); \" \"; TCPGETERROR$(2)\n"
				+ "70 TCPCLOSE 1\n"
				+ "80 r$ = \"x\"\n"
				+ "90 TCPREADLN 1, r$\n"
				+ "100 TCPREAD 1, s$\n"
				+ "110 TCPREADUTF 1, t$\n"
				+ "120 TCPWRITELN 1, \"lost\"\n"
				+ "130 PRINT \"[\"; r$; s$; t$; TCPGETADDR$(1); \"] \"; TCPGETSTATE(1); TCPGETSIZE(1)\n").split("\n");
		assertEquals("2", shown[0]);
		assertTrue(shown[1], shown[1].startsWith("java.net.ConnectException"));
		assertEquals("[]", shown[2]);
		assertTrue(shown[3], shown[3].startsWith("2 java.net.SocketTimeoutException"));
		assertEquals("[] 00", shown[4]);

		// Numbers 0 and 1001 are out of range.
		assertStops("TCPOPEN 0, \"127.0.0.1\", 80, \"c\"", "Invalid TCP connection number");
		assertStops("TCPWRITE 1001, \"x\"", "Invalid TCP connection number");
		assertStops("PRINT TCPGETSTATE(1001)", "Invalid TCP connection number");
		assertStops("TCPOPEN 1, \"127.0.0.1\", 80, \"x\"", "Invalid TCP open mode");
		// The mode must be exactly one of "c" or "s".
		assertStops("TCPOPEN 1, \"127.0.0.1\", 80, \"cs\"", "Invalid TCP open mode");
		// n is numeric, but TCPREADLN needs a string variable.
		assertStops("TCPREADLN 1, n", "Type mismatch");
		// The obsolete read functions are refused when the program is compiled.
		assertEquals("", run("10 PRINT \"before\"\n20 PRINT TCPREADLN$(1)\n"));
		String compileError = Start.dialogText(ShadowDialog.getLatestDialog());
		assertTrue(compileError, compileError.contains("(Line: 20) - This function is obsolete"));
	}
}
