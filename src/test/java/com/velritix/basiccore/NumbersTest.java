package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Numbers: operators, math functions, angle modes, number formats, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Run run(String program) throws Exception {
		// createTempFile gives each program a new name in the folder.
		File bas = File.createTempFile("numbers", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return Start.startRun(bas.getPath(), null);
	}

	private String screen(String program) throws Exception {
		return Start.screen(run(program));
	}

	// The message of the error dialog the program stops with.
	private String error(String program) throws Exception {
		run(program);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The program text is the failure message, to tell which one showed no dialog.
		assertTrue(program, dialog.isShowing());
		assertEquals("Runtime error", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		// The message is cut from after the first " - " up to the first line break.
		return message.substring(message.indexOf(" - ") + 3, message.indexOf('\n'));
	}

	@Test
	public void theExampleShowsOperatorsFunctionsAndFixedDecimals() throws Exception {
		// MOD takes the divisor's sign (-7 MOD 3 is 2), % the dividend's (-1). A comma in PRINT
		// gives two spaces. INT truncates, so -3.7 gives -3. A true comparison counts as 1. || is
		// exclusive or: 6 || 3 is 5, and ~5 is -6.
		assertEquals("1 2 -1 1024 120\n4  2.5  -3  3\n9  3  -1  5\n10 1 1\n3.14\n2.5 2 7 5 16 -6\n255 5 13.5\n",
				screen("10 PRINT 7 MOD 3; \" \"; -7 MOD 3; \" \"; -7 % 3; \" \"; 2^10; \" \"; 5!\n"
						+ "20 PRINT SQRT(16), ABS(-2.5), INT(-3.7), ROUND(2.5)\n"
						+ "30 PRINT MAX(3, 9), MIN(3, 9), SIGN(-4), HYPOT(3, 4)\n"
						+ "40 PRINT IIF(2 > 1 ? 10 : 20); \" \"; (3 > 2) + (2 > 3); \" \"; NOT 0\n"
						+ "50 FIXDECIMAL 2\n60 PRINT PI\n70 FIXDECIMAL\n"
						+ "80 PRINT 10 / 4; \" \"; 6 & 3; \" \"; 6 | 3; \" \"; 6 || 3; \" \"; 1 << 4; \" \"; ~5\n"
						+ "90 PRINT HEXDEC(\"FF\"); \" \"; BINDEC(\"101\"); \" \"; VAL(\"12.5\") + 1\n"));
	}

	@Test
	public void mathFunctionsAndConversionsGiveTheirValues() throws Exception {
		// Results print to 12 significant digits. -2 ^ 2 is -4, and 2 ^ 3 ^ 2 is 2 ^ 9 = 512. -1
		// >>> 28 is 15, a 32-bit shift. VAL and ISNUMBER take a comma as the decimal point. RND(6)
		// gives a whole number from 0 to 5, RND(1) a value from 0 up to 1, and RND(0) gives 0.
		assertEquals("1 1 1.17520119364 1.54308063482 0.5\n"
				+ "1.57079632679 3.14159265359 0.785398163397 0.785398163397 180 3.14159265359\n"
				+ "1 2 2.71828182846 3 1024 3 -4 -3 5 3\n"
				+ "15 1.5 1 0 0.333333333333 -4 512 15\n"
				+ "1 1 0\n",
				screen("10 PRINT SIN(PI / 2); \" \"; COS(0); \" \"; SINH(1); \" \"; COSH(1); \" \"; TAN(ATAN(0.5))\n"
						+ "20 PRINT ASIN(1); \" \"; ACOS(-1); \" \"; ATAN(1); \" \"; ATAN2(1, 1); \" \"; DEG(PI); \" \"; RAD(180)\n"
						+ "30 PRINT LN(e); \" \"; LOG(e ^ 2); \" \"; EXP(1); \" \"; LOG10(1000); \" \"; POW(2, 10); \" \";"
						+ " CUBERT(27); \" \"; FLOOR(-3.5); \" \"; CEIL(-3.5); \" \"; DIST(0, 0, 3, 4); \" \"; DIST3D(0, 0, 0, 1, 2, 2)\n"
						+ "40 PRINT OCTDEC(\"17\"); \" \"; VAL(\"1,5\"); \" \"; ISNUMBER(\"1,5\"); \" \"; ISNUMBER(\"x\"); \" \";"
						+ " 1 / 3; \" \"; -2 ^ 2; \" \"; 2 ^ 3 ^ 2; \" \"; -1 >>> 28\n"
						+ "50 X = RND(6)\n60 Y = RND(1)\n"
						+ "70 PRINT X = INT(X) AND X >= 0 AND X < 6; \" \"; Y >= 0 AND Y < 1; \" \"; RND(0)\n"));
	}

	@Test
	public void degreeModeTakesAndGivesAnglesInDegrees() throws Exception {
		assertEquals("1 -1 1 90 180 45 45\n1\n",
				screen("10 DEGREE\n"
						+ "20 PRINT SIN(90); \" \"; COS(180); \" \"; TAN(45); \" \"; ASIN(1); \" \"; ACOS(-1); \" \"; ATAN(1); \" \"; ATAN2(1, 1)\n"
						+ "30 RADIAN\n40 PRINT SIN(PI / 2)\n"));
	}

	@Test
	public void numberModesFormatPrintedNumbers() throws Exception {
		// FIXDECIMAL 2, 1 forces scientific notation: 1234.5 prints as 1.23e+03. PADDIGITS 6 pads
		// with zeros to six characters. With ROUNDING OFF, 12345678901 prints as 1.234568e+10;
		// with it on, in full.
		assertEquals("2.000 -1.500\n1.23e+03\n000042 0001.5\n1.234568e+10 1e-11 2.5\n1.234567e+06\n12345678901\n",
				screen("10 FIXDECIMAL 3\n20 PRINT 2; \" \"; -1.5\n30 FIXDECIMAL 2, 1\n40 PRINT 1234.5\n50 FIXDECIMAL\n"
						+ "60 PADDIGITS 6\n70 PRINT 42; \" \"; 1.5\n80 PADDIGITS\n"
						+ "90 ROUNDING OFF\n100 PRINT 12345678901; \" \"; 0.00000000001; \" \"; 2.5\n"
						+ "110 FIXDECIMAL -1, 1\n120 PRINT 1234567\n130 FIXDECIMAL\n140 ROUNDING ON\n150 PRINT 12345678901\n"));
	}

	@Test
	public void aZeroPrintsWithoutSign() throws Exception {
		// -0 and the determinant of a singular matrix (1*4 - 2*2) both print as 0.
		assertEquals("0 0 0\n", screen("10 PRINT 0 * -1; \" \"; -0; \" \"; MATDET([[1,2],[2,4]])\n"));
	}

	@Test
	public void badInputStopsWithItsError() throws Exception {
		assertEquals("Division by zero", error("10 X = 5 / (2 - 2)\n20 PRINT \"not reached\"\n"));
		assertEquals("Expecting a string comparison", error("10 PRINT SQRT(\"x\")\n"));
		assertEquals("Type mismatch", error("10 PRINT 1 + \"a\"\n"));
		assertEquals("Type mismatch", error("10 PRINT VAL(5)\n"));
		assertEquals("Syntax error: unexpected item", error("10 PRINT MAX(1)\n"));
		assertEquals("Syntax error: unexpected item", error("10 PRINT SIN(1, 2)\n"));
		assertEquals("Square root of a negative number", error("10 PRINT SQRT(-1)\n"));
		assertEquals("Logarithm of zero or a negative number", error("10 PRINT LOG(0)\n"));
		assertEquals("ASIN argument must be between -1 and 1", error("10 PRINT ASIN(2)\n"));
		// In degrees, TAN(90) is an error, not a huge number.
		assertEquals("TAN is undefined for this angle", error("10 DEGREE\n20 PRINT TAN(90)\n"));
	}

	@Test
	public void modeStatementsRejectBadSettings() throws Exception {
		assertEquals("Illegal number of fixed decimal places", error("10 FIXDECIMAL 16\n"));
		assertEquals("Force scientific notation flag must be 0 or 1", error("10 FIXDECIMAL 2, 2\n"));
		assertEquals("Illegal number of pad digits", error("10 PADDIGITS 16\n"));
		assertEquals("Invalid rounding command", error("10 ROUNDING 1\n"));
	}
}
