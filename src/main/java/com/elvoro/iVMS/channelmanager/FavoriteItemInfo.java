/*
 * Describes one channel inside a favorite: which favorite owns it, the device and channel it
 * points to, and its device and channel display names. It also holds a stream type that neither
 * constructor sets, so only setStreamType changes it from 0.
 */
package com.elvoro.iVMS.channelmanager;

public class FavoriteItemInfo {
	private String 				mChannelName;
	/**
	 * Stays -1 until it is assigned here or by FavoriteInfo.setID, which overwrites it for every
	 * item in that favorite.
	 */
	private long 				mFavoriteID;
	private long 				mDeviceID;
	private String 				mDeviceName;
	private int 				mChannelType;
	private int 				mChannelNo;
	/**
	 * Neither constructor takes this value, so it stays 0 until setStreamType is called.
	 */
	private int 				mStreamType;
	
	public FavoriteItemInfo(){
		mChannelName = "";
		mFavoriteID = -1;
		mDeviceID = 0;
		mDeviceName = "";
		mChannelType = 0;
		mChannelNo = 0;
		mStreamType = 0;
	}

	public FavoriteItemInfo(long FavoriteID, long DeviceID, int channelType,
						   int channelNo, String deviceName, String channelName)
	{
		mChannelName = "";
		mFavoriteID = -1;
		mDeviceID = 0;
		mDeviceName = "";
		mChannelType = 0;
		mChannelNo = 0;
		mStreamType = 0;
		
		mFavoriteID = FavoriteID;
		mDeviceID = DeviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mDeviceName = deviceName;
		mChannelName = channelName;
	}
	
	public String getChannelName() {
		return mChannelName;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}

	public int getStreamType() {
		return mStreamType;
	}
	
	/**
	 * Identity used by FavoriteInfo.addFavoriteItem for its duplicate check: device ID, channel
	 * type and channel number only. Names, favorite ID and stream type are ignored. A null
	 * argument throws NullPointerException.
	 */
	public boolean isSame(FavoriteItemInfo itemInfo){
		return (itemInfo.getDeviceID() == this.getDeviceID() &&
				itemInfo.getChannelType() == this.getChannelType() &&
				itemInfo.getChannelNo() == this.getChannelNo());
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	public void setChannelNo(int channelNo) {
		this.mChannelNo = channelNo;
	}

	public void setChannelType(int channelType) {
		this.mChannelType = channelType;
	}

	public void setDeviceID(long deviceID) {
		this.mDeviceID = deviceID;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	public void setFavoriteID(long favoriteID) {
		this.mFavoriteID = favoriteID;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}
}
