/*
 * Runs live playback for one channel in one play window on background tasks. startPlaying marks
 * the window as playing and runs LiveStartTask. That task checks the login and the surface, asks
 * the real-play object to start (falling back from the sub stream to the main stream on some
 * refusals), and waits for the start to settle. It then reports to the play control on the UI
 * thread. stopPlaying sets a stop flag and runs LiveStopTask, which waits for the start to finish,
 * stops playback and then starts the newest action queued on the window, if any.
 */
package com.elvoro.iVMS.realplay;

import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.SDKError;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.util.Utility;
import com.mobile.streamconfig.StreamConfig;

import java.util.Vector;

public class LiveAction extends BaseAction {
	
	String TAG = "LiveAction";
	
	/**
	 * Set by stopPlaying and read by the start task, which uses it to skip the SDK start and, in
	 * onPostExecute, to skip the UI updates and the finish callback.
	 */
	private volatile boolean mIsShouldFinishedAction = false;
	/**
	 * Set true at the end of the start task's onPostExecute, whether or not playback started; the
	 * stop task polls it from a background thread, hence volatile.
	 */
	private volatile boolean mIsFinishStart;
	/**
	 * Error code used for the failure text, either an InfoManager code or the SDK's last error; it
	 * is -1 until a failure sets it.
	 */
	private int mLastErrorCode = -1;
	
