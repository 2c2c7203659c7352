package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SQLite database (language.md §5.12, §6.12), run as the editor starts a .bas. */
@RunWith(RobolectricTestRunner.class)
public class SqliteTest {
	/**
	 * Each test gets its own folder for the program files, removed after the test. The databases
	 * land in the shared Data folder instead, which is why the tests drop or name their tables
	 * with care.
	 */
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

	// Opens db 1 with a table t(a) holding one row, a cursor c on it and a stack s, then runs a faulty
	// line between two PRINTs: the program stops there with the message.
	private void assertStops(String line, String message) throws Exception {
		String screen = run("SQLOPEN 1, \"err.db\"", "SQLDELTABLE 1, \"t\"", "SQLADDTABLE 1, \"t\", \"a\"",
				"SQLINSERT 1, \"t\", \"a\", \"x\"", "c = SQLQUERY(1, \"t\", \"\", \"\", \"a\")", "s = CREATESTACK()", "PRINT \"before\"", line, "PRINT \"after\"");
		assertTrue(line + ": " + screen, screen.startsWith("before\n") && !screen.contains("after"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(line, dialog.isShowing());
		String shown = shadowOf((AlertDialog) dialog).getMessage().toString();
		// startsWith, because the message may go on past the part given.
		assertTrue(line + ": " + shown, shown.startsWith("(Line: 80) - " + message));
		dialog.dismiss();
	}

	@Test
	public void theExampleOfTheGuideShowsWhatItSays() throws Exception {
		// The query orders by name, so SQLFIRST lands on Ann. The 2 is the record count of both
		// rows.
		assertEquals("2\nAnn 31\n", run(
				"SQLOPEN 1, \"test.db\"",
				"SQLDELTABLE 1, \"people\"",
				"SQLADDTABLE 1, \"people\", \"name\", \"age\"",
				"SQLINSERT 1, \"people\", \"name\", \"Ann\", \"age\", \"31\"",
				"SQLINSERT 1, \"people\", \"name\", \"Bob\", \"age\", \"42\"",
				"c = SQLQUERY(1, \"people\", \"\", \"name\", \"name\", \"age\")",
				"PRINT SQLGETRECCOUNT(c)",
				"r = SQLFIRST(c)",
				"PRINT SQLGETSTRING$(c, 0); \" \"; SQLGETSTRING$(c, 1)",
				"SQLCLOSECURSOR c",
				"SQLCLOSE 1"));
		// Reading the file back directly checks what was written to disk, not only what the
		// program printed. The file sits in the Data folder that startRun makes.
		File file = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data/test.db");
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = db.rawQuery("SELECT name, age FROM people ORDER BY _id", null)) {
			assertEquals(2, rows.getCount());
			rows.moveToLast();
			assertEquals("Bob 42", rows.getString(0) + " " + rows.getString(1));
		}
	}

	@Test
	public void tablesAreCreatedListedAndDropped() throws Exception {
		// SQLADDTABLEA puts an _id column before the given ones, so "3 _idab" is 3 columns: _id,
		// a, b. android_metadata and sqlite_sequence are listed with the program's own tables.
		// GOSUB 160 is the listing routine placed after END. GETDIM's d(1) is the top index, so
		// the FOR covers every name.
		assertEquals("android_metadata|u|sqlite_sequence|v|w|\n3 _idab\nandroid_metadata|sqlite_sequence|w|\n", run(
				"SQLOPEN 3, \"tables.db\"",
				"DIM c$(1)",
				"c$(0) = \"a\"",
				"c$(1) = \"b\"",
				"SQLADDTABLEA 3, \"u\", c$()",
				"SQLEXEC 3, \"CREATE TABLE v (k TEXT)\"",
				"SQLADDTABLEI 3, \"w\", \"x;y\", \";\"",
				"GOSUB 160",
				"q = SQLQUERYRAW(3, \"SELECT * FROM u\")",
				"n$() = SQLGETCOLNAMES$(q)",
				"PRINT SQLGETCOLCOUNT(q); \" \"; n$(0); n$(1); n$(2)",
				"SQLDELTABLE 3, \"u\"",
				"SQLEXEC 3, \"DROP TABLE v\"",
				"GOSUB 160",
				"END",
				"n$() = SQLGETTABLENAMES$(3)",
				"d() = GETDIM(n$())",
				"FOR i = 0 TO d(1)",
				"PRINT n$(i); \"|\";",
				"NEXT i",
				"PRINT",
				"RETURN"));
	}

	@Test
	public void rowsInsertedFromValuesAndArraysAreReadBack() throws Exception {
		// A column list may name columns in any order, as "qty|name" shows. In a 2-D value array
		// m$(row, column) each first index is one row. Row 4 of SQLGETALL$ is r0/100, so a$(4, 1);
		// a$(4, 2) prints "r0100". a$(0, 2) is pen's 3.
		assertEquals("6\n1/pen/3\n2/ink/7\n3/cap/2.5\n4/pad/11\n5/r0/100\n6/r1/101\nr0100 3\n", run(
				"SQLOPEN 1, \"rows.db\"",
				"SQLADDTABLE 1, \"t\", \"name\", \"qty\"",
				"SQLINSERT 1, \"t\", \"name\", \"pen\", \"qty\", \"3\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"ink,7\"",
				"SQLINSERTI 1, \"t\", \"qty|name\", \"2.5|cap\", \"|\"",
				"DIM c$(1)",
				"c$(0) = \"name\"",
				"c$(1) = \"qty\"",
				"DIM v$(1)",
				"v$(0) = \"pad\"",
				"v$(1) = \"11\"",
				"SQLINSERTA 1, \"t\", c$(), v$()",
				"DIM m$(1, 1)",
				"m$(0, 0) = \"r0\"",
				"m$(1, 0) = \"r1\"",
				"m$(0, 1) = \"100\"",
				"m$(1, 1) = \"101\"",
				"SQLINSERTA 1, \"t\", c$(), m$()",
				"c = SQLQUERY(1, \"t\", \"\", \"_id\", \"_id\", \"name\", \"qty\")",
				"PRINT SQLGETRECCOUNT(c)",
				"DO WHILE SQLNEXT(c)",
				"PRINT SQLGETI$(c, \"/\")",
				"LOOP",
				"a$() = SQLGETALL$(c)",
				"PRINT a$(4, 1); a$(4, 2); \" \"; a$(0, 2)"));
	}

	@Test
	public void rowsAreUpdatedDeletedAndCounted() throws Exception {
		// f is deleted, leaving 5 rows. "qty > 40" matches d (41) and e (51), and "name DESC" puts
		// e first. SQLGETI$ straight after a query reads the first row without a move.
		assertEquals("5\na,10,u\nb,20,ui\nc,30,ua\nd,41,d2\ne,51,e2\n2 e,e2\n1 a,10\n", run(
				"SQLOPEN 1, \"upd.db\"",
				"SQLADDTABLE 1, \"t\", \"name\", \"qty\", \"note\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"a,1\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"b,2\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"c,3\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"d,4\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"e,5\"",
				"SQLINSERTI 1, \"t\", \"name,qty\", \"f,6\"",
				"SQLUPDATE 1, \"t\", \"name = 'a'\", \"qty\", \"10\", \"note\", \"u\"",
				"SQLUPDATEI 1, \"t\", \"name = 'b'\", \"qty;note\", \"20;ui\", \";\"",
				"DIM c$(1)",
				"c$(0) = \"qty\"",
				"c$(1) = \"note\"",
				"DIM v$(1)",
				"v$(0) = \"30\"",
				"v$(1) = \"ua\"",
				"SQLUPDATEA 1, \"t\", \"name = 'c'\", c$(), v$()",
				"DIM m$(1, 1)",
				"m$(0, 0) = \"41\"",
				"m$(1, 0) = \"51\"",
				"m$(0, 1) = \"d2\"",
				"m$(1, 1) = \"e2\"",
				"SQLUPDATEA 1, \"t\", \"name IN ('d', 'e')\", c$(), m$()",
				"SQLDELETE 1, \"t\", \"name = 'f'\"",
				"c = SQLQUERYRAW(1, \"SELECT name, qty, note FROM t ORDER BY name\")",
				"PRINT SQLGETRECCOUNT(c)",
				"DO WHILE SQLNEXT(c)",
				"PRINT SQLGETI$(c)",
				"LOOP",
				"DIM q$(1)",
				"q$(0) = \"name\"",
				"q$(1) = \"note\"",
				"c = SQLQUERYA(1, \"t\", \"qty > 40\", \"name DESC\", q$())",
				"PRINT SQLGETRECCOUNT(c); \" \"; SQLGETI$(c)",
				"c = SQLQUERYI(1, \"t\", \"note = 'u'\", \"\", \"name;qty\", \";\")",
				"PRINT SQLGETRECCOUNT(c); \" \"; SQLGETI$(c)"));
	}

	@Test
	public void aCursorMovesAndReadsItsColumns() throws Exception {
		// 70000 as a short wraps to 70000 - 65536 = 4464. After the query the cursor is before the
		// first row (pos -1), yet a read still gives row a. SQLMOVE and SQLPOS past the end give
		// 0. The two "11" come from FIRST, NEXT, NEXT, PREV and from LAST, MOVE -1: both leave
		// position 1.
		assertEquals("11-1 32x\na1011.5\n11c01\n11b70000.5 700007000044640\n1c1a00\n11\nb70000.5-\n0\n", run(
				"SQLOPEN 2, \"cur.db\"",
				"SQLEXEC 2, \"CREATE TABLE n (k TEXT, x REAL, y TEXT)\"",
				"SQLINSERT 2, \"n\", \"k\", \"a\", \"x\", \"1.5\"",
				"SQLINSERT 2, \"n\", \"k\", \"b\", \"x\", \"70000.5\", \"y\", \"-\"",
				"SQLINSERT 2, \"n\", \"k\", \"c\", \"x\", \"-3\"",
				"c = SQLCURSOR()",
				"c = SQLQUERY(2, \"n\", \"\", \"k\", \"k\", \"x\", \"y\")",
				"PRINT ISSQLCURSOROPEN(c); ISSQLBEFOREFIRST(c); SQLGETPOS(c); \" \"; SQLGETCOLCOUNT(c); SQLGETCOLINDEX(c, \"y\"); SQLGETCOLNAME$(c, 1)",
				"PRINT SQLGETSTRING$(c, 0); ISSQLFIRST(c); ISSQLLAST(c); ISSQLCOLNULL(c, 2); SQLGETDOUBLE(c, 1)",
				"PRINT SQLLAST(c); ISSQLLAST(c); SQLGETSTRING$(c, 0); SQLNEXT(c); ISSQLAFTERLAST(c)",
				"PRINT SQLPREV(c); SQLPREV(c); SQLGETSTRING$(c, 0); SQLGETFLOAT(c, 1); \" \"; SQLGETINT(c, 1); SQLGETLONG(c, 1); SQLGETSHORT(c, 1); ISSQLCOLNULL(c, 2)",
				"PRINT SQLPOS(c, 2); SQLGETSTRING$(c, 0); SQLMOVE(c, -2); SQLGETSTRING$(c, 0); SQLMOVE(c, 5); SQLPOS(c, 3)",
				"SQLFIRST(c)",
				"SQLNEXT(c)",
				"SQLNEXT(c)",
				"SQLPREV(c)",
				"PRINT SQLGETPOS(c);",
				"SQLLAST(c)",
				"SQLMOVE(c, -1)",
				"PRINT SQLGETPOS(c)",
				"r$() = SQLGETA$(c)",
				"PRINT r$(0); r$(1); r$(2)",
				"SQLCLOSECURSOR c",
				"PRINT ISSQLCURSOROPEN(c)"));
	}

	@Test
	public void badInputStopsTheProgramWithItsMessage() throws Exception {
		assertStops("SQLEXEC 1, \"CREAT TABLE x (a TEXT)\"", "Error executing SQL: near \"CREAT\": syntax error");
		assertStops("PRINT SQLLAST(c); SQLNEXT(c); SQLGETSTRING$(c, 0)", "Error getting data from database");
		assertStops("PRINT SQLGETCOLINDEX(c, \"nope\")", "Error getting data from database: column 'nope' does not exist");
		assertStops("d = SQLQUERY(1, \"t\", \"\", \"\", \"nope\")", "Database query error: no such column: nope");
		assertStops("SQLINSERT 1, \"t\", \"nope\", \"1\"", "Error inserting into database: table t has no column named nope");
		assertStops("d = SQLQUERYRAW(1, \"SELECT * FROM u\")", "Raw database query error: no such table: u");
		// s holds a stack made in the setup, not a cursor.
		assertStops("PRINT SQLGETRECCOUNT(s)", "Wrong object type");
		assertStops("PRINT SQLGETRECCOUNT(SQLCURSOR())", "Database cursor is not open");
		// The condition matches no row, so the empty result stops the program rather than giving
		// an empty array.
		assertStops("a$() = SQLGETALL$(SQLQUERY(1, \"t\", \"a = 'z'\", \"\", \"a\"))", "No records found");
		assertStops("SQLOPEN 11, \"x.db\"", "Invalid file number");
		// Database 1 is still open from the setup.
		assertStops("SQLOPEN 1, \"x.db\"", "File is already open");
		// Only database 1 is opened by the setup.
		assertStops("SQLEXEC 2, \"SELECT 1\"", "Database is not open");
		assertStops("SQLADDTABLE 1, \"u\", \"a\", \"\"", "Column name is empty");
	}
}
