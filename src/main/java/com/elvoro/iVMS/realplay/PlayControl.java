/*
 * Handles each window's live-view and login requests, queueing them as actions in the window's
 * live action vector. Every request appends a new action at the end, then acts on the window
 * status. It may run that action at once, stop the action at index 0 so the newer one waits behind
 * it, or empty the queue. Trimming keeps the queue short: at most the current action at index 0
 * and the latest request. Window status, the action vector, the view item's visibility and the
 * device manager's last-action time are shared with the actions. Start results come back through
 * onLiveStartFinish to the registered listener.
 */
package com.elvoro.iVMS.realplay;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.View;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.util.Utility;

import java.util.Vector;

public class PlayControl {
	
	private String TAG = "PlayControl";
	private RealPlayActivity mRealActivity = null;
	private OnPlayActionListener mPlayActionListener = null;
	
	/**
	 * Receives the result of a live start from onLiveStartFinish, with the window, device and
	 * channel the action was started for.
	 */
	public static interface OnPlayActionListener {
		public void onStartLiveFinish(WindowStruct wndStruct, DeviceInfo device,
				ChannelInfo channel, boolean isSuccessed);
	}
	
	public PlayControl(RealPlayActivity activity) {
		this.mRealActivity = activity;
	}
	
	public void startLivePlay(WindowStruct wndStruct, DeviceInfo device, ChannelInfo channel) {
		
		// A window already logging in, or a device logout in progress, ignores the request, and no
		// action is queued.
		if ((wndStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING)
				|| GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice())
		{
			return;
		}
		
		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();

		LiveViewItemContainer viewItem = wndStruct.getPlayViewItemContainer();
		viewItem.getProgressBar().setVisibility(View.VISIBLE);
		
		// Idle or failed windows move to REQUEST_PLAYING here, before the switch, so they take the
		// REQUEST_PLAYING branch below.
		if (wndStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE 
				|| wndStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL) {
			wndStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
			Utility.updateOSD(wndStruct, device, channel, R.string.request_start_realplay);
		}
		wndStruct.setStreamConfigSuccess(true);
		viewItem.getRefreshImageView().setVisibility(View.INVISIBLE);
		viewItem.getProgressBar().setVisibility(View.VISIBLE);
		viewItem.getSurfaceView().setVisibility(View.VISIBLE);//预览时surfaceview白屏
		viewItem.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);//预览时surfaceview白屏
		
