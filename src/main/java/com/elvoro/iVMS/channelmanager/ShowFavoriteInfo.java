/*
 * Group row for one favorite. It adds the favorite's ID to the name, children and group type kept
 * by ShowGroupInfo.
 */
package com.elvoro.iVMS.channelmanager;

import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class ShowFavoriteInfo extends ShowGroupInfo {
    private long mFavoriteID = 0;
    
    public ShowFavoriteInfo(long favoriteID, String name, ArrayList<ShowChildInfo> childArrayList, FinalInfo.GROUPTYPE groupType) {
        super(name, childArrayList, groupType);
        
        mFavoriteID = favoriteID;
    }
    
    public long getFavoriteID() {
        return mFavoriteID;
    }
}
