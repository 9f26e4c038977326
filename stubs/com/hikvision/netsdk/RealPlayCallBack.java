/*
 * Stand-in for the network SDK (outside code, not available here): receives live stream data
 * (data type 1 header, 2 stream data).
 */
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int handle, int dataType, byte[] buffer, int size);
}
