package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the start: myColors, a .bas and its .iCode, compile only, and a loading error. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File iCodeDir() {
		return new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/iCode");
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void myColorsUnpacksItsDataOnceAndPrintsTheColours() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertEquals("Red\nOrange\nYellow\nGreen\nBlue\nIndigo\nViolet\n", Start.screen(Start.startMyColors()));
		// The first run unpacks data.zip into myColors and deletes the zip.
		assertTrue(new File(files, "version.dat").isFile());
		File colours = new File(files, "myColors/colors.txt");
		assertTrue(colours.isFile());
		assertFalse(new File(files, "myColors/data.zip").exists());

		// Only Cyan shows afterwards, so the second run does not unpack again: doing so would
		// restore colors.txt.
		write(colours, "Cyan\n");
		assertEquals("Cyan\n", Start.screen(Start.startMyColors()));
	}

	@Test
	public void aBasRunsAndItsICodeIsUsedWhileNewer() throws Exception {
		File bas = write(folder.newFile("hello.bas"), "10 A = 2\n20 B$ = \"Hi\"\n30 PRINT B$; \" \"; A * 3 + 1, 0.1 + 0.2\n");
		// 0.1 + 0.2 prints as 0.3.
		String expected = "Hi 7  0.3\n";
		assertEquals(expected, Start.screen(Start.startRun(bas.getPath(), null)));
		File iCode = new File(iCodeDir(), "hello.iCode");
		assertTrue(iCode.isFile());

		// The source changes but stays older than its .iCode: the .iCode runs.
		write(bas, "10 PRINT \"changed\"\n");
		// The source is made 10 s older than its .iCode.
		bas.setLastModified(iCode.lastModified() - 10000);
		assertEquals(expected, Start.screen(Start.startRun(bas.getPath(), null)));
		// Starting the .iCode path itself runs the same program.
		assertEquals(expected, Start.screen(Start.startRun(iCode.getPath(), null)));
	}

	@Test
	public void compileOnlyWritesTheICodeAndSaysWhere() throws Exception {
		File bas = write(folder.newFile("prog.bas"), "10 PRINT \"x\"\n");
		// Only the file name of the target counts: out.iCode is written to the iCode folder, not
		// to some/where.
		Start.startRun(bas.getPath(), "some/where/out.iCode");
		File out = new File(iCodeDir(), "out.iCode");
		assertTrue(out.isFile());
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).startsWith("Velritix,Basic,"));
		AlertDialog dialog = latestAlert();
		assertEquals("Compile successful", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(out.getPath()));
	}

	@Test
	public void linesOutOfOrderAreShownWithTheirNumbers() throws Exception {
		File bas = write(folder.newFile("bad.bas"), "20 PRINT 1\n10 PRINT 2\n");
		Start.startRun(bas.getPath(), null);
		assertTrue(latestAlert().isShowing());
		// Both numbers are named: the line, then the lower line that follows it.
		assertEquals("(Line: 20 - 10) - Program lines are out of order", shadowOf(latestAlert()).getMessage().toString());
	}
}
