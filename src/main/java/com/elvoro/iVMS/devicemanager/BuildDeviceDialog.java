/*
 * Builds, but does not show, a confirmation dialog for deleting one device. Its message is the
 * localized delete_device text followed by ": name?". OK passes the device ID to the listener, and
 * Cancel only closes the dialog.
 */
package com.elvoro.iVMS.devicemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvoro.iVMS.R;

public class BuildDeviceDialog {
	public static Dialog buildDeleteDeviceDialog(final OnDeleteDeviceListener listener, 
			Context context, final String deviceName, final long deviceID) {
		String strMsg = context.getResources().getString(R.string.delete_device);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.hint);
		builder.setMessage(strMsg + ": " + deviceName + "?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener gets only the ID, not the name. The dialog closes on its own after
				// this call.
				listener.onDevice(deviceID);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog dialog = builder.create();
		return dialog;
	}
}
