/*
 * Keeps the favorites list held by GlobalAppManager in step with the database engine. Adding and
 * removing write to the database first and then update the shared in-memory list. Loading fills
 * that list from the database, then sets each item's device and channel names by looking them up
 * in the global device list. addFavorite uses favoriteExist to keep favorite names unique.
 */
package com.elvoro.iVMS.channelmanager;

import android.util.Log;

import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteManager {
    private static final String TAG = "BookmarkManager";

    public boolean addFavorite(FavoriteInfo favoriteInfo) {
        boolean result = false;
        
        // A null favorite returns false before the count check or any database call.
        if (null == favoriteInfo) { return result; }
        
        // at most 32 bookmarks
        if (GlobalAppManager.getInstance().getFavoriteList().size() >= FinalInfo.MAX_FAVORITE_COUNT) {
            // The cap counts the shared in-memory list, not the database rows.
            return result;
        }
        
        // The match uses String.equals, so it is exact and case-sensitive: "Home" and "home" count
        // as different names.
        if (favoriteExist(favoriteInfo.getName())) {
            Log.i(TAG, "Bookmark already exist");
            
            return result;
        }
        
        // The database insert runs first, and -1 marks failure. The list is appended only after a
        // successful insert, so a failed insert leaves both memory and database unchanged.
        if (-1 != GlobalAppManager.getInstance().getDbEngine().addFavorite(favoriteInfo)) {
            result = true;
            
            GlobalAppManager.getInstance().getFavoriteList().add(favoriteInfo);
        }
        
        return result;
    }
    
    public boolean favoriteExist(String favoriteName) {
        ArrayList<FavoriteInfo> arrayList = GlobalAppManager.getInstance().getFavoriteList();
        
        // Linear scan that returns on the first equal name; an empty list gives false.
        for (FavoriteInfo info : arrayList) {
            if (info.getName().equals(favoriteName)) {
                return true;
            }
        }
        
        return false;
    }
    
    public void getAllFavorites() {
        ArrayList<FavoriteInfo> arrayList = GlobalAppManager.getInstance().getFavoriteList();
        
        // The engine fills the shared list itself; the loops below only set the display names on
        // each favorite's items.
        GlobalAppManager.getInstance().getDbEngine().getAllFavorites(arrayList);
                
        for (FavoriteInfo info : arrayList) {
            for (FavoriteItemInfo childInfo : info.getFavoriteItemVector()) {
                // These stay empty when no device has the item's ID or no channel matches.
                String deviceName = "";
                String channelName = "";
                
                for (DeviceInfo dInfo : GlobalAppManager.getInstance().getDeviceList()) {
                    if (dInfo.getID() == childInfo.getDeviceID()) {
                        deviceName = dInfo.getName();
                        
                        for (ChannelInfo cInfo : dInfo.getChannelList()) {
                            // A channel matches only on both type and number, so type 1 with
                            // number 3 does not match type 0 with number 3.
                            if (cInfo.getChannelType() == childInfo.getChannelType() 
                                    && cInfo.getChannelNo() == childInfo.getChannelNo()) {
                                channelName = cInfo.getName();
                                // The shown name comes from the ChannelInfo helper, which is given
                                // the item's channel type, the stored name and whether that name
                                // was updated.
                                channelName = ChannelInfo.getChannelName(childInfo.getChannelType(), channelName, cInfo.isNameUpdated());
                                break;
                            }
                        }
                        
                        // The search stops at the first device with the ID even if none of its
                        // channels matched, which leaves channelName empty.
                        break;
                    } 
                }
                
                childInfo.setDeviceName(deviceName);
                childInfo.setChannelName(channelName);
            }
        }
    }
    
    public void removeFavorite(long id) {
        // The database row is deleted before the list entry.
        GlobalAppManager.getInstance().getDbEngine().removeFavorite(id);

        ArrayList<FavoriteInfo> arrayList = GlobalAppManager.getInstance().getFavoriteList();
        
        // Removing through the iterator avoids ConcurrentModificationException, and the break
        // means only the first entry with this ID is removed.
        Iterator<FavoriteInfo> iter = arrayList.iterator();
        while (iter.hasNext()) {
            FavoriteInfo info = iter.next();
            
            if (info.getID() == id) {
                iter.remove();
                break;
            }
        }
    }
}
