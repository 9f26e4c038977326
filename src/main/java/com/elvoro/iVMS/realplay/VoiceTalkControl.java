/*
 * Controls two-way voice talk for the live view using a VoiceTalkManager, the activity's live
 * handler and the landscape toolbar. Open and close requests run the activity's HandleTask unless
 * a talk operation is flagged as running. In that case a 3-second delayed runnable clears both
 * flags, so the controls recover if the operation never completes. startTwoWayTalk talks to the
 * device of the window's first queued action. closeTwoWayTalk clears the talking flag on every
 * listed window.
 */
package com.elvoro.iVMS.realplay;

import android.os.Handler;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.voiceTalk.VoiceTalkManager;

import java.util.ArrayList;
import java.util.Vector;

public class VoiceTalkControl {
	
	private String TAG = "VoiceTalkControl";
	/**
	 * While true, open and close requests schedule a reset instead of starting a new task.
	 */
	private boolean mIsVoiceTalkRunning = false;
	/**
	 * Marks a pending 3-second reset, so only one is scheduled at a time.
	 */
	private boolean  mIsVoiceTalkJudgeRunning = false;
	private LandscapeToolbar mLandControlbar = null;
	
	private Handler mHandler = null;
	private VoiceTalkManager mVoiceTalkManager = null;
	private RealPlayActivity mActivity = null;
	
	public VoiceTalkControl(RealPlayActivity activity) {
		this.mActivity = activity;
		this.mHandler = activity.getLiveHandler();
		this.mVoiceTalkManager = new VoiceTalkManager(activity);
		this.mLandControlbar = (LandscapeToolbar)activity.findViewById(R.id.landscape_liveview_control_frame);
	}
	
	public LandscapeToolbar getLandscapeControlbar() {
		return this.mLandControlbar;
	}
	
	public boolean startTwoWayTalk(WindowStruct windowInfo) {
		
		// Needs an action at index 0 to supply the device and an open SDK session.
		if (null == windowInfo 
				|| windowInfo.getLiveActionVector().size() < 1) {
			return false;
		}
		
		if (!windowInfo.getRealPlay().isPlaying()) {
			return false;
		}
		
		Vector<BaseAction> actionVector = windowInfo.getLiveActionVector();
		int userID = actionVector.get(0).getDevice().getUserID();
		boolean isSuccess = mVoiceTalkManager.startVoiceTalk(userID, 1);
		// Stored on the window; stopLivePlay checks this flag to close the talk before stopping
		// the stream.
		windowInfo.setIsVoiceTalking(isSuccess);
		return isSuccess;
	}
	
	public void closeTwoWayTalk(ArrayList<WindowStruct> activeWndList) {
		// If the manager is not talking, the windows' flags are left unchanged.
		if (mVoiceTalkManager.isTalking()) {
			mVoiceTalkManager.stopVoiceTalk();
			for(WindowStruct windowStruct : activeWndList) {
				windowStruct.setIsVoiceTalking(false);
			}
		}
	}

	public void setVoiceTalkSelected(boolean isSelected) {
		GlobalApplication.getInstance().isLandScape();
	}
	
	public void setVoiceTalkRunning(boolean isRunning) {
		mIsVoiceTalkRunning = isRunning;
	}
	
	public boolean isVoiceTalkRunning() {
		return mIsVoiceTalkRunning;
	}
	
	public boolean isVoiceJudgeRunning() {
		return mIsVoiceTalkJudgeRunning;
	}
	
	public void setVoiceJudgeRunning(boolean isRunning) {
		mIsVoiceTalkJudgeRunning = isRunning;
	}
	
	public VoiceTalkManager getVoiceTalkManager() {
		return mVoiceTalkManager;
	}
	
	/**
	 * <p>
	 * 开启音对讲
	 */
	public void requestOpenVoiceTalk(WindowStruct windowInfo) {

		// Open requests are ignored unless the window is playing.
		if (WindowStruct.WindowStatusEnum.PLAYING == windowInfo.getWindowStatus()) {

			if (isVoiceTalkRunning()) {// 音对讲正在运行
				// Repeated taps within 3 seconds post only one reset runnable.
				if (!isVoiceJudgeRunning()) {// 判断音频对讲是否正在打开
					setVoiceJudgeRunning(true);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {// 音频打开运行3秒后，仍未能执行，则设置恢复按钮可用性的状态
							setVoiceJudgeRunning(false);
							setVoiceTalkRunning(false);
						}
					}, 3 * 1000);
				}
			} else {
				RealPlayActivity.HandleTask handleTask = mActivity.new HandleTask(RealPlayActivity.LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK, windowInfo);
				handleTask.execute(null, null, null);
			}
		}
	}
	/**
	 * Unlike opening, closing does not check the window status.
	 */
	public void requestCloseVoiceTalk(WindowStruct windowInfo) {
		if (isVoiceTalkRunning()) {// 音对讲正在运行
			if (!isVoiceJudgeRunning()) {// 判断关闭音频对讲是否正在运行
				setVoiceJudgeRunning(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {// 关闭音频运行3秒后，仍未能执行，则设置恢复按钮可用性的状态
						setVoiceJudgeRunning(false);
						setVoiceTalkRunning(false);
					}
				}, 3 * 1000);
			}
		} else {// 音对讲未运行
			RealPlayActivity.HandleTask handleTask = mActivity.new HandleTask(RealPlayActivity.LIVE_TASK_ACTION.CLOSE_TWOWAY_VOICE_TALK, windowInfo);
			handleTask.execute(null, null, null);
		}
	}
}
