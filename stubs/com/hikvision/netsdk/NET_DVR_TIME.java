/*
 * Stand-in for the network SDK (outside code, not available here): a device time (month 1-12).
 */
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
