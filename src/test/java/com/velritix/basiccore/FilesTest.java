package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Files, directories and zip (language.md §5.11, §6.11), run as the editor starts a .bas. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The program's data folder, which the editor makes: file names are relative to it.
	private File data;

	@Before
	public void makeDataFolder() {
		// The same data folder under external storage that FtpTest uses.
		data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
		data.mkdirs();
	}

	// Runs the program lines (numbered 10, 20, ...) until it ends or a dialog shows (ZIP and UNZIP
	// work on a thread of their own), and gives the text screen.
	private String run(String... lines) throws Exception {
		StringBuilder text = new StringBuilder();
		// Lines are numbered 10, 20, ..., so the nth line given has number n * 10.
		for (int i = 0; i < lines.length; i++)
			text.append((i + 1) * 10).append(' ').append(lines[i]).append('\n');
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		Run run = Start.startRun(bas.getPath(), null);
		// The loop waits about 10 s at most (2000 × 5 ms) and ends early once the program has
		// ended or a dialog shows.
		for (int i = 0; i < 2000 && Run.running && !dialogShows(); i++) {
			Thread.sleep(5);
			Start.settle();
		}
		return Start.screen(run);
	}

	private static boolean dialogShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	// Runs the lines and a PRINT after them: the program stops at the last line with the message.
	private void assertStops(String message, String... lines) throws Exception {
		// The extra PRINT is a marker: if "after" shows on screen, the last line did not stop the
		// program.
		String[] program = java.util.Arrays.copyOf(lines, lines.length + 1);
		program[lines.length] = "PRINT \"after\"";
		String screen = run(program);
		String last = lines[lines.length - 1];
		assertFalse(last + ": " + screen, screen.contains("after"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(last, dialog.isShowing());
		String shown = shadowOf((AlertDialog) dialog).getMessage().toString();
		// With two lines the stop must be reported at "(Line: 20)".
		assertTrue(last + ": " + shown, shown.startsWith("(Line: " + lines.length * 10 + ") - " + message));
		// Dismissing keeps this dialog from counting as showing in the next call's wait loop.
		dialog.dismiss();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void theExampleOfTheGuideShowsWhatItSays() throws Exception {
		assertEquals("1 11\nalpha+beta eof=1\n01\n", run(
				"OPEN 1, \"t.txt\", \"w\"",
				"WRITELN 1, \"alpha\"",
				"WRITE 1, \"beta\"",
				"CLOSE 1",
				"PRINT ISFILE(\"t.txt\"); \" \"; GETFILESIZE(\"t.txt\")",
				"OPEN 1, \"t.txt\", \"r\"",
				"READLN 1, a$",
				"READLN 1, b$",
				"PRINT a$; \"+\"; b$; \" eof=\"; EOF(1)",
				"CLOSE 1",
				"COPY \"t.txt\", \"u.txt\"",
				"DELETE \"t.txt\"",
				"PRINT ISFILE(\"t.txt\"); ISFILE(\"u.txt\")"));
		// WRITELN ends a line with "\r\n" and WRITE adds nothing: "alpha\r\n" (7 bytes) plus
		// "beta" (4) is the size 11.
		assertEquals("alpha\r\nbeta", read("u.txt"));
		assertFalse(new File(data, "t.txt").exists());
	}

	@Test
	public void aFileWrittenIsReadBackByCharactersLinesAndArrays() throws Exception {
		// "w+" appends, so "six" follows "x". READ with 2 takes "on", READLN the rest "e", and
		// READFILEI joins the remaining lines with "|". k$(1:2) fills only entries 1 and 2, and
		// the final READ takes the 25 bytes left after two lines.
		assertEquals("on+e+two|three|four|five|xsix 1\nonefivexsix\n|one|two|25\n", run(
				"OPEN 2, \"v.txt\", \"w\"",
				"WRITEFILEI 2, \"one,two,three\", \",\"",
				"DIM w$(1) = \"four\", \"five\"",
				"WRITEFILEA 2, w$()",
				"WRITE 2, \"x\"",
				"CLOSE 2",
				"OPEN 2, \"v.txt\", \"w+\"",
				"WRITELN 2, \"six\"",
				"CLOSE 2",
				"OPEN 3, \"v.txt\", \"r\"",
				"READ 3, c$, 2",
				"READLN 3, d$",
				"READFILEI 3, h$, \"|\"",
				"PRINT c$; \"+\"; d$; \"+\"; h$; \" \"; EOF(3)",
				"CLOSE 3",
				"OPEN 3, \"v.txt\", \"r\"",
				"READFILEA 3, f$()",
				"CLOSE 3",
				"PRINT f$(0); f$(4); f$(5)",
				"DIM k$(2)",
				"OPEN 3, \"v.txt\", \"r\"",
				"READFILEA 3, k$(1:2)",
				"READ 3, g$",
				"PRINT k$(0); \"|\"; k$(1); \"|\"; k$(2); \"|\"; LEN(g$)"));
		// Every line ends in "\r\n", including the joined "xsix".
		assertEquals("one\r\ntwo\r\nthree\r\nfour\r\nfive\r\nxsix\r\n", read("v.txt"));
	}

	@Test
	public void foldersAndFileTimesUnderTheDataFolder() throws Exception {
		// ROOTDIR ON stops the program unless this preference is set.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("rootdata", true).commit();
		// The folder d1 has size 7, the size of its one file "in d1\r\n", and takes the time last
		// set on that file.
		assertEquals("b.txt 10\nb.txt 10 7 1000000000000\n1 2000000000000\n1\n0\n", run(
				"MKDIR \"d1\"",
				"OPEN 1, \"d1/a.txt\", \"w\"",
				"WRITELN 1, \"in d1\"",
				"CLOSE 1",
				"CHDIR \"d1/\"",
				"RENAME \"a.txt\", \"b.txt\"",
				"s$() = DIR$()",
				"PRINT s$(0); \" \"; ISFILE(\"b.txt\"); ISFILE(\"a.txt\")",
				"SETFILETIME(\"b.txt\", 1000000000000)",
				"CHDIR \"/\"",
				"t$() = DIR(\"d1\")",
				"PRINT t$(0); \" \"; ISDIR(\"d1\"); ISFILE(\"d1\"); \" \"; GETFILESIZE(\"d1\"); \" \"; GETFILETIME(\"d1/b.txt\")",
				"PRINT SETFILETIME(\"d1/b.txt\", 2000000000000); \" \"; GETFILETIME(\"d1\")",
				"ROOTDIR ON",
				"PRINT ISFILE(\"Velritix.Basic/Data/d1/b.txt\")",
				"ROOTDIR OFF",
				// A folder that still holds files is removed with them.
				"RMDIR \"d1\"",
				"PRINT ISDIR(\"d1\")"));
		assertFalse(new File(data, "d1").exists());
	}

	// CHDIR names a folder from the data folder, wherever the program is.
	@Test
	public void chdirNamesAFolderFromTheDataFolder() throws Exception {
		assertEquals("1\n", run(
				"MKDIR \"d1\"",
				"MKDIR \"d1/sub\"",
				"MKDIR \"d2\"",
				"OPEN 1, \"d2/c.txt\", \"w\"",
				"CLOSE 1",
				"CHDIR \"d1\"",
				"CHDIR \"d2\"",
				"PRINT ISFILE(\"c.txt\")"));
		// "sub" is looked for in the data folder and not in d1, so the second CHDIR fails.
		assertStops("Not a folder", "CHDIR \"d1\"", "CHDIR \"sub\"");
	}

	@Test
	public void aFolderWithAnEntryThatCannotBeListedHasASizeAndATime() throws Exception {
		// A link whose folder is gone lists as nothing, as a folder that can't be read does.
		File folder = new File(data, "ln");
		folder.mkdir();
		Files.write(new File(folder, "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		new File(folder, "a.txt").setLastModified(1000000000000L);
		// The link points to a folder that does not exist.
		Files.createSymbolicLink(new File(folder, "gone").toPath(), new File(data, "nowhere").toPath());
		// Only a.txt counts, so the size is 3; the time is compared with >= because the folder's
		// own time may be later than the file's.
		assertEquals("3 1\n", run("PRINT GETFILESIZE(\"ln\"); \" \"; GETFILETIME(\"ln\") >= 1000000000000"));
	}

	@Test
	public void aZipOfTwoFilesUnzipsToTheSameTwoFiles() throws Exception {
		// Big enough that packing and unpacking take a while on their thread.
		byte[] big = new byte[1 << 18];
		new Random(12).nextBytes(big);
		Files.write(new File(data, "big.bin").toPath(), big);
		assertEquals("p.txt big.bin\n5 262144\n1\n0\n", run(
				"OPEN 1, \"p.txt\", \"w\"",
				"WRITELN 1, \"pee\"",
				"CLOSE 1",
				"DIM n$(1) = \"p.txt\", \"big.bin\"",
				"ZIP \"pq.zip\", n$()",
				"z$() = ZIPDIR$(\"pq.zip\")",
				"PRINT z$(0); \" \"; z$(1)",
				"MKDIR \"out\"",
				"UNZIP \"pq.zip\", \"out\"",
				"PRINT GETFILESIZE(\"out/p.txt\"); \" \"; GETFILESIZE(\"out/big.bin\")",
				"DELETE \"p.txt\"",
				"UNZIP \"pq.zip\"",
				"PRINT ISFILE(\"p.txt\")",
				// A missing file leaves no archive behind.
				"DIM m$(0) = \"missing.txt\"",
				"ZIP \"bad.zip\", m$()",
				"PRINT ISFILE(\"bad.zip\")"));
		// UNZIP with no folder unpacks into the current folder, which brings back the deleted
		// p.txt.
		assertEquals("pee\r\n", read("out/p.txt"));
		assertEquals("pee\r\n", read("p.txt"));
		assertArrayEquals(big, Files.readAllBytes(new File(data, "out/big.bin").toPath()));
	}

	@Test
	public void fileChannelsRefuseWhatTheyCannotDo() throws Exception {
		Files.write(new File(data, "u.txt").toPath(), "u\r\n".getBytes(StandardCharsets.UTF_8));
		assertStops("File is not open for reading", "READLN 1, a$");
		assertStops("File is not open for reading", "READFILEA 1, a$()");
		assertStops("File to read does not exist", "OPEN 1, \"nope.txt\", \"r\"");
		assertStops("Invalid file number", "OPEN 11, \"a.txt\", \"w\"");
		assertStops("Invalid file mode", "OPEN 1, \"a.txt\", \"x\"");
		// A name with "../" is refused, so names stay inside the data folder.
		assertStops("Invalid file name", "OPEN 1, \"../a.txt\", \"w\"");
		assertStops("File is already open", "OPEN 1, \"u.txt\", \"r\"", "OPEN 1, \"u.txt\", \"r\"");
		assertStops("File is not open for writing", "OPEN 1, \"u.txt\", \"r\"", "WRITELN 1, \"x\"");
	}

	@Test
	public void fileAndFolderStatementsRefuseWhatTheyCannotDo() throws Exception {
		Files.write(new File(data, "u.txt").toPath(), "u\r\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "w.txt").toPath(), "w\r\n".getBytes(StandardCharsets.UTF_8));
		new File(data, "md").mkdir();
		assertStops("Rename target already exists", "RENAME \"u.txt\", \"w.txt\"");
		assertStops("Copy target file already exists", "COPY \"u.txt\", \"w.txt\"");
		assertStops("File not found", "DELETE \"gone.txt\"");
		assertStops("Folder could not be created", "MKDIR \"md\"");
		assertStops("Not a folder", "RMDIR \"u.txt\"");
		assertStops("Not a folder", "CHDIR \"nodir\"");
		assertStops("Not a folder", "s$() = DIR$(\"nodir\")");
		assertStops("Root folder access is not enabled in settings", "ROOTDIR ON");
		assertStops("Invalid root folder command", "ROOTDIR");
		assertStops("Zip file does not exist", "UNZIP \"none.zip\"");
		assertStops("Unzip target folder does not exist", "UNZIP \"u.txt\", \"nodir\"");
		assertStops("Invalid zip file name", "s$() = ZIPDIR$(\"../a.zip\")");
		// The failed RENAME and COPY leave u.txt as it was.
		assertEquals("u\r\n", read("u.txt"));
	}
}
