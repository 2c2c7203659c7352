package com.velritix.basiccore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.List;
import java.util.Random;

/**
 * Activity that runs a loaded BASIC program one statement at a time and receives sensor, location,
 * speech-engine and click callbacks. Most interpreter state is static, so it is shared by every
 * instance and outlives a single activity.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    private static final int colorGray = Color.argb(255, 180, 180, 180);
    // Color constants
    private static final int whiteColor = Color.argb(255, 255, 255, 255);
    /**
     * Static, so a change made by a running program stays in place for the rest of the process.
     */
    private static int backColor = colorGray;
    private static PowerManager.WakeLock fullWakeLock;
    private static PowerManager.WakeLock partialWakeLock;
    private static SensorManager sensorManager;
    private static List sensorList;
    public static Random random;
    static Variable currentFrame;
    static FileManager[] files;
    static DatabaseHelper[] channels;
    static MediaPlayer[] mediaPlayers;
    static ArrayCell[] arrayCells;
    /**
     * Built once when the class loads from rootDir, so a later change to rootDir does not move
     * these folders.
     */
    private static String baseDir = Run.rootDir + "/Velritix.Basic";
    private static String iCodeDir = Run.baseDir + "/iCode";
    private static String pendingInput2 = null;
    /**
     * Count of block "if" statements currently open. "else" and "endif" decrement it and report an
     * error when it is already zero.
     */
    private static int callDepth = 0;
    /**
     * Count of "select" blocks currently open. "case" and "end select" decrement it.
     */
    private static int callDepth2 = 0;
    private static VariableType returnValue = null;
    private static Scope compiler = null;
    static String currentDir = "";
    static String includePath = null;
    private static String programPath = null;
    static Bundle savedState = null;
    private static int lineCount = 0;    // Total number of lines in the program
    private static int lineIndex = 0;     // Current line being executed
    private static int charPos = 0;     // Character position in the current line
    private static int currentToken = 0;     // Current token being parsed
    private static int errorCode = 0;
    private static boolean echoEnabled = true;
    private static boolean bigNumFixedMode = true;
    private static Variable pendingInput = null;
    private static Variable pendingLine2 = null;
    private static Variable activeGraph = null;
    private static Variable pendingLine4 = null;
    static float fontSize = 18F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Typeface.BOLD_ITALIC;
    static int foreColor = whiteColor;
    static boolean graphicsMode = false;
    private static GraphicsView graphicsView = null;
    private static BrowserView browserView = null;
    private static ScriptWebViewClient browserClient = null;
    private static BrowserChromeClient chromeClient = null;
    static boolean wakeLockHeld = false;
    private static boolean lineCallPending = false;
    static Vibrator vibrator = null;
    private static boolean dialogShown = false;
    private static boolean locationRegistered = false;
    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float lightLevel = 0F;
    private static float[] magneticValues = new float[3];
    private static float[] orientationValues = new float[3];
    private static float compassAzimuth = 0F;
    private static float lastRoll = 0F;
    private static float lastAzimuth = 0F;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    static boolean pageNavigating = false;

    private static Variable choiceList = null;
    private static Variable outArrayThree = null;

    private static Variable barcodeModeRecord = null;
    private static Variable barcodeTypeRecord = null;

    private static boolean ftpEnabled = false;
    private static boolean echoFlag = false;
    private static int compileState = 0;
    private static String outputText3 = "";
    static int drawCount = 0;
    /**
     * Per-instance fields shared by the statement helpers and background work started from this
     * activity.
     */
    String ftpHost;
    String ftpPassword;
    int ftpTimeout;
    String ftpDirectory;
    String ftpHost2;
    String ftpNewPath;
    Variable arrayVar;
    boolean inDataMode;
    String keyName;
    String fileName2;
    Variable dimVar;
    String pendingText;
    Variable lastResult;
    Variable pendingTarget;
    int bufferSize;
    int bufferX;
    int bufferWidth;
    int bufferHeight;
    int bufferDepth;
    private String inputText2;
    int bufferSize2;
    Variable activeShape;
    int counter = 0;
    private BroadcastReceiver batteryReceiver2 = null;
    private long idCounter = 1;

            case 10003:             // "round" - set rounding mode
                expect(10003);
                // Only the two keyword forms are accepted. Each one only switches echoEnabled.
                switch (currentToken) {
                    case 1022:
                        expect(1022);
                        echoEnabled = false;
                        break;
                    case 10012:
                        expect(10012);
                        echoEnabled = true;
                        break;
                    default:
                        raiseError(R.string.ERR_INVALIDROUNDINGCMD);
                }
                break;
            case 10004:
                expect(10004);
                bigNumFixedMode = true;
                BigNumberLibrary.enableFixedMode();
                break;
            case 10005:
                expect(10005);
                bigNumFixedMode = false;
                BigNumberLibrary.disableFixedMode();
                break;
            case 10006:
                expect(10006);
                // Resets to -1 first, so a bare statement with no argument restores the default.
                // -1 is also accepted as an explicit value.
                BigNumberLibrary.setFixDecimals(-1);
                if (currentToken != 10001) {
                    int digits = toInt(parseLogical());
                    // Any value below -1 is rejected, and the default already set stays in effect.
                    if (digits < -1) {
                        raiseError(R.string.ERR_ILLEGALBIGFIXDECIMAL);
                        result = -4;
                        break;
                    }
                    BigNumberLibrary.setFixDecimals(digits);
                }
                // The force flag goes back to off unless a ", flag" follows. Only 0 and 1 are
                // valid flags.
                BigNumberLibrary.setForceEn(false);
                if (currentToken == 44) {
                    expect(44);  // Optional force flag
                    int flag = toInt(parseLogical());
                    if (flag == 0) {
                        BigNumberLibrary.setForceEn(false);
                    } else if (flag == 1) {
                        BigNumberLibrary.setForceEn(true);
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
                BigNumberLibrary.setPadDigits(-1);
                if (currentToken != 10001) {
                    int padDigits = toInt(parseLogical());
                    if (padDigits < -1) {
                        raiseError(R.string.ERR_ILLEGALBIGPADDIGITS);
                        result = -4;
                        break;
                    }
                    BigNumberLibrary.setPadDigits(padDigits);
                }
                break;
            case 10008:
                expect(10008);
                // With no argument, the limit returns to 50. An explicit 0 is allowed; only
                // negative values are rejected.
                BigNumberLibrary.setMaxDigits(50);
                if (currentToken != 10001) {
                    int numDigits = toInt(parseLogical());
                    if (numDigits < 0) {
                        raiseError(R.string.ERR_ILLEGALBIGMAXDIGITS);
                        result = -4;
                        break;
                    }
                    BigNumberLibrary.setMaxDigits(numDigits);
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
                int arrayNumber = toInt(parseLogical());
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
                if (arrayNumber <= 0) {
                    currentToken = 10001;
                    break;
                }
                // If a jump table array is specified
                if (currentToken == 1006) {
                    // Jump-table form: the targets come from an array, and the element at the
                    // selector index is used. Since the selector is at least 1, element 0 is never
                    // read.
                    ArrayData array = parseArrayOperand();
                    if (array == null) {
                        result = -4;
                        break;
                    } else if (array.getType() != 1) {
                        raiseError(R.string.ERR_INVALIDJUMPTABLE);
                        result = -4;
                        break;
                    }
                    // Example: "on 3 goto" with a 3-element table fails here, because only indexes
                    // 1 and 2 can be reached.
                    if (arrayNumber >= array.size()) {
                        raiseError(R.string.ERR_INVALIDJUMPINDEX);
                        result = -4;
                        break;
                    }
                    result = toInt(array.get(arrayNumber));
                }
                // Else pick the target from the list
                else {
                    // List form: picks the selector-th target from the list. The rest of the line
                    // is then treated as consumed.
                    result = parseExprList(arrayNumber);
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
                        Scope scope = compiler;
                        // The expected return type comes from the innermost call frame, and is 0
                        // when there is no frame. With type 0, any value written after "return" is
                        // skipped and discarded.
                        switch (scope.callStack.empty() ? 0 : ((CallFrame) scope.callStack.peek()).returnType) {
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
                                returnValue = parseNumberArray();
                                break;
                            case 1007:
                                returnValue = parseArrayValue();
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
                    // Nothing after "then" means a block if. callDepth tracks it until a matching
                    // "else" or "endif", and skipToElse picks the branch to run.
                    callDepth++;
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
                            readChar(charPos++);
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
                } else if (callDepth <= 0) {
                    raiseError(R.string.ERR_ELSEMISSINGIF);
                    result = -4;
                    break;
                }
                callDepth--;
                skipToEndIf();
                break;
            // Same as "else", except that it only checks isLineContinued instead of requiring
            // end-of-line right after the keyword.
            case 10016:
                expect(10016);
                if (!isLineContinued()) {
                    raiseError(R.string.error_syntax_expecting_eol);
                    result = -4;
                    break;
                } else if (callDepth <= 0) {
                    raiseError(R.string.ERR_ELSEMISSINGIF);
                    result = -4;
                    break;
                }
                callDepth--;
                skipToEndIf();
                break;
            case 10017:   // "endif" - end a block "if" section
                expect(10017);
                if (currentToken != 10001) {
                    raiseError(R.string.error_syntax_expecting_eol);
                    result = -4;
                    break;
                } else if (callDepth <= 0) {
                    raiseError(R.string.ERR_ENDIFMISSINGIF);
                    result = -4;
                    break;
                }
                callDepth--;
                break;
            case 10018:             // "select"
            {
                expect(10018);
                if (currentToken == 10019)
                    expect(10019);
                callDepth2++;
                // A string-valued selector is matched through skipToKeyword, and anything else
                // through selectCase. Both return the line to continue at.
                result = this.isStatementKeyword(currentToken) ? skipToKeyword(evalString()) : this.selectCase(parseLogical());
                break;
            }
            case 10019:        // "case"
                if (callDepth2 <= 0) {
                    raiseError(R.string.ERR_CASEMISSINGSELECT);
                    result = -4;
                    break;
                }
                // Reaching "case" during execution means the matching case body has finished. The
                // select is closed, and control skips to its end.
                callDepth2--;
                skipToEndSelect();
                break;
            case 10020: {            // "for" - for loop statement
                expect(10020);
                Variable forVar = new Variable();
                // Parse the loop variable
                if (!assignVariable(forVar)) {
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
                            Variable variable2 = new Variable();
                            // Parse the loop variable
                            if (!assignVariable(variable2)) {
                                result = -4;
                                break;
                            }
                            // If it's not an existing variable, it is an error.
                            if (variable2.getType() == null) {
                                raiseError(R.string.ERR_NEXTNOVARIABLE);
                                result = -4;
                                break;
                            } else if (forVar.getType() != variable2.getType()) {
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
                Scope scope = compiler;
                // Each pass jumps back to the line after the "for". The loop body therefore never
                // re-runs the "for" itself.
                int loopLine = lineIndex + 1;
                // pushFor can refuse, for example when the for stack is full. The program then
                // stops.
                if (scope.forStack == null || !scope.forStack.pushFor(forVar, loopLine, increment, endValue)) {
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
                    Variable variable2 = new Variable();
                    // Parse the loop variable
                    if (!assignVariable(variable2)) {
                        result = -4;
                        break;
                    }

                    // If it's not an existing variable, it is an error.
                    if (variable2.getType() == null) {
                        raiseError(R.string.ERR_NEXTNOVARIABLE);
                        result = -4;
                        break;
                    }
                    Scope scope = compiler;
                    VariableType loopType = variable2.getType();
                    ForStack loops;
                    if (scope.forStack == null || (loops = scope.forStack).isEmpty()
                            || loopType != ((ForFrame) loops.frames.peek()).variable.getType()) {
                        raiseError(R.string.ERR_NEXTMISMATCH);
                        result = -4;
                        break;
                    }
                }
                Scope runState = compiler;
                if (runState.forStack == null) {
                    result = -4;
                    break;
                }

                ForStack frames = runState.forStack;
                if (frames.isEmpty()) {
                    result = -4;
                    break;
                }

                ForFrame frame = (ForFrame) frames.frames.peek();
                // The frame's step value (kept in frame.start) is added, and the sum is rounded
                // through roundTo12. This keeps fractional steps such as 0.1 comparable with the
                // limit.
                frame.variable.setNumber(roundTo12(frame.variable.getNumber() + frame.start));
                // Example: "for i = 1 to 3": after the pass with 3, i becomes 4, exceeds 3, and
                // the frame is popped. With a step of 0, neither test is true, so the loop never
                // ends here.
                if (frame.start < 0.0 && frame.variable.getNumber() < frame.limit)
                    frames.popFor();
                else if (frame.start > 0.0 && frame.variable.getNumber() > frame.limit)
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
                    // A new do loop is pushed through checkNestingLimit, which enforces the depth
                    // cap.
                    checkNestingLimit();
                } else {
                    // Start a new loop unless this do is already the innermost one
                    if (compiler.noDoLoop() || compiler.getDoLine() != lineIndex)
                        checkNestingLimit();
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
                        Scope scope = compiler;
                        if (scope.forStack != null)
                            scope.forStack.popFor();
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
                if (isStatementKeyword(currentToken)) {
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
                if (!assignVariable(variable)) {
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
                if (isStatementKeyword(currentToken)) {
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
                if (!assignVariable(variable)) {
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
                result = parseWakeLock();
                break;
            case 10029:
                result = parseWait();
                break;
            case 10030:
                expect(10030);
                break;
            case 10033:
                result = readFileChars();
                break;
            case 10034:
                result = readFileField();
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
                result = writeFileChars();
                break;
            case 10040:
                result = btAccept();
                break;
            case 10041:
                result = btAvailable();
                break;
            case 10042:
                result = btConnectRemote();
                break;
            case 10043:
                result = btDisconnectRemote();
                break;
            case 10044:
                result = btFlush();
                break;
            case 10045:
                result = btQuery();
                break;
            case 10046:
                result = btDiscoverable();
                break;
            case 10047:
                result = btGetName();
                break;
            case 10048:
                result = btPair();
                break;
            case 10049:
                result = btDiscovery();
                break;
            case 10050:
                result = btPeek();
                break;
            case 10051:
                result = btSeek();
                break;
            case 10052:
                result = btRead();
                break;
            case 10053:
                result = btWrite();
                break;
            case 10054:
                result = btWriteBytes();
                break;
            case 10055:
                result = bluetoothServer();
                break;
            case 10056:
                result = bluetoothConnect();
                break;
            case 10057:
                result = allocBuffer32k();
                break;
            case 10058:
                result = allocBuffer64k();
                break;
            case 10059:
                result = sqlInsertFromArrays();
                break;
            case 10060:
                result = sqlUpdateFromPairs();
                break;
            case 10061:
                result = sqlUpdateArrayRows();
                break;
            case 10062:
                result = sqlUpdateFromArrays();
                break;
            case 10063:
                result = executeSql();
                break;
            case 10064:
                result = closeCursor();
                break;
            case 10065:
                result = allocBuffer();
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
                result = btSetName();
                break;
            case 10071:
                result = tcpOpen();
                break;
            case 10072:
                result = tcpClose();
                break;
            case 10073:
                result = tcpSendText();
                break;
            case 10074:
                result = tcpSendLine();
                break;
            case 10075:
                result = tcpSendRaw();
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
                result = ftpRemoveFile();
                break;
            }
            case 10080: {
                result = ftpRemoveDirectory();
                break;
            }
            case 10081: {
                result = ftpRename();
                break;
            }
            case 10082: {
                result = ftpMakeDirectory();
                break;
            }
            case 10083: {
                result = ftpPut();
                break;
            }
            case 10084: {
                result = ftpList();
                break;
            }
            case 10085:
                result = writeFile();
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
                result = setBrowserCallbacks();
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
                result = parseOnBreak();
                break;
            case 10100:
                result = parseOnTouch();
                break;
            case 10101:
                result = parseOnTouchRegion();
                break;
            case 10102:
                result = parseVibrate();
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
                result = translateCanvas();
                break;
            }
            case 10129: {
                result = setDrawingTarget();
                break;
            }
            case 10130: {
                result = setHsbColor();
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
                result = drawSegment();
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
                result = tcpSendVariable();
                break;
            case 10153:
                result = tcpReceive();
                break;
            case 10154:
                result = tcpSendFile();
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
                        if (!assignVariable(this.lastResult)) {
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
                            if (!assignVariable(this.pendingTarget)) {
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
                result = ftpConnect();
                break;
            }
            case 10157: {
                result = ftpDelete();
                break;
            }
            case 10158: {
                result = ftpRename2();
                break;
            }
            case 10159:
                result = usbConnect2();
                break;
            case 10160:
                result = usbRead();
                break;
            case 10161:
                result = usbConnect();
                break;
            case 10162:
                result = usbReadBytes();
                break;
            case 10163:
                result = usbWriteBytes();
                break;
            case 10164:
                result = usbSendString();
                break;
            case 10165:
                result = usbSendLine();
                break;
            case 10166:
                result = usbSendBytes();
                break;
            case 10167:
                result = btReadAsync();
                break;
            case 10168:
                result = btWriteAsync();
                break;
            case 10169:
                result = btReadLineAsync();
                break;
            case 10170:
                result = btSetPin();
                break;
            case 10171:
                result = btSetTerminator();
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
                if (FileManager.isFile2(parentDir + "/" + program))
                    programPath = parentDir + "/" + program;
                else if (FileManager.isFile2(currentDir + "/" + program))
                    programPath = currentDir + "/" + program;
                else if (FileManager.isFile2(baseDir + "/" + program))
                    programPath = baseDir + "/" + program;
                else if (FileManager.isFile2(iCodeDir + "/" + program))
                    programPath = iCodeDir + "/" + program;
                else if (FileManager.isFile2(iCodeDir + "/" + FileManager.getBaseName(program) + ".iCode"))
                    programPath = iCodeDir + "/" + FileManager.getBaseName(program) + ".iCode";
                else {
                    raiseError(R.string.error_source_not_found);
                    result = -4;
                    break;
                }
                // A program started with savedState set may run only ".iCode" files. Compared
                // without regard to case.
                if (savedState == null || FileManager.getExtension(programPath).equalsIgnoreCase("iCode")) {
                    setLoadedProgram(programPath);
                    // Hand the new program over and start it
                    Intent broadcast = getIntent();
                    // The chosen path is passed through the activity's own intent, so the next
                    // start loads it.
                    broadcast.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6", programPath);
                    // Clears savedState and stores null under the executable key in the same step.
                    broadcast.putExtra("com.velritix.basic.EXECUTABLE", savedState = null);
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
                result = parseOption();
                break;
            case 10179:
                result = parseOnString();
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
            case 20041:
                // These statements set no result, so the line continues with -2 unless the
                // end-of-line check fails.
                ttsSetLanguage();
                break;
            case 20065:
                videoCreate();
                break;
            case 20066:
                videoShowErrors();
                break;
            case 20067:
                videoPlayFile();
                break;
            case 20068:
                videoHide();
                break;
            case 20069:
                videoWriteLog();
                break;
            case 20077:
                result = ftpDownload();
                break;
            case 20114:
                usbEnableStreaming();
                break;
                break;
            case 30005:
                result = assignMid();
                break;

}
