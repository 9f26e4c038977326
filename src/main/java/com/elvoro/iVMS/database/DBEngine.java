/*
 * Gives the rest of the app one entry point to the database: openDB builds a DatabaseHelper, takes
 * its writable database and wraps that single connection in one adapter per table, and closeDB
 * releases it. Device, channel, favorite and selected-channel operations are forwarded to those
 * adapters, some combining tables: adding a device also rewrites its channels under the new row
 * ID, loading devices attaches each one's channel list, and favorites are loaded and stored
 * together with their items. The adapter fields are null until openDB runs, so every data call
 * needs openDB first; of those calls, only removeDevice checks the open flag.
 */
package com.elvoro.iVMS.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class DBEngine {
	/**
	 * Guards openDB and closeDB so repeated calls neither create a second helper nor close twice.
	 */
	private boolean mIsDbOpened = false;
	private Context mContext;
	private DeviceInfoAdapter mDeviceInfoAdapter;
	private ChannelInfoAdapter mChannelInfoAdapter;
	private FavoriteInfoAdapter mFavoriteInfoAdapter;
	private FavoriteItemInfoAdapter mFavoriteItemInfoAdapter;
	private SelectedChannelAdapter mSelectedChannelAdapter;
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDB;
	public final static String TAG = "DBEngine";

	public DBEngine(Context context) {
		this.mContext = context;
	}
	private boolean isDBOpened(){
		return mIsDbOpened;
	}
	private void setDBOpened(boolean dbStatus){
		mIsDbOpened = dbStatus;
	}
	
	public void addAllSelected(ArrayList<SelectedItemInfo> selectedChannelList) {
		for (SelectedItemInfo selectedItem : selectedChannelList) {
			// Whatever addSelected returns for the insert is written back onto each item as its
			// selected ID.
			long rowID = mSelectedChannelAdapter.addSelected(selectedItem);
			selectedItem.setSelectedID(rowID);
		}
	}

	public long addDevice(DeviceInfo deviceInfo) {
		if (deviceInfo == null)
			return -1;
		long rowID = -1;
		rowID = mDeviceInfoAdapter.addDevice(deviceInfo);
		if (-1 == rowID) {
			return -1;	//添加设备失败
		} else {
			// The new row ID must be set before rebuilding channels, because channel rows take
			// their device ID from deviceInfo.getID().
			deviceInfo.setID(rowID);
			reCreateDeviceChannels(deviceInfo);
		}
		return rowID;
	}

	public long addFavorite(FavoriteInfo favoriteInfo) {
		if (favoriteInfo == null)
			return -1;
		long rowId = mFavoriteInfoAdapter.addFavorite(favoriteInfo);
		if (-1 == rowId) { // 添加收藏夹失败
			return -1;
		} else {
			favoriteInfo.setID(rowId);
			// Items are written after the new ID is set on favoriteInfo; their result does not
			// affect the returned ID.
			mFavoriteItemInfoAdapter.addFavoriteItems(favoriteInfo);
		}
		return rowId;
	}

	public void closeDB() {
		if (isDBOpened()) {
			mDatabaseHelper.close();
			setDBOpened(false);
		}
	}

	public void getAllFavorites(ArrayList<FavoriteInfo> favoriteList) {
		// Fills the caller's list first, then each favorite loads its own items.
		mFavoriteInfoAdapter.getFavoriteList(favoriteList);
		for (FavoriteInfo favoriteInfo : favoriteList) {
			mFavoriteItemInfoAdapter.getFavoriteItemList(favoriteInfo);
		}
	}

	public boolean getAllSelected(ArrayList<SelectedItemInfo> selectedChannelList) {
		return mSelectedChannelAdapter.getAllSelected(selectedChannelList);
	}

	public void getDeviceList(ArrayList<DeviceInfo> deviceInfoList) {
		mDeviceInfoAdapter.getDeviceList(deviceInfoList);
		for (DeviceInfo deviceInfo : deviceInfoList) {
			ArrayList<ChannelInfo> channelInfoList = 
					mChannelInfoAdapter.getChannelList(deviceInfo);
			deviceInfo.setChannelList(channelInfoList);
		}
	}

	public boolean openDB() {
		if (!isDBOpened()) {
			mDatabaseHelper = new DatabaseHelper(mContext);
			// getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade when
			// needed, so a schema change happens on the first openDB.
			mDB = mDatabaseHelper.getWritableDatabase();
			setDBOpened(true);
			mDeviceInfoAdapter = new DeviceInfoAdapter(mDB);
			mChannelInfoAdapter = new ChannelInfoAdapter(mDB);
			mFavoriteInfoAdapter = new FavoriteInfoAdapter(mDB);
			mFavoriteItemInfoAdapter = new FavoriteItemInfoAdapter(mDB);
			
			// All adapters share mDB, so after closeDB they hold a closed handle until openDB
			// builds new ones.
			mSelectedChannelAdapter = new SelectedChannelAdapter(mDB);
		}
		return true;
	}

	public boolean reCreateDeviceChannels(DeviceInfo deviceInfo) {
		if (deviceInfo == null) {
			return false;
		} else {
			// Deleting first means repeated calls do not leave duplicate rows, since the channel
			// table has no key; a failed delete skips the insert and gives false.
			if (mChannelInfoAdapter.removeChannels(deviceInfo.getID())) {
				if (mChannelInfoAdapter.addChannels(deviceInfo)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean removeAllSelected() {
		return mSelectedChannelAdapter.removeAllSelected();
	}

	public boolean removeDevice(long deviceID) {
		if(!isDBOpened()){
			return false;
		}
		// Both results are ignored, so true only means the database was open.
		mDeviceInfoAdapter.removeDevice(deviceID);	//删除设备数据库表中的数据
		mChannelInfoAdapter.removeChannels(deviceID);	//删除通道数据库表中相同设备ID的数据
		return true;
	}

	public boolean removeDeviceChannels(long deviceid) {
		return mChannelInfoAdapter.removeChannels(deviceid);
	}

	public boolean removeFavorite(long rowId) {
		// The favorite row goes first; if its removal fails, its items are left untouched and
		// false is returned.
		if (!mFavoriteInfoAdapter.removeFavorite(rowId))
			return false;
		if (!mFavoriteItemInfoAdapter.removeAllFavoriteItem(rowId))
			return false;
		return true;
	}

	public boolean removeFavoriteItemsByDeviceID(long deviceId) {
		return mFavoriteItemInfoAdapter.removeAllFavoriteItemsBySameDeviceID(deviceId);
	}

	public boolean removeSelectItemsByDeviceID(long deviceId) {
		return mSelectedChannelAdapter.removeSelects(deviceId);
	}

	public boolean updateChannel(ChannelInfo currentChannel) {
		if (currentChannel == null)
			return false;
		return mChannelInfoAdapter.updateChannel(currentChannel);
	}

	public boolean updateDevice(DeviceInfo currentDevice) {
		if (currentDevice == null)
			return false;
		return mDeviceInfoAdapter.updateDevice(currentDevice);
	}
}
