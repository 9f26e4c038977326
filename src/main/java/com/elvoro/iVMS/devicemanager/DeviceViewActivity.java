/*
 * Shows a device's details read-only. When opened with DEVICE_ACTION_SAVE, it saves the edit
 * device on a background task. For an existing device, the edits are copied onto the global
 * instance, which then logs out and back in before the database and channels are updated. A new
 * device logs in and is then added. While saving, the buttons are disabled, Back is ignored and a
 * progress frame is shown. The right button opens the edit screen, and the live button fills the
 * selected list with the device's first channels and closes the screen.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.util.FinalInfo;

public class DeviceViewActivity extends DeviceInfoActivity {
	
	/**
	 * True from the start of the save task until onPostExecute; onKeyUp reads it to block Back.
	 */
	private boolean mIsSaving = false;

	private boolean isSaving() {
		return mIsSaving;
	}
	
	/**
	 * Disables every field, greys the registration type and hides its arrow.
	 */
	private void setAllEditViewEnable() {
		mDeviceNameEditText.setEnabled(false);
		mRegTypeEditText.setTextColor(getResources().getColor(R.color.gray));
		mRegTypeArrow.setVisibility(View.INVISIBLE);
		mIpDomainAddressEditText.setEnabled(false);
		mDDNSAddressEditText.setEnabled(false);
		mDDNSMarkerEditText.setEnabled(false);
		mIpDomainPortEditText.setEnabled(false);
		mUserNameEditText.setEnabled(false);
		mPasswordEditText.setEnabled(false);
		mChannelCountEditText.setEnabled(false);
	}
	
	private void setSaving(boolean save) {
		mIsSaving = save;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.device_info);
		setAllEditViewEnable();
		if (FinalInfo.DEVICE_ACTION_SAVE == getActionType()) {
			mLeftButton.setEnabled(false);
			mRightButton.setEnabled(false);
			mStartLiveButton.setEnabled(false);
			setSaving(true);
			mProgressFrame.setVisibility(View.VISIBLE);
			SaveAsyncTask task = new SaveAsyncTask(getEditDevice(), isNewDevice());
			// The null arguments are ignored, because doInBackground uses only the fields set in
			// the constructor.
			task.execute(null, null, null);
		}
		mStartLiveButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((KeyEvent.KEYCODE_BACK == keyCode)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			// While a save is running, returning true consumes Back so the screen stays open.
			if (!isSaving()) {
				ret = super.onKeyUp(keyCode, event);
			} else {
				ret = true;
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent();
				intent.putExtra(FinalInfo.DEVICE_ACTION_KEY, FinalInfo.DEVICE_ACTION_EDIT);
				intent.setClass(DeviceViewActivity.this,
						DeviceEditActivity.class);
				startActivity(intent);
			}
		});
		
		mStartLiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsStartLive = true;
				GlobalAppManager globalManager = GlobalAppManager.getInstance();
				DeviceInfo deviceinfo_temp = null;
				for(DeviceInfo deviceinfo : globalManager.getDeviceList()){
					if(deviceinfo.getID() == getEditDevice().getID()){
						deviceinfo_temp = deviceinfo;
						break;
					}
				}
				// If the device is not in the global list, nothing is selected and the screen
				// stays open.
				if(deviceinfo_temp != null){
					globalManager.getSelectedList().clear();
					// Copies channels from the start of the list up to MAX_SELECTED_COUNT. For
					// example, with a limit of 4 and 16 channels, only channels at indexes 0–3 are
					// selected.
					for(int i=0; i<deviceinfo_temp.getChannelList().size() && i<FinalInfo.MAX_SELECTED_COUNT; i++){
						ChannelInfo channelinfo = deviceinfo_temp.getChannelList().get(i);
						SelectedItemInfo selectChannel = new SelectedItemInfo(channelinfo.getDeviceID(), channelinfo.getChannelType(), channelinfo.getChannelNo());
						globalManager.getSelectedList().add(selectChannel);
					}
					finish();
				}
			}
		});
	}
	
	private class SaveAsyncTask extends AsyncTask<Object, Object, Object> {
		
		private DeviceInfo mDeviceInfo;
		private boolean mIsAdd;
		
		public SaveAsyncTask(DeviceInfo device, boolean isAdd){
			this.mDeviceInfo = device;
			this.mIsAdd = isAdd;
		}

		@Override
		protected Object doInBackground(Object... args) {
			// Starts as FAIL, so a device missing from the list is reported as a failure.
			DeviceInfo.DEVICE_STATUS_ENUM ret = DeviceInfo.DEVICE_STATUS_ENUM.FAIL;

			if (!mIsAdd) {
				DeviceInfo tempDevice = null;
				for (DeviceInfo deviceinfo : GlobalAppManager.getInstance()
						.getDeviceList()) {
					if (deviceinfo.getID() == mDeviceInfo.getID()) {
						tempDevice = deviceinfo;
						break;
					}
				}

				if (null == tempDevice) {
					return ret;
				}

				// The edits go onto the instance in the global list, and it logs out so that the
				// next login uses the new settings.
				tempDevice.setValueDevice(mDeviceInfo);
				// modify device
				tempDevice.logout();
				ret = tempDevice.login();
				// The database update and channel rebuild run whatever the login returned.
				mDeviceManager.modifyDevice(tempDevice);
				mDeviceManager.reCreateDeviceChannels(tempDevice);

				// Results are copied back because onPostExecute reads only mDeviceInfo.
				mDeviceInfo.setLastErrorCode(tempDevice.getLastErrorCode());
				mDeviceInfo.setChannelCount(tempDevice.getChannelCount());
				mDeviceInfo.setIPChannelCount(tempDevice.getIPChannelCount());
				mDeviceInfo.setZeroChannelCount(tempDevice.getZeroChannelCount());
			} else {
				// add device
				ret = mDeviceInfo.login();
				if (mDeviceManager.addDevice(mDeviceInfo)) {
					// Clearing the new-device flag means a later save treats this device as
					// existing.
					setIsNewDevice(false);
				} else {
					ret = DeviceInfo.DEVICE_STATUS_ENUM.FAIL;
					mDeviceInfo.setLastErrorCode(mDeviceManager.getLastErrorCode());
				}
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			DeviceInfo.DEVICE_STATUS_ENUM ret = (DeviceInfo.DEVICE_STATUS_ENUM)result;
			
			mLeftButton.setEnabled(true);
			mRightButton.setEnabled(true);
			mStartLiveButton.setEnabled(true);
			setSaving(false);
			mProgressFrame.setVisibility(View.GONE);
			
			// Shows at least 1. For example, 0+0+0 shows "1", while 4+2+1 shows "7".
			if ((mDeviceInfo.getChannelCount()
					+ mDeviceInfo.getIPChannelCount()
					+ mDeviceInfo.getZeroChannelCount()) <= 1) {
				mChannelCountEditText.setText("1");
			} else {
				mChannelCountEditText
						.setText(""
								+ (mDeviceInfo.getChannelCount()
										+ mDeviceInfo.getIPChannelCount() + mDeviceInfo
										.getZeroChannelCount()));
			}
			
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == ret) {

				mLoginErrorEditText.setVisibility(View.VISIBLE);
				int error = mDeviceInfo.getLastErrorCode();
				String error_string = GlobalApplication.getInstance()
						.getInfoManager().getErrorStringByID(error);
				// The error text comes from InfoManager by code and is shown in square brackets.
				mLoginErrorEditText.setText("[" + error_string + "]");
			} else {
				mLoginErrorEditText.setVisibility(View.GONE);
			}
		}
		
	}
}
