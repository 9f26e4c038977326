/*
 * Abstract holder for the device, channel, playback control and window that one playback action
 * works on, with login, start and stop left to subclasses. PlayBackActivity reads the first
 * action's device and channel to build a window's label.
 */
package com.elvoro.iVMS.playback;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.realplay.WindowStruct;

public abstract class PlayBackBaseAction
{
	protected DeviceInfo mDeviceInfo;

	protected ChannelInfo mChannelInfo;

	protected PlayBackControl mPlayControl;

	protected WindowStruct mWindowStruct;

	public PlayBackBaseAction(PlayBackControl playcontrol, WindowStruct struct,
			DeviceInfo device, ChannelInfo channel)
	{
	    mPlayControl = playcontrol;
        mWindowStruct = struct;
	    mDeviceInfo = device;
	    mChannelInfo = channel;
	}

	public abstract void deviceLogin();

	public ChannelInfo getChannel()
	{
		return mChannelInfo;
	}

	public DeviceInfo getDevice()
	{
		return mDeviceInfo;
	}
	
	public PlayBackControl getPlayControl()
	{
		return mPlayControl;
	}

	public WindowStruct getWindowStruct()
	{
		return mWindowStruct;
	}

	public abstract void startPlaying();

	public abstract void stopPlaying();
}
