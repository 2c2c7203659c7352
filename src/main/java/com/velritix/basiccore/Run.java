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
import android.hardware.usb.UsbDevice;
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
import android.view.Display;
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
import java.text.SimpleDateFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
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
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import org.apache.commons.text.StringEscapeUtils;
import Jama.CholeskyDecomposition;
import Jama.EigenvalueDecomposition;
import Jama.LUDecomposition;
import Jama.QRDecomposition;
import Jama.SingularValueDecomposition;
import Jama.util.Maths;

/**
 * Activity that runs a loaded BASIC program one statement at a time and receives sensor, location,
 * speech-engine and click callbacks. Most interpreter state is static, so it is shared by every
 * instance and outlives a single activity.
 *
 * <p>Built-in functions handled here include SQL cursor access (10 channels),
 * Bluetooth channels (10 channels) and USB text reads.</p>
 *
 * <p>Expression state (current line, character position, current
 * token, error code) lives in static fields shared by every parser method, so evaluation is not
 * reentrant and a nested parse must save and restore that state itself.</p>
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {
    // Token codes: 40 = '(', 41 = ')', 44 = ','.
    // Return codes: -2 = statement done, -3 = running in a background thread, -4 = error.
	private static PowerManager.WakeLock partialWakeLock;
	private static PowerManager.WakeLock fullWakeLock;
	private static SensorManager sensorManager;
	private static List<Sensor> sensorList;
	public static Random random;
	static FileManager[] files;
	static MediaPlayer[] mediaPlayers;
	private static int functionCallDepth = 0;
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
	private static boolean progressShown = false;
	private static int progressValue = 0;
	static long stepDelay = 0L;
	static boolean touchWaiting = false;
	static boolean touchEventWaiting = false;
	private static Variable touchActionVar = null;
	private static Variable touchPointerVar = null;
	private static Variable touchXVar = null;
	private static Variable touchYVar = null;
	static boolean graphicsMode = false;
	static boolean browserMode = false;
	// true while one of the wake locks is held
	private static boolean wakeLockOn = false;
	static Vibrator vibrator = null;
	private static boolean evaluating = false;
	private static String dialogTitle = null;
	static String dialogMessage = null;
	private static Variable barcodeFormatVar = null;
	private static Variable barcodeTextVar = null;
    static Variable emailResultVar;
    static boolean pageNavigating = false;
    /**
     * Per-instance fields shared by the statement helpers and background work started from this
     * activity.
     */
    String ftpHost;
    String ftpPassword;
    int ftpTimeout;
    String ftpDirectory;
    String ftpPath;
    String ftpNewPath;
    Variable arrayVar;
    boolean inDataMode;
    String httpUrl;
    String httpPostData;
    Variable httpResultVar;
    String pendingText;
    Variable lastResult;
    Variable pendingTarget;
    int usbChannel;
    int usbStopBits;
    int usbParity;
    int usbTimeout;
    private String usbText;
    int usbReadLength;
    Variable usbResultVar;
    private boolean bluetoothAvailable=false;
    private boolean stopped = false;
	int usbDataBits;
    private String stringValue;
    Variable btResultVar;
    String zipArchive;
    StringArray zipFileNames;
    String zipFolder;
	private static boolean initialized = false;
	// TCP connection number, host, port and open mode
	int tcpIndex;
	String tcpHost;
	int tcpPort;
	char tcpMode;
	int tcpConnectTimeout;
	int tcpInputTimeout;
	// text to send over TCP
	String tcpText;
	int tcpReadLimit;
	Variable tcpResultVar;
	// FTP session number and its parameters
	int ftpIndex;
	int ftpPort;
	String ftpUser;
    int btReadLength, channelIndex;
    private String btText;
	static EmailMessage emailMessage;
    String remoteFileName;
    String localFilePath;
    String usbPortName;
    int usbBaud;
    int count;
    String title;
    String text;
    String label;
    int flags;
    private boolean finished = false;
    // EXPRESSION PARSING -----------------------------------------
    static String promptText = null;
    private boolean started = false;
    Runnable runnable = new StepRunnable(this);
    private static boolean sensorsOn = false;
    int requestCode;
    int resultCode;
    private static String context = null;
  static int errorLine = -1;
  private static final float LOG_SCALE = (float) Math.log10(4444.4443359375);
  private static String[] menuItems = {"Edit", "Restart", "Exit"};
  private static BrowserView browserView = null;
    private static ScriptWebViewClient browserClient = null;
    private static BrowserChromeClient chromeClient = null;
    private static boolean sensorsRegistered = false;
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
    static DatabaseHelper[] sqlDatabases;
    static BluetoothChannel[] btChannels;
	static SocketConnection[] tcpConnections;
	static FtpClient[] ftpSessions;
	static UsbSerialPort[] usbConnections;
  private static String storageRoot = "/mnt/sdcard";
  private static String baseDir = Run.storageRoot + "/Velritix.Basic";
  private static String iCodeDir = Run.baseDir + "/iCode";
  private static String dataDir = Run.baseDir + "/Data";
  private static String versionName = null;
    private static int ifDepth = 0;
    private static int selectDepth = 0;
    static Variable arrayVar2 = null;
    static String basePath = "";
    static String currentDir = "";
    static String programPath = null;
    private static String compiledPath = null;
    static Bundle executableBundle = null;
    private static int charPos = 0;
    private static int errorCode = 0;
    private static int errorColumn = -1;
    private static String errorDetail = null;
    private static int orientation = 0;
    private static int decimalPlaces = -1;
    private static int padDigits = -1;
    private static boolean forceSN = false;
    private static boolean roundingEnabled = true;
    private static boolean radianMode = true;
    private static boolean debugMode = false;
    static boolean awaitingKey = false;
    private static long yieldDeadline = 0L;
    static CountDownTimer stepTimer = null;
    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Gravity.LEFT;
    private static final int whiteColor = Color.argb(255,255,255,255);
    private static final int colorGray = Color.argb(255,180,180,180);
    static int foreColor = Run.whiteColor;
    private static int backColor = Run.colorGray;
    private static GraphicsView graphicsView = null;
    private static boolean autoInitVariables = true;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    private static int gpsStatus = 0;
    private static TextToSpeech tts = null;
    static Resources resources = null;
    static boolean stopping = false;
    static String currentSpeech = null;
    private static Variable formFirstVar = null;
    private static Variable formSecondVar = null;
    private static Variable formThirdVar = null;
    com.a.a.a.a.AnalyticsTracker analyticsTracker;
    Handler handler = new Handler();
    Runnable stepTask = new StepRunnable(this);
  private static int screenMode = 0;
  private static boolean restartPending = true;
  static long timerDelay = 0L;
  private static boolean runInBackground = false;
  private BroadcastReceiver batteryReceiver = null;
  private BroadcastReceiver usbReceiver = null;
  PendingIntent usbPermissionIntent;
  static boolean vibrateOnTouch = false;
  static int batteryLevel = 0;
  static int batteryPlugged = 0;
  static int batteryScale = 100;
  static int batteryTemperature = 0;
  static int batteryVoltage = 0;
  static EditText inputEdit = null;
  static String inputDefault = null;
  static boolean numericInput = false;
	private static int errorTitleId = R.string.runtime_error;
	private static boolean allowEndOfLine = false;
	private static int includeDepth = 0;			// Current INCLUDE nesting depth while counting lines
	private static int blockDepth = 0;
	private long nextLineNumber = 1L;
	static int drawCount = 0;
    static ScrollView screenScroll = null;
    private static boolean wrapEnabled = true;
	static String includePath = null;
    private static boolean echoFlag = false;
    private static long fixedPointScale = 1000000;
    private static String  errorLineText   = "";

	boolean handleTouch(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		int eventType = action & MotionEvent.ACTION_MASK;
		int pointer = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// Only the first pointer going down ends a plain touch wait, and raw screen coordinates
		// are used.
		if (touchWaiting && (eventType == MotionEvent.ACTION_DOWN)
				&& (pointer == 0)) {
			cancelTimer();
			touchWaiting = false;
			storeTouchPosition(event.getRawX(), event.getRawY());
			if (running)
				runProgram();
		} else if (touchEventWaiting) {
			cancelTimer();
			touchEventWaiting = false;

			// In region mode, the first two pending variables receive the masked action code and
			// the pointer id before the coordinates are written.
			if (touchActionVar != null && touchPointerVar != null)
			{
				touchActionVar.setNumber((double) eventType);
				touchActionVar = null;
				touchPointerVar.setNumber((double) pointer);
				touchPointerVar = null;
			}
			// Region mode reports coordinates relative to the view for the pointer that triggered
			// the event.
			storeTouchPosition(event.getX(pointer), event.getY(pointer));
			if (running) {
				runProgram();
			}
		} else {
			// Returning false leaves the event unhandled when no touch wait is pending.
			result = false;
		}
		return result;
	}

	private boolean parseVariable(Variable variable) {
		return parseVariableChecked(variable, true);
	}

	private boolean parseVariableChecked(Variable variable, boolean createMissing) {
		boolean flag = false;
		if (variable == null) {
			setError(R.string.error_out_of_memory_variable, null);
		} else {
			variable.reset();
			int variableToken = currentToken;
			expect(currentToken);
			int symbolIndex = currentToken;
			expect(currentToken);
			variable.setType(compiler.getVariable(symbolIndex));
			switch (variableToken) {
			case 1002:
			case 1003:
				if (variable.type == null) {
					if (!createMissing) {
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
					if (!createMissing) {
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
					int numdims = variable.getDimCount();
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
	private static boolean setBarcodeResult(String format, String text) {
		boolean flag = false;
		if (barcodeFormatVar != null) {
			barcodeFormatVar.setString(format);
			barcodeFormatVar = null;
			if (barcodeTextVar != null) {
				barcodeTextVar.setString(text);
				barcodeTextVar = null;
				flag = true;
			}
		}
		return flag;
	}
	private boolean loadProgramLines(String[] icodeLines) {
		boolean flag = false;
		if (checkIcodeHeader(icodeLines[0])) {
			int i = 1;
			int j;
			try {
				// symbol lines come first, up to the separator line
				while (i < icodeLines.length && icodeLines[i].charAt(0) != '\u0384') {
					if (!compiler.loadSymbol(icodeLines[i])) {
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
			while (i < icodeLines.length) {
				// lines must already be sized to lineCount; any code line beyond that makes the
				// whole load fail.
				if (j >= lineCount) {
					showResourceMessage(R.string.compile_invalid_icode_format);
					return flag;
				}
				lines[j] = new CodeLine();
				try {
					String numberText = StringUtils.getField(icodeLines[i], 0, '\u0384');
					// Each code line is "number separator text"; a line number that fails to parse
					// rejects the entire load.
					lines[j].lineNumber = Long.parseLong(numberText);
				} catch (Exception exception1) {
					showResourceMessage(R.string.compile_invalid_icode_format);
					return flag;
				}
				lines[j].text = StringUtils.getField(icodeLines[i], 1, '\u0384');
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
			// wakeLockOn keeps at most one lock held: acquiring while it is set does nothing,
			// and releasing clears it.
			if (wakeLockOn)
			{
				releaseAllWakeLocks();
				wakeLockOn = false;
			}
			break;

		case 10012:
			expect(10012);
			if (!wakeLockOn)
			{
				fullWakeLock.acquire();
				wakeLockOn = true;
			}
			break;

		case 10177:
			expect(10177);
			if (!wakeLockOn)
			{
				partialWakeLock.acquire();
				wakeLockOn = true;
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
			if (!parseVariableChecked(dialogVariable, true)) {
				setError(R.string.ERR_NOSUCHVARIABLE, null);
				return i;
			}
			// Button labels must be a one-dimensional string array of at most 10 entries.
			if ((dialogVariable.getDimCount() > 1)
					|| (dialogVariable.getDimSize(0) > 10))
			{
				setError(R.string.ERR_WAITBUTTONTEXTBAD, null);
				return i;
			}
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (!parseVariableChecked(variable, true)) {
				return i;
			}
			if (!variable.isNumeric() && !variable.isString()) {
				setError(R.string.ERR_TYPEMISMATCH, null);
				return i;
			}
			buttonVariable = variable;
			showWaitScreen();
		} else if (isStringToken(currentToken)) {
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
				stepDelay = l;
		}
		return -3;
	}
	private int parseTouch() {
		int i = -4;
		expect(10100);
		Variable xVar = new Variable();
		if (parseVariableChecked(xVar, true)) {
			if (xVar.isReadOnly()) {
				setError(R.string.ERR_CONSTANTVARIABLE, null);
			} else if (xVar.constant) {
				setError(R.string.ERR_ARRAYNOTALLOWED, null);
			}
			else {
				touchXVar = xVar;
				if (xVar.isNumeric()) {
					// Each target is preset to -1, so a value of -1 still there means no touch was
					// delivered.
					touchXVar.setNumber(-1.0);
					expect(0x2c);
					Variable yVar = new Variable();
					if (parseVariableChecked(yVar, true)) {
						if (yVar.isReadOnly()) {
							setError(R.string.ERR_CONSTANTVARIABLE, null);
						} else if (yVar.constant) {
							setError(R.string.ERR_ARRAYNOTALLOWED, null);
						}
						else {
							touchYVar = yVar;
							if (yVar.isNumeric()) {
								touchYVar.setNumber(-1.0);
								// Without a delay argument stepDelay stays 0; a given delay must
								// be at least 1.
								stepDelay = 0L;
								if (currentToken == 0x2c) {
									expect(0x2c);
									long l = toInt(parseLogical());
									if (l < 1L) {
										setError(R.string.ERR_TOUCHDELAYBAD, null);
									} else if (!isHalted()) {
										stepDelay = l;
										touchWaiting = true;
										i = -3;
									}
								} else {
									touchWaiting = true;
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
	private int parseTouchEvent() {
		int i = -4;
		expect(10101);
		Variable actionVar = new Variable();
		if (parseVariableChecked(actionVar, true)) {
			if (actionVar.isReadOnly()) {
				setError(R.string.ERR_CONSTANTVARIABLE, null);
			} else if (actionVar.constant) {
				setError(R.string.ERR_ARRAYNOTALLOWED, null);
			}
			else {
				touchActionVar = actionVar;
				if (actionVar.isNumeric()) {
					touchActionVar.setNumber(-1.0);
					expect(0x2c);
					Variable pointerVar = new Variable();
					if (parseVariableChecked(pointerVar, true)) {
						if (pointerVar.isReadOnly()) {
							setError(R.string.ERR_CONSTANTVARIABLE, null);
						} else if (pointerVar.constant) {
							setError(R.string.ERR_ARRAYNOTALLOWED, null);
						}
						else {
							touchPointerVar = pointerVar;
							if (pointerVar.isNumeric()) {
								touchPointerVar.setNumber(-1.0);
								expect(0x2c);
								Variable xVar = new Variable();
								if (parseVariableChecked(xVar, true)) {
									if (xVar.isReadOnly()) {
										setError(R.string.ERR_CONSTANTVARIABLE, null);
									} else if (xVar.constant) {
										setError(R.string.ERR_ARRAYNOTALLOWED, null);
									}
									else {
										touchXVar = xVar;
										if (xVar.isNumeric()) {
											touchXVar.setNumber(-1.0);
											expect(0x2c);
											Variable yVar = new Variable();
											if (parseVariableChecked(yVar, true)) {
												if (yVar.isReadOnly()) {
													setError(R.string.ERR_CONSTANTVARIABLE, null);
												} else if (yVar.constant) {
													setError(R.string.ERR_ARRAYNOTALLOWED, null);
												}
												else {
													touchYVar = yVar;
													if (yVar.isNumeric()) {
														touchYVar.setNumber(-1.0);
														stepDelay = 0L;
														if (currentToken == 0x2c) {
															expect(0x2c);
															long l = toInt(parseLogical());
															if (l < 1L) {
																setError(R.string.ERR_TOUCHDELAYBAD, null);
															} else if (!isHalted()) {
																stepDelay = l;
																touchEventWaiting = true;
																i = -3;
															}
														} else {
															touchEventWaiting = true;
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
	private int parseProgress() {
		expect(10102);
		// The progress bar forces text mode first when graphics or browser output is active.
		if ((Run.graphicsMode) || (Run.browserMode)) {
			enterTextMode();
		}
		switch (currentToken) {
		case 1022:
			expect(1022);
			progressValue = 0;
			progressShown = false;
			break;

		case 10012:
			expect(10012);
			progressValue = 0;
			progressShown = true;
			break;

		default:
			// The value is clamped to 0..1 and scaled to 0..10000, so 0.25 gives progressValue 2500.
			double d = parseLogical();
			if (d < 0)
				d = 0;
			else if (d > 1)
				d = 1;
			progressValue = (int) (d * 10000);
			progressShown = true;
			break;
		}
		// An stepDelay of 1 schedules resumption almost immediately after the -3 suspend.
		stepDelay = 1L;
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
				if (!parseVariableChecked(dialogVariable, true)) {
					setError(R.string.ERR_NOSUCHVARIABLE, null);
					return i;
				}
				// Dialog buttons are limited to a one-dimensional string array of at most 3
				// labels.
				if (dialogVariable.getDimCount() > 1 || dialogVariable.getDimSize(0) > 3) {
					setError(R.string.ERR_DIALOGBUTTONTEXTBAD, null);
					return i;
				}
				expect(0x2c);
				Variable variable = new Variable();
				if (!parseVariableChecked(variable, true)) {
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
			} else if (isStringToken(currentToken)) {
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
			toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		else if (j == 1)
			toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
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
		dialogVariable.setType(parseStringArray());
		if (dialogVariable.type == null) {
			setError(R.string.ERR_LISTTEXTBAD, null);
		} else if (dialogVariable.type.typeCode == 1005 && dialogVariable.getDimCount() <= 1) {
			expect(0x2c);
			buttonVariable = null;
			Variable variable = new Variable();
			if (parseVariableChecked(variable, true)) {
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
        // The confirm_exit flag is read only when executableBundle is not null; without it the dialog is
        // always shown.
        if (executableBundle != null)
            confirm = executableBundle.getBoolean("confirm_exit");
        if (confirm) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(resources.getString(R.string.confirm_exit));
            builder.setMessage(resources.getString(R.string.are_you_sure_you_want_to_exit));
            builder.setPositiveButton(resources.getString(R.string.yes), new ExitClickListener(this));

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
    final void startProgram() {
        if (analyticsTracker != null) {
            analyticsTracker.setCustomVar(1, "Version", versionName);
			String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if(android_id == null) android_id = "?";
			analyticsTracker.setCustomVar(2, "DeviceID", android_id);
			analyticsTracker.setCustomVar(3, "Program", FileManager.getFileName(programPath));
			analyticsTracker.setCustomVar(4, "Android", Build.VERSION.RELEASE);
            String vendorModel = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.RELEASE;
            analyticsTracker.setCustomVar(5, "Model", vendorModel);
            com.a.a.a.a.AnalyticsTracker tracker = analyticsTracker;
            String account = tracker.accountId;
            com.a.a.a.a.Event event = new com.a.a.a.a.Event(tracker.eventStore.getStoreId(), account, "__##GOOGLEPAGEVIEW##__", "/com.velritix.basic",
                    tracker.context.getResources().getDisplayMetrics().widthPixels,
                    tracker.context.getResources().getDisplayMetrics().heightPixels);
            event.customVariables = tracker.customVariables;
            tracker.customVariables = new com.a.a.a.a.CustomVariables();
            tracker.eventStore.putEvent(event);
            if (tracker.powerSaveMode) {
                tracker.powerSaveMode = false;
                tracker.scheduleNextDispatch();
            }
        }
        // These resets mirror the defaults in the field declarations and in stopProgram; a new
        // setting needs resetting in all three places.
        debugMode = false;
        decimalPlaces = -1;
        padDigits = -1;
        forceSN = false;
        roundingEnabled = true;
        radianMode = true;
        BigNumber.reset();
        compiler = new Program();
        returnValue = null;
        functionCallDepth = 0;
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
        setAllowEndOfLine(false);
        // The flag is cleared whenever it is set, so after this line it is always false.
        if (wakeLockOn) wakeLockOn = false;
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
            if(FileManager.isFile(compiledPath) && FileManager.lastModifiedOf(programPath) < FileManager.lastModifiedOf(compiledPath)) { //Existing iCode is newer than the source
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
            ifDepth = 0;
            selectDepth = 0;
            files = new FileManager[10];
            for(int i2 = 0; i2 < 10; i2++){
                files[i2] = new FileManager();
            }
            sqlDatabases = new DatabaseHelper[10];
            for(int i2 = 0; i2 < 10; i2++){
                sqlDatabases[i2] = new DatabaseHelper();
            }
            btChannels = new BluetoothChannel[10];
            for(int i2 = 0; i2 < 10; i2++){
                btChannels[i2] = null;
            }
			mediaPlayers = new MediaPlayer[10];
			for(int i2 = 0; i2 < 10; i2++){
				mediaPlayers[i2] = null;
			}

			// Socket slots are 1000 while every other channel table has 10, so handle numbers for
			// sockets range 0 to 999.
			tcpConnections = new SocketConnection[1000];
			for(int i2 = 0; i2 < 1000; i2++){
				tcpConnections[i2] = new SocketConnection();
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
            progressShown = false;
            progressValue = 0;
            buttonVariable = null;
            awaitingKey = false;
            touchWaiting = false;
            touchEventWaiting = false;
            touchActionVar = null;
            touchPointerVar = null;
            touchXVar = null;
            touchYVar = null;
            formFirstVar = null;
            formSecondVar = null;
            formThirdVar = null;
            barcodeFormatVar = null;
            barcodeTextVar = null;
            waitingActivity = false;
            basePath = dataDir;
            currentDir = "";
            // Execution starts at line 0 after a 250 ms delay; the first scheduleNextTick also
            // sets the one-second yield deadline.
            seekLine(0);
            stepDelay = 250L;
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
            handler.removeCallbacks(stepTask);
            handler.post(stepTask);
        }
    }

    /**
     * Runs statements of the current line until one asks to yield, jump, stop or fail; negative
     * results are control codes and a non-negative result is a line to jump to.
     */
    final void runProgram() {
        if (running) {
            // Nothing is left to execute: an empty program or a line index past the end stops the
            // run, but only at top level (functionCallDepth 0), so a function evaluation is not torn down
            // mid-call.
            if (lineCount <= 0 || lineIndex >= lineCount) {
                if (functionCallDepth == 0) stopProgram();
                return;
            }
            refreshScreen();
            for(;;) {
                int statementResult = runNextToken();
                if (isHalted()) {
                    if (functionCallDepth == 0) showErrorLine(errorCode, errorColumn, errorDetail);
                    return;
                }
                switch(statementResult) {
                    // Restart tears everything down, then startProgram reinitialises state and
                    // reloads the program from scratch.
                    case -6: //Restart
                        stopProgram();
                        startProgram();
                        return;

                    case -5:
                        return;

                    case -4: //Error
                        if (functionCallDepth == 0) {
                            stopProgram();
                        }
                        return;

                    // -3 ends the current time slice after the line (used by orientation changes,
                    // which set a 250 ms delay); it is rejected while inside a function call
                    // because the call must finish synchronously.
                    case -3:
                        if (functionCallDepth == 0) {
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
                                if (functionCallDepth > 0) {
                                    setError(R.string.ERR_MISSINGENDSUB, null);
                                } else {
                                    showResourceMessage(R.string.ERR_MISSINGENDSUB);
                                }
                            }
                            if (functionCallDepth == 0) {
                                stopProgram();
                            }
                            return;
                        }
                        // Yields to the UI at most about once a second: yieldDeadline is set one
                        // second ahead in scheduleNextTick, so consecutive lines run in this loop
                        // until that second has passed, then a 25 ms timer resumes execution.
                        if (functionCallDepth == 0 && System.currentTimeMillis() > yieldDeadline) {
                            stepDelay = 25L;
                            scheduleNextTick();
                            return;
                        }
                        break;

                    case -1:
                        reportError(R.string.error_line_not_found, lineIndex);
                        return;

                    default:
                        if(statementResult < 0) {
                            if (functionCallDepth == 0) {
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
        if(stepDelay == 0 || stepDelay >= 500){
            System.gc();
        }
        // With stepDelay 0 no timer is started, so execution only resumes through scheduleRun or
        // another external trigger.
        if (stepDelay > 0){
            stepTimer = new StepTimer(this, stepDelay);
            stepTimer.start();
        }
        if (graphicsMode && graphicsView != null)
            graphicsView.invalidate();
		// Lines keep running in one loop until this deadline, one second from now, passes.
		yieldDeadline = System.currentTimeMillis() + 1000;
    }

    /**
     * stepDelay is zeroed first so a timer firing during cancellation schedules no further
     * delay; cancel failures are ignored.
     */
    private static void cancelTimer() {
        try {
            stepDelay = 0;
            if (stepTimer != null)
                stepTimer.cancel();
        } catch (Exception e) {
        }
        stepTimer = null;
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
            if (scope.subs != null) {
                scope.subs.clear();
                scope.subs = null;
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
                    scope.frame = scope.frames.pop();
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
        functionCallDepth = 0;
        ifDepth = 0;
        selectDepth = 0;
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
        wakeLockOn = false;
        if (graphicsMode && graphicsView != null)
            graphicsView.invalidate();
        stopGps();
        gpsEnabled = false;
        running = false;
        decimalPlaces = -1;
        padDigits = -1;
        forceSN = false;
        roundingEnabled = true;
        radianMode = true;
        progressShown = false;
        progressValue = 0;
        buttonVariable = null;
        awaitingKey = false;
        stepDelay = 0;
        touchWaiting = false;
        touchEventWaiting = false;
        touchActionVar = null;
        touchPointerVar = null;
        touchXVar = null;
        touchYVar = null;
        formFirstVar = null;
        formSecondVar = null;
        formThirdVar = null;
        barcodeFormatVar = null;
        barcodeTextVar = null;
        waitingActivity = false;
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
		try (FileOutputStream stream = new FileOutputStream(new File(compiledPath))) {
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
		if (executableBundle != null) {
			// On a restore the program comes from the saved bundle's "icode" array instead of
			// the file; a missing array fails the load rather than falling back to the file.
			String[] icodeLines = executableBundle.getStringArray("icode");
			if (icodeLines != null)
				return loadProgramLines(icodeLines);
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
		ArrayList<String> icodeLines = new ArrayList<String>();

		try {
			File file = new File(programPath);
			if (file.isFile()) {
				BufferedReader reader = new BufferedReader(new FileReader(
						file), 8192);
				try {
					for (String line; (line = reader.readLine()) != null;) {
						icodeLines.add(line);
					}
				} finally {
					reader.close();
				}
			}
		} catch (Exception ex) {
			showResourceMessage(R.string.error_reading_program);
			return false;
		}

		if (icodeLines.size() <= 0) {
			showResourceMessage(R.string.error_reading_program);
			return false;
		}

		return loadProgramLines(icodeLines.toArray(new String[icodeLines.size()]));
	}

	private boolean loadBasFile() {
		errorTitleId = R.string.compile_error;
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

			nextLineNumber = 1;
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
					showErrorDialog("(Line: "
							+ formatFixed(lines[i - 1].lineNumber)
							+ " - "
							+ formatFixed(lines[i].lineNumber)
							+ ") - "
							+ resources.getString(R.string.error_lines_out_of_order));
					return false;
				}
			}
		}

		// Compile errors are reported only during loading; from here errors are runtime errors.
		errorTitleId = R.string.runtime_error;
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
				StringValue initial = new StringValue(false, "");
				compiler.defineString(id, initial);
				break;
			}
			case 1003: {
				DoubleValue initial = new DoubleValue(false, 0.0d);
				compiler.defineNumber(id, initial);
				break;
			}
			case 1006: {
				ArrayData initial = new ArrayData(false, false);
				compiler.defineArray(id, initial);
				break;
			}
			case 1007: {
				StringArray initial = new StringArray(false, false);
				compiler.defineStringArray(id, initial);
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
		SubDefinition subDecl = new SubDefinition(lineIndex + 1);

		if (currentToken != 10001) {
			subDecl.params = new SubParameter();
			SubParameter currentNode = subDecl.params;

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
		if (isIdentifierStart(programCharAt(charPos))) {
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
			// isSliceReference.
			if (type == 1004 || type == 1005) {
				skipSpaces();
				if (programCharAt(charPos) == ')') {
					charPos++;
					char typeChar = wholeArrayToken((char) type);
					char id = (char) compiler.getId(sb.toString());
					currentToken = typeChar;
					return "" + typeChar + id;
				} else if (isSliceReference()) {
					char typeChar = wholeArrayToken((char) type);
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
	private static boolean isSliceReference() {
		int ternaryNesting = 0;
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
						if (ch == '\\')
							++index;
						ch = programCharAt(charPos + ++index);
					}
				}
				if (ch == '?') {
					ternaryNesting = nesting;
				}
				// A ':' that closes a pending '?' of its own bracket level belongs to that
				// expression; any other ':' counts as a slice range.
				if (ch == ':') {
					if (ternaryNesting == nesting)
						ternaryNesting = 0;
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
				// Closing the bracket of a pending '?' drops it, so a '?' inside nested brackets
				// cannot pair with a ':' outside them.
				if (ch == ')') {
					if (ternaryNesting == nesting)
						ternaryNesting = 0;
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
		if (num < Integer.MIN_VALUE || num > Integer.MAX_VALUE) {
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
			if (expIdx > 1) {
				exponent = s.substring(expIdx);
				s = s.substring(0, expIdx);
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
		compiler.setVariable(idx, val);
		return val;
	}

	private static StringValue loadStringVariable(int idx) {
		StringValue val = new StringValue(false, "");
		compiler.setVariable(idx, val);
		return val;
	}

	private static ArrayData loadNumberArray(int idx) {
		ArrayData arr = new ArrayData(false, false);
		compiler.setVariable(idx, arr);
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
		if (executableBundle != null) {
			if (executableBundle.getBoolean("perform_version_check")) {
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
			compiler.version = Integer.parseInt(lang);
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
					// includeDepth tracks INCLUDE depth across the recursion; more than 50 levels
					// aborts, which also stops include cycles.
					includeDepth++;
					if (includeDepth > 50) {
						setError(R.string.error_too_many_includes, line);
						br.close();
						return 0;
					}
					int includeLines = countProgramLines(includeFile);
					includeDepth--;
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
		compiler.setVariable(idx, arr);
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

	private static boolean isStringToken(int token) {
		return token == 1002 || token == 34 || token == 1005 || token == 1007
				|| (token >= 30000 && token <= 39999);
	}

	private static boolean isIdentifier(String text) {
		int len = text.length();
		// An identifier has at most 31 characters. The first character uses a different test than
		// the rest.
		if (len <= 0 || len > 31 || !isIdentifierStart(text.charAt(0))) {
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
				&& isIdentifierStart(text.charAt(0))) {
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
	private void showErrorDialog(String message) {
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
				this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(resources.getString(errorTitleId));
		dialogBuilder.setMessage(message);
		// Only a standalone run of a .bas file offers an Edit button; Exit is always offered.
		if (executableBundle == null) {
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
    this.showErrorDialog(Run.resources.getString(id));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Guardar la instancia de la ventana
    Run.appContext = this;
    Run.resources = getResources();
    Run.vibrateOnTouch = Settings.isVibrateOnTouch(Run.appContext);
    Run.autoInitVariables = Settings.isAutoInitVariables(Run.appContext);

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

    if ((Run.executableBundle = intent.getBundleExtra("com.velritix.basic.EXECUTABLE")) != null) {
      // Lanza ejecutable
      boolean datosInternos = Run.executableBundle.getBoolean("use_internal_storage");
      if (datosInternos) {
        // Internal storage replaces the root before the base directory is built, so baseDir and
        // dataDir both end up under the app's files directory.
        Run.storageRoot = this.getFilesDir().getAbsolutePath();
      }
      String baseDirName = Run.executableBundle.getString("base_dir_name");
      if (baseDirName != null) {
        Run.baseDir = Run.storageRoot + "/" + baseDirName;
      }
      String dataDirName = Run.executableBundle.getString("data_dir_name");
      if (dataDirName != null) {
        Run.dataDir = Run.baseDir + "/" + dataDirName;
      } else {
        // Without a data directory name, data files live directly in the base directory.
        Run.dataDir = Run.baseDir;
      }
      String DataZipName = Run.executableBundle.getString("data_zip_name");
      if (DataZipName != null) {
        String zipPath = Run.dataDir + "/" + DataZipName;
        if (FileManager.isFile(zipPath)) {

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
      this.analyticsTracker = com.a.a.a.a.AnalyticsTracker.getInstance();

      // Configurar el tracker de estadisticas
      com.a.a.a.a.AnalyticsTracker tracker = this.analyticsTracker;
      com.a.a.a.a.EventStore eventStore = tracker.eventStore == null ? new com.a.a.a.a.PersistentEventStore(new com.a.a.a.a.EventStoreDatabaseHelper(
        this)) : tracker.eventStore;
      com.a.a.a.a.Dispatcher dispatcher = tracker.dispatcher == null ? new com.a.a.a.a.NetworkDispatcher(
        tracker.userAgentProduct, tracker.userAgentVersion) : tracker.dispatcher;
      com.a.a.a.a.DispatcherCallbacks callbacks = new com.a.a.a.a.DispatcherCallbacks(tracker);
      tracker.accountId = "UA-00000000-0";
      tracker.context = this;
      tracker.eventStore = eventStore;
      tracker.eventStore.startNewVisit();
      tracker.dispatcher = dispatcher;
      tracker.dispatcher.start(callbacks, tracker.eventStore.getReferrer());
      tracker.dispatcherBusy = false;
      if (tracker.connectivityManager == null) {
        tracker.connectivityManager = (ConnectivityManager) tracker.context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      }
      if (tracker.handler == null) {
        tracker.handler = new Handler(this.getMainLooper());
      } else {
        tracker.cancelPendingDispatches();
      }
      int state = tracker.dispatchPeriod;
      tracker.dispatchPeriod = -1;
      if (state <= 0) {
        tracker.scheduleNextDispatch();
      } else if (state > 0) {
        tracker.cancelPendingDispatches();
        tracker.scheduleNextDispatch();
      }

    }
    // iCodeDir is recomputed here because baseDir may have changed above.
    Run.iCodeDir = Run.baseDir + "/iCode";
    String nombrePrg = intent
        .getStringExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6");
    // Comprobar si existe el nombre de programa por path
    if (nombrePrg != null && !FileManager.isFile(nombrePrg)) {
      // Verificar si el programa contiene mas de 1 slash
      if (StringUtils.countFields(nombrePrg, '/') - 1 > 1) {
        this.stopProgram();
        this.finish();
        return;
      }
      // probar otro path
      nombrePrg = Run.baseDir + "/" + nombrePrg;
      if (!FileManager.isFile(nombrePrg)) {
        this.stopProgram();
        this.finish();
        return;
      }
    }
    // With neither a program name nor an executable bundle there is nothing to run, so the
    // activity closes.
    if (nombrePrg == null && Run.executableBundle == null) {
      this.stopProgram();
      this.finish();
    } else if ((Run.compiledPath = intent
        .getStringExtra("com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj")) != null) {
      // Compilar el programa
      Run.outputText = "";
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
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle(Run.resources.getString(R.string.compile_success));
          String message = Run.resources.getString(R.string.compile_success_msg)
              + System.getProperty("line.separator");
          message += System.getProperty("line.separator") + Run.compiledPath;
          builder.setMessage(message);
          String ok = Run.resources.getString(R.string.ok);
          builder.setPositiveButton(ok, new CompileSuccessListener(this));
          AlertDialog alrt = builder.create();
          if (alrt != null) {
            alrt.show();
          }
        } else {
          Run.errorTitleId = R.string.compile_error;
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
        this.bluetoothAvailable = BluetoothAdapter.getDefaultAdapter() != null;
      } else {
        this.bluetoothAvailable = false;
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
        if (Run.stepTimer != null) {
          // Cancelar el temporizador pendiente
          Run.stepTimer.cancel();
          Run.stepTimer = null;
          // Any remaining timer delay is clamped to at least 1 before resuming, so the resumed
          // wait is never zero.
          if (Run.timerDelay < 1L) {
            Run.timerDelay = 1L;
          }
        }
        // Continuar programa
        this.scheduleRun();
      } else if (Run.restartPending) {
        Run.restartPending = false;
        this.startProgram();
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
        this.analyticsTracker.dispatch();
        com.a.a.a.a.AnalyticsTracker tracker = this.analyticsTracker;
        tracker.dispatcher.stop();
        tracker.cancelPendingDispatches();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // When background running is enabled, sensors and GPS keep their listeners while paused.
    if (!Run.runInBackground) {
      if (Run.sensorsOn) {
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
      if (Run.sensorsOn) {
        this.registerSensors();
      }
      if (Run.gpsEnabled) {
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
        (screenView = (TextView) findViewById(R.id.tvScreenWrap)).setText(outputText);
        findViewById(R.id.svScreenNoWrap).setVisibility(View.GONE);
        wrapEnabled = true;
        refreshScreen();
    }

    private void useUnwrappedScreen() {
        // This mirrors useWrappedScreen with the roles of the two views swapped.
        screenScroll = (ScrollView) findViewById(R.id.svScreenNoWrap);
        (screenView = (TextView) findViewById(R.id.tvScreenNoWrap)).setText(outputText);
        findViewById(R.id.svScreenWrap).setVisibility(View.GONE);
        wrapEnabled = false;
        refreshScreen();
    }

    private void refreshScreen() {
        // The layout is updated before the mode screen is drawn, so the screen is drawn against
        // the current layout.
        applyOrientation();
        // A screen hidden by the graphics or browser view is left as it is; the mode stays
        // unchanged so the next refresh can redraw it.
        if (!graphicsMode && !browserMode) {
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
        if (!graphicsMode && !browserMode && screenScroll != null) {
            findViewById(R.id.llVideo).setVisibility(View.GONE);
            if (progressShown) {
                findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
            }
            findViewById(R.id.llWait).setVisibility(View.GONE);
            screenScroll.setVisibility(View.VISIBLE);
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
        if (!graphicsMode && !browserMode && screenScroll != null) {
            findViewById(R.id.llVideo).setVisibility(View.GONE);
            if (progressShown) {
                findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
            }
            findViewById(R.id.llWait).setVisibility(View.VISIBLE);
            screenScroll.setVisibility(View.VISIBLE);
            screenScroll.setVerticalScrollBarEnabled(false);
            screenView.setTextSize(fontSize);
            screenView.setTypeface(typeface);
            screenView.setGravity(fontStyle);
            screenView.setTextColor(foreColor);
            findViewById(R.id.pbWait0).setVisibility(View.GONE);
            findViewById(R.id.pbWait1).setVisibility(View.GONE);
            findViewById(R.id.pbWait2).setVisibility(View.GONE);
            findViewById(R.id.pbWait3).setVisibility(View.GONE);
            findViewById(R.id.pbWait4).setVisibility(View.GONE);
            findViewById(R.id.pbWait5).setVisibility(View.GONE);
            findViewById(R.id.pbWait6).setVisibility(View.GONE);
            findViewById(R.id.pbWait7).setVisibility(View.GONE);
            findViewById(R.id.pbWait8).setVisibility(View.GONE);
            findViewById(R.id.pbWait9).setVisibility(View.GONE);
            // Cases fall through so that every button below the count is shown as well.
            switch (dialogVariable.getDimSize(0)) {
                // Only counts 1 to 10 show buttons; any other count leaves all ten hidden, because
                // the default case does nothing and every button was hidden just above.
                case 10:
                    findViewById(R.id.pbWait9).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait9)).setText(dialogVariable.getStringAt(9));
                case 9:
                    findViewById(R.id.pbWait8).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait8)).setText(dialogVariable.getStringAt(8));
                case 8:
                    findViewById(R.id.pbWait7).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait7)).setText(dialogVariable.getStringAt(7));
                case 7:
                    findViewById(R.id.pbWait6).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait6)).setText(dialogVariable.getStringAt(6));
                case 6:
                    findViewById(R.id.pbWait5).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait5)).setText(dialogVariable.getStringAt(5));
                case 5:
                    findViewById(R.id.pbWait4).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait4)).setText(dialogVariable.getStringAt(4));
                case 4:
                    findViewById(R.id.pbWait3).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait3)).setText(dialogVariable.getStringAt(3));
                case 3:
                    findViewById(R.id.pbWait2).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait2)).setText(dialogVariable.getStringAt(2));
                case 2:
                    findViewById(R.id.pbWait1).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pbWait1)).setText(dialogVariable.getStringAt(1));
                case 1:
                    findViewById(R.id.pbWait0).setVisibility(View.VISIBLE);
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
        if (!graphicsMode && !browserMode && screenScroll != null) {
            findViewById(R.id.llProgress).setVisibility(View.GONE);
            findViewById(R.id.llWait).setVisibility(View.GONE);
            // The video screen hides the text scroller and the progress and wait panels and shows
            // only the video panel.
            screenScroll.setVisibility(View.GONE);
            findViewById(R.id.llVideo).setVisibility(View.VISIBLE);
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
        // printed as "2.500000"; 2050000 prints as "2.050000".
        long p = value / fixedPointScale;
        long l = value - p * fixedPointScale;

        // A value with no fractional remainder prints as a bare integer, with no trailing ".0".
        if( l == 0 )
            return( Long.toString(p) );

        return( (value < 0 && p == 0 ? "-" : "") + Long.toString(p) + "." + Long.toString(Math.abs(l) + fixedPointScale).substring(1) );
    }

    private void reportError( int messageId, int programLine )
    {
        reportError( resources.getString( messageId ), programLine );
    }

    private void reportError( String text, int programLine )
    {
        errorLine = programLine;
        // An out-of-range line number is clamped to the last program line. When lineCount is 0
        // this yields -1, which skips the source lookup below.
        if( programLine >= lineCount )
            programLine = lineCount - 1;

        // The line's number is stored scaled by fixedPointScale, which formatFixed takes off.
        String message = "(Line: " + formatFixed( programLine < 0 ? 0 : lines[ programLine ].lineNumber ) + ") - " + text;

        // The offending source text is attached only for a line that exists in a ".bas" file
        // present on disk.
        if( programLine != -1 && FileManager.getExtension( programPath ).equalsIgnoreCase( "bas" ) && FileManager.isFile( programPath ) )
        {
            // The line lookup state is reset first so that findLine scans from the start of the
            // file, not from an earlier search.
            resetLineLookup();

            // A result of -1 is treated here as the line being found. In that case errorLineText
            // holds its text, which is appended after a blank line.
            if( findLine( programPath , programLine , 0 ) == -1 )
            {
                message = message + System.getProperty( "line.separator" )
                        + System.getProperty( "line.separator" ) + errorLineText;
            }
        }

        showErrorDialog( message );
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
        int namePos = charPos;
        int nameToken = currentToken;

        //Get name
        expect(currentToken);
        int varId = currentToken;

        // Restore
        charPos = namePos;
        currentToken = nameToken;

        // Get 'current' value
        Variable var = new Variable();
        int result;
        // The second argument allows the variable to be created if it does not exist yet.
        if (!parseVariableChecked(var, true)) {
            result = -4;
        }
        else if(var.isCustomType()){
            // Sub call
            SubDefinition sub = (SubDefinition) var.type;
            // A SUB declared without parameters must stand alone on its line; any text after its
            // name is an error.
            if (sub.params==null) {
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
            result = sub.startLine;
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
                                compiler.setVariable(varId, var.type);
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
                                compiler.setVariable(varId, returnValue);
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
                        if (nameToken == 1006) {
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
                                    compiler.setVariable(varId, source.type);
                                }
                                break;
                            }
                            var.assign(source);
                            if (var.type != null) {
                                compiler.setVariable(varId, var.type);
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
                                var.setType(new ObjectArray(false, ((ObjectHandle) returnValue).objectTypeId, var.getDimCount(), var.getDims()));
                                var.setObject(((ObjectHandle) returnValue).object);
                                compiler.setVariable(varId, var.type);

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
                        if (nameToken == 1007) {
                            StringArray value = parseStringArray();
                            if(value!=null && !this.isHalted()) {
                                var.assign(new Variable(value));
                                if (var.type != null)
                                    compiler.setVariable(varId, var.type);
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
                        if (nameToken == 1006) {
                            ArrayBase objArray = parseArrayOrValue();
                            if(objArray!=null && !this.isHalted()) {
                                var.assign(new Variable(objArray));
                                compiler.setVariable(varId, var.type);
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
            if (isStringToken(currentToken)) {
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
            return a - (Math.floor(a / b) * b);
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
        if (isStringToken(currentToken)) {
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
    /* ═══════════════════════════════════════════════════════════
     * parseRelationalOperator()  —  recognise relational tokens
     *   returns 1 '=', 2 '<>', 3 '<', 4 '<=', 5 '>', 6 '>=',
     *   7 when no relational operator follows
     * ═══════════════════════════════════════════════════════════
     */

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
    /* ═══════════════════════════════════════════════════════════
     * parseAdditive()
     *   mixedExpression :
     *       multiplicative
     *       multiplicative [+|-|&|'|'|<<|>>|>>>|xor] multiplicative  …
     * ═══════════════════════════════════════════════════════════
     */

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
    /* ═══════════════════════════════════════════════════════════
     * parseMultiplicative()
     *   multiplicExpression :
     *       unaryExpression
     *       unaryExpression [*|/|MOD|remainder] unaryExpression …
     * ═══════════════════════════════════════════════════════════
     */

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
        if (roundingEnabled &&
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
    private static char wholeArrayToken(char c) {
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
    private static boolean isIdentifierStart(char c) {
        if (isAsciiLetter(c))
            return true;
        else
            return (c == '_');
    }   // isIdentifierStart()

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
            char firstChar = Character.toUpperCase(programCharAt(charPos));
            // Kept as a local only to shorten the many regionMatches calls that follow.
            String s = lines[lineIndex].text;
            switch (firstChar) {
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
                        if (s.regionMatches(true, charPos, "BTDISCOVERABLE", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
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
                    if (s.regionMatches(true, charPos, "UNTIL", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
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
                    if (selectDepth > 0) {
                        selectDepth--;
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
                result = readFileItems();
                break;
            case 10003:             // "round" - set rounding mode
                expect(10003);
                // Only the two keyword forms are accepted. Each one only switches roundingEnabled.
                switch (currentToken) {
                    case 1022:
                        expect(1022);
                        roundingEnabled = false;
                        break;
                    case 10012:
                        expect(10012);
                        roundingEnabled = true;
                        break;
                    default:
                        raiseError(R.string.ERR_INVALIDROUNDINGCMD);
                }
                break;
            case 10004:
                expect(10004);
                radianMode = true;
                BigNumber.useRadians();
                break;
            case 10005:
                expect(10005);
                radianMode = false;
                BigNumber.useDegrees();
                break;
            case 10006:
                expect(10006);
                // Resets to -1 first, so a bare statement with no argument restores the default.
                // -1 is also accepted as an explicit value.
                BigNumber.setFixDecimals(-1);
                if (currentToken != 10001) {
                    int digits = toInt(parseLogical());
                    // Any value below -1 is rejected, and the default already set stays in effect.
                    if (digits < -1) {
                        raiseError(R.string.ERR_ILLEGALBIGFIXDECIMAL);
                        result = -4;
                        break;
                    }
                    BigNumber.setFixDecimals(digits);
                }
                // The force flag goes back to off unless a ", flag" follows. Only 0 and 1 are
                // valid flags.
                BigNumber.setForceEn(false);
                if (currentToken == 44) {
                    expect(44);  // Optional force flag
                    int flag = toInt(parseLogical());
                    if (flag == 0) {
                        BigNumber.setForceEn(false);
                    } else if (flag == 1) {
                        BigNumber.setForceEn(true);
                    } else {
                        raiseError(R.string.ERR_ILLEGALFORCEENFLAG);
                        result = -4;
                    }
                }
                break;
            case 10007:
                expect(10007);
                // Same pattern as the fix-decimals statement: reset to -1, then apply an optional
                // argument of -1 or more.
                BigNumber.setPadDigits(-1);
                if (currentToken != 10001) {
                    int padDigits = toInt(parseLogical());
                    if (padDigits < -1) {
                        raiseError(R.string.ERR_ILLEGALBIGPADDIGITS);
                        result = -4;
                        break;
                    }
                    BigNumber.setPadDigits(padDigits);
                }
                break;
            case 10008:
                expect(10008);
                // With no argument, the limit returns to 50. An explicit 0 is allowed; only
                // negative values are rejected.
                BigNumber.setMaxDigits(BigNumber.DEFAULT_MAX_DIGITS);
                if (currentToken != 10001) {
                    int numDigits = toInt(parseLogical());
                    if (numDigits < 0) {
                        raiseError(R.string.ERR_ILLEGALBIGMAXDIGITS);
                        result = -4;
                        break;
                    }
                    BigNumber.setMaxDigits(numDigits);
                }
                break;
            case 10009:
                result = parseDim();
                break;
            case 10010:             // "goto"
                expect(10010);
                result = parseJumpTarget();
                break;
            case 10011:             // "gosub" - call a subroutine
                expect(10011);
                // The return point is pushed before the target is parsed. A return later resumes
                // at the line after this gosub.
                compiler.pushGosub(lineIndex + 1);
                result = parseJumpTarget();
                break;
            case 10012: {           // "on" - computed goto or gosub
                expect(10012);
                // Selector for "on ... goto/gosub". A value of 1 picks the first target.
                int selector = toInt(parseLogical());
                if (isHalted()) {
                    result = -4;
                    break;
                } else if (currentToken != 10010 && currentToken != 10011) {
                    raiseError(R.string.ERR_SYNTAXON);
                    result = -4;
                    break;
                }
                int gotoOrGosub = currentToken;
                expect(currentToken);
                // A zero or negative selector jumps nowhere. Forcing end-of-line skips the rest of
                // the line and passes the check at the bottom.
                if (selector <= 0) {
                    currentToken = 10001;
                    break;
                }
                // If a jump table array is specified
                if (currentToken == 1006) {
                    // Jump-table form: the targets come from an array, and the element at the
                    // selector index is used. Since the selector is at least 1, element 0 is never
                    // read.
                    ArrayData array = parseArrayExpr();
                    if (array == null) {
                        result = -4;
                        break;
                    } else if (array.getDimCount() != 1) {
                        raiseError(R.string.ERR_INVALIDJUMPTABLE);
                        result = -4;
                        break;
                    }
                    // Example: "on 3 goto" with a 3-element table fails here, because only indexes
                    // 1 and 2 can be reached.
                    if (selector >= array.size()) {
                        raiseError(R.string.ERR_INVALIDJUMPINDEX);
                        result = -4;
                        break;
                    }
                    result = toInt(array.get(selector));
                }
                // Else pick the target from the list
                else {
                    // List form: picks the selector-th target from the list. The rest of the line
                    // is then treated as consumed.
                    result = pickJumpTarget(selector);
                    currentToken = 10001;
                }
                // A negative target from either form stops the program. For a gosub, the return
                // point is pushed only after a valid target is found.
                if (result < 0) {
                    result = -4;
                } else if (gotoOrGosub == 10010) {
                } else if (gotoOrGosub == 10011) {
                    compiler.pushGosub(lineIndex + 1);
                } else {
                    raiseError(R.string.ERR_SYNTAX);
                    result = -4;
                }
                break;
            }
            case 10013: {            // "return" - return from a subroutine
                expect(10013);
                returnBlock:
                {
                    if (currentToken != 10001) {  // returned value
                        // The expected return type comes from the innermost call frame, and is 0
                        // when there is no frame. With type 0, any value written after "return" is
                        // skipped and discarded.
                        switch (compiler.subCalls.empty() ? 0 : compiler.subCalls.peek().returnType) {
                            case 0:
                                currentToken = 10001;
                                returnValue = null;
                                break;
                            case 1002: {  // returned type expected = string
                                String string = evalString();
                                returnValue = new StringValue(false, string);
                                break;
                            }
                            case 1003: {
                                double value = parseLogical();
                                // An object where a number was expected clears the error. The
                                // return then goes ahead without setting returnValue.
                                if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                                    raiseError(0);
                                    break;
                                }
                                returnValue = new DoubleValue(false, value);
                                break;
                            }
                            case 1006:
                                returnValue = parseArrayExpr();
                                break;
                            case 1007:
                                returnValue = parseStringArray();
                                break;
                            case 1009:
                                returnValue = parseObjectOperand(0);
                                break;
                            default:
                                raiseError(R.string.ERR_INVALIDRETURNTYPE);
                                // On an unsupported return type, the frame is still popped, so the
                                // call stack does not keep a dead entry.
                                compiler.popGosub();
                                result = -4;
                                break returnBlock;
                        }
                    }

                    // -4 means "return" was reached with no pending gosub. A return line at or
                    // past lineCount ends the program.
                    result = compiler.popGosub();
                    if (result == -4) {
                        raiseError(R.string.ERR_RETURNNOGOSUB);
                        result = -4;
                    } else if (result >= lineCount)
                        result = -4;
                }
                break;
            }
            case 10014: {            // "if" - conditional statement
                expect(10014);
                boolean condition = parseLogical() != 0.0;

                // Position saved before "then" is consumed. The fallback branch below rewinds to
                // it and reruns the dispatcher recursively on the rest of the line.
                int fallBackPoint = charPos;
                expect(1025);
                if (isHalted()) {
                    result = -4;
                } else if (currentToken == 10001) {
                    // Nothing after "then" means a block if. ifDepth tracks it until a matching
                    // "else" or "endif", and skipToElse picks the branch to run.
                    ifDepth++;
                    result = skipToElse(condition);
                } else if (condition) {
                    switch (currentToken) {
                        case 1001:
                            result = parseJumpTarget();
                            break;
                        case 1002:
                        case 1004:
                        case 1005:
                        case 10000:
                            result = parseAssignment();
                            break;
                        case 1003: {
                            // An assignment if '=' follows, otherwise a jump target
                            int savePos = charPos;
                            int saveToken = currentToken;
                            programCharAt(charPos++);
                            expect(1003);
                            if (currentToken == 61) {
                                charPos = savePos;
                                currentToken = saveToken;
                                result = parseAssignment();
                            } else {
                                charPos = savePos;
                                currentToken = saveToken;
                                result = parseJumpTarget();
                            }
                            break;
                        }
                        // These statements may not follow "then" on a single-line if.
                        case 10010:
                        case 10014:
                        case 10020:
                        case 10021:
                        case 10022:
                        case 10023:
                            raiseError(R.string.ERR_INVALIDTHENCMD);
                            result = -4;
                            break;
                        default:
                            charPos = fallBackPoint;
                            result = runNextToken();
                            break;
                    }
                } else {
                    // A false single-line if skips the rest of its line.
                    currentToken = 10001;
                }
                break;
            }
            // Reaching "else" during execution means the true branch just ended. The block is
            // closed and control skips to its endif.
            case 10015:   // "else" - if the "if" condition is false
                expect(10015);
                if (currentToken != 10001) {
                    raiseError(R.string.error_syntax_expecting_eol);
                    result = -4;
                    break;
                } else if (ifDepth <= 0) {
                    raiseError(R.string.ERR_ELSEMISSINGIF);
                    result = -4;
                    break;
                }
                ifDepth--;
                skipToEndIf();
                break;
            // Same as "else", except that it only checks endsWithThen instead of requiring
            // end-of-line right after the keyword.
            case 10016:
                expect(10016);
                if (!endsWithThen()) {
                    raiseError(R.string.error_syntax_expecting_eol);
                    result = -4;
                    break;
                } else if (ifDepth <= 0) {
                    raiseError(R.string.ERR_ELSEMISSINGIF);
                    result = -4;
                    break;
                }
                ifDepth--;
                skipToEndIf();
                break;
            case 10017:   // "endif" - end a block "if" section
                expect(10017);
                if (currentToken != 10001) {
                    raiseError(R.string.error_syntax_expecting_eol);
                    result = -4;
                    break;
                } else if (ifDepth <= 0) {
                    raiseError(R.string.ERR_ENDIFMISSINGIF);
                    result = -4;
                    break;
                }
                ifDepth--;
                break;
            case 10018:             // "select"
            {
                expect(10018);
                if (currentToken == 10019)
                    expect(10019);
                selectDepth++;
                // A string-valued selector is matched through selectStringCase, and anything else
                // through selectCase. Both return the line to continue at.
                result = this.isStringToken(currentToken) ? selectStringCase(evalString()) : this.selectCase(parseLogical());
                break;
            }
            case 10019:        // "case"
                if (selectDepth <= 0) {
                    raiseError(R.string.ERR_CASEMISSINGSELECT);
                    result = -4;
                    break;
                }
                // Reaching "case" during execution means the matching case body has finished. The
                // select is closed, and control skips to its end.
                selectDepth--;
                skipToEndSelect();
                break;
            case 10020: {            // "for" - for loop statement
                expect(10020);
                Variable forVar = new Variable();
                // Parse the loop variable
                if (!parseVariable(forVar)) {
                    result = -4;
                    break;
                }
                if (forVar.getTypeCode() != 1003) {
                    raiseError(R.string.ERR_INCORRECTFORVARIABLE);
                    result = -4;
                    break;
                }

                // Order of parts: "=", start, the 1020 separator, end, then an optional step
                // marked by 1021. The step defaults to 1.
                expect(61);
                double startValue = parseLogical();
                expect(1020);
                double endValue = parseLogical();
                double increment = 1.0;
                if (currentToken == 1021) {
                    expect(1021);
                    increment = parseLogical();
                }
                // If the loop would not run at all, skip to its "next"
                if ((increment < 0.0 && startValue < endValue) || (increment > 0.0 && startValue > endValue)) {
                    skipToNext();
                    // skipToNext leaves the position on the "next" line. Parsing restarts at its
                    // first token to check the optional variable.
                    charPos = 0;
                    if ((currentToken = nextChar()) == 10021) {
                        expect(10021);
                        if (currentToken == 1003 || currentToken == 1004) {
                            Variable nextVar = new Variable();
                            // Parse the loop variable
                            if (!parseVariable(nextVar)) {
                                result = -4;
                                break;
                            }
                            // If it's not an existing variable, it is an error.
                            if (nextVar.getType() == null) {
                                raiseError(R.string.ERR_NEXTNOVARIABLE);
                                result = -4;
                                break;
                            } else if (forVar.getType() != nextVar.getType()) {
                                raiseError(R.string.ERR_NEXTNOVARIABLE);
                                result = -4;
                                break;
                            }
                        }
                        if (currentToken != 10001) {
                            raiseError(R.string.ERR_NEXTNOVARIABLE);
                            result = -4;
                        }
                        break;
                    }
                    // No "next" was found for a loop that runs zero times.
                    raiseError(R.string.ERR_NONEXT);
                    result = -4;
                    break;
                }
                // The start value is assigned only after the zero-trip check, so a skipped loop
                // leaves the variable unchanged.
                forVar.setNumber(startValue);
                // Each pass jumps back to the line after the "for". The loop body therefore never
                // re-runs the "for" itself.
                int loopLine = lineIndex + 1;
                // pushFor can refuse, for example when the for stack is full. The program then
                // stops.
                if (compiler.frame == null || !compiler.frame.pushFor(forVar, loopLine, increment, endValue)) {
                    result = -4;
                }
                break;
            }
            case 10021: {            // "next" - for loop statement
                expect(10021);
                // The "next" variable is optional. When one is given, it must match the type of
                // the innermost loop variable.
                if (compiler.noForLoop()) {
                    raiseError(R.string.ERR_NOFOR);
                    result = -4;
                    break;
                } else if (currentToken == 10001) {   // Next not requiring an index
                } else {                      // Next asking for an index
                    Variable nextVar = new Variable();
                    // Parse the loop variable
                    if (!parseVariable(nextVar)) {
                        result = -4;
                        break;
                    }

                    // If it's not an existing variable, it is an error.
                    if (nextVar.getType() == null) {
                        raiseError(R.string.ERR_NEXTNOVARIABLE);
                        result = -4;
                        break;
                    }
                    VariableType loopType = nextVar.getType();
                    ProgramState loops;
                    if (compiler.frame == null || (loops = compiler.frame).isForStackEmpty()
                            || loopType != ((ForEntry) loops.forStack.peek()).variable.getType()) {
                        raiseError(R.string.ERR_NEXTMISMATCH);
                        result = -4;
                        break;
                    }
                }
                if (compiler.frame == null) {
                    result = -4;
                    break;
                }

                ProgramState frames = compiler.frame;
                if (frames.isForStackEmpty()) {
                    result = -4;
                    break;
                }

                ForEntry frame = (ForEntry) frames.forStack.peek();
                // The frame's step value (kept in frame.step) is added, and the sum is rounded
                // through roundTo12. This keeps fractional steps such as 0.1 comparable with the
                // limit.
                frame.variable.setNumber(roundTo12(frame.variable.getNumber() + frame.step));
                // Example: "for i = 1 to 3": after the pass with 3, i becomes 4, exceeds 3, and
                // the frame is popped. With a step of 0, neither test is true, so the loop never
                // ends here.
                if (frame.step < 0.0 && frame.variable.getNumber() < frame.limit)
                    frames.popFor();
                else if (frame.step > 0.0 && frame.variable.getNumber() > frame.limit)
                    frames.popFor();
                else
                    result = frame.loopLine;
                break;
            }
            case 10022:             // "do" - do loop statement
                expect(10022);
                // If this is a simple do loop (not do while or do until)
                if (currentToken == 10001) {
                    // Start a new loop unless this do is already the innermost one
                    if (!compiler.noDoLoop() && compiler.getDoLine() == lineIndex)
                        break;
                    // A new do loop is pushed through pushDoLoop, which enforces the depth
                    // cap.
                    pushDoLoop();
                } else {
                    // Start a new loop unless this do is already the innermost one
                    if (compiler.noDoLoop() || compiler.getDoLine() != lineIndex)
                        pushDoLoop();
                    // If it's a do while
                    if (currentToken == 1023) {
                        expect(1023);
                        // If the logical is false, skip to the line after the loop
                        if (parseLogical() == 0.0) {
                            // A false "do while" (or a true "do until") goes to the line after the
                            // matching "loop". It ends the program if that line is past the end.
                            result = compiler.getLoopLine() + 1;
                            compiler.popDo();
                            if (result >= lineCount)
                                result = -4;
                        }
                        // Else it is a do until
                    } else if (currentToken == 1024) {
                        expect(1024);
                        // If the logical is true, skip to the line after the loop
                        if (parseLogical() != 0.0) {
                            result = compiler.getLoopLine() + 1;
                            compiler.popDo();
                            if (result >= lineCount)
                                result = -4;
                        }
                    }
                }
                break;
            case 10023:             // "loop" - do loop statement
                expect(10023);
                if (compiler.noDoLoop()) {
                    raiseError(R.string.ERR_MISSINGDO);
                    result = -4;
                    break;
                } else if (compiler.getLoopLine() != lineIndex) {
                    raiseError(R.string.ERR_MISSINGDO);
                    result = -4;
                    break;
                }
                // If it is simple "loop"
                if (currentToken == 10001) {
                    // A plain "loop" always jumps back to the "do". Only "exit do" or a
                    // conditional form can leave it.
                    result = compiler.getDoLine();
                } else {
                    if (currentToken == 1023) {
                        expect(1023);
                        // If the logical is false, leave the loop
                        if (parseLogical() == 0.0)
                            compiler.popDo();
                            // Else jump back to the do
                        else
                            result = compiler.getDoLine();
                    } else if (currentToken == 1024) {
                        expect(1024);
                        // If the logical is true, leave the loop
                        if (parseLogical() != 0.0)
                            compiler.popDo();
                            // Else it is false, so jump back to the do
                        else
                            result = compiler.getDoLine();
                    }
                }
                break;
            case 10024:             // "exit" - leave the program, a do loop or a for loop
                expect(10024);
                // If this is an "exit" of the program
                if (currentToken == 10001) {
                    // A bare "exit" stops the program and closes the activity.
                    stopProgram();
                    finish();
                    result = -4;
                } else if (currentToken == 10022) {
                    expect(10022);
                    if (!compiler.noDoLoop()) {
                        // "exit do" resumes after the innermost loop and discards its frame.
                        result = compiler.getLoopLine() + 1;
                        compiler.popDo();
                        if (result >= lineCount)
                            result = -4;
                    } else {
                        raiseError(R.string.ERR_EXITNOTDO);
                        result = -4;
                    }
                } else if (currentToken == 10020) {
                    expect(10020);
                    if (!compiler.noForLoop()) {
                        // "exit for" skips to the matching "next" and drops the innermost for
                        // frame. The line after that "next" is then executed.
                        skipToNext();
                        if (compiler.frame != null)
                            compiler.frame.popFor();
                    } else {
                        raiseError(R.string.ERR_EXITNOTFOR);
                        result = -4;
                    }
                } else {
                    raiseError(R.string.ERR_EXITINVALID);
                    result = -4;
                }
                break;

            case 10026: { // Ask the user for a value
                expect(10026);
                String promptText = "";
                // If the next token is a string
                if (isStringToken(currentToken)) {
                    int savePosition = charPos;
                    int saveToken = currentToken;
                    // Get the prompt
                    promptText = evalString();
                    // If no ",", it was not a prompt string, but a string expression
                    if (currentToken == 44)
                        expect(44);
                        // Else reset to before the prompt string
                    else {
                        promptText = "";
                        charPos = savePosition;
                        currentToken = saveToken;
                    }
                }
                // Get the variable
                variable = new Variable();
                // Parse the variable
                if (!parseVariable(variable)) {
                    result = -4;
                    break;
                } else if (variable.isReadOnly()) {
                    raiseError(R.string.ERR_CONSTANTVARIABLE);
                    result = -4;
                    break;
                }
                // If it is an array
                else if (variable.isConstant()) {
                    raiseError(R.string.ERR_ARRAYNOTALLOWED);
                    result = -4;
                    break;
                }
                // If it's a number
                if (variable.isNumeric())
                    showInputDialog(variable, promptText, true, "");
                    // Else if it's a string
                else if (variable.isString())
                    showInputDialog(variable, promptText, false, "");
                    // Else it is an error
                else {
                    raiseError(R.string.ERR_TYPEMISMATCH);
                    result = -4;
                    break;
                }
                // Wait for the user to enter something
                result = -3;
                break;
            }
            case 10027: { // Ask the user for a value, showing the current one
                expect(10027);
                String promptText2 = "";
                // If the next token is a string
                if (isStringToken(currentToken)) {
                    int savePosition2 = charPos;
                    int saveToken2 = currentToken;
                    // Get the prompt
                    promptText2 = evalString();
                    // If no ",", it was not a prompt string, but a string expression
                    if (currentToken == 44)
                        expect(44);
                        // Else reset to before the prompt string
                    else {
                        promptText2 = "";
                        charPos = savePosition2;
                        currentToken = saveToken2;
                    }
                }
                // Get the variable
                variable = new Variable();
                // Parse the variable
                if (!parseVariable(variable)) {
                    result = -4;
                    break;
                } else if (variable.isReadOnly()) {
                    raiseError(R.string.ERR_CONSTANTVARIABLE);
                    result = -4;
                    break;
                }
                // If it is an array
                else if (variable.isConstant()) {
                    raiseError(R.string.ERR_ARRAYNOTALLOWED);
                    result = -4;
                    break;
                }
                // Type codes 1002 and 1005 take string input, and 1003 and 1004 take numeric
                // input. The dialog opens showing the variable's current value.
                switch (variable.getTypeCode()) {
                    case 1002:
                    case 1005:
                        showInputDialog(variable, promptText2, false, variable.getString());
                        break;
                    case 1003:
                    case 1004:
                        showInputDialog(variable, promptText2, true, formatNumber(variable.getNumber()));
                        break;
                    default:
                        raiseError(R.string.ERR_TYPEMISMATCH);
                        result = -4;
                        break dispatch;
                }
                // Wait for the user to enter something
                result = -3;
                break;
            }
            case 10028:
                result = parseInputKey();
                break;
            case 10029:
                result = parseWakeLock();
                break;
            case 10030:
                expect(10030);
                break;
            case 10033:
                result = readFileChars();
                break;
            case 10034:
                result = readFileLine();
                break;
            case 10036:
                result = readFileArray();
                break;
            case 10037:
                result = writeFileText();
                break;
            case 10038:
                result = writeFileLine();
                break;
            case 10039:
                result = writeFileItems();
                break;
            case 10040:
                result = writeFileArray();
                break;
            case 10041:
                result = fileRename();
                break;
            case 10042:
                result = fileDelete();
                break;
            case 10043:
                result = fileCopy();
                break;
            case 10044:
                result = dirMake();
                break;
            case 10045:
                result = dirRemove();
                break;
            case 10046:
                result = dirChange();
                break;
            case 10047:
                result = setRootDir();
                break;
            case 10048:
                result = zipFiles();
                break;
            case 10049:
                result = fileUnzip();
                break;
            case 10050:
                result = dbOpen();
                break;
            case 10051:
                result = dbClose();
                break;
            case 10052:
                result = dbExec();
                break;
            case 10053:
                result = dbCreateTable();
                break;
            case 10054:
                result = dbCreateTableArray();
                break;
            case 10055:
                result = dbCreateTableSplit();
                break;
            case 10056:
                result = dbDropTable();
                break;
            case 10057:
                result = dbInsert();
                break;
            case 10058:
                result = dbInsertArray();
                break;
            case 10059:
                result = sqlInsertItems();
                break;
            case 10060:
                result = sqlUpdateFromPairs();
                break;
            case 10061:
                result = sqlUpdateArrays();
                break;
            case 10062:
                result = sqlUpdateItems();
                break;
            case 10063:
                result = sqlDelete();
                break;
            case 10064:
                result = closeCursor();
                break;
            case 10065:
                result = bluetoothCommand();
                break;
            case 10066:
                result = btMakeDiscoverable();
                break;
            case 10067:
                result = btConnect();
                break;
            case 10068:
                result = btWaitConnection();
                break;
            case 10069:
                result = btDisconnect();
                break;
            case 10070:
                result = btWrite();
                break;
            case 10071:
                result = tcpOpen();
                break;
            case 10072:
                result = tcpClose();
                break;
            case 10073:
                result = tcpWrite();
                break;
            case 10074:
                result = tcpWriteLine();
                break;
            case 10075:
                result = tcpWriteUtf();
                break;
            case 10076: {
                result = ftpOpen();
                break;
            }
            case 10077: {
                result = ftpClose();
                break;
            }
            case 10078: {
                result = ftpChangeDirectory();
                break;
            }
            case 10079: {
                result = ftpGet();
                break;
            }
            case 10080: {
                result = ftpPut();
                break;
            }
            case 10081: {
                result = ftpRename();
                break;
            }
            case 10082: {
                result = ftpDelete();
                break;
            }
            case 10083: {
                result = ftpMakeDirectory();
                break;
            }
            case 10084: {
                result = ftpRemoveDirectory();
                break;
            }
            case 10085:
                result = httpSetCookie();
                break;
            case 10086:
                result = browserCommand();
                break;
            case 10087:
                result = loadHtml();
                break;
            case 10088:
                result = loadFile();
                break;
            case 10089:
                result = loadUrl();
                break;
            case 10090:
                result = htmlInput();
                break;
            case 10091:
                result = ttsSpeak();
                break;
            case 10092:
                result = scanBarcode();
                break;
            case 10093:
                result = takePhoto();
                break;
            case 10094:
                result = takeAutoPhoto();
                break;
            case 10095:
                result = sendEmail();
                break;
            case 10096:
                result = sendEmailWithAttachments();
                break;
            case 10097:
                result = openYoutube();
                break;
            case 10098:
                result = clearText();
                break;
            case 10099:
                result = parseWait();
                break;
            case 10100:
                result = parseTouch();
                break;
            case 10101:
                result = parseTouchEvent();
                break;
            case 10102:
                result = parseProgress();
                break;
            case 10103:
                result = parseDialog();
                break;
            case 10104:
                result = parseToast();
                break;
            case 10105:
                result = parseListDialog();
                break;
            case 10106:
                result = setFixDecimal();
                break;
            case 10107:
                result = setPadDigits();
                break;
            case 10108:
                result = setTextSize();
                break;
            case 10109:
                result = setTextTypeface();
                break;
            case 10110:
                result = setTextWrap();
                break;
            case 10111:
                result = setTextAlign();
                break;
            case 10112:
                result = setTextColor();
                break;
            case 10113:
                result = setSecondaryTextColor();
                break;
            case 10114:
                result = setTextColorArgb();
                break;
            case 10115:
                result = setSecondaryTextColorArgb();
                break;
            case 10116:
                result = setOrientation();
                break;
            case 10117:
                result = playAudio();
                break;
            case 10118:
                result = audioSeek();
                break;
            case 10119:
                result = audioPause();
                break;
            case 10120:
                result = audioStart();
                break;
            case 10121:
                result = audioStop();
                break;
            case 10122:
                result = videoPlay();
                break;
            case 10123:
                result = videoSeek();
                break;
            case 10124:
                result = videoPause();
                break;
            case 10125:
                result = videoStart();
                break;
            case 10126:
                result = videoStop();
                break;
            case 10127:
            {
                result = graphicsCommand();
                break;
            }
            case 10128: {
                result = setCanvasScale();
                break;
            }
            case 10129: {
                result = setDrawingTarget();
                break;
            }
            case 10130: {
                result = setDrawingColor();
                break;
            }
            case 10131: {
                result = setRgbColor();
                break;
            }
            case 10132: {
                result = plotPoint();
                break;
            }
            case 10133: {
                result = drawLine();
                break;
            }
            case 10134: {
                result = drawCircle();
                break;
            }
            case 10135: {
                result = drawEllipse();
                break;
            }
            case 10136: {
                result = drawRectangle();
                break;
            }
            case 10137: {
                result = drawTriangle();
                break;
            }
            case 10138: {
                result = drawText();
                break;
            }
            case 10139: {
                result = drawImage();
                break;
            }
            case 10140: {
                result = setXAxis();
                break;
            }
            case 10141: {
                result = setYAxis();
                break;
            }
            case 10142: {
                result = setGraphArea();
                break;
            }
            case 10143: {
                result = drawGrid();
                break;
            }
            case 10144: {
                result = plotGraph();
                break;
            }
            case 10145: {
                result = saveBitmap();
                break;
            }
            case 10146: {
                result = vibrate();
                break;
            }
            case 10147: {
                result = sensorsCommand();
                break;
            }
            case 10148:
                result = gpsCommand();
                break;
            case 10149:
                result = setClipboard();
                break;
            case 10150: { // sub
                skipToEndSub();
                return -2;
            }
            case 10152:
                result = tcpRead();
                break;
            case 10153:
                result = tcpReadLine();
                break;
            case 10154:
                result = tcpReadUtf();
                break;

            case 10155:
            {
                expect(10155);
                // The text and up to two optional string return variables are kept on the
                // instance, where BackgroundCommand reads them from its own thread.
                this.pendingText = evalString();
                this.lastResult = null;
                this.pendingTarget = null;
                parseTargets:
                {
                    if (currentToken == 44) {
                        expect(44);
                        this.lastResult = new Variable();
                        // Each return target must be a writable, non-array string variable. Any
                        // failure leaves the block and stops the program.
                        if (!parseVariable(this.lastResult)) {
                            break parseTargets;
                        } else if (!this.lastResult.isString()) {
                            raiseError(R.string.ERR_EXPECTINGSTRINGFORRETURN);
                            break parseTargets;
                        } else if (this.lastResult.isReadOnly()) {
                            raiseError(R.string.ERR_CONSTANTVARIABLE);
                            break parseTargets;
                        } else if (this.lastResult.isConstant()) {
                            raiseError(R.string.ERR_ARRAYNOTALLOWED);
                            break parseTargets;
                        }
                        if (currentToken == 44) {
                            expect(44);
                            this.pendingTarget = new Variable();
                            if (!parseVariable(this.pendingTarget)) {
                                break parseTargets;
                            } else if (!this.pendingTarget.isString()) {
                                raiseError(R.string.ERR_EXPECTINGSTRINGFORRETURN);
                                break parseTargets;
                            } else if (this.pendingTarget.isReadOnly()) {
                                raiseError(R.string.ERR_CONSTANTVARIABLE);
                                break parseTargets;
                            } else if (this.pendingTarget.isConstant()) {
                                raiseError(R.string.ERR_ARRAYNOTALLOWED);
                                break parseTargets;
                            }
                        }
                    }
                    if (!isHalted()) {
                        // The work runs off the UI thread. -3 makes the interpreter wait until it
                        // reports back.
                        new Thread(new BackgroundCommand(this)).start();
                        result = -3;
                        break;
                    }
                }
                // Reached after any target check fails, or when the program is already halted.
                result = -4;
                break;
            }
            case 10156: {
                result = ftpCommand();
                break;
            }
            case 10157: {
                result = httpGet();
                break;
            }
            case 10158: {
                result = httpPost();
                break;
            }
            case 10159:
                result = usbOpen();
                break;
            case 10160:
                result = usbClose();
                break;
            case 10161:
                result = usbRead();
                break;
            case 10162:
                result = usbReadLine();
                break;
            case 10163:
                result = usbReadUtf();
                break;
            case 10164:
                result = usbWrite();
                break;
            case 10165:
                result = usbWriteLine();
                break;
            case 10166:
                result = usbWriteUtf();
                break;
            case 10167:
                result = btReadAsync();
                break;
            case 10168:
                result = btReadLineAsync();
                break;
            case 10169:
                result = btReadUtfAsync();
                break;
            case 10170:
                result = btWriteLine();
                break;
            case 10171:
                result = btWriteUtf();
                break;
            case 10172: {        // "run" - run a program
                expect(10172);
                // Get the name of the program to run
                String program = evalString();
                String parentDir;
                // Look next to the current program, or next to the include path if one is set
                if (includePath == null)
                    parentDir = FileManager.getParentPath(programPath);
                else
                    parentDir = FileManager.getParentPath(includePath);
                if (FileManager.isFile(parentDir + "/" + program))
                    programPath = parentDir + "/" + program;
                else if (FileManager.isFile(currentDir + "/" + program))
                    programPath = currentDir + "/" + program;
                else if (FileManager.isFile(baseDir + "/" + program))
                    programPath = baseDir + "/" + program;
                else if (FileManager.isFile(iCodeDir + "/" + program))
                    programPath = iCodeDir + "/" + program;
                else if (FileManager.isFile(iCodeDir + "/" + FileManager.getBaseName(program) + ".iCode"))
                    programPath = iCodeDir + "/" + FileManager.getBaseName(program) + ".iCode";
                else {
                    raiseError(R.string.error_source_not_found);
                    result = -4;
                    break;
                }
                // A program started with executableBundle set may run only ".iCode" files. Compared
                // without regard to case.
                if (executableBundle == null || FileManager.getExtension(programPath).equalsIgnoreCase("iCode")) {
                    setLoadedProgram(programPath);
                    // Hand the new program over and start it
                    Intent intent = getIntent();
                    // The chosen path is passed through the activity's own intent, so the next
                    // start loads it.
                    intent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6", programPath);
                    // Clears executableBundle and stores null under the executable key in the same step.
                    intent.putExtra("com.velritix.basic.EXECUTABLE", executableBundle = null);
                    // -6 tells the caller to start the newly selected program.
                    result = -6;
                } else {
                    raiseError(R.string.error_only_execute_icode);
                    result = -4;
                }
                break;
            }
            case 10173:
                result = parseRedim();
                break;
            case 10174:
                expect(10174);
                result = takeFromContainer(false);
                break;
            case 10175:
                result = addToObject();
                break;
            case 10176:
                expect(10176);
                result = takeFromContainer(true);
                break;
            case 10178:
                result = usbSetDtr();
                break;
            case 10179:
                result = usbSetRts();
                break;
            case 10180:
                result = setStrokeWidth();
                break;
            case 10181:
                result = drawArcSegment();
                break;
            case 10182:
                result = drawArcCentered();
                break;
            case 10183:
                result = drawPolygon();
                break;
            case 10184:
                result = audioSetVolume();
                break;
            case 10185:
                result = parseSpeechInput();
                break;
            case 20041:
                // These statements set no result, so the line continues with -2 unless the
                // end-of-line check fails.
                ttsSetLanguage();
                break;
            case 20065:
                sqlMove();
                break;
            case 20066:
                sqlMoveFirst();
                break;
            case 20067:
                sqlMoveLast();
                break;
            case 20068:
                sqlMoveNext();
                break;
            case 20069:
                sqlMovePrevious();
                break;
            case 20077:
                result = httpDownload();
                break;
            case 20114:
                fileSetLastModified();
                break;
            case 30005:
                result = assignMid();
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
     * the static returnValue field together with ERR_TYPEMISMATCHOBJECT, so a caller can tell them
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
                        if (!parseVariableChecked(variable, autoInitVariables)) {
                            setError(R.string.ERR_NOSUCHVARIABLE, null);
                            break;
                        }
                        if (variable.type.typeCode == 1009) {
                            // An object variable in a numeric context is handed back through
                            // returnValue along with this error, so the caller can retry the operand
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
                    d = Math.E;
                    break;
                case 20001:
                    expect(20001);
                    d = Math.PI;
                    break;
                case 1004:
                case 1006:
                    {
                        // The token is saved before parseVariableChecked advances the parser. The branches
                        // below need to know whether the name was written with or without a
                        // following bracket.
                        int token = currentToken;
                        Variable variable = new Variable();
                        if (!parseVariableChecked(variable, autoInitVariables)) {
                            setError(R.string.ERR_NOSUCHVARIABLE, null);
                            break;
                        }
                        if (variable.type.typeCode == 1010) {
                            ObjectHandle handle = new ObjectHandle(variable.getObjectTypeId(), variable.getObject());
                            if (handle.object == null) {
                                setError(R.string.ERR_OBJECTNOTINIT, null);
                                break;
                            }
                            returnValue = handle;
                            setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                            break;
                        }
                        if (variable.isCustomType()) {
                            SubDefinition subroutine = (SubDefinition) variable.type;
                            ProgramState arguments;
                            if (subroutine.params == null) {
                                // A subroutine without parameters is accepted only in the 1006
                                // token form. In the 1004 form it is reported as needing
                                // parameters.
                                if (token != 1006) {
                                    setError(R.string.ERR_SUBNOPARMS, null);
                                    break;
                                }
                                arguments = null;
                            } else {
                                arguments = parseSubCall(subroutine);
                                // A null result means parseSubCall has already set an error, so
                                // the case simply stops here.
                                if (arguments == null) {
                                    break;
                                }
                            }
                            callSub(arguments, subroutine.startLine, 1003);
                            // The subroutine is expected to leave its result in returnValue. A null
                            // here means it finished without returning a value.
                            if (returnValue == null) {
                                setError(R.string.ERR_SUBNORETURNVALUE, null);
                                break;
                            }
                            if (returnValue.typeCode == 1009) {
                                setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                                break;
                            }
                            d = ((DoubleValue) returnValue).value;
                            // returnValue is cleared after the number is read so that a stale value is
                            // not mistaken for the next call's result.
                            returnValue = null;
                            break;
                        }
                        if (variable.type.typeCode == 1004) {
                            if (token == 1004) {
                                d = variable.getNumber();
                                break;
                            }
                            if (token == 1006) {
                                // In the 1006 form, only a simple variable or a single element may
                                // be read. A whole array is rejected.
                                if (variable.constant && !variable.isScalarSlice()) {
                                    setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                    break;
                                }
                                d = variable.getNumber();
                                break;
                            }
                        }
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        break;
                    }
                case 20002:
                    {
                        expect(20002);
                        expect(40);
                        double angle = convertAngle(parseLogical());
                        expect(41);
                        d = Math.sin(angle);
                        break;
                    }
                case 20003:
                    {
                        expect(20003);
                        expect(40);
                        double angle = convertAngle(parseLogical());
                        expect(41);
                        d = Math.sinh(angle);
                        break;
                    }
                case 20004:
                    {
                        expect(20004);
                        expect(40);
                        double angle = convertAngle(parseLogical());
                        expect(41);
                        d = Math.cos(angle);
                        break;
                    }
                case 20005:
                    {
                        expect(20005);
                        expect(40);
                        double angle = convertAngle(parseLogical());
                        expect(41);
                        d = Math.cosh(angle);
                        break;
                    }
                case 20006:
                    expect(20006);
                    expect(40);
                    d = convertAngle(parseLogical());
                    expect(41);
                    // Only an angle exactly equal to pi/2 after angle-mode conversion is rejected.
                    // Nearby values, and other odd multiples of pi/2, still reach Math.tan and
                    // give very large results.
                    if (d == 1.5707963267948966D) {
                        setError(R.string.ERR_BADTAN, null);
                        break;
                    }
                    d = Math.tan(d);
                    break;
                case 20007:
                    expect(20007);
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    // asin and acos are defined only on [-1, 1]. The result is converted from
                    // radians into the current angle mode.
                    if (d >= -1.0D && d <= 1.0D) {
                        d = applyAngleMode(Math.asin(d));
                        break;
                    }
                    setError(R.string.ERR_BADARCSIN, null);
                    break;
                case 20008:
                    expect(20008);
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    if (d >= -1.0D && d <= 1.0D) {
                        d = applyAngleMode(Math.acos(d));
                        break;
                    }
                    setError(R.string.ERR_BADARCCOS, null);
                    break;
                case 20009:
                    {
                        expect(20009);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = applyAngleMode(Math.atan(value));
                        break;
                    }
                case 20010:
                    {
                        expect(20010);
                        expect(40);
                        double y = parseLogical();
                        expect(44);
                        // The arguments are taken as y then x, matching Math.atan2.
                        d = applyAngleMode(Math.atan2(y, parseLogical()));
                        expect(41);
                        break;
                    }
                case 20011:
                    {
                        expect(20011);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.toDegrees(value);
                        break;
                    }
                case 20012:
                    {
                        expect(20012);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.toRadians(value);
                        break;
                    }
                case 20013:
                    {
                        expect(20013);
                        expect(40);
                        double x = parseLogical();
                        expect(44);
                        d = Math.hypot(x, parseLogical());
                        expect(41);
                        break;
                    }
                // Both tokens lead to the same natural logarithm. Zero and negative arguments both
                // report ERR_NEGLOG.
                case 20014:
                case 20015:
                    // Consumes whichever of the two tokens is current, so the shared branch works
                    // for both.
                    expect(currentToken);
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    if (d > 0.0D) {
                        d = Math.log(d);
                        break;
                    }
                    setError(R.string.ERR_NEGLOG, null);
                    break;
                case 20016:
                    {
                        expect(20016);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.exp(value);
                        break;
                    }
                case 20017:
                    expect(20017);
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    if (d > 0.0D) {
                        d = Math.log10(d);
                        break;
                    }
                    setError(R.string.ERR_NEGLOG, null);
                    break;
                case 20018:
                    {
                        expect(20018);
                        expect(40);
                        double base = parseLogical();
                        expect(44);
                        d = Math.pow(base, parseLogical());
                        expect(41);
                        break;
                    }
                case 20019:
                    expect(20019);
                    expect(40);
                    d = parseLogical();
                    expect(41);
                    if (d >= 0.0D) {
                        d = Math.sqrt(d);
                        break;
                    }
                    setError(R.string.ERR_NEGSQRT, null);
                    break;
                case 20020:
                    {
                        expect(20020);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.cbrt(value);
                        break;
                    }
                case 20021:
                    {
                        expect(20021);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.abs(value);
                        break;
                    }
                case 20022:
                    {
                        // Truncate towards zero
                        expect(20022);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        // Rounding toward zero uses floor for non-negative values and ceil for
                        // negative ones: 2.7 gives 2 and -2.7 gives -2.
                        if (value >= 0.0D) {
                            d = Math.floor(value);
                            break;
                        }
                        d = Math.ceil(value);
                        break;
                    }
                case 20023:
                    {
                        expect(20023);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.floor(value);
                        break;
                    }
                case 20024:
                    {
                        expect(20024);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        d = Math.ceil(value);
                        break;
                    }
                case 20025:
                    {
                        expect(20025);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
                        d = Math.round(value);
                        break;
                    }
                case 20026:
                    {
                        expect(20026);
                        expect(40);
                        double first = parseLogical();
                        expect(44);
                        d = Math.max(first, parseLogical());
                        expect(41);
                        break;
                    }
                case 20027:
                    {
                        expect(20027);
                        expect(40);
                        double first = parseLogical();
                        expect(44);
                        d = Math.min(first, parseLogical());
                        expect(41);
                        break;
                    }
                case 20028:
                    {
                        expect(20028);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        // Zero is left at d's initial 0 rather than passed to signum, so 0 and -0
                        // both give 0.
                        if (value != 0.0D) {
                            d = Math.signum(value);
                        }
                        break;
                    }
                case 20029:
                    {
                        // Distance between two points in the plane
                        expect(20029);
                        expect(40);
                        double x1 = parseLogical();
                        expect(44);
                        double y1 = parseLogical();
                        expect(44);
                        double x2 = parseLogical();
                        expect(44);
                        double y2 = parseLogical();
                        expect(41);
                        d = Math.sqrt((y1 - y2) * (y1 - y2) + (x1 - x2) * (x1 - x2));
                        break;
                    }
                case 20030:
                    {
                        // Distance between two points in space
                        expect(20030);
                        expect(40);
                        double x1 = parseLogical();
                        expect(44);
                        double y1 = parseLogical();
                        expect(44);
                        double z1 = parseLogical();
                        expect(44);
                        double x2 = parseLogical();
                        expect(44);
                        double y2 = parseLogical();
                        expect(44);
                        double z2 = parseLogical();
                        expect(41);
                        d = Math.sqrt((z1 - z2) * (z1 - z2) + ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
                        break;
                    }
                case 20031:
                    {
                        expect(20031);
                        expect(40);
                        // With empty parentheses this returns the current time in milliseconds
                        // since the epoch. With six arguments it builds a local-time timestamp.
                        if (currentToken == 41) {
                            expect(41);
                            d = System.currentTimeMillis();
                            break;
                        }
                        int year = toInt(parseLogical());
                        expect(44);
                        // The month is 1 to 12 in the source but 0 to 11 for Calendar. Each field
                        // is range-checked before the next comma is consumed, so the first bad
                        // field is the one reported.
                        int month = toInt(parseLogical()) - 1;
                        if (month >= 0 && month <= 11) {
                            expect(44);
                            int day = toInt(parseLogical());
                            // The day is checked only against 1 to 31, not against the month's
                            // length. Calendar is lenient by default, so a value like February 31
                            // rolls over into March.
                            if (day > 0 && day <= 31) {
                                expect(44);
                                int hour = toInt(parseLogical());
                                if (hour >= 0 && hour <= 23) {
                                    expect(44);
                                    int minute = toInt(parseLogical());
                                    if (minute >= 0 && minute <= 59) {
                                        expect(44);
                                        int second = toInt(parseLogical());
                                        if (second >= 0 && second <= 59) {
                                            expect(41);
                                            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
                                            calendar.set(year, month, day, hour, minute, second);
                                            calendar.set(Calendar.MILLISECOND, 0);
                                            d = calendar.getTime().getTime();
                                            break;
                                        }
                                        setError(R.string.ERR_TIMEINVALIDSECOND, null);
                                        break;
                                    }
                                    setError(R.string.ERR_TIMEINVALIDMINUTE, null);
                                    break;
                                }
                                setError(R.string.ERR_TIMEINVALIDHOUR, null);
                                break;
                            }
                            setError(R.string.ERR_TIMEINVALIDDAY, null);
                            break;
                        }
                        setError(R.string.ERR_TIMEINVALIDMONTH, null);
                        break;
                    }
                case 20032:
                    d = parseDate();
                    break;
                case 20033:
                    expect(20033);
                    expect(40);
                    expect(41);
                    d = Runtime.getRuntime().freeMemory();
                    break;
                case 20034:
                    {
                        expect(20034);
                        expect(40);
                        // File numbers are 1-based in the program and map onto the 10 slots of
                        // files. A valid number gives 1 at end of file and 0 otherwise.
                        int fileIndex = toInt(parseLogical()) - 1;
                        if (fileIndex >= 0 && fileIndex < 10) {
                            expect(41);
                            if (!isHalted() && files[fileIndex].isEof()) {
                                d = 1.0D;
                            }
                            break;
                        }
                        setError(R.string.ERR_INVALIDFILENUMBER, null);
                        // An out-of-range file number both sets an error and returns -4.
                        d = -4.0D;
                        break;
                    }
                case 20035:
                    d = isBigNumber();
                    break;
                case 20036:
                    d = isNumeric();
                    break;
                case 20037:
                    {
                        expect(20037);
                        expect(40);
                        String name = evalString();
                        expect(41);
                        if (!isValidFilename(name)) {
                            setError(R.string.ERR_INVALIDFILENAME, null);
                            break;
                        }
                        // The name is resolved against basePath and currentDir and then
                        // normalized. The result is 1 if a file exists there and 0 otherwise.
                        if (!isHalted() && FileManager.isFile(FileManager.normalizePath(basePath + "/" + currentDir + "/" + name))) {
                            d = 1.0D;
                        }
                        break;
                    }
                case 20038:
                    {
                        expect(20038);
                        expect(40);
                        String name = evalString();
                        expect(41);
                        if (!isValidFilename(name)) {
                            setError(R.string.ERR_INVALIDDIRNAME, null);
                            break;
                        }
                        if (!isHalted() && FileManager.isDirectory(FileManager.normalizePath(basePath + "/" + currentDir + "/" + name))) {
                            d = 1.0D;
                        }
                        break;
                    }
                case 20039:
                    d = ttsIsAvailable();
                    break;
                case 20040:
                    d = ttsIsSpeaking();
                    break;
                case 20041:
                    d = ttsSetLanguage();
                    break;
                case 20042:
                    d = audioDuration();
                    break;
                case 20043:
                    d = audioPosition();
                    break;
                case 20044:
                    d = videoDuration();
                    break;
                case 20045:
                    d = videoPosition();
                    break;
                case 20046:
                    d = getImageWidth();
                    break;
                case 20047:
                    d = getImageHeight();
                    break;
                case 20048:
                    d = getTextWidth();
                    break;
                case 20049:
                    d = getTextHeight();
                    break;
                case 20050:
                    d = isCursorOpen();
                    break;
                case 20051:
                    d = cursorBeforeFirst();
                    break;
                case 20052:
                    d = cursorAfterLast();
                    break;
                case 20053:
                    d = cursorColumnIsNull();
                    break;
                case 20054:
                    d = cursorAtFirst();
                    break;
                case 20055:
                    d = cursorAtLast();
                    break;
                case 20056:
                    d = cursorColumnCount();
                    break;
                case 20057:
                    d = cursorColumnIndex();
                    break;
                case 20058:
                    d = cursorRowCount();
                    break;
                case 20059:
                    d = cursorGetDouble();
                    break;
                case 20060:
                    d = sqlGetFloat();
                    break;
                case 20061:
                    d = sqlGetInt();
                    break;
                case 20062:
                    d = sqlGetLong();
                    break;
                case 20063:
                    d = sqlGetShort();
                    break;
                case 20064:
                    d = sqlGetPosition();
                    break;
                case 20065:
                    d = sqlMove();
                    break;
                case 20066:
                    d = sqlMoveFirst();
                    break;
                case 20067:
                    d = sqlMoveLast();
                    break;
                case 20068:
                    d = sqlMoveNext();
                    break;
                case 20069:
                    d = sqlMovePrevious();
                    break;
                case 20070:
                    d = sqlMoveToPosition();
                    break;
                case 20071:
                    d = btChannelStatus();
                    break;
                case 20072:
                    d = btChannelBytesAvailable();
                    break;
                case 20073:
                    d = netPing();
                    break;
                case 20074:
                    d = tcpGetState();
                    break;
                case 20075:
                    d = tcpGetSize();
                    break;
                case 20076:
                    d = ftpGetState();
                    break;
                case 20077:
                    setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                    break;
                case 20078:
                    {
                        // Inline conditional: (condition ? a : b)
                        expect(20078);
                        expect(40);
                        double condition = parseLogical();
                        expect(63);
                        // Only the chosen branch is evaluated. The other branch is passed over
                        // with skipUntil, so it has no side effects and its errors are never
                        // reported.
                        if (condition != 0.0D) {
                            d = parseLogical();
                            expect(58);
                            skipUntil(41);
                            expect(41);
                        } else {
                            skipUntil(58);
                            expect(58);
                            d = parseLogical();
                            expect(41);
                        }
                        break;
                    }
                case 20079:
                    {
                        expect(20079);
                        expect(40);
                        String s1 = evalString();
                        if (currentToken == 44) {
                            expect(44);
                            String s2 = evalString();
                            // A given delimiter must be exactly one character. When none is given,
                            // the comma set at the top of the method is used.
                            if (s2.length() != 1) {
                                setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                                break;
                            }
                            if (s2.length() > 0) {
                                delimiter = s2.charAt(0);
                            }
                        }
                        expect(41);
                        d = StringUtils.countFields(s1, delimiter);
                        break;
                    }
                case 20080:
                    {
                        expect(20080);
                        expect(40);
                        String s1 = evalString();
                        expect(44);
                        String s2 = evalString();
                        if (currentToken == 44) {
                            expect(44);
                            String s3 = evalString();
                            if (s3.length() != 1) {
                                setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                                break;
                            }
                            if (s3.length() > 0) {
                                delimiter = s3.charAt(0);
                            }
                        }
                        expect(41);
                        d = StringUtils.fieldIndexOf(s1, s2, delimiter);
                        break;
                    }
                case 20081:
                    {
                        expect(20081);
                        expect(40);
                        double value = parseLogical();
                        expect(41);
                        // The argument is truncated first. A value above 1 gives a whole number in
                        // [0, n). Exactly 1 gives a fraction in [0, 1). A negative value reseeds
                        // the generator from the clock and returns that time. Zero, and fractions
                        // that truncate to 0, give 0.
                        double range = toInt(value);
                        if (range > 1.0D) {
                            d = Math.floor(range * random.nextDouble());
                            break;
                        }
                        if (range == 1.0D) {
                            d = random.nextDouble();
                            break;
                        }
                        if (range < 0.0D) {
                            d = System.currentTimeMillis();
                            random.setSeed((long) d);
                        }
                        break;
                    }
                case 20082:
                    {
                        expect(20082);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            // An empty string gives 0 without being parsed.
                            d = parseDoubleLenient(s1);
                        }
                        break;
                    }
                case 20083:
                    {
                        expect(20083);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            try {
                                // Text that does not parse in this base gives 0 rather than an
                                // error. The same holds for the octal and hex cases below.
                                d = Long.parseLong(s1, 2);
                            } catch (NumberFormatException num) {}
                        }
                        break;
                    }
                case 20084:
                    {
                        expect(20084);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            try {
                                d = Long.parseLong(s1, 8);
                            } catch (NumberFormatException num) {}
                        }
                        break;
                    }
                case 20085:
                    {
                        expect(20085);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            try {
                                d = Long.parseLong(s1, 16);
                            } catch (NumberFormatException num) {}
                        }
                        break;
                    }
                case 20086:
                    {
                        expect(20086);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            // Returns the UTF-16 code of the first character, or 0 for an empty
                            // string.
                            d = s1.charAt(0);
                        }
                        break;
                    }
                case 20087:
                    {
                        expect(20087);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        d = s1.length();
                        break;
                    }
                case 20088:
                    {
                        expect(20088);
                        expect(40);
                        String s1 = evalString();
                        expect(41);
                        if (s1.length() > 0) {
                            // Returns the length of the number as the interpreter would print it,
                            // not the length of the source text.
                            d = formatNumber(parseDoubleLenient(s1)).length();
                        }
                        break;
                    }
                case 20089:
                    {
                        expect(20089);
                        expect(40);
                        expect(41);
                        double width = getWindowManager().getDefaultDisplay().getWidth();
                        // In canvas mode the pixel size is divided by the canvas scale and rounded
                        // to the nearest whole unit. For example, 1080 / 2.0 gives 540.
                        d = graphicsMode ? (int) (width / GraphicsView.getRelScaleX() + 0.5D) : width;
                        break;
                    }
                case 20090:
                    {
                        expect(20090);
                        expect(40);
                        expect(41);
                        double height = getWindowManager().getDefaultDisplay().getHeight();
                        d = graphicsMode ? (int) (height / GraphicsView.getRelScaleY() + 0.5D) : height;
                        break;
                    }
                case 20091:
                    {
                        expect(20091);
                        expect(40);
                        String s1 = evalString();
                        expect(44);
                        String s2 = evalString();
                        expect(44);
                        // The start position is 1-based and the result is the 1-based match
                        // position. A start outside the string, or no match, gives 0. For example,
                        // ("abcabc", "c", 4) gives 6.
                        int start = toInt(parseLogical()) - 1;
                        expect(41);
                        if (s1 != null && s2 != null && start >= 0 && start < s1.length()) {
                            int indexOf = s1.substring(start, s1.length()).indexOf(s2);
                            if (indexOf >= 0) {
                                d = start + indexOf + 1;
                            }
                        }
                        break;
                    }
                case 20092:
                    d = bigCompare();
                    break;
                case 20093:
                    d = bigSign();
                    break;
                case 20094:
                    d = sumArray();
                    break;
                case 20095:
                    expect(20095);
                    expect(40);
                    expect(41);
                    d = light;
                    break;
                case 20096:
                    expect(20096);
                    expect(40);
                    expect(41);
                    d = pressure;
                    break;
                case 20097:
                    expect(20097);
                    expect(40);
                    expect(41);
                    d = proximity;
                    break;
                case 20098:
                    expect(20098);
                    expect(40);
                    expect(41);
                    d = temperature;
                    break;
                case 20099:
                    expect(20099);
                    expect(40);
                    expect(41);
                    // All location readings return 0 until the first fix has been received.
                    if (lastLocation != null) {
                        d = lastLocation.getAccuracy();
                    }
                    break;
                case 20100:
                    expect(20100);
                    expect(40);
                    expect(41);
                    d = gpsStatus;
                    break;
                case 20101:
                    expect(20101);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getTime();
                    }
                    break;
                case 20102:
                    expect(20102);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getAltitude();
                    }
                    break;
                case 20103:
                    expect(20103);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getBearing();
                    }
                    break;
                case 20104:
                    expect(20104);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getLatitude();
                    }
                    break;
                case 20105:
                    expect(20105);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getLongitude();
                    }
                    break;
                case 20106:
                    expect(20106);
                    expect(40);
                    expect(41);
                    if (lastLocation != null) {
                        d = lastLocation.getSpeed();
                    }
                    break;
                case 20107:
                    expect(20107);
                    expect(40);
                    expect(41);
                    d = batteryPlugged;
                    break;
                case 20108:
                    expect(20108);
                    expect(40);
                    expect(41);
                    d = batteryLevel;
                    break;
                case 20109:
                    expect(20109);
                    expect(40);
                    expect(41);
                    d = batteryScale;
                    break;
                case 20110:
                    expect(20110);
                    expect(40);
                    expect(41);
                    // The stored battery temperature is in tenths of a degree, so 315 reads as
                    // 31.5.
                    d = batteryTemperature / 10.0D;
                    break;
                case 20111:
                    expect(20111);
                    expect(40);
                    expect(41);
                    // The stored voltage is in millivolts, so 4200 reads as 4.2.
                    d = batteryVoltage / 1000.0D;
                    break;
                case 20112:
                    d = fileSize();
                    break;
                case 20113:
                    d = fileLastModified();
                    break;
                case 20114:
                    d = fileSetLastModified();
                    break;
                case 20115:
                    d = usbGetVendorId();
                    break;
                case 20116:
                    d = usbGetProductId();
                    break;
                case 20117:
                    d = usbGetState();
                    break;
                case 20118:
                    d = usbGetSize();
                    break;
                case 20119:
                    d = matrixDeterminant();
                    break;
                case 20120:
                    d = matrixCondition();
                    break;
                case 20121:
                    d = matrixRank();
                    break;
                case 20122:
                    d = matrixNorm1();
                    break;
                case 20123:
                    d = matrixNorm2();
                    break;
                case 20124:
                    d = matrixNormFrobenius();
                    break;
                case 20125:
                    d = matrixNormInf();
                    break;
                case 20126:
                    d = matrixTrace();
                    break;
                case 20127:
                    d = choleskyIsPositiveDefinite();
                    break;
                case 20128:
                    d = luDeterminant();
                    break;
                case 20129:
                    d = luIsNonsingular();
                    break;
                case 20130:
                    d = qrIsFullRank();
                    break;
                case 20131:
                    d = svdCondition();
                    break;
                case 20132:
                    d = svdNorm();
                    break;
                case 20133:
                    d = svdRank();
                    break;
                case 20134:
                    {
                        // Number of elements in a collection object
                        expect(20134);
                        expect(40);
                        ObjectHandle handle = parseObjectOperand(0);
                        expect(41);
                        if (!isHalted()) {
                            // The type ids 8 to 12 select the list, map, linked list, sparse array
                            // and stack collections. Any other object type reports
                            // ERR_TYPEMISMATCHOBJECTNOTSUPPORTED.
                            switch (handle.objectTypeId) {
                                case 8:
                                    d = ((ArrayList) handle.object).size();
                                    break;
                                case 9:
                                    d = ((HashMap) handle.object).size();
                                    break;
                                case 10:
                                    d = ((LinkedList) handle.object).size();
                                    break;
                                case 11:
                                    d = ((SparseArray) handle.object).size();
                                    break;
                                case 12:
                                    d = ((Stack) handle.object).size();
                                    break;
                                default:
                                    setError(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                                    break;
                            }
                        }
                        break;
                    }
                case 20135:
                    d = getElementType();
                    break;
                case 20136:
                    d = getElementObjectType();
                    break;
                case 20137:
                    d = usbGetCd();
                    break;
                case 20138:
                    d = usbGetCts();
                    break;
                case 20139:
                    d = usbGetDsr();
                    break;
                case 20140:
                    d = usbGetDtr();
                    break;
                case 20141:
                    d = usbGetRi();
                    break;
                case 20142:
                    d = usbGetRts();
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
                    if (isStringToken(currentToken)) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        break;
                    }
                    if (isObjectToken(currentToken)) {
                        // The object operand is parsed and stored in returnValue so that the caller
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
                if (!parseVariableChecked(var, autoInitVariables)) {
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

            case 1005:
            case 1007: {
                int inputToken = currentToken;
                Variable var = new Variable();
                if (!parseVariableChecked(var, autoInitVariables)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    stringValue = "";
                    break;
                }
                // See if this is an execution of a custom function OR callback function
                if (var.isCustomType()) {
                    SubDefinition subroutine = (SubDefinition) var.type;
                    ProgramState arguments = null;
                    if (subroutine.params == null) {
                        // Token 1007 may call a sub that declares no parameters; token 1005
                        // requires a parameter list and reports an error otherwise.
                        if (inputToken == 1007)
                            arguments = null;
                        else {
                            setError(R.string.ERR_SUBNOPARMS, null);
                            stringValue = "";
                            break;
                        }
                    } else if ((arguments = parseSubCall(subroutine)) == null) {
                        stringValue = "";
                        break;
                    }

                    callSub(arguments, subroutine.startLine, 1002);
                    if (returnValue == null) {
                        setError(R.string.ERR_SUBNORETURNVALUE, null);
                        stringValue = "";
                    } else {
                        stringValue = ((StringValue) returnValue).text;
                        returnValue = null;
                    }
                } else {
                    // string element of array
                    if (var.type.typeCode == 1005) {
                        if (inputToken == 1005) {
                            stringValue = var.getString();
                            break;
                        } else if (inputToken == 1007) {
                            // With token 1007 a string array is only accepted when it resolves to
                            // a single element (dynamic or a scalar slice); a whole array is
                            // rejected.
                            if (var.isDynamic() || var.isScalarSlice()) {
                                stringValue = var.getString();
                            } else {
                                setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                stringValue = "";
                            }
                            break;
                        }
                    }
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    stringValue = "";
                }
            }
            break;

            case 30000: {
                expect(30000);
                expect('(');
                double d = toInt(parseLogical());
                expect(')');
                // The numeric argument is truncated to an int and cast to a single UTF-16 char, so
                // values above 65535 wrap; for example 65601 gives 'A'.
                stringValue = "" + (char) (int) d;
            }
            break;

            case 30001: {
                // in-line if
                expect(30001);
                expect('(');
                double d = parseLogical();
                expect('?');
                // In-line if evaluates only the chosen branch and skips the other by scanning to
                // ':' or ')'; a nested ':' or ')' inside the skipped branch would end the skip
                // early.
                if (d != 0) {
                    stringValue = evalString();
                    expect(':');
                    skipUntil(')'); // skip to right parenthesis
                } else {
                    skipUntil(':');     // skip to colon
                    expect(':');
                    stringValue = evalString();
                }
                expect(')');
            }
            break;

            case 30002: {
                double l = 0;

                expect(30002);
                expect('(');
                l = parseLogical();
                expect(')');
                stringValue = formatNumber(l);
            }
            break;

            case 30003:
                stringValue = evalLeft();
                break;

            case 30004:
                stringValue = evalRight();
                break;

            case 30005:
                stringValue = evalMid();
                break;

            case 30006: {
                expect(30006);
                expect('(');
                String orig = evalString();
                if (orig == null) {
                    stringValue = null;
                    break;
                }
                expect(',');
                String from = evalString();
                if (from == null) {
                    stringValue = null;
                    break;
                }
                expect(',');
                String to = evalString();
                if (to == null) {
                    stringValue = null;
                    break;
                }
                expect(')');

                stringValue = orig.replace(from, to);
                break;
            }
            case 30007:
                stringValue = replaceText();
                break;
            case 30008:
                stringValue = repeatString();
                break;
            case 30009: {
                // parse between the parens
                expect(30009);
                expect('(');
                String s = evalString();
                expect(')');
                stringValue = (s == null) ? null : s.toUpperCase(Locale.US);
            }
            break;

            case 30010: {
                // parse between the parens
                expect(30010);
                expect('(');
                String s = evalString();
                expect(')');
                stringValue = (s == null) ? null : s.toLowerCase(Locale.US);
            }
            break;

            case 30011: {
                // parse between the parens
                expect(30011);
                expect('(');
                String s = evalString();
                expect(')');
                stringValue = (s == null) ? null : s.trim();
            }
            break;

            case 30012: {
                // exponential format
                double v;
                String s = null;

                expect(30012);
                expect('(');
                v = parseLogical();
                int dec = -1;
                if (currentToken == ',') {
                    // second arg - dec places
                    expect(',');
                    dec = toInt(parseLogical());
                    // Decimal places must be -1 to 15; -1 (or omitting the argument) uses "%e"
                    // with trailing zeros trimmed, so 1234.5 gives something like "1.2345e+03".
                    if (dec < -1 || dec > 15) {
                        setError(R.string.ERR_ILLEGALFIXDECIMAL, null);
                        stringValue = "";
                        break;
                    }
                }
                expect(')');
                if (dec < 0) {
                    s = trimTrailingZeros(String.format("%e", v));
                } else {
                    s = String.format("%." + Integer.toString(dec) + "e", v);
                }
                stringValue = s;
            }
            break;

            case 30013:
                stringValue = evalBin();
                break;

            case 30014:
                stringValue = arrayToString();
                break;

            case 30015: {
                expect(30015);
                expect('(');
                double l = parseLogical();
                expect(')');
                // The value is truncated toward zero to a long before formatting; a negative value
                // prints as its 64-bit two's-complement octal, and the hexadecimal case does the
                // same.
                long longOct = (long) l;
                stringValue = String.format("%o", longOct);
            }
            break;

            case 30016: {
                double l;

                expect(30016);
                expect('(');
                l = parseLogical();
                expect(')');
                long hexl = (long) l;
                stringValue = String.format("%X", hexl);
            }
            break;

            case 30017:
                // evaluate format string
                expect(30017);
                expect('(');
                long time = toLong(parseLogical());
                expect(',');
                String fmtStr = evalString();
                expect(')');
                stringValue = formatDate(time, fmtStr);
                break;

            case 30018:
                stringValue = evalFormat();
                break;

            case 30019:
                stringValue = bigAdd();
                break;
            case 30020:
                stringValue = bigSubtract();
                break;
            case 30021:
                stringValue = bigMultiply();
                break;
            case 30022:
                stringValue = bigDivide();
                break;
            case 30023:
                stringValue = bigMax();
                break;
            case 30024:
                stringValue = bigMin();
                break;
            case 30025:
                stringValue = bigPointLeft();
                break;
            case 30026:
                stringValue = bigPointRight();
                break;
            case 30027:
                stringValue = bigAbs();
                break;
            case 30028:
                stringValue = bigRound();
                break;
            case 30029:
                stringValue = bigPower();
                break;
            case 30030:
                stringValue = bigSqrt();
                break;
            case 30031:
                stringValue = bigScientific();
                break;
            case 30032:
                stringValue = bigPi();
                break;
            case 30033:
                stringValue = bigE();
                break;
            case 30034:
                stringValue = bigExp();
                break;
            case 30035:
                stringValue = bigLn();
                break;
            case 30036:
                stringValue = bigLogBase();
                break;
            case 30037:
                stringValue = bigPowXY();
                break;
            case 30038:
                stringValue = bigRoot();
                break;
            case 30039:
                stringValue = bigSin();
                break;
            case 30040:
                stringValue = bigCos();
                break;
            case 30041:
                stringValue = bigTan();
                break;
            case 30042:
                stringValue = bigCot();
                break;
            case 30043:
                stringValue = bigAsin();
                break;
            case 30044:
                stringValue = bigAcos();
                break;
            case 30045:
                stringValue = bigAtan();
                break;
            case 30046:
                stringValue = bigHypot();
                break;
            case 30047:
                stringValue = bigModPi();
                break;
            case 30048:
                stringValue = bigMod2Pi();
                break;
            case 30049:
                stringValue = bigDegrees();
                break;
            case 30050:
                stringValue = bigRadians();
                break;
            case 30051:
                stringValue = bigFactorial();
                break;
            case 30052:
                stringValue = bigInt();
                break;
            case 30053:
                stringValue = bigFloor();
                break;
            case 30054:
                stringValue = bigCeil();
                break;
            case 30055:
                stringValue = bigRemainder();
                break;
            case 30056:
                stringValue = bigMod();
                break;

            // Evaluates a string as a numeric expression by temporarily swapping it into the
            // current program line, recompiling and parsing it, then restoring the saved text,
            // position and token. Any error from the inner parse is cleared by setError(0, null),
            // so a bad expression yields "Error" rather than halting the program.
            case 30057: {
                expect(30057);
                expect('(');
                String line = evalString();
                expect(')');
                stringValue = "Error";
                if (!isHalted()) {
                    int savedPos = charPos;
                    int savedToken = currentToken;
                    String savedLine = lines[lineIndex].text;

                    lines[lineIndex].text = line;
                    // The line is recompiled with the borrowed text; it is not recompiled after
                    // the saved text is put back.
                    tokenizeLine(lineIndex);

                    charPos = 0;
                    errorCode = 0;
                    currentToken = nextChar();
                    double d = parseLogical();

                    // The result is only accepted when the inner parse consumed the whole text
                    // (current token is the end-of-line token 10001); trailing garbage leaves the
                    // result as "Error".
                    if (currentToken == 10001 && !isHalted())
                        stringValue = formatNumber(d);

                    // Restore line and character position so the right
                    // error line is displayed
                    lines[lineIndex].text = savedLine;
                    charPos = savedPos;
                    currentToken = savedToken;
                    setError(0, null);
                }
            }
            break;


            case 30058: {
                String deviceKey = null;
                expect(30058);
                expect('(');
                expect(')');
                deviceKey = Secure.getString(getContentResolver(),
                        Secure.ANDROID_ID);
                // A null device ID is turned into "" so callers never get null.
                if (deviceKey == null) deviceKey = "";
                stringValue = deviceKey;
            }
            break;
            case 30059: {
                String provider = null;
                expect(30059);
                expect('(');
                expect(')');
                Criteria pcrit = new Criteria();
                pcrit.setAccuracy(Criteria.ACCURACY_FINE);
                pcrit.setAltitudeRequired(true);
                pcrit.setBearingRequired(true);
                pcrit.setSpeedRequired(true);
                pcrit.setCostAllowed(false);
                pcrit.setPowerRequirement(Criteria.POWER_HIGH);
                // Without a location manager the text "Unavailable" is returned instead of a
                // provider name.
                if (locationManager != null)
                    provider = locationManager.getBestProvider(pcrit, true);
                else
                    provider = "Unavailable";
                stringValue = provider != null ? provider : "";
            }
            break;
            case 30060: {
                String clipString = "";

                expect(30060);
                expect('(');
                expect(')');
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) clipString = clipboard.getText().toString();
                stringValue = clipString;
            }
            break;
            case 30061: {
                expect(30061);
                expect('(');
                stringValue = evalString();
                expect(',');
                String item = evalString();
                expect(',');
                int index = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String delimiterText = evalString();
                    // The delimiter must be exactly one character; on a bad delimiter the case
                    // breaks out before expect(')'), leaving the first string as the value.
                    if (delimiterText.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (delimiterText.length() > 0) delimiter = delimiterText.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.insertField(stringValue, item, index, delimiter);
            }
            break;
            case 30062: {
                expect(30062);
                expect('(');
                stringValue = evalString();
                expect(',');
                int index = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String delimiterText = evalString();
                    if (delimiterText.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (delimiterText.length() > 0) delimiter = delimiterText.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.getField(stringValue, index, delimiter);
            }
            break;
            case 30063: {
                expect(30063);
                expect('(');
                stringValue = evalString();
                expect(',');
                int index = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String delimiterText = evalString();
                    if (delimiterText.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (delimiterText.length() > 0) delimiter = delimiterText.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.removeField(stringValue, index, delimiter);
            }
            break;
            case 30064: {
                expect(30064);
                expect('(');
                stringValue = evalString();
                expect(',');
                String item = evalString();
                expect(',');
                int index = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String delimiterText = evalString();
                    if (delimiterText.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (delimiterText.length() > 0) delimiter = delimiterText.charAt(0);
                }
                expect(')');
                // Replacing a field is done as remove followed by insert at the same position with
                // the same delimiter.
                stringValue = StringUtils.insertField(StringUtils.removeField(stringValue, index, delimiter),
                        item, index, delimiter);
            }
            break;
            case 30065: {
                stringValue = joinArrayElements();
            }
            break;

            case 30066: {
                stringValue = sqlColumnName();
            }
            break;
            case 30067: {
                stringValue = sqlColumnValue();
            }
            break;
            case 30068: {
                stringValue = sqlJoinRow();
            }
            break;
            case 30069: {
                stringValue = btChannelError();
            }
            break;
            case 30070: {
                stringValue = btChannelName();
            }
            break;
            case 30071: {
                stringValue = btChannelAddress();
            }
            break;
            case 30072: {
                stringValue = btPeekString();
            }
            break;
            case 30073: {
                stringValue = tcpGetError();
            }
            break;
            case 30074: {
                stringValue = tcpGetAddress();
            }
            break;
            case 30075:
            case 30076:
            case 30077: {
                setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                stringValue = "";
            }
            break;
            case 30078: {
                stringValue = ftpGetError();
            }
            break;
            case 30079: {
                stringValue = ftpGetReply();
            }
            break;
            case 30080: {
                stringValue = ftpGetDirectory();
            }
            break;

            case 30081: {
                stringValue = httpGetCookie();
            }
            break;
            case 30082: {
                setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                stringValue = null;
            }
            break;

            case 30083: {
                setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                stringValue = null;
            }
            break;

            case 30084: {
                stringValue = httpGetError();
            }
            break;
            case 30085: {
                stringValue = encodeText();
            }
            break;
            case 30086: {
                stringValue = decodeText();
            }
            break;
            case 30087: {
                stringValue = netGetIp();
            }
            break;

            case 30088: {
                expect(30088);
                expect('(');
                stringValue = evalString();
                expect(',');
                String b = evalString();

                char delim;
                if (currentToken == ',') {
                    expect(',');
                    String delimS = evalString();
                    if (delimS.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (delimS.length() > 0)
                        delim = delimS.charAt(0);
                    else
                        delim = ',';
                } else {
                    delim = ',';
                }

                expect(')');
                // Appending to an empty list gives just the item, so no leading delimiter is
                // written; for example "" and "x" give "x", while "a" and "x" give "a,x".
                if (stringValue.length() > 0) {
                    stringValue = stringValue + delim + b;
                } else {
                    stringValue = b;
                }
            }
            break;
            case 30089: {
                expect(30089);
                expect('(');
                expect(')');
                stringValue = android.os.Build.VERSION.RELEASE;
            }
            break;
            case 30090: {
                expect(30090);
                expect('(');
                expect(')');
                stringValue = versionName;
            }
            break;

            case 30091: {
                stringValue = getFirstUsbDevice();
            }
            break;
            case 30092: {
                stringValue = usbGetDriverName();
            }
            break;
            case 30093: {
                stringValue = usbGetError();
            }
            break;

            case 30094: {
                int pos = 0;
                expect(30094);
                expect('(');
                String string = evalString();
                expect(')');
                if (string == null) {
                    stringValue = null;
                    break;
                }
                // Leading whitespace is skipped by Character.isWhitespace, which differs from
                // trim() used in case 30011, since trim() removes any char up to U+0020.
                while (pos < string.length() && Character.isWhitespace(string.charAt(pos))) {
                    pos++;
                }
                string = string.substring(pos);
                stringValue = string;
            }
            break;

            case 30095: {
                int pos;
                expect(30095);
                expect('(');
                String string = evalString();
                expect(')');

                if (string == null) {
                    stringValue = null;
                    break;
                }
                // Scans back from the end past whitespace; an all-whitespace string gives pos 0
                // and an empty result.
                pos = string.length() - 1;
                while (pos >= 0 && Character.isWhitespace(string.charAt(pos))) {
                    pos--;
                }
                pos++;
                string = string.substring(0, pos);
                stringValue = string;
            }
            break;
            default:
                if (isObjectToken(currentToken))
                    setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                else if (isStringToken(currentToken))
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
                            stringValue = stringValue + suffix;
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
                if (!parseVariableChecked(var,autoInitVariables)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    break;
                }
                if (var.isCustomType()) {     // subroutine returning an array
                    SubDefinition subroutine=(SubDefinition) var.type;
                    VariableType value;
                    call: {
                        ProgramState arguments;
                        if (subroutine.params==null) {
                            // A subroutine with no parameter list can only be used in the array
                            // form (token 1006).
                            if (tok!=1006) {
                                setError(R.string.ERR_SUBNOPARMS, null);
                                value=null;
                                break call;
                            }
                            arguments=null;
                        }
                        else {
                            arguments=parseSubCall(subroutine);
                            if (arguments==null) {
                                value=null;
                                break call;
                            }
                        }
                        callSub(arguments, subroutine.startLine, 1006);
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
                        returnValue=((ObjectArray)value).copy();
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
                        else returnValue =((ObjectArray)var.type).copy();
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
            case '[':       // ARRAYCONST
            case '{': {
                VariableType array = parseArrayConstant();
                if (!isHalted() && array != null) {
                    // An object array constant cannot be used here. It is left in returnValue next
                    // to the error so a caller that expects objects can still take it.
                    if (array.typeCode == 1004) {
                        result = (ArrayData) array;
                        break;
                    }
                    if (array.typeCode == 1010) {
                        returnValue = (ObjectArray) array;
                        setError(R.string.ERR_TYPEMISMATCHOBJECTARRAY, null);
                        break;
                    }
                    setError(R.string.ERR_TYPEMISMATCH, null);
                }
                break;
            }


            case 40000: {    // dimension count followed by the last index of each dimension
                expect(40000);
                expect('(');
                ArrayBase array=parseArrayOrValue();
                expect(')');
                if (array!=null && !isHalted()) {
                    // The result has the dimension count first and then the last index of each
                    // dimension. A 3x5 array gives [2, 2, 4].
                    int[] dims={array.dimCount+1};
                    result=new ArrayData(false,1,dims);
                    result.values[0]=array.dimCount;
                    for (int i=0; i<array.dimCount; i++)
                        result.values[i+1]=array.dims[i]-1;
                }
                break;
            }

            case 40001: {    // sorted copy of a one-dimensional array
                expect(40001);
                expect('(');
                ArrayData source=parseArrayExpr();
                if (source!=null) {
                    if (source.dimCount!=1)
                        setError(R.string.ERR_ARRAYSORTONEDIM, null);
                    else {
                        // The sort range is start inclusive to end exclusive, with the default
                        // being the whole array. Bounds are checked against the length before
                        // sorting.
                        int end=source.dims[0];
                        int start;
                        if (currentToken==',') {
                            expect(',');
                            start=toInt(parseLogical());
                            if (currentToken==',') {
                                expect(',');
                                end=toInt(parseLogical());
                            }
                        }
                        else start=0;
                        if (!isHalted()) {
                            if (start<0)
                                setError(R.string.ERR_ARRAYSORTSTART, null);
                            else if (end>source.dims[0])
                                setError(R.string.ERR_ARRAYSORTEND, null);
                            else if (start>=end)
                                setError(R.string.ERR_ARRAYSORTWRONGENDS, null);
                            else {
                                expect(')');
                                if (source!=null && !isHalted()) {
                                    // The source is copied first, so sorting never changes the
                                    // array passed in.
                                    ArrayData sorted=source.copy();
                                    if (sorted!=null && !isHalted()) {
                                        try {
                                            Arrays.sort(sorted.values, start, end);
                                        } catch (Exception e) {
                                            setError(R.string.ERR_SORTING, e.toString());
                                        }
                                        result=sorted;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 40002: {    // string array to numbers
                expect(40002);
                expect('(');
                StringArray strings=parseStringArray();
                if (strings==null) break;
                expect(')');
                if (isHalted()) break;
                ArrayData numbers=new ArrayData(false,strings.dimCount,strings.getDims());
                if (isHalted()) break;
                // Each string becomes one number at the same position, and the array keeps the
                // same shape.
                for (int i=0, count=strings.getLength(); i<count; i++)
                    numbers.values[i]=parseDoubleLenient(strings.get(i));
                result=numbers;
                break;
            }

            case 40003: //convert string to char array   
                result= stringToCharArray(); 
                break;  

            case 40004:  // accelerometer
                expect(40004);
                expect('(');
                expect(')');
                {
                    int[] dims={3};
                    result = new ArrayData(false,1,dims);
                    result.values[0]=accel[0];
                    result.values[1]=accel[1];
                    result.values[2]=accel[2];
                    // The last stored readings are returned even when sensors are off, but the
                    // error is raised as well.
                    if (!sensorsOn) setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;

            case 40005:  // gyroscope
                expect(40005);
                expect('(');
                expect(')');
                {
                    int[] dims={3};
                    result = new ArrayData(false,1,dims);
                    result.values[0]=gyro[0];
                    result.values[1]=gyro[1];
                    result.values[2]=gyro[2];
                    if (!sensorsOn) setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;

            case 40006:  // magnetic field
                expect(40006);
                expect('(');
                expect(')');
                {
                    int[] dims={3};
                    result = new ArrayData(false,1,dims);
                    result.values[0]=magnetic[0];
                    result.values[1]=magnetic[1];
                    result.values[2]=magnetic[2];
                    if (!sensorsOn) setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;

            case 40007:  // orientation
                expect(40007);
                expect('(');
                expect(')');
                {
                    int[] dims = {3};
                    result = new ArrayData(false, 1, dims);
                    result.values[0] = orientationValues[0];
                    result.values[1] = orientationValues[1];
                    result.values[2] = orientationValues[2];
                    if (!sensorsOn) setError(R.string.ERR_SENSORSNOTON, null);
                }
                break;

            case 40008: // clipped graphics area
                expect(40008);
                expect('(');
                expect(')');
                {
                    int[] dims={4};
                    result = new ArrayData(false,1,dims);
                    // With no clip rectangle set, all four values stay 0.
                    if (GraphicsView.clipRect!=null) {
                        result.values[0]=GraphicsView.clipRect.left;
                        result.values[1]=GraphicsView.clipRect.top;
                        result.values[2]=GraphicsView.clipRect.right;
                        result.values[3]=GraphicsView.clipRect.bottom;
                    }
                }
                break;

            case 40009:  // RGB pixels
                if (!graphicsMode)
                    setError(R.string.ERR_NOTINGRAPHICSMODE, null);
                else {
                    expect(40009);
                    expect('(');
                    double x=parseLogical();
                    expect(',');
                    double y=parseLogical();
                    expect(')');
                    if (isHalted()) break;
                    int[] dims={4};
                    result= new ArrayData(false,1,dims);
                    int pixel= GraphicsView.getPixelColor((float) x,(float) y);
                    // in percents
                    result.values[0]=Color.red(pixel)/2.55;
                    result.values[1]=Color.green(pixel)/2.55;
                    result.values[2]=Color.blue(pixel)/2.55;
                    result.values[3]=Color.alpha(pixel)/2.55;
                }
                break;

            case 40010:
                result=getPixelPercent();
                break;

            case 40011:  // RGB255 pixels
                if (!graphicsMode)
                    setError(R.string.ERR_NOTINGRAPHICSMODE, null);
                else {
                    expect(40011);
                    expect('(');
                    double x = parseLogical();
                    expect(',');
                    double y = parseLogical();
                    expect(')');
                    if (isHalted()) break;
                    int[] dims = {4};
                    result = new ArrayData(false, 1, dims);
                    int pixel = GraphicsView.getPixelColor((float) x, (float) y);
                    result.values[0] = Color.red(pixel);
                    result.values[1] = Color.green(pixel);
                    result.values[2] = Color.blue(pixel);
                    result.values[3] = Color.alpha(pixel);
                }
                break;

            case 40012:
                result=getPixelRgb();
                break;
            case 40013 : result=matrixAdd();break;
            case 40014 : result=matrixSubtract();break;
            case 40015 : result=matrixMultiply();break;
            case 40016 : result=matrixSolve();break;
            case 40017 : result=matrixNegate();break;
            case 40018 : result=matrixRandom();break;
            case 40019 : result=matrixInverse();break;
            case 40020 : result=matrixIdentity();break;
            case 40021 : result=matrixTranspose();break;
            case 40022 : result=matrixSolveTranspose();break;
            case 40023 : result=choleskyL();break;
            case 40024 : result=choleskySolve();break;
            case 40025 : result=eigenBlockDiagonal();break;
            case 40026 : result=eigenImaginaryValues();break;
            case 40027 : result=eigenRealValues();break;
            case 40028 : result=eigenVectors();break;

            case 40029 : result=luPivot();break;
            case 40030 : result=luLower();break;
            case 40031 : result=luUpper();break;
            case 40032 : result=luSolve();break;

            case 40033 : result=qrHouseholder();break;
            case 40034 : result=qrOrthogonal();break;
            case 40035 : result=qrUpper();break;
            case 40036 : result=qrSolve();break;

            case 40037 : result=svdDiagonal();break;
            case 40038 : result=svdSingularValues();break;
            case 40039 : result=svdLeft();break;
            case 40040 : result=svdRight();break;
            // Anything else is read as a scalar expression and wrapped as a one-element array.
            default:
                result=wrapNumber(parseFactor());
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
                else if (!result.sameShape(x)) {     // matrix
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
        // Tokens 1005, 1007 and anything in 45000..49999 go straight to parseStringArray.
        // Everything else is parsed as an array expression, and certain type-mismatch errors are
        // then recovered below.
        if (currentToken == 1005 || currentToken == 1007 || (currentToken >= 45000 && currentToken <= 49999)) {
            result = parseStringArray();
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
                    ObjectArray obj = new ObjectArray(((ObjectHandle) returnValue).objectTypeId);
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
                            if (result.sameShape(otherArr)) {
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
     * comes from parseArrayFactor. As in parseArrayExpr, the left array is modified in place.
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
                        if (resultArr.sameShape(otherArr)) {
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
                        if (resultArr.sameShape(otherArr)) {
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
                        if (resultArr.sameShape(otherArr)) {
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
				if (!parseVariableChecked(var, true)) {
					setError(R.string.ERR_NOSUCHVARIABLE, null);
					return null;
				}
				if (var.isCustomType()) {
					SubDefinition subroutine = (SubDefinition) var.type;
					ProgramState arguments;
					if (subroutine.params == null) {
						// An FN with no parameter list is allowed only for token 1006.
						if (tokType != 1006) {
							setError(R.string.ERR_SUBNOPARMS, null);
							return null;
						} else {
							arguments = null;
						}
					} else {
						arguments = parseSubCall(subroutine);
						if (arguments == null)
							return null;
					}
					// The FN call leaves its object result in returnValue, which is then cleared
					// so a later call cannot read a stale value.
					callSub(arguments, subroutine.startLine, 1009);
					if (returnValue == null) {
						setError(R.string.ERR_SUBNORETURNVALUE, null);
						return null;
					}
					handle = new ObjectHandle(
							((ObjectHandle) returnValue).objectTypeId,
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
						cursor = sqlDatabases[fileNum].rawQuery(sql);
						if (cursor == null) {
							setError(R.string.ERR_SQLQUERYRAW, sqlDatabases[fileNum].consumeError());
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
							cursor = sqlDatabases[fileNum].query(tableName,
									selection, orderBy, colArray);
							if (cursor == null) {
								setError(R.string.ERR_SQLQUERY,
										sqlDatabases[fileNum].consumeError());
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
				handle = eigenDecompose();
				break;
			case 50011:
				handle = createLu();
				break;
			case 50012:
				handle = createQr();
				break;
			case 50013:
				handle = createSvd();
				break;
			case 50014:
				handle = newStack();
				break;
			case 50015:
				handle = newQueue();
				break;
			case 50016:
				handle = createArrayList();
				break;
			case 50017:
				handle = newSparseArray();
				break;
			case 50018:
				handle = newHashTable();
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
				if (handle.objectTypeId != expectedType) {
					setError(R.string.ERR_WRONGOBJECT, null);
					handle = null;
				}
			} else {
				return handle;
			}
		}
		return handle;
	}

    private StringArray parseStringArray() {
        if (isHalted()) {
            return null;
        }
        StringArray a = null;
        switch (currentToken) {
            case 1005:
            case 1007:
                int varToken = currentToken;
                Variable variable = new Variable();
                if (!parseVariableChecked(variable, autoInitVariables)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                } else if (variable.isCustomType()) {
                    SubDefinition subroutine = (SubDefinition) variable.type;
                    ProgramState arguments = null;
                    if (subroutine.params != null) {
                        arguments = parseSubCall(subroutine);
                        if (arguments == null) {
                            break;
                        }
                    } else if (varToken != 1007) {
                        setError(R.string.ERR_SUBNOPARMS, null);
                        break;
                    }
                    callSub(arguments, subroutine.startLine, 1007);
                    // callSub leaves its result in the static returnValue. It is cleared after
                    // being read so that a later call does not pick up a stale value.
                    if (returnValue != null) {
                        a = (StringArray) returnValue;
                        returnValue = null;
                    } else {
                        setError(R.string.ERR_SUBNORETURNVALUE, null);
                    }
                } else if (variable.type.typeCode == 1005) {
                    if (varToken == 1005) {
                        // A scalar string used where an array is expected becomes a one-element
                        // array.
                        a = wrapString(variable.getString());
                    } else if (varToken == 1007) {
                        // A temporary value can be snapshotted directly, while a named array is
                        // duplicated so the caller cannot change the variable through the result.
                        if (variable.slice) {
                            a = (StringArray) variable.snapshot();
                        } else {
                            a = ((StringArray) variable.type).duplicate();
                        }
                    } else {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                    }
                } else {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                }
                break;
            case 91:
            case 123:
                VariableType constant = parseArrayConstant();
                if (isHalted() || constant == null) {
                    break;
                }
                // A bracketed constant must be of string type (1005), because this parser only
                // builds string arrays.
                if (constant.typeCode == 1005) {
                    a = (StringArray) constant;
                } else {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                }
                break;
            case 45000:
                expect(45000);
                expect(40);
                StringArray source = parseStringArray();
                if (source == null) {
                    break;
                }
                if (source.dimCount != 1) {
                    setError(R.string.ERR_ARRAYSORTONEDIM, null);
                    break;
                }
                // Optional arguments: case sensitivity flag, start index, end index
                boolean caseSensitive = false;
                int sp = 0;
                int ep = source.dims[0];
                if (currentToken == 44) {
                    expect(44);
                    if (parseLogical() != 0.0d) {
                        caseSensitive = true;
                    }
                    if (currentToken == 44) {
                        expect(44);
                        sp = toInt(parseLogical());
                        if (currentToken == 44) {
                            expect(44);
                            ep = toInt(parseLogical());
                        }
                    }
                }
                if (isHalted()) {
                    break;
                }
                // The sort bounds must satisfy 0 <= sp < ep <= dims[0]. When ep is not given it
                // defaults to the full length, so the whole array is sorted.
                if (sp < 0) {
                    setError(R.string.ERR_ARRAYSORTSTART, null);
                    break;
                } else if (ep > source.dims[0]) {
                    setError(R.string.ERR_ARRAYSORTEND, null);
                    break;
                } else if (sp >= ep) {
                    setError(R.string.ERR_ARRAYSORTWRONGENDS, null);
                    break;
                } else {
                    // The closing parenthesis is consumed only after the bounds are checked. On a
                    // bounds error the statement stops with the error set, and the ')' is left
                    // unconsumed.
                    expect(41);
                    // source was already checked for null above; a null duplicate is caught and a
                    // becomes null, which the shared check after the switch reports as out of
                    // memory.
                    if (source == null || isHalted() || (a = source.duplicate()) == null || isHalted()) {
                        a = null;
                        break;
                    }
                    int l = a.getLength();
                    for (int i = 0; i < l; i++) {
                        // Null entries become empty strings before sorting, because both the
                        // natural order and CASE_INSENSITIVE_ORDER throw on null elements.
                        if (a.strings[i] == null) {
                            a.strings[i] = "";
                        }
                    }
                    try {
                        if (caseSensitive) {
                            // The range is half-open: sp is inclusive and ep exclusive. For a
                            // 10-element array, sp=2 and ep=5 sorts only indices 2, 3 and 4.
                            Arrays.sort(a.strings, sp, ep);
                            break;
                        } else {
                            Arrays.sort(a.strings, sp, ep, String.CASE_INSENSITIVE_ORDER);
                            break;
                        }
                    } catch (Exception e2) {
                        setError(R.string.ERR_SORTING, e2.toString());
                        break;
                    }
                }
            case 45001:
                expect(45001);
                expect(40);
                String s = evalString();
                char dl = ',';
                if (currentToken == 44) {
                    expect(44);
                    String s2 = evalString();
                    // The delimiter must be exactly one character. Because of this, the length > 0
                    // test below is always true once it is reached.
                    if (s2.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    } else if (s2.length() > 0) {
                        dl = s2.charAt(0);
                    }
                }
                expect(41);
                if (isHalted()) {
                    break;
                }
                int nf = StringUtils.countFields(s, dl);
                // No fields still gives a one-element array instead of an empty one, so the result
                // always has at least one slot. listZipEntries and the sensor list do the same
                // when their source is null.
                if (nf <= 0) {
                    a = new StringArray(false, 1, new int[]{1});
                    break;
                } else {
                    a = new StringArray(false, 1, new int[]{nf});
                    for (int i2 = 0; i2 < nf; i2++) {
                        a.strings[i2] = StringUtils.getField(s, i2, dl);
                    }
                    break;
                }
            case 45002:
                expect(45002);
                expect(40);
                expect(41);
                if (isHalted()) {
                    break;
                }
                if (sensorList == null) {
                    a = new StringArray(false, 1, new int[]{1});
                    break;
                } else {
                    int cnt = sensorList.size();
                    a = new StringArray(false, 1, new int[]{cnt});
                    for (int i3 = 0; i3 < cnt; i3++) {
                        a.strings[i3] = sensorList.get(i3).getName();
                    }
                    break;
                }
            case 45003:
                expect(45003);
                expect(40);
                String d = "";
                // The directory argument is optional; it is read only when the current token can
                // start an expression. If it is left empty, the current directory is listed.
                if (isStringToken(currentToken)) {
                    d = evalString();
                }
                expect(41);
                if (isHalted()) {
                    break;
                }
                String p = null;
                if (d.length() <= 0) {
                    p = basePath + "/" + currentDir;
                } else if (!isValidFilename(d)) {
                    setError(R.string.ERR_INVALIDDIRNAME, null);
                    break;
                } else {
                    p = basePath + "/" + currentDir + "/" + d;
                }
                String[] sA = FileManager.listFiles(p);
                // A null listing is reported as the path not being a directory.
                if (sA == null) {
                    setError(R.string.ERR_FILENOTDIRECTORY, null);
                    break;
                }
                int cnt2 = sA.length;
                a = new StringArray(false, 1, new int[]{cnt2});
                // isHalted is checked again after the allocation, and on a halt the partial array
                // is dropped.
                if (isHalted()) {
                    a = null;
                    break;
                }
                for (int i4 = 0; i4 < cnt2; i4++) {
                    a.strings[i4] = sA[i4];
                }
                break;
            case 45004:
                a = ftpListFiles();
                break;
            case 45005:
                a = ftpListFilesFull();
                break;
            case 45006:
                setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                break;
            case 45007:
                a = bigDivideRemainder();
                break;
            case 45008:
                a = formatNumbers();
                break;
            case 45009:
                a = formatNumbersWithPattern();
                break;
            case 45010:
                a = btPairedDevices();
                break;
            case 45011:
                a = sqlColumnNames();
                break;
            case 45012:
                a = sqlTableNames();
                break;
            case 45013:
                a = sqlRowValues();
                break;
            case 45014:
                a = sqlRecords();
                break;
            case 45015:
                a = listZipEntries();
                break;
            case 45016:
                a = listUsbDevices();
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
                StringArray addend = parseStringArray();
                if (addend != null) {
                    StringArray joined = a.duplicate();
                    if (joined != null) {
                        joined.append(addend);
                        a = joined;
                        return joined;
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
        if (sensorsRegistered)
            return;
        if (sensorManager == null || sensorList == null)
            return;
        int i, l = sensorList.size();
        for (i = 0; i < l; i++)
            if (isSupportedSensorType(sensorList.get(i).getType()))
                sensorManager.registerListener(this, sensorList.get(i),
                                               SensorManager.SENSOR_DELAY_FASTEST);
        sensorsRegistered = true;
    }

    private void unregisterSensors() {
        if (sensorsRegistered && sensorManager != null && sensorList != null) {
            int i, l = sensorList.size();
            for (i = 0; i < l; i++)
                if (isSupportedSensorType(sensorList.get(i).getType()))
                    sensorManager.unregisterListener(this, sensorList.get(i));
        }
        // The flag is cleared even when nothing was unregistered, so a later SENSORS ON always
        // registers again.
        sensorsRegistered = false;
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
            dims = var.getDimCount();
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
     * executableBundle is set, or when the file is an iCode file or not a regular file.
     */
    final void openInEditor(String s, int line) {
        if (s == null || Run.executableBundle != null)
            return;
        String ext = FileManager.getExtension(s);
        if (!ext.equalsIgnoreCase("iCode") && FileManager.isFile(s)) {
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
        if( formFirstVar != null )
        {
            formFirstVar.setString( first );
            formFirstVar = null;

            if( formSecondVar != null )
            {
                formSecondVar.setString( second );
                formSecondVar = null;

                if( formThirdVar != null )
                {
                    formThirdVar.setString( third );
                    formThirdVar = null;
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
          if (this.setBarcodeResult(
              data.getStringExtra("SCAN_RESULT_FORMAT"),
              data.getStringExtra("SCAN_RESULT"))) {
            this.scheduleRun();
          }
          break;
        }
        if (resultCode == RESULT_CANCELED) {
          if (this.setBarcodeResult("CANCELED", "")) {
            this.scheduleRun();
          }
          break;
        }
        // Any result code other than OK or CANCELED is reported to the program as TOKEN_NOT_FOUND.
        if (this.setBarcodeResult("TOKEN_NOT_FOUND", "")) {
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
      if (Run.executableBundle != null) {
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
        if (Run.executableBundle == null) {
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

	private static boolean isSupportedSensorType(int t) {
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
    static boolean feedInputNumber(double value) {
        if (Run.inputTarget == null)
            return false;
        Run.inputTarget.setNumber(value);
        Run.inputTarget = null;
        return true;
    }

    // The number of the button or item chosen goes to the pending button variable, once.
    static boolean sendButtonNumber(double value) {
        if (buttonVariable == null) return false;
        buttonVariable.setNumber(value);
        buttonVariable = null;
        return true;
    }

    static boolean sendButtonText(String text) {
        // The pending button variable is filled once and then cleared, so a second call returns
        // false until a new one is set.
        if (buttonVariable == null) return false;
        buttonVariable.setString(text);
        buttonVariable = null;
        return true;
    }

	// Records an error for the running statement; isHalted() reports it until setError(0, null)
	// clears it. The first error stands: what goes wrong after it only follows from it.
	static void setError(int code, String detail) {
		if (code != 0 && errorCode != 0)
			return;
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
		if (value == 0.0D)
			return 0.0D;
		if (Double.isNaN(value) || Double.isInfinite(value))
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
		if (depth == 0)
			lineIndex = 0;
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
						nextLineNumber = lines[lineIndex].lineNumber + 1;
					} else {
						lines[lineIndex].lineNumber = nextLineNumber++;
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
	private static void setAllowEndOfLine(boolean allow) {
		allowEndOfLine = allow;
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
	private ProgramState parseSubCall(SubDefinition sub) {
		ProgramState args = compiler.newFrame();
		for (SubParameter param = sub.params; param != null && !isHalted(); param = param.next) {
			switch (param.typeCode) {
			case 1002:
				args.setSlot(param.variableId, new StringValue(false, evalString()));
				break;
			case 1003:
				args.setSlot(param.variableId, new DoubleValue(false, parseLogical()));
				break;
			case 1004:
				args.setSlot(param.variableId, parseArrayExpr());
				break;
			default:
				args.setSlot(param.variableId, parseStringArray());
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
		functionCallDepth++;
		seekLine(line);
		runProgram();
		functionCallDepth--;
		// After an error the position stays on the SUB's line, where the error shows.
		if (isHalted())
			return;
		lineIndex = callerLine;
		charPos = callerPos;
		currentToken = callerToken;
	}

	// A touch ended a touch wait: its position goes to the variables that wait left pending.
	private static void storeTouchPosition(float x, float y) {
		if (touchXVar != null) {
			touchXVar.setNumber(x);
			touchXVar = null;
		}
		if (touchYVar != null) {
			touchYVar.setNumber(y);
			touchYVar = null;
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
				sendButtonNumber(value);
			else
				sendButtonText(caption);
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

    private int readFileItems() {
        expect(10035);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!parseVariableChecked(var, true))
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

    /**
     * Statement parsers return -4 on error and -2 to continue with the next line. An omitted
     * argument (next token 10001) leaves decimal places at -1; the allowed range is -1 to 15.
     */
    private int setFixDecimal(){
        int parseIndex = -4;
        expect(10106);
        decimalPlaces = -1;
        if(currentToken != 10001){
            decimalPlaces = toInt(parseLogical());
            if(decimalPlaces < -1 || decimalPlaces > 15){
                setError(R.string.ERR_ILLEGALFIXDECIMAL, null);
                return parseIndex;
            }
        }
        forceSN = false;
        // The optional second argument may only be 0 or 1; leaving it out always turns scientific
        // notation off.
        if(currentToken == 44){ //,
            expect(44); //,
            int ret = toInt(parseLogical());
            if(ret == 0){
                forceSN = false;
            }else if(ret == 1){
                forceSN = true;
            }else{
                setError(R.string.ERR_ILLEGALFORCESNFLAG, null);
                return parseIndex;
            }
        }
        parseIndex = -2;
        return parseIndex;
    }

    private int setPadDigits(){
        int parseIndex = -4;
        expect(10107);
        padDigits = -1;
        if (currentToken != 10001) {
            padDigits = toInt(parseLogical());
            // Same -1 to 15 range as the fixed decimal setting, and -1 again when no argument is
            // given.
            if(padDigits < -1 || padDigits > 15){
                setError(R.string.ERR_ILLEGALPADDIGITS, null);
                return parseIndex;
            }
        }
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextSize(){
        int parseIndex = -4;
        expect(10108);
        // The size is truncated to int before the check, so 0.5 becomes 0 and is rejected, while
        // 500.9 is accepted as 500.
        int color = (int)parseLogical();
        if(color < 1 || color > 500){
            setError(R.string.ERR_INVALIDTEXTSIZE, null);
            return parseIndex;
        }
        fontSize = (float)color;
        // The text view is updated only in plain text mode; graphics and browser mode just keep
        // the value.
        if(!Run.graphicsMode && !Run.browserMode) Run.screenView.setTextSize(Run.fontSize);
        parseIndex = -2;
        return parseIndex;
    }

    private static int setTextTypeface(){
        int parseIndex = -4;
        expect(10109);
        switch(currentToken){
            case 1022:  //DEFAULT
                expect(1022);
                typeface = Typeface.DEFAULT;
                break;

            case 10012:  //MONOSPACE
                expect(10012);
                typeface = Typeface.MONOSPACE;
                break;

            // An unknown typeface reports an error but still returns -2 and reapplies the
            // unchanged typeface.
            default:
                setError(R.string.ERR_INVALIDTEXTMONO, null);
                break;
        }
        if(!graphicsMode && !browserMode) screenView.setTypeface(typeface);
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextWrap(){
        int parseIndex = -4;
        expect(10110);
        if(graphicsMode || browserMode) {
            setError(R.string.ERR_INVALIDTEXTWRAPNORMAL, null);
            return parseIndex;
        }
        switch(currentToken){
            case 1022:
                expect(1022);
                // Token 1022 (DEFAULT) selects no-wrap and 10012 (MONOSPACE) selects wrapping.
                useUnwrappedScreen();
                break;

            case 10012:
                expect(10012);
                useWrappedScreen();
                break;

            default:
                setError(R.string.ERR_INVALIDTEXTWRAP, null);
                break;
        }
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextAlign(){
        int parseIndex = -4;
        expect(10111);
        int color = toInt(parseLogical());
        if(color < -1 || color > 1){
            setError(R.string.ERR_INVALIDTEXTALIGN, null);
            return parseIndex;
        }
        // -1 is left, 1 is right and 0 is centred.
        if(color == -1) fontStyle = Gravity.LEFT;
        else if(color == 1) fontStyle = Gravity.RIGHT;
        else fontStyle = Gravity.CENTER_HORIZONTAL;
        if(!graphicsMode && !browserMode) screenView.setGravity(fontStyle);
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextColor(){
        int parseIndex = -4;
        expect(10112);
        double red = parseLogical();
        if(red < 0 || red > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        // Components are given in percent and scaled to 0 to 255, for example 50 gives 127.5,
        // which the int cast truncates to 127.
        red = red * 255 / 100;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green = green * 255 / 100;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        blue = blue * 255 / 100;
        // When the fourth argument is omitted alpha defaults to 100 percent, which scales to 255
        // (fully opaque).
        double alfa = 100.0;
        if(currentToken == 44){ //,
            expect(44);
            alfa = parseLogical();
            if(alfa < 0 || alfa > 100){
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
                return parseIndex;
            }
        }
        alfa = alfa * 255 / 100;
        foreColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        if(!Run.graphicsMode && !Run.browserMode) Run.screenView.setTextColor(foreColor);
        parseIndex = -2;
        return parseIndex;
    }

    private int setSecondaryTextColor(){
        int parseIndex = -4;
        expect(10113);
        double red = parseLogical();
        if(red < 0 || red > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        red = red * 255 / 100;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green = green * 255 / 100;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        blue = blue * 255 / 100;
        double alfa = 100.0;
        if(currentToken == 44){ //,
            expect(44);
            alfa = parseLogical();
            if(alfa < 0 || alfa > 100){
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
                return parseIndex;
            }
        }
        alfa = alfa * 255 / 100;
        // Only stored here; the secondary colour is not applied to any view in this method.
        backColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        parseIndex = -2;
        return parseIndex;
    }

    /**
     * Same as the percent version but the components are given directly as 0 to 255, with alpha
     * defaulting to 255.
     */
    private int setTextColorArgb(){
        int parseIndex = -4;
        expect(10114);
        double red = parseLogical();
        if(red < 0 || red > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
                return parseIndex;
            }
        }
        foreColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        if(!Run.graphicsMode && !Run.browserMode) Run.screenView.setTextColor(foreColor);
        parseIndex = -2;
        return parseIndex;
    }

    private int setSecondaryTextColorArgb(){
        int parseIndex = -4;
        expect(10115);
        double red = parseLogical();
        if(red < 0 || red > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
                return parseIndex;
            }
        }
        backColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        parseIndex = -2;
        return parseIndex;
    }

    private int setOrientation(){
        int parseIndex = -4;
        expect(10116);
        int color = toInt(parseLogical());
        if(color < 0 || color > 4){
            setError(R.string.ERR_INVALIDORIENTATIONVALUE, null);
            return parseIndex;
        }
        // -3 makes the run loop end its time slice so the orientation can be applied; the 250 ms
        // delay lets that happen before execution resumes.
        parseIndex = -3;
        // below API level 9 the values 3 and 4 fall back to 1 and 2
        orientation = Build.VERSION.SDK_INT < 9 && color > 2 ? color - 2 : color;
        stepDelay = 250L;
        return parseIndex;
    }

    private double isBigNumber(){
        expect(20035);
        expect(40); //(
        String argument = evalString();
        expect(41); //)
        return BigNumber.isNumeric(argument) ? 1.0 : 0.0;
    }

    private String bigAdd(){
        expect(30019);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String pattern = evalString();
        expect(41); //)
        // After an argument error, formatting is skipped and an empty string is returned.
        if(isHalted()) return "";
        try{
            return BigNumber.add(number, pattern);
        }catch(NumberFormatException e){
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigSubtract(){
        expect(30020);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String pattern = evalString();
        expect(41); //)
        if(isHalted()) return "";
        try{
            return BigNumber.subtract(number, pattern);
        }catch(NumberFormatException e){
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigMultiply(){
        expect(30021);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String fmt = evalString();
        expect(41); //)
        if(isHalted()) return "";
        try{
            return BigNumber.multiply(number, fmt);
        }catch(NumberFormatException e){
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigDivide(){
        expect(30022);
        expect(40); //(
        String dividend = evalString();
        expect(44); //,
        String divisor = evalString();
        int maxDigits = BigNumber.defaultDigits();
        if(currentToken == 44){ //,
            expect(44);
            maxDigits = toInt(parseLogical());
        }
        expect(41); //)
        if(isHalted()) return "";
        // maxDigits 0 is allowed and only negative values are rejected; the zero-divisor check
        // comes inside the try so a malformed divisor is reported as a format error.
        if(maxDigits < 0){
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }
        try{
            if(BigNumber.isZero(divisor)){
                setError(R.string.ERR_DIVIDEBYZERO, null);
                return "";
            }
            return BigNumber.divide(dividend, divisor, maxDigits);
        }catch(NumberFormatException e){
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    // Skips lines up to the matching END SUB, stepping over nested SUB blocks.
    private void skipToEndSub(){
        // A nested SUB start (10150) recurses, so an inner END SUB is not taken as the outer one.
        while (true) {
            // END (10002) counts only when SUB directly follows it. A bare END does not end the
            // skip.
            if (currentToken == 10002) {
                expect(10002);

                if (currentToken == 10150) {
                    expect(10150);
                    return;
                }
            }

            if (!advanceLine()) {
                setError(R.string.ERR_MISSINGENDSUB, null);
                return;
            }
            currentToken = nextChar();

            // Only a SUB token at the start of a line counts as nesting.
            if (currentToken == 10150) {

                skipToEndSub();
            }
        }
    }

    /**
     * DIM name(d1[,d2...]) [= values | = array constant]. Each bound is inclusive, so DIM a(9)
     * allocates 10 elements.
     */
    private int parseDim() {

        int arrayId;
        long total;
        int elementIndex;
        int arrayType;

        expect(10009);

        // 1004 and 1005 are the numeric and string array name tokens. The DIM token must be
        // followed by one of them.
        if ((currentToken != 1004) && (currentToken != 1005))
        {
            setError(R.string.ERR_SYNTAX, null);
            return -4;
        }

        arrayType = currentToken;
        // The type token is followed by the name id, and then the '(' token is consumed.
        expect(currentToken);
        arrayId = currentToken;
        expect(currentToken);

        ArrayList dims = new ArrayList<>();
        int dim;

        dim= toInt(parseLogical()) + 1;
        // A bound of -1 or less gives a size of zero or below and is rejected.
        if (dim <= 0)
        {
            setError(R.string.ERR_DIMUNDERMIN, null);
            return -4;
        }
        dims.add(Integer.valueOf(dim));
        // The product of all sizes is tracked in a long and capped at Integer.MAX_VALUE. For
        // example, DIM a(99999,99999) gives 10,000,000,000 and fails with out of memory.
        total = dim * 1L;
        if ( ( total < 0L || total > Integer.MAX_VALUE) )
        {
            setError(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }

        while (currentToken == 44)
        {
            expect(44);
            dim = toInt(parseLogical()) + 1;
            if (dim <= 0)
            {
                setError(R.string.ERR_DIMUNDERMIN, null);
                return -4;
            }
            dims.add(Integer.valueOf(dim));
            total *= dim;
            if ( ( total < 0L || total > Integer.MAX_VALUE) )
            {
                setError(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }

        int dimCount = dims.size();
        int[] dimSizes = new int[dimCount];
        for (int i = 0; i < dimCount; i++)
        {
            dimSizes[i] = ( (Integer) dims.get(i)).intValue();
        }

        expect(41); // ')'

        VariableType existingVar;

        ArrayBase arr = null;

        existingVar=compiler.getVariable(arrayId);

        // A name already used by a SUB cannot be redimensioned as an array.
        if(existingVar!=null && existingVar.typeCode==1008){
            setError(R.string.ERR_ARRAYISSUB,null);
            return -4;
        }

        if (arrayType == 1004)
        {

            if(existingVar!=null) {
                if (existingVar.typeCode == 1010)
                    // Keep the object type of an existing object array
                    arr = createObjectArray(arrayId, ((ObjectArray) existingVar).objectTypeId, dimCount, dimSizes);
                else
                    arr = getOrCreateArray(arrayId, dimCount, dimSizes);
            }else {
                arr = getOrCreateArray(arrayId, dimCount, dimSizes);
            }

        }
        else        // String
        {
            // The cast assumes that any existing entry under this name is a StringArray; the SUB
            // check above has already run.
            StringArray stringArr = (StringArray) compiler.getVariable(arrayId);

            if(stringArr!=null ) {

                if(stringArr.typeCode==1008){
                    setError(R.string.ERR_ARRAYISSUB,null);
                    arr=null;
                } else {
                    // An existing string array is reallocated in place, so other holders of the
                    // same object see the new size.
                    stringArr.allocate(dimCount, dimSizes);
                    arr = stringArr;
                }
            } else {
                stringArr = new StringArray(false, dimCount, dimSizes);
                compiler.setVariable(arrayId,stringArr);
                arr = stringArr;
            }
        }
        if (arr == null)
        {
            setError(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }

        if(currentToken == 61) {
            expect(61);
            // A list of values unless an array constant ('[' or '{') follows
            if (currentToken != 91 && currentToken != 123) {
                int length = arr.getLength();

                // Look ahead at the first value to detect an object reference
                if(arr.typeCode== 1004) {
                    int lineResetIndex=lineIndex;
                    int charResetIndex=charPos;
                    int tokenResetIndex=currentToken;
                    parseLogical();
                    lineIndex = lineResetIndex;
                    charPos = charResetIndex;
                    currentToken = tokenResetIndex;
                    if(isHalted()) {
                        // Any error other than "this is an object" aborts DIM.
                        if (errorCode != R.string.ERR_TYPEMISMATCHOBJECT) {
                            return -4;
                        }
                        // Recreate as object array, so the correct object type is stored.
                        if (returnValue != null) {
                            setError(0, null);
                            arr = createObjectArray(arrayId,
                                    ((ObjectHandle) returnValue).objectTypeId, dimCount, dimSizes);
                        }
                    }
                }
                switch (arr.typeCode) {
                    case 1005:
                        ((StringArray) arr).strings[0] = evalString();
                        // The first element is always filled. Later elements need a comma and stop
                        // at the array length.
                        elementIndex = 1;

                        while (currentToken == 44 && elementIndex < length)
                        {
                            expect(44);
                            if (isHalted())
                            {
                                return -4;
                            }

                            ( (StringArray) arr).strings[elementIndex
                                    ] = evalString();
                            elementIndex++;
                        }
                        break;
                    case 1004:
                        elementIndex = 1;
                        ((ArrayData) arr).values[0] = parseLogical();
                        while (currentToken == 44 && elementIndex < length)
                        {
                            expect(44);
                            if (isHalted())
                            {
                                return -4;
                            }
                            ((ArrayData) arr).values[elementIndex] = parseLogical();
                            elementIndex++;
                        }
                        break;
                    case 1010:


                        ObjectHandle nextVal = parseObjectOperand(((ObjectArray) arr).objectTypeId);
                        // If the first value is not an object, elementIndex stays 0, and the next
                        // value goes into slot 0.
                        elementIndex = 0;

                        if (nextVal != null) {
                            ((ObjectArray) arr).objects[0] = nextVal.object;
                            elementIndex = 1;
                        }
                        while (currentToken == 44 && elementIndex < length) {

                            expect(44);
                            if (isHalted()) {
                                return -4;
                            }
                            nextVal=parseObjectOperand(
                                    ((ObjectArray) arr).objectTypeId);

                            if (nextVal != null) {
                                ((ObjectArray) arr).objects[elementIndex] = nextVal.object;
                                elementIndex++;
                            }

                        }
                        break;
                    default:
                        break;
                }

                // A comma that is still waiting after the array is full means more initial values
                // than elements.
                if (currentToken == 44) {
                    setError(R.string.ERR_TOOMANYINITS, null);
                    return -4;
                }
            }
            else {
                // If new array supplied, reassign entire array instead of just the data

                ArrayBase constant = parseArrayConstant();
                if (isHalted())
                {
                    return -4;
                }
                switch (arr.typeCode) {
                    case 1005:
                        if (constant.typeCode != 1005) {
                            setError(R.string.ERR_EXPECTINGSTRINGARRAYCONST, null);
                            return -4;
                        }
                        // The constant must have exactly the declared shape. The array is then
                        // replaced by the constant object, not copied into.
                        if (arr.sameShape(constant))
                        {
                            compiler.setVariable(arrayId,constant);
                        }
                        else
                        {
                            setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        break;
                    case 1004:
                        // A numeric array accepts an object-array constant too, which turns the
                        // name into an object array.
                        if (constant.typeCode != 1004 && constant.typeCode != 1010) {
                            setError(R.string.ERR_EXPECTINGFLTOBJARRAYCONST, null);
                            return -4;
                        }
                        if (arr.sameShape(constant))
                        {
                            compiler.setVariable(arrayId,constant);
                        }
                        else
                        {
                            setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        break;
                    case 1010:
                        if (constant.typeCode != 1010) {
                            setError(R.string.ERR_EXPECTINGOBJARRAYCONST, null);
                            return -4;
                        }
                        if (arr.sameShape(constant))
                        {
                            compiler.setVariable(arrayId,constant);
                        }
                        else
                        {
                            setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // An explicit collection is requested after large allocations so memory from a replaced
        // array can be freed.
        System.gc();
        return -2;
    }

    // Resizes an existing array.
    private int parseRedim() {

        int arrayId;
        long total;

        expect(10173);

        if ((currentToken != 1004) && (currentToken != 1005) &&
                (currentToken != 1010))
        {
            setError(R.string.ERR_SYNTAX, null);
            return -4;
        }


        expect(currentToken);
        arrayId = currentToken;
        expect(currentToken);

        ArrayList dims = new ArrayList<>();
        int dim;


        // The bound is inclusive, as in DIM. No check for a non-positive size happens here; resize
        // decides.
        dim = toInt(parseLogical()) + 1;
        dims.add(Integer.valueOf(dim));
        total = dim * 1L;
        if ( ( total < 0L || total > Integer.MAX_VALUE) )
        {
            setError(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }

        while (currentToken == 44)
        {
            expect(44);
            dim = toInt(parseLogical()) + 1;
            dims.add(Integer.valueOf(dim));
            total *= dim;
            if ( ( total < 0L || total > Integer.MAX_VALUE) )
            {
                setError(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }


        int dimCount = dims.size();
        int[] dimSizes = new int[dimCount];
        for (int i = 0; i < dimCount; i++)
        {
            dimSizes[i] = ( (Integer) dims.get(i)).intValue();
        }

        expect(41); // ')'

        VariableType existingRef;

        existingRef=(compiler.getVariable(arrayId));

        if(existingRef==null){
            setError(R.string.ERR_ARRAYNOTEXIST,null);
            return -4;
        }

        if(existingRef.typeCode==1008) {
            setError(R.string.ERR_ARRAYISSUB,null);
            return -4;
        }

        Variable resizeVar = new Variable(existingRef);
        // A resize that fails is reported with the array-is-SUB error code.
        if (!resizeVar.resize(dimCount, dimSizes))
        {
            setError(R.string.ERR_ARRAYISSUB, null);
            return -4;
        }

        System.gc();
        return -2;
    }

    /**
     * Resolves a GOTO/GOSUB target to an index into lines. It returns -1 for an unknown literal
     * line number and -4 on error.
     */
    private int parseJumpTarget() {

        int result;
        switch (currentToken)
        {
            case 1001:
            {
                long lineNumber;

                // Line numbers are stored scaled by 1,000,000 so that fractional line numbers stay
                // exact. For example, 12.5 is compared as 12,500,000.
                lineNumber = Math.round(parseNumber() * fixedPointScale);

                // Binary search in the line number index
                int low = 0;
                int high = lineCount - 1;
                while (true)
                {
                    // The loop stops once low and high are next to each other and checks both
                    // ends. This avoids looping forever, since low and high are set to mid, not
                    // mid plus or minus one.
                    if (high <= low + 1)
                    {
                        if (lines[low].lineNumber == lineNumber)
                        {
                            result = low;
                        }
                        else if (lines[high].lineNumber == lineNumber)
                        {
                            result = high;
                        }
                        else
                        {
                            result = -1;
                        }
                        break;
                    }
                    result = (high + low) / 2;
                    if (lines[result].lineNumber == lineNumber)
                    {
                        break;
                    }
                    if (lines[result].lineNumber > lineNumber)
                    {
                        high = result;
                    }
                    else
                    {
                        low = result;
                    }
                }
                expect(1001);
                break;
            }
            case 1003:
            {
                // The variable id is the raw character after the token, read before expect moves
                // past it.
                char labelVar = programCharAt(charPos++);
                VariableType var = compiler.getVariable(labelVar);
                if (var == null)
                {
                    setError(R.string.ERR_NOSUCHLINELABEL,compiler.getSymbolName(labelVar, lineIndex));
                    return -4;
                }
                else if (var.typeCode != 1003)
                {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expect(currentToken);
                // A numeric variable used as a label holds a line index, truncated to an int.
                result = toInt(((DoubleValue) var).value);
                break;
            }
            case 1004:
            {
                char labelVar = programCharAt(charPos++);
                Variable labelArray = new Variable(compiler.getVariable(labelVar));

                if (labelArray.type == null)
                {
                    setError(R.string.ERR_NOSUCHLINELABEL,compiler.getSymbolName(labelVar, lineIndex));

                    return -4;
                }
                else if (labelArray.type.typeCode != 1004)
                {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expect(currentToken);
                if (!parseSubscripts(labelArray))
                {
                    return -4;
                }
                result = toInt(labelArray.getNumber());

                break;
            }
            default:
                setError(R.string.ERR_TYPEMISMATCH, null);
                return -4;

        }
        return result;
    }

    /**
     * Leaves currentToken at end of line, so the caller moves on to the next line.
     */
    private void skipToEndIf(){
        // Skip to END IF, recursing into nested block IFs
        while (currentToken != 10017)
        {
            if (!advanceLine())
            {
                setError(R.string.ERR_MISSINGENDIF, null);
                return;
            }
            currentToken = nextChar();
            // Only an IF whose line ends in the block marker (1025) opens a nested block. A
            // single-line IF is stepped over.
            if (currentToken == 10014)
            if (endsWithThen())
            {
                skipToEndIf();
            }
        }
        currentToken = 10001;
    }

    // Returns true if the current line, followed through '\' continuation lines,
    // ends with token 1025.
    private static boolean endsWithThen()
    {

        boolean res = false;
        if (!isHalted())
        {
            int n = lineIndex;
            int lastChar = lines[n].text.length()-1;
            if (lastChar >= 0) {
                char ch = lines[n].text.charAt(lastChar);
                // A trailing backslash joins the next line, so the test moves on to the last
                // character of the last joined line.
                while(ch=='\\') {
                    n++;
                    // A continuation on the last line, or onto an empty line, counts as not a
                    // block IF.
                    if (n >= lineCount)
                        return res;
                    lastChar = lines[n].text.length()-1;
                    if (lastChar < 0)
                        return res;
                    ch = lines[n].text.charAt(lastChar);
                }
                res = ch == 1025;
            }

        }
        return res;
    }

    private void skipToEndSelect(){
        // Skip to END SELECT, recursing into nested SELECT blocks
        boolean notFound = true;
        while (advanceLine())
        {
            currentToken = nextChar();
            if (currentToken == 10018)
            {
                // A nested SELECT recurses. After it returns, currentToken is end of line, so the
                // checks below do not match that line.
                skipToEndSelect();
            }
            if (currentToken == 10002)
            {
                expect(10002);
                if (currentToken == 10018)
                {
                    // Marks end of line, so execution resumes on the line after END SELECT.
                    currentToken = 10001;
                    notFound = false;
                    break;
                }
            }
        }
        if (notFound)
        {
            setError(R.string.ERR_MISSINGENDSELECT, null);
            return;
        }
    }

    private void skipToNext() {

        // Skip to NEXT, recursing into nested FOR loops
        boolean notFound = true;
        while (advanceLine())
        {
            currentToken = nextChar();
            // Only FOR and NEXT at the start of a line are seen; a NEXT after ':' is not found.
            if (currentToken == 10020)
            {
                skipToNext();
            }
            if (currentToken == 10021)
            {
                currentToken = 10001;
                notFound = false;
                break;
            }
        }
        if (notFound)
        {
            setError(R.string.ERR_MISSINGNEXT, null);
            return;
        }
        return;
    }

    // Finds the matching LOOP and opens the DO loop, unless too many loops are open.
    private void pushDoLoop(){
        // The position is saved and restored around the look-ahead, so parsing continues just
        // after DO.
        int oldls = lineIndex;
        int oldcp = charPos;
        int oldct = currentToken;
        skipToLoop();
        int maxline = lineIndex;
        lineIndex = oldls;
        charPos = oldcp;
        currentToken = oldct;

        // The range from the DO line to its LOOP line must fit the loop limits, if they are set.
        if (compiler.loopLimits == null || !compiler.loopLimits.push(oldls, maxline))
        {
            setError(R.string.ERR_TOOMANYDOS, null);
        }
    }

    // Skip to LOOP, recursing into nested DO blocks
    private void skipToLoop()
    {
        // The loop ends only when a LOOP token starts a line, or when advanceLine fails.
        while (currentToken != 10023)
        {
            if (!advanceLine())
            {
                setError(R.string.ERR_MISSINGLOOP, null);
                return;
            }
            currentToken = nextChar();
            if(currentToken==10022){
                skipToLoop();
                continue;
            }
        }
        currentToken = 10001;
    }

    private int parseSpeechInput() {
        expect(10185);
        String prompt="";
        // Get an optional prompt string
        if (isStringToken(currentToken)) {
            // An optional prompt string followed by a comma. If the comma is missing, the string
            // is taken to be the target variable, and parsing rewinds to read it again.
            int savePos = charPos;
            int saveToken = currentToken;
            prompt = evalString();
            if (currentToken == 44) expect(44);
            else {
                prompt = "";
                charPos = savePos;
                currentToken = saveToken;
            }
        }
        Variable inputVar=new Variable();
        if(!parseVariableChecked(inputVar,true)) {

            return -4;
        }
        if (inputVar.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE,null);
            return -4;
        }
        // A constant flag on the variable is reported here as array not allowed.
        if (inputVar.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (!inputVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,	RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            // The target is stored for the activity result, which arrives later under request code
            // 42420007.
            inputTarget=inputVar;
            startActivityForResult(intent, 42420007);
        }catch(Exception ex) {
            // Fall back to an input dialog
            inputTarget=null;
            Toast.makeText(appContext, getString(R.string.speech_to_text_not_available),
                    Toast.LENGTH_SHORT).show();
            showInputDialog(inputVar, prompt,false,"");
        }
        // -3 makes the interpreter wait for the result before continuing.
        return -3;
    }

    private int parseInputKey() {
        expect(10028);
        Variable varInfo = new Variable();
        if(!parseVariableChecked(varInfo,true)) {

            return -4;
        }
        // The previous key target is cleared first, so a failed INPUTKEY leaves no variable
        // waiting.
        keyVariable = null;
        if (varInfo.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE,null);
        } else
        if (varInfo.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
        } else if (!varInfo.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
        } else {
            // The target is emptied at once, so it reads "" if the timeout runs out with no key.
            varInfo.setString("");
            keyVariable = varInfo;
            stepDelay = 0L;

            if (currentToken == 44) {
                expect(44);
                // The timeout is truncated to an int and must be at least 1. Without a timeout
                // clause, stepDelay stays 0 and the wait has no limit.
                long timeout=toInt(parseLogical());
                if (timeout < 1L) {
                    setError(R.string.ERR_INPUTKEYDELAYBAD, null);
                } else if(!isHalted()){
                    stepDelay = timeout;
                    awaitingKey = true;
                    return -3;
                }
            } else {
                awaitingKey = true;
                return -3;
            }
        }
        return -4;
    }

    // Skip to the next ELSE/ELSEIF/END IF at the same nesting level,
    // evaluating ELSEIF conditions on the way.
    private int skipToElse(boolean dontSkipElseIf)
    {


        // dontSkipElseIf is true when the current branch should run. The loop keeps skipping until
        // an ELSE, END IF, or a true ELSEIF is reached.
        while (!dontSkipElseIf)
        {
            while ( (currentToken != 10015) && (currentToken != 10016) && (currentToken != 10017))
            {
                if (!advanceLine())
                {
                    setError(R.string.ERR_MISSINGENDIF, null);
                    return -4;
                }
                currentToken = nextChar();
                // A nested block IF found while skipping is skipped as a whole, so its ELSE and
                // END IF are not matched.
                if (currentToken == 10014)
                if (endsWithThen())
                {
                 skipToEndIf();
                }
            }
            if (currentToken == 10016)
            {
                expect(10016);
                // ELSEIF is only allowed in block form, so its line must end with the block
                // marker.
                if (endsWithThen() == false)
                {
                    setError(R.string.error_syntax_expecting_eol, null);
                    return -4;
                }
                // A true ELSEIF ends the loop, and its branch runs. A false one goes back to
                // skipping.
                dontSkipElseIf = parseLogical() != 0;
                expect(1025);
                if (isHalted()) return -4;
            }
            else
            {
                // ELSE or END IF. Execution resumes on the next line, which is either the ELSE
                // branch or the code after END IF.
                currentToken = 10001;
                return -2;
            }
        }
        currentToken = 10001;
        return -2;
    }

    /**
     * Parses the call form "keyword(str, str[, digits])". Digit counts default to
     * BigNumber.defaultDigits() when omitted. The BIG$ functions below share this pattern: on
     * any error they return "" with the error set.
     */
    private String bigHypot()
    {
            String a,b,c = "";
            int digits;
            this.expect( 30046 );
            this.expect( 40 );
            a = this.evalString();
            this.expect( 44 );
            b = this.evalString();
            digits = BigNumber.defaultDigits();
            if (currentToken == 44) {
                this.expect( 44 );
                // An explicit digit count of 0 passes the check below, and only negative counts
                // are rejected.
                digits = toInt( parseLogical() );
            }
            this.expect( 41 );
            // The halt check comes after the closing ')', so a parse error is not reported a
            // second time as a numeric-format error.
            if ( isHalted() ) {
                return c;
            }
            if (digits < 0)
            {
                this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
                return c;
            }
            try
            {
                c = BigNumber.hypot(a,b,digits);
            } catch( NumberFormatException e )
            {
                this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
            }
            return c;
    }

    private String bigModPi()
    {
        String a,c = "";
        int digits;
        this.expect( 30047 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.modPi(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigMod2Pi()
    {
        String a,c = "";
        int digits;
        this.expect( 30048 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.mod2Pi(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigDegrees()
    {
        String a,c = "";
        int digits;
        this.expect( 30049 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.toDegrees(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigRadians()
    {
        String a,c = "";
        int digits;
        this.expect( 30050 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.toRadians(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFactorial()
    {
        String c = "";
        int a;
        this.expect( 30051 );
        this.expect( 40 );
        // The argument here is numeric, not a string, so a bad expression is caught by the parser
        // before BigNumber is called.
        a = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.factorial(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigInt()
    {
        String a,c = "";
        this.expect( 30052 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.intPart(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFloor()
    {
        String a,c = "";
        this.expect( 30053 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.floor(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigCeil()
    {
        String a,c = "";
        this.expect( 30054 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.ceil(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigRemainder()
    {
        String a,b,c = "";
        this.expect( 30055 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.rem(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigMod()
    {
        String a,b,c = "";
        this.expect( 30056 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.mod(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    /**
     * Syntax is "channel, file[, mode[, left[, right]]]". Channels run from 1 to 10 in the program
     * and from 0 to 9 internally. Returns -4 on error and -2 otherwise. In mode 0 the audio starts
     * at once; in mode 1 it is only prepared.
     */
    private int playAudio()
    {
        this.expect( 10117 );

        // Worked example: channel 1 maps to slot 0, and channel 10 maps to slot 9.
        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10) )
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        String fileName = this.evalString();
        boolean loop = true;
        // Both volumes default to full (1.0). A right value is only read after a left value has
        // been given, so an explicit left with no right leaves right at 1.
        float left = 1;
        float right = 1;

        if( this.currentToken == 44 )
        {
            this.expect( 44 );

            int audioMode = toInt( this.parseLogical() );

            if( audioMode == 0 )
                loop = true;
            else
                if( audioMode == 1 )
                    loop = false;
                else
                {
                    this.setError(R.string.ERR_INVALIDAUDIOMODE , null );
                    return( -4 );
                }

            if( this.currentToken == 44 )
            {
                this.expect( 44 );

                // Volumes are validated on the linear 0..1 scale first and converted only
                // afterwards.
                left = (float) this.parseLogical();

                if((left < 0.0) || (left > 1.0))
                {
                    this.setError( R.string.ERR_INVALIDVOLUME , null );
                    return( -4 );
                }

                if( this.currentToken == 44 )
                {
                    this.expect( 44 );

                    right = (float) this.parseLogical();

                    if((right < 0.0) || (right > 1.0))
                    {
                        this.setError( R.string.ERR_INVALIDVOLUME , null );
                        return( -4 );
                    }
                }
            }
        }

        left = toSoundPressure( left );
        right = toSoundPressure( right );

        // This check catches parse errors from any of the optional arguments before the file
        // system is touched.
        if( this.isHalted() == true )
            return( -4 );

        // The file is resolved against basePath plus the current program directory. Absolute names
        // are not treated differently.
        String url = FileManager.normalizePath( basePath + "/" + this.currentDir + "/" + fileName );

        if( FileManager.isFile( url ) == false )
        {
            this.setError( R.string.ERR_INVALIDAUDIOFILE , url );
            return( -4 );
        }

        // The player is created before the old channel is freed. If setDataSource fails after that
        // point, the channel is left empty.
        MediaPlayer player = new MediaPlayer();

        // The existing player on this channel is stopped and released first, so each slot holds at
        // most one live MediaPlayer. Failures during teardown are ignored.
        if( Run.mediaPlayers[channel] != null )
        {
            try
            {
                Run.mediaPlayers[channel].stop();
            } catch( Exception e ) {}

            try
            {
                Run.mediaPlayers[channel].release();
            } catch( Exception e ) {}

            Run.mediaPlayers[channel] = null;
        }

        try
        {
            player.setDataSource( url );
        } catch( IllegalArgumentException e )
        {
            player.release();
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        } catch( IllegalStateException e )
        {
            // An IllegalStateException returns -2 without setting an error, so the statement
            // quietly does nothing.
            player.release();
            return( -2 );
        } catch( IOException e )
        {
            player.release();
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        }

        player.setVolume( left , right );

        try
        {
            // prepare() is synchronous, so the duration and position are available as soon as this
            // returns.
            player.prepare();
        } catch( IllegalStateException e )
        {
            player.release();
            return( -2 );
        } catch( IOException e )
        {
            player.release();
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        }

        player.setOnCompletionListener( new AudioCompletionListener( this ) );

        if( loop == true )
        {
            try
            {
                player.start();
            } catch( Exception e ) {}
        }

        // The slot is assigned only after a successful prepare(), so other channel functions never
        // see a half-initialised player.
        Run.mediaPlayers[channel] = player;

        return( -2 );
    }

    /**
     * Returns the length reported by MediaPlayer in milliseconds. It returns 0 for an empty
     * channel or when the player throws.
     */
    private double audioDuration()
    {
        this.expect( 20042 );
        this.expect( 40 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 41 );

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    return( Run.mediaPlayers[channel].getDuration() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private double audioPosition()
    {
        this.expect( 20043 );
        this.expect( 40 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 41 );

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    return( Run.mediaPlayers[channel].getCurrentPosition() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private int audioSeek()
    {
        this.expect( 10118 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        // The position is cast directly from the double without toInt. MediaPlayer positions are
        // in milliseconds.
        int position = (int) this.parseLogical();

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    Run.mediaPlayers[channel].seekTo( position );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    /**
     * Both a left and a right volume are mandatory here, unlike in the play command. Each must be
     * between 0 and 1 before conversion.
     */
    private int audioSetVolume()
    {
        this.expect( 10184 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        float volume = (float) this.parseLogical();

        if((volume < 0.0) || (volume > 1.0))
        {
            this.setError( R.string.ERR_INVALIDVOLUME , null );
            return( -4 );
        }

        volume = toSoundPressure( volume );

        this.expect( 44 );

        float right = (float) this.parseLogical();

        if((right < 0.0) || (right > 1.0))
        {
            this.setError( R.string.ERR_INVALIDVOLUME , null );
            return( -4 );
        }

        right = toSoundPressure( right );

        // Setting a volume on an empty channel is silently ignored.
        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].setVolume( volume , right );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioPause()
    {
        this.expect( 10119 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        // Pause, start and stop on an empty channel do nothing and report no error.
        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].pause();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioStart()
    {
        this.expect( 10120 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].start();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioStop()
    {
        this.expect( 10121 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].stop();
            } catch( Exception e ) {}

            try
            {
                Run.mediaPlayers[channel].release();
            } catch( Exception e ) {}

            // The slot is cleared so that a later play does not try to stop an already released
            // player.
            Run.mediaPlayers[channel] = null;
        }

        return( -2 );
    }

    /**
     * Syntax is "file[, mode]". Mode 0 plays immediately, mode 1 only loads the file. The error
     * for a bad mode reuses the audio mode error.
     */
    private int videoPlay()
    {
        this.expect( 10122 );

        String fileName = this.evalString();
        boolean loop = true;

        if( this.currentToken == 44 )
        {
            this.expect( 44 );

            int audioMode = toInt( this.parseLogical() );

            if( audioMode == 0 )
                loop = true;
            else
                if( audioMode == 1 )
                    loop = false;
                else
                {
                    this.setError(R.string.ERR_INVALIDAUDIOMODE , null );
                    return( -4 );
                }
        }

        if( this.isHalted() == true )
            return( -4 );

        // The screen is switched to text mode and the video screen before the VideoView is looked
        // up, because the view is only used while screenMode is 5.
        this.enterTextMode();
        this.showVideoScreen();

        VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

        video.setVideoPath( FileManager.normalizePath( basePath + "/" + this.currentDir + "/" + fileName ) );

        video.setOnCompletionListener( new VideoCompletionListener( this ) );
        video.setOnTouchListener( new VideoTouchListener( this ) );

        if( loop == true )
            video.start();

        return( -2 );
    }

    private double videoDuration()
    {
        this.expect( 20044 );
        this.expect( 40 );
        this.expect( 41 );

        // Video queries only act while screenMode is 5. In any other mode they return 0 or do
        // nothing.
        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    return( video.getDuration() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private double videoPosition()
    {
        this.expect( 20045 );
        this.expect( 40 );
        this.expect( 41 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    return( video.getCurrentPosition() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private int videoSeek()
    {
        this.expect( 10123 );

        int position = (int) this.parseLogical();

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.seekTo( position );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoPause()
    {
        this.expect( 10124 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.pause();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoStart()
    {
        this.expect( 10125 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.start();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoStop()
    {
        this.expect( 10126 );

        if( this.isHalted() == false )
            this.stopVideo();

        return( -2 );
    }

    /**
     * Returns a two-element string array built from BigNumber.divide. On any error it returns
     * null, and callers must handle that.
     */
    private StringArray bigDivideRemainder()
    {
        String a,b;
        StringArray c = null;
        int d,digits;
        this.expect( 45007 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        d = 2;
        c = new StringArray( false, 1 , new int[]{d} );
        try
        {
            // A zero divisor is checked before dividing, so it is reported as divide-by-zero
            // rather than as a format error.
            if( BigNumber.isZero(b) == true )
            {
                this.setError( R.string.ERR_DIVIDEBYZERO , null );
                return null;
            }

            // The array allocated above is replaced by the one divide returns. This assumes that
            // array matches the declared size of 2.
            c.strings = BigNumber.divideRemainder(a,b,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
            return null;
        }
        return c;
    }

    private double bigCompare()
    {
        String a,b;
        double r = 0;
        this.expect( 20092 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return r;
        }
        try
        {
            r = BigNumber.compare(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return r;
    }

    private String bigMax()
    {
        String a,b,c = "";
        this.expect( 30023 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.max(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigMin()
    {
        String a,b,c = "";
        this.expect( 30024 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.min(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private double bigSign()
    {
        String a;
        double r = 0;
        this.expect( 20093 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return r;
        }
        try
        {
            r = BigNumber.sign(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return r;
    }

    private String bigPointLeft()
    {
        String a,c = "";
        this.expect( 30025 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        // The numeric argument is passed through to BigNumber unchecked. Any range it does not
        // accept surfaces only as a NumberFormatException.
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.pointLeft(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigPointRight()
    {
        String a,c = "";
        this.expect( 30026 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.pointRight(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigAbs()
    {
        String a,c = "";
        this.expect( 30027 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.abs(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigRound()
    {
        String a,c = "";
        this.expect( 30028 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.round(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }


    /**
     * Parses the call, then checks the decimal place count, which must be between 0 and 999999999.
     * Every big-number helper returns an empty string after an error or a halt.
     */
    private String bigPower() {
        expect(30029);
        expect('(');
        String number = evalString();
        expect(',');
        int decimalPlaces = toInt(parseLogical());
        expect(')');

        // The halt check comes after parsing so the whole argument list is consumed even when an
        // argument failed.
        if (Run.isHalted()) return "";

        // Validate decimal places range
        if (decimalPlaces < 0 || decimalPlaces > 999999999) {
            setError(R.string.ERR_ILLEGALBIGPOWER, null);
            return "";
        }

        try {
            return BigNumber.pow(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Optional arguments: the maximum digit count defaults to BigNumber.defaultDigits(), and the
     * second optional value defaults to 50 and must be at least 10.
     */
    private String bigSqrt() {
        expect(30030);
        expect('(');
        String number = evalString();

        // Default values if optional parameters are not provided
        int maxDigits = BigNumber.defaultDigits();
        int maxIterations = 50;

        // The second optional argument can appear only after the first one.
        if (currentToken == ',') {
            expect(',');
            maxDigits = toInt(parseLogical());

            // Check if maxIterations is also provided
            if (currentToken == ',') {
                expect(',');
                maxIterations = toInt(parseLogical());
            }
        }
        expect(')');

        if (Run.isHalted()) return "";

        // Validate parameters
        if (maxDigits < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }
        if (maxIterations < 10) {
            setError(R.string.ERR_ILLEGALBIGMAXITERATIONS, null);
            return "";
        }

        try {
            return BigNumber.sqrt(number, maxDigits);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigScientific() {
        expect(30031);
        expect('(');
        String number = evalString();
        expect(')');

        if (Run.isHalted()) return "";

        try {
            return BigNumber.toScientific(number);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Empty parentheses use the default digit count; otherwise the argument must not be negative.
     */
    private String bigPi() {
        expect(30032);
        expect('(');
        int totalDigits = BigNumber.defaultDigits();
        if (currentToken != ')') {
            totalDigits = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (totalDigits < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.piConstant(totalDigits);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigE() {
        expect(30033);
        expect('(');
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken != ')') {
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.eConstant(decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * The optional second argument sets the decimal places and defaults to
     * BigNumber.defaultDigits(); negative values are rejected.
     */
    private String bigExp() {
        expect(30034);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.exponential(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigLn() {
        expect(30035);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.naturalLog(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Takes two numeric strings and an optional decimal-place count, which defaults to
     * BigNumber.defaultDigits().
     */
    private String bigLogBase() {
        expect(30036);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
                return BigNumber.logBase(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigPowXY() {
        expect(30037);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
                return BigNumber.powXY(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigRoot() {
        expect(30038);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.nthRoot(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigSin() {
        expect(30039);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.sine(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigCos() {
        expect(30040);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.cosine(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigTan() {
        expect(30041);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.tangent(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigCot() {
        expect(30042);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.cotangent(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigAsin() {
        expect(30043);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.arcSine(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigAcos() {
        expect(30044);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.arcCosine(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigAtan() {
        expect(30045);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumber.defaultDigits();
        if (currentToken == ',') {
            expect(',');
            decimalPlaces = toInt(parseLogical());
        }
        expect(')');

        if (Run.isHalted()) return "";

        if (decimalPlaces < 0) {
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }

        try {
            return BigNumber.arcTangent(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Reads one element from a list, hash map, queue, sparse array or stack and stores it in a
     * program variable; returns -2 on success and -4 after setError or a halt. With removeItem the
     * element is also removed from the container.
     */
    private int takeFromContainer(boolean removeItem) {
        ObjectHandle container = parseObjectOperand(0);
        if (Run.isHalted()) return -4;

        expect(',');

        // Look ahead at the target variable's token, then rewind the parser
        int saved = charPos, savedToken = currentToken;
        // Consume the target variable's token only to read its index into varId, then restore
        // charPos and currentToken so that parseVariableChecked parses the same variable again
        // from its start.
        expect(currentToken);
        int varId = currentToken;

        charPos = saved;
        currentToken = savedToken;

        Variable target = new Variable();
        // The target is resolved before the container's key or index is parsed, so the source text
        // order is container, variable, then index or key.
        if (!parseVariableChecked(target, true)) {
            setError(R.string.ERR_NOSUCHVARIABLE, null);
            return -4;
        }

        Variable source;
        switch (container.objectTypeId) {
            case 8: { // list
                expect(',');
                ArrayList<VariableType> list = (ArrayList<VariableType>) container.object;
                int idx = toInt(parseLogical());
                // Indexes run from 0 to size-1; for a three-element list only 0, 1 and 2 are
                // accepted.
                if (idx < 0 || idx >= list.size()) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                if (Run.isHalted()) return -4;

                // The element is wrapped in a new Variable before any removal, so the value
                // survives list.remove.
                source = new Variable(list.get(idx));
                if (removeItem) list.remove(idx);
                break;
            }
            case 9: { // hash map
                expect(',');
                HashMap<String, VariableType> map = (HashMap<String, VariableType>) container.object;
                String key = evalString();
                if (Run.isHalted()) return -4;
                // An empty key is rejected before lookup; a missing key gives a null type and is
                // reported after the lookup.
                if (key.length() <= 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                source = new Variable(map.get(key));
                if (source.type == null) {
                    setError(R.string.ERR_HASHMAPBADKEY, null);
                    return -4;
                }
                if (removeItem) map.remove(key);
                break;
            }
            // Queues take no index or key, so no comma is expected here.
            case 10: { // queue
                try {
                    Queue<VariableType> queue = (LinkedList<VariableType>) container.object;
                    if (removeItem) {
                        // remove throws on an empty queue and is reported through the catch below;
                        // peek returns null instead, which the type check catches.
                        source = new Variable(queue.remove());
                    } else {
                        source = new Variable(queue.peek());
                    }
                    if (source.type == null) {
                        setError(R.string.ERR_QUEUEEMPTY, null);
                        return -4;
                    }
                } catch (Exception e) {
                    setError(R.string.ERR_QUEUEERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            case 11: { // sparse array
                expect(',');
                SparseArray<VariableType> sparseArray = (SparseArray<VariableType>) container.object;
                int key = toInt(parseLogical());
                // Negative keys are rejected up front; any other key that holds no entry is caught
                // by the null type check.
                if (key < 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                if (Run.isHalted()) return -4;

                source = new Variable(sparseArray.get(key));
                if (source.type == null) {
                    setError(R.string.ERR_SPARSEARRAYBADINDEX, null);
                    return -4;
                }
                // delete runs only after the value has been read and checked, so a failed read
                // leaves the sparse array unchanged.
                if (removeItem) sparseArray.delete(key);
                break;
            }
            case 12: { // stack
                try {
                    Stack<VariableType> stack = (Stack<VariableType>) container.object;
                    if (removeItem) {
                        // pop and peek throw on an empty stack, and the catch below turns that
                        // into a stack error.
                        source = new Variable(stack.pop());
                    } else {
                        source = new Variable(stack.peek());
                    }
                    if (source.type == null) {
                        setError(R.string.ERR_HASHMAPBADKEY, null);
                        return -4;
                    }
                } catch (Exception e) {
                    setError(R.string.ERR_STACKERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            default:
                setError(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return -4;
        }

        // These type-code pairs are assigned directly before the general equal-type rule, so they
        // succeed even though the two codes differ.
        if (source.type.typeCode == 1003 &&
                target.type.typeCode == 1004) {
            target.setNumber(source.getNumber());
            return -2;
        }
        if (source.type.typeCode == 1002 &&
                target.type.typeCode == 1005) {
            target.setString(source.getString());
            return -2;
        }
        if (source.type.typeCode == 1009 &&
                target.type.typeCode == 1010) {
            target.setObject(source.getObject());
            return -2;
        }
        if (source.type.typeCode == 1009 &&
                target.type.typeCode == 1003) {
            // For this pairing the variable slot varId is replaced with a snapshot of the source,
            // rather than the value being written into target.
            compiler.setVariable(varId, source.snapshot());
            return -2;
        }
        if (source.type.typeCode == 1009 &&
                target.type.typeCode == 1004) {
            // The target takes a new array type built from the source's object type id and keeps
            // its own length and dimensions; that type is then written back to slot varId.
            target.setType(new ObjectArray(false, source.getObjectTypeId(), target.getDimCount(), target.getDims()));
            target.setObject(source.getObject());
            compiler.setVariable(varId, target.type);
            return -2;
        }
        // Any pairing not handled above needs matching type codes; otherwise the assignment is
        // refused.
        if (target.type.typeCode != source.type.typeCode) {
            setError(R.string.ERR_TYPEMISMATCHDATAMISMATCH, null);
            return -4;
        }
        return target.assign(source) ? -2 : -4;
    }

    /**
     * Parses a bitmap-load call, decodes the named image file, shrinks it to the screen scale if
     * needed, and returns a type-2 object handle; returns null on any error.
     */
    private ObjectHandle loadBitmap() {
        String fileName;
        String f;

        // Expecting open bracket
        expect(50000);
        expect('(');

        // Get image file name string
        fileName = evalString();
        // The file name is resolved against basePath and currentDir, and the joined path is then
        // normalized.
        f = FileManager.normalizePath(basePath + "/" + currentDir + "/" + fileName);

        // Expecting closing bracket to complete syntax
        expect(')');

        if (Run.isHalted())
            return null;

        // Check parameters
        if (!FileManager.isFile(f)) {
            setError(R.string.ERR_IMAGEFILENOTEXIST, f);
            return null;
        }

        // Return the image reference (as an Object)
        ObjectHandle obj = new ObjectHandle(2);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(f);
            // A scale below 1 means the decoded image is larger than the screen allows and is
            // redrawn smaller. For example, a 2000x1000 image at scale 0.5 becomes 1000x500.
            float scale=getScreenScale(bitmap.getWidth(), bitmap.getHeight());
            if(scale < 1.0f) {
                int targetWidth  = (int) (bitmap.getWidth() * scale);
                int targetHeight = (int) (bitmap.getHeight() * scale);

                obj.object = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas((Bitmap) obj.object);

                Matrix matrix = new Matrix();
                matrix.reset();
                // Centre the source on the target canvas, then scale about the canvas centre, so
                // the shrunken image fills the smaller bitmap.
                matrix.postTranslate(targetWidth/2-bitmap.getWidth()/2f, targetHeight/2-bitmap.getHeight()/2f);
                matrix.postScale(scale, scale, targetWidth / 2, targetHeight / 2);
                canvas.drawBitmap(bitmap, matrix, new Paint());
            }else {
                // A mutable copy is stored so later drawing calls can modify the bitmap.
                obj.object = bitmap.copy(bitmap.getConfig(), true);
            }
        } catch (Exception e1) {
            setError(R.string.ERR_INVALIDIMAGEFILE, f);
            return null;
        } catch (Error e) {
            setError(R.string.ERR_OUTOFMEMORY, f);
            return null;
        }

        // A decode that yields no bitmap and throws nothing is also treated as an invalid file.
        if (obj.object == null) {
            setError(R.string.ERR_INVALIDIMAGEFILE, f);
            return null;
        }

        // Clean up memory
        System.gc();

        return obj;
    }

    /**
     * Writes a bitmap object to a PNG or JPEG file chosen by the extension; returns -2 on success
     * and -4 on failure.
     */
    private int saveBitmap() {
        expect(10145);

        // Get bitmap reference
        ObjectHandle object = parseObjectOperand(2);

        // Get image file name string
        expect(',');
        String fileName = evalString();
        String f = FileManager.normalizePath(basePath + "/" + currentDir + "/" + fileName);

        if (Run.isHalted()) return -4;

        if (object.object == null) {
            setError(R.string.ERR_BITMAPNULL, null);
            return -4;
        }

        // The extension is checked before the file is opened, so an unsupported type never creates
        // or truncates a file.
        String ext = FileManager.getExtension(f);
        if (!ext.equalsIgnoreCase("PNG") && !ext.equalsIgnoreCase("JPG") && !ext.equalsIgnoreCase("JPEG")) {
            setError(R.string.ERR_INVALIDBITMAPFILETYPE, null);
            return -4;
        }

        File file = new File(f);
        try (OutputStream fop = new FileOutputStream(file)) {
            // Both formats are written at quality 100; PNG ignores this value because it is
            // lossless.
            if (ext.equalsIgnoreCase("PNG")) {
                ((Bitmap) object.object).compress(Bitmap.CompressFormat.PNG, 100, fop);
            } else if (ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG")) {
                ((Bitmap) object.object).compress(Bitmap.CompressFormat.JPEG, 100, fop);
            } else {
                setError(R.string.ERR_INVALIDBITMAPFILETYPE, null);
                fop.flush();
                fop.close();
                return -4;
            }
            fop.flush();
            fop.close();
        }
        catch (Exception e){
            setError(R.string.ERR_ERRORSAVINGBITMAP, e.getMessage());
            return -4;
        }

        return -2;
    }

    private ObjectHandle createImage() {
        ObjectHandle image = null;
        expect(50001);
        // Capturamos los parametros
        expect ('(');
        int width = toInt(parseLogical());
        expect (',');
        int height = toInt(parseLogical());
        expect(')');
        if (!isHalted()) {
            if ((width > 0) && (height > 0)) {
                float scale = getScreenScale(width, height);
                // A scale below 1 means the requested size is larger than the screen allows, which
                // is rejected instead of creating the bitmap.
                if (scale < 1) {
                    setError(R.string.ERR_INVALIDIMAGETOOBIG, null);
                } else {
                    ObjectHandle hline = new ObjectHandle(2);
                    try {
                        // Bitmap creation can throw for very large sizes or low memory; both a
                        // throw and a null result give the same error and a null image.
                        hline.object = Bitmap.createBitmap(width, height,
                                                           Bitmap.Config.ARGB_8888);
                    } catch (Exception | OutOfMemoryError e) {
                        setError(R.string.ERR_ERRORCREATINGBITMAP, null);
                        return image;
                    }
                    if (hline.object == null) {
                        setError(R.string.ERR_ERRORCREATINGBITMAP, null);
                    } else
                        image = hline;
                }

            } else {
                setError(R.string.ERR_INVALIDIMAGESIZE, null);
            }
        }
        return image;
    }

    private int drawImage() {
        double startX = 0;
        double startY = 0;
        double angle = 0;
        double xscale = 1;
        double yscale = 1;
        expect(10139);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            // Returned before the arguments are parsed, so the rest of the statement is left
            // unread.
            return -4;
        }

        // Capturamos los parametros
        ObjectHandle image = parseObjectOperand(2);
        expect (',');
        startX = parseLogical();
        expect (',');
        startY = parseLogical();

        // Angle, x scale and y scale are optional and must be given in that order; missing ones
        // stay at 0, 1 and 1.
        if (currentToken == ',') {
            expect (',');
            angle = parseLogical();
            if (currentToken == ',') {
                expect (',');
                xscale = parseLogical();
                if (currentToken == ',') {
                    expect (',');
                    yscale = parseLogical();
                }
            }
        }

        if (image != null) {
            if (!isHalted())
                GraphicsView.drawImage((Bitmap) image.object, (float) startX, (float) startY,
                                        (float) angle, (float) xscale, (float) yscale);
        }

        return -2;
    }

    private ObjectHandle cropImage() {
        expect(50003);
        expect ('(');
        ObjectHandle sourceImage = parseObjectOperand(2);
        if (sourceImage == null)
            return null;
        Bitmap bmp = (Bitmap) sourceImage.object;

        // Size by default is whole image
        double startX = 0;
        double startY = 0;
        // With no coordinates given, the crop defaults to the whole image using inclusive end
        // coordinates, so a 100 pixel wide image ends at 99.
        double endX = bmp.getWidth() - 1;
        double endY = bmp.getHeight() - 1;

        if (currentToken == ')') {
            expect(')');
        } else {
            expect (',');
            startX = parseLogical();
            expect (',');
            startY = parseLogical();
            expect (',');
            endX = parseLogical();
            expect (',');
            endY = parseLogical();
            expect(')');
        }

        if (isHalted())
            return null;

        // The end coordinates are inclusive, so one is added to make the Rect exclusive on the
        // right and bottom; a full crop of a 100x50 image is 0,0,99,49 and becomes
        // Rect(0,0,100,50).
        Rect rect = new Rect((int) startX, (int) startY, (int) endX + 1, (int) endY + 1);

        // An end before its start, or a rectangle of zero size, yields a non-positive width or
        // height, which Bitmap.createBitmap would reject; it is reported as a bitmap creation
        // error instead.
        if (rect.width() <= 0 || rect.height() <= 0) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, null);
            return null;
        }

        Bitmap copy;
        try {
            copy = Bitmap.createBitmap(rect.width(), rect.height(), bmp.getConfig());
        } catch (Exception | OutOfMemoryError e) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, e.getMessage());
            return null;
        }

        if (copy == null) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, null);
            return null;
        }

        Canvas canvas = new Canvas(copy);
        // The source rectangle is copied onto the new bitmap at the origin at the same size, so no
        // scaling takes place; any part of the rectangle outside the source stays transparent or
        // empty.
        canvas.drawBitmap(bmp, rect, new Rect(0, 0, rect.width(), rect.height()), null);

        return new ObjectHandle(2, copy);
    }

    private double getImageWidth() {
        expect(20046);
        // Capturamos los parametros
        expect ('(');
        ObjectHandle image = parseObjectOperand(2);
        expect(')');
        if (isHalted())
            return 0;
        // parseObjectOperand is expected to set an error when it returns null, so the halt check
        // comes before the bitmap is used.
        return ((Bitmap) image.object).getWidth();

    }

    private double getImageHeight() {
        expect(20047);
        // Capturamos los parametros
        expect ('(');
        ObjectHandle image = parseObjectOperand(2);
        expect(')');
        if (isHalted())
            return 0;
        return ((Bitmap) image.object).getHeight();
    }

    private double getTextWidth() {
        double retval = 0;
        expect(20048);
        // Capturamos los parametros
        expect ('(');
        String text = evalString();
        expect(')');
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return retval;
        }
        if (!isHalted()) {
            // An empty string measures as 0 without calling the view.
            if (text.length() > 0) {
                retval = GraphicsView.measureTextWidth(text, fontSize, typeface);
            }
        }
        return retval;
    }

    private double getTextHeight() {
        double retval = 0;
        expect(20049);
        // Capturamos los parametros
        expect ('(');
        String text = evalString();
        expect(')');
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return retval;
        }
        if (!isHalted()) {
            if (text.length() > 0) {
                retval = GraphicsView.measureTextHeight(text, fontSize, typeface);
            }
        }
        return retval;
    }

    private int vibrate() {
        expect(10146);
        long ms = toInt(parseLogical());
        // The duration must be between 1 and 10000 milliseconds; a missing vibrator is not an
        // error and the command does nothing.
        if (ms < 1 || ms > 10000) {
            setError(R.string.ERR_INVALIDVIBRATETIME, null);
            return -4;
        }
        if (vibrator != null)
            vibrator.vibrate(ms);
        return -2;
    }

    private int sensorsCommand() {
        expect(10147);

        if (currentToken == 10012) {
            expect(10012);
            registerSensors();
            sensorsOn = true;
        } else if (currentToken == 1022) {
            expect(1022);
            unregisterSensors();
            sensorsOn = false;
        }

        else {
            setError(R.string.ERR_INVALIDSENSORSCMD, null);
        }

        // The command returns -3 with a short delay in stepDelay, as gpsCommand and
        // graphicsCommand also do.
        stepDelay = 1;
        return -3;
    }

    private int gpsCommand() {
        expect(10148);

        if (currentToken == 10012) {
            expect(10012);
            gpsEnabled = startGps();
        } else if (currentToken == 1022) {
            expect(1022);
            stopGps();
            gpsEnabled = false;
        }

        else {
            setError(R.string.ERR_INVALIDGPSCMD, null);
        }

        stepDelay = 1;
        return -3;
    }

    private int setClipboard() {
        expect(10149);
        String text = evalString();
        if (isHalted())
            return -2;

        ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipMgr != null) {
            clipMgr.setText(text);
        }
        return -2;
    }

    private int readFileLine() {
        expect(10034);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        // The target is parsed as a variable reference; on failure the error is already set and -4
        // is returned at once.
        if (!parseVariableChecked(var, true))
            return -4;

        if (!var.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        // Here the constant flag marks an array reference, so a whole array is rejected as a
        // single-line target.
        if (var.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        if (!isHalted()) {
            String value = files[fnum].readLine();
            if (files[fnum].lastError != 0) {
                setError(files[fnum].lastError, null);
                return -4;
            }
            var.setString(value);
        }
        return -2;
    }

    private int readFileChars() {
        expect(10033);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!parseVariableChecked(var, true))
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
        // Without a count, up to 1000000 characters are requested in one read.
        int charCount = 1000000;
        if (currentToken == ',') {
            expect (',');
            charCount = toInt(parseLogical());
        }

        if (!isHalted()) {
            String value = files[fnum].readChars(charCount);
            if (files[fnum].lastError != 0) {
                setError(files[fnum].lastError, null);
                return -4;
            }
            var.setString(value);
        }
        return -2;
    }

    /**
     * Lee un archivo de texto hasta el final y guarda cada linea o renglon en una entrada de un arreglo a partir de 0
     *
     * @return -4 si hay error o -2 si no hay error
     */
    private int readFileArray() {
        expect(10036);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!parseVariableChecked(var, true))
            return -4;
        if (isHalted())
            return -4;
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (var.type.typeCode != 1005) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        // Only an array reference is accepted, in the opposite sense to the single-value readers
        // above.
        if (!var.constant) {
            setError(R.string.ERR_ARRAYONLYALLOWED, null);
            return -4;
        }
        if (!files[fnum].isReadOpen()) {
            setError(R.string.ERR_FILENOTREAD, null);
            return -4;
        }
        // A slice must reduce to one dimension; it is filled from the file in order and reaching
        // end of file before it is full is an error.
        if (var.slice) {
            if (var.getDimCount() > 1) {
                setError(R.string.ERR_SUBARRAY_MUSTCOLAPSETOONE, null);
                return -4;
            }
            int c = var.getDimSize(0);
            for (int i = 0; i < c; i++) {
                if (files[fnum].isEof()) {
                    setError(R.string.ERR_ENDOFFILEFILLINGSUBARRAY, null);
                    return -4;
                }
                String value = files[fnum].readLine();
                if (files[fnum].lastError != 0) {
                    setError(files[fnum].lastError, null);
                    return -4;
                }
                var.setDimIndex(0, i);
                var.setString(value);
            }
        } else {
            ArrayList<String> values = new ArrayList<String>();
            while (!files[fnum].isEof()) {
                String value = files[fnum].readLine();
                if (files[fnum].lastError != 0) {
                    setError(files[fnum].lastError, null);
                    return -4;
                }
                values.add(value);
            }
            int c = values.size();
            // An empty file still allocates a one-element array, so the array never has size zero.
            if (c <= 0) {
                int[] size = {1};
                ((StringArray) var.type).allocate(1, size);
            } else {
                int[] size = {c};
                ((StringArray) var.type).allocate(1, size);
                for (int i = 0; i < c; i++)
                    var.setStringAt(i, values.get(i));
            }
        }

        return -2;
    }

    private int writeFileText() {
        expect(10037);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        if (!isHalted()) {
            int error = files[fnum].write(value);
            if (error != 0) {
                setError(error, null);
                return -4;
            }
        }
        return -2;
    }

    private int writeFileLine() {
        expect(10038);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        if (!isHalted()) {
            int error = files[fnum].writeLine(value);
            if (error != 0) {
                setError(error, null);
                return -4;
            }
        }
        return -2;
    }

    private int writeFileItems() {
        expect(10039);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        char separator = '\n';
        if (currentToken == ',') {
            expect (',');
            String sep = evalString();
            if (sep.length() > 0)
                separator = sep.charAt(0);
        }

        // The value is split on the separator and each field is written as its own line; the field
        // count is taken before the halt check so the loop stays short when an error is pending.
        int c = StringUtils.countFields(value, separator);

        if (!isHalted()) {
            for (int i = 0; i < c; i++) {
                int error = files[fnum].writeLine(StringUtils.getField(value, i, separator));
                if (error != 0) {
                    setError(error, null);
                    return -4;
                }
            }
        }
        return -2;
    }

    private int graphicsCommand() {
        expect(10127);

        // Compruebo si los datos son correctos
        if (currentToken == 10012) {
            expect(10012);
            enterGraphicsMode();
            // On entry the canvas is filled with the color set first and the drawing color is then
            // reset, so drawing starts on a cleared screen with a fresh color.
            GraphicsView.setColorPercent(100.0, 0.0, 0.0, 0.0, false);
            GraphicsView.fillCanvas();
            GraphicsView.setColorPercent(100.0, 100.0, 100.0, 100.0, false);
        } else if (currentToken == 1022) {
            expect(1022);
            enterTextMode();
        } else {
            setError(R.string.ERR_INVALIDGRAPHICSCMD, null);
        }
        // Switching views takes longer than the sensor and GPS toggles, so a longer delay is set
        // here.
        stepDelay = 500;
        return -3;
    }

    private int setDrawingTarget() {
        expect(10129);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        if (currentToken == 1022) {
            expect(1022);
            // OFF resets drawing to the screen; otherwise drawing goes into the given image until
            // reset.
            GraphicsView.setDrawingCanvas(null);
        } else {
            ObjectHandle image = parseObjectOperand(2);
            if (image != null && !isHalted()) {
                if (image.object != null)
                    GraphicsView.setDrawingCanvas((Bitmap) image.object);
            }
        }

        return -2;
    }

    private int setCanvasScale() {
        expect(10128);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        double x = parseLogical();
        expect (',');
        double y = parseLogical();
        GraphicsView.setScale(x, y);

        return -2;
    }

    private int setStrokeWidth() {
        expect(10180);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        double size = parseLogical();
        // Zero is accepted as a width, and only negative values raise an error.
        if (size < 0) {
            setError(R.string.ERR_INVALIDCOLORVALUE, null);
            return -4;
        }
        graphicsView.setStrokeWidth((float) size);

        return -2;
    }

private int setDrawingColor()
   {
      // Returns -4 after setting an error and -2 on success or halt. The graphics mode check comes
      // before any argument is parsed.
      expect(10130);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      // Each component is checked right after it is parsed, so the first value out of range stops
      // parsing and the remaining arguments are never read.
      double nR = parseLogical();            // parse red value
      if((nR<0)||(nR>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      expect(',');
      double nG = parseLogical();            // parse green value
      if((nG<0)||(nG>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      expect(',');
      double nB = parseLogical();            // parse blue value
      if((nB<0)||(nB>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      // Alpha defaults to fully opaque (100 percent). It can only be given after all three colour
      // components, and the trailing flag only after alpha.
      double nA = 100;                       // Default alpha
      if(currentToken==',')
      {
         expect(',');
         nA = parseLogical();                // parse alpha value
         if((nA<0)||(nA>100))
         {
            setError(R.string.ERR_INVALIDCOLORVALUE, null);
            return -4;
         }
      }   
      boolean b = false;
      if(currentToken==',')
      {
         expect(',');
         b = parseLogical()!=0;
      }
      // The argument order here is alpha first, then the three components, unlike the order in
      // which they are parsed.
      GraphicsView.setColorPercent(nA, nR, nG, nB, b);
      return -2;
   }

private int setRgbColor()
   {
      expect(10131);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double nR = parseLogical();            // parse red value
      if((nR<0)||(nR>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      expect(',');
      double nG = parseLogical();            // parse green value
      if((nG<0)||(nG>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      expect(',');
      double nB = parseLogical();            // parse blue value
      if((nB<0)||(nB>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      // Alpha defaults to 255, fully opaque, on the same 0 to 255 scale as the components.
      double nA = 255;                       // Default alpha
      if(currentToken==',')
      {
         expect(',');
         nA = parseLogical();                // parse alpha value
         if((nA<0)||(nA>255))
         {
            setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
            return -4;
         }
      }   
      boolean b = false;
      if(currentToken==',')
      {
         expect(',');
         b = parseLogical()!=0;
      }
      // As with the percent form, alpha is passed before the components.
      GraphicsView.applyColor(nA, nR, nG, nB, b);
      return -2;
   }

private ArrayData getPixelPercent()
   {
      expect(40010);
      expect('(');
      ObjectHandle cursorHolder = parseObjectOperand(2); // bitmap (object)
      expect(',');
      double n1 = parseLogical();            // coord_x
      expect(',');
      double n2 = parseLogical();            // coord_y
      expect(')');
      // A halted run returns null before any pixel is read; the caller must handle a null result.
      if(isHalted())
      {
         return null;
      }
      // A null cursor, a missing bitmap or an out-of-range coordinate all produce pixel 0, so the
      // caller receives zeros for every channel, alpha included, rather than an error.
      int nPixel = 0;
      if(cursorHolder==null)
      {
         nPixel = 0;
      }
      else if(cursorHolder.object==null)
      {
         nPixel = 0;
      }
      else
      {
         try
         {
            // Coordinates are truncated by the int cast and used as raw bitmap pixels, with no
            // axis or screen mapping; 3.9 reads column 3.
            nPixel = ((Bitmap)cursorHolder.object).getPixel((int)n1, (int)n2);
         }
         catch (Exception e)
         {
            nPixel = 0;
         }   
      }
      // The result is always a one-dimensional array of four values in the order red, green, blue,
      // alpha.
      int[] anDims = new int[1];
      anDims[0] = 4;
      ArrayData arrayData = new ArrayData(false, 1, anDims);      
      // Channels are reported as percentages from 0 to 100 to match the SetHsbColor ranges: a red
      // of 255 gives 255/2.55 = 100, and 128 gives about 50.2.
      arrayData.values[0] = Color.red(nPixel)/2.55;
      arrayData.values[1] = Color.green(nPixel)/2.55;
      arrayData.values[2] = Color.blue(nPixel)/2.55;
      arrayData.values[3] = Color.alpha(nPixel)/2.55; 
      return arrayData;
   }

private ArrayData getPixelRgb()
   {
      expect(40012);
      expect('(');
      ObjectHandle cursorHolder = parseObjectOperand(2);
      expect(',');
      double n1 = parseLogical();            // coord_x
      expect(',');
      double n2 = parseLogical();            // coord_y
      expect(')');
      if(isHalted())
      {
         return null;
      }
      int nPixel = 0;
      if(cursorHolder==null)
      {
         nPixel = 0;
      }
      else if(cursorHolder.object==null)
      {
         nPixel = 0;
      }
      else
      {
         try
         {
            nPixel = ((Bitmap)cursorHolder.object).getPixel((int)n1, (int)n2);
         }
         catch (Exception e)
         {
            nPixel = 0;
         }   
      }
      int[] anDims = new int[1];
      anDims[0] = 4;
      ArrayData arrayData = new ArrayData(false, 1, anDims);
      // Channels are returned in the 0 to 255 range, the same range SetRgbColor accepts.
      arrayData.values[0] = Color.red(nPixel);
      arrayData.values[1] = Color.green(nPixel);
      arrayData.values[2] = Color.blue(nPixel);
      arrayData.values[3] = Color.alpha(nPixel); 
      return arrayData;
   }

private int plotPoint()
   {
      expect(10132);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      // A halt during argument evaluation returns normally with -2, without drawing; the halt
      // itself is signalled through isHalted.
      if(isHalted())
      {                                                                                 
         return -2;
      }                                                                                 
      GraphicsView.drawPoint((float) n1, (float) n2);
      return -2;
   }

private int drawLine()
   {
      expect(10133);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      if(isHalted())
      {
         return -2;
      }
      GraphicsView.drawLine((float) n1, (float) n2, (float) n3, (float) n4);
      return -2;
   }

private int drawCircle()
   {
      expect(10134);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse radius
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         // Fill must be exactly 0 or 1 once it has been truncated by toInt; any other value is
         // rejected before anything is drawn.
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x = (float) n1;
      float y = (float) n2;
      float radius = (float) n3;
      // Nothing is drawn until the canvas, bitmap and surface all exist. The command still returns
      // success in that case, so it is silently ignored.
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         // The fill mode is set on the shared paint before drawing, and it stays in effect for
         // later draws that do not set it again.
         target.setFill(nFill);
         // The radius goes through toScreenLength, not toScreenX, so it is scaled without being
         // offset by the axis origin.
         GraphicsView.canvas.drawCircle(GraphicsView.toPixelX(x), GraphicsView.toPixelY(y), GraphicsView.toScaledPixel(radius), GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawEllipse()
   {
      expect(10135);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         target.setFill(nFill);
         // Both corners are mapped to screen space separately; because the Y axis mapping can
         // invert direction, the RectF may come out with top greater than bottom.
         RectF rect = new RectF(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1), GraphicsView.toPixelX(x2), GraphicsView.toPixelY(y2));
         GraphicsView.canvas.drawOval(rect, GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawArcSegment()
   {
      expect(10181);                         // Draw Arc (x1, y1, x2, y2, startdegree, sweepdegree, [,useCenter, fill])
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse startAngle
      expect(',');                           // parse comma
      double n6 = parseLogical();            // parse sweepAngle
      boolean bUseCenter = false;
      int nFill = 0;                         // apply filled 
      // useCenter can be given without fill, but fill can only follow useCenter. A nonzero
      // useCenter draws a wedge closed to the center.
      if(currentToken==',')
      {
         expect(',');
         bUseCenter = parseLogical()!=0;
         if(currentToken==',')
         {
            expect(',');
            nFill = toInt(parseLogical());
            if(nFill<0||nFill>1)
            {
               setError(R.string.ERR_INVALIDFILLVALUE, null);
               return -4;
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      float startAngle = (float) n5;
      float sweepAngle = (float) n6;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         target.setFill(nFill);
         RectF rect = new RectF(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1), GraphicsView.toPixelX(x2), GraphicsView.toPixelY(y2));
         // Angles are passed to Canvas.drawArc unchanged, in degrees measured clockwise from the
         // positive screen X axis.
         GraphicsView.canvas.drawArc(rect, startAngle, sweepAngle, bUseCenter, GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawArcCentered()
   {
      expect(10182);                         // Draw Arc (x, y, radius, startdegree, sweepdegree, [,useCenter, fill])
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse radius
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse startAngle
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse sweepAngle
      boolean bUseCenter = false;
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         bUseCenter = parseLogical()!=0;
         if(currentToken==',')
         {
            expect(',');
            nFill = toInt(parseLogical());
            if(nFill<0||nFill>1)
            {
               setError(R.string.ERR_INVALIDFILLVALUE, null);
               return -4;
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x = (float) n1;
      float y = (float) n2;
      float radius = (float) n3;
      float startAngle = (float) n4;
      float sweepAngle = (float) n5;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         target.setFill(nFill);
         // The bounding square is built in user coordinates as center plus or minus radius and
         // then mapped, so a non-uniform axis scale makes the result an elliptical arc.
         RectF rect = new RectF(GraphicsView.toPixelX(x - radius), GraphicsView.toPixelY(y - radius), GraphicsView.toPixelX(x + radius), GraphicsView.toPixelY(y + radius));
         GraphicsView.canvas.drawArc(rect, startAngle, sweepAngle, bUseCenter, GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawRectangle()
   {
      expect(10136);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         target.setFill(nFill);
         // a filled rectangle includes its far edge pixels
         RectF rect = nFill == 1 ? new RectF(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1), GraphicsView.toPixelX(x2) + 1.0F, GraphicsView.toPixelY(y2) + 1.0F)
               : new RectF(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1), GraphicsView.toPixelX(x2), GraphicsView.toPixelY(y2));
         GraphicsView.canvas.drawRect(rect, GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawTriangle()
   {
      expect(10137);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse x3 coordinate
      expect(',');                           // parse comma
      double n6 = parseLogical();            // parse y3 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      float x3 = (float) n5;
      float y3 = (float) n6;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         target.setFill(nFill);
         Path path = new Path();
         path.moveTo(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1));
         path.lineTo(GraphicsView.toPixelX(x2), GraphicsView.toPixelY(y2));
         path.lineTo(GraphicsView.toPixelX(x3), GraphicsView.toPixelY(y3));
         // Returning to the first vertex closes the outline, so a stroked triangle draws all three
         // sides.
         path.lineTo(GraphicsView.toPixelX(x1), GraphicsView.toPixelY(y1));
         GraphicsView.canvas.drawPath(path, GraphicsView.strokePaint);
      }
      return -2;
   }

private int drawPolygon()
   {
      expect(10183);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      ArrayData aryX = parseArrayExpr();
      if(aryX==null)
      {
         return -4;
      }
      expect(',');                           // parse comma
      ArrayData aryY = parseArrayExpr();
      if(aryY==null)
      {
         return -4;
      }
      // A comma is required after the Y array, so the position arguments below are mandatory even
      // though fill, scale, rotation and center are optional.
      expect(',');
      if(aryX.dimCount!=1)
      {
         setError(R.string.ERR_INVALIDPOLYARRAY, null);
         return -4;
      }
      if(aryY.dimCount!=1)
      {
         setError(R.string.ERR_INVALIDPOLYARRAY, null);
         return -4;
      }
      if(aryX.dims[0]!=aryY.dims[0])
      {
         setError(R.string.ERR_POLYARRAYSDIFFSIZE, null);
         return -4;
      }
      float nX = (float)parseLogical();     // parse pos_x
      expect(',');                          // parse comma
      float nY = (float)parseLogical();     // parse pos_y
      float nScaleX = 1;                    // default scalex
      float nScaleY = 1;                    // default scaley
      float fAngle = 0;                     // default rotangle
      int nFill = 0;                        // default fill
      float nCenterX = 0;                   // default centerx
      float nCenterY = 0;                   // default centery
      // Optional arguments nest, so each one can only be supplied when all earlier ones are
      // present; for example rotation needs fill, scalex and scaley.
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());     // get fill
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
         if(currentToken==',')
         {
            expect(',');                    // get scalex
            nScaleX = (float)parseLogical();
            if(currentToken==',')
            {
               expect(',');                 // get scaley
               nScaleY = (float)parseLogical();
               if(currentToken==',')
               {
                  expect(',');              // get rotangle
                  fAngle = (float)parseLogical();
                  // The center is taken only as a pair: once a comma follows the angle, both
                  // centerx and centery must be given.
                  if(currentToken==',')
                  {
                     expect(',');           // get centerx
                     nCenterX = (float)parseLogical();
                     expect(',');           // get centery
                     nCenterY = (float)parseLogical();                        
                  }
               }
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      double[] xValues = aryX.values;
      double[] yValues = aryY.values;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.viewPaint!=null)
      {
         // Both arrays were checked to have equal first-dimension sizes, but the point count is
         // still the shorter backing array; a polygon needs at least two points, and with fewer
         // nothing is drawn and no error is raised.
         int nPoints = Math.min(xValues.length, yValues.length);
         if(nPoints>=2)
         {
            Path path = new Path();
            // Polygon vertices are added in raw array units, not through toScreenX/toScreenY; the
            // matrix below is the only mapping to screen space, so converting them here as well
            // would apply the view scale twice.
            path.moveTo((float) xValues[0], (float) yValues[0]);
            for(int i = 1; i < nPoints; i++)
            {
               path.lineTo((float) xValues[i], (float) yValues[i]);
            }
            float screenX = GraphicsView.toPixelX(nX);
            float screenY = GraphicsView.toPixelY(nY);
            // move the shape's center to the position, then scale and rotate around it
            Matrix matrix = new Matrix();
            matrix.reset();
            // Order matters: postTranslate first shifts the point (nCenterX, nCenterY) onto
            // (screenX, screenY), and the later scale and rotate pivot on that same screen point,
            // so the shape is scaled and turned about its own center. With center (10,10) and
            // position mapping to (100,50), the vertex (10,10) lands exactly on (100,50) and stays
            // there.
            matrix.postTranslate(screenX - nCenterX, screenY - nCenterY);
            // The view scale is multiplied into the user scale, so a scalex of 2 with a view scale
            // of 1.5 stretches the shape by 3 horizontally about the pivot.
            matrix.postScale(GraphicsView.scale * nScaleX, GraphicsView.scale * nScaleY, screenX, screenY);
            matrix.postRotate(fAngle, screenX, screenY);
            path.transform(matrix);
            target.setFill(nFill);
            GraphicsView.canvas.drawPath(path, GraphicsView.strokePaint);
         }
      }
      return -2;
   }

private int drawText()
   {
      expect(10138);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      String strParam;
      // A token that starts a string expression is evaluated as text; anything else is evaluated
      // as a number and formatted before drawing.
      if(isStringToken(currentToken))
      {
         strParam = evalString();
      }
      else
      {
         strParam = formatNumber(parseLogical());
      }
      expect(',');                           // parse comma
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse width
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      // Text uses the interpreter's current font style, size, typeface and foreground colour, not
      // the colour set by SetRgbColor or SetHsbColor.
      GraphicsView.drawText(
        strParam,                              // param to print
          (float) n1,                          // x coordinate
          (float) n2,                          // y coordinate
          (float) n3,                          // width
          fontStyle,                           // current style
          fontSize,                            // current size
          typeface,                            // current typeface
          foreColor,                           // current color
          nFill);                              // fill type
         return -2;
   }

private int setXAxis()
   {
      expect(10140);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse min_xaxis
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse max_axis
      String strXAxis = "";                  // xaxis title            
      if(currentToken==',')
      {
         expect(',');
         strXAxis = evalString();
      }
      // The range is validated after the optional title has been parsed, so a bad range is
      // reported only once the whole statement has been consumed. Equal bounds are rejected, since
      // they would give the axis a zero span.
      if(n1>=n2)
      {
         setError(R.string.ERR_INVALIDAXISRANGE, null);
         return -4;
      }
      if(isHalted())                         // stop
      {
         return -2;
      }
      GraphicsView.setRangeX(n1, n2, strXAxis);
      return -2;
   }

private int setYAxis()
   {
      expect(10141);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse min_yaxis
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse max_axis
      String strYAxis = "";                  // yaxis title            
      if(currentToken==',')
      {
         expect(',');
         strYAxis = evalString();
      }
      // Equal bounds are rejected for the Y axis too, since a zero span leaves nothing to divide
      // by when mapping coordinates.
      if(n1>=n2)
      {
         setError(R.string.ERR_INVALIDAXISRANGE, null);
         return -4;
      }
      if(isHalted())                         // stop
      {
         return -2;
      }
      GraphicsView.setRangeY(n1, n2, strYAxis);
      return -2;
   }

   private int setGraphArea()
   {
      expect(10142);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      if(isHalted())
      {
         return -2;
      }
      GraphicsView.setClipRect((float) n1, (float) n2, (float) n3, (float) n4);
      return -2;
   }

    /**
     * Draw the graph grid: axes, tick values, optional helper lines and an optional title
     *
     * @return    -2 when done, -4 on error
     */
    private int drawGrid() {
        int i;

        String valueText;
        double xRange, yRange;
        int foreColorSave, backColorSave, fontSizeSave;
        Typeface fontSave;
        Paint strokePaintSave;

        expect(10143);
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }
        i = Run.toInt(parseLogical());
        // The grid mode must be 0 to 3. Anything else is an error before any drawing happens.
        if ((i < 0) || (i > 3)) {
            setError(R.string.ERR_INVALIDGRIDMODE, null);
            return -4;
        }
        valueText = "";
        // 44 is the comma token, so an optional second argument supplies the title.
        if (currentToken == 44) {
            expect(44);
            valueText = evalString();
        }

        // When halted, the arguments are consumed but nothing is drawn.
        if (isHalted())
            return -2;

        // Save the current drawing style
        foreColorSave = foreColor;
        backColorSave = backColor;
        fontSizeSave = (int) Run.fontSize;
        fontSave = Run.typeface;
        // The ranges are taken before drawing so every tick label uses the same bounds. A zero
        // range gives equal labels at each tick.
        xRange = GraphicsView.maxX - GraphicsView.minX;
        yRange = GraphicsView.maxY - GraphicsView.minY;
        // A copy is taken because strokePaint is changed below to dim the helper lines, and it
        // must be restored afterwards.
        strokePaintSave = new Paint(GraphicsView.strokePaint);

        // The clipRect defines the size of the drawable area
        GraphicsView.clipRect.set(0, 0, (int) GraphicsView.getScaledMaxX(), (int) GraphicsView.getScaledMaxY());
        if ((GraphicsView.labelX != null) && (GraphicsView.labelX.length() > 0))
            GraphicsView.clipRect.left += fontSizeSave;
        if ((GraphicsView.labelY != null) && (GraphicsView.labelY.length() > 0))
            GraphicsView.clipRect.top += fontSizeSave;
        // Two font heights are always reserved for tick values. For example, at font size 18 with
        // both labels present, left and top each move by 18 + 36 = 54.
        GraphicsView.clipRect.top += fontSizeSave * 2;
        GraphicsView.clipRect.left += fontSizeSave * 2;
        // Horizontal axis
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), GraphicsView.clipRect.top, GraphicsView.clipRect.right, GraphicsView.clipRect.top);
        // Vertical axis
        GraphicsView.drawLine(GraphicsView.clipRect.left, (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), GraphicsView.clipRect.left, GraphicsView.clipRect.bottom);
        // X axis min value
        GraphicsView.drawText(formatNumber(GraphicsView.minX), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), GraphicsView.clipRect.top, 90.0F, 3, fontSizeSave, fontSave, backColorSave, 1);
        // X axis value at one quarter
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.25 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Middle X axis value
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.5 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // X axis value at three quarters
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.75 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Tick at the bottom of the vertical axis
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom, (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom);
        // Maximum X axis value
        GraphicsView.drawText(formatNumber(GraphicsView.maxX), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), GraphicsView.clipRect.bottom, 90.0F, 5, fontSizeSave, fontSave, backColorSave, 1);
        if ((GraphicsView.labelX != null) && (GraphicsView.labelX.length() > 0))
            GraphicsView.drawText(GraphicsView.labelX, 0.0F, (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Helper lines are drawn with a fainter color
        GraphicsView.strokePaint.setAlpha((int) (GraphicsView.strokePaint.getAlpha() * 0.5));
        // Mode 1 or 3 adds horizontal helper lines at the X quarter ticks. Mode 2 or 3 adds
        // vertical ones at the Y quarter ticks. Mode 0 draws only the closing edges.
        if ((i == 1) || (i == 3)) {
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())));
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())));
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())));
        }
        // The closing bottom edge is drawn in every mode, still with the dimmed paint.
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom, GraphicsView.clipRect.right, GraphicsView.clipRect.bottom);
        GraphicsView.strokePaint.set(strokePaintSave);

        // Y axis min value
        GraphicsView.drawText(formatNumber(GraphicsView.minY), GraphicsView.clipRect.left, GraphicsView.clipRect.top - fontSizeSave, 0.0F, 3, fontSizeSave, fontSave, backColorSave, 1);
        // Y axis value at one quarter
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.25 * yRange), (int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Middle Y axis value
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.5 * yRange), (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Y axis value at three quarters
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.75 * yRange), (int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Tick at the right end of the horizontal axis
        GraphicsView.drawLine(GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        // Maximum Y axis value
        GraphicsView.drawText(formatNumber(GraphicsView.maxY), GraphicsView.clipRect.right, GraphicsView.clipRect.top - fontSizeSave, 0.0F, 5, fontSizeSave, fontSave, backColorSave, 1);
        if ((GraphicsView.labelY != null) && (GraphicsView.labelY.length() > 0))
            GraphicsView.drawText(GraphicsView.labelY, (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Helper lines are drawn with a fainter color
        GraphicsView.strokePaint.setAlpha((int) (GraphicsView.strokePaint.getAlpha() * 0.5));
        if ((i == 2) || (i == 3)) {
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.25 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.25 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.5 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.5 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.75 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.75 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
        }
        GraphicsView.drawLine(GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), GraphicsView.clipRect.right, GraphicsView.clipRect.bottom);

        GraphicsView.strokePaint.set(strokePaintSave);

        // Draw the title
        if ((valueText != null) && (valueText.length() > 0))
            GraphicsView.drawText(valueText, (int) (GraphicsView.clipRect.left + (0.8 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave * 2, fontSave, foreColorSave, 1);

        return -2;
    }   // drawGrid()

    /**
     * Plot a graph from one two-dimensional array or from two one-dimensional arrays
     *
     * @return    -2 when done, -4 on error
     */
    private int plotGraph() {
        ArrayData argument1, argument2;
        double[] array1, array2;
        double value1x, value1y, value2x, value2y, deltaX, deltaY, scaleX, scaleY;
        int i, arraySize;

        expect(10144);
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        argument1 = parseArrayExpr();
        if (argument1 == null)
            return -4;
        // A one-dimensional first array must be followed by a second array of the same length
        // holding the Y values. Otherwise the first array must be an n x 2 array.
        if (argument1.dimCount == 1) {
            expect(44);
            argument2 = parseArrayExpr();
            if (argument2 == null)
                return -4;
            if (argument2.dimCount != 1) {
                setError(R.string.ERR_INVALIDGRAPHVAR, null);
                return -4;
            }
            if (argument1.dims[0] != argument2.dims[0]) {
                // The X and Y arrays must have the same size
                setError(R.string.ERR_GRAPHARRAYSDIFFSIZE, null);
                return -4;
            }

            // When halted, parsing has finished but nothing is drawn, and the call still reports
            // success.
            if (isHalted())
                return -2;

            // Draw lines through the points in the graph arrays
            array1 = argument1.values;
            array2 = argument2.values;
            arraySize = argument1.dims[0];
            deltaX = GraphicsView.maxX - GraphicsView.minX;
            deltaY = GraphicsView.maxY - GraphicsView.minY;
            // X values run down the vertical extent of the plot and Y values across it, matching
            // the grid drawn by drawGrid, so the height is divided by the X range and the width by
            // the Y range. For example, a clip height of 400 with minX 0 and maxX 8 gives 50
            // pixels per X unit.
            scaleY = GraphicsView.clipRect.height() / deltaX;
            scaleX = GraphicsView.clipRect.width() / deltaY;
            // The 0.5 offset rounds to the nearest pixel when the later int cast truncates.
            // value1x is a vertical offset from clipRect.top and value1y a horizontal offset from
            // clipRect.left.
            value1x = 0.5 + (array1[0] - GraphicsView.minX) * scaleY;
            value1y = (array2[0] - GraphicsView.minY) * scaleX + 0.5;
            // Each segment joins the previous point to the current one, so an array of one element
            // draws nothing. An empty array still reads element 0 above.
            for (i=1; i<arraySize; i++) {
                value2x = 0.5 + (array1[i] - GraphicsView.minX) * scaleY;
                value2y = (array2[i] - GraphicsView.minY) * scaleX + 0.5;
                // The x pixel comes from the Y data and the y pixel from the X data, as set up by
                // the scale factors above.
                GraphicsView.drawLine((int) (value1y + GraphicsView.clipRect.left), (int) (value1x + GraphicsView.clipRect.top), (int) (GraphicsView.clipRect.left + value2y), (int) (GraphicsView.clipRect.top + value2x));
                value1x = value2x;
                value1y = value2y;
            }
        } else {
            if (argument1.dimCount != 2) {
                setError(R.string.ERR_INVALIDGRAPHVAR, null);
                return -4;
            }
            // Only arrays with exactly two columns (X and Y) are accepted.
            if (argument1.dims[1] != 2) {
                setError(R.string.ERR_INVALIDGRAPHARRAY, null);
                return -4;
            }

            if (isHalted())
                return -2;

            // Draw lines through the points in the graph array
            array1 = argument1.values;
            // The values are laid out column after column. The first arraySize entries are X
            // values and the next arraySize entries are Y values. For a 5x2 array, point 2 is
            // values[2] and values[7].
            arraySize = argument1.dims[0];
            deltaX = GraphicsView.maxX - GraphicsView.minX;
            deltaY = GraphicsView.maxY - GraphicsView.minY;
            scaleY = GraphicsView.clipRect.height() / deltaX;
            scaleX = GraphicsView.clipRect.width() / deltaY;
            value1x = 0.5 + (array1[0] - GraphicsView.minX) * scaleY;
            // The Y value of the first point is the first entry of the second column.
            value1y = (array1[arraySize] - GraphicsView.minY) * scaleX + 0.5;
            for (i=1; i<arraySize; i++) {
                value2x = 0.5 + (array1[i] - GraphicsView.minX) * scaleY;
                value2y = (array1[i + arraySize] - GraphicsView.minY) * scaleX + 0.5;
                GraphicsView.drawLine((int) (value1y + GraphicsView.clipRect.left), (int) (value1x + GraphicsView.clipRect.top), (int) (GraphicsView.clipRect.left + value2y), (int) (GraphicsView.clipRect.top + value2x));
                value1x = value2x;
                value1y = value2y;
            }
        }

        return -2;
    }   // plotGraph()

    /**
     * Search the following Case statements for one matching the given value
     *
     * @return    -2 when a matching Case is found, -4 on error or when halted
     */
    private int selectCase(double value) {
        double testValue;

        // This scans forward line by line until it reaches a Case whose value matches. A Case that
        // does not match keeps the loop going to the next Case.
        for(;;) {
            if (isHalted())
                return -4;
            // 10019 is the Case token
            while (currentToken != 10019) {
                // Running out of lines before any Case or the end of the Select is reported as a
                // missing Case.
                if (!advanceLine()) {
                    setError(R.string.ERR_MISSINGCASE, null);
                    return -4;
                }
                currentToken = nextChar();
                // Select token 10018 at the start of a line opens a nested block. It is skipped so
                // that its Case lines are not matched against this value.
                if (currentToken == 10018) {
                    // A nested Select is skipped as a whole
                    skipToEndSelect();
                    continue;
                }
                // Token 10002 followed by 10018 closes this Select. Reaching it without a match
                // exits successfully, and token 10001 marks that the statement is finished.
                if (currentToken == 10002) {
                    expect(10002);
                    if (currentToken == 10018) {
                        currentToken = 10001;
                        return -2;
                    }
                }
            }
            expect(10019);
            // Token 10015 after Case matches any value, so no test value is parsed.
            if (currentToken == 10015) {
                expect(10015);
                return -2;
            }
            testValue = parseLogical();
            // The comparison uses exact double equality, so computed values such as 0.1+0.2 may
            // not match a literal.
            if (value == testValue) {
                currentToken = 10001;
                return -2;
            }
            // A Case may list several values separated by commas. The first one that matches wins.
            while (currentToken == 44) {
                expect(44);
                testValue = parseLogical();
                if (value == testValue) {
                    currentToken = 10001;
                    return -2;
                }
            }
        }
    }   // selectCase()

    /**
     * Execute SQL
     *
     * @return    -2 when done, -4 on error
     */
    private int sqlDelete() {
        int channel;
        int result;
        String sql;
        String sqlParams;

        expect(10063);
        // BASIC channel numbers 1 to 10 map to array indexes 0 to 9.
        channel = Run.toInt(parseLogical()) - 1;

        if ((channel<0) || (channel>=10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        sql = evalString();
        expect(44);
        sqlParams = evalString();

        // When halted, the statement is parsed but nothing is executed on the database.
        if (isHalted())
            return -2;

        // A zero result means success. Any other value is passed on as the error code together
        // with the helper's last error text.
        result = sqlDatabases[channel].delete(sql, sqlParams);
        if (result == 0)
            return -2;
        setError(result, sqlDatabases[channel].consumeError());
        return -4;
    }   // sqlDelete()

    /**
     * The handle type 1 matches the one used for query cursors, but no cursor is attached. The
     * token sequence is the function name followed by empty parentheses.
     */
    private static ObjectHandle createEmptyCursor() {
        expect(50006);
        expect(40);
        expect(41);
        return new ObjectHandle(1);
    }   // createEmptyCursor()

    /**
     * Perform a SQL query, and retrieve a cursor with the results
     *
     * @return object handle containing the cursor, or NULL if an error occurs
     */
    private ObjectHandle sqlQuery() {
        int channel;
        Cursor c;
        String table, selection, orderBy;
        StringArray sqlArrayParams;

        expect(50007);
        expect(40);
        channel = Run.toInt(parseLogical()) - 1;
        if ((channel < 0) || (channel >= 10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return null;
        }
        expect(44);
        table = evalString();
        expect(44);
        selection = evalString();
        expect(44);
        orderBy = evalString();
        expect(44);
        // The array supplies the column names to select. A missing array or one with more than one
        // dimension is rejected.
        sqlArrayParams = parseStringArray();
        if (sqlArrayParams == null) {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return null;
        }
        if (sqlArrayParams.dimCount != 1) {
            setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
            return null;
        }
        expect(41);

        // When halted, a handle with a null cursor is still returned so that the expression can
        // complete.
        c = null;
        if (!isHalted()) {
            c = sqlDatabases[channel].query(table, selection, orderBy, sqlArrayParams.strings);
            if (c == null) {
                setError(R.string.ERR_SQLQUERY, sqlDatabases[channel].consumeError());
                return null;
            }
        }

        return new ObjectHandle(1, c);
    }   // sqlQuery()

    private ObjectHandle sqlQueryColumns() {
        int channel, i, columnCount;
        Cursor c;
        String table, selection, orderBy, sqlParams[], tmpColumn, columnList;
        // The default separator is a comma. An optional fifth argument replaces it with its first
        // character, and an empty fifth argument leaves the comma in place.
        char separator = ',';

        expect(50008);
        expect(40);
        channel = Run.toInt(parseLogical()) - 1;
        if ((channel < 0) || (channel >= 10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return null;
        }
        expect(44);
        table = evalString();
        expect(44);
        selection = evalString();
        expect(44);
        orderBy = evalString();
        expect(44);
        columnList = evalString();
        if (currentToken == 44) {
            expect(44);
            tmpColumn = evalString();
            if (tmpColumn.length() > 0)
                separator = tmpColumn.charAt(0);
        }
        expect(41);

        // Every field must be non-empty. An empty list, or an empty field such as in "a,,b", is
        // rejected before querying.
        columnCount = StringUtils.countFields(columnList, separator);
        if (columnCount > 0) {
            sqlParams = new String[columnCount];
            for (i=0; i<columnCount; i++) {
                tmpColumn = StringUtils.getField(columnList, i, separator);
                if (tmpColumn.length() > 0)
                    sqlParams[i] = tmpColumn;
                else {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return null;
                }
            }
        } else {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return null;
        }

        c = null;
        if (!isHalted()) {
            c = sqlDatabases[channel].query(table, selection, orderBy, sqlParams);
            if (c == null) {
                setError(R.string.ERR_SQLQUERY, sqlDatabases[channel].consumeError());
                return null;
            }
        }

        return new ObjectHandle(1, c);
    }   // sqlQueryColumns()

    /**
     * Close cursor
     */
    private int closeCursor() {

        expect(10064);

        ObjectHandle cursor = parseObjectOperand(1);
        if ((cursor==null) ||
            isHalted())
            return -4;

        // Closing a cursor that is already closed or absent is not an error.
        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            return -2;

        try {
            ((Cursor)(cursor.object)).close();
        } catch (Exception e) {
        }
        // The handle drops its cursor, so later cursor functions see it as not open.
        cursor.object = null;
        return -2;
    }   // closeCursor()

    /**
     * Returns 1 or 0. A missing handle or a halted program gives 0.
     */
    private double isCursorOpen() {
        double tmpValue;

        expect(20050);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            tmpValue = 1;
        else
            tmpValue = 0;

        return tmpValue;
    }   // isCursorOpen()

    private double cursorBeforeFirst() {
        double tmpValue = 0;

        expect(20051);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        // For these cursor tests, a cursor that is not open sets an error and yields 0. Exceptions
        // from the cursor also yield 0, but without an error.
        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isBeforeFirst())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorBeforeFirst()

    private double cursorAfterLast() {
        double tmpValue = 0;

        expect(20052);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isAfterLast())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAfterLast()

    private double cursorColumnIsNull() {
        double colIdx;
        double tmpValue = 0;

        expect(20053);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        // The column index is truncated to an integer. An index outside the row raises an
        // exception, which yields 0.
        colIdx = Run.toInt(parseLogical());
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isNull((int)colIdx))
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorColumnIsNull()

    private double cursorAtFirst() {
        double tmpValue = 0;

        expect(20054);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isFirst())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAtFirst()

    private double cursorAtLast() {
        double tmpValue = 0;

        expect(20055);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isLast())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAtLast()

    private double cursorColumnCount() {
        double tmpValue = 0;

        expect(20056);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getColumnCount();
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorColumnCount()

    private double cursorColumnIndex() {
        String columnName;
        // -1 is the result for a missing cursor, a halt, or an unknown column name. Only an
        // unknown name sets an error with the cursor's message.
        double tmpValue = -1;

        expect(20057);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        columnName = evalString();
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return -1;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getColumnIndexOrThrow(columnName);
            } catch (IllegalArgumentException e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
                tmpValue = -1;
            }

        return tmpValue;
    }   // cursorColumnIndex()

    private double cursorRowCount() {
        double tmpValue = 0;

        expect(20058);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getCount();
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorRowCount()

    private double cursorGetDouble() {
        double colIdx;
        double tmpValue = 0;

        expect(20059);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        colIdx = Run.toInt(parseLogical());
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else {
            try {
                // A fresh cursor sits before its first row. It is moved to the first row so that a
                // value can be read without a separate move.
                if (((Cursor)(cursor.object)).isBeforeFirst())
                    ((Cursor)(cursor.object)).moveToFirst();
            } catch (Exception e) {
            }
            try {
                // A failed read sets an error with the exception message and returns 0.
                tmpValue = ((Cursor)(cursor.object)).getDouble((int)colIdx);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
                tmpValue = 0;
            }
        }

        return tmpValue;
    }   // cursorGetDouble()

    private double sqlGetFloat()
    {
        double res=0;
        expect(20060);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        // All arguments are parsed before this check, so the token stream stays aligned even when
        // the handle is null or the program has halted.
        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // A freshly returned cursor sits before the first row, so it is moved to row 0
                // before the column is read. A failure of that move is ignored, and the read below
                // reports its own error.
                if (((Cursor) cz.object).isBeforeFirst()) ((Cursor) cz.object).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                // The value is widened to double like every numeric result in this class. Column
                // and type errors become ERR_SQLGETDATA with the cursor's message, and 0 is
                // returned.
                res = ((Cursor) cz.object).getFloat(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetInt()
    {
        double res=0;
        expect(20061);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.object).isBeforeFirst()) ((Cursor) cz.object).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.object).getInt(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetLong()
    {
        double res=0;
        expect(20062);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.object).isBeforeFirst()) ((Cursor) cz.object).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.object).getLong(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetShort()
    {
        double res=0;
        expect(20063);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.object).isBeforeFirst()) ((Cursor) cz.object).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.object).getShort(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetPosition()
    {
        double res=0;
        expect(20064);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        // When the cursor is closed, an error is set and the result stays 0. Exceptions from
        // getPosition are swallowed and also give 0.
        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.object).getPosition();
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveFirst()
    {
        double res=0;
        expect(20066);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // Returns 1 when the move succeeded and 0 otherwise, including when the cursor
                // throws.
                res = ((Cursor) cz.object).moveToFirst() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveLast()
    {
        double res=0;
        expect(20067);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.object).moveToLast() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveNext()
    {
        double res=0;
        expect(20068);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.object).moveToNext() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMovePrevious()
    {
        double res=0;
        expect(20069);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.object).moveToPrevious() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMove()
    {
        double res=0;
        expect(20065);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int off=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // The offset is relative to the current row, so it may be negative. A move past
                // either end gives 0.
                res = ((Cursor) cz.object).move(off)?1:0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveToPosition()
    {
        double res=0;
        expect(20070);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int pos=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.object)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // A target row outside the result set gives 0.
                res = ((Cursor) cz.object).moveToPosition(pos)?1:0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private int writeFileArray()
    {
        expect(10040);
        // File numbers in the program run from 1 to 10 and map to slots 0..9 of the handler
        // arrays, so 1 becomes 0 and 10 becomes 9.
        int fh=toInt(parseLogical())-1;
        if (fh<0 || fh>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        StringArray arr=parseStringArray();
        if (arr.dimCount!=1)
        {
            setError(R.string.ERR_NOTONEDIMENSIONALSTRING, null);
            return -4;
        }
        int num=arr.getLength();
        // A halt while evaluating the arguments ends the statement as done, and nothing is
        // written.
        if (isHalted()) return -2;
        for (int x=0; x<num; x++)
        {
            // Items are written in order, and writing stops at the first nonzero error code, so
            // earlier lines remain written.
            int err=files[fh].writeLine(arr.get(x));
            if (err!=0)
            {
                setError(err, null);
                return -4;
            }
        }
        return -2;
    }

    private double fileSize()
    {
        expect(20112);
        expect(40);
        String fn=evalString();
        expect(41);
        if (isHalted()) return 0;
        // Paths are resolved against the root and the current directory, and then normalized. The
        // filename is not run through isValidFilename here, unlike rename or delete.
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.sizeOf(fn);
    }

    private double fileLastModified()
    {
        expect(20113);
        expect(40);
        String fn=evalString();
        expect(41);
        if (isHalted()) return 0;
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.lastModifiedOf(fn);
    }

    private double fileSetLastModified()
    {
        expect(20114);
        expect(40);
        String fn=evalString();
        expect(44);
        // The time is read as a long so that large timestamps are not cut to an int.
        long tm=toLong(parseLogical());
        expect(41);
        if (isHalted()) return 0;
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.setLastModified(fn, tm)?1:0;
    }

    private int fileRename()
    {
        expect(10041);
        String oldName=evalString();
        expect(44);
        String newName=evalString();
        // Both names are checked only after both have been parsed, so an invalid first name still
        // consumes the second argument.
        if (!isValidFilename(oldName))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (!isValidFilename(newName))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.renameFile(basePath+"/"+currentDir+"/"+oldName,
                basePath+"/"+currentDir+"/"+newName);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int fileDelete()
    {
        expect(10042);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.deleteFile(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int fileCopy()
    {
        expect(10043);
        String source=evalString();
        expect(44);
        String target=evalString();
        if (!isValidFilename(source))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (!isValidFilename(target))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.copyPath(basePath+"/"+currentDir+"/"+source,
                basePath+"/"+currentDir+"/"+target);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirMake()
    {
        expect(10044);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDDIRNAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.makeDirectory(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirRemove()
    {
        expect(10045);
        String filename=evalString();
        // An empty name is rejected here in addition to the validity check, so the current
        // directory itself cannot be removed through an empty string.
        if (!isValidFilename(filename) || filename.length()<=0)
        {
            setError(R.string.ERR_INVALIDDIRNAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.removeDirectory(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirChange()
    {
        expect(10046);
        String filename=evalString();
        if (!isHalted())
        {
            // The name is normalized first. "/" is turned into the empty string, which means the
            // root, and a trailing slash is trimmed so that "a/" and "a" are the same.
            filename = FileManager.normalizePath(filename);
            if (filename.equals("/")) filename = "";
            if (filename.endsWith("/"))
                filename = filename.substring(0, filename.length() - 1);
            // The empty string skips the name check, so cd to the root is always allowed when the
            // base path exists as a directory.
            if (filename.length() > 0 && !isValidFilename(filename))
            {
                setError(R.string.ERR_INVALIDDIRNAME, null);
                return -4;
            }
            if (!FileManager.isDirectory(basePath + "/" + filename))
            {
                setError(R.string.ERR_FILENOTDIRECTORY, null);
                return -4;
            }
            // currentDir holds only the path relative to basePath. It is changed only after the
            // directory is confirmed to exist.
            currentDir = filename;
        }
        return -2;
    }

    private int setRootDir()
    {
        expect(10047);
        // The second keyword picks the base. 10012 selects the storage root, and 1022 selects the
        // app data folder.
        switch (currentToken)
        {
            case 10012:
            {
                expect(10012);
                // The storage root is allowed when the setting is enabled or when saved state is
                // present.
                if (!Settings.isRootData(getBaseContext())
                    && executableBundle==null
                )
                {
                    setError(R.string.ERR_ROOTDIRNOTENABLED, null);
                    break;
                }
                basePath=storageRoot;
                break;
            }
            case 1022:
            {
                expect(1022);
                basePath = dataDir;
                break;
            }
            default:
            {
                setError(R.string.ERR_INVALIDROOTDIRCMD, null);
                break;
            }
        }
        // currentDir is reset on every path, even after an error, so it never refers to a
        // directory under the old base.
        currentDir="";
        return -2;
    }

     private int zipFiles()
    {
        expect(10048);
        // The path and the target array go into fields because the background task reads them from
        // this instance. They must be set before the thread starts.
        zipArchive= FileManager.normalizePath(basePath+"/"+currentDir+"/"+evalString());
        expect(44);
        zipFileNames=parseStringArray();
        if (zipFileNames!=null)
        {
            if (zipFileNames.dimCount!=1)
            {
                setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            }
            else
            {
                if (!isHalted())
                {
                    new Thread(new ZipCreateTask(this)).start();
                    // The background thread finishes the statement. -3 tells the caller not to go
                    // on to the next statement yet.
                    return -3;
                }
            }
        }
        // A null array and a halted program both fall through to here and return -4.
        return -4;
    }

    private int fileUnzip()
    {
        expect(10049);
        zipArchive = FileManager.normalizePath(basePath + "/" + currentDir + "/" + evalString());
        // The unzip target defaults to the current directory, and an optional second argument
        // overrides it.
        zipFolder = basePath + "/" + currentDir;
        if (currentToken == 44)
        {
            expect(44);
            zipFolder = FileManager.normalizePath(basePath+"/"+currentDir+"/"+evalString());
        }

        if (!isHalted())
        {
            // The archive must be an existing file and the target an existing directory before the
            // extraction thread starts.
            if (!FileManager.isFile(zipArchive)) { setError(R.string.ERR_ZIPNOEXIST, null); }
            else if (!FileManager.isDirectory(zipFolder)) { setError(R.string.ERR_ZIPBADPATH, null); }
            else {
                new Thread(new ZipExtractTask(this)).start();
                return -3;
            }
        }

        else return -2;
        return -4;
    }

    private int dbOpen()
    {
        expect(10050);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        // A halt is checked before the filename is parsed, so a halted program leaves the rest of
        // the statement unread.
        if (isHalted()) return -2;
        expect(44);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        String filePath= basePath + "/" + currentDir + "/" + filename;
        if (isHalted()) return -2;
        int err=sqlDatabases[ch].open(filePath);
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbClose()
    {
        expect(10051);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= sqlDatabases[ch].close();
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbExec()
    {
        expect(10052);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        if (isHalted()) return -2;
        expect(44);
        String query=evalString();
        if (isHalted()) return -2;
        int err= sqlDatabases[ch].execSql(query);
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbCreateTable()
    {
        expect(10053);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        ArrayList<String> colNames=new ArrayList<String>();
        // Column names are collected from every comma-separated argument that follows. At least
        // one name is needed, and each must be non-empty.
        while (currentToken==44 && !isHalted())
        {
            expect(44);
            String colName=evalString();
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colName);
        }
        if (colNames.size()<=0)
        {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= sqlDatabases[ch].createTable(tableName, colNames);
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbCreateTableArray()
    {
        expect(10054);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        expect(44);
        StringArray colArray=parseStringArray();
        if (isHalted()) return -2;
        // Only arrays with one dimension, or fewer, are accepted as lists of column names.
        if (colArray.dimCount>1)
        {
            setError(R.string.ERR_SQLBADARRAY, null);
            return -4;
        }
        ArrayList<String> colNames=new ArrayList<String>();
        int c_num=colArray.getLength();
        for (int i=0; i<c_num; i++)
        {
            if (colArray.get(i).length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colArray.get(i));
        }
        int cr=sqlDatabases[ch].createTable(tableName, colNames);
        if (cr!=0)
        {
            setError(cr, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbCreateTableSplit()
    {
        expect(10055);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        expect(44);
        String colStr=evalString();
        // The separator defaults to a comma. Only the first character of a given separator string
        // is used, and an empty string keeps the comma.
        char separator=',';
        if (currentToken==44)
        {
            expect(44);
            String sepStr=evalString();
            if (sepStr.length()>0)
                separator=sepStr.charAt(0);
        }
        if (isHalted()) return -2;
        // A count of zero or less means no names could be split out. An empty field, such as in
        // "a,,b", fails below.
        int c_num= StringUtils.countFields(colStr, separator);
        if (c_num<=0)
        {
            setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
            return -4;
        }
        ArrayList<String> colNames=new ArrayList<String>();
        for (int i=0; i<c_num; i++)
        {
            String colName= StringUtils.getField(colStr, i, separator);
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colName);
        }
        int cr=sqlDatabases[ch].createTable(tableName, colNames);
        if (cr!=0)
        {
            setError(cr, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbDropTable()
    {
        expect(10056);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);

        String tableName=evalString();

        if (isHalted()) return -2;
        // The table name is concatenated directly into the SQL text. IF EXISTS makes dropping a
        // missing table succeed.
        int err= sqlDatabases[ch].execSql("DROP TABLE IF EXISTS "+tableName);
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbInsert()
    {
        expect(10057);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();

        ContentValues cVal=new ContentValues();

        // The arguments that follow come in pairs, a column name and then its value. Each value is
        // stored as a string, and a repeated name keeps its last value.
        while (currentToken==44 && !isHalted())
        {
            expect(44);
            String colName=evalString();
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            expect(44);
            String colVal=evalString();
            cVal.put(colName, colVal);
        }

        if (isHalted()) return -2;
        int err= sqlDatabases[ch].insert(tableName, cVal);
        if (err!=0)
        {
            setError(err, sqlDatabases[ch].consumeError());
            return -4;
        }
        return -2;
    }

    private int dbInsertArray()
    {
        expect(10058);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();

        expect(44);
        StringArray colArray=parseStringArray();
        // A null column array is reported as a null column, while a null values array is reported
        // as a column and value mismatch.
        if (colArray==null)
        {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return -4;
        }
        if (colArray.dimCount!=1)
        {
            setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
            return -4;
        }

        expect(44);
        StringArray colVal=parseStringArray();
        if (colVal==null)
        {
            setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
            return -4;
        }
        // Unlike the other database statements, a halt here returns -4 rather than -2.
        if (isHalted()) return -4;

        ContentValues cVal=new ContentValues();

        int c_num=colArray.getLength();
        if (colVal.dimCount==1)
        {
            // A one-dimensional values array inserts exactly one row and must match the column
            // count item for item.
            if (c_num != colVal.getLength())
            {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                return -4;
            }
            for (int i = 0; i < c_num; i++)
            {
                if (colArray.get(i).length() <= 0)
                {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return -4;
                }
                cVal.put(colArray.get(i), colVal.get(i));
            }
            int err = sqlDatabases[ch].insert(tableName, cVal);
            if (err != 0)
            {
                setError(err, sqlDatabases[ch].consumeError());
                return -4;
            }
        }
        else if (colVal.dimCount==2)
        {
            // The first dimension counts the rows and the second must equal the number of column
            // names, so a 3x2 values array inserts 3 rows into 2 columns.
            int r_num = colVal.dims[0];
            if (c_num != colVal.dims[1])
            {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                return -4;
            }
            // one row per first index; values are stored column after column
            for (int r = 0; r < r_num; r++)
            {
                for (int i = 0; i < c_num; i++)
                {
                    // Column names are checked again on every row, so an empty name fails before
                    // the first insert when r is 0.
                    if (colArray.get(i).length() <= 0)
                    {
                        setError(R.string.ERR_SQLNULLCOLUMN, null);
                        return -4;
                    }
                    // The values array is stored column after column: with 3 rows, cell (r=1,
                    // column 2) is at index 2*3+1 = 7, and row r takes indices r, r+3, r+6 and so
                    // on.
                    cVal.put(colArray.get(i), colVal.get(i * r_num + r));
                }
                // Each row is inserted on its own, so an error on row r leaves rows 0..r-1 already
                // stored. cVal is reused, and every key in it is overwritten on each pass.
                int err = sqlDatabases[ch].insert(tableName, cVal);
                if (err != 0)
                {
                    setError(err, sqlDatabases[ch].consumeError());
                    return -4;
                }
            }
        }
        else
        {
            // Values arrays with three or more dimensions are rejected before anything is
            // inserted.
            setError(R.string.ERR_SQLINVALIDDIMENSIONS, null);
            return -4;
        }
        return -2;
    }

	// n, table, columns, values [, separator]
	private int sqlInsertItems() 
	{
		// Connection numbers are 1-based in the program and 0-based in sqlDatabases; only 1 to 10 are
		// accepted.
		expect(10059);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		// 44 is the comma token
		expect(44);
		String table = evalString(); 
		expect(44); 
		String colnames = evalString(); 
		expect(44); 
		String cells = evalString(); 
		char separator = ',';
		// An optional fifth argument sets the separator; only its first character is used, and an
		// empty string keeps the comma.
		if (currentToken==44){
			expect(44);
			String data = evalString();
			if (data.length()>0){
				separator = data.charAt(0);
			}
		} 
		if(isHalted())
			return -2;
						
		// Stage 1: parse column names
		int fieldCount = StringUtils.countFields(colnames, separator);
		// Column names and values are split with the same separator and must give the same number
		// of fields, so "a,b" with "1,2" maps a=1, b=2.
		if (fieldCount<=0){
			setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
			return -4;
		}
		int i;		
		// Stage 2: map values to column names
		int valCount = StringUtils.countFields(cells, separator);
		if(fieldCount != valCount){
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}		
		ContentValues values = new ContentValues();
		for (i = 0; i<fieldCount; i++){
			String fieldName = StringUtils.getField(colnames, i, separator);
			String cellData = StringUtils.getField(cells, i, separator);
			// An empty field such as the middle one in "a,,b" is rejected as a column name; empty
			// values are allowed.
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			values.put(fieldName, cellData);
		}
		// Stage 3: insert to database
		DatabaseHelper connection = sqlDatabases[connNum];
		int ecode = connection.insert(table, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}

	// n, table, where, column1, value1 [, column2, value2 [, column3, value3...]]
	private int sqlUpdateFromPairs() 
	{		
		expect(10060);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44);
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		String fieldName; 
		String cellData; 
		// Stage 1: map values to column names
		ContentValues values = new ContentValues();
		// Each further comma starts a column/value pair; the loop ends at the first token that is
		// not a comma, so zero pairs reach update with empty values.
		while (currentToken==44){
			if(isHalted())
				return -2;
			expect(44); 
			fieldName = evalString();
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			expect(44); 
			cellData = evalString(); 
			values.put(fieldName, cellData);
		} 		
		if(isHalted())
			return -2;
		// Stage 2: perform update
		DatabaseHelper connection = sqlDatabases[connNum];
		int ecode = connection.update(table, where, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}

	// n, table, where, columns, values [, separator]
	private int sqlUpdateItems() 
	{		
		expect(10062);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44);
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		expect(44);
		String colnames = evalString(); 
		expect(44);
		String cells = evalString(); 
		char separator = ',';
		// Same optional separator rule as sqlInsertItems.
		if (currentToken==44){
			expect(44);
			String data = evalString();
			if (data.length()>0){
				separator = data.charAt(0);
			}
		} 
		if(isHalted())
			return -2;						
		// Stage 1: parse column names
		int fieldCount = StringUtils.countFields(colnames, separator);
		if (fieldCount<=0){
			setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
			return -4;
		}
		int i;		
		// Stage 2: map values to column names
		int valCount = StringUtils.countFields(cells, separator);
		if(fieldCount != valCount){
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}		
		ContentValues values = new ContentValues();
		for (i = 0; i<fieldCount; i++){
			String fieldName = StringUtils.getField(colnames, i, separator);
			String cellData = StringUtils.getField(cells, i, separator);
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			values.put(fieldName, cellData);
		}
		// Stage 3: perform update
		DatabaseHelper connection = sqlDatabases[connNum];
		int ecode = connection.update(table, where, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}

	// n, table, where, colsarray, valsarray
	private int sqlUpdateArrays() 
	{		
		expect(10061);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44); 
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		expect(44);
		StringArray colArray = parseStringArray();
		if (null==colArray)
		{
			setError(R.string.ERR_SQLNULLCOLUMN, null);
			return -4;
		}
		// Column names must come as a one-dimensional array.
		if (1!=colArray.dimCount)
		{
			setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
			return -4;
		}
		expect(44);
		StringArray valArray = parseStringArray();
		if (null==valArray)
		{
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}
		// Unlike the other SQL statements, a halt here returns -4.
		if(isHalted())
			return -4;		
		
		// Stage 1: map values to column names
		ContentValues values = new ContentValues();
		
		int colCount = colArray.getLength();
		int i;
		// A one-dimensional value array updates every matched row with the same values; a
		// two-dimensional one gives each matched row its own values.
		if (1==valArray.dimCount)
		{
			if (colCount != valArray.getLength()){
				setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
				return -4;
			} 
			String fieldName, cellData;
			for (i = 0; i<colCount; i++){
				fieldName = colArray.get(i);
				cellData = valArray.get(i);
				if (fieldName.length()<=0) {
					setError(R.string.ERR_SQLNULLCOLUMN, null);
					return -4;
				}
				values.put(fieldName, cellData);
			}
			// Stage 2: do update
			int ecode = sqlDatabases[connNum].update(table, where, values);
			// error
			if (ecode!=0){
				setError(ecode, sqlDatabases[connNum].consumeError());
				return -4;
			}
			return -2;
		}
		else if (2==valArray.dimCount)
		{
			int rows = valArray.dims[0];
			if (colCount != valArray.dims[1]) {
				setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
				return -4;
			}
			
			String queryCols[] = new String[1];
			queryCols[0] = "_id";
			String rowId;
			DatabaseHelper connection = sqlDatabases[connNum];
			// Only the _id column is fetched; each matched row is then updated on its own by id,
			// so the array rows line up with the cursor order of this query.
			Cursor query = connection.query(table, where, "", queryCols);
			if (query == null)
			{
				setError(R.string.ERR_SQLUPDATE, connection.consumeError());
				return -4;
			}
			// The row count of the value array must equal the number of rows the where clause
			// matches, otherwise nothing is updated.
			if (rows!= query.getCount()){
				query.close();
				setError(R.string.ERR_SQLROWSNOMATCHARRAY, null);
				return -4;
			}
			query.moveToFirst();
			int j;
			String fieldName, cellData;
			for (j=0; j<rows; j++){
				rowId = Integer.toString(query.getInt(0));
				for (i = 0; i<colCount; i++){
					fieldName = colArray.get(i);
					// values are stored column by column
					cellData = valArray.get(i*rows + j);
					if (fieldName.length()<=0) {
						query.close();
						setError(R.string.ERR_SQLNULLCOLUMN, null);
						return -4;
					}
					// The same ContentValues is reused for every row; every column is overwritten
					// on each pass since all rows carry the same column names.
					values.put(fieldName, cellData);
				}
				// Stage 2: do update
				int ecode = connection.update(table, "_id = "+rowId, values);
				// error
				if (ecode!=0){
					query.close();
					setError(ecode, connection.consumeError());
					return -4;
				}
				query.moveToNext();
			}
			query.close();
			return -2;
		} else {
			setError(R.string.ERR_SQLINVALIDDIMENSIONS, null);
			return -4;
		}
	}

	private static double convertAngle(double val) 
	{
        // In radian mode angles are used as given, otherwise they are taken as degrees and
        // converted to radians.
        return radianMode?val:Math.toRadians(val);
	}

	private double netPing() {
		expect(20073);
		expect(40);
		String s = evalString();
		expect(41);
		return BrowserUtil.netPing(appContext, s);
	}

	private int tcpOpen() 
	{
		boolean noProxy=true; 
		expect(10071);
		tcpIndex = toInt(parseLogical()) - 1;
		// TCP connection numbers are 1-based, 1 to 1000.
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		if(isHalted())
			return -2;		
		expect(44);
		tcpHost = evalString();
		// port number 
		expect(44);
		tcpPort = toInt(parseLogical());
		// open mode
		expect(44);
		String data = evalString(); 
		if (data.length()!=1){
			setError(R.string.ERR_TCPINVALIDOPENMODE,null); 
			return -4;
		}
		tcpMode = data.charAt(0);
		if ( tcpMode!='c' && tcpMode!='s'){
			setError(R.string.ERR_TCPINVALIDOPENMODE,null); 
			return -4;
		}
		// Defaults used when the optional arguments are left out.
		tcpConnectTimeout=10000; 
		tcpInputTimeout=10000; 
		// last 3 params are optional 
		if (currentToken==44){ 
			expect(44);
			tcpConnectTimeout = toInt(parseLogical()); 
			if (currentToken==44){
				expect(44);
				tcpInputTimeout = toInt(parseLogical());
				if (currentToken==44){ 
					expect(44);
					// A non-zero last argument selects a different open task than the default one.
					if (toInt(parseLogical()) != 0)
						noProxy = false;
				}
			}
		} 
		if(isHalted())
			return -2;		
		// The open runs on its own thread; its result is read later through the connection state
		// and error functions.
		if (noProxy){
			new Thread(new TcpOpenTask(this)).start();
			// -3 hands control back while the background task works; -2 continues right away.
			return -3;
		}
		new Thread(new TcpOpenNoResumeTask(this)).start();
		return -2;
	}

	private int tcpClose() 
	{
		expect(10072);
		tcpIndex = toInt(parseLogical()) - 1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		if(isHalted())
			return -2;
		new Thread(new TcpCloseTask(this)).start();
		return -3;
	}

	private double tcpGetState() 
	{
		double result = 0.0d;
		
		expect(20074);
		
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return 0.0f; 
		} 
		expect(41);
		SocketConnection connection = tcpConnections[index];
		// Called for its side effects on state before state is read.
		connection.isConnected();
		result = connection.state;
		return result;
	}

	private String tcpGetError() 
	{
		expect(30073);
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return ""; 
		} 
		expect(41);
		SocketConnection connection = tcpConnections[index];
		String result;
		// The error text is returned once and then cleared, so a second call gives an empty string
		// until a new error occurs.
		if (connection.error == null ){
			result = "";
		} else {
			result = connection.error;
			connection.error = null;
		}
		return result;
	}

	private String tcpGetAddress() 
	{
		expect(30074);
		
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return ""; 
		} 
		expect(41);
		SocketConnection connection = tcpConnections[index];
		String result = new String("");
		if (connection.isConnected()){
			// A connection without an input stream or peer address is marked with state 3 and
			// gives an empty string.
			if(connection.input==null) {
				connection.state = 3;
			} else {
				InetAddress addr=connection.socket.getInetAddress();
				if(addr==null) {
					connection.state = 3;
				} else {
					result = addr.toString();
				}
			}
		}
		return result;
	}

	private double tcpGetSize() 
	{
		double result = 0.0d;
		expect(20075);
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return 0; 
		} 
		expect(41);
		if(isHalted())
			return 0;
		SocketConnection connection = tcpConnections[index];
		result = connection.available();
		return result;
	}

	private int tcpRead() 
	{
		expect(10152);
		tcpIndex = toInt(parseLogical()) - 1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (tcpResultVar==null) 
				tcpResultVar = new Variable();
			tcpResultVar.reset();
			// The target must be a plain, writable string variable, as the background task stores
			// text into it.
			if (parseVariableChecked(tcpResultVar, true)){
				if(!tcpResultVar.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(tcpResultVar.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(tcpResultVar.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					// Without the optional limit argument this large value is used.
					tcpReadLimit = 1000000; // some huge long value
					if (currentToken==44){
						expect(44);
						tcpReadLimit = toInt(parseLogical());
					}
					if(isHalted())
						return -4;		
					new Thread(new TcpReadTask(this)).start();
					return -3;				
				}
			}
		} 
		// Every path that does not start the task ends here as an error.
		return -4;
	}

	private int tcpReadLine() 
	{
		expect(10153);
		tcpIndex = toInt(parseLogical()) - 1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (tcpResultVar==null) 
				tcpResultVar = new Variable();
			tcpResultVar.reset();
			if (parseVariableChecked(tcpResultVar, true)){
				if(!tcpResultVar.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(tcpResultVar.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(tcpResultVar.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					if(isHalted())
						return -4;		
					new Thread(new TcpReadLineTask(this)).start();
					return -3;				
				}
			}
		} 
		return -4;
	}

	private int tcpReadUtf() 
	{
		expect(10154);
		tcpIndex = toInt(parseLogical()) - 1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (tcpResultVar==null) 
				tcpResultVar = new Variable();
			tcpResultVar.reset();
			if (parseVariableChecked(tcpResultVar, true)){
				if(!tcpResultVar.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(tcpResultVar.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(tcpResultVar.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					if(isHalted())
						return -4;		
					new Thread(new TcpReadUtfTask(this)).start();
					return -3;				
				}
			}
		} 
		return -4;
	}

	private int tcpWrite() 
	{
		expect(10073);
		// connection number
		tcpIndex = toInt(parseLogical())-1;
		// Connection numbers are 1-based, 1 to 1000; the text is stored in tcpText for the
		// background task.
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		expect(44);
		// get string
		tcpText = evalString();
		if(isHalted())
			return -2;
		new Thread(new TcpWriteTask(this)).start();
		return -3;
	}

	private int tcpWriteLine() 
	{
		expect(10074);
		// connection number
		tcpIndex = toInt(parseLogical())-1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		}
		expect(44);
		// get string
		tcpText = evalString();
		if(isHalted())
			return -2;
		new Thread(new TcpWriteLineTask(this)).start();
		return -3;
	}

	private int tcpWriteUtf() 
	{
		expect(10075);
		// connection number
		tcpIndex = toInt(parseLogical())-1;
		if ((tcpIndex<0)||(tcpIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		}
		expect(44);
		// get string
		tcpText = evalString();
		if(isHalted())
			return -2;
		new Thread(new TcpWriteUtfTask(this)).start();
		return -3;		
	}

    private int ftpOpen() 
    {
        int ecode=-4;
        expect(10076);
        ftpIndex = toInt(parseLogical())-1;
        // FTP session numbers are 1-based, 1 to 10.
        if ((ftpIndex<0)||(ftpIndex>=10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        if(isHalted())
        {
            return ecode;
        }
        expect(44);
        ftpHost=evalString();
        expect(44);
        ftpPort=toInt(parseLogical());
        expect(44);
        ftpUser=evalString();
        expect(44);
        ftpPassword=evalString();
        // Timeout used when the optional fifth argument is left out.
        ftpTimeout=10000;
        if (currentToken==44)
        {
            expect(44);
            ftpTimeout=toInt(parseLogical());
        }
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpOpenTask(this)).start();
        return -3;
    }

    private int ftpClose() 
    {
        int ecode=-4;
        expect(10077);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpCloseTask(this)).start();
        return -3;
    }

    private int ftpChangeDirectory() 
    {
        int ecode=-4;
        expect(10078);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpDirectory=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpChangeDirectoryTask(this)).start();
        return -3;
    }

    private int ftpGet() 
    {
        int ecode=-4;
        expect(10079);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpPath=evalString();
        expect(44);
        ftpNewPath=evalString();
        // second path is local
        ftpNewPath= FileManager.normalizePath(basePath+"/"+currentDir+"/"+ftpNewPath);
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpGetTask(this)).start();
        return -3;
    }

    private int ftpPut() 
    {
        int ecode=-4;
        expect(10080);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpPath=evalString();
        expect(44);
        ftpNewPath=evalString();
        // first path is local
        ftpPath= FileManager.normalizePath(basePath+"/"+currentDir+"/"+ftpPath);
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpPutTask(this)).start();
        return -3;
    }

    private int ftpRename() 
    {
        int ecode=-4;
        expect(10081);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpPath=evalString();
        expect(44);
        ftpNewPath=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpRenameTask(this)).start();
        return -3;
    }

    private int ftpDelete() 
    {
        int ecode=-4;
        expect(10082);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpPath=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new FtpDeleteTask(this)).start();
        return -3;
    }

    private int ftpMakeDirectory() 
    {
        int ecode=-4;
        expect(10083);
        ftpIndex = toInt(parseLogical())-1;
        if ((ftpIndex<0)||(ftpIndex>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }

        expect(44);
        ftpDirectory=evalString();
        if(isHalted()) {
            return ecode;
        }
        new Thread(new FtpMakeDirectoryTask(this)).start();
        return -3;
    }

    private int ftpRemoveDirectory()
    {
        int ecode = -4;
        expect(10084);
        ftpIndex = toInt(parseLogical()) - 1;
        if ((ftpIndex < 0) || (ftpIndex >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return ecode;
        }
        expect(44);
        ftpDirectory = evalString();
        if (isHalted()) {
            return ecode;
        }
        new Thread(new FtpRemoveDirectoryTask(this)).start();
        return -3;
    }

    private double ftpGetState()
    {
        double result = 0.0d;

        expect(20076);

        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return 0.0f;
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        result = session.state;
        return result;
    }

    private String ftpGetError()
    {
        expect(30078);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result;
        // The last error is handed out once and then cleared.
        if (session.lastError == null) {
            result = "";
        } else {
            result = session.lastError;
            session.lastError = null;
        }
        return result;
    }

    private String ftpGetReply()
    {
        expect(30079);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result = "";
        // A session that is not connected gives an empty string.
        if (session.isConnected()) {
            result = session.client.getReplyString();
        }
        return result;
    }

    private String ftpGetDirectory()
    {
        expect(30080);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result = "";
        if (session.isConnected()) {
            result = session.currentDir;
        }
        return result;
    }

    private String sqlColumnName() {
        expect(30066);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        expect(44);
        double col = toInt(parseLogical());
        expect(41);
        String result = "";
        // The whole call is parsed before this point, even when the handle is missing. Parsing
        // every argument first keeps the token position correct whether the call succeeds or
        // fails.
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.object)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                result = ((Cursor) h.object).getColumnName((int) col);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
            }
        }
        return result;
    }

    private String sqlColumnValue() {
        expect(30067);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        expect(44);
        double col = toInt(parseLogical());
        expect(41);
        String result = "";
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.object)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                // A fresh cursor sits before its first row. It is moved onto the first row so that
                // a read straight after the query works. If the move fails, the getString call
                // below still reports the error.
                if (((Cursor) h.object).isBeforeFirst()) ((Cursor) h.object).moveToFirst();
            } catch (Exception e) {
                // do nothing
            }
            try {
                result = ((Cursor) h.object).getString((int) col);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
            }
        }
        return result;
    }

    private String sqlJoinRow() {
        expect(30068);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        char sep = ',';
        // The separator argument is optional. If it is missing or empty, a comma is used, and only
        // the first character of a longer string is taken.
        if (currentToken == 44) {
            expect(44);
            String sep_s = evalString();
            if (sep_s.length() > 0) sep = sep_s.charAt(0);
        }
        expect(41);
        String result = "";
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.object)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                if (((Cursor) h.object).isBeforeFirst()) ((Cursor) h.object).moveToFirst();
            } catch (Exception e) {
                // do nothing
            }
            int fields = 0;
            try {
                fields = ((Cursor) h.object).getColumnCount();
            } catch (Exception er) {
                // do nothing
            }
            // When the column count cannot be read, fields stays 0 and the result is an empty
            // string.
            for (int i = 0; i < fields; i++) {
                String ff = null;
                try {
                    ff = ((Cursor) h.object).getString(i);
                } catch (Exception e) {
                    // Do nothing
                }
                // Values that fail to read, and SQL NULLs, both become empty fields. This way each
                // column keeps its position in the joined text.
                if (ff == null) ff = "";
                result = StringUtils.insertField(result, ff, i, sep);
            }
        }
        return result;
    }

    private StringArray sqlColumnNames() {
        expect(45011);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.object)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = 0;
            try {
                fields = ((Cursor) h.object).getColumnCount();
            } catch (Exception er) {
                // do nothing
            }
            // An empty column set is reported as an error, and null is returned instead of an
            // empty array.
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                result = new StringArray(false, 1, new int[]{fields});
                for (int i = 0; i < fields; ++i) {
                    try {
                        result.strings[i] = ((Cursor) h.object).getColumnName(i);
                    } catch (Exception e) {
                        // A column name that cannot be read leaves a null entry, so later names
                        // keep their index.
                        result.strings[i] = null;
                    }
                }
            }
        }
        return result;
    }

    private StringArray sqlTableNames() {
        expect(45012);
        expect(40);
        // BASIC channels are numbered from 1, and the array index is that number minus 1. Only
        // channels 1 to 10 are accepted.
        int channel = toInt(parseLogical()) - 1;
        StringArray result = null;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        Cursor c = null;
        if (!isHalted()) {
            // This queries the SQLite catalogue, so the names come back one row per table in
            // column 0.
            c = sqlDatabases[channel].rawQuery("SELECT (tbl_name) FROM sqlite_master WHERE type='table';");
            if (c == null) {
                setError(R.string.ERR_SQLQUERYRAW, sqlDatabases[channel].consumeError());
                return result;
            }
        }
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            // Here the row count sets the array size, because each table name is its own row.
            int fields = c.getCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOTABLENAMESFOUND, null);
            } else {
                result = new StringArray(false, 1, new int[]{fields});
                for (int i = 0; i < fields; ++i) {
                    // If the cursor runs out before the count is reached, the remaining slots stay
                    // null. This keeps the array at the size taken from getCount().
                    if (!c.moveToNext()) {
                        result.strings[i] = null;
                    } else {
                        try {
                            result.strings[i] = c.getString(0);
                        } catch (Exception e) {
                            result.strings[i] = null;
                        }
                    }
                }
            }
        }
        c.close();
        return result;
    }

    private StringArray sqlRowValues() {
        expect(45013);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        Cursor c = (Cursor) h.object;
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = c.getColumnCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                try {
                    // Only a cursor that is still before its first row is moved. A cursor already
                    // placed by the program stays on its current row.
                    if (c.isBeforeFirst()) c.moveToFirst();
                } catch (Exception e) {
                    // Do nothing
                }
                result = new StringArray(false, 1, new int[]{fields});
                for (int i = 0; i < fields; ++i) {
                    try {
                        result.strings[i] = c.getString(i);
                    } catch (Exception e) {
                        result.strings[i] = null;
                    }
                }
            }
        }
        return result;
    }

    private StringArray sqlRecords() {
        expect(45014);
        expect(40);
        ObjectHandle h = parseObjectOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        Cursor c = (Cursor) h.object;
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = c.getColumnCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                int records = c.getCount();
                if (records <= 0) {
                    setError(R.string.ERR_SQLNORECORDS, null);
                } else {
                    // The dimensions are given as records first, then columns.
                    int[] sizes = new int[]{records, fields};
                    // Transposed result: index = column * records + row
                    result = new StringArray(false, 2, sizes);
                    // The cursor is rewound to the first row so that every record is copied,
                    // wherever an earlier call left it.
                    c.moveToFirst();
                    for (int i = 0; i < records; ++i) {
                        for (int j = 0; j < fields; ++j) {
                            // Element (row i, column j) is stored at j * records + i, so each
                            // column's values sit together. With 3 records and 2 columns, row 1 of
                            // column 1 lands at index 1 * 3 + 1 = 4.
                            int index = j * records + i;
                            try {
                                result.strings[index] = c.getString(j);
                            } catch (Exception e) {
                                result.strings[index] = null;
                            }
                        }
                        // The cursor moves forward once per row, after all of that row's columns
                        // are read. Changing this order would shift values into the wrong row.
                        c.moveToNext();
                    }
                }
            }
        }
        return result;
    }

    private static int bluetoothCommand() {
        expect(10065);
        switch (currentToken) {
            case 1022: {
                expect(1022);
                // Tokens other than the two accepted ones report an invalid sensors command. The
                // method returns -2 in every case.
                BluetoothChannel.setEnabled(false);
                break;
            }
            case 10012: {
                expect(10012);
                BluetoothChannel.setEnabled(true);
                break;
            }
            default:
                setError(R.string.ERR_INVALIDSENSORSCMD, null);
        }
        return -2;
    }

    private StringArray btPairedDevices() {
        // bluetoothAvailable gates every Bluetooth call. When it is false, the arguments are not parsed at
        // all.
        if (bluetoothAvailable) {
            StringArray result = null;
            expect(45010);
            expect(40);
            char separator = ',';
            if (currentToken != 41) {
                String sep_s = evalString();
                // The separator must be exactly one character. An empty or longer string is
                // rejected here.
                if (sep_s.length() != 1) {
                    setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                    return null;
                }
                if (sep_s.length() > 0) separator = sep_s.charAt(0);
            }
            expect(41);
            if (isHalted()) return result;
            BluetoothAdapter mBluetoothAdapter = null;
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = null;
            if (mBluetoothAdapter != null) {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
            }
            // A missing adapter, or one that returns no bonded set, is reported as Bluetooth not
            // available.
            if (pairedDevices == null) {
                setError(R.string.ERR_BTNOTAVAILABLE, null);
            } else if (pairedDevices.size() > 0) {
                int fields = pairedDevices.size();
                result = new StringArray(false, 1, new int[]{fields});
                int i = 0;
                // If there are paired devices, add each one to the result
                for (BluetoothDevice device : pairedDevices) {
                    // Each entry is the device name, then the separator, then the hardware
                    // address.
                    result.strings[i++] = device.getName() + separator + device.getAddress();
                }
            } else {
                result = new StringArray(false, 1, new int[]{1});
                result.strings[0] = "none";
            }
            return result;
        } else {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return null;
        }
    }

    private double btChannelStatus() {
        expect(20071);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        double result = BluetoothChannel.NOT_CONNECTED;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            // An invalid channel returns -4.0 instead of the default 1.0.
            return -4.0;
        }
        expect(41);
        if (isHalted()) return result;
        if (!bluetoothAvailable) return 0.0;
        BluetoothAdapter mBluetoothAdapter = null;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is missing or switched off reports 6.0, whatever the state of the
        // channel.
        if (!(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())) return 6.0;
        // A channel that was never opened keeps the default result of 1.0.
        if (btChannels[channel] != null) result = btChannels[channel].getStatus();
        return result;
    }

    private double btChannelBytesAvailable() {
        double result = 0;
        expect(20072);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted() || !bluetoothAvailable) return result;
        try {
            if (btChannels[channel] != null) {
                // A channel that is not connected, or a stream that throws, reports 0 bytes
                // instead of raising an error.
                result = btChannels[channel].isConnected() ? btChannels[channel].reader.available() : 0;
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private String btChannelError() {
        expect(30069);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        // A null slot means the channel was never connected, or was disconnected and cleared.
        if (bluetoothAvailable && btChannels[channel] == null) {
            return "Not Connected";
        } else if (bluetoothAvailable) {
            return btChannels[channel].getStateText();
        } else {
            return "No Bluetooth Adapter";
        }
    }

    private String btChannelName() {
        expect(30070);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        // The lower bound here is -1, not 0. Channel number 0 maps to index -1, which selects the
        // local adapter.
        if (channel < -1 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (!bluetoothAvailable) {
            return "No Bluetooth Adapter";
        } else if (channel == -1) {
            // Get local BT device name
            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return (mBluetoothAdapter == null) ? "" : mBluetoothAdapter.getName();
        } else if (btChannels[channel] == null) {
            return "Not Connected";
        } else if (bluetoothAvailable) {
            return btChannels[channel].getDeviceName();
        }
        return "";
    }

    private String btChannelAddress() {
        expect(30071);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        // As in btChannelName, channel 0 (index -1) refers to the local adapter's own address.
        if (channel < -1 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (!bluetoothAvailable) {
            return "No Bluetooth Adapter";
        } else if (channel == -1) {
            // Get local BT device address
            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return (mBluetoothAdapter == null) ? "" : mBluetoothAdapter.getAddress();
        } else if (btChannels[channel] == null) {
            return "Not Connected";
        } else if (bluetoothAvailable) {
            return btChannels[channel].getDeviceAddress();
        }
        return "";
    }

    private int btMakeDiscoverable() {
        int result = -4;
        // Bluetooth is not available
        if (!bluetoothAvailable) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
        } else {
            int discoverableTime;
            expect(10066);
            discoverableTime = toInt(parseLogical());
            // The discoverable duration must be between 0 and 300 seconds.
            if (discoverableTime < 0 || discoverableTime > 300) {
                setError(R.string.ERR_BTBADDISCODURATION, null);
            } else {
                if (!isHalted()) {
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, discoverableTime);
                    // This only asks the system to show the discoverable prompt. The user's answer
                    // is not awaited.
                    startActivity(discoverableIntent);
                }
                result = -2;
            }
        }
        return result;
    }

    private int btConnect() {
        if (!bluetoothAvailable) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        } else {
            expect(10067);
            int channel = toInt(parseLogical()) - 1;
            if (channel < 0 || channel >= 10) {
                setError(R.string.ERR_BTINVALIDCHANNEL, null);
                return -4;
            }
            if (isHalted()) return -2;
            expect(44);
            String address = evalString();
            // The default timeout is 10000 and is used when the optional third argument is
            // missing.
            int timeout = 10000; // default timeout
            if (currentToken == 44) {
                expect(44);
                timeout = toInt(parseLogical());
            }
            // The channel object is created before the optional UUID is parsed, because setUuid
            // needs an instance.
            if (btChannels[channel] == null) btChannels[channel] = new BluetoothChannel();
            // A fourth argument, if present, sets the UUID for this connection.
            if (currentToken == 44) {
                expect(44);
                btChannels[channel].setUuid(evalString());
            }
            if (isHalted()) return -2;
            btChannels[channel].setTimeout(timeout);
            // A connect failure is reported as an invalid address, whatever the cause.
            if (!btChannels[channel].connect(address)) {
                setError(R.string.ERR_BTINVALIDADDRESS, null);
                return -4;
            }
            return -2;
        }
    }

    private int btWaitConnection() {
        if (!bluetoothAvailable) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        }
        expect(10068);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        int timeout = 10000; // default timeout
        if (currentToken == 44) {
            expect(44);
            timeout = toInt(parseLogical());
        }
        if (isHalted()) return -2;
        // The channel is reused if it already exists, so earlier settings such as name or PIN are
        // kept.
        if (btChannels[channel] == null) btChannels[channel] = new BluetoothChannel();
        if (currentToken == 44) {
            expect(44);
            btChannels[channel].setUuid(evalString());
        }
        if (isHalted()) return -2;
        btChannels[channel].setTimeout(timeout);
        // listen() waits for an incoming connection using the timeout set just before it.
        btChannels[channel].listen();
        return -2;
    }

    private int btDisconnect() {
        expect(10069);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (!isHalted() && btChannels[channel] != null) {
            // The connection is closed before the slot is cleared, so nothing is left open without
            // a reference.
            btChannels[channel].close();
            btChannels[channel] = null;
        }
        return -2;
    }

    private int btReadAsync() {
        expect(10167);
        // The channel is stored in a field instead of a local variable, because the background
        // task reads it after this method returns.
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // One Variable is reused across calls. reset() clears the binding left by the previous
        // call.
        if (btResultVar == null) btResultVar = new Variable();
        btResultVar.reset();
        // The target must be a plain, writable string variable. Each check below rejects a
        // different kind of target.
        if (!parseVariableChecked(btResultVar, true)) return -4;
        if (!btResultVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (btResultVar.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (btResultVar.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        // The default read buffer is 16 * 1024 = 16384. The optional argument replaces it.
        btReadLength = 16 * 1024;
        if (currentToken == 44) {
            expect(44);
            btReadLength = toInt(parseLogical());
        }
        if (isHalted()) return -4;
        // Launch thread        
        new Thread(new SerialReadTask(this)).start();
        // -3 is returned only after the thread is started. Every validation failure returns -4
        // before this point.
        return -3;
    }

    private int btReadLineAsync() {
        expect(10168);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // The target variable is checked the same way as in btReadAsync before the write thread
        // starts.
        if (btResultVar == null) btResultVar = new Variable();
        btResultVar.reset();
        if (!parseVariableChecked(btResultVar, true)) return -4;
        if (!btResultVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (btResultVar.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (btResultVar.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (isHalted()) return -4;
        // Launch thread        
        new Thread(new SerialReadLineTask(this)).start();
        return -3;
    }

    private int btReadUtfAsync() {
        expect(10169);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        if (btResultVar == null) btResultVar = new Variable();
        btResultVar.reset();
        if (!parseVariableChecked(btResultVar, true)) return -4;
        if (!btResultVar.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (btResultVar.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (btResultVar.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (isHalted()) return -4;
        // Launch thread        
        new Thread(new SerialReadUtfTask(this)).start();
        return -3;
    }

    private int btWrite() {
        expect(10070);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // The argument is kept in a field, and it is applied only if evaluation did not halt.
        btText = evalString();
        if (!isHalted()) btChannels[channelIndex].setName(btText);
        return -2;
    }

    private int btWriteLine() {
        expect(10170);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        btText = evalString();
        if (!isHalted()) btChannels[channelIndex].setPin(btText);
        return -2;
    }

    private int btWriteUtf() {
        expect(10171);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (btChannels[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        btText = evalString();
        if (!isHalted()) btChannels[channelIndex].setTerminator(btText);
        return -2;
    }

    private String btPeekString() {
        expect(30072);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (btChannels[channel] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return result;
        }
        // This returns the channel's buffered text as given by peekString.
        return btChannels[channel].peekString();
    }

    private static String netGetIp() {
        expect(30087);
        expect(40);
        expect(41);
        return BrowserUtil.netGetIp();
    }

    private static double applyAngleMode(double angle) {
        // The angle is returned unchanged when radianMode is set. Otherwise it is converted
        // from radians to degrees.
        return (radianMode) ? angle : Math.toDegrees(angle);
    }

    private String usbGetError() {
        // USB access requires API level 12 or higher. Older devices get an error before any
        // argument is parsed.
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
            return "";
        }
        expect(30093);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);                    
            return "";
        }
        expect(41);
        UsbSerialPort conn = usbConnections[channel];
        // The connection's lastError text is handed back once and then cleared, so a repeated call
        // returns "".
        if (conn.lastError == null) return "";
        String result = conn.lastError;
        conn.lastError = null;
        return result;
    }

	// For menu

	// usbRead
	private int usbRead() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		// The other USB statements repeat this sequence: check the API level, read the connection
		// number, then expect a comma.
		expect(10161);
		// BASIC connection numbers run 1 to 10 and are stored zero-based, so the valid range of
		// usbChannel is 0..9. For example, a program value of 1 selects usbConnections[0].
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (usbResultVar==null) usbResultVar = new Variable();
		usbResultVar.reset();
		// The output record is bound here before the connect task starts. The task reads it
		// through usbResultVar and usbReadLength on this instance, so these fields must be set before
		// the thread runs.
		if (!parseVariableChecked(usbResultVar,true)) return -4;
		if (!usbResultVar.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (usbResultVar.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (usbResultVar.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// Buffer size
		usbReadLength = 1024;
		if (currentToken==44) {
			expect(44);
			usbReadLength = toInt(parseLogical());
		}

		// An earlier parse error halts the program, so no thread is started for a statement that
		// failed to parse.
		if (isHalted()) return -4;
		new Thread(new UsbReadStringTask(this)).start();
		// -3 means the statement completes asynchronously, when the background task finishes. The
		// other statements here return -2 for done and -4 for an error.
		return -3;
	}

	// usbReadLine
	private int usbReadLine() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10162);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (usbResultVar==null) usbResultVar = new Variable();
		usbResultVar.reset();
		if (!parseVariableChecked(usbResultVar,true)) return -4;
		if (!usbResultVar.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (usbResultVar.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (usbResultVar.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// The read task fills usbResultVar from connection usbChannel, so both fields must be set
		// before start().
		if (isHalted()) return -4;
		new Thread(new UsbReadLineTask(this)).start();
		return -3;
	}

	// usbReadUtf
	private int usbReadUtf() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10163);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (usbResultVar==null) usbResultVar = new Variable();
		usbResultVar.reset();
		if (!parseVariableChecked(usbResultVar,true)) return -4;
		if (!usbResultVar.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (usbResultVar.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (usbResultVar.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// The read task stores its line in usbResultVar, which was validated above as a writable,
		// non-array string.
		if (isHalted()) return -4;
		new Thread(new UsbReadUtfTask(this)).start();
		return -3;
	}

	// usbWrite
	private int usbWrite() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10164);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// The argument is always evaluated, even when halted, so the parse position stays
		// consistent.
		usbText = evalString();	// to send

		// Send the string
		if (!isHalted()) usbConnections[usbChannel].writeRaw(usbText);

		return -2;
	}

	// usbWriteLine
	private int usbWriteLine() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10165);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		usbText = evalString();	// to send

		// Send the line
		if (!isHalted()) usbConnections[usbChannel].writeLine(usbText);

		return -2;
	}

	// usbWriteUtf
	private int usbWriteUtf() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10166);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		usbText = evalString();	// to send

		// Send the line
		if (!isHalted()) usbConnections[usbChannel].writeUtf8Line(usbText);

		return -2;
	}

	// usbGetCd
	private double usbGetCd() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20137);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This maps the CD modem line to the BASIC true value 1.0 or false value 0.0.
		if (usbConnections[port].getCd()) return 1.0;
		else return 0.0;
	}

	// usbGetCts
	private double usbGetCts() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20138);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the CTS modem line.
		if (usbConnections[port].getCts()) return 1.0;
		else return 0.0;
	}

	// usbGetDsr
	private double usbGetDsr() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20139);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the DSR line.
		if (usbConnections[port].getDsr()) return 1.0;
		else return 0.0;
	}

	// usbGetDtr
	private double usbGetDtr() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20140);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the DTR line.
		if (usbConnections[port].getDtr()) return 1.0;
		else return 0.0;
	}

	// usbGetRi
	private double usbGetRi() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20141);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		if (usbConnections[port].getRi()) return 1.0;
		else return 0.0;
	}

	// usbGetRts
	private double usbGetRts() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20142);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		if (usbConnections[port].getRts()) return 1.0;
		else return 0.0;
	}

	// usbSetDtr
	private int usbSetDtr() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10178);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		double n = parseLogical();
		if (!isHalted()) {
			// Any nonzero value asserts the line, and exactly 0 clears it.
			if (n==0.0) usbConnections[usbChannel].setDtr(false);
			else usbConnections[usbChannel].setDtr(true);
		}

		return -2;
	}

	// usbSetRts
	private int usbSetRts() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10179);
		usbChannel = toInt(parseLogical()) - 1;
		if (usbChannel<0 || usbChannel>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		double n = parseLogical();
		if (!isHalted()) {
			if (n==0.0) usbConnections[usbChannel].setRts(false);
			else usbConnections[usbChannel].setRts(true);
		}

		return -2;
	}

	// scan_barcode
	private int scanBarcode() {
		expect(10092);
		String mode = evalString().toUpperCase(Locale.US);
		expect(44);

		// Make sure we have a valid input mode
		if (!mode.equals("PRODUCT_MODE") && !mode.equals("ONE_D_MODE") && !mode.equals("QR_CODE_MODE") && !mode.equals("DATA_MATRIX_MODE")) {
			setError(R.string.ERR_INVALIDBARCODESCANMODE,null);
			return -4;
		}

		// Output variable
		Variable v = new Variable();
		if (!parseVariableChecked(v,true)) return -4;
		if (v.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (v.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		// The record is cleared before the type check, so a rejected variable never stays bound
		// for the scan result.
		barcodeFormatVar = null;

		if (!v.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		// The scan result handler fills this variable with the barcode format.
		barcodeFormatVar = v;
		expect(44);

		// Output variable
		Variable v2 = new Variable();
		if (!parseVariableChecked(v2,true)) return -4;
		if (v2.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (v2.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		barcodeTextVar = null;

		if (!v2.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		// This variable receives the decoded text.
		barcodeTextVar = v2;

		// Launch the intent
		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra("SCAN_MODE", mode);
			// The request code 42420002 routes the result back to the barcode handler. Each
			// launcher in this class uses its own code.
			startActivityForResult(intent,42420002);
			return -3;
		} catch (Exception e) {
			// ZXing barcode scanner is not installed on this device.
			Toast.makeText(Run.this, resources.getString(R.string.zxing_barcode_scanner_not_installed), Toast.LENGTH_LONG).show();

			// Return defaults
			setBarcodeResult("TOKEN_NOT_FOUND",e.getMessage());
			return -2;
		}
	}

	// File takePhoto(Filename$)
	private int takePhoto() {
		// Get the filename
		expect(10093);
		String name = evalString();

		// Make sure the filename is valid
		if (isValidFilename(name)==false) {
			setError(R.string.ERR_INVALIDFILENAME,null);
			// This returns 0 rather than -4, unlike the other error paths in this class.
			return 0;
		}

		// The name resolves against the base and current directories. normalizePath collapses the
		// doubled slashes that appear when currentDir is empty.
		String fullname = FileManager.normalizePath(basePath + "/" + currentDir + "/" + name);

		// Launch the system camera
		try {
			Uri uri = Uri.fromFile(new File(fullname));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(intent,42420003);
			// This flag is set only after a successful launch.
			waitingActivity = true;
			return -3;
		} catch (Exception e) {
			// Problem launching the camera
			Toast.makeText(this,resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
			return -2;
		}
	}

	// takeAutoPhoto
	private int takeAutoPhoto() {
		// Get the filename
		expect(10094);
		String name = evalString();

		// Make sure the filename is valid
		if (isValidFilename(name)==false) {
			setError(R.string.ERR_INVALIDFILENAME,null);
			return 0;
		}
		// The optional arguments are positional. Each one is read only when a comma follows the
		// previous argument, so flash mode must be given before quality can be.
		String flashMode = "AUTO";
		int i=0;

		// Optional flash mode
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			switch (i) {
				case 0: flashMode = "AUTO"; break;
				case 1: flashMode = "ON"; break;
				case 2: flashMode = "OFF"; break;
				default: {
					setError(R.string.ERR_INVALIDFLASHMODE,null);
					return -4;
				}
			}
		}

		// Optional photo quality
		String photoQuality = "100";
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			// Quality must lie in 1..100 inclusive.
			if (i<=0 || i>100) {
				setError(R.string.ERR_INVALIDPHOTOQUALITY,null);
				return -4;
			}
			photoQuality = Integer.toString(i);
		}

		// Optional photo delay
		String photoDelay = "2000";
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			// The delay is in the same units as the default of 2000, and values under 25 are
			// rejected.
			if (i<25) {
				setError(R.string.ERR_INVALIDPHOTODELAY,null);
				return -4;
			}
			photoDelay = Integer.toString(i);
		}

		// Create the filename
		String fullname = FileManager.normalizePath(basePath + "/" + currentDir + "/" + name);

		// Launch the camera
		try {
			Intent intent = new Intent(this,AutomaticCamera.class);
			intent.putExtra("com.velritix.basic.AutoCamera.Filename",fullname);
			intent.putExtra("com.velritix.basic.AutoCamera.FlashMode",flashMode);
			intent.putExtra("com.velritix.basic.AutoCamera.Quality",photoQuality);
			intent.putExtra("com.velritix.basic.AutoCamera.PhotoDelay",photoDelay);
			startActivityForResult(intent,42420004);
			waitingActivity = true;
			return -3;
		} catch (Exception e) {
			// Problem launching the camera
			Toast.makeText(this,resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
			return -2;
		}
	}

	// ttsIsAvailable()
	private static double ttsIsAvailable() {
		double ok = 0.0;
		expect(20039);
		expect(40);
		expect(41);
		if (tts!=null) {
			// Re-setting the current language is a probe. Its return code shows whether voice data
			// for that language is present.
			int retcode = tts.setLanguage(tts.getLanguage());
			if (retcode!=TextToSpeech.LANG_MISSING_DATA && retcode!=TextToSpeech.LANG_NOT_SUPPORTED) ok = 1.0;
		}
		return ok;
	}

	// ttsIsSpeaking()
	private static double ttsIsSpeaking() {
		expect(20040);
		expect(40);
		expect(41);
		// This returns 0.0 when the engine has not been created.
		return (tts != null && tts.isSpeaking()) ? 1.0 : 0.0;
	}

	// ttsSpeak
	private int ttsSpeak() {
		expect(10091);
		String s = evalString();
		// When no engine exists, the text is shown as a toast, or a notice appears if speech is
		// turned off in the settings.
		if (tts==null) {
			// Without speech, show the text instead
			if (!Settings.isTextToSpeech(getBaseContext())) Toast.makeText(Run.this,resources.getString(R.string.text_to_speech_disabled_in_settings), Toast.LENGTH_LONG).show();
			else Toast.makeText(Run.this,s, Toast.LENGTH_LONG).show();
		} else tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
		return -2;
	}

	// ttsSetLanguage
	private double ttsSetLanguage() {
		double ok = 0.0;
		int retcode;
		expect(20041);
		expect(40);
		String language = evalString();
		expect(41);
		if (tts!=null) {
			if (language.equalsIgnoreCase("english")) retcode = tts.setLanguage(Locale.ENGLISH);
			else if (language.equalsIgnoreCase("french")) retcode = tts.setLanguage(Locale.FRENCH);
			else if (language.equalsIgnoreCase("german")) retcode = tts.setLanguage(Locale.GERMAN);
			else if (language.equalsIgnoreCase("italian")) retcode = tts.setLanguage(Locale.ITALIAN);
			else if (language.equalsIgnoreCase("spanish")) retcode = tts.setLanguage(new Locale("es"));
			else retcode = tts.setLanguage(new Locale(language));
			if (retcode!=TextToSpeech.LANG_MISSING_DATA && retcode!=TextToSpeech.LANG_NOT_SUPPORTED) ok = 1.0;
		}
		return ok;
	}

	// sendEmail
	private int sendEmail() {
		expect(10095);
		String a_email_to = evalString();
		expect(44);
		String a_cc = evalString();
		expect(44);
		String a_bcc = evalString();
		expect(44);
		String a_subject = evalString();
		expect(44);
		String a_body = evalString();
		expect(44);
		String a_attachments = evalString();

		// Make sure there is an email address
		if (a_email_to.length()<=0 && a_cc.length()<=0 && a_bcc.length()<=0) {
			setError(R.string.ERR_NOEMAILADDRESS,null);
			return -4;
		}
		if (isHalted()) return -2;

		// Launch the email app
		try {
			Intent i;
			int howmany;
			// A single attachment goes as EXTRA_STREAM with ACTION_SEND. Two or more need
			// ACTION_SEND_MULTIPLE with a list of URIs.
			howmany = StringUtils.countFields(a_attachments,',');
			if (howmany>1) i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			else i = new Intent(Intent.ACTION_SEND);
			if (a_email_to.length()>0) i.putExtra(Intent.EXTRA_EMAIL, Run.splitArgs(a_email_to));
			if (a_cc.length()>0) i.putExtra(Intent.EXTRA_CC, Run.splitArgs(a_cc));
			if (a_bcc.length()>0) i.putExtra(Intent.EXTRA_BCC, Run.splitArgs(a_bcc));
			if (a_subject.length()>0) i.putExtra(Intent.EXTRA_SUBJECT, a_subject);
			if (a_body.length()>0) i.putExtra(Intent.EXTRA_TEXT, a_body);
			if (howmany == 1) i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + FileManager.normalizePath(basePath + "/" + currentDir + "/" + a_attachments)));
			else if (howmany>1) i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, parseFileUris(a_attachments));
			i.setType("plain/text");
			startActivityForResult(i, 42420005);
			return -3;
		} catch (Exception e) {
			Toast.makeText(appContext,resources.getString(R.string.email_app_not_installed), Toast.LENGTH_LONG).show();
		}

		// This is also reached after a failed launch, so the program continues without an error.
		return -2;
	}

	// sendEmailWithAttachments
	private int sendEmailWithAttachments() {
		String a_username, a_password, a_from, a_email_to, a_subject, a_body, a_attachments;
		expect(10096);
		a_username = evalString();
		expect(44);
		a_password = evalString();
		expect(44);
		a_from = evalString();
		expect(44);
		a_email_to = evalString();
		expect(44);
		a_subject = evalString();
		expect(44);
		a_body = evalString();
		expect(44);
		a_attachments = evalString();
		expect(44);

		// Result variable
		emailResultVar = new Variable();
		if (!parseVariableChecked(emailResultVar,true)) return -4;
		if (emailResultVar.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		// The result must be of type code 1003. It is preset to 0 before sending.
		if (emailResultVar.type.typeCode!=1003) {
			setError(R.string.ERR_INCORRECTEMAILRESULT,null);
			return -4;
		}
		emailResultVar.setNumber(0.0);

		// Make sure the username, password, sender and recipient are given
		if (a_username.length() <= 0) {
			setError(R.string.ERR_NOEMAILUSERNAME, null);
			return -4;
		} else if (a_password.length() <= 0) {
			setError(R.string.ERR_NOEMAILPASSWORD, null);
			return -4;
		} else if (a_from.length() <= 0) {
			setError(R.string.ERR_NOEMAILFROM, null);
			return -4;
		} else if (a_email_to.length() <= 0) {
			setError(R.string.ERR_NOEMAILADDRESS, null);
			return -4;
		} else if (isHalted()) return -4;

		try {
			// Initialize the email message
			emailMessage = new EmailMessage(a_username, a_password);
			emailMessage.recipients = Run.splitArgs(a_email_to);
			emailMessage.sender = a_from;
			if (a_subject.length() > 0)
				emailMessage.subject = a_subject;
			if (a_body.length() > 0)
				emailMessage.body = a_body;

			// Add all attachments
			if (a_attachments.length() > 0) {
				int howmany = StringUtils.countFields(a_attachments, ',');
				int i;
				for (i = 0; i < howmany; i++) {
					// Each comma-separated attachment path is resolved relative to the current
					// directory.
					String path = FileManager.normalizePath(basePath + "/" + currentDir + "/" + StringUtils.getField(a_attachments, i, ','));
					BodyPart part = new MimeBodyPart();
					FileDataSource source = new FileDataSource(path);
					part.setDataHandler(new DataHandler(source));
					part.setFileName(path);
					emailMessage.multipart.addBodyPart(part);
				}
			}
		} catch (Exception e) {
			// Any failure while building the message, such as a missing attachment file, shows a
			// toast and continues without setting an error.
			Toast.makeText(appContext,resources.getString(R.string.email_could_not_be_sent),Toast.LENGTH_LONG).show();
			return -2;
		}

		// Send the email
		new Thread(new SendEmailTask(this)).start();
		return -3;
	}

	// openYoutube
	private int openYoutube() {
		expect(10097);
		String url = evalString();

		// Launch the app
		if (isHalted()) return -2;
		try {
			// The argument is appended to the vnd.youtube scheme as given.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url));
			startActivityForResult(i, 42420006);
			return -3;
		} catch (Exception e) {
			Toast.makeText(appContext,resources.getString(R.string.youtube_app_not_installed), Toast.LENGTH_LONG).show();
		}
		return -2;
	}

	// ftpListFiles
	private StringArray ftpListFiles() {
		// Returns a string array containing the name of all files in a FTP file server
		expect(45004);
		expect(40);
		int session = toInt(parseLogical())-1;
		if (session<0 || session>=10) {
			setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return null;
		}
		expect(41);

		// Get the list of files
		if (isHalted()) return null;
		String list[] = ftpSessions[session].listNames();
		if (list==null) {
			// An empty or null listing gives a one-element array rather than a zero-length one.
			return new StringArray(false, 1, new int[]{1});
		}
		if (list.length<=0) {
			return new StringArray(false, 1, new int[]{1});
		}
		StringArray sa = new StringArray(false, 1, new int[]{list.length});
		// The listing array itself is installed as the array's storage.
		sa.strings = list;
		return sa;
	}

    /**
     * Returns an array with the details of files in the current folder
     */
    private StringArray ftpListFilesFull() {
        StringArray array = null;
        expect(45005);
        expect(40);
        // Session numbers are 1-based in scripts and 0-based here, so 1..10 maps to slots 0..9;
        // anything else is an error.
        final int sessionNumber = toInt(parseLogical()) - 1;
        if (sessionNumber < 0 || sessionNumber >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
        } else {
            expect(41);
            if (!isHalted()) {
                final String[] listing = ftpSessions[sessionNumber].listDetails();
                // An empty or null listing still yields a one-element array so the script always
                // gets a usable array.
                if (listing == null) {
                    array = new StringArray(false, 1, new int[]{1});
                } else if (listing.length <= 0) {
                    array = new StringArray(false, 1, new int[]{1});
                } else {
                    array = new StringArray(false, 1, new int[]{listing.length});
                    array.strings = listing;
                }
            }
        }
        return array;
    }

    /**
     * Parses a session number, two strings and a string array variable,
     * then runs the FTP task on a separate thread
     */
    private int ftpCommand() {
        int flowControl = -4;

        expect(10156);
        // The session index is kept in a field because FtpCommandTask reads it from this activity
        // on another thread.
        ftpIndex = toInt(parseLogical()) - 1;

        if (ftpIndex < 0 || ftpIndex >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
        } else {
            expect(44);
            ftpPath = evalString();
            expect(44);
            ftpNewPath = evalString();
            expect(44);

            // get output array vars
            arrayVar = new Variable();
            // The output must be a writable string array (type 1005); -3 is returned only when the
            // worker thread has started, otherwise -4.
            if (parseVariableChecked(arrayVar, true)) {
                if (arrayVar.isReadOnly()) {
                    setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else if (arrayVar.type == null || arrayVar.typeCode != 1005) {
                    setError(R.string.ERR_TYPEMISMATCHEXPECTINGSTRINGARRAY, null);
                } else if (!isHalted()) {
                    // The worker reads ftpPath, ftpNewPath and arrayVar from this object, so they
                    // must be set before start.
                    new Thread(new FtpCommandTask(this)).start();
                    flowControl = -3;
                }
            }
        }

        return flowControl;
    }

    /**
     * Returns the text read for the given file name
     */
    private String httpGetCookie() {
        String fileText = "";
        expect(30081);
        expect(40);
        final String filename = evalString();
        expect(41);
        if (!isHalted()) {
            // The file text is read only when parsing succeeded; otherwise the empty string is
            // returned.
            fileText = BrowserUtil.httpGetCookie(this, filename);
        }
        return fileText;
    }

    /**
     * Writes the given text under the given file name
     */
    private int httpSetCookie() {
        expect(10085);
        final String filename = evalString();
        expect(44);
        final String text = evalString();
        if (!isHalted()) {
            BrowserUtil.httpSetCookie(this, filename, text);
        }

        // httpSetCookie always returns -2, even when parsing failed.
        return -2;
    }

    /**
     * Parses the remote and local file names and runs the download on a separate thread
     */
    private int httpDownload() {
        int flowControl;

        expect(20077);
        // The opening and closing tokens 40 and 41 are both optional, so the call works with or
        // without them.
        if (currentToken == 40) {
            expect(40);
        }
        remoteFileName = evalString();
        expect(44);
        // The local name is joined with basePath and currentDir and normalized, e.g. base "/a",
        // dir "b", name "c.txt" gives "/a/b/c.txt".
        localFilePath = FileManager.normalizePath(basePath + "/" + currentDir + "/" + evalString());
        inDataMode = false;
        if (currentToken == 44) {
            expect(44);

            // get inDataMode flag
            if (toInt(parseLogical()) != 0) {
                inDataMode = true;
            }
        }
        if (currentToken == 41) {
            expect(41);
        }

        if (!isHalted()) {
            new Thread(new HttpDownloadTask(this)).start();
            flowControl = -3;
        } else {
            flowControl = -4;
        }

        return flowControl;
    }

    /**
     * Parses a URL and a string return variable, then runs the task on a separate thread
     */
    private int httpGet() {
        int flowControl = -4;

        expect(10157);
        httpUrl = evalString();
        expect(44);

        // get the return Variable
        if (httpResultVar == null) {
            httpResultVar = new Variable();
        }
        httpResultVar.reset();
        // The return variable must be a plain, writable string, not an array element, before the
        // task thread starts.
        if (parseVariableChecked(httpResultVar, true)) {
            if (!httpResultVar.isString()) {
                setError(R.string.ERR_TYPEMISMATCH, null);
            } else if (httpResultVar.isReadOnly()) {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
            } else if (httpResultVar.constant) {
                setError(R.string.ERR_ARRAYNOTALLOWED, null);
            } else if (!isHalted()) {
                new Thread(new HttpGetTask(this)).start();
                flowControl = -3;
            }
        }

        return flowControl;
    }

    /**
     * Parses a URL, the data to post and a string return variable, then runs the task on a separate thread
     */
    private int httpPost() {
        int flowControl = -4;

        expect(10158);
        // httpUrl and httpPostData are read by HttpPostTask on its own thread, so they are fields
        // and not locals.
        httpUrl = evalString();
        expect(44);
        httpPostData = evalString();
        expect(44);

        // get the return Variable
        if (httpResultVar == null) {
            httpResultVar = new Variable();
        }
        httpResultVar.reset();
        if (parseVariableChecked(httpResultVar, true)) {
            if (!httpResultVar.isString()) {
                setError(R.string.ERR_TYPEMISMATCH, null);
            } else if (httpResultVar.isReadOnly()) {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
            } else if (httpResultVar.constant) {
                setError(R.string.ERR_ARRAYNOTALLOWED, null);
            } else if (!isHalted()) {
                new Thread(new HttpPostTask(this)).start();
                flowControl = -3;
            }
        }

        return flowControl;
    }

    /**
     * Returns a string describing an aspect of the current system
     */
    private static String httpGetError() {
        String info = "";
        expect(30084);
        expect(40);
        expect(41);
        // The three expected tokens only consume the call syntax; the info itself takes no
        // arguments.
        info = BrowserUtil.httpGetError();
        return info;
    }

    /**
     * Switches between text mode and browser mode
     */
    private int browserCommand() {
        expect(10086);
        switch (currentToken) {
            case 1022:
                expect(1022);
                // Leaving either mode clears pending speech and the callback flag so stale page
                // events are not handled.
                currentSpeech = null;
                pageNavigating = false;
                enterTextMode();
                break;

            case 10012:
                expect(10012);
                currentSpeech = null;
                pageNavigating = false;
                initBrowser();
                break;

            default:
                setError(R.string.ERR_INVALIDHTMLBROWSERCMD, null);
                break;
        }
        // Both branches and the error branch set stepDelay to 250 and return -3.
        stepDelay = 250L;
        return -3;
    }

    /**
     * Loads html text into the browser
     */
    private int loadHtml() {
        int flowControl;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            flowControl = -4;
        } else {
            expect(10087);
            final String html = evalString();
            if (!isHalted()) {
                // The words RELOAD and BACK, in any case, are handed to loadUrl unchanged rather
                // than treated as page text, so a page whose whole text is one of them cannot be
                // shown this way.
                if (html.equalsIgnoreCase("RELOAD") || html.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(html);
                } else {
                    // set the html
                    pageNavigating = false;
                    // The text is handed over as it is ('#' and '%' stay text); pageNavigating is
                    // cleared before loading so the new page is not treated as callback navigation.
                    browserView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }

            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Loads an html file into the browser
     */
    private int loadFile() {
        int flowControl = -4;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
        } else {
            expect(10088);
            final String filename = evalString();
            if (!isHalted()) {
                // The same RELOAD and BACK words skip the file lookup; every other name is
                // resolved against basePath and currentDir before the existence check.
                if (filename.equalsIgnoreCase("RELOAD") || filename.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(filename);
                } else {
                    // set the URL of the page to be viewed
                    pageNavigating = false;
                    final String filepath = FileManager.normalizePath(basePath + "/" + currentDir + "/" + filename);
                    // A missing file sets the error and returns -4 without touching the browser.
                    if (!FileManager.isFile(filepath)) {
                        setError(R.string.ERR_FILENOTFOUND, null);
                        return flowControl;
                    }
                    String htmlFile = "file://" + filepath;
                    browserView.loadUrl(htmlFile);
                }
            }
            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Loads a url into the browser
     */
    private int loadUrl() {
        final int flowControl;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            flowControl = -4;
        } else {
            expect(10089);
            final String url = evalString();
            if (!isHalted()) {
                if (url.equalsIgnoreCase("RELOAD") || url.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(url);
                } else {
                    // set the URL of the page to be viewed
                    pageNavigating = false;
                    // Only names other than RELOAD and BACK are passed through
                    // BrowserUtil.resolveUrl.
                    browserView.loadUrl(BrowserUtil.resolveUrl(url));
                }
            }
            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Takes three plain string variables for the browser callbacks and enables them
     */
    private int htmlInput() {
        int flowControl = -4;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
        } else {
            // get the first variable
            expect(10090);
            final Variable firstVar = new Variable();
            if (parseVariableChecked(firstVar, true)) {
                if (firstVar.isReadOnly()) {
                    setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else if (firstVar.constant) {
                    setError(R.string.ERR_ARRAYNOTALLOWED, null);
                } else {
                    // Cleared before the type check so a failed call does not leave an earlier
                    // variable attached.
                    formFirstVar = null;
                    if (!firstVar.isString()) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                    } else {
                        formFirstVar = firstVar;

                        // get the second variable
                        expect(44);
                        final Variable secondVar = new Variable();
                        if (parseVariableChecked(secondVar, true)) {
                            if (secondVar.isReadOnly()) {
                                setError(R.string.ERR_CONSTANTVARIABLE, null);
                            } else if (secondVar.constant) {
                                setError(R.string.ERR_ARRAYNOTALLOWED, null);
                            } else {
                                formSecondVar = null;
                                if (!secondVar.isString()) {
                                    setError(R.string.ERR_TYPEMISMATCH, null);
                                } else {
                                    formSecondVar = secondVar;

                                    // get the third variable
                                    expect(44);
                                    final Variable thirdVar = new Variable();
                                    if (parseVariableChecked(thirdVar, true)) {
                                        if (thirdVar.isReadOnly()) {
                                            setError(R.string.ERR_CONSTANTVARIABLE, null);
                                        } else if (thirdVar.constant) {
                                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                        } else {
                                            formThirdVar = null;
                                            if (!thirdVar.isString()) {
                                                setError(R.string.ERR_TYPEMISMATCH, null);
                                            } else {
                                                formThirdVar = thirdVar;
                                                // pageNavigating is set only after all three
                                                // variables are accepted, and only then is -3
                                                // returned.
                                                pageNavigating = true;
                                                flowControl = -3;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return flowControl;
    }

    /**
     * Returns the encoded string
     */
    private String encodeText() {
        String fileText = "";
        expect(30085);
        expect(40);
        final String text = evalString();
        expect(41);
        // An isHalted check is not made here, so the text is encoded even after a parse error.
        fileText = StringEscapeUtils.escapeHtml4(text);
        return fileText;
    }

    /**
     * Returns the decoded string
     */
    private String decodeText() {
        String fileText = "";
        expect(30086);
        expect(40);
        final String text = evalString();
        expect(41);
        fileText = StringEscapeUtils.unescapeHtml4(text);
        return fileText;
    }

    /**
     * Returns the usb devices as a string array
     */
    private static StringArray listUsbDevices() {
        StringArray array = null;
        // USB host access needs API level 12 or later; on older systems an error is set and null
        // is returned.
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(45016);
            expect(40);
            expect(41);
            if (!isHalted()) {
                final String[] listing = UsbSerialPort.listDeviceNames();
                // As with the FTP listing, no devices still gives a one-element array.
                if (listing == null) {
                    array = new StringArray(false, 1, new int[]{1});
                } else {
                    final int count = listing.length;
                    if (count <= 0) {
                        array = new StringArray(false, 1, new int[]{1});
                    } else {
                        array = new StringArray(false, 1, new int[]{count});
                        for (int i = 0; i < count; i++) {
                            array.strings[i] = listing[i];
                        }
                    }
                }
            }
        }
        return array;
    }

    /**
     * Returns the usb device name as a string
     */
    private static String getFirstUsbDevice() {
        String name = null;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(30091);
            expect(40);
            expect(41);
            // This call is made without an isHalted check, so it runs even after a parse error.
            name = UsbSerialPort.findFirstDeviceName();
        }
        return name;
    }

    /**
     * Returns a numeric value for the named usb device
     */
    private double usbGetVendorId() {
        double id = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20115);
            expect(40);
            final String deviceName = evalString();
            expect(41);
            if (!isHalted()) {
                id = UsbSerialPort.getVendorId(deviceName);
            }
        }
        return id;
    }

    /**
     * Returns a numeric value for the named usb device
     */
    private double usbGetProductId() {
        double id = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20116);
            expect(40);
            final String deviceName = evalString();
            expect(41);
            if (!isHalted()) {
                id = UsbSerialPort.getProductId(deviceName);
            }
        }
        return id;
    }

    /**
     * Returns a string for the named usb device
     */
    private String usbGetDriverName() {
        String serialString = null;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(30092);
            expect(40);
            String name = evalString();
            expect(41);
            serialString = UsbSerialPort.getDriverName(name);
        }
        return serialString;
    }

    /**
     * Parses the connection settings and connects to the usb port on a separate thread
     */
    private int usbOpen() {
        int flowControl = -4;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(10159);
            // Connection numbers 1..10 map to slots 0..9 in usbConnections.
            usbChannel = toInt(parseLogical()) - 1;
            if (usbChannel < 0 || usbChannel >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                if (!isHalted()) {
                    expect(44);
                    usbPortName = evalString();
                    expect(44);
                    usbBaud = toInt(parseLogical());
                    expect(44);
                    usbDataBits = toInt(parseLogical());
                    expect(44);
                    usbStopBits = toInt(parseLogical());
                    expect(44);
                    usbParity = toInt(parseLogical());
                    // The last setting is optional and defaults to 10000.
                    usbTimeout = 10000;
                    if (currentToken == 44) {
                        expect(44);
                        usbTimeout = toInt(parseLogical());
                    }

                    // -3 is returned only when the connect thread has started; a halt after
                    // parsing gives -2, an invalid number or old API gives -4.
                    if (!isHalted()) {
                        // A listed device the user has not allowed yet is asked for first; the
                        // answer (UsbPermissionReceiver) goes on with the open.
                        UsbDevice device = UsbSerialPort.usbManager == null ? null
                                : UsbSerialPort.usbManager.getDeviceList().get(usbPortName);
                        if (device != null && !UsbSerialPort.usbManager.hasPermission(device)) {
                            UsbSerialPort.usbManager.requestPermission(device, usbPermissionIntent);
                            return -3;
                        }
                        new Thread(new UsbConnectTask(this)).start();
                        // UsbConnectTask reads the port name, baud and buffer fields from this
                        // object, so they are assigned before the thread starts.
                        return -3;
                    }
                }
                flowControl = -2;
            }
        }
        return flowControl;
    }

    /**
     * Reads from a usb connection on a separate thread
     */
    private int usbClose() {
        int flowControl = -4;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(10160);
            usbChannel = toInt(parseLogical()) - 1;
            if (usbChannel < 0 || usbChannel >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else if (!isHalted()) {
                new Thread(new UsbCloseTask(this)).start();
                flowControl = -3;
            } else {
                flowControl = -2;
            }
        }
        return flowControl;
    }

    /**
     * Returns the state of a connection
     */
    private double usbGetState() {
        double value = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20117);
            expect(40);
            // Uses the same 1..10 to 0..9 mapping as usbOpen.
            final int connectionNumber = toInt(parseLogical()) - 1;
            if (connectionNumber < 0 || connectionNumber >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                expect(41);
                // The state is read without an isHalted check, unlike usbGetSize.
                value = usbConnections[connectionNumber].state;
            }
        }
        return value;
    }

    /**
     * Returns number of characters available to be read
     */
    private double usbGetSize() {
        double value = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20118);
            expect(40);
            final int connectionNumber = toInt(parseLogical()) - 1;
            if (connectionNumber < 0 || connectionNumber >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                expect(41);
                if (!isHalted()) {
                    value = usbConnections[connectionNumber].available();
                }
            }
        }
        return value;
    }

    /**
     * Skips forward to the statement whose value list contains the given string;
     * reports a missing case when the lines run out
     */
    private int selectStringCase(final String value) {
        int flowControl = -4;
        search:
        while (!isHalted()) {
            // Inner scan: lines are advanced until a statement starts with token 10019; running
            // out of lines reports a missing case and returns -4.
            while (currentToken != 10019) {
                // advance to the next statement
                if (!advanceLine()) {
                    setError(R.string.ERR_MISSINGCASE, null);
                    return flowControl;
                }
                // Reaching token 10018 while scanning means a nested block has started;
                // skipToEndSelect moves past it so its case values are never matched against this
                // value.
                if ((currentToken = nextChar()) == 10018) {
                    skipToEndSelect();
                    continue;
                }
                // Token 10002 followed directly by 10018 ends the search without a match: the
                // current token is set to 10001 and -2 is returned, just as when a value matches.
                if (currentToken == 10002) {
                    expect(10002);
                    if (currentToken == 10018) {
                        currentToken = 10001;
                        return -2;
                    }
                }
            }

            expect(10019);
            // Token 10015 right after 10019 counts as a match for any value, so it must stay
            // after every earlier value list has been checked.
            if (currentToken == 10015) {
                expect(10015);
                return -2;
            }

            // compare the values
            if (value.equals(evalString())) {
                currentToken = 10001;
                return -2;
            }

            // A value list is read one entry at a time: each token 44 leads to one more value, and
            // when no token 44 follows, the outer loop resumes the search at the next statement.
            do {
                if (currentToken != 44) {
                    continue search;
                }
                expect(44);
            } while (!value.equals(evalString()));
            currentToken = 10001;
            return -2;
        }
        return flowControl;
    }

    /**
     * Converts an array of characters to a string
     */
    private String arrayToString() {
        String text = null;
        expect(30014);
        expect(40);
        final ArrayData array = parseArrayExpr();
        // A null array argument returns an empty string without reading the closing token.
        if (array == null) {
            text = "";
        } else {
            expect(41);
            // Only one-dimensional arrays are accepted; each value is truncated to int and then to
            // a 16-bit char, e.g. 65.9 becomes 'A'.
            if (array.dimCount != 1) {
                setError(R.string.ERR_ARRAYCHRMULTIDIM, null);
            } else {
                final StringBuffer buffer = new StringBuffer();
                if (array != null && !isHalted()) {
                    final int length = array.getLength();
                    for (int i = 0; i < length; i++) {
                        buffer.append((char) (int) array.values[i]);
                    }
                }
                text = buffer.toString();
            }
        }
        return text;
    }

    /**
     * Returns the determinant of a 2d matrix
     */
    private double matrixDeterminant() {
        double determinant = 0.0;
        expect(20119);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            // Shared by every matrix function: only two-dimensional arrays are accepted, and 0 is
            // returned on error.
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    // Matrix is built from the flat values and the first dimension; any exception
                    // from it or from the solver becomes a matrix parameter error with its
                    // message.
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    LUDecomposition dm = new LUDecomposition(matrix);
                    determinant = dm.det();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return determinant;
    }

    /**
     * Returns the condition number of a 2d matrix
     */
    private double matrixCondition() {
        double condition = 0.0;
        expect(20120);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    SingularValueDecomposition svd = new SingularValueDecomposition(matrix);
                    condition = svd.cond();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return condition;
    }

    /**
     * Returns the rank of a 2d matrix
     */
    private double matrixRank() {
        double rank = 0.0;
        expect(20121);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    SingularValueDecomposition svd = new SingularValueDecomposition(matrix);
                    rank = svd.rank();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return rank;
    }

    /**
     * Returns the norm1 of a 2d matrix
     */
    private double matrixNorm1() {
        double norm1 = 0.0;
        expect(20122);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    // Norm1 is the maximum of sum of absolute values in each column
                    double maxColSum = 0.0;
                    for (int j = 0; j < matrix.getColumnDimension(); j++) {
                        double colSum = 0.0;
                        for (int i = 0; i < matrix.getRowDimension(); i++) {
                            colSum += Math.abs(matrix.getArray()[i][j]);
                        }
                        maxColSum = Math.max(maxColSum, colSum);
                    }
                    norm1 = maxColSum;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return norm1;
    }

    /**
     * Returns the first singular value of a 2d matrix
     */
    private double matrixNorm2() {
        double norm2 = 0.0;
        expect(20123);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    SingularValueDecomposition svd = new SingularValueDecomposition(matrix);
                    // singularValues[0] is taken as the first value; an empty result would throw
                    // and be reported as a parameter error.
                    norm2 = svd.getSingularValues()[0];
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return norm2;
    }

    /**
     * Combines all elements of a 2d matrix with Maths.hypot
     */
    private double matrixNormFrobenius() {
        double sum = 0.0;
        expect(20124);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    double total = 0.0;
                    for (int i = 0; i < matrix.getRowDimension(); i++) {
                        for (int j = 0; j < matrix.getColumnDimension(); j++) {
                            // Each element is combined into the running total through Maths.hypot in
                            // row order.
                            total = Maths.hypot(total, matrix.getArray()[i][j]);
                        }
                    }
                    sum = total;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return sum;
    }

    /**
     * Returns the norm inf of a 2d matrix
     */
    private double matrixNormInf() {
        double normInf = 0.0;
        expect(20125);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    // NormInf is the maximum of sum of absolute values in each row
                    double maxRowSum = 0.0;
                    for (int i = 0; i < matrix.getRowDimension(); i++) {
                        double rowSum = 0.0;
                        for (int j = 0; j < matrix.getColumnDimension(); j++) {
                            rowSum += Math.abs(matrix.getArray()[i][j]);
                        }
                        maxRowSum = Math.max(maxRowSum, rowSum);
                    }
                    normInf = maxRowSum;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return normInf;
    }

    /**
     * Returns the trace of a 2d matrix
     */
    private double matrixTrace() {
        double trace = 0.0;
        expect(20126);
        expect(40);
        final ArrayData array = parseArrayExpr();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Jama.Matrix matrix = new Jama.Matrix(array.values, array.dims[0]);
                    double total = 0.0;
                    // Only the leading square part is summed for non-square matrices, e.g. a 2x3
                    // matrix adds data[0][0] and data[1][1].
                    for (int i = 0; i < Math.min(matrix.getRowDimension(), matrix.getColumnDimension()); i++) {
                        total += matrix.getArray()[i][i];
                    }
                    trace = total;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return trace;
    }

    /**
     * All the matrix functions follow one pattern. Every argument is parsed before the halt check,
     * so the token stream always moves past the closing parenthesis. Each operand must be rank 2.
     * Any exception from building or combining the matrices becomes ERR_MATRIXPARAMERROR carrying
     * the exception's message.
     */
    private ArrayData matrixAdd() {
        expect(40013);
        expect('(');
        ArrayData arrA = parseArrayExpr();
        expect(',');
        ArrayData arrB = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix r;
        try {
            Jama.Matrix mA = new Jama.Matrix(arrA.values, arrA.dims[0]);
            Jama.Matrix mB = new Jama.Matrix(arrB.values, arrB.dims[0]);
            // The two operands must have the same shape for an element-wise sum.
            mA.plus(mB);
            r = new Jama.Matrix(mA.getRowDimension(), mA.getColumnDimension());
            double[][] sum = r.getArray();
            for (int i = 0; i < mA.getRowDimension(); i++)
                for (int j = 0; j < mA.getColumnDimension(); j++)
                    sum[i][j] = mA.getArray()[i][j] + mB.getArray()[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage()); return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    private ArrayData matrixSubtract() {
        expect(40014);
        expect('(');
        ArrayData arrA = parseArrayExpr();
        expect(',');
        ArrayData arrB = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix r;
        try {
        	Jama.Matrix mA = new Jama.Matrix(arrA.values, arrA.dims[0]);
        	Jama.Matrix mB = new Jama.Matrix(arrB.values, arrB.dims[0]);
        	mA.plus(mB);
        	r = new Jama.Matrix(mA.getRowDimension(), mA.getColumnDimension());
        	double[][] difference = r.getArray();
        	for (int i = 0; i < mA.getRowDimension(); i++)
        	    for (int j = 0; j < mA.getColumnDimension(); j++)
        	        difference[i][j] = mA.getArray()[i][j] - mB.getArray()[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    /**
     * The product of an r×n matrix and an n×c matrix is r×c. For example, 2×3 times 3×4 gives 2×4,
     * and each entry is a dot product of length 3.
     */
    private ArrayData matrixMultiply() {
        expect(40015);
        expect('(');
        ArrayData arrA = parseArrayExpr();
        expect(',');
        ArrayData arrB = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix r;
        try {
        	Jama.Matrix mA = new Jama.Matrix(arrA.values, arrA.dims[0]);
        	Jama.Matrix mB = new Jama.Matrix(arrB.values, arrB.dims[0]);
        	// The inner dimensions must agree. Throwing here sends the failure to the catch below,
        	// so it is reported like every other matrix error.
        	if (mB.getRowDimension() != mA.getColumnDimension()) {
        	    throw new IllegalArgumentException("Matrix inner dimensions must agree.");
        	}
        	r = new Jama.Matrix(mA.getRowDimension(), mB.getColumnDimension());
        	double[][] product = r.getArray();
        	// copy each column of B once, then take its dot product with every row of A
        	double[] column = new double[mA.getColumnDimension()];
        	for (int j = 0; j < mB.getColumnDimension(); j++) {
        	    for (int k = 0; k < mA.getColumnDimension(); k++)
        	        column[k] = mB.getArray()[k][j];
        	    for (int i = 0; i < mA.getRowDimension(); i++) {
        	        double[] row = mA.getArray()[i];
        	        double s = 0.0;
        	        for (int k = 0; k < mA.getColumnDimension(); k++)
        	            s += row[k] * column[k];
        	        product[i][j] = s;
        	    }
        	}
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    private ArrayData matrixSolve() {
        expect(40016);
        expect('(');
        ArrayData arrA = parseArrayExpr();
        expect(',');
        ArrayData arrB = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mR;
        try {
            // The result is A.solve(B), where A is the first argument. Any shape or singularity
            // failure is reported through the catch.
            mR = new Jama.Matrix(arrA.values, arrA.dims[0]).solve(new Jama.Matrix(arrB.values, arrB.dims[0]));
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mR.getRowDimension(), mR.getColumnDimension()}, mR.getColumnPackedCopy());
    }

    private ArrayData matrixNegate() {
        expect(40017);
        expect('(');
        ArrayData argA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(argA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mR;
        try {
            Jama.Matrix mA = new Jama.Matrix(argA.values, argA.dims[0]);
            mR = new Jama.Matrix(mA.getRowDimension(), mA.getColumnDimension());
            double[][] r=mR.getArray();
            for (int i = 0; i < mA.getRowDimension(); i++)
                for (int j = 0; j < mA.getColumnDimension(); j++)
                    r[i][j] = -mA.getArray()[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mR.getRowDimension(), mR.getColumnDimension()}, mR.getColumnPackedCopy());
    }

    private ArrayData matrixRandom() {
        expect(40018);
        expect('(');
        // The row and column counts are full expressions, converted with toInt. Bad sizes are
        // reported by the catch.
        int rows = toInt(parseLogical());
        expect(',');
        int cols = toInt(parseLogical());
        expect(')');
        if (isHalted()) return null;
        Jama.Matrix r;
        try {
        	r = Jama.Matrix.random(rows, cols);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    private ArrayData matrixInverse() {
        expect(40019);
        expect('(');
        ArrayData argA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(argA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mC;
        try {
        	Jama.Matrix mA = new Jama.Matrix(argA.values, argA.dims[0]);
        	// The inverse is found by solving against an n×n identity built from the row count of
        	// A.
        	mC=mA.solve(Jama.Matrix.identity(mA.getRowDimension(), mA.getRowDimension()));
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mC.getRowDimension(), mC.getColumnDimension()}, mC.getColumnPackedCopy());
    }

    private ArrayData matrixIdentity() {
        expect(40020);
        expect('(');
        int rows = toInt(parseLogical());
        expect(',');
        int cols = toInt(parseLogical());
        expect(')');
        if (isHalted()) return null;
        Jama.Matrix r;
        try {
        	r = Jama.Matrix.identity(rows, cols);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    private ArrayData matrixTranspose() {
        expect(40021);
        expect('(');
        ArrayData argA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(argA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix r;
        try {
            r = new Jama.Matrix(argA.values, argA.dims[0]).transpose();
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    private ArrayData matrixSolveTranspose() {
        expect(40022);
        expect('(');
        ArrayData arrA = parseArrayExpr();
        expect(',');
        ArrayData arrB = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix r;
        try {
            Jama.Matrix mA = new Jama.Matrix(arrA.values, arrA.dims[0]);
            Jama.Matrix mB = new Jama.Matrix(arrB.values, arrB.dims[0]);
            // Both operands are transposed before solving, so the system uses the transposes of
            // the two arguments.
            r=mA.transpose().solve(mB.transpose());
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());

		return null;}
        return new ArrayData(new int[]{r.getRowDimension(), r.getColumnDimension()}, r.getColumnPackedCopy());
    }

    /**
     * This wraps the decomposition in an object handle of kind 3. choleskyIsPositiveDefinite,
     * choleskyL and choleskySolve all ask for that kind.
     */
    private ObjectHandle choleskyDecompose() {
        expect(50009);
        expect('(');
        ArrayData argA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(argA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mX;
        try {
        	mX = new Jama.Matrix(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The handle is returned only when the decomposition builds; otherwise the error is set
        // and null is returned.
        ObjectHandle oh=new ObjectHandle(3);
        try {
        	oh.object=new CholeskyDecomposition(mX);
            return oh;
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());}
        return null;
    }

    private double choleskyIsPositiveDefinite() {
        expect(20127);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(')');
        if (isHalted()) return 0.0;
        try {
        	CholeskyDecomposition oo=(CholeskyDecomposition)oh.object;
            return oo.isSPD() ? 1.0 : 0.0;
        } catch (Exception e) { setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return 0.0;}
    }

    private ArrayData choleskyL() {
        expect(40023);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(')');
        if (isHalted()) return null;
        Jama.Matrix mA;
        try {
        	CholeskyDecomposition oo=(CholeskyDecomposition)oh.object;
        	mA = new Jama.Matrix(oo.getL().getArray(),oo.getL().getRowDimension(),oo.getL().getRowDimension());
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mA.getRowDimension(), mA.getColumnDimension()}, mA.getColumnPackedCopy());
    }

    private ArrayData choleskySolve() {
        expect(40024);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(',');
        ArrayData arrA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(arrA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mR;
        try {
        	 Jama.Matrix mX = new Jama.Matrix(arrA.values, arrA.dims[0]);
        	 CholeskyDecomposition oo=(CholeskyDecomposition)oh.object;
        	 // The right-hand side must have as many rows as the decomposed matrix. Any number of
        	 // columns is allowed, and each column is solved on its own.
        	 if (mX.getRowDimension() != oo.getL().getRowDimension()) {
         	    throw new IllegalArgumentException("Matrix row dimensions must agree.");
         	 }
         	 // Solving is refused if the decomposition did not find the matrix positive definite,
         	 // since the substitutions divide by the diagonal of L.
         	 if (!oo.isSPD()) {
         	    throw new RuntimeException("Matrix is not symmetric positive definite.");
         	 }
        	 double[][] r=mX.getArrayCopy();
        	 int nx = mX.getColumnDimension();
         	 // forward substitution with L
         	 for (int k = 0; k < oo.getL().getRowDimension(); k++) {
         	    for (int i = 0; i < nx; i++) {
         	        for (int j = 0; j < k; j++) {
         	        	r[k][i] -= r[j][i]*oo.getL().getArray()[k][j];
         	        }
         	        r[k][i] /= oo.getL().getArray()[k][k];
         	    }
         	 }		             
         	 // back substitution with the transpose of L
         	 for (int k = oo.getL().getRowDimension()-1; k >= 0; k--) {
         	    for (int i = 0; i < nx; i++) {
         	        for (int j = k+1; j < oo.getL().getRowDimension(); j++) {
         	        	r[k][i] -= r[j][i]*oo.getL().getArray()[j][k];
         	        }
         	        r[k][i] /= oo.getL().getArray()[k][k];
         	    }
         	 }		    	
        	 
            mR = new Jama.Matrix(r,oo.getL().getRowDimension(),nx);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mR.getRowDimension(), mR.getColumnDimension()}, mR.getColumnPackedCopy());
    }

    /**
     * This wraps the eigenvalue decomposition in an object handle of kind 4, which eigenBlockDiagonal and
     * eigenRealValues require.
     */
    private ObjectHandle eigenDecompose() {
        expect(50010);
        expect('(');
        ArrayData argA = parseArrayExpr();
        expect(')');
        if (isHalted()) return null;
        if(argA.dimCount!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        Jama.Matrix mX;
        try {
        	mX = new Jama.Matrix(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        ObjectHandle oh=new ObjectHandle(4);
        try {
        	oh.object=new EigenvalueDecomposition(mX);
            return oh;
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());}
        return null;
    }

    private ArrayData eigenBlockDiagonal() {
        expect(40025);
        expect('(');
        ObjectHandle oh=parseObjectOperand(4);
        expect(')');
        if (isHalted()) return null;
        Jama.Matrix mA;
        try {
        	EigenvalueDecomposition oo=(EigenvalueDecomposition)oh.object;
        	mA = new Jama.Matrix(oo.getV().getRowDimension(),oo.getV().getRowDimension());
        	double[][] m=mA.getArray();
        	// Each row is cleared and then given its diagonal entry. A positive off-diagonal value
        	// goes just right of the diagonal, a negative one just left, and zero places nothing.
        	// An index outside the row ends in the catch.
        	for(int i=0;i<oo.getV().getRowDimension();i++) {
        		for(int j=0;j<oo.getV().getRowDimension();j++) 	m[i][j]=0.0;
        		m[i][i]=oo.getRealEigenvalues()[i];
        	    if (oo.getImagEigenvalues()[i]>0.0) m[i][i+1]=oo.getImagEigenvalues()[i];
        	    else if (oo.getImagEigenvalues()[i]<0.0) m[i][i-1]=oo.getImagEigenvalues()[i];
        	}
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mA.getRowDimension(), mA.getColumnDimension()}, mA.getColumnPackedCopy());
    }

    private ArrayData eigenRealValues() {
        expect(40027);
        expect('(');
        ObjectHandle oh=parseObjectOperand(4);
        expect(')');
        if (isHalted()) return null;
        double[] ha;
        try {
        	ha=((EigenvalueDecomposition)oh.object).getRealEigenvalues();
        
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The result is a one-dimensional array with one element per diagonal entry.
        return new ArrayData(new int[]{ha.length}, ha);
    }

    // array of choices
    private static String[] menuChoices = {"Edit", "Restart", "Exit"};

    private double parseDate() {
        String s;
        double date = -1;
        // Token 20032 is the function keyword itself, followed by a single string argument in
        // parentheses.
        expect(20032);
        expect('(');
        s = evalString();
        expect(')');
        try {
            // Returns -1 when the text cannot be parsed; Date.parse gives milliseconds since the
            // epoch.
            date = Date.parse(s);
        } catch (Exception ignore) {
        }
        return date;
    }

    /**
     * Returns 1 if the text parses as a double, either as written or with commas taken as decimal
     * points, and 0 otherwise.
     */
    private double isNumeric() {
        expect(20036);
        expect('(');
        String value = evalString();
        expect(')');
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e1) {
            //if convert to double failed, try to replace "," in value with "." (supports both formats)
            value = value.replace(',', '.');
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
        return 1;
    }

    private String evalLeft() {
        String s = null;
        String ret;
        int i;

        expect(30003);
        expect('(');
        s = evalString();
        if (s == null) {
            return null;
        }
        expect(',');
        i = toInt(parseLogical());
        expect(')');
        ret = null;
        try {
            // A count larger than the string returns the whole string; a negative count throws and
            // is reported as an illegal offset.
            if (i > s.length()) {
                ret = s;
            } else {
                ret = s.substring(0, i);
            }
        } catch (Exception e) {
            ret = "";
            setError(R.string.ERR_ILLEGALOFFSET, null);
        }
        return (ret);
    }

    private String evalRight() {
        String s = null;
        String ret;
        int i;

        expect(30004);
        expect('(');
        s = evalString();
        if (s == null) {
            return null;
        }
        expect(',');
        i = toInt(parseLogical());
        expect(')');
        ret = "";
        try {
            // Takes the last i characters; i larger than the length or negative throws and is
            // reported as an illegal offset.
            ret = s.substring(s.length() - i, s.length());
        } catch (Exception e) {
            ret = "";
            setError(R.string.ERR_ILLEGALOFFSET, null);
        }
        return (ret);
    }

    /**
     * Assigns into part of a string variable. With only a position the rest of the string from
     * that position is replaced; with a size, exactly size characters are replaced by the new
     * text, which may be longer or shorter. Returns -4 on error and -2 on success.
     */
    private int assignMid() {
        boolean doReplace = false;
        int offset = 0;
        int size = 0;
        String s = null;
        String r;
        String res = "";

        expect(30005);
        expect('(');
        Variable var = new Variable();

        if (!parseVariableChecked(var, true)) {
            return -4;
        }
        if (!var.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        } else if (var.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        s = var.getString();

        expect(',');
        // The position is 1-based in the program and converted to 0-based here; for example
        // position 3 on "abcdef" with size 2 and "XY" gives "abXYef".
        offset = toInt(parseLogical()) - 1;
        if (currentToken == ',') {
            expect(',');
            size = toInt(parseLogical());
        } else {
            doReplace = true;
        }
        expect(')');
        expect('=');
        r = evalString();
        if (isHalted()) {
            return -4;
        }
        res = s;
        try {
            if (doReplace) {
                res = s.substring(0, offset) + r;
            } else if (size > 0) {
                if (r.length() > 0)
                    res = s.substring(0, offset) + r + s.substring(size + offset);
                else
                    res = s.substring(0, offset) + s.substring(size + offset);
            }
        } catch (Exception e) {
            setError(R.string.ERR_ILLEGALOFFSET, null);
            return -4;
        }
        var.setString(res);
        return -2;
    }

    private String evalMid() {
        String s = null;
        String ret;
        int i, size;

        expect(30005);
        expect('(');
        s = evalString();
        expect(',');
        i = toInt(parseLogical());
        // With no size argument the default takes everything from position i to the end; for
        // example "hello" at 2 gives size 4, "ello".
        size = s.length() - i + 1;
        if (currentToken == ',') {
            expect(',');
            size = toInt(parseLogical());
        }
        expect(')');
        ret = "";
        try {
            // A negative size also means to the end of the string, and size zero returns "".
            if (size < 0) {
                ret = s.substring(i - 1, s.length());
            } else if (size > 0) {
                ret = s.substring(i - 1, i - 1 + size);
            }
        } catch (Exception e) {
            ret = "";
            setError(R.string.ERR_ILLEGALOFFSET, null);
        }
        return (ret);
    }

    static {
        currentToken = 0;
        errorCode = 0;
        returnValue = null;
        barcodeFormatVar = null;
    }

    private String replaceText() {
        String text;
        String regex;
        String replacement = null;
        // Each call first consumes its own function token and the opening parenthesis (ASCII 40).
        // Arguments are separated by commas (ASCII 44) and end with the closing parenthesis (ASCII
        // 41).
        expect(30007);
        expect(40);
        String str = evalString();
        // If any argument evaluates to null, the remaining ones are not parsed and null is
        // returned.
        if (str != null) {
            expect(44);
            String toFind = evalString();
            if (toFind != null) {
                expect(44);
                String toReplace = evalString();
                if (toReplace != null) {
                    expect(41);
                    try {
                        // The second argument is treated as a regular expression and the third as
                        // a replacement pattern with $ group references. If either is malformed,
                        // ERR_ILLEGALREPLACE is set and null is returned.
                        regex = str.replaceAll(toFind, toReplace);
                    } catch (Exception e) {
                        setError(R.string.ERR_ILLEGALREPLACE, null);
                        regex = replacement;
                    }
                } else {
                    regex = replacement;
                }
            } else {
                regex = replacement;
            }
            text = regex;
        } else {
            text = replacement;
        }
        return text;
    }

    private String repeatString() {
        int times;
        expect(30008);
        expect(40);
        String originalStr = evalString();
        expect(44);
        int count = toInt(parseLogical());
        expect(41);
        String temp = null;
        // A null string yields null. A count of zero or less yields the empty string. The count is
        // converted with toInt, so "ab" with a count of 3 gives "ababab".
        if (originalStr != null) {
            temp = "";
            for (times = 0; times < count; times++) {
                temp = temp + originalStr;
            }
        }
        return temp;
    }

    private String evalBin() {
        expect(30013);
        expect(40);
        double value = parseLogical();
        expect(41);
        int i = 0;
        String result = null;
        // Zero is handled separately so that the result is a single "0" rather than "0000".
        if (value == 0.0d) {
            result = "0";
        } else {
            // The value is truncated to a long before hex formatting, so fractions are lost.
            // Negative numbers format as 16 two's-complement hex digits and produce 64 bits.
            String hex = String.format("%X", (long) value);
            result = "";
            // Each hex digit expands to exactly four bits, so leading zeros inside the first
            // nibble are kept. For example, 5 gives "0101" and 26 (hex 1A) gives "00011010".
            while (i < hex.length()) {
                switch (hex.charAt(i)) {
                    case '0':
                        result = result + "0000";
                        break;
                    case '1':
                        result = result + "0001";
                        break;
                    case '2':
                        result = result + "0010";
                        break;
                    case '3':
                        result = result + "0011";
                        break;
                    case '4':
                        result = result + "0100";
                        break;
                    case '5':
                        result = result + "0101";
                        break;
                    case '6':
                        result = result + "0110";
                        break;
                    case '7':
                        result = result + "0111";
                        break;
                    case '8':
                        result = result + "1000";
                        break;
                    case '9':
                        result = result + "1001";
                        break;
                    case 'A':
                    case 'a':
                        result = result + "1010";
                        break;
                    case 'B':
                    case 'b':
                        result = result + "1011";
                        break;
                    case 'C':
                    case 'c':
                        result = result + "1100";
                        break;
                    case 'D':
                    case 'd':
                        result = result + "1101";
                        break;
                    case 'E':
                    case 'e':
                        result = result + "1110";
                        break;
                    case 'F':
                    case 'f':
                        result = result + "1111";
                        break;
                    default:
                        // A character that is not a hex digit replaces the whole result with a
                        // marker string, and setting i to the length ends the loop.
                        result = "TOKEN_NOT_FOUND";
                        i = hex.length();
                        break;
                }
                i++;
            }
        }
        return result;
    }

    private String evalFormat() {
        expect(30018);
        expect(40);
        double value = parseLogical();
        expect(44);
        String pattern = evalString();
        expect(41);
        String text = null;
        // Once evaluation has halted, null is returned. Otherwise a pattern that DecimalFormat
        // rejects yields the text "Invalid Format" rather than an error code.
        if (!isHalted()) {
            text = "Invalid Format";
            DecimalFormat formatter = null;
            try {
                formatter = new DecimalFormat(pattern);
            } catch (IllegalArgumentException e) {
            }
            if (formatter != null) {
                // The pattern follows java.text.DecimalFormat rules. For example, "0.00" turns
                // 3.14159 into "3.14".
                text = formatter.format(value);
            }
        }
        return text;
    }

    private String joinArrayElements() {
        char delim = ',';
        expect(30065);
        expect(40);
        String result = "";
        StringArray items = parseStringArray();
        if (items != null) {
            // Only one-dimensional arrays can be joined, and any other array sets
            // ERR_NOTONEDIMENSIONAL.
            if (items.dimCount != 1) {
                setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            } else {
                // The delimiter argument is optional and defaults to a comma. When it is given, it
                // must be exactly one character, otherwise an error is set and "" is returned
                // before the closing parenthesis is consumed.
                if (currentToken == 44) {
                    expect(44);
                    String delimiterText = evalString();
                    if (delimiterText.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        result = "";
                        return result;
                    } else if (delimiterText.length() > 0) {
                        delim = delimiterText.charAt(0);
                    }
                }
                expect(41);
                if (!isHalted()) {
                    result = "";
                    // Elements are inserted as consecutive fields separated by delim. For example,
                    // with elements a, b and c and the default delimiter, the result is "a,b,c".
                    for (int i = 0; i < items.dims[0]; i++) {
                        result = StringUtils.insertField(result, items.get(i), i, delim);
                    }
                } else {
                    result = "";
                }
            }
        }
        return result;
    }

    private ArrayBase parseArrayConstant() {
        boolean bracketFlag;
        int openBracket;
        int closeBracket;
        if (currentToken=='[') {
            openBracket='[';
            closeBracket=']';
            bracketFlag=false;
        }
        else if (currentToken=='{') {
            openBracket='{';
            closeBracket='}';
            bracketFlag=true;
        }
        else {
           setError(R.string.ERR_SYNTAX, null);
            return null;
        }
        // Continuation mode stays on while brackets and commas are read and is turned off around each
        // element parse. Every return path below must call setAllowEndOfLine(false) first.
        setAllowEndOfLine(true);

        // --- COUNT DIMENSIONS
        int dimCount=0;
        // Each leading open bracket adds one dimension, so "[[1,2],[3,4]]" gives dimCount 2.
        while (currentToken==openBracket) {
            expect(openBracket);
            dimCount++;
        }
        if (dimCount<=0) {
           setError(R.string.ERR_EXPECTINGARRAYCONST,null);
            setAllowEndOfLine(false);
            return null;
        }
        if (isHalted()) { setAllowEndOfLine(false); return null; }

        int typeId=0;
        int dataType;
        if (isStringToken(currentToken)) dataType=1002;   // string
        else {
            // trial parse to find out the element type, then rewind
            int lineStart= lineIndex;
            int charStart= charPos;
            int tokenStart= currentToken;
            parseLogical();
            lineIndex=lineStart;
            charPos=charStart;
            currentToken=tokenStart;
            dataType=1003;   // numeric
            // An object operand makes the numeric parse stop with ERR_TYPEMISMATCHOBJECT and leave
            // an ObjectHandle (type 1009) in returnValue. Only that case is turned into an object
            // array; any other error ends the parse.
            if (isHalted()) {
                if (errorCode !=R.string.ERR_TYPEMISMATCHOBJECT) {
                    setAllowEndOfLine(false); return null;
                }
                if (returnValue ==null) {
                    setAllowEndOfLine(false); return null;
                }
                if (returnValue.typeCode !=1009) {
                    setAllowEndOfLine(false); return null;
                }
                // The error is cleared so the real parse can go on, and returnValue is emptied so
                // the handle is not taken for a later result.
                setError(0, null);
                typeId=((ObjectHandle) returnValue).objectTypeId;
                returnValue=null;
                dataType=1009;   // object
            }
        }

        // --- COUNT DATA
        int dataCount=0;
        int[] entryCounts=new int[dimCount];
		int[] dims=new int[dimCount];
        ArrayList<Double> numberData=new ArrayList<Double>();
        ArrayList<String> stringData=new ArrayList<String>();
        ArrayList objectData=new ArrayList();
        int depth=dimCount;
        do {
            // Leaf values are read only at the innermost level (dataCount 0). A new leaf list
            // starts its count at zero.
            if (dataCount==0) {
                entryCounts[dataCount]=0;
                do {
                    switch (dataType) {
                        case 1002: {
                            setAllowEndOfLine(false);
                            String text=evalString();
                            if (isHalted()) return null;
                            setAllowEndOfLine(true);
                            stringData.add(text);
                            break;
                        }
                        case 1003: {
                            setAllowEndOfLine(false);
                            double number=parseLogical();
                            if (isHalted()) return null;
                            setAllowEndOfLine(true);
                            numberData.add(Double.valueOf(number));
                            break;
                        }
                        case 1009: {
                            setAllowEndOfLine(false);
                            ObjectHandle handle=parseObjectOperand(typeId);
                            if (isHalted()) return null;
                            setAllowEndOfLine(true);
                            objectData.add(handle.object);
                            break;
                        }
                        default:
                            break;
                    }
                    entryCounts[dataCount]++;
                    if (currentToken!=closeBracket)
                        expect(',');
                    if (isHalted()) {
						setAllowEndOfLine(false);
						return null;
					}
                } while (currentToken!=closeBracket &&
                        currentToken!=10001);
            }
            // An open bracket here starts a sibling group one level deeper, and it must not go
            // deeper than the dimension count found at the start.
            if (currentToken==openBracket) {
                expect(openBracket);
                if (++depth>dimCount) {
                   setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setAllowEndOfLine(false);
                    return null;
                }
                if (--dataCount<0) {
                   setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setAllowEndOfLine(false);
                    return null;
                }
            }
            	else if (currentToken==closeBracket) {
					// Continuation mode is turned off before the last closing bracket is consumed, so
					// the token after the constant is read normally.
					if (depth==1) setAllowEndOfLine(false);
					expect(closeBracket);
                if (--depth<0) {
                   setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setAllowEndOfLine(false);
                    return null;
                }
                // The first group closed at a level sets its size. A later group of another size,
                // as in "[[1,2],[3]]", gives ERR_ARRAYCONSTSIZES.
                if (dims[dataCount]==0)
                    dims[dataCount]=entryCounts[dataCount];
                else if (dims[dataCount]!=entryCounts[dataCount]) {
                   setError(R.string.ERR_ARRAYCONSTSIZES,null);
                    setAllowEndOfLine(false);
                    return null;
                }
                entryCounts[dataCount]=0;
                // After an inner group closes, the count moves one level up and counts that group
                // as one entry of its parent.
                if (depth>0) {
                    if (++dataCount>=dimCount) {
                       setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                        setAllowEndOfLine(false);
                        return null;
                    }
						// next sibling follows after ','
                    entryCounts[dataCount]++;
                    if (currentToken!=closeBracket) {
                        expect(',');
                        if (currentToken!=openBracket) {
                           setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                            setAllowEndOfLine(false);
                            return null;
                        }
                    }
                }
            }
            if (isHalted()) { setAllowEndOfLine(false); return null; }
        } while (depth>0 && currentToken!=10001);
        setAllowEndOfLine(false);
        // reverse the dimensions
        int[] finalDims;
		// bracketFlag is also passed to the setters below so the values are stored in the order
		// that matches these dimensions.
		if (bracketFlag) {
			finalDims=new int[dims.length];
			for (int i=0, j=dims.length-1; i<dims.length; i++,
					j--)
				finalDims[i]=dims[j];
		}
		else finalDims=dims;

        // --- CREATE THE ARRAY
        ArrayBase array;
        switch (dataType) {
            case 1002: {    // STRING
                StringArray strings=new StringArray(false,
                        dimCount,finalDims);
                array=strings;
                // The number of values read must fill the array exactly. Missing or extra entries
                // count as bracket errors.
                if (stringData.size()!=strings.getLength()) {
                    setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    array=null;
                    break;
                }
                new Variable(array).setStrings(stringData,bracketFlag);
                break;
            }
            case 1003: {    // NUMERIC
                ArrayData numbers=new ArrayData(false,
                        dimCount,finalDims);
                array=numbers;
                if (numberData.size()!=numbers.getLength()) {
                    setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    array=null;
                    break;
                }
                new Variable(array).setNumbers(numberData,bracketFlag);
                break;
            }
            case 1009: {    // OBJECT
                ObjectArray objects=new ObjectArray(false,
                        typeId,dimCount,finalDims);
                if (objectData.size()!=objects.getLength()) {
                    setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    array=null;
                    break;
                }
                new Variable(objects).setObjects(objectData,bracketFlag);
                array=objects;
                break;
            }
            default:
                setError(R.string.ERR_EXPECTINGARRAYCONST,null);
                array=null;
                break;
        }
        return array;
    }

    /**
     * Sums all elements of an array expression. Returns 0 on error or for an empty array.
     */
    private double sumArray() {
        double returnValue=0;
        expect(20094);
        expect('(');
        ArrayData array=parseArrayExpr();
        if (array!=null) {
            expect(')');
            if (array!=null && !isHalted()) {
                for (int i=0, count=array.getLength();
                        i<count; i++)
                    returnValue+=array.values[i];
            }
        }

        return returnValue;
    }

    /**
     * Turns a string into an array of its character codes, so "AB" gives [65, 66]. An empty string
     * raises an error and returns null.
     */
    private ArrayData stringToCharArray() {
        ArrayData result=null;
        expect(40003);
        expect('(');
        String string=evalString();
        expect(')');
        {
            if (!isHalted()) {
                if (string.length()<=0) setError(R.string.ERR_ARRAYSTRINGNULL, null);
                else {
                    int[] dims={string.length()};
                    int count=dims[0];
                    ArrayData array=new ArrayData(false,1,dims);
                    if (!isHalted()) {
                        for (int i=0; i<count; i++) {
                            try {
                                array.values[i]= string.charAt(i);
                            } catch (Exception e) { array.values[i]=0; }
                        }
                        result=array;
                    }
                }
            }
        }
        return result;
    }

    private ObjectHandle newSparseArray() {
        expect(50017);
        expect(40);
        // A sparse array may be copied from an existing one when an argument is given. Passing
        // type 11 means a handle of any other type is rejected while parsing.
        ObjectHandle objSrc = currentToken != 41 ? parseObjectOperand(11) : null;
        expect(41);
        if (isHalted()) {
            return null;
        }
        ObjectHandle obj = new ObjectHandle(11);
        try {
            if (objSrc == null) {
                obj.object = new SparseArray<>();
            } else {
                // Only the content of the copy is kept; it is placed in a fresh handle of type 11.
                obj.object = ((ObjectHandle) objSrc.copy()).object;
            }
        } catch (Exception e) {
            setError(R.string.ERR_ERRORCREATINGSPARSEARRAY, e.getMessage());
            return null;
        }
        if (obj.object == null) {
            setError(R.string.ERR_ERRORCREATINGSPARSEARRAY, null);
            return null;
        }
        return obj;
    }

    private ObjectHandle newStack() {
        expect(50014);
        expect(40);
        // As with the sparse array, an optional argument of type 12 supplies the initial contents.
        ObjectHandle objSrc = currentToken != 41 ? parseObjectOperand(12) : null;
        expect(41);
        if (isHalted()) {
            return null;
        }
        ObjectHandle obj = new ObjectHandle(12);
        try {
            if (objSrc == null) {
                obj.object = new Stack<>();
            } else {
                obj.object = ((ObjectHandle) objSrc.copy()).object;
            }
        } catch (Exception e) {
            setError(R.string.ERR_ERRORCREATINGSTACK, e.getMessage());
            return null;
        }
        if (obj.object == null) {
            setError(R.string.ERR_ERRORCREATINGSTACK, null);
            return null;
        }
        return obj;
    }

    private int addToObject() {
        expect(10175);
        ObjectHandle obj = parseObjectOperand(0);
        if (isHalted()) {
            return -4;
        }
        expect(44);
        int firstToken = currentToken;
        Variable value = new Variable();
        if (!parseVariableChecked(value, true)) {
            setError(R.string.ERR_NOSUCHVARIABLE, null);
            return -4;
        }
        if (isHalted()) {
            return -4;
        }
        // After the value, only a comma (for a position or key) or token 10001 may follow. Any
        // other token means the source was an expression instead of a plain variable.
        if (currentToken != 10001 && currentToken != 44) {
            setError(R.string.ERR_ONLYVARIABLESALLOWED, null);
            return -4;
        }
        switch (firstToken == 1004 ? value.typeCode : firstToken) {
            case 1004:
                // Scalar sources are rewrapped in fresh, non-temporary values, so the element
                // stored in the container is not tied to the source variable. The token read
                // before assignment decides which kind of wrapper is used; numeric and object
                // array elements share token 1004, so for it the element's type code decides.
                value = new Variable(new DoubleValue(false, value.getNumber()));
                break;
            case 1005:
                value = new Variable(new StringValue(false, value.getString()));
                break;
            case 1010:
                value = new Variable(new ObjectHandle(value.getObjectTypeId(), value.getObject()));
                break;
        }
        switch (obj.objectTypeId) {
            case 8:
                ArrayList list = (ArrayList) obj.object;
                if (currentToken == 44) {
                    expect(44);
                    int pos = toInt(parseLogical());
                    if (isHalted()) {
                        return -4;
                    }
                    // An ArrayList insert position may equal size(), which appends. For example,
                    // with 3 elements, positions 0 to 3 are valid.
                    if (pos < 0 || pos > list.size()) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return -4;
                    }
                    // A snapshot is stored, so later changes to the BASIC variable do not change
                    // the stored element.
                    list.add(pos, value.snapshot());
                    break;
                } else {
                    list.add(value.snapshot());
                    break;
                }
            case 9:
                HashMap map = (HashMap) obj.object;
                expect(44);
                String key = evalString();
                if (isHalted()) {
                    return -4;
                }
                // Hash keys must be non-empty. The same rule is applied when reading the value
                // back.
                if (key.length() <= 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                map.put(key, value.snapshot());
                break;
            case 10:
                try {
                    ((LinkedList) obj.object).add(value.snapshot());
                    break;
                } catch (Exception e) {
                    setError(R.string.ERR_QUEUEERROR, e.getMessage());
                    return -4;
                }
            case 11:
                SparseArray sparse = (SparseArray) obj.object;
                expect(44);
                int index = toInt(parseLogical());
                if (isHalted()) {
                    return -4;
                }
                // SparseArray keys must be non-negative. There is no upper bound, so gaps between
                // keys are allowed.
                if (index < 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                sparse.put(index, value.snapshot());
                break;
            case 12:
                try {
                    ((Stack) obj.object).add(value.snapshot());
                    break;
                } catch (Exception e) {
                    setError(R.string.ERR_STACKERROR, e.getMessage());
                    return -4;
                }
            default:
                setError(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return -4;
        }
        // -2 means the statement finished normally, and -4 means it stopped with an error.
        return -2;
    }

    private double getElementType() {
        expect(20135);
        expect(40);
        ObjectHandle obj = parseObjectOperand(0);
        if (isHalted()) {
            return 0.0d;
        }
        double res = 0.0d;
        switch (obj.objectTypeId) {
            case 8:
                ArrayList list = (ArrayList) obj.object;
                expect(44);
                int index = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index < 0 || index >= list.size()) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return 0.0d;
                }
                // A slot may hold null. Reading it gives 0 instead of an error, and an empty queue
                // or stack peek also gives 0.
                VariableType v = (VariableType) list.get(index);
                if (v == null) {
                    return 0.0d;
                }
                res = typeNumberOf(v.typeCode);
                return res;
            case 9:
                HashMap map = (HashMap) obj.object;
                expect(44);
                String key = evalString();
                expect(41);
                if (!isHalted()) {
                    if (key.length() <= 0) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return 0.0d;
                    }
                    // A missing key gives 0 and is not an error. Only an empty key is an error.
                    VariableType v2 = (VariableType) map.get(key);
                    if (v2 == null) {
                        return 0.0d;
                    }
                    res = typeNumberOf(v2.typeCode);
                    return res;
                }
                break;
            case 10:
                expect(41);
                if (!isHalted()) {
                    VariableType v3;
                    try {
                        v3 = (VariableType) ((LinkedList) obj.object).peek();
                    } catch (Exception e) {
                        // An exception from peek leaves the switch and returns res, which is still
                        // 0.
                        break;
                    }
                    if (v3 != null) {
                        res = typeNumberOf(v3.typeCode);
                    }
                    return res;
                }
                break;
            case 11:
                SparseArray sparse = (SparseArray) obj.object;
                expect(44);
                int index2 = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index2 < 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    // The negative-index path for a sparse array returns -4 rather than 0, unlike
                    // the other index errors here.
                    return -4.0d;
                }
                VariableType vb = (VariableType) sparse.get(index2);
                if (vb != null) {
                    res = typeNumberOf(vb.typeCode);
                }
                return res;
            case 12:
                expect(41);
                if (!isHalted()) {
                    VariableType v4;
                    try {
                        v4 = (VariableType) ((Stack) obj.object).peek();
                    } catch (Exception e2) {
                        break;
                    }
                    if (v4 != null) {
                        res = typeNumberOf(v4.typeCode);
                    }
                    return res;
                }
                break;
            default:
                setError(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return 0.0d;
        }
        return res;
    }

    private double getElementObjectType() {
        expect(20136);
        expect(40);
        ObjectHandle obj = parseObjectOperand(0);
        if (isHalted()) {
            return 0.0d;
        }
        VariableType v;
        double res = 0.0d;
        Variable value;
        switch (obj.objectTypeId) {
            case 8:
                ArrayList list = (ArrayList) obj.object;
                expect(44);
                int index = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index < 0 || index >= list.size()) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return 0.0d;
                }
                v = (VariableType) list.get(index);
                // The slot may hold null, so it is wrapped before reading. A Variable with null
                // data is taken to mean no value, and the result is 0.
                value = new Variable(v);
                if (value.type == null) {
                    return 0.0d;
                }
                res = value.getObjectTypeId();
                return res;
            case 9:
                HashMap map = (HashMap) obj.object;
                expect(44);
                String key = evalString();
                expect(41);
                if (!isHalted()) {
                    if (key.length() <= 0) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return 0.0d;
                    }
                    v = (VariableType) map.get(key);
                    value = new Variable(v);
                    if (value.type == null) {
                        return 0.0d;
                    }
                    res = value.getObjectTypeId();
                    return res;
                }
                break;
            case 10:
                expect(41);
                if (!isHalted()) {
                    try {
                        Queue queue = (LinkedList) obj.object;
                        v = (VariableType) queue.peek();
                        value = new Variable(v);
                    } catch (Exception e) {
                        break;
                    }
                    if (value.type != null) {
                        res = value.getObjectTypeId();
                    }
                    return res;
                }
                break;
            case 11:
                SparseArray sparse = (SparseArray) obj.object;
                expect(44);
                int index2 = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index2 < 0) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return -4.0d;
                }
                VariableType vb = (VariableType) sparse.get(index2);
                value = new Variable(vb);
                // A sparse array slot that was never set gives a null element, so the result stays
                // 0.
                if (value.type != null) {
                    res = value.getObjectTypeId();
                }
                return res;
            case 12:
                expect(41);
                if (!isHalted()) {
                    try {
                        v = (VariableType) ((Stack) obj.object).peek();
                        value = new Variable(v);
                    } catch (Exception e2) {
                        break;
                    }
                    if (value.type != null) {
                        res = value.getObjectTypeId();
                    }
                    return res;
                }
                break;
            default:
                setError(R.string.ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return 0.0d;
        }
        return res;
    }

    private StringArray listZipEntries() {
        expect(45015);
        expect(40);
        String fn = evalString();
        expect(41);
        if (isHalted()) {
            return null;
        }
        if (!isValidFilename(fn)) {
            setError(R.string.ERR_INVALIDZIPNAME, null);
            return null;
        }
        String fn2 = basePath + "/" + currentDir + "/" + fn;
        ArrayList lst = ZipLister.listEntries(fn2);
        int nz = 1;
        if (lst != null) {
            nz = lst.size();
        }
        // A missing or unreadable archive still gives a one-element array with a null entry.
        StringArray A = new StringArray(false, 1, new int[]{nz});
        if (isHalted()) {
            return null;
        }
        if (lst != null) {
            for (int i = 0; i < nz; i++) {
                A.strings[i] = (String) lst.get(i);
            }
        }
        return A;
    }

    private StringArray formatNumbers() {
        StringArray r = null;
        expect(45008);
        expect(40);
        ArrayData a = parseArrayExpr();
        if (a != null) {
            expect(41);
            if (!isHalted()) {
                // The result keeps the dimensions of the source array, so elements match one to
                // one by flat index.
                StringArray result = new StringArray(false, a.dimCount, a.getDims());
                if (!isHalted()) {
                    int l = a.getLength();
                    for (int i = 0; i < l; i++) {
                        result.strings[i] = formatNumber(a.values[i]);
                    }
                    r = result;
                }
            }
        }
        return r;
    }

    private StringArray formatNumbersWithPattern() {
        StringArray r = null;
        expect(45009);
        expect(40);
        ArrayData a = parseArrayExpr();
        if (a != null) {
            expect(44);
            String pattern = evalString();
            expect(41);
            if (!isHalted()) {
                StringArray result = new StringArray(false, a.dimCount, a.getDims());
                if (!isHalted()) {
                    DecimalFormat df;
                    try {
                        // An invalid pattern stops the statement before any element is formatted.
                        df = new DecimalFormat(pattern);
                    } catch (IllegalArgumentException e) {
                        setError(R.string.ERR_INVALIDNUMERICFORMAT, e.getMessage());
                        return null;
                    }
                    int l = a.getLength();
                    for (int i = 0; i < l; i++) {
                        result.strings[i] = df.format(a.values[i]);
                    }
                    r = result;
                }
            }
        }
        return r;
    }

    private ArrayData eigenImaginaryValues() {
        expect(40026);
        expect(40);
        ObjectHandle source = parseObjectOperand(4);
        expect(41);
        ArrayData result;
        // Errors from parsing are checked only after the closing parenthesis has been consumed, so
        // the token stream ends in the same place whether or not parsing failed.
        if (isHalted()) {
            result = null;
        } else {
            double[] values;
            try {
                // A wrong object type shows up as a ClassCastException and a missing value as an
                // exception too; both are reported as a matrix parameter error and null is
                // returned.
                values = ((EigenvalueDecomposition) source.object).getImagEigenvalues();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new ArrayData(dims, values);
        }
        return result;
    }

    private ArrayData eigenVectors() {
        expect(40028);
        expect(40);
        ObjectHandle source = parseObjectOperand(4);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                EigenvalueDecomposition solver = (EigenvalueDecomposition) source.object;
                // The eigenvector table is read as a square of size by size.
                matrix = new Jama.Matrix(solver.getV().getArray(), solver.getV().getRowDimension(), solver.getV().getRowDimension());
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createLu() {
        ObjectHandle result = null;
        expect(50011);
        expect(40);
        ArrayData input = parseArrayExpr();
        expect(41);
        if (!isHalted()) {
            // Decompositions take only two-dimensional arrays, and the row count from the first
            // dimension tells the constructor how to split the flat values.
            if (input.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                // Building the matrix sits in its own try so that a bad shape stops before an
                // ObjectHandle is made.
                try {
                    matrix = new Jama.Matrix(input.values, input.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectHandle created = new ObjectHandle(5);
                // The result is set only after the solver is built, so a failed decomposition
                // returns null instead of an object with no value.
                try {
                    created.object = new LUDecomposition(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double luDeterminant() {
        expect(20128);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                result = ((LUDecomposition) source.object).det();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                // On failure a numeric function returns 0.0 with the error set, so the caller must
                // check the error state and not the value.
                result = 0.0;
            }
        }
        return result;
    }

    private double luIsNonsingular() {
        expect(20129);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                // Truth is returned as 1.0 and falsehood as 0.0, which is also the value returned
                // on an error.
                if (((LUDecomposition) source.object).isNonsingular()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private ArrayData luPivot() {
        expect(40029);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            double[] values;
            try {
                LUDecomposition solver = (LUDecomposition) source.object;
                values = new double[solver.getL().getRowDimension()];
                // Pivot indexes are copied one by one into doubles because ArrayData holds only
                // double values.
                for (int row = 0; row < solver.getL().getRowDimension(); row++) {
                    values[row] = solver.getPivot()[row];
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new ArrayData(dims, values);
        }
        return result;
    }

    private ArrayData luLower() {
        expect(40030);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                LUDecomposition solver = (LUDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getL().getRowDimension(), solver.getU().getColumnDimension());
                double[][] cells = matrix.getArray();
                for (int row = 0; row < solver.getL().getRowDimension(); row++) {
                    for (int col = 0; col < solver.getU().getColumnDimension(); col++) {
                        // L is unit lower triangular: below the diagonal it comes from the
                        // combined lu table, the diagonal is always 1.0 and the part above it is
                        // zero.
                        if (row > col) {
                            cells[row][col] = solver.getL().getArray()[row][col];
                        } else if (row == col) {
                            cells[row][col] = 1.0;
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData luUpper() {
        expect(40031);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                LUDecomposition solver = (LUDecomposition) source.object;
                // U is square in the column count and takes the upper part of lu including its
                // diagonal; it reads lu rows up to the column count, so it relies on lu having at
                // least that many rows.
                matrix = new Jama.Matrix(solver.getU().getColumnDimension(), solver.getU().getColumnDimension());
                double[][] cells = matrix.getArray();
                for (int row = 0; row < solver.getU().getColumnDimension(); row++) {
                    for (int col = 0; col < solver.getU().getColumnDimension(); col++) {
                        if (row <= col) {
                            cells[row][col] = solver.getU().getArray()[row][col];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData luSolve() {
        expect(40032);
        expect(40);
        ObjectHandle source = parseObjectOperand(5);
        expect(44);
        ArrayData input = parseArrayExpr();
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else if (input.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                Jama.Matrix rightSide = new Jama.Matrix(input.values, input.dims[0]);
                // Shape mismatches between the right side and the decomposition are detected by
                // the solver and turn into a matrix parameter error.
                matrix = ((LUDecomposition) source.object).solve(rightSide);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createQr() {
        ObjectHandle result = null;
        expect(50012);
        expect(40);
        ArrayData input = parseArrayExpr();
        expect(41);
        if (!isHalted()) {
            if (input.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                try {
                    matrix = new Jama.Matrix(input.values, input.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectHandle created = new ObjectHandle(6);
                try {
                    created.object = new QRDecomposition(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double qrIsFullRank() {
        expect(20130);
        expect(40);
        ObjectHandle source = parseObjectOperand(6);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                if (((QRDecomposition) source.object).isFullRank()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private ArrayData qrHouseholder() {
        expect(40033);
        expect(40);
        ObjectHandle source = parseObjectOperand(6);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition solver = (QRDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getH().getRowDimension(), solver.getR().getColumnDimension());
                double[][] cells = matrix.getArray();
                for (int row = 0; row < solver.getH().getRowDimension(); row++) {
                    for (int col = 0; col < solver.getR().getColumnDimension(); col++) {
                        // The Householder part keeps qr on and below the diagonal and zeroes the
                        // rest; the diagonal stays in because it belongs to the stored vectors.
                        if (row >= col) {
                            cells[row][col] = solver.getH().getArray()[row][col];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData qrOrthogonal() {
        expect(40034);
        expect(40);
        ObjectHandle source = parseObjectOperand(6);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition solver = (QRDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getH().getRowDimension(), solver.getR().getColumnDimension());
                double[][] cells = matrix.getArray();
                // Builds Q by applying the stored Householder vectors in reverse order.
                for (int k = solver.getR().getColumnDimension() - 1; k >= 0; k--) {
                    for (int row = 0; row < solver.getH().getRowDimension(); row++) {
                        cells[row][k] = 0.0;
                    }
                    cells[k][k] = 1.0;
                    for (int col = k; col < solver.getR().getColumnDimension(); col++) {
                        // A zero in qr[k][k] marks a column with no reflection, so the column is
                        // left as the unit vector; this also avoids dividing by zero in the factor
                        // below.
                        if (solver.getH().getArray()[k][k] != 0.0) {
                            double sum = 0.0;
                            for (int row = k; row < solver.getH().getRowDimension(); row++) {
                                sum += solver.getH().getArray()[row][k] * cells[row][col];
                            }
                            // The reflection applied is I - v v^T / v_k, with v being column k of
                            // qr from row k down; for example sum 2.0 and qr[k][k] 4.0 give a
                            // factor of -0.5.
                            double factor = -sum / solver.getH().getArray()[k][k];
                            for (int row = k; row < solver.getH().getRowDimension(); row++) {
                                cells[row][col] += solver.getH().getArray()[row][k] * factor;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData qrUpper() {
        expect(40035);
        expect(40);
        ObjectHandle source = parseObjectOperand(6);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                QRDecomposition solver = (QRDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getR().getColumnDimension(), solver.getR().getColumnDimension());
                double[][] cells = matrix.getArray();
                for (int row = 0; row < solver.getR().getColumnDimension(); row++) {
                    for (int col = 0; col < solver.getR().getColumnDimension(); col++) {
                        // R above the diagonal comes from qr, but its diagonal comes from the
                        // separate diagonal array, since the diagonal of qr holds the Householder
                        // vectors.
                        if (row < col) {
                            cells[row][col] = solver.getR().getArray()[row][col];
                        } else if (row == col) {
                            cells[row][col] = solver.getR().getArray()[row][row];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData qrSolve() {
        expect(40036);
        expect(40);
        ObjectHandle source = parseObjectOperand(6);
        expect(44);
        ArrayData input = parseArrayExpr();
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else if (input.dimCount != 2) {
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                Jama.Matrix rightSide = new Jama.Matrix(input.values, input.dims[0]);
                matrix = ((QRDecomposition) source.object).solve(rightSide);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ObjectHandle createSvd() {
        ObjectHandle result = null;
        expect(50013);
        expect(40);
        ArrayData input = parseArrayExpr();
        expect(41);
        if (!isHalted()) {
            if (input.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                Jama.Matrix matrix;
                try {
                    matrix = new Jama.Matrix(input.values, input.dims[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectHandle created = new ObjectHandle(7);
                try {
                    created.object = new SingularValueDecomposition(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double svdCondition() {
        expect(20131);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                result = ((SingularValueDecomposition) source.object).cond();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdNorm() {
        expect(20132);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                // The norm is taken as the first singular value, so it assumes the solver keeps
                // them in descending order; an empty array raises an exception here, which is
                // reported as a matrix error.
                result = ((SingularValueDecomposition) source.object).getSingularValues()[0];
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdRank() {
        expect(20133);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        double result;
        if (isHalted()) {
            result = 0.0;
        } else {
            try {
                result = ((SingularValueDecomposition) source.object).rank();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private ArrayData svdDiagonal() {
        expect(40037);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition solver = (SingularValueDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getV().getRowDimension(), solver.getV().getRowDimension());
                double[][] cells = matrix.getArray();
                for (int row = 0; row < solver.getV().getRowDimension(); row++) {
                    for (int col = 0; col < solver.getV().getRowDimension(); col++) {
                        cells[row][col] = 0.0;
                    }
                    // Every row is zeroed before its diagonal is set, so no cell is left unset if
                    // a Jama.Matrix ever starts out nonzero; the diagonal comes from the singular
                    // values in order.
                    cells[row][row] = solver.getSingularValues()[row];
                }
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData svdLeft() {
        expect(40039);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition solver = (SingularValueDecomposition) source.object;
                // The left factor is given at most one column more than there are rows, capped by
                // the column count; for example 3 rows and 5 columns give a 3 by 4 result.
                matrix = new Jama.Matrix(solver.getU().getArray(), solver.getU().getRowDimension(), Math.min(solver.getU().getRowDimension() + 1, solver.getV().getRowDimension()));
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData svdRight() {
        expect(40040);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            Jama.Matrix matrix;
            try {
                SingularValueDecomposition solver = (SingularValueDecomposition) source.object;
                matrix = new Jama.Matrix(solver.getV().getArray(), solver.getV().getRowDimension(), solver.getV().getRowDimension());
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.getRowDimension(), matrix.getColumnDimension()};
            result = new ArrayData(dims, matrix.getColumnPackedCopy());
        }
        return result;
    }

    private ArrayData svdSingularValues() {
        expect(40038);
        expect(40);
        ObjectHandle source = parseObjectOperand(7);
        expect(41);
        ArrayData result;
        if (isHalted()) {
            result = null;
        } else {
            double[] values;
            try {
                // The singular values array is passed straight to ArrayData without a copy here, as
                // the eigenvalues are above.
                values = ((SingularValueDecomposition) source.object).getSingularValues();
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new ArrayData(dims, values);
        }
        return result;
    }

    private ObjectHandle createArrayList() {
        ObjectHandle result = null;
        expect(50016);
        expect(40);
        ObjectHandle source;
        // An empty argument list creates a new, empty list.
        if (currentToken != 41) {
            source = parseObjectOperand(8);
        } else {
            source = null;
        }
        expect(41);
        if (!isHalted()) {
            ObjectHandle created = new ObjectHandle(8);
            try {
                if (source == null) {
                    created.object = new ArrayList<>();
                } else {
                    // The new list takes the value of the copied object, not the source's value,
                    // so the two lists do not share one instance.
                    created.object = ((ObjectHandle) source.copy()).object;
                }
            } catch (Exception e) {
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, e.getMessage());
                return result;
            }
            // A copy whose value is null counts as a failure, so the caller never gets a list
            // object with no list inside.
            if (created.object == null) {
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, null);
            } else {
                result = created;
            }
        }
        return result;
    }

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
					table.object = new HashMap<>();
				} else {
					// The new table takes the value of a copy of the source, not the source's own
					// value.
					table.object = ((ObjectHandle) source.copy()).object;
				}
			} catch (Exception e) {
				setError(R.string.ERR_ERRORCREATINGHASHTABLE, e.getMessage());
				return result;
			}
			if (table.object == null) {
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
					queue.object = new LinkedList<>();
				} else {
					queue.object = ((ObjectHandle) source.copy()).object;
				}
			} catch (Exception e) {
				setError(R.string.ERR_ERRORCREATINGQUEUE, e.getMessage());
				return result;
			}
			if (queue.object == null) {
				setError(R.string.ERR_ERRORCREATINGQUEUE, null);
			} else {
				result = queue;
			}
		}
		return result;
	}

	private void skipUntil(int stopToken) {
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
				skipUntil(41);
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
				parseVariableChecked(new Variable(), true);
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

	// Parses a number, retrying with ',' as the decimal separator; 0 if neither works.
	static double parseDoubleLenient(String text) {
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
	 * Returns -4 when position is 0, -2 when a separator other than ',' follows an item, and
	 * otherwise the last parsed jump target.
	 */
	private int pickJumpTarget(int position) {
		int target = -4;
		while ((position--) > 0) {
			target = parseJumpTarget();

			if (position <= 0)
				continue;
			if (currentToken != 44) { // ','
				target = -2;
				break;
			}
			expect(44); // ','
		}
		return target;
	}

	private static long toLong(double num) {
		// The bounds compare as doubles, so 2^63 itself passes this test; the cast below then saturates
		// to Long.MAX_VALUE.
		if (num < Long.MIN_VALUE || num > Long.MAX_VALUE) {
			setError(R.string.ERR_VALUEOUTOFRANGE, null);
		}

		if (num != (long) num) {
			setError(R.string.ERR_NOTINT, null);
		}

		return (long) num;
	}

	private static double typeNumberOf(int typeCode) {
		switch (typeCode) {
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

	// Opens the input dialog (1) for INPUT and EDIT: the typed text goes to 'target'.
	private void showInputDialog(Variable target, String prompt, boolean numeric, String text) {
		inputTarget = target;
		dialogMessage = prompt;
		numericInput = numeric;
		inputDefault = text;
		showDialog(1);
	}

	// FORMATTIME$: a time in milliseconds since 1970 written with a SimpleDateFormat pattern;
	// a pattern it rejects gives "Invalid Format", as FORMAT$ does.
	private static String formatDate(long time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(time));
		} catch (IllegalArgumentException e) {
			return "Invalid Format";
		}
	}

	// DIM of a numeric array: an existing one is sized again in place, so that other holders
	// of it see the new size; otherwise it is made.
	private static ArrayBase getOrCreateArray(int id, int dimCount, int[] dims) {
		VariableType existing = compiler.getVariable(id);
		if (existing instanceof ArrayData) {
			((ArrayData) existing).allocate(dimCount, dims);
			return (ArrayData) existing;
		}
		ArrayData array = new ArrayData(false, dimCount, dims);
		compiler.setVariable(id, array);
		return array;
	}

	// DIM of an object array holding objects of the given type.
	private static ArrayBase createObjectArray(int id, int objectTypeId, int dimCount, int[] dims) {
		ObjectArray array = new ObjectArray(false, objectTypeId, dimCount, dims);
		compiler.setVariable(id, array);
		return array;
	}

	// A volume from 0 to 1, as the ear hears it, into the sound pressure the player takes: a
	// logarithmic curve over LOG_SCALE decades.
	private static float toSoundPressure(float volume) {
		return (float) ((Math.pow(10, volume * LOG_SCALE) - 1) / (Math.pow(10, LOG_SCALE) - 1));
	}

	// How much an image of width x height must shrink to fit the screen (below 1 when it is
	// larger).
	private float getScreenScale(int width, int height) {
		Display display = getWindowManager().getDefaultDisplay();
		return Math.min((float) display.getWidth() / width, (float) display.getHeight() / height);
	}
}
