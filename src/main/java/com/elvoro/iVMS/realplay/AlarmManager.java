/*
 * Drives the alarm-output strip on the live view screen: one bar for portrait and one for
 * landscape, sharing one click listener. Tapping an alarm item asks the device, through the
 * network SDK, to switch that output. Only if the call succeeds is the item's stored open flag
 * flipped. getDeviceAlarmInfo copies up to eight output states into the device record. The show
 * and hide methods choose which frame to change from the global landscape flag. The manager's own
 * open flag is only a stored value; openAlarm and closeAlarm set it alongside showing or hiding
 * the frame.
 */
package com.elvoro.iVMS.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.AlarmScrollBar;
import com.elvoro.iVMS.component.AlarmScrollBar.AlarmImageButton;
import com.elvoro.iVMS.component.AlarmScrollBar.AlarmItemData;
import com.elvoro.iVMS.component.AlarmScrollBar.AlarmItemType;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalApplication;

import java.util.ArrayList;

public class AlarmManager {
    private static String TAG = "AlarmManager";
    private RealPlayActivity mActivity; // 实时预览activity
    private HCNetSDK mNetSDK; // sdk相关功能
    private LinearLayout mPortraitAlarmFrame; // 竖屏报警
    private RelativeLayout mLandscapeAlarmFrame; // 横屏报警
    private LandscapeToolbar mLandControlbar;
    private AlarmScrollBar mLandscapeAlarmScrollBar; // 报警条
    private AlarmScrollBar mPortraitAlarmScrollBar; // 报警条
    private boolean mIsAlarmOpen; // 设置报警开关状态
    private Handler mHandler; // 实时预览主handler
    /**
     * The last list given to either bar. showAlarmFrame applies it again to whichever bar it
     * shows, so a list set for one orientation also appears on the other.
     */
    ArrayList<AlarmItemData> mAlarmData;

    /**
     * 构造函数
     */
    public AlarmManager(RealPlayActivity activity) {
        mActivity = activity;
        mHandler = activity.getLiveHandler();
        mNetSDK = HCNetSDK.getInstance();
        // The views must be found before setListener runs, because it installs the listener on
        // both bars.
        findViews(activity);
        setListener();
    }

