/*
 * Shows the bundled HTML help pages in a WebView inside the base activity frame, picking Chinese
 * or English from the device locale. Back first walks the WebView history before leaving the
 * screen, and a long press on the title switches the network SDK's file logging on or off.
 */
package com.elvoro.iVMS.sysconfig;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;

import java.util.Locale;

/**
 * Help information page for this product
 */
public class HelpActivity extends BaseActivity {

    private WebView mWebView = null;
    private final static String TAG = "HelpActivity";
    /**
     * Static, so the logging toggle outlives this activity and is shared by every instance in the
     * process.
     */
    private static boolean mIsLogOpen = false;

    private void initViews() {
         mWebView = (WebView)findViewById(R.id.help_webview);
         mWebView.getSettings().setJavaScriptEnabled(true);

        super.setTitle(R.string.help); // Change the default title with the definition of help
        super.setToolbarVisible(false); // Sets tool bar hidden
        super.setUnderBarVisible(false); // Set the title bar below the bar is invisible
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector); // Back Button
        super.getLeftButton().setText(R.string.back);
        super.setRightButtonVisibility(View.INVISIBLE);
    }

    private void setListener() {
        super.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
        // Long press on the title toggles SDK logging to external storage
        super.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Log files go to a netsdklog folder under the primary external storage directory.
                final String path = Environment.getExternalStorageDirectory().getPath();
                mIsLogOpen = !mIsLogOpen;
                // Each long press flips the static flag, then passes 3 when switching on and 0
                // when switching off, using the same folder both times.
                if (mIsLogOpen) {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, path + "/netsdklog/",true);
                } else {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(0, path + "/netsdklog/",true);
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_activity);
        initViews();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, Back navigates within it; only when no history is left does
        // the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // The jump link back to the previous page
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, so the start page reloads each time the activity becomes visible
        // again, which drops any page history; any language other than "zh" gets the English page.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            mWebView.loadUrl("file:///android_asset/help/index_cn.html");
        } else {
            mWebView.loadUrl("file:///android_asset/help/index_en.html");
        }

    }
}
