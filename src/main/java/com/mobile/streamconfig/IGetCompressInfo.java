package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

/**
 * Caller-supplied callback that reads the compression settings into the given structure.
 */
public interface IGetCompressInfo {
	
	/**
	 * 通过SDK接口获取压缩参数信息，此接口由调用SDK的用户自已实现
	 * @param iChannel 通道号
	 * @param struCompressioncfgV30 压缩信息结构体
	 * @return 参见函数返回值定义
	 */
	int GetCompressInfoImpl(int iChannel, NET_DVR_COMPRESSIONCFG_V30 struCompressioncfgV30 );
}
