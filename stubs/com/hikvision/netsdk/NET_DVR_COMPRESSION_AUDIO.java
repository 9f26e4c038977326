/*
 * Stand-in for the network SDK (outside code, not available here): a device's audio encoding
 * for voice talk (1 G.711 mu-law, 2 G.711 A-law).
 */
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
	public byte byAudioEncType;
}
