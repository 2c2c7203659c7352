package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	private static PowerManager.WakeLock partialWakeLock;
	private static PowerManager.WakeLock fullWakeLock;
	private static SensorManager sensorManager;
	private static List sensorList;
	public static Random random;
	static Variable inputVariable;
	static FileHandle[] files;
	static MediaPlayer[] mediaPlayers;
	static Slot[] slots;
	private static String pendingInput2 = null;
	private static int lineState = 0;
	private static ActiveCursor returnValue = null;
	private static Program compiler = null;
	private static CodeLine[] lines = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;
	private static int currentToken = 0;
	private static String outputText = null;
	private static TextView outputView = null;
	static Variable dialogVariable = null;
	static Variable buttonVariable = null;
	static boolean running = false;
	private static boolean pendingFlag = false;
	private static int pauseCount = 0;
	static long elapsedTime = 0L;
	static boolean gpsActive2 = false;
	static boolean accelActive = false;
	private static Variable pendingInput = null;
	private static Variable pendingLine2 = null;
	private static Variable activeGraph = null;
	private static Variable pendingLine4 = null;
	static boolean graphicsMode = false;
	static boolean browserMode = false;
	static boolean pendingLoadFromHyperLink = false;
	private static boolean firstStart = true;
	// true while one of the wake locks is held
	private static boolean lineCallPending = false;
	static Vibrator vibrator = null;
	private static boolean evaluating = false;
	private static boolean evaluatingNumber = false;
	private static String dialogTitle = null;
	static String dialogMessage = null;
	private static Variable resultVariable = null;
	private static Variable barcodeModeRecord = null;
	private static Variable barcodeTypeRecord = null;
	private long counter = 1L;

	private boolean handleTouch(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		int eventType = action & MotionEvent.ACTION_MASK;
		int pointer = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// Only the first pointer going down ends a plain touch wait, and raw screen coordinates
		// are used.
		if (gpsActive2 && (eventType == MotionEvent.ACTION_DOWN)
				&& (pointer == 0)) {
			cancelTimer();
			gpsActive2 = false;
			applyPendingValues(event.getRawX(), event.getRawY());
			if (running)
				runProgram();
		} else if (accelActive) {
			cancelTimer();
			accelActive = false;

			// In region mode, the first two pending variables receive the masked action code and
			// the pointer id before the coordinates are written.
			if (pendingInput != null && pendingLine2 != null)
			{
				pendingInput.setNumber((double) eventType);
				pendingInput = null;
				pendingLine2.setNumber((double) pointer);
				pendingLine2 = null;
			}
			// Region mode reports coordinates relative to the view for the pointer that triggered
			// the event.
			applyPendingValues(event.getX(pointer), event.getY(pointer));
			if (running) {
				runProgram();
			}
		} else {
			// Returning false leaves the event unhandled when no touch wait is pending.
			result = false;
		}
		return result;
	}

	private boolean assignVariable(Variable variable) {
		return assignVariableChecked(variable, true);
	}

	private boolean assignVariableChecked(Variable variable, boolean strict) {
		boolean flag = false;
		if (variable == null) {
			setError(ErrorCode.error_out_of_memory_variable, null);
		} else {
			variable.reset();
			int variableToken = currentToken;
			expect(currentToken);
			int symbolIndex = currentToken;
			expect(currentToken);
			variable.setObject(compiler.lookupVariable(symbolIndex));
			switch (variableToken) {
			case 1002:
			case 1003:
				if (variable.type == null) {
					if (!strict) {
						setError(ErrorCode.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
						return flag;
					}
					if (variableToken == 1003)
						variable.setObject(loadNumberVariable(symbolIndex));
					else
						variable.setObject(loadStringVariable(symbolIndex));
				} else if (variable.type.typeCode != variableToken
						&& (variable.type.typeCode != 1009 || variableToken != 1003)) {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
					return flag;
				}
				if (variable.type == null) {
					setError(ErrorCode.error_out_of_memory_variable, null);
					return flag;
				}
				break;
			// Element references (1004, 1005) never auto-create: the array must already exist, and
			// a numeric element may also address a 1010 array.
			case 1004:
			case 1005:
				if (variable.type == null) {
					setError(ErrorCode.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
					return flag;
				}
				if (variable.isCustomType())
					return true;
				if (variable.type.typeCode != variableToken
						&& (variable.type.typeCode != 1010 || variableToken != 1004)) {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
					return flag;
				}
				if (parseArrayIndices(variable))
					break;
				return flag;
			case 1006:
			case 1007:
				if (variable.type == null) {
					if (!strict) {
						setError(ErrorCode.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
						return flag;
					}
					if (variableToken == 1006)
						variable.setObject(loadNumberArray(symbolIndex));
					else
						variable.setObject(loadStringArray(symbolIndex));
				} else {
					if (variable.isCustomType())
						return true;
					if (variableToken == 1006
							&& variable.type.typeCode != 1004 && variable.type.typeCode != 1010) {
						setError(ErrorCode.ERR_TYPEMISMATCH, null);
						return flag;
					}
					if (variableToken == 1007
							&& variable.type.typeCode != 1005) {
						setError(ErrorCode.ERR_TYPEMISMATCH, null);
						return flag;
					}
				}
				// Whole-array references set constant; callers that store a result reject a
				// constant variable as an array.
				variable.constant = true;
				// an opening bracket selects a sub-array: lo[:hi] or * per dimension
				if (currentToken == 0x402) {
					expect(0x402);
					if (variable == null) {
						setError(ErrorCode.error_out_of_memory_variable, null);
						return flag;
					}
					variable.resetSlice();
					int numdims = variable.getLength();
					int[] los = new int[numdims];
					int[] his = new int[numdims];
					// Each dimension takes '*', a single index, lo:hi, or lo:*; for example on a
					// 5x4 array "[1:3, *]" gives los {1,0} and his {3,3}.
					for (int i = 0; i < numdims; i++) {
						if (currentToken == 0x2a) { // '*'
							expect(0x2a);
							los[i] = 0;
							his[i] = variable.getDimSize(i) - 1;
							if (currentToken == 0x3a) { // ':'
								setError(ErrorCode.ERR_SUBARRAY_BOUNDSASTERISKCOLON, null);
								return flag;
							}
						} else {
							los[i] = toInt(parseLogical());
							if (isHalted())
								return flag;
							if (los[i] < 0) {
								setError(ErrorCode.ERR_SUBARRAY_LOBOUNDSLESSZERO, null);
								return flag;
							}
							if (los[i] >= variable.getDimSize(i)) {
								setError(ErrorCode.ERR_SUBARRAY_LOBOUNDSGREATERMAX, null);
								return flag;
							}
							if (currentToken == 0x3a) {
								expect(0x3a);
								if (currentToken == 0x2a) {
									expect(0x2a);
									his[i] = variable.getDimSize(i) - 1;
								} else {
									his[i] = toInt(parseLogical());
									if (isHalted())
										return flag;
									if (his[i] < los[i]) {
										setError(ErrorCode.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS, null);
										return flag;
									}
									if (his[i] >= variable.getDimSize(i)) {
										setError(ErrorCode.ERR_SUBARRAY_HIBOUNDSGREATERMAX, null);
										return flag;
									}
								}
							} else
								his[i] = los[i];
						}
						if (isHalted())
							return flag;
						if (i < (numdims - 1)) {
							if (currentToken != 0x2c) { // ','
								setError(ErrorCode.ERR_SUBARRAY_HASMOREDIMS, null);
								return flag;
							}
							expect(0x2c);
						}
					}
					if (currentToken != 0x29) { // ')'
						setError(ErrorCode.ERR_SUBARRAY_HASLESSDIMS, null);
						return flag;
					}
					expect(0x29);
					if (isHalted())
						return flag;
					if (variable.type == null)
						return flag;
					if (los.length != his.length)
						return flag;
					if (los.length < variable.indices.length) {
						// After parsing, the count of bounds must equal the number of stored
						// indices; both mismatch directions report the same error code with a
						// formatted count.
						setError(ErrorCode.ERR_SUBARRAY_HASMOREDIMS,
								Variable.formatSubarrayError(los.length, variable.indices.length));
						return flag;
					} else if (los.length > variable.indices.length) {
						setError(ErrorCode.ERR_SUBARRAY_HASMOREDIMS,
								Variable.formatSubarrayError(los.length, variable.indices.length));
						return flag;
					}
					variable.resetSlice();
					variable.offsets = new int[los.length];
					// offsets keep the low bounds and sizes keep the inclusive high bounds, not
					// lengths, so the bounds are checked again here against each dimension.
					for (int i = 0; i < los.length; i++)
						variable.offsets[i] = los[i];
					variable.sizes = new int[his.length];
					for (int i = 0; i < his.length; i++)
						variable.sizes[i] = his[i];
					variable.sliceLength = 0;
					for (int i = 0; i < variable.offsets.length; i++) {
						if (variable.offsets[i] < 0) {
							setError(ErrorCode.ERR_SUBARRAY_LOBOUNDSLESSZERO,
									Variable.formatError(i, ErrorCode.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.offsets[i] >= variable.getDimSize(i)) {
							setError(ErrorCode.ERR_SUBARRAY_LOBOUNDSGREATERMAX,
									Variable.formatError(i, ErrorCode.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.sizes[i] < variable.offsets[i]) {
							setError(ErrorCode.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS,
									Variable.formatError(i, ErrorCode.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.sizes[i] >= variable.getDimSize(i)) {
							setError(ErrorCode.ERR_SUBARRAY_HIBOUNDSGREATERMAX,
									Variable.formatError(i, ErrorCode.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						// Only dimensions where lo differs from hi count toward sliceLength; a
						// fixed index collapses its dimension but still sets the starting index.
						if (variable.offsets[i] != variable.sizes[i])
							variable.sliceLength++;
						variable.setDimIndex(i, variable.offsets[i]);
					}
					if (variable.sliceLength > 0) {
						variable.indexMap = new int[variable.sliceLength];
						variable.sliceDims = new int[variable.sliceLength];
						int k = 0;
						for (int i = 0; i < variable.offsets.length; i++) {
							if (variable.offsets[i] != variable.sizes[i]) {
								variable.indexMap[k] = i;
								// Each kept dimension's extent is inclusive: lo 1, hi 3 gives 3 -
								// 1 + 1 = 3.
								variable.sliceDims[k] = variable.sizes[i]
										- variable.offsets[i]
										+ 1;
								k++;
							}
						}
					} else {
						variable.indexMap = new int[1];
						variable.sliceDims = new int[1];
						variable.sliceDims[0] = 1;
					}
					variable.slice = true;
				}
				break;
			case 1008:
				setError(ErrorCode.ERR_SYNTAXUNEXPECTEDSUB, null);
				return flag;
			case 1009:
				setError(ErrorCode.ERR_TYPEMISMATCHOBJECT, null);
				return flag;
			case 20000:
				setError(ErrorCode.ERR_INVALIDVARIABLEe, null);
				return flag;
			case 20001:
				setError(ErrorCode.ERR_INVALIDVARIABLEpi, null);
				return flag;
			default:
				if (variableToken >= 1000) {
					setError(ErrorCode.ERR_SYNTAXUNEXPECTEDKEYWORD, null);
					return flag;
				}
				setError(ErrorCode.ERR_SYNTAXUNEXPECTED, null);
				return flag;
			}
			flag = true;
		}
		return flag;
	}
	/**
	 * Sets both pending barcode results in order and clears each reference, so one result can be
	 * delivered only once; it returns true only if both were pending.
	 */
	private static boolean assignTwoStrings(String s1, String s2) {
		boolean flag = false;
		if (barcodeModeRecord != null) {
			barcodeModeRecord.setString(s1);
			barcodeModeRecord = null;
			if (barcodeTypeRecord != null) {
				barcodeTypeRecord.setString(s2);
				barcodeTypeRecord = null;
				flag = true;
			}
		}
		return flag;
	}
	private boolean loadProgramLines(String[] as) {
		boolean flag = false;
		if (checkIcodeHeader(as[0])) {
			int i = 1;
			int j;
			try {
				// symbol lines come first, up to the separator line
				while (i < as.length && as[i].charAt(0) != '\u0384') {
					if (!compiler.loadSymbol(as[i])) {
						showResourceMessage(ErrorCode.compile_invalid_icode_format);
						return flag;
					}
					i++;
				}
				i++;
				j = 0;
			} catch (Exception exception) {
				showResourceMessage(ErrorCode.compile_invalid_icode_format);
				return flag;
			}
			while (i < as.length) {
				// lines must already be sized to lineCount; any code line beyond that makes the
				// whole load fail.
				if (j >= lineCount) {
					showResourceMessage(ErrorCode.compile_invalid_icode_format);
					return flag;
				}
				lines[j] = new CodeLine();
				try {
					String s1 = StringUtils.getField(as[i], 0, '\u0384');
					// Each code line is "number separator text"; a line number that fails to parse
					// rejects the entire load.
					lines[j].lineNumber = Long.parseLong(s1);
				} catch (Exception exception1) {
					showResourceMessage(ErrorCode.compile_invalid_icode_format);
					return flag;
				}
				lines[j].text = StringUtils.getField(as[i], 1, '\u0384');
				i++;
				j++;
			}
			return true;
		}
		return flag;
	}
	private static int parseWakeLock() {
		expect(10029);
		switch (currentToken) {
		case 1022:
			expect(1022);
			// lineCallPending keeps at most one lock held: acquiring while it is set does nothing,
			// and releasing clears it.
			if (lineCallPending)
			{
				releaseAllWakeLocks();
				lineCallPending = false;
			}
			break;

		case 10012:
			expect(10012);
			if (!lineCallPending)
			{
				partialWakeLock.acquire();
				lineCallPending = true;
			}
			break;

		case 10177:
			expect(10177);
			if (!lineCallPending)
			{
				fullWakeLock.acquire();
				lineCallPending = true;
			}
			break;

		default:
			setError(ErrorCode.ERR_INVALIDWAKELOCK, null);
			break;
		}
		// A return of -2 lets the program go straight on, while -3 suspends it until an event or
		// timer and -4 marks an error.
		return -2;
	}
	private static void releaseAllWakeLocks() {
		int i = 0;
		int j = 0;
		try {
			// Each loop stops after at most nine releases, so a lock acquired more times than that
			// can stay held; exceptions from release are ignored.
			while (partialWakeLock.isHeld() && ++j < 10) {
				partialWakeLock.release();
			}
		} catch (Exception exception) {}
		try {
			while (fullWakeLock.isHeld() && ++i < 10) {
				fullWakeLock.release();
			}
		} catch (Exception exception1) {}
	}
	private int parseWait() {
		int i = -4;
		expect(10099);
		if (currentToken == 10001) {
			dialogVariable.setObject(wrapString("Continue"));
			showWaitScreen();
		} else if (currentToken == 1007) {
			if (!assignVariableChecked(dialogVariable, true)) {
				setError(ErrorCode.ERR_NOSUCHVARIABLE, null);
				return i;
			}
			// Button labels must be a one-dimensional string array of at most 10 entries.
			if ((dialogVariable.getLength() > 1)
					|| (dialogVariable.getDimSize(0) > 10))
			{
				setError(ErrorCode.ERR_WAITBUTTONTEXTBAD, null);
				return i;
			}
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (!assignVariableChecked(variable, true)) {
				return i;
			}
			if (!variable.isNumeric() && !variable.isString()) {
				setError(ErrorCode.ERR_TYPEMISMATCH, null);
				return i;
			}
			buttonVariable = variable;
			showWaitScreen();
		} else if (isStatementKeyword(currentToken)) {
			dialogVariable.setObject(wrapString(evalString()));
			showWaitScreen();
		} else
		{
			// With a number instead of text, the wait is a delay that must be at least 1; it is
			// stored only if evaluation did not halt.
			long l = toInt(parseLogical());
			if (l < 1L) {
				setError(ErrorCode.ERR_WAITDELAYBAD, null);
				return i;
			}
			if (!isHalted())
				elapsedTime = l;
		}
		return -3;
	}
	private int parseOnTouch() {
		int i = -4;
		expect(10100);
		Variable variable = new Variable();
		if (assignVariableChecked(variable, true)) {
			if (variable.isReadOnly()) {
				setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
			} else if (variable.constant) {
				setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
			}
			else {
				activeGraph = variable;
				if (variable.isNumeric()) {
					// Each target is preset to -1, so a value of -1 still there means no touch was
					// delivered.
					activeGraph.setNumber(-1.0);
					expect(0x2c);
					Variable variable1 = new Variable();
					if (assignVariableChecked(variable1, true)) {
						if (variable1.isReadOnly()) {
							setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
						} else if (variable1.constant) {
							setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
						}
						else {
							pendingLine4 = variable1;
							if (variable1.isNumeric()) {
								pendingLine4.setNumber(-1.0);
								// Without a delay argument elapsedTime stays 0; a given delay must
								// be at least 1.
								elapsedTime = 0L;
								if (currentToken == 0x2c) {
									expect(0x2c);
									long l = toInt(parseLogical());
									if (l < 1L) {
										setError(ErrorCode.ERR_TOUCHDELAYBAD, null);
									} else if (!isHalted()) {
										elapsedTime = l;
										gpsActive2 = true;
										i = -3;
									}
								} else {
									gpsActive2 = true;
									i = -3;
								}
							} else {
								setError(ErrorCode.ERR_TYPEMISMATCH, null);
							}
						}
					}
				} else {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
				}
			}
		}
		return i;
	}
	/**
	 * Takes four writable numeric scalars plus an optional delay; the first two receive action and
	 * pointer id, the last two x and y.
	 */
	private int parseOnTouchRegion() {
		int i = -4;
		expect(10101);
		Variable variable = new Variable();
		if (assignVariableChecked(variable, true)) {
			if (variable.isReadOnly()) {
				setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
			} else if (variable.constant) {
				setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
			}
			else {
				pendingInput = variable;
				if (variable.isNumeric()) {
					pendingInput.setNumber(-1.0);
					expect(0x2c);
					Variable variable1 = new Variable();
					if (assignVariableChecked(variable1, true)) {
						if (variable1.isReadOnly()) {
							setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
						} else if (variable1.constant) {
							setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
						}
						else {
							pendingLine2 = variable1;
							if (variable1.isNumeric()) {
								pendingLine2.setNumber(-1.0);
								expect(0x2c);
								Variable variable2 = new Variable();
								if (assignVariableChecked(variable2, true)) {
									if (variable2.isReadOnly()) {
										setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
									} else if (variable2.constant) {
										setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
									}
									else {
										activeGraph = variable2;
										if (variable2.isNumeric()) {
											activeGraph.setNumber(-1.0);
											expect(0x2c);
											Variable variable3 = new Variable();
											if (assignVariableChecked(variable3, true)) {
												if (variable3.isReadOnly()) {
													setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
												} else if (variable3.constant) {
													setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
												}
												else {
													pendingLine4 = variable3;
													if (variable3.isNumeric()) {
														pendingLine4.setNumber(-1.0);
														elapsedTime = 0L;
														if (currentToken == 0x2c) {
															expect(0x2c);
															long l = toInt(parseLogical());
															if (l < 1L) {
																setError(ErrorCode.ERR_TOUCHDELAYBAD, null);
															} else if (!isHalted()) {
																elapsedTime = l;
																accelActive = true;
																i = -3;
															}
														} else {
															accelActive = true;
															i = -3;
														}
													} else {
														setError(ErrorCode.ERR_TYPEMISMATCH, null);
													}
												}
											}
										} else {
											setError(ErrorCode.ERR_TYPEMISMATCH, null);
										}
									}
								}
							} else {
								setError(ErrorCode.ERR_TYPEMISMATCH, null);
							}
						}
					}
				} else {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
				}
			}
		}
		return i;
	}
	private int parseVibrate() {
		expect(10102);
		// Vibration control forces text mode first when graphics or browser output is active.
		if ((Run.graphicsMode) || (Run.browserMode)) {
			enterTextMode();
		}
		switch (currentToken) {
		case 1022:
			expect(1022);
			pauseCount = 0;
			pendingFlag = false;
			break;

		case 10012:
			expect(10012);
			pauseCount = 0;
			pendingFlag = true;
			break;

		default:
			// The value is clamped to 0..1 and scaled to 0..10000, so 0.25 gives pauseCount 2500.
			double d = parseLogical();
			if (d < 0)
				d = 0;
			else if (d > 1)
				d = 1;
			pauseCount = (int) (d * 10000);
			pendingFlag = true;
			break;
		}
		// An elapsedTime of 1 schedules resumption almost immediately after the -3 suspend.
		elapsedTime = 1L;
		return -3;
	}
	private int parseDialog() {
		int i = -4;
		expect(10103);
		dialogTitle = evalString();
		expect(0x2c);
		dialogMessage = evalString();
		dialogVariable.setObject(wrapString("Ok"));
		buttonVariable = null;
		if (currentToken != 10001) {
			expect(0x2c);
			if (currentToken == 1007) {
				if (!assignVariableChecked(dialogVariable, true)) {
					setError(ErrorCode.ERR_NOSUCHVARIABLE, null);
					return i;
				}
				// Dialog buttons are limited to a one-dimensional string array of at most 3
				// labels.
				if (dialogVariable.getLength() > 1 || dialogVariable.getDimSize(0) > 3) {
					setError(ErrorCode.ERR_DIALOGBUTTONTEXTBAD, null);
					return i;
				}
				expect(0x2c);
				Variable variable = new Variable();
				if (!assignVariableChecked(variable, true)) {
					return i;
				}
				if (variable.isReadOnly()) {
					setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
					return i;
				}
				if (variable.constant) {
					setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
					return i;
				}
				if (!variable.isNumeric() && !variable.isString()) {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
					return i;
				}
				buttonVariable = variable;
			} else if (isStatementKeyword(currentToken)) {
				dialogVariable.setObject(wrapString(evalString()));
			}
		}
		// The dialog is shown only if no error halted evaluation, yet -3 is returned either way.
		if (!isHalted())
			showDialog(2);
		return -3;
	}
	private int parseToast() {
		expect(10104);
		String s;
		int j;
		Toast toast;
		s = evalString();
		if (currentToken == 0x2c) {
			expect(0x2c);
			j = toInt(parseLogical());
		} else {
			j = 0;
		}
		// Only 0 (short) and 1 (long) are accepted as durations; anything else is an error and the
		// toast is not shown.
		if (j == 0)
			toast = Toast.makeText(this, s, 0 /* Toast.LENGTH_SHORT */);
		else if (j == 1)
			toast = Toast.makeText(this, s, 1 /* Toast.LENGTH_LONG */);
		else {
			setError(ErrorCode.ERR_POPUPDELAYBAD, null);
			return -4;
		}
		if (toast != null && !isHalted())
			toast.show();
		return -2;
	}
	private int parseListDialog() {
		int i = -4;
		expect(10105);
		dialogVariable.setObject(parseArrayValue());
		if (dialogVariable.type == null) {
			setError(ErrorCode.ERR_LISTTEXTBAD, null);
		} else if (dialogVariable.type.typeCode == 1005 && dialogVariable.getLength() <= 1) {
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (assignVariableChecked(variable, true)) {
				if (variable.isReadOnly()) {
					setError(ErrorCode.ERR_CONSTANTVARIABLE, null);
				} else if (variable.constant) {
					setError(ErrorCode.ERR_ARRAYNOTALLOWED, null);
				} else if (!variable.isNumeric() && !variable.isString()) {
					setError(ErrorCode.ERR_TYPEMISMATCH, null);
				} else {
					buttonVariable = variable;
					showDialog(3);
					i = -3;
				}
			}
		} else {
			setError(ErrorCode.ERR_LISTTEXTBAD, null);
		}
		return i;
	}
	private static int clearText() {
		expect(10098);
		outputText = "";
		if (graphicsMode)
			GraphicsView.fillCanvas();
		// In browser mode the text view is left untouched; only the buffer and, in graphics mode,
		// the canvas are cleared.
		if (!browserMode) {
			outputView.setText(outputText);
		}
		return -2;
	}
}
