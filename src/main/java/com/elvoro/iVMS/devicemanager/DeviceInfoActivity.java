/*
 * Abstract base for the device add, edit and view forms. onCreate loads the layout, calls
 * getSavedData, reads the action type from the launching intent, binds every widget in findViews,
 * fills them through initComponentsContent and finally lets the subclass attach listeners via
 * setListener. Field values come from getEditDevice(), or from defaults when the edit action runs
 * for a new device. The device's registration mode decides both the marker label and whether the
 * DDNS rows or the IP/domain rows are shown. onPause calls savedData, pairing with the
 * getSavedData call at creation.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.util.FinalInfo;
import com.elvoro.iVMS.util.Utility;

/**
 * Subclasses supply setListener. The order of steps in onCreate matters because every view field
 * stays null until findViews runs.
 */
public abstract class DeviceInfoActivity extends DeviceBaseActivity {
	
	protected DeviceManager mDeviceManager;
	
	/**
	 * 操作的动作类型，添加，修改，还是查看设备，不同的动作，显示不同的信息，并且操作也不一样
	 */
	protected int mActionType = FinalInfo.DEVICE_ACTION_EDIT;						
	
	/**设备名称输入框*/
	protected EditText mDeviceNameEditText;	
	
	/**IP地址或域名输入框*/
	protected EditText mIpDomainAddressEditText;
	
	/**端口号输入框*/	
	protected EditText mIpDomainPortEditText;
	
	/**用户名称输入框*/	
	protected EditText mUserNameEditText;	
	
	/**密码输入框*/
	protected EditText mPasswordEditText;
	
	/**通道数输入框*/
	protected EditText mChannelCountEditText;
	
	/**登录错误信息框*/
	protected EditText mLoginErrorEditText;
	
	/**连接类型输入框*/
	protected TextView mRegTypeEditText;
	
	/**开始预览按钮*/
	protected Button mStartLiveButton;
	
	/**
	 * Navigation bar buttons: the left one is always set up as a back button, while the right
	 * one's background and text depend on the action type.
	 */
	protected Button mLeftButton;
	protected Button mRightButton;
	
	protected TextView mIpDomainTextView;
	/**操作进度条*/
	protected RelativeLayout mProgressFrame;
	
	protected TextView mIpDomainAddressTextView;
	/**
	 * Address row for IP/domain mode; showDDNSMode hides it and showIPDomainMode shows it.
	 */
	protected TableRow mIpDomainAddressRow;
	protected ImageView mIpDomainAddressLine;
	
	protected TextView mDDNSAddressTextView;
	/**
	 * Shown only for the easy DDNS and IP server modes, hidden in IP/domain mode.
	 */
	protected TableRow mDDNSAddressRow;
	/**DDNS地址输入框*/
	protected EditText mDDNSAddressEditText;
	protected ImageView mDDNSAddressLine;
	
	protected TextView mDDNSMarkerTextView;
	/**
	 * Its label text is set by refreshTextComponents according to the registration mode.
	 */
	protected TableRow mDDNSMarkerRow;
	protected ImageView mDDNSMarkerLine;
	/**DDNS标识输入框*/
	protected EditText mDDNSMarkerEditText;
	
	/**
	 * Port row; like the address row it is visible only in IP/domain mode.
	 */
	protected TableRow mIpDomainPortRow;
	protected ImageView mIpDomainPortLine;
	
	protected LinearLayout mRegTypeLayout;

	protected ImageView mDeviceNameLine;
	protected ImageView mUserNameLine;
	protected ImageView mPasswordLine;
	protected ImageView mChannelNumLine;
	protected ImageView mRegTypeArrow;
	protected ImageView mRegTypeLine;
	
	/**
	 * Static, so it is shared across screens rather than held per instance; DeviceListActivity
	 * reads it in onStart, finishes with RESULT_OK when it is true and then resets it to false.
	 */
	public static boolean mIsStartLive = false;
	
