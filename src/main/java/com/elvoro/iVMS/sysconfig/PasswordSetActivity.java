/*
 * Lets the user create a password, with no old password asked for. onCreate inflates the layout,
 * binds the two fields and sets up the navigation bar, then attaches listeners that read those
 * fields. Saving requires both fields to be non-empty and identical. On success the value is
 * written under SysConfigActivity's password key and the screen closes; otherwise a toast explains
 * the failure and nothing is stored.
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

public class PasswordSetActivity 
	extends BaseActivity
{
	private static final String TAG = "PasswordSetActivity";
	
	private EditText mNewPasswordEditText = null;
	private EditText mConfirmPasswordEditText = null;
	
	/**
	 * Only the new and confirm fields exist here, so saving overwrites whatever value is already
	 * stored under the key.
	 */
	private void initViews()
	{
		mNewPasswordEditText = (EditText)this.findViewById(R.id.password_new_edittext);
		mConfirmPasswordEditText = (EditText)this.findViewById(R.id.password_comfirm_edittext);
		
		this.setTitle(R.string.sysconfig_set_password);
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
				String newPassword = mNewPasswordEditText.getText().toString();
				String confirmPassword = mConfirmPasswordEditText.getText().toString();
				
				// The checks run in this order, so for example "abc" with an empty confirmation
				// reports the empty-field error rather than a mismatch.
				if (newPassword.length() == 0 || confirmPassword.length() == 0)
				{
					CustomToast.makeText(PasswordSetActivity.this, 
							R.string.password_error_cannot_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPassword.equals(confirmPassword))
				{
					CustomToast.makeText(PasswordSetActivity.this, 
							R.string.password_error_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				
				SharedPreferences preferences = 
						getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The field is read again here; its text equals newPassword, which has already
				// been checked against the confirmation.
				editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, mNewPasswordEditText.getText().toString());
				// commit blocks until the write is done, so SysConfigActivity's onStart sees the
				// new password after finish.
				editor.commit();
				
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_set_activity);
		
		initViews();
		
		setListener();
	}
	
}
