package com.velritix.basiccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Class to handle the settings menu options.
 */
public class Settings extends PreferenceActivity {
    
	/**
	 * Gets the editor setting.
	 *  
	 * @param _context
	 *            the context
	 *            
	 * @return the editor
	 */
	public static String getEditor(Context _context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getString("editor", "default");
	}

    /**
     * Gets the storage external directory.
     * 
     * @param _context
     *            the context
     *            
     * @return the stored storage path, or the external storage root directory if none is set
     */
    public static String getStorage(Context _context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        String storage = prefs.getString("storage", "");
        // An empty preference falls back to the external storage root, so the result is never
        // empty.
        if (storage.length() <= 0)
        	storage = Environment.getExternalStorageDirectory().getAbsolutePath();        	
        return storage;
    }

    /**
     * Gets the root directory option for data files.
     * 
     * @param _context
     *            the context
     *            
     * @return the root data flag
     */
    public static boolean isRootData(Context _context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        return prefs.getBoolean("rootdata", false);
    }

    /**
     * Gets the text to speech flag option.
     * 
     * @param _context
     *            the context
     *            
     * @return the text to speech flag
     */
    public static boolean isTextToSpeech(Context _context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        return prefs.getBoolean("texttospeech", false);
    }

    /**
     * Gets the vibrate on touch flag option.
     * 
     * @param _context
     *            the context
     *            
     * @return if the phone should vibrate on touch
     */
    public static boolean isVibrateOnTouch(Context _context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        return prefs.getBoolean("vibrateontouch", true);
    }

	 /**
	  * Gets the auto initialize variables flag option.
	  * 
	  * @param _context
	  *            the context
	  *            
	  * @return if the variables should be automatically initialized
	  */
	 public static boolean isAutoInitVariables(Context _context) {
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	     return prefs.getBoolean("autoinitvariables", true);
	 }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Update the storage root directory options
        ListPreference listPreference = (ListPreference) findPreference("storage");
        String[] volumePaths = FileManager.listVolumes();
        String[] volumeNames = new String[volumePaths.length];
        for (int ii = 0; ii < volumePaths.length; ii++) {
        	// Shows the last path segment as the name, e.g. /storage/sdcard1 becomes sdcard1; the
        	// full path stays the stored value.
        	volumeNames[ii] = StringUtils.getField(volumePaths[ii], StringUtils.countFields(volumePaths[ii], '/') - 1, '/');
        }
        listPreference.setEntries(volumeNames);
        listPreference.setEntryValues(volumePaths);
    }
}
