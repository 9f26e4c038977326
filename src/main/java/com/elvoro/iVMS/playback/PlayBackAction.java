/*
 * Runs one playback request for one window on background tasks. startPlaying marks the window as
 * playing and launches a start task; stopPlaying marks it as stopping and launches a stop task.
 * The start task checks the login and the surface, picks a time range, starts playback and waits
 * for the playback layer to settle. Its UI-thread completion then shows the result, reports to the
 * PlayBackControl and sets the finished-start flag. The stop task waits for that flag before
 * stopping playback, then trims the window's queued actions and starts the newest one, if any.
 */
package com.elvoro.iVMS.playback;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.iVMS.util.Utility;

import java.util.Calendar;
import java.util.Vector;

/**
 * 回放任务
 */
public class PlayBackAction extends PlayBackBaseAction {

	public static final String TAG = "PlayBackAction";
	/**
	 * Set to true only at the very end of the start task's onPostExecute, whatever the outcome;
	 * the stop task polls it so it stops playback only after the start has fully completed.
	 */
	private boolean mIsFinishStart = false;
	/**
	 * Set by stopPlaying. It makes the start task quit before searching or starting, suppresses
	 * the start result's UI update and callback, and blocks a second stop.
	 */
	private boolean mIsShouldFinishedAction = false;
	/**
	 * Holds the error from the most recent failing start step; onPostExecute turns it into the
	 * text shown on failure.
	 */
	private int mLastErrorCode = -1;
	/**
	 * True means a fresh file search over the default range; false means resuming from the time
	 * bar's scroll position.
	 */
	private boolean mIsNeedSearchFile = true;

	public PlayBackAction(PlayBackControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo,
			ChannelInfo channelInfo, boolean isNeedSearchFile) {
		super(playControl, windowStruct, deviceInfo, channelInfo);
		mIsNeedSearchFile = isNeedSearchFile;
	}

	@Override
	public void deviceLogin() {
	}

	@Override
	public ChannelInfo getChannel() {
		return mChannelInfo;
	}

