/*
 * Maps rows of the deviceftp table to DeviceFtp objects and back. Every call goes through the
 * database handle opened in the constructor. query selects rows by devid, insert adds one row per
 * list item, and delete removes rows by the value of any single column.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.fuvision.entity.DeviceFtp;

import java.util.ArrayList;
import java.util.List;

public class TableDeviceFtpUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	String TABLE_NAME = "deviceftp";

	public TableDeviceFtpUtil(Context con) {
		this.mContext = con;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Returns every row whose devid equals the argument, in the order SQLite yields them. When
	 * nothing matches, the result is an empty list, never null.
	 */
	public ArrayList<DeviceFtp> query(String devid) {
		ArrayList<DeviceFtp> list = new ArrayList<DeviceFtp>();
		Cursor cursor = mDb.query(TABLE_NAME, null, "devid=?",
				new String[] { devid }, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String point = cursor.getString(cursor.getColumnIndex("point"));
				String username = cursor.getString(cursor
						.getColumnIndex("username"));
				String userpwd = cursor.getString(cursor
						.getColumnIndex("userpwd"));
				String devidd = cursor.getString(cursor.getColumnIndex("devid"));

				DeviceFtp dr = new DeviceFtp();
				dr.setAddress(address);
				dr.setPoint(point);
				dr.setUsername(username);
				dr.setUserpwd(userpwd);
				dr.setDevid(devidd);

				list.add(dr);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Each element gets its own insert with no transaction. The row id that insert returns is not
	 * checked, so a failed row (-1) does not stop the rest.
	 */
	public void insert(List<DeviceFtp> des) {
		for (int i = 0; i < des.size(); i++) {
			DeviceFtp de = des.get(i);
			ContentValues values = new ContentValues();
			values.put("address", de.getAddress());
			values.put("point", de.getPoint());
			values.put("username", de.getUsername());
			values.put("userpwd", de.getUserpwd());
			values.put("devid", de.getDevid());

			mDb.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * key goes into the WHERE text as a column name and date is bound as its value; for example,
	 * ("devid", "A1") removes every row whose devid is A1.
	 */
	public void delete(String key, String date) {
		mDb.delete(TABLE_NAME, key + "=?", new String[] { date });
	}
}
