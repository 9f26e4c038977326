/*
 * Builds the playback channel picker: an expandable list whose first two rows show the search
 * start and end times and whose remaining rows are the devices from the global device list, each
 * with its channels as children. Tapping a time row opens WheelPickerActivity for that time, and
 * the picker's result makes updateDisplay rewrite both time rows. Tapping a channel, a
 * single-channel device row or a device's radio box clears the selected flag on every channel,
 * marks one, and stores it as the global playback selection before the adapter redraws. The
 * playback button looks that selection up again in the device list and, when it still exists,
 * stores it and finishes with RESULT_OK.
 */
package com.elvoro.iVMS.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.channelmanager.ShowChannelInfo;
import com.elvoro.iVMS.channelmanager.ShowChildInfo;
import com.elvoro.iVMS.channelmanager.ShowDeviceInfo;
import com.elvoro.iVMS.channelmanager.ShowGroupInfo;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayBackChannelActivity extends BaseActivity {

    public static final String TAG = "PlayBackChannelActivity";
    /**
     * Intent extra set to true on every launch of WheelPickerActivity from this screen.
     */
    public static final String FROM_PLAYBACKCHANNELACTIVITY_KEY = "from_playbackchannelactivity";
    /**
     * START_DATE and END_DATE index the two-entry default search time array and equal the group
     * positions of the start and end rows; END_DATE is also the request code used for the picker.
     */
    private static final int START_DATE = 0;
    private static final int END_DATE = 1;
    /**
     * Adapter data in display order: index 0 is the start time row, index 1 the end time row, then
     * one ShowDeviceInfo per device in global list order. Every loop below that starts at 2 relies
     * on this layout to skip the time rows.
     */
    private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();
    /**
     * Only the device groups, in the same order as mListData from index 2 onward.
     */
    private ArrayList<ShowDeviceInfo> mDeviceListData = new ArrayList<ShowDeviceInfo>();

    private Button mPlayBackBtn;
    private ExpandableListView mListView;
    private PlayBackChannelExpandableListAdapter mAdapter;
    /**
     * Position of the device group this activity expanded, or -1 when none; the group click
     * handler keeps at most one group expanded.
     */
    private int mExpandedGroupPosition = -1;
    /**
     * Which time row was tapped last (0 start, 1 end); getDateAndTime reads it to pick the extras
     * it sends.
     */
    private int mGroupPosition;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        // findViews must run before initListData, which sets the adapter on mListView, and
        // setListeners must run last because it registers on the adapter that initListData
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity);

        setToolbarVisible(false);
        setUnderBarVisible(true);//显示底部栏
        getLeftButton().setVisibility(View.GONE);
        findViews();
        initListData();
        setListeners();
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result intent the method returns early and the time rows keep their current
        // text.
        if (data == null) {
            return;
        }
        // Only the picker's request code is handled: any picker still open under that code is
        // closed, then updateDisplay rereads the default search times so the rows show whatever
        // they hold after the picker returns.
        if(END_DATE==requestCode){
            finishActivity(END_DATE);
            updateDisplay();
        }
    }

    private void findViews() {

        findViewById(R.id.base_content).setBackgroundResource(R.drawable.list_view_bg);

        // The toolbar's right button becomes the back button and the under-bar center button
        // becomes the playback start button that setListeners wires up.
        setTitle(R.string.channel_title);
        getRightButton().setBackgroundResource(R.drawable.channel_backbutton_selector);
        getRightButton().setText(R.string.back);

        getUnderBarRightButton().setBackgroundResource(R.drawable.list_right_bg);
        mPlayBackBtn = super.getUnderBarCenterButton();
        mPlayBackBtn.setText(R.string.playback_start);

        mListView =(ExpandableListView)this.findViewById(R.id.channel_expandablelistview);
    }

    /**
     * 初始化列表数据
     */
    private void initListData() {
        // Both lists are cleared first so that a repeated call rebuilds the rows instead of
        // appending duplicates.
        mListData.clear();
        mDeviceListData.clear();

        // The two time rows are created with an empty name and a null child argument; they are
        // told apart only by their group type.
        ShowGroupInfo showStartTimeData = new ShowGroupInfo("", null, FinalInfo.GROUPTYPE.PLAY_BACK_START_TIME);
        mListData.add(showStartTimeData);

        ShowGroupInfo showEndTimeData = new ShowGroupInfo("", null, FinalInfo.GROUPTYPE.PLAY_BACK_END_TIME);
        mListData.add(showEndTimeData);

        // Each device becomes one group whose channel rows are pre-marked from the current global
        // playback selection.
        for (int i=0; i<GlobalAppManager.getInstance().getDeviceList().size(); i++) {
            DeviceInfo deviceInfo = GlobalAppManager.getInstance().getDeviceList().get(i);

            ShowDeviceInfo showDeviceData = createShowDeviceData(deviceInfo);
            mListData.add(showDeviceData);
            mDeviceListData.add(showDeviceData);
        }

        // The adapter keeps a reference to mListData itself, so later changes to the selected
        // flags on these objects appear after notifyDataSetChanged.
        mAdapter = new PlayBackChannelExpandableListAdapter(this,mListData);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置监听器
     */
    private void setListeners() {

        // A device's radio box only acts when none of that device's channels is selected; then it
        // clears every channel flag and selects the device's first channel. Tapping a box that is
        // already full does nothing. childList.get(0) needs the device to have at least one
        // channel.
        mAdapter.setGroupRadioBoxClickListener(new PlayBackChannelExpandableListAdapter.OnGroupItemRadioBoxClickListener() {
            @Override
            public void onRadioBoxClick(int groupPosition, boolean isHaveChannelSelected) {
                if (!isHaveChannelSelected) {
                    for (int i = 2; i < mListData.size(); i++) {
                        ShowGroupInfo groupData = mListData.get(i);
                        ArrayList<ShowChildInfo> childList = groupData.getChild();

                        for (ShowChildInfo childData : childList) {
                            childData.setItemSelected(false);
                        }
                    }
                    ShowGroupInfo groupData = mListData.get(groupPosition);
                    ArrayList<ShowChildInfo> childList = groupData.getChild();
                    ShowChildInfo childItemData = childList.get(0);
                    childItemData.setItemSelected(true);

                    SelectedItemInfo selectedItem = new SelectedItemInfo(
                            childItemData.getDeviceID(), childItemData.getChannelType(), childItemData.getChannelNo());
                    GlobalAppManager.getInstance().setPlayBackSelectedItem(selectedItem);

                    mAdapter.notifyDataSetChanged();
                }
            }
        });


        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Positions 0 and 1 are the time rows: the position is recorded and the picker
                // opened, and returning false leaves the list's default click handling in place.
                if (2 > groupPosition) {
                    mGroupPosition = groupPosition;
                    getDateAndTime(v);
                    return false;
                }
                ShowGroupInfo groupData = mListData.get(groupPosition);
                // A device with exactly one channel behaves like that channel: it is selected
                // directly, and returning true keeps the group from expanding.
                if (1 == groupData.getChildSize()) {
                    for (int i = 2; i < mListData.size(); i++) {
                        ShowGroupInfo groupDevice = mListData.get(i);
                        ArrayList<ShowChildInfo> childList = groupDevice.getChild();

                        for (ShowChildInfo childData : childList) {
                            childData.setItemSelected(false);
                        }
                    }
                    ArrayList<ShowChildInfo> childList = groupData.getChild();
                    ShowChildInfo childData = childList.get(0);
                    childData.setItemSelected(true);


                    SelectedItemInfo selectedItem = new SelectedItemInfo(
                            childData.getDeviceID(), childData.getChannelType(), childData.getChannelNo());
                    GlobalAppManager.getInstance().setPlayBackSelectedItem(selectedItem);

                    mAdapter.notifyDataSetChanged();

                    return true;
                }
                // Three cases: nothing expanded, so expand this group; this group already
                // expanded, so collapse it; another group expanded, so collapse it and expand this
                // one. Example: group 3 open, tap group 5, then 3 collapses, 5 expands and
                // mExpandedGroupPosition becomes 5.
                if (-1 == mExpandedGroupPosition) {
                    mListView.expandGroup(groupPosition);
                    mListView.setSelectedGroup(groupPosition);
                    mExpandedGroupPosition = groupPosition;
                } else if (groupPosition == mExpandedGroupPosition){
                    mListView.collapseGroup(mExpandedGroupPosition);
                    mExpandedGroupPosition = -1;
                } else {
                    mListView.collapseGroup(mExpandedGroupPosition);
                    mListView.expandGroup(groupPosition);
                    mListView.setSelectedGroup(groupPosition);
                    mExpandedGroupPosition = groupPosition;
                }

                // Returning true stops the default toggle, so mExpandedGroupPosition stays in step with
                // the real expanded state.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                ShowGroupInfo groupData = mListData.get(groupPosition);
                ArrayList<ShowChildInfo> childList = groupData.getChild();
                ShowChildInfo childData = childList.get(childPosition);

                // Selection is exclusive across all devices: every device channel is cleared
                // before the tapped one is set, so at most one radio box in the list shows as
                // full.
                for (int i = 2; i < mListData.size(); i++) {
                    ShowGroupInfo groupDevice = mListData.get(i);
                    ArrayList<ShowChildInfo> childs = groupDevice.getChild();

                    for (ShowChildInfo child : childs) {
                        child.setItemSelected(false);
                    }
                }
                childData.setItemSelected(true);

                SelectedItemInfo selectedItem = new SelectedItemInfo(
                        childData.getDeviceID(), childData.getChannelType(), childData.getChannelNo());
                GlobalAppManager.getInstance().setPlayBackSelectedItem(selectedItem);

                mAdapter.notifyDataSetChanged();

                // Returning false reports the child click as not consumed.
                return false;
            }
        });

        super.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller receives the default
                // RESULT_CANCELED.
                PlayBackChannelActivity.this.finish();
            }

        });

        mPlayBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectedItemInfo selectItem = GlobalAppManager.getInstance()
                        .getPlayBackSelectedItem();
                if (selectItem != null) {
                    ChannelInfo channelInfo = null;
                    // The stored selection is checked against the live device list: only the first
                    // device whose ID matches is searched, and inside it the first channel
                    // matching both type and number is taken. Example: a selection for device 7,
                    // type 0, number 3 finds device 7, scans its channels, stops at the channel
                    // whose type is 0 and number is 3, then leaves the outer loop.
                    for (DeviceInfo deviceInfo : GlobalAppManager.getInstance().getDeviceList()) {
                        if (deviceInfo.getID() == selectItem.getDeviceID()) {
                            for (ChannelInfo channel : deviceInfo.getChannelList()) {
                                if (channel.getChannelType() == selectItem.getChannelType()
                                        && channel.getChannelNo() == selectItem.getChannelNo()) {
                                    channelInfo = channel;
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    // If the selected device or channel is no longer in the device list,
                    // channelInfo is still null at this point, and a channel must be chosen.
                    if (null == channelInfo) {
                        CustomToast.makeText(PlayBackChannelActivity.this,
                                R.string.channel_no_selected,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The selection is rebuilt from the matched channel's own fields before it is
                    // stored again.
                    SelectedItemInfo selectedItem = new SelectedItemInfo(
                            channelInfo.getDeviceID(), channelInfo.getChannelType(),
                            channelInfo.getChannelNo());
                    GlobalAppManager.getInstance().setPlayBackSelectedItem(selectedItem);

                    // RESULT_OK carries no intent data; the chosen channel reaches the caller only
                    // through GlobalAppManager.
                    setResult(RESULT_OK);

                    PlayBackChannelActivity.this.finish();
                } else {
                    CustomToast.makeText(PlayBackChannelActivity.this,
                            R.string.channel_no_selected,
                            Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * 检查通道是否被选中
     *
     * @param channel
     */
    private boolean checkChannelSelected(ShowChildInfo channel) {
        // Returns true only when a global playback selection exists and its device ID, channel
        // type and channel number all equal those of the given row.
        boolean isSelected = false;

        SelectedItemInfo selectItem = GlobalAppManager.getInstance()
                .getPlayBackSelectedItem();
        if (selectItem == null) {
            return isSelected;
        }
        if (channel.getDeviceID() == selectItem.getDeviceID()
                && channel.getChannelType() == selectItem.getChannelType()
                && channel.getChannelNo() == selectItem.getChannelNo()) {
            isSelected = true;
        }
        return isSelected;
    }

    /**
     * 创建显示用的设备数据
     *
     * @param deviceInfo
     *            设备信息
     */
    private ShowDeviceInfo createShowDeviceData(DeviceInfo deviceInfo) {
        // Builds one ShowChannelInfo per channel, with the display name from
        // ChannelInfo.getChannelName using the channel type, the stored name and the name-updated
        // flag, and wraps them in a DEVICE group that carries the device's online state.
        ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();
        for (int j = 0; j < deviceInfo.getChannelList().size(); j++) {
            ChannelInfo channelData = deviceInfo.getChannelList().get(j);
            ShowChannelInfo channelItemData = new ShowChannelInfo(deviceInfo.getID(),
                    channelData.getChannelType(),channelData.getChannelNo(),
                    ChannelInfo.getChannelName(channelData.getChannelType(), channelData.getName(), channelData.isNameUpdated()));
            // Restores the radio state from the global selection, so reopening the screen shows
            // the earlier choice as selected.
            if (checkChannelSelected(channelItemData)) {
                channelItemData.setItemSelected(true);
            }

            channelList.add(channelItemData);
        }

        ShowDeviceInfo showDeviceData = new ShowDeviceInfo(deviceInfo.getID(),
                deviceInfo.getName(), channelList, FinalInfo.GROUPTYPE.DEVICE,
                deviceInfo.isOnLine());
        return showDeviceData;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes the default search times into the two time rows: the adapter keeps both strings and
     * rebinds the rows, wherever the list is scrolled.
     */
    void updateDisplay() {
        // Both strings come from TimeBarShowInfo's default search time array, indexed by
        // START_DATE and END_DATE.
        String startTime = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefaultSearchTime()[START_DATE]);
        mAdapter.setRefreshStartDate(startTime);
        String endTime = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefaultSearchTime()[END_DATE]);
        mAdapter.setRefreshEndDate(endTime);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取日期和时间
     *
     * @param popupWindowView
     */
    private void getDateAndTime(View popupWindowView){
        // The static field gives WheelPickerActivity a reference to this activity before it
        // starts.
        WheelPickerActivity.mPlayBackChannelActivity = this;
        Intent intent = new Intent();
        //获取被点击项的绝对坐标值
        int[] location = new int[2];
        // The tapped row's on-screen x and y and its measured width and height are packed as {x,
        // y, width, height} into the "postion" extra.
        popupWindowView.getLocationOnScreen(location);
        int width = popupWindowView.getMeasuredWidth();
        int height = popupWindowView.getMeasuredHeight();
        int x = location[0];
        int y = location[1];
        int position[] = {x,y,width,height};
        intent.setClass(this, WheelPickerActivity.class);
        intent.putExtra("postion",position);
        //is_start_time标志，true:选择开始时间；false:选择终止时间
        if (END_DATE == mGroupPosition) {
            intent.putExtra("is_start_time",false);
            intent.putExtra("request_time", TimeBarShowInfo.getDefaultSearchTime()[END_DATE]);
        } else if (START_DATE == mGroupPosition) {
            intent.putExtra("is_start_time",true);
            intent.putExtra("request_time", TimeBarShowInfo.getDefaultSearchTime()[START_DATE]);
        }
        // Any picker still open under the same request code is closed before a new one is started
        // with that code.
        finishActivity(END_DATE);
        intent.putExtra(FROM_PLAYBACKCHANNELACTIVITY_KEY, true);
        startActivityForResult(intent, END_DATE);
    }

}
