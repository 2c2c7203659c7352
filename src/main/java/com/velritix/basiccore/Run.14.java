package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebSettings;
import java.util.Random;
import lib.codec.text.util.TextCodec;
import matrix.DenseMatrix;
import matrix.Matrix2;
import matrix.SvdData;
import matrix.util.Arith;

public class Run extends Activity implements
        SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    public static Random random;

    /**
     * An array to hold all FTP sessions
     */
    static FtpClient[] ftpSessions;

    /**
     * An array to hold all USB connections
     */
    static UsbSerialPort[] usbConnections;

    private static String pendingInput2 = null;

    // path parts used to resolve file names for the browser
    static String basePath = "";
    static String currentDir = "";

    /**
     * The token currently being evaluated.
     */
    private static int currentToken = 0;

    static long elapsedTime = 0L;
    static CountDownTimer countdownTimer = null;

    private static Variable activeGraph = null;
    private static int backColor = Run.colorGray;

    // flags to tell modes other than text mode that we are in
    static boolean graphicsMode = false;
    static boolean browserMode = false;

    private static BrowserView browserView = null;

    static int batteryPlugged = 0;
    static int batteryScale = 100;

    private static String dialogTitle = null;
    static String dialogMessage = null;
    static String currentSpeech = null;
    static boolean pageNavigating = false;

    private static Variable choiceList = null;
    private static Variable choiceResult = null;
    private static Variable outArrayThree = null;
    int currentMode;
    String ftpHost2;
    String ftpNewPath;
    Variable arrayVar;
    String remoteFileName;
    String localFilePath;
    boolean inDataMode;
    String keyName;
    String fileName2;
    Variable dimVar;
    String deviceName;
    StringArray ftpListResult;
    String labelText;
    int bufferX;
    String usbPortName;
    int usbBaud;
    int bufferY;
    int bufferWidth;
    int bufferHeight;
    int bufferDepth;
    private String inputText2;
    Variable activeShape;

    /**
     * Returns an array with the details of files in the current folder
     */
    private StringArray ftpListFiles2() {
        StringArray array = null;
        expect(45005);
        expect(40);
        // Session numbers are 1-based in scripts and 0-based here, so 1..10 maps to slots 0..9;
        // anything else is an error.
        final int sessionNumber = toInt(parseLogical()) - 1;
        if (sessionNumber < 0 || sessionNumber >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
        } else {
            expect(41);
            if (!isHalted()) {
                final String[] listing = ftpSessions[sessionNumber].listDetails();
                // An empty or null listing still yields a one-element array so the script always
                // gets a usable array.
                if (listing == null) {
                    array = new StringArray(false, 1, new int[]{1});
                } else if (listing.length <= 0) {
                    array = new StringArray(false, 1, new int[]{1});
                } else {
                    array = new StringArray(false, 1, new int[]{listing.length});
                    array.strings = listing;
                }
            }
        }
        return array;
    }

    /**
     * Parses a session number, two strings and a string array variable,
     * then runs the FTP task on a separate thread
     */
    private int ftpConnect() {
        int flowControl = -4;

        expect(10156);
        // The session index is kept in a field because ListFilesTask reads it from this activity
        // on another thread.
        currentMode = toInt(parseLogical()) - 1;

        if (currentMode < 0 || currentMode >= 10) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
        } else {
            expect(44);
            ftpHost2 = evalString();
            expect(44);
            ftpNewPath = evalString();
            expect(44);

            // get output array vars
            arrayVar = new Variable();
            // The output must be a writable string array (type 1005); -3 is returned only when the
            // worker thread has started, otherwise -4.
            if (assignVariableChecked(arrayVar, true)) {
                if (arrayVar.isReadOnly()) {
                    setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else if (arrayVar.array == null || arrayVar.type != 1005) {
                    setError(R.string.ERR_TYPEMISMATCHEXPECTINGSTRINGARRAY, null);
                } else if (!isHalted()) {
                    // The worker reads ftpHost2, ftpNewPath and arrayVar from this object, so they
                    // must be set before start.
                    final Thread thread = new Thread(new ListFilesTask(this));
                    thread.start();
                    flowControl = -3;
                }
            }
        }

        return flowControl;
    }

    /**
     * Returns the text read for the given file name
     */
    private String readFile() {
        String fileText = "";
        expect(30081);
        expect(40);
        final String filename = evalString();
        expect(41);
        if (!isHalted()) {
            // The file text is read only when parsing succeeded; otherwise the empty string is
            // returned.
            fileText = BrowserUtil.readFile(this, filename);
        }
        return fileText;
    }

    /**
     * Writes the given text under the given file name
     */
    private int writeFile() {
        expect(10085);
        final String filename = evalString();
        expect(44);
        final String text = evalString();
        if (!isHalted()) {
            BrowserUtil.writeFile(this, filename, text);
        }

        // writeFile always returns -2, even when parsing failed.
        return -2;
    }

    /**
     * Parses the remote and local file names and runs the download on a separate thread
     */
    private int ftpDownload() {
        int flowControl;

        expect(20077);
        // The opening and closing tokens 40 and 41 are both optional, so the call works with or
        // without them.
        if (currentToken == 40) {
            expect(40);
        }
        remoteFileName = evalString();
        expect(44);
        // The local name is joined with basePath and currentDir and normalized, e.g. base "/a",
        // dir "b", name "c.txt" gives "/a/b/c.txt".
        localFilePath = FileManager.normalizePath(basePath + "/" + currentDir + "/" + evalString());
        inDataMode = false;
        if (currentToken == 44) {
            expect(44);

            // get inDataMode flag
            if (toInt(parseLogical()) != 0) {
                inDataMode = true;
            }
        }
        if (currentToken == 41) {
            expect(41);
        }

        if (!isHalted()) {
            final Thread thread = new Thread(new CopyFileTask(this));
            thread.start();
            flowControl = -3;
        } else {
            flowControl = -4;
        }

        return flowControl;
    }

    /**
     * Parses a file name and a string return variable, then runs the task on a separate thread
     */
    private int ftpDelete() {
        int flowControl = -4;

        expect(10157);
        keyName = evalString();
        expect(44);

        // get the return Variable
        if (dimVar == null) {
            dimVar = new Variable();
        }
        dimVar.reset();
        // The return variable must be a plain, writable string, not an array element, before the
        // task thread starts.
        if (assignVariableChecked(dimVar, true)) {
            if (!dimVar.isString()) {
                setError(R.string.ERR_TYPEMISMATCH, null);
            } else if (dimVar.isReadOnly()) {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
            } else if (dimVar.isArrayElement) {
                setError(R.string.ERR_ARRAYNOTALLOWED, null);
            } else if (!isHalted()) {
                final Thread thread = new Thread(new GetValueTask(this));
                thread.start();
                flowControl = -3;
            }
        }

        return flowControl;
    }

    /**
     * Parses two file names and a string return variable, then runs the task on a separate thread
     */
    private int ftpRename2() {
        int flowControl = -4;

        expect(10158);
        // keyName and fileName2 are read by GetStringTask on its own thread, so they are fields
        // and not locals.
        keyName = evalString();
        expect(44);
        fileName2 = evalString();
        expect(44);

        // get the return Variable
        if (dimVar == null) {
            dimVar = new Variable();
        }
        dimVar.reset();
        if (assignVariableChecked(dimVar, true)) {
            if (!dimVar.isString()) {
                setError(R.string.ERR_TYPEMISMATCH, null);
            } else if (dimVar.isReadOnly()) {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
            } else if (dimVar.isArrayElement) {
                setError(R.string.ERR_ARRAYNOTALLOWED, null);
            } else if (!isHalted()) {
                final Thread thread = new Thread(new GetStringTask(this));
                thread.start();
                flowControl = -3;
            }
        }

        return flowControl;
    }

    /**
     * Returns a string describing an aspect of the current system
     */
    private static String getSystemInfo2() {
        String info = "";
        expect(30084);
        expect(40);
        expect(41);
        // The three expected tokens only consume the call syntax; the info itself takes no
        // arguments.
        info = BrowserUtil.getSystemInfo();
        return info;
    }

    /**
     * Switches between text mode and browser mode
     */
    private int browserCommand() {
        expect(10086);
        switch (currentToken) {
            case 1022:
                expect(1022);
                // Leaving either mode clears pending speech and the callback flag so stale page
                // events are not handled.
                currentSpeech = null;
                pageNavigating = false;
                enterTextMode();
                break;

            case 10012:
                expect(10012);
                currentSpeech = null;
                pageNavigating = false;
                initBrowser();
                break;

            default:
                setError(R.string.ERR_INVALIDHTMLBROWSERCMD, null);
                break;
        }
        // Both branches and the error branch set elapsedTime to 250 and return -3.
        elapsedTime = 250L;
        return -3;
    }


    /**
     * Loads html text into the browser
     */
    private int loadHtml() {
        int flowControl;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            flowControl = -4;
        } else {
            expect(10087);
            final String html = evalString();
            if (!isHalted()) {
                // The words RELOAD and BACK, in any case, are handed to loadUrl unchanged rather
                // than treated as page text, so a page whose whole text is one of them cannot be
                // shown this way.
                if (html.equalsIgnoreCase("RELOAD") || html.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(html);
                } else {
                    // set the html
                    pageNavigating = false;
                    // A null encoding is passed to loadData; pageNavigating is cleared before
                    // loading so the new page is not treated as callback navigation.
                    browserView.loadData(html, "text/html", null);
                }
            }

            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Loads an html file into the browser
     */
    private int loadFile() {
        int flowControl = -4;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
        } else {
            expect(10088);
            final String filename = evalString();
            if (!isHalted()) {
                // The same RELOAD and BACK words skip the file lookup; every other name is
                // resolved against basePath and currentDir before the existence check.
                if (filename.equalsIgnoreCase("RELOAD") || filename.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(filename);
                } else {
                    // set the URL of the page to be viewed
                    pageNavigating = false;
                    final String filepath = FileManager.normalizePath(basePath + "/" + currentDir + "/" + filename);
                    // A missing file sets the error and returns -4 without touching the browser.
                    if (!FileManager.isFile2(filepath)) {
                        setError(R.string.ERR_FILENOTFOUND, null);
                        return flowControl;
                    }
                    String htmlFile = "file://" + filepath;
                    browserView.loadUrl(htmlFile);
                }
            }
            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Loads a url into the browser
     */
    private int loadUrl() {
        final int flowControl;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
            flowControl = -4;
        } else {
            expect(10089);
            final String url = evalString();
            if (!isHalted()) {
                if (url.equalsIgnoreCase("RELOAD") || url.equalsIgnoreCase("BACK")) {
                    browserView.loadUrl(url);
                } else {
                    // set the URL of the page to be viewed
                    pageNavigating = false;
                    // Only names other than RELOAD and BACK are passed through
                    // BrowserUtil.resolveUrl.
                    final String url2 = BrowserUtil.resolveUrl(url);
                    browserView.loadUrl(url2);
                }
            }
            flowControl = -2;
        }
        return flowControl;
    }

    /**
     * Takes three plain string variables for the browser callbacks and enables them
     */
    private int setBrowserCallbacks() {
        int flowControl = -4;
        if (!browserMode) {
            setError(R.string.ERR_NOTINBROWSERMODE, null);
        } else {
            // get the first variable
            expect(10090);
            final Variable list = new Variable();
            if (assignVariableChecked(list, true)) {
                if (list.isReadOnly()) {
                    setError(R.string.ERR_CONSTANTVARIABLE, null);
                } else if (list.isArrayElement) {
                    setError(R.string.ERR_ARRAYNOTALLOWED, null);
                } else {
                    // Cleared before the type check so a failed call does not leave an earlier
                    // variable attached.
                    choiceList = null;
                    if (!list.isString()) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                    } else {
                        choiceList = list;

                        // get the second variable
                        expect(44);
                        final Variable result = new Variable();
                        if (assignVariableChecked(result, true)) {
                            if (result.isReadOnly()) {
                                setError(R.string.ERR_CONSTANTVARIABLE, null);
                            } else if (result.isArrayElement) {
                                setError(R.string.ERR_ARRAYNOTALLOWED, null);
                            } else {
                                choiceResult = null;
                                if (!result.isString()) {
                                    setError(R.string.ERR_TYPEMISMATCH, null);
                                } else {
                                    choiceResult = result;

                                    // get the third variable
                                    expect(44);
                                    final Variable result2 = new Variable();
                                    if (assignVariableChecked(result2, true)) {
                                        if (result2.isReadOnly()) {
                                            setError(R.string.ERR_CONSTANTVARIABLE, null);
                                        } else if (result2.isArrayElement) {
                                            setError(R.string.ERR_ARRAYNOTALLOWED, null);
                                        } else {
                                            outArrayThree = null;
                                            if (!result2.isString()) {
                                                setError(R.string.ERR_TYPEMISMATCH, null);
                                            } else {
                                                outArrayThree = result2;
                                                // pageNavigating is set only after all three
                                                // variables are accepted, and only then is -3
                                                // returned.
                                                pageNavigating = true;
                                                flowControl = -3;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return flowControl;
    }

    /**
     * Returns the encoded string
     */
    private String encodeText() {
        String fileText = "";
        expect(30085);
        expect(40);
        final String text = evalString();
        expect(41);
        // An isHalted check is not made here, so the text is encoded even after a parse error.
        fileText = TextCodec.encode(text);
        return fileText;
    }

    /**
     * Returns the decoded string
     */
    private String decodeText() {
        String fileText = "";
        expect(30086);
        expect(40);
        final String text = evalString();
        expect(41);
        fileText = TextCodec.decode(text);
        return fileText;
    }

    /**
     * Returns the usb devices as a string array
     */
    private static StringArray listUsbDevices() {
        StringArray array = null;
        // USB host access needs API level 12 or later; on older systems an error is set and null
        // is returned.
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(45016);
            expect(40);
            expect(41);
            if (!isHalted()) {
                final String[] listing = UsbSerialPort.listDeviceNames();
                // As with the FTP listing, no devices still gives a one-element array.
                if (listing == null) {
                    array = new StringArray(false, 1, new int[]{1});
                } else {
                    final int count = listing.length;
                    if (count <= 0) {
                        array = new StringArray(false, 1, new int[]{1});
                    } else {
                        array = new StringArray(false, 1, new int[]{count});
                        for (int i = 0; i < count; i++) {
                            final String info = listing[i];
                            array.strings[i] = info;
                        }
                    }
                }
            }
        }
        return array;
    }

    /**
     * Returns the usb device name as a string
     */
    private static String getUsbDeviceName() {
        String name = null;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(30091);
            expect(40);
            expect(41);
            // This call is made without an isHalted check, so it runs even after a parse error.
            name = UsbSerialPort.findFirstDeviceName();
        }
        return name;
    }

    /**
     * Returns a numeric value for the named usb device
     */
    private double usbStatus() {
        double id = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20115);
            expect(40);
            final String deviceName = evalString();
            expect(41);
            if (!isHalted()) {
                id = UsbSerialPort.getVendorId(deviceName);
            }
        }
        return id;
    }

    /**
     * Returns a numeric value for the named usb device
     */
    private double usbProbe() {
        double id = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20116);
            expect(40);
            final String deviceName = evalString();
            expect(41);
            if (!isHalted()) {
                id = UsbSerialPort.getProductId(deviceName);
            }
        }
        return id;
    }

    /**
     * Returns a string for the named usb device
     */
    private String usbReadString() {
        String serialString = null;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(30092);
            expect(40);
            String name = evalString();
            expect(41);
            serialString = UsbSerialPort.getDeviceSerial(name);
        }
        return serialString;
    }

    /**
     * Parses the connection settings and connects to the usb port on a separate thread
     */
    private int usbConnect2() {
        int flowControl = -4;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(10159);
            // Connection numbers 1..10 map to slots 0..9 in usbConnections.
            bufferX = toInt(parseLogical()) - 1;
            if (bufferX < 0 || bufferX >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                if (!isHalted()) {
                    expect(44);
                    usbPortName = evalString();
                    expect(44);
                    usbBaud = toInt(parseLogical());
                    expect(44);
                    bufferY = toInt(parseLogical());
                    expect(44);
                    bufferWidth = toInt(parseLogical());
                    expect(44);
                    bufferHeight = toInt(parseLogical());
                    // The last setting is optional and defaults to 10000.
                    bufferDepth = 10000;
                    if (currentToken == 44) {
                        expect(44);
                        bufferDepth = toInt(parseLogical());
                    }

                    // -3 is returned only when the connect thread has started; a halt after
                    // parsing gives -2, an invalid number or old API gives -4.
                    if (!isHalted()) {
                        final Thread thread = new Thread(new UsbConnectTask(this));
                        thread.start();
                        // UsbConnectTask reads the port name, baud and buffer fields from this
                        // object, so they are assigned before the thread starts.
                        return -3;
                    }
                }
                flowControl = -2;
            }
        }
        return flowControl;
    }

    /**
     * Reads from a usb connection on a separate thread
     */
    private int usbRead() {
        int flowControl = -4;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(10160);
            bufferX = toInt(parseLogical()) - 1;
            if (bufferX < 0 || bufferX >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else if (!isHalted()) {
                final Thread thread = new Thread(new UsbReadTask(this));
                thread.start();
                flowControl = -3;
            } else {
                flowControl = -2;
            }
        }
        return flowControl;
    }

    /**
     * Returns the state of a connection
     */
    private double usbGetValue() {
        double value = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20117);
            expect(40);
            // Uses the same 1..10 to 0..9 mapping as usbConnect2.
            final int connectionNumber = toInt(parseLogical()) - 1;
            if (connectionNumber < 0 || connectionNumber >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                expect(41);
                // The state is read without an isHalted check, unlike usbReadValue.
                value = usbConnections[connectionNumber].state;
            }
        }
        return value;
    }

    /**
     * Returns number of characters available to be read
     */
    private double usbReadValue() {
        double value = 0;
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
        } else {
            expect(20118);
            expect(40);
            final int connectionNumber = toInt(parseLogical()) - 1;
            if (connectionNumber < 0 || connectionNumber >= 10) {
                setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
            } else {
                expect(41);
                if (!isHalted()) {
                    value = usbConnections[connectionNumber].available();
                }
            }
        }
        return value;
    }



    /**
     * Skips forward to the statement whose value list contains the given string;
     * reports a missing case when the lines run out
     */
    private int skipToKeyword(final String keyword) {
        int flowControl = -4;
        search:
        while (!isHalted()) {
            // Inner scan: lines are advanced until a statement starts with token 10019; running
            // out of lines reports a missing case and returns -4.
            while (currentToken != 10019) {
                // advance to the next statement
                if (!advanceLine()) {
                    setError(R.string.ERR_MISSINGCASE, null);
                    return flowControl;
                }
                // Reaching token 10018 while scanning means a nested block has started;
                // skipToEndSelect moves past it so its case values are never matched against this
                // keyword.
                if ((currentToken = nextChar()) == 10018) {
                    skipToEndSelect();
                    continue;
                }
                // Token 10002 followed directly by 10018 ends the search without a match: the
                // current token is set to 10001 and -2 is returned, just as when a value matches.
                if (currentToken == 10002) {
                    expect(10002);
                    if (currentToken == 10018) {
                        currentToken = 10001;
                        return -2;
                    }
                }
            }

            expect(10019);
            // Token 10015 right after 10019 counts as a match for any keyword, so it must stay
            // after every earlier value list has been checked.
            if (currentToken == 10015) {
                expect(10015);
                return -2;
            }

            // compare the values
            if (keyword.equals(evalString())) {
                currentToken = 10001;
                return -2;
            }

            // A value list is read one entry at a time: each token 44 leads to one more value, and
            // when no token 44 follows, the outer loop resumes the search at the next statement.
            do {
                if (currentToken != 44) {
                    continue search;
                }
                expect(44);
            } while (!keyword.equals(evalString()));
            currentToken = 10001;
            return -2;
        }
        return flowControl;
    }

    /**
     * Converts an array of characters to a string
     */
    private String arrayToString() {
        String returnValue = null;
        expect(30014);
        expect(40);
        final ArrayData array = parseArrayArgument();
        // A null array argument returns an empty string without reading the closing token.
        if (array == null) {
            returnValue = "";
        } else {
            expect(41);
            // Only one-dimensional arrays are accepted; each value is truncated to int and then to
            // a 16-bit char, e.g. 65.9 becomes 'A'.
            if (array.dimCount != 1) {
                setError(R.string.ERR_ARRAYCHRMULTIDIM, null);
            } else {
                final StringBuffer buffer = new StringBuffer();
                if (array != null && !isHalted()) {
                    final int length = array.getLength();
                    for (int i = 0; i < length; i++) {
                        buffer.append((char) (int) array.values[i]);
                    }
                }
                returnValue = buffer.toString();
            }
        }
        return returnValue;
    }

    /**
     * Returns the determinant of a 2d matrix
     */
    private double matrixDeterminant() {
        double determinant = 0.0;
        expect(20119);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            // Shared by every matrix function: only two-dimensional arrays are accepted, and 0 is
            // returned on error.
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    // Matrix2 is built from the flat values and the first dimension; any exception
                    // from it or from the solver becomes a matrix parameter error with its
                    // message.
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    DenseMatrix dm = new DenseMatrix(m2);
                    determinant = dm.determinant();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return determinant;
    }

    /**
     * Returns the rank of a 2d matrix
     */
    private double matrixRank() {
        double rank = 0.0;
        expect(20120);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    SvdData svd = new SvdData(m2);
                    rank = svd.rank();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return rank;
    }

    /**
     * Returns the norm2 of a 2d matrix
     */
    private double matrixNorm2() {
        double norm2 = 0.0;
        expect(20121);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    SvdData svd = new SvdData(m2);
                    norm2 = svd.norm2();
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return norm2;
    }

    /**
     * Returns the norm1 of a 2d matrix
     */
    private double matrixNorm1() {
        double norm1 = 0.0;
        expect(20122);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    // Norm1 is the maximum of sum of absolute values in each column
                    double maxColSum = 0.0;
                    for (int j = 0; j < m2.cols; j++) {
                        double colSum = 0.0;
                        for (int i = 0; i < m2.rows; i++) {
                            colSum += Math.abs(m2.data[i][j]);
                        }
                        maxColSum = Math.max(maxColSum, colSum);
                    }
                    norm1 = maxColSum;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return norm1;
    }

    /**
     * Returns the first singular value of a 2d matrix
     */
    private double matrixSingularValue() {
        double norm1 = 0.0;
        expect(20123);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    SvdData svd = new SvdData(m2);
                    // singularValues[0] is taken as the first value; an empty result would throw
                    // and be reported as a parameter error.
                    norm1 = svd.singularValues[0];
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return norm1;
    }

    /**
     * Combines all elements of a 2d matrix with Arith.add
     */
    private double matrixSum() {
        double sum = 0.0;
        expect(20124);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    double total = 0.0;
                    for (int i = 0; i < m2.rows; i++) {
                        for (int j = 0; j < m2.cols; j++) {
                            // Each element is combined into the running total through Arith.add in
                            // row order.
                            total = Arith.add(total, m2.data[i][j]);
                        }
                    }
                    sum = total;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return sum;
    }

    /**
     * Returns the norm inf of a 2d matrix
     */
    private double matrixNormInf() {
        double normInf = 0.0;
        expect(20125);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    // NormInf is the maximum of sum of absolute values in each row
                    double maxRowSum = 0.0;
                    for (int i = 0; i < m2.rows; i++) {
                        double rowSum = 0.0;
                        for (int j = 0; j < m2.cols; j++) {
                            rowSum += Math.abs(m2.data[i][j]);
                        }
                        maxRowSum = Math.max(maxRowSum, rowSum);
                    }
                    normInf = maxRowSum;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return normInf;
    }

    /**
     * Returns the trace of a 2d matrix
     */
    private double matrixTrace() {
        double trace = 0.0;
        expect(20126);
        expect(40);
        final ArrayData array = parseArrayArgument();
        expect(41);

        if (!isHalted()) {
            if (array.dimCount != 2) {
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                try {
                    Matrix2 m2 = new Matrix2(array.values, array.dims[0]);
                    double total = 0.0;
                    // Only the leading square part is summed for non-square matrices, e.g. a 2x3
                    // matrix adds data[0][0] and data[1][1].
                    for (int i = 0; i < Math.min(m2.rows, m2.cols); i++) {
                        total += m2.data[i][i];
                    }
                    trace = total;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }

        return trace;
    }

}
