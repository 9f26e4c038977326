/*
 * Callback that passes a device ID, as a long, to its implementer.
 */
package com.elvoro.iVMS.devicemanager;

public interface OnDeleteDeviceListener {
	public void onDevice(long id);
}
