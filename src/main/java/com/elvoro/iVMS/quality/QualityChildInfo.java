/*
 * Holds one option inside a quality group: its index, its display name, and whether it is
 * currently marked. The expandable list adapter reads the name and the mark to draw the option
 * row. The index starts at -1 and the mark starts false until they are set.
 */
package com.elvoro.iVMS.quality;

public class QualityChildInfo {

	private int mValueIndex = -1;
	private String mValueName;
	private boolean mIsSelected = false;
	private QualityGroupInfo.QualityGroupTypeEnum mGroupType;
	
	public QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum type, int index, String name) {
		this.mGroupType = type;
		this.mValueIndex = index;
		this.mValueName = name;
	}
	
	public int getValueIndex() {
		return mValueIndex;
	}

	public String getValueName() {
		return mValueName;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
	
	public void setValueIndex(int index) {
		this.mValueIndex = index;
	}

	public void setValueName(String name) {
		this.mValueName = name;
	}

}
