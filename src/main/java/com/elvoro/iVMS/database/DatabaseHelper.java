/*
 * Creates and upgrades the SQLite schema for devices, channels, favorites, favorite items and
 * selected channels. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade
 * when the stored version is lower than the one given here, both during the first
 * getReadableDatabase or getWritableDatabase. Each create method runs one CREATE TABLE, logs and
 * returns false on error, and onCreate ignores those results. onUpgrade saves the device rows with
 * an older-schema reader, drops every known table, recreates the schema through onCreate and
 * writes the saved devices back with the current device adapter.
 */
package com.elvoro.iVMS.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		// Name and version come from FinalInfo; raising the version is what makes an existing
		// database go through onUpgrade on next open.
		super(context, FinalInfo.DATABASE_NAME, null, FinalInfo.DATABASE_VERSION);
	}
	private boolean createChannelTable(SQLiteDatabase db){
		// Column names come from ChannelInfoAdapter's constants, so the adapter and this schema
		// stay in step; no primary key or uniqueness is declared, so the same device and channel
		// number can be stored twice.
		String sql = "CREATE TABLE "+ChannelInfoAdapter.TABLE_NAME+" ("+ChannelInfoAdapter.DEVICEID+" INTEGER, "+
				ChannelInfoAdapter.CHANNELNO+" INTEGER, "+
				ChannelInfoAdapter.CHANNELNAME+" text, "+
				ChannelInfoAdapter.CHANNELTYPE+" INTEGER, "+
				ChannelInfoAdapter.ENABLE+" INTEGER, "+
				ChannelInfoAdapter.UPDATENAME+" INTEGER, "+
				ChannelInfoAdapter.RESERVE1+" INTEGER, "+
				ChannelInfoAdapter.RESERVE2+" INTEGER, "+
				ChannelInfoAdapter.RESERVECHAR1+" text ," +
				ChannelInfoAdapter.RESERVECHAR2+" text );";
		try{
			db.execSQL(sql);
		}catch(Exception e){
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}
	private boolean createDeviceTable(SQLiteDatabase db){
		// nDeviceID is an integer autoincrement key, so SQLite returns it as the insert's row ID,
		// which becomes each channel's nDeviceID; the device name and DDNS marker columns reject
		// null.
		String sql = "CREATE TABLE deviceinfo (nDeviceID INTEGER primary key autoincrement, "+
				"chDeviceName text not null, "+
				"chDeviceSerialNo text ,"+
				"nDeviceType INTEGER, "+
				"nRegMode INTEGER, "+
				"chDeviceAddr text, "+
				"nDevicePort INTEGER, "+
				"chDeviceLoginName text, "+
				"chDeviceLoginPwd text, "+
				"nChannelNum INTEGER, "+
				"nStartChan INTEGER, "+
				"nIPChannelNum INTEGER, "+
				"nStartIPChan INTEGER, "+
				"nZeroChannelNum INTEGER, "+
				"nStartZeroChannelNo INTEGER, "+
				"chDDNSAddress text ,"+
				"chDDNSMarker text not null, "+
				"nDDNSPort INTEGER, "+
				"nAlarmRcvFlag INTEGER, "+
				"nMsgPushFlag INTEGER, "+
				"nDomainID INTEGER, "+
				"nReserve1 INTEGER, "+
				"nReserve2 INTEGER, "+
				"nReserve3 INTEGER, "+
				"chReserve1 text, "+
				"chReserve2 text, "+
				"chReserve3 text );";
		try{
			db.execSQL(sql);
		}catch(Exception e){
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}
	private boolean createFavoriteItemTable(SQLiteDatabase db) {
		// Items link to a favorite and a device through plain integer columns with no foreign key,
		// so deleting a favorite or device does not remove its items at this level.
		String sql = "CREATE TABLE favoriteiteminfo (nFavoriteID INTEGER, "+
				"nDeviceID INTEGER, "+
				"nChannelType INTEGER, "+
				"nChannelNo INTEGER, "+
				"nStreamType INTEGER, "+
				"nReserve1 INTEGER, "+
				"nReserve2 INTEGER, "+
				"chReserve1 text, "+
				"chReserve2 text );";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		}
		return true;
	}
	private boolean createFavoriteTable(SQLiteDatabase db) {	//收藏夹表
		String sql = "CREATE TABLE favoriteinfo (nFavoriteID INTEGER primary key autoincrement, "+
				"chFavoriteName text, "+
				"nReserve1 INTEGER, "+
				"nReserve2 INTEGER, "+
				"chReserve1 text, "+
				"chReserve2 text );";
		
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		}
		return true;
	}
	private boolean createSelectedTable(SQLiteDatabase db) {
		// nSelectedID is an autoincrement key, so each inserted selected item gets a fresh row ID
		// even when device and channel repeat.
		String sql = "CREATE TABLE selectedchannel (nSelectedID INTEGER primary key autoincrement, "+
				"nDeviceID INTEGER, "+
				"nChannelType INTEGER, "+
				"nChannelNo INTEGER, "+
				"nReserve1 INTEGER, "+
				"nReserve2 INTEGER, "+
				"chReserve1 text, "+
				"chReserve2 text );";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		}
		return true;
	}
	
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "openDb onCreate");
		// A failed create is only logged inside its method; the remaining tables are still
		// attempted.
		createDeviceTable(db);
		createChannelTable(db);
		createFavoriteTable(db);
		createFavoriteItemTable(db);
		createSelectedTable(db);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	//读出旧表中的设备,删表重建后再写回
		Log.i(TAG, "onUpgrade oldVersion: " + oldVersion + " newVersion: "+ newVersion);
		DeviceInfoAdapterVersion1 oldAdapter = new DeviceInfoAdapterVersion1(db);
		ArrayList<DeviceInfo> oldDevices = new ArrayList<DeviceInfo>();
		// Old devices must be read before the drops below, since dropping deviceinfo discards
		// them.
		oldAdapter.getDeviceList(oldDevices);
		// IF EXISTS lets each drop pass when the table is absent, including tables onCreate never
		// makes; channel, favorite and selected rows are not saved, so those tables are empty
		// after the upgrade.
		String sql = "DROP TABLE IF EXISTS userinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS domainfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS deviceinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS channelinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS groupinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS groupiteminfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS bookmarkinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS bookmarkiteminfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS localcfginfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS favoriteinfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS favoriteiteminfo;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS selectedchannel;";
		db.execSQL(sql);
		// onCreate runs on the same db within the helper's upgrade call, so the new tables exist
		// before the saved devices are inserted.
		onCreate(db);
		DeviceInfoAdapter newAdapter = new DeviceInfoAdapter(db);
		for (DeviceInfo device : oldDevices) {
			// Return values are ignored, so a device that fails to insert is dropped without any
			// log here.
			newAdapter.addDevice(device);
		}
	}
}
