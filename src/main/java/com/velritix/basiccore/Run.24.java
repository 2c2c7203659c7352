package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

// =========================================================================
//
// Runtime engine — executes compiled Basic icode.
//
// Extends Activity and receives sensor, location, text-to-speech
// and click callbacks.
//
// =========================================================================
public class Run extends Activity implements SensorEventListener,
		LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	public static Random random;
	static Variable currentFrame;
	static FileManager[] files;
	static Database[] channels;
	static MediaPlayer[] mediaPlayers;
	static ResourceHandle[] resourceHandles;
	static ServiceHandle[] serviceHandles;
	private static String runtimeVersion = null;
	private static int lineState = 0;
	private static int stateCounter = 0;
	private static VariableType returnValue = null;	// Value returned by the last FN call
	private static Program compiler = null;
	static Variable arrayVar2 = null;
	static String basePath = "";
	static String currentDir = "";
	static String includePath = null;
	private static String programPath = null;
	static Bundle savedState = null;
	private static CodeLine[] lines = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;
	private static int charPos = 0;
	private static int currentToken = 0;
	private static int orientation = 0;
	static CountDownTimer countdownTimer = null;
	private static Variable activeGraph = null;
	private static final int whiteColor = Color.argb(255, 255, 255, 255);
	static boolean graphicsMode = false;
	static Resources resources = null;
	static String inputText = null;
	static EditText inputField = null;
	private static boolean allowEndOfLine = false;
	private static Variable storedVariable = null;
	private static Variable boundVariable = null;
	private static Variable sharedVariable = null;
	private static int compileState = 0;			// Current INCLUDE nesting depth while counting lines
	private static String messageText = "";
	static String commandText = "";
	private static int errorCode2 = ErrorCode.runtime_error;
	int instanceState;
	private String inputText2;
	Variable currentVariable;
	private boolean running2 = false;
	Handler handler = new Handler();

	private ObjectHandle newHashTable() {
		ObjectHandle result = null;
		expect(50018);
		expect(40); // '('
		ObjectHandle source;
		// Token 41 is ')', so an empty argument list creates a new table; otherwise the argument
		// must already be a hash table (type 9).
		if (currentToken != 41) {
			source = parseObjectOperand(9);
		} else {
			source = null;
		}
		expect(41); // ')'
		if (!isHalted()) {
			ObjectHandle table = new ObjectHandle(9);
			try {
				if (source == null) {
					table.value = new HashMap<>();
				} else {
					// The new table takes the value of a copy of the source, not the source's own
					// value.
					table.value = ((ObjectHandle) source.copy()).value;
				}
			} catch (Exception e) {
				setError(ErrorCode.ERR_ERRORCREATINGHASHTABLE, e.getMessage());
				return result;
			}
			if (table.value == null) {
				setError(ErrorCode.ERR_ERRORCREATINGHASHTABLE, null);
			} else {
				result = table;
			}
		}
		return result;
	}

	private ObjectHandle newQueue() {
		ObjectHandle result = null;
		expect(50015);
		expect(40); // '('
		ObjectHandle source;
		// Same pattern as newHashTable, with object type 10 and a LinkedList as the empty backing
		// store.
		if (currentToken != 41) {
			source = parseObjectOperand(10);
		} else {
			source = null;
		}
		expect(41); // ')'
		if (!isHalted()) {
			ObjectHandle queue = new ObjectHandle(10);
			try {
				if (source == null) {
					queue.value = new LinkedList<>();
				} else {
					queue.value = ((ObjectHandle) source.copy()).value;
				}
			} catch (Exception e) {
				setError(ErrorCode.ERR_ERRORCREATINGQUEUE, e.getMessage());
				return result;
			}
			if (queue.value == null) {
				setError(ErrorCode.ERR_ERRORCREATINGQUEUE, null);
			} else {
				result = queue;
			}
		}
		return result;
	}

	private static ArrayData wrapNumber(double value) {
		ArrayData data = new ArrayData(false, true);
		data.values[0] = value;
		return data;
	}

	// === Skip to matching token ===
	// Skips tokens until the given token or the end of the line.
	// Parenthesized groups are skipped as a whole.

	private void runUntil(int stopToken) {
		// 10001 marks the end of the line, so the skip never crosses into the next line even when
		// stopToken is absent.
		while (currentToken != stopToken && currentToken != 10001) {
			switch (currentToken) {
			case 34: // '"'
				parseQuotedString();
				continue;
			case 40: // '('
				// A nested group is skipped recursively up to its ')', and that ')' is consumed,
				// so commas inside parentheses do not stop the outer skip.
				currentToken = nextChar();
				runUntil(41);
				if (currentToken != 10001) {
					currentToken = nextChar();
				}
				continue;
			// Advances one extra character beyond the normal advance below.
			case 999:
				charPos++;
				break;
			case 1001:
				parseNumber();
				currentToken = nextChar();
				continue;
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
				// The variable is parsed only to consume its tokens; the result is discarded.
				assignVariableChecked(new Variable(), true);
				continue;
			default:
				break;
			}
			currentToken = nextChar();
		}
	}

	/**
	 * An empty input yields one empty field rather than an empty array, so callers always see at
	 * least one element.
	 */
	private static String[] splitArgs(String csv) {
		if (csv.length() <= 0) {
			return new String[] { "" };
		}
		int fieldCount = StringUtils.countFields(csv, ',');
		String[] parts = new String[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			parts[i] = StringUtils.getField(csv, i, ',');
		}
		return parts;
	}

	@SuppressLint("InlinedApi") private void applyOrientation() {
		try {
			switch (orientation) {
			case 0:
				// Orientation 0 locks portrait in graphics mode and leaves it free in text mode.
				// Values outside 0 to 4 change nothing.
				if (graphicsMode)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		} catch (Exception e) {
		}
	}

	// Converts to int, flagging values outside the 32-bit range or with a fraction.

	private static int toInt(double num) {
		// Reports out-of-range values but still returns the cast, so callers must check the error
		// state; Java saturates an out-of-range double to Integer.MIN_VALUE or MAX_VALUE, and NaN
		// casts to 0.
		if (num < -2147483648 || num > 2147483647) {
			setError(ErrorCode.ERR_VALUEOUTOFRANGE, null);
		}
		// A fraction such as 3.5 truncates to 3, which differs from 3.5, so the value is flagged
		// as not an integer. Both checks can fire for one input, and the second error is set last.
		if (num != (int) num) {
			setError(ErrorCode.ERR_NOTINT, null);
		}
		return (int) num;
	}

	private static ArrayList parseFileUris(String csv) {
		ArrayList uris = new ArrayList();
		if (csv.length() <= 0)
			return uris;
		int fieldCount = StringUtils.countFields(csv, ',');
		for (int i = 0; i < fieldCount; i++) {
			try {
				// Entries that fail to build are silently dropped, so the result can hold fewer
				// URIs than there are fields.
				String path = basePath + "/" + currentDir + "/" + StringUtils.getField(csv, i, ',');
				uris.add(Uri.parse("file://" + FileManager.normalizePath(path)));
			} catch (Exception e) {
			}
		}
		return uris;
	}

	// === Token consumption ===
	// expect() verifies and consumes the current token, reporting an error
	// if it does not match. Line breaks are skipped when a continuation
	// token follows or the end of the line is allowed.

	private static void expect(int tok) {
		if (currentToken == tok) {
			do {
				currentToken = nextChar();
				int t = currentToken;
				boolean canAdvance = true;
				// Never advances past the last decoded line, so a trailing continuation at the end
				// of the program stops here.
				if (lineIndex >= lineCount - 1) {
					canAdvance = false;
				} else if (t != 10001 || !allowEndOfLine) {
					if (t != 92) {
						canAdvance = false;
					}
				}
				if (!canAdvance) {
					return;
				}
				advanceLine();
			} while (canAdvance);
		} else {
			// Running out of tokens on the line is reported differently from a wrong token, so the
			// message can say more input is needed.
			if (currentToken == 10001) {
				setError(ErrorCode.ERR_SYNTAXNEEDMORE, null);
			} else {
				setError(ErrorCode.ERR_SYNTAXUNEXPECTED, null);
			}
		}
	}

	// Parses a number, retrying with ',' as the decimal separator; 0 if neither works.
	private static double parseDoubleLenient(String text) {
		double value;
		try {
			value = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			// The retry handles comma-decimal input such as "1,5" giving 1.5. Text that neither
			// form accepts yields 0 with no error.
			String normalized = text.replace(',', '.');
			value = 0.0;
			try {
				value = Double.parseDouble(normalized);
			} catch (NumberFormatException e2) {
			}
		}
		return value;
	}

	/**
	 * Returns -4 when bracketCount is 0, -2 when a separator other than ',' follows an item, and
	 * otherwise the last parsed jump target.
	 */
	private int parseExprList(int bracketCount) {
		int minIdx = -4;
		while ((bracketCount--) > 0) {
			minIdx = parseJumpTarget();

			if (bracketCount <= 0)
				continue;
			if (currentToken != 44) { // ','
				minIdx = -2;
				break;
			}
			expect(44); // ','
		}
		return minIdx;
	}

	private static long toLong(double num) {
		// The bounds are doubles, so 2^63 itself passes this test; the cast below then saturates
		// to Long.MAX_VALUE.
		if (num < -9223372036854775808.0 || num > 9223372036854775807.0) {
			setError(ErrorCode.ERR_VALUEOUTOFRANGE, null);
		}

		if (num != (long) num) {
			setError(ErrorCode.ERR_NOTINT, null);
		}

		return (long) num;
	}

	// Removes trailing zeros (and a bare decimal separator) from a number
	// string, keeping any exponent part.
	private static String trimTrailingZeros(String s) {
		if (s.length() >= 2) {
			String exponent = "";
			int expIdx = s.indexOf('e');
			if (expIdx == -1) {
				expIdx = s.indexOf('E');
			}
			// The exponent is split off only when 'e' or 'E' appears after the second character.
			// The mantissa is cut at expIdx - 1, which also drops the character just before the
			// exponent.
			if (expIdx > 1) {
				exponent = s.substring(expIdx);
				s = s.substring(0, expIdx - 1);
			}
			int endIdx = s.length() - 1;
			// Example: "2.500" becomes "2.5" and "3.000" becomes "3". A lone leading digit is
			// always kept, so "0.0" becomes "0".
			while (endIdx > 0 && s.charAt(endIdx) == '0') {
				endIdx--;
			}
			if (endIdx > 0) {
				// Both '.' and ',' are treated as decimal separators, matching locales that format
				// with a comma.
				if (s.charAt(endIdx) == '.' || s.charAt(endIdx) == ',') {
					endIdx--;
				}
				s = s.substring(0, endIdx + 1);
			}
			s = s + exponent;
		}
		return s;
	}

	private static boolean isNumericType(int t) {
		switch (t) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 13:
			return true;
		}
		return false;
	}

	private static StringArray wrapString(String str) {
		StringArray arr = new StringArray(false, true);
		arr.strings[0] = str;
		return arr;
	}

	private static DoubleValue loadNumberVariable(int idx) {
		DoubleValue val = new DoubleValue(false, 0.0D);
		compiler.loadInto(idx, val);
		return val;
	}

	private static StringValue loadStringVariable(int idx) {
		StringValue val = new StringValue(false, "");
		compiler.loadInto(idx, val);
		return val;
	}

	private static boolean isValidFilename(String s) {
		return s.length() > 0 && !s.contains("..");
	}

	private static ArrayData loadNumberArray(int idx) {
		ArrayData arr = new ArrayData(false, false);
		compiler.loadInto(idx, arr);
		return arr;
	}

	private boolean checkIcodeHeader(String hdr) {
		boolean ok = false;
		if (hdr == null) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		if (hdr.length() <= 0) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		// Verify "Velritix" header: 0
		String velritix = StringUtils.getField(hdr, 0, ',');
		if (!velritix.equalsIgnoreCase("Velritix")) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		// Verify "Basic": 1
		String basic = StringUtils.getField(hdr, 1, ',');
		if (!basic.equalsIgnoreCase("Basic")) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		// 2: get version
		String version = StringUtils.getField(hdr, 2, ',');
		// A saved state bundle selects the packaged-runtime path, where the check runs only if the
		// bundle asks for it and a different out-of-date message is shown.
		if (savedState != null) {
			if (savedState.getBoolean("perform_version_check")) {
				int icodeVersion = parseVersion(version);
				int currentRuntimeVersion = parseVersion(runtimeVersion);
				if (icodeVersion > currentRuntimeVersion) {
					Log.e("BasicCore", "Runtime version out of date");
					showResourceMessage(ErrorCode.error_runtime_out_of_date);
					return ok;
				}
			}
		} else {
			int icodeVersion = parseVersion(version);
			int currentRuntimeVersion = parseVersion(runtimeVersion);
			if (icodeVersion > currentRuntimeVersion) {
				Log.e("BasicCore", "Runtime version out of date");
				showResourceMessage(ErrorCode.error_basic_out_of_date);
				return ok;
			}
		}

		// 3 and 4: read but not used
		StringUtils.getField(hdr, 3, ',');
		StringUtils.getField(hdr, 4, ',');

		// 5
		String lang = StringUtils.getField(hdr, 5, ',');
		try {
			// Field 5 becomes compiler.version; failing to parse it rejects the whole header.
			int langVal = Integer.parseInt(lang);
			compiler.version = langVal;
		} catch (Exception e) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		// 6: get number of lines
		String lineCountText = StringUtils.getField(hdr, 6, ',');
		try {
			lineCount = Integer.parseInt(lineCountText);
		} catch (Exception e) {
			showResourceMessage(ErrorCode.compile_invalid_icode_format);
			return ok;
		}

		// Allocate space for the decoded ICode lines
		try {
			// One slot beyond lineCount is allocated. A negative count makes this throw
			// NegativeArraySizeException, which only OutOfMemoryError is caught for, so it
			// propagates.
			lines = new CodeLine[lineCount + 1];
			ok = true;
		} catch (OutOfMemoryError e) {
			showResourceMessage(ErrorCode.ERR_OUTOFMEMORY);
		}

		return ok;
	}

	private static double versionOf(int languageId) {
		switch (languageId) {
		case 1002:
			return 5.0D;
		case 1003:
			return 1.0D;
		case 1004:
			return 2.0D;
		case 1005:
			return 6.0D;
		case 1009:
			return 7.0D;
		case 1010:
			return 8.0D;
		}
		return 0.0D;
	}

	/**
	 * Parses a version string of the form "Major.Minor.Build" (e.g. "8.0.1")
	 * into a single comparable numeric value: Major * 10000 + Minor * 100 +
	 * Build. A larger return value means a newer/greater version. Returns 0 for
	 * a null, empty, or non-numeric version string.
	 */
	private static int parseVersion(String s) {
		int version = 0;
		if (s == null || s.length() <= 0)
			return version;
		String majorStr = StringUtils.getField(s, 0, '.');
		if (majorStr.length() <= 0)
			majorStr = "0";
		int major;
		try {
			major = Integer.parseInt(majorStr);
		} catch (Exception e) {
			return 0;
		}
		String minorStr = StringUtils.getField(s, 1, '.');
		if (minorStr.length() <= 0)
			minorStr = "0";
		int minor;
		try {
			minor = Integer.parseInt(minorStr);
		} catch (Exception e) {
			return 0;
		}
		String buildStr = StringUtils.getField(s, 2, '.');
		if (buildStr.length() <= 0)
			buildStr = "0";
		try {
			// Example: "8.0.1" gives 1 + (8*100 + 0)*100 = 80001. Minor and build above 99 spill
			// into the next field, so "1.100" compares equal to "2.0". A non-numeric build leaves
			// version at 0.
			version = Integer.parseInt(buildStr) + (major * 100 + minor) * 100;
		} catch (Exception e) {
		}
		return version;
	}

	private int countProgramLines(String filePath) {
		int count = 0;
		try {
			File f = new File(filePath);
			if (!f.isFile())
				return 0;
			BufferedReader br = new BufferedReader(new FileReader(f), 8192);
			while (true) {
				// Count non-empty, non-comment lines; INCLUDE lines count the included file.
				String line = br.readLine();
				if (line == null) {
					br.close();
					return count;
				}
				line = stripLeadingNonAscii(line);
				if (line.length() <= 0
						|| line.charAt(0) == '\''
						|| isRemAt(line, 0))
					continue;
				if (line.regionMatches(true, 0, "INCLUDE", 0, 7)
						&& (line.length() == 7 || !isIdentChar(line.charAt(7)))) {
					String parentDir;
					if (includePath == null)
						parentDir = FileManager.getParentPath(programPath);
					else
						parentDir = FileManager.getParentPath(includePath);
					// The file name is the first double-quoted field of the line, resolved against
					// the directory of the program or the current include.
					String includeFile = parentDir + "/" + StringUtils.getField(line, 1, '"');
					// compileState tracks INCLUDE depth across the recursion; more than 50 levels
					// aborts, which also stops include cycles.
					compileState++;
					if (compileState > 50) {
						setError(ErrorCode.error_too_many_includes, line);
						br.close();
						return 0;
					}
					int includeLines = countProgramLines(includeFile);
					compileState--;
					// An include with no countable lines, including a missing file, is treated as
					// invalid and makes the whole count 0.
					if (includeLines == 0) {
						setError(ErrorCode.error_invalid_include_file, line);
						br.close();
						return 0;
					}
					count += includeLines;
				} else {
					count++;
				}
			}
		} catch (IOException ioe) {
			setError(ErrorCode.error_reading_program, null);
			return 0;
		}
	}

	private static StringArray loadStringArray(int idx) {
		StringArray arr = new StringArray(false, false);
		compiler.loadInto(idx, arr);
		return arr;
	}

	// === Object operands ===
	// Resolves an object-valued expression (a built-in object constructor,
	// an object variable, or a user FN returning an object) and returns its
	// ObjectHandle. A non-zero expectedType requires that object type.

	private ObjectHandle parseObjectOperand(int expectedType) {
		ObjectHandle handle = null;
		if (!isHalted()) {
			int tokType = currentToken;
			switch (tokType) {
			case 1003:
			case 1004:
			case 1006:
				Variable var = new Variable();
				if (!assignVariableChecked(var, true)) {
					setError(ErrorCode.ERR_NOSUCHVARIABLE, null);
					return null;
				}
				if (var.isCustomType()) {
					ArrayVariable varType = (ArrayVariable) var.type;
					ProgramState subState;
					if (varType.chars == null) {
						// An FN with no parameter list is allowed only for token 1006.
						if (tokType != 1006) {
							setError(ErrorCode.ERR_SUBNOPARMS, null);
							return null;
						} else {
							subState = null;
						}
					} else {
						subState = parseSubCall(varType);
						if (subState == null)
							return null;
					}
					// The FN call leaves its object result in returnValue, which is then cleared
					// so a later call cannot read a stale value.
					callSub(subState, varType.value, 1009);
					if (returnValue == null) {
						setError(ErrorCode.ERR_SUBNORETURNVALUE, null);
						return null;
					}
					handle = new ObjectHandle(
							((ObjectHandle) returnValue).typeCode,
							((ObjectHandle) returnValue).value);
					returnValue = null;
				} else if (var.isObject()) {
					handle = new ObjectHandle(var.getObjectTypeId(),
							var.getObject());
					if (handle.value == null) {
						setError(ErrorCode.ERR_OBJECTNOTINIT, null);
						return null;
					}
				} else {
					setError(ErrorCode.ERR_EXPECTINGOBJECT, null);
					return null;
				}
				break;
			case 50000:
				handle = loadBitmap();
				break;
			case 50001:
				handle = createImage();
				break;
			case 50002:
				expect(50002);
				if (!graphicsMode) {
					setError(ErrorCode.ERR_NOTINGRAPHICSMODE, null);
					return null;
				} else {
					double left = 0, top = 0;
					double right = GraphicsView.getScaledMaxX();
					double bottom = GraphicsView.getScaledMaxY();
					expect(40); // (
					if (currentToken == 41) { // )
						expect(41); // )
					} else {
						left = parseLogical();
						expect(44); // ,
						top = parseLogical();
						expect(44); // ,
						right = parseLogical();
						expect(44); // ,
						bottom = parseLogical();
						expect(41); // )
					}
					if (!isHalted()) {
						Bitmap bmp = GraphicsView.captureRegion((float) left,
								(float) top, (float) right, (float) bottom);
						if (bmp != null) {
							handle = new ObjectHandle(2, bmp);
							break;
						}
						setError(ErrorCode.ERR_ERRORCREATINGBITMAP, null);
					}
					handle = null;
				}
				break;
			case 50003:
				handle = cropImage();
				break;
			case 50004:
				expect(50004);
				expect(40); // (
				int fileNum = toInt(parseLogical()) - 1;
				// The file number is 1-based in Basic and mapped to channel slots 0 to 9.
				if (fileNum >= 0 && fileNum < 10) {
					expect(44); // ,
					String sql = evalString();
					expect(41); // )
					Cursor cursor = null;
					// If parsing already failed, no query runs and a handle with a null cursor is
					// built, though the halted check below then returns null.
					if (!isHalted()) {
						cursor = channels[fileNum].rawQuery(sql);
						if (cursor == null) {
							setError(ErrorCode.ERR_SQLQUERYRAW, channels[fileNum].consumeError());
							handle = null;
							return handle;
						}
					}
					handle = new ObjectHandle(1, cursor);
					break;
				} else {
					setError(ErrorCode.ERR_INVALIDFILENUMBER, null);
					handle = null;
				}
				return handle;
			case 50005:
				expect(50005);
				expect(40); // (
				fileNum = toInt(parseLogical()) - 1;
				if (fileNum >= 0 && fileNum < 10) {
					expect(44); // ,
					String tableName = evalString();
					expect(44); // ,
					String selection = evalString();
					expect(44); // ,
					String orderBy = evalString();
					ArrayList columns = new ArrayList();
					// At least one column is required; an empty column name aborts at once.
					while (currentToken == 44 && !isHalted()) {
						expect(44); // ,
						String col = evalString();
						if (col.length() > 0) {
							columns.add(col);
						} else {
							setError(ErrorCode.ERR_SQLNULLCOLUMN, null);
							handle = null;
							return handle;
						}
					}
					expect(41); // )
					if (columns.size() <= 0) {
						setError(ErrorCode.ERR_SQLNULLCOLUMN, null);
						handle = null;
					} else {
						String[] colArray = new String[columns.size()];
						columns.toArray(colArray);
						Cursor cursor = null;
						if (!isHalted()) {
							cursor = channels[fileNum].query(tableName,
									selection, orderBy, colArray);
							if (cursor == null) {
								setError(ErrorCode.ERR_SQLQUERY,
										channels[fileNum].consumeError());
								handle = null;
								return handle;
							}
						}
						handle = new ObjectHandle(1, cursor);
					}
					return handle;
				} else {
					setError(ErrorCode.ERR_INVALIDFILENUMBER, null);
					handle = null;
				}
				break;
			case 50006:
				handle = createEmptyCursor();
				break;
			case 50007:
				handle = sqlQuery();
				break;
			case 50008:
				handle = sqlQueryColumns();
				break;
			case 50009:
				handle = choleskyDecompose();
				break;
			case 50010:
				handle = tridiagonalDecompose();
				break;
			case 50011:
				handle = newLuDecomposition();
				break;
			case 50012:
				handle = newCholeskyDecomposition();
				break;
			case 50013:
				handle = newQrDecomposition();
				break;
			case 50014:
				handle = newStack();
				break;
			case 50015:
				handle = newQueue();
				break;
			case 50016:
				handle = createList();
				break;
			case 50017:
				handle = newSparseArray();
				break;
			case 50018:
				handle = newHashTable();
				break;
			default:
				setError(ErrorCode.ERR_TYPEMISMATCHOBJECT, null);
				handle = null;
				return handle;
			}
			if (handle == null || isHalted())
				return null;
			// With expectedType 0 any object type is accepted; otherwise a type mismatch sets
			// ERR_WRONGOBJECT and returns null.
			if (expectedType != 0) {
				if (handle.typeCode != expectedType) {
					setError(ErrorCode.ERR_WRONGOBJECT, null);
					handle = null;
				}
			} else {
				return handle;
			}
		}
		return handle;
	}

	private static String stripLeadingNonAscii(String s) {
		String trimmed = s.replace('\t', ' ').trim();
		int len = trimmed.length();
		if (len > 0) {
			int i = 0;

			// skip leading characters above '~'
			while (i < len && trimmed.charAt(i) > '~') {
				i++;
			}
			if (i < len) {
				trimmed = trimmed.substring(i).trim();
			} else {
				trimmed = "";
			}
		}
		return trimmed;
	}

	private static boolean isStatementKeyword(int keyword) {
		return keyword == 1002 || keyword == 34 || keyword == 1005 || keyword == 1007
				|| (keyword >= 30000 && keyword <= 39999);
	}

	private static boolean isIdentifier(String text) {
		int len = text.length();
		// An identifier has at most 31 characters. The first character uses a different test than
		// the rest.
		if (len <= 0 || len > 31 || !isIdentifierChar(text.charAt(0))) {
			return false;
		}
		for (int i = 1; i < len; i++) {
			if (!isIdentChar(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isObjectToken(int token) {
		return token >= 50000 && token <= 59999;
	}

	private static boolean isLabel(String text) {
		int len = text.length();
		boolean isLabel = false;
		// A label needs at least two characters and must not begin with REM; the first
		// non-identifier character must be ':'.
		if (len >= 2 && !isRemAt(text, 0)
				&& isIdentifierChar(text.charAt(0))) {
			for (int i = 1; i < len; i++) {
				if (!isIdentChar(text.charAt(i))) {
					/*
					 * The first non-identifier character decides: a label
					 * only if it is a colon.
					 */
					if (text.charAt(i) == ':') {
						isLabel = true;
					}
					break;
				}
			}
		}
		return isLabel;
	}

	private static char programCharAt(int offset) {
		if (offset < 0 || offset >= lines[lineIndex].text.length()) {
			return '\u2711';
		}
		return lines[lineIndex].text.charAt(offset);
	}

	/* Show an error message. */
	private void showDialog2(String message) {
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
				this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(resources.getString(errorCode2));
		dialogBuilder.setMessage(message);
		// Only a standalone run of a .bas file offers an Edit button; Exit is always offered.
		if (savedState == null) {
			String ext = FileManager.getExtension(programPath);
			if (ext.equalsIgnoreCase("bas")) {
				dialogBuilder.setPositiveButton(
						resources.getString(ErrorCode.edit), new EditClickListener(this));
			}
		}
		dialogBuilder.setNegativeButton(resources.getString(ErrorCode.exit),
				new ExitClickListener(this));
		AlertDialog dialog = dialogBuilder.create();
		if (dialog != null) {
			dialog.show();
		}
	}
}
