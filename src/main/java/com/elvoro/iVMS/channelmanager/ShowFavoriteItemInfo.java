/*
 * Child row inside a favorite. The inherited name holds the device name, while the channel name
 * and the owning favorite ID are kept here.
 */
package com.elvoro.iVMS.channelmanager;

public class ShowFavoriteItemInfo extends ShowChildInfo {
    private long mFavoriteID = 0;
    private String mChannelName = "";
    
    public ShowFavoriteItemInfo(long favoriteID, long deviceID, int channelType, int channelNo, String deviceName, String channelName) {
        super(deviceID, channelType, channelNo, deviceName);
        
        mFavoriteID = favoriteID;
        mChannelName = channelName;
    }
    
    public String getChannelName() {
        return mChannelName;
    }
    
    public long getFavoriteID() {
        return mFavoriteID;
    }
    
    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }
}
