/*
 * Holds one selected channel, identified by device ID, channel type and channel number, plus a
 * separate selected ID. The three-argument constructor leaves the selected ID at 0. cloneValue
 * writes all four values from this object into the given one, overwriting what it held.
 */
package com.elvoro.iVMS.channelmanager;

public class SelectedItemInfo {
    private long mDeviceID;
    private int mChannelType;
    private int mChannelNo;
    
    private long mSelectedID;
    
    /**
     * Every field starts at zero here and is meant to be filled through the setters.
     */
    public SelectedItemInfo() { }
    
    public SelectedItemInfo(long deviceID, int channelType, int channelNo) {
        mDeviceID = deviceID;
        mChannelType = channelType;
        mChannelNo = channelNo;
    }
    
    public void cloneValue(SelectedItemInfo selectedItemInfo) {
        selectedItemInfo.setChannelNo(getChannelNo());
        selectedItemInfo.setChannelType(getChannelType());
        selectedItemInfo.setDeviceID(getDeviceID());
        selectedItemInfo.setSelectedID(getSelectedID());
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

    public long getSelectedID() {
        return mSelectedID;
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

    public void setSelectedID(long selectedID) {
        this.mSelectedID = selectedID;
    }
}
