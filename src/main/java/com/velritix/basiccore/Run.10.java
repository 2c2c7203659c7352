package com.velritix.basiccore;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;
import java.util.Random;

/**
 * Класс, описывающий устройство активности Run.
 */
public class Run extends Activity
        implements
        SensorEventListener,
        LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener
{

    public static Random random;

    static FileManager files[];
    static DatabaseHelper channels[];
    static FtpClient ftpSessions[];

    static UsbSerialPort[] usbConnections;

    private static String storageRoot="/mnt/sdcard";	// initial folder for root dir
    private static String dataDir=Run.appFilesDir+"/Data";
    private static String pendingInput2=null;
    private static VariableType returnValue=null;

    static String basePath="";
    static String currentDir="";
    static Bundle savedState=null;

    private static int currentToken=0;


    private static String outputText3="";

    String deviceName;
    StringArray varToSet;
    String labelText;
    RunContext runContext;

    // Token codes: 40 = '(', 41 = ')', 44 = ','.
    // Return codes: -2 = statement done, -3 = running in a background thread, -4 = error.

    private double sqlGetFloat()
    {
        double res=0;
        expect(20060);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        // All arguments are parsed before this check, so the token stream stays aligned even when
        // the handle is null or the program has halted.
        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // A freshly returned cursor sits before the first row, so it is moved to row 0
                // before the column is read. A failure of that move is ignored, and the read below
                // reports its own error.
                if (((Cursor) cz.value).isBeforeFirst()) ((Cursor) cz.value).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                // The value is widened to double like every numeric result in this class. Column
                // and type errors become ERR_SQLGETDATA with the cursor's message, and 0 is
                // returned.
                res = ((Cursor) cz.value).getFloat(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetInt()
    {
        double res=0;
        expect(20061);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.value).isBeforeFirst()) ((Cursor) cz.value).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.value).getInt(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetLong()
    {
        double res=0;
        expect(20062);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.value).isBeforeFirst()) ((Cursor) cz.value).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.value).getLong(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetShort()
    {
        double res=0;
        expect(20063);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int col=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                if (((Cursor) cz.value).isBeforeFirst()) ((Cursor) cz.value).moveToFirst();
            }
            catch (Exception err)
            {
                ;
            }
            try
            {
                res = ((Cursor) cz.value).getShort(col);
            }
            catch (RuntimeException err)
            {
                setError(R.string.ERR_SQLGETDATA, err.getMessage());
            }
        }
        return res;
    }

    private double sqlGetPosition()
    {
        double res=0;
        expect(20064);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        // When the cursor is closed, an error is set and the result stays 0. Exceptions from
        // getPosition are swallowed and also give 0.
        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.value).getPosition();
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveFirst()
    {
        double res=0;
        expect(20066);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // Returns 1 when the move succeeded and 0 otherwise, including when the cursor
                // throws.
                res = ((Cursor) cz.value).moveToFirst() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveLast()
    {
        double res=0;
        expect(20067);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.value).moveToLast() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveNext()
    {
        double res=0;
        expect(20068);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.value).moveToNext() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMovePrevious()
    {
        double res=0;
        expect(20069);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                res = ((Cursor) cz.value).moveToPrevious() ? 1 : 0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMove()
    {
        double res=0;
        expect(20065);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int off=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // The offset is relative to the current row, so it may be negative. A move past
                // either end gives 0.
                res = ((Cursor) cz.value).move(off)?1:0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private double sqlMoveToPosition()
    {
        double res=0;
        expect(20070);
        expect(40);

        ObjectHandle cz=parseObjectOperand(1);

        expect(44);

        int pos=toInt(parseLogical());

        expect(41);

        if (cz==null || isHalted()) return res;
        if (!DatabaseHelper.isCursorOpen(((Cursor) cz.value)))
        {
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        }
        else
        {
            try
            {
                // A target row outside the result set gives 0.
                res = ((Cursor) cz.value).moveToPosition(pos)?1:0;
            }
            catch (Exception err)
            {
                ;
            }
        }
        return res;
    }

    private int fileWriteLine()
    {
        expect(10040);
        // File numbers in the program run from 1 to 10 and map to slots 0..9 of the handler
        // arrays, so 1 becomes 0 and 10 becomes 9.
        int fh=toInt(parseLogical())-1;
        if (fh<0 || fh>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        StringArray arr=parseArrayValue();
        if (arr.dimensions!=1)
        {
            setError(R.string.ERR_NOTONEDIMENSIONALSTRING, null);
            return -4;
        }
        int num=arr.size();
        // A halt while evaluating the arguments ends the statement as done, and nothing is
        // written.
        if (isHalted()) return -2;
        for (int x=0; x<num; x++)
        {
            // Items are written in order, and writing stops at the first nonzero error code, so
            // earlier lines remain written.
            int err=files[fh].writeLine(arr.get(x));
            if (err!=0)
            {
                setError(err, null);
                return -4;
            }
        }
        return -2;
    }

    private double fileSize()
    {
        expect(20112);
        expect(40);
        String fn=evalString();
        expect(41);
        if (isHalted()) return 0;
        // Paths are resolved against the root and the current directory, and then normalized. The
        // filename is not run through isValidFilename here, unlike rename or delete.
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.sizeOf(fn);
    }

    private double fileLastModified()
    {
        expect(20113);
        expect(40);
        String fn=evalString();
        expect(41);
        if (isHalted()) return 0;
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.lastModifiedOf(fn);
    }

    private double fileSetLastModified()
    {
        expect(20114);
        expect(40);
        String fn=evalString();
        expect(44);
        // The time is read as a long so that large timestamps are not cut to an int.
        long tm=toLong(parseLogical());
        expect(41);
        if (isHalted()) return 0;
        fn=FileManager.normalizePath(basePath+"/"+currentDir+"/"+fn);
        return FileManager.setLastModified(fn, tm)?1:0;
    }

    private int fileRename()
    {
        expect(10041);
        String filename1=evalString();
        expect(44);
        String filename2=evalString();
        // Both names are checked only after both have been parsed, so an invalid first name still
        // consumes the second argument.
        if (!isValidFilename(filename1))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (!isValidFilename(filename2))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.renameFile(basePath+"/"+currentDir+"/"+filename1,
                basePath+"/"+currentDir+"/"+filename2);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int fileDelete()
    {
        expect(10042);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.deleteFile(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int fileCopy()
    {
        expect(10043);
        String filename1=evalString();
        expect(44);
        String filename2=evalString();
        if (!isValidFilename(filename1))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (!isValidFilename(filename2))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.copyPath(basePath+"/"+currentDir+"/"+filename1,
                basePath+"/"+currentDir+"/"+filename2);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirMake()
    {
        expect(10044);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDDIRNAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.makeDirectory(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirRemove()
    {
        expect(10045);
        String filename=evalString();
        // An empty name is rejected here in addition to the validity check, so the current
        // directory itself cannot be removed through an empty string.
        if (!isValidFilename(filename) || filename.length()<=0)
        {
            setError(R.string.ERR_INVALIDDIRNAME, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= FileManager.removeDirectory(basePath+"/"+currentDir+"/"+filename);
        if (err!=0)
        {
            setError(err, null);
            return -4;
        }
        return -2;
    }

    private int dirChange()
    {
        expect(10046);
        String filename=evalString();
        if (!isHalted())
        {
            // The name is normalized first. "/" is turned into the empty string, which means the
            // root, and a trailing slash is trimmed so that "a/" and "a" are the same.
            filename = FileManager.normalizePath(filename);
            if (filename.equals("/")) filename = "";
            if (filename.endsWith("/"))
                filename = filename.substring(0, filename.length() - 1);
            // The empty string skips the name check, so cd to the root is always allowed when the
            // base path exists as a directory.
            if (filename.length() > 0 && !isValidFilename(filename))
            {
                setError(R.string.ERR_INVALIDDIRNAME, null);
                return -4;
            }
            if (!FileManager.isDirectory2(basePath + "/" + currentDir + "/" + filename))
            {
                setError(R.string.ERR_FILENOTDIRECTORY, null);
                return -4;
            }
            // currentDir holds only the path relative to basePath. It is changed only after the
            // directory is confirmed to exist.
            currentDir = filename;
        }
        return -2;
    }

    private int setRootDir()
    {
        expect(10047);
        // The second keyword picks the base. 10012 selects the storage root, and 1022 selects the
        // app data folder.
        switch (currentToken)
        {
            case 10012:
            {
                expect(10012);
                // The storage root is allowed when the setting is enabled or when saved state is
                // present.
                if (!Settings.isRootDirEnabled(getBaseContext())
                    && savedState==null
                )
                {
                    setError(R.string.ERR_ROOTDIRNOTENABLED, null);
                    break;
                }
                basePath=storageRoot;
                break;
            }
            case 1022:
            {
                expect(1022);
                basePath = dataDir;
                break;
            }
            default:
            {
                setError(R.string.ERR_INVALIDROOTDIRCMD, null);
                break;
            }
        }
        // currentDir is reset on every path, even after an error, so it never refers to a
        // directory under the old base.
        currentDir="";
        return -2;
    }

     private int fileReadArray()
    {
        expect(10048);
        // The path and the target array go into fields because the background task reads them from
        // this instance. They must be set before the thread starts.
        deviceName= FileManager.normalizePath(basePath+"/"+currentDir+"/"+evalString());
        expect(44);
        varToSet=parseArrayValue();
        if (varToSet!=null)
        {
            if (varToSet.dimensions!=1)
            {
                setError(R.string.ERR_NOTONEDIMENSIONAL, null);
            }
            else
            {
                if (!isHalted())
                {
                    Thread fileReadArrayThread = new Thread(new ReadArrayTask(this));
                    fileReadArrayThread.start();
                    // The background thread finishes the statement. -3 tells the caller not to go
                    // on to the next statement yet.
                    return -3;
                }
            }
        }
        // A null array and a halted program both fall through to here and return -4.
        return -4;
    }

    private int fileUnzip()
    {
        expect(10049);
        deviceName = FileManager.normalizePath(basePath + "/" + currentDir + "/" + evalString());
        // The unzip target defaults to the current directory, and an optional second argument
        // overrides it.
        labelText = basePath + "/" + currentDir;
        if (currentToken == 44)
        {
            expect(44);
            labelText = FileManager.normalizePath(basePath+"/"+currentDir+"/"+evalString());
        }

        if (!isHalted())
        {
            // The archive must be an existing file and the target an existing directory before the
            // extraction thread starts.
            if (!FileManager.isFile2(deviceName)) { setError(R.string.ERR_ZIPNOEXIST, null); }
            else if (!FileManager.isDirectory2(labelText)) { setError(R.string.ERR_ZIPBADPATH, null); }
            else {
                Thread uzThread = new Thread(new ZipExtractTask(this));
                uzThread.start();
                return -3;
            }
        }

        else return -2;
        return -4;
    }

    private int dbOpen()
    {
        expect(10050);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        // A halt is checked before the filename is parsed, so a halted program leaves the rest of
        // the statement unread.
        if (isHalted()) return -2;
        expect(44);
        String filename=evalString();
        if (!isValidFilename(filename))
        {
            setError(R.string.ERR_INVALIDFILENAME, null);
            return -4;
        }
        String filePath= basePath + "/" + currentDir + "/" + filename;
        if (isHalted()) return -2;
        int err=channels[ch].open(filePath);
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbClose()
    {
        expect(10051);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= channels[ch].close();
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbExec()
    {
        expect(10052);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        if (isHalted()) return -2;
        expect(44);
        String query=evalString();
        if (isHalted()) return -2;
        int err= channels[ch].execSql(query);
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbCreateTable()
    {
        expect(10053);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        ArrayList<String> colNames=new ArrayList<String>();
        // Column names are collected from every comma-separated argument that follows. At least
        // one name is needed, and each must be non-empty.
        while (currentToken==44 && !isHalted())
        {
            expect(44);
            String colName=evalString();
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colName);
        }
        if (colNames.size()<=0)
        {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return -4;
        }
        if (isHalted()) return -2;
        int err= channels[ch].createTable(tableName, colNames);
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbCreateTableArray()
    {
        expect(10054);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        expect(44);
        StringArray colArray=parseArrayValue();
        if (isHalted()) return -2;
        // Only arrays with one dimension, or fewer, are accepted as lists of column names.
        if (colArray.dimensions>1)
        {
            setError(R.string.ERR_SQLBADARRAY, null);
            return -4;
        }
        ArrayList<String> colNames=new ArrayList<String>();
        int c_num=colArray.size();
        for (int i=0; i<c_num; i++)
        {
            if (colArray.get(i).length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colArray.get(i));
        }
        int cr=channels[ch].createTable(tableName, colNames);
        if (cr!=0)
        {
            setError(cr, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbCreateTableSplit()
    {
        expect(10055);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();
        expect(44);
        String colStr=evalString();
        // The separator defaults to a comma. Only the first character of a given separator string
        // is used, and an empty string keeps the comma.
        char separator=',';
        if (currentToken==44)
        {
            expect(44);
            String sepStr=evalString();
            if (sepStr.length()>0)
                separator=sepStr.charAt(0);
        }
        if (isHalted()) return -2;
        // A count of zero or less means no names could be split out. An empty field, such as in
        // "a,,b", fails below.
        int c_num= StringUtils.countFields(colStr, separator);
        if (c_num<=0)
        {
            setError(R.string.ERR_SQLNOCOLUMNNAMES, null);
            return -4;
        }
        ArrayList<String> colNames=new ArrayList<String>();
        for (int i=0; i<c_num; i++)
        {
            String colName= StringUtils.getField(colStr, i, separator);
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            colNames.add(colName);
        }
        int cr=channels[ch].createTable(tableName, colNames);
        if (cr!=0)
        {
            setError(cr, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbDropTable()
    {
        expect(10056);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);

        String tableName=evalString();

        if (isHalted()) return -2;
        // The table name is concatenated directly into the SQL text. IF EXISTS makes dropping a
        // missing table succeed.
        int err= channels[ch].execSql("DROP TABLE IF EXISTS "+tableName);
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbInsert()
    {
        expect(10057);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();

        ContentValues cVal=new ContentValues();

        // The arguments that follow come in pairs, a column name and then its value. Each value is
        // stored as a string, and a repeated name keeps its last value.
        while (currentToken==44 && !isHalted())
        {
            expect(44);
            String colName=evalString();
            if (colName.length()<=0)
            {
                setError(R.string.ERR_SQLNULLCOLUMN, null);
                return -4;
            }
            expect(44);
            String colVal=evalString();
            cVal.put(colName, colVal);
        }

        if (isHalted()) return -2;
        int err= channels[ch].insert(tableName, cVal);
        if (err!=0)
        {
            setError(err, channels[ch].getErrorMessage());
            return -4;
        }
        return -2;
    }

    private int dbInsertArray()
    {
        expect(10058);
        int ch=toInt(parseLogical())-1;
        if (ch<0 || ch>=10)
        {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        String tableName=evalString();

        expect(44);
        StringArray colArray=parseArrayValue();
        // A null column array is reported as a null column, while a null values array is reported
        // as a column and value mismatch.
        if (colArray==null)
        {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return -4;
        }
        if (colArray.dimensions!=1)
        {
            setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
            return -4;
        }

        expect(44);
        StringArray colVal=parseArrayValue();
        if (colVal==null)
        {
            setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
            return -4;
        }
        // Unlike the other database statements, a halt here returns -4 rather than -2.
        if (isHalted()) return -4;

        ContentValues cVal=new ContentValues();

        int c_num=colArray.size();
        if (colVal.dimensions==1)
        {
            // A one-dimensional values array inserts exactly one row and must match the column
            // count item for item.
            if (c_num != colVal.size())
            {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                return -4;
            }
            for (int i = 0; i < c_num; i++)
            {
                if (colArray.get(i).length() <= 0)
                {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return -4;
                }
                cVal.put(colArray.get(i), colVal.get(i));
            }
            int err = channels[ch].insert(tableName, cVal);
            if (err != 0)
            {
                setError(err, channels[ch].getErrorMessage());
                return -4;
            }
        }
        else if (colVal.dimensions==2)
        {
            // The first dimension counts the rows and the second must equal the number of column
            // names, so a 3x2 values array inserts 3 rows into 2 columns.
            int r_num = colVal.dimSizes[0];
            if (c_num != colVal.dimSizes[1])
            {
                setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES, null);
                return -4;
            }
            // one row per first index; values are stored column after column
            for (int r = 0; r < r_num; r++)
            {
                for (int i = 0; i < c_num; i++)
                {
                    // Column names are checked again on every row, so an empty name fails before
                    // the first insert when r is 0.
                    if (colArray.get(i).length() <= 0)
                    {
                        setError(R.string.ERR_SQLNULLCOLUMN, null);
                        return -4;
                    }
                    // The values array is stored column after column: with 3 rows, cell (r=1,
                    // column 2) is at index 2*3+1 = 7, and row r takes indices r, r+3, r+6 and so
                    // on.
                    cVal.put(colArray.get(i), colVal.get(i * r_num + r));
                }
                // Each row is inserted on its own, so an error on row r leaves rows 0..r-1 already
                // stored. cVal is reused, and every key in it is overwritten on each pass.
                int err = channels[ch].insert(tableName, cVal);
                if (err != 0)
                {
                    setError(err, channels[ch].getErrorMessage());
                    return -4;
                }
            }
        }
        else
        {
            // Values arrays with three or more dimensions are rejected before anything is
            // inserted.
            setError(R.string.ERR_SQLINVALIDDIMENSIONS, null);
            return -4;
        }
        return -2;
    }

}
