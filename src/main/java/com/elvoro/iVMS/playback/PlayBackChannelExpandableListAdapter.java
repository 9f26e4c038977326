/*
 * Draws the playback channel list for PlayBackChannelActivity from the group list it is given,
 * sharing that list so the activity's changes appear on the next notifyDataSetChanged. Positions 0
 * and 1 are inflated as time rows that show the start and end search times, taken from the refresh
 * strings once those are set and from defaults captured at construction until then. Every other
 * position is drawn as a device row with a fold arrow, an online or offline icon and a radio box
 * that is full when any of its channels is selected; its children are channel rows with their own
 * radio state. Taps on a device's radio box are passed to the listener registered through
 * setGroupRadioBoxClickListener.
 */
package com.elvoro.iVMS.playback;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.ShowChildInfo;
import com.elvoro.iVMS.channelmanager.ShowDeviceInfo;
import com.elvoro.iVMS.channelmanager.ShowGroupInfo;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 回放通道列表的ExpandableListView的Adapter
 */

public class PlayBackChannelExpandableListAdapter extends BaseExpandableListAdapter{

    /**
     * Each bound group view is tagged under channel_type_key with one of these values to mark
     * which kind of row it is.
     */
    private enum ITEM_ENUM {
        PLAY_BACK_START_TIME,
        PLAY_BACK_END_TIME,
        DEVICE,
        DEVICE_CHANNEL
    }


    private List<ShowGroupInfo> mGroupList;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    /**
     * mStartDate and mEndDate are formatted once in the constructor and shown only while the
     * matching refresh string is still null.
     */
    private String mStartDate;

    private String mEndDate;

    //PlayBackChannelActivity刷新时间
    private String mRefreshStartDate;
    /**
     * Set by the activity's updateDisplay; once set, these override the constructor defaults in
     * bindGroupView.
     */
    private String mRefreshEndDate;

    private OnGroupItemRadioBoxClickListener mGroupRadioBoxClickListener;

