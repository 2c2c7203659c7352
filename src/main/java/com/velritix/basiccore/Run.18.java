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
                        setError(ErrorCode.ERR_ILLEGALREPLACE, null);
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
                setError(ErrorCode.ERR_NOTONEDIMENSIONAL, null);
            } else {
                // The delimiter argument is optional and defaults to a comma. When it is given, it
                // must be exactly one character, otherwise an error is set and "" is returned
                // before the closing parenthesis is consumed.
                if (currentToken == 44) {
                    expect(44);
                    String delimstr = evalString();
                    if (delimstr.length() != 1) {
                        setError(ErrorCode.ERR_INVALIDITEMDELIMITER, null);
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

    private ArrayBase parseArrayOrValue() {
        ArrayBase result = null;
        // Tokens 1005, 1007 and anything in 45000..49999 go straight to parseArrayValue.
        // Everything else is parsed as an array expression, and certain type-mismatch errors are
        // then recovered below.
        if (currentToken == 1005 || currentToken == 1007 || (currentToken >= 45000 && currentToken <= 49999)) {
            result = parseArrayValue();
        } else {
            result = parseArrayExpr();
            if (errorCode == ErrorCode.ERR_TYPEMISMATCHOBJECT) {
                // A single object value is wrapped into a one-element object array
                if (returnValue != null && returnValue.typeCode == 1009) {
                    setError(0, null);
                    // An object value reported as a type mismatch is wrapped into a one-element
                    // object array, so callers always get an ArrayBase. The error is cleared
                    // first, and returnValue is reset afterwards so the same value is not picked
                    // up twice.
                    ObjectField obj = new ObjectField(((CursorHolder) returnValue).id);
                    obj.values[0] = ((CursorHolder) returnValue).value;
                    result = obj;
                    returnValue = null;
                }
            } else if (errorCode == ErrorCode.ERR_TYPEMISMATCHOBJECTARRAY && returnValue != null && returnValue.typeCode == 1010) {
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = roundTo12(result.values[i] + otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = roundTo12(result.values[i] - otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] | (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] << (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] >> (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] >>> (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                            setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                            break;
                        }
                        size = result.getLength();
                        for (int i = 0; i < size; i++) {
                            result.values[i] = (double) ((int) result.values[i] ^ (int) otherArr.values[0]);
                        }
                        break;
                    }
                    setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
        ArrayData resultArr = parseFactor();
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
                    resultArr.multiply(parseFactor());
                    break;
                case 47:
                    expect(47);
                    otherArr = parseFactor();
                    if (otherArr == null) {
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                                    setError(ErrorCode.ERR_ARRAYDIVIDEBYZERO, null);
                                    break;
                                }
                            }
                            break;
                        }
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else {
                        size = resultArr.getLength();
                        // For a scalar divisor, zero is checked once before any element is
                        // changed, so the array is left untouched on error.
                        if (otherArr.values[0] == 0.0d) {
                            setError(ErrorCode.ERR_ARRAYDIVIDEBYZERO, null);
                            break;
                        }
                        for (int i = 0; i < size; i++) {
                            resultArr.values[i] = roundTo12(resultArr.values[i] / otherArr.values[0]);
                        }
                        break;
                    }
                case 1017:
                    expect(1017);
                    otherArr = parseFactor();
                    if (otherArr == null) {
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
                    otherArr = parseFactor();
                    if (otherArr == null) {
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
                        break;
                    } else if (!otherArr.isScalar) {
                        if (resultArr.sameShape((ArrayBase) otherArr)) {
                            size = resultArr.getLength();
                            for (int i = 0; i < size; i++) {
                                resultArr.values[i] = roundTo12(resultArr.values[i] % otherArr.values[i]);
                            }
                            break;
                        }
                        setError(ErrorCode.ERR_ARRAYDIMENSIONS, null);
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
}
