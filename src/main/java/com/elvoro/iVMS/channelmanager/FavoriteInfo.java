/*
 * Holds one named favorite: its ID and an ordered list of channel entries with no duplicates. Two
 * entries count as the same when their device ID, channel type and channel number match. Changing
 * the ID writes it into every entry, and removing a device drops all of that device's entries.
 */
package com.elvoro.iVMS.channelmanager;

import android.view.View;

import java.util.Vector;

public class FavoriteInfo {
	private long 				mID;
	private String 				mFavoriteName;
	private Vector<FavoriteItemInfo> 	mFavoriteItemVector;
	private View				mFavoriteView;
	
	public FavoriteInfo(){
		mID = -1;
		mFavoriteName = "";
		mFavoriteItemVector = new Vector<FavoriteItemInfo>();
	}

	/**
	 * The -1 and empty-name defaults are overwritten at once by the arguments; only the empty item
	 * vector remains from them.
	 */
	public FavoriteInfo(long ID, String Name)
	{
		mID = -1;
		mFavoriteName = "";
		mFavoriteItemVector = new Vector<FavoriteItemInfo>();
		mID = ID;
		mFavoriteName = Name;
	}

	/**
	 * Returns false both for null and for an entry already present, so the caller cannot tell
	 * these apart. New entries go to the end, keeping insertion order.
	 */
	public boolean addFavoriteItem(FavoriteItemInfo itemInfo){
		boolean isFind = false;
		if(null != itemInfo){
			for(FavoriteItemInfo tempItemInfo : mFavoriteItemVector){
				if(tempItemInfo.isSame(itemInfo)){
					isFind = true;
					break;
				}
			}
			
			if(!isFind){
				mFavoriteItemVector.add(itemInfo);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the vector itself, not a copy, so changes made through it change this favorite
	 * directly.
	 */
	public Vector<FavoriteItemInfo> getFavoriteItemVector() {
		return mFavoriteItemVector;
	}
	
	public View getFavoriteView() {
		return mFavoriteView;
	}
	
	public long getID(){
		return mID;
	}
	
	public String getName(){
		return mFavoriteName;
	}
	
	public void setFavoriteView(View favoriteView) {
		this.mFavoriteView = favoriteView;
	}
	
	/**
	 * Each entry's favorite ID is updated too, keeping every item pointing at the favorite that
	 * holds it.
	 */
	public void setID(long id){
		mID = id;
		for (FavoriteItemInfo itemInfo : mFavoriteItemVector) {
			itemInfo.setFavoriteID(mID);
		}
	}
	
	public void setName(String name){
		mFavoriteName = name;
	}
	
	/**
	 * Builds a temporary vector of the entries to keep, then refills the original, so the kept
	 * entries keep their order.
	 */
	public void updateFavoriteByDeleteDevice(long deviceID){
		Vector<FavoriteItemInfo> tempItemVector = new Vector<FavoriteItemInfo>();
		for(FavoriteItemInfo itemInfo : mFavoriteItemVector){
			if(itemInfo.getDeviceID() == deviceID){
				continue;
			}
			tempItemVector.add(itemInfo);
		}
		
		mFavoriteItemVector.clear();
		for(FavoriteItemInfo itemInfo : tempItemVector){
			mFavoriteItemVector.add(itemInfo);
		}
	}
}
