package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The graphics screen: drawing, bitmaps, plotting, touch, and the checks on bad input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Each test's program files go in a folder JUnit removes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Numbers the program files within one test so every name is new. TemporaryFolder.newFile
	 * throws if the file already exists, and error() writes several programs in one test.
	 */
	private int count;

	private String write(String program) throws Exception {
		File file = folder.newFile("prog" + (++count) + ".bas");
		Files.write(file.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private Run run(String program) throws Exception {
		return Start.startRun(write(program), null);
	}

	// The message of the error dialog the program ends with; the dialog is then closed.
	private String error(String program) throws Exception {
		run(program);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails here, not later, when the program ended without an error. The dismiss below
		// matters too: if a later program shows no dialog, getLatestDialog still returns this one,
		// and because it is no longer showing, that later call fails.
		assertTrue(dialog != null && dialog.isShowing());
		String text = Start.dialogText(dialog);
		dialog.dismiss();
		return text;
	}

	private static View content(Run run) {
		// The first child of the content frame is the view the activity set as its content.
		return ((ViewGroup) run.findViewById(android.R.id.content)).getChildAt(0);
	}

	// What the user sees of the graphics screen.
	private static Bitmap picture(Run run) {
		View view = content(run);
		assertTrue(view instanceof GraphicsView);
		// The bitmap has the view's own size. Real pixels come out only because the class runs in
		// native graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static String rgb(Bitmap bitmap, int x, int y) {
		int pixel = bitmap.getPixel(x, y);
		// Alpha is left out. Colours compare as "r,g,b" so a failure shows readable numbers.
		return Color.red(pixel) + "," + Color.green(pixel) + "," + Color.blue(pixel);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		Start.settle();
	}

	@Test
	public void theGuideExampleDrawsReadsAPixelAndTheTouchTimesOut() throws Exception {
		Run run = run("10 GRAPHICS ON\n20 COLOR 100, 100, 0\n30 LINE 0, 0, 200, 200\n40 CIRCLE 100, 100, 50, 1\n"
				+ "50 COLORRGBA 0, 0, 255\n60 RECT 10, 220, 110, 270, 0\n70 p() = GETPIXELRGBA(100, 100)\n"
				+ "80 TOUCH x, y, 3000\n90 GRAPHICS OFF\n"
				+ "100 PRINT p(0); \",\"; p(1); \",\"; p(2); \" touch \"; x; \",\"; y\n");
		// COLOR takes 0 to 100 per channel, so 100, 100, 0 reads back as 255,255,0 at the centre
		// of the filled circle. No touch comes within the 3000 wait, so x and y are -1.
		assertEquals("255,255,0 touch -1,-1\n", Start.screen(run));
	}

	@Test
	public void shapesAndTextAreDrawnOnTheScreen() throws Exception {
		Run run = run("10 GRAPHICS ON\n20 COLORRGBA 255, 0, 0\n30 STROKEWIDTH 3\n40 POINT 5, 5\n"
				+ "50 LINE 0, 20, 100, 20\n60 COLOR 0, 100, 0\n70 CIRCLE 50, 60, 15, 1\n80 OVAL 100, 40, 160, 80, 1\n"
				+ "90 RECT 170, 40, 200, 80, 0\n100 TRIANGLE 0, 100, 40, 100, 20, 140, 1\n"
				+ "110 DIM xs(3) = 0, 30, 30, 0\n120 DIM ys(3) = 0, 0, 30, 30\n130 COLORRGBA 0, 0, 255\n"
				+ "140 POLY xs(), ys(), 75, 120, 1, 1, 1, 0, 15, 15\n150 ARCBOUNDED 100, 100, 160, 160, 0, 90, 1, 1\n"
				+ "160 ARCRADIUS 200, 130, 20, 180, 90, 1, 1\n170 DRAWTEXT \"Hello\", 10, 200, 0, 1\n");
		Bitmap screen = picture(run);
		assertEquals("255,0,0", rgb(screen, 5, 5));
		// The 3-wide line along y = 20 also covers y = 19.
		assertEquals("255,0,0", rgb(screen, 50, 19));
		assertEquals("0,255,0", rgb(screen, 50, 60));
		assertEquals("0,255,0", rgb(screen, 130, 60));
		assertEquals("0,255,0", rgb(screen, 170, 60));
		// Fill 0 draws an outline: the edge at x = 170 is lit, and the inside at 185 stays black.
		assertEquals("0,0,0", rgb(screen, 185, 60));
		assertEquals("0,255,0", rgb(screen, 20, 110));
		assertEquals("0,0,255", rgb(screen, 75, 120));
		// The 0-to-90 arc fills the quarter below and to the right of its centre 130,130: 140,140
		// is lit, 120,120 is not.
		assertEquals("0,0,255", rgb(screen, 140, 140));
		assertEquals("0,0,0", rgb(screen, 120, 120));
		// The arc round 200,130, from 180 through 90 degrees, fills the quarter above and to the
		// left, so 190,120 is lit and 190,140 is not.
		assertEquals("0,0,255", rgb(screen, 190, 120));
		assertEquals("0,0,0", rgb(screen, 190, 140));
		// Text is not compared pixel by pixel. Enough lit pixels around the baseline at y = 200
		// show it was drawn.
		int lit = 0;
		for (int x = 10; x < 60; x++)
			for (int y = 185; y < 205; y++)
				if (screen.getPixel(x, y) != Color.BLACK)
					lit++;
		assertTrue(lit > 50);
	}

	@Test
	public void aTapReachesTouchEventAndTouch() throws Exception {
		// A touch wait that timed out in an earlier program is not left pending.
		run("10 TOUCH x, y, 50\n");
		Run run = run("10 GRAPHICS ON\n20 TOUCHEVENT a, p, u, v\n30 TOUCH x, y\n40 GRAPHICS OFF\n"
				+ "50 PRINT a; \",\"; p; \",\"; u; \",\"; v; \" \"; x; \",\"; y\n");
		View view = content(run);
		touch(view, MotionEvent.ACTION_DOWN, 40, 70);
		// Still running: the release does not answer TOUCH.
		assertTrue(Run.running);
		touch(view, MotionEvent.ACTION_UP, 41, 71);
		assertTrue(Run.running);
		touch(view, MotionEvent.ACTION_DOWN, 42, 72);
		// TOUCHEVENT got the first press as action 0 (MotionEvent.ACTION_DOWN), pointer 0, at
		// 40,70. TOUCH returned the second press, not the release.
		assertEquals("0,0,40,70 42,72\n", Start.screen(run));
	}

	@Test
	public void aTimedOutTouchLeavesTheNextTouchEventItsActionAndPointer() throws Exception {
		Run run = Start.begin(write("10 GRAPHICS ON\n20 TOUCH x, y, 300\n30 TOUCHEVENT a, p, u, v\n40 TOUCHEVENT b, q, s, t\n"
				+ "50 GRAPHICS OFF\n60 PRINT x; \",\"; a; \",\"; p; \",\"; u; \",\"; v; \" \"; b; \",\"; q; \",\"; s; \",\"; t\n")).get();
		content(run).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 70, 0));
		touch(content(run), MotionEvent.ACTION_UP, 41, 71);
		// x is -1, so TOUCH timed out. The press and the release still reach the two TOUCHEVENTs
		// in order, as actions 0 and 1.
		assertEquals("-1,0,0,40,70 1,0,41,71\n", Start.screen(run));
	}

	@Test
	public void aWaitingProgramKeepsItsPictureAndPlaceWhenCreatedAgain() throws Exception {
		ActivityController<Run> controller = Start.begin(write("10 GRAPHICS ON\n20 COLORRGBA 255, 0, 0\n30 RECT 10, 10, 60, 60, 1\n"
				+ "40 TOUCH x, y\n50 IF x < 0 THEN 40\n60 COLORRGBA 0, 0, 255\n70 RECT 100, 10, 150, 60, 1\n"
				+ "80 TOUCH x, y\n90 IF x < 0 THEN 80\n100 GRAPHICS OFF\n110 PRINT x; \",\"; y\n"));
		content(controller.get()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		controller.recreate();
		ShadowLooper.idleMainLooper();
		Bitmap screen = picture(controller.get());
		assertEquals("255,0,0", rgb(screen, 30, 30));
		assertEquals("0,0,255", rgb(screen, 120, 30));
		touch(content(controller.get()), MotionEvent.ACTION_DOWN, 5, 200);
		assertEquals("5,200\n", Start.screen(controller.get()));
	}

	@Test
	public void bitmapsAreMadeDrawnCopiedSavedAndLoaded() throws Exception {
		Run run = run("10 GRAPHICS ON\n20 b = CREATEBITMAP(40, 30)\n30 SETDRAWINGSURFACE b\n40 COLORRGBA 0, 255, 0\n"
				+ "50 RECT 0, 0, 39, 29, 1\n60 COLORRGBA 255, 0, 0\n70 RECT 10, 10, 19, 19, 1\n80 SETDRAWINGSURFACE OFF\n"
				+ "90 DRAWBITMAP b, 100, 100\n100 p() = GETBITMAPPIXELRGBA(b, 15, 15)\n110 q() = GETBITMAPPIXEL(b, 1, 1)\n"
				+ "120 c = COPYBITMAP(b, 10, 10, 19, 19)\n130 s = COPYSURFACE(80, 85, 119, 114)\n"
				+ "140 SAVEBITMAP s, \"surf.png\"\n150 l = LOADBITMAP(\"surf.png\")\n160 r() = GETBITMAPPIXELRGBA(l, 15, 15)\n"
				+ "170 DRAWBITMAP c, 30, 30, 45, 2, 2\n180 t() = GETPIXELRGBA(30, 30)\n190 u() = GETPIXEL(95, 95)\n"
				+ "200 GRAPHICS OFF\n"
				+ "210 PRINT GETBITMAPWIDTH(b); \"x\"; GETBITMAPHEIGHT(b); \" \"; p(0); \",\"; p(1); \",\"; p(2)\n"
				+ "220 PRINT q(0); \",\"; q(1); \",\"; q(2); \",\"; q(3); \" \"; GETBITMAPWIDTH(c); \"x\"; GETBITMAPHEIGHT(c)\n"
				+ "230 PRINT GETBITMAPWIDTH(l); \"x\"; GETBITMAPHEIGHT(l); \" \"; r(0); \",\"; r(1); \",\"; r(2)\n"
				+ "240 PRINT t(0); \",\"; t(1); \",\"; t(2); \" \"; u(0); \",\"; u(1); \",\"; u(2)\n");
		// DRAWBITMAP centres a bitmap on its point: b at 100,100 covers 80..119 by 85..114,
		// exactly what COPYSURFACE copies, so s and its saved file hold b. Corners are inclusive,
		// so 10..19 gives 10x10. GETBITMAPPIXEL and GETPIXEL give 0-to-100 values in the order r,
		// g, b, alpha, hence 0,100,0,100 for opaque green. 95,95 falls in b's red square, giving
		// 100,0,0.
		assertEquals("40x30 255,0,0\n0,100,0,100 10x10\n40x30 255,0,0\n255,0,0 100,0,0\n", Start.screen(run));
		// A relative file name is saved under Velritix.Basic/Data in external storage.
		Bitmap saved = BitmapFactory.decodeFile(
				new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data/surf.png").getPath());
		assertNotNull(saved);
		// PNG keeps pixels exactly, so the opaque colours compare equal.
		assertEquals(Color.RED, saved.getPixel(15, 15));
		assertEquals(Color.GREEN, saved.getPixel(2, 2));
	}

	@Test
	public void axesGridAreaPlotScaleAndSizes() throws Exception {
		Run run = run("10 GRAPHICS ON\n20 w = SCREENX()\n30 h = SCREENY()\n40 AXISX 0, 10, \"time\"\n"
				+ "50 AXISY 0, 10, \"value\"\n60 GRID 3, \"Plot\"\n70 a() = GETGRAPHAREA()\n80 GRAPHAREA 0, 0, 100, 100\n"
				+ "90 b() = GETGRAPHAREA()\n100 DIM xs(1) = 0, 10\n110 DIM ys(1) = 0, 10\n120 COLORRGBA 255, 0, 0\n"
				+ "125 STROKEWIDTH 3\n130 GRAPHXY xs(), ys()\n140 DIM xy(1, 1) = [[0, 10], [10, 0]]\n150 COLORRGBA 0, 255, 0\n160 GRAPHXY xy()\n"
				+ "170 c() = GETPIXELRGBA(25, 25)\n180 d() = GETPIXELRGBA(75, 25)\n190 tw = GETTEXTWIDTH(\"Hello\")\n"
				+ "200 th = GETTEXTHEIGHT(\"Hello\")\n210 SETSCALE 32, 47\n220 sx = SCREENX()\n230 sy = SCREENY()\n"
				+ "240 GRAPHICS OFF\n250 PRINT w; \"x\"; h; \" \"; sx; \"x\"; sy\n"
				+ "260 PRINT a(0); \",\"; a(1); \",\"; a(2); \",\"; a(3); \" \"; b(0); \",\"; b(1); \",\"; b(2); \",\"; b(3)\n"
				+ "270 PRINT c(0); \",\"; c(1); \" \"; d(0); \",\"; d(1); \" \"; tw > 20; th > 5\n");
		// The screen is 320x470 until SETSCALE 32, 47 makes SCREENX and SCREENY report 32 and 47.
		// Axes and grid leave the graph area at 54,54 to 319,469. With the area set to 0,0,100,100
		// and both axes 0 to 10, the red line passes 25,25 and the green one from the 2x2 array
		// passes 75,25. The two text checks print as 1 and 1 with no gap.
		assertEquals("320x470 32x47\n54,54,319,469 0,0,100,100\n255,0 0,255 11\n", Start.screen(run));
	}

	@Test
	public void theGraphicsScreenStaysWhenTheActivityIsCreatedAgain() throws Exception {
		Intent intent = new Intent().putExtra(Start.FILENAME, write("10 GRAPHICS ON\n20 CIRCLE 100, 100, 50, 1\n"));
		Run.requestStop();
		ActivityController<Run> controller = Robolectric.buildActivity(Run.class, intent).setup();
		Start.settle();
		// Nothing set a colour, so the filled circle is white on a black screen.
		assertEquals("255,255,255", rgb(picture(controller.get()), 100, 100));
		// The program has already ended; its picture must still be there after recreation.
		controller.recreate();
		Start.settle();
		Bitmap screen = picture(controller.get());
		assertEquals("255,255,255", rgb(screen, 100, 100));
		assertEquals("0,0,0", rgb(screen, 200, 200));
	}

	@Test
	public void badInputIsReported() throws Exception {
		assertTrue(error("10 LINE 0, 0, 10, 10\n").contains("Not in graphics mode"));
		assertTrue(error("10 GRAPHICS ON\n20 b = LOADBITMAP(\"nothere.png\")\n").contains("Image file does not exist"));
		assertTrue(error("10 GRAPHICS ON\n20 CIRCLE 1, 1, 1, 2\n").contains("Fill value must be 0 or 1"));
		// COLOR is checked against 0 to 100, COLORRGBA against 0 to 255.
		assertTrue(error("10 GRAPHICS ON\n20 COLOR 101, 0, 0\n").contains("Invalid colour value"));
		assertTrue(error("10 GRAPHICS ON\n20 COLORRGBA 0, 256, 0\n").contains("between 0 and 255"));
		assertTrue(error("10 GRAPHICS ON\n20 AXISX 5, 5\n").contains("Invalid axis range"));
		assertTrue(error("10 GRAPHICS ON\n20 GRID 4\n").contains("Grid mode must be 0 to 3"));
		assertTrue(error("10 GRAPHICS ON\n20 DIM a(2)\n30 DIM b(3)\n40 GRAPHXY a(), b()\n")
				.contains("Graph X and Y arrays have different sizes"));
		assertTrue(error("10 GRAPHICS ON\n20 b = CREATEBITMAP(0, 5)\n").contains("Invalid image size"));
		assertTrue(error("10 GRAPHICS ON\n20 b = CREATEBITMAP(5, 5)\n30 SAVEBITMAP b, \"b.gif\"\n")
				.contains("must be PNG or JPG"));
		// A copy far bigger than memory can hold is refused as such.
		assertTrue(error("10 GRAPHICS ON\n20 b = CREATEBITMAP(5, 5)\n30 c = COPYBITMAP(b, 0, 0, 999999, 999999)\n")
				.contains("Error creating bitmap"));
		// A timeout of 0 is refused; 1 is the least allowed.
		assertTrue(error("10 TOUCH x, y, 0\n").contains("Touch timeout must be at least 1"));
	}
}
