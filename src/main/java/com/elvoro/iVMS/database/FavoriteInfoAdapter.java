/*
 * Stores and lists favorites in the favoriteinfo table through a caller-supplied SQLiteDatabase.
 * Only the name is written, with the reserve columns set to 0 or empty text, and only ID and name
 * are read back. Removing a favorite here leaves its rows in favoriteiteminfo untouched.
 */
package com.elvoro.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.channelmanager.FavoriteInfo;

import java.util.ArrayList;

public class FavoriteInfoAdapter {
	private static final String TAG = "FavoriteInfoAdapter";

	public static final String TABLE_NAME = "favoriteinfo";

	public static final String ID = "nFavoriteID";
	public static final String FAVORITENAME = "chFavoriteName";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	private SQLiteDatabase mDb = null;

	private String[] mTableHeader = new String[] { ID, FAVORITENAME, RESERVE1,
			RESERVE2, RESERVECHAR1, RESERVECHAR2 };

	public FavoriteInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	private ContentValues createFavoriteDbValues(FavoriteInfo favoriteInfo) {
		ContentValues favoriteValues = new ContentValues();
		favoriteValues.put(FavoriteInfoAdapter.FAVORITENAME,
				favoriteInfo.getName());
		favoriteValues.put(FavoriteInfoAdapter.RESERVE1, 0);
		favoriteValues.put(FavoriteInfoAdapter.RESERVE2, 0);
		favoriteValues.put(FavoriteInfoAdapter.RESERVECHAR1, "");
		favoriteValues.put(FavoriteInfoAdapter.RESERVECHAR2, "");

		return favoriteValues;
	}

	/**
	 * Returns the new row ID, or -1 when insert fails or throws. The ID is not stored back into
	 * favoriteInfo.
	 */
	public long addFavorite(FavoriteInfo favoriteInfo) {
		ContentValues rectValues = createFavoriteDbValues(favoriteInfo);

		long ret = -1;
		try {
			ret = mDb.insert(FavoriteInfoAdapter.TABLE_NAME, null, rectValues);
		} catch (Exception ex) {
			Log.e(TAG, "addFavorite(): " + ex.toString());
		}
		return ret;
	}

	/**
	 * Clears the list first, then returns false on a thrown SQLiteException or a null cursor. The
	 * reserve columns are queried but not read.
	 */
	public boolean getFavoriteList(ArrayList<FavoriteInfo> favoriteList) {
		Cursor cur = null;
		boolean bOk = true;

		favoriteList.clear();
		try {
			cur = mDb.query(FavoriteInfoAdapter.TABLE_NAME, mTableHeader, null,
					null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "getFavoriteList(): " + e.toString());
			bOk = false;
			return bOk;
		}
		if (cur == null) {
			Log.e(TAG, "Query device info failed");
			bOk = false;
		} else {
			if (cur.moveToFirst()) {
				do {
					FavoriteInfo favoriteInfo = new FavoriteInfo();
					Long id = cur.getLong(0);
					String name = cur.getString(1);

					favoriteInfo.setID(id);
					favoriteInfo.setName(name);
					// Inserting at index 0 reverses the cursor order: rows returned as A, B, C end
					// up in the list as C, B, A.
					favoriteList.add(0, favoriteInfo);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return bOk;
	}

	public boolean removeFavorite(long favoriteID) {
		int recordCount = -1;
		boolean retOk = false;

		try {
			recordCount = mDb.delete(FavoriteInfoAdapter.TABLE_NAME, ID + "="
					+ favoriteID, null);
		} catch (Exception ex) {
			Log.e(TAG, "removeFavorite(): " + ex.toString());
		}

		// Only a delete that removed at least one row counts as success, so an unknown ID returns
		// false.
		if (recordCount > 0)
			retOk = true;

		return retOk;
	}

}
