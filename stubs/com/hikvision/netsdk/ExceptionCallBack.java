/*
 * Stand-in for the network SDK (outside code, not available here): told when a link breaks
 * (0x8001 voice talk, 0x8010 playback).
 */
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int type, int userID, int handle);
}
