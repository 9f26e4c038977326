/*
 * Stand-in for the network SDK (outside code, not available here): picture configuration of a
 * channel; only its name (zero terminated, GB2312).
 */
package com.hikvision.netsdk;

public class NET_DVR_PICCFG_V30 extends NET_DVR_CONFIG {
	public byte[] sChanName = new byte[32];
}
