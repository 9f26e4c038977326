/*
 * getDeviceList is the only operation: it queries the listed columns of deviceinfo through the
 * caller's SQLiteDatabase and turns each row into a DeviceInfo. The stored nRegMode value chooses
 * whether address fields or DDNS fields get filled.
 */
package com.elvoro.iVMS.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;

/**
 * Reads device records stored in the old device table layout and maps them
 * onto the current DeviceInfo fields.
 */
public class DeviceInfoAdapterVersion1 {
	public static final String TAG = "DeviceInfoAdapterVersion1";

	public static final String TABLE_NAME = "deviceinfo";

	public static final String ID = "nDeviceID";
	public static final String DEVICENAME = "chDeviceName";
	public static final String DEVICESERIALNO = "chDeviceSerialNo";
	public static final String REGMODE = "nRegMode";
	public static final String DEVICEADD = "chDeviceAddr";
	public static final String DEVICEPORT = "nDevicePort";
	public static final String DEVICELOGNAME = "chDeviceLoginName";
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String CHANNELNUM = "nChannelNum";
	public static final String DOMAINID = "nDomainID";
	/**
	 * In this layout the alarm flag sits in nReserve1 and the DDNS address in chReserve1. The
	 * alarm flag is selected but never read.
	 */
	public static final String ISALARMOPEN = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String DDNSADDRESS = "chReserve1";

	private SQLiteDatabase mDb = null;

	/**
	 * getDeviceList relies on this index order; for example, the DDNS address listed at position
	 * 12 is read with getString(12).
	 */
	private final String[] mTableHeader = new String[] { ID, DEVICENAME,
			DEVICESERIALNO, REGMODE, DEVICEADD, DEVICEPORT, DEVICELOGNAME,
			DEVICELOGPWD, CHANNELNUM, DOMAINID, ISALARMOPEN, RESERVE2,
			DDNSADDRESS, RESERVECHAR2 };
	

	public DeviceInfoAdapterVersion1(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * The list is not cleared, so mapped rows are appended after whatever the caller already
	 * holds. A thrown SQLiteException or a null cursor gives false.
	 */
	public boolean getDeviceList(ArrayList<DeviceInfo> deviceList) {
		Cursor cur = null;
		boolean bOk = true;

		try {
			cur = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			bOk = false;
			return bOk;
		}

		if (cur == null) {
			Log.e(TAG, "Query version1 device info failed!");
			bOk = false;
		} else {
			if (cur.moveToFirst()) {
				do {
					DeviceInfo deviceInfo = new DeviceInfo();
					Long id = cur.getLong(0);
					String name = cur.getString(1);
					String serialNo = cur.getString(2);
					int type = cur.getInt(3);
					String address = cur.getString(4);
					int port = cur.getInt(5);
					String loginName = cur.getString(6);
					String loginPWd = cur.getString(7);
					int channelCount = cur.getInt(8);
					String DDNSAddress = cur.getString(12);

					deviceInfo.setID(id);
					deviceInfo.setName(name);
					deviceInfo.setSerialNo(serialNo);
					// Values 0 and 1 become IP/domain mode with address and port copied. Value 2
					// becomes a DDNS mode, reusing the stored name as the DDNS marker and the port
					// as the DDNS port. Any other value leaves registration mode, address and DDNS
					// fields as a new DeviceInfo has them.
					switch(type){
					case 0:
					case 1:
						deviceInfo.setRegMode(FinalInfo.REG_MODE_IP_DOMAIN);
						deviceInfo.setAddress(address);
						deviceInfo.setPort(port);
						break;
					case 2:
						// An exact, case-sensitive match on one fixed host name selects easy DDNS.
						// Any other address, including null, selects IP server mode, since equals
						// returns false for null.
						if("www.hik-online.com".equals(DDNSAddress)){
							deviceInfo.setRegMode(FinalInfo.REG_MODE_EASY_DDNS);
						}else{
							deviceInfo.setRegMode(FinalInfo.REG_MODE_IPSERVER);
						}
						deviceInfo.setDDNSAddress(DDNSAddress);
						deviceInfo.setDDNSMarker(name);
						deviceInfo.setDDNSPort(port);
						break;
					default:
						break;
					}
					deviceInfo.setUserName(loginName);
					deviceInfo.setPassword(loginPWd);
					deviceInfo.setChannelCount(channelCount);

					deviceList.add(deviceInfo);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return bOk;
	}

}
