/*
 * Stores and loads per-device channel rows in the channelinfo table through an SQLiteDatabase
 * handed in by its owner. Each channel is one row keyed by the owning device's ID plus the channel
 * number, with two boolean flags saved as 0 or 1 and the reserve columns always filled with 0 or
 * an empty string. Reads rebuild ChannelInfo objects for one device by column position, so the
 * projection array and the read indices must stay in the same order. Removal deletes every row of
 * one device inside a transaction, and update rewrites the rows matching a device and channel
 * number.
 */
package com.elvoro.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class ChannelInfoAdapter {
	private static final String TAG = "ChannelInfoAdapter";
	private SQLiteDatabase mDb = null;
	public static final String TABLE_NAME = "channelinfo";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELNO = "nChannelNo";
	public static final String CHANNELNAME = "chChannelName";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String ENABLE = "nEnable";	//通道是否可用标识
	public static final String UPDATENAME = "nUpdateName"; 
	public static final String RESERVE1 = "nReserve1"; 
	public static final String RESERVE2 = "nReserve2"; 
	public static final String RESERVECHAR1 = "chReserve1"; 
	public static final String RESERVECHAR2 = "chReserve2"; 
	/**
	 * Projection used by getChannelList; its order fixes the cursor indices 0 to 9 read there, so
	 * reordering it shifts which column each getter reads.
	 */
	private final String[] mTableHeader = new String[]{
			DEVICEID,
			CHANNELNO,
			CHANNELNAME,
			CHANNELTYPE,
			ENABLE,
			UPDATENAME,
			RESERVE1, 
			RESERVE2, 
			RESERVECHAR1, 
			RESERVECHAR2, 
	};
	public ChannelInfoAdapter(SQLiteDatabase db){
		mDb = db;
	}
	/**
	 * Builds the full column set for one row; the device ID comes from the argument, not from
	 * channelInfo, so the caller decides which device the row belongs to.
	 */
	private ContentValues getChannelDbValues(long nDeviceID, ChannelInfo channelInfo){
		ContentValues cv = new ContentValues();
		cv.put(DEVICEID, nDeviceID);
		cv.put(CHANNELNO, channelInfo.getChannelNo());
		cv.put(CHANNELNAME, channelInfo.getName());
		cv.put(CHANNELTYPE, channelInfo.getChannelType());
		// Booleans are stored as integers: an enabled channel writes 1, a disabled one 0.
		if(channelInfo.isEnable())
			cv.put(ENABLE, 1);
		else 
			cv.put(ENABLE, 0);
		if(channelInfo.isNameUpdated())
			cv.put(UPDATENAME, 1);
		else
			cv.put(UPDATENAME, 0);
		cv.put(RESERVE1, 0);
		cv.put(RESERVE2, 0);
		cv.put(RESERVECHAR1, "");
		cv.put(RESERVECHAR2, "");
		return cv;
	}
	/*
	 * 将一个通道信息加入数据库,在已经加入设备之后
	 */
	public boolean addChannel(long nDeviceID, ChannelInfo channelInfo){
		if(null == channelInfo)
			return false;
		long rowID = -1;
		try{
			// insert returns -1 on failure; if it throws instead, rowID keeps its initial -1, so
			// both paths give false.
			rowID = mDb.insert(TABLE_NAME, null, getChannelDbValues(nDeviceID, channelInfo));
		}catch(Exception e){
			Log.e(TAG, "addChannel():  "+ e.toString());
		}
		if(-1 != rowID)
			return true;
		return false;
	}
	/* 将管理器里的设备信息所对应的通道信息全部添加
	 * @prama deviceInfo	一个具体的设备信息,所有通道的所属设备
	 */
	public boolean addChannels(DeviceInfo deviceInfo){
		if(null == deviceInfo)
			return false;
		ArrayList<ChannelInfo> channelList = deviceInfo.getChannelList();
		// Each channel is inserted on its own; addChannel's result is dropped here, so the method
		// returns true for any non-null device whatever the inserts did.
		for(ChannelInfo channelInfo : channelList){
			addChannel(deviceInfo.getID(), channelInfo);
		}
		return true;
	}
	/*
	 * 将与设备相对应的通道从数据库读取到内存中
	 * @return 查询通道的结果集,如果有错误的话,则返回数量为0的结果集
	 */
	public ArrayList<ChannelInfo> getChannelList(DeviceInfo deviceInfo){
		long deviceID = deviceInfo.getID();
		Cursor cursor = null;
		ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
		ChannelInfo channelInfo = null;
		try{
			// For a device with ID 3 the selection becomes nDeviceID=3; on a query error the empty
			// list is returned.
			cursor = mDb.query(TABLE_NAME, mTableHeader, DEVICEID+"="+deviceID, null, null, null, null);	//返回一个用于查询行的Cursor
		}catch(SQLiteException e){
			Log.e(TAG, "getChannelList(): "+e.toString());
			return channelInfoList;
		}
		if(cursor.moveToFirst()){	//将光标移动到第一行，如果结果集为空，则返回false
			do{
				// Column 0 is nDeviceID, so the first constructor argument is the stored device
				// ID.
				long id = cursor.getLong(0);
				int channelNum = cursor.getInt(1);
				String name = cursor.getString(2);
				int type = cursor.getInt(3);
				boolean isEnable = false;				
				if(cursor.getInt(4) != 0)	//等于0的情况下isEnable为false
					isEnable = true;
				boolean isNameUpdated = false;
				if(cursor.getInt(5) != 0)
					isNameUpdated = true;
				// The device link and the name-updated flag are not constructor arguments, so they
				// are set afterwards.
				channelInfo = new ChannelInfo(id, name, type, channelNum, isEnable);
				channelInfo.setDevice(deviceInfo);
				channelInfo.setChannelNo(channelNum);
				channelInfo.setChannelType(type);
				channelInfo.setIsNameUpdated(isNameUpdated);				
				channelInfoList.add(channelInfo);
			}while(cursor.moveToNext());	//移到下一行成功返回true，已到最后一行则返回false
		}
		cursor.close();
		return channelInfoList;
	}
	public boolean removeChannels(long nDevice){
		try{
			mDb.beginTransaction();
			mDb.delete(TABLE_NAME, DEVICEID+"=?", new String[]{String.valueOf(nDevice)});
			mDb.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "removeChannels(): "+e.toString());
			return false;
		}finally{
			mDb.endTransaction();	//结束该事务处理：如果没有显式标记事务为成功的情况下，事务rollback；否则事务提交
		}
		return true;
	}
	public boolean updateChannel(ChannelInfo currentChannel){
		ContentValues cv = getChannelDbValues(currentChannel.getDeviceID(), currentChannel);
		int row = -1;
		try{
			// Rows are matched on device and channel number, e.g. device 3 channel 5 gives
			// nDeviceID=3 and nChannelNo=5; update returns the count of rows changed, and -1 stays
			// only when it threw.
			row = mDb.update(TABLE_NAME, cv, DEVICEID+"="+currentChannel.getDeviceID()+" and "+CHANNELNO+"="+currentChannel.getChannelNo(), null);
		}catch(Exception e){
			Log.e(TAG, "updateChannel(): "+e.toString());
		}
		if(row > -1)	//-1更新失败
			return true;
		return false;
	}
}
