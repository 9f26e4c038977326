/*
 * Stores and reads the channels picked by the user as rows of the "selectedchannel" SQLite table,
 * using a database handle supplied by the caller. Each SelectedItemInfo becomes one row holding
 * device ID, channel type and channel number. Inserts fill the four reserve columns with zero or
 * an empty string. getAllSelected refills a list owned by the caller, and the removal methods
 * delete either every row or one device's rows. Errors from insert, query and delete are caught,
 * logged and reported as -1 or false.
 */
package com.elvoro.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.channelmanager.SelectedItemInfo;

import java.util.ArrayList;

public class SelectedChannelAdapter {
	public static final String TAG = "SelectedChannelAdapter";

	/**
	 * DB table name
	 */
	public static final String TABLE_NAME = "selectedchannel";	

	/**
	 * DB table field names
	 */
	public static final String SELECTEDID     = "nSelectedID";
	public static final String DEVICEID       = "nDeviceID";
	public static final String CHANNELTYPE    = "nChannelType";
	public static final String CHANNELNO      = "nChannelNo";
	public static final String RESERVE1       = "nReserve1";
	public static final String RESERVE2       = "nReserve2";
	public static final String RESERVECHAR1   = "chReserve1";
	public static final String RESERVECHAR2   = "chReserve2";

	/**
	 * getAllSelected reads columns by position, so this order must stay in step with the indexes 0
	 * to 3 used there.
	 */
	private final String[] mTableHeader = {SELECTEDID,
			DEVICEID,
			CHANNELTYPE,
			CHANNELNO,
			RESERVE1,
			RESERVE2,
			RESERVECHAR1,
			RESERVECHAR2};	

	private SQLiteDatabase mDb = null;

	public SelectedChannelAdapter(SQLiteDatabase Db) {
		mDb = Db;		
	}

	/**
	 * nSelectedID is not put here, so its value comes from the table definition. The reserve
	 * columns always get 0 or "".
	 */
	private ContentValues createSelectedDBValues(SelectedItemInfo item) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, item.getDeviceID());
		initialValues.put(CHANNELTYPE, item.getChannelType());
		initialValues.put(CHANNELNO, item.getChannelNo());
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}

	public long addSelected(SelectedItemInfo item) {
		ContentValues contentvaluse = createSelectedDBValues(item);

		// Stays -1 if insert throws, and insert itself also returns -1 when the row cannot be
		// written.
		long rslt = -1;
		try {
			rslt = mDb.insert(TABLE_NAME, null, contentvaluse);
		} catch (Exception e) {
			Log.e(TAG, "addSelected(): " + e.toString());
		}

		return rslt;
	}	

	public boolean getAllSelected(ArrayList<SelectedItemInfo> items) {
		// Cleared first, so a failed query leaves the caller with an empty list and a false
		// result.
		items.clear();

		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "getAllSelected(): " + e.toString());
			return false;
		}

		boolean ret_rslt = false;
		if (cursor == null) {
			Log.e(TAG, "Query selectedchannel info failed");
		} else {
			ret_rslt = true;

			long selectID = 0;
			long deviceID = 0;
			int channeltype = 0;		
			int channelNo = 0;
			SelectedItemInfo info = null;                                    

			// moveToFirst is false on an empty table, so an empty list is still returned with
			// true.
			if (cursor.moveToFirst()) {
				do {
					info = new SelectedItemInfo() ;

					// The indexes follow mTableHeader: 0 is nSelectedID, 1 is nDeviceID, 2 is
					// nChannelType and 3 is nChannelNo. The reserve columns are fetched but never
					// read.
					selectID = cursor.getLong(0);                   
					deviceID = cursor.getLong(1);
					channeltype = cursor.getInt(2);
					channelNo = cursor.getInt(3);

					info.setSelectedID(selectID);
					info.setDeviceID(deviceID);
					info.setChannelType(channeltype);
					info.setChannelNo(channelNo);

                    items.add(info);    
				} while (cursor.moveToNext());
			}

			cursor.close();	
		}
		return ret_rslt;
	}  

	public boolean removeAllSelected() {	
		int nRows = -1;
		try {
			nRows = mDb.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(TAG, "removeAllSelected(): " + e.toString());
		}

		// delete returns a row count of 0 or more, so a delete that finds no rows still gives
		// true. Only an exception leaves -1 and gives false.
		return nRows > -1 ? true : false;
	}

	public boolean removeSelects(long deviceID) {
		boolean ret_rslt = true;
		try {
			// The delete is only committed if setTransactionSuccessful is reached. An exception
			// skips it, so endTransaction in finally rolls the delete back.
			mDb.beginTransaction();

			// The ID is bound as a string argument, for example 42 becomes "42", and every row
			// with that nDeviceID is deleted.
			mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[] { String.valueOf(deviceID) });
			mDb.setTransactionSuccessful();			
		} catch (Exception e) {
			ret_rslt = false;
			Log.e(TAG, "removeSelected(): " + e.toString());
		} finally {
			mDb.endTransaction();
		}

		return ret_rslt;
	}	
}