	public LiveAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo di, ChannelInfo ci) {
		super(playControl, windowStruct, di, ci);
		mIsFinishStart = false;
	}

	public boolean isFinishedStart() {
		return mIsFinishStart;
	}

	public void setFinishedStart(boolean isFinishedStart) {
		this.mIsFinishStart = isFinishedStart;
	}

	public boolean isShouldFinishedAction() {
		return mIsShouldFinishedAction;
	}

	public void setShouldFinishedAction(boolean mIsShouldFinishedAction) {
		this.mIsShouldFinishedAction = mIsShouldFinishedAction;
	}
	
	@Override
	public void deviceLogin() {
		
	}

	@Override
	public void stopPlaying() {
		// Only the first stop call acts; later calls find the flag already set and return.
		if (false == isShouldFinishedAction()) {
			setShouldFinishedAction(true);
			mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
			mDeviceInfo.refreshLastActionTime();
			LiveStopTask task = new LiveStopTask();
			task.execute(null, null, null);
		}
	}

	
	private class LiveStopTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {	
			
			int n = 0;
			// Polls up to 500 times, 50 ms apart, so about 25 seconds for the start to finish; if
			// it never finishes, playback is not stopped here, but onPostExecute still resets the
			// UI.
			while (n<500) {
				if (isFinishedStart()) {
					// The start may have failed, so only a stream that is playing is stopped and
					// its channel marked as not playing.
					if(mWindowStruct.getRealPlay().isPlaying()) {
						mWindowStruct.getRealPlay().stopPlay();
						ChannelInfo ci = DeviceManager.getCurrentChannel(mChannelInfo);
						if (ci != null) {
							ci.setPlaying(false);
						}
					}
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				n++;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			updateStopUI();
		}
		
	}

	private void updateStopUI() { 
		// Keeps only the newest queued action: [A, B, C] becomes [C], which is then started below,
		// while a single entry is dropped and leaves nothing to start.
		Vector<BaseAction> actionVector = mWindowStruct.getLiveActionVector();
		if (actionVector.size() > 1) {
			Vector<BaseAction> removeVector = new Vector<BaseAction>();
			for (int i=0; i<(actionVector.size()-1); i++) {
				BaseAction ba = actionVector.get(i);
				removeVector.add(ba);
			}
			actionVector.removeAll(removeVector);	
		} else if (actionVector.size() == 1) {
			actionVector.clear();
		}
		
		mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
		
		mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
		if (actionVector.size() > 0) {
			BaseAction ba = actionVector.get(0);
			actionVector.clear();
			
			if (ba instanceof LoginAction) {
				mPlayControl.loginDevice(mWindowStruct, ba.getDevice(), ba.getChannel());
			} else if (ba instanceof LiveAction) {
				mPlayControl.startLivePlay(mWindowStruct, ba.getDevice(), ba.getChannel());
			}			
		} else {
			// With nothing queued, the window goes blank, with both the surface and the progress
			// bar hidden.
			mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void startPlaying() {
		// The window shows PLAYING as soon as the start is asked, before the background start has
		// run; a failure later switches it to PLAY_FAIL.
		mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		mDeviceInfo.refreshLastActionTime();
		LiveStartTask task = new LiveStartTask();
		task.execute(null, null, null);
	}

	private class LiveStartTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			int nUserID = mDeviceInfo.getUserID();
			// A negative user ID means the device has no login session, so the SDK is not called.
			if (nUserID < 0) {
				mLastErrorCode = InfoManager.ERROR_DEVICE_NOT_LOGIN;
				return false;
			}
						
			Surface surface = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
			ChannelInfo ci = DeviceManager.getCurrentChannel(mChannelInfo);
			// The channel or its device is gone (removed or changed since the start was asked):
			// the start fails, and the given channel stays for the error text.
			if (ci == null) {
				mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
				return false;
			}
			// From here on, and in onPostExecute, the current channel object is used instead of
			// the one passed in.
			mChannelInfo = ci;

			// An invalid surface gets one 800 ms grace wait; if it is still invalid, the start
			// fails with ERROR_SURFACE_INVALID.
			if (surface.isValid() == false) {
             try {
                 Thread.sleep(800);
             } catch (InterruptedException e) {
                 
             }

             if (surface.isValid() == false) {
            	 mLastErrorCode = InfoManager.ERROR_SURFACE_INVALID;
 				 return false;
             }
         } 
			
			// A stop asked during the checks above ends the start here without calling the SDK;
			// onPostExecute then shows no failure text, because the stop flag is set.
			if (isShouldFinishedAction()) {
				return false;
			}
			
			ci.getAbility();
			
			int nStreamType = ci.getStreamType();
			
			boolean bSuccess = mWindowStruct.getRealPlay().startPlay(nUserID, ci.getChannelType(), ci.getChannelNo(), nStreamType,
					mWindowStruct.getPlayViewItemContainer().getSurfaceView());
			if (!bSuccess) {
				// The SDK's last error is read right after the failed call, before another call
				// can replace it.
				mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			}
			boolean bNeedSwitchStream = false;
			
			// The sub stream was refused: fall back to the main stream
			if (bSuccess == false && nStreamType == StreamConfig.SUB_STREAM) {
				// && binds tighter than ||, so this matches NET_DVR_NOSUPPORT, 404, or any code
				// from 410 to 419.
				if ((SDKError.NET_DVR_NOSUPPORT == mLastErrorCode) 
						|| (404 == mLastErrorCode) 
						|| (410 <= mLastErrorCode) 
						&& (419 >= mLastErrorCode)) { 
					bNeedSwitchStream = true;
				}
				
				if (bNeedSwitchStream) {
					// The channel is marked as lacking a sub stream and its stream type is saved
					// as main, so the retry and later starts use the main stream.
					ci.getStreamConfig().setNotSupportSubStream();
					ci.getAbility();
					nStreamType = StreamConfig.MAIN_STREAM;
					ci.setStreamType(nStreamType);
					bSuccess = mWindowStruct.getRealPlay().startPlay(nUserID, ci.getChannelType(), ci.getChannelNo(),
							nStreamType, mWindowStruct.getPlayViewItemContainer()
									.getSurfaceView());
					if (!bSuccess) {
						mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					}
				}
			}
			
			int nWait = 0;
			
			// Waits up to 200 polls, 100 ms apart, for the real-play start to settle; if it is
			// still unfinished at poll 199 (about 19.9 s), playback is stopped and the start
			// fails.
			while (nWait < 200) {
				if (mWindowStruct.getRealPlay().isRealPlayActionFinish() == false) {
					if (199 == nWait) {
						mWindowStruct.getRealPlay().stopPlay();
						mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
						return false;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					nWait++;
				} else {
					if (bSuccess) {
						// A start that reported success but is not playing once settled is treated
						// as a failure.
						if (mWindowStruct.getRealPlay().isPlaying() == false) {
							mWindowStruct.getRealPlay().stopPlay();
							mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
							return false;
						}
					}

					break;
				}
			}
			
			if (bSuccess) {
				ci.setPlaying(true);
			}
			
			return bSuccess;
			
		}	
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, and the progress bar is hidden in every case, even after a
			// stop was asked.
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
					
			ChannelInfo currentChannelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
			// The cast holds because every return in doInBackground is a boolean.
			boolean bSuccess = (Boolean) result;
			if (isShouldFinishedAction() == false) {
				if (bSuccess) {
					String qualityString = Utility.updateQualityText(mDeviceInfo, currentChannelInfo);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(qualityString);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
				} else {
					mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
					String strInfo = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
					// For example "Cam1-Ch2 [error text]": device name, dash, channel name, then
					// the error string in brackets.
					strInfo = mDeviceInfo.getName() + "-" + mChannelInfo.getName() + " [" + strInfo + "]";
					
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strInfo);
					mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
				}
					
				mPlayControl.onLiveStartFinish(mWindowStruct, mDeviceInfo, currentChannelInfo, bSuccess);
				
			}
			
			// Set last and in every case, so a waiting LiveStopTask can go on to stop playback and
			// reset the window.
			setFinishedStart(true);
		}
		
	}
	
}
