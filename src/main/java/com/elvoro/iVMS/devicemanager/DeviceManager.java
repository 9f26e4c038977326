/*
 * Keeps the shared device list held by GlobalAppManager and the database in step as devices are
 * added, edited and removed, and logs devices out after a spell of no activity. Each new
 * DeviceManager starts a background thread that wakes every 60 seconds. If setLastDeviceActionTime
 * has not been called within the last 60 seconds, the thread raises the logout flag and logs out
 * every device whose channels are all idle, then clears the flag. The thread only ends once
 * stopWatchDeviceThread has been called.
 */
package com.elvoro.iVMS.devicemanager;

import android.util.Log;

import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.info.InfoManager;

import java.util.ArrayList;

public class DeviceManager {

	public static final String TAG = "DeviceManager";

	/**
	 * Used both as the thread's sleep time and as the idle limit, in milliseconds, so an idle
	 * device is logged out between about 60 and 120 seconds after the last action.
	 */
	private static final long DEVICE_ACTION_SPACE = 60000;
	
	/**
	 * addDevice refuses a new device when the list holds exactly this many entries.
	 */
	private static final int MAX_DEVICE_NUM = 100;

	/**
	 * True only while the watcher thread is logging devices out; other code can read it through
	 * isLogoutDevice.
	 */
	private boolean mIsLogoutDevice = false;

	/**
	 * The thread checks this only after each sleep, so it can take up to one more interval to
	 * exit.
	 */
	private boolean mIsStopWatchDeviceThread = false;

	// 最后一次操作设备的时间，在该时间后，n分钟后没有任何操作，设备将会logout
	private long mLastDeviceActionTime = System.currentTimeMillis();

	/**
	 * Set only when addDevice fails because the list is full or the device is a duplicate; a null
	 * device or a database failure leaves the previous code in place.
	 */
	private int mLastErrorCode;

	public DeviceManager()
	{
		new LogoutDeviceDistributeThread().start();
	}

	/**
	 * Returns the channel held in the global list whose device ID, channel type and channel number
	 * all match the given channel, or null when none does.
	 */
	public static ChannelInfo getCurrentChannel(ChannelInfo channel) {
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		for (DeviceInfo deviceinfo : globalManager.getDeviceList()) {
			if (deviceinfo.getID() == channel.getDeviceID()) {
				for (ChannelInfo channelinfo : deviceinfo.getChannelList()) {
					if ((channelinfo.getChannelType() == channel
							.getChannelType())
							&& (channelinfo.getChannelNo() == channel
									.getChannelNo())) {
						return channelinfo;
					}
				}
			}
		}
		return null;
	}

	private void setLastErrorCode(int lastErrorCode) {
		this.mLastErrorCode = lastErrorCode;
	}

	public int getLastErrorCode() {
		return this.mLastErrorCode;
	}

	/**
	 * Checks run in order: null, list full, duplicate, database insert. The device joins the
	 * in-memory list only when the insert does not return -1.
	 */
	public boolean addDevice(DeviceInfo device) {
		if (null == device) {
			return false;
		}
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		if (MAX_DEVICE_NUM == globalManager.getDeviceList().size()) {
			setLastErrorCode(InfoManager.ERROR_DEVICE_NUM_FULL);
			return false;
		}
		boolean ret = false;
		// 检测重复
		ret = isDeviceExist(device);
		if (ret) {
			setLastErrorCode(InfoManager.ERROR_DEVICE_EXIST);
			return false;
		}
		if (-1 == globalManager.getDbEngine().addDevice(device)) {
			ret = false;
		} else {
			globalManager.getDeviceList().add(device);
			ret = true;
		}
		return ret;
	}

