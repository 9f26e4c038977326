/*
 * Stand-in for the network SDK (outside code, not available here): alarm output states (1 on).
 */
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 {
	public byte[] Output = new byte[96];
}
