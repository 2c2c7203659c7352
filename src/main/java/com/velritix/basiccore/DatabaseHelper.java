/*
 * Wraps one SQLiteDatabase handle and reports failures as string-resource codes, 0 for success, or
 * as a null cursor for the query methods, while keeping the exception message in lastError until
 * consumeError reads and clears it. open must succeed first; query, rawQuery and execSql check for
 * an open handle, and close lets open run again.
 */
package com.velritix.basiccore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public final class DatabaseHelper {

	private SQLiteDatabase	database	= null;
	private String			lastError	= null;

	DatabaseHelper() {
		database	= null;
		lastError	= null;
	}

	public static boolean isCursorOpen( Cursor cursor ) {
		return	( cursor == null ? false : ! cursor.isClosed() );
	}

	private boolean isOpen() {
		return	database != null;
	}

	public final int open( String filename ) {

		int				rc		= 0;
		final String	path	= FileManager.normalizePath( filename );

		lastError				= null;

		// A second open without close is refused so the existing handle stays in use; lastError
		// stays null in this case.
		if ( isOpen() ) {
			rc	= R.string.ERR_FILEALREADYOPEN;
		}
		else {

			final File	file	= new File( path );

			try {
				database	= SQLiteDatabase.openOrCreateDatabase( file, null );
			}
			catch ( final Exception ex ) {
				lastError	= ex.getMessage();
				rc			= R.string.ERR_SQLOPEN;
			}

		}

		return rc;
	}

	public final int insert( String dbTable, ContentValues args ) {
		int rc = 0;
		try {
			database.insertOrThrow( dbTable, null, args );
		}
		catch ( final Exception e ) {
			rc			= R.string.ERR_SQLINSERT;
			lastError	= e.getMessage();
		}
		return rc;
	}

	public final int delete( String dbTable, String sqlWhere ) {
		int rc = 0;
		try {
			database.delete( dbTable, sqlWhere, null );
		}
		catch ( final Exception e ) {
			rc			= R.string.ERR_SQLDELETE;
			lastError	= e.getMessage();
		}
		return rc;
	}

	public final int update( String dbTable, String sqlWhere, ContentValues args ) {
		int rc = 0;
		try {
			database.update( dbTable, args, sqlWhere, null );
		}
		catch ( final Exception e ) {
			rc			= R.string.ERR_SQLINSERT;
			lastError	= e.getMessage();
		}
		return rc;
	}

	public final int createTable( String dbTable, ArrayList columnNames ) {

		int rc = 0;

		if ( columnNames.size() <= 0 ) {
			rc	= R.string.ERR_SQLNOCOLUMNNAMES;
		}
		else {

			// Every table gets an auto-increment _id key, then one TEXT column per name: table t
			// with names [a, b] gives CREATE TABLE t ( _id INTEGER PRIMARY KEY AUTOINCREMENT , a
			// TEXT , b TEXT ).
			String	sql	= new String( "CREATE TABLE " + dbTable + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT" );
			final int	n	= columnNames.size();
			for ( int i = 0; i < n; ++i ) {
				sql	+= " , " + (String)columnNames.get( i ) + " TEXT";
			}
			sql	+= " )";

			rc	= execSql( sql );
		}

		return rc;
	}

	/**
	 * Returns null both when nothing is open and when the query throws; only the second case sets
	 * lastError.
	 */
	public final Cursor query( String dbTable, String sqlWhere, String sqlSort, String[] sqlColumns ) {

		if ( ! isOpen() ) {
			return null;
		}

		Cursor cursor	= null;
		try {
			cursor		= database.query( dbTable, sqlColumns, sqlWhere, null, null, null, sqlSort );
		}
		catch ( final Exception ex ) {
			lastError	= ex.getMessage();
			cursor		= null;
		}

		return cursor;
	}

	/**
	 * Read-once: a second call returns null until a new failure.
	 */
	public final String consumeError() {
		final String error = lastError;
		lastError = null;
		return error;
	}

	public final int close() {
		if ( database != null ) {
			try {
				database.close();
			}
			catch ( final Exception e ) {
				lastError	= e.getMessage();
				return R.string.ERR_SQLCLOSE;
			}
		}
		// Reached only when close succeeded or nothing was open; after a failed close the handle
		// is kept.
		database = null;
		return 0;
	}

	public final int execSql( String sql ) {
		int rc = 0;
		if ( ! isOpen() ) {
			rc = R.string.ERR_SQLNOTOPEN;
		}
		else {
			try {
				database.execSQL( sql );
			}
			catch ( final Exception ex ) {
				rc			= R.string.ERR_SQLEXEC;
				lastError	= ex.getMessage();
			}
		}
		return rc;
	}

	public final Cursor rawQuery( String sql ) {
		Cursor cursor = null;
		if ( isOpen() ) {
			try {
				cursor = database.rawQuery( sql, null );
			}
			catch ( final Exception e ) {
				lastError = e.getMessage();
			}
		}
		return cursor;
	}

}
