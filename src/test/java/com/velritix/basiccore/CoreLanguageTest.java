package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The core language (control flow, SUBs), its error display, the program's end, BACK and the menu. */
@RunWith(RobolectricTestRunner.class)
public class CoreLanguageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	Run run(String name, String text) throws Exception {
		// Resetting makes the latest dialog belong to this run and not to an earlier case in the
		// same test.
		ShadowDialog.reset();
		return Start.startRun(write(name, text).getPath(), null);
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String errorShown() {
		AlertDialog dialog = latestAlert();
		// An error dialog that was made but not shown would fail here.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
	}

	static void click(int button) {
		latestAlert().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void press(Run run, int keyCode) {
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches the view tree depth first and gives the first ListView found, or null if there is
	 * none.
	 */
	static ListView listOf(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listOf(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	// Taps an entry of the menu dialog 4 and, as Android does on removeDialog (Robolectric's
	// removeDialog only forgets it), closes that dialog.
	static void menu(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = listOf(dialog.getWindow().getDecorView());
		// The position also serves as the item id; no item view is needed for the click.
		list.performItemClick(null, position, position);
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void controlFlowRunsAsWritten() throws Exception {
		// 7 MOD 3 is 1 and -7 MOD 3 is 2; NOT 0 is 1 and NOT 5 is 0; together with the OR this
		// gives "12101".
		write("lib/more.bas", "25 PRINT \"included \"; 7 MOD 3; -7 MOD 3; NOT 0; NOT 5; 1 OR 0 AND 0\n");
		Run run = run("flow.bas", ""
				+ "10 LET total = 0\n"
				+ "20 FOR i = 10 TO 1 STEP -3\n"
				+ "INCLUDE \"lib/more.bas\"\n"
				+ "30 total = total + \\\n"
				+ "40 i\n"
				+ "50 NEXT i\n"
				+ "60 IF total > 100 THEN\n"
				+ "70 PRINT \"big\"\n"
				+ "80 ELSEIF total = 22 AND i = -2 THEN\n"
				+ "90 PRINT \"total \"; total\n"
				+ "100 ELSE\n"
				+ "110 PRINT \"bad\"\n"
				+ "120 ENDIF\n"
				+ "130 n = 0\n"
				+ "Again:\n"
				+ "140 n = n + 1\n"
				+ "150 IF n < 3 THEN Again\n"
				+ "160 DO WHILE n < 10\n"
				+ "170 n = n + 1\n"
				+ "180 IF n = 5 THEN EXIT DO\n"
				+ "190 LOOP\n"
				+ "200 DO\n"
				+ "210 n = n * 2\n"
				+ "220 LOOP UNTIL n > 30\n"
				+ "230 FOR j = 1 TO 9\n"
				+ "240 IF j = 4 THEN EXIT FOR\n"
				+ "250 NEXT\n"
				+ "260 PRINT \"n=\"; n; \" j=\"; j\n"
				+ "270 FOR k = 1 TO 3\n"
				+ "280 ON k GOSUB 500, Two, 520\n"
				+ "290 NEXT k\n"
				+ "300 c$ = \"b\"\n"
				+ "310 SELECT c$\n"
				+ "320 CASE \"a\"\n"
				+ "330 PRINT \"is a\"\n"
				+ "340 CASE \"b\", \"c\"\n"
				+ "350 PRINT \"is b\"\n"
				+ "360 CASE ELSE\n"
				+ "370 PRINT \"other\"\n"
				+ "380 END SELECT\n"
				+ "390 SELECT CASE 7\n"
				+ "400 CASE 1, 2\n"
				+ "410 PRINT \"small\"\n"
				+ "420 CASE ELSE\n"
				+ "430 PRINT \"seven\"\n"
				+ "440 END SELECT\n"
				+ "450 DIM a(1) = 4, 5\n"
				+ "460 REDIM a(3)\n"
				+ "470 a(3) = 6\n"
				+ "480 ON 2 GOTO 490, Last\n"
				+ "490 PRINT \"wrong branch\"\n"
				+ "Last:\n"
				+ "495 PRINT a(0); a(1); a(2); a(3)\n"
				+ "498 END\n"
				+ "500 PRINT \"one\"\n"
				+ "510 RETURN\n"
				+ "Two:\n"
				+ "515 PRINT \"two\"\n"
				+ "518 RETURN\n"
				+ "520 GOTO 500\n");
		// MOD is floored; AND and OR bind from the right: 1 OR (0 AND 0).
		String include = "included 12101\n";
		// The loop runs for 10, 7, 4 and 1, so the included line prints four times, total is 22
		// and i ends at -2. n reaches 3, then 5 by EXIT DO, then doubles to 40. REDIM keeps 4 and
		// 5 and adds zeros, which gives "4506".
		assertEquals(include.repeat(4) + "total 22\nn=40 j=4\none\ntwo\none\nis b\nseven\n4506\n", Start.screen(run));
		// END stops the program but leaves the activity open with its screen.
		assertFalse(Run.running);
		assertFalse(run.isFinishing());
	}

	@Test
	public void jumpsReachFractionalLinesAndNamesMayBeginWithKeywords() throws Exception {
		Run run = run("names.bas", ""
				+ "10 untilx = 5\n"
				+ "20 btdiscoverablex = 1\n"
				+ "30 DO\n"
				+ "40 untilx = untilx + btdiscoverablex\n"
				+ "50 LOOP UNTIL untilx > 7\n"
				+ "60 GOSUB 90.5\n"
				+ "70 GOTO 80.25\n"
				+ "80 PRINT \"skipped\"\n"
				+ "80.25 PRINT untilx\n"
				+ "85 END\n"
				+ "90.5 PRINT \"sub\"\n"
				+ "91 RETURN\n");
		// untilx and btdiscoverablex are read as names and not as keywords: the loop takes untilx
		// from 5 to 8.
		assertEquals("sub\n8\n", Start.screen(run));
	}

	@Test
	public void subsTakeAndReturnValuesAndArrays() throws Exception {
		Run run = run("subs.bas", ""
				+ "10 GLOBAL g, g$\n"
				+ "20 g = 5\n"
				+ "30 x = 1\n"
				+ "40 Bump(3)\n"
				+ "50 PRINT g; \" \"; x; \" \"; g$\n"
				+ "60 PRINT Fact(5); \" \"; Hello$(\"w\")\n"
				+ "70 DIM a(2) = 1, 2, 3\n"
				+ "80 b() = Twice(a())\n"
				+ "90 PRINT Sum(b()); \" \"; b(2)\n"
				+ "100 DIM s$(1) = \"p\", \"q\"\n"
				+ "110 Show(s$())\n"
				+ "120 END\n"
				+ "130 SUB Bump(n)\n"
				+ "140 x = 99\n"
				+ "150 g = g + n\n"
				+ "160 g$ = \"shared\"\n"
				+ "170 RETURN n\n"
				+ "180 END SUB\n"
				+ "190 SUB Fact(k)\n"
				+ "200 IF k <= 1 THEN\n"
				+ "210 RETURN 1\n"
				+ "220 ENDIF\n"
				+ "230 RETURN k * Fact(k - 1)\n"
				+ "240 END SUB\n"
				+ "250 SUB Hello$(n$)\n"
				+ "260 RETURN \"hi \" + n$\n"
				+ "270 END SUB\n"
				+ "280 SUB Twice(y())\n"
				+ "290 y() = y() * 2\n"
				+ "300 RETURN y()\n"
				+ "310 END SUB\n"
				+ "320 SUB Sum(v())\n"
				+ "330 t = 0\n"
				+ "340 FOR i = 0 TO 2\n"
				+ "350 t = t + v(i)\n"
				+ "360 NEXT\n"
				+ "370 RETURN t\n"
				+ "380 END SUB\n"
				+ "390 SUB Show(z$())\n"
				+ "400 PRINT z$(0); z$(1)\n"
				+ "410 END SUB\n");
		// x stays 1 because x inside Bump is its own, while GLOBAL shares g and g$. Fact(5) is
		// 120, and Twice makes 2, 4, 6, whose sum is 12 and whose last entry is 6.
		assertEquals("8 1 shared\n120 hi w\n12 6\npq\n", Start.screen(run));
	}

	@Test
	public void errorsShowTheirLineAsInTheSource() throws Exception {
		// Each expected text holds the title, "(Line: n) - message", a blank line and the source
		// line exactly as written, spaces and comment included.
		String[][] cases = {
				{"goto.bas", "10 PRINT \"a\"\n20   GOTO  99   ' nowhere\n",
						"Runtime error\n(Line: 20) - Line not found\n\n20   GOTO  99   ' nowhere"},
				{"next.bas", "' no FOR\n\n10 NEXT i\n", "Runtime error\n(Line: 10) - NEXT without FOR\n\n10 NEXT i"},
				{"else.bas", "10 x = 1\n20 ELSE\n", "Runtime error\n(Line: 20) - ELSE without IF\n\n20 ELSE"},
				{"inc.bas", "10 PRINT 1\nINCLUDE \"part.txt\"\n30 PRINT 3\n",
						"Runtime error\n(Line: 20) - Division by zero\n\n20 y = 1 / 0"},
				{"fn.bas", "10 x = F(0)\n20 END\n30 SUB F(a)\n40 RETURN 1 / a\n50 END SUB\n",
						"Runtime error\n(Line: 40) - Division by zero\n\n40 RETURN 1 / a"},
				{"dup.bas", "10 SUB F(a)\n20 END SUB\n30 SUB F(b)\n40 END SUB\n",
						"Compile error\n(Line: 30) - Duplicate SUB label\n\n30 SUB F(b)"},
		};
		write("part.txt", "20 y = 1 / 0\n");
		Run run = null;
		for (String[] c : cases) {
			run = run(c[0], c[1]);
			assertEquals(c[0], c[2], errorShown());
		}

		// Edit on the error dialog sends the editor the program and closes.
		click(AlertDialog.BUTTON_POSITIVE);
		// The loop leaves the dialog of the last case, dup.bas, on screen.
		Intent editor = shadowOf(run).getNextStartedActivity();
		assertEquals("com.velritix.basic.Edit", editor.getComponent().getClassName());
		assertEquals(new File(folder.getRoot(), "dup.bas").getPath(), editor.getStringExtra(Start.FILENAME));
		// The error in dup.bas is on its third line, and the editor is given 2.
		assertEquals(2, editor.getIntExtra("com.velritix.Basic.Edit.LINENUMBER", -1));
		assertTrue(run.isFinishing());
	}

	@Test
	public void withoutAutomaticInitialisationAVariableNeverSetIsAnError() throws Exception {
		// The preference has to be committed before the run starts, since the run reads it at
		// start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autoinitvariables", false).commit();
		run("strict.bas", "10 PRINT neverset\n");
		assertEquals("Runtime error\n(Line: 10) - No such variable: neverset\n\n10 PRINT neverset", errorShown());
	}

	@Test
	public void endKeepsTheScreenAndExitCloses() throws Exception {
		Run run = run("end.bas", "10 PRINT \"kept\"\n20 END\n30 PRINT \"not reached\"\n");
		assertEquals("kept\n", Start.screen(run));
		assertFalse(Run.running);
		assertFalse(run.isFinishing());

		run = run("exit.bas", "10 PRINT \"bye\"\n20 EXIT\n30 PRINT \"not reached\"\n");
		assertFalse(Run.running);
		assertTrue(run.isFinishing());
	}

	@Test
	public void backShowsTheMenuThatRestartsEditsAndExits() throws Exception {
		File bas = write("menu.bas", "10 n = n + 1\n20 PRINT \"run \"; n\n");
		Run run = Start.startRun(bas.getPath(), null);
		assertEquals("run 1\n", Start.screen(run));

		press(run, KeyEvent.KEYCODE_BACK);
		ListView list = listOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Positions 0, 1 and 2 passed to menu() rely on this order.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Edit", list.getAdapter().getItem(0));
		assertEquals("Restart", list.getAdapter().getItem(1));
		assertEquals("Exit", list.getAdapter().getItem(2));
		menu(0);
		Intent editor = shadowOf(run).getNextStartedActivity();
		assertEquals("android.intent.action.EDIT", editor.getAction());
		assertEquals("com.velritix.basic", editor.getComponent().getPackageName());
		assertEquals(bas.getPath(), editor.getStringExtra(Start.FILENAME));

		press(run, KeyEvent.KEYCODE_BACK);
		menu(1);
		// Restart sets the program running at once; settling lets it finish.
		assertTrue(Run.running);
		Start.settle();
		// Still "run 1": a restart begins with n unset again, and with an empty screen.
		assertEquals("run 1\n", Start.screen(run));
		assertFalse(run.isFinishing());

		// MENU opens the same menu as BACK.
		press(run, KeyEvent.KEYCODE_MENU);
		menu(2);
		assertTrue(run.isFinishing());
	}

	@Test
	public void backInAnExecutableAsksOnlyWhenTheBundleSaysSo() throws Exception {
		File bas = write("ask.bas", "10 PRINT \"start\"\n20 INPUT \"name\", a$\n");
		// Starting with an iCode name also leaves the iCode file that is read back below.
		Start.startRun(bas.getPath(), "ask.iCode");
		String[] icode = Files.readAllLines(new File(Environment.getExternalStorageDirectory(),
				"Velritix.Basic/iCode/ask.iCode").toPath(), StandardCharsets.UTF_8).toArray(new String[0]);

		// The INPUT keeps the program waiting, so BACK comes while it is still running.
		Run run = startExecutable(icode, true);
		assertEquals("start\n", Start.screen(run));
		press(run, KeyEvent.KEYCODE_BACK);
		AlertDialog confirm = latestAlert();
		assertEquals("Confirm exit", shadowOf(confirm).getTitle().toString());
		// Answering no keeps the program running and the activity open.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Run.running);
		assertFalse(run.isFinishing());
		press(run, KeyEvent.KEYCODE_BACK);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Run.running);
		assertTrue(run.isFinishing());

		run = startExecutable(icode, false);
		press(run, KeyEvent.KEYCODE_BACK);
		assertFalse(Run.running);
		assertTrue(run.isFinishing());
	}

	static Run startExecutable(String[] icode, boolean confirmExit) {
		ShadowDialog.reset();
		Bundle bundle = new Bundle();
		bundle.putStringArray("icode", icode);
		bundle.putBoolean("confirm_exit", confirmExit);
		bundle.putBoolean("use_internal_storage", true);
		bundle.putString("base_dir_name", "ask");
		// Run.running is static and so shared by every run; the earlier run is stopped before the
		// new activity is built.
		Run.requestStop();
		Run run = Robolectric.buildActivity(Run.class,
				new Intent().putExtra("com.velritix.basic.EXECUTABLE", bundle)).setup().get();
		Start.settle();
		return run;
	}
}
