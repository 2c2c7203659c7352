package com.velritix.basiccore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    static Context appContext;

    static FileManager[] files;
    static DatabaseHelper[] channels;

	static MediaPlayer[] mediaPlayers;

    static ArrayCell[] arrayCells;

	static SocketConnection[] entries;
	static FtpClient[] ftpSessions;

	static UsbSerialPort[] usbConnections;

    private static String iCodeDir = Run.baseDir + "/iCode";
    private static String dataDir = Run.baseDir + "/Data";
    private static String pendingInput2 = null;

    private static int callDepth = 0;
    private static int callDepth2 = 0;
    private static int lineState = 0;
    private static VariableType returnValue = null;
    private static Scope compiler = null;
    static Variable arrayVar2 = null;
    static String basePath = "";
    static String currentDir = "";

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

    private static String outputText = null;
    private static int orientation = 0;
    private static TextView outputView = null;

    static Variable buttonVariable = null;
    private static int decimalPlaces = -1;
    private static int padDigits = -1;
    private static boolean forceSN = false;
    private static boolean echoEnabled = true;
    private static boolean bigNumFixedMode = true;
    static boolean running = false;
    private static boolean debugMode = false;
    private static boolean pendingFlag = false;
    private static int pauseCount = 0;
    static boolean awaitingKey = false;
    private static long lastTimestamp = 0L;
    static long elapsedTime = 0L;
    static CountDownTimer countdownTimer = null;
    static boolean hasRandomSeed = false;
    static boolean accelActive = false;

    private static Variable pendingInput = null;
    private static Variable pendingLine2 = null;
    private static Variable activeGraph = null;
    private static Variable pendingLine4 = null;

    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Gravity.LEFT;
    private static final int whiteColor = Color.argb(255,255,255,255);
    private static final int colorGray = Color.argb(255,180,180,180);
    static int foreColor = Run.whiteColor;
    private static int backColor = Run.colorGray;
    static boolean graphicsMode = false;
    private static GraphicsView graphicsView = null;
    static boolean browserMode = false;

    private static boolean strictMode = true;

    private static boolean lineCallPending = false;

    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float lightLevel = 0.0f;
    private static float[] magneticValues = new float[3];
    private static float[] orientationValues = new float[3];

    private static float compassAzimuth = 0.0f;
    private static float lastRoll = 0.0f;
    private static float lastAzimuth = 0.0f;

    private static LocationManager locationManager = null;

    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    private static Location lastLocation = null;
    private static int gpsStatus = 0;

    private static TextToSpeech tts = null;

    static Resources resources = null;

    static boolean stopping = false;

    static String currentSpeech = null;

    private static Variable choiceList = null;
    private static Variable choiceResult = null;

    private static Variable outArrayThree = null;

    private static Variable barcodeModeRecord = null;
    private static Variable barcodeTypeRecord = null;

    private static boolean ftpEnabled = false;

    com.a.a.a.a.h analyticsTracker;
    int statusCode;
    private BroadcastReceiver broadcastReceiver = null;
    Handler handler = new Handler();
    Runnable refreshTask = new StepRunnable(this);
    private long counter = 1L;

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
                setError(Strings.ERR_ILLEGALFIXDECIMAL, null);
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
                setError(Strings.ERR_ILLEGALFORCESNFLAG, null);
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
                setError(Strings.ERR_ILLEGALPADDIGITS, null);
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
            setError(Strings.ERR_INVALIDTEXTSIZE, null);
            return parseIndex;
        }
        fontSize = (float)color;
        // The text view is updated only in plain text mode; graphics and browser mode just keep
        // the value.
        if(!Run.graphicsMode && !Run.browserMode) Run.outputView.setTextSize(Run.fontSize);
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
                setError(Strings.ERR_INVALIDTEXTMONO, null);
                break;
        }
        if(!graphicsMode && !browserMode) outputView.setTypeface(typeface);
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextWrap(){
        int parseIndex = -4;
        expect(10110);
        if(graphicsMode || browserMode) {
            setError(Strings.ERR_INVALIDTEXTWRAPNORMAL, null);
            return parseIndex;
        }
        switch(currentToken){
            case 1022:
                expect(1022);
                // Token 1022 (DEFAULT) selects no-wrap and 10012 (MONOSPACE) selects wrapping.
                showNoWrapScreen();
                break;

            case 10012:
                expect(10012);
                showWrapScreen();
                break;

            default:
                setError(Strings.ERR_INVALIDTEXTWRAP, null);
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
            setError(Strings.ERR_INVALIDTEXTALIGN, null);
            return parseIndex;
        }
        // -1 is left, 1 is right and 0 is centred.
        if(color == -1) fontStyle = Gravity.LEFT;
        else if(color == 1) fontStyle = Gravity.RIGHT;
        else fontStyle = Gravity.CENTER_HORIZONTAL;
        if(!graphicsMode && !browserMode) outputView.setGravity(fontStyle);
        parseIndex = -2;
        return parseIndex;
    }

    private int setTextColor(){
        int parseIndex = -4;
        expect(10112);
        double red = parseLogical();
        if(red < 0 || red > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        // Components are given in percent and scaled to 0 to 255, for example 50 gives 127.5,
        // which the int cast truncates to 127.
        red *= 2.55;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green *= 2.55;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        blue *= 2.55;
        // When the fourth argument is omitted alpha defaults to 100 percent, which scales to 255
        // (fully opaque).
        double alfa = 100.0;
        if(currentToken == 44){ //,
            expect(44);
            alfa = parseLogical();
            if(alfa < 0 || alfa > 100){
                setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
                return parseIndex;
            }
        }
        alfa *= 2.55;
        foreColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        if(!Run.graphicsMode && !Run.browserMode) Run.outputView.setTextColor(foreColor);
        parseIndex = -2;
        return parseIndex;
    }

    private int setSecondaryTextColor(){
        int parseIndex = -4;
        expect(10113);
        double red = parseLogical();
        if(red < 0 || red > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        red *= 2.55;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green *= 2.55;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        blue *= 2.55;
        double alfa = 100.0;
        if(currentToken == 44){ //,
            expect(44);
            alfa = parseLogical();
            if(alfa < 0 || alfa > 100){
                setError(Strings.ERR_INVALIDTEXTCOLORVALUE, null);
                return parseIndex;
            }
        }
        alfa *= 2.55;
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
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
                return parseIndex;
            }
        }
        foreColor = Color.argb((int)alfa, (int)red, (int)green, (int)blue);
        if(!Run.graphicsMode && !Run.browserMode) Run.outputView.setTextColor(foreColor);
        parseIndex = -2;
        return parseIndex;
    }

    private int setSecondaryTextColorArgb(){
        int parseIndex = -4;
        expect(10115);
        double red = parseLogical();
        if(red < 0 || red > 255){
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(Strings.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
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
            setError(Strings.ERR_INVALIDORIENTATIONVALUE, null);
            return parseIndex;
        }
        // -3 makes the run loop end its time slice so the orientation can be applied; the 250 ms
        // delay lets that happen before execution resumes.
        parseIndex = -3;
        // below API level 9 the values 3 and 4 fall back to 1 and 2
        orientation = Build.VERSION.SDK_INT < 9 && color > 2 ? color - 2 : color;
        elapsedTime = 250L;
        return parseIndex;
    }

    private double isNumericString(){
        expect(20035);
        expect(40); //(
        String argument = evalString();
        expect(41); //)
        return BigNumber.isNumeric(argument) ? 1.0 : 0.0;
    }
    private String formatNumber(){
        expect(30019);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String pattern = evalString();
        expect(41); //)
        // After an argument error, formatting is skipped and an empty string is returned.
        if(isHalted()) return "";
        try{
            return BigNumber.format(number, pattern);
        }catch(NumberFormatException e){
            setError(Strings.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String formatNumberCustom(){
        expect(30020);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String pattern = evalString();
        expect(41); //)
        if(isHalted()) return "";
        try{
            return BigNumber.formatCustom(number, pattern);
        }catch(NumberFormatException e){
            setError(Strings.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String formatNumberScientific(){
        expect(30021);
        expect(40); //(
        String number = evalString();
        expect(44); //,
        String fmt = evalString();
        expect(41); //)
        if(isHalted()) return "";
        try{
            return BigNumber.formatScientific(number, fmt);
        }catch(NumberFormatException e){
            setError(Strings.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigDivide(){
        expect(30022);
        expect(40); //(
        String dividend = evalString();
        expect(44); //,
        String divisor = evalString();
        int maxDigits = BigNumber.defaultMaxDigits();
        if(currentToken == 44){ //,
            expect(44);
            maxDigits = toInt(parseLogical());
        }
        expect(41); //)
        if(isHalted()) return "";
        // maxDigits 0 is allowed and only negative values are rejected; the zero-divisor check
        // comes inside the try so a malformed divisor is reported as a format error.
        if(maxDigits < 0){
            setError(Strings.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }
        try{
            if(BigNumber.isZero(divisor)){
                setError(Strings.ERR_DIVIDEBYZERO, null);
                return "";
            }
            return BigNumber.divide(dividend, divisor, maxDigits);
        }catch(NumberFormatException e){
            setError(Strings.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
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
            builder.setTitle(resources.getString(Strings.confirm_exit));
            builder.setMessage(resources.getString(Strings.are_you_sure_you_want_to_exit));
            builder.setPositiveButton(resources.getString(Strings.yes), new ExitConfirmListener(this));

            builder.setNegativeButton(resources.getString(Strings.no), new ExitCancelListener(this));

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
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if(android_id == null) android_id = "?";
			analyticsTracker.a(2, "DeviceID", android_id);
			analyticsTracker.a(3, "Program", FileManager.fileName(programPath));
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
        compiler = new Scope();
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
        showWrapScreen();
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
        ext = FileManager.extension(programPath);
        if (ext.equalsIgnoreCase("bas")) {
            compiledPath = iCodeDir + "/" + FileManager.baseName(programPath) + ".iCode";
            // Reuse compiled iCode only when it is strictly newer than the source; an equal
            // timestamp recompiles, and doCompile makes the fresh compile get saved after loading.
            if(FileManager.exists(compiledPath) && FileManager.lastModified(programPath) < FileManager.lastModified(compiledPath)) { //Existing iCode is newer than the source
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
                            setError(Strings.ERR_NOTALLOWEDINFUNCTION, null);
                            return;
                        }

                    case -2:
                        if (!advanceLine()) {
                            // Falling off the end while subroutine calls are still open means an
                            // END SUB was never reached; inside a function this is a hard error,
                            // at top level only a message before stopping.
                            if (!compiler.subCalls.empty()) {
                                if (lineState > 0) {
                                    setError(Strings.ERR_MISSINGENDSUB, null);
                                } else {
                                    showResourceMessage(Strings.ERR_MISSINGENDSUB);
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
                        reportError(Strings.error_line_not_found, lineIndex);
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
                            reportError(Strings.error_line_beyond_end, lineIndex);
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
            Scope scope = compiler;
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
                scope.frame.release();
                scope.frame = null;
            }
            if (scope.frames != null) {
                // Each saved frame is popped into scope.frame just so it can be released the same
                // way as the current frame.
                while (!scope.frames.empty()) {
                    scope.frame = (ExecutionFrame) scope.frames.pop();
                    scope.frame.release();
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

}
