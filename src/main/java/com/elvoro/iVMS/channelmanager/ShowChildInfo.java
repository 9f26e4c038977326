/*
 * One child row of the grouped channel list. It carries the device ID, channel type and channel
 * number it points at, a display name, and a selection flag that starts false and changes only
 * through setItemSelected.
 */
package com.elvoro.iVMS.channelmanager;

public class ShowChildInfo {
    private long mDeviceID = 0;
    private int mChannelType = 0;
    private int mChannelNo = 0;
    private String mChildName = "";
    private boolean mIsSelected = false;
    
    /**
     * The name stores whatever the fourth argument is; ShowFavoriteItemInfo passes a device name
     * here.
     */
    public ShowChildInfo(long deviceID, int channelType, int channelNo, String channelName) {
        mDeviceID = deviceID;
        mChannelType = channelType;
        mChannelNo = channelNo;
        mChildName = channelName;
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
    
    public String getName() {
        return mChildName;
    }
    
    public boolean isItemSelected() {
        return mIsSelected;
    }
    
    public void setItemSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
