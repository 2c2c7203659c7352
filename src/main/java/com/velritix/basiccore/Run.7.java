package com.velritix.basiccore;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Main activity of the BASIC interpreter.
 */
public class Run extends Activity implements SensorEventListener, LocationListener,
                                             TextToSpeech.OnInitListener, View.OnClickListener {

    static private SensorManager sensorManager;
    static private List<Sensor> sensorList;
    public static Random random;
    static FileManager[] files;
    static DatabaseHelper[] channels;
    static ArrayCell[] arrayCells;
    static SocketConnection[] entries;
    private static String pendingInput2 = null;
    Variable activeShape;
    private static int callDepth2 = 0;
    private static VariableType returnValue = null;
    static String basePath = "";
    static String currentDir = "";
    private static int currentToken = 0;
    private static String outputText = null;
    private static int screenMode = 0;
    private static TextView textView = null;
    static long elapsedTime = 0;
    static float fontSize = 18;
    static Typeface typeface = Typeface.DEFAULT;
    static boolean graphicsMode = false;
    private static GraphicsView graphicsView = null;
    static boolean browserMode = false;
    static Vibrator vibrator = null;
    private static boolean dialogShown = false;
    private static LocationManager locationManager = null;
    private static boolean gpsEnabled = false;
    private static boolean gpsActive = false;
    private static Location lastLocation = null;
    private static int gpsStatus = 0;
    private BroadcastReceiver batteryReceiver2 = null;
    static String currentSpeech = null;
    static boolean pageNavigating = false;
    private static Variable choiceList = null;
    private static Variable choiceResult = null;
    private static Variable outArrayThree = null;
    private static String outputText3 = "";
    private static int errorMessageId = R.string.runtime_error;
    private boolean stopped = false;

    private ObjectHandle createImage() {
        ObjectHandle image = null;
        expect(50001);
        // Capturamos los parametros
        expect ('(');
        int width = toInt(parseLogical());
        expect (',');
        int height = toInt(parseLogical());
        expect(')');
        if (!isHalted()) {
            if ((width > 0) && (height > 0)) {
                float scale = getScreenScale(width, height);
                // A scale below 1 means the requested size is larger than the screen allows, which
                // is rejected instead of creating the bitmap.
                if (scale < 1) {
                    setError(R.string.ERR_INVALIDIMAGETOOBIG, null);
                } else {
                    ObjectHandle hline = new ObjectHandle(2);
                    try {
                        // Bitmap creation can throw for very large sizes or low memory; both a
                        // throw and a null result give the same error and a null image.
                        hline.bitmap = Bitmap.createBitmap(width, height,
                                                           Bitmap.Config.ARGB_8888);
                    } catch (Exception e) {
                        setError(R.string.ERR_ERRORCREATINGBITMAP, null);
                        return image;
                    }
                    if (hline.bitmap == null) {
                        setError(R.string.ERR_ERRORCREATINGBITMAP, null);
                    } else
                        image = hline;
                }

            } else {
                setError(R.string.ERR_INVALIDIMAGESIZE, null);
            }
        }
        return image;
    }

    private int drawImage() {
        double startX = 0;
        double startY = 0;
        double angle = 0;
        double xscale = 1;
        double yscale = 1;
        expect(10139);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            // Returned before the arguments are parsed, so the rest of the statement is left
            // unread.
            return -4;
        }

        // Capturamos los parametros
        ObjectHandle image = parseObjectOperand(2);
        expect (',');
        startX = parseLogical();
        expect (',');
        startY = parseLogical();

        // Angle, x scale and y scale are optional and must be given in that order; missing ones
        // stay at 0, 1 and 1.
        if (currentToken == ',') {
            expect (',');
            angle = parseLogical();
            if (currentToken == ',') {
                expect (',');
                xscale = parseLogical();
                if (currentToken == ',') {
                    expect (',');
                    yscale = parseLogical();
                }
            }
        }

        if (image != null) {
            if (!isHalted())
                GraphicsView.drawImage((Bitmap) image.bitmap, (float) startX, (float) startY,
                                        (float) angle, (float) xscale, (float) yscale);
        }

        return -2;
    }

    private ObjectHandle cropImage() {
        expect(50003);
        expect ('(');
        ObjectHandle sourceImage = parseObjectOperand(2);
        if (sourceImage == null)
            return null;
        Bitmap bmp = (Bitmap) sourceImage.bitmap;

        // Size by default is whole image
        double startX = 0;
        double startY = 0;
        // With no coordinates given, the crop defaults to the whole image using inclusive end
        // coordinates, so a 100 pixel wide image ends at 99.
        double endX = bmp.getWidth() - 1;
        double endY = bmp.getHeight() - 1;

        if (currentToken == ')') {
            expect(')');
        } else {
            expect (',');
            startX = parseLogical();
            expect (',');
            startY = parseLogical();
            expect (',');
            endX = parseLogical();
            expect (',');
            endY = parseLogical();
            expect(')');
        }

        if (isHalted())
            return null;

        // The end coordinates are inclusive, so one is added to make the Rect exclusive on the
        // right and bottom; a full crop of a 100x50 image is 0,0,99,49 and becomes
        // Rect(0,0,100,50).
        Rect rect = new Rect((int) startX, (int) startY, (int) endX + 1, (int) endY + 1);

        // An end before its start, or a rectangle of zero size, yields a non-positive width or
        // height, which Bitmap.createBitmap would reject; it is reported as a bitmap creation
        // error instead.
        if (rect.width() <= 0 || rect.height() <= 0) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, null);
            return null;
        }

        Bitmap bitmap2;
        try {
            bitmap2 = Bitmap.createBitmap(rect.width(), rect.height(), bmp.getConfig());
        } catch (Exception e) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, e.getMessage());
            return null;
        }

        if (bitmap2 == null) {
            setError(R.string.ERR_ERRORCREATINGBITMAP, null);
            return null;
        }

        Canvas canvas = new Canvas(bitmap2);
        // The source rectangle is copied onto the new bitmap at the origin at the same size, so no
        // scaling takes place; any part of the rectangle outside the source stays transparent or
        // empty.
        canvas.drawBitmap(bmp, rect, new Rect(0, 0, rect.width(), rect.height()), null);

        return new ObjectHandle(2, bitmap2);
    }

    private double getImageWidth() {
        expect(20046);
        // Capturamos los parametros
        expect ('(');
        ObjectHandle image = parseObjectOperand(2);
        expect(')');
        if (isHalted())
            return 0;
        // parseObjectOperand is expected to set an error when it returns null, so the halt check
        // comes before the bitmap is used.
        return ((Bitmap) image.bitmap).getWidth();

    }

    private double getImageHeight() {
        expect(20047);
        // Capturamos los parametros
        expect ('(');
        ObjectHandle image = parseObjectOperand(2);
        expect(')');
        if (isHalted())
            return 0;
        return ((Bitmap) image.bitmap).getHeight();
    }

    private double getTextWidth() {
        double retval = 0;
        expect(20048);
        // Capturamos los parametros
        expect ('(');
        String text = evalString();
        expect(')');
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return retval;
        }
        if (!isHalted()) {
            // An empty string measures as 0 without calling the view.
            if (text.length() > 0) {
                retval = GraphicsView.measureTextWidth(text, fontSize, typeface);
            }
        }
        return retval;
    }

    private double getTextHeight() {
        double retval = 0;
        expect(20049);
        // Capturamos los parametros
        expect ('(');
        String text = evalString();
        expect(')');
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return retval;
        }
        if (!isHalted()) {
            if (text.length() > 0) {
                retval = GraphicsView.measureTextHeight(text, fontSize, typeface);
            }
        }
        return retval;
    }

    private int vibrate() {
        expect(10146);
        long ms = toInt(parseLogical());
        // The duration must be between 1 and 10000 milliseconds; a missing vibrator is not an
        // error and the command does nothing.
        if (ms < 1 || ms > 10000) {
            setError(R.string.ERR_INVALIDVIBRATETIME, null);
            return -4;
        }
        if (vibrator != null)
            vibrator.vibrate(ms);
        return -2;
    }

    private int sensorsCommand() {
        expect(10147);

        if (currentToken == 10012) {
            expect(10012);
            registerSensors();
            dialogShown = true;
        } else if (currentToken == 1022) {
            expect(1022);
            unregisterSensors();
            dialogShown = false;
        }

        else {
            setError(R.string.ERR_INVALIDSENSORSCMD, null);
        }

        // The command returns -3 with a short delay in elapsedTime, as gpsCommand and
        // graphicsCommand also do.
        elapsedTime = 1;
        return -3;
    }



    private int gpsCommand() {
        expect(10148);

        if (currentToken == 10012) {
            expect(10012);
            gpsEnabled = startGps();
        } else if (currentToken == 1022) {
            expect(1022);
            stopGps();
            gpsEnabled = false;
        }

        else {
            setError(R.string.ERR_INVALIDGPSCMD, null);
        }

        elapsedTime = 1;
        return -3;
    }





    private int setClipboard() {
        expect(10149);
        String text = evalString();
        if (isHalted())
            return -2;

        ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipMgr != null) {
            clipMgr.setText(text);
        }
        return -2;
    }



    private int readFileField() {
        expect(10034);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        // The target is parsed as a variable reference; on failure the error is already set and -4
        // is returned at once.
        if (!assignVariableChecked(var, true))
            return -4;

        if (!var.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        // Here the constant flag marks an array reference, so a whole array is rejected as a
        // single-line target.
        if (var.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }

        if (!isHalted()) {
            String value = files[fnum].readLine();
            if (files[fnum].lastError != 0) {
                setError(files[fnum].lastError, null);
                return -4;
            }
            var.setString(value);
        }
        return -2;
    }

    private int readFileChars() {
        expect(10033);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!assignVariableChecked(var, true))
            return -4;
        if (!var.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (var.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        // Without a count, up to 1000000 characters are requested in one read.
        int charCount = 1000000;
        if (currentToken == ',') {
            expect (',');
            charCount = toInt(parseLogical());
        }

        if (!isHalted()) {
            String value = files[fnum].readChars(charCount);
            if (files[fnum].lastError != 0) {
                setError(files[fnum].lastError, null);
                return -4;
            }
            var.setString(value);
        }
        return -2;
    }



    /**
     * Lee un archivo de texto hasta el final y guarda cada linea o renglon en una entrada de un arreglo a partir de 0
     *
     * @return -4 si hay error o -2 si no hay error
     */
    private int readFileArray() {
        expect(10036);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        Variable var = new Variable();
        if (!assignVariableChecked(var, true))
            return -4;
        if (isHalted())
            return -4;
        if (var.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (var.type.typeCode != 1005) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        // Only an array reference is accepted, in the opposite sense to the single-value readers
        // above.
        if (!var.constant) {
            setError(R.string.ERR_ARRAYONLYALLOWED, null);
            return -4;
        }
        if (!files[fnum].isReadOpen()) {
            setError(R.string.ERR_FILENOTREAD, null);
            return -4;
        }
        // A slice must reduce to one dimension; it is filled from the file in order and reaching
        // end of file before it is full is an error.
        if (var.slice) {
            if (var.getLength() > 1) {
                setError(R.string.ERR_SUBARRAY_MUSTCOLAPSETOONE, null);
                return -4;
            }
            int c = var.getDimSize(0);
            for (int i = 0; i < c; i++) {
                if (files[fnum].isEof()) {
                    setError(R.string.ERR_ENDOFFILEFILLINGSUBARRAY, null);
                    return -4;
                }
                String value = files[fnum].readLine();
                if (files[fnum].lastError != 0) {
                    setError(files[fnum].lastError, null);
                    return -4;
                }
                var.setDimIndex(0, i);
                var.setString(value);
            }
        } else {
            ArrayList<String> values = new ArrayList<String>();
            while (!files[fnum].isEof()) {
                String value = files[fnum].readLine();
                if (files[fnum].lastError != 0) {
                    setError(files[fnum].lastError, null);
                    return -4;
                }
                values.add(value);
            }
            int c = values.size();
            // An empty file still allocates a one-element array, so the array never has size zero.
            if (c <= 0) {
                int[] size = {1};
                ((StringArray) var.type).allocate(1, size);
            } else {
                int[] size = {c};
                ((StringArray) var.type).allocate(1, size);
                for (int i = 0; i < c; i++)
                    var.setStringAt(i, values.get(i));
            }
        }

        return -2;
    }

    private int writeFileText() {
        expect(10037);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        if (!isHalted()) {
            int error = files[fnum].write(value);
            if (error != 0) {
                setError(error, null);
                return -4;
            }
        }
        return -2;
    }

    private int writeFileLine() {
        expect(10038);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        if (!isHalted()) {
            int error = files[fnum].writeLine(value);
            if (error != 0) {
                setError(error, null);
                return -4;
            }
        }
        return -2;
    }

    private int writeFileChars() {
        expect(10039);
        int fnum = toInt(parseLogical()) - 1;
        if (fnum < 0 || fnum >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }

        expect (',');

        String value = evalString();

        char separator = '\n';
        if (currentToken == ',') {
            expect (',');
            String sep = evalString();
            if (sep.length() > 0)
                separator = sep.charAt(0);
        }

        // The value is split on the separator and each field is written as its own line; the field
        // count is taken before the halt check so the loop stays short when an error is pending.
        int c = StringUtils.countFields(value, separator);

        if (!isHalted()) {
            for (int i = 0; i < c; i++) {
                int error = files[fnum].writeLine(StringUtils.getField(value, i, separator));
                if (error != 0) {
                    setError(error, null);
                    return -4;
                }
            }
        }
        return -2;
    }


    private int graphicsCommand() {
        expect(10127);

        // Compruebo si los datos son correctos
        if (currentToken == 10012) {
            expect(10012);
            enterGraphicsMode();
            // On entry the canvas is filled with the color set first and the drawing color is then
            // reset, so drawing starts on a cleared screen with a fresh color.
            GraphicsView.setColorPercent(100.0, 0.0, 0.0, 0.0, false);
            GraphicsView.fillCanvas();
            GraphicsView.setColorPercent(100.0, 100.0, 100.0, 100.0, false);
        } else if (currentToken == 1022) {
            expect(1022);
            enterTextMode();
        } else {
            setError(R.string.ERR_INVALIDGRAPHICSCMD, null);
        }
        // Switching views takes longer than the sensor and GPS toggles, so a longer delay is set
        // here.
        elapsedTime = 500;
        return -3;
    }



    private int setDrawingTarget() {
        expect(10129);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        if (currentToken == 1022) {
            expect(1022);
            // OFF resets drawing to the screen; otherwise drawing goes into the given image until
            // reset.
            GraphicsView.setDrawingCanvas(null);
        } else {
            ObjectHandle image = parseObjectOperand(2);
            if (image != null && !isHalted()) {
                if (image.bitmap != null)
                    GraphicsView.setDrawingCanvas((Bitmap) image.bitmap);
            }
        }

        return -2;
    }

    private int translateCanvas() {
        expect(10128);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        double x = parseLogical();
        expect (',');
        double y = parseLogical();
        GraphicsView.setScale(x, y);

        return -2;
    }

    private int setStrokeWidth() {
        expect(10180);

        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        double size = parseLogical();
        // Zero is accepted as a width, and only negative values raise an error.
        if (size < 0) {
            setError(R.string.ERR_INVALIDCOLORVALUE, null);
            return -4;
        }
        graphicsView.setStrokeWidth((float) size);

        return -2;
    }
}
