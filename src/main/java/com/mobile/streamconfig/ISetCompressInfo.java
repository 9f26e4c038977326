package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

/**
 * Caller-supplied callback that writes the given compression settings to the device.
 */
public interface ISetCompressInfo {
	
	/**
	 * 通过SDK接口设置压缩参数信息，此接口由调用SDK的用户自已实现
	 * @param iChannel 通道号
	 * @param struCompressioncfgV30 压缩信息结构体
	 * @return 参见函数返回值定义
	 */
	int SetCompressInfoImpl(int iChannel, NET_DVR_COMPRESSIONCFG_V30 struCompressioncfgV30);
}
