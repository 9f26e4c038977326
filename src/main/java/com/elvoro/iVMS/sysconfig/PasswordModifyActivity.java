/*
 * Lets the user replace the stored password after proving they know the old one. onCreate inflates
 * the layout and binds the fields before attaching listeners, because the listeners read those
 * fields. The save button checks three things in order: the old password must equal the value
 * stored under SysConfigActivity's password key, both new fields must be non-empty, and the two
 * new fields must be equal. Only when all three pass is the new value written and the screen
 * closed. Each failed check shows a short toast and leaves the screen open.
 */
package com.elvoro.iVMS.sysconfig;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomToast;

public class PasswordModifyActivity 
	extends BaseActivity
{
	private static final String TAG = "PasswordModifyActivity";
	
	private EditText mOldPasswordEditText = null;
	private EditText mNewPasswordEditText = null;
	private EditText mConfirmPasswordEditText = null;
	
	/**
	 * Binds the three input fields and turns the navigation bar's left and right buttons into back
	 * and save; the toolbar and under bar are hidden on this screen.
	 */
	private void initViews()
	{
		mOldPasswordEditText = (EditText)this.findViewById(R.id.password_old_edittext);
		mNewPasswordEditText = (EditText)this.findViewById(R.id.password_new_edittext);
		mConfirmPasswordEditText = (EditText)this.findViewById(R.id.password_comfirm_edittext);
		
		this.setTitle(R.string.sysconfig_modify_password);
		this.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		this.getLeftButton().setText(R.string.back);
		this.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		this.getRightButton().setText(R.string.save);
		this.setToolbarVisible(false);
		this.setUnderBarVisible(false);
	}
	
	private void setListener()
	{
		// Back to sysconfig activity
		this.getLeftButton().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Save password
		this.getRightButton().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String oldPassword = mOldPasswordEditText.getText().toString();
				String newPassword = mNewPasswordEditText.getText().toString();
				String confirmPassword = mConfirmPasswordEditText.getText().toString();
				
				SharedPreferences preferences = 
						getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, MODE_PRIVATE);
				
				// When no password is stored the lookup returns an empty string, so an empty
				// old-password field passes this check.
				if (!oldPassword.equals(preferences.getString(SysConfigActivity.PREFERENCE_PASSWORD, "")))
				{
					CustomToast.makeText(PasswordModifyActivity.this, 
							R.string.password_error_old_password_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				// Emptiness is tested before the match check, so a blank new field reports the
				// empty-field error even if the two fields differ.
				if (newPassword.length() == 0 || confirmPassword.length() == 0)
				{
					CustomToast.makeText(PasswordModifyActivity.this, 
							R.string.password_error_cannot_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPassword.equals(confirmPassword))
				{
					CustomToast.makeText(PasswordModifyActivity.this, 
							R.string.password_error_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Save password
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, newPassword);
				// commit writes synchronously, so the new value is stored before finish returns to
				// the settings screen, whose onStart reloads it.
				editor.commit();
				
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_modify_activity);
		
		initViews();
		
		setListener();
	}
	
}
