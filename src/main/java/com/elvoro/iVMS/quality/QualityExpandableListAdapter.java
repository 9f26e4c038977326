/*
 * Feeds an expandable list from the caller's list of quality groups, each carrying its own list of
 * child options. Group rows show the group name and its current value text. Child rows show the
 * option name and a radio image whose selected state mirrors the child's flag. Row views are
 * inflated only when no reusable convertView is passed, and they are rebound on every call.
 * Changes to the shared group list or its children therefore appear once the list redraws those
 * rows.
 */
package com.elvoro.iVMS.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.iVMS.R;

import java.util.List;

public class QualityExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<QualityGroupInfo> mGroupList;
	private LayoutInflater mLayoutInflater;
	
	public QualityExpandableListAdapter(Context context, List<QualityGroupInfo> groupList) {
		this.mContext = context;
		this.mGroupList = groupList;
		this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void bindChildView(View childView, int groupPosition, int childPosition, boolean isLastChild) {
		QualityGroupInfo group = mGroupList.get(groupPosition);
		// Both indexes must be valid for the shared list, or the list lookup throws.
		QualityChildInfo child = group.getChild().get(childPosition);
		
		TextView nameTextview = (TextView) childView.findViewById(R.id.quality_custom_list_left_textview);
		nameTextview.setText(child.getValueName());
		
		ImageView radioImageView = (ImageView) childView.findViewById(R.id.quality_custom_list_radio_imgaview);
		// setSelected lets a state-dependent image switch between its checked and unchecked look.
		radioImageView.setSelected(child.isSelected());			//设置选中状态
	}
	
	private void bindGroupView(View groupView, int groupPosition, boolean isExpanded) {
		QualityGroupInfo group = mGroupList.get(groupPosition);
		
		TextView nameTextview = (TextView) groupView.findViewById(R.id.quality_custom_list_left_textview);
		nameTextview.setText(group.getGroupName() + " ");
		
		TextView valueTextview = (TextView) groupView.findViewById(R.id.quality_custom_list_right_textview);
		valueTextview.setText(group.getValueName());
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		QualityChildInfo child = mGroupList.get(groupPosition).getChild().get(childPosition);
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, and hasStableIds reports false, so rows are not tracked by id
		// when the data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With no parent passed to inflate, the layout root's own layout parameters are not
			// applied.
			convertView = mLayoutInflater.inflate(R.layout.quality_list_childitem_layout, null);
		}		
		bindChildView(convertView, groupPosition, childPosition, isLastChild);
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		QualityGroupInfo group = mGroupList.get(groupPosition);
		return group.getChild().size();
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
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
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every option row accepts clicks, which is how a caller can pick a child.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.quality_list_groupitem_layout, null);
		}
		bindGroupView(convertView, groupPosition, isExpanded);
     	return convertView;
	}

}
