/*
 * Holds the per-window state of a video view: the live-play and playback engines, their queued
 * action lists, the window's lifecycle status, and flags for voice talk and stream configuration.
 * Calling setStreamConfigSuccess(false) records a failure time and schedules a RevertOSD runnable
 * on the application handler. That runnable keeps rescheduling itself until the failure is five
 * seconds old, then rewrites the window's info text from the first live action. Instances are
 * ordered by their container's window serial, so a container must be attached through
 * setLiveViewItemContainer before comparing or reverting.
 */
package com.elvoro.iVMS.realplay;

import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.playback.PlayBack;
import com.elvoro.iVMS.playback.PlayBackBaseAction;
import com.elvoro.iVMS.playback.TimeBarShowInfo;
import com.elvoro.iVMS.util.Utility;

import java.util.Vector;

public class WindowStruct implements Comparable<WindowStruct> {
    final private RealPlay mRealPlay;
    final private PlayBack mPlayBack;
    private LiveViewItemContainer mLiveViewItemContainer;
    private TimeBarShowInfo mTimeBarShowInfo;
    private WindowStatusEnum mWindowStatus;
    /** Summary information of camera BaseActions in this View  */
    final private Vector<BaseAction> mActionTaskQueue;
    private Vector<PlayBackBaseAction> mPlayBackActionTaskQueue;
    private boolean mIsVoiceTalking;
    /**
     * Starts at -1 and keeps that value until setLastInfoCode stores a code.
     */
    private int mLastInfoCode;
    private boolean mIsStreamConfigSuccess;
    /**
     * Wall-clock milliseconds of the most recent reported stream-config failure; 0 until the first
     * failure.
     */
    private long mStreamConfigFailStartTime;
    /**
     * Set while a RevertOSD runnable is pending, so repeated failures do not post more than one;
     * RevertOSD clears it when it stops rescheduling.
     */
    private boolean mMonitorOSDThreadRunning;
    private boolean mIsAcceptCallBackTime;
    /**
     * Delay in milliseconds for the first RevertOSD post and for each repost, and also the age a
     * failure must reach before the text is restored.
     */
    private static final long STREAM_CONFIG_FAIL_TIME = 5000;
    
    public WindowStruct() {
        mRealPlay = new RealPlay();
        mPlayBack = new PlayBack();
        mTimeBarShowInfo = new TimeBarShowInfo();
        
        mWindowStatus = WindowStatusEnum.IDLE;
        mActionTaskQueue = new Vector<BaseAction>();
        mPlayBackActionTaskQueue= new Vector<PlayBackBaseAction>();
        mIsVoiceTalking = false;
        mLastInfoCode = -1;
        mIsStreamConfigSuccess = true;
        mStreamConfigFailStartTime = 0;
        mMonitorOSDThreadRunning = false;
        mIsAcceptCallBackTime = true;
        
    }

    public int getLastInfoCode() {
        return mLastInfoCode;
    }
    
    public Vector<BaseAction> getLiveActionVector() {
        return mActionTaskQueue;
    }
    
    /**
     * Returns null unless the status is PLAYING; otherwise it expects the first queued live action
     * to name the channel, and Vector.get throws if that queue is empty.
     */
    public ChannelInfo getLivePlayingChannelInfo() {
        if (WindowStatusEnum.PLAYING != mWindowStatus) {
            return null;
        }
        
        return mActionTaskQueue.get(0).getChannel();
    }

    public PlayBack getPlayBack() {
        return mPlayBack;
    }
    
    public Vector<PlayBackBaseAction> getPlayBackActionVector() {
        return mPlayBackActionTaskQueue;
    }
    
    /**
     * Same rule as the live variant, but it reads the playback queue, so the result depends on
     * which queue was filled for the current PLAYING state.
     */
    public ChannelInfo getPlayBackPlayingChannelInfo() {
        if (WindowStatusEnum.PLAYING != mWindowStatus) {
            return null;
        }
        
        return mPlayBackActionTaskQueue.get(0).getChannel();
    }

    public LiveViewItemContainer getPlayViewItemContainer() {
        return mLiveViewItemContainer;
    }
    
    public RealPlay getRealPlay() {
        return mRealPlay;
    }
    
    public long getStreamConfigFailStartTime() {
        return mStreamConfigFailStartTime;
    }
    
    public TimeBarShowInfo getTimeBarShowInfo() {
        return mTimeBarShowInfo;
    }
    
    public WindowStatusEnum getWindowStatus() {
        return mWindowStatus;
    }
    
