package com.velritix.basiccore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.braritix.mycolors.AutoRun;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs myColors, or with -Dprogram=<path> the .bas or .iCode program at that path, as
 * Android starts them; drives the main looper and the clock until the program has ended or waits
 * for the user, then prints the text screen (and a dialog, if one shows) and saves a PNG of the
 * window as target/screen.png. `mvn test -Dtest=Start [-Dprogram=<path>]`
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Extra keys under which the Run activity receives the program path and the compile target.
	 */
	static final String FILENAME = "com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6";
	static final String COMPILE = "com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj";

	@Test
	public void start() throws Exception {
		String program = System.getProperty("program", "");
		// With no program property, the start runs myColors through AutoRun.
		Run run = program.isEmpty() ? startMyColors() : startRun(program, null);
		System.out.println(screen(run));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println(dialogText(dialog));
		View window = run.getWindow().getDecorView();
		// The window is drawn at its laid-out size. The class runs in native graphics mode, so the
		// PNG holds real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// AutoRun, then the Run it starts.
	static Run startMyColors() {
		AutoRun autoRun = Robolectric.buildActivity(AutoRun.class).setup().get();
		return startActivity(shadowOf(autoRun).getNextStartedActivity());
	}

	// Run with a program file, as the editor starts it (and with an output name, to compile only);
	// the editor's folders are there, as it makes them.
	static Run startRun(String path, String compileTo) {
		new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/iCode").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data").mkdirs();
		Intent intent = new Intent().putExtra(FILENAME, path);
		if (compileTo != null)
			intent.putExtra(COMPILE, compileTo);
		return startActivity(intent);
	}

	// Run with a program file, as startRun, for its first two seconds of the clock only: the program
	// then waits for what the test does.
	static ActivityController<Run> begin(String path) {
		// A program left running by an earlier test is stopped before the new one starts.
		Run.requestStop();
		ActivityController<Run> run = Robolectric.buildActivity(Run.class, new Intent().putExtra(FILENAME, path)).setup();
		// 80 steps of 25 ms make the two seconds of clock.
		for (int i = 0; i < 80; i++)
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
		return run;
	}

	// A new program is handed over first, as AutoRun and the editor do (Run.requestStop).
	static Run startActivity(Intent intent) {
		// Without the reset, getLatestDialog could return a dialog left from an earlier run.
		ShadowDialog.reset();
		Run.requestStop();
		Run run = Robolectric.buildActivity(Run.class, intent).setup().get();
		settle();
		return run;
	}

	// Lets the program run, 25 ms of the clock at a time, until it ends or a dialog waits; the
	// real pause in each step lets a statement's own thread (network, USB, zip) finish.
	static void settle() {
		// At most 4000 steps: 100 s of clock and about 8 s of real sleep.
		for (int i = 0; i < 4000; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Stops as soon as the program has ended or shows a dialog, so the clock does not run
			// on past that point.
			if (!Run.running || (dialog != null && dialog.isShowing()))
				break;
			ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		// One more idle applies the updates posted in the last step before the screen is read.
		ShadowLooper.idleMainLooper();
	}

	static String screen(Activity activity) {
		TextView text = activity.findViewById(R.id.tvScreenWrap);
		// Empty when the activity has no text screen.
		return text == null ? "" : text.getText().toString();
	}

	static String dialogText(Dialog dialog) {
		if (dialog instanceof AlertDialog)
			return shadowOf((AlertDialog) dialog).getTitle() + "\n" + shadowOf((AlertDialog) dialog).getMessage();
		return String.valueOf(dialog);
	}
}
