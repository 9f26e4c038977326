/*
 * Manages the list of selected channels held by GlobalAppManager. It drops every entry that
 * belongs to a device, loads the list through the database engine, and rewrites the stored rows
 * from the list.
 */
package com.elvoro.iVMS.channelmanager;

import com.elvoro.iVMS.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectedChannelManager {
    public void deleteDevice(long deviceID) {
        // Matches are gathered first because removing them inside the for-each loop would throw
        // ConcurrentModificationException.
        ArrayList<SelectedItemInfo> diList = new ArrayList<SelectedItemInfo>();
        
        ArrayList<SelectedItemInfo> arrayList = GlobalAppManager.getInstance().getSelectedList();
        
        for (SelectedItemInfo info : arrayList) {
            if (info.getDeviceID() == deviceID) {
                diList.add(info);
            }
        }
        
        if (diList.size() > 0) {
            // SelectedItemInfo does not override equals, so removeAll removes exactly these
            // collected objects.
            arrayList.removeAll(diList);
        }
    }
    
    /**
     * Same filtering as the other overload, but it edits the caller's list in place and leaves the
     * global list untouched.
     */
    public void deleteDevice(long deviceID, ArrayList<SelectedItemInfo> selecteds) {
        ArrayList<SelectedItemInfo> diList = new ArrayList<SelectedItemInfo>();
        
        ArrayList<SelectedItemInfo> arrayList = selecteds;
        
        for (SelectedItemInfo info : arrayList) {
            if (info.getDeviceID() == deviceID) {
                diList.add(info);
            }
        }
        
        if (diList.size() > 0) {
            arrayList.removeAll(diList);
        }
    }
    
    public boolean getAllSelected() {
        ArrayList<SelectedItemInfo> arrayList = GlobalAppManager.getInstance().getSelectedList();
        
        // Returns the engine's result unchanged.
        return GlobalAppManager.getInstance().getDbEngine().getAllSelected(arrayList);
    }
    
    public void reCreateAllSelected(boolean isSuccess) {
        ArrayList<SelectedItemInfo> arrayList = GlobalAppManager.getInstance().getSelectedList();
        
        // When isSuccess is false nothing happens. Otherwise every stored row is deleted, and rows
        // are added back only if the list is non-empty, so an empty list leaves the store empty.
        if (isSuccess) {
            GlobalAppManager.getInstance().getDbEngine().removeAllSelected();
            
            if (arrayList.size() > 0) {
                GlobalAppManager.getInstance().getDbEngine().addAllSelected(arrayList);
            }
        }
    }
}
