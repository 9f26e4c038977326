/*
 * Base group row for the grouped channel list. It holds a name, a group type and the list of child
 * rows, and it reports whether all or any of those children are selected.
 */
package com.elvoro.iVMS.channelmanager;

import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

public class ShowGroupInfo {
    private String mGroupItemName = "";
    
    private FinalInfo.GROUPTYPE mGroupType = FinalInfo.GROUPTYPE.DEVICE;
    
    private ArrayList<ShowChildInfo> mChildArrayList = null;
    
    public ShowGroupInfo(String itemName, ArrayList<ShowChildInfo> childArrayList, FinalInfo.GROUPTYPE groupType) {
        mGroupItemName = itemName;
        // The list reference is stored as given and getChild returns that same list, so callers
        // share it with this row.
        mChildArrayList = childArrayList;
        mGroupType = groupType;
    }

    public ArrayList<ShowChildInfo> getChild () {
        return mChildArrayList;
    }
    
    public int getChildSize() {
        // A null child list counts as 0 children.
        return mChildArrayList == null ? 0 : mChildArrayList.size();
    }
    
    public FinalInfo.GROUPTYPE getGroupType() {
        return mGroupType;
    }
    
    public String getName() {
        return mGroupItemName;
    }
    
    public boolean isAllSelected() {
        // An empty child list returns true, because no child is unselected.
        for(ShowChildInfo info : mChildArrayList) {
            if (!info.isItemSelected()) {
                return false;
            }
        }
        
        return true;
    }
    
    public boolean isHaveChannelSelected() {
        // Returns false for a null or empty list, and true as soon as one child is selected.
        if (null != mChildArrayList) {
            for(ShowChildInfo info : mChildArrayList) {
                if (info.isItemSelected()) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public void setGroupType(FinalInfo.GROUPTYPE groupType) {
        this.mGroupType = groupType;
    }
}
