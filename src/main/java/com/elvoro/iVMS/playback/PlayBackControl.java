/*
 * Routes login, play and stop requests for one playback window through the action queue that each
 * WindowStruct carries. loginDevice, startPlayBack and stopPlayBack append a PlayBackBaseAction or
 * trim the queue so that at most the head and the newest request remain. They then either start or
 * log in the head directly, or ask the head to stop. Window status picks the path. Each action
 * gets this control in its constructor, and the two finish methods pass results to the listener
 * set with setOnPlayActionListener.
 */
package com.elvoro.iVMS.playback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.View;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.iVMS.util.Utility;

import java.util.Vector;

public class PlayBackControl {
    private PlayBackActivity mPlayBackActivity;

    /**
     * Receives start and stop results; it must be set before any action reports back, since both
     * finish methods call it without a null check.
     */
    private OnPlayActionListener mPlayActionListener;

    public PlayBackControl(final PlayBackActivity activity) {
        mPlayBackActivity = activity;
    }

    public interface OnPlayActionListener {
        public void onStartPlayBackFinish(WindowStruct ws, DeviceInfo deviceInfo, ChannelInfo channelInfo,
                boolean isSucc, boolean isNeedSearchFile);

        public void onStopPlayBackFinish(WindowStruct ws, DeviceInfo deviceInfo, ChannelInfo channelInfo,
                boolean isSucc);
    }

    /**
     * Queues a login action for the window, and does nothing while a login is already running on
     * it or while the device manager reports isLogoutDevice.
     */
    public void loginDevice(final WindowStruct ws, final DeviceInfo deviceInfo, final ChannelInfo channelInfo) {
        if (ws.getWindowStatus() == WindowStatusEnum.LOGINING
                || GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()) {
            return;
        }

        GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();

        ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
        ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);

        Vector<PlayBackBaseAction> v = ws.getPlayBackActionVector();
        PlayBackLoginAction loginAction = new PlayBackLoginAction(this, ws, deviceInfo, channelInfo);
        v.add(loginAction);

        // At this point the new login action is always the last entry in the queue.
        switch (ws.getWindowStatus()) {
        case REQUEST_PLAYING:
        case PLAYING:
        case REQUEST_STOPING: {
            // Drops every entry between the head and the new login, e.g. [a, b, c, login] becomes
            // [a, login]; the head is kept because it may still be running.
            if (v.size() > 2) {
                Vector<PlayBackBaseAction> removeVec = new Vector<PlayBackBaseAction>();
                for (int i = 1; i < v.size() - 1; i++) {
                    removeVec.add(v.get(i));
                }
                v.removeAll(removeVec);
            }

            // Only a playing or starting head is stopped; in REQUEST_STOPING a stop is already
            // under way, so the login just waits behind it.
            if (ws.getWindowStatus() == WindowStatusEnum.PLAYING || ws.getWindowStatus()==WindowStatusEnum.REQUEST_PLAYING) {
                PlayBackBaseAction stopAction = v.get(0);
                Utility.updateOSD(ws, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
                stopAction.stopPlaying();
            }

            break;
        }
        
        case IDLE:
        case PLAY_FAIL: {

            ws.setStreamConfigSuccess(true);
            // LOGINING also makes the guard at the top reject further login and start requests
            // until the login task resets the window.
            ws.setWindowStatus(WindowStatusEnum.LOGINING);
            Context context = GlobalApplication.getInstance();
            Resources res = context.getResources();
            String string = res.getString(R.string.request_login_device);
            ws.getPlayViewItemContainer().getWindowInfoText()
                    .setText(deviceInfo.getName() + " " + string);
            ws.getPlayViewItemContainer().getWindowInfoText().requestLayout();
            // Keeps only the new login, e.g. a stale [x, login] becomes [login], so v.get(0) below
            // is this action.
            if (v.size() > 1) {
                Vector<PlayBackBaseAction> removeVec = new Vector<PlayBackBaseAction>();
                for (int i = 0; i < v.size() - 1; i++) {
                    removeVec.add(v.get(i));
                }
                v.removeAll(removeVec);
            }

            v.get(0).deviceLogin();
            
            break;
        }
        }
    }

    public void onPlayBackStartFinish(WindowStruct ws, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isSucc,
            boolean isNeedSearchFile) {
        // Both finish callbacks hold this control's monitor, so two results never reach the
        // listener at the same time.
        synchronized (this) {
            mPlayActionListener.onStartPlayBackFinish(ws, deviceInfo, channelInfo, isSucc, isNeedSearchFile);
        }
    }

