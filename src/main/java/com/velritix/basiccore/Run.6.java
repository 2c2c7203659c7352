package com.velritix.basiccore;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

public class Run extends Activity implements SensorEventListener,  LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    private final static float digitsScale = (float)Math.log10(4444.4443359375);

    static DatabaseHelper[] channels;

    private static String pendingInput2 = null;
    private static Scope compiler = null;
    static String basePath = "";
    static String currentDir="";
    static Bundle savedState = null;
    private static int charPos = 0;
    private static int currentToken = 0;
    static Resources resources = null;
    static EditText inputField = null;
    private static String[] menuItems = {"Edit", "Restart", "Exit"};
    private static boolean globalFlag = false;
    private static Variable lastResult = null;
    private static String lastText = "";
    static String commandText = "";
    static int commandCount = 0;
    String titleText;
    Variable buttonVariable;
    Variable secondVariable;
    String messageText;
    ProgramData programData;
    String resultText;
    int selectedIndex;
    int statusCode;
    int modeValue;
    int pendingCount;
    int stepCount = 0;
    Handler handler = new Handler();
    Runnable updateTask = new UpdateTask(this);

    /**
     * Parses the call, then checks the decimal place count, which must be between 0 and 999999999.
     * Every big-number helper returns an empty string after an error or a halt.
     */
    private String bigWithPrecision() {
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
            return BigNumbers.withPrecision(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Optional arguments: the maximum digit count defaults to BigNumbers.defaultDigits(), and the
     * second optional value defaults to 50 and must be at least 10.
     */
    private String bigWithMaxDigits() {
        expect(30030);
        expect('(');
        String number = evalString();

        // Default values if optional parameters are not provided
        int maxDigits = BigNumbers.defaultDigits();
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
            return BigNumbers.withMaxDigits(number, maxDigits);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigNormalize() {
        expect(30031);
        expect('(');
        String number = evalString();
        expect(')');

        if (Run.isHalted()) return "";

        try {
            return BigNumbers.normalize(number);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Empty parentheses use the default digit count; otherwise the argument must not be negative.
     */
    private String bigConstantDigits() {
        expect(30032);
        expect('(');
        int totalDigits = BigNumbers.defaultDigits();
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
            return BigNumbers.constantDigits(totalDigits);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigEConstant() {
        expect(30033);
        expect('(');
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.eConstant(decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * The optional second argument sets the decimal places and defaults to
     * BigNumbers.defaultDigits(); negative values are rejected.
     */
    private String bigSquareRoot() {
        expect(30034);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.squareRoot(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigCubeRoot() {
        expect(30035);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.cubeRoot(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    /**
     * Takes two numeric strings and an optional decimal-place count, which defaults to
     * BigNumbers.defaultDigits().
     */
    private String bigCombineThree() {
        expect(30036);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
                return BigNumbers.combineThree(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigCombineThreeAlt() {
        expect(30037);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
                return BigNumbers.combineThreeAlt(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigCombineThreeSum() {
        expect(30038);
        expect('(');
        String number1 = evalString();
        expect(',');
        String number2 = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.combineThreeSum(number1, number2, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigReduce() {
        expect(30039);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.reduce(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigExpand() {
        expect(30040);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.expand(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigScale() {
        expect(30041);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.scale(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigShift() {
        expect(30042);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.shift(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigRound() {
        expect(30043);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.round(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigTruncate() {
        expect(30044);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.truncate(number, decimalPlaces);
        } catch (NumberFormatException e) {
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }

    private String bigFloor() {
        expect(30045);
        expect('(');
        String number = evalString();
        int decimalPlaces = BigNumbers.defaultDigits();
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
            return BigNumbers.floor(number, decimalPlaces);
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
        // Consume the target variable's token only to read its index into varIdx, then restore
        // charPos and currentToken so that assignVariableChecked parses the same variable again
        // from its start.
        expect(currentToken);
        int varIdx = currentToken;

        charPos = saved;
        currentToken = savedToken;

        Variable target = new Variable();
        // The target is resolved before the container's key or index is parsed, so the source text
        // order is container, variable, then index or key.
        if (!assignVariableChecked(target, true)) {
            setError(R.string.ERR_NOSUCHVARIABLE, null);
            return -4;
        }

        Variable source;
        switch (container.type) {
            case 8: { // list
                expect(',');
                ArrayList<VariableType> list = (ArrayList<VariableType>) container.value;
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
                HashMap<String, VariableType> map = (HashMap<String, VariableType>) container.value;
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
                    setError(R.string.ERR_QUEUEEMPTY, null);
                    return -4;
                }
                if (removeItem) map.remove(key);
                break;
            }
            // Queues take no index or key, so no comma is expected here.
            case 10: { // queue
                try {
                    Queue<VariableType> queue = (LinkedList<VariableType>) container.value;
                    if (removeItem) {
                        // remove throws on an empty queue and is reported through the catch below;
                        // peek returns null instead, which the type check catches.
                        source = new Variable((VariableType) queue.remove());
                    } else {
                        source = new Variable((VariableType) queue.peek());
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
                SparseArray<VariableType> sparseArray = (SparseArray<VariableType>) container.value;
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
                    Stack<VariableType> stack = (Stack<VariableType>) container.value;
                    if (removeItem) {
                        // pop and peek throw on an empty stack, and the catch below turns that
                        // into a stack error.
                        source = new Variable((VariableType) stack.pop());
                    } else {
                        source = new Variable((VariableType) stack.peek());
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
            // For this pairing the variable slot varIdx is replaced with a snapshot of the source,
            // rather than the value being written into target.
            compiler.setVariable(varIdx, source.snapshot());
            return -2;
        }
        if (source.type.typeCode == 1009 &&
                target.type.typeCode == 1004) {
            // The target takes a new array type built from the source's object type id and keeps
            // its own length and dimensions; that type is then written back to slot varIdx.
            target.setType(new ArrayDims4(false, source.getObjectTypeId(), target.getLength(), target.getDims()));
            target.setObject(source.getObject());
            compiler.setVariable(varIdx, target.type);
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
        if (!FileManager.isFile2(f)) {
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

                obj.value = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas((Bitmap) obj.value);

                Matrix matrix = new Matrix();
                matrix.reset();
                // Centre the source on the target canvas, then scale about the canvas centre, so
                // the shrunken image fills the smaller bitmap.
                matrix.postTranslate(targetWidth/2-bitmap.getWidth()/2f, targetHeight/2-bitmap.getHeight()/2f);
                matrix.postScale(scale, scale, targetWidth / 2, targetHeight / 2);
                canvas.drawBitmap(bitmap, matrix, new Paint());
            }else {
                // A mutable copy is stored so later drawing calls can modify the bitmap.
                obj.value = bitmap.copy(bitmap.getConfig(), true);
            }
        } catch (Exception e1) {
            setError(R.string.ERR_INVALIDIMAGEFILE, f);
            return null;
        } catch (Error e) {
            setError(R.string.ERR_OUTOFMEMORY, f);
            return null;
        }

        // A decode that yields no bitmap and throws nothing is also treated as an invalid file.
        if (obj.value == null) {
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

        if (object.value == null) {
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
        try {
            OutputStream fop = new FileOutputStream(file);
            // Both formats are written at quality 100; PNG ignores this value because it is
            // lossless.
            if (ext.equalsIgnoreCase("PNG")) {
                ((Bitmap) object.value).compress(Bitmap.CompressFormat.PNG, 100, fop);
            } else if (ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG")) {
                ((Bitmap) object.value).compress(Bitmap.CompressFormat.JPEG, 100, fop);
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
}