	/**
	 * Skips the entry with the same ID, so a device being edited does not clash with its own saved
	 * name.
	 */
	public boolean deviceNameExist(DeviceInfo device) {
		boolean result = false;
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		for (DeviceInfo deviceinfo : globalManager.getDeviceList()) {
			if (deviceinfo.getID() == device.getID()) {
				continue;
			} else {
				if (deviceinfo.getName().equals(device.getName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Fills the shared global list in place from the database; nothing is returned.
	 */
	public void getDeviceList() {
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		ArrayList<DeviceInfo> devices = globalManager.getDeviceList();
		globalManager.getDbEngine().getDeviceList(devices);
	}

	/**
	 * Like deviceNameExist, this skips the entry with the same ID. DeviceInfo.isSameDevice decides
	 * whether two devices are duplicates.
	 */
	public boolean isDeviceExist(DeviceInfo device) {
		boolean result = false;
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		for (DeviceInfo deviceinfo : globalManager.getDeviceList()) {
			if (deviceinfo.getID() == device.getID()) {
				continue;
			} else {
				if (device.isSameDevice(deviceinfo)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean isLogoutDevice() {
		return mIsLogoutDevice;
	}

	/**
	 * Only the database row is updated; the in-memory list is left as it is.
	 */
	public boolean modifyDevice(DeviceInfo device) {
		if (null == device) {
			return false;
		}
		boolean ret = false;
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		ret = globalManager.getDbEngine().updateDevice(device);
		return ret;
	}

	public void reCreateDeviceChannels(DeviceInfo device) {
		GlobalAppManager globalManager = GlobalAppManager.getInstance();
		globalManager.getDbEngine().reCreateDeviceChannels(device);
	}

	/**
	 * Deletes the device's database row, list entry, favorite items and selected items, then drops
	 * any favorite left with no items.
	 */
	public void removeDevice(long deviceId) {
		GlobalAppManager globalManager = GlobalAppManager.getInstance();

		globalManager.getDbEngine().removeDevice(deviceId);

		ArrayList<DeviceInfo> devices = globalManager.getDeviceList();
		for (DeviceInfo deviceinfo : devices) {
			if (deviceinfo.getID() == deviceId) {
				// Removing inside the for-each is allowed here only because the break stops the
				// iteration right away.
				devices.remove(deviceinfo);
				break;
			}
		}
		globalManager.getDbEngine().removeFavoriteItemsByDeviceID(deviceId);
		globalManager.getDbEngine().removeSelectItemsByDeviceID(deviceId);

		for (FavoriteInfo favorite : globalManager.getFavoriteList()) {
			favorite.updateFavoriteByDeleteDevice(deviceId);
		}

		ArrayList<FavoriteInfo> newFavorites = new ArrayList<FavoriteInfo>();
		ArrayList<FavoriteInfo> removeFavorites = new ArrayList<FavoriteInfo>();
		for (FavoriteInfo favorite : globalManager.getFavoriteList()) {
			if (favorite.getFavoriteItemVector().size() > 0) {
				newFavorites.add(favorite);
			} else {
				removeFavorites.add(favorite);
			}
		}
		// Only when some favorite became empty is the global favorite list replaced; the empty
		// favorites are then deleted from the database.
		if (removeFavorites.size() > 0) {
			globalManager.setFavoriteList(newFavorites);
			for (FavoriteInfo re_favorite : removeFavorites) {
				globalManager.getDbEngine().removeFavorite(re_favorite.getID());
			}
		}
	}

	public void setIsLogoutDevice(boolean isLogout) {
		mIsLogoutDevice = isLogout;
	}

	/**
	 * Callers must call this on each device action, or the watcher thread will treat the devices
	 * as idle.
	 */
	public void setLastDeviceActionTime() {
		mLastDeviceActionTime = System.currentTimeMillis();
	}

	public void stopWatchDeviceThread() {
		mIsStopWatchDeviceThread = true;
	}
	
	private class LogoutDeviceDistributeThread extends Thread{
		@Override
		public void run() {
			// 一直监测设备操作时间，n分钟后没有任何操作，则logout所有
			ArrayList<DeviceInfo> logoutDevices = new ArrayList<DeviceInfo>();
			while (!mIsStopWatchDeviceThread) {
				try {
					// An interrupt is only printed, and the loop goes on to the idle check.
					Thread.sleep(DEVICE_ACTION_SPACE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Worked example: with the last action at time 0, a wake at 60000 gives a
				// difference of 60000, which is not greater than the limit, so no logout happens;
				// the next wake, at 120000, logs devices out.
				if (System.currentTimeMillis() - mLastDeviceActionTime > DEVICE_ACTION_SPACE) {

					// 开始Logout所有设备
					setIsLogoutDevice(true);

					boolean isNeedLogOutDevice;
					// The same list is reused every round, so it is cleared before it is filled
					// again.
					logoutDevices.clear();
					GlobalAppManager globalManager = GlobalAppManager
							.getInstance();
					// A copy of the list: the UI thread adds and removes devices meanwhile.
					for (DeviceInfo deviceinfo : new ArrayList<DeviceInfo>(globalManager.getDeviceList())) {
						isNeedLogOutDevice = true;
						// A device with any channel that is playing or has a play file is kept
						// logged in. A login rebuilds the channel list under the device's lock.
						synchronized (deviceinfo) {
							for (ChannelInfo channelinfo : deviceinfo
									.getChannelList()) {
								// 该通道还在播放或者在录像，则不能下线
								if (channelinfo.isChannelPlaying()
										|| channelinfo.isHavePlayFile()) {
									isNeedLogOutDevice = false;
									break;
								}
							}
						}
						if (isNeedLogOutDevice) {
							logoutDevices.add(deviceinfo);
						}
					}
					for (DeviceInfo logoutdevice : logoutDevices) {
						// Only devices with a user ID of zero or more are logged out.
						if (logoutdevice.getUserID() >= 0) {
							logoutdevice.logout();
							Log.e(TAG, "DeviceManager logout device: "
									+ logoutdevice.getName());
						}
					}
					setIsLogoutDevice(false);
				}
			}
		}
	}
}
