package com.braritix.mycolors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.velritix.basiccore.FileManager;
import com.velritix.basiccore.Run;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Launcher activity that prepares the local myColors directory, the bundled data zip and the
 * program lines, then hands them to Run in one Bundle; it finishes itself only when Run was
 * started.
 */
public class AutoRun extends Activity {

    // Data directory name for local data files
    private final static String dataDirName = null;

    /**
     * Static so the static copyDataZip can reach it; it is set in onCreate before any helper
     * that reads it is called.
     */
    private static Resources resources = null;
    private boolean          versionUpdated = false;

    /**
     * Gets the application version code defined in the manifest.
     * @return the application version code.
     */
    private int appVersionCode() {
        // 0 stays the result when the package lookup fails, so a stored version is then never
        // older and version.dat is not rewritten.
        int versionCode = 0;
        try  {
          PackageManager pm = getPackageManager();
          PackageInfo pi = pm.getPackageInfo("com.braritix.mycolors", 0);
          versionCode = pi.versionCode;
        } catch (Exception e) {
        }  
        return versionCode;
    }
    
    /**
     * Checks the existance of a directory.
     * @param path The path of the directory.
     * @return true if the directory exists, false otherwise.
     */
    private static boolean isExistingDirectory(String path) {
        boolean res = false;
        try {
            File dir = new File(path);
            if (dir.isDirectory())
                res = true;
        } catch (Exception e) {
        }
        return res;
    }
    
    /**
     * Gets the version file path in the data directory.
     * @return the version file path.
     */
    private String versionFilePath() {
        // Kept in the app files root, outside myColors, so the version record does not depend on
        // the data directory existing.
        return getFilesDir().getAbsolutePath() + "/version.dat";
    }
    
    /**
     * Creates a directory if it does not exist.
     * if needed, a message is shown in case of error.
     * @param path the directory path.
     * @return true if the directory exists or has been created successfully.
     */
    private boolean ensureDirectory(String path) {
        boolean res = false;
        try {
            File dir = new File(path);
            if (dir.isDirectory())
                res = true;
            else {
                // mkdir creates one level only; this works because getFilesDir() already exists
                // and only one level is added each time.
                if (!dir.mkdir()) {
                    showStorageError();
                } else
                    res = true;
            }
        } catch (Exception e) {
            showStorageError();
        }
        return res;
    }
    
    /**
     * Reads the version code that is currently stored. 
     * @return 0 if not set yet, the version code otherwise.
     */
    private int readStoredVersion() {
        int res = 0;
    	String versionPath = versionFilePath();
    	// A missing file, an empty line or unparsable text all give 0, which counts as older than
    	// any real version.
    	if (FileManager.isFile(versionPath)) {
            FileManager fileManager = new FileManager();
            fileManager.open(versionPath, "r");
            String versionString = fileManager.readLine();
            fileManager.close();
            try {
            	res = Integer.parseInt(versionString);
            } catch (Exception e) {
            }
    	}
       return res;
    }
    
