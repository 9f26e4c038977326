/*
 * Feeds a two-level expandable list where each group is a ShowGroupInfo (a device or a favorite)
 * and its children are ShowChildInfo channels, using the one row layout channel_list_item for both
 * levels. getGroupView and getChildView inflate that layout only when no recycled view is passed
 * in, then hand the row to bindGroupView or bindChildView to set its widgets. Both binders search
 * the selected list held by GlobalAppManager and show the matching index as a number badge through
 * setSelectedNumber. They also tag the row with its ITEM_ENUM kind and its data object. Taps on a
 * group's checkbox area are forwarded to an OnListItemCheckBoxClickListener that is set after
 * construction.
 */
package com.elvoro.iVMS.channelmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.CheckBoxImageView;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.List;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter {    
	/**
	 * Kinds stored under the R.id.channel_type_key tag: group rows get DEVICE or FAVORITE, and
	 * child rows get CHANNEL or FAVORITE_ITEM. A click handler can read the tag to tell what a row
	 * holds.
	 */
	public enum ITEM_ENUM{
		DEVICE, FAVORITE, CHANNEL, FAVORITE_ITEM
	}
	
    /**
     * The list passed to the constructor is kept as the same reference, so changes the owner makes
     * to it are what the adapter reads on the next bind.
     */
    private List<ShowGroupInfo> mGroupList;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;
	/**
	 * Stays null until setOnListItemCheckBoxClickListener is called; the group click handler
	 * checks for null, so taps before then do nothing.
	 */
	private OnListItemCheckBoxClickListener mCheckBoxListener;

	public ChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupList) {
		mContext = context;
		mGroupList = groupList;
		
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}    

    /**
     * Positions are not range-checked here; an out-of-range index throws from List.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
    	/* 返回子节点对象 */
        return mGroupList.get(groupPosition).getChild().get(childPosition);
    }
    
    /**
     * Ids are just positions, which fits hasStableIds returning false: the same id can refer to a
     * different channel once the list changes.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    public View getChildView(int groupPosition, int childPosition,
    		boolean isLastChild, View convertView, ViewGroup parent) {

		if(null == convertView){
			// Inflated with a null parent, so layout params on the XML root are not applied to the
			// row.
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);

		}
		
		bindChildView(convertView, groupPosition, childPosition, isLastChild);
		
		return convertView;
    }
    
    private void bindChildView(View view, int groupPosition, int childPosition, boolean isLastChild){
    	// Child rows set a transparent background, replacing the equipment background that
    	// bindGroupView gives the same layout.
    	view.setBackgroundResource(android.R.color.transparent);
    	
    	ShowGroupInfo groupInfo = mGroupList.get(groupPosition);
		ShowChildInfo childInfo = groupInfo.getChild().get(childPosition);
    	
    	ImageView unfoldImageView = (ImageView)view.findViewById(R.id.channel_fold_unfold_imageview);
    	// INVISIBLE rather than GONE keeps the arrow's space, so a child row keeps the same
    	// offsets as a group row.
    	unfoldImageView.setVisibility(View.INVISIBLE);
    	
    	ImageView iconImageView = (ImageView)view.findViewById(R.id.channel_listitem_icon);
    	// Only device groups make the child icon follow the online state; children of any other
    	// group get the enabled channel icon.
    	if(groupInfo instanceof ShowDeviceInfo){
    		if(((ShowDeviceInfo)groupInfo).isOnLine()){
    			iconImageView.setBackgroundResource(R.drawable.list_channel);
    		}else{
    			iconImageView.setBackgroundResource(R.drawable.list_channel_dis);
    		}
    	}else{
    		iconImageView.setBackgroundResource(R.drawable.list_channel);
    	}
    	
    	TextView channelNameText = (TextView)view.findViewById(R.id.channel_listitem_text_0);
    	channelNameText.setText(childInfo.getName());
    	
    	CheckBoxImageView checkboxImage = (CheckBoxImageView)view.findViewById(R.id.channel_listitem_state_imageview);
    	// The child checkbox does not take clicks itself, so it does not consume taps on the row.
    	checkboxImage.setClickable(false);
    	// 0: all selected, 2: all deselected
    	if(childInfo.isItemSelected()){
    		checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);
    	}else{
    		checkboxImage.setCheckBoxType(CheckBoxImageView.NO);
    	}

    	
    	ImageView channelNumberImageView = (ImageView)view.findViewById(R.id.channel_listitem_number_imageview);
    	// Stays -1 when the channel is not in the selected list. Otherwise it is the channel's
    	// index there, matched on device ID, channel type and channel number together. For
    	// example, if the channel is the third entry, this becomes 2 and setSelectedNumber shows
    	// list_number_03.
    	int selectedNumber = -1;
    	
    	for(int i = 0; i < GlobalAppManager.getInstance().getSelectedList().size(); i++){
    		SelectedItemInfo selectedItemInfo = GlobalAppManager.getInstance().getSelectedList().get(i);
			if(selectedItemInfo.getDeviceID() == childInfo.getDeviceID() && selectedItemInfo.getChannelType() == childInfo.getChannelType() &&
					selectedItemInfo.getChannelNo() == childInfo.getChannelNo()){
				
				selectedNumber = i;

				break;
			}
    	}

		setSelectedNumber(selectedNumber, channelNumberImageView);
    	
    	TextView channelTypeText = (TextView)view.findViewById(R.id.channel_listitem_text_1);

    	// Favorite items show a second text line with the channel name. Plain channels hide that
    	// line with GONE, so it takes no space.
    	if(childInfo instanceof ShowFavoriteItemInfo){
    		// Favorite item
    		view.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE_ITEM);
    		
    		ShowFavoriteItemInfo favoriteItemInfo = (ShowFavoriteItemInfo)childInfo;
    		
    		channelTypeText.setVisibility(View.VISIBLE);
    		channelTypeText.setText(favoriteItemInfo.getChannelName());
    	}else{
    		// normal item
    		view.setTag(R.id.channel_type_key, ITEM_ENUM.CHANNEL);
    		channelTypeText.setVisibility(View.GONE);
    	}

    	// The data tag lets click handlers get the bound ShowChildInfo back from the row view.
    	view.setTag(R.id.channel_item_data_key, childInfo);
    }

    public int getChildrenCount(int groupPosition) {
    	return mGroupList.get(groupPosition).getChildSize();
    }
    
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    public int getGroupCount() {
        return mGroupList.size();
    }
    
    public long getGroupId(int groupPosition) {
    	return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
		}
    	
		bindGroupView(groupPosition, convertView, isExpanded, mGroupList.get(groupPosition));

		return convertView;
    }

    private void bindGroupView(final int groupPosition, View view, boolean isExpanded, ShowGroupInfo groupInfo){
    	// Group rows always set their own background, so a reused view shows the group look
    	// whatever it showed before.
    	view.setBackgroundResource(R.drawable.list_view_equipment_bg);
    	
    	// A device with exactly one channel shows no fold arrow and gets the single-channel icon
    	// below. Favorite groups show the arrow even with one item.
    	if(groupInfo.getChildSize() == 1 && groupInfo instanceof ShowDeviceInfo){
    		ImageView unfoldImage = (ImageView)view.findViewById(R.id.channel_fold_unfold_imageview); 
    		unfoldImage.setVisibility(View.INVISIBLE);
    	}else{
    		ImageView unfoldImage = (ImageView)view.findViewById(R.id.channel_fold_unfold_imageview);    
    		unfoldImage.setVisibility(View.VISIBLE);
        	if (isExpanded) {
        		unfoldImage.setBackgroundResource(R.drawable.list_put_open);
        	}else {
        		unfoldImage.setBackgroundResource(R.drawable.list_put_away);
        	}
    	}

    	ImageView iconImage = (ImageView)view.findViewById(R.id.channel_listitem_icon);
    	if(groupInfo instanceof ShowFavoriteInfo){
    		// Favorite Group
    		view.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE);
    		iconImage.setBackgroundResource(R.drawable.list_collection_channel);
    	}else if(groupInfo instanceof ShowDeviceInfo){
    		
    		view.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);
    	
    		ShowDeviceInfo deviceInfo = (ShowDeviceInfo)groupInfo;
    	
    		if(1 == groupInfo.getChildSize()){
    			if(deviceInfo.isOnLine()){
    				iconImage.setBackgroundResource(R.drawable.list_equipment_channel);
    			}else{
    				iconImage.setBackgroundResource(R.drawable.list_equipment_channel_dis);
    			}
    			
    		}else{
        		if(deviceInfo.isOnLine()){
        			iconImage.setBackgroundResource(R.drawable.list_equipment);
        		}else{
        			iconImage.setBackgroundResource(R.drawable.list_equipment_dis);
        		}
    		}
    	}
    	
    	TextView groupNameText = (TextView)view.findViewById(R.id.channel_listitem_text_0);
    	groupNameText.setText(groupInfo.getName());
    	
    	// Declared final because the click listener below captures it and reads its state at tap
    	// time.
    	final CheckBoxImageView checkboxImage = (CheckBoxImageView)view.findViewById(R.id.channel_listitem_state_imageview);
    	// 0: all selected, 1: partly selected, 2: all deselected
    	if(groupInfo.isAllSelected()){
    		checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);
    	}else if(groupInfo.isHaveChannelSelected()){
    		checkboxImage.setCheckBoxType(CheckBoxImageView.SOME);
    	}else{
    		checkboxImage.setCheckBoxType(CheckBoxImageView.NO);
    	}

    	LinearLayout stateLayout = (LinearLayout)view.findViewById(R.id.channel_listitem_state_layout);
    	// A new listener is set on every bind because it captures groupPosition and checkboxImage;
    	// an old listener left on a reused view would report the previous group. It passes true,
    	// the group position and the checkbox state shown at the moment of the tap.
    	stateLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View stateV) {
				if(null != mCheckBoxListener)
					mCheckBoxListener.onCheckBoxClick(true, groupPosition, checkboxImage.getCheckBoxType());
				
			}
		});

    	// Update Number Image View
    	int selectedNumber = -1;
    	// The labelled break leaves both loops at the first group child found in the selected
    	// list. The badge therefore follows the group's own child order, not the lowest index. For
    	// example, with children A then B, where B is at index 0 and A at index 3, the result is
    	// 3.
    	bLoop:
    	for(ShowChildInfo childInfo : groupInfo.getChild()){
        	for(int i = 0; i < GlobalAppManager.getInstance().getSelectedList().size(); i++){
        		SelectedItemInfo selectedItemInfo = GlobalAppManager.getInstance().getSelectedList().get(i);
    			if(selectedItemInfo.getDeviceID() == childInfo.getDeviceID() && selectedItemInfo.getChannelType() == childInfo.getChannelType() &&
    					selectedItemInfo.getChannelNo() == childInfo.getChannelNo()){
                    selectedNumber = i;
    				break bLoop;
    			}
        	}
    	}

		ImageView channelNumberImageView = (ImageView)view.findViewById(R.id.channel_listitem_number_imageview);
    	// Only device groups show the badge; every other group type passes -1 and gets the same
    	// image as an unselected row.
    	if(groupInfo.getGroupType() == FinalInfo.GROUPTYPE.DEVICE){
        	setSelectedNumber(selectedNumber, channelNumberImageView);
    	}else{
        	setSelectedNumber(-1, channelNumberImageView);
    	}
    	
    	// Lets click handlers get the bound ShowGroupInfo back from the row view.
    	view.setTag(R.id.channel_item_data_key, groupInfo);
    }
	
	/**
	 * Maps index 0 to 15 to list_number_01 through list_number_16, one above the index; for
	 * example, 4 gives list_number_05. -1 and any value outside 0 to 15 get list_number_00.
	 */
	private void setSelectedNumber(int selectedNumber, ImageView imageView){
		switch(selectedNumber){
		case -1:
			imageView.setBackgroundResource(R.drawable.list_number_00);
			break;
		case 0:
			imageView.setBackgroundResource(R.drawable.list_number_01);
			break;
		case 1:
			imageView.setBackgroundResource(R.drawable.list_number_02);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.list_number_03);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.list_number_04);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.list_number_05);
			break;
		case 5:
			imageView.setBackgroundResource(R.drawable.list_number_06);
			break;
		case 6:
			imageView.setBackgroundResource(R.drawable.list_number_07);
			break;
		case 7:
			imageView.setBackgroundResource(R.drawable.list_number_08);
			break;
		case 8:
			imageView.setBackgroundResource(R.drawable.list_number_09);
			break;
		case 9:
			imageView.setBackgroundResource(R.drawable.list_number_10);
			break;
		case 10:
			imageView.setBackgroundResource(R.drawable.list_number_11);
			break;
		case 11:
			imageView.setBackgroundResource(R.drawable.list_number_12);
			break;
		case 12:
			imageView.setBackgroundResource(R.drawable.list_number_13);
			break;
		case 13:
			imageView.setBackgroundResource(R.drawable.list_number_14);
			break;
		case 14:
			imageView.setBackgroundResource(R.drawable.list_number_15);
			break;
		case 15:
			imageView.setBackgroundResource(R.drawable.list_number_16);
			break;
		default:
			imageView.setBackgroundResource(R.drawable.list_number_00);
		}
	}

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row is selectable, so the list delivers child clicks for all channels.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Replaces any earlier listener; passing null turns off group checkbox callbacks.
     */
    public void setOnListItemCheckBoxClickListener(OnListItemCheckBoxClickListener listener){
    	mCheckBoxListener = listener;
    }
}
