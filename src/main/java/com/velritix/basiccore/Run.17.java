package com.velritix.basiccore;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import java.sql.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Activity that runs the interpreter; expression state (current line, character position, current
 * token, error code) lives in static fields shared by every parser method, so evaluation is not
 * reentrant and a nested parse must save and restore that state itself.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{

    // value handed back by the last sub/function call
    private static VariableType returnValue = null;

    public static Random r;

    // EXPRESSION PARSING -----------------------------------------
    private static CodeLine[] programLines = null;
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    private static int errorCode = 0;


    static MediaPlayer mediaPlayers[];

    private static LocationManager locationManager = null;

    private static TextToSpeech tts = null;

    static SocketConnection entries[];
    static ResourceSlot resourceSlots[];

    private static String inputText = null;

    // array of choices
    private static String[] menuChoices = {"Edit", "Restart", "Exit"};

    private static String pendingInput2 = null;
    private static int stepCount = 0;
    private static Variable lastVariable = null;
    private static int statusFlags = 0;
    static Resources resources = null;
    static int speedPercent = 100;
    static int delayCount = 0;
    static String promptText = null;
    static boolean inputPending = false;
    static String inputResult = null;
    static EditText inputField = null;
    private static boolean menuVisible = false;
    private static Variable tempVariable = null;
    /**
     * Fixed base-10 logarithm computed once at class load.
     */
    private static final float logScale = (float) Math.log10(4444.4443359375);
    private static Variable callbackVariable = null;
    private static Variable callbackTarget = null;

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
            case 1005:
            case 1007: {
                int inputToken = currentToken;
                Variable var = new Variable();
                if (!assignVariableChecked(var, globalStrict)) {
                    setError(R.string.ERR_NOSUCHVARIABLE, null);
                    stringValue = "";
                    break;
                }
                // See if this is an execution of a custom function OR callback function
                if (var.isCustomType()) {
                    ArrayVariable c = (ArrayVariable) var.type;
                    ProgramState p = null;
                    if (c.chars == null) {
                        // Token 1007 may call a sub that declares no parameters; token 1005
                        // requires a parameter list and reports an error otherwise.
                        if (inputToken == 1007)
                            p = null;
                        else {
                            setError(R.string.ERR_SUBNOPARMS, null);
                            stringValue = "";
                            break;
                        }
                    } else if ((p = parseSubCall(c)) == null) {
                        stringValue = "";
                        break;
                    }

                    callSub(p, c.value, 1002);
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
                    runUntil(')'); // skip to right parenthesis
                } else {
                    runUntil(':');     // skip to colon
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
                stringValue = evalStringOf();
                break;
            case 30008:
                stringValue = evalSpace();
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
                stringValue = arrayToString();
                break;

            case 30014:
                stringValue = evalPad();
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
                String str = String.format("%o", longOct);
                stringValue = str;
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
                stringValue = evalSubstitute();
                break;

            case 30019:
                stringValue = formatNumberDefault();
                break;
            case 30020:
                stringValue = formatNumberCustom();
                break;
            case 30021:
                stringValue = formatNumberScientific();
                break;
            case 30022:
                stringValue = bigDivide();
                break;
            case 30023:
                stringValue = bigPlus();
                break;
            case 30024:
                stringValue = bigMinus();
                break;
            case 30025:
                stringValue = bigTimes();
                break;
            case 30026:
                stringValue = bigPower();
                break;
            case 30027:
                stringValue = bigToString();
                break;
            case 30028:
                stringValue = bigToBinary();
                break;
            case 30029:
                stringValue = bigToOctal();
                break;
            case 30030:
                stringValue = bigToHex();
                break;
            case 30031:
                stringValue = bigFormatPlain();
                break;
            case 30032:
                stringValue = bigFormatScaled();
                break;
            case 30033:
                stringValue = bigWithPrecision();
                break;
            case 30034:
                stringValue = bigWithMaxDigits();
                break;
            case 30035:
                stringValue = bigNormalize();
                break;
            case 30036:
                stringValue = bigFactorial();
                break;
            case 30037:
                stringValue = bigEConstant();
                break;
            case 30038:
                stringValue = bigSquareRoot();
                break;
            case 30039:
                stringValue = bigCubeRoot();
                break;
            case 30040:
                stringValue = bigQuadratic();
                break;
            case 30041:
                stringValue = bigLinear();
                break;
            case 30042:
                stringValue = bigBinomial();
                break;
            case 30043:
                stringValue = bigReduce();
                break;
            case 30044:
                stringValue = bigExpand();
                break;
            case 30045:
                stringValue = bigScale();
                break;
            case 30046:
                stringValue = bigShift();
                break;
            case 30047:
                stringValue = bigRound();
                break;
            case 30048:
                stringValue = bigTruncate();
                break;
            case 30049:
                stringValue = bigFloor();
                break;
            case 30050:
                stringValue = bigFormatRadix();
                break;
            case 30051:
                stringValue = bigFormatDigits();
                break;
            case 30052:
                stringValue = bigFormatDecimal();
                break;
            case 30053:
                stringValue = bigFormatFixed();
                break;
            case 30054:
                stringValue = bigFormatNumber();
                break;
            case 30055:
                stringValue = bigFormatInt();
                break;
            case 30056:
                stringValue = bigFormatPrice();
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
                    String savedLine = programLines[lineIndex].text;

                    programLines[lineIndex].text = line;
                    // The line is recompiled with the borrowed text; it is not recompiled after
                    // the saved text is put back.
                    compileLine(lineIndex);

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
                    programLines[lineIndex].text = savedLine;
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
                stringValue = provider;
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
                int cnt = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String tmp = evalString();
                    // The delimiter must be exactly one character; on a bad delimiter the case
                    // breaks out before expect(')'), leaving the first string as the value.
                    if (tmp.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (tmp.length() > 0) delimiter = tmp.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.insertField(stringValue, item, cnt, delimiter);
            }
            break;
            case 30062: {
                expect(30062);
                expect('(');
                stringValue = evalString();
                expect(',');
                int cnt = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String tmp = evalString();
                    if (tmp.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (tmp.length() > 0) delimiter = tmp.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.getField(stringValue, cnt, delimiter);
            }
            break;
            case 30063: {
                expect(30063);
                expect('(');
                stringValue = evalString();
                expect(',');
                int cnt = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String tmp = evalString();
                    if (tmp.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (tmp.length() > 0) delimiter = tmp.charAt(0);
                }
                expect(')');
                stringValue = StringUtils.removeField(stringValue, cnt, delimiter);
            }
            break;
            case 30064: {
                expect(30064);
                expect('(');
                stringValue = evalString();
                expect(',');
                String item = evalString();
                expect(',');
                int cnt = toInt(parseLogical());
                char delimiter = ',';
                if (currentToken == ',') {
                    //separator specified
                    expect(',');
                    String tmp = evalString();
                    if (tmp.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        break;
                    }
                    if (tmp.length() > 0) delimiter = tmp.charAt(0);
                }
                expect(')');
                // Replacing a field is done as remove followed by insert at the same position with
                // the same delimiter.
                stringValue = StringUtils.insertField(StringUtils.removeField(stringValue, cnt, delimiter),
                        item, cnt, delimiter);
            }
            break;
            case 30065: {
                stringValue = evalKey();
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
                stringValue = btChannelState();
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
                stringValue = tcpGetString();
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
                stringValue = ftpGetString();
            }
            break;
            case 30079: {
                stringValue = ftpGetCurrentDirectory();
            }
            break;
            case 30080: {
                stringValue = ftpGetHost();
            }
            break;

            case 30081: {
                stringValue = readFile();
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
                stringValue = getSystemInfo2();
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
                stringValue = getSystemInfo();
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
                stringValue = pendingInput2;
            }
            break;

            case 30091: {
                stringValue = usbReadString();
            }
            break;
            case 30092: {
                stringValue = usbReadText();
            }
            break;
            case 30093: {
                stringValue = getUsbDeviceName();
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

        if (!assignVariableChecked(var, true)) {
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

    int currentCount;
    String currentLabel;
    int currentLine;
    Variable currentTarget;

    String pendingText;

    int currentDimension;
    int currentFlags;
    int currentIndex;
    Variable currentVariable;
    String currentName;
    int currentMode;

    char currentChar;

    Variable sourceVariable;
    Variable resultVariable;
    String savedText;
    CommandInfo commandInfo;
    String statusText;
    int selectedIndex;
    int lastResult;
    private boolean started = false;
    private BroadcastReceiver receiver = null;
    /**
     * The handler is created on the thread that builds the activity, so the posted runnable runs
     * on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new RunTask(this);

}
