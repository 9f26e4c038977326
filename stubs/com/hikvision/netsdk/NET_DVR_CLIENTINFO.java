/*
 * Stand-in for the network SDK (outside code, not available here): what a live view asks for
 * (lLinkMode 0 main stream, 0x80000000 sub stream).
 */
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
