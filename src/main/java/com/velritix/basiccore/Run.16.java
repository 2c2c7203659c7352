package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,View.OnClickListener {

    public static Random random;
    static Access[] files; // Open files
    static Slot[] slots;
    static MediaPlayer[] mediaPlayers;
    private static String stringValue = null;
    private static Value returns = null; // Value handed back by a subroutine or object operand
    static String basePath = "";
    static String currentDir = "";
    private static int currentToken = 0;
    static boolean canvasMode = false;
    private static float lightLevel = 0.0F;
    private static float compassAzimuth = 0.0F;
    private static float lastRoll = 0.0F;
    private static float lastAzimuth = 0.0F;
    private static Location lastLocation = null;
    private static int gpsStatus = 0;
    static int batteryLevel = 0;
    static int batteryPlugged = 0;
    static int batteryScale = 100;
    static int batteryTemp = 0;
    static int batteryVoltage = 0;
    private static Variable cachedVariable = null;
    private static Variable pendingVariable = null;
    private static String resultText = "";
    int count;
    String title;
    String text;
    String label;
    int flags;
    private boolean finished = false;

                case 1004:
                case 1006:
                    {
                        // The token is saved before findVariable advances the parser. The branches
                        // below need to know whether the name was written with or without a
                        // following bracket.
                        int token = currentToken;
                        Variable variable = new Variable();
                        if (!findVariable(variable, assignError)) {
                            setError(R.string.ERR_NOSUCHVARIABLE, null);
                            break;
                        }
                        if (variable.type.typeCode == 1010) {
                            ObjectHandle handle = new ObjectHandle(variable.getObjectTypeId(), variable.getObjectRef());
                            if (handle.object == null) {
                                setError(R.string.ERR_OBJECTNOTINIT, null);
                                break;
                            }
                            returns = handle;
                            setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                            break;
                        }
                        if (variable.isSubroutine()) {
                            SubroutineRef subroutine = (SubroutineRef) variable.type;
                            Arguments arguments;
                            if (subroutine.parameters == null) {
                                // A subroutine without parameters is accepted only in the 1006
                                // token form. In the 1004 form it is reported as needing
                                // parameters.
                                if (token != 1006) {
                                    setError(R.string.ERR_SUBNOPARMS, null);
                                    break;
                                }
                                arguments = null;
                            } else {
                                arguments = parseArguments(subroutine);
                                // A null result means parseArguments has already set an error, so
                                // the case simply stops here.
                                if (arguments == null) {
                                    break;
                                }
                            }
                            callSubroutine(arguments, subroutine.target, 1003);
                            // The subroutine is expected to leave its result in returns. A null
                            // here means it finished without returning a value.
                            if (returns == null) {
                                setError(R.string.ERR_SUBNORETURNVALUE, null);
                                break;
                            }
                            if (returns.typeCode == 1009) {
                                setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                                break;
                            }
                            d = ((NumberValue) returns).number;
                            // returns is cleared after the number is read so that a stale value is
                            // not mistaken for the next call's result.
                            returns = null;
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
                                if (!variable.isSimple() && !variable.isElement()) {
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
                        double angle = applyAngleMode(parseLogical());
                        expect(41);
                        d = Math.sin(angle);
                        break;
                    }
                case 20003:
                    {
                        expect(20003);
                        expect(40);
                        double angle = applyAngleMode(parseLogical());
                        expect(41);
                        d = Math.sinh(angle);
                        break;
                    }
                case 20004:
                    {
                        expect(20004);
                        expect(40);
                        double angle = applyAngleMode(parseLogical());
                        expect(41);
                        d = Math.cos(angle);
                        break;
                    }
                case 20005:
                    {
                        expect(20005);
                        expect(40);
                        double angle = applyAngleMode(parseLogical());
                        expect(41);
                        d = Math.cosh(angle);
                        break;
                    }
                case 20006:
                    expect(20006);
                    expect(40);
                    d = applyAngleMode(parseLogical());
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
                        d = fromRadians(Math.asin(d));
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
                        d = fromRadians(Math.acos(d));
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
                        d = fromRadians(Math.atan(value));
                        break;
                    }
                case 20010:
                    {
                        expect(20010);
                        expect(40);
                        double y = parseLogical();
                        expect(44);
                        // The arguments are taken as y then x, matching Math.atan2.
                        d = fromRadians(Math.atan2(y, parseLogical()));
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
                                            // set() does not clear the millisecond field. It keeps
                                            // the current instant's milliseconds, so the result is
                                            // not a whole second.
                                            calendar.set(year, month, day, hour, minute, second);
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
                    d = evalFunction20032();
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
                            if (!hasError() && files[fileIndex].isEof()) {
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
                    d = evalFunction20035();
                    break;
                case 20036:
                    d = evalFunction20036();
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
                        if (!hasError() && Access.isFile(Access.normalizePath(basePath + "/" + currentDir + "/" + name))) {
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
                        if (!hasError() && Access.isDirectory(Access.normalizePath(basePath + "/" + currentDir + "/" + name))) {
                            d = 1.0D;
                        }
                        break;
                    }
                case 20039:
                    d = evalFunction20039();
                    break;
                case 20040:
                    d = evalFunction20040();
                    break;
                case 20041:
                    d = evalFunction20041();
                    break;
                case 20042:
                    d = evalFunction20042();
                    break;
                case 20043:
                    d = evalFunction20043();
                    break;
                case 20044:
                    d = evalFunction20044();
                    break;
                case 20045:
                    d = evalFunction20045();
                    break;
                case 20046:
                    d = evalFunction20046();
                    break;
                case 20047:
                    d = evalFunction20047();
                    break;
                case 20048:
                    d = evalFunction20048();
                    break;
                case 20049:
                    d = evalFunction20049();
                    break;
                case 20050:
                    d = evalFunction20050();
                    break;
                case 20051:
                    d = evalFunction20051();
                    break;
                case 20052:
                    d = evalFunction20052();
                    break;
                case 20053:
                    d = evalFunction20053();
                    break;
                case 20054:
                    d = evalFunction20054();
                    break;
                case 20055:
                    d = evalFunction20055();
                    break;
                case 20056:
                    d = evalFunction20056();
                    break;
                case 20057:
                    d = evalFunction20057();
                    break;
                case 20058:
                    d = evalFunction20058();
                    break;
                case 20059:
                    d = evalFunction20059();
                    break;
                case 20060:
                    d = evalFunction20060();
                    break;
                case 20061:
                    d = evalFunction20061();
                    break;
                case 20062:
                    d = evalFunction20062();
                    break;
                case 20063:
                    d = evalFunction20063();
                    break;
                case 20064:
                    d = evalFunction20064();
                    break;
                case 20065:
                    d = evalFunction20065();
                    break;
                case 20066:
                    d = evalFunction20066();
                    break;
                case 20067:
                    d = evalFunction20067();
                    break;
                case 20068:
                    d = evalFunction20068();
                    break;
                case 20069:
                    d = evalFunction20069();
                    break;
                case 20070:
                    d = evalFunction20070();
                    break;
                case 20071:
                    d = btChannelStatus();
                    break;
                case 20072:
                    d = btChannelBytesAvailable();
                    break;
                case 20073:
                    d = evalFunction20073();
                    break;
                case 20074:
                    d = evalFunction20074();
                    break;
                case 20075:
                    d = evalFunction20075();
                    break;
                case 20076:
                    d = evalFunction20076();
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
                        // with skipTo, so it has no side effects and its errors are never
                        // reported.
                        if (condition != 0.0D) {
                            d = parseLogical();
                            expect(58);
                            skipTo(41);
                            expect(41);
                        } else {
                            skipTo(58);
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
                            d = parseNumber(s1);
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
                            d = formatNumber(parseNumber(s1)).length();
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
                        d = canvasMode ? (int) (width / ScreenView.getRelScaleX() + 0.5D) : width;
                        break;
                    }
                case 20090:
                    {
                        expect(20090);
                        expect(40);
                        expect(41);
                        double height = getWindowManager().getDefaultDisplay().getHeight();
                        d = canvasMode ? (int) (height / ScreenView.getRelScaleY() + 0.5D) : height;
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
                    d = evalFunction20092();
                    break;
                case 20093:
                    d = evalFunction20093();
                    break;
                case 20094:
                    d = sumArray();
                    break;
                case 20095:
                    expect(20095);
                    expect(40);
                    expect(41);
                    d = lightLevel;
                    break;
                case 20096:
                    expect(20096);
                    expect(40);
                    expect(41);
                    d = compassAzimuth;
                    break;
                case 20097:
                    expect(20097);
                    expect(40);
                    expect(41);
                    d = lastRoll;
                    break;
                case 20098:
                    expect(20098);
                    expect(40);
                    expect(41);
                    d = lastAzimuth;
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
                    d = batteryLevel;
                    break;
                case 20108:
                    expect(20108);
                    expect(40);
                    expect(41);
                    d = batteryPlugged;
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
                    d = batteryTemp / 10.0D;
                    break;
                case 20111:
                    expect(20111);
                    expect(40);
                    expect(41);
                    // The stored voltage is in millivolts, so 4200 reads as 4.2.
                    d = batteryVoltage / 1000.0D;
                    break;
                case 20112:
                    d = evalFunction20112();
                    break;
                case 20113:
                    d = evalFunction20113();
                    break;
                case 20114:
                    d = evalFunction20114();
                    break;
                case 20115:
                    d = evalFunction20115();
                    break;
                case 20116:
                    d = evalFunction20116();
                    break;
                case 20117:
                    d = evalFunction20117();
                    break;
                case 20118:
                    d = evalFunction20118();
                    break;
                case 20119:
                    d = matrixDeterminant();
                    break;
                case 20120:
                    d = matrixRank();
                    break;
                case 20121:
                    d = evalFunction20121();
                    break;
                case 20122:
                    d = evalFunction20122();
                    break;
                case 20123:
                    d = evalFunction20123();
                    break;
                case 20124:
                    d = matrixSum();
                    break;
                case 20125:
                    d = matrixNormInf();
                    break;
                case 20126:
                    d = matrixTrace();
                    break;
                case 20127:
                    d = evalFunction20127();
                    break;
                case 20128:
                    d = evalFunction20128();
                    break;
                case 20129:
                    d = evalFunction20129();
                    break;
                case 20130:
                    d = evalFunction20130();
                    break;
                case 20131:
                    d = evalFunction20131();
                    break;
                case 20132:
                    d = evalFunction20132();
                    break;
                case 20133:
                    d = evalFunction20133();
                    break;
                case 20134:
                    {
                        // Number of elements in a collection object
                        expect(20134);
                        expect(40);
                        ObjectHandle handle = parseObjectOperand(0);
                        expect(41);
                        if (!hasError()) {
                            // The type ids 8 to 12 select the list, map, linked list, sparse array
                            // and stack collections. Any other object type reports
                            // ERR_TYPEMISMATCHOBJECTNOTSUPPORTED.
                            switch (handle.typeId) {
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
                    d = evalFunction20135();
                    break;
                case 20136:
                    d = evalFunction20136();
                    break;
                case 20137:
                    d = evalFunction20137();
                    break;
                case 20138:
                    d = evalFunction20138();
                    break;
                case 20139:
                    d = evalFunction20139();
                    break;
                case 20140:
                    d = evalFunction20140();
                    break;
                case 20141:
                    d = evalFunction20141();
                    break;
                case 20142:
                    d = evalFunction20142();
                    break;
}
