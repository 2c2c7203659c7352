package com.velritix.basiccore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Run
        extends Activity
        implements SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener,
        View.OnClickListener
{

    int bufferSize2;
    private boolean running2=false;
    int bufferSize;
    int bufferX;
    private String inputText2;
    Variable pendingVariable;
    public static Random random;
    static Context appContext;
    static DatabaseHelper[] channels;

    static MediaPlayer[] mediaPlayers;
    static ArrayCell[] arrayCells;
    private static long fixedPointScale = 1000000L;

    private static String savedText = null;
    private static ProgramState returnValue = null;
    private static SymbolTable compiler = null;
    static Variable inputKeyTarget = null;

    private long idCounter = 1L;

    // Program being run
    private static CodeLine[] lines = null;
    // Number of lines in this program
    private static int lineCount = 0;
    // Index of the current line
    private static int lineIndex = 0;
    // Parse position in the current line
    private static int charPos = 0;
    // Token at this position
    private static int currentToken = 0;
    // Error code
    private static int errorCode = 0;
    private static String outputText = null;

    private static TextView textView = null;

    // Waiting for a key stroke
    static boolean awaitingKey = false;
    // Timeout for INPUTKEY
    static long elapsedTime = 0L;

    static CountDownTimer countdownTimer = null;

    private static Variable activeGraph = null;

    private static Variable pendingLine4 = null;

    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int fontStyle = Typeface.BOLD_ITALIC;

    private static final int whiteColor =Color.argb(255,255,255,255);
    private static final int colorGray =Color.argb(255,180,180,180);

    static int foreColor = whiteColor;
    private static int backColor = colorGray;

    static boolean graphicsMode = false;
    private static GraphicsView graphicsView = null;

    static boolean browserMode = false;
    private static BrowserView browserView = null;

    private static ScriptWebViewClient browserClient = null;
    private static BrowserChromeClient chromeClient = null;

    static Resources resources = null;

    private static Variable inputTarget = null;
    private static Variable choiceResult = null;


    private static Variable barcodeModeRecord = null;
    private static Variable barcodeTypeRecord = null;

    private static String outputText3 = "";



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

        int array;
        long total;
        int curElemChar;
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
        array = currentToken;
        expect(currentToken);

        ArrayList dims = new ArrayList<>();
        int dim;

        int value = toInt(parseLogical());
        dim= value + 1;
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
        if ( ( total < 0L || total > 2147483647L) )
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
            total *= (long) dim;
            if ( ( total < 0L || total > 2147483647L) )
            {
                setError(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }

        int arrayDims = dims.size();
        int[] dimsi = new int[arrayDims];
        for (int i = 0; i < arrayDims; i++)
        {
            dimsi[i] = ( (Integer) dims.get(i)).intValue();
        }

        expect(41); // ')'

        ProgramState existingVar;

        ArrayBase arr = null;

        existingVar=compiler.getVariable(array);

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
                    arr = getOrCreateArrayRef(array, ((ArrayDims4) existingVar).typeId, arrayDims, dimsi);
                else
                    arr = getOrCreateArray(array, arrayDims, dimsi);
            }else {
                arr = getOrCreateArray(array, arrayDims, dimsi);
            }

        }
        else        // String
        {
            // The cast assumes that any existing entry under this name is a StringArray; the SUB
            // check above has already run.
            StringArray stringArr = (StringArray) compiler.getVariable(array);

            if(stringArr!=null ) {

                if(stringArr.typeCode==1008){
                    setError(R.string.ERR_ARRAYISSUB,null);
                    arr=null;
                } else {
                    // An existing string array is reallocated in place, so other holders of the
                    // same object see the new size.
                    stringArr.allocate(arrayDims, dimsi);
                    arr = stringArr;
                }
            } else {
                stringArr = new StringArray(false, arrayDims, dimsi);
                compiler.setVariable(array,stringArr);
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
                            arr = getOrCreateArrayRef(array,
                                    ((ObjectHandle) returnValue).typeId, arrayDims, dimsi);
                        }
                    }
                }
                switch (arr.typeCode) {
                    case 1005:
                        ((StringArray) arr).strings[0] = evalString();
                        // The first element is always filled. Later elements need a comma and stop
                        // at the array length.
                        curElemChar = 1;

                        while (currentToken == 44 && curElemChar < length)
                        {
                            expect(44);
                            if (isHalted())
                            {
                                return -4;
                            }

                            ( (StringArray) arr).strings[curElemChar
                                    ] = evalString();
                            curElemChar++;
                        }
                        break;
                    case 1004:
                        curElemChar = 1;
                        ((ArrayData) arr).values[0] = parseLogical();
                        while (currentToken == 44 && curElemChar < length)
                        {
                            expect(44);
                            if (isHalted())
                            {
                                return -4;
                            }
                            ((ArrayData) arr).values[curElemChar] = parseLogical();
                            curElemChar++;
                        }
                        break;
                    case 1010:


                        ObjectHandle nextVal = parseObjectOperand(((ArrayDims4) arr).typeId);
                        // If the first value is not an object, curElemChar stays 0, and the next
                        // value goes into slot 0.
                        curElemChar = 0;

                        if (nextVal != null) {
                            ((ArrayDims4) arr).objects[0] = nextVal.value;
                            curElemChar = 1;
                        }
                        while (currentToken == 44 && curElemChar < length) {

                            expect(44);
                            if (isHalted()) {
                                return -4;
                            }
                            nextVal=parseObjectOperand(
                                    ((ArrayDims4) arr).typeId);

                            if (nextVal != null) {
                                ((ArrayDims4) arr).objects[curElemChar] = nextVal.value;
                                curElemChar++;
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

                ArrayBase resulta2 = parseArrayConstant();
                if (isHalted())
                {
                    return -4;
                }
                switch (arr.typeCode) {
                    case 1005:
                        if (resulta2.typeCode != 1005) {
                            setError(R.string.ERR_EXPECTINGSTRINGARRAYCONST, null);
                            return -4;
                        }
                        // The constant must have exactly the declared shape. The array is then
                        // replaced by the constant object, not copied into.
                        if (arr.sameShape(resulta2))
                        {
                            compiler.setVariable(array,resulta2);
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
                        if (resulta2.typeCode != 1004 && resulta2.typeCode != 1010) {
                            setError(R.string.ERR_EXPECTINGFLTOBJARRAYCONST, null);
                            return -4;
                        }
                        if (arr.sameShape(resulta2))
                        {
                            compiler.setVariable(array,resulta2);
                        }
                        else
                        {
                            setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                            return -4;
                        }
                        break;
                    case 1010:
                        if (resulta2.typeCode != 1010) {
                            setError(R.string.ERR_EXPECTINGOBJARRAYCONST, null);
                            return -4;
                        }
                        if (arr.sameShape(resulta2))
                        {
                            compiler.setVariable(array,resulta2);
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

        int array;
        long total;

        expect(10173);

        if ((currentToken != 1004) && (currentToken != 1005) &&
                (currentToken != 1010))
        {
            setError(R.string.ERR_SYNTAX, null);
            return -4;
        }


        expect(currentToken);
        array = currentToken;
        expect(currentToken);

        ArrayList dims = new ArrayList<>();
        int dim;


        // The bound is inclusive, as in DIM. No check for a non-positive size happens here; resize
        // decides.
        dim = toInt(parseLogical()) + 1;
        dims.add(Integer.valueOf(dim));
        total = dim * 1L;
        if ( ( total < 0L || total > 2147483647L) )
        {
            setError(R.string.ERR_OUTOFMEMORY, null);
            return -4;
        }

        while (currentToken == 44)
        {
            expect(44);
            dim = toInt(parseLogical()) + 1;
            dims.add(Integer.valueOf(dim));
            total *= (long) dim;
            if ( ( total < 0L || total > 2147483647L) )
            {
                setError(R.string.ERR_OUTOFMEMORY, null);
                return -4;
            }
        }


        int arrayDims = dims.size();
        int[] dimsi = new int[arrayDims];
        for (int i = 0; i < arrayDims; i++)
        {
            dimsi[i] = ( (Integer) dims.get(i)).intValue();
        }

        expect(41); // ')'

        ProgramState existingRef;

        existingRef=(compiler.getVariable(array));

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
        if (!resizeVar.resize(arrayDims, dimsi))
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
                long token;

                // Line numbers are stored scaled by 1,000,000 so that fractional line numbers stay
                // exact. For example, 12.5 is compared as 12,500,000.
                token = toLong(parseNumber()) * fixedPointScale;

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
                        if (lines[low].lineNumber == token)
                        {
                            result = low;
                        }
                        else if (lines[high].lineNumber == token)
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
                    if (lines[result].lineNumber == token)
                    {
                        break;
                    }
                    if (lines[result].lineNumber > token)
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
                ProgramState var = compiler.getVariable(labelVar);
                if (var == null)
                {
                    setError(R.string.ERR_NOSUCHLINELABEL,compiler.describeLabel(labelVar, lineIndex));
                    return -4;
                }
                else if (var.typeCode != 1003)
                {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expect(currentToken);
                // A numeric variable used as a label holds a line index, truncated to an int.
                result = toInt(((NumberValue) var).value);
                break;
            }
            case 1004:
            {
                char labelVar = programCharAt(charPos++);
                Variable varArr2 = new Variable(compiler.getVariable(labelVar));

                if (varArr2.type == null)
                {
                    setError(R.string.ERR_NOSUCHLINELABEL,compiler.describeLabel(labelVar, lineIndex));

                    return -4;
                }
                else if (varArr2.type.typeCode != 1004)
                {
                    setError(R.string.ERR_TYPEMISMATCH, null);
                    return -4;
                }
                expect(currentToken);
                if (!parseSubscripts(varArr2))
                {
                    return -4;
                }
                result = toInt(varArr2.getNumber());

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
            if (isLineContinued())
            {
                skipToEndIf();
            }
        }
        currentToken = 10001;
    }

    // Returns true if the current line, followed through '\' continuation lines,
    // ends with token 1025.
    private static boolean isLineContinued()
    {

        boolean res = false;
        if (!isHalted())
        {
            int n = lineIndex;
            int lastChar = lines[n].tokens.length()-1;
            if (lastChar >= 0) {
                char ch = lines[n].tokens.charAt(lastChar);
                // A trailing backslash joins the next line, so the test moves on to the last
                // character of the last joined line.
                while(ch=='\\') {
                    n++;
                    // A continuation on the last line, or onto an empty line, counts as not a
                    // block IF.
                    if (n >= lineCount)
                        return res;
                    lastChar = lines[n].tokens.length()-1;
                    if (lastChar < 0)
                        return res;
                    ch = lines[n].tokens.charAt(lastChar);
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

    // Finds the matching LOOP and checks that the DO block fits the loop limits.
    private void checkNestingLimit(){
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
        if (compiler.loopLimits == null || !compiler.loopLimits.isWithin(oldls, maxline))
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
        if (isStatementKeyword(currentToken)) {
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
        if(!assignVariableChecked(inputVar,true)) {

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
        if(!assignVariableChecked(varInfo,true)) {

            return -4;
        }
        // The previous key target is cleared first, so a failed INPUTKEY leaves no variable
        // waiting.
        inputKeyTarget = null;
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
            inputKeyTarget = varInfo;
            elapsedTime = 0L;

            if (currentToken == 44) {
                expect(44);
                // The timeout is truncated to an int and must be at least 1. Without a timeout
                // clause, elapsedTime stays 0 and the wait has no limit.
                long timeout=toInt(parseLogical());
                if (timeout < 1L) {
                    setError(R.string.ERR_INPUTKEYDELAYBAD, null);
                } else if(!isHalted()){
                    elapsedTime = timeout;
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
                if (isLineContinued())
                {
                 skipToEndIf();
                }
            }
            if (currentToken == 10016)
            {
                expect(10016);
                // ELSEIF is only allowed in block form, so its line must end with the block
                // marker.
                if (isLineContinued() == false)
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



}
