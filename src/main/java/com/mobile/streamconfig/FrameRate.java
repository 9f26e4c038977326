package com.mobile.streamconfig;

public class FrameRate {
	
	/**
	 * Index used by the native layer to select this frame rate; it is the value StreamPara's
	 * frame rate fields hold.
	 */
	private int mIndex; // FrameRate的索引,通过该索引能够设置或获取FrameRate
	
	private String mName; // FrameRate的名称信息
	
	private int mValue; // 帧率的具体值

	/**
	 * Argument order is index, value, name. Swapping the two ints still compiles.
	 */
	public FrameRate(int index, int value, String name){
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
