/*
 * Persists the device being added or edited to a private preferences file and restores it from
 * there. The device and the add/edit flag are held in static fields, so every activity derived
 * from this class sees the same values. savedData writes each field of the edit device under its
 * own key. getSavedData rebuilds a DeviceInfo from those keys only when no edit device is held,
 * for example after the static state was lost when the process was recreated. Callers must set an
 * edit device before savedData, since it reads that device without a null check.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elvoro.iVMS.component.BaseActivity;

public class DeviceBaseActivity extends BaseActivity{
	
	/**
	 * Name of the preferences file; the PREFERENCE_KEY_* constants below are keys inside it.
	 * savedData and getSavedData must use the same key and type for each field, or the restored
	 * value falls back to its default.
	 */
	public static String PREFERENCE_FILE_DEVICEMANAGER = "devicemanager";
	public static String PREFERENCE_KEY_IS_ADDDEVICE = "adddevice";
	public static String PREFERENCE_KEY_DEVICE_SERIALNO = "device_serialno";
    public static String PREFERENCE_KEY_DEVICE_ID = "device_id";
    public static String PREFERENCE_KEY_DEVICE_NAME = "device_name";
    public static String PREFERENCE_KEY_DEVICE_REGMODE = "device_regmode";
    public static String PREFERENCE_KEY_DEVICE_IP = "device_ip";
    public static String PREFERENCE_KEY_DEVICE_DDNSADDRESS = "device_ddnsaddress";
    public static String PREFERENCE_KEY_DEVICE_DDNSMARKER = "device_ddnsmarker";
    public static String PREFERENCE_KEY_DEVICE_PORT = "device_port";
    public static String PREFERENCE_KEY_DEVICE_DDNSPORT = "device_ddnsport";
    public static String PREFERENCE_KEY_DEVICE_SUERNAME = "device_username";
    public static String PREFERENCE_KEY_DEVICE_PASSWORD = "device_password";
    public static String PREFERENCE_KEY_DEVICE_CHANNELCOUNT = "device_channelcount";
    public static String PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT = "device_ipchannelcount";
    public static String PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT = "device_zerochannelcount";

	
	/**
	 * Writes the add/edit flag and all fourteen device fields through one editor, then commits
	 * synchronously, so the file always holds a full snapshot. Throws if getEditDevice() returns
	 * null.
	 */
	protected void savedData(){
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_KEY_IS_ADDDEVICE, isNewDevice());
        editor.putString(PREFERENCE_KEY_DEVICE_SERIALNO, getEditDevice().getSerialNo());
        editor.putLong(PREFERENCE_KEY_DEVICE_ID, getEditDevice().getID());
        editor.putString(PREFERENCE_KEY_DEVICE_NAME, getEditDevice().getName());
        editor.putInt(PREFERENCE_KEY_DEVICE_REGMODE, getEditDevice().getRegMode());
        editor.putString(PREFERENCE_KEY_DEVICE_IP, getEditDevice().getAddress());
        editor.putString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, getEditDevice().getDDNSAddress());
        editor.putString(PREFERENCE_KEY_DEVICE_DDNSMARKER, getEditDevice().getDDNSMarker());
        editor.putInt(PREFERENCE_KEY_DEVICE_PORT, getEditDevice().getPort());
        editor.putInt(PREFERENCE_KEY_DEVICE_DDNSPORT, getEditDevice().getDDNSPort());
        editor.putString(PREFERENCE_KEY_DEVICE_SUERNAME, getEditDevice().getUserName());
        editor.putString(PREFERENCE_KEY_DEVICE_PASSWORD, getEditDevice().getPassword());
        editor.putInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, getEditDevice().getChannelCount());
        editor.putInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, getEditDevice().getIPChannelCount());
        editor.putInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, getEditDevice().getZeroChannelCount());
        editor.commit();
	}
	
	/**
	 * Returns at once when an edit device is already held, so live in-memory state is never
	 * overwritten by the saved copy.
	 */
	protected void getSavedData(){
		if(getEditDevice() != null) return;
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
		// A missing flag reads as false (edit mode), unlike the static field, which starts as
		// true.
		setIsNewDevice(preferences.getBoolean(PREFERENCE_KEY_IS_ADDDEVICE, false));
		DeviceInfo deviceInfo = new DeviceInfo();
        String serialNo = preferences.getString(PREFERENCE_KEY_DEVICE_SERIALNO, "");
        // Defaults for absent keys are -1 for the id, 0 for numbers and an empty string for text,
        // so with no saved file the result is a blank device with id -1.
        long id = preferences.getLong(PREFERENCE_KEY_DEVICE_ID, -1);
        String name = preferences.getString(PREFERENCE_KEY_DEVICE_NAME, "");
        int regMode = preferences.getInt(PREFERENCE_KEY_DEVICE_REGMODE, 0);
        String address = preferences.getString(PREFERENCE_KEY_DEVICE_IP, "");
        String ddnsAddress = preferences.getString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, "");
        String ddnsMarker = preferences.getString(PREFERENCE_KEY_DEVICE_DDNSMARKER, "");
        int port = preferences.getInt(PREFERENCE_KEY_DEVICE_PORT, 0);
        int ddnsPort = preferences.getInt(PREFERENCE_KEY_DEVICE_DDNSPORT, 0);
        String userName = preferences.getString(PREFERENCE_KEY_DEVICE_SUERNAME, "");
        String password = preferences.getString(PREFERENCE_KEY_DEVICE_PASSWORD, "");
        int channelCount = preferences.getInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, 0);
        int ipChannelCount = preferences.getInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, 0);
        int zeroChannelCount = preferences.getInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, 0);
		deviceInfo.setSerialNo(serialNo);
		deviceInfo.setID(id);
		deviceInfo.setName(name);
		deviceInfo.setRegMode(regMode);
		deviceInfo.setAddress(address);
		deviceInfo.setDDNSAddress(ddnsAddress);
		deviceInfo.setDDNSMarker(ddnsMarker);
		deviceInfo.setPort(port);
		deviceInfo.setDDNSPort(ddnsPort);
		deviceInfo.setUserName(userName);
		deviceInfo.setPassword(password);
		deviceInfo.setChannelCount(channelCount);
		deviceInfo.setIPChannelCount(ipChannelCount);
		deviceInfo.setZeroChannelCount(zeroChannelCount);
		setEditDevice(deviceInfo);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Static, so the flag is shared by all instances and outlives any single activity; it stays
	 * true until something sets it.
	 */
	private static boolean mIsNewDevice = true;
	
	public boolean isNewDevice(){
		return mIsNewDevice;
	}
	
	public void setIsNewDevice(boolean isNewDevice){
		mIsNewDevice = isNewDevice;
	}

	/**
	 * Static device shared by the activities of the add/edit flow; the form reads from and writes
	 * to this one object, and null means nothing is being edited.
	 */
	private static DeviceInfo mEditDevice;
	
	public void setEditDevice(DeviceInfo device){
		mEditDevice = device;
	}
	
	public DeviceInfo getEditDevice(){
		return mEditDevice;
	}
}
