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

/** Strings, item lists, conversions and time (language.md §5.4, §6.4), run as the editor starts a .bas. */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {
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

	// Runs one faulty line between two PRINTs: the program stops there with the message.
	private void assertStops(String line, String message) throws Exception {
		String screen = run("PRINT \"before\"", line, "PRINT \"after\"");
		assertTrue(line + ": " + screen, screen.startsWith("before\n") && !screen.contains("after"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(line, dialog.isShowing());
		String shown = shadowOf((AlertDialog) dialog).getMessage().toString();
		assertTrue(line + ": " + shown, shown.startsWith("(Line: 20) - " + message));
		dialog.dismiss();
	}

	@Test
	public void theExampleOfTheGuideShowsWhatItSays() throws Exception {
		// INSTR and MID$ count from 1 ("World" starts at 8), while ITEMEXTRACT$ counts items from
		// 0. ASCII("B") prints as 66 right after CHR$(65). STR$(2.50) drops the trailing zero.
		// OCT$(8) is 10.
		assertEquals("Hello|World|World\nHELLO, WORLD 12 8\nHello, There\nA66 FF 10 2.5\n3 b a,b,c\n"
				+ "Howdy, World x|long\nababab 3.14 0101\n", run(
				"a$ = \"Hello, World\"",
				"PRINT LEFT$(a$, 5); \"|\"; RIGHT$(a$, 5); \"|\"; MID$(a$, 8, 5)",
				"PRINT UPPER$(a$); \" \"; LEN(a$); \" \"; INSTR(a$, \"World\", 1)",
				"PRINT REPLACE$(a$, \"World\", \"There\")",
				"PRINT CHR$(65); ASCII(\"B\"); \" \"; HEX$(255); \" \"; OCT$(8); \" \"; STR$(2.50)",
				"PRINT ITEMCOUNT(\"a,b,c\"); \" \"; ITEMEXTRACT$(\"a,b,c\", 1); \" \"; ITEMADD$(\"a,b\", \"c\")",
				"MID$(a$, 1, 5) = \"Howdy\"",
				"PRINT a$; \" \"; TRIM$(\"  x  \"); \"|\"; IIF$(LEN(a$) > 3 ? \"long\" : \"short\")",
				"PRINT STRING$(\"ab\", 3); \" \"; FORMAT$(3.14159, \"0.00\"); \" \"; BIN$(5)"));
	}

	@Test
	public void stringFunctionsGiveTheirResults() throws Exception {
		// CHR$(65601) gives "A" because 65601 - 65536 = 65. MID$ assignment without a length
		// replaces the rest: "abcdef" becomes "abZ". LEFT$ with a count past the end gives the
		// whole string, whereas RIGHT$ past the end stops the program. INSTR gives 0 for "not
		// found" and for a start past the end. ASCII("") is 0.
		assertEquals("aA|no|abc|ef|ell||ello\nabZ|bbbbbb\na#b#c#|Smith, John|-----||\nabc def|[a b  ][  a b]\n"
				+ "6 0 0 0 0\n&lt;a href=&quot;x&quot;&gt;caf&eacute;|<b> & A\n", run(
				"a$ = \"abcdef\"",
				"MID$(a$, 3) = \"Z\"",
				"PRINT CHR$(97); CHR$(65601); \"|\"; IIF$(1 > 2 ? \"yes\" : \"no\"); \"|\"; LEFT$(\"abc\", 10); \"|\"; "
						+ "RIGHT$(\"abcdef\", 2); \"|\"; MID$(\"hello\", 2, 3); \"|\"; MID$(\"hello\", 3, 0); \"|\"; MID$(\"hello\", 2)",
				"PRINT a$; \"|\"; REPLACE$(\"aaa\", \"a\", \"bb\")",
				"PRINT REGEXREPLACE$(\"a1b22c333\", \"[0-9]+\", \"#\"); \"|\"; REGEXREPLACE$(\"John Smith\", \"(\\\\w+) (\\\\w+)\", \"$2, $1\"); "
						+ "\"|\"; STRING$(\"-\", 5); \"|\"; STRING$(\"xy\", 0); \"|\"",
				"PRINT LOWER$(\"ABC dEf\"); \"|[\"; TRIMLEFT$(\"  a b  \"); \"][\"; TRIMRIGHT$(\"  a b  \"); \"]\"",
				"PRINT INSTR(\"abcabc\", \"c\", 4); \" \"; INSTR(\"abc\", \"z\", 1); \" \"; INSTR(\"abc\", \"a\", 5); \" \"; "
						+ "ASCII(\"\"); \" \"; LEN(\"\")",
				"PRINT HTMLESCAPE$(\"<a href=\\\"x\\\">caf\u00e9\"); \"|\"; HTMLUNESCAPE$(\"&lt;b&gt; &amp; &#65;\")"));
	}

	@Test
	public void conversionsGiveTheirResults() throws Exception {
		// STR$ shows 12 decimals. SCINOT$ shows 4 decimals unless a count is given. BIN$ pads 26
		// to 8 digits but gives "0" for 0. A bad FORMAT$ pattern and a bad PARSE$ expression
		// return text instead of stopping. PARSE$ sees x = 5, giving 10.
		assertEquals("0.333333333333|-7|1.2345e+04|1.234567e+06|1.23e-04\n00011010|0|777|1000\n"
				+ "1,234,567.9|Invalid Format|14|10|Error\n4 2\n", run(
				"x = 5",
				"PRINT STR$(1/3); \"|\"; STR$(-7); \"|\"; SCINOT$(12345); \"|\"; SCINOT$(1234567); \"|\"; SCINOT$(0.000123, 2)",
				"PRINT BIN$(26); \"|\"; BIN$(0); \"|\"; OCT$(511); \"|\"; HEX$(4096)",
				"PRINT FORMAT$(1234567.891, \"#,##0.0\"); \"|\"; FORMAT$(1, \"0.0.0\"); \"|\"; PARSE$(\"2+3*4\"); \"|\"; "
						+ "PARSE$(\"x*2\"); \"|\"; PARSE$(\"2+\")",
				"PRINT VALLEN(\"12.50\"); \" \"; VALLEN(\"-3\")"));
	}

	@Test
	public void itemListsGiveTheirResults() throws Exception {
		// An empty list has 0 items and a missing item locates at -1. Inserting at 3 into "a" pads
		// with empty items: "a,,,x". Extracting or removing past the end gives "" or the list
		// unchanged. Removing the only item leaves "". ITEMSPLIT without $ also fills a string
		// array.
		assertEquals("3 0 2|2 -1 1\na,b,c|a,,,x|z;a;b\na|c||y\na,c|a,b|a,b,c|\na,X,c|Y;b|x|a;b\nxyz|p+q|x,y,z|p-q\n", run(
				"PRINT ITEMCOUNT(\"a,b,c\"); \" \"; ITEMCOUNT(\"\"); \" \"; ITEMCOUNT(\"a;b\", \";\"); \"|\"; "
						+ "ITEMLOCATE(\"a,b,c\", \"c\"); \" \"; ITEMLOCATE(\"a,b,c\", \"z\"); \" \"; ITEMLOCATE(\"a;b\", \"b\", \";\")",
				"PRINT ITEMINSERT$(\"a,c\", \"b\", 1); \"|\"; ITEMINSERT$(\"a\", \"x\", 3); \"|\"; ITEMINSERT$(\"a;b\", \"z\", 0, \";\")",
				"PRINT ITEMEXTRACT$(\"a,b,c\", 0); \"|\"; ITEMEXTRACT$(\"a,b,c\", 2); \"|\"; ITEMEXTRACT$(\"a,b,c\", 5); \"|\"; "
						+ "ITEMEXTRACT$(\"x;y\", 1, \";\")",
				"PRINT ITEMREMOVE$(\"a,b,c\", 1); \"|\"; ITEMREMOVE$(\"a,b,c\", 2); \"|\"; ITEMREMOVE$(\"a,b,c\", 7); \"|\"; "
						+ "ITEMREMOVE$(\"a\", 0)",
				"PRINT ITEMREPLACE$(\"a,b,c\", \"X\", 1); \"|\"; ITEMREPLACE$(\"a;b\", \"Y\", 0, \";\"); \"|\"; "
						+ "ITEMADD$(\"\", \"x\"); \"|\"; ITEMADD$(\"a\", \"b\", \";\")",
				"s$() = ITEMSPLIT$(\"x,y,z\")",
				"t$() = ITEMSPLIT(\"p;q\", \";\")",
				"PRINT s$(0); s$(1); s$(2); \"|\"; t$(0); \"+\"; t$(1); \"|\"; ITEMJOIN$(s$()); \"|\"; ITEMJOIN$(t$(), \"-\")"));
	}

	@Test
	public void timeIsMadeFormattedAndParsed() throws Exception {
		// TIME and FORMATTIME$ use the same zone, so 14:07:09 comes back as given. PARSETIME gives
		// milliseconds, and -1 for text it cannot read. TIME() is checked against 1.6e12 ms.
		assertEquals("2024-03-05 14:07:09|31.12.99|Invalid Format\n808234200000 -1 1\n", run(
				"t = TIME(2024, 3, 5, 14, 7, 9)",
				"PRINT FORMATTIME$(t, \"yyyy-MM-dd HH:mm:ss\"); \"|\"; FORMATTIME$(TIME(1999, 12, 31, 23, 59, 59), \"dd.MM.yy\"); "
						+ "\"|\"; FORMATTIME$(t, \"qqq\")",
				"PRINT PARSETIME(\"Sat, 12 Aug 1995 13:30:00 GMT\"); \" \"; PARSETIME(\"nonsense\"); \" \"; TIME() > 1600000000000"));
	}

	@Test
	public void badOffsetsAndDelimitersStopTheProgram() throws Exception {
		assertStops("PRINT LEFT$(\"abc\", -1)", "Illegal string offset");
		assertStops("PRINT RIGHT$(\"abc\", 5)", "Illegal string offset");
		assertStops("PRINT MID$(\"abc\", 5, 1)", "Illegal string offset");
		assertStops("MID$(a$, 9) = \"x\"", "Illegal string offset");
		assertStops("PRINT ITEMEXTRACT$(\"a,b\", 1, \"ab\")", "Item delimiter must be a single character");
		assertStops("s$() = ITEMSPLIT$(\"a,b\", \"\")", "Item delimiter must be a single character");
		// The delimiter check stops the program although m$() was never dimensioned.
		assertStops("PRINT ITEMJOIN$(m$(), \";;\")", "Item delimiter must be a single character");
	}

	@Test
	public void otherBadArgumentsStopTheProgram() throws Exception {
		// 16 decimal places is past the allowed count.
		assertStops("PRINT SCINOT$(1, 16)", "Illegal number of fixed decimal places");
		assertStops("PRINT REGEXREPLACE$(\"abc\", \"(\", \"x\")", "Illegal search or replacement pattern");
		assertStops("PRINT TIME(2024, 13, 1, 0, 0, 0)", "Invalid month");
		// 60 is refused, so seconds run 0 to 59.
		assertStops("PRINT TIME(2024, 1, 1, 0, 0, 60)", "Invalid second");
	}
}
