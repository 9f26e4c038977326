/*
 * Base screen that wraps every subclass's layout in a shared frame: a navigation bar, a toolbar,
 * an under bar, a slide-in menu bar for switching between live view, playback, device management
 * and configuration, and a first-use guide overlay for that menu. In onCreate it first fills the
 * process-wide GlobalApplication and GlobalAppManager state through initAppInfo if the process is
 * not yet marked running, and then inflates the base layout and wires its listeners. Subclasses
 * call the overridden setContentView, which puts their layout inside the base content area instead
 * of replacing the frame. Started, stopped and screen on/off state are passed to subclasses
 * through isActivityStop and the onReceiveScreenBroadcastStatus hook.
 */
package com.elvoro.iVMS.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.devicemanager.DeviceListActivity;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.playback.PlayBackActivity;
import com.elvoro.iVMS.playback.TimeBarShowInfo;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.sysconfig.SysConfigActivity;
import com.elvoro.iVMS.util.FinalInfo.MAIN_ACTIVITY_ENUM;
import com.elvoro.iVMS.util.Utility;

import java.util.Locale;

/**
 * Subclasses are told apart by instanceof checks throughout, so the menu, the indicators and the
 * screen receiver all behave differently for RealPlayActivity, PlayBackActivity,
 * DeviceListActivity and SysConfigActivity.
 */
public class BaseActivity extends Activity {

    private View mSuperContentView; // 获取整个activity的布局
    private RelativeLayout mNavigationBar;
    private TextView mTitle;
    private Button mLeftButton;
    private Button mRightButton;
    private ViewGroup mContentView;
    private Toolbar mToolbar;
    private LinearLayout mMenuBar;
    private FrameLayout mLiveLayout;
    private ImageView mLiveMenuSelect;
    private FrameLayout mPlayBackLayout;
    private ImageView mPlayBackSelect;
    private FrameLayout mDeviceManagerLayout;
    private ImageView mDeviceManagerSelect;
    private FrameLayout mConfigureLayout;
    private ImageView mConfigureSelect;
    private LinearLayout mUnderBar;
    private Button mUnderBarLeftButton;
    private Button mUnderBarCenterButton;
    private Button mUnderBarRightButton;
    private RelativeLayout mGuideMenuFrame;
    private ImageView mGuideMenuLiveWord;
    private ImageView mGuideMenuPlayBackWord;
    private ImageView mGuideMenuDeviceManagerWord;
    private ImageView mGuideMenuConfigWord;
    private LinearLayout mGuideMenuTop;
    private LinearLayout mGuideMenuBottom;
    /**
     * Starts true, so the first hideMenuGuide call always writes the preference, even if
     * showMenuGuide never ran.
     */
    private boolean mIsFirstOpenMenu = true;
    private ScreenOnOrOffBroadcastReceiver mBroadcastReceiver;
    /**
     * Set false in onStart and true in onStop, so it is true only while the activity is not
     * visible.
     */
    private boolean mIsStop = false;
    /**
     * Guards the setContentView overrides; it stays false until onCreate has inflated the base
     * layout, so an earlier call does nothing.
     */
    private boolean mIsInit = false;

