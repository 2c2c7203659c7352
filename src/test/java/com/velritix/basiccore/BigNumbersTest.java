package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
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

/** The BIG… functions and statements: numbers held as strings of decimal digits. */
@RunWith(RobolectricTestRunner.class)
public class BigNumbersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each program gets its own file name, since TemporaryFolder.newFile refuses a name that
	 * already exists.
	 */
	private int programs;

	// Runs the program lines (numbered 10, 20, …) and returns the text screen. The error dialog of
	// an earlier program is forgotten first, or the start would take it for this program's.
	private String run(String... lines) throws Exception {
		ShadowDialog.reset();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			text.append((i + 1) * 10).append(' ').append(lines[i]).append('\n');
		File bas = folder.newFile("big" + ++programs + ".bas");
		Files.write(bas.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return Start.screen(Start.startRun(bas.getPath(), null));
	}

	// Runs a program that stops with a runtime error and returns the error's first line.
	private String error(String... lines) throws Exception {
		run(lines);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// This is only meant for programs that end with an error dialog.
		return shadowOf(dialog).getMessage().toString().split("\n")[0];
	}

	@Test
	public void sumsProductsQuotientsAndPowersKeepEveryDigit() throws Exception {
		// 10^20 - 1 is twenty nines, 99999999999^2 is 9999999999800000000001, and 2^100 is given
		// with all 31 digits.
		assertEquals("99999999999999999999\n9999999999800000000001\n0.3333333333\n123456789012345678901234567891\n"
				+ "1267650600228229401496703205376\n",
				run("PRINT BIGSUB$(\"100000000000000000000\", \"1\")",
						"PRINT BIGMULT$(\"99999999999\", \"99999999999\")",
						"PRINT BIGDIV$(\"1\", \"3\", 10)",
						"PRINT BIGADD$(\"123456789012345678901234567890\", \"1\")",
						"PRINT BIGPOW$(\"2\", 100)"));
	}

	@Test
	public void comparisonsAndTests() throws Exception {
		// "10" and "1E1" compare equal, and -1 is larger than -2. A comma is not accepted as the
		// decimal point.
		assertEquals("-1 0 1\n2 10\n-1 0 1\n1 0\n",
				run("PRINT BIGCOMPARE(\"2\", \"10\"); \" \"; BIGCOMPARE(\"10\", \"1E1\"); \" \"; BIGCOMPARE(\"-1\", \"-2\")",
						"PRINT BIGMIN$(\"2\", \"10\"); \" \"; BIGMAX$(\"2\", \"10\")",
						"PRINT BIGSIGN(\"-0.001\"); \" \"; BIGSIGN(\"0\"); \" \"; BIGSIGN(\"5\")",
						"PRINT ISBIGNUMBER(\"-1.5e3\"); \" \"; ISBIGNUMBER(\"1,5\")"));
	}

	@Test
	public void integerPartsRemaindersAndShifts() throws Exception {
		// BIGINT cuts toward zero (-7), BIGFLOOR gives -8 and BIGCEIL gives -7. The remainder of
		// -7 and 3 is -1, but the modulo is 2. The last line is 30 factorial.
		assertEquals("-7 -8 -7 3.14 98765432109876543210\n-1 2\n10000000000000000000 7\n12.345 1234500\n"
				+ "265252859812191058636308480000000\n",
				run("PRINT BIGINT$(\"-7.5\"); \" \"; BIGFLOOR$(\"-7.5\"); \" \"; BIGCEIL$(\"-7.5\"); \" \"; "
						+ "BIGROUND$(\"3.14159\", 2); \" \"; BIGABS$(\"-98765432109876543210\")",
						"PRINT BIGREM$(\"-7\", \"3\"); \" \"; BIGMOD$(\"-7\", \"3\")",
						"Q$() = BIGDIVREM$(\"100000000000000000007\", \"10\")",
						"PRINT Q$(0); \" \"; Q$(1)",
						"PRINT BIGPOINTLEFT$(\"12345\", 3); \" \"; BIGPOINTRIGHT$(\"1.2345\", 6)",
						"PRINT BIGFACT$(30)"));
	}

	@Test
	public void rootsPowersLogarithmsAndConstants() throws Exception {
		// A root of a negative number with an odd degree is negative: the cube root of -8 is -2.
		assertEquals("1.414213562373095 12 3 -2 5\n1.414213562373095\n2.718281828 2.302585093 2.302585093 10\n"
				+ "2.718281828459045235360287471353 3.14159265358979323846264338328\n",
				run("PRINT BIGSQRT$(\"2\", 16); \" \"; BIGSQRT$(\"144\", 0); \" \"; BIGROOT$(\"27\", \"3\", 10); \" \"; "
						+ "BIGROOT$(\"-8\", \"3\", 10); \" \"; BIGHYPOT$(\"3\", \"4\", 10)",
						"PRINT BIGPOWXY$(\"2\", \"0.5\", 16)",
						"PRINT BIGEXP$(\"1\", 10); \" \"; BIGLN$(\"10\", 10); \" \"; BIGLOG$(\"10\", 10); \" \"; "
								+ "BIGLOGB$(\"1024\", \"2\", 10)",
						"PRINT BIGE$(31); \" \"; BIGPI$(31)"));
	}

	@Test
	public void trigonometryInRadiansAndDegrees() throws Exception {
		// After DEGREE, the argument 30 gives a sine of 0.5, and the arc tangent of 1 gives 45.
		assertEquals("0.8414709848 0.5403023059 1.557407725 0.6420926159\n0.5235987756 1.047197551 0.7853981634\n"
				+ "0.5752220392 3.716814693 57.29577951 3.141592654\n0.5 45\n",
				run("PRINT BIGSIN$(\"1\", 10); \" \"; BIGCOS$(\"1\", 10); \" \"; BIGTAN$(\"1\", 10); \" \"; BIGCOT$(\"1\", 10)",
						"PRINT BIGASIN$(\"0.5\", 10); \" \"; BIGACOS$(\"0.5\", 10); \" \"; BIGATAN$(\"1\", 10)",
						"PRINT BIGMODPI$(\"10\", 10); \" \"; BIGMOD2PI$(\"10\", 10); \" \"; BIGDEG$(\"1\", 10); \" \"; "
								+ "BIGRAD$(\"180\", 10)",
						"DEGREE",
						"PRINT BIGSIN$(\"30\", 10); \" \"; BIGATAN$(\"1\", 10)"));
	}

	@Test
	public void settingsShapeTheResultsUntilTheNextRun() throws Exception {
		// BIGFIXDECIMAL 2, 1 writes 12345 as 12.35E+3, BIGPADDIGITS 6 turns 12.5 into 000012.5,
		// and BIGMAXDIGITS 10 keeps ten digits of 2/3.
		assertEquals("1.500 12.35E+3\n000012.5\n0.6666666667 6.666666667E-1\n",
				run("BIGFIXDECIMAL 3",
						"PRINT BIGADD$(\"1\", \"0.5\"); \" \";",
						"BIGFIXDECIMAL 2, 1",
						"PRINT BIGMULT$(\"12345\", \"1\")",
						"BIGFIXDECIMAL",
						"BIGPADDIGITS 6",
						"PRINT BIGADD$(\"12\", \"0.5\")",
						"BIGPADDIGITS",
						"BIGMAXDIGITS 10",
						"PRINT BIGDIV$(\"2\", \"3\"); \" \"; BIGSCINOT$(BIGDIV$(\"2\", \"3\"))",
						"BIGFIXDECIMAL 2",
						"DEGREE"));
		// This run starts with the default settings: no fixed decimals, and radians, so sin(30) is
		// -0.988.
		assertEquals("1.5 -0.9880316241\n", run("PRINT BIGADD$(\"1\", \"0.5\"); \" \"; BIGSIN$(\"30\", 10)"));
	}

	@Test
	public void badNumbersDivisionsByZeroAndIllegalSettingsStopTheProgram() throws Exception {
		assertEquals("(Line: 10) - Invalid numeric format", error("PRINT BIGADD$(\"12a\", \"1\")"));
		// An empty string is not a number either.
		assertEquals("(Line: 10) - Invalid numeric format", error("PRINT BIGCOMPARE(\"1\", \"\")"));
		assertEquals("(Line: 10) - Invalid numeric format", error("PRINT BIGLN$(\"0\")"));
		assertEquals("(Line: 10) - Division by zero", error("PRINT BIGDIV$(\"1\", \"0.000\")"));
		assertEquals("(Line: 10) - Division by zero", error("Q$() = BIGDIVREM$(\"5\", \"0\")"));
		assertEquals("(Line: 10) - Illegal maximum number of digits for big numbers", error("PRINT BIGSIN$(\"1\", -1)"));
		// The third argument is the iteration limit, and a limit of 5 is refused.
		assertEquals("(Line: 10) - Illegal maximum number of iterations for big numbers", error("PRINT BIGSQRT$(\"2\", 10, 5)"));
		assertEquals("(Line: 10) - Illegal big number power", error("PRINT BIGPOW$(\"2\", -1)"));
		assertEquals("(Line: 10) - Illegal number of fixed decimal places for big numbers", error("BIGFIXDECIMAL -2"));
		assertEquals("(Line: 10) - Force engineering notation flag must be 0 or 1", error("BIGFIXDECIMAL 2, 5"));
		assertEquals("(Line: 10) - Illegal number of pad digits for big numbers", error("BIGPADDIGITS -3"));
		assertEquals("(Line: 10) - Illegal maximum number of digits for big numbers", error("BIGMAXDIGITS -1"));
	}
}