    public boolean isAcceptCallBackTime() {
        return mIsAcceptCallBackTime;
    }

    public boolean isMonitorOSDThreadRunning() {
        return mMonitorOSDThreadRunning;
    }

    public boolean isStreamConfigSuccess() {
        return mIsStreamConfigSuccess;
    }
    
    public boolean isVoiceTalking() {
        return mIsVoiceTalking;
    }
    
    public void setIsAcceptCallBackTime(boolean isAccept) {
        mIsAcceptCallBackTime = isAccept;
    }
    
    public void setIsVoiceTalking(boolean isTalking) {
        mIsVoiceTalking = isTalking;
    }
    
    public void setLastInfoCode(int lastInfoCode) {
        mLastInfoCode = lastInfoCode;
    }
    
    public void setLiveViewItemContainer(LiveViewItemContainer container) {
        mLiveViewItemContainer = container;
    }
    
    public void setMonitorOSDThreadRunning(boolean isRunning) {
        mMonitorOSDThreadRunning = isRunning;
    }
    
    public void setStreamConfigFailStartTime() {
        mStreamConfigFailStartTime = System.currentTimeMillis();
    }
    
    /**
     * Every false call restarts the failure clock, even while a revert is pending; the flag check
     * lets only the first failure in a run post a RevertOSD, and later ones just push its
     * deadline. Example: a failure at t=0 posts a run for t=5000; another failure at t=3000 makes
     * that run see 2000 ms elapsed and repost for t=10000, where 7000 ms passes the limit.
     */
    public void setStreamConfigSuccess(boolean isSuccess) {
        mIsStreamConfigSuccess = isSuccess;
        
        if (false == mIsStreamConfigSuccess) {
            setStreamConfigFailStartTime();
            if (false == mMonitorOSDThreadRunning) {
                mMonitorOSDThreadRunning = true;
                GlobalApplication.getInstance().getHandler().postDelayed(new RevertOSD(), 
                    STREAM_CONFIG_FAIL_TIME);
            }
        }
    }
    
    /**
     * Writes under the instance lock, while getWindowStatus reads without it.
     */
    public void setWindowStatus(WindowStatusEnum curWindowStatus) {
        synchronized(this) {
            mWindowStatus = curWindowStatus;
        }
        
    }
    
    public enum WindowStatusEnum {
        LOGINING,
        REQUEST_PLAYING,
        PLAYING,
        REQUEST_STOPING,
        PLAY_FAIL,
        IDLE,
    }
    
    
    //recover the OSD, when the five-second timer expires, 
    //if set stream failed.
    public class RevertOSD implements Runnable {
        @Override
        public void run() {
            //while still failed, check again later until five seconds
            //have passed, then restore the quality text.
            if (false == isStreamConfigSuccess()) {  
                // Compares the failure's age with the limit; a failure younger than five seconds
                // posts a fresh full-length delay rather than waiting only the remainder.
                if ((System.currentTimeMillis() - mStreamConfigFailStartTime) < STREAM_CONFIG_FAIL_TIME) {
                    GlobalApplication.getInstance().getHandler().postDelayed(new RevertOSD(), 
                        STREAM_CONFIG_FAIL_TIME);
                } else {
                    // Rebuilds the quality text from the device and channel of the first live
                    // action, which needs a non-empty live queue and an attached container.
                    BaseAction action = getLiveActionVector().get(0);
                    String osd = Utility.updateQualityText(action.getDevice(), action.getChannel());
                    getPlayViewItemContainer().getWindowInfoText().setText(osd);
                    getPlayViewItemContainer().getWindowInfoText().requestLayout();
                    mMonitorOSDThreadRunning = false;
                }
            } else {
                // Stream configuration recovered in the meantime, so monitoring stops without
                // touching the text.
                mMonitorOSDThreadRunning = false;
            }
        }

    }

    /**
     * Returns 1 when the other window's serial is larger and -1 when it is smaller, so sorting
     * puts higher serials first. With serials 2 and 5, window 2 gets 1 and is placed after window
     * 5; equal serials give 0.
     */
    @Override
    public int compareTo(WindowStruct o) {
        int result = 0;
        if (o.getPlayViewItemContainer().getWindowSerial() >
            getPlayViewItemContainer().getWindowSerial()) {
            result = 1;
        } else if (o.getPlayViewItemContainer().getWindowSerial() <
            getPlayViewItemContainer().getWindowSerial()) {
            result = -1;
        }
        return result;
    }

}
