/*
 * Holds one set of main-stream and sub-stream settings: resolution, frame rate and encoded
 * bitrate. The streamType argument selects which set a call touches: MAIN_STREAM picks the main
 * fields, and any other value picks the sub fields. A bitrate is stored either as an index into a
 * fixed kbps table or, with the top bit set, as a kbps value multiplied by 1024. GetBitrateValue
 * and SetBitrateValue convert between that encoded form and kbps.
 */
package com.mobile.streamconfig;

public class StreamPara {

	private int mMainStreamResolution; // 主码流分辨率
	
	private int mMainStreamFrameRate; // 主码流帧率
	
	private int mMainStreamBitrate; // 主码流码率
	
	private int mSubStreamResolution; // 子码流分辨率
	
	private int mSubStreamFrameRate; // 子码流帧率
	
	private int mSubStreamBitrate; // 子码流码率
	
	/**
	 * Position in this table is the encoded index and the entry is the kbps value. There are 28
	 * entries, so valid indices run from 0 to 27.
	 */
	private final static int[] mBitrateArray = {0, 16, 32, 48, 64, 80, 96, 128, 160, 192, 224, 256, 320, 384, 448,
                                   512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048, 3072, 4096, 8192, 16384};
	
	public StreamPara(int mainResolution, int mainFrameRate, int mainBitrate,
			int subResolution, int subFrameRate, int subBitrate){
		mMainStreamResolution = mainResolution;
		mMainStreamFrameRate = mainFrameRate;
		mMainStreamBitrate = mainBitrate;
		
		mSubStreamResolution = subResolution;
		mSubStreamFrameRate = subFrameRate;
		mSubStreamBitrate = subBitrate;
	}
	
	/**
	 * 获取主码流或子码流的码率，该码率值不对外提供，所以只能通过内部使用
	 * @param streamType 码流类型 0-主码流	1-子码流 
	 * @return 码率，使用Bitrate对象可以转换为码率的真实值
	 */
	public int GetBitrate(int streamType){
		int bitrate = 0;
		if (streamType == StreamConfig.MAIN_STREAM){
			bitrate = mMainStreamBitrate;
		}else{
			bitrate = mSubStreamBitrate;
		}
		return bitrate;
	}
	
	/**
	 * 获取主码流或子码流的码率，该码率值被用户使用
	 * @param streamType 码流类型 0-主码流	1-子码流 
	 * @return 码率的真实值，单位为kbps
	 */
	public int GetBitrateValue(int streamType){
		int iBitrate = GetBitrate(streamType);
		int iBitrateValue = 0;
	    // A set top bit marks a raw value: masking the bit off and dividing by 1024 gives kbps.
	    // For example, 0x80000000|(3000*1024) yields 3000.
	    if((iBitrate&0x80000000) != 0)
	    {
	        iBitrateValue = (iBitrate&0x7FFFFFFF)/1024;
	    }
	    else 
	    {
	        // Otherwise the value is a table index. An index past the end of the table, such as
	        // 28, leaves the result at 0.
	        if (iBitrate >= 0 && iBitrate < mBitrateArray.length)
	        {
	            iBitrateValue = mBitrateArray[iBitrate];
	        }
	    }

	    return iBitrateValue;
	}
	
	/**
	 * 获取主码流或子码流的帧率
	 * @param streamType 码流类型 0-主码流	1-子码流 
	 * @return 帧率
	 */
	public int GetFrameRate(int streamType){
		int frameRate = 0;
		if (streamType == StreamConfig.MAIN_STREAM){
			frameRate = mMainStreamFrameRate;
		}else{
			frameRate = mSubStreamFrameRate;
		}
		return frameRate;
	}
	
	/**
	 * 获取主码流或子码流的分辨率
	 * @param streamType 码流类型 0-主码流	1-子码流 
	 * @return 分辨率
	 */
	public int GetResolution(int streamType){
		int resolution = 0;
		if (streamType == StreamConfig.MAIN_STREAM){
			resolution = mMainStreamResolution;
		}else{
			resolution = mSubStreamResolution;
		}
		return resolution;
	}
	
	public void SetBitrate(int streamType, int iBitrate){
		if (streamType == StreamConfig.MAIN_STREAM){
			mMainStreamBitrate = iBitrate;
		}else{
			mSubStreamBitrate = iBitrate;
		}
	}
	
	public void SetBitrateValue(int streamType, int iBitrateValue){
        boolean bFind = false;
        int iBitrate = 0;
        // An exact match stores only the table index, so 1024 kbps is saved as 19.
        for (int i = 0; i < mBitrateArray.length; i++)  /** 在码率表中查找对应的索引 */
        {
            if (mBitrateArray[i] == iBitrateValue)
            {
                bFind = true;
                iBitrate = i;
                break;
            }
        }

        if(!bFind)
        {
            // A value not in the table, such as 3000 kbps, is multiplied by 1024 and flagged with
            // the top bit; GetBitrateValue later reverses this.
            iBitrate  = 0x80000000 | (iBitrateValue * 1024); /** 表中没有时, 最高位置1并保存实际码率 */
        }
        
        SetBitrate(streamType, iBitrate);
	}
	
	public void SetFrameRate(int streamType, int frameRate){
		if (streamType == StreamConfig.MAIN_STREAM){
			mMainStreamFrameRate = frameRate;
		}else{
			mSubStreamFrameRate = frameRate;
		}
	}
	
	public void SetResolution(int streamType, int resolution){
		if (streamType == StreamConfig.MAIN_STREAM){
			mMainStreamResolution = resolution;
		}else{
			mSubStreamResolution = resolution;
		}
	}
}
