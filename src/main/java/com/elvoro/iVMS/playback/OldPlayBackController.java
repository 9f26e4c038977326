/*
 * Drives one playback pane. Each user action runs an AsyncTask that calls the player or the file
 * search in the background and reports to the OldIPlayBackUIInterface on the UI thread. Start logs
 * in when needed, searches for recordings and starts playback. It then launches GetStatusTask,
 * which polls position and OSD time every 500 ms to move the time bar until playback finishes,
 * fails or is cancelled. A time picked on the time bar restarts playback at a time clamped to the
 * found files. mIsPlaying gates stop, pause, resume, capture and seeking, and mIsRestarting pauses
 * polling during a restart.
 */
package com.elvoro.iVMS.playback;

import android.os.AsyncTask;
import android.util.Log;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.component.TimeBar;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.util.ErrorManager;
import com.elvoro.iVMS.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OldPlayBackController implements TimeBar.TimePickedCallBack{
	private PlayBack mPlayer = new PlayBack();
	private ChannelInfo mChannelInfo;
	private DeviceInfo mDeviceInfo;
	private OldIPlayBackUIInterface mUIInterface;
	private FileSearch mFileSearch = new FileSearch();
	/**
	 * Copies of the window passed to startPlay. Every later time pick reuses mStopTime as the end
	 * of the restarted playback.
	 */
	private GregorianCalendar mStartTime = new GregorianCalendar();
	private GregorianCalendar mStopTime = new GregorianCalendar();
	private CustomSurfaceView mPlaySurfaceView;
	private GetStatusTask mGetStatusTask;
	private boolean mIsRestarting;
	private int mIndex = -1;
	private boolean mIsPlaying;
	OldPlayBackController(int index, OldIPlayBackUIInterface uiInterface){
		mIndex = index;
		mUIInterface = uiInterface;
	}
	
	public void startPlay(DeviceInfo deviceInfo, ChannelInfo channel, Calendar start, 
			Calendar stop, CustomSurfaceView surfaceView){
		mDeviceInfo = deviceInfo;
		mChannelInfo = channel;
		// setTime copies the instant, so later changes to the caller's Calendars do not move this
		// window.
		mStartTime.setTime(start.getTime());
		mStopTime.setTime(stop.getTime());
		mPlaySurfaceView = surfaceView;
		// While the device manager reports a logout, nothing starts and the UI gets no feedback.
		if (!GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()){
			new StartPlayTask(mStartTime, mStopTime, true).execute();
		}
	}
	
	public void stopPlay(){
		if (mIsPlaying){
			new StopPlayTask().execute();
		}
	}

	public void resumePlay(){
		if (mIsPlaying){
			new ResumePlayTask().execute();
		}
	}
	
	public void pausePlay(){
		if (mIsPlaying){
			new PausePlayTask().execute();
		}
	}
	
	public void capturePicture(){
		if (mIsPlaying){
			// The file is written as <picture dir>/<image name>.jpeg. A null picture directory
			// reports failure with an empty message, and success passes the full path.
			String imageName = Utility.getImageName(mChannelInfo.getName(), mDeviceInfo.getName());
			String picPath = Utility.getPicturePath();
			if (null == picPath){
				mUIInterface.onCapturePictureFailed("");
			}else{
				picPath += "/" + imageName + ".jpeg";
				File file = new File(picPath);
			
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					mUIInterface.onCapturePictureFailed("");
				}
			
				if (!mPlayer.capturePicture(file)){
					mUIInterface.onCapturePictureFailed("");
				}else{
					mUIInterface.onCapturePictureSucc(picPath);
				}
			}
		}
	}
	
	public int getPlaybackStatus(){
		return mPlayer.getPlayBackStatus();
	}
	
	/**
	 * Cancels the poller before stopping the player so it stops reading from a player being torn
	 * down. cancel(false) does not interrupt, so the loop ends at its next isCancelled check.
	 * mIsPlaying is left to the callers.
	 */
	private void stopPlayback(){
		if (mGetStatusTask != null){
			mGetStatusTask.cancel(false);
			mGetStatusTask = null;
		}
		
		mPlayer.stopPlay();
		ChannelInfo curChannel = DeviceManager.getCurrentChannel(mChannelInfo);
		curChannel.setPlaying(false);
	}
	
	public boolean isPlaying(){
		return mIsPlaying;
	}
	
	private class StartPlayTask extends AsyncTask<Void, Integer, Integer>{
		/**
		 * Progress code published once the file search completes, handled in onProgressUpdate on
		 * the UI thread.
		 */
		private static final int SEARCH_FILE_FINISH = 50;
		private boolean mNeedSearchFile = true;
		private Calendar mStartTime;
		private Calendar mStopTime;
		StartPlayTask(Calendar start, Calendar stop, boolean needSearchFile){
			mStartTime = start;
			mStopTime = stop;
			mNeedSearchFile = needSearchFile;
		}
		@Override
		protected void onPreExecute() {
			mUIInterface.showRefreshButton(false);
			mUIInterface.showProgressBar(true);
			String text = GlobalApplication.getInstance().getResources().getString(R.string.playback_request_start);
			mUIInterface.setPlayStatusText(text);
			// The time bar is reset only when a new search will refill it.
			if (mNeedSearchFile){
				mUIInterface.resetTimeBarControl();
			}
			mUIInterface.setTimeBarCurTime(mStartTime);
			mUIInterface.setTimebarFrozen(true);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case SEARCH_FILE_FINISH:				
				List<FileInfo> fileList = mFileSearch.getFileList();
				// With an empty result the time bar stays at the requested start and no list is
				// passed on.
				if (fileList.size() > 0){
					mUIInterface.setTimeBarCurTime(fileList.get(0).getStartTime());
					mUIInterface.setSearchFileList(fileList);
				}
				break;
			default:
				break;
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// A user ID of -1 means the device is not logged in, so login is tried first.
			// Otherwise any running playback is stopped before the new one starts.
			if (-1 == mDeviceInfo.getUserID()){
				if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == mDeviceInfo.login()){
					return ErrorManager.getInstance().getLastError();
				}
			}else{
				if (mPlayer.isPlaying()){
					stopPlayback();
					mIsPlaying = false;
				}
			}
			
			ChannelInfo curChannel = DeviceManager.getCurrentChannel(mChannelInfo);

			if (mNeedSearchFile){
				// A search failure returns ErrorManager's last error, not the code FileSearch
				// recorded.
				if (!mFileSearch.searchFile(mDeviceInfo.getUserID(), curChannel.getChannelNo(), mStartTime, mStopTime)){
					return ErrorManager.getInstance().getLastError();
				}
				publishProgress(SEARCH_FILE_FINISH);
			}
			
			if (!mPlayer.startPlay(mDeviceInfo.getUserID(), curChannel.getChannelNo(),
					mStartTime, mStopTime, mPlaySurfaceView)){
				return ErrorManager.getInstance().getLastError();
			}
			
			curChannel.setPlaying(true);
			mIsPlaying = true;
			// 0 is the success code that onPostExecute checks; anything else is shown as an error
			// string.
			return 0;
		}
		@Override
		protected void onPostExecute(Integer errCode) {
			mUIInterface.showProgressBar(false);
			mUIInterface.setTimebarFrozen(false);
			if (errCode != 0){
				mUIInterface.setPlayStatusText(ErrorManager.getErrorString(errCode));
				mUIInterface.showRefreshButton(true);
				mUIInterface.resetTimeBarControl();
			}else{
				mPlayer.openSound();
				mUIInterface.setPlayStatusText("");
				mUIInterface.setPlayBackStatus(PlayBack.STAT_PLAY);
				mGetStatusTask = new GetStatusTask();
				// The poller loops until cancelled, so it goes on the thread pool rather than the
				// serial executor that execute() uses, where it would hold up the later stop and
				// restart tasks.
				mGetStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private class GetStatusTask extends AsyncTask<Void, Integer, Boolean>{
		private final int mSleepTime = 500;
		private Calendar mOSDTime;
		@Override
		protected Boolean doInBackground(Void... params) {
			while(true){
				if (isCancelled()){
					Log.i("GetStatusTask", "Task canceled!");
					return true;
				}
				// During a restart the player is being stopped and started, so no reads are made,
				// but the loop keeps sleeping and checking for cancel.
				if (!mIsRestarting){
					int playPos = mPlayer.getPlaybackPos();
					mOSDTime = mPlayer.getOSDTime();
					if (null == mOSDTime){
						Log.i("GetStatusTask", "getOSDTime null!");
					}
					// Only the position is published; the OSD time reaches onProgressUpdate
					// through the mOSDTime field.
					publishProgress(playPos);
				}
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int playPos = values[0];
			// 200: playback abnormal, 100: playback finished
			if (200 == playPos){
				String abnormal = GlobalApplication.getInstance().getResources().getString(R.string.playback_exception);
				mUIInterface.setPlayStatusText(abnormal);
				Log.i("GetStatusTask", "Playback exception!");
				// Cancelling here makes the background loop return at its next check. After a
				// cancel, AsyncTask calls onCancelled instead of onPostExecute.
				cancel(false);
			}else if (100 == playPos){
				String finish = GlobalApplication.getInstance().getResources().getString(R.string.playback_finish);
				mUIInterface.setPlayStatusText(finish);
				Log.i("GetStatusTask", "Playback complete!");
				cancel(false);
			}else{
				if (null != mOSDTime){
					mUIInterface.setTimeBarCurTime(mOSDTime);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
	
	private class StopPlayTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			mUIInterface.showProgressBar(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			stopPlayback();
			mIsPlaying = false;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mUIInterface.showProgressBar(false);
			mUIInterface.resetTimeBarControl();
			mUIInterface.setPlayBackStatus(PlayBack.STAT_STOP);
		}
		
	}
	
	/**
	 * Clamps the picked start to the found files; the stop time is kept. A start before the first
	 * file moves to that file's start. A start after the last file's end moves to 5 s before that
	 * end, so a pick of 10:45:00 after a file ending 10:40:00 starts at 10:39:55. Both times are
	 * copied so the caller's Calendars are not changed.
	 */
	void resetPlayTime(Calendar start, Calendar stop){
		if (mIsPlaying){
			Calendar realStart = Calendar.getInstance();
			realStart.setTime(start.getTime());

			Calendar realStop = Calendar.getInstance();
			realStop.setTime(stop.getTime());

			if ((mFileSearch.getFirstFileStartTime() != null) &&
					start.before(mFileSearch.getFirstFileStartTime())){
				realStart.setTime(mFileSearch.getFirstFileStartTime().getTime());
			}

			// past the last file: start 5 seconds before its end
			if ((mFileSearch.getLastFileStopTime() != null) &&
					start.after(mFileSearch.getLastFileStopTime())){
				realStart.setTimeInMillis(mFileSearch.getLastFileStopTime().getTimeInMillis() 
						- 5000L);
			}
			new RestartPlayTask(realStart, realStop).execute();
		}
	}
	
	private class RestartPlayTask extends AsyncTask<Void, Integer, Integer>{
		private Calendar mStartTime;
		private Calendar mStopTime;
		RestartPlayTask(Calendar start, Calendar stop ){
			mStartTime = start;
			mStopTime = stop;
		}
		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the background stop, so the poller skips its reads from
			// that point on.
			mIsRestarting = true;
			mUIInterface.showRefreshButton(false);
			mUIInterface.showProgressBar(true);
			String text = GlobalApplication.getInstance().getResources().getString(R.string.playback_request_start);
			mUIInterface.setPlayStatusText(text);
			mUIInterface.setTimebarFrozen(true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			stopPlayback();
			
			if (!mPlayer.startPlay(mDeviceInfo.getUserID(), mChannelInfo.getChannelNo(),
					mStartTime, mStopTime, mPlaySurfaceView)){
				// After a failed restart mIsPlaying is false, so pause, resume, capture and
				// further seeks are ignored until a new startPlay.
				mIsPlaying = false;
				return ErrorManager.getInstance().getLastError();
			}
			
			DeviceManager.getCurrentChannel(mChannelInfo).setPlaying(true);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer errCode) {
			if (errCode != 0){
				mUIInterface.setPlayStatusText(ErrorManager.getErrorString(errCode));
				mUIInterface.showRefreshButton(true);
			}else{
				mPlayer.openSound();
				mUIInterface.setPlayStatusText("");
				mUIInterface.setPlayBackStatus(PlayBack.STAT_PLAY);
				mGetStatusTask = new GetStatusTask();
				mGetStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// These run on both paths, so the progress bar, time bar freeze and restart flag are
			// always cleared.
			mUIInterface.showProgressBar(false);
			mUIInterface.setTimebarFrozen(false);
			mIsRestarting = false;
		}
	}
	
	private class PausePlayTask extends AsyncTask<Void, Integer, Integer>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!mPlayer.pause()){
				return ErrorManager.getInstance().getLastError();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer errCode) {
			// On failure only the error text is shown and the displayed status stays as it was;
			// ResumePlayTask below does the same.
			if (errCode != 0){
				mUIInterface.setPlayStatusText(ErrorManager.getErrorString(errCode));
			}else{
				mUIInterface.setPlayBackStatus(PlayBack.STAT_PAUSE);
			}
		}
	}
	
	private class ResumePlayTask extends AsyncTask<Void, Integer, Integer>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!mPlayer.resume()){
				return ErrorManager.getInstance().getLastError();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer errCode) {
			if (errCode != 0){
				mUIInterface.setPlayStatusText(ErrorManager.getErrorString(errCode));
			}else{
				mUIInterface.setPlayBackStatus(PlayBack.STAT_PLAY);
			}
		}
	}
	@Override
	public void onTimePickedCallback(Calendar pickedTime) {
		// Picks are ignored unless playing, and the restarted playback always ends at the stop
		// time given to startPlay.
		if (mIsPlaying){
			resetPlayTime(pickedTime, mStopTime);
		}
	}
}
