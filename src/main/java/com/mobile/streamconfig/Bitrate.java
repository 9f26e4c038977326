/*
 * Immutable holder that pairs a bitrate's index with its numeric value and its display name. Only
 * the constructor sets these fields.
 */
package com.mobile.streamconfig;

public class Bitrate {
	
	private int mIndex; // Bitrate的索引,通过该索引能够设置或获取Bitrate
	
	private String mName; // Bitrate的名称信息
	
	private int mValue; // 码率的具体值

	public Bitrate(int index, int value, String name){
		mIndex = index;
		mValue = value;
		mName = name;
	}
	
	public int getIndex(){
		return mIndex;
	}
	
	public String getName(){
		return mName;
	}
	
	public int getValue(){
		return mValue;
	}
}
