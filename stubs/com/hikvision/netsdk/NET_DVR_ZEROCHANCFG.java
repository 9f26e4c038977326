/*
 * Stand-in for the network SDK (outside code, not available here): zero channel configuration.
 */
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
	public byte byEnable;
}
