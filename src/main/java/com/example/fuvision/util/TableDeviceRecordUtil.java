/*
 * Persists DeviceRecord objects in the devicerecord table, keyed by devid. Each record carries
 * recording-mode, recording-audio and storage-size strings. query, insert and delete all go
 * through the database handle that the constructor opens from the DatabaseHelper instance.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.fuvision.entity.DeviceRecord;

import java.util.ArrayList;
import java.util.List;

public class TableDeviceRecordUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	String TABLE_NAME = "devicerecord";

	public TableDeviceRecordUtil(Context con) {
		this.mContext = con;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Returns all rows for one devid as DeviceRecord objects, with every field copied as a string.
	 * A devid that is not present yields an empty list.
	 */
	public ArrayList<DeviceRecord> query(String devid) {
		ArrayList<DeviceRecord> list = new ArrayList<DeviceRecord>();
		Cursor cursor = mDb.query(TABLE_NAME, null, "devid=?",
				new String[] { devid }, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String recordmodel = cursor.getString(cursor
						.getColumnIndex("recordmodel"));
				String recordaudio = cursor.getString(cursor
						.getColumnIndex("recordaudio"));
				String devidesize = cursor.getString(cursor
						.getColumnIndex("devidesize"));
				String sdkallsize = cursor.getString(cursor
						.getColumnIndex("sdkallsize"));
				String sdkused = cursor.getString(cursor
						.getColumnIndex("sdkused"));
				String sdkfree = cursor.getString(cursor
						.getColumnIndex("sdkfree"));
				// Read from the row rather than reused from the argument; because of the devid=?
				// filter, the two hold the same value.
				String devidd = cursor.getString(cursor.getColumnIndex("devid"));

				DeviceRecord dr = new DeviceRecord();
				dr.setRecordModel(recordmodel);
				dr.setRecordAudio(recordaudio);
				dr.setDevideSize(devidesize);
				dr.setSdkAllSize(sdkallsize);
				dr.setSdkUsed(sdkused);
				dr.setSdkFree(sdkfree);
				dr.setDevid(devidd);

				list.add(dr);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Runs one insert per list element, without a transaction. A failed row returns -1, which is
	 * not checked, so later elements are still written.
	 */
	public void insert(List<DeviceRecord> des) {
		for (int i = 0; i < des.size(); i++) {
			DeviceRecord de = des.get(i);
			ContentValues values = new ContentValues();
			values.put("recordmodel", de.getRecordModel());
			values.put("recordaudio", de.getRecordAudio());
			values.put("devidesize", de.getDevideSize());
			values.put("sdkallsize", de.getSdkAllSize());
			values.put("sdkused", de.getSdkUsed());
			values.put("sdkfree", de.getSdkFree());
			values.put("devid", de.getDevid());

			mDb.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes the rows where the column named by key equals date. key goes into the WHERE text and
	 * date is bound.
	 */
	public void delete(String key, String date) {
		mDb.delete(TABLE_NAME, key + "=?", new String[] { date });
	}
}
