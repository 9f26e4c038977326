/*
 * Base for an action that plays one channel of one device in one window. It keeps the play
 * control, window, device and channel it was built with, and the getters return those same
 * references. Logging in to the device, starting playback and stopping playback are left to each
 * subclass.
 */
package com.elvoro.iVMS.realplay;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;

public abstract class BaseAction {
	protected WindowStruct mWindowStruct;
	protected ChannelInfo mChannelInfo;
	protected PlayControl mPlayControl;
	protected DeviceInfo mDeviceInfo;
	
	public BaseAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channel) {
		this.mPlayControl = playControl;
		this.mWindowStruct = windowStruct;
		this.mDeviceInfo = deviceInfo;
		this.mChannelInfo = channel;
	}
	
	/**
	 * 登录设备
	 */
	abstract public void deviceLogin();
	
	
	public ChannelInfo getChannel() {
		return mChannelInfo;
	}

	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}

	public PlayControl getPlayControl() {
		return mPlayControl;
	}

	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}

	/** 开始播放 */
	abstract public void startPlaying();
	
	/** 停止播放 */
	abstract public void stopPlaying();	
	
}
