/*
 * Stand-in for the network SDK (outside code, not available here): a device's address and port
 * as a DDNS server resolves them.
 */
package com.hikvision.netsdk;

public class NET_DVR_RESOLVE_DEVICEINFO {
	public byte[] sGetIP = new byte[16];
	public int dwPort;
}
