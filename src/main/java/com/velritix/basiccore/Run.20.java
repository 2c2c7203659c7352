package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

/**
 * Interpreter state is held in static fields, so parsing and execution share one global cursor
 * (lineIndex, charPos, currentToken) across every method here.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    private static List sensorList;
    public static Random random;
    static Resource[] resources;
    static MediaPlayer[] mediaPlayers;
    static Channel[] channels;
    private static String context = null;
    private static int line_nr = 0;
    private static VariableType returnValue = null;
    static Variable lastVariable = null;
    static String basePath = "";
    static String currentDir = "";
    private static ProgramLine[] lines = null;
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    private static boolean strictMode = true;
    static int dataPos = 0;
    private static Variable tempVariable = null;
    private static Variable auxVariable = null;
    private static Variable extraVariable = null;
    private static String pendingText = "";
    int bufferSize;
    int bufferX;
    private String inputText2;
    Variable currentVariable;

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
                obj.content = new SparseArray<>();
            } else {
                // Only the content of the copy is kept; it is placed in a fresh handle of type 11.
                obj.content = ((ObjectHandle) objSrc.copy()).content;
            }
        } catch (Exception e) {
            setError(R.string.ERR_ERRORCREATINGSPARSEARRAY, e.getMessage());
            return null;
        }
        if (obj.content == null) {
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
                obj.content = new Stack<>();
            } else {
                obj.content = ((ObjectHandle) objSrc.copy()).content;
            }
        } catch (Exception e) {
            setError(R.string.ERR_ERRORCREATINGSTACK, e.getMessage());
            return null;
        }
        if (obj.content == null) {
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
        Variable var0 = new Variable();
        if (!assignVariableChecked(var0, true)) {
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
        switch (firstToken) {
            case 1004:
                // Scalar sources are rewrapped in fresh, non-temporary values, so the element
                // stored in the container is not tied to the source variable. The token read
                // before assignment decides which kind of wrapper is used.
                var0 = new Variable(new DoubleValue(false, var0.getNumber()));
                break;
            case 1005:
                var0 = new Variable(new StringValue(false, var0.getString()));
                break;
            case 1010:
                var0 = new Variable(new ObjectHandle(var0.getObjectTypeId(), var0.getObject()));
                break;
        }
        switch (obj.type) {
            case 8:
                ArrayList aL = (ArrayList) obj.content;
                if (currentToken == 44) {
                    expect(44);
                    int pos = toInt(parseLogical());
                    if (isHalted()) {
                        return -4;
                    }
                    // An ArrayList insert position may equal size(), which appends. For example,
                    // with 3 elements, positions 0 to 3 are valid.
                    if (pos < 0 || pos > aL.size()) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return -4;
                    }
                    // A snapshot is stored, so later changes to the BASIC variable do not change
                    // the stored element.
                    aL.add(pos, var0.snapshot());
                    break;
                } else {
                    aL.add(var0.snapshot());
                    break;
                }
            case 9:
                HashMap hM = (HashMap) obj.content;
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
                hM.put(key, var0.snapshot());
                break;
            case 10:
                try {
                    ((LinkedList) obj.content).add(var0.snapshot());
                    break;
                } catch (Exception e) {
                    setError(R.string.ERR_QUEUEERROR, e.getMessage());
                    return -4;
                }
            case 11:
                SparseArray sA = (SparseArray) obj.content;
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
                sA.put(index, var0.snapshot());
                break;
            case 12:
                try {
                    ((Stack) obj.content).add(var0.snapshot());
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

    private double getObjectNumber() {
        expect(20135);
        expect(40);
        ObjectHandle obj = parseObjectOperand(0);
        if (isHalted()) {
            return 0.0d;
        }
        double res = 0.0d;
        switch (obj.type) {
            case 8:
                ArrayList aL = (ArrayList) obj.content;
                expect(44);
                int index = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index < 0 || index >= aL.size()) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return 0.0d;
                }
                // A slot may hold null. Reading it gives 0 instead of an error, and an empty queue
                // or stack peek also gives 0.
                VariableType v = (VariableType) aL.get(index);
                if (v == null) {
                    return 0.0d;
                }
                res = versionOf(v.typeCode);
                return res;
            case 9:
                HashMap hM = (HashMap) obj.content;
                expect(44);
                String key = evalString();
                expect(41);
                if (!isHalted()) {
                    if (key.length() <= 0) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return 0.0d;
                    }
                    // A missing key gives 0 and is not an error. Only an empty key is an error.
                    VariableType v2 = (VariableType) hM.get(key);
                    if (v2 == null) {
                        return 0.0d;
                    }
                    res = versionOf(v2.typeCode);
                    return res;
                }
                break;
            case 10:
                expect(41);
                if (!isHalted()) {
                    VariableType v3;
                    try {
                        v3 = (VariableType) ((LinkedList) obj.content).peek();
                    } catch (Exception e) {
                        // An exception from peek leaves the switch and returns res, which is still
                        // 0.
                        break;
                    }
                    if (v3 != null) {
                        res = versionOf(v3.typeCode);
                    }
                    return res;
                }
                break;
            case 11:
                SparseArray sA = (SparseArray) obj.content;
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
                VariableType vb = (VariableType) sA.get(index2);
                if (vb != null) {
                    res = versionOf(vb.typeCode);
                }
                return res;
            case 12:
                expect(41);
                if (!isHalted()) {
                    VariableType v4;
                    try {
                        v4 = (VariableType) ((Stack) obj.content).peek();
                    } catch (Exception e2) {
                        break;
                    }
                    if (v4 != null) {
                        res = versionOf(v4.typeCode);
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

    private double getObjectValueNumber() {
        expect(20136);
        expect(40);
        ObjectHandle obj = parseObjectOperand(0);
        if (isHalted()) {
            return 0.0d;
        }
        VariableType v;
        double res = 0.0d;
        Variable value;
        switch (obj.type) {
            case 8:
                ArrayList aL = (ArrayList) obj.content;
                expect(44);
                int index = toInt(parseLogical());
                expect(41);
                if (isHalted()) {
                    return 0.0d;
                }
                if (index < 0 || index >= aL.size()) {
                    setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                    return 0.0d;
                }
                v = (VariableType) aL.get(index);
                // The slot may hold null, so it is wrapped before reading. A Variable with null
                // data is taken to mean no value, and the result is 0.
                value = new Variable(v);
                if (value.data == null) {
                    return 0.0d;
                }
                res = value.getObjectTypeId();
                return res;
            case 9:
                HashMap hM = (HashMap) obj.content;
                expect(44);
                String key = evalString();
                expect(41);
                if (!isHalted()) {
                    if (key.length() <= 0) {
                        setError(R.string.ERR_ILLEGALARRAYINDEX, null);
                        return 0.0d;
                    }
                    v = (VariableType) hM.get(key);
                    value = new Variable(v);
                    if (value.data == null) {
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
                        Queue aQu = (LinkedList) obj.content;
                        v = (VariableType) aQu.peek();
                        value = new Variable(v);
                    } catch (Exception e) {
                        break;
                    }
                    if (value.data != null) {
                        res = value.getObjectTypeId();
                    }
                    return res;
                }
                break;
            case 11:
                SparseArray sA = (SparseArray) obj.content;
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
                VariableType vb = (VariableType) sA.get(index2);
                value = new Variable(vb);
                // A sparse array slot that was never set gives a null element, so the result stays
                // 0.
                if (value.data != null) {
                    res = value.getObjectTypeId();
                }
                return res;
            case 12:
                expect(41);
                if (!isHalted()) {
                    try {
                        v = (VariableType) ((Stack) obj.content).peek();
                        value = new Variable(v);
                    } catch (Exception e2) {
                        break;
                    }
                    if (value.data != null) {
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

            case 91:
            case 123:
                VariableType a2 = parseArrayConstant();
                if (isHalted() || a2 == null) {
                    break;
                }
                // A bracketed constant must be of string type (1005), because this parser only
                // builds string arrays.
                if (a2.typeCode == 1005) {
                    a = (StringArray) a2;
                } else {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                }
                break;
            case 45000:
                expect(45000);
                expect(40);
                StringArray A = parseArrayValue();
                if (A == null) {
                    break;
                }
                if (A.dimCount != 1) {
                    setError(R.string.ERR_ARRAYSORTONEDIM, null);
                    break;
                }
                // Optional arguments: case sensitivity flag, start index, end index
                boolean caseSensitive = false;
                int sp = 0;
                int ep = A.dims[0];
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
                } else if (ep > A.dims[0]) {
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
                    // A was already checked for null above; a null duplicate is caught and a
                    // becomes null, which the shared check after the switch reports as out of
                    // memory.
                    if (A == null || isHalted() || (a = A.duplicate()) == null || isHalted()) {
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
                int nf = DelimitedText.countFields(s, dl);
                // No fields still gives a one-element array instead of an empty one, so the result
                // always has at least one slot. listZipEntries and the sensor list do the same
                // when their source is null.
                if (nf <= 0) {
                    a = new StringArray(false, 1, new int[]{1});
                    break;
                } else {
                    a = new StringArray(false, 1, new int[]{nf});
                    for (int i2 = 0; i2 < nf; i2++) {
                        a.strings[i2] = DelimitedText.getField(s, i2, dl);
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
                        a.strings[i3] = ((Sensor) sensorList.get(i3)).getName();
                    }
                    break;
                }
            case 45003:
                expect(45003);
                expect(40);
                String d = "";
                // The directory argument is optional; it is read only when the current token can
                // start an expression. If it is left empty, the current directory is listed.
                if (isStatementKeyword(currentToken)) {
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
                a = ftpListFiles2();
                break;
            case 45006:
                setError(R.string.ERR_OBSOLETE_FUNCTION, null);
                break;
            case 45007:
                a = bigDivide2();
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
        ArrayData a = parseNumericArray();
        if (a != null) {
            expect(41);
            if (!isHalted()) {
                // The result keeps the dimensions of the source array, so elements match one to
                // one by flat index.
                StringArray result = new StringArray(false, a.dimCount, a.getDims());
                if (!isHalted()) {
                    int l = a.getLength();
                    for (int i = 0; i < l; i++) {
                        result.strings[i] = wrapNumber(a.values[i]);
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
        ArrayData a = parseNumericArray();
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


}
