/*
 * Read-only description of one resolution: its index and name, plus the frame rates, bitrate
 * entries and bitrate bounds that go with it. The constructor stores the arrays it is given
 * without copying them, and the getters return those same array references.
 */
package com.mobile.streamconfig;

public class Resolution {
	
	private int mIndex; //	分辨率的索引, 通过该索引能够设置或获取分辨率
	
	private String mName; // 分辨率的名称信息
	
	private FrameRate[] mFrameRates; // 分辨率能够支持的帧率信息
	
	private Bitrate[] mBitrates;  // 分辨率能够支持的码流信息
	
	private int mMaxBitrate;  // 分辨率能够支持的最大码率
	
	private int mMinBitrate;  // 分辨率能够支持的最小码率
	
	
	
	public Resolution(int index, String name, FrameRate[] frameRates, 
			Bitrate[] bitrates, int maxBitrate, int minBitrate){
		mIndex = index;
		mName = name;
		mFrameRates = frameRates;
		mBitrates = bitrates;
		mMaxBitrate = maxBitrate;
		mMinBitrate = minBitrate;
	}
	
	public Bitrate[] getBitrates(){
		return mBitrates;
	}
	
	public FrameRate[] getFrameRates(){
		return mFrameRates;
	}
	
	public int getIndex(){
		return mIndex;
	}
	
	public int getMaxBitrate(){
		return mMaxBitrate;
	}
	
	public int getMinBitrate(){
		return mMinBitrate;
	}
	
	public String getName(){
		return mName;
	}
}
