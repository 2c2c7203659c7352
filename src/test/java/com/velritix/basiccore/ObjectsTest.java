package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Objects: stack, queue, array list, sparse array and hash table (language.md §5.20, §6.20), run as
 * the editor starts a .bas.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Runs the program lines (numbered 10, 20, ...) and gives the text screen.
	private String run(String... lines) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			text.append((i + 1) * 10).append(' ').append(lines[i]).append('\n');
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return Start.screen(Start.startRun(bas.getPath(), null));
	}

	// Runs the lines, the last of which is faulty: the program stops there with the message.
	private void assertStops(String message, String... lines) throws Exception {
		String screen = run(lines);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The screen text is the failure message, so a program that ran to its end without
		// stopping shows what it printed.
		assertTrue(screen, dialog != null && dialog.isShowing());
		String shown = shadowOf((AlertDialog) dialog).getMessage().toString();
		// Only the start is matched, so text after the message is allowed. Two lines give "(Line:
		// 20) - Stack error".
		assertTrue(lines[lines.length - 1] + ": " + shown, shown.startsWith("(Line: " + lines.length * 10 + ") - " + message));
		// Dismissed so that if a later program in the same test shows no dialog, this one no
		// longer counts as showing.
		dialog.dismiss();
	}

	@Test
	public void theExampleOfTheGuideShowsWhatItSays() throws Exception {
		assertEquals("2\n2 1\nred 1\nred\n", run(
				"s = CREATESTACK()",
				"x = 1",
				"PUT s, x",
				"x = 2",
				"PUT s, x",
				"PRINT GETSIZE(s)",
				"REMOVE s, y",
				"PRINT y; \" \"; GETSIZE(s)",
				"h = CREATEHASHTABLE()",
				"v$ = \"red\"",
				"PUT h, v$, \"color\"",
				"GET h, w$, \"color\"",
				"PRINT w$; \" \"; GETSIZE(h)",
				"q = CREATEQUEUE()",
				"PUT q, v$",
				"PUT q, x",
				"REMOVE q, z$",
				"PRINT z$"));
	}

	@Test
	public void anArrayListInsertsAtAPositionAndGivesAndRemovesByPosition() throws Exception {
		// PUT at position 0 goes before what is there: [5, bee] becomes [7, 5, bee]. REMOVE at 1
		// takes 5 out and leaves [7, bee].
		assertEquals("3 7 5 bee\n5 2 7 bee\n", run(
				"l = CREATEARRAYLIST()",
				"a = 5",
				"b$ = \"bee\"",
				"PUT l, a",
				"PUT l, b$",
				"c = 7",
				"PUT l, c, 0",
				"GET l, x, 0",
				"GET l, y, 1",
				"GET l, z$, 2",
				"PRINT GETSIZE(l); \" \"; x; \" \"; y; \" \"; z$",
				"REMOVE l, x, 1",
				"GET l, y, 0",
				"GET l, z$, 1",
				"PRINT x; \" \"; GETSIZE(l); \" \"; y; \" \"; z$"));
	}

	@Test
	public void aSparseArrayKeepsEntriesByIndex() throws Exception {
		// Indices need not follow on: entries at 100 and 3 make a size of 2.
		assertEquals("bee 2 5\n5 1 bee\n", run(
				"sp = CREATESPARSEARRAY()",
				"a = 5",
				"b$ = \"bee\"",
				"PUT sp, b$, 100",
				"PUT sp, a, 3",
				"GET sp, t$, 100",
				"GET sp, u, 3",
				"PRINT t$; \" \"; GETSIZE(sp); \" \"; u",
				"REMOVE sp, u, 3",
				"GET sp, t$, 100",
				"PRINT u; \" \"; GETSIZE(sp); \" \"; t$"));
	}

	@Test
	public void containersHoldSnapshotsOfValuesAndArraysAndTheObjectsThemselves() throws Exception {
		// The last line shows that later changes to a() and b$() do not reach the copies taken out
		// (42, zero). It also shows that the stack taken out of l is s itself: s goes from 1 entry
		// to 2.
		assertEquals("1 2 5 6 7 8 0 0 12 9\n7 9\n7 12 0 2 0 6 0\n42 zero 2\n", run(
				"DIM a(3)",
				"a(1) = 42",
				"DIM b$(2)",
				"b$(0) = \"zero\"",
				"DIM o(1)",
				"o(0) = CREATEHASHTABLE()",
				"n = 1",
				"s$ = \"s\"",
				"s = CREATESTACK()",
				"l = CREATEARRAYLIST()",
				"PUT l, n",
				"PUT l, a()",
				"PUT l, s$",
				"PUT l, b$()",
				"PUT l, s",
				"PUT l, o()",
				"PRINT GETTYPE(l, 0); \" \"; GETTYPE(l, 1); \" \"; GETTYPE(l, 2); \" \"; GETTYPE(l, 3); \" \"; "
						+ "GETTYPE(l, 4); \" \"; GETTYPE(l, 5); \" \"; GETTYPE(s); \" \"; GETOBJTYPE(l, 0); \" \"; "
						+ "GETOBJTYPE(l, 4); \" \"; GETOBJTYPE(l, 5)",
				"PUT s, o(0)",
				"PRINT GETTYPE(s); \" \"; GETOBJTYPE(s)",
				"h = CREATEHASHTABLE()",
				"PUT h, s, \"k\"",
				"q = CREATEQUEUE()",
				"PUT q, a()",
				"sp = CREATESPARSEARRAY()",
				"PUT sp, b$(), 3",
				"PRINT GETTYPE(h, \"k\"); \" \"; GETOBJTYPE(h, \"k\"); \" \"; GETTYPE(h, \"none\"); \" \"; GETTYPE(q); \" \"; "
						+ "GETOBJTYPE(q); \" \"; GETTYPE(sp, 3); \" \"; GETTYPE(sp, 4)",
				"a(1) = 7",
				"b$(0) = \"one\"",
				"GET l, c(), 1",
				"GET l, d$(), 3",
				"GET l, t, 4",
				"PUT t, n",
				"PRINT c(1); \" \"; d$(0); \" \"; GETSIZE(s)"));
	}

	@Test
	public void aContainerMadeFromAnotherIsACopyOfItsOwn() throws Exception {
		// Each copy starts with the source's one entry. Changing the copy leaves the source at 1,
		// and the queue copy gives back x (2) while q keeps its entry.
		assertEquals("1 2\n1 0 2\n1 2\n1 2\n1 2\n", run(
				"x = 2",
				"s = CREATESTACK()",
				"PUT s, x",
				"t = CREATESTACK(s)",
				"PUT t, x",
				"PRINT GETSIZE(s); \" \"; GETSIZE(t)",
				"q = CREATEQUEUE()",
				"PUT q, x",
				"r = CREATEQUEUE(q)",
				"REMOVE r, y",
				"PRINT GETSIZE(q); \" \"; GETSIZE(r); \" \"; y",
				"l = CREATEARRAYLIST()",
				"PUT l, x",
				"m = CREATEARRAYLIST(l)",
				"PUT m, x",
				"PRINT GETSIZE(l); \" \"; GETSIZE(m)",
				"h = CREATEHASHTABLE()",
				"PUT h, x, \"a\"",
				"g = CREATEHASHTABLE(h)",
				"PUT g, x, \"b\"",
				"PRINT GETSIZE(h); \" \"; GETSIZE(g)",
				"sp = CREATESPARSEARRAY()",
				"PUT sp, x, 1",
				"sq = CREATESPARSEARRAY(sp)",
				"PUT sq, x, 2",
				"PRINT GETSIZE(sp); \" \"; GETSIZE(sq)"));
	}

	@Test
	public void takingWhatIsNotThereStops() throws Exception {
		assertStops("Stack error", "s = CREATESTACK()", "REMOVE s, x");
		assertStops("Stack error", "s = CREATESTACK()", "GET s, x");
		assertStops("Queue error", "q = CREATEQUEUE()", "REMOVE q, x");
		assertStops("Queue is empty", "q = CREATEQUEUE()", "GET q, x");
		// The REMOVE of "a" succeeds, so the GET on the last line is where the program stops.
		assertStops("Hash map key not found", "h = CREATEHASHTABLE()", "x = 1", "PUT h, x, \"a\"", "REMOVE h, y, \"a\"",
				"GET h, y, \"a\"");
		assertStops("Sparse array index not found", "sp = CREATESPARSEARRAY()", "GET sp, x, 4");
		// The list holds one entry, at position 0, so position 1 does not exist.
		assertStops("Illegal array index", "l = CREATEARRAYLIST()", "x = 1", "PUT l, x", "REMOVE l, y, 1");
	}

	@Test
	public void badPositionsKeysAndValuesStop() throws Exception {
		// Position 1 in an empty list stops the program.
		assertStops("Illegal array index", "l = CREATEARRAYLIST()", "x = 1", "PUT l, x, 1");
		assertStops("Illegal array index", "sp = CREATESPARSEARRAY()", "x = 1", "PUT sp, x, -1");
		assertStops("Illegal array index", "h = CREATEHASHTABLE()", "x = 1", "PUT h, x, \"\"");
		assertStops("Illegal array index", "h = CREATEHASHTABLE()", "PRINT GETTYPE(h, \"\")");
		assertStops("Only variables are allowed here", "h = CREATEHASHTABLE()", "x = 1", "PUT h, x + 1, \"a\"");
		assertStops("Type mismatch: data types differ", "h = CREATEHASHTABLE()", "x$ = \"s\"", "PUT h, x$, \"a\"",
				"GET h, y, \"a\"");
		assertStops("Wrong object type", "h = CREATEHASHTABLE()", "s = CREATESTACK(h)");
		assertStops("Expecting an object", "x = 5", "PRINT GETSIZE(x)");
	}
}
