/*
 * Logs a device in off the UI thread for a playback window and, when that works, starts playback
 * of the matching channel through PlayBackControl. deviceLogin runs an AsyncTask. Its background
 * step calls DeviceInfo.login and updates the device manager. Its UI-thread step resets the window
 * to IDLE, clears the action queue and then either calls startPlayBack or shows the error. A
 * stopPlaying call made before that step sets a flag that keeps the automatic start from running.
 */
package com.elvoro.iVMS.playback;

import android.os.AsyncTask;
import android.view.View;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.realplay.WindowStruct.WindowStatusEnum;

import java.util.List;

public class PlayBackLoginAction extends PlayBackBaseAction {
    public static final String TAG = "LoginAction";
    /**
     * Set by stopPlaying and read in onPostExecute to skip the automatic playback start.
     */
    private boolean mIsFinishStart = false;
    
    public PlayBackLoginAction(final PlayBackControl playControl, final WindowStruct ws,
            DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        super(playControl, ws, deviceInfo, channelInfo);

    }

    /**
     * A login has nothing to start; playback is begun from onPostExecute instead.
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
    
    public void setFinishedStart(boolean finishedStart) {
        mIsFinishStart = finishedStart;
    }
    

    @Override
    public void deviceLogin() {
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
        LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
        loginAsyncTask.execute(null,null,null);
    }

    private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {
        protected Object doInBackground(Object... objArray) {
            // Runs on a worker thread; only a SUCC result updates the stored device and rebuilds
            // its channels, but the last action time is refreshed for every result.
            DEVICE_STATUS_ENUM result = mDeviceInfo.login();

            if (DEVICE_STATUS_ENUM.SUCC == result) {
                GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
                GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
            }
            mDeviceInfo.refreshLastActionTime();
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; clearing the queue and setting IDLE first lets startPlayBack
            // below pass its guard and find a one-entry queue, so it starts its action at once.
            mWindowStruct.getPlayBackActionVector().clear();
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
            mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
            mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");

            ChannelInfo realChannel = null;
            
            // Any status other than FAIL is treated as usable here, not only SUCC.
            if (result != DEVICE_STATUS_ENUM.FAIL) {
                List<ChannelInfo> channelList = mDeviceInfo.getChannelList();
                for (final ChannelInfo channelInfo : channelList) {
                    // Matches by device ID, channel type and number rather than by reference, so
                    // the ChannelInfo from the device's current channel list is the one played.
                    if (mChannelInfo.getDeviceID() == channelInfo.getDeviceID()
                            && mChannelInfo.getChannelType() == channelInfo.getChannelType()
                            && mChannelInfo.getChannelNo() == channelInfo.getChannelNo()) {
                        realChannel = channelInfo;
                        break;
                    }
                }
                if (realChannel != null && !isFinishedStart()){
                    mPlayControl.startPlayBack(mWindowStruct, mDeviceInfo, realChannel, true);
                }
            } else {
                // On failure, shows the device's last error next to the device and channel names
                // and brings back the refresh icon that deviceLogin hid.
                String err = GlobalApplication.getInstance().getInfoManager()
                        .getErrorStringByID(mDeviceInfo.getLastErrorCode());
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
                        .setText(mDeviceInfo.getName() + "-" + mChannelInfo.getName() + " [" + err + "]");
                mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
            }
        }
    }

}
