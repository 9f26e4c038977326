/*
 * Stand-in for the network SDK (outside code, not available here): an out parameter the app
 * only passes.
 */
package com.hikvision.netsdk;

public class INT_PTR {
}