    private void findViews(Activity activity) {
        mPortraitAlarmFrame = (LinearLayout) activity.findViewById(R.id.alarm_frame);
        mPortraitAlarmScrollBar = (AlarmScrollBar) activity.findViewById(R.id.alarm_scrollbar);
        // The portrait bar is initialised with false and the landscape bar with true.
        mPortraitAlarmScrollBar.initAlarmBar(false);
        mLandscapeAlarmFrame = (RelativeLayout) activity.findViewById(R.id.landscape_alarm_frame);
        mLandscapeAlarmScrollBar = (AlarmScrollBar) activity.findViewById(R.id.landscape_alarm_bar);
        mLandscapeAlarmScrollBar.initAlarmBar(true);
        mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);
    }

    private void setAlarmAction(AlarmImageButton paramAlarmImageButton) {
        // Items of other types are ignored.
        if (paramAlarmImageButton.getItemData().getItemType() == AlarmItemType.ALARM) {
            AlarmItemData tempData = (AlarmItemData) paramAlarmImageButton.getItemData();
            int userID = (int) tempData.getUserID();
            // The third argument is the state to set: 0 when the output is open now and 1 when it
            // is closed. For example, an open item sends 0, and on success its flag becomes false.
            boolean isSuccess = mNetSDK.NET_DVR_SetAlarmOut(userID, tempData.getAlarmIndex(), tempData.isAlarmOpen() ? 0 : 1);
            if (isSuccess) {
                if (tempData.isAlarmOpen()) {
                    tempData.setIsAlarmOpen(false);
                } else {
                    tempData.setIsAlarmOpen(true);
                }
            }
            // This runs even when the call fails, so the button shows the flag's state, which is
            // unchanged after a failure.
            paramAlarmImageButton.setSelected(tempData.isAlarmOpen());
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        AlarmScrollBar.OnAlarmItemClickListener listener = new AlarmScrollBar.OnAlarmItemClickListener() {
            @Override
            public void onAlarmItemClick(AlarmImageButton button) {
                setAlarmAction(button);
            }
        };
        mPortraitAlarmScrollBar.setOnAlarmItemClickListener(listener);
        mLandscapeAlarmScrollBar.setOnAlarmItemClickListener(listener);
    }

    /**
     * 关闭报警
     */
    public void closeAlarm() {
        setAlarmOpen(false);
        hideAlarmFrame();
    }

    /**
     * 获得竖屏下竖状报警条
     */
    public LinearLayout getAlarmFrame() {
        return mPortraitAlarmFrame;
    }

    public void getDeviceAlarmInfo(DeviceInfo deviceInfo) {
        NET_DVR_ALARMOUTSTATUS_V30 alarmOutStatus = new NET_DVR_ALARMOUTSTATUS_V30();
        // A device that can't be reached or refuses gives no states: no output is listed.
        if (!mNetSDK.NET_DVR_GetAlarmOut_V30(deviceInfo.getUserID(), alarmOutStatus)) {
            deviceInfo.setAlarmOutInfo(new byte[0]);
            return;
        }
        // At most eight states are copied. A device with 4 alarms gets Output[0..3], and one with
        // 16 gets Output[0..7].
        int max = 8;
        int tempNum = deviceInfo.getAlarmCount() < max ? deviceInfo.getAlarmCount() : max;
        byte output[] = new byte[tempNum];
        for (int i = 0; i < tempNum; i++) {
            output[i] = alarmOutStatus.Output[i];
        }
        deviceInfo.setAlarmOutInfo(output);
    }

    /**
     * 获得横屏控制器中间报警条
     */
    public AlarmScrollBar getHorizontalAlarmScrollBar() {
        return mLandscapeAlarmScrollBar;
    }

    /**
     * 隐藏报警条
     */
    public void hideAlarmFrame() {
        // In landscape, only the landscape frame is hidden and the toolbar's alarm button is
        // unmarked. In portrait, both frames are hidden.
        if (GlobalApplication.getInstance().isLandScape()) {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mLandControlbar.getAlarmButton().setSelected(false);
        } else {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mPortraitAlarmFrame.setVisibility(View.GONE);
        }
    }

    /**
     * 判断报警条是否开启
     */
    public boolean isAlarmOpen() {
        return mIsAlarmOpen;
    }

    /**
     * 开启报警
     */
    public void openAlarm() {
        setAlarmOpen(true);
        showAlarmFrame();
    }

    public void setAlarmOpen(boolean isOpen) {
        // Only the flag changes here; no view is shown or hidden.
        mIsAlarmOpen = isOpen;
    }

    public void setDataLandscapeAlarm(ArrayList<AlarmItemData> arrayList) {
        mAlarmData = arrayList;
        mLandscapeAlarmScrollBar.setAlarmDataList(arrayList);
    }

    public void setDataPortraitAlarm(ArrayList<AlarmItemData> arrayList) {
        mAlarmData = arrayList;
        mPortraitAlarmScrollBar.setAlarmDataList(arrayList);
    }

    /**
     * 显示报警条
     */
    public void showAlarmFrame() {
        // In landscape, the toolbar is shown and its alarm button marked even when no list has
        // been set, but the frame only becomes visible once mAlarmData is non-null.
        if (GlobalApplication.getInstance().isLandScape()) {
            mLandControlbar.showControlbar();
            mLandControlbar.getAlarmButton().setSelected(true);
            if (null != mAlarmData) {
                mLandscapeAlarmFrame.setVisibility(View.VISIBLE);
                mLandscapeAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        } else {
            // Portrait shows its own frame and hides the landscape one, whether or not data
            // exists.
            mPortraitAlarmFrame.setVisibility(View.VISIBLE);
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            if (null != mAlarmData) {
                mPortraitAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        }
    }
}
