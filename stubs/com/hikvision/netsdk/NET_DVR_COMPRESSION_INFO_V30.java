/*
 * Stand-in for the network SDK (outside code, not available here): the settings of one stream.
 */
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 {
	public int dwResolution;
	public int dwVideoFrameRate;
	public int dwVideoBitrate;
}
