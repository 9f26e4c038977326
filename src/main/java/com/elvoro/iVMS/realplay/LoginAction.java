/*
 * Logs a window's device in on a background task, then on the UI thread resets the window and
 * either shows the login error or asks the play control to start live play on the matching
 * channel. stopPlaying only sets the finished flag, which keeps that live start from being asked
 * once login completes.
 */
package com.elvoro.iVMS.realplay;

import android.os.AsyncTask;
import android.view.View;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;

public class LoginAction extends BaseAction {
	public static final String TAG = "LoginAction";
	/**
	 * Set true by stopPlaying and checked after login to suppress the live start.
	 */
	private boolean mIsFinishStart; 

	public LoginAction(PlayControl controller, WindowStruct windowStruct, DeviceInfo di, ChannelInfo ci) {
		super(controller, windowStruct, di, ci);
		mIsFinishStart = false;
	}
	
	@Override
	public void deviceLogin() {		
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		LoginAsyncTask task = new LoginAsyncTask();
		task.execute(null, null, null);
	}
	
	/**
	 * Does nothing; live play is asked from LoginAsyncTask.onPostExecute instead.
	 */
	@Override
	public void startPlaying() {
	}

	@Override
	public void stopPlaying() {
		setFinishedStart(true);
	}
	
	public boolean isFinishedStart() {
		return mIsFinishStart;
	}


	public void setFinishedStart(boolean mIsFinishedStart) {
		this.mIsFinishStart = mIsFinishedStart;
	}
	
	private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			DeviceInfo.DEVICE_STATUS_ENUM eDeviceStatus = mDeviceInfo.login();
			
			// Only a successful login updates the stored device and rebuilds its channels, while
			// the action time is refreshed either way.
			if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC == eDeviceStatus) {
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
			}
			
			mDeviceInfo.refreshLastActionTime();

			return eDeviceStatus;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The window's action queue is cleared and the window reset to idle before the login
			// result is handled.
			mWindowStruct.getLiveActionVector().clear();
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
			mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
			mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
			
			DeviceInfo.DEVICE_STATUS_ENUM eDeviceStatus = (DeviceInfo.DEVICE_STATUS_ENUM) result;
			
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == eDeviceStatus) {
				String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mDeviceInfo.getLastErrorCode());
				mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(mDeviceInfo.getName()+"-"+mChannelInfo.getName() + " [" + str +"]");
				mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
			} else {
	
				ChannelInfo currentChannelInfo = null;
				// Matched by device ID, channel type and number rather than by reference, so the
				// channel passed on comes from the device's current list; with no match nothing
				// starts and the window stays idle.
				for (ChannelInfo ci : mDeviceInfo.getChannelList()) {
					if ((mChannelInfo.getDeviceID() == ci.getDeviceID())
							&& (mChannelInfo.getChannelType() == ci.getChannelType())
							&& (mChannelInfo.getChannelNo() == ci.getChannelNo())) {
						currentChannelInfo = ci;
						break;
					}
				}			
				
				if ((currentChannelInfo != null) && (false == isFinishedStart())) {
					mPlayControl.startLivePlay(mWindowStruct, mDeviceInfo, currentChannelInfo);
				}
				
			}
		}
	}
}
