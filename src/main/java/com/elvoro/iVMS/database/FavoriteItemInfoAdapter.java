/*
 * Keeps the channel entries of each favorite in the favoriteiteminfo table, linked to a favorite
 * by nFavoriteID and to a device by nDeviceID. addFavoriteItems writes every item held in a
 * FavoriteInfo. getFavoriteItemList loads one favorite's rows back into that same object. The two
 * remove methods delete by favorite or by device inside a transaction. Each stored favorite link
 * comes from the item's own getFavoriteID, not from the FavoriteInfo passed in, so items must
 * already carry the right ID.
 */
package com.elvoro.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.channelmanager.FavoriteItemInfo;

import java.util.Iterator;
import java.util.Vector;

public class FavoriteItemInfoAdapter {
	private static final String TAG = "FavoriteItemAdapter";

	public static final String TABLE_NAME = "favoriteiteminfo";

	public static final String FAVORITEID = "nFavoriteID";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String CHANNELNO = "nChannelNo";
	public static final String STREAMTYPE = "nStreamType";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	private SQLiteDatabase mDb = null;

	/**
	 * getFavoriteItemList reads positions 0 to 4 by index; the reserve columns after them are
	 * selected but unused.
	 */
	private final String[] mTableHeader = new String[] { FAVORITEID, DEVICEID,
			CHANNELTYPE, CHANNELNO, STREAMTYPE, RESERVE1, RESERVE2,
			RESERVECHAR1, RESERVECHAR2 };

	public FavoriteItemInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * No row ID column is written, and the reserve columns are fixed at 0 or empty text.
	 */
	private ContentValues createFavoriteItemDbValues(
			FavoriteItemInfo favoriteItemInfo) {
		ContentValues values = new ContentValues();

		values.put(FavoriteItemInfoAdapter.FAVORITEID,
				favoriteItemInfo.getFavoriteID());
		values.put(FavoriteItemInfoAdapter.DEVICEID,
				favoriteItemInfo.getDeviceID());
		values.put(FavoriteItemInfoAdapter.CHANNELTYPE,
				favoriteItemInfo.getChannelType());
		values.put(FavoriteItemInfoAdapter.CHANNELNO,
				favoriteItemInfo.getChannelNo());
		values.put(FavoriteItemInfoAdapter.STREAMTYPE,
				favoriteItemInfo.getStreamType());
		values.put(FavoriteItemInfoAdapter.RESERVE1, 0);
		values.put(FavoriteItemInfoAdapter.RESERVE2, 0);
		values.put(FavoriteItemInfoAdapter.RESERVECHAR1, "");
		values.put(FavoriteItemInfoAdapter.RESERVECHAR2, "");

		return values;
	}

	/**
	 * Returns true when insert gives a row ID of 0 or more, and false when it returns -1 or
	 * throws. addFavoriteItems discards this result.
	 */
	private boolean addFavoriteItem(FavoriteItemInfo favoriteItemInfo) {
		ContentValues values = createFavoriteItemDbValues(favoriteItemInfo);
		long ret = -1;

		try {
			ret = mDb.insert(FavoriteItemInfoAdapter.TABLE_NAME,
					null, values);
		} catch (Exception ex) {
			Log.e(TAG, "addFavoriteItem(): " + ex.toString());
		}

		boolean isOK = false;
		if (ret > -1)
			isOK = true;

		return isOK;
	}

	/**
	 * Inserts the items in vector order and returns true for any non-null favorite, whether or not
	 * the inserts succeed. A null favorite gives false with nothing written. Each insert runs on
	 * its own, outside any shared transaction, so a failure partway leaves the earlier items
	 * stored.
	 */
	public boolean addFavoriteItems(FavoriteInfo favoriteInfo) {
		if (favoriteInfo != null) {
			Vector<FavoriteItemInfo> vecFavoriteItems = favoriteInfo
					.getFavoriteItemVector();
			Iterator<FavoriteItemInfo> it = vecFavoriteItems.iterator();
			FavoriteItemInfo favoriteItemInfo = null;

			while (it.hasNext()) {
				favoriteItemInfo = it.next();
				addFavoriteItem(favoriteItemInfo);
			}
			return true;
		}

		return false;
	}

	/**
	 * Passes each matching row to favoriteInfo.addFavoriteItem without first clearing the items it
	 * already holds. A null favoriteInfo throws NullPointerException at getID, since only
	 * SQLiteException is caught. Returns false on a query exception or a null cursor.
	 */
	public boolean getFavoriteItemList(FavoriteInfo favoriteInfo) {
		Cursor cur = null;
		boolean bOk = true;

		try {
			cur = mDb.query(FavoriteItemInfoAdapter.TABLE_NAME,
					mTableHeader, FavoriteItemInfoAdapter.FAVORITEID + "="
							+ favoriteInfo.getID(), null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "getFavoriteItemList(): " + e.toString());
			bOk = false;
			return bOk;
		}

		if (cur == null) {
			Log.e(TAG, "Query bookmark item info failed");
			bOk = false;
		} else {
			if (cur.moveToFirst()) {
				do {
					FavoriteItemInfo favoriteItemInfo = new FavoriteItemInfo();

					favoriteItemInfo.setFavoriteID(cur.getLong(0));
					favoriteItemInfo.setDeviceID(cur.getLong(1));
					favoriteItemInfo.setChannelType(cur.getInt(2));
					favoriteItemInfo.setChannelNo(cur.getInt(3));
					favoriteItemInfo.setStreamType(cur.getInt(4));

					favoriteInfo.addFavoriteItem(favoriteItemInfo);
				} while (cur.moveToNext());
			}

			cur.close();
		}

		return bOk;
	}

	/**
	 * Deletes every item of one favorite, with the ID bound as a query argument. endTransaction
	 * commits only after setTransactionSuccessful, so an exception rolls the delete back and
	 * returns false. Deleting zero rows still returns true.
	 */
	public boolean removeAllFavoriteItem(long favoriteID) {
		boolean isOk = true;

		mDb.beginTransaction();
		try {
			mDb.delete(FavoriteItemInfoAdapter.TABLE_NAME,
					FavoriteItemInfoAdapter.FAVORITEID + "=?",
					new String[] { String.valueOf(favoriteID) });

			mDb.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG, "removeAllFavoriteItem(): " + ex.toString());
			isOk = false;
		} finally {
			mDb.endTransaction();
		}
		return isOk;
	}
	
	/**
	 * Same pattern keyed by device ID, which removes that device's channels from every favorite at
	 * once.
	 */
	public boolean removeAllFavoriteItemsBySameDeviceID(long deviceID) {
		boolean isOk = true;

		mDb.beginTransaction();
		try {
			mDb.delete(FavoriteItemInfoAdapter.TABLE_NAME,
					FavoriteItemInfoAdapter.DEVICEID + "=?",
					new String[] { String.valueOf(deviceID) });

			mDb.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG, "removeAllFavoriteItemsBySameDeviceID(): " + ex.toString());
			isOk = false;
		} finally {
			mDb.endTransaction();
		}
		return isOk;
	}

}
