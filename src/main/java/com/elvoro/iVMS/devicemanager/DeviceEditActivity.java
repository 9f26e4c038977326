/*
 * Drives the add/edit device form. The right button validates the text fields, copies them onto
 * the shared edit device and rejects name or identity clashes with stored devices. It then opens
 * DeviceViewActivity with a save action. When an existing device is edited so that it no longer
 * counts as the same device, the old entry is dropped from the device manager and the selected
 * channels, and a playback selection pointing at it is cleared. The device is then logged out and
 * turned into a new one before the save. The registration mode is chosen in
 * DeviceRegOptionActivity and read back from the edit device when that activity returns.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.util.FinalInfo;

public class DeviceEditActivity extends DeviceInfoActivity {

	private DeviceManager mDeviceManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title depends on the static add/edit flag, which must be set before this activity
		// starts.
		if(isNewDevice()){
			setTitle(R.string.add_device);
		}else{
			setTitle(R.string.edit_device);
		}
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
	}

	@Override
	protected void setListener() {
		mLeftButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel closes the screen without copying the form values, so the edit
						// device keeps its earlier fields.
						DeviceEditActivity.this.finish();
					}
				});
		mRightButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String errorPrompt = checkDeviceInfoLegal();
						if (errorPrompt == null) {
							DeviceInfo editDevice = getEditDevice();
							if (editDevice != null) {
								// Snapshot of the device before the form values are copied in,
								// used below to tell whether the edit changed its identity.
								DeviceInfo cacheDevice = new DeviceInfo();
								editDevice.cloneDevice(cacheDevice);
								valuedNewDevice(editDevice);
								// The conflict check sees the form values already copied onto
								// editDevice; on a clash, a toast is shown and the activity stays
								// open.
								if (!checkConflictOtherDevice(editDevice)) {
									if(!isNewDevice()){
										// Only an existing device whose identity changed is
										// removed by id from the manager and the selected channels
										// and then reset; an edit that isSameDevice still accepts
										// keeps its entry and id.
										if(!editDevice.isSameDevice(cacheDevice)){
											mDeviceManager.removeDevice(editDevice.getID());
											GlobalAppManager.getInstance().getSelectedChannelManager().deleteDevice(editDevice.getID());
											SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getPlayBackSelectedItem();
											// Clears the playback selection only if it refers to
											// this device's id, which is read before reNewDevice
											// runs.
											if(selectedItem != null && selectedItem.getDeviceID() == editDevice.getID()){
												GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
											}
											editDevice.logout();
											editDevice.reNewDevice();
											// From here on, the device is saved as an addition
											// rather than an edit.
											setIsNewDevice(true);
										}
									}
									// This finishes the form first, then starts the view activity
									// with the save action in the intent extra.
									DeviceEditActivity.this.finish();
									Intent intent = new Intent();
									intent.putExtra(FinalInfo.DEVICE_ACTION_KEY, FinalInfo.DEVICE_ACTION_SAVE);
									intent.setClass(DeviceEditActivity.this, DeviceViewActivity.class);
									startActivity(intent);
								}
							}
						} else {
							CustomToast.makeText(DeviceEditActivity.this,
									errorPrompt, Toast.LENGTH_SHORT).show();
						}
					}
				});
		mRegTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DeviceEditActivity.this, DeviceRegOptionActivity.class);
				// Request code 1 is never checked in onActivityResult; only the result code is.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Returns the first error message found, or null when the form passes. Checks run in order:
	 * name, then the fields for the current mode, then user name. A mode other than the three
	 * listed gets only the name and user name checks, and an empty password is allowed.
	 */
	private String checkDeviceInfoLegal() {
		String prompt = null;
		String name = mDeviceNameEditText.getText().toString();
		int regMode = getEditDevice().getRegMode();
		String ipDomainAddress = mIpDomainAddressEditText.getText().toString();
		String DDNSDomainAddress = mDDNSAddressEditText.getText().toString();
		String DDNSMarker = mDDNSMarkerEditText.getText().toString();
		String port = mIpDomainPortEditText.getText().toString();
		String userName = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		
		InfoManager infoManager = GlobalApplication.getInstance().getInfoManager();

		if (name == null || "".equals(name)) {
			prompt = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_NULL);
		}else{
			// Example: in IP/domain mode, port text "8000" passes, while "0" or "70000" gives the
			// invalid-port message.
			if(FinalInfo.REG_MODE_IP_DOMAIN == regMode){
				if(ipDomainAddress == null || "".equals(ipDomainAddress)){
					prompt = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ADDR_NULL);
				}else if(port == null || "".equals(port)){
					prompt = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_NULL);
				}else{
					// Text that is no int (e.g. too many digits) counts as out of range, like a
					// value outside 1..65535.
					int portInt = 0;
					try {
						portInt = Integer.valueOf(port.toString());
					} catch (NumberFormatException e) {
					}
					if(portInt < 1 || portInt > 65535){
						prompt = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
					}
				}
			}else if(FinalInfo.REG_MODE_EASY_DDNS == regMode || FinalInfo.REG_MODE_IPSERVER == regMode){
				// Both DDNS modes need a server address and a marker, but the message for a
				// missing marker differs by mode.
				if(DDNSDomainAddress == null || "".equals(DDNSDomainAddress)){
					prompt = infoManager.getErrorStringByID(InfoManager.ERROR_SERVER_ADDR_NULL);
				}else{
					if(FinalInfo.REG_MODE_EASY_DDNS == regMode){
						if(DDNSMarker == null || "".equals(DDNSMarker)){
							prompt = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ALIAS_NULL);
						}
					}else if(FinalInfo.REG_MODE_IPSERVER == regMode){
						if(DDNSMarker == null || "".equals(DDNSMarker)){
							prompt = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_MARK_NULL);
						}
					}
				}
			}
			
			// The user name is checked only when every earlier check passed.
			if(prompt == null){
				if(userName == null || "".equals(userName)){
					prompt = infoManager.getErrorStringByID(InfoManager.ERROR_USER_NAME_NULL);
				}else{
					if(password == null){
						mPasswordEditText.setText("");
					}
				}
			}
		}
		return prompt;
	}
	
	/**
	 * Copies the form fields onto the given device. The DDNS port is derived from the mode: 7071
	 * for mode 2, 80 for any other mode. The port text is read only in mode 1, where it is shown;
	 * the DDNS modes keep the device's port, which the resolve step replaces.
	 */
	private void valuedNewDevice(DeviceInfo device){
		String name = mDeviceNameEditText.getText().toString();
		// The mode comes from the edit device, which the registration option screen sets, not from
		// a form field.
		int regMode = getEditDevice().getRegMode();
		String ipDomainAddress = mIpDomainAddressEditText.getText().toString();
		String DDNSDomainAddress = mDDNSAddressEditText.getText().toString();
		String DDNSMarker = mDDNSMarkerEditText.getText().toString();
		int port = device.getPort();
		if(FinalInfo.REG_MODE_IP_DOMAIN == regMode){
			// Validation runs first, so parseInt here only sees text already checked to hold an
			// int from 1 to 65535.
			port = Integer.parseInt(mIpDomainPortEditText.getText().toString());
		}
		int ddnsPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;
		if(FinalInfo.REG_MODE_IPSERVER == regMode){
			ddnsPort = FinalInfo.DEFAULT_PORT_IPSERVER;
		}
		String userName = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		device.setName(name);
		device.setRegMode(regMode);
		device.setAddress(ipDomainAddress);
		device.setDDNSAddress(DDNSDomainAddress);
		device.setDDNSMarker(DDNSMarker);
		device.setPort(port);
		device.setDDNSPort(ddnsPort);
		device.setUserName(userName);
		device.setPassword(password);
	}
	
	/**
	 * Returns true and shows one toast on a clash. The name check runs first, so a device that
	 * clashes in both ways reports only the name.
	 */
	private boolean checkConflictOtherDevice(DeviceInfo device){
		boolean isexist = false;;
		//当前是否存在相同名称设备
		if(mDeviceManager.deviceNameExist(device)){
			CustomToast.makeText(this, GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST), Toast.LENGTH_SHORT).show();
			isexist = true;
		}else if(mDeviceManager.isDeviceExist(device)){
			CustomToast.makeText(this, GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_EXIST), Toast.LENGTH_SHORT).show();
			isexist = true;
		}
		return isexist;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result carrying the registration-option code updates the form; any other
		// result leaves it unchanged.
		if(data != null){
			switch(resultCode){
			case FinalInfo.ACTIVITY_RESULT_REGOPTION:
				int regMode = getEditDevice().getRegMode();
				mRegTypeEditText.setText(getRegisterString(regMode));
				// Easy-DDNS mode fills in a fixed server address; other modes clear the field so
				// the user can type one.
				if(regMode == FinalInfo.REG_MODE_EASY_DDNS){
					mDDNSAddressEditText.setText("ddns.example");
					mDDNSMarkerEditText.setHint(R.string.input_domain);
				}else{
					mDDNSAddressEditText.setText("");
					mDDNSMarkerEditText.setHint(R.string.input_device_marker);
				}
				// Refreshes and redraws after the mode change so the visible fields match the new
				// mode.
				refreshTextComponents();
				showComponents();
				break;
			}
		}
		
	}
	
}
