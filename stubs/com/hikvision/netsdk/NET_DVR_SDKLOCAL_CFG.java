/*
 * Stand-in for the network SDK (outside code, not available here): local SDK settings.
 */
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
	public byte byEnableAbilityParse;
}
