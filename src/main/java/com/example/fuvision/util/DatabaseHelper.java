/*
 * Defines the SQLite schema of the app's local database: five tables for devices, device events,
 * downloaded files, FTP settings and recording settings, all created together on first open.
 * Callers in the package get one shared helper through getInstance and open the database from it.
 */
package com.example.fuvision.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * database helper
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "fuvision.db";
	/**
	 * onUpgrade has an empty body, so raising this number changes the stored version without
	 * altering existing tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * device information
	 */
	private static final String DEVICE_TABLE_CREATE = "create table deviceinfo("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "devflag TEXT,"
		+ "alias TEXT,"
		+ "devid TEXT,"
		+ "audio TEXT,"
		+ "status TEXT,"
		+ "channel TEXT,"
		+ "wtype INTEGER,"
		+ "hkid INTEGER,"
		+ "encryptionpwd TEXT,"
		+ "passwordstr TEXT,"
		+ "username INTEGER"
		+ ")";
	
	private static final String EVENT_CREATE = "create table deviceevent("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "devicename TEXT,"
		+ "eventtime TEXT,"
		+ "eventtype TEXT"
		+ ")";
	private static final String DOWNLOADFILE_TABLE_CREATE = "create table downloadfileinfo("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "sdcardname TEXT,"
		+ "sdcardtime TEXT,"
		+ "size TEXT,"
		+ "localname TEXT"
		+ ")";
	private static final String DEVICE_FTPSETUP_CREATE = "create table deviceftp("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "address TEXT,"
		+ "point TEXT,"
		+ "username TEXT,"
		+ "userpwd TEXT,"
		+ "devid TEXT"
		+ ")";
	
    private static final String DEVICE_RECORD_CREATE = "create table devicerecord("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "recordmodel TEXT,"
        + "recordaudio TEXT,"
        + "devidesize TEXT,"
        + "sdkallsize TEXT,"
        + "sdkused TEXT,"
        + "sdkfree TEXT,"
        + "devid TEXT"
        + ")";
	
	
	/**
	 * Holds the single helper built by getInstance; the Context passed on the first call is the
	 * one it keeps.
	 */
	private static DatabaseHelper mInstance = null;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; later calls ignore their
	 * Context argument.
	 */
	static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new DatabaseHelper(context);
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database has no schema yet, so all five tables are
	 * created in one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DEVICE_TABLE_CREATE); 
		db.execSQL(EVENT_CREATE); 
		db.execSQL(DOWNLOADFILE_TABLE_CREATE);
		db.execSQL(DEVICE_FTPSETUP_CREATE);
		db.execSQL(DEVICE_RECORD_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Removes the database file by name; the cached helper in mInstance is not cleared.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}
}