    public PlayBackChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupList)
    {
        mContext = context;
        this.mGroupList = groupList;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The defaults are a snapshot taken here, so later time changes reach the rows only
        // through setRefreshStartDate and setRefreshEndDate.
        getCurrentDate();

    }
    // 获取开始日期和结束日期
    private void getCurrentDate() {
        mStartDate = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefaultSearchTime()[0]);
        mEndDate = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefaultSearchTime()[1]);
    }

    @Override
    public boolean hasStableIds() {
        // Group and child IDs are plain positions, so they are not stable.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {



        // A recycled convertView is reused and only the first use inflates; bindChildView then
        // rewrites the icon, text and tag on it.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.playback_devicelist_item,null);
        }
        bindChildView(convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    private void bindChildView(View view, int groupPosition, int childPosition, boolean isLastChild) {

        ShowGroupInfo groupData = mGroupList.get(groupPosition);
        ArrayList<ShowChildInfo> childList = groupData.getChild();
        ShowChildInfo childData = childList.get(childPosition);

        ImageView foldImage = (ImageView)view.findViewById(R.id.playback_channel_fold_unfold_imageview);
        // Channel rows never show a fold arrow.
        foldImage.setVisibility(View.INVISIBLE);

        ImageView channelImage = (ImageView)view.findViewById(R.id.playback_channel_listitem_icon);
        // A channel's icon is greyed out when its parent device is offline; groups that are not
        // devices always get the normal icon.
        if (groupData instanceof ShowDeviceInfo) {
            if (((ShowDeviceInfo)groupData).isOnLine() == true) {
                channelImage.setBackgroundResource(R.drawable.list_channel);
            } else {
                channelImage.setBackgroundResource(R.drawable.list_channel_dis);
            }
        } else {
            channelImage.setBackgroundResource(R.drawable.list_channel);
        }

        TextView textView = (TextView)view.findViewById(R.id.playback_channel_listitem_text_0);
        textView.setText(childData.getName());

        //开始结束时间和设备按通道状态
        if (2 <= groupPosition) {
            ImageView stateImage = (ImageView)view.findViewById(R.id.playback_channel_listitem_state_imageview);
            stateImage.setClickable(false); 
            if (childData.isItemSelected() == false) {
                stateImage.setBackgroundResource(R.drawable.list_radiobox_empty);
            } else {
                stateImage.setBackgroundResource(R.drawable.list_radiobox_full);
            }
        }

        // The row carries its ShowChildInfo under channel_item_data_key.
        view.setTag(R.id.channel_item_data_key, childData);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is whatever the group object reports from getChildSize.
        return mGroupList.get(groupPosition).getChildSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // convertView is ignored for every group: each call inflates a fresh layout, so a recycled
        // view of the other row kind is never reused by mistake.
        if (2 > groupPosition) {

            convertView = mLayoutInflater.inflate(R.layout.playback_listitem_datepicker, null);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.playback_fold_unfold);
            imageView.setBackgroundResource(R.drawable.list_put_away);
            //使start time和endtime权重相同
            LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.playbackchannel_timeitem_title_layout);
            TextView textStartTime = (TextView)convertView.findViewById(R.id.playback_start_end_txt);
            // The start label's text width is measured at the TextView's text size and the title
            // layout is set to that width plus 10 pixels; example: bounds from 0 to 120 give a
            // width of 130. The end row also uses the start label's width, so both time columns
            // line up.
            Paint p = new Paint();
            String startTimeTxt = mContext.getResources().getString(
                    R.string.playback_start_searchtime);
            Rect bounds = new Rect();
            p.setTextSize(textStartTime.getTextSize());
            p.getTextBounds(startTimeTxt, 0, startTimeTxt.length(), bounds);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.width = 10 + (bounds.right - bounds.left);

        } else {
            convertView = mLayoutInflater.inflate(R.layout.playback_devicelist_item,null);
        }

        ShowGroupInfo groupData = mGroupList.get(groupPosition);
        bindGroupView(groupPosition, convertView, isExpanded, groupData);
        return convertView;
    }

    /**
     * 绑定组
     *
     * @param groupPosition
     *            组号
     * @param view
     *            视图
     * @param isExpanded
     *            是否是展开状态
     */
    private void bindGroupView(final int groupPosition, View view, boolean isExpanded, final ShowGroupInfo groupData) {

        // Device and time rows share one background, and each branch below fills only the views
        // that its layout provides.
        view.setBackgroundResource(R.drawable.list_view_equipment_bg);

        FinalInfo.GROUPTYPE groupType = groupData.getGroupType();
        if (FinalInfo.GROUPTYPE.PLAY_BACK_START_TIME == groupType) {
            view.setTag(R.id.channel_type_key, ITEM_ENUM.PLAY_BACK_START_TIME);
            ImageView calendarImageView = (ImageView)view.findViewById(R.id.playback_calendar);
            calendarImageView.setBackgroundResource(R.drawable.list_starttime);
            TextView startEndTextView = (TextView)view.findViewById(R.id.playback_start_end_txt);
            startEndTextView.setText(R.string.playback_start_searchtime);
            TextView timeTextView = (TextView)view.findViewById(R.id.playback_start_end_time);
            // Falls back to the constructor default until the activity has pushed a refreshed
            // start time.
            if (null == mRefreshStartDate) {
                timeTextView.setText(mStartDate);

            } else {
                timeTextView.setText(mRefreshStartDate);
            }

        } else if (FinalInfo.GROUPTYPE.PLAY_BACK_END_TIME == groupType) {
            view.setTag(R.id.channel_type_key, ITEM_ENUM.PLAY_BACK_END_TIME);
            ImageView calendarImageView = (ImageView)view.findViewById(R.id.playback_calendar);
            calendarImageView.setBackgroundResource(R.drawable.list_endtime);
            TextView startEndTextView = (TextView)view.findViewById(R.id.playback_start_end_txt);
            startEndTextView.setText(R.string.playback_stop_searchtime);
            TextView timeTextView = (TextView)view.findViewById(R.id.playback_start_end_time);
            // Same fallback as the start row, using the end time strings.
            if (null == mRefreshEndDate) {
                timeTextView.setText(mEndDate);
            } else {
                timeTextView.setText(mRefreshEndDate);
            }
        } else if (FinalInfo.GROUPTYPE.DEVICE == groupType && groupData instanceof ShowDeviceInfo){

            ImageView channelImage = (ImageView)view.findViewById(R.id.playback_channel_listitem_icon);

            view.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);

            ShowDeviceInfo datas = (ShowDeviceInfo)groupData;

            // A single-channel device gets no fold arrow and a channel-style icon, because the
            // activity's group click selects that channel instead of expanding the group.
            if (1 == groupData.getChildSize()) {
                ImageView foldImage = (ImageView)view.findViewById(R.id.playback_channel_fold_unfold_imageview);
                foldImage.setVisibility(View.INVISIBLE);
                if (datas.isOnLine() == true) {
                    channelImage.setBackgroundResource(R.drawable.list_equipment_channel);
                } else {
                    channelImage.setBackgroundResource(R.drawable.list_equipment_channel_dis);
                }
            } else {
                ImageView foldImage = (ImageView)view.findViewById(R.id.playback_channel_fold_unfold_imageview);
                foldImage.setVisibility(View.VISIBLE);
                // The arrow follows the expanded state the list passes in.
                if (isExpanded) {
                    foldImage.setBackgroundResource(R.drawable.list_put_open);
                } else {
                    foldImage.setBackgroundResource(R.drawable.list_put_away);
                }

                if (datas.isOnLine() == true) {
                    channelImage.setBackgroundResource(R.drawable.list_equipment);
                } else {
                    channelImage.setBackgroundResource(R.drawable.list_equipment_dis);
                }
            }


            TextView textView = (TextView)view.findViewById(R.id.playback_channel_listitem_text_0);
            textView.setText(groupData.getName());

            ImageView stateImage = (ImageView)view.findViewById(R.id.playback_channel_listitem_state_imageview);
            // The device's radio box is full when any of its channels is selected.
            if (groupData.isHaveChannelSelected() == true) {
                stateImage.setBackgroundResource(R.drawable.list_radiobox_full);
            } else {
                stateImage.setBackgroundResource(R.drawable.list_radiobox_empty);
            }

            // A new listener is attached on every bind; it captures this position and group, and
            // reads isHaveChannelSelected at click time rather than at bind time.
            stateImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Assumes setGroupRadioBoxClickListener was called before any device row is
                    // drawn.
                    mGroupRadioBoxClickListener.onRadioBoxClick(groupPosition, groupData.isHaveChannelSelected());
                }
            });

            view.setTag(R.id.channel_item_data_key, groupData);
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the activity's onChildClick receives channel taps.
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are unique only within their own group.
        return childPosition;
    }

    public interface OnGroupItemRadioBoxClickListener {
        void onRadioBoxClick(int groupPosition, boolean isHaveChannelSelected);
    }

    public void setGroupRadioBoxClickListener(OnGroupItemRadioBoxClickListener listener) {
        // Stores the single listener that device radio box taps are sent to; a later call replaces
        // the earlier one.
        this.mGroupRadioBoxClickListener = listener;
    }

    public void setRefreshStartDate(String refreshStartDate) {
        // Takes effect only at the next bind, so the caller must follow it with
        // notifyDataSetChanged, as updateDisplay does.
        this.mRefreshStartDate = refreshStartDate;
    }

    public void setRefreshEndDate(String refreshEndDate) {
        // Same as setRefreshStartDate, for the end time row.
        this.mRefreshEndDate = refreshEndDate;
    }

}
