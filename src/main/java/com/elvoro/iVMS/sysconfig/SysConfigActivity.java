/*
 * Hosts the settings menu: items for setting, clearing or modifying the password, checking for
 * updates, help, about and new features. Two flags, mIsSetPassword and mHasNewVersion, are loaded
 * from the system_config preferences by loadSysConfiguration and then pushed into the views by
 * updateViewsStatus. These two calls run as a pair in onStart and again in the update-check
 * callback, so the menu reflects changes made by the screens it launches. onCreate binds the views
 * in initViews before setListener, since the listeners attach to those layouts. The preference
 * file name and password key are also read by the password screens.
 */
package com.elvoro.iVMS.sysconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.guide.GuideActivity;

public class SysConfigActivity 
	extends BaseActivity
	implements CheckUpdates.ICheckUpdateCallback
{
	private static final String TAG = "SysConfigActivity";
	
	/**
	 * Name of the private preference file; the other PREFERENCE_ constants are keys inside it.
	 */
	public static final String PREFERENCE_STRING 							= "system_config";
	public static final String PREFERENCE_PASSWORD 							= "password";
	public static final String PREFERENCE_GUIDE_MENU_FIRST 					= "guide_menu";
	public static final String PREFERENCE_GUIDE_REALPLAY_FIRST 				= "real_play";
	public static final String PREFERENCE_GUIDE_START_LIVE_FIRST 			= "start_live";
	public static final String PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST 		= "check_channel";
	public static final String PREFERENCE_UPDATE_CANCEL 					= "update_set_cancel";
	public static final String PREFERENCE_UPDATE_VERSION 					= "update_version";
	public static final String PREFERENCE_UPDATE_VERSION_CODE 				= "update_version_code";
	public static final String PREFERENCE_UPDATE_RECENT_CHANGES 			= "update_recent_changes";
	public static final String PREFERENCE_CURRENT_VERSION_CODE				= "current_version_code";
	
	private LinearLayout mPasswordSetLayout 	= null;
	private LinearLayout mPasswordModifyLayout 	= null;
	private LinearLayout mCheckUpdateLayout 	= null;
	private LinearLayout mHelpLayout 			= null;
	private LinearLayout mAboutLayout 			= null;
	private LinearLayout mNewFeaturesLayout 	= null;
	private TextView mUpdateTextView 			= null;
	private TextView mUpdateNewTextView 		= null;
	private ImageView mUpdateImageView 			= null;
	private TextView mPasswordSetTextView 		= null;
	private TextView mPasswordModifyTextView 	= null;
	
	/**
	 * Both flags are recomputed by loadSysConfiguration. mHasNewVersion is read only by
	 * updateViewsStatus; mIsSetPassword is also read by the password item's click handler.
	 */
	private boolean mIsSetPassword 				= false;
	private boolean mHasNewVersion 				= false;
	
	/*** Callback for querying version info ***/
	public interface QueryVerionInfoCallback
	{
		public void OnQueryVerionInfoCallback(boolean isFinished, int versionID);
	}
	
	/**
	 * Maps the two flags onto the menu. With a password stored, the first item offers clearing and
	 * the modify item is enabled; without one, it offers setting and modify is disabled. A pending
	 * new version shows the new label in place of the update icon.
	 */
	private void updateViewsStatus()
	{
		// Password item display
		if (mIsSetPassword)
		{
			mPasswordSetTextView.setText(R.string.sysconfig_clean_password);
			mPasswordModifyLayout.setEnabled(true);
			mPasswordModifyTextView.setEnabled(true);
		}
		else
		{
			mPasswordSetTextView.setText(R.string.sysconfig_set_password);
			mPasswordModifyLayout.setEnabled(false);
			mPasswordModifyTextView.setEnabled(false);
		}
		
		// Update item display
		if (mHasNewVersion)
		{
			mUpdateNewTextView.setVisibility(View.VISIBLE);
			mUpdateImageView.setVisibility(View.GONE);
		}
		else
		{
			mUpdateNewTextView.setVisibility(View.GONE);
			mUpdateImageView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews()
	{
		this.setTitle(R.string.configure);
		
		mPasswordSetLayout 		= (LinearLayout)this.findViewById(R.id.sysconfig_password_set_layout);
		mPasswordModifyLayout 	= (LinearLayout)this.findViewById(R.id.sysconfig_password_cancel_layout);
		mCheckUpdateLayout 		= (LinearLayout)this.findViewById(R.id.sysconfig_update_layout);
		mHelpLayout 			= (LinearLayout)this.findViewById(R.id.sysconfig_help_layout);
		mAboutLayout 			= (LinearLayout)this.findViewById(R.id.sysconfig_about_layout);
		mNewFeaturesLayout 		= (LinearLayout)this.findViewById(R.id.sysconfig_new_features_layout);
		
		mUpdateTextView 		= (TextView)this.findViewById(R.id.sysconfig_update_textview);
		mUpdateNewTextView 		= (TextView)this.findViewById(R.id.sysconfig_update_new_textview);
		mUpdateImageView 		= (ImageView)this.findViewById(R.id.sysconfig_update_imageview);
		
		mPasswordSetTextView 	= (TextView)this.findViewById(R.id.sysconfig_password_set_textview);
		mPasswordModifyTextView = (TextView)this.findViewById(R.id.sysconfig_password_modify_textview);
		
		this.setToolbarVisible(false);
		this.setUnderBarVisible(false);
		this.setRightButtonVisibility(View.INVISIBLE);
		
		// Disable the update item when querying the version is not supported
		if (!CheckUpdates.isUpdateQuerySupported(this))
		{
			mCheckUpdateLayout.setEnabled(false);
			mUpdateTextView.setEnabled(false);
		}
	}
	
	private void loadSysConfiguration()
	{
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_STRING, MODE_PRIVATE);
		
		if (preferences != null)
		{
			// Is there a password existed?
			if (preferences.getString(PREFERENCE_PASSWORD, "").length() == 0)
			{
				mIsSetPassword = false;
			}
			else
			{
				mIsSetPassword = true;
			}
		}
		else
		{
			mIsSetPassword = false;
		}
		
		// Is there a new version occurred?
		int newVersionCode = preferences.getInt(SysConfigActivity.PREFERENCE_UPDATE_VERSION_CODE, 1);
		int curVersionCode = CheckUpdates.getCurVersionCode(this);
		if (newVersionCode > curVersionCode)
		{
			mHasNewVersion = true;
		}
		else
		{
			mHasNewVersion = false;
		}
	}
	
	private void setListener()
	{
		// Set new password or clean old password
		mPasswordSetLayout.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Set new password
				if (!mIsSetPassword)
				{
					Intent intent4PasswordSet = new Intent();
					intent4PasswordSet.setClass(SysConfigActivity.this, PasswordSetActivity.class);
					startActivity(intent4PasswordSet);
				}
				else
				{
					// Clean old password
					Intent intent4PasswordClean = new Intent();
					intent4PasswordClean.setClass(SysConfigActivity.this, PasswordCleanActivity.class);
					startActivity(intent4PasswordClean);
				}
			}
		});
		
		// Modify password
		mPasswordModifyLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent4Modify = new Intent();
				intent4Modify.setClass(SysConfigActivity.this, PasswordModifyActivity.class);
				startActivity(intent4Modify);
			}
		});
		
		// Check updates
		mCheckUpdateLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A new CheckUpdates is built on each tap, with this activity as the callback
				// target, so onCheckUpdateCallback refreshes the menu afterwards.
				CheckUpdates checkUpdates = new CheckUpdates(SysConfigActivity.this);
				checkUpdates.startCheckUpdatesTask(false, SysConfigActivity.this);
			}
		});
		
		// Help
		mHelpLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent4Help = new Intent();
				intent4Help.setClass(SysConfigActivity.this, HelpActivity.class);
				startActivity(intent4Help);
			}
		});
		
		// About
		mAboutLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent4About = new Intent();
				intent4About.setClass(SysConfigActivity.this, AboutActivity.class);
				startActivity(intent4About);
			}
		});
		
		// New features
		mNewFeaturesLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent4NewFeatures = new Intent();
				intent4NewFeatures.putExtra("new_feature", true);
				intent4NewFeatures.setClass(SysConfigActivity.this, GuideActivity.class);
				startActivity(intent4NewFeatures);
			}
		});
	}
	
	/**
	 * The arguments are not read; the flags are reloaded from preferences and the views redrawn,
	 * exactly as in onStart.
	 */
	@Override
	public void onCheckUpdateCallback(int errorCode, boolean hasNewVersion, int versionCode)
	{
		loadSysConfiguration();
		updateViewsStatus();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sysconfig_activity);
		
		initViews();
		
		setListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reloading here rather than in onCreate means that returning from the password screens
	 * refreshes the flags and views.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		loadSysConfiguration();
		updateViewsStatus();
	}
}
