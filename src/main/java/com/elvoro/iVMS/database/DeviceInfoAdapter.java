/*
 * Maps DeviceInfo objects to rows of the deviceinfo table and back, using an SQLiteDatabase handed
 * in by the caller. getDeviceDbValues builds one set of column values that both addDevice and
 * updateDevice write. getDeviceList reads every row by column position into a list the caller
 * supplies. removeDevice and updateDevice pick their row by nDeviceID. Failures are logged and
 * reported through -1 or false return values.
 */
package com.elvoro.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class DeviceInfoAdapter {
	private static final String TAG = "DeviceInfoAdapter";

	public static final String TABLE_NAME = "deviceinfo";

	public static final String ID = "nDeviceID";
	public static final String DEVICENAME = "chDeviceName";
	public static final String DEVICESERIALNO = "chDeviceSerialNo";
	public static final String DEVICETYPE = "nDeviceType";
	public static final String REGMODE = "nRegMode";
	public static final String DEVICEADDR = "chDeviceAddr";
	public static final String DEVICEPORT = "nDevicePort";
	public static final String DEVICELOGNAME = "chDeviceLoginName";
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String CHANNELCOUNT = "nChannelNum";
	public static final String STARTCHANNELNO = "nStartChan";
	public static final String IPCHANNELCOUNT = "nIPChannelNum";
	public static final String STARTIPCHANNELNO = "nStartIPChan";
	public static final String ZEROCHANNELCOUNT = "nZeroChannelNum";
	public static final String STARTZEROCHANNELNO = "nStartZeroChannelNo";
	public static final String DDNSADDRESS = "chDDNSAddress";
	public static final String DDNS_MARKER = "chDDNSMarker";
	public static final String DDNSPORT = "nDDNSPort";
	public static final String ALARMRCVFLAG = "nAlarmRcvFlag";
	public static final String MSGPUSHFLAG = "nMsgPushFlag";
	public static final String DOMAINID = "nDomainID";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVE3 = "nReserve3";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String RESERVECHAR3 = "chReserve3";
	
	
	/**
	 * Supplied by the caller; nothing in this class opens or closes it.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Order matters: getDeviceList reads the cursor by index, so position 0 is the ID, 1 the name,
	 * and so on up to 20 for the domain ID. Inserting or moving a column here shifts every later
	 * getInt or getString call. The six reserve columns at the end are selected but never read.
	 */
	private final String[] mTableHeader = new String[] { ID, DEVICENAME,
			DEVICESERIALNO, DEVICETYPE, REGMODE, DEVICEADDR, DEVICEPORT,
			DEVICELOGNAME, DEVICELOGPWD, CHANNELCOUNT, STARTCHANNELNO,
			IPCHANNELCOUNT, STARTIPCHANNELNO,
			ZEROCHANNELCOUNT, STARTZEROCHANNELNO, DDNSADDRESS, DDNS_MARKER,
			DDNSPORT, ALARMRCVFLAG, MSGPUSHFLAG, 
			DOMAINID, RESERVE1, RESERVE2, RESERVE3, RESERVECHAR1, RESERVECHAR2,RESERVECHAR3
	};

	public DeviceInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * The ID is left out, so insert leaves that column to the table and update never rewrites it.
	 * The push flag, domain ID and reserve columns are always written as 0 or empty text. As a
	 * result, updateDevice resets any push flag or domain ID that getDeviceList had read back.
	 */
	private ContentValues getDeviceDbValues(DeviceInfo deviceInfo) {
		ContentValues values = new ContentValues();
		values.put(DEVICENAME, deviceInfo.getName());
		values.put(DEVICESERIALNO, deviceInfo.getSerialNo());
		values.put(DEVICETYPE, deviceInfo.getType());
		values.put(REGMODE, deviceInfo.getRegMode());
		values.put(DEVICEADDR, deviceInfo.getAddress());
		values.put(DEVICEPORT, deviceInfo.getPort());
		values.put(DEVICELOGNAME, deviceInfo.getUserName());
		values.put(DEVICELOGPWD, deviceInfo.getPassword());
		values.put(CHANNELCOUNT, deviceInfo.getChannelCount());
		values.put(STARTCHANNELNO, deviceInfo.getStartChan());
		values.put(IPCHANNELCOUNT, deviceInfo.getIPChannelCount());
		values.put(STARTIPCHANNELNO, deviceInfo.getStartIPChan());
		values.put(ZEROCHANNELCOUNT, deviceInfo.getZeroChannelCount());
		values.put(STARTZEROCHANNELNO, deviceInfo.getStartZeroChannelNo());
		values.put(DDNSADDRESS, deviceInfo.getDDNSAddress());
		values.put(DDNS_MARKER, deviceInfo.getDDNSMarker());
		values.put(DDNSPORT, deviceInfo.getDDNSPort());
		values.put(ALARMRCVFLAG, deviceInfo.getAlarmExportFlag());
		values.put(MSGPUSHFLAG, 0);
		values.put(DOMAINID, 0);
		values.put(RESERVE1, 0);
		values.put(RESERVE2, 0);
		values.put(RESERVE3, 0);
		values.put(RESERVECHAR1, "");
		values.put(RESERVECHAR2, "");
		values.put(RESERVECHAR3, "");

		return values;
	}

	public long addDevice(DeviceInfo deviceInfo) {
		ContentValues values = getDeviceDbValues(deviceInfo);

		// Stays -1 when insert throws, which matches what SQLiteDatabase.insert itself returns on
		// failure; otherwise it becomes the new row ID.
		long ret = -1;
		try {
			ret = mDb.insert(DeviceInfoAdapter.TABLE_NAME, null, values);
		} catch (Exception ex) {
			Log.e(TAG, "addDevice():  " + ex.toString());
		}
		return ret;
	}

	/**
	 * Clears deviceList before querying, so a failed query leaves it empty. Returns false only
	 * when the query throws an SQLiteException or yields no cursor. An empty table gives true with
	 * an empty list.
	 */
	public boolean getDeviceList(ArrayList<DeviceInfo> deviceList) {
		Cursor cur = null;
		boolean bOk = true;

		deviceList.clear();
		try {
			cur = mDb.query(DeviceInfoAdapter.TABLE_NAME, mTableHeader, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "Query device info failed: " + e.toString());
			bOk = false;
			return bOk;
		}

		if (cur == null) {
			Log.e(TAG, "Query device info failed");
			bOk = false;
		} else {
			// moveToFirst is false for an empty result, which skips the do-while body that would
			// otherwise read a row that does not exist.
			if (cur.moveToFirst()) {
				do {
					DeviceInfo deviceInfo = new DeviceInfo();
					Long id = cur.getLong(0);
					String name = cur.getString(1);
					String serialNo = cur.getString(2);
					int type = cur.getInt(3);
					int regMode = cur.getInt(4);
					String address = cur.getString(5);
					int port = cur.getInt(6);
					String loginName = cur.getString(7);
					String loginPWd = cur.getString(8);
					int channelCount = cur.getInt(9);
					int startChannelNo = cur.getInt(10);
					int ipChannelCount = cur.getInt(11);
					int startIpChannelNo = cur.getInt(12);
					int zeroChannelCount = cur.getInt(13);
					int startZeroChannelNo = cur.getInt(14);
					String DDNSAddress = cur.getString(15);
					String DDNSMarker = cur.getString(16);
					int DDNSPort = cur.getInt(17);
					int alarmExportFlag = cur.getInt(18);
					int msgPushRcvFlag = cur.getInt(19);
					int domainID = cur.getInt(20);

					deviceInfo.setID(id);
					deviceInfo.setName(name);
					deviceInfo.setSerialNo(serialNo);
					deviceInfo.setType(type);
					deviceInfo.setRegMode(regMode);
					deviceInfo.setAddress(address);
					deviceInfo.setPort(port);
					deviceInfo.setUserName(loginName);
					deviceInfo.setPassword(loginPWd);
					deviceInfo.setChannelCount(channelCount);
					deviceInfo.setStartChannelNo(startChannelNo);
					deviceInfo.setIPChannelCount(ipChannelCount);
					deviceInfo.setStartIPChannelNo(startIpChannelNo);
					deviceInfo.setZeroChannelCount(zeroChannelCount);
					deviceInfo.setStartZeroChannelNo(startZeroChannelNo);
					deviceInfo.setDDNSAddress(DDNSAddress);
					deviceInfo.setDDNSMarker(DDNSMarker);
					deviceInfo.setDDNSPort(DDNSPort);
					deviceInfo.setAlarmExportFlag(alarmExportFlag);
					deviceInfo.setMsgPushRcvFlag(msgPushRcvFlag);
					deviceInfo.setDomainID(domainID);

					deviceList.add(deviceInfo);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return bOk;
	}

	public boolean removeDevice(long deviceID) {
		int recordCount = -1;
		boolean retOk = false;

		try {
			// The row is chosen by appending the numeric ID to the WHERE clause, e.g. deviceID 7
			// gives nDeviceID=7.
			recordCount = mDb.delete(DeviceInfoAdapter.TABLE_NAME, ID + "="
					+ deviceID, null);
		} catch (Exception ex) {
			Log.e(TAG, "removeDevice(): " + ex.toString());
		}

		// delete returns the number of rows removed, so any count of 0 or more gives true,
		// including 0 when no row had that ID. Only a thrown exception leaves -1 and false.
		if (recordCount > -1)
			retOk = true;

		return retOk;
	}

	public boolean updateDevice(DeviceInfo deviceInfo) {
		ContentValues values = getDeviceDbValues(deviceInfo);
		boolean isOK = false;
		int ret = -1;

		try {
			// Matches the row by deviceInfo.getID(), so the object must carry the ID it was stored
			// under. With no matching row, update returns 0 and this method still reports success.
			ret = mDb.update(DeviceInfoAdapter.TABLE_NAME, values, ID + "="
					+ deviceInfo.getID(), null);
		} catch (Exception ex) {
			Log.e(TAG, "updateDevice(): " + ex.toString());
		}

		if (ret > -1)
			isOK = true;

		return isOK;
	}

}