    /**
     * Looks up every frame view and places the guide labels. The plain findViewById calls work
     * only because onCreate has already made the inflated base layout the window content before
     * calling this.
     */
    private void findViews(final View v) {
        mNavigationBar = (RelativeLayout) v
                .findViewById(R.id.base_navigationbar);
        mTitle = (TextView) mNavigationBar
                .findViewById(R.id.base_navigationbar_title);
        mLeftButton = (Button) mNavigationBar.findViewById(R.id.base_left_button);
        mRightButton = (Button) mNavigationBar
                .findViewById(R.id.base_right_button);
        mContentView = (ViewGroup) v.findViewById(R.id.base_content);
        mToolbar = (Toolbar) v.findViewById(R.id.base_toolbar);
        mMenuBar = (LinearLayout) v.findViewById(R.id.menu_bar);
        mLiveLayout = (FrameLayout) findViewById(R.id.menu_live);
        mLiveMenuSelect = (ImageView) findViewById(R.id.menu_live_select);
        mPlayBackLayout = (FrameLayout) findViewById(R.id.menu_playback);
        mPlayBackSelect = (ImageView) findViewById(R.id.menu_playback_select);
        mDeviceManagerLayout = (FrameLayout) findViewById(R.id.menu_devicemanager);
        mDeviceManagerSelect = (ImageView) findViewById(R.id.menu_devicemanager_select);
        mConfigureLayout = (FrameLayout) findViewById(R.id.menu_configure);
        mConfigureSelect = (ImageView) findViewById(R.id.menu_configure_select);
        mUnderBar = (LinearLayout) v.findViewById(R.id.base_underbar);
        mUnderBarLeftButton = (Button) v
                .findViewById(R.id.base_underbar_left_button);
        mUnderBarCenterButton = (Button) v
                .findViewById(R.id.base_underbar_center_button);
        mUnderBarRightButton = (Button) v
                .findViewById(R.id.base_underbar_right_button);
        mGuideMenuFrame = (RelativeLayout) findViewById(R.id.guide_menu_frame);
        mGuideMenuLiveWord = (ImageView) findViewById(R.id.guide_menu_live_word);
        mGuideMenuPlayBackWord = (ImageView) findViewById(R.id.guide_menu_playback_word);
        mGuideMenuDeviceManagerWord = (ImageView) findViewById(R.id.guide_menu_devicemanager_word);
        mGuideMenuConfigWord = (ImageView) findViewById(R.id.guide_menu_config_word);
        // The language decides both the label images and the offset set used below, so the two
        // choices always match.
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            mGuideMenuLiveWord.setBackgroundResource(R.drawable.guide3_1);
            mGuideMenuPlayBackWord.setBackgroundResource(R.drawable.guide3_2);
            mGuideMenuDeviceManagerWord.setBackgroundResource(R.drawable.guide3_3);
            mGuideMenuConfigWord.setBackgroundResource(R.drawable.guide3_4);
        } else {
            mGuideMenuLiveWord.setBackgroundResource(R.drawable.en_guide3_1);
            mGuideMenuPlayBackWord.setBackgroundResource(R.drawable.en_guide3_2);
            mGuideMenuDeviceManagerWord.setBackgroundResource(R.drawable.en_guide3_3);
            mGuideMenuConfigWord.setBackgroundResource(R.drawable.en_guide3_4);
        }
        mGuideMenuTop = (LinearLayout) findViewById(R.id.guide_menu_top);
        mGuideMenuBottom = (LinearLayout) findViewById(R.id.guide_menu_bottom);
        // The guide labels are placed over the centres of four equal menu cells, which fall at
        // 1/8, 3/8, 5/8 and 7/8 of the screen width. For example, a 720 px wide screen gives
        // eighthWidth 90, so centres at 90, 270, 450 and 630, each moved left by its offset.
        float eighthWidth = (float) (GlobalApplication.getInstance()
                .getScreenWidth() * 1.0 / 8.0);
        RelativeLayout.LayoutParams liveParams = (LayoutParams) mGuideMenuLiveWord
                .getLayoutParams();
        RelativeLayout.LayoutParams playBackParams = (LayoutParams) mGuideMenuPlayBackWord
                .getLayoutParams();
        RelativeLayout.LayoutParams deviceManagerParams = (LayoutParams) mGuideMenuDeviceManagerWord
                .getLayoutParams();
        RelativeLayout.LayoutParams configParams = (LayoutParams) mGuideMenuConfigWord
                .getLayoutParams();
        // getDimension returns pixels for the current density, and the cast drops any fraction.
        int firstOffset = (int) getResources().getDimension(
                R.dimen.guide_menu_first_offset_zh);
        int secondOffset = (int) getResources().getDimension(
                R.dimen.guide_menu_second_offset_zh);
        int thirdOffset = (int) getResources().getDimension(
                R.dimen.guide_menu_third_offset_zh);
        int fourthOffset = (int) getResources().getDimension(
                R.dimen.guide_menu_forth_offset_zh);
        // Any language other than Chinese, including a region variant that reports another code,
        // uses the English offsets.
        if (!"zh".equals(language)) {
            firstOffset = (int) getResources().getDimension(
                    R.dimen.guide_menu_first_offset_en);
            secondOffset = (int) getResources().getDimension(
                    R.dimen.guide_menu_second_offset_en);
            thirdOffset = (int) getResources().getDimension(
                    R.dimen.guide_menu_third_offset_en);
            fourthOffset = (int) getResources().getDimension(
                    R.dimen.guide_menu_forth_offset_en);
        }
        // The margins are changed in place on the existing LayoutParams object; no setLayoutParams
        // call follows, so the new values take effect at the next layout pass.
        liveParams.leftMargin = (int) (eighthWidth - firstOffset);
        playBackParams.leftMargin = (int) (3 * eighthWidth - secondOffset);
        deviceManagerParams.leftMargin = (int) (5 * eighthWidth - thirdOffset);
        configParams.leftMargin = (int) (7 * eighthWidth - fourthOffset);
    }

    /**
     * Measures the screen and the fixed bar and padding sizes once and stores them in the
     * GlobalApplication singleton for the other screens to read. onCreate calls it only while the
     * process is not marked running, and the first line sets that flag.
     */
    public static void initAppInfo(Activity act) {
        GlobalApplication.getInstance().setProcessRunning(true);

        int screenWidth = 0;
        int screenHeight = 0;
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The tablet flag is stored before the height is read because it decides which height
        // source applies.
        boolean isTablet = Utility.isTablet(dm);
        GlobalApplication.getInstance().setIsTablet(isTablet);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (isTablet) {
            // On a tablet the display height is replaced by the value from
            // Utility.getTabletDisplayScreenHeight.
            screenHeight = Utility.getTabletDisplayScreenHeight(act);
        }
        GlobalApplication.getInstance().setScreenWidth(screenWidth);
        GlobalApplication.getInstance().setScreenHeight(screenHeight);
        int statusBarHeight = Utility.getStatusbarHeight(act);
        GlobalApplication.getInstance().setStatusBarHeight(statusBarHeight);
        // The title bar height is the intrinsic pixel height of the top bar image, not a dimension
        // resource.
        int titleBarHeight = GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.liveview_top_bar).
                getIntrinsicHeight();
        GlobalApplication.getInstance().setTitlebarHeight(titleBarHeight);
        int toolbarHeight = (int) GlobalApplication.getInstance()
                .getApplicationContext().getResources()
                .getDimension(R.dimen.toolbar_height);
        GlobalApplication.getInstance().setToolbarHeight(toolbarHeight);
        int controlbarHeight = (int) GlobalApplication.getInstance()
                .getApplicationContext().getResources()
                .getDimension(R.dimen.controlbar_height);
        GlobalApplication.getInstance().setControlbarHeight(controlbarHeight);
        int windowspace = (int) GlobalApplication.getInstance().getResources()
                .getDimension(R.dimen.surface_container_space);
        GlobalApplication.getInstance().setSurfaceFramePadding(windowspace);
        int space = (int) GlobalApplication.getInstance().getResources()
                .getDimension(R.dimen.window_container_space);
        GlobalApplication.getInstance().setWindowSpace(space);
        int windowinfoheight = (int) GlobalApplication.getInstance()
                .getResources().getDimension(R.dimen.window_text_height);
        GlobalApplication.getInstance().setWindowInfoHeight(windowinfoheight);
        // Height left for the video windows after taking off every bar. For example, a 1280 px
        // screen with a 50 px status bar, 96 px title bar, 80 px toolbar and 100 px control bar
        // leaves 1280 - 50 - 96 - 80 - 100 = 954 px.
        int allWindowHeight;
        if (isTablet) {
            allWindowHeight = screenHeight - statusBarHeight - titleBarHeight - toolbarHeight - controlbarHeight;
        } else {
            allWindowHeight = screenHeight - statusBarHeight - titleBarHeight - toolbarHeight - controlbarHeight;

        }
        GlobalApplication.getInstance().setAllWindowContainerHeight(
                allWindowHeight);
        // Each Rect receives the drawable's nine-patch padding, that is the insets its content
        // must keep from the edges.
        Rect liveRect = new Rect();
        GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.liveview_view_bg).getPadding(liveRect);
        GlobalApplication.getInstance().setLiveRect(liveRect);
        Rect controlBarRect = new Rect();
        GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.liveview_control_bg)
                .getPadding(controlBarRect);
        GlobalApplication.getInstance().setControlBarRect(controlBarRect);
        Rect skateRect = new Rect();
        GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.liveview_skate_bg).getPadding(skateRect);
        GlobalApplication.getInstance().setSkateRect(skateRect);
        int leftrightMargin = (int) GlobalApplication.getInstance()
                .getResources()
                .getDimension(R.dimen.landscape_pop_controlbar_leftright_margin);
        int width = GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.fullscreen_bar).getIntrinsicWidth();
        // The landscape control is as wide as the full-screen bar image plus a margin on each
        // side; for example a 600 px image with a 20 px margin gives 640 px.
        GlobalApplication.getInstance().setLandscapeControlWidth(
                width + leftrightMargin * 2);
        int height = GlobalApplication.getInstance().getResources()
                .getDrawable(R.drawable.fullscreen_bar).getIntrinsicHeight();
        GlobalApplication.getInstance().setLandscapeControlHeight(height);
    }

    /**
     * Screen on and off are broadcasts that can only be received by a receiver registered in code,
     * which is why it is registered here rather than declared.
     */
    private void registerScreenBroadcastReceiver() {
        mBroadcastReceiver = new ScreenOnOrOffBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void setActivityStop(boolean isStop) {
        mIsStop = isStop;
    }

    /**
     * The left navigation button opens the menu. One shared listener handles the menu bar and its
     * four items by view id, and a second one closes the guide overlay.
     */
    private void setListener() {
        mLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuButtonClick();
            }
        });
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // A tap on the menu bar's own background, outside the four items, just closes
                    // it.
                    case R.id.menu_bar: {
                        hideMenuBar();
                    }
                    break;
                    case R.id.menu_live: {
                        // Choosing the screen already shown only closes the menu; otherwise this
                        // screen is finished so the activity underneath shows again.
                        if (BaseActivity.this instanceof RealPlayActivity) {
                            hideMenuBar();
                        } else {
                            finish();
                        }
                        updateSelectImage(MAIN_ACTIVITY_ENUM.LIVE);
                    }
                    break;
                    case R.id.menu_playback: {
                        if (BaseActivity.this instanceof PlayBackActivity) {
                            hideMenuBar();
                        } else {
                            // Every screen except live view finishes itself before opening the
                            // target, so at most one of these screens sits above the live view.
                            // The live view stays open underneath.
                            if (!(BaseActivity.this instanceof RealPlayActivity)) {
                                finish();
                            }

                            gotoPlayBack();
                        }
                        updateSelectImage(MAIN_ACTIVITY_ENUM.PLAYBACK);
                    }
                    break;
                    case R.id.menu_devicemanager: {
                        if (BaseActivity.this instanceof DeviceListActivity) {
                            hideMenuBar();
                        } else {
                            if (!(BaseActivity.this instanceof RealPlayActivity)) {
                                finish();
                            }

                            gotoDeviceManager();
                        }
                        updateSelectImage(MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
                    }
                    break;
                    case R.id.menu_configure: {
                        if (BaseActivity.this instanceof SysConfigActivity) {
                            hideMenuBar();
                        } else {
                            if (!(BaseActivity.this instanceof RealPlayActivity)) {
                                finish();
                            }

                            gotoConfigure();
                        }
                        updateSelectImage(MAIN_ACTIVITY_ENUM.CONFIGURE);
                    }
                    break;
                    default: {
                        hideMenuBar();
                    }
                    break;
                }
                // Any tap on the menu also dismisses the first-use guide and records that it was
                // seen.
                hideMenuGuide();
            }
        };
        mMenuBar.setOnClickListener(listener);
        mLiveLayout.setOnClickListener(listener);
        mPlayBackLayout.setOnClickListener(listener);
        mDeviceManagerLayout.setOnClickListener(listener);
        mConfigureLayout.setOnClickListener(listener);
        OnClickListener guideMenuListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuGuide();
            }
        };
        mGuideMenuTop.setOnClickListener(guideMenuListener);
        mGuideMenuBottom.setOnClickListener(guideMenuListener);
    }

    private void unRegisterScreenBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Hides all four indicators and then shows only the chosen one, so at most one is ever
     * visible; any other value leaves all of them hidden.
     */
    private void updateSelectImage(MAIN_ACTIVITY_ENUM selectActivity) {
        mLiveMenuSelect.setVisibility(View.GONE);
        mPlayBackSelect.setVisibility(View.GONE);
        mDeviceManagerSelect.setVisibility(View.GONE);
        mConfigureSelect.setVisibility(View.GONE);
        switch (selectActivity) {
            case LIVE: {
                mLiveMenuSelect.setVisibility(View.VISIBLE);
            }
            break;
            case PLAYBACK: {
                mPlayBackSelect.setVisibility(View.VISIBLE);
            }
            break;
            case DEVICEMANAGER: {
                mDeviceManagerSelect.setVisibility(View.VISIBLE);
            }
            break;
            case CONFIGURE: {
                mConfigureSelect.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public RelativeLayout getNavigationBar() {
        return mNavigationBar;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public Button getUnderBarCenterButton() {
        return mUnderBarCenterButton;
    }

    public Button getUnderBarLeftButton() {
        return mUnderBarLeftButton;
    }

    public Button getUnderBarRightButton() {
        return mUnderBarRightButton;
    }

    /**
     * The request codes 4, 3 and 2 in these three methods tell the results of the opened screens
     * apart in onActivityResult.
     */
    protected void gotoConfigure() {
        Intent intent = new Intent();
        intent.setClass(this, SysConfigActivity.class);
        startActivityForResult(intent, 4);
    }

    protected void gotoDeviceManager() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceListActivity.class);
        startActivityForResult(intent, 3);
    }

    protected void gotoPlayBack() {
        Intent intent = new Intent();
        intent.setClass(this, PlayBackActivity.class);
        startActivityForResult(intent, 2);
    }

    protected void hideMenuBar() {
        mMenuBar.setVisibility(View.GONE);
    }

    /**
     * Saves false under the guide_menu key in the private system_config preferences, so
     * showMenuGuide no longer shows the overlay in later sessions. commit writes synchronously.
     */
    public void hideMenuGuide() {
        if (mIsFirstOpenMenu) {
            SharedPreferences preferences = getSharedPreferences(
                    "system_config", Context.MODE_PRIVATE);
            Editor edit = preferences.edit();
            edit.putBoolean("guide_menu", false);
            edit.commit();
            mGuideMenuFrame.setVisibility(View.GONE);
            mIsFirstOpenMenu = false;
        }
    }

    /**
     * Asks the whole base layout, not just the content area, to measure and lay itself out again.
     */
    public void invalidate() {
        mSuperContentView.requestLayout();
    }

    public boolean isActivityStop() {
        return mIsStop;
    }

    /**
     * Any orientation other than landscape, including undefined or square, gives false.
     */
    protected boolean isLandscape() {
        boolean isLandscape = false;
        Configuration config = getResources().getConfiguration();
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
        }
        return isLandscape;
    }

    /**
     * Opens the menu and marks the entry for the current screen. A subclass that is none of the
     * four screens leaves the indicators as they were last set.
     */
    public void menuButtonClick() {
        showMenuBar();
        if (this instanceof RealPlayActivity) {
            updateSelectImage(MAIN_ACTIVITY_ENUM.LIVE);
        } else if (this instanceof PlayBackActivity) {
            updateSelectImage(MAIN_ACTIVITY_ENUM.PLAYBACK);
        } else if (this instanceof DeviceListActivity) {
            updateSelectImage(MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
        } else if (this instanceof SysConfigActivity) {
            updateSelectImage(MAIN_ACTIVITY_ENUM.CONFIGURE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set on the window, so it runs
        // before the base layout is attached below.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The process-wide setup runs once per process: initAppInfo marks the process as running,
        // so later activities skip this block. It loads the database, device list, favourites and
        // selected channels, and configures the network SDK before any screen uses them.
        if (!GlobalApplication.getInstance().isProcessRunning()) {
            initAppInfo(this);
            GlobalAppManager.getInstance().initDB(this);
            GlobalAppManager.getInstance().getDeviceManager().getDeviceList();
            GlobalAppManager.getInstance().getFavoriteManager()
                    .getAllFavorites();
            GlobalAppManager.getInstance().getSelectedChannelManager()
                    .getAllSelected();
            GlobalAppManager.getInstance().configNetSDK(this);
            TimeBarShowInfo.setDefaultSearchCalendar();

        }
        // Set before super.setContentView, but the overrides ignore the flag there because that
        // call goes straight to the Activity implementation and bypasses them.
        mIsInit = true;
        super.getWindow().getDecorView();
        mSuperContentView = getLayoutInflater().inflate(
                R.layout.base_activity, null);
        // super is used so the base layout becomes the window content; the class's own
        // setContentView would only fill the inner content area.
        super.setContentView(mSuperContentView);
        findViews(mSuperContentView);
        setListener();
        // Only the live view and playback screens listen for screen on and off. onDestroy uses the
        // same test, so each registration is matched by exactly one unregistration.
        if (this instanceof RealPlayActivity || this instanceof PlayBackActivity) {
            registerScreenBroadcastReceiver();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this instanceof RealPlayActivity || this instanceof PlayBackActivity) {
            unRegisterScreenBroadcastReceiver();
        }
    }

    /**
     * Empty by default; subclasses override it to react to the screen on and off intents forwarded
     * by the receiver.
     */
    protected void onReceiveScreenBroadcastStatus(Context context, Intent intent) {
    }

    protected void onResume() {
        super.onResume();
        // Closes any menu left open, so a screen always comes back with the menu hidden.
        hideMenuBar();
    }

    protected void onStart() {
        super.onStart();
        setActivityStop(false);
    }

    protected void onStop() {
        super.onStop();
        setActivityStop(true);
    }

    /**
     * Inflates the subclass layout straight into the content area (attach is true) after removing
     * the previous content, then fires onContentChanged as the framework would.
     */
    public void setContentView(int layoutResID) {
        if (mIsInit) {
            mContentView.removeAllViews();
            ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResID, mContentView, true);
            onContentChanged();
        }
    }

    /**
     * Replaces the content area's children with the given view; nothing happens before onCreate
     * has run.
     */
    public void setContentView(View view) {
        if (mIsInit) {
            mContentView.removeAllViews();
            mContentView.addView(view);
            onContentChanged();
        }
    }

    /**
     * Same as the single-argument version, but the given layout params are used for the added
     * view.
     */
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (mIsInit) {
            mContentView.removeAllViews();
            mContentView.addView(view, layoutParams);
            onContentChanged();
        }
    }

    public void setContentViewBG(int resId) {
        mContentView.setBackgroundResource(resId);
    }

    public void setNavigationbarVisible(boolean isVisible) {
        if (isVisible) {
            mNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    public void setRightButtonBG(int drawableId) {
        mRightButton.setBackgroundResource(drawableId);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    /**
     * The title overloads set text on the frame's own title view; the window title bar is turned
     * off in onCreate.
     */
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setToolbarVisible(boolean isVisible) {
        if (isVisible) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void setUnderBarVisible(boolean isVisible) {
        if (isVisible) {
            mUnderBar.setVisibility(View.VISIBLE);
        } else {
            mUnderBar.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the menu also shows the first-use guide if the stored flag says it has not been
     * seen.
     */
    protected void showMenuBar() {
        mMenuBar.setVisibility(View.VISIBLE);
        showMenuGuide();
    }

    /**
     * Reads guide_menu from the system_config preferences, defaulting to true when it was never
     * saved, and keeps the result in mIsFirstOpenMenu for hideMenuGuide.
     */
    public void showMenuGuide() {
        SharedPreferences preferences = getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        mIsFirstOpenMenu = preferences.getBoolean(
                "guide_menu", true);
        if (mIsFirstOpenMenu) {
            mGuideMenuFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class, so onReceive can call the enclosing activity's hook directly.
     */
    private class ScreenOnOrOffBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveScreenBroadcastStatus(context, intent);
        }
    }
}
