package com.velritix.basiccore;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import java.io.BufferedReader;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
	private static PowerManager.WakeLock partialWakeLock;
	private static PowerManager.WakeLock fullWakeLock;
	private static SensorManager sensorManager;
	private static List<Sensor> sensorList;
	public static Random random;
	static Variable inputVariable;
	static FileManager[] files;
	static MediaPlayer[] mediaPlayers;
	private static String pendingInput2 = null;
	private static int lineState = 0;
	private static VariableType returnValue = null;
	private static Program compiler = null;
	private static CodeLine[] lines = null;
	private static int lineCount = 0;
	static int lineIndex = 0;
	private static int currentToken = 0;
	private static String outputText = null;
	private static TextView screenView = null;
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
  private static String[] menuItems = {"Edit", "Restart", "Exit"};
  private static BrowserView browserView = null;
    private static ScriptWebViewClient browserClient = null;
    private static BrowserChromeClient chromeClient = null;
    private static boolean locationRegistered = false;
  private static Location lastLocation = null;
    static String          inputText       = null;
  static Variable keyVariable = null;
  private static boolean waitingActivity = false;
  int ttsStatus = 0;
  private static float[] accel = new float[3];
  private static float[] gyro = new float[3];
  private static float light = 0.0F;
  private static float[] magnetic = new float[3];
    private static float[] orientationValues = new float[3];
  private static float pressure = 0.0F;
  private static float proximity = 0.0F;
  private static float temperature = 0.0F;
    static Variable inputTarget = null;
    static Context appContext;
    static DatabaseHelper[] channels;
    static ArrayCell[] arrayCells;
	static SocketConnection[] entries;
	static FtpClient[] ftpSessions;
	static UsbSerialPort[] usbConnections;
  private static String storageRoot = "/mnt/sdcard";
  private static String baseDir = Run.storageRoot + "/Velritix.Basic";
  private static String iCodeDir = Run.baseDir + "/iCode";
  private static String dataDir = Run.baseDir + "/Data";
  private static String versionName = null;
    private static int callDepth = 0;
    private static int callDepth2 = 0;
    static Variable arrayVar2 = null;
    static String basePath = "";
    static String currentDir = "";
    static String programPath = null;
    private static String compiledPath = null;
    static Bundle savedState = null;
    private static int charPos = 0;
    private static int errorCode = 0;
    private static int errorColumn = -1;
    private static String errorDetail = null;
    private static int orientation = 0;
    private static int decimalPlaces = -1;
    private static int padDigits = -1;
    private static boolean forceSN = false;
    private static boolean echoEnabled = true;
    private static boolean bigNumFixedMode = true;
    private static boolean debugMode = false;
    static boolean awaitingKey = false;
    private static long lastTimestamp = 0L;
    static CountDownTimer countdownTimer = null;
    static boolean hasRandomSeed = false;
    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Gravity.LEFT;
    private static final int whiteColor = Color.argb(255,255,255,255);
    private static final int colorGray = Color.argb(255,180,180,180);
    static int foreColor = Run.whiteColor;
    private static int backColor = Run.colorGray;
    private static GraphicsView graphicsView = null;
    private static boolean strictMode = true;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    private static int gpsStatus = 0;
    private static TextToSpeech tts = null;
    static Resources resources = null;
    static boolean stopping = false;
    static String currentSpeech = null;
    private static Variable choiceList = null;
    private static Variable choiceResult = null;
    private static Variable outArrayThree = null;
    private static boolean ftpEnabled = false;
    com.a.a.a.a.h analyticsTracker;
    Handler handler = new Handler();
    Runnable refreshTask = new StepRunnable(this);
  private static String screenText = null;
  private static int screenMode = 0;
  private static boolean restartPending = true;
  static long timerDelay = 0L;
  private static boolean runInBackground = false;
  private static boolean sensorsActive = false;
  private boolean hasBluetooth = false;
  private BroadcastReceiver batteryReceiver = null;
  private BroadcastReceiver usbReceiver = null;
  PendingIntent usbPermissionIntent;
  static boolean keepAwake = false;
  static int batteryLevel = 0;
  static int batteryPlugged = 0;
  static int batteryScale = 100;
  static int batteryTemperature = 0;
  static int batteryVoltage = 0;
  static EditText inputEdit = null;
  static String inputDefault = null;
  static boolean numericInput = false;
	private static int errorCode2 = R.string.runtime_error;
	private static boolean allowEndOfLine = false;
	private static int compileState = 0;			// Current INCLUDE nesting depth while counting lines
	private static int blockDepth = 0;
	private long nextLineId = 1L;
	static int drawCount = 0;
    static ScrollView screenScroll = null;
    static boolean screenHidden = false;
    static boolean screenLocked = false;
    private static int progressValue = 0;
    private static boolean progressVisible = false;
    private static boolean wrapEnabled = true;
	static String includePath = null;
    private static boolean echoFlag = false;
    private static boolean assignError = true;
    private static boolean globalStrict = true;
    private static long fixedPointScale = 1000000;
    private static String  errorLineText   = "";

	boolean handleTouch(MotionEvent event) {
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
			setError(R.string.error_out_of_memory_variable, null);
		} else {
			variable.reset();
			int variableToken = currentToken;
			expect(currentToken);
			int symbolIndex = currentToken;
			expect(currentToken);
			variable.setType(compiler.lookupVariable(symbolIndex));
			switch (variableToken) {
			case 1002:
			case 1003:
				if (variable.type == null) {
					if (!strict) {
						setError(R.string.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
						return flag;
					}
					if (variableToken == 1003)
						variable.setType(loadNumberVariable(symbolIndex));
					else
						variable.setType(loadStringVariable(symbolIndex));
				} else if (variable.type.typeCode != variableToken
						&& (variable.type.typeCode != 1009 || variableToken != 1003)) {
					setError(R.string.ERR_TYPEMISMATCH, null);
					return flag;
				}
				if (variable.type == null) {
					setError(R.string.error_out_of_memory_variable, null);
					return flag;
				}
				break;
			// Element references (1004, 1005) never auto-create: the array must already exist, and
			// a numeric element may also address a 1010 array.
			case 1004:
			case 1005:
				if (variable.type == null) {
					setError(R.string.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
					return flag;
				}
				if (variable.isCustomType())
					return true;
				if (variable.type.typeCode != variableToken
						&& (variable.type.typeCode != 1010 || variableToken != 1004)) {
					setError(R.string.ERR_TYPEMISMATCH, null);
					return flag;
				}
				if (parseSubscripts(variable))
					break;
				return flag;
			case 1006:
			case 1007:
				if (variable.type == null) {
					if (!strict) {
						setError(R.string.ERR_NOSUCHVARIABLE, compiler.getSymbolName(symbolIndex, lineIndex));
						return flag;
					}
					if (variableToken == 1006)
						variable.setType(loadNumberArray(symbolIndex));
					else
						variable.setType(loadStringArray(symbolIndex));
				} else {
					if (variable.isCustomType())
						return true;
					if (variableToken == 1006
							&& variable.type.typeCode != 1004 && variable.type.typeCode != 1010) {
						setError(R.string.ERR_TYPEMISMATCH, null);
						return flag;
					}
					if (variableToken == 1007
							&& variable.type.typeCode != 1005) {
						setError(R.string.ERR_TYPEMISMATCH, null);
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
						setError(R.string.error_out_of_memory_variable, null);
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
								setError(R.string.ERR_SUBARRAY_BOUNDSASTERISKCOLON, null);
								return flag;
							}
						} else {
							los[i] = toInt(parseLogical());
							if (isHalted())
								return flag;
							if (los[i] < 0) {
								setError(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO, null);
								return flag;
							}
							if (los[i] >= variable.getDimSize(i)) {
								setError(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX, null);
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
										setError(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS, null);
										return flag;
									}
									if (his[i] >= variable.getDimSize(i)) {
										setError(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX, null);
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
								setError(R.string.ERR_SUBARRAY_HASMOREDIMS, null);
								return flag;
							}
							expect(0x2c);
						}
					}
					if (currentToken != 0x29) { // ')'
						setError(R.string.ERR_SUBARRAY_HASLESSDIMS, null);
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
						setError(R.string.ERR_SUBARRAY_HASMOREDIMS,
								Variable.formatSubarrayError(los.length, variable.indices.length));
						return flag;
					} else if (los.length > variable.indices.length) {
						setError(R.string.ERR_SUBARRAY_HASMOREDIMS,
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
							setError(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO,
									Variable.formatError(i, R.string.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.offsets[i] >= variable.getDimSize(i)) {
							setError(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX,
									Variable.formatError(i, R.string.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.sizes[i] < variable.offsets[i]) {
							setError(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS,
									Variable.formatError(i, R.string.ERR_SUBARRAY_CHECKDIM));
							return flag;
						}
						if (variable.sizes[i] >= variable.getDimSize(i)) {
							setError(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX,
									Variable.formatError(i, R.string.ERR_SUBARRAY_CHECKDIM));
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
				setError(R.string.ERR_SYNTAXUNEXPECTEDSUB, null);
				return flag;
			case 1009:
				setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
				return flag;
			case 20000:
				setError(R.string.ERR_INVALIDVARIABLEe, null);
				return flag;
			case 20001:
				setError(R.string.ERR_INVALIDVARIABLEpi, null);
				return flag;
			default:
				if (variableToken >= 1000) {
					setError(R.string.ERR_SYNTAXUNEXPECTEDKEYWORD, null);
					return flag;
				}
				setError(R.string.ERR_SYNTAXUNEXPECTED, null);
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
						showResourceMessage(R.string.compile_invalid_icode_format);
						return flag;
					}
					i++;
				}
				i++;
				j = 0;
			} catch (Exception exception) {
				showResourceMessage(R.string.compile_invalid_icode_format);
				return flag;
			}
			while (i < as.length) {
				// lines must already be sized to lineCount; any code line beyond that makes the
				// whole load fail.
				if (j >= lineCount) {
					showResourceMessage(R.string.compile_invalid_icode_format);
					return flag;
				}
				lines[j] = new CodeLine();
				try {
					String s1 = StringUtils.getField(as[i], 0, '\u0384');
					// Each code line is "number separator text"; a line number that fails to parse
					// rejects the entire load.
					lines[j].lineNumber = Long.parseLong(s1);
				} catch (Exception exception1) {
					showResourceMessage(R.string.compile_invalid_icode_format);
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
			setError(R.string.ERR_INVALIDWAKELOCK, null);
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
			dialogVariable.setType(wrapString("Continue"));
			showWaitScreen();
		} else if (currentToken == 1007) {
			if (!assignVariableChecked(dialogVariable, true)) {
				setError(R.string.ERR_NOSUCHVARIABLE, null);
				return i;
			}
			// Button labels must be a one-dimensional string array of at most 10 entries.
			if ((dialogVariable.getLength() > 1)
					|| (dialogVariable.getDimSize(0) > 10))
			{
				setError(R.string.ERR_WAITBUTTONTEXTBAD, null);
				return i;
			}
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (!assignVariableChecked(variable, true)) {
				return i;
			}
			if (!variable.isNumeric() && !variable.isString()) {
				setError(R.string.ERR_TYPEMISMATCH, null);
				return i;
			}
			buttonVariable = variable;
			showWaitScreen();
		} else if (isStatementKeyword(currentToken)) {
			dialogVariable.setType(wrapString(evalString()));
			showWaitScreen();
		} else
		{
			// With a number instead of text, the wait is a delay that must be at least 1; it is
			// stored only if evaluation did not halt.
			long l = toInt(parseLogical());
			if (l < 1L) {
				setError(R.string.ERR_WAITDELAYBAD, null);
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
				setError(R.string.ERR_CONSTANTVARIABLE, null);
			} else if (variable.constant) {
				setError(R.string.ERR_ARRAYNOTALLOWED, null);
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
							setError(R.string.ERR_CONSTANTVARIABLE, null);
						} else if (variable1.constant) {
							setError(R.string.ERR_ARRAYNOTALLOWED, null);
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
										setError(R.string.ERR_TOUCHDELAYBAD, null);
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
								setError(R.string.ERR_TYPEMISMATCH, null);
							}
						}
					}
				} else {
					setError(R.string.ERR_TYPEMISMATCH, null);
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
				setError(R.string.ERR_CONSTANTVARIABLE, null);
			} else if (variable.constant) {
				setError(R.string.ERR_ARRAYNOTALLOWED, null);
			}
			else {
				pendingInput = variable;
				if (variable.isNumeric()) {
					pendingInput.setNumber(-1.0);
					expect(0x2c);
					Variable variable1 = new Variable();
					if (assignVariableChecked(variable1, true)) {
						if (variable1.isReadOnly()) {
							setError(R.string.ERR_CONSTANTVARIABLE, null);
						} else if (variable1.constant) {
							setError(R.string.ERR_ARRAYNOTALLOWED, null);
						}
						else {
							pendingLine2 = variable1;
							if (variable1.isNumeric()) {
								pendingLine2.setNumber(-1.0);
								expect(0x2c);
								Variable variable2 = new Variable();
								if (assignVariableChecked(variable2, true)) {
									if (variable2.isReadOnly()) {
										setError(R.string.ERR_CONSTANTVARIABLE, null);
									} else if (variable2.constant) {
										setError(R.string.ERR_ARRAYNOTALLOWED, null);
									}
									else {
										activeGraph = variable2;
										if (variable2.isNumeric()) {
											activeGraph.setNumber(-1.0);
											expect(0x2c);
											Variable variable3 = new Variable();
											if (assignVariableChecked(variable3, true)) {
												if (variable3.isReadOnly()) {
													setError(R.string.ERR_CONSTANTVARIABLE, null);
												} else if (variable3.constant) {
													setError(R.string.ERR_ARRAYNOTALLOWED, null);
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
																setError(R.string.ERR_TOUCHDELAYBAD, null);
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
														setError(R.string.ERR_TYPEMISMATCH, null);
													}
												}
											}
										} else {
											setError(R.string.ERR_TYPEMISMATCH, null);
										}
									}
								}
							} else {
								setError(R.string.ERR_TYPEMISMATCH, null);
							}
						}
					}
				} else {
					setError(R.string.ERR_TYPEMISMATCH, null);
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
		dialogVariable.setType(wrapString("Ok"));
		buttonVariable = null;
		if (currentToken != 10001) {
			expect(0x2c);
			if (currentToken == 1007) {
				if (!assignVariableChecked(dialogVariable, true)) {
					setError(R.string.ERR_NOSUCHVARIABLE, null);
					return i;
				}
				// Dialog buttons are limited to a one-dimensional string array of at most 3
				// labels.
				if (dialogVariable.getLength() > 1 || dialogVariable.getDimSize(0) > 3) {
					setError(R.string.ERR_DIALOGBUTTONTEXTBAD, null);
					return i;
				}
				expect(0x2c);
				Variable variable = new Variable();
				if (!assignVariableChecked(variable, true)) {
					return i;
				}
				if (variable.isReadOnly()) {
					setError(R.string.ERR_CONSTANTVARIABLE, null);
					return i;
				}
				if (variable.constant) {
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
					return i;
				}
				if (!variable.isNumeric() && !variable.isString()) {
					setError(R.string.ERR_TYPEMISMATCH, null);
					return i;
				}
				buttonVariable = variable;
			} else if (isStatementKeyword(currentToken)) {
				dialogVariable.setType(wrapString(evalString()));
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
			setError(R.string.ERR_POPUPDELAYBAD, null);
			return -4;
		}
		if (toast != null && !isHalted())
			toast.show();
		return -2;
	}
	private int parseListDialog() {
		int i = -4;
		expect(10105);
		dialogVariable.setType(parseArrayValue());
		if (dialogVariable.type == null) {
			setError(R.string.ERR_LISTTEXTBAD, null);
		} else if (dialogVariable.type.typeCode == 1005 && dialogVariable.getLength() <= 1) {
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (assignVariableChecked(variable, true)) {
				if (variable.isReadOnly()) {
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				} else if (variable.constant) {
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				} else if (!variable.isNumeric() && !variable.isString()) {
					setError(R.string.ERR_TYPEMISMATCH, null);
				} else {
					buttonVariable = variable;
					showDialog(3);
					i = -3;
				}
			}
		} else {
			setError(R.string.ERR_LISTTEXTBAD, null);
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
			screenView.setText(outputText);
		}
		return -2;
	}

    final void showExitDialog() {
        boolean confirm = true;
        // The confirm_exit flag is read only when savedState is not null; without it the dialog is
        // always shown.
        if (savedState != null)
            confirm = savedState.getBoolean("confirm_exit");
        if (confirm) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(resources.getString(R.string.confirm_exit));
            builder.setMessage(resources.getString(R.string.are_you_sure_you_want_to_exit));
            builder.setPositiveButton(resources.getString(R.string.yes), new ExitConfirmListener(this));

            builder.setNegativeButton(resources.getString(R.string.no), new ExitCancelListener(this));

            AlertDialog alert = builder.create();

            if (alert != null) {
                alert.show();
            }
        } else {
            stopProgram();
            finish();
        }
    }

    /**
     * Sends the page-view data when a tracker exists, then resets every interpreter setting to its
     * start value and loads, optionally compiles, and starts the program in programPath.
     */
    final void trackPageView() {
        if (analyticsTracker != null) {
            analyticsTracker.a(1, "Version", pendingInput2);
			String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if(android_id == null) android_id = "?";
			analyticsTracker.a(2, "DeviceID", android_id);
			analyticsTracker.a(3, "Program", FileManager.getFileName(programPath));
			analyticsTracker.a(4, "Android", Build.VERSION.RELEASE);
            String vendorModel = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.RELEASE;
            analyticsTracker.a(5, "Model", vendorModel);
            com.a.a.a.a.h tracker = analyticsTracker;
            String account = tracker.a;
            com.a.a.a.a.f event = new com.a.a.a.a.f(tracker.g.c(), account, "__##GOOGLEPAGEVIEW##__", "/com.velritix.basic",
                    tracker.b.getResources().getDisplayMetrics().widthPixels,
                    tracker.b.getResources().getDisplayMetrics().heightPixels);
            event.o = tracker.k;
            tracker.k = new com.a.a.a.a.c_2();
            tracker.g.a(event);
            if (tracker.i) {
                tracker.i = false;
                tracker.b();
            }
        }
        // These resets mirror the defaults in the field declarations and in stopProgram; a new
        // setting needs resetting in all three places.
        debugMode = false;
        decimalPlaces = -1;
        padDigits = -1;
        forceSN = false;
        echoEnabled = true;
        bigNumFixedMode = true;
        BigNumber.reset();
        compiler = new Program();
        returnValue = null;
        lineState = 0;
        outputText = "";
        fontSize = 18.0F;
        typeface = Typeface.DEFAULT;
        fontStyle = Gravity.LEFT;
        foreColor = whiteColor;
        backColor = colorGray;
        orientation = 0;
        GraphicsView.reset();
        graphicsView = null;
        enterTextMode();
        useWrappedScreen();
        showTextScreen();
        applyOrientation();
        setWaiting(false);
        // The flag is cleared whenever it is set, so after this line it is always false.
        if (lineCallPending) lineCallPending = false;
        stopGps();
        gpsEnabled = false;
        String ext;
        boolean doCompile = false;
        errorCode = 0;
        errorColumn = -1;
        errorDetail = null;
        ext = FileManager.getExtension(programPath);
        if (ext.equalsIgnoreCase("bas")) {
            compiledPath = iCodeDir + "/" + FileManager.getBaseName(programPath) + ".iCode";
            // Reuse compiled iCode only when it is strictly newer than the source; an equal
            // timestamp recompiles, and doCompile makes the fresh compile get saved after loading.
            if(FileManager.isFile2(compiledPath) && FileManager.lastModifiedOf(programPath) < FileManager.lastModifiedOf(compiledPath)) { //Existing iCode is newer than the source
                programPath = compiledPath; //Load iCode and not compile
            }else{
                doCompile = true;
            }
        }
        resetPending();
        // The per-run tables below are rebuilt only after a successful load; on failure
        // stopProgram runs instead, leaving mediaPlayers null.
        if (loadProgram()) {
            if(doCompile){
                saveProgram();
            }
            compiler.reset();
            arrayVar2 = null;
            callDepth = 0;
            callDepth2 = 0;
            files = new FileManager[10];
            for(int i2 = 0; i2 < 10; i2++){
                files[i2] = new FileManager();
            }
            channels = new DatabaseHelper[10];
            for(int i2 = 0; i2 < 10; i2++){
                channels[i2] = new DatabaseHelper();
            }
            arrayCells = new ArrayCell[10];
            for(int i2 = 0; i2 < 10; i2++){
                arrayCells[i2] = null;
            }
			mediaPlayers = new MediaPlayer[10];
			for(int i2 = 0; i2 < 10; i2++){
				mediaPlayers[i2] = null;
			}

			// Socket slots are 1000 while every other channel table has 10, so handle numbers for
			// sockets range 0 to 999.
			entries = new SocketConnection[1000];
			for(int i2 = 0; i2 < 1000; i2++){
				entries[i2] = new SocketConnection();
			}

			ftpSessions = new FtpClient[10];
			for(int i2 = 0; i2 < 10; i2++){
				ftpSessions[i2] = new FtpClient();
			}

			// USB serial slots are created only on API 12 and above; on older devices
			// usbConnections stays as it was, possibly null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				usbConnections = new UsbSerialPort[10];
				for(int i2 = 0; i2 < 10; i2++){
					usbConnections[i2] = new UsbSerialPort(Run.appContext);
				}
			}

            running = true;
            pendingFlag = false;
            pauseCount = 0;
            buttonVariable = null;
            awaitingKey = false;
            hasRandomSeed = false;
            accelActive = false;
            pendingInput = null;
            pendingLine2 = null;
            activeGraph = null;
            pendingLine4 = null;
            choiceList = null;
            choiceResult = null;
            outArrayThree = null;
            barcodeModeRecord = null;
            barcodeTypeRecord = null;
            ftpEnabled = false;
            basePath = dataDir;
            currentDir = "";
            // Execution starts at line 0 after a 250 ms delay; the first scheduleNextTick also
            // sets the one-second yield deadline.
            seekLine(0);
            elapsedTime = 250L;
            scheduleNextTick();
        } else {
            stopProgram();
        }
    }

    /**
     * Removes any queued step first so repeated calls never queue the same runnable twice.
     */
    final void scheduleRun() {
        if (running) {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    /**
     * Runs statements of the current line until one asks to yield, jump, stop or fail; negative
     * results are control codes and a non-negative result is a line to jump to.
     */
    final void runProgram() {
        if (running) {
            // Nothing is left to execute: an empty program or a line index past the end stops the
            // run, but only at top level (lineState 0), so a function evaluation is not torn down
            // mid-call.
            if (lineCount <= 0 || lineIndex >= lineCount) {
                if (lineState == 0) stopProgram();
                return;
            }
            refreshScreen();
            for(;;) {
                int statementResult = runNextToken();
                if (isHalted()) {
                    if (lineState == 0) showErrorLine(errorCode, errorColumn, errorDetail);
                    return;
                }
                switch(statementResult) {
                    // Restart tears everything down, then trackPageView reinitialises state and
                    // reloads the program from scratch.
                    case -6: //Restart
                        stopProgram();
                        trackPageView();
                        return;

                    case -5:
                        return;

                    case -4: //Error
                        if (lineState == 0) {
                            stopProgram();
                        }
                        return;

                    // -3 ends the current time slice after the line (used by orientation changes,
                    // which set a 250 ms delay); it is rejected while inside a function call
                    // because the call must finish synchronously.
                    case -3:
                        if (lineState == 0) {
                            advanceLine();
                            scheduleNextTick();
                            return;
                        } else {
                            setError(R.string.ERR_NOTALLOWEDINFUNCTION, null);
                            return;
                        }

                    case -2:
                        if (!advanceLine()) {
                            // Falling off the end while subroutine calls are still open means an
                            // END SUB was never reached; inside a function this is a hard error,
                            // at top level only a message before stopping.
                            if (!compiler.subCalls.empty()) {
                                if (lineState > 0) {
                                    setError(R.string.ERR_MISSINGENDSUB, null);
                                } else {
                                    showResourceMessage(R.string.ERR_MISSINGENDSUB);
                                }
                            }
                            if (lineState == 0) {
                                stopProgram();
                            }
                            return;
                        }
                        // Yields to the UI at most about once a second: lastTimestamp is set one
                        // second ahead in scheduleNextTick, so consecutive lines run in this loop
                        // until that second has passed, then a 25 ms timer resumes execution.
                        if (lineState == 0 && System.currentTimeMillis() > lastTimestamp) {
                            elapsedTime = 25L;
                            scheduleNextTick();
                            return;
                        }
                        break;

                    case -1:
                        reportError(R.string.error_line_not_found, lineIndex);
                        return;

                    default:
                        if(statementResult < 0) {
                            if (lineState == 0) {
                                stopProgram();
                            }
                            return;
                        }
                        // non-negative result is the line to continue at
                        if (!seekLine(statementResult)) {
                            if (lineIndex >= lineCount) lineIndex = lineCount - 1;
                            reportError(R.string.error_line_beyond_end, lineIndex);
                            return;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Moves to the start of the next line; returns false once the index passes the last line.
     */
    private static boolean advanceLine() {
        lineIndex++;
        charPos = 0;
        return lineIndex < lineCount;
    }

    private void scheduleNextTick() {
        refreshScreen();
        // A delay of 0 or at least 500 ms is treated as idle time worth a garbage collection;
        // short slices skip it to keep execution fast.
        if(elapsedTime == 0 || elapsedTime >= 500){
            System.gc();
        }
        // With elapsedTime 0 no timer is started, so execution only resumes through scheduleRun or
        // another external trigger.
        if (elapsedTime > 0){
            countdownTimer = new StepTimer(this, elapsedTime);
            countdownTimer.start();
        }
        if (graphicsMode && graphicsView != null)
            graphicsView.invalidate();
		// Lines keep running in one loop until this deadline, one second from now, passes.
		lastTimestamp = System.currentTimeMillis() + 1000;
    }

    /**
     * elapsedTime is zeroed first so a timer firing during cancellation schedules no further
     * delay; cancel failures are ignored.
     */
    private static void cancelTimer() {
        try {
            elapsedTime = 0;
            if (countdownTimer != null)
                countdownTimer.cancel();
        } catch (Exception e) {
        }
        countdownTimer = null;
    }

    /**
     * Guarded by stopping so that nested or repeated calls (error paths, restart) release
     * resources only once; the flag is not cleared here.
     */
    final void stopProgram() {
        int i;
        if (stopping)
            return;
        stopping = true;
        cancelTimer();
        lines = null;
        if (compiler != null) {
            Program scope = compiler;
            if (scope.variables != null) {
                scope.variables.clear();
                scope.variables = null;
            }
            if (scope.arrays != null) {
                scope.arrays.clear();
                scope.arrays = null;
            }
            if (scope.labels != null) {
                scope.labels.clear();
                scope.labels = null;
            }
            scope.depth = 0;
            scope.current = null;
            if (scope.frame != null) {
                scope.frame.reset();
                scope.frame = null;
            }
            if (scope.frames != null) {
                // Each saved frame is popped into scope.frame just so it can be released the same
                // way as the current frame.
                while (!scope.frames.empty()) {
                    scope.frame = (ProgramState) scope.frames.pop();
                    scope.frame.reset();
                    scope.frame = null;
                }
                scope.frames = null;
            }
            if (scope.subCalls != null) {
                while (!scope.subCalls.empty()) {
                    scope.subCalls.pop();
                }
                scope.subCalls = null;
            }
            compiler = null;
        }
        returnValue = null;
        lineState = 0;
        callDepth = 0;
        callDepth2 = 0;
		//Stop and release all media players
		if (mediaPlayers != null) {
			// stop and release are tried separately so a player in a bad state still gets
			// released, and each slot is nulled even if both throw.
			for(i = 0; i < 10; i++){
				if(mediaPlayers[i] != null){
					try{mediaPlayers[i].stop();} catch(Exception e){}
					try{mediaPlayers[i].release();} catch(Exception e){}
				}
				mediaPlayers[i] = null;
			}
		}
		mediaPlayers = null;
        stopVideo();
        lineIndex = 0;
        charPos = 0;
        arrayVar2 = null;
        errorCode = 0;
        errorDetail = null;
        releaseAllWakeLocks();
        lineCallPending = false;
        if (graphicsMode && graphicsView != null)
            graphicsView.invalidate();
        stopGps();
        gpsEnabled = false;
        running = false;
        decimalPlaces = -1;
        padDigits = -1;
        forceSN = false;
        echoEnabled = true;
        bigNumFixedMode = true;
        pendingFlag = false;
        pauseCount = 0;
        buttonVariable = null;
        awaitingKey = false;
        elapsedTime = 0;
        hasRandomSeed = false;
        accelActive = false;
        pendingInput = null;
        pendingLine2 = null;
        activeGraph = null;
        pendingLine4 = null;
        choiceList = null;
        choiceResult = null;
        outArrayThree = null;
        barcodeModeRecord = null;
        barcodeTypeRecord = null;
        ftpEnabled = false;
        currentDir = "";
        currentSpeech = null;
        // The remaining shutdown work runs on a separate thread, after all static state has
        // already been cleared here.
        new Thread(new StopTask(this)).start();
    }

	// Writes the compiled program: a header line, the symbol table, a separator
	// line and then every program line prefixed with its line number.
	private static boolean saveProgram() {
		boolean success = false;
		try {
			File file = new File(compiledPath);
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(("Velritix,Basic," + versionName + ","
					+ FileManager.getFileName(programPath)
					+ "," + Long.toString(System.currentTimeMillis()) + ","
					+ Integer.toString(compiler.count)
					+ "," + Integer.toString(lineCount)).getBytes());
			stream.write("\r\n".getBytes());

			compiler.write(stream);

			stream.write("\u0384".getBytes());
			stream.write("\r\n".getBytes());

			for (int i = 0; i < lineCount; i++) {
				String sid = Long.toString(lines[i].lineNumber) + "\u0384";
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
			showResourceMessage(R.string.error_reading_program);
			return false;
		}

		if (lines.size() <= 0) {
			showResourceMessage(R.string.error_reading_program);
			return false;
		}

		return loadProgramLines(lines.toArray(new String[lines.size()]));
	}

	private boolean loadBasFile() {
		errorCode2 = R.string.compile_error;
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
				showResourceMessage(R.string.ERR_OUTOFMEMORY);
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
				showResourceMessage(R.string.error_reading_program);
				return false;
			}

			// Line numbers must be strictly increasing.
			for (int i = 1; i < lineCount; i++) {
				if (lines[i].lineNumber <= lines[i - 1].lineNumber) {
					int msgId = R.string.error_lines_out_of_order;
					showDialog2("(Line: "
							+ formatFixed(lines[i - 1].lineNumber)
							+ " - "
							+ formatFixed(lines[i].lineNumber)
							+ ") - "
							+ resources.getString(msgId));
					return false;
				}
			}
		}

		// Compile errors are reported only during loading; from here errors are runtime errors.
		errorCode2 = R.string.runtime_error;
		return true;
	}

	private static void resetPending() {
		inputText = "";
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
				setError(R.string.error_invalid_global_vars, null);
				return ok;
			}
			}

			if (currentToken == ',') {
				expect(',');
				continue;
			} else if (currentToken != 10001) {
				setError(R.string.error_invalid_global_param, null);
				return ok;
			}
		}

		if (currentToken != 10001) {
			setError(R.string.error_syntax_expecting_eol, null);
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
			setError(R.string.error_invalid_sub_label, null);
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
					setError(R.string.error_invalid_sub_param, null);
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
			setError(R.string.error_syntax_expecting_eol, null);
			return false;
		}

		// A label may be defined only once; the check comes after the whole line has parsed so
		// syntax errors are reported first.
		if (compiler.hasSub(label)) {
			setError(R.string.error_duplicate_sub_label, null);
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
		setError(R.string.ERR_SYNTAXUNEXPECTED, lines[lineIndex].text);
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

	private static int toInt(double num) {
		// Reports out-of-range values but still returns the cast, so callers must check the error
		// state; Java saturates an out-of-range double to Integer.MIN_VALUE or MAX_VALUE, and NaN
		// casts to 0.
		if (num < -2147483648 || num > 2147483647) {
			setError(R.string.ERR_VALUEOUTOFRANGE, null);
		}
		// A fraction such as 3.5 truncates to 3, which differs from 3.5, so the value is flagged
		// as not an integer. Both checks can fire for one input, and the second error is set last.
		if (num != (int) num) {
			setError(R.string.ERR_NOTINT, null);
		}
		return (int) num;
	}

	private static void expect(int tok) {
		if (currentToken == tok) {
			boolean canAdvance;
			do {
				currentToken = nextChar();
				int t = currentToken;
				canAdvance = true;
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
				setError(R.string.ERR_SYNTAXNEEDMORE, null);
			} else {
				setError(R.string.ERR_SYNTAXUNEXPECTED, null);
			}
		}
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

	private static ArrayData loadNumberArray(int idx) {
		ArrayData arr = new ArrayData(false, false);
		compiler.loadInto(idx, arr);
		return arr;
	}

	private boolean checkIcodeHeader(String hdr) {
		boolean ok = false;
		if (hdr == null) {
			showResourceMessage(R.string.compile_invalid_icode_format);
			return ok;
		}

		if (hdr.length() <= 0) {
			showResourceMessage(R.string.compile_invalid_icode_format);
			return ok;
		}

		// Verify "Velritix" header: 0
		String velritix = StringUtils.getField(hdr, 0, ',');
		if (!velritix.equalsIgnoreCase("Velritix")) {
			showResourceMessage(R.string.compile_invalid_icode_format);
			return ok;
		}

		// Verify "Basic": 1
		String basic = StringUtils.getField(hdr, 1, ',');
		if (!basic.equalsIgnoreCase("Basic")) {
			showResourceMessage(R.string.compile_invalid_icode_format);
			return ok;
		}

		// 2: get version
		String version = StringUtils.getField(hdr, 2, ',');
		// A saved state bundle selects the packaged-runtime path, where the check runs only if the
		// bundle asks for it and a different out-of-date message is shown.
		if (savedState != null) {
			if (savedState.getBoolean("perform_version_check")) {
				int icodeVersion = parseVersion(version);
				int currentRuntimeVersion = parseVersion(versionName);
				if (icodeVersion > currentRuntimeVersion) {
					Log.e("BasicCore", "Runtime version out of date");
					showResourceMessage(R.string.error_runtime_out_of_date);
					return ok;
				}
			}
		} else {
			int icodeVersion = parseVersion(version);
			int currentRuntimeVersion = parseVersion(versionName);
			if (icodeVersion > currentRuntimeVersion) {
				Log.e("BasicCore", "Runtime version out of date");
				showResourceMessage(R.string.error_basic_out_of_date);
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
			showResourceMessage(R.string.compile_invalid_icode_format);
			return ok;
		}

		// 6: get number of lines
		String lineCountText = StringUtils.getField(hdr, 6, ',');
		try {
			lineCount = Integer.parseInt(lineCountText);
		} catch (Exception e) {
			showResourceMessage(R.string.compile_invalid_icode_format);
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
			showResourceMessage(R.string.ERR_OUTOFMEMORY);
		}

		return ok;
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
						setError(R.string.error_too_many_includes, line);
						br.close();
						return 0;
					}
					int includeLines = countProgramLines(includeFile);
					compileState--;
					// An include with no countable lines, including a missing file, is treated as
					// invalid and makes the whole count 0.
					if (includeLines == 0) {
						setError(R.string.error_invalid_include_file, line);
						br.close();
						return 0;
					}
					count += includeLines;
				} else {
					count++;
				}
			}
		} catch (IOException ioe) {
			setError(R.string.error_reading_program, null);
			return 0;
		}
	}

	private static StringArray loadStringArray(int idx) {
		StringArray arr = new StringArray(false, false);
		compiler.loadInto(idx, arr);
		return arr;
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
						resources.getString(R.string.edit), new EditClickListener(this));
			}
		}
		dialogBuilder.setNegativeButton(resources.getString(R.string.exit),
				new ExitClickListener(this));
		AlertDialog dialog = dialogBuilder.create();
		if (dialog != null) {
			dialog.show();
		}
	}

  // Tokeniza la linea indicada; cadenas y numeros pasan a la tabla de constantes
  private static boolean tokenizeLine(int lineIndex) {
    boolean result = false;
    StringBuilder builder = new StringBuilder();
    seekLine(lineIndex);
    int keepNumbersAsText = 0;
    int lastToken = 0;
    while (true) {
      int token = nextToken();
      // Token 10001 marks the end of the line, which is the only normal exit from the loop.
      if (token == 10001) {
        // Fin de linea
        Run.lines[Run.lineIndex].text = builder.toString();
        result = true;
        return result;
      }
      switch (token) {
        case 34: {
          // While a program is running, string literals are copied verbatim, quotes included.
          // Otherwise each literal is replaced by a marker plus a constant pool index.
          if (Run.running) {
            // Copiar la cadena tal cual, respetando los escapes
            builder.append('"');
            int length = Run.lines[Run.lineIndex].text.length();
            while (Run.charPos < length) {
              char ch = programCharAt(Run.charPos);
              if (ch == '"') {
                break;
              }
              builder.append(ch);
              Run.charPos++;
              // A backslash always copies the following char too, so an escaped quote does not end
              // the literal. For example, a\"b stays one string.
              if (ch == '\\') {
                builder.append(programCharAt(Run.charPos));
                Run.charPos++;
              }
            }
            // An unterminated string is reported but tokenizing goes on. The line is still stored
            // and the method can still return true.
            if (programCharAt(Run.charPos) == '"') {
              builder.append('"');
              Run.charPos++;
              continue;
            }
            setError(R.string.ERR_MISSINGQUOTE, null);
            continue;
          }
          // Referencia a una cadena constante
          builder.append('\u03ea');
          String literal = unescape(readQuotedText());
          // The pool index is stored as a single char, so it must fit in 16 bits. The reader has
          // to expect exactly one char after the 0x03EA marker.
          builder.append((char) Run.compiler.addString(literal));
          continue;
        }
        case 999: {
          String word = parseVariableToken();
          if (word == null) {
            break;
          }
          builder.append(word);
          continue;
        }
        case 1001: {
          // Numbers go to the pool only when the program is not running, neither token 10010 nor
          // 10011 appeared earlier on the line, and the previous plain token was not 1025. In
          // every other case the digits are kept as text.
          if (!Run.running && keepNumbersAsText == 0 && lastToken != 1025) {
            // Referencia a un numero constante
            builder.append('\u03eb');
            // Numbers use the 0x03EB marker followed by one char holding the pool index, so the
            // same 16-bit limit applies.
            builder.append((char) Run.compiler.addNumber(parseNumber()));
            continue;
          }
          // Copiar el numero tal cual, incluido el exponente
          char ch = programCharAt(Run.charPos);
          int afterExponent = 0;
          // A sign is accepted only right after e or E. So 1.5e-3 is copied whole, while in 3-2
          // the copy stops at the minus.
          for (; isDigit(ch) || ch == '.' || ch == 'e' || ch == 'E'
              || afterExponent != 0 && (ch == '+' || ch == '-'); ch = programCharAt(++Run.charPos)) {
            afterExponent = ch != 'e' && ch != 'E' ? 0 : 1;
            builder.append(ch);
          }
          continue;
        }
        default: {
          builder.append((char) token);
          if (token == 10010 || token == 10011) {
            // Once set, this flag stays on for the rest of the line, so every later number is kept
            // as text.
            keepNumbersAsText = 1;
          }
          // Only tokens from this branch update lastToken. Strings, words and numbers in between
          // do not reset it.
          lastToken = token;
          continue;
        }
      }
      return result;
    }
  }

  private void showResourceMessage(int id) {
    this.showDialog2(new String(Run.resources.getString(id)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Guardar la instancia de la ventana
    Run.appContext = this;
    Run.resources = getResources();
    Run.keepAwake = Settings.isVibrateOnTouch(Run.appContext);
    Run.strictMode = Settings.isAutoInitVariables(Run.appContext);

    // Both wake locks are only created here and are not acquired. They are released in onDestroy.
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    Run.fullWakeLock = pm.newWakeLock(
        PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK,
        "DoNotDimScreen");
    Run.partialWakeLock = pm.newWakeLock(
        PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
        "DoNotDimScreen");

    Run.runInBackground = false;
    Run.batteryLevel = 0;
    Run.batteryPlugged = 0;
    Run.batteryScale = 100;
    Run.batteryTemperature = 0;
    Run.batteryVoltage = 0;
    this.batteryReceiver = new BatteryReceiver(this);
    this.registerReceiver(this.batteryReceiver, new IntentFilter(
        Intent.ACTION_BATTERY_CHANGED));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      this.usbReceiver = new UsbPermissionReceiver(this);
      this.usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
              "com.velritix.basiccore.USB_SERIAL_PERMISSION"), 0);
      this.registerReceiver(this.usbReceiver, new IntentFilter(
              "com.velritix.basiccore.USB_SERIAL_PERMISSION"));
    }
    PackageManager manager = this.getPackageManager();
    try {
      Run.versionName = manager.getPackageInfo(
          this.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Run.versionName = "?";
    }

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Intent intent = this.getIntent();

    // The storage root is read from settings again on every create, before an executable bundle
    // may override it. The derived directories are then rebuilt from it.
    Run.storageRoot = Settings.getStorage(Run.appContext);
    Run.baseDir = Run.storageRoot + "/Velritix.Basic";
    Run.dataDir = Run.baseDir + "/Data";

    this.analyticsTracker = null;

    if ((Run.savedState = intent.getBundleExtra("com.velritix.basic.EXECUTABLE")) != null) {
      // Lanza ejecutable
      boolean datosInternos = Run.savedState.getBoolean("use_internal_storage");
      if (datosInternos) {
        // Internal storage replaces the root before the base directory is built, so baseDir and
        // dataDir both end up under the app's files directory.
        Run.storageRoot = this.getFilesDir().getAbsolutePath();
      }
      String baseDirName = Run.savedState.getString("base_dir_name");
      if (baseDirName != null) {
        Run.baseDir = Run.storageRoot + "/" + baseDirName;
      }
      String dataDirName = Run.savedState.getString("data_dir_name");
      if (dataDirName != null) {
        Run.dataDir = Run.baseDir + "/" + dataDirName;
      } else {
        // Without a data directory name, data files live directly in the base directory.
        Run.dataDir = Run.baseDir;
      }
      String DataZipName = Run.savedState.getString("data_zip_name");
      if (DataZipName != null) {
        String zipPath = Run.dataDir + "/" + DataZipName;
        if (FileManager.isFile2(zipPath)) {

          // Descomprimir los datos sobre el directorio de datos
          try {
            // The archive is deleted only after a successful unzip, so it is not extracted again
            // on the next start. If unzip throws, the delete is skipped, the zip stays in place
            // and the error is ignored.
            ZipLister.unzip(zipPath, Run.dataDir);
            FileManager.deleteFile(zipPath);
          } catch (Exception e) {
          }

        }
      }

    } else {
      // Lanza Velritix.Basic
      this.analyticsTracker = com.a.a.a.a.h.a();

      // Configurar el tracker de estadisticas
      com.a.a.a.a.h tracker = this.analyticsTracker;
      com.a.a.a.a.g dispatcher = tracker.g == null ? new com.a.a.a.a.q(new com.a.a.a.a.r(
        this)) : tracker.g;
      com.a.a.a.a.d_2 store = tracker.h == null ? new com.a.a.a.a.l(
        tracker.d, tracker.e) : tracker.h;
      com.a.a.a.a.j listener = new com.a.a.a.a.j(tracker);
      tracker.a = "UA-00000000-0";
      tracker.b = this;
      tracker.g = dispatcher;
      tracker.g.e();
      tracker.h = store;
      tracker.h.a(listener, tracker.g.d());
      tracker.j = false;
      if (tracker.c == null) {
        tracker.c = (ConnectivityManager) tracker.b
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      }
      if (tracker.l == null) {
        tracker.l = new Handler(this.getMainLooper());
      } else {
        tracker.c();
      }
      int state = tracker.f;
      tracker.f = -1;
      if (state <= 0) {
        tracker.b();
      } else if (state > 0) {
        tracker.c();
        tracker.b();
      }

    }
    // iCodeDir is recomputed here because baseDir may have changed above.
    Run.iCodeDir = Run.baseDir + "/iCode";
    String nombrePrg = intent
        .getStringExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6");
    // Comprobar si existe el nombre de programa por path
    if (nombrePrg != null && !FileManager.isFile2(nombrePrg)) {
      // Verificar si el programa contiene mas de 1 slash
      if (StringUtils.countFields(nombrePrg, '/') - 1 > 1) {
        this.stopProgram();
        this.finish();
        return;
      }
      // probar otro path
      nombrePrg = Run.baseDir + "/" + nombrePrg;
      if (!FileManager.isFile2(nombrePrg)) {
        this.stopProgram();
        this.finish();
        return;
      }
    }
    // With neither a program name nor an executable bundle there is nothing to run, so the
    // activity closes.
    if (nombrePrg == null && Run.savedState == null) {
      this.stopProgram();
      this.finish();
    } else if ((Run.compiledPath = intent
        .getStringExtra("com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj")) != null) {
      // Compilar el programa
      Run.screenText = "";
      this.enterTextMode();
      this.showTextScreen();
      Run.programPath = nombrePrg;
      // Compiled output always goes to iCodeDir. Only the file name from the extra is kept.
      Run.compiledPath = Run.iCodeDir + "/"
          + FileManager.getFileName(Run.compiledPath);
      Run.compiler = new Program();
      // Error state is cleared before loading so a previous failure is not reported for this
      // compile.
      Run.errorCode = 0;
      Run.errorColumn = -1;
      Run.errorDetail = null;

      if (this.loadProgram()) {
        if (Run.saveProgram()) {
          String hexFileName = Run.compiledPath;

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle(Run.resources.getString(R.string.compile_success));
          String message = Run.resources.getString(R.string.compile_success_msg)
              + System.getProperty("line.separator");
          message += System.getProperty("line.separator") + hexFileName;
          builder.setMessage(message);
          String ok = Run.resources.getString(R.string.ok);
          builder.setPositiveButton(ok, new CompileSuccessListener(this));
          AlertDialog alrt = builder.create();
          if (alrt != null) {
            alrt.show();
          }
        } else {
          Run.errorCode2 = R.string.compile_error;
          this.showResourceMessage(R.string.error_writing_program);
        }
      }
    } else {
      // Abrir el programa especificado y ejecutar
      if (Run.restartPending) {
        this.stopProgram();
      } else if (Run.programPath != null
          && !FileManager.getBaseName(Run.programPath)
              .equalsIgnoreCase(FileManager.getBaseName(nombrePrg))) {
        // Hay otro programa en memoria
        this.stopProgram();
      }

      Run.programPath = nombrePrg;
      Run.setLoadedProgram(nombrePrg);

      // Actualizar pantalla
      if (Run.graphicsMode) {
        this.enterGraphicsMode();
      } else if (Run.browserMode) {
        this.initBrowser();
      } else {
        this.enterTextMode();
      }

      if (Run.dialogVariable == null) {
        Run.dialogVariable = new Variable();
      }

      Run.random = new Random(System.currentTimeMillis());

      Run.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

      Run.sensorManager = null;
      Run.sensorList = null;
      // On the emulator sensors are skipped, so sensorManager and sensorList stay null.
      boolean simulador = "sdk".equals(Build.MODEL);
      simulador |= "sdk".equals(Build.PRODUCT);
      if (!simulador) {
        // Obtener manejador de Sensores
        Run.sensorManager = (SensorManager) this
            .getSystemService(SENSOR_SERVICE);
        Run.sensorList = Run.sensorManager
            .getSensorList(Sensor.TYPE_ALL);
      }

      // GPS
      Run.locationManager = (LocationManager) this
          .getSystemService(Context.LOCATION_SERVICE);

      // Bluetooth
      if (Build.VERSION.SDK_INT >= 7) {
        this.hasBluetooth = BluetoothAdapter.getDefaultAdapter() != null;
      } else {
        this.hasBluetooth = false;
      }

      // Desactivar keep-alive de HTTP antes de Froyo
      if (Build.VERSION.SDK_INT < 8) {
        System.setProperty("http.keepAlive", "false");
      }

      if (Run.tts == null
          && Settings.isTextToSpeech(this.getBaseContext())) {
        // Inicializar speak
        try {
          Run.tts = new TextToSpeech(this, this);
        } catch (Exception e) {
          Run.tts = null;
        }
      }

      if (Run.screenMode == 5) {
        this.showTextScreen();
      }
      if (Run.running) {
        if (Run.countdownTimer != null) {
          // Cancelar el temporizador pendiente
          Run.countdownTimer.cancel();
          Run.countdownTimer = null;
          // Any remaining timer delay is clamped to at least 1 before resuming, so the resumed
          // wait is never zero.
          if (Run.timerDelay < 1L) {
            Run.timerDelay = 1L;
          }
        }
        // Continuar programa
        this.scheduleRun();
      } else if (Run.restartPending) {
        this.trackPageView();
      }
    }
  }

  @Override
  protected void onDestroy() {
    if (Run.inputEdit != null) {
      // Text typed into the input box is kept in inputDefault, so a recreated dialog shows it
      // again.
      Run.inputDefault = Run.inputEdit.getText()
          .toString();
    }
    // Wake locks are released before anything else is torn down.
    Run.releaseAllWakeLocks();
    super.onDestroy();
    if (this.batteryReceiver != null) {
      this.unregisterReceiver(this.batteryReceiver);
      this.batteryReceiver = null;
    }
    if (this.usbReceiver != null) {
      this.unregisterReceiver(this.usbReceiver);
      this.usbReceiver = null;
    }
    if (Run.tts != null) {
      Run.tts.stop();
      Run.tts.shutdown();
      Run.tts = null;
    }
    if (this.analyticsTracker != null) {
      try {
        this.analyticsTracker.d();
        com.a.a.a.a.h tracker = this.analyticsTracker;
        tracker.h.a();
        tracker.c();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // When background running is enabled, sensors and GPS keep their listeners while paused.
    if (!Run.runInBackground) {
      if (Run.sensorsActive) {
        this.unregisterSensors();
      }
      if (Run.gpsActive) {
        this.stopGps();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!Run.runInBackground) {
      if (Run.sensorsActive) {
        this.registerSensors();
      }
      if (Run.gpsActive) {
        this.startGps();
      }
    }
    // Orientation is reapplied on every resume.
    this.applyOrientation();
  }

    private void useWrappedScreen() {
        // The wrapped views become the active pair and the unwrapped scroller is hidden; the text
        // is carried over so switching modes keeps what is on screen.
        screenScroll = (ScrollView) findViewById(R.id.svScreenWrap);
        (screenView = (TextView) findViewById(R.id.tvScreenWrap)).setText(screenText);
        ((ScrollView) findViewById(R.id.svScreenNoWrap)).setVisibility(8);
        wrapEnabled = true;
        refreshScreen();
    }

    private void useUnwrappedScreen() {
        // This mirrors useWrappedScreen with the roles of the two views swapped.
        screenScroll = (ScrollView) findViewById(R.id.svScreenNoWrap);
        (screenView = (TextView) findViewById(R.id.tvScreenNoWrap)).setText(screenText);
        ((ScrollView) findViewById(R.id.svScreenWrap)).setVisibility(8);
        wrapEnabled = false;
        refreshScreen();
    }

    private void refreshScreen() {
        // The layout is updated before the mode screen is drawn, so the screen is drawn against
        // the current layout.
        applyOrientation();
        // A hidden or locked screen is left as it is; the mode stays unchanged so the next refresh
        // can redraw it.
        if (!screenHidden && !screenLocked) {
            switch (screenMode) {
                case 0:
                    showTextScreen();
                    break;
                case 3:
                    showWaitScreen();
                    break;
                case 5:
                    showVideoScreen();
                    break;
                default:
                    showTextScreen();
                    break;
            }
        }
    }

    final void showTextScreen() {
        // Each show method returns early while screenScroll is null, that is before one of the
        // wrap modes has picked the active views.
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(R.id.llVideo).setVisibility(8);
            if (progressVisible) {
                findViewById(R.id.llProgress).setVisibility(0);
                ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(R.id.llProgress).setVisibility(8);
            }
            findViewById(R.id.llWait).setVisibility(8);
            screenScroll.setVisibility(0);
            screenScroll.setVerticalScrollBarEnabled(false);
            screenView.setTextSize(fontSize);
            screenView.setTypeface(typeface);
            screenView.setGravity(fontStyle);
            screenView.setTextColor(foreColor);
            // screenMode is set only when the screen really changes, so a hidden or locked screen
            // keeps its earlier mode.
            screenMode = 0;
        }
    }

    private void showWaitScreen() {
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(R.id.llVideo).setVisibility(8);
            if (progressVisible) {
                findViewById(R.id.llProgress).setVisibility(0);
                ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(R.id.llProgress).setVisibility(8);
            }
            findViewById(R.id.llWait).setVisibility(0);
            screenScroll.setVisibility(0);
            screenScroll.setVerticalScrollBarEnabled(false);
            screenView.setTextSize(fontSize);
            screenView.setTypeface(typeface);
            screenView.setGravity(fontStyle);
            screenView.setTextColor(foreColor);
            ((Button) findViewById(R.id.pbWait0)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait1)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait2)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait3)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait4)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait5)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait6)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait7)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait8)).setVisibility(8);
            ((Button) findViewById(R.id.pbWait9)).setVisibility(8);
            // Cases fall through so that every button below the count is shown as well.
            switch (dialogVariable.getDimSize(0)) {
                // Only counts 1 to 10 show buttons; any other count leaves all ten hidden, because
                // the default case does nothing and every button was hidden just above.
                case 10:
                    ((Button) findViewById(R.id.pbWait9)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait9)).setText(dialogVariable.getStringAt(9));
                case 9:
                    ((Button) findViewById(R.id.pbWait8)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait8)).setText(dialogVariable.getStringAt(8));
                case 8:
                    ((Button) findViewById(R.id.pbWait7)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait7)).setText(dialogVariable.getStringAt(7));
                case 7:
                    ((Button) findViewById(R.id.pbWait6)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait6)).setText(dialogVariable.getStringAt(6));
                case 6:
                    ((Button) findViewById(R.id.pbWait5)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait5)).setText(dialogVariable.getStringAt(5));
                case 5:
                    ((Button) findViewById(R.id.pbWait4)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait4)).setText(dialogVariable.getStringAt(4));
                case 4:
                    ((Button) findViewById(R.id.pbWait3)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait3)).setText(dialogVariable.getStringAt(3));
                case 3:
                    ((Button) findViewById(R.id.pbWait2)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait2)).setText(dialogVariable.getStringAt(2));
                case 2:
                    ((Button) findViewById(R.id.pbWait1)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait1)).setText(dialogVariable.getStringAt(1));
                case 1:
                    ((Button) findViewById(R.id.pbWait0)).setVisibility(0);
                    ((Button) findViewById(R.id.pbWait0)).setText(dialogVariable.getStringAt(0));
                    break;
                default:
                    break;
            }
            // Focus goes to the first button even when the count is zero and it is hidden, so the
            // wait screen never keeps focus on a button from an earlier wait.
            findViewById(R.id.pbWait0).requestFocus();
            screenMode = 3;
        }
    }

    private void showVideoScreen() {
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(R.id.llProgress).setVisibility(8);
            findViewById(R.id.llWait).setVisibility(8);
            // The video screen hides the text scroller and the progress and wait panels and shows
            // only the video panel.
            screenScroll.setVisibility(8);
            findViewById(R.id.llVideo).setVisibility(0);
            screenMode = 5;
        }
    }

    private void stopGps() {
        if (gpsActive) {
            if (locationManager != null)
                locationManager.removeUpdates(this);
            gpsActive = false;
        }
        gpsStatus = 0;
    }

    private void stopVideo() {
        if (screenMode == 5) {
            VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
            }
            showTextScreen();
        }
    }

    private void enterGraphicsMode() {
        browserMode = false;
        // The graphics view is created at the current display size, so a later size change is not
        // picked up until graphics mode is entered again.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        graphicsView = new GraphicsView(this, width, height);
        setContentView(graphicsView);
        graphicsView.setOnTouchListener(new GraphicsTouchListener(this));
        graphicsMode = true;
        // Orientation is applied after the new content view is set and the mode flag is on.
        applyOrientation();
    }

    private void enterTextMode() {
        try {
            // If the text layout cannot be loaded the method returns early, leaving graphicsMode
            // and the listeners as they were.
            setContentView(R.layout.run);
        } catch (Error e) {
            Log.e("BasicCore", "setTextModeOn() - Error Starting text mode " + e.toString());
            return;
        } catch (Exception e) {
            Log.e("BasicCore", "setTextModeOn() - Exception Starting text mode " + e.toString());
            return;
        }
        // Al ir cambiando el contenedor por defecto
        // Registramos los eventos para los diferentes botones.
        findViewById(R.id.pbWait0).setOnClickListener(this);
        findViewById(R.id.pbWait1).setOnClickListener(this);
        findViewById(R.id.pbWait2).setOnClickListener(this);
        findViewById(R.id.pbWait3).setOnClickListener(this);
        findViewById(R.id.pbWait4).setOnClickListener(this);
        findViewById(R.id.pbWait5).setOnClickListener(this);
        findViewById(R.id.pbWait6).setOnClickListener(this);
        findViewById(R.id.pbWait7).setOnClickListener(this);
        findViewById(R.id.pbWait8).setOnClickListener(this);
        findViewById(R.id.pbWait9).setOnClickListener(this);
        findViewById(R.id.tvScreenWrap).setOnTouchListener(new TextWrapTouchListener(this));
        findViewById(R.id.tvScreenNoWrap)
                .setOnTouchListener(new TextNoWrapTouchListener(this));
        graphicsMode = false;
        browserMode = false;
        // The text buffer is made non-null before it is shown, because it is written to screenView
        // below.
        if (outputText == null)
            outputText = "";
        if (wrapEnabled)
            useWrappedScreen();
        else
            useUnwrappedScreen();
        // refreshScreen must run after the wrap or no-wrap screen is chosen, since that choice
        // decides which view screenView refers to before its text is set.
        refreshScreen();
        screenView.setText(outputText);
    }

    // values are stored scaled by fixedPointScale; prints the integer part and, if any, the remainder
    private static String formatFixed( long value )
    {
        // Worked example: with a scale of 1000000, a value of 2500000 gives p = 2 and l = 500000,
        // printed as "2.500000". The remainder is printed without leading zeros, so 2050000 prints
        // as "2.50000".
        long p = value / fixedPointScale;
        long l = value - p * fixedPointScale;

        // A value with no fractional remainder prints as a bare integer, with no trailing ".0".
        if( l == 0 )
            return( new String( Long.toString(p) ) );

        return( new String( Long.toString(p) + "." + Long.toString(l) ) );
    }

    private void reportError( int messageId, int programLine )
    {
        reportError( resources.getString( messageId ), programLine );
    }

    private void reportError( String text, int programLine )
    {
        // An out-of-range line number is clamped to the last program line. When lineCount is 0
        // this yields -1, which skips the source lookup below.
        if( programLine >= lineCount )
            programLine = lineCount - 1;

        // The line's number is stored scaled by fixedPointScale, which formatFixed takes off.
        String message = "(Line: " + formatFixed( programLine < 0 ? 0 : lines[ programLine ].lineNumber ) + ") - " + text;

        // The offending source text is attached only for a line that exists in a ".bas" file
        // present on disk.
        if( programLine != -1 && FileManager.getExtension( programPath ).equalsIgnoreCase( "bas" ) && FileManager.isFile2( programPath ) )
        {
            // The line lookup state is reset first so that findLine scans from the start of the
            // file, not from an earlier search.
            resetLineLookup();

            // A result of -1 is treated here as the line being found. In that case errorLineText
            // holds its text, which is appended after a blank line.
            if( findLine( programPath , programLine , 0 ) == -1 )
            {
                String withBreak = message + System.getProperty( "line.separator" );
                String withBlankLine = withBreak + System.getProperty( "line.separator" );
                message = withBlankLine + errorLineText;
            }
        }

        showDialog2( message );
    }

    public static boolean isHalted()
    {
        // Any non-zero errorCode counts as halted. The parsers below check this after each
        // argument list and stop on the first error.
        return( errorCode != 0 );
    }

    private static boolean isDigit( char c )
    {
        if( c >= '0' && c <= '9' )
            return( true );

        return( false );
    }

    private static boolean isRemAt( String text , int position )
    {
        // Matches "REM" case-insensitively, so "rem" and "Rem" also match. The position + 2 bound
        // makes sure all three characters exist before regionMatches is called.
        if(((position + 2) < text.length()) && (text.regionMatches( true , position , "REM" , 0 , 3 ) == true) )
        {
            if((position + 3) >= text.length())
                return( true );

            char c = text.charAt( position + 3 );

            // "REM" only counts when it is not the start of a longer identifier such as
            // "REMAINDER". The end of the text also ends the keyword.
            if( isIdentChar( c ) == false )
                return( true );
        }

        return( false );
    }

    private static int nextChar()
    {
        // Starts as the end-of-line token, so a finished or missing line reads as end of
        // statement.
        char charCode = 10001;

        // Past the last line, on an empty slot, or at the end of the line's tokens, the
        // end-of-line token comes back and charPos does not move.
        if ((lineIndex < lines.length) && (lines[lineIndex] != null)
                && (charPos < lines[lineIndex].text.length()))
        {
            skipSpaces();
            charCode = programCharAt(charPos);
            // Tokens pass through the tokenizer
            if (charCode >= 1000)
            {
                charPos++;
            }
            else if (isDigit(charCode) || (charCode == '.'))
            {
                // Numbers are left for the number parser
                charCode = 1001;
            }
            else
            {
                // Return ascii code
                charPos++;
            }
        }

        return (int) charCode;
    }

    /**
     * Handles an implicit assignment or SUB call at the start of a statement. Returns -2 on
     * success and -4 after an error.
     */
    private int parseAssignment() {
        if (currentToken == 10000) {
            expect(10000);
        }
        // Save this name token
        int nameParsePartSavePos = charPos;
        int nameParsePartSaveToken = currentToken;

        //Get name
        expect(currentToken);
        int varName = currentToken;

        // Restore
        charPos = nameParsePartSavePos;
        currentToken = nameParsePartSaveToken;

        // Get 'current' value
        Variable var = new Variable();
        int result;
        // The second argument allows the variable to be created if it does not exist yet.
        if (!assignVariableChecked(var, true)) {
            result = -4;
        }
        else if(var.isCustomType()){
            // Sub call
            ArrayVariable sub = (ArrayVariable) var.type;
            // A SUB declared without parameters must stand alone on its line; any text after its
            // name is an error.
            if (sub.chars==null) {
                if (currentToken != 10001)
                {
                    setError(R.string.ERR_SUBNOPARMS, null);
                    return -4;
                }
                // The return point is the line after this one, so execution resumes on the next
                // line once the SUB ends.
                compiler.setSub(null, lineIndex + 1, 0);
            } else {
                ProgramState subFrame = parseSubCall(sub);
                if (subFrame == null) return -4;
                compiler.setSub(subFrame, lineIndex + 1, 0);
            }
            // The SUB's stored value is returned as the result; the caller uses it as the line to
            // continue at.
            result = sub.value;
        }
        else
        {
            expect(61); // '='
            if (isHalted()) {
                result = -4;
            }
            else if (var.isReadOnly())
            {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
                result = -4;
            }
            else
            {
                // Set new value with the value on the right hand side
                switch (var.type.typeCode) {
                    case 1002:
                        var.setString(evalString());
                        break;
                    case 1003:
                    {
                        // Object expressions are tried first because a numeric variable can be
                        // rebound to an object, and its type then changes in the symbol table.
                        if (isObjectToken(currentToken))
                        {
                            var.setType(parseObjectOperand(0));
                            if (var.type != null && !isHalted())
                            {
                                compiler.setVariable(varName, var.type);
                            }
                            break;
                        }
                        double d = parseLogical();
                        // A type-mismatch-object error here means the expression produced an
                        // object. If it is an object handle, the error is cleared and the variable
                        // is rebound to that object instead of failing.
                        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT)
                        {
                            if ((returnValue != null) && (returnValue.typeCode == 1009))
                            {
                                //clear
                                setError(0, null);
                                compiler.setVariable(varName, returnValue);
                                returnValue=null;
                            }
                            break;
                        }
                        if (!isHalted())
                        {
                            var.setNumber(d);
                        }
                        break;
                    }
                    case 1004:
                    {
                        // A right-hand side that begins with an array name assigns a whole array
                        // by reference, not element by element.
                        if (nameParsePartSaveToken == 1006) {
                            Variable source = new Variable(parseArrayOrValue());
                            if (isHalted()) {
                                return -4;
                            }
                            if (source.typeCode == 1010) {
                                // An object array cannot be assigned to a single subscripted
                                // element.
                                if (var.hasData) {
                                    setError(R.string.ERR_TYPEMISMATCHOBJECTTONUMERIC, null);
                                    return -4;
                                }
                                if (source.type != null) {
                                    compiler.setVariable(varName, source.type);
                                }
                                break;
                            }
                            var.assign(source);
                            if (var.type != null) {
                                compiler.setVariable(varName, var.type);
                            }
                            break;
                        }
                        double d= parseLogical();
                        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT )
                        {
                            if ((returnValue != null) && (returnValue.typeCode == 1009))
                            {
                                //clear
                                setError(0, null);
                                // The numeric array is replaced by an object array of the same
                                // length and dimensions. Its type id is taken from the returned
                                // handle.
                                var.setType(new ArrayDims4(false, ((ObjectHandle) returnValue).objectTypeId, var.getLength(), var.getDims()));
                                var.setObject(((ObjectHandle) returnValue).object);
                                compiler.setVariable(varName, var.type);

                                returnValue=null;
                            }
                            break;
                        }
                        if (!isHalted()) {
                            var.setNumber(d);
                        }
                        break;
                    }
                    case 1005 : {
                        // A whole string array on the right replaces the target array; otherwise a
                        // single string is assigned.
                        if (nameParsePartSaveToken == 1007) {
                            StringArray value = parseArrayValue();
                            if(value!=null && !this.isHalted()) {
                                var.assign(new Variable(value));
                                if (var.type != null)
                                    compiler.setVariable(varName, var.type);
                                break;
                            }
                            return -4;
                        }
                        var.setString(evalString());
                        break;
                    }
                    case 1009 :
                    {
                        ObjectHandle obj = parseObjectOperand(var.getObjectTypeId());
                        if(obj != null) {
                            // The declared object type must match the type of the value exactly.
                            if (var.type.typeCode!=obj.typeCode) {
                                setError(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, null);
                                return -4;
                            }

                            var.setObject(obj.object);

                        }
                        break;
                    }
                    case 1010 :{
                        if (nameParsePartSaveToken == 1006) {
                            ArrayBase objArray = parseArrayOrValue();
                            if(objArray!=null && !this.isHalted()) {
                                var.assign(new Variable(objArray));
                                compiler.setVariable(varName, var.type);
                            }
                            break;
                        }
                        ObjectHandle value = parseObjectOperand(
                                var.getObjectTypeId());
                        if (value != null) {
                            // Only an object handle (1009) can be stored into one element of an
                            // object array.
                            if (value.typeCode != 1009) {
                                setError(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, null);
                                return -4;
                            }
                            var.setObject(value.object);
                        }
                        break;
                    }
                    default:
                        setError(R.string.ERR_INVALIDVARIABLE, null);
                        return -4;
                }
                // Every successful assignment branch ends here with the statement-done code.
                result = -2;
            }
        }
        return result;
    }

    private int parsePrint() {
        expect(10025);
        // PRINT on its own writes an empty line.
        if (currentToken == 10001) {
            outputText = outputText + System.getProperty("line.separator");
        }
        while (currentToken != 10001) {
            // This branch is taken when the next item is judged to be a string expression; any
            // other item is parsed as a number and formatted.
            if (isStatementKeyword(currentToken)) {
                String var=evalString();
                if (var!=null)
                    outputText = outputText + var;
            } else {
                String fmt = formatNumber(parseLogical());
                outputText = outputText + fmt;
            }
            // ',' separates items with two spaces and no newline; ';' adds nothing. If the
            // statement ends without either, a newline is added.
            if (currentToken == 44) {
                outputText = outputText + "  ";
                expect(44);
            }
            // ';' omits whitespace
            else if (currentToken == 59) {
                expect(59);
            } else {
                outputText = outputText + System.getProperty("line.separator");
                break;
            }
        }
        // The text view is updated only in text mode. In graphics or browser mode the text builds
        // up in outputText without being shown.
        if (!graphicsMode && !browserMode) {
            screenView.setText(outputText);
        }

        return -2;
    }

    /**
     * Floored modulo, where the result takes the sign of b. For example, modulo(-7,3) is 2, while
     * Java's % gives -1. A divisor of zero gives 0, not NaN.
     */
    private static double modulo(double a, double b)
    {
        if(b!=0)
            return a - ((double) Math.floor((double) a / b) * (double) b);
        else
            return 0;
    }

    /**
     * Parses one comparison and then any AND/OR chain, returning 1.0 for true and 0.0 for false.
     * With no relational operator, the plain numeric value passes through, so any nonzero value
     * counts as true. Once execution has halted, it always yields 0.0.
     */
    private double parseLogical() {
        if (isHalted())
            return 0.0;

        double result;

        // A string on the left needs a relational operator. A lone string has no truth value, so
        // relOp 7 is an error here, while the numeric branch accepts it.
        if (isStatementKeyword(currentToken)) {
            /* ── String comparison ── */
            String leftStr = evalString();
            if (isHalted()) {
                result = 0.0;
            } else {
                int relOp = parseRelationalOperator();
                if (isHalted()) {
                    result = 0.0;
                } else if (relOp == 7) {
                    setError(R.string.ERR_EXPECTINGSTRINGCOMPARISON, null);
                    result = 0.0;
                } else {
                    String rightStr = evalString();
                    // A null operand from evalString makes the comparison false without raising an
                    // error.
                    if (isHalted() || leftStr == null || rightStr == null) {
                        result = 0.0;
                    } else {
                        boolean cmp;
		            	// compareTo orders strings by UTF-16 code units and is case-sensitive, so
		            	// "B" < "a" is true because 66 < 97.
		            	int c = leftStr.compareTo(rightStr);
		                switch (relOp) {
		                    case 1: cmp = c == 0; break;
		                    case 2: cmp = c != 0; break;
		                    case 3: cmp = c <  0; break;
		                    case 4: cmp = c <= 0; break;
		                    case 5: cmp = c >  0; break;
		                    case 6: cmp = c >= 0; break;
		                    default:
		                        setError(R.string.ERR_SYNTAXIFROP, null);
		                        cmp = false;
		                }
                        result = cmp ? 1.0 : 0.0;
                    }
                }
            }
        } else {
            /* ── Numeric comparison; without an operator the value itself is the result ── */
            result = parseAdditive();
            if (isHalted()) {
                result = 0.0;
            } else {
                int relOp = parseRelationalOperator();
                if (isHalted()) {
                    result = 0.0;
                } else if (relOp != 7) {
                    double rightNum = parseAdditive();
                    if (isHalted()) {
                        result = 0.0;
                    } else {
                        boolean cmp;
		                switch (relOp) {
		                    case 1: cmp = result == rightNum; break;
		                    case 2: cmp = result != rightNum; break;
		                    case 3: cmp = result <  rightNum; break;
		                    case 4: cmp = result <= rightNum; break;
		                    case 5: cmp = result >  rightNum; break;
		                    case 6: cmp = result >= rightNum; break;
		                    default:
		                        setError(R.string.ERR_SYNTAXIFROP, null);
		                        cmp = false;
		                }
                        result = cmp ? 1.0 : 0.0;
                    }
                }
            }
        }
        if (isHalted())
            return 0.0;
        /* ── Logical operators AND / OR, right operand parsed recursively ── */
        switch (currentToken) {
        case 1015: {
            expect(1015);
            double r = parseLogical();
            return (result != 0.0 && r != 0.0) ? 1.0 : 0.0;
        }
        case 1016: {
            expect(1016);
            double r = parseLogical();
            return (result != 0.0 || r != 0.0) ? 1.0 : 0.0;
        }
        default:
            return result;
        }

    }

    private static int parseRelationalOperator() {
        // After '<' the next token is checked, so "<=" and "<>" are consumed as one operator. Only
        // when neither follows does it return plain '<'.
        switch (currentToken) {
        case '<':   /* may be <=  <>  or just < */
            expect('<');
            if (currentToken == '=')
            { expect('='); return 4; }
            if (currentToken == '>')
            { expect('>'); return 2; }
            return 3;

        case '=':
            expect('=');
            return 1;

        case '>':    /* may be >  or >= */
            expect('>');
            if (currentToken == '=')
            { expect('='); return 6; }
            return 5;

        default:
            return 7;
        }
    }

    private double parseAdditive() {
        // Every operator in this loop has the same precedence and binds left to right, so 1 + 2 &
        // 3 is (1 + 2) & 3 = 3.
        double result = parseMultiplicative();
        if (isHalted())
            return 0.0;

        for (;;) {
            switch (currentToken) {
            case '&':
                expect('&');
                // The bitwise and shift operators cast both operands to int, which truncates
                // toward zero: 5.9 & 3 is 5 & 3 = 1. Values outside the int range saturate when
                // cast.
                result = (int) result & (int) parseMultiplicative();
                break;

            case '+':
                expect('+');
                result = roundTo12(result + parseMultiplicative());
                break;

            case '-':
                expect('-');
                result = roundTo12(result - parseMultiplicative());
                break;

            case '|':
                expect('|');
                result = (int) result | (int) parseMultiplicative();
                break;
                
            case 1011: // <<
                expect(1011);
                // Java uses only the low five bits of an int shift count, so a count of 33 shifts
                // by 1.
                result = (int) result << (int) parseMultiplicative();
                break;

            case 1012: // >>
                expect(1012);
                result = (int) result >> (int) parseMultiplicative();
                break;

            case 1013: // >>>
                // ">>>" fills with zeros, so -1 >>> 28 gives 15, whereas -1 >> 28 stays -1.
                expect(1013);
                result = (int) result >>> (int) parseMultiplicative();
                break;

            case 1019: // exclusive or
                expect(1019);
                result = (int) result ^ (int) parseMultiplicative();
                break;
                
            default:
                // On leaving the expression, an object type mismatch is rewritten as the more
                // specific in-expression error. The old code is reset to 0 first, and the pending
                // returnValue is dropped.
                if(errorCode==R.string.ERR_TYPEMISMATCHOBJECT) {
                	setError(0, null);
                	setError(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION,null); returnValue=null;
                }
                return result;
            }
        }
    }

    private double parseMultiplicative() {
        // The loop groups * / MOD and remainder left to right, so 8 / 2 * 4 is 16.
        double result = parseFactor();
        if (isHalted())
            return 0.0;

        for (;;) {
            switch (currentToken) {
            case '*':
                expect('*');
                result = roundTo12(result * parseFactor());
                break;

            // When dividing by zero, the error is set and result keeps its left-hand value. The
            // loop still continues over any following operators.
            case '/': {
                expect('/');
                double d = parseFactor();
                if (d != 0.0)
                    result = roundTo12(result / d);
                else
                    setError(R.string.ERR_DIVIDEBYZERO, null);
                break;
            }
            case 1017: // MOD
                expect(1017);
                result = modulo(result, parseFactor());
                break;

            case 1018: // remainder
                expect(1018);
                // Java's % keeps the sign of the dividend: -7 remainder 3 gives -1. Non-integer
                // operands are also accepted, for example 5.5 remainder 2 gives 1.5.
                result = result % parseFactor();
                break;

            default:
                if(errorCode==R.string.ERR_TYPEMISMATCHOBJECT) {
                	setError(0, null);
                	setError(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION,null); returnValue=null;
                }
                return result;
            }
        }

    }

    /**
     * Builds a format string, such as "%05.3f", from the pad width and the decimal setting.
     * Scientific notation is used when echo is off or it is forced, when no decimal count is set
     * and the value is above 9999999999 or below 1e-10 but not zero, and in the matching case with
     * a fixed decimal count.
     */
    private static String formatNumber(double number) {
        String format;
		if (padDigits>0)
			format="%0"+Integer.toString(padDigits);
		else format="%";
        if (echoEnabled &&
				!forceSN) {
            if (decimalPlaces<0)
                format=trimTrailingZeros(String.format(
                        format+".15f",roundTo12(number)));
            else format= String.format(format+"."
                    +Integer.toString(decimalPlaces)+"f",
					roundTo12(number));
        }
        else if (decimalPlaces<0) {
            if (Math.abs(number)>9999999999.0 ||
                    (Math.abs(number)<0.0000000001 && number!=0) ||
					(forceSN && number!=0) )
                format=trimTrailingZeros(String.format(format+"e",
                        roundTo12(number)));
            else format=trimTrailingZeros(String.format(
                    format+".15f",roundTo12(number)));
        }
        else {
            if (Math.abs(number)>9999999999.0 ||
                    (Math.abs(number)<0.0000000001 && number!=0) ||
                    (forceSN && number!=0) )
		format=String.format(format+"."
							+Integer.toString(decimalPlaces)+"e",
						roundTo12(number));
			else format=String.format(format+"."
							+ Integer.toString(decimalPlaces)+"f",
					roundTo12(number));
        }
		// If the result is still shorter than the pad width, zeros are added on the left and the
		// string is cut to the width. For example, width 6 and "-1.5" gives "0-1.5" padded to
		// "00-1.5".
		if (padDigits>0 && format.length()<padDigits) {
			format="000000000000000"+format;
			format=format.substring(format.length()-padDigits);
		}
		return format;
    }

    /**
     * Moves to the start of the given line. Returns whether the line lies inside the program; the
     * index is changed even when it does not.
     */
    private static boolean seekLine(int line) {
        lineIndex = line;
        charPos = 0;
        return (lineIndex >= 0 && lineIndex < lineCount);
    }

	private static void setLoadedProgram(String fn) 
	{
		includePath = null;
		// Only files with a bas extension, in any case, become the include path; any other name
		// clears it.
		if (FileManager.getExtension(fn).equalsIgnoreCase("bas"))
			includePath = fn;
	}

	private static boolean isIdentChar(char ch) 
	{
		// Letters, digits and underscore make up an identifier.
		return isAsciiLetter(ch) || isDigit(ch) || ('_' == ch);
	}

    private static boolean isWhitespaceChar(char ch) {
        // Control characters and space always count as whitespace. Characters above '~' count only
        // while echoFlag is set.
        return (ch <= ' ' || (echoFlag && ch > '~'));
    }

    /**
     * Maps the codes 1004 and 1005 to 1006 and 1007; any other code gives 0
     */
    private static char charToCode(char c) {
        char codeToken = 0;
        switch (c) {
            case '\u03ec':
                codeToken = 1006;
                break;
            case '\u03ed':
                codeToken = 1007;
                break;
        }
        return codeToken;
    }

    /**
     * Only the current line is scanned, and charPos stops at the end of the line text, so it never
     * moves past the end of the line.
     */
    private static void skipSpaces() {
        int l = lines[lineIndex].text.length();
        while (charPos < l && isWhitespaceChar(programCharAt(charPos))) {
            charPos++;
        }
    }

    // Returns true if the character is a letter or an underscore
    private static boolean isIdentifierChar(char c) {
        if (isAsciiLetter(c))
            return true;
        else
            return (c == '_');
    }   // isIdentifierChar()

    static private boolean isAsciiLetter(char c) {
        return ((c>='a' && c<='z') || (c>='A' && c<='Z'));
    }

    // Reads the next token of the current line: 10001 ends the line, 1001 starts a number, 999 is unknown.
    private static int nextToken() {
        // Leading blanks are skipped first, so the end-of-line test and the first-character
        // dispatch both see the first non-blank character.
        skipSpaces();
        int tok;
        // Running out of characters gives the same 10001 code as a comment, so callers treat a
        // trailing comment and a real line end alike.
        if (charPos >= lines[lineIndex].text.length()) {
            tok = 10001;
        } else if (!isDigit(programCharAt(charPos)) && programCharAt(charPos) != '.') {
            // Upper-casing here lets one case label such as 'A' cover both "abs" and "ABS".
            char p0 = Character.toUpperCase(programCharAt(charPos));
            // Kept as a local only to shorten the many regionMatches calls that follow.
            String s = lines[lineIndex].text;
            switch (p0) {
                case '!':
                    charPos++;
                    return 33;
                // Only the opening quote is consumed; the caller reads the string body starting at
                // charPos.
                case '"':
                    charPos++;
                    return 34;
                case '%':
                    charPos++;
                    return 1018;
                case '&':
                    charPos++;
                    return 38;
                // An apostrophe starts a comment: it returns the end-of-line code, so nothing
                // after it on the line is tokenized.
                case '\'':
                    charPos++;
                    return 10001;
                case '(':
                    charPos++;
                    return 40;
                case ')':
                    charPos++;
                    return 41;
                case '*':
                    charPos++;
                    return 42;
                case '+':
                    charPos++;
                    return 43;
                case ',':
                    charPos++;
                    return 44;
                case '-':
                    charPos++;
                    return 45;
                case '/':
                    charPos++;
                    return 47;
                case ':':
                    charPos++;
                    return 58;
                case ';':
                    charPos++;
                    return 59;
                // charPos is advanced before the second character is peeked, so a lone '<' has
                // already been consumed when 60 is returned.
                case '<':
                    // "<<" becomes 1011. No other two-character form starting with '<' is
                    // recognised here; any following character is left for the next call.
                    if (programCharAt(++charPos) == '<') {
                        charPos++;
                        return 1011;
                    }
                    return 60;
                case '=':
                    charPos++;
                    return 61;
                // '>' can be extended twice: ">" gives 62, ">>" gives 1012 and ">>>" gives 1013.
                // Each peek comes after the increment, so exactly the matched characters are
                // consumed.
                case '>':
                    if (programCharAt(++charPos) == '>') {
                        if (programCharAt(++charPos) == '>') {
                            charPos++;
                            return 1013;
                        }
                        return 1012;
                    }
                    return 62;
                case '?':
                    charPos++;
                    return 63;
                // Keywords with no '$' need the next character to fail isIdentChar. That rejects
                // longer identifiers that only begin with a keyword, so "ABSX" is not taken as
                // ABS. It also makes the order of checks with a shared prefix unimportant: ATAN
                // cannot match "ATAN2" because the '2' after it fails the boundary test.
                case 'A':
                    if (s.regionMatches(true, charPos, "AND", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1015;
                    }
                    if (s.regionMatches(true, charPos, "ABS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20021;
                    }
                    if (s.regionMatches(true, charPos, "ASIN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20007;
                    }
                    if (s.regionMatches(true, charPos, "ACOS", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20008;
                    }
                    if (s.regionMatches(true, charPos, "ATAN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20009;
                    }
                    if (s.regionMatches(true, charPos, "ATAN2", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20010;
                    }
                    if (s.regionMatches(true, charPos, "ASCII", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20086;
                    }
                    // Checking the shared "ARR" prefix once lets input that does not begin with it
                    // skip the whole nested group.
                    if (s.regionMatches(true, charPos, "ARR", 0, 3)) {
                        // Names ending in '$' are matched without a boundary check, because the
                        // '$' already closes the name. As a result, any characters after the '$'
                        // are left for the next call.
                        if (s.regionMatches(true, charPos, "ARRFORMAT$", 0, 10)) {
                            charPos += 10;
                            return 45009;
                        }
                        if (s.regionMatches(true, charPos, "ARRSTR$", 0, 7)) {
                            charPos += 7;
                            return 45008;
                        }
                        if (s.regionMatches(true, charPos, "ARRVAL", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40002;
                        }
                        if (s.regionMatches(true, charPos, "ARRSUM", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20094;
                        }
                        if (s.regionMatches(true, charPos, "ARRASCII", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40003;
                        }
                        if (s.regionMatches(true, charPos, "ARRCHR$", 0, 7)) {
                            charPos += 7;
                            return 30014;
                        }
                    }
                    if (s.regionMatches(true, charPos, "ARCRADIUS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10182;
                    }
                    if (s.regionMatches(true, charPos, "ARCBOUNDED", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10181;
                    }
                    if (s.regionMatches(true, charPos, "AXISX", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10140;
                    }
                    if (s.regionMatches(true, charPos, "AXISY", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10141;
                    }
                    // The '$' form is matched by prefix alone, like the other '$' names.
                    if (s.regionMatches(true, charPos, "ANDROIDVERSION$", 0, 15)) {
                        charPos += 15;
                        return 30089;
                    }
                    break;
                case 'B':
                    // The BIG group is tested only after the "BIG" prefix matches. Names that
                    // start with "BI" but not "BIG", such as BINDEC and BIN$, are handled after
                    // the group.
                    if (s.regionMatches(true, charPos, "BIG", 0, 3)) {
                        if (s.regionMatches(true, charPos, "BIGADD$", 0, 7)) {
                            charPos += 7;
                            return 30019;
                        }
                        if (s.regionMatches(true, charPos, "BIGSUB$", 0, 7)) {
                            charPos += 7;
                            return 30020;
                        }
                        if (s.regionMatches(true, charPos, "BIGMULT$", 0, 8)) {
                            charPos += 8;
                            return 30021;
                        }
                        if (s.regionMatches(true, charPos, "BIGDIV$", 0, 7)) {
                            charPos += 7;
                            return 30022;
                        }
                        if (s.regionMatches(true, charPos, "BIGDIVREM$", 0, 10)) {
                            charPos += 10;
                            return 45007;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOMPARE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20092;
                        }
                        if (s.regionMatches(true, charPos, "BIGMIN$", 0, 7)) {
                            charPos += 7;
                            return 30024;
                        }
                        if (s.regionMatches(true, charPos, "BIGMAX$", 0, 7)) {
                            charPos += 7;
                            return 30023;
                        }
                        if (s.regionMatches(true, charPos, "BIGSIGN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20093;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOINTLEFT$", 0, 13)) {
                            charPos += 13;
                            return 30025;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOINTRIGHT$", 0, 14)) {
                            charPos += 14;
                            return 30026;
                        }
                        if (s.regionMatches(true, charPos, "BIGABS$", 0, 7)) {
                            charPos += 7;
                            return 30027;
                        }
                        if (s.regionMatches(true, charPos, "BIGROUND$", 0, 9)) {
                            charPos += 9;
                            return 30028;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOW$", 0, 7)) {
                            charPos += 7;
                            return 30029;
                        }
                        if (s.regionMatches(true, charPos, "BIGSQRT$", 0, 8)) {
                            charPos += 8;
                            return 30030;
                        }
                        if (s.regionMatches(true, charPos, "BIGSCINOT$", 0, 10)) {
                            charPos += 10;
                            return 30031;
                        }
                        if (s.regionMatches(true, charPos, "BIGFIXDECIMAL", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10006;
                        }
                        if (s.regionMatches(true, charPos, "BIGPADDIGITS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10007;
                        }
                        if (s.regionMatches(true, charPos, "BIGMAXDIGITS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10008;
                        }
                        if (s.regionMatches(true, charPos, "BIGPI$", 0, 6)) {
                            charPos += 6;
                            return 30032;
                        }
                        if (s.regionMatches(true, charPos, "BIGE$", 0, 5)) {
                            charPos += 5;
                            return 30033;
                        }
                        if (s.regionMatches(true, charPos, "BIGEXP$", 0, 7)) {
                            charPos += 7;
                            return 30034;
                        }
                        // BIGLN$ and BIGLOG$ return the same code, 30035, so the two spellings are
                        // interchangeable in the program text.
                        if (s.regionMatches(true, charPos, "BIGLN$", 0, 6)) {
                            charPos += 6;
                            return 30035;
                        }
                        if (s.regionMatches(true, charPos, "BIGLOG$", 0, 7)) {
                            charPos += 7;
                            return 30035;
                        }
                        // BIGLOGB$ is checked after BIGLOG$. That cannot capture it, because the
                        // "BIGLOG$" pattern needs '$' where BIGLOGB$ has 'B'.
                        if (s.regionMatches(true, charPos, "BIGLOGB$", 0, 8)) {
                            charPos += 8;
                            return 30036;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOWXY$", 0, 9)) {
                            charPos += 9;
                            return 30037;
                        }
                        if (s.regionMatches(true, charPos, "BIGROOT$", 0, 8)) {
                            charPos += 8;
                            return 30038;
                        }
                        if (s.regionMatches(true, charPos, "BIGSIN$", 0, 7)) {
                            charPos += 7;
                            return 30039;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOS$", 0, 7)) {
                            charPos += 7;
                            return 30040;
                        }
                        if (s.regionMatches(true, charPos, "BIGTAN$", 0, 7)) {
                            charPos += 7;
                            return 30041;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOT$", 0, 7)) {
                            charPos += 7;
                            return 30042;
                        }
                        if (s.regionMatches(true, charPos, "BIGASIN$", 0, 8)) {
                            charPos += 8;
                            return 30043;
                        }
                        if (s.regionMatches(true, charPos, "BIGACOS$", 0, 8)) {
                            charPos += 8;
                            return 30044;
                        }
                        if (s.regionMatches(true, charPos, "BIGATAN$", 0, 8)) {
                            charPos += 8;
                            return 30045;
                        }
                        if (s.regionMatches(true, charPos, "BIGHYPOT$", 0, 9)) {
                            charPos += 9;
                            return 30046;
                        }
                        if (s.regionMatches(true, charPos, "BIGMODPI$", 0, 9)) {
                            charPos += 9;
                            return 30047;
                        }
                        if (s.regionMatches(true, charPos, "BIGMOD2PI$", 0, 10)) {
                            charPos += 10;
                            return 30048;
                        }
                        if (s.regionMatches(true, charPos, "BIGDEG$", 0, 7)) {
                            charPos += 7;
                            return 30049;
                        }
                        if (s.regionMatches(true, charPos, "BIGRAD$", 0, 7)) {
                            charPos += 7;
                            return 30050;
                        }
                        if (s.regionMatches(true, charPos, "BIGFACT$", 0, 8)) {
                            charPos += 8;
                            return 30051;
                        }
                        if (s.regionMatches(true, charPos, "BIGINT$", 0, 7)) {
                            charPos += 7;
                            return 30052;
                        }
                        if (s.regionMatches(true, charPos, "BIGFLOOR$", 0, 9)) {
                            charPos += 9;
                            return 30053;
                        }
                        if (s.regionMatches(true, charPos, "BIGCEIL$", 0, 8)) {
                            charPos += 8;
                            return 30054;
                        }
                        if (s.regionMatches(true, charPos, "BIGREM$", 0, 7)) {
                            charPos += 7;
                            return 30055;
                        }
                        if (s.regionMatches(true, charPos, "BIGMOD$", 0, 7)) {
                            charPos += 7;
                            return 30056;
                        }
                    }
                    if (s.regionMatches(true, charPos, "BINDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20083;
                    }
                    // BIN$ is matched as a plain prefix, so it has to be written with its '$' to
                    // reach 30013. Plain "BIN" falls through to 999.
                    if (s.regionMatches(true, charPos, "BIN$", 0, 4)) {
                        charPos += 4;
                        return 30013;
                    }
                    if (s.regionMatches(true, charPos, "BASICVERSION$", 0, 13)) {
                        charPos += 13;
                        return 30090;
                    }
                    if (s.regionMatches(true, charPos, "BLUETOOTH", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10065;
                    }
                    // Commands starting with "BT" are grouped behind one prefix test, as with the
                    // other device families.
                    if (s.regionMatches(true, charPos, "BT", 0, 2)) {
                        // BTREAD$ is tested before BTREAD. The bare form would not match "BTREAD$"
                        // anyway, because it needs a non-identifier character after the name,
                        // unless isIdentChar accepts '$'.
                        if (s.regionMatches(true, charPos, "BTREAD$", 0, 7)) {
                            charPos += 7;
                            return 30072;
                        }
                        if (s.regionMatches(true, charPos, "BTGETSIZE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20072;
                        }
                        if (s.regionMatches(true, charPos, "BTGETSTATE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20071;
                        }
                        if (s.regionMatches(true, charPos, "BTCONNECT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10067;
                        }
                        if (s.regionMatches(true, charPos, "BTLISTEN", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10068;
                        }
                        if (s.regionMatches(true, charPos, "BTCLOSE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10069;
                        }
                        if (s.regionMatches(true, charPos, "BTGETPAIRED$", 0, 12)) {
                            charPos += 12;
                            return 45010;
                        }
                        if (s.regionMatches(true, charPos, "BTGETERROR$", 0, 11)) {
                            charPos += 11;
                            return 30069;
                        }
                        if (s.regionMatches(true, charPos, "BTGETNAME$", 0, 10)) {
                            charPos += 10;
                            return 30070;
                        }
                        if (s.regionMatches(true, charPos, "BTGETADDRESS$", 0, 13)) {
                            charPos += 13;
                            return 30071;
                        }
                        if (s.regionMatches(true, charPos, "BTDISCOVERABLE", 0, 14)) {
                            charPos += 14;
                            return 10066;
                        }
                        // BTREAD, BTREADLN and BTREADUTF can sit in any order, because each one's
                        // boundary test rejects the longer names.
                        if (s.regionMatches(true, charPos, "BTREAD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10167;
                        }
                        if (s.regionMatches(true, charPos, "BTREADLN", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10168;
                        }
                        if (s.regionMatches(true, charPos, "BTREADUTF", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10169;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10070;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITELN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10170;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITEUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10171;
                        }
                    }
                    break;
                case 'C':
                    // Under 'C', the word-boundary test is what keeps pairs apart: COS versus
                    // COSH, COLOR versus COLORRGBA, and COPY versus COPYBITMAP and COPYSURFACE.
                    if (s.regionMatches(true, charPos, "CASE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10019;
                    }
                    if (s.regionMatches(true, charPos, "CEIL", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20024;
                    }
                    if (s.regionMatches(true, charPos, "CHDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10046;
                    }
                    // CHR$ is matched by prefix alone, so a following identifier character does
                    // not stop the match.
                    if (s.regionMatches(true, charPos, "CHR$", 0, 4)) {
                        charPos += 4;
                        return 30000;
                    }
                    if (s.regionMatches(true, charPos, "CIRCLE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10134;
                    }
                    if (s.regionMatches(true, charPos, "CLOSE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10032;
                    }
                    if (s.regionMatches(true, charPos, "CLS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10098;
                    }
                    if (s.regionMatches(true, charPos, "COLOR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10130;
                    }
                    if (s.regionMatches(true, charPos, "COLORRGBA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10131;
                    }
                    if (s.regionMatches(true, charPos, "COPY", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10043;
                    }
                    if (s.regionMatches(true, charPos, "COPYBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 50003;
                    }
                    if (s.regionMatches(true, charPos, "COPYSURFACE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50002;
                    }
                    if (s.regionMatches(true, charPos, "COS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20004;
                    }
                    if (s.regionMatches(true, charPos, "COSH", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20005;
                    }
                    if (s.regionMatches(true, charPos, "CREATEARRAYLIST", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                        charPos += 15;
                        return 50016;
                    }
                    if (s.regionMatches(true, charPos, "CREATEBITMAP", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                        charPos += 12;
                        return 50001;
                    }
                    if (s.regionMatches(true, charPos, "CREATEHASHTABLE", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                        charPos += 15;
                        return 50018;
                    }
                    if (s.regionMatches(true, charPos, "CREATEQUEUE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50015;
                    }
                    if (s.regionMatches(true, charPos, "CREATESPARSEARRAY", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                        charPos += 17;
                        return 50017;
                    }
                    if (s.regionMatches(true, charPos, "CREATESTACK", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50014;
                    }
                    if (s.regionMatches(true, charPos, "CUBERT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20020;
                    }
                    break;
                case 'D':
                    // DO needs a boundary as well. Without it, every word starting with "DO" would
                    // be read as the loop keyword.
                    if (s.regionMatches(true, charPos, "DO", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10022;
                    }
                    if (s.regionMatches(true, charPos, "DRAWTEXT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10138;
                    }
                    if (s.regionMatches(true, charPos, "DRAWBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10139;
                    }
                    if (s.regionMatches(true, charPos, "DELETE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10042;
                    }
                    if (s.regionMatches(true, charPos, "DIALOG", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10103;
                    }
                    // DIR$ and DIR both return 45003, so the '$' is optional for this name. The
                    // '$' form is tested first because the bare form would reject "DIR$" only if
                    // isIdentChar treats '$' as a non-identifier character.
                    if (s.regionMatches(true, charPos, "DIR$", 0, 4)) {
                        charPos += 4;
                        return 45003;
                    }
                    if (s.regionMatches(true, charPos, "DIR", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 45003;
                    }
                    if (s.regionMatches(true, charPos, "DIM", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10009;
                    }
                    // DIST3D is listed before DIST. The order does not matter for correctness,
                    // because the boundary test on DIST rejects the '3' that follows.
                    if (s.regionMatches(true, charPos, "DIST3D", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20030;
                    }
                    if (s.regionMatches(true, charPos, "DIST", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20029;
                    }
                    // DEGREE returns 10005 and DEG returns 20011; they are separate tokens, not
                    // spellings of one.
                    if (s.regionMatches(true, charPos, "DEGREE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10005;
                    }
                    if (s.regionMatches(true, charPos, "DEG", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20011;
                    }
                    if (s.regionMatches(true, charPos, "DEVICEID$", 0, 9)) {
                        charPos += 9;
                        return 30058;
                    }
                    break;
                case 'E':
                    // ELSE and ELSEIF are told apart by the boundary check, so ELSE cannot swallow
                    // the first four letters of ELSEIF.
                    if (s.regionMatches(true, charPos, "ELSE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10015;
                    }
                    if (s.regionMatches(true, charPos, "ELSEIF", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10016;
                    }
                    if (s.regionMatches(true, charPos, "ENDIF", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10017;
                    }
                    if (s.regionMatches(true, charPos, "EXIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10024;
                    }
                    if (s.regionMatches(true, charPos, "EOF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20034;
                    }
                    if (s.regionMatches(true, charPos, "EDIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10027;
                    }
                    if (s.regionMatches(true, charPos, "EXP", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20016;
                    }
                    // This single-letter match ignores case, so both "e" and "E" become 20000 when
                    // followed by a non-identifier character. A one-letter variable named E
                    // therefore never reaches the identifier path.
                    if (s.regionMatches(true, charPos, "e", 0, 1) && !isIdentChar(programCharAt(charPos + 1))) {
                        charPos++;
                        return 20000;
                    }
                    // END is tested after the one-letter "e". They cannot clash, because the 'N'
                    // following 'E' fails that boundary test.
                    if (s.regionMatches(true, charPos, "END", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10002;
                    }
                    break;
                case 'F':
                    if (s.regionMatches(true, charPos, "FOR", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10020;
                    }
                    if (s.regionMatches(true, charPos, "FIXDECIMAL", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10106;
                    }
                    // FORMAT$ and FORMATTIME$ cannot clash: "FORMAT$" needs '$' at the seventh
                    // position, where FORMATTIME$ has 'T'.
                    if (s.regionMatches(true, charPos, "FORMAT$", 0, 7)) {
                        charPos += 7;
                        return 30018;
                    }
                    if (s.regionMatches(true, charPos, "FORMATTIME$", 0, 11)) {
                        charPos += 11;
                        return 30017;
                    }
                    if (s.regionMatches(true, charPos, "FLOOR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20023;
                    }
                    // The FTP commands are grouped behind a single "FTP" prefix test.
                    if (s.regionMatches(true, charPos, "FTP", 0, 3)) {
                        if (s.regionMatches(true, charPos, "FTPOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10076;
                        }
                        if (s.regionMatches(true, charPos, "FTPCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10077;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20076;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30078;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETREPLY$", 0, 12)) {
                            charPos += 12;
                            return 30079;
                        }
                        if (s.regionMatches(true, charPos, "FTPCHDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10078;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETDIR$", 0, 10)) {
                            charPos += 10;
                            return 30080;
                        }
                        // FTPDIR$ and FTPDIRFULL$ differ at the seventh character, '$' versus 'F',
                        // so either order works.
                        if (s.regionMatches(true, charPos, "FTPDIR$", 0, 7)) {
                            charPos += 7;
                            return 45004;
                        }
                        if (s.regionMatches(true, charPos, "FTPDIRFULL$", 0, 11)) {
                            charPos += 11;
                            return 45005;
                        }
                        if (s.regionMatches(true, charPos, "FTPMKDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10083;
                        }
                        if (s.regionMatches(true, charPos, "FTPRMDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10084;
                        }
                        if (s.regionMatches(true, charPos, "FTPGET", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10079;
                        }
                        if (s.regionMatches(true, charPos, "FTPPUT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10080;
                        }
                        if (s.regionMatches(true, charPos, "FTPRENAME", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10081;
                        }
                        if (s.regionMatches(true, charPos, "FTPDELETE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10082;
                        }
                        // FTPCMD$ still returns its token after showError is called, so tokenizing
                        // goes on past the obsolete name. The bare FTPCMD below is the current
                        // form, with a different code.
                        if (s.regionMatches(true, charPos, "FTPCMD$", 0, 7)) {
                            charPos += 7;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 45006;
                        }
                        if (s.regionMatches(true, charPos, "FTPCMD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10156;
                        }
                    }
                    break;
                case 'G':
                    // GOTO and GOSUB are the flow-control keywords under 'G'; both need the
                    // boundary check.
                    if (s.regionMatches(true, charPos, "GOTO", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10010;
                    }
                    if (s.regionMatches(true, charPos, "GOSUB", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10011;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHICS", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10127;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHAREA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10142;
                    }
                    // GETGRAPHAREA sits outside the "GET" group but still matches. The group only
                    // returns on a match, so a failed "GET" group falls through to the later
                    // checks.
                    if (s.regionMatches(true, charPos, "GETGRAPHAREA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                        charPos += 12;
                        return 40008;
                    }
                    if (s.regionMatches(true, charPos, "GRID", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10143;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHXY", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10144;
                    }
                    if (s.regionMatches(true, charPos, "GPS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10148;
                    }
                    if (s.regionMatches(true, charPos, "GLOBAL", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10151;
                    }
                    // Inside the "GET" group, the bare GET (10174) is tested first. Its boundary
                    // test stops it from swallowing GETPIXEL and the other longer names.
                    if (s.regionMatches(true, charPos, "GET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "GET", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                            charPos += 3;
                            return 10174;
                        }
                        // GETPIXEL and GETPIXELRGBA are told apart by the boundary check, as are
                        // GETBITMAPPIXEL and GETBITMAPPIXELRGBA.
                        if (s.regionMatches(true, charPos, "GETPIXEL", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40009;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPPIXEL", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40010;
                        }
                        if (s.regionMatches(true, charPos, "GETPIXELRGBA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40011;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPPIXELRGBA", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 40012;
                        }
                        if (s.regionMatches(true, charPos, "GETDIM", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40000;
                        }
                        if (s.regionMatches(true, charPos, "GETFREEMEM", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20033;
                        }
                        if (s.regionMatches(true, charPos, "GETSENSORS", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 45002;
                        }
                        if (s.regionMatches(true, charPos, "GETACCELEROMETER", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40004;
                        }
                        if (s.regionMatches(true, charPos, "GETGYROSCOPE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40005;
                        }
                        if (s.regionMatches(true, charPos, "GETLIGHT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20095;
                        }
                        if (s.regionMatches(true, charPos, "GETMAGNETICFIELD", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40006;
                        }
                        if (s.regionMatches(true, charPos, "GETORIENTATION", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40007;
                        }
                        if (s.regionMatches(true, charPos, "GETPRESSURE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20096;
                        }
                        if (s.regionMatches(true, charPos, "GETPROXIMITY", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20097;
                        }
                        if (s.regionMatches(true, charPos, "GETTEMPERATURE", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20098;
                        }
                        // GETGPSPROVIDER$ is a '$' name and needs no boundary test, unlike its
                        // GETGPS neighbours.
                        if (s.regionMatches(true, charPos, "GETGPSPROVIDER$", 0, 15)) {
                            charPos += 15;
                            return 30059;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSACCURACY", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20099;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSSTATUS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20100;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSTIME", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20101;
                        }
                        if (s.regionMatches(true, charPos, "GETALTITUDE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20102;
                        }
                        if (s.regionMatches(true, charPos, "GETBEARING", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20103;
                        }
                        if (s.regionMatches(true, charPos, "GETLATITUDE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20104;
                        }
                        if (s.regionMatches(true, charPos, "GETLONGITUDE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20105;
                        }
                        if (s.regionMatches(true, charPos, "GETSPEED", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20106;
                        }
                        if (s.regionMatches(true, charPos, "GETAUDIODURATION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20042;
                        }
                        if (s.regionMatches(true, charPos, "GETAUDIOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20043;
                        }
                        if (s.regionMatches(true, charPos, "GETVIDEODURATION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20044;
                        }
                        if (s.regionMatches(true, charPos, "GETVIDEOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20045;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPWIDTH", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20046;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPHEIGHT", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20047;
                        }
                        if (s.regionMatches(true, charPos, "GETTEXTWIDTH", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20048;
                        }
                        if (s.regionMatches(true, charPos, "GETTEXTHEIGHT", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 20049;
                        }
                        if (s.regionMatches(true, charPos, "GETCLIPBOARD$", 0, 13)) {
                            charPos += 13;
                            return 30060;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYSTATUS", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20107;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYLEVEL", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20108;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYSCALE", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20109;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYTEMP", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20110;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYVOLTS", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20111;
                        }
                        if (s.regionMatches(true, charPos, "GETFILETIME", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20113;
                        }
                        if (s.regionMatches(true, charPos, "GETFILESIZE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20112;
                        }
                        if (s.regionMatches(true, charPos, "GETSIZE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20134;
                        }
                        if (s.regionMatches(true, charPos, "GETTYPE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20135;
                        }
                        if (s.regionMatches(true, charPos, "GETOBJTYPE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20136;
                        }
                    }
                    break;
                case 'H':
                    if (s.regionMatches(true, charPos, "HYPOT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20013;
                    }
                    // HEX$ and HEXDEC differ at the fourth character, so their order has no
                    // effect.
                    if (s.regionMatches(true, charPos, "HEX$", 0, 4)) {
                        charPos += 4;
                        return 30016;
                    }
                    if (s.regionMatches(true, charPos, "HEXDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20085;
                    }
                    if (s.regionMatches(true, charPos, "HIDESKB", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10030;
                    }
                    // The HTTP group sits in front of the HTML group. Input such as "HTML..."
                    // fails the "HTTP" prefix and drops through to the next test.
                    if (s.regionMatches(true, charPos, "HTTP", 0, 4)) {
                        if (s.regionMatches(true, charPos, "HTTPGETCOOKIE$", 0, 14)) {
                            charPos += 14;
                            return 30081;
                        }
                        if (s.regionMatches(true, charPos, "HTTPSETCOOKIE", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10085;
                        }
                        if (s.regionMatches(true, charPos, "HTTPDOWNLOAD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20077;
                        }
                        // HTTPGET$ and HTTPPOST$ report the obsolete-function error but still
                        // return their own tokens. The bare HTTPGET and HTTPPOST forms below are
                        // separate tokens.
                        if (s.regionMatches(true, charPos, "HTTPGET$", 0, 8)) {
                            charPos += 8;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 30082;
                        }
                        if (s.regionMatches(true, charPos, "HTTPPOST$", 0, 9)) {
                            charPos += 9;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 30083;
                        }
                        if (s.regionMatches(true, charPos, "HTTPGET", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10157;
                        }
                        if (s.regionMatches(true, charPos, "HTTPPOST", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10158;
                        }
                        // HTTPGETERROR$ cannot be captured by HTTPGET: the boundary test fails on
                        // the 'E' that follows it.
                        if (s.regionMatches(true, charPos, "HTTPGETERROR$", 0, 13)) {
                            charPos += 13;
                            return 30084;
                        }
                    }
                    if (s.regionMatches(true, charPos, "HTML", 0, 4)) {
                        if (s.regionMatches(true, charPos, "HTMLBROWSER", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10086;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADDATA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10087;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADFILE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10088;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADURL", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10089;
                        }
                        if (s.regionMatches(true, charPos, "HTMLINPUT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10090;
                        }
                        if (s.regionMatches(true, charPos, "HTMLESCAPE$", 0, 11)) {
                            charPos += 11;
                            return 30085;
                        }
                        if (s.regionMatches(true, charPos, "HTMLUNESCAPE$", 0, 13)) {
                            charPos += 13;
                            return 30086;
                        }
                    }
                    break;
                case 'I':
                    if (s.regionMatches(true, charPos, "IF", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10014;
                    }
                    // IIF$ returns 30001 and bare IIF returns 20078. The suffix chooses between
                    // two functions, not two spellings of one.
                    if (s.regionMatches(true, charPos, "IIF$", 0, 4)) {
                        charPos += 4;
                        return 30001;
                    }
                    if (s.regionMatches(true, charPos, "IIF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20078;
                    }
                    // Everything starting with "IS" goes into this group, and the "ISSQL" names
                    // are nested one level deeper.
                    if (s.regionMatches(true, charPos, "IS", 0, 2)) {
                        if (s.regionMatches(true, charPos, "ISBIGNUMBER", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20035;
                        }
                        if (s.regionMatches(true, charPos, "ISNUMBER", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20036;
                        }
                        if (s.regionMatches(true, charPos, "ISFILE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20037;
                        }
                        if (s.regionMatches(true, charPos, "ISDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 20038;
                        }
                        if (s.regionMatches(true, charPos, "ISSQL", 0, 5)) {
                            if (s.regionMatches(true, charPos, "ISSQLBEFOREFIRST", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                                charPos += 16;
                                return 20051;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLCURSOROPEN", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                                charPos += 15;
                                return 20050;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLAFTERLAST", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20052;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLCOLNULL", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                                charPos += 12;
                                return 20053;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLFIRST", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                                charPos += 10;
                                return 20054;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLLAST", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20055;
                            }
                        }
                        if (s.regionMatches(true, charPos, "ISTTSREADY", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20039;
                        }
                        if (s.regionMatches(true, charPos, "ISTTSSPEAKING", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 20040;
                        }
                        if (s.regionMatches(true, charPos, "ISMATCHOLSPD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20127;
                        }
                        if (s.regionMatches(true, charPos, "ISMATLUNONSINGULAR", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 20129;
                        }
                        if (s.regionMatches(true, charPos, "ISMATQRFULLRANK", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20130;
                        }
                    }
                    // The ITEM names are grouped behind one prefix test.
                    if (s.regionMatches(true, charPos, "ITEM", 0, 4)) {
                        if (s.regionMatches(true, charPos, "ITEMCOUNT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20079;
                        }
                        if (s.regionMatches(true, charPos, "ITEMLOCATE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20080;
                        }
                        if (s.regionMatches(true, charPos, "ITEMADD$", 0, 8)) {
                            charPos += 8;
                            return 30088;
                        }
                        if (s.regionMatches(true, charPos, "ITEMINSERT$", 0, 11)) {
                            charPos += 11;
                            return 30061;
                        }
                        if (s.regionMatches(true, charPos, "ITEMEXTRACT$", 0, 12)) {
                            charPos += 12;
                            return 30062;
                        }
                        if (s.regionMatches(true, charPos, "ITEMREMOVE$", 0, 11)) {
                            charPos += 11;
                            return 30063;
                        }
                        if (s.regionMatches(true, charPos, "ITEMREPLACE$", 0, 12)) {
                            charPos += 12;
                            return 30064;
                        }
                        if (s.regionMatches(true, charPos, "ITEMJOIN$", 0, 9)) {
                            charPos += 9;
                            return 30065;
                        }
                        // ITEMSPLIT$ and ITEMSPLIT both return 45001, so the '$' is optional, as
                        // with DIR.
                        if (s.regionMatches(true, charPos, "ITEMSPLIT$", 0, 10)) {
                            charPos += 10;
                            return 45001;
                        }
                        if (s.regionMatches(true, charPos, "ITEMSPLIT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 45001;
                        }
                    }
                    // INT, INSTR, INPUT and INPUTKEY share leading letters; each is kept apart
                    // only by its boundary check.
                    if (s.regionMatches(true, charPos, "INT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20022;
                    }
                    if (s.regionMatches(true, charPos, "INSTR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20091;
                    }
                    if (s.regionMatches(true, charPos, "INPUT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10026;
                    }
                    if (s.regionMatches(true, charPos, "INPUTKEY", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10028;
                    }
                    break;
                case 'L':
                    if (s.regionMatches(true, charPos, "LOOP", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10023;
                    }
                    if (s.regionMatches(true, charPos, "LINE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10133;
                    }
                    if (s.regionMatches(true, charPos, "LEN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20087;
                    }
                    if (s.regionMatches(true, charPos, "LEFT$", 0, 5)) {
                        charPos += 5;
                        return 30003;
                    }
                    if (s.regionMatches(true, charPos, "LOWER$", 0, 6)) {
                        charPos += 6;
                        return 30010;
                    }
                    // LN returns 20014 and LOG returns 20015; they are separate codes. LOG10 gets
                    // its own code, 20017, and the boundary test on LOG rejects the '1' that
                    // follows.
                    if (s.regionMatches(true, charPos, "LN", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 20014;
                    }
                    if (s.regionMatches(true, charPos, "LOG", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20015;
                    }
                    if (s.regionMatches(true, charPos, "LOG10", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20017;
                    }
                    if (s.regionMatches(true, charPos, "LIST", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10105;
                    }
                    // LET is recognised as 10000, the lowest statement code in this table.
                    if (s.regionMatches(true, charPos, "LET", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10000;
                    }
                    if (s.regionMatches(true, charPos, "LOADBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 50000;
                    }
                    break;
                case 'M':
                    // MID$ is matched by prefix alone. It comes before MOD, MAX and MIN, which all
                    // need a boundary.
                    if (s.regionMatches(true, charPos, "MID$", 0, 4)) {
                        charPos += 4;
                        return 30005;
                    }
                    // MOD returns an operator code, 1017, in the same range as AND (1015) and OR
                    // (1016), not a function code.
                    if (s.regionMatches(true, charPos, "MOD", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1017;
                    }
                    if (s.regionMatches(true, charPos, "MAX", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20026;
                    }
                    if (s.regionMatches(true, charPos, "MIN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20027;
                    }
                    if (s.regionMatches(true, charPos, "MKDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10044;
                    }
                    // The matrix names are grouped behind "MAT". Names that share a stem, such as
                    // MATLU, MATLUDET and MATLUSOLVE, are kept apart only by the boundary test
                    // after each candidate.
                    if (s.regionMatches(true, charPos, "MAT", 0, 3)) {
                        if (s.regionMatches(true, charPos, "MATDET", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20119;
                        }
                        if (s.regionMatches(true, charPos, "MATCOND", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20120;
                        }
                        if (s.regionMatches(true, charPos, "MATRANK", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20121;
                        }
                        if (s.regionMatches(true, charPos, "MATNORM1", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20122;
                        }
                        if (s.regionMatches(true, charPos, "MATNORM2", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20123;
                        }
                        if (s.regionMatches(true, charPos, "MATNORMF", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20124;
                        }
                        if (s.regionMatches(true, charPos, "MATTRACE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20126;
                        }
                        if (s.regionMatches(true, charPos, "MATNORMINF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20125;
                        }
                        if (s.regionMatches(true, charPos, "MATADD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40013;
                        }
                        if (s.regionMatches(true, charPos, "MATSUB", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40014;
                        }
                        if (s.regionMatches(true, charPos, "MATMULT", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 40015;
                        }
                        if (s.regionMatches(true, charPos, "MATSOLVE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40016;
                        }
                        if (s.regionMatches(true, charPos, "MATUMINUS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 40017;
                        }
                        if (s.regionMatches(true, charPos, "MATRANDOM", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 40018;
                        }
                        if (s.regionMatches(true, charPos, "MATINVERSE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40019;
                        }
                        if (s.regionMatches(true, charPos, "MATIDENTITY", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 40020;
                        }
                        if (s.regionMatches(true, charPos, "MATTRANSPOSE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40021;
                        }
                        if (s.regionMatches(true, charPos, "MATSOLVETRANSPOSE", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                            charPos += 17;
                            return 40022;
                        }
                        // MATCHOL comes before MATCHOLSOLVE and MATCHOLTRIFACTOR. It cannot take
                        // them, because its boundary test fails on the 'S' or 'T' that follows.
                        if (s.regionMatches(true, charPos, "MATCHOL", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 50009;
                        }
                        if (s.regionMatches(true, charPos, "MATCHOLSOLVE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40024;
                        }
                        if (s.regionMatches(true, charPos, "MATCHOLTRIFACTOR", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40023;
                        }
                        if (s.regionMatches(true, charPos, "MATEIG", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 50010;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGREAL", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40027;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGVECTOR", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40028;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGIMAGINARY", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 40026;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGBLOCKDIAGONAL", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40025;
                        }
                        if (s.regionMatches(true, charPos, "MATLU", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 50011;
                        }
                        if (s.regionMatches(true, charPos, "MATLUDET", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20128;
                        }
                        if (s.regionMatches(true, charPos, "MATLUPIVOT", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40029;
                        }
                        if (s.regionMatches(true, charPos, "MATLULOWERTRIFACTOR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40030;
                        }
                        if (s.regionMatches(true, charPos, "MATLUUPPERTRIFACTOR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40031;
                        }
                        if (s.regionMatches(true, charPos, "MATLUSOLVE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40032;
                        }
                        if (s.regionMatches(true, charPos, "MATQR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 50012;
                        }
                        if (s.regionMatches(true, charPos, "MATQRHOUSEHOLDERVECTORS", 0, 23) && !isIdentChar(programCharAt(charPos + 23))) {
                            charPos += 23;
                            return 40033;
                        }
                        if (s.regionMatches(true, charPos, "MATQRORTHOGONALFACTOR", 0, 21) && !isIdentChar(programCharAt(charPos + 21))) {
                            charPos += 21;
                            return 40034;
                        }
                        if (s.regionMatches(true, charPos, "MATQRTRIFACTOR", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40035;
                        }
                        if (s.regionMatches(true, charPos, "MATQRSOLVE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40036;
                        }
                        if (s.regionMatches(true, charPos, "MATSVD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 50013;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDCOND", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20131;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDRANK", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20133;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDNORM2", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20132;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDLEFTSINGULAR", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 40039;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDRIGHTSINGULAR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40040;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDSINGULARVALUES", 0, 20) && !isIdentChar(programCharAt(charPos + 20))) {
                            charPos += 20;
                            return 40038;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDSINGULARDIAGONAL", 0, 22) && !isIdentChar(programCharAt(charPos + 22))) {
                            charPos += 22;
                            return 40037;
                        }
                    }
                    break;
                case 'N':
                    // NOT gives 1014, next to AND and OR in the operator range, so an expression
                    // parser can tell it apart from statements.
                    if (s.regionMatches(true, charPos, "NOT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1014;
                    }
                    if (s.regionMatches(true, charPos, "NEXT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10021;
                    }
                    if (s.regionMatches(true, charPos, "NET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "NETGETIP$", 0, 9)) {
                            charPos += 9;
                            return 30087;
                        }
                        if (s.regionMatches(true, charPos, "NETPING", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20073;
                        }
                    }
                    break;
                case 'O':
                    if (s.regionMatches(true, charPos, "OVAL", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10135;
                    }
                    // OR is tested after OVAL, and ORIENTATION comes later still. The boundary
                    // test keeps OR from taking the first two letters of ORIENTATION.
                    if (s.regionMatches(true, charPos, "OR", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 1016;
                    }
                    if (s.regionMatches(true, charPos, "ON", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10012;
                    }
                    // OFF returns 1022. That is a modifier-range code, not a statement code.
                    if (s.regionMatches(true, charPos, "OFF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1022;
                    }
                    if (s.regionMatches(true, charPos, "OPEN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10031;
                    }
                    if (s.regionMatches(true, charPos, "OCT$", 0, 4)) {
                        charPos += 4;
                        return 30015;
                    }
                    if (s.regionMatches(true, charPos, "OCTDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20084;
                    }
                    if (s.regionMatches(true, charPos, "ORIENTATION", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10116;
                    }
                    break;
                case 'P':
                    if (s.regionMatches(true, charPos, "PARTIAL", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10177;
                    }
                    if (s.regionMatches(true, charPos, "PADDIGITS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10107;
                    }
                    if (s.regionMatches(true, charPos, "PARSE$", 0, 6)) {
                        charPos += 6;
                        return 30057;
                    }
                    if (s.regionMatches(true, charPos, "PARSETIME", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 20032;
                    }
                    // PI needs a boundary test; otherwise any identifier starting with "PI" would
                    // be read as the constant.
                    if (s.regionMatches(true, charPos, "PI", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 20001;
                    }
                    if (s.regionMatches(true, charPos, "POINT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10132;
                    }
                    if (s.regionMatches(true, charPos, "POLY", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10183;
                    }
                    if (s.regionMatches(true, charPos, "POPUP", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10104;
                    }
                    if (s.regionMatches(true, charPos, "POW", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20018;
                    }
                    if (s.regionMatches(true, charPos, "PRINT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10025;
                    }
                    if (s.regionMatches(true, charPos, "PROGRESS", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10102;
                    }
                    if (s.regionMatches(true, charPos, "PUT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10175;
                    }
                    if (s.regionMatches(true, charPos, "PLAYAUDIO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10117;
                    }
                    if (s.regionMatches(true, charPos, "PAUSEAUDIO", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10119;
                    }
                    if (s.regionMatches(true, charPos, "PLAYVIDEO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10122;
                    }
                    if (s.regionMatches(true, charPos, "PAUSEVIDEO", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10124;
                    }
                    if (s.regionMatches(true, charPos, "PLAYYOUTUBE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10097;
                    }
                    break;
                case 'R':
                    // RAD (20012) and RADIAN (10004) are distinct tokens, told apart by the
                    // boundary test.
                    if (s.regionMatches(true, charPos, "RAD", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20012;
                    }
                    if (s.regionMatches(true, charPos, "RADIAN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10004;
                    }
                    if (s.regionMatches(true, charPos, "READ", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10033;
                    }
                    // READFILEA and READFILEI cannot clash with READ, because READ's boundary test
                    // fails on the 'F'.
                    if (s.regionMatches(true, charPos, "READFILEA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10036;
                    }
                    if (s.regionMatches(true, charPos, "READFILEI", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10035;
                    }
                    if (s.regionMatches(true, charPos, "READLN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10034;
                    }
                    if (s.regionMatches(true, charPos, "RECT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10136;
                    }
                    if (s.regionMatches(true, charPos, "REDIM", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10173;
                    }
                    if (s.regionMatches(true, charPos, "REGEXREPLACE$", 0, 13)) {
                        charPos += 13;
                        return 30007;
                    }
                    if (s.regionMatches(true, charPos, "REMOVE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10176;
                    }
                    // REM is matched through isRemAt instead of regionMatches. Like the
                    // apostrophe, it returns the end-of-line code, so the rest of the line is
                    // ignored. This test comes after REMOVE, so REMOVE has already matched before
                    // the "REM" prefix is checked.
                    if (isRemAt(s, charPos)) {
                        charPos += 3;  // skip "REM"
                        return 10001;
                    }
                    if (s.regionMatches(true, charPos, "RENAME", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10041;
                    }
                    if (s.regionMatches(true, charPos, "REPLACE$", 0, 8)) {
                        charPos += 8;
                        return 30006;
                    }
                    if (s.regionMatches(true, charPos, "RESUMEAUDIO", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10120;
                    }
                    if (s.regionMatches(true, charPos, "RESUMEVIDEO", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10125;
                    }
                    // RETURN is tested after the REM check, which must not accept it as a comment.
                    if (s.regionMatches(true, charPos, "RETURN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10013;
                    }
                    if (s.regionMatches(true, charPos, "RIGHT$", 0, 6)) {
                        charPos += 6;
                        return 30004;
                    }
                    if (s.regionMatches(true, charPos, "RMDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10045;
                    }
                    if (s.regionMatches(true, charPos, "RND", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20081;
                    }
                    if (s.regionMatches(true, charPos, "ROOTDIR", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10047;
                    }
                    if (s.regionMatches(true, charPos, "ROUND", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20025;
                    }
                    // ROUND and ROUNDING differ only in the trailing "ING", so the boundary test
                    // is the only thing that separates them.
                    if (s.regionMatches(true, charPos, "ROUNDING", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10003;
                    }
                    if (s.regionMatches(true, charPos, "RUN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10172;
                    }
                    break;
                case 'S':
                    if (s.regionMatches(true, charPos, "SHELL", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10155;
                    }
                    // STEP returns 1021, next to TO (1020), for use inside a FOR statement.
                    if (s.regionMatches(true, charPos, "STEP", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 1021;
                    }
                    if (s.regionMatches(true, charPos, "SELECT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10018;
                    }
                    // STR$ and STRING$ do not clash: "STR$" needs '$' as its fourth character,
                    // where STRING$ has 'I'.
                    if (s.regionMatches(true, charPos, "STR$", 0, 4)) {
                        charPos += 4;
                        return 30002;
                    }
                    if (s.regionMatches(true, charPos, "STRING$", 0, 7)) {
                        charPos += 7;
                        return 30008;
                    }
                    if (s.regionMatches(true, charPos, "SCINOT$", 0, 7)) {
                        charPos += 7;
                        return 30012;
                    }
                    if (s.regionMatches(true, charPos, "SCREENX", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 20089;
                    }
                    if (s.regionMatches(true, charPos, "SCREENY", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 20090;
                    }
                    if (s.regionMatches(true, charPos, "SQRT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20019;
                    }
                    if (s.regionMatches(true, charPos, "SIGN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20028;
                    }
                    // SIN and SINH, like COS and COSH, are kept apart by the boundary test.
                    if (s.regionMatches(true, charPos, "SIN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20002;
                    }
                    if (s.regionMatches(true, charPos, "SINH", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20003;
                    }
                    if (s.regionMatches(true, charPos, "SENSORS", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10147;
                    }
                    if (s.regionMatches(true, charPos, "SUB", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10150;
                    }
                    if (s.regionMatches(true, charPos, "STOPAUDIO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10121;
                    }
                    if (s.regionMatches(true, charPos, "STOPVIDEO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10126;
                    }
                    if (s.regionMatches(true, charPos, "SAVEBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10145;
                    }
                    if (s.regionMatches(true, charPos, "SCANBARCODE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10092;
                    }
                    // SENDEMAILAUTO is tested before SENDEMAIL. Either order works, because
                    // SENDEMAIL's boundary test fails on the 'A' that follows it.
                    if (s.regionMatches(true, charPos, "SENDEMAILAUTO", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                        charPos += 13;
                        return 10096;
                    }
                    if (s.regionMatches(true, charPos, "SENDEMAIL", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10095;
                    }
                    if (s.regionMatches(true, charPos, "STTINPUT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10185;
                    }
                    if (s.regionMatches(true, charPos, "STROKEWIDTH", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10180;
                    }
                    // The SET group is tested before the SQL and SORT checks. Words that fail it
                    // drop through to those checks.
                    if (s.regionMatches(true, charPos, "SET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "SETAUDIOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 10118;
                        }
                        if (s.regionMatches(true, charPos, "SETAUDIOVOLUME", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10184;
                        }
                        if (s.regionMatches(true, charPos, "SETVIDEOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 10123;
                        }
                        if (s.regionMatches(true, charPos, "SETCLIPBOARD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10149;
                        }
                        if (s.regionMatches(true, charPos, "SETSCALE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10128;
                        }
                        if (s.regionMatches(true, charPos, "SETDRAWINGSURFACE", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                            charPos += 17;
                            return 10129;
                        }
                        if (s.regionMatches(true, charPos, "SETFILETIME", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20114;
                        }
                    }
                    // The SQL names sit behind the "SQL" prefix, and the getters are nested one
                    // level deeper under "SQLGET".
                    if (s.regionMatches(true, charPos, "SQL", 0, 3)) {
                        if (s.regionMatches(true, charPos, "SQLGET", 0, 6)) {
                            if (s.regionMatches(true, charPos, "SQLGETPOS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20064;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETINT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20061;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETLONG", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                                charPos += 10;
                                return 20062;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETFLOAT", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                                charPos += 11;
                                return 20060;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETSHORT", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                                charPos += 11;
                                return 20063;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETDOUBLE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                                charPos += 12;
                                return 20059;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETSTRING$", 0, 13)) {
                                charPos += 13;
                                return 30067;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETI$", 0, 8)) {
                                charPos += 8;
                                return 30068;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETA$", 0, 8)) {
                                charPos += 8;
                                return 45013;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETALL$", 0, 10)) {
                                charPos += 10;
                                return 45014;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLINDEX", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20057;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLCOUNT", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20056;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETRECCOUNT", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20058;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLNAME$", 0, 14)) {
                                charPos += 14;
                                return 30066;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLNAMES$", 0, 15)) {
                                charPos += 15;
                                return 45011;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETTABLENAMES$", 0, 17)) {
                                charPos += 17;
                                return 45012;
                            }
                        }
                        if (s.regionMatches(true, charPos, "SQLPOS", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20070;
                        }
                        if (s.regionMatches(true, charPos, "SQLLAST", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20067;
                        }
                        if (s.regionMatches(true, charPos, "SQLNEXT", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20068;
                        }
                        if (s.regionMatches(true, charPos, "SQLPREV", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20069;
                        }
                        if (s.regionMatches(true, charPos, "SQLMOVE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20065;
                        }
                        if (s.regionMatches(true, charPos, "SQLFIRST", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20066;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYRAW", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 50004;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50007;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYI", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50008;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERY", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 50005;
                        }
                        if (s.regionMatches(true, charPos, "SQLEXEC", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10052;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERTA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10058;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERTI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10059;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10057;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATEA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10061;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATEI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10062;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10060;
                        }
                        if (s.regionMatches(true, charPos, "SQLDELETE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10063;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLEA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10054;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLEI", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10055;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10053;
                        }
                        if (s.regionMatches(true, charPos, "SQLDELTABLE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10056;
                        }
                        if (s.regionMatches(true, charPos, "SQLOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10050;
                        }
                        if (s.regionMatches(true, charPos, "SQLCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10051;
                        }
                        // SQLCURSOR cannot take SQLCLOSECURSOR, because they differ at the fifth
                        // character.
                        if (s.regionMatches(true, charPos, "SQLCURSOR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50006;
                        }
                        if (s.regionMatches(true, charPos, "SQLCLOSECURSOR", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10064;
                        }
                    }
                    // SORT$ returns 45000 and bare SORT returns 40001: two separate functions, not
                    // spellings of one.
                    if (s.regionMatches(true, charPos, "SORT$", 0, 5)) {
                        charPos += 5;
                        return 45000;
                    }
                    if (s.regionMatches(true, charPos, "SORT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 40001;
                    }
                    break;
                case 'T':
                    // THEN (1025) and TO (1020) are connective keywords in the operator range, and
                    // both need boundary tests.
                    if (s.regionMatches(true, charPos, "THEN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 1025;
                    }
                    if (s.regionMatches(true, charPos, "TO", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 1020;
                    }
                    if (s.regionMatches(true, charPos, "TRIANGLE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10137;
                    }
                    // TRIM$ does not clash with TRIMLEFT$ or TRIMRIGHT$, because the '$' must
                    // directly follow "TRIM".
                    if (s.regionMatches(true, charPos, "TRIM$", 0, 5)) {
                        charPos += 5;
                        return 30011;
                    }
                    if (s.regionMatches(true, charPos, "TRIMLEFT$", 0, 9)) {
                        charPos += 9;
                        return 30094;
                    }
                    if (s.regionMatches(true, charPos, "TRIMRIGHT$", 0, 10)) {
                        charPos += 10;
                        return 30095;
                    }
                    if (s.regionMatches(true, charPos, "TAN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20006;
                    }
                    if (s.regionMatches(true, charPos, "TIME", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20031;
                    }
                    // TOUCHEVENT is tested before TOUCH. The boundary test on TOUCH would reject
                    // it in either order.
                    if (s.regionMatches(true, charPos, "TOUCHEVENT", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10101;
                    }
                    if (s.regionMatches(true, charPos, "TOUCH", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10100;
                    }
                    if (s.regionMatches(true, charPos, "TAKEPHOTO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10093;
                    }
                    if (s.regionMatches(true, charPos, "TAKEPHOTOAUTO", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                        charPos += 13;
                        return 10094;
                    }
                    // The TEXTCOLOR variants are told apart only by the boundary test on each
                    // name.
                    if (s.regionMatches(true, charPos, "TEXT", 0, 4)) {
                        if (s.regionMatches(true, charPos, "TEXTALIGN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10111;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORARGBA", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10115;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORRGBA", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10114;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10113;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLOR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10112;
                        }
                        if (s.regionMatches(true, charPos, "TEXTSIZE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10108;
                        }
                        if (s.regionMatches(true, charPos, "TEXTMONO", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10109;
                        }
                        if (s.regionMatches(true, charPos, "TEXTWRAP", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10110;
                        }
                    }
                    if (s.regionMatches(true, charPos, "TCP", 0, 3)) {
                        if (s.regionMatches(true, charPos, "TCPOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10071;
                        }
                        if (s.regionMatches(true, charPos, "TCPCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10072;
                        }
                        // The three '$' TCPREAD forms raise the obsolete-function error but still
                        // return their tokens. They are tested before the bare forms, which have
                        // their own codes.
                        if (s.regionMatches(true, charPos, "TCPREAD$", 0, 8)) {
                            charPos += 8;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 30075;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADLN$", 0, 10)) {
                            charPos += 10;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 30076;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADUTF$", 0, 11)) {
                            charPos += 11;
                            showError(R.string.ERR_OBSOLETE_FUNCTION);
                            return 30077;
                        }
                        if (s.regionMatches(true, charPos, "TCPREAD", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10152;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADLN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10153;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10154;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10073;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITELN", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10074;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITEUTF", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10075;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20074;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30073;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETADDR$", 0, 11)) {
                            charPos += 11;
                            return 30074;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETSIZE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20075;
                        }
                    }
                    if (s.regionMatches(true, charPos, "TTS", 0, 3)) {
                        if (s.regionMatches(true, charPos, "TTSSPEAK", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10091;
                        }
                        if (s.regionMatches(true, charPos, "TTSSETLANGUAGE", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20041;
                        }
                    }
                    break;
                case 'U':
                    // UNTIL is matched by prefix alone, with no boundary test, unlike WHILE.
                    if (s.regionMatches(true, charPos, "UNTIL", 0, 5)) {
                        charPos += 5;
                        return 1024;
                    }
                    if (s.regionMatches(true, charPos, "UPPER$", 0, 6)) {
                        charPos += 6;
                        return 30009;
                    }
                    if (s.regionMatches(true, charPos, "UNZIP", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10049;
                    }
                    // The USB commands are grouped behind a single "USB" prefix test.
                    if (s.regionMatches(true, charPos, "USB", 0, 3)) {
                        // USBGETDEVICES$ is a '$' name, so it returns as soon as the characters
                        // match.
                        if (s.regionMatches(true, charPos, "USBGETDEVICES$", 0, 14)) {
                            charPos += 14;
                            return 45016;
                        }
                        if (s.regionMatches(true, charPos, "USBGETFIRSTDEVICE$", 0, 18)) {
                            charPos += 18;
                            return 30091;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDRIVERNAME$", 0, 17)) {
                            charPos += 17;
                            return 30092;
                        }
                        if (s.regionMatches(true, charPos, "USBGETVENDORID", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20115;
                        }
                        if (s.regionMatches(true, charPos, "USBGETPRODUCTID", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20116;
                        }
                        if (s.regionMatches(true, charPos, "USBOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10159;
                        }
                        if (s.regionMatches(true, charPos, "USBCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10160;
                        }
                        if (s.regionMatches(true, charPos, "USBGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20117;
                        }
                        if (s.regionMatches(true, charPos, "USBGETSIZE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20118;
                        }
                        if (s.regionMatches(true, charPos, "USBGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30093;
                        }
                        if (s.regionMatches(true, charPos, "USBREAD", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10161;
                        }
                        if (s.regionMatches(true, charPos, "USBREADLN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10162;
                        }
                        if (s.regionMatches(true, charPos, "USBREADUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10163;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10164;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITELN", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10165;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITEUTF", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10166;
                        }
                        if (s.regionMatches(true, charPos, "USBGETCD", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20137;
                        }
                        if (s.regionMatches(true, charPos, "USBGETCTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20138;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDSR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20139;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDTR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20140;
                        }
                        if (s.regionMatches(true, charPos, "USBGETRI", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20141;
                        }
                        if (s.regionMatches(true, charPos, "USBGETRTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20142;
                        }
                        if (s.regionMatches(true, charPos, "USBSETDTR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10178;
                        }
                        if (s.regionMatches(true, charPos, "USBSETRTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10179;
                        }
                    }
                    break;
                case 'V':
                    // VAL and VALLEN are separated by the boundary test after VAL.
                    if (s.regionMatches(true, charPos, "VAL", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20082;
                    }
                    if (s.regionMatches(true, charPos, "VALLEN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20088;
                    }
                    if (s.regionMatches(true, charPos, "VIBRATE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10146;
                    }
                    break;
                case 'W':
                    // WHILE returns 1023, next to UNTIL's 1024, in the operator range and not
                    // among the statement codes.
                    if (s.regionMatches(true, charPos, "WHILE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 1023;
                    }
                    if (s.regionMatches(true, charPos, "WRITE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10037;
                    }
                    // WRITE, WRITELN, WRITEFILEI and WRITEFILEA are all kept apart by their
                    // boundary tests.
                    if (s.regionMatches(true, charPos, "WRITELN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10038;
                    }
                    if (s.regionMatches(true, charPos, "WRITEFILEI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10039;
                    }
                    if (s.regionMatches(true, charPos, "WRITEFILEA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10040;
                    }
                    if (s.regionMatches(true, charPos, "WAIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10099;
                    }
                    if (s.regionMatches(true, charPos, "WAKELOCK", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10029;
                    }
                    break;
                case 'Z':
                    // ZIPDIR$ does not clash with ZIP: ZIP's boundary test fails on the 'D' that
                    // follows it.
                    if (s.regionMatches(true, charPos, "ZIPDIR$", 0, 7)) {
                        charPos += 7;
                        return 45015;
                    }
                    if (s.regionMatches(true, charPos, "ZIP", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10048;
                    }
                    break;
                case '[':
                    charPos++;
                    return 91;
                case '\\':
                    charPos++;
                    return 92;
                case ']':
                    charPos++;
                    return 93;
                case '^':
                    charPos++;
                    return 94;
                case '{':
                    charPos++;
                    return 123;
                // A single '|' gives 124, its character code, and "||" gives 1019. As with '<',
                // the first character is consumed before the peek.
                case '|':
                    if (programCharAt(++charPos) == '|') {
                        charPos++;
                        return 1019;
                    }
                    return 124;
                case '}':
                    charPos++;
                    return 125;
                case '~':
                    charPos++;
                    return 126;
                // Any character not listed, including letters with no matching keyword, breaks out
                // to the 999 result below.
                default:
                    break;
            }
            // 999 leaves charPos on the unread character. The caller can then read it as an
            // identifier, and since nothing was consumed, a caller that retries without advancing
            // gets the same result again.
            tok = 999;
        } else {
            // The number itself is not read here; the caller reads it from the unchanged charPos.
            tok = 1001;
        }
        return tok;
    }

    // Executes the statement at the current position. Returns the line to jump to, or
    // -2 to go on with the next line, -3 to wait, -4 to stop and -6 to run another program.
    private int runNextToken() {
        Variable variable;
        // Default for a statement that runs normally: carry on with the next line.
        int result = -2;
        // Returned whenever the line fails its end-of-line check or names a reserved variable.
        int status = -4;

        // Label lets a nested switch leave the whole statement with "break dispatch".
        dispatch:
        switch (currentToken = nextChar()) {
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 10000:
                result = parseAssignment();
                break;

            case 10001:
            case 10151:
                // Returns before the end-of-line check below, so anything left on the line is
                // never parsed.
                return -2;                    // Just go to next line, ignore subsequent tokens on the line

            case 10002:             // "end"
                expect(10002);
                if (currentToken == 10018) { // end select
                    expect(10018);
                    // "end select" is valid only while a select is open. With none open, it raises
                    // an error and falls through to stop.
                    if (callDepth2 > 0) {
                        callDepth2--;
                        result = -2;
                        break;
                    }
                    raiseError(R.string.ERR_MISSINGENDSELECT);
                } else if (currentToken == 10150) { // end sub
                    expect(10150);
                    // popGosub returns -4 when no gosub is pending. A return line at or past
                    // lineCount falls through and stops the program.
                    result = compiler.popGosub();
                    if (result == -4)
                        raiseError(R.string.ERR_ENDSUBNOGOSUB);
                    else if (result < lineCount)
                        break;
                }
                // A plain "end", or any failed "end" form, stops the program.
                result = -4;
                break;

            case 10025:
                result = parsePrint();
                break;
            case 10031:
                result = openFile();
                break;
            case 10032: { // close a file
                expect(10032);
                // File numbers 1 to 10 map to slots 0 to 9. Example: "close 1" closes files[0].
                int fileNum2 = toInt(parseLogical()) - 1;
                if (fileNum2 < 0 || fileNum2 >= 10) {
                    raiseError(R.string.ERR_INVALIDFILENUMBER);
                    result = -4;
                } else if (!isHalted()) {
                    // A non-zero code from close() is raised as the program's own error.
                    int errnum = files[fileNum2].close();
                    if (errnum != 0) {
                        raiseError(errnum);
                        result = -4;
                    }
                }
                break;
            }
            case 10035:
                result = readFileAll();
                break;
            // The names e and pi are reserved. Returning at once skips the end-of-line check and
            // stops the program.
            case 20000:
                raiseError(R.string.ERR_INVALIDVARIABLEe);
                return status;
            case 20001:
                raiseError(R.string.ERR_INVALIDVARIABLEpi);
                return status;
            // Any unknown token is a syntax error and stops the program.
            default:
                raiseError(R.string.ERR_SYNTAX);
                result = -4;
                break;
        }


        // If we are not at the end of the line
        if (currentToken != 10001)
            // Flag an error
            raiseError(R.string.error_syntax_expecting_eol);
        else
            // Else return the result
            status = result;
        return status;
    }

    /**
     * Parses one numeric operand for the expression evaluator and returns it as a double. It
     * dispatches on currentToken, then applies any postfix factorials and a trailing exponent.
     * Once an error is already set it returns 0 and consumes nothing. Object operands are left in
     * the static returns field together with ERR_TYPEMISMATCHOBJECT, so a caller can tell them
     * apart from a plain mismatch.
     */
    private double parseFactor() {
        char delimiter = ',';
        double d = 0.0D;
        if (!isHalted()) {
            switch (currentToken) {
                case 40:
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    break;
                case 45:
                    expect(45);
                    // Unary minus recurses into parseFactor, which also takes any trailing ^, so
                    // -2^2 parses as -(2^2) = -4.
                    d = -parseFactor();
                    break;
                case 126:
                    expect(126);
                    // The operand is cast to int before the bitwise complement, so any fractional
                    // part is dropped and values outside the int range wrap. For example, ~5 gives
                    // -6.
                    d = ~(int) parseFactor();
                    break;
                case 1001:
                    // Numeric literal
                    d = parseNumber();
                    expect(1001);
                    break;
                case 1003:
                    {
                        Variable variable = new Variable();
                        if (!assignVariableChecked(variable, assignError)) {
                            setError(R.string.ERR_NOSUCHVARIABLE, null);
                            break;
                        }
                        if (variable.type.typeCode == 1009) {
                            // An object variable in a numeric context is handed back through
                            // returns along with this error, so the caller can retry the operand
                            // as an object.
                            returnValue = variable.type;
                            setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                            break;
                        }
                        if (variable.type.typeCode != 1003) {
                            setError(R.string.ERR_TYPEMISMATCH, null);
                            break;
                        }
                        d = variable.getNumber();
                        break;
                    }
                case 1014:
                    expect(1014);
                    // Logical NOT: any nonzero operand gives 0 and zero gives 1. The operand is a
                    // full parseLogical with no surrounding parentheses.
                    d = parseLogical() == 0.0D ? 1.0D : 0.0D;
                    break;
                case 10001:
                    setError(R.string.ERR_EXPECTINGNUMERIC, null);
                    break;
                case 20000:
                    expect(20000);
                    d = 2.718281828459045D;
                    break;
                case 20001:
                    expect(20001);
                    d = 3.141592653589793D;
                    break;
                case 40000:
                case 40001:
                case 40004:
                case 40005:
                case 40006:
                case 40007:
                case 40009:
                case 40010:
                case 40011:
                case 40012:
                    setError(R.string.ERR_ARRAYNOTARRAYTARGET, null);
                    break;
                default:
                    if (isStatementKeyword(currentToken)) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        break;
                    }
                    if (isObjectToken(currentToken)) {
                        // The object operand is parsed and stored in returns so that the caller
                        // can use it after the mismatch error.
                        returnValue = parseObjectOperand(0);
                        setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                        break;
                    }
                    setError(R.string.ERR_EXPECTINGNUMERIC, null);
                    break;
            }
            // Postfix factorial
            while (currentToken == 33) {
                expect(33);
                d = factorial(d);
            }
            // Exponentiation, right associative
            if (currentToken == 94) {
                expect(94);
                // The right operand is parsed by a recursive parseFactor, not by the caller's
                // loop, so a chain groups from the right: 2^3^2 gives 2^9 = 512, not 8^2 = 64.
                // Because the recursion also applies unary minus, 2^-1 gives 0.5.
                d = Math.pow(d, parseFactor());
            }
        }
        return d;
    }


    /**
     * Parses a string expression starting at the current token and returns its value; on any error
     * it records the error and returns "" so callers can keep going until the halt flag is
     * checked.
     */
    private String evalString() {
        String stringValue = "";
        // Once an error has halted evaluation, nothing more is parsed and an empty string is
        // returned.
        if (isHalted()) {
            return "";
        }
        switch (currentToken) {
            case '"':
                // quoted string
                stringValue = parseQuotedString();
                break;
            case 1002: {
                // string variable
                Variable var = new Variable();
                if (!assignVariableChecked(var, globalStrict)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    stringValue = "";
                    break;
                }
                if (var.type.typeCode != 1002) {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    stringValue = "";
                    break;
                }
                if (var.getString() == null) {
                    stringValue = "";
                    break;
                }
                stringValue = var.getString();
            }
            break;

            case 10001:
                setError(R.string.ERR_EXPECTINGSTRING, null);
                return "";

            default:
                if (isObjectToken(currentToken))
                    setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                else if (isStatementKeyword(currentToken))
                    setError(R.string.ERR_SYNTAX, null);
                else
                    setError(R.string.ERR_TYPEMISMATCH, null);
                return "";
        }
        // Only one '+' is checked here because the right operand is itself parsed by evalString,
        // which handles any further '+' recursively, so "a"+"b"+"c" concatenates right to left.
        if (stringValue != null) {
            switch (currentToken) {
                case '+': {
                    expect('+');
                    String suffix = evalString();
                    if (suffix != null) {
                        try {
                            stringValue = new String(stringValue + suffix);
                        } catch (OutOfMemoryError e) {
                            setError(R.string.ERR_OUTOFMEMORY, null);
                            stringValue = "";
                        }
                    } else {
                        // A null right operand is reported as out of memory, the same code used
                        // when the left operand is null.
                        setError(R.string.ERR_OUTOFMEMORY, null);
                        stringValue = "";
                    }
                }
                break;
            }
        } else {
            setError(R.string.ERR_OUTOFMEMORY, null);
            stringValue = "";
        }
        return stringValue;
    }

    /**
     * Returns null when the current token is not a quote; callers treat null as an error.
     */
    private static String parseQuotedString() {
        String sValue = null;
        if (currentToken == '"') {
            sValue = unescape(readQuotedText());
            expect('"');
        }
        return sValue;
    }

    // reads in the raw text inside quotes
    private static String readQuotedText() {
        String sValue = "";
        char ch;
        int nStart = charPos;
        int nLen = lines[lineIndex].text.length();

        while (charPos < nLen) {
            ch = programCharAt(charPos);
            if (ch == '"')
                break;
            charPos++;
            if (ch == '\\') charPos++;
        }
        // Text is only taken when at least one character was read; an empty "" leaves sValue as
        // "".
        if (charPos > nStart && charPos <= nLen)
            sValue = lines[lineIndex].text.substring(nStart, charPos);
        if ((ch = programCharAt(charPos)) == '"')
            charPos++;
        else
            setError(R.string.ERR_MISSINGQUOTE, null);
        return sValue;
    }

    /**
     * Parses one factor of an array expression and applies a trailing '^'. Returns null on error;
     * a caller must check isHalted as well as null.
     */
    private ArrayData parseArrayFactor() {
        ArrayData result = null;

        switch (currentToken) {

            case '(':       // EXPRESSION
                expect('(');
                result = parseArrayExpr();
                expect(')');
                break;

            case '-':       // NUMBER  (unary minus)
                expect('-');
                result = parseArrayFactor();
                if (result == null) return null;
                // Unary minus is done by multiplying by a scalar -1, so it applies to every
                // element.
                result.multiply(wrapNumber(-1.0));
                break;

            case '~':      // BITWISE NOT
                expect('~');
                result = parseArrayFactor();
                if (result == null) return null;
                for (int i=0, count=result.getLength(); i<count; i++)
                    result.values[i] = ~(int) result.values[i];
                break;

            case 1004:     // VARIABLES
            case 1006: {
                int tok=currentToken;
                Variable var=new Variable();
                if (!assignVariableChecked(var,strictMode)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    break;
                }
                if (var.isCustomType()) {     // subroutine returning an array
                    ArrayVariable arrayVar=(ArrayVariable) var.type;
                    VariableType value;
                    call: {
                        ProgramState state;
                        if (arrayVar.chars==null) {
                            // A subroutine with no parameter list can only be used in the array
                            // form (token 1006).
                            if (tok!=1006) {
                                setError(R.string.ERR_SUBNOPARMS, null);
                                value=null;
                                break call;
                            }
                            state=null;
                        }
                        else {
                            state=parseSubCall(arrayVar);
                            if (state==null) {
                                value=null;
                                break call;
                            }
                        }
                        callSub(state, arrayVar.value, 1006);
                        if (isHalted()) value=null;
                        else if (returnValue==null) {
                            setError(R.string.ERR_SUBNORETURNVALUE, null);
                            value=null;
                        }
                        else {
                            // returnValue is taken and then cleared so the value cannot be read
                            // twice.
                            value=(ArrayBase) returnValue;
                            returnValue=null;
                        }
                    }
                    if (value==null) break;
                    if (value.typeCode==1004) {
                        result=(ArrayData)value;
                        break;
                    }
                    if (value.typeCode==1010) {
                        // Object results are copied into returnValue together with the mismatch
                        // error, the same way as object constants.
                        returnValue=((ArrayDims4)value).copy();
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                    }
                    break;
                }
                if (var.type.typeCode==1010) {    // OBJECT
                    if (tok==1006) {
                        // For a slice only the selected part is taken; otherwise the whole array
                        // is copied so the caller cannot change the variable.
                        if (var.slice)
                            returnValue =var.snapshot();
                        else returnValue =((ArrayDims4)var.type).copy();
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                        break;
                    }
                    if (tok==1004) {
                        // A single object element is passed back as a handle for object-aware
                        // callers.
                        returnValue=new ObjectHandle(var.getObjectTypeId(),
                                var.getObject());
                        setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                        break;
                    }
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    break;
                }
                if (var.type.typeCode==1004) {   // NUMERIC DATA
                    if (tok==1004) {
                        // A plain numeric variable becomes a one-element array.
                        result= wrapNumber(var.getNumber());
                        break;
                    }
                    if (tok==1006) {
                        if (var.slice) result =(ArrayData)var.snapshot();
                        else result =((ArrayData)var.type).copy();
                        break;
                    }
                }
                setError(R.string.ERR_TYPEMISMATCH, null);
                break;
            }

            case 1005:
            case 1007:
                setError(R.string.ERR_TYPEMISMATCH,null);
                break;
            // Anything else is read as a scalar expression and wrapped as a one-element array.
            default:
                result=wrapNumber(parseLogical());
                break;
        }


        // EXPONENTIATION

        if (currentToken=='^')
            { expect('^');
            if (result!=null) {
                ArrayData x=parseArrayFactor();
                // The exponent is parsed with parseFactor, so "a^b^c" groups to the right.
                if (x==null) setError(R.string.ERR_ARRAYDIMENSIONS, null);
                else if (x.isScalar) {    // scalar
                    for (int i=0, count=result.getLength();
                         i<count; i++)
                       result.values[i]= roundTo12(Math.pow
                               (result.values[i],x.values[0]));
                }
                else if (!result.sameShape((ArrayBase) x)) {     // matrix
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                }
                else for (int i=0, count=result.getLength();
                          i<count; i++)
                {
                  result.values[i]= roundTo12(Math.pow
                          (result.values[i],x.values[i]));
                }
            }
            }

        return result;
    }

    private ArrayBase parseArrayOrValue() {
        ArrayBase result = null;
        // Tokens 1005, 1007 and anything in 45000..49999 go straight to parseArrayValue.
        // Everything else is parsed as an array expression, and certain type-mismatch errors are
        // then recovered below.
        if (currentToken == 1005 || currentToken == 1007 || (currentToken >= 45000 && currentToken <= 49999)) {
            result = parseArrayValue();
        } else {
            result = parseArrayExpr();
            if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                // A single object value is wrapped into a one-element object array
                if (returnValue != null && returnValue.typeCode == 1009) {
                    setError(0, null);
                    // An object value reported as a type mismatch is wrapped into a one-element
                    // object array, so callers always get an ArrayBase. The error is cleared
                    // first, and returnValue is reset afterwards so the same value is not picked
                    // up twice.
                    ArrayDims4 obj = new ArrayDims4(((ObjectHandle) returnValue).objectTypeId);
                    obj.objects[0] = ((ObjectHandle) returnValue).object;
                    result = obj;
                    returnValue = null;
                }
            } else if (errorCode == R.string.ERR_TYPEMISMATCHOBJECTARRAY && returnValue != null && returnValue.typeCode == 1010) {
                setError(0, null);
                // An object array that came back through returnValue is taken as the result
                // directly, and its mismatch error is cleared.
                result = (ArrayBase) returnValue;
                returnValue = null;
            }
        }
        return result;
    }

    private ArrayData parseArrayExpr() {
        if (isHalted()) {
            return null;
        }
        // Additive and bitwise operators bind looser than the operators handled in parseTerm, so
        // each right operand is a whole term. The result array is updated in place and returned
        // once the current token is not one of these operators.
        ArrayData result = parseTerm();
        if (isHalted() || result == null) {
            return null;
        }
        while (true) {
            int size;
            ArrayData otherArr;
            switch (currentToken) {
                case 38:
                    expect(38);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    // The bitwise operators truncate both elements to int before
                                    // combining them, so fractional parts are dropped. For
                                    // example, 6.9 & 3.2 gives 6 & 3 = 2.
                                    result.values[i] = (int) result.values[i] & (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        // A scalar right operand is applied to every element through values[0]. A
                        // non-scalar operand must have the same shape as the left one, otherwise
                        // ERR_ARRAYDIMENSIONS is set and the left array keeps its values.
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] & (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 43:
                    expect(43);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    // Sums are passed through roundTo12 so that floating-point
                                    // noise does not build up in the array elements.
                                    result.values[i] = roundTo12(result.values[i] + otherArr.values[i]);
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = roundTo12(result.values[i] + otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 45:
                    expect(45);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    result.values[i] = roundTo12(result.values[i] - otherArr.values[i]);
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = roundTo12(result.values[i] - otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 124:
                    expect(124);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    result.values[i] = (int) result.values[i] | (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] | (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 1011:
                    expect(1011);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    // The shift count is truncated to int. Java uses only its low
                                    // five bits, so shifting by 33 acts like shifting by 1.
                                    result.values[i] = (int) result.values[i] << (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] << (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 1012:
                    expect(1012);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    result.values[i] = (int) result.values[i] >> (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] >> (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 1013:
                    expect(1013);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    // This is an unsigned shift on the int value, so negative
                                    // elements become large positive numbers. For example, -1 >>>
                                    // 28 gives 15.
                                    result.values[i] = (int) result.values[i] >>> (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] >>> (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                case 1019:
                    expect(1019);
                    otherArr = parseTerm();
                    if (otherArr != null) {
                        if (!otherArr.isScalar) {
                            if (result.sameShape((ArrayBase) otherArr)) {
                                size = result.getLength();
                                for (int i = 0; i < size; i++) {
                                    result.values[i] = (int) result.values[i] ^ (int) otherArr.values[i];
                                }
                                break;
                            }
                            setError(R.string.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] ^ (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(R.string.ERR_ARRAYDIMENSIONS, null);
                    break;
                default:
                    return result;
            }
        }
    }

    /**
     * Multiplicative operators bind tighter than those in parseArrayExpr, and each operand here
     * comes from parseFactor. As in parseArrayExpr, the left array is modified in place.
     */
    private ArrayData parseTerm() {
        int size;
        ArrayData resultArr = parseArrayFactor();
        if (isHalted() || resultArr == null) {
            return null;
        }
        while (true) {
            ArrayData otherArr;
            switch (currentToken) {
                case 42:
                    expect(42);
                    // Multiplication is delegated to ArrayData.multiply, which receives the factor
                    // even when it is null.
                    resultArr.multiply(parseArrayFactor());
                    break;
                case 47:
                    expect(47);
                    otherArr = parseArrayFactor();
                    if (otherArr == null) {
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else if (!otherArr.isScalar) {
                        if (resultArr.sameShape((ArrayBase) otherArr)) {
                            size = resultArr.getLength();
                            for (int i = 0; i < size; i++) {
                                // A zero divisor sets ERR_ARRAYDIVIDEBYZERO and stops the loop.
                                // Elements before it have already been divided, and the ones after
                                // it keep their old values.
                                if (otherArr.values[i] != 0.0d) {
                                    resultArr.values[i] = roundTo12(resultArr.values[i] / otherArr.values[i]);
                                } else {
                                    setError(R.string.ERR_ARRAYDIVIDEBYZERO, null);
                                    break;
                                }
                            }
                            break;
                        }
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else {
                        size = resultArr.getLength();
                        // For a scalar divisor, zero is checked once before any element is
                        // changed, so the array is left untouched on error.
                        if (otherArr.values[0] == 0.0d) {
                            setError(R.string.ERR_ARRAYDIVIDEBYZERO, null);
                            break;
                        }
                        for (int i = 0; i < size; i++) {
                            resultArr.values[i] = roundTo12(resultArr.values[i] / otherArr.values[0]);
                        }
                        break;
                    }
                case 1017:
                    expect(1017);
                    otherArr = parseArrayFactor();
                    if (otherArr == null) {
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else if (!otherArr.isScalar) {
                        if (resultArr.sameShape((ArrayBase) otherArr)) {
                            size = resultArr.getLength();
                            for (int i = 0; i < size; i++) {
                                // Token 1017 goes through modulo(), while token 1018 uses Java's %
                                // operator, which takes the sign of the dividend. For example, -7
                                // % 3 gives -1.
                                resultArr.values[i] = roundTo12(modulo(resultArr.values[i], otherArr.values[i]));
                            }
                            break;
                        }
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else {
                        size = resultArr.getLength();
                        for (int i = 0; i < size; i++) {
                            resultArr.values[i] = roundTo12(modulo(resultArr.values[i], otherArr.values[0]));
                        }
                        break;
                    }
                case 1018:
                    expect(1018);
                    otherArr = parseArrayFactor();
                    if (otherArr == null) {
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else if (!otherArr.isScalar) {
                        if (resultArr.sameShape((ArrayBase) otherArr)) {
                            size = resultArr.getLength();
                            for (int i = 0; i < size; i++) {
                                resultArr.values[i] = roundTo12(resultArr.values[i] % otherArr.values[i]);
                            }
                            break;
                        }
                        setError(R.string.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else {
                        size = resultArr.getLength();
                        for (int i = 0; i < size; i++) {
                            resultArr.values[i] = roundTo12(resultArr.values[i] % otherArr.values[0]);
                        }
                        break;
                    }
                default:
                    return resultArr;
            }
        }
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
					setError(R.string.ERR_NOSUCHVARIABLE, null);
					return null;
				}
				if (var.isCustomType()) {
					ArrayVariable varType = (ArrayVariable) var.type;
					ProgramState subState;
					if (varType.chars == null) {
						// An FN with no parameter list is allowed only for token 1006.
						if (tokType != 1006) {
							setError(R.string.ERR_SUBNOPARMS, null);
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
						setError(R.string.ERR_SUBNORETURNVALUE, null);
						return null;
					}
					handle = new ObjectHandle(
							((ObjectHandle) returnValue).typeCode,
							((ObjectHandle) returnValue).object);
					returnValue = null;
				} else if (var.isObject()) {
					handle = new ObjectHandle(var.getObjectTypeId(),
							var.getObject());
					if (handle.object == null) {
						setError(R.string.ERR_OBJECTNOTINIT, null);
						return null;
					}
				} else {
					setError(R.string.ERR_EXPECTINGOBJECT, null);
					return null;
				}
				break;
			default:
				setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
				handle = null;
				return handle;
			}
			if (handle == null || isHalted())
				return null;
			// With expectedType 0 any object type is accepted; otherwise a type mismatch sets
			// ERR_WRONGOBJECT and returns null.
			if (expectedType != 0) {
				if (handle.typeCode != expectedType) {
					setError(R.string.ERR_WRONGOBJECT, null);
					handle = null;
				}
			} else {
				return handle;
			}
		}
		return handle;
	}

    private StringArray parseArrayValue() {
        if (isHalted()) {
            return null;
        }
        StringArray a = null;
        switch (currentToken) {
            case 1005:
            case 1007:
                int opt1 = currentToken;
                Variable var0 = new Variable();
                if (!assignVariableChecked(var0, strictMode)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                } else if (var0.isCustomType()) {
                    ArrayVariable av = (ArrayVariable) var0.type;
                    ProgramState e = null;
                    if (av.chars != null) {
                        e = parseSubCall(av);
                        if (e == null) {
                            break;
                        }
                    } else if (opt1 != 1007) {
                        setError(R.string.ERR_SUBNOPARMS, null);
                        break;
                    }
                    callSub(e, av.value, 1007);
                    // callSub leaves its result in the static returnValue. It is cleared after
                    // being read so that a later call does not pick up a stale value.
                    if (returnValue != null) {
                        a = (StringArray) returnValue;
                        returnValue = null;
                    } else {
                        setError(R.string.ERR_SUBNORETURNVALUE, null);
                    }
                } else if (var0.type.typeCode == 1005) {
                    if (opt1 == 1005) {
                        // A scalar string used where an array is expected becomes a one-element
                        // array.
                        a = wrapString(var0.getString());
                    } else if (opt1 == 1007) {
                        // A temporary value can be snapshotted directly, while a named array is
                        // duplicated so the caller cannot change the variable through the result.
                        if (var0.slice) {
                            a = (StringArray) var0.snapshot();
                        } else {
                            a = ((StringArray) var0.type).duplicate();
                        }
                    } else {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                    }
                } else {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                }
                break;
            default:
                // Any other token is evaluated as a string expression and wrapped as a one-element
                // array.
                return wrapString(evalString());
        }
        if (a == null) {
            setError(R.string.ERR_OUTOFMEMORY, null);
            return null;
        }
        // A trailing '+' joins another array expression. The recursion makes a + b + c combine
        // left to right, and each join works on a duplicate so neither operand is changed.
        int opt = currentToken;
        switch (opt) {
            case 43:
                expect(43);
                StringArray a2 = parseArrayValue();
                if (a2 != null) {
                    StringArray A2 = a.duplicate();
                    if (A2 != null) {
                        A2.append(a2);
                        a = A2;
                        return A2;
                    } else {
                        setError(R.string.ERR_OUTOFMEMORY, null);
                        return null;
                    }
                } else {
                    setError(R.string.ERR_OUTOFMEMORY, null);
                    return null;
                }
            default:
                return a;
        }
    }

    /**
     * Creates the browser view, shows it and enters browser mode
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initBrowser() {
        // Graphics mode is turned off first because the browser view replaces the content view.
        graphicsMode = false;
        browserView = new BrowserView(this, this);
        setContentView(browserView);
        browserView.requestFocus(View.FOCUS_DOWN);
        browserView.setOnTouchListener(new BrowserTouchListener(this));
        browserClient = new ScriptWebViewClient(this);
        browserView.setWebViewClient(browserClient);
        browserView.setDownloadListener(new BrowserDownloadListener(this));
        chromeClient = new BrowserChromeClient(this);
        browserView.setWebChromeClient(chromeClient);
        browserView.setVerticalScrollBarEnabled(false);
        // Alpha 0 makes the page background fully transparent; the blue component has no visible
        // effect.
        browserView.setBackgroundColor(Color.argb(0, 0, 0, 255));
        final WebSettings settings = browserView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This bridge object is reachable from page JavaScript under the given name, so it depends
        // on JavaScript being enabled just above.
        browserView.addJavascriptInterface(new FormDataInterface(this), "Velritix_Intercept");
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load fetch again, so reloaded pages and files show current
        // content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // browserMode is set before initialize so the load commands accept calls from then on.
        browserMode = true;
        browserView.initialize();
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

    private void registerSensors() {
        // This flag guards sensor registration, so repeated SENSORS ON calls do not register the
        // listener twice.
        if (locationRegistered)
            return;
        if (sensorManager == null || sensorList == null)
            return;
        int i, l = sensorList.size();
        for (i = 0; i < l; i++)
            if (isNumericType(sensorList.get(i).getType()))
                sensorManager.registerListener(this, sensorList.get(i),
                                               SensorManager.SENSOR_DELAY_FASTEST);
        locationRegistered = true;
    }

    private void unregisterSensors() {
        if (locationRegistered && sensorManager != null && sensorList != null) {
            int i, l = sensorList.size();
            for (i = 0; i < l; i++)
                if (isNumericType(sensorList.get(i).getType()))
                    sensorManager.unregisterListener(this, sensorList.get(i));
        }
        // The flag is cleared even when nothing was unregistered, so a later SENSORS ON always
        // registers again.
        locationRegistered = false;
    }

    private boolean startGps() {
        // The status is set to 2 before any work, left at 2 on every failure path, and becomes 1
        // only on success; stopGps sets it to 0.
        gpsStatus = 2;
        // Updates are requested at most once; a second GPS ON while active only refreshes the
        // status and returns true.
        if (!gpsActive) {
            if (locationManager == null) {
                setError(R.string.ERR_UNABLEINITGPS, null);
                return false;
            }

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            try {
                // The second argument limits the choice to enabled providers, so a null result
                // means no suitable provider is currently on.
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider == null) {
                    setError(R.string.ERR_UNABLEINITGPS, null);
                    return false;
                }
                // A minimum time and distance of 0 ask for every update the provider produces.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                lastLocation = bestLastLocation();
                gpsActive = true;
            } catch (Exception e) {
                setError(R.string.ERR_UNABLEINITGPS, null);
                return false;
            }
        }
        gpsStatus = 1;
        return true;
    }

	private static ArrayData wrapNumber(double value) {
		ArrayData data = new ArrayData(false, true);
		data.values[0] = value;
		return data;
	}

    public static String getResourceString(int id){
            return resources.getString(id);
    }

    /**
     * Multiplies 1 by 2 by 3 and so on up to the argument, e.g. 5 gives 120. Arguments below 1
     * give 1, fractional parts are dropped (4.5 gives 24), and arguments above 1000 are clamped to
     * 1000.
     */
    private static double factorial(final double arg) {
        double output = 1;
        double limit = arg;

        // The clamp caps the loop at 1000 iterations; doubles already reach infinity well before
        // that product.
        if (limit > 1000) {
            limit = 1000; // clip off at a reasonable figure
        }

        double n = 1;
        while (n <= limit) {
            output *= n;
            n++;
        }

        return output;
    }

    /**
     * Reads one comma-separated index per dimension of var, then the closing ')'. Returns true
     * only when the count matches and no error was raised. The opening '(' must already have been
     * consumed.
     */
    private boolean parseSubscripts(Variable var) {
        boolean valid = false;
        int items = 0;
        if ( var != null ) {
            int dims = 0, i;
            dims = var.getLength();
            for ( i = 0; i < dims; i++) {
                items = toInt( parseLogical() );
                // setDimIndex rejects an index. The method returns false without setting an error
                // here, so any error report is left to setDimIndex.
                if ( ! var.setDimIndex(i, items) ) {
                    return valid;
                }
                if ( isHalted() ) {
                    return valid;
                }
                // A comma is required between indices but not after the last one. A ')' arriving
                // too early is reported as "has more dims".
                if ( i < dims - 1 ) {
                    if (currentToken == 44) {
                        expect( 44 );
                    } else {
                        this.setError( R.string.ERR_SUBARRAY_HASMOREDIMS, null );
                        return valid;
                    }
                }
            }

            // After all dimensions have been read, anything other than ')' means the caller
            // supplied more indices than the array has.
            if (currentToken == 41) {
                expect( 41 );
            } else {
                this.setError( R.string.ERR_SUBARRAY_HASLESSDIMS, null );
                return valid;
            }

            if( isHalted() == false )
                valid = true;
        } else {
            // A null var is reported as out of memory rather than as a syntax error.
            this.setError( R.string.error_out_of_memory_variable, null );
        }
        return valid;
    }

	/*****************************************/
	/*                                       */
	/*   parseNumber                         */
	/*                                       */
	/*   Parse and return floating point.    */
	/*                                       */
	/*****************************************/
	private static double parseNumber() {
		// Save the position where we start
		int a = charPos;
		char c;
		boolean got_e = false;

		// Skip spaces
		skipSpaces();

		// A sign is only accepted right after an exponent marker
		for (c=programCharAt(charPos); isDigit(c)||c=='.'||c=='e'||c=='E'||(got_e&&(c=='+'||c=='-')); c=programCharAt(++charPos)) {
			if (c=='e' || c=='E') got_e = true;
			else got_e = false;
		}

		// Parse out the actual number as a floating point
		double result;
		try {
			// The scan above stops at the first char that can't belong to a number, so this
			// substring is the whole literal. A malformed one such as "1e" or "1.2.3" makes
			// parseDouble throw, which is reported as a bad value and yields 0.0.
			result = Double.parseDouble(lines[lineIndex].text.substring(a,charPos));
		} catch (Exception e) {
			setError(R.string.ERR_BADVALUE,null);
			result = 0.0;
		}
		return result;
	}

    /**
     * Opens source file s in the editor chosen in Settings. Nothing happens when s is null, when
     * savedState is set, or when the file is an iCode file or not a regular file.
     */
    final void openInEditor(String s, int line) {
        if (s == null || Run.savedState != null)
            return;
        String ext = FileManager.getExtension(s);
        if (!ext.equalsIgnoreCase("iCode") && FileManager.isFile2(s)) {
            String editorName = Settings.getEditor(this);
            if (editorName.equalsIgnoreCase("default")) {
                openEditor(s, line);
            } else if (editorName.equalsIgnoreCase("jota")) {
                // If the chosen external editor cannot be started, a toast is shown and the
                // built-in editor opens instead.
                try {
                    Intent i = new Intent(Intent.ACTION_EDIT);
                    i.setClassName("jp.sblo.pandora.jota", "jp.sblo.pandora.jota.Main");
                    i.setData(Uri.parse("file://" + s));
                    startActivity(i);
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, resources.getString(R.string.jota_editor_not_installed), Toast.LENGTH_LONG);
                    if (t != null)
                        t.show();
                    openEditor(s, line);
                }
            } else if (editorName.equalsIgnoreCase("jota+")) {
                try {
                    Intent i = new Intent("jp.sblo.pandora.jota.OPEN");
                    i.setClassName("jp.sblo.pandora.jota.plus", "jp.sblo.pandora.jotaplus.Main");
                    i.setData(Uri.parse("file://" + s));
                    startActivity(i);
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, resources.getString(R.string.jota_plus_editor_not_installed), Toast.LENGTH_LONG);
                    if (t != null)
                        t.show();
                    openEditor(s, line);
                }
            } else if (editorName.equalsIgnoreCase("text warrior")) {
                try {
                    Intent i = new Intent(Intent.ACTION_EDIT);
                    i.setClassName("com.myopicmobile.textwarrior.android", "com.myopicmobile.textwarrior.android.TextWarriorApplication");
                    i.setData(Uri.parse("file://" + s));
                    startActivity(i);
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, resources.getString(R.string.text_warrior_not_installed), Toast.LENGTH_LONG);
                    if (t != null)
                        t.show();
                    openEditor(s, line);
                }
            } else {//default
                openEditor(s, line);
            }
        }
    }

    /*
     * Launch the advanced editor for the specified program
     */
    private void openEditor(String fileName, int lineNumber) {
        try {
            // The first attempt targets the full edition's editor. Any failure to start it, such
            // as the activity not being installed, falls through to the trial package.
            Intent newProgramIntent = new Intent("android.intent.action.EDIT");
            newProgramIntent.setClassName("com.velritix.basic", "com.velritix.basic.Edit");
            newProgramIntent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6", fileName);
            newProgramIntent.putExtra("com.velritix.Basic.Edit.LINENUMBER", lineNumber);
            startActivity(newProgramIntent);
        } catch (Exception e) {
            // Fall back to the trial edition's editor
            try {
                Intent newProgramIntent = new Intent("android.intent.action.EDIT");
                newProgramIntent.setClassName("com.velritix.basictrial", "com.velritix.basictrial.Edit");
                newProgramIntent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6", fileName);
                newProgramIntent.putExtra("com.velritix.Basic.Edit.LINENUMBER", lineNumber);
                startActivity(newProgramIntent);
            } catch (Exception e2) {
            }
        }
    }   // openEditor()

    /**
     * Fills up to three pending output variables in order and clears each one as it is written.
     * Returns true only when all three were set. A partial chain consumes the earlier targets and
     * leaves the later ones untouched.
     */
    static boolean takeThreeStrings( String first , String second , String third )
    {
        if( choiceList != null )
        {
            choiceList.setString( first );
            choiceList = null;

            if( choiceResult != null )
            {
                choiceResult.setString( second );
                choiceResult = null;

                if( outArrayThree != null )
                {
                    outArrayThree.setString( third );
                    outArrayThree = null;
                    return( true );
                }
            }
        }

        return( false );
    }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 42420002:
        // Lectura de codigos de barra
        if (resultCode == RESULT_OK) {
          if (this.assignTwoStrings(
              data.getStringExtra("SCAN_RESULT_FORMAT"),
              data.getStringExtra("SCAN_RESULT"))) {
            this.scheduleRun();
          }
          break;
        }
        if (resultCode == RESULT_CANCELED) {
          if (this.assignTwoStrings("CANCELED", "")) {
            this.scheduleRun();
          }
          break;
        }
        // Any result code other than OK or CANCELED is reported to the program as TOKEN_NOT_FOUND.
        if (this.assignTwoStrings("TOKEN_NOT_FOUND", "")) {
          this.scheduleRun();
        }
        break;
      case 42420003:
      case 42420004:
        // The flag is cleared before resuming, so a second result for the same request does not
        // resume the program twice.
        if (Run.waitingActivity) {
          Run.waitingActivity = false;
          this.scheduleRun();
        }
        break;
      case 42420005:
      case 42420006:
        this.scheduleRun();
        break;
      case 42420007:
        // Reconocimiento de voz
        if ((resultCode == RESULT_OK) && (data != null)) {
          ArrayList<String> matches = data
              .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          // The first match is the one passed to the program. A cancelled or empty result feeds an
          // empty string, so the waiting input always completes.
          Run.feedInput(matches.get(0));
        } else {
          Run.feedInput("");
        }
        this.scheduleRun();
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      if (v.getId() == R.id.pbWait0) {
        // The wait buttons map to values 0 through 9, passed as doubles together with the button
        // caption.
        this.onWaitButton(0.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait1) {
        this.onWaitButton(1.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait2) {
        this.onWaitButton(2.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait3) {
        this.onWaitButton(3.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait4) {
        this.onWaitButton(4.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait5) {
        this.onWaitButton(5.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait6) {
        this.onWaitButton(6.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait7) {
        this.onWaitButton(7.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait8) {
        this.onWaitButton(8.0, ((Button) v).getText().toString());
      } else if (v.getId() == R.id.pbWait9) {
        this.onWaitButton(9.0, ((Button) v).getText().toString());
      }
    }
  }

  /*
   * Alert Dialog Avisos usados por el programa
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
      // Entrada de datos de usuario
      case 1: {
        AlertDialog.Builder input = new AlertDialog.Builder(Run.appContext);
        input.setIcon(R.drawable.icon);
        input.setMessage(Run.dialogMessage);

        Run.inputEdit = new EditText(Run.appContext);

        LinearLayout.LayoutParams params;
        if (Build.VERSION.SDK_INT < 8) {
          params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
          params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }

        Run.inputEdit.setLayoutParams(params);
        if (Run.numericInput) {
          Run.inputEdit
              .setInputType(InputType.TYPE_CLASS_NUMBER
                  | InputType.TYPE_NUMBER_FLAG_SIGNED
                  | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
          Run.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // inputDefault must be non-null before this dialog is built.
        if (Run.inputDefault.length() > 0) {
          Run.inputEdit.setText(Run.inputDefault);
          Run.inputEdit.setSelection(Run.inputDefault.length());
        }

        // Ajustar espacio en pantalla
        Run.inputEdit.setWidth(this.getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);

        input.setView(Run.inputEdit);

        input.setPositiveButton("OK", new DialogPositiveListener(this));
        input.setCancelable(false);
        input.setOnKeyListener(new BackKeyListener(this));
        dialog = input.create();
        break;
      }
      // Mostrar mensaje
      case 2: {
        AlertDialog.Builder msgInfo = new AlertDialog.Builder(Run.appContext);
        msgInfo.setCancelable(false);
        msgInfo.setTitle(Run.dialogTitle);
        msgInfo.setMessage(Run.dialogMessage);
        // dialogVariable supplies the button captions. One to three entries give positive, then
        // negative, then neutral buttons.
        msgInfo.setPositiveButton(Run.dialogVariable.getStringAt(0), new DialogDismissListener(this, 0));
        if (Run.dialogVariable.getDimSize(0) > 1) {
          msgInfo.setNegativeButton(Run.dialogVariable.getStringAt(1), new DialogDismissListener(this, 1));
        }
        if (Run.dialogVariable.getDimSize(0) > 2) {
          msgInfo.setNeutralButton(Run.dialogVariable.getStringAt(2), new DialogDismissListener(this, 2));
        }
        msgInfo.setOnKeyListener(new BackKeyListener(this));
        dialog = msgInfo.create();
        break;
      }
      // Lista de seleccion
      case 3: {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        ListView listView = new ListView(this.getApplicationContext());

        // For the choice list, dialogVariable must hold a StringList.
        FileListAdapter adapter = new FileListAdapter(this, this, R.layout.listrow,
            R.id.tvListText,
            ((StringArray) Run.dialogVariable.type).strings);

        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        alertDialog.setView(listView);
        listView.setOnItemClickListener(new ChoiceItemClickListener(this));
        listView.setOnKeyListener(new ChoiceKeyListener(this));
        dialog = alertDialog.create();
        break;
      }
      // Menu Principal
      case 4: {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ListView lv = new ListView(this.getApplicationContext());
        lv.setAdapter(new FileListAdapter(this, this,
            R.layout.listrow, R.id.tvListText, Run.menuItems));
        ab.setView(lv);
        lv.setOnItemClickListener(new MenuItemClickListener(this));
        dialog = ab.create();
        break;
      }
      default:
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return false;
  }

  @Override
  public void onInit(int status) {
    this.ttsStatus = status;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent ev) {
    boolean handled = true;

    // Controlar el evento del boton atras
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (Run.browserMode && Run.running) {
        // In browser mode, Back is first offered to the running program. Only if the program does
        // not take it does the browser go back in its history.
        if (this.takeThreeStrings("BACK", "", "")) {
          if (Run.running) {
            this.scheduleRun();
          }
          return handled;
        }
        if (Run.browserView != null) {
          Run.browserView.goBack();
          return handled;
        }
      }
      // For a packaged executable, Back asks before exiting a running program. When nothing is
      // running it resets and closes at once.
      if (Run.savedState != null) {
        if (Run.running) {
          this.showExitDialog();
        } else {
          this.stopProgram();
          this.finish();
        }
      } else {
        this.showDialog(4);
      }
    } else {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (Run.savedState == null) {
          this.showDialog(4);
          return handled;
        }
      } else {
        if (Run.screenMode == 3 && Run.buttonVariable == null) {
          this.showTextScreen();
          if (Run.running) {
            this.scheduleRun();
            return handled;
          }
        }

        if (Run.awaitingKey) {
          // Filtrar
          char caracter;
          switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
              // D-pad keys have no character, so their raw key code is passed as the char instead.
              caracter = (char) keyCode;
              break;
            default:
              caracter = (char) KeyCharacterMap.load(ev.getDeviceId()).get(keyCode,
                  ev.getMetaState());
              break;
          }
          // Keys that map to no character are ignored, and the program keeps waiting.
          if (caracter != '\0') {
            Run.awaitingKey = false;
            if (Run.keyVariable != null) {
              // The timer is cancelled before the key is stored, so a timeout cannot overwrite it.
              Run.cancelTimer();
              Run.keyVariable.setString(String.valueOf(caracter));
              Run.keyVariable = null;
            }
            if (Run.running) {
              this.scheduleRun();
              return handled;
            }
          }
        }
      }
      handled = super.onKeyDown(keyCode, ev);
    }
    return handled;
  }

  @Override
  public void onLocationChanged(Location loc) {
    Run.lastLocation = loc;
    // A new fix sets the same status value as the AVAILABLE provider state.
    Run.gpsStatus = 4;
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Updates are synchronized on the activity so each sensor's three components are written
    // together.
    synchronized (this) {
      switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        Run.accel[0] = event.values[0];
        Run.accel[1] = event.values[1];
        Run.accel[2] = event.values[2];
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        Run.magnetic[0] = event.values[0];
        Run.magnetic[1] = event.values[1];
        Run.magnetic[2] = event.values[2];
        break;
      case Sensor.TYPE_ORIENTATION: // Deprecado
        Run.orientationValues[0] = event.values[0];
        Run.orientationValues[1] = event.values[1];
        Run.orientationValues[2] = event.values[2];
        break;
      case Sensor.TYPE_GYROSCOPE:
        Run.gyro[0] = event.values[0];
        Run.gyro[1] = event.values[1];
        Run.gyro[2] = event.values[2];
        break;
      case Sensor.TYPE_LIGHT:
        Run.light = event.values[0];
        break;
      case Sensor.TYPE_PRESSURE:
        Run.pressure = event.values[0];
        break;
      case Sensor.TYPE_TEMPERATURE:
      case Sensor.TYPE_AMBIENT_TEMPERATURE:
        Run.temperature = event.values[0];
        break;
      case Sensor.TYPE_PROXIMITY:
        Run.proximity = event.values[0];
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    switch (status) {
    case LocationProvider.OUT_OF_SERVICE:
      Run.gpsStatus = 2;
      break;
    case LocationProvider.TEMPORARILY_UNAVAILABLE:
      Run.gpsStatus = 3;
      break;
    case LocationProvider.AVAILABLE:
      Run.gpsStatus = 4;
      break;
    default:
      break;
    }
  }

    /**
     * Picks one cached location from every provider, not only the one being started, so a value
     * can be returned before the first update arrives; the result is null when no provider has a
     * cached fix.
     */
    private static Location bestLastLocation() {

        float minAccuracy = Float.MAX_VALUE;
        Location bestResult = null;
        long lastUpdate = Long.MAX_VALUE;
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // A fix with a time above 250 is preferred by accuracy, and the smallest accuracy
                // value wins among those; lastUpdate records its time.
                if ((time > 250 && accuracy < minAccuracy)) {
                    bestResult = location;
                    minAccuracy = accuracy;
                    lastUpdate = time;
                } else if (time < 250 && minAccuracy == Float.MAX_VALUE && time > lastUpdate) {
                    bestResult = location;
                    lastUpdate = time;
                }
            }
        }
        return bestResult;
    }

    /**
     * Gives a pending input its value once. The target is cleared so a second call returns false.
     */
    static boolean feedInput(String input)
    {
        if(inputTarget==null) return false;
        inputTarget.setString(input);
        inputTarget=null;
        return true;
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

    /**
     * Delivers a pending numeric input to the waiting variable once, then clears inputTarget so a
     * second call returns false.
     */
    static boolean consumePendingValue(double value) {
        if (Run.buttonVariable == null)
            return false;
        Run.buttonVariable.setNumber(value);
        Run.buttonVariable = null;
        return true;
    }

    static boolean sendPendingInput(String text) {
        // The pending button variable is filled once and then cleared, so a second call returns
        // false until a new one is set.
        if (buttonVariable == null) return false;
        buttonVariable.setString(text);
        buttonVariable = null;
        return true;
    }

	// Records an error for the running statement; isHalted() reports it until setError(0, null)
	// clears it.
	static void setError(int code, String detail) {
		errorCode = code;
		errorDetail = detail;
		errorColumn = charPos;
	}

	private static void raiseError(int code) {
		setError(code, null);
	}

	public static void showError(int code) {
		setError(code, null);
	}

	// Rounds to 12 significant digits, so that sums such as 0.1 + 0.2 come out as 0.3.
	private static double roundTo12(double value) {
		if (value == 0.0D || Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(value).round(new MathContext(12)).doubleValue();
	}

	// Shows the error of the program, or of its loading, with the line it stopped on.
	private void showErrorLine(int code, int column, String detail) {
		String message = resources.getString(code);
		if (detail != null)
			message += ": " + detail;
		reportError(message, lineIndex);
	}

	private static int lineLookupCount = 0;

	private static void resetLineLookup() {
		lineLookupCount = 0;
	}

	// Reads the source as countProgramLines counts it, INCLUDE files in place, up to program line
	// number 'index'; then errorLineText holds its text and the result is -1.
	private int findLine(String filePath, int index, int depth) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath), 8192);
			try {
				for (String line; (line = br.readLine()) != null;) {
					line = stripLeadingNonAscii(line);
					if (line.length() <= 0 || line.charAt(0) == '\'' || isRemAt(line, 0))
						continue;
					if (isIncludeLine(line)) {
						if (findLine(includeFileOf(line), index, depth + 1) == -1)
							return -1;
					} else if (lineLookupCount++ == index) {
						errorLineText = line;
						return -1;
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
		}
		return lineLookupCount;
	}

	private static boolean isIncludeLine(String line) {
		return line.regionMatches(true, 0, "INCLUDE", 0, 7)
				&& (line.length() == 7 || !isIdentChar(line.charAt(7)));
	}

	// The file an INCLUDE line names, beside the program.
	private static String includeFileOf(String line) {
		String parentDir;
		if (includePath == null)
			parentDir = FileManager.getParentPath(programPath);
		else
			parentDir = FileManager.getParentPath(includePath);
		return parentDir + "/" + StringUtils.getField(line, 1, '"');
	}

	// Compiles the lines of a .bas file into lines[], from lineIndex on, as countProgramLines
	// counts them: INCLUDE lines bring in their file, SUB and GLOBAL lines are declared, and a
	// label names its line. Returns the number of lines read; after an error isHalted() is true.
	private int readProgram(String filePath, int depth) {
		int count = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath), 8192);
			try {
				for (String line; (line = br.readLine()) != null && !isHalted();) {
					line = stripLeadingNonAscii(line);
					if (line.length() <= 0 || line.charAt(0) == '\'' || isRemAt(line, 0))
						continue;
					if (isIncludeLine(line)) {
						count += readProgram(includeFileOf(line), depth + 1);
						continue;
					}
					lines[lineIndex] = new CodeLine();
					int numberEnd = 0;
					while (numberEnd < line.length()
							&& (isDigit(line.charAt(numberEnd)) || line.charAt(numberEnd) == '.'))
						numberEnd++;
					// A line without a number follows the one before it.
					if (numberEnd > 0) {
						lines[lineIndex].lineNumber = Math.round(Double.parseDouble(line.substring(0,
								numberEnd)) * fixedPointScale);
						nextLineId = lines[lineIndex].lineNumber + 1;
					} else {
						lines[lineIndex].lineNumber = nextLineId++;
					}
					String text = line.substring(numberEnd).trim();
					if (isLabel(text)) {
						int colon = text.indexOf(':');
						compiler.defineLabel(compiler.getId(text.substring(0, colon)), lineIndex);
						text = text.substring(colon + 1);
					}
					lines[lineIndex].text = text;
					if (!tokenizeLine(lineIndex) || isHalted())
						break;
					text = lines[lineIndex].text;
					if (text.length() > 0 && text.charAt(0) == 10150 && !parseSubDeclaration())
						break;
					if (text.length() > 0 && text.charAt(0) == 10151 && !parseGlobalVars())
						break;
					lineIndex++;
					count++;
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			setError(R.string.error_reading_program, null);
		} catch (NumberFormatException e) {
			setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
		}
		return count;
	}

	// Resolves the backslash escapes of a string literal: \n, \r and \t; any other escaped
	// character stands for itself, \" and \\ included.
	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\\' && i + 1 < text.length()) {
				ch = text.charAt(++i);
				if (ch == 'n')
					ch = '\n';
				else if (ch == 'r')
					ch = '\r';
				else if (ch == 't')
					ch = '\t';
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	// While set, a statement may go on over the end of its line (array constants).
	private static void setWaiting(boolean waiting) {
		allowEndOfLine = waiting;
	}

	// Called before a new program is handed to Run: it is loaded and started afresh, and one
	// still running is stopped.
	public static void requestStop() {
		restartPending = true;
		if (running && appContext instanceof Run)
			((Run) appContext).stopProgram();
	}

	// Reads the arguments of a SUB call, "(n, s$, a(), t$())" after its name, into a new frame
	// whose slots are the SUB's parameters; null after an error.
	private ProgramState parseSubCall(ArrayVariable sub) {
		ProgramState args = compiler.newFrame();
		for (CharPairNode param = sub.chars; param != null && !isHalted(); param = param.next) {
			switch (param.lead) {
			case 1002:
				args.setSlot(param.trail, new StringValue(false, evalString()));
				break;
			case 1003:
				args.setSlot(param.trail, new DoubleValue(false, parseLogical()));
				break;
			case 1004:
				args.setSlot(param.trail, parseArrayExpr());
				break;
			default:
				args.setSlot(param.trail, parseArrayValue());
				break;
			}
			if (param.next != null)
				expect(',');
		}
		expect(')');
		return isHalted() ? null : args;
	}

	// Runs a SUB as a function, at once: its RETURN value is left in returnValue and the caller
	// goes on where it was.
	private void callSub(ProgramState args, int line, int returnType) {
		int callerLine = lineIndex;
		int callerPos = charPos;
		int callerToken = currentToken;
		compiler.setSub(args, -5, returnType);
		if (isHalted())
			return;
		lineState++;
		seekLine(line);
		runProgram();
		lineState--;
		lineIndex = callerLine;
		charPos = callerPos;
		currentToken = callerToken;
	}

	// A touch ended a touch wait: its position goes to the variables that wait left pending.
	private static void applyPendingValues(float x, float y) {
		if (activeGraph != null) {
			activeGraph.setNumber(x);
			activeGraph = null;
		}
		if (pendingLine4 != null) {
			pendingLine4.setNumber(y);
			pendingLine4 = null;
		}
	}

	// A web form was sent to the program: it goes on.
	static void submitForm(Run run) {
		run.scheduleRun();
	}

	// A wait button was pressed: its number or caption goes to the WAIT variable and the
	// program goes on.
	private void onWaitButton(double value, String caption) {
		if (buttonVariable != null) {
			if (buttonVariable.isNumeric())
				consumePendingValue(value);
			else
				sendPendingInput(caption);
		}
		showTextScreen();
		scheduleRun();
	}

    private int openFile() {
        expect(10031);
        // File numbers in the program are 1 to 10 and map to indexes 0 to 9 of files; for example
        // file 3 uses files[2].
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        if (!isHalted()) {
            expect (',');
            String fileName = evalString();
            if (!isValidFilename(fileName)) {
                setError(R.string.ERR_INVALIDFILENAME, null);
                return -4;
            }
            // The full path is built from the base path, the current directory and the checked
            // name joined by slashes.
            String fullName = basePath + '/' + currentDir + '/' + fileName;

            expect (',');
            String mode = evalString();
            if (!isHalted()) {
                // open returns 0 on success and otherwise an error code that is passed on
                // unchanged.
                int error = files[fnum].open(fullName, mode);
                if (error != 0) {
                    setError(error, null);
                    return -4;
                }
            }
        }
        return -2;
    }

    private int readFileAll() {
        expect(10035);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!assignVariableChecked(var, true))
            return -4;
        if (!var.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (var.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        // The joining separator defaults to newline; only the first character of a given string is
        // used, and an empty string keeps the default.
        char separator = '\n';
        if (currentToken == ',') {
            expect (',');
            String sep = evalString();
            if (sep.length() > 0)
                separator = sep.charAt(0);
        }

        if (!isHalted()) {
            String value = "";
            // The file must be open for reading before the loop, or isEof would be checked on a
            // file that cannot be read.
            if (!files[fnum].isReadOpen()) {
                setError(R.string.ERR_FILENOTREAD, null);
                return -4;
            }
            for (int i = 0; !files[fnum].isEof(); i++) {
                String line = files[fnum].readLine();
                // Each line is inserted as field i, so the lines are joined by the separator in
                // read order.
                value = StringUtils.insertField(value, line, i, separator);
                if (files[fnum].lastError != 0) {
                    setError(files[fnum].lastError, null);
                    return -4;
                }
            }
            var.setString(value);
        }
        return -2;
    }

	private static boolean isValidFilename(String s) {
		return s.length() > 0 && !s.contains("..");
	}
}
