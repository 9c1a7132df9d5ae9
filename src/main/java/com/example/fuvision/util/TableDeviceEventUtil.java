/*
 * Reads, adds and removes rows of the deviceevent table through one database handle opened when
 * the object is built. Rows are matched by device name and event time rather than by _id. Queries
 * return EventInfo objects sorted by the event time text in descending order, with the selection
 * flag cleared.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.fuvision.entity.EventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * device event table operation
 */
public class TableDeviceEventUtil {

	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	String TABLE_NAME = "deviceevent";
	
	public TableDeviceEventUtil(Context context) {
		mContext = context;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		// Opened once here; the inserts and deletes below also go through this handle.
		mDb = mDbHelper.getReadableDatabase();
	}

	/*query*/
	public ArrayList<EventInfo> query() {
		ArrayList<EventInfo> list = new ArrayList<EventInfo>();
		// eventtime is a TEXT column, so this is a descending string sort, which follows time
		// order only if stored times share one sortable format.
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null,
				null, null, "eventtime desc"); 

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The _id value is read and discarded.
				cursor.getInt(cursor.getColumnIndex("_id"));
				String devicename = cursor.getString(cursor.getColumnIndex("devicename"));
				String eventtime = cursor.getString(cursor.getColumnIndex("eventtime"));
				String eventtype = cursor.getString(cursor.getColumnIndex("eventtype"));
				EventInfo dr = new EventInfo();
				dr.setDevName(devicename);
				dr.setEventTime(eventtime);
				dr.setEventType(eventtype);
				dr.setSelect(false);
				list.add(dr);
			}
			cursor.close();
		}
		return list;
	}
	
	/*query*/
	public ArrayList<EventInfo> query(EventInfo info) {
		ArrayList<EventInfo> list = new ArrayList<EventInfo>();
		// Both name and time must match exactly; several identical rows all come back.
		Cursor cursor = mDb.query(TABLE_NAME, null, "devicename=? and eventtime=?", 
				new String[]{info.getDevName(), info.getEventTime()}, 
				null, null, "eventtime desc"); 

		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex("_id"));
				String devicename = cursor.getString(cursor.getColumnIndex("devicename"));
				String eventtime = cursor.getString(cursor.getColumnIndex("eventtime"));
				String eventtype = cursor.getString(cursor.getColumnIndex("eventtype"));
				EventInfo dr = new EventInfo();
				dr.setDevName(devicename);
				dr.setEventTime(eventtime);
				dr.setEventType(eventtype);
				dr.setSelect(false);
				list.add(dr);
			}
			cursor.close();
		}
		return list;
	}
	
	/*insert*/
	public void insert(List<EventInfo> des) {
		// Each row is inserted on its own, outside a transaction; a failed insert returns -1,
		// which is ignored, and the loop goes on.
		for(int i=0;i<des.size();i++){
			EventInfo de = des.get(i);
			ContentValues values = new ContentValues();
			values.put("devicename", de.getDevName());
			values.put("eventtime", de.getEventTime());
			values.put("eventtype", de.getEventType());
			mDb.insert(TABLE_NAME, null, values);
		}
	}

	/*insert*/
	public void insert(EventInfo de) {
		ContentValues values = new ContentValues();
		values.put("devicename", de.getDevName());
		values.put("eventtime", de.getEventTime());
		values.put("eventtype", de.getEventType());
		mDb.insert(TABLE_NAME, null, values);
	}
	
	/*delete*/
	public void delete(String devicename, String eventtime) {
		// Removes every row with this name and time, so duplicates are deleted together.
		mDb.delete(TABLE_NAME, "devicename=? and eventtime=?", 
				new String[]{devicename, eventtime});
	}
}