    /**
     * Copies the Zip file containing the data if not present already.
     * @param filePath the Zip file path. 
     * @return true if successfully copied, false in case of error or if already present. 
     */
    private static boolean copyDataZip(String filePath) {
        boolean res = false;
        File zipFile = new File(filePath);
        // An existing zip is never overwritten and reports false, so a leftover zip from a failed
        // first run makes onCreate fail.
        if (!zipFile.exists()) {
            // Open the data resource (compressed zip file) and copy it into the zip file; both
            // streams are closed also when the copy fails.
            try (InputStream ins = resources.openRawResource(R.raw.data);
                    FileOutputStream outstr = new FileOutputStream(zipFile)) {
                // Chunked copy; read returns -1 at end of stream, so the loop stops on that, and a
                // zero-length read would also end it.
                byte[] buffer = new byte[1024];
                int count;
                while ((count = ins.read(buffer)) > 0) {
                	outstr.write(buffer, 0, count);
                }
                outstr.flush();
                // Forces the bytes to storage before close, so a later reader does not find a
                // truncated zip after a crash.
                outstr.getFD().sync();  // Ensure all file buffers are written
                outstr.close();
                ins.close();
                res = true;
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Reads the program resource and return its lines.
     * @return the lines of the program resource, null in case of error.
     */
    private String[] readProgramLines() {
        String[] res = null;
        ArrayList<String> icodeLines = new ArrayList<String>(); 
        String line;
        try {
            // Open the executable program with a BufferedReader
            InputStream ins = getBaseContext().getResources().openRawResource(R.raw.program);
            BufferedReader in = new BufferedReader(new InputStreamReader(ins), 8192);

            // Read the program lines
            while ((line = in.readLine()) != null)
                icodeLines.add(line);

            // Close the input stream
            ins.close();
            
            int lineCount = icodeLines.size();
            // An empty program resource is turned into null, so onCreate treats it the same as a
            // read error.
            if (lineCount > 0) {
                res = new String[lineCount];
                res = icodeLines.toArray(res);
            }
        } catch (Exception e) {
        }
        return res;
    }    
        
    /**
     * Shows a message that directory cannot be created/accessed.
     * Used to report failure to create data directory.
     */
    private void showStorageError() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is OK, which finishes the activity through
        // ExitClickListener.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(resources.getString(R.string.storage_problem));
        alertDialog.setMessage(resources.getString(R.string.error_create_directory));
        alertDialog.setPositiveButton(resources.getString(R.string.ok),        
                new ExitClickListener(this));
        alertDialog.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        
        // Store program version only if newer (i.e. application was just updated)
        int versionCode = appVersionCode();
        int previousVersionCode = readStoredVersion();
        // Only an increase is written; a downgrade or equal version leaves the file and sets
        // versionUpdated false.
        if (previousVersionCode < versionCode) {
            FileManager versionFile = new FileManager();
            versionFile.open(versionFilePath(), "w");
            versionFile.writeLine(Integer.toString(versionCode));
            versionFile.close();
            versionUpdated = true;
        } else
            versionUpdated = false;
        
        // Data directory path
        Bundle extras = new Bundle();
        boolean success = true;
        boolean firstTime = false;
        String dirPath = getFilesDir().getAbsolutePath() + "/" + "myColors";
        // Checked before ensureDirectory creates the directory, so firstTime means the directory
        // was absent when this run started.
        if (!isExistingDirectory(dirPath))
        	firstTime = true;
        
        // Create myColors directory if it does not exist
        if (!ensureDirectory(dirPath))
        	success = false;
        else {
        	
        	// Set base directory name
        	extras.putString("base_dir_name", "myColors");

        	// Also create data directory if defined
            if (dataDirName != null) {
            	// dirPath is extended here, so the zip below goes inside the data directory when
            	// one is defined.
            	dirPath += "/" + dataDirName;
            	if (!ensureDirectory(dirPath))
                	success = false;
            	else
                	extras.putString("data_dir_name", dataDirName);	
            }

            // Copy the data zip file the first time
            if (success && firstTime) {
                String zipPath = dirPath + "/data.zip";
            	if (!copyDataZip(zipPath))
            		success = false;
            	else
                	extras.putString("data_zip_name", "data.zip");	
            }        	
        }
        
        // Read the program code
        String[] icode = null;
        if (success) {
            icode = readProgramLines();
            if (icode == null)
                success = false;
        }
        if (success) {
            extras.putStringArray("icode", icode);
            extras.putBoolean("confirm_exit", false);

            // Optionally request to use only the internal storage
            extras.putBoolean("use_internal_storage", true);

            // Run the program
            Run.requestStop();
            Intent runIntent = new Intent(this, Run.class);
            runIntent.putExtra("com.velritix.basic.EXECUTABLE", extras);
            startActivity(runIntent);
        }
        
        // Exit if program launched
        if (success)
            finish();
    }
}
