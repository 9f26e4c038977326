/*
 * Stand-in for the network SDK (outside code, not available here): receives the device's
 * encoded voice talk audio.
 */
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int transType, byte[] data, int size, int isFrom);
}
