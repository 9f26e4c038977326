/*
 * Stand-in for the network SDK (outside code, not available here): which analog channels are
 * enabled and the device's IP channels.
 */
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
	public byte[] byAnalogChanEnable = new byte[32];
	public int dwDChanNum;
	public int dwStartDChan;
	public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[64];

	public NET_DVR_IPPARACFG_V40() {
		for (int i = 0; i < struIPChanInfo.length; i++) {
			struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
		}
	}

	public static class NET_DVR_IPCHANINFO {
		public byte byEnable;
	}
}
