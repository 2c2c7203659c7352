package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.text.DecimalFormat;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    private static String pendingInput2;
    private static ActiveCursor returnValue;
    private static int currentToken;
    private static int errorCode;
    private static Variable barcodeModeRecord;
    private static String outputText3 = "";
    private String inputText2;
    int bufferSize2;
    Variable activeShape;

    static {
        pendingInput2 = null;
        currentToken = 0;
        errorCode = 0;
        returnValue = null;
        barcodeModeRecord = null;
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

    private String hexToBinary() {
        expect(30013);
        expect(40);
        double pa = parseLogical();
        expect(41);
        int i = 0;
        String result = null;
        // Zero is handled separately so that the result is a single "0" rather than "0000".
        if (pa == 0.0d) {
            result = "0";
        } else {
            // The value is truncated to a long before hex formatting, so fractions are lost.
            // Negative numbers format as 16 two's-complement hex digits and produce 64 bits.
            String ha = String.format("%X", new Object[]{Long.valueOf((long) pa)});
            result = "";
            // Each hex digit expands to exactly four bits, so leading zeros inside the first
            // nibble are kept. For example, 5 gives "0101" and 26 (hex 1A) gives "00011010".
            while (i < ha.length()) {
                switch (ha.charAt(i)) {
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
                        i = ha.length();
                        break;
                }
                i++;
            }
        }
        return result;
    }

    private String formatNumber() {
        expect(30018);
        expect(40);
        double v = parseLogical();
        expect(44);
        String formatptr = evalString();
        expect(41);
        String o = null;
        // Once evaluation has halted, null is returned. Otherwise a pattern that DecimalFormat
        // rejects yields the text "Invalid Format" rather than an error code.
        if (!isHalted()) {
            o = "Invalid Format";
            DecimalFormat formatter = null;
            try {
                formatter = new DecimalFormat(formatptr);
            } catch (IllegalArgumentException e) {
            }
            if (formatter != null) {
                // The pattern follows java.text.DecimalFormat rules. For example, "0.00" turns
                // 3.14159 into "3.14".
                o = formatter.format(v);
            }
        }
        return o;
    }

    private String joinArrayElements() {
        char delim = ',';
        expect(30065);
        expect(40);
        String o = "";
        ArrayValue arval = parseArrayValue();
        if (arval != null) {
            // Only one-dimensional arrays can be joined, and any other array sets
            // ERR_NOTONEDIMENSIONAL.
            if (arval.dimCount != 1) {
                setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            } else {
                // The delimiter argument is optional and defaults to a comma. When it is given, it
                // must be exactly one character, otherwise an error is set and "" is returned
                // before the closing parenthesis is consumed.
                if (currentToken == 44) {
                    expect(44);
                    String delimstr = evalString();
                    if (delimstr.length() != 1) {
                        setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                        o = "";
                        return o;
                    } else if (delimstr.length() > 0) {
                        delim = delimstr.charAt(0);
                    }
                }
                expect(41);
                if (!isHalted()) {
                    o = "";
                    // Elements are inserted as consecutive fields separated by delim. For example,
                    // with elements a, b and c and the default delimiter, the result is "a,b,c".
                    for (int i = 0; i < arval.dims[0]; i++) {
                        o = StringUtils.insertField(o, arval.get(i), i, delim);
                    }
                } else {
                    o = "";
                }
            }
        }
        return o;
    }



}