	/**
	 * Must run after setContentView and after the action type is set, because it looks up views in
	 * the current layout and picks the right-button style from getActionType().
	 */
	private void findViews() {
		mLeftButton = (Button) findViewById(R.id.base_left_button);
		mRightButton = (Button) findViewById(R.id.base_right_button);
		
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mLeftButton.setText(R.string.back);
		
		//根据操作类型设置右侧按钮背景
		switch (getActionType())
		{
		    case FinalInfo.DEVICE_ACTION_EDIT:
		    {
		        mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		        mRightButton.setText(R.string.save);
		    }
		    break;
		    
		    case FinalInfo.DEVICE_ACTION_VIEW:
		    {
		        mRightButton.setBackgroundResource(R.drawable.navigationbar_edit_button_selector);
		        mRightButton.setText(R.string.edit);
		    }
		    break;
		    
		    case FinalInfo.DEVICE_ACTION_SAVE:
		    {
                mRightButton.setBackgroundResource(R.drawable.navigationbar_edit_button_selector);
                mRightButton.setText(R.string.edit);
            }
		    break;
		    default:
		        break;
		}
		
		// The remaining lookups only cache widgets and fill nothing, so every field must be
		// assigned here before initComponentsContent reads or writes them.
		mDeviceNameEditText = (EditText) findViewById(R.id.deviceedit_devicename_editview);
		mDeviceNameLine = (ImageView)findViewById(R.id.deviceedit_devicename_line);
		mRegTypeLayout = (LinearLayout)findViewById(R.id.deviceedit_deviceregtype_layout);
		mRegTypeEditText = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
		mRegTypeLine = (ImageView)findViewById(R.id.deviceedit_deviceregtype_line);
		mRegTypeArrow = (ImageView)findViewById(R.id.deviceedit_deviceregtype_arrow);
		
		
		mIpDomainAddressRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);
		mIpDomainAddressTextView = (TextView) findViewById(R.id.deviceedit_ipdomain_address_textview);
		mIpDomainAddressEditText = (EditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
		mIpDomainAddressLine = (ImageView)findViewById(R.id.deviceedit_ipdomain_address_line);

		mDDNSAddressRow = (TableRow) findViewById(R.id.deviceedit_ddns_address_row);
		mDDNSAddressTextView = (TextView) findViewById(R.id.deviceedit_ddns_address_textview);
		mDDNSAddressEditText = (EditText) findViewById(R.id.deviceedit_ddns_address_editview);
		mDDNSAddressLine = (ImageView)findViewById(R.id.deviceedit_ddns_address_line);

		mDDNSMarkerRow = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
		mDDNSMarkerTextView = (TextView) findViewById(R.id.deviceedit_ddns_marker_textview);
		mDDNSMarkerEditText = (EditText) findViewById(R.id.deviceedit_ddns_marker_editview);
		mDDNSMarkerLine = (ImageView)findViewById(R.id.deviceedit_ddns_marker_line);

		mIpDomainPortRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);
		mIpDomainTextView = (TextView)findViewById(R.id.deviceedit_ipdomain_port_textview);
		mIpDomainPortEditText = (EditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
		mIpDomainPortLine = (ImageView)findViewById(R.id.deviceedit_ipdomain_port_line);
		
		mUserNameEditText = (EditText) findViewById(R.id.deviceedit_username_editview);
		mUserNameLine = (ImageView)findViewById(R.id.deviceedit_username_line);
		
		mPasswordEditText = (EditText) findViewById(R.id.deviceedit_password_editview);
		mPasswordLine = (ImageView)findViewById(R.id.deviceedit_password_line);
		
		mChannelCountEditText = (EditText) findViewById(R.id.deviceedit_channel_count_editview);
		
		mLoginErrorEditText = (EditText)findViewById(R.id.deviceedit_channel_error_editview);
		
		mChannelNumLine = (ImageView)findViewById(R.id.deviceedit_channel_count_line);

		mProgressFrame = (RelativeLayout) findViewById(R.id.deviceedit_progress_frame);
		
		mStartLiveButton = (Button) findViewById(R.id.deviceedit_startlive_button);
		
	}
	
	/**
	 * Maps a registration mode to its display label; an unknown mode yields an empty string, so
	 * the type field shows blank instead of failing.
	 */
	protected String getRegisterString(int regMode) {
		
		String ret = "";
		Resources res = GlobalApplication.getInstance().getResources();
		
		switch (regMode) {
			
		case FinalInfo.REG_MODE_EASY_DDNS: {
			ret = res.getString(R.string.reg_easy_ddns);
		}
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN: {
			ret = res.getString(R.string.reg_ip_domain);
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			ret = res.getString(R.string.reg_ipserver);
		}
			break;
		default:
			break;
		}
		
		return ret;
	}
	/**
	 * Gives the label for the marker row: the domain text for easy DDNS, the marker text for IP
	 * server, and an empty string for IP/domain or any other mode.
	 */
	private String getDDNSAddressString(int regMode) {
		String ret = "";
		Resources res = GlobalApplication.getInstance().getResources();
		
		switch (regMode) {
			
		case FinalInfo.REG_MODE_EASY_DDNS: {
			ret = res.getString(R.string.device_domain);
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			ret = res.getString(R.string.device_marker);
		}
			break;
			
		default:
			break;
		}
		
		return ret;
		
	}
	
