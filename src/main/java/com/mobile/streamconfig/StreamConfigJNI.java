/*
 * Process-wide bridge to the native streamconfig library. StreamConfig gets an index from
 * getStreamConfig, passes that index to every other native method, and releases it with
 * freeStreamConfig.
 */
package com.mobile.streamconfig;

public final class StreamConfigJNI {
	
	static StreamConfigJNI mInstance = null;
	
	public static StreamConfigJNI getInstance() {
		// Locking on the class object makes the null check and the creation one step, so
		// concurrent first callers share a single instance.
		synchronized (StreamConfigJNI.class) {
			if (mInstance == null) {
				mInstance = new StreamConfigJNI();
			}
			return mInstance;
		}
	}
	
	static {
		// Runs when the class is initialised, so the library is loaded before any native method
		// can be called.
		System.loadLibrary("streamconfig");
	}

	/**
	 * 获得参数对象
	 * 
	 * @param channel 通道号
	 * @param iGetVideoAbility 获取视频能力集回调接口
	 * @param iGetCompressInfo 获取压缩信息回调接口
	 * @param iSetCompressInfo 设置压缩信息回调接口
	 * @return -1 获取失败, 其它值 配置对象索引
	 */
	public native int getStreamConfig(int channel,
			IGetVideoAbility iGetVideoAbility, IGetCompressInfo iGetCompressInfo,
			ISetCompressInfo iSetCompressInfo);
	
	public native void freeStreamConfig(int index);
	
	public native int getLastError(int index);
	
	public native int getQualityLevel(int index, int network, int qualityLevel);
	
	public native StreamPara getStreamParameter(int index);

	public native Resolution[] getSupportedResolutions(int index, int streamType);

	public native boolean isSupportQualityLevel(int index, int qualityLevel);
	
	public native boolean isSupportSubStream(int index);
	
	public native void setNotSupportSubStream(int index);
	
	public native boolean setQualityLevel(int index, int network, int qualityLevel, IntValue errorCode);
	
	public native boolean setStreamParameter(int index, StreamPara para);
}
