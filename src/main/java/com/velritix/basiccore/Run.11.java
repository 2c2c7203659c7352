package com.velritix.basiccore;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.net.InetAddress;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
	static Context appContext;
	// SQL
	static DatabaseHelper[] channels;
	// TCP
	static SocketConnection[] entries;
    // FTP
    static FtpClient[] ftpSessions;
	private static String lastFileName = null;
	// Path base
	static String basePath = "";
	static String currentDir = "";
	private static int currentToken = 0;
	private static boolean bigNumFixedMode = true;
	private static boolean stopRequested = false;
	private static int errorCount = 0;
	private static long startTime = 0L;
	static long lastTime = 0L;
	static CountDownTimer countDownTimer = null;
	static boolean timerActive = false;
	static boolean timerExpired = false;
	private static Variable resultTarget = null;
	private static Variable inputTarget = null;
	private static Variable eventTarget = null;
	static float textSize = 18.0F;
	static Typeface textTypeface = Typeface.DEFAULT;
	private static final int DEFAULT_FOREGROUND_COLOR = Color.argb(255, 255, 255, 255);
	private static final int DEFAULT_DIM_COLOR = Color.argb(255, 180, 180, 180);
	static int foregroundColor = Run.DEFAULT_FOREGROUND_COLOR;
	private static int dimColor = Run.DEFAULT_DIM_COLOR;
	static boolean screenUpdated = false;
	private static ConsoleView consoleView = null;
	private static Variable scratchVariable = null;
	private static boolean initialized = false;
	// TCP connection number, host, port and open mode
	int currentIndex;
	String currentName;
	int currentDimension;
	char currentChar;
	int currentFlags;
	int currentCount;
	// text to send over TCP
	String currentLabel;
	int currentLine;
	Variable currentTarget;
	// FTP session number and its parameters
	int currentMode;
	String ftpHost;
	int ftpPort;
	String ftpUser;
	String ftpPassword;
	int ftpTimeout;
	String ftpDirectory;
	String ftpHost2;
	String ftpNewPath;
	Variable currentVariable;
	int runState = 0;

	// n, table, columns, values [, separator]
	private int sqlInsertFromArrays() 
	{
		// Connection numbers are 1-based in the program and 0-based in channels; only 1 to 10 are
		// accepted.
		expect(10059);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		// 44 is the comma token
		expect(44);
		String table = evalString(); 
		expect(44); 
		String colnames = evalString(); 
		expect(44); 
		String cells = evalString(); 
		char separator = ',';
		// An optional fifth argument sets the separator; only its first character is used, and an
		// empty string keeps the comma.
		if (currentToken==44){
			expect(44);
			String data = evalString();
			if (data.length()>0){
				separator = data.charAt(0);
			}
		} 
		if(isHalted())
			return -2;
						
		// Stage 1: parse column names
		int fieldCount = StringUtils.countFields(colnames, separator);
		// Column names and values are split with the same separator and must give the same number
		// of fields, so "a,b" with "1,2" maps a=1, b=2.
		if (fieldCount<=0){
			setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
			return -4;
		}
		int i;		
		// Stage 2: map values to column names
		int valCount = StringUtils.countFields(cells, separator);
		if(fieldCount != valCount){
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}		
		ContentValues values = new ContentValues();
		for (i = 0; i<fieldCount; i++){
			String fieldName = StringUtils.getField(colnames, i, separator);
			String cellData = StringUtils.getField(cells, i, separator);
			// An empty field such as the middle one in "a,,b" is rejected as a column name; empty
			// values are allowed.
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			values.put(fieldName, cellData);
		}
		// Stage 3: insert to database
		DatabaseHelper connection = channels[connNum];
		int ecode = connection.insert(table, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}
	
	// n, table, where, column1, value1 [, column2, value2 [, column3, value3...]]
	private int sqlUpdateFromPairs() 
	{		
		expect(10060);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44);
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		String fieldName; 
		String cellData; 
		// Stage 1: map values to column names
		ContentValues values = new ContentValues();
		// Each further comma starts a column/value pair; the loop ends at the first token that is
		// not a comma, so zero pairs reach update with empty values.
		while (currentToken==44){
			if(isHalted())
				return -2;
			expect(44); 
			fieldName = evalString();
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			expect(44); 
			cellData = evalString(); 
			values.put(fieldName, cellData);
		} 		
		if(isHalted())
			return -2;
		// Stage 2: perform update
		DatabaseHelper connection = channels[connNum];
		int ecode = connection.update(table, where, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}
	
	// n, table, where, columns, values [, separator]
	private int sqlUpdateFromArrays() 
	{		
		expect(10062);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44);
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		expect(44);
		String colnames = evalString(); 
		expect(44);
		String cells = evalString(); 
		char separator = ',';
		// Same optional separator rule as the insert from arrays.
		if (currentToken==44){
			expect(44);
			String data = evalString();
			if (data.length()>0){
				separator = data.charAt(0);
			}
		} 
		if(isHalted())
			return -2;						
		// Stage 1: parse column names
		int fieldCount = StringUtils.countFields(colnames, separator);
		if (fieldCount<=0){
			setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
			return -4;
		}
		int i;		
		// Stage 2: map values to column names
		int valCount = StringUtils.countFields(cells, separator);
		if(fieldCount != valCount){
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}		
		ContentValues values = new ContentValues();
		for (i = 0; i<fieldCount; i++){
			String fieldName = StringUtils.getField(colnames, i, separator);
			String cellData = StringUtils.getField(cells, i, separator);
			if (fieldName.length()<=0) {
				setError(R.string.ERR_SQLNULLCOLUMN, null);
				return -4;
			}
			values.put(fieldName, cellData);
		}
		// Stage 3: perform update
		DatabaseHelper connection = channels[connNum];
		int ecode = connection.update(table, where, values);
		// error
		if (ecode!=0){
			setError(ecode, connection.consumeError());
			return -4;
		}
		return -2;
	}
	
	// n, table, where, colsarray, valsarray
	private int sqlUpdateArrayRows() 
	{		
		expect(10061);
		int connNum = toInt(parseLogical())-1; 
		if ((connNum<0)||(connNum>=10)) { 
			setError(R.string.ERR_INVALIDFILENUMBER,null); 
			return -4; 
		} 
		expect(44); 
		String table = evalString(); 
		expect(44); 
		String where = evalString(); 
		expect(44);
		StringArray colArray = parseArrayValue();
		if (null==colArray)
		{
			setError(R.string.ERR_SQLNULLCOLUMN, null);
			return -4;
		}
		// Column names must come as a one-dimensional array.
		if (1!=colArray.dimCount)
		{
			setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
			return -4;
		}
		expect(44);
		StringArray valArray = parseArrayValue();
		if (null==valArray)
		{
			setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
			return -4;
		}
		// Unlike the other SQL statements, a halt here returns -4.
		if(isHalted())
			return -4;		
		
		// Stage 1: map values to column names
		ContentValues values = new ContentValues();
		
		int colCount = colArray.getLength();
		int i;
		// A one-dimensional value array updates every matched row with the same values; a
		// two-dimensional one gives each matched row its own values.
		if (1==valArray.dimCount)
		{
			if (colCount != valArray.getLength()){
				setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
				return -4;
			} 
			String fieldName, cellData;
			for (i = 0; i<colCount; i++){
				fieldName = colArray.get(i);
				cellData = valArray.get(i);
				if (fieldName.length()<=0) {
					setError(R.string.ERR_SQLNULLCOLUMN, null);
					return -4;
				}
				values.put(fieldName, cellData);
			}
			// Stage 2: do update
			int ecode = channels[connNum].update(table, where, values);
			// error
			if (ecode!=0){
				setError(ecode, channels[connNum].consumeError());
				return -4;
			}
			return -2;
		}
		else if (2==valArray.dimCount)
		{
			int rows = valArray.dims[0];
			if (colCount != valArray.dims[1]) {
				setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
				return -4;
			}
			
			String queryCols[] = new String[1];
			queryCols[0] = "_id";
			String rowId;
			DatabaseHelper connection = channels[connNum];
			// Only the _id column is fetched; each matched row is then updated on its own by id,
			// so the array rows line up with the cursor order of this query.
			Cursor query = connection.query(table, where, "", queryCols);
			if (query == null)
			{
				setError(R.string.ERR_SQLUPDATE, connection.consumeError());
				return -4;
			}
			// The row count of the value array must equal the number of rows the where clause
			// matches, otherwise nothing is updated.
			if (rows!= query.getCount()){
				setError(R.string.ERR_SQLROWSNOMATCHARRAY, null);
				return -4;
			}
			query.moveToFirst();
			int j;
			String fieldName, cellData;
			for (j=0; j<rows; j++){
				rowId = Integer.toString(query.getInt(0));
				for (i = 0; i<colCount; i++){
					fieldName = colArray.get(i);
					// values are stored column by column
					cellData = valArray.get(i*rows + j);
					if (fieldName.length()<=0) {
						setError(R.string.ERR_SQLNULLCOLUMN, null);
						return -4;
					}
					// The same ContentValues is reused for every row; every column is overwritten
					// on each pass since all rows carry the same column names.
					values.put(fieldName, cellData);
				}
				// Stage 2: do update
				int ecode = connection.update(table, "_id = "+rowId, values);
				// error
				if (ecode!=0){
					setError(ecode, connection.consumeError());
					return -4;
				}
				query.moveToNext();
			}
			query.close();
			return -2;
		} else {
			setError(R.string.ERR_SQLINVALIDDIMENSIONS, null);
			return -4;
		}
	}
	
	private static double convertAngle(double val) 
	{
        // In fixed mode angles are used as given, otherwise they are taken as degrees and
        // converted to radians.
        return bigNumFixedMode?val:Math.toRadians(val);
	}
	

	
	private double getConfigNumber() {
		expect(20073);
		expect(40);
		String s = evalString();
		expect(41);
		return BrowserUtil.readNumber(appContext, s);
	}

	private int tcpOpen() 
	{
		boolean noProxy=true; 
		expect(10071);
		currentIndex = toInt(parseLogical()) - 1;
		// TCP connection numbers are 1-based, 1 to 1000.
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		if(isHalted())
			return -2;		
		expect(44);
		currentName = evalString();
		// port number 
		expect(44);
		currentDimension = toInt(parseLogical());
		// open mode
		expect(44);
		String data = evalString(); 
		if (data.length()!=1){
			setError(R.string.ERR_TCPINVALIDOPENMODE,null); 
			return -4;
		}
		currentChar = data.charAt(0);
		if ( currentChar!='c' && currentChar!='s'){
			setError(R.string.ERR_TCPINVALIDOPENMODE,null); 
			return -4;
		}
		// Defaults used when the optional arguments are left out.
		currentFlags=10000; 
		currentCount=10000; 
		// last 3 params are optional 
		if (currentToken==44){ 
			expect(44);
			currentFlags = toInt(parseLogical()); 
			if (currentToken==44){
				expect(44);
				currentCount = toInt(parseLogical());
				if (currentToken==44){ 
					expect(44);
					// A non-zero last argument selects a different open task than the default one.
					if (toInt(parseLogical()) != 0)
						noProxy = false;
				}
			}
		} 
		if(isHalted())
			return -2;		
		// The open runs on its own thread; its result is read later through the connection state
		// and error functions.
		if (noProxy){
			new Thread(new PingTask(this)).start();
			// -3 hands control back while the background task works; -2 continues right away.
			return -3;
		}
		new Thread(new ReadAddrTask(this)).start();
		return -2;
	}

	private int tcpClose() 
	{
		expect(10072);
		currentIndex = toInt(parseLogical()) - 1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		if(isHalted())
			return -2;
		new Thread(new ClearTask(this)).start();
		return -3;
	}

	private double tcpGetValue() 
	{
		double result = 0.0d;
		
		expect(20074);
		
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return 0.0f; 
		} 
		expect(41);
		SocketConnection connection = entries[index];
		// Called for its side effects on state before state is read.
		connection.isConnected();
		result = connection.state;
		return result;
	}

	private String tcpGetString() 
	{
		expect(30073);
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return ""; 
		} 
		expect(41);
		SocketConnection connection = entries[index];
		String result;
		// The error text is returned once and then cleared, so a second call gives an empty string
		// until a new error occurs.
		if (connection.error == null ){
			result = "";
		} else {
			result = connection.error;
			connection.error = null;
		}
		return result;
	}

	private String tcpGetAddress() 
	{
		expect(30074);
		
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return ""; 
		} 
		expect(41);
		SocketConnection connection = entries[index];
		String result = new String("");
		if (connection.isConnected()){
			// A connection without an input stream or peer address is marked with state 3 and
			// gives an empty string.
			if(connection.input==null) {
				connection.state = 3;
			} else {
				InetAddress addr=connection.socket.getInetAddress();
				if(addr==null) {
					connection.state = 3;
				} else {
					result = addr.toString();
				}
			}
		}
		return result;
	}

	private double tcpGetStatus() 
	{
		double result = 0.0d;
		expect(20075);
		expect(40);
		int index = toInt(parseLogical()) - 1;
		if ((index<0)||(index>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return 0; 
		} 
		expect(41);
		if(isHalted())
			return 0;
		SocketConnection connection = entries[index];
		result = connection.getStatus();
		return result;
	}

	private int tcpSendVariable() 
	{
		expect(10152);
		currentIndex = toInt(parseLogical()) - 1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (currentTarget==null) 
				currentTarget = new Variable();
			currentTarget.reset();
			// The target must be a plain, writable string variable, as the background task stores
			// text into it.
			if (assignVariableChecked(currentTarget, true)){
				if(!currentTarget.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(currentTarget.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(currentTarget.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					// Without the optional limit argument this large value is used.
					currentLine = 1000000; // some huge long value
					if (currentToken==44){
						expect(44);
						currentLine = toInt(parseLogical());
					}
					if(isHalted())
						return -4;		
					new Thread(new ReadValueTask(this)).start();
					return -3;				
				}
			}
		} 
		// Every path that does not start the task ends here as an error.
		return -4;
	}
	
	private int tcpReceive() 
	{
		expect(10153);
		currentIndex = toInt(parseLogical()) - 1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (currentTarget==null) 
				currentTarget = new Variable();
			currentTarget.reset();
			if (assignVariableChecked(currentTarget, true)){
				if(!currentTarget.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(currentTarget.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(currentTarget.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					if(isHalted())
						return -4;		
					new Thread(new ReadLengthTask(this)).start();
					return -3;				
				}
			}
		} 
		return -4;
	}
	
	private int tcpSendFile() 
	{
		expect(10154);
		currentIndex = toInt(parseLogical()) - 1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
		} else {
			expect(44);
			// get variable
			if (currentTarget==null) 
				currentTarget = new Variable();
			currentTarget.reset();
			if (assignVariableChecked(currentTarget, true)){
				if(!currentTarget.isString())
					setError(R.string.ERR_TYPEMISMATCH, null);
				else if(currentTarget.isReadOnly())
					setError(R.string.ERR_CONSTANTVARIABLE, null);
				else if(currentTarget.constant)
					setError(R.string.ERR_ARRAYNOTALLOWED, null);
				else {
					if(isHalted())
						return -4;		
					new Thread(new ReadStringTask(this)).start();
					return -3;				
				}
			}
		} 
		return -4;
	}
	
	private int tcpSendText() 
	{
		expect(10073);
		// connection number
		currentIndex = toInt(parseLogical())-1;
		// Connection numbers are 1-based, 1 to 1000; the text is stored in currentLabel for the
		// background task.
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		} 
		expect(44);
		// get string
		currentLabel = evalString();
		if(isHalted())
			return -2;
		new Thread(new SetValueTask(this)).start();
		return -3;
	}

	private int tcpSendLine() 
	{
		expect(10074);
		// connection number
		currentIndex = toInt(parseLogical())-1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		}
		expect(44);
		// get string
		currentLabel = evalString();
		if(isHalted())
			return -2;
		new Thread(new UpdateValueTask(this)).start();
		return -3;
	}

	private int tcpSendRaw() 
	{
		expect(10075);
		// connection number
		currentIndex = toInt(parseLogical())-1;
		if ((currentIndex<0)||(currentIndex>=1000)) { 
			setError(R.string.ERR_TCPINVALIDCONNECTIONNUMBER,null); 
			return -4; 
		}
		expect(44);
		// get string
		currentLabel = evalString();
		if(isHalted())
			return -2;
		new Thread(new RemoveValueTask(this)).start();
		return -3;		
	}

    private int ftpOpen() 
    {
        int ecode=-4;
        expect(10076);
        currentMode = toInt(parseLogical())-1;
        // FTP session numbers are 1-based, 1 to 10.
        if ((currentMode<0)||(currentMode>=10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        if(isHalted())
        {
            return ecode;
        }
        expect(44);
        ftpHost=evalString();
        expect(44);
        ftpPort=toInt(parseLogical());
        expect(44);
        ftpUser=evalString();
        expect(44);
        ftpPassword=evalString();
        // Timeout used when the optional fifth argument is left out.
        ftpTimeout=10000;
        if (currentToken==44)
        {
            expect(44);
            ftpTimeout=toInt(parseLogical());
        }
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new ArrayOpTask(this)).start();
        return -3;
    }

    private int ftpClose() 
    {
        int ecode=-4;
        expect(10077);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new CloseFileTask(this)).start();
        return -3;
    }

    private int ftpChangeDirectory() 
    {
        int ecode=-4;
        expect(10078);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpDirectory=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new WriteTask(this)).start();
        return -3;
    }

    private int ftpRemoveFile() 
    {
        int ecode=-4;
        expect(10079);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpHost2=evalString();
        expect(44);
        ftpNewPath=evalString();
        // second path is local
        ftpNewPath= FileManager.normalizePath(basePath+"/"+currentDir+"/"+ftpNewPath);
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new OpenFileTask(this)).start();
        return -3;
    }

    private int ftpRemoveDirectory() 
    {
        int ecode=-4;
        expect(10080);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpHost2=evalString();
        expect(44);
        ftpNewPath=evalString();
        // first path is local
        ftpHost2= FileManager.normalizePath(basePath+"/"+currentDir+"/"+ftpHost2);
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new SeekTask(this)).start();
        return -3;
    }

    private int ftpRename() 
    {
        int ecode=-4;
        expect(10081);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpHost2=evalString();
        expect(44);
        ftpNewPath=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new DeletePathTask(this)).start();
        return -3;
    }

    private int ftpMakeDirectory() 
    {
        int ecode=-4;
        expect(10082);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }
        expect(44);
        ftpHost2=evalString();
        if(isHalted())
        {
            return ecode;
        }
        new Thread(new DeleteFileTask(this)).start();
        return -3;
    }

    private int ftpPut() 
    {
        int ecode=-4;
        expect(10083);
        currentMode = toInt(parseLogical())-1;
        if ((currentMode<0)||(currentMode>=10))
        {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
            return ecode;
        }

        expect(44);
        ftpDirectory=evalString();
        if(isHalted()) {
            return ecode;
        }
        new Thread(new RemoveOneTask(this)).start();
        return -3;
    }

    private int ftpList()
    {
        int ecode = -4;
        expect(10084);
        currentMode = toInt(parseLogical()) - 1;
        if ((currentMode < 0) || (currentMode >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return ecode;
        }
        expect(44);
        ftpDirectory = evalString();
        if (isHalted()) {
            return ecode;
        }
        new Thread(new AppendTask(this)).start();
        return -3;
    }

    private double ftpGetValue()
    {
        double result = 0.0d;

        expect(20076);

        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return 0.0f;
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        result = session.state;
        return result;
    }

    private String ftpGetString()
    {
        expect(30078);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result;
        // The last error is handed out once and then cleared.
        if (session.lastError == null) {
            result = "";
        } else {
            result = session.lastError;
            session.lastError = null;
        }
        return result;
    }

    private String ftpGetCurrentDirectory()
    {
        expect(30079);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result = "";
        // A session that is not connected gives an empty string.
        if (session.isConnected()) {
            result = session.client.l();
        }
        return result;
    }

    private String ftpGetHost()
    {
        expect(30080);
        expect(40);
        int index = toInt(parseLogical()) - 1;
        if ((index < 0) || (index >= 10)) {
            setError(R.string.ERR_FTPINVALIDSESSIONNUMBER, null);
            return "";
        }
        expect(41);
        FtpClient session = ftpSessions[index];
        String result = "";
        if (session.isConnected()) {
            result = session.currentDir;
        }
        return result;
    }


}
