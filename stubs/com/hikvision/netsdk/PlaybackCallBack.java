/*
 * Stand-in for the network SDK (outside code, not available here): receives playback stream
 * data (data type 1 header, 2 stream data).
 */
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	void fPlayDataCallBack(int handle, int dataType, byte[] buffer, int size);
}
