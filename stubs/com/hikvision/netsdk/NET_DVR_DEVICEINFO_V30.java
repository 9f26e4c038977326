/*
 * Stand-in for the network SDK (outside code, not available here): what a login reports about
 * the device.
 */
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;
	public byte byStartChan;
	public byte byZeroChanNum;
	public byte byAlarmOutPortNum;
}
