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


	static MediaPlayer[] mediaPlayers;




    private static String iCodeDir = Run.baseDir + "/iCode";
    private static String dataDir = Run.baseDir + "/Data";
    private static String pendingInput2 = null;

    private static int lineState = 0;
    private static VariableType returnValue = null;
    private static Scope compiler = null;

    private static CodeLine[] lines = null;
    private static int lineCount = 0;
    private static int lineIndex = 0;
    private static int currentToken = 0;


    private static String outputText = null;
    private static TextView outputView = null;

    static Variable buttonVariable = null;
    static boolean running = false;
    private static boolean pendingFlag = false;
    private static int pauseCount = 0;
    static long elapsedTime = 0L;
    static boolean accelActive = false;

    private static Variable pendingInput = null;
    private static Variable pendingLine2 = null;
    private static Variable activeGraph = null;
    private static Variable pendingLine4 = null;

    static boolean graphicsMode = false;
    static boolean browserMode = false;


    private static boolean lineCallPending = false;

    private static float[] accelValues = new float[3];
    private static float[] gyroValues = new float[3];
    private static float lightLevel = 0.0f;
    private static float[] magneticValues = new float[3];

    private static float compassAzimuth = 0.0f;
    private static float lastRoll = 0.0f;
    private static float lastAzimuth = 0.0f;


    private static Location lastLocation = null;







    private static Variable barcodeModeRecord = null;
    private static Variable barcodeTypeRecord = null;


    int statusCode;
    private BroadcastReceiver broadcastReceiver = null;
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
                setError(R.string.ERR_ILLEGALFIXDECIMAL, null);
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
                setError(R.string.ERR_ILLEGALFORCESNFLAG, null);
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
                setError(R.string.ERR_ILLEGALPADDIGITS, null);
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
            setError(R.string.ERR_INVALIDTEXTSIZE, null);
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
                setError(R.string.ERR_INVALIDTEXTMONO, null);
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
            setError(R.string.ERR_INVALIDTEXTWRAPNORMAL, null);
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
                setError(R.string.ERR_INVALIDTEXTWRAP, null);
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
            setError(R.string.ERR_INVALIDTEXTALIGN, null);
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
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        // Components are given in percent and scaled to 0 to 255, for example 50 gives 127.5,
        // which the int cast truncates to 127.
        red *= 2.55;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green *= 2.55;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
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
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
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
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        red *= 2.55;
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        green *= 2.55;
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 100){
            setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
            return parseIndex;
        }
        blue *= 2.55;
        double alfa = 100.0;
        if(currentToken == 44){ //,
            expect(44);
            alfa = parseLogical();
            if(alfa < 0 || alfa > 100){
                setError(R.string.ERR_INVALIDTEXTCOLORVALUE, null);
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
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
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
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double green = parseLogical();
        if(green < 0 || green > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        expect(44); //,
        double blue = parseLogical();
        if(blue < 0 || blue > 255){
            setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
            return parseIndex;
        }
        double alfa = 255.0;
        if(currentToken == 44){ //,
            expect(44); //,
            alfa = parseLogical();
            if(alfa < 0 || alfa > 255){
                setError(R.string.ERR_INVALIDTEXTCOLORRGBAVALUE, null);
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
            setError(R.string.ERR_INVALIDORIENTATIONVALUE, null);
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
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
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
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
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
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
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
            setError(R.string.ERR_ILLEGALBIGMAXDIGITS, null);
            return "";
        }
        try{
            if(BigNumber.isZero(divisor)){
                setError(R.string.ERR_DIVIDEBYZERO, null);
                return "";
            }
            return BigNumber.divide(dividend, divisor, maxDigits);
        }catch(NumberFormatException e){
            setError(R.string.ERR_INVALIDNUMERICFORMAT, null);
            return "";
        }
    }









}
