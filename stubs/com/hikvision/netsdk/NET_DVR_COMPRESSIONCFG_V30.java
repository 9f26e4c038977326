/*
 * Stand-in for the network SDK's compression settings structure (outside code, not available here).
 */
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 {
}
