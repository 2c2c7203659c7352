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
	private static Variable storedVariable = null;
	private static Variable boundVariable = null;
	private static Variable sharedVariable = null;
	private static String messageText = "";
	static String commandText = "";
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
				setError(R.string.ERR_ERRORCREATINGHASHTABLE, e.getMessage());
				return result;
			}
			if (table.value == null) {
				setError(R.string.ERR_ERRORCREATINGHASHTABLE, null);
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
				setError(R.string.ERR_ERRORCREATINGQUEUE, e.getMessage());
				return result;
			}
			if (queue.value == null) {
				setError(R.string.ERR_ERRORCREATINGQUEUE, null);
			} else {
				result = queue;
			}
		}
		return result;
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


	// Converts to int, flagging values outside the 32-bit range or with a fraction.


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
			setError(R.string.ERR_VALUEOUTOFRANGE, null);
		}

		if (num != (long) num) {
			setError(R.string.ERR_NOTINT, null);
		}

		return (long) num;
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




			case 50000:
				handle = loadBitmap();
				break;
			case 50001:
				handle = createImage();
				break;
			case 50002:
				expect(50002);
				if (!graphicsMode) {
					setError(R.string.ERR_NOTINGRAPHICSMODE, null);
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
						setError(R.string.ERR_ERRORCREATINGBITMAP, null);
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
							setError(R.string.ERR_SQLQUERYRAW, channels[fileNum].consumeError());
							handle = null;
							return handle;
						}
					}
					handle = new ObjectHandle(1, cursor);
					break;
				} else {
					setError(R.string.ERR_INVALIDFILENUMBER, null);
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
							setError(R.string.ERR_SQLNULLCOLUMN, null);
							handle = null;
							return handle;
						}
					}
					expect(41); // )
					if (columns.size() <= 0) {
						setError(R.string.ERR_SQLNULLCOLUMN, null);
						handle = null;
					} else {
						String[] colArray = new String[columns.size()];
						columns.toArray(colArray);
						Cursor cursor = null;
						if (!isHalted()) {
							cursor = channels[fileNum].query(tableName,
									selection, orderBy, colArray);
							if (cursor == null) {
								setError(R.string.ERR_SQLQUERY,
										channels[fileNum].consumeError());
								handle = null;
								return handle;
							}
						}
						handle = new ObjectHandle(1, cursor);
					}
					return handle;
				} else {
					setError(R.string.ERR_INVALIDFILENUMBER, null);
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







}
