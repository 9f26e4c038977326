package com.mobile.streamconfig;

public class StreamConfig {
	
	// 清晰度高,图像更清晰
	public static final int CLEAR_LEVEL = 0; 
	
	// 流畅和清晰平衡后的级别
	public static final int BALANCE_LEVEL = 1;
	
	// 流畅度高,低卡顿
	public static final int FLUENT_LEVEL = 2;
	
	// 用户自定义的质量, 通过该级别用户能够方便修改码率和分辨率等参数
	public static final int CUSTOM_LEVEL = 3; 
	
	// 未知级别
	public static final int UNKOWN_LEVEL = 0xFF;
	
	
	// 主码流
	public static final int MAIN_STREAM = 0;
	
	// 子码流
	public static final int SUB_STREAM = 1;
	
	// wifi网络
	public static final int NETWORK_WIFI = 0;
	
	// 3G网络
	public static final int NETWORK_3G = 1;
	
	
	/**
	 * Handle returned by the native layer; every call below passes it back, and finalize frees it.
	 */
	private int mIndex; // 本地保持的索引
	
	
	/**
	 * The native layer keeps the callbacks and uses them to read abilities and read or write
	 * compression settings for the channel.
	 */
	public StreamConfig(int iChannel, IGetVideoAbility iGetVideoAbility,
			IGetCompressInfo iGetCompressInfo, ISetCompressInfo iSetCompressInfo){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		mIndex = JNIInstance.getStreamConfig(iChannel, iGetVideoAbility, 
				iGetCompressInfo, iSetCompressInfo);
	}
	
	@Override
	protected void finalize() throws Throwable {
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		JNIInstance.freeStreamConfig(mIndex);
		super.finalize();
	}
	
	/**
	 * 获取最后的错误信息
	 * @return 错误信息
	 */
	public int getLastError(){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.getLastError(mIndex);
	}


	/**
	 * 获取码流质量的默认值(即根据设备对码流进行计算出来的默认值)
	 * @param network 网络类型: 	StreamConfig.NETWORK_WIFI
	 * 						StreamConfig.NETWORK_3G	
	 * @param qualityLevel 目前支持的码流质量：StreamConfig.CLEAR_LEVEL
	 * 										StreamConfig.BALANCE_LEVEL
	 * 										StreamConfig.FLUENT_LEVEL
	 * @return -1 获取失败, 其它值 码流质量的默认值
	 */
	public int getQualityLevel(int network, int qualityLevel){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.getQualityLevel(mIndex, network, qualityLevel);
	}
	
	/**
	 * 获取码流参数信息，必须要在构造方法调用成功后，才能够执行该方法
	 * @return 码流参数信息 {@link StreamPara}
	 */
	public StreamPara getStreamParameter(){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.getStreamParameter(mIndex);
		
	}
	
	/**
	 * 获取支持的分辨率信息
	 * @param streamType 0-主码流	1-子码流 
	 * @return 分辨率数组, 如果不支持或不存在就返回为null
	 * @see {@link Resolution}   {@link FrameRate}
	 */
	public Resolution[] getSupportedResolutions(int streamType){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.getSupportedResolutions(mIndex, streamType);
	}
	
	/**
	 * 是否支持码流质量设置
	 * @param nQualityLevel 
	 * 		StreamConfig.CLEAR_LEVEL		-- 清晰度高,图像更清晰
	 * 		StreamConfig.BALANCE_LEVEL 		-- 流畅和清晰平衡后的级别
	 * 		StreamConfig.FLUENT_LEVEL		-- 流畅度高,低卡顿
	 * 		StreamConfig.CUSTOM_LEVEL		-- 自定义的质量
	 * @return 是否支持
	 */
	public boolean isSupportQualityLevel(int nQualityLevel){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.isSupportQualityLevel(mIndex, nQualityLevel);
	}
	
	/**
	 * 是否支持子码流，如果不支持子码流的设置，通过该方法就能判断
	 * @return 是否支持子码流设置
	 */
	public boolean isSupportSubStream(){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.isSupportSubStream(mIndex);
	}
	
	/**
	 * 设置当前的码流质量类型，该类型不要求一定支持(即能够设置该类型质量成功)
	 * @param network 网络类型: 	StreamConfig.NETWORK_WIFI
	 * 						StreamConfig.NETWORK_3G	
	 * @param qualityLevel 目前支持的码流质量：StreamConfig.CLEAR_LEVEL
	 * 										StreamConfig.BALANCE_LEVEL
	 * 										StreamConfig.FLUENT_LEVEL
	 * @param errorCode 错误码
	 * @return true|false
	 */
	public boolean setQualityLevel(int network, int qualityLevel, IntValue errorCode){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.setQualityLevel(mIndex, network, qualityLevel, errorCode);
	}
	
	/**
	 * 设置码流参数，有SOC设备设置失败时，会通过回调接口返回当前中能够支持的最优参数
	 * @param para 码流参数
	 * @return true|false
	 */
	public boolean setStreamParameter(StreamPara para){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		return JNIInstance.setStreamParameter(mIndex, para);
	}
	
	/**
	 * 设置设备不支持子码流设置, 当上层调用isSupportSubStream()返回true时，再调用该函数
	 * 来设置
	 */
	public void setNotSupportSubStream(){
		StreamConfigJNI JNIInstance = StreamConfigJNI.getInstance();
		JNIInstance.setNotSupportSubStream(mIndex);
	}
}
