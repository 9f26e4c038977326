/*
 * Group row for one device. It adds the device ID and an online flag to the name, children and
 * group type kept by ShowGroupInfo; setOnLine can change the flag after construction.
 */
package com.elvoro.iVMS.channelmanager;

import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class ShowDeviceInfo extends ShowGroupInfo {
    private long mDeviceID = 0;
    private boolean mIsOnLine = true;
    
    public ShowDeviceInfo(long deviceID, String deviceName, ArrayList<ShowChildInfo> childArrayList, FinalInfo.GROUPTYPE groupType, boolean isOnLine) {
        super(deviceName, childArrayList, groupType);
        
        mDeviceID = deviceID;
        mIsOnLine = isOnLine;
    }

    public long getDeviceID() {
        return mDeviceID;
    }
    
    public boolean isOnLine() {
        return mIsOnLine;
    }

    public void setOnLine(boolean isOnLine) {
        this.mIsOnLine = isOnLine;
    }
}
