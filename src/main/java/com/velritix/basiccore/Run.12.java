package com.velritix.basiccore;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;
import java.util.Set;

/**
 * Activity that runs BASIC programs.
 *
 * <p>Built-in functions handled here include SQL cursor access (10 channels),
 * Bluetooth channels (10 channels) and USB text reads.</p>
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    private static String pendingInput2 = null;
    static Variable buttonVariable = null;
    static String basePath = "", currentDir = "";
    private static int currentToken = 0;
    private static String outputText3 = "";
    static DatabaseHelper[] channels;
    static ArrayCell[] arrayCells;
    private static boolean bigNumFixedMode = true;
    private boolean running2 = false;
    Variable currentVariable;
    int bufferSize, channelIndex;
    private String stringArg;
    Variable activeShape;
    static UsbSerialPort[] usbConnections;
    public static Random random;
    private static boolean debugMode = false;

    private String sqlColumnName() {
        expect(30066);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        expect(44);
        double col = toInt(parseLogical());
        expect(41);
        String result = "";
        // The whole call is parsed before this point, even when the handle is missing. Parsing
        // every argument first keeps the token position correct whether the call succeeds or
        // fails.
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                result = ((Cursor) h.value).getColumnName((int) col);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
            }
        }
        return result;
    }

    private String sqlColumnValue() {
        expect(30067);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        expect(44);
        double col = toInt(parseLogical());
        expect(41);
        String result = "";
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                // A fresh cursor sits before its first row. It is moved onto the first row so that
                // a read straight after the query works. If the move fails, the getString call
                // below still reports the error.
                if (((Cursor) h.value).isBeforeFirst()) ((Cursor) h.value).moveToFirst();
            } catch (Exception e) {
                // do nothing
            }
            try {
                result = ((Cursor) h.value).getString((int) col);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
            }
        }
        return result;
    }

    private String sqlJoinRow() {
        expect(30068);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        char sep = ',';
        // The separator argument is optional. If it is missing or empty, a comma is used, and only
        // the first character of a longer string is taken.
        if (currentToken == 44) {
            expect(44);
            String sep_s = evalString();
            if (sep_s.length() > 0) sep = sep_s.charAt(0);
        }
        expect(41);
        String result = "";
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            try {
                if (((Cursor) h.value).isBeforeFirst()) ((Cursor) h.value).moveToFirst();
            } catch (Exception e) {
                // do nothing
            }
            int fields = 0;
            try {
                fields = ((Cursor) h.value).getColumnCount();
            } catch (Exception er) {
                // do nothing
            }
            // When the column count cannot be read, fields stays 0 and the result is an empty
            // string.
            for (int i = 0; i < fields; i++) {
                String ff = null;
                try {
                    ff = ((Cursor) h.value).getString(i);
                } catch (Exception e) {
                    // Do nothing
                }
                // Values that fail to read, and SQL NULLs, both become empty fields. This way each
                // column keeps its position in the joined text.
                if (ff == null) ff = "";
                result = DelimitedText.insertField(result, ff, i, sep);
            }
        }
        return result;
    }

    private StringArray sqlColumnNames() {
        expect(45011);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        if (!DatabaseHelper.isCursorOpen((Cursor) h.value)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = 0;
            try {
                fields = ((Cursor) h.value).getColumnCount();
            } catch (Exception er) {
                // do nothing
            }
            // An empty column set is reported as an error, and null is returned instead of an
            // empty array.
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                int[] sizes = new int[]{fields};
                result = new StringArray(false, 1, sizes);
                for (int i = 0; i < fields; ++i) {
                    try {
                        String col = ((Cursor) h.value).getColumnName(i);
                        result.strings[i] = col;
                    } catch (Exception e) {
                        // A column name that cannot be read leaves a null entry, so later names
                        // keep their index.
                        result.strings[i] = null;
                    }
                }
            }
        }
        return result;
    }

    private StringArray sqlTableNames() {
        expect(45012);
        expect(40);
        // BASIC channels are numbered from 1, and the array index is that number minus 1. Only
        // channels 1 to 10 are accepted.
        int channel = toInt(parseLogical()) - 1;
        StringArray result = null;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        Cursor c = null;
        if (!isHalted()) {
            // This queries the SQLite catalogue, so the names come back one row per table in
            // column 0.
            c = channels[channel].rawQuery("SELECT (tbl_name) FROM sqlite_master WHERE type='table';");
            if (c == null) {
                setError(R.string.ERR_SQLQUERYRAW, channels[channel].consumeError());
                return result;
            }
        }
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            // Here the row count sets the array size, because each table name is its own row.
            int fields = c.getCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOTABLENAMESFOUND, null);
            } else {
                int[] sizes = new int[]{fields};
                result = new StringArray(false, 1, sizes);
                for (int i = 0; i < fields; ++i) {
                    // If the cursor runs out before the count is reached, the remaining slots stay
                    // null. This keeps the array at the size taken from getCount().
                    if (!c.moveToNext()) {
                        result.strings[i] = null;
                    } else {
                        try {
                            String col = c.getString(0);
                            result.strings[i] = col;
                        } catch (Exception e) {
                            result.strings[i] = null;
                        }
                    }
                }
            }
        }
        return result;
    }

    private StringArray sqlRowValues() {
        expect(45013);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        Cursor c = (Cursor) h.value;
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = c.getColumnCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                try {
                    // Only a cursor that is still before its first row is moved. A cursor already
                    // placed by the program stays on its current row.
                    if (c.isBeforeFirst()) c.moveToFirst();
                } catch (Exception e) {
                    // Do nothing
                }
                int[] sizes = new int[]{fields};
                result = new StringArray(false, 1, sizes);
                for (int i = 0; i < fields; ++i) {
                    try {
                        String col = c.getString(i);
                        result.strings[i] = col;
                    } catch (Exception e) {
                        result.strings[i] = null;
                    }
                }
            }
        }
        return result;
    }

    private StringArray sqlRecords() {
        expect(45014);
        expect(40);
        ObjectHandle h = cursorOperand(1);
        expect(41);
        StringArray result = null;
        if (h == null || isHalted()) return result;
        Cursor c = (Cursor) h.value;
        if (!DatabaseHelper.isCursorOpen(c)) {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        } else {
            int fields = c.getColumnCount();
            if (fields <= 0) {
                setError(R.string.ERR_SQLNOCOLUMNNAMESFOUND, null);
            } else {
                int records = c.getCount();
                if (fields <= 0) {
                    setError(R.string.ERR_SQLNORECORDS, null);
                } else {
                    // The dimensions are given as records first, then columns.
                    int[] sizes = new int[]{records, fields};
                    // Transposed result: index = column * records + row
                    result = new StringArray(false, 2, sizes);
                    // The cursor is rewound to the first row so that every record is copied,
                    // wherever an earlier call left it.
                    c.moveToFirst();
                    for (int i = 0; i < records; ++i) {
                        for (int j = 0; j < fields; ++j) {
                            // Element (row i, column j) is stored at j * records + i, so each
                            // column's values sit together. With 3 records and 2 columns, row 1 of
                            // column 1 lands at index 1 * 3 + 1 = 4.
                            int index = j * records + i;
                            try {
                                String col = c.getString(j);
                                result.strings[index] = col;
                            } catch (Exception e) {
                                result.strings[index] = null;
                            }
                        }
                        // The cursor moves forward once per row, after all of that row's columns
                        // are read. Changing this order would shift values into the wrong row.
                        c.moveToNext();
                    }
                }
            }
        }
        return result;
    }

    private static int sensorsCommand2() {
        expect(10065);
        switch (currentToken) {
            case 1022: {
                expect(1022);
                // Tokens other than the two accepted ones report an invalid sensors command. The
                // method returns -2 in every case.
                ArrayCell.setEnabled(false);
                break;
            }
            case 10012: {
                expect(10012);
                ArrayCell.setEnabled(true);
                break;
            }
            default:
                setError(R.string.ERR_INVALIDSENSORSCMD, null);
        }
        return -2;
    }

    private StringArray btPairedDevices() {
        // running2 gates every Bluetooth call. When it is false, the arguments are not parsed at
        // all.
        if (running2) {
            StringArray result = null;
            expect(45010);
            expect(40);
            char separator = ',';
            if (currentToken != 41) {
                String sep_s = evalString();
                // The separator must be exactly one character. An empty or longer string is
                // rejected here.
                if (sep_s.length() != 1) {
                    setError(R.string.ERR_INVALIDITEMDELIMITER, null);
                    return null;
                }
                if (sep_s.length() > 0) separator = sep_s.charAt(0);
            }
            expect(41);
            if (isHalted()) return result;
            BluetoothAdapter mBluetoothAdapter = null;
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = null;
            if (mBluetoothAdapter != null) {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
            }
            // A missing adapter, or one that returns no bonded set, is reported as Bluetooth not
            // available.
            if (pairedDevices == null) {
                setError(R.string.ERR_BTNOTAVAILABLE, null);
            } else if (pairedDevices.size() > 0) {
                int fields = pairedDevices.size();
                int[] sizes = new int[]{fields};
                result = new StringArray(false, 1, sizes);
                int i = 0;
                // If there are paired devices, add each one to the result
                for (BluetoothDevice device : pairedDevices) {
                    // Each entry is the device name, then the separator, then the hardware
                    // address.
                    String s = device.getName() + separator + device.getAddress();
                    result.strings[i++] = s;
                }
            } else {
                int[] sizes = new int[]{1};
                result = new StringArray(false, 1, sizes);
                result.strings[0] = "none";
            }
            return result;
        } else {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return null;
        }
    }

    private double btChannelStatus() {
        expect(20071);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        double result = 1.0;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            // An invalid channel returns -4.0 instead of the default 1.0.
            return -4.0;
        }
        expect(41);
        if (isHalted()) return result;
        if (!running2) return 0.0;
        BluetoothAdapter mBluetoothAdapter = null;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is missing or switched off reports 6.0, whatever the state of the
        // channel.
        if (!(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())) return 6.0;
        // A channel that was never opened keeps the default result of 1.0.
        if (arrayCells[channel] != null) result = arrayCells[channel].getStatus();
        return result;
    }

    private double btChannelBytesAvailable() {
        double result = 0;
        expect(20072);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted() || !running2) return result;
        try {
            if (arrayCells[channel] != null) {
                // A channel that is not connected, or a stream that throws, reports 0 bytes
                // instead of raising an error.
                result = arrayCells[channel].isConnected() ? arrayCells[channel].reader.available() : 0;
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private String btChannelState() {
        expect(30069);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        // A null slot means the channel was never connected, or was disconnected and cleared.
        if (running2 && arrayCells[channel] == null) {
            return "Not Connected";
        } else if (running2) {
            return arrayCells[channel].getStateText();
        } else {
            return "No Bluetooth Adapter";
        }
    }

    private String btChannelName() {
        expect(30070);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        // The lower bound here is -1, not 0. Channel number 0 maps to index -1, which selects the
        // local adapter.
        if (channel < -1 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (!running2) {
            return "No Bluetooth Adapter";
        } else if (channel == -1) {
            // Get local BT device name
            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return (mBluetoothAdapter == null) ? "" : mBluetoothAdapter.getName();
        } else if (arrayCells[channel] == null) {
            return "Not Connected";
        } else if (running2) {
            return arrayCells[channel].getDeviceName();
        }
        return "";
    }

    private String btChannelAddress() {
        expect(30071);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        // As in btChannelName, channel 0 (index -1) refers to the local adapter's own address.
        if (channel < -1 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL1, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (!running2) {
            return "No Bluetooth Adapter";
        } else if (channel == -1) {
            // Get local BT device address
            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return (mBluetoothAdapter == null) ? "" : mBluetoothAdapter.getAddress();
        } else if (arrayCells[channel] == null) {
            return "Not Connected";
        } else if (running2) {
            return arrayCells[channel].getDeviceAddress();
        }
        return "";
    }

    private int btMakeDiscoverable() {
        int result = -4;
        // Bluetooth is not available
        if (!running2) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
        } else {
            int discoverableTime;
            expect(10066);
            discoverableTime = toInt(parseLogical());
            // The discoverable duration must be between 0 and 300 seconds.
            if (discoverableTime < 0 || discoverableTime > 300) {
                setError(R.string.ERR_BTBADDISCODURATION, null);
            } else {
                if (!isHalted()) {
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, discoverableTime);
                    // This only asks the system to show the discoverable prompt. The user's answer
                    // is not awaited.
                    startActivity(discoverableIntent);
                }
                result = -2;
            }
        }
        return result;
    }

    private int btConnect() {
        if (!running2) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        } else {
            expect(10067);
            int channel = toInt(parseLogical()) - 1;
            if (channel < 0 || channel >= 10) {
                setError(R.string.ERR_BTINVALIDCHANNEL, null);
                return -4;
            }
            if (isHalted()) return -2;
            expect(44);
            String address = evalString();
            // The default timeout is 10000 and is used when the optional third argument is
            // missing.
            int timeout = 10000; // default timeout
            if (currentToken == 44) {
                expect(44);
                timeout = toInt(parseLogical());
            }
            // The channel object is created before the optional UUID is parsed, because setUuid
            // needs an instance.
            if (arrayCells[channel] == null) arrayCells[channel] = new ArrayCell();
            // A fourth argument, if present, sets the UUID for this connection.
            if (currentToken == 44) {
                expect(44);
                arrayCells[channel].setUuid(evalString());
            }
            if (isHalted()) return -2;
            arrayCells[channel].setTimeout(timeout);
            // A connect failure is reported as an invalid address, whatever the cause.
            if (!arrayCells[channel].connect(address)) {
                setError(R.string.ERR_BTINVALIDADDRESS, null);
                return -4;
            }
            return -2;
        }
    }

    private int btWaitConnection() {
        if (!running2) {
            setError(R.string.ERR_BTNOTAVAILABLE, null);
            return -4;
        }
        expect(10068);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        int timeout = 10000; // default timeout
        if (currentToken == 44) {
            expect(44);
            timeout = toInt(parseLogical());
        }
        if (isHalted()) return -2;
        // The channel is reused if it already exists, so earlier settings such as name or PIN are
        // kept.
        if (arrayCells[channel] == null) arrayCells[channel] = new ArrayCell();
        if (currentToken == 44) {
            expect(44);
            arrayCells[channel].setUuid(evalString());
        }
        if (isHalted()) return -2;
        arrayCells[channel].setTimeout(timeout);
        // listen() waits for an incoming connection using the timeout set just before it.
        arrayCells[channel].listen();
        return -2;
    }

    private int btDisconnect() {
        expect(10069);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (!isHalted() && arrayCells[channel] != null) {
            // The connection is closed before the slot is cleared, so nothing is left open without
            // a reference.
            arrayCells[channel].close();
            arrayCells[channel] = null;
        }
        return -2;
    }

    private int btReadAsync() {
        expect(10167);
        // The channel is stored in a field instead of a local variable, because the background
        // task reads it after this method returns.
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // One Variable is reused across calls. reset() clears the binding left by the previous
        // call.
        if (currentVariable == null) currentVariable = new Variable();
        currentVariable.reset();
        // The target must be a plain, writable string variable. Each check below rejects a
        // different kind of target.
        if (!assignVariableChecked(currentVariable, true)) return -4;
        if (!currentVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (currentVariable.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (currentVariable.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        // The default read buffer is 16 * 1024 = 16384. The optional argument replaces it.
        bufferSize = 16 * 1024;
        if (currentToken == 44) {
            expect(44);
            bufferSize = toInt(parseLogical());
        }
        if (isHalted()) return -4;
        // Launch thread        
        Thread t = new Thread(new SerialReadTask(this));
        t.start();
        // -3 is returned only after the thread is started. Every validation failure returns -4
        // before this point.
        return -3;
    }


    private int btWriteAsync() {
        expect(10168);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // The target variable is checked the same way as in btReadAsync before the write thread
        // starts.
        if (currentVariable == null) currentVariable = new Variable();
        currentVariable.reset();
        if (!assignVariableChecked(currentVariable, true)) return -4;
        if (!currentVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (currentVariable.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (currentVariable.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (isHalted()) return -4;
        // Launch thread        
        Thread t = new Thread(new SerialWriteTask(this));
        t.start();
        return -3;
    }

    private int btReadLineAsync() {
        expect(10169);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        if (currentVariable == null) currentVariable = new Variable();
        currentVariable.reset();
        if (!assignVariableChecked(currentVariable, true)) return -4;
        if (!currentVariable.isString()) {
            setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
        }
        if (currentVariable.isReadOnly()) {
            setError(R.string.ERR_CONSTANTVARIABLE, null);
            return -4;
        }
        if (currentVariable.constant) {
            setError(R.string.ERR_ARRAYNOTALLOWED, null);
            return -4;
        }
        if (isHalted()) return -4;
        // Launch thread        
        Thread t = new Thread(new PrintTask(this));
        t.start();
        return -3;
    }

    private int btSetName() {
        expect(10070);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        // The argument is kept in a field, and it is applied only if evaluation did not halt.
        stringArg = evalString();
        if (!isHalted()) arrayCells[channelIndex].setName(stringArg);
        return -2;
    }

    private int btSetPin() {
        expect(10170);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        stringArg = evalString();
        if (!isHalted()) arrayCells[channelIndex].setPin(stringArg);
        return -2;
    }

    private int btSetTerminator() {
        expect(10171);
        channelIndex = toInt(parseLogical()) - 1;
        if (channelIndex < 0 || channelIndex >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return -4;
        }
        if (arrayCells[channelIndex] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return -4;
        }
        expect(44);
        stringArg = evalString();
        if (!isHalted()) arrayCells[channelIndex].setTerminator(stringArg);
        return -2;
    }

    private String btPeekString() {
        expect(30072);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        String result = "";
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_BTINVALIDCHANNEL, null);
            return result;
        }
        expect(41);
        if (isHalted()) return result;
        if (arrayCells[channel] == null) {
            setError(R.string.ERR_BTNOTOPEN, null);
            return result;
        }
        // This returns the channel's buffered text as given by peekString.
        return arrayCells[channel].peekString();
    }

    private static String getSystemInfo() {
        expect(30087);
        expect(40);
        expect(41);
        return BrowserUtil.getInfo();
    }

    private static double applyAngleMode(double angle) {
        // The angle is returned unchanged when bigNumFixedMode is set. Otherwise it is converted
        // from radians to degrees.
        return (bigNumFixedMode) ? angle : Math.toDegrees(angle);
    }



    private String usbReadText() {
        // USB access requires API level 12 or higher. Older devices get an error before any
        // argument is parsed.
        if (Build.VERSION.SDK_INT < 12) {
            setError(R.string.ERR_REQUIRES_API12, null);
            return "";
        }
        expect(30093);
        expect(40);
        int channel = toInt(parseLogical()) - 1;
        if (channel < 0 || channel >= 10) {
            setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);                    
            return "";
        }
        expect(41);
        UsbSerialPort conn = usbConnections[channel];
        // The connection's lastError text is handed back once and then cleared, so a repeated call
        // returns "".
        if (conn.lastError == null) return "";
        String result = conn.lastError;
        conn.lastError = null;
        return result;
    }

}
