package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The text screen, INPUT/EDIT, INPUTKEY, speech input, DIALOG, LIST, POPUP, PROGRESS and WAIT. */
@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Dismisses dialogs left by an earlier run in the same test, so dialog() and error() see only
	 * this program's. The program file lives in the rule's folder.
	 */
	private Run run(String program) throws Exception {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return Start.startRun(bas.getPath(), null);
	}

	/**
	 * The cast throws ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// Types into the input dialog and taps OK.
	private static void type(String text) {
		Run.inputEdit.setText(text);
		tap(AlertDialog.BUTTON_POSITIVE);
	}

	private static void tap(int button) {
		dialog().getButton(button).performClick();
		// Each tap settles, because the checks that follow expect the program to have run on to
		// its next prompt.
		Start.settle();
	}

	private static void tapWait(Run run, int id) {
		View button = run.findViewById(id);
		// A hidden WAIT button fails the test here rather than being clicked.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Start.settle();
	}

	private static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Start.settle();
	}

	/**
	 * Depth-first search for the first ListView in the tree. Gives null if there is none.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	// Taps an item of the LIST dialog. Android's removeDialog dismisses the dialog; Robolectric's
	// only forgets it, so the test dismisses it once the code has removed it.
	private static void choose(Run run, int position) {
		AlertDialog shown = dialog();
		shadowOf(list(shown.getWindow().getDecorView())).performItemClick(position);
		// The LIST dialog is held under id 3. This check shows the code removed or replaced it
		// after the click.
		assertNotSame(shown, shadowOf(run).getDialogById(3));
		shown.dismiss();
		Start.settle();
	}

	private static String error() {
		// Only the first line of the message is compared, for example "(Line: 20) - Type
		// mismatch".
		return shadowOf(dialog()).getMessage().toString().split("\n")[0];
	}

	@Test
	public void printInColourAndSizeThenInputAWordAndANumber() throws Exception {
		Run run = run("10 CLS\n20 TEXTSIZE 24\n30 TEXTCOLOR 100, 0, 0\n40 PRINT \"Red text\"\n"
				+ "50 PRINT \"A\", \"B\"; \"C\";\n60 PRINT \"D\"\n70 INPUT \"Your name\", n$\n80 PRINT \"Hi \"; n$\n"
				+ "90 INPUT \"Age\", a\n100 PRINT a + 1\n");
		TextView screen = run.findViewById(R.id.tvScreenWrap);
		// The comma puts two spaces after "A", and the semicolons join "B" and "C". The trailing
		// semicolon keeps "D" on the same line.
		assertEquals("Red text\nA  BCD\n", screen.getText().toString());
		int colour = screen.getCurrentTextColor();
		// TEXTCOLOR 100 for red reads as near-full red (above 250 of 255), not as 100 of 255.
		assertTrue(Color.red(colour) > 250 && Color.green(colour) == 0 && Color.blue(colour) == 0);
		assertEquals(24f, screen.getTextSize(), 0.01f);
		assertEquals("Your name", shadowOf(dialog()).getMessage().toString());
		type("Bob");
		assertEquals("Red text\nA  BCD\nHi Bob\n", Start.screen(run));
		assertEquals("Age", shadowOf(dialog()).getMessage().toString());
		// A numeric INPUT asks for a signed decimal keyboard.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				Run.inputEdit.getInputType());
		type("41");
		// 41 + 1 printing as 42 shows that "a" was read as a number.
		assertEquals("Red text\nA  BCD\nHi Bob\n42\n", Start.screen(run));
	}

	@Test
	public void editShowsTheValueToChange() throws Exception {
		Run run = run("10 a = 5\n20 EDIT \"Value\", a\n30 b$ = \"abc\"\n40 EDIT b$\n50 PRINT a; b$\n");
		// EDIT fills the box with the current value; 5 shows with no decimals.
		assertEquals("5", Run.inputEdit.getText().toString());
		type("7");
		assertEquals("abc", Run.inputEdit.getText().toString());
		type("xyz");
		assertEquals("7xyz\n", Start.screen(run));
	}

	@Test
	public void dialogListPopupAndWaitGiveTheChoice() throws Exception {
		Run run = run("10 DIM b$(1) = \"Yes\", \"No\"\n20 DIALOG \"Question\", \"Continue?\", b$(), r\n"
				+ "30 PRINT \"button \"; r\n40 DIM items$(2) = \"red\", \"green\", \"blue\"\n50 LIST items$(), c$\n"
				+ "60 PRINT \"chose \"; c$\n70 POPUP \"done\", 1\n80 WAIT \"Close\"\n90 WAIT 500\n100 PRINT \"end\"\n");
		assertEquals("Question", shadowOf(dialog()).getTitle().toString());
		assertEquals("Continue?", shadowOf(dialog()).getMessage().toString());
		assertEquals("No", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		tap(AlertDialog.BUTTON_POSITIVE);
		// The positive button gives index 0.
		assertEquals("button 0\n", Start.screen(run));
		assertEquals(3, list(dialog().getWindow().getDecorView()).getAdapter().getCount());
		// Position 1 of "red", "green", "blue" gives "green".
		choose(run, 1);
		assertEquals("done", ShadowToast.getTextOfLatestToast());
		// POPUP duration 1 is a long toast.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("Close", ((TextView) run.findViewById(R.id.pbWait0)).getText().toString());
		// With one caption, only pbWait0 shows.
		assertEquals(View.GONE, run.findViewById(R.id.pbWait1).getVisibility());
		tapWait(run, R.id.pbWait0);
		assertEquals("button 0\nchose green\nend\n", Start.screen(run));
		assertEquals(View.GONE, run.findViewById(R.id.llWait).getVisibility());
	}

	@Test
	public void dialogButtonsGiveTheirIndexOrCaption() throws Exception {
		Run run = run("10 DIM b$(2) = \"A\", \"B\", \"C\"\n20 DIALOG \"T\", \"M\", b$(), s$\n30 DIALOG \"T\", \"M\", b$(), n\n"
				+ "40 DIALOG \"T\", \"M\", \"Go\"\n50 DIALOG \"T\", \"M\"\n60 PRINT s$; n\n");
		// With A, B, C, neutral gives the third caption (s$ = "C") and negative gives index 1 (n =
		// 1).
		tap(AlertDialog.BUTTON_NEUTRAL);
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Go", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		tap(AlertDialog.BUTTON_POSITIVE);
		// A DIALOG with no buttons gets a single "Ok".
		assertEquals("Ok", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals("C1\n", Start.screen(run));
	}

	@Test
	public void listGivesTheIndexAndBackCancels() throws Exception {
		Run run = run("10 DIM items$(2) = \"red\", \"green\", \"blue\"\n20 LIST items$(), n\n30 LIST items$(), c$\n"
				+ "40 LIST items$(), x\n50 PRINT n; \"[\"; c$; \"]\"; x\n");
		choose(run, 2);
		back();
		back();
		// One pick (n = 2), then BACK twice: c$ stays empty and x becomes -1.
		assertEquals("2[]-1\n", Start.screen(run));
	}

	// BACK on the LIST dialog's list (dismissed as choose() says).
	private static void back() {
		AlertDialog shown = dialog();
		list(shown.getWindow().getDecorView()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shown.dismiss();
		Start.settle();
	}

	@Test
	public void waitButtonsAndKeys() throws Exception {
		Run run = run("10 DIM w$(3) = \"a\", \"b\", \"c\", \"d\"\n20 WAIT w$(), n\n30 WAIT w$(), s$\n40 WAIT\n"
				+ "50 INPUTKEY k$\n60 INPUTKEY t$, 100\n70 PRINT n; s$; k$; \"[\"; t$; \"]\"\n");
		// DIM w$(3) has four elements, indices 0 to 3, so pbWait0 to pbWait3 show and pbWait4
		// stays hidden.
		assertEquals(View.GONE, run.findViewById(R.id.pbWait4).getVisibility());
		// pbWait2 sets n = 2. pbWait3 sets s$ to "d".
		tapWait(run, R.id.pbWait2);
		tapWait(run, R.id.pbWait3);
		// A bare WAIT shows one "Continue" button.
		assertEquals("Continue", ((TextView) run.findViewById(R.id.pbWait0)).getText().toString());
		key(run, KeyEvent.KEYCODE_X);
		assertEquals("", Start.screen(run));
		key(run, KeyEvent.KEYCODE_Q);
		// k$ ends up "q", not "x". t$ stays empty after its 100 timeout.
		assertEquals("2dq[]\n", Start.screen(run));
	}

	@Test
	public void aTimedOutInputKeyTakesNoKeyOfALaterWait() throws Exception {
		File bas = File.createTempFile("prog", ".bas", folder.getRoot());
		Files.write(bas.toPath(), "10 INPUTKEY k$, 300\n20 WAIT 5000\n30 PRINT \"[\"; k$; \"]\"\n".getBytes(StandardCharsets.UTF_8));
		// begin without settling leaves time under the test's control.
		Run run = Start.begin(bas.getPath()).get();
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		// After 1000 ms the 300 timeout has passed but WAIT 5000 has not, so nothing is printed
		// yet.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("", Start.screen(run));
		Start.settle();
		// k$ is empty: the X pressed during the timed INPUTKEY was not kept for later.
		assertEquals("[]\n", Start.screen(run));
	}

	@Test
	public void speechInputTakesTheFirstMatchOrFallsBackToTyping() throws Exception {
		Run run = run("10 STTINPUT \"Say\", s$\n20 PRINT \"[\"; s$; \"]\"\n");
		Intent intent = shadowOf(run).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
		assertEquals("Say", intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		ArrayList<String> matches = new ArrayList<>();
		matches.add("hello world");
		shadowOf(run).receiveResult(intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
		Start.settle();
		// Only the first match is used.
		assertEquals("[hello world]\n", Start.screen(run));

		// No speech recogniser installed: a toast says so and the input dialog asks instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		run = run("10 STTINPUT \"Say\", s$\n20 PRINT \"[\"; s$; \"]\"\n");
		assertEquals("Speech to text is not available", ShadowToast.getTextOfLatestToast());
		assertEquals("Say", shadowOf(dialog()).getMessage().toString());
		type("typed");
		assertEquals("[typed]\n", Start.screen(run));
	}

	@Test
	public void textLookWrapProgressAndClear() throws Exception {
		Run run = run("10 PRINT \"gone\"\n20 CLS\n30 HIDESKB\n40 TEXTSIZE 30\n50 TEXTMONO ON\n60 TEXTALIGN 1\n"
				+ "70 TEXTCOLORRGBA 0, 255, 0\n80 PRINT \"one\"\n90 TEXTWRAP OFF\n100 PROGRESS 0.5\n110 WAIT \"x\"\n"
				+ "120 PROGRESS OFF\n130 TEXTWRAP ON\n140 PRINT \"two\"\n");
		// With TEXTWRAP OFF, output goes to the no-wrap view. CLS has already removed "gone".
		TextView screen = run.findViewById(R.id.tvScreenNoWrap);
		assertEquals("one\n", screen.getText().toString());
		assertEquals(View.GONE, run.findViewById(R.id.svScreenWrap).getVisibility());
		assertEquals(30f, screen.getTextSize(), 0.01f);
		assertEquals(Typeface.MONOSPACE, screen.getTypeface());
		// TEXTALIGN 1 aligns right.
		assertEquals(Gravity.RIGHT, screen.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Three values give opaque green: alpha defaults to 255 here, and the channels run 0 to
		// 255, unlike TEXTCOLOR.
		assertEquals(0xff00ff00, screen.getCurrentTextColor());
		assertEquals(View.VISIBLE, run.findViewById(R.id.llProgress).getVisibility());
		ProgressBar progress = run.findViewById(R.id.pbProgress);
		// PROGRESS 0.5 sets half of the bar's maximum.
		assertEquals(progress.getMax() / 2, progress.getProgress());
		tapWait(run, R.id.pbWait0);
		assertEquals(View.GONE, run.findViewById(R.id.llProgress).getVisibility());
		// After TEXTWRAP ON, the earlier text is still shown with the new line.
		assertEquals("one\ntwo\n", Start.screen(run));
	}

	@Test
	public void badInputIsCaught() throws Exception {
		// Letters typed for a number read as 0, as VAL reads them.
		Run run = run("10 INPUT \"n\", a\n20 PRINT a\n");
		type("abc");
		assertEquals("0\n", Start.screen(run));

		// An empty array (an empty folder) shows an empty list.
		new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data/empty").mkdirs();
		run("10 LIST DIR$(\"empty\"), n\n");
		assertEquals(0, list(dialog().getWindow().getDecorView()).getAdapter().getCount());
		// A two-dimensional string array is refused.
		run("10 DIM m$(1,1)\n20 LIST m$(), n\n");
		assertEquals("(Line: 20) - List items must be a string array", error());
		run("10 DIM a(2)\n20 LIST a(), n\n");
		assertEquals("(Line: 20) - Type mismatch", error());
		// DIM w$(10) has 11 elements, one over the limit of 10.
		run("10 DIM w$(10)\n20 WAIT w$(), n\n");
		assertEquals("(Line: 20) - Wait buttons must be a one-dimensional string array of at most 10 labels", error());
		// DIM w$(3) has 4 labels, one over the limit of 3.
		run("10 DIM w$(3)\n20 DIALOG \"a\", \"b\", w$(), n\n");
		assertEquals("(Line: 20) - Dialog buttons must be a one-dimensional string array of at most 3 labels", error());
		run("10 POPUP \"x\", 2\n");
		assertEquals("(Line: 10) - Popup duration must be 0 or 1", error());
		// 0 is refused; the minimum is 1.
		run("10 WAIT 0\n");
		assertEquals("(Line: 10) - Wait delay must be at least 1", error());
		run("10 INPUTKEY k$, 0\n");
		assertEquals("(Line: 10) - Input key timeout must be at least 1", error());
		run("10 STTINPUT a\n");
		assertEquals("(Line: 10) - Type mismatch", error());
		// 0 is outside 1 to 500.
		run("10 TEXTSIZE 0\n");
		assertEquals("(Line: 10) - Text size must be 1 to 500", error());
	}
}
