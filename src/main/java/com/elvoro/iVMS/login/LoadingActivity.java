/*
 * Launch screen that, when an application password is stored, first asks for it and only then
 * starts background initialization. LoadingTask opens the database and applies first-run settings
 * when the installed version code is newer than the stored one. It then configures the network SDK
 * and loads devices, favorites and selected channels into the global managers, keeping the screen
 * up for at least LOAD_MIN_TIME. When it finishes, the UI thread opens the guide screen on a first
 * run of a new version and the live-view screen otherwise, then closes this activity.
 */
package com.elvoro.iVMS.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.playback.TimeBarShowInfo;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.sysconfig.CheckUpdates;
import com.elvoro.iVMS.util.FinalInfo;

public class LoadingActivity extends Activity {

	public String TAG = "LoadingActivity";
	
	/**
	 * Minimum time in milliseconds the loading screen stays visible, with initialization time
	 * counted toward it.
	 */
	private static final long LOAD_MIN_TIME = 1800;
	
	/**
	 * Password read from system_config in onCreate. An empty string means none is set, and the
	 * dialog check compares the input against it.
	 */
	private String mPassword;
	
	private AlertDialog mErrorDialog;
	private EditText mPasswordEditText;
	private AlertDialog mPasswordDialog;
	
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread,
	 * which AsyncTask runs only after doInBackground returns.
	 */
	private boolean mIsFirstRunningApp = false;
	
	private class LoadingTask extends AsyncTask<Object, Object, Object> {

		
		@Override
		protected Object doInBackground(Object... params) {
			long startTime = System.currentTimeMillis();
            // 初始化通用信息
            BaseActivity.initAppInfo(LoadingActivity.this);
			GlobalAppManager.getInstance().initDB(LoadingActivity.this);
			SharedPreferences sharedPreferences = getSharedPreferences("system_config", Context.MODE_PRIVATE);
			// currentVersionCode is the stored value, defaulting to 0 when absent, and
			// saveVersionCode is the installed one. For example, stored 0 and installed 12 gives a
			// first run, while equal values skip the block.
			int currentVersionCode = sharedPreferences.getInt("current_version_code", 0);
			int saveVersionCode = CheckUpdates.getCurVersionCode(LoadingActivity.this);
			if (currentVersionCode < saveVersionCode) {
				mIsFirstRunningApp = true;
				Editor editor = sharedPreferences.edit();
				// Storing the installed version here makes this block run once per upgrade. The
				// four flags are reset to true, and commit writes synchronously on this worker
				// thread.
				editor.putInt("current_version_code", saveVersionCode);
				editor.putBoolean("real_play",true);
				editor.putBoolean("guide_menu",true);
				editor.putBoolean("check_channel", true);
				editor.putBoolean("start_live", true);
				editor.commit();
				
				// The shared device list is filled from the database before its size is checked,
				// so the preset device below is added only when none are stored.
				GlobalAppManager.getInstance().getDbEngine().getDeviceList(GlobalAppManager.getInstance().getDeviceList());
				if(GlobalAppManager.getInstance().getDeviceList().size() == 0){
					DeviceInfo deviceInfo = new DeviceInfo("Demo", "", FinalInfo.REG_MODE_IP_DOMAIN, "203.0.113.18", 8800, "admin", "PASSWORD_PLACEHOLDER");
					GlobalAppManager.getInstance().getDeviceManager().addDevice(deviceInfo);
				}
			}

			GlobalAppManager.getInstance().configNetSDK(LoadingActivity.this);
			
			// 获取所有的设备信息
			GlobalAppManager.getInstance().getDeviceManager().getDeviceList();
			// 获取所有的收藏信息
			GlobalAppManager.getInstance().getFavoriteManager().getAllFavorites();
			// 获取所有的选择通道信息
			GlobalAppManager.getInstance().getSelectedChannelManager().getAllSelected();
            
			// Pads the run to LOAD_MIN_TIME. If loading took 500 ms the thread sleeps 1300 ms; if
			// it took 2000 ms it does not sleep.
			long elapsedTime = System.currentTimeMillis() - startTime;
			if (elapsedTime < LOAD_MIN_TIME) {
				long time = LOAD_MIN_TIME - elapsedTime;
				try {
					Thread.sleep(time);
				} catch (InterruptedException exception) {
					// An interrupt only cuts the wait short, and loading still completes.
					exception.printStackTrace();
				}
			}
			
			// 初始化录像回放的默认日历
			TimeBarShowInfo.setDefaultSearchCalendar();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (mIsFirstRunningApp) {
			startGuideActivity();
			} else {
				startMainActivity();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, otherwise
		// Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		// Both dialogs are built before either can be shown. The error dialog's OK button reopens
		// mPasswordDialog, so the two depend on each other.
		createCheckPasswordDialog();
		
		createErrorDialog();
		
		SharedPreferences sharedPreferences = getSharedPreferences("system_config", Context.MODE_PRIVATE);
		boolean isSetPassword = false;
		if (sharedPreferences != null) {
			mPassword = sharedPreferences.getString("password", "");
			if (mPassword.length() == 0) {
				isSetPassword = false;
			} else {
				isSetPassword = true;
			}
		}
		
		if (isSetPassword) {
			mPasswordDialog.show();
		} else {
			LoadingTask loadingTask = new LoadingTask();
			// With no password set, loading starts at once. The null parameters are never read by
			// doInBackground.
			loadingTask.execute(null, null, null);
		}
	}
	
	private void createCheckPasswordDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		mPasswordEditText = (EditText) view.findViewById(R.id.password_edit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.local_configure_please_input_password);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = mPasswordEditText.getText().toString();
				// Only an exact, non-empty match starts loading. After a wrong or empty entry the
				// field is cleared and the error dialog says which case occurred, then leads back
				// here, so retries are unlimited.
				if (password != null && !password.equals("") && password.equals(mPassword)) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					
					LoadingTask loadingTask = new LoadingTask();
					loadingTask.execute(null, null, null);
				} else {
					mPasswordEditText.setText("");
					String errorMessage;
					if (password != null && !password.equals("")) {
						errorMessage = GlobalApplication.getInstance().getResources().getString(R.string.password_error_wrong_password);
					} else {
						errorMessage = GlobalApplication.getInstance().getResources().getString(R.string.device_password_null);
					}
					mErrorDialog.setMessage(errorMessage);
					mErrorDialog.show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes the activity without loading anything.
				finish();
			}
		});
		
		mPasswordDialog = builder.create();
	}
	
	private void createErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.password_error_wrong_password);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPasswordDialog.show();
			}
		});
		mErrorDialog = builder.create();
	}
	
	private void startGuideActivity() {
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, GuideActivity.class);
		startActivity(intent);
		// finish removes the loading screen, so Back does not return to it.
		finish();
	}
	
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, RealPlayActivity.class);
		startActivityForResult(intent, 0);
		finish();
	}
}
