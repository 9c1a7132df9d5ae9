/*
 * Tracks downloaded files in the downloadfileinfo table. Each row pairs a file name on the
 * device's SD card with its time, its size and the local name it was saved under. query lists the
 * stored SD-card names, and queryLocalName maps one such name to its local name. insert and delete
 * add or remove entries, all through the handle opened in the constructor.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class TableDownloadFileInfoUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	String TABLE_NAME = "downloadfileinfo";

	public TableDownloadFileInfoUtil(Context con) {
		this.mContext = con;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Returns only the sdcardname column of every row; the other columns are read just for the
	 * verbose log line.
	 */
	public ArrayList<String> query() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("sdcardname"));
				String time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				String localname = cursor.getString(cursor.getColumnIndex("localname"));
				
				Log.v("info", "id:"+id+",name:"+name+",time: "+time+",size:"+size+",localname:"+localname);
				list.add(name);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns "" when no row has that sdcardname. When several rows match, each one overwrites
	 * localname, so the last row read wins.
	 */
	public String queryLocalName(String fname) {
		String localname = "";
		Cursor cursor = mDb.query(TABLE_NAME, null, 
				"sdcardname=?",	new String[] { fname }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("sdcardname"));
				String time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				localname = cursor.getString(cursor.getColumnIndex("localname"));
				
				Log.v("info", "id:"+id+",name:"+name+",time: "+time+",size:"+size+",localname:"+localname);
			}
			cursor.close();
		}
		return localname;
	}

	/**
	 * Adds a single row holding the four given strings. Nothing checks for duplicates, so the same
	 * sdcardname can be stored more than once.
	 */
	public void insert(String sdcardname,String sdcardtime,String size,String localname) {
			ContentValues values = new ContentValues();
				values.put("sdcardname", sdcardname);
				values.put("sdcardtime", sdcardtime);
				values.put("size", size);
				values.put("localname", localname);
	
				mDb.insert(TABLE_NAME, null, values);
		
	}

	public void delete(String key, String date) {
		mDb.delete(TABLE_NAME, key + "=?", new String[] { date });
	}
}