	/**
	 * Prefills the form for a brand-new device with a generated name, default credentials, the
	 * default port and the default channel count.
	 */
	private void initAddDeviceComponents() {
		
		String deviceName = "Demo01";
		Resources res = GlobalApplication.getInstance().getResources();
		
		// Tries size+1 candidate names against size existing devices, so at least one candidate is
		// free unless two candidates produce the same text; "Demo01" is kept only if none is free.
		// For example, with devices named using pad(1) and pad(3), i=0 is taken and i=1 yields the
		// pad(2) name.
		for(int i = 0; i < GlobalAppManager.getInstance().getDeviceList().size() + 1; i++) {
		    String name = res.getString(R.string.demo) + Utility.pad(i+1);
		    boolean isHave = false;
		    
		    // Each candidate is checked with a linear scan of the device list, so the whole search
		    // is quadratic in the device count.
		    for(DeviceInfo loopDeviceInfo : GlobalAppManager.getInstance().getDeviceList()) {
	            if(name.equals(loopDeviceInfo.getName())) {
	                isHave = true;
	                break;
	            }
	        }
		    if(isHave == false) {
		        deviceName = name;
		        break;
		    }
		}
		String userName = res.getString(R.string.default_username);
		String userPassword = res.getString(R.string.default_password);
		
		mDeviceNameEditText.setText(deviceName);
		// Always labels the type as easy DDNS, matching the mode DeviceListActivity assigns to a
		// new device before opening this form.
		mRegTypeEditText.setText(getRegisterString(FinalInfo.REG_MODE_EASY_DDNS));
		
		mIpDomainAddressEditText.setText("");
		mDDNSAddressEditText.setText("www.ddns-provider.example");
		mDDNSMarkerEditText.setText("");
		mIpDomainPortEditText.setText(FinalInfo.DEFAULT_PORT_IP_DOMAIN + "");
		mUserNameEditText.setText(userName);
		mPasswordEditText.setText(userPassword);
		
		mChannelCountEditText.setText(FinalInfo.DEFAULT_CHANNEL_COUNT + "");
		
		// Label and visibility updates read getEditDevice()'s own registration mode, not the text
		// just written to the type field.
		refreshTextComponents();
		showComponents();
	}
	
	/**
	 * Only the marker label depends on the mode here; in IP/domain mode showComponents hides the
	 * marker row, so its label is left unchanged.
	 */
	protected void refreshTextComponents() {
		
		int type = getEditDevice().getRegMode();
		
		switch (type) {
		
		case FinalInfo.REG_MODE_EASY_DDNS: {
			
			mDDNSMarkerTextView.setText(getDDNSAddressString(type));
			
		}
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN: {
			
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			
			mDDNSMarkerTextView.setText(getDDNSAddressString(type));
			
		}
			break;
		default:
			break;
		}
	}
	
	protected abstract void setListener();

	/**
	 * EDIT splits on isNewDevice(): new devices get defaults and existing ones get their stored
	 * values, while VIEW and SAVE always show stored values. An unknown action fills nothing, yet
	 * the cursor positioning still runs.
	 */
	private void initComponentsContent(int action) {
		
		switch (action) {
		case FinalInfo.DEVICE_ACTION_EDIT: {
			
			if(isNewDevice()) {
				initAddDeviceComponents();
			}else {
				initEditDeviceComponents();
			}
			
		}
			break;
			
		case FinalInfo.DEVICE_ACTION_VIEW: {
			initEditDeviceComponents();
		}
			break;
			
		case FinalInfo.DEVICE_ACTION_SAVE: {
			initEditDeviceComponents();
		}
			break;
		default:
			break;
		}
		
		initFocusPosition();
	}
	
	/**
	 * Copies the edit device into the form. The channel field shows the sum of the three channel
	 * counts; for example, 4 analog, 2 IP and 1 zero channel shows 7.
	 */
	private void initEditDeviceComponents() {
		
	    DeviceInfo deviceinfo = getEditDevice();
		String deviceName = deviceinfo.getName();
		int regMode = deviceinfo.getRegMode();
		String address = deviceinfo.getAddress();
		String ddns = deviceinfo.getDDNSAddress();
		String marker = deviceinfo.getDDNSMarker();
		int port = deviceinfo.getPort();
		String user = deviceinfo.getUserName();
		String pwd = deviceinfo.getPassword();
		int channelCount = deviceinfo.getChannelCount() + deviceinfo.getIPChannelCount() +deviceinfo.getZeroChannelCount();
		
		mDeviceNameEditText.setText(deviceName);
		mRegTypeEditText.setText(getRegisterString(regMode));
		mIpDomainAddressEditText.setText(address);
		mDDNSAddressEditText.setText(ddns);
		mDDNSMarkerEditText.setText(marker);
		mIpDomainPortEditText.setText(port + "");
		mUserNameEditText.setText(user);
		mPasswordEditText.setText(pwd);
		mChannelCountEditText.setText(channelCount + "");
		
		refreshTextComponents();
		
		showComponents();
	}
	
