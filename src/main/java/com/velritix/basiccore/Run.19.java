package com.velritix.basiccore;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Run extends Activity implements
        SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    public static Random random;
    static Slot[] slots;
    static MediaPlayer[] mediaPlayers;
    private static String pendingInput2=null;
    private static int counter = 0;
    private static VariableType returnValue = null;
    private static int lineCount = 0;
    private static int lineIndex = 0;
    private static int charPos = 0;
    private static int currentToken = 0;
    private static int errorCode = 0;
	private static int decimalPlaces = -1; 
	private static int padDigits = -1;
	private static boolean forceSN = false;
    private static boolean echoEnabled = true;
    static boolean graphicsMode=false;
    private static boolean strictMode = true;
    private static boolean sensorsOn = false;
    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float[] magneticValues = new float[3];
    private static float[] orientationValues = new float[3];
    static boolean inputPending = false;
    private static Variable inputTarget=null;
	private static Variable choiceResult=null;
	private static Variable barcodeModeRecord=null;
    private static String textBuffer = "";
    int selectedIndex;
    int requestCode;
    int resultCode;
    private String resultText;
    int itemCount;
    Variable resultVariable;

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
                        returnValue = (ArrayDims4) array;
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
                ArrayBase array=parseArrayBase();
                expect(')');
                if (array!=null && !isHalted()) {
                    // The result has the dimension count first and then the last index of each
                    // dimension. A 3x5 array gives [2, 2, 4].
                    int[] dims={array.dimCount+1};
                    result=new ArrayData(false,1,dims);
                    result.data[0]=array.dimCount;
                    for (int i=0; i<array.dimCount; i++)
                        result.data[i+1]=array.dims[i]-1;
                }
                break;
            }

            case 40001: {    // sorted copy of a one-dimensional array
                expect(40001);
                expect('(');
                ArrayData source=parseExpression();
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
                                            Arrays.sort(sorted.data, start, end);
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
                StringArray strings=parseArrayValue();
                if (strings==null) break;
                expect(')');
                if (isHalted()) break;
                ArrayData numbers=new ArrayData(false,strings.dimCount,strings.getDims());
                if (isHalted()) break;
                // Each string becomes one number at the same position, and the array keeps the
                // same shape.
                for (int i=0, count=strings.getLength(); i<count; i++)
                    numbers.data[i]=parseNumber(strings.getString(i));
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
                    result.data[0]=accelValues[0];
                    result.data[1]=accelValues[1];
                    result.data[2]=accelValues[2];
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
                    result.data[0]=gyroValues[0];
                    result.data[1]=gyroValues[1];
                    result.data[2]=gyroValues[2];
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
                    result.data[0]=magneticValues[0];
                    result.data[1]=magneticValues[1];
                    result.data[2]=magneticValues[2];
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
                    result.data[0] = orientationValues[0];
                    result.data[1] = orientationValues[1];
                    result.data[2] = orientationValues[2];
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
                        result.data[0]=GraphicsView.clipRect.left;
                        result.data[1]=GraphicsView.clipRect.top;
                        result.data[2]=GraphicsView.clipRect.right;
                        result.data[3]=GraphicsView.clipRect.bottom;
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
                    result.data[0]=Color.red(pixel)/2.55;
                    result.data[1]=Color.green(pixel)/2.55;
                    result.data[2]=Color.blue(pixel)/2.55;
                    result.data[3]=Color.alpha(pixel)/2.55;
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
                    result.data[0] = Color.red(pixel);
                    result.data[1] = Color.green(pixel);
                    result.data[2] = Color.blue(pixel);
                    result.data[3] = Color.alpha(pixel);
                }
                break;

            case 40012:
                result=getPixelRgb();
                break;
            case 40013 : result=matrixAdd();break;
            case 40014 : result=matrixSubtract();break;
            case 40015 : result=matrixMultiply();break;
            case 40016 : result=matrixDivide();break;
            case 40017 : result=matrixNegate();break;
            case 40018 : result=matrixZeros();break;
            case 40019 : result=matrixTimesIdentity();break;
            case 40020 : result=matrixOnes();break;
            case 40021 : result=matrixTranspose();break;
            case 40022 : result=matrixTransposeMultiply();break;
            case 40023 : result=choleskyL();break;
            case 40024 : result=choleskySolve();break;
            case 40025 : result=tridiagonalToMatrix();break;
            case 40026 : result=matrixToArray();break;
            case 40027 : result=tridiagonalDiagonal();break;
            case 40028 : result=matrixCopy();break;

            case 40029 : result=luPivotVector();break;
            case 40030 : result=luLowerFactor();break;
            case 40031 : result=luUpperFactor();break;
            case 40032 : result=luSolve();break;

            case 40033 : result=choleskyLowerFactor();break;
            case 40034 : result=choleskyInverse();break;
            case 40035 : result=choleskyDiagonal();break;
            case 40036 : result=choleskySolve2();break;

            case 40037 : result=svdDiagonalMatrix();break;
            case 40038 : result=svdSingularValues();break;
            case 40039 : result=svdSubMatrix();break;
            case 40040 : result=svdLeftMatrix();break;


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
        // Waiting mode stays on while brackets and commas are read and is turned off around each
        // element parse. Every return path below must call setWaiting(false) first.
        setWaiting(true);

        // --- COUNT DIMENSIONS
        int dimCount=0;
        // Each leading open bracket adds one dimension, so "[[1,2],[3,4]]" gives dimCount 2.
        while (currentToken==openBracket) {
            expect(openBracket);
            dimCount++;
        }
        if (dimCount<=0) {
           setError(R.string.ERR_EXPECTINGARRAYCONST,null);
            setWaiting(false);
            return null;
        }
        if (isHalted()) { setWaiting(false); return null; }

        int typeId=0;
        int dataType;
        if (isStatementKeyword(currentToken)) dataType=1002;   // string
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
                    setWaiting(false); return null;
                }
                if (returnValue ==null) {
                    setWaiting(false); return null;
                }
                if (returnValue.typeCode !=1009) {
                    setWaiting(false); return null;
                }
                // The error is cleared so the real parse can go on, and returnValue is emptied so
                // the handle is not taken for a later result.
                setError(0, null);
                typeId=((ObjectHandle) returnValue).typeId;
                returnValue=null;
                dataType=1009;   // object
            }
        }

        // --- COUNT DATA
        int dataCount=0;
        int[] dims0=new int[dimCount];
		int[] dims=new int[dimCount];
        ArrayList<Double> numberData=new ArrayList<Double>();
        ArrayList<String> stringData=new ArrayList<String>();
        ArrayList objectData=new ArrayList();
        int depth=dimCount;
        do {
            // Leaf values are read only at the innermost level (dataCount 0). A new leaf list
            // starts its count at zero.
            if (dataCount==0) {
                dims0[dataCount]=0;
                do {
                    switch (dataType) {
                        case 1002: {
                            setWaiting(false);
                            String text=evalString();
                            if (isHalted()) return null;
                            setWaiting(true);
                            stringData.add(text);
                            break;
                        }
                        case 1003: {
                            setWaiting(false);
                            double number=parseLogical();
                            if (isHalted()) return null;
                            setWaiting(true);
                            numberData.add(Double.valueOf(number));
                            break;
                        }
                        case 1009: {
                            setWaiting(false);
                            ObjectHandle handle=parseObjectOperand(typeId);
                            if (isHalted()) return null;
                            setWaiting(true);
                            objectData.add(handle.value);
                            break;
                        }
                        default:
                            break;
                    }
                    dims0[dataCount]++;
                    if (currentToken!=closeBracket)
                        expect(',');
                    if (isHalted()) {
						setWaiting(false);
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
                    setWaiting(false);
                    return null;
                }
                if (--dataCount<0) {
                   setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setWaiting(false);
                    return null;
                }
            }
            	else if (currentToken==closeBracket) {
					// Waiting mode is turned off before the last closing bracket is consumed, so
					// the token after the constant is read normally.
					if (depth==1) setWaiting(false);
					expect(closeBracket);
                if (--depth<0) {
                   setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                    setWaiting(false);
                    return null;
                }
                // The first group closed at a level sets its size. A later group of another size,
                // as in "[[1,2],[3]]", gives ERR_ARRAYCONSTSIZES.
                if (dims[dataCount]==0)
                    dims[dataCount]=dims0[dataCount];
                else if (dims[dataCount]!=dims0[dataCount]) {
                   setError(R.string.ERR_ARRAYCONSTSIZES,null);
                    setWaiting(false);
                    return null;
                }
                dims0[dataCount]=0;
                // After an inner group closes, the count moves one level up and counts that group
                // as one entry of its parent.
                if (depth>0) {
                    if (++dataCount>=dimCount) {
                       setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                        setWaiting(false);
                        return null;
                    }
						// next sibling follows after ','
                    dims0[dataCount]++;
                    if (currentToken!=closeBracket) {
                        expect(',');
                        if (currentToken!=openBracket) {
                           setError(R.string.ERR_ARRAYCONSTBRACKETS,null);
                            setWaiting(false);
                            return null;
                        }
                    }
                }
            }
            if (isHalted()) { setWaiting(false); return null; }
        } while (depth>0 && currentToken!=10001);
        setWaiting(false);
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
                ArrayDims4 objects=new ArrayDims4(false,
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
        ArrayData array=parseExpression();
        if (array!=null) {
            expect(')');
            if (array!=null && !isHalted()) {
                for (int i=0, count=array.getLength();
                        i<count; i++)
                    returnValue+=array.data[i];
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
                                array.data[i]= string.charAt(i);
                            } catch (Exception e) { array.data[i]=0; }
                        }
                        result=array;
                    }
                }
            }
        }
        return result;
    }




}
