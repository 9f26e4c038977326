/*
 * Shows the about layout inside the shared base activity frame, hides its tool bar, under bar and
 * right button, and turns the left button into a back button that finishes the activity.
 */
package com.elvoro.iVMS.sysconfig;

import android.os.Bundle;
import android.view.View;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity {
    private void initViews() {
        // Only the base frame is adjusted here; the about content itself comes entirely from the
        // layout.
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        super.getLeftButton().setText(R.string.back);
        super.setRightButtonVisibility(View.INVISIBLE);
    }
    
    private void setListener() {
        super.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_activity);
        initViews();
        setListener();
    }
}