	/**
	 * 设置焦点位置
	 */
	private void initFocusPosition() {
	    if (mDeviceNameEditText.getText() != null) {
            String textToSet = mDeviceNameEditText.getText().toString();
            mDeviceNameEditText.setSelection(textToSet.length());
        }
	    if (mIpDomainAddressEditText.getText() != null) {
            String textToSet = mIpDomainAddressEditText.getText().toString();
            mIpDomainAddressEditText.setSelection(textToSet.length());
        }
	    if (mDDNSAddressEditText.getText() != null) {
            String textToSet = mDDNSAddressEditText.getText().toString();
            mDDNSAddressEditText.setSelection(textToSet.length());
        }
	    if (mDDNSMarkerEditText.getText() != null) {
            String textToSet = mDDNSMarkerEditText.getText().toString();
            mDDNSMarkerEditText.setSelection(textToSet.length());
        }
	    if (mIpDomainPortEditText.getText() != null) {
            String textToSet = mIpDomainPortEditText.getText().toString();
            mIpDomainPortEditText.setSelection(textToSet.length());
        }
	    if (mUserNameEditText.getText() != null) {
            String textToSet = mUserNameEditText.getText().toString();
            mUserNameEditText.setSelection(textToSet.length());
        }
	    if (mPasswordEditText.getText() != null) {
            String textToSet = mPasswordEditText.getText().toString();
            mPasswordEditText.setSelection(textToSet.length());
        }
	}
	
	protected int getActionType() {
		return mActionType;
	}
	private void setActionType(int actionType) {
		mActionType = actionType;
	}
	
	/**
	 * Chooses between the two field layouts by registration mode. Easy DDNS and IP server share
	 * the DDNS layout, and an unknown mode changes no visibility.
	 */
	protected void showComponents() {
		
		int type = getEditDevice().getRegMode();
		
		switch (type) {
			
		case FinalInfo.REG_MODE_EASY_DDNS: {
			showDDNSMode();
		}
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN: {
			showIPDomainMode();
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			showDDNSMode();
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each row and its divider line are toggled together so no stray separator remains, and GONE
	 * also frees the space the hidden rows would take.
	 */
	private void showDDNSMode() {
		
		mDDNSAddressRow.setVisibility(View.VISIBLE);
		mDDNSAddressLine.setVisibility(View.VISIBLE);
		mDDNSMarkerRow.setVisibility(View.VISIBLE);
		mDDNSMarkerLine.setVisibility(View.VISIBLE);
		
		mIpDomainAddressRow.setVisibility(View.GONE);
		mIpDomainAddressLine.setVisibility(View.GONE);
		mIpDomainPortRow.setVisibility(View.GONE);
		mIpDomainPortLine.setVisibility(View.GONE);
	}
	
	private void showIPDomainMode() {
		
		mIpDomainAddressRow.setVisibility(View.VISIBLE);
		mIpDomainAddressLine.setVisibility(View.VISIBLE);
		mIpDomainPortRow.setVisibility(View.VISIBLE);
		mIpDomainPortLine.setVisibility(View.VISIBLE);
		
		mDDNSAddressRow.setVisibility(View.GONE);
		mDDNSAddressLine.setVisibility(View.GONE);
		mDDNSMarkerRow.setVisibility(View.GONE);
		mDDNSMarkerLine.setVisibility(View.GONE);
	}
	
	
	/**
	 * Order is layout, saved data, action type, device manager, view lookup, content fill, then
	 * listeners; each step relies on the ones before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setToolbarVisible(false);
		setContentView(R.layout.deviceedit_activity);
		// Called before the form is filled, so anything it loads is in place when getEditDevice()
		// is read.
		getSavedData();
		Intent intent = getIntent();
		if (intent != null) {
			setActionType(intent.getIntExtra(FinalInfo.DEVICE_ACTION_KEY, FinalInfo.DEVICE_ACTION_EDIT));
		}
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
		
		findViews();
		initComponentsContent(getActionType());
		setListener();
	}
	
	/**
	 * Saves state each time the screen leaves the foreground, the counterpart of getSavedData in
	 * onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();	
		savedData();
	
	}
}
