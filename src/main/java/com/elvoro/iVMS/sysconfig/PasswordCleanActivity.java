/*
 * Asks for the stored password and removes it from the system_config preferences when the entry
 * matches. The left button finishes without changes; the right button checks the input, showing an
 * error toast on a mismatch and finishing after removal on a match.
 */
package com.elvoro.iVMS.sysconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomToast;

/**
 * 密码清除界面
 *
 */
public class PasswordCleanActivity extends BaseActivity {
    private EditText mPasswordEditText = null;
    
    private static final String TAG = "PasswordCleanActivity";
    
    private void initViews() {
        mPasswordEditText = (EditText)findViewById(R.id.password_old_edittext);
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        super.getLeftButton().setText(R.string.back);
        super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
        super.getRightButton().setText(R.string.save);
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
        super.setTitle(R.string.local_configure_please_input_password);
    }
    
    private void setListener() {
        super.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordCleanActivity.this.finish();
            }
        });
        
        super.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordEditText.getText().toString();
                SharedPreferences prefs = getSharedPreferences("system_config",
                    Context.MODE_PRIVATE);
                // The comparison is exact and case-sensitive against the stored value; when no
                // password is stored, the input is compared with the default passed to getString.
                if (!password.equals(prefs.getString("password", ""))) {
                    CustomToast.makeText(PasswordCleanActivity.this, 
                        R.string.password_error_wrong_password, Toast.LENGTH_SHORT).show();
                } else {
                    Editor editor = prefs.edit();
                    editor.remove("password");
                    // commit writes synchronously before finishing, so the removal is saved by the
                    // time the activity closes.
                    editor.commit();
                    PasswordCleanActivity.this.finish();
                } 
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.password_clean_activity);
        initViews();
        setListener();
    }
}
