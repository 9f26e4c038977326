/*
 * Describes one quality setting, such as stream, resolution, frame rate or bit rate. It holds the
 * setting's display name, the text of its current value, the index of the selected child and the
 * list of child options. The selected index starts at -1 until it is set. The constructor replaces
 * the default empty child list with the caller's list. If that list is null, getChild returns null
 * and the adapter's child count throws.
 */
package com.elvoro.iVMS.quality;

import java.util.ArrayList;

public class QualityGroupInfo {

	private String mName = "";						// 组名称（如：主码流 子码流 清晰度等）
	private String mValueName = "";					// 对应组名称的当前值（如：主码流 1920*1080等）
	private int mSelectedIndex = -1;				// 选中项的索引号
	private QualityGroupTypeEnum mGroupType;
	private ArrayList<QualityChildInfo> mChildList = new ArrayList<QualityChildInfo>();
	
	public QualityGroupInfo(String name, String valueName, QualityGroupTypeEnum groupType, ArrayList<QualityChildInfo> childList) {
		this.mName = name;
		this.mGroupType = groupType;
		this.mChildList = childList;
		this.mValueName = valueName;
	}
	
	public ArrayList<QualityChildInfo> getChild() {
		return mChildList;
	}

	public String getGroupName() {
		return mName;
	}
	
	
	public QualityGroupTypeEnum getGroupType() {
		return mGroupType;
	}


	public int getSelectedIndex() {
		return mSelectedIndex;
	}


	public String getValueName() {
		return mValueName;
	}


	public void setGroupName(String name) {
		this.mName = name;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.mSelectedIndex = selectedIndex;
	}
	
	public void setValueName(String valueDescription) {
		this.mValueName = valueDescription;
	}
	

	public enum QualityGroupTypeEnum {
		STREAM,			//码流类型
		RESOLUTION,		//分辨率
		FRAMERATE,		//帧率
		BITRATE			//码率
	}
}
