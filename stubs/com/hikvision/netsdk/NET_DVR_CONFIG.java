/*
 * Stand-in for the network SDK (outside code, not available here): common base of the
 * configuration structures that NET_DVR_GetDVRConfig / NET_DVR_SetDVRConfig take.
 */
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
}
