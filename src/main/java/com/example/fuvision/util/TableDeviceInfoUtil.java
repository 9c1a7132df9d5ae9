/*
 * Stores per-user device records in the deviceinfo table and reads them back as DevInfo objects.
 * query reads the whole table and keeps only the rows whose username column equals the given name.
 * insert tags each new row with a username, and updatePwd changes the two password columns for one
 * devid. Every call uses the database handle opened in the constructor.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.fuvision.entity.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class TableDeviceInfoUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	String TABLE_NAME = "deviceinfo";

	public TableDeviceInfoUtil(Context con) {
		this.mContext = con;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
	}

	public ArrayList<DevInfo> query(String userName) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		// There is no WHERE clause, so the rows of all users are read and the username filter is
		// applied in Java below.
		Cursor cursor = mDb.query(TABLE_NAME, null,null, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String devflag = cursor.getString(cursor
						.getColumnIndex("devflag"));
				String alias = cursor.getString(cursor.getColumnIndex("alias"));
				String devid = cursor.getString(cursor.getColumnIndex("devid"));
				String audio = cursor.getString(cursor.getColumnIndex("audio"));
				String status = cursor
						.getString(cursor.getColumnIndex("status"));
				String channel = cursor.getString(cursor
						.getColumnIndex("channel"));
				String wtype = cursor.getString(cursor.getColumnIndex("wtype"));
				String hkid = cursor.getString(cursor.getColumnIndex("hkid"));
				String encryptionpwd = cursor.getString(cursor.getColumnIndex("encryptionpwd"));
				String passwordstr = cursor.getString(cursor.getColumnIndex("passwordstr"));
				String username = cursor.getString(cursor.getColumnIndex("username"));
				
				// The comparison is exact and case-sensitive, and rows belonging to other users
				// are skipped.
				if(username.equals(userName)){
					DevInfo de = new DevInfo();
					de.setDevFlag(devflag);
					de.setAlias(alias);
					de.setDevid(devid);
					de.setAudio(audio);
					de.setStatus(status);
					// channel, wtype and hkid are stored as text that must parse as decimal
					// integers; otherwise Integer.valueOf throws NumberFormatException out of
					// query.
					de.setChannel(Integer.valueOf(channel));
					de.setwType(Integer.valueOf(wtype));
					de.setHkid(Integer.valueOf(hkid));
					de.setEncryptionpwd(encryptionpwd);
					de.setPasswordstr(passwordstr);
					list.add(de);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The same userName is written to every row, which is what later lets query return these rows
	 * for that user.
	 */
	public void insert(List<DevInfo> des, String userName) {
		for (int i = 0; i < des.size(); i++) {
			DevInfo de = des.get(i);
			ContentValues values = new ContentValues();
			values.put("devflag", de.getDevFlag());
			values.put("alias", de.getAlias());
			values.put("devid", de.getDevid());
			values.put("audio", de.getAudio());
			// New rows always get status "0", wtype 1 and hkid 0, whatever the DevInfo holds.
			// query therefore later returns these fixed values, not the caller's.
			values.put("status", "0");
			values.put("channel", de.getChannel());
			values.put("wtype", 1);
			values.put("hkid",0);
			values.put("encryptionpwd", de.getEncryptionpwd());
			values.put("passwordstr", de.getPasswordstr());
			values.put("username", userName);

			mDb.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes the rows where the column named by key equals date. key is placed in the WHERE text
	 * and date is bound as the argument.
	 */
	public void delete(String key, String date) {
		mDb.delete(TABLE_NAME, key + "=?", new String[] { date });
	}

	/**
	 * Writes only the password fields that are non-null and non-empty; with neither, nothing is
	 * written (SQLiteDatabase.update throws IllegalArgumentException on empty values). The match
	 * is by devid alone, so rows of every username with that devid change.
	 */
	public void updatePwd(DevInfo vo){
		ContentValues values = new ContentValues();
		if(vo.getEncryptionpwd() !=null && !"".equals(vo.getEncryptionpwd()))
			values.put("encryptionpwd", vo.getEncryptionpwd());
		if(vo.getPasswordstr() !=null && !"".equals(vo.getPasswordstr()))
			values.put("passwordstr", vo.getPasswordstr());
		if(values.size() == 0)
			return;
		String [] args = new String[] {vo.getDevid()};
		int i = mDb.update(TABLE_NAME, values, "devid=?", args);
		Log.i("DBUTIL","RESULT:"+i);
	}
}
