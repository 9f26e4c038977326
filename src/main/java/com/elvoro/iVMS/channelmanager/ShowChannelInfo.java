/*
 * Row for one device channel; it uses the channel name as the row name.
 */
package com.elvoro.iVMS.channelmanager;

public class ShowChannelInfo extends ShowChildInfo {

    public ShowChannelInfo(long deviceID, int channelType, int channelNo, String channelName) {
        super(deviceID, channelType, channelNo, channelName);
    }
}
