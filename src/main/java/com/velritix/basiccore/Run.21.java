package com.velritix.basiccore;
import android.app.Activity;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
		LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	public static Random random;
	static Layer activeLayer;
	static FileManager[] fileManagers;
	static Channel[] channels;
	static Ticker[] tickers;
	private static String versionName = null;
	private static SymbolTable compiler = null;
	private static String programPath = null;
	private static String compiledPath = null;
	static Bundle savedState = null;
	private static CodeLine[] lines = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;
	private static int charPos = 0;
	private static int currentToken = 0;
	private static int errorCode = 0;
	private static int errorColumn = -1;
	private static String errorDetail = null;
	private static Layer baseLayer = null;
	static Resources resources = null;
	private static Layer primaryLayer = null;
	private static Layer secondaryLayer = null;
	private static Layer overlayLayer = null;
	private static int blockDepth = 0;
	private static String pendingInput = "";
	static String outputText = "";
	static int drawCount = 0;
	private static int errorKind = Strings.runtime_error;
	private String statusText;
	Layer currentLayer;
	private long nextLineId = 1L;

	// Writes the compiled program: a header line, the symbol table, a separator
	// line and then every program line prefixed with its line number.
	private static boolean saveProgram() {
		boolean success = false;
		try {
			File file = new File(compiledPath);
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(("Examplesoft,Basic," + versionName + ","
					+ FileManager.getFileName(programPath)
					+ "," + Long.toString(System.currentTimeMillis()) + ","
					+ Integer.toString(compiler.count)
					+ "," + Integer.toString(lineCount)).getBytes());
			stream.write("\r\n".getBytes());

			compiler.write(stream);

			stream.write("\u0384".getBytes());
			stream.write("\r\n".getBytes());

			for (int i = 0; i < lineCount; i++) {
				String sid = Long.toString(lines[i].number) + "\u0384";
				stream.write((sid + lines[i].text).getBytes());
				stream.write("\r\n".getBytes());
			}

			stream.flush();
			// Syncs to storage before close so the file is complete on disk once success is true.
			stream.getFD().sync();
			stream.close();
			success = true;
		} catch (Exception ex) {
		}
		return success;
	}

	private boolean loadProgram() {
		if (savedState != null) {
			if (savedState != null) {
				// On a restore the program comes from the saved bundle's "icode" array instead of
				// the file; a missing array fails the load rather than falling back to the file.
				String[] lines = savedState.getStringArray("icode");
				if (lines != null)
					return loadProgramLines(lines);
			}
		} else {
			String extension = FileManager.getExtension(programPath);
			if (extension.equalsIgnoreCase("bas"))
				return loadBasFile();
			if (extension.equalsIgnoreCase("iCode"))
				return loadICodeFile();
		}
		return false;
	}

	private boolean loadICodeFile() {
		ArrayList<String> lines = new ArrayList<String>();

		try {
			File file = new File(programPath);
			if (file.isFile()) {
				BufferedReader reader = new BufferedReader(new FileReader(
						file), 8192);

				for (String line; (line = reader.readLine()) != null;) {
					lines.add(line);
				}

				reader.close();
			}
		} catch (Exception ex) {
			showResourceMessage(Strings.error_reading_program);
			return false;
		}

		if (lines.size() <= 0) {
			showResourceMessage(Strings.error_reading_program);
			return false;
		}

		return loadProgramLines(lines.toArray(new String[lines.size()]));
	}

	private boolean loadBasFile() {
		errorKind = Strings.compile_error;
		blockDepth = 0;

		lineCount = countProgramLines(programPath);
		if (isHalted()) {
			showErrorLine(errorCode, errorColumn, errorDetail);
			return false;
		}

		if (lineCount > 0) {
			try {
				// One spare slot beyond lineCount is allocated; the array stays sized for this
				// count.
				lines = new CodeLine[lineCount + 1];
			} catch (OutOfMemoryError O) {
				showResourceMessage(Strings.ERR_OUTOFMEMORY);
				return false;
			}

			nextLineId = 1;
			blockDepth = 0;
			int loadedLines = readProgram(programPath, 0);
			if (isHalted()) {
				showErrorLine(errorCode, errorColumn, errorDetail);
				return false;
			}

			// The second pass must read exactly as many lines as the counting pass, otherwise the
			// file is treated as unreadable.
			if (loadedLines != lineCount) {
				showResourceMessage(Strings.error_reading_program);
				return false;
			}

			// Line numbers must be strictly increasing.
			for (int i = 1; i < lineCount; i++) {
				if (lines[i].number <= lines[i - 1].number) {
					int msgId = Strings.error_lines_out_of_order;
					showMessage("(Line: "
							+ formatFixed(lines[i - 1].number)
							+ " - "
							+ formatFixed(lines[i].number)
							+ ") - "
							+ resources.getString(msgId));
					return false;
				}
			}
		}

		// Compile errors are reported only during loading; from here errors are runtime errors.
		errorKind = Strings.runtime_error;
		return true;
	}

	private static void resetPending() {
		pendingInput = "";
		outputText = "";
		drawCount = 0;
	}

	private static boolean parseGlobalVars() {
		boolean ok = false;
		charPos = 0;
		currentToken = nextChar();
		expect(10151);

		// Each entry is a type token then an id token, separated by ','; the list ends at the
		// end-of-line token 10001.
		while (currentToken != 10001 && !isHalted()) {
			int type = currentToken;
			expect(currentToken);

			int id = currentToken;
			expect(currentToken);

			switch (type) {
			case 1002: {
				StringValue imm = new StringValue(false, "");
				compiler.defineString(id, imm);
				break;
			}
			case 1003: {
				DoubleValue imm = new DoubleValue(false, 0.0d);
				compiler.defineNumber(id, imm);
				break;
			}
			case 1006: {
				ArrayData imm = new ArrayData(false, false);
				compiler.defineArray(id, imm);
				break;
			}
			case 1007: {
				StringArray imm = new StringArray(false, false);
				compiler.defineStringArray(id, imm);
				break;
			}
			default: {
				setError(Strings.error_invalid_global_vars, null);
				return ok;
			}
			}

			if (currentToken == ',') {
				expect(',');
				continue;
			} else if (currentToken != 10001) {
				setError(Strings.error_invalid_global_param, null);
				return ok;
			}
		}

		if (currentToken != 10001) {
			setError(Strings.error_syntax_expecting_eol, null);
		} else {
			ok = true;
		}

		return ok;
	}

	private static boolean parseSubDeclaration() {
		charPos = 0;
		currentToken = nextChar();
		expect(10150);

		int type = currentToken;
		expect(currentToken);

		int label = currentToken;
		expect(currentToken);

		if (type != 1004 && type != 1006
				&& type != 1005 && type != 1007) {
			setError(Strings.error_invalid_sub_label, null);
			return false;
		}

		// The sub's body begins at the line after its declaration, hence lineIndex + 1.
		ArrayVariable subDecl = new ArrayVariable(lineIndex + 1);

		if (currentToken != 10001) {
			subDecl.chars = new CharPairNode();
			CharPairNode currentNode = subDecl.chars;

			if (currentToken == 1026)
				expect(1026);

			while (currentToken != ')' && currentToken != 10001) {
				int paramType = currentToken;
				expect(currentToken);
				int paramId = currentToken;
				expect(currentToken);

				// Array parameters are stored with the array token types.
				switch (paramType) {
				case 1002:
					currentNode.set(1002, paramId);
					break;
				case 1003:
					currentNode.set(1003, paramId);
					break;
				case 1006:
					currentNode.set(1004, paramId);
					break;
				case 1007:
					currentNode.set(1005, paramId);
					break;
				default:
					setError(Strings.error_invalid_sub_param, null);
					return false;
				}

				// Without a ',' the current node is reused, so a following parameter would
				// overwrite it.
				if (currentToken == ',') {
					expect(',');
					currentNode = currentNode.next();
				}
			}

			expect(')');
		}

		if (currentToken != 10001) {
			setError(Strings.error_syntax_expecting_eol, null);
			return false;
		}

		// A label may be defined only once; the check comes after the whole line has parsed so
		// syntax errors are reported first.
		if (compiler.hasSub(label)) {
			setError(Strings.error_duplicate_sub_label, null);
			return false;
		}

		compiler.defineSub(label, subDecl);
		return true;
	}

	private static String parseVariableToken() {
		if (isIdentifierChar(programCharAt(charPos))) {
			StringBuilder sb = new StringBuilder();
			for (char ch = programCharAt(charPos); isIdentChar(ch); ch = programCharAt(charPos)) {
				sb.append(ch);
				charPos++;
			}

			int type = 1003;
			switch (programCharAt(charPos)) {
			case '$':
				type = 1002;
				sb.append('$');
				// A '$' name followed by '(' is a string array; the '(' is part of the name looked
				// up in the symbol table, so "a$" and "a$(" get separate ids.
				if (programCharAt(++charPos) == '(') {
					type = 1005;
					sb.append('(');
					charPos++;
				}
				break;
			case '(':
				type = 1004;
				sb.append('(');
				charPos++;
				break;
			}

			// An array name immediately followed by ')' is an empty-bracket reference and yields a
			// two-char token; the marker char is appended only when the bracket contents pass
			// scanStatementEnd.
			if (type == 1004 || type == 1005) {
				skipSpaces();
				if (programCharAt(charPos) == ')') {
					charPos++;
					char typeChar = charToCode((char) type);
					char id = (char) compiler.getId(sb.toString());
					currentToken = typeChar;
					return "" + typeChar + id;
				} else if (scanStatementEnd()) {
					char typeChar = charToCode((char) type);
					char id = (char) compiler.getId(sb.toString());
					char marker = '\u0402';
					currentToken = typeChar;
					return "" + typeChar + id + marker;
				}
			}

			char id = (char) compiler.getId(sb.toString());
			currentToken = type;
			return "" + (char) type + id;
		}
		// Reached only when the current char cannot start an identifier; callers must treat a null
		// return as a halt.
		setError(Strings.ERR_SYNTAXUNEXPECTED, lines[lineIndex].text);
		return null;
	}

	// Scans the bracketed arguments at the current position; returns true when
	// they hold a ':' outside a '?' expression or a '*' as a whole argument.
	private static boolean scanStatementEnd() {
		boolean hasTernary = false;
		char previousChar = '(';
		char ch = 0;
		int nesting = 1;
		int index = 0;
		while (nesting > 0) {
			ch = programCharAt(charPos + index);
			if (ch == 10001) {
				return false;
			} else if (!isWhitespaceChar(ch)) {
				// Skips a quoted string so characters inside it cannot count as ':', '?', '*' or
				// brackets; a backslash followed by a quote does not end the string.
				if (ch == '"') {
					ch = programCharAt(charPos + ++index);
					while (ch != '"' && ch != 10001) {
						ch = programCharAt(charPos + ++index);
						if (ch == '\\') {
							ch = programCharAt(charPos + ++index);
							if (ch == '"') {
								ch = programCharAt(charPos + ++index);
							}
						}
					}
				}
				if (ch == '?') {
					hasTernary = true;
				}
				// A ':' that closes a pending '?' belongs to that expression; only a ':' with no
				// open '?' counts as a statement end.
				if (ch == ':') {
					if (hasTernary)
						hasTernary = false;
					else
						return true;
				}
				// A '*' counts only when it follows '(' or ',', i.e. when it stands as a whole
				// argument rather than as a multiplication.
				if (ch == '*'
						&& (previousChar == '(' || previousChar == ','))
					return true;
				if (ch == '(')
					++nesting;
				// Closing a bracket drops any pending '?', so a '?' inside nested brackets cannot
				// pair with a ':' outside them.
				if (ch == ')') {
					hasTernary = false;
					--nesting;
				}
				previousChar = ch;
			}
			++index;
		}
		return false;
	}
}