    public void onStopPlayBackFinish(WindowStruct ws, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isSucc) {
        synchronized (this) {
            mPlayActionListener.onStopPlayBackFinish(ws, deviceInfo, channelInfo, isSucc);
        }
    }

    public void setOnPlayActionListener(OnPlayActionListener listener) {
        mPlayActionListener = listener;
    }

    /**
     * Queues a playback action that carries isNeedSearchFile, behind the same guard as
     * loginDevice.
     */
    public void startPlayBack(final WindowStruct ws, final DeviceInfo deviceInfo, final ChannelInfo channelInfo,
            boolean isNeedSearchFile) {
        if (ws.getWindowStatus() == WindowStatusEnum.LOGINING
                || GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()) {
            return;
        }

        GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();

        ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);

        // An idle or failed window is moved to REQUEST_PLAYING before the switch, so it takes the
        // REQUEST_PLAYING branch below.
        if (ws.getWindowStatus() == WindowStatusEnum.IDLE || ws.getWindowStatus() == WindowStatusEnum.PLAY_FAIL) {
            ws.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);

            Utility.updateOSD(ws, deviceInfo, channelInfo, R.string.playback_request_start);
        }

        ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
        ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
        ws.getPlayViewItemContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);

        Vector<PlayBackBaseAction> v = ws.getPlayBackActionVector();
        PlayBackAction playAction = new PlayBackAction(this, ws, deviceInfo, channelInfo, isNeedSearchFile);
        v.add(playAction);

        switch (ws.getWindowStatus()) {
        case REQUEST_PLAYING: {
            if (v.size() > 2) {
                Vector<PlayBackBaseAction> removeVec = new Vector<PlayBackBaseAction>();
                for (int i = 1; i < v.size() - 1; i++) {
                    removeVec.add(v.get(i));
                }
                v.removeAll(removeVec);
            }
            // Size 2 means an earlier request is still at the head, so it is told to stop and the
            // new action waits; size 1 means the queue was empty, as after a login clears it, so
            // the new action is the head and starts at once.
            if (v.size() == 2) {
                PlayBackBaseAction stopAction = v.get(0);
                stopAction.stopPlaying();
                Utility.updateOSD(ws, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
            } else if (v.size() == 1) {
                v.get(0).startPlaying();
            }
            break;
        }
        
        case PLAYING:
        case REQUEST_STOPING: {
            if (v.size() > 2) {
                Vector<PlayBackBaseAction> removeVec = new Vector<PlayBackBaseAction>();
                for (int i = 1; i < v.size() - 1; i++) {
                    removeVec.add(v.get(i));
                }
                v.removeAll(removeVec);
            }
            // As in loginDevice, only a PLAYING head is stopped; during REQUEST_STOPING the new
            // action just waits in the queue.
            if (WindowStatusEnum.PLAYING == ws.getWindowStatus()) {
                PlayBackBaseAction stopAction = v.get(0);
                stopAction.stopPlaying();
                Utility.updateOSD(ws, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
            }

            break;
        }
        case IDLE:
        case PLAY_FAIL: {
			v.clear();
			ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
			ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
			ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Stops the window's current action; it is ignored while logging in, already stopping, idle or
	 * failed, and otherwise needs at least one queued action because v.get(0) is read without a
	 * check.
	 */
	public void stopPlayBack(final WindowStruct ws) {
		if (ws.getWindowStatus() == WindowStatusEnum.LOGINING || ws.getWindowStatus() == WindowStatusEnum.REQUEST_STOPING
				|| ws.getWindowStatus() == WindowStatusEnum.IDLE|| ws.getWindowStatus() == WindowStatusEnum.PLAY_FAIL)  {
			return;
		} else {
			ws.setStreamConfigSuccess(true);
			ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
			Vector<PlayBackBaseAction> v = ws.getPlayBackActionVector();
			// Discards every pending request so only the head is left to stop, e.g. [a, b, c]
			// becomes [a].
			if (v.size() > 1) {
				Vector<PlayBackBaseAction> removeVec = new Vector<PlayBackBaseAction>();
				for (int i = 1; i < v.size(); i++) {
					removeVec.add(v.get(i));
				}
				v.removeAll(removeVec);
			}
			PlayBackBaseAction stopAction = v.get(0);
			Utility.updateOSD(ws, stopAction.getDevice(), stopAction.getChannel(), R.string.stop_play);
			stopAction.stopPlaying();
		}
	}
}
