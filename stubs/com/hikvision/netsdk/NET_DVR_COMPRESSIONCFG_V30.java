/*
 * Stand-in for the network SDK's compression settings of one channel (outside code, not
 * available here). No app code reads the fields: only the SDK stand-in and the streamconfig
 * replacement do. Values use StreamPara's encoding: resolution and frame rate are indexes,
 * bitrate is an index into StreamPara's table or 0x80000000 | kbps * 1024.
 */
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
	public NET_DVR_COMPRESSION_INFO_V30 struMainStream = new NET_DVR_COMPRESSION_INFO_V30();
	public NET_DVR_COMPRESSION_INFO_V30 struSubStream = new NET_DVR_COMPRESSION_INFO_V30();
}
