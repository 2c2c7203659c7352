package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Timers, program chaining, stop, shell, settings and the small device services (language.md §5.21,
 * §5.22, §6.21, §6.22), run as the editor or a packaged app starts a program.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramControlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static File write(File file, String text) throws Exception {
		// Creates the parent folders, such as the data folder, when they do not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	// The editor's data folder, where a program's file names point.
	private static File data() {
		// SHELL runs here (pwd prints this path), and relative file names such as "made.txt" land
		// here.
		return new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
	}

	private Run run(String program) throws Exception {
		return run(write(File.createTempFile("prog", ".bas", folder.getRoot()), program));
	}

	private static Run run(File bas) {
		return Start.startRun(bas.getPath(), null);
	}

	private static String shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty string when no dialog is showing, so the contains checks fail and print the
		// empty text.
		return dialog != null && dialog.isShowing() ? Start.dialogText(dialog) : "";
	}

	@Test
	public void theExampleWaitsRunsAShellCommandAndChainsToTheNextProgram() throws Exception {
		write(folder.newFile("second.bas"), "10 PRINT \"in second\"\n");
		File bas = write(folder.newFile("first.bas"), "10 t = TIME()\n20 WAIT 500\n30 PRINT TIME() - t >= 500\n"
				+ "40 SHELL \"ls\", o$\n50 PRINT LEN(o$) > 0\n60 RUN \"second.bas\"\n");
		// Puts a file in the data folder so that "ls" prints something and LEN(o$) > 0 holds.
		write(new File(data(), "listed.txt"), "x");
		// RUN replaces the first program, so only the second program's output is left on the
		// screen.
		assertEquals("in second\n", Start.screen(Start.startRun(bas.getPath(), null)));
		// Without the chaining line, the screen shows what the example prints before it. TIME() reads
		// the wall clock, so here the clock of the pause runs as fast as the wall clock.
		write(bas, read(bas).replace("60 RUN \"second.bas\"\n", ""));
		Run.requestStop();
		Run run = Robolectric.buildActivity(Run.class, new Intent().putExtra(Start.FILENAME, bas.getPath())).setup().get();
		// Waits up to 200 × 25 ms = 5 s. The sleep lets the wall clock that TIME() reads move on,
		// while the looper idles the pause forward.
		for (int i = 0; i < 200 && Run.running; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
		}
		// Both comparisons hold, and each prints 1.
		assertEquals("1\n1\n", Start.screen(run));
	}

	@Test
	public void shellHandsBackOutputAndErrorsAndRunsInTheDataFolder() throws Exception {
		assertEquals("hi\n" + data().getPath() + "\n|oops\n|\n", Start.screen(run(
				"10 SHELL \"echo hi; pwd; echo oops >&2\", o$, r$\n20 PRINT o$; \"|\"; r$; \"|\"\n")));
		// A missing command writes nothing to standard output, so the line starts with "|". Its
		// error text ends in "not found" and a newline, which are the last 10 characters RIGHT$
		// keeps. That newline plus PRINT's own gives the "\n\n".
		assertEquals("|not found\n\n", Start.screen(run(
				"10 SHELL \"no-such-command\", o$, r$\n20 PRINT o$; \"|\"; RIGHT$(r$, 10)\n30 SHELL \"echo made > made.txt\"\n")));
		assertEquals("made\n", read(new File(data(), "made.txt")));
		run("10 SHELL \"echo x\", n\n");
		assertTrue(shown(), shown().contains("(Line: 10) - Expecting a string for the return value"));
	}

	@Test
	public void runStartsTheNamedProgramAfreshWhereverItLies() throws Exception {
		File base = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic");
		write(new File(base, "inbase.bas"), "10 PRINT \"base \"; x\n");
		// x prints 0, not 5: the chained program starts with fresh variables.
		assertEquals("base 0\n", Start.screen(run("10 x = 5\n20 PRINT \"first\"\n30 RUN \"inbase.bas\"\n")));
		File compiled = write(folder.newFile("compiled.bas"), "10 PRINT \"compiled\"\n");
		// Leaves compiled.iCode behind, which RUN "compiled" then starts without an extension,
		// though the .bas lies only in the temporary folder.
		Start.startRun(compiled.getPath(), "compiled.iCode");
		assertEquals("compiled\n", Start.screen(run("10 RUN \"compiled\"\n")));
		run("10 PRINT \"first\"\n20 RUN \"nowhere.bas\"\n");
		assertTrue(shown(), shown().contains("(Line: 20) - Source program not found"));
	}

	@Test
	public void aPackagedProgramChainsOnlyToCompiledPrograms() throws Exception {
		File pkg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg");
		write(new File(pkg, "next.bas"), "10 PRINT \"source\"\n");
		// next.bas in pkg would print "source". The chain prints "compiled next", so the compiled
		// file is the one run.
		assertEquals("compiled next\n", Start.screen(startPackaged(pkg, "10 PRINT \"packaged\"\n20 RUN \"next.iCode\"\n")));
		startPackaged(pkg, "10 PRINT \"packaged\"\n20 RUN \"next.bas\"\n");
		assertTrue(shown(), shown().contains("(Line: 20) - Only compiled iCode programs can be executed"));
	}

	// Runs the program as a packaged app starts it: its compiled lines in the Bundle, its folder
	// (where a compiled next.iCode lies) under the app's files.
	private Run startPackaged(File pkg, String program) throws Exception {
		// A .bas that runs leaves its compiled .iCode behind.
		run(write(new File(folder.getRoot(), "next.bas"), "10 PRINT \"compiled next\"\n"));
		// REPLACE_EXISTING because the helper runs twice in one test, and the second copy finds
		// the first.
		Files.copy(new File(StartJobsTest.iCodeDir(), "next.iCode").toPath(), new File(pkg, "next.iCode").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File bas = write(new File(folder.getRoot(), "packaged.bas"), program);
		Start.startRun(bas.getPath(), "packaged.iCode");
		Bundle extras = new Bundle();
		// The compiled lines are separated by "\r\n"; the Bundle gets one array entry per line.
		extras.putStringArray("icode", read(new File(StartJobsTest.iCodeDir(), "packaged.iCode")).split("\r\n"));
		extras.putBoolean("confirm_exit", false);
		// With internal storage and base_dir_name "pkg", the program's folder is the app's
		// files/pkg, the same folder the test filled.
		extras.putBoolean("use_internal_storage", true);
		extras.putString("base_dir_name", "pkg");
		return Start.startActivity(new Intent().putExtra("com.velritix.basic.EXECUTABLE", extras));
	}

	@Test
	public void whatAProgramLeavesOpenIsClosedWhenItStops() throws Exception {
		// Port 0 picks a free port; the server listens on loopback with a backlog of 1.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Future<String> peer = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket socket = server.accept()) {
					// Reads until the program's end closes the connection.
					return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				}
			});
			// The program never closes connection 1. The peer's readAllBytes only returns once the
			// end of the program closes it, so get() would time out after 5 s otherwise.
			run("10 TCPOPEN 1, \"127.0.0.1\", " + server.getLocalPort() + ", \"c\"\n20 TCPWRITE 1, \"bye\"\n30 END\n");
			assertEquals("bye", peer.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void wakeLockHoldsThePartialOrTheFullLockUntilOffOrTheEnd() throws Exception {
		// Run makes the full lock, then the partial one: the latest is the partial lock.
		run("10 WAKELOCK PARTIAL\n20 DIALOG \"t\", \"m\", \"OK\"\n");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// ON takes the full lock, so the partial lock, still the latest, is not held.
		run("10 WAKELOCK ON\n20 DIALOG \"t\", \"m\", \"OK\"\n");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		run("10 WAKELOCK PARTIAL\n20 WAKELOCK OFF\n30 DIALOG \"t\", \"m\", \"OK\"\n");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Without a DIALOG the program ends at once, and the end releases the lock.
		run("10 WAKELOCK PARTIAL\n");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		run("10 WAKELOCK\n");
		assertTrue(shown(), shown().contains("(Line: 10) - Invalid wake lock mode"));
	}

	@Test
	public void orientationAndClipboardReachTheDevice() throws Exception {
		Run run = run("10 SETCLIPBOARD \"copied\"\n20 PRINT GETCLIPBOARD$()\n30 ORIENTATION 1\n40 PRINT \"rotated\"\n");
		assertEquals("copied\nrotated\n", Start.screen(run));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.getRequestedOrientation());
		ClipboardManager clipboard = (ClipboardManager) run.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("other", "from another app"));
		run = run("10 PRINT GETCLIPBOARD$()\n20 ORIENTATION 2\n30 DIALOG \"t\", \"m\", \"OK\"\n");
		assertEquals("from another app\n", Start.screen(run));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, run.getRequestedOrientation());
		run("10 ORIENTATION 5\n");
		assertTrue(shown(), shown().contains("(Line: 10) - Orientation must be 0 to 4"));
	}

	@Test
	public void preferencesChangedInSettingsChangeTheNextStart() throws Exception {
		String program = "10 DIALOG \"t\", \"m\", \"OK\"\n20 OPEN 1, \"t.txt\", \"w\"\n30 CLOSE 1\n40 b() = a() + 1\n"
				+ "50 PRINT \"end\"\n";
		File volume = folder.newFolder("volume");
		new File(volume, "Velritix.Basic/Data").mkdirs();
		// The user unticks "Vibrate on touch" and "Initialise variables automatically" and picks a
		// storage volume.
		Settings settings = changeSettings("vibrateontouch", "autoinitvariables");
		((ListPreference) settings.findPreference("storage")).setValue(volume.getPath());
		Run run = run(program);
		Vibrator vibrator = (Vibrator) run.getSystemService(Context.VIBRATOR_SERVICE);
		tapOk();
		// Unticked, the tap on OK does not vibrate.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertTrue(shown(), shown().contains("(Line: 40) - No such variable"));
		assertTrue(new File(volume, "Velritix.Basic/Data/t.txt").isFile());

		// Ticked again, and the storage back to the default: a tap vibrates, new arrays start empty.
		settings = changeSettings("vibrateontouch", "autoinitvariables");
		((ListPreference) settings.findPreference("storage")).setValue("");
		run = run(program);
		tapOk();
		// Ticked, the same tap vibrates for 15 ms.
		assertEquals(15, shadowOf(vibrator).getMilliseconds());
		assertEquals("end\n", Start.screen(run));
		assertTrue(new File(data(), "t.txt").isFile());
	}

	// Opens Settings and taps the preferences with these keys.
	private static Settings changeSettings(String... keys) {
		// Each tap flips the preference, so a second call with the same keys puts them back.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListView list = settings.getListView();
		// A key matching no list entry is passed over without any error.
		for (String key : keys)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
					shadowOf(list).performItemClick(i);
		return settings;
	}

	private static void tapOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the program go on past the dialog it was waiting on.
		Start.settle();
	}
}