		Vector<BaseAction> actionVec = wndStruct.getLiveActionVector();
		//add action 1st
		actionVec.add(new LiveAction(this, wndStruct, device, channel));
		switch(wndStruct.getWindowStatus()) {
		case REQUEST_PLAYING:
			//clear too many action
			if (actionVec.size() > 2) {
				Vector<BaseAction> removeVec = new Vector<BaseAction>();
				for (int i = 1; i < actionVec.size() - 1; i ++) {
					removeVec.add(actionVec.get(i));
				}
				actionVec.removeAll(removeVec);
			}
			// With two entries the older one is stopped and the new one stays queued; a single
			// entry is the new action itself, started at once.
			if (actionVec.size() == 2) {
				BaseAction baseAction = actionVec.get(0);
				baseAction.stopPlaying();
			}else if (actionVec.size() == 1) {
				BaseAction baseAction = actionVec.get(0);
				baseAction.startPlaying(); 
			}
			break;
		case PLAYING:
		case REQUEST_STOPING:
			//clear too many action
			if (actionVec.size() > 2) {
				Vector<BaseAction> removeVec = new Vector<BaseAction>();
				for (int i = 1; i < actionVec.size() - 1; i ++) {
					removeVec.add(actionVec.get(i));
				}
				actionVec.removeAll(removeVec);
			}
			
			//the window status is playing, need stop playing action 2nd
			if (WindowStruct.WindowStatusEnum.PLAYING == wndStruct.getWindowStatus()) {
				BaseAction liveAction = actionVec.get(0);
				liveAction.stopPlaying();
			}
			break;
		case PLAY_FAIL:
		case IDLE:
			//clear too many action
			actionVec.clear();
			
			viewItem.getRefreshImageView().setVisibility(View.INVISIBLE);
			viewItem.getProgressBar().setVisibility(View.INVISIBLE);
			viewItem.getSurfaceView().setVisibility(View.INVISIBLE);
			break;
		case LOGINING:
		default:
			break;
		}
	}
	
	public void stopLivePlay(WindowStruct windowInfo) {
		// Nothing is stopped while logging in, already stopping, idle or failed.
		if( (windowInfo.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING)
				|| (windowInfo.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_STOPING)
				|| (windowInfo.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE || windowInfo.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL))
		{
			return;
		}
		
		windowInfo.setStreamConfigSuccess(true);
		
		LiveViewItemContainer viewItem = windowInfo.getPlayViewItemContainer();
		viewItem.getProgressBar().setVisibility(View.VISIBLE);
		
		//need send stop voice action before 2nd
		if (windowInfo.isVoiceTalking()) {
			RealPlayActivity.CloseTwoWayTalkAndStopLivePlayTask handleTask = mRealActivity.new CloseTwoWayTalkAndStopLivePlayTask(windowInfo);
			handleTask.execute(null, null, null);
		}else {
			Vector<BaseAction> actionVec = windowInfo.getLiveActionVector();
			
			//only remain one just now
			if (actionVec.size() > 1) {
				Vector<BaseAction> removeVec = new Vector<BaseAction>();
				for (int i = 1; i < actionVec.size(); i ++) {
					removeVec.add(actionVec.get(i));
				}
				actionVec.removeAll(removeVec);
			}
			
			// get(0) throws on an empty vector, so this path expects a live action to exist in any
			// status that reaches it.
			BaseAction baseAction = actionVec.get(0);
			Utility.updateOSD(windowInfo, 
					baseAction.getDevice(), baseAction.getChannel(), R.string.stop_play);
			baseAction.stopPlaying();
		}
	}
	
	public void loginDevice(WindowStruct wndStruct, DeviceInfo device, ChannelInfo channel) {
		
		//skip while already logging in or while devices are logging out
		if( (wndStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING) ||
				GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()){
			return;
		}
		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();
		
		LiveViewItemContainer viewItem = wndStruct.getPlayViewItemContainer();
		viewItem.getRefreshImageView().setVisibility(View.INVISIBLE);
		viewItem.getProgressBar().setVisibility(View.VISIBLE);
		viewItem.getSurfaceView().setVisibility(View.VISIBLE);
		
		Vector<BaseAction> actionVec = wndStruct.getLiveActionVector();
		// The login action is appended like a live action and competes in the same queue.
		actionVec.add(new LoginAction(this, wndStruct, device, channel));
		switch(wndStruct.getWindowStatus()) {
		case PLAY_FAIL:
		case IDLE:
			//redraw info: request login device
			wndStruct.setStreamConfigSuccess(true);
			wndStruct.setWindowStatus(WindowStruct.WindowStatusEnum.LOGINING);
			
			Resources res = GlobalApplication.getInstance().getResources();
			String info = device.getName() + " " 
					+ res.getString(R.string.request_login_device);
			viewItem.getWindowInfoText().setText(info);
			viewItem.getWindowInfoText().requestLayout();
			
			//clear too many action
			if (actionVec.size() > 1) {
				Vector<BaseAction> removeVec = new Vector<BaseAction>();
				for (int i = 0; i < actionVec.size() - 1; i ++) {
					removeVec.add(actionVec.get(i));
				}
				actionVec.removeAll(removeVec);
			}
			
			BaseAction baseAction = actionVec.get(0);
			baseAction.deviceLogin();
			break;
		case REQUEST_PLAYING:
		case PLAYING:
		case REQUEST_STOPING:
			//clear too many action
			if (actionVec.size() > 2) {
				Vector<BaseAction> removeVec = new Vector<BaseAction>();
				for (int i = 1; i < actionVec.size() - 1; i ++) {
					removeVec.add(actionVec.get(i));
				}
				actionVec.removeAll(removeVec);
			}
			
			// Stops a playing or starting action so the login can follow; in REQUEST_STOPING the
			// stop already in progress is left alone.
			if (WindowStruct.WindowStatusEnum.PLAYING == wndStruct.getWindowStatus()
					|| WindowStruct.WindowStatusEnum.REQUEST_PLAYING == wndStruct.getWindowStatus()) {
				BaseAction liveAction = actionVec.get(0);
				Utility.updateOSD(wndStruct, liveAction.getDevice(), liveAction.getChannel(), R.string.stop_play);
				liveAction.stopPlaying();
			}
			break;
		case LOGINING:
		default:
			break;
		}
	}
	
	/**
	 * Serialises finish callbacks on this object; the listener must be set with
	 * setOnPlayActionListener first, as it is called without a null check.
	 */
	public void onLiveStartFinish(WindowStruct wndStruct, 
			DeviceInfo device, ChannelInfo channel, boolean isSuccess) {
		synchronized (this) {
			mPlayActionListener.onStartLiveFinish(wndStruct, device, channel, isSuccess);
		}
	}
	
	public void setOnPlayActionListener(OnPlayActionListener l) {
		this.mPlayActionListener = l;
	}
}