	@Override
	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}

	@Override
	public PlayBackControl getPlayControl() {
		return mPlayControl;
	}

	@Override
	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}

	public boolean isFinishedStart() {
		return mIsFinishStart;
	}

	public boolean isNeedSearchFile() {
		return mIsNeedSearchFile;
	}

	public boolean isShouldFinishedAction() {
		return mIsShouldFinishedAction;
	}

	public void setFinishedStart(boolean isFinishStart) {
		mIsFinishStart = isFinishStart;
	}

	private void setLastErrorCode(int lastErrorCode) {
		mLastErrorCode = lastErrorCode;
	}

	public void setShouldFinishedAction(boolean isShouldFinishedAction) {
		mIsShouldFinishedAction = isShouldFinishedAction;
	}

	/**
	 * The blocking work runs in the start task, off the calling thread.
	 */
	@Override
	public void startPlaying() {
		mWindowStruct.setWindowStatus(WindowStatusEnum.PLAYING);
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		mDeviceInfo.refreshLastActionTime(); // 设置最后动作时间
		new PlayBackStartTask().execute(null, null, null);
	}

	/**
	 * Only the first call starts a stop task; later calls return at once because the flag is
	 * already set.
	 */
	@Override
	public void stopPlaying() {
		if (isShouldFinishedAction()) {
			return;
		}

		setShouldFinishedAction(true);
		mWindowStruct.setWindowStatus(WindowStatusEnum.REQUEST_STOPING);
		mDeviceInfo.refreshLastActionTime(); // 设置最后动作时间
		new PlayBackStopTask().execute(null, null, null);
	}

	/**
	 * Each return path of doInBackground yields a boolean, which onPostExecute casts back to
	 * Boolean.
	 */
	private class PlayBackStartTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			int userID = mDeviceInfo.getUserID();
			// A negative user ID counts as a device that is not logged in.
			if (userID < 0) {
				setLastErrorCode(InfoManager.ERROR_DEVICE_NOT_LOGIN);
				return false;
			}
			Surface surface = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
			// mChannelInfo is replaced with the DeviceManager's current channel object, so later
			// flag updates (setHavePlayFile, setPlaying) land on that object.
			ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
			mChannelInfo = channelInfo;
			// The surface may not be ready yet; it gets one 800 ms wait and is then checked again.
			if (!surface.isValid()) {
				try {
					Thread.sleep(800); // 延迟等待surface生效
				} catch (InterruptedException e) {
				}
			}
			if (surface.isValid() == false) // surface仍无效
			{
				setLastErrorCode(InfoManager.ERROR_SURFACE_INVALID);
				return false;
			}
			// A stop requested during the wait aborts here, before any search or playback starts.
			if (isShouldFinishedAction()) {
				return false;
			}

			boolean isPlayingOK = false;
			Calendar startTime = Calendar.getInstance();
			Calendar stopTime = Calendar.getInstance();
			TimeBarShowInfo tbsi = mWindowStruct.getTimeBarShowInfo();
			// With a search, the range comes from initDefaultCalendar and the search must succeed.
			// Without one, the range starts at the scroll time and ends at the file search's last
			// file stop time, or at the search stop time if there is none.
			if (mIsNeedSearchFile) {
				TimeBarShowInfo.initDefaultCalendar(startTime, stopTime);

				FileSearch fileSearch = mWindowStruct.getTimeBarShowInfo().getFileSearch();
				if (!fileSearch.searchFile(userID, channelInfo.getChannelNo(), startTime, stopTime)) {
					setLastErrorCode(fileSearch.getLastInfoCode());
					return false;
				}
				channelInfo.setHavePlayFile(true);
			} else {
				startTime.setTimeInMillis(tbsi.getScrollTime());
				if (tbsi.getFileSearch().getLastFileStopTime() != null) {
					stopTime.setTimeInMillis(tbsi.getFileSearch().getLastFileStopTime().getTimeInMillis());
				} else {
					stopTime.setTimeInMillis(tbsi.getSearchFileStopTime().getTimeInMillis());
				}
			}
			isPlayingOK = mWindowStruct.getPlayBack().startPlay(userID, channelInfo.getChannelNo(), startTime, stopTime,
					mWindowStruct.getPlayViewItemContainer().getSurfaceView());
			// On a failed start the SDK's last error is kept, and the settle loop below still
			// runs.
			if (!isPlayingOK) {
				setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			}

			// Polls up to 200 times at 100 ms, about 20 seconds, for the playback layer to report
			// that the start has settled; if it never does, playback is stopped and the start fails
			// with 8011.
			for (int i = 0; i < 200; i++) {
				if (mWindowStruct.getPlayBack().isPlayBackActionFinish()) {
					// The start call can succeed while the stream never reaches the playing state;
					// that case is also turned into a stop, error 8011 and a failed start.
					if (isPlayingOK && mWindowStruct.getPlayBack().isPlaying() == false) {
						mWindowStruct.getPlayBack().stopPlay();
						setLastErrorCode(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL);
						isPlayingOK = false;
					}
					break;
				} else {
					// On the last pass (i == 199), playback is stopped and the start fails instead
					// of sleeping again.
					if (199 == i) {
						mWindowStruct.getPlayBack().stopPlay();
						setLastErrorCode(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL);
						isPlayingOK = false;
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// The channel's playing flag follows the final outcome, including the timeout and
			// never-playing cases.
			channelInfo.setPlaying(isPlayingOK);

			return isPlayingOK;
		}

		/**
		 * Runs on the UI thread. The progress bar is hidden in every case, but if a stop was
		 * requested meanwhile, no text is set and no callback runs. setFinishedStart comes last,
		 * releasing the waiting stop task.
		 */
		@Override
		protected void onPostExecute(Object result) {
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);

			ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
			boolean isPlayingOK = (Boolean) result;
			if (isShouldFinishedAction() == false) {
				if (isPlayingOK) {
					String windowInfoText = Utility.playBackText(mDeviceInfo, channelInfo);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(windowInfoText);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
					mWindowStruct.setIsAcceptCallBackTime(true);
				} else { // 无法播放，显示上次收到的错误码
					mWindowStruct.setWindowStatus(WindowStatusEnum.PLAY_FAIL);
					String errorString = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
					mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
							.setText(mDeviceInfo.getName() + "-" + channelInfo.getName() + " [" + errorString + "]");
					mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
				}
				// The control learns the outcome and whether this start used a file search.
				mPlayControl.onPlayBackStartFinish(mWindowStruct, mDeviceInfo, channelInfo, isPlayingOK, mIsNeedSearchFile);
			}
			setFinishedStart(true);
		}
	}

	private class PlayBackStopTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Waits up to 2000 × 50 ms, about 100 seconds, for the start to finish, then stops
			// only if the playback layer reports playing. If the wait runs out, nothing is stopped
			// and an error is logged.
			for (int i = 0; i < 2000; i++) {
				if (isFinishedStart()) {
					if (mWindowStruct.getPlayBack().isPlaying()) {
						mWindowStruct.getPlayBack().stopPlay();
						ChannelInfo channelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
						if (channelInfo != null) {
							channelInfo.setPlaying(false);
						}
					}
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (isFinishedStart() == false) {
				Log.e(TAG, "stop playback error!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Every queued action except the last is dropped, so only the newest request survives;
			// for example, with queued actions A, B and C, removing A and B leaves C.
			Vector<PlayBackBaseAction> playBackActionVector = mWindowStruct.getPlayBackActionVector();
			DeviceManager.getCurrentChannel(mChannelInfo);
			if (playBackActionVector.size() > 1) {
				Vector<PlayBackBaseAction> actionVector = new Vector<PlayBackBaseAction>();
				for (int i = 0; i < playBackActionVector.size() - 1; i++) {
					actionVector.add(playBackActionVector.get(i));
				}
				playBackActionVector.removeAll(actionVector);
			} else if (playBackActionVector.size() == 1) {
				playBackActionVector.clear();
			}
			// The window returns to IDLE before any next action is started.
			mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);

			// 更新显示窗体
			mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
			mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);

			// The surviving action is taken and the vector cleared before the stop callback. A
			// login action then goes to loginDevice, and a playback action goes to startPlayBack
			// with its own search flag.
			if (playBackActionVector.size() > 0) {
				PlayBackBaseAction nextAction = playBackActionVector.get(0);
				playBackActionVector.clear();
				mPlayControl.onStopPlayBackFinish(mWindowStruct, mDeviceInfo, mChannelInfo, true);
				if (nextAction instanceof PlayBackLoginAction) // 下一任务为登录设备
				{
					mPlayControl.loginDevice(mWindowStruct, nextAction.getDevice(), nextAction.getChannel());
				} else if (nextAction instanceof PlayBackAction) {
					mPlayControl.startPlayBack(mWindowStruct, nextAction.getDevice(), nextAction.getChannel(), ((PlayBackAction) nextAction).isNeedSearchFile());
				}
			} else {
				// With nothing queued, the surface and the progress bar are hidden and only the
				// stop callback runs.
				mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
				mPlayControl.onStopPlayBackFinish(mWindowStruct, mDeviceInfo, mChannelInfo, true); // 没有下一任务时回调
			}
		}
	}
}
